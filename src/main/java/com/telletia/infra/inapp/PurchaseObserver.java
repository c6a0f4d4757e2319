package com.telletia.infra.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.telletia.infra.utils.MyLog;

import java.lang.reflect.Method;

/**
 * A PurchaseObserver is used to get callbacks when Android Market sends
 * messages to this application so that we can update the UI.
 *
 */
public abstract class PurchaseObserver {
    /**
     * The Activity to use for starting activities via
     * Activity.startIntentSender().
     */
    private final Activity mActivity;

    /**
     * The method on {@link Activity} for starting an {@link IntentSender}. If
     * null, the activity doesn't support {@link IntentSender}s.
     */
    private Method mStartIntentSender;

    /**
     * The method signature, used for finding the method above.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    /**
     * The arguments to pass to {@link Activity#startIntentSender}.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    /**
     * The activity is required. A null value fails at once instead of later, inside
     * startBuyPageActivity.
     */
    public PurchaseObserver(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity can't be null!");
        }
        mActivity = activity;
        initCompatibilityLayer();
    }

    /**
     * Leaves mStartIntentSender null if the lookup fails, and startBuyPageActivity then falls back
     * to PendingIntent.send.
     */
    private void initCompatibilityLayer() {
        try {
            // getMethod finds only public methods, including inherited ones, whose parameter types
            // exactly match START_INTENT_SENDER_SIG.
            mStartIntentSender = mActivity.getClass().getMethod(
                    "startIntentSender", START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            // If the method is not found, we can safely ignore it.
            // Presumably, this version of Android does not support IntentSender.
            mStartIntentSender = null;
        }
    }

    abstract public void onBillingSupported(boolean supported);
    abstract public void onCheckBillingSupported();
    abstract public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            long purchaseTime, String developerPayload);
    abstract public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);
    abstract public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
    

    /**
     * Starts the buy page through the given pending intent.
     *
     * @param pendingIntent the pending intent to start
     * @param intentToStart the intent to start with the pending intent
     * @return true if the pending intent launched
     */
    boolean startBuyPageActivity(PendingIntent pendingIntent, Intent intentToStart) {
        if (mStartIntentSender != null) {
            // Call Activity.startIntentSender(sender, intent, 0, 0, 0) through reflection.
            try {
                // The argument array is reused between calls. Every slot is rewritten before
                // invoke, so no earlier value is passed on.
                mStartIntentSenderArgs[0] = pendingIntent.getIntentSender();
                mStartIntentSenderArgs[1] = intentToStart;
                // The three zeros are flagsMask, flagsValues and extraFlags, so no intent flags
                // are changed.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
                return true;
            } catch (Exception e) {
                MyLog.printLog(this, "error starting activity", e);
            }
        } else {
            // No startIntentSender available; send the pending intent directly.
            try {
                pendingIntent.send(mActivity, 0 /* code */, intentToStart);
                return true;
            } catch (PendingIntent.CanceledException e) {
                MyLog.printLog(this, "error starting activity", e);
            }
        }

        // false means the buy page was not shown. DragonInAppHandler uses this to decide whether
        // to store the launch time.
        return false;
    }

    void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId,
            final long purchaseTime, final String developerPayload) {
    	// Runs the callback directly on the caller's thread.
    	this.onPurchaseStateChange(purchaseState, itemId, purchaseTime, developerPayload);
    }


    /**
     * The default only logs. Subclasses call super and then add their own handling.
     */
    public void remoteExceptionThrownOnInit() {
    	MyLog.printLog(this, "InApp Billing not possible - Market Version need updated");
    }
    
    // It is called in ResponseHandler.sendToServerVerification
    public void sendToServerVerification(final String encryptedMsg) {
    	MyLog.printLog(this, "Send encrypted data to server for verification");
    }
}
