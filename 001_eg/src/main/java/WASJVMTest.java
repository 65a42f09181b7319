/*
 * Polls an HTTP or HTTPS page for JVM runtime statistics of an application server and turns
 * consecutive comma-separated data lines into twelve reported measures. The constructor reads the
 * connection parameters, URL-encodes the identifying ones and encrypts the password.
 * computeMeasures calls returnMeasures, which builds the query URL, adds Basic authentication when
 * a user is set, and waits on a ConnectionThread through checkForTimeout and suspendForPeriod.
 * Each returned line is diffed against prevMeasure, the previous line kept across calls, so the
 * first line after start or after an empty fetch only primes that state and reports null. All
 * diagnostics go to a rotating log file through the static logToDebugErrorFile.
 */
import com.eg.EgURLEncoder;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

/**
 * Counter-style tokens are reported as differences between two samples, so an instance must see
 * two successive data lines before it reports numbers.
 */
public class WASJVMTest extends GenericTest {

  /**
   * Path appended after host and port; the query string added in returnMeasures selects the
   * jvmRuntimeModule.
   */
  private String uri = "egurkha/egurkha/EgWebSphere"; //$NON-NLS-1$

  private String webServerPort = "80"; //$NON-NLS-1$

  private String url = ""; //$NON-NLS-1$

  private String connectorport = "none"; //$NON-NLS-1$

  /**
   * The value none, compared case-insensitively, means no Authorization header is sent.
   */
  private String user = "none"; //$NON-NLS-1$

  /**
   * After construction this holds the encrypted password, which is URL-encoded for the query and
   * decrypted only to build the Basic header.
   */
  private String password = "none"; //$NON-NLS-1$

  private String serverHostName = null;

  private String serverName = null;

  private String nodeName = null;

  private String ssl = null;

  /**
   * Last accepted data line, kept between computeMeasures calls as the baseline for differences;
   * it is set to null when a fetch yields nothing, so the next line only primes it again.
   */
  private String prevMeasure = null;

  public boolean isSsl = false;
  
  /**
   * Prefix of entity and reporting name placed in front of log messages.
   */
  String reportAndTestName = null;

  public WASJVMTest(String[] args) {
    super(args);
    try {
      // Twelve matches the number of values computeMeasures adds for each reported data line.
      setMeasureCount(12);
      webServerPort = getValueForParam("appport"); //$NON-NLS-1$
      serverHostName = getValueForParam("serverhostname"); //$NON-NLS-1$
      nodeName = getValueForParam("nodename"); //$NON-NLS-1$
      serverName = getValueForParam("servername");
      connectorport = getValueForParam("connectorport"); //$NON-NLS-1$
      user = getValueForParam("user"); //$NON-NLS-1$
      password = getValueForParam("password"); //$NON-NLS-1$
      ssl = getValueForParam("ssl"); //$NON-NLS-1$
      // Any value other than true, including a missing one, selects plain HTTP.
      if ("true".equalsIgnoreCase(ssl)) { //$NON-NLS-1$
        url = "https://"; //$NON-NLS-1$
        isSsl = true;
      } // end of if ("true".equalsIgnoreCase(ssl))
      else {
        url = "http://"; //$NON-NLS-1$
      }
      // Encoded once here so returnMeasures can place these values straight into the query string;
      // the single-argument encode uses the platform default charset, and user is decoded again
      // for the Basic header.
      nodeName = URLEncoder.encode(nodeName);
      serverHostName = URLEncoder.encode(serverHostName);
      serverName = URLEncoder.encode(serverName);
      user = URLEncoder.encode(user);
      // From here on the field holds the encrypted form; returnMeasures decrypts it with
      // EgCrypt.decrypt only for the Authorization header.
      password = EgCrypt.encrypt(password, true);
      reportAndTestName = this.entity + ":" + this.reportingName + " >> ";
    } // end of try
    catch (Exception e) {
      // A failure here is only logged; fields not yet assigned keep their initial values.
      logToDebugErrorFile("ERROR :", "", reportAndTestName + " Error in constructor ..." + e.toString());
    } // end of catch (Exception e)
  } // end of WASJVMTest

  /**
   * Make a standalone runnable
   */
  public static void main(String[] args) {
    WASJVMTest obj = new WASJVMTest(args);
    int loopCount = 0;
    // Pre-increment stops the loop at 5, so computeMeasures runs four times with a five-second
    // pause after each; the first run only primes prevMeasure.
    while (++loopCount < 5) {
      obj.computeMeasures(new Hashtable());
      // Sleep for 5 seconds after each iteration
      try {
        Thread.sleep(5000);
      } // end of try
      catch (InterruptedException ex) {
        ex.printStackTrace();
      } // end of catch
    } // end of while (++loopCount < 5)
  } // end of main

  /**
   * Fetches the JVM statistics and reports every data line relative to the previously received one.
   */
  public void computeMeasures(Hashtable params) {
    long start = System.currentTimeMillis();
    ArrayList al = returnMeasures();
    // An empty fetch reports null and clears the baseline, so the next line received starts a
    // fresh baseline instead of being diffed against older data.
    if(al==null||al.size()==0){
      logToDebugErrorFile("INFO :", "",reportAndTestName+" returnMeasures value al(ArrayList) is null ,So test returned");
      addNewMeasure(null);
      this.prevMeasure=null;
      return;
    }  
    // Lines are processed in order and each becomes the baseline for the next, so several lines in
    // one fetch are diffed against each other.
    for(int i=0;i<al.size();i++){
        ArrayList values = new ArrayList();
        String dataLine =  (String) al.get(i);    
        // Empty or null lines are skipped without touching prevMeasure or reporting anything.
        if(dataLine==null || dataLine.length()<=0){
          logToDebugErrorFile("INFO :", "",reportAndTestName+" dataLine lenth is zero or null and continued, dataLine : "+dataLine+"ArrayList value :"+al);
          continue;
        }  
        if((prevMeasure!=null && prevMeasure.length()>0)){
          StringTokenizer st = null;
          StringTokenizer st1 = null;
          String dataLine1 = null;
          dataLine1 = dataLine.trim();
          // When the previous sample was the NullPointerException text and this one is real data,
          // the new line becomes the baseline and null is reported instead of diffing against
          // text.
          if(this.prevMeasure.equalsIgnoreCase("java.lang.NullPointerException") && !(dataLine1.equalsIgnoreCase("java.lang.NullPointerException"))){
            this.prevMeasure = dataLine1;
            logToDebugErrorFile("FIX :", "",reportAndTestName+" prevMeasure value was [java.lang.NullPointerException] ,So dataLine  again assigined to prevMeasure and addNew measure is assigned as null and current data line value is  " +dataLine1+ " and ArrayList value :"+al);
            addNewMeasure(null);
            continue;
          }
          st = new StringTokenizer(dataLine1, ",");
          st1 = new StringTokenizer(this.prevMeasure, ",");
          try {
          
          // Both lines need at least twelve tokens; otherwise nothing is reported for this line,
          // but prevMeasure still moves to it below.
          if ((st.countTokens() >= 12) && (st1.countTokens() >= 12)) {
          double heapMemSize = 0.0, usedHeapSize = 0.0, nonHeapSize = 0.0;
          double jmo = 0.0, tjm = 0.0, gcf = 0.0;
          double s1 = 0.0, s2 = 0.0, s3 = 0.0, s4 = 0.0, s5 = 0.0;
          double gcTiming = 0.0, heapMemoryPercentage = 0.0;
          double tmpHeapSize = 0.0, tmpUHeapSize = 0.0, tmpNonHeapSize = 0.0;
          double tmpjmo = 0.0, tmpjmoprev = 0.0;
          double tmpStime = 0.0, tmpEtime = 0.0;
          double tmpmu = 0.0, tmpmt = 0.0, tmpmi = 0.0, tmpmc = 0.0;
          double tmpmu_prev = 0.0, tmpmt_prev = 0.0, tmpmi_prev = 0.0, tmpmc_prev = 0.0;

          // Tokens are read in lockstep from the current line (st) and the previous line (st1);
          // the first three are sizes whose reported values come from the current line only.
          String tms = st.nextToken();
          String pms = st1.nextToken();
          // Integer text parses as a long; text such as 2048.5 fails there and falls back to
          // Double.parseDouble.
          try {
            heapMemSize = Long.parseLong(tms);
          } catch (Exception e) {
            heapMemSize = Double.parseDouble(tms);
          }
          tmpHeapSize = Double.parseDouble((pms));
          // Positive sizes are divided by 1024 and rounded to four places, for example 524288
          // becomes 512.0; zero or negative values stay as read.
          if (heapMemSize > 0)
            heapMemSize = Double.parseDouble(round(heapMemSize / 1024.0, 4));

          tms = st.nextToken();
          pms = st1.nextToken();
          try {
            nonHeapSize = Long.parseLong(tms);
          } catch (Exception e) {
            nonHeapSize = Double.parseDouble(tms);
          }
          tmpNonHeapSize = Double.parseDouble(pms);
          if (nonHeapSize > 0)
            nonHeapSize = Double.parseDouble(round(nonHeapSize / 1024.0, 4));

          tms = st.nextToken();
          pms = st1.nextToken();
          try {
            usedHeapSize = Long.parseLong(tms);
          } catch (Exception e) {
            usedHeapSize = Double.parseDouble(tms);
          }
          tmpUHeapSize = Double.parseDouble((pms));
          if (usedHeapSize > 0)
            usedHeapSize = Double.parseDouble(round(usedHeapSize / 1024.0, 4));

          tms = st.nextToken();
          pms = st1.nextToken();
          // The fourth token is a running count reported as its difference to the previous line,
          // e.g. 40 now and 35 before gives 5; any negative input or a decrease yields -5.
          tmpjmo = Double.parseDouble(tms);
          tmpjmoprev = Double.parseDouble(pms);
          if (tmpjmo >= 0 && tmpjmoprev >= 0 && tmpjmo - tmpjmoprev >= 0) {
            jmo = (tmpjmo) - (tmpjmoprev);
          } else {
            jmo = (double) (-5);
          }

          tms = st.nextToken();
          pms = st1.nextToken();
          tmpStime = Double.parseDouble(tms);
          tmpEtime = Double.parseDouble(pms);
          // The fifth token's difference is divided by the count difference, giving an average per
          // event: 9000 minus 6000 over jmo 5 gives 600, then 0.6 after dividing by 1000. A jmo of
          // 0 or -5 yields -5, which avoids division by zero.
          if (tmpStime >= 0 && tmpEtime >= 0 && jmo > 0 && tmpStime - tmpEtime >= 0) {
            tjm = (tmpStime - tmpEtime) / jmo;
          } else {
            tjm = (double) (-5);
          }
          if (tjm > 0)
            tjm = Double.parseDouble(round(tjm / 1000, 4));

          tms = st.nextToken();
          pms = st1.nextToken();
          // Tokens six to ten are further counters, each reported as current minus previous, with
          // -5 for negative input or a decrease.
          tmpmu = Double.parseDouble(tms);
          tmpmu_prev = Double.parseDouble(pms);
          if (tmpmu >= 0 && tmpmu_prev >= 0 && tmpmu - tmpmu_prev >= 0) {
            s1 = (tmpmu - tmpmu_prev);
          } else {
            s1 = (double) (-5);
          }

          tms = st.nextToken();
          pms = st1.nextToken();
          tmpmt = Double.parseDouble(tms);
          tmpmt_prev = Double.parseDouble(pms);
          if (tmpmt >= 0 && tmpmt_prev >= 0 && tmpmt - tmpmt_prev >= 0) {
            s2 = (tmpmt - tmpmt_prev);
          } else {
            s2 = (double) (-5);
          }

          tms = st.nextToken();
          pms = st1.nextToken();
          tmpmi = Double.parseDouble(tms);
          tmpmi_prev = Double.parseDouble(pms);   
          if (tmpmi >= 0 && tmpmi_prev >= 0 && tmpmi - tmpmi_prev >= 0) {
            s3 = (tmpmi - tmpmi_prev);
          } else {
            s3 = (double) (-5);
          }
          

          tms = st.nextToken();
          pms = st1.nextToken();
          tmpmc = Double.parseDouble(tms);
          tmpmc_prev = Double.parseDouble(pms);
          if (tmpmc >= 0 && tmpmc_prev >= 0 && tmpmc - tmpmc_prev >= 0) {
            s4 = (tmpmc - tmpmc_prev);
          } else {
            s4 = (double) (-5);
          }

          tms = st.nextToken();
          pms = st1.nextToken();
          // The tmpmc pair is reused for the tenth token because its earlier values are no longer
          // needed after s4.
          tmpmc = Double.parseDouble(tms);
          tmpmc_prev = Double.parseDouble(pms);
          if (tmpmc >= 0 && tmpmc_prev >= 0 && tmpmc - tmpmc_prev >= 0) {
            s5 = (tmpmc - tmpmc_prev);
          } else {
            s5 = (double) (-5);
          }

          tms = st.nextToken();
          pms = st1.nextToken();
          tmpStime = Double.parseDouble(tms);
          tmpEtime = Double.parseDouble(pms);
          // Unlike the other counters, this difference is not required to be non-negative, so a
          // decrease is reported as a negative number rather than -5.
          if (tmpStime >= 0 && tmpEtime >= 0 ) {
            gcf = (tmpStime - tmpEtime);
          } else {
            gcf = (double) (-5);
          }

          tms = st.nextToken();
          pms = st1.nextToken();
          tmpStime = Double.parseDouble(tms);
          tmpEtime = Double.parseDouble(pms);          
          // The twelfth token's difference divided by gcf gives an average per event, then divided
          // by 1000; a gcf of zero or less yields -5.
          if (tmpStime >= 0 && tmpEtime >= 0 && gcf > 0 && tmpStime - tmpEtime >= 0 ) {
            gcTiming = (tmpStime - tmpEtime) / gcf;
          } else {
            gcTiming = (double) (-5);
          }
          if (gcTiming > 0)
            gcTiming = Double.parseDouble(round(gcTiming / 1000, 4));
          // The percentage is used over total heap, e.g. 256 of 512 gives 50.0; it needs all three
          // sizes positive, including non-heap, otherwise it is -5.
          if (usedHeapSize > 0 && heapMemSize > 0 && nonHeapSize > 0)
            heapMemoryPercentage = Double.parseDouble(round((usedHeapSize / heapMemSize) * 100, 4));
          else
            heapMemoryPercentage = (double) (-5);
         
          // A value above 100 triggers a recalculation against an optional thirteenth token; if
          // that token is absent or not a long, the exception is logged and the value above 100 is
          // kept.
          if (heapMemoryPercentage > 100) {
            logToDebugErrorFile("Warning", reportAndTestName, "Heap memory percentage is more than 100 % "
                + heapMemoryPercentage);
            try {
              // the optional token after the regular measures holds the Java Runtime's total memory
              tms = st.nextToken();
              long totalMemory = Long.parseLong(tms);
              logToDebugErrorFile("Warning", reportAndTestName, "Value of  Java Runtime's totalMemory  "
                  + totalMemory);
              // Divides by 1024 twice, e.g. 1073741824 becomes 1024.0, before used heap is taken
              // as a percentage of that total.
              double mtm = totalMemory / (1024.0 * 1024.0);
              logToDebugErrorFile("Warning", reportAndTestName, "Going To use Java Runtime's totalMemory , after converted into MB "
                  + mtm);
              logToDebugErrorFile("Warning", reportAndTestName, "usedMemory  "
                  + usedHeapSize);
              double uauhs = (usedHeapSize / mtm) * 100;
              logToDebugErrorFile("Warning", reportAndTestName, "Heap percentage calculated with Java Runtime Memory  "
                  + uauhs);
              heapMemoryPercentage = Double.parseDouble(round(uauhs, 4));
            } // end of try
            catch (Exception e) {
              logToDebugErrorFile("Error", reportAndTestName, "The Java Runtime's totalMemory not available  "
                  + tmpStime);
            } // end of catch
          } 
          // Scales the per-event value by timeSinceLastTest and 100; only positive values are
          // changed, so -5 passes through.
          if (tjm > 0)
            tjm = Double.parseDouble(round((tjm / timeSinceLastTest) * 100, 4));
          
          // Twelve values in a fixed order, matching setMeasureCount(12); heapMemSize is not added
          // and only feeds the percentage.
          values.add(new Double(heapMemoryPercentage));
          values.add(new Double(nonHeapSize));
          values.add(new Double(usedHeapSize));
          values.add(new Double(jmo));
          values.add(new Double(tjm));
          values.add(new Double(s1));
          values.add(new Double(s2));
          values.add(new Double(s3));
          values.add(new Double(s4));
          values.add(new Double(s5));
          values.add(new Double(gcf));
          values.add(new Double(gcTiming));
          
          System.out.println(reportAndTestName+"  Measures :"+values);
          addNewMeasure(values);
          this.prevMeasure = dataLine1;
          }
                   
          }
          catch (Exception e) {
            // A parse failure on either line, such as a non-numeric token, drops this sample only;
            // the baseline still advances to the current line below.
            logToDebugErrorFile("ERROR :", "",reportAndTestName+" Exception line is " +dataLine1+ " Exception "+e.toString());
            e.printStackTrace();
          }
          // Runs whether or not the twelve-token branch reported, so a malformed line becomes the
          // baseline for the next one.
          this.prevMeasure = dataLine1;       
        }
        else{
          logToDebugErrorFile("INFO :", "",reportAndTestName+" prevMeasure is null or lenth is zero ,So dataLine assigined to prevMeasure and addNew measure is assigned as null " +dataLine+ " and ArrayList value :"+al);
          // The untrimmed line is stored here, while later baselines are trimmed.
          prevMeasure = dataLine;
          addNewMeasure(null);
        }
    }
    long end = System.currentTimeMillis();
   return; 
   
  } // end of computeMeasures

  /**
   * Returns the data lines of one successful fetch, or null after an encoding, connection,
   * timeout, non-200 or empty-body outcome; computeMeasures treats null and empty alike.
   */
  private ArrayList returnMeasures() {
    HttpURLConnection httpConnection = null;
    ArrayList al = new ArrayList();

    String toReturn = url + targetHost + ":" + webServerPort; //$NON-NLS-1$
    ArrayList visitedElements = new ArrayList();
    /**
     * This is needed when we have a password with special characters
     */
    String urlString = null;
    
    try{
       // serverHostName, serverName, nodeName and user are already encoded, and the encrypted
       // password is UTF-8 encoded here. If that throws, urlString stays null, and the later new
       // URL call fails into the catch, which returns null.
       urlString = toReturn + "/" + uri + "?module=jvmRuntimeModule&hostname=" //$NON-NLS-1$
      + serverHostName + "&connectorport=" + connectorport + "&user=" + user //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      + "&password=" + EgURLEncoder.encode(password,"UTF-8") + "&server=" //$NON-NLS-1$ //$NON-NLS-2$
      + serverName + "&nodename=" + nodeName;
    }
    catch(UnsupportedEncodingException ue){
        ue.printStackTrace();
    }
    
    // Logged through maskPassword, so the password value is replaced by asterisks in the output.
    System.out.println("INFO :"+reportAndTestName+" Measure url = "+maskPassword(urlString)); 
    
    // This local shadows the url field, which holds only the scheme.
    URL url = null;
    if (isSsl) { // SSL Connection
      // Runs on every fetch; Security.addProvider does not add a provider whose name is already
      // installed. The protocol handler property set next applies to the whole JVM.
      Security.addProvider(new Provider());
      // prepare to establish an SSL connection to the server
      System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
      SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      try {
        // code to ignore the certicates if not found in the keystore
        MyX509TrustManager x = new MyX509TrustManager();
        KeyManager[] km = null;
        TrustManager[] t = { x };
        // An SSL context built from the custom trust manager supplies the socket factory that is
        // set on the connection below.
        SSLContext sslc = SSLContext.getInstance("SSL");
        sslc.init(km, t, new SecureRandom());
        url = new URL(urlString);
        httpConnection = (HttpURLConnection)url.openConnection();
        // The connection class depends on the protocol handler in effect, so both the
        // com.sun.net.ssl and the javax.net.ssl HttpsURLConnection types are handled; the javax
        // one needs a VerifierAdapter around the hostname verifier.
        if (httpConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpConnection).setSSLSocketFactory(sslc.getSocketFactory());
        else if (httpConnection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpConnection).setSSLSocketFactory(sslc.getSocketFactory());
        // set the host name verifier on this connection
        if (httpConnection instanceof HttpsURLConnection) ((HttpsURLConnection) httpConnection).setHostnameVerifier(new MyHostnameVerifier());
        else if (httpConnection instanceof javax.net.ssl.HttpsURLConnection) ((javax.net.ssl.HttpsURLConnection) httpConnection).setHostnameVerifier(new com.sun.net.ssl.VerifierAdapter(new MyHostnameVerifier()));
        // user is URL-decoded and the password decrypted, then user:password is Base64 encoded for
        // the Basic header; e.g. user a with password b gives a:b, which becomes YTpi.
        if (user != null && !user.equalsIgnoreCase("none")) {
          String usernamePassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
          String encoded = new BASE64Encoder().encode(usernamePassword.getBytes());
          httpConnection.setRequestProperty("Authorization", "Basic " + encoded);
        }
        // The connect timeout uses the same timeout value that checkForTimeout applies to the
        // whole exchange.
        httpConnection.setConnectTimeout((int) timeout);
        httpConnection.connect();  
        int responseCode = 0;
        ConnectionThread connectionThread = null;      
        connectionThread = new ConnectionThread(httpConnection, false, "WASJVMTest");
        boolean timedOut = false;
        // Despite its name, timedOut is true only when the connection thread finished within the
        // timeout, and only then are its response code and data read.
        timedOut = checkForTimeout(connectionThread);
        if (timedOut) {
          responseCode = connectionThread.code;
          al = connectionThread.data;
        } // end of if (timedOut)
        String strLine = null;
        httpConnection.disconnect();
        httpConnection = null;
        // responseCode stays 0 when the thread did not finish, so that case falls into the warning
        // branch.
        if (timedOut && responseCode == HttpURLConnection.HTTP_OK) {
          if( al==null || al.size()==0){
            logToDebugErrorFile("WARNING :", "",reportAndTestName+" data null or empty data");
            return null;
          }
          for(int i=0;i<al.size();i++){
            strLine = (String) al.get(i) ;
            // The HTTPS path drops duplicate lines and keeps first occurrences in order; the HTTP
            // path below keeps every line.
            if (!visitedElements.contains(strLine))
              visitedElements.add(strLine);
          }//for
        } // end of if (timedOut && responseCode == HttpURLConnection.HTTP_OK)
        else {
          logToDebugErrorFile("WARNING :", "",reportAndTestName+" timing out or invalid response code:" + responseCode);
          return null;
        }
      } // end of try
      catch (Exception e) {
        if (httpConnection != null)
          httpConnection.disconnect();
        e.printStackTrace();
        // maskPassword accepts the URL object; if the failure came before it was built, null is
        // logged.
        logToDebugErrorFile("ERROR :", "",reportAndTestName+" Error "+e.toString()+" "+maskPassword(url));
        return null;
      } // end of catch (Exception e)
    }
    else {
      try {
        url = new URL(urlString);
        httpConnection = (HttpURLConnection)url.openConnection();
        
        
        if (user != null && !user.equalsIgnoreCase("none")) {
          String usernamePassword = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
          String encoded = new BASE64Encoder().encode(usernamePassword.getBytes());
          httpConnection.setRequestProperty("Authorization", "Basic " + encoded);
        }
        httpConnection.setConnectTimeout((int) timeout);
        httpConnection.connect();        
        int responseCode = 0;
        ConnectionThread connectionThread = null;
        boolean timedOut = false;
        connectionThread = new ConnectionThread(httpConnection, false, "WASJVMTest");
        timedOut = checkForTimeout(connectionThread);
        if(timedOut){
          responseCode = connectionThread.code;
          al = connectionThread.data;
        }
        httpConnection.disconnect();
        httpConnection = null;
        if (timedOut && responseCode == HttpURLConnection.HTTP_OK ) { 
          if( al==null || al.size()==0){
            logToDebugErrorFile("WARNING :", "",reportAndTestName+" data null or empty data");
            return null;
          }        
          for(int i=0;i<al.size();i++){
            visitedElements.add((String)al.get(i));
          }
        } // end of if (timedOut && responseCode == HttpURLConnection.HTTP_OK)
        else {
          logToDebugErrorFile("WARNING :", "",reportAndTestName+" timing out or invalid response code:" + responseCode);
          return null;
        }
      } // end of try
      catch (Exception e) {
        if (httpConnection != null)
          httpConnection.disconnect();
        e.printStackTrace();
        logToDebugErrorFile("ERROR :", "",reportAndTestName+" Error "+e.toString()+" "+maskPassword(url));
        return null;
      } // end of catch (Exception e)
      
    } // end of else
    System.out.println("INFO : "+reportAndTestName+" The measures from the jsp are " + visitedElements);
    return visitedElements;
  } // end of returnMeasures

  // hides the password parameter of a measure url before it is logged
  private static String maskPassword(Object target) {
    if (target == null) {
      return null;
    }
    return target.toString().replaceAll("password=[^&]*", "password=****");
  } // end of maskPassword

  /**
   * Returns true when the connection thread reports done, or false after stopping it once the
   * timeout is used up. It polls every 250 ms and shortens the last wait: with timeout 600 the
   * waits are 250, 250 and 100, and after the third check elapsed reaches 600 and false is
   * returned.
   */
  private boolean checkForTimeout(ConnectionThread connectionThread) {
    long elapsedTime = 0;
    long waitTime = 250;
    if (debug) { //$NON-NLS-1$
    } // end of if (debug)
    while (true) {
      // wait for waitTime milliseconds
      suspendForPeriod(waitTime);
      // see if the connection terminated
      if (connectionThread.done) {
        // we are done
        return true;
      } // if (connectionThread.done)
      elapsedTime += waitTime;
      if (elapsedTime >= timeout) {
        logToDebugErrorFile("INFO :", "",reportAndTestName+" Timed and killed the thread :" +System.currentTimeMillis());
        connectionThread.interrupt();
        Thread.currentThread().yield();
        connectionThread.stop();
        logToDebugErrorFile("INFO :", "",reportAndTestName+" Timed out and hence going to kill the thread :" +System.currentTimeMillis());
        return false;
      } // end of if (elapsedTime >= timeout)
      // Clamps the next wait so the total does not pass timeout; a waitTime of zero or less means
      // the budget is spent.
      waitTime = (elapsedTime + waitTime) <= timeout ? waitTime
          : (timeout - elapsedTime);
      if (waitTime <= 0) {
        connectionThread.interrupt();
        Thread.currentThread().yield();
        connectionThread.stop();
        return false;
      } // end of if (waitTime <= 0)
    } // end of while (true)
  } // end of checkForTimeout

  /**
   * Rounds half up by magnitude and returns text. With decPoint 0 or less the int value is
   * returned, e.g. -0.5 gives -1. Otherwise half a unit is added and the integer part printed, and
   * 1 is added to the fraction before scaling so leading zeros survive: 3.14159 with 2 becomes
   * 3.14659, prints 3, then 1.14659 times 100 gives 114, substring 14, so 3.14.
   */
  public String round(double number, int decPoint) {
    if (decPoint <= 0)
      return ("" + (int) (number + ((number > 0) ? 0.5 : -0.5)));

    String ret = "";
    double pwr;
    if (number < 0) {
      ret = ret + "-";
      number = -number;
    } // end of if (number < 0)
    pwr = Math.pow(10, -decPoint);
    number += (0.5 * pwr);
    if (number >= 1) { // 1 or larger
      long inte = (long) number;
      ret = ret + inte;
      number -= inte;
    } // end of if (number >= 1)
    else
      ret = ret + "0";
    if (number > 0) {
      pwr = (number + 1) * Math.pow(10, decPoint);
      ret = ret + "." + ("" + (long) pwr).substring(1);
    } // end of if (number > 0)
    return ret;
  } // end of round

  /**
   * Sleeps until an absolute deadline; if a sleep ends early, e.g. on interrupt, the remaining
   * time is recomputed and slept again.
   */
  private void suspendForPeriod(long idleTimeBetweenCheck) {
    long currentTimeInMillis = System.currentTimeMillis();
    long maxTime = currentTimeInMillis + idleTimeBetweenCheck;
    while (idleTimeBetweenCheck > 0) {
      try {
        Thread.sleep(idleTimeBetweenCheck);
      } // end of try
      catch (Exception ex) {
        System.out.println(ex);
      } // end of catch
      idleTimeBetweenCheck = maxTime - System.currentTimeMillis();
    } // end of while (idleTimeBetweenCheck > 0)
  } // end of suspendForPeriod

  /**
   * Static and synchronized on the class, so writes from all instances in the JVM are serialized;
   * each call appends one line of subTest, timestamp and text to WASJVMLog under the install
   * directory's agent/logs.
   */
  public static synchronized void logToDebugErrorFile(String subTest, String testName, String text) {
    try {
      PrintWriter debugOut = null;
      String fileName = EgInstallInfo.getInstallDir() + "/agent/logs/" + "WASJVMLog"; //$NON-NLS-1$ //$NON-NLS-2$
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
      File myTraceFile = new File(fileName);
      // Once the file reaches 5,000,000 bytes it is renamed to .1, replacing any older .1, so at
      // most two log files exist.
      if (myTraceFile.exists() && myTraceFile.length() >= 5000000) {
        File myTraceFile1 = new File(fileName + ".1"); //$NON-NLS-1$
        if (myTraceFile1.exists())
          myTraceFile1.delete();
        EgInstallInfo.fileRename(fileName, fileName + ".1"); //$NON-NLS-1$
      } // end of if (myTraceFile.exists() && myTraceFile.length() >= 5000000)
      try {
        debugOut = new PrintWriter(new FileWriter(fileName, true));
      } // end of try
      catch (Exception ex) {
        // If the file cannot be opened, the message is dropped without any further report.
        if (debugOut != null)
          debugOut.close();
        debugOut = null;
        return;
      } // end of catch
      debugOut.println(new String(subTest + " " + sdf.format(new Date()) + ":" + text));
      debugOut.close();
      debugOut = null;
      sdf = null;
    } // end of try
    catch (Exception ex) {
      logToDebugErrorFile("[WASJVMTest][logToTempFile] : Exception is : ", "", ex.toString()); //$NON-NLS-1$
    } // end of catch (Exception ex)
  } // end of logToDebugErrorFile
  
  
} // end of class
