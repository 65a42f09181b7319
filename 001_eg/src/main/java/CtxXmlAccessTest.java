/*
 * Measures one login and application-list request against an XML service over HTTP or HTTPS and
 * reports five numbers per run. The constructor reads the parameters once and builds the request
 * body, and every run reuses that body unchanged. computeMeasures calls computeMeasuresReal up to
 * noOfTries times, sleeping between tries, and stops early when the connect, credentials and
 * result flags are all positive. computeMeasuresReal hands the POST to a CtxXmlHelper thread,
 * polls it every 250 ms until it finishes or the timeout passes, and then scans the returned
 * lines. Each outcome, failures included, is reported as connect flag, credentials flag, result
 * flag, connect seconds and return seconds.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.net.ssl.SSLSocketFactory;

public class CtxXmlAccessTest extends GenericTest {
    /**
     * Five values are reported per run, in the order the measure lists are filled below.
     */
    private static int numMeasures = 5;
    private String user;
    private String pass;
    private String domain;
    /**
     * Request wait limit in milliseconds; the timeout parameter is given in seconds and multiplied
     * by 1000.
     */
    private int timeout = 60000;
    private String data;
    private String header;
    private int port;
    private int contentLen = 0;
    private boolean isSsl = false;
    /**
     * Port taken from the xmlPort parameter; when it is null, computeMeasuresReal falls back to
     * port.
     */
    private String xmlPort = null;
    private String dctype = "NT";
    /**
     * Pause between retries in milliseconds, from Sleep_time given in seconds; e.g. 3 becomes
     * 3000.
     */
    private long cmdSleepTime = 1000;
    /**
     * Number of attempts per measurement; a value of 0 or less skips the retry loop, so
     * computeMeasures reports 0, 0, -5, -5, -5.
     */
    private int noOfTries = 1;

    public static void main(String[] args) {
        new CtxXmlAccessTest(args).executeTest();
    }

    public CtxXmlAccessTest (String[] args) {
        super (args);

        setMeasureCount(numMeasures);

		user = this.getValueForParam ("user");
		pass = this.getValueForParam ("password");
		domain = this.getValueForParam ("domain");
        xmlPort = this.getValueForParam("xmlPort");

        String ssl = this.getValueForParam("ssl");
        // Only true or yes, in any case, switch to HTTPS; any other value, or a missing one, keeps
        // plain HTTP.
        if ((ssl != null) && ((ssl.equalsIgnoreCase("true"))
                || (ssl.equalsIgnoreCase("yes")))) {
            isSsl = true;
        }

        // The domain parameter must be present, since a null would throw here; the word none sends
        // an empty domain.
        if (domain.equalsIgnoreCase("none"))
            domain = "";
        
        dctype = this.getValueForParam("domainType");
        
        if (dctype == null) 
            dctype = "NT";

		String t = this.getValueForParam("timeout");
		if (t != null) {
			try {
				// Seconds to milliseconds, e.g. 45 gives 45000; on a bad number the 60000 default
				// stays and the error is logged.
				timeout = Integer.parseInt(t) * 1000;
			} catch (Exception e) {
				errorMsg = "CtxXmlAccessTest catch block for TimeOut " + e.toString();
				logToErrorFile("ERROR", entity, errorMsg);
			}
		}

        // 80 is kept when portNo does not parse as an integer.
        port = 80;
        try {
            port = Integer.parseInt(this.portNo);
        } catch (Exception e) {
            errorMsg = "CtxXmlAccessTest catch block for portNo" + e.toString();
            logToErrorFile("ERROR", entity, errorMsg);
        }

        String ifEncodingFormat = "UTF-16";
		String justSet = "4.2"; // Default NFuse protocol version, overridable by parameter
		String encoding_format = this.getValueForParam("encoding_format");
		String nfuse_protocol_version = this.getValueForParam("nfuse_protocol_version");
		// The encoding name is upper-cased, trimmed and written into the XML declaration; an empty
		// or missing value keeps UTF-16.
		if (encoding_format != null && encoding_format.length() > 0) {
			ifEncodingFormat = (encoding_format.toUpperCase().trim());
		}
		// An empty or missing version falls back to 4.2.
		if (nfuse_protocol_version == null || nfuse_protocol_version.length() <= 0) {
			nfuse_protocol_version = justSet;
		} else {
			nfuse_protocol_version = (nfuse_protocol_version.trim());
		}

			// User, password and domain are escaped so characters such as & or < cannot break the
			// document; dctype is inserted as given.
			data = "<?xml version=\"1.0\" encoding=\"" + ifEncodingFormat + "\"?>\n<!DOCTYPE NFuseProtocol SYSTEM \"NFuse.dtd\">\n<NFuseProtocol version=\"" + nfuse_protocol_version+ "\">\n<RequestAppData>\n<Scope traverse=\"onelevel\"></Scope>\n<DesiredDetails>default</DesiredDetails>\n<ServerType>all</ServerType>\n<ClientType>all</ClientType>\n<Credentials>\n<UserName>" + escapeXml(user) + "</UserName>\n" + "<Password encoding= \"cleartext\">" + escapeXml(pass) + "</Password>\n<Domain type=\"" + dctype + "\">" + escapeXml(domain) + "</Domain>\n" + "</Credentials>\n</RequestAppData>\n</NFuseProtocol>\n";

        // This character count of the body is sent later as the Content-Length header.
        contentLen = data.length();

		String sleepTime = this.getValueForParam("Sleep_time");
		if ((sleepTime != null) && (sleepTime.length() > 0) && ((!sleepTime.equalsIgnoreCase("None")) || (!sleepTime.equalsIgnoreCase("Null")))) {
			sleepTime =(sleepTime.trim());
			try {
				// A value that does not parse leaves the 1000 ms default.
				cmdSleepTime = Long.parseLong(sleepTime);
				cmdSleepTime = cmdSleepTime*1000;
			} catch (Exception etry) {
			}
		}

		String noCmdTries = this.getValueForParam("No_of_tries");
		if ((noCmdTries != null) && (noCmdTries.length() > 0)  && ((!noCmdTries.equalsIgnoreCase("None")) || (!noCmdTries.equalsIgnoreCase("Null")))) {
			noCmdTries =(noCmdTries.trim());
			try {
				// A value that does not parse leaves a single try.
				noOfTries = Integer.parseInt(noCmdTries); // How many times the request is tried
			} catch (Exception etime) {
			}
		}
    }


    /**
     * Runs the request up to noOfTries times and reduces the tries to one reported measure list.
     */
    public void computeMeasures(Hashtable params) {
		HttpURLConnection uc = null;
		// Retry until the response is positive
		try{
			ArrayList al = null;
			  double _cn_time = 0.0;
			  double _rp_time = 0.0;
			  double _app_result = 0.0;
			  double _cn_individual = -5.0;
			  double _rp_individual = -5.0;
			// Each try overwrites the five values from the one before, so when no try succeeds the
			// values of the last try are reported.
			for(int i=0;i<noOfTries;i++) {
				if(i != 0) {
					try {Thread.sleep(cmdSleepTime);} catch (Exception eSleep) {} // Delay between the tries
				}
				al = computeMeasuresReal();
				
				if(al != null && al.size() >0){
					ArrayList t_al = (ArrayList)al.get(0); // First, check the response and retry if necessary
					if(t_al != null && t_al.size() >= 5){
						_cn_time = ((Double)t_al.get(0)).doubleValue();
						_rp_time = ((Double)t_al.get(1)).doubleValue();
						_app_result = ((Double)t_al.get(2)).doubleValue();
						_cn_individual = ((Double)t_al.get(3)).doubleValue();
						_rp_individual = ((Double)t_al.get(4)).doubleValue();
						// The three flags are 100 on success and 0 otherwise, so the loop stops
						// only when connection, credentials and result all passed.
						if(_cn_time> 0.0 && _rp_time > 0.0 && _app_result > 0.0){
							break; // positive output, so break the retry
						}
					} else {
						errorMsg = "CtxXmlAccessTest retrying to collect metrics for " + this.reportingName + "[ "+i+" ] time";
						logToErrorFile("ERROR", entity, errorMsg);
					}
				}
			}
			// Negative values are reported as -5.0
			_cn_individual = _cn_individual >= 0.0 ? _cn_individual : -5.0;
			// Only the two timings are clamped; -5.0 stays -5.0, and the 0.0 left when no try ran
			// passes through unchanged.
			_rp_individual = _rp_individual >= 0.0 ? _rp_individual : -5.0;
			// Index 1 holds the credentials flag, so a credentials failure reports the result flag
			// as -5.0 instead of 0.
			_app_result = _rp_time > 0.0 ? _app_result : -5.0;
			// Add modified values to new array
			ArrayList newals = new ArrayList();
			newals.add(new Double(_cn_time));
			newals.add(new Double(_rp_time));
			newals.add(new Double(_app_result));
			newals.add(new Double(_cn_individual));
			newals.add(new Double(_rp_individual));
			addNewMeasure(newals);
		} catch (Exception exc) {
			System.out.println("[CtxXmlAccessTest] Exception occured to get retried values : "+exc);
			ArrayList eel = new ArrayList();
			eel.add(new Double(-5.0));
			eel.add(new Double(-5.0));
			eel.add(new Double(-5.0));
			eel.add(new Double(-5.0));
			eel.add(new Double(-5.0));
			addNewMeasure(eel);
		}
	} // End of compute Measures

    /**
     * Runs one request and returns a list holding a single five-value list; the timeout, failure,
     * success and exception paths all return that shape.
     */
    public ArrayList computeMeasuresReal() {
    ArrayList ret = new ArrayList();
    // All results default to failure
    int CONNECT_OK = 0;     // 100 - OK
    int RESULT_OK = 0;    // 100 - OK
    int CREDENTIALS_OK=0;     //100 - OK
    double CONNECT_TIME = -5.0; // result or -5.0 if failed
    double RETURN_TIME = -5.0; // result or -5.0 if failed
	HttpURLConnection uc = null;
        if (isSsl == true) {
            try {
                // Registers the provider and protocol handler, then sets static HTTPS defaults
                // built from MyX509TrustManager and MyHostnameVerifier; this runs on each call
                // while SSL is on.
                Security.addProvider(new Provider());
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
                SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
                TrustManager[] trustManagers = null;
                KeyManager[] keyManagers = null;
                try {
                    MyX509TrustManager tm = new MyX509TrustManager();
                    keyManagers = null;
                    trustManagers = new TrustManager[] { tm };
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    sslContext.init(keyManagers, trustManagers, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                } catch (Exception e) {
                    errorMsg = "CtxXmlAccessTest inner catch block for parsing " + e.toString();
                    logToErrorFile("ERROR", entity, errorMsg);
                    e.printStackTrace();
                }
            } catch(Exception e) {
                errorMsg = "CtxXmlAccessTest outer catch block for parsing " + e.toString();
                logToErrorFile("ERROR", entity, errorMsg);
                e.printStackTrace();
            }
        }
        // Start time for when the complete process started
        long el_time = System.currentTimeMillis();
        // Start the fetch
        try {
            String xmlString = "";
            String xPort = this.xmlPort;
            if (xPort == null) {
                // Without xmlPort, the parsed portNo, or 80, is used.
                xPort = port+"";
            }
            String u = "";
            if (isSsl) {
                u = "https://" + targetHost + ":" + xPort + "/scripts/wpnbr.dll";
            } else {
                u = "http://" + targetHost + ":" + xPort + "/scripts/wpnbr.dll";
            }
            URL url = new URL(u);
            uc = (HttpURLConnection)url.openConnection();
            uc.setRequestMethod("POST");
            // This is a static setting, so redirects stay off for every HttpURLConnection created
            // afterwards, and the helper treats a 3xx reply as a failure.
            HttpURLConnection.setFollowRedirects(false);
            uc.setDoOutput(true);
            uc.setDoInput(true);
            uc.setRequestProperty("Content-Type", "text/xml");
            uc.setRequestProperty("Content-Length", contentLen+"");
            // The helper starts its own thread in its constructor, so the request is already
            // running when this line returns.
            CtxXmlHelper ch = new CtxXmlHelper(uc,data);
            int i;
            long iv;
            i = 0;
            iv = 250L;
            long pauseTime = System.currentTimeMillis();
            // Checks the helper every 250 ms and gives up once timeout milliseconds have passed;
            // with the 60000 default that is about 240 checks.
            do {
                suspendForPeriod(250);
                if (ch.done)
                    break;
                long eTime = System.currentTimeMillis();
                // Under the limit, the empty branch lets the loop go round again.
                if ((eTime - pauseTime) < timeout) {
		}
                else {
                    break;
                }
            } while(true);
            if (ch.done) {
                // A finished helper with a failed status or no lines is reported with all flags 0
                // and both timings -5.0.
                if ((ch.status == false) || (ch.output == null) || (ch.output.size() == 0)) {
                    // Fallback to failed and comeback
                    ArrayList t_al = new ArrayList();
                    t_al.add(new Double(CONNECT_OK));
                    t_al.add(new Double(CREDENTIALS_OK));
                    t_al.add(new Double(RESULT_OK));
                    t_al.add(new Double(CONNECT_TIME));
                    t_al.add(new Double(RETURN_TIME));
                    ret.add(t_al);
                    return ret;
                }
            }
            else {
                // Interrupt the thread
                ch.interrupt();
                Thread.yield();
                try {
                    // The helper's connection is closed as well, with any error from that ignored,
                    // and the run is then reported as a failure.
                    if (ch.uc != null) ch.uc.disconnect();
                } catch (Exception ee) {}
                uc = null;
                // Fallback to failed and comeback
                ArrayList t_al = new ArrayList();
                t_al.add(new Double(CONNECT_OK));
                t_al.add(new Double(CREDENTIALS_OK));
                t_al.add(new Double(RESULT_OK));
                t_al.add(new Double(CONNECT_TIME));
                t_al.add(new Double(RETURN_TIME));
                ret.add(t_al);
                return ret;
            }
            // Some output is received
            if (ch.connectTime > 0) {
                CONNECT_OK = 100;
                CONNECT_TIME = (double)(ch.connectTime - el_time)/1000.0;
            } else {
                CONNECT_TIME = -5.0;
            }
            if (ch.finishTime > 0) {
                // finishTime is stamped after the last kept line is read, so this covers the whole
                // response.
                RETURN_TIME = (double)(ch.finishTime - el_time)/1000.0;
            } else {
                RETURN_TIME = -5.0;
            }
            boolean endFound = false;
            boolean xml = false;
            boolean ok = true;
            boolean url_false = false;
            boolean credentialsOk = true;
            String out = null;
            if (ch.output != null) {
                // Lines are compared in lower case; the scan ends at the line holding the closing
                // tag before the other checks run on it, and ends early on failed-credentials.
                for (i = 0; i < ch.output.size(); i++) {
                    out = ((String)ch.output.get(i));
                    out = out.toLowerCase();
                    if (out.indexOf("</nfuseprotocol>") >= 0) {
                        endFound = true;
                        break;
                    }
                    // The tag checks are exclusive per line: a line with the opening tag is not
                    // tested for an error id or an application data set.
                    if (out.indexOf("<nfuseprotocol") >= 0)
                        xml = true;
                    else if (out.indexOf("<errorid>") >= 0)
                        ok = false;
                    else if (out.indexOf("<appdataset") >= 0)
                        url_false = true;
                    // failed- credentials
                    if (out.indexOf("failed-credentials") >= 0) {
                        credentialsOk = false;
                        break;
                    }
                }
            }
            // Credentials count as valid unless failed-credentials was seen, even when the scan
            // found no other tags.
            if (credentialsOk)
                CREDENTIALS_OK = 100;
            boolean test1 = true;
            // The result passes only when the closing tag, the opening tag and an application data
            // set were all seen and credentials did not fail.
            if (!(endFound && xml && url_false && credentialsOk)) {
                test1 = false;
            }
            if (test1)
                RESULT_OK = 100;
            else
                RESULT_OK = 0;
            ArrayList t_al = new ArrayList();
            t_al.add(new Double(CONNECT_OK));
            t_al.add(new Double(CREDENTIALS_OK));
            t_al.add(new Double(RESULT_OK));
            t_al.add(new Double(CONNECT_TIME));
            t_al.add(new Double(RETURN_TIME));
            ret.add(t_al);
            return ret;
        }
        catch (Exception exp) {
            // Fallback to failed and comeback
            errorMsg = "CtxXmlAccessTest catch block for connection " + exp.toString();
            // An exception while building or running the request reports the flags and timings
            // reached so far, normally all failures.
            logToErrorFile("ERROR", entity, errorMsg);
            exp.printStackTrace();
            ArrayList t_al = new ArrayList();
            t_al.add(new Double(CONNECT_OK));
            t_al.add(new Double(CREDENTIALS_OK));
            t_al.add(new Double(RESULT_OK));
            t_al.add(new Double(CONNECT_TIME));
            t_al.add(new Double(RETURN_TIME));
            ret.add(t_al);
            return ret;
        }
    }

    /**
     * Sleeps until a deadline of now plus period, sleeping again for the remainder if woken early
     * and never less than 25 ms at a time, so it can overrun by up to about 25 ms.
     */
    private void suspendForPeriod(long period) {
        long eTime = System.currentTimeMillis() + period;
        long sTime = period;
        while (sTime > 0) { // Sleep again for the remainder if woken early
            if (sTime < 25) {
                sTime = 25;
            }
            try {
                Thread.sleep(sTime);
            } catch (Exception ei) {
            }
            sTime = eTime - System.currentTimeMillis();
        }
    }
    /**
     * Replaces the five XML special characters with entities, e.g. a&b becomes a&amp;b; null is
     * returned unchanged.
     */
    private static String escapeXml(String s) {
        if (s == null) return s;
        StringBuffer sb = new StringBuffer();
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            if (c == '&') sb.append("&amp;");
            else if (c == '<') sb.append("&lt;");
            else if (c == '>') sb.append("&gt;");
            else if (c == '"') sb.append("&quot;");
            else if (c == '\'') sb.append("&apos;");
            else sb.append(c);
        }
        return sb.toString();
    }
} /* End of test class Citrix XML Access */
