/*
 * Polls a status page over HTTP or HTTPS and turns its text into five measures per run: access
 * rate, traffic rate, CPU load, requests being processed and idle workers, each -5 when
 * unavailable. The constructor reads the url parameter and notes whether it is https.
 * computeMeasures calls returnMeasures, which reads the page through a ConnectionThread bounded by
 * checkForTimeout and returns its lines or null. Access and traffic are rates: the cumulative
 * totals from the previous run are kept in prevAccess and prevTraffic, and the difference is
 * divided by timeSinceLastTest, so the first successful run only sets the baseline.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class ApacheStatusTest extends GenericTest
{
	/**
	 * Totals from the previous poll. A negative value, including the starting -5, means there is
	 * no baseline, so that poll only records its total.
	 */
	double prevAccess = -5d;
	double prevTraffic = -5d;
	String url = "";
	boolean isSsl = false;
	
	public ApacheStatusTest( String testArgs[] )
	{
		super( testArgs );

        setMeasureCount( 5 );
        url = getValueForParam("url");
        if(url != null && url.startsWith("https")) {
        	isSsl = true;
        }
	}

    public void computeMeasures( Hashtable params )
    {
    	double access = -5d; 
		double traffic = -5d; 
		double cpuLoad = -5d;
		// Requests currently being processed
		double reqsProcess = -5d;
		// Idle workers
		double idleWorkers = -5d;
		
			
        ArrayList status = returnMeasures();
        // A failed fetch clears both baselines, so the next successful poll reports -5 rates
        // instead of a difference across the gap.
        if(status == null) {
        	prevAccess = -5d;
        	prevTraffic = -5d;
        	return;
        }
        else {
        	for(int i = 0; i < status.size(); i++) {
        		String str = (String) status.get(i);
        		// The third whitespace token is the running total, e.g. "Total accesses: 1200"
        		// gives 1200. With prevAccess 1000 and timeSinceLastTest 20, the rate is (1200 -
        		// 1000) / 20 = 10.
        		if(str.indexOf("Total accesses") >= 0) {
        			StringTokenizer st = new StringTokenizer(str);
        			if(st.countTokens() < 3)	continue;
        			st.nextToken();
        			st.nextToken();
        			String temp = st.nextToken();
        			double total = -5d;
        			try {
        				total = Double.parseDouble(temp);        				
        			}
        			catch(Exception ex) {}
        			// An unparsable or negative total ends up as -5 and becomes the baseline,
        			// which the next poll treats as unset. A total lower than the baseline reports
        			// -5 but still replaces the baseline.
        			if(total < 0) {
        				total = -5d;
        			}
        			if(prevAccess < 0) { prevAccess = total; }
        			else {
        				access = total - prevAccess;
        				if(access < 0) {
        					access = -5d;
        				}
        					
        				prevAccess = total;
        			}
        			if((access >= 0) && (timeSinceLastTest > 0)) {
        				access = access/(timeSinceLastTest);
        			}
        			else access = -5d;
        		}
        		// Total traffic value is the seventh token of the line
        		if(str.indexOf("Total Traffic") >= 0) {
        			StringTokenizer st = new StringTokenizer(str);
        			// Needs at least eight tokens because the seventh and its unit, the eighth, are
        			// read. The total is kept in kB so a change of unit does not skew it. If the previous
        			// traffic value is missing, the baseline is set to -5 and stays unset.
        			if(st.countTokens() < 8) 	continue;
        			st.nextToken();
        			st.nextToken();
        			st.nextToken();
        			st.nextToken();
        			st.nextToken();
        			st.nextToken();
        			String temp = st.nextToken();
        			String unit = st.nextToken().toUpperCase();
        			double scale = 1d;
        			// Scales to kB, e.g. "2.5 MB" gives 2.5 * 1024 = 2560. Units not starting with
        			// TB, GB, MB or B, such as kB, keep scale 1.
        			if(unit.startsWith("TB")) { scale = 1024d * 1024d * 1024d; }
        			else if(unit.startsWith("GB")) { scale = 1024d * 1024d; }
        			else if(unit.startsWith("MB")) { scale = 1024d; }
        			else if(unit.startsWith("B")) { scale = 1d / 1024d; }
        			double total = -5d;
        			try {
        				total =Double.parseDouble(temp) * scale;
        			}
        			catch(Exception ex) {}
        			if(total < 0) {
        				total = -5d;
        			}
        			// Same baseline rules as the access total, applied to kB values: 2560 now
        			// after 2048 before, over a timeSinceLastTest of 16, gives (2560 - 2048) / 16
        			// = 32.
        			if(prevTraffic < 0) { prevTraffic = total; }
        			else {
        				traffic = total - prevTraffic;
        				if(traffic < 0) {
        					traffic = -5d;
        				}
        				prevTraffic = total;
        			}
        			if((traffic >= 0) && (timeSinceLastTest > 0)) {
        				traffic =  traffic/(timeSinceLastTest);
        			}
        			else traffic = -5d;
        		}

        		// Each matching line resets the value, then takes the first token ending in %
        		// whose number parses. The last such line therefore wins, and a line with no
        		// parsable percentage leaves -5.
        		if(str.indexOf("CPU load") >= 0 && str.indexOf("%") >= 0) {
        			cpuLoad = -5d;
        			StringTokenizer st = new StringTokenizer(str);
        			while(st.hasMoreTokens()) {
        				String temp = st.nextToken();
        				if(temp.endsWith("%")) {
        					String temp2 = temp.substring(0,temp.length()-1);
        					try {
                				cpuLoad =Double.parseDouble(temp2);
                				break;
                			}
                			catch(Exception ex) {}
        				}
        			}
        		}
        		// The count is the first word once a leading tag is cut off, e.g. "<dt>3 requests
        		// currently being processed, 5 idle workers" gives 3. str keeps this shortened
        		// form for the idle workers check below.
        		if (str.indexOf("requests currently being processed") >= 0)
				{
        			// strip a leading tag from the string
        			if (str.startsWith("<"))
					{
        				int tagend = str.indexOf('>');
        				if (tagend>=0)
						{
        					str = str.substring ( tagend+1 );
						}
					}
        			str = str.trim();
					int indx = str.indexOf(' ');
					String reqs = str.substring(0,indx);
					try
					{
						reqsProcess = Double.parseDouble(reqs);
					}
					catch(Exception e){}
				}
        		
        		// Idle workers
        		int indx = str.indexOf("idle workers");
        		// Takes the last token before the phrase, so the same example line gives 5. An
        		// unparsable token leaves -5.
        		if (indx>=0)
				{
        			str = str.trim();
        			str = str.substring(0,str.indexOf("idle workers"));
        			StringTokenizer st = new StringTokenizer(str);
        			String reqs = "";
        			while ( st.hasMoreTokens())
						reqs = st.nextToken();
					try
					{
						idleWorkers = Double.parseDouble(reqs);
					}
					catch(Exception e){}
				}				

        	}

        	// The five values go in this order: access rate, traffic rate, CPU load, requests
        	// being processed, idle workers.
        	ArrayList alResult = new ArrayList();
        	alResult.add(new Double(access));
        	alResult.add(new Double(traffic));
        	alResult.add(new Double(cpuLoad));
        	alResult.add(new Double(reqsProcess));
        	alResult.add(new Double(idleWorkers));
        	addNewMeasure(alResult);
        }
    }

    /**
     * Returns the page's lines only when the connection thread finished within the timeout with
     * status 200 and at least one line. Any other outcome, including an exception, returns null.
     * The two branches differ only in the https setup that comes first: provider registration, the
     * JVM-wide java.protocol.handler.pkgs property and a default SSL socket factory.
     */
    private ArrayList returnMeasures()
    {
		HttpURLConnection hUrlConnection = null;
		
		if(isSsl) {
			Provider sunJsseProvider = null;
			 String statusUrlString = url;
		            // create a security context
		            sunJsseProvider = new Provider();
		            Security.addProvider(sunJsseProvider);
		            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		            SSLSocketFactory socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		            HttpURLConnection urlConn = null;

		         try
		         {
		            // Use the platform's default trust managers to validate certificate chains
		             KeyManager[] km = null;
		            TrustManager[] tms = null;
		            SSLContext sslContext = SSLContext.getInstance("SSL");
		            sslContext.init(km, tms, new SecureRandom());
		            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

		            // Open the status URL
		            urlConn = (HttpURLConnection) new URL(statusUrlString).openConnection();
		            urlConn.connect();

		             ConnectionThread connThread = new ConnectionThread(urlConn, false);
		             ArrayList alInput = null;
		             int returnCode = 0;

		             boolean isConnected = checkForTimeout(connThread);
		             if (isConnected)
		             {
		                // code and data are read only after checkForTimeout has seen the thread's
		                // done flag set.
		                returnCode = connThread.code;
		                alInput = connThread.data;
		             }

		            // Disconnects before the status checks so every return path releases the
		            // connection.
		            urlConn.disconnect();
		            urlConn = null;

		             if ((isConnected == false) || (returnCode != 200))
		            {
		               return null;
		            }
		            else
		            {
		               if((alInput == null) || (alInput.size() ==0))
		                  return null;
		               return alInput;
		            }
		         }
		         catch (Exception exp) {
		            if (urlConn != null)
		               urlConn.disconnect();
		           return null;
		         }
			
		}
		else {
			String strURL = url;
		         try
		         {
		             hUrlConnection = (HttpURLConnection) new URL(strURL).openConnection();
		            hUrlConnection.connect();
		            ConnectionThread connThread = new ConnectionThread(hUrlConnection, false);
		             ArrayList alInput = null;
		             int returnCode = 0;

		             boolean isConnected = checkForTimeout(connThread);
		             if (isConnected)
		             {
		                returnCode = connThread.code;
		                alInput = connThread.data;
		             }

		            hUrlConnection.disconnect();
		            hUrlConnection = null;

		             if ((isConnected == false) || (returnCode != 200))
		            {
		               return null;
		            }
		            else
		            {
		               if((alInput == null) || (alInput.size() ==0))
		                  return null;
		               return alInput;
		            }
		         }
		         catch (Exception exp) {
		            if (hUrlConnection != null)
		               hUrlConnection.disconnect();
		           return null;
		         }
		}
	    }    

		/**
		*	Waits in steps of up to 250 msecs until the connection thread is done
		*	or the timeout has elapsed; on timeout the connection thread is stopped.
		*/
		private boolean checkForTimeout(ConnectionThread connThread)
		{
			long totalTime = 0;
			boolean isConnected = false;
			long sleepTime = 250;

			while(true)
			{
				long prevTime = System.currentTimeMillis();

				// The sleep comes before the first done check, so even a finished thread costs one
				// sleep of up to 250 ms.
				suspendForPeriod(sleepTime);

				if ((connThread.done == true))
				{
					isConnected = true;
					break;
				}

				long diffTime = System.currentTimeMillis() - prevTime;
				totalTime += diffTime;

				// A negative step means the clock went backwards and is handled like a timeout:
				// isConnected stays false and the thread is interrupted and stopped.
				if ((totalTime >= (timeout)) || (diffTime < 0))
				{
					connThread.interrupt();
					Thread.currentThread().yield();
					connThread.stop();
					break;
				}
				else
				{
					//Use the remaining time if it is less than the sleep time.
					sleepTime =  (((timeout - totalTime) >= sleepTime) ? sleepTime : (timeout - totalTime));
					// E.g. with timeout 1000 and 900 ms used, the next sleep is 100 ms. After it,
					// totalTime reaches 1000 and the loop stops the thread.
					if(sleepTime <=0) {
						connThread.interrupt();
						Thread.currentThread().yield();
						connThread.stop();
						break;
					}
				}
			}

			return isConnected;
		}

		/***
		*	Designed for suspending the thread for the passed time period.
		*	@param sleepTime - long value for suspending thread
		*/
		private void suspendForPeriod(long sleepTime)
		{
			// Sleeps against a fixed deadline, so an interrupted sleep continues only for the time
			// left. A zero or negative sleepTime returns at once.
			long timeToSleep = System.currentTimeMillis() + sleepTime;
			while (sleepTime > 0)
			{
				try
				{
					Thread.sleep(sleepTime);
				}
				catch (Exception exp)
				{
					// woken early; sleep for the remaining time
				}
				sleepTime = (timeToSleep - System.currentTimeMillis());
			}
		}    

}
