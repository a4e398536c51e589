package com.iflytek.pushclient.connection;

/**
 * Callbacks for connection state. PacketReader catches and logs any exception these throw, so a
 * faulty listener cannot stop the reader.
 */
public interface ConnectionListener
{

    /**
     * Sent when the connection is closed.
     */
    public void onClosed();

    /**
     * The meaning of the status value is left to the caller.
     */
    public void onStatus(int status);

    /**
     * Sent on a connection failure.
     * 
     * @param e - the exception
     */
    public void onFailure(Exception e);

    /**
     * Transmission error exception.
     * 
     * @param e - the error
     */
    public void onError(Exception e);

    /**
     * Called once the connection is usable.
     */
    public void onReady();
}
