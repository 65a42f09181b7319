/*
 * Collects timer measures for one server by requesting a configuration servlet over HTTP or HTTPS
 * and turning the reply lines into measure rows. The constructor reads and normalises the test
 * parameters, encrypts the password, and URL-encodes the host and user. computeMeasures calls
 * returnValues, which builds the request URL, adds a Basic authorization header, and passes the
 * opened connection to a ConnectionThread. checkForTimeout polls that thread until it is done or
 * the timeout runs out. The returned lines are grouped six at a time, and the first value of each
 * group is the instance name given to addNewMeasure.
 */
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

public class WASEJBTimer_cf extends GenericTest {


private String uri = "egurkha/egurkha/EgWASConfigAPI";

private String webServerPort = "80";
private String url = "";

private String connectorPort = "none";
private String serverName = null;
private String nodeName = null;

private String user = "none";
private String password = "none";
private String serverHostName = null;

private String ssl = null;
public boolean isSsl = false;


    String dmgrHostName = "none";
    String dmgrConnectorPort = "none";
    /**
     * Holds minutes as read from the "timeout" parameter until the end of the constructor, which
     * converts it to milliseconds; checkForTimeout compares its elapsed count against the
     * converted value.
     */
    long timeout = 6L;
    boolean debug = false;


/**
 * Order matters here: the dmgr fallbacks must run before dmgrHostName is URL-encoded, and the
 * password is encrypted exactly once, because returnValues both decrypts it for the header and
 * sends the encrypted form in the query string.
 */
public WASEJBTimer_cf(String[] args) {
	super(args);
	setMeasureCount (6);
	setConfigInfoTestFlag(true);

	// get test arguments
	webServerPort = getValueForParam("appport");
	serverHostName = getValueForParam("serverhostname");
	connectorPort = getValueForParam("connectorport");
	nodeName = getValueForParam("nodename");
	serverName = getValueForParam("servername");
	user = getValueForParam("user");
	password = getValueForParam("password");
	ssl = getValueForParam("ssl");

        dmgrHostName = getValueForParam("dmgrhostname");
        dmgrConnectorPort = getValueForParam("dmgrconnectorport");

	//if dmgr  hostname not passed set it to server host name
	if ((dmgrHostName == null || dmgrHostName.trim().length() == 0) || (dmgrHostName.equalsIgnoreCase("NONE")) || (dmgrHostName.equalsIgnoreCase("NULL"))) {
	    // A blank, "none" or "null" dmgrhostname, in any case, falls back to the server host name,
	    // so the request goes to the server itself.
	    dmgrHostName = serverHostName;
	}
	if ((dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0) || (dmgrConnectorPort.equalsIgnoreCase("NONE") ||  dmgrConnectorPort.equalsIgnoreCase("NULL"))) {
	    // Same fallback for the port: with no usable dmgr port, the server's connector port is
	    // sent.
	    dmgrConnectorPort = connectorPort;
	}



        String strTimeout = getValueForParam ("timeout");
	if( strTimeout != null && strTimeout.length() != 0) {
	    // A value that does not parse is ignored and timeout keeps its field default of 6, so bad
	    // input acts like a missing one.
	    try {
		timeout = Long.parseLong(strTimeout);
	    } catch (Exception ex) {};
	} else {
	    timeout = 6L;
	}

        // Converts minutes to milliseconds: the default 6 becomes 6 * 60 * 1000 = 360000 ms, which
        // checkForTimeout reaches after 1440 polls of 250 ms.
        timeout = timeout * 60 * 1000;

	String strDebug = getValueForParam("debug");
	if((strDebug != null ) && strDebug.equalsIgnoreCase("true")) {
	    debug = true;
	}

	// Only the word "true", in any case, selects HTTPS; any other value, including null, gives
	// plain HTTP.
	if("true".equalsIgnoreCase(ssl)) {
	    url = "https://";
	    isSsl = true;
	} else {
	    url = "http://";
	}
	// URLEncoder.encode throws on null, so serverhostname and user must be supplied. The value
	// "none" is unchanged by encoding, so the user check in returnValues still matches it.
	serverHostName = URLEncoder.encode(serverHostName);
	user = URLEncoder.encode(user);


	password = EgCrypt.encrypt( password, true);
	dmgrHostName = URLEncoder.encode(dmgrHostName);
}

/**
 * The params table is never read; all inputs come from the fields set in the constructor. A null
 * reply from returnValues, or any exception while parsing, sets configError and adds no measures.
 */
public void computeMeasures(Hashtable params) {


	try {

		ArrayList measuresArr = returnValues ();
		ArrayList measureValues = new ArrayList();

		// each group of values starts with the instance name
		if (measuresArr != null) {
			int numLines = measuresArr.size();
			int index = -1;
			int numMeasuresCaptured = 0;

			for (int i = 0; i < numLines; i++) {
				String line = ((String)measuresArr.get(i)).trim();

				int numLetters = line.length();

				// Only lines that carry the 11-character "[eGMeasure]" prefix are kept; all other
				// reply lines are skipped and do not advance the group count.
				if (line.startsWith ("[eGMeasure]")) {
					// we have some measure data
					String tmpString = line.substring(11, numLetters);

					//E.g. if the mearvalue is with in "[ ]" strip that off

					if (tmpString.length () > 1 && tmpString.endsWith("_")) {


						// Cuts at the first underscore, not the last: "12_" becomes "12" and
						// "a_b_" becomes "a". A lone "_" is kept because of the length check.
						tmpString = tmpString.substring (0, tmpString.indexOf ("_"));
					}

					try {
						// Strips one pair of enclosing brackets, so "[eGMeasure][12]" yields
						// "[12]" and then "12".
						if (tmpString != null && (tmpString.startsWith("[") && tmpString.endsWith("]"))) {
							tmpString = tmpString.substring(1, tmpString.length()-1);
						}

						// An empty value, whether sent bare or as "[]", is stored as "-" so that
						// every group still fills its six slots.
						if (tmpString != null && tmpString.length() == 0) {
							tmpString = "-";
						}

					} catch (Exception ex) {
						tmpString = "-";
					}
					measureValues.add(tmpString);

					numMeasuresCaptured++;
				}

				// Six captured values make one row: the instance name followed by five measure
				// values. Values left over when the reply ends part-way through a group are never
				// added.
				if (numMeasuresCaptured == 6) {

					numMeasuresCaptured = 0;
					String instanceName = (String)measureValues.get(0);

					// After remove(0) the list holds only the measure values. A new list is
					// created afterwards so the next row does not share it.
					measureValues.remove(0);
					addNewMeasure (instanceName, measureValues);

					measureValues = new ArrayList();
				}
			}
		}
		else {
			configError = true;
		}


	} catch (Exception ex) {
		configError = true;
		System.out.println("Exception: WASEJBTimer_cf.computeMeasures():"+ex.toString());
		ex.printStackTrace();
	}
}

/**
 * Returns the reply lines, or null when the URL cannot be opened, the connection thread does not
 * finish in time, the status is not 200, or no lines came back. Both branches below take the same
 * steps; the HTTPS branch first installs a socket factory that all later HTTPS connections use.
 */
private ArrayList returnValues () {

	HttpURLConnection conn = null;
	URL destUrl = null;
	ArrayList valuesToBeReturned = new ArrayList();

    // The host in the URL is targetHost, not serverHostName; the server, node and dmgr values
    // travel only as query parameters.
    String ip = url+targetHost+ ":" + webServerPort;
	String thisLine = null;

    String urlName = null;
		// If the UTF-8 encoding fails, urlName stays null, the URL constructor below throws, and
		// the method returns null.
		try {
		   // the encrypted password is URL-encoded as well
			    urlName = ip + "/"+ uri +"?beanName=EJBTimer&hostname=" + dmgrHostName + "&connectorport=" + dmgrConnectorPort   + "&user=" + user + "&password=" + EgURLEncoder.encode(password, "UTF-8") + "&server=" + serverName + "&nodename=" + nodeName;
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace ();
		}


	// Only the base address and servlet path are logged, without the query string.
	System.out.println("Measure url for WASEJBTimer_cf  = " + ip + "/" + uri);

	URL url = null;
	if(isSsl) {
	    // do ssl
	    SSLSocketFactory factory = null;

	    // The provider and protocol handler package are registered again on every call, before the
	    // SSLContext is created.
	    Security.addProvider(new Provider());
        System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
        factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
        SSLContext sslcontext = null;

	    // Initialise the SSL Context with the platform's default trust managers.
        try {

            KeyManager[] keymanagers = null;
            TrustManager[] trustmanagers = null;
            sslcontext = SSLContext.getInstance("SSL");
            sslcontext.init(keymanagers, trustmanagers, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext.getSocketFactory());


			url = new URL(urlName);
			conn = (HttpURLConnection) url.openConnection();
			if (user != null && !user.equalsIgnoreCase("none")) {
				// The user field was URL-encoded in the constructor, so it is decoded back here.
				// For example, "a b" was stored as "a+b" and enters the header as "a b:" followed
				// by the decrypted password.
				String authString = URLDecoder.decode(user) + ":" + EgCrypt.decrypt( password );

				 BASE64Encoder encoder  = new BASE64Encoder();
         		String userPassword = encoder.encode (authString.getBytes());
				conn.setRequestProperty ("Authorization", "Basic " + userPassword);
			}
			// connect() runs before the ConnectionThread is built. The thread's code and data
			// fields are read only after checkForTimeout reports it done.
			conn.connect();

            //we will thread the connetion so can timeout
            ConnectionThread ct = new ConnectionThread(conn, false);
            ArrayList data = null;
            int rc = 0;

            EgBuffer buffer = null;
            boolean success = checkForTimeout(ct);
            if (success) {
                rc = ct.code;
                data = ct.data;
            }

            buffer = null;
            conn.disconnect();
            conn = null;
            // rc stays 0 when the thread timed out, so a timeout and a non-200 status both end in
            // the same null return.
            if (!success || rc != 200) {
                if (debug) {
                    System.out.println("WASEJBTimer_cf timing out");
                }
                return null;
            }

            if (data == null || data.size() == 0){
                //we assume that connection was terminated
                if (debug) {
                    System.out.println("WASEJBTimer_cf data null or empty data");
                }
                return null;
            }

            for(int jj=0; jj<data.size(); jj++) {
                valuesToBeReturned.add((String) data.get(jj));
            }

		} catch(Exception ex){
			// conn is set to null after the normal disconnect, so this disconnects only when the
			// failure happened before that point.
			if(conn != null){
				conn.disconnect ();
			}
			ex.printStackTrace();
			System.out.println("WASEJBTimer_cf Error "+ ex.toString()+" "+ip + "/" + uri);
			return null;
		}


	}else{

		// do not do ssl
		try{


			url = new URL(urlName);

			conn = (HttpURLConnection) url.openConnection();
			//Set the authorization Header
			if (user != null && !user.equalsIgnoreCase ("none")) {
				String authString = URLDecoder.decode(user) + ":" + EgCrypt.decrypt( password );

				BASE64Encoder encoder  = new BASE64Encoder();
				String userPassword = encoder.encode (authString.getBytes());
				conn.setRequestProperty ("Authorization", "Basic " + userPassword);
			}

			conn.connect();

            //we will thread the connetion so can timeout
            ConnectionThread ct = new ConnectionThread(conn, false);
            ArrayList data = null;
            int rc = 0;

            EgBuffer buffer = null;
            boolean success = checkForTimeout(ct);
            if (success) {
                rc = ct.code;
                data = ct.data;
            }

            buffer = null;
            conn.disconnect();
            conn = null;
            if (!success || rc != 200) {
                if (debug) {
                    System.out.println("WASEJBTimer_cf timing out or invalid response code:" + rc);
                }
                return null;
            }

            if (data == null || data.size() == 0){
                //we assume that connection was terminated
                if (debug) {
                    System.out.println("WASEJBTimer_cf data null or empty data");
                }
                return null;
            }

            for(int jj=0; jj<data.size(); jj++) {
                valuesToBeReturned.add((String) data.get(jj));
            }

		} catch(Exception e){
			if(conn !=null){
				conn.disconnect();
			}
			e.printStackTrace();

			System.out.println("WASEJBTimer_cf Error "+ e.toString()+" "+ip + "/" + uri);
			return null;
		}

	}
	System.out.println( "The measures from the jsp are " + valuesToBeReturned );

	return valuesToBeReturned;
}


    /**
     * Polls the connection thread every 250 ms. It returns true once the thread is done, and false
     * when the number of slept periods reaches timeout. Elapsed time is counted in whole periods
     * rather than read from the clock, so 360000 ms means 1440 polls. done is checked only after a
     * sleep, so even an instant reply costs at least 250 ms.
     */
    private boolean checkForTimeout(ConnectionThread ct) {
        long sleepPeriod = 250; //milli seconds
        long elapsed = 0;

         if (debug) {
            System.out.println("WASEJBTimer_cf Check for timeout begin:" + System.currentTimeMillis());
        }

        boolean result = false;
        while (true) {
            suspendForPeriod(sleepPeriod);
            if (ct.done) {
                result = true;
                break;
            }
            elapsed = elapsed + sleepPeriod;
            if (elapsed >= timeout) {
                break;
            }

        }

        if (!result) {
            if (debug) {
                System.out.println("WASEJBTimer_cf Timed and killed the thread :" + System.currentTimeMillis());
            }
            // On timeout the thread is interrupted, given a chance to run, and then stopped.
            // Because the result is false, the caller never reads its code or data.
            ct.interrupt();
            Thread.currentThread();
            Thread.yield();
            ct.stop();
            if (debug) {
                System.out.println("WASEJBTimer_cf Timed out and hence going to kill the thread :" + System.currentTimeMillis());
            }
        } else {
            if (debug) {
                System.out.println("WASEJBTimer_cf Executed Successfully :" + System.currentTimeMillis());
            }
        }
        return result;

    }

 /**
  * Sleeps for the full duration even if woken early: after each sleep the remaining time is
  * recomputed from the fixed end time, and an interruption is printed before the loop continues.
  */
 private void suspendForPeriod(long duration) {
        long endTimeMillis = System.currentTimeMillis() + duration;
        while (duration > 0) {
            try {
                Thread.sleep(duration);
            } catch (Exception ex) {
                System.out.println (ex);
            }
            duration = endTimeMillis - System.currentTimeMillis();
        }
    }

/**
 * Runs one collection cycle from the command-line arguments with an empty parameter table.
 */
public static void main (String[] args) {

	Hashtable myTable = new Hashtable ();
	WASEJBTimer_cf test = new WASEJBTimer_cf(args);
	test.computeMeasures(myTable);
}
}
