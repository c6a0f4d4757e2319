/*
 * Represents one chat message parsed from prefixed keys, with a display time derived from its
 * timestamp. The Date constructor instead makes an entry that carries only a formatted date.
 * toString prints a subset of the fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

import java.text.DateFormat;
import java.util.Date;

/**
 * The ConversationMessage data object.
 */
public class ConversationMessageData extends DataObject {

	public String senderId;
	public long messageTime;
	public String hourStr;
	public String messageText;
	public int newConversations;
	public int messageId;
	public boolean isPublic;
	public String date;
	
	public String buddyId;

	/**
	 * Only date is set, in the default locale's date style, and every message field keeps its
	 * default.
	 */
	public ConversationMessageData(Date date) {
		this.date = DateFormat.getDateInstance().format(date);
	}
	
	public ConversationMessageData(StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		senderId = data.getKeyString(prefix + "SenderId", true);
		messageTime = data.getKeyLong(prefix + "MessageTime",true);
		// java.util.Date reads messageTime as milliseconds since the epoch, so 60000 means one
		// minute past it. hourStr is formatted in the default locale and time zone.
		Date messageDate = new Date(messageTime);
		hourStr = DateFormat.getTimeInstance().format(messageDate);
		messageText = data.getKeyString(prefix + "MessageText", true);
		// BuddyId, MessageId and IsPublic are read with false, and NewConversations also passes
		// -1. The date field stays null on this path.
		buddyId = data.getKeyString(prefix + "BuddyId", false);
		newConversations = data.getKeyInt(prefix + "NewConversations", false, -1);
		messageId = data.getKeyInt(prefix + "MessageId",false);
		isPublic = data.getKeyBoolean(prefix + "IsPublic", false);

	}
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("senderId = " + senderId);
		sb.append("\n");
		sb.append("messageTime = " + messageTime);
		sb.append("\n");
		sb.append("messageText = " + messageText);
		sb.append("\n");
		sb.append("BuddyId = " + buddyId);
		sb.append("\n");
		sb.append("newConversations = " + newConversations);
		sb.append("\n");
		sb.append("----\n");
	}

}
