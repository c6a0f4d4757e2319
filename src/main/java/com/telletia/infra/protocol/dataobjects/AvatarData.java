/*
 * Reads an avatar's ImageUrl and integer Id under the caller's prefix after the DataObject
 * constructor runs. toString lists both fields, followed by a "----" separator.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The Avatar data object.
 */
public class AvatarData extends DataObject {
	
	public String imageUrl;
	public int id;
	  
	public AvatarData(StringProtocol data, String prefix, EnumWrapperGen wrapper) throws Exception {        
		super(data,prefix,wrapper);
		imageUrl = data.getKeyString(prefix + "ImageUrl",true);
		id = data.getKeyInt(prefix + "Id",true);
	}

	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("imageUrl = " + imageUrl);
		sb.append("\n");
		sb.append("id = " + id);
		sb.append("\n");
		sb.append("----\n");
    }
}
