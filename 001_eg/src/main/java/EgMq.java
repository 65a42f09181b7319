/*
 * Polls an MQ queue manager over a client channel and collects monitoring figures into public
 * fields and hash tables. setAttributes fills the connection properties that every later
 * connection uses; initPcf opens a PCF agent connection that finds the queue manager name and
 * lists queues and channels, while mqConnect opens a second connection by that name for opening
 * and browsing queues. Queue checks open each queue in turn into the single shared queue field,
 * read depth and open counts or browse message headers, then close it. Channel checks merge PCF
 * status replies with include, exclude and system-name filters and track when each channel's
 * reported stamp last changed. The usual order is setAttributes, checkPorts or checkQmgr, the
 * queue and channel checks, then end; most failures are logged through logToErrorFile and leave 0,
 * -1, null or empty results instead of throwing.
 */
import com.egurkha.util.EgUtilities;
import com.ibm.mq.MQC;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.pcf.PCFException;
import com.ibm.mq.pcf.PCFMessage;
import com.ibm.mq.pcf.PCFMessageAgent;
import com.ibm.mq.pcf.PCFParameter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Connections, the open queue and the last results all live in instance fields, so calls on one
 * instance share the same queue handle, connection flags and result tables.
 */
public class EgMq
{
  /**
   * Agent built on qMgr by initPcf and used by discoverQmgr, getQnames, getChannelnames and
   * getChannelStatus; null before the first successful initPcf or after a failed one.
   */
  PCFMessageAgent pcfmessageagent;
  /**
   * Connection to the queue manager named in qmgr; opened by mqConnect, closed by mqDisconnect,
   * and the only connection accessQueue is called on.
   */
  com.ibm.mq.MQQueueManager mqQueueManager;
  
  /**
   * Connection opened with a null name from htProps; it carries the PCF agent and is closed by
   * endPcf or by initPcf's failure path.
   */
  MQQueueManager qMgr = null;
  /**
   * The one open queue; mqOpen and mqOpenPeek overwrite it, mqStats and mqBrowse read it, mqClose
   * closes it, so those reads must happen between an open and its close.
   */
  MQQueue queue;  
  /**
   * Largest number of messages mqBrowse collects, applied only when the queue depth reached
   * messageLimit; a value of 0 or less lifts the cap.
   */
  public int numDDMessages =20;
  public int messageLimit =1000;  
  /**
   * Set by each mqBrowse call, so it reflects only the most recently browsed queue.
   */
  public boolean messageOverLimit = false;

  /**
   * Created on the first log write and reused afterwards.
   */
  EgDateInfo dateInfo = null;
  /**
   * True between a successful initPcf and endPcf; checkChannels and checkQmgr call initPcf only
   * while it is false.
   */
  boolean pcf_init = false;
      
  // Attributes ...
  String host = null;
  int port = -1;
  String srvConn = null;
  String qmgr = null;
  
  // Section Data Vectors ...
  public double qmgr_avail = 0.0;
  /**
   * Connect time in seconds from the last mqConnect; -1 means no connect was measured or the last
   * one failed.
   */
  public double qmgr_resp = -1;
  /**
   * Availability figures are either 0 or 100; checkPorts resets both to 0 before testing.
   */
  public double port_avail = 0.0;
  public double conn_avail = 0.0;

  /**
   * Queue name to Double current depth, written by mqBrowse; the filtered peekQueues variants
   * clear it first.
   */
  public Hashtable messageHash = new Hashtable();
  /**
   * Queue name to the 6-value array from mqStats; each checkQueues call replaces the table.
   */
  public Hashtable qstats = new Hashtable();
  /**
   * Connection properties shared by initPcf, mqConnect and getChannelStatusV6; filled by init.
   */
  private Hashtable htProps = new Hashtable();

  /**
   * Channel name to a 9-value array: slots 0 to 6 hold status parameters, slot 7 the seconds since
   * the channel's stamp changed, slot 8 a copy of slot 4; -5 marks an inactive channel.
   */
  public Hashtable channelstats = new Hashtable();
  
  /**
   * Last queue list from getQnames; refreshed by each peek or check.
   */
  String lqueues[] = null;
  /**
   * Last channel list from getChannelnames; null after a failed lookup.
   */
  String channels[] = null;

    private String user = null;
    private String pass = null;
	private int numQstats = 4; // CURRENT,MAX,OPEN INPUT,OPEN OUTPUT

    /**
     * Matches the length of the channel arrays so printResults prints every slot.
     */
    private int numChannelstats = 9; 
    /**
     * Channel name to the last seen stamp string (two PCF string values joined by a space);
     * compared on each poll to detect a change.
     */
    private Hashtable lastChannelTime = new Hashtable();
    /**
     * Channel name to the wall-clock millisecond when that channel's stamp was first seen or last
     * changed.
     */
    private Hashtable lastChannelSend = new Hashtable();    
    /**
     * True while mqQueueManager is connected; mqPeek checks it to decide whether to open and close
     * its own connection.
     */
    private boolean isQMconnect = false;

  /**
   * Channel filters, set through setChannelAttributes; the flags show whether each list holds at
   * least one pattern.
   */
  boolean ignoreSystemChannels = true;
  ArrayList includeChannelsList = new ArrayList();
  boolean includeChannelsFlag = false;
  ArrayList excludeChannelsList = new ArrayList();
  boolean excludeChannelsFlag = false; 
  /**
   * When false, channels with no status reply are left out unless an include pattern names them.
   */
  boolean showInactiveChannels = true;
  
  
	/**
	 * Opens the named connection and times it; returns false on any failure after resetting the
	 * availability figures, and never throws.
	 */
	private boolean mqConnect()
	{
		try {
            // Millisecond clock read as doubles so the difference divides into fractional seconds
            // below.
            double t1 = System.currentTimeMillis();
            // Logon to the specified queue manager ...
            mqQueueManager = new MQQueueManager (qmgr, htProps);
            double t2 = System.currentTimeMillis();
            qmgr_avail = 100;
            // Example: t1 = 1000 and t2 = 1250 give (250)/1000 = 0.25 seconds.
            qmgr_resp = (t2-t1)/1000;
            isQMconnect = true;
            return true;
          }
          catch (com.ibm.mq.MQException mqe) {
			 logToErrorFile("ERROR","EgMq.mqConnect()","Unable to Connect Queue Manager " + qmgr );
              System.out.println("Error in queue manager connect....");
              System.out.println("QMGR Name : " + qmgr);
              System.out.println("CC   : " + mqe.completionCode);
              System.out.println("RC   : " + mqe.reasonCode);
              mqe.printStackTrace();
			  System.out.println("[EgMq]Mqconnect host:"+host+" "+(new java.util.Date()));
			  System.out.println("[EgMq]Mqconnect Port:"+port+" "+(new java.util.Date()));
			  System.out.println("[EgMq]Mqconnect user:"+user+" "+(new java.util.Date()));
			  System.out.println("[EgMq]Mqconnect srvConn:"+srvConn+" "+(new java.util.Date()));
            // A failed connect reports the queue manager as down with no response time.
            qmgr_avail = 0;
            qmgr_resp = -1;
	        isQMconnect = false;         
            return false;
          }
	 catch(Exception e){		 
		 logToErrorFile("ERROR","EgMq.mqConnect()","Unable to Connect Queue Manager " + qmgr );
		 System.out.println("Error in queue manager connect....");		  
		  System.out.println("QMGR Name : " + qmgr+" "+(new java.util.Date()));
		  System.out.println("[EgMq]Mqconnect host:"+host+" "+(new java.util.Date())) ;
		  System.out.println("[EgMq]Mqconnect Port:"+port+" "+(new java.util.Date())) ; 
		  System.out.println("[EgMq]Mqconnect user:"+user+" "+(new java.util.Date()));
		  System.out.println("[EgMq]Mqconnect srvConn:"+srvConn+" "+(new java.util.Date())) ;
          e.printStackTrace();
		  qmgr_avail = 0;    
		  qmgr_resp = -1;      
	      isQMconnect = false;		  
		      return false;
	  }
      }

	/**
	 * Closes the named connection if one exists; errors are logged and swallowed.
	 */
	private void mqDisconnect()
	{
		try {
			if(mqQueueManager!=null){
			mqQueueManager.disconnect();
			}
          }
          catch (com.ibm.mq.MQException mqe) {
			 logToErrorFile("ERROR","EgMq.mqDisconnect()","Unable to DisConnect Queue Manager " + qmgr );
              System.out.println("Error in queue manager disconnect....");
              System.out.println("QMGR Name : " + qmgr);
              System.out.println("CC   : " + mqe.completionCode);
              System.out.println("RC   : " + mqe.reasonCode);
			  System.out.println("[EgMq]mqDisconnect host:"+host+" "+(new java.util.Date())) ;
			  System.out.println("[EgMq]mqDisconnect Port:"+port+" "+(new java.util.Date())) ; 
			  System.out.println("[EgMq]mqDisconnect user:"+user+" "+(new java.util.Date()));
			  System.out.println("[EgMq]mqDisconnect srvConn:"+srvConn+" "+(new java.util.Date())) ;
              mqe.printStackTrace();
          }
		  catch(Exception e){
		      logToErrorFile("ERROR","EgMq.mqDisconnect()","Unable to DisConnect Queue Manager " + qmgr );
				  System.out.println("Error in QManager disconnect ");
				  System.out.println("[EgMq]mqDisconnect host:"+host+" "+(new java.util.Date())) ;
				  System.out.println("[EgMq]mqDisconnect Port:"+port+" "+(new java.util.Date())) ; 
				  System.out.println("[EgMq]mqDisconnect user:"+user+" "+(new java.util.Date()));
				  System.out.println("[EgMq]mqDisconnect srvConn:"+srvConn+" "+(new java.util.Date())) ;
				  e.printStackTrace();
		  }
		  // Cleared even when disconnect threw, so later mqPeek calls will try a fresh connect.
		  isQMconnect = false;
      }

  /**
   * Reports whether a TCP connection to host and port succeeds within 15000 ms.
   */
  public boolean isOpen() {
   return doesSocketExist(host, port, 15000);
  }

	/**
	 * Starts a TcpHelperThread and polls its done flag every 10 ms; returns its status once done,
	 * or false after about timeout milliseconds, interrupting the helper.
	 */
	private boolean doesSocketExist(String host, int port, int timeout) {
        TcpHelperThread helper = new TcpHelperThread(host, port, timeout);
        long totalSleepTime = 0;
        long sleepPeriod = 10;
        do {
            // Sleeps before the first check, so even an instant result waits at least one 10 ms
            // period.
            suspendForPeriod(sleepPeriod);
            if (helper.done) {
                logToErrorFile("INFO :","EgMq.doesSocketExist()","TcpHelperThread complete the process and status : " + helper.status );                
                return helper.status;
            }
            totalSleepTime += sleepPeriod;
            if (totalSleepTime >= timeout) {                
                // Interrupting the helper asks it to stop; the method returns false without
                // waiting for it to finish.
                helper.interrupt();                
                logToErrorFile("WARNING :","EgMq.doesSocketExist()","totalSleepTime  : " + totalSleepTime +" timeOut: " +timeout+ "  TcpHelperThread interrupt the process and doesSocketExist method returned as  false " );
                Thread.currentThread().yield();               
                helper = null;
                return false;
            }
            // Shrinks the last sleep so the total never passes timeout; e.g. timeout 15005 after
            // 15000 ms sleeps 5 ms instead of 10.
            long maxPeriod = timeout - totalSleepTime;
            sleepPeriod = (maxPeriod < sleepPeriod) ? maxPeriod : sleepPeriod;

        } while (sleepPeriod > 0);        
        helper.interrupt();        
        logToErrorFile("WARNING :","EgMq.doesSocketExist()","sleepTime  : " + sleepPeriod  +"  TcpHelperThread interrupt the process and and doesSocketExist method returned as  false  " );
        Thread.currentThread().yield();
        helper = null;
        return false;
    }
   /**
    * Sleeps until a fixed wake-up time, re-sleeping for the remainder if sleep returns early or is
    * interrupted.
    */
   private void suspendForPeriod(long sleepPeriod) {
        long wakeUpTime = System.currentTimeMillis() + sleepPeriod;
        while (sleepPeriod > 0) {
            try {
                Thread.currentThread().sleep(sleepPeriod);
            } catch (Exception e) {
                logToErrorFile("ERROR :" ,"EgMq.suspendForPeriod()","sleepPeriod  : " + sleepPeriod +"  exception raised in the  Thread.currentThread().sleep method   " );
            }
            // Remaining time recomputed from the clock; zero or negative ends the loop.
            sleepPeriod = wakeUpTime - System.currentTimeMillis();
        }
   }
    /**
     * Sets port_avail to 100 when the TCP port answers, then conn_avail to 100 when a PCF
     * connection over the channel succeeds; a failed step leaves the later figure at 0.
     */
    public void checkPorts()
    {
        port_avail = 0;
        conn_avail = 0;
        if (!isOpen()) return;
		port_avail = 100;
        // initPcf is called even if a PCF connection exists, replacing qMgr and pcfmessageagent
        // with new ones.
        if (!initPcf()) {         
            return;
        }
		conn_avail = 100;
    }


    /**
     * Command-line check: args are host, port, and optionally channel, user and password; runs
     * every check once and prints the tables.
     */
    public static void main(String args[])
    {
        EgMq eg = new EgMq();
        if (args.length < 2) {
          System.out.println("Args: ip port srvrConnection");
          return;
        }
        int port = Integer.parseInt(args[1]);
        // Two args use the default server-connection channel name; three or four use args[2] (a
        // fourth arg is not read); five or more also pass user and password.
        if (args.length < 3) {    
            eg.setAttributes(args[0], port, "SYSTEM.DEF.SVRCONN");
        } else if (args.length < 5) {    
            eg.setAttributes(args[0], port, args[2]);
        } else {    
            eg.setAttributes(args[0], port, args[2], args[3], args[4]);
        }
        eg.checkPorts();
        System.out.println("CheckPorts: " + eg.port_avail + " " + eg.conn_avail);
        // Connects and disconnects once so qmgr_avail and qmgr_resp get measured.
        eg.checkQmgr(true);
        System.out.println("QueueManager: " + eg.qmgr + " " + eg.qmgr_avail + " " + eg.qmgr_resp);
        eg.checkQueues();
        eg.checkChannels();
        // PCF connection is released before printing, since printing only reads the stored tables.
        eg.end();
        eg.printResults(eg.qstats, "*********** QUEUE STATS *************", eg.numQstats);
        eg.printResults(eg.channelstats, "*********** CHANNEL STATS *************", eg.numChannelstats);
    }
    

     /**
      * Prints the first n values of each double-array entry; entries that are null or shorter than
      * n are skipped, so qstats arrays of 6 print only 4 when n is 4.
      */
     public void printResults(Hashtable ht, String s, int n) {
        System.out.println(s);
        Enumeration keys = ht.keys();
        while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         double val[] = (double[])ht.get(key);
         if (val == null) continue;
         if (val.length < n) continue;   
         String values = "";
         for(int i = 0; i < n; i++) {
          values += val[i] + " ";
         }
         System.out.println(key + " --- " + values);  
       }
    }


    /**
     * Rebuilds channelstats from the channel list, one status query per channel, then applies
     * include, exclude, inactive and system filters.
     */
    public void checkChannels()
    {
		try{
         // A fresh table each run, so channels gone from the list do not linger.
         channelstats = new Hashtable();
       
        // Tries one PCF init if none is active and gives up silently when it still fails.
        if (!pcf_init) initPcf();
        if (!pcf_init) return;

        try {
          getChannelnames();
        } catch (Exception ex) {
        logToErrorFile("ERROR","EgMq.checkChannels()","Unable to get Channel Names " + ex.toString());
        }
		 // A failed name lookup leaves channels null and ends the check with an empty table.
		 if (channels == null) {  
            return;
		  }
        for(int i = 0; i < channels.length; i++) {
         String channelName = channels[i].trim();         
         double values[] = getChannelStatus(channelName);   
         
         // Channels with a status reply are stored whatever the include or system filters say;
         // only the exclusion pass below can drop them.
         if (values != null) {
           channelstats.put(channelName, values);
         } else {           
             // For a channel with no status: an include match adds it; otherwise it is added only
             // if not excluded, inactive channels are shown, and it is not an ignored system
             // channel. Example: SYSTEM.X with no include match and ignoreSystemChannels true is
             // not added.
             boolean addFlag = false;
             if (includeChannelToList(channelName)) {
                addFlag = true;
             } else if (!excludeChannelToList(channelName)) {
                if (showInactiveChannels) {              
                 if (!ignoreSystemChannelToList(channelName)) addFlag = true;              
                }
             } 
             if (addFlag) {
                values = getInactiveChannelStatus();
                channelstats.put(channelName, values);
             }  
         }     
        }
        // Delete excluded channels Present in HT ...
        for(int i = 0; i < channels.length; i++) {
         String channelName = channels[i].trim();
         if (excludeChannelToList(channelName)) {
            if (!includeChannelToList(channelName)) {
                channelstats.remove(channelName);
            }
         } 
        }
       
        }catch (Exception ex) {
             logToErrorFile("ERROR","EgMq.checkChannels()","Unable to get Channel Names " + ex.toString());
              ex.printStackTrace();
          }
    }

    /**
     * Chooses the per-channel status path or the single wildcard query of getChannelStatusV6;
     * exceptions from either are printed, not thrown.
     */
    public void checkChannels(boolean v6)
    {
	  try {
        if (!v6) {
          checkChannels();
        } else {
          getChannelStatusV6();
        }
	  } catch(Exception ex)
	  {
		  ex.printStackTrace();
	  }
    }

    /**
     * Returns queue name to browsed message-header lists for every queue; null when no queue
     * manager name or queue list is found, empty when mqConnect fails.
     */
    public Hashtable peekQueues() 
    {
      Hashtable ht = new Hashtable();
        try {
          // Refreshes qmgr through PCF; a failure leaves it null and ends the method below.
          checkQmgr(false);
        } catch (Exception ex) {}
      if (qmgr == null) return null; 
        if (mqConnect()) {        
        
        // Get list of queue names ...
        try {
          lqueues = getQnames();
        } catch (Exception ex) {}
        if (lqueues == null) {
            mqDisconnect();
            return null;
        }    
        
        // Get all the stats for each queue ...
        try {
          for(int i = 0; i < lqueues.length; i++) {
            // mqPeek sees isQMconnect set by the connect above and reuses that connection; an
            // empty or missing list is stored as an empty ArrayList.
            ArrayList ar = mqPeek(lqueues[i]);          
            if (ar == null || ar.size() == 0) ht.put(lqueues[i], new ArrayList());
            else ht.put(lqueues[i], ar);
          }
        } catch (Exception ex) {}

        // An exception in the loop keeps the entries gathered so far and still disconnects.
        mqDisconnect();               
      }
      return ht;
    }

    /**
     * Like peekQueues() but can skip names starting with "system." (case-insensitive) and drop
     * queues matching any filter pattern.
     */
    public Hashtable peekQueues(boolean ignoreSystemFlag, ArrayList filterList) {
      Hashtable ht = new Hashtable();
      String queueName="";
      // Depths recorded by mqBrowse are cleared so the table holds only queues browsed in this
      // call.
      if(messageHash!=null){
      messageHash.clear();
      }
        try {
          checkQmgr(false);
        } catch (Exception ex) {}
      if (qmgr == null) return null; 
      if (mqConnect()) {                
        // Get list of queue names ...
        try {
          lqueues = getQnames();
        } catch (Exception ex) {}
        if (lqueues == null) {
            mqDisconnect();
            return null;
        }             
        // Get all the stats for each queue ...
        try {
          for(int i=0; i < lqueues.length; i++) 
		  {
              if (lqueues[i] == null) continue;
              // Patterns are matched against the trimmed, lowercased name, while the map keys use
              // the name as returned.
              String lqueue = lqueues[i].trim().toLowerCase();
              if (ignoreSystemFlag && lqueue.startsWith("system.")) continue;
              if (filterList != null && filterList.size() > 0) {
                boolean include = false;
              
                for(int j = 0; j < filterList.size(); j++) {
                  String pattern = (String)filterList.get(j);
                  if (EgUtilities.isMatch(lqueue, pattern)) {
                    include = true;                 
                    break;
                  }                  
                }
                // queues matching a pattern are skipped
                if (include) continue;
                ArrayList ar = mqPeek(lqueues[i]);		 
                if (ar == null || ar.size() == 0) ht.put(lqueues[i], new ArrayList());
                else ht.put(lqueues[i], ar);
              } else {           
                 ArrayList ar = mqPeek(lqueues[i]);
                 if (ar == null || ar.size() == 0) ht.put(lqueues[i], new ArrayList());
                 else ht.put(lqueues[i], ar);      
              }
            }          
        } catch (Exception ex) {}   
        mqDisconnect();           

      }
      return ht;
    }

    /**
     * Browses only queues matching at least one pattern; with a null or empty filter list nothing
     * is browsed and an empty map comes back after the connect.
     */
    public Hashtable peekQueues(boolean ignoreSystemFlag, ArrayList filterList, boolean v6) {
      Hashtable ht = new Hashtable();
      String queueName="";
      if(messageHash!=null){
      messageHash.clear();
      }
        try {
          checkQmgr(false);
        } catch (Exception ex) {}
      if (qmgr == null) return null; 
      if (mqConnect()) {                
        // Get list of queue names ...
        try {
          lqueues = getQnames();
        } catch (Exception ex) {}
        if (lqueues == null) {
            mqDisconnect();
            return null;
        }             
        // Get all the stats for each queue ...
        try {
            if (filterList != null && filterList.size() > 0) {
                for(int j = 0; j < filterList.size(); j++) {
                  String pattern = (String)filterList.get(j);
                  // Patterns form the outer loop, so a queue matching two patterns is browsed once
                  // per pattern and the later list replaces the earlier.
                  for(int i = 0; i < lqueues.length; i++) {
                    if (lqueues[i] == null) continue;
                    String lqueue = lqueues[i].trim().toLowerCase();;
                    if (ignoreSystemFlag && lqueue.startsWith("system.")) continue;  
                    if (EgUtilities.isMatch(lqueue, pattern)) {
                       ArrayList ar = mqPeek(lqueues[i]);
                       if (ar == null || ar.size() == 0) {
					   ht.put(lqueues[i], new ArrayList());
					   }
                       else {
					   ht.put(lqueues[i], ar);      
					   }
                     }
                   }
                 }
            }         
        } catch (Exception ex) {}   
        mqDisconnect();           

      }
      return ht;
    }

  /**
   * Fills qstats with mqStats arrays for every queue, opening and closing each queue in turn over
   * one connection.
   */
  public void checkQueues() {
    qstats = new Hashtable();
    // Logon to the specified queue manager ...
        try {
          checkQmgr(false);
        } catch (Exception ex) {}
    if (qmgr == null) return; 
        
    if (mqConnect()) {
      
      // Get list of queue names ...
      lqueues = getQnames();      
      if (lqueues == null) {
          mqDisconnect();
          return;
      }    
      
      // Get all the stats for each queue ...
      for(int i = 0; i < lqueues.length; i++) {
        // A queue that fails to open gets no entry, so absence in qstats means it could not be
        // opened or read.
        if (mqOpen(lqueues[i])) {
          try {
            double stats[] = mqStats(lqueues[i]);
            if (stats != null) {       
               qstats.put(lqueues[i], stats);
            }
          } catch (Exception ex) { ex.printStackTrace(); }
          mqClose(lqueues[i]);
        } else {
			System.out.println("mqOpen failed for queue: "+lqueues[i]);
        }
      }
      mqDisconnect();     
    }
       
  }

  /**
   * Stores mqStats arrays in the field qstats and returns a separate map of non-empty browse
   * lists, skipping system queues when asked and any queue matching a filter pattern.
   */
  public HashMap checkQueues(boolean ignoreSystemFlag, ArrayList filterList) {
    qstats = new Hashtable();
    // This local map shadows the field: stats go to this.qstats, message lists to the returned
    // map.
    HashMap qstats = new HashMap();
    // Logon to the specified queue manager ...
        try {
          checkQmgr(false);
        } catch (Exception ex) {}
    if (qmgr == null) return null; 
        
    if (mqConnect()) {
      
      // Get list of queue names ...
	  lqueues = getQnames();      
      if (lqueues == null) {
          mqDisconnect();
          return null;
      }    
      
      // Get all the stats for each queue ...
      
      String lqueue="";
      for(int i = 0; i < lqueues.length; i++) {
          if (lqueues[i] == null) continue;
          lqueue = lqueues[i].trim().toLowerCase();
          
		  // The trimmed name is written back into lqueues so keys and open calls use it without
		  // padding.
		  lqueues[i]=  (lqueues[i]).trim();
          if (ignoreSystemFlag && lqueue.startsWith("system.")) continue;
          if (filterList != null && filterList.size() > 0) {                
            boolean include = false;              
            for(int j = 0; j < filterList.size(); j++) {
              String pattern = (String)filterList.get(j);
              if (EgUtilities.isMatch(lqueue, pattern)) {
                include = true;                 
                break;
              }                  
            }
            // queues matching a pattern are skipped
            if (include) 
				continue;
          }
          if (mqOpen(lqueues[i])) {
            try {
              double stats[] = mqStats(lqueues[i]);
              if (stats != null) {       
                 this.qstats.put(lqueues[i], stats);
              
			   }
            } catch (Exception ex) { ex.printStackTrace(); }
            // Closed before mqPeek because mqPeek opens the queue again with browse options into
            // the same queue field.
            mqClose(lqueues[i]);
		
			try {
				// Reuses the open connection; an empty queue adds nothing to the returned map.
				ArrayList qc = mqPeek(lqueues[i]);
				if(qc != null && qc.size()>0){
				qstats.put(lqueues[i],qc);				   
				} 		   
			 } catch (Exception ex) { ex.printStackTrace(); }
		   
          } else {                 
			   logToErrorFile("ERROR","checkQueus","Unable to open Queue "+lqueues[i]);
              System.out.println("mqOpen failed for queue: "+lqueues[i]);			 
          }
        }
      mqDisconnect();     
    }
	  // Null when no queue manager name or queue list was found, empty when the connect failed.
	  return qstats;
       
  }

  /**
   * Like checkQueues(boolean, ArrayList) but only queues matching a pattern are read; with no
   * patterns both tables stay empty.
   */
  public HashMap checkQueues(boolean ignoreSystemFlag, ArrayList filterList,boolean v6) {
      qstats = new Hashtable();
      HashMap qstats = new HashMap();    
      try {
          checkQmgr(false);
        } catch (Exception ex) {}
      if (qmgr == null) return null;         
      if (mqConnect()) {      
          // Get list of queue names ...
      lqueues = getQnames();
        if (lqueues == null) {
            mqDisconnect();
            return null;
        }     
        // Get all the stats for each queue ...
        String lqueue = "";          
        if (filterList != null && filterList.size() > 0) {           
            for(int j = 0; j < filterList.size(); j++) {
               String pattern = (String)filterList.get(j);
               // Patterns form the outer loop, so a queue matching several patterns is opened,
               // read and browsed once per match, with later results replacing earlier ones.
               for(int i = 0; i < lqueues.length; i++) {
                    if (lqueues[i] == null) continue;
            lqueue = lqueues[i].trim().toLowerCase();
            lqueues[i] =  (lqueues[i]).trim();
            if (ignoreSystemFlag && lqueue.startsWith("system.")) continue;
                  if (EgUtilities.isMatch(lqueue, pattern)) {          
            if (mqOpen(lqueues[i])) {
                try {
                   double stats[] = mqStats(lqueues[i]);
                   if (stats != null) {       
                     this.qstats.put(lqueues[i], stats);              
                   }                
                  } catch (Exception ex) { ex.printStackTrace(); }
                  mqClose(lqueues[i]);    
				  try {
					  ArrayList qc = mqPeek(lqueues[i]);
					  if(qc != null && qc.size()>0){
					  qstats.put(lqueues[i],qc);
					  }
				   } catch (Exception ex) { ex.printStackTrace(); }
                  				 
                 } else {      
					 logToErrorFile("ERROR","checkQueus","Unable to open Queue "+lqueues[i]);
                 System.out.println("mqOpen failed for queue: "+lqueues[i]);
                 }   		
               }                
            }
         }
      }    
      mqDisconnect();           
      }
      return qstats;
    }


  /**
   * Browses one queue's headers; connects first only if no connection is open and disconnects only
   * in that case. Returns an empty list when qmgr is null or the connect or open fails.
   */
  public ArrayList mqPeek(String qname) {
    
    ArrayList msgs = new ArrayList();
    if (qmgr == null) return msgs;  
    boolean newConn = false;
    if (!isQMconnect) {
      newConn = true;
      if (!mqConnect()) return msgs;
    }   
       
    // The open stores the handle in queue, which mqBrowse then reads.
    if (mqOpenPeek(qname)) {
      try {
        msgs = mqBrowse(qname);
      } catch (Exception ex) { ex.printStackTrace(); }
      mqClose(qname);
    }
    if (newConn) 
	mqDisconnect(); // Disconnect if this method connected.
    return msgs;
  }

  /**
   * Records the queue depth, then browses from the first message onward, collecting one header
   * list per message until a get fails or the cap is reached; reads the already open queue field.
   */
  public ArrayList mqBrowse(String qname) { 
    double curdepth = 0;
    try {
      // A failed depth read leaves 0, which is still stored and compared with messageLimit.
      curdepth = queue.getCurrentDepth();
    } catch (MQException mqe) {
		logToErrorFile("INFO","EgMq.browseQueue for queue" + qname,"MQ exception: CC = " + mqe.completionCode + " RC = " + mqe.reasonCode + " "  + mqe.toString());
        mqe.printStackTrace();
    }catch (Exception e) {
         e.printStackTrace();
     }
     messageHash.put(qname,new Double(curdepth));    
      // Example: depth 1500 with messageLimit 1000 sets the flag, so at most numDDMessages (20)
      // headers are taken; depth 500 browses until a get fails.
      if(curdepth>=messageLimit)
       {
        messageOverLimit=true;
       }
       else
       {
         messageOverLimit=false;
       }
            
     int sindex=0;
    // Options start as browse-first and switch to browse-next after the first message is read.
    MQGetMessageOptions gmo = new MQGetMessageOptions();
    // browse first | wait
    gmo.options = 17;
    // One message object is reused, so it is cleared before each get.
    MQMessage msg =new MQMessage();
    String message="";
    
    ArrayList mHash = new ArrayList();
	boolean exit = false;
    do {
        try{
          msg.clearMessage();
          // Ids are reset on each pass because a get fills them in, and leftover ids would make
          // the next get select by them.
          msg.correlationId = MQC.MQCI_NONE;
          msg.messageId = MQC.MQMI_NONE;
          queue.get(msg, gmo);
          java.util.Date dt = (msg.putDateTime).getTime();              
          message="";
          byte msgid[] = msg.messageId;
          String mid="";
          // keep only printable bytes of the message id
          for(int i = 0; i < msgid.length; i++) {
            if ((msgid[i]>=0 && msgid[i]<=31)|| msgid[i]==127 ) continue;
			char buf1 = (char) msgid[i];
			String s = buf1+"";
			mid += s;
          }
          // Cuts at the first "(" when the text ends with one: "ABC(" becomes "ABC", and "A(B("
          // becomes "A".
          if(mid.endsWith("(")){
            mid=mid.substring(0,mid.indexOf("("));
          }
          
          int end = mid.indexOf("\n"); 
          if(end>=0) {
			 mid = mid.substring(0,end);
		  } 
          // Correlation id bytes are turned into text with the platform default charset.
          String mcid = new String(msg.correlationId);
          // Header layout per message: put time, message id text, correlation id text, put
          // application name, sequence number, user id, length (-1 if it could not be read).
          ArrayList msgArr =new ArrayList();
          msgArr.add(dt);
          msgArr.add(mid.trim());
          msgArr.add(mcid.trim());
          msgArr.add(((msg.putApplicationName).trim()));
          msgArr.add(new Long((msg.messageSequenceNumber)));
          msgArr.add(msg.userId.trim());
          int msglen=-1;
          try {
            msglen = msg.getMessageLength();
          }catch(Exception e){} 
          msgArr.add(new Long(msglen));                            
          mHash.add(msgArr);
          sindex++;
          // browse next | wait
          gmo.options = 33;
           } catch (MQException e){
			  logToErrorFile("INFO","EgMq.browseQueue for queue" + qname,"MQ exception: CC = " + e.completionCode + " RC = " + e.reasonCode + " "  + e.toString());
		   // Any MQ failure, including running out of messages to browse, ends the loop; the
		   // headers read so far are still returned.
		   exit = true;
		   } catch (IOException e2){
		    logToErrorFile("INFO","EgMq.browseQueue For queue" + qname, e2.toString());
			exit =true;
		   }
		   catch (Exception ex){
			   exit = true;
		   }
        // The cap counts successful gets only; without the over-limit flag the loop runs until a
        // get fails.
        if(messageOverLimit)
        { 
           if(sindex>=numDDMessages && numDDMessages >0)
        {
         exit =true;
        }
        }
    } while(!exit);
    return mHash;
  }
  
  /**
   * Releases the PCF connection and clears pcf_init, so the next check builds a new one.
   */
  public void end() {
    endPcf();
  }

  /**
   * Finds the queue manager name over PCF and, when connect is true, times a full connect and
   * disconnect by that name.
   */
  public void checkQmgr(boolean connect) {      
    try {
        if (!pcf_init) initPcf();
    } catch (Exception ex) {
        logToErrorFile("ERROR","EgMq.checkQmgr.initPcf()","Unable to Init PCF " + ex.toString());
        ex.printStackTrace();
    }
    // Results are reset before discovery, so any failure leaves qmgr null, availability 0 and
    // response -1.
    qmgr_avail = 0;
    qmgr_resp = -1;      
    qmgr = null;     
    // Without a PCF connection no name can be found; callers that test qmgr for null then stop.
    if (!pcf_init) return;
      
    // get queue manager name
    discoverQmgr();
    if (qmgr == null) {
        qmgr_avail = 0;
        qmgr_resp = -1;
        return;
  }
    if (connect) { 
      // logon and logoff
      mqConnect();
      mqDisconnect();             
    }       
  }

  /**
   * Sends PCF command 2 asking for parameter 2015 and stores its trimmed string value in qmgr.
   * Returns false on errors; returns true even when the reply lacks that parameter, leaving qmgr
   * null.
   */
  public boolean discoverQmgr() {        
    int attr = 2015;    
    PCFMessage request = null;
    try {
        request = new PCFMessage(2);
        request.addParameter(1001, new int[] { attr });
      } catch (Exception ex) {
      logToErrorFile("ERROR","EgMq.discoverQmgr()","Unable to discover Qmanagers  " + ex.toString());
        System.out.println("Unable to discover Qmanagers ");
        ex.printStackTrace();
        return false;      
    }    
    qmgr = null; 
    try {        
      PCFMessage[] responses = pcfmessageagent.send(request);       
      // Only the first reply is read; an empty reply array throws and is caught below, returning
      // false.
      PCFMessage fpcf = responses[0];          
        Enumeration enum_params = fpcf.getParameters();
        while (enum_params.hasMoreElements()) {            
         PCFParameter p = (PCFParameter)enum_params.nextElement();
          if (p.getParameter() == attr) {
           qmgr = (String)p.getValue();             
           qmgr = qmgr.trim();
        }          
      }             
      return true;
    } catch (PCFException pcfe){
      // The PCF exception's source holds the error replies, each logged and printed.
      PCFMessage[] exceptionResponse = (PCFMessage[])pcfe.exceptionSource;
      for(int i = 0; i < exceptionResponse.length; i++) {
          logToErrorFile("ERROR","EgMq.discoverQmgr()","Unable to discover Qmanagers  " + exceptionResponse[i].toString());
        System.out.println(exceptionResponse[i].toString());
      }
      pcfe.printStackTrace();
         return false;
    } catch (Exception e){
      logToErrorFile("ERROR","EgMq.discoverQmgr()","Unable to discover Qmanagers  " + e.toString());
         e.printStackTrace();
         return false;
    }
    
      
  }

  /**
   * Copies settings into the connection properties. Entries are only added or replaced, so a
   * userID or password from an earlier call stays when a later call passes null or "none" (any
   * case).
   */
  public void init() {
	  try {
      // Hashtable rejects null values, so a null host or channel throws here; the catch logs it
      // and the keys after that point are not set.
      htProps.put ("hostname", host);
      htProps.put ("channel", srvConn);
      htProps.put ("port", new Integer(port));
      if(user!=null && !user.equalsIgnoreCase("none")){
        htProps.put("userID",user);
        }
      if(pass!=null && !pass.equalsIgnoreCase("none")){
        htProps.put("password",pass);
        }
		  } catch (Exception ex) {
          logToErrorFile("ERROR","EgMq.discoverQmgr()","Unable to discover Qmanagers  " + ex.toString());
            ex.printStackTrace();  
        }
      }
  /**
   * Sets target and channel without credentials and refreshes htProps.
   */
  public void setAttributes(String host, int port, String srvConn) {
      this.host = host;
      this.port = port;
      this.srvConn = srvConn;
    init();
      } 
  /**
   * Same as the three-argument form plus credentials; "none" in either is treated like null.
   */
  public void setAttributes(String host, int port, String srvConn, String user, String pass) {
      this.host = host;
      this.port = port;
      this.srvConn = srvConn;
      this.user = user;
      this.pass = pass;
      init();
      }  

    /**
     * Opens a connection with a null queue manager name from htProps and wraps it in a PCF agent;
     * returns false and logs to stdout on failure.
     */
    public boolean initPcf() {
      try {
        qMgr = new MQQueueManager (null,htProps);
        pcfmessageagent = new PCFMessageAgent(qMgr);        
        pcf_init = true;
        return true;
      } catch (PCFException pcfe){
        // A PCF error returns false without clearing qMgr or pcfmessageagent.
        PCFMessage[] exceptionResponse = (PCFMessage[])pcfe.exceptionSource;
        for(int i = 0; i < exceptionResponse.length; i++) 
		{
             System.out.println("[EgMq]initPcf Method():"+exceptionResponse[i].toString());
        }
        pcfe.printStackTrace();                             
           return false;
      } catch (Exception e){
            e.printStackTrace();   
            // Other failures drop the agent and disconnect any half-opened connection so no link
            // is left behind.
            pcfmessageagent = null;              
            if (qMgr != null) {
              try {
                qMgr.disconnect();
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
            qMgr = null;                 
            System.out.println("Message Agent is null!");
               return false;
      }
    }

  /**
   * Disconnects the agent, then the connection it runs on, each step's errors printed and ignored.
   */
  public void endPcf() {
    if (pcfmessageagent != null) {
      try {
        pcfmessageagent.disconnect();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      
    }
    if (qMgr != null) {
      try {
        qMgr.disconnect();
      } catch (Exception ex) {
          logToErrorFile("ERROR","EgMq.endPcf()","Unable to DisConnect Queue Manager " );
		  System.out.println("ERROR   EgMq.endPcf()   Unable to DisConnect Queue Manager " );
          ex.printStackTrace();
      }
      
    }
    pcf_init = false;   
  } 

  /**
   * Accepts the two stamp strings only when both are non-null and each is at least 8 characters
   * after trimming; a 7-character value fails.
   */
  private boolean isValidDateTime(String d, String t) {
      if (d == null || t == null) return false;
      if (d.trim().length() < 8) return false;
      if (t.trim().length() < 8) return false;
      return true;
  }
  private double calcTimeDiff(String ds, String ts, String de, String te) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss");
    double diff = -1;
    if (ds.length() == 0 || ts.length() == 0)  return -1;
    try {  
      Date d1 = sdf.parse(ds + " " + ts);
      Date d2 = sdf.parse(de + " " + te);
      long d1_msec = d1.getTime();
      long d2_msec = d2.getTime();
      diff = ((d2_msec - d1_msec)/1000.0);
    } catch(Exception ex) {        
    }
    return diff;
  } 

  /**
   * Returns the marker row for a channel with no status: -5 in slots 0 to 7 and 0 in slot 8.
   */
  public double[] getInactiveChannelStatus()
	  {
		   double values[] = new double[9];	           
           for(int p = 0; p < values.length; p++) {
            values[p] = -5;// showing inactive channels ...
        }
		       values[8] = 0;
           return values;
         }

    /**
     * Builds the 9-slot row for one channel from two PCF status requests, updating the stamp
     * trackers on the way; returns null when the agent is missing, a request fails, or no known
     * status parameter comes back.
     */
    public double[] getChannelStatus(String channelName) {        
     PCFMessage fpcf = null;
        if (pcfmessageagent == null) return null;  
        double[] values = null;
        double timediff = -1;
        PCFMessage[] responses = null;
        // The two values requested first are read as strings and checked with isValidDateTime as a
        // pair.
        int[] attrs = { 3525, 3524 };
        PCFMessage request = null;
        try {
          request = new PCFMessage (42);       
          request.addParameter (3501, channelName);        
          request.addParameter(1524, attrs);
          try {                   
            responses = pcfmessageagent.send (request);                  
          } catch (PCFException pcfe){                
            logToErrorFile("ERROR","EgMq.getChannelStatus","Unable to add pcf paramter  " + pcfe.toString());
            return null;
          } catch (MQException mqe){
            // After an MQ or I/O error responses stays null, so the read below throws and the
            // method returns null from that catch.
            logToErrorFile("ERROR","EgMq.getChannelStatus","MQExeception   " + mqe.toString());
          } catch (IOException ioe){
            logToErrorFile("ERROR","EgMq.getChannelStatus","IOExeception   " + ioe.toString());
            ioe.printStackTrace();
          }
        } catch (Exception e) {
            logToErrorFile("ERROR","EgMq.getChannelStatus","Unable to add pcf paramter  " + e.toString());
            return null;
        }   
        try {
          String last_ds = (String)responses[0].getParameterValue(attrs[0]);
          String last_ts = (String)responses[0].getParameterValue(attrs[1]);    
          String oh_ds = (String)this.lastChannelTime.get(channelName);       
          String channelattr = null;
          // Slot 7 tracking: a first sighting records now and gives -1; an unchanged stamp gives
          // seconds since it was recorded; a changed stamp records now and gives 0. Example: seen
          // at T, same stamp at T+60 s gives 60.0, new stamp at T+90 s gives 0.
          if (isValidDateTime(last_ds, last_ts)) {
            channelattr = last_ds + " " + last_ts; 
              if (oh_ds == null || channelattr.equals(oh_ds)) {
                  Long lastsend = (Long)this.lastChannelSend.get(channelName);
                  if (lastsend == null) {
                    this.lastChannelSend.put(channelName, new Long(System.currentTimeMillis()));
                    timediff = -1;
                } else {
                    // A negative difference, from the clock moving back, is reported as -1.
                    double timediffsec = System.currentTimeMillis() - lastsend.longValue();
                    timediff = (timediffsec < 0) ? -1 : timediffsec/1000.0;                
                }
            this.lastChannelTime.put(channelName, channelattr);
              } else {
                this.lastChannelSend.put(channelName, new Long(System.currentTimeMillis()));
                this.lastChannelTime.put(channelName, channelattr);
                timediff = 0;
              }
      } else {
        // An invalid stamp forgets the channel's history, so the next valid stamp starts again at
        // -1.
        timediff = -1;
         this.lastChannelTime.remove(channelName);
         this.lastChannelSend.remove(channelName);
       }   
      } catch (Exception e) {
       logToErrorFile("ERROR","EgMq.getChannelStatus","Unable to collect channel last message time  " + e.toString());
       return null;
      }
         
        try {
          // The second request names only the channel, and every parameter in the first reply is
          // scanned.
          request = new PCFMessage(42);        
          request.addParameter(3501,channelName);          
          try {          
                responses = pcfmessageagent.send(request);      
            } catch(Exception e2) {
                logToErrorFile("ERROR","EgMq.getChannelStatus","Unable to collect channel status  " + e2.toString());
                return null;
            }
                   
            // Slots start at 0, so a known parameter absent from the reply reads as 0 rather than
            // -5.
            values = new double[9];
            for(int i = 0; i < values.length; i++) {
            values[i] = 0;
            }       
            values[7] = timediff;
                PCFMessage fpcf1 = responses[0]; //we expect just 1 message from the above query
                Enumeration enum_params1 = fpcf1.getParameters();
                boolean foundit = false;
                while (enum_params1.hasMoreElements()) {                    
                PCFParameter p = (PCFParameter)enum_params1.nextElement();
                int pnum = -1;
                double pval = -1;
                try { 
                    pnum = p.getParameter();
                    // Only the seven listed parameter numbers are used; a value that is not an
                    // Integer throws and is skipped.
                    if (pnum != 1539 && pnum != 1538  && pnum != 1536  && pnum != 1535
                    && pnum != 1527 && pnum != 1531 && pnum != 1534) continue;
                    pval = ((Integer)p.getValue()).intValue();
                } catch (Exception ex) {
                    continue;
                }
                if (pnum == 1539) {
                    foundit = true;
                    values[0] = pval;
                } else if (pnum == 1538) { 
                    foundit = true;
                    values[1] = pval;
                } else if (pnum == 1536) {
                    values[2] = pval;
                    foundit = true;
                } else if (pnum == 1535) { 
                    values[3] = pval;
                    foundit = true;
                } else if (pnum == 1527) { 
                    foundit = true;
                    values[4] = pval;
                    // Slot 8 keeps a copy of the parameter 1527 value alongside slot 4.
                    values[8] = pval;
                } else if (pnum == 1531) { 
                    foundit = true;
                    values[5] = pval;
                } else if (pnum == 1534) {                             
                    values[6] = pval;
                    foundit = true;
                }                    
                }
                if (!foundit) return null;
        } catch (Exception e) {
                logToErrorFile("ERROR","EgMq.getChannelStatus","Unable to channel details  " + e.toString());
            return null;
        } 
        return values;     
    }

    /**
     * Lists channel names with PCF command 20 (name "*", parameter 1511 set to 5) and stores them
     * in channels; returns null and logs on any failure.
     */
    public String[] getChannelnames() {
    this.channels = null;
      try {
        PCFMessage request = new PCFMessage(20);
        request.addParameter(3501, "*");
        request.addParameter(1511, 5);
        PCFMessage[] responses = pcfmessageagent.send(request);
        PCFMessage fpcf = responses[0];          
        // Only the first reply is read, and its parameter 3012 is expected to be a String array.
        this.channels = (String[])fpcf.getParameterValue(3512);
        return this.channels;
    } catch (PCFException pcfe){
          logToErrorFile("ERROR","EgMq.getChannelnames","Unable to get channel names  " + pcfe.toString());
       PCFMessage[] exceptionResponse = (PCFMessage[])pcfe.exceptionSource;
       for(int i = 0; i < exceptionResponse.length; i++) {
           System.out.println(exceptionResponse[i].toString());
       }
    } catch (MQException mqe){
           logToErrorFile("ERROR","EgMq.getChannelnames","Unable to get channel names  " + mqe.toString());
       mqe.printStackTrace();
    } catch (IOException ioe){
          logToErrorFile("ERROR","EgMq.getChannelnames","Unable to get channel names  " + ioe.toString());
       ioe.printStackTrace();
    }catch (Exception e){
          logToErrorFile("ERROR","EgMq.getChannelnames","Unable to get channel names  " + e.toString());
       e.printStackTrace();
    }
    return this.channels;             
    }

    /**
     * Lists queue names with PCF command 18 (name "*", parameter 20 set to 1); returns the names
     * from the first reply, or null after logging any failure.
     */
    public String[] getQnames() {
    try {
        PCFMessage request = new PCFMessage(18);
        request.addParameter(2016, "*");
        request.addParameter(20, 1);        
        PCFMessage[] responses = pcfmessageagent.send(request);
        PCFMessage fpcf = responses[0];
        String qnames[] = (String[])fpcf.getParameterValue(3011);       
        return qnames;
      } catch (PCFException pcfe){
           logToErrorFile("ERROR","EgMq.getQnames","Unable to get channel names  " + pcfe.toString());
         System.out.println ("PCF error: " + pcfe);
         pcfe.printStackTrace();
      } catch (MQException mqe){
           logToErrorFile("ERROR","EgMq.getQnames","Unable to get channel names  " + mqe.toString());
         System.out.println (mqe);
      } catch (IOException ioe){
         logToErrorFile("ERROR","EgMq.getChannelnames","Unable to get channel names  " + ioe.toString());
         System.out.println (ioe);
      }catch (Exception e){
         logToErrorFile("ERROR","EgMq.getChannelnames","Unable to get channel names  " + e.toString());
         e.printStackTrace();
      }
    return null;
    }

    /**
     * Reads six figures from the open queue field: current depth, maximum depth, open input count,
     * open output count, get-inhibit value and put-inhibit value. Returns null when no queue is
     * open.
     */
    private double[] mqStats (String qname) {
      double[] values = null;
      long curdepth = -1;
      long maxdepth = -1;      
      long oic = -1;   
      int ig = -1;
      int ip = -1;
      long ooc = -1;           
    if ( queue == null )  return values;
    try {
        curdepth = queue.getCurrentDepth();
        maxdepth = queue.getMaximumDepth();
        oic = queue.getOpenInputCount();
        ooc = queue.getOpenOutputCount();
          ig= queue.getInhibitGet();
          ip= queue.getInhibitPut();
          System.out.println("Qname :"+qname+"  ,Get message state :"+ig+"  ,Put message state :"+ip);
    } catch (Exception e) {                
        // If any read fails, all six slots become -1 so callers still get a full-length array.
        values = new double[6];
        for(int i = 0; i < values.length; i++) {
        values[i] = -1;
        }            
        return values;
    }
    values = new double[6];
    values[0] = curdepth; 
    values[1] = maxdepth;  
    values[2] = oic; 
    values[3] = ooc;
    values[4]= ig;
    values[5]= ip;
    return values;
  }

  /**
   * Opens qname for browsing into the shared queue field; false on failure, with details printed.
   */
  private boolean mqOpenPeek (String qname) {
    try {
        // input shared | browse | inquire
        int openOptions=42;
        queue = mqQueueManager.accessQueue(qname, openOptions, null, null, null);
        return true;
    } catch (MQException mqe) {
        System.out.println("Error in opening queue ....");
        System.out.println("Queue Name : " + qname);
        System.out.println("CC   : " + mqe.completionCode);
        System.out.println("RC   : " + mqe.reasonCode);
        mqe.printStackTrace();
        return false;
    }catch(Exception e){
    e.printStackTrace();
    return false;
    }
    
  }

  /**
   * Opens qname for browse and inquiry into the shared queue field, used before mqStats; false on
   * failure.
   */
  private boolean mqOpen (String qname) {
    try {
      // browse | inquire
      int openOptions = 40;     
     queue = mqQueueManager.accessQueue(qname, openOptions, null, null, null);
      return true;
    } catch (MQException mqe) {
          System.out.println("Error in opening queue ....");
        System.out.println("Queue Name : " + qname);
        System.out.println("CC   : " + mqe.completionCode);
        System.out.println("RC   : " + mqe.reasonCode);
        mqe.printStackTrace();
        return false;
    }catch(Exception e){
      e.printStackTrace();
      return false;
    }
    
  }

  /**
   * Closes whatever queue the field holds; qname is used only in error output, and the field keeps
   * its reference after closing.
   */
  private void mqClose(String qname) {
    try {
        if (queue != null) queue.close();
      } catch (MQException mqe) {
          System.out.println("Error in closing queue ....");
        System.out.println("Queue Name : " + qname);
        System.out.println("CC   : " + mqe.completionCode);
        System.out.println("RC   : " + mqe.reasonCode);
        mqe.printStackTrace();
    }catch(Exception e){}
  }

    /**
     * The flags are recomputed on every call, so passing an empty or null list on a later call
     * clears an earlier filter's flag along with replacing the list.
     */
    public void setChannelAttributes(boolean showInactiveChannels, boolean ignoreSystemChannels, ArrayList includeChannelsList, ArrayList excludeChannelsList) {
        this.ignoreSystemChannels = ignoreSystemChannels;
        this.includeChannelsList = includeChannelsList;
        this.excludeChannelsList = excludeChannelsList;
        this.showInactiveChannels = showInactiveChannels;
        this.includeChannelsFlag = false;
        this.excludeChannelsFlag = false;
        if (includeChannelsList != null) {
            if (!includeChannelsList.isEmpty() && includeChannelsList.size() > 0) {
              this.includeChannelsFlag = true;
            }
        }
        if (excludeChannelsList != null) {
          if (!excludeChannelsList.isEmpty() && excludeChannelsList.size() > 0) {
              this.excludeChannelsFlag = true;
            }
        }
    }
    
    /**
     * True when an include list is active and the trimmed, lowercased name matches any of its
     * patterns through EgUtilities.isMatch.
     */
    private boolean includeChannelToList(String channelName) { 
      boolean addFlag = false;
      if (this.includeChannelsFlag) {                
        for(int chIndex = 0; chIndex <  this.includeChannelsList.size(); chIndex++) {
          for(int lsvrIndex=0; lsvrIndex < this.includeChannelsList.size(); lsvrIndex++) {
                        String pattern = (String)this.includeChannelsList.get(lsvrIndex);
                        if (EgUtilities.isMatch(channelName.trim().toLowerCase(), pattern)) { 
                            addFlag = true;                     
            }
          }
        }
       }
       return addFlag;
    }
    /**
     * True when an exclude list is active and the trimmed, lowercased name matches any of its
     * patterns.
     */
    private boolean excludeChannelToList(String channelName) { 
      boolean addFlag = false;
      if (this.excludeChannelsFlag) {                
        for(int chIndex = 0; chIndex <  this.excludeChannelsList.size(); chIndex++) {
          for(int lsvrIndex=0; lsvrIndex < this.excludeChannelsList.size(); lsvrIndex++) {
                        String pattern = (String)this.excludeChannelsList.get(lsvrIndex);
                        if (EgUtilities.isMatch(channelName.trim().toLowerCase(), pattern)) { 
                            addFlag = true;                     
            }
          }
        }
       }
       return addFlag;
    }

    /**
     * True only when system channels are ignored and the name starts with "system." in any case.
     */
    private boolean ignoreSystemChannelToList(String channelName) { 
      boolean system_channel = false;
      String chl = channelName.trim().toLowerCase();
      if (ignoreSystemChannels && chl.startsWith("system.")) system_channel = true;
       return system_channel;
    }

    /**
     * Gathers all channel statuses in one wildcard PCF query over its own connection, then adds
     * inactive rows and removes excluded channels like checkChannels. Connection errors are
     * rethrown, and PCF errors are rethrown unless the reason code is 3065.
     */
    public void getChannelStatusV6() throws Exception
    {
        int rc = 0;           
        this.channelstats = new Hashtable();
        String ds = "";
        String ts = "";
        String name = ""; 
        PCFMessage msg;
        PCFMessageAgent v6Agent = null; 
        MQQueueManager v6qm = null;
        double timeDiff = -1;
        
    // Command 42 for every channel, with parameter 1523 set to 1011 and an explicit list of wanted
    // attributes.
    msg = new PCFMessage(42);        
    msg.addParameter(3501,"*");
    msg.addParameter(1523,1011);      
    int[] attrs = { 3501, 3506, 1534, 3525, 3524, 1527, 1539, 1538, 1536, 1535, 1531 };
    msg.addParameter (1524, attrs);          
      
    try {  
       
      // A separate connection and agent, closed in the finally block, so the shared PCF fields are
      // neither used nor changed.
      v6qm = new MQQueueManager(null,this.htProps);
      v6Agent = new PCFMessageAgent(v6qm);
    } catch(Exception e){
        if (v6qm != null) {
            try {
                v6qm.disconnect();
            } catch (Exception me) {
                me.printStackTrace();
            }
        }
        // Closes any half-opened connection before passing the failure to the caller.
        throw e;
    } 
    try {               
        PCFMessage[] pcfResponses = v6Agent.send(msg);
        for(int i=0; i<pcfResponses.length; i++) {           
            try {
                name = pcfResponses[i].getStringParameterValue(3501).trim();              
            } catch (Exception ex) { 
                System.out.println("channel name is null");
                continue;
            }
            // Several replies for one name keep only the first; blank or unreadable names are
            // skipped.
            if(name != null &&  name.trim().length() !=0 &&
            !this.channelstats.containsKey(name)) { 
                double values[] = new double[9];
                    String connname = ""; 
                    try {              
                        connname = pcfResponses[i].getStringParameterValue(3506);
                    } catch (Exception ex) {  }
                         
                    try {
                      ds = pcfResponses[i].getStringParameterValue(3525);
                      ts = pcfResponses[i].getStringParameterValue(3524);
                    } catch (Exception ex) { 
                    ex.printStackTrace();
                    }
                
            // Each status value defaults to -5 and keeps it when the reply lacks that parameter,
            // unlike getChannelStatus, which leaves 0.
            int msgCount = -5;
            int bytesSent = -5;
            int bytesReceived = -5;
            int batches = -5;
            int maxInstances = -5;
            int netTime = -5;
            int exitSize = -5;
            
            try {
                msgCount = pcfResponses[i].getIntParameterValue(1539);
            } catch (Exception ex) { }
            values[0]= msgCount;
            try {
                bytesSent = pcfResponses[i].getIntParameterValue(1538);
            } catch (Exception ex) { }
            values[1] = bytesSent;
            try {
                bytesReceived = pcfResponses[i].getIntParameterValue(1535);
            } catch (Exception ex) { }
            values[3] = bytesReceived;
            try {
                batches = pcfResponses[i].getIntParameterValue(1536);
            } catch (Exception ex) { }
            values[2] = batches;
            try {
                maxInstances = pcfResponses[i].getIntParameterValue(1527);
            } catch (Exception ex) { }
            values[4] = maxInstances;
            values[8] = maxInstances;
            try {
                netTime = pcfResponses[i].getIntParameterValue(1531);
            } catch (Exception ex) { }
            values[5] = netTime;
            try {
                exitSize = pcfResponses[i].getIntParameterValue(1534);
            } catch (Exception ex) { }
            values[6] = exitSize;

            // Same stamp tracking as getChannelStatus: -1 on a first sighting or invalid stamp, 0
            // when it changed, otherwise seconds since the last change.
            if (isValidDateTime(ds, ts)) {
              String channelattr = ds + " " + ts; 
              String oh_ds = (String)this.lastChannelTime.get(name);
              if (oh_ds == null || channelattr.equals(oh_ds)) {
                  Long lastsend = (Long)this.lastChannelSend.get(name);
                  if (lastsend == null) {
                    this.lastChannelSend.put(name, new Long(System.currentTimeMillis()));
                    timeDiff= -1;
                } else {
                    double timediffsec = System.currentTimeMillis() - lastsend.longValue();
                    timeDiff = (timediffsec < 0) ? -1 : timediffsec/1000.0;                
                }
            this.lastChannelTime.put(name, channelattr);
              } else {
                this.lastChannelSend.put(name, new Long(System.currentTimeMillis()));
                this.lastChannelTime.put(name, channelattr);
                timeDiff= 0;
              }
            } else {
              timeDiff  = -1;
                this.lastChannelTime.remove(name);
                this.lastChannelSend.remove(name);
            } 
            values[7] = timeDiff;          
            this.channelstats.put(name, values);
            

        } 
    }
    // This local list shadows the channels field, which is left unchanged.
    String channels[] = null;
        try {
        PCFMessage request = new PCFMessage(20);
        request.addParameter(3501, "*");
        request.addParameter(1511, 5);
        PCFMessage[] responses = v6Agent.send(request);
        PCFMessage fpcf = responses[0];          
        channels = (String[])fpcf.getParameterValue(3512);
      } catch (PCFException pcfe){
        logToErrorFile("ERROR","v6ChannelNames","Unable to get channel names  " + pcfe.toString());
       PCFMessage[] exceptionResponse = (PCFMessage[])pcfe.exceptionSource;
       for(int i = 0; i < exceptionResponse.length; i++) {
           System.out.println(exceptionResponse[i].toString());
       }
    } catch (MQException mqe){
           logToErrorFile("ERROR","v6ChannelNames","Unable to get channel names  " + mqe.toString());
       mqe.printStackTrace();
    } catch (IOException ioe){
          logToErrorFile("ERROR","v6ChannelNames","Unable to get channel names  " + ioe.toString());
       ioe.printStackTrace();
    }catch (Exception e){
          logToErrorFile("ERROR","v6ChannelNames","Unable to get channel names  " + e.toString());
       e.printStackTrace();
    }
    
        if (channels != null && channels.length > 0) {
            // One array is put for every inactive channel, so all those entries share it and a
            // change to one shows in all.
            double values[] = new double[9];
            //uninitialize(inactive)
            for(int i = 0; i < values.length; i++) {
              values[i] = -5;
            }
            // Inactive rows here have 0 in slots 4 and 8 and -5 elsewhere, unlike
            // getInactiveChannelStatus, which zeroes only slot 8.
            values[4] = 0;
            values[8] = 0;
          // Add Included Channels missing in Channel List     
          for(int i = 0; i < channels.length; i++) {
              String chl = channels[i].trim();              
              boolean addFlag = false;
              // Channels that already have a status row are not replaced by the inactive marker.
              if (!this.channelstats.containsKey(chl)) {
                 System.out.println("v6ChannelName  :"+chl);
                 if (includeChannelToList(chl)) {
                    addFlag = true;
                 } else if (!excludeChannelToList(chl)) {
                    if (showInactiveChannels) {
                        if (!ignoreSystemChannelToList(chl)) addFlag = true;                
                    }
                 }
              }  
              if (addFlag) {
                this.channelstats.put(chl, values);
              }        
          }
          // Delete excluded channels Present in HT ...
          for(int i = 0; i < channels.length; i++) {
            String chl = channels[i].trim();
            if (excludeChannelToList(chl)) {
                if (!includeChannelToList(chl)) {
                  this.channelstats.remove(chl);
                }
            } 
          }
       }
    
    }
    catch(PCFException pcf) {      
      // Reason 3065 only prints the trace, keeping whatever rows were built; any other reason goes
      // back to the caller.
      int reason = pcf.reasonCode;
    switch(reason){
         case 3065:
         pcf.printStackTrace();
         break;
         default:
         System.out.println("PCF Exception NOT!! handled in ChannelStatus");  
         throw pcf ;
       
    }     
    }
    finally {
        // Agent and connection are released on every exit path, each disconnect error printed and
        // ignored.
        if(v6Agent!=null) {
            try {
                v6Agent.disconnect();
                v6Agent = null;
            } catch(Exception me) {
              me.printStackTrace();
            }  
        }
        if(v6qm!=null) {
            try {
                v6qm.disconnect();
                v6qm = null;
            } catch(Exception me) {
              logToErrorFile("ERROR","EgMq.getChannelStatusV6()","Unable to DisConnect Queue Manager " );
			  System.out.println("ERROR   EgMq.getChannelStatusV6()   Unable to DisConnect Queue Manager ");
              me.printStackTrace();
            }   
        }
    } 

  }


  /**
   * Appends one line of date, level, source and message to the agent error file, opening and
   * closing it on every call; synchronized so lines from parallel calls do not interleave.
   */
  public synchronized void logToErrorFile(String level,String classname,String message)
{
    if(dateInfo == null){
        dateInfo = new EgDateInfo();
        }
        // The text from egetDate prefixes every line.
        String date= dateInfo.egetDate();
        PrintWriter out;
        
    EgConfigInfo conf = new EgConfigInfo("agent");
        try{
    // Append mode keeps earlier entries; if the file cannot be opened, the message is dropped
    // after a note on stderr.
    out = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
           }
                   catch(Exception e)
                   {
                     System.err.println("Cannot open log file ");
                      return;
                        }
                
                   out.println(new String(date +" "+level +" "+classname +": "+message));
                   out.close();
       
}
 
  
} // End of Main Class
