/*
 * Passes the elements prefix, "Elements." by default, to the DataObjectList constructor, then
 * reads a NewConversations count and adds it to toString output.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 *  Object list for Conversations
 */
public class ConversationsObjectList extends DataObjectList {
	
	public int newConversation;
	
	public ConversationsObjectList(StringProtocol data, EnumWrapperGen wrapper) throws Exception {
		this(data,"Elements.",wrapper);
	}

	public ConversationsObjectList(StringProtocol data, String elementsString, EnumWrapperGen wrapper) throws Exception {
		super(data,elementsString,wrapper);
		   
		// The key includes elementsString, so with the default prefix it is
		// "Elements.NewConversations", not a top-level key.
		newConversation = data.getKeyInt(elementsString + "NewConversations", true);
	}
		 
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("newConversation = " + newConversation);
		sb.append("\n");
		sb.append("----\n");
    }
	
}
