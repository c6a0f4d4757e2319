/*
 * Parses a buddy update from the key-value protocol under one key prefix: a buddy id, two integer
 * lists and an action status. toString appends the same values to a text dump.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class BuddyUpdateData extends DataObject {
	
	public String buddyId;
	public int[] fromList;
	public int[] toList;
	public int actionStatus;
	
	public BuddyUpdateData(StringProtocol st, String key, EnumWrapperGen reqType) throws Exception {
		super(st, key, reqType);
		this.buddyId = st.getKeyString(key + "BuddyId", true);
		String newKey = key + "FromList";
		// Each list is a count key followed by one entry per index with no dot; with key "B" and a
		// count of 2, the entries are read from "BFromList0" and "BFromList1". A count of 0 gives
		// an empty array and no entry reads.
		int size = st.getKeyInt(newKey + "." + "~Count", true);
		this.fromList = new int[size];
		for (int i = 0; i < fromList.length; i++) {
			fromList[i] = st.getKeyInt(newKey + i, true);
		}
		newKey = key + "ToList";
		size = st.getKeyInt(newKey + "." + "~Count", true);
		this.toList = new int[size];
		for (int i = 0; i < toList.length; i++) {
			toList[i] = st.getKeyInt(newKey + i, true);
		}
		this.actionStatus = st.getKeyInt(key + "ActionStatus", false);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("buddyId = " + buddyId);
		sb.append("\n");
		printIntArray(sb, "fromList", fromList);
		printIntArray(sb, "toList", toList);
		sb.append("actionStatus = " + actionStatus);
		sb.append("\n");
		sb.append("----\n");
	}

}
