package com.telletia.farmslot.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.components.PlayerInfoTitle;
import com.telletia.farmslot.protocol.EnumWrapper;
import com.telletia.farmslot.protocol.dataobjects.FarmData;
import com.telletia.farmslot.protocol.dataobjects.FarmListData;
import com.telletia.farmslot.protocol.dataobjects.TableData;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.farmslot.utils.FarmThemeLoader;
import com.telletia.farmslot.utils.ThemeLoadedEvent;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import com.telletia.infra.macros.IMacroEventsType;

/**
 * The Class FarmSelectionActivity presents the user with a grid containing all the available games. 
 * only games that the user has achieved the required rank may be played (user may select other games, 
 * but get a "locked" message)
 *
 */
public class FarmSelectionActivity extends ApplicationActivity implements UrlBitmapFactory.UrlBitmapFactoryListener {    
    
    /** The Constant EXTRA_INFO_FARM_ID. */
    public static final String EXTRA_INFO_FARM_ID = "FarmId";
    
    /** The Constant FLAG_TO_ACCOUNT. */
    public static final String FLAG_TO_ACCOUNT = "Account";
    
    /** Request code used when starting the game screen. */
    public static final int REQUEST_CODE = 1001;
    
    /** The Constant RESULT_CODE. */
    public static final int RESULT_CODE = 1983;
    
    /** The Constant lock_image. */
    public static final String lock_image = "lock";
    
    /** The Constant play_image. */
    public static final String play_image = "play";
    
    /** The Constant MSG_SET_LIST_WITH_FARMS. */
    protected static final int MSG_SET_LIST_WITH_FARMS = 0;
    
    /** The Constant MSG_RELOAD_LIST. */
    protected static final int MSG_RELOAD_LIST = 1;
    
    /** The Constant MSG_RELOAD_ICON. */
    protected static final int MSG_RELOAD_ICON = 2;
    
    /** The Constant MSG_UPDATE_HEADER_VIEW. */
    protected static final int MSG_UPDATE_HEADER_VIEW = 3;
    
    /** The Constant MSG_NEW_IMAGE. */
    protected static final int MSG_NEW_IMAGE = 4;       
    
    /** The header. */
    PlayerInfoTitle header;  
    
    /** The text header. */
    private TextView textHeader;        
    
    private final int MIN_TEXT_SIZE = 10;
    
    /** The grid images. */
    GridView gridImages;
    
    /** The farms data. */
    FarmData[] farmsData;
    
    /** The selected image. */
    Bitmap selectedImage;  
    
    /** The mhandler. */
    Handler mHandler; 
    
    /** The back btn listener. */
    View.OnClickListener backBtnListener;  
    
    /** The id of the farm the user requested. */
    String requestedFarmId = NO_FARM_REQUESTED;
    
    /** farm id that had a server error when user requested to join */ 
    String failedFarmId = "No Failed Farm";
    
    /** The image adapter. */
    ImageAdapter imageAdapter; 
    
    /** The settings btn listener. */
    View.OnClickListener settingsBtnListener;
    
    /** The Constant NO_FARM_REQUESTED. */
    private static final String NO_FARM_REQUESTED = "No Farm Requested";

    
    /** farm theme loader object */ 
    FarmThemeLoader farmThemeLoader;
    
    
    /** The screen height. */
    private int screenHeight;   
    
    /** The screen width. */
    private int screenWidth;       
  
    /**
     * Handles the UI updates of the farm selection screen on the main thread.
     */
    private class MyHandler extends Handler {
    	
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LIST_WITH_FARMS:					
				clearData();
				FarmListData farmList = (FarmListData) msg.obj;
				// farmsData is null only before the first list arrives, because clearData empties
				// the adapter but keeps the array. So the header is drawn once, using the server
				// title when it is not empty.
				if (farmsData == null) {
					if (farmList.listTitle != null && farmList.listTitle
									.length() > 0) {
								renderHeader(farmList.listTitle);
							} else {
								renderHeader(null);
							}
				}
                DataObject farms[] = farmList.getList();
                // The array is rebuilt for every list. The adapter data was already emptied by
                // clearData above, so farms are not added twice.
                farmsData = new FarmData[farms.length];
                for (int i = 0; i < farms.length; i++) {
                	farmsData[i] = (FarmData) farms[i]; 
                	imageAdapter.data.add(farmsData[i]);
                } 				
                // The loader is picked up before the adapter is notified. The getView calls that
                // follow can then reach setFarmIconLoaded and start themes with a non-null loader.
                farmThemeLoader = AppManager.getInstance().getFarmThemeLoader();
                imageAdapter.notifyDataSetChanged();
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_UPDATE_HEADER_VIEW:
				header.setPlayerInfo(getResources());
				break;
			case MSG_RELOAD_ICON:
				 imageAdapter.notifyDataSetChanged();
				break;
			case MSG_NEW_IMAGE:
				imageAdapter.notifyDataSetChanged();
				break;
			}		
		}
	}
    
    /**
	 * Instantiates a new farm selection activity.
	 */
    public FarmSelectionActivity() {
    	
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        mHandler = new MyHandler();
        
        findViewById(R.id.FarmSelectionLayout).setBackgroundDrawable(
				AppManager.getMenuBg());
        screenHeight = BmpResourceManager.getInstance().getScreenHeight();
      	screenWidth = BmpResourceManager.getInstance().getScreenWidth();
	
        textHeader = (TextView)findViewById(R.id.FarmsTitle);
      	gridImages = (GridView) findViewById(R.id.GridImages);
		imageAdapter = new ImageAdapter(this);
		gridImages.setAdapter(imageAdapter);
		gridImages.getSelectedItemPosition();
		gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// Inactive farms ignore the click completely. Farms that are active but not open
				// fall through to the locked popup, and only active, open farms start a request.
				if ( farmsData == null ||
					position < 0 ||
					farmsData.length <= position ||
					!farmsData[position].isActive) {					
					return;
				} else if (farmsData[position].isOpen) {
					requestedFarmId = farmsData[position].id;
					
					// Stats Events Logs
					AppManager.getInstance().statsEvent(mActivity, 
							"FARM_REQUESTED", 
							"farmAmount=" + countSelectableFarms(), 
							"farmRequested=" + requestedFarmId);
					
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Player pressed farm "+requestedFarmId);
					// If this farm's theme version is already stored, the seat is requested at
					// once. Otherwise the loading message is shown, theme loading is made to begin,
					// and findASit is sent later from the THEME_READY branch once this farm's
					// theme arrives.
					if (FarmThemeLoader.isThemeLoaded(requestedFarmId, farmsData[position].themeVersion)) {
						MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Farm theme already loaded. Moving to game");
						startLoading(null);		
						AppManager.getInstance().getApi().findASit(requestedFarmId);						
					} else {																		
						startLoading("Loading your new farm");
						// Farms whose cells were never bound are marked too, so theme loading can begin.
						for (int i = 0; i < farmsData.length; i++) {
							setFarmIconLoaded(farmsData[i].id);
						}
					}
				} else {
					// Player pressed a locked farm - show him popup explaining it 
					showPopUp("FARM LOCKED", null, "This farm will be unlocked when you reach level "+farmsData[position].minRank);
				}
			 
			}
		});	
		setBackScreenButton();
    	setSettingsButton();
        // The header is built after both button listeners exist, because it receives them in its
        // constructor.
        header = new PlayerInfoTitle(this, this, backBtnListener, settingsBtnListener);		
	}

	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#initContentView()
	 */
	@Override
	protected void initContentView() {
		
		this.setContentView(R.layout.set_farm_layout);

	}
	
	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#onNewIntent(android.content.Intent)
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!checkIntentFinishFlag(intent, false)) {
			// Only an intent carrying the account flag triggers a fresh account fetch. The header
			// is then refreshed when ACCOUNT_INFO comes back.
			boolean refreshAccount = intent.getBooleanExtra(FLAG_TO_ACCOUNT, false);
			if (refreshAccount) {				
				MyLog.printLog(this, "onNewIntent " +FLAG_TO_ACCOUNT);
		        AppManager.getInstance().getApi().getAccountInfo(false);
			}
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();		
		
		if (header != null) {
			header.setPlayerInfo(getResources());
		}
		
		// Clearing the request here means a table reply that arrives after returning from the
		// game, or after a cancelled load, no longer matches and is ignored.
		requestedFarmId = NO_FARM_REQUESTED;	// reset for next usage
		reloadList();
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		Bitmap bitmap;
		for(Enumeration<Bitmap> e = imageAdapter.farmIconHttpRequest.elements() ; e.hasMoreElements() ;) {
			bitmap = e.nextElement();
			// The stub bitmap can be cached under several URLs at once, so it is skipped here.
			// Recycling it would break every other cell that still shows it.
			if (bitmap != imageAdapter.stubImage) {
                bitmap.recycle();
            }
		}
		imageAdapter.farmIconHttpRequest.clear();
		imageAdapter.data.clear();
	}

	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#setBackScreenButton()
	 */
	@Override
	protected void setBackScreenButton() {		

		backBtnListener = new View.OnClickListener (){

			@Override
			public void onClick(View v)
			{	
				 finish();
			}
	          
          };
	}
		
	
	/**
	 * Sets the settings button.
	 */
	private void setSettingsButton() {
    	
    	settingsBtnListener = new View.OnClickListener (){

			@Override
			public void onClick(View v)
			{				
				AppManager.moveToSettingsMenu(mActivity, mActivity, false, null);				
			}
	          
          };
	}

	
	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#dispose()
	 */
	@Override
	public void dispose() {
		
		if (selectedImage != null && !selectedImage.isRecycled()) {
			selectedImage.recycle();
		}
		
		Bitmap bitmap;
		for(Enumeration<Bitmap> e = imageAdapter.farmIconHttpRequest.elements() ; e.hasMoreElements() ;) {
			bitmap = e.nextElement();
			bitmap.recycle();
		}
		
		imageAdapter.stubImage.recycle();
		
		imageAdapter.farmIconHttpRequest.clear();
		imageAdapter.data.clear();
		super.dispose();
		clearData();
	}
	
	/**
	 * Reload list.
	 */
	private void reloadList ()  {
		clearData();
		AppManager.getInstance().getApi().GetFarmList();
	}
	
	
	

	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#dataObjectReceiver(com.telletia.infra.protocol.dataobjects.DataObject)
	 */
	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean retVal = true;
		EnumWrapperGen ew = obj.getEWrapper();
		// Type 1 carries the farm slot's own data types and type 0 the generic infra types.
		// Anything else goes to the base class unchanged.
		if (ew.getType() == 1) {
			EnumWrapper.DataTypes genType = (EnumWrapper.DataTypes) ew.getEnum();
			switch (genType) {
			case LIST_FARMS:
				setFarms((FarmListData) obj);
				break;
			default:
				retVal = super.dataObjectReceiver(obj);
				break;
			}
		} else if (ew.getType() == 0) {
			EnumWrapperGen.DataTypes  genType = (EnumWrapperGen.DataTypes ) ew.getEnum();
	    	switch(genType){
	    	
	    	case INIT:
	    		// INIT reloads the farm list and is still passed on to the base class.
	    		mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
	    		retVal = super.dataObjectReceiver(obj);
	    		break;
	   
	    	case TABLE_DATA:			   
	    		Intent i = new Intent(this, GameActivity.class);	    			    		
	    		// A table reply opens the game only when its id matches the farm the player asked
	    		// for. Any other reply stores NO_FARM_REQUESTED as the table id and is dropped, so
	    		// a late answer for an earlier or cancelled request never starts GameActivity.
	    		FarmThemeLoader.tableId =  requestedFarmId.equals(((TableData)obj).id) ?
	    				  requestedFarmId : NO_FARM_REQUESTED;
	    		if (!FarmThemeLoader.tableId.equals(NO_FARM_REQUESTED)) {
	    			AppManager.getInstance().setActivity(this, i, this, obj, false,
							true, REQUEST_CODE);
	    		}
			    
		    	break;
	    	case ACCOUNT_INFO:
	    		mHandler.sendEmptyMessage(MSG_UPDATE_HEADER_VIEW);
	    		break;
	    	
	    	    default:		    	       		
	    			retVal = super.dataObjectReceiver(obj);
	    			break;
	    		}
		} else {
			retVal = super.dataObjectReceiver(obj);
		}
		return retVal;
	}
	
	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {	    	
	     //if back is pressed, close the screen
	     if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	    	 // Back always closes this screen. Returning false reports the key as not handled.
	    	 finish();
	    	 return false;
	     }
	     
	     return super.onKeyDown(keyCode, event);
	 }
	 
	 // ********************* PRIVATE/PROTECTED methods ***************************
	 
	 /**
 	 * Sets the farms.
 	 *
 	 * @param farmList the new farm list
 	 */
	 private void setFarms(FarmListData farmList) {
		 	// The list is handed to the handler, so the adapter and the header are only changed
		 	// inside handleMessage.
		 	Message.obtain(mHandler, MSG_SET_LIST_WITH_FARMS, farmList).sendToTarget();
	 }
	 
	 
	 /**
 	 * Clear data.
 	 */
	 public void clearData() {
		 imageAdapter.data.clear();
		 imageAdapter.farmIconHttpRequest.clear();		
	 }	 
	 
	 
	 /**
 	 * Reload icon.
 	 */
	 private void reloadIcon () {		 	 
		 mHandler.sendEmptyMessage(MSG_RELOAD_ICON);		 
	 }	 

	@Override
	public void onBitmapFactoryError(String errorMsg,
			UrlBitmapFactory.BitmapFactoryBundle message) {
	}

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
	}
	
	  // ********************** ImageAdapter ***************************
	  /**
   	 * The Class ImageAdapter.
   	 */
  	private class ImageAdapter extends BaseAdapter implements UrlBitmapFactory.UrlBitmapFactoryListener {

				class FarmLevelHolder {
					RelativeLayout layout;
					ImageView farmImage;
					ImageView lockImage;
					ImageView playImage;
				};

				/** Remember our context so we can use it when constructing views. */
				private Context mContext;
				
				private LayoutInflater mInflater;
				
				/** The data. */
				private ArrayList<FarmData> data;
				
				/** The farm icon cache, keyed by icon url. */
				private Hashtable<String, Bitmap> farmIconHttpRequest;
				
				/** The stub image. */
				private Bitmap stubImage;
			
				/** The grid image size. */
				private int GRID_IMAGE_SIZE;

				/** Constructor. */
				public ImageAdapter(Context c)
				{
					mContext = c;
					mInflater = LayoutInflater.from(c);
					data = new ArrayList<FarmData>();
					farmIconHttpRequest = new Hashtable<String, Bitmap>();

					try {
						stubImage = BitmapFactory.decodeResource(
								getResources(),
								R.drawable.loading_placeholder);
					} catch (Exception e) {
						MyLog.printException(this, e);
					}
					
					// Grid cells are square, a quarter of the screen width on each side. For
					// example, a width of 720 gives cells of 180 px.
					GRID_IMAGE_SIZE = (int)(screenWidth * 0.25f);
					
				}
				
				
				/* (non-Javadoc)
				 * @see android.widget.Adapter#getCount()
				 */
				public int getCount()
				{
					return data.size();
				}

				
				/* (non-Javadoc)
				 * @see android.widget.Adapter#getItem(int)
				 */
				public Object getItem(int position)
				{
					// This returns the position, not the FarmData. Callers index farmsData
					// themselves.
					return position;
				}

				/* (non-Javadoc)
				 * @see android.widget.Adapter#getItemId(int)
				 */
				public long getItemId(int position)
				{
					return position;
				}

				/* (non-Javadoc)
				 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
				 */
				public View getView(int position, View convertView, ViewGroup parent)
				{				

					if (data != null && position < data.size()) {
						FarmLevelHolder holder;
						// Views without a holder tag are inflated fresh. This includes the bare
						// ImageView returned for out-of-range positions, so it is never reused as
						// a farm cell.
						if ((convertView == null) || (convertView.getTag() == null)) {
							holder = new FarmLevelHolder();
							convertView = mInflater.inflate(R.layout.farm_level_layout,
									null);
							
							holder.layout = (RelativeLayout) convertView
									.findViewById(R.id.FarmLevelLayout);
							holder.farmImage = (ImageView) convertView
									.findViewById(R.id.FarmLevelBg);
							holder.lockImage = (ImageView) convertView
									.findViewById(R.id.LockImage);
							holder.playImage = (ImageView) convertView
									.findViewById(R.id.PlayImage);
							AbsListView.LayoutParams params = new AbsListView.LayoutParams(GRID_IMAGE_SIZE, GRID_IMAGE_SIZE);  
							holder.layout.setLayoutParams(params);
							holder.farmImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							holder.farmImage.setPadding(1, 1, 1, 1);
							holder.lockImage.setImageBitmap(BmpResourceManager.getInstance().getResBitmap(lock_image, true));
							holder.playImage.setImageBitmap(BmpResourceManager.getInstance().getResBitmap(play_image, true));
							convertView.setTag(holder);
							
						} else {
							holder = (FarmLevelHolder) convertView.getTag();
						}

						FarmData farm = data.get(position);		
						// Icons are cached by URL. When the factory returns no bitmap yet, the
						// stub is cached under that URL so later binds do not issue the request
						// again. onGettingBitmap then overwrites the entry with the real image.
						Bitmap image = farmIconHttpRequest.get(farm.iconUrl);
						if (image == null) {
							UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(farm.iconUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
							image = UrlBitmapFactory.getInstance()
									.createBitmap(message);
							
							if (image == null) {
								image = stubImage;
							}
							farmIconHttpRequest.put(farm.iconUrl, image);
						}
						// A farm counts as icon-loaded as soon as its cell is bound, even when
						// only the stub is shown. So theme loading begins after getView has run at
						// least once for every farm in the list, or when the player taps a farm
						// whose theme is not stored yet.
						setFarmIconLoaded(farm.id);

						holder.farmImage.setImageBitmap(image);
						// Open farms show the play badge and locked farms show the lock. Inactive
						// farms show neither.
						if (farm.isActive && farm.isOpen) {
							holder.lockImage.setVisibility(View.INVISIBLE);
							holder.playImage.setVisibility(View.VISIBLE);
						} else if (farm.isActive && !farm.isOpen) {							
							holder.lockImage.setVisibility(View.VISIBLE);							
							holder.playImage.setVisibility(View.INVISIBLE);
						} else {
							holder.lockImage.setVisibility(View.INVISIBLE);	
							holder.playImage.setVisibility(View.INVISIBLE);
						}
					} else {						
						// Positions past the end of the data get an empty view instead of
						// throwing.
						ImageView tempImage = new ImageView(mContext);
						return tempImage;
					}

					return convertView;
				}
	
	  			@Override
	  			public void onBitmapFactoryError(String errorMsg,
	  					UrlBitmapFactory.BitmapFactoryBundle message) {			
	  			}

				@Override
				public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {														
					// The cache is updated here, but the grid is redrawn through the handler so
					// the adapter is only notified from the main-thread handler.
					farmIconHttpRequest.put(message.getURL(), message.outBitmap);
					mHandler.sendEmptyMessage(MSG_NEW_IMAGE);		
				}
				
	}
	

	/**
	 * Render header.
	 *
	 * @param alternativeTitle the alternative title
	 */
	private void renderHeader(String alternativeTitle) {
		
		textHeader.setTextColor(0xFFFFFFFF);
        // The title size is 5% of the screen height in pixels, with a floor of MIN_TEXT_SIZE. For
        // example, a height of 480 gives 24 px, and a height of 160 gives 8, which is raised to
        // 10.
        int titleTextSize = (int)(screenHeight * 0.05f);
        if (titleTextSize < MIN_TEXT_SIZE) {
        	titleTextSize = MIN_TEXT_SIZE;
        }
        textHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        textHeader.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
       
        RelativeLayout headerLayout = 
        		(RelativeLayout) findViewById(R.id.LogoHeaderLayout);
        RelativeLayout.LayoutParams headerLayoutParams = 
        		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
        				RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The header sits 18% of the screen height down. For example, a height of 480 gives a top
        // margin of 86 px.
        headerLayoutParams.topMargin = (int)(screenHeight * 0.18f); 
        headerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        headerLayout.setLayoutParams(headerLayoutParams);
        
        if (alternativeTitle != null && alternativeTitle.length() != 0) {
        	textHeader.setText(alternativeTitle);
        } else {
        	textHeader.setText("SELECT A FARM");	
        }	
	}
	
	
	/**
	 * All farm icons loaded.
	 *
	 * @return true, if successful
	 */
	private boolean allFarmIconsLoaded() {
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ checking if all icons are loaded!");
		if (farmsData != null) {
			for (int i = 0; i < farmsData.length; i++) {
				if (!farmsData[i].isIconLoaded)	{
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~ need more icons...");
					return false;
				}
			}
			return true;
		} else {
			return false;
		}	
	}
	
	
	/**
	 * Set a farm as icon loaded.
	 *
	 * @param farmId the farm table id
	 */
	private void setFarmIconLoaded(String farmId) {
		boolean iconUpdated = false;
		if (farmsData !=  null) {
			for (int i = 0; i < farmsData.length; i++) {
				// Only the first change from not loaded to loaded sets iconUpdated. Rebinding a
				// cell that is already loaded therefore never restarts theme loading.
				if (farmId.equals(farmsData[i].id) && !farmsData[i].isIconLoaded) {
					farmsData[i].isIconLoaded = true;
					iconUpdated = true;
					MyLog.printLog(this,"~~~~~~~~~~~~~~~~~~~~~~ farm icon ("+farmsData[i].id+") updated");
					break;
				}
			}
			// Theme loading starts only after every farm is marked as icon-loaded. It relies on
			// farmThemeLoader having been set when the list arrived.
			if (iconUpdated) {
				if (allFarmIconsLoaded()) {
					MyLog.printLog(this,"~~~~~~~~~~~~~~~~~~~~~~ farm icon received, ready for themes!");
					farmThemeLoader.setListetener((FarmSelectionActivity)mActivity);
					farmThemeLoader.startLoadingThemes(farmsData);
				}
			}
		}
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see com.telletia.farmslot.screens.ApplicationActivity#onReceivingEvent(com.telletia.infra.events.EventListener)
	 */
	@Override
	public void onReceivingEvent(EventListener event) {			
		int macro = event.getMacroType();
    	switch (macro) {
		case IMacroEventsType.GAME_EVENT:			
			onGettingGameEvent((ThemeLoadedEvent) event);
			break;            
        default:
			super.onReceivingEvent(event);
			break;
		}
	}
	
	
	/**
	 * On getting game event.
	 *
	 * @param event the event
	 */
	protected void onGettingGameEvent(ThemeLoadedEvent event) {
		DataStoredManager db = AppManager.getInstance().getDB();
		switch (event.getMicroType()) {
		case IMAGE_READY:
			// The loading text changes only when the loader's message index has moved. Real text
			// is shown only while a farm is requested and the index is not negative; otherwise the
			// message is cleared.
			if (farmThemeLoader.lastMessageIndex != farmThemeLoader.messageIndex) {
				if (!requestedFarmId.equals(NO_FARM_REQUESTED) && (farmThemeLoader.messageIndex >= 0)) {
					updateLoadingMsg(farmThemeLoader.loadingMesssages[farmThemeLoader.messageIndex]);				
				} else {
					updateLoadingMsg(null);
				}			
			}
			break;
		case THEME_READY:
			MyLog.printLog(this,"~~~~~~~~~~~~~~~~~~~~~~ Theme reported ready [Farm "+event.getTargetId()+", Version "+event.getValue()+"]");
			boolean allFarmsLoaded = true;
			// The loop keeps going after the matching farm so it can check whether every farm now
			// has its theme. The loader is reset only when none are missing.
			for (int i = 0; i < farmsData.length; i++) {
				if (farmsData[i].id.equals(event.getTargetId())) {
					farmsData[i].isThemeLoaded = true;
					farmsData[i].isThemeLoadError = false;
				}
				if (allFarmsLoaded && !farmsData[i].isThemeLoaded) {
					allFarmsLoaded = false;
				}
			}
			if (allFarmsLoaded) {
				farmThemeLoader.resetThemeLoader();
			} 
			// in case icon and theme load completed quickly & player has selected already
			if (requestedFarmId.equals(event.getTargetId())) {				
				AppManager.getInstance().getApi().findASit(requestedFarmId);
			}
			break; 
		case IMAGE_FAILED:
			for (int i = 0; i < farmsData.length; i++) {
				// if current request  
				if (farmsData[i].id.equals(event.getTargetId())) {
					// The error popup appears only for the farm the player is waiting on, and only
					// once. isThemeLoadError stays set until a THEME_READY for that farm clears
					// it.
					if (farmsData[i].id.equals(requestedFarmId) &&
						farmsData[i].isActive &&
						farmsData[i].isOpen &&
						!farmsData[i].isThemeLoadError) {
						
						// if requested farm error 
						farmsData[i].isThemeLoadError = true;
						stopLoading();
						MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Farm loading error reported to user");
						PopUpGenData popup = new PopUpGenData();
						popup.setText("DOWNLOAD ERROR", null, "There was an error loading an image. Please Try again or select a different farm.");
						showPopUp(popup);
					}
				}
			}
			break;
			
		case RELOAD_AVATAR:
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Received icon-refresh-request...");
			for (int i = 0; i < farmsData.length; i++) {
				FarmData fd = farmsData[i];
				if (event.getTargetId().equals(fd.id)) {
					MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~~~ Refreshing farm "+fd.id);	
					db.delete(fd.iconUrl);				
					imageAdapter.farmIconHttpRequest.remove(fd.iconUrl);
					// Clearing the flag along with the stored and cached icon makes the next bind
					// download the icon again. The next bind also marks the farm loaded again,
					// which can restart theme loading once every farm is loaded.
					farmsData[i].isIconLoaded = false;
					reloadIcon();
					break;
				}
			}
			break;            
		}
	}
	
	
	/**
	 * Counts the farms the player can select.
	 *
	 * @return the int
	 */
	private int countSelectableFarms() {		
		if (farmsData != null) {
			// The count locks on the current array object. A list that replaces farmsData swaps in
			// a new array rather than changing this one.
			synchronized (farmsData) {
				int count = 0;    		
	    		for (int i = 0; i < farmsData.length; i++) {
	    			if (farmsData[i] != null &&	
	    					farmsData[i].isActive &&
	    					farmsData[i].isOpen) {
	    				count = count+1;	    				    				
	    			}
	    		}
				return count;
			}
		} else {
			return 0;
		}	
	}
	
	
	/**
	 * Override stop loading to clear the requested farm and report that no farm was played.
	 */
	@Override
	public void stopLoading() {
		// The count is taken before the request is cleared. A "no farm" stats event is logged only
		// when at least one farm could have been selected.
		int openFarms = countSelectableFarms(); 
		requestedFarmId = NO_FARM_REQUESTED;
		
		// Stats Events Logs
		if (openFarms > 0) {
			AppManager.getInstance().statsEvent(mActivity, 
					"FARM_REQUESTED", 
					"farmAmount=" + openFarms, 
					"farmRequested=NO_FARM");
		}
		super.stopLoading();
	}


	
	
	
	
}
