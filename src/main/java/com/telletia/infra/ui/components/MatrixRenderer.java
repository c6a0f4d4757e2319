package com.telletia.infra.ui.components;

import android.graphics.Matrix;

/**
 * Writes a component's transform into a Matrix supplied by the caller.
 */
public abstract class MatrixRenderer {

	/**
	 * render objects state to this matrix
	 */
	public abstract void render(Matrix matrix,UIComponent uiComponent,boolean isRopeTilingTime);
	
	
}
