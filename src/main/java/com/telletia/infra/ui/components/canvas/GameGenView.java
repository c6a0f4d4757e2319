package com.telletia.infra.ui.components.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.UIContainer;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.system.ScreenEvent;

import java.util.Vector;
import com.telletia.infra.macros.IMacroEventsType;

/**
 * Base class for all UI control class. The GameGenView class itself is abstract 
 * but the view actually should be added to hierarchy as type of this class. 
 */
public abstract class GameGenView extends SurfaceView implements SurfaceHolder.Callback, UrlBitmapFactory.UrlBitmapFactoryListener, IEventListener, IEventDispatcher
{
	/**
	 * Defines if incoming data objects should be queued while animations are running
	 */
	private boolean animationQueueState;
	
	boolean needToUpdateView = false;
	boolean aboutToUnPause;
	boolean isPause;
	
	public boolean acceleration = false;
	
	protected abstract boolean onGettingDataObject(DataObject data) throws ProtocolException;
	protected abstract void init();
	protected abstract void initBackGround();
	protected abstract void onDestroy();
	protected abstract boolean isDataInitlized();
	protected abstract void onPause();
	protected abstract void onUnpause();
	float screenHorizontalOffset;
	float screenVerticalOffset;
    
	public UIContainer stage;
	long frameCounter = 0;
	/**
	 * Event objects are reused every frame and touch to avoid allocation; a listener keeping a
	 * reference sees later values.
	 */
	private UiEvent enterFrameEvent = new UiEvent(UiEvent.MicroEvents.ENTER_FRAME);
	private PrivteUiEvent privateEnterFrameEvent = new PrivteUiEvent(PrivteUiEvent.MicroEvents.PRIVATE_ENTER_FRAME);
	
	TouchEvent downEvent = new TouchEvent(TouchEvent.MicroEvents.TOUCH_EVENT);
	TouchEvent upEvent = new TouchEvent(TouchEvent.MicroEvents.TOUCH_EVENT);
	TouchEvent moveEvent = new TouchEvent(TouchEvent.MicroEvents.TOUCH_EVENT);
	
	private boolean isSurfaceAlive = false;
	
	/**
	 * Initialization
	 */
	public GameGenView(Context context, AttributeSet attrs) 	
	{
		super(context, attrs);
		
		//Registering for surface callbacks of the game thread
		gameThread.holder = getHolder();
		gameThread.holder.addCallback(this);
		this.setFocusable(true);
		this.setClickable (true); 
	
		dataObjectQueue = new Vector<DataObject>();
		_dispatcher = new EventDispatcher(this);
		_dispatcher.setIdentity("GameGenViewDispatcher");
		
		//Component concept: All the GameGenViews demands that the same component gets events from Protocol & UI
		addEventListener(DataObject.MicroEvents.DATA, this);
		addEventListener(TouchEvent.MicroEvents.TOUCH_EVENT, this);
		addEventListener(UiEvent.MicroEvents.UNPAUSE, this);
	}
	
	/**
	 * Entry point to all canvas events, called on the game thread.
	 * Macro types: 3 = touch, 4 = UI, 5 = data
	 * @param event
	 */
	public void onGettingCanvasEvent(EventListener event) {
		switch (event.getMacroType()) {
		case IMacroEventsType.DATA_EVENT:
			onGettingData((DataObject) event);
			break;

		case IMacroEventsType.TOUCH_EVENT:
			doTouch((TouchEvent) event);
			break;

		case IMacroEventsType.UI_EVENT:
			onGettingUiEvent((UiEvent) event);
			break;
		default: break;
		}
		
	}
	public void updateView()
	{
		needToUpdateView = true;
	}
	
	boolean isGotAnimations()
	{
		return _dispatcher.hasEventListener(UiEvent.MicroEvents.ENTER_FRAME);
	}
	
	/**
	 * Handling of receiving an event.
	 * Depending on type of event, manipulates GameThread
	 * @see IEventListener#onReceivingEvent(EventListener)
	 * @see TouchEvent
	 * @see GameGenView#onGettingCanvasEvent(EventListener)
	 */
	@ Override
	public final void onReceivingEvent(EventListener event) 
	{	
		switch (event.getMacroType())
		{
		// Touch events are always queued to the game thread. Other events run inline only when the
		// current thread is named "GAME_THREAD", otherwise they are queued.
		case IMacroEventsType.TOUCH_EVENT:
			gameThread.addTouchEvent((TouchEvent)event);
			break;
		default:
			if (Thread.currentThread().getName().equals("GAME_THREAD"))
			{
				onGettingCanvasEvent(event);
				break;
			}
			gameThread.addEvent(event);
			break;
		}
	}
	
	/**
	 * Handles getting UI events.
	 * @param event
	 */
	protected void onGettingUiEvent(UiEvent event) 
	{		
		switch(event.getMicroType())
		{
		case UNPAUSE:
			// Data objects queued before the unpause are dropped, not replayed.
			dataObjectQueue.clear();
			isPause = false;
			aboutToUnPause = false;
			onUnpause();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Gets and sets the framerate for the Ui (frame loop time of the game thread).
	 */
	protected void setFrameRate(int framerate)
	{
		// Value is the loop time in ms, e.g. 30 fps gives round(33.33) = 33. A rate of 0 gives
		// Long.MAX_VALUE. The field is static, so every view shares it.
		GameThread.FRAME_LOOP_TIME = Math.round(1000/(double)framerate);
	}
	
	/**
	 * Returns the loop time in ms, not frames per second.
	 */
	public long getFrameRate()
	{
		return GameThread.FRAME_LOOP_TIME;
	}
	
	
	/**
	 * surface changed meends onDraw canvas changed
	 */
	@ Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		MyLog.printLog(this, "*** SURFACE_CHANGED ***", holder);
		gameThread.holder=holder;
		gameThread.holder.addCallback(this);
	}
	/**
	 * Gets surface
	 */
	@ Override
	public final void surfaceCreated(SurfaceHolder holder) 
	{
		MyLog.printLog(this, "xxxxxxxxxxxxxxxxx SURFACE_CREATED");
		gameThread.holder=holder;
		gameThread.holder.addCallback(this);
		// aliveAndFocused runs here only when the delayed flag was already cleared; otherwise
		// unpause or a key guard unlock triggers it.
		gameThread.start();
		isSurfaceAlive = true;
		if (!screenFocusDelayed)
			aliveAndFocused();
	}
	
	
	/**
	 * Handles disposing expieriences.
	 * For overriding use the abstract method "onDestroy"
	 */
	@ Override
	public final void surfaceDestroyed(SurfaceHolder holder) 
	{
		MyLog.printLog(this, "*** SURFACE_DESTROYED ***", holder);
		gameThread.stop();
		isSurfaceAlive = false;
		// Subclass cleanup runs after the game thread is stopped.
		onDestroy();
		
		System.gc();
	}
	
	/**
	 * Gets a screen events / Receiving Screen Events
	 * Works tightly with aliveAndFocused
	 */
	private boolean screenFocusDelayed = true;
	private GameThread gameThread = new GameThread(this);
	public final void onGettingScreenEvent(ScreenEvent event)
	{
		switch (event.getMicroType()) {
		case KEY_GUARD_UNLOCK:
			if (isSurfaceAlive){
				MyLog.printLog(this, "~~~~~~~~~~~~~~~ starting the music immediately !");
				screenFocusDelayed = false;
				aliveAndFocused();
			}
			else {
				MyLog.printLog(this, "~~~~~~~~~~~~~~~ music delayed");
				screenFocusDelayed = true;
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Called when the surface is alive and the screen is focused or unlocked.
	 */
	public void aliveAndFocused()
	{
		screenFocusDelayed = false;
		MyLog.printLog(this, "~~~~~~~~~~~~~~~~~~~aliveAndFocused");
	}
	

	/**
	 * Stops the game - More precisely stops the GameTread
	 */
	public void dispose() 
	{
		gameThread.stop();
	}
	
	
	/**
	 * User Hits the touch screen.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returning false leaves the touch unconsumed while the game can't take input.
		if(!isDataInitlized() || !gameThread.surfaceExist || isPause)
			return false;
		
		int screenX = (int)event.getX();
		int screenY = (int)event.getY();
		// A positive offset means margins around the background; touches in them are rejected.
		// E.g. offset 40 and width 400: x 30 is dropped, x 100 becomes 60.
		if ((getScreenHorizontalOffset() > 0) && (screenX < getScreenHorizontalOffset() || screenX > getScreenHorizontalOffset()+getBackgroundWidth()))
			return false;
		
		if ((getScreenVerticalOffset() > 0) && (screenY < getScreenVerticalOffset() || screenY > getScreenVerticalOffset()+getBackgroundHeight()))
			return false;
		
		float backgroundX = screenX-getScreenHorizontalOffset();
		float backgroundY = screenY-getScreenVerticalOffset();
		
		TouchEvent tempEvent = null;
		
		// The shared down, up and move objects are overwritten in place on each touch.
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				tempEvent = downEvent;
				break;
			} 
			
			case MotionEvent.ACTION_UP:
			{
				tempEvent = upEvent;
				break;
			}
			
			case MotionEvent.ACTION_MOVE:
			{
				tempEvent = moveEvent;
				break;
			}
		}
		
		if (tempEvent != null)
		{
			tempEvent.setTouchEvent(backgroundX, backgroundY, event.getAction());
			dispatchEvent(tempEvent);
		}
		return true;
	}
	/**
	 * Handling getting touch events.
	 * @param event
	 */
	protected void doTouch(TouchEvent event)
	{
		stage.onTouch(event);
	}
	 
	private Vector <DataObject> dataObjectQueue;
	
	
	/**
	 * Passes the data object to the protocol interpreter and, if handled,
	 * dispatches it as an event for processing.
	 */
	public final boolean dataObjectReceiver(DataObject dataObject)
	{
		// While paused, data objects are rejected rather than queued.
		if (isPause)
		{
			MyLog.printLog(this, "*********dataObjectReceiver isPause");
			return false;
		}
		
		// Each object reaches onGettingDataObject twice: first here on the caller's thread with
		// isCallFromEvent false, then, if handled, on the game thread with it true.
		boolean returnValue = isHandlingData(dataObject);
		if (returnValue)
		{
			dispatchEvent(dataObject);
		}
		return returnValue;
	}
	
	protected boolean isHandlingData(DataObject dataObject) 
	{
		boolean returnValue = false;
		dataObject.canvasData.isCallFromEvent = false;
		try
		{
			returnValue = onGettingDataObject(dataObject);
		} catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		
		return returnValue;
	}

	private boolean onGettingData(DataObject dataObject){
		dataObject.canvasData.isCallFromEvent = true;
		
		boolean returnValue = false;
		try
		{
			printOnGettingDataObject(dataObject);
			returnValue = onGettingDataObject(dataObject);
			updateView();
			MyLog.printLog(this,"Update view from getting data");
		} catch (ProtocolException e){
			e.printStackTrace();
		}
		
		return returnValue;
	}
	
	private void printOnGettingDataObject(DataObject dataObject) {
	}
	
	/**
	 * Pause the canvas (not implement the default)
	 */
	public final void pause()
	{
		MyLog.printLog(this, "Pause");
		isPause = true;
		onPause();
	}
	
	/**
	 * Unpauses the canvas (not implement the default)
	 */
	public final void unpause()
	{
		aboutToUnPause = true;
		dispatchEvent(new UiEvent(UiEvent.MicroEvents.UNPAUSE));
		
		if (screenFocusDelayed)
			aliveAndFocused();
	}
	
	/**
	 * Restoring the canvas state (not implement the default)
	 * @param map
	 */
	public void restoreState(Bundle map) {}
	
	/**
	 * Saving the canvas state (not implement the default)
	 * @param map
	 */
	public Bundle saveState(Bundle map) {
		throw new NullPointerException("Not implemented");
	}
	

	//Working at UI thread
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(!gameThread.surfaceExist || isPause)
			return false;
		
		return doKeyDown(keyCode, event);
	}
	
	protected boolean doKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}
	

	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Drawing is shifted by the same offsets that onTouchEvent subtracts, so stage and touch
		// coordinates match.
		canvas.translate(getScreenHorizontalOffset(), getScreenVerticalOffset());
		
		drawBackground(canvas);
		stage.onDraw(canvas, null);
	}
	protected UiBitmap background = new UiBitmap(this);
	protected void drawBackground(Canvas canvas) 
	{
		background.onDraw(canvas, null);
	}
	protected void onProcess()
	{
		// With acceleration on, stage processing is skipped but ENTER_FRAME is still dispatched.
		if (!acceleration)
			stage.onProcess(System.currentTimeMillis());
		
		dispatchEvent(enterFrameEvent);
	}
	
	void onEnterFrame()
	{
		dispatchEvent(privateEnterFrameEvent);
	}
	
	protected void firstTimeInit(){
		stage = new UIContainer(this);
		// The stage takes the background's size, so the background bitmap must be set first.
		stage.setSize(background.rect.width, background.rect.height);
		stage.setAnimateState(2);
	}
	/**
	 * Sets whether incoming data objects should be queued until animations finish
	 */
	public void setAnimationState(boolean state)
	{
		animationQueueState = state;
	}
	
	/* Note: The component holds the dispatcher (instead of inheriting) to prevent the
	 * user from adding\removing\dispatching events to\from this object
	 */
	private EventDispatcher _dispatcher;

	@Override
	public void addEventListener(Enum<?> type, IEventListener listener) {
		_dispatcher.addEventListener(type, listener);
	}

	@Override
	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		return _dispatcher.removeEventListener(type, listener);
	}

	@Override
	public void dispatchEvent(EventListener event) {
		_dispatcher.dispatchEvent(event);
		
	}

	protected void clearAnimationQueue()
	{
		dataObjectQueue.clear();
	}
	/**
	 * True means "don't process now". The first, synchronous pass always returns true so work
	 * happens on the event pass. There an object is queued if it may be delayed and either
	 * queueing is on or earlier objects wait, keeping arrival order.
	 */
	protected boolean isDataDelayed(DataObject dataObject, boolean canBeDelayed)
	{
		boolean returnValue = true;
		if (dataObject.canvasData.isCallFromEvent)
		{
			if (canBeDelayed && (animationQueueState || (!dataObjectQueue.isEmpty() && (!dataObject.canvasData.isDispatch))))
			{
				dataObjectQueue.add(dataObject);	
			}
			else 
			{
				returnValue = false;
			}
		}
		
		return returnValue;
		
	}
	
	/**
	 * Replays one object per call and none while queueing is on. isDispatch stops isDataDelayed
	 * from queueing it again behind the rest.
	 */
	void dispatchDataObjectQueue()
	{
		if (animationQueueState || dataObjectQueue.isEmpty())
			return;
		
		DataObject dataObject = dataObjectQueue.remove(0);
		dataObject.canvasData.isDispatch = true;
		try
		{
			printOnGettingDataObject(dataObject);
			onGettingDataObject(dataObject);
			updateView();
		} catch (ProtocolException e)
		{
			e.printStackTrace();
		}
		
	}
	@Override
	public void removeAllListeners() {
		_dispatcher.removeAllListeners();
	}
	
	public float getScreenHorizontalOffset()
	{
		return screenHorizontalOffset;
	}
	
	public float getScreenVerticalOffset()
	{
		return screenVerticalOffset;
	}
	public float getScreenHeight()
	{
		return getHeight();
	}
	public float getScreenWidth()
	{
		return getWidth();
	}

	public float getBackgroundWidth()
	{
		return background != null ? background.rect.width : 0;
	}
	
	public float getBackgroundHeight()
	{
		return background != null ? background.rect.height : 0;
	}

	@ Override
	public String getIdentity() {
		return "GameGenView";
	}

	@ Override
	public void setIdentity(String identity) {
		throw new IllegalArgumentException("Not implemented");
	}
	
	
	public long getFrameCounter() {
		return frameCounter;
	}
	public int getBackgroundAnchor()
	{
		// 3 is horizontal center plus vertical center in UiBitmap's anchor bits.
		return 3;
	}
}
