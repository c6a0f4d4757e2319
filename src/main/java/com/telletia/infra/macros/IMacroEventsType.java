/*
 * Defines int macro event-type codes that events return from getMacroType, such as DATA_EVENT from
 * DataEvent and GAME_EVENT from LanguageEvent.
 */
package com.telletia.infra.macros;

public interface IMacroEventsType {

	public static int CACHE_CHANGE_EVENT = 0x0001;
	
	public static int SIZE_CHANGE_EVENT = 0x0002;
	
	public static int TOUCH_EVENT = 0x0003;
	
	public static int UI_EVENT = 0x0004;
	
	public static int DATA_EVENT = 0x0005;
	
	public static int TOGGLE_CHANGE_EVENT = 0x0006;
	
	public static int UI_BUTTON_EVENT = 0x0007;

	public static int GAME_PING_EVENT = 0x0008;
	
	public static int SCREEN_EVENT = 0x0009;
	
	public static int PRIVATE_UI_EVENT = 0x000A;
	
	/**
	 * Codes are consecutive numbers, so 0x0003 equals CACHE_CHANGE_EVENT | SIZE_CHANGE_EVENT;
	 * compare them with equality, not as bit masks.
	 */
	public static int GAME_EVENT = 0x000E;
	
}
