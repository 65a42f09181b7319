/*
 * Collects per-servlet execution statistics from a WebLogic server and reports five measures for
 * each servlet. It gets them either by requesting a monitoring JSP over HTTP or HTTPS, or by
 * running a helper program through WLCommandExecute against weblogic.jar. The constructor reads
 * parameters, builds the base URL and protocol, and parses the server version. computeMeasures
 * settles the version (probing with discovery if needed), fetches raw lines through returnMeasures
 * and filters them by the configured servlet groups. Cumulative counters are kept per servlet
 * between polls, so each poll can report per-interval differences.
 */
import com.eg.EgURLEncoder;
import com.eg.IPV6Helper;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocketFactory;

/**
 * This class monitors Weblogic Servlet .
 */
public class WLServletTest extends FGenericTest {
	
    static final String EGURKHA_NAME = "egurkha";
    static final String EGURKHA_MONITOR = "monitoring";
    private String user = "system";
    private String password="password";
    private  boolean isSsl=false;
    private String uri = EGURKHA_NAME + "/WLServletTest.jsp";
    private String server = "";
    private long timeout;
    private int defVersion = 6;
    private int version = 0;
    private String url;
    private String ssl;
    private String protocol="t3";
    /**
     * Maps a servlet name to "invocations,execTime,reloads" from the previous poll;
     * newLastMeasures is filled during the current poll and replaces it at the end.
     */
    private Hashtable lastMeasures  = new Hashtable();
    private Hashtable newLastMeasures  = new Hashtable();
    private Vector servletsToBeMonitored;
    private Hashtable servletGroups;
    private WebLogicHelperThread sh;
    /**
     * Working copies of the previous counters for the servlet being processed; -1 marks that no
     * earlier sample exists.
     */
    double total_inv_cnt_last ;
    double total_exec_time_last ;
    double total_reload_cnt_last;
    
    private String s_useWarFile="Yes";
    private boolean b_useWarFile=true;
    private String weblogicJarLoc="";
    /**
     * Holds the indexes 3 and 5, registered as one group in groupAvgList by the constructor.
     */
    private Vector v_grp = new Vector();
    private String tempHost="";
    /**
     * Set when the major version is 12 or higher; it selects the JMX variants of both the JSP and
     * the helper program.
     */
    protected boolean useJMX = false;

    /**
     * Declares five measures, in the order computeMeasures fills each row, and registers the index
     * lists and isCount flags the base class uses when aggregating them.
     */
    public WLServletTest(String[] args) {
        super(args);
        isDynamicInfoTest = true;
        setMeasureCount(5);
        needToStoreMeasuresForDD = true;
        takeMaxList.add(new Integer(1));
        takeMinList.add(new Integer(2));
        doNotTakeAverageList.add(new Integer(3));
        doNotTakeAverageList.add(new Integer(4));
        v_grp.add(0, new Integer(3));
        v_grp.add(1, new Integer(5));
        groupAvgList.add(v_grp);
        user = getValueForParam("user");
        password = getValueForParam("password");
        server = getValueForParam("server");
        ssl = getValueForParam("ssl");
	url = getValueForParam("url");
        s_useWarFile = getValueForParam("useWarFile");
        // A null value keeps JSP mode; any other value except Yes or true (case-insensitive)
        // switches to jar mode. The location gets forward slashes and "/weblogic.jar" appended,
        // e.g. "C:\bea\lib" becomes "C:/bea/lib/weblogic.jar", while an empty location yields
        // "/weblogic.jar".
        if (s_useWarFile != null && (!s_useWarFile.equalsIgnoreCase("Yes")) && (!s_useWarFile.equalsIgnoreCase("true"))  ) {
            b_useWarFile=false;
            weblogicJarLoc = getValueForParam("weblogicJarLocation");
            if(weblogicJarLoc ==null ||weblogicJarLoc.trim().length()==0)
                weblogicJarLoc ="";
            weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\","/");
            weblogicJarLoc = weblogicJarLoc +"/weblogic.jar";
        } else {
            b_useWarFile = true;
        } 


	String encryptPass = getValueForParam("encryptPass");
        String autoDiscovery = getValueForParam("autoDiscovery");
	
        if(encryptPass != null && encryptPass.equalsIgnoreCase("true")) {
            password = EgCrypt.encrypt(password, true);
        }
        if(autoDiscovery != null && autoDiscovery.equalsIgnoreCase("true")) {
            isAuto = true;
        }

        if(server == null)
            server ="";
        // new Boolean(String) is true only for "true" ignoring case, so any other text leaves SSL
        // off.
        if (ssl != null) {
            isSsl = new Boolean(ssl).booleanValue();
        }
	
	tempHost = IPV6Helper.getValidIPAddress(targetHost); 
        if (url != null && !url.equals("")) {
            url = url.toLowerCase();
            if (isSsl) {
                if (url.indexOf("https")< 0 ) {
                    url = findAndReplaceString(url, "http", "https");
                }
                protocol = "t3s";
            }
        } else {
            if (isSsl) {
           		url = "https://" + tempHost + ":" + portNo;
                        protocol = "t3s";
            } else {
                url = "http://" + tempHost + ":" + portNo;
                protocol = "t3";
            }
        }
               
        // timeout has no initializer and is zero here, so it always becomes twice
        // EgConfigInfo.msecPerMin; it bounds both discovery and every HTTP wait.
        if (timeout == 0) {
            timeout = 2 * EgConfigInfo.msecPerMin;
        }

        // Only the major part before the first dot is parsed, so "10.3" gives 10; "none" or
        // unparsable text leaves 0 for computeMeasures to resolve later.
        if (version == 0) {
            String strVersion = getValueForParam("version");
            if(strVersion.equalsIgnoreCase("none"))
              version = 0;
            else {
              int k = strVersion.indexOf(".");
              if(k >= 0)
                strVersion = strVersion.substring(0,k);
              try {
                version = Integer.parseInt(strVersion);
              } catch (Exception ee) {
                version = 0;
              }
            }
        }

        if (version >= 12) {
            useJMX = true;
        }
        
        // One flag per measure in row order; only the third and fourth (invocation count and
        // reload count) are marked as counts.
        isCount = new Vector();
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(false));
        isCount.add(new Boolean(true));
        isCount.add(new Boolean(true));
        isCount.add(new Boolean(false));
    }
    
    public void computeMeasures(Hashtable params) {	
        // The version may still be 0 after construction, so parsing is repeated. If it is still 0,
        // discovery probes the server and falls back to defVersion (6).
        if (version == 0) {
            String strVersion = getValueForParam("version");
            if(strVersion.equalsIgnoreCase("none"))
              version = 0;
            else {
              int k = strVersion.indexOf(".");
              if(k >= 0)
                strVersion = strVersion.substring(0,k);
              try {
                version = Integer.parseInt(strVersion);
              } catch (Exception ee) {
                version = 0;
              }
            }
            if (version == 0) {
                version = discovery();
            }
        }    
        
        if (version >= 12) {
            useJMX = true;
        }
        if (useJMX) {
            uri = EGURKHA_NAME + "/WLServletTestUsingJMX.jsp";
        }
           
        ArrayList measures = null; 
        StringTokenizer st = null;
	String tempStr ="";
        double tempValue1 =0.0;
        double tempValue2 =0.0;
        double tempValue3 =0.0;
        double tempValue4 =0.0;
        double tempValue5 =0.0;
        // A fresh map per poll means servlets missing from this poll lose their history when it
        // replaces lastMeasures.
        newLastMeasures = new Hashtable();
        // Versions below 6 collect nothing, and lastMeasures is still replaced by the empty map
        // below.
        if (version >=6) {		
            measures = new ArrayList();
            // Members of every group are flattened into one list; an empty list later means all
            // servlets are accepted.
            servletGroups = getGroups();
            servletsToBeMonitored = new Vector();
            if(servletGroups != null && servletGroups.size() > 0) {
                Enumeration en = servletGroups.elements();
                ArrayList group;
                while(en.hasMoreElements()) {
                    group = (ArrayList) en.nextElement();
                    int gSize = group.size();
                    for(int i=0; i < gSize; i++) {
                        servletsToBeMonitored.add((String) group.get(i));
                    }
                }   
            } else {
		servletsToBeMonitored = new Vector();
            }
            measures = returnMeasures(); 
            // With no data the history is cleared and addNewMeasure(null) is called, so the next
            // poll starts without baselines.
            if (measures == null || measures.size() == 0) {
                lastMeasures = new Hashtable();
                addNewMeasure(null);
                return;
            }
            int len = servletsToBeMonitored.size();
	    
            for (int i = 0; i < measures.size(); i++) {	
                tempStr = (String) measures.get(i);
                if(tempStr == null)
                    continue;
                // Each line is expected as "prefix:name,avg,max,total,invocations,reloads". Only
                // the second colon-separated token is used, and data parts without exactly six
                // comma fields are ignored.
                st = new StringTokenizer(tempStr, ":");
                if (st.countTokens() >= 2) {
                    st.nextToken();
                    tempStr = st.nextToken();
                    st = new StringTokenizer(tempStr, ",");	
                    if (st.countTokens() == 6) {
                        String name= st.nextToken();
                        // A servlet is accepted under auto-discovery, when no filter list exists,
                        // or when its name is listed.
                        if ((isAuto) || (( len == 0) || (servletsToBeMonitored.indexOf(name) >= 0))) {
                            tempValue1 =  Double.parseDouble(st.nextToken());// average exec time
                            tempValue2 =  Double.parseDouble(st.nextToken());//max exec time;
                            tempValue3 =  Double.parseDouble(st.nextToken()); //total exec time
                            tempValue4 =  Double.parseDouble(st.nextToken()); // invocation count
                            tempValue5 =  Double.parseDouble(st.nextToken()); // reload count
                            populateLastMeasures(name);
                            ArrayList al = new ArrayList() ;
                            // Negative raw values become the -5 marker. Non-negative times are
                            // divided by 1000, e.g. 2500 becomes 2.5.
                            tempValue1 = (tempValue1 >=0.0)?tempValue1:-5.0; 
                            if (tempValue1 >= 0)
                                tempValue1 = tempValue1 /1000; // average exec time in seconds
                            tempValue2 = (tempValue2 >=0.0)?tempValue2:-5.0;
                            if (tempValue2 >= 0)
                                tempValue2 = tempValue2 / 1000;// max exec time in seconds
                           
                            // A difference is computed only when both the previous and current
                            // counts are non-negative. E.g. 120 then 150 gives 30; a counter that
                            // dropped to 10 gives -10, which becomes -5. A first sighting has
                            // previous -1, so it stays -5.
                            double invCntDiff  = -5;
                            if (total_inv_cnt_last >= 0.0 && tempValue4 >= 0.0 ) {
                                invCntDiff = tempValue4 - total_inv_cnt_last;
                                invCntDiff = (invCntDiff >= 0.0)?invCntDiff:-5.0;
                            }
                            double reloadCntDiff  = -5;
                            if (total_reload_cnt_last >= 0.0 && tempValue5 >=0.0) {
                                reloadCntDiff = tempValue5 - total_reload_cnt_last;
                                reloadCntDiff = (reloadCntDiff >= 0.0)?reloadCntDiff:-5.0;
                            }
                            // The execution-time delta is discarded whenever the invocation delta
                            // is negative, including the -5 marker for a servlet seen for the
                            // first time.
                            double execTimeDiff  = -5;
                            if (total_exec_time_last >= 0.0 && tempValue3 >=0.0 ) {
                                execTimeDiff = (tempValue3 - total_exec_time_last)/ 1000; // total exec time in seconds
                                if (invCntDiff < 0)
                                    execTimeDiff = -5;
                            }
                            // Only an exact zero is skipped, so a first-seen servlet is still
                            // reported, with -5 for all three differences. The totals are advanced
                            // before saving so the next poll diffs against these values.
                            if (!(invCntDiff == 0 )) { // skip servlets not invoked during this interval
                                al.add(new Double(tempValue1)); // average exec time
                                al.add(new Double(tempValue2)); //MAX Exc Time
                                al.add(new Double(invCntDiff)); //invocation count
                                al.add(new Double(reloadCntDiff)); // reload count
                                al.add(new Double(execTimeDiff)); // total exec time
                                total_inv_cnt_last = tempValue4 ;
                                total_reload_cnt_last = tempValue5 ;
                                total_exec_time_last = tempValue3;
                                addNewMeasure(name, al);
                                saveLastMeasures(name);
                            } else {
                                // Because the totals are not advanced here, the reload and
                                // execution-time deltas at the next reported poll span every idle
                                // interval since then.
                                saveLastMeasures(name); // an idle servlet keeps its counts for the next poll
                            }
                        }else{
                            if(lastMeasures.containsKey(name))
				lastMeasures.remove(name);
                        }
	
                    }
                }
		
            }
        }
        // Swapping in the new map drops servlets that were filtered out or not returned in this
        // poll.
        lastMeasures = newLastMeasures;
    }
    	
	private ArrayList returnMeasures() {
            String measureUri = null;
        // Jar mode needs host, port, server, user and a non-null password. It returns the helper
        // program's lines directly, without the prefix filtering applied in JSP mode.
        if (!b_useWarFile) {
            if (targetHost == null || targetHost.trim().length() == 0 || portNo == null || portNo.trim().length() == 0 || server == null || server.trim().length() == 0 || user == null || user.trim().length() == 0 || password == null) {
                logToErrorFile("Error", "getWLServletTest.computeMeasures", "Invalid arguments " + targetHost + " " + portNo + " " + server + " " + user);
                return null;
            }
            WLCommandExecute commandExe= new WLCommandExecute();
            if ( useJMX) {
                return commandExe.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol,"getWLServletTestUsingJMX");
            } else {
                return commandExe.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol,"getWLServletTest");
            }
        } else {
	    HttpURLConnection c = null; 
            int code = 0;

            ArrayList measures = new ArrayList();
            try {
                // If encoding fails, measureUri stays null, and new URL(null) later throws, which
                // the catch turns into a null result.
                measureUri = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + EgURLEncoder.encode(user, "UTF-8") + "&password="+ EgURLEncoder.encode(password, "UTF-8") +"&host=" + EgURLEncoder.encode(targetHost, "UTF-8") + "&port=" + portNo + "&server=" + EgURLEncoder.encode(server, "UTF-8");
            } catch (UnsupportedEncodingException ee) {
            	ee.printStackTrace();
            }
            String measureUriIs;
            // A copy with the password masked and values unencoded, used only for the log lines.
            measureUriIs = url + "/" + uri + "?name=" + EGURKHA_NAME + "&name1=" + EGURKHA_MONITOR + "&user=" + user + "&password=********"  +"&host=" + targetHost + "&port=" + portNo + "&server=" + server;
	    System.out.println("[" + reportingName + ":" + entity + "]  measureUri : " + measureUriIs);
            boolean complete = false;
	    System.out.println(entity+ ":"+ reportingName +" Version  :" + version + " URL :" + measureUriIs);
            // The SSL path registers the provider and handler package. It then installs a socket
            // factory from an SSLContext initialised with null key and trust manager arrays as the
            // HttpsURLConnection default before opening the connection.
            if (isSsl) {
                Security.addProvider(new Provider());
                System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
		SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault(); 
                c = null;
                try {
                    KeyManager[] kmarray = null;   
                    TrustManager[] tmarray = null;
                    SSLContext sslctx = SSLContext.getInstance("SSL"); 
                    sslctx.init(kmarray, tmarray, new SecureRandom());  
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslctx.getSocketFactory());
                    c = (HttpURLConnection) new URL(measureUri).openConnection();
                    c.connect();
		    ConnectionThread ct = new ConnectionThread(c,false);
		    ArrayList data = null;
		    // The ConnectionThread's status code and data are read only if checkForTimeout saw it
		    // finish within timeout.
		    complete = checkForTimeout(ct);
		    if (complete) {
			code = ct.code;
			data = ct.data;
		    }
                    c.disconnect();
                    c = null;
                    // Only HTTP 200 with non-empty data counts. Of the response lines, only those
                    // starting with "WLServletTest" are kept for computeMeasures to parse, and any
                    // exception yields null.
                    if (complete && code == 200 ) {
			if ( data == null ||  data.size()==0) {
                            return null;
			}
			String strTmp;
			for(int i = 0; i < data.size(); i++) {
                            strTmp = (String)data.get(i);
                            if (strTmp.startsWith("WLServletTest")) {
                            	measures.add(strTmp);
                            }
			}
                    
                    } else {
                        return null;
                    }
 			return measures;

                } catch (Exception ee) {
                    if(c != null)
                        c.disconnect();
                    return null;
                }
            }
                
            // The plain HTTP path repeats the SSL path's steps and result rules on an ordinary
            // connection.
            try {
                c = (HttpURLConnection) new URL(measureUri).openConnection();
                c.connect();
    		ConnectionThread ct = new ConnectionThread(c,false);
		ArrayList data = null;
		complete = checkForTimeout(ct);
		if (complete) {
			code = ct.code;
			data = ct.data;
		}
                c.disconnect();
                c = null;
                if (complete && code == 200 ) {
			if ( data == null ||  data.size()==0) {
                            return null;
			}
			String strTmp;
			for(int i = 0; i < data.size(); i++) {
                            strTmp = (String)data.get(i);
                            if (strTmp.startsWith("WLServletTest")) {
                            	measures.add(strTmp);
                            }
			}
                    
                } else {
                    return null;
                }
		return measures;

            } catch (Exception ee) {
                if(c != null)
                    c.disconnect();
                return null;
            }
        }   
    }

    /**
     * Starts WebLogicHelperThread and polls its done flag with sleeps that double from 5 ms (5,
     * 10, 20, ...), trimming the last to the remaining time. If timeout passes first, it stops the
     * thread and returns defVersion.
     */
    public int discovery() {
        sh = new WebLogicHelperThread(targetHost, Integer.parseInt(portNo), isSsl);
        long msecElapsed = 0;
        long sleepTime = 5;
        long t = 0;
        while (true) {
            if (sh.done) {
                return (sh.version);
            }
            suspendForPeriod(sleepTime);
            msecElapsed += sleepTime;
            if (msecElapsed >= timeout) {
                break;
            }
            /* increase the sleep time exponentially */
            t = sleepTime * 2;
            if ((timeout - msecElapsed) < t) {
                t = timeout - msecElapsed;
            }
            sleepTime = t;
            if (sleepTime <= 0) {
                break;
            }
        }
        sh.stop();
        sh = null;
        return defVersion;
    }
    /**
     * Recomputes the remaining time from the clock after each sleep, so an early wake-up or
     * exception still waits out the full period.
     */
    private void suspendForPeriod(long period) {
        long sleepTo = System.currentTimeMillis() + period;
        long timeRemaining = period;
        while(timeRemaining > 0) {
            try {
                Thread.sleep(timeRemaining);
            } catch(Exception ex)  {
                System.out.println(ex);
            }
            timeRemaining = sleepTo - System.currentTimeMillis();
        }
    }
    /**
     * A missing or malformed entry sets all three baselines to -1, which makes every difference in
     * computeMeasures -5.
     */
    private void populateLastMeasures(String name) {
		if(lastMeasures.isEmpty() || !lastMeasures.containsKey(name) ) {	
			total_inv_cnt_last = -1.0 ; 
			total_exec_time_last = -1.0;
			total_reload_cnt_last = -1.0;
        	} else {
			String details = (String) lastMeasures.get(name);
			StringTokenizer st = new StringTokenizer(details, ",");
			if(st.countTokens() == 3) {
				total_inv_cnt_last = Double.parseDouble(st.nextToken());
				total_exec_time_last = Double.parseDouble(st.nextToken());
            total_reload_cnt_last = Double.parseDouble(st.nextToken());
			} else {
				total_inv_cnt_last = -1.0 ; 
				total_exec_time_last = -1.0;
            total_reload_cnt_last = -1.0;

			}
		}
      
    }

    /**
     * The order invocations, execution time, reloads must match what populateLastMeasures parses
     * back.
     */
    private void saveLastMeasures(String name) {
		String tempStr = total_inv_cnt_last + "," + total_exec_time_last + "," + total_reload_cnt_last ;
		newLastMeasures.put(name, tempStr);
	}
        /**
         * Waits for the thread in steps of 250 ms, or EgAgentCommon.minimumSleep if larger, with
         * the last step trimmed to the remaining time; e.g. a 1000 ms timeout gives four checks.
         * On timeout it interrupts and stops the thread and returns false.
         */
        private boolean checkForTimeout(ConnectionThread ct) {
	
		long msecElapsed = 0;
		long t = 250;
		while(true) {
			if(t < EgAgentCommon.minimumSleep)
				  t = EgAgentCommon.minimumSleep;
			suspendForPeriod(t);
			if(ct.done) {
				return true;
			}
			msecElapsed += t;
			if(msecElapsed >= timeout) {
				break;
			}
			t = t * 1;
			if((timeout - msecElapsed) < t)
				t = timeout - msecElapsed;
			if(t <= 0) {	// timeout has already been reached
				break;
			}
		}
		ct.interrupt();
		Thread.currentThread().yield();
		ct.stop();
		return false;

	}

    private String findAndReplaceString(String strToModify, String strToReplace, String strReplaceBy) {
        String stringToModify = strToModify;
        StringBuffer bf = new StringBuffer();
        while(stringToModify.indexOf(strToReplace) > -1 ) {
            bf.append(stringToModify.substring(0, stringToModify.indexOf(strToReplace)));
            bf.append(strReplaceBy);
            stringToModify = stringToModify.substring(stringToModify.indexOf(strToReplace)+strToReplace.length(), stringToModify.length());
        }
        if(stringToModify.length() >  0) {
            bf.append(stringToModify);
        }
        stringToModify = bf.toString();
        return stringToModify;
     }

}
