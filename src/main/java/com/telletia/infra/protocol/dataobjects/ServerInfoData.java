/*
 * Holds a server's name, address and port read from prefixed keys, plus a redirect message built
 * from the name.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class ServerInfoData extends DataObject 
{
	public String name;
	public String address;
	public int port;
	public String redirectMessage;
	
	public ServerInfoData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		name = st.getKeyString(prefix + "Name", true);
		address = st.getKeyString(prefix + "Address", true);
		port = st.getKeyInt(prefix + "Port", true);
		
		// The message is built once here, so for the name "Alpha" it reads "Connecting to Alpha",
		// and later changes to name do not update it.
		redirectMessage = "Connecting to " + name;
	}



	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("name = " + name);
		sb.append("\n");
		sb.append("address = " + address);
		sb.append("\n");
		sb.append("port = " + port);
		sb.append("\n");
		sb.append("redirectMessage = " + redirectMessage);
		sb.append("\n");
		
		sb.append("----\n");
	}



	



}
