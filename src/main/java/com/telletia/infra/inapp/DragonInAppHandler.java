/*
 * Reacts to in-app billing callbacks from ResponseHandler by logging them. Failed purchase
 * requests are also forwarded as messages to the ApplicationGenAPI held by the AppGenManager
 * singleton. One flag records whether billing setup hit a remote exception:
 * remoteExceptionThrownOnInit sets it and onCheckBillingSupported clears it, so it reflects
 * whichever of the two ran last. Before an encrypted message goes to the API for verification, the
 * handler resets ResponseHandler's shared isOrdersExists flag. After a buy page starts
 * successfully, it stores the launch time in the application database.
 */
package com.telletia.infra.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.utils.MyLog;

public class DragonInAppHandler extends PurchaseObserver {

	/**
	 * Database key under which startBuyPageActivity stores the launch time of the last buy page,
	 * written as the string form of System.currentTimeMillis().
	 */
	public static final String IN_APP_RESTORE_WAITING_DELAY = "InApp Restore Waiting Delay";
	public static final long IN_APP_RESTORE_WAITING_TIME = 30000;
	/**
	 * Starts false, so a new handler reports that no update is needed until a remote exception is
	 * reported.
	 */
	private boolean marketVersionNeedUpdate = false;
	
	
	/**
	 * The superclass rejects a null activity with IllegalArgumentException and looks up
	 * startIntentSender on it by reflection.
	 */
	public DragonInAppHandler(Activity activity) {
		super(activity);
	}
	
	/**
	 * Called in response to a "checkBillingSupported" request to the market service.
	 */
	@Override
	public void onBillingSupported(boolean supported) {
		MyLog.printLog(this, "supported: " + supported);
        if (supported) {
        	MyLog.printLog(this, "InApp - Is supported");
        } else {
        	MyLog.printLog(this, "InApp Problem - Is NOT supported");
        }		
	}

	/**
	 * Called when the market reports a change in a purchase state.<br>
	 * @param purchaseState - the new purchase state
	 * @param itemId - the product id
	 * @param purchaseTime - the time of the purchase
	 * @param developerPayload - the payload attached to the purchase
	 */
	@Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, long purchaseTime, final String developerPayload) {
		MyLog.printLog(this, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
		
        if (developerPayload != null) {
        	MyLog.printLog(this, "developerPayload=" + developerPayload);
        }

        switch (purchaseState) {
            case PURCHASED: 
            	return;
            case CANCELED: 
            	return;
            case REFUNDED: 
            	return;
            default:
            	return;
        }
    }	
	/**
	 * Called with the market's response code to a purchase request.
	 */
	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		MyLog.printLog(this, request.mProductId + ": " + responseCode);
        
		// ApplicationGen Manager
        AppGenManager agm = AppGenManager.getInstance();
        
        // ApplicationGen API
        final ApplicationGenAPI api = agm.getApi();
        
        // RESULT_OK only logs; every other branch below also sends a message to the API with the
        // response code attached.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
        	MyLog.printLog(this, "purchase was successfully sent to market server");
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED){
        	MyLog.printLog(this, "user canceled purchase");
        	
        	// User cancellation is the only case that sends 0. All other failures, including codes
        	// not listed in this chain, send 2, so the receiver can tell a cancel from an error by
        	// the first argument.
        	api.sendInternalInAppMsg(0, responseCode);
        } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
        	MyLog.printLog(this, "network connection is down");
        	
        	api.sendInternalInAppMsg(2, responseCode);
        } else if (responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE) {
        	MyLog.printLog(this, "user is ineligible for in-app billing, OR Billing API incorrect");
        	
        	api.sendInternalInAppMsg(2, responseCode);
        } else if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE) {
        	MyLog.printLog(this, "Android Market cannot find the requested item");
        	
        	api.sendInternalInAppMsg(2, responseCode);
        } else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
        	MyLog.printLog(this, "Application Error in request");
        	
        	api.sendInternalInAppMsg(2, responseCode);
        } else if (responseCode == Consts.ResponseCode.RESULT_ERROR) {
        	MyLog.printLog(this, "unexpected server error");
        	
        	api.sendInternalInAppMsg(2, responseCode);
        } else  {
        	MyLog.printLog(this, "purchase failed");
        	
        	api.sendInternalInAppMsg(2, responseCode);
        }
	}

	 /**
     * Called with the market's response to a RestoreTransactions request.
     */
	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
        // Only OK, developer error and generic error are logged. Any other code for a restore
        // request is ignored, and no restore outcome is sent to the API.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
        	MyLog.printLog(this, "completed RestoreTransactions request");
        } else if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
        	MyLog.printLog(this, "RestoreTransactions DEVELOPER error: " + responseCode);
        } else if (responseCode == Consts.ResponseCode.RESULT_ERROR) {
        	MyLog.printLog(this, "RestoreTransactions error: " + responseCode);
        }
	}
	
	@Override
	public void remoteExceptionThrownOnInit() {
		// Keeps the superclass log line before the flag is recorded.
		super.remoteExceptionThrownOnInit();
		
		this.setMarketVersionNeedUpdate(true);
	}
	
	@Override 	
	public void sendToServerVerification(final String encryptedMsg) { // This is PurchaseObserver function called by ResponseHandler.sendToServerVerification
	    super.sendToServerVerification(encryptedMsg); 
	    
	    // ResponseHandler.sendToServerVerification sets this flag to true just before calling
	    // here. Resetting it marks the message as taken by a registered observer.
	    ResponseHandler.isOrdersExists = false;
		
		AppGenManager agm = AppGenManager.getInstance();
    	ApplicationGenAPI api = agm.getApi();
    	// The encrypted message is passed to the API unchanged.
    	api.inAppVerifyTransaction(encryptedMsg);
	}
	
	private void setMarketVersionNeedUpdate(boolean val) {
		this.marketVersionNeedUpdate = val;
	}
	
	public boolean isMarketVersionNeedUpdate() {
		return this.marketVersionNeedUpdate;
	}

	/**
	 * Called before billing support is checked; clears the market-update flag.
	 */
	@Override
	public void onCheckBillingSupported() {
		// Clearing here means a remote exception from an earlier attempt stops counting once a new
		// billing check starts.
		this.setMarketVersionNeedUpdate(false);
	}
	
	

	@Override
	boolean startBuyPageActivity(PendingIntent pendingIntent, Intent intentToStart) {
		boolean ret = super.startBuyPageActivity(pendingIntent, intentToStart);
		
		// The timestamp is written only when the superclass actually launched the buy page,
		// through reflection or PendingIntent.send. If the launch failed, the previously stored
		// value stays. For example, a launch at 1000 ms stores "1000".
		if (ret) {
			AppGenManager.getInstance().getDB()
					.update(IN_APP_RESTORE_WAITING_DELAY, Long.toString(System.currentTimeMillis()));
		}
		
		return ret;
	}	
}
