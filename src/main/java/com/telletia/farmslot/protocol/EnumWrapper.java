/*
 * Names the data types of this game's protocol layer twice, as the DataTypes enum and as matching
 * string constants, and wraps an enum value through the EnumWrapperGen base class.
 */
package com.telletia.farmslot.protocol;

import com.telletia.infra.protocol.EnumWrapperGen;

public class EnumWrapper extends EnumWrapperGen {
	
	public enum DataTypes {
		LIST_PLAYER_INFO,
		LIST_FARMS,
		GAME_UPDATE,
		PLAYER,
		PLAYER_INFO,
		UPDATE_PLAYER_BETS,
		END_GAME,
		GAME_POPUP,
		BUDDY_UPDATE,
		WIDGET_DATA,
	}

	/**
	 * Ten string names, one per DataTypes constant in the same order; nothing in this class maps
	 * one to the other.
	 */
	public static final String STR_LIST_PLAYER_INFO = "PlayerInfoList";
	public static final String STR_LIST_FARMS = "Farms";
	public static final String STR_GAME_UPDATE = "GameUpdate";
	public static final String STR_PLAYER = "Player";
	public static final String STR_PLAYER_INFO = "PlayerInfo";
	public static final String STR_UPDATE_PLAYER_BETS = "UpdatePlayerBets";
	public static final String STR_END_GAME = "EndGame";
	public static final String STR_GAME_POPUP = "GamePopup";
	public static final String STR_BUDDY_UPDATE = "BuddyUpdate";
	public static final String STR_WIDGET_DATA = "WidgetData";

	public EnumWrapper(Enum e) {
		super(e);
	}

	/**
	 * Reports the fixed type code 1 for every wrapper, whatever enum value it holds.
	 */
	@Override
	public int getType() {
		return 1;
	}

}
