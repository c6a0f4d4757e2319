package com.telletia.farmslot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

	@After
	public void stopServer() {
		server.stop();
	}

	protected void reach(Class<? extends Activity> screen) {
		assertTrue(device.screen(), device.waitFor(screen, 15000));
	}

	/** Welcome -> guest -> main menu. */
	protected void playAsGuest() throws Exception {
		device.run("tap BtnGuest");
		reach(MainMenuActivity.class);
	}
}
