/*
 * Built directly by client code rather than parsed from a message. It carries final type, subtype
 * and availability values, tagged with the CONNECTION_CHANGED data type.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * Represents a connection status change.
 */
public class ConnectionChange extends DataObject {
	
	public final String typeName;
	public final String subtypeName;
	public final boolean available;


	public ConnectionChange(String typeName, String subtypeName, boolean available){
		super(new EnumWrapperGen(EnumWrapperGen.DataTypes.CONNECTION_CHANGED));
		this.typeName = typeName;
		this.subtypeName = subtypeName;
		this.available = available;
	}

}
