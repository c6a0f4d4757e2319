/*
 * Lets the player choose a profile picture, either from a grid of server-supplied avatars or from
 * their Facebook picture. onResume asks the API for the avatar list, and the LIST_AVATARS reply
 * fills ImageAdapter, whose getView downloads each image lazily into a cache keyed by URL.
 * Callbacks from the API and the downloader post messages to MyHandler, which was created in
 * onCreate and so runs them on the UI thread, where the grid is refreshed or the Facebook image is
 * applied. Tapping a cell records the selection, and the Set button sends it through
 * updateProfileImage. An ACCOUNT_INFO reply then moves on once an account image is stored, or
 * after a five second wait.
 */
package com.telletia.farmslot.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PlayerInfoTitle;
import com.telletia.farmslot.protocol.ApplicationAPI;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AvatarData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import com.telletia.infra.protocol.ApplicationGenAPI;

/**
 * The activity itself listens only for the Facebook picture download; ImageAdapter has its own
 * listener for the avatar downloads.
 */
public class ImageSelectionActivity extends ApplicationActivity implements UrlBitmapFactory.UrlBitmapFactoryListener
{
	
	ImageAdapter imageAdapter;

		
	/**
	 * Created on the UI thread in onCreate, so messages sent from download or API callbacks are
	 * handled on that thread; clearData and the adapter rely on it already existing.
	 */
	Handler mHandler;
	GridView gridImages;
	
	/**
	 * Message codes dispatched by MyHandler.handleMessage.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_SET_FB_IMAGE = 2;
	protected static final int MSG_SET_PLAYER_IMAGE = 3;
	
	private int screenHeight;
	private int screenWidth;
	
	private final int MIN_TEXT_SIZE = 10;
	/**
	 * verticalMarginUnitPx is 1% of the screen height but at least 8 px: a 600 px height gives 6,
	 * which is raised to 8, and a 1280 px height gives 12.
	 */
	private final int MIN_VERTICAL_MARGIN_UNIT_SIZE_PX = 8;
	private final float MARGIN_UNIT_PERCENTAGE_OF_SCREEN = 0.01f;
	private int verticalMarginUnitPx;
	
	private TextView textHeader;
	private TextView subTitle;
	private Button backBtn;
	private Button setImageBtn;
	private ImageButton facebookBtn;
	
	public static final String INTENT_KEY_SCREEN_MODE = "SCREEN_MODE";
	public static final int MODE_SELECT = 0;
	public static final int MODE_UPDATE = 1;
	/**
	 * Static, so it is shared by all instances and rewritten by every onCreate from the intent
	 * extra.
	 */
	private static int screenMode;
	
	/**
	 * The grid cell currently highlighted; the next click resets its background before
	 * highlighting the new one.
	 */
	ImageView lastScaledImage;
	
	PlayerInfoTitle header;
	
	View.OnClickListener backBtnListener;
	View.OnClickListener settingsBtnListener;
	
	/**
	 * Sentinel for "nothing picked yet"; updateProfileImage treats it as an invalid selection.
	 */
	private static final int NO_SELECTION = Integer.MIN_VALUE;

	int imageSelectedPosition = NO_SELECTION;
		
	/**
	 * Holds a reference to either a cached avatar bitmap or fbImage; assigning it does not copy
	 * the bitmap.
	 */
	Bitmap selectedImage;
	private Bitmap fbImage;
	
	/**
	 * Decides which API call updateProfileImage makes and whether ACCOUNT_INFO saves Facebook
	 * login details.
	 */
	private boolean isFBimage = false;
	
	/**
	 * While true, the stopLoading override keeps the loading indicator on screen.
	 */
	private boolean downloadingFbImage = false;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
  		// The screen size and margin unit are computed before the render methods and the
  		// ImageAdapter constructor because both read screenWidth, screenHeight and
  		// verticalMarginUnitPx.
  		super.onCreate(savedInstanceState);
       
  		// get the screen mode
        if (getIntent().getIntExtra(INTENT_KEY_SCREEN_MODE, MODE_SELECT) == MODE_UPDATE)
        	screenMode = MODE_UPDATE;
        else
        	screenMode = MODE_SELECT;
        
    	mHandler = new MyHandler();
    	
		findViewById(R.id.SetProfileImage).setBackgroundDrawable(AppManager.getMenuBg());
    	
		// setting the screen size
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		
    	verticalMarginUnitPx = (int) (screenHeight * MARGIN_UNIT_PERCENTAGE_OF_SCREEN);
		if (verticalMarginUnitPx < MIN_VERTICAL_MARGIN_UNIT_SIZE_PX)
			verticalMarginUnitPx = MIN_VERTICAL_MARGIN_UNIT_SIZE_PX;
		
    	textHeader = (TextView) findViewById(R.id.TextBackground);
    	facebookBtn = (ImageButton) findViewById(R.id.BtnFacebook);
    	subTitle = (TextView) findViewById(R.id.AvatarTitle);
    	setImageBtn = (Button) findViewById(R.id.SetProfileImageBtn);
    	
		// These render methods need the views looked up just above, so they must come after those
		// findViewById calls.
		renderHeader();
		renderFbButton();
		renderSubTitle();
										
      
        // set images
        gridImages = (GridView) findViewById(R.id.GridImages);
        imageAdapter = new ImageAdapter(this);
        gridImages.setAdapter(imageAdapter);  
       
        gridImages.getSelectedItemPosition();
        
        // On click, the previous cell goes back to a transparent background, the tapped cell turns
        // orange, and setImage records the position.
        gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		    {
		       if(lastScaledImage != null)
		       {
			       lastScaledImage.setBackgroundColor(Color.argb(0, 0, 0, 0));       
		       }
		        lastScaledImage = (ImageView) v;
			    v.setBackgroundColor(Color.argb(255, 255, 165, 20));
			    setImage(position);
		    }
		});          
       
		// Selection by focus only remembers the view so that the next click clears its highlight;
		// it does not call setImage.
		gridImages.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
	
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				 lastScaledImage = (ImageView) view;
			 	
			}
	
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
          });

		renderActionButton();
		renderBackBtn();
		setBackScreenButton();
    
		// settingsBtnListener and backBtnListener must already be built here because
		// PlayerInfoTitle receives them in its constructor; the header exists only in update mode.
		if (screenMode == MODE_UPDATE)
		{
			setSettingsButton();
			
			// show the header
			header = new PlayerInfoTitle(this, this, backBtnListener, settingsBtnListener);
		}
		
		// The activity's own back button is hidden; the way back is the header's listener or the
		// hardware back key.
		backBtn.setVisibility(View.GONE);
	
	}
	

	@Override
	protected void initContentView()  
	{
        setContentView(R.layout.set_profile_image);		
	}
	
	
	/**
	 * Runs every time the screen comes back, refreshing the header and requesting the avatar list
	 * again.
	 */
	@Override
    protected void onResume()
	{
		super.onResume();
		
		if (header != null)
			header.setPlayerInfo(getResources());
		
		reloadList();
	}
		
	/**
	 * Recycles every cached download except stubImage, which is shared by every entry still
	 * pending or failed.
	 */
	@Override
    protected void onDestroy()
	{
		super.onDestroy();
		
		// recycle images
		Enumeration<Bitmap> imageEnum = imageAdapter.avatarHttpRequest.elements();
		while(imageEnum.hasMoreElements())
		{
			Bitmap b = imageEnum.nextElement();
			if (b != imageAdapter.stubImage)
				b.recycle();
		}
		
		imageAdapter.avatarHttpRequest.clear();
		imageAdapter.data.clear();
	}
	

	/* back button */	
	@Override
	protected void setBackScreenButton() 
	{	
		// Handed to PlayerInfoTitle in onCreate; it routes through moveToNextScreen so both modes
		// leave correctly.
		backBtnListener = new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				moveToNextScreen();
			}
		}; 
	}

	
	
	private void setSettingsButton()
	{
		settingsBtnListener = new View.OnClickListener()
		{
			
			public void onClick(View arg0)
			{				
				// close current activity
				finish();
			}
		};
	}
	

	@Override
	public void finish()
	{
		super.finish();
	}
	
	
	/**
	 * Releases the Facebook, selected and cached bitmaps and the stub, then empties the adapter;
	 * clearData also posts a grid refresh.
	 */
	@Override
	public void dispose()
	{
		
		if (fbImage != null && !fbImage.isRecycled())
			fbImage.recycle();
		if (selectedImage != null && !selectedImage.isRecycled())
			selectedImage.recycle();
		
		Enumeration<Bitmap> imageEnum = imageAdapter.avatarHttpRequest.elements();
		while(imageEnum.hasMoreElements())
		{
			Bitmap b = imageEnum.nextElement();
				b.recycle();
		}
		
		imageAdapter.stubImage.recycle();
		
		imageAdapter.avatarHttpRequest.clear();
		imageAdapter.data.clear();
		
		super.dispose();
		
		clearData();
	
	}
	
	
	/**
	 * Only sends the request; the avatars arrive later in dataObjectReceiver as LIST_AVATARS.
	 */
	private void reloadList()
	{
		// clear current list
		clearData();

		// get the list of avatars
		AppManager.getInstance().getApi().getList("Avatars", -1, -1, -1, true, true);

	}
	
			
	/**
	 * data holds the avatars shown in the grid. avatarHttpRequest maps each image URL to its
	 * bitmap, or to stubImage while the download is pending, so getView does not start a second
	 * download for the same URL.
	 */
	private class ImageAdapter extends BaseAdapter implements UrlBitmapFactory.UrlBitmapFactoryListener
	{
		private Context mContext;
		
		private ArrayList<AvatarData> data;
        private Hashtable<String,Bitmap> avatarHttpRequest;  
        
        private Bitmap stubImage;
        
        /**
         * Side of each square cell, 30% of the screen width: a 480 px wide screen gives 144 px
         * cells.
         */
        private int GRID_IMAGE_SIZE;
		
		public ImageAdapter(Context context)
		{
			mContext = context;		
			data = new ArrayList<AvatarData>();
			avatarHttpRequest = new Hashtable<String,Bitmap>(); 
			
			try
			{
				// A decode failure is only logged, which leaves stubImage null.
				stubImage = BitmapFactory.decodeResource(getResources(), R.drawable.silhouette_small);
			}
			catch (Exception e)
			{
				MyLog.printException(this, e);
			}
			
			GRID_IMAGE_SIZE = (int) (screenWidth * 0.3f);
		}

		public int getCount() 
		{
			return data.size();
		}

		/**
		 * Returns the position itself, not the AvatarData; callers read data directly.
		 */
		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Positions outside data get a bare ImageView. Otherwise a recycled convertView is reused,
		 * or a new square, center-cropped view is built.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (data != null && position < data.size())
			{
				ImageView imageView;
				if (convertView == null)
				{
					imageView = new ImageView(mContext);

					imageView.setLayoutParams(new GridView.LayoutParams(GRID_IMAGE_SIZE,GRID_IMAGE_SIZE));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setPadding(1, 1, 1, 1);
				}
				else
					imageView = (ImageView)convertView;
				
				AvatarData ad = data.get(position);
				
				Bitmap image = avatarHttpRequest.get(ad.imageUrl);
				
				if (image == null)
				{					
					// start downloading the image
					UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(ad.imageUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
					// When createBitmap returns null, the stub is shown and cached until
					// onGettingBitmap replaces it; that cached stub is what stops repeat downloads
					// on later getView calls.
					image = UrlBitmapFactory.getInstance().createBitmap(message);
					
					if (image == null)
						image = stubImage; 

					
					avatarHttpRequest.put(ad.imageUrl, image);
				}
				
				imageView.setImageBitmap(image);				
				
				return imageView;
			}
			else
			{
				ImageView imageView = new ImageView(mContext);
				return imageView;
			}
		}

		/**
		 * Removing the entry makes the next getView for this URL try the download again.
		 */
		public void onBitmapFactoryError(String error,  UrlBitmapFactory.BitmapFactoryBundle message) 
		{
			avatarHttpRequest.remove(message.getURL());
		}

		/**
		 * Caches the finished bitmap, then posts MSG_SET_LIST so notifyDataSetChanged runs on the
		 * UI thread.
		 */
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message)
		{
			avatarHttpRequest.put(message.getURL(), message.outBitmap);  				
			
			mHandler.sendEmptyMessage(MSG_SET_LIST);
			
		}
	}
	
	/**
	 * The position is recorded even if the image has not loaded yet. Only a real downloaded
	 * bitmap, not the stub, reveals the Set button and becomes selectedImage.
	 */
	private void setImage(int position)
	{
		if (position < 0 || position >= imageAdapter.data.size())
			return;
		
		imageSelectedPosition = position;
			
		AvatarData ad = imageAdapter.data.get(position);
		if (ad != null)
		{
			Bitmap image = imageAdapter.avatarHttpRequest.get(ad.imageUrl);
			if (image != null && image != imageAdapter.stubImage)
			{
				try
				{
					isFBimage = false;
					setImageBtn.setVisibility(View.VISIBLE);
					selectedImage = image;
					
					// stats
					AppManager.getInstance().statsEvent(mActivity, "NEW_AVATAR_PRESSED", "AvatarId=" + ad.id);

				}
				catch (Exception e)
				{
					MyLog.printException(this, e);
				}
			}
		}

	
	}

/**
 * The Facebook path needs a token and silently does nothing when it is null. The avatar path sends
 * the chosen avatar id after a bounds check, and shows an error popup when the position is out of
 * range or unset.
 */
private void updateProfileImage()
{
	DataStoredManager db =	AppManager.getInstance().getDB();
	
	// set selected image
	// if FB
	if (isFBimage)
	{
		MyLog.printLog(this, "set the FB image");
		
		// save the FB Avatar
		ApplicationAPI api = AppManager.getInstance().getApi();
		String token = api.getFacebookToken();

		if (token != null)
		{
			api.setPlayerFBAvatar(token);

		}
	}
	else	// from Avatar 
	{
		MyLog.printLog(this, "set the Avatar image");

		if (imageSelectedPosition != NO_SELECTION && imageSelectedPosition >= 0 && imageSelectedPosition < imageAdapter.data.size())
		{
			
			// save the selected avatar
			AvatarData avatar = imageAdapter.data.get(imageSelectedPosition);
		
			AppManager.getInstance().getApi().setPlayerAvatar(avatar.id);		
		}
		else
		{
			PopUpGenData popup = new PopUpGenData();
			popup.setText(null, null, db.getTranslation("ERROR_SET_IMAGE"));
			showPopUp(popup);
		}
	}
	
}

/**
 * Select mode leads on to the main menu; update mode returns to the screen that opened this one.
 */
private void moveToNextScreen()
{
	if (screenMode == MODE_SELECT)
	{
		// go to main menu
		AppManager.getInstance().moveToMainMenu(this, this, false, null);	
	}
	else
	{
		finish();
	}

}

/**
 * The flag is set before startLoading so that any stopLoading call during the download leaves the
 * indicator up. Results come back to this activity's own onGettingBitmap or onBitmapFactoryError,
 * since it is the listener. Unlike avatars, the picture is downloaded with DownloadMode.NONE.
 */
private void downloadFbImage(String uid)
{
	downloadingFbImage = true;
	
	startLoading("Loading image");
	
	String userUrl =  "http://graph.facebook.com/"+uid+"/picture?type=normal"; 
	
	MyLog.printLog(this, "downloadFbImage", "userUrl=", userUrl);
	
	UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(userUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
	UrlBitmapFactory.getInstance().createBitmap(message);

}

/**
 * Handles the data types this screen cares about and returns true for them; any other object, or a
 * wrapper whose type is not 0, goes to the superclass.
 */
@Override
public boolean dataObjectReceiver(DataObject object)
{
	boolean isDataObject = true;
	
	EnumWrapperGen wrapper = object.getEWrapper();
	// if its data object type
	if (wrapper.getType() == 0)
	{
		EnumWrapperGen.DataTypes dataType = (EnumWrapperGen.DataTypes)wrapper.getEnum();
		switch(dataType)
		{
		case INIT:
			InitData data = (InitData)object;
			
			// reload the list of images unless the login code is 1
			if (data.loginCode != 1)
			{
				// The reload goes through the handler so that clearData and the API request run on
				// the UI thread.
				mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
			}
				
			return isDataObject;
		
		case LIST_AVATARS:
			setAvatarsImages((AvatarData[]) ((DataObjectList)object).getList());
			
			return isDataObject;
		

		// If an account image is already stored, the screen moves on at once. Otherwise it
		// unsubscribes from further API objects, shows loading, and a background thread checks
		// every 200 ms for up to 5000 ms before moving on either way. For example, an image that
		// arrives after 1.3 s ends the wait at the next check, about 1.4 s.
		case ACCOUNT_INFO:
			DataStoredManager db =	AppManager.getInstance().getDB();
			
			
			AccountInfoData aid = (AccountInfoData) object;

			// save uid if needed
			if (isFBimage)
			{
				// Saves login details with the Facebook method, the API's Facebook uid and the
				// returned account id, then clears the flag so a later ACCOUNT_INFO does not save
				// them again.
				db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, AppManager.getInstance().getApi().getFbUid(), aid.accountId);
				
				isFBimage = false;
			}
			
			// check if image exist
			if (db.getAccountImage(null) != null)
			{
				moveToNextScreen();
			}
			else
			{
				// wait for the account image
				
				AppManager.getInstance().getApi().unSubscribeListener(this);
				
				startLoading(null);
				// stop after timeout
				new Thread(new Runnable()
				{
					public void run()
					{
						long stopTime = System.currentTimeMillis() + 5000;
						while (System.currentTimeMillis() < stopTime && (AppManager.getInstance().getDB().getAccountImage(null) == null))
						{
							try
							{
								Thread.sleep(200);
							}
							catch (InterruptedException e)
							{
								MyLog.printException(this, e);
							}
						}
						
						stopLoading();
						moveToNextScreen();
					}
				}).start();
				
				
			}
			
			return isDataObject;
			
		default:
			break;
		}
	}
	
	isDataObject = super.dataObjectReceiver(object);
	
	return isDataObject;
}

/**
 * The back key never reaches the superclass, so it does not simply close the activity; it follows
 * moveToNextScreen, and result stays false in that case.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
	boolean result = false;
	

    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
    {
    	// back button moves on to the next screen
		moveToNextScreen();    
	}
	else	// not back button
		result = super.onKeyDown(keyCode, event);
    
    return result;
		
}

/**
 * Passed to fbConnect when no usable Facebook login is stored; on completion it records the login
 * in the DB and starts the picture download for the API's Facebook uid.
 */
public class FbImageRequestListener extends ActivityRequestListener
{

	public FbImageRequestListener(IApplicationActivity activity)
	{
		super(activity, false);
	}

	@Override
	protected void actionFB()
	{
	}

	@Override
	public void onComplete(String response, Object state)
	{

		MyLog.printLog(this, "response="+ response);
		
		// update db
		DataStoredManager db =	AppManager.getInstance().getDB();
		db.updateLastFBLogin();
		
		String userUrl = AppManager.getInstance().getApi().getFbUid();

		// download image - show loading bar
		downloadFbImage(userUrl);
		
	}
}
	
	/**
	 * Clears the list and the URL cache first, so every image is looked up again as its cell is
	 * drawn, then posts a grid refresh.
	 */
	private void setAvatarsImages(AvatarData[] avatars)
	{
		clearData();

		for (int i = 0; i < avatars.length; i++)
			imageAdapter.data.add(avatars[i]);
	      		

		// send the list message
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}
	
	/**
	 * Drops cache entries without recycling them, then posts MSG_SET_LIST so the grid empties.
	 */
	public void clearData()
	{
		imageAdapter.data.clear();
		imageAdapter.avatarHttpRequest.clear();
		
		// send the list message
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_SET_LIST : 
				imageAdapter.notifyDataSetChanged();
				break;
			case MSG_RELOAD_LIST :
				reloadList();
				break;
			// A Facebook image is applied straight away through updateProfileImage, with no press
			// of the Set button.
			case MSG_SET_FB_IMAGE : 
				MyLog.printLog(this, "MSG_SET_FB_IMAGE fbImage="+ fbImage);
				if (fbImage != null)
				{
					isFBimage = true;
					// stats
					AppManager.getInstance().statsEvent(mActivity, "SetFacebookImage");
					
					selectedImage = fbImage;
					updateProfileImage();
				}
				break;
			// Only stores msg.obj as the selection; it sends nothing to the API.
			case MSG_SET_PLAYER_IMAGE : 
				// stats
				AppManager.getInstance().statsEvent(mActivity, "SetAvatarImage");
				
				MyLog.printLog(this, "MSG_SET_PLAYER_IMAGE msg.obj="+ msg.obj);
				if (msg.obj != null)
					selectedImage = (Bitmap) msg.obj;
				
				break;	
			}
			

		}
	}
	
	/* download fb image */
	
	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message)
	{
		// Clearing the flag before stopLoading lets the override actually hide the indicator after
		// the Facebook download fails.
		downloadingFbImage = false;
		stopLoading();
	}
	

	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message)
	{
		// A null bitmap posts nothing, so the Facebook button stays ready for another try.
		fbImage = message.outBitmap;
			
		if (fbImage != null)
			mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
		
		downloadingFbImage = false;
		stopLoading();
	}
	
	/**
	 * Calls during the Facebook download, such as the one at the end of the ACCOUNT_INFO wait, are
	 * ignored until a download callback clears the flag.
	 */
	@Override
	public void stopLoading()
	{
		// if we are downloading image - leave loading
		if (!downloadingFbImage)
		{
			super.stopLoading();
		}
	}
		
	private void renderHeader()
	{

		DataStoredManager db =	AppManager.getInstance().getDB();
		
		textHeader.setTextColor(Color.WHITE);
		
		// The title is 5% of the screen height, at least 10 px: an 800 px height gives 40 px. The
		// header sits 18% of the height from the top.
		int titleTextSize = (int) (screenHeight * 0.05f);
		if (titleTextSize < MIN_TEXT_SIZE)
			titleTextSize = MIN_TEXT_SIZE;
		
		textHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
		textHeader.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		
		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.LogoHeaderLayout);
		
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerLayoutParams.topMargin = (int) (screenHeight * 0.18f);
		
		headerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		headerLayout.setLayoutParams(headerLayoutParams);
		
		textHeader.setText(db.getTranslation("BUTTON_SET_IMAGE").toUpperCase());;

	}
	
	private void renderBackBtn()
	{
		// The width is 12% of the screen, the height follows the drawable's aspect ratio, and the
		// margin on every side is 30% of the width: 480 px gives a 57 px button and a 17 px
		// margin.
		int backBtnWidth = (int) (screenWidth * 0.12f);
		int backBtnHeight = AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false, R.drawable.btn_back, backBtnWidth);
	
		int margin = (int)(backBtnWidth * 0.30f);
		
		backBtn = (Button) findViewById(com.telletia.infra.R.id.BackBtnTop);
		
	    // scaled background images
	    Drawable  buttonDefault 	= AppUtils.scaleImage(getResources(), R.drawable.btn_back, backBtnWidth, backBtnHeight);
	    Drawable  buttonClicked		= AppUtils.scaleImage(getResources(), R.drawable.btn_back_pressed, backBtnWidth, backBtnHeight);
	    
	    StateListDrawable backBtnDrawables = new StateListDrawable();
		// The pressed state is added before the empty state set because StateListDrawable uses the
		// first matching entry, and an empty set matches any state.
		backBtnDrawables.addState(new int[]{android.R.attr.state_pressed}, buttonClicked);
		backBtnDrawables.addState(new int[]{}, buttonDefault);

		backBtn.setBackgroundDrawable(backBtnDrawables);
		
		RelativeLayout.LayoutParams backBtnParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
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
		DataStoredManager db =	AppManager.getInstance().getDB();
		 
		 // The button is half the screen width with text half its height, and sits four margin
		 // units above the bottom. It starts INVISIBLE until setImage finds a loaded avatar.
		 int buttonWidth = (int) (screenWidth * 0.5f);
		 int buttonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.button_input_screens, buttonWidth);
		 
		 Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.button_input_screens, buttonWidth, buttonHeight);
		 Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.button_input_screens_pressed, buttonWidth, buttonHeight);
		 
		 StateListDrawable backBtnDrawables = new StateListDrawable();
			backBtnDrawables.addState(new int[]{android.R.attr.state_pressed}, buttonClicked);
			backBtnDrawables.addState(new int[]{}, buttonDefault);

		 setImageBtn.setBackgroundDrawable(backBtnDrawables);
		 
		 setImageBtn.setTypeface(Typeface.SANS_SERIF);
		 setImageBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (buttonHeight * 0.5));
		 setImageBtn.setTextColor(getResources().getColor(R.color.MenuBtnTextColor));		
		 setImageBtn.setText(db.getTranslation("BUTTON_SET_PICUTE").toUpperCase());
		 
		 setImageBtn.setOnClickListener(new View.OnClickListener() 
		 {
				public void onClick(View v) 
				{
					updateProfileImage();
				} 		
		 });
			
		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 params.bottomMargin = verticalMarginUnitPx * 4;
		 
		// on the bottom
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setImageBtn.setLayoutParams(params);
		
		// visibility
		setImageBtn.setVisibility(View.INVISIBLE);
	}
	
	private void renderFbButton()
	{
		
		// Half the screen width but never under 154 px. The button is hidden only when the game
		// settings exist and turn Facebook off; null settings leave it shown.
		int fbButtonWidth = (int) (screenWidth * 0.5);
		if (fbButtonWidth < 154)
			fbButtonWidth = 154;
		int fbButtonHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.ufi_default, fbButtonWidth);

		Drawable buttonDefault = AppUtils.scaleImage(getResources(), R.drawable.ufi_default, fbButtonWidth, fbButtonHeight);
		Drawable buttonClicked = AppUtils.scaleImage(getResources(), R.drawable.ufi_clicked, fbButtonWidth, fbButtonHeight);

		StateListDrawable facebookBtnDrawables = new StateListDrawable();
		facebookBtnDrawables.addState(new int[]{android.R.attr.state_pressed}, buttonClicked);
		facebookBtnDrawables.addState(new int[]{}, buttonDefault);

       facebookBtn.setBackgroundDrawable(facebookBtnDrawables);
       
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = verticalMarginUnitPx * 4;
		facebookBtn.setLayoutParams(params);
           
       // check if facebook is on
       GameSettingsData gsd = AppManager.getInstance().getDB().getGameSettingsData(); 
       if (gsd != null && (! gsd.facebookActive))
       {
           facebookBtn.setVisibility(View.INVISIBLE);
       }
       else
       {

		facebookBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				AppManager.getInstance().statsEvent(mActivity, "GET_AVATAR_FROM_FACEBOOK");

				// A picture downloaded earlier is reused. Otherwise it is downloaded straight away
				// when the stored login method is 1 and its status is EXIST_VALID, or else
				// fbConnect is started first.
				if (fbImage != null)
				{
					mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
				}
				else
				{
					if (AppManager.getInstance().getDB().getLoginDetailes().getLoginMethod() == 1 && 
							AppManager.getInstance().getDB().getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.EXIST_VALID )
					{
						
						// download Image - start loading
						downloadFbImage(AppManager.getInstance().getDB().getLoginDetailes().getLoginFbUid());
					}
					else
					{
						AppManager.getInstance().getApi().fbConnect(mActivity, new FbImageRequestListener(mActivity), false);
					}
				}
			} 		
		});
       }
	}
	
	private void renderSubTitle()
	{
		// The subtitle is 3% of the screen height, at least 10 px: a 300 px height gives 9, raised
		// to 10.
		int subTitleTextSize = (int) (screenHeight * 0.03f);
		if (subTitleTextSize < MIN_TEXT_SIZE)
			subTitleTextSize = MIN_TEXT_SIZE;
		
		subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleTextSize);
		subTitle.setTextColor(Color.WHITE);
		subTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		subTitle.setText(AppManager.getInstance().getDB().getTranslation("SELECT_PROFILE_IMAGE").toLowerCase());
						
	}
	
	

}
