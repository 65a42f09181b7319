/*
 * Background thread that opens a TCP connection, reads the first line the server sends and flags
 * whether it names the GroupWise Internet Agent. The constructor starts the thread at once, and
 * callers poll the public done, status and isGwIa fields. Failed host:port pairs are kept in a
 * class-wide table so that probes within a set window skip the connection.
 */
package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Hashtable;

public class GwIaDiscoveryHelperThread extends Thread
{
	private String		hostIp;
	private int				portNo;
	public Socket			sd;
	private BufferedReader	br;
	public	int				timeOut;
	public	boolean		status;
	public	boolean		done;  

	public boolean isGwIa = false; 

	public	long	start = 0;
	/**
	 * Window in milliseconds in which a recorded failure blocks new attempts.
	 */
	public static	long maxFailTime = 15 * 60 * 1000L;	// 15 minutes
	/**
	 * Maps "hostIp:portNo" to the time of the last failed connect; every instance shares it.
	 */
	public static	Hashtable	failList = new Hashtable();

	public GwIaDiscoveryHelperThread(String hostIp, int portNo, int timeOut)
	{
		this.hostIp = hostIp;
		this.portNo = portNo;
        // The read timeout is 90 percent of the given value, e.g. 250 becomes 225 ms.
        this.timeOut = (int)(timeOut * 0.9);
		start();
	}

	/**
	 * Tries to obtain a socket connection. On success - status is set
	 * to true. Else, status is set to false;
	 * After operation it sets done to true.
	 */
	public void	run()
	{
		start = System.currentTimeMillis();
		Long	failTime = (Long) failList.get(hostIp+":"+ portNo);
		if(failTime != null)
		{
			long	curTime = failTime.longValue();
			long	diff = start - curTime;
			// A recent failure ends the probe at once, with status left at its default false.
			if(diff <= maxFailTime)
			{
				// dont reattempt, directly set status to false.
				sd = null;
				done = true;
				return;
			}
			// need to reattempt.
			failList.remove(hostIp+":"+ portNo);
		}
		try
		{
			sd = new Socket(hostIp, portNo);
			sd.setSoTimeout(timeOut);
			failList.remove(hostIp+":"+ portNo);
		}
		catch(Exception e)
		{
			failList.put(hostIp+":"+ portNo, new Long(System.currentTimeMillis()));
			status = false;
			done = true;
			cleanup();
			return;
		}

		// True only means the connection opened; isGwIa is decided by the greeting line.
		status = true;

		try
        {
            br = new BufferedReader(new InputStreamReader(sd.getInputStream()));
            String line = null;
			
			if(br != null)
				line = br.readLine();
  
            if(line != null && line.indexOf("GroupWise Internet Agent") >= 0)
            	isGwIa = true;

			done = true;

				cleanup();
       }catch(Exception e)
		{
			// A read failure turns status back to false even though the connection opened.
			status = false;
			done = true;

				cleanup();
		}

	}
    
	public void	cleanup()
	{
		try
		{
			if(br!=null)
				br.close();
		}catch(Exception e){}
		try
		{
			if(sd!=null)
				sd.close();
		}catch(Exception e){}
	}

}
