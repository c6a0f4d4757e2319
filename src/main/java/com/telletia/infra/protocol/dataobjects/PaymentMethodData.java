/*
 * Parses one payment method: title, code, currency, icon and a counted list of payment options,
 * then reads extra fields chosen by the method code. Codes 1 and 2 add recipient and merchant name
 * and fall through to read custom. Code 7 reads custom alone, and code 3 reads custom and a base
 * URL. Other codes read nothing more.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

import java.util.Vector;

public class PaymentMethodData extends DataObject
{
    public static final int CODE_TYPE_PAYPAL        		= 1;
    public static final int CODE_TYPE_CREDIT         		= 2;
    public static final int CODE_TYPE_ZONG         			= 3;
    public static final int CODE_TYPE_INAPP       			= 4;
    public static final int CODE_TYPE_BILL_TO_MOBILE       	= 7;
    
    public static final int CURRENCY_GOLD					= 5;
    public static final int CURRENCY_DIAMONDS				= 6;
    


    
	public String methodTitle;
	public int code;
	public PaymentOptionData[] options;
	public String recipient;
	public String merchantName;
	public String iconUrl;
	public String custom;
	public String baseUrl;
	public int currency;
	
	public Vector<PaymentOptionData> optionsVec;
	
	public PaymentMethodData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		
		methodTitle = st.getKeyString(prefix + "MethodTitle", false, "");
		
		code = st.getKeyInt(prefix + "Code", true);
		currency = st.getKeyInt(prefix + "Currency", true);
		iconUrl = st.getKeyString(prefix + "IconUrl", false);
		
		
		String key = prefix + "PaymentOptions";
		// The count comes from "PaymentOptions.~Count"; with a count of 2, options are read from
		// the prefixes "PaymentOptions0." and "PaymentOptions1.", with the index placed directly
		// after the key and no dot before it.
		int c = st.getKeyInt(key + "." + "~Count", true);
		options = new PaymentOptionData[c];
		for (int i = 0; i < options.length; i++)
		{	
			// Each option gets a null EnumWrapperGen rather than this object's ewg.
			options[i] = new PaymentOptionData(st, key + i + ".", null);
		}
		
		// Fields not read for the given code stay null, and toString prints them as "null".
		switch (code)
		{
			case CODE_TYPE_PAYPAL:
			case CODE_TYPE_CREDIT:
			{
				recipient = st.getKeyString(prefix + "Recipient", false, "");
				merchantName = st.getKeyString(prefix + "MerchantName", false, "");
			}
			// fall through: these methods also carry a custom field
			case CODE_TYPE_BILL_TO_MOBILE:
				custom = st.getKeyString(prefix + "Custom", true);
				break;
				
			case CODE_TYPE_ZONG:
				custom = st.getKeyString(prefix + "Custom", true);
				baseUrl = st.getKeyString(prefix + "BaseUrl", true);
				break;
				
				
		}
	
	}

	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("methodTitle = " + methodTitle);
		sb.append("\n");
		sb.append("code = " + code);
		sb.append("\n");
		sb.append("currency = " + currency);
		sb.append("\n");
		sb.append("iconUrl = " + iconUrl);
		sb.append("\n");
		
		
		sb.append("recipient = " + recipient);
		sb.append("\n");
		sb.append("merchantName = " + merchantName);
		sb.append("\n");
		
		sb.append("custom = " + custom);
		sb.append("\n");
		sb.append("baseUrl = " + baseUrl);
		sb.append("\n");
		
		sb.append("----\n");
	}





	
	
	
}
