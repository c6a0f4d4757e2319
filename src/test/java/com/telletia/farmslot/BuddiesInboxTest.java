/*
 * Drives the app as the guest Guest1000 against the test game server, while Peer objects open
 * their own sockets as further guests that register and send conversation messages. The server
 * names guests in order of registration, so the app is Guest1000 and the peers follow as
 * Guest1001, Guest1002 and so on, which the assertions on names rely on. Each step waits for the
 * app's database count or for text on the screen before acting, because the app takes in server
 * messages on background connections. Screen text is matched as bracketed items in the order they
 * appear.
 */
package com.telletia.farmslot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.Test;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.InboxActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.PlayerInfoListActivity;
import com.telletia.infra.R;

/** Buddies and leaderboard, inbox: the app's guest and other players on their own connections. */
public class BuddiesInboxTest extends AppTest {
	/**
	 * Positions of the menu entries in the main menu's list, passed to menu.
	 */
	private static final int MESSAGES = 4, LEADERBOARD = 6;

	/** Another player: a guest registered on its own connection, speaking the protocol as the client does. */
	static final class Peer {
		final Socket socket;
		final String id;

		Peer() throws IOException {
			socket = new Socket("localhost", 9339);
			socket.setSoTimeout(10000);
			// Blocks until the server answers with LoginInfo, whose Account.AccountId becomes the
			// peer's id.
			id = send("~Type=Register|RegisterMethod=2|GameId=3", "LoginInfo").get("Account.AccountId");
		}

		/** Sends msg (none when null) and reads until a message of that type arrives. */
		Map<String, String> send(String msg, String type) throws IOException {
			if (msg != null) {
				// Each protocol message ends with a NUL byte.
				socket.getOutputStream().write((msg + "\0").getBytes(StandardCharsets.UTF_8));
			}
			// Messages of other types are skipped; if the wanted type never comes, the 10 s socket
			// timeout ends the wait with an exception.
			while (true) {
				Map<String, String> m = read();
				if (type.equals(m.get("~Type"))) {
					return m;
				}
			}
		}

		private Map<String, String> read() throws IOException {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// Stops at the NUL terminator (read returns 0) or at end of stream (-1).
			for (int b; (b = in.read()) > 0;) {
				buf.write(b);
			}
			Map<String, String> m = new HashMap<>();
			// Each pair splits at its first '=', so "~Type=LoginInfo|Account.AccountId=42" gives
			// the two keys with values "LoginInfo" and "42"; a pair without '=' is stored whole
			// under an empty key.
			for (String pair : buf.toString(StandardCharsets.UTF_8).split("\\|")) {
				m.put(pair.substring(0, Math.max(0, pair.indexOf('='))), pair.substring(pair.indexOf('=') + 1));
			}
			return m;
		}

		void message(String to, String text) throws IOException {
			// Waits for the next NewConversationMessage on this peer's socket before returning.
			send("~Type=NewConversationMessage|BuddyId=" + to + "|MessageText=" + text, "NewConversationMessage");
		}
	}

	/** The app ends as on exit, so that its connection threads don't reach into the next test's screens. */
	private String myId() {
		// Takes the id from the server's description of the app's guest, between its fourth
		// character and the first space.
		String show = server.command("show Guest1000");
		return show.substring(3, show.indexOf(' '));
	}

	/** Once the app has taken in the other players' messages (n conversations with news), picks a main menu item. */
	private void menu(int item, int news) throws Exception {
		reach(MainMenuActivity.class);
		// Waits up to 10 s for the count of conversations with news; the welcome system message
		// counts as one, so a single peer's message makes 2.
		for (int t = 0; t < 100 && AppManager.getInstance().getDB().getNewConversationsCount() != news; t++) {
			device.settle(100);
		}
		// Gives the list time to lay out before an item is picked.
		device.settle(300);
		device.run("item android:id/list " + item);
	}

	/** Settles until the screen passes the check (at most 15 s); returns the screen. */
	private String until(Predicate<String> check) {
		// 150 steps of 100 ms give 15 s; the last screen is returned even if the check failed, so
		// an assertion can print it.
		for (int t = 0; t < 150 && !check.test(device.screen()); t++) {
			device.settle(100);
		}
		return device.screen();
	}

	private String await(String text) {
		return until(s -> s.contains(text));
	}

	private ListView list() {
		return (ListView) device.find("android:id/list");
	}

	/** Brings row n of the shown list on screen. */
	private View row(int n) {
		list().setSelection(n);
		device.settle(300);
		// getChildAt counts only visible children, so row 20 with the first visible at 15 is child
		// 5.
		return list().getChildAt(n - list().getFirstVisiblePosition());
	}

	/** Picks item n of the shown list popup. */
	private void pick(int n) {
		((AlertDialog) device.dialog()).getListView().performItemClick(null, n, n);
		// Lets the popup close and the chosen action reach the server.
		device.settle(1000);
	}

	private void tapRow(int n, String waitFor) {
		row(n).performClick();
		await(waitFor);
	}

	private void page(int row, String waitFor) {
		// Each page ends in a row whose button moves to the next or previous page.
		row(row).findViewById(R.id.ActionBtn).performClick();
		await(waitFor);
	}

	private boolean bold(int n) {
		Typeface t = ((TextView) row(n).findViewById(R.id.PlayerName)).getTypeface();
		// A row with no typeface set counts as not bold.
		return t != null && t.getStyle() == Typeface.BOLD;
	}

	/** The inbox's buddies list (CREATE NEW). */
	private void buddies(int news) throws Exception {
		menu(MESSAGES, news);
		reach(InboxActivity.class);
		device.run("tap BuddyBtn");
		reach(PlayerInfoListActivity.class);
	}

	@Test
	public void leaderboardAndBuddiesListPlayersAndABuddyIsRemoved() throws Exception {
		playAsGuest();
		// This balance puts the app's guest above the peers, whose 10,000 places them second and
		// third.
		server.command("balance Guest1000 12000");
		Peer a = new Peer(), b = new Peer();
		a.message(myId(), "Hi");
		b.message(myId(), "Hello");
		menu(LEADERBOARD, 3);
		reach(PlayerInfoListActivity.class);
		String s = await("[Leaderboard (3)]");
		assertTrue(s, s.contains("[Leaderboard (3)] [Guest1000] [Position] [#1] [12,000] [0] [Guest1001] [Position] [#2] [10,000] [0] [Guest1002]"));
		device.run("back");
		buddies(3);
		s = await("[Friends (2)]");
		assertTrue(s, s.contains("[Friends (2)] [Guest1001]") && s.contains("[Guest1002]"));
		row(0).performLongClick();
		device.settle(300);
		// Item 2 of the long-click popup removes the buddy; button1 confirms it.
		pick(2);
		device.run("tap button1");
		s = await("[Friends (1)]");
		assertTrue(s, s.contains("[Friends (1)] [Guest1002]") && !s.contains("Guest1001") && device.dialog() == null);
		// The server keeps only the second peer as a buddy after the removal.
		assertTrue(server.command("show Guest1000"), server.command("show Guest1000").contains("buddies=[" + b.id + "]"));
		row(0).performClick();
		reach(InboxActivity.class);
		s = await("[Hello]");
		assertTrue(s, s.contains("[Guest1002] [Reply]"));
		// No client error reported to the server may name the app's guest.
		assertFalse(server.clientErrors.toString(), server.clientErrors.toString().contains(myId()));
	}

	@Test
	public void leaderboardPagesForwardAndBack() throws Exception {
		playAsGuest();
		// With the app, 25 players: the first page shows 20 and a NEXT row (21), the second a
		// PREVIOUS row and 5 players (6).
		for (int i = 0; i < 24; i++) {
			new Peer();
		}
		menu(LEADERBOARD, 1);
		reach(PlayerInfoListActivity.class);
		await("[Leaderboard (25)]");
		assertEquals(21, list().getCount());
		page(20, "[PREVIOUS]");
		assertEquals(6, list().getCount());
		assertTrue(device.screen(), device.screen().contains("[Leaderboard (25)] [PREVIOUS] [Guest1020] [Position] [#21]"));
		row(5);
		assertTrue(device.screen(), device.screen().contains("[Guest1024] [Position] [#25]") && !device.screen().contains("[NEXT"));
		page(0, "[#1]");
		assertEquals(21, list().getCount());
		assertTrue(device.screen(), device.screen().contains("[Leaderboard (25)] [Guest1000] [Position] [#1]"));
	}

	@Test
	public void aBuddiesPageStaysOnTheBuddiesTab() throws Exception {
		playAsGuest();
		// This peer sends nothing, so it is no buddy; the 21 that message become buddies Guest1002
		// to Guest1022, and with the welcome message the news count is 22.
		new Peer();
		for (int i = 0; i < 21; i++) {
			new Peer().message(myId(), "Hi");
		}
		buddies(22);
		await("[Friends (21)]");
		assertEquals(21, list().getCount());
		page(20, "[PREVIOUS]");
		String s = device.screen();
		// A PREVIOUS row and the 21st buddy.
		assertEquals(2, list().getCount());
		assertTrue(s, s.contains("[Friends (21)] [PREVIOUS] [Guest1022]") && !s.contains("Leaderboard ("));
	}

	@Test
	public void theBuddiesListKeepsItsTitle() throws Exception {
		playAsGuest();
		new Peer().message(myId(), "Hi");
		buddies(2);
		String s = await("[Friends (1)]");
		assertTrue(s, s.contains("[SELECT A FRIEND]") && !s.contains("[LEADERBOARD]"));
	}

	@Test
	public void inboxOpensAConversationAndSendsAMessage() throws Exception {
		playAsGuest();
		Peer peer = new Peer();
		peer.message(myId(), "Hello from the barn");
		menu(MESSAGES, 2);
		reach(InboxActivity.class);
		String s = await("[Guest1001]");
		assertTrue(s, s.contains("[CONVERSATIONS]") && s.contains("[Guest1001] [Hello from the barn]"));
		// An unread conversation's name shows in bold.
		assertTrue(bold(0));
		tapRow(0, "[Reply]");
		assertTrue(device.screen(), device.screen().contains("[Guest1001] [Reply]") && device.screen().contains("[Hello from the barn]"));
		int rows = list().getCount();
		((TextView) device.find("EditText")).setText("   ");
		device.run("tap ReplyBtn");
		assertEquals(rows, list().getCount());
		device.run("type EditText Nice farm");
		device.run("tap ReplyBtn");
		s = await("[Nice farm]");
		assertEquals(rows + 1, list().getCount());
		assertTrue(s, s.contains("[Hello from the barn]"));
		// The peer receives the text that the app sent.
		assertEquals("Nice farm", peer.send(null, "NewConversationMessage").get("MessageText"));
		device.run("back");
		s = await("[CONVERSATIONS]");
		assertTrue(s, s.contains("[Guest1001] [Nice farm]"));
		// Replying marks the conversation read.
		assertFalse(bold(0));
	}

	@Test
	public void aConversationAndASystemMessageAreDeleted() throws Exception {
		playAsGuest();
		new Peer().message(myId(), "Moo");
		menu(MESSAGES, 2);
		reach(InboxActivity.class);
		await("[Moo]");
		row(0).performLongClick();
		device.settle(300);
		pick(2);
		device.run("tap button1");
		// Waits for the conversation to vanish, leaving only the system sender's row.
		String s = until(x -> !x.contains("Guest1001"));
		assertTrue(s, !s.contains("Guest1001") && s.contains("[Farm News]"));
		tapRow(0, "[Welcome to the farm!");
		assertTrue(device.screen(), device.screen().contains("[Hello Guest1000, your account is ready.]"));
		// In the opened system conversation the third row is the message asking for its account;
		// tapping its layout opens a popup whose item 1 deletes it.
		row(2).findViewById(R.id.MessageLayout).performClick();
		device.settle(300);
		pick(1);
		s = until(x -> !x.contains("your account is ready"));
		assertTrue(s, s.contains("[Welcome to the farm!") && !s.contains("your account is ready"));
		device.run("back");
		s = await("[CONVERSATIONS]");
		assertTrue(s, s.contains("[Farm News] [Welcome to the farm!") && !s.contains("Guest1001"));
	}

	@Test
	public void aDaysDateStaysWhileASystemMessageOfThatDayIsLeft() throws Exception {
		playAsGuest();
		menu(MESSAGES, 1);
		reach(InboxActivity.class);
		tapRow(0, "[Hello Guest1000, your account is ready.]");
		// The date row and the two system messages of that day.
		assertEquals(3, list().getCount());
		row(1).findViewById(R.id.MessageLayout).performClick();
		device.settle(300);
		pick(1);
		String s = until(x -> !x.contains("Welcome to the farm!"));
		assertTrue(s, s.contains("[Hello Guest1000, your account is ready.]"));
		// One message is left, so its day's date row stays.
		assertEquals(2, list().getCount());
	}

	@Test
	public void aMessageShowsInItsOpenConversationOnly() throws Exception {
		playAsGuest();
		Peer a = new Peer(), b = new Peer();
		a.message(myId(), "First");
		b.message(myId(), "Other");
		menu(MESSAGES, 3);
		reach(InboxActivity.class);
		String s = await("[Other]");
		assertTrue(s, s.contains("[Guest1002] [Other]") && s.contains("[Guest1001] [First]"));
		// The newer conversation from the second peer is first, so the first peer's is row 1.
		tapRow(1, "[First]");
		b.message(myId(), "Not here");
		a.message(myId(), "Second");
		s = await("[Second]");
		// A message from another peer does not enter the open conversation.
		assertTrue(s, s.contains("[Guest1001] [Reply]") && s.contains("[First]") && !s.contains("Not here"));
		device.run("back");
		s = await("[CONVERSATIONS]");
		assertTrue(s, s.contains("[Guest1001] [Second]") && s.contains("[Guest1002] [Not here]"));
		// The first peer's conversation, now newest, was read while open; the other remains
		// unread.
		assertFalse(bold(0));
		assertTrue(bold(1));
	}
}
