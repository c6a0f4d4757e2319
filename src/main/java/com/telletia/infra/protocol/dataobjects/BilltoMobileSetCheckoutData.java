/*
 * Reads two URLs, StartUrl and BackUrl, from a StringProtocol message under the caller's prefix.
 * The class only stores them, and toString lists both after the base fields.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The BilltoMobileSetCheckout data object.
 */
public class BilltoMobileSetCheckoutData extends DataObject {
	
	public String startUrl;
	public String backUrl;
	  
	public BilltoMobileSetCheckoutData(StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		startUrl = data.getKeyString(prefix + "StartUrl",true);
		backUrl = data.getKeyString(prefix + "BackUrl",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("startUrl = " + startUrl);
		sb.append("\n");
		sb.append("backUrl = " + backUrl);
		sb.append("\n");
		sb.append("----\n");
    }
}
