/*
 * Adds vibration to the shared utilities. The setting lives in the inherited isVibrationEnabled
 * flag and is saved to the app database under "Vibration" as one byte, 1 for on and 0 for off.
 */
package com.telletia.farmslot.utils;

import android.content.Context;
import android.os.Vibrator;

import com.telletia.farmslot.application.AppManager;
import com.telletia.infra.utils.AppGenUtils;

public abstract class AppUtils extends AppGenUtils
{
	public static void setVibrationEnabled(boolean isVibrationEnabledNew) {
		isVibrationEnabled = isVibrationEnabledNew;
		byte vibValue =isVibrationEnabledNew ? (byte)1 : (byte)0;
		AppManager.getInstance().getDB().update("Vibration", new byte[] {vibValue});
	}
	
	public static void vibrateDevice(Context mContext) {
		// Does nothing while disabled; otherwise vibrates for 300 ms.
		if (isVibrationEnabled) {
			Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(300);
		}
	}
}
