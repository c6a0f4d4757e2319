/*
 * Moves one component in a straight line between a starting point and a destination, driven by the
 * base class progress value, and can flip direction part-way through a run without a jump; the
 * starting point is 0,0 unless set.
 */
package com.telletia.infra.ui.animations;

import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;

public class MoveAnimation extends Animation {

	private float startingX, startingY;
	protected float destinationX, destinationY;
	private boolean playReverse = false;
	
	public MoveAnimation(GameGenView gameView, UIComponent target) {
		super(gameView, target);
		setIdentity("MoveAnimation");
	}
	
	public void setDestination(float x, float y) {
		this.destinationX = x;
		this.destinationY = y;
	}
	
	public void setStartingPosition(float x, float y) {
		this.startingX = x;
		this.startingY = y;
	}
	
	public void reversPlay() {
		if (totalTime == -1) {
			throw new IllegalArgumentException("Can't play reverse before animation time been set");
		}
		playReverse = !playReverse;
		
		// set new starting time acording to remind round part
		long timePass = System.currentTimeMillis() - startingTime;
		float progressPercent;
		// After stop the start time is 0, so elapsed time is huge and progress is capped at 1,
		// giving a full-length reverse run.
		if (timePass > totalTime) {
			progressPercent = 1;
		} else {
			progressPercent = (float) timePass / (finishAnimationTime - startingTime);
		}
		play();
		
		// Re-anchors the clock after play reset it: with totalTime 1000 and 300 ms gone forward,
		// progress 0.3 gives reverseTime 700, so the reversed run resumes at progress 0.7 and
		// takes the remaining 300 ms.
		long reverseTime = (long) (totalTime * (1 - progressPercent));
		startingTime = System.currentTimeMillis() - reverseTime;
		finishAnimationTime = startingTime + totalTime;
	}
	
	@Override
	protected void onEnterFrame(float timeElapsed) {
		if (timeElapsed >= 1) {
			if (playReverse) {
				target.moveToPoint(startingX, startingY);
			} else {
				target.moveToPoint(destinationX, destinationY);
			}
		} else {
			float x, y;
			if (!playReverse) {
				x = startingX - ((startingX - destinationX) * timeElapsed);
				y = startingY - ((startingY - destinationY) * timeElapsed);
			} else {
				// Mirror of the forward formula: reverse progress 0.7 lands 30% of the way from
				// start to destination, the same spot as forward progress 0.3.
				x = destinationX + ((startingX - destinationX) * timeElapsed);
				y = destinationY + ((startingY - destinationY) * timeElapsed);
			}
			target.moveToPoint(x, y);
		}
	}
	
	public void moveToStartPosition() {
		if (target != null) {
			target.moveToPoint(startingX, startingY);
		}
	}
	
	public boolean moveToEndPosition() {
		boolean res = false;
		// Returns true only when the target actually had to be moved.
		if (target != null && (target.rect.x != destinationX || target.rect.y != destinationY)) {
			target.moveToPoint(destinationX, destinationY);
			res = true;
		}
		return res;
	}
	
	@Override
	public String getIdentity() {
		return id;
	}

	public boolean isPlayReverse() {
		return playReverse;
	}
}
