/*
 * Robolectric tests of the statistics screen, which fetches the chosen tipster's tips for a period
 * and works out slip and match figures. WEEK_START and week() rebuild the expected label of the
 * current week. The tests step through the periods, switch the period kind, pick a start date,
 * feed bad replies and call calculateData directly on a chosen list. Each backend-driven check
 * waits on the main looper, because the figures change only when a reply arrives.
 */
package com.selravik;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.selravik.data.PreferenceManager;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StatisticsTest extends AppTestCase {

    /**
     * The start of the current week, whose first day depends on the default locale.
     */
    static final LocalDate WEEK_START = LocalDate.now().with(TemporalAdjusters.previousOrSame(WeekFields.of(Locale.getDefault()).getFirstDayOfWeek()));

    static String text(Statistics activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String week(LocalDate start) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd");
        // The label runs from the period's start to the same weekday one week later.
        return start.format(format) + " - " + start.plusWeeks(1).format(format);
    }

    @Test
    public void theChosenTipstersFiguresThisWeekAndTheWeekBefore() throws Exception {
        String today = MainActivityTest.TODAY;
        // This week: W wins both matches; L wins one and loses one. Last week: one lost slip L at
        // odds 1.5.
        backendData("", "\"table_s\": [" + tip("W", today, 1.5, 0, 1) + "," + tip("W", today, 2.0, 1, 1) + ","
                + tip("L", today, 1.8, 0, 1) + "," + tip("L", today, 1.2, 0, 2) + ","
                + tip("L", LocalDate.now().minusWeeks(1) + " 12:00:00", 1.5, 0, 2) + "]");
        PreferenceManager.getInstance().saveTableName("table_s");
        Statistics activity = Robolectric.setupActivity(Statistics.class);
        // The slips figure changes only once the reply is handled, so the test waits for it.
        waitFor(() -> text(activity, R.id.slips_value).equals("2"));
        assertEquals(week(WEEK_START), text(activity, R.id.button_statistics));
        assertEquals("1", text(activity, R.id.won_slips_value));
        assertEquals("1", text(activity, R.id.lost_slips_value));
        assertEquals("4", text(activity, R.id.matches_value));
        assertEquals("3", text(activity, R.id.won_matches_value));
        assertEquals("1", text(activity, R.id.lost_matches_value));
        // Only W wins, so it returns its total odds 1.5 × 2.0 = 3.00.
        assertEquals("3.00", text(activity, R.id.won_value));
        // Each slip stakes one unit: 2 slips, 2 units.
        assertEquals("2", text(activity, R.id.invested_units_value));
        // (3 - 2) / 2 = 50%, shown green as a gain.
        assertEquals("50.00%", text(activity, R.id.profit_rate_value));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.profit_rate_value)).getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_statistics).getVisibility());

        activity.findViewById(R.id.previous_statistics).performClick();
        waitFor(() -> text(activity, R.id.slips_value).equals("1"));
        assertEquals(week(WEEK_START.minusWeeks(1)), text(activity, R.id.button_statistics));
        // Last week's only slip is lost: (0 - 1) / 1 = -100%, shown red.
        assertEquals("-100.00%", text(activity, R.id.profit_rate_value));
        assertEquals(Color.RED, ((TextView) activity.findViewById(R.id.profit_rate_value)).getCurrentTextColor());
        activity.findViewById(R.id.next_statistics).performClick();
        waitFor(() -> text(activity, R.id.slips_value).equals("2"));
        assertEquals(week(WEEK_START), text(activity, R.id.button_statistics));

        // Two quick taps: only the reply for the period shown counts.
        activity.findViewById(R.id.previous_statistics).performClick();
        activity.findViewById(R.id.previous_statistics).performClick();
        // The label moves at once, two weeks back, before either reply arrives.
        assertEquals(week(WEEK_START.minusWeeks(2)), text(activity, R.id.button_statistics));
        waitFor(() -> text(activity, R.id.slips_value).equals("0"));
        // The extra wait leaves time for a late reply from the earlier period to land and
        // overwrite the figures.
        long settled = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals("0", text(activity, R.id.matches_value));
    }

    @Test
    public void thePeriodsStartAtTheCurrentOneAndAnUnknownTableOrABodyThatIsNoJsonShowsTheDatabaseError() throws Exception {
        // The chosen table is not in the data, which the test expects to show as a database error.
        backendData("", "\"other_table\": []");
        Statistics activity = Robolectric.setupActivity(Statistics.class);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Database error: "));

        activity.findViewById(R.id.weekly).performClick();
        assertEquals(week(WEEK_START), text(activity, R.id.button_statistics));
        activity.findViewById(R.id.monthly).performClick();
        // Each period kind is labelled from WEEK_START: the full standalone month name, then the
        // year.
        assertEquals(WEEK_START.getMonth().getDisplayName(TextStyle.FULL_STANDALONE, Locale.getDefault()), text(activity, R.id.button_statistics));
        activity.findViewById(R.id.yearly).performClick();
        assertEquals(String.valueOf(WEEK_START.getYear()), text(activity, R.id.button_statistics));

        // Clearing the toasts keeps the next wait from matching the earlier database error.
        ShadowToast.reset();
        // This handler answers the tips path with HTML instead of JSON; a length of 0 makes
        // HttpServer send the body chunked.
        backend.createContext("/getTips.php", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Server error</html>".getBytes());
            exchange.close();
        });
        try {
            activity.findViewById(R.id.next_statistics).performClick();
            waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Database error: "));
        } finally {
            // backend is static and shared by every test, so the HTML handler must go even when
            // the wait fails.
            backend.removeContext("/getTips.php");
        }
    }

    @Test
    public void thePickedDateStartsThePeriodAndAPremiumUserHasNoBanner() throws Exception {
        LocalDate picked = LocalDate.now().minusMonths(2);
        backendData("", "\"table_d\": [" + tip("D", picked + " 12:00:00", 1.5, 0, 1) + "]");
        PreferenceManager.getInstance().saveTableName("table_d");
        Statistics free = Robolectric.setupActivity(Statistics.class);
        free.findViewById(R.id.button_statistics).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, hence the -1.
        dialog.updateDate(picked.getYear(), picked.getMonthValue() - 1, picked.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The period is expected to start on the picked day itself, not at the start of its week.
        waitFor(() -> text(free, R.id.button_statistics).equals(week(picked)));
        waitFor(() -> text(free, R.id.slips_value).equals("1"));

        PreferenceManager.getInstance().setPremium(true);
        Statistics premium = Robolectric.setupActivity(Statistics.class);
        // setupActivity builds a new screen, which reads the premium flag and hides the banner.
        assertEquals(View.GONE, premium.findViewById(R.id.banner_statistics).getVisibility());
    }

    @Test
    public void slipsAreToldApartByNameAndDayAndOneLostMatchLosesTheSlip() throws Exception {
        backendData("", "");
        Statistics activity = Robolectric.setupActivity(Statistics.class);
        // Three slips, told apart by name and day: A on two days, both won, and B on one day, with
        // one match lost.
        activity.matchPredictions = new ArrayList<>(Arrays.asList(
                MainActivityTest.match(tip("A", "2026-12-10 12:00:00", 2.0, 0, 1)),
                MainActivityTest.match(tip("A", "2026-12-11 12:00:00", 3.0, 0, 1)),
                MainActivityTest.match(tip("B", "2026-12-11 12:00:00", 1.5, 0, 1)),
                MainActivityTest.match(tip("B", "2026-12-11 13:00:00", 4.0, 0, 2))));
        activity.calculateData();
        assertEquals(3, activity.slipCount);
        assertEquals(2, activity.wonSlipCount);
        assertEquals(1, activity.lostSlipCount);
        // totalOdd adds the odds of the won slips: 2.0 + 3.0 = 5.0.
        assertEquals(5.0, activity.totalOdd, 1e-9);
        // (5 - 3) / 3 × 100 = 200/3.
        assertEquals(200.0 / 3, activity.profitRate, 1e-9);

        activity.matchPredictions = new ArrayList<>();
        activity.calculateData();
        assertEquals(0, activity.slipCount);
        // With no slips the rate is 0, not a division by zero.
        assertEquals(0.0, activity.profitRate, 0);
    }
}
