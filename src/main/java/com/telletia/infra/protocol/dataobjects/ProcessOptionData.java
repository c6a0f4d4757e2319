/*
 * Describes one process option with a process type, text, status, an optional bonus and a like
 * URL, all parsed from prefixed keys. The no-argument constructor leaves every field at its
 * default so an option can be built in code.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ProcessOptionData extends DataObject
{
    /**
     * Values for process; the field keeps whatever integer arrives, so codes outside 1 to 5 are
     * stored unchanged.
     */
    public static final int PROCESS_TYPE_FACEBOOK        	= 1;
    public static final int PROCESS_TYPE_EMAIL     			= 2;
    public static final int PROCESS_TYPE_LIKE     			= 3;
    public static final int PROCESS_TYPE_FB_EMAIL_PERMITION = 4;
    public static final int PROCESS_TYPE_FB_POST_PERMITION 	= 5;
    
    /**
     * Values for status, read as an int, where 1 means done and 0 means not done.
     */
    public static final int STATUS_NOT_DONE       		 = 0;
    public static final int STATUS_DONE        		 	 = 1;
    
	public int process;
	public String text;
	public int status;
	public String bonus;
	public String likeUrl;
	
	public ProcessOptionData()
	{
		super();
	}
	
	public ProcessOptionData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		process = st.getKeyInt(prefix + "Process", true);
		text = st.getKeyString(prefix + "Text", true);
		status = st.getKeyInt(prefix + "Status", true);
		bonus = st.getKeyString(prefix + "Bonus", false);
		likeUrl = st.getKeyString(prefix + "LikeUrl", false);
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("text = " + text);
		sb.append("\n");
		sb.append("process = " + process);
		sb.append("\n");
		sb.append("bonus = " + bonus);
		sb.append("\n");
		sb.append("status = " + status);
		sb.append("\n");
		sb.append("likeUrl = " + likeUrl);
		sb.append("\n");
	
		sb.append("----\n");
	}





	
	
	
}
