/*
 * Parses a PayPal set-EC reply: token, uri, success URL and cancel URL under the given prefix.
 * Each construction also stores the token in a class-wide slot, which getSavedToken hands out once
 * and then clears.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class PayPalSetEcData extends DataObject
{
	public static final String KEY_TOKEN  		        	= "Token";
	public static final String KEY_AMOUNT  		        	= "Amount";
	public static final String KEY_METHOD_CODE  		    = "MethodCode";
	public static final String KEY_DESCRIPTION  		    = "Description";
	public static final String KEY_CUSTOM  		    		= "Custom";
	
	public String token;
	public String uri;
	public String successUrl;
	public String cancelUrl;
	
	/**
	 * Shared by all instances; each new object overwrites it with its own token.
	 */
	private static String savedToken;
	
	public PayPalSetEcData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		token = st.getKeyString(prefix + KEY_TOKEN, true);
		uri = st.getKeyString(prefix +"Uri", true);
		successUrl = st.getKeyString(prefix +"SuccessUrl", true);
		cancelUrl = st.getKeyString(prefix +"CancelUrl", true);
		
		savedToken = token;
	}

	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("token = " + token);
		sb.append("\n");
		sb.append("uri = " + uri);
		sb.append("\n");
		sb.append("successUrl = " + successUrl);
		sb.append("\n");
		sb.append("cancelUrl = " + cancelUrl);
		sb.append("\n");

		sb.append("----\n");
	}





	/**
	 * Returns the saved token and resets the slot to null, so a second call with no new object
	 * built in between returns null.
	 */
	public static String getSavedToken() 
	{
		String res = null;
		if (savedToken != null)
		{
			res = savedToken;
			savedToken = null;
		}
		return res;
	}
	
	
	
}
