/*
 * Collects thread-pool statistics from a remote HTTP endpoint and reports each pool as a measure
 * of five values. The constructor reads the parameters, picks http or https, URL-encodes the names
 * and user and encrypts the password. computeMeasures calls returnMeasures, which builds the
 * query, sends it on a ConnectionThread and waits with checkForTimeout; each returned row has the
 * form pool:v1,v2,v3,v4,v5. Two values are reported as differences from the row kept for that pool
 * in lastMeasure, so a pool's first row only primes that table. round formats a number to a given
 * count of decimals.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

public class WASThreadTest  extends GenericTest
{
    private String uri = "egurkha/egurkha/EgWebSphere";
	private String webServerPort = "80";
	private String url = "";
    private String connectorport = "none";    
	private String user = "none";
	private String password = "none";
    private String serverHostName = null;
    private String serverName = null;
    private String nodeName = null;  
    private String ssl=null;
    public boolean isSsl=false;
	/**
	 * Maps each pool name to its last accepted raw value row; it is emptied whenever a poll
	 * returns nothing, so every pool is primed again after such a poll.
	 */
	private Hashtable lastMeasure = new Hashtable();

  	public WASThreadTest(String[] args)  
   	{  		 		
		super(args);		
		// Five values per pool, in the order computeMeasures adds them.
		setMeasureCount(5);

		webServerPort = getValueForParam("appport");		
		serverHostName = getValueForParam("serverhostname");		
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		connectorport = getValueForParam("connectorport");			
		user = getValueForParam("user");
		password = getValueForParam("password");	
        ssl = getValueForParam("ssl");		
		
		// Only the word true, in any case, selects https and the isSsl branch of returnMeasures;
		// null or any other value gives http.
		if(("true").equalsIgnoreCase(ssl))
		{
			url="https://";
			isSsl=true;
		}
		else
		{
			url="http://";   
		}      	
		        
        // These go into the query string with the default encoding; the password stays encrypted
        // until the query is built, where it is URL-encoded, and is decrypted only for the Basic
        // header.
        nodeName=URLEncoder.encode(nodeName);
        serverHostName=URLEncoder.encode(serverHostName);
        serverName=URLEncoder.encode(serverName);
        user=URLEncoder.encode(user);			
		password= EgCrypt.encrypt(password,true);
   }
  	
  	public static void main(String[] args)
  	{
  		
  	}
  	
	/**
	 * When returnMeasures yields null or no rows, a single null measure is added and lastMeasure
	 * is cleared.
	 */
	public void computeMeasures(Hashtable params)
    {		     	
	  	ArrayList config = returnMeasures();
	  	if ((config == null) || config.size()==0) 
		{
			addNewMeasure(null);
			lastMeasure = new Hashtable();
	  		return;
		}	
	  	int sz = config.size();
	  	for(int i=0;i<sz;i++)
	  	{
	  		ArrayList measures = new ArrayList();
	  		String row = (String) config.get(i);
	  		if(row==null || row.length()<=0)
	  		{
	  			continue;
	  		}
	  		// Only the first two colon-separated tokens are used, so pool:15,2,0,13,15 gives the
	  		// name pool and five values; a row without a colon is logged and skipped.
	  		StringTokenizer tokenizer = new StringTokenizer(row,":");
	  		if(tokenizer.countTokens()<2)//will hold in  the form poolname:15,2,0,13,15
	  		{
	  			System.out.println("Error in WASThreadTest for line "+row + " for " + targetHost + " " + portNo);
	  		}
	  		else//token 0: thread pool name, token 1: the comma separated values
	  		{
		  		String name = tokenizer.nextToken();
		    	String nextRow = tokenizer.nextToken();	    	
		    	String lastRow  = (String) lastMeasure.get(name);
		    	// With no baseline for the pool, a null measure is added and this row becomes the
		    	// baseline for the next poll.
		    	if(lastRow==null || lastRow.length()<=0)//this is null so can't do anything like compare, just get first row, add it to the lastMeasure hashtable and continue
		    	{
	    		    addNewMeasure(null);
	    		    lastMeasure.put(name,nextRow);	    			
	    			continue;
	    		}
		    	StringTokenizer curr = new StringTokenizer(nextRow,",");
		    	StringTokenizer prev = new StringTokenizer(lastRow,",");
			    try
			    {    	
			    	// Both rows need exactly five values, or nothing is reported for the pool and
			    	// the older baseline is kept. A value that fails to parse goes to the catch
			    	// below with the same effect.
			    	if(curr.countTokens()==5&&prev.countTokens()==5) 			    	
			    	{	
				    	double currAverageTime= Double.parseDouble(curr.nextToken());//this is not a rate, so just accept it as is.
				    	double prevAverageTime = Double.parseDouble(prev.nextToken());
				    	double averageTime = currAverageTime;
				    	//the differences to the previous values are sent, -5 when no valid difference exists
				    	double waitingThreadCountCurr = Double.parseDouble(curr.nextToken());
				    	double waitingThreadCountPrev = Double.parseDouble(prev.nextToken());
				    	// Waiting threads and pool size are sent as growth since the baseline:
				    	// current 7 and previous 4 give 3, while a drop such as 2 after 4, or a
				    	// negative reading, gives -5. Average time, active count and active
				    	// percent are sent as current values; their previous values are read only
				    	// to keep the tokenizers in step.
				    	double waitingThreadCount = (waitingThreadCountCurr>=0&&waitingThreadCountPrev>=0&&(waitingThreadCountCurr-waitingThreadCountPrev)>=0)?(waitingThreadCountCurr-waitingThreadCountPrev):-5;
				    	double poolSizeCurr = Double.parseDouble(curr.nextToken());
				    	double poolSizePrev = Double.parseDouble(prev.nextToken());
				    	double poolSize = (poolSizeCurr>=0&&poolSizePrev>=0&&(poolSizeCurr-poolSizePrev)>=0)?(poolSizeCurr-poolSizePrev):-5;
				    	double activeCountCurr= Double.parseDouble(curr.nextToken());
				    	double activeCountPrev = Double.parseDouble(prev.nextToken());
				    	double activeCount = activeCountCurr;
				    	double activePercentCurr= Double.parseDouble(curr.nextToken());
				    	double activePercentPrev = Double.parseDouble(prev.nextToken());
				    	double activePercent = activePercentCurr;
				    	
				    	measures.add(new Double(averageTime));
				    	measures.add(new Double(waitingThreadCount));
						measures.add(new Double(poolSize));
						measures.add(new Double(activeCount));
						measures.add(new Double(activePercent));
						addNewMeasure(name,measures);
						// The baseline moves on only after a full report, so each difference spans
						// back to the last accepted row.
						lastMeasure.put(name,nextRow);
			    	}//end of if curr count==5 and prev count==5
			    }//end of try
			    catch(Exception e)
			    {
			    	System.out.println("Exception line is " + row);
			    	e.printStackTrace();
			    }
	  		}//end of else
	  	}//for loop
    }
	
/**
 * Returns null on an exception, a timeout, a status other than 200 or no data. The request goes to
 * targetHost on the app port and asks the threadPoolModule for the encoded server host, node and
 * server.
 */
private ArrayList returnMeasures()
{
	HttpURLConnection my_connection = null;
	InputStream  ips =null;
	ArrayList values = new ArrayList();
    	
	String siteUrl=url + targetHost + ":" + webServerPort;    		    	    		    		
	String connectUrl=null; 
	
	try 
	{
		connectUrl = siteUrl + "/" + uri + "?module=threadPoolModule&hostname=" + serverHostName + "&connectorport=" + connectorport + "&user=" + user + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&server=" + serverName + "&nodename=" + nodeName ;
	} catch (UnsupportedEncodingException e1) 
	{
		e1.printStackTrace();
	}
	//the query holds the credentials, so only the address is logged
	System.out.println("WASThreadTest - Measure url = " + siteUrl + "/" + uri);
	
	
    URL siteURL=null;    
	if(isSsl)
	{
		//now based on the ssl flag, establish a non-ssl or a ssl connection
		Provider sslProvider = new Provider();
		Security.addProvider(sslProvider);
		System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
		SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		ips=null;        		
		try
		{	
			    KeyManager[] km = null;
			    TrustManager[] tma = null;
			     
			    SSLContext sslcontext = SSLContext.getInstance( "SSL");
			    sslcontext.init(km, tma, new java.security.SecureRandom());
			
    			// Installs a socket factory from an SSL context built with null key and trust
    			// managers as the static default for HttpsURLConnection before the URL is opened.
    			HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());        		
			  
        		siteURL = new URL(connectUrl);        		
			
        		my_connection = (HttpURLConnection) siteURL.openConnection();
            if(user!= null &&  !(user.equalsIgnoreCase("none") ) )
            {
                String name=URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);	
                compat.misc.BASE64Encoder encoder=new compat.misc.BASE64Encoder();
                String encodedAuthorization = encoder.encode(name.getBytes());
                my_connection.setRequestProperty("Authorization", "Basic "+encodedAuthorization);	
            }
    		// The inherited timeout, cast to int, bounds the connect and is also the millisecond
    		// budget checkForTimeout spends.
    		my_connection.setConnectTimeout((int) timeout);
    		my_connection.connect();
    		ConnectionThread ct = new ConnectionThread(my_connection,false);			
			// True only if the thread set done in time; code and data are read only then, so after
			// a timeout the logged code is 0.
			boolean timeFlag = checkForTimeout(ct);	
			ArrayList returnVals=null;
			int code=0;
			if(timeFlag)
			{
				code=ct.code;
				returnVals=ct.data;
			}			
			ct=null;
			ips=null;
        	my_connection.disconnect();
        	my_connection=null;
			if(!timeFlag || code!=HttpURLConnection.HTTP_OK) 			
			{
				System.out.println("Error in WASThreadTest - flag is " + timeFlag + " code is " + code);
				return null;	
			}
			
        	if ((returnVals == null) || returnVals.size()==0) 
			{
				return null;
			}	
        	// Repeated rows are dropped here, keeping the first of each in its original order.
        	ArrayList returnValues = new ArrayList();
        	for(int i=0;i<returnVals.size();i++)
        	{
        		String s = (String)returnVals.get(i);
        		if(!returnValues.contains(s))
        		{
        			returnValues.add(s);
        		}
        	}        	
        	return returnValues;        				
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("WASThreadTest Error " + e.toString() + " " + siteUrl + "/" + uri);
			if(my_connection!=null)
			{
				my_connection.disconnect();
			}
			return null;
		}    			
    }//end of if ssl   		
    else
    {
    	try
    	{  
    		siteURL = new URL(connectUrl);        		
        		my_connection = (HttpURLConnection) siteURL.openConnection();
            if(user!= null &&   !(user.equalsIgnoreCase("none") ) )
            {
                String name=URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);	
                compat.misc.BASE64Encoder encoder=new compat.misc.BASE64Encoder();
                String encodedAuthorization = encoder.encode(name.getBytes());
                my_connection.setRequestProperty("Authorization", "Basic "+encodedAuthorization);	
            }
			my_connection.setConnectTimeout((int) timeout);
			my_connection.connect();
			ConnectionThread ct = new ConnectionThread(my_connection,false);			
			boolean timeFlag = checkForTimeout(ct);			
			ArrayList returnVals=null;
			int code=0;
			if(timeFlag)
			{
				code = ct.code;
				returnVals = ct.data;				
			}
			ct=null;
			ips=null;
			my_connection.disconnect();
			my_connection=null;
			if(!timeFlag || code!=HttpURLConnection.HTTP_OK) 			
			{
				System.out.println("Error in WASThreadTest - flag is " + timeFlag + " code is " + code);
				return null;	
			}
			
        	if ((returnVals == null) || returnVals.size()==0) 
			{
				return null;
			}	
        	// This branch keeps repeated rows, so a duplicated row is processed twice in
        	// computeMeasures; on a pool's first poll the second copy is compared with the first,
        	// giving differences of 0.
        	ArrayList returnValues = new ArrayList();
        	for(int i=0;i<returnVals.size();i++)
        	{
        		returnValues.add((String)returnVals.get(i));
        	}        	
        	return returnValues;  
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("WASThreadTest Error " + e.toString() + " " + siteUrl + "/" + uri);
			if(my_connection!=null)
			{
				my_connection.disconnect();
			}
			return null;
		}    
    }	     	 			  		    	
}//end of method returnMeasures()

/**
 * Sleeps in steps of at most 250 ms and cuts the last step to the remaining budget, so the total
 * matches timeout. For 600 ms it sleeps 250, 250 and 100, checking done after each step, and
 * returns false after the last; on giving up the thread is interrupted and stopped.
 */
private boolean checkForTimeout(ConnectionThread ct)
{
	  	long sleep = timeout;
		long sleepConst = 250;
		long sleepVar=0;
		while (true)
		{				
			suspendForPeriod(sleepConst);
			if(ct.done==true)
			{
				break;
			}
			sleepVar = sleepVar + sleepConst;
			if(sleepVar<sleep)
			{				
			}				
			else
			{
				ct.interrupt();
				Thread.currentThread().yield();
				ct.stop();
				return false;
			}	
			long subtractor = sleepConst;//just to make sure that the loop doesn't get stuck in an infinite loop, and prevented the Thread.sleep from getting negative values
			sleepConst=sleep-sleepVar;
			if(sleepConst>subtractor)
			{
				sleepConst=subtractor;
			}
			if(sleepConst<=0)
			{
				ct.interrupt();
				Thread.currentThread().yield();
				ct.stop();  
				return false;
			}	 								
		}//end of while
		return true;
}
/**
 * Rounds half away from zero; with digits 0 or less it returns a whole number, so 2.5 gives 3 and
 * -2.5 gives -3.
 */
public String round(double no,int digits){
	
    if (digits <= 0) {
    	
        return (new StringBuffer()).append("").append((int) (no + (no <= 0.0 ? -0.5: 0.5))).toString();
    } else {
        String decValue = "";
        if (no < 0.0d) {
            decValue = decValue + "-";
            no = -no;
        }
        // Adds half a unit of the last kept digit before truncating: 1.234 with 2 digits becomes
        // 1.239, split into 1 and 0.239, giving 1.23.
        no+= 0.5d * Math.pow(10, -digits);
        long num = 0;
        if (no >= 1.0d) {
            num = (long) no;
            decValue = decValue + num;
            no-= (double) num;
        } else {
            decValue = decValue + "0";
        }
        if (no > 0.0d) {
            num = (long) ((no + 1.0d) * Math.pow(10.0d, digits));
            // Adding 1.0 before scaling keeps the fraction's leading zeros: a remainder of 0.055
            // with 2 digits becomes 105.5, truncated to 105, and dropping the leading 1 leaves 05.
            decValue = decValue + "."+(new StringBuffer()).append("").append((long)((no + 1.0d) * Math.pow(10.0d, digits))).toString().substring(1);
        }
        return decValue;
    }
}

/**
* Suspend for the number of milliseconds specified
* Prevent InterruptedException from interfering with the suspension length
*
* @param suspendMS Number of milliseconds to suspend this object
*/
private void suspendForPeriod(long suspendMS)
{
long stopTime = System.currentTimeMillis() + suspendMS;

while (suspendMS > 0L)
 {
 	try
 	{
 		Thread.sleep(suspendMS);
 	}
 	catch (Exception e)
 	{
 		System.out.println(e);
 	}

 	// The remaining time comes from the fixed stop time, so a sleep cut short resumes for only
 	// what is left.
 	suspendMS = stopTime - System.currentTimeMillis();
 }
}
}
