package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * The list of languages, read from the "Elements." prefix by default.
 */
public class LanguageListData extends DataObjectList {
	
	/**
	 * Uses "Elements." as the key prefix, so entries are read from under that name.
	 */
	public LanguageListData(StringProtocol st, EnumWrapperGen wrapper) throws Exception {
		this(st, "Elements.", wrapper);
	}

	public LanguageListData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception {
		super(st, keyPrefix, wrapper);
	}
}
