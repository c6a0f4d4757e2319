/*
 * Parses a server popup through PopUpGenData and fills its buttons by overriding parseButtons.
 * That override reads a "Buttons.~Count" size and then one ButtonData per index. The constants
 * give the popup type codes as plain ints.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.ui.components.PopUpGenData;

public class ServerPopupData extends PopUpGenData {
	
	
	/**
	 * The codes have gaps, such as 10 to 31, so they are matched by exact value and cannot serve
	 * as array indices.
	 */
	public final static int POPUP_TYPE_ZONG = 10;
	public final static int POPUP_TYPE_5_IN_A_ROW = 31;
	public final static int POPUP_TYPE_4_IN_A_ROW = 32;
	public final static int POPUP_TYPE_NEW_RANK = 33;
	public final static int POPUP_TYPE_PASSED_FRIEND = 34;
	public final static int POPUP_TYPE_NEW_FARM_AVAILABLE = 35;
	public final static int POPUP_TYPE_HEYZAP_CHECK_IN = 100;
	
	
	public ServerPopupData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);

	}
	
	protected void parseButtons(StringProtocol st, String prefix) throws Exception {
		String key = prefix + "Buttons";
		
		int c = st.getKeyInt(key + "." + "~Count", true); 
		
		// A count of zero yields an empty array rather than null, so callers can loop over buttons
		// without a null check.
		buttons = new ButtonData[c];
		for (int i=0; i<buttons.length; i++) {
			buttons[i] = new ButtonData(st, key + i + ".");
		}
		
	}
}
