/*
 * Parses one farm entry from the key-value protocol under a key prefix: id, minimum rank, icon and
 * theme addresses, theme version and two status flags. toString appends them to a text dump.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class FarmData extends DataObject {
	
	public String id;
	public int minRank;
	public String iconUrl;
	public String themeUrl;
	/**
	 * These three load flags are not read from the protocol; they start false and change only if
	 * other code sets them.
	 */
	public boolean isIconLoaded;
	public boolean isThemeLoaded;
	public boolean isThemeLoadError;
	public int themeVersion;
	public boolean isActive;
	public boolean isOpen;

	public FarmData(StringProtocol st, String key, EnumWrapperGen ew) throws Exception {
		super(st, key, ew);
		this.id = st.getKeyString(key + "Id", true);
		// Wire key names differ from field names: RankLevel fills minRank, and Active and Open
		// fill isActive and isOpen.
		this.minRank = st.getKeyInt(key + "RankLevel", true);
		this.iconUrl = st.getKeyString(key + "IconUrl", true);
		this.themeUrl = st.getKeyString(key + "ThemeUrl", false);
		this.themeVersion = st.getKeyInt(key + "ThemeVersion", true);
		this.isActive = st.getKeyBoolean(key + "Active", true);
		this.isOpen = st.getKeyBoolean(key + "Open", true);
	}

	/**
	 * The dump labels id as farmId and minRank as farmMinRank, and leaves out the three load
	 * flags.
	 */
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("farmId = " + id);
		sb.append("\n");
		sb.append("farmMinRank = " + minRank);
		sb.append("\n");
		sb.append("iconUrl = " + iconUrl);
		sb.append("\n");
		sb.append("themeUrl = " + themeUrl);
		sb.append("\n");
		sb.append("themeVersion = " + themeVersion);
		sb.append("\n");
		sb.append("isActive = " + isActive);
		sb.append("\n");
		sb.append("isOpen = " + isOpen);
		sb.append("\n");
		sb.append("----\n");
	}

}
