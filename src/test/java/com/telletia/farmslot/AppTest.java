package com.telletia.farmslot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.telletia.farmslot.application.AppManager;
import com.telletia.farmslot.screens.MainMenuActivity;
import com.telletia.farmslot.screens.WelcomeActivity;

import standin.Device;
import standin.GameServer;

/** The app started from its launcher on the device stand-in, against a fresh stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp", shadows = Device.DecodingMedia.class)
public abstract class AppTest {
	protected GameServer server;
	protected Device device;

	/** The reels' seed; see the stand-in server for what each gives. */
	protected long seed() {
		return 1;
	}

	@Before
	public void startApp() throws Exception {
		server = new GameServer(9339, 9340, seed());
		server.start();
		device = new Device();
		reach(WelcomeActivity.class);
	}

	/** The app's connection goes first, so that no thread of this app reaches the next test's server. */
	@After
	public void stopServer() throws Exception {
		// the app ends as its exit does, on a thread of its own that drops the API last
		AppManager.getInstance().onDispose(false);
		for (int t = 0; t < 100 && AppManager.getInstance().getApi() != null; t++) Thread.sleep(50);
		Thread.sleep(500);
		server.stop();
	}

	protected void reach(Class<? extends Activity> screen) {
		assertTrue(device.screen(), device.waitFor(screen, 15000));
	}

	/** Settles until no dialog shows (a loading dialog ends), for at most 15 s. */
	protected void idle() {
		for (int t = 0; t < 150 && device.dialog() != null; t++) device.settle(100);
	}

	/** The WebView in a window (a help dialog's). */
	protected static WebView webView(View v) {
		if (v instanceof WebView) return (WebView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	/** Welcome -> guest -> main menu. */
	protected void playAsGuest() throws Exception {
		device.run("tap BtnGuest");
		reach(MainMenuActivity.class);
	}
}
