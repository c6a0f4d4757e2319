/*
 * Builds and shows a popup dialog from a PopUpGenData. The popup background bitmap fixes the
 * window size, and init then lays out the title, subtitle, icon, player image, message and up to
 * two buttons, each sized as a fraction of that background. renderBg must run first because every
 * later step reads popupWidth and popupHeight. The player image comes from UrlBitmapFactory; a
 * late result arrives through the listener callbacks, is stored in bmpPlayerImage and is applied
 * by mHandler on the thread that built the dialog. Button clicks run the button's Action, dismiss
 * the dialog and may log a statistics event, and onStop recycles the dialog's bitmaps.
 */
package com.telletia.farmslot.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.BmpResourceManager.KeepRatio;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;
import com.telletia.infra.R;

public class FarmSlotDialog extends BasicDialog implements UrlBitmapFactoryListener
{
	/**
	 * Resource names passed to BmpResourceManager; renderIcon picks one of these by popData.type.
	 */
	public static final String icon_heyzap = "heyzap_checkin";
	public static final String icon_5_in_a_row = "achievement5_image";
	public static final String icon_4_in_a_row = "achievement4_image";
	public static final String icon_new_rank = "level_up_image";
	public static final String icon_farm_up = "farm_up_image";
	
	/**
	 * Resource names for the popup background and for the two button states shared by both
	 * buttons.
	 */
	public static final String popup_bg = "popup_bg";
	public static final String btn_default 	= "popup_btn_default";
	public static final String btn_pressed = "popup_btn_pressed";
	
	//Variables
	private PopUpGenData popData ;
	/**
	 * Visibility flag kept by show and hide and returned by isShowing, in place of the Dialog's
	 * own state.
	 */
	boolean isShowing;
	/**
	 * Silhouette scaled to the player image box; used whenever no downloaded bitmap is available
	 * yet.
	 */
	private Bitmap defaultPlayerImage = null;
	
	/**
	 * Replaced with fresh instances in renderButtons when the matching button is present.
	 */
	private StateListDrawable btn1Sd = new StateListDrawable();
	private StateListDrawable btn2Sd = new StateListDrawable();
	private Activity mContext;
	private BitmapDrawable[] btnBmps;
	private BitmapDrawable background;
	private BitmapDrawable popupIcon;
	/**
	 * Pixel size of the background bitmap, set in renderBg; the base for every other size in the
	 * layout.
	 */
	private int popupWidth;
	private int popupHeight;
	private ImageView playerImage;
	private ImageView icon;
	/**
	 * Shared between the download callbacks and mHandler: callbacks write it, and the
	 * MSG_SET_IMAGE handler applies it to playerImage.
	 */
	private Bitmap bmpPlayerImage;
	/**
	 * Created in setHandler with the no-argument Handler constructor, so it is bound to the looper
	 * of the thread that builds the dialog.
	 */
	private Handler mHandler;
	private RelativeLayout bgLayout;
	private static final int MSG_SET_IMAGE = 0;  
	
	/**
	 * Each constructor differs only in the BasicDialog setup and then runs the same init.
	 */
	public FarmSlotDialog(Activity context, int theme, PopUpGenData data)
	{
		super(context, theme);
		init(context, data);
	}

	/**
	 * Uses the CustomDialog style as the theme.
	 */
	public FarmSlotDialog(Activity context, PopUpGenData data)
	{
		super(context, R.style.CustomDialog);
		init(context, data);
	}

	public FarmSlotDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, PopUpGenData data)
	{
		super(context, cancelable, cancelListener);
		init(context, data);
	}
	
	/**
	 * The render steps read popData and need the content view inflated first, so setContentView
	 * comes before them.
	 */
	private void init(Activity context, PopUpGenData data)
	{
		mContext = context;
		popData = data;
		setHandler();
		setContentView(R.layout.dialog_layout);
		
		renderBg();
		renderTitle();
		renderSubtitle();
		renderIcon();
		renderPlayerImage();
		renderText();
		renderButtons();
	}
	
	/**
	 * Moves image updates from the download callback onto the handler's thread before touching
	 * views, and shows the dialog if it is not yet visible.
	 */
	private void setHandler()
	{
		mHandler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case MSG_SET_IMAGE:
						playerImage.setImageBitmap(bmpPlayerImage);
						if(!isShowing())
						{
							show();
						}
						break;
				} // switch msg.what
			} // handleMessage
		}; // mHandler		
	}
	
	/**
	 * Recycles the bitmaps this dialog holds; a field that was never filled is skipped by its null
	 * check.
	 */
	private void freeDrawables()
	{
		if(btnBmps != null)
		{
			for (Drawable btnBmp : btnBmps) 
			{
				if(btnBmp != null)
				{
					((BitmapDrawable)btnBmp).getBitmap().recycle();
				}
			}
		}
		if(background != null)
		{
			background.getBitmap().recycle();
		}
		if(popupIcon != null)
		{
			popupIcon.getBitmap().recycle();
		}
	}
	
	/**
	 * When sound is enabled in the app database, popup types 1 and 31 to 35 play the
	 * congratulations sound each time the dialog starts; other types stay silent.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if(AppManager.getInstance().getDB().isSoundEnabled())
		{
			boolean soundSelected = true;
			int soundId = 0;
			// popup types that play the congratulations sound
			switch(popData.type)
			{
				case 1:
				case 31:
				case 32:
				case 33:
				case 34:
				case 35:
					soundId = com.telletia.infra.R.raw.popup_congrats;
					break;
				default:
					soundSelected = false;
					break;
			}
			if(soundSelected)
			{
				// A new player is created per start and frees itself in onCompletion, so no
				// reference is kept on the dialog.
				MediaPlayer mp = MediaPlayer.create(this.getContext(), soundId);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mp.release();
					}

				});

				mp.start();
			}
		}
	}
	
	/**
	 * Hiding the layout and recycling are posted, so they run on the handler's thread after onStop
	 * has returned.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		mHandler.post(new Runnable(){

			@Override
			public void run()
			{
				bgLayout.setVisibility(View.INVISIBLE);
				freeDrawables();
			}
			
		});
	}
	
	
	/**
	 * The background bitmap's own size becomes the window size. The message area is 85% of that
	 * width, centred and placed above the buttons; for example, a 600 by 400 background gives a
	 * 510 pixel wide message area.
	 */
	private void renderBg()
	{
		background = BmpResourceManager.getInstance().getResBitmapDrawable(popup_bg, false);
		
		popupWidth = background.getBitmap().getWidth();
		popupHeight = background.getBitmap().getHeight();
		
		bgLayout = (RelativeLayout)findViewById(R.id.MainLayout);
		
		bgLayout.setBackgroundDrawable(background);
		
		getWindow().setLayout(popupWidth , popupHeight);
		
		LinearLayout msgLayout = (LinearLayout) findViewById(com.telletia.infra.R.id.MsgLayout);
		
		msgLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (popupWidth * 0.85f), RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE,com.telletia.infra.R.id.ButtonsLayout);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		msgLayout.setLayoutParams(params);
		
	}
	
	/**
	 * Text size is 6.5% of the popup height, the row is 1.4 times the text size and the top margin
	 * is 5%; with a height of 400 this gives 26 px text, a 36 px row and a 20 px margin. A null
	 * title hides the view.
	 */
	private void renderTitle()
	{
		int textSize = (int) (popupHeight*0.065f);
		TextView title = (TextView) findViewById(R.id.Title);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (textSize*1.4f));
		params.setMargins(0,(int) (popupHeight*0.05f), 0, 0);
		title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		title.setLayoutParams(params);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		title.setTextColor(Color.argb(255, 23, 158, 30));
		title.setTypeface(Typeface.SANS_SERIF , Typeface.BOLD);
		if(popData.title != null)
		{
			title.setText(popData.title);
		}
		else
		{
			title.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Same scheme as the title at 6%: a height of 400 gives 24 px text in a 33 px row, with no
	 * margin. A null subtitle hides the view.
	 */
	private void renderSubtitle()
	{
		int textSize = (int) (popupHeight*0.06f);
		TextView subtitle = (TextView) findViewById(R.id.SubTitle);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (textSize*1.4f));
		subtitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		subtitle.setLayoutParams(params);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		subtitle.setTextColor(Color.BLACK);
		subtitle.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
		if(popData.subtitle != null)
		{
			subtitle.setText(popData.subtitle);
		}
		else
		{
			subtitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Web URLs in the message become clickable links, and LinkMovementMethod is needed for taps on
	 * them to open them. Text size is 5% of the height, and the top margin is half of that.
	 */
	private void renderText()
	{
		TextView desc = (TextView) findViewById(com.telletia.infra.R.id.PopupText);
		int textSize = (int) (popupHeight*0.05f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0,textSize/2, 0, 0);
		desc.setLayoutParams(params);
		if(popData.message != null)
		{
			final SpannableString spanText = new SpannableString(popData.message);
			Linkify.addLinks(spanText, Linkify.WEB_URLS);
			
			desc.setText(spanText);
			desc.setMovementMethod(LinkMovementMethod.getInstance());
			desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
		else
		{
			desc.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Types 100, 31, 32, 33 and 35 use a fixed resource icon. Type 10 scales the mobile payment
	 * icon to 55% of the popup width, with its height taken from the image's aspect ratio; a 600
	 * px popup gives a 330 px wide icon. Any other type hides the icon.
	 */
	private void renderIcon()
	{
		icon = (ImageView) findViewById(com.telletia.infra.R.id.PopupIcon);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		icon.setLayoutParams(params);

		switch(popData.type)
		{
			case 100:
				icon.setImageDrawable(BmpResourceManager.getInstance().getResBitmapDrawable(icon_heyzap, true));
			break;
			case 31:
				icon.setImageDrawable(BmpResourceManager.getInstance().getResBitmapDrawable(icon_5_in_a_row, true));
			break;
			case 32:
				icon.setImageDrawable(BmpResourceManager.getInstance().getResBitmapDrawable(icon_4_in_a_row, true));
			break;
			case 33:
				icon.setImageDrawable(BmpResourceManager.getInstance().getResBitmapDrawable(icon_new_rank, true));
			break;
			case 35:
				icon.setImageDrawable(BmpResourceManager.getInstance().getResBitmapDrawable(icon_farm_up, true));
			break;
			case 10:
				int iconWidth = (int)(popupWidth*0.55f);
				int iconHeight	= AppUtils.getSizeWithAspectRatio(mContext.getResources(), false, com.telletia.infra.R.drawable.mobile_payment_popup_icon, iconWidth);
				popupIcon = AppUtils.scaleImage(mContext.getResources(), com.telletia.infra.R.drawable.mobile_payment_popup_icon, iconWidth, iconHeight);
				icon.setImageDrawable(popupIcon);
			break;
			default:
				icon.setVisibility(View.GONE);
				
		}
	}
	
	/**
	 * The image box is a square 25% of the popup height with a 2% top margin; a height of 400
	 * gives a 100 px box 8 px down. The default silhouette is always prepared, and the decoded
	 * original is recycled once it has been resized.
	 */
	private void renderPlayerImage()
	{
		playerImage = (ImageView) findViewById(com.telletia.infra.R.id.PlayerImage);
		int playerImageSize = (int) (popupHeight*0.25f);
		int playerImageOffsetY = (int) (popupHeight*0.02f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(playerImageSize,playerImageSize);
		params.setMargins(0,playerImageOffsetY,0,0);
		playerImage.setLayoutParams(params);
		playerImage.setScaleType(ScaleType.CENTER_CROP);
		Bitmap origBitmap = BitmapFactory.decodeResource(getContext().getResources(), com.telletia.infra.R.drawable.silhouette_big);
		defaultPlayerImage = BmpResourceManager.resizeBitmap(origBitmap, playerImageSize, playerImageSize, KeepRatio.NONE);
		origBitmap.recycle();
		if(popData.imageUrl == null)
		{
			playerImage.setVisibility(View.GONE);
		}
		else
		{
			setPlayerImage();
		}
	}
	
	/**
	 * Both buttons share the default and pressed bitmaps. Button text is half the button bitmap
	 * height; an 80 px button gives 40 px text, an 8 px top margin and a 96 px bottom margin on
	 * the button row. A button with no data is hidden.
	 */
	private void renderButtons()
	{	
		BitmapDrawable btnDefault = BmpResourceManager.getInstance().getResBitmapDrawable(btn_default, true);
		BitmapDrawable btnPressed = BmpResourceManager.getInstance().getResBitmapDrawable(btn_pressed, true);
		
		int btnWidth = btnDefault.getBitmap().getWidth();
		int btnHeight = btnDefault.getBitmap().getHeight();
		int textSize = (int) (btnHeight * 0.5);
		
		View buttonsLayout = findViewById(com.telletia.infra.R.id.ButtonsLayout);
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)buttonsLayout.getLayoutParams();
		
		params.setMargins(0, (int)(btnHeight*0.1f), 0, (int)(btnHeight*1.2f));
		
		Paint p = new Paint();
		
		if(popData.getPositiveButton() != null)
		{
			Button b = (Button) findViewById(R.id.button1);
			b.setMinHeight(btnHeight);
			b.setTextColor(Color.WHITE);
			b.setText(popData.getPositiveButton().text);
			int width = (int)p.measureText(popData.getPositiveButton().text);
			btn1Sd = new StateListDrawable();
			// The pressed state is added before the empty state set, because a StateListDrawable
			// uses the first matching entry and an empty set matches every state.
			btn1Sd.addState(new int[] { android.R.attr.state_pressed }, btnPressed);
			btn1Sd.addState(new int[] { }, btnDefault);
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			b.setBackgroundDrawable(btn1Sd);
			b.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// The statistics label falls back from statisticsEventName to the title and
					// then to the message; the positive button reports Continue=true.
					popData.dismissed = true;
					tryToActivate(popData.getPositiveButton());
					FarmSlotDialog.this.dismiss();
					if(popData.needStatistics)
					{
						String type =  popData.statisticsEventName;
						if(type == null)
						{
							if(popData.title != null)
							{
								type = popData.title;
							}
							else
							{
								type = popData.message;
							}
						}
						AppManager.getInstance().statsEvent(mContext, type , "Continue=true");
					}
				}
				
			});
		}
		else
		{
			findViewById(R.id.button1).setVisibility(View.GONE);
		}
		
		if(popData.getNegativeButton() != null)
		{
			Button b = (Button) findViewById(R.id.button2);
			b.setMinHeight(btnHeight);
			b.setTextColor(Color.WHITE);
			b.setText(popData.getNegativeButton().text);
			int width = (int)p.measureText(popData.getNegativeButton().text);
			btn2Sd = new StateListDrawable();
			btn2Sd.addState(new int[] { android.R.attr.state_pressed }, btnPressed);
			btn2Sd.addState(new int[] { }, btnDefault);
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			b.setBackgroundDrawable(btn2Sd);
			b.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					// Same flow as the positive button, but it reports Continue=false.
					popData.dismissed = true;
					tryToActivate(popData.getNegativeButton());
					FarmSlotDialog.this.dismiss();
					if(popData.needStatistics)
					{
						String type =  popData.statisticsEventName;
						if(type == null)
						{
							if(popData.title != null)
							{
								type = popData.title;
							}
							else
							{
								type = popData.message;
							}
						}
						AppManager.getInstance().statsEvent(mContext, type , "Continue=false");
					}
				}
				
			});
		}
		else
		{
			findViewById(R.id.button2).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing when the button is null or its action resolves to null.
	 */
	private void tryToActivate(ButtonGenData button)
	{
		if(button != null)
		{
			Action action = button.getAction(mContext);
			if(action != null)
			{
				action.activate();
			}
		}
	}
	
	/**
	 * Uses the bitmap if the factory returns one at once; otherwise it shows the default
	 * silhouette until a callback delivers the download. It also shows the dialog if it is not
	 * already showing.
	 */
	private void setPlayerImage()
	{
		Bitmap image = null;
		image = getImageFromUrlBitmapFactory(popData.imageUrl);
		
		playerImage = (ImageView)findViewById(com.telletia.infra.R.id.PlayerImage);
		if (image == null)
		{
			bmpPlayerImage = defaultPlayerImage;
		}
		else
		{
			bmpPlayerImage = image;
		}
		playerImage.setImageBitmap(bmpPlayerImage);
		if(!isShowing())
		{
			show();
		}
	}
	
	/**
	 * return the bitmap of the url sent
	 * 
	 * @param imgURL :The web address of the image
	 * @return The Bitmap of the image
	 */
	private Bitmap getImageFromUrlBitmapFactory(String imgURL) 
	{
		// Relative URLs use the SAVE_DB download mode and others use NONE. The dialog passes
		// itself as the listener, so a later result reaches onGettingBitmap or
		// onBitmapFactoryError.
		final BitmapFactoryBundle message = new BitmapFactoryBundle(imgURL, this, UrlBitmapFactory.isRelativeUrl(imgURL) ? DownloadMode.SAVE_DB : DownloadMode.NONE);
		Bitmap image = UrlBitmapFactory.getInstance().createBitmap(message);
		return image;
	} // getImageFromUrlBitmapFactory

	/********************************************************************************
	 * Called when Bitmap download finished successfully and returns the Bitmap
	 ********************************************************************************/
	@Override
	public void onGettingBitmap(BitmapFactoryBundle message) 
	{
		// Runs on the factory's thread, so the bitmap is only stored here and the view update is
		// left to mHandler.
		bmpPlayerImage = message.outBitmap;
		mHandler.sendEmptyMessage(MSG_SET_IMAGE);
	} // onGettingBitmap

	/********************************************************************************
	 * Called when Bitmap download finished with error.
	 ********************************************************************************/
	@Override
	public void onBitmapFactoryError(String errorMsg, BitmapFactoryBundle message) 
	{
		// Leaves bmpPlayerImage unchanged, so the handler applies the current image and still
		// shows the dialog.
		mHandler.sendEmptyMessage(MSG_SET_IMAGE);
	} // onBitmapFactoryError
	
	@Override
	public void show()
	{
		// The flag is set before super.show. It is reset if showing throws, and the error is then
		// reported to the server instead of being passed on.
		isShowing = true;
		try
		{
			super.show();
		}
		catch(Throwable t)
		{
			isShowing = false;
			AppManager.getInstance().getApi().postErrorToServer(t, "FarmSlotDialog was unable to open!");
		}
		
	}
	
	@Override
	public void hide()
	{
		isShowing = false;
		super.hide();
	}
	
	@Override
	public boolean isShowing()
	{
		return isShowing;
	}
	
	@Override
	public DataObject getData()
	{
		return popData;
	}
	
	/**
	 * This dialog reports type 0.
	 */
	@Override
	public int getType()
	{
		return 0;
	}
	
}
