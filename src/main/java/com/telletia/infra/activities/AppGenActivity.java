/*
 * Base screen that hands nearly every lifecycle callback, protocol reply, event and UI request
 * (loading indicators, pop-ups, back handling) to an AppGenAdapter fetched from AppGenManager
 * during onCreate. Subclasses supply only initContentView and may override the protected hooks,
 * while the adapter holds the shared behaviour. Every delegating method dereferences adapter, so
 * none of them may run before onCreate has assigned it, or a NullPointerException follows.
 */
package com.telletia.infra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.system.ScreenEvent;

public abstract class AppGenActivity extends Activity implements IApplicationActivity , IProtocolListener, IEventListener
											   {
	public static final String FLAG_TO_FINISH = "Finish";	
	protected AppGenActivity mActivity;
	protected AppGenAdapter adapter;

	/**
	 * Note.. if you are adding fields or any code in the constructor, make sure to add them also to the adapter  !!!
	 */
	
	
	protected abstract void initContentView();   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		MyLog.printLog(this,"AppGenActivity onCreate",this);
		super.onCreate(savedInstanceState);
		// Subclasses use mActivity as the activity reference inside anonymous classes, where this
		// would point at the inner object instead.
		mActivity = this;
		
		adapter = AppGenManager.getInstance().getAppGenAdapter(this);
		
		// Runs after the adapter exists but before adapter.onCreate, so the subclass's content
		// view is already set up when the adapter's onCreate receives the saved state.
		initContentView();
		
		adapter.onCreate(savedInstanceState);
	}
	
	protected void updateLoadingMsg(String newMessage) {
		adapter.updateLoadingMsg(newMessage);
	}
	
	protected void postToMainThread(Runnable runnable){
		// Goes through the adapter's mActivityHandler, so it only works after onCreate has
		// assigned adapter.
		adapter.mActivityHandler.post(runnable);
	}
	
	
	@Override
	protected void onResume() 
	{
		MyLog.printLog(this,"AppGenActivity onResume",this);
		super.onResume();
		adapter.onResume();

	}

	@Override
	protected void onPause() 
	{
		MyLog.printLog(this,"AppGenActivity onPause",this);
		super.onPause();	
		adapter.onPause();
		
	}

	@Override
	public void finish(){
		MyLog.printLog(this,"AppGenActivity finish",this);
		// The adapter's finish runs before super.finish, so its clean-up happens before the
		// framework starts finishing the activity.
		adapter.finish();
		super.finish();
	}


	@Override
	protected void onDestroy() {
		MyLog.printLog(this,"AppGenActivity onDestroy",this);

		super.onDestroy();
		// Here the superclass runs first and the adapter second, the reverse of the order in
		// finish.
		adapter.onDestroy();
	}

	@Override
	public void dispose(){
		adapter.dispose();

	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		adapter.onSaveInstanceState(outState);

	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		adapter.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		adapter.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		adapter.onNewIntent(intent);
	}
	
	protected boolean checkIntentFinishFlag(Intent intent,
			boolean callForFinish) {
		
		return adapter.checkIntentFinishFlag(intent, callForFinish);

	}
	
	protected void setBackScreenButton() {
		adapter.setBackScreenButton();
	}
	
	@Override
	public void startRequest(boolean isSyncronic, String message) {
		adapter.startRequest(isSyncronic, message);
	}

	@Override
	public void stopRequest() {
		adapter.stopRequest();
	}

	@Override
	public void startLoading(String message, boolean cancelable) {
		adapter.startLoading(message, cancelable);
	}

	@Override
	public void startLoading(String message) {
		adapter.startLoading(message);
	}

	@Override
	public void stopLoading() {
		adapter.stopLoading();
	}

	@Override
	public void setGameLoading(boolean isLoading) {
		adapter.setGameLoading(isLoading);
	}
	
	@Override
	public void showPopUp(PopUpGenData popUpGenData){
		adapter.showPopUp(popUpGenData);
	}
	@Override
	public void showPopUp(String title, String subject, String text){
		adapter.showPopUp(title, subject, text);
	}
	
	protected void executeShowPopUp(final PopUpGenData popUpGenData) {

		
		adapter.executeShowPopUp(popUpGenData);
	}
	
	


	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {
		return adapter.dataObjectReceiver(dataObject);
	}
	
	@Override
	public void protocolProblem(final String errorDescription, final int errorCode)
    {
		adapter.protocolProblem(errorDescription, errorCode);

    }
	
	@Override
	public void onReceivingEvent(EventListener event) {	
		adapter.onReceivingEvent(event);

	}
	
	protected void onGettingScreenEvent(ScreenEvent event){
		adapter.onGettingScreenEvent(event);

	}
	
	protected void initLayout(){
		adapter.initLayout();
	}
	
	/**
	 * Empty by default, and nothing in this class calls it, so subclasses decide both when and how
	 * a refresh happens.
	 */
	protected void refreshLayout(){
		
	}
	
	public BasicDialog getPopupDialogByData(PopUpGenData popupData){
		return adapter.getPopupDialogByData(popupData);
	}
	
	public void onBack(){
		adapter.onBack();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Back presses go to onBack, which the adapter handles. The superclass onKeyDown is
		// skipped, so the framework's default back handling does not start from this key-down. All
		// other keys take the normal path.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK )
		{	
			onBack();
			return false;	
		}

		return super.onKeyDown(keyCode, event);
	}
}
