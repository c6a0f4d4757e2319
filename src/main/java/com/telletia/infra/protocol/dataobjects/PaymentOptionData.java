/*
 * Parses one purchasable option of a payment method: code, text, amount and display fields under
 * the prefix. It adds a product id or a quantity depending on the code, using the code constants
 * from PaymentMethodData.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class PaymentOptionData extends DataObject
{
    

	public int code;
	public String text;
	public float amount;
	public String currencySymbol;
	public String description;
	public String bonus;
	public String uri;
	public int productId;
	public long creditsAmount;
	public String iconUrl;
	public int quantity;
	public boolean bestValue;
	
	public PaymentOptionData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		
		code = st.getKeyInt(prefix + "Code", true);
		text = st.getKeyString(prefix + "Text", true);
		bonus = st.getKeyString(prefix + "Bonus", false);
		description = st.getKeyString(prefix + "Description", false);
		// The keys here are spelled "IconURL" and "URI" in upper case, unlike the "IconUrl" key
		// that PaymentMethodData reads.
		iconUrl = st.getKeyString(prefix + "IconURL", false);
		uri = st.getKeyString(prefix + "URI", false, "");
		amount = st.getKeyFloat(prefix + "Amount", true);
		currencySymbol = st.getKeyString(prefix + "CurrencySymbol", false, "");
		// creditsAmount and bestValue are given 0 and false as third arguments; iconUrl, quantity,
		// creditsAmount and bestValue are parsed but toString does not print them.
		creditsAmount = st.getKeyLong(prefix + "CreditsAmount", false, 0L);
		bestValue = st.getKeyBoolean(prefix + "BestValue", false, false);
		
		
		// Codes 4 and 7 read ProductId and code 3 reads Quantity; for any other code, such as 1,
		// both keep their default 0.
		switch (code)
		{
			case PaymentMethodData.CODE_TYPE_INAPP:
			case PaymentMethodData.CODE_TYPE_BILL_TO_MOBILE:
			{
				productId = st.getKeyInt(prefix + "ProductId", true);
				break;
			}
			
			case PaymentMethodData.CODE_TYPE_ZONG:
			{
				quantity = st.getKeyInt(prefix + "Quantity", true);
				break;
			}
			
							
		}
		
		
	}

	
	

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		
		sb.append("text = " + text);
		sb.append("\n");
		sb.append("code = " + code);
		sb.append("\n");
		sb.append("amount = " + amount);
		sb.append("\n");
		sb.append("currencySymbol = " + currencySymbol);
		sb.append("\n");
		sb.append("description = " + description);
		sb.append("\n");
		sb.append("bonus = " + bonus);
		sb.append("\n");
		
		sb.append("uri = " + uri);
		sb.append("\n");
		sb.append("productId = " + productId);
		sb.append("\n");
		
		sb.append("----\n");
	}





	
	
	
}
