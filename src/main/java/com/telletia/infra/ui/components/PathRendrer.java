package com.telletia.infra.ui.components;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Clips the canvas into a path and the render method is injected to add 
 * adding lines into the path.
 *
 */
public abstract class PathRendrer {

	private Path path = new Path();
	/**
	 * renders a polygon into the path and the renderer clips the canvas to this polygon.
	 * @param canvas
	 */
	public final void render(UIComponent uiComponent, Canvas canvas ) {
		// The path is reused and reset on each call, so polygons from earlier renders do not
		// accumulate. The clip is applied after the subclass fills the path, so an empty path
		// clips away everything.
		path.reset();
		render(uiComponent, canvas, path);
		canvas.clipPath(path);
		
	}
	
	
	/**
	 * renders a polygon into the path and the renderer clips the canvas to this polygon.
	 * 
	 * @param uicomponent the component to use as reference to render
	 * @param canvas the canvas to render to
	 * @param path path to render polygon into
	 */
	protected abstract void render(UIComponent uicomponent,Canvas canvas,Path path) ;
	
	
	
	
	
}
