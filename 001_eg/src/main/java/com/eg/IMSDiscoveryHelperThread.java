package com.eg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Hashtable;

/**
 * This class is a helper thread class to making a connection to a port and
 * returns a status, to the invoking thread, after a pre-determined time out
 * period.
 *
 */
public class IMSDiscoveryHelperThread extends Thread 
{
		
	private String hostIp;
	private int portNo;
	public Socket sd;
	private BufferedReader br;
	public int timeOut;
	public boolean status;
	public boolean done;
	public boolean isIMS		= false;
	public long start = 0;
	static public long	maxFailTime = 15 * 60 * 1000;		// 15 mins
	static public Hashtable failList = new Hashtable();
	
	/**
	 * The Constructor to create the socket and connect to the port
	 * returns status of the connection
	 *
	 * @param    hostIp              a String representing host IP address
	 * @param    portNo              an int representing port no
	 *
	 */ 
	public IMSDiscoveryHelperThread(String hostIp,int portNo,int timeOut) 
	{
		this.hostIp = hostIp;
		this.portNo = portNo;
		// The read timeout is 90% of the value passed in, so a banner read cannot outlast the
		// caller's wait.
		this.timeOut = (int)(timeOut*0.9);
		start();
	}
	
	public void run() 
	{
		start = System.currentTimeMillis();
		// check failList for a recent failure of this host and port
		String key = hostIp+":"+portNo;
		Long failed = (Long)failList.get(key);
		if ( failed != null ) 
		{
			long failedAt = failed.longValue();
			if (( start - failedAt) > maxFailTime) 
			{
				failList.remove(key);
			} 
			else 
			{
				done = true;
				sd = null;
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
			status = false;
			done = true;
			cleanup();
			return;
		}
		// status stays true if the connect succeeded but no banner line arrived. A read exception,
		// including a read timeout, resets it to false.
		status = true;
		try 
		{
			br = new BufferedReader(new InputStreamReader(sd.getInputStream()));
			String imsResponse = null;
			if ( br != null ) 
			{
				// Only the first line sent by the server is checked.
				imsResponse = br.readLine();
			}
			if ( imsResponse != null && imsResponse.indexOf("iPlanet Messaging Server") >= 0 )
			{				
				isIMS = true;
			}
			done = true;
			cleanup();
		} 
		catch (Exception e) 
		{
			status = false;
			done = true;
			cleanup();
		}
	}
	
	/**
	 * Method to clean up the InputStream, Socket Descriptor
	 * objects used in th thread
	 */
	public void cleanup() 
	{
		try 
		{
			if ( br != null ) 
			{
				br.close();
			}
		}
		catch(Exception e){}
		try 
		{
			if ( sd != null )
			{
				sd.close();
			}
		}
		catch(Exception e){}
	}
}
