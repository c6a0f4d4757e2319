/*
 * Shows the splash screen while startup data arrives, animating a clipped loading bar toward a
 * target percentage that grows as protocol messages come in, then routes to the login, welcome or
 * main-menu screen. onCreate sets the target to 40, and INIT and ACCOUNT_INFO messages add to it
 * through incrementInitProgressPercentage, which restarts the ticker run() on loadingTimerHandler.
 * run() moves barPosition toward the target every 50 ms and starts navigation once it covers the
 * bar bitmap's width. Size-change events from the splash layout place the bar over the background
 * image, and dispose stops ticks before recycling the background bitmaps.
 */
package com.telletia.farmslot.screens;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.SizeChangeEvent;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.SizeDispatcherLayout;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;
import com.flurry.android.FlurryAgent;
import com.heyzap.sdk.HeyzapLib;
import com.telletia.infra.macros.IMacroEventsType;

/**
 * Implements Runnable so the activity itself is the tick posted to loadingTimerHandler, which lets
 * removeCallbacks(this) cancel any pending tick.
 */
public class OpeningActivity extends ApplicationActivity implements IEventListener, Runnable {
	// ClipDrawable.MAX_LEVEL, whose field is not public in the SDK; the level of a full clip.
	private static final int MAX_LEVEL = 10000;
	

	public static final String loading_bar 		  = "loading_bar";
	public static final String loading1 		  = "loading1";
	public static final String loading2 		  = "loading2";
	public static final int SOUND_ID_OPENING_MUSIC = R.raw.opening_music;

	private SizeDispatcherLayout splash;
	private ImageView progressBarView;
	private ClipDrawable progressBar;
	/**
	 * True while ticks may repost themselves; stop, server error and protocol problems clear it,
	 * so run() ends the chain after its current tick.
	 */
	private boolean progressBarAlive;
	/**
	 * Volatile because run() and startProgressBar() both read it; once dispose() sets it, no later
	 * tick does any work.
	 */
	private volatile boolean disposed;
	private Handler loadingTimerHandler;
	/**
	 * Pixels the bar advances per tick: 1% of the bar bitmap width, truncated, e.g. 480 px gives
	 * 4.
	 */
	private int barStep;
	/**
	 * Filled width in bar-bitmap pixels; reaching the full width starts navigation.
	 */
	private int barPosition;
	/**
	 * Target fill percent; run() clamps the bar so it never passes this value.
	 */
	private int initProgressPercentage;
	private BitmapDrawable loading1Bg;
	private BitmapDrawable loading2Bg;
	private BitmapDrawable bar;
	private ImageView bg;
	/**
	 * Set when ACCOUNT_INFO arrives; picks the main menu over login or welcome once the bar
	 * completes.
	 */
	private boolean mainMenu = false;
	/**
	 * Screen fractions chosen in onCreate from the screen resolution, used by onReceivingEvent to
	 * size and place the bar.
	 */
	private float loadingBarOffsetY;
	private float barHeightOfScreen;
	private float barWidthOfScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
		MyLog.printLog(this, "OpeningActivity on create");
		
		
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		 
		bar = bmp.getResBitmapDrawable(loading_bar,true);
		progressBarView = (ImageView)findViewById(R.id.ProgressBar);
		// Clipping from the left, horizontally, means level L shows the left L/MAX_LEVEL share of
		// the bar bitmap.
		progressBar = new ClipDrawable(bar, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		
		
		splash = (SizeDispatcherLayout)findViewById(R.id.Splash);
		// Bar layout depends on the final screen size, so it is computed when SIZE_CHANGE events
		// arrive rather than here.
		splash.addEventListener(SizeChangeEvent.MicroEvents.SIZE_CHANGE, this);
		splash.setKeepScreenOn(true);
		
	    // SMALL to LARGE share one set of fractions; X_LARGE and any other value use the second
	    // set.
	    switch (bmp.getScreenRes()) {

	        case SMALL:
	        case MEDIUM:
	        case LARGE:
	        	loadingBarOffsetY = 0.6960f;
	        	barWidthOfScreen = 0.8709f;
	        	barHeightOfScreen = 0.0270f;
	        	
	            break;
	            
	        case X_LARGE:
	        default:
	        	loadingBarOffsetY = 0.6711f;
	        	barWidthOfScreen = 0.7840f;
	        	barHeightOfScreen = 0.0274f;
	        	
	            break;
	        
	    }
	    
	    barStep = (int)(0.01f * bar.getBitmap().getWidth());
	    
		
		loading1Bg	  = bmp.getResBitmapDrawable(loading1,false);
		loading2Bg	  = bmp.getResBitmapDrawable(loading2,false);
		bg = (ImageView)findViewById(R.id.MainBg);
		// Posted to the UI thread's queue, so the first background is set after onCreate returns.
		bg.post(new Runnable() {
			
			@Override
			public void run() {

				bg.setImageDrawable(loading1Bg);
			}
		});
		
		loadingTimerHandler = new Handler();
		// First 40% of the target; INIT and ACCOUNT_INFO add the rest, e.g. 40 + 20 + 40 = 100
		// when no login details are stored and loginCode is not 4.
		incrementInitProgressPercentage(40);
		
		startOpeningMusic();
		
		//Heyzap 
		DataStoredManager db = AppManager.getInstance().getDB();	
		if(db != null){		
			GameSettingsData gsd = db.getGameSettingsData();			
			if(gsd != null){
				// Heyzap loads only when the DB and settings exist and either flag is on; a null
				// DB or null settings skip it.
				if(gsd.heyzapActive || gsd.heyzapMainMenuActive){
				 HeyzapLib.load(this, false);
				}		
			}		
		}	
			

	}
	
	
	@Override
	protected void initContentView()
	{
		setContentView(R.layout.opening_layout);
	}
	
	private void startProgressBar() {
		if (disposed) return;
		progressBarAlive = true;
		// Removing any queued tick first keeps a single tick chain running, so repeated increments
		// do not speed up the bar.
		loadingTimerHandler.removeCallbacks(this);
		loadingTimerHandler.post(this);
	}
	
	private void stopProgressBar() {
		progressBarAlive = false;
	}
	
	@Override
	public void run() {
		
		if (disposed) return;
		float completePercent = initProgressPercentage / 100f;
		boolean needPostDelayed = true;
		
		// Example: bar 400 px wide, step 4, target 40%. After 40 ticks barPosition is 160; the
		// next tick would reach 41%, so it is clamped back to 160 and posting stops until the
		// target rises.
		barPosition += barStep;
		float currentPercent = barPosition / (float)bar.getBitmap().getWidth();
		if(currentPercent > completePercent) {
			currentPercent = completePercent;
			barPosition = (int)(bar.getBitmap().getWidth() * currentPercent);
			needPostDelayed = false;
		}
		
		// The full width is reached only when the target is at least 100%; navigation starts here,
		// but this tick still applies its level below.
		if(barPosition >= bar.getBitmap().getWidth()) {
			onProgressBarCounterStop();
		}
		
		// The background switches to the second image once the bar is half full, and is set again
		// on each later tick.
		if(barPosition >= bar.getBitmap().getWidth()/2) {
			bg.setImageDrawable(loading2Bg);
		}
		
		// Level runs from 0 to MAX_LEVEL, e.g. 40% gives 4000.
		progressBar.setLevel((int)(MAX_LEVEL * currentPercent));
		progressBarView.setBackgroundDrawable(progressBar);
		
		// Posting stops when the target is reached or the bar was stopped; a later increment
		// restarts it through startProgressBar.
		if(progressBarAlive && needPostDelayed) {
			loadingTimerHandler.postDelayed(this, 50);
		} else {
			loadingTimerHandler.removeCallbacks(this);
		}
	}
	
	private void onProgressBarCounterStop() {
		MyLog.printLog(this, "onProgressBarCounterStop()");
		progressBar.setLevel(MAX_LEVEL);
		stopProgressBar();
		
		// Requires a non-null DB and settings at this point; unlike onCreate, nothing here checks
		// for null.
		GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData();
		if(!mainMenu) {		
			// A single login method goes straight to the login screen; otherwise the welcome
			// screen opens.
			if(gsd.isSingleLoginMethod())
				moveToLoginActivity();
			else {
				Intent intent = new Intent(mActivity, WelcomeActivity.class);
				AppManager.getInstance().setActivity(mActivity, intent ,null, null, true);
			}
		} else {
			AppManager.getInstance().moveToMainMenu(mActivity, mActivity, false, null);
		}	
		
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		// The flag is set and queued ticks removed before the bitmaps are recycled, so no tick
		// draws from a recycled bitmap.
		disposed = true;
		loadingTimerHandler.removeCallbacks(this);
		if (loading1Bg != null) loading1Bg.getBitmap().recycle();
		if (loading2Bg != null) loading2Bg.getBitmap().recycle();
		stopProgressBar();
		StreamPlayer.instance.dispose();
	}
	
	@Override
	public void startLoading(String lockScreenTxt)
	{
		//no lock screen here, the loading screen stays as it is
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back exits the app and returns false, so the key is reported as not handled; other keys
		// go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { 
			AppManager.getInstance().exitApp(mActivity, false);
		}
		else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public boolean dataObjectReceiver(DataObject obj) {

		boolean handled = true;
		
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		EnumWrapperGen ew = obj.getEWrapper();
		// Type 0 marks messages whose enum is cast to EnumWrapperGen.DataTypes; any other type
		// goes to the superclass.
		if (ew.getType() == 0) {
			
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			
			switch (genType) {
				case INIT:
					// INIT adds 20 when no login details are stored and 40 unless loginCode is 4,
					// so it can add 0, 20, 40 or 60.
					if(db.getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.NONE){
						incrementInitProgressPercentage(20);
					}					
					if (((InitData)obj).loginCode != 4){
						incrementInitProgressPercentage(40);					
					}

					// The analytics session starts only when an app key is set.
					if(DataStoredGenManager.STATISTIC_APP_KEY != null){	    	        	    
				   	     FlurryAgent.onStartSession(this, DataStoredGenManager.STATISTIC_APP_KEY); 
						 MyLog.printLog(this, "STATS - START SESSION (opening)");
						 FlurryAgent.setUserId(db.getAccountId());
					}
									
					break;
				case SERVER_ERROR:
					// Stops the ticker after its current tick, so the bar freezes when a server
					// error arrives.
					stopProgressBar();
					handled = super.dataObjectReceiver(obj);
				break;
				
				case ACCOUNT_INFO:
					// Unsubscribes this activity from the API before the main-menu route is
					// chosen.
					AppManager.getInstance().getApi().unSubscribeListener(this);
					mainMenu = true;
					if (db.getAccountImage(null) == null){
						startLoading(null);
						
						//wait up to 3 seconds for the account image before going on
						new Thread(new Runnable() {
							public void run() {
								// Polls every 200 ms for at most 3000 ms and leaves early once the
								// image appears; the 20% is added either way.
								long stopTime = System.currentTimeMillis() + 3000;
								while (stopTime > System.currentTimeMillis() && AppManager.getInstance().getDB().getAccountImage(null) == null) {
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
										MyLog.printException(this, e);
									}
								}
								stopLoading();
								
								incrementInitProgressPercentage(20);												
							}
						}).start();
					}
					else{
						incrementInitProgressPercentage(20);												
					}
					
				break;
				default:
					handled = super.dataObjectReceiver(obj);
			}
		} else {
			handled = super.dataObjectReceiver(obj);
		}
		
		return handled;
	}
	
	
	@Override
	public void onReceivingEvent(EventListener event) {
		
		// Only size changes are handled; other events are ignored.
		if(event.getMacroType() == IMacroEventsType.SIZE_CHANGE_EVENT) 
		{
			SizeChangeEvent ev = (SizeChangeEvent) event;
			
			// Layout is recomputed only when the resource manager reports that it adjusted to the
			// new size.
			boolean isAdjusted = BmpResourceManager.getInstance().adjustOnSizeChange((int)ev.getOldWidth(), (int)ev.getOldHeight(),false);
			if(isAdjusted){
				
				BmpResourceManager bmp = BmpResourceManager.getInstance();
				
				// Background width over screen width versus background height over screen height;
				// the comparison decides whether the bar is fitted to the screen width or the
				// screen height.
				float imageRatio = loading2Bg.getBitmap().getWidth() / (float)bmp.getScreenWidth();
				float screenRatio = loading2Bg.getBitmap().getHeight() / (float)bmp.getScreenHeight();			
				
				int w;
				int h;
				int barW;
				int barH;
				int baroffsetY;
				int bgHeight;
				// Width-fitted case, e.g. screen 480x800 with 0.8709 gives bar width 418; a 400x20
				// bar becomes 418x20, the scale 1.045 turns a 900 px tall background into 940 px,
				// and the offset is (940-800)/2-1 = 69.
				if(imageRatio < screenRatio){
					
					w = (int)(bmp.getScreenWidth() * barWidthOfScreen);
					barW = w;
					barH = bar.getBitmap().getHeight() * barW / bar.getBitmap().getWidth();
					
					float barScaleRatio = w /(float)bar.getBitmap().getWidth();
					bgHeight = (int) (loading1Bg.getBitmap().getHeight() * barScaleRatio); 
					// Half of the background's overflow past the screen height, less 1; SMALL
					// screens add the 1 back.
					baroffsetY = (bgHeight - bmp.getScreenHeight()) / 2 -1 ;
					if(BmpResourceManager.getInstance().getScreenRes() == BmpResourceManager.ScreenResolution.SMALL){
						baroffsetY += 1;
					}
					
				}
				else{		
					
					// Height-fitted case: bar height is a fraction of the screen height, width
					// keeps the bitmap's aspect, and the background is taken to match the screen
					// height, so there is no offset.
					h = (int)(bmp.getScreenHeight() * barHeightOfScreen);
					barW = bar.getBitmap().getWidth() * h / bar.getBitmap().getHeight();
					barH = h;
						
					float barScaleRatio = h /(float)bar.getBitmap().getHeight();					
					bgHeight = bmp.getScreenHeight();
					baroffsetY = 0;
				}
				
				RelativeLayout.LayoutParams proParams = new RelativeLayout.LayoutParams(barW, barH);
				// Top margin = fraction × background height − offset, e.g. (int)(0.696 × 940) − 69
				// = 585 in the width-fitted example.
				proParams.setMargins(0, (int)(loadingBarOffsetY * bgHeight)-baroffsetY, 0, 0);
				proParams.addRule(RelativeLayout.CENTER_HORIZONTAL);			
				progressBarView.setLayoutParams(proParams);
				
			}
			
		}
		
	}
	
	@Override
	protected void onPause() {
		// Each pause stops the music with DISPOSE and disables music globally in StreamPlayer;
		// only onCreate starts it again.
		stopOpeningMusic();
		super.onPause();
	}
	
	
	@Override
	public void protocolProblem(String msg, int messageId) {
		super.protocolProblem(msg, messageId);
		stopProgressBar();
	}
	

	void incrementInitProgressPercentage(int addInitProgressPercentage){
		MyLog.printLog(this, "incrementInitProgressPercentage()", "addInitProgressPercentage = " , addInitProgressPercentage);
		// The target accumulates with no cap, and each call restarts the ticker even if it is
		// already running.
		initProgressPercentage += addInitProgressPercentage;
		
		startProgressBar();
	}
	
	private void startOpeningMusic(){
		// Plays only when the DB has music enabled; StreamPlayer's global flag is switched on
		// first.
		if(AppManager.getInstance().getDB().isMusicEnabled()){
			StreamPlayer.setMusicEnabled(true);
			StreamPlayer.instance.load(SOUND_ID_OPENING_MUSIC);
			StreamPlayer.instance.play(SOUND_ID_OPENING_MUSIC);
		}	
	}
	
	private void stopOpeningMusic(){
		StreamPlayer.instance.stop(SOUND_ID_OPENING_MUSIC, StreamPlayer.StopAction.DISPOSE);	
		StreamPlayer.setMusicEnabled(false);
	}
	
	private void moveToLoginActivity() {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		// ScreenMode 0 is passed to the login screen.
		intent.putExtra("ScreenMode", 0);
		AppManager.getInstance().setActivity(mActivity, intent ,mActivity, null, true, false, -1);
	}
}
