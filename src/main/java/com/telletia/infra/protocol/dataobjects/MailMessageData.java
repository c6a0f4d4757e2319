/*
 * Reads a mail message from prefixed keys and sets each text field only when its key is present,
 * so an absent key leaves that field null. The "Status" text is mapped to one of the two status
 * constants. toString dumps every field, including the buttons array.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class MailMessageData extends DataObject
{
	/**
	 * Values for status; an unmatched or missing "Status" leaves status at 0, which equals
	 * MESSAGE_STATUS_NEW.
	 */
	public static final int MESSAGE_STATUS_NEW        		= 0;
	public static final int MESSAGE_STATUS_REDEN        	= 1;

	
	public String sender;
	public String messageId;
	public ButtonGenData[] buttons;
	public String subject;
	public String body;
	public String date;
	public int status;
	public String iconUrl;
	
	public MailMessageData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		String curr = null;
		if ((curr = st.get(prefix + "Sender")) != null)
			sender = curr;
		if ((curr = st.get(prefix + "MessageId")) != null)
			messageId = curr;
		
		if ((curr = st.get(prefix + "Subject")) != null)
			subject = curr;
		
		if ((curr = st.get(prefix + "Body")) != null)
			body = curr;
			
		if ((curr = st.get(prefix + "Date")) != null)
			date = curr;
		
		if ((curr = st.get(prefix + "Status")) != null)
		{
			// Only the exact strings "New" and "Readen" are matched; for example "Read" or "new"
			// keeps status at its default 0.
			if (curr.equals("New"))
				status = MESSAGE_STATUS_NEW;
			else if (curr.equals("Readen"))
				status = MESSAGE_STATUS_REDEN;
		}
		
		if ((curr = st.get(prefix + "IconUrl")) != null)
			iconUrl = curr;
		
	}

	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("sender = " + sender);
		sb.append("\n");
		sb.append("messageId = " + messageId);
		sb.append("\n");
		printObjectArray(sb, "buttons", buttons);
		sb.append("subject = " + subject);
		sb.append("\n");
		sb.append("body = " + body);
		sb.append("\n");
		sb.append("date = " + date);
		sb.append("\n");
		sb.append("status = " + status);
		sb.append("\n");
		sb.append("iconUrl = " + iconUrl);
		sb.append("\n");
		
		sb.append("----\n");
	}





	
	
	
}
