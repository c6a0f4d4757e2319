/*
 * Supplies empty layout hooks for portrait mode. The base dialog's render pass still runs, but it
 * sets no sizes, no title, subtitle or body text, no icon image and no button layout. Button
 * labels, backgrounds and click handlers still come from the base class, and subclasses must still
 * provide setResourcesByType.
 */
package com.telletia.infra.ui.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

/**
 * Pop up dialog implementation for Portrait mode.
 * Unimplemented
 *
 */
public abstract class PopUpDialogPortrait extends PopUpGenDialog {

	public PopUpDialogPortrait(Activity activity, int theme, PopUpGenData data) {
		super(activity, theme, data);
	}
	
	public PopUpDialogPortrait(Activity activity, boolean cancelable,DialogInterface.OnCancelListener cancelListener, PopUpGenData data) {
		super(activity, cancelable, cancelListener, data);
	}
	
	public PopUpDialogPortrait(Activity activity, PopUpGenData data) {
		super(activity, data);
	}

	/**
	 * Because nothing is set here, the window size and padding fields stay at zero.
	 */
	@Override
	protected void initLayout() {

	}

	@Override
	protected void initTitleLayout(TextView title) {

	}

	@Override
	protected void initSubTitleLayout(TextView subTitle) {

	}

	@Override
	protected void initDescLayout(TextView desc) {

	}

	@Override
	protected void initIconLayout() {

	}

	@Override
	protected void initPosButtonLayout(Button posButton) {

	}

	@Override
	protected void initNegButtonLayout(Button negButton) {

	}

}
