package com.telletia.infra.inapp;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.telletia.infra.utils.MyLog;

/**
 * Sends in-app billing requests to the market's billing service and reports its answers through
 * ResponseHandler. A method's return value says only that the request reached the service; the
 * answer itself comes through ResponseHandler.
 */
public class BillingService {

	/**
	 * A purchase request; its answer names it by product id.
	 */
	public static class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/**
	 * A request to send again every purchase the user made.
	 */
	public static class RestoreTransactions {
	}

	private Context mContext;
	/**
	 * The bound market service; null after unbind, and bound again by the next request.
	 */
	private MarketBillingService mService;

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Sends one request to the market service and returns its answer.
	 */
	private Consts.ResponseCode send(String method) {
		if (mService == null) {
			mService = new MarketBillingService();
		}
		Consts.ResponseCode code = Consts.ResponseCode.values()[mService.sendBillingRequest(method)];
		MyLog.printLog(this, method, code);
		return code;
	}

	public boolean checkBillingSupported() {
		ResponseHandler.onCheckBillingSupported();
		Consts.ResponseCode code = send("CHECK_BILLING_SUPPORTED");
		ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		MyLog.printLog(this, "requestPurchase", productId, developerPayload);
		Consts.ResponseCode code = send("REQUEST_PURCHASE");
		ResponseHandler.responseCodeReceived(mContext, new RequestPurchase(productId), code);
		return true;
	}

	public boolean restoreTransactions() {
		Consts.ResponseCode code = send("RESTORE_TRANSACTIONS");
		ResponseHandler.responseCodeReceived(mContext, new RestoreTransactions(), code);
		return true;
	}

	/**
	 * Tells the market that the server has the purchases of these notifications.
	 */
	public boolean confirmNotifyId(String[] notifyIds) {
		send("CONFIRM_NOTIFICATIONS");
		return true;
	}

	public void unbind() {
		mService = null;
	}

	public void disposeService() {
		mContext = null;
	}
}
