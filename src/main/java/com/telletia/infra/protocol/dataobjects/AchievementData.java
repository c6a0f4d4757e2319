/*
 * Reads an achievement's Description and Url under the caller's prefix. AccountInfoData creates it
 * with a prefix ending in "LastAchievement." and a null wrapper, and toString lists both fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The account achievement data object in logic.
 */
public class AchievementData extends DataObject {
	
	public String url;
	public String description;
	  
	public AchievementData(StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		description = data.getKeyString(prefix + "Description",true);
		url = data.getKeyString(prefix + "Url",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("url = " + url);
		sb.append("\n");
		sb.append("description = " + description);
		sb.append("\n");
		sb.append("----\n");
    }
}
