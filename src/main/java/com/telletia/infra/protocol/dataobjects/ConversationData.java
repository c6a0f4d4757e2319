/*
 * Holds one conversation entry, either parsed from prefixed message keys or built locally from a
 * buddy id, image URL and screen name. toString lists every field after the base DataObject
 * output.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The Conversation data object.
 */
public class ConversationData extends DataObject {
	
	public boolean isNew;
	public String buddyId;
	public String imageUrl;
	public String screenName;
	public long lastMessageTime;	
	public String messageText; 
	public int conversationCount;
	

	/**
	 * The no-argument DataObject constructor runs implicitly. isNew, lastMessageTime, messageText
	 * and conversationCount keep their defaults: false, 0, null and 0.
	 */
	public ConversationData (String buddyId, String imageUrl, String screenName) {
		this.buddyId = buddyId;
		this.imageUrl = imageUrl;
		this.screenName = screenName;
	}
	
	public ConversationData(StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		isNew = data.getKeyBoolean(prefix + "IsNew",true);
		buddyId = data.getKeyString(prefix + "BuddyId",true);
		imageUrl = data.getKeyString(prefix + "ImageUrl",true);
		screenName = data.getKeyString(prefix + "ScreenName",true);
		// lastMessageTime is kept as the raw long; unlike ConversationMessageData, no formatted
		// time string is derived from it here.
		lastMessageTime = data.getKeyLong(prefix + "LastMessageTime",true);
		messageText = data.getKeyString(prefix + "MessageText",true);
		conversationCount = data.getKeyInt(prefix + "ConversationCount",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("isNew = " + isNew);
		sb.append("\n");
		sb.append("buddyId = " + buddyId);
		sb.append("\n");
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("screenName = " + screenName);
		sb.append("\n");
		sb.append("lastMessageTime = " + lastMessageTime);
		sb.append("\n");
		sb.append("messageText = " + messageText);
		sb.append("\n");
		sb.append("conversationCount = " + conversationCount);
		sb.append("\n");
		sb.append("----\n");
    }

	
}
