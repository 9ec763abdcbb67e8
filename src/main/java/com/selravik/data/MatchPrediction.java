/*
 * Builds one match prediction from a JSON object, reading every field leniently except the date,
 * whose parse failure is thrown to the caller.
 */
package com.selravik.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MatchPrediction {

    public String slipName;
    public String homeTeam;
    public String awayTeam;
    public Date date;
    public String source;
    public Double odd;
    public String tip;
    public int premium;
    public Integer result;

    public MatchPrediction(JSONObject json) throws JSONException, ParseException {
        slipName = json.optString("slipName");
        homeTeam = json.optString("home_team");
        awayTeam = json.optString("away_team");
        source = json.optString("source");
        // A missing or non-numeric odd becomes NaN rather than null.
        odd = json.optDouble("odd");
        tip = json.optString("tip");
        premium = json.optInt("premium");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = json.optString("date");
        // The date text is read as a time in the fixed GMT+3 zone, so a missing or malformed date
        // makes parse throw ParseException.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
        date = sdf.parse(dateString);

        // A missing result becomes 0, so result is never null after construction.
        result = json.optInt("result");
    }
}
