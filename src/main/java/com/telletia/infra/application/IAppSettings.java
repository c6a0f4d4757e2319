/*
 * Build-wide switches and defaults, kept as static fields of a plain class that other code reads
 * directly.
 */
package com.telletia.infra.application;

public class IAppSettings {

	/**
	 * Only these two flags are not final, so code can change them at runtime; the final ones below
	 * are compile-time constants copied into the classes that read them.
	 */
	public static boolean TEST_LAYOUT = false;
	public static boolean OFFLINE_MODE = false;
	
	public static final boolean SEND_THRESHOLD_MESSAGES = false;
	
	public static final boolean SHOW_FRAME_RATE = false;

	public static final float DEFAULT_FRAME_RATE = 20.0f;

	public static final boolean PRODUCTION = true;
	
	public static final boolean USE_MULTI_LANGUAGE = false;
	public static final boolean STATISTICS_USE_SAND_BOX = false;

	public static final boolean ALLOW_PINGER = true;
	
	public static final boolean FACEBOOK_SINGLE_SIGN_ON_ACTIVE = true;
	
	public static final boolean TEST_MODE = false;
	public static final String TEST_VERSION = "4.10.2";
	
	public static final boolean MY_LOG_ACTIVE = false;
	
	public static final boolean PERFORMANCE_TEST = false;
	
	public static final boolean RESOURCE_TEST = false;
	
	public static final boolean WIDGET_TEST = false;
	
	
}
