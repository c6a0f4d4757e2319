/*
 * Parses a server error through ServerErrorGenData and supplies its button list by overriding
 * parseButtons, building ButtonData entries from counted, indexed keys.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;

public class ServerErrorData extends ServerErrorGenData {

	public ServerErrorData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
	}

	protected void parseButtons(StringProtocol st, String prefix) throws Exception {
		String key = prefix + "Buttons";
		
		int c = st.getKeyInt(key + "." + "~Count", true); 
		
		buttons = new ButtonData[c];
		for (int i=0; i<buttons.length; i++) {
			// Entry i is read under prefix + "Buttons" + i + ".", for example "Buttons0.".
			buttons[i] = new ButtonData(st, key + i + ".");
		}
		
	}
	
}
