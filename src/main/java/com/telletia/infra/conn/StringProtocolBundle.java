/*
 * Holds one string-protocol message, its type fixed when it is built, together with the
 * bookkeeping kept while it is sent: when it was sent, how often it was retried, whether it needs
 * a session and, for a synchronic request, which response is expected and how long to wait for it.
 */
package com.telletia.infra.conn;

import com.telletia.infra.protocol.ApplicationGenAPI;

/**
 * One message of the string protocol, sent or received, with the data the API keeps about it.
 */
public class StringProtocolBundle
{
	/**
	 * Set only by the constructor; no setter exists, so it stays fixed for the bundle's life.
	 */
	private int type;
	private String message;
	private String messageType;
	private boolean synchronic;
	/**
	 * The response type this request waits for; null until set.
	 */
	private Enum<?> expectedResponse;
	private boolean mustSession;
	/**
	 * Epoch or clock value chosen by the caller; expiredTime is measured from it.
	 */
	private long sendTime;
	/**
	 * Starts at 0 and only grows through updateSendRetries; nothing here resets it.
	 */
	private int sendRetries;
	/** How long (ms) after sendTime a synchronic request counts as timed out. */
	public long expiredTime = ApplicationGenAPI.MAX_REQUEST_TIME;

	public StringProtocolBundle(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public String getMessageType()
	{
		return messageType;
	}

	public void setMessageType(String messageType)
	{
		this.messageType = messageType;
	}

	public boolean isSynchronic()
	{
		return synchronic;
	}

	public void setSynchronic(boolean synchronic)
	{
		this.synchronic = synchronic;
	}

	public Enum<?> getExpectedResponse()
	{
		return expectedResponse;
	}

	public void setExpectedResponse(Enum<?> expectedResponse)
	{
		this.expectedResponse = expectedResponse;
	}

	public boolean isMustSession()
	{
		return mustSession;
	}

	public void setMustSession(boolean mustSession)
	{
		this.mustSession = mustSession;
	}

	public long getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public int getSendRetries()
	{
		return sendRetries;
	}

	/**
	 * Adds one per call, so after a first send and two retries the count read back is the number
	 * of calls made.
	 */
	public void updateSendRetries()
	{
		sendRetries++;
	}
}
