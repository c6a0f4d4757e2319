/*
 * Holds one process-wide PurchaseObserver in a static field and routes each billing callback to
 * it. Whichever observer registered last receives every event until unregister clears it. Each
 * dispatch method checks the field first and drops the event when no observer is registered. It
 * also owns the shared isOrdersExists flag: sendToServerVerification raises it before delegating,
 * and DragonInAppHandler's override lowers it again.
 */
package com.telletia.infra.inapp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telletia.infra.utils.MyLog;

/**
 * The ResponseHandler is the class where all responses from requests
 * to MarketBillingService are handled.
 *
 */
public class ResponseHandler {

    /**
     * Only one observer at a time; a second register call replaces the first rather than adding to
     * it.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static boolean isOrdersExists = false;
    
    public synchronized static void register(PurchaseObserver observer) {
    	// observer.getClass() throws NullPointerException for a null argument, so clearing the
    	// observer must go through unregister.
    	MyLog.printLog(ResponseHandler.class, "register", observer.getClass().getSimpleName());
        sPurchaseObserver = observer;
    }

    public synchronized static void unregister() {
    	MyLog.printLog(ResponseHandler.class, "unregister");
        sPurchaseObserver = null;
    }
    
    public static void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }
    
    public static void onCheckBillingSupported() {
    	if (sPurchaseObserver != null) {
            sPurchaseObserver.onCheckBillingSupported();
        }
    }

    public static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        // Without an observer there is no activity to start the buy page from, so the pending
        // intent is dropped after logging.
        if (sPurchaseObserver == null) {
        	MyLog.printLog(ResponseHandler.class, "UI is not running");
        	return;
        }
        
        // The boolean launch result is discarded here; only DragonInAppHandler's override acts on
        // it.
        sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
    }

    /**
     * Called when a purchase is reported.
     */
    public static void purchaseResponse(final Consts.PurchaseState purchaseState, 
    									final String productId, 
    									final long purchaseTime,
                                        final String developerPayload) {
    	// A purchase report with no registered observer is dropped without any log line.
    	if (sPurchaseObserver == null) {
    		return;
    	}
    	
    	sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
    }

    /**
     * This overload serves purchase requests and the next one serves RestoreTransactions. The
     * compile-time type of the request picks which observer callback runs.
     */
    public static void responseCodeReceived(Context context, BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
    	MyLog.printLog(ResponseHandler.class, "responseCodeRecieved=" + responseCode);
    	
        if (sPurchaseObserver == null) {
            return;
        }

        sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
    }

    public static void responseCodeReceived(Context context, BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
    	MyLog.printLog(ResponseHandler.class, "RestoreTransactions responseCodeRecieved=" + responseCode);
        
        if (sPurchaseObserver == null) {
            return;
        }

        sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
    }
    
    
    
    /**
     * Forwards a remote exception during billing initialization to the observer.
     */
   public  static void remoteExceptionThrownOnInit() {
	   if (sPurchaseObserver == null) {
            return;
        }
	   
	   sPurchaseObserver.remoteExceptionThrownOnInit();
   }
    
    
   public static void sendToServerVerification(final String encryptedMsg) {
	   // Set even when no observer is registered, so in that case the flag stays true. With
	   // DragonInAppHandler registered, its override resets it to false right after.
	   isOrdersExists = true; // Set before delegating to the observer
	   
	   if (sPurchaseObserver == null) {
		   return;
	   }
	   
	   sPurchaseObserver.sendToServerVerification(encryptedMsg);
   }

}
