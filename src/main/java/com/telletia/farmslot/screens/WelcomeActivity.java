/*
 * Builds the welcome screen on top of a shared base welcome activity. It supplies the layout, the
 * button lookups and the login intent, then sizes and skins each control from the screen
 * dimensions. initLayout runs the base setup, sets the menu background and places the form 35%
 * down the screen. It then styles the back, Facebook, guest and login buttons in that order. The
 * three large buttons share buttonWidth, buttonHeight and textHeight: the first render method to
 * run fills them in and the later ones reuse them, so all three come out the same size.
 */
package com.telletia.farmslot.screens;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.infra.R;
import com.telletia.infra.activities.WelcomeGenActivity;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class WelcomeActivity extends WelcomeGenActivity {

	/**
	 * Shared pixel sizes of the three large buttons. Zero means "not computed yet", which is why
	 * each render method checks for zero before calculating.
	 */
	int buttonWidth;
	int buttonHeight;
	int textHeight;

	@Override
	protected Intent getLoginActivityIntent() {
		return new Intent(mActivity, LoginRegisterActivity.class);
	}
	
	@Override
	protected Button getLoginButton() {
		// Uses the same LoginText id that renderLoginBtn later looks up and styles.
		return (Button) findViewById(R.id.LoginText);
	}
	
	@Override
	protected Button getGuestButton() {
		return (Button) findViewById(R.id.BtnGuest);
	}
	
	@Override
	protected ImageButton getFacebookButton() {
		return (ImageButton) findViewById(R.id.BtnFacebook);
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.welcome_layout);

	}
	
	@Override
	protected void initLayout() {
		// Base setup runs first, so the background, sizes and drawables set below are applied
		// after it and take effect over it.
		super.initLayout();
		findViewById(com.telletia.infra.R.id.MainLayout).setBackgroundDrawable(AppManager.getMenuBg());
		setFormLayout();
		renderBackBtn();
		// The Facebook button is the first of the large buttons, so its calculation fills the
		// shared sizes, and the guest and login buttons then reuse them unchanged.
		renderFbButton();
		renderGuestButton();
		renderLoginBtn();
	}

	private void setFormLayout() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.FormLinearLayout);

		// form starts at 35% of the screen height
		float yOffset = 0.35f;

		int  screenHeight = BmpResourceManager.getInstance().getScreenHeight();

		RelativeLayout.LayoutParams relLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		relLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Example: with a screen height of 1280, the form's top margin is (int)(1280 * 0.35) = 448
		// px.
		relLayout.topMargin = (int) (screenHeight * yOffset);

		linearLayout.setLayoutParams(relLayout);
	}

	private void renderBackBtn(){
		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();		

		int backBtnWidth  = (int)(screenWidth * 0.12f);

		// AppUtils derives the height from the btn_back image for the given width, and both state
		// images are then scaled to that size.
		int backBtnHeight = AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false, R.drawable.btn_back, backBtnWidth);

		int margin = (int)(backBtnWidth*0.3f);	

		Button backBtn = (Button)findViewById(com.telletia.infra.R.id.BackBtnTop);	

		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.btn_back, backBtnWidth, backBtnHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.btn_back_pressed, backBtnWidth, backBtnHeight);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		// The pressed entry must be added before the empty state set. StateListDrawable picks the
		// first matching entry, and an empty set matches every state, so the pressed image would
		// never show if the order were swapped.
		backBtnDrawables.addState(new int[]{android.R.attr.state_pressed},  buttonClicked);
		backBtnDrawables.addState(new int[]{},  buttonDefault);
		backBtn.setBackgroundDrawable(backBtnDrawables);

		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backBtnParams.leftMargin = margin;
		backBtnParams.topMargin = margin;
		backBtnParams.rightMargin = margin;
		backBtnParams.bottomMargin = margin;
		backBtn.setLayoutParams(backBtnParams);
	}

	private void renderFbButton() {

		facebookBtn = (ImageButton)findViewById(R.id.BtnFacebook);

		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		// The large buttons are 74.2% of the screen width. For 720 px, that is (int)534.24 = 534
		// px.
		if(buttonWidth == 0)
			buttonWidth = (int) (screenWidth * .742);

		if(buttonHeight == 0)
			buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.btn_f_connect_big, buttonWidth);

		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.btn_f_connect_big, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.btn_f_connect_pressed_big, buttonWidth, buttonHeight);

		StateListDrawable facebookBtnDrawables = new StateListDrawable();
		facebookBtnDrawables.addState(new int[]{android.R.attr.state_pressed},  buttonClicked);
		facebookBtnDrawables.addState(new int[]{},  buttonDefault);
		facebookBtn.setBackgroundDrawable(facebookBtnDrawables);
	}

	private void renderGuestButton() {
		guestButton = (Button)findViewById(R.id.BtnGuest);

		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		if(buttonWidth == 0)
			buttonWidth = (int) (screenWidth * .742);

		if(buttonHeight == 0)
			buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.btn_f_connect_big, buttonWidth);

		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.guest_btn_default, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.guest_btn_clicked, buttonWidth, buttonHeight);

		StateListDrawable facebookBtnDrawables = new StateListDrawable();
		facebookBtnDrawables.addState(new int[]{android.R.attr.state_pressed},  buttonClicked);
		facebookBtnDrawables.addState(new int[]{},  buttonDefault);
		guestButton.setBackgroundDrawable(facebookBtnDrawables);

		if(textHeight == 0)
			textHeight = (int)(buttonHeight * 0.375F);

		guestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		guestButton.setGravity(Gravity.CENTER);
		guestButton.setTextColor(Color.WHITE);
		// A single line keeps the label on one row, so the text cannot grow the button past
		// buttonHeight.
		guestButton.setLines(1);
		guestButton.setText("Play as Guest (register later)");

		LinearLayout.LayoutParams guestBtnParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		// The gap above the button is 75% of its height. For an 80 px button, that is 60 px.
		guestBtnParams.topMargin = (int)(buttonHeight * 0.75F);

		guestButton.setLayoutParams(guestBtnParams);
	}

	private void renderLoginBtn() {
		loginButton = (Button)findViewById(R.id.LoginText);

		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		if(buttonWidth == 0)
			buttonWidth = (int) (screenWidth * .742);

		if(buttonHeight == 0)
			buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.btn_f_connect_big, buttonWidth);

		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.telletia_btn_default, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.telletia_btn_clicked, buttonWidth, buttonHeight);

		StateListDrawable telletiaBtnDrawables = new StateListDrawable();
		telletiaBtnDrawables.addState(new int[]{android.R.attr.state_pressed},  buttonClicked);
		telletiaBtnDrawables.addState(new int[]{},  buttonDefault);
		loginButton.setBackgroundDrawable(telletiaBtnDrawables);

		if(textHeight == 0)
			textHeight = (int)(buttonHeight * 0.375F);

		loginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
		loginButton.setGravity(Gravity.CENTER);
		loginButton.setTextColor(Color.WHITE);
		loginButton.setLines(1);
		loginButton.setText("Telletia Login");

		LinearLayout.LayoutParams telletiaBtnParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
		// Uses the same 75%-of-height spacing as the guest button, so the buttons in the form are
		// evenly spaced.
		telletiaBtnParams.topMargin = (int)(buttonHeight * 0.75F);

		loginButton.setLayoutParams(telletiaBtnParams);
	}


}
