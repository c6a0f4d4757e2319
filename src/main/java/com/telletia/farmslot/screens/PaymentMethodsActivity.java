/*
 * Requests the payment methods for one currency from the app API, filters them against device
 * support and game settings, and shows either a grid of methods or, when only one remains, that
 * method's options directly. Server replies reach dataObjectReceiver, which forwards them as
 * messages to MyHandler, so list updates and checkout dialogs run on the main thread. Picking an
 * option sets didAction to block further picks and starts one of several flows: an in-app
 * purchase, a PayPal web checkout, a Zong payment activity, a bill-to-mobile web checkout or a
 * plain URI. optionReset clears that guard once a flow returns. The back key steps from options
 * back to methods, and may offer a mobile-payment list before the screen closes.
 */
package com.telletia.farmslot.screens;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PaymentMethodGridView;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.BilltoMobileSetCheckoutData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InAppInternalPaymentData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.PayPalSetEcData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.PaymentOptionData;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.R;
import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.activities.ZongPricePointsElement;
import com.zong.android.engine.provider.PhoneState;
import com.zong.android.engine.provider.ZongPhoneManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * Activity which lets the user pick a payment method and then one of its purchase options.
 */
public class PaymentMethodsActivity extends ApplicationActivity {
	
	/**
	 * Action prefix; openZongApp appends the app package name to it to build the intent that
	 * starts the payment activity.
	 */
	private static final String INTENT_KEY = "com.zong.mobile.PAYMENT";

	/**
	 * Message codes that MyHandler switches on; dataObjectReceiver posts them, so each must stay
	 * distinct from the others.
	 */
	private static final int MSG_SET_LIST = 0;
	private static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_PAYPAL_INITIALIZE_SUCCESS = 1001;
	protected static final int MSG_PAYPAL_INITIALIZE_FAILURE = 1002;
	protected static final int MSG_PAYPAL_START_DIALOG = 10;
	protected static final int MSG_INTERNAL_INAPP = 11;
	protected static final int MSG_BILL_TO_MOBILE = 12;
	
	public static final int PAYPAL_BUTTON_ID = 10001;
	public static final int PAYPAL_RESOULT_ID = 141075;
	/**
	 * Request code passed to startActivityForResult in openZongApp and matched in
	 * onActivityResult.
	 */
	private static final int ZONG_RESOULT_ID = 150675;
	/**
	 * Stored in method by the retry action in onInAppProblem before the list is requested again.
	 */
	private static final int GOOGLE_PROBLEM_FALLBACK_METHOD = 999;

	/**
	 * Constant false, so initZong reads the real SIM operator and MSISDN from PhoneState.
	 */
	private static final boolean isZongSimulation = false;
	
	public static final String HASH_KEY_CURRENCY = "Currency";
	public static final String HASH_KEY_METHOD = "Method";
	
	/**
	 * Ends up true only when the SDK level is above 4, the device reports telephony, and game
	 * settings exist with zongActive; setPayments drops code-3 methods when it is false.
	 */
	private boolean isZongSupported;
	/**
	 * Set after the first reloadList in onResume, so later resumes keep the current list instead
	 * of fetching it again.
	 */
	private boolean listLoaded;
	/**
	 * Upper-cased SIM ISO country, read only when Zong is supported; it stays null otherwise or
	 * when the SIM reports none. It is sent with list requests and used by initZong.
	 */
	private String simCountry;
	
	/**
	 * Currency id from the intent, defaulting to 5; sent in list, purchase and bill-to-mobile
	 * requests and used by setMethodsTitle.
	 */
	public int 	currency = -1;
	
	public int 	screenHeight;
	public int	screenWidth;
	private Context mContext;
	
	private int backBtnHeight;
	private int backBtnWidth;
	
	private int	titleIconSize;
	private int	titleTextSize;
	private Drawable scaledTitleImageGold;
	private Drawable scaledTitleImageDiamond;
	private TextView title;
	
	private PaymentMethodGridView gridView;
	
	/**
	 * Method filter from the intent, -1 when absent; 3 makes back finish at once. The back and
	 * in-app popups rewrite it before reloading.
	 */
	private int method = -1;
	private Handler mHandler;
	
	/**
	 * Method code of the last PayPal express checkout; MyHandler labels the dialog "PayPal" for 1
	 * and "Credit" otherwise.
	 */
	private int methodCode;
	private DialogWebView ppDialog;
	/**
	 * Amount of the pending PayPal option or the chosen Zong price point; PayPalWebViewClient
	 * sends it to payPalDoExpressCheckout on success.
	 */
	private float amount;
	
	/**
	 * Result of getInAppBillingSupport, queried at most once per setPayments call; 0 hides in-app
	 * methods and 2 makes doGoogleMethod show the market update popup.
	 */
	private int inAppBillingSupport;
	
	/**
	 * Set when the filtered list has a code-7 method; it stops onBackKey from offering the
	 * mobile-payment popup.
	 */
	private boolean isBillToMobileShown = false;
	
	/**
	 * Guard so one option tap starts only one purchase; doActionsOptions sets it, and optionReset
	 * or returning to the method grid clears it.
	 */
	public boolean didAction;
	ZongPaymentRequest zongPaymentRequest;
	public PaymentMethodData[] methodArray;

	/**
	 * Methods that passed filtering in setPayments, kept in server order. getMethod searches it,
	 * and its size decides between the grid and direct options.
	 */
	public ArrayList<PaymentMethodData> availablePaymentMethods = new ArrayList<PaymentMethodData>();
	
	TextView emptyListText;
	
	/**
	 * Set when an in-app purchase request is sent; onResume then calls optionReset so the user can
	 * choose again after the purchase screen returns.
	 */
	private boolean googleInappRequestSent = false;
	
	/**
	 * Reads currency and method from the intent, decides Zong support and sizes the views; the
	 * list itself is requested in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		Intent intent = getIntent();
		currency = intent.getIntExtra(HASH_KEY_CURRENCY, 5);
		method = intent.getIntExtra(HASH_KEY_METHOD, -1);
		
		DataStoredManager db = AppManager.getInstance().getDB();
		GameSettingsData gsd = db.getGameSettingsData();
		
		// Build.VERSION.SDK is a string, so it is parsed before the comparison.
		isZongSupported = (Integer.parseInt(Build.VERSION.SDK) > 4 && db.getDeviceSupportTelephony());
		if (isZongSupported && gsd != null && gsd.zongActive) {
			PhoneState phoneState = ZongPhoneManager.getInstance().getPhoneState(this);
			String simCountry = phoneState.getSimIsoCountry();
			// When the SIM country is unknown this stays null, and initZong falls back to "US".
			if (simCountry != null) this.simCountry = simCountry.toUpperCase();
			MyLog.printLog(this, "simCountry = " + simCountry);
		}
		isZongSupported = (isZongSupported && gsd != null && gsd.zongActive);
		
		findViewById(R.id.MainLayout).setBackgroundDrawable(AppManager.getMenuBg());

        gridView = ((PaymentMethodGridView)findViewById(com.telletia.infra.R.id.PaymentGridView));
        
		// Created on the UI thread, so messages posted from dataObjectReceiver are handled on it.
		this.mHandler = new MyHandler();
        
		// Must run after gridView is looked up, because scale calls gridView.renderGridView.
		scale();
        
	}
	
	@Override
	protected void initContentView() {
		
		setContentView(com.telletia.infra.R.layout.payment_method_layout);
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		MyLog.printLog(this,"PaymentMethodsListActivity - ","ON RESUME !!!!");
		
		// Loads only on the first resume; the reply arrives later through dataObjectReceiver.
		if (!listLoaded) {
			reloadList();
			listLoaded = true;
		}
		
		// An in-app purchase was started before leaving, so the option guard is released on
		// return.
		if (googleInappRequestSent) {
			optionReset();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Recycles the scaled title bitmaps and nulls the fields, so a second call skips the
	 * recycling; then it disposes the grid and the base.
	 */
	@Override
	public void dispose() {
		
		if (scaledTitleImageDiamond != null) {
			((BitmapDrawable)scaledTitleImageDiamond).getBitmap().recycle();
			scaledTitleImageDiamond = null;
		}
		
		if (scaledTitleImageGold != null) {
			((BitmapDrawable)scaledTitleImageGold).getBitmap().recycle();
			scaledTitleImageGold = null;
		}
		
		gridView.dispose();
		
		super.dispose();
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		MyLog.printLog(this,"PaymentMethodsListActivity - ","ON PAUSE !!!!");
	}
	
	/**
	 * setPayments appends to availablePaymentMethods, so the list is emptied and the grid
	 * refreshed before a new request; otherwise methods from the previous reply would appear
	 * twice.
	 */
	private void reloadList() {
		
		clearData();
		AppManager.getInstance().getApi().getPaymentMethods(currency, method, simCountry, false);
	}
	
	public void clearData() {
		if (availablePaymentMethods != null) {
			availablePaymentMethods.clear();
			if (gridView != null) {
				gridView.methodsItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Ignored for guests, for a position past the option list, or while didAction is set. For
	 * example, two quick taps on position 0: the first sets didAction, and the second returns at
	 * the guard.
	 */
	public void doActionsOptions(int position, PaymentMethodData pmd) {
		
		if (AppManager.getInstance().isGuest(this.mActivity)) return;
	    
	    Vector<PaymentOptionData> paymentData = null;
	    if (pmd != null) paymentData = pmd.optionsVec;
	    
	    if (paymentData == null || position >= paymentData.size() || didAction) return;
	    
	    didAction = true;
	    
	    final PaymentOptionData pod = paymentData.get(position);
	    AppManager.getInstance().statsEvent(mActivity, "PURCHASE_SELECTED",  "Amount="+pod.amount);
	    
	    // Code 4 sends an in-app request, 1 and 2 a PayPal express checkout, 3 opens Zong, 7
	    // starts bill-to-mobile, and any other code opens the option's uri.
	    switch (pod.code) {
		case 4:
			doGoogleOption(pmd, pod);
			break;
		case 1:
		case 2: {
			doPaypalOption(pmd, pod);
			break;
		}
			
		case 3:
			doZongOption(pmd, pod);
			break;
			
		case 7:
			doBilltoMobileOption(pmd, pod);
			break;
			
		default:
			openPaymentUri(pod);
			break;
		}
	    
	    // bill to mobile reports its purchase through its own checkout request
	    if (pod.code != 7) {
		    // Sent with transaction reference "0" right after the dispatch; for Zong,
		    // onActivityResult sends a second request carrying the real reference.
		    AppManager.getInstance().getApi().PurchaseRequest(pod.code, currency, pod.amount, "0");
	    }
		
	}
	
	/**
	 * Opens the options for a method code. For code 2, creditCardClearanceMethod 4 routes through
	 * doGoogleMethod; any other value uses the credit method's own options.
	 */
	public void doActionMethods(int methodCode) {
		
	    switch (methodCode) {
			case 1:
				doPaymentMethod(getMethod(1), "PAYPAL");
				break;
				
			case 2:
				sendFluryEvent("CREDIT");
				int method = AppManager.getInstance().getDB().getGameSettingsData().creditCardClearanceMethod;
				switch (method) {
				case 4:
					doGoogleMethod();
					break;
					
				default:
					doCreditMethod();
					break;
				}
				break;
				
			case 3:
				doPaymentMethod(getMethod(3), "ZONG");
				break;
				
			case 7:
				doPaymentMethod(getMethod(7), "BILL_TO_MOBILE");
				break;
				
			case 4:
				sendFluryEvent("INAPP");
				doGoogleMethod();
				break;
			default:
				break;
		}
		
	}
	
	/**
	 * When inAppBillingSupport is 2 the user gets the update popup instead of options.
	 */
	private void doGoogleMethod() {
		if (this.inAppBillingSupport == 2) {
			popUpMarketVersionNeedUpdate();
		} else {
			PaymentMethodData pmd = getMethod(4);
			// credit cards cleared through method 4 are listed under code 2
			if (pmd == null) pmd = getMethod(2);
			doPaymentMethod(pmd, "INAPP");
		}
	}
	
	/**
	 * Sets the title to the method's title, or hides it when that is null, then switches the grid
	 * to OPTIONS mode showing this method's options.
	 */
	private void doPaymentMethod(PaymentMethodData methodData, String methodName) {
		sendFluryEvent(methodName);
		setOptionsTitle(methodData.methodTitle);
	    gridView.setItemAdapterOptions(methodData);
	    gridView.setOptionsAdapterForGrid(PaymentMethodGridView.ScreenActions.OPTIONS);
	}

	private void sendFluryEvent(String methodName) {
		AppManager.getInstance().statsEvent(mActivity, "PAYMENT_METHOD_SELECTED",  "Method="+methodName);
	}

	private void doCreditMethod() {
		doPaymentMethod(getMethod(2), "CREDIT");
	}
	
	/**
	 * Linear search that returns the first method with the code, or null when none matches.
	 */
	public PaymentMethodData getMethod(int methodCode) {
		Iterator<PaymentMethodData> itr = availablePaymentMethods.iterator();
		PaymentMethodData pmd = null;
		while (itr.hasNext()) {
			pmd = itr.next();
			if (pmd.code == methodCode) return pmd;
		}
		
		return null;
	}
	
	/**
	 * The product id is sent as a string; the flag makes the next onResume release the option
	 * guard.
	 */
	private void doGoogleOption(PaymentMethodData pmd, PaymentOptionData pod) {
		MyLog.printLog(this,"requestPurchase productId=" + pod.productId);
		AppManager.getInstance().getApi().inAppPurchaseRequest(this, pod.productId + "", null);
		googleInappRequestSent = true;
	}

	private void doPaypalOption(PaymentMethodData pmd, PaymentOptionData pod) {
		
		openPayPalExpressCheckout(pmd, pod);
	}
	
	/**
	 * The server reply comes back as BILL_TO_MOBILE, and MyHandler opens the checkout page in a
	 * web dialog.
	 */
	private void doBilltoMobileOption(PaymentMethodData pmd, PaymentOptionData pod) {
		
		AppManager.getInstance().getApi().billtoMobileSetCheckout(currency, simCountry, pod.productId, pmd.custom,
				AppManager.getInstance().getDB().getMyPhoneNumber());
	}
	
	/**
	 * The Zong request is built from the method's base URL and recipient. The option's price point
	 * is added with its uri URL-decoded, and the activity starts with reference custom plus "|"
	 * plus the current millis; for example, custom "abc" at 12345 ms gives "abc|12345".
	 */
	private void doZongOption(PaymentMethodData pmd, PaymentOptionData pod) {
		
		zongPaymentRequest = initZong(mActivity.getPackageName(), pmd.baseUrl, pmd.recipient);
		
		if (zongPaymentRequest != null) {
			zongPaymentRequest.addPricePoint(URLDecoder.decode(pod.uri), pod.amount, pod.quantity, pod.description, pod.text);
			openZongApp(zongPaymentRequest, 
							new StringBuilder().append(pmd.custom).append("|").append(System.currentTimeMillis()).toString());
		}

	}

	/**
	 * Routes the back key through onBackKey and returns false instead of passing it to the base
	 * class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The top back button logs a stats event and then behaves like the back key.
	 */
	@Override
    protected void setBackScreenButton() {
		
        Button backBtn = (Button)findViewById(R.id.BackBtnTop);
        
        if (backBtn != null)
        	backBtn.setOnClickListener( new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			AppManager.getInstance().statsEvent(mActivity, "Back");
        			onBackKey();
        		}
        	});	
    }
	
	/**
	 * With method 3 the screen closes. From the method grid it either shows the mobile-payment
	 * offer or finishes. From options it falls through to the end, which returns to the grid when
	 * more than one method exists.
	 */
	private void onBackKey() {
		
		switch(method) {
		
		case 3:
			
			finish();
			break;
			
		default:
			switch(gridView.screenMode) {
				
			case PAYMENT_METHODS:
				// Checks whether a code-3 method is already listed; the offer below is shown only
				// when none is.
				boolean zongFound = false;
				DataStoredManager db = AppManager.getInstance().getDB();
				Iterator<PaymentMethodData> itr = availablePaymentMethods.iterator();
				while (itr.hasNext()) {
					PaymentMethodData pmd = itr.next();
					if (pmd.code == 3) zongFound = true;
				}
				
				// offer mobile billing before leaving when it was not among the listed methods
				if (isZongSupported &&
						currency == 5 &&
						method != 3 &&
						!zongFound && 
						!didAction &&
						!isBillToMobileShown) {
			
					// The yes action switches to currency 5 with method 3 and reloads; the no
					// action finishes.
					String title = db.getTranslation("REFER_TO_MOBILE_PAYMENT_TITLE");
					String message = db.getTranslation("REFER_TO_MOBILE_PAYMENT_TEXT");
					String yes = db.getTranslation("BUTTON_YES");
					String no = db.getTranslation("BUTTON_NO");
					Action moveToEarnGold = new Action(false) {
						@Override
						protected boolean runAction() {
							currency = 5;
							method = 3;
							reloadList();
							return false;
						}
					};
					Action close = new Action(false) {
						@Override
						protected boolean runAction() {
							finish();
							return false;
						}
					};
					PopUpGenData popup = new PopUpGenData();
					popup.setText(title, null, message);
					
					popup.setButtons(
							new ButtonData(moveToEarnGold, yes, null),
							new ButtonData(close, no, null)
					);
					popup.type = 10;
					
					showPopUp(popup);
					return;
				}
				else finish();
		    	break;
				
			case OPTIONS:
		    	break;
			}
			break;
		}
		
	    // Reached by every case that does not return early; with a single method there is no grid
	    // to return to, so the activity finishes.
	    if (availablePaymentMethods.size() > 1) {
	    	gridView.setMethodAdapterForGrid();
		    didAction = false;
		    setMethodsTitle();
	    }
	    else finish();
	}
	
	/**
	 * Watches a bill-to-mobile dialog. When a requested URL contains the back URL, ignoring case,
	 * it goes back, clears history and cache, and dismisses the dialog once. The reference is then
	 * nulled, so later matches do nothing.
	 */
	private class BilltoMobileWebViewClient extends WebViewClient {
		private DialogWebView billtoMobileDialogWebView;
		private String closeLinkUrl;

		public BilltoMobileWebViewClient(DialogWebView dialog, String closeLinkUrl) {
			this.billtoMobileDialogWebView = dialog;
			this.closeLinkUrl = closeLinkUrl;
		}

		/**
		 * Every page start releases the option guard, since the purchase is now in progress in the
		 * dialog.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			optionReset();
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Always returns false, so the WebView loads every URL itself, including the matching one.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			MyLog.printLog(this,"*******Help web page*******\n Requested page="+url);
			
			if (billtoMobileDialogWebView != null && url.toLowerCase().contains(closeLinkUrl.toLowerCase())) {
				view.goBack();
				view.clearHistory();
				view.clearCache(true);
				billtoMobileDialogWebView.dismiss();
				billtoMobileDialogWebView = null;
			}

			return false;
		}
	}
	
	/**
	 * The guard is released first, because the purchase continues in whatever app handles the VIEW
	 * intent.
	 */
	private void openPaymentUri(PaymentOptionData pod) {
		optionReset();
		
		String url = pod.uri;
		Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));  
		startActivity(viewIntent);
	}

	
	/**
	 * Only wrappers of type 0 are handled here; other types and unhandled enums go to the base
	 * class. An INIT whose loginCode is not 1 triggers a reload. ACCOUNT_INFO unsubscribes this
	 * listener, finishes with result 1712 and returns false.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		
		boolean result = true;
		EnumWrapperGen ew = obj.getEWrapper();
		
        if (ew.getType() == 0) {
	        EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)ew.getEnum();
	        
        	switch(genType) {
        	
	        	case INIT:
	        		final InitData iData = (InitData)obj;
        			if (iData.loginCode != 1) {
        				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
        			}
	        		break;
        		case LIST_PAYMENT_METHODS:
	        		Message.obtain(mHandler, MSG_SET_LIST, obj).sendToTarget();
		        	break;
		        
		        case ACCOUNT_INFO:
		        	
		        	AppManager.getInstance().getApi().unSubscribeListener(this);
		        	
		        	mHandler.post(new Runnable() {
						@Override
						public void run() {
							setResult(1712);
							finish();
						}
					});
					result = false;
					break;
						
		        case SET_EXPRESS_CHECKOUT:
		        	Message.obtain(mHandler, MSG_PAYPAL_START_DIALOG, obj).sendToTarget();
		        	break;
		        	
		        case INAPP_INTERNAL_PAYMENT_MSG:
		        	Message.obtain(mHandler, MSG_INTERNAL_INAPP, obj).sendToTarget();
		        	break;
		        	
		        case BILL_TO_MOBILE:
		        	// the web page url is contained in the data object
		        	Message.obtain(mHandler, MSG_BILL_TO_MOBILE, obj).sendToTarget();
		        	break;
		        	
				default:
					result = super.dataObjectReceiver(obj);
					break;
			}
        }
        else {
        	result = super.dataObjectReceiver(obj);
        }
        
        return result;
	}
	
	/**
	 * Runs on the main thread and turns the forwarded replies into UI: the list, PayPal and
	 * bill-to-mobile dialogs, and in-app errors.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
		        
				// A null payload is ignored. Dismissing the dialog calls stopLoading, whether it
				// was closed by the user or by PayPalWebViewClient.
				case MSG_PAYPAL_START_DIALOG:
					PayPalSetEcData ppData = (PayPalSetEcData)msg.obj;
					if (ppData != null) {
						String s = methodCode == 1 ? "PayPal" : "Credit";
						PaymentMethodsActivity.this.ppDialog = new DialogWebView(PaymentMethodsActivity.this.mContext,
								ppData.uri, s, new PayPalWebViewClient(ppData.successUrl, ppData.cancelUrl));
						PaymentMethodsActivity.this.ppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								PaymentMethodsActivity.this.stopLoading();
							}
						});
						PaymentMethodsActivity.this.ppDialog.show();
					}
					break;
					
				case MSG_SET_LIST:
					PaymentMethodsActivity.this.setPayments((DataObjectList)msg.obj);
					break;
					
				case MSG_RELOAD_LIST:
					reloadList();
					break;
	
				// A msgType of 2 shows the problem popup; the option guard is released for every
				// type.
				case MSG_INTERNAL_INAPP:
					InAppInternalPaymentData pd = (InAppInternalPaymentData) msg.obj;
					int msgType = pd.msgType;
					switch (msgType) {
						case 2:
							onInAppProblem();
							break;
	
						default:
							break;
					}
					optionReset();
					break;
					
				// The dialog loads startUrl, and its client closes the dialog when the page
				// requests backUrl.
				case MSG_BILL_TO_MOBILE:
					BilltoMobileSetCheckoutData btmc = (BilltoMobileSetCheckoutData)msg.obj;
					DialogWebView billtoMobileDialogWebView = new DialogWebView(mActivity, 
							btmc.startUrl,
							AppManager.getInstance().getDB().getTranslation("VERIZON_BILL").toUpperCase(), null);
					
					BilltoMobileWebViewClient billtoMobileWebViewClient = new BilltoMobileWebViewClient(billtoMobileDialogWebView, btmc.backUrl);
					billtoMobileDialogWebView.setWebViewClient(billtoMobileWebViewClient);
					billtoMobileDialogWebView.show();
					
					break;
					
				default:
					break;
			}
		}
		
		/**
		 * When settings allow alternatives and only one method is listed, the popup offers a retry
		 * with method 999; yes reloads and no finishes. Otherwise it shows a plain failure
		 * message.
		 */
		private void onInAppProblem() {
			DataStoredManager db = AppManager.getInstance().getDB();
			if (db.getGameSettingsData().suggestPaymentAlternatives && availablePaymentMethods.size() == 1) {
				PopUpGenData popup = new PopUpGenData();
				popup.setText(null, null, "There was a problem accessing Google market.\nWould you like to try other payment methods?");
				Action retry = new Action(false) {
					@Override
					protected boolean runAction() {
						method = GOOGLE_PROBLEM_FALLBACK_METHOD;
						reloadList();
						return false;
					}
				};
				Action cancel = new Action(false) {
					@Override
					protected boolean runAction() {
						finish();
						return false;
					}
				};
				
				popup.setButtons(new ButtonData(retry, db.getTranslation("BUTTON_YES"), null),
						new ButtonData(cancel, db.getTranslation("BUTTON_NO"), null));
				showPopUp(popup);
			}
			else {
				PopUpGenData popup = new PopUpGenData();
				popup.setText(null, null, "Your purchase attempt failed. Please try again later.");
				showPopUp(popup);
			}
			
		}
	}
	
	/**
	 * Keeps methods that have options, Zong only when supported, and in-app methods only when
	 * billing support is non-zero, then copies each kept method's options into optionsVec. For
	 * example, [code 4 with 3 options, code 1 with 0 options] and support 1 leaves only code 4,
	 * whose options open directly through doActionMethods(4).
	 */
	private void setPayments(DataObjectList list) {
	    
		if (list != null && list.getList().length != 0)  {
			
			methodArray = (PaymentMethodData[])list.getList();
			
			DataStoredManager db;
			if (methodArray != null) {
				db = AppManager.getInstance().getDB();
				GameSettingsData gsd = db.getGameSettingsData();
				boolean checkInApp = false;
				for (PaymentMethodData pmd : methodArray) {
					if (pmd.options.length == 0) continue;
					if (pmd.code == 3 && !isZongSupported) continue;
					// Code 2 counts as in-app when credit cards clear through method 4; support is
					// queried only on the first such method.
					if (pmd.code == 4 || 
							(pmd.code == 2 && 
							gsd.creditCardClearanceMethod == 4)) {
						if (!checkInApp) {
							checkInApp = true;
							inAppBillingSupport = AppManager.getInstance().getApi().getInAppBillingSupport(this);
						}
						
						if (inAppBillingSupport == 0) continue;
					}
					// Flagged here so onBackKey will not offer mobile payment when bill-to-mobile
					// is already listed.
					if (pmd.code == 7) {
						isBillToMobileShown = true;
					}
					pmd.optionsVec = new Vector<PaymentOptionData>();
					for (int i=0; i<pmd.options.length; i++) {
						pmd.optionsVec.add(pmd.options[i]);
					}
					availablePaymentMethods.add(pmd);
				}
			}
			if (availablePaymentMethods.size() > 1) {
		        gridView.setMethodAdapterForGrid();
			}
			else if (availablePaymentMethods.size() > 0){
				PaymentMethodData pmd = availablePaymentMethods.get(0);
				doActionMethods(pmd.code);
			}
			else {
				popupPaymentsNotSupported();
			}
		}
		else {
			// A null or empty list clears the grid adapter without showing a popup.
			gridView.setAdapter(null);
		}
	}
	
	/**
	 * Shows the no-payments text followed by the contact text; OK finishes the activity.
	 */
	private void popupPaymentsNotSupported() {
		DataStoredManager db = AppManager.getInstance().getDB();
		PopUpGenData popup = new PopUpGenData();
		String msg = db.getTranslation("NO_PAYMENTS_TEXT") +
		             db.getTranslation("CONTACT_US_TEXT");
		popup.setText(db.getTranslation("NO_PAYMENTS_TITLE"), null, msg);
		popup.setButtons(new ButtonData(new Action(false) {
			@Override
			protected boolean runAction() {
				finish();
				return false;
			}
		}, db.getTranslation("BUTTON_OK"), null), null);
		showPopUp(popup);
	}
	

	
	/**
	 * Handles only the Zong request code. On RESULT_OK with extras, the selected price point index
	 * picks the amount from the stored request, and a code-3 purchase is sent with the request's
	 * transaction reference before the success popup.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Zong result
		switch (requestCode) {
		case ZONG_RESOULT_ID:
			optionReset();

			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extras = data.getExtras();
				if (extras != null) {
					int selectedPricePointIndex = extras.getInt("com.zong.intent.SelectPricePointIndex");
					this.amount = ((ZongPricePointsElement) zongPaymentRequest.getPricepointsList().get(selectedPricePointIndex)).getAmount();
					MyLog.printLog(this, "Zong amount = "+this.amount);
					
					AppManager.getInstance().getApi().PurchaseRequest(3, currency, this.amount, zongPaymentRequest.getTransactionRef());
					paymentSucceeded("Zong ok extras.size() = " + extras.size());
				}

				break;
			case Activity.RESULT_CANCELED:
				paymentCanceled();
				break;
			}
			break;
			
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * Releases the guard and shows the success popup; its OK button finishes the activity.
	 */
	private void paymentSucceeded(String message) {
		MyLog.printLog(this, "paymentSucceeded = " + message);
		optionReset();
		
		DataStoredManager db = AppManager.getInstance().getDB();
		PopUpGenData popup = new PopUpGenData();
		popup.setText(null, null, db.getTranslation("BUY_SUCCESS_MESSAGE"));
		popup.setButtons(new ButtonData(new Action(false) {
			@Override
			protected boolean runAction() {
				finish();
				return false;
			}
		}, db.getTranslation("BUTTON_OK"), null), null);
		popup.type = 1;
		showPopUp(popup);
	}
	
	private void paymentCanceled() {
		
	}
	
	/**
	 * Lets doActionsOptions accept a new pick and stops onResume from resetting again.
	 */
	private void optionReset() {
		didAction = false;
		googleInappRequestSent = false;
	}
	
	//* PAYPAL OPERATION ----------------------------------------------------------------------
	
	private void openPayPalExpressCheckout(PaymentMethodData method, PaymentOptionData option) {
		
		// The server answers with SET_EXPRESS_CHECKOUT, which opens the PayPal dialog; the amount
		// and code are kept for that dialog and for the final checkout call.
		AppManager.getInstance().getApi().payPalSetExpressCheckout(method.code, option.amount, method.custom, option.description);
		amount = option.amount;
		methodCode = method.code;
	}


	/*PayPal*/private class PayPalWebViewClient extends WebViewClient {
		
		/**
		 * Prefixes of the URLs that PayPal redirects to when the user completes or cancels the
		 * checkout.
		 */
		private String successUrl;
		private String cancelUrl;
		
		public PayPalWebViewClient(String successUrl, String cancelUrl) {
			this.successUrl = successUrl;
			this.cancelUrl = cancelUrl;
		}
		
		/**
		 * A URL starting with successUrl or cancelUrl dismisses the dialog; only success calls
		 * payPalDoExpressCheckout with the stored amount. Other URLs load normally.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			optionReset();
			
			boolean succes = url.startsWith(successUrl);
			if (succes || url.startsWith(cancelUrl))
			{
				MyLog.printLog(this, "PayPal action=" + (succes ? "Success" : "Cancel"));
				if (ppDialog != null) {
					ppDialog.dismiss();
					ppDialog = null;
				}
				if (succes) {
					AppManager.getInstance().getApi().payPalDoExpressCheckout(amount);
				}
			}
			else
				super.onPageStarted(view, url, favicon);
		}

		/**
		 * Swaps the spinner label between "PayPal" and "Credit" on each redirect, then lets the
		 * WebView load the URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{	
			if (ppDialog != null) {
				String s = ppDialog.getmSpinnerText() == "PayPal" ? "Credit" : "PayPal";
				ppDialog.setSpinnerText(true, s);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	} // PayPalWebViewClient -----------------------------------------------------
	
	/**
	 * Configures a live, non-debug request in USD and English for the logged-in account. It takes
	 * the MNO from the SIM operator, the country from simCountry or "US", and the phone number
	 * from PhoneState.
	 */
	private ZongPaymentRequest initZong(String appId, String baseUrl, String customerKey) {

		PhoneState phoneState = ZongPhoneManager.getInstance().getPhoneState(this);

		// Set up the payment request
		ZongPaymentRequest zongPaymentRequest = new ZongPaymentRequest();

		// Debug mode off
		zongPaymentRequest.setDebugMode(false);

		// Run the transactions in simulation mode or not
		zongPaymentRequest.setSimulationMode(isZongSimulation);

		// Your application package name
		zongPaymentRequest.setAppName(appId);

		// Your identifier or key for DCB entities
		zongPaymentRequest.setCustomerKey(customerKey);

		// Override the default Zong server that processes the requests
		zongPaymentRequest.setUrl(baseUrl);

		// Set the user identifier, the logged in account
		zongPaymentRequest.setUserId(AppManager.getInstance().getDB().getAccountId());

		// Set the language
		zongPaymentRequest.setLang("en");

		// Set the currency
		zongPaymentRequest.setCurrency("USD");

		// Set the Mobile Network Operator (MNO)
		String simOperator = null;
		if (!zongPaymentRequest.getSimulationMode()) {
			simOperator = phoneState.getSimOp();
		}
		zongPaymentRequest.setMno(simOperator);

		// Set the country, US when the SIM country is unknown
		if (simCountry != null) {
			zongPaymentRequest.setCountry(simCountry);
		} else {
			zongPaymentRequest.setCountry("US");
		}

		// Set the MSISDN
		if (zongPaymentRequest.getSimulationMode()) {
			zongPaymentRequest.setPhoneNumber("+15555550222");
		} else {
			String phoneNumber = null;
			// A failure to read the MSISDN is logged, and the phone number is left null.
			try {
				phoneNumber = phoneState.getMsisdn(simCountry);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
			zongPaymentRequest.setPhoneNumber(phoneNumber);
		}

		return zongPaymentRequest;
	}

	/**
	 * Started with ZONG_RESOULT_ID, so the result comes back to onActivityResult on this activity.
	 */
	public void openZongApp(ZongPaymentRequest zongPaymentRequest, String transactionRef) {
		// Set the transaction reference
		zongPaymentRequest.setTransactionRef(transactionRef);

		// Open ZongPaymentActivity from here to handle results on this activity
		Intent intent = new Intent(INTENT_KEY + "." + mActivity.getPackageName());
		intent.putExtra("com.zong.intent.Request", zongPaymentRequest);

		startActivityForResult(intent, ZONG_RESOULT_ID);
	}

	/**
	 * The close button has no action, and "learn more" opens the help URL with the locale filled
	 * in. The guard is released because no purchase starts.
	 */
	private void popUpMarketVersionNeedUpdate() {
		final String marketUpdateHelpUrl = replaceLanguageAndRegion(getString(com.telletia.infra.R.string.market_update_help_url));
		DataStoredManager db = AppManager.getInstance().getDB();
		PopUpGenData popup = new PopUpGenData();
		popup.setText(db.getTranslation("ERROR_GOOGLE_IN_APP_VERSION_TITLE"), null, db.getTranslation("ERROR_GOOGLE_IN_APP_VERSION_TEXT"));
		popup.setButtons(new ButtonData(null, db.getTranslation("BUTTON_CLOSE"), null),
				new ButtonData(new Action(false) {
					@Override
					protected boolean runAction() {
						Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(marketUpdateHelpUrl));  
						startActivity(viewIntent);
						return false;
					}
				}, db.getTranslation("LEARN_MORE"), null));
		showPopUp(popup);
		optionReset();
	}
	
	/**
	 * Fills the placeholders from the default locale in lower case; for example,
	 * "x/%lang%-%region%" under en_US gives "x/en-us". Strings without either placeholder come
	 * back unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {

		if (str.contains("%lang%") || str.contains("%region%")) {

			Locale locale = Locale.getDefault();

			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}
	
	/**
	 * The screen size is stored first, because renderBackBtn and renderTitle both size from these
	 * fields.
	 */
	public void scale() {
		
		BmpResourceManager bmp = BmpResourceManager.getInstance();

		screenHeight = bmp.getScreenHeight();
		screenWidth = bmp.getScreenWidth();
		
		renderBackBtn();
		
		gridView.renderGridView();
		
		renderTitle();
	}
	
	private void renderBackBtn() {
		
		// The width is 12% of the screen, and the margin is 30% of that width; for example, a
		// screen width of 720 gives 86 and 25.
		backBtnWidth = (int)(screenWidth * 0.12f);
		backBtnHeight = AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false, com.telletia.infra.R.drawable.btn_back, backBtnWidth);
		int margin = (int)(backBtnWidth * 0.3f);
		
		Button backBtn = (Button)findViewById(R.id.BackBtnTop);
		
		Drawable buttonDefault = AppUtils.scaleImage(getResources(), com.telletia.infra.R.drawable.btn_back, backBtnWidth, backBtnHeight);
        Drawable buttonClicked = AppUtils.scaleImage(getResources(), com.telletia.infra.R.drawable.btn_back_pressed, backBtnWidth, backBtnHeight);
        
		StateListDrawable backBtnDrawables = new StateListDrawable();
	    // The pressed state is added before the empty state set, because StateListDrawable uses
	    // the first match and the empty set matches every state.
	    backBtnDrawables.addState(new int[] {android.R.attr.state_pressed}, buttonClicked);
        backBtnDrawables.addState(new int[]{}, buttonDefault);
		
		backBtn.setBackgroundDrawable(backBtnDrawables);	
   	
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth,backBtnHeight);
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backBtnParams.rightMargin = margin;
        backBtnParams.leftMargin = margin;
        backBtnParams.topMargin = margin;
        
        backBtn.setLayoutParams(backBtnParams);    
	}

	private void renderTitle() {
		title = (TextView)findViewById(R.id.Title);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.BackBtnTop);
		
		title.setTextColor(Color.WHITE);
		// The text is 5% of the screen height, and the icon is 1.2 times the text; for example, a
		// height of 1280 gives 64 px text, a 76 px icon, and top and bottom margins of 3 and 6.
		titleTextSize = (int)(screenHeight * .05f);
		titleIconSize = (int)(titleTextSize * 1.2);
		params.setMargins(0, (int)(titleTextSize * .05f), 0, (int)(titleTextSize * .1f));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);		
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);		
		title.setLayoutParams(params);
		
		setMethodsTitle();
	}
	
	/**
	 * Only currency 5 sets the text and coin icon, and the icon is scaled once and then reused;
	 * for other currencies the title is left as it was.
	 */
	private void setMethodsTitle() {
		if (currency == 5) {
			
			title.setText("BUY FARM COINS");
			if (scaledTitleImageGold == null) {
				int width = titleIconSize;
				int height = AppUtils.getSizeWithAspectRatio(getResources(), false, com.telletia.infra.R.drawable.coin, width);
				scaledTitleImageGold = AppUtils.scaleImage(getResources(), com.telletia.infra.R.drawable.coin, width, height);
			}
			title.setCompoundDrawablesWithIntrinsicBounds(scaledTitleImageGold, null, null, null);
		}
	}
	
	/**
	 * A null text hides the title; in both cases the coin icon is removed.
	 */
	private void setOptionsTitle(String text) {
		if (text == null) title.setVisibility(View.GONE);
		else {
			title.setText(text);
			title.setVisibility(View.VISIBLE);
		}
		
		title.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	}
}
