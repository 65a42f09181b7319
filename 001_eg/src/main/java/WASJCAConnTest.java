/*
 * Collects J2C connection-pool statistics from a WebSphere server by requesting a query URL over
 * HTTP or HTTPS and turning each returned line into fourteen measures. The constructor reads the
 * connection parameters once and stores them in encoded form. computeMeasures then calls
 * returnMeasures, which builds the URL, sends Basic credentials when a user is set, and waits on a
 * ConnectionThread through checkForTimeout. Each returned line is keyed by its text before the
 * first colon, and the previous line for that key, kept in lastMeasure, turns cumulative counters
 * into per-interval deltas and a fault rate. A key's first appearance only records a baseline, so
 * numeric values start at the second collection.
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

/**
 * Keeps per-key samples between calls, so the same instance must be reused across collections for
 * the deltas to be computed.
 */
public class WASJCAConnTest extends GenericTest {

   /**
    * Path placed after host and port; returnMeasures appends the query string to it.
    */
   private String uri = "egurkha/egurkha/EgWebSphere";
   private String webServerPort = "80";
   private String url = "";

   /**
    * These start as the literal "none" and the constructor replaces them; returnMeasures leaves
    * out the Authorization header only when user equals "none", ignoring case.
    */
   private String connectorport = "none";
   private String user = "none";
   private String password = "none";
   private String serverHostName = null;
   private String serverName = null;
   private String nodeName = null;
   private String ssl = null;
   public boolean isSsl = false;
   /**
    * Maps each key to the raw comma-separated text of its last used sample. An entry is replaced
    * only after a successful computation, and the whole map is cleared when a collection returns
    * nothing.
    */
   private Hashtable lastMeasure = new Hashtable();

   public WASJCAConnTest(String args[]) {
      super(args);
      // Fourteen matches the number of values computeMeasures adds for each key.
      setMeasureCount(14);

      webServerPort = getValueForParam("appport");
     
      serverHostName = getValueForParam("serverhostname");
     
      nodeName = getValueForParam("nodename");
     
      serverName = getValueForParam("servername");
     
      connectorport = getValueForParam("connectorport");
   
      user = getValueForParam("user");
   
      password = getValueForParam("password");
   
      ssl = getValueForParam("ssl");

      System.out
          .println("WASJCAConnTest : webServerPort= "
              + webServerPort
              + ",serverHostName = "
              + serverHostName
              + ",nodeName="
              + nodeName
              + ",serverName="
              + serverName
              + ",connectorport="
              + connectorport
              + ",user ="
              + user
              + ",password="
              + "*****"
              + ",ssl="
              + ssl);

      // Any ssl value other than "true" in any case, including null, selects plain HTTP.
      if ("true".equalsIgnoreCase(ssl)) {
         url = "https://";
         isSsl = true;
      } else {
         url = "http://";
      }

      // Encoded once here so returnMeasures can put them into the query string unchanged; user is
      // decoded again before it goes into the Basic header.
      nodeName = URLEncoder.encode(nodeName);
      serverHostName = URLEncoder.encode(serverHostName);
      serverName = URLEncoder.encode(serverName);
      user = URLEncoder.encode(user);
      // Only EgCrypt's encrypted form is kept; returnMeasures URL-encodes that form for the query
      // and decrypts it for the Authorization header.
      password = EgCrypt.encrypt(password, true);

   }

   /**
    * Runs a single collection. Because lastMeasure starts empty, every key only records its
    * baseline and no numeric values are produced.
    */
   public static void main(String args[]) {
      WASJCAConnTest g = new WASJCAConnTest(args);
      Hashtable dataCollected = new Hashtable();
      g.computeMeasures(dataCollected);
   }

   public void computeMeasures(Hashtable params) {
      System.out.println("WASJCAConnTest : inside : computeMeasures() ");
      ArrayList al = returnMeasures();
      // A failed or empty fetch reports no data and drops every baseline, so each key starts from
      // a fresh baseline next time instead of computing deltas across the gap.
      if (al == null || al.size() == 0) {
         System.out.println("WASJCAConnTest : inside : computeMeasures() : al is null ");
         addNewMeasure(null);
         lastMeasure = new Hashtable();
         return;
      }

      System.out.println("WASJCAConnTest : inside : computeMeasures() : al size = " + al.size());
      for (int i = 0; i < al.size(); i++) {
         ArrayList aList = new ArrayList();

         String line = (String) al.get(i);
         if (line == null || line.length() <= 0) { //bogus data
            continue;
         }
         // Only the first two colon-separated parts are read, the key and the comma list; anything
         // after a second colon is ignored.
         StringTokenizer st = new StringTokenizer(line, ":");
         if (st.countTokens() < 2) {
            System.out.println("Error in WASJCAConnTest for line " + line + " for " + targetHost
                + " " + portNo);
            continue;
         }
         String info = st.nextToken();
         String measure = st.nextToken();
         System.out
             .println("WASJCAConnTest : info --- " + info + " measure --- " + measure);
         String lmeasure = (String) lastMeasure.get(info);

         // First sighting of a key: store the sample as its baseline and report no values for this
         // round.
         if (lmeasure == null || lmeasure.length() <= 0) {
            System.out.println("WASJCAConnTest : inside : computeMeasures() : lmeasure is NULL");
            addNewMeasure(null);
            lastMeasure.put(info, measure);
            continue;
         }

         StringTokenizer st1 = new StringTokenizer(lmeasure, ",");
         StringTokenizer st2 = new StringTokenizer(measure, ",");
         System.out.println("WASJCAConnTest : st.countTokens() = "
             + st2.countTokens() + " st1.countTokens() = " + st1.countTokens());
         try {
            // Both samples must hold exactly fourteen values. Otherwise the key is skipped, no
            // measure is added and its stored baseline stays as it was.
            if (!(st2.countTokens() == 14 && st1.countTokens() == 14)) {
               continue;
            }

            System.out.println("WASJCAConnTest : inside : computeMeasures() ");
            // The first four values are cumulative counters. The result is current minus previous,
            // or -5 when either value is negative or the counter went down: 120 now and 100 before
            // gives 20, while 90 now and 100 before gives -5.
            double tempd1 = Double.parseDouble(st2.nextToken());
            double tempd2 = Double.parseDouble(st1.nextToken());
            double allocateCount = (tempd1 >= 0 && tempd2 >= 0 && (tempd1 - tempd2) >= 0) ? (tempd1 - tempd2)
                : -5;
            tempd1 = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double freedCount = (tempd1 >= 0 && tempd2 >= 0 && (tempd1 - tempd2) >= 0) ? (tempd1 - tempd2)
                : -5;
            tempd1 = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double createCount = (tempd1 >= 0 && tempd2 >= 0 && (tempd1 - tempd2) >= 0) ? (tempd1 - tempd2)
                : -5;
            tempd1 = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double closeCount = (tempd1 >= 0 && tempd2 >= 0 && (tempd1 - tempd2) >= 0) ? (tempd1 - tempd2)
                : -5;
            // From here on the current sample's value is used as it stands. The matching previous
            // value is read only to keep both tokenizers in step, except for the fault count.
            double poolSize = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double freePoolSize = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double waitThreadCount = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double faultCount = Double.parseDouble(st2.nextToken());
            double lastFaultCount = Double.parseDouble(st1.nextToken());
            double percentUsed = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double percentMaxed = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double useTime = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double waitTime = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double manageConnCount = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());
            double connHandleCount = Double.parseDouble(st2.nextToken());
            tempd2 = Double.parseDouble(st1.nextToken());

            double faultRate = -5;
            // The rate is the rise in fault count divided by timeSinceLastTest. It stays -5 when
            // no time has elapsed, when either count is negative, or when the count dropped. For
            // example, 12 faults now, 6 before and 3 elapsed units give 2.
            double faultDelta = faultCount - lastFaultCount;
            if (timeSinceLastTest > 0 && faultCount >= 0 && lastFaultCount >= 0 && faultDelta >= 0)
               faultRate = faultDelta / timeSinceLastTest;

            System.out.println("allocateCount= " + allocateCount + "freedCount= " + freedCount
                + "createCount= " + createCount + "closeCount= " + closeCount + "poolSize ="
                + poolSize + "freePoolSize= " + freePoolSize + "waitThreadCount = "
                + waitThreadCount + "faultCount =" + faultCount + "percentUsed ="
                + percentUsed + "percentMaxed = " + percentMaxed + "useTime = "
                + useTime + "waitTime= " + waitTime + "manageConnCount = "
                + manageConnCount + "connHandleCount = " + connHandleCount + "faultRate = "
                + faultRate);

            // This order sets the order of the fourteen measures reported for each key.
            aList.add(new Double( allocateCount));
            aList.add(new Double( freedCount));
            aList.add(new Double( createCount));
            aList.add(new Double( closeCount));
            aList.add(new Double( poolSize));
            aList.add(new Double( freePoolSize));
            aList.add(new Double( waitThreadCount));
            aList.add(new Double( faultRate));
            // Percent used is capped at 100; percent maxed is passed on unchanged.
            if (percentUsed > 100) percentUsed = 100;
            aList.add(new Double( percentUsed));
            aList.add(new Double( percentMaxed));
            aList.add(new Double( useTime));
            aList.add(new Double( waitTime));
            aList.add(new Double( manageConnCount));
            aList.add(new Double( connHandleCount));

            System.out.println("WASJCAConnTest: measures added to aList = " + aList);
            addNewMeasure(info, aList);
            System.out.println("WASJCAConnTest: after addNewMeasure()");
            // The baseline moves forward only after the measures are added. If parsing throws, the
            // catch below keeps the old baseline, and the next round compares against it.
            lastMeasure.put(info, measure);
         } catch (Exception e) {
            System.out.println("WASJCAConnTest: Exception line is " + line);
            e.printStackTrace();
         }

      }
   }

   /**
    * Fetches the raw lines for all keys. It returns null on a non-200 status, a timeout, an empty
    * body or any exception. The SSL and plain branches differ in the SSL setup and in the SSL
    * branch dropping duplicate lines.
    */
   private ArrayList returnMeasures() {
      System.out.println("WASJCAConnTest : returnMeasures()");
      ConnectionThread connThread = null;
      int code;
      URL myurl = null;
      boolean flag = false;
      ArrayList data = null;
      HttpURLConnection con = null;
      ArrayList al_measures = new ArrayList();

      String baseUrl = url + targetHost + ":" + webServerPort;
      String measureUrl = null;
      try {
         // The password goes through EgURLEncoder here because only it was not encoded in the
         // constructor. If encoding throws, measureUrl stays null.
         measureUrl = baseUrl
             + "/"
             + uri
             + "?module=j2cModule"
             + "&hostname="
             + serverHostName
             + "&connectorport="
             + connectorport
             + "&user="
             + user
             + "&password="
             + EgURLEncoder.encode(password, "UTF-8")
             + "&server="
             + serverName
             + "&nodename=" + nodeName;
      } catch (UnsupportedEncodingException e1) {
         e1.printStackTrace();
      }

      // The password value is masked before the URL is logged, here and in every error message
      // below.
      System.out.println("Measure url for WASJCAConnTest  = " + String.valueOf(measureUrl).replaceAll("&password=[^&]*", "&password=****"));
      if (isSsl) {
         System.out.println("WASJCAConnTest : isSsl() ");
         // Registers the JSSE provider and the com.sun protocol handler package before the URL is
         // created, so https URLs open through the com.sun.net.ssl HttpsURLConnection whose
         // default factory is set below.
         Security.addProvider(new Provider());

         System.setProperty("java.protocol.handler.pkgs",
             "com.sun.net.ssl.internal.www.protocol");
         SSLSocketFactory factory = null;
         factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

         try {
            KeyManager km[] = null;

            TrustManager tm[] = null;

            SSLContext ctx = SSLContext.getInstance("SSL");
            // Null key and trust manager arrays make the context use the installed defaults.
            ctx.init(km, tm, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());

            myurl = new URL(measureUrl);

            try {
               con = (HttpURLConnection) myurl.openConnection();

               if (user != null) {
                  if (!user.equalsIgnoreCase("none")) {
                     // The header carries the decoded user name and the decrypted password joined
                     // by a colon and Base64-encoded, as Basic authentication requires.
                     String name = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                     BASE64Encoder encoder = new BASE64Encoder();
                     String encoding = encoder.encode(name.getBytes());
                     con.setRequestProperty("Authorization", "Basic " + encoding);
                  }
               }

               // This bounds only the socket connect. Waiting for the response is bounded
               // separately by checkForTimeout.
               con.setConnectTimeout((int) timeout);
               con.connect();
               connThread = new ConnectionThread(con, false);
               code = 0;
               // code and data are read only when the thread finished in time; otherwise code
               // stays 0 and the else branch returns null.
               flag = checkForTimeout(connThread);
               if (flag) {
                  code = connThread.code;
                  data = connThread.data;
               }

               connThread = null;
               // The connection is released before the status is checked, so every return below
               // leaves it closed.
               con.disconnect();
               con = null;
               if (flag && code == 200) {
                  if (data == null || data.size() == 0) {
                     System.out.println(" No data has been receieved so return");
                     return null;
                  }
                  System.out.println(" data s not null");

                  for (int i = 0; i < data.size(); i++) {
                     String measure = (String) data.get(i);
                     // Identical lines are added once, so a repeated key within one response
                     // yields a single sample.
                     if (!al_measures.contains(measure)) {
                        System.out.println("adding measure to al_measures =" + measure);
                        al_measures.add(measure);
                     }
                  }

               } else {
                  System.out.println(" if (!flag || code != 200) ");
                  return null;
               }

            } catch (Exception e) {
               if (con != null) {
                  con.disconnect();
               }
               e.printStackTrace();
               System.out.println("WASJCAConnTest Error " + e.toString() + " " + String.valueOf(myurl).replaceAll("&password=[^&]*", "&password=****"));
               return null;
            }

         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("WASJCAConnTest Error " + e.toString() + " " + String.valueOf(myurl).replaceAll("&password=[^&]*", "&password=****"));
            return null;
         }

      } else {
         System.out.println("WASJCAConnTest : not ssl :");
         try {
            myurl = new URL(measureUrl);

            try {
               con = (HttpURLConnection) myurl.openConnection();

               if (user != null) {
                  if (!user.equalsIgnoreCase("none")) {
                     System.out.println("user is not null");
                     String name = URLDecoder.decode(user) + ":" + EgCrypt.decrypt(password);
                     BASE64Encoder encoder = new BASE64Encoder();
                     String encoding = encoder.encode(name.getBytes());
                     con.setRequestProperty("Authorization", "Basic " + encoding);
                  }
               }

               con.setConnectTimeout((int) timeout);
               con.connect();
               connThread = new ConnectionThread(con, false);
               code = 0;
               flag = checkForTimeout(connThread);
               if (flag) {
                  code = connThread.code;
                  data = connThread.data;
               }

               connThread = null;
               con.disconnect();
               con = null;
               if (flag && code == 200) {
                  if (data == null || data.size() == 0) {
                     System.out.println(" No data has been receieved so return");
                     return null;
                  }
                  System.out.println(" data s not null");

                  // Unlike the SSL branch, duplicate lines are kept here.
                  for (int i = 0; i < data.size(); i++) {
                     String measure = (String) data.get(i);

                     System.out.println("adding measure to al_measures =" + measure);
                     al_measures.add(measure);

                  }

               } else {
                  System.out.println(" if (!flag || code != 200) ");
                  return null;
               }

            } catch (Exception e) {
               if (con != null) {
                  con.disconnect();
               }
               e.printStackTrace();
               System.out.println("WASJCAConnTest Error " + e.toString() + " " + String.valueOf(myurl).replaceAll("&password=[^&]*", "&password=****"));
               return null;
            }

         } catch (Exception e) {
            e.printStackTrace();
            System.out.println("WASJCAConnTest Error " + e.toString() + " " + String.valueOf(myurl).replaceAll("&password=[^&]*", "&password=****"));
            return null;
         }

      }

      System.out.println("The measures from the jsp are " + al_measures);
      return al_measures;
   }

   /**
    * Returns true if the thread finishes before timeout and false otherwise, checking every 250
    * units and shortening the last wait to the time left. With timeout 600 it waits 250 (total
    * 250), then 250 (total 500), then 100 (total 600), and at that point gives up.
    */
   private boolean checkForTimeout(ConnectionThread connThread) {
      // polls the connection thread until it is done or the timeout has elapsed
      long waitedTime = 0;
      long waitTime = 250;
      while (true) {
         suspendForPeriod(waitTime);
         if (connThread.done) {
            return true;
         } else {
            waitedTime += waitTime;
            if (waitedTime >= timeout) {
               // A thread still running at the deadline is interrupted and then stopped, so a hung
               // read does not keep running after the method returns.
               connThread.interrupt();
               Thread.currentThread().yield();
               connThread.stop();
               return false;
            }
            waitTime = (timeout - waitedTime < waitTime) ? timeout - waitedTime
                : waitTime;
            if (waitTime <= 0) {
               connThread.interrupt();
               Thread.currentThread().yield();
               connThread.stop();
               return false;
            }
         }
      }
   }

   /**
    * Formats num as a string with decimalPlace digits, rounding half away from zero by adding half
    * of the last kept unit before cutting off the digits.
    */
   public String round(double num,
       int decimalPlace) {
      // if we have a 0 decimalPlace or less, just round to an int.
      if (decimalPlace <= 0) {
         // With zero or fewer places, 0.5 is added or subtracted according to sign and the result
         // truncated, so -2.5 gives -3 and 2.5 gives 3.
         return ("" + (int) (num + (num > 0 ? 0.5 : -.5)));
      }

      String retval = "";

      // The sign is written first and the rest works on the absolute value, so the truncations
      // below always move toward zero.
      if (num < 0) {
         retval += "-";
         num = -num;
      }

      double toAdd = .5 * Math.pow(10, -decimalPlace);
      double tempA = num + toAdd;
      double fractPart = 0.0;

      if (tempA >= 1.0) {

         long intPart = (long) tempA;
         retval += intPart;
         fractPart = tempA - (double) intPart;
      } else {
         retval += "0";
         fractPart = tempA;
      }

      // Only add the decimal point if it is necessary.
      if (fractPart > 0.0) {
         // Adding one keeps leading zeros of the fraction, which the leading 1 then drops. For
         // 0.05 with two places: 0.055 becomes 1.055, times 100 truncates to 105, and substring(1)
         // gives "05", so the result is 0.05.
         fractPart = fractPart + 1;// add one
         String tempS = "" + (long) (fractPart * Math.pow(10, decimalPlace));

         retval += "." + tempS.substring(1);
      }

      return (retval);

   }

   /**
    * Sleeps for at least period milliseconds in total, going back to sleep when a sleep ends
    * early; exceptions from sleep are only printed.
    */
   private void suspendForPeriod(long period)
   {
           long tempPeriod = period;
           long expiryTime = System.currentTimeMillis() + tempPeriod;

           while (tempPeriod > 0)
           {
               try {Thread.sleep(tempPeriod);} catch (Exception e) {e.printStackTrace();}
               // Recomputed from the fixed deadline, so repeated early wakeups never extend the
               // total wait.
               tempPeriod = expiryTime - System.currentTimeMillis();
           }
   }

}
