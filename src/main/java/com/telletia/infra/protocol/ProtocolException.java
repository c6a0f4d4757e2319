/*
 * Checked exception whose message joins a field name and a detail, skipping null parts.
 */
package com.telletia.infra.protocol;

public class ProtocolException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProtocolException(String filedName) {
		this(filedName, null);
	}

	public ProtocolException(String filedName, String detailMessage) {
		// No separator is added: ("id", "bad") gives "ProtocolException at:idbad".
		super("ProtocolException at:" + (filedName == null ? "" : filedName) + (detailMessage == null ? "" : detailMessage));

	}
}
