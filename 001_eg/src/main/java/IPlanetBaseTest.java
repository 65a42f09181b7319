/*
 * Polls the /.perf statistics page of a web server at targetHost:portNo over HTTP. It parses the
 * text into a table keyed by section name, each value a Vector of numbers in the order their lines
 * appear. computeValues drives the work: when enough time has passed for a target it calls
 * getConnection, getData and disconnect in that order, and otherwise it restores the table parsed
 * last time. Parsed results and fetch times are kept in static tables keyed by host and port, so
 * all instances aimed at the same target share them. getData relies on the val vector collecting
 * values across several lines until each section's last line stores and resets it.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class IPlanetBaseTest extends GenericTest
{

	

	URL u = null;
    HttpURLConnection con = null;
    
	InputStream in = null;
    
    /**
     * Sections parsed for the current target; being static, it is shared by all instances and
     * replaced on every fetch or restore.
     */
    protected static Hashtable perfline = new Hashtable();
	
	/**
	 * Accumulates values line by line until a section's closing line moves it into perfline and
	 * starts a fresh vector. Values gathered before a closing line that never appears are carried
	 * into whichever section closes next.
	 */
	protected Vector val = new Vector();
	
	StringTokenizer st;
	
	StringTokenizer st1;
	
	int status_code=0;
	
	
	int intval;
	
	float floatval;
	
	static int count=0;
	
	/**
	 * Keep track of the last accessed time for each target
	 */
	private static Hashtable ht_lastTime = new Hashtable();

	/**
	 * Keep the last parsed statistics for each target
	 */
	private static Hashtable ht_perfline = new Hashtable();
    
	
	public IPlanetBaseTest(String arg[])
	{
		super(arg);
	}
	
	/**
	 * Returns -5 instead of throwing when the text is not an integer, so an unparsable field
	 * appears as -5 in the section vector.
	 */
	private int convertint(String strval)
	{
		int ival=0;
		try
		{
			ival= Integer.parseInt(strval);
		
		}
		catch(NumberFormatException e)
		{
			 return -5;
		}
		
		
		return ival;
	}
	
	/**
	 * Float counterpart of convertint, likewise returning -5 for text that is not a number.
	 */
	private float convertfloat(String strval)
	{
		float fval=0;
		
		try
		{
			fval= Float.parseFloat(strval);
		
		}
		catch(NumberFormatException e)
		{
			 return -5;
		}
		
		
		return fval;
	}
	
	
	
	/**
	 * Stores the HTTP status in status_code, which getData checks before parsing; on any failure
	 * it returns false and leaves status_code as it was.
	 */
	private boolean getConnection()
	{
		try 
		{
		    u = new URL("http://" + targetHost + ":"+portNo+"/.perf");
		    con = (HttpURLConnection)u.openConnection();
		    try
		    {
			con.connect();
		    }
		    catch( IOException ioe )
		    {
			ioe.printStackTrace();
			return false;
		    }
		    try
		    {
			status_code = con.getResponseCode();
		    }
		    catch( Exception ioe )
		    {
			ioe.printStackTrace();
			return false;
		    }
		} 
		catch( Exception e )
		{
		    return false;
		}
		return true;
	}
	
	private void getData()
	{
		
		 String line = "";
		 
		 String part="";
		 
		 String value="";
		 // A new table is created rather than cleared, because the previous one may already be
		 // stored in ht_perfline for a target.
		 perfline = new Hashtable();
		 // Only a 200 response is parsed; any other status leaves perfline empty.
		 if (status_code==200)
		 {
		 		
		  	 
		  	try 
		    {
				
				in = con.getInputStream();
			    BufferedReader br = new BufferedReader(new InputStreamReader(in));
			    while ((line = br.readLine()) != null)
			    {
			    	line=line.trim();
					
					// Connection queue section
					
				   if (line.startsWith("ConnectionQueue:"))
			    		continue;
				   
				   if (line.startsWith("-"))
					   continue;
			    	
	               // Example: for "Current/Peak/Limit Queue Length 3/12/4096", splitting on
	               // slashes gives five tokens. The third splits on spaces into four words whose
	               // last is 3, and the fourth and fifth tokens give 12 and 4096, pushed in that
	               // order.
	               if (line.startsWith("Current")) 
	               {
	            	   st = new StringTokenizer(line,"/");
	            	   
	            	   if (st.countTokens() < 5) 
	            	   {
	            		   continue;
	            	   }
	            	   
	            	   st.nextToken();
	            	   st.nextToken();
	            	   part = st.nextToken();
						
	            	   st1 = new StringTokenizer(part," ");
		            	if (st1.countTokens() < 4) 
		            	{
		            		 continue;
		            	}
		            	
		            	 while (st1.hasMoreTokens())
		            			value=st1.nextToken();
						 
		            	 intval=convertint(value);
		            	
		            	 //Pushing Length on the stack 
		            	 
		            	 val.add(new Integer(intval));
		            	
		            	 st1=null;
		            	
		            	 intval=convertint(st.nextToken());
		            	 
		            	//Pushing  Part2(Count) on the stack 
			           	
		            	 val.add(new Integer(intval));
			           	
						 part = st.nextToken();
						 
						 intval=convertint(part);
						 
						 val.add(new Integer(intval));
						 
	               }
	            	   
	            	   
	            		
	            		
	          
	            	// Pushes the last space-separated token.
	            	if (line.startsWith("Total Connections ")) 
	            	{
						 st1 = new StringTokenizer(line," ");
						
						 if (st1.countTokens() < 2) 
						 {
								continue;
						 }
						 
						 
						 while (st1.hasMoreTokens())
				            value=st1.nextToken();

				         intval=convertint(value);
				         
				         //Pushing Total Connections(Count) on the stack 
				           	
				         val.add(new Integer(intval));
					 }
	            	
	            	 
	            	// The fourth word is divided by 1000, so "Average Queueing Delay 250
	            	// milliseconds" yields 0.25. This line closes the section and stores the
	            	// values collected since the last close under ConnectionQueue.
	            	if (line.startsWith("Average Queueing Delay ")) 
	            	{
						 st = new StringTokenizer(line," ");
						 
						 if (st.countTokens() < 5) 
						 {
								continue;
						 }
						 
						 st.nextToken();
						 st.nextToken();
						 st.nextToken();
						 
						   value=st.nextToken();

				           floatval=convertfloat(value);
				           
				           //Converting millisecond --> sec
				           floatval=floatval/1000;
				         
				         //Pushing Average Queueing Delay(Count) on the stack 
				           	
				         val.add(new Float(floatval));
				         
				         perfline.put("ConnectionQueue", val);
						 val = new Vector();
					 }

	            	// Keep alive section

	            	if (line.startsWith("KeepAliveInfo:"))
	            		continue;

	            	// Pushes two values: the last word before the first slash, then the token
	            	// after it.
	            	if (line.startsWith("KeepAliveCount"))
	            	{
						 st = new StringTokenizer(line,"/");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 part = st.nextToken();
						 st1 = new StringTokenizer(part," ");
						 if (st1.countTokens() < 2)
						 {
								continue;
						 }
						 while (st1.hasMoreTokens())
				            value=st1.nextToken();
						 intval=convertint(value);
						 val.add(new Integer(intval));
						 part = st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	// Hits, flushes and timeouts each push the last token of their own line.
	            	if (line.startsWith("KeepAliveHits"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	if (line.startsWith("KeepAliveFlushes"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	if (line.startsWith("KeepAliveTimeouts"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	// A KeepAliveTimeouts line also starts with this prefix, so it reaches this
	            	// block after the one above and is skipped here only if it has fewer than
	            	// three tokens. Otherwise the second token is pushed and the collected values
	            	// are stored under KeepAliveInfo.
	            	if (line.startsWith("KeepAliveTimeout"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 3)
						 {
								continue;
						 }
						 st.nextToken();
						 part = st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
						 perfline.put("KeepAliveInfo", val);
						 val = new Vector();
	            	}

	            	// Cache section

	            	if (line.startsWith("CacheInfo:"))
	            		continue;

	            	// The last token decides, and anything other than exactly "yes" gives 0.
	            	if (line.startsWith("enabled"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 // enabled is reported as 100, disabled as 0
						 if (part.equals("yes"))
							 intval=100;
						 else
							 intval=0;
						 val.add(new Integer(intval));
	            	}

	            	// The trailing space in the prefix limits matches to lines where CacheEntries
	            	// is a separate word. The last token must hold two slash-separated numbers,
	            	// and both are pushed in order.
	            	if (line.startsWith("CacheEntries "))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 st1 = new StringTokenizer(part,"/");
						 if (st1.countTokens() < 2)
						 {
								continue;
						 }
						 intval=convertint(st1.nextToken());
						 val.add(new Integer(intval));
						 part = st1.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	// For "Hit Ratio 120/200 ( 60.00%)" the five tokens end in "60.00%)", and the
	            	// text before the percent sign gives 60.0.
	            	if (line.startsWith("Hit Ratio"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 5)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 part = part.substring(0, part.indexOf("%"));
						 floatval=convertfloat(part);
						 val.add(new Float(floatval));
	            	}

	            	// Pushes the last token and closes the cache section under CacheInfo.
	            	if (line.startsWith("Maximum Age"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 while (st.hasMoreTokens())
				            part=st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
						 perfline.put("CacheInfo", val);
						 val = new Vector();
	            	}

	            	// Native pool section

	            	if (line.startsWith("NativePool"))
	            		continue;

	            	// Parsed like the Current line, except that the third slash token contributes
	            	// its second word rather than its last; the fourth and fifth tokens follow.
	            	if (line.startsWith("Idle"))
	            	{
						 st = new StringTokenizer(line,"/");
						 if (st.countTokens() < 5)
						 {
								continue;
						 }
						 st.nextToken();
						 st.nextToken();
						 part = st.nextToken();
						 st1 = new StringTokenizer(part," ");
						 if (st1.countTokens() < 2)
						 {
								continue;
						 }
						 st1.nextToken();
						 value = st1.nextToken();
						 intval=convertint(value);
						 val.add(new Integer(intval));
						 intval=convertint(st.nextToken());
						 val.add(new Integer(intval));
						 part = st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	// Parsed like the Idle line, and closes the section under the key "Native
	            	// pools", space included.
	            	if (line.startsWith("Work Queue Length"))
	            	{
						 st = new StringTokenizer(line,"/");
						 if (st.countTokens() < 5)
						 {
								continue;
						 }
						 st.nextToken();
						 st.nextToken();
						 part = st.nextToken();
						 st1 = new StringTokenizer(part," ");
						 if (st1.countTokens() < 2)
						 {
								continue;
						 }
						 st1.nextToken();
						 value = st1.nextToken();
						 intval=convertint(value);
						 val.add(new Integer(intval));
						 intval=convertint(st.nextToken());
						 val.add(new Integer(intval));
						 part = st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
						 perfline.put("Native pools", val);
						 val = new Vector();
	            	}

	            	// Session creation section

	            	if (line.startsWith("SessionCreationInfo:"))
	            		continue;

	            	// Pushes the third word of the line.
	            	if (line.startsWith("Active Sessions"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 3)
						 {
								continue;
						 }
						 st.nextToken();
						 st.nextToken();
						 part = st.nextToken();
						 intval=convertint(part);
						 val.add(new Integer(intval));
	            	}

	            	// The fourth word holds two slash-separated numbers; both are pushed before
	            	// the section is stored under SessionCreationInfo.
	            	if (line.startsWith("Total Sessions Created"))
	            	{
						 st = new StringTokenizer(line," ");
						 if (st.countTokens() < 4)
						 {
								continue;
						 }
						 st.nextToken();
						 st.nextToken();
						 st.nextToken();
						 part = st.nextToken();
						 st = new StringTokenizer(part,"/");
						 if (st.countTokens() < 2)
						 {
								continue;
						 }
						 intval=convertint(st.nextToken());
						 val.add(new Integer(intval));
						 value = st.nextToken();
						 intval=convertint(value);
						 val.add(new Integer(intval));
						 perfline.put("SessionCreationInfo", val);
						 val = new Vector();
	            	}
	            }
			    
	}
		  	catch (IOException e)
			    {
		  			e.printStackTrace();
		  			// A read failure discards everything parsed so far in this call.
		  			perfline = new Hashtable();
			    }
		  		 try 
			     {
			      		// The stream is closed whether parsing finished or a read failure
			      		// occurred.
			      		in.close();
			     }
		  		 catch (Exception e)
			     {
		  			e.printStackTrace();
			     }
			}
		else
			perfline = new Hashtable();
		  
	}

	
	
	private void disconnect() 
	{
		try 
		{
			// Any exception here is printed and ignored.
			con.disconnect();
		}
		catch( Exception e )
		{
		    e.printStackTrace();
		}
	}
	
	
	/**
	 * Fetches and parses the /.perf statistics of the target host,
	 * at most once per 90% of the measure period for each target.
	 */
	protected synchronized void computeValues()
	{
	    long currentTime = System.currentTimeMillis();
	    // Results are cached per host and port, so instances watching the same target share a
	    // single fetch.
	    String key = targetHost + ":" + portNo;
	    Long ls = null;
	    try{
		ls = (Long)ht_lastTime.get(key);
	    }
	    catch(Exception e)
	    {
		e.printStackTrace();
	    }
	    long last_time = 0;
	    // A target not seen before keeps last_time at 0, so its first call always fetches.
	    if( ls != null )
		last_time = ls.longValue();
	    
	    // If more than 90% of measure period has elapsed
	    if( (currentTime - last_time) >=(0.9*measurePeriod) )
	    {
		// The time is recorded before fetching, so a failed fetch is not retried until the
		// interval passes again. For example, a measurePeriod of 300000 means the next fetch for
		// this key happens once 270000 ms have elapsed.
		ht_lastTime.put(key, new Long(currentTime));
		getConnection();
		getData();
		ht_perfline.put(key, perfline);
		disconnect();
	    }
	    else
	    {
		Hashtable saved = (Hashtable)ht_perfline.get(key);
		// With no saved result for the key, an empty table is used.
		perfline = (saved != null) ? saved : new Hashtable();
	    }
	}
}
