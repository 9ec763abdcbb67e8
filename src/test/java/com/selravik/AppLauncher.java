package com.selravik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start. Android is the host, and Robolectric stands for it here: this launches StartActivity as
 * Android would, hands each intent that an activity starts to the activity it names, lets the main
 * looper run while the backend answers, and prints each screen that it reaches. It is left out of the
 * test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Deque<Intent> intents = new ArrayDeque<>();
        // The same entry point as a launcher tap, with fresh preferences, so the first screen is
        // the chooser.
        intents.add(new Intent(Intent.ACTION_MAIN).setClassName("com.selravik", StartActivity.class.getName()));
        while (!intents.isEmpty()) {
            Intent intent = intents.poll();
            // Each started intent names its activity by class name, so the screen is built by
            // reflection.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // About two seconds of looper time and wall time. This lets backend replies and image
            // downloads arrive before the screen is read.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
            StringBuilder text = new StringBuilder();
            collectText(activity.getWindow().getDecorView(), text);
            System.out.println("== " + screen.getSimpleName() + ":" + text);
            // Robolectric keeps the latest toast across screens, so a toast may be printed again
            // under a later screen.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Every activity started by this screen is queued, so the screens are visited in the
            // order they were opened.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                intents.add(next);
            }
        }
    }

    /**
     * Depth first, in view order. Only text views with text add anything.
     */
    static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
