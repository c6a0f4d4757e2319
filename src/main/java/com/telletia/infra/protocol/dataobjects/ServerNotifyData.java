/*
 * Carries a server notification message and also keeps one class-wide callback message that any
 * code can set and read.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ServerNotifyData extends DataObject
{
	public static final int CALL_BACK_CODE_TERMS        		= 1;
	
	public String message;
	/**
	 * Static, so all instances share it and the constructor does not touch it; it stays null until
	 * setLastCallBackMsg runs.
	 */
	private static String lastCallBackMsg;
	
	
	public ServerNotifyData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		message = st.getKeyString(prefix + "Message", true);
	}


	public static void setLastCallBackMsg(String msg) 
	{
		lastCallBackMsg = msg;
	}
	
	public static String getLastCallBackMsg()
	{
		return lastCallBackMsg;
	}


	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("message = " + message);
		sb.append("\n");
	
		sb.append("----\n");
	}





	
	
	
}
