package com.egurkha.util;

import java.net.HttpURLConnection;

import com.eg.ConnectionThread;

/**
 * Reads the answer of an HTTP connection on its own thread: the response code goes to code and
 * the body (lines, or the objects of an object stream) to data; done is set when it has ended.
 * It is the agent's ConnectionThread; EgUtilities.checkForTimeout waits for it.
 */
public class EgCheckConnUtil extends ConnectionThread
{
	/**
	 * The reading is ConnectionThread's; isObjectOutputStream says the body is an object stream,
	 * not lines.
	 */
	public EgCheckConnUtil(HttpURLConnection con, boolean isObjectOutputStream)
	{
		super(con, isObjectOutputStream);
	}
}
