/*
 * Walks through start-up and sign-in: guest play, completing registration, a name that is already
 * taken, e-mail and password login, field checks done before sending, password recovery, the main
 * menu's rows, and exit. registerAsFarmer creates a known account and signOut returns to the
 * welcome screen, so later tests can log in to an account that already exists. Results are checked
 * in the screen dump, in intents sent to other apps and in the server's account dump.
 */
package com.telletia.farmslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;

import com.telletia.farmslot.screens.ForgotPasswordActivity;
import com.telletia.farmslot.screens.ImageSelectionActivity;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.WelcomeActivity;

/** Start-up, guest play, login, registration, forgot password, the main menu and exit. */
public class StartAndLoginTest extends AppTest {

	@Test
	public void guestReachesMainMenuWithBalance() throws Exception {
		playAsGuest();
		String screen = device.screen();
		// A new guest is Guest1000 with 10,000 coins.
		assertTrue(screen, screen.contains("[Guest1000]") && screen.contains("[10,000]"));
	}

	/** A guest completes the registration from the main menu and signs out. */
	private void registerAsFarmer() throws Exception {
		playAsGuest();
		// Row 1 of the main menu list opens the registration form for a guest.
		device.run("item list 1");
		device.run("type ScreenNameEditText Farmer");
		device.run("type EmailEditText farmer@example.com");
		device.run("type PasswordEditText secret1");
		device.run("tap BtnAction");
		reach(ImageSelectionActivity.class);
		// Back skips the avatar choice.
		device.run("back");
		reach(MainMenuActivity.class);
	}

	private void signOut() throws Exception {
		device.run("tap SettingsBtnTop");
		// Settings row 7 asks for confirmation before signing out.
		device.run("item list 7");
		assertTrue(device.screen(), device.screen().contains("Are you sure you want to sign out?"));
		device.run("tap button1");
		reach(WelcomeActivity.class);
		idle();
	}

	@Test
	public void guestCompletesRegistration() throws Exception {
		registerAsFarmer();
		assertTrue(device.screen(), device.screen().contains("[Farmer]"));
		// The server's Farmer account holds the e-mail given at registration.
		assertTrue(server.command("show Farmer"), server.command("show Farmer").contains("farmer@example.com"));
	}

	@Test
	public void registrationWithATakenNameIsRefused() throws Exception {
		registerAsFarmer();
		signOut();
		playAsGuest();
		device.run("item list 1");
		device.run("type ScreenNameEditText Farmer");
		device.run("type EmailEditText other@example.com");
		device.run("type PasswordEditText secret2");
		device.run("tap BtnAction");
		// The form stays open with a dialog, and the server has no account for the second e-mail;
		// show answers with its usage text.
		assertTrue(device.screen(), device.top() instanceof LoginRegisterActivity && device.dialog() != null);
		assertTrue(server.command("show other@example.com").startsWith("usage"));
	}

	@Test
	public void loginWithScreenNameAndPassword() throws Exception {
		registerAsFarmer();
		signOut();
		device.run("tap LoginText");
		device.run("type EmailEditText farmer@example.com");
		device.run("type PasswordEditText wrong1");
		device.run("tap BtnAction");
		// A wrong password gives a dialog. After it closes, only the password is typed again,
		// because the e-mail field keeps its text.
		assertTrue(device.screen(), device.screen().contains("Wrong screen name or password."));
		device.run("tap button1");
		device.run("type PasswordEditText secret1");
		device.run("tap BtnAction");
		reach(MainMenuActivity.class);
		assertTrue(device.screen(), device.screen().contains("[Farmer]"));
	}

	@Test
	public void loginFieldsAreCheckedBeforeSending() throws Exception {
		device.run("tap LoginText");
		device.run("type PasswordEditText secret1");
		// An empty e-mail is caught on the device with a toast.
		assertTrue(device.run("tap BtnAction").contains("toast: Please enter a valid email address."));
		device.run("type EmailEditText farmer@example.com");
		device.run("type PasswordEditText abcd");
		// A four-character password also gets a toast, and no dialog opens.
		assertTrue(device.run("tap BtnAction").contains("toast: "));
		assertNull(device.dialog());
	}

	@Test
	public void forgotPasswordReachesTheServer() throws Exception {
		registerAsFarmer();
		signOut();
		device.run("tap LoginText");
		device.run("tap BtnForgotPassword");
		reach(ForgotPasswordActivity.class);
		device.run("type EmailEditText farmer");
		// An address without a domain is refused on the device before anything is sent.
		assertTrue(device.run("tap btnRecover").contains("toast: Please enter a valid email address."));
		device.run("type EmailEditText farmer@example.com");
		device.run("tap btnRecover");
		assertTrue(device.screen().contains("We sent you an email"));
		device.run("tap button1");
		// After the confirmation, the login screen must return within 3000 ms.
		assertTrue(device.screen(), device.waitFor(LoginRegisterActivity.class, 3000));
		// The server's account lists the password recovery mail it sent.
		assertTrue(server.command("show Farmer"), server.command("show Farmer").contains("mails=[Password recovery"));
	}

	@Test
	public void mainMenuModesHelpAndRateUs() throws Exception {
		playAsGuest();
		// Main menu row 3 opens the free coins screen, and the settings button opens SETTINGS.
		assertTrue(device.run("item list 3"), device.screen().contains("[GET FREE COINS] [ACMEWORKS GAMES]"));
		device.run("back");
		assertTrue(device.run("tap SettingsBtnTop").contains("[SETTINGS]"));
		device.run("back");
		String main = device.screen();
		assertTrue(main, main.contains("[PLAY NOW]"));
		device.run("item list 5");
		assertTrue(device.screen(), device.screen().contains("Please rate us"));
		// Row 5 asks for a rating, and its first button sends the game's market link to another
		// app.
		device.run("tap button1");
		assertEquals("market://details?id=com.telletia.farmslotplus", device.outside.get(0).getDataString());
		device.run("item list 7");
		// Row 7 opens a dialog whose WebView loads the help page.
		assertEquals("http://localhost:9340/help.html", shadowOf(webView(device.dialog().getWindow().getDecorView())).getLastLoadedUrl());
	}

	@Test
	public void exitAsksFirstWithTheTextForTheBalance() throws Exception {
		playAsGuest();
		// With a balance of 10,000, back on the main menu asks the plain exit question.
		assertTrue(device.run("back"), device.screen().contains("[Are you sure you want to exit?]"));
		// button2 cancels and keeps the main menu open.
		device.run("tap button2");
		assertTrue(device.screen(), device.top() instanceof MainMenuActivity && !device.screen().contains("exit?"));
		device.run("back");
		device.run("tap button1");
		// Confirming exit finishes every screen.
		assertNull(device.top());
	}
}
