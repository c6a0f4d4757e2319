package com.telletia.farmslot;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.telletia.farmslot.screens.MainMenuActivity;

import standin.Device;
import standin.GameServer;

/**
 * Two starts of the app on one device: the second test is a new start (a new Application) on the data
 * folder that the first left, against the same server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoredLoginTest extends AppTest {
	private static Path kept;
	private static GameServer sameServer;

	@Override
	public void startApp() throws Exception {
		if (kept == null) {
			super.startApp();
			sameServer = server;
		} else {
			Device.copyData(kept, Device.dataDir());
			server = sameServer;
			server.start();
			device = new Device();
		}
	}

	@Test
	public void a_firstStartPlaysAsGuest() throws Exception {
		playAsGuest();
		device.run("back");
		device.run("tap button1");
		server.command("balance Guest1000 100");
		kept = Files.createTempDirectory("device-data");
		Device.copyData(Device.dataDir(), kept);
	}

	@Test
	public void b_nextStartLogsInByItself() throws Exception {
		reach(MainMenuActivity.class);
		assertTrue(device.screen(), device.screen().contains("[Guest1000]") && device.screen().contains("[100]"));
		device.run("back");
		assertTrue(device.screen(), device.screen().contains("[Your balance is low. Are you sure you want to exit?]"));
	}
}
