/*
 * A view that swaps its background between a default and a pressed drawable as touch events are
 * passed to updateState, which also reports whether the touch hit the button. Hits are tested
 * against the view's rectangle, or for the circle type against a circle centred in the view with a
 * radius given at construction; dispose recycles both bitmaps.
 */
package com.telletia.infra.ui.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telletia.infra.utils.MyLog;

public class ButtonView extends View {

	private BitmapDrawable clickedState;
	private BitmapDrawable defaultState;
	/**
	 * Stays REGULAR unless the typed constructor sets it; it selects the hit test in updateState.
	 */
	private BtnStructureType btnType = BtnStructureType.REGULAR;
	private boolean clicked = false;
	
	/***************************************************************
	 * 								Ctors By Type
	 **************************************************************/
	public static enum BtnStructureType{
		CIRCLE_BTN, REGULAR
	}
	
	public ButtonView(Context context, BitmapDrawable defaultState, BitmapDrawable clickedState) {
		super(context);
		setStates(defaultState, clickedState);
	}
	
	/**
	 * Ctor for XML inheritance / Extends
	 * @param context
	 * @param attrs
	 */
	public ButtonView(Context context, AttributeSet attrs) {
		// Both drawables stay null until setStates is called.
		super(context, attrs);
	}
	
	public ButtonView(Context context, BitmapDrawable defaultState, BitmapDrawable clickedState, BtnStructureType btnType, Object... extraParams) {
		this(context, defaultState, clickedState);
		this.btnType = btnType;
		// For CIRCLE_BTN the first extra param must be an Integer radius; if it is missing or of
		// another type, the error is logged and the radius stays 0.
		try{
			switch (btnType) {
				case CIRCLE_BTN:
					this.btnRadius = (Integer)extraParams[0];
					break;
				default:
					break;
			}			
		} catch (Exception e) {
			MyLog.printException(this, e, "You Must specify the correct Extra Params for each Button structure!!!");
		}
	}
	
	/***************************************************************
	 * 									Public Methods
	 **************************************************************/
	
	public void setStates(BitmapDrawable defaultState, BitmapDrawable clickedState) {
		this.defaultState = defaultState;
		this.clickedState = clickedState;
		setBackgroundDrawable(defaultState);
	}
	
	private void setState(boolean clicked) {
		// The background changes only when the pressed state really changes; a press with no
		// pressed drawable shows the default one.
		if (this.clicked != clicked) {
			if (clicked && clickedState != null) {
				setBackgroundDrawable(clickedState);
			} else {
				setBackgroundDrawable(defaultState);
			}
			this.clicked = clicked;
		}
	}
	
	public void dispose() {
		if (clickedState != null) {
			clickedState.getBitmap().recycle();
		}
		if (defaultState != null) {
			defaultState.getBitmap().recycle();
		}
		this.clickedState = null;
		this.defaultState = null;
	}
	
	/**
	 * Check if event is in btn click +  details update that affecting the mouse click
	 * @param event
	 * @return true if belong to the btn rect without additional content specific 
	 */
	public boolean updateState(MotionEvent event) {
		int x = Math.round(event.getX()), y = Math.round(event.getY());
		boolean inRect = false;
		// The event's x and y are checked against 0..width-1 and 0..height-1, so they must be in
		// this view's coordinates; any point outside releases the button.
		if (x >= 0 && x < getWidth() && y >= 0 && y < getHeight()) {
			switch (btnType) {
				case CIRCLE_BTN:
					if (!isPointInOnCircle(x, y)) {
						setState(false);
						return inRect;
					}
					break;
				default: break;
			}
			inRect = true;
			// Down presses; up and cancel release; any other action, such as a move, leaves the
			// state as it is.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setState(false);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setState(true);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				setState(false);
			} else {
				event.getAction();
			}
		} else {
			setState(false);
		}
		return inRect;
	}
	
	/***************************************************************
	 * 														By Type
	 **************************************************************/
	
	private int btnRadius;
	
	private boolean isPointInOnCircle(int x, int y){
		// Define Center of the Circle , and check whether point inside
        int xCenter = getWidth()/2;
        int yCenter = getHeight()/2;
        return Math.pow(x - xCenter, 2) + Math.pow(y - yCenter, 2) <= Math.pow(btnRadius, 2);
	} 
	
}
