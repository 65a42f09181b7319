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

/**
 * The config info class <code>WASCluster_cf</code> is used to get the cluster member config details of a WebSphere Application Server.
 *
 */
public class WASCluster_cf extends GenericTest {

	/**
	 * The uri path to the jsp which will be invoked either through http or https.
	 */
	private String uri = "egurkha/egurkha/EgWASConfigAPI";

	/**
	 * The web server port used to invoke the jsp.
	 */
	private String webServerPort = "80";
	
	/**
	 * The http protocol http or https used to invoke the jsp.
	 */
	private String url = "";

	/**
	 * The connector port of the WebSphere Application Server.
	 */
	private String connectorPort = "none";

	/**
	 * The name of the WebSphere Application Server.
	 */
	private String serverName = null;

	/**
	 * The name of the node, on which the server is running.  
	 */
	private String nodeName = null;	

	/**
	 * The user name for connection to the system pointed to by the exlip.
	 */
	private String user = "none";

	/**
	 * The password for connection to the system pointed by the exlip.
	 */
	private String password = "none";
	
	/**
	 * The host name of the WebSphere Application Server.
	 */
	private String serverHostName = null;
	
	/**
	 * Used to know whether the system pointed to by the exlip is to be communicated to via http or https protocol.
	 */
	private String ssl = null;
	
	/**
	 * True if the system pointed is to be communicated to via https protocol.
	 */
	public boolean isSsl = false;
	
	/**
	 * Falls back to the server host when no deployment manager host is configured; see the
	 * constructor.
	 */
	String dmgrHostName = "none";

	String dmgrConnectorPort = "none";
	
	long timout = 6;
	
	
	/**
	 * When true, timing and failure details are printed to standard output.
	 */
	boolean debug = false;
	
	/**
	 * Constructor.
	 */	
	public WASCluster_cf(String[] args) {
		super(args);
		setMeasureCount( 4 );
		setConfigInfoTestFlag(true);

		webServerPort = getValueForParam("appport");

		serverHostName = getValueForParam("serverhostname");
		nodeName = getValueForParam("nodename");
		serverName = getValueForParam("servername");

		connectorPort = getValueForParam("connectorport");
		user = getValueForParam("user");
		password = getValueForParam("password");
		ssl = getValueForParam("ssl");
		
		dmgrHostName = getValueForParam("dmgrhostname");	
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");	
		
		// Blank values, "none" and "null" in any letter case count as unset, and the matching
		// server value is used instead.
		if(dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL")){
			dmgrHostName=serverHostName;
		}
		if(dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 || dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL")){
			dmgrConnectorPort=connectorPort;
		}
		//get the timeout value (in minutes) from the configuration.
		String timoutStr = getValueForParam("timeout");
		// The value is read in minutes: "5" becomes 300000 ms. If it cannot be parsed, the
		// inherited timeout value is kept and is still multiplied by 60000 below.
		if(timoutStr != null && timoutStr.length() != 0){
			try{
				this.timeout = Long.parseLong(timoutStr);
			}catch(Exception exp){
				//ignore it
			}
		}else{
			// With no value the default is 6 minutes, which is 360000 ms.
			this.timeout = 6;
		}
		//converting it to millis
		this.timeout = this.timeout * 60 * 1000;
		
		//get the debug flag from the configuration.
		String debugFlagStr = getValueForParam("debug");
		if(debugFlagStr != null && debugFlagStr.equalsIgnoreCase("true")){
			this.debug =true;
		}
		
		if( ssl == null || false == ssl.equalsIgnoreCase("true")){
			this.url = "http://";
		}else {
			this.url = "https://";
			isSsl = true;			
		}
		
		serverHostName = URLEncoder.encode(serverHostName);
		user = URLEncoder.encode(user);
		password = EgCrypt.encrypt(password,true);
		
		// Encoded after the fallback, so a value copied from serverHostName is encoded only once.
		dmgrHostName = URLEncoder.encode(dmgrHostName);

	}

	/** 
	 * Called by the base test to get the measure from the application.
	 */
	public void computeMeasures(Hashtable params) {

		// Only lines starting with "[eGMeasure]" count as fields. Every four fields form one
		// record, whose first field is the index and whose other three are the values.
		try{
			ArrayList vals = returnValues();

			ArrayList values = new ArrayList();
			if( vals != null){
				int size = vals.size();
				String value = null;
				int fieldCount = 0;
				int measureCount =-1;
				for( int i =0;i< size; i++ ){
					value = (String) vals.get(i);
					value = value.trim();
					int valueLength = value.length(); 
					if(value.startsWith("[eGMeasure]")){
						// 11 is the length of "[eGMeasure]". "[eGMeasure][node1]" yields "node1",
						// and "[eGMeasure][]" yields "-".
						value = value.substring(11,valueLength);
						try{
							if( value != null && value.startsWith("[") && value.endsWith("]") ){
								value = value.substring(1,value.length()-1);
							}	
							if( value != null && value.length() == 0 ){
								value = "-";
							}					
						}catch(Exception e){
							value = "-";
						}
						values.add(value);
						fieldCount++;
					}
					//now check if we have reached the measurecount so that it can be added
					if( fieldCount == 4 ){
						fieldCount = 0;
						String index = (String ) values.get(0);
						values.remove(0);
						addNewMeasure(index,values);
						values = new ArrayList();
					}

				}
			}else{
				// A failed or empty fetch marks the configuration as erroneous rather than
				// reporting empty records.
				configError = true;
			}

		}catch(Exception e){
			configError = true;
			System.out.println("Exception: WASCluster_cf.computeMeasures():"+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Invokes the EgWASConfigAPI jsp and returns the values derived out of it. <br>
	 * 
	 * @return ArrayList the lines returned by the JSP invoked, or null on failure.
	 */
	private ArrayList returnValues() {

		HttpURLConnection con = null;
        ConnectionThread ct = null;
		
		URL url1 = null;
		ArrayList uptimeCmd = new ArrayList();
		
		String measurURL = url + targetHost + ":" + webServerPort ;
		String tempurl =  null;
		try{
			// Queries the deployment manager host and port for ClusterMember beans instead of the
			// server itself.
			tempurl = measurURL + "/" + uri + "?beanName=ClusterMember" + "&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort +"&user=" + user +
					"&password=" +  EgURLEncoder.encode(password,"UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}

		measurURL = tempurl;
		
		System.out.println("Measure url for WASCluster_cf  = "+ String.valueOf(measurURL).replaceAll("&password=[^&]*", "&password=****"));
		
		if( isSsl ) {
			Provider sslProvider = new Provider();
			Security.addProvider(sslProvider);
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLContext sc = null;
			
			try {
				KeyManager[] km = null;
				TrustManager[] xtmArray = null;
				sc = SSLContext.getInstance("SSL");
				sc.init(km, xtmArray, new SecureRandom());
				
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				
				String measURL = measurURL;				
				url1 = new URL(measURL);

				con = (HttpURLConnection) url1.openConnection();
				
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userpassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encodedAuthorization = new BASE64Encoder().encode(userpassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
				}
				con.connect();
                ct = new ConnectionThread( con, false ) ;
                int responseCode = 0;
                ArrayList data = null;				
                boolean connSuccess = checkForTimeout( ct ) ;
                if( connSuccess ) {
                    responseCode = ct.code;
                    data = ct.data;
                }

                ct = null ;
                con.disconnect();
                con = null;
                
                if( !connSuccess || responseCode != HttpURLConnection.HTTP_OK ) {
                	if(this.debug){
                		System.out.println("WASCluster_cf timing out or invalid response code:"+responseCode);
                	}
                	return null;
                }
                // An empty response is treated like a failure, so computeMeasures sets
                // configError.
                if (data==null || data.size() == 0) {
                	if(this.debug){
                		System.out.println("WASCluster_cf data null or empty data");
                	}
                	return null;
				}
                for (int i = 0; i < data.size(); i++) {
                	String measureLine = (String) data.get(i);
		            uptimeCmd.add(measureLine);
                }
			} catch (java.lang.Exception e) {
				if(con != null){
					con.disconnect();
				}		
				e.printStackTrace();
				System.out.println("WASCluster_cf Error " + e.toString() + " " + url1.toString().replaceAll("&password=[^&]*", "&password=****"));			
				return null;
			}
		} else {
			try {
				url1 = new URL(measurURL );
				con = (HttpURLConnection) url1.openConnection();
				if (user != null && !user.equalsIgnoreCase("none")) {
					String userpassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
					String encodedAuthorization = new BASE64Encoder()
					.encode(userpassword.getBytes());
					con.setRequestProperty("Authorization", "Basic " + encodedAuthorization);
				}
				con.connect();
				
                ct = new ConnectionThread( con, false ) ;
                int responseCode = 0;
                ArrayList data = null;				
                boolean connSuccess = checkForTimeout( ct ) ;
                if( connSuccess ) {
                    responseCode = ct.code;
                    data = ct.data;
                }

                ct = null ;
                con.disconnect();
                con = null;
                
                if( !connSuccess || responseCode != HttpURLConnection.HTTP_OK ) {
                	if(this.debug){
                		System.out.println("WASCluster_cf timing out or invalid response code:"+responseCode);
                	}
                	return null;
                }		
                if (data==null || data.size() == 0) {
                	if(this.debug){
                		System.out.println("WASCluster_cf data null or empty data");
                	}
                	return null;
				}
                for (int i = 0; i < data.size(); i++) {
                	String measureLine = (String) data.get(i);
		            uptimeCmd.add(measureLine);
                }
			} catch (java.lang.Exception e) {
				if(con != null){
					con.disconnect();
				}
				e.printStackTrace();
				return null;
			}
		}
		
		System.out.println("The measures from the jsp are "+uptimeCmd);
		return uptimeCmd;
	}
		
	  /**
	   * Waits in fixed 250 ms steps, so the total wait rounds up to a multiple of 250. With
	   * timeout 600 it stops the thread only after 750 ms.
	   */
	  private boolean checkForTimeout( ConnectionThread ct ) {
	        long waitedFor = 0L ;
	        long waitInterval = 250 ;
            if(this.debug){
            	System.out.println("WASCluster_cf Check for timeout begin:"+System.currentTimeMillis());
            }
	        do {
	            suspendForPeriod( waitInterval ) ;

	            if( ct.done ) {
	                if(this.debug){
	                	System.out.println("WASCluster_cf Executed Successfully :"+System.currentTimeMillis());
	                }
	                return true ;
	            }
	            waitedFor += waitInterval ;

	        } while ( waitedFor < timeout ) ;

	        if(this.debug){
	        	System.out.println("WASCluster_cf Timed and killed the thread :"+System.currentTimeMillis());
	        }
	        ct.interrupt() ;
	        Thread.currentThread().yield();
	        ct.stop() ;
        	if(this.debug){
        		System.out.println("WASCluster_cf Timed out and hence going to kill the thread :"+System.currentTimeMillis());
        	}
	        return false ;
	    }
	  
		/**
		 * Blocks a thread for a specified time period 
		 */
		private void suspendForPeriod(long time)
		{
					    
			// Sleeps until the deadline, sleeping again for the remainder if woken early;
			// interrupts are printed and do not end the wait.
			long enddate = System.currentTimeMillis()+ time;
			
			while (time > 0)
			{
			    try {Thread.sleep(time);}
				catch(Exception exp){System.out.println(exp);}
				time = enddate-System.currentTimeMillis();
			}
		}
		
		/** 
		 * Test the class.
		 * @param args[] The port and host information
		 */
		public static void main(String args[]) {
			// Runs one collection with the command-line arguments and an empty parameter table.
			new WASCluster_cf(args).computeMeasures(new Hashtable());
		}
	
}
