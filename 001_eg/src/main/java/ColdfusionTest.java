/*
 * Polls a ColdFusion status page and turns its ten counters into measures. executeTest calls
 * initTest, then fetches the page over HTTP or HTTPS through returnMeasures. It hands the first
 * line starting with "cftest" to tokenize, which parses ten comma-separated integers after the
 * first colon. Cumulative counters become per-second rates against the prev* fields, which carry
 * the last run's raw values between runs. Times are scaled from milliseconds to seconds before
 * executeTest adds all ten values to the result set.
 */
import com.eg.IniFile;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class ColdfusionTest extends EgTest
{

	/**
	 * Slot numbers, 0 through 9, that executeTest passes to addValueToResultSet, one per output
	 * field.
	 */
	private static int rateOfPageHitsIndex = 0;
    private static int rateOfDBHitsIndex = 1;
    private static int rateOfBytesInIndex = 2;
    private static int rateOfBytesOutIndex = 3;
    private static int numRequestsQueuedIndex = 4;
    private static int numRequestsRunningIndex = 5;
    private static int rateOfRequestsTimedOutIndex = 6;
    private static int averageQueueTimeIndex = 7;
    private static int averageRequestTimeIndex = 8;
    private static int averageDBTimeIndex = 9;
    
                                              
    double rateOfPageHits = 0.0; 
    double rateOfDBHits = 0.0;   
    double rateOfBytesIn = 0.0;  
    double rateOfBytesOut = 0.0; 
    long numRequestsQueued = 0;  
    long numRequestsRunning = 0; 
    double rateOfRequestsTimedOut = 0.0; 
    double averageQueueTime = 0.0;		
    double averageRequestTime = 0.0;
    double averageDBTime = 0.0;
         
	/**
	 * Raw cumulative counters from the previous run; tokenize subtracts them from the curr* values
	 * to get a rate and then replaces them.
	 */
	long prevPageHits = 0L;
    long prevBytesIn  = 0L;	
    long prevBytesOut = 0L;	
    long prevDBHits   = 0L; 	
    long prevRequestsTimedOut = 0L;
         
    long currPageHits = 0L;
    long currBytesIn  = 0L;	
    long currBytesOut = 0L;	
    long currDBHits   = 0L; 	
    long currRequestsTimedOut = 0L;
    
    String webServerPort;

    /**
     * Set only in the plain HTTP branch of returnMeasures; executeTest reads it for its error
     * text.
     */
    URL url = null;

	boolean isSsl = false;

	boolean DEBUG = false;	
	
    public static void main(String[] args)
    {
        ColdfusionTest test = new ColdfusionTest(args);
		
		// Runs one poll and prints a line only when executeTest returns true.
		if(test.executeTest())
			System.out.println("this is the answer");
	}
    

    
    public ColdfusionTest(String args[])
    {
        super(args);
        numOutputFields = 10;
        // With fewer than four arguments the usage text is printed and no flag is parsed at all.
        if(args.length < 4)
        {
            System.err.println("Usage: ColdfusionTest -host<host> -webServerPort <wsPortNo> ");
            return;
        }
        int i = 0;
        // Each recognised flag consumes the next argument as its value; a flag at the end with no
        // value prints usage and stops parsing, leaving later settings unset.
        do
        {
            if(i >= args.length)
                break;
            if(args[i].equalsIgnoreCase("-host"))
            {
                i++;
                if(i >= args.length)
                {
                    System.err.println("Usage:ColdfusionTest -host <host> -webServerPort <wsPortNo> ");
                    return;
                }
                targetHost = new String(args[i]);
            } else
            if(args[i].equalsIgnoreCase("-port"))
            {
                i++;
                if(i >= args.length)
                {
                    System.err.println("Usage:ColdfusionTest -host <host> -webServerPort <wsPortNo> ");
                    return;
                }
                portNo = new String(args[i]);
            }
            if(args[i].equalsIgnoreCase("-webServerPort"))
            {
                i++;
                if(i >= args.length)
                {
                    System.err.println("Usage: ColdfusionTest -host <host> -webServerPort <wsPortNo> ");
                    return;
                }
                webServerPort = new String(args[i]);
            } else
            if(args[i].equalsIgnoreCase("-ssl"))
            {
                i++;
                if(i >= args.length)
                {
                    System.err.println("Usage:ColdfusionTest -host <host> -webServerPort <wsPortNo> ");
                    return;
                }
                // Boolean parsing yields true only for "true" in any case, so any other text
                // leaves SSL off.
                isSsl = (new Boolean(args[i])).booleanValue();
            }
            i++;
        } while(true);
	}
        
    public boolean executeTest()
    {
        initTest();
        try
        {
		    
            String output = returnMeasures();
			// Null means returnMeasures caught an exception during the fetch; a page with no
			// matching line instead reaches tokenize as an empty string and fails there.
			if (output == null)
			{
				errorMsg = new String("Error while accessing the URL "+ url.toString());
				return false;
			}
		    // Unparsable output still flushes the result sets and counts as a successful run; only
		    // a null fetch or an exception, such as a non-integer field thrown by parse, returns
		    // false.
		    if(tokenize(output))
		    {
		    	String prefix = siteName + siteAndInfoSeparator + infoFieldSeparator;
				addValueToResultSet(prefix, rateOfPageHitsIndex, rateOfPageHits);
				addValueToResultSet(prefix, rateOfDBHitsIndex, rateOfDBHits);
				addValueToResultSet(prefix, rateOfBytesInIndex, rateOfBytesIn);
				addValueToResultSet(prefix, rateOfBytesOutIndex, rateOfBytesOut);
				addValueToResultSet(prefix, numRequestsQueuedIndex, numRequestsQueued);
				addValueToResultSet(prefix, numRequestsRunningIndex, numRequestsRunning);
				addValueToResultSet(prefix, rateOfRequestsTimedOutIndex, rateOfRequestsTimedOut);
				addValueToResultSet(prefix, averageQueueTimeIndex, averageQueueTime);
				addValueToResultSet(prefix, averageRequestTimeIndex, averageRequestTime);
				addValueToResultSet(prefix, averageDBTimeIndex, averageDBTime);
				updateAllResultSets();

			    return true;
		    }
		    else
		    {
				updateAllResultSets();
				return true;
		    }
		    
        }
        catch(Exception e)
        {
			errorMsg = new String("Exception while executing ColdfusionTest");
            updateAllResultSets();
		    return false;
        }
    }

	private boolean tokenize(String output)
	{
		// Everything before the first colon is the line's label and is skipped.
		int colonIndex = output.indexOf(':');
		if (colonIndex < 0)
			return false;
		String samples = new String(output.substring(colonIndex+1));
		samples.trim();
		if(DEBUG) System.out.println(samples);
		StringTokenizer tokens = new StringTokenizer(samples, ",");
		// Exactly ten comma-separated fields are required; extra or missing fields reject the
		// whole line.
		if(tokens.countTokens() != numOutputFields)
		{
			System.err.println("In correct output fields!");
			return false;
		}
		// Field order on the page: page hits, queued requests, DB hits, running requests,
		// timed-out requests, bytes in, bytes out, average queue time, average request time,
		// average DB time.
		currPageHits    =  parse(tokens.nextToken());			
		numRequestsQueued = parse(tokens.nextToken()); 		
		currDBHits = parse(tokens.nextToken());		
		numRequestsRunning = parse(tokens.nextToken());	
		currRequestsTimedOut = parse(tokens.nextToken()); 
		currBytesIn = parse(tokens.nextToken());
		currBytesOut     = parse(tokens.nextToken());				
		averageQueueTime = parse(tokens.nextToken());			
		averageRequestTime = parse(tokens.nextToken());			
		averageDBTime = parse(tokens.nextToken());				
				
				// Compute the difference
        if(timeSinceLastTest == -1D)
        {
            // While timeSinceLastTest is -1, every rate is reported as -1 and the prev* counters
            // are seeded so the next run can take differences.
            rateOfPageHits = -1D;
            rateOfDBHits = -1D;
            rateOfBytesIn=-1D;
            rateOfBytesOut = -1D;
            rateOfRequestsTimedOut = -1D;
            averageRequestTime = averageRequestTime/1000;		//secs


            prevPageHits = currPageHits;
            prevDBHits = currDBHits;
            prevBytesIn = currBytesIn;
            prevBytesOut = currBytesOut;
            prevRequestsTimedOut = currRequestsTimedOut;
        }
        else
        {
			// Get the Configuration variable
			IniFile configFile = new IniFile(EgInstallInfo.getInstallDir() + "/manager/config/eg_tests.ini");
			// Read from eg_tests.ini under the install directory on every later run, so a change
			// to the setting takes effect at the next poll.
			String computeDiff = configFile.getValue("ColdFusion","ComputeDifferenceForColdFusion");

			boolean computeDifferences = false;

			try
			{
	
				// Only "true" or "yes", ignoring case, turn differencing on; a missing key or any
				// other value leaves it off.
				if ((computeDiff != null) && ((computeDiff.equalsIgnoreCase("true")) || (computeDiff.equalsIgnoreCase("yes"))))
						computeDifferences = true;
	
			}
			catch(Exception e)
			{
				System.out.println("Exception in parsing String to boolean " + e  );
			}
	
			if (computeDifferences)
			{

	            // With 1000 hits last time, 1600 now and 60 seconds between runs, the rate is 10
	            // hits per second; a counter that went down gives -1.
	            rateOfPageHits = (currPageHits - prevPageHits)/timeSinceLastTest;		
           		rateOfPageHits = rateOfPageHits < 0.0D ? -1D : rateOfPageHits;
            	prevPageHits   = currPageHits;

				// Bytes per second divided by 1024 gives KB per second; 614400 more bytes over 60
				// seconds is 10240 B/s, reported as 10.
				rateOfBytesIn = (currBytesIn-prevBytesIn)/timeSinceLastTest;		//kb/s
		        rateOfBytesIn = rateOfBytesIn/1024;
        	    if(DEBUG)
				System.out.println("by in rate "+rateOfBytesIn);  
           		rateOfBytesIn = rateOfBytesIn < 0.0D ? -1D : rateOfBytesIn;
            	prevBytesIn   = currBytesIn;

				// Request time is converted from milliseconds to seconds in both branches. On the
				// first run it is converted above.
				averageRequestTime = averageRequestTime/1000;		//secs
			}
			else
			{
				// Without differencing the raw counters are reported as they are, and prevPageHits
				// and prevBytesIn are not updated.
				rateOfPageHits = (double) currPageHits;
				rateOfBytesIn = (double) currBytesIn;
				averageRequestTime = averageRequestTime/1000;		//secs
				// Negative request times are floored at 0 only in this branch.
				if (averageRequestTime < 0.0)
					averageRequestTime=0.0;
			}

			// DB hits, bytes out and timed-out requests are always turned into rates, whatever the
			// setting.
			rateOfDBHits = (currDBHits - prevDBHits)/timeSinceLastTest;					
       		rateOfDBHits = rateOfDBHits < 0.0D ? -1D : rateOfDBHits;
        	prevDBHits   = currDBHits;

			rateOfBytesOut = (currBytesOut-prevBytesOut)/timeSinceLastTest;	// Kb/s
			rateOfBytesOut = rateOfBytesOut/1024;;
			if(DEBUG)
			System.out.println("bytes out "+rateOfBytesOut);
       		rateOfBytesOut = rateOfBytesOut < 0.0D ? -1D : rateOfBytesOut;
        	prevBytesOut   = currBytesOut;

			rateOfRequestsTimedOut = (currRequestsTimedOut-prevRequestsTimedOut)/timeSinceLastTest;	
       		rateOfRequestsTimedOut = rateOfRequestsTimedOut < 0.0D ? -1D : rateOfRequestsTimedOut;
        	prevRequestsTimedOut   = currRequestsTimedOut;
		}
		// changing all the times to seconds
		averageQueueTime = averageQueueTime/1000;			//secs
		// Queue and DB times are scaled from milliseconds to seconds on every run, the first one
		// included.
		averageDBTime = averageDBTime/1000;					//secs
		
		return true;
	}
	
		private long parse(String samples)
		{
			if(DEBUG)
			System.out.println(samples.trim());
			// Throws NumberFormatException on a non-integer field; tokenize does not catch it, so
			// it reaches the catch in executeTest.
			return (Long.parseLong(samples.trim()));
		}



    /**
     * Returns the first page line that starts with "cftest", an empty string when no line does, or
     * null when the connection or read throws.
     */
    private String returnMeasures()
    {

        HttpURLConnection conn       = null;
		InputStream is  = null;
		BufferedReader dis = null;
		String returnValue="";
        if(isSsl)
        {

            String connectStr = "https://"+targetHost+":"+webServerPort+"/egurkha/cftest.cfm";
		    // The provider is registered and its protocol handler package is named before the
		    // https URL is created, since the handler package property is consulted when a URL's
		    // protocol handler is first looked up.
		    Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());

            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
            
            SSLSocketFactory fact = ((SSLSocketFactory)SSLSocketFactory.getDefault());
            Object sock           = null;
            try
            {
                URL u = new URL(connectStr);
				conn = (HttpURLConnection) u.openConnection();
				conn.connect();

		 		is = conn.getInputStream();
				dis=new BufferedReader(new InputStreamReader(is));
        
	            String currLine=null;

				while (true)
				{
		            currLine = dis.readLine();
					
	    	        if( (currLine == null) )
			            break;
					// Reading stops at the first matching line, so later lines are never read.
					if(currLine.startsWith("cftest"))
					{
						returnValue = new String(currLine);
						break;
					}
				}

    	        try
        	    {
             	   if(dis != null)
                      dis.close();
	               if(is != null)
    		        is.close();
            	}
	            catch(IOException e)
    	        {
        	 	  System.out.println(e); 
         	    }

        		conn.disconnect();
        		return returnValue;
         	}
    	    catch ( Exception e)
        	{
           	 e.printStackTrace(); 
    	        try
        	    {
             	   if(dis != null)
                      dis.close();
	               if(is != null)
    		        is.close();
            	}
	            catch(IOException e1)
    	        {
        	 	  System.out.println(e1); 
         	    }

        		if(conn != null)
        			conn.disconnect();
        		// Streams are closed and the connection dropped before null signals the failure to
        		// executeTest.
        		return null;
		    }

        }
        else
        {
        	try
        	{
		    	url = new URL("http://"+targetHost+":"+webServerPort+"/egurkha/cftest.cfm");

		    	conn=(HttpURLConnection) url.openConnection();
		    	conn.connect();
		

		 		is = conn.getInputStream();
				dis=new BufferedReader(new InputStreamReader(is));
        
	            String currLine=null;

				while (true)
				{
		            currLine = dis.readLine();
					
	    	        if( (currLine == null) )
			            break;
					if(currLine.startsWith("cftest"))
					{
						returnValue = new String(currLine);
						break;
					}
				}

    	        try
        	    {
             	   if(dis != null)
                      dis.close();
	               if(is != null)
    		        is.close();
            	}
	            catch(IOException e)
    	        {
        	 	  System.out.println(e); 
         	    }

        		conn.disconnect();
        		return returnValue;
         	}
		    catch ( Exception e)
        	{
           	 e.printStackTrace(); 
    	        try
        	    {
             	   if(dis != null)
                      dis.close();
	               if(is != null)
    		        is.close();
            	}
	            catch(IOException e1)
    	        {
        	 	  System.out.println(e1); 
         	    }

        		if(conn != null)
        			conn.disconnect();
        		return null;
		    }
       }
   }


}
