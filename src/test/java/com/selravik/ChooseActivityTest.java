/*
 * Robolectric tests of the tipster chooser. The first test writes two tipsters, then checks three
 * things: the first start clears first-run and opens the subscription screen; the grid lists both
 * tipsters with a downloaded logo; a tap opens the tips for the chosen tipster and saves it. The
 * second test checks that a premium user is not sent to the subscription screen and that a failed
 * backend call shows a Volley error toast.
 */
package com.selravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravik.data.PreferenceManager;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChooseActivityTest extends AppTestCase {

    @Test
    public void firstStartOffersTheSubscriptionAndATapOpensTheChosenTipster() throws Exception {
        backendData("{\"dbName\": \"table_a\", \"appName\": \"Tipster A\", \"logo\": \"us\", \"id\": 1},"
                + "{\"dbName\": \"table_b\", \"appName\": \"Tipster B\", \"logo\": \"us\", \"id\": 2}", "");
        ChooseActivity activity = Robolectric.setupActivity(ChooseActivity.class);
        assertFalse(PreferenceManager.getInstance().isFirstRun());
        // setupActivity runs onCreate through onResume, so an activity started there is already
        // queued.
        assertEquals(SubscribeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        GridView grid = (GridView) activity.findViewById(R.id.showGridList);
        // The adapter is set only once the backend answers, so the test runs the main looper until
        // it appears.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        View second = grid.getAdapter().getView(1, null, grid);
        assertEquals("Tipster B", ((TextView) second.findViewById(R.id.nameBetting)).getText().toString());
        ImageView logo = second.findViewById(R.id.logoBetting);
        // The logo arrives through a background download, so its drawable is set later.
        waitFor(() -> logo.getDrawable() != null);

        // Position 1 is the second tipster, the row inflated above.
        grid.performItemClick(second, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("table_b", opened.getStringExtra("tableName"));
        assertEquals("Tipster B", opened.getStringExtra("app_name"));
        assertEquals("table_b", PreferenceManager.getInstance().getTableName());
        assertEquals("Tipster B", PreferenceManager.getInstance().getAppName());
    }

    @Test
    public void aPremiumUserIsNotOfferedTheSubscriptionAndABackendFailureShowsTheToast() throws Exception {
        PreferenceManager.getInstance().setPremium(true);
        // With the data file gone, the request is expected to fail as a Volley error.
        Files.deleteIfExists(dataFile);
        ChooseActivity activity = Robolectric.setupActivity(ChooseActivity.class);
        // Null means no activity was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("VolleyError"));
    }
}
