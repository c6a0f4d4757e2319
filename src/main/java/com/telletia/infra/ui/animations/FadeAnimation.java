/*
 * Fades one or more components together, moving alpha linearly from fromAlpha to toAlpha as the
 * base class reports progress; the first target also becomes the base class target, so at least
 * one must be passed.
 */
package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

public class FadeAnimation extends Animation {

	protected float fromAlpha, toAlpha;
	public boolean resetToStartAlphaOnStop = false;
	UIComponent [] targets ;
	
	public FadeAnimation(GameGenView gameView, UIComponent ... targets) {
		super(gameView, targets[0]);
		this.targets = targets;
	}
	
	/**
	 * @return the targets
	 */
	public UIComponent[] getTargets() {
		return targets;
	}

	/**
	 * @param targets the targets to set
	 */
	public void setTargets(UIComponent ...targets) {
		this.targets = targets;
	}

	public void setFade(float fromAlpha, float toAlpha) {
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
	}
	
	@Override
	protected void onEnterFrame(float timeElapsed) {
		
		for(UIComponent target : targets){
			if (timeElapsed >= 1) {
				target.setAlpha(this.toAlpha);
			} else {
				// With from 0 and to 1, progress 0.25 gives alpha 0.25 on every target.
				target.setAlpha(fromAlpha +((toAlpha - (fromAlpha)) * timeElapsed));
			}
		}
	}
	
	@Override
	public void stop() {
		// This also runs when a run ends on its own, because the base class calls stop at full
		// progress, so with the flag set the final alpha is fromAlpha.
		if (resetToStartAlphaOnStop) {
			resetAlpha(fromAlpha);
		}
		super.stop();
	}
	
	public void resetAlpha(float toAlpha) {
		for(UIComponent target : targets){
			target.setAlpha(toAlpha);
		}
	}
}
