/*
 * Drives the coin-buying screens and checks them against the game server. A guest is sent to
 * registration, a device without telephony loses one method, and a registered player tries every
 * method twice with each attempt ending unpaid. Assertions read the rendered screen text, the
 * server's account dump and Robolectric's list of shown dialogs. The helpers notifies and pages
 * count server purchase reports and web pay pages, and until keeps the device running so that
 * asynchronous answers arrive before anything is asserted.
 */
package com.telletia.farmslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.telletia.farmslot.screens.FarmSelectionActivity;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.PaymentMethodsActivity;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.DialogWebView;

/** Buy coins: the payment methods and their options, each ending unpaid on the stand-ins. */
public class BuyCoinsTest extends AppTest {
	/**
	 * The five method labels in the order the screen dump lists them, so MainItemLayout row 0 is
	 * the first label and row 4 the last.
	 */
	private static final String METHODS = "[Pay with PayPal] [Pay with a credit card] [Pay with Zong] [Pay with Google Play] [Pay with your mobile bill]";

	@Test
	public void buyCoinsFromTheMainMenuAndTheGameMenuAsAGuest() throws Exception {
		playAsGuest();
		// For a guest, row 2 of the main menu list opens the payment methods.
		String s = device.run("item android:id/list 2");
		assertTrue(s, s.contains("[BUY FARM COINS] " + METHODS));
		s = device.run("press MainItemLayout 0");
		// The second pack shows the +20% tag and the total of that pack.
		assertTrue(s, s.contains("[PayPal] [5000 coins] [Coins] [Buy  $4.99] [12000 coins] [Coins] [Buy  $9.99] [+20%] [Total 12000 gold coins]"));
		// A guest is refused at the buy button, and the dialog's OK leads to registration.
		s = device.run("press BuyBtn 0");
		assertTrue(s, s.contains("dialog: [OK] [Guests cannot do this. Please complete your registration.]"));
		device.run("tap button1");
		reach(LoginRegisterActivity.class);
		device.run("back");
		reach(PaymentMethodsActivity.class);
		// Back from registration returns to the full method list.
		assertTrue(device.run("back"), device.screen().contains("[BUY FARM COINS] " + METHODS));
		device.run("back");
		reach(MainMenuActivity.class);
		device.run("item android:id/list 0");
		reach(FarmSelectionActivity.class);
		device.run("item GridImages 0");
		reach(GameActivity.class);
		// The game's options menu opens the same payment screen, and back returns to the game
		// instead of the main menu.
		device.run("menu buy_chips_menu");
		reach(PaymentMethodsActivity.class);
		device.run("back");
		reach(GameActivity.class);
	}

	@Test
	public void zongNeedsTelephonyAndTheBestValueOptionIsMarked() throws Exception {
		// Clearing every system feature removes telephony, so one method drops out of the list
		// while the other four stay in order.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).clearSystemAvailableFeatures();
		playAsGuest();
		// no telephony: no Zong; the market's billing service answers, so the in-app check keeps Google
		String s = device.run("item android:id/list 2");
		assertTrue(s, s.contains("[BUY FARM COINS] [Pay with PayPal] [Pay with a credit card] [Pay with Google Play] [Pay with your mobile bill]"));
		device.run("press MainItemLayout 2");
		GridView options = (GridView) device.find("PaymentGridView");
		assertEquals(3, options.getChildCount());
		for (int i = 0; i < 3; i++) {
			// Only index 2, the last of the three options, has its BestValue badge VISIBLE;
			// indices 0 and 1 must be INVISIBLE.
			assertEquals("option " + i, i == 2 ? View.VISIBLE : View.INVISIBLE, options.getChildAt(i).findViewById(R.id.BestValue).getVisibility());
		}
	}

	@Test
	public void eachPathAnswersUnpaidLeavesTheBalanceAndTheScreenUsable() throws Exception {
		// Guests are refused at the buy button, so the guest first registers as Farmer and backs
		// out of the avatar choice.
		playAsGuest();
		device.run("item android:id/list 1");
		device.run("type ScreenNameEditText Farmer");
		device.run("type EmailEditText farmer@example.com");
		device.run("type PasswordEditText secret1");
		device.run("tap BtnAction");
		device.run("back");
		reach(MainMenuActivity.class);
		// For a registered player the payment methods sit at row 1 of the list instead of row 2.
		assertTrue(device.run("item android:id/list 1"), device.screen().contains(METHODS));
		// Running count of web pay pages expected so far, carried across all methods.
		int web = 0;
		for (int m = 0; m < 5; m++) {
			// Server PaymentMethod codes for rows 0 to 4; notifies matches these against the
			// account dump.
			int code = new int[] { 1, 2, 3, 4, 7 }[m];
			device.run("press MainItemLayout " + m);
			// twice: the first unpaid answer must leave the options usable
			for (int i = 1; i <= 2; i++) {
				// n and w are final copies for the lambda below. Codes 3 and 4 show no page, so
				// web stays the same for them and grows by one for the others. For example, row 0
				// gives w=1,2, row 1 gives 3,4, rows 2 and 3 keep 4, and row 4 gives 5,6.
				int n = i, w = code == 3 || code == 4 ? web : ++web;
				device.press("BuyBtn", 1);
				// Code 4 answers with a failure dialog that must be dismissed, otherwise the wait
				// below never sees dialog()==null.
				if (code == 4) {
					until(() -> device.screen().contains("dialog: [OK] [Your purchase attempt failed. Please try again later.]"));
					device.run("tap button1");
				}
				// PayPal, credit and the mobile bill show the server's page, which ends at its cancel URL
				until(() -> device.dialog() == null && (code == 3 || code == 4 ? notifies(code) == n : pages() == w));
				assertTrue(device.screen(), device.top() instanceof PaymentMethodsActivity);
			}
			device.run("back");
		}
		String account = server.command("show Farmer");
		// The balance stays at 10000 after all ten attempts. Codes 1 and 2 each left two reports
		// and code 7 none.
		assertTrue(account, account.contains("balance=10000") && notifies(1) == 2 && notifies(2) == 2 && notifies(7) == 0);
		device.run("back");
		reach(MainMenuActivity.class);
		assertTrue(device.screen(), device.screen().contains("[Farmer] [10,000]"));
	}

	/** The ServerNotify purchase reports the server recorded for this payment method. */
	private int notifies(int code) {
		// With limit -1 the split keeps a trailing empty piece, so the piece count is always one
		// more than the number of matches. For example, two "PaymentMethod=3|" entries give 3
		// pieces and a count of 2. The trailing pipe keeps code 1 from matching
		// "PaymentMethod=12|".
		return server.command("show Farmer").split("PaymentMethod=" + code + "\\|", -1).length - 1;
	}

	/** The pay pages (web dialogs) shown so far. */
	private static long pages() {
		// distinct counts a dialog object only once even if the shown-dialog list holds it more
		// than once.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogWebView).distinct().count();
	}

	/** Lets the device run until done, for at most 20 s. */
	private void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		// Settles at least once, in 200 ms steps, until done holds or 20 s of wall time pass. The
		// assert below checks done again and prints the screen if it still fails.
		do device.settle(200); while (!done.getAsBoolean() && System.currentTimeMillis() < end);
		assertTrue(device.screen(), done.getAsBoolean());
	}
}
