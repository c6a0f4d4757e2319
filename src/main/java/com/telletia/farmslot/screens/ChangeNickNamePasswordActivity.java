package com.telletia.farmslot.screens;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PlayerInfoTitle;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;

/************************************************************ 
*****	ChangeNickNamePasswordActivity - handles the change nickname / change password screen
*******  UI and the form stuff
**********************************************************/
public class ChangeNickNamePasswordActivity extends ApplicationActivity {

	public static final String HASH_KEY_SCREEN_MODE = "ScreenMode";
	public static final int SCREEN_MODE_CHANGE_NICKNAME = 0;
	public static final int SCREEN_MODE_CHANGE_PASSWORD = 1;
	
	private static final int MAX_PASSWORD_LENGTH = 5;
	
	private int screenMode;
	private TextView textHeader;
	private TextView subTitle;
	private TextView abusiveText;
	private EditText firstET;
	private EditText secondET;
	private Button send;
	
	private int screenHeight;
	private int screenWidth;
	private int verticalMarginUnitPx;
	private final int MIN_TEXT_SIZE = 10;
	private final int MIN_VERTICAL_MARGIN_UNIT_SIZE_PX = 8;
	private final float MARGIN_UNIT_PERCENTAGE_OF_SCREEN = 0.01f;
	
	private PlayerInfoTitle topBar;
	View.OnClickListener settingsBtnListener;
	View.OnClickListener backBtnListener;
	/**
	 * Total width of the form
	 */
	int totalFormWidth;
	
	/**
	 * Total height of a row in the form
	 */
	int rowHight;
	
	/**
	 * Handling a new Activity launch
	 * @param icicle
	 */
	public void onCreate(Bundle icicle) {
		// The lookups below depend on the layout that initContentView sets through setContentView.
		super.onCreate(icicle);
		//Set background with new bmp
		findViewById(R.id.ChangeNicknamePassword).setBackgroundDrawable(AppManager.getMenuBg());

		//init screen related variables
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		// Margin unit is 1% of screen height, with a floor of 8px. For example, 480px gives 4,
		// which is raised to 8, and 1080px gives 10.
		verticalMarginUnitPx = (int)(screenHeight*MARGIN_UNIT_PERCENTAGE_OF_SCREEN);
		if(verticalMarginUnitPx < MIN_VERTICAL_MARGIN_UNIT_SIZE_PX)
			verticalMarginUnitPx = MIN_VERTICAL_MARGIN_UNIT_SIZE_PX;
		// The form takes 75% of the screen width, so 800px gives 600.
		totalFormWidth =  (int) (screenWidth*0.75f);

		//init gui elements
		screenMode = getIntent().getIntExtra(HASH_KEY_SCREEN_MODE, SCREEN_MODE_CHANGE_NICKNAME);
		textHeader = (TextView) findViewById(R.id.TextBackground);
		subTitle = (TextView) findViewById(R.id.TextSubtitle);
		firstET = (EditText) findViewById(R.id.firstEditBox);
		secondET = (EditText) findViewById(R.id.secondEditBox);
		send = (Button) findViewById(R.id.BtnAction);
		abusiveText = (TextView) findViewById(R.id.AbusiveWordsText);

		//render the gui
		renderHeader();
		renderSubtitle();
		renderEditBoxes();
		renderActionButton();
		renderAbusiveText();
		setFormLayout();
		// This must run before PlayerInfoTitle is built, because it creates the listeners that are
		// passed in. If it ran later, the top bar would get null listeners.
		setHeaderBtns();
		
		//render user info
		topBar = new PlayerInfoTitle(this, this, backBtnListener,settingsBtnListener);
		topBar.setPlayerInfo(getResources());
	}
	
	/**
	 * Handling initializing the screen's layout
	 */
	@Override
	protected void initContentView() {
		setContentView(R.layout.change_nickname_password_layout);
	}


	/**
	 * Creating and sending the messages according to screen mode
	 */
	private void sendMessages() {
		AppManager appManager = com.telletia.farmslot.application.AppManager.getInstance();
		switch (screenMode) {
		case SCREEN_MODE_CHANGE_NICKNAME:
			try {
				nickName = firstET.getText().toString();
				// An empty nickname is rejected here with a toast. No request or stats event is
				// sent for it.
				if (nickName.length()>0){
					appManager.statsEvent(this, "ACTION_BTN_CHANGE_SCREEN_NAME");
					AppManager.getInstance().getApi().changeScreenName(nickName);
				}
				else {
					Toast.makeText(this, AppManager.getInstance().getDB().getTranslation("ERROR_SCREENNAME_INVALID"), Toast.LENGTH_LONG).show();
				}
			} catch (Exception e){
				// failures are ignored
			}
			break;
		case SCREEN_MODE_CHANGE_PASSWORD :
			try {
				// validateFields also stores newPass. The ACCOUNT_INFO reply later saves that same
				// value.
				if (validateFields()){
					appManager.statsEvent(this, "ACTION_BTN_CHANGE_PASSWORD");
					AppManager.getInstance().getApi().changePassword(newPass);
				}
			} catch (Exception e){
				// failures are ignored
			}
			break;
		}
	}
	/**
	 * These are written when the form is sent and read again when the server reply arrives.
	 */
	String newPass;
	String nickName;
	/**
	 * Handling Data Object that is received from the API
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		EnumWrapperGen ew = obj.getEWrapper();
		// Only type 0 wrappers hold a DataTypes enum, so the cast below is done only for them.
		// Other types go straight to the superclass.
		if (ew.getType() == 0) {			
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			
			switch (screenMode) {

			case SCREEN_MODE_CHANGE_NICKNAME :
				switch (genType) {
				case ACCOUNT_INFO:
					// An ACCOUNT_INFO reply is taken as success and closes the screen. Any other
					// type is passed to the superclass.
					finish();
					return true;
				}
				break;

			case SCREEN_MODE_CHANGE_PASSWORD :
				switch (genType) {
				case ACCOUNT_INFO:
					DataStoredManager db = AppManager.getInstance().getDB();
					AccountInfoData aid = (AccountInfoData) obj;
					// The new password is stored under the stored login's name and method, so the
					// next login uses it.
					db.saveLoginDetails(db.getLoginDetailes().getLoginName(), newPass, db.getLoginDetailes().getLoginMethod(), null, aid.accountId);
					finish();
					return true;
				}
				break;
			}
			
		}
		return super.dataObjectReceiver(obj);
	}
	
	/**
	 * Rendering TextView which holds the header  - BECKGROUND
	 */
	private void renderHeader() {
		//get the data store
		DataStoredManager db = AppManager.getInstance().getDB();

		//set display configurations - color, size, typeface
		textHeader.setTextColor(Color.WHITE);
		// Title size is 5% of screen height, with a floor of MIN_TEXT_SIZE. For example, 480px
		// gives 24px.
		int titleTextSize = (int) (screenHeight*0.05f);
		if (titleTextSize < MIN_TEXT_SIZE) { titleTextSize = MIN_TEXT_SIZE;	}
		textHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		textHeader.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);

		//set location in the screen
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.LogoHeaderLayout);
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The header sits 18% of screen height down from the top.
		headerLayoutParams.topMargin = (int)(screenHeight*0.18f);
		headerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		headerLayout.setLayoutParams(headerLayoutParams);

		//set text according to screenMode
		switch (screenMode) {
		case SCREEN_MODE_CHANGE_NICKNAME :
			textHeader.setText(db.getTranslation("BUTTON_CHANGE_NICKNAME").toUpperCase());
			break;
		case SCREEN_MODE_CHANGE_PASSWORD :
			textHeader.setText(db.getTranslation("CHANGE_PASSWORD").toUpperCase());
			break;
		}
	}

	/**
	 * Rendering TextView which holds the subtitle in the form
	 */
	private void renderSubtitle() {
		//get the data store
		DataStoredManager db = AppManager.getInstance().getDB();

		//set display configurations - color, size, typeface
		subTitle.setTextColor(Color.WHITE);
		// Subtitle size is 3% of screen height, with a floor of 10px. For example, 240px gives 7,
		// which is raised to 10.
		int subTitleTextSize = (int) (screenHeight*0.03f);
		if (subTitleTextSize < MIN_TEXT_SIZE) { subTitleTextSize = MIN_TEXT_SIZE; }
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
		
		//set location in the screen
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.LogoHeaderLayout);
		// Four margin units above the subtitle and one below it.
		params.topMargin = 4*verticalMarginUnitPx;
		params.bottomMargin = verticalMarginUnitPx;
		subTitle.setLayoutParams(params);
		subTitle.setGravity(Gravity.CENTER_HORIZONTAL);

		switch (screenMode) {
		case SCREEN_MODE_CHANGE_NICKNAME :
			subTitle.setText(db.getTranslation("CHANGE_NICKNAME_TITLE"));
			break;
		case SCREEN_MODE_CHANGE_PASSWORD :
			subTitle.setText(db.getTranslation("CHANGE_PASSWORD_TITLE"));
			break;
		}
	}

	/**
	 * Rendering EditText for text input according to screen mode
	 */
	private void renderEditBoxes(){
		//get the data store
		DataStoredManager db = AppManager.getInstance().getDB();
		
		//set display configurations - text color, IME options, hint, input type
		firstET.setTextColor(Color.BLACK);
		firstET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Edit box text has no MIN_TEXT_SIZE floor, so a 240px screen gives 7px text.
		firstET.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight*0.03f));
		secondET.setTextColor(Color.BLACK);
		secondET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		secondET.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight*0.03f));

		//depending on screen mode
		switch (screenMode) {
		case SCREEN_MODE_CHANGE_NICKNAME:
			// The hint shows the current nickname.
			firstET.setHint(db.getAccountNickName());

			// Nickname mode uses only the first box.
			secondET.setVisibility(View.GONE);
			break;
		case SCREEN_MODE_CHANGE_PASSWORD:
			//limit the amount of chars in the password box
			InputFilter[] filterArray = new InputFilter[1];
			// The cap of MAX_PASSWORD_LENGTH (5) chars is shared by both password boxes through
			// one filter array.
			filterArray[0] = new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH);
			
			firstET.setHint(db.getTranslation("PASSWORD_NAME"));
			firstET.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
			firstET.setFilters(filterArray);
			secondET.setHint(db.getTranslation("RE_PASSWORD_NAME"));
			secondET.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);
			secondET.setFilters(filterArray);
			break;

		}

	}

	/**
	 * Rendering the sending button of the form
	 */
	private void renderActionButton(){
		//get the data store
		DataStoredManager db = AppManager.getInstance().getDB();

		//set display configurations -  image, text size and color and Listeners
		int buttonWidth = (int) (screenWidth*0.5f);
		// Button height follows the drawable's aspect ratio at half the screen width. Text size is
		// then half that height.
		int buttonHeight= AppUtils.getSizeWithAspectRatio(getResources(), 
				false, R.drawable.button_input_screens, buttonWidth);
		Drawable buttonDefault = AppUtils.scaleImage(getResources(),
				R.drawable.button_input_screens, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(),
				R.drawable.button_input_screens_pressed, buttonWidth, buttonHeight);
		StateListDrawable backBtnDrawables = new StateListDrawable();
		// The pressed state must be added before the empty state set. StateListDrawable picks the
		// first match, and an empty set matches every state.
		backBtnDrawables.addState(new int[] { android.R.attr.state_pressed},
				buttonClicked);
		backBtnDrawables.addState(new int[] {}, buttonDefault);
		send.setBackgroundDrawable(backBtnDrawables);
		send.setTypeface(Typeface.SANS_SERIF);
		send.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonHeight*0.5));
		send.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));
		send.setText(db.getTranslation("BUTTON_SEND").toUpperCase());
		send.setOnClickListener(  new View.OnClickListener() { public void onClick(View v) 
		{ sendMessages(); } });
		
		//set location in the screen
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = 2*verticalMarginUnitPx;
		send.setLayoutParams(params);
	}
	
	/**
	 * Rendering the abusive words notice
	 */
	private void renderAbusiveText(){
		//get the data store
		DataStoredManager db = AppManager.getInstance().getDB();

		//set display configurations - text, color and size
		abusiveText.setTextColor(Color.WHITE);
		abusiveText.setText(db.getTranslation("ABUSIVE_WORDS"));
		int subTitleTextSize = (int) (screenHeight*0.03f);
		if (subTitleTextSize < MIN_TEXT_SIZE) { subTitleTextSize = MIN_TEXT_SIZE; }
		abusiveText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
		abusiveText.setGravity(Gravity.CENTER_HORIZONTAL);

		//set location in the screen
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		abusiveText.setLayoutParams(params);
		
		//disappear when in change password mode
		if (screenMode==SCREEN_MODE_CHANGE_PASSWORD)
			abusiveText.setVisibility(View.GONE);
	}


	/**
	 * Handling location of the form
	 */
	private void setFormLayout() {
		View formLayout = findViewById(R.id.ChangeNicknameLayout);
		RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(
				totalFormWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The form is placed below the subtitle, centred, at totalFormWidth.
		formParams.addRule(RelativeLayout.BELOW, R.id.TextSubtitle);
		formLayout.setLayoutParams(formParams);
	}

	/**
	 * Handling buttons in the top bar
	 */
	private void setHeaderBtns() {
		settingsBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				onSettings();
			}
		};
		backBtnListener = new View.OnClickListener() {
			public void onClick(View v) {
				AppManager.getInstance().statsEvent(mActivity, "Back");
				onBack();
			}
		};
	}
	
	private void onSettings() {
		finish();
	}
	
	

	/**********************************************************************
	* @description - Validates the input form of the user - "new password" and "confirm new password"
	* @return true if valid, false otherwise
	**********************************************************************/
	private boolean validateFields(){
		DataStoredManager db = AppManager.getInstance().getDB();

		//holding error messages
		StringBuffer error = new StringBuffer();

		MyLog.printLog("validation","starting validtion");
		// check password:
		newPass = firstET.getText().toString();
		// MAX_PASSWORD_LENGTH is also the minimum length here. Since the edit boxes cap input at
		// the same 5 chars, only passwords of exactly 5 chars pass this check.
		if (newPass.length() < MAX_PASSWORD_LENGTH || !AppUtils.isProper(newPass)) {
			error.append(db.getTranslation("ERROR_NEW_PASSWORD_INVALID") + "\n");
			// Only the length is logged, not the password itself.
			MyLog.printLog("validation", "Password : " + newPass.length());
		} else {
			// check matching
			if (newPass.length() > 0) {
				String rePass = secondET.getText().toString();
				// The mismatch is checked only once the first password has passed.
				if (!rePass.equals(newPass)) {
					error.append(db.getTranslation("ERROR_PASSWORD_MISMATCH") + "\n");
					MyLog.printLog("validation", "match: passwords differ");
				}
			}
		}

		//show error messages if needed
		if(error.length() >0)
			Toast.makeText(this, error.deleteCharAt(error.length()-1).toString(),Toast.LENGTH_LONG).show();
		// This is evaluated after the newline is removed, on what is left of the error text.
		return !(error.length() >0); 

	}


	
}
