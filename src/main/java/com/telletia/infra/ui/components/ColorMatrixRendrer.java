/*
 * Applies a colour matrix supplied by a subclass to a component's paint as its colour filter.
 */
package com.telletia.infra.ui.components;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public abstract class ColorMatrixRendrer {

	public final void render(UIComponent component) {
		ColorMatrix cm = new ColorMatrix(render());
		component.getPaint().setColorFilter(new ColorMatrixColorFilter(cm));
	}
	
	protected abstract float[] render();
}
