/*
 * Builds a list data object from a StringProtocol; the two-argument constructor reads entries
 * under the default "Elements." key prefix.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public class LanguageListDataLimited extends DataObjectList
{
	
	
	public LanguageListDataLimited(StringProtocol st, EnumWrapperGen ewg) throws Exception
	{
		this(st, "Elements.", ewg);
	}
	public LanguageListDataLimited(StringProtocol st, String prefix, EnumWrapperGen ewg) throws Exception
	{
		super(st, prefix, ewg);
	}

	

	

	
}
