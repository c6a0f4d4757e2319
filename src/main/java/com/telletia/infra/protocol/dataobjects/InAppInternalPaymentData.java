/*
 * Holds the outcome of a purchase request, built in-process from a result type and response code
 * rather than parsed from a StringProtocol message.
 */
package com.telletia.infra.protocol.dataobjects;

import com.telletia.infra.inapp.Consts;
import com.telletia.infra.protocol.EnumWrapperGen;

/**
 * <p>Internal message indicating the result of a purchase request.</p>
 */
public class InAppInternalPaymentData extends DataObject {
	
	/**
	 * Candidate values for msgType. The constructor stores whatever int it receives without
	 * checking it against them.
	 */
	public static final int PAYMENT_CANCELED = 0;
	
	public static final int PAYMENT_SUCCEEDED = 1;
	
	public static final int PAYMENT_REQUEST_PROBLEM = 2;
	
	public int msgType;
	
	public Consts.ResponseCode responseCode;
	
	public InAppInternalPaymentData(EnumWrapperGen wrapper, int msgType, Consts.ResponseCode responseCode) {
		super(wrapper);
		this.msgType = msgType;
		this.responseCode = responseCode;
	}
	
	@Override
	public void toString(StringBuffer sb) {
		super.toString(sb);
		sb.append("msgType = " + this.msgType);
		sb.append("\n");
		sb.append("----\n");
	}
}
