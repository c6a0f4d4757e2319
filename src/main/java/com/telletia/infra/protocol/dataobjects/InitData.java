/*
 * Built in-process from a wrapper and an int rather than parsed from a message.
 * toString(StringBuffer) appends the code after the base-class dump, followed by a "----"
 * separator.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <p>Holds the login code used during initialization.</p>
 */
public class InitData extends DataObject {
	
	public int loginCode;
	
	public InitData(EnumWrapperGen wrapper, int loginCode) {
		super(wrapper);
		this.loginCode = loginCode;
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("loginCode = " + this.loginCode);
		sb.append("\n");
		sb.append("----\n");
	}
}
