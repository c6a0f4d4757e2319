/*
 * A LinearLayout that pairs a TextView with an ImageView, both public and both made non-clickable.
 * The constructors attach only the text. setImage with a non-null drawable re-adds text and image
 * in the order and orientation given by LEFT, TOP, RIGHT or BOTTOM. Sizes are in pixels, and the
 * text and image visibility setters change the container's visibility as well as the child's.
 */
package com.telletia.infra.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletia.infra.utils.AppGenUtils;

public class EnhancedTextView extends LinearLayout {

	/**
	 * LEFT to BOTTOM are the direction codes for setImage; HEIGHT and WIDTH are the bound codes
	 * for setImageSizeWithAspectRatio.
	 */
	public static final int LEFT = 0, TOP = 1, RIGHT = 2, BOTTOM = 3;
	public static final int HEIGHT = 0, WIDTH = 1;

	public TextView text;
	public ImageView image;

	public EnhancedTextView(Context context) {
		super(context);
		image = new ImageView(context);
		image.setClickable(false);
		text = new TextView(context);
		text.setClickable(false);
		this.addView(text);
	}

	public EnhancedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The same attribute set is applied to the container, the image and the text.
		image = new ImageView(context, attrs);
		image.setClickable(false);
		text = new TextView(context, attrs);
		text.setClickable(false);

		this.addView(text);

	}

	/**
	 * The text size is derived from the height: height 100 with textPrecantage 0.3 gives 30 px. A
	 * result of 0 or less is dropped by setTextSize, for example height 2 with 0.3 truncates to 0.
	 */
	@SuppressWarnings("deprecation")
	public void setTextLayout(int width, int height, float textPrecantage,
			Drawable bgDrawable) {

		text.setBackgroundDrawable(bgDrawable);
		LayoutParams lp = new LayoutParams(width, height);
		text.setLayoutParams(lp);
		this.setTextSize((int) (height * textPrecantage));

	}

	/**
	 * 
	 * @param drawable
	 *            The drawable to display as image
	 * @param direction
	 *            can be LEFT,TOP,RIGHT,BOTTOM
	 */
	public void setImage(Drawable drawable, int direction) {
		// A null drawable only clears the image. The children and the orientation stay as they
		// were.
		if (drawable == null)
			this.image.setImageDrawable(drawable);
		else {
			// The children are cleared before re-adding because text is already attached and a
			// view can have only one parent. A direction outside the four codes leaves the
			// container with no children.
			this.removeAllViews();
			switch (direction) {
			case LEFT:
				this.setOrientation(HORIZONTAL);
				this.addView(image);
				this.addView(text);

				break;
			case TOP:
				this.setOrientation(VERTICAL);
				this.addView(image);
				this.addView(text);
				break;
			case RIGHT:
				this.setOrientation(HORIZONTAL);
				this.addView(text);
				this.addView(image);
				break;
			case BOTTOM:
				this.setOrientation(VERTICAL);
				this.addView(text);
				this.addView(image);
				break;
			}
			this.image.setImageDrawable(drawable);
			// Baseline alignment follows child 0, which is the image for LEFT and TOP and the text
			// for RIGHT and BOTTOM.
			setBaselineAlignedChildIndex(0);
		}
	}

	/**
	 * 
	 * @param size
	 *            in pixels the width and height of both text and image
	 */
	public void setTextAndImageSize(int size) {
		// Sizes of 0 or less are ignored, leaving both the text and the image unchanged.
		if (size > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			this.setImageSize(size, size);
		}
	}

	public void setTextSize(int size) {
		if (size > 0)
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setImageSize(int width, int height) {
		if (width > 0 && height > 0) {
			LayoutParams lp = new LayoutParams(width, height);
			image.setLayoutParams(lp);
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Applies the value to both children as well as the container, so a later
		// setTextVisibility or setImageVisibility starts from matching states.
		text.setVisibility(visibility);
		image.setVisibility(visibility);
		super.setVisibility(visibility);
	}

	public void setTextVisibility(int visibility) {
		// The container is shown whenever the text is shown, and hidden only when the image is not
		// attached or not shown, so hiding the text never hides a visible image.
		if (visibility == View.VISIBLE || !image.isShown()) {
			text.setVisibility(visibility);
			super.setVisibility(visibility);
		}
		else
			text.setVisibility(visibility);
	}

	public void setImageVisibility(int visibility) {
		// Same rule as setTextVisibility with the roles swapped: hiding the image while the text
		// is shown hides only the image.
		if (visibility == View.VISIBLE || !text.isShown()) { // hiding a single view is not allowed
			image.setVisibility(visibility);
			super.setVisibility(visibility);
		}
		else
			image.setVisibility(visibility);
	}

	public void setImageMargin(int left, int top, int right, int bottom) {

		// When the image has no layout params yet, WRAP_CONTENT params are created and attached,
		// and the margins are then written into that same object.
		ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) image.getLayoutParams());
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			image.setLayoutParams(lp);
		}

		lp.setMargins(left, top, right, bottom);
	}

	public void setTextMargin(int left, int top, int right, int bottom) {

		ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) text.getLayoutParams());

		lp.setMargins(left, top, right, bottom);
	}

	/**
	 * Keeps the bitmap's proportions. With HEIGHT, size is the height and AppGenUtils computes the
	 * width from the bitmap; with WIDTH it is the reverse. A size of 0 or less, or any other bound
	 * value, changes nothing.
	 */
	public void setImageSizeWithAspectRatio(Bitmap bitmap, int size, int bound) {

		int height, width;
		if (size <= 0)
			return;

		switch (bound) {
		case HEIGHT:
			width = AppGenUtils.getSizeWithAspectRatio(true, bitmap, size);
			setImageSize(width, size);
			break;
		case WIDTH:
			height = AppGenUtils.getSizeWithAspectRatio(false, bitmap, size);
			setImageSize(size, height);
			break;
		}

	}

}
