/*
 * Parses a player's id, balance, total bet, line count, coin count and free spins under a key
 * prefix, and appends them to a text dump in toString.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerData extends DataObject {

	public int totalBet;
	public int lines;
	public int coins;
	public String playerId;
	public long balance;
	public int freeSpins;

	public PlayerData(StringProtocol st, String key, EnumWrapperGen ew) throws Exception {
		super(st, key, ew);
		this.playerId = st.getKeyString(key + "PlayerId", true);
		this.balance = st.getKeyLong(key + "Balance", true);
		this.totalBet = st.getKeyInt(key + "TotalBet", false);
		this.lines = st.getKeyInt(key + "LinesAmount", false);
		this.coins = st.getKeyInt(key + "CoinsAmount", false);
		this.freeSpins = st.getKeyInt(key + "FreeSpins", false);
	}

	/**
	 * The dump labels playerId as name.
	 */
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + playerId);
		sb.append("\n");
		sb.append("totalBet = " + totalBet);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("lines = " + lines);
		sb.append("\n");
		sb.append("coins = " + coins);
		sb.append("\n");
		sb.append("freespins = " + freeSpins);
		sb.append("\n");
	}

}
