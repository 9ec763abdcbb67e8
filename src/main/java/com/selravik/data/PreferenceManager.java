/*
 * Keeps app settings and a saved item list in one private SharedPreferences file, reached through
 * a lazily created shared instance. The item list is stored as a single JSON string: add reads it
 * through getList, appends, and rewrites the whole string through save. The premium flag, table
 * name and app name fall back to app resource values until written, and the first-run flag falls
 * back to true. Every write goes through the one shared editor and is committed immediately.
 */
package com.selravik.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.selravik.BetsApplication;
import com.selravik.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferenceManager {

    private static PreferenceManager instance = null;
    public static final String kINTENT_BOUGHT_SUBSCRIPTION = "intent_bought_subscription";
    public static final String PREFS_NAME = "PRODUCT_APP";
    public static final String LAST_CHECK_TIME = "last_check_time";
    public static final String IS_ADS_FREE = "is_ads_free";
    public static final String SAVED_ITEMS = "saved_items";
    public static final String IS_FIRST_RUN = "is_first_run";
    public static final String TABLE_NAME = "tableName";
    public static final String APP_NAME = "app_name";
    public static final String IS_SKIP_BUTTON_PRESSED = "is_skip_button_pressed";
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor preferencesEditor;

    PreferenceManager() {
        sharedPreferences = BetsApplication.getInstance().getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        preferencesEditor = this.sharedPreferences.edit();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance and one editor.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

//    *** List handling  ***

    public void save(List<Item> items) {
        Gson gson = new Gson();
        String jsonItems = gson.toJson(items);

        preferencesEditor.putString(SAVED_ITEMS, jsonItems);
        preferencesEditor.commit();
    }

    /**
     * getList gives null when nothing is stored, so the first add saves a one-element list.
     */
    public void add(Item item) {
        List<Item> clicked = getList();
        if (clicked == null)
            clicked = new ArrayList<>();
        clicked.add(item);
        save(clicked);
    }

    public ArrayList<Item> getList() {
        ArrayList<Item> clicked = null;
        // Returns null, not an empty list, when the key has never been saved.
        if (sharedPreferences.contains(SAVED_ITEMS)) {
            String jsonClicked = sharedPreferences.getString(SAVED_ITEMS, null);
            Gson gson = new Gson();
            Item[] clickedItems = gson.fromJson(jsonClicked,
                    Item[].class);

            // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers such as
            // add can grow.
            List<Item> clickedList = Arrays.asList(clickedItems);
            clicked = new ArrayList<>(clickedList);
        }
        return clicked;
    }

//    ***  Is Premium ****

    public boolean isPremium() {
        // Until the flag is written, the pro_version boolean resource decides the result.
        return sharedPreferences.getBoolean(IS_ADS_FREE,
                BetsApplication.getInstance().getApplicationContext().getResources().getBoolean(R.bool.pro_version));
    }

    /**
     * Same effect as setPremium(true).
     */
    public void setPremium() {
        preferencesEditor.putBoolean(IS_ADS_FREE, true);
        preferencesEditor.commit();
    }

    public void setPremium(boolean value) {
        preferencesEditor.putBoolean(IS_ADS_FREE, value);
        preferencesEditor.commit();
    }

    //    ***  Is First time run ****

    public boolean isFirstRun() {
        // Reports true until setFirstRun stores a value.
        return sharedPreferences.getBoolean(IS_FIRST_RUN, true);
    }

    public void setFirstRun(boolean isFirstRun) {
        preferencesEditor.putBoolean(IS_FIRST_RUN, isFirstRun);
        preferencesEditor.commit();
    }


    public void saveTableName(String tableName) {
        preferencesEditor.putString(TABLE_NAME, tableName);
        preferencesEditor.commit();
    }

    public String getTableName() {
        // Until saveTableName is called, the tableName string resource is returned.
        return sharedPreferences.getString(TABLE_NAME,
                BetsApplication.getInstance().getApplicationContext().getResources().getString(R.string.tableName));
    }


    public void saveAppName(String appName) {
        preferencesEditor.putString(APP_NAME, appName);
        preferencesEditor.commit();
    }

    public String getAppName() {
        // Until saveAppName is called, the app_name string resource is returned.
        return sharedPreferences.getString(APP_NAME,
                BetsApplication.getInstance().getApplicationContext().getResources().getString(R.string.app_name));
    }
}
