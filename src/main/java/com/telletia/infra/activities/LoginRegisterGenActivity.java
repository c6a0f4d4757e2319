/*
 * Runs one screen in two modes, chosen by an intent extra: email login, or completing a
 * registration with a screen name or Facebook. Subclasses supply the widgets and the intents for
 * the next screens. initLayout reads the extras, gathers the views and calls setScreen. setScreen
 * defers itself behind a loading dialog until the API is initialized, and an INIT data object
 * retries it. Button presses validate the fields, set actionPressed and useFBConnect, and send a
 * request. Only an ACCOUNT_INFO reply that arrives while actionPressed is set saves the login
 * details and moves on to image selection or the main menu. Device e-mail addresses fill the email
 * field's suggestions.
 */
package com.telletia.infra.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.AccountManagerRetriever;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.google.android.googlelogin.GoogleLoginServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract so that each subclass binds its own layout through the getters below; every shared flow
 * lives here.
 */
public abstract class LoginRegisterGenActivity extends AppGenActivity {

	/**
	 * Intent extra keys read in initLayout; the invalid-fields key is only used inside this class.
	 */
	public static final String HASH_KEY_SCREEN_MODE = "ScreenMode";
	public static final String HASH_KEY_SCREEN_EXIT = "ScreenExit";
	private static final String HASH_KEY_INVALID_FIELDS = "InvalidFields";
	
	/**
	 * Values of screenMode; a missing extra falls back to login.
	 */
	public static final int SCREEN_MODE_LOGIN = 0; //Default
	public static final int SCREEN_MODE_COMPLETE_REGISTER = 1;
	
	/**
	 * Matched in onActivityResult to recognise the Google login helper's reply.
	 */
	private static final  int ACCOUNTS_REQUEST_CODE = 200;
	
	private static final int MSG_INVALID_FIELDS = 0;

	/**
	 * Selects the branch in setScreen, onBack, validateFields and setAccountInfo.
	 */
	protected int screenMode;
	/**
	 * True when registration is mandatory: a popup says so, and back exits the app in
	 * complete-register mode; cleared once an account reply is accepted.
	 */
	private boolean mExitApp;
	
	/**
	 * Decides whether Facebook uid or email and password are saved, and forces login-style routing
	 * after a reply.
	 */
	private boolean useFBConnect;
	/**
	 * Set by each button press and cleared on INIT, on a registration error and on a handled
	 * reply, so unrelated ACCOUNT_INFO objects are ignored.
	 */
	private boolean actionPressed;
	
	/**
	 * Filled by validateFields and read later by setAccountInfo when saving regular login details.
	 */
	private String scName,loginName,pass;
	
	//UI fields
	protected TextView title,subTitle;
	protected ImageButton  facebookBtn;
	protected AutoCompleteTextView emailET;
	protected EditText  screenNameET, passwordET;
	protected Button forgotPass;
	protected Button actionButton;
	
	private List<String> emails;

	/**
	 * Keeps setScreen from configuring views and listeners more than once.
	 */
	private boolean screenBeenSet = false;
	

    
    /**
     * Called once from initLayout; the results are cached in the protected fields.
     */
    protected abstract TextView getSubTitleView();
	protected abstract TextView getTitleView();
	protected abstract AutoCompleteTextView getEmailView();
	protected abstract EditText getPasswordView();
	protected abstract EditText getScreenNameView();
	protected abstract ImageButton getFacebookButton();
	protected abstract Button getForgotPasswordButton();
	protected abstract Button getActionButton();
	/**
	 * Passed to AppGenManager.setActivity when leaving this screen.
	 */
	protected abstract Intent getForgotPasswordIntent();
	protected abstract Intent getImageSelectionIntent();
	protected abstract Intent getWelcomeScreenIntent();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// applyMails writes into emailET, so initLayout must already have assigned it when this
		// runs.
		getEmailAddressesFromDevice();
	}

	@Override
	protected void initLayout() {

		DataStoredGenManager db = AppGenManager.getInstance().getDB();
		
		screenMode = getIntent().getIntExtra(HASH_KEY_SCREEN_MODE, SCREEN_MODE_LOGIN);
		mExitApp =  getIntent().getBooleanExtra(HASH_KEY_SCREEN_EXIT, false);
		
		// A single OK button with no action data only dismisses the popup.
		if (mExitApp)
		{
			PopUpGenData popupData = new PopUpGenData(new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_POPUP));
			popupData.title = db.getTranslation("REGISTRATION_POPUP_TITLE");
			popupData.message = db.getTranslation("REGISTRATION_POPUP_MUST_CONTENT");
			ButtonGenData registerButtonData  =  new ButtonGenData(null,db.getTranslation("BUTTON_OK"),null);
			popupData.setButtons(new ButtonGenData[]{registerButtonData});
			
			showPopUp(popupData);
		}

		title = getTitleView();
		subTitle = getSubTitleView();
		
		forgotPass = getForgotPasswordButton();
		
		facebookBtn = getFacebookButton();
		
		emailET = getEmailView();
		
		emailET.setHint(db.getTranslation("EMAIL"));
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		//make sure no auto-completion when screen is opened
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				emailET.clearFocus();
			}
		}, 400);
		
		screenNameET = getScreenNameView();
		
		passwordET =  getPasswordView();
		passwordET.setHint(db.getTranslation("ENETR_PASSWORD"));
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		actionButton =  getActionButton();
		
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// In complete-register mode before API init this only shows the loading dialog; the INIT
		// handler calls it again.
		setScreen();
		
	}
	
	/**
	 * Returns true only on the call that actually configures the screen. It returns false when
	 * already configured, or while waiting for API init; in that case screenBeenSet stays false so
	 * a later call can finish the work.
	 */
	protected boolean setScreen()
	{
		if (!screenBeenSet)
		{
			DataStoredGenManager db = AppGenManager.getInstance().getDB();
			
			// Login mode never waits; only registration completion needs the initialized API.
			if (screenMode == SCREEN_MODE_COMPLETE_REGISTER && !AppGenManager.getInstance().getApi().isInit())
			{
				startLoading(db.getTranslation("LOADING_DIALOG_TEXT"));
				return false;
			}
			
			// Dismisses the dialog that an earlier deferred call may have started.
			stopLoading();
			screenBeenSet = true;
			
			
			switch (screenMode)
			{
				case SCREEN_MODE_LOGIN: //Login
					
					subTitle.setVisibility(View.GONE);
					facebookBtn.setVisibility(View.GONE);
					screenNameET.setVisibility(View.GONE);
					title.setText(db.getTranslation("BUTTON_LOGIN"));
					actionButton.setText(db.getTranslation("BUTTON_LOGIN"));
					
					actionButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (validateFields())
							{
								actionPressed = true;
								useFBConnect = false;

								// The entered email is the login name; loginName and pass were
								// just refreshed by validateFields.
								AppGenManager.getInstance().getApi().login(loginName, pass,3,false);
							}
						}
					});
					
			    	SpannableString buttonText = new SpannableString(db.getTranslation("BUTTON_FORGOT_PASSWORD"));
			    	// Underlines the whole label, from 0 to its length.
			    	buttonText.setSpan(new UnderlineSpan(), 0, buttonText.length(), 0);
					forgotPass.setText(buttonText);
					
					forgotPass.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							moveToForgotPassActivity();
						}
					});
				break;
				
				case SCREEN_MODE_COMPLETE_REGISTER: //complete register
					
					GameSettingsGenData gameSettingsGenData = db.getGameSettingsData();
					
					forgotPass.setVisibility(View.GONE);
					title.setVisibility(View.GONE);
					
					// The subtitle only introduces the Facebook option, so both hide together when
					// Facebook is inactive.
					if (!gameSettingsGenData.facebookActive)
					{
						facebookBtn.setVisibility(View.GONE);
						subTitle.setVisibility(View.GONE);
					}
					else
					{
						
						facebookBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View view) {

								actionPressed = true;
								
								useFBConnect =  true;
								// The listener's actionFB later sends the Facebook token as an
								// account change; the reply comes back as ACCOUNT_INFO.
								AppGenManager.getInstance().getApi().fbConnect(mActivity,new CompleteRequestListener(mActivity),false);
								AppGenManager.getInstance().statsEvent(mActivity, "LOGIN_REGISTER_EVENT", "Action=FacebookRegistration");
									
							}
						});
						
						subTitle.setText(db.getTranslation("OR_LOGIN_DETAILS"));
					}
					
					screenNameET.setHint(db.getTranslation("SCREEN_NAME"));
					screenNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);
					
					actionButton.setText(db.getTranslation("BUTTON_REGISTER"));
					
					actionButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							if(validateFields())
							{
								actionPressed = true;
								useFBConnect = false;
								
								MyLog.printLog(this, "Sending registration message");
								// The regular path sends 0 with email, screen name and password
								// and no token; the Facebook listener sends 1 with only the token.
								AppGenManager.getInstance().getApi().changeAccountDetails(0, loginName, scName, pass,null);
								AppGenManager.getInstance().statsEvent(mActivity, "LOGIN_REGISTER_EVENT", "Action=TelletiaRegistration");
							}

						}
					});
					break;
			}
			
			return true;
		}

		return false;
	}
	
	
	private void moveToForgotPassActivity()
	{
		Intent intent =  getForgotPasswordIntent();
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity,null, false,false,-1);

		AppGenManager.getInstance().statsEvent(mActivity, "FORGOT_PASSWORD_BTN");
	}
	
	
	private void moveToImageSelectionActivity()
	{
		Intent intent =  getImageSelectionIntent();
		// Unlike the forgot-password move, the image-selection and welcome moves pass true as the
		// fifth argument.
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity,null,true,false,-1);
	}
	
	
	private void moveToWelcomeScreen()
	{
		Intent intent =  getWelcomeScreenIntent();
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity,null,true,false,-1);
	}
	
	
	/**
	 * In login mode back either exits, when only one login method exists, or returns to the
	 * welcome screen. In registration mode it exits only if registration was mandatory, and
	 * otherwise just finishes.
	 */
	@Override
	public final void onBack() {
		switch (screenMode)
		{
			case SCREEN_MODE_LOGIN: //Login
				AppGenManager.getInstance().statsEvent(this, "Back");
				if(AppGenManager.getInstance().getDB().getGameSettingsData().isSingleLoginMethod())
				{
					AppGenManager.getInstance().exitApp(this,false);
				}
				else
				{
					moveToWelcomeScreen();
				}
					break;
					
			case SCREEN_MODE_COMPLETE_REGISTER: //complete register
				
				if(mExitApp)
				{
					AppGenManager.getInstance().exitApp(this,mExitApp);
				}
				else
				{
					mActivity.finish();
				}
			break;
			
		}
	
	}
	
	
	/**
	 * Consumes ACCOUNT_INFO and registration errors in complete-register mode without calling
	 * super. INIT, other errors and every non-generic wrapper still reach super.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj){
		
		boolean result = true;
			
		EnumWrapperGen enumWrapper = obj.getEWrapper();
		
		if (enumWrapper.getType() == 0)
		{
			final EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) enumWrapper.getEnum();
			
			switch (genType)
			{
				case INIT:
					
					actionPressed = false;
					// setScreen changes views, so it is posted to the UI thread.
					postToMainThread(new Runnable() {
						
						@Override
						public void run() {
							setScreen();
						}
					});
					
					
					break;
					
				case ACCOUNT_INFO:

					// Replies without a pending press still return true, so super never sees
					// ACCOUNT_INFO.
					if(actionPressed)
					{
						actionPressed = false;
						// Once logged in, back no longer exits the app.
						mExitApp = false;
						setAccountInfo((AccountInfoData) obj);
					}
					
					return result;
					
				case SERVER_ERROR:
					
					ServerErrorGenData serverErrorGenData = (ServerErrorGenData) obj;
					
					// Other errors, or this code in login mode, fall through to super's handling.
					if (serverErrorGenData.code == ServerErrorGenData.ErrorCodes.Registration && screenMode == SCREEN_MODE_COMPLETE_REGISTER)
					{
						ButtonGenData bt1 = null,bt2 = null;
						
						if (serverErrorGenData.buttons != null)
						{
							// Only the first two server buttons are used; missing ones stay null,
							// and extras beyond two are dropped.
							for (int i=0; i<serverErrorGenData.buttons.length ;i++)
							{
								switch (i)
								{
									case 0: bt1 = serverErrorGenData.buttons[i];
									break;
									
									case 1: bt2 = serverErrorGenData.buttons[i];
									break;
								}
							}
						}
						
						PopUpGenData popUpData = new PopUpGenData();
						popUpData.setButtons(bt1,bt2);
						popUpData.message = serverErrorGenData.message;
						showPopUp(popUpData);
						
						if  (serverErrorGenData.invalidFields.length > 0)
						{
							Message msg = new Message();
							msg.what = MSG_INVALID_FIELDS;
							
							Bundle data = new Bundle();
							data.putIntArray(HASH_KEY_INVALID_FIELDS, serverErrorGenData.invalidFields);
						}
						
						// Lets the user press again after correcting the fields.
						actionPressed = false;
						return result;
					}
					break;
					
					
			}
		}
		
		result = super.dataObjectReceiver(obj);
		
		return result;
	}
	

	/**
	 * For example, a login with an existing account and a stored image goes straight to the main
	 * menu. A regular completion whose reply says isExistingAccount is false goes to image
	 * selection.
	 */
	private void setAccountInfo(AccountInfoData accountInfo)
	{
		DataStoredGenManager db = AppGenManager.getInstance().getDB();
		ApplicationGenAPI api = AppGenManager.getInstance().getApi();
		
		if (screenMode == SCREEN_MODE_COMPLETE_REGISTER)
		{
			//Make sure we don't have guest details saved anymore
			db.getLoginDetailes().setGuestDetails(null, null);
		}
		
		if(useFBConnect)
		{
			//save facebook uid to use on next login
			db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, api.getFbUid(), accountInfo.accountId);
		}
		else
		{
			db.saveLoginDetails(loginName, pass, ApplicationGenAPI.LOGIN_METHOD_REGULAR, null, accountInfo.accountId);
		}
		
		
		
		// A Facebook connect routes like a login even in complete-register mode.
		if ((screenMode == SCREEN_MODE_LOGIN) || useFBConnect)
		{
			api.unSubscribeListener(this);
			
			// A freshly created account must pick an image first.
			if (accountInfo.justRegistered)
			{
				moveToImageSelectionActivity();
			}
			else
			{
				if (db.getAccountImage(null) != null)
				{
					AppGenManager.getInstance().moveToMainMenu(this, this, false,null);
				}
				else
				{
					api.unSubscribeListener(this);
					
					// The dialog stays up while a background thread waits for the account image.
					startLoading(null);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							// Polls every 200 ms for up to 3000 ms, about 15 checks, then moves to
							// the main menu whether or not the image arrived.
							long stopTime = System.currentTimeMillis() + 3000;
							
							while (System.currentTimeMillis() < stopTime && AppGenManager.getInstance().getDB().getAccountImage(null) == null)
							{
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									MyLog.printException(this, e);
								}
							}
							
							stopLoading();
							AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false,null);
						}
					}).start();
					
				}
			}
		}
		else
		{
			if (screenMode == SCREEN_MODE_COMPLETE_REGISTER)
			{
				if (accountInfo.isExistingAccount)
				{
					AppGenManager.getInstance().moveToMainMenu(this, this, false,null);
				}
				else
				{
					moveToImageSelectionActivity();
				}
			}
		}
		
	}
	
	/**
	 * On API level above 4 the account retriever is tried first. Catching Throwable also covers
	 * linkage errors, and then the helper is used instead. The helper answers through
	 * onActivityResult with ACCOUNTS_REQUEST_CODE.
	 */
	private void getEmailAddressesFromDevice() {
		
		if (Integer.parseInt(Build.VERSION.SDK) > 4)
		{
			try
			{
				AccountManagerRetriever accounts = new AccountManagerRetriever();
	            this.emails = accounts.getEmailsFromDevice(this);
				applyMails();
	            
	        }
			catch (Throwable e)
			{
	            GoogleLoginServiceHelper.getAccount(this, ACCOUNTS_REQUEST_CODE, true);
	        }
		}
		else
		{
			GoogleLoginServiceHelper.getAccount(this, ACCOUNTS_REQUEST_CODE, true);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the helper's reply with extras is handled here; everything else goes straight to
		// super.
		if (requestCode == ACCOUNTS_REQUEST_CODE && data != null && data.getExtras() != null)
		{
			this.emails = new ArrayList<String>();

			String[] accounts =  data.getExtras().getStringArray("accounts");
			
			for (String account : accounts)
			{
				// Keeps only well-formed addresses, first occurrence first, so the dropdown has no
				// duplicates.
				if (AppGenUtils.checkEmailFormat(account) && !emails.contains(account))
				{
					emails.add(account);
				}
			}
				
			applyMails();
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * An empty list leaves the field untouched; otherwise every address is offered and the first
	 * is prefilled.
	 */
	private void applyMails()
	{
		if (!emails.isEmpty())
		{
			ArrayAdapter<String> adapter =  new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, emails);
			emailET.setAdapter(adapter);
			emailET.setText(emails.get(0));
		}

	}
	
	
	/**
	 * Collects every failure into one toast, one line each, and returns true only when none
	 * occurred. For example, the password "abcd" (4 characters) fails and "abcde" passes.
	 */
	private boolean validateFields()
	{
		boolean result = false;
		
		StringBuffer error = new StringBuffer();

		MyLog.printLog("validation", "starting validtion");

		DataStoredGenManager db = AppGenManager.getInstance().getDB();

		// Reset first so that a hidden email field counts as empty and fails the email check.
		loginName = null;

		if (emailET.getVisibility() == View.VISIBLE)
		{
			loginName = emailET.getText().toString();
		}
		

		if (loginName == null || loginName.length() == 0 || !AppGenUtils.checkEmailFormat(loginName))
		{
			error.append(db.getTranslation("ERROR_EMAIL_INVALID")+"\n");
			MyLog.printLog("validation", "email : "+loginName);
		}

		pass = passwordET.getText().toString();

		if (pass.length() < 5)
		{
			error.append(db.getTranslation("ERROR_PASSWORD_INVALID")+"\n");
			MyLog.printLog("validation", "Password : "+ pass.length() );
		}

		if (screenMode == SCREEN_MODE_COMPLETE_REGISTER)
		{
			scName = screenNameET.getText().toString();

			if (scName.length() == 0 )
			{
				error.append(db.getTranslation("ERROR_SCREENNAME_EMPTY")+"\n");
				MyLog.printLog("validation", "Screen name : "+ scName);
			}
		}



		if (error.length() > 0)
		{
			// Drops the trailing newline left by the last appended message.
			Toast.makeText(this, error.deleteCharAt(error.length()-1).toString(), Toast.LENGTH_LONG).show();
		}
		else
		{
			result = true;
		}

		return result;

	}
	
	
	/**
	 * Handles the Facebook-connect result for the complete-register button.
	 */
	public class CompleteRequestListener extends ActivityRequestListener
	{
		public CompleteRequestListener(IApplicationActivity activity) {
			super(activity,false);
		}

		@Override
		protected void actionFB() {

			ApplicationGenAPI api = AppGenManager.getInstance().getApi();
			
			String token = api.getFacebookToken();


			// Without a token no request is sent.
			if (token!= null)
			{
				api.changeAccountDetails(1, null, null, null, token);
			}
		}
	}
}
