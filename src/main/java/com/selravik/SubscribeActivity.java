/*
 * Offers a subscription through the bundled in-app billing helper. The get-started button launches
 * the purchase flow for SKU_SUBSCRIBE. The restore button and store broadcasts query the owned
 * inventory. A finished purchase of that SKU, or an inventory holding it, marks the user premium,
 * sends the local intent_bought_subscription broadcast and closes the activity; failures show an
 * alert.
 */
package com.selravik;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selravik.data.PreferenceManager;
import com.selravik.utils.iap.IabBroadcastReceiver;
import com.selravik.utils.iap.IabHelper;
import com.selravik.utils.iap.IabResult;
import com.selravik.utils.iap.Inventory;
import com.selravik.utils.iap.Purchase;

import java.util.ArrayList;
import java.util.List;

public class SubscribeActivity extends AppCompatActivity implements IabBroadcastReceiver.IabBroadcastListener {

    Button getStartedButton;
    Button restoreButton;
    Button skipButton;

    IabBroadcastReceiver mBroadcastReceiver;

    String TAG = "SelraVik";
    /**
     * The same id is bought in the purchase flow and looked up in the inventory, so it has to
     * match the store's product id.
     */
    String SKU_SUBSCRIBE = "betsubscribe";

    // Preference manager
    private PreferenceManager preferenceManager =   PreferenceManager.getInstance();

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);

        // View ids come from activity_subscribe; initIAP must run before any button can call into
        // mHelper.
        getStartedButton = (Button) findViewById(R.id.button);
        restoreButton = (Button) findViewById(R.id.restore);
        skipButton = (Button) findViewById(R.id.skip);

        initIAP();

        //Restore purchases
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore queries owned items asynchronously; if another helper operation is
                // running, the exception is printed and the tap has no effect.
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });


        //Get started
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> oldSkus = null;
                if (!TextUtils.isEmpty(SKU_SUBSCRIBE)) {
                    oldSkus = new ArrayList<String>();
                    oldSkus.add(SKU_SUBSCRIBE);
                }
                try {
                    // The purchase listener runs only after onActivityResult passes the result for
                    // RC_REQUEST back to the helper.
                    mHelper.launchSubscriptionPurchaseFlow(SubscribeActivity.this,
                            SKU_SUBSCRIBE, RC_REQUEST,
                            mPurchaseFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });


        //Skip purchase
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping closes the screen and leaves the premium flag unchanged.
                finish();
            }
        });




    }

    protected void initIAP() {
        // Setup is asynchronous, and the store broadcast receiver is registered only after setup
        // succeeds; on failure nothing is registered.
        mHelper = new IabHelper(this, getString(R.string.license_key));
        mHelper.enableDebugLogging(false);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // IAB is fully set up
                    if (mHelper == null){
                        return;
                    }
                    mBroadcastReceiver = new IabBroadcastReceiver(SubscribeActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    registerReceiver(mBroadcastReceiver, broadcastFilter);

                }
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }catch (IabHelper.IabAsyncInProgressException e){

        }
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A cleared helper means the screen is gone, so the result is ignored.
            if (mHelper == null){
                return;
            }
            if (result.isFailure()) {
                alert(R.string.purchased_failed);
                return;
            }
            // Only SKU_SUBSCRIBE grants premium; a successful purchase of another SKU does
            // nothing.
            if (purchase.getSku().equals(SKU_SUBSCRIBE)) {
                alert(R.string.purchased_success);
                preferenceManager.setPremium(true);
                // The local broadcast, sent through the application instance, lets other
                // components react to the new premium state.
                Intent intent = new Intent("intent_bought_subscription");
                LocalBroadcastManager.getInstance(BetsApplication.getInstance()).sendBroadcast(intent);
                finish();
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
                return;
            }
            // A failed query and a missing subscription both show the resignup prompt, and neither
            // changes the premium flag.
            if (result.isFailure()) {
                alert(R.string.subscription_resignup_prompt);
                return;
            }

            Purchase subscribePurchase = inventory.getPurchase(SKU_SUBSCRIBE);
            if (subscribePurchase != null) {
                alert(R.string.subscription_update_prompt);
                preferenceManager.setPremium(true);
                Intent intent = new Intent("intent_bought_subscription");
                LocalBroadcastManager.getInstance(BetsApplication.getInstance()).sendBroadcast(intent);
                finish();
            } else {
                alert(R.string.subscription_resignup_prompt);
            }
        }
    };

    /**
     * Shows a message with a single OK button that only dismisses the dialog.
     */
    void alert(int message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper consumes results that belong to its purchase flow; any other result goes to
        // the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
