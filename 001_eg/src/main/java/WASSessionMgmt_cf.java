/*
 * Collects 25 session-manager measures for one WebSphere server by calling an HTTP or HTTPS
 * endpoint that returns text lines, then reports the values through the inherited measure API. The
 * constructor reads and normalises the test parameters once. computeMeasures calls returnValues,
 * which builds the query URL, opens the connection and waits on a ConnectionThread through
 * checkForTimeout and suspendForPeriod. Only lines tagged [eGMeasure] are kept, and a row is
 * reported only when exactly 25 of them arrive. Failures inside computeMeasures are caught and
 * signalled by setting the inherited configError flag.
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

public class WASSessionMgmt_cf extends GenericTest
{
    /**
     * Path of the endpoint on the target host; returnValues appends the query string to it.
     */
    private String uri = "egurkha/egurkha/EgWASConfigAPI";    

    private String webServerPort = "80";

    private String url ="";

    private String connectorPort = "none";

    private String serverName = null;

    private String nodeName = null;

    private String user = "none";

    private String password = "none"; 

    private String serverHostName = null;

    private String ssl = null;

    /**
     * Selects the SSL branch of returnValues; it is set together with the https prefix.
     */
    public boolean isSsl = false;
    
    /**
     * Host and port sent in the query; when they are not given, the constructor falls back to
     * serverHostName and connectorPort.
     */
    String dmgrHostName = "none";
    
    String dmgrConnectorPort = "none";

    long timout = 6;

    /**
     * Enables the extra timing and failure traces in returnValues and checkForTimeout.
     */
    boolean debug = false;



    public WASSessionMgmt_cf(String[] params)
    {
    	    super(params);
        // Must match the 25-value check in computeMeasures, which drops any response with a
        // different count.
        setMeasureCount(25);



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
        
        // A blank value, or the literal none or null in any case, means no separate host was
        // given, so the server host is used; for example "NULL" becomes the serverhostname value.
        if(dmgrHostName == null || dmgrHostName.trim().length() == 0 || dmgrHostName.equalsIgnoreCase("NONE") || dmgrHostName.equalsIgnoreCase("NULL"))
        {
        	dmgrHostName = serverHostName;
        }
        
        if(dmgrConnectorPort == null || dmgrConnectorPort.trim().length() == 0 || dmgrConnectorPort.equalsIgnoreCase("NONE") || dmgrConnectorPort.equalsIgnoreCase("NULL"))
        {
        	dmgrConnectorPort = connectorPort;
        }

        // The timeout parameter is taken in minutes: an empty value gives 6, which becomes 6 * 60
        // * 1000 = 360000 ms below; an unparsable value is ignored, and the earlier timeout value
        // is scaled instead.
        String tout = getValueForParam("timeout");

        if ((tout == null) || (tout.length() == 0))
        {
            timeout = 6;
        }
        else
        {
            try
            {
                timeout = Long.parseLong(tout);
            }
            catch (Exception e)
            {}
        }

        // Converts to milliseconds, the unit checkForTimeout counts in with its 250 ms steps.
        timeout = timeout * 60 * 1000;

        String deb = getValueForParam("debug");

        if ((deb != null) && (deb.equalsIgnoreCase("true")))
        {
            debug = true;
        }

        // Only the text true, in any case, turns SSL on; anything else, null included, gives plain
        // HTTP.
        if ("true".equalsIgnoreCase(ssl))
        {
            url ="https://";

            isSsl = true;
        }
        else
        {
            url ="http://";
        }

        // Host and user are kept URL-encoded for the query string; returnValues decodes the user
        // again for the Basic header.
        serverHostName = URLEncoder.encode(serverHostName);

        user = URLEncoder.encode(user);

        // From here on the password field holds the EgCrypt.encrypt result. returnValues sends it
        // URL-encoded in the query and passes it to EgCrypt.decrypt for the Authorization header.
        password = EgCrypt.encrypt(password, true);
    	// This runs after the fallback above, so a host copied from serverHostName is encoded
    	// once, not twice.
    	dmgrHostName = URLEncoder.encode(dmgrHostName);
    }




    /**
     * Turns the endpoint's lines into one measure row; params is not read.
     */
    public void computeMeasures(Hashtable params)
    {
        try
        {
            // A null result covers timeouts, non-200 replies, empty bodies and connection errors,
            // and is reported as a configuration error.
            ArrayList result = returnValues();
            ArrayList measuresList = new ArrayList();

            if (result != null)
            {
                int rSize = result.size();

                int componentNumber = -1;

                int measureNumber = 0;

                String compName = null;

                for (int j = 0; j < rSize;j++)
                {
                    String sc = ((String) result.get(j)).trim();
                    int theLength = sc.length();

                    // Only tagged lines count; the 11-character prefix is cut off, so
                    // "[eGMeasure][42]" becomes "[42]" and then "42".
                    if (sc.startsWith("[eGMeasure]"))
                    {
                        String measure = sc.substring(11, theLength);

                        try
                        {
                            if ((measure != null) && (measure.startsWith("[")) && (measure.endsWith("]")))
                            {
                                measure = measure.substring(1, measure.length() - 1);
                            }

                            // An empty value such as "[eGMeasure][]" is stored as "-", as is any
                            // value whose parsing throws.
                            if ((measure != null) && (measure.length() == 0))
                            {
                                measure = "-";
                            }
                        }
                        catch (Exception e)
                        {
                            measure = "-";
                        }

                        measuresList.add(measure);

                        measureNumber++;
                    }
                }

                // Any other count, for example 24 tagged lines, reports nothing and leaves
                // configError unset.
                if (measureNumber == 25)
                {
                    int compNum = 0;

                    addNewMeasure(measuresList);

                    ArrayList empty = new ArrayList();
                }
            }
            else
            {
                configError = true;
            }
        }
        catch (Exception e)
        {
            configError = true;

            System.out.println("Exception: WASSessionMgmt_cf.computeMeasures():" + e.toString());

            e.printStackTrace();
        }
    }



    /**
     * Returns the response lines of a single request, or null when the request times out, answers
     * with a code other than 200, has no body or throws.
     */
    private ArrayList returnValues()
    {
        HttpURLConnection connection = null;

        URL urlObj = null;

        BASE64Encoder encoder = null;

        ArrayList measures = new ArrayList();

        // Built before the local URL variable url is declared below, so this still reads the
        // scheme field.
        String tempurl = url + targetHost + ":" + webServerPort;

        String completeURI = null;

        try
        {
            // Queries the SessionManager bean at the dmgr host and port; the stored password is
            // URL-encoded once more as UTF-8 for the query.
            completeURI = tempurl + "/" + uri + "?" + "beanName" + "=" + "SessionManager" + "&" + "hostname" + "=" + dmgrHostName + "&" + "connectorport" + "=" + dmgrConnectorPort + "&" + "user" + "=" + user + "&" + "password" + "=" + EgURLEncoder.encode(password, "UTF-8") + "&" + "server" + "=" + serverName + "&" + "nodename" + "=" + nodeName;
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        // The regex replaces everything between password= and the next & with ****, so the logged
        // URL shows **** in place of the sent value.
        System.out.println("Measure url for WASSessionMgmt_cf  = " + String.valueOf(completeURI).replaceAll("&password=[^&]*", "&password=****"));

        URL url = null;

        if (isSsl)
        {
            // Registers the provider and the protocol handler package so the legacy
            // com.sun.net.ssl classes can handle https URLs before the connection is opened.
            Provider provider = new Provider();

            Security.addProvider(provider);

            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

            try
            {
                MyX509TrustManager obj = new MyX509TrustManager();

                KeyManager [] keyManagers = null;

                TrustManager [] trustManagers = new TrustManager[]{
                            obj
                        };
                // The context is initialised with the custom trust manager and no key managers.
                SSLContext context = SSLContext.getInstance("SSL");

                context.init(keyManagers, trustManagers, new SecureRandom());



                url = new URL(completeURI);

                connection = (HttpURLConnection) url.openConnection();
                // The connection may be either the legacy or the javax.net.ssl HTTPS type. Each
                // type gets the context's socket factory and MyHostnameVerifier, which is wrapped
                // in VerifierAdapter for the javax type.
                if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                if (connection instanceof HttpsURLConnection) ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
                else if (connection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) connection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));

                // Basic authentication is added only when a user was given; the header carries the
                // decoded user and the decrypted password, Base64-encoded.
                if ((user != null) && !(user.equalsIgnoreCase("none")))
                {
                    String authentication = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);

                    encoder = new BASE64Encoder();

                    authentication = encoder.encode(authentication.getBytes());

                    connection.setRequestProperty("Authorization", "Basic " + authentication);
                }

                connection.connect();

                // The thread's code and data fields are read only after checkForTimeout reports it
                // done; on timeout neither is read.
                ConnectionThread thread = new ConnectionThread(connection, false);

                boolean decidedResponse = false;

                int responseCode = 0;

                ArrayList data = null;

                decidedResponse = checkForTimeout(thread);

                if (decidedResponse)
                {
                    responseCode = thread.code;

                    if (responseCode == 200)
                    {
                        data = thread.data;
                    }
                }

                // Disconnecting first and nulling the variable keeps the catch block from
                // disconnecting a second time.
                connection.disconnect();

                connection = null;

                if ((!decidedResponse) || (responseCode != 200))
                {
                    if (debug)
                    {
                        System.out.println("WASSessionMgmt_cf " + "timing out or invalid response code:" + responseCode);
                    }

                    measures = null;

                    return null;
                }
                else if ((data == null) || (data.size() == 0))
                {
                    if (debug)
                    {
                        System.out.println("WASSessionMgmt_cf " + "data null or empty data");
                    }

                    measures = null;

                    return null;
                }
                else
                {
                    for (int i = 0; i < data.size(); i++)
                    {
                        measures.add((String) data.get(i));
                    }
                }
            }
            catch (Exception e)
            {
                if (connection != null)
                {
                    connection.disconnect();
                }

                e.printStackTrace();

                System.out.println("WASSessionMgmt_cf " + "Error " + e.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));

                measures = null;

                return null;
            }
        }
        else
        {
            // Same flow as the SSL branch, without the socket factory and hostname verifier setup.
            try
            {
                url = new URL(completeURI);

                connection = (HttpURLConnection) url.openConnection();

                if ((user != null) && !(user.equalsIgnoreCase("none")))
                {
                    String authentication = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);

                    encoder = new BASE64Encoder();

                    authentication = encoder.encode(authentication.getBytes());

                    connection.setRequestProperty("Authorization", "Basic " + authentication);
                }

                connection.connect();

                ConnectionThread thread = new ConnectionThread(connection, false);

                boolean decidedResponse = false;

                int responseCode = 0;

                ArrayList data = null;

                decidedResponse = checkForTimeout(thread);

                if (decidedResponse)
                {
                    responseCode = thread.code;

                    if (responseCode == 200)
                    {
                        data = thread.data;
                    }
                }

                connection.disconnect();

                connection = null;

                if ((!decidedResponse) || (responseCode != 200))
                {
                    if (debug)
                    {
                        System.out.println("WASSessionMgmt_cf " + "timing out or invalid response code:" + responseCode);
                    }

                    measures = null;

                    return null;
                }
                else if ((data == null) || (data.size() == 0))
                {
                    if (debug)
                    {
                        System.out.println("WASSessionMgmt_cf " + "data null or empty data");
                    }

                    measures = null;

                    return null;
                }
                else
                {
                    for (int i = 0; i < data.size(); i++)
                    {
                        measures.add((String) data.get(i));
                    }
                }
            }
            catch (Exception e)
            {
                if (connection != null)
                {
                    connection.disconnect();
                }

                e.printStackTrace();

                System.out.println("WASSessionMgmt_cf " + "Error " + e.toString() + " " + String.valueOf(url).replaceAll("&password=[^&]*", "&password=****"));

                measures = null;

                return null;
            }
        }

        System.out.println("The measures from the jsp are " + measures);

        return measures;
    }



    // Polls the connection thread until it finishes; stops it once the timeout has elapsed.
    private boolean checkForTimeout(ConnectionThread connection)
    {
        // With the default 360000 ms timeout this polls at most 1440 times, 250 ms apart, and
        // returns true as soon as the thread sets done.
        long suspendtime = 250;

        long totalSuspended = 0;

        if (debug)
        {
            System.out.println("WASSessionMgmt_cf " + "Check for timeout begin:" + System.currentTimeMillis());
        }

        do
        {
            suspendForPeriod(suspendtime);

            if (connection.done)
            {
                if (debug)
                {
                    System.out.println("WASSessionMgmt_cf " + "Executed Successfully :" + System.currentTimeMillis());
                }

                return true;
            }

            totalSuspended = totalSuspended + suspendtime;
        }
        while (totalSuspended < timeout);

        if (debug)
        {
            System.out.println("WASSessionMgmt_cf " + "Timed and killed the thread :" + System.currentTimeMillis());
        }

        // On timeout the worker is interrupted, the current thread yields, and the worker is then
        // stopped; the caller sees false and treats the request as failed.
        connection.interrupt();

        Thread.currentThread();

        Thread.yield();

        connection.stop();

        if (debug)
        {
            System.out.println("WASSessionMgmt_cf " + "Timed out and hence going to kill the thread :" + System.currentTimeMillis());
        }

        return false;
    }



    /**
     * Sleeps until the wall-clock end time is reached, sleeping again for the remainder if a sleep
     * ends early, so each poll step lasts at least time ms.
     */
    private  void suspendForPeriod(long time)
    {
        long endtime = System.currentTimeMillis() + time;

        boolean donesleeping = false;

        do
        {
            try
            {
                Thread.sleep(time);
            }
            catch (Exception e)
            {
                System.out.println(e);
            }

            time = endtime - System.currentTimeMillis();

            donesleeping = (time > 0) ? false : true;
        }
        while (!donesleeping);
    }



    /**
     * Runs one collection from command-line parameters with an empty parameter table.
     */
    public static void main(String[] args)
    {
        WASSessionMgmt_cf participant = new WASSessionMgmt_cf(args);

        Hashtable h = new Hashtable();

        participant.computeMeasures(h);

    }
}
