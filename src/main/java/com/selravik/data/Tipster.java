/*
 * Builds a tipster from JSON with strict getters, so any missing or mistyped field throws
 * JSONException from the constructor.
 */
package com.selravik.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Tipster {

    public String dbName;
    public String appName;
    public String logo;
    public int id;

    public Tipster(JSONObject json) throws JSONException {
        dbName = json.getString("dbName");
        appName = json.getString("appName");
        logo = json.getString("logo");
        id = json.getInt("id");
    }
}
