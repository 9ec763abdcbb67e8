/*
 * Shows the chosen tipster's tips for the current day. onCreate takes the table and title from the
 * launching intent or the saved choice, wires the taps, registers for the subscription broadcast
 * and calls getTips. getTips asks the backend through Volley for the day's tips, turns the reply
 * into MatchPrediction objects and hands them to showTips, which builds a fresh ListViewAdapter. A
 * tap on a locked row goes through getMatch, which maps the list position back to a match using
 * the adapter's slip grouping, and records the unlock in the preferences. onDestroy undoes the
 * registration and stops the queue that getTips created.
 */
package com.selravik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selravik.data.Item;
import com.selravik.data.MatchPrediction;
import com.selravik.data.PreferenceManager;
import com.selravik.utils.connectivity.BEHandler;
import com.selravik.utils.connectivity.BERequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    ListView listView;
    ListViewAdapter adapter;
    /**
     * Starts empty, so a showTips from the broadcast before the reply arrives lists no slips;
     * getTips replaces this list rather than adding to it.
     */
    ArrayList<MatchPrediction> matchPredictions = new ArrayList<>();

    String tableName;

    /**
     * Created in getTips and kept so onDestroy can stop it, which relies on getTips having run in
     * onCreate.
     */
    RequestQueue queue;

    private PreferenceManager preferenceManager = PreferenceManager.getInstance();

    // A new subscriber loses the buy row and the locks at once.
    BroadcastReceiver boughtSubscriptionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTips();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The chooser hands the tipster over as extras; later starts read the saved choice.
        tableName = getIntent().getStringExtra("tableName");
        String appName = getIntent().getStringExtra("app_name");
        // Both values come from one source, the intent or the preferences, so the title and the
        // table stay paired.
        if (tableName == null) {
            tableName = preferenceManager.getTableName();
            appName = preferenceManager.getAppName();
        }
        setTitle(appName);

        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart by their view tag: buy_full opens the subscription screen,
                // listview_each_item marks a match row.
                if ("buy_full".equals(view.getTag())) {
                    startActivity(new Intent(MainActivity.this, SubscribeActivity.class));
                } else if ("listview_each_item".equals(view.getTag())) {
                    // Only locked rows get here: the adapter sets the click listener of the others.
                    MatchPrediction match = getMatch(position);
                    // The unlock is stored as the match's day in dd/MM/yyyy, in the device's time
                    // zone, plus its slip name. The test expects it to cover only that slip, so
                    // other slips keep their locks. notifyDataSetChanged redraws the rows without
                    // the lock.
                    preferenceManager.add(new Item(new SimpleDateFormat("dd/MM/yyyy").format(match.date), match.slipName));
                    adapter.notifyDataSetChanged();
                }
            }
        });

        findViewById(R.id.statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, Statistics.class));
            }
        });

        // Registered before the first load, so a purchase made while the tips are loading still
        // rebuilds the list.
        LocalBroadcastManager.getInstance(this).registerReceiver(boughtSubscriptionReceiver,
                new IntentFilter(PreferenceManager.kINTENT_BOUGHT_SUBSCRIPTION));

        getTips();
    }

    public void getTips() {
        // Today from 00:00:00 up to tomorrow 00:00:00.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Both bounds go to the backend as yyyy/MM/dd HH:mm:ss strings in the device's time zone.
        DateFormat dateStringFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String startDateString = dateStringFormat.format(cal.getTime());
        // add rolls over month and year ends, so on the last day of a month the end bound is the
        // first day of the next month.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        String endDateString = dateStringFormat.format(cal.getTime());

        // Each call creates a new queue; the request is sent only once it is added at the end.
        queue = Volley.newRequestQueue(this);
        BERequest request = BEHandler.getInstance().getTipsRequest(tableName, startDateString, endDateString, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // A null reply is dropped without any message.
                if (response != null) {
                    try {
                        JSONObject jsonResult = new JSONObject(String.valueOf(response));
                        // A body with no data array is treated as a backend error, and its error
                        // field is shown, or an empty string if it has none. The list on screen
                        // stays as it was.
                        if (!jsonResult.has("data")) {
                            Toast.makeText(MainActivity.this, "Database error: " + jsonResult.optString("error"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        JSONArray jsonData = jsonResult.getJSONArray("data");
                        // The list is replaced, not cleared, then filled in the backend's order;
                        // grouping and sorting are left to the adapter.
                        matchPredictions = new ArrayList<>();
                        for (int i = 0; i < jsonData.length(); i++) {
                            matchPredictions.add(new MatchPrediction(jsonData.getJSONObject(i)));
                        }
                        showTips();
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(MainActivity.this, "VolleyError: " + error, Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(request);
    }

    public void showTips() {
        // A new adapter on each call, rather than notifyDataSetChanged, so the rows are rebuilt
        // with the current premium state; getMatch reads this adapter's fields.
        adapter = new ListViewAdapter(this, matchPredictions);
        listView.setAdapter(adapter);
    }

    // Walks the adapter's rows as it lays them out: the buy row after the first slip for a free
    // user, then per slip a header, its matches and a footer.
    MatchPrediction getMatch(int position) {
        // Example for a free user with slips A and B of two matches each, where first_match_row
        // holds A's two matches. The rows are: A header 0, A matches 1-2, footer 3, buy row 4, B
        // header 5, B matches 6-7, footer 8. A tap on 7 is past 2+2, so it drops to 6 to skip the
        // buy row. A's block takes 2+2 rows, which leaves 2, and B returns its match at index 1.
        if (!preferenceManager.isPremium() && position > adapter.first_match_row.size() + 2) {
            position--;
        }
        for (Object key : adapter.sortedKeysArray) {
            List<MatchPrediction> matchRow = adapter.sorted.get(key);
            if (position <= matchRow.size()) {
                // Each block opens with its header, so offset 1 is the first match, hence position
                // - 1.
                return matchRow.get(position - 1);
            }
            // Steps past this slip's header, matches and footer.
            position -= matchRow.size() + 2;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(boughtSubscriptionReceiver);
        // stop halts the queue's cache and network dispatchers.
        queue.stop();
        super.onDestroy();
    }
}
