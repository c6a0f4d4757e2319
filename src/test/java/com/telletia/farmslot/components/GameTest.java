package com.telletia.farmslot.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.telletia.farmslot.AppTest;
import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.protocol.dataobjects.WinLineData;
import com.telletia.farmslot.screens.FarmSelectionActivity;
import com.telletia.farmslot.screens.GameActivity;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.PaymentMethodsActivity;
import com.telletia.farmslot.utils.DataStoredManager;
import com.telletia.farmslot.utils.FarmThemeLoader;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.utils.SoundManager;

/**
 * The farms and the slot machine on the stand-in server. A fresh server's first spin at 15 lines
 * x 1 coin wins on lines 3 and 9 with seed 1 (a lone scatter in cell 4), on line 8 and three
 * scatters (free spins) with seed 14, and gives the mini game with seed 26 (prizes 25, 10, 5); a
 * test's name ends with its seed when it is not 1.
 */
public class GameTest extends AppTest {
	/** Touch points of the bottom panel's buttons and the mini game's cows on the 480 x 800 game view. */
	private static final String SPIN = "touch 240 684", COINS = "touch 89 768", BET_MAX = "touch 240 768", LINES = "touch 384 768",
			COW0 = "touch 87 331", COW1 = "touch 266 315", COW6 = "touch 341 548";

	@Rule
	public TestName test = new TestName();

	private GameView view;

	@Override
	protected long seed() {
		String name = test.getMethodName();
		return name.contains("Seed") ? Long.parseLong(name.substring(name.lastIndexOf("Seed") + 4)) : 1;
	}

	/** The game thread ends before AppTest ends the app: the next test's app would share its statics. */
	@After
	public void stopGame() {
		if (view != null) view.dispose();
		device.settle(500);
	}

	private void farms() throws Exception {
		playAsGuest();
		device.run("item android:list 0");
		reach(FarmSelectionActivity.class);
		until(() -> ((GridView) device.find("GridImages")).getChildCount() == 4);
	}

	/** Guest -> main menu -> PLAY NOW -> the farm at that grid position -> its table. */
	private void play(int farm) throws Exception {
		farms();
		sit(farm);
	}

	/** Taps the farm and settles until its table is shown; returns the screen right after the tap. */
	private String sit(int farm) throws Exception {
		String tapped = device.run("item GridImages " + farm);
		reach(GameActivity.class);
		view = ((GameActivity) device.top()).mGameView;
		until(view::isMenuAllowed);
		return tapped;
	}

	/** Touches spin and settles until the round ends: the reels stopped, the win shown. */
	private void spin() throws Exception {
		device.run(SPIN);
		until(view::isMenuAllowed);
	}

	private void until(BooleanSupplier done) {
		for (int t = 0; t < 30000 && !done.getAsBoolean(); t += 100) device.settle(100);
		assertTrue(device.screen(), done.getAsBoolean());
	}

	/** Settles until the game shows these labels: credit, bet, win, free spins, coins, lines, then any others. */
	private void shows(String labels) {
		until(() -> device.screen().contains("GameActivity: " + labels));
	}

	private GameMachine machine() {
		return (GameMachine) view.stage.getChildAt(0);
	}

	private <T> T onStage(Class<T> type) {
		for (int i = 0; i < view.stage.numOfChildren(); i++) if (type.isInstance(view.stage.getChildAt(i))) return type.cast(view.stage.getChildAt(i));
		return null;
	}

	private String account() {
		return server.command("show Guest1000");
	}

	private static DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	@Test
	public void lockedFarmIsRefusedAndAnOpenOneSeatsWithItsThemeStored() throws Exception {
		farms();
		GridView grid = (GridView) device.find("GridImages");
		for (int i = 0; i < 4; i++) {
			// farms 3 and 4 open at ranks 2 and 10, above a new player's rank 1
			assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, grid.getChildAt(i).findViewById(R.id.PlayImage).getVisibility());
			assertEquals(i < 2 ? View.INVISIBLE : View.VISIBLE, grid.getChildAt(i).findViewById(R.id.LockImage).getVisibility());
		}
		String locked = device.run("item GridImages 2");
		assertTrue(locked, locked.contains("This farm will be unlocked when you reach level 2"));
		device.run("back");
		sit(0);
		assertTrue(account().contains("farm=1"));
		for (String file : FarmThemeLoader.fileNames) {
			String key = "Farm Theme 1_" + file;
			assertNotNull(key, db().getStringValue(key));
			RuntimeEnvironment.getApplication().openFileInput(key).close();
		}
		assertTrue(FarmThemeLoader.isThemeLoaded("1", 1));
		// a second visit finds the theme stored and sits at once
		device.run("back");
		reach(FarmSelectionActivity.class);
		assertFalse(sit(0).contains("Loading your new farm"));
	}

	@Test
	public void themeCountsStoredOnlyWithAllItsFiles() throws Exception {
		// farm 1's background can't be saved (a directory holds its name); the farms share one theme set
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Farm Theme 1_game_bg.jpg").mkdirs());
		playAsGuest();
		// the loader asks for farm 2, 1, then the locked 3 and 4: when farm 4's theme is in, farm 1's files are done
		until(() -> FarmThemeLoader.isThemeLoaded("2", 1) && FarmThemeLoader.isThemeLoaded("4", 1));
		for (String file : FarmThemeLoader.fileNames) assertEquals(file, !file.equals("game_bg.jpg"), db().containsKey("Farm Theme 1_" + file));
		assertFalse(FarmThemeLoader.isThemeLoaded("1", 1));
	}

	@Test
	public void spinStopsOnTheServersSymbolsAndPaysItsWin() throws Exception {
		play(0);
		shows("[10,000] [15] [0] [0] [1] [15]");
		device.run(COINS);
		device.run(LINES);
		shows("[10,000] [2] [0] [0] [2] [1]");
		device.run(BET_MAX);
		shows("[9,945] [75] [20] [0] [5] [15]");
		assertTrue(account().contains("balance=9945 "));
		assertArrayEquals(new int[] { 9, 2, 0, 0, 10, 6, 7, 0, 5, 6, 9, 9, 9, 6, 4 }, machine().iconGrid.iconValues);
		// the win lines blink; the lone scatter wins nothing and is not drawn
		WinLineData[] lines = machine().lineManager.winLines;
		assertEquals(2, lines.length);
		assertEquals("3", lines[0].id);
		assertEquals("9", lines[1].id);
		assertArrayEquals(new int[] { 10, 11, 12, 10, 11, 7, 3 }, machine().iconGrid.winningSymbols);
	}

	@Test
	public void betAboveTheBalanceIsRefusedByTheScreen() throws Exception {
		farms();
		server.command("balance Guest1000 50");
		sit(0);
		shows("[50] [15] [0] [0] [1] [15]");
		device.run(BET_MAX);
		assertEquals("The bet amount exceeds your balance!", ShadowToast.getTextOfLatestToast());
		shows("[50] [1] [0] [0] [1] [1]");
		assertTrue(account().contains("balance=50 "));
		spin();
		shows("[49] [1] [0] [0] [1] [1]");
		until(() -> account().contains("balance=49 "));
	}

	@Test
	public void freeSpinsCountDownWithoutTakingTheStakeSeed14() throws Exception {
		play(0);
		spin();
		shows("[10,033] [0] [48] [10] [1] [15]");
		BottomPanel panel = onStage(BottomPanel.class);
		assertTrue(panel.freeSpinBtn.isVisible() && !panel.spinBtn.isVisible());
		// the win line and the scatters blink, the scatters' cells animate first
		WinLineData[] lines = machine().lineManager.winLines;
		assertEquals(2, lines.length);
		assertEquals("8", lines[0].id);
		assertArrayEquals(new int[] { 0, 1, 7 }, lines[0].symbolPosition);
		assertTrue(lines[1].isScatters);
		assertArrayEquals(new int[] { 2, 6, 13 }, lines[1].symbolPosition);
		assertArrayEquals(new int[] { 2, 6, 13, 0, 1, 7 }, machine().iconGrid.winningSymbols);
		spin();
		shows("[10,033] [0] [0] [9] [1] [15]");
		// a new seat at the table keeps the count
		device.run("back");
		reach(FarmSelectionActivity.class);
		sit(0);
		shows("[10,033] [0] [0] [9] [1] [15]");
		assertTrue(onStage(BottomPanel.class).freeSpinBtn.isVisible());
		assertTrue(account().contains("balance=10033 "));
	}

	@Test
	public void aFreeSpinIsTakenWithABalanceBelowTheBetSeed14() throws Exception {
		play(0);
		spin();
		shows("[10,033] [0] [48] [10] [1] [15]");
		server.command("balance Guest1000 5");
		device.run("back");
		reach(FarmSelectionActivity.class);
		sit(0);
		shows("[5] [0] [0] [10] [1] [15]");
		spin();
		shows("[5] [0] [0] [9] [1] [15]");
	}

	@Test
	public void miniGameRevealsThePrizesInTheServersOrderSeed26() throws Exception {
		play(0);
		device.run(SPIN);
		until(() -> onStage(MiniGame.class) != null && onStage(MiniGame.class).isVisible());
		MiniGame miniGame = onStage(MiniGame.class);
		until(() -> miniGame.rect.y == miniGame.top);
		// the credit and win wait for the mini game
		shows("[9,985] [15] [0] [0] [1] [15] [3]");
		device.run(COW6);
		shows("[9,985] [15] [0] [0] [1] [15] [3] [25]");
		device.run(COW6);
		device.run(COW0);
		device.run(COW1);
		shows("[9,985] [15] [0] [0] [1] [15] [3] [25] [10] [5] [Congratulations! You won 40 coins!]");
		assertArrayEquals(new int[] { 6, 0, 1 }, miniGame.cowIndexes);
		device.run("touch 240 300");
		until(() -> onStage(MiniGame.class) == null);
		shows("[10,041] [15] [56] [0] [1] [15]");
		assertTrue(account().contains("balance=10041 "));
	}

	@Test
	public void gameMenuShowsPayoutsTogglesSoundsAndOpensHelpStatsAndGold() throws Exception {
		play(0);
		spin();
		shows("[9,989] [15] [4] [0] [1] [15]");
		device.run("menu payouts_menu");
		PayoutsTable payouts = onStage(PayoutsTable.class);
		until(() -> payouts.rect.y == payouts.top);
		// the last win's symbols and counts are marked
		assertArrayEquals(new int[] { 9, 9 }, payouts.winningSymbols);
		assertArrayEquals(new int[] { 3, 4 }, payouts.winningAmmount);
		device.run("back");
		until(() -> onStage(PayoutsTable.class) == null);
		boolean music = db().isMusicEnabled(), sound = SoundManager.isSoundEnabled();
		device.run("menu music_on_off");
		device.run("menu sound_on_off");
		assertEquals(!music, db().isMusicEnabled());
		assertEquals(!sound, SoundManager.isSoundEnabled());
		device.run("menu sound_on_off");
		assertEquals(sound, SoundManager.isSoundEnabled());
		device.run("menu help_menu");
		Dialog help = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof DialogWebView) help = d;
		assertTrue(help != null && help.isShowing());
		assertEquals(db().getGameSettingsData().helpLink, shadowOf(webView(help.getWindow().getDecorView())).getLastLoadedUrl());
		device.run("back");
		device.run("menu stats_menu");
		until(() -> device.screen().contains("dialog: [Guest1000] [15] [9,989]"));
		device.run("back");
		device.run("menu buy_chips_menu");
		reach(PaymentMethodsActivity.class);
		device.run("back");
		reach(GameActivity.class);
	}

	@Test
	public void backLeavesTheTableForTheFarms() throws Exception {
		play(0);
		spin();
		shows("[9,989] [15] [4] [0] [1] [15]");
		device.run("back");
		reach(FarmSelectionActivity.class);
		until(() -> account().contains("farm=null"));
		until(() -> device.screen().contains("[Guest1000] [9,989]"));
		device.run("back");
		reach(MainMenuActivity.class);
	}
}
