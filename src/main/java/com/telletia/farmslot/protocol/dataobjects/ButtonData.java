/*
 * Extends the shared button data with a screen action. getScreenButtonAction returns an Action
 * that, when run, picks a target activity from a screen type code and asks AppManager to switch to
 * it. The three constructors pass their arguments straight to ButtonGenData.
 */
package com.telletia.farmslot.protocol.dataobjects;

import android.app.Activity;
import android.content.Intent;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.PaymentMethodsActivity;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;

public class ButtonData extends ButtonGenData {

	public ButtonData(Enum<?> buttonName, int buttonType, String msg) {
		super(buttonName, buttonType, msg);
	}

	public ButtonData(StringProtocol st, String name) throws Exception {
		super(st, name);
	}
	
	public ButtonData(Action buttonAction, String msg, String closeType) {
		super(buttonAction, msg, closeType);
	}

	/**
	 * activity and screenType are captured here and used only when the Action runs; runAction
	 * returns false on every path.
	 */
	@Override
	public Action getScreenButtonAction(final Activity activity, final int screenType) {
		Action buttonAction = new Action(false) {

			@Override
			protected boolean runAction() {
				Class newActivity = null;
				Intent intent = new Intent();
				boolean finishCurr = false;
				// Codes 1, 2 and 8 open LoginRegisterActivity (1 with ScreenMode 0, 2 with
				// ScreenMode 1, 8 with no mode) and ask to close the current screen; 3 opens
				// PaymentMethodsActivity with Currency 5 and keeps it. Any other code leaves
				// newActivity null, so the action does nothing.
				switch (screenType) {
					case 1:
						newActivity = LoginRegisterActivity.class;
						intent.putExtra("ScreenMode", 0);
						finishCurr = true;
						break;
					case 2:
						newActivity = LoginRegisterActivity.class;
						intent.putExtra("ScreenMode", 1);
						finishCurr = true;
						break;
					case 3:
						newActivity = PaymentMethodsActivity.class;
						intent.putExtra("Currency", 5);
						break;
					case 8:
						newActivity = LoginRegisterActivity.class;
						finishCurr = true;
						break;
				}
				// the main menu is never closed
				boolean closeLogin = finishCurr;
				if (finishCurr && activity instanceof MainMenuActivity) {
					closeLogin = false;
				}
				if (newActivity != null) {
					// No switch happens when the caller already is the target, e.g. code 1 run
					// from inside LoginRegisterActivity.
					if (!newActivity.isInstance(activity)) {
						intent.setClass(activity, newActivity);
						AppManager.getInstance().setActivity(activity, intent, null, null, closeLogin);
					}
				}
				return false;
			}
		};
		return buttonAction;
	}
}
