/*
 * Base for dialogs that report a type code and a DataObject through getType and getData; both
 * constructors only pass their arguments on to Dialog.
 */
package com.telletia.infra.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telletia.infra.protocol.dataobjects.DataObject;

public abstract class BasicDialog extends Dialog {

	public abstract int getType();

	public abstract DataObject getData();

	public BasicDialog(Context context, int theme) {
		super(context, theme);

	}

	public BasicDialog(Activity activity, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(activity, cancelable, cancelListener);

	}

}
