/*
 * For an external agent, this runs as a background thread that traceroutes each configured host
 * and turns each path into a colon-separated list of hop addresses. It then posts those lists to
 * the manager over HTTP. The constructor starts the thread only when no other instance is running,
 * using the static isRunning flag guarded by syncFlag, and run clears the flag when it ends.
 * checkRoutes drives tracing and batching, and xferToMgr sends one batch and sets the success
 * field. Afterwards run reads success to choose the wait before the next pass, which it stores in
 * parent.nextRouteTime.
 */
import com.eg.EgAgentInfo;
import com.eg.EgTraceRoute;

import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import compat.misc.BASE64Encoder;

public class EgAgentRoute extends Thread
{
   private EgMainAgent parent;
   private String entity = "Agent";
   private String whoami = "agent";
   private EgConfigInfo configInfo = new EgConfigInfo(whoami);
   /**
    * Base wait between passes after a successful transfer; shortSleepPeriod replaces it when the
    * last transfer failed or nothing was sent, and run scales either by host count.
    */
   private long longSleepPeriod = 4 * EgConfigInfo.msecPerHour;
   private long shortSleepPeriod = 2 * EgConfigInfo.msecPerHour;
   private EgDateInfo dateInfo = new EgDateInfo();
   /**
    * Result of the most recent xferToMgr call in the current pass; run resets it to false first,
    * so a pass that sends nothing counts as a failure.
    */
   private boolean success = false;

   private String mgrIp = null;
   private String mgrPort = null;

   private String agentOS;

   /**
    * Shared by all instances so that at most one route pass runs at a time; it is read and written
    * only inside synchronized(syncFlag).
    */
   private static boolean isRunning = false;
   private static String syncFlag = "Sync";

   public static void main(String args[])
   {

   }

   public EgAgentRoute(EgMainAgent parent)
   {
      this.parent = parent;

      mgrIp = EgMainAgent.mgrIp;
      mgrPort = EgMainAgent.port;
      agentOS = parent.osType.toLowerCase();

      // Check-and-set under the lock: if a pass is already running, the constructor returns
      // without calling start and the new object does nothing.
      synchronized (syncFlag)
      {
         if (isRunning)
            return;
         isRunning = true;
      }

      start();
   }

   public void run()
   {
      EgAgentInfo agentInfo;

      success = false;

      agentInfo = new EgAgentInfo(whoami);

      if (agentInfo.isExternalAgent())
      {
         // Waits two minutes before tracing; suspendUntilPeriod keeps sleeping through interrupts
         // until the whole period has passed.
         suspendUntilPeriod(2 * EgConfigInfo.msecPerMin);
         String[] uniqueHosts = agentInfo.getUniqueHosts();
         long sleepPeriod = longSleepPeriod;

         if (uniqueHosts != null && uniqueHosts.length > 0)
         {
            checkRoutes(uniqueHosts);
            if (!success)
               sleepPeriod = shortSleepPeriod;
            
            // one sleep period per started batch of 25 hosts, at most a day
            int batches = uniqueHosts.length/25;
            // Example: 60 hosts give 60/25 = 2, plus one = 3 batches, so a successful pass waits 3
            // × 4 h = 12 h and a failed one 3 × 2 h = 6 h; 130 hosts give 6 × 4 h = 24 h before
            // the cap below.
            batches++;
            sleepPeriod = batches*sleepPeriod;
            
            if (sleepPeriod > EgConfigInfo.msecPerDay)
               sleepPeriod = EgConfigInfo.msecPerDay;
         }
         
		 // change next Route Time
         parent.nextRouteTime = System.currentTimeMillis() + sleepPeriod;
      }
      else
		 // change next Route Time
         parent.nextRouteTime = System.currentTimeMillis() + longSleepPeriod;

      // Cleared only after nextRouteTime is set, so a later EgAgentRoute can start the next pass.
      synchronized (syncFlag)
      {
         isRunning = false;
      }

   }

   /**
    * Splits each entry on colons into nickname, host and sno; entries with fewer than three tokens
    * are skipped and tokens past the third are ignored. Records are sent as soon as more than ten
    * are pending, that is at eleven, and a failed batch ends the pass without tracing the
    * remaining hosts.
    */
   private void checkRoutes(String[] uniqueHosts)
   {

      EgTraceRoute traceRt = new EgTraceRoute();
      StringTokenizer tokenizer;
      ArrayList routeList = new ArrayList();

      for (int i = 0; i < uniqueHosts.length; i++)
      {
         tokenizer = new StringTokenizer(uniqueHosts[i], ":");
         if (tokenizer.countTokens() < 3)
            continue;
         String nickname = tokenizer.nextToken().trim();
         String host = tokenizer.nextToken().trim();
         String sno = tokenizer.nextToken().trim();

         Hashtable routeTable = null;

         // The trace call depends on the lowercased OS name: names starting with windows use
         // runTraceForWin, aix and hpux use runTrace with 3 as the fourth argument, and all others
         // use 1.
         if ( agentOS != null && agentOS.startsWith( "windows" ) )
            routeTable = traceRt.runTraceForWin(host, 15, 2);
         else if (agentOS != null && (agentOS.equalsIgnoreCase("AIX") || agentOS.equalsIgnoreCase("HPUX")))
            routeTable = traceRt.runTrace(host, 15, 2, 3, "I", false);
         else
            routeTable = traceRt.runTrace(host, 15, 2, 1, "I", false);
         
         String ipAddr = "";
         String hostnames = "";
         String hostname = "";
         ArrayList hostnameList1 = new ArrayList();

         if (routeTable != null)
         {
            // The table is read by hop number under string keys "1" up to size minus one; missing
            // keys, "*" and empty entries are skipped, and a hop already seen is skipped before
            // any name lookup.
            for (int j = 1; j < routeTable.size(); j++)
            {
               if ((hostname = (String) routeTable.get(Integer.toString(j))) == null)
                  continue;
               if (hostname.equals("*") || hostname.equals(""))
                  continue;
               if (hostnameList1.indexOf(hostname) >= 0)
                  continue;

               hostnameList1.add(hostname);

               // An IP hop is kept as given and only its name is looked up; a name hop is resolved
               // to an address, falling back to the name itself if resolution fails. Either way, a
               // hop equal to the host's nickname is left out.
               if (isIpAddress(hostname))
               {
                  String hopAddr = hostname;
                  hostname = EgInstallInfo.getHostName(hopAddr);
                  if (nickname.equals(hostname))
                     continue;
                  hostnames += hostname;
                  ipAddr += hopAddr;
               }
               else
               {
                  if (nickname.equals(hostname))
                     continue;
                  hostnames += hostname;
                  String hostIpAddress = "";
                  try
                  {
                     hostIpAddress = InetAddress.getByName(hostname).getHostAddress();
                     ipAddr += hostIpAddress;
                  }
                  catch (Exception ex)
                  {
                     ipAddr += hostname;
                  }
               }
               // A separator follows every kept hop except at the last table index, so a path
               // whose final hops were skipped ends with a colon, which is trimmed below.
               if (j != (routeTable.size() - 1))
               {
                  ipAddr += ":";
                  hostnames += ":";
               }

            }

            if (ipAddr.equals(":") || ipAddr.equals(""))
               continue;

            if (ipAddr.endsWith(":"))
               ipAddr = ipAddr.substring(0, ipAddr.length() - 1);

            routeList.add(nickname + ":" + sno + "=" + ipAddr);
            if (routeList.size() > 10)
            {
               if (!xferToMgr(routeList))
                  return;
               routeList = new ArrayList();
            }
         }
         // Pauses half a second between hosts, whether or not the trace produced a route; an
         // interrupt only shortens the pause.
         Thread.yield();
         try
         {
            Thread.sleep(500);
         }
         catch (Exception ex)
         {
         };
      }
      // Sends the final partial batch; its result is not checked here, but it still sets success
      // for run.
      if (routeList.size() > 0)
         xferToMgr(routeList);

   }

   /**
    * Posts one batch to the manager's com.eg.routeupdate path. The body is a line Encrypted=True
    * or Encrypted=False, then one record per line, each passed through EgCrypt.encrypt when
    * encryption is required. Returns true only for an HTTP 200 received within the timeout; a
    * malformed URL returns false without touching success, and every other failure sets success to
    * false.
    */
   private boolean xferToMgr(ArrayList routeList)
   {
      HttpURLConnection conn = null;
      URL url;
      String urlPath = EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port
            + EgConfigInfo.egMgrUrl + "com.eg.routeupdate";

      try
      {
         url = new URL(urlPath);
      }
      catch (MalformedURLException e)
      {
         return false;
      }
      try
      {
         if (EgMainAgent.isProxySet) // Check to see if PROXY IS SET
         {
            int port = 0;
            try
            {
               // A missing or unparsable proxy port leaves port at 0.
               if (EgMainAgent.proxyPort != null)
                  port = Integer.parseInt(EgMainAgent.proxyPort.trim()); // Get
                                                                          // the
                                                                          // port
                                                                          // number
            }
            catch (Exception ex)
            {
            }

                     InetSocketAddress addr = new InetSocketAddress(EgMainAgent.proxyHost, port);
                     Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
                     conn = (HttpURLConnection) url.openConnection(proxy);
                  }
         else
         {
            conn = (HttpURLConnection) url.openConnection();
         }

				// set up connection for writing
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setRequestProperty("Content-Type", "text/html");

         // write data
         PrintWriter out = new PrintWriter(conn.getOutputStream());

         if (EgMainAgent.isEncryptionRequired)
            out.println("Encrypted=True");
         else
            out.println("Encrypted=False");

         for (int i = 0; i < routeList.size(); i++)
         {
            if (EgMainAgent.isEncryptionRequired)
               out.println(EgCrypt.encrypt((String)routeList.get(i)));
            else
               out.println((String)routeList.get(i));
         }
         out.close();
         conn.connect();

         // make a thread to check for response code
         ConnectionThread connThread;

         // ConnectionThread is handed the open connection; checkForTimeout polls its done flag,
         // and code and data are read only after done was seen.
         connThread = new ConnectionThread(conn, false);

         int responseCode = 0;
         ArrayList responseData = null;
         boolean responded;

         responded = checkForTimeout(connThread);

         if (responded)
         {
            responseData = connThread.data;
            responseCode = connThread.code;
         }

         connThread = null;

         // Clean up the connection
         conn.disconnect();
         conn = null;

         if (responded && responseCode == HttpURLConnection.HTTP_OK)
         {
            success = true;
            return true;
         }
         else
         {
            success = false;
            return false;
         }

      }
      catch (Exception e)
         {
         // disconnect
         if (conn != null)
            conn.disconnect();
         success = false;
            return false;
         }
   }

   /**
    * Sleeps until suspendPeriod milliseconds after the call, recomputing the remainder after each
    * sleep so interrupts do not cut the wait short. Each sleep is clamped between
    * EgAgentCommon.minimumSleep and maxSleep, so a remainder below the minimum can lengthen the
    * total wait by up to that minimum.
    */
   private void suspendUntilPeriod(long suspendPeriod)
   {
      long sleepPeriod = suspendPeriod;
      long endTime = System.currentTimeMillis() + sleepPeriod;

      while (sleepPeriod > 0)
      {
         if (sleepPeriod < EgAgentCommon.minimumSleep)
            sleepPeriod = EgAgentCommon.minimumSleep;
         else if (sleepPeriod > EgAgentCommon.maxSleep)
            sleepPeriod = EgAgentCommon.maxSleep;

         try
         {
            Thread.sleep(sleepPeriod);
         }
         catch (InterruptedException e)
         {
         }

         sleepPeriod = endTime - System.currentTimeMillis();
      }
   }

   /**
    * Builds an HTTP Basic authorization value: key and value joined by a colon, Base64-encoded
    * from the platform default charset bytes, and prefixed with "Basic ".
    */
   private String encode(String key, String value)
   {
      String k = key + ":" + value;
      BASE64Encoder encoder = new BASE64Encoder();
      String mykey = encoder.encode(k.getBytes());
      return "Basic " + mykey;
   }

   /**
    * Polls about every 250 ms until the connection thread reports done (true) or the summed
    * elapsed time reaches EgConfigInfo.getResponseCodeTimeout (false, after interrupting and
    * stopping the thread). A negative delta, seen when the system clock moves backwards, also
    * counts as a timeout. Example with a 1000 ms timeout and exact sleeps: four polls add up to
    * 1000 ms, and the fourth returns false unless done was seen first.
    */
   private boolean checkForTimeout(ConnectionThread connThread)
   {
      long opTimeout = EgConfigInfo.getResponseCodeTimeout;
      long sleepTime = 250;
      long startTime, elapsedTime = 0, delta;

      while (true)
      {
         startTime = System.currentTimeMillis();
      suspendUntilPeriod(sleepTime);
         if (connThread.done)
         {
            return true;
         }
         delta = System.currentTimeMillis() - startTime;
         elapsedTime += delta;
         if ((elapsedTime >= opTimeout) || delta < 0)
         {
            // timed out
            connThread.interrupt();
            Thread.yield();
            connThread.stop();
            return false;
         }
         // Timeout is not exceeded yet; do not sleep longer than
         // the time that is left.
         sleepTime = ((opTimeout - elapsedTime) < sleepTime)?
            (opTimeout - elapsedTime):sleepTime;
         if(sleepTime <= 0)
         {
            // Timed out
            connThread.interrupt();
            Thread.yield();
            connThread.stop();
            return false;
         }
      }
   }

   /**
    * True only for exactly four dot-separated tokens that each parse as an integer from 0 to 255.
    * StringTokenizer drops empty tokens, so "1..2.3" fails on count while "1.2.3.4." passes.
    */
   private boolean isIpAddress(String addr)
   {
      int dots, octet;
      StringTokenizer tokenizer;

      tokenizer = new StringTokenizer(addr, ".");
      dots = tokenizer.countTokens();
      if (dots != 4)
         return false;
      dots = tokenizer.countTokens();
      for (int i = 0; i < dots; i++)
      {
         try
         {
            octet = Integer.parseInt(tokenizer.nextToken());
            if (octet > 255 || octet < 0)
               return false;
         }
         catch (Exception ex)
         {
            return false;
         }
      }
      return true;
   }

}
