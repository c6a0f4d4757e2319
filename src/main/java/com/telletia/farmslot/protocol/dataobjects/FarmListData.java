/*
 * Parses a farm list through DataObjectList and adds an optional title, which toString appends
 * after the list dump.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObjectList;

public class FarmListData extends DataObjectList {
	
	public String listTitle;

	public FarmListData(StringProtocol st, EnumWrapperGen reqType) throws Exception{
		super(st, reqType);
		// Read without any key prefix, so it is the top-level "Title" entry.
		this.listTitle = st.getKeyString("Title", false, null);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("farmListTitle = " + listTitle);
		sb.append("\n");
		sb.append("----\n");
	}
	
}
