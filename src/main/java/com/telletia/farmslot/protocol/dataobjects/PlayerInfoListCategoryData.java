/*
 * Reads one player-list category from a keyed string message, looking up each field by the given
 * prefix plus a fixed suffix. The players array is built from an indexed sub-list whose size comes
 * from a "~Count" key. Each entry is handed to PlayerInfoItemData with its own sub-prefix.
 * toString writes the parsed values back out as text.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

import java.util.Vector;

public class PlayerInfoListCategoryData extends DataObject {


	public static final int CATEGORY_BUDDIES = 1;
	public static final int CATEGORY_HALL_OF_FAME = 2;
	public static final int CATEGORY_LEADER_BOARD = 3;
	
	public String title;
	
	public int category;
	public int listCode;
	public int totalCount;
	public int startIndex;
	
	public PlayerInfoItemData[] players;
	public Vector<PlayerInfoItemData> playersVec;
	public int playerPosition;
	
	public PlayerInfoListCategoryData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);

		title = st.getKeyString(prefix + "Title", true);
		category = st.getKeyInt(prefix + "Category", true);
		listCode = st.getKeyInt(prefix + "ListCode", true);
		
		

		
		totalCount = st.getKeyInt(prefix + "TotalCount", true);
		startIndex = st.getKeyInt(prefix + "StartIndex", true);
		
		String key;
		int c;
		key = prefix + "Players";

		// For prefix "L." the count key is "L.Players.~Count"; with a count of 2 the entries are
		// read under "L.Players0." and "L.Players1.", with no dot between the list name and the
		// index.
		c = st.getKeyInt(key + "." + "~Count", true);
		players = new PlayerInfoItemData[c];
		for (int i=0; i<players.length; i++) {
			players[i] = new PlayerInfoItemData(st, key + i + ".", null);
		}
		
		// Unlike the keys above, this one is read with false and a fallback of -1, which leaves
		// playerPosition at -1 when no value is supplied.
		playerPosition = st.getKeyInt(prefix + "Position", false, -1);
		
		
	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("title = " + title); sb.append("\n");
		sb.append("category = " + category); sb.append("\n");
		sb.append("listCode = " + listCode); sb.append("\n");
		sb.append("totalCount = " + totalCount); sb.append("\n");
		sb.append("startIndex = " + startIndex); sb.append("\n");
		
		sb.append("playerPosition = " + playerPosition); sb.append("\n");
		
		// The players array is printed under the label "buddies" whatever the category is.
		printObjectArray(sb, "buddies", players);
		
		
		sb.append("----\n");
	}
}
