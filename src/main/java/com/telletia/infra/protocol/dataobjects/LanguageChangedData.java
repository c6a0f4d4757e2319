package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Message data for a language change; carries no fields of its own.
 */
public class LanguageChangedData extends DataObject {
	
	/**
	 * All parsing is done by DataObject; this type only marks the message.
	 */
	public LanguageChangedData(StringProtocol st, String keyPrefix, EnumWrapperGen wrapper) throws Exception 
	{
		super(st, keyPrefix, wrapper);
	}
}
