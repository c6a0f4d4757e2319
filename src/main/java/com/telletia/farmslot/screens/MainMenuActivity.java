/*
 * Shows the game's main menu as one ListView whose rows change with a screen mode: main, free
 * coins or settings. setScreenMode builds two parallel lists for the current mode: row captions in
 * data and the matching MenuActions in element, at the same indices. MyAdapter draws the captions,
 * and the click listener looks up the action at the tapped position and hands it to the handler
 * for that mode. Server data objects arrive in dataObjectReceiver, which posts messages to
 * MyHandler so the header, menu and player stats dialog are updated on the UI thread. Sign out
 * registers a logout listener, then routes to the login or welcome screen.
 */
package com.telletia.farmslot.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PlayerInfoDialog;
import com.telletia.farmslot.components.PlayerInfoTitle;
import com.telletia.farmslot.protocol.EnumWrapper;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.facebook.SessionEvents;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.heyzap.sdk.HeyzapLib;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;

public class MainMenuActivity extends ApplicationActivity {

	/*
	 * INTENT FLAGS
	 */
	public static final String FLAG_TO_SCREEN = "Screen";
	public static final String FLAG_TO_CROSS_APP = "External Package";
	/**
	 * Boolean extra; when true, onCreate and onNewIntent each request fresh account info.
	 */
	public static final String FLAG_TO_ACCOUNT = "Account";

	/** Cross App Flags **/
	public static final String HASH_KEY_CROSS_APP_PKG_NAME = "Package Name";
	public static final String HASH_KEY_CROSS_APP_CLASS_NAME = "Class Name";

	/**
	 * Static, so the header image is scaled once in renderHeader and then reused by every later
	 * instance in the process, at the size first computed.
	 */
	private static Drawable logoHeaderBg;

	// screen mode

	public static final int NUM_OF_SCREEN_MODES = 3;
	/**
	 * Mode values also index the data and element arrays, so any mode passed to setScreenMode must
	 * lie in 0 to NUM_OF_SCREEN_MODES - 1.
	 */
	public static final int SCREEN_MODE_MAIN = 0;
	public static final int SCREEN_MODE_FREE_COINS = 1;
	public static final int SCREEN_MODE_SETTINGS = 2;


	//screen number

	public static final int GO_TO_SCREEN_MAIN = 0;
	public static final int GO_TO_SCREEN_EARN = 2;
	public static final int GO_TO_SCREEN_SETTINGS = 3;

	/**
	 * Action List Attributes
	 */
	ArrayList<String>[] data;
	/**
	 * Parallel to data: element[m].get(i) is the action of the row whose caption is
	 * data[m].get(i). Both arrays are allocated together, lazily, in setScreenMode.
	 */
	ArrayList<MenuActions>[] element;

	/**
	 * Rebuilt for every new row view in setListItems, so it only holds the drawable of the most
	 * recently created row.
	 */
	private StateListDrawable listBtnDrawables;
	/**
	 * Resource names looked up through BmpResourceManager for the normal and pressed row
	 * backgrounds.
	 */
	public static final String btn_default = "big_menu_btn";
	public static final String btn_clicked = "big_menu_btn_clicked";

	/**
	 * Current mode; the adapter, the click listener and the back key all read it to pick the
	 * active lists and behaviour.
	 */
	private int screenMode;

	/**
	 * Created lazily by MSG_START_PLAYER_INFO_DIALOG and dismissed and cleared in onPause, so a
	 * later request builds a new dialog.
	 */
	private PlayerInfoDialog playerStats;

	/**
	 * One-shot flag set by sign out: the next dispose skips AppManager.onDispose and resets the
	 * flag to false.
	 */
	private boolean avoidDispose = false;

	/*
	 * Activity result
	 */
	public static final String PROBLEM_MSG = "problem msg";
	// Activity Return Code
	public static final int REQUEST_CODE = 1001;
	public static final int RESULT_CODE = 1983;

	/**
	 * Request code for the payment screen started for a result; onActivityResult matches it
	 * against RESULT_CODE_SUCCESS_FROM_PAYMENT_SCREEN.
	 */
	public static final int REQUEST_CODE_FOR_PAYMENT_SCREEN = 2402;
	public static final int RESULT_CODE_SUCCESS_FROM_PAYMENT_SCREEN = 1712;
	
	/**
	 * When set, onRestart skips one account info request; onRestart clears it every time it runs.
	 */
	private boolean avoidGetAccountInfoOnRestart = false;

	/**
	 * Set after the Tapjoy offer wall is shown; the next onResume requests account info so the
	 * balance reflects earned coins, then clears it.
	 */
	private boolean needRefreshAccountInfo = false;

	/**
	 * Must exist before the first setScreenMode call, which calls notifyDataSetChanged on it.
	 */
	MyAdapter myAdapter;

	/**
	 * Built by setBackScreenButton and setSettingsBtn and handed to the PlayerInfoTitle
	 * constructor.
	 */
	View.OnClickListener backBtnListener;
	View.OnClickListener settingsBtnListener;

	PlayerInfoTitle header;

	/**
	 * Read once from BmpResourceManager; all header, list and row sizes are fractions of these
	 * values.
	 */
	private int screenHeight;
	private int screenWidth;

	/**
	 * Setup runs only when checkIntentFinishFlag returns false for the launch intent; otherwise no
	 * view, adapter, header or handler is created here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.printLog(this, "Oncreate", this);
		
		Intent intent = getIntent();
		
		if (!checkIntentFinishFlag(getIntent(), false)) {
			
			
			AppManager manager = AppManager.getInstance();
			
			/*
			 * initiate the IAB product
			 */
			manager.getApi().initInAppBilling(this);
			
			// Earlier in-app purchases are restored only when the game settings enable it.
			GameSettingsData gsd = manager.getDB().getGameSettingsData();
			if(gsd.restoreInAppActive)
				manager.getApi().restoreGoogleTransactions(this);
			
			boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT,
					false);
			if (refreshAccount) {
				MyLog.printLog(this, "onCreate FLAG_TO_ACCOUNT");
				manager.getApi().getAccountInfo(false);
			}

			screenHeight = BmpResourceManager.getInstance().getScreenHeight();
			screenWidth = BmpResourceManager.getInstance().getScreenWidth();
			
			findViewById(R.id.MainMenuLayout).setBackgroundDrawable(AppManager.getMenuBg());

			// The adapter is created before setScreenMode because setScreenMode notifies it at its
			// end.
			myAdapter = new MyAdapter();
			// Starting mode comes from the FLAG_TO_SCREEN extra, defaulting to the main list.
			screenMode = intent.getIntExtra(FLAG_TO_SCREEN, SCREEN_MODE_MAIN);
			setScreenMode(screenMode ,false);

			ListView listView = (ListView) findViewById(android.R.id.list);
			listView.setAdapter(myAdapter);
			// The adapter shows data[screenMode] in the same order as element[screenMode], so the
			// tapped position picks the matching action directly.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) {
					MenuActions action = element[screenMode].get(position);
					switch (screenMode) {
					case SCREEN_MODE_MAIN:
						onMainItemAction(action);
						break;
					case SCREEN_MODE_FREE_COINS:
						onEarnChipsItemAction(action);
						break;
					case SCREEN_MODE_SETTINGS:
						onSettingsItemAction(action);
						break;
					}
				}
			});

			// Both listeners must exist before the header is constructed below, since it receives
			// them.
			setBackScreenButton();

			setSettingsBtn();

			// The header is built only once per instance.
			if (header == null)
				header = new PlayerInfoTitle(this, this, backBtnListener,
						settingsBtnListener);

			// List sizing and header rendering use the screen size read above, so they run after
			// it.
			setListSize();

			renderHeader();

			// handler
			mHandler = new MyHandler();
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.listlayout_with_playerinfo_header);
	}

	/*
	 * handler
	 */
	// Message Parameters:
	private final static int MSG_UPDATE_HEADER_VIEW = 0;
	private final static int MSG_UPDATE_MESSAGES = 1;
	private final static int MSG_START_PLAYER_INFO_DIALOG = 2;

	private Handler mHandler;

	public Handler getHandler() {
		return mHandler;
	}

	private void refreshMenu() {
		setScreenMode(screenMode, true);
	}

	/**
	 * Lists for a mode are rebuilt only when missing or when forceUpdate is set; otherwise the
	 * cached lists are kept and only the adapter is notified. Callers pass true whenever captions
	 * may be stale, such as the message count or the happy hour label.
	 */
	public void setScreenMode(int screenMode, boolean forceUpdate) {
		this.screenMode = screenMode;

		DataStoredManager db = AppManager.getInstance()
				.getDB();
		if ((data == null || data[screenMode] == null) || forceUpdate) {
			if (data == null) {
				// Both arrays are created together, so element is non-null whenever data is.
				data = new ArrayList[NUM_OF_SCREEN_MODES];
				element = new ArrayList[NUM_OF_SCREEN_MODES];
			}

			// Fresh lists replace the old ones, so row indices restart at 0 and match between data
			// and element.
			element[screenMode] = new ArrayList<MenuActions>();
			data[screenMode] = new ArrayList<String>();

			switch (screenMode) {

			case SCREEN_MODE_MAIN:
				// Main mode shows the logo image; the two sub modes hide it and show a text title
				// instead.
				findViewById(R.id.LogoBackground).setVisibility(View.VISIBLE);
				findViewById(R.id.TextBackground).setVisibility(View.GONE);

				// PLAY_NOW is always the first main row; the rest depend on login method and game
				// settings.
				data[screenMode].add(db.getTranslation("PLAY_NOW")
						.toUpperCase());
				element[screenMode].add(MenuActions.PLAY_NOW);

				// login method 2 is a guest login
				if (db.getLoginDetailes().getLoginMethod() == 2) {
					data[screenMode].add(db.getTranslation("BUTTON_REGISTER")
							.toUpperCase());
					element[screenMode].add(MenuActions.COMPLETE_REGISTRATION);
				}

				// during happy hour the buy coins item shows a happy hour label
				if(isHappyHourActive())
					data[screenMode].add("HAPPY HOUR");
				else
					data[screenMode].add("BUY FARM COINS");
				// One GET_MORE_COINS action, whichever caption was chosen; MyAdapter also styles
				// this row during happy hour.
				element[screenMode].add(MenuActions.GET_MORE_COINS);

				if(db.getGameSettingsData() != null && db.getGameSettingsData().heyzapMainMenuActive){
					data[screenMode]
							.add("HEYZAP CHECK IN");
					element[screenMode]
							.add(MenuActions.HEYZAP_CHECK_IN);
				}
					
				data[screenMode].add("GET FREE COINS");
				element[screenMode].add(MenuActions.EARN_CREDITS);

				String messagesTxt = db.getTranslation("MESSAGES")
						.toUpperCase();
				// Example: with three new conversations the caption becomes the upper-cased
				// translation followed by " (3)"; with none it has no count.
				int msgCount = db.getNewConversationsCount();
				if (msgCount > 0) {
					messagesTxt += " (" + msgCount + ")";
				}
				data[screenMode].add(messagesTxt);
				element[screenMode].add(MenuActions.MESSAGES);

				if(db.getGameSettingsData() != null && db.getGameSettingsData().rateUsActive){
					data[screenMode].add("RATE US");
					element[screenMode].add(MenuActions.RATE_US);
				}

				data[screenMode].add("LEADERBOARD");
				element[screenMode].add(MenuActions.LEADER_BOARD);

				data[screenMode].add(db.getTranslation("HELP").toUpperCase());
				element[screenMode].add(MenuActions.HELP);
				

				break;
			// Free coins mode may end up with no rows at all when no condition below holds.
			case SCREEN_MODE_FREE_COINS:
				findViewById(R.id.LogoBackground).setVisibility(View.GONE);
				TextView tv =(TextView) findViewById(R.id.TextBackground);
				tv.setVisibility(View.VISIBLE);
				tv.setText("GET FREE COINS");
				
				
				
				if (db != null && db.getLoginDetailes().getLoginMethod() != 2) {
					data[screenMode].add("FACEBOOK CONNECT");
					element[screenMode].add(MenuActions.FACEBOOK_CONNECT);
				}
				
				if (db != null && db.getGameSettingsData()!= null && db.getGameSettingsData().tapJoyActive) {
					data[screenMode].add(db.getTranslation("OFFERS")
							.toUpperCase());
					element[screenMode].add(MenuActions.GET_CREDITS_TAPJOY);
				}
				
				if (db != null && db.getGameSettingsData()!= null && db.getGameSettingsData().rateUsLoterryActive) {
					data[screenMode].add("WIN 20K COINS!");
					element[screenMode].add(MenuActions.RANK_DAILY_DRAW);
				}
								
				// The games row appears only when at least one listed game has isExists false; a
				// null array or one with every game present adds nothing.
				DownloadGameData[] gamesData = db.getDownloadGames();
				if (gamesData != null)
				{
					boolean hasGames = false;
					for (DownloadGameData dgd : gamesData) {
						if (!dgd.isExists) {
							hasGames = true;
							break;
						}
					}
	
					if (hasGames)
					{
						data[screenMode].add("ACMEWORKS GAMES");
						element[screenMode].add(MenuActions.OFFERS);
					}
				}

				if(db.getGameSettingsData() != null && db.getGameSettingsData().heyzapActive){
					data[screenMode].add("HEYZAP CHECK IN");
					element[screenMode].add(MenuActions.HEYZAP_CHECK_IN);
				}

				// Build.VERSION.SDK is a string, so it is parsed; the mobile payment row needs an
				// API level above 3, telephony support and the setting enabled.
				if (Integer.parseInt(Build.VERSION.SDK) > 3) {
					if (db.getDeviceSupportTelephony()
							&& db.getGameSettingsData() != null
							&& db.getGameSettingsData().zongActive) {
						data[screenMode].add(db.getTranslation("MOBILE_PAYMENT")
								.toUpperCase());
						element[screenMode].add(MenuActions.MOBILE_BILL);
					}
				}
				break;
			// Settings mode always has the same eight rows; only the sound and music captions
			// depend on state.
			case SCREEN_MODE_SETTINGS:
				findViewById(R.id.LogoBackground).setVisibility(View.GONE);
				TextView settingsText =(TextView) findViewById(R.id.TextBackground);
				settingsText.setVisibility(View.VISIBLE);
				settingsText.setText(db.getTranslation("SETTINGS").toUpperCase());

				// Captions describe the action a tap performs, derived from the current state;
				// onSettingsItemAction replaces them after each toggle.
				data[screenMode].add(getToggeledSoundText().toUpperCase());
				element[screenMode].add(MenuActions.TOGGLED_SOUND);

				data[screenMode].add(getToggeledMusicText().toUpperCase());
				element[screenMode].add(MenuActions.TOGGLED_MUSIC);

				data[screenMode].add(db.getTranslation("BUTTON_SET_IMAGE")
						.toUpperCase());
				element[screenMode].add(MenuActions.CHANGE_IMAGE);

				data[screenMode].add(db.getTranslation("BUTTON_CHANGE_NICKNAME")
						.toUpperCase());
				element[screenMode].add(MenuActions.CHANGE_NICK_NAME);

				data[screenMode].add(db.getTranslation("CHANGE_PASSWORD")
						.toUpperCase());
				element[screenMode].add(MenuActions.CHANGE_PIN_CODE);

				data[screenMode].add(db.getTranslation("PLAYER_STATISTIC")
						.toUpperCase());
				element[screenMode].add(MenuActions.PLAYER_STATS);

				data[screenMode].add(db.getTranslation("ABOUT").toUpperCase());
				element[screenMode].add(MenuActions.ABOUT);

				data[screenMode].add(db.getTranslation("BUTTON_SIGN_OUT")
						.toUpperCase());
				element[screenMode].add(MenuActions.RESET_USER_DETAILS);
				break;
			}
		}

		// Also an empty list is notified: the free coins list of a guest may have no entry.
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * A new intent always forces a rebuild; the FLAG_TO_SCREEN value is used directly as the mode
	 * index, defaulting to 0.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if (!checkIntentFinishFlag(intent, false)) {
			int goToScreen = intent.getIntExtra(FLAG_TO_SCREEN,
				GO_TO_SCREEN_MAIN);

			setScreenMode(goToScreen, true);

			boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT,
				false);
			if (refreshAccount) {
				MyLog.printLog(this, "onNewIntent FLAG_TO_ACCOUNT");
				AppManager.getInstance().getApi().getAccountInfo(false);
			}
		}
	}

	/**
	 * The header is refreshed on each resume, and a message is queued so the main list can pick up
	 * a new message count.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!checkIntentFinishFlag(getIntent(), false)) {
			if (needRefreshAccountInfo) {
				AppManager.getInstance().getApi().getAccountInfo(false);
				needRefreshAccountInfo = false;
			}
	
			header.setPlayerInfo(getResources());
	
			((MyHandler) getHandler())
				.sendEmptyMessage(MSG_UPDATE_MESSAGES);
		}
	}

	/**
	 * The AppManager dispose step is skipped once after sign out; the logout listener is removed
	 * if one was registered.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if (!avoidDispose)
			AppManager.getInstance().onDispose();
		else
			avoidDispose = false;

		if (mLogoutListener != null)
			AppManager.getInstance()
					.getApi().getFBconnect().sessionEvents
					.removeLogoutListener(mLogoutListener);
	}

	/**
	 * The stats dialog is dismissed and dropped so it is never shown over a paused activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (playerStats != null) {
			playerStats.dismiss();
			playerStats = null;
		}
	}

	/**
	 * Most actions log a stats event named "MENU_EVENT " plus the action name, e.g. "MENU_EVENT
	 * PLAY_NOW", before acting.
	 */
	private void onMainItemAction(MenuActions action) {
		AppManager manager = AppManager.getInstance();
		DataStoredManager db = AppManager.getInstance()
				.getDB();
		switch (action) {
		case PLAY_NOW:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			Intent i = new Intent(MainMenuActivity.this,
					FarmSelectionActivity.class);
			AppManager.getInstance().setActivity(mActivity, i, this, null, false);
			break;
		case EARN_CREDITS:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			// Switches the list in place to free coins mode instead of starting another activity.
			setScreenMode(SCREEN_MODE_FREE_COINS, true);
			break;
		case GET_MORE_COINS:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			onGetMoreGoldClicked();
			break;
		case MESSAGES:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			i = new Intent(this, InboxActivity.class);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		case HELP:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			onHelpClicked();
			break;
		case RATE_US:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			
			PopUpGenData popup = new PopUpGenData();
			
			popup.setText(db.getGameSettingsData().rateUsTitle,null,db.getGameSettingsData().rateUsText);

			popup.setButtons(
					new ButtonData(new RateUsAction(), "Rate Us", null),
					new ButtonData(null, db.getTranslation("BUTTON_CANCEL"), null));
			this.showPopUp(popup);
			break;
		case LEADER_BOARD:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			i = new Intent(this, PlayerInfoListActivity.class);
			i.putExtra("screenMode", PlayerInfoListActivity.SCREEN_MODE_LEADERS);
			AppManager.getInstance().setActivity(this, i, this, null, false);
			break;
		// Unlike the other main actions, this one logs no stats event.
		case COMPLETE_REGISTRATION:
			i = new Intent(mActivity, LoginRegisterActivity.class);
			i.putExtra("ScreenMode", 1);
			AppManager.getInstance().setActivity(mActivity, i, null, null, false);
			break;
		// The popup's confirm action requests the server bonus and then opens the Heyzap check-in;
		// it returns false.
		case HEYZAP_CHECK_IN:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString(), "screenMode=" + screenMode);
			
			popup = new PopUpGenData();
			popup.setText("CHECK IN WITH HEYZAP", "and get FREE Farm Coins", "Check in to Farm Slot (you may need to install 'Heyzap' first) and receive " + AppManager.getInstance().getDB().getGameSettingsData().heyzapCheckinBonus +" Farm Coins (daily).");
			popup.setButtons(
				new ButtonData(new Action(false) { 
					protected boolean runAction() {
						AppManager.getInstance().getApi().HeyzapBonus();
						HeyzapLib.checkin(mActivity, "I'm playing Farm Slot Free, the best slot machine on Android. Join me now.");
						return false;}},"Check In",null),
				new ButtonData(null, db.getTranslation("BUTTON_CANCEL"), null));
			popup.type = 100;
			popup.needStatistics = true;
			popup.statisticsEventName = null;
			showPopUp(popup);			
			break;
		default:
			break;
		}

	}

	/**
	 * Sound and music toggles update their rows in place; the profile actions start other screens
	 * only for non-guests.
	 */
	private void onSettingsItemAction(MenuActions action) {
		AppManager manager = AppManager.getInstance();
		DataStoredManager db = AppManager.getInstance()
				.getDB();
		switch (action) {
		case TOGGLED_SOUND:
			// Holds the new sound state: the opposite of what SoundManager reports now.
			boolean musicSelection = !SoundManager.isSoundEnabled();
			SoundManager.setSoundEnabled(musicSelection);

			// The state is saved as one byte, 1 for on and 0 for off; enabling sound logs
			// "Action=SOUND_FX_1".
			byte selection = (byte) (musicSelection ? 1 : 0);
			manager.statsEvent(mActivity, "TOGGLED_SOUND", "Action=SOUND_FX_"+selection, "Source=FROM_MENU");
			
			AppManager.getInstance().getDB()
					.update("Sound",
							new byte[] { selection });
			// The caption is replaced at the index where TOGGLED_SOUND sits in element, so row
			// order is unchanged.
			data[screenMode].set(
					element[screenMode].indexOf(MenuActions.TOGGLED_SOUND),
					getToggeledSoundText());
			myAdapter.notifyDataSetChanged();
			break;
		// Music state is read from and written to the stored "Music" byte only; SoundManager is
		// not called here.
		case TOGGLED_MUSIC:
			musicSelection = !AppManager.getInstance().getDB()
					.isMusicEnabled();
			
			selection = (byte) (musicSelection ? 1 : 0);
			manager.statsEvent(mActivity, "TOGGLED_MUSIC", "Action=MUSIC_"+selection, "Source=FROM_MENU");
			
			AppManager.getInstance().getDB()
					.update("Music",
							new byte[] { selection });
			data[screenMode].set(
					element[screenMode].indexOf(MenuActions.TOGGLED_MUSIC),
					getToggeledMusicText());
			myAdapter.notifyDataSetChanged();
			break;
		// For guests these profile rows do nothing when tapped.
		case CHANGE_IMAGE:
			if (!isGuest()) {
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				Intent i = new Intent(MainMenuActivity.this,
						ImageSelectionActivity.class);
				i.putExtra("SCREEN_MODE", 1);
				AppManager.getInstance().setActivity(this, i, this, null, false);
			}
			break;
		case CHANGE_NICK_NAME:
			if (!isGuest()) {
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				Intent i = new Intent(MainMenuActivity.this,
						ChangeNickNamePasswordActivity.class);
				// The same activity serves nickname and password changes, told apart by the
				// ScreenMode extra, 0 or 1.
				i.putExtra("ScreenMode", 0);
				AppManager.getInstance().setActivity(this, i, this, null, false);
			}
			break;
		case CHANGE_PIN_CODE:
			if (!isGuest()) {
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				Intent i = new Intent(MainMenuActivity.this,
						ChangeNickNamePasswordActivity.class);
				i.putExtra("ScreenMode", 1);
				AppManager.getInstance().setActivity(this, i, this, null, false);
			}
			break;
		// Only requests the data; the reply arrives in dataObjectReceiver as PLAYER_INFO and the
		// handler shows the dialog.
		case PLAYER_STATS:
			manager.statsEvent(mActivity, "PLAYER_STATS", "Source=MENU");
			String playerId = AppManager.getInstance().getDB().getAccountId();
			AppManager.getInstance().getApi().getPlayerInfo(playerId);
			break;
		// Shows a yes/no confirmation; only the yes button carries signOutAction.
		case RESET_USER_DETAILS:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			PopUpGenData popup = new PopUpGenData();
			
			// Shows a loading indicator, then posts the work to a new Handler so it runs after
			// runAction has returned true.
			Action signOutAction = new Action(false) { 
				protected boolean runAction() {
							startLoading(AppManager.getInstance()
									.getDB().getTranslation("SIGN_OUT"));
							new Handler().post(new Runnable() {
								public void run() {
									
									// Set before the reset so the dispose that may follow sign out
									// skips AppManager.onDispose.
									avoidDispose = true;
									
									// The listener is registered before resetLogin so its finish
									// event is caught; when resetLogin returns false no event is
									// awaited and sign out finishes directly.
									mLogoutListener = new MyLogoutListener();
									AppManager.getInstance()
									.getApi().getFBconnect().sessionEvents
									.addLogoutListener(mLogoutListener);
									
									if (!AppManager.getInstance()
										.getApi().resetLogin(true)) {
										onSignoutFinish();
									}
								}
							});
							return true;
						}
					};

			popup.setText(db
					.getTranslation("SIGN_OUT").toUpperCase(), null, db
					.getTranslation("SIGN_OUT_CONFERMATION_MESSAGE"));
			popup.setButtons(
					AppGenManager.getInstance().getApi().createButton(
							signOutAction,
							db.getTranslation("BUTTON_YES"), null
					),
					AppGenManager.getInstance().getApi().createButton(null, 
							db.getTranslation("BUTTON_NO"), null
					)
					);
			popup.type = 0;

			this.showPopUp(popup);
			break;
		// The about text is the translated ABOUT_TEXT, two spaces, then the version name.
		case ABOUT:
			manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
			String str = db
					.getTranslation("ABOUT_TEXT")
					+ "  " +db.getVersionName();

			String clientName = db.getClientName();
			int nameIndex = clientName.lastIndexOf('@');

			if (nameIndex > 0 && nameIndex < clientName.length() - 1) {
				clientName.substring(nameIndex + 1);
			}

			popup = new PopUpGenData();
			popup.setText(db.getTranslation("ABOUT"), null, str);

			this.showPopUp(popup);
			break;
		}

	}

	/**
	 * The caption offers the opposite of the current state: with sound on it reads "TURN SOUND FX"
	 * plus the translated OFF option.
	 */
	private String getToggeledSoundText() {
		DataStoredManager db = AppManager.getInstance()
				.getDB();

		String str = "TURN SOUND FX "
				+ (SoundManager.isSoundEnabled() ? db
						.getTranslation("OPTION_OFF") : db
						.getTranslation("OPTION_ON"));

		return str.toUpperCase();
	}

	/**
	 * Same rule as the sound caption, built from the stored music flag; each option is upper-cased
	 * before joining.
	 */
	private String getToggeledMusicText() {
		DataStoredManager db = AppManager.getInstance()
				.getDB();

		String str = "TURN MUSIC "
				+ (db.isMusicEnabled() ? db
						.getTranslation("OPTION_OFF").toUpperCase() : db
						.getTranslation("OPTION_ON").toUpperCase());
		return str;
	}

	/**
	 * Without game settings nothing is shown; otherwise the help link opens in a DialogWebView
	 * using HelpWebViewClient.
	 */
	private void onHelpClicked() {
		DataStoredManager db = AppManager.getInstance()
				.getDB();
		
		GameSettingsData gsd = AppManager.getInstance()
		.getDB().getGameSettingsData();
		
		if(gsd != null){
		String helpURL = gsd.helpLink;

		
		DialogWebView helpDialogWebView = new DialogWebView(this, helpURL, db
				.getTranslation("HELP"), null);
		helpDialogWebView.setWebViewClient(new HelpWebViewClient(
				helpDialogWebView));
		helpDialogWebView.show();
		}
	}

	/**
	 * Started for a result with REQUEST_CODE_FOR_PAYMENT_SCREEN so onActivityResult can refresh
	 * the header after a purchase.
	 */
	private void onGetMoreGoldClicked() {
			Intent i = new Intent(this, PaymentMethodsActivity.class);
			i.putExtra("Currency", 5);
			AppManager.getInstance().setActivity(this, i, this, null, false, true,
					REQUEST_CODE_FOR_PAYMENT_SCREEN);
	}

	/**
	 * For guests every free coins row does nothing.
	 */
	private void onEarnChipsItemAction(MenuActions action) {
		AppManager manager = AppManager.getInstance();
		if (!isGuest()) {
			DataStoredManager db = AppManager.getInstance()
					.getDB();
			switch (action) {
			// The Tapjoy user id is the client name, an underscore and the account id.
			case GET_CREDITS_TAPJOY:
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				// init tapjoy offers
				TapjoyConnect.getTapjoyConnectInstance().setUserID(
						db.getClientName() + "_" + db.getAccountId());
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
				needRefreshAccountInfo = true;
				break;
			case FACEBOOK_CONNECT:
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				Intent i = new Intent(MainMenuActivity.this,
						CompleteRegisterListActivity.class);
				AppManager.getInstance().setActivity(this, i, this, null, false);
				break;
			// Opens the same payment screen as GET_MORE_COINS, with an extra Method value, also
			// for a result.
			case MOBILE_BILL:
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				i = new Intent(this, PaymentMethodsActivity.class);
				i.putExtra("Currency", 5);
				i.putExtra("Method", 3);
				AppManager.getInstance().setActivity(this, i, this, null, false,
						true, REQUEST_CODE_FOR_PAYMENT_SCREEN);
				break;
			case OFFERS:
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				i = new Intent(this, DownloadGamesListActivity.class);
				AppManager.getInstance().setActivity(this, i, this, null, false);
				break;
			// The popup's button opens versionDownloadUri with a VIEW intent; if no activity can
			// handle it, the exception is only logged.
			case RANK_DAILY_DRAW:
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				PopUpGenData popup = new PopUpGenData();
				popup.setText("Win 20K Farm Coins","by rating us on the Market",
						"Rate us on the Android Market (any rating), add '@' followed by your screen name and get the chance to win our daily draw of 20K Farm Coins. The winner's name will be published on our Facebook page: http://www.facebook.com/examplegame");
				popup.setButtons(
					new ButtonData(new Action(false) { 
						protected boolean runAction() {
							Intent viewIntent =
									new Intent("android.intent.action.VIEW", 
										 Uri.parse(AppManager.getInstance().getDB().getGameSettingsData().versionDownloadUri));
							try{
								mActivity.startActivity(viewIntent);
							} catch(ActivityNotFoundException anfe) {
								MyLog.printException(this, anfe);
							}
							return false;}},"Rate Us",null),
					new ButtonData(null, db.getTranslation("BUTTON_CANCEL"), null));
				popup.needStatistics = true;
				popup.statisticsEventName = null;
				showPopUp(popup);			
				break;
			case HEYZAP_CHECK_IN:
				manager.statsEvent(mActivity, "MENU_EVENT " + action.toString());
				
				popup = new PopUpGenData();
				popup.setText("CHECK IN WITH HEYZAP", "and get FREE Farm Coins", "Check in to Farm Slot (you may need to install 'Heyzap' first) and receive " + AppManager.getInstance().getDB().getGameSettingsData().heyzapCheckinBonus +" Farm Coins (daily).");
				popup.setButtons(
					new ButtonData(new Action(false) { 
						protected boolean runAction() {
							AppManager.getInstance().getApi().HeyzapBonus();
							HeyzapLib.checkin(mActivity, "I'm playing Farm Slot Free, the best slot machine on Android. Join me now.");
							return false;}},"Check In",null),
					new ButtonData(null, db.getTranslation("BUTTON_CANCEL"), null));
				popup.type = 100;
				popup.needStatistics = true;
				popup.statisticsEventName = null;
				showPopUp(popup);			
				break;
			}
		}
	}

	/**
	 * The header's back button logs "Back" and then follows the same path as the hardware back
	 * key.
	 */
	public void setBackScreenButton() {
		backBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				AppManager.getInstance().statsEvent(this, "Back");
				onBackKey();
			}
		};
	}

	private void setSettingsBtn() {
		settingsBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				onSettinsKey();
			}
		};
	}

	/*
	 * keyboard and key back
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs onBackKey and returns false, menu opens settings and returns true, and other
		// keys go to the superclass.
		boolean ans = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			ans = false;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			setScreenMode(SCREEN_MODE_SETTINGS, true);
		} else {
			ans = super.onKeyDown(keyCode, event);
		}

		return ans;
	}

	/**
	 * From the main list back exits the app; from either sub mode it returns to the rebuilt main
	 * list.
	 */
	private void onBackKey() {
		switch (screenMode) {
		case SCREEN_MODE_MAIN:
			AppManager.getInstance().exitApp(mActivity, true);
			break;

		default:
			setScreenMode(SCREEN_MODE_MAIN, true);
		}
	}

	/**
	 * Unlike the menu key, which always forces a rebuild, the header button does nothing when
	 * settings are already shown.
	 */
	private void onSettinsKey() {
		if (screenMode != MainMenuActivity.SCREEN_MODE_SETTINGS) {
			setScreenMode(SCREEN_MODE_SETTINGS, true);
		}
	}

	/**
	 * Type 0 objects carry general data types and type 1 game data types; anything not handled
	 * here goes to the superclass. When the intent carries the finish flag, nothing is handled and
	 * false is returned.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean found = false;
		
		if (!checkIntentFinishFlag(getIntent(), false)) {
			EnumWrapperGen ew = obj.getEWrapper();
	
			if (ew.getType() == 0) {
				EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew
					.getEnum();
				switch (genType) {
				
				case INTERNAL_MOVE_TO_SCREEN_DATA:
					// The static moveToScreen bundle is consumed and cleared, so a given request
					// is acted on only once.
					if(AppGenManager.moveToScreen != null) {
						Bundle bundle = AppGenManager.moveToScreen;
						AppGenManager.moveToScreen = null;
						int screenType = bundle.getInt("screen", 0);
						String param1 = bundle.getString("param1");
						String param2 = bundle.getString("param2");
						Intent intent = new Intent();
						Class classIntent = null;
						switch (screenType) {
						// 12 - login and register
						case 12:
							classIntent = LoginRegisterActivity.class;
							if(param1 != null)
								intent.putExtra("ScreenMode", Integer.parseInt(param1));
							if(param2 != null)
								intent.putExtra("ScreenExit", Boolean.valueOf(param2));
							break;
						}
						
						intent.setClass(mActivity, classIntent);
						AppGenManager.moveToScreen = null;
						AppManager.getInstance().setActivity(mActivity, intent, null, null, false);
					}
					found = true;
					break;
					
				// Both account events refresh the header through the handler.
				case ACCOUNT_INFO:
				case ACCOUNT_BALANCE_UPDATE:
					((MyHandler) getHandler())
						.sendEmptyMessage(MSG_UPDATE_HEADER_VIEW);
					found = true;
					break;
	
				case NEW_CONVERSATION_MESSAGE:
					((MyHandler) getHandler())
						.sendEmptyMessage(MSG_UPDATE_MESSAGES);
					found = true;
					break;
				}
	
			} else if (ew.getType() == 1) {
				EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj
					.getEWrapper().getEnum();
				switch (gameType) {
	
				// The data object itself travels as msg.obj to the handler, which casts it to
				// PlayerInfoData.
				case PLAYER_INFO:
					Message.obtain(mHandler, MSG_START_PLAYER_INFO_DIALOG, obj)
						.sendToTarget();
					found = true;
					break;
				}
			}
			
			if (!found)
				found = super.dataObjectReceiver(obj);
		}

		return found;
	}

	
	/**
	 * Runs on the thread that created it in onCreate, the UI thread, so views may be changed here.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// In free coins mode the list is also rebuilt, because its rows depend on login method
			// and game settings.
			case MSG_UPDATE_HEADER_VIEW:
				header.setPlayerInfo(getResources());
				if (screenMode == SCREEN_MODE_FREE_COINS) {
					setScreenMode(screenMode, true);
				}
				break;

			// Only the main list shows the message count, so other modes skip the rebuild.
			case MSG_UPDATE_MESSAGES:
				if (screenMode == SCREEN_MODE_MAIN)
					refreshMenu();
				break;

			// An existing dialog is reused; its data is replaced before each show.
			case MSG_START_PLAYER_INFO_DIALOG:
				if (playerStats == null) {
					playerStats = new PlayerInfoDialog(mActivity,
							(PlayerInfoData) msg.obj);
				}
				playerStats.setPlayerInfo((PlayerInfoData) msg.obj);
				playerStats.show();
				break;
			}
		}
	}

	/**
	 * Account info is refreshed on each restart unless a successful payment result set the skip
	 * flag.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(!avoidGetAccountInfoOnRestart)
			AppManager.getInstance().getApi().getAccountInfo(false);
		
		avoidGetAccountInfoOnRestart = false;
	}

	/**
	 * A successful payment result refreshes the header at once and marks the next restart to skip
	 * its account request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_FOR_PAYMENT_SCREEN:
			if (resultCode == RESULT_CODE_SUCCESS_FROM_PAYMENT_SCREEN) {
				avoidGetAccountInfoOnRestart = true;
				header.setPlayerInfo(getResources());
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	/**
	 * Set during sign out; removed in onSignoutFinish and in dispose.
	 */
	SessionEvents.LogoutListener mLogoutListener;

	private class MyLogoutListener implements SessionEvents.LogoutListener {

		public void onLogoutBegin() {

		}

		/**
		 * Only the finish event matters; it completes sign out.
		 */
		public void onLogoutFinish() {
			onSignoutFinish();
		}
	}

	/**
	 * Removes the listener, opens the login screen when the game uses a single login method and
	 * the welcome screen otherwise, then reconnects.
	 */
	public void onSignoutFinish() {
		AppManager.getInstance().getApi().getFBconnect().sessionEvents
			.removeLogoutListener(mLogoutListener);
		
		Intent i = null;
		if (AppManager.getInstance()
				.getDB().getGameSettingsData()
				.isSingleLoginMethod())
			i = new Intent(mActivity, LoginRegisterActivity.class);
		else
			i = new Intent(mActivity, WelcomeActivity.class);
		AppManager.getInstance().setActivity(mActivity, i, null, null, true);

		AppManager.getInstance().getApi().reConnect(true);

	}

	/**
	 * Width is 64.25% of screen width, never under 154 px: 480 px gives 308, while 200 px gives
	 * 128, which is raised to 154. Height keeps the image's aspect ratio, and the bottom margin is
	 * 20% of that height.
	 */
	private void renderHeader() {
		// width
		int width = (int)(screenWidth * 0.6425);
		if (width < 154)
			width = 154;

		int height = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.main_menu_bg_add, width);
		int margins = (int)(height * 0.2);

		ImageView logoHeader = (ImageView) findViewById(R.id.LogoBackground);

			// Scaled only on the first call in the process, because the drawable is kept in a
			// static field.
			if (logoHeaderBg == null)
				logoHeaderBg = AppUtils.scaleImage(
					getResources(), R.drawable.main_menu_bg_add,
					width, height);

			logoHeader.setBackgroundDrawable(logoHeaderBg);
			
			TextView textHeader = (TextView) findViewById(R.id.TextBackground);

			textHeader.setTextColor(Color.WHITE);

			// Title text is 5% of screen height in pixels, e.g. 40 px on an 800 px tall screen.
			textHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.05f));
			
			textHeader.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			
			//layout container
			RelativeLayout headerInnerLayout = (RelativeLayout)findViewById(R.id.LogoHeaderLayout);
			// Places the header container below the upper bar, centred horizontally, with the
			// margin derived above.
			RelativeLayout.LayoutParams headerInnerLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			headerInnerLayoutParams.bottomMargin = margins;
			headerInnerLayoutParams.addRule(RelativeLayout.BELOW,R.id.UpperBar);
			headerInnerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			headerInnerLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			headerInnerLayout.setLayoutParams(headerInnerLayoutParams);
	}

	/**
	 * The list spans 90% of the screen width, e.g. 432 px of 480, sits below the header and keeps
	 * a bottom margin of 3% of the screen height.
	 */
	private void setListSize() {
		ListView list = (ListView) findViewById(android.R.id.list);
		int width = (int) (screenWidth * 0.9);

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
		listParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		listParams.addRule(RelativeLayout.BELOW,R.id.LogoHeaderLayout);
		listParams.setMargins(0, 0, 0, (int) (screenHeight * 0.03f));
		list.setLayoutParams(listParams);
		list.setVerticalFadingEdgeEnabled(true);
	}

	/**
	 * Row height follows the default button bitmap's aspect ratio at 90% of screen width, and text
	 * size is half the row height.
	 */
	private void setListItems(TextView tv,
			BitmapDrawable buttonDefault, BitmapDrawable buttonClicked) {

		int width = (int) (screenWidth * 0.9);
		int height = AppUtils.getSizeWithAspectRatio(false,
				buttonDefault.getBitmap(), width);
		listBtnDrawables = new StateListDrawable();
		listBtnDrawables.addState(new int[] { android.R.attr.state_pressed },
				buttonClicked);
		// A StateListDrawable uses the first state set that matches, so the empty catch-all set
		// must come after the pressed state.
		listBtnDrawables.addState(new int[] {}, buttonDefault);

		tv.setLayoutParams(new AbsListView.LayoutParams(width, height));
		tv.setBackgroundDrawable(listBtnDrawables);

		tv.setTypeface(Typeface.SANS_SERIF);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (height * 0.5));
		tv.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));
		tv.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
	}

	/**
	 * Counts and captions always come from the current mode's data list; item and id are both the
	 * position.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return data[screenMode].size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are styled once at creation; recycled rows keep that styling and get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				holder.text = new TextView(parent.getContext());

				setListItems(
						holder.text,
						BmpResourceManager.getInstance().getResBitmapDrawable(
								btn_default, true),
						BmpResourceManager.getInstance().getResBitmapDrawable(
								btn_clicked, true)
				);

				convertView = holder.text;
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			convertView.refreshDrawableState();
			holder.text.setText(data[screenMode].get(position));
			
			// Recycled views may still carry the happy hour green bold style from another row, so
			// the else branch restores the default color and typeface.
			if(element[screenMode].get(position) == MenuActions.GET_MORE_COINS &&
					isHappyHourActive()){
				holder.text.setTextColor(0xFF2A670F);
				holder.text.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				holder.text.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));
				holder.text.setTypeface(Typeface.DEFAULT);
			}

			return convertView;
		}

		class ViewHolder {

			TextView text;
		}
	}

	/**
	 * Opens the settings' download URI with a VIEW intent; a missing handler only gets logged, and
	 * it returns false.
	 */
	private class RateUsAction extends Action {

		public RateUsAction() {
			super(false);
		}
		
		@Override
		protected boolean runAction() {
			Intent viewIntent =
					new Intent("android.intent.action.VIEW", 
						 Uri.parse(AppManager.getInstance().getDB().getGameSettingsData().versionDownloadUri));
			try{
				mActivity.startActivity(viewIntent);
			} catch(ActivityNotFoundException anfe) {
				MyLog.printException(this, anfe);
			}
			return false;
		}

	}
	
	/**
	 * ACTIONS
	 */
	private enum MenuActions {
		/** MAIN MENU **/
		PLAY_NOW,
		/**
		 * Row order comes from setScreenMode, not from the order of these constants.
		 */
		GET_MORE_COINS,
		EARN_CREDITS,
		MESSAGES,
		RATE_US,
		LEADER_BOARD,
		HELP,

		/** SETTINGS **/
		TOGGLED_SOUND,
		TOGGLED_MUSIC,
		CHANGE_IMAGE,
		CHANGE_NICK_NAME,
		CHANGE_PIN_CODE,
		PLAYER_STATS,
		CONTACT_US,
		RESET_USER_DETAILS,
		ABOUT,

		/** OTHER **/
		COMPLETE_REGISTRATION, FACEBOOK_CONNECT, OFFERS,
		MOBILE_BILL, GET_CREDITS_TAPJOY, RANK_DAILY_DRAW,
		HEYZAP_CHECK_IN

	}

	private boolean isGuest() {
		return AppManager.getInstance()
				.isGuest(mActivity);
	}
	
	/**
	 * Happy hour is active only while the stored expiration time is positive and still in the
	 * future; 0 or a past time means it is off.
	 */
	private boolean isHappyHourActive() {
		long expTime = AppManager.getInstance().getDB().dynamicLinkExpirationTime;
		return expTime > 0 && System.currentTimeMillis() < expTime;
	}
	
}
