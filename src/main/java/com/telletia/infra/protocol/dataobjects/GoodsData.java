/*
 * Parses one goods item from a StringProtocol message, reading each field from keyPrefix plus a
 * fixed key name, and dumps it through toString(StringBuffer).
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <p>Data object representing general data for goods</p>
 */
public class GoodsData extends DataObject {
	
	public String name;
	
	public int price;
	
	public int currency;
	
	public int id;
	
	/** A full URL to an image of the item.*/
	public String bigImageUrl;
	public String description;
	
	/**
	 * GoodsCategoryData passes a prefix such as "Goods0." appended to its own prefix and a null
	 * wrapper. The price then comes from "...Goods0.Price".
	 */
	public GoodsData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception 
	{
		super(st, keyPrefix, wrapper);
		this.name = st.getKeyString(keyPrefix + "Name", true);
		this.price = st.getKeyInt(keyPrefix + "Price", true);
		this.currency = st.getKeyInt(keyPrefix + "Currency", true);
		this.id = st.getKeyInt(keyPrefix + "Id", true);
		this.bigImageUrl = st.getKeyString(keyPrefix + "BigImageUrl", true);
		// Description is the only key here read with false rather than true.
		this.description = st.getKeyString(keyPrefix + "Description", false);
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("name = " + this.name);
		sb.append("\n");
		sb.append("price = " + this.price);
		sb.append("\n");
		sb.append("currency = " + this.currency);
		sb.append("\n");
		sb.append("bigImageUrl = " + this.bigImageUrl);
		sb.append("\n");
		sb.append("description = " + this.description);
		sb.append("\n");
		sb.append("id = " + this.id);
		sb.append("\n");
		sb.append("----\n");
	}
}
