/*
 * Abstract base for table descriptions that reads a name and an id under the prefix, plus an
 * IsGame flag that gets true as its third argument.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.EnumWrapperGen;

public abstract class TableGenData extends DataObject
{
	public String name;
	public String id;
	public boolean isGame;

	public TableGenData(StringProtocol stringProtocol, String prefix, EnumWrapperGen enumWrapper) throws Exception
	{
		super(stringProtocol, prefix, enumWrapper);

		name = stringProtocol.getKeyString(prefix + "Name", true);
		id = stringProtocol.getKeyString(prefix + "Id", true);
		isGame = stringProtocol.getKeyBoolean(prefix + "IsGame", false, true);
	}
}
