/*
 * Parses one player row of a player list under a key prefix, with optional extras such as date,
 * description, balance, online status and position. A second constructor builds an empty stub row
 * instead. toString appends each field and, when present, the nested achievement dump.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class PlayerInfoItemData extends DataObject {

	/**
	 * The code groups overlap in value, e.g. 2 is ONLINE_STATUS_ONLINE, ACTION_STATUS_PENDING and
	 * BUDDY_ACTION_REMOVE, so compare a field only with constants of its own group: onlineStatus
	 * with ONLINE_STATUS_* and actionStatus with ACTION_STATUS_*.
	 */
	public static final int ONLINE_STATUS_OFFLINE = 1;
	public static final int ONLINE_STATUS_ONLINE = 2;
	public static final int ONLINE_STATUS_PLAYING = 3;
	public static final int ACTION_STATUS_NONE = 0;
	public static final int ACTION_STATUS_FRIEND = 1;
	public static final int ACTION_STATUS_PENDING = 2;
	public static final int ACTION_STATUS_ADD = 3;
	public static final int BUDDY_ACTION_REMOVE = 2;
	
	public String id;
	public String name;
	public String imageUrl;
	public int rank;
	public AchievementData lastAchievement;
	public String date;
	public int actionStatus;
	public String description;
	public long balance;
	public int onlineStatus;
	public int gameType;
	public long experience;
	public int position;
	public boolean isStub;

	public PlayerInfoItemData(StringProtocol st, String key, EnumWrapperGen ew) throws Exception {
		super(st, key, ew);
		this.name = st.getKeyString(key + "Name", true);
		this.id = st.getKeyString(key + "Id", true);
		this.imageUrl = st.getKeyString(key + "ImageUrl", true);
		this.rank = st.getKeyInt(key + "Rank", true);
		// An achievement is built only when its Url key exists, read under the nested prefix key +
		// "LastAchievement." and with no enum wrapper; otherwise lastAchievement stays null.
		if (st.containsKey(key + "LastAchievement.Url")){
			this.lastAchievement = new AchievementData(st, key + "LastAchievement.", null);
		}
		// From here on every field except actionStatus is optional and falls back to the value
		// passed: empty strings for date and description, 0 for balance, experience and position,
		// and -1 for online status and game type.
		this.date = st.getKeyString(key + "Date", false, "");
		this.actionStatus = st.getKeyInt(key + "ActionStatus", true);
		this.description = st.getKeyString(key + "Description", false, "");
		this.balance = st.getKeyLong(key + "Balance", false, 0L);
		this.onlineStatus = st.getKeyInt(key + "OnlineStatus", false, -1);
		this.gameType = st.getKeyInt(key + "GameType", false, -1);
		this.experience = st.getKeyLong(key + "Experience", false, 0L);
		this.position = st.getKeyInt(key + "Position", false, 0);
		
	}

	/**
	 * Builds a placeholder row with no protocol data: only isStub and an empty id are set, so
	 * name, imageUrl and the other fields stay null or 0.
	 */
	public PlayerInfoItemData(boolean isStub) {
		this.isStub = isStub;
		this.id = "";
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("accountId = " + id);
		sb.append("\n");
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("date = " + date);
		sb.append("\n");
		sb.append("rank = " + rank);
		sb.append("\n");
		// String concatenation prints a null achievement as "lastAchievement = null" and skips the
		// nested dump; otherwise the object's own string form comes first and its full dump
		// follows.
		sb.append("lastAchievement = " + lastAchievement);
		sb.append("\n");
		if (lastAchievement != null) {
			lastAchievement.toString(sb);
		}
		sb.append("actionStatus = " + actionStatus);
		sb.append("\n");
		sb.append("description = " + description);
		sb.append("\n");
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("onlineStatus = " + onlineStatus);
		sb.append("\n");
		sb.append("gameType = " + gameType);
		sb.append("\n");
		sb.append("experience = " + experience);
		sb.append("\n");
		sb.append("position = " + position);
		sb.append("\n");
		sb.append("----\n");
	}

	
}
