/*
 * Rotates one component linearly from fromDegree to toDegree; resetRotation puts it back at
 * fromDegree.
 */
package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

public class RotateAnimation extends Animation {

	private float fromDegree;
	private float toDegree;
	
	public RotateAnimation(GameGenView gameView, UIComponent target) {
		super(gameView, target);
	}
	
	public void setRotation(float fromDegree, float toDegree) {
		this.fromDegree = fromDegree;
		this.toDegree = toDegree;
	}
	
	@Override
	protected void onEnterFrame(float timeElapsed) {
		// From 0 to 90, progress 0.5 gives 45; past 1 the angle is held at toDegree.
		if (timeElapsed <= 1) {
			target.setRotate(fromDegree - ((fromDegree - toDegree) * timeElapsed));
		} else {
			target.setRotate(toDegree);
		}
	}
	
	public void resetRotation() {
		if (target != null) {
			target.setRotate(fromDegree);
		}
	}
}
