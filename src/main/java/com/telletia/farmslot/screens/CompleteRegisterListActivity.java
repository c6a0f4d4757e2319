/*
 * Shows the account's "complete registration" options as a list, with an action button on each
 * uncompleted row and a check mark on each completed one. onResume asks the API for the options
 * and clears the list. Results reach dataObjectReceiver and are posted to MyHandler, which
 * rebuilds the shared data vector in setOptions; RowAdapter reads that vector. Rows with Facebook
 * steps start the Facebook connect flow. The waitingForFb flag makes the next onResume skip its
 * reload, and isFbConnectRequest makes setOptions store the Facebook login once the connect option
 * comes back completed. All sizes are computed in scale() as fractions of the screen size.
 */
package com.telletia.farmslot.screens;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.ApplicationAPI;
import com.telletia.farmslot.protocol.dataobjects.ButtonData;
import com.telletia.farmslot.protocol.dataobjects.GameSettingsData;
import com.telletia.farmslot.utils.AppUtils;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.ProcessOptionData;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.R;

import java.util.Vector;
import com.telletia.infra.protocol.ApplicationGenAPI;

public class CompleteRegisterListActivity extends com.telletia.farmslot.screens.ApplicationActivity 
{

	/**
	 * Filled from the received DataObjectList's title in setOptions; styled and anchored below the
	 * back button in renderTitle.
	 */
	TextView title;
	/**
	 * Set as the ListView's empty view, so it is shown while the data vector is empty and holds
	 * the translated loading text.
	 */
	TextView emptyListText;
	
	RowAdapter rowAdapter;
	
	/**
	 * Handler message codes: MSG_SET_LIST carries a DataObjectList, and MSG_RELOAD_LIST carries a
	 * Boolean for reloadList.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	/**
	 * Created in onCreate on the UI thread, so the list updates posted from dataObjectReceiver and
	 * ConnectRequestListener run on that thread's looper.
	 */
	private Handler mHandler;
	
	/** Background color of highlighted rows */
	int ROW_COLOR;
	
	private Context mContext;
	/**
	 * The rows being shown; only setOptions and clearData change it, and RowAdapter reads it by
	 * position.
	 */
	private Vector<ProcessOptionData> data;
	
	/**
	 * Pixel sizes copied from BmpResourceManager in scale(); getView and renderActionBtn use them,
	 * so scale() must run before any row is drawn.
	 */
	private int screenWidth;
	private int screenHeight;
	private int backBtnWidth;
	private int backBtnHeight;
	
	/**
	 * Set to true just before a Facebook flow starts, so the onResume that follows the Facebook
	 * screen skips its reload; onResume always clears it.
	 */
	private boolean waitingForFb = false;
	/**
	 * Set when a Facebook token is sent with addFacebook; setOptions reads it and clears it the
	 * first time the connect option arrives with status 1.
	 */
	private boolean isFbConnectRequest = false;

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        mContext = this;
        data = new Vector<ProcessOptionData>();
        
        // Take the layout container from the XML layout and initialize it.
        View main = this.findViewById(R.id.MainLayout);
        main.setBackgroundDrawable(AppManager.getMenuBg());
        
        title = (TextView)findViewById(R.id.Title);
        
        DataStoredManager db = AppManager.getInstance().getDB();
        
        emptyListText = (TextView)findViewById(android.R.id.empty);
        emptyListText.setText(db.getTranslation("LOADING_LIST"));
        
        // Prepare the adapter that will be used for the list view in this activity.
        rowAdapter = new RowAdapter(this);
        
        // Prepare the list view in this activity.
        ListView lv = (ListView) findViewById(android.R.id.list);
        
        // Set the adapter to the list view.
        lv.setAdapter(rowAdapter);
        
        // Set the view will be used when the list is empty.
        lv.setEmptyView(emptyListText);
        
        // Constant colors
        ROW_COLOR = getResources().getColor(com.telletia.infra.R.color.RowHighlightedColor);
        
        // Created after the views are set up; dataObjectReceiver posts to it, so it must exist
        // before any response comes in.
        mHandler = new MyHandler();
        
        // Runs last because it resizes title and emptyListText, which must already be found above.
        this.scale();
	}
    
	@Override
    protected void initContentView() {
    	setContentView(com.telletia.infra.R.layout.register_complete_layout);
    }
	
    @Override
	protected void onResume()
    {
		super.onResume();

		// Trace: FbOnClick sets waitingForFb to true, the Facebook screen opens, and on return
		// this check skips the reload and clears the flag, so later resumes reload again.
		if (!waitingForFb)
		{
			reloadList(false);
		}
		waitingForFb = false;
	}
    
    /**
     * Sends the request for options and at once clears the current rows and shows the loading
     * text; the new rows come later through MSG_SET_LIST.
     */
    private void reloadList(boolean isResetData)
    {
		AppManager.getInstance().getApi().getCompleteRegistrationOptions();
		clearData();
		
		emptyListText.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));
	}
    
    @Override
    public boolean dataObjectReceiver(DataObject obj)
	{
		boolean ret = true;

		EnumWrapperGen ew = obj.getEWrapper();

		// Type 0 means the wrapped enum is a DataTypes value; any other type, and any unhandled
		// DataTypes case, goes to the base activity's receiver.
		if (ew.getType() == 0)
		{
			EnumWrapperGen.DataTypes datatypes = (EnumWrapperGen.DataTypes)ew.getEnum();			
			
			switch (datatypes)
			{
				case INIT:
				{
					// An INIT object starts a fresh options request on the handler thread; the
					// Boolean false becomes reloadList's argument.
					Message.obtain(this.mHandler, MSG_RELOAD_LIST, false).sendToTarget();
					break;
				}
				case LIST_PROCESS_OPTIONS:
				{
					// The list is passed through the handler instead of being applied here, so the
					// data vector and the adapter only change on the handler's thread.
					Message.obtain(this.mHandler, MSG_SET_LIST, (DataObjectList)obj).sendToTarget();
					break;
				}
				default:
					ret = super.dataObjectReceiver(obj);
					break;
			}
		}
		else
			ret = super.dataObjectReceiver(obj);
			
		return ret;		
	}
    
    /**
     * Rebuilds data from the received array in server order and then refreshes the title and the
     * adapter.
     */
    private void setOptions(DataObjectList mainObj)
	{
		// Update text title
    	String titleText = "";
    	// The title stays an empty string when no object is given.
    	if(mainObj != null)
    	{
    		titleText = mainObj.title;
    	}
		
		data.clear();
		
		ProcessOptionData[] dataArray = (ProcessOptionData[])mainObj.getList();
		
		int completeCount = 0;
		for (int i = 0; i < dataArray.length; i++)
		{
			data.add(dataArray[i]);
			
			// status 1: completed; the Facebook connect option is checked whatever its status
			if (dataArray[i].status == 1 || dataArray[i].process == 1)
			{
				final DataStoredManager db = AppManager.getInstance().getDB();
				GameSettingsData gsd = db.getGameSettingsData();
				// process 1: Facebook connect
				if (dataArray[i].process == 1) {
					//remove fb connect option in case it's currently unavailable
					if (gsd != null && !gsd.facebookActive)
						data.remove(data.size()-1);
					
					// store the Facebook login details once a connect request has completed
					if (dataArray[i].status == 1 && isFbConnectRequest)
					{
						// The flag is cleared before saving, so the login details are stored once
						// for each addFacebook request even if later lists repeat status 1.
						isFbConnectRequest = false;
						db.saveLoginDetails(null, null, ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, AppManager.getInstance().getApi().getFbUid(), db.getAccountId());						
					}
				}
				if (dataArray[i].status == 1)
					completeCount++;
			}
		}
		
		title.setText(titleText);
		
		// Tells the ListView to call getCount and getView again with the new data.
		rowAdapter.notifyDataSetChanged();
	}
    
    private void clearData()
    {
    	MyLog.printLog(this, "clearData");
        data.clear();
        rowAdapter.notifyDataSetChanged();
    }
    
    /**
	 * Handle received messages.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case MSG_SET_LIST:
					setOptions((DataObjectList)msg.obj);
					break;
				case MSG_RELOAD_LIST:
					// Casting unboxes msg.obj, so any MSG_RELOAD_LIST message must carry a
					// Boolean.
					reloadList((Boolean)msg.obj);
					break;
				default:
					break;
			}
		}	
	}

    /**
     * Reads the outer activity's data vector directly; it keeps no copy of its own.
     */
    public class RowAdapter extends BaseAdapter
    {
    	private LayoutInflater mInflater;
    	
    	/**
    	 * Constructor.
    	 * 
    	 * @param context
    	 */
        public RowAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Count of items to show in the list.
         * @return count of items.
         */
        public int getCount() {
            return data.size();
        }

        /**
         * Get the current item to display.
         * 
         * @param position - current position in list.
         * @return the position itself.
         */
        public Object getItem(int position) {
            // Returns the position, not the ProcessOptionData; callers must index data themselves.
            return position;
        }

        /**
         * Get the current item's id.
         * 
         * @param position - current position in list.
         * @return current item id.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * @return true if the list is not loaded or at least one option is still uncompleted.
         */
        public boolean areAllItemsEnabled() 
    	{
        	// True if any row still has status 0, and false when every row is completed or the
        	// list is empty. Example: statuses [1,0] give true and [1,1] give false. When it
        	// returns false, the ListView asks isEnabled for each row.
        	boolean allEnable = true;
        	if(data != null)
            {
        		allEnable = false;
            	for(ProcessOptionData pod : data)
            	{
            		if(pod.status == 0)
            		{
            			allEnable = true;
            			break;
            		}
            	}
            }
    		
    		return allEnable;
    	}
        
        /**
         * If false, the particular item can't be clicked or selected.
         * @param position - of the item
         * @return true if the item is clickable and selectable.
         */
        public boolean isEnabled(int position) 
    	{
        	// Only uncompleted rows (status 0) can be clicked; a position past the end of data
        	// counts as enabled.
        	boolean rowEnable = true;
            if(data != null && position < data.size())
            {
            	ProcessOptionData pod = data.get(position);
            	rowEnable = pod.status == 0;
            }
            
    		return rowEnable;
    	}
        
        /**
         * Return the view of the current row in its position.
         * 
         * @param position of the current item in the list.
         * @param convertView of the current item.
         * @param parent view.
         * @return the current view of the row.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	// A new row is inflated on every call; convertView is not reused, so each row's
        	// listeners and visibility are set up from scratch.
        	View retView = null;
        	
    		if(data != null && position < data.size())
        	{
        		ProcessOptionData pod = data.get(position);
    			
    			retView = mInflater.inflate(com.telletia.infra.R.layout.registration_option_row, null);
       			View v = retView.findViewById(com.telletia.infra.R.id.ItemRow);
       			// Padding is 5% of the width at the sides and 2% of the height above and below;
       			// for a 720x1280 screen that is 36 and 25 pixels.
       			v.setPadding((int)(screenWidth*0.05), (int)(screenHeight*0.02), (int)(screenWidth*0.05), (int)(screenHeight*0.02));
       			
       			TextView optionName = (TextView)retView.findViewById(com.telletia.infra.R.id.OptionName);
       			Button optionBtn = (Button)retView.findViewById(com.telletia.infra.R.id.OptionBtn);
       			// Gives every row the default input-button look first; the Facebook connect and
       			// like cases replace it below.
       			renderActionBtn(optionBtn, com.telletia.infra.R.drawable.button_input_screens, com.telletia.infra.R.drawable.button_input_screens_pressed);
       			ImageView checkImg = (ImageView)retView.findViewById(com.telletia.infra.R.id.CheckImage);
       			
       			// Unit 0 is pixels: 3% of the screen height, so 1280 gives 38 px.
       			optionName.setTextSize(0,(int)(screenHeight*0.03));	
       			// A non-null bonus is added in parentheses, e.g. text "Verify" with bonus "500"
       			// becomes "Verify (500)".
       			optionName.setText(pod.text + (pod.bonus != null ? " (" + pod.bonus + ")" : ""));
       			
    			// Rows 0, 2, 4 and so on get the highlight color; the others keep the layout's
    			// background.
    			if (position % 2 == 0)
    				retView.setBackgroundColor(ROW_COLOR);
    			
    			
    			// Status 0 shows the button and hides the check, status 1 does the reverse, and
    			// any other status leaves the layout's default visibility.
    			switch (pod.status) 
				{
					case 0: // uncompleted
						
						// An unknown process code leaves this null, so the button is shown but has
						// no click action.
						View.OnClickListener optionClickListener = null;
						switch (pod.process) 
						{
							case 1: // Facebook connect
								renderActionBtn(optionBtn, com.telletia.infra.R.drawable.btn_f_connect, com.telletia.infra.R.drawable.btn_f_connect_pressed);
					   			optionBtn.setText("");
					   			optionClickListener = new FbOnClick(pod.process);
							    break;
							case 2: // email verification
								optionBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_VERIFY"));
								optionClickListener = new View.OnClickListener() 
								{
									@Override
									public void onClick(View v)
									{	
										AppManager.getInstance().statsEvent(mActivity, "COMPLETE_REGISTRATION_OPTION", "Complete=Email");
										
										DataStoredManager db = AppManager.getInstance().getDB();
										
										PopUpGenData popUp = new PopUpGenData();
										popUp.setText(db.getTranslation("VERIFY_EMAIL_HEADER"), null, db.getTranslation("VERIFY_EMAIL_POPUP"));
										// Only the Verify button gets an action, which calls
										// emailValidation; Cancel passes a null action.
										popUp.setButtons(new ButtonData(new Action(false) 
										{
											@Override
											protected boolean runAction() 
											{
												AppManager.getInstance().getApi().emailValidation();
												return false;
											}
										},db.getTranslation("BUTTON_VERIFY"), null), 
										new ButtonData(null, db.getTranslation("BUTTON_CANCEL"), null));
										
										showPopUp(popUp);
									}
								};
							    break;
							case 3: // Facebook like
								renderActionBtn(optionBtn, com.telletia.infra.R.drawable.btn_f_like, com.telletia.infra.R.drawable.btn_f_like);
				    			optionBtn.setText("");
				    			optionClickListener = new View.OnClickListener() 
								{
									@Override
									public void onClick(View v)
									{
										AppManager.getInstance().statsEvent(mActivity, "COMPLETE_REGISTRATION_OPTION", "Complete=Like");
										// Opens the like page only when the account logged in via
										// Facebook; otherwise onFBOptionSelected has already shown
										// the connect prompt.
										if(onFBOptionSelected())
										{
											DialogWebView likeDialogWebView = new DialogWebView(mActivity, pod.likeUrl, null, null);
											likeDialogWebView.setWebViewClient(new HelpWebViewClient(likeDialogWebView));
											likeDialogWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
												@Override
												public void onDismiss(DialogInterface dialog) {
													// Reloads on dismiss so a finished like shows up as
													// a completed row.
													reloadList(false);
												}
											});
											likeDialogWebView.show();
										}
									}
								};
								break;
							case 4: // Facebook email permission
							case 5: // Facebook post permission
								// The permission rows keep the default button look and show the
								// option's own text on it.
								optionBtn.setText(pod.text);
								optionClickListener = new FbOnClick(pod.process);
								break;
							default:
								break;
						}
						if (optionClickListener != null)
    						optionBtn.setOnClickListener(optionClickListener);
			   			
			   			optionBtn.setVisibility(View.VISIBLE);
			   			checkImg.setVisibility(View.GONE);
						break;
					case 1: // completed
						optionBtn.setVisibility(View.GONE);
			   			checkImg.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
        	}
        	else
        	{
        		retView = new View(mContext);
        	}
    		
    		return retView;
        }     
    };
	
	/**
	 * Returns true when the stored login method is 1. Otherwise it shows a prompt whose Yes button
	 * sets waitingForFb and starts a mode 1 connect, and it returns false so the caller stops.
	 */
	private boolean onFBOptionSelected()
	{
		boolean isLoggedInViaFB = true;
		DataStoredManager db = AppManager.getInstance().getDB();
		DataStoredGenManager.LoginDetailes loginDetailes = db.getLoginDetailes();
		if (loginDetailes.getLoginMethod() != 1)
		{
			PopUpGenData popup = new PopUpGenData();
			popup.setText(db.getTranslation("FB_REGISTER"), null, "You must first connect your account with Facebook. Would you like to do it now?");
			
			popup.setButtons(new ButtonData(new Action(false) 
			{
				protected boolean runAction()
				{
					waitingForFb = true;
					AppManager.getInstance().getApi().fbConnect(mActivity, new ConnectRequestListener(mActivity, 1), true);
					return false;
				}			
			},
			db.getTranslation("BUTTON_YES"),null), new ButtonData(null, db.getTranslation("BUTTON_NO"), null));
			showPopUp(popup);
			isLoggedInViaFB = false;
		}
		return isLoggedInViaFB;
	}
    
    /**
     * actionFB is called by the ActivityRequestListener base, and mode decides what follows: mode
     * 1 links the Facebook account, while modes 4 and 5 only reload.
     */
    private class ConnectRequestListener extends ActivityRequestListener
	{
		int mode;
		
		public ConnectRequestListener(IApplicationActivity iActivity, int mode) {
			super(iActivity, false);
			this.mode = mode;
		}
		
		@Override
		protected void actionFB()
		{					
			switch (mode)
			{
				case 1: // Facebook connect
					apiAddFacebook();
					break;
				case 4: // Facebook email permission
				case 5: // Facebook post permission
					// re-load the registration options list
					Message.obtain(mHandler, MSG_RELOAD_LIST, false).sendToTarget();
					break;
			}
		}	
		
		private void apiAddFacebook()
		{						
			ApplicationAPI api = AppManager.getInstance().getApi();
			String token = api.getFacebookToken();
			
			// With no token, nothing is sent and isFbConnectRequest stays false, so setOptions
			// will not save login details.
			if(token != null)
			{
				isFbConnectRequest = true;
				api.addFacebook(token);
			}
		}
		
	}
	
	/**
	 * mode is the option's process code and picks the stats event and the permissions to request.
	 */
	private class FbOnClick implements View.OnClickListener
	{
		int mode;
		
		public FbOnClick(int mode) {
			this.mode = mode;
		}
		
		public void onClick(View v)
		{
			// Set first so the onResume that follows the Facebook screen does not reload before
			// the listener does.
			waitingForFb = true;
			AppManager instance = AppManager.getInstance();
			String[] permitions = null;
			switch (mode)
			{
				case 1: // Facebook connect
					instance.statsEvent(mActivity, "COMPLETE_REGISTRATION_OPTION", "Complete=FACEBOOK");
					break;				
				case 5: // Facebook post permission
					instance.statsEvent(mActivity, "COMPLETE_REGISTRATION_OPTION", "Complete=FB_POST_PERMITION");
					if(onFBOptionSelected())
						permitions = new String[]{"publish_stream"};
					else
						return;
					break;
				case 4: // Facebook email permission
					instance.statsEvent(mActivity, "COMPLETE_REGISTRATION_OPTION", "Complete=FB_EMAIL_PERMITION");
					if(onFBOptionSelected())
						permitions = new String[]{"email"};
					else
						return;
					break;
			}
			
			AppManager.getInstance().getApi().fbConnect(mActivity, new ConnectRequestListener(mActivity, mode), true, permitions);
		}					
	}
	
	/**
	 * Initialize all block sizes according to the screen size .
	 */
	private void scale()
	{
		BmpResourceManager mgr = BmpResourceManager.getInstance();
		
    	screenHeight = mgr.getScreenHeight();
    	screenWidth = mgr.getScreenWidth();
    	
    	// This one-argument setTextSize takes sp units, unlike the pixel sizes used elsewhere; a
    	// 720 px width gives 36 sp.
    	emptyListText.setTextSize((int)(screenWidth * 0.05));
    	
    	// The back button is anchored to the parent's top left, the title below the back button,
    	// and the list below the title.
    	renderBackBtn();
    	renderTitle();
    	renderList();
	}
	
	private void renderList()
	{
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.Title);

		View list = findViewById(android.R.id.list);
		list.setLayoutParams(layoutParams);
	}

	private void renderTitle() 
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);        
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The title is 4% of the screen height, with a bottom margin of 60% of that; 1280 gives 51
        // px text and a 30 px margin.
        params.addRule(RelativeLayout.BELOW, R.id.BackBtnTop);
        
        title.setTextColor(Color.WHITE);
        int textSize = (int)(screenHeight * 0.04f);
        params.setMargins(0, 0, 0, (int)(textSize*0.6f));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        title.setLayoutParams(params);
        
	}

	private void renderBackBtn()
	{	        
        // The width is 12% of the screen and the height keeps the drawable's aspect ratio; the
        // margins are 30% of the width, so 720 gives an 86 px button with 25 px margins.
        backBtnWidth = (int)(screenWidth*0.12f);
        backBtnHeight = AppUtils.getSizeWithAspectRatio(mActivity.getResources(), false, com.telletia.infra.R.drawable.btn_back, backBtnWidth);
        int margins = (int)(backBtnWidth*0.3f);
        
        Button backBtn = (Button)findViewById(R.id.BackBtnTop);

    	Drawable buttonDefault = AppUtils.scaleImage(getResources(), com.telletia.infra.R.drawable.btn_back, backBtnWidth, backBtnHeight);
    	Drawable buttonClicked = AppUtils.scaleImage(getResources(), com.telletia.infra.R.drawable.btn_back_pressed, backBtnWidth, backBtnHeight);
    	StateListDrawable backBtnDrawables = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty state set matches any state.
        backBtnDrawables.addState(new int[]{android.R.attr.state_pressed}, buttonClicked);
        backBtnDrawables.addState(new int[]{}, buttonDefault);
    	backBtn.setBackgroundDrawable(backBtnDrawables);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(backBtnWidth, backBtnHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.rightMargin = margins;
        layoutParams.leftMargin = margins;
        layoutParams.bottomMargin = margins;
        layoutParams.topMargin = margins;
        backBtn.setLayoutParams(layoutParams);

	}
	
	private void renderActionBtn(Button actionBtn, int defaultRes, int pressedRes)
	{	        
        // The width is 35% of the screen, the height follows the drawable's aspect ratio, the left
        // margin is 10% of the width, and the text is 35% of the height; 720 gives a 252 px button
        // with a 25 px margin.
        int actionBtnWidth = (int)(screenWidth*0.35f);
        int actionBtnHeight = AppUtils.getSizeWithAspectRatio(getResources(), false, defaultRes, actionBtnWidth);	        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(actionBtnWidth, actionBtnHeight);
        params.setMargins((int) (actionBtnWidth * 0.1f), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionBtn.setLayoutParams(params);

    	Drawable buttonDefault = AppUtils.scaleImage(getResources(), defaultRes, actionBtnWidth, actionBtnHeight);
    	Drawable buttonClicked = AppUtils.scaleImage(getResources(), pressedRes, actionBtnWidth, actionBtnHeight);
    	StateListDrawable backBtnDrawables = new StateListDrawable();
        // The same order rule applies: pressed first, then the default that matches any state.
        backBtnDrawables.addState(new int[]{android.R.attr.state_pressed}, buttonClicked);
        backBtnDrawables.addState(new int[]{}, buttonDefault);
        actionBtn.setBackgroundDrawable(backBtnDrawables);
        
        actionBtn.setTypeface(Typeface.SANS_SERIF);
        actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (actionBtnHeight*0.35));
        actionBtn.setTextColor(Color.WHITE);
        
	}
}
