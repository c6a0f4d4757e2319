/*
 * Implements a pressable button from two or three state components: default, touched, and an
 * optional disabled state. The state components are added as children, and the button is sized to
 * the largest of them. onTouch follows a press that starts inside the button and dispatches one
 * reused CLICK event when the release also lands inside. executeButtonDraw then draws only one
 * state, chosen from enabled and isTouched. Alpha and disposal are passed on to the stored states.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class UIButton extends UIContainer{
	/**
	 * Set when a press starts inside the button and cleared on release, so a release counts as a
	 * click only for presses that began here.
	 */
	private boolean beenTouched = false;
	/**
	 * Chooses which state is drawn; it is true while the finger is down and inside the button.
	 */
	private boolean isTouched = false;
	public boolean enabled = true;
	private UIComponent sourceDefault;
	private UIComponent sourceTouched;
	private UIComponent sourceDisabled;
	/**
	 * Created once and dispatched again on every click.
	 */
	private EventListener clickListener;
	
	public UIButton(GameGenView gameView) {
		super(gameView);
		touchable = true;
		anchor = ANCHOR_CENTERCENTER;
		clickListener = new UiEvent(UiEvent.MicroEvents.CLICK);
	}
	
	@Override
	public boolean onTouch(TouchEvent event) {
		// Returning false when disabled or hidden leaves the event unconsumed for other
		// components.
		if (!enabled || !isVisible)
			return false;
		
		boolean consumed = false;
		switch (event.action) {
		case MotionEvent.ACTION_DOWN:
			if (this.rect.contains(event.x, event.y)){
				isTouched = true;
			    beenTouched = true;
			    consumed = true;
			}
			break;
		// Release always clears the highlight; a release outside only cancels the press, with no
		// click.
		case MotionEvent.ACTION_UP:
			isTouched = false;
			if (this.rect.contains(event.x, event.y)) {
				if (beenTouched)
					dispatchEvent(clickListener);
				beenTouched = false;
				consumed = true;
			}
			beenTouched = false;
			break;
		// Dragging out removes the highlight but keeps beenTouched, so moving back in and
		// releasing still clicks. Actions other than these three leave the state as it is and
		// return false.
		case MotionEvent.ACTION_MOVE:
			if (beenTouched && this.rect.contains(event.x, event.y)) {
				consumed = true;
				isTouched = true;
			}
			else
				isTouched = false;
			break;
		}
		
		return consumed;
	}
	
	/**
	 * The default and touched states must be non-null because their rects are read. The button
	 * takes the largest width and height, e.g. default 80x40 and touched 90x30 give 90x40.
	 */
	public void setDrawbleStates(UIComponent sourceDefault, UIComponent sourceTouched,UIComponent sourceDisabled)
	{
		addChild(sourceDefault);
		addChild(sourceTouched);
		
		if (sourceDisabled != null) {
			addChild(sourceDisabled);
			this.sourceDisabled = sourceDisabled;
		}
		
		this.sourceDefault = sourceDefault;
		this.sourceTouched = sourceTouched;
		
		if (sourceDisabled != null)
			setSize(Math.max(Math.max(sourceDefault.rect.width, sourceTouched.rect.width), sourceDisabled.rect.width), 
				    Math.max(Math.max(sourceDefault.rect.height, sourceTouched.rect.height), sourceDisabled.rect.height));
		else
			setSize(Math.max(sourceDefault.rect.width, sourceTouched.rect.width), Math.max(sourceDefault.rect.height, sourceTouched.rect.height));
		
		
		// Every child, including any added earlier, is moved to the button's corner and stretched
		// to its size, so the states overlap exactly.
		for (int i= 0; i < components.size();i++) {
			UIComponent component = components.get(i);
			component.moveToPoint(this.rect.x, this.rect.y);
			component.setSize(rect.width,rect.height);
		}
		
		setAnchor(anchor);
	}
	
	
	@Override
	public void setAnchor(int anchor) {
		super.setAnchor(anchor);
		for (int i= 0; i < components.size();i++) {
			UIComponent component = components.get(i);
			component.setAnchor(anchor);
		}
	}

	/**
	 * Loads each bitmap through BmpResourceManager; a null disabled name means the button has no
	 * disabled state.
	 */
	public void setDrawbleStates(String sourceDefualt, String sourceTouched,String sourceDisabled,boolean cacheable)
	{
		UiBitmap uiBitmap1 = new UiBitmap(gameView);
		UiBitmap uiBitmap2 = new UiBitmap(gameView);
		UiBitmap uiBitmap3 = null;
		Bitmap bitmap1 = BmpResourceManager.getInstance().getResBitmap(sourceDefualt,cacheable);
		Bitmap bitmap2 = BmpResourceManager.getInstance().getResBitmap(sourceTouched,cacheable);
		uiBitmap1.setBitmap(bitmap1,!cacheable);
		uiBitmap2.setBitmap(bitmap2,!cacheable);
		
		if (sourceDisabled != null) {
			uiBitmap3 = new UiBitmap(gameView);
			Bitmap bitmap3 = BmpResourceManager.getInstance().getResBitmap(sourceDisabled,cacheable);
			uiBitmap3.setBitmap(bitmap3,!cacheable);
		}
		
		setDrawbleStates(uiBitmap1, uiBitmap2,uiBitmap3);
	}
	
	@Override
	protected final void executeDraw(Canvas g, Rectangle intersectRect) {
		executeButtonDraw(g, intersectRect, isTouched);
	}
	
	@Override
	public boolean setAlpha(float alphaPercent) {
		// Children are updated on every call, so states assigned later also get the alpha.
		boolean changed = super.setAlpha(alphaPercent);
		if (sourceDefault != null)
			sourceDefault.setAlpha(alphaPercent);
		if (sourceTouched != null)
			sourceTouched.setAlpha(alphaPercent);
		if (sourceDisabled != null)
			sourceDisabled.setAlpha(alphaPercent);
		return changed;
	}

	protected void executeButtonDraw( Canvas g,Rectangle intersectRect,boolean isTouched) {
		if(rect.width == 0 || rect.height ==0)
			return;
		
		// With no disabled state, a disabled button still draws its default or touched state.
		if (!enabled && sourceDisabled != null) {
			sourceDisabled.onDraw(g,intersectRect);
			return;
		}
		
		if(!isTouched)
			sourceDefault.onDraw(g,intersectRect);
		else
			sourceTouched.onDraw(g,intersectRect);
			
	}

	@Override
	public void onDispose() {
		super.onDispose();
		if (sourceDefault != null)
			sourceDefault.onDispose();
		
		if (sourceTouched != null)
			sourceTouched.onDispose();
		
		if (sourceDisabled != null)
			sourceDisabled.onDispose();
	}
	
	@Override
	public String toString() {
		return sourceDefault + "," + sourceTouched + "," + (sourceDisabled != null? sourceDisabled : "");
	}
	
}
