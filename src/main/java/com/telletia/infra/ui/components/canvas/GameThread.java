/*
 * Runs the game loop on a dedicated thread for a GameGenView: other threads hand in touch events
 * and queued events, and the loop feeds them to the view and redraws it. Touch events are kept one
 * per action, so a newer down, move or up replaces one not yet consumed. Each frame delivers them
 * in the order down, move, up, then takes at most one queued event. The touch slots and the event
 * queue each have their own lock, shared between the callers and the loop. start() joins any
 * earlier loop before launching a new one, and holder must be set before frames are drawn.
 */
package com.telletia.infra.ui.components.canvas;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.TouchEventPool;

import java.util.ArrayList;

class GameThread implements Runnable {

	static final String GAME_THREAD = "GAME_THREAD";
	/**
	 * Order in which pending touch slots are delivered in each frame; also the only actions
	 * addTouchEvent accepts.
	 */
	private static final int[] EVENTS_PROIORITY = { MotionEvent.ACTION_DOWN,
			MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
	private static final int FPS_COUNTER = 10;
	static long FRAME_LOOP_TIME = 50; // 20 fps
	private ArrayList<TouchEvent> touchBuffer = new ArrayList<TouchEvent>();
	private Object synGlobalEvents = new Object();
	private Object synTouchEvents = new Object();
	private GameGenView gameView;
	private ArrayList<EventListener> events = new ArrayList<EventListener>();
	/**
	 * Written by start and stop on the caller's thread and read by the loop, hence volatile;
	 * clearing it ends the while loop.
	 */
	private volatile boolean alive;
	private TouchEventPool touchPool = new TouchEventPool();
	/**
	 * Limits the background layout and firstTimeInit to the first run of this instance; later
	 * starts only call gameView.init().
	 */
	private boolean alreadyInit = false;
	private long lastUpdate = 0;
	private long totalTime = 0;
	private int fPSCounter = 0;
	private Thread gameThread;
	boolean surfaceExist;
	SurfaceHolder holder;

	public GameThread(GameGenView gameview) {
		this.gameView = gameview;
		initTouchBuffer();
		MyLog.printLog(this, "Game thread constructed");
	}

	// buffer slots are indexed by the touch action (down, up, move)
	private void initTouchBuffer() {
		touchBuffer.add(gameView.downEvent);
		touchBuffer.add(gameView.upEvent);
		touchBuffer.add(gameView.moveEvent);
	}

	void addEvent(EventListener event) {
		synchronized (synGlobalEvents) {
			events.add(event);

		}
	}

	public void start() {
		// Joining the old thread first keeps two loops from drawing to the same view at once.
		killGameThread();
		
		alive = true;
		surfaceExist = true;
		gameThread = new Thread(this, GAME_THREAD);

		gameThread.start();

	}

	public void stop() {
		surfaceExist = false;
		killGameThread();
		
		gameThread = null;
		
	}

	private void killGameThread() {
		alive = false;
		
		try {
			if (null!=gameThread){
				// Blocks until the loop sees alive is false and run returns, which can take up to
				// one frame's work.
				gameThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		TouchEvent event2d = null;
		EventListener globalEvent = null;
		if (!alreadyInit) 
			
			{
			alreadyInit = true;
			gameView.initBackGround();
			int anchore = gameView.getBackgroundAnchor();
			// Offsets place the background inside the view by the size difference; for center, a
			// view 800 wide with a background 600 wide gives a horizontal offset of (800 - 600) /
			// 2 = 100. Unlisted anchors leave the offsets as they were.
			switch (anchore) {
			case 33: // bottom

				gameView.screenHorizontalOffset = (gameView.getWidth() - gameView.background.rect.width) / 2.0F;
				gameView.screenVerticalOffset = gameView.getHeight() - gameView.background.rect.height;
				;
				break;
			case 10: // right
				gameView.screenHorizontalOffset = gameView.getWidth() - gameView.background.rect.width;
				gameView.screenVerticalOffset = (gameView.getHeight() - gameView.background.rect.height) / 2.0F;
				

				break;
			case 6: // left
				gameView.screenHorizontalOffset = 0;
				gameView.screenVerticalOffset = (gameView.getHeight() - gameView.background.rect.height) / 2.0F;

				break;
			case 17: // top
				gameView.screenHorizontalOffset = (gameView.getWidth() - gameView.background.rect.width) / 2.0F;
				gameView.screenVerticalOffset = 0;

				break;
			case 20: // left top
				gameView.screenHorizontalOffset = 0;
				gameView.screenVerticalOffset = 0;
			
				break;
			case 36: // left bottom
				gameView.screenHorizontalOffset = 0;
				gameView.screenVerticalOffset = gameView.getHeight() - gameView.background.rect.height;
			
				break;
			case 24: // right top
				gameView.screenHorizontalOffset = gameView.getWidth() - gameView.background.rect.width;
				gameView.screenVerticalOffset = 0;	
				;
				break;
			case 40: // right bottom
				gameView.screenHorizontalOffset = gameView.getWidth() - gameView.background.rect.width;
				gameView.screenVerticalOffset = gameView.getHeight() - gameView.background.rect.height;

				break;
			case 3: // center
				gameView.screenHorizontalOffset = (gameView.getWidth() - gameView.background.rect.width) / 2.0F;
				gameView.screenVerticalOffset = (gameView.getHeight() - gameView.background.rect.height) / 2.0F;

				break;

			default:
				break;
			}
			gameView.firstTimeInit();
		}
		gameView.init();

		while (alive) {
			Thread.yield();
			long currentTime = System.currentTimeMillis();
			// A frame runs when not paused (or about to unpause) and more than FRAME_LOOP_TIME ms
			// have passed since lastUpdate; lastUpdate only advances on a redraw, so while nothing
			// needs drawing the frame body runs on every pass.
			if ((!gameView.isPause || gameView.aboutToUnPause)
					&& ((currentTime - lastUpdate) > FRAME_LOOP_TIME)) {
				globalEvent = null;
				event2d = null;
				for (int i = 0; i < EVENTS_PROIORITY.length; i++) {
					TouchEvent tempTouchEvent = null;
					event2d = null;
					// The slot is copied into a pooled event under the lock so the view handler
					// runs without holding it, and isNew is cleared so the same touch is not sent
					// twice.
					synchronized (synTouchEvents) {
						tempTouchEvent = touchBuffer.get(EVENTS_PROIORITY[i]);
						if (tempTouchEvent.isNew) {
							MyLog.printLog(this, "Sending touch event = ",
									EVENTS_PROIORITY[i]);
							tempTouchEvent.isNew = false;
							event2d = touchPool.obtain(tempTouchEvent.x,
									tempTouchEvent.y, tempTouchEvent.action);
						}
					}

					if (null != event2d) {
						gameView.onGettingCanvasEvent(event2d);
						touchPool.recycle(event2d);
						event2d = null;
						gameView.needToUpdateView = true;
					}

				}

				// The unlocked emptiness check skips the lock on idle frames; it is repeated under
				// the lock before removing, and only one queued event is handled per frame.
				if (!events.isEmpty()) {

					synchronized (synGlobalEvents) {
						if (!events.isEmpty()) {
							globalEvent = events.remove(0);
						}

					}
					if (null != globalEvent) {
						gameView.onGettingCanvasEvent(globalEvent);

					}
				}
				gameView.onEnterFrame();
				// Redraws when acceleration is off, or when a queued event, running animations or
				// the needToUpdateView flag (set by touch handling and by Timer) asks for it.
				if (!gameView.acceleration || null != globalEvent
						|| null != event2d || gameView.isGotAnimations()||gameView.needToUpdateView) {
					gameView.needToUpdateView = false;
					updateView();

					lastUpdate = currentTime;
				}

			} 
		}

	}

	private void updateView() {

		Canvas canvas = null;
		try {
			
			// Game state is processed and the data queue dispatched even when no surface is
			// available; only drawing is skipped.
			gameView.onProcess();

			gameView.dispatchDataObjectQueue();
			
			if (surfaceExist &&(canvas = holder.lockCanvas(null)) != null) {
				gameView.frameCounter++;
				gameView.onDraw(canvas);

			}

		} catch (Exception exeption) {
			MyLog.printException(this, exeption,
					"problem at GameGenView run()");
		} finally {
			// Only a canvas that was actually locked is posted; an exception in onDraw still
			// releases it here.
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}

	}

	@SuppressWarnings("unused")
	private void calculateFrameRate(long timePath) {

		totalTime += timePath;
		fPSCounter++;

		if (fPSCounter == FPS_COUNTER) {
			// Averages the last FPS_COUNTER frame times: ten frames totalling 500 ms give 1000 /
			// 50 = 20 fps.
			long fps = 1000 / (totalTime / fPSCounter);
			Log.d("FPS", "FPS " + fps);

			fPSCounter = 0;
			totalTime = 0;
		}

	}

	public void addTouchEvent(TouchEvent event) {
		synchronized (synTouchEvents) {
			for (int i = 0; i < EVENTS_PROIORITY.length; i++) {
				if (event.action == EVENTS_PROIORITY[i]) {
					// The action is used directly as the slot index; actions other than down, move
					// and up are dropped.
					touchBuffer.set(event.action, event);
					break;
				}
			}

		}
	}

}
