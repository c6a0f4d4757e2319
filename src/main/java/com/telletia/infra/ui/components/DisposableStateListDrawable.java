/*
 * Builds a two-state drawable from a pair of bitmaps, either handed in directly or loaded by
 * resource name through BmpResourceManager. Each constructor first stores the bitmaps, then calls
 * createStateListDrawable, which adds the pressed bitmap under the chosen state set and the
 * default bitmap as the fallback. dispose recycles both bitmaps unless the cacheable flag was
 * passed to the resource manager when they were loaded.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.telletia.infra.ui.manager.BmpResourceManager;

public class DisposableStateListDrawable extends StateListDrawable {

	/**
	 * Set only by the constructors. The size getters read these fields directly, so the bitmap a
	 * getter uses must be non-null before it is called.
	 */
	private Bitmap defaultBmp, pressedBmp;
	/**
	 * Stays false for the Bitmap constructors, so dispose also recycles bitmaps the caller handed
	 * in, and the caller should not use them after that.
	 */
	private boolean cacheable = false;

	public static enum StateListType {
		PRESSED, SELECTED, CHECKED
	}

	
	public DisposableStateListDrawable(StateListType stateListType,
			Bitmap bitmapDefault, Bitmap bitmapPressed) {
		defaultBmp = bitmapDefault;
		pressedBmp = bitmapPressed;
		createStateListDrawable(null, stateListType);
	}
	public DisposableStateListDrawable(StateListType stateListType,
			String defaultResource, String pressedResource, boolean cacheable) {
		BmpResourceManager imageManager = BmpResourceManager.getInstance();
		defaultBmp = null;
		pressedBmp = null;

		// A name is looked up only when it is non-null; a null name leaves that bitmap null.
		if (defaultResource != null)
			defaultBmp = imageManager.getResBitmap(defaultResource, cacheable);

		if (pressedResource != null)
			pressedBmp = imageManager.getResBitmap(pressedResource, cacheable);

		this.cacheable = cacheable;
		createStateListDrawable(null, stateListType);
	}
	
	
	
	public DisposableStateListDrawable(int[] states, Bitmap bitmapDefault, Bitmap bitmapPressed) {
		defaultBmp = bitmapDefault;
		pressedBmp = bitmapPressed;
		
		createStateListDrawable(states, null);
	}
	public DisposableStateListDrawable(int[] states, String defaultResource, String pressedResource, boolean cacheable) {
		BmpResourceManager imageManager = BmpResourceManager.getInstance();
		defaultBmp = null;
		pressedBmp = null;

		if (defaultResource != null)
			defaultBmp = imageManager.getResBitmap(defaultResource, cacheable);

		if (pressedResource != null)
			pressedBmp = imageManager.getResBitmap(pressedResource, cacheable);

		this.cacheable = cacheable;
		createStateListDrawable(states, null);
		
	}

	/**
	 * A state list uses its first entry whose state set matches, so the empty set must be added
	 * last as the catch-all. Added first, it would match every state and hide the pressed bitmap.
	 * A non-null type replaces any states array: for example, CHECKED becomes {state_checked}.
	 * When both are null, only the default entry is added.
	 */
	private void createStateListDrawable(int[] states, StateListType stateListType) {
		if (stateListType != null) {
			switch (stateListType) {
			case PRESSED:
				states = new int[] { android.R.attr.state_pressed };
				break;
			case SELECTED:
				states = new int[] { android.R.attr.state_selected };
				break;
			case CHECKED:
				states = new int[] { android.R.attr.state_checked };
				break;
			}
		}

		if (states != null) {
			addState(states, new BitmapDrawable(pressedBmp));
		}

		addState(new int[] {}, new BitmapDrawable(defaultBmp));

	}

	public int getBitmapDefaultBitmapHeight() {
		return defaultBmp.getHeight();
	}

	public int getBitmapDefaultBitmapWidth() {
		return defaultBmp.getWidth();
	}

	public int getBitmapPressedBitmapHeight() {
		return pressedBmp.getHeight();
	}

	public int getBitmapPressedBitmapWidth() {
		return pressedBmp.getWidth();
	}

	/**
	 * Recycles allocated objects
	 */
	public void dispose() {
		if (!cacheable) {
			if (defaultBmp != null)
				defaultBmp.recycle();

			if (pressedBmp != null)
				pressedBmp.recycle();
		}

	}

}
