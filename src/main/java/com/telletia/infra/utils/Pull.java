/*
 * Pool of RectF objects: land hands back a queued rectangle unchanged, or a new one when empty;
 * giveBack queues one.
 */
package com.telletia.infra.utils;

import android.graphics.RectF;

import java.util.LinkedList;

public class Pull {
	public static Pull instance = new Pull();
	private LinkedList<RectF> land = new LinkedList<RectF>();

	private Pull() {
		instance = this;
	}

	public RectF land() {
		if (land.isEmpty()) {
			return new RectF();
		} else {
			return land.removeFirst();
		}
	}

	public void giveBack(RectF rect) {
		land.add(rect);
	}

}
