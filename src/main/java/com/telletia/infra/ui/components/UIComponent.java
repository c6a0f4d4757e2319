/*
 * Serves as the base for drawable UI elements, holding a position and size rect, a Paint, anchor
 * bit flags, visibility and alpha. onDraw wraps each subclass's executeDraw in a canvas save and
 * restore, and applies the optional path and color renderers first. moveToPoint with a step count
 * fills a per-step delta table, and onProcess applies one row per call, then dispatches a FINISHED
 * event through the inherited EventDispatcher. Rotation and scaling setters need a matrix, which
 * this class never creates.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Region;

import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;

public abstract class UIComponent extends EventDispatcher  {
	
	/**
	 * Anchor flags are single bits combined with OR, so the vertical and horizontal parts are
	 * tested separately by mask.
	 */
	public static final int TOP = 1 << 4;
	public static final int BOTTOM = 1 << 5;
	public static final int VCENTER = 1 << 1;
	public static final int LEFT = 1 << 2;
	public static final int RIGHT = 1 << 3;
	public static final int HCENTER = 1 << 0;
	public static final int ANCHOR_TOPLEFT = TOP | LEFT;
	public static final int ANCHOR_TOPRIGHT = TOP | RIGHT;
	public static final int ANCHOR_BOTTOMLEFT = BOTTOM | LEFT;
	public static final int ANCHOR_BOTTOMRIGHT = BOTTOM | RIGHT;
	public static final int ANCHOR_TOPCENTER = TOP | HCENTER;
	public static final int ANCHOR_BOTTOMCENTER = BOTTOM | HCENTER;
	public static final int ANCHOR_CENTERLEFT = VCENTER | LEFT;
	public static final int ANCHOR_CENTERRIGHT = VCENTER | RIGHT;
	public static final int ANCHOR_CENTERCENTER = VCENTER | HCENTER;
	/**
	 * Sentinel coordinates for moveToPoint, resolved against the background size into centred or
	 * end-aligned positions.
	 */
	public static final int SCREEN_CENTER = -1000000;	
	public static final int SCREEN_END = -1000001;	

	
	/**
	 * Passed to setSize as a width or height to mean the full background size.
	 */
	protected static final int FILL_SCREEN = 0x7fffffff;
	
	private static final int VRUN_X = 0;
	private static final int VRUN_Y = 1;
	
	private EventListener uiEvent;

	// Animation states
	public static final int ANIM_STATE_OFF = 0;
	public static final int ANIM_STATE_ONFOCUSED = 1;
	public static final int ANIM_STATE_ON = 2;
	public static final int ANIM_STATE_WAITING_FOR_SET = -1;

	protected GameGenView gameView;
	public Rectangle rect = new Rectangle(0, 0, 0, 0);
	/**
	 * Scratch rectangle reused by setComponentClip and returned to callers, so its contents change
	 * on the next call.
	 */
	private Rectangle drawRect = new Rectangle(0, 0, 0, 0);
	protected boolean needRepaint = true;
	protected boolean isVisible = true;
	protected Paint paint;

	protected int anchor = 0;
	protected Group parent = null;

	private float rotate = 0;
	private float xRatio = 1;
	private float yRatio = 1;
	/**
	 * Last size before any scaling, used only when a ratio is zero and dividing by it is not
	 * possible.
	 */
	private float originalWidth;
	private float originalHeight;
	private float rotatePivotX = 0;
	private float rotatePivotY = 0;
	private float scalePivotX = 0;
	private float scalePivotY = 0;
	protected Matrix matrix;

	public boolean touchable = false;
	protected int animateState = ANIM_STATE_OFF;
	/**
	 * Holds one row per animation step with the x and y delta; it is null when no animated move is
	 * running.
	 */
	private float[][] runVector;
	protected int onRunSteps;
	public ColorMatrixRendrer colorMatrixRendrer;
	public MatrixRenderer matrixRendrer;
	public PathRendrer pathRendrer;
	
	private float alpha = 1;
	
	public UIComponent(GameGenView gameView)
	{
		this.gameView = gameView;
		paint = new Paint();
		paint.setAntiAlias(true);
	}
	
	public final void onDraw(Canvas g, Rectangle intersectRect)
	{
		if(!isVisible)
			return;
		
		needRepaint = false;
		
		// Saving here and restoring after executeDraw keeps clip changes, such as the REPLACE
		// clips set by setComponentClip, from reaching later draws.
		int saveCount = g.save();
	    
		if (pathRendrer != null)
			pathRendrer.render(this, g);
		
		// Without a color matrix renderer, any leftover color filter is removed so the component
		// is not tinted by a filter set earlier.
		if (colorMatrixRendrer != null) {
			colorMatrixRendrer.render(this);	
		}
		else if (paint.getColorFilter() != null) //save redundet changing 
			paint.setColorFilter(null);
		
		
		executeDraw(g, intersectRect);
	    g.restoreToCount(saveCount);
	}
	
	public void onProcess(long timePassed) {
		// Each call applies one step. After the last step, runVector is dropped, onRunSteps stays
		// on the last index and a FINISHED event is dispatched, while animateState stays as it
		// was.
		if (canAnimate() && isOnRunToPoint()) {
			moveBy(runVector[onRunSteps][VRUN_X], runVector[onRunSteps][VRUN_Y]);
			onRunSteps++;
			if (onRunSteps >= runVector.length) {
				onRunSteps = runVector.length-1;
				
				runVector = null;
				// The FINISHED event object is created on the first completion and reused
				// afterwards.
				if (uiEvent == null)
					uiEvent = new UiEvent(UiEvent.MicroEvents.FINISHED);
				
				dispatchEvent(uiEvent);
			}	
		}
	}
	
	public boolean setAlpha(float alphaPercent) {
		this.alpha = alphaPercent;
		
		// Maps the 0..1 fraction to paint alpha, e.g. 0.5 gives round(127.5) = 128. A false result
		// means the paint already had that value, though the float is still stored.
		int alpha = Math.round(255 * alphaPercent);
		if (paint.getAlpha() == alpha)
			return false;
		
		paint.setAlpha(alpha);
		
		return true;
	}
	
	public float getAlpha() {
		return alpha;
	}
	
	public void setSize(float width, float height)
	{
		rect.width = width == FILL_SCREEN ? gameView.getBackgroundWidth() : width;
		rect.height = height == FILL_SCREEN ? gameView.getBackgroundHeight() : height;
	}
	
	protected float maxWidth;
	protected float maxHeight;
	protected float minWidth;
	protected float minHeight;
	protected boolean autoExpanding;

	public void setAutoExpanding(boolean autoExpanding) {
		this.autoExpanding = autoExpanding;
	}

	public void setMinDim(float minWidth, float minHeight) {
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}
	
	public void setMaxDim(float maxWidth, float maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	protected float paddingLeft;
	protected float paddingRight;
	protected float paddingBottom;
	protected float paddingTop;
	/**
	 * Arguments come in left, right, bottom, top order.
	 */
	public void setPadding(float left, float right, float bottom, float top) {
		paddingLeft = left;
		paddingRight = right;
		paddingTop = top;
		paddingBottom = bottom;
	}
	
	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	/**
	 * With an intersecting rectangle, the clip comes from drawRect, which is filled from rect and
	 * that rectangle. With null, the clip is this component's own rect. REPLACE discards any clip
	 * the parent set.
	 */
	public Rectangle setComponentClip(Canvas g,Rectangle intersectRect)
	{
		if (intersectRect != null) {
			(this.rect).intersectRect(intersectRect, drawRect);
			g.clipRect(drawRect.x, drawRect.y, drawRect.getRight(), drawRect.getBottom(),Region.Op.REPLACE);
		}
		else {
			setComponentClip(g);
			drawRect.setRectangle(rect.x,rect.y,rect.width,rect.height);
		}
		
		return drawRect;
	}
	
	public void setComponentClip(Canvas g)
	{
		g.clipRect(rect.x, rect.y, rect.getRight(), rect.getBottom(),Region.Op.REPLACE);
	}
	
	/**
	 * Sets the clip back to the whole background.
	 */
	public void resetClip(Canvas g) {
		g.clipRect(0, 0, gameView.getBackgroundWidth(), gameView.getBackgroundHeight(),Region.Op.REPLACE);
	}
	
	/**
	 * Sets up an animated move instead of moving now; a numOfSteps of zero or less does nothing.
	 * Each step is an equal share, e.g. moving from x 0 to 100 in 4 steps adds 25 per onProcess
	 * call. The move runs only while canAnimate is true.
	 */
	public void moveToPoint(float x, float y,  int numOfSteps) {
		if (numOfSteps > 0) {
			//this code must run before we wrote new values to x and y
			float moveToX = getMoveToX(x);
			float moveToY = getMoveToY(y);
			
			runVector = new float[numOfSteps][2];
			float baseJump = (moveToX - rect.x)/numOfSteps;	
			for (int i = 0; i < runVector.length; i++) {
				runVector[i][VRUN_X] = baseJump;	
			}
			baseJump = (moveToY - rect.y)/numOfSteps;	
			for (int i = 0; i < runVector.length; i++) {
				runVector[i][VRUN_Y] = baseJump;	
			}
			onRunSteps = 0;
			setAnimateState(ANIM_STATE_ON);
		}
	}
	
	public boolean isOnRunToPoint() {
		return runVector != null;
	}

	public void moveToPoint(float x, float y) {	
		// Compares the raw arguments, so sentinel values always go through resolution.
		if(rect.x == x && rect.y == y)
			return;
		
		rect.x = getMoveToX(x);
		rect.y = getMoveToY(y);
		setRepaint();
	}
	
	private float getMoveToY(float y) {
		// Sentinels are matched after an int cast. E.g. a background height of 800 and a rect
		// height of 100 give 700 for SCREEN_END and 350 for SCREEN_CENTER. Other values pass
		// through unchanged.
		switch ((int) y) {
			case SCREEN_END:
				y = gameView.getBackgroundHeight()-rect.height;
			break;
			case SCREEN_CENTER:
				y = (gameView.getBackgroundHeight()-rect.height)/2;
			break;
		}
		return y;
	}

	private float getMoveToX(float x) {
		
		switch ((int) x) {
			case SCREEN_END:
				x = gameView.getBackgroundWidth()-rect.width;
			break;
			case SCREEN_CENTER:
				x = (gameView.getBackgroundWidth()-rect.width)/2;
			break;
		}
		return x;
	}
	
	public void moveBy(float iXMove,float iYMove)
	{
		rect.x += iXMove;
		rect.y += iYMove;
		
		setRepaint();
	}
	
	public boolean isVisible()
	{
		return isVisible;
	}
	
	public void setVisible(boolean isVisible)
	{
		this.isVisible = isVisible;
	}
	
	protected void setRepaint() {
		needRepaint = true;
	}
	
	/**
	 * Position is set before size, so sentinel positions are resolved with the old size.
	 */
	public void setComponentRect(Rectangle componentRect)
	{
		if (componentRect != null) {
			moveToPoint(componentRect.x, componentRect.y);
			setSize(componentRect.width, componentRect.height);
		}	
	}
	
	protected Rectangle getComponentSelectorRect() {
		return rect;
	}
	
	public void setAnchor(int anchor)
	{	
		this.anchor = anchor;	
	}

	/**abstract method **/
	protected abstract void executeDraw( Canvas g,Rectangle intersectRect);
	
	public void hideUIDisplayed() {
		
	}
	
	public void showUIDisplayed() {
		
	}

	public void onDispose() {
		removeAllListeners();
	}

	public int getAnimateState() {
		return animateState;
	}

	public void setAnimateState(int animateState) {
		this.animateState = animateState;
	}	

	public boolean canAnimate() {
		return animateState == ANIM_STATE_ON || animateState == ANIM_STATE_ONFOCUSED;
	}
	
	/**
	 * By default, forwards the touch event itself to this component's listeners when it is
	 * visible, touchable and hit.
	 */
	public boolean onTouch(TouchEvent event) {
		if (isVisible && touchable && this.rect.contains(event.x, event.y)) {
			dispatchEvent(event);
			return true;
		}
		return false;
	}

	public float getRotate() {
		return rotate;
	}
	
	public void setRotate(float rotate) {
		checkMatrixSupport();
		this.rotate = rotate;
	}

	public void scale(float xRatio, float yRatio) {
		checkMatrixSupport();
		// Scales from the size before any ratio, found as rect size divided by the current ratio,
		// or the last known size when that ratio is zero.
		// E.g. width 50 at ratio 0.5 is 100 originally, so scale(2,2) gives 200. abs keeps
		// negative ratios from making a negative size.
		originalWidth = getOriginalWidth();
		originalHeight = getOriginalHeight();
		rect.width = Math.abs(originalWidth*xRatio);
		rect.height = Math.abs(originalHeight*yRatio);
		this.xRatio = xRatio;
		this.yRatio = yRatio;
	}	

	/**
	 * Picks one ratio for both axes to keep the aspect ratio. E.g. an original of 100x50 fitted to
	 * 200x200 gives ratios 2 and 4; max scales by 4 to cover, and min scales by 2 to fit.
	 */
	public void scaleWithSaveRatio(float width, float height, boolean isSCaleRatioMax) {
		checkMatrixSupport();
		float xRatio = width/getOriginalWidth();
		float yRatio = height/getOriginalHeight();
		float ratio;
		if (isSCaleRatioMax)
			ratio = Math.max(xRatio, yRatio);
		else
			ratio = Math.min(xRatio, yRatio);
			
		scale(ratio, ratio);
	}

	/**
	 * Nothing in this class assigns matrix, so the rotate, scale and pivot setters throw unless a
	 * subclass creates one.
	 */
	protected void checkMatrixSupport() {
		if (matrix == null)
			throw new RuntimeException("Matrix function is not supported");
	}

	protected float getOriginalWidth() {
		return xRatio != 0 ? rect.width/xRatio : originalWidth;
	}

	protected float getOriginalHeight() {
		return yRatio != 0 ? rect.height/yRatio : originalHeight;
	}	
	
	public void setRotationPivot(float pX, float pY) {
		checkMatrixSupport();
		rotatePivotX = pX;
		rotatePivotY = pY;
	}

	public void setScalePivot(float pX, float pY) {
		checkMatrixSupport();
		scalePivotX = pX;
		scalePivotY = pY;
	}
		
	public float getxRatio() {
		return xRatio;
	}

	public float getyRatio() {
		return yRatio;
	}


	protected float getRotatePivotX() {
		return rotatePivotX;
	}

	protected float getRotatePivotY() {
		return rotatePivotY;
	}

	protected float getScalePivotX() {
		return scalePivotX;
	}

	protected float getScalePivotY() {
		return scalePivotY;
	}

	public UIComponent getParent() {
		return parent;
	}

	/**
	 * Package-private, so only classes in this package, such as Group, set the parent.
	 */
	void setParent(Group parent) { //should not be public
		this.parent = parent;
	}
}
