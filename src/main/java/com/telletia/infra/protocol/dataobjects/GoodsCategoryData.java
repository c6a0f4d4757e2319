package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <p>This message contains a list of goods that are grouped by a category.<p>  
 */
public class GoodsCategoryData extends DataObject {
	
	/**
	 * Category title
	 */
	public String title;
	
	/**
	 * Category list code
	 */
	public int listCode;
	
	/**
	 * Total count of the available items in the category.
	 */
	public int totalCount;
	
	public int startIndex;
	
	/**
	 * The goods belonging to the category.
	 */
	public GoodsData[] goods;
	
	public GoodsCategoryData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception 
	{
		super(st, keyPrefix, wrapper);
		this.title = st.getKeyString(keyPrefix + "Title", true);
		this.listCode = st.getKeyInt(keyPrefix + "ListCode", true);
		this.totalCount = st.getKeyInt(keyPrefix + "TotalCount", true);
		this.startIndex = st.getKeyInt(keyPrefix + "StartIndex", true);
		String goodsPrefix = keyPrefix + "Goods";
		// The count key and the item keys differ in shape. With keyPrefix "", the count is
		// "Goods.~Count" and items use "Goods0.", "Goods1.", and so on. A count of 0 gives an
		// empty array, not null.
		this.goods = new GoodsData[st.getKeyInt(goodsPrefix + "." + "~Count", true)];
		for (int i = 0; i < this.goods.length; i++) {
			// Each item is parsed with a null wrapper.
			this.goods[i] = new GoodsData(st, goodsPrefix + i + ".", null);
		}
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("title = " + this.title);
		sb.append("\n");
		sb.append("listCode = " + this.listCode);
		sb.append("\n");
		sb.append("totalCount = " + this.totalCount);
		sb.append("\n");
		sb.append("startIndex = " + this.startIndex);
		sb.append("\n");
		printObjectArray(sb, "goods", this.goods);
		sb.append("----\n");
	}
}
