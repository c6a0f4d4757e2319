/*
 * Exercises the profile and settings screens: nickname, password, avatar, the
 * complete-registration task list, Facebook sign-in and sign-out, and guest refusal. The helpers
 * open the settings list by row, register a guest and wait for the six avatars, and poll for
 * screen text or for server account text. reconnect restarts the server and taps Reconnect, which
 * checks that the stored login, such as a changed password or a Facebook session, can still log
 * in. Results are checked both on screen and in the server's account dump.
 */
package com.telletia.farmslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.Facebook;
import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.ChangeNickNamePasswordActivity;
import com.telletia.farmslot.screens.CompleteRegisterListActivity;
import com.telletia.farmslot.screens.ImageSelectionActivity;
import com.telletia.farmslot.screens.LoginRegisterActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.WelcomeActivity;
import com.telletia.infra.R;
import com.telletia.infra.protocol.ApplicationGenAPI;

/** Profile and settings: nickname, password, avatar, complete-registration tasks, Facebook. */
public class ProfileTest extends AppTest {
	/** The Facebook user that the stand-in SDK signs in: its token is "fbtoken-" + the app id of res/. */
	private static final String FB_USER = "Facebook User " + ("fbtoken-100000000000000".hashCode() & 0xffffffffL);

	/** Settles until the screen shows text, for at most 10 s. */
	private void await(String text) {
		// At most 100 settles of 100 ms, about 10 s, before the assert reports the screen.
		for (int t = 0; t < 100 && !device.screen().contains(text); t++) {
			device.settle(100);
		}
		assertTrue(device.screen(), device.screen().contains(text));
	}

	private void facebookSignIn() throws Exception {
		device.run("tap BtnFacebook");
		reach(MainMenuActivity.class);
		// After a Facebook sign-in, the header must show the name FB_USER derived from the SDK
		// token.
		await("[" + FB_USER + "]");
	}

	/** A guest completes registration with e-mail, password and name, and reaches the avatar choice. */
	private void register(String name) throws Exception {
		playAsGuest();
		// Row 1 of the main menu list opens registration for a guest.
		device.run("item android:list 1");
		reach(LoginRegisterActivity.class);
		device.run("type EmailEditText " + name + "@farm.com");
		device.run("type PasswordEditText abcde");
		device.run("type ScreenNameEditText " + name);
		device.run("tap BtnAction");
		reach(ImageSelectionActivity.class);
		// Waits up to 10 s for the avatar grid to load six images, but does not assert the count;
		// callers check it when it matters.
		for (int t = 0; t < 100 && ((GridView) device.find("GridImages")).getCount() < 6; t++) {
			device.settle(100);
		}
	}

	/** Opens an item of the main menu's settings list. */
	private void settings(int item) throws Exception {
		// Rows used in the settings list are 2 for the avatar, 3 for the nickname, 4 for the
		// password and 7 for signing out.
		device.run("tap SettingsBtnTop");
		device.run("item android:list " + item);
	}

	/** Taps a row's button in the complete-registration list. */
	private void tapTask(int row) {
		((ListView) device.find("android:list")).getChildAt(row).findViewById(R.id.OptionBtn).performClick();
		// Gives the request started by the click one second to be answered.
		device.settle(1000);
	}

	/** The server goes away and comes back; Reconnect logs in again with the stored login: true when the account is back online. */
	private boolean reconnect() throws Exception {
		// The id is read before the server restarts, so the online check follows the same account.
		String id = AppManager.getInstance().getDB().getAccountId();
		server.stop();
		server.start();
		// Restarting the server drops the connection, which brings up the Reconnect dialog.
		await("[Reconnect]");
		device.run("tap button1");
		return serverShows(id, "online=true");
	}

	private String account(String name) {
		return server.command("show " + name);
	}

	/** Settles until the server shows the account with text, for at most 10 s; true when it does. */
	private boolean serverShows(String name, String text) {
		// Polls the server's account dump for at most 100 settles of 100 ms.
		for (int t = 0; t < 100 && !account(name).contains(text); t++) {
			device.settle(100);
		}
		return account(name).contains(text);
	}

	@Test
	public void nicknameChangeShowsInHeader() throws Exception {
		facebookSignIn();
		settings(3);
		reach(ChangeNickNamePasswordActivity.class);
		device.run("type firstEditBox Farmer Joe");
		device.run("tap BtnAction");
		reach(MainMenuActivity.class);
		await("[Farmer Joe]");
		String id = AppManager.getInstance().getDB().getAccountId();
		// The trailing space in "name=Farmer Joe " makes sure the whole stored name matches, not
		// just its prefix.
		assertTrue(account(id), account(id).contains("name=Farmer Joe "));
	}

	@Test
	public void newPasswordIsUsedByTheStoredLogin() throws Exception {
		register("Bob");
		device.run("back");
		reach(MainMenuActivity.class);
		settings(4);
		reach(ChangeNickNamePasswordActivity.class);
		device.run("type firstEditBox fghij");
		device.run("type secondEditBox fghij");
		device.run("tap BtnAction");
		reach(MainMenuActivity.class);
		// Reconnecting logs in with the stored login, which must now hold the new password.
		assertTrue(device.screen(), reconnect());
		await("[Bob]");
		// Signs out through row 7 and confirms, then logs in by hand with the new password.
		settings(7);
		device.run("tap button1");
		reach(WelcomeActivity.class);
		idle();
		device.run("tap LoginText");
		device.run("type EmailEditText Bob@farm.com");
		device.run("type PasswordEditText fghij");
		device.run("tap BtnAction");
		reach(MainMenuActivity.class);
		await("[Bob]");
	}

	@Test
	public void avatarAndFacebookPictureSetTheAccountImage() throws Exception {
		register("Ann");
		// Registration offers six avatars. Index 2 is the third one, so the stored image URL ends
		// in avatar3.png.
		assertEquals(6, ((GridView) device.find("GridImages")).getCount());
		device.run("item GridImages 2");
		device.run("tap SetProfileImageBtn");
		reach(MainMenuActivity.class);
		assertTrue(AppManager.getInstance().getDB().getAccountImageUrl().endsWith("/avatars/avatar3.png"));
		settings(2);
		reach(ImageSelectionActivity.class);
		// On the avatar screen the Facebook button sets the Facebook picture. The one-second
		// settle lets the change reach the DB.
		device.run("tap BtnFacebook");
		reach(MainMenuActivity.class);
		device.settle(1000);
		assertTrue(AppManager.getInstance().getDB().getAccountImageUrl().endsWith("/avatars/facebook.png"));
	}

	@Test
	public void tasksListValidatesEmailAndConnectsFacebookForTheirBonus() throws Exception {
		register("Cat");
		device.run("back");
		reach(MainMenuActivity.class);
		device.run("item android:list 2");
		device.run("item android:list 0");
		reach(CompleteRegisterListActivity.class);
		// Row 0 is the Facebook task and row 1 the e-mail task, which still shows its Verify
		// button.
		await("[Connect with Facebook (500 coins)] [Verify] [Verify your e-mail (300 coins)]");
		tapTask(1);
		await("[We sent you an email. Please open it to verify your address.]");
		device.run("tap button1");
		// Verifying the e-mail adds 300 coins: 10000 + 300 = 10300.
		assertTrue(account("cat@farm.com"), serverShows("cat@farm.com", "balance=10300 "));
		tapTask(0);
		// After connecting Facebook through row 0, neither task shows its button any more and both
		// show their check image.
		await("[Connect with Facebook (500 coins)] [Verify your e-mail (300 coins)]");
		ListView list = (ListView) device.find("android:list");
		for (int row = 0; row < 2; row++) {
			assertEquals(View.VISIBLE, list.getChildAt(row).findViewById(R.id.CheckImage).getVisibility());
		}
		// Connecting Facebook from the task list leaves the stored login method at 1.
		assertEquals(1, AppManager.getInstance().getDB().getLoginDetailes().getLoginMethod());
		device.run("back");
		reach(MainMenuActivity.class);
		// Both task bonuses end up in the header: 10,000 + 300 + 500 = 10,800.
		await("[10,800]");
	}

	@Test
	public void facebookSignsInFromWelcomeAndKeepsItsSession() throws Exception {
		facebookSignIn();
		assertEquals(ApplicationGenAPI.LOGIN_METHOD_FACEBOOK, AppManager.getInstance().getDB().getLoginDetailes().getLoginMethod());
		// SessionStore holds the session: FBConnect restores it after losing it
		Facebook fb = AppManager.getInstance().getApi().getFBconnect().getFacebook();
		fb.setAccessToken(null);
		AppManager.getInstance().getApi().getFBconnect().restore();
		// The restored token is the one FB_USER is derived from.
		assertEquals("fbtoken-100000000000000", fb.getAccessToken());
		// Reconnecting with the Facebook login brings back the same Facebook user.
		assertTrue(device.screen(), reconnect());
		await("[" + FB_USER + "]");
	}

	@Test
	public void signingOutForgetsTheFacebookSession() throws Exception {
		facebookSignIn();
		settings(7);
		device.run("tap button1");
		reach(WelcomeActivity.class);
		idle();
		// the next start restores what SessionStore holds
		AppManager.getInstance().getApi().getFBconnect().restore();
		// After signing out, restore finds no token.
		assertNull(AppManager.getInstance().getApi().getFBconnect().getFacebook().getAccessToken());
	}

	@Test
	public void facebookCompletesAGuestsRegistration() throws Exception {
		playAsGuest();
		device.run("item android:list 1");
		reach(LoginRegisterActivity.class);
		// The Facebook button on the registration screen completes a guest's registration and goes
		// on to the avatar choice.
		device.run("tap BtnFacebook");
		reach(ImageSelectionActivity.class);
		device.run("back");
		reach(MainMenuActivity.class);
		assertFalse(device.screen(), device.screen().contains("[REGISTER]"));
		String id = AppManager.getInstance().getDB().getAccountId();
		// The account is no longer a guest and holds the 500 coin Facebook bonus: 10000 + 500 =
		// 10500.
		assertTrue(account(id), account(id).contains("guest=false") && account(id).contains("balance=10500 "));
	}

	@Test
	public void nicknameAndPasswordScreensCheckTheirFields() throws Exception {
		facebookSignIn();
		settings(3);
		reach(ChangeNickNamePasswordActivity.class);
		// Only the nickname form shows the abusive-words hint. Submitting it empty gives the
		// invalid screen name toast.
		assertTrue(device.screen(), device.screen().contains("[Please do not use abusive words in your nickname.]"));
		device.run("tap BtnAction");
		assertEquals("This screen name is not valid.", ShadowToast.getTextOfLatestToast());
		device.run("back");
		reach(MainMenuActivity.class);
		settings(4);
		reach(ChangeNickNamePasswordActivity.class);
		assertFalse(device.screen(), device.screen().contains("abusive"));
		device.run("type firstEditBox abcd");
		device.run("type secondEditBox abcd");
		device.run("tap BtnAction");
		// A four-character password is refused.
		assertEquals("The new password is not valid.", ShadowToast.getTextOfLatestToast());
		device.run("type firstEditBox abcdefgh");
		device.run("type secondEditBox abcdx");
		device.run("tap BtnAction");
		// Passwords of 8 and 5 characters that differ give the mismatch toast. The screen stays
		// open, and the server keeps the old name.
		assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
		assertTrue(device.top() instanceof ChangeNickNamePasswordActivity);
		String id = AppManager.getInstance().getDB().getAccountId();
		assertTrue(account(id), account(id).contains("name=" + FB_USER + " "));
	}

	@Test
	public void takenNicknameIsRefusedAndTheAccountStaysAsItWas() throws Exception {
		facebookSignIn();
		// another player, registered straight on the server
		try (Socket s = new Socket("localhost", 9339)) {
			OutputStream out = s.getOutputStream();
			out.write("~Type=Register|RegisterMethod=2\0".getBytes());
			InputStream in = s.getInputStream();
			for (int zeros = 0, b; zeros < 2 && (b = in.read()) >= 0;) {
				zeros += b == 0 ? 1 : 0;
			}
		}
		settings(3);
		reach(ChangeNickNamePasswordActivity.class);
		// The account registered above is expected to be named Guest1001, so this nickname is
		// taken.
		device.run("type firstEditBox Guest1001");
		device.run("tap BtnAction");
		await("[The screen name Guest1001 is taken.]");
		assertTrue(device.top() instanceof ChangeNickNamePasswordActivity);
		String id = AppManager.getInstance().getDB().getAccountId();
		assertTrue(account(id), account(id).contains("name=" + FB_USER + " "));
		// Both the server and the app's DB keep the Facebook name after the refusal.
		assertEquals(FB_USER, AppManager.getInstance().getDB().getAccountNickName());
	}

	@Test
	public void guestIsBarredFromSettings() throws Exception {
		playAsGuest();
		// For a guest, settings row 3 gives the guest dialog instead of the nickname screen, and
		// OK leads to registration.
		settings(3);
		await("[Guests cannot do this. Please complete your registration.]");
		assertTrue(device.top() instanceof MainMenuActivity);
		device.run("tap button1");
		reach(LoginRegisterActivity.class);
	}
}
