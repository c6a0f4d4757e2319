package com.telletia.infra.protocol;

import com.telletia.infra.protocol.dataobjects.DataObject;

/**
 * This is the Interface to the core engine of the protocol factory. It
 * determines which methods are offered to any system, act as factory
 * controller, to which any system can subscribe, and to which any system can
 * send data objects to be sent to server. 
 */
public interface IProtocolListenerable {

	/**
	 * Init codes 0x00 to 0x04 separate a regular start from relogin, manual login and parsing
	 * recovery. Keep them distinct when adding codes.
	 */
	public static final int INIT_CODE_REGULAR 			= 0x00;
	public static final int INIT_CODE_AUTO_RELOGIN 		= 0x01;
	public static final int INIT_CODE_MANUALLY_RELOGIN 	= 0x02;
	public static final int INIT_CODE_MANUALLY_LOGIN 	= 0x03;
	/**
	 * A new code should take the next unused value, 0x05, so existing codes keep their meaning.
	 */
	public static final int INIT_CODE_PARSING_RECOVERY 	= 0x04;
	

	/**
	 * Allows any System to subscribe to the server listeners group, by adding
	 * itself into this group.
	 * 
	 * @param listener - the system to be added
	 */
	public void subscribeListener(IProtocolListener listener);

	/**
	 * Allows any System to unsubscribe from the server listeners group.
	 * 
	 * @param listener - the system to be removed
	 */
	public void unSubscribeListener(IProtocolListener listener);

	/**
	 * Used to send DataObject to be sent to server directly.
	 * 
	 * @param dObj
	 */
	public void addForwardDataObject(DataObject dObj);

}
