/*
 * Holds a bet update, made up of balance, total bet and free spins, read from keys under the
 * prefix when the object is constructed.
 */
package com.telletia.farmslot.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;

public class UpdatePlayerBetsData extends DataObject {
	
	public long balance;
	public int totalBet;
	public int freeSpins;
	
	
	public UpdatePlayerBetsData(StringProtocol st, String prefix, EnumWrapperGen ew) throws Exception {
		super(st, prefix, ew);
		
		// Balance is read as a long, unlike the int fields, so it can hold values beyond the int
		// range.
		balance   = st.getKeyLong(prefix + "Balance", false);
		
		totalBet  = st.getKeyInt(prefix + "TotalBet", false);
		// The key is the singular "FreeSpin" even though the field is freeSpins.
		freeSpins = st.getKeyInt(prefix + "FreeSpin", false);

	}
	
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("balance = " + balance); sb.append("\n");
		sb.append("totalBet = " + totalBet); sb.append("\n");
		sb.append("freeSpins = " + freeSpins);
		sb.append("----\n");
	}

}
