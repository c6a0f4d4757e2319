/*
 * Builds a menu button as a RelativeLayout with a background bitmap and two lines of text, and
 * appends it to a LinearLayout. createButton derives the button height from the bitmap and the
 * given width, then passes both sizes to the helpers, which size, place and style each part as
 * fractions of them.
 */
package com.telletia.infra.ui.components;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.infra.utils.AppGenUtils;

public class MainMenuGenButtonFactory {

	public static void createButton(LinearLayout parentLayout, BitmapDrawable bgImage, String text1, String text2, int color1,
			int color2, int buttonWidth, int buttonMargin, View.OnClickListener onClickListener, Object tag) {

		RelativeLayout imageButton = new RelativeLayout(parentLayout.getContext());

		// AppGenUtils computes the height from the background bitmap's proportions at buttonWidth,
		// and all later margins and text sizes depend on it.
		int buttonHeight = AppGenUtils.getSizeWithAspectRatio(false, bgImage.getBitmap(), buttonWidth);

		renderButtonBg(parentLayout, imageButton, bgImage, buttonMargin, onClickListener, tag, buttonWidth, buttonHeight);

		renderText1(parentLayout, imageButton, text1, color1, buttonWidth, buttonHeight);
		renderText2(parentLayout, imageButton, text2, color2, buttonWidth, buttonHeight);

		parentLayout.addView(imageButton);

	}

	/**
	 * These are fractions of the button size. For a 200x100 button, text 1 sits 10 px and text 2
	 * sits 28 px from the top, both 20 px from the left, with a 15 px text size.
	 */
	private static final float TEXT1_TOP_MARGIN = 0.10f, TEXT2_TOP_MARGIN = 0.28f, TEXT_LEFT_MARGIN = 0.10f, TEXT_SIZE = .15f;

	protected static void renderButtonBg(View parentLayout, RelativeLayout imageButton, BitmapDrawable bgResource,
			int buttonMargin, View.OnClickListener onClickListener, Object tag, int buttonWidth, int buttonHeight) {

		// LinearLayout params, because the button is added to the LinearLayout parent; only the
		// left and right margins are set.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);

		lp.leftMargin = buttonMargin;
		lp.rightMargin = buttonMargin;

		imageButton.setLayoutParams(lp);

		imageButton.setBackgroundDrawable(bgResource);
		imageButton.setOnClickListener(onClickListener);
		// The tag lets a listener shared by several buttons tell them apart through getTag.
		imageButton.setTag(tag);

	}

	protected static void renderText1(View parentLayout, RelativeLayout imageButton, String str1, int color1, int buttonWidth,
			int buttonHeight) {

		TextView text1 = new TextView(parentLayout.getContext());

		// The text view gets the full button size and is offset only by its margins.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

		lp.topMargin = (int) (buttonHeight * TEXT1_TOP_MARGIN);
		lp.leftMargin = (int) (buttonWidth * TEXT_LEFT_MARGIN);

		text1.setLayoutParams(lp);

		text1.setTextColor(color1);
		text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (buttonHeight * TEXT_SIZE));
		text1.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

		// Not focusable, so focus stays with the button.
		text1.setFocusableInTouchMode(false);
		text1.setFocusable(false);
		text1.setText(str1);
		imageButton.addView(text1);
	}

	protected static void renderText2(View parentLayout, RelativeLayout imageButton, String str2, int color2, int buttonWidth,
			int buttonHeight) {
		TextView text2 = new TextView(parentLayout.getContext());

		// Same as renderText1 except for the top margin and color; text 2 is added after text 1,
		// so it is drawn over it where they overlap.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);

		lp.topMargin = (int) (buttonHeight * TEXT2_TOP_MARGIN);
		lp.leftMargin = (int) (buttonWidth * TEXT_LEFT_MARGIN);

		text2.setLayoutParams(lp);

		text2.setTextColor(color2);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (buttonHeight * TEXT_SIZE));
		text2.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

		text2.setFocusableInTouchMode(false);
		text2.setFocusable(false);
		text2.setText(str2);
		imageButton.addView(text2);
	}

}
