package com.telletia.farmslot.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.telletia.infra.R;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesOpeningScreen() {
		Device device = new Device();
		// The device's screen text is the failure message, showing which activity came up instead.
		assertTrue(device.screen(), device.top() instanceof OpeningActivity);
		assertNotNull(device.top().findViewById(R.id.Splash));
	}
}
