/*
 * Fetches the configuration of deployed applications from an HTTP or HTTPS config API on the
 * target host and reports it as ten-value measures per instance. The constructor reads the test
 * parameters, falls back to the server host and connector port when no deployment-manager values
 * are given, and stores the user URL-encoded and the password encrypted. computeMeasures calls
 * returnValues, which builds the query URL, runs the request through a ConnectionThread and waits
 * on it with checkForTimeout. computeMeasures then groups the prefixed lines it gets back into
 * sets of ten, and the first value of each set is the instance name.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.TrustManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

//Measure Count is 10. This test computes for all the applications that are deployed
/**
 <ul>
 <li>This is a configuration information test. For each instance discovered corresponding configuration
 information will be represented by this test</li>
 </ul>
 */
public class WASApp_cf extends GenericTest {

private String uri = "egurkha/egurkha/EgWASConfigAPI";
	private String webServerPort="80";
	private String url = "";
	
	private String connectorPort = "none";
	private String serverName = null;//servername
	private String nodeName = null;
    private String user="none";
	private String password="none";
	private String serverHostName =null;
	private String ssl = null;
	public boolean isSsl = false;
	//for MBean information
	String dmgrHostName = "none";
	String dmgrConnectorPort = "none";
	long timout=10;
	boolean debug=false;
	public WASApp_cf(String args[]){
		super(args);
		 setMeasureCount(10);
		 setConfigInfoTestFlag(true);
		webServerPort=getValueForParam("appport");
		serverHostName=getValueForParam("serverhostname");
		nodeName=getValueForParam("nodename");
		serverName=getValueForParam("servername");
		connectorPort=getValueForParam("connectorport");
		user=getValueForParam("user");
		password=getValueForParam("password");
		ssl=getValueForParam("ssl");
		dmgrHostName=getValueForParam("dmgrhostname");
		dmgrConnectorPort=getValueForParam("dmgrconnectorport");
		// Blank, "none" or "null" in any case means no deployment manager was given, so the query
		// goes to the server host itself.
		if(dmgrHostName==null || dmgrHostName.trim().length()==0 || dmgrHostName.equalsIgnoreCase("NONE")|| dmgrHostName.equalsIgnoreCase("NULL")){
			dmgrHostName = serverHostName;
		}
		if(dmgrConnectorPort==null||dmgrConnectorPort.trim().length()==0||dmgrConnectorPort.equalsIgnoreCase("NONE")|| dmgrConnectorPort.equalsIgnoreCase("NULL")){
			dmgrConnectorPort = connectorPort;
		}
		String temp=getValueForParam("timeout");
				// The timeout parameter is read in minutes. If it does not parse, timeout keeps
				// whatever value it held before.
				if(temp==null||temp.length()==0){
			timeout=10;
		}
		 else{
			try{
				timeout=Long.parseLong(temp);
			}
			catch (Exception e){
				
			}
		 }
		//converting to milli seconds
				timeout=timeout*60000;
		 // Only the exact text "true", in any case, turns on debug output.
		 temp=getValueForParam("debug");
		 if(temp!=null && temp.equalsIgnoreCase("true"))
			//assume by default no debug unless specified as true
		 {
			 	debug=true;
		 }
		 
		//use https when ssl is enabled
			if("true".equalsIgnoreCase(ssl))
			{
				url="https://";
				isSsl=true;
			}
			else
			{
				url="http://";
			}
			
			// Host and user are URL-encoded here for the query string. The Basic auth header later
			// decodes the user again.
			serverHostName=URLEncoder.encode(serverHostName);
			user=URLEncoder.encode(user);
			// The password is kept only in encrypted form. returnValues sends that form
			// URL-encoded in the query and decrypts it for the Basic auth header.
			password = EgCrypt.encrypt(password,true);
			dmgrHostName=URLEncoder.encode(dmgrHostName);
	}
	
	/**
	 * A null result from returnValues, or any exception, sets configError, and no measures are
	 * added.
	 */
	public void computeMeasures(Hashtable params) {
		try{
			ArrayList measures = returnValues();
			ArrayList retsum = new ArrayList();
			if(measures !=null){
				int len = measures.size();
				int measureReturned = -1;
				int valuesRead=0;

				for(int k=0;k<len;k++){
					String str_read = (String)measures.get(k);
					str_read = str_read.trim();
					int strLen = str_read.length();

					 if (str_read.startsWith("[eGMeasure]")) // val starts with [eGMeasure]
					 {
						 // The prefix is 11 characters long. For example "[eGMeasure][app1]" gives
						 // "[app1]", and the brackets are then stripped to leave "app1".
						 String temp = str_read.substring(11,strLen); // value after [eGMeasure]
						 try {
							 if(temp!=null && temp.startsWith("[")&& temp.endsWith("]")){
								 temp=temp.substring(1,temp.length()-1);
							 }
							// An empty value such as "[eGMeasure][]" becomes "-", so every slot
							// still holds a value.
							if(temp!=null && temp.length()==0){
									temp="-";
								
							}
							
						} catch (Exception e) {
							temp="-";
						}
						 retsum.add(temp);
						 valuesRead++;
					 }
					 // After ten prefixed values, the first is taken as the instance name and the
					 // other nine go to addNewMeasure. Values left over when the list ends, fewer
					 // than ten, are dropped.
					 if(valuesRead==10)
					 {
						 valuesRead=0;
						 String instanceValue=(String)retsum.get(0);
						 retsum.remove(0);
						 addNewMeasure(instanceValue,retsum); // the first value read is the instance name
						 retsum=new ArrayList();
					 }
				}

			}
			else
				configError=true;
		}
		catch(Exception e){
			configError=true;
			System.out.println("Exception: WASApp_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}
	
	}
	private ArrayList returnValues(){
		
		HttpURLConnection con=null;
        Object o=null;
        Object content=null;
        ArrayList var=new ArrayList();
        
		// The port is the appport parameter, not the connector port, which travels as a query
		// argument instead.
		String 	commonUrl = url+targetHost+":"+webServerPort;
		String u=null;
		try {
			 u = commonUrl+ "/"+uri+"?beanName=ApplicationDeployment&hostname="+ dmgrHostName
	        + "&connectorport=" + dmgrConnectorPort + "&user=" + user
	        + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&server=" + serverName + "&nodename="+ nodeName + ""; 
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
  
		// The password value is masked before the URL is logged.
		System.out.println("Measure url for WASApp_cf  = "+String.valueOf(u).replaceAll("&password=[^&]*", "&password=****"));                
                   URL url=null;
			if(isSsl)
	        {
	        	Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());            
	            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");            
	            SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();			
	            try{

	                // A trust manager and a hostname verifier of this program are set on this
	                // connection only. Both the legacy and the javax HttpsURLConnection types are
	                // handled.
	                MyX509TrustManager xtm = new MyX509TrustManager();
	                com.sun.net.ssl.KeyManager km[]=null;                
	                com.sun.net.ssl.TrustManager tm[] = { 
	            			( TrustManager )xtm                                     
	            		};

	            		com.sun.net.ssl.SSLContext ctx = com.sun.net.ssl.SSLContext.getInstance( "SSL" );                                
	            		ctx.init( km, tm, new java.security.SecureRandom() );
	            		
	                    url=new URL(u);
	                    con = (HttpURLConnection)url.openConnection();
	                    if (con instanceof com.sun.net.ssl.HttpsURLConnection) ((com.sun.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
	                    else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
	                    if (con instanceof com.sun.net.ssl.HttpsURLConnection) ((com.sun.net.ssl.HttpsURLConnection) con).setHostnameVerifier(new MyHostnameVerifier());
	                    else if (con instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) con).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
	                    
	                    if(user!= null && !(user.equalsIgnoreCase("none")))
	        	        {
	        	        	// The credentials sent are the decoded user and the decrypted
	        	        	// password, joined as "user:password" and Base64-encoded for Basic
	        	        	// auth. A user of "none" sends no header.
	        	        	String inputS = URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
	        				BASE64Encoder encoder = new BASE64Encoder();
	        			    String usertemp = encoder.encode( inputS.getBytes());
	        			    con.setRequestProperty("Authorization", "Basic " + usertemp ); 
	        				
	        	        }
	                    
						con.connect();						
						ConnectionThread connThread = new ConnectionThread(con,false);
						ArrayList results = null;
						int status=0;
						// The connection thread's code and data are read only if it finished
						// inside the timeout. Otherwise status stays 0 and the method returns
						// null.
						boolean executed = checkForTimeout(connThread);
						if (executed)
							{
							status=connThread.code;							
							results = connThread.data;
							}						
						
						o=null;						
						con.disconnect();
						con=null;
						if(!executed || status != 200)
							{
							if(debug)
								{
								System.out.println("WASApp_cf timing out or invalid response code:"+status);
								}							
							return null;
							}						
						// A 200 reply with no lines is also treated as a failure, which makes
						// computeMeasures set configError.
						if(results==null || results.size()==0)
							{
								if(debug)
								{
									System.out.println("WASApp_cf data null or empty data");
								}
							 return null;
							}
					
					for(int i=0;i<results.size();i++){
						var.add((String)results.get(i));
					}
					
					
				   }
				catch(Exception e){
					if(con!=null)
					{
						con.disconnect();
					}					
					e.printStackTrace();
					
					System.out.println("WASApp_cf Error "+e.toString()+ " "+String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));                    
					return null;                
					}           
	            }
			else
			{
					try{
						url=new URL(u);
						
							con = (HttpURLConnection)url.openConnection();
							// The plain-HTTP branch repeats the SSL branch step for step, just
							// without the socket factory and hostname verifier.
							if(user!= null && !(user.equalsIgnoreCase("none")))
			                {
			                	String inputS = URLDecoder.decode(user)+":"+EgCrypt.decrypt(password);
			    				BASE64Encoder encoder = new BASE64Encoder();
			                    String usertemp = encoder.encode( inputS.getBytes());
			                    con.setRequestProperty("Authorization", "Basic " + usertemp ); 
			    				
			                }
							con.connect();							
							ConnectionThread connThread = new ConnectionThread(con,false);
							ArrayList results = null;
							int status=0;
							boolean executed = checkForTimeout(connThread);
							if (executed)
								{
								status=connThread.code;							
								results = connThread.data;
								}							
							
							o=null;							
							con.disconnect();
							con=null;
							if(!executed || status != 200)
								{
								if(debug)
									{
									System.out.println("WASApp_cf timing out or invalid response code:"+status);
									}								
								return null;
								}							
							if(results==null || results.size()==0)
								{
									if(debug)
									{
										System.out.println("WASApp_cf data null or empty data");
									}
								 return null;
								}							
							// if executed data in connThread.data
							for(int i=0;i<results.size();i++){
								var.add((String)results.get(i));
							}						
									      
					}
					catch(Exception e){
						if(con!=null)
						{
							con.disconnect();
						}						
						e.printStackTrace();						
						System.out.println("WASApp_cf Error "+e.toString()+" "+String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));              
						return null;            
						}	 
		}
		System.out.println("The measures from the jsp are "+var);
	return var;	
}
	/**
	 * Polls the thread's done flag every 250 ms until timeout milliseconds have passed. With the
	 * default 10 minutes, that is 600000 ms, or up to 2400 polls. On timeout the thread is
	 * interrupted and stopped, and false is returned.
	 */
	private boolean checkForTimeout(ConnectionThread c)
	{
		  long timeCount= (long)0;
		  long increment=250;
		  if(debug) System.out.println("WASApp_cf Check for timeout begin:"+System.currentTimeMillis());
		  while(true)
		  {
			  suspendForPeriod(increment);
			  if(c.done)
			  {
				  if(debug)System.out.println("WASApp_cf Executed Successfully :"+System.currentTimeMillis());
				  return true;
			  }
			  timeCount=timeCount+increment;
			  // timeCount counts only the nominal sleep periods, not real time, so any extra delay
			  // on each wait adds to the real time waited.
			  if(timeCount >= timeout)
			  {
				  if(debug)System.out.println("WASApp_cf Timed and killed the thread :"+System.currentTimeMillis());
				  c.interrupt();   
				  Thread.currentThread().yield();
				  c.stop();	
				if(debug)System.out.println("WASApp_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
				  return false;
			  }			  
		  }		
	}
	/**
	 * Sleeps until the full period has passed, even when woken early. If a 250 ms sleep is cut off
	 * after 100 ms, the loop recomputes about 150 ms left and sleeps again.
	 */
	private void suspendForPeriod(long period)
		{	    	
			long endTime=System.currentTimeMillis()+period;	    	
		while(period > 0)		
		{			
	
		try		
		{			
		Thread.sleep(period);		
		}		
	catch(Exception e){			
			System.out.println(e);		
					}		
		period = endTime - System.currentTimeMillis();	
						}	
		}
	    /**
	     * Runs the test once with command-line arguments as parameters and an empty parameter
	     * table.
	     */
	    public static void main(String[] args) {
	    	WASApp_cf obj=new WASApp_cf(args);
	    	obj.computeMeasures(new Hashtable());
		}
}
