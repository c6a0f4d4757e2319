/*
 * Wraps a message's type, send time, synchronic flag and body, built directly from constructor
 * arguments rather than read from a StringProtocol.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <p>Represents internal information about a message: its type, send time and content.</p>
 */
public class InternalInfoData extends DataObject {
	
	public String messageType;
	
	public long sendTime;
	
	public boolean isSynchronic;
	
	public String message;
	
	/**
	 * Stores every argument as given, without null or range checks.
	 */
	public InternalInfoData(EnumWrapperGen wrapper, String messageType, long sendTime, boolean isSynchronic, String message) {
		super(wrapper);
		this.messageType = messageType;
		this.sendTime = sendTime;
		this.isSynchronic = isSynchronic;
		this.message = message;
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("messageType = " + this.messageType);
		sb.append("\n");
		sb.append("sendTime = " + this.sendTime);
		sb.append("\n");
		sb.append("----\n");
	}
}
