/*
 * Axis-aligned float rectangle stored as a top-left corner plus a size, used for hit tests,
 * overlap checks and conversion to Android Rect and RectF. Right and bottom edges are derived as
 * x+width and y+height, and the containment, intersection and conversion methods all build on
 * those derived edges. The overloads that take a Rectangle pass its fields to the coordinate
 * versions, and the instance intersects delegates to a static form that compares two rectangles
 * given as raw values.
 */
package com.telletia.infra.ui.geom;

import android.graphics.Rect;
import android.graphics.RectF;

public class Rectangle{
	public float x;
	public float y;
	public float width;
	public float height;
	
	public Rectangle(){
		
	}
	
	public Rectangle(float x, float y, float width, float height){
		this.setRectangle(x, y, width, height);
	}
	
	public Rectangle(Rectangle i_rect){
		this.setRectangle(i_rect);
	}
	
	public void setRectangle(final Rectangle rect){
		this.x=rect.x;
		this.y=rect.y;
		this.width=rect.width;
		this.height=rect.height;
	}

	public void setRectangle(final float x, final float y,
							 final float width,final  float height){
		this.x=x;
		this.y=y;
		this.width=width;
		this.height=height;
	}
	
	public float getRight(){
		return this.x + this.width;
	}
	
	public float getBottom(){
		return this.y + this.height;
	}
	
	@Override
	public String toString() {
		return "left = "+ this.x+" top = " + this.y+" width = " + this.width+" height = "+ this.height;
	}
	
	public boolean contains(final Rectangle rect){
		return this.contains(rect.x, rect.y, rect.width, rect.height);
	}
	
	/**
	 * Edges are inclusive, so a rectangle contains itself. Example: (0,0,10,10) contains (5,5,5,5)
	 * because 10 >= 5+5.
	 */
	public boolean contains(final float rX, final float rY, final float rWidth, final float rHeight){
		return this.x <= rX &&
				this.y <= rY &&
				this.getRight() >= rX + rWidth &&
				this.getBottom() >= rY + rHeight;
	}
	
	/**
	 * All four edges count as inside, so the point (10,10) lies within (0,0,10,10).
	 */
	public boolean contains(final float rX, final float rY){
		return this.x <= rX &&
				this.y <= rY &&
				this.getRight() >= rX &&
				this.getBottom() >= rY;
	}
	
	public boolean intersects(final Rectangle trect){
		return this.intersects(trect.x, trect.y, trect.width, trect.height);
	}
	
	public boolean intersects(final float x, final float y, final float width, final float height){
		return intersects(x, y, width, height, this.x, this.y, this.width, this.height);
	}

	/**
	 * Returns false if either rectangle has zero or negative width or height. Otherwise each far
	 * edge must lie strictly past the other's near edge, so touching rectangles do not intersect:
	 * for (10,0,5,5) against (0,0,10,10), rw becomes 10, which is not > tx=10, so the result is
	 * false.
	 */
	public static boolean intersects(final float tx, final float ty, final float tw, final float th,
								  final float x, final float y, final float width, final float height) {
		boolean result = false;
		float rw = width;
		float rh = height;
		if (!(rw <= 0) && !(rh <= 0) && !(tw <= 0) && !(th <= 0)) {
			float rx = x;
			float ry = y;
			rw += rx;
			rh += ry;
			float tRight = tw + tx;
			float tBottom = th + ty;
			if ((rw < rx || rw > tx) && (rh < ry || rh > ty)
					&& (tRight < tx || tRight > rx)
					&& (tBottom < ty || tBottom > ry)) {

				result = true;
			}
		}
		return result;
	}
	
	public Rectangle intersectRect(final Rectangle r2){
		return this.intersectRect(r2, new Rectangle());
	}
	
	/**
	 * The overlap is written into returnRect so callers can reuse one instance. A null returnRect
	 * throws before any test is made.
	 */
	public Rectangle intersectRect(final Rectangle r2, Rectangle returnRect) throws IllegalArgumentException{
		if (returnRect==null){
			throw new IllegalArgumentException("ReturnRect MUST NOT be null!");
		}
		final boolean isIntersect = this.intersects(r2);
		if (isIntersect){
			// The overlap runs from the larger near edge to the smaller far edge: (0,0,10,10) with
			// (5,5,10,10) gives (5,5,5,5).
			final float rx = Math.max(this.x, r2.x);
			final float ry = Math.max(this.y, r2.y);
			final float rw = Math.min(this.getRight(), r2.getRight()) - rx;
			final float rh = Math.min(this.getBottom(), r2.getBottom()) - ry;
			returnRect.setRectangle(rx, ry, rw, rh);
		}else{
			returnRect = this;
		}
		return returnRect;
	}
	
	public RectF toRectF() {
		return new RectF(this.x, this.y, this.x+this.width, this.y+this.height);
	}
	
	public Rect toRect() {
		// Each edge is rounded separately, so the integer width can differ from the rounded width:
		// x=0.4 and width=0.2 give left 0 and right 1.
		return new Rect(Math.round(this.x), Math.round(this.y), Math.round(this.x+this.width), Math.round(this.y+this.height));
	}
	
	@Override
    public Rectangle clone() {
    	Rectangle rect = new Rectangle();
    	rect.setRectangle(this);
        return rect;
    }

}
