/*
 * Keeps one TCP socket to a server and exchanges messages as UTF-8 text, each ending in a zero
 * byte. Two daemon threads share the connector's fields: Sender sends queued messages one at a
 * time while the mode is MODE_QUEUE, and Receiver reads whenever the mode is not
 * MODE_NO_CONNECTION. Receiver splits the byte stream on zero bytes and hands each batch of
 * complete messages to the listener. Both threads wait on their own lock and recheck the mode only
 * when woken, and setConnectorMode wakes them. Callers set the server with setConnectorSettings
 * and then call openConnection; read and send failures go through postConnectionProblem, which
 * drops the mode and notifies the listener.
 */
package com.telletia.infra.conn;

import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.utils.MyLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * connection class has most of the connection communication between
 * client (this one) and server. it reads and writes null-terminated strings.
 */
public class StringProtocolConnector
{
    /**
     * Returned by trySend alongside 0 for success: 1 when the mode is MODE_NO_CONNECTION or
     * writing fails, 2 when a session is required but sessionId is null. Code 3 is used only by
     * Receiver when the stream ends.
     */
    public static final int ERROR_CODE_CONNECTION = 1;
    public static final int ERROR_CODE_SESSION = 2;
    public static final int ERROR_CODE_SERVER_DISCONNECT = 3;
    
    /**
     * Static byte counts shared by all connector instances; they include the terminating zero
     * bytes.
     */
    private static int recieveTraffic;
    private static int sendTraffic;
    private int connectorMode;
    public static final int MODE_NO_CONNECTION = 0;
    public static final int MODE_QUEUE = 1;
    public static final int MODE_SYNC = 2;

    /**
     * While this is null, any message whose isMustSession is true is held back and trySend returns
     * ERROR_CODE_SESSION.
     */
    public String sessionId;

    /**
     * Set by setConnectorSettings so that the next openConnection resolves the host name once;
     * later connections reuse the resolved serverAddress.
     */
    private boolean checkHostResolved;
    ConnectorSettings conSettings;
    /**
     * The address actually connected to. It starts as the default IP and is kept if host name
     * resolution fails.
     */
    private String serverAddress;

    private String serverHostAddress;
    private int serverPort;

    private Socket socket = null;
    private DataInputStream dataInputStream = null;
    private DataOutputStream dataOutputStream = null;
    private Vector<StringProtocolBundle> queueMsg = null;
    public IStringProtocolListener iResponseListener;
    /**
     * Holds the bytes of a message that has not yet reached its zero terminator, across reads;
     * closeConnection resets it.
     */
    ByteArrayOutputStream readBuffer;
    private byte[] buffer;
    /**
     * Collects the messages completed within one read so they are delivered as a single batch.
     */
    ArrayList<StringProtocolBundle> respMsg; 

    private Sender sender;
    private Receiver receiver;

    /**
     * Constructor
     * 
     * @param responseListener  - receives responses and connection problems
     * 
     */
    public StringProtocolConnector(IStringProtocolListener responseListener)
    {
        iResponseListener = responseListener;
        queueMsg = new Vector<StringProtocolBundle>();
        resetTrafficCounters(); 
        readBuffer=new ByteArrayOutputStream();
        buffer = new byte[4096];
        respMsg = new ArrayList<StringProtocolBundle>();
        // Called before the threads exist, so the null checks skip the wakeUp calls, but the
        // constructor still sleeps 100 ms. Unless OFFLINE_MODE is set, both threads start below
        // and wait because the mode has no connection.
        this.setConnectorMode(MODE_NO_CONNECTION);
        sender = new Sender();
        if (!IAppSettings.OFFLINE_MODE)
        {
        	sender.start();	
        }
        
        receiver = new Receiver();
        if (!IAppSettings.OFFLINE_MODE)
        {
        	receiver.start();
        }
        
    }

    public void setConnectorSettings(String hostAddress, int port,String defaultIPAddress)
    {
		MyLog.printLog(this, "init() address=" + hostAddress + "   port=" + port+ "   defaultIPAddress=" + defaultIPAddress);
		serverAddress = defaultIPAddress;
		serverHostAddress = hostAddress;
		checkHostResolved = true;
		serverPort = port;

		// Stores the unresolved host name, not serverAddress; the connection message is left null.
		conSettings = new ConnectorSettings( this.serverHostAddress, this.serverPort, null);
    }
    
    public ConnectorSettings getConnectorSettings()
    {
    	return conSettings;
    }

    /**
     * Wakes both threads so they recheck the new mode, then blocks the caller for 100 ms. This
     * applies to every caller, including closeConnection and postConnectionProblem.
     */
    public void setConnectorMode(int connectorMode) 
    {
		this.connectorMode = connectorMode;
		
		if (sender != null)
		{
			sender.wakeUp();
		}
		if (receiver != null)
		{
			receiver.wakeUp();
		}
	
		try
		{
			Thread.sleep(100);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
    }

    /**
     * Does nothing while a socket exists. It shares the connector's monitor with closeConnection,
     * send and trySend, so none of these run at the same time.
     */
    public synchronized void openConnection(int connectTimeout, int connectorMode) throws Exception
    {
        if (this.socket == null)
        {
            MyLog.printLog(this, "openConnection()");
            if (checkHostResolved)
            {
                checkHostResolved = false;

                try
				{
					InetAddress ia = InetAddress.getByName(serverHostAddress);
					MyLog.printLog(this, "openConnection()", "InetAddress", serverHostAddress + " = " + ia.getHostAddress());
					serverAddress = ia.getHostAddress();
				}
				catch (UnknownHostException ex)
                {
                    MyLog.printException(this, ex,  "openConnection() InetAddress.getByName");
                }
            }
			
			MyLog.printLog(this, "openConnection()", "serverAddress = " + serverAddress,"serverPort = " + serverPort);
			
			socket = new Socket();
			
			InetSocketAddress isa = new InetSocketAddress(serverAddress, serverPort);
			
			// In offline mode the socket is created but never connected.
			if (!IAppSettings.OFFLINE_MODE)
			{
				socket.connect(isa, connectTimeout);
				socket.setKeepAlive(true);
				socket.setTcpNoDelay(true);
				// With linger set, close blocks for up to one second while unsent data is flushed.
				socket.setSoLinger(true,1);
				
			}
			
			dataInputStream = new DataInputStream(socket.getInputStream());
			dataOutputStream = new DataOutputStream(socket.getOutputStream());
			
			// The mode is changed last, so the woken threads find both streams already set.
			this.setConnectorMode(connectorMode);
			
			MyLog.printLog(this, "openConnection() socketConn initialize complete");
        }
    }

    /**
     * The mode is set to MODE_NO_CONNECTION first, so tryRead treats the read error caused by the
     * shutdown as expected and does not report it. Each step has its own try block so one failure
     * does not skip the rest, and each field is nulled in a finally block.
     */
    public synchronized void closeConnection()
    {    
		MyLog.printLog(this, "closeConnection start socket = " + socket);
		
		this.connectorMode = MODE_NO_CONNECTION;
		
		try
		{
			if (socket != null) { socket.shutdownInput(); }
			if (dataInputStream != null) { dataInputStream.close(); }
		} catch (Exception e)
		{
		} finally
		{
			dataInputStream = null;
		}

		try
		{
			if (socket != null) { socket.shutdownOutput(); }
			if (dataOutputStream != null) { dataOutputStream.close(); }
		} catch (Exception e)
		{
		} finally
		{
			dataOutputStream = null;
		}

		try
		{
			if (socket != null) { socket.close(); }
		} catch (Exception e)
		{
			MyLog.printException(this, e, "Problem Closing socket");
		} finally
		{
			socket = null;
		}
		if (readBuffer!=null)
			readBuffer.reset();

		// Wakes both threads so they see the new mode and go back to waiting.
		this.setConnectorMode(MODE_NO_CONNECTION);
		MyLog.printLog(this, "closeConnection finish");
    }

    /**
     * The listener is nulled so no further callbacks happen. dispose clears isRun and wakes each
     * thread so its loop can end.
     */
    public synchronized void onDispose()
    {
    	MyLog.printLog(this, "onDispose!!!");
    	closeConnection();
        
        if (readBuffer != null)
        {
            try
            {
                readBuffer.close();
            }
            catch (Exception ex)
            {
            	MyLog.printException(this, ex);
            }
        }
        
        iResponseListener = null;
        sender.dispose();
        receiver.dispose();
    }

    /** 
     * for sync mode
     * 
     * @param message
     * @return 0 on success, otherwise an error code
     */
    public synchronized int send (StringProtocolBundle message)
    {
        int code = trySend(message);
        switch (code)
        {
	        case 1:
	        {
	        	MyLog.printLog(this, "Problem at send() when trying to send " + message.getMessageType());
	            closeConnection();
	            break;
	        }
        }
        return code;
    }

    /**
     * A message already in the queue, as judged by Vector.contains, is not added again.
     */
    public void sendQueue(StringProtocolBundle message)
    {
    	if(!queueMsg.contains(message))
    	{
	        queueMsg.add(message);
	        sender.wakeUp();
    	}
    }

    public boolean isConnection()
    {
        return IAppSettings.OFFLINE_MODE || (socket != null && socket.isConnected());
    }
    
    /**
     * With clean false this only peeks. Sender removes a message only after it is sent, so a
     * failed message stays at the head to be retried.
     */
    private StringProtocolBundle dequeueFirst(boolean clean)
    {
        return (!queueMsg.isEmpty()) ? clean ? queueMsg.remove(0) : queueMsg
                .firstElement() : null;
    }
    /**
     * Clean All messages that just added
     */
    public void dequeueAllMessages()
    {
        queueMsg.clear();
    }

    private synchronized int trySend(StringProtocolBundle message)
    {
    	int code = ERROR_CODE_SESSION;
     
        if (connectorMode != MODE_NO_CONNECTION)
        {
            try
            {
                String msg = sessionValidation(message);
                if(msg==null)
                	return code;
                MyLog.printLog(this, "SEND DATA", msg);
                // The zero byte marks the end of the message, matching the delimiter Receiver
                // splits on.
                byte data[] = (msg+'\0').getBytes("utf-8");
                sendTraffic += data.length;
                dataOutputStream.write(data);
                dataOutputStream.flush();
                message.updateSendRetries();
                return 0;
            }
            catch (Exception ex) 
            {
            	MyLog.printException(this, ex, "Problem with trySend");
            }
        }
        
        MyLog.printLog(this, "trySend() Problem with trySend!!!!");
        
        return ERROR_CODE_CONNECTION;
    }

    /**
     * Blocks in read, then copies each zero-terminated segment out of the chunk. For example, if
     * read returns the 4 bytes "a\0bc": at i = 1, "a" is completed and delimiterIndex becomes 2,
     * and "bc" is kept in readBuffer for the next call. Whitespace-only messages are dropped, and
     * a message that fails to parse is logged and skipped. Returns true only when bytes were read.
     */
    private boolean tryRead()
    {
        try
        {
        	int b = dataInputStream.read(buffer);           
            if (b > 0){
            	recieveTraffic += b;

            	int delimiterIndex=0;
            	for (int i=0;i<b;i++){
            		if (buffer[i]=='\0'){
            			readBuffer.write(buffer,delimiterIndex,i-delimiterIndex);
            			delimiterIndex = i+1;
            			
            			String msg = new String(readBuffer.toByteArray(), "utf-8");

	                	readBuffer.reset();
	                	if (msg.trim().length() > 0)
	                	{
		                	try
		                	{
		                        MyLog.printLog(this, "GETTING DATA", msg);
		                        StringProtocolBundle spb = new StringProtocolBundle(0);
		                        spb.setMessage(msg);
		                        respMsg.add(spb); 
		                	}catch (Exception ex){
		                		MyLog.printException(this,ex,"Problem with StringTable parse: text messages = [" + msg + "]");
		                	}
	                	}
            			
            		}
            	}
            	if (delimiterIndex<b)
            		readBuffer.write(buffer,delimiterIndex,b-delimiterIndex);
            	
            	// The callback runs on the Receiver thread. If no listener is set, completed
            	// messages stay in respMsg.
            	if (iResponseListener!=null && !respMsg.isEmpty()){
            		
            		iResponseListener.stringProtocolResponse(respMsg.toArray(new StringProtocolBundle[respMsg.size()]));
                    respMsg.clear();
            	}
            	
                return true;
            }else if (b<0)
            {
            	//if we are not in disconnected mode then it is a problem 
            	if (connectorMode != MODE_NO_CONNECTION)
            	{
	            	Exception e = new Exception("EOF has reached");
	                postConnectionProblem(e,ERROR_CODE_SERVER_DISCONNECT);
            	}
            }
        }
        catch (Exception e)
        {
        	MyLog.printException(this, e, "tryRead() dis =" + dataInputStream + "  readBuffer=" + readBuffer);
        	// A read ended by closeConnection is no problem; checked before the pause, after which a
        	// new connection may be open.
        	if (connectorMode == MODE_NO_CONNECTION) return false;
        	
        	// pause before reporting the problem and closing the connection
        	try
			{
				Thread.sleep(2000);
			} catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
            postConnectionProblem(e,ERROR_CODE_CONNECTION);
        }

        return false;
    }


    /**
     * Session validation: a message that requires a session is only sent
     * once a session id is set
     * 
     * @param message - message to send
     * @return the message text, or null if the session is missing
     */
    private String sessionValidation(StringProtocolBundle message)
    {
    	String msg = null;
        if ((!message.isMustSession())|| sessionId != null)
        {
        	msg = message.getMessage();
        }
        return msg;
    }

    /**
     * Post Connection problem to the given responseListener and
     * Close the connection
     * 
     * @param e - the problem
     * @param errorConnection - error code
     */
    private void postConnectionProblem(Exception e,int errorConnection)
    {
    	if (connectorMode != MODE_NO_CONNECTION)
    	{
    		MyLog.printException(this, e, "postConnectionProblem.  errorConnection = " + errorConnection);
	        if (errorConnection != ERROR_CODE_SESSION)
	        {
	            closeConnection();
	        }
	        else
	        {
	        	this.setConnectorMode(MODE_NO_CONNECTION);
	        }
	    
	        if (iResponseListener!=null)
	        	iResponseListener.connectionProblem(e,errorConnection);
		}
    }
    
    /**
     * These counters are static, so this resets the totals for every instance.
     */
    public static void resetTrafficCounters()
    {
        recieveTraffic = 0;
        sendTraffic = 0;
    }
    public static String getTrafficCounters()
    {
        // The integer division happens before the cast, so the figures are whole kilobytes; for
        // example, 1536 bytes shows as 1.0.
        return "recieveTraffic = "+(float)(recieveTraffic/1024)+ " sendTraffic = "+(float)(sendTraffic/1024)+
                " total = "+((float)((sendTraffic+recieveTraffic)/1024));
    }
    
    /**
     * Sends queued messages in order while the mode is MODE_QUEUE, leaving a message at the head
     * of the queue until it is sent.
     */
    private class Sender extends Thread
    {
        private boolean isRun;
        private Object syncObj;

        public Sender(){
        	super("Sender");
            setDaemon(true);
            syncObj = new Object();
        }
        /*
         * Start Sender thread
         * 
         * @see java.lang.Thread#start()
         */
        public synchronized void start()
        {
            // isRun is set before the thread starts so that the run loop does not exit at once.
            this.isRun = true;
            super.start();
        }
        
        public void dispose()
        {
        	this.isRun = false;
        	wakeUp();
        }

        public void wakeUp()
        {
            synchronized (syncObj)
            {
                syncObj.notifyAll();
            }
        }
        public void run() {
        	MyLog.printLog(this, "run() Start sender run!!");
            while(isRun){        		
            	if(connectorMode==MODE_QUEUE && socket!=null)
				{
                        StringProtocolBundle msg = dequeueFirst(false);
                        if(msg != null)
                        {
                        	int code = trySend(msg);
                        	switch (code)
                        	{
	                        	// Codes 1 and 2 are reported and the message stays queued. Either
	                        	// report sets the mode to MODE_NO_CONNECTION, so the next pass
	                        	// goes to the wait branch.
	                        	case 1:	                        	
	                            case 2:
	                            {
	                            	MyLog.printLog(this, "Problem at Sender when trying to send " + msg.getMessageType() + " with code = " + code);
	                            	Exception e = new Exception("Problem at Sender when trying to send " + msg.getMessageType() + " with code = " + code);
	                            	postConnectionProblem(e,code);
	                                 break;
	                            }
	                            default:
	                            {
	                                dequeueFirst(true);
	                            }
                        	}
                        }
						if (queueMsg.isEmpty())
						{
							synchronized (syncObj)
							{
								try
								{
									// The queue is checked again while holding syncObj. If
									// sendQueue adds a message in between, its wakeUp cannot
									// notify until this wait has released the lock, so the wake-up
									// is not lost.
									if (queueMsg.isEmpty())
									{
										syncObj.wait();
									}
								} catch (InterruptedException e)
								{
									MyLog.printException(this, e);
								}
							}
						} else
						{
							try
							{
								// A 50 ms pause between messages while the queue still holds some.
								Thread.sleep(50);
							} catch (InterruptedException e)
							{
								MyLog.printException(this, e);
							}
						}

				} else
				{
					synchronized (syncObj)
					{
						try
						{
							// Waits with no timeout until setConnectorMode, sendQueue or dispose
							// wakes it.
							syncObj.wait();
						} catch (InterruptedException e)
						{
							MyLog.printException(this, e);
						}
					}
				}
            }
            	
            MyLog.printLog(this, "run() end run!!");
        }
    }
    /**
     * Reads from the socket in a loop while connected, with a 50 ms pause after each read; while
     * there is no connection it waits on its own lock.
     */
    private class Receiver extends Thread
    {
        private boolean isRun;
        private Object syncObj;

        public Receiver(){
        	super("Receiver");
            setDaemon(true);
            syncObj = new Object();
        }
        /*
         * Start Receiver thread
         * 
         * @see java.lang.Thread#start()
         */
        public synchronized void start()
        {
            this.isRun = true;
            super.start();
        }

        public void dispose()
        {
        	this.isRun = false;
        	wakeUp();
        }
        
        public void wakeUp()
        {
            synchronized (syncObj)
            {
                syncObj.notifyAll();
            }
        }
        public void run() {
        	MyLog.printLog(this, "run() Start receiver run!!");
            while(isRun){
                if(connectorMode!=MODE_NO_CONNECTION && socket!=null)
				{
                	tryRead();
                    try
                    {
                        Thread.sleep(50);
                    }catch (Exception ex) 
                    {
                    	MyLog.printException(this, ex);
                    }
				} else
				{
					synchronized (syncObj)
					{
						try
						{
							syncObj.wait();
						} catch (InterruptedException e)
						{
							MyLog.printException(this, e);
						}
					}
				}

           }
           MyLog.printLog(this, "run() end run!!");
        }
    }
    
    
    /**
     * Plain holder of the host, port and connection message, built by setConnectorSettings.
     */
    public static class ConnectorSettings
	{
		public String serverHostAddress;
		public int serverPort;
		public String serverConnectionMessage;

		public ConnectorSettings(String serverHostAddress, int serverPort, String serverConnectionMessage)
		{
			super();
			this.serverConnectionMessage = serverConnectionMessage;
			this.serverHostAddress = serverHostAddress;
			this.serverPort = serverPort;
		}

		@Override
		public String toString()
		{
			return "ConnectorSettings [serverHostAddress=" + serverHostAddress + ", serverPort=" + serverPort + ", serverConnectionMessage=" + serverConnectionMessage + "]";
		}
	}

}
