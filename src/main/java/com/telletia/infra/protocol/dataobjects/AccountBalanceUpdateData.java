/*
 * Parses a balance update from a StringProtocol message. The DataObject constructor runs first,
 * then Balance and DiamondsBalance are read under the caller's prefix, and toString adds both
 * after the base fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The account balance update data object in logic.
 */
public class AccountBalanceUpdateData extends DataObject {
	
	/**
	 * The balance
	 */
	public long balance;
	/**
	 * The diamonds balance
	 */
	public int diamondsBalance;
	  
	public AccountBalanceUpdateData(StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		// With prefix "Update." the keys read are "Update.Balance" and "Update.DiamondsBalance".
		balance = data.getKeyLong(prefix + "Balance",true);
		diamondsBalance =  data.getKeyInt(prefix + "DiamondsBalance",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("balance = " + balance);
		sb.append("\n");
		sb.append("diamondsBalance = " + diamondsBalance);
		sb.append("----\n");
    }
}
