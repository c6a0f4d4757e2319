/*
 * Animates a single bitmap strip split into equal frames along its width or, when vertical, along
 * its height, and draws only the current frame. A Timer fires SCHEDULE events that each advance
 * one frame, and a non-cyclic player stops its timer and holds the last frame. init runs after the
 * superclass has stored the image, because frame size is derived from it. FRAME_NONE marks an
 * out-of-range frame and blocks both drawing and stepping.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.macros.IMacroEventsType;

public class UIStripPlayer extends UIImage implements IEventListener {

	public static final int FRAME_NONE = Integer.MIN_VALUE;

	private int currentFrame;
	private int numOfFrames;

	private float frameW;
	private float frameH;

	protected boolean isVertical;
	protected boolean isCyclic;

	private Timer playerTimer;

	public UIStripPlayer(GameGenView gameView) {
		super(gameView);
		init(gameView, 0, false, false);
	}

	public UIStripPlayer(GameGenView gameView, String resName,
	        boolean cacheable, int frames, boolean isCyclic, boolean isVertical) {
		super(gameView, resName, cacheable);
		init(gameView, frames, isCyclic, isVertical);
	}

	public UIStripPlayer(GameGenView gameView, Bitmap image, int frames,
	        boolean isCyclic, boolean isVertical, boolean recyclable) {
		super(gameView, image, recyclable);
		init(gameView, frames, isCyclic, isVertical);
	}

	private void init(GameGenView gameView, int frames,
	        boolean isCyclic, boolean isVertical) {
		this.numOfFrames = frames;
		this.isCyclic = isCyclic;
		this.isVertical = isVertical;

		playerTimer = new Timer(gameView);
		playerTimer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);

		resetAnim();

		setFrameSize();

		// Earlier sizing ran while numOfFrames was still zero; this call sets the component to one
		// frame's size.
		setSize(frameW, frameH);
	}

	public void start(long scheduleMillisecounds) {
		playerTimer.setTimer(scheduleMillisecounds, 0);
		playerTimer.start();
	}

	public void stop() {
		playerTimer.stop();
	}

	protected void executeDraw(Canvas g, Rectangle intersectRect) {

		if (image == null || currentFrame == FRAME_NONE) {
			return;
		}

		setComponentClip(g, intersectRect);

		float imgPosY = rect.y;
		float imgPosX = rect.x;

		if ((anchor & 1) == 1) {
			// Centering moves to the rect's midpoint rather than subtracting half a frame, and the
			// anchor is also passed on to drawRegion.
			imgPosX += rect.width / 2;
		} else if ((anchor & 8) == 8) {
			imgPosX += rect.width - frameW;
		}

		if ((anchor & 2) == 2) {
			imgPosY += rect.height / 2;
		} else if ((anchor & 32) == 32) {
			imgPosY += rect.height - frameH;
		}

		if (isVertical) {
			// Frame i starts i frame lengths into the strip: with frameH 40, frame 3 is read from
			// y 120.
			AppGenUtils.drawRegion(g, image, 0, frameH * currentFrame,
			        frameW, frameH, imgPosX, imgPosY, anchor, paint);
		} else {
			AppGenUtils.drawRegion(g, image, frameW * currentFrame, 0,
			        frameW, frameH, imgPosX, imgPosY, anchor, paint);
		}
	}

	public int getFrames() {
		return numOfFrames;
	}

	public int getCurrentFrame() {
		return currentFrame;
	}

	public void setCurrentFrame(int i_currentFrame) {
		// Any out-of-range index, including every index when there are no frames, hides the player
		// until a valid frame is set or resetAnim runs.
		if ((i_currentFrame >= 0) && (i_currentFrame < numOfFrames)) {
			currentFrame = i_currentFrame;
		} else {
			currentFrame = FRAME_NONE;
		}
	}

	public void nextFrame() {
		if (currentFrame == FRAME_NONE) {
			return;
		}
		++currentFrame;
		// With 4 frames, stepping from 3 gives 4. A cyclic player wraps to 0; otherwise the timer
		// stops and frame 3 stays.
		if (currentFrame >= numOfFrames) {
			if (isCyclic) {
				currentFrame = 0;
			} else {
				playerTimer.stop();
				currentFrame = numOfFrames - 1;
			}
		}
	}

	public void prevFrame() {
		if (currentFrame == FRAME_NONE) {
			return;
		}

		--currentFrame;
		if (currentFrame < 0) {
			if (isCyclic) {
				currentFrame = numOfFrames - 1;
			} else {
				playerTimer.stop();
				currentFrame = 0;
			}
		}
	}

	public void resetAnim() {
		currentFrame = 0;
		// Stopping here means start must be called again to resume playback.
		playerTimer.stop();
	}

	private void setFrameSize() {
		if (image == null) {
			return;
		}

		// The strip is split into equal frames along its direction.
		if (numOfFrames > 0) {
			if (isVertical) {
				// Integer division drops the remainder: a 250-pixel strip of 3 frames gives
				// 83-pixel frames.
				frameH = image.getHeight() / numOfFrames;
				frameW = image.getWidth();
			} else {
				frameH = image.getHeight();
				frameW = image.getWidth() / numOfFrames;
			}
		}

		float t_width;
		// A size equal to the whole strip is taken as unset and replaced by one frame's size.
		if (rect.width == image.getWidth()) {
			t_width = frameW;
		} else {
			t_width = rect.width;
		}

		float t_height;
		if (rect.height == image.getHeight()) {
			t_height = frameH;
		} else {
			t_height = rect.height;
		}

		super.setSize(t_width, t_height);
	}

	@Override
	public void setSize(float i_width, float i_height) {
		super.setSize(i_width, i_height);
		setFrameSize();
	}

	public void onReceivingEvent(EventListener event) {
		// Only UI events are handled, and of those only SCHEDULE, which advances one frame.
		switch (event.getMacroType()) {
			case IMacroEventsType.UI_EVENT:
				onGettingUiEvent((UiEvent) event);
				break;
		}
	}

	private void onGettingUiEvent(UiEvent event) {
		switch (event.getMicroType()) {
			case SCHEDULE:
				this.nextFrame();
				break;
		}
	}
}
