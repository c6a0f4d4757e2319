/*
 * Drives the welcome screen, where the user signs in through Facebook, as a guest or with an
 * account, and then moves on to the main menu. initLayout takes the three buttons from the
 * subclass, labels them with translated text and attaches click handlers, each of which starts a
 * login path and logs a stats event. Facebook and guest clicks record the chosen path in
 * useFBConnect. When the ACCOUNT_INFO object later arrives through dataObjectReceiver, that flag
 * decides which login method is saved. If the API is not yet initialised, a loading dialog is
 * shown, and the INIT object runs the Facebook button setup again on the main thread.
 */
package com.telletia.infra.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

abstract public class WelcomeGenActivity extends AppGenActivity{
	
	protected ImageButton facebookBtn;
	protected Button guestButton;
	protected Button loginButton ;
	/**
	 * A Facebook click sets this to true and a guest click sets it to false; setAccountInfo reads
	 * it. It stays false if neither button was clicked.
	 */
	private boolean useFBConnect;
	
	public WelcomeGenActivity(){
			
	}
	
	abstract protected Intent getLoginActivityIntent();
	
	abstract protected Button getLoginButton();
	
	abstract protected Button getGuestButton();
		
	abstract protected ImageButton getFacebookButton();
	
	@Override
	protected void initLayout() {
		
		DataStoredGenManager  db = AppGenManager.getInstance().getDB();
		facebookBtn = getFacebookButton();
		guestButton = getGuestButton(); 
		loginButton = getLoginButton();
		// The subclass getters must run first, because both setup methods and the login label
		// below use the fields they fill.
		setFacebookButton();
		setGuestButton();
		loginButton.setText(db.getTranslation("DRAGON_PLAY_SIGN_IN")) ;
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToLoginActivity();
				AppGenManager.getInstance().statsEvent(mActivity,"WELCOME_SCREEN_SELECTION", "LoginType=Telletia");
			}
		}); 
		
	}
	
	private void setFacebookButton(){
		DataStoredGenManager  db = AppGenManager.getInstance().getDB();
		// No Facebook listener is attached until the API is initialised; the INIT data object
		// calls this method again later.
		if (AppGenManager.getInstance().getApi().isInit()){
			if(!db.getGameSettingsData().facebookActive){
				facebookBtn.setVisibility(View.GONE);
			} else {
				facebookBtn.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						useFBConnect = true;
						AppGenManager.getInstance().getApi().fbConnect(mActivity, new CompleteRequestListener(mActivity), false);
						AppGenManager.getInstance().statsEvent(mActivity,"WELCOME_SCREEN_SELECTION", "LoginType=Facebook");
					}
				});
			}
		} else {
			startLoading(db.getTranslation("LOADING_DIALOG_TEXT"));
		}
				
	}
	
	/**
	 * When a Facebook connect completes, actionFB registers the account with the Facebook token; a
	 * null token skips registration.
	 */
	public class CompleteRequestListener extends ActivityRequestListener{

		public CompleteRequestListener(IApplicationActivity mActivity) {
			super(mActivity,false);
		}

		@Override
		protected void actionFB() {
				ApplicationGenAPI api = AppGenManager.getInstance().getApi();
				String fbToken = api.getFacebookToken();
				if(fbToken != null){
					api.registerFB(fbToken);	
				}
			}	
		
	}
	
	private void setGuestButton(){
		guestButton.setText(AppGenManager.getInstance().getDB().getTranslation("PLAY_AS_GUEST")) ;
		guestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				useFBConnect = false;
				AppGenManager.getInstance().getApi().registerGuest();
				AppGenManager.getInstance().statsEvent(mActivity,"WELCOME_SCREEN_SELECTION", "LoginType=Guest");
			}
		}); 

		// The listener is attached before this check, so the guestRegistrationActive setting only
		// decides whether the button is shown.
		if(!AppGenManager.getInstance().getDB().getGameSettingsData().guestRegistrationActive){
			guestButton.setVisibility(View.GONE);
		}
	}
	
	private void moveToLoginActivity(){
		Intent newIntent = getLoginActivityIntent();
		newIntent.putExtra("ScreenMode",0);
		AppGenManager.getInstance().setActivity(mActivity, newIntent, mActivity, null, true, false, -1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) 
	{	
		boolean ans = false;
		// The back key exits the app and returns false; every other key goes to the superclass.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			AppGenManager.getInstance().exitApp(mActivity,false);
		}else{
			ans = super.onKeyDown(keyCode, event);
		}
		
			return ans;
	}
	
	@Override
	public boolean dataObjectReceiver(final DataObject obj) {
		EnumWrapperGen wrapper = obj.getEWrapper();

		// Only type 0 wrappers are examined here. INIT posts the button setup and still falls
		// through to the superclass, while ACCOUNT_INFO is handled here and returns true.
		if(wrapper.getType() == 0){
			if(wrapper.getEnum() == EnumWrapperGen.DataTypes.INIT){
				postToMainThread(new Runnable() {
					@Override
					public void run() {
						setFacebookButton();
					}
				});
			}else if(wrapper.getEnum() == EnumWrapperGen.DataTypes.ACCOUNT_INFO){
				setAccountInfo((AccountInfoData)obj);

				return true;
			}
		}
		
		return super.dataObjectReceiver(obj);
	}
	
	private void setAccountInfo(AccountInfoData accountInfo){

		DataStoredGenManager  db = AppGenManager.getInstance().getDB();
		ApplicationGenAPI api = AppGenManager.getInstance().getApi();
		
		if (useFBConnect){
			db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, api.getFbUid(), accountInfo.accountId);
		}else{
			db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_GUEST, null, accountInfo.accountId);
		}

		
		// If the account image is already stored, the main menu opens at once.
		if (db.getAccountImage(null) != null ){
			AppGenManager.getInstance().moveToMainMenu(this, this, false, null);
		} else { // show loading until the account image arrives or the timeout passes
			// Unsubscribes this screen from the API, shows loading, then waits for the image on a
			// background thread.
			api.unSubscribeListener(this);
			startLoading(null);
			new Thread(new Runnable() {	
				@Override
				public void run() {			
					// Polls every 200 ms for up to 3000 ms, about 15 checks. Loading stops and the
					// main menu opens whether the image arrived or the time ran out.
					long stopTime = System.currentTimeMillis() + 3000;  //wait 3 seconds
					// wait for image or timeout
					while(System.currentTimeMillis()<stopTime
							&& AppGenManager.getInstance().getDB().getAccountImage(null)== null){
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							// An interrupt is only logged, and polling goes on; here this refers
							// to the Runnable, not the activity.
							MyLog.printException(this, e);
						}
					}
					
					stopLoading();
					AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false, null);
				}	
			}).start();
		}
	}

}
