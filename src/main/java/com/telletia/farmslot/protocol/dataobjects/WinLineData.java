/*
 * Describes one winning line of a spin. It is either parsed from a message with its id, payout,
 * symbol positions and icon, or built locally for scatters from a list of positions. getIdAsNumber
 * turns the textual id into an int.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class WinLineData extends DataObject {

	public String id;
	public int lineWin;
	public int[] symbolPosition;
	public int iconId;
	
	public boolean isScatters;
	
	public WinLineData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);

		id = st.getKeyString(prefix + "Id", true);

		lineWin = st.getKeyInt(prefix + "Win", true);

		
		String key = prefix + "SymbolPosition";
		int c = st.getKeyInt(key + "." + "~Count", true);
		symbolPosition = new int[c];
		for (int i=0; i<symbolPosition.length; i++) {
			symbolPosition[i] = st.getKeyInt(key + i, true);
		}
		
		// icon id
		iconId = st.getKeyInt(prefix + "Symbol", true);
		
		isScatters = false;
		
	}
	public WinLineData(int[] scatterLocations) {
		this.id = "Scatters";
		isScatters = true;
		iconId = 10;  // scatter icon id
		// Positions are copied element by element, so later changes to the caller's array do not
		// reach this object. lineWin is left at 0 on this path.
		symbolPosition = new int[scatterLocations.length];
		for (int i=0; i<symbolPosition.length; i++) {
			symbolPosition[i] = scatterLocations[i];
		}
	}
	
	/**
	 * Treats each character of id as a decimal digit: "12" gives (0*10+1)*10+2 = 12.
	 */
	public int getIdAsNumber() {
		int ret = 0;
		for (int i=0; i<id.length(); i++) {
			ret *= 10;
			ret += id.charAt(i) - '0';
		}
		return ret;		
	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("id = " + id); sb.append("\n");
		sb.append("linewin = " + lineWin); sb.append("\n");

		// isScatters and iconId are not printed.
		printIntArray(sb, "symbolPosition = ", symbolPosition);
	}

}
