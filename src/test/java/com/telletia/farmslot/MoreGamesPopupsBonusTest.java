/*
 * Covers the more-games list, server-pushed popups and their button actions, server errors, lost
 * connections, the widget and shortcut bonuses, and the launch receivers. Server state comes from
 * show(), which dumps the account whose id the app's local DB holds at that moment. Most waits go
 * through until, which settles the device in 100 ms steps. popup has the server push a dialog and
 * waits for it, and loggedInAgain waits until the server reports the account online with no dialog
 * left. Intents the app sends to other apps are read from device.outside.
 */
package com.telletia.farmslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.CompleteRegisterListActivity;
import com.telletia.farmslot.screens.DownloadGamesListActivity;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.PaymentMethodsActivity;
import com.telletia.farmslot.screens.SelectAddressActivity;
import com.telletia.infra.R;
import com.telletia.infra.utils.AppGenUtils;

/** More games, server popups, errors and reconnect, widget bonus and receivers. */
public class MoreGamesPopupsBonusTest extends AppTest {
	/**
	 * Extra added to a broadcast that names the app's package; the launch receiver test shows that
	 * without it nothing is launched.
	 */
	private static final String PKG = "packageName=com.telletia.farmslotplus";

	private String show() {
		// The id is read from the app's DB on each call, so it follows whichever account is logged
		// in now.
		return server.command("show " + AppManager.getInstance().getDB().getAccountId());
	}

	/** Settles until ok holds, for at most 15 s. */
	private void until(BooleanSupplier ok) {
		// At most 150 settles of 100 ms, so about 15 s of device time, and none if ok already
		// holds. A failure prints both the screen and the server's account.
		for (int t = 0; t < 150 && !ok.getAsBoolean(); t++) device.settle(100);
		assertTrue(device.screen() + "\n" + show(), ok.getAsBoolean());
	}

	private String waitText(String text) {
		until(() -> device.screen().contains(text));
		return device.screen();
	}

	/** The player is logged in again and no popup or loading dialog is left. */
	private void loggedInAgain() {
		until(() -> show().contains("online=true") && device.dialog() == null);
	}

	private String popup(String args) throws Exception {
		// The arguments are the account, a title with underscores for spaces, and the text; each
		// "|" then adds a button as type,label[,parameter]. For example, "Guest1000 Harvest_time
		// Your crops are ready|Close,Thanks" shows the title "Harvest time" and a Thanks button.
		assertTrue(server.command("popup " + args).startsWith("popup sent"));
		return waitText("dialog:");
	}

	private void signInWithFacebook() throws Exception {
		device.run("tap BtnFacebook");
		reach(MainMenuActivity.class);
	}

	@Test
	public void moreGamesListsTheServersGamesAndOpensADownloadLink() throws Exception {
		signInWithFacebook();
		// Row 2 of the main menu, then row 1 of the list it opens, leads to the downloads screen.
		device.run("item list 2");
		device.run("item list 1");
		reach(DownloadGamesListActivity.class);
		String screen = waitText("[Bingo nights in the barn]");
		assertTrue(screen, screen.contains("[Poker with the animals of the farm]") && screen.contains("[DOWNLOAD]"));
		device.run("tap DownloadBtn");
		// The download button sends a market link for the listed game to another app, and the
		// server's account then shows game 12 in its games map.
		assertEquals("market://details?id=com.example.farmpoker", device.outside.get(0).getDataString());
		assertTrue(show(), show().contains("games={12=false}"));
	}

	@Test
	public void serverPopupShowsItsTextAndKeepAliveGetsPong() throws Exception {
		playAsGuest();
		String screen = popup("Guest1000 Harvest_time Your crops are ready|Close,Thanks");
		assertTrue(screen, screen.contains("[Harvest time]") && screen.contains("[Your crops are ready]") && screen.contains("[Thanks]"));
		device.run("tap button1");
		assertNull(device.screen(), device.dialog());
		// as the API's pinger does every 180 s
		AppManager.getInstance().getApi().ping(true);
		device.settle(1000);
		assertTrue(show(), show().contains("keepAlives=1"));
		assertNull(device.screen(), device.dialog());
	}

	@Test
	public void widgetLaunchClaimsTheBonusIntoTheBalance() throws Exception {
		playAsGuest();
		device.run("home");
		// With the package extra, the widget broadcast brings the main menu back and adds 1,000,
		// so the balance goes from 10,000 to 11,000.
		device.run("broadcast com.telletia.farmslotplus.STARTED_FROM_WIDGET " + PKG);
		assertTrue(device.screen(), device.screen().startsWith("MainMenuActivity"));
		waitText("[11,000]");
		// nothing in this game offers the home-screen shortcut; its bonus comes as an AccountBalanceUpdate
		AppGenUtils.createHomeScreenShortcut(SelectAddressActivity.class.getName(), R.string.app_name, R.drawable.icon);
		waitText("[11,500]");
		assertTrue(show(), show().contains("balance=11500"));
	}

	@Test
	public void popupButtonsLinkNotifyScreenCloseScreenAndExit() throws Exception {
		playAsGuest();
		popup("Guest1000 News Read more|Link,Open,http://localhost:9340/help.html|Notify,Claim,gift42");
		// button1 is the popup's first button (Link), which opens its URL in another app; button2
		// below is the Notify button, which sends gift42 to the server.
		device.run("tap button1");
		assertEquals("http://localhost:9340/help.html", device.outside.get(0).getDataString());
		popup("Guest1000 News Claim it|Link,Open,http://localhost:9340/help.html|Notify,Claim,gift42");
		device.run("tap button2");
		assertTrue(show(), show().contains("notifies=[gift42]"));
		popup("Guest1000 Sale Coins on sale|Screen,Buy,3");
		// A Screen button with parameter 3 opens the payment methods screen.
		device.run("tap button1");
		reach(PaymentMethodsActivity.class);
		popup("Guest1000 Sale Sold out|CloseScreen,Back");
		// CloseScreen closes the top screen and returns to the main menu.
		device.run("tap button1");
		reach(MainMenuActivity.class);
		popup("Guest1000 Bye Closing time|Exit,Quit");
		device.run("tap button1");
		// Exit finishes every screen, so nothing is left on top.
		assertNull(device.screen(), device.top());
	}

	@Test
	public void serverErrorWithButtonsEndsThePendingRequest() throws Exception {
		signInWithFacebook();
		device.run("item list 2");
		device.run("item list 0");
		reach(CompleteRegisterListActivity.class);
		waitText("[Verify]");
		((ListView) device.find("list")).getChildAt(1).findViewById(R.id.OptionBtn).performClick();
		waitText("dialog:");
		device.run("tap button1");
		String screen = waitText("[This account has no e-mail address.]");
		assertTrue(screen, screen.contains("[Add e-mail]") && screen.contains("[Later]"));
		// No ProgressDialog may still be showing: the server's error has ended the request that
		// was waiting.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertTrue(!(d instanceof ProgressDialog) || !d.isShowing());
		// The error's first button, Add e-mail, opens the login/register screen.
		device.run("tap button1");
		reach(LoginRegisterActivity.class);
	}

	@Test
	public void lostConnectionReconnectsAndFallsBackToTheOriginalServer() throws Exception {
		playAsGuest();
		server.stop();
		// Stopping the server brings up the connection-problem dialog. The server is started again
		// before tapping, so the retry can log in.
		waitText("[There is a problem with the connection. Please try again.]");
		server.start();
		device.run("tap button1");
		loggedInAgain();
		// as a redirect does: the next request goes to a port where no server listens
		AppManager.getInstance().getApi().changeConnectorAddressAndPort("localhost", 9341, null);
		AppManager.getInstance().getApi().getAccountInfo(false);
		waitText("[There is a problem with the connection. Please try again.]");
		// The first retry still uses the bad address and fails again. The second dialog's button
		// then reconnects, and loggedInAgain proves it reached the running server.
		device.run("tap button1");
		waitText("[Unable to establish connection to the server. Click to reconnect to the main menu]");
		device.run("tap button1");
		loggedInAgain();
	}

	@Test
	public void launchReceiverMovesTheScreenAndKeepsTheWidgetFlagUntilTheAppComesBack() throws Exception {
		playAsGuest();
		device.run("home");
		// The move-screen broadcast, with its screen extras and the package, opens the
		// login/register screen from the home screen.
		device.run("broadcast com.telletia.intent.action.MOVE_SCREEN screen=#12 param1=1 " + PKG);
		reach(LoginRegisterActivity.class);
		device.run("back");
		reach(MainMenuActivity.class);
		device.run("home");
		// without a package name nothing is launched: the bonus waits for the app's next screen
		device.run("broadcast com.telletia.farmslotplus.STARTED_FROM_WIDGET");
		// Without the package extra the balance stays at 10000 until the app is launched, and only
		// then does 11,000 appear.
		assertTrue(show(), show().contains("balance=10000"));
		device.run("launch");
		waitText("[11,000]");
	}

	@Test
	public void withoutNetworkTheProblemOffersSettingsAndReconnectsWhenTheNetworkIsBack() throws Exception {
		playAsGuest();
		device.run("network off");
		server.stop();
		// With the network off as well as the server down, the dialog offers Settings and
		// Reconnect.
		String screen = waitText("[Settings]");
		assertTrue(screen, screen.contains("[Reconnect]"));
		device.run("tap button1");
		// Settings sends the wireless settings intent to another app.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, device.outside.get(0).getAction());
		device.run("home");
		server.start();
		device.run("network on");
		device.run("launch");
		// Once the network and server are back, launching shows the connection problem, and
		// tapping reconnects.
		waitText("[There is a problem with the connection. Please try again.]");
		device.run("tap button1");
		loggedInAgain();
	}
}
