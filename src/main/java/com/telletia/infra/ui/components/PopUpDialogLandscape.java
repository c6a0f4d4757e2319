/*
 * Sizes and fills the shared pop-up layout for landscape screens, taking every dimension as a
 * fraction of the screen or dialog size. initLayout runs first in the base dialog's creation pass
 * and sets the dialog size and padding fields that every later hook reads. The title, subtitle,
 * text and icon hooks scale from dialogHeight. The two button hooks share button metrics that are
 * computed only once.
 */
package com.telletia.infra.ui.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;

public abstract class PopUpDialogLandscape extends PopUpGenDialog {

	protected Paint btnPaint;
	protected int btnTextSize;
	protected int btnWidth,btnHeight,btnMargin;
	
	public PopUpDialogLandscape(Activity activity, int theme, PopUpGenData data) {
		super(activity, theme, data);
	}
	
	public PopUpDialogLandscape(Activity activity, boolean cancelable,DialogInterface.OnCancelListener cancelListener, PopUpGenData data) {
		super(activity, cancelable, cancelListener, data);
	}
	
	public PopUpDialogLandscape(Activity activity, PopUpGenData data) {
		super(activity, data);
	}

	@Override
	protected void initLayout() {
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		screenHeight = bmp.getScreenHeight();
		screenWidth = bmp.getScreenWidth();
		
		// On a 1280x720 screen this gives a 1024x504 dialog, with 14 px padding and 64 px side
		// padding.
		dialogWidth = Math.round(screenWidth* .8f);
		dialogHeight = Math.round(screenHeight*.7f);
		
		getWindow().setLayout(dialogWidth, dialogHeight);
		
		padding = (int)(screenHeight*.02);
		widthPadding = (int)(screenWidth*.05);

	}
	
	@Override
	protected void initTitleLayout(TextView title) {
		title.setPadding(padding, padding, padding, 0);
		title.setText(popData.title);
		// Text sizes are raw pixels: 10% of a 504 px dialog height gives 50 px for the title, and
		// the subtitle and body use 7%, which gives 35 px.
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(dialogHeight*.10)); //TODO: UNIT
	}

	@Override
	protected void initSubTitleLayout(TextView subTitle) {
		subTitle.setPadding(padding, (int)(padding*.7), padding, padding);
		subTitle.setText(popData.subtitle);
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(dialogHeight*.07)); //TODO: UNIT
	}
	

	@Override
	protected void initDescLayout(TextView desc) {
		desc.setPadding(widthPadding, padding, widthPadding, padding);
		SpannableString spanText = new SpannableString(popData.message );
		// Web addresses in the message become link spans, and the link movement method set below
		// makes them respond to taps.
		Linkify.addLinks(spanText , Linkify.WEB_URLS);
		desc.setText(spanText );
		desc.setMovementMethod(LinkMovementMethod.getInstance());   
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(dialogHeight*.07)); //TODO: UNIT
	}

	@Override
	protected void initIconLayout() {
		// The base renderIcon has already loaded iconBitmap before this hook runs. The width comes
		// from AppGenUtils.getSizeWithAspectRatio, given the bitmap and this height, which is 141
		// px on a 504 px dialog.
		int iconHeight = (int)(dialogHeight*.28);
		int iconWidth = AppGenUtils.getSizeWithAspectRatio(true, iconBitmap, iconHeight);
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);//TODO: FINISH
		icon.setLayoutParams(iconParams);
		icon.setImageBitmap(iconBitmap);	
	}

	@Override
	protected void initPosButtonLayout(Button posButton) {
		
    	// Button metrics are computed once, by whichever button hook runs first, and the other
    	// reuses them so both buttons match. In the base render order the positive hook runs
    	// first. For a 1024x504 dialog this gives width 204, height 60, margin 25 and text 30 px.
    	// A 168 px dialog gives a height of 20, which is raised to the 25 px floor, with 12 px
    	// text.
    	if (btnPaint==null)
    	{
    		btnWidth = (int)(dialogWidth*.2);
    		btnHeight = (int)(dialogHeight*.12);
    		btnMargin = (int)(dialogHeight*.05);
    		if (btnHeight<25) btnHeight = 25;
    		btnTextSize = (int)(btnHeight*.5);
    		
        	btnPaint = new Paint();
        	btnPaint.setTextSize(btnTextSize);
    	}
    	
    	//Calculate Width
    	int width = (int)btnPaint.measureText(popData.getPositiveButton().text) + 15;
    	// The button widens to fit its label, measured at the button text size plus 15 px, but it
    	// is never narrower than btnWidth.
    	if (width<btnWidth) width = btnWidth;
    	
		posButton.setMinHeight(btnHeight);
		posButton.setMinWidth(btnWidth);
		
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(width, btnHeight);	
		// Only the positive button gets a right margin; the negative button below has none.
		btnParams.setMargins(0, btnMargin,btnMargin ,btnMargin );
		posButton.setLayoutParams(btnParams);
		posButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize); //TODO: UNIT
	}

	@Override
	protected void initNegButtonLayout(Button negButton) {
		
    	if (btnPaint==null)
    	{
    		btnWidth = (int)(dialogWidth*.2);
    		btnHeight = (int)(dialogHeight*.12);
    		btnMargin = (int)(dialogHeight*.05);
    		if (btnHeight<25) btnHeight = 25;
    		btnTextSize = (int)(btnHeight*.5);
    		
        	btnPaint = new Paint();
        	btnPaint.setTextSize(btnTextSize);
    	}
    	
    	//Calculate Width
    	int width = (int)btnPaint.measureText(popData.getNegativeButton().text) + 15;
    	if (width<btnWidth) width = btnWidth;
    	
		negButton.setMinHeight(btnHeight);
		negButton.setMinWidth(btnWidth);
		
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(width, btnHeight);	
		btnParams.setMargins(0, btnMargin, 0 ,btnMargin );
		negButton.setLayoutParams(btnParams);
		negButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize); //TODO: UNIT

	}

	

}
