/*
 * Checks whether a TCP connection to one host and port can be opened, on a daemon thread that the
 * constructor starts; callers poll the public done and status flags. Every instance shares the
 * static failList, which records the time of each failed attempt under "host:port". Later probes
 * of that key skip the connection until the entry is older than maxFailTime.
 */
package com.eg;

import java.net.Socket;
import java.util.Hashtable;

public class HelperThread extends Thread 
{
	private Socket sd ;
	private int timeOut;
	public boolean done = false;
	public boolean status = false;
	String hostIp;
	int portNo;
	public long start = 0;
	static public long	maxFailTime = 15 * 60 * 1000;
	static public Hashtable failList = new Hashtable();
	public HelperThread(String hostIp,String portNo,int timeOut)
	{
		setDaemon(true);
		this.hostIp = hostIp;
		this.portNo = Integer.parseInt(portNo);
		// The socket read timeout is 90% of the given value, e.g. 1000 becomes 900 ms.
		this.timeOut = (int)(timeOut*0.9);
		start();
	}

	public HelperThread(String hostIp,int portNo,int timeOut)
	{
		setDaemon( true );
		this.hostIp = hostIp;
		this.portNo = portNo;
		this.timeOut = (int)(timeOut*0.9);
		start();
	}
   
	public void run()
	{
		sd=null;
		start = System.currentTimeMillis();
		String key = hostIp+":"+portNo;
		Long failed = (Long)failList.get(key);
		if ( failed != null )
		{
			long failedAt = failed.longValue();
			// An entry older than 15 minutes (900000 ms) is dropped and a new attempt is made. A
			// newer entry ends the probe with done set and status left false.
			if (( start - failedAt) > maxFailTime )
				failList.remove(key);
			else {
				sd = null;
				done = true;
				return;
			}
		} 
		try
		{
			sd = new Socket(hostIp,portNo);
			sd.setSoTimeout( this.timeOut ); 
			failList.remove(hostIp+":"+portNo);
		} 
		catch(Exception e)
		{
			failList.put(hostIp+":"+portNo,new Long(System.currentTimeMillis()));
			done = true;
			return;
		}
		done=true;
		if(sd!=null) 
		{
			status = true;
			// The connection is only a reachability test, so it is closed right away.
			cleanup();
		}
	}	
	public void cleanup()
	{	
		if ( sd == null )
			return;
		try {sd.close();} catch (Exception e ) {}
	}		
}
