package com.telletia.infra.protocol;

import com.telletia.infra.protocol.dataobjects.DataObject;

/**
 * This is the core interface to any listener which would like to subscribe to
 * the protocol engine in order to receive data from server (among other
 * functionality).
 */
public interface IProtocolListener 
{
	/**
	 * Codes passed as problemType to protocolProblem(). The values 0 to 7 must stay distinct,
	 * since a listener tells the problems apart only by this number.
	 */
	public static final int PROTOCOL_PROBLEM_RECONNECT							= 0;
	public static final int PROTOCOL_PROBLEM_RESEND								= 1;
	public static final int PROTOCOL_PROBLEM_LOGIN								= 2;
	public static final int PROTOCOL_PROBLEM_FACEBOOK_LOGIN						= 3;
	public static final int PROTOCOL_PROBLEM_FACEBOOK_CONNECT					= 4;
	public static final int PROTOCOL_PROBLEM_IDLE_TIME							= 5;
	public static final int PROTOCOL_PROBLEM_RECONNECT_MOVE_MAIN_MENU			= 6;
	public static final int PROTOCOL_PROBLEM_ANDROID_CONNECTION					= 7;

	/**
	 * 
	 * @param dObj
	 */
	public boolean dataObjectReceiver(DataObject dObj);


	/**
	 * 
	 * @param text
	 * @param problemType
	 */
	public void protocolProblem(String text, int problemType);

	/**
	 * 
	 * @param modalUI
	 * @param abortData
	 */
	public void startRequest(boolean modalUI, String abortData);

	/**
	 * Takes no arguments, so nothing ties a call to a particular earlier startRequest().
	 */
	public void stopRequest();

}
