/*
 * Holds the shared screen behaviour that an AppGenActivity forwards its lifecycle callbacks to. On
 * creation it sets up bitmap scaling, the app manager and a keyguard-unlock listener, and on
 * resume and pause it subscribes to the API, toggles sound and starts or ends the analytics
 * session. Loading dialogs and popups are not touched directly by callers: requests are posted to
 * mActivityHandler and carried out in handleMessage. Popups wait in popupQueue and are shown one
 * at a time, each dismiss listener removing its entry and posting the next show request, while
 * isStopped holds display back during pause. Incoming server data objects go through
 * dataObjectReceiver, which builds error and reconnect popups or starts table and download checks.
 */
package com.telletia.infra.activities;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.broadcasts.ExternalGenLaunchReceiver;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.MoveToMainMenu;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.ServerSavedData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.SoundManager;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;
import com.telletia.infra.utils.system.ScreenEvent;
import com.telletia.infra.utils.system.ScreenEventReceiver;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Subclasses supply the orientation flag, the optional back button view and the dialog built for
 * each popup's data.
 */
public abstract class AppGenAdapter
{
	/**
	 * Boolean intent extra; when true the screen skips normal setup and finishes through
	 * checkIntentFinishFlag.
	 */
	public static final String FLAG_TO_FINISH = "Finish";

	/**
	 * Key under which unshown popups are stored through DataStoredGenManager across instance-state
	 * saves, not inside the Bundle.
	 */
	protected static final String KEY_POPUPS = "Popups"; 

	public static final int DIALOG_PROGRESS = 1;

    /**
     * Message codes read by handleMessage; a code without a case there is ignored by its default
     * branch.
     */
    public static final int HANDLER_MSG_STOP_LOADING = 0;
    public static final int HANDLER_MSG_START_LOADING = 1;
    public static final int HANDLER_MSG_DISPATCH_POPUP = 2;
    public static final int HANDLER_MSG_SHOW_POPUP = 3;
    public static final int HANDLER_MSG_DISMISS_ALL_POPUPS = 4;
    public static final int HANDLER_MSG_FB_CONNECT_DIALOG = 5;
    public static final int HANDLER_MSG_SET_MATCH_POPUP = 6;
    public static final int HANDLER_CLEAR_MATCH_POPUP_DATA = 7;
    public static final int HANDLER_MSG_TRY_TO_SET_MATCH_POPUP = 8;
    public static final int HANDLER_MSG_UPDATE_LOADING_MSG = 9;
    public static final int HANDLER_MSG_START_LOADING_NO_CANCEL = 10;
	public static final String HANDLER_KEY_DATA = "data";

    protected static final String HTTP_DATA_TYPE_TEXT = "Text";
	
	/**
	 * Created lazily on the first loading request and reused afterwards: stop requests only hide
	 * it, and it is dismissed and dropped only in dispose.
	 */
	protected ProgressDialog mProgressDialog;
	protected boolean moveToActivity = false;
	
	/**
	 * the handler that runs loading and popup requests on the UI thread
	 */
	protected Handler mActivityHandler;
	
	/**
	 * Set by dispose so that onDestroy does not dispose a second time after onPause already did so
	 * while finishing.
	 */
	private boolean wasDisposed;
	/**
	 * Set by finish; onDestroy disposes only when this is true, so a system-driven destroy without
	 * a finish request skips dispose there.
	 */
	private boolean callToKill;
	
	/**
	 * Set through setGameLoading, for example to true after saved server data carried a table id.
	 */
	public boolean requestTable;

    protected AppGenActivity mActivity;

	/**
	 * popupQueue is created here, not in onCreate, because onLoadSavedState and the handler both
	 * assume it exists. The volume keys are bound to the music stream.
	 */
	public AppGenAdapter(AppGenActivity activity)
	{
		mActivity = activity;
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		popupQueue = new Vector<PopUpGenData>();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		// A Handler built with no arguments binds to the looper of the thread calling onCreate, so
		// every posted loading and popup message runs on that thread.
		mActivityHandler = new ActivityHandler();

		// With the finish flag set only the layout is built; managers and the screen receiver are
		// left alone, and onResume then finishes the activity.
		if (mActivity.checkIntentFinishFlag(mActivity.getIntent(), false)) {
			mActivity.initLayout();
			mActivity.setBackScreenButton();

		}
		else {
			Display display = mActivity.getWindowManager().getDefaultDisplay();

			// Bitmap scaling is set up from the default display size and orientation before
			// initLayout runs below.
			BmpResourceManager.getInstance().initBmpRM(display.getWidth(), display.getHeight(), isAppLandScape());
			AppGenManager.getInstance().init();

			// The receiver is created once per adapter, so a repeated onCreate triggered by
			// onNewIntent reuses it instead of registering again.
			if (screenEventReceiver == null) {
				screenEventReceiver = new ScreenEventReceiver();
				screenEventReceiver.addEventListener(ScreenEvent.MicroEvents.KEY_GUARD_UNLOCK, mActivity);
				screenEventReceiver.register(mActivity);
			}

			// Reloads popups that onSaveInstanceState stored; a fresh start with a null Bundle
			// keeps the empty queue.
			if (savedInstanceState != null) {
				onLoadSavedState();
			}

			mActivity.initLayout();
			mActivity.setBackScreenButton();
		}
	}

	private ScreenEventReceiver screenEventReceiver;

	protected void setBmpResourceManagerExceptions() {}

	protected void onResume()
	{
		// Passing true makes the check finish the activity itself, and then none of the resume
		// work runs.
		if (!mActivity.checkIntentFinishFlag(mActivity.getIntent(), true)) {

			AppGenManager.getInstance().getApi().subscribeListener(mActivity);

			if (ExternalGenLaunchReceiver.getLaunchFromWidget()) {
				AppGenManager.getInstance().getApi().claimWidgetBonus();
			}

			// Sound is restored from settings only when the screen is not locked; otherwise the
			// KEY_GUARD_UNLOCK screen event restores it later in onGettingScreenEvent.
			if (!((KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()) {
				MyLog.printLog(this, "onResume - SOUND SET BY DB");
				SoundManager.setSoundEnabled(AppGenManager.getInstance().getDB().isSoundEnabled());
			}

			// Cleared before the popup step so that executeShowPopUp and the SHOW_POPUP handler
			// will actually display dialogs.
			isStopped = false;

			// A popup hidden in onPause is shown again; if none was built yet but entries are
			// waiting, a show request is posted instead.
			if (popup != null) {
				popup.show();
			}
			else if (!popupQueue.isEmpty()) {
				Message.obtain(mActivityHandler, HANDLER_MSG_SHOW_POPUP).sendToTarget();
			}

			// Set when a start-loading message arrived while stopped, so the deferred dialog opens
			// now with the default message.
			if (shouldStartLoadingOnResume) {
				mActivity.startLoading(null);
			}

			shouldStartLoadingOnResume = false;

			UrlBitmapFactory.getInstance().changeConnectorState();

            // flurrySessionStarted stops a second start for the same resume; an INIT data object
            // also sets it, which makes this block skip.
            if (DataStoredGenManager.STATISTIC_APP_KEY != null && !flurrySessionStarted) {
            	flurrySessionStarted = true;
				FlurryAgent.onStartSession(mActivity, DataStoredGenManager.STATISTIC_APP_KEY);
                MyLog.printLog(this, "STATS - START SESSION (AppActivity)");
                FlurryAgent.setUserId(AppGenManager.getInstance().getDB().getAccountId());
            }
		}
	}

	private boolean flurrySessionStarted = false;

	/**
	 * Ends the analytics session, unsubscribes from the API and mutes sound and music, then marks
	 * the screen stopped. A screen that is not finishing only hides its loading dialog and popup
	 * so onResume can bring them back, while a finishing one hides its content and disposes at
	 * once.
	 */
	protected void onPause()
	{

        if (DataStoredGenManager.STATISTIC_APP_KEY != null && flurrySessionStarted)
        {
        	flurrySessionStarted = false;
            MyLog.printLog(this, "STATS - END SESSION (AppActivity)");
			FlurryAgent.onEndSession(mActivity);
        }

		AppGenManager.getInstance().getApi().unSubscribeListener(mActivity);

		MyLog.printLog(this, "onPause - SOUND OFF");
		SoundManager.setSoundEnabled(false);
		StreamPlayer.setMusicEnabled(false);

		isStopped = true;

		if (!mActivity.isFinishing()) {
			mActivity.stopLoading();

			if (popup != null) {
				popup.hide();
			}
		}
		else
		{
			mActivity.findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
			mActivity.dispose();
		}
	}

	/**
	 * Only records the request; the disposal it allows happens in onDestroy.
	 */
	protected void finish()
	{
		callToKill = true;
	}

	protected void onDestroy()
	{
		if (!wasDisposed && callToKill) {
			mActivity.dispose();
		}
	}

	/**
	 * Releases the loading dialog, clears the popup queue, stored popups and other stored objects,
	 * and unregisters the screen receiver; sets wasDisposed first so onDestroy will not repeat
	 * this.
	 */
	protected void dispose()
	{
		wasDisposed = true;

		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		dismissAllPopups();

		DataStoredGenManager.clearAllDataByObjectsKey(mActivity);

		if (screenEventReceiver != null) {
			screenEventReceiver.unregister(mActivity);
		}
	}

	protected abstract boolean isAppLandScape();

	/**
	 * Only popups not yet dismissed are stored, with wasShown reset so the next instance shows
	 * them again; an empty queue stores nothing.
	 */
	protected void onSaveInstanceState(Bundle outState)
	{
		if (!popupQueue.isEmpty())
		{
			ArrayList<PopUpGenData> tempQueue = new ArrayList<PopUpGenData>();
			for (PopUpGenData popUp : popupQueue) {
				if (!popUp.dismissed) {
					popUp.wasShown = false;
					tempQueue.add(popUp);
				}
			}
			DataStoredGenManager.putDataByObjectsKey(mActivity, KEY_POPUPS, tempQueue);
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		onLoadSavedState();
	}

	@SuppressWarnings("unchecked")
	private void onLoadSavedState()
	{
		// A null result means nothing was stored, and the current queue is left untouched.
		ArrayList<PopUpGenData> tempQueue = (ArrayList<PopUpGenData>) DataStoredGenManager.popDataByObjectsKey(mActivity, KEY_POPUPS);
		if (tempQueue != null) 
		{
			popupQueue.clear();
			for (PopUpGenData popUp : tempQueue) {
				if (!popUp.dismissed) {
					popupQueue.add(popUp);
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every activity result is handed to the Facebook SDK's authorize callback whatever the
		// request code.
		AppGenManager.getInstance().getApi().getFBconnect().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	protected void onNewIntent(Intent intent)
	{
		// The ForceOnCreate extra reruns onCreate with a null Bundle, so saved popups are not
		// reloaded on that pass.
		if (!mActivity.checkIntentFinishFlag(intent, true) && intent.getBooleanExtra("ForceOnCreate", false)) {
			mActivity.onCreate(null);
		}
	}

	/**
	 * Returns the flag whatever the callForFinish value; the activity is finished only when both
	 * are true.
	 */
	protected boolean checkIntentFinishFlag(Intent intent, boolean callForFinish)
	{
		boolean isFinish = intent.getBooleanExtra(FLAG_TO_FINISH, false);
		if (callForFinish && isFinish) {
			mActivity.finish();
		}

		return isFinish;
	}

	protected void setBackScreenButton()
	{
		View back = getBackBtn();
		if (back != null) {

			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The stats event is sent before navigation, tagged with the current screen's
					// simple class name.
					AppGenManager.getInstance().statsEvent(null, "Back", "Screen=" + mActivity.getClass().getSimpleName());
					mActivity.onBack();
				}
			});
		}
	}

	protected void onBack()
	{
		mActivity.finish();
	}

	//////////////////////////////////////////
	/////////////LOADING OPERATIONS///////////
	//////////////////////////////////////////

	protected void startRequest(boolean isSyncronic, String message)
	{
		if (isSyncronic) {
			mActivity.startLoading(message);
		}
	}

	protected void stopRequest()
	{
		mActivity.stopLoading();
	}

	protected void startLoading(String message)
	{
		startLoading(message, true);
	}

	protected void startLoading(String message, boolean cancelable)
	{
		// A null message falls back to the translated LOADING_DIALOG_TEXT string.
		Message.obtain(mActivityHandler, cancelable ? HANDLER_MSG_START_LOADING : HANDLER_MSG_START_LOADING_NO_CANCEL, 
				message == null ? AppGenManager.getInstance().getDB().getTranslation("LOADING_DIALOG_TEXT") : message).sendToTarget();
	}

	protected void updateLoadingMsg(String newMessage) 
	{
		Message.obtain(mActivityHandler, HANDLER_MSG_UPDATE_LOADING_MSG, newMessage).sendToTarget();
	}
	
	public void stopLoading()
	{
		Message.obtain(mActivityHandler, HANDLER_MSG_STOP_LOADING).sendToTarget();
	}

	protected void setGameLoading(boolean isLoading)
	{
		requestTable = isLoading;
	}

	/**
	 * Queueing happens inside the handler, so popupQueue is changed only on the handler's thread.
	 */
	protected void showPopUp(PopUpGenData popUpGenData)
	{
		Message.obtain(mActivityHandler, HANDLER_MSG_DISPATCH_POPUP, popUpGenData).sendToTarget();
	}

	protected void showPopUp(String title, String subtitle, String text)
	{
		PopUpGenData popUpGenData = new PopUpGenData();
		popUpGenData.setText(title, subtitle, text);
		mActivity.showPopUp(popUpGenData);
	}

	/**
	 * The head is the popup currently on screen or next to show; each entry leaves when its own
	 * dialog's dismiss listener removes it.
	 */
	public Vector<PopUpGenData> popupQueue;

	/**
	 * True when a loading dialog was requested while stopped; cleared by onResume or any
	 * stop-loading message.
	 */
	boolean shouldStartLoadingOnResume = false;

	/**
	 * True from onPause until onResume; while set, no loading or popup dialog is shown.
	 */
	public boolean isStopped = false;

	/**
	 * The dialog built for the queue head, or null when none is built or it has been dismissed.
	 */
	public BasicDialog popup;

	TextView messageDataLabel;

	private class ActivityHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Forwards to the adapter method so subclasses can override it and add their own
			// message codes.
			AppGenAdapter.this.handleMessage(msg, msg.what);
		}
	}

	protected void handleMessage(Message msg, final int what)
	{
		switch (what)
		{
		// hide keeps the dialog for reuse and, unlike dismiss, does not fire the dismiss listener
		// set below.
		case HANDLER_MSG_STOP_LOADING:
			if (mProgressDialog != null)
			{
				mProgressDialog.hide();
			}

			shouldStartLoadingOnResume = false;
			break;

        // Falls through into HANDLER_MSG_START_LOADING on purpose: this case only makes the dialog
        // non-cancelable before the shared show logic runs.
        case HANDLER_MSG_START_LOADING_NO_CANCEL:
            if (mProgressDialog == null)
            {
                mProgressDialog = new ProgressDialog(mActivity);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
        	mProgressDialog.setCancelable(false);

		case HANDLER_MSG_START_LOADING:

			if (!isStopped)
			{
	            if (mProgressDialog == null)
	            {
	                mProgressDialog = new ProgressDialog(mActivity);
	                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                mProgressDialog.setCanceledOnTouchOutside(false);
	            }

		            // Dismissing the dialog, for example by back when it is cancelable, calls
		            // stopLoading, which posts a stop message that hides it and clears the pending
		            // flag.
		            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
		            {
		                public void onDismiss(DialogInterface dialog)
		                {
		                	mActivity.stopLoading();
		                }
		            });

		            if (mProgressDialog != null && msg.obj != null) {
		                mProgressDialog.setMessage((CharSequence) msg.obj);
		            }

		            mProgressDialog.show();
			}
			else
			{
				MyLog.printLog(mActivity, "try to open dialog when Activity is no longer shown");
				// The dialog is deferred until onResume, which starts loading again with the
				// default text.
				shouldStartLoadingOnResume = true;
			}

			break;

		case HANDLER_MSG_DISPATCH_POPUP:
			// Null popup data is dropped, with no show request posted.
			PopUpGenData queuedPopUp = (PopUpGenData) msg.obj;
			if (queuedPopUp != null) {
				popupQueue.add(queuedPopUp);
				Message.obtain(mActivityHandler, HANDLER_MSG_SHOW_POPUP).sendToTarget();
			}
			break;

		case HANDLER_MSG_SHOW_POPUP:
			// Dismissed entries at the head are dropped first. Example: queue [A dismissed, B]
			// becomes [B], and B is shown unless another popup is still on screen.
			while (!popupQueue.isEmpty() && popupQueue.firstElement().dismissed) {
				popupQueue.remove(0);
			}

			if (popup != null && popup.isShowing()) {
				return;
			}

			MyLog.printLog(this, "HANDLER_MSG_SHOW_POPUP", popupQueue.isEmpty() ? "null" : popupQueue.lastElement());

			if (!popupQueue.isEmpty() && !isStopped)
			{
				PopUpGenData firstElement = popupQueue.firstElement();

				// A head already shown stays in the queue until its dialog is dismissed, so this
				// flag keeps it from being built twice.
				if (!firstElement.wasShown) {
					mActivity.executeShowPopUp(firstElement);
				}
			}
			else if (popupQueue.isEmpty())
			{
				// An empty queue also drops the popup reference and the stored copy through
				// dismissAllPopups.
				MyLog.printLog(this, "no other popups to display, set popup to null");
				dismissAllPopups();
			}
			else
			{
				// Entries wait while stopped; onResume posts a new show request.
				MyLog.printLog(this, "popups to display, waiting in queue.");
			}

			break;

		case HANDLER_MSG_UPDATE_LOADING_MSG:
            if (!isStopped && mProgressDialog != null && mProgressDialog.isShowing() && msg.obj != null) {
                mProgressDialog.setMessage((CharSequence) msg.obj);
            }
			
			break;

		case HANDLER_MSG_DISMISS_ALL_POPUPS:
			dismissAllPopups();
			break;

		case HANDLER_MSG_FB_CONNECT_DIALOG:

			// Opens the Facebook connect flow with a listener whose actionFB does nothing.
			AppGenManager.getInstance().getApi().fbConnect(mActivity, new ActivityRequestListener(mActivity, true)
			{
				@Override
				protected void actionFB()
				{}

			}, false);

			break;

		default:
			break;
		}
	}

	 /**
	  * Marks the data as shown before building the dialog; while stopped the dialog is built but
	  * not shown, and onResume later shows it through popup.show().
	  */
	 void executeShowPopUp(PopUpGenData popUpGenData) {

		popUpGenData.wasShown = true;

		popup = mActivity.getPopupDialogByData(popUpGenData);

		if (popup != null)
		{
			popup.setOnDismissListener(new ShowNextPopUp(popUpGenData));

			if (!isStopped) {
				popup.show();
			}
		}
	}

	/**
	 * The dialog is dismissed only when not stopped, but the reference, queue and stored copy are
	 * dropped either way.
	 */
	private void dismissAllPopups() {

		popupQueue.clear();

		if (popup != null && !isStopped) {
			popup.dismiss();
		}

		popup = null;
		DataStoredGenManager.popDataByObjectsKey(mActivity, KEY_POPUPS);
	}

	/**
	 * Tied to one popup's data, so dismissing the dialog removes exactly that entry from the
	 * queue.
	 */
	private class ShowNextPopUp implements DialogInterface.OnDismissListener
	{
		PopUpGenData popUpGenData;

		public ShowNextPopUp(PopUpGenData popUpGenData)
		{
			this.popUpGenData = popUpGenData;
		}

		public void onDismiss(DialogInterface dialog) {

			// Clears the reference only if this dialog is still the current one, not a newer popup
			// built since.
			if (popup == dialog) {
				popup = null;
			}

			if (!popupQueue.isEmpty()) {
				// removeElement matches by equals and removes only the first matching entry.
				popupQueue.removeElement(popUpGenData);

				if (!isStopped) {
					Message.obtain(mActivityHandler, HANDLER_MSG_SHOW_POPUP).sendToTarget();
				}
			}
	    }
	}

	//////////////////////////////////////////
	//////////DATA OBJECT OPERATIONS//////////
	//////////////////////////////////////////	

	protected boolean dataObjectReceiver(DataObject dataObject)
	{
		DataStoredGenManager db = AppGenManager.getInstance().getDB();

		EnumWrapperGen ew = dataObject.getEWrapper();

        // Only wrappers of type 0 are handled here; any other type, or a case with no branch
        // below, returns false.
        if (ew.getType() == 0)
        {
            EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();

            switch (genType)
            {
            case INIT:
            	// Marks the session as already started and returns false, so handling can continue
            	// elsewhere.
            	flurrySessionStarted = true;
            	break;
                    
            case SERVER_POPUP:
            	mActivity.showPopUp((PopUpGenData) dataObject);
                return true;
                
            case SERVER_ERROR:
            	// The dismiss request is queued on the handler, so it runs after this method
            	// returns and clears the popups that were pending before this error.
            	Message.obtain(mActivityHandler, HANDLER_MSG_DISMISS_ALL_POPUPS).sendToTarget();
                
                ServerErrorGenData serverErrorGenData = (ServerErrorGenData) dataObject;
                MyLog.printLog(mActivity, genType + "!!!!");

                ButtonGenData bt1 = null;
                ButtonGenData bt2 = null;
               
                ButtonGenData btnExit = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Exit, 
                		1, db.getTranslation("BUTTON_EXIT"));
                
               // UnSupported gets an OK button that closes the screen, except on the main menu
               // where it gets none; ReLogin gets only Exit; other codes take at most the first
               // two server-sent buttons.
               switch (serverErrorGenData.code) {
               
               case UnSupported:
            	   if (!AppGenManager.getInstance().isInstanceOfMainMenu(mActivity))
            	   {
            		   bt1 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.CloseScreen, 
                			   1, db.getTranslation("BUTTON_OK"));
            	   }
            	   break;
            	   
               case ReLogin:
            	   bt1 = btnExit;
            	   break;

			default:

	                if (serverErrorGenData.buttons != null)
	                {
	                    for (int i = 0; i < serverErrorGenData.buttons.length; i++)
	                    {
	                    	switch (i) {
	                    	case 0:
	                    		bt1 = serverErrorGenData.buttons[i];
	                    		break;

	                    	case 1:
	                    		bt2 = serverErrorGenData.buttons[i];
	                    		break;
	                    	}
	                    }
	                }
               }
   
                PopUpGenData popUpGenData = new PopUpGenData();
                popUpGenData.setText(serverErrorGenData.title, null, serverErrorGenData.message);
                popUpGenData.setButtons(bt1, bt2);
                mActivity.showPopUp(popUpGenData);

                return true;
                
            case SERVER_SAVED_DATA:
            	// A table id in the saved data fetches that table and marks the game as loading; a
            	// failed lookup is only logged, and the object still counts as handled.
            	DataObject savedObject = (ServerSavedData) dataObject;
            	StringProtocol st = ((ServerSavedData) savedObject).savedData;
            	
            	try
            	{
            		String tableId = st.getKeyString("TableId", false);
            		
            		if (tableId != null)
            		{
            			AppGenManager.getInstance().getApi().getTable(tableId, true);
            			mActivity.setGameLoading(true);
            		}
            	}
            	catch (Exception e) {
					MyLog.printException(this, e);
				}
            	
                return true;
                
            case PONG:
                return true;
                
            case FB_API_CONNECT:
            	Message.obtain(mActivityHandler, HANDLER_MSG_FB_CONNECT_DIALOG).sendToTarget();
                return true;

            case INTERNAL_MOVE_MAIN_MENU:
            	// Outside the main menu this navigates there and passes the data object along. On
            	// the main menu a popup appears only when the code is not -1 and a message is
            	// present.
            	if (!AppGenManager.getInstance().isInstanceOfMainMenu(mActivity))
                {
                    AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false, dataObject);
                }
                else
                {
                	MoveToMainMenu mtmm = (MoveToMainMenu) dataObject;
                	
                	if (mtmm.protocolProblem != -1 && mtmm.protocolProblemMessage != null) 
                	{
                		mActivity.protocolProblem(mtmm.protocolProblemMessage, mtmm.protocolProblem);
                	}
                }
                return true;

            case LIST_GAME_DOWNLOADS:
            	DataObjectList listObject = (DataObjectList) dataObject;
                // The list contents are cast to a DownloadGameData array before the install check.
                checkGameDownloads((DownloadGameData[]) listObject.list);
                return true;
            }
        }
        return false;
	}

	/**
	 * Stops loading, clears game loading and queues a dismiss of all popups, then shows one popup
	 * whose buttons depend on the code and the stored login status. bt2 defaults to Exit, and back
	 * exits the app. Example: code 7 with stored login details gives Settings plus Reconnect,
	 * while with status NONE only Exit remains.
	 */
	protected void protocolProblem(String message, int code)
	{
		mActivity.stopLoading();
		mActivity.setGameLoading(false);

		Message.obtain(mActivityHandler, HANDLER_MSG_DISMISS_ALL_POPUPS).sendToTarget();

		DataStoredGenManager db = AppGenManager.getInstance().getDB();

		DataStoredGenManager.LoginDetailesStatus loginDetailesStatus = db.getLoginDetailes().getDetailesStatus();
		MyLog.printLog(this, "protocolProblem code = " + code + "    loginDetailesStatus = " + loginDetailesStatus);

		ButtonGenData bt1 = null;
		ButtonGenData bt2 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Exit,
				1, db.getTranslation("BUTTON_EXIT"));

		switch (code) {

		case 6:

			if (loginDetailesStatus != DataStoredGenManager.LoginDetailesStatus.NONE) {
				// Reconnects, then returns to the main menu with no data object.
				bt1 = AppGenManager.getInstance().getApi().createButton(new Action(false) {
					@Override
					protected boolean runAction() {
						AppGenManager.getInstance().getApi().startAPI(2);
						AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false, null);
						return false;
					}

				}, db.getTranslation("BUTTON_RE_CONNECT"), null);
			}

			break;

		case 3:
			bt1 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Screen,
					1, db.getTranslation("BUTTON_LOGIN"));
			// The screen button carries "1" as its parameter.
			bt1.param1 = Integer.toString(1);
			break;
			
		case 7:
			if (loginDetailesStatus != DataStoredGenManager.LoginDetailesStatus.NONE) {
				bt2 = AppGenManager.getInstance().getApi().createButton(new Action(false)
				{
					@Override
					protected boolean runAction()
					{
						AppGenManager.getInstance().getApi().startAPI(2);
						return false;
					}

				}, db.getTranslation("BUTTON_RE_CONNECT"), null);
				
				bt1 = 	AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Settings,
						1, db.getTranslation("SETTINGS"));

			}
			
			break;

		case 2:
			MyLog.printLog(this, "login error status message receivied!!!");
			bt1 = AppGenManager.getInstance().getApi().createButton(ButtonGenData.ButtonActions.Screen,
					1, db.getTranslation("BUTTON_LOGIN"));
			bt1.param1 = Integer.toString(1);
			break;

		case 1:
			if (loginDetailesStatus != DataStoredGenManager.LoginDetailesStatus.NONE) {
				// Resends the last request; the button is offered only when login details exist.
				bt1 = AppGenManager.getInstance().getApi().createButton(new Action(false) {

					@Override
					protected boolean runAction() {
						AppGenManager.getInstance().getApi().resendLast();
						return false;
					}

				}, db.getTranslation("BUTTON_RE_SEND"), Integer.toString(1));
			}
			break;
		default:
			
			// Any other code offers Reconnect only when login details exist; Exit is always
			// present.
			if (loginDetailesStatus != DataStoredGenManager.LoginDetailesStatus.NONE) {
				bt1 = AppGenManager.getInstance().getApi().createButton(new Action(false) {
					@Override
					protected boolean runAction() {
						AppGenManager.getInstance().getApi().startAPI(2);
						return false;
					}

				}, db.getTranslation("BUTTON_RE_CONNECT"), null);
			}

		}

		PopUpGenData popUpGenData = new PopUpGenData();
		popUpGenData.message = message;
		popUpGenData.backKeyAction = new Action(false) {
			@Override
			protected boolean runAction() {
				AppGenManager.getInstance().exitApp(mActivity, false);
				return false;
			}
		};

		popUpGenData.setButtons(bt1, bt2);
		mActivity.showPopUp(popUpGenData);
	}

	/**
	 * Packages found on the device are reported with isExists true. Missing ones are saved to the
	 * database and reported only when notifyAnyway is set. Example: [A installed, B missing with
	 * notifyAnyway false] reports only A and saves B.
	 */
	private void checkGameDownloads(DownloadGameData[] checkDownloadGames)
	{
		PackageManager pm = mActivity.getPackageManager();

		ArrayList<DownloadGameData> gamesForNotify = new ArrayList<DownloadGameData>();

		for (DownloadGameData downloadGameData : checkDownloadGames)
		{
			try
			{
				pm.getPackageInfo(downloadGameData.applicationId, 0);

				downloadGameData.isExists = true;
				gamesForNotify.add(downloadGameData);
			}
			catch (PackageManager.NameNotFoundException NNFEe)
			{
				if (downloadGameData.notifyAnyway) 
				{
					downloadGameData.isExists = false;
					gamesForNotify.add(downloadGameData);
				}

				AppGenManager.getInstance().getDB().addDownloadGames(downloadGameData);
			}
		}

		AppGenManager.getInstance().getApi().downloadGamesStatus(gamesForNotify);
	}

	protected void onReceivingEvent(EventListener event)
	{
		switch (event.getMacroType()){

		// screen events
		case 9:
			mActivity.onGettingScreenEvent((ScreenEvent)event);
			break;
		}
	}

	protected void onGettingScreenEvent(ScreenEvent event)
	{
		// The target's identity is read only for the log line.
		String id = event.getCurrentTarget().getIdentity();

		switch (event.getMicroType())
		{
		case KEY_GUARD_UNLOCK:
			MyLog.printLog(this, "onGettingUIEvent - KEY_GUARD_UNLOCK", id, "SOUND SET BY DB");
			SoundManager.setSoundEnabled(AppGenManager.getInstance().getDB().isSoundEnabled());
			break;
		}
	}

	public boolean isTableTequested()
	{
		return requestTable;
	}

	/**
	 * May return null, in which case setBackScreenButton attaches no click listener.
	 */
	protected abstract View getBackBtn();
	protected abstract BasicDialog getPopupDialogByData(PopUpGenData popUpGenData);

	protected void initLayout() {}
}
