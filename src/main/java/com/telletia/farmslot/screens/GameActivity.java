/*
 * Runs the slot game screen. It creates the GameView and a SoundManager for effects, and plays
 * looping background music through StreamPlayer. It wires the options menu for music and sound
 * toggles, help, payouts, buying gold and player stats, and places a top banner that is a
 * downloaded dynamic banner, an AdMob ad or a TapJoy offers image. Server data objects go to the
 * game view first and are handled here only for main-menu moves and player info. View changes
 * triggered from callbacks go as messages through mHandler, which onCreate builds before the
 * banners are set up. Pausing stops music and effects; resuming recreates the sound manager if it
 * was disposed and refreshes credits after a TapJoy visit.
 */
package com.telletia.farmslot.screens;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.GameView;
import com.telletia.farmslot.components.PlayerInfoDialog;
import com.telletia.farmslot.protocol.EnumWrapper;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.protocol.dataobjects.PlayerInfoData;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;
import com.telletia.infra.utils.mediaplayer.StreamPlayer.StopAction;
import com.telletia.infra.utils.system.ScreenEvent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tapjoy.TapjoyConnect;

/**
 * Implements AdListener to receive the AdMob load callbacks and UrlBitmapFactoryListener to
 * receive the downloaded dynamic banner bitmap.
 */
public class GameActivity extends ApplicationActivity implements AdListener, UrlBitmapFactoryListener {
	/**
	 * Raw resource ids double as sound keys; SOUND_ID_GAME_MUSIC is left out of SOUND_RES_IDS
	 * because it is streamed through StreamPlayer rather than loaded into the SoundManager.
	 */
	public static final int SOUND_ID_BLUR_STOP = R.raw.reel_stop;
	public static final int SOUND_ID_COINS_SELECT = R.raw.coins;
	public static final int SOUND_ID_CONGRATS = R.raw.popup_congrats;
	public static final int SOUND_ID_COW_ANIM = R.raw.cow_animation;
	public static final int SOUND_ID_COW_SELECT = R.raw.cow_mini_game;
	public static final int SOUND_ID_FREE_SPINS = R.raw.free_spins;
	public static final int SOUND_ID_GAME_MUSIC = R.raw.game_music;
	public static final int SOUND_ID_LINES_SELECT = R.raw.lines;
	public static final int SOUND_ID_SCARECROW_ANIM = R.raw.scarecrow_animation;
	public static final int SOUND_ID_SHEEP_ANIM = R.raw.sheep_animation;
	public static final int SOUND_ID_SPIN = R.raw.handle;
	public static final int SOUND_ID_SPINNING_REELS = R.raw.spinning_reels;
	public static final int SOUND_ID_YOU_WIN = R.raw.coins_win;
	public static final int SOUND_ID_YOU_WIN_SHORT = R.raw.coins_win_short;
	/**
	 * Sound effects loaded into the SoundManager
	 */
	private static final int[] SOUND_RES_IDS = { SOUND_ID_BLUR_STOP, SOUND_ID_CONGRATS, SOUND_ID_YOU_WIN, SOUND_ID_SPIN,
			SOUND_ID_COINS_SELECT, SOUND_ID_LINES_SELECT, SOUND_ID_FREE_SPINS, SOUND_ID_COW_SELECT, SOUND_ID_SHEEP_ANIM,
			SOUND_ID_COW_ANIM, SOUND_ID_SCARECROW_ANIM, SOUND_ID_SPINNING_REELS, SOUND_ID_YOU_WIN_SHORT };
	/**
	 * Passed as the second and third SoundManager constructor arguments in both onCreate and
	 * onResume, so both places build an identical manager.
	 */
	private final int MAX_SOUNDMANAGER_STREAMS = 2;
	private final int MAX_SOUNDMANAGER_BUFFER = 6;
	public static boolean activityWasFinished = true;
	public GameView mGameView = null;
	private PlayerInfoDialog playerStats = null;
	/**
	 * Logic that indicate that player have to refresh his Credit account when
	 * come back from TapJoy
	 */
	private boolean needRefreshAccountInfo;
	/**
	 * Condition to determine if user at least spun the reels once
	 */
	private boolean atLeastOneSpin;
	/**
	 * The SoundManager is only instantiated when it does not exist yet
	 */
	public SoundManager soundManager;
	/**
	 * Tears down the game view first, then audio, then ads, and calls super.dispose last;
	 * soundManager is set to null so that onResume builds a new one if the activity comes back.
	 */
	@Override
	public void dispose() {
		mGameView.setVisibility(View.INVISIBLE);
		mGameView.dispose();
		if (soundManager != null) {
			soundManager.onDispose();
			soundManager = null;
			// Dropping the reference first lets this garbage collection request reclaim the sound
			// buffers.
			System.gc();
		}
		StreamPlayer.instance.dispose();
		if (admobAdView != null) {
			admobAdView.stopLoading();
		}
		if (dynamicBanner != null && dynamicBanner.getBitmap() != null) {
			// Recycling frees the bitmap's pixel memory, so the drawable must not be drawn again;
			// the field is cleared to stop later use. It is cleared only when a bitmap existed.
			dynamicBanner.getBitmap().recycle();
			dynamicBanner = null;
		}
		super.dispose();
	}
	/**
	 * Order matters here: setHandler must run before InitAdBanners, because InitAdBanners may post
	 * MSG_SHOW_DYNAMIC_BANNER to mHandler, which would still be null otherwise.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startLoading(null);// start loading screen
		this.atLeastOneSpin = false;
		// isPaused is static, so it is reset here to stop refreshScreenLayout from reapplying
		// fullscreen for a pause that belonged to an earlier instance.
		isPaused = false;
		if (null == soundManager) {
			soundManager = new SoundManager(SOUND_RES_IDS, MAX_SOUNDMANAGER_STREAMS, MAX_SOUNDMANAGER_BUFFER);
			// Volume of a game adjustment.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		this.mGameView = (GameView) findViewById(R.id.GameView);
		// Keeps the display awake while the game screen is shown.
		this.mGameView.setKeepScreenOn(true);
		if (savedInstanceState != null) {
			MyLog.printLog(this, "SIS is no null");
			// On recreation after a configuration change or process restart, the game view takes
			// back its own saved state.
			this.mGameView.restoreState(savedInstanceState);
		} else {
			MyLog.printLog(this, "SIS is null");
		}
		setHandler();
		InitAdBanners();
	}
	@Override
	protected void initContentView() {
		// The game_layout layout must contain the GameView, AdBannerView and MainLayout ids that
		// this activity looks up.
		setContentView(R.layout.game_layout);
	}
	/**
	 * What codes handled by mHandler; MSG_START_PLAYER_INFO_DIALOG carries a PlayerInfoData in
	 * msg.obj, and the two visibility messages carry a boolean in their data bundle.
	 */
	private final static int MSG_START_PLAYER_INFO_DIALOG = 0;
	/**
	 * Message represent Changing TapJoy banner visibility
	 */
	private final static int MSG_SET_TAPJOY_VISIBILTY = 1;
	/**
	 * Message represent Changing AdMob banner visibility
	 */
	private final static int MSG_SET_ADMOB_VISIBILTY = 2;
	/**
	 * Message represent Changing banner Layout
	 */
	private final static int MSG_SET_BANNER_LAYOUT = 3;
	/**
	 * Message represent Setting Dynamic banner state
	 */
	private final static int MSG_SHOW_DYNAMIC_BANNER = 4;
	/**
	 * Key used to pass the visibility state of the ad
	 */
	private final static String KEY_BANNER_VISIBILITY = "BannerVisible";
	/**
	 * Handler of the main thread; views are only changed from the thread that
	 * created them
	 */
	Handler mHandler;
	/**
	 * Posts a visibility change for the main thread to apply: isTapJoy true targets the
	 * AdBannerView image and false targets the AdMob view. The handler maps true to VISIBLE and
	 * false to GONE, so setAdVisibilty(false, true) shows the AdMob view.
	 */
	private void setAdVisibilty(boolean isTapJoy, boolean visible) {
		String key = KEY_BANNER_VISIBILITY;
		int whatMsg = MSG_SET_TAPJOY_VISIBILTY;
		if (isTapJoy) {// tapjoy message
			whatMsg = MSG_SET_TAPJOY_VISIBILTY;
		}
		else {
			whatMsg = MSG_SET_ADMOB_VISIBILTY;
		}
		Bundle b = new Bundle();
		b.putBoolean(key, visible);
		// Message.obtain takes a message from the shared pool instead of allocating a new one.
		Message msg = Message.obtain();
		msg.what = whatMsg;
		msg.setData(b);
		mHandler.sendMessage(msg);
	}
	/**
	 * Does nothing when the stored music preference is off. Otherwise it enables StreamPlayer
	 * music, loads the track, plays it and sets it to loop.
	 */
	public void startGameMusic() {
		if (AppManager.getInstance().getDB().isMusicEnabled()) {
			StreamPlayer.setMusicEnabled(true);
			StreamPlayer.instance.load(SOUND_ID_GAME_MUSIC);
			StreamPlayer.instance.play(SOUND_ID_GAME_MUSIC);
			StreamPlayer.instance.setLooping(SOUND_ID_GAME_MUSIC, true);
		}
	}
	/**
	 * Stopping with DISPOSE releases the stream, so the next startGameMusic must load it again.
	 * The stored preference is not touched, so pausing does not turn music off for good.
	 */
	private void stopGameMusic() {
		StreamPlayer.instance.stop(SOUND_ID_GAME_MUSIC, StopAction.DISPOSE);
		StreamPlayer.setMusicEnabled(false);
	}
	/**
	 * Back closes layers one at a time: payouts first, then the mini game, and only then leaves
	 * the screen; source is recorded only in the stats event.
	 */
	public void onBackKey(String source) {
		AppManager.getInstance().statsEvent(this, "Back", "Source=" + source);
		if (mGameView.isPayoutsVisible()) {
			mGameView.deactivatePayouts();
		}
		else if (mGameView.isMiniGameVisible()) {
			mGameView.deactivateMiniGame();
		}
		else {
			// The table is left, and this listener unsubscribed, only after reportSpin was called
			// at least once.
			if (atLeastOneSpin) {
				AppManager.getInstance().getApi().unSubscribeListener(this);
				AppManager.getInstance().getApi().leaveTable();
			}
			Intent intent = new Intent(this, FarmSelectionActivity.class);
			// CLEAR_TOP brings back an existing FarmSelectionActivity and drops the activities
			// above it, with the "Account" extra set to true.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("Account", true);
			AppManager.getInstance().setActivity(this, intent, null, null, true);
		}
	}
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		// The game view gets the first chance; a true result means it consumed the object and
		// nothing below runs.
		if (mGameView.dataObjectReceiver(obj)) { return true; }
		EnumWrapperGen wrapper = obj.getEWrapper();
		// Type 0 wrappers hold the generic EnumWrapperGen enum and type 1 wrappers the game
		// EnumWrapper enum; any other type or unmatched value falls through to super.
		if (wrapper.getType() == 0) {// generic data type
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) obj.getEWrapper().getEnum();
			switch (genType) {
			case INTERNAL_MOVE_MAIN_MENU:
				AppManager.getInstance().moveToMainMenu(this, this, true, obj);
				return true;
			}
		}
		else if (wrapper.getType() == 1) {// game data type
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj.getEWrapper().getEnum();
			switch (gameType) {
			case PLAYER_INFO:
				// The dialog is built on the main thread by the handler, using the PlayerInfoData
				// carried in obj.
				Message.obtain(mHandler, MSG_START_PLAYER_INFO_DIALOG, obj).sendToTarget();
				return true;
			}
		}
		return super.dataObjectReceiver(obj);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The device back key is always consumed here, so the default finish never runs; onBackKey
		// decides what back does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey("DEVICE_BACK_KEY");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Initialize the contents of the Activity's standard options menu. The
	 * menu is not shown while the game view does not allow it.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * @return You must return true for the menu to be displayed, if you return
	 *         false it will not be shown.
	 * @see #onPrepareOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the menu hidden while the game view forbids it, for example during
		// a spin or an animation.
		if (!mGameView.isMenuAllowed()) return false;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		DataStoredManager db = AppManager.getInstance().getDB();
		menu.findItem(R.id.music_on_off).setIcon(getMusicIconResId());
		menu.findItem(R.id.music_on_off).setTitle(getToggeledMusicText());
		menu.findItem(R.id.sound_on_off).setIcon(getSoundIconResId());
		menu.findItem(R.id.sound_on_off).setTitle(getToggeledSoundText());
		menu.findItem(R.id.help_menu).setTitle(db.getTranslation("HELP"));
		menu.findItem(R.id.payouts_menu).setTitle("Payouts");
		menu.findItem(R.id.buy_chips_menu).setTitle(db.getTranslation("GET_MORE_GOLD"));
		menu.findItem(R.id.stats_menu).setTitle(db.getTranslation("PLAYER_STATISTIC"));
		return true;
	}
	/**
	 * Refreshes the music and sound items each time the menu is shown.
	 * 
	 * @see #onCreateOptionsMenu
	 * @see #onOptionsItemSelected
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!mGameView.isMenuAllowed()) return false;
		menu.findItem(R.id.music_on_off).setIcon(getMusicIconResId());
		menu.findItem(R.id.music_on_off).setTitle(getToggeledMusicText());
		menu.findItem(R.id.sound_on_off).setIcon(getSoundIconResId());
		menu.findItem(R.id.sound_on_off).setTitle(getToggeledSoundText());
		// Each time the menu opens, the music and sound items are redrawn from the current state,
		// since a toggle updates only the title.
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * @return boolean Return false to allow normal menu processing to proceed,
	 *         true to consume it here.
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggles and stats consume the selection by returning true; help and payouts act and then
		// return false; unknown items go to super.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.music_on_off:
			// Inverts the stored flag: with music on, musicSelection becomes false, m becomes 0,
			// byte 0 is saved under "Music" and the music stops.
			boolean musicSelection = AppManager.getInstance().getDB().isMusicEnabled() ? false : true;
			byte m = (byte) (musicSelection ? 1 : 0);
			AppManager.getInstance().statsEvent(this, "TOGGLED_MUSIC", "Action=MUSIC_" + m, "Source=FROM_GAME");
			AppManager.getInstance().getDB().update("Music", new byte[] { m });
			item.setTitle(getToggeledMusicText());
			if (musicSelection) {
				startGameMusic();
			}
			else {
				stopGameMusic();
			}
			break;
		case R.id.sound_on_off:
			// The live sound flag is kept in SoundManager's static state, and the DB keeps a
			// one-byte copy under "Sound".
			boolean soundSelection = SoundManager.isSoundEnabled() ? false : true;
			SoundManager.setSoundEnabled(soundSelection);
			byte s = (byte) (soundSelection ? 1 : 0);
			AppManager.getInstance().statsEvent(this, "TOGGLED_SOUND", "Action=SOUND_FX_" + s, "Source=FROM_GAME");
			AppManager.getInstance().getDB().update("Sound", new byte[] { s });
			// Only the title is updated here; the icon is refreshed in
			// onPrepareOptionsMenu.
			item.setTitle(getToggeledSoundText());
			break;
		case R.id.help_menu:
			AppManager.getInstance().statsEvent(this, "optionsMenuSelected", "Action=HELP");
			onHelpClicked();
			result = false;
			break;
		case R.id.payouts_menu:
			AppManager.getInstance().statsEvent(this, "optionsMenuSelected", "Action=PAYOUT");
			mGameView.onPayoutsActivated();
			result = false;
			break;
		case R.id.buy_chips_menu:
			AppManager.getInstance().statsEvent(this, "optionsMenuSelected", "Action=BUY_CHIPS");
			Intent i = new Intent(this, PaymentMethodsActivity.class);
			// "Currency" 5 is the same extra that the dynamic banner's get-gold shortcut sends to
			// PaymentMethodsActivity.
			i.putExtra("Currency", 5);
			AppManager.getInstance().setActivity(this, i, this, null, false, true, 2402);
			break;
		case R.id.stats_menu:
			AppManager.getInstance().statsEvent(mActivity, "PLAYER_STATS", "Source=GAME");
			String playerId = AppManager.getInstance().getDB().getAccountId();
			// Only sends the request; the reply comes back as a PLAYER_INFO data object in
			// dataObjectReceiver, which opens the dialog.
			AppManager.getInstance().getApi().getPlayerInfo(playerId);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	/**
	 * Icon of the sound item, showing the action a selection will perform
	 */
	private int getSoundIconResId() {
		return SoundManager.isSoundEnabled() ? R.drawable.mute_icon : R.drawable.sound_on_icon;
	}
	/**
	 * Title of the sound item, showing the action a selection will perform
	 */
	private String getToggeledSoundText() {
		DataStoredManager db = AppManager.getInstance().getDB();
		return ("Turn FX " + (SoundManager.isSoundEnabled() ? db.getTranslation("OPTION_OFF") : db.getTranslation("OPTION_ON")));
	}
	/**
	 * Icon of the music item, showing the action a selection will perform
	 */
	private int getMusicIconResId() {
		return AppManager.getInstance().getDB().isMusicEnabled() ? R.drawable.music_off_icon : R.drawable.music_on_icon;
	}
	/**
	 * Title of the music item, showing the action a selection will perform
	 */
	private String getToggeledMusicText() {
		DataStoredManager db = AppManager.getInstance().getDB();
		return ("Turn Music " + (db.isMusicEnabled() ? db.getTranslation("OPTION_OFF") : db.getTranslation("OPTION_ON")));
	}
	private void onHelpClicked() {
		DataStoredManager db = AppManager.getInstance().getDB();
		GameSettingsData gameSettings = AppManager.getInstance().getDB().getGameSettingsData();
		// With no game settings, no help link exists and the selection does nothing beyond the
		// stats event.
		if (gameSettings != null) {
			String helpURL = gameSettings.helpLink;
			DialogWebView helpDialogWebView = new DialogWebView(this, helpURL, db.getTranslation("HELP"), null);
			helpDialogWebView.setWebViewClient(new HelpWebViewClient(helpDialogWebView));
			helpDialogWebView.show();
		}
	}
	@Override
	protected void onPause() {
		// Marks the pause for refreshScreenLayout, halts the game view and audio, and drops the
		// stats dialog so a fresh one is built after returning.
		isPaused = true;
		mGameView.pause();
		stopGameMusic();
		if (playerStats != null) {
			playerStats.dismiss();
			playerStats = null;
		}
		if (this.soundManager != null) {
			this.soundManager.emergencyStop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		// super runs first; the sound manager is rebuilt only when dispose cleared it, so a plain
		// pause and resume keeps the same one.
		super.onResume();
		if (this.soundManager == null) {
			soundManager = new SoundManager(SOUND_RES_IDS, MAX_SOUNDMANAGER_STREAMS, MAX_SOUNDMANAGER_BUFFER);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		mGameView.unpause();
		// The flag is set by a TapJoy banner click, so credits are fetched once after returning
		// from the offer wall and then the flag is cleared.
		if (needRefreshAccountInfo) {
			AppManager.getInstance().getApi().getAccountInfo(false);
			needRefreshAccountInfo = false;
		}
	}
	public void setBannerLayoutParams() {
		// Goes through mHandler so the layout change runs on the main thread whatever thread calls
		// this.
		mHandler.sendEmptyMessage(MSG_SET_BANNER_LAYOUT);
	}
	/**
	 * Banner image view
	 */
	ImageView adBanner;
	
	/**
	 * Static and taken from the TapJoy bitmap's height in InitAdBanners; every banner layout,
	 * AdMob included, uses this height.
	 */
	public static int bannerHeight;
	/**
	 * Dynamic Banner Drawable
	 */
	BitmapDrawable dynamicBanner;
	/**
	 * The admob AdView
	 */
	AdView admobAdView;
	/**
	 * Drawable of the TapJoy
	 */
	BitmapDrawable tapJoyBanner;
	
	/**
	 * Sets up the top banner: a dynamic banner from the game settings, AdMob or
	 * TapJoy. The banner height is taken from the TapJoy bitmap.
	 */
	private void InitAdBanners() {
		DataStoredManager db = AppManager.getInstance().getDB();
		this.adBanner = (ImageView) findViewById(R.id.AdBannerView);
		this.tapJoyBanner = BmpResourceManager.getInstance().getResBitmapDrawable("banner_get_chips", true);
		// Set before any branch runs, because setAdMobBannerLogic and MSG_SET_BANNER_LAYOUT both
		// size the banner from it.
		bannerHeight = tapJoyBanner.getBitmap().getHeight();
		// dynamic banner
		if (db.getGameSettingsData().bannerActive) {
			BitmapFactoryBundle message = new BitmapFactoryBundle(db.getGameSettingsData().bannerUrl, this,
					BitmapFactoryBundle.DownloadMode.SAVE_DB);
			// If the factory returns a bitmap, it is shown now through the handler; if it returns
			// null, the dynamic banner appears only if onGettingBitmap later delivers one.
			Bitmap image = UrlBitmapFactory.getInstance().createBitmap(message);
			if (image != null) {
				dynamicBanner = new BitmapDrawable(image);
				Message.obtain(mHandler, MSG_SHOW_DYNAMIC_BANNER).sendToTarget();
			}
		}
		else if (db != null && db.getGameSettingsData() != null && db.getGameSettingsData().useAdmob) {
			setAdMobBannerLogic();
		}
		else {// has tapjoy link
			setTapjoyBannerLogic();
		}
	}
	private void setTapjoyBannerLogic() {
		// The click sets TapJoy's user id to the client name, an underscore and the account id,
		// opens the offer wall, and sets the flag that onResume checks.
		this.adBanner.setBackgroundDrawable(tapJoyBanner);
		this.adBanner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				TapjoyConnect.getTapjoyConnectInstance().setUserID(AppManager.getInstance().getDB().getClientName() + "_" + AppManager.getInstance().getDB().getAccountId());
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
				needRefreshAccountInfo = true;
			}
		});
		// The banner is shown only when TapJoy is active
		DataStoredManager db = AppManager.getInstance().getDB();
		// Without game settings or with tapJoyActive off, the banner is GONE, so it takes no
		// layout space.
		if (db != null && db.getGameSettingsData() != null && db.getGameSettingsData().tapJoyActive) this.adBanner.setVisibility(View.VISIBLE);
		else
			this.adBanner.setVisibility(View.GONE);
	}
	private void setAdMobBannerLogic() {
		// Uses the standard banner size, or IAB_LEADERBOARD on XX_LARGE screens.
		AdSize adSize = AdSize.BANNER;
		switch (BmpResourceManager.getInstance().getScreenRes()) {
		case XX_LARGE:
			adSize = AdSize.IAB_LEADERBOARD;
			break;
		}
		admobAdView = new AdView(this, adSize, getResources().getString(R.attr.ADMOB_PROJECT_KEY));
		if (admobAdView != null) {
			admobAdView.setAdListener(this);// receives the ad load callbacks
			// The AdMob view is pinned to the top of MainLayout at full width and the height of
			// the TapJoy banner, and fades in over 400 ms.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			admobAdView.setLayoutParams(params);
			AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
			animation.setDuration(400);
			animation.setFillAfter(true);
			animation.setInterpolator(new AccelerateInterpolator());
			admobAdView.setAnimation(animation);
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.MainLayout);
			layout.addView(admobAdView);
			// Both banners stay hidden until an AdMob callback decides which one to show;
			// AdBannerView ends INVISIBLE, which keeps its layout space unlike GONE.
			findViewById(R.id.AdBannerView).setVisibility(View.GONE);
			admobAdView.setVisibility(View.GONE);
			AdRequest request = new AdRequest();
			admobAdView.loadAd(request);
			findViewById(R.id.AdBannerView).setVisibility(View.INVISIBLE);
		}
		else {
			setTapjoyBannerLogic();
		}
	}
	/**
	 * Creates the handler that shows the player info dialog and updates the
	 * banners on the main thread.
	 */
	private void setHandler() {
		// A Handler made with no argument binds to the looper of the thread that creates it, here
		// the main thread in onCreate, so all cases below may touch views.
		this.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				switch (msg.what) {
				case MSG_START_PLAYER_INFO_DIALOG:// go to stats
					// One dialog is reused across requests and only given the new data; onPause
					// clears it, so a new one is built after a pause.
					if (playerStats == null) {
						playerStats = new PlayerInfoDialog(mActivity, (PlayerInfoData) msg.obj);
					}
					playerStats.setPlayerInfo((PlayerInfoData) msg.obj);
					playerStats.show();
					break;
				case MSG_SET_TAPJOY_VISIBILTY:
					int status = b.getBoolean(KEY_BANNER_VISIBILITY) ? View.VISIBLE : View.GONE;
					GameActivity.this.findViewById(R.id.AdBannerView).setVisibility(status);
					break;
				case MSG_SET_ADMOB_VISIBILTY:
					int admobStatus = b.getBoolean(KEY_BANNER_VISIBILITY) ? View.VISIBLE : View.GONE;
					if (admobAdView != null) {
						admobAdView.setVisibility(admobStatus);
					}
					break;
				case MSG_SET_BANNER_LAYOUT:
					// A single params object, full width at bannerHeight and pinned top and
					// center, is shared by the image banner and the AdMob view.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, bannerHeight);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adBanner.setLayoutParams(params);
					if (admobAdView != null) {
						admobAdView.setBackgroundColor(0x00000000);// transparent
						admobAdView.setLayoutParams(params);
					}
					break;
				case MSG_SHOW_DYNAMIC_BANNER:
					DataStoredManager db = AppManager.getInstance().getDB();
					// bannerActionType "Link" opens a web page, "Screen" opens an in-app screen,
					// and any other value falls back to the TapJoy banner.
					if (db.getGameSettingsData().bannerActionType.equals("Link")) {
						setDynamicBannerLinkLogic();
					}
					else if (db.getGameSettingsData().bannerActionType.equals("Screen")) {
						setDynamicBannerScreenLogic();
					}
					else {
						setTapjoyBannerLogic();
					}
					break;
				}
			}
		};
	}
	/**
	 * Set dynamic banner act as link
	 */
	private void setDynamicBannerLinkLogic() {
		// The URL is read from bannerAction when the banner is clicked, not when it is set up, so
		// a later settings update affects the next click.
		this.adBanner.setBackgroundDrawable(dynamicBanner);
		this.adBanner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogWebView urlView = new DialogWebView(mActivity, AppManager.getInstance().getDB().getGameSettingsData().bannerAction, null, null);
				urlView.setWebViewClient(new HelpWebViewClient(urlView));
				urlView.show();
			}
		});
		this.adBanner.setVisibility(View.VISIBLE);
		this.adBanner.invalidate();
	}
	/**
	 * Set dynamic banner act as a shortcut to a screen
	 */
	private void setDynamicBannerScreenLogic() {
		this.adBanner.setBackgroundDrawable(dynamicBanner);
		Class<?> targetActivity = null;
		Intent intent = new Intent();
		// bannerAction holds a numeric screen code here, and a non-numeric value makes
		// Integer.parseInt throw. Only code 3 maps to a screen, PaymentMethodsActivity with
		// "Currency" 5; any other code shows the TapJoy banner instead.
		int actionType = Integer.parseInt(AppManager.getInstance().getDB().getGameSettingsData().bannerAction);
		switch (actionType) {
		case 3:// get gold
			targetActivity = PaymentMethodsActivity.class;
			intent.putExtra("Currency", 5);
			break;
		default:
			setTapjoyBannerLogic();
			return;// no target activity found
		}
		intent.setClass(mActivity, targetActivity);
		// A final copy is needed because the anonymous listener can only capture final locals.
		final Intent clickIntent = intent;
		this.adBanner.setOnClickListener(new OnClickListener() {// define the action per click
			public void onClick(View v) {
				AppManager.getInstance().setActivity(mActivity, clickIntent, null, null, false);
			}
		});
		this.adBanner.setVisibility(View.VISIBLE);
		this.adBanner.invalidate();
	}
	/**
	 * Static and shared by every instance; set in onPause and cleared by onCreate and
	 * refreshScreenLayout.
	 */
	static boolean isPaused;
	public void reportSpin() {
		this.atLeastOneSpin = true;
	}
	@Override
	protected void onGettingScreenEvent(ScreenEvent screenEvent) {
		super.onGettingScreenEvent(screenEvent);
		// The screen event goes to the base class first and then to the game view.
		mGameView.onGettingScreenEvent(screenEvent);
	}
	public void refreshScreenLayout() {
		// Acts only once per pause: clearing the flag first stops repeated calls from queuing more
		// fullscreen requests, and the request is applied one second later on the main thread.
		if (isPaused) {
			isPaused = false;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}, 1000);
		}
	}
	
	/**
	 * Like onLeaveApplication and onPresentScreen, this AdMob callback only logs.
	 */
	public void onDismissScreen(Ad ad) {
		MyLog.printLog(this, "$$$$$$$$$$ ADMOB $$$$$$$$$ onDismissScreen ");
	}
	/**
	 * Called when an ad request failed. this means show tapjoy
	 */
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		MyLog.printLog(this, "$$$$$$$$$$ ADMOB $$$$$$$$$ onFailedToReceiveAd");
		DataStoredManager db = AppManager.getInstance().getDB();
		// The image banner is shown only when TapJoy or the dynamic banner is active, while the
		// AdMob view is hidden in every case.
		if (db != null && db.getGameSettingsData() != null && (db.getGameSettingsData().tapJoyActive || db.getGameSettingsData().bannerActive)) {
			setAdVisibilty(true, true);
		}
		setAdVisibilty(false, false);
	}
	public void onLeaveApplication(Ad ad) {
		MyLog.printLog(this, "$$$$$$$$$$ ADMOB $$$$$$$$$ onLeaveApplication ");
	}
	public void onPresentScreen(Ad ad) {
		MyLog.printLog(this, "$$$$$$$$$$ ADMOB $$$$$$$$$ onPresentScreen ");
	}
	public void onReceiveAd(Ad ad) {
		MyLog.printLog(this, "$$$$$$$$$$ ADMOB $$$$$$$$$ onReceiveAd ");
		DataStoredManager db = AppManager.getInstance().getDB();
		// Handler messages run in the order sent. If the ad is not ready and useAdmob is set, the
		// failure path's messages run first and the two below run last, so the AdMob view ends up
		// shown and the image banner hidden.
		if (!ad.isReady()) {
			onFailedToReceiveAd(ad, null);// better go with tapjoy
		}
		if (db != null && db.getGameSettingsData() != null && db.getGameSettingsData().useAdmob) {
			setAdVisibilty(false, true);
			setAdVisibilty(true, false);
		}
	}
	@Override
	public void onBitmapFactoryError(String error, BitmapFactoryBundle bundle) {
	}
	@Override
	public void onGettingBitmap(BitmapFactoryBundle message) {
		// Builds the drawable on the callback's thread and leaves the view work to
		// MSG_SHOW_DYNAMIC_BANNER on the main thread.
		dynamicBanner = new BitmapDrawable(message.outBitmap);
		Message.obtain(mHandler, MSG_SHOW_DYNAMIC_BANNER).sendToTarget();
	}
	
}
