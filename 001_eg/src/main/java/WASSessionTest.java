/*
 * Collects eight servlet-session values per key from a WebSphere endpoint and reports them, mostly
 * as differences between successive runs. returnMeasures fetches text lines over HTTP or HTTPS,
 * waiting on a ConnectionThread through checkForTimeout and suspendForPeriod. computeMeasures
 * parses each key:values line and compares it with the previous sample kept in lastMeasure. That
 * table is the state shared between calls: the first sample of each key only primes it, and a
 * failed fetch clears it. round formats a number to a given count of decimals.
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
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class WASSessionTest extends GenericTest 
{
    private String uri = "egurkha/egurkha/EgWebSphere";
    private String webServerPort = "80";
    private String url ="";
    private String connectorport = "none";
    private String user = "none";
    private String password = "none";
	private String serverHostName = null;
	private String serverName = null;
	private String nodeName = null;
    private String ssl = null;
    public boolean isSsl = false;
    /**
     * Maps each key to its last raw comma-separated value string; the next run computes deltas
     * against it.
     */
    private Hashtable lastMeasure = new Hashtable();

    public WASSessionTest(String[] param)
    {
        super(param);
        // Matches the eight values each line must carry for a row to be computed.
        setMeasureCount(8);
        webServerPort = getValueForParam("appport");
        serverHostName = getValueForParam("serverhostname");
        nodeName = getValueForParam("nodename");
        serverName = getValueForParam("servername");
    	connectorport = getValueForParam("connectorport");
        user = getValueForParam("user");
        password = getValueForParam("password");
    	ssl = getValueForParam("ssl");
    	
    	// Only the text true, in any case, selects HTTPS; null or any other value gives plain
    	// HTTP.
    	if("true".equalsIgnoreCase(ssl))
    	{
    		url = "https://";
    		isSsl = true;
    	}
    	else
    	{
    		url = "http://";
    	}

        // Node, host, server and user are URL-encoded once here for the query string; the user is
        // decoded again for the Basic header.
        nodeName = URLEncoder.encode(nodeName);
        serverHostName = URLEncoder.encode(serverHostName);
        serverName = URLEncoder.encode(serverName);
        user = URLEncoder.encode(user);
        // The password field holds the EgCrypt.encrypt result; it goes URL-encoded into the query
        // and through EgCrypt.decrypt into the Authorization header.
        password = EgCrypt.encrypt(password, true);


    }
    
    public static void main(String[] args) {}
    
    /**
     * Each line is expected as key:v1,...,v8. A key seen for the first time reports an empty row
     * and is stored; later lines report values derived from the current and stored strings.
     */
    public void computeMeasures(Hashtable param)
    {
        ArrayList queues = returnMeasures();
        // Clearing lastMeasure on a failed fetch means every key starts over and reports no deltas
        // until it has been seen twice again.
        if (queues == null || queues.size() == 0)
        {
            addNewMeasure(null) ;
            lastMeasure = new Hashtable();
            return;
        }
        for (int i=0; i<queues.size(); i++)
        {
            ArrayList measureList = new ArrayList();
            String line = (String)queues.get(i);
            if (line != null && line.length() > 0)
            {
                // Only the first two colon-separated tokens are used; a line without a colon is
                // logged and skipped.
                StringTokenizer st = new StringTokenizer(line, ":");
                if (st.countTokens() < 2)
                {
                    System.out.println("Error in WASSessionTest for line " + line + " for " + targetHost + " " + portNo);
                    continue;
                }
                String key = st.nextToken();
                String measureString = st.nextToken();
                String lastMeasureString = (String)lastMeasure.get(key);
                if(lastMeasureString != null && lastMeasureString.length() > 0)
                {
                    StringTokenizer currentMeasureST = new StringTokenizer(measureString,",");
                    StringTokenizer lastMeasureST = new StringTokenizer(lastMeasureString,",");
                    try
                    {
                            // A row is computed only when both samples carry eight values.
                            // Otherwise nothing is reported and the stored sample is kept, as it
                            // also is when parsing throws.
                            if(currentMeasureST.countTokens() == 8 && lastMeasureST.countTokens() == 8)
                        {
                            double m1 = Double.parseDouble(currentMeasureST.nextToken());
                            double l1 = Double.parseDouble(lastMeasureST.nextToken());
                            // Positions 1, 3, 4, 5, 7 and 8 report current minus previous, or -5
                            // when either value is negative or the value dropped; previous 10 and
                            // current 15 give 5, while previous 10 and current 8 give -5.
                            double p1 =  (m1 < 0 || l1 < 0 || m1-l1 < 0) ? -5 : (m1 - l1);
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            // Position 2 reports the current value with negatives clamped to 0;
                            // position 6 below reports the current value unchanged.
                            double p2 = (m1 < 0) ? 0 : m1;
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            double p3 =  (m1 < 0 || l1 < 0 || m1-l1 < 0) ? -5 : (m1 - l1);
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            double p4 =  (m1 < 0 || l1 < 0 || m1-l1 < 0) ? -5 : (m1 - l1);
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            double p5 =  (m1 < 0 || l1 < 0 || m1-l1 < 0) ? -5 : (m1 - l1);
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            double p6 = m1 ;
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            double p7 =  (m1 < 0 || l1 < 0 || m1-l1 < 0) ? -5 : (m1 - l1);
                            m1 = Double.parseDouble(currentMeasureST.nextToken());
                            l1 = Double.parseDouble(lastMeasureST.nextToken());
                            double p8 =  (m1 < 0 || l1 < 0 || m1-l1 < 0) ? -5 : (m1 - l1);
                            // Rows are emitted in the order 2, 6, 4, 5, 1, 3, 7, 8 of the incoming
                            // positions.
                            measureList.add(new Double(p2));
                            measureList.add(new Double(p6));
                            measureList.add(new Double(p4));
                            measureList.add(new Double(p5));
                            measureList.add(new Double(p1));
                            measureList.add(new Double(p3));
                            measureList.add(new Double(p7));
                            measureList.add(new Double(p8));
                            addNewMeasure(key, measureList); 
                            // The new sample replaces the stored one only after a row was
                            // reported.
                            lastMeasure.put(key, measureString);
                        }
                    } catch (Exception e)
                    {
						System.out.println("Exception line is " + line);
						e.printStackTrace();
					}
                } else
                {
                    // On the first sighting of a key no deltas are possible yet, so an empty row
                    // is reported and the sample stored.
                    addNewMeasure(null);
                    lastMeasure.put(key, measureString);
                }
            }
        }
    }
    
    /**
     * Returns the endpoint's lines for one request, or null on timeout, a non-200 code, an empty
     * body or any exception.
     */
    private ArrayList returnMeasures()
    {
        // Built before the local URL variable url shadows the scheme field.
        String tempurl = url + targetHost + ":" + webServerPort;
        HttpURLConnection connection = null;
        URL urlObj = null;
        BASE64Encoder encoder = null;
        ArrayList measures = new ArrayList();
        String completeURI = null;
        try
        {
        	// Asks for the servletSessionsModule of the given server and node; the stored password
        	// is URL-encoded again for the query.
        	completeURI = tempurl + "/" + uri + "?" + "module" + "=" + "servletSessionsModule" + "&" + "hostname" + "=" + serverHostName + "&" + "connectorport" + "=" + connectorport + "&" + "user" + "=" + user + "&" + "password" + "=" + EgURLEncoder.encode(password, "UTF-8") + "&" + "server" + "=" + serverName + "&" + "nodename" + "=" + nodeName;

        } catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
                
        URL url = null;
        if(isSsl)
        {
            // Registers the legacy SSL provider and the protocol handler package before the https
            // URL is opened.
            Provider provider = new Provider();
            Security.addProvider(provider);
            System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory factory =
            (SSLSocketFactory) SSLSocketFactory.getDefault();
            try
            {
                MyX509TrustManager obj = new MyX509TrustManager();
                KeyManager[] keyManagers = null;
                TrustManager[] trustManagers = new TrustManager[] {obj};
                // The context uses the custom trust manager and no key managers.
                SSLContext context = SSLContext.getInstance("SSL");
                context.init(keyManagers, trustManagers, new SecureRandom());
                url = new URL(completeURI);
                connection = (HttpURLConnection)url.openConnection();
                // The HTTPS connection, whether legacy or javax.net.ssl, gets the context's socket
                // factory and MyHostnameVerifier, adapted through VerifierAdapter for the javax
                // type.
                if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
                else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
                if((user != null) && !(user.equalsIgnoreCase("none")))
                    {
                        String authentication = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                        encoder = new BASE64Encoder();
                        authentication = encoder.encode( authentication.getBytes() );
                        connection.setRequestProperty("Authorization", "Basic " + authentication);
                    }
                // The connect phase is capped by the same inherited timeout that bounds polling in
                // checkForTimeout.
                connection.setConnectTimeout((int) timeout);
                connection.connect();
                // code and data are read only once checkForTimeout reports the thread done.
                ConnectionThread thread = new ConnectionThread(connection, false);
                boolean decidedResponse = false ;
                int responseCode = 0 ;
                ArrayList data = null;
                decidedResponse = checkForTimeout(thread);
                if(decidedResponse)
                    {
                    responseCode = thread.code;
                    if (responseCode == HttpURLConnection.HTTP_OK)
                        data = thread.data;
                    }
                // Nulling after disconnect keeps the catch block from disconnecting again.
                connection.disconnect();
                connection = null;
                if (!decidedResponse || responseCode != HttpURLConnection.HTTP_OK)
                {
                    measures = null;
                    return null;
                } else if (data == null || data.size() == 0)
                {
                    measures = null;
                    return null;
                }
                for (int i =0; i<data.size(); i++)
                {
                    String aline = (String)data.get(i);
                    // Duplicate lines are dropped in this branch, keeping the first occurrence;
                    // the plain-HTTP branch below keeps every line.
                    if(!measures.contains(aline))
                        measures.add((String)data.get(i));
                }
            }  catch(Exception e)
            {
                if (connection != null)
                    connection.disconnect();
                e.printStackTrace();
                System.out.println("WASSessionTest " + "Error " + e.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                measures = null;
                return null;
            }
        }else
        {
            try
            {
            	url = new URL(completeURI);
                connection = (HttpURLConnection)url.openConnection();
                if((user != null) && !(user.equalsIgnoreCase("none")))
                    {
                        String authentication = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                        encoder = new BASE64Encoder();
                        authentication = encoder.encode( authentication.getBytes() );
                        connection.setRequestProperty("Authorization", "Basic " + authentication);
                    }
                connection.setConnectTimeout((int) timeout);
                connection.connect();
                ConnectionThread thread = new ConnectionThread(connection, false);
                boolean decidedResponse = false ;
                int responseCode = 0 ;
                ArrayList data = null;
                decidedResponse = checkForTimeout(thread);
                if(decidedResponse)
                    {
                    responseCode = thread.code;
                    if (responseCode == HttpURLConnection.HTTP_OK)
                        data = thread.data;
                    }
                    connection.disconnect();
                    connection = null;
                if (!decidedResponse || responseCode != HttpURLConnection.HTTP_OK)
                {
                    measures = null;
                    return null;
                } else if (data == null || data.size() == 0)
                {
                    measures = null;
                    return null;
                }
                for (int i =0; i<data.size(); i++)
                {
                    measures.add((String)data.get(i));
                }
            }  catch(Exception e)
            {
                if (connection != null)
                    connection.disconnect();
                e.printStackTrace();
                System.out.println("WASSessionTest " + "Error " + e.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));
                measures = null;
                return null;
            }
        }
        return measures;
    }
    
    // Polls the connection thread until it finishes; stops it once the timeout has elapsed.
    private boolean checkForTimeout(ConnectionThread connection)
    {
        // Polls every 250 ms and shortens the last step so total waiting ends at the timeout; a
        // timeout of 600 gives steps of 250, 250 and 100. At least one 250 ms step always happens,
        // even for a timeout of 0.
        long suspendtime = 250 ;
        long totalSuspended = 0;
		do
        {
            suspendForPeriod(suspendtime);
            if (connection.done)
            {
                return true;
            }
            totalSuspended = totalSuspended + suspendtime;
            if(totalSuspended < timeout)
            {
                suspendtime = 250 ;
                if(timeout - totalSuspended < suspendtime)
                    suspendtime = timeout - totalSuspended;
                continue;
            }
            break;
        } while (suspendtime > 0);
        // On timeout the worker is interrupted, the current thread yields, and the worker is
        // stopped; false tells the caller to give up on the request.
        connection.interrupt();
        Thread.currentThread();
        Thread.yield();
        connection.stop();
        return false;
    }

    /**
     * Formats number with the given count of decimals, rounding half away from zero; round(1.25,
     * 1) gives "1.3".
     */
    public String round(double number, int digits)
    {
        // With no decimals the value is shifted by 0.5 toward its sign and truncated, so -2.6
        // gives -3.
        if (digits <= 0)
        {
            return "" + (int)(number + (number>0?.5:-.5));
        }
        String rounded = "";
        if (number < 0.0D)
        {
            rounded = rounded + "-";
            number = number * -1D;
        }
        // Adding half of the last kept digit makes the truncation below round the value; 1.25 +
        // 0.05 = 1.3.
        number += 0.5D * Math.pow(10D, digits * -1);
        if (number >= 1.0D)
        {
            long whole = (long)number;
            rounded = rounded + whole;
            number -= whole;
        } else
        {
            // Values below 1 get an explicit leading 0.
            rounded = rounded + "0";
        }
        if (number > 0.0D)
        {
            // Adding 1 before scaling keeps leading zeros: a fraction of 0.05 with two digits
            // becomes 105, and dropping the leading 1 leaves "05".
            String num = "" + (long)((number + 1.0D) * Math.pow(10D, digits));
            num = num.substring(1);
            rounded = rounded + "." + num;
        }
        return rounded;
    }

    /**
     * Sleeps until the wall-clock end time is reached, sleeping again for whatever remains if a
     * sleep ends early.
     */
    private void suspendForPeriod(long time)
    {
        long endtime = System.currentTimeMillis() + time;
        boolean donesleeping = false ;
        do
        {
            try
            {
                Thread.sleep(time);
            } catch(Exception e)
            {
                System.out.println(e);
            }
            time = endtime - System.currentTimeMillis();
            donesleeping = time > 0 ? false : true;
        }  while (!donesleeping);

    }

}
