/*
 * Holds the running Application in a static field, set in onCreate, so getInstance returns null
 * before that.
 */
package com.selravik;

import android.app.Application;

public class BetsApplication extends Application {

    private static BetsApplication instance;

    public static BetsApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
