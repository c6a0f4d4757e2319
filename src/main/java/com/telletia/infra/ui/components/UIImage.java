/*
 * Shows one bitmap inside the component rectangle, placed by anchor bits. setImage stores the
 * bitmap, can rescale it by a crop or fit ratio against the rectangle (or against the bitmap's own
 * size while the rectangle is still zero), and then sizes the component, so the scale type must be
 * set before setImage for it to apply. onDispose recycles the bitmap only when it was marked
 * recyclable.
 */
package com.telletia.infra.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.ui.geom.Rectangle;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class UIImage extends UIComponent {

	public static final byte TYPE_RESOURCE = 0;
	public static final byte TYPE_NET_IMAGE = 1;

	public static final int SCALE_NONE = 0;
	public static final int SCALE_CENTER_CROP = 1;
	public static final int SCALE_CENTER_INSIDE = 2;

	public Bitmap image = null;

	public int imagesManagerImage;

	protected int imageType;

	private int scaleType;

	private boolean recyclable;

	public UIImage(GameGenView gameView) {
		super(gameView);
	}

	public UIImage(GameGenView gameView, Bitmap i_image, boolean recyclable) {
		super(gameView);
		if (i_image != null) {
			setImage(i_image, false, recyclable);
		}
	}

	public UIImage(GameGenView gameView, String resName, boolean cacheable) {
		super(gameView);
		// A cached bitmap is kept out of recycling on dispose; setImage stores this same flag
		// again.
		recyclable = !cacheable;
		Bitmap tImg = null;
		try {
			tImg = BmpResourceManager.getInstance()
			        .getResBitmap(resName, cacheable);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// If loading threw, tImg is still null and setImage only records the flag.
		setImage(tImg, false, recyclable);
	}

	public void setImage(Bitmap i_image, boolean recycleIfNeeded,
	        boolean recyclable) {
		this.recyclable = recyclable;
		this.image = i_image;
		if (image != null) {
			float t_width;
			// A zero dimension means no size was set yet, so the bitmap's own size becomes the
			// target.
			if (rect.width == 0.0f) {
				t_width = image.getWidth();
			} else {
				t_width = rect.width;
			}
			float t_height;
			if (rect.height == 0.0f) {
				t_height = image.getHeight();
			} else {
				t_height = rect.height;
			}

			// have scale type?
			if (scaleType != SCALE_NONE) {
				float ratio = 1;
				float ratioWidth = t_width / image.getWidth();
				float ratioHeight = t_height / image.getHeight();

				switch (scaleType) {
					// Crop takes the larger ratio and inside the smaller: a 100x100 bitmap in a
					// 200x100 rect gives ratios 2 and 1, so crop scales to 200x200 and inside to
					// 100x100.
					case SCALE_CENTER_CROP:
						ratio = (ratioWidth < ratioHeight) ? ratioHeight
						        : ratioWidth;
						break;
					case SCALE_CENTER_INSIDE:
						ratio = (ratioWidth > ratioHeight) ? ratioHeight
						        : ratioWidth;
						break;
				}

				image = Bitmap.createScaledBitmap(i_image,
				        (int) (image.getWidth() * ratio),
				        (int) (image.getHeight() * ratio), false);
				// The scaled result can be the same object as the source, so the source is
				// recycled only when it differs.
				if (recycleIfNeeded && image != i_image) {
					i_image.recycle();
				}
			}

			// The component takes the target size, not the scaled bitmap's size, so a cropped
			// bitmap is larger than the component.
			setSize(t_width, t_height);
		}
	}

	public void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}

	public Bitmap getImage() {
		return (image != null && !image.isRecycled()) ? image : null;
	}

	/**
	 * Paint the component Image.
	 * 
	 * @param g
	 * @param intersectRect
	 */
	protected void executeDraw(Canvas g, Rectangle intersectRect) {
		if (!isVisible) {
			return;
		}
		setComponentClip(g, intersectRect);

		if (image != null && !image.isRecycled()) {
			if (rect.width == 0 || rect.height == 0) {
				return;
			}

			setComponentClip(g, intersectRect);
			int imgHeight = image.getHeight();
			int imgWidth = image.getWidth();
			float imgPosY = rect.y;
			float imgPosX = rect.x;

			// Bit 1 centers and bit 8 right-aligns horizontally, while bit 2 centers and bit 32
			// bottom-aligns vertically. A 160-wide bitmap centered in a 100-wide rect starts 30
			// pixels left of it.
			if ((anchor & 1) == 1) {
				imgPosX += (rect.width - imgWidth) / 2;
			} else if ((anchor & 8) == 8) {
				imgPosX += (rect.width - imgWidth);
			}

			if ((anchor & 2) == 2) {
				imgPosY += (rect.height - imgHeight) / 2;
			} else if ((anchor & 32) == 32) {
				imgPosY += (rect.height - imgHeight);
			}

			g.drawBitmap(image, imgPosX, imgPosY, paint);
		}
	}

	public void onDispose() {
		super.onDispose();
		// if we have permission to recycle at the end.
		if (recyclable && image != null) {
			image.recycle();
		}
		image = null;
	}
}
