/*
 * Holds saved data that the server sends as nested string-protocol text, parsed into its own
 * StringProtocol.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ServerSavedData extends DataObject
{
	public static final String KEY_GAME_PORT  		        	= "Port";
	public static final String KEY_TABLE_ID  		        	= "TableId";
	public StringProtocol savedData;
	
	public ServerSavedData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		try
		{
			savedData = StringProtocol.parse(st.getKeyString(prefix + "SavedData", true));
		} catch (Exception e)
		{
			savedData = new StringProtocol();
		}
	}

	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("savedData = " + savedData.toString());
		sb.append("\n");
		
		sb.append("----\n");
	}





	
	
	
}
