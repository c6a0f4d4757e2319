/*
 * Parses a player's profile and statistics under a key prefix, passed here as newKey: id, name,
 * image address, balance, rank, games played and won, win percentage, experience and rank
 * percentage. toString appends them to a text dump.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerInfoData extends DataObject {
	
	public static final int NUM_OF_RANK_LEVELS = 5;
	
	public String id;
	public String name;
	public String imageUrl;
	public long balance;
	public int rank;
	public int gamesPlayed;
	public int gamesWon;
	public int gamesWinPrecent;
	public int experience;
	public int rankPercentage;

	public PlayerInfoData(StringProtocol st, String newKey, EnumWrapperGen ew) throws Exception {
		super(st, newKey, ew);
		this.id = st.getKeyString(newKey + "Id", true);
		this.name = st.getKeyString(newKey + "Name", true);
		this.imageUrl = st.getKeyString(newKey + "ImageUrl", true);
		this.balance = st.getKeyLong(newKey + "Balance", true);
		this.rank = st.getKeyInt(newKey + "Rank", true);	
		this.gamesPlayed = st.getKeyInt(newKey + "GamesPlayed", true);
		this.gamesWon = st.getKeyInt(newKey + "GamesWon", true);
		// The wire key WinPrecentage fills gamesWinPrecent; the key string must match the protocol
		// key exactly, spelling included.
		this.gamesWinPrecent = st.getKeyInt(newKey + "WinPrecentage", true);
		this.experience = st.getKeyInt(newKey + "Experience", true);
		// RankPercentage is optional; the call passes -1 as its default, so -1 can mark a missing
		// value.
		this.rankPercentage = st.getKeyInt(newKey + "RankPercentage", false, -1);
	}

	/**
	 * The dump labels id as accountId.
	 */
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("accountId = " + id);
		sb.append("\n");
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("rank = " + rank);
		sb.append("\n");
		sb.append("gamesPlayed = " + gamesPlayed);
		sb.append("\n");
		sb.append("gamesWon = " + gamesWon);
		sb.append("\n");
		sb.append("gamesWinPrecent = " + gamesWinPrecent);
		sb.append("\n");
		sb.append("experience = " + experience);
		sb.append("\n");
		sb.append("rankPercentage = " + rankPercentage);
		sb.append("----\n");
	}

	
	
}
