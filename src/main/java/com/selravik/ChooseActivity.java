/*
 * Lets the user pick a tipster from a grid before the predictions screen opens. onCreate clears
 * the first-run flag and may open SubscribeActivity, then getTipsters fetches the list through
 * Volley only while tipsterList is null. Both fetch paths end in showTipsters, which binds the
 * grid. A tap passes the chosen entry to MainActivity and stores it in PreferenceManager. Clearing
 * the first-run flag here is what lets StartActivity send later launches straight to MainActivity
 * when is_all_betting is true.
 */
package com.selravik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selravik.data.PreferenceManager;
import com.selravik.data.Tipster;
import com.selravik.utils.GridListAdapter;
import com.selravik.utils.connectivity.BEHandler;
import com.selravik.utils.connectivity.BERequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends AppCompatActivity {

    GridView gridView;

    /**
     * Null until a response has been parsed; getTipsters treats null as the signal to fetch, and
     * the JSON error path resets it to null so a later call fetches again.
     */
    public ArrayList<Tipster> tipsterList;

    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);

        if (PreferenceManager.getInstance().isFirstRun()) {
            // The flag is cleared before the subscribe screen is started, so this branch runs only
            // while isFirstRun still reports true.
            PreferenceManager.getInstance().setFirstRun(false);

            //show subscribe activity
            if (!PreferenceManager.getInstance().isPremium()) {
                Intent newIntent = new Intent(ChooseActivity.this, SubscribeActivity.class);
                startActivity(newIntent);
            }
        }

        getTipsters();
    }

    public void getTipsters() {

        if (tipsterList == null) {

            queue = Volley.newRequestQueue(this);

            BERequest request = BEHandler.getInstance().getAllDatabases(new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    //JSON HANDLE
                    if (response != null) {

                        try {

                            // The list is replaced before parsing; a JSONException part way
                            // through drops it again and shows the error.
                            tipsterList = new ArrayList<>();

                            // Expects a top-level object whose "data" member is an array of
                            // objects, each passed to the Tipster constructor.
                            JSONArray jsonData = new JSONObject(String.valueOf(response)).getJSONArray("data");

                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject jsonObject = jsonData.getJSONObject(i);
                                Tipster tipster = new Tipster(jsonObject);

                                tipsterList.add(tipster);
                            }

                            showTipsters();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            tipsterList = null;
                            Toast.makeText(ChooseActivity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures only show a toast; tipsterList stays null, so the grid gets
                    // no adapter.
                    Toast.makeText(ChooseActivity.this, "VolleyError: " + error, Toast.LENGTH_SHORT).show();
                }
            });
            queue.add(request);
        } else {
            showTipsters();
        }

    }

    public void showTipsters() {
        GridListAdapter adapter = new GridListAdapter(ChooseActivity.this, tipsterList);
        gridView = (GridView) findViewById(R.id.showGridList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen tipster's dbName travels as "tableName" and appName as "app_name";
                // the same pair is also saved in PreferenceManager.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("tableName", tipsterList.get(position).dbName);
                intent.putExtra("app_name", tipsterList.get(position).appName);
                startActivity(intent);
                PreferenceManager.getInstance().saveTableName(tipsterList.get(position).dbName);
                PreferenceManager.getInstance().saveAppName(tipsterList.get(position).appName);
            }
        });
    }

    @Override
    protected void onDestroy() {
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the other activities in this task that share this affinity, so Back here leaves
        // the app rather than returning to earlier screens.
        finishAffinity();
    }
}
