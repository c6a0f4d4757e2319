/*
 * A UIComponent that holds an ordered list of child components and forwards to them the pivots,
 * scaling, rotation, alpha, moves, drawing, processing and disposal it receives. List order is
 * draw order: children are drawn first to last and offered touches last to first, so the last
 * child is on top, and bringToFront moves a child to the end. The group's animate state is
 * recomputed, when marked stale, as the highest of its children's states, and onProcess uses it to
 * pick which children advance. An optional GroupLayout places the children when it is set or when
 * validateLayout is called.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;

import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;

import java.util.ArrayList;

public class Group extends UIComponent {

	/**
	 * Package-visible list whose order is z-order; addChild and addChildAt refuse null and
	 * duplicates.
	 */
	ArrayList<UIComponent> components = new ArrayList<UIComponent>();
	private GroupLayout layout;

	
	public Group(GameGenView gameP) {
		// Without an explicit size, the group spans Integer.MAX_VALUE in both directions.
		this(gameP, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
		

	/**
	 * 
	 * @param gameP
	 * @param width It is recommended to set width and height to represent a max area content area.
	 * @param height
	 */
	public Group(GameGenView gameP,float width,float height) {
		super(gameP);
		// The group itself is not touchable, but onTouch still offers each touch to its children
		// first.
		touchable = false;
		setSize(width, height);
	}

	/**
	 * Overridden with an empty body, so the base class check does not run for a group.
	 */
	@Override
	protected void checkMatrixSupport() {
	}

	@Override
	public void setScalePivot(float pX, float pY) {
		super.setScalePivot(pX, pY);
		for (int i = 0; i < this.components.size(); i++) {
			this.components.get(i).setScalePivot(pX, pY);
		}
	}
	
	@Override
	public void setRotationPivot(float pX, float pY) {
		super.setRotationPivot(pX, pY);
		for (int i = 0; i < this.components.size(); i++) {
			this.components.get(i).setRotationPivot(pX, pY);
		}
	}
	
	
	@Override
	public void scaleWithSaveRatio(float newWidth, float newHeight,boolean isScaleRatioMax) {
		super.scaleWithSaveRatio(newWidth, newHeight,isScaleRatioMax);
		
		for (int i = 0; i < this.components.size(); i++) {
			UIComponent component = this.components.get(i);
			// Children get the group's resulting x and y ratios through scale, not the requested
			// width and height.
			component.scale(getxRatio(), getyRatio());
		}
		
		
	}
	
	@Override
	public void scale(float newWidth, float newHeight) { // children are scaled by the same ratio as this group
		super.scale(newWidth, newHeight);
		
		for (int i = 0; i < this.components.size(); i++) {
			UIComponent component = this.components.get(i);
			component.scale(newWidth, newHeight);
		}
	}
	
	@Override
	public void setRotate(float angle) {
		super.setRotate(angle);
		for (int i = 0; i < this.components.size(); i++) {
			UIComponent component = this.components.get(i);
			component.setRotate(angle);
		}
	}

	public void addChild(UIComponent child) {
		if (child != null && !components.contains(child)) {
			components.add(child);
			child.setParent(this);
		}
	}
	
	public void addChildAt(int index, UIComponent child) {
		if (child != null && !components.contains(child)) {
			// The index must be in 0..size, otherwise ArrayList throws IndexOutOfBoundsException
			// and nothing is added.
			components.add(index, child);
			child.setParent(this);
		}
	}
	
	@Override
	public boolean setAlpha(float newAlpha) {
		// Children are updated only when the group's own alpha change returns true, and each child
		// gets the same absolute alpha.
		if(!super.setAlpha(newAlpha))
			return false;
		
		for (int i = 0; i < components.size(); i++) {
			components.get(i).setAlpha(newAlpha);
		}
		return true;
	}

	/**
	 * 
	 * @param child1
	 * @param child2
	 * @throws IllegalArgumentException if the given child is not belong to this group
	 */
	public void swapChildren(UIComponent child1, UIComponent child2) throws IllegalArgumentException {
		int indexOfChild1 = components.indexOf(child1);
		int indexOfChild2 = components.indexOf(child2);
		
		if(indexOfChild1 == -1 || indexOfChild2 == -1)
			throw new IllegalArgumentException("child1 or child2 is not belong to this group");
		
		swapChildrenAt(indexOfChild1, indexOfChild2);
	}
	
	public void swapChildrenAt(int indexOfChild1, int indexOfChild2) throws IndexOutOfBoundsException {
		// Both indices are checked by ArrayList.get before any slot is written, so a bad index
		// throws with the list unchanged.
		UIComponent tmpChild = components.get(indexOfChild1);
		components.set(indexOfChild1, components.get(indexOfChild2));
		components.set(indexOfChild2, tmpChild);
	}
	
	public boolean removeChild(UIComponent child) {
		if (child != null) {
			return components.remove(child);
		}
		return false;
	}

	public UIComponent removeChildAt(int index) throws IndexOutOfBoundsException {
		return components.remove(index);
	}
	
	public void bringToFront(UIComponent fChild) {
		// A child with no parent is ignored, and a child of another group throws. Removing and
		// re-adding puts the child at the end, so it is drawn last and touched first.
		if (fChild.getParent() != null) {
			if (fChild.getParent() == this) {
				removeChild(fChild);
				addChild(fChild);
			} else {
				throw new IllegalArgumentException("Can't ask group that is not the parent of the child to bring him to front");
			}
		}
	}
	
	public int numOfChildren() {
		return components.size();
	}

	public int indexOf(UIComponent uiComponent) {
		return components.indexOf(uiComponent);
	}

	public UIComponent getChildAt(int i) {
		return components.get(i);
	}

	@Override
	protected void executeDraw(Canvas canvas, Rectangle intersectRectangle) {
		
		for (int i = 0; i < components.size(); i++) {
			// intersectRectangle is not passed on; each child is drawn with null.
			components.get(i).onDraw(canvas, null);
		}
		
	}
	
	@Override
	public void moveToPoint(float toX, float toY) {
		// The delta is measured from rect before and after the base move, so children follow the
		// move that was actually applied: going from (10,5) to (40,5) moves each child by (30,0).
		float oldX = rect.x;
		float oldY = rect.y;
		super.moveToPoint(toX, toY);
		
		float newX = rect.x;
		float newY = rect.y;
		
		float xMoveDelta = newX - oldX;
		float yMoveDelta = newY - oldY;
		
		moveChildrenBy(xMoveDelta, yMoveDelta);
		
	}
	
	
	@Override
	public void moveBy(float xBy, float yBy) {
		super.moveBy(xBy, yBy);
		moveChildrenBy(xBy, yBy);
	}

	private void moveChildrenBy(float xMove, float yMove) {
		// A zero move skips both the repaint and the loop over the children.
		if(xMove == 0.0f && yMove == 0.0f)
			return;
		
		setRepaint();
		
		for (int i = 0; i < components.size(); i++) {
			UIComponent uiComponent = components.get(i);
			uiComponent.moveBy(xMove, yMove);
		}
	}


	// the group's animate state is the highest state of its children
	protected void processAnimateState()
	{
		// The state is reset to 0 before the scan, so a group with no children reports 0; children
		// at 0, 2 and 1 give 2.
		setAnimateState(0);
		
		for(int i = 0 ; i < components.size() ; i++)
		{
			if(getAnimateState() < components.get(i).getAnimateState())
				setAnimateState(components.get(i).getAnimateState());
		}
	}
	
	@Override
	public int getAnimateState()
	{
		// A value of -1 marks the state as stale. Only then is it recomputed from the children;
		// otherwise the stored value is returned.
		if(animateState == -1)
			processAnimateState();
		
		
		return super.getAnimateState();
		
	}
	
	public void setLayout(GroupLayout layout) {
		this.layout = layout;
		validateLayout();
	}
	public void validateLayout() {
		if(layout != null)
			layout.initPosition(this.components,this); //let the layout initiallize the group
	}
	
	
	@Override
	public void onProcess(long gameTime)
	{
		// With state 1, only the first child in list order whose state is 1 is processed, and then
		// the loop stops. With state 2, all children are processed; any other state processes
		// none. The group's own step always runs after the children.
		int animationState = getAnimateState();
		UIComponent childComp;
		
		for(int i=0;i<this.components.size();i++)
		{
			childComp = components.get(i);
			
			if(animationState==1)
			{
				if(childComp.getAnimateState()==1)
				{
					childComp.onProcess(gameTime);//This will move this child and the list will use that to animate
					break;
				}
			}
			else if(animationState == 2) {
				childComp.onProcess(gameTime);
			}
		
		}
		super.onProcess(gameTime);
	}
	
	@Override
	public void onDispose()
	{
		super.onDispose();
		for(int i=0;i<this.components.size();i++)
		{
			components.get(i).onDispose();
		}
	}
	
	@Override
	public boolean onTouch(TouchEvent touchEvent)
	{
		// A hidden group refuses the touch without asking its children.
		if (!this.isVisible) {
			return false;
		}
		
		UIComponent uiComponent;
		boolean wasTouched = false;
		// Children are asked last first, matching draw order so the topmost child wins. The group
		// handles the touch itself only when no child did.
		for(int i=this.components.size()-1;i>=0;i--)
		{
			uiComponent = components.get(i);
			wasTouched = uiComponent.onTouch(touchEvent);
			
			if(wasTouched)
				break;
		}
		
		if(!wasTouched)
			wasTouched = super.onTouch(touchEvent);
		
		return wasTouched;
	}

	
}
