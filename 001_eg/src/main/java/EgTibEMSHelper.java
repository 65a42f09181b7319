/*
 * Runs a configured command on a helper thread and splits its output lines into server, durable,
 * queue, topic and connection sections. The sections are cached in a static table keyed by
 * reporting name and port, so every instance in the process shares them. setData refreshes that
 * cache no more than once per measure period for each reporting name, and the getters read one
 * section back from it. setData and each getter lock on the shared syncString, so a getter cannot
 * see a half-updated entry, and a getter only returns data after some setData call for the same
 * key has succeeded.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class EgTibEMSHelper extends GenericTest{
    EgUtilities egu = null;
	String strCommand = "";
	protected long lastTime = 0 ;
	/**
	 * Static time of the last command run for each reporting name, shared by all instances so the
	 * period check in setData holds across them.
	 */
	public static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Static cache from "reportingName:port" to the section table that getMeasures builds; getters
	 * read it and failed runs remove the entry.
	 */
	public static Hashtable final_measures = new Hashtable();
	/**
	 * Lock object shared by every instance; setData and all getters synchronize on it.
	 */
	public static String syncString = new String("TibEMS");
	/**
	 * Section table from the latest getMeasures call; a new table is built on each call, so one
	 * already cached in final_measures is never changed afterwards.
	 */
	protected Hashtable all_values = null;
	String processName = "";
	String rptName = "";
	String cmdlocation = "";
	String cmd = "";
	boolean debug = false;
	/**
	 * Read from the "timeout" parameter and multiplied by 60 in the constructor before it is
	 * handed to the execution thread.
	 */
	long timeout = 5;
	public String testName = "";

	public EgTibEMSHelper(String[] args){
		
		super(args);
		egu = EgUtilities.createInstance();
		cmdlocation = getValueForParam("CommandFile");
		String timeoutStr = getValueForParam("timeout");
		String strDebug = getValueForParam("debug");
        // Only "true" is accepted here; the later check also accepts "yes", so either value turns
        // debug output on, in any case.
        if (getValueForParam("debug") != null && getValueForParam("debug").equalsIgnoreCase("true"))
            debug = true;
        // A missing, blank or non-numeric timeout falls back to 5, so the stored value becomes 300
        // after the multiply below; "2" becomes 120.
        if (timeoutStr != null && timeoutStr.trim().length() != 0) {
			try {
				timeout = Long.parseLong(timeoutStr);
			}
		    catch(Exception e){
				timeout = 5;
			}
		}
		else {
			timeout = 5;
		}

		timeout = timeout * 60;
		rptName = reportingName;
		
		if(strDebug == null){
			debug = false;
		}
		if( strDebug != null &&	((strDebug.equalsIgnoreCase("true")) || (strDebug.equalsIgnoreCase("yes")) )  ){
			debug = true;
		}
		if(rptName == null) rptName = "";
		if(cmdlocation == null){
			cmdlocation = "";	
		}
		else {
			cmdlocation = cmdlocation.trim();
		}
		// processName starts empty, so it ends up equal to the trimmed command location.
		processName = cmdlocation + processName;
		if (debug) System.out.println("processName is "+processName);
		if (System.getProperty("os.name") == null) {
			logToErrorFile("Error","EgTibEMSHelper.constructor","Operating System Name not Found");
			return;
		}
	}

    //
	//-----------------------------------------------
	// Method  : setData()
	// Inputs  : None
	// Outputs : None
	//
	// Description: Executes the configured command through an execution thread and collects its output.
	// This data is then stored in a Hashtable where reportingName:port is the key and value is another hashtable.
	// This inner hashtable contains a statistic's name as key and the ArrayList that has cmd line data regarding that statistic.
	// The final_measures hashtable is persisted between two setData() calls.
	//
	//-----------------------------------------------
    //
	protected void setData(){
		// Runs the command only when enough time has passed since the last run for this reporting
		// name. Otherwise it leaves the cached section table as it is.
		int i = 0;
		synchronized (syncString){
			if (debug) System.out.println("[EgTibEMSHelper].setData() STARTS ===> SanBox ===> "+rptName);
			Hashtable measures = null;
			long c_time = 0;
			long diff = 0;
			long last_time = 0;
			try {
				c_time = System.currentTimeMillis();
				if (debug) System.out.println("[EgTibEMSHelper] ===> "+"Current Time in Millis--->"+c_time);
				Long lastTimeObj = (Long)ht_lastTime.get(rptName);
				if (lastTimeObj != null) {
					last_time = lastTimeObj.longValue();
					diff = c_time-last_time;
					if (debug) System.out.println("[EgTibEMSHelper] ===> "+"Differential Timing--->"+diff);
				}
				else {
					// No previous run recorded, so measures are taken now
					diff = c_time;
				}
			} catch (Exception e) {
				logToErrorFile("Error","EgTibEMSHelper.setData","Last measure time taken not available "+e.toString());
				return;
			}
			if (debug)
				System.out.println("[EgTibEMSHelper] ===> "+"Measure Period value ===> "+measurePeriod);
		    boolean getDataFromQuery=false;
			// Example: with measurePeriod 60000 the threshold is 54000, so a call 50000 ms after
			// the last run skips the command and keeps the old cached measures.
			if (diff>=.9*measurePeriod) {
				getDataFromQuery = true;
		        // The timestamp is stored before the command runs, so a failed or empty run still
		        // blocks another attempt until the next period.
		        last_time = c_time;
				try {
					ht_lastTime.put(rptName,new Long(last_time));
				} catch (Exception e) {
					logToErrorFile("Error","EgTibEMSHelper.setData","Last measure time taken not available "+e.toString());
					return;
				}
			}
			if (getDataFromQuery) {
		 		try {
					if (debug) System.out.println("------------------invoke getMeasures()------------------");
					measures = getMeasures();
					if (debug) System.out.println("-----------invoke getMeasures() completed-----------------------");
					// The key uses rptName, which the getters also use, so they find this entry.
					if(measures!=null){
						final_measures.put(rptName+":"+portNo,measures);
					}
					else {
						//To Handle The getMeasures Returning Null !
						if (final_measures.containsKey(rptName+":"+portNo)) final_measures.remove(rptName+":"+portNo);
						logToErrorFile("Error","EgTibEMSHelper.setData","Measures not available");
					}
		        } catch (Exception e1) {
		            logToErrorFile("Error","EgTibEMSHelper.setData","Measures not found :"+e1.toString());
		        }
		    }
		    if (debug)
			    System.out.println("[EgTibEMSHelper].setData() ENDS ===> SanBox ===> "+rptName);
		}
		System.out.println("final_measures:"+final_measures);
		return;
	}

    //
	//-----------------------------------------------
	// Method  : getMeasures()
	// Inputs  : None
	// Outputs : Hashtable [All statistics' output stored in an Array List]
	//
	// Description: Thread will fetch the latest stats from each queue\topic.
	// Rewrites (modifies) all_values hashtable that has information regarding
	// all queues n topics on the Broker instance.
	//
	//-----------------------------------------------
	//
	public Hashtable getMeasures() {
		//Measures taken from the command output will be stored in the Hashtable all_values that is returned by this function..!!
		all_values = new Hashtable();
        String cmdOutput = "";
        String error = "";
        int exitVal  = -1;
        ArrayList parsedOutput= null;
        ArrayList queueOutputs =new ArrayList();
        ArrayList topicOutputs =new ArrayList();
        ArrayList durableOutputs =new ArrayList();
        ArrayList serverOutputs =new ArrayList();
        ArrayList connectionOutputs =new ArrayList();
        // Only three members of the thread object are used: its Thread t, its done flag and its
        // output list.
        HitachiUSPThread thread;
        try {
            if (debug) System.out.println("[EgTibEMSHelper].getMeasures() ===> Executable Command===>"+cmdlocation);
            thread = new HitachiUSPThread(cmdlocation,timeout,processName);
            if (debug) System.out.println("[EgTibEMSHelper].getMeasures() ===> Going to invoke the Execution Thread "+new Date());
            thread.t.start();
	        // join blocks until the helper thread ends, so the result fields are read only after
	        // it has finished.
	        thread.t.join();
        } catch (Exception e) {
                logToErrorFile("Error","EgTibEMSHelper.execCommand",e.toString());
                return null;
        }
	    ArrayList failure = null;
	    ArrayList output = new ArrayList();
		// If done was not set, parsedOutput stays null and the method returns null.
		if (thread.done) parsedOutput = thread.output;
		if(parsedOutput==null){
			System.out.println("[EgTibEMSHelper].getMeasures command wrong or Command Execution Hangs & Output is null");
			logToErrorFile("Error","EgTibEMSHelper.getMeasures","command wrong or Command Execution Hangs & Output is null");
			return null;
		}
		// Element 1 holds failure lines and element 0 holds output lines. A list with one element
		// leaves output empty, which is rejected just below.
		if (parsedOutput!=null && parsedOutput.size()>1) {
		        failure = (ArrayList)parsedOutput.get(1);
		        // Any failure line discards the cached entry for this reporting name and port and
		        // makes the whole run fail.
		        if (failure != null && failure.size()>0) {
                                if (final_measures.containsKey(reportingName+":"+portNo)) final_measures.remove(reportingName+":"+portNo);
				logToErrorFile("Error","EgTibEMSHelper.execCommand","Command Execution error"+failure);
                                return null;
                    }
                output = (ArrayList)parsedOutput.get(0);
		}
	        if (output == null || output.size() == 0)  {
                        logToErrorFile("Error","EgTibEMSHelper.getMeasures","Empty output from tibems command");
                   return null;
            }
	        try {
	                String data = "";
	                int l = 0;
	                int len = 0;
                    int isServer = 0;
                    int isTopic = 0;
                    int isQueue = 0;
                    int isDurable = 0;
	                int isConnection = 0;
	                int isStatic = 0;
					len = output.size();
					// Each "COMMAND:" line starts a new section; lines are collected into that section's list
					for (int i=0;i<len;i++) {
						data = ((String)output.get(i)).toUpperCase();
						if (data.indexOf("COMMAND: SHOW SERVER")!=-1) {
	                        isStatic = 0;
                            isServer = 1;
                            isTopic = 0;
                            isQueue = 0;
                            isDurable = 0;
	                        isConnection = 0;
	                        l=0;
	                    }
	                    if (data.indexOf("COMMAND: SHOW DURABLES")!=-1) {
	                        isStatic = 0;
                            isServer = 0;
                            isTopic = 0;
                            isQueue = 0;
                            isDurable = 1;
	                        isConnection = 0;
	                        l=0;
	                    }
	                    if (data.indexOf("COMMAND: SHOW QUEUES")!=-1) {
	                        isStatic = 0;
                            isServer = 0;
                            isTopic = 0;
                            isQueue = 1;
                            isDurable = 0;
	                        isConnection = 0;
	                        l=0;
	                    }
	                    if (data.indexOf("COMMAND: SHOW TOPICS")!=-1) {
	                        isStatic = 0;
                            isServer = 0;
                            isTopic = 1;
                            isQueue = 0;
                            isDurable = 0;
	                        isConnection = 0;
	                        l=0;
	                    }
	                    if (data.indexOf("COMMAND: SHOW CONNECTIONS")!=-1) {
	                        isStatic = 0;
                            isServer = 0;
                            isTopic = 0;
                            isQueue = 0;
                            isDurable = 0;
	                        isConnection = 1;
	                        l=0;
	                    }
	                    if (data.indexOf("COMMAND: INFO")!=-1) {
	                        isStatic = 0;
                            isServer = 0;
                            isTopic = 0;
                            isQueue = 0;
                            isDurable = 0;
	                        isConnection = 0;
	                        l=0;
	                    }
	                    if (isServer == 1) {serverOutputs.add(data);}
	                    if (isTopic == 1) {topicOutputs.add(data);}
	                    if (isQueue == 1) {queueOutputs.add(data);}
	                    if (isDurable == 1) {durableOutputs.add(data);}
	                    if (isConnection == 1) {connectionOutputs.add(data);}
	                }
	                // The keys are fixed, and each getter looks up one of them; a section with no
	                // marker in the output is stored as an empty list.
	                all_values.put("QUEUE",queueOutputs);
	                all_values.put("TOPIC",topicOutputs);
	                all_values.put("DURABLE",durableOutputs);
	                all_values.put("SERVER",serverOutputs);
	                all_values.put("CONNECTION",connectionOutputs);
	        } catch (Exception e) {
	                System.out.println("Exception , EgTibEMSHelper.readOutputDatas(), " + e);
	                e.printStackTrace();
	                return null;
	        }
		System.out.println("all_values:"+all_values);
		return all_values;
	}

    //
	//-----------------------------------------------
	// Method  : getQueueData()
	// Inputs  : None
	// Outputs : ArrayList [All queues' output]
	//
	// Description: returns the queue output lines stored for this
	// reporting name and port (call is synchronized)
	//
	//-----------------------------------------------
	//
	protected ArrayList getQueueData() {
		// Returns the cached QUEUE list, the same object held in the cache, or null if setData has
		// not stored an entry for this reporting name and port.
		ArrayList queue_data = null;
		synchronized (syncString){
			try {
				Hashtable curr_data= (Hashtable)final_measures.get(rptName+":"+portNo);
				if(curr_data!=null){
					queue_data=(ArrayList)curr_data.get("QUEUE");
				}
				return queue_data;
			} catch (Exception e) {
				logToErrorFile("Error","EgTibEMSHelper.getPortData","PORT Information not found :"+e.toString());
				return null;
			}
		}
    }

	//
	//-----------------------------------------------
	// Method  : getTopicData()
	// Inputs  : None
	// Outputs : ArrayList [All topics' output]
	//
	// Description: returns the topic output lines stored for this
	// reporting name and port (call is synchronized)
	//
	//-----------------------------------------------
	//
	protected ArrayList getTopicData(){
		// Same lookup as getQueueData, but for the TOPIC section.
		ArrayList queue_data = null;
		synchronized (syncString){
			try {
				Hashtable curr_data= (Hashtable)final_measures.get(rptName+":"+portNo);
				if(curr_data!=null){
					queue_data=(ArrayList)curr_data.get("TOPIC");
				}
				return queue_data;
			} catch (Exception e) {
				logToErrorFile("Error","EgTibEMSHelper.getPortData","PORT Information not found :"+e.toString());
				return null;
			}
		}
	}

	//
	//-----------------------------------------------
	// Method  : getDurableData()
	// Inputs  : None
	// Outputs : ArrayList [All durables' output]
	//
	// Description: returns the durable output lines stored for this
	// reporting name and port (call is synchronized)
	//
	//-----------------------------------------------
	//
	protected ArrayList getDurableData(){
		// Same lookup as getQueueData, but for the DURABLE section.
		ArrayList queue_data = null;
		synchronized (syncString){
			try {
				Hashtable curr_data= (Hashtable)final_measures.get(rptName+":"+portNo);
				if(curr_data!=null){
					queue_data=(ArrayList)curr_data.get("DURABLE");
				}
				return queue_data;
			} catch (Exception e) {
				logToErrorFile("Error","EgTibEMSHelper.getPortData","PORT Information not found :"+e.toString());
				return null;
			}
		}
	}

    //
	//-----------------------------------------------
	// Method  : getServerData()
	// Inputs  : None
	// Outputs : ArrayList [All Server Data ]
	//
	// Description: returns the server specific output lines stored for this
	// reporting name and port (call is synchronized)
	//
	//-----------------------------------------------
	//
	protected ArrayList getServerData(){
		// Same lookup as getQueueData, but for the SERVER section, which includes the "COMMAND:
		// SHOW SERVER" line itself.
		ArrayList server_data = null;
		synchronized (syncString){
			try {
				Hashtable curr_data= (Hashtable)final_measures.get(rptName+":"+portNo);
				if(curr_data!=null){
					server_data=(ArrayList)curr_data.get("SERVER");
				}
				return server_data;
			} catch (Exception e) {
				logToErrorFile("Error","EgTibEMSHelper.getServerData()","Measures not found :"+e.toString());
				return null;
			}
		}
    }

    //
	//-----------------------------------------------
	// Method  : getConnectionData()
	// Inputs  : None
	// Outputs : ArrayList [All Connection Data]
	//
	// Description: returns the connection specific output lines stored for this
	// reporting name and port (call is synchronized)
	//
	//-----------------------------------------------
	//
	protected ArrayList getConnectionData(){
		// Same lookup as getQueueData, but for the CONNECTION section.
		ArrayList connect_data = null;
		synchronized (syncString){
			try {
				Hashtable curr_data= (Hashtable)final_measures.get(rptName+":"+portNo);
				if(curr_data!=null){
					connect_data=(ArrayList)curr_data.get("CONNECTION");
				}
				return connect_data;
			} catch (Exception e) {
				logToErrorFile("Error","EgTibEMSHelper.getConnectionData()","CONNECTION Measures not found :"+e.toString());
				return null;
			}
		}
    }

	
	/**
	 * Replaces every match of pattern in text, searching the unchanged text from right to left.
	 * Edits made at later positions therefore never shift the earlier positions still to be
	 * replaced in the buffer. Because the search runs on the original text, matches inside the
	 * inserted replacement are not replaced again.
	 */
	public static final String replace( String text, String pattern, String replacement) {
		StringBuffer sbuftext = new StringBuffer(text);
		int pos;
		int pattern_len = pattern.length();
		int replace_len = text.length();
		// Example: replace("a.b.c", ".", "::") finds index 3 to give "a.b::c", then index 1 to
		// give "a::b::c", and then the search from index 0 finds nothing.
		while (( pos =  text.lastIndexOf(pattern, replace_len-1)) > -1 ) {
			sbuftext.replace(pos, pos+pattern_len, replacement);
			replace_len = pos;
		}
		return sbuftext.toString();
	}
	
    public static void main(String[] test){
        // Builds one helper from the command-line arguments and runs a single refresh; only the
        // printed cache shows the result.
        EgTibEMSHelper test_mq = new EgTibEMSHelper(test);
        test_mq.setData();
    }
}
