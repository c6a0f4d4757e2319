/*
 * Keeps bitmaps by string key in a map guarded by one lock object, so adds, lookups and removals
 * from several threads don't interleave. removeBitmap hands the bitmap back to the caller, while
 * recycleBitmap and dispose recycle it.
 */
package com.telletia.infra.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class BitmapCashManager  {

	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private Object synObject = new Object();
	
	public void addBitmap(String key, Bitmap bitmap) {
		if (bitmap == null || key == null) {
			throw new NullPointerException("Null exception - Key " + key + " , " + bitmap);
		}
		synchronized (synObject) {
			// Null bitmaps are rejected above, so a non-null get means the key is taken, and a
			// second add with that key throws instead of replacing it.
			if (cache.get(key) != null) {
				throw new IllegalArgumentException("Key " + key + " already exist");
			}
			cache.put(key, bitmap);
		}
	}
	
	public Bitmap getBitmap(String key) {
		synchronized (synObject) {
			return cache.get(key);
		}
	}

	public Bitmap removeBitmap(String key) {
		synchronized (synObject) {
			return cache.remove(key);
		}
	}

	public void recycleBitmap(String key) {
		synchronized (synObject) {
			Bitmap bitmap = cache.remove(key);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
	}

	public void dispose() {
		synchronized (synObject) {
			for (Map.Entry<String, Bitmap> entry : cache.entrySet()) {
				Bitmap value = entry.getValue();
				value.recycle();
			}
		}
	}
}
