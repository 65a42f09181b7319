/*
 * Fetches configuration measures from a remote page over HTTP or HTTPS and passes them to
 * addNewMeasure in groups of seven. The constructor reads all parameters, substitutes the server
 * host and connector port for unset dmgr values, scales the timeout to milliseconds, chooses the
 * scheme and encodes or encrypts the credentials. computeMeasures gets lines from returnValues,
 * which asks the page for the WASTopicConnectionFactory bean with optional Basic authentication
 * and waits on a ConnectionThread through checkForTimeout and suspendForPeriod. Only lines with
 * the [eGMeasure] marker are kept, and each group of seven begins with its descriptor.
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
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * targetHost, timeout, configError and addNewMeasure are not declared in this class, so they are
 * inherited from GenericTest; timeout is the field the constructor sets.
 */
public class WASQueue_cf extends GenericTest {

    /**
     * Path that follows host and port in the request; returnValues adds the query parameters after
     * it.
     */
    private String uri = "egurkha/egurkha/EgWASConfigAPI";
    /**
     * The constructor overwrites each of these defaults with the raw getValueForParam result.
     */
    private String webServerPort = "80";
    private String url = "";
    private String connectorPort= "none";
    private String serverName = null;
    private String nodeName = null;
    private String user="none";
    private String password="none";
    private String serverHostName=null;
    private String ssl=null;
	/**
	 * Becomes true only for an ssl parameter of true ignoring case, and decides which branch
	 * returnValues takes.
	 */
	public boolean isSsl = false;
	/**
	 * Become the hostname and connectorport query values; when blank, NONE or NULL they are taken
	 * from serverhostname and connectorport.
	 */
	String dmgrHostName="none";
	String dmgrConnectorPort="none";

    long timout = 6;
    /**
     * Enabled only by a debug parameter of true, any case, and guards the extra timing and failure
     * output.
     */
    boolean debug = false;

    /**
     * All fields that returnValues puts into the request are filled or rewritten here, so this
     * must run before computeMeasures.
     */
    public WASQueue_cf(String[] argv) {
        super(argv);
		setMeasureCount(7);
		setConfigInfoTestFlag(true);

        webServerPort = getValueForParam("appport");
        serverHostName = getValueForParam("serverhostname");
        nodeName      =  getValueForParam("nodename");
        serverName    =  getValueForParam("servername");
        connectorPort=  getValueForParam("connectorport");
        user          =getValueForParam("user");
        password   = getValueForParam ("password");
        ssl=getValueForParam("ssl");
		dmgrHostName = getValueForParam("dmgrhostname");
		dmgrConnectorPort = getValueForParam("dmgrconnectorport");

		// Null, empty after trim, NONE or NULL in any case is treated as unset. Doing this before
		// the URL encoding below means a copied server host gets encoded exactly once.
		if (dmgrHostName == null || (dmgrHostName.trim().length()) == 0 ||
		dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL")) {
			dmgrHostName = serverHostName;
		}

		if (dmgrConnectorPort == null || (dmgrConnectorPort.trim().length()) == 0 ||
		dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL")){
			dmgrConnectorPort = connectorPort;
		}

         // Missing or empty gives 6 minutes; a value that does not parse is dropped silently, so
         // timeout keeps its previous inherited value.
         String timeoutStr = getValueForParam("timeout");
        if( timeoutStr == null || timeoutStr.length() == 0 ) {
            timeout = 6;
        } else {
            try {
                timeout = Long.parseLong(timeoutStr);
            } catch (Exception ignore) {}
        }
        // Converts minutes to milliseconds, for example 6 * 60 * 1000 = 360000, the budget
        // checkForTimeout measures its sleeps against.
        timeout = timeout * 60 * 1000;

        String debugStr = getValueForParam("debug");

        if (debugStr != null && debugStr.equalsIgnoreCase("true") ) {
            debug = true;
        }

        // Null or any value but true selects http.
        if ( "true".equalsIgnoreCase(ssl) ) {
            url = "https://";
						isSsl = true;
        }else {
            url = "http://";
				}
							// user is URL-encoded now and decoded back for the Authorization
							// header; password stays EgCrypt-encrypted until that header is built.
							serverHostName = URLEncoder.encode(serverHostName);
            			user = URLEncoder.encode(user);
            			password = EgCrypt.encrypt(password,true);
						dmgrHostName = URLEncoder.encode(dmgrHostName);
    	}

    /**
     * The table argument is not read. A null from returnValues or any exception sets configError;
     * otherwise results go through addNewMeasure.
     */
    public void computeMeasures(Hashtable input) {

        try {
            ArrayList outputValue = returnValues();
            ArrayList tmpList = new ArrayList();
            if(outputValue != null  ) {
                int start = -1;
                String eachMeasure = null;
                int len = outputValue.size();
                int count = 0;
                for(int i = 0; i < len; i++) {
                    // Trimmed first so that indented marker lines still match. Unmarked lines are
                    // ignored and leave count unchanged.
                    eachMeasure = ( (String) outputValue.get(i)).trim();
                    int lenStr = eachMeasure.length();
                    if (eachMeasure.startsWith("[eGMeasure]")) {
                        // Removes the 11-character [eGMeasure] prefix. Example: [eGMeasure][T1]
                        // gives [T1], then T1 after the bracket strip; [eGMeasure][] gives an
                        // empty string, stored as -.
                        eachMeasure = eachMeasure.substring(11 , lenStr);
                        try {
                            if (eachMeasure!= null && eachMeasure.startsWith("[") && eachMeasure.endsWith("]"))
                            eachMeasure = eachMeasure.substring(1, eachMeasure.length()-1);

                            if (eachMeasure!= null && eachMeasure.length() == 0)
                                eachMeasure = "-";
                        } catch (Exception ex) {
                            eachMeasure = "-";
                        }
                           tmpList.add(eachMeasure);
                         count++;
                    }

                    // each group starts with its descriptor, followed by the measure values
                    if (count == 7) {
                        // Seven kept values form a group: the first becomes the group name and the
                        // remaining six are passed to addNewMeasure, then a new list begins. A
                        // trailing partial group, such as 3 leftover values, is discarded.
                        count = 0;
                        String gName = (String) tmpList.get(0);
                        tmpList.remove(0);
                        addNewMeasure(gName, tmpList);
                        tmpList = new ArrayList();
                    }
                }

            } else {
                configError = true;
            }


        } catch(Exception e) {
            configError = true;
            System.out.println("Exception: WASQueue_cf.computeMeasures():" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Gives back the response lines when the status is 200 and at least one line arrived, and null
     * after a timeout, another status, empty data or an exception. The HTTPS branch adds only SSL
     * setup and a fuller error message.
     */
    private ArrayList returnValues() {
        HttpURLConnection u_con = null;

        URL url2 = null;
        URL serverURL = null;
        ArrayList vec = new ArrayList();


    // The host is the inherited targetHost with the appport value; bean name and credentials are
    // sent as query parameters.
    String basepage_url = (url + targetHost + ":" + webServerPort);

    String base_url = null;
                   try {
                  // The encrypted password is further encoded with EgURLEncoder as UTF-8. Should
                  // that throw, base_url remains null, and new URL then throws into the catch that
                  // returns null.
                  base_url = basepage_url +
                        "/" + uri +"?beanName=" + "WASTopicConnectionFactory"+
                        "&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort + "&user=" + user +
                        "&password=" + com.eg.EgURLEncoder.encode(password,"UTF-8") +
                        "&server=" + serverName + "&nodename=" + nodeName;  }
                        catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                        }

                // Logs only the base and path, leaving out the query with the credentials.
                System.out.println("Measure url for WASQueue_cf  = "+ basepage_url + "/" + uri);
                URL u = null;

                // Adding the provider, setting the protocol handler property and replacing the
                // default socket factory all change state for the whole JVM, not just this
                // request.
                if(isSsl){
                Provider sunjsse = new com.sun.net.ssl.internal.ssl.Provider();
                Security.addProvider(sunjsse);
                java.lang.System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory factory = null;
                factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
                HttpURLConnection uc=null;
                try {
                        TrustManager[] tm = null;
                        KeyManager[] km = null;
                        SSLContext sslContext = SSLContext.getInstance("SSL");
                        // Passing null key and trust manager arrays makes init use the installed
                        // defaults.
                        sslContext.init(km, tm, new SecureRandom());

                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

                         u = new URL(base_url);
                        uc = (HttpURLConnection) u.openConnection();

                         // Has to happen before connect. The user is URL-decoded back to its raw
                         // form and the header is Basic with Base64 of user:password.
                         if (user != null && !user.equalsIgnoreCase("none") ) {
                        String authStr = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                        String provisionInfo = (new BASE64Encoder()).encode(authStr.getBytes());
                                uc.setRequestProperty("Authorization", "Basic " + provisionInfo);
                        }

                         uc.connect();

						// checkForTimeout watches this object's done flag; code and data are read
						// only once done has been observed.
						ConnectionThread conCk = new ConnectionThread(uc, false);

						boolean isExecutionOver = false;
						int respCode = 0;
						ArrayList data = null;

                        isExecutionOver = checkForTimeout(conCk);
						if (isExecutionOver) {
                            respCode = conCk.code;
                            data = conCk.data;
						}

                        InputStream in = null;

						// Closing happens before the result checks, so every exit path below
						// returns with the connection already disconnected.
						uc.disconnect();
						uc = null;

                        // respCode stays 0 when the wait timed out, which is what the debug line
                        // then shows.
                        if( !isExecutionOver || respCode != 200) {
                            if( debug ) {
                                System.out.println("WASQueue_cf timing out or invalid response code:" + respCode );
                            }
                            return null;
                        }

                        if( data == null || data.size() == 0 ) {
                            if( debug ) {
                                System.out.println("WASQueue_cf data null or empty data");
                            }
                            return null;
                        }


						for (int k = 0;k < data.size(); k++) {
                            String tagInfo = (String) data.get(k);

                            vec.add(tagInfo);
                        }

                }  catch(Exception e)  {
                    // uc is only still set here when the exception came before the regular
                    // disconnect.
                    if (uc != null) {
                        uc.disconnect();
                    }
                    e.printStackTrace();
                    System.out.println("WASQueue_cf Error " + e.toString() +" "+ basepage_url + "/" + uri );
                    return null;
                }
                }
                else {
                    // Plain HTTP path with the same steps as above minus the SSL setup; an
                    // exception only prints its stack trace.
                    try {
                        serverURL = new URL(base_url);
                        u_con  = (HttpURLConnection) serverURL.openConnection();
                        if (user != null && !user.equalsIgnoreCase("none") ) {
                                String authStr = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                                String provisionInfo = (new BASE64Encoder()).encode(authStr.getBytes());
                                    u_con.setRequestProperty("Authorization", "Basic " + provisionInfo);
                            }


                         u_con.connect();

						ConnectionThread conCk = new ConnectionThread(u_con, false);

						boolean isExecutionOver = false;
						int respCode = 0;
						ArrayList data = null;

                        isExecutionOver = checkForTimeout(conCk);
						if (isExecutionOver) {
                            respCode = conCk.code;
                            data = conCk.data;
						}

                        InputStream in = null;

						u_con.disconnect();
						u_con = null;

                        if( !isExecutionOver || respCode != 200) {
                            if( debug ) {
                                System.out.println("WASQueue_cf timing out or invalid response code:" + respCode );
                            }
                            return null;
                        }

                        if( data == null || data.size() == 0 ) {
                            if( debug ) {
                                System.out.println("WASQueue_cf data null or empty data");
                            }
                            return null;
                        }


						for (int k = 0;k < data.size(); k++) {
                            String tagInfo = (String) data.get(k);

                            vec.add(tagInfo);
                        }

                }  catch(Exception e)  {
                    if (u_con != null) {
                        u_con.disconnect();
                    }
                    e.printStackTrace();
                    return null;
                }
        }

        System.out.println("The measures from the jsp are " + vec);
        return vec;
    }

/**
 * Each round sleeps 250 ms before looking at done, so a reply always takes at least 250 ms, and
 * only sleep time is counted. At the default 360000 ms, after 1440 rounds the thread is
 * interrupted, stopped and false returned.
 */
private boolean checkForTimeout(ConnectionThread conCk) {
                long totalTime = 0;
                long suspendTime = 250;

                if( debug ) {
                     System.out.println("WASQueue_cf Check for timeout begin:" + System.currentTimeMillis());
                }

                while(true) {
                        suspendForPeriod( suspendTime );
                        if( conCk.done == true ) {
                            if( debug ) {
                                System.out.println("WASQueue_cf Executed Successfully :" + System.currentTimeMillis());
                            }
                            return true;
                        }
                        totalTime += suspendTime;
                        if( totalTime < timeout ) {
                        } else {
                            if( debug ) {
                                System.out.println("WASQueue_cf Timed and killed the thread :" + System.currentTimeMillis());
                            }
                            // Interrupt can end a thread waiting interruptibly; stop then ends it
                            // either way.
                            conCk.interrupt();
                            Thread.currentThread().yield();
                            conCk.stop();
                            break;
                        }
                }

                if( debug ) {
                    System.out.println("WASQueue_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
                }

                return false;
        }

/**
 * Targets a fixed end time of start plus period and keeps sleeping for whatever remains if woken
 * early. An interruption is printed and the wait continues. A negative period returns immediately;
 * zero never enters the loop.
 */
private void suspendForPeriod( long period ) {
                long start = System.currentTimeMillis();
                long timeRemaining = 0;
                long curTime;
                long end;

                if( period < 0 ) {
                        return;
                }

                end = start + period;
                timeRemaining = end - start;

                while( timeRemaining > 0 ) {
                        try {
                                Thread.sleep( timeRemaining );
                        } catch( Exception ex ) {
                                System.out.println( ex );
                        }

                        curTime = System.currentTimeMillis();
                        timeRemaining = end - curTime;
                } // end of while loop
        }

    /**
     * Builds the test from the command-line arguments and runs one collection; the empty table
     * passed in is not used.
     */
    public static void main(String[] args) {
       WASQueue_cf obj = new WASQueue_cf(args);
       Hashtable ret = new Hashtable();
                    obj.computeMeasures(ret);
    }
}
