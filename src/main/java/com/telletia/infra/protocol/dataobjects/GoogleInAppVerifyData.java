/*
 * Reads a counted list of notification ids from a StringProtocol message and prints them through
 * toString(StringBuffer).
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <p>This class contains an array of notification ids for google in app</p>  
 */
public class GoogleInAppVerifyData extends DataObject {

	public static final String KEY_ENCRYPTED_DATA = "Data";
	
	public String[] notifyIds;
	
	public GoogleInAppVerifyData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception 
	{
		super(st, keyPrefix, wrapper);
		String notificationPrefix = keyPrefix + "NotificationId";
		
		// The array size comes from the "NotificationId.~Count" key under keyPrefix. Element keys
		// have no dot before the index, so with an empty prefix and a count of 2 the ids come from
		// "NotificationId0" and "NotificationId1".
		this.notifyIds = new String[st.getKeyInt(notificationPrefix + "." + "~Count", true)];
		for (int i = 0; i < this.notifyIds.length; i++) {
			this.notifyIds[i] = st.getKeyString(notificationPrefix + i, true);
		}
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		printStringArray(sb, "NotificationIds", this.notifyIds);
		sb.append("\n");
		sb.append("----\n");
	}
}
