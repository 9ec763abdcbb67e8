/*
 * Routes each launch without a layout: ChooseActivity opens only when is_all_betting is true and
 * it is still the first run, otherwise MainActivity.
 */
package com.selravik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selravik.data.PreferenceManager;

public class StartActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;

        if(!getResources().getBoolean(R.bool.is_all_betting)) {
            intent = new Intent(StartActivity.this, MainActivity.class);
        }else if(getResources().getBoolean(R.bool.is_all_betting) && !PreferenceManager.getInstance().isFirstRun()){
            intent = new Intent(StartActivity.this, MainActivity.class);
        }else {
            intent = new Intent(StartActivity.this, ChooseActivity.class);
        }

        startActivity(intent);
        // Removes this router from the back stack, so Back never returns here.
        finish();
    }
}
