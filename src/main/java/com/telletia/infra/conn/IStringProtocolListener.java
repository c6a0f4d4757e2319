/*
 * Callback contract for receiving batches of parsed incoming messages and reports of connection
 * failures with an error code.
 */
package com.telletia.infra.conn;

public interface IStringProtocolListener
{
	public static final String KEY_MESSAGE_ID = "MUId";
	public static final String KEY_NAME_TYPE = "~Type";

	public void stringProtocolResponse(StringProtocolBundle[] messages);
	public void connectionProblem(Exception ex,int errorCode);
}
