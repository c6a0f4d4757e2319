/*
 * Passes elementsString, "Elements." by default, to the DataObjectList constructor, then reads one
 * IsNew flag and adds it to toString output.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 *  Object list for ConversationMessages
 */
public class ConversationMessagesObjectList extends DataObjectList {
	
	public boolean isNew;
	
	public ConversationMessagesObjectList(StringProtocol data, EnumWrapperGen wrapper) throws Exception {
		this(data,"Elements.",wrapper);
	}

	public ConversationMessagesObjectList(StringProtocol data, String elementsString, EnumWrapperGen wrapper) throws Exception {
		super(data,elementsString,wrapper);
		   
		// IsNew is read at the top level without elementsString, unlike NewConversations in
		// ConversationsObjectList.
		isNew = data.getKeyBoolean("IsNew",true);
	}
		 
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("isNew = " + isNew);
		sb.append("\n");
		sb.append("----\n");
    }
	
}
