/*
 * Holds one language translation: a version number read from the prefixed "Version" key and a copy
 * of every incoming entry except "~Type".
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class LanguageTranslationData extends DataObject
{
	public float version;
	public StringProtocol translation;
	
	
	public LanguageTranslationData(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
		version = st.getKeyFloat(prefix + "Version", true);
		
		
		// Copies the whole incoming map, not only the prefixed keys, and removes "~Type" from the
		// new copy alone, leaving st itself as it was.
		translation = new StringProtocol();
		translation.putAll(st);
		translation.remove("~Type");
	}

	@Override
	public void toString(StringBuffer sb)
	{
		super.toString(sb);
		sb.append("version = " + version);
		sb.append("\n");
		// Prints only the number of entries, not the entries themselves.
		sb.append("translation = " + translation.size());
		sb.append("\n");
		sb.append("----\n");
	}

	

	

	
}
