/*
 * Shows a password recovery form with a title, an email field, a send button and a back button,
 * each sized from the screen dimensions. onCreate first derives a vertical margin unit and a text
 * size from the screen height, and then runs the render methods, which read them. Pressing send
 * validates the email. A valid address is passed to the API's passwordRecovery, and a popup
 * appears whose OK button closes the screen. An invalid address shows a toast instead.
 */
package com.telletia.farmslot.screens;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;

public class ForgotPasswordActivity extends ApplicationActivity
{

	// labels
	private TextView subTitle;

	// Edit boxes fields
	private EditText	emailET;
	private String		loginName;
	private Spinner		emailSpinner;
	private Button		actionButton;

	// to handle different resolutions
	private int screenHeight;
	private int screenWidth;
	/**
	 * One spacing step in px that every vertical margin on the form is a multiple of.
	 */
	private int verticalMarginUnitPx;
	LayoutParams	params;
	int				subTitleTextSize;

    /**
     * Floors for the screen-derived sizes, so that small screens still get readable text and
     * visible spacing.
     */
    private final int MIN_TEXT_SIZE = 10;
	private final int MIN_VERTICAL_MARGIN_UNIT_SIZE_PX = 8;
	private final float	MARGIN_UNIT_PERCENTAGE_OF_SCREEN	= 0.01f;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        findViewById(R.id.ForgotPasswordLayout).setBackgroundDrawable(AppManager.getMenuBg());

		subTitle = (TextView) findViewById(R.id.TextBackground);
		
		emailET = (EditText) findViewById(R.id.EmailEditText);
		
		actionButton = (Button) findViewById(R.id.btnRecover);

		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();

		// 1% of the screen height: 1280 px gives 12 px, while 600 px gives 6 px, which the check
		// below raises to 8 px.
		verticalMarginUnitPx	= (int) (screenHeight * MARGIN_UNIT_PERCENTAGE_OF_SCREEN);
		if ( verticalMarginUnitPx < MIN_VERTICAL_MARGIN_UNIT_SIZE_PX )
		{
			verticalMarginUnitPx	= MIN_VERTICAL_MARGIN_UNIT_SIZE_PX;
		}

		float subTitleTextSizePercentage				= 0.03f;
		// 3% of the screen height: 1280 px gives 38 px, while 300 px gives 9 px, which is raised
		// to 10 px.
		subTitleTextSize	= (int) (screenHeight * subTitleTextSizePercentage);
		if( subTitleTextSize < MIN_TEXT_SIZE )
		{
			subTitleTextSize = MIN_TEXT_SIZE;
		}

		// These must run after the two sizes above are set, because the render methods read
		// verticalMarginUnitPx and subTitleTextSize.
		setFormLayout();
		renderSubTitle();
		renderEmailEditBox();
		renderActionButton();
		renderBackBtn();


	}

	@Override
	protected void initContentView()
	{
		setContentView(R.layout.forgot_password_layout);
	}

	private void sendMessages()
	{
		// The request is sent only when validateFields has accepted loginName, which
		// validateFields stores as it runs.
		if (validateFields())
		{
			AppManager.getInstance().statsEvent(this, "PASSWORD_RECOVERY_BTN");
			AppManager.getInstance().getApi().passwordRecovery(loginName);
			DataStoredManager db = AppManager.getInstance().getDB();
			PopUpGenData popup = new PopUpGenData();
			popup.setText(null, null, db.getTranslation("FORGOT_PASSWORD_SUCCESS"));
			// The OK button's action finishes this activity, so confirming the popup returns to
			// the previous screen.
			popup.setButtons(new ButtonData(new Action(false)
			{
				@Override
				protected boolean runAction()
				{
					ForgotPasswordActivity.this.finish();
					return false;
				}
			}, db.getTranslation("BUTTON_OK"), null), null);
			showPopUp(popup);
		}
	}

	private boolean validateFields()
	{
		boolean retValue = true;
		StringBuffer error = new StringBuffer();
		MyLog.printLog(this, "validateFields() starting validtion");

		DataStoredManager db = AppManager.getInstance().getDB();

		// Reset on each call so that a value from an earlier attempt can't pass; the visible email
		// widget supplies the new value.
		loginName = null;
		if (emailET.getVisibility() == View.VISIBLE)
		{
			loginName = emailET.getText().toString();
		}
		else if (emailSpinner.getVisibility() == View.VISIBLE)
		{
			loginName = ((TextView) emailSpinner.getSelectedView()).getText().toString();
		}
		if (loginName == null || loginName.length() == 0
				|| !AppUtils.checkEmailFormat(loginName))
		{
			// Each error message ends with a newline, so several errors would appear on separate
			// lines.
			error.append(db.getTranslation("ERROR_EMAIL_INVALID") + "\n");
			MyLog.printLog("validation", "Screen name : " + loginName.length());
		}

		if (error.length() > 0)
		{
			retValue = false;
			// The trailing newline of the last message is removed before the text is shown in the
			// toast.
			Toast.makeText(this, error.deleteCharAt(error.length() - 1).toString(),Toast.LENGTH_LONG).show();
		}

		return retValue;
	}

	private void setFormLayout()
	{
		View formLayout	= findViewById(R.id.ForgotData);

		float scaledWidth				= 0.75f;
		// The form is 75% of the screen width; a 720 px wide screen gives 540 px.
		int totalFormWidth		= (int) (screenWidth * scaledWidth);
		
		RelativeLayout.LayoutParams formParams	= new RelativeLayout.LayoutParams(totalFormWidth,LayoutParams.WRAP_CONTENT);
		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		formParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.BackBtnTop);
		// Five margin units below the back button; with a 12 px unit this is 60 px.
		formParams.topMargin			= verticalMarginUnitPx * 5;
		
		formLayout.setLayoutParams(formParams);

	}
	
	private void renderBackBtn()
	{
		float scaledWidth		= 0.12f;
		int backBtnWidth	= (int) (screenWidth * scaledWidth);
		// The height keeps the btn_back aspect ratio for the chosen width; 720 px wide gives
		// (int)(720 * 0.12) = 86 px wide.
		int backBtnHeight	= AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false, R.drawable.btn_back,
				backBtnWidth);
		float marginScale		= 0.3f;
		// With an 86 px wide button the margin is (int)(86 * 0.3) = 25 px on every side.
		int margin			= (int) (backBtnWidth * marginScale);
		
		Button backBtn			= (Button) findViewById(com.telletia.infra.R.id.BackBtnTop);
		
		Drawable buttonDefault	= AppUtils.scaleImage(getResources(), R.drawable.btn_back, backBtnWidth, backBtnHeight);
		Drawable buttonClicked	= AppUtils.scaleImage(getResources(), R.drawable.btn_back_pressed, backBtnWidth, backBtnHeight);
		
		StateListDrawable backBtnDrawables = new StateListDrawable();
        //set the drawables
        backBtnDrawables.addState(new int[] {android.R.attr.state_pressed}, buttonClicked);
        // The pressed state is added before the catch-all empty state, because the first matching
        // state wins.
        backBtnDrawables.addState(new int[] {}, buttonDefault);
        backBtn.setBackgroundDrawable(backBtnDrawables);
		
        RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth,backBtnHeight);
		// set layout
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		backBtnParams.rightMargin = margin; 
		backBtnParams.leftMargin = margin;
		backBtnParams.bottomMargin = margin;
		backBtnParams.topMargin = margin;
		
		backBtn.setLayoutParams(backBtnParams);
		
	}

	private void renderActionButton()
	{
		DataStoredManager db = AppManager.getInstance().getDB();

		// set the sizes and the background
		float scaledWidth = 0.5f;
		int buttonWidth = (int) (screenWidth * scaledWidth);

		// The button is half the screen width, and its height follows the aspect ratio of
		// button_input_screens.
		int buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false,
				R.drawable.button_input_screens, buttonWidth);

		Drawable buttonDefault = AppUtils.scaleImage(getResources(),
				R.drawable.button_input_screens, buttonWidth, buttonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(),
				R.drawable.button_input_screens_pressed, buttonWidth, buttonHeight);

		StateListDrawable backBtnDrawables = new StateListDrawable();
		// set the drawables
		backBtnDrawables.addState(new int[] { android.R.attr.state_pressed }, buttonClicked);
		backBtnDrawables.addState(new int[] {}, buttonDefault);
		actionButton.setBackgroundDrawable(backBtnDrawables);

		// set layout
		actionButton.setTypeface(Typeface.SANS_SERIF);
		actionButton.setText(db.getTranslation("BUTTON_SEND").toUpperCase());
		float buttonTextScale = 0.5f;
		// The label is half the button height, so it scales together with the button.
		actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight
				* buttonTextScale);

		// set text properties
		actionButton.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));

		actionButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendMessages();
			}
		});
	}

	private void renderEmailEditBox()
	{
		DataStoredManager db = AppManager.getInstance().getDB();

		// fill text and hints
		emailET.setHint(db.getTranslation("EMAIL"));
		// Shows a Done action on the keyboard for this single-field form.
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		emailET.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.bottomMargin = verticalMarginUnitPx;
		emailET.setLayoutParams(params);
	}

	private void renderSubTitle()
	{
		DataStoredManager db = AppManager.getInstance().getDB();

		// fill text and set text color to white
		subTitle.setText(db.getTranslation("FORGOT_PASSWORD"));
		subTitle.setTextColor(Color.WHITE);

		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);

		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// The margins are relative to verticalMarginUnitPx which is relative to screenHeight
		params.bottomMargin = verticalMarginUnitPx;
		subTitle.setLayoutParams(params);

	}

}
