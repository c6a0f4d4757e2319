/*
 * Plays a sequence of components as frames and draws only the current one, with the Timer's
 * SCHEDULE events advancing currentFrame through onReceivingEvent. The player's size is that of
 * the largest frame. validateFrames places each frame inside that box by the anchor whenever the
 * player moves. Playback starts at construction unless isAutoStart is overridden to return false,
 * and it stops at the last frame unless loop is set.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.components.canvas.Timer;
import com.telletia.infra.ui.geom.Rectangle;

public class UIFramesPlayer extends UIComponent implements IEventListener {
	
	private Timer frameTimer;
	protected UIComponent[] frames;
	protected int currentFrame = 0;
	public boolean loop = false;
	
	private UIFramesPlayer(GameGenView gameView)
	{
		super(gameView);
		anchor = ANCHOR_CENTERCENTER;
		frameTimer = new Timer(gameView);
		frameTimer.setTimer(50L,0);
		frameTimer.addEventListener(UiEvent.MicroEvents.SCHEDULE, this);
		// Called from the constructor, so an overriding isAutoStart runs before subclass fields
		// are initialised.
		if (isAutoStart())
			play();
	}
	
	protected boolean isAutoStart() {
		return true;
	}

	@Override
	public void onReceivingEvent(EventListener event) {
		playNextFrame();
	}
	
	/**
	 * will used UiComponents as sequans used frames.
	 * @param frames
	 */
	public UIFramesPlayer(GameGenView gameView,UIComponent... frames) {
		this(gameView);
		this.frames = frames;
		
		init();
	}
	
	/**
	 * will contains list frames of textures.
	 * @param framesId
	 */
	public UIFramesPlayer(GameGenView gameView,boolean cacheable,String... framesId) {
		this(gameView);
		
		this.frames = new UIComponent[framesId.length];
		for (int i =0; i < framesId.length;i++) {
			UiBitmap iconBm = new UiBitmap(gameView);
			iconBm.setBitmap(framesId[i],cacheable);
			frames[i] = iconBm;
		}
		
		init();
	}
	
	@Override
	public void setRotationPivot(float pivaX, float pivaY) {
		// Every frame must be a UiBitmap here, or the cast throws ClassCastException.
		for (int i =0; i < frames.length;i++)
			((UiBitmap)frames[i]).setRotationPivot(pivaX, pivaY);
	}
	
	public void setRotation(float rotation) {
		for (int i =0; i < frames.length;i++)
			((UiBitmap)frames[i]).setRotate(rotation);
	}

	private void init() {
		// Takes the largest width and height, e.g. frames of 40x60 and 50x30 give 50x60; with no
		// frames the size is 0x0.
		float maxWidth =0;
		float maxHeight = 0;
		
		for (int i=0; i < frames.length;i++)
		{
			if (frames[i].rect.width > maxWidth)
				maxWidth = frames[i].rect.width;
			
			if (frames[i].rect.height > maxHeight)
				maxHeight = frames[i].rect.height;
		}
		
		setSize(maxWidth, maxHeight);
	}
	
	protected void validateFrames() {
		for (int i=0; i < frames.length;i++) {
			float height = frames[i].rect.height;
			float width = frames[i].rect.width;
			
			// Horizontal centring wins over RIGHT. E.g. a player at x 10 with width 50 places a
			// centred 40-wide frame at 5 + 10 = 15. Frames keep their own size.
			if ((this.anchor & HCENTER) == HCENTER)
				frames[i].rect.x = (rect.width-width)/2;
			else if ((this.anchor & RIGHT) == RIGHT)
				frames[i].rect.x = (rect.width - width);
			else
				frames[i].rect.x = 0 ;
			
			if ((this.anchor & VCENTER) == VCENTER)
				frames[i].rect.y =(rect.height-height)/2;
			else if ((this.anchor & BOTTOM) == BOTTOM)
				frames[i].rect.y = (rect.height-height);
			else
				frames[i].rect.y = 0;
			
			frames[i].rect.x += this.rect.x;
			frames[i].rect.y += this.rect.y;
			
		}
	}
	
	@Override
	public void moveToPoint(float x, float y) {
		super.moveToPoint(x, y);
		validateFrames();
	}
	
	@Override
	public void moveBy(float iXMove, float iYMove) {
		super.moveBy(iXMove, iYMove);
		
		validateFrames();
	}
	
	@Override
	protected void executeDraw(Canvas g,Rectangle intersectRect) {
		// Calls the frame's executeDraw directly, so the frame's own visibility flag, renderers
		// and canvas save are not applied.
		if (currentFrame  != -1)
			frames[currentFrame].executeDraw(g,intersectRect); 
	}
	
	//move next frame
	public void playNextFrame() {
		// E.g. with 3 frames at index 2, the next step stops the timer and stays on 2, or wraps to
		// 0 when looping.
		currentFrame++;
		if (currentFrame == frames.length) {
			if (!loop) {
				this.stop();
				currentFrame = frames.length -1;
			} else
				currentFrame = 0 ;
		}
	}
	
	//move preview frame
	public void playPreviewFrame() {
		// Going below 0 stops on frame 0, or wraps to the last frame when looping.
		currentFrame--;
		if (currentFrame < 0) {
			if (!loop) {
				this.stop();
				currentFrame = 0 ;
			} else
				currentFrame = frames.length-1;
		}
	}

	@Override
	public void onDispose() {
		// The timer is stopped first so no frame advance runs while the frames are being disposed.
		stop();
		for (int i =0; i < frames.length;i++)
		{
			frames[i].onDispose();
		}
		
		super.onDispose();
	}

	public void setFrame(int index) {
		if (index < 0 || index >= frames.length)
			throw new IllegalArgumentException("Illegal index " + index + " we got " + frames.length + " frames");
		
		currentFrame = index;
	}
	
	@Override
	public boolean setAlpha(float alphaPercent) {
		// Frames receive the alpha only when this player's own paint alpha changed.
		if (super.setAlpha(alphaPercent)) {
			for (int i =0; i < frames.length;i++)
			{
				frames[i].setAlpha(alphaPercent);
			}
			
			return true;
		}
		return false;
	}
	
	public int getNumOfFrames() {
		return frames.length;
	}
	
	public void play() {
		frameTimer.start();
	}
	
	public void stop() {
		frameTimer.stop();
	}
}
