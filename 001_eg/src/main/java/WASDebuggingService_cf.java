import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/* this service extends the GenericTest object. For all the purposes of e-Gurkha it*/
/* has to provide a constructor that takes in string array as a parameter 	*/
/* and return the measure vector through the computeMeasures method on request	*/

public class WASDebuggingService_cf extends GenericTest{
	
    private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort = "80";
	private String url = "";
	private String serverName = null;
	private String nodeName = null;
	private String connectorPort = "none";
	private String user = "none";
	private String password = "none";
	private String serverHostName = null;
	private String ssl = null;

	public boolean isSsl = false;
	String dmgrHostName = "none";
    	String dmgrConnectorPort = "none";

	
	long timout = 6;
	
	boolean debug = false;
    
    public WASDebuggingService_cf(String args[]) {
        // initialize the super class
        super(args);
        // set the number of measures
        setMeasureCount(5);
        
		// get the value for all the arguments
		
		webServerPort =  getValueForParam("appport");
		
		
		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");
		
		connectorPort = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl"); //true or false
		
		dmgrHostName = getValueForParam("dmgrhostname"); 
		dmgrConnectorPort = getValueForParam("dmgrconnectorport"); 
		
		if ((dmgrHostName == null) || (dmgrHostName.trim().length() == 0) || (dmgrHostName.equalsIgnoreCase("NONE")) || (dmgrHostName.equalsIgnoreCase("NULL")))
			dmgrHostName = serverHostName;
		
		if ((dmgrConnectorPort == null) || (dmgrConnectorPort.trim().length() == 0) || (dmgrConnectorPort.equalsIgnoreCase("NONE")) || (dmgrConnectorPort.equalsIgnoreCase("NULL")))
			dmgrConnectorPort = connectorPort;
		
		String tmp = getValueForParam("timeout");
		if ( tmp == null || tmp.length() == 0 ) 
		{
			timeout = 6;
		}
		else
		{
			try
			{
				timeout = Long.parseLong(tmp);
			}
			catch (Exception e)
			{
			}
		}
		
		timeout = timeout * 60 * 1000;	
		//Units in minutes		

		if ( "true".equalsIgnoreCase(ssl) ) {
			url = "https://" ;
			isSsl = true;
		} else {
			url = "http://" ;
		}
		

		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password,true); //encrypt first before base64 encode
		
		
		
		dmgrHostName = URLEncoder.encode(dmgrHostName);

    }// End of the constructor

    // method to get the measures which will be returned to the server module
    public void computeMeasures(Hashtable params) {
        try {
        	
      	  ArrayList retVal = returnValues();// get all the values from the remote side
      	  
      	  ArrayList values = new ArrayList();
	  if(retVal != null) // if the valuse which we got from the system is not null
	  {
             int retValSize = retVal.size(); // get size of the values that we got
             
             int counter = -1;
             
             int count = 0;
             Object temp = null;
             if (debug == true)
             System.out.println("WASDebuggingService_cf size:" + retValSize);
             
             
             for(int i = 0 ; i < retValSize; i++)
             {
                temp = retVal.get(i);
                temp = ((String) temp).trim();

                String tmpStr = ((String) temp);

                int tmpStrlen = tmpStr.length();

                //if the input String starts with [eGMeasure]
                if (tmpStr.startsWith("[eGMeasure]"))
                {
                   String measureStr = tmpStr.substring(11,tmpStrlen);
                   try
                   {
                      // strip the surrounding brackets and mark empty values with "-"
                	   if (measureStr != null)
                		   if (measureStr.startsWith("[") && measureStr.endsWith("]"))
                			   measureStr = measureStr.substring(1, measureStr.length() - 1);
                	   
                       if (measureStr != null && measureStr.length() == 0)
                       {
                         measureStr = "-";
                       }
                    }
                    catch (Exception ex)
                    {
                      measureStr = "-";
                    }
                    
                    values.add(measureStr);
                    count++;

                }// if ends here
             }// for ends here

             if (count == 5) //measurecount
             {
                counter = 0;
                
                addNewMeasure(values);
                
                values = new ArrayList();
             }
	  }
	  else
	  {
	     // no values could be retrieved
	     configError = true;
	  }
       } catch (Exception e) {
           configError = true;
           System.out.println("Exception: WASDebuggingService_cf.computeMeasures():"+e.toString());
	   e.printStackTrace();
       }// try catch ends here
       
   }// computeMeasures ends here	
   
   // the method that returns all the managed objects from the system
  private ArrayList returnValues()
  {
	HttpURLConnection connection = null;
	java.io.BufferedInputStream in = null;
	ArrayList myData = new ArrayList();
	
	String prefixUrl = url + targetHost + ":" + webServerPort;
	String myURL = null;
	try {
		myURL = prefixUrl + "/" + uri + "?beanName=DebugService" +
			"&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort +
			"&user=" + user + "&password=" +EgURLEncoder.encode(password, "UTF-8") +
			"&server=" + serverName + "&nodename=" + nodeName;
	} catch (UnsupportedEncodingException e1) {
		e1.printStackTrace();
	}
		
	System.out.println("Measure url for WASDebuggingService_cf  = " + maskPassword(myURL));
	
	URL u = null;

	ConnectionThread t = null;
	boolean goodState = false;
	int code = 0;
	ArrayList data = null;
	
	if (isSsl == true) {
		Security.addProvider(new Provider());
		System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		try {
			TrustManager[] tm = new TrustManager[] {new MyX509TrustManager() };
			KeyManager[] km = null;
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(km, tm, new SecureRandom());
		    u = new URL(myURL);
			connection = (HttpURLConnection) u.openConnection();
			if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
			else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
			if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
			else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
			if ( user != null && !user.equalsIgnoreCase("none") ) {
				   String authString = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
				   String encodedAuth = new BASE64Encoder().encode(authString.getBytes());
				   // the final part of the header needs to be base64 encoded.
				   connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
			}
			connection.connect();
				
			t = new ConnectionThread(connection, false);

			code = 0;
			data = null;
			goodState = checkForTimeout(t);
//		    If it was closed succesfully then extract the values for parsing and return.

			if (goodState) {
				            code = t.code;
				            data = t.data;
			}

			connection.disconnect();
		    connection = null;
		    if (!goodState || code != 200) {
				if (debug == true) {
					System.out.println("WASDebuggingService_cf timing out or invalid response code:" + code);
				}
				return null;
			  }
			  if (data != null && data.size() != 0) {
						// Processing the data now
			  } else {
				if (debug == true) {
					System.out.println("WASDebuggingService_cf data null or empty data");
				}
				return null;
			  }
					
			for (int i = 0; i < data.size(); i++) {
				myData.add((String) data.get(i));
			}							
		} catch (Exception e) {
            if (connection != null) connection.disconnect();
          e.printStackTrace();
           System.out.println("WASDebuggingService_cf Error " + e.toString() + " " + maskPassword(u));
           return null;
           
        }
	} else {
	
		try {
			u = new URL(myURL);
			connection = (HttpURLConnection) u.openConnection();
			
			if ( user != null && !user.equalsIgnoreCase("none") ) {
				   String authString = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
				   String encodedAuth = new BASE64Encoder().encode(authString.getBytes());
				   // the final part of the header needs to be base64 encoded.
				   connection.setRequestProperty("Authorization", "Basic " + encodedAuth);
			}
			connection.connect();
				
			t = new ConnectionThread(connection, false);

			code = 0;
			data = null;
			goodState = checkForTimeout(t);
//		    If it was closed succesfully then extract the values for parsing and return.

			if (goodState) {
				            code = t.code;
				            data = t.data;
			}

			connection.disconnect();
		    connection = null;
		    if (!goodState || code != 200) {
				if (debug == true) {
					System.out.println("WASDebuggingService_cf timing out or invalid response code:" + code);
				}
				return null;
			  }
			  if (data != null && data.size() != 0) {
						// Processing the data now
			  } else {
				if (debug == true) {
					System.out.println("WASDebuggingService_cf data null or empty data");
				}
				return null;
			  }
				  
			for (int i = 0; i < data.size(); i++) {
				myData.add((String) data.get(i));
			}							
		} catch (Exception e) {
            if (connection != null) connection.disconnect();
          e.printStackTrace();
            System.out.println("WASDebuggingService_cf Error " + e.toString() + " " + maskPassword(u));
            return null;
		}
	
	}

      System.out.println("The measures from the jsp are " + myData);

      return myData;

  }// method ends here
  
  // hides the password parameter of a request url before it is logged
  private static String maskPassword(Object requestUrl) {
      return String.valueOf(requestUrl).replaceAll("password=[^&]*", "password=****");
  }
  
  // internal method to check the timeout of a connection thread
    private boolean checkForTimeout(ConnectionThread t) {
        // The amount of time (in ms) to sleep between checks to see if
        // the connection thread is done
        int sleepTime = 250;
        long currTime = 0;
        if (debug == true) {
             System.out.println("WASDebuggingService_cf Check for timeout begin:" + System.currentTimeMillis());
        }
   // Loop until the connection thread is done or the timeout expires
        while (true) {
         // Sleep for a period of sleepTime
            suspendForPeriod(sleepTime);
            // If the connection thread has finished, then we're not timed out.
            if (t.done) {
                if (debug == true) {

           System.out.println("WASDebuggingService_cf Executed Successfully :" + System.currentTimeMillis());
                }
                return(true);
            }

            // Increment total time waited so far
            currTime += sleepTime;
            // If the current time exceeds the expected timeout, then
            // stop the connection thread and return timeout.
            if (currTime >= timeout) {
                if (debug == true) {
           System.out.println("WASDebuggingService_cf Timed and killed the thread :" + System.currentTimeMillis());
                }
           t.interrupt();
           Thread.currentThread().yield();
           t.stop();
           if (debug == true) {
           System.out.println("WASDebuggingService_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
               }
                return(false);
            }
        }
    }


    private void suspendForPeriod(long Period) {
        long StopTime = System.currentTimeMillis() + Period;
        while (Period > 0) {
            try {
                Thread.sleep(Period);
            } catch(Exception e) {
                System.out.println(e);
            }
            Period = StopTime - System.currentTimeMillis();
        }
    }
   // the main method that is requried for the running for stand alone services
    public static void main(String args[]) {
        // create the instance for this service above and initialize if with all the required arguments
        WASDebuggingService_cf test = new WASDebuggingService_cf(args);
        // run one measurement cycle
        test.computeMeasures(new Hashtable());
    }
}// class ends here
