/*
 * Robolectric tests of the subscription screen, driven by the purchase that
 * IabHelper.recordPurchase sets. Without a purchase, restore and buy show their failure prompts
 * and skip finishes the screen. With a purchase, buying and restoring each make the user premium,
 * finish the screen and send the subscription broadcast.
 */
package com.selravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.selravik.data.PreferenceManager;
import com.selravik.utils.iap.IabHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SubscribeActivityTest extends AppTestCase {

    @After
    public void noPurchase() {
        // Leaves no purchase recorded for the next test, which starts unpaid.
        IabHelper.recordPurchase(null);
    }

    static void assertAlert(SubscribeActivity activity, int message) {
        assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void anUnpaidUserIsToldSoAndCanSkip() {
        SubscribeActivity activity = Robolectric.setupActivity(SubscribeActivity.class);
        activity.findViewById(R.id.restore).performClick();
        // With nothing bought, restore asks the user to sign up again.
        assertAlert(activity, R.string.subscription_resignup_prompt);
        activity.findViewById(R.id.button).performClick();
        // The purchase fails and the premium flag stays false.
        assertAlert(activity, R.string.purchased_failed);
        assertFalse(PreferenceManager.getInstance().isPremium());
        activity.findViewById(R.id.skip).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPurchaseMakesThePremiumUserAndTellsTheOtherScreens() {
        // The purchase is recorded before the screen is created.
        IabHelper.recordPurchase("betsubscribe");
        List<Intent> received = new ArrayList<>();
        // Registered on the application, so it outlives each screen and counts every broadcast
        // sent.
        LocalBroadcastManager.getInstance(BetsApplication.getInstance()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(PreferenceManager.kINTENT_BOUGHT_SUBSCRIPTION));

        SubscribeActivity bought = Robolectric.setupActivity(SubscribeActivity.class);
        bought.findViewById(R.id.button).performClick();
        assertTrue(PreferenceManager.getInstance().isPremium());
        assertTrue(bought.isFinishing());

        // Premium is reset so that the restore has to set it again.
        PreferenceManager.getInstance().setPremium(false);
        SubscribeActivity restored = Robolectric.setupActivity(SubscribeActivity.class);
        restored.findViewById(R.id.restore).performClick();
        assertAlert(restored, R.string.subscription_update_prompt);
        assertTrue(PreferenceManager.getInstance().isPremium());
        assertTrue(restored.isFinishing());
        // idle lets LocalBroadcastManager deliver the queued broadcasts: one for buying and one
        // for restoring.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }
}
