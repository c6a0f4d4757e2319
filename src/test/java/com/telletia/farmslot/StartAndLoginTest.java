package com.telletia.farmslot;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartAndLoginTest extends AppTest {

	@Test
	public void guestReachesMainMenuWithBalance() throws Exception {
		playAsGuest();
		String screen = device.screen();
		assertTrue(screen, screen.contains("[Guest1000]") && screen.contains("[10,000]"));
	}
}
