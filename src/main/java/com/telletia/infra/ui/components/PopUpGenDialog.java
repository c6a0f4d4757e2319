/*
 * A base pop-up dialog that builds its view from a PopUpGenData in onCreate and leaves sizing and
 * resource choice to subclasses. onCreate inflates the layout and calls initLayout, then
 * setResourcesByType. It then renders the background, title, subtitle, icon, text and buttons, and
 * each render step either calls its layout hook or hides its view. Hooks share the protected size
 * fields set by initLayout and the resource-name fields set by setResourcesByType. Bitmaps and
 * button drawables live in fields, are reused when the dialog is created again, and are released
 * in onStop.
 */
package com.telletia.infra.ui.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.UrlBitmapFactory;

public abstract class PopUpGenDialog extends BasicDialog implements UrlBitmapFactory.UrlBitmapFactoryListener {
	
	protected PopUpGenData popData;
	protected int screenHeight, screenWidth, dialogHeight, dialogWidth;
	protected int padding, widthPadding;
	protected String posButtonDefaultResString, posButtonClickedResString;
	protected String negButtonDefaultResString, negButtonClickedResString;
	protected String resStrIcon;
	protected Bitmap iconBitmap;
	protected String bgString;
	protected ImageView icon;
	/**
	 * This is true between onStop and the next onStart, and onGettingBitmap reads it.
	 */
	protected boolean stopped = false;
	
	private DisposableStateListDrawable posBtnStateList, negBtnStateList;
	private Bitmap dialogBgBitmap;
	private RelativeLayout bg;
	/**
	 * Kept so that activate can resolve each button's action.
	 */
	private Activity activity;
	
	public PopUpGenDialog(Activity activity,int theme, PopUpGenData dat) {
		super(activity,theme );
		this.popData = dat;
		this.activity = activity;
	}
	

	public PopUpGenDialog(Activity activity,PopUpGenData dat) {
		// When no theme is given, the CustomDialog style is used.
		super(activity,  R.style.CustomDialog);
		this.popData = dat;
		this.activity = activity;
	}
	
	public PopUpGenDialog(Activity activity,boolean cancelable, DialogInterface.OnCancelListener cancelListener,PopUpGenData dat) {
		super(activity, cancelable, cancelListener);
		this.popData = dat;
		this.activity = activity;
	}
	public PopUpGenData getData() {
		return this.popData;
	}
	
	/**
	 * the subclass should set the local fields with the appropriate res names
	 */
	protected abstract void setResourcesByType();
	
	/**
	 * called when we need to initalize sizes, locations, paddings, etc, 
	 * in order to display the components correctly
	 */
	protected abstract void initLayout();
	
	protected abstract void initTitleLayout(TextView title);
	
	protected abstract void initSubTitleLayout(TextView subTitle);
	
	protected abstract void initDescLayout(TextView desc);
	
	protected abstract void initIconLayout();
	
	protected abstract void initPosButtonLayout(Button posButton);
	
	protected abstract void initNegButtonLayout(Button negButton);
	
	
	public int getType()
	{
		// -1 marks a dialog with no data and lies outside every PopUpGenData type constant, since
		// those start at 0.
		if (popData==null) return -1;
		return popData.type;
	}
	
	
	
	/**
	 * Each bitmap or drawable is released and its field set to null, so renderBg, renderIcon and
	 * renderButtons load fresh ones if the dialog is created again.
	 */
	protected void freeDrawables() {
		if (dialogBgBitmap != null) {
			dialogBgBitmap.recycle();
			dialogBgBitmap = null;
		}

		if (iconBitmap != null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (posBtnStateList != null) {
			posBtnStateList.dispose();
			posBtnStateList = null;
		}
		if (negBtnStateList != null) {
			negBtnStateList.dispose();
			negBtnStateList = null;
		}
	}
	
	protected void onStop()
	{	
		super.onStop();
		if (bg != null) {
			// The background is hidden before its bitmap is recycled below.
			bg.setVisibility(View.INVISIBLE);
		}
		freeDrawables();
		disposeIconBitmap();
		stopped = true;
	}
	
	protected void onStart()
	{
		super.onStart();
		stopped = false;
	}
	
	protected void disposeIconBitmap()
	{
		// Only a bitmap that came from an image URL is recycled here; when there is no imageUrl
		// the field is left as it is.
		if (popData.imageUrl!=null && iconBitmap!=null) {
			iconBitmap.recycle();
			iconBitmap = null;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// With no data the dialog is created empty. The order of calls matters: the hooks read
		// sizes set by initLayout, and the render steps read resource names set by
		// setResourcesByType.
		if (popData != null) {
			setContentView(R.layout.dialog_layout);
			initLayout(); // for screen size, etc.
			setResourcesByType(); // the subclass should set the local fields with the appropriate res names
			renderBg();
			renderTitle();
			renderSubtitle();
			renderIcon();
			renderDesc();
			renderButtons();
		}
	}
	
	/**
	 * renders bg
	 */
	protected void renderBg()
	{
		bg = (RelativeLayout) findViewById(R.id.MainLayout);
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		// A background kept from an earlier creation is reused; after onStop this field is null,
		// so the background is loaded again from bgString.
		if (dialogBgBitmap == null) {
			dialogBgBitmap = bmp.getResBitmap(bgString,false);
		}
		bg.setBackgroundDrawable(new BitmapDrawable(dialogBgBitmap));
	}
	
	/**
	 * renders title
	 */
	protected void renderTitle()
	{
		TextView title = (TextView)findViewById(R.id.Title);
		if (popData.title != null) {
			initTitleLayout(title);	
		} else {
			title.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * renders subtitle
	 */
	protected void renderSubtitle()
	{
		TextView subTitle = (TextView)findViewById(R.id.SubTitle);
		if (popData.subtitle != null) {
			initSubTitleLayout(subTitle);
		} else {
			subTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * renders desc (text body)
	 */
	protected void renderDesc()
	{
		TextView desc= (TextView) findViewById(R.id.PopupText);
		if (popData.message != null) {
			initDescLayout(desc);
		} else {
			desc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * renders icon image and its layout, based on the icon resource name
	 */
	protected void renderIcon()
	{
		icon = (ImageView) findViewById(R.id.PopupIcon);
		
		// With no icon resource name there is no icon. Otherwise the bitmap must be set before
		// initIconLayout runs, because that hook reads it.
		if (resStrIcon==null)
		{
			icon.setVisibility(View.GONE);
		} else {
			if (iconBitmap==null) iconBitmap = BmpResourceManager.getInstance().getResBitmap(resStrIcon, false);
			
			initIconLayout();
		}
	}
	
	/**
	 * renders buttons and its layout
	 */
	protected void renderButtons()
	{
		// Both state lists are built even when their button is hidden, and each switches between
		// its default and clicked resource images on press.
		if (posBtnStateList == null) {
			posBtnStateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, posButtonDefaultResString, posButtonClickedResString,false);
		}
		if (negBtnStateList == null) {
			negBtnStateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, negButtonDefaultResString, negButtonClickedResString,false);
		}
		
		// button1 shows buttons[0] and button2 shows buttons[1]; a missing entry hides its view.
		if (popData.getPositiveButton() != null)
		{
			Button button = (Button) findViewById(R.id.button1);
			initPosButtonLayout(button);
			button.setText(popData.getPositiveButton().text);
			button.setBackgroundDrawable(posBtnStateList);
			button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					popData.dismissed = true;
					// The dialog stays open only if the button's action reports that it acted;
					// otherwise the click just closes it.
					if (!activate(popData.getPositiveButton())) {
						dismiss();
					}
				}
			});
		}
		else findViewById(R.id.button1).setVisibility(View.GONE);
		
		if (popData.getNegativeButton() != null)
		{
			Button b = (Button) findViewById(R.id.button2);
			initNegButtonLayout(b);
			b.setText(popData.getNegativeButton().text);
			b.setBackgroundDrawable(negBtnStateList);
			b.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					popData.dismissed = true;
					if (!activate(popData.getNegativeButton()))
					{
						dismiss();
					}
				}
			});
		} 
		else findViewById(R.id.button2).setVisibility(View.GONE);
	}

	
	/**
	 * Activates button. returns true if action was performed.
	 * 
	 * @param button
	 * @return
	 */
	protected boolean activate(ButtonGenData button)
	{
		// Returns false for a missing button or a button with no action, which makes the callers
		// dismiss the dialog.
		if (button==null) {
			return false;
		}
		
		final Action action = button.getAction(activity);
		if (action != null) {
			return action.activate();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back uses backKeyAction if it is set and then always dismisses. Otherwise back acts like
		// the negative button, dismissing when that button has no action or its action returns
		// false. The event is passed on to the base class in every case.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			popData.dismissed = true;
			if (popData.backKeyAction != null) {
				popData.backKeyAction.activate();
				this.dismiss();
			} 
		
			else if (!activate(popData.getNegativeButton()))
				//no negative button action was performed, just dismiss
				dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onGettingBitmap(final UrlBitmapFactory.BitmapFactoryBundle message) {
		iconBitmap = message.outBitmap;
		
		// The image is set through the icon view's message queue, so the change runs on the UI
		// thread.
		icon.post(new Runnable() {
			public void run() {
				icon.setImageBitmap(iconBitmap);
			}
		});
		
		// If the dialog was stopped while the image was loading, the new bitmap is recycled at
		// once.
		if (stopped) {
			disposeIconBitmap();
		}
	}

	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message) {
	}
	
	

}
