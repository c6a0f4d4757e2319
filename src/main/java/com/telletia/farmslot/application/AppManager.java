/*
 * Application-wide manager, reached through the base class's static getInstance, that plugs this
 * game's data store, protocol API, adapter, theme loader and menu background into the shared
 * framework. getDB and getApi return null until preInit has assigned them, and getApi is null
 * again after dispose. The menu background and theme loader are created lazily on first request
 * and dropped by dispose. exitApp and moveToSettingsMenu route back to MainMenuActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, and exitApp can ask for confirmation through a popup whose yes button
 * runs ExitAction.
 */
package com.telletia.farmslot.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.telletia.farmslot.Adapters.MyAdapter;
import com.telletia.farmslot.protocol.ApplicationAPI;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.screens.ApplicationActivity;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.farmslot.utils.FarmThemeLoader;
import com.telletia.infra.R;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.activities.AppGenAdapter;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.ResolutionException;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.LanguageManager;
import com.telletia.infra.utils.MyLog;
import com.tapjoy.TapjoyConnect;

/**
 * Singleton class.
 */

public class AppManager extends AppGenManager {
	@Override
	public void preInit() {
		// db and api are assigned only here.
		MyLog.printLog(this, "START APPLICATION");
        this.db = new DataStoredManager();
        this.api = new ApplicationAPI();
	}

	@Override
	protected void firstTimeInit() {
		// Base setup runs first, then Tapjoy is connected using the app id and secret key read
		// from resources.
		super.firstTimeInit();
		
		TapjoyConnect.requestTapjoyConnect(getInstance(),
				getResources().getString(R.attr.TAPJOY_APP_ID), 
				getResources().getString(R.attr.TAPJOY_APP_SECRET_KEY));
	}
	
	public static AppManager getInstance()
	{
		// The cast throws ClassCastException unless the base singleton really is an AppManager.
		return (AppManager)AppGenManager.getInstance();
	}
	
	@Override
	public AppGenAdapter getAppGenAdapter(AppGenActivity activity) {
		return new MyAdapter(activity);
	}
	
	/**
	 * Static cache shared by all callers; dispose recycles its bitmap and nulls it, so the next
	 * getMenuBg loads a fresh copy.
	 */
	private static BitmapDrawable menuBg;

	public static final String menu_bg = "menu_bg";
	
	public static Drawable getMenuBg() {
		// Loaded once by the resource name menu_bg and reused on every later call.
		if(menuBg == null)
			menuBg = BmpResourceManager.getInstance().getResBitmapDrawable(menu_bg, false);
		return menuBg;
	}
	
	private FarmThemeLoader farmThemeLoader;
	public FarmThemeLoader getFarmThemeLoader(){
		// After dispose clears the field, the next call builds a new loader.
		if(this.farmThemeLoader == null)
			this.farmThemeLoader = new FarmThemeLoader();
		return this.farmThemeLoader;
	}	
	
	private ApplicationAPI api;
	
	@Override
	public ApplicationAPI getApi(){
		return this.api;
	}
	
	private DataStoredManager db;
	
	@Override
	public DataStoredManager getDB(){
		return this.db;
	}
	

	@Override
	public void setActivity(Activity starter, Intent i, IProtocolListener unSubscribeListener, DataObject forwardData, boolean isFinish){
		// Plain start: isForResult false and requestCode -1.
		setActivity(starter, i, unSubscribeListener, forwardData, isFinish, false, -1);
	}
	
	@Override
	public void setActivity(Activity starter, Intent i, IProtocolListener unSubscribeListener, DataObject forwardData, boolean isFinish, boolean isForResult, int requestCode){		
		super.setActivity(starter, i, unSubscribeListener, forwardData, isFinish, isForResult, requestCode);
	}
	
	@Override
	public void exitApp(Activity activity, boolean verification){
		MyLog.printLog("", new Object[]{"exitApp"});
		
		// Built up front so the immediate path and the popup's yes button run the same action.
		ExitAction a = new ExitAction(activity);
		
		if(!verification){
			a.activate();
		}
		else{
			DataStoredManager db = getInstance().db;
			String exitAppTitle  = db.getTranslation("EXIT_APP_TITLE");
			String question;
			
			// The threshold is strict: a balance of 5001 gets EXIT_APP_TEXT, while exactly 5000 or
			// less gets EXIT_APP_TEXT_LOW_BALANCE.
			if (db.getAccountBalance() > 5000){
				question = db.getTranslation("EXIT_APP_TEXT");
			}
			else{
				question = db.getTranslation("EXIT_APP_TEXT_LOW_BALANCE");
			}
			
			String yes = db.getTranslation("BUTTON_YES");
			String no = db.getTranslation("BUTTON_NO");
			
			PopUpGenData popUpData = new PopUpGenData();

			popUpData.setText(exitAppTitle, null, question);
			
			// Only the yes button carries an action; the no button's action is null.
			popUpData.setButtons(new ButtonData(a, yes, null), new ButtonData(null, no, null));
			popUpData.needStatistics = true;
			popUpData.statisticsEventName = null;
			
			// Only an ApplicationActivity can show the popup, so from any other activity the exit
			// proceeds without asking.
			if(activity instanceof ApplicationActivity){
				((ApplicationActivity)activity).showPopUp(popUpData);
			}
			else {
				a.activate();
			}
		}
	}


	/**
	 * Opens screen 2 of the main menu. From another activity it starts MainMenuActivity with
	 * CLEAR_TOP, the Screen extra and, when refreshAccount is set, the Account extra, passing
	 * isFinish true. Inside the main menu it switches the screen mode in place, so refreshAccount,
	 * forwardData and pListener are not used there.
	 */
	public static void moveToSettingsMenu(Activity activity, IProtocolListener pListener, boolean refreshAccount, DataObject forwardData) {
		
		
		if(!(activity instanceof MainMenuActivity)){
			Intent i = new Intent(activity, MainMenuActivity.class);
			// screen 2 is the settings screen of the main menu
			i.putExtra("Screen", 2);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if( refreshAccount){
				i.putExtra("Account", true);
			}
			getInstance().setActivity(activity, i, pListener, forwardData, true);
		}
		else{
			((MainMenuActivity)activity).setScreenMode(2,true);
		}
		
	}
	
	/**
	 * Leaves the app by way of the main menu: a main menu activity is finished directly. Any other
	 * activity starts MainMenuActivity with CLEAR_TOP and the Finish extra, so activities above an
	 * existing main menu instance are cleared and that instance receives the extra.
	 */
	private static class ExitAction extends Action
	{
		private Activity activity;

		public ExitAction(Activity lastActivity) {
			super(false);
			activity = lastActivity;
		}

		@Override
		protected boolean runAction() {

			if(activity instanceof MainMenuActivity){
				activity.finish();
			}
			else{
				Intent intent = new Intent(activity, MainMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Finish", true);
				AppManager.getInstance().setActivity(activity, intent, null, null, true);
			}
			return false;
		}	
	}
	
	@Override
	public void dispose()
	{
		// The bitmap is recycled before the static reference is dropped, so the drawable must not
		// be drawn afterwards.
		if(menuBg != null)
		{
			menuBg.getBitmap().recycle();
			menuBg = null;
		}
				
		if(this.farmThemeLoader != null)
		{
			this.farmThemeLoader = null;
		}
		
		// db is left in place while api is cleared.
		this.api = null;
	}
	
	@Override
	public LanguageManager getLanguageManager() {
		// No language manager is supplied; this class reads its texts through db.getTranslation.
		return null;
	}
	
	
	/**
	 * Empty: no general resolution adjustment applies, only the per-image ones below.
	 */
	public static final BmpResourceManager.ResolutionAdjustment[] RESOURCE_RESLOUTION_ADJUSTMENT = {
	};
	
    /**
     * Same table for loading1 and loading2: X_LARGE is paired with XX_LARGE, and both MEDIUM and
     * SMALL are paired with LARGE; LARGE itself has no entry.
     */
    public static final BmpResourceManager.SpecificResAdjustment[] RESOURCE_SPECIFIC_AJUSTMENT = {
    	new BmpResourceManager.SpecificResAdjustment("loading1", 
				new BmpResourceManager.ResolutionAdjustment[]{
    				new BmpResourceManager.ResolutionAdjustment(BmpResourceManager.ScreenResolution.X_LARGE, BmpResourceManager.ScreenResolution.XX_LARGE),
    				new BmpResourceManager.ResolutionAdjustment(BmpResourceManager.ScreenResolution.MEDIUM, BmpResourceManager.ScreenResolution.LARGE),
    				new BmpResourceManager.ResolutionAdjustment(BmpResourceManager.ScreenResolution.SMALL, BmpResourceManager.ScreenResolution.LARGE)}),
    	new BmpResourceManager.SpecificResAdjustment("loading2", 
				new BmpResourceManager.ResolutionAdjustment[]{
				new BmpResourceManager.ResolutionAdjustment(BmpResourceManager.ScreenResolution.X_LARGE, BmpResourceManager.ScreenResolution.XX_LARGE),
				new BmpResourceManager.ResolutionAdjustment(BmpResourceManager.ScreenResolution.MEDIUM, BmpResourceManager.ScreenResolution.LARGE),
				new BmpResourceManager.ResolutionAdjustment(BmpResourceManager.ScreenResolution.SMALL, BmpResourceManager.ScreenResolution.LARGE)}),
    };
    
    @Override
    protected ResolutionException getResolutionException() {
    	return new ResolutionException(RESOURCE_RESLOUTION_ADJUSTMENT, RESOURCE_SPECIFIC_AJUSTMENT);
    }
    
    @Override
    protected Intent getMainMenuIntent() {
    	// Built from the application context, so the intent is not tied to any activity.
    	return new Intent(getApplicationContext(), MainMenuActivity.class);
    }
    
    @Override
	public boolean isInstanceOfMainMenu(Activity activity) {
		return (activity instanceof MainMenuActivity);
	}
	
    /**
     * Returns true and shows a GUEST_NOT_ALLOWED popup when the login method is 2. For every other
     * method it returns false and shows nothing.
     */
    public boolean isGuest(final AppGenActivity context)
    {
    	boolean answer = false;
    	
    	DataStoredGenManager db = getDB();
		// login method 2 is a guest login
		if(db.getLoginDetailes().getLoginMethod() == 2){
			
			PopUpGenData popUpData = new PopUpGenData();
			
			popUpData.message = db.getTranslation("GUEST_NOT_ALLOWED");
			
			
			// The OK button opens LoginRegisterActivity in ScreenMode 1, passing the calling
			// activity as both starter and unsubscribe listener, with isFinish false.
			ButtonGenData bd = getApi().createButton(new Action(false){

				@Override
				protected boolean runAction() {
					
					Intent loginRegister = new Intent(
							context,
							LoginRegisterActivity.class);
					loginRegister.putExtra(
							"ScreenMode",
							1);
					
					AppManager.this.setActivity(
							context,
							loginRegister,
							context,
							null, false);
					return false;
				}
				
			}, db.getTranslation("BUTTON_OK"), null);
			
			
			// The second button is null, so the popup has OK alone.
			popUpData.setButtons(bd, null);
			
			context.showPopUp(popUpData);
			
			answer = true;
		}
    	return answer;
    }
}
