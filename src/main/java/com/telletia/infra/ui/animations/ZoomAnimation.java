/*
 * Scales a bitmap component linearly between two ratios, 1 to 1.5 by default, and shifts it so the
 * growth spreads evenly around its starting position.
 */
package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.components.canvas.GameGenView;

public class ZoomAnimation extends Animation {

	private float fromRatio = 1, toRatio = 1.5f;
	private float startingX, startingY;
	
	public ZoomAnimation(GameGenView gameView, UIComponent target) {
		super(gameView, target);
	}
	
	public ZoomAnimation(GameGenView gameView, UIComponent target, float fromRatio, float toRatio) {
		this(gameView, target);
		setZoom(fromRatio, toRatio);
	}
	
	@Override
	public void setTarget(UIComponent target) {
		super.setTarget(target);
		// The target must be non-null; its current position becomes the anchor, which
		// setStartingPosition can override.
		startingX = target.rect.x;
		startingY = target.rect.y;
	}
	
	public void setStartingPosition(float x, float y) {
		this.startingX = x;
		this.startingY = y;
	}
	
	public void setZoom(float fromRatio, float toRatio) {
		this.fromRatio = fromRatio;
		this.toRatio = toRatio;
	}
	
	@Override
	protected void onEnterFrame(float timeElapsed) {
		// The target must be a UiBitmap for the cast below.
		float ratio = fromRatio - ((fromRatio - toRatio) * timeElapsed);
		
		((UiBitmap)target).scale(ratio, ratio);
		
		// Offsets by half the size change: width 100 at ratio 1.5 puts x at startingX minus 25.
		target.rect.x = (int) (startingX + target.rect.width * (1 - ratio) / 2) ;
		target.rect.y = (int) (startingY + target.rect.height * (1 - ratio) / 2);
	}

	@Override
	public String getIdentity() {
		return "Zoom Animation";
	}

}
