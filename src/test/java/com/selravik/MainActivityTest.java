/*
 * Robolectric tests of the tips screen, its list adapter, the saved unlocks and MatchPrediction
 * parsing. openTips starts MainActivity with a table and title in the extras and waits for the
 * backend's reply to fill the list; row, overlay and resultColour read a row's lock and result
 * colour through the adapter. The first test runs a whole session: layout, taps, a lasting unlock
 * and the purchase broadcast. The other tests check the adapter and the parser directly.
 */
package com.selravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selravik.data.Item;
import com.selravik.data.MatchPrediction;
import com.selravik.data.PreferenceManager;

import java.text.ParseException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestCase {

    /**
     * Noon today, in the backend's date format, falls inside the day window that getTips asks for.
     */
    static final String TODAY = LocalDate.now() + " 12:00:00";

    static ListView openTips(String tableName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tableName", tableName).putExtra("app_name", "Tipster T");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Tipster T", activity.getTitle());
        ListView list = (ListView) activity.findViewById(R.id.listView);
        // The adapter appears only after the reply has been handled, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row each time.
        return list.getAdapter().getView(position, null, list);
    }

    static int overlay(View row) {
        return row.findViewById(R.id.overlay).getVisibility();
    }

    static int resultColour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.result).getBackground()).getColor();
    }

    @Test
    public void theDaysSlipsShowWithLocksAndATapUnlocksASlipForGood() throws Exception {
        // The data holds two tips for each of slips B and A, one free and one premium, plus an old
        // tip for A that lies outside today's window and must not show.
        backendData("", "\"table_t\": [" + tip("B", TODAY, 1.5, 0, 1) + "," + tip("B", TODAY, 2.0, 1, 2) + ","
                + tip("A", TODAY, 1.5, 0, 0) + "," + tip("A", TODAY, 2.0, 1, 1) + "," + tip("A", "2020-01-01 12:00:00", 9.0, 0, 1) + "]");
        ListView list = openTips("table_t");
        // A: header, 2 matches, footer; the buy row; B: header, 2 matches, footer.
        assertEquals(9, list.getAdapter().getCount());
        // Slip A comes first, although its tips follow B's in the data.
        assertEquals("A", ((TextView) row(list, 0).findViewById(R.id.textViewSlipName)).getText().toString());
        assertEquals("Home A", ((TextView) row(list, 1).findViewById(R.id.textViewTeam1)).getText().toString());
        // Row 1 is A's free tip with result 0, shown grey; B's free tip with result 1, on row 6,
        // is green.
        assertEquals(Color.GRAY, resultColour(row(list, 1)));
        assertEquals(View.VISIBLE, overlay(row(list, 2)));
        // The footer shows the product of the slip's odds: 1.5 × 2.0 = 3.00.
        assertEquals("3.00", ((TextView) row(list, 3).findViewById(R.id.textViewTotalOddValue)).getText().toString());
        assertEquals(Color.GREEN, resultColour(row(list, 6)));
        assertEquals(View.VISIBLE, overlay(row(list, 7)));

        // Row 4 is the buy row, which sits between the first slip and the second for a free user.
        list.performItemClick(row(list, 4), 4, 4);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        list.getRootView().findViewById(R.id.statistics).performClick();
        assertEquals(Statistics.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Row 7 is B's premium tip. Tapping it removes its lock and shows its result 2 in red,
        // while A's lock on row 2 stays.
        list.performItemClick(row(list, 7), 7, 7);
        assertEquals(View.GONE, overlay(row(list, 7)));
        assertEquals(Color.RED, resultColour(row(list, 7)));
        assertEquals(View.VISIBLE, overlay(row(list, 2)));
        // A new activity still shows the row unlocked, so the unlock is saved, not held in the
        // screen.
        assertEquals(View.GONE, overlay(row(openTips("table_t"), 7)));

        Object before = list.getAdapter();
        PreferenceManager.getInstance().setPremium(true);
        // The receiver calls showTips, so the list gets a new adapter; idle lets
        // LocalBroadcastManager deliver the broadcast.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(PreferenceManager.kINTENT_BOUGHT_SUBSCRIPTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(before, list.getAdapter());
        // Premium drops the buy row: 9 - 1 = 8.
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void adapterRowsWithAndWithoutPremiumAndWithNoSlips() throws Exception {
        // Two one-match premium slips: for a free user, Y's header, match and footer take rows
        // 0-2, the buy row 3, and Z's rows 4-6.
        List<MatchPrediction> matches = Arrays.asList(match(tip("Z", TODAY, 1.2, 1, 1)), match(tip("Y", TODAY, 1.3, 1, 1)));
        ListViewAdapter free = new ListViewAdapter(RuntimeEnvironment.getApplication(), matches);
        assertEquals(7, free.getCount());
        assertEquals("buy_full", free.getView(3, null, null).getTag());
        assertEquals("Z", ((TextView) free.getView(4, null, null).findViewById(R.id.textViewSlipName)).getText().toString());
        assertEquals(View.VISIBLE, overlay(free.getView(5, null, null)));
        assertEquals("footer", free.getView(6, null, null).getTag());

        // The same adapter recounts at once: without the buy row, Z's header moves up to 3 and its
        // match at 4 is unlocked.
        PreferenceManager.getInstance().setPremium(true);
        assertEquals(6, free.getCount());
        assertEquals("header", free.getView(3, null, null).getTag());
        assertEquals(View.GONE, overlay(free.getView(4, null, null)));

        ListViewAdapter none = new ListViewAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        // An empty list still gives one row, the no-data view.
        assertEquals(1, none.getCount());
        assertTrue(none.getView(0, null, null).findViewById(R.id.no_data) != null);
    }

    @Test
    public void savedSlipsAndTheDefaults() {
        PreferenceManager preferences = PreferenceManager.getInstance();
        // AppTestCase drops the singleton, so these are the defaults of fresh preferences: no
        // saved list until the first add.
        assertNull(preferences.getList());
        assertTrue(preferences.isFirstRun());
        assertEquals(false, preferences.isPremium());
        assertEquals("us_tipster", preferences.getTableName());
        assertEquals("US Tipster", preferences.getAppName());
        preferences.add(new Item("12/12/2026", "A"));
        preferences.add(new Item("13/12/2026", "B"));
        // add appends in call order, keeping each item's date and slip name.
        assertEquals(2, preferences.getList().size());
        assertEquals("B", preferences.getList().get(1).getSlipName());
        assertEquals("13/12/2026", preferences.getList().get(1).getDate());
    }

    @Test
    public void aMatchDateIsReadAsGmtPlusThreeAndMissingFieldsTakeTheirDefaults() throws Exception {
        // The date string is read as GMT+3, so noon in the string is 09:00 UTC.
        assertEquals(java.time.Instant.parse("2026-12-12T09:00:00Z").toEpochMilli(), match(tip("A", "2026-12-12 12:00:00", 1.5, 0, 1)).date.getTime());
        MatchPrediction bare = match("{\"date\": \"2026-12-12 12:00:00\"}");
        // A missing field takes its default: empty name, NaN odd, 0 premium and result.
        assertEquals("", bare.slipName);
        assertTrue(bare.odd.isNaN());
        assertEquals(0, bare.premium);
        assertEquals(Integer.valueOf(0), bare.result);
        try {
            // A match without a date cannot be read and throws ParseException.
            match("{}");
            throw new AssertionError("a match without a date was read");
        } catch (ParseException expected) {
        }
    }

    static MatchPrediction match(String json) throws Exception {
        return new MatchPrediction(new JSONObject(json));
    }
}
