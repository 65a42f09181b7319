/*
 * Fetches a URL over HTTP or, when sslFlag is set, HTTPS, hands the opened connection to a
 * ConnectionThread and polls it until it finishes or the timeout passes. hitJSP returns the lines
 * read as a list of strings, or null on timeout, a status other than 200, no data or any
 * exception. Before opening the connection, the HTTPS path changes process-wide state: a security
 * provider, the protocol handler property, and the default socket factory and hostname verifier.
 * Warnings go both to standard output and, through logToErrorFile, to the agent error file named
 * by configInfo.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

public class HitJSP_cf{
   public static com.eg.EgDateInfo dateInfo=new com.eg.EgDateInfo();
   private static String whoami = "agent";
   public static EgConfigInfo configInfo = new EgConfigInfo(whoami);
   /**
    * Prefix on every console and log message; set it with setReportAndTestName before calling
    * hitJSP.
    */
   private String reportAndTestName="HitJSP_cf";
   
   public HitJSP_cf(){}
   public void setReportAndTestName(String n){ reportAndTestName=n; }

    /**
     * reqTimeout is in milliseconds, the unit checkForTimeout sleeps in; query reaches the
     * ConnectionThread only on the HTTPS path.
     */
    public ArrayList hitJSP(String measureUrl, String query, boolean sslFlag, long reqTimeout){
        
        ArrayList data = null;
        ArrayList measures=new ArrayList();
        
        boolean flag =false;
        int code = 0;
        String strOutput = "";
        HttpURLConnection conn=null;

        if (sslFlag){
            
            System.out.println(reportAndTestName+"===> measureUrl  in SSL block = " );
            
            //SSL front enabled Oracle weblogic server
            Provider provider = new com.sun.net.ssl.internal.ssl.Provider();
            // Adding the provider and setting java.protocol.handler.pkgs affect the whole JVM, so
            // later URL openings in the same process use them too.
            Security.addProvider(provider);
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
            
            try{
                 KeyManager[] km = null;
                 MyX509TrustManager x509tm = new MyX509TrustManager();
                 TrustManager[] tm = { x509tm };
                 SSLContext ctx = SSLContext.getInstance("SSL");
                 SecureRandom secRan=new SecureRandom();
                 ctx.init(km, tm,secRan);
                 // These defaults are installed before openConnection below so that the new
                 // connection picks them up.
                 HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
                 HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                 conn = (HttpURLConnection) new URL( measureUrl ).openConnection();
                 conn.connect();
           
                 ConnectionThread ct = new ConnectionThread(conn, false,query);
                 data = null;
                 flag =false;
                 code = 0;
                 // Blocks until the worker sets done or the timeout expires; ct.code and ct.data
                 // are read only when it finished, so on timeout code stays 0.
                 flag = checkForTimeout(ct,reqTimeout);
                       
                 if(flag){
                     code = ct.code;
                     data = ct.data;
                     System.out.println(reportAndTestName+"===> in side SSL data = "+data+"code = "+code);
                
                 }
                
                 ct = null;
                 conn.disconnect();
                 conn=null;
                 // A timeout and any status other than 200 both produce null, after the connection
                 // has already been closed.
                 if(!flag || (code!=HttpURLConnection.HTTP_OK)) {
                     logToErrorFile("WARNING",reportAndTestName, "in side SSL  Flag :"+flag+"  Code :"+code);
                     System.out.println("WARNING:"+reportAndTestName+" in side SSL  Flag :"+flag+"  Code :"+code);
                     return null;
                 }
                 if(data == null || data.size() == 0 ){
                     System.out.println(reportAndTestName+" : No data has been receieved so return ,data null or size is zero  ");
                     logToErrorFile("WARNING",reportAndTestName, " : No data has been receieved so return ,data null or size is zero ");
                     return null;
                 }
                 // Each element is cast to String; a non-string element throws ClassCastException
                 // and the catch below returns null.
                 for (int i = 0; i < data.size(); i++){
                     strOutput = (String)data.get(i);
                     measures.add(strOutput);
                 }
                 System.out.println(reportAndTestName+" : SSL enabled Oracle weblogic server ");
                 // The loop copies every element into the initially empty measures list, so the
                 // sizes match here and only the first message can print.
                 if(data!=null && measures!=null){
                     if(data.size()>0 && measures.size()>0){
                         if(data.size()==measures.size())
                             System.out.println(reportAndTestName+" : All of the content added");
                         else
                             System.out.println(reportAndTestName+" : Content something missed");
                     }
                 }
            
            }catch(Exception e){
                 // conn is still null here if the URL was malformed or openConnection failed.
                 if(conn!=null) conn.disconnect();
                 System.out.println(reportAndTestName+" : Exception raised in SSL block ,so null returned  "+e.getMessage());
                 logToErrorFile("WARNING", reportAndTestName, ": Exception raised in SSL block  , so null returned   "+e.getMessage());
                 return null;
            }
        }else{
            System.out.println("measureUrl  in Non-SSL block = " );
            //Non-SSL
            try{
                 conn = (HttpURLConnection) new URL(measureUrl).openConnection();
                 conn.connect();
                 // Same flow as the HTTPS branch, but the thread is built without the query
                 // string.
                 ConnectionThread ct = new ConnectionThread(conn,false);
                 data = null;
                 flag =false;
                 code = 0;
                 flag = checkForTimeout(ct,reqTimeout);
                       
                 if(flag){
                     code = ct.code;
                     data = ct.data;
                     System.out.println(reportAndTestName+" ===> inside Non-SSL data = "+data+"code = "+code);
                
                 }
                
                 ct = null;
                 conn.disconnect();
                 conn=null;
                 if(!flag || (code!=HttpURLConnection.HTTP_OK)) {
                     logToErrorFile("WARNING",reportAndTestName, " in side Non-SSL  Flag :"+flag+"  Code :"+code);
                     System.out.println("WARNING:"+reportAndTestName+" in side Non-SSL  Flag :"+flag+"  Code :"+code);
                     return null;
                 }
                 if(data == null || data.size() == 0 ){
                     System.out.println(reportAndTestName+" : No data has been receieved so return ,data null or size is zero  ");
                     logToErrorFile("WARNING",reportAndTestName, " : No data has been receieved so return ,data null or size is zero ");
                     return null;
                 }
                 for (int i = 0; i < data.size(); i++){
                     strOutput = (String)data.get(i);
                     measures.add(strOutput);
                 }
                 System.out.println(reportAndTestName+" : Non-SSL  Oracle weblogic server ");
                 if(data!=null && measures!=null){
                     if(data.size()>0 && measures.size()>0){
                         if(data.size()==measures.size())
                             System.out.println(reportAndTestName+" : All of the contents added");
                         else
                             System.out.println(reportAndTestName+" : Content something missed");
                     }
                 }
                 
                 }catch(Exception e){
                 if(conn!=null) conn.disconnect();
                 System.out.println(reportAndTestName+" : Exception raised in SSL block ,so null returned  "+e.getMessage());
                 logToErrorFile("WARNING", reportAndTestName, ": Exception raised in SSL block  , so null returned   "+e.getMessage());
                 return null;            
                 }
        }
        
        // Reached only when a branch copied at least one line from a 200 response.
        System.out.println(reportAndTestName+" ===>hitJSP  returned measures :"+measures);
        return measures;
    }

    /**
     * Polls ct.done after each sleep and gives up once the summed sleep reaches timeout. Example
     * with timeout 600 and minimumSleep at most 100: it sleeps 250 (total 250), 250 (500), then
     * the remaining 100 (600), then stops the worker and returns false. A done flag seen after any
     * sleep, including the last, returns true first. A minimumSleep above the remainder is
     * reapplied at the top of the loop, so the last sleep can overshoot.
     */
    public boolean checkForTimeout(ConnectionThread ct, long timeout){
        System.out.println(reportAndTestName+"====> timeout = "+timeout);
        long cumulativeSleepTime = 0;
        long sleepInterval = 250;           // initial poll interval in ms
        while (true) {
          if (sleepInterval < EgAgentCommon.minimumSleep)
              sleepInterval = EgAgentCommon.minimumSleep;
          // check if the command has been completed or not
          suspendForPeriod(sleepInterval);
          if(ct.done) return true;
          cumulativeSleepTime += sleepInterval;
          // With a timeout of zero or less, this is reached after the first sleep unless the
          // worker already finished.
          if (cumulativeSleepTime >= timeout) {
              ct.interrupt();
              // currentThread and yield are static, so this yields the polling thread, not ct,
              // before the worker is forcibly stopped.
              ct.currentThread().yield();
              ct.stop();
              System.out.println(reportAndTestName+" ====> totalSleepTime is greater than timeout ,thread killed and checkForTimeout returned false ");
              logToErrorFile("WARNING",reportAndTestName, "totalSleepTime is greater than timeout ,thread killed and checkForTimeout returned false ");
              return false;
          }
          // never sleep past the remaining timeout
          if (timeout - cumulativeSleepTime < sleepInterval)
              sleepInterval = timeout - cumulativeSleepTime;
          if (sleepInterval <= 0) {
              ct.interrupt();
              ct.currentThread().yield();
              ct.stop();
              System.out.println(reportAndTestName+" ====> sleepTime less than zero ,thread killed and checkForTimeout returned false ");
              logToErrorFile("WARNING",reportAndTestName, "sleepTime less than zero ,thread killed and checkForTimeout returned false ");
              return false;
          }
      }       
    }

    /**
     * Sleeps until the wall clock reaches the wake-up time, going back to sleep when woken early,
     * so interrupts are swallowed and cannot cut the wait short. A zero or negative sleepTime
     * returns at once.
     */
    public void suspendForPeriod(long sleepTime){        
        long wakeUpTime = System.currentTimeMillis() + sleepTime;
    
        while (sleepTime > 0) {
          try { Thread.sleep(sleepTime); }
          catch (Exception e) { e = null; }
          sleepTime = wakeUpTime - System.currentTimeMillis();
        }
     }
    
    /**
     * Only constructs an instance; no request is made.
     */
    public static void main(String args[]){
        HitJSP_cf hitJsp_tst=new HitJSP_cf();
    }
    
    /**
     * Appends one line "date level name: text" to the agent error file, reopening it in append
     * mode on each call, and is synchronized so calls on one instance do not interleave. A null
     * text is dropped, and if the file cannot be opened the line is lost after a message on
     * standard error.
     */
    public synchronized void logToErrorFile(String eLevel,String errFileName,String lineToPrint){
        if(lineToPrint == null) return;
        String strDate = dateInfo.egetDate();
        PrintWriter errFileHandle = null;
        try{
            errFileHandle = new PrintWriter(
            new FileWriter(configInfo.egAgentErrorFile,true));
        }catch(Exception e){
            System.err.println("Cannot open log file ");
            return;
        }
        errFileHandle.println(
              new String(strDate+" "+eLevel+" "+errFileName+": "+lineToPrint));
        // Closing after each line flushes it to the file.
        errFileHandle.close();
        errFileHandle = null;    
    }
}
