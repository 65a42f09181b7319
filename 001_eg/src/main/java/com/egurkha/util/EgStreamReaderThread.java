package com.egurkha.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Drains one stream of a child process (its output or its error stream) on its own thread, so
 * the child never blocks on a full pipe, and keeps every line read.
 */
public class EgStreamReaderThread extends Thread
{
	private InputStream is = null;
	private String encoding = null;
	private ArrayList data = new ArrayList();

	public EgStreamReaderThread(InputStream is)
	{
		this(is, null);
	}

	/** Reads the stream in the given character set; null or "" means the platform's default. */
	EgStreamReaderThread(InputStream is, String encoding)
	{
		this.is = is;
		this.encoding = encoding;
		// Daemon, so a reader blocked on a stream that never ends does not keep the JVM from
		// exiting.
		setDaemon(true);
	}

	public void run()
	{
		BufferedReader br = null;
		try
		{
			if(encoding != null && encoding.trim().length() > 0)
				br = new BufferedReader(new InputStreamReader(is, encoding.trim()));
			else
				br = new BufferedReader(new InputStreamReader(is));
			String line = null;
			while((line = br.readLine()) != null)
			{
				// data is also copied by getDataRead from other threads, so every access holds its
				// lock.
				synchronized(data)
				{
					data.add(line);
				}
			}
		}
		catch(Exception e)
		{
			// the stream was closed under us (the process was killed); what was read stays
		}
		finally
		{
			try
			{
				// Closing the reader also closes the stream it wraps; the stream alone is closed
				// only if the reader was never made.
				if(br != null)
					br.close();
				else if(is != null)
					is.close();
			}
			catch(Exception e) {}
		}
	}

	/**
	 * The lines read. Once the thread was started, this waits until the whole stream was read,
	 * so the lines of a process that has just ended are all there.
	 */
	public ArrayList getData()
	{
		// A thread joining itself would wait forever; before start, isAlive is false and nothing
		// is waited for.
		if(isAlive() && Thread.currentThread() != this)
		{
			try
			{
				join();
			}
			catch(InterruptedException e)
			{
				// The interrupt flag is set again, and the lines read so far are returned.
				Thread.currentThread().interrupt();
			}
		}
		return getDataRead();
	}

	/** A copy of the lines read so far, without waiting for the end of the stream. */
	ArrayList getDataRead()
	{
		synchronized(data)
		{
			return new ArrayList(data);
		}
	}
}
