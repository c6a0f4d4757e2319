package com.telletia.infra.protocol;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.broadcasts.ExternalGenLaunchReceiver;
import com.telletia.infra.conn.IStringProtocolListener;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.conn.StringProtocolBundle;
import com.telletia.infra.conn.StringProtocolConnector;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.facebook.FBConnect;
import com.telletia.infra.facebook.SessionEvents;
import com.telletia.infra.inapp.BillingService;
import com.telletia.infra.inapp.Consts;
import com.telletia.infra.inapp.DragonInAppHandler;
import com.telletia.infra.inapp.ResponseHandler;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AvatarData;
import com.telletia.infra.protocol.dataobjects.BilltoMobileSetCheckoutData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.ConversationData;
import com.telletia.infra.protocol.dataobjects.ConversationMessageData;
import com.telletia.infra.protocol.dataobjects.ConversationMessagesObjectList;
import com.telletia.infra.protocol.dataobjects.ConversationsObjectList;
import com.telletia.infra.protocol.dataobjects.CountryData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DeleteConversationData;
import com.telletia.infra.protocol.dataobjects.DeleteSystemMessageData;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.DynamicLinkGenData;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.protocol.dataobjects.GoogleInAppVerifyData;
import com.telletia.infra.protocol.dataobjects.InAppInternalPaymentData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.InternalInfoData;
import com.telletia.infra.protocol.dataobjects.LanguageChangedData;
import com.telletia.infra.protocol.dataobjects.LanguageData;
import com.telletia.infra.protocol.dataobjects.LanguageListData;
import com.telletia.infra.protocol.dataobjects.LanguageTranslationData;
import com.telletia.infra.protocol.dataobjects.MoveToMainMenu;
import com.telletia.infra.protocol.dataobjects.PayPalSetEcData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.ProcessOptionData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.ServerInfoData;
import com.telletia.infra.protocol.dataobjects.ServerNotifyData;
import com.telletia.infra.protocol.dataobjects.ServerSavedData;
import com.telletia.infra.protocol.dataobjects.TableGenData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.Protector;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Subclasses supply the game-specific parts: table data, game actions, buttons, popups, server
 * errors and game settings. The constructor starts both worker threads at once. init(...) creates
 * the Facebook helper and sets the connector target, so every path that touches Facebook or opens
 * a connection depends on init having run first.
 */
public abstract class ApplicationGenAPI implements IStringProtocolListener, Runnable, IProtocolListenerable {
	/**
	 * Values written into the Login message under LoginSource. LOGIN_SOURCE_DEFAULT (-1) is the
	 * one value that makes login() derive the source from the launch state before sending.
	 */
	public static final int LOGIN_SOURCE_DEFAULT = -1;
	public static final int LOGIN_SOURCE_APPLICATION = 0;
	public static final int LOGIN_SOURCE_WIDGET = 1;
	public static final int LOGIN_SOURCE_INBOX_NOTIFICATION = 2;
	public static final int LOGIN_SOURCE_SERVER_NOTIFICATION = 3;

	/**
	 * Login methods are sent as LoginMethod or RegisterMethod. They are also read back from the
	 * LoginInfo reply and from the stored login details, and InitProcess uses them to choose its
	 * relogin path.
	 */
	public static final int LOGIN_METHOD_NONE = -1;
	public static final int LOGIN_METHOD_REGULAR = 0;
	public static final int LOGIN_METHOD_FACEBOOK = 1;
	public static final int LOGIN_METHOD_GUEST = 2;
	public static final int LOGIN_METHOD_CHANGE_LOGIN_NAME = 3;

	/**
	 * Sent as ImageType by setPlayerAvatar, so the server can tell an avatar id request from a
	 * Facebook picture request.
	 */
	public static final int IMAGE_TYPE_AVATAR = 0;
	public static final int IMAGE_TYPE_FACEBOOK = 1;

	/**
	 * Results of getInAppBillingSupport, chosen from the platform check and the handler's
	 * market-update check.
	 */
	public static final int IN_APP_BILLING_NOT_SUPORTED = 0;
	public static final int IN_APP_BILLING_SUPPORTED = 1;
	public static final int IN_APP_BILLING_SUPPORTED_NEED_UPDATE = 2;

	/**
	 * Key under which login() writes the login source into every Login message.
	 */
	public static final String SOURCE_KEY_LOGIN = "LoginSource";
	public static final String SOURCE_KEY_NEED_TO_CLAIM = "SourceNeedToClaim";

	/**
	 * Database key of the last connection target, stored by saveConnectionData as
	 * "millis|address|port". init reads it once and deletes it right away, so a saved target is
	 * used for at most one start.
	 */
	protected static final String KEY_SAVED_SERVER_ADDRESS = "Server Adress";
	// Connection
	public static final int CLOSE_CONNECTION_TIME = 600000;
	/**
	 * All times here are in milliseconds and are compared with System.currentTimeMillis. A saved
	 * target is valid for 300000 ms (5 minutes), and CLOSE_CONNECTION_TIME above is the 10-minute
	 * idle limit that run() enforces.
	 */
	private static final int SAVED_CONNECTION_VALIDATION_TIME = 300000;
	public static String SERVER_ADDRESS = null;
	public static int SERVER_PORT = -1;
	/**
	 * Keep-alive interval of 3 minutes. Every send that resets the pinger pushes the next ping
	 * this far into the future.
	 */
	private static final int PINGING_DELAY = 180000;
	/**
	 * One limit with two uses: executeInit compares it with initAttempts, and InitProcess.run
	 * compares it with its own pass counter.
	 */
	private static final int MAX_ATTEMPTS = 3;

	public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Passed as serverAddress to changeConnectorAddressAndPort to keep the current host when the
	 * port stays the same.
	 */
	public static final String IGNORE_ADDRESS = "Ignore Address";

	/**
	 * Marks that no protocol problem is posted. The problem codes used in this class are small
	 * non-negative numbers, so Integer.MIN_VALUE does not collide with them. NO_TIME reuses the
	 * same value to mark an unset timestamp.
	 */
	protected static final int NO_PROBLEM_POST = Integer.MIN_VALUE;
	private static final int NO_TIME = NO_PROBLEM_POST;
	protected static final int NONE = -1;
	/**
	 * Static, so the undelivered data objects are shared by every instance. The constructor clears
	 * it, and listenerDataObjectReciver caps it at 100 entries by dropping the oldest. Every
	 * access in this class that changes it holds listenerSyncObj.
	 */
	private static Vector<DataObject> listenerDataQueue = new Vector<DataObject>();
	private static Object listenerSyncObj = new Object();

	/**
	 * Scratch list that parseMessage clears and refills for each message. It is then copied into
	 * an array before delivery, so reusing it does not affect objects already handed out.
	 */
	private ArrayList<DataObject> tList;

	/**
	 * Default expiry for ping(boolean). run() treats a tracked synchronic request as late once its
	 * send time plus this value has passed.
	 */
	public static int MAX_REQUEST_TIME = 15000;
	private String gameId;
	/**
	 * Incoming bundles waiting for ConnectorResponseThread. stringProtocolResponse fills it, and
	 * responseSyncObj both guards it and carries the wait/notify between the two sides.
	 */
	private Vector<StringProtocolBundle> responseQueue;
	/**
	 * Pending synchronic requests keyed by MUId and guarded by synExcpectedObject. An entry is
	 * removed when any parsed reply carries its MUId. The whole table is cleared by resetLogin, by
	 * closeConnector with history cleaning, and by unsubscribing outside an init.
	 */
	private Hashtable<String, StringProtocolBundle> expectedTable;
	private Object responseSyncObj;
	private Thread pinger;
	protected static String DEFAULT_SERVER_ADDRESS;
	/**
	 * Address, port and IP given to init. They are the fallback target whenever
	 * changeConnectorAddressAndPort gets a null address or a non-positive port.
	 */
	protected String origServerAddress;
	protected int origPort;
	protected String origIPAddress;

	/**
	 * Non-null only while a connect-and-login run is active. It decides whether queued sends may
	 * start a connection, whether redirects and reconnects are allowed, and where parsed data
	 * objects go.
	 */
	private InitProcess initAPIProcess;
	protected volatile IProtocolListener protocolListener;

	protected StringProtocolConnector connector;
	/**
	 * Counts InitProcess runs since the last success, logout or delivered problem. executeInit
	 * refuses to start another run once this exceeds MAX_ATTEMPTS.
	 */
	private int initAttempts;
	private int loginSourceType;

	/**
	 * Loop flag of both worker threads; only onDispose sets it to false.
	 */
	private boolean running;
	/**
	 * While true, stringProtocolResponse drops every incoming batch.
	 */
	private boolean onDisposing;

	/**
	 * Appended to each MUId, so two bundles created in the same millisecond still get different
	 * keys.
	 */
	private int messageId;
	protected String lastTableId = null;
	/**
	 * Set when a LoginInfo reply is parsed. postProtocolProblem uses it to decide whether problem
	 * code 5 moves the listener to the main menu, and whether a second consecutive problem
	 * retargets the original address as code 6.
	 */
	private boolean wasLoginInfo = false;
	/**
	 * Code of the currently posted problem, or NO_PROBLEM_POST. Any other value makes the
	 * four-argument sendBundleMessage drop messages and keeps listenerStartRequest silent.
	 */
	protected int protocolProblemPosted;
	private String protocolProblemPostedMessage;
	/**
	 * Time of the last send that counts as activity. run() ends the session once this is older
	 * than CLOSE_CONNECTION_TIME.
	 */
	private long lastMessageSendTime = NO_TIME;
	private long nextPingTime;
	/**
	 * Request kept for replay after a redirect or reconnect. It is replayed only when its
	 * send-retry count is positive.
	 */
	private volatile StringProtocolBundle lastRequest;
	private Object synExcpectedObject = new Object();
	/**
	 * Set when a synchronic request starts and reset when one stops. run() only scans for late
	 * requests while it is set.
	 */
	private long startRequestTime = NO_TIME;
	/**
	 * True after one parse failure. A second failure in a row escalates to a protocol problem, and
	 * any successful parse clears it.
	 */
	private boolean parserProblemPosted;
	/**
	 * Counts postProtocolProblem calls since the last successful init. It drives the switch back
	 * to the original server address.
	 */
	private int reconnectBeforeDefaultAttempts;
	private ConnectorResponseThread connectorResponseThread;

	/**
	 * When false, listenerDataObjectReciver neither queues nor delivers anything.
	 */
	private boolean isActivateProtocolData;

	/**
	 * Maps the ~Type and ~Name values that appear in server messages to their wrappers. The static
	 * block fills it once.
	 */
	private static final HashMap<String, EnumWrapperGen> DataTypesHash = new HashMap<String, EnumWrapperGen>();

	/**
	 * Set when the connector target changes and consumed at the start of the next InitProcess run.
	 * While it is set, a queued send turns into a reconnect, and InitProcess refetches game
	 * settings.
	 */
	StringProtocolConnector.ConnectorSettings changedConnectorSettings;
	private String tavorServerId;
	/**
	 * Set by closeConnector and cleared when an InitProcess run starts. While it is set, a queued
	 * send on a closed connection does not start an init by itself.
	 */
	private boolean forcedConnectorClosed;

	// FaceBook
	private FBConnect mFbConnect;
	private LoginRequestListener loginRequestListener;
	private LogoutRequestListener logoutRequestListener;
	/**
	 * expectingLogoutError means the next Facebook logout finish must be reported as a problem.
	 * expectingFBLogin means the next successful Facebook auth follows such a reported logout.
	 */
	private boolean expectingLogoutError = false;
	private boolean expectingFBLogin = false;

	/**
	 * True when the current session was opened with the stored trusted Facebook key instead of a
	 * fresh token. It is cleared together with the session.
	 */
	private boolean loggedinFBWithTrusted = false;
	// end FaceBook

	private boolean wasInit;

	/**
	 * Guards the one-time creation of the billing handler and service in initInAppBilling.
	 */
	public boolean wasInAppInit = false;

	private BillingService mBillingService;
	private DragonInAppHandler mDragonInnAppHandler;

	static {
		// Each key is spelled exactly as the server sends it. parseMessage throws for any ~Type
		// missing here, and getList looks up the list name here to find the reply type it waits
		// for.
		DataTypesHash.put("InternalInfoData", new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_INFO_DATA));
		DataTypesHash.put("TableInfo", new EnumWrapperGen(EnumWrapperGen.DataTypes.TABLE_DATA));
		DataTypesHash.put("InitData", new EnumWrapperGen(EnumWrapperGen.DataTypes.INIT));
		DataTypesHash.put("ServerPopup", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_POPUP));
		DataTypesHash.put("ServerError", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_ERROR));
		DataTypesHash.put("ServerSavedData", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_SAVED_DATA));
		DataTypesHash.put("LoginInfo", new EnumWrapperGen(EnumWrapperGen.DataTypes.LOGIN_INFO));
		DataTypesHash.put("EndProcess", new EnumWrapperGen(EnumWrapperGen.DataTypes.END_PROCESS));
		DataTypesHash.put("Pong", new EnumWrapperGen(EnumWrapperGen.DataTypes.PONG));
		DataTypesHash.put("ServerNotify", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_NOTIFY));
		DataTypesHash.put("ServerId", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_ID));
		DataTypesHash.put("FbApiConnect", new EnumWrapperGen(EnumWrapperGen.DataTypes.FB_API_CONNECT));
		DataTypesHash.put("InternalMoveMainMenu", new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_MOVE_MAIN_MENU));
		DataTypesHash.put("InternalMoveToScreen", new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_MOVE_TO_SCREEN_DATA));

		DataTypesHash.put("List", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST));
		DataTypesHash.put("SupportedCultures", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_LANGUAGES));
		DataTypesHash.put("Countries", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_COUNTRIES));
		DataTypesHash.put("PaymentMethods", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_PAYMENT_METHODS));
		DataTypesHash.put("Avatars", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_AVATARS));
		DataTypesHash.put("ProcessOptions", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS));
		DataTypesHash.put("VirtualGoods", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_VIRTUAL_GOODS));
		DataTypesHash.put("GameDownloads", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_GAME_DOWNLOADS));
		DataTypesHash.put("Servers", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_SERVERS));
		DataTypesHash.put("Conversations", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_CONVERSATIONS));
		DataTypesHash.put("ConversationMessages", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_CONVERSATION_MESSAGES));
		DataTypesHash.put("DynamicLinks", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_DYNAMIC_LINKS));
		DataTypesHash.put("AccountInfo", new EnumWrapperGen(EnumWrapperGen.DataTypes.ACCOUNT_INFO));
		DataTypesHash.put("AccountBalanceUpdate", new EnumWrapperGen(EnumWrapperGen.DataTypes.ACCOUNT_BALANCE_UPDATE));
		DataTypesHash.put("GameSettings", new EnumWrapperGen(EnumWrapperGen.DataTypes.GAME_SETTINGS));
		DataTypesHash.put("LanguageTranslation", new EnumWrapperGen(EnumWrapperGen.DataTypes.LANGUAGE_TRANSLATION));
		DataTypesHash.put("Avatar", new EnumWrapperGen(EnumWrapperGen.DataTypes.AVATAR));
		DataTypesHash.put("Country", new EnumWrapperGen(EnumWrapperGen.DataTypes.COUNTRY));
		DataTypesHash.put("Button", new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		DataTypesHash.put("SupportedLanguages", new EnumWrapperGen(EnumWrapperGen.DataTypes.SUPPORTED_LANGUAGES));
		DataTypesHash.put("MailMessage", new EnumWrapperGen(EnumWrapperGen.DataTypes.MAIL_MESSAGE));
		DataTypesHash.put("EmailSent", new EnumWrapperGen(EnumWrapperGen.DataTypes.EMAIL_SENT));
		DataTypesHash.put("NewConversationMessage", new EnumWrapperGen(EnumWrapperGen.DataTypes.NEW_CONVERSATION_MESSAGE));
		DataTypesHash.put("DeleteConversation", new EnumWrapperGen(EnumWrapperGen.DataTypes.DELETE_CONVERSATION));
		DataTypesHash.put("ChangeCulture", new EnumWrapperGen(EnumWrapperGen.DataTypes.CHANGE_LANGUAGE));
		DataTypesHash.put("DeleteSystemMessage", new EnumWrapperGen(EnumWrapperGen.DataTypes.DELETE_SYSTEM_MESSAGE));
		DataTypesHash.put("PayPalSetExpressCheckout", new EnumWrapperGen(EnumWrapperGen.DataTypes.SET_EXPRESS_CHECKOUT));
		DataTypesHash.put("DoInAppGoogleBilling", new EnumWrapperGen(EnumWrapperGen.DataTypes.GOOGLE_VERIFIED_TRANSACTION));
		DataTypesHash.put("InternalInAppMsg", new EnumWrapperGen(EnumWrapperGen.DataTypes.INAPP_INTERNAL_PAYMENT_MSG));
		DataTypesHash.put("BilltoMobileSetCheckout", new EnumWrapperGen(EnumWrapperGen.DataTypes.BILL_TO_MOBILE));
		DataTypesHash.put("ActiveLanguage", new EnumWrapperGen(EnumWrapperGen.DataTypes.ACTIVE_LANGUAGE));
		DataTypesHash.put("WidgetData", new EnumWrapperGen(EnumWrapperGen.DataTypes.DRAGON_WIDGET_BONUS));
	}

	/**
	 * Clearing the shared listener queue discards data left over from an earlier instance. Both
	 * worker threads start before init() sets any target; run() only pings and checks idleness
	 * once a session id exists.
	 */
	public ApplicationGenAPI(String gameId) {
		MyLog.printLog(this, "ApplicationAPI()");
		this.gameId = gameId;
		listenerDataQueue.clear();
		responseQueue = new Vector<StringProtocolBundle>();
		expectedTable = new Hashtable<String, StringProtocolBundle>();
		responseSyncObj = new Object();
		connector = new StringProtocolConnector(ApplicationGenAPI.this);

		initAttempts = 0;
		protocolProblemPosted = NO_PROBLEM_POST;
		isActivateProtocolData = true;

		running = true;
		onDisposing = false;
		connectorResponseThread = new ConnectorResponseThread();
		connectorResponseThread.start();
		pinger = new Thread(this);
		pinger.start();

	}

	/**
	 * Stores the original target, points the connector at it or at a still-fresh saved target,
	 * then creates the Facebook helper and restores its session. Nothing connects here; the first
	 * queued send or startAPI opens the connection.
	 */
	public void init(String serverAddress, String IPAddress, int serverPort, String fbAppId, boolean getDataFromDB) {
		origServerAddress = serverAddress;
		origPort = serverPort;
		origIPAddress = IPAddress;

		String address = origServerAddress;
		int port = origPort;

		// We're checking for a saved address and port and making sure that it is less than 5 min out
		// then we take it and start the connection with it otherwise we use the default
		if (getDataFromDB) {
			String savedConnectionData = AppGenManager.getInstance().getDB().getStringValue(KEY_SAVED_SERVER_ADDRESS);
			AppGenManager.getInstance().getDB().delete(KEY_SAVED_SERVER_ADDRESS);

			if (savedConnectionData != null) {
				String[] savedFields = savedConnectionData.split("\\|");
				// The saved string is split on '|' into time, address and port. Example:
				// "1000000|host|9400" read at 1200000 ms gives 1200000 < 1000000 + 300000, so
				// host:9400 is used. Read at 1400000 ms, it falls back to the given address and
				// port.
				if (System.currentTimeMillis() < Long.parseLong(savedFields[0]) + SAVED_CONNECTION_VALIDATION_TIME) {
					address = savedFields[1];
					port = Integer.parseInt(savedFields[2]);
					MyLog.printLog(this, "savedConnectionData is relevant for the last 5 min", "address = ", address, "port = ", port);
				}
			}
		}

		// When the target differs from the connector's current settings, this also sets
		// changedConnectorSettings and saves the target. The first InitProcess run then counts as
		// after-redirect and refetches game settings.
		changeConnectorAddressAndPort(address, port, null);

		// FaceBook
		mFbConnect = new FBConnect(new Facebook(fbAppId));
		loginRequestListener = new LoginRequestListener();
		mFbConnect.sessionEvents.addAuthListener(loginRequestListener);
		logoutRequestListener = new LogoutRequestListener();
		mFbConnect.sessionEvents.addLogoutListener(logoutRequestListener);
		// Reloads any stored Facebook session before the login paths in InitProcess check whether
		// it is valid.
		mFbConnect.restore();
		// END FaceBook
	}

	/**
	 * @return true if the message was actually sent
	 */
	protected boolean sendMessage(StringProtocol st, Enum expectedResponse, boolean isSynchronic) {
		// Standard path for requests that need a session. The message goes through the connector
		// queue and resets both the idle timer and the ping timer.
		StringProtocolBundle bundle = createStringProtocolBundle(st, isSynchronic, expectedResponse, true);
		return sendBundleMessage(bundle, true, true, true);
	}

	/**
	 * @return return true if message is being send, false if message didn't send
	 */
	protected boolean sendBundleMessage(StringProtocolBundle message, boolean resetIdleTime, boolean sendByQueue, boolean resetPinger) {
		// While a problem is posted nothing is sent and the result is false. The caller must clear
		// the problem first; startAPI, login, register, passwordRecovery and resendLast do that.
		boolean res = false;

		if (protocolProblemPosted != NO_PROBLEM_POST) {
			MyLog.printLog(this, "sendMessage() a message being send during a connProblemPosted = " + protocolProblemPosted);
		} else {
			long now = System.currentTimeMillis();
			// Postpones the next keep-alive to PINGING_DELAY from now, since this send already
			// shows the link is alive.
			if (resetPinger) {
				resetPingingTime(now);
			}
			// Keep-alive pings pass false here, so they never push back the idle disconnect in
			// run().
			if (resetIdleTime) {
				lastMessageSendTime = now;
			}
			res = sendBundleMessage(message, sendByQueue);
		}
		return res;
	}

	/**
	 * @return false if the message was not sent due an error
	 */

	protected boolean sendBundleMessage(StringProtocolBundle msg, boolean sendByQueue) {
		// Returns false only when a direct send reports a non-zero status. Queued sends always
		// return true, even when they only lead to a connect or a redirect.
		boolean res = true;
		// Debug mode: nothing reaches the network. A running init is woken as if data had arrived,
		// and a canned reply is injected, chosen by list name or else by message type.
		if (IAppSettings.OFFLINE_MODE) {
			// only for debug
			MyLog.printLog(this, "SEND USING OFFLINE_MODE");

			if (initAPIProcess != null) {
				initAPIProcess.wakeUp(InitProcess.FLAG_ANY_DATA);
			}
			String listName = getListType(msg.getMessage());

			if (listName != null) {
				sendOfflineListMessages(listName);
			} else {
				sendOfflineMessages(msg.getMessageType());
			}
		}

		else {
			MyLog.printLog(this, "try to sendMessage() msg = ", msg.getMessageType(), "sendByQueue = ", sendByQueue, "\nmsg=" + msg.getMessage());
			// The queued path has three cases. With no connection, no init running and no
			// deliberate close, the message is queued and a background init starts with login code
			// 1. With a redirect pending, the message becomes lastRequest with one more retry and
			// is replayed after the reconnect. Otherwise it simply joins the queue.
			if (sendByQueue) { // send first to queue then send queue
				// run() adds expiredTime to this stamp when it looks for late requests.
				msg.setSendTime(System.currentTimeMillis());
				if (!connector.isConnection() && initAPIProcess == null && !forcedConnectorClosed) {
					MyLog.printLog(this, "sendMessage() reqieres to open a connection", msg.getMessage());
					connector.sendQueue(msg);
					executeInit(1, false);
				} else if ((changedConnectorSettings != null) && (initAPIProcess == null)) {
					MyLog.printLog(this, "sendMessage() reqieres to redirect a connection", msg.getMessage());
					lastRequest = msg;
					msg.updateSendRetries();
					reConnect(false);
				} else {
					connector.sendQueue(msg);
				}
			} else {
				if (connector.send(msg) != 0) {
					res = false;
				}
			}
		}
		return res;
	}

	public void resendLast() {
		protocolProblemPosted = NO_PROBLEM_POST;
		// Clears the posted problem so listenerStartRequest notifies the listener again and later
		// sends are accepted. Only a request that already counts a retry is replayed. It goes
		// through the two-argument sendBundleMessage, so the idle and ping timers stay as they
		// are.
		if (lastRequest != null && lastRequest.getSendRetries() > 0) {
			listenerStartRequest(lastRequest.isSynchronic());
			sendBundleMessage(lastRequest, true);
		}
	}

	private void setSession(StringProtocol st) throws Exception {
		// Called for LoginInfo. The session id stored on the connector stops
		// createStringProtocolBundle from adding GameId and turns on pinging and idle checks in
		// run(). The server time goes to the database delta that checkMessageTime reads, and the
		// signature is kept with the login details.
		connector.sessionId = st.getKeyString("SessionId", true);
		checkMessageTime(st, "LoginInfoThreshold");
		AppGenManager.getInstance().getDB().setServerDeltaTime(st.getKeyLong("UtcServerTime", true));
		AppGenManager.getInstance().getDB().setGameServerDisplayName(st.getKeyString("GameServerDisplayName", false));
		AppGenManager.getInstance().getDB().getLoginDetailes().setSignature(st.getKeyString("Signature", true));
		MyLog.printLog(this, "we got sessionId = " + connector.sessionId);
	}

	/**
	 * Builds an outgoing bundle and, for synchronic messages that expect a response, registers it in the expected table.
	 */
	private StringProtocolBundle createStringProtocolBundle(StringProtocol st, boolean isSynchronic, Enum<?> expectedResponse, boolean mustSession) {
		// Every bundle gets the next messageId, including pings and bundles that are never
		// tracked.
		messageId++;
		// Messages sent without a session carry GameId.
		if (connector.sessionId == null) {
			st.put("GameId", gameId);
		}
		// MUId is "<currentTimeMillis>_<messageId>". At 5000 ms with messageId 7 it is "5000_7".
		// checkMessageTime later reads the part before '_' back as the client send time.
		String messageKey = new StringBuilder(String.valueOf(System.currentTimeMillis())).append("_").append(Integer.toString(messageId)).toString();
		st.put("MUId", messageKey);

		StringProtocolBundle spb = new StringProtocolBundle(0);
		spb.setMessage(st.toString());
		// The ~Type is kept as the bundle's message type, which the offline path uses to pick a
		// canned reply.
		spb.setMessageType(st.get("~Type"));
		spb.setSynchronic(isSynchronic);
		spb.setExpectedResponse(expectedResponse);
		spb.setMustSession(mustSession);
		// Only synchronic requests that expect a reply are tracked. Asynchronous or
		// fire-and-forget messages never block the listener and never time out.
		if (expectedResponse != null && isSynchronic) {
			synchronized (synExcpectedObject) {
				expectedTable.put(messageKey, spb);
			}
		}
		return spb;
	}

	/**
	 * @return true if logout from facebook
	 */
	public boolean resetLogin(boolean logoutFb) {
		// Drops the session, the pending replay and every expected reply. It logs out of Facebook
		// only when that is requested and the stored method is Facebook. It then deletes the
		// stored credentials and resets the login counters, so the next InitProcess finds no login
		// details and skips logging in.
		boolean isFacebookLogout = false;
		resetSession();
		lastRequest = null;
		synchronized (synExcpectedObject) {
			expectedTable.clear();
		}
		if (AppGenManager.getInstance().getDB().getLoginDetailes().getLoginMethod() == LOGIN_METHOD_FACEBOOK && logoutFb) {
			mFbConnect.logout(AppGenManager.getInstance());
			isFacebookLogout = true;
		}
		AppGenManager.getInstance().getDB().deleteLoginDetailes();
		wasLoginInfo = false;
		initAttempts = 0;
		return isFacebookLogout;
	}

	public void startAPI(int loginCode) {
		// Clears any posted problem first, so listenerStartRequest is not suppressed. A pending
		// redirect's server message becomes the busy text. executeInit does nothing if an init is
		// already running.
		protocolProblemPosted = NO_PROBLEM_POST;
		listenerStartRequest(true, changedConnectorSettings != null ? changedConnectorSettings.serverConnectionMessage : null);
		executeInit(loginCode, true);
	}

	/**
	 * synchronized, so two callers cannot both see initAPIProcess as null and start two runs.
	 * Attempts are counted inside InitProcess.run; once initAttempts reaches 4 without a reset,
	 * the next call posts a connection problem instead of starting a fifth run.
	 */
	protected synchronized void executeInit(int loginCode, boolean isProcess) {
		MyLog.printLog(this, "executeInit()  initAPIProcess = " + initAPIProcess);
		if (initAPIProcess == null) {
			if (initAttempts > MAX_ATTEMPTS) {
				postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 0, true, new Exception(new StringBuilder(String.valueOf(initAttempts)).append(" > MAX_ATTEMPTS ").toString()), false, true);
			} else {
				initAPIProcess = new InitProcess(loginCode, isProcess);
				initAPIProcess.start();
			}
		}
	}

	/**
	 * Runs from InitProcess before any session exists. The message is sent directly, not queued,
	 * with no tracked reply and no session requirement, and the GameSettings reply wakes the
	 * process with FLAG_INIT_GAME_SETTINGS.
	 */
	private boolean getGameSetting() {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetGameSettings");
		st.put("Device", Build.DEVICE);
		st.put("Screen", AppGenManager.getInstance().getDB().getDeviceScreenProperty());
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		st.put("ClientName", AppGenManager.getInstance().getDB().getClientName());
		StringProtocolBundle bundle = createStringProtocolBundle(st, false, null, false);
		return sendBundleMessage(bundle, true, false, true);
	}

	public String getSessionId() {
		return connector.sessionId;
	}

	public boolean login(String loginName, String password, int loginCode, boolean initLogin) {
		StringProtocol st = new StringProtocol();
		// Name and password are encrypted with Protector and flagged IsSecured. If encryption
		// throws, the plain values are sent without the flag. The name is trimmed but the password
		// is not.
		try {
			String tName = Protector.encrypt(loginName.trim(), "ENCRYPTION_KEY_PLACEHOLDER");
			String tPass = Protector.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
			st.put("LoginName", tName.trim());
			st.put("Password", tPass);
			st.put("IsSecured", "True");
		} catch (Exception e) {
			MyLog.printException(this, e);
			st.put("LoginName", loginName.trim());
			st.put("Password", password);
		}

		return login(st, loginCode, initLogin, LOGIN_METHOD_REGULAR);
	}

	/**
	 * The user has to be logged in to Facebook.
	 */
	public boolean loginFB(String fbToken, String fbUid, String accountId, int loginCode, boolean initLogin) {
		// Either a fresh token, the encrypted trusted key, or both are sent. With neither, nothing
		// is sent and false is returned. A token also refreshes the stored last-Facebook-login
		// time.
		StringProtocol st = new StringProtocol();
		if (fbToken != null) {
			st.put("FacebookToken", fbToken);
			AppGenManager.getInstance().getDB().updateLastFBLogin();

		}
		if (fbUid != null && accountId != null) {
			try {
				// Example: fbUid "u1" and accountId "a2" give "u1|a2" before encryption. If
				// encryption throws, only this key is left out and the token, if any, is still
				// sent.
				String trustedKey = new StringBuilder(String.valueOf(fbUid)).append("|").append(accountId).toString();
				trustedKey = Protector.encrypt(trustedKey, "ENCRYPTION_KEY_PLACEHOLDER");
				st.put("FacebookTrustedKey", trustedKey);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
		}

		if (st.isEmpty()) {
			return false;
		}

		return login(st, loginCode, initLogin, LOGIN_METHOD_FACEBOOK);
	}

	protected boolean loginGuest(String accountId, String signature, int loginCode, boolean initLogin) {
		// Same scheme as login(): the account id is sent encrypted with IsSecured, or in plain
		// form without the flag if encryption throws. The signature is always sent as given.
		StringProtocol st = new StringProtocol();
		try {
			st.put("AccountId", Protector.encrypt(accountId, "ENCRYPTION_KEY_PLACEHOLDER").trim());
			st.put("IsSecured", "True");
		} catch (Exception e) {
			MyLog.printException(this, e);
			st.put("AccountId", accountId.trim());
		}
		st.put("Signature", signature);
		return login(st, loginCode, initLogin, LOGIN_METHOD_GUEST);
	}

	// Use internally only
	protected boolean login(StringProtocol st, int loginCode, boolean initLogin, int loginMethod) {
		// Shared by every login flavour. With initLogin true (calls from InitProcess) the message
		// is sent directly, expects no tracked reply and leaves the busy indicator alone.
		// Otherwise a busy request starts, the connector switches to mode 1, and the LoginInfo
		// reply is awaited through the queue.
		protocolProblemPosted = NO_PROBLEM_POST;
		// Login code 3 first discards every queued message and is then sent to the server as 0.
		if (loginCode == 3) {
			connector.dequeueAllMessages();
			loginCode = 0;
		}
		st.put("~Type", "Login");
		st.put("LoginMethod", Integer.toString(loginMethod));
		st.put("GameId", gameId);
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		st.put("ClientName", AppGenManager.getInstance().getDB().getClientName());
		st.put("LoginCode", Integer.toString(loginCode));
		st.put("DeviceId", AppGenManager.getInstance().getDB().getDeviceGuid());
		addLocaleDataToMessage(st, true);
		addClientInfo(st);

		// The source comes from the launch state only while it still holds LOGIN_SOURCE_DEFAULT.
		// Parsing a LoginInfo reply sets it to LOGIN_SOURCE_APPLICATION.
		if (loginSourceType == -1) {
			checkAndSetLaunchSettings();
		}
		st.put(SOURCE_KEY_LOGIN, Integer.toString(loginSourceType));
		if (!initLogin) {
			listenerStartRequest(true);
			connector.setConnectorMode(1);
		}

		StringProtocolBundle bundle = createStringProtocolBundle(st, true, initLogin ? null : EnumWrapperGen.DataTypes.LOGIN_INFO, false);
		return sendBundleMessage(bundle, true, !initLogin, true);
	}

	private void addClientInfo(StringProtocol st) {
		// Device and network details go under ClientInfo.AndroidMobile.*. The network fields and
		// the locale are left out when unavailable; the Build fields are always sent.
		TelephonyManager tm = AppGenManager.getInstance().getDB().getTelephonyManager();

		if (tm != null) {
			String networkCountryIso = tm.getNetworkCountryIso();
			if (networkCountryIso != null) {
				st.put("ClientInfo.AndroidMobile.NetworkCountryIso", networkCountryIso);
			}

			String networkOperatorName = tm.getNetworkOperatorName();
			if (networkOperatorName != null) {
				st.put("ClientInfo.AndroidMobile.NetworkOperatorName", networkOperatorName);
			}
		}
		st.put("ClientInfo.AndroidMobile.Brand", Build.BRAND);
		st.put("ClientInfo.AndroidMobile.Device", Build.DEVICE);
		st.put("ClientInfo.AndroidMobile.Model", Build.MODEL);
		st.put("ClientInfo.AndroidMobile.VersionRelease", Build.VERSION.RELEASE);

		String locale = AppGenManager.getInstance().getDB().getDeviceLocale();
		if (locale != null) {
			st.put("ClientInfo.AndroidMobile.Locale", locale);
		}
	}

	public void ping(boolean keepAlive) {
		ping(keepAlive, MAX_REQUEST_TIME, null);
	}

	public synchronized void ping(boolean keepAlive, long expiredTime, Enum<?> expectedResponse) {
		// A keep-alive ping is asynchronous, needs a session and restarts the ping timer. A
		// non-keep-alive ping is synchronic and, when expectedResponse is given, tracked so run()
		// can time it out. Neither kind resets the idle timer.
		StringProtocol st = new StringProtocol();
		st.put("~Type", "Ping");
		st.put("KeepAlive", keepAlive ? "True" : "False");
		StringProtocolBundle bundle = createStringProtocolBundle(st, !keepAlive, expectedResponse, keepAlive);
		// Example: sent at 10000 ms with the default 15000, the ping counts as late once now
		// passes 25000.
		bundle.expiredTime = expiredTime;
		sendBundleMessage(bundle, false, true, keepAlive);
	}

	public void registerGuest() {
		DataStoredGenManager.LoginDetailes loginDetailes = AppGenManager.getInstance().getDB().getLoginDetailes();
		// With a stored guest account, this logs in again with login code 3, which first drops
		// queued messages, instead of registering a second guest. Otherwise a new guest is
		// registered with no extra fields.
		if (loginDetailes.getLoginGuestAccountId() != null && loginDetailes.getLoginGuestSignature() != null) {
			loginGuest(loginDetailes.getLoginGuestAccountId(), loginDetailes.getLoginGuestSignature(), 3, false);
		} else {
			StringProtocol st = new StringProtocol();
			register(st, LOGIN_METHOD_GUEST);
		}
	}

	public void registerFB(String fbToken) {
		StringProtocol st = new StringProtocol();
		st.put("FacebookToken", fbToken);
		register(st, LOGIN_METHOD_FACEBOOK);
		AppGenManager.getInstance().getDB().updateLastFBLogin();
	}

	public void register(String screenName, String password, String email) {

		// ScreenName is optional. The email is trimmed, so it must not be null.
		StringProtocol st = new StringProtocol();
		if (screenName != null) {
			st.put("ScreenName", screenName);
		}
		st.put("Password", password);
		st.put("Email", email.trim());
		register(st, LOGIN_METHOD_REGULAR);
	}

	/**
	 * @param registerMethod
	 *            one of LOGIN_METHOD_GUEST LOGIN_METHOD_REGULAR LOGIN_METHOD_FACEBOOK
	 */
	private void register(StringProtocol st, int registerMethod) {
		// Clears any posted problem and starts a busy request. The reply is tracked as LOGIN_INFO,
		// so parsing it creates the session exactly as a login reply does.
		protocolProblemPosted = NO_PROBLEM_POST;
		listenerStartRequest(true);
		st.put("~Type", "Register");
		st.put("RegisterMethod", Integer.toString(registerMethod));
		st.put("GameId", gameId);
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		st.put("ClientName", AppGenManager.getInstance().getDB().getClientName());

		st.put("DeviceId", AppGenManager.getInstance().getDB().getDeviceGuid());
		addLocaleDataToMessage(st, false);
		addClientInfo(st);
		StringProtocolBundle bundle = createStringProtocolBundle(st, true, EnumWrapperGen.DataTypes.LOGIN_INFO, false);
		sendBundleMessage(bundle, true, true, true);
	}

	public void getAccountInfo(boolean isSynchronic) {
		listenerStartRequest(isSynchronic);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetAccountInfo");
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, isSynchronic);
	}

	public boolean getList(String name, int startIndex, int count, int listCode, boolean isSynchronic, boolean mustSession) {
		return getList(new StringProtocol(), name, startIndex, count, listCode, isSynchronic, true, mustSession, true);
	}

	protected boolean getList(StringProtocol st, String name, int startIndex, int count, int listCode, boolean isSynchronic, boolean isExpected, boolean mustSession, boolean sendByQueue) {
		// Paging fields are optional: a negative startIndex, a non-positive count or a negative
		// listCode is left out. Example: ("Countries", 0, 20, -1) sends StartIndex=0 and Count=20
		// and no ListCode.
		listenerStartRequest(isSynchronic);

		st.put("~Type", "GetList");
		st.put("~Name", name);

		if (startIndex >= 0) {
			st.put("StartIndex", Integer.toString(startIndex));
		}
		if (count > 0) {
			st.put("Count", Integer.toString(count));
		}
		if (listCode >= 0) {
			st.put("ListCode", Integer.toString(listCode));
		}
		addLocaleDataToMessage(st, false);

		// With isExpected, the reply type is looked up from the list name, so the name must be a
		// key of DataTypesHash. For "Countries" the request waits for LIST_COUNTRIES.
		StringProtocolBundle bundle = createStringProtocolBundle(st, isSynchronic, isExpected ? getEnumWrapper(name).getEnum() : null, mustSession);
		return sendBundleMessage(bundle, true, sendByQueue, true);
	}

	public void getTranslation(int id) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetTranslation");
		st.put("LangId", Integer.toString(id));
		StringProtocolBundle bundle = createStringProtocolBundle(st, true, EnumWrapperGen.DataTypes.LANGUAGE_TRANSLATION, false);
		sendBundleMessage(bundle, true, true, true);
	}

	public void getTable(String tableId, boolean isExpected) {
		// isExpected sets both the synchronic flag and the TABLE_DATA wait; without it the reply
		// is not tracked. A null tableId is left out of the message.
		listenerStartRequest(isExpected);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetTable");
		if (tableId != null) {
			st.put("TableId", tableId);
		}
		sendMessage(st, isExpected ? EnumWrapperGen.DataTypes.TABLE_DATA : null, isExpected);
	}

	public void getPaymentMethods(int currency, int method, String countryIso2, boolean suggestAlternatives) {
		// Optional fields: Method only when non-negative, CountryIso2 only when non-null,
		// SuggestAlternatives only when true, and MobileOperator only when the operator name is
		// not blank.
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPaymentMethods");
		st.put("Currency", Integer.toString(currency));
		if (method >= 0) {
			st.put("Method", Integer.toString(method));

		}
		if (countryIso2 != null) {
			st.put("CountryIso2", countryIso2);
		}
		if (suggestAlternatives) {
			st.put("SuggestAlternatives", "True");
		}
		TelephonyManager tm = AppGenManager.getInstance().getDB().getTelephonyManager();
		if (tm != null) {
			String networkOperatorName = tm.getNetworkOperatorName();
			if (networkOperatorName != null && networkOperatorName.trim().length() > 0) {
				st.put("MobileOperator", networkOperatorName);
			}
		}
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		sendMessage(st, EnumWrapperGen.DataTypes.LIST_PAYMENT_METHODS, true);
	}

	public void PurchaseRequest(int paymentMethod, int currencyId, float amount, String transactionId) {
		// Sends no request of its own. The purchase fields, with Code 2, are serialized into one
		// string and sent as the Message of a ServerNotify.
		StringProtocol stMessage = new StringProtocol();
		stMessage.put("Code", "2");
		stMessage.put("PaymentMethod", Integer.toString(paymentMethod));
		stMessage.put("Currency", Integer.toString(currencyId));
		stMessage.put("Amount", Float.toString(amount));

		if (transactionId != null) {
			stMessage.put("TransactionId", transactionId);
		}

		stMessage.put("Source", AppGenManager.getInstance().getDB().getClientName());
		serverNotify(stMessage.toString());
	}

	/**
	 * @param loginMethod
	 *            might be one of {@link #LOGIN_METHOD_FACEBOOK} or {@link #LOGIN_METHOD_REGULAR}
	 */
	public void changeAccountDetails(int loginMethod, String newEmail, String newFullName, String newPassword, String fbToken) {
		// The required values are checked for the chosen method, and IllegalArgumentException is
		// thrown if one is null. Any other login method sends only DeviceId and LoginMethod. The
		// reply is tracked as ACCOUNT_INFO.
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();

		st.put("~Type", "ChangeAccountDetails");
		st.put("DeviceId", AppGenManager.getInstance().getDB().getDeviceGuid());
		st.put("LoginMethod", Integer.toString(loginMethod));

		switch (loginMethod) {
		case ApplicationGenAPI.LOGIN_METHOD_FACEBOOK:
			if (fbToken == null) {
				throw new IllegalArgumentException("facebookToken couldn't be null");
			}
			st.put("FacebookToken", fbToken);
			break;

		case ApplicationGenAPI.LOGIN_METHOD_REGULAR:
			if (newEmail == null || newFullName == null || newPassword == null) {
				throw new IllegalArgumentException("email, screenName and password couldn't be null");
			}
			st.put("Email", newEmail.trim());
			st.put("ScreenName", newFullName);
			st.put("Password", newPassword);
			break;

		default:
			break;
		}
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}

	public void setPlayerFBAvatar(String fbToken) {
		// Sends the token as a Facebook avatar request and refreshes the stored
		// last-Facebook-login time.
		StringProtocol st = new StringProtocol();
		st.put("FacebookToken", fbToken);
		setPlayerAvatar(st, IMAGE_TYPE_FACEBOOK);
		AppGenManager.getInstance().getDB().updateLastFBLogin();
	}

	public void setPlayerAvatar(int avatarId) {
		StringProtocol st = new StringProtocol();
		st.put("AvatarId", Integer.toString(avatarId));
		setPlayerAvatar(st, IMAGE_TYPE_AVATAR);
	}

	/**
	 * 
	 * @param imageType
	 *            <code>IMAGE_TYPE_AVATAR/IMAGE_TYPE_FACEBOOK</code>
	 */
	private void setPlayerAvatar(StringProtocol st, int imageType) {
		// Shared by both avatar setters. The caller's fields are kept, the type and ImageType are
		// added, and the reply is tracked as ACCOUNT_INFO.
		listenerStartRequest(true);
		st.put("~Type", "SetPlayerAvatar");
		st.put("ImageType", Integer.toString(imageType));
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);

	}

	public void changePassword(String newPassword) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangePassword");
		st.put("Password", newPassword);
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}

	public void changeScreenName(String newScreenName) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangeScreenName");
		st.put("ScreenName", newScreenName);
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}

	public void serverNotify(String message) {
		// The text is stored in ServerNotifyData before sending. The bundle is asynchronous, so
		// its SERVER_NOTIFY expectation is never registered and never blocks the listener.
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ServerNotify");
		st.put("Message", message);
		ServerNotifyData.setLastCallBackMsg(message);
		StringProtocolBundle bundle = createStringProtocolBundle(st, false, EnumWrapperGen.DataTypes.SERVER_NOTIFY, true);
		sendBundleMessage(bundle, true, true, true);
	}

	public void deleteConversation(String buddyId) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "DeleteConversation");
		st.put("BuddyId", buddyId);
		sendMessage(st, EnumWrapperGen.DataTypes.DELETE_CONVERSATION, true);
	}

	public void deleteSystemMessage(boolean isPublic, int messageId) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "DeleteSystemMessage");
		st.put("IsPublic", String.valueOf(isPublic));
		st.put("MessageId", String.valueOf(messageId));
		sendMessage(st, EnumWrapperGen.DataTypes.DELETE_SYSTEM_MESSAGE, true);
	}

	public void markConversationStatus(String buddyId, boolean status) {
		// Fire-and-forget: no tracked reply and no busy state.
		listenerStartRequest(false);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "MarkConversationStatus");
		st.put("BuddyId", buddyId);
		st.put("Status", Boolean.toString(status));
		sendMessage(st, null, false);
	}

	public void passwordRecovery(String email) {
		listenerStartRequest(false);
		// Clears any posted problem and sends without requiring a session, so it also works before
		// a login.
		protocolProblemPosted = NO_PROBLEM_POST;
		StringProtocol st = new StringProtocol();
		st.put("~Type", "PasswordRecovery");
		st.put("Email", email.trim());
		addLocaleDataToMessage(st, false);
		StringProtocolBundle bundle = createStringProtocolBundle(st, false, null, false);
		sendBundleMessage(bundle, true, true, true);

	}

	public void emailValidation() {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "EmailValidation");
		sendMessage(st, EnumWrapperGen.DataTypes.EMAIL_SENT, true);
	}

	public void changeLanguage(int langId) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangeCulture");
		st.put("Screen", AppGenManager.getInstance().getDB().getDeviceScreenProperty());
		st.put("CultureId", Integer.toString(langId));
		sendMessage(st, EnumWrapperGen.DataTypes.CHANGE_LANGUAGE, true);
	}

	public void setClientTableData(String tableId) {
		// Stores the table id and the current connector port on the server through SetClientData.
		// When a LoginInfo reply returns this data, parseData compares the port with the
		// connector's port to decide whether to resume the table.
		if (tableId != null) {
			StringProtocol st = new StringProtocol();
			st.put("TableId", tableId);
			st.put("Port", Integer.toString(connector.getConnectorSettings().serverPort));
			setClientData(st);
		}
	}

	/**
	 * @param data
	 *            is the data that will be returned to the player if relogIn needed
	 */
	public void setClientData(StringProtocol data) {
		// The nested data is serialized into one Data value. With null, the message goes out
		// without a Data field, which parseData does after reading saved data at login.
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SetClientData");
		if (data != null) {
			st.put("Data", data.toString());
		}
		sendMessage(st, null, false);
	}

	public void payPalSetExpressCheckout(int methodCode, float amount, String custom, String description) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "PayPalSetExpressCheckout");
		st.put("MethodCode", Integer.toString(methodCode));
		st.put("Amount", Double.toString(amount));
		st.put("Description", description);
		st.put("Custom", custom);
		sendMessage(st, EnumWrapperGen.DataTypes.SET_EXPRESS_CHECKOUT, true);
	}

	public void payPalDoExpressCheckout(double amount) {
		// Uses the token kept by PayPalSetEcData from the earlier set-checkout reply, so that
		// reply must have been parsed first. The reply to this request is tracked as ACCOUNT_INFO.
		listenerStartRequest(true, "Finalizing payment...");
		StringProtocol st = new StringProtocol();
		st.put("~Type", "PayPalDoExpressCheckout");
		st.put("Amount", Double.toString(amount));
		st.put("Token", PayPalSetEcData.getSavedToken());
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}

	public void billtoMobileSetCheckout(int currency, String simCountry, int productId, String custom, String myPhoneNumber) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "BilltoMobileSetCheckout");
		st.put("Currency", Integer.toString(currency));
		if (simCountry != null) {
			st.put("Cuntry", simCountry);
		}
		st.put("ProductId", Integer.toString(productId));
		st.put("Custom", custom);
		if (myPhoneNumber != null) {
			st.put("ConsumerMDN", myPhoneNumber);
		}
		sendMessage(st, EnumWrapperGen.DataTypes.BILL_TO_MOBILE, true);
	}

	public void inAppVerifyTransaction(String encryptedMsg) {
		// The encrypted text is passed on unchanged. The reply is tracked as
		// GOOGLE_VERIFIED_TRANSACTION, and parseData confirms its notify ids with the billing
		// service.
		listenerStartRequest(true, "Finalizing payment...");
		StringProtocol st = new StringProtocol();
		st.put("~Type", "DoInAppGoogleBilling");
		st.put("Data", encryptedMsg);
		sendMessage(st, EnumWrapperGen.DataTypes.GOOGLE_VERIFIED_TRANSACTION, true);

	}

	public void downloadGamesStatus(ArrayList<DownloadGameData> checkDownloadGames) {
		// An empty list sends nothing. Entries use indexed keys: for two games it sends
		// DownloadGames.~Count=2, DownloadGames0.GameId, DownloadGames0.Exists,
		// DownloadGames1.GameId and DownloadGames1.Exists, with True or False values.
		if (!checkDownloadGames.isEmpty()) {
			StringProtocol st = new StringProtocol();
			st.put("~Type", "DownloadGamesStatus");
			String key = "DownloadGames";
			st.put(new StringBuilder(String.valueOf(key)).append(".").append("~Count").toString(), Integer.toString(checkDownloadGames.size()));
			for (int i = 0; i < checkDownloadGames.size(); i++) {
				st.put(new StringBuilder(String.valueOf(key)).append(i).append(".GameId").toString(), checkDownloadGames.get(i).gameId);
				st.put(new StringBuilder(String.valueOf(key)).append(i).append(".Exists").toString(), checkDownloadGames.get(i).isExists ? "True" : "False");
			}

			sendMessage(st, null, false);
		}

	}

	public void getConversationMessages(String buddyId) {
		StringProtocol st = new StringProtocol();
		st.put("BuddyId", buddyId);
		getList(st, "ConversationMessages", -1, -1, -1, true, true, true, true);
	}

	public void getCompleteRegistrationOptions() {
		// A Facebook login that used trusted data, or whose token is no longer valid, cannot
		// complete registration. Its Facebook details are cleared, and problem code 3 is posted
		// instead of requesting options.
		DataStoredGenManager.LoginDetailes ld = AppGenManager.getInstance().getDB().getLoginDetailes();
		// Facebook login done with trusted data or without a valid session: clear the Facebook details and ask for a new Facebook login
		if ((ld.getLoginMethod() == LOGIN_METHOD_FACEBOOK) && (loggedinFBWithTrusted || !getFBconnect().isSessionTokenValid())) {
			AppGenManager.getInstance().getDB().getLoginDetailes().resetFBdetails();
			// In postProtocolProblem, code 3 switches the stored method to Facebook and restarts
			// the API when Facebook is active.
			postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("FB_REGISTER"), 3, false, null, true, false);
		} else {

			getList("ProcessOptions", -1, -1, -1, true, true);
		}
	}

	public void newConversationMessage(String buddyId, String messageText) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "NewConversationMessage");
		st.put("BuddyId", buddyId);
		st.put("MessageText", messageText);
		sendMessage(st, EnumWrapperGen.DataTypes.NEW_CONVERSATION_MESSAGE, true);
	}

	public void notifyDownloadGame(String gameId) {
		StringProtocol stMessage = new StringProtocol();
		stMessage.put("Code", "3");
		stMessage.put("GameId", gameId);
		serverNotify(stMessage.toString());
	}

	public void claimHomeScreenShortcutBonus() {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ClaimShortcutBonus");
		sendMessage(st, null, false);
	}

	public void claimWidgetBonus() {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ClaimWidgetBonus");
		sendMessage(st, null, false);
	}

	public void signOut() {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SignOut");
		// Sent directly rather than queued, so with no connection it fails instead of opening a
		// new one.
		StringProtocolBundle bundle = createStringProtocolBundle(st, false, null, true);
		sendBundleMessage(bundle, true, false, true);
	}

	public void addFacebook(String fbToken) {
		// The reply is tracked as LIST_PROCESS_OPTIONS, the same type the completion-options list
		// uses. The last-Facebook-login time is refreshed after sending.
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "AddFacebook");
		st.put("FacebookToken", fbToken);
		sendMessage(st, EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS, true);
		AppGenManager.getInstance().getDB().updateLastFBLogin();
	}

	public void checkFacebookLike(String fbToken) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "CheckFacebookLike");
		st.put("FacebookToken", fbToken);
		sendMessage(st, EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS, true);
	}

	protected EnumWrapperGen getEnumWrapper(String key) {
		// Returns null for keys missing from DataTypesHash.
		return DataTypesHash.get(key);
	}

	@Override
	public void stringProtocolResponse(StringProtocolBundle[] messages) {
		// Called by the connector. Bundles are appended under the lock, and the response thread is
		// woken once per batch. If the response thread died, a new one is started first so the
		// batch is not stranded.
		if (!onDisposing) {
			if (connectorResponseThread == null) {
				postErrorToServer("IMPORTANT: ConnectorResponseThread is null");
				connectorResponseThread = new ConnectorResponseThread();
				connectorResponseThread.start();
			}

			for (StringProtocolBundle s : messages) {
				synchronized (responseSyncObj) {
					responseQueue.add(s);
				}
			}

			synchronized (responseSyncObj) {
				responseSyncObj.notifyAll();
			}
		}
	}

	protected void parseMessage(StringProtocolBundle spb) {
		// Bundle type 0 is a server text message that is parsed fully. Type 1 is wrapped whole
		// into InternalInfoData with its send metadata and delivered. Any other type is ignored.
		MyLog.printLog(this, "parseMessage StringProtocolBundle.getType()=[" + spb.getType() + "]  getMessage()=[" + spb.getMessage() + "]");
		switch (spb.getType()) {
		case 0:
			if (tList == null) {
				tList = new ArrayList<DataObject>();
			} else {
				tList.clear();
			}
			try {
				StringProtocol st = StringProtocol.parse(spb.getMessage());
				String strType = st.getKeyString("~Type", true);
				EnumWrapperGen ew = getEnumWrapper(strType);
				if (ew == null) {
					throw new ProtocolException("no DataTypes found to match [" + strType + "]");
				}

				if (ew.getEnum() != EnumWrapperGen.DataTypes.LOGIN_INFO) { // check message time threshold
					checkMessageTime(st, spb.getMessage());
				}
				MyLog.printLog(this, "****parseMessage [" + ew.getEnum() + "]*****");

				// The MUId echoed by the server links this reply to its expected-table entry.
				String messageId = st.getKeyString("MUId", false, null);

				Enum<?> parsedEnum = parseData(st, ew, tList);
				// Popups can ride along on any message under Popups.~Count with the prefixes
				// Popups0., Popups1., ...; they are added after the message's own objects, so the
				// listener sees them last.
				String key = "Popups";
				int c = st.getKeyInt(new StringBuilder(String.valueOf(key)).append(".").append("~Count").toString(), false, 0);
				for (int i = 0; i < c; i++) {
					tList.add(createServerPopupData(st, new StringBuilder(String.valueOf(key)).append(i).append(".").toString()));
				}
				// All objects of one message are delivered in one call, before the request is
				// stopped and before the init process is woken.
				if (!tList.isEmpty()) {
					DataObject[] doa = new DataObject[tList.size()];
					tList.toArray(doa);
					listenerDataObjectReciver(doa);
				}
				// The stop check uses the type returned by parseData, which for a generic list is
				// the list's own type. The init process is then woken with the message's wrapper
				// so it can set the matching step flag.
				listenerStopRequest(parsedEnum, messageId);
				if (initAPIProcess != null) {
					initAPIProcess.wakeUp(ew);
				}
				parserProblemPosted = false;
			} catch (Exception e) {
				String m = spb.getMessage();
				MyLog.printException(this, e, "Problem with stringTableResponse:\ntext messages = [" + m + "]");
				Exception logException = new Exception("Problem with stringTableResponse:\ntext messages = [" + m + "]\n" + e.toString());
				logException.setStackTrace(e.getStackTrace());
				// On a first failure the error is reported, an InitData with code 4 goes to the
				// listener, and any init run is ended. A second failure in a row posts a
				// RESEND_TEXT problem and closes the connection. Any successful parse resets the
				// count.
				if (parserProblemPosted) {
					parserProblemPosted = false;
					postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("RESEND_TEXT"), 0, true, logException, false, true);
				} else {
					parserProblemPosted = true;
					listenerDataObjectReciver(new DataObject[] { new InitData(getEnumWrapper("InitData"), 4) });
					postErrorToServer(logException, null);

					if (initAPIProcess != null) { // declare that an error happened and have to end the process
						initAPIProcess.wakeUp(null);
					}
				}
			}
			break;

		case 1:
			// The raw bundle is delivered without parsing, together with its type, send time and
			// synchronic flag.
			InternalInfoData iid = new InternalInfoData(getEnumWrapper("InternalInfoData"), spb.getMessageType(), spb.getSendTime(), spb.isSynchronic(), spb.getMessage());
			listenerDataObjectReciver(new DataObject[] { iid });
			break;
		default:
			break;
		}

	}

	private int checkMessageTime(StringProtocol st, String message) throws Exception {
		// Builds a bit mask of latency flags, but only when game settings exist and the server
		// stamped both its in and out times. Bit 1: server processing above the threshold. Bit 2:
		// MUIdServerAlazBeginOut more than the threshold after serverOut. Bits 16 and 4: client
		// send time ahead of or behind server arrival. Bits 32 and 8: server send time ahead of or
		// behind now.
		int code = 0;
		GameSettingsGenData settings = AppGenManager.getInstance().getDB().getGameSettingsData();

		long serverOut = st.getKeyLong("MUIdServerOut", false, 0);
		long serverIn = st.getKeyLong("MUIdServerIn", false, 0);
		long serverAlazOut = st.getKeyLong("MUIdServerAlazBeginOut", false, 0);

		// Example: serverIn 1000, serverOut 1500 and a processing threshold of 300 give 500 > 300,
		// so the mask starts at 1.
		if (settings != null && serverOut != 0 && serverIn != 0) {
			if (serverOut - serverIn > settings.messageThresholdServerProcessing) {
				code += 1;
				MyLog.printLog(this, "serverOut - serverIn = ", serverOut - serverIn);
			}
			if (serverAlazOut > 0 && serverAlazOut - serverOut > settings.messageThresholdServerProcessing) {
				code += 2;
				MyLog.printLog(this, "serverAlazOut - serverOut = ", serverAlazOut - serverOut);
			}
			if (AppGenManager.getInstance().getDB().serverDeltaTime != 0) {
				String muid = st.getKeyString("MUId", false, null);
				// Local times are shifted by serverDeltaTime so they can be compared with server
				// stamps. The client send time comes from the MUId prefix before '_'. Example:
				// MUId "5000_7" with a delta of 200 gives clientOutTime 4800.
				long now = System.currentTimeMillis() - AppGenManager.getInstance().getDB().serverDeltaTime;
				if (muid != null && muid.length() > 0) {
					int delimiterIndex = muid.indexOf('_');
					if (delimiterIndex > 0) {
						long clientOutTime = Long.parseLong(muid.substring(0, delimiterIndex)) - AppGenManager.getInstance().getDB().serverDeltaTime;
						if (clientOutTime - serverIn > settings.messageThresholdClientOut) {
							code += 16;
							MyLog.printLog(this, "clientOutTime - serverIn = ", clientOutTime - serverIn);

						} else if (serverIn - clientOutTime> settings.messageThresholdClientOut) {
							code += 4;
							MyLog.printLog(this, "serverIn - clientOutTime = ", serverIn - clientOutTime);
						}
						if (serverOut - now > settings.messageThresholdServerOut) {
							code += 32;
							MyLog.printLog(this, "serverOut - now = ", serverOut - now);
						} else if (now - serverOut> settings.messageThresholdServerOut) {
							code += 8;
							MyLog.printLog(this, "now - serverOut = ", now - serverOut);
						}
						
					}
				}
			}
		}
		return code;
	}

	protected Enum parseData(StringProtocol st, EnumWrapperGen ew, ArrayList<DataObject> tList) throws Exception {
		// Dispatches one parsed message by type, adds the resulting data objects to tList, updates
		// stored state, and returns the type the stop-request check should match. Typed lists only
		// record their list name in the switch and are parsed after it.
		if (ew.getType() != 0) {
			throw new ProtocolException("type = " + ew.getEnum(), " no such message type");
		}
		EnumWrapperGen.DataTypes dataType = (EnumWrapperGen.DataTypes) ew.getEnum();
		String listNameStr = null;
		Enum<?> parsedEnum = dataType;
		DataStoredGenManager db = AppGenManager.getInstance().getDB();
		switch (dataType) {

		case SERVER_POPUP:
			tList.add(createServerPopupData(st, ""));
			break;
		case SERVER_ERROR:
			// Every server error first ends a running init. An error whose only button is Exit
			// also closes the connection and clears its history.
			ServerErrorGenData sed = createServerError(st);
			killProcesses();
			if (sed.buttons.length == 1) {
				if (sed.buttons[0].actionType == ButtonGenData.ButtonActions.Exit) {
					MyLog.printLog(this, "server error contains only one button and it is exit!!");
					closeConnector(true);
				}
			}

			// ReLogin with stored login details clears the session and restarts silently with
			// login code 1, as long as the last request has fewer than 3 retries. After that, the
			// error object is shown instead.
			if (sed.code == ServerErrorGenData.ErrorCodes.ReLogin && AppGenManager.getInstance().getDB().getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE) {
				resetSession();
				if (lastRequest == null || lastRequest.getSendRetries() < 3) {
					startAPI(1);
				} else {
					tList.add(sed);
				}
			} else if (sed.code == ServerErrorGenData.ErrorCodes.Redirect) {
				if (lastRequest == null || lastRequest.getSendRetries() < 3) {
					if (!changeConnectorAddressAndPort(sed.redirectAddress, sed.redirectPort, sed.message)) {
						postProtocolProblem(db.getTranslation("CONNECTION_PROBLEM_TEXT"), 0, true, new Exception("Server Redirect to the same current connection settings: " + sed.redirectAddress + " " + sed.redirectPort + " " + sed.message), false, true);
					} else {
						reConnect(false);
					}
				}

				tList.add(new MoveToMainMenu(getEnumWrapper("InternalMoveMainMenu"), -1, null));
				if (db.getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.NONE) {
					tList.add(sed);
				}
			} else {
				// Login wipes the credentials and posts code 2. OtherClientLogin posts code 0 and
				// closes the connection. FacebookLogin clears the Facebook details and posts code
				// 3. ValidateFacebook keeps only the account id under the Facebook method and
				// restarts with login code 3. Any other code reaches the listener as the error
				// object.
				switch (sed.code) {
				case Login:
					resetLogin(false);
					postProtocolProblem(sed.message, 2, false, null, true, false);
					break;
				case OtherClientLogin:
					postProtocolProblem(sed.message, 0, true, null, true, false);
					break;
				case FacebookLogin:
					db.getLoginDetailes().resetFBdetails();
					postProtocolProblem(sed.message, 3, false, null, true, false);
					break;
				case ValidateFacebook:
					AppGenManager.getInstance().getDB().saveLoginDetails(null, null, LOGIN_METHOD_FACEBOOK, null, db.getAccountId());
					resetSession();
					killProcesses();
					if (lastRequest == null || lastRequest.getSendRetries() < 3) {
						startAPI(3);
					} else {
						tList.add(sed);
					}
					break;
				default:
					tList.add(sed);
				}

			}

			break;
		case LOGIN_INFO:
			// Creates the session, stores the account and the unread-conversation count, and keeps
			// guest credentials so registerGuest and InitProcess can log the same guest in again.
			wasLoginInfo = true;
			setSession(st);
			AccountInfoData aid = new AccountInfoData(st, "Account.", getEnumWrapper("AccountInfo"));
			db.setNewConversationsCount(st.getKeyInt("NewConversations", false, 0));
			db.setAccountInfoData(aid);
			int loginMethod = st.getKeyInt("LoginMethod", true);
			if (loginMethod == ApplicationGenAPI.LOGIN_METHOD_GUEST) {
				AppGenManager.getInstance().getDB().getLoginDetailes().setGuestDetails(aid.accountId, st.getKeyString("Signature", true));
			}
			tList.add(aid);
			// MustCompleteRegistration 1 adds a reminder popup with register and later buttons.
			// Value 2 stores a screen bundle in AppGenManager.moveToScreen and emits an
			// InternalMoveToScreen object. Any other value adds nothing.
			int registerState = st.getKeyInt("MustCompleteRegistration", false, 0);
			if (registerState == 1) { // completeRegistrationReminder
				PopUpGenData popup = new PopUpGenData(new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_POPUP));
				popup.title = db.getTranslation("REGISTRATION_POPUP_TITLE");
				popup.message = db.getTranslation("REGISTRATION_POPUP_REMINDER_CONTENT");
				popup.setButtons(new ButtonGenData(createMoveToLoginRegisterScreenAction(), db.getTranslation("BUTTON_REGISTER"), null), new ButtonGenData(null, db.getTranslation("BUTTON_LATER"), null));
				popup.statisticsEventName = "MUST_COMPLETE_RESGISTRATION_REMINDER_MODE";
				tList.add(popup);
			} else if (registerState == 2) {// completeRegistrationForced
				Bundle b = new Bundle();
				b.putInt("screen", 12);
				b.putString("param1", String.valueOf(1));
				b.putString("param2", String.valueOf(true));
				AppGenManager.moveToScreen = b;
				tList.add(new DataObject(getEnumWrapper("InternalMoveToScreen")));
			}
			// Saved client data (see setClientTableData) is resumed only when it names a table and
			// its port matches the connector's port, or when no connector settings exist.
			// Otherwise the listener goes to the main menu. Either way, a SetClientData with no
			// Data is sent afterwards.
			if (st.containsKey("SavedData")) {
				ServerSavedData savedData = new ServerSavedData(st, "", getEnumWrapper("ServerSavedData"));
				int port = savedData.savedData.getKeyInt("Port", false, -1);
				String tableId = savedData.savedData.getKeyString("TableId", false);
				StringProtocolConnector.ConnectorSettings settings = connector.getConnectorSettings();
				if (((settings == null) || (settings.serverPort == port)) && (tableId != null)) {
					tList.add(savedData);

				} else {
					tList.add(new MoveToMainMenu(getEnumWrapper("InternalMoveMainMenu"), -1, null));
				}
				setClientData(null);
			}

			// Download and dynamic-link lists can be embedded in LoginInfo. With no dynamic links,
			// the stored expiration time is set to Long.MIN_VALUE.
			if (st.getKeyInt("DownloadGames.~Count", false, 0) > 0) {
				parseList(st, getEnumWrapper("GameDownloads"), tList);
			}

			if (st.getKeyInt("DynamicLinks.~Count", false, 0) > 0) {
				parseList(st, getEnumWrapper("DynamicLinks"), tList);
			} else {
				AppGenManager.getInstance().getDB().dynamicLinkExpirationTime = Long.MIN_VALUE;
			}

			setLoginSource(LOGIN_SOURCE_APPLICATION);

			break;
		case PONG:
			tList.add(new DataObject(st, "", getEnumWrapper("Pong")));
			break;
		case SERVER_ID:
			// Only used in error reports; a missing field reads as "NO ID".
			tavorServerId = st.getKeyString("TavorServerId", false, "NO ID");
			MyLog.printLog(this, "TavorServerId=" + tavorServerId);

			break;

		case TABLE_DATA:
			// Remembers the table id, then parses Actions.~Count actions through the subclass,
			// using the prefixes Actions0., Actions1., and so on.
			TableGenData tableData = createTableData(st, "Table.", getEnumWrapper("TableInfo"));
			tList.add(tableData);
			lastTableId = tableData.id;
			int counter = st.getKeyInt("Actions.~Count", true);
			for (int i = 0; i < counter; i++) {
				parseGameAction(st, "Actions" + i + ".", false, tList);
			}
			break;
		case DELETE_SYSTEM_MESSAGE:
			tList.add(new DeleteSystemMessageData(st, "", getEnumWrapper("DeleteSystemMessage")));
			break;

		case LIST:
			// Generic list: ~Name picks the real list type, which also becomes the returned type,
			// so it matches what getList registered in the expected table.
			EnumWrapperGen temp_ew = getEnumWrapper(st.getKeyString("~Name", true));
			parsedEnum = temp_ew.getEnum();
			parseList(st, temp_ew, tList);
			break;
		// These cases only record the list name; parseList runs after the switch.
		case LIST_LANGUAGES:
			listNameStr = "SupportedCultures";
			break;
		case LIST_COUNTRIES:
			listNameStr = "Countries";
			break;
		case LIST_AVATARS:
			listNameStr = "Avatars";
			break;
		case LIST_PROCESS_OPTIONS:
			listNameStr = "ProcessOptions";
			break;
		case LIST_VIRTUAL_GOODS:
			listNameStr = "VirtualGoods";
			break;
		case ACCOUNT_INFO:
			AccountInfoData ad = new AccountInfoData(st, "", getEnumWrapper("AccountInfo"));
			db.setAccountInfoData(ad);
			tList.add(ad);
			break;
		case ACCOUNT_BALANCE_UPDATE:
			AccountBalanceUpdateData abud = new AccountBalanceUpdateData(st, "", getEnumWrapper("AccountBalanceUpdate"));
			db.updateAccountBalance(abud);
			tList.add(abud);
			break;
		// Both cases store fresh game settings. GameSettings also updates the Facebook app id when
		// one is given, and ChangeCulture also emits a LanguageChangedData.
		case GAME_SETTINGS:
		case CHANGE_LANGUAGE:
			GameSettingsGenData gameSettings = createGameSettings(st);
			db.setGameSettingsData(gameSettings);
			if (dataType == EnumWrapperGen.DataTypes.GAME_SETTINGS) {
				if (gameSettings.facebookApplicationId != null) {
					mFbConnect.getFacebook().setAppId(gameSettings.facebookApplicationId);
				}
				boolean x = gameSettings.multiLanguageActive;
			}
			if (dataType == EnumWrapperGen.DataTypes.CHANGE_LANGUAGE) {
				LanguageChangedData lcd = null;
				lcd = new LanguageChangedData(st, "", getEnumWrapper("ChangeCulture"));
				tList.add(lcd);
			}
			break;
		case LANGUAGE_TRANSLATION:
			tList.add(new LanguageTranslationData(st, "", getEnumWrapper("LanguageTranslation")));
			break;
		case SERVER_NOTIFY:
			tList.add(new ServerNotifyData(st, "", getEnumWrapper("ServerNotify")));
			break;
		case EMAIL_SENT:
			tList.add(new DataObject(st, "", getEnumWrapper("EmailSent")));
			break;
		case NEW_CONVERSATION_MESSAGE: {
			ConversationMessageData message = new ConversationMessageData(st, "", getEnumWrapper("NewConversationMessage"));
			tList.add(message);
			// A negative count is not stored.
			if (message.newConversations >= 0) {
				db.setNewConversationsCount(message.newConversations);
			}
			break;
		}
		case DELETE_CONVERSATION:
			tList.add(new DeleteConversationData(st, "", getEnumWrapper("DeleteConversation")));
			break;
		case SET_EXPRESS_CHECKOUT:
			PayPalSetEcData ppSetEC = new PayPalSetEcData(st, "", getEnumWrapper("PayPalSetExpressCheckout"));
			tList.add(ppSetEC);
			break;
		case GOOGLE_VERIFIED_TRANSACTION: {
			// Confirmed notify ids remove the restore-delay marker, so restoreGoogleTransactions
			// stops restoring. The balance update carried in the same message is stored and
			// delivered.
			GoogleInAppVerifyData googleInAppTrans = new GoogleInAppVerifyData(st, "", null);
			String[] n = googleInAppTrans.notifyIds;
			if (n.length > 0 && mBillingService.confirmNotifyId(n)) {
				db.delete("InApp Restore Waiting Delay");
			}
			AccountBalanceUpdateData aud = new AccountBalanceUpdateData(st, "", getEnumWrapper("AccountBalanceUpdate"));
			db.updateAccountBalance(aud);
			tList.add(aud);
			break;
		}
		case BILL_TO_MOBILE:
			BilltoMobileSetCheckoutData billtoMobileCeckout = new BilltoMobileSetCheckoutData(st, "", getEnumWrapper("BilltoMobileSetCheckout"));
			tList.add(billtoMobileCeckout);
			break;
		case DRAGON_WIDGET_BONUS:
			AccountBalanceUpdateData data = new AccountBalanceUpdateData(st, "", getEnumWrapper("AccountBalanceUpdate"));
			db.updateAccountBalance(data);
			tList.add(data);
			break;
		default:
			// Known wrappers without a case here, such as END_PROCESS or SUPPORTED_LANGUAGES, also
			// end up here and are treated as parse failures.
			throw new ProtocolException("type = " + dataType, " no such message type");
		}

		if (listNameStr != null) {
			parseList(st, getEnumWrapper(listNameStr), tList);
		}
		return parsedEnum;
	}

	protected void parseList(StringProtocol st, EnumWrapperGen nameEnum, ArrayList<DataObject> tList) throws Exception {

		// Builds a typed list: the list constructor supplies count, and element i is read from the
		// prefix Elements<i>. Most lists go to tList. Virtual goods are only stored in the
		// database, and dynamic links only set an expiration time.
		if (nameEnum.getType() != 0) {
			throw new ProtocolException("type = " + nameEnum.getEnum(), " no such message type");
		}
		EnumWrapperGen.DataTypes listDataType = (EnumWrapperGen.DataTypes) nameEnum.getEnum();
		MyLog.printLog(this, "parseList listDataType = " + listDataType);

		if (listDataType != null) {
			String prefix = "Elements";
			switch (listDataType) {

			case LIST_LANGUAGES:
				DataObjectList dataList = new LanguageListData(st, nameEnum);
				dataList.list = new LanguageData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new LanguageData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_COUNTRIES:
				dataList = new DataObjectList(st, nameEnum);
				dataList.list = new CountryData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new CountryData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_PAYMENT_METHODS:
				dataList = new DataObjectList(st, nameEnum);
				dataList.list = new PaymentMethodData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new PaymentMethodData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_AVATARS:
				dataList = new DataObjectList(st, nameEnum);
				dataList.list = new AvatarData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new AvatarData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_PROCESS_OPTIONS:
				dataList = new DataObjectList(st, nameEnum);
				dataList.list = new ProcessOptionData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new ProcessOptionData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_VIRTUAL_GOODS:
				dataList = new DataObjectList(st, nameEnum);
				dataList.list = new GoodsCategoryData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new GoodsCategoryData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				// The goods are stored and not delivered to the listener. InitProcess checks these
				// stored categories to decide whether to fetch them again.
				GoodsCategoryData[] gcd = (GoodsCategoryData[]) dataList.getList();
				AppGenManager.getInstance().getDB().setGoodsCategories(gcd);
				break;
			case LIST_GAME_DOWNLOADS:
				// Download entries use the DownloadGames prefix because they come embedded in
				// LoginInfo rather than under Elements.
				dataList = new DataObjectList(st, "DownloadGames.", getEnumWrapper("GameDownloads"));
				dataList.list = new DownloadGameData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new DownloadGameData(st, "DownloadGames" + i + ".", null);
				}

				tList.add(dataList);
				break;
			case LIST_SERVERS:
				dataList = new DataObjectList(st, nameEnum);
				dataList.list = new ServerInfoData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new ServerInfoData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_CONVERSATIONS:
				dataList = new ConversationsObjectList(st, nameEnum);
				dataList.list = new ConversationData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new ConversationData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_CONVERSATION_MESSAGES:
				dataList = new ConversationMessagesObjectList(st, nameEnum);
				dataList.list = new ConversationMessageData[dataList.count];
				for (int i = 0; i < dataList.list.length; i++) {
					dataList.list[i] = new ConversationMessageData(st, new StringBuilder(String.valueOf(prefix)).append(i).append(".").toString(), null);
				}
				tList.add(dataList);
				break;
			case LIST_DYNAMIC_LINKS:
				dataList = new DataObjectList(st, "DynamicLinks.", nameEnum);
				dataList.list = new DynamicLinkGenData[dataList.count];
				// Only the first link is parsed. Its expires value becomes the stored expiration
				// time, which stays 0 when the list is empty.
				AppGenManager.getInstance().getDB().dynamicLinkExpirationTime = 0;

				if ((dataList.list != null) && (dataList.list.length > 0)) {
					dataList.list[0] = new DynamicLinkGenData(st, "DynamicLinks0.", null);
					AppGenManager.getInstance().getDB().dynamicLinkExpirationTime = ((DynamicLinkGenData) dataList.list[0]).expires;
					
				}
				break;
			default:
				throw new ProtocolException("parseList", "no such action = " + listDataType);
			}
		}
	}

	protected synchronized void listenerStartRequest(boolean isSynchronic) {
		listenerStartRequest(isSynchronic, null);
	}

	/**
	 * Notifies the listener of a synchronic request start, only when no protocol problem is posted.
	 */
	protected synchronized void listenerStartRequest(boolean isSynchronic, String message) {
		MyLog.printLog(this, "listenerStartRequest  isSynchronic=" + isSynchronic + "   protocolListener=" + protocolListener + "  protocolProblemPosted=" + protocolProblemPosted);
		if (isSynchronic && protocolProblemPosted == NO_PROBLEM_POST) {
			// Setting startRequestTime turns on the timeout scan in run().
			startRequestTime = System.currentTimeMillis();
			if (protocolListener != null) {
				protocolListener.startRequest(isSynchronic, message);
			}
		}
	}

	// This also handles cases such as server error and end process
	protected synchronized void listenerStopRequest(Enum type, String messageId) {
		// The MUId entry is removed whether or not the types match. A reply of another type
		// therefore ends tracking of that request without stopping the busy state. Server errors
		// and end-of-process stop it unconditionally.
		StringProtocolBundle muidLastRequest;
		synchronized (synExcpectedObject) {
			muidLastRequest = messageId != null ? expectedTable.remove(messageId) : null;
		}
		boolean stop = muidLastRequest != null && muidLastRequest.getExpectedResponse() != null && muidLastRequest.getExpectedResponse() == type;
		if (stop) {
			MyLog.printLog(this, new StringBuilder("listenerStopRequest() reset the muidLastRequest = [").append(muidLastRequest != null ? (Object) muidLastRequest.getExpectedResponse() :
				(Object) muidLastRequest).append("] with type = [").append
				(type).append("]").toString());
		}
		stop = stop || type == EnumWrapperGen.DataTypes.SERVER_ERROR || type == EnumWrapperGen.DataTypes.END_PROCESS;
		if (stop) {
			MyLog.printLog(this, "listenerStopRequest() reset the startRequestTime with type = [" + type + "]");
			startRequestTime = NO_TIME;
			if (protocolListener != null) {
				protocolListener.stopRequest();
			}
		}
	}

	public synchronized void listenerDataObjectReciver(DataObject[] doa) {
		listenerDataObjectReciver(doa, false);
	}

	protected synchronized void listenerDataObjectReciver(DataObject[] dataArray, boolean forceListener) {
		MyLog.printLog(this, "listenerDataObjectReciver()", "initAPIProcess = ", initAPIProcess, "isActivateProtocolData = ", isActivateProtocolData, "protocolListener = ", protocolListener);
		// While an init runs, data is held in its processMsgQueue unless forceListener is set.
		// Otherwise it goes to the shared queue, where a 101st entry pushes out the oldest.
		if (isActivateProtocolData) {
			if (dataArray != null) {
				for (DataObject data : dataArray) {
					if (initAPIProcess != null && !forceListener) {
						initAPIProcess.processMsgQueue.add(data);
					} else {
						synchronized (listenerSyncObj) {
							listenerDataQueue.add(data);
							if (listenerDataQueue.size() > 100) {
								listenerDataQueue.remove(0);
							}
						}
					}
				}
			}
			// The queue is drained one object per pass. The listener reference is copied before
			// use, so an unsubscribe during the drain cannot make it null between the check and
			// the call.
			while (protocolListener != null && !listenerDataQueue.isEmpty()) {
				DataObject data = null;
				IProtocolListener listener = protocolListener;
				synchronized (listenerSyncObj) {
					if (listener != null && !listenerDataQueue.isEmpty()) {
						data = listenerDataQueue.remove(0);
					}
				}
				// A false result is only logged; the object is not requeued.
				if ((data != null) && !listener.dataObjectReceiver(data)) {
					MyLog.printLog(this, new StringBuilder("Make Sure you return true and not putting break in your switch case, the listener: ").append(listener.getClass().getSimpleName()).append(" couldn't handle the message [").append(
							data.getEWrapper().getEnum()).append("]").toString());
				}
			}
		}
	}

	@Override
	public void subscribeListener(IProtocolListener listener) {
		// Reactivates delivery, then shows the busy state if an init is running, or reposts a
		// stored problem. Waiting data is drained on a new thread, so delivery does not run on the
		// subscribing thread.
		protocolListener = listener;

		setActivateProtocolData(true, listener);

		if (initAPIProcess != null) { // only for view that is opened during init process
			listener.startRequest(true, null);
		} else if (protocolProblemPosted != NO_PROBLEM_POST) {
			postProtocolProblem(protocolProblemPostedMessage, protocolProblemPosted, true, null, true, false);
		}
		synchronized (listenerSyncObj) {
			if (!listenerDataQueue.isEmpty() || initAPIProcess != null && !initAPIProcess.processMsgQueue.isEmpty()) {
				new Thread() {

					@Override
					public void run() {
						listenerDataObjectReciver(null);
					}
				}.start();
			}
		}
	}

	@Override
	public void unSubscribeListener(IProtocolListener listener) {
		// Only the current listener can unsubscribe. Outside an init the expected replies are
		// dropped; during an init they are kept for its own requests. Resetting startRequestTime
		// pauses the timeout scan.
		if (listener != null && protocolListener == listener) {
			protocolListener = null;
			if (initAPIProcess == null) {
				synchronized (synExcpectedObject) {
					expectedTable.clear();
				}
			}
			startRequestTime = NO_TIME;
		}
	}

	/**
	 * In case you need to treat this data first in the listener when he reciving the data.
	 * 
	 * @param obj
	 */
	@Override
	public void addForwardDataObject(DataObject obj) {
		// Puts the object at the head of the shared queue, so it is delivered before anything
		// already waiting, at the next drain.
		synchronized (listenerSyncObj) {
			listenerDataQueue.add(0, obj);
		}
	}

	public void setActivateProtocolData(boolean isActive, IProtocolListener protocolListener) {
		MyLog.printLog(this, "setActivateProtocolData", "isActive = ", isActive, "protocolListener = ", protocolListener, "this.protocolListener = ", this.protocolListener);
		// Activation always applies. Deactivation applies only to the current listener and also
		// discards undelivered data.
		if (isActive) {
			isActivateProtocolData = true;
		} else if (protocolListener == this.protocolListener) {
			isActivateProtocolData = false;
			synchronized (listenerSyncObj) {
				listenerDataQueue.clear();
			}
		}
	}

	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) AppGenManager.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public synchronized void connectionProblem(Exception e, int errorConnection) {
		MyLog.printLog(this, "connectionProblem");
		// Code 1 always restarts with login code 1. Code 2 restarts only when login details are
		// stored. Code 3 posts a connection problem and closes. Other codes are ignored.
		switch (errorConnection) {
		case 1: {
			startAPI(1);
			break;
		}
		case 2: {
			if ((AppGenManager.getInstance().getDB().getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE)) {
				startAPI(1);
			}
			break;
		}
		case 3: {
			postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 0, true, e, false, true);
			break;
		}
		}
	}

	/**
	 * @param closeConnection
	 *            should be considered only if the protocol was connected
	 */
	private void postProtocolProblem(String errorMessage, int errorCode, boolean closeConnection, Exception e, boolean forcePostToListener, boolean postErrorToServer) {
		MyLog.printLog(this, new StringBuilder("postProtocolProblem()!!!  protocolProblemPosted = ").append(protocolProblemPosted).append("   protocolListener = ").append
				(protocolListener != null ? (Object) protocolListener.getClass().getSimpleName() : (Object) protocolListener)
				.toString());
		// Counts consecutive problems. A successful init or a fallback to the original address
		// resets it.
		reconnectBeforeDefaultAttempts++;

		// Any running init is ended first, so its executeKill flushes held data before the problem
		// is reported.
		killProcesses();

		// Device offline: everything is closed and code 7 is reported at once. The given code and
		// message are still recorded, so a later subscribeListener reposts them.
		if (!isOnline() && protocolListener != null) {
			closeConnector(true);
			listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS, null);
			protocolListener.protocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 7);
			protocolProblemPosted = errorCode;
			protocolProblemPostedMessage = errorMessage;
		} else {
			// closeConnector also stops the busy state; without a close it is stopped directly.
			if (closeConnection) {
				closeConnector(true);
			} else {
				listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS, null);
			}

			// The same code is reported once unless forced; repeats only reach the server log.
			if (forcePostToListener || protocolProblemPosted != errorCode) {
				protocolProblemPosted = errorCode;
				protocolProblemPostedMessage = errorMessage;

				GameSettingsGenData settings = AppGenManager.getInstance().getDB().getGameSettingsData();
				boolean trustFacebookConnect = settings != null ? settings.trustFacebookConnect : true;
				boolean facebookActive = settings != null ? settings.facebookActive : true;
				DataStoredGenManager.LoginDetailes ld = AppGenManager.getInstance().getDB().getLoginDetailes();
				// Settings default to true when game settings are not loaded. Code 4 with stored
				// trusted Facebook data restarts silently. Code 3 switches the stored method to
				// Facebook and restarts when Facebook is active. Code 5 after a completed login
				// sends the listener to the main menu.
				if (protocolProblemPosted == 4 && ld.getLoginMethod() == LOGIN_METHOD_FACEBOOK && trustFacebookConnect && ld.getLoginFbUid() != null && ld.getLoginAccountId() != null) {
					startAPI(1);
				} else if (protocolProblemPosted == 3 && facebookActive) {
					ld.setLoginMethod(LOGIN_METHOD_FACEBOOK);
					startAPI(1);
				} else if (protocolProblemPosted == 5 && wasLoginInfo) {
					listenerDataObjectReciver(new DataObject[] { new MoveToMainMenu(getEnumWrapper("InternalMoveMainMenu"), protocolProblemPosted, protocolProblemPostedMessage) });
				} else {

					// Fallback to the original target. On the third consecutive problem the target
					// is reset and the counter cleared. On the second, the target is reset only
					// after a completed login, and the problem becomes code 6. Example: problems
					// 1, 2 and 3 give counter 1 (no change), 2 (code 6 if retargeted) and 3
					// (retarget, counter back to 0). A reset counts only when the current target
					// differs from the original.
					if (reconnectBeforeDefaultAttempts > 2) {
						if (changeConnectorAddressAndPort(null, -1, null)) {
							reconnectBeforeDefaultAttempts = 0;
							protocolProblemPostedMessage = AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT");
						}
					} else if (reconnectBeforeDefaultAttempts > 1) {
						if (wasLoginInfo && changeConnectorAddressAndPort(null, -1, null)) {
							protocolProblemPosted = 6;
							protocolProblemPostedMessage = "Unable to establish connection to the server. Click to reconnect to the main menu";
						}
					}

					// With a listener, the problem is delivered and cleared at once and
					// initAttempts is reset. Without one it stays posted, blocking sends, until
					// subscribeListener reposts it.
					if (protocolListener != null) {
						protocolListener.protocolProblem(protocolProblemPostedMessage, protocolProblemPosted);
						initAttempts = 0;
						protocolProblemPosted = NO_PROBLEM_POST;
						protocolProblemPostedMessage = null;
					}
				}
			}
			// Server reports are sent even when the listener was not notified again.
			if (postErrorToServer) {
				postErrorToServer(e, null);
			}

		}
	}

	/**
	 * @param cleanHistory
	 *            clean sending and responding queues
	 */
	protected void closeConnector(boolean cleanHistory) {
		MyLog.printLog(this, "closeConnector()");
		// Marks the close as deliberate, so queued sends do not reconnect on their own, and clears
		// the idle stamp. The busy state is ended and the session reset before the socket closes.
		forcedConnectorClosed = true;
		lastMessageSendTime = NO_TIME;
		// History cleaning also drops the replay request, the expected replies and the queued
		// messages, so nothing from before is resent after the next init.
		if (cleanHistory) {
			lastRequest = null;
			synchronized (synExcpectedObject) {
				expectedTable.clear();
			}
			connector.dequeueAllMessages();
		}
		listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS, null);
		resetSession();
		connector.closeConnection();
	}

	public void postErrorToServer(Throwable t, String message) {
		// The report is prefixed with the stored account id and the server id; the version and
		// client name form the client description.
		String str = new StringBuilder("AccountId=").append(AppGenManager.getInstance().getDB().getLoginDetailes() != null ? AppGenManager.getInstance().getDB().getLoginDetailes().getLoginAccountId() : "null")
				.append("  tavorServerId=").append(tavorServerId).toString();
		if (message != null) {
			str = str.concat("\n" + message);
		}
		AppGenUtils.postErrorToServer(AppGenUtils.LOG_URL, t, str, null, new StringBuilder(String.valueOf(Float.toString(AppGenManager.getInstance().getDB().getVersionName()))).append(" type = ").append(
				AppGenManager.getInstance().getDB().getClientName()).toString(), false);
	}

	public void postErrorToServer(String message) {
		postErrorToServer(null, message);
	}
	
	/**
	 * 
	 * @param serverAddress
	 *            null to use the original address
	 * @param serverPort
	 *            <=0 to use the original port
	 * @param connectorMessage
	 * @return true if the connector settings were changed
	 */
	public boolean changeConnectorAddressAndPort(String serverAddress, int serverPort, String connectorMessage) {
		MyLog.printLog(this, "changeConnectorAddressAndPort", serverAddress, serverPort, connector.getConnectorSettings());
		// Returns whether the target actually changed; only a change is applied, recorded and
		// saved.
		boolean res = false;
		StringProtocolConnector.ConnectorSettings conSet = connector.getConnectorSettings();

		String address = null;
		// A positive port argument wins, otherwise the original port is used. The port counts as
		// different when no settings exist yet.
		int port = serverPort > 0 ? serverPort : origPort;
		boolean portDifference = conSet == null || port != conSet.serverPort;

		// IGNORE_ADDRESS keeps the current host only when the port is unchanged. With a new port
		// it falls back to the original address, just like null. Example: current h1:9400 and a
		// call with (IGNORE_ADDRESS, 9500) give origServerAddress:9500.
		if (serverAddress != null) {
			if (serverAddress.equals(IGNORE_ADDRESS)) {
				if (!portDifference) {
					address = conSet != null ? conSet.serverHostAddress : null;
				}
			} else {
				address = serverAddress;
			}
		}

		if (address == null) {
			address = origServerAddress;
		}

		// When the port differs, the hosts are not compared, which also covers conSet being null.
		// A change is recorded in changedConnectorSettings with the connector message, applied to
		// the connector and saved for init.
		if (portDifference || !address.equals(conSet.serverHostAddress)) {
			changedConnectorSettings = new StringProtocolConnector.ConnectorSettings(address, port, connectorMessage);
			connector.setConnectorSettings(address, port, origIPAddress);
			saveConnectionData(address, port);
			res = true;
		}
		return res;
	}

	public void saveConnectionData() {
		// Saves the connector's current target, or nothing if it has no settings.
		StringProtocolConnector.ConnectorSettings settings = connector.getConnectorSettings();
		if (settings != null) {
			saveConnectionData(settings.serverHostAddress, settings.serverPort);
		}
	}

	protected void saveConnectionData(String address, int port) {
		// Format read back by init: "millis|address|port", for example "1000000|host|9400".
		String savedConnectionData = new StringBuilder(String.valueOf(Long.toString(System.currentTimeMillis()))).append("|").append(address).append("|").append(port).toString();
		AppGenManager.getInstance().getDB().update(KEY_SAVED_SERVER_ADDRESS, savedConnectionData);
		MyLog.printLog(this, "saveConnectionData()", "savedConnectionData", savedConnectionData);
	}

	@Override
	public void run() {
		// Pinger loop, one pass per second: it times out synchronic requests, sends keep-alive
		// pings and disconnects idle sessions.
		while (running) {
			long now = System.currentTimeMillis();
			// One late request is enough, and the only action taken is killing a running init.
			// Example: a request sent at 10000 with expiredTime 15000 is late once now passes
			// 25000.
			if (startRequestTime != NO_TIME && !expectedTable.isEmpty()) {
				boolean foundTimedOut = false;
				StringProtocolBundle message = null;
				synchronized (synExcpectedObject) {
					for (Map.Entry<String, StringProtocolBundle> entry : expectedTable.entrySet()) {
						message = entry.getValue();
						if (message.isSynchronic() && message.getSendTime() + message.expiredTime < now) {
							foundTimedOut = true;
							break;
						}
					}
				}

				if (foundTimedOut) {
					MyLog.printLog(this, new StringBuilder("REQUEST TIME!! lastRequest = ").append(message != null ? message.getMessage() : null).toString());

					killProcesses();

				}
			}
			// Pings and idle checks only apply while a session exists. The next ping time is set
			// from the clock after the ping is sent.
			if (connector.sessionId != null) {
				if (nextPingTime < now) {
					ping(true);
					nextPingTime = System.currentTimeMillis() + PINGING_DELAY;
				}
				// No activity-counting send for CLOSE_CONNECTION_TIME (10 minutes) ends the
				// session with problem code 5, closing the connection without a server report.
				if (lastMessageSendTime + CLOSE_CONNECTION_TIME < now) {
					MyLog.printLog(this, "IDLE TIME!!!");
					killProcesses();
					postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("DISCONNECT_TEXT"), 5, true, new Exception("IDLE TIME!!"), false, false);
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				MyLog.printException(this, e);
			}
		}
	}

	private void resetPingingTime(long now) {
		// Called on sends that reset the pinger.
		nextPingTime = now + PINGING_DELAY;
	}

	/**
	 * closes the connection and starts the init process again
	 */
	public boolean reConnect(final boolean cleanHistory) {
		// Refused with false while an init runs or a problem is posted. Otherwise the close and
		// restart happen on a separate thread, with a 1 s pause between closeConnector and
		// startAPI(1).
		boolean res = true;
		MyLog.printLog(this, "reConnect()  initAPIProcess=" + initAPIProcess + "  protocolProblemPosted = " + protocolProblemPosted);
		if (initAPIProcess == null && protocolProblemPosted == NO_PROBLEM_POST) {
			new Thread("ReConnect") {
				@Override
				public void run() {
					closeConnector(cleanHistory);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						MyLog.printException(this, e);
					}
					startAPI(1);
				}
			}.start();

		} else {
			res = false;
		}
		return res;
	}

	public void setOnDisposing() {
		// Makes stringProtocolResponse drop incoming replies until onDispose finishes.
		onDisposing = true;
	}

	public void onDispose() {
		// Runs on a new thread. It clears the session, stops both loops, wakes the response thread
		// so it can see running as false, ends any init, and disposes the connector and billing.
		// onDisposing is cleared at the end.
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyLog.printLog(this, "onDispose!!!");
				resetSession();
				running = false;
				mFbConnect.sessionEvents.removeAuthListener(loginRequestListener);
				mFbConnect.sessionEvents.removeLogoutListener(logoutRequestListener);
				synchronized (responseSyncObj) {
					responseSyncObj.notifyAll();
				}
				killProcesses();
				if (connector != null) {
					connector.onDispose();
				}

				onDisposing = false;
				wasLoginInfo = false;
				if (mBillingService != null) {
					mBillingService.unbind();
					mBillingService.disposeService();
				}
			}
		}).start();

	}

	private void resetSession() {
		// Forgets the session id, the server id and the trusted-Facebook state. isInit() stays
		// false until the next successful init.
		wasInit = false;
		connector.sessionId = null;
		tavorServerId = null;
		loggedinFBWithTrusted = false;
	}

	public boolean isInit() {
		return wasInit;
	}

	private void killProcesses() {
		// The process handles its own cleanup in executeKill.
		if (initAPIProcess != null) {
			initAPIProcess.killProcess(false);
		}
	}

	protected synchronized void checkAndSetLaunchSettings() {
		// Only decides between widget and application; the other source values are not set here.
		if (ExternalGenLaunchReceiver.getLaunchFromWidget()) {
			setLoginSource(LOGIN_SOURCE_WIDGET);
		} else {
			setLoginSource(LOGIN_SOURCE_APPLICATION);
		}
	}

	protected void setLoginSource(int loginSourceType) {
		this.loginSourceType = loginSourceType;
	}

	/**
	 * Single consumer of responseQueue: it parses bundles in arrival order and waits on
	 * responseSyncObj when the queue is empty.
	 */
	private class ConnectorResponseThread extends Thread {

		public ConnectorResponseThread() {
			super("ConnectorResponse");
			// On an uncaught exception the field is cleared, so the next stringProtocolResponse
			// reports it and starts a replacement.
			setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					connectorResponseThread = null;
					postErrorToServer(ex, "IMPORTANT: Uncaught Exception caused this " + thread.getName() + " to be killed");
				};
			});
		}

		@Override
		public void run() {
			while (running) {
				while (!responseQueue.isEmpty()) {
					StringProtocolBundle spb = null;
					synchronized (responseSyncObj) {
						if (!responseQueue.isEmpty()) {
							spb = responseQueue.remove(0);
						}
					}
					if (spb != null) {
						parseMessage(spb);
					}

				}
				// The emptiness check is repeated under the lock, and the wait is skipped if a
				// bundle arrived in between. Since additions and notify happen under the same
				// lock, no wake-up is lost.
				synchronized (responseSyncObj) {
					if (responseQueue.isEmpty()) {
						try {
							responseSyncObj.wait();
						} catch (InterruptedException e) {
							MyLog.printException(this, e, "problem at wait");
						}
					}
				}
			}
		}
	}

	/**
	 * Initialization data process which make sure the game is updated and the login success
	 */
	private class InitProcess extends com.telletia.infra.logic.Process {
		/**
		 * Step flags passed to waitFor and wakeUp. FLAG_ANY_DATA stands for any message that maps
		 * to no specific step.
		 */
		public static final int FLAG_INIT_GAME_SETTINGS = 1;
		public static final int FLAG_INIT_LOGIN_INFO = 1 << 1;
		public static final int FLAG_INIT_GOODS = 1 << 2;
		public static final int FLAG_INIT_LOGIN_FB = 1 << 3;
		public static final int FLAG_ANY_DATA = 1 << 30;
		/**
		 * Data objects parsed while the process runs. They are delivered after InitData on
		 * success, or as they are when the process is killed.
		 */
		ArrayList<DataObject> processMsgQueue;

		int loginCode;
		boolean isProcess;

		public InitProcess(int loginCode, boolean isProcess) {
			super("InitProcess");
			this.loginCode = loginCode;
			this.isProcess = isProcess;
			processMsgQueue = new ArrayList<DataObject>();
			// Subclass hook, called while the process is being constructed.
			onInitProcessStart();
		}

		public void wakeUp(EnumWrapperGen ew) {
			// LoginInfo, virtual goods and game settings map to their step flags. A null wrapper,
			// sent after a parse failure, and every other type map to FLAG_ANY_DATA.
			int flag = FLAG_ANY_DATA;
			if (ew != null && ew.getType() == 0) {
				EnumWrapperGen.DataTypes type = (EnumWrapperGen.DataTypes) ew.getEnum();
				switch (type) {
				case LOGIN_INFO:
					MyLog.printLog(this, "Procces LOGIN_INFO");
					flag = FLAG_INIT_LOGIN_INFO;
					break;
				case LIST_VIRTUAL_GOODS:
					MyLog.printLog(this, "Procces LIST_VIRTUAL_GOODS");
					flag = FLAG_INIT_GOODS;
					break;
				case GAME_SETTINGS:
					MyLog.printLog(this, "Procces GAME_SETTINGS");
					flag = FLAG_INIT_GAME_SETTINGS;
					break;
				default:
					break;
				}
			}
			wakeUp(flag);
		}

		@Override
		public void run() {
			// Runs up to MAX_ATTEMPTS passes. Each pass connects or reuses the connection, fetches
			// game settings and goods when needed, then logs in with the stored method. A failed
			// send or connect moves on to the next pass; a false waitFor ends the run with no
			// problem posted.
			initAttempts++;
			MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "---InitProcess --- initAttempts=" + initAttempts + "  isKillProcess =" + isKillProcess);
			resetSession();
			DataStoredGenManager.LoginDetailes loginDetailes = AppGenManager.getInstance().getDB().loadFileLoginDetailes();
			// Collects connection failures for the report posted when every pass fails.
			Writer result = new StringWriter();
			final PrintWriter printWriter = new PrintWriter(result);
			int retry = 0;
			int connectionTimeout = 5000;
			forcedConnectorClosed = false;
			DataStoredGenManager.LoginDetailesStatus ldStatus;
			int loginMethod;
			// A pending redirect is consumed here; it forces the game settings to be fetched
			// again.
			boolean afterRedirect = changedConnectorSettings != null;
			changedConnectorSettings = null;
			// every failed step goes on to the next attempt; a completed login ends the process
			while ((retry++ < MAX_ATTEMPTS) && (!isKillProcess)) {
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "InitProcess run() while retry=" + retry);
				// An existing connection is switched to mode 2; a new one is opened in mode 2 and
				// must deliver some data before the run continues.
				if (connector.isConnection()) {
					connector.setConnectorMode(2);
					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() isConnection");
				} else {
					try {
						connector.openConnection(connectionTimeout, 2);
						if (waitFor(FLAG_ANY_DATA)) {
							MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() after connector.openConnection()");
						} else {
							return;
						}
					} catch (Exception e) {
						printWriter.print("problem open connection:\n");
						e.printStackTrace(printWriter);
						printWriter.print("\n");
						MyLog.printException(this, e);
						connector.closeConnection();
						// close connection and retry once more with double time
						if (retry == 1) {
							connectionTimeout *= 2;
						}
						continue;
					}
				}

				// Game settings are fetched when none are stored, when login code 2 asks for them,
				// or after a redirect.
				if (AppGenManager.getInstance().getDB().getGameSettingsData() == null || loginCode == 2 || afterRedirect) { 
					if (!getGameSetting()) {
						continue;
					}
					if (!waitFor(FLAG_INIT_GAME_SETTINGS)) {
						return;
					}
				}

				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() after getGameSettingsData()");
				// Goods are fetched only while no categories are stored, sent directly with no
				// tracked reply or session requirement.
				if (AppGenManager.getInstance().getDB().getGoodsCategories() == null) {
					if (!getList(new StringProtocol(), "VirtualGoods", -1, -1, -1, false, false, false, false)) {
						continue;
					}
					if (!waitFor(InitProcess.FLAG_INIT_GOODS)) {
						return;
					}
				}
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() after LIST_TYPE_VIRTUAL_GOODS");

				// The login details were loaded when the run started.
				ldStatus = loginDetailes.getDetailesStatus();
				loginMethod = loginDetailes.getLoginMethod();
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() loginDetailesStatus=" + ldStatus + "  loginMethod=" + loginMethod);
				Facebook fb = mFbConnect.getFacebook();
				// With no stored login details, login is skipped and the run still completes.
				if (ldStatus != DataStoredGenManager.LoginDetailesStatus.NONE) {
					switch (loginMethod) {
					case LOGIN_METHOD_REGULAR:
						if (login(loginDetailes.getLoginName(), loginDetailes.getLoginPass(), loginCode, true)) {
							if (waitFor(InitProcess.FLAG_INIT_LOGIN_INFO)) {
								AppGenManager.getInstance().getDB().saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_REGULAR, null, AppGenManager.getInstance().getDB().getAccountId());
							} else {
								return;
							}
						} else {
							continue;
						}
						break;
					case ApplicationGenAPI.LOGIN_METHOD_FACEBOOK:
						GameSettingsGenData gsd = AppGenManager.getInstance().getDB().getGameSettingsData();
						boolean needFbLoginByTime = AppGenManager.getInstance().getDB().needFbLoginByTime(gsd.facebookLoginDays);
						// mustFbConnect is false only when trusted Facebook connect is allowed and
						// no fresh login is due by facebookLoginDays; only then is the stored uid
						// and account id tried first.
						boolean mustFbConnect = gsd.trustFacebookConnect && !needFbLoginByTime ? false : true;
						MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit():", "\nmustFbConnect=" + mustFbConnect, "\nloginDetailes.getLoginFbUid()=" + loginDetailes.getLoginFbUid
								(), "\nloginDetailes.getLoginAccountId()=" + loginDetailes.getLoginAccountId(), "\nneedFbLoginByTime=" + needFbLoginByTime, "\nLOGIN_KEY_FACEBOOK_LAST_LOGIN=" +
								AppGenManager.getInstance().getDB().getStringValue("Facebook last login"), "\nfb AccessToken=" + fb.getAccessToken());
						if (!mustFbConnect && loginDetailes.getLoginFbUid() != null && loginDetailes.getLoginAccountId() != null
								&& loginFB(null, loginDetailes.getLoginFbUid(), loginDetailes.getLoginAccountId(), loginCode, true)) {
							if (waitFor(InitProcess.FLAG_INIT_LOGIN_INFO)) {
								loggedinFBWithTrusted = true;
								break;
							} else {
								return;
							}
						}

						if (ldStatus == DataStoredGenManager.LoginDetailesStatus.EXIST_NOT_VALID) { // trust data, login method is facebook and session is not valid
							// FbApiConnect is forced past processMsgQueue so the UI can start a
							// Facebook login now. LoginRequestListener wakes the process with
							// FLAG_INIT_LOGIN_FB when the login succeeds.
							listenerDataObjectReciver(new DataObject[] { new DataObject(getEnumWrapper("FbApiConnect")) }, true);
							if (!waitFor(InitProcess.FLAG_INIT_LOGIN_FB)) {
								return;
							}
						}
						// A valid session logs in with its token and uid, and the stored details
						// are refreshed. Without a valid session the pass continues with the next
						// attempt.
						if (fb.isSessionValid() && loginFB(fb.getAccessToken(), mFbConnect.getFbUid(), null, loginCode, true)) {
							if (waitFor(InitProcess.FLAG_INIT_LOGIN_INFO)) {
								AppGenManager.getInstance().getDB().saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, getFbUid(),
										AppGenManager.getInstance().getDB().getAccountId());
								break;
							} else {
								return;
							}
						}
						continue;
					case ApplicationGenAPI.LOGIN_METHOD_GUEST:
						if (loginDetailes.getLoginAccountId() != null && loginDetailes.getLoginSignature() != null && loginGuest(loginDetailes.getLoginAccountId(), loginDetailes.getLoginSignature(),
								loginCode, true)) {
							if (waitFor(InitProcess.FLAG_INIT_LOGIN_INFO)) {
								AppGenManager.getInstance().getDB().saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_GUEST, null, AppGenManager.getInstance().getDB().getAccountId());
							} else {
								return;
							}
						} else {
							continue;
						}
						break;
					default:
						break;
					}
				}

				// Only runs started through startAPI end the busy state here.
				if (isProcess) {
					listenerStopRequest(EnumWrapperGen.DataTypes.END_PROCESS, null);
				}

				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), new Object[] { new StringBuilder("lastRequest = ").append((lastRequest != null ? (Object) lastRequest.getMessage() : (Object) lastRequest)).append(
						" [send times: ").append(lastRequest != null ? lastRequest.getSendRetries() : 0).append("]").toString() });
				// The request that led to the reconnect is replayed once and restamped, so its
				// timeout counts from now.
				boolean sendLastMessage = lastRequest != null && lastRequest.getSendRetries() > 0;
				if (sendLastMessage) {
					lastRequest.setSendTime(System.currentTimeMillis());
					connector.sendQueue(lastRequest);
					if (lastRequest.isSynchronic()) {
						lastMessageSendTime = System.currentTimeMillis();
					}
					MyLog.printLog(this, "sendLastMessage = " + sendLastMessage);
					listenerStartRequest(lastRequest.isSynchronic());
					lastRequest = null;
				}
				// Back to mode 1, and the attempt counters and the init flag are reset.
				connector.setConnectorMode(1);
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "we got here - the init was successful");
				initAttempts = 0;
				reconnectBeforeDefaultAttempts = 0;
				wasInit = true;
				// InitData goes to the front of the held data. initAPIProcess is cleared before
				// delivery, so listenerDataObjectReciver sends the objects to the listener instead
				// of back into processMsgQueue.
				processMsgQueue.add(0, new InitData(getEnumWrapper("InitData"), loginCode));
				initAPIProcess = null;
				DataObject[] doa = new DataObject[processMsgQueue.size()];
				processMsgQueue.toArray(doa);
				listenerDataObjectReciver(doa);
				return;
			}

			// Only an exhausted loop reports; a killed run stays silent. Example: three failed
			// passes leave retry at 4, and 4 > MAX_ATTEMPTS posts a connection problem with the
			// collected details.
			if ((retry > MAX_ATTEMPTS) && (!isKillProcess)) {
				postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 0, true, new Exception((retry + " > MAX_ATTEMPTS") + result.toString()),
						false, true);
			}
		}

		@Override
		protected void executeKill() {
			super.executeKill();

			// Same ordering as on success: the field is cleared before the held data is flushed,
			// so it reaches the listener. No InitData is added, and the connector returns to mode
			// 1.
			initAPIProcess = null;
			if (connector != null) {
				connector.setConnectorMode(1);
			}
			if (!processMsgQueue.isEmpty()) {
				DataObject[] doa = new DataObject[processMsgQueue.size()];
				processMsgQueue.toArray(doa);
				listenerDataObjectReciver(doa);
			}
		}
	}

	/**
	 * 
	 * @param st
	 * @param prefix
	 * @param isOneTime
	 *            is the action for the table or is for all players currently atached to the table
	 */
	protected abstract void parseGameAction(StringProtocol st, String prefix, boolean isOneTime, ArrayList<DataObject> list) throws Exception;

	public abstract ButtonGenData createButton(StringProtocol st, String prefix) throws Exception;

	public abstract ButtonGenData createButton(Enum<?> buttonEnum, int action, String text);

	public abstract ButtonGenData createButton(Action buttonAction, String targetText, String bottomText);

	/**
	 * The result is stored on every GameSettings and ChangeCulture reply. Its Facebook and
	 * threshold fields are read throughout this class.
	 */
	protected abstract GameSettingsGenData createGameSettings(StringProtocol st) throws Exception;

	public abstract void init();

	/**
	 * parseData reads code, buttons, message and the redirect address and port from the result.
	 */
	protected abstract ServerErrorGenData createServerError(StringProtocol st) throws Exception;

	/**
	 * Called with an empty prefix for ServerPopup messages, and with "Popups<i>." for popups
	 * embedded in other messages.
	 */
	protected abstract PopUpGenData createServerPopupData(StringProtocol st, String prefix) throws Exception;

	protected abstract TableGenData createTableData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception;

	/**
	 * Used as the register button's action in the complete-registration reminder popup.
	 */
	protected abstract Action createMoveToLoginRegisterScreenAction();

	/**
	 * called when the init process is starting
	 */
	protected void onInitProcessStart() {
	};

	/**
	 * called when adding the locale data to the login message. You can add additional data regarding to the user locale [=language and country]
	 * 
	 * @param st
	 */
	protected void addLocaleDataToMessage(StringProtocol st, boolean addName) {
	}

	// ////////////////////////////////FB/////////////////////////////////////
	public String getFacebookToken() {
		return mFbConnect.getFacebook().getAccessToken();
	}

	public FBConnect getFBconnect() {
		return mFbConnect;
	}

	public boolean isLoggedinFBWithTrusted() {
		return loggedinFBWithTrusted;
	}

	public String getFbUid() {
		return mFbConnect.getFbUid();
	}

	public void fbConnect(Activity activity, ActivityRequestListener meRequest, boolean mustAuthorize, String... permitions) {
		// Clears startRequestTime, which pauses the timeout scan in run() while the Facebook flow
		// runs. The game settings must already be loaded, since their single-sign-on flag is read.
		startRequestTime = NO_TIME;
		mFbConnect.login(activity, meRequest, AppGenManager.getInstance().getDB().getGameSettingsData().facebookSingleSignOn, mustAuthorize, permitions);
	}

	public void fbAsyncRequest(String graphPath, AsyncFacebookRunner.RequestListener listener) {
		// Also pauses the timeout scan before handing the request to the Facebook helper.
		startRequestTime = NO_TIME;
		mFbConnect.request(graphPath, listener);
	}

	private class LoginRequestListener implements SessionEvents.AuthListener {
		public LoginRequestListener() {
		}

		@Override
		public void onAuthSucceed() {
			// The waiting init is woken at FLAG_INIT_LOGIN_FB only when a token exists and an init
			// is running. After a reported logout, the first successful auth is logged to the
			// server once.
			MyLog.printLog(this, "onAuthSucceed!!!!");

			MyLog.printLog(this, "actionFB() initAPIProcess = " + String.valueOf(initAPIProcess));
			if (getFacebookToken() != null && initAPIProcess != null) {
				initAPIProcess.wakeUp(InitProcess.FLAG_INIT_LOGIN_FB);
			}
			if (expectingFBLogin) {
				postErrorToServer(null, "FB connect succeed after logout");
				expectingFBLogin = false;
			}
			AppGenManager.getInstance().getDB().updateLastFBLogin();
		}

		@Override
		public void onAuthFail(String error, int errorCode) {
			MyLog.printLog(this, "onAuthFail!!!!");
			// Error code -9 is not reported here; its text is handed to the logout listener, which
			// reports it when the logout finishes. Any other code posts problem 4, which may lead
			// to a silent relogin with trusted data.
			if (errorCode != -9) {
				Exception err = new Exception("API onAuthFail:\n" + error);
				postProtocolProblem("You're not connected to Facebook.\nPlease press the Re-connect button in order to login.", 4, false, err, true, true);
			}else{
				expectingLogoutError = true;
				logoutRequestListener.setLogoutError(error);
				
			}
		}
	}

	/**
	 * onLogoutBegin shows a busy state and marks the finish as an error to report. onLogoutFinish
	 * then stops the busy state, posts problem 4 with the recorded error and arms the post-logout
	 * success log.
	 */
	private class LogoutRequestListener implements SessionEvents.LogoutListener{

		/**
		 * Text recorded by onAuthFail for error code -9, used in the report when the logout
		 * finishes.
		 */
		String error;
		
		public void setLogoutError(String error){
			this.error=error;
		}
		
		
		@Override
		public void onLogoutBegin() {
			MyLog.printLog(this, "onLogoutBegin");
			if (protocolListener != null) {
				protocolListener.startRequest(true, "Login out...");
			}
			expectingLogoutError = true;
			mFbConnect.logout(AppGenManager.getInstance());
		}

		@Override
		public void onLogoutFinish() {
			if (expectingLogoutError) {
				if (protocolListener != null) {
					protocolListener.stopRequest();
				}
				Exception err = new Exception("API onLogoutFinish:\n" + error);
				postProtocolProblem("You're not connected to Facebook.\nPlease press the Re-connect button in order to login.", 4, false, err, true, true);
				expectingLogoutError = false;
				expectingFBLogin = true;
			}
		}
		
	}

	// /////////////////////////////End FB//////////////////////////////////////

	// //////////////////////////In App Billing////////////////////////////////////////
	private boolean isInAppBillingSupported(Activity activity) {
		// Platform versions below SDK 4 are unsupported; otherwise the result comes from
		// initInAppBilling.
		return Integer.parseInt(Build.VERSION.SDK) < 4 ? false : initInAppBilling(activity);
	}

	/**
	 * 
	 * @return one of <code>IN_APP_BILLING_NOT_SUPORTED/IN_APP_BILLING_SUPPORTED/IN_APP_BILLING_SUPPORTED_NEED_UPDATE</code>
	 */
	public int getInAppBillingSupport(Activity activity) {
		// When support is reported, the handler already exists, so its market-update check decides
		// between the two supported values.
		return isInAppBillingSupported(activity) ? (mDragonInnAppHandler.isMarketVersionNeedUpdate() ? IN_APP_BILLING_SUPPORTED_NEED_UPDATE : IN_APP_BILLING_SUPPORTED) : IN_APP_BILLING_NOT_SUPORTED;
	}

	public boolean initInAppBilling(Activity activity) {
		boolean isSupported;
		// Unsupported below SDK 4 or without an activity. The handler and service are created once
		// with the first activity, but support is checked again on every call.
		if (Integer.parseInt(Build.VERSION.SDK) < 4) {
			isSupported = false;
		} else if (activity == null) { // in case non activity needed
			isSupported = false;
		} else {
			if (!wasInAppInit) {
				wasInAppInit = true;
				mDragonInnAppHandler = new DragonInAppHandler(activity);
				mBillingService = new BillingService();
				mBillingService.setContext(activity);
				ResponseHandler.register(mDragonInnAppHandler);
			}
			isSupported = mBillingService.checkBillingSupported();
			if (!isSupported) {
				MyLog.printLog(this, "InApp Problem - CANNOT_CONNECT");
			}
		}
		return isSupported;
	}

	public void inAppPurchaseRequest(Activity activity, String productId, String devPayLoad) {
		// A refused purchase request is reported to the listener as internal message type 2 with
		// RESULT_BILLING_UNAVAILABLE.
		if (!mBillingService.requestPurchase(productId, devPayLoad)) {
			sendInternalInAppMsg(2, Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		}
	}

	public void sendInternalInAppMsg(int msgType, Consts.ResponseCode responseCode) {
		// Every non-OK code removes the restore-delay marker. The internal message goes through
		// the normal delivery path, so a running init holds it back.
		switch (responseCode) {
		case RESULT_OK:
			break;
		default: // the same process for any other error message becuase we can;t get purchase again
			AppGenManager.getInstance().getDB().delete("InApp Restore Waiting Delay");
			break;

		}
		listenerDataObjectReciver(new DataObject[] { new InAppInternalPaymentData(getEnumWrapper("InternalInAppMsg"), msgType, responseCode) });
	}

	public void restoreGoogleTransactions(Activity activity) {
		// Restores only while the marker exists. It is deleted after a confirmed verification or
		// after a non-OK billing result.
		String longDelay = AppGenManager.getInstance().getDB().getStringValue("InApp Restore Waiting Delay");
		if ((longDelay != null)) {
			if (isInAppBillingSupported(activity)) {
				mBillingService.restoreTransactions();
			}
		}
	}

	// /////////////////////////////End In App Billing////////////////////////////////////////

	/***
	 * 
	 * @param message
	 *            mimic the message sent from server use only to test the client application
	 */
	public void sendTestMessage(String message) {
		// Feeds text into the reply path as if the server had sent it, appending "|MUId=" with the
		// current message counter.
		message = message.trim();
		StringProtocolBundle bundle = new StringProtocolBundle(0);
		bundle.setMessage(message + "|MUId=" + messageId);
		stringProtocolResponse(new StringProtocolBundle[] { bundle });
	}

	protected boolean sendOfflineMessages(String type) {
		// Answers three message types with canned replies, sending two of them for Login. Any
		// other type returns false and gets no reply.
		boolean res = true;

		if (type.equals("GetGameSettings")) {
			sendTestMessage(
					"~Type=GameSettings|UtcServerTime=1314111287310|BaseDownloadUrl=http://img.gamehost.example/Android/XXLarge/|ChatActive=True|CreditCardClearanceMethod=4|TranslationVersion=1|FacebookActive=True|FacebookApplicationId=FACEBOOK_APP_ID_PLACEHOLDER|FacebookLoginDays=1|FacebookSingleSignOn=True|FAQLink=http://www.gamehost.example/faq.html|GoodsVersion=2|HelpUrl=http://m.gamehost.example/LiveHoldem|LoggerUrl=http://cl.gamehost.example/Default.aspx?client%3D1@AndroidMobile@Google|MessageTimeOut=20000|PostToMarketActive=False|RateUsActive=True|RateUsText=If you enjoy our game, please take the time to rate & feedback us on the Android Market.\nThis will allow us to continue providing you with the best gameplay on our free Poker application.|RateUsTitle=Please rate us|ShareDownloadUri=http://www.gamehost.example/DownloadApk.aspx?ClientName%3D{CLIENTNAME}&ExternalId%3D{EXTERNALID}|ShareMailSubject=Play Live Holdem Poker Pro against me|ShareTitle=Share Live Holdem Pro via|SupportLink=http://www.gamehost.example/support/?ExternalId%3D{EXTERNALID}&SessionId%3D{SESSIONID}|TapjoyActive=False|PlatinumPort=9450|TournamentsActive=True|TournamentPort=9500|VersionDownloadUri=market://details?id%3Dcom.telletia.liveholdempro|WidgetHelpLink=http://m.gamehost.example/liveholdem/widgethelp.aspx|YouTubeLink=http://www.youtube.com/watch?v%3DN8AVzTjN5Sw|YouTubeLinkNotify=True|ZongActive=True|ComposeMessagesActive=True|IMMaxMessageLength=140|ScreenNameRegex=^(?!.* .* )[\\w ]{2,20}$|TrustFacebookConnect=True|MUId=1|MUIdServerIn=1314111287312|MUIdServerOut=1314111287312");
		} else if (type.equals("Login")) {
			sendTestMessage(
					"~Type=LoginInfo|LoginMethod=1|Signature=SIGNATURE_PLACEHOLDER|SessionId=373d6591-ccdf-4792-9b86-6fd6f7363775|GameServerDisplayName=Server 1|NewConversations=0|Account.AccountId=79c6314c-c8c7-4b17-ad86-6bfbdb889942|Account.Name=Test Player|Account.ImageUrl=http://graph.facebook.com/1000000000/picture?type%3Dnormal|Account.Balance=3000|Account.Rank=1|Account.DiamondsBalance=0|Account.OnlineFriendsCount=0|Account.RegistrationProccess=25%25|Account.UpperExperienceLevel=100|Account.LowerExperienceLevel=0|Account.Experience=0|UtcServerTime=1320751625947|Popups0.Title=You have won|Popups0.Subtitle=a welcome bonus of 2,500 Battle coins!|Popups0.Text=Come back tomorrow for more coins!|Popups0.Type=1|Popups0.Buttons.~Count=0|Popups1.Title=You have just received|Popups1.Subtitle= 500 In-Game coins|Popups1.Text=For using Facebook Connect|Popups1.Type=1|Popups1.Buttons.~Count=0|DownloadGames.~Count=0|Popups.~Count=2|MUId=1320751595038_3|MUIdServerIn=1320751624479|MUIdServerOut=1320751625948|MUIdServerAlazBeginOut=1320751625948");
			sendTestMessage("~Type=ServerPopup|Title=Great Job!|Subtitle=Your new position is #1|Text=You have passed 'yyyyy' on the leader board|ImageUrl=Avatars/default_small.png|Type=13|Buttons.~Count=0|MUIdServerAlazBeginOut=1320755572949");
		} else if (type.equals("AccountInfo")) {
			sendTestMessage(
					"~Type=AccountInfo|AccountId=5374dfd4-9722-4fba-8ce8-2e8abc779c91|Name=Live poker|ImageUrl=Avatars/avatar_male1_small.png|Balance=19980|DiamondsBalance=0|Rank=1|LastAchievement.Url=Goods/PlayerStatus/vip_small.png|LastAchievement.Description=VIP Player|RegistrationProccess=0%25|UpperExperienceLevel=49|LowerExperienceLevel=0|Experience=0|MUId=5|MUIdServerIn=1313592743769|MUIdServerOut=1313592743769");
		} else {
			res = false;
		}
		return res;
	}

	protected boolean sendOfflineListMessages(String listType) {
		// Answers two list names with canned replies; any other name returns false.
		boolean res = true;
		if (listType.equals("VirtualGoods")) {
			sendTestMessage(
					"~Type=VirtualGoods|Elements.~Count=1|Elements0.TotalCount=16|Elements.TotalCount=1|Elements0.Goods.~Count=16|Elements0.ListCode=3|Elements0.Title=Foods|Elements0.StartIndex=0|Elements0.Goods0.Name=Icecream|Elements0.Goods0.Price=1|Elements0.Goods0.Currency=6|Elements0.Goods0.Id=25|Elements0.Goods0.SmallImageUrl=Goods/Foods/ice_cream_small.png|Elements0.Goods0.BigImageUrl=Goods/Foods/ice_cream_big.png|Elements0.Goods1.Name=Lemonade|Elements0.Goods1.Price=2|Elements0.Goods1.Currency=6|Elements0.Goods1.Id=3|Elements0.Goods1.SmallImageUrl=Goods/Drinks/drink_capirinha_small.png|Elements0.Goods1.BigImageUrl=Goods/Drinks/drink_capirinha_big.png|Elements0.Goods2.Name=Cranberry|Elements0.Goods2.Price=2|Elements0.Goods2.Currency=6|Elements0.Goods2.Id=10|Elements0.Goods2.SmallImageUrl=Goods/Drinks/drink_sotb_small.png|Elements0.Goods2.BigImageUrl=Goods/Drinks/drink_sotb_big.png|Elements0.Goods3.Name=Maki-sushi|Elements0.Goods3.Price=3|Elements0.Goods3.Currency=6|Elements0.Goods3.Id=27|Elements0.Goods3.SmallImageUrl=Goods/Foods/Maki-sushi_small.png|Elements0.Goods3.BigImageUrl=Goods/Foods/Maki-sushi_big.png|Elements0.Goods4.Name=Cookies|Elements0.Goods4.Price=30|Elements0.Goods4.Currency=5|Elements0.Goods4.Id=16|Elements0.Goods4.SmallImageUrl=Goods/Foods/Cookies_small.png|Elements0.Goods4.BigImageUrl=Goods/Foods/Cookies_big.png|Elements0.Goods5.Name=Lollipop|Elements0.Goods5.Price=30|Elements0.Goods5.Currency=5|Elements0.Goods5.Id=26|Elements0.Goods5.SmallImageUrl=Goods/Foods/lollipop_small.png|Elements0.Goods5.BigImageUrl=Goods/Foods/lollipop_big.png|Elements0.Goods6.Name=AppleJuice|Elements0.Goods6.Price=50|Elements0.Goods6.Currency=5|Elements0.Goods6.Id=2|Elements0.Goods6.SmallImageUrl=Goods/Drinks/drink_brown_ale_small.png|Elements0.Goods6.BigImageUrl=Goods/Drinks/drink_brown_ale_big.png|Elements0.Goods7.Name=Cupcake|Elements0.Goods7.Price=50|Elements0.Goods7.Currency=5|Elements0.Goods7.Id=17|Elements0.Goods7.SmallImageUrl=Goods/Foods/Cupcake_small.png|Elements0.Goods7.BigImageUrl=Goods/Foods/Cupcake_big.png|Elements0.Goods8.Name=Croissant|Elements0.Goods8.Price=95|Elements0.Goods8.Currency=5|Elements0.Goods8.Id=20|Elements0.Goods8.SmallImageUrl=Goods/Foods/croissant_small.png|Elements0.Goods8.BigImageUrl=Goods/Foods/croissant_big.png|Elements0.Goods9.Name=Soda|Elements0.Goods9.Price=100|Elements0.Goods9.Currency=5|Elements0.Goods9.Id=18|Elements0.Goods9.SmallImageUrl=Goods/Foods/CocaCola_small.png|Elements0.Goods9.BigImageUrl=Goods/Foods/CocaCola_big.png|Elements0.Goods10.Name=Sodalight|Elements0.Goods10.Price=100|Elements0.Goods10.Currency=5|Elements0.Goods10.Id=19|Elements0.Goods10.SmallImageUrl=Goods/Foods/ColaDiet_small.png|Elements0.Goods10.BigImageUrl=Goods/Foods/ColaDiet_big.png|Elements0.Goods11.Name=RootBeer|Elements0.Goods11.Price=100|Elements0.Goods11.Currency=5|Elements0.Goods11.Id=11|Elements0.Goods11.SmallImageUrl=Goods/Drinks/drink_stout_small.png|Elements0.Goods11.BigImageUrl=Goods/Drinks/drink_stout_big.png|Elements0.Goods12.Name=Doughnut|Elements0.Goods12.Price=150|Elements0.Goods12.Currency=5|Elements0.Goods12.Id=21|Elements0.Goods12.SmallImageUrl=Goods/Foods/doughnut_small.png|Elements0.Goods12.BigImageUrl=Goods/Foods/doughnut_big.png|Elements0.Goods13.Name=Fries|Elements0.Goods13.Price=220|Elements0.Goods13.Currency=5|Elements0.Goods13.Id=22|Elements0.Goods13.SmallImageUrl=Goods/Foods/fries_small.png|Elements0.Goods13.BigImageUrl=Goods/Foods/fries_big.png|Elements0.Goods14.Name=LimeJuice|Elements0.Goods14.Price=300|Elements0.Goods14.Currency=5|Elements0.Goods14.Id=12|Elements0.Goods14.SmallImageUrl=Goods/Drinks/drink_vodka_tonik_small.png|Elements0.Goods14.BigImageUrl=Goods/Drinks/drink_vodka_tonik_big.png|Elements0.Goods15.Name=YogurtDrink|Elements0.Goods15.Price=350|Elements0.Goods15.Currency=5|Elements0.Goods15.Id=14|Elements0.Goods15.SmallImageUrl=Goods/Drinks/drink_white_russian_small.png|Elements0.Goods15.BigImageUrl=Goods/Drinks/drink_white_russian_big.png|Elements0.Goods16.Name=Hotdog|Elements0.Goods16.Price=350|Elements0.Goods16.Currency=5|Elements0.Goods16.Id=24|Elements0.Goods16.SmallImageUrl=Goods/Fo");
		} else if (listType.equals("Servers")) {
			sendTestMessage(
					"~Type=List|~Name=Servers|Elements0.Name=Magic 2|Elements0.Address=203.0.113.10|Elements0.Port=9400|Elements1.Name=Magic 3|Elements1.Address=203.0.113.11|Elements1.Port=9400|Elements2.Name=Server 4|Elements2.Address=203.0.113.12|Elements2.Port=9400|Elements3.Name=Magic 5|Elements3.Address=203.0.113.13|Elements3.Port=9400|Elements.~Count=4|MUId=9|MUIdServerIn=1313986289204");
		} else {
			res = false;
		}
		return res;
	}

	private String getListType(String message) {
		String s = null;
		// Splits on '|' and then '=', and returns the value of the first ~Name key, or null.
		// Example: "~Type=GetList|~Name=Servers" gives "Servers".
		String[] values = message.split("\\|");
		for (int i = 0; i < values.length; i++) {
			String[] keyValue = values[i].split("=");
			if (keyValue[0].equals("~Name")) {
				s = keyValue[1];
				break;
			}
		}
		return s;
	}
}
