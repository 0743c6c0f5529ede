/*
 * A background thread that keeps the XMPP link alive: until stopKeepAliveThread clears onOff, each
 * cycle sends one IMKeepAliveIQ over XmppModel's connection and then sleeps an hour. The field
 * count records pings sent since the last reSetKeepAliveThread call.
 */
package com.zalrano.paopaoshow.im;

import com.zalrano.paopaoshow.im.library.IMKeepAliveIQ;
import com.zalrano.paopaoshow.utils.Log;

import org.jivesoftware.smack.XMPPConnection;

public class KeepAliveThread extends Thread
{
	private final String TAG = "KeepAliveThread";
	/**
	 * 3600000 ms is one hour between cycles.
	 */
	private final int TIME_KEEPLIVE = 3600000;
	private int count=0;
	private volatile boolean onOff=true;
	public KeepAliveThread()
	{
		super();
		Log.i(TAG, "Thread start");
	}
	@Override
	public void run()
	{
		// A stop request is only seen after the current sleep ends, and an interrupt is printed
		// and the loop goes on while onOff is true.
		while (onOff) {
			Log.i(TAG, "send keep alive packet");
			try {
				sendKeepAlivePacket();
				sleep(TIME_KEEPLIVE);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
		}
		
	}
	public void reSetKeepAliveThread()
	{   
		count = 0;
		Log.i(TAG, "re setcount to: " + count);
	}
	
	private void sendKeepAlivePacket()
	{   
		Log.i(TAG, "count:" + count);
		XMPPConnection connection = XmppModel.getInstance().getConnection();
		// With count 0 a ping goes out and count becomes 1, so the next cycle reconnects instead
		// unless reSetKeepAliveThread ran. With a null connection nothing is sent and count stays
		// the same.
		if (count < 1)
		{
			if (connection != null)
			{
				try 
				{
					IMKeepAliveIQ ping = new IMKeepAliveIQ();
					Log.i(TAG,  "发送的m_ping:   " + ping.toXML());
					connection.sendPacket(ping);
					count++;
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		else {
			XmppModel.getInstance().reConnectionToServer();
		}
	}
	public void stopKeepAliveThread()
	{
		synchronized (this)
		{
			this.onOff = false;
		}
	}
	
}
