package com.telletia.infra.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.LanguageEvent;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.LanguageData;
import com.telletia.infra.protocol.dataobjects.LanguageListData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.LanguageManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * This activity is responsible for showing list of available languages and allow the user to select a language.
 *
 */
public abstract class LanguageSelectionGenActivity extends AppGenActivity  implements UrlBitmapFactoryListener{
	

	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_REFRESH_LIST = 1;
	protected static final String EXTRA_FLAG_IMAGE = "FlagImage";
		
	protected Handler mHandler;


	protected Button backBtn;
	protected TextView title;
	protected ListView listView;
	protected TextView emptyListText;

	
	private int selectedPosition;
	
	private ArrayList<LanguageData> languagesData; //All the languages data received from the game server
	
	
	private HashMap<String, Bitmap> flagHttpRequest; //Bitmaps of the flags
	

	private Bitmap defaultFlagImage;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is asked for again on every resume; the reply comes back as LIST_LANGUAGES
		// through dataObjectReceiver and replaces the current entries.
		AppGenManager.getInstance().getApi().getList("SupportedCultures",-1, -1, -1, true, true);
	}

	@Override
	protected void initLayout() {
		// Must run before the first list reply, because dataObjectReceiver posts to mHandler and
		// setLanguagesList fills languagesData, both created here.
		mHandler = new MyHandler();
		defaultFlagImage = BitmapFactory.decodeResource(mActivity.getResources(),getDefaultFlagImageId());
		flagHttpRequest=new HashMap<String, Bitmap>();
		languagesData = new ArrayList<LanguageData>();

		
		setTitleText();
		setEmptyListMsgText();

	}
	
	protected ArrayList<LanguageData> getLanguagesData() {
		return languagesData;
	}

	/**
	 * 
	 * Sets the title of this activity 
	 *
	 */
	private void setTitleText() {
		title = getTitleView();
		title.setText(AppGenManager.getInstance().getDB().getTranslation("LANGUAGE_SELECT"));

	}
	
	/**
	 * 
	 * Sets the message to be shown when the languages list is empty
	 *
	 */
	private void setEmptyListMsgText() {
		emptyListText = getEmptyListMsg();
		emptyListText.setText(AppGenManager.getInstance().getDB().getTranslation("LANGUAGE_NONE_AVAILABLE"));

	}
	
	/**
	 * 
	 * This method is called when the user checks a language and tries to change it. This method checks if the selected language is also the current language
	 * 	and if it isnt , it asks the user if he wants to change the current language. If the user agrees, the selected language's assets start loading
	 * 
	 */
	protected void onLanguageSelected(final int position){
	
		// Throws NumberFormatException if the saved locale id is null or not a decimal integer.
		// Choosing the current language shows nothing.
		int savedLocaleId = Integer.parseInt( AppGenManager.getInstance().getLanguageManager().getSavedLocaleId());
		if(savedLocaleId == languagesData.get(position).id){ // current language selected. Nothing to change
			
		}else{ // language is not current language, ask the user if he want to change it
			PopUpGenData popup = new PopUpGenData();
			Action changeLangAction = new Action(false) {
				
				@Override
				protected boolean runAction() {
					// Remembered only once the user confirms; the LANGUAGE_READY and
					// LANGUAGE_FAILED handlers later read this index from languagesData.
					selectedPosition = position;
					startLoading(languagesData.get(position).loadingMessage,false);
					LanguageManager lm=AppGenManager.getInstance().getLanguageManager();
					lm.setProgressListener(mActivity);
					lm.startLoadingLanguageAssets(languagesData.get(position), false);
					
					return true;
				}
			};
			
		
			
			popup.setText(null, null, languagesData.get(position).changeLanguageMsg);
			// Only the "V" button carries the change action; "X" has none.
			popup.setButtons(AppGenManager.getInstance().getApi().createButton(changeLangAction, "V", null), AppGenManager.getInstance().getApi().createButton(null, "X", null));
			popup.type = 0;
			showPopUp(popup);
		
		}
		
	}

	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {

		EnumWrapperGen wrapper = dataObject.getEWrapper();

		// Only type 0 wrappers are cast to DataTypes; other types and unhandled DataTypes values
		// go to the base handler.
		if (wrapper.getType() == 0){

			EnumWrapperGen.DataTypes type = (EnumWrapperGen.DataTypes)wrapper.getEnum();

			switch (type){

			case LIST_LANGUAGES:

				// Handed to mHandler so the list is replaced and redrawn on the handler's thread,
				// not the caller's.
				Message msg = Message.obtain(mHandler,MSG_SET_LIST,dataObject);
				msg.sendToTarget();
				return true;
					
			// Reply to the changeLanguage call made on LANGUAGE_READY: the pending language is
			// approved before moving to the main menu.
			case CHANGE_LANGUAGE:
				stopLoading();
				AppGenManager.getInstance().getLanguageManager().approvePendingLanguage();
				AppGenManager.getInstance().moveToMainMenu(this, this, false, true, null);
				return true;
			}


		}

		return super.dataObjectReceiver(dataObject);
	}


	
	private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg){

			switch (msg.what)
			{
			case MSG_SET_LIST:
			{
				setLanguagesList((LanguageData [])((LanguageListData)msg.obj).getList()); 
			
				break;
			}
			case MSG_REFRESH_LIST:
				notifyDataChanged();
				break;
			}
		}
	}
	
	protected Bitmap getFlagFromUrlBitmapFactory(String flag) {
		// Each flag string is looked up once. If no bitmap is ready, the default flag is cached in
		// its place so the request is not repeated, and onGettingBitmap replaces it later.
		// Relative URLs are downloaded with SAVE_DB, others with NONE.
		Bitmap bitmap=flagHttpRequest.get(flag);
		if (bitmap==null)
		{
			BitmapFactoryBundle bfb=new BitmapFactoryBundle(flag,this,UrlBitmapFactory.isRelativeUrl(flag)?DownloadMode.SAVE_DB:DownloadMode.NONE);
			bfb.addExtra(EXTRA_FLAG_IMAGE, flag);
			bitmap=UrlBitmapFactory.getInstance().createBitmap(bfb);
			if (bitmap==null){
				bitmap=defaultFlagImage;
			}
			flagHttpRequest.put(flag, bitmap);
						
		}
		return bitmap;
	}

	/**
	 * return the ID of the Flag image to use when no other flag available or when image fail to load
	 * 
	 */
	protected int getDefaultFlagImageId() {
		return R.drawable.default_flag_icon;
	}
	
	@Override
	public void onGettingBitmap(BitmapFactoryBundle bfb) {
		// Replaces the cached default flag and redraws the list through mHandler.
		flagHttpRequest.put(bfb.getDataId(), bfb.outBitmap);
		mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		
	}
	/**
	 * On error the default flag stays cached for that string.
	 */
	@Override
	public void onBitmapFactoryError(final String errorDescription, BitmapFactoryBundle bfb) {
	
	}

	
	/**
	 * 
	 * Set the languages list and refresh the adapter that shows it on the UI
	 *
	 */
	private void setLanguagesList(LanguageData[] list){
		
		// the list is requested again on every resume, so replace the old entries
		languagesData.clear();
		for (int i = 0; i < list.length; i++){
			languagesData.add(list[i]);
		}
		
		notifyDataChanged();
		
		
	}
	
	
	
	
	@Override
	public void onReceivingEvent(EventListener event) {
		switch(event.getMacroType()){
		// Only macro type 14 is handled, as a LanguageEvent; other events are dropped and not
		// passed to the base class.
		case 14:
			onGettingGameEvent((LanguageEvent)event);
			break;
		}
	}

	
	
	protected void onGettingGameEvent(LanguageEvent event){
		switch(event.getMicroType()){
		case LANGUAGE_READY:
			AppGenManager.getInstance().getApi().changeLanguage(languagesData.get(selectedPosition).id);
			break;
		case LANGUAGE_FAILED:	
			AppGenManager.getInstance().getLanguageManager().resetLanguageManagaer();
			stopLoading();
			MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~~~~~~ recieved event (LANGUAGE_FAILED)!");
			String msg =languagesData.get(selectedPosition).langErrorMsg;
			showPopUp(null,null, msg);
			break;
		}
	}
	
	protected abstract TextView getTitleView();
	protected abstract ListView getLanguageList(); 
	protected abstract TextView getEmptyListMsg();
	protected abstract Button getBackBtn();
	protected abstract void notifyDataChanged();

	
}
