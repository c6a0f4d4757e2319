/*
 * Builds the login and registration screen on top of a generic base activity, supplying the
 * layout, view lookups and navigation intents that the base class asks for through its overrides.
 * initLayout lets the base class set up first, then derives a shared text size from screen height
 * and sizes and styles each widget in turn, reading every dimension from BmpResourceManager so the
 * screen scales with the device. The base class's screenMode picks login (0) or registration (1)
 * text for the title and action button. setLayout runs last and reads inherited fields such as
 * title, emailET, passwordET and screenNameET.
 */
package com.telletia.farmslot.screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.infra.R;
import com.telletia.infra.activities.LoginRegisterGenActivity;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class LoginRegisterActivity extends LoginRegisterGenActivity{

	public static final String btn_default = "big_menu_btn";
	public static final String btn_clicked = "big_menu_btn_clicked";

	int rowHeight;
	/**
	 * Text size in pixels for the subtitle, input fields and forgot-password button; initLayout
	 * sets it before any render method reads it.
	 */
	int textSize;
	/**
	 * Floor for textSize so very short screens still get readable text.
	 */
	private final int MIN_TEXT_SIZE = 10;
	/**
	 * Floor for the vertical spacing unit between input fields, in pixels.
	 */
	private final int MIN_VERTICAL_MARGIN_UNIT_SIZE_PX = 8;
	private final float MARGIN_UNIT_PERCENTAGE_OF_SCREEN = 0.01f;

	@Override
	protected Intent getWelcomeScreenIntent() {
		return new Intent(mActivity, WelcomeActivity.class);
	}

	@Override
	protected Intent getForgotPasswordIntent() {
		return new Intent(mActivity, ForgotPasswordActivity.class);
	}

	@Override
	protected Intent getImageSelectionIntent() {
		Intent intent = new Intent(this, ImageSelectionActivity.class);
		intent.putExtra("SCREEN_MODE", 0);
		return intent;
	}

	@Override
	protected EditText getScreenNameView() {
		return (EditText) findViewById(R.id.ScreenNameEditText);
	}

	@Override
	protected Button getActionButton() {
		return (Button) findViewById(R.id.BtnAction);
	}

	@Override
	protected EditText getPasswordView() {
		return (EditText) findViewById(R.id.PasswordEditText);
	}

	@Override
	protected AutoCompleteTextView getEmailView() {
		return (AutoCompleteTextView) findViewById(R.id.EmailEditText);
	}

	@Override
	protected ImageButton getFacebookButton() {
		return (ImageButton) findViewById(R.id.BtnFacebook);
	}

	@Override
	protected Button getForgotPasswordButton() {
		return (Button) findViewById(R.id.BtnForgotPassword);
	}

	@Override
	protected TextView getSubTitleView() {
		return (TextView) findViewById(com.telletia.infra.R.id.SubTitle);
	}

	@Override
	protected TextView getTitleView() {
		return (TextView) findViewById(com.telletia.infra.R.id.TitleText);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.login_reg_options_layout);
	}

	@Override
	protected void initLayout() {
		super.initLayout();

		// Text size is 3% of screen height, clamped below: 1280px gives 38, while 300px gives 9
		// and is raised to 10.
		int screenHeight = (BmpResourceManager.getInstance()).getScreenHeight();

		textSize = (int) (screenHeight * 0.03f);
		if (textSize < MIN_TEXT_SIZE)
			textSize = MIN_TEXT_SIZE;

		findViewById(com.telletia.infra.R.id.ScreenRelativeLayout).setBackgroundDrawable(AppManager.getMenuBg());

		// Order matters: setLayout comes last because it resizes the email and password text with
		// rowHeight, overriding what renderEmailPasswordFields set from textSize.
		renderBackBtn();
		renderTitle();
		renderFbButton();
		renderSubTitle();
		renderEmailPasswordFields();
		renderActionBtn();
		renderForgotPasswordBtn();
		setLayout();
	}

	private void renderBackBtn(){

		int screenWidth = (BmpResourceManager.getInstance()).getScreenWidth();
		// Back button is 12% of screen width, with height from the btn_back image's aspect ratio
		// and a margin of 30% of the width on every side; a 720px-wide screen gives an 86px button
		// and a 25px margin.
		int backBtnWidth = (int) (screenWidth * 0.12f);
		int backBtnHeight = AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false,
				R.drawable.btn_back, backBtnWidth);
		int margin = (int) (backBtnWidth * 0.3f);

		Button backBtn = (Button) findViewById(com.telletia.infra.R.id.BackBtnTop);

		//set background drawable
		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.btn_back, backBtnWidth, backBtnHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.btn_back_pressed, backBtnWidth, backBtnHeight);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		// The pressed entry must be added before the empty state set, because a StateListDrawable
		// uses the first matching entry and an empty set matches every state.
		backBtnDrawables.addState(new int[] { android.R.attr.state_pressed }, buttonClicked);
		backBtnDrawables.addState(new int[] {}, buttonDefault);

		backBtn.setBackgroundDrawable(backBtnDrawables);

		//set layout params
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backBtnParams.rightMargin = margin;
		backBtnParams.leftMargin = margin;
		backBtnParams.bottomMargin = margin;
		backBtnParams.topMargin = margin;
		backBtn.setLayoutParams(backBtnParams);
	}

	private void renderTitle(){

		TextView title = (TextView)findViewById(com.telletia.infra.R.id.TitleText);

		int screenHeight = BmpResourceManager.getInstance().getScreenHeight();

		String textTranslate = "";

		//text depending on screen mode
		switch(screenMode){
		// Any screenMode other than 0 or 1 leaves the title text empty.
		case 0:
			textTranslate = AppManager.getInstance().getDB().getTranslation("BUTTON_LOGIN").toUpperCase();
			break;
		case 1:
			textTranslate = AppManager.getInstance().getDB().getTranslation("REGISTRATION_TITLE").toUpperCase();
			break;
		}

		//set layout params - center aligned and top margins
		int topPadding = (int) (screenHeight * 0.1f);

		RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		formParams.setMargins(0, topPadding, 0, 0);

		//and ...set data itself
		title.setTextColor(Color.WHITE);
		// Title text is 5% of screen height, set in raw pixels so it tracks the screen rather than
		// the font scale.
		int titleTextSize = (int) (screenHeight * 0.05f);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		title.setLayoutParams(formParams);
		title.setText(textTranslate);
	}

	private void renderSubTitle(){

		//get DB settings - might affect rendering of subTitle view and facebook button
		GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData();

		//get references to fb button and subTitle view
		ImageButton facebookBtn = (ImageButton) findViewById(R.id.BtnFacebook);
		TextView subTitle = (TextView) findViewById(com.telletia.infra.R.id.SubTitle);
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		subTitle.setGravity(Gravity.CENTER_HORIZONTAL);

		//set fb btn and subTitle view visible/gone
		if(gsd != null && !gsd.facebookActive){
			facebookBtn.setVisibility(View.GONE);
			subTitle.setVisibility(View.GONE);
		} else {//text for login screen (or registration with fb)
			subTitle.setText(AppManager.getInstance().getDB().getTranslation("OR_LOGIN_DETAILS"));
		}
	}

	private void renderEmailPasswordFields(){

		int screenHeight = BmpResourceManager.getInstance().getScreenHeight();

		// Field spacing is 1% of screen height with an 8px floor, so a 600px screen gives 6,
		// raised to 8.
		int verticalMarginUnitPx = (int) (screenHeight * MARGIN_UNIT_PERCENTAGE_OF_SCREEN);
		if(verticalMarginUnitPx < MIN_VERTICAL_MARGIN_UNIT_SIZE_PX)
			verticalMarginUnitPx = MIN_VERTICAL_MARGIN_UNIT_SIZE_PX;

		//email edit text
		AutoCompleteTextView emailET = (AutoCompleteTextView) findViewById(R.id.EmailEditText);
		emailET.setHint(AppManager.getInstance().getDB().getTranslation("EMAIL"));
		// Both fields use the Done action so the keyboard does not move on to another field.
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		emailET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = verticalMarginUnitPx;
		emailET.setLayoutParams(params);

		//password edit text
		passwordET = (EditText) findViewById(R.id.PasswordEditText);
		passwordET.setHint(AppManager.getInstance().getDB().getTranslation("CHANGE_PASSWORD"));
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordET.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams passwordParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		passwordParams.topMargin = verticalMarginUnitPx;
		// Only the password field gets a bottom margin, spacing it from the views that follow.
		passwordParams.bottomMargin = verticalMarginUnitPx;
		passwordET.setLayoutParams(passwordParams);

	}

	private void renderActionBtn(){

		int screenWidth = (BmpResourceManager.getInstance()).getScreenWidth();

		Button actionButton = (Button) findViewById(R.id.BtnAction);

		// Action button spans half the screen width, with height from the button_input_screens
		// image's aspect ratio and text at half that height.
		int buttonWidth = (int) (screenWidth * 0.5f);
		int buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.button_input_screens, buttonWidth);

		//set background drawable
		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.button_input_screens, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.button_input_screens_pressed, buttonWidth, buttonHeight);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		backBtnDrawables.addState(new int[] { android.R.attr.state_pressed }, buttonClicked);
		backBtnDrawables.addState(new int[] {}, buttonDefault);

		actionButton.setBackgroundDrawable(backBtnDrawables);

		//additional btn setup
		actionButton.setTypeface(Typeface.SANS_SERIF);
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonHeight * 0.5));
		actionButton.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));

		//text depending on screen mode
		switch(screenMode){
		case 0:
			actionButton.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_LOGIN").toUpperCase());
			break;
		case 1:
			actionButton.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_REGISTER").toUpperCase());
			break;
		}
	}

	private void renderForgotPasswordBtn(){

		Button forgotButton =  (Button) findViewById(R.id.BtnForgotPassword);
		// Height and top margin are both twice textSize, so a textSize of 38 gives a 76px button
		// sitting 76px below the password field.
		int buttonHeight = textSize * 2;
		LinearLayout.LayoutParams forgotBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight);
		forgotBtnParams.topMargin = buttonHeight;
		forgotButton.setLayoutParams(forgotBtnParams);
		forgotButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		forgotButton.setGravity(Gravity.CENTER);
		forgotButton.setTextColor(Color.WHITE);
		// Transparent background makes the button render as plain white text.
		forgotButton.setBackgroundColor(Color.TRANSPARENT);

	}

	private void setLayout() {

		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		int screenHeight = BmpResourceManager.getInstance().getScreenHeight();

		// Form container takes 75% of screen width; rowHeight is 3% of height, the same as
		// textSize but without the 10px floor.
		int totalFormWidth = (int) (0.75f * screenWidth);
		rowHeight = (int) (0.03f * screenHeight);

		//layout for form container
		View formLayout = findViewById(R.id.ScrollableForm);
		RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(totalFormWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Anchors the form below the title when it shows, otherwise below the back button, so
		// hiding the title does not leave the form without an anchor.
		if(title.getVisibility() == View.VISIBLE){
			formParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.TitleText);
		} else {
			formParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.BackBtnTop);
		}
		// The top margin is 6% of screen width, not height, while the side and bottom margins are
		// a fixed 10px.
		formParams.setMargins(10, (int) (screenWidth * 0.06f), 10, 10);
		formLayout.setLayoutParams(formParams);
		formLayout.setVerticalScrollBarEnabled(false);
		// With the scroll bar off, the faded edge is the only cue that the form scrolls.
		formLayout.setVerticalFadingEdgeEnabled(true);

		emailET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight);
		passwordET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight);

		// screenNameET is resized only in registration mode, the only mode that sets it here.
		if(screenMode == 1)
			screenNameET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight);
	}

	private void renderFbButton() {

		// Assigns the inherited facebookBtn field as well as styling it here.
		facebookBtn = (ImageButton) findViewById(R.id.BtnFacebook);

		int screenWidth = (BmpResourceManager.getInstance()).getScreenWidth();

		// Facebook button is 74.2% of screen width, with height from the btn_f_connect_big image's
		// aspect ratio.
		int buttonWidth = (int) (screenWidth * 0.742);
		int buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.btn_f_connect_big, buttonWidth);

		//set background drawable
		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.btn_f_connect_big, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.btn_f_connect_pressed_big, buttonWidth, buttonHeight);

		StateListDrawable facebookBtnDrawables = new StateListDrawable();
		// The pressed entry goes first for the same first-match reason as the back button.
		facebookBtnDrawables.addState(new int[] { android.R.attr.state_pressed }, buttonClicked);
		facebookBtnDrawables.addState(new int[] {}, buttonDefault);

		facebookBtn.setBackgroundDrawable(facebookBtnDrawables);
	}

}
