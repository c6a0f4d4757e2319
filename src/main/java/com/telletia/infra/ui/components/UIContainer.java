/*
 * A Group that draws its children clipped to its own area and rejects touches outside it, handing
 * the rest to Group's handling.
 */
package com.telletia.infra.ui.components;

import android.graphics.Canvas;

import com.telletia.infra.events.uievents.TouchEvent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;

public class UIContainer extends Group {
	
	public UIContainer(GameGenView gameView) {
		super(gameView);
	}
	
	/**
	 * a container with size needed to draw it.
	 * @param gameView
	 * @param i_width
	 * @param i_height
	 */
	public UIContainer(GameGenView gameView,int i_width,int i_height)
	{
		super(gameView,i_width,i_height);
	}
	
	@Override
	protected void executeDraw( Canvas g,Rectangle intersectRect) {
		// Children are drawn in list order against the returned clip rectangle, so later children
		// paint over earlier ones.
		Rectangle rect = setComponentClip(g,intersectRect);
		for (int i=0; i < components.size(); i++) {
			components.get(i).onDraw(g, rect);
		}
	}


	@Override
	public boolean onTouch(TouchEvent event) {
		if (!rect.contains(event.x, event.y))
			return false;
		
		return super.onTouch(event);
	}
}
