import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Posts disable or filter lines to each manager in turn, in chunks, retrying each manager up to
 * three times.
 */
public class DisableInfoThread extends Thread {

	// background thread that uploads disable/filter info to the managers

	private Vector mgrIp;
	private Vector port;
	private Vector target;	
	private Vector infoList;
	private Vector isFilter;

	private static Hashtable isRunning = new Hashtable();
	private EgMainAgent parent;
	private EgTester tester;
	private String entity;

	public DisableInfoThread (Vector mgrIp, Vector port, Vector target, Vector infoList, 
					Vector isFilter, String entity, EgMainAgent parent, EgTester tester) {
		this.mgrIp = mgrIp;	
		this.port = port;
		this.target = target;
		this.infoList = infoList;
		this.isFilter = isFilter;
		this.parent = parent;
               	this.tester = tester;
		this.entity = entity;

		// At most one thread runs per entity; a second one built while the first runs is left
		// unstarted and its data is dropped.
		if (isRunning.containsKey(entity)) 
			return;
		isRunning.put(entity, entity);

		start();
	}

	public void run() {
		if (mgrIp == null) 
			return;

		int i = 0;
		String targetName = null;
		ArrayList al_forList = null;
		boolean isFil = false;

		// The five vectors are read by the same index, so they must be the same length as mgrIp.
		for (i = 0; i < mgrIp.size(); i++) {
			String mIp = (String) mgrIp.get(i);
			String mPort = (String) port.get(i);
			targetName = (String) target.get(i);
			al_forList = (ArrayList) infoList.get(i);
			isFil = ((Boolean) isFilter.get(i)).booleanValue();
 			uploadInfo(mIp, mPort, targetName, al_forList, isFil);
		}

		isRunning.remove(entity);

		mgrIp = null;
		port = null;
		target = null;
		infoList = null;
		isFilter = null;

	}

	private void uploadInfo(String mgrIpStr, String mgrPort, String targetName, ArrayList arrlist, boolean isFil) {
		HttpURLConnection hc = null;
		PrintWriter dout = null;
		int retries = 0;
		int maxRetries = 3;
		String mgrUrlStr = EgInstallInfo.urlPrefix + "//" + mgrIpStr + ":" + mgrPort + EgConfigInfo.egMgrUrl + "com.eg.EgDisableServlet"; 

		URL mgrUrl = null;

		try {
			mgrUrl = new URL(mgrUrlStr);
		}
		catch(MalformedURLException MURLE) {
			parent.logToErrorFile("ERROR", entity, "Invalid url " + mgrUrlStr );
			return;
		}
		
		// cut the results into chunks of 50 lines per request

		int chunksz = 50;
		// index only moves forward after a chunk is accepted, so a retry resends the failed
		// chunk.
		int index = 0;
		int totalsz = arrlist.size();

		while (totalsz > 0) {
			int linessz = chunksz;

			if (totalsz < chunksz)
				linessz = totalsz;

			// Counts down once the manager accepts a chunk; 120 lines go as 50, 50, 20.
			try {
				if (EgMainAgent.isProxySet) {
					int port = 0;
					try {
						if (EgMainAgent.proxyPort != null)
							port = Integer.parseInt(EgMainAgent.proxyPort.trim());
					} catch (Exception e) {
						//invalid port or we got some other error.
					}

					InetSocketAddress sAddr = new InetSocketAddress(EgMainAgent.proxyHost,port); 
					Proxy p = new Proxy(Proxy.Type.HTTP, sAddr); 
					hc = (HttpURLConnection) mgrUrl.openConnection(p);
				} else
					hc = (HttpURLConnection) mgrUrl.openConnection();
					
				hc.setRequestMethod("POST");
				hc.setDoOutput(true);
				hc.setDoInput(true);
				hc.setRequestProperty("Content-Type", "text/html");


				dout = new PrintWriter( hc.getOutputStream());

				dout.println("Ip=" + EgMainAgent.ipStr);
				dout.println(parent.idDigestStr);

				if (isFil)
 					dout.println("Filter");
				else
					dout.println("DisableInfo");

				// Only the first request carries start=true.
				if (index == 0)
					dout.println("start=true");
				else
					dout.println("start=false");

				dout.println(targetName);
	
				// write index to index+linessz as otuput lines.
				// index moves on to index + linessz only once the manager accepts the chunk.
	
				String line = null;
				int endindex = index + linessz;
	
				for (int i = index; i < endindex; i++) {
					line = (String) arrlist.get(i);
					dout.println(line);
				}
	
				dout.close();
				dout = null;
	
				hc.connect();
	
				ArrayList al = null;
				int urlCode = 0;
	
				// This is in an ugly construction, in that it attempts to account
				// for the possibility of a stalled connection that does not close properly
	
				ConnectionThread ct = new ConnectionThread(hc, false);
				// Waits on a helper thread so a stalled connection cannot block this thread
				// forever.
				boolean didTimeOut = !checkForTimeout(ct, linessz);
	
				if (!didTimeOut) {
					al = ct.data;		// null unless it returned
					urlCode = ct.code;	// 0 unless it returned
				}
				ct = null;
	
				hc.disconnect(); // disconnect ct, regardless of where its state
	
				if (!didTimeOut) { // ct returned....
					if (urlCode != HttpURLConnection.HTTP_OK) {
	
						parent.logToErrorFile("Warn", entity, "URL Connection returned bad response; Error Code " + urlCode);
                                        	retries++;
                                        	// Retries are counted across all chunks for one
                                        	// manager; the third failure abandons the rest of its
                                        	// lines.
                                        	if (retries == maxRetries) {
							return;
						} else {
							continue;
						}
					} else { // got a good result
						String str = null;
	
						if ((al == null) || (al.size() == 0)) {
                                			retries++;
                                			if (retries == maxRetries) {
                                        			return;
							} else {
								continue;
							}
						}
	
						str = (String) al.get(0);
						al = null;
	
						// The manager must answer with the first line exactly "true" for a chunk
						// to count as accepted.
						if (!str.equals("true")) {
                                			retries++;
                                			if (retries == maxRetries) {
                                        			return;
							} else {
								continue;
							}
						}
						totalsz -= linessz;
						index += linessz;
					}
				} else { // ct.stop()
                                		retries++;
                                		if (retries == maxRetries) {
                                       			return;
						} else {
							continue;
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println ("Upload problem " + entity + " : " + e.toString());

				if (hc != null)
					hc.disconnect();
				hc = null;
	
				if (dout != null)
					dout.close();
				dout = null;
	
				retries++;
				if (retries == maxRetries) {
					return;
				} else {
					continue;
				}
			}
		}
	}

	private boolean checkForTimeout(ConnectionThread ct, int linessz) {

		long sleepTime = 250; // msec
		long totalTimeout = tester.configInfo.getResponseCodeTimeout;
		long curTime;

		// scale timeout according to number of lines we are passing
 		if (linessz/25 > 1)
			totalTimeout *= linessz/25;

		// cap the timeout at five minutes
		long fixedTimeout = 5 * tester.configInfo.msecPerMin;

		if (totalTimeout > fixedTimeout)
			totalTimeout = fixedTimeout;

		long timeSpent = 0;

		while (true) {
			curTime = System.currentTimeMillis();
			suspendForPeriod(sleepTime); 

			if (ct.done) {
				return true; 
			} else {

				long newTime = System.currentTimeMillis() - curTime;
				timeSpent += newTime;
				// A negative step means the clock went back; that is treated as a timeout.
				if ((timeSpent >= totalTimeout) || (newTime < 0)) {
					ct.interrupt();
					Thread.currentThread().yield();
					ct.stop();	// drop cycles, etc. 
					return false;
				}

				long timeLeft = totalTimeout - timeSpent;
				if (timeLeft < sleepTime)
					sleepTime = timeLeft;

				if (sleepTime <= 0) {
					ct.interrupt();
					Thread.currentThread().yield();
					ct.stop();	// drop cycles, etc. 
					return false;
				}
			}
		}
	}

	/**
	 * Sleeps about msecs in total, each step held between the common minimum and maximum sleep,
	 * and goes on after interrupts until the end time is reached.
	 */
	public void suspendForPeriod (long msecs) {
        long cur_time;
        long calc_time;

                cur_time = System.currentTimeMillis();
                calc_time = cur_time + msecs;

                while (msecs > 0) {
                        if (msecs < EgAgentCommon.minimumSleep)
                                msecs = EgAgentCommon.minimumSleep;
                        else if (msecs > EgAgentCommon.maxSleep)
                                msecs = EgAgentCommon.maxSleep;

                        try {
                                sleep(msecs);
                        } catch (InterruptedException ie) {
                                // the loop will make it either keep sleeping or
                                // stop looping as appropriate.
                        }

                        msecs = calc_time - System.currentTimeMillis();
                }
        }

}
