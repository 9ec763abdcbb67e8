/*
 * Checks the launcher's routing: with fresh preferences first-run is set and StartActivity starts
 * the chooser; after setFirstRun(false), a new StartActivity starts the tips screen.
 */
package com.selravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.selravik.data.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartActivityTest extends AppTestCase {

    @Test
    public void firstRunGoesToTheChooserAndLaterRunsToTheTips() {
        StartActivity first = Robolectric.setupActivity(StartActivity.class);
        assertEquals(ChooseActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // The flag is read anew by each StartActivity.
        PreferenceManager.getInstance().setFirstRun(false);
        StartActivity later = Robolectric.setupActivity(StartActivity.class);
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }
}
