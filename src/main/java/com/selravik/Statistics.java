/*
 * Shows betting-slip statistics for a chosen week, month or year. A shared Calendar and the
 * startDate/endDate pair bound the range. The period buttons, the previous/next arrows and the
 * date picker all move those bounds and then call refresh. refresh labels the date button and
 * sends one tips request for the range through a single Volley queue. On reply it parses each
 * entry into a MatchPrediction, counts won and lost matches, and calls calculateData, which groups
 * matches into slips and derives the profit rate shown on screen.
 */
package com.selravik;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selravik.data.MatchPrediction;
import com.selravik.data.PreferenceManager;
import com.selravik.utils.connectivity.BEHandler;
import com.selravik.utils.connectivity.BERequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Statistics extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used later for the request queue and for toasts.
     */
    Context context;
    AdView banner;
    InterstitialAd interstitial;
    ArrayList<MatchPrediction> matchPredictions;
    Button previousButtonStatistics;
    Button nextButtonStatistics;
    Button dateButtonStatistics;

    RequestQueue queue;

    /**
     * Bounds of the range sent with each request; next and previous hand one bound over to the
     * other, so consecutive ranges stay adjacent.
     */
    Date startDate;
    Date endDate;
    /**
     * Today until a date is picked, then the picked date; it seeds the date picker dialog.
     */
    Date currentDate = new Date();

    Typeface font = null;

    /**
     * Filled by saveMonthAndDay from cal; the weekly and monthly handlers write them back into
     * startDate, so a week or month start survives yearly mode, which moves startDate to January
     * 1.
     */
    int auxDayOfMonth;
    int auxMonth;
    /**
     * One mutable calendar shared by every handler; each handler first calls setTime with a known
     * date before reading or adding fields.
     */
    Calendar cal = Calendar.getInstance();

    /**
     * Slip totals, reset and recomputed by calculateData on every successful response.
     */
    int slipCount = 0;

    int wonSlipCount = 0;
    int lostSlipCount = 0;
    double totalOdd = 0;
    double profitRate = 0;

    /**
     * Set per slip inside calculateData; after the loop it holds the outcome of the last slip
     * examined.
     */
    boolean matchWon = true;

    /**
     * Mode flags: weekly is the start mode, and each mode button sets exactly one flag true and
     * the other two false.
     */
    boolean weeklyFlag = true;
    boolean monthlyFlag = false;
    boolean yearlyFlag = false;

    private PreferenceManager preferencemanager =   PreferenceManager.getInstance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context= this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);

        // Keeps today's date, sets the time to 10 AM and moves to the locale's first day of the
        // current week, e.g. a Thursday becomes that week's Monday 10 AM when weeks start on
        // Monday; minutes and seconds keep their current values.
        cal.setTime(currentDate);
        cal.set(Calendar.HOUR, 10);
        cal.set(Calendar.AM_PM, Calendar.AM);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        startDate = cal.getTime();
        // Records the week start so that a later mode switch can restore it; endDate is then one
        // week later.
        saveMonthAndDay();
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        endDate = cal.getTime();

        Button weekly = (Button) findViewById(R.id.weekly);
        Button monthly = (Button) findViewById(R.id.monthly);
        Button yearly = (Button) findViewById(R.id.yearly);

        weekly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekly.setBackgroundColor(Color.WHITE);
                weekly.setTextColor(Color.BLACK);
                monthly.setBackgroundColor(Color.TRANSPARENT);
                monthly.setTextColor(Color.WHITE);
                yearly.setBackgroundColor(Color.TRANSPARENT);
                yearly.setTextColor(Color.WHITE);

                weeklyFlag = true;
                monthlyFlag = false;
                yearlyFlag = false;

                // Restores the remembered day and month onto startDate, keeping its year, so a
                // week that yearly mode had moved to January 1 begins again at the saved date;
                // endDate is one week after it.
                cal.setTime(startDate);
                cal.set(Calendar.DAY_OF_MONTH, auxDayOfMonth);
                cal.set(Calendar.MONTH, auxMonth);
                startDate = cal.getTime();
                cal.add(Calendar.WEEK_OF_YEAR, 1);
                endDate = cal.getTime();
                refresh(startDate, endDate);
            }
        });

        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                monthly.setBackgroundColor(Color.WHITE);
                monthly.setTextColor(Color.BLACK);
                weekly.setBackgroundColor(Color.TRANSPARENT);
                weekly.setTextColor(Color.WHITE);
                yearly.setBackgroundColor(Color.TRANSPARENT);
                yearly.setTextColor(Color.WHITE);

                monthlyFlag = true;
                weeklyFlag = false;
                yearlyFlag = false;

                // Same restore as in weekly mode, but the range is one calendar month long.
                cal.setTime(startDate);
                cal.set(Calendar.DAY_OF_MONTH, auxDayOfMonth);
                cal.set(Calendar.MONTH, auxMonth);
                startDate = cal.getTime();
                cal.add(Calendar.MONTH, 1);
                endDate = cal.getTime();
                refresh(startDate, endDate);
            }
        });

        yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearly.setBackgroundColor(Color.WHITE);
                yearly.setTextColor(Color.BLACK);
                monthly.setBackgroundColor(Color.TRANSPARENT);
                monthly.setTextColor(Color.WHITE);
                weekly.setBackgroundColor(Color.TRANSPARENT);
                weekly.setTextColor(Color.WHITE);

                yearlyFlag = true;
                weeklyFlag = false;
                monthlyFlag = false;

                cal.setTime(startDate);
                // Saves the current start before it is overwritten, so switching back to weekly or
                // monthly returns to it; a start in March becomes January 1 of that year, and the
                // end becomes January 1 of the next year.
                saveMonthAndDay();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.MONTH, Calendar.JANUARY);
                startDate = cal.getTime();
                cal.add(Calendar.YEAR, 1);
                endDate = cal.getTime();
                refresh(startDate, endDate);
            }
        });

        // The buttons must exist before the first refresh, which writes the date button's text and
        // may hide the banner that loadAds loads.
        loadAds();
        createNextButton();
        createPreviousButton();
        createDateButton();
        refresh(startDate,endDate);
    }

    public void createPreviousButton(){
        previousButtonStatistics = (Button)findViewById(R.id.previous_statistics);
        previousButtonStatistics.setTypeface(createFont());
        // The label is a single character drawn with the asset font set just above.
        previousButtonStatistics.setText("\ue801");

        previousButtonStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside yearly mode the start of the range being left is saved, not the new
                // start, so a later mode switch restores the range the user stepped back from.
                cal.setTime(startDate);
                if(yearlyFlag == false){
                    saveMonthAndDay();
                }
                if(yearlyFlag == true){
                    cal.add(Calendar.YEAR,-1);
                }
                if(monthlyFlag == true){
                    cal.add(Calendar.MONTH,-1);
                }
                if (weeklyFlag == true) {
                    cal.add(Calendar.WEEK_OF_YEAR, -1);
                }

                // The old start becomes the new end; e.g. a weekly range from day 8 to day 15
                // steps back to day 1 to day 8.
                endDate = startDate;
                startDate = cal.getTime();
                refresh(startDate, endDate);
            }
        });
    }

    public void createNextButton(){
        nextButtonStatistics = (Button)findViewById(R.id.next_statistics);
        nextButtonStatistics.setTypeface(createFont());
        nextButtonStatistics.setText("\ue800");

        nextButtonStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps from the current end; the saved day and month are those of the old end,
                // which becomes the new start.
                cal.setTime(endDate);
                if(yearlyFlag == false){
                    saveMonthAndDay();
                }
                if(yearlyFlag == true){
                    cal.add(Calendar.YEAR,1);
                }
                if(monthlyFlag == true){
                    cal.add(Calendar.MONTH,1);
                }
                if (weeklyFlag == true) {
                    cal.add(Calendar.WEEK_OF_YEAR, 1);
                }
                startDate = endDate;
                endDate = cal.getTime();
                refresh(startDate, endDate);
            }
        });
    }

    public Typeface createFont(){
        // Loads the font from assets again on each call and also stores the latest one in the font
        // field.
        return font = Typeface.createFromAsset(getAssets(), "fontello.ttf");
    }

    /**
     * Reads whatever date cal currently holds, so callers must call setTime on cal first.
     */
    public void saveMonthAndDay(){
        auxMonth = cal.get(Calendar.MONTH);
        auxDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
    }

    public void loadAds(){
        banner = (AdView)findViewById(R.id.banner_statistics);
        // Both ad requests mark the emulator as a test device.
        AdRequest adRequest_banner = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        banner.loadAd(adRequest_banner);

        AdRequest adRequest_interstitial = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitial.loadAd(adRequest_interstitial);
        // After the interstitial is closed a new one is requested, so another ad can be ready for
        // the next date-button tap.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest_interstitial = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
                interstitial.loadAd(adRequest_interstitial);
            }
        });
    }

    public void createDateButton(){
        dateButtonStatistics = (Button)findViewById(R.id.button_statistics);
        dateButtonStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not premium see the interstitial only if it has finished loading;
                // the date dialog opens in every case.
                if(preferencemanager.isPremium() == false){
                    if(interstitial.isLoaded())
                    {
                        interstitial.show();
                    }
                }
                createDateDialog();
            }
        });
    }

    public void createDateDialog(){
        // On a pick, the new start is the chosen day with hour and minute zero; the field cal is
        // pointed at it and saved, then the active mode's button is clicked so its handler
        // rebuilds the range; yearly mode snaps it to January 1 of the chosen year.
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // This local calendar shadows the field, so the next lines reach the shared one as
                // Statistics.this.cal.
                Calendar cal = Calendar.getInstance();
                cal.set(year, monthOfYear, dayOfMonth, 0, 0);
                currentDate = cal.getTime();
                startDate = currentDate;
                Statistics.this.cal.setTime(startDate);
                saveMonthAndDay();
                // The nested condition checks yearly first, then monthly, and falls back to the
                // weekly button.
                findViewById(yearlyFlag ? R.id.yearly : monthlyFlag ? R.id.monthly : R.id.weekly).performClick();
            }
        };

        // The picker opens on currentDate, i.e. the last picked day or today.
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        DatePickerDialog dpDialog = new DatePickerDialog(this, listener, year, month, day);
        dpDialog.show();
    }

    /**
     * The parameters shadow the fields; callers pass the fields they have just updated.
     */
    public void refresh(Date startDate, Date endDate) {
        // Request bounds are sent as yyyy/MM/dd HH:mm:ss in the device's default time zone.
        final DateFormat dateStringFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        DateFormat buttonTextFormat = new SimpleDateFormat("yyyy/MM/dd");
        DateFormat buttonTextFormatMonthly = new SimpleDateFormat("MMMM");
        DateFormat buttonTextFormatYearly = new SimpleDateFormat("yyyy");
        final String startDateString = dateStringFormat.format(startDate);
        final String endDateString = dateStringFormat.format(endDate);

        // Weekly mode shows both bounds, monthly mode the month name of the start, and yearly mode
        // its year.
        if(weeklyFlag == true) {
            dateButtonStatistics.setText(buttonTextFormat.format(startDate)+" - "+buttonTextFormat.format(endDate));
        }
        if(monthlyFlag == true){
            dateButtonStatistics.setText(buttonTextFormatMonthly.format(startDate));
        }
        if(yearlyFlag == true){
            dateButtonStatistics.setText(buttonTextFormatYearly.format(startDate));
        }

        // A fresh list is filled by the response handler, and calculateData reads it afterwards.
        matchPredictions = new ArrayList<>();
        // The queue is created on the first refresh and reused after that.
        if(queue == null) {
            queue = Volley.newRequestQueue(context);
            // Instantiate the queue
        }
        // The table name stored in PreferenceManager selects which tips the backend returns for
        // the range.
        BERequest request = BEHandler.getInstance().getTipsRequest(preferencemanager.getTableName(), startDateString, endDateString, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (response != null) {
                    JSONObject jsonResult = new JSONObject();
                    // Result 1 counts as a won match and result 2 as a lost one; any other result
                    // still counts in the total match number.
                    int wonMatch = 0;
                    int lostMatch = 0;

                    try {
                        // Parse the data
                        jsonResult = new JSONObject(String.valueOf(response));
                        JSONArray jsonData = jsonResult.getJSONArray("data");

                        for (int i = 0; i < jsonData.length(); i++) {
                            JSONObject jsonObject = jsonData.getJSONObject(i);
                            MatchPrediction matchPrediction = new MatchPrediction(jsonObject);
                            if(matchPrediction.result == 1){
                                wonMatch++;
                            }
                            else if(matchPrediction.result == 2){
                                lostMatch++;
                            }
                            matchPredictions.add(matchPrediction);
                        }
                    } catch (JSONException | ParseException e) {
                        e.printStackTrace();
                    }
                    // A "data" key marks success; without it the reply's "error" text is shown in
                    // a toast.
                    if (jsonResult.has("data")) {
                        calculateData();
                        // Profit rate is shown with two decimals, red below zero and green at zero
                        // or above; invested units equal the slip count.
                        TextView profitRateTextView = (TextView) findViewById(R.id.profit_rate_value);
                        profitRateTextView.setText(String.format("%.2f", profitRate) + "%");
                        if (profitRate < 0) {
                            profitRateTextView.setTextColor(Color.RED);
                        } else {
                            profitRateTextView.setTextColor(Color.GREEN);
                        }
                        ((TextView) findViewById(R.id.lost_slips_value)).setText(String.valueOf(lostSlipCount));
                        ((TextView) findViewById(R.id.won_slips_value)).setText(String.valueOf(wonSlipCount));
                        ((TextView) findViewById(R.id.won_value)).setText(String.format("%.2f", totalOdd));
                        ((TextView) findViewById(R.id.slips_value)).setText(String.valueOf(slipCount));
                        ((TextView) findViewById(R.id.invested_units_value)).setText(String.valueOf(slipCount));
                        ((TextView) findViewById(R.id.matches_value)).setText(String.valueOf(matchPredictions.size()));
                        ((TextView) findViewById(R.id.won_matches_value)).setText(String.valueOf(wonMatch));
                        ((TextView) findViewById(R.id.lost_matches_value)).setText(String.valueOf(lostMatch));
                    } else {
                        String error = null;
                        try {
                            error = jsonResult.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(context, "Database error: " + error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "VolleyError: " + error, Toast.LENGTH_SHORT).show();
            }
        });

        // Add the request to the RequestQueue, in place of any earlier one still waiting for its reply.
        queue.cancelAll(this);
        request.setTag(this);
        queue.add(request);

        // For premium users the statistics container gets layout weight 70 and the banner is
        // hidden; this runs on every refresh.
        LinearLayout.LayoutParams statisticsContainerMargins = (LinearLayout.LayoutParams) findViewById(R.id.statistics_container).getLayoutParams();
        if(preferencemanager.isPremium() == true){
            statisticsContainerMargins.weight = 70;
            banner.setVisibility(View.GONE);
            findViewById(R.id.statistics_container).setLayoutParams(statisticsContainerMargins);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue on destroy keeps replies from reaching views of a finished activity.
        queue.stop();
        super.onDestroy();
    }

    /**
     * Matches are grouped into slips and one unit is staked per slip. A slip wins only if every
     * match has result 1, and its payout is the product of its odds. For example, one slip with
     * odds 1.5 and 2.0 that wins pays 3.0, and a second slip that loses pays nothing. That gives
     * totalOdd 3.0, slipCount 2 and a profit rate of (3.0 - 2) * 100 / 2 = 50%.
     */
    public void calculateData(){
        wonSlipCount = 0;
        lostSlipCount = 0;
        totalOdd = 0;
        slipCount = 0;
        profitRate = 0;
        HashMap<String, List<MatchPrediction>> grouped = new HashMap<>();
        for (MatchPrediction matchp : matchPredictions) {
            Calendar c = Calendar.getInstance();
            c.setTime(matchp.date);
            // The key is slip name plus year, zero-based month and day, so the same slip name on
            // different days forms separate slips.
            String date = c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH);
            String key = matchp.slipName + date;
            if(grouped.get(key) == null){
                grouped.put(key,new ArrayList<MatchPrediction>());
            }
            grouped.get(key).add(matchp);
        }

        slipCount = grouped.size();

        for(String key : grouped.keySet()){
            List<MatchPrediction> match_row = grouped.get(key);
            double matchOdd = 1;
            for(MatchPrediction match : match_row) {
                // The first match whose result is not 1 makes the slip lost, zeroes its payout and
                // ends the scan of that slip.
                if(match.result != 1){
                    matchWon = false;
                    matchOdd = 0;
                    break;
                }
                else{
                    matchWon = true;
                    matchOdd = matchOdd * match.odd;
                }
            }
            // Only nonzero payouts are added to totalOdd.
            if(matchOdd != 0) {
                totalOdd += matchOdd;
            }
            if (matchWon) {
                wonSlipCount++;
            } else {
                lostSlipCount++;
            }
        }

        // With no slips the rate stays 0, which avoids dividing by zero.
        if(slipCount != 0){
            profitRate =((totalOdd - slipCount)*100)/slipCount;
        }
    }
}
