/*
 * Turns each JRun server's metrics log in `<homeDir>/logs` into eight per-server request and
 * throughput measures. computeMeasures refreshes the server list at most once an hour and keeps
 * three lists that run parallel to it: current file times, last file times and a first-pass flag
 * per server. For each server, CheckForUpdate compares the log's modification time with the last
 * one seen. When the log has changed, its last line is tokenized, averages and rates are derived,
 * and setMeasures reports one row under the server name. Unchanged, unreadable or non-metric logs
 * report -1 for every measure.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class JRunServiceTest extends GenericTest{
    /**
     * Results of the latest parse for the server being processed; computeMeasures overwrites them
     * for each server in turn, so they hold that server's values only while setMeasures runs.
     */
    double avgQueueingTime;
	double avgProcTime ;
	double srvResponceTime ;
	double bytesReadRate; 
	double bytesWrittenRate; 
	double totalTimeInDelayState;
	double requestDelayCount; 
	double requestDroppedCount;
	double requestHandledTime;
	double requestHandledCount;
	String homeDir  =null;
	String temp  =null;
	String fileName = null;
    String [] servList = null;
	String serverName  =null;
    String line  =null;
	StringTokenizer st;
    File f=null;
    BufferedReader data;
	long lastModifiedTime, newTime;
	long startTime;
	boolean flag=true;
	/**
	 * Index of the current server, shared between computeMeasures' loop and CheckForUpdate, which
	 * reads it instead of taking it as an argument.
	 */
	int i;
	EgDateInfo date = new EgDateInfo();
	boolean debug= false;
	/**
	 * These three lists are indexed like servList; they are emptied and refilled whenever servList
	 * is rebuilt so the positions stay aligned.
	 */
	ArrayList lastModifiedTimeList=new ArrayList();
	ArrayList currentModifiedTimeList=new ArrayList();
	ArrayList flagList = new ArrayList();
	ArrayList measureList=null;
	boolean firstTime=true;
	/**
	 * One hour in milliseconds, 3,600,000, used as the server-list refresh interval.
	 */
	long msecPerHour= 60*60*1000;

	/**
	 * Runs five test cycles 20 seconds apart; any exception from a cycle is swallowed so the
	 * remaining cycles still run.
	 */
	public static void main(String args[]) {
		JRunServiceTest test = new JRunServiceTest(args);
		Hashtable parmList = new Hashtable(); 
		
		for(int i=0;i<5;i++){
			try{
				test.executeTest();
				Thread.sleep(20000);
			}catch(Exception e){}
		}
	}
	public JRunServiceTest(String args[]) {
        super(args);
		// Eight matches the eight values setMeasures adds per server.
		setMeasureCount(8);
		startTime=0;
		// Arguments are positional: args[1] host, args[3] port, args[5] homeDir; homeDir is read
		// from args[5] only when six or more arguments are passed.
		if( args.length >= 2 && args[0].equalsIgnoreCase("-host") ){
			if( args.length > 2 && (!args[2].equalsIgnoreCase("-port")) ){
				usage();
				return;
			}

			if( args.length > 4 && (!args[4].equalsIgnoreCase("-homeDir")) ){
				usage();
				return;
			}
			else if( args.length > 5 ) homeDir = args[5];
		}
		else {
			usage();
			return;
		}
	}
	public void usage(){
		System.err.println("Usage: JRunThreadTest -host <targetHost> -port <Port> -homeDir <homeDir> ");
	}

	/**
	 * Stores f's current modification time at slot i and returns true only if it is later than the
	 * stored last time, which then becomes the new baseline; equal or older times return false.
	 */
	public synchronized boolean CheckForUpdate(File f){
		
		currentModifiedTimeList.set(i,new Long(f.lastModified()));
		
		if(debug) System.out.println("currentModifiedTimeList :"+currentModifiedTimeList.get(i)+" lastModifiedTimeList:"+lastModifiedTimeList.get(i));

		if( ((Long)currentModifiedTimeList.get(i)).longValue() > ((Long)lastModifiedTimeList.get(i)).longValue()){
			lastModifiedTimeList.set(i,currentModifiedTimeList.get(i));
			return true;
        }
        else return false;

	}

	/**
	 * Removes the head element once per original size, leaving the list empty.
	 */
	public void cleanUpArrayList(ArrayList a){
		int s=a.size();
		for(int j=0;j<s;j++ )
			 a.remove(0);
	}

	/**
	 * Requires "homeDir" in parmList and returns with an error message if it is absent, so the
	 * constructor's homeDir is always replaced here.
	 */
	public void computeMeasures(Hashtable parmList) {
	      
		measureList = new ArrayList();

		if(!parmList.containsKey("homeDir")){
			setErrorMessage("Home path to JRun server has not been passed");
			return;
		}
		else homeDir=(String)parmList.get("homeDir");

		// True on the first call (startTime 0) or once more than 3,600,000 ms have passed; the
		// server list is rescanned and the parallel lists are cleared so they can be rebuilt for
		// the new length.
		if(((System.currentTimeMillis()-startTime) > msecPerHour) || startTime ==0){//if time elapsed > one hour, reset startTime and refresh servList
		   servList = getServerList(homeDir);
		   startTime=System.currentTimeMillis();
		   firstTime=true;
		   cleanUpArrayList(currentModifiedTimeList);
		   cleanUpArrayList(lastModifiedTimeList);
		   cleanUpArrayList(flagList);
        
		}
		
		// Seeds one zero time pair and a true flag per server; a null servList leaves the lists
		// empty and skips the main loop.
		if(firstTime){
			for(int k=0;servList!=null && k<servList.length;k++){
				currentModifiedTimeList.add(k,new Long(0));
				lastModifiedTimeList.add(k,new Long(0));
				flagList.add(k,new Boolean(true));
			}
			firstTime=false;
		}
		
		for (i=0;servList!=null && i < servList.length; i++){
			measureList = new ArrayList();
			fileName = homeDir+"/logs/"+servList[i];
            // The server name is the part of the file name before the first '-', e.g.
            // "default-metrics.log" gives "default"; a name without '-' makes substring throw
            // outside the try block.
            serverName=servList[i].substring(0,servList[i].indexOf("-"));
			f=new File (fileName);
			// On a server's first pass the baseline is set to the file's current time, so
			// CheckForUpdate returns false and that cycle reports -1 values; only later writes
			// produce real measures.
			if(((Boolean)flagList.get(i)).booleanValue()) {
				lastModifiedTimeList.set(i,new Long(f.lastModified()));
				flagList.set(i,new Boolean(false));
			}
			if(CheckForUpdate(f)){//if the log file was modified, read its last line
				try{
					data = new BufferedReader(new FileReader(fileName));
					if(data == null){ 
	    				setErrorMessage("No data in file");
	  					return;
					}
					//get the last line in the metrics log file
					String lastLine="";
					// Reads the whole file and keeps only its final line; an empty file leaves
					// lastLine as "", which fails the "metrics" check below.
					while ((line = data.readLine()) != null) {
						lastLine = line;
					}
					data.close();
					data = null;

					// "metrics" must appear after position 0 of the line; otherwise the else
					// branch reports -1 values.
					if(lastLine != null && (lastLine.indexOf("metrics") > 0)){
						st = new StringTokenizer(lastLine);
						// With 19 tokens the first twelve are skipped and tokens 13–19 are read in
						// order; with 17 tokens ten are skipped and the braced/plus-aware parse is
						// used. Any other count leaves these fields at whatever was last assigned.
						if(st.countTokens()==19){
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
				
							requestHandledCount=Double.parseDouble(st.nextToken());  
							requestHandledTime=Double.parseDouble(st.nextToken());  
							bytesReadRate=Double.parseDouble(st.nextToken());
							bytesWrittenRate=Double.parseDouble(st.nextToken());
							totalTimeInDelayState=Double.parseDouble(st.nextToken());
							requestDelayCount=Double.parseDouble(st.nextToken()); 
							requestDroppedCount=Double.parseDouble(st.nextToken());
						}else if(st.countTokens()==17){
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							st.nextToken();
							
							requestHandledCount=parse(st.nextToken());  
							requestHandledTime=parse(st.nextToken());  
							bytesReadRate=parse(st.nextToken());
							bytesWrittenRate=parse(st.nextToken());
							totalTimeInDelayState=parse(st.nextToken());
							requestDelayCount=parse(st.nextToken()); 
							requestDroppedCount=parse(st.nextToken());
						}
			         
						// Example: delay total 4000 and handled time 12000 over 8 requests give
						// 0.5 s queueing and 1.5 s processing, so response time 2.0 s.
						if(requestHandledCount >0){
							avgQueueingTime=totalTimeInDelayState/requestHandledCount/1000.0;//convert to SEC
							avgProcTime=requestHandledTime/requestHandledCount/1000.0;//convert to SEC
						}
						else{
							avgQueueingTime=0.;
							avgProcTime=0.;
						}

						srvResponceTime=avgQueueingTime + avgProcTime;

						// Byte counts are divided by 1024 and by timeSinceLastTest; a non-positive
						// interval yields -1 instead of a division by zero or a negative rate.
						if(timeSinceLastTest >0){
							bytesReadRate=bytesReadRate/1024.0/timeSinceLastTest;
							bytesWrittenRate=bytesWrittenRate/1024.0/timeSinceLastTest;
						}
						else {
							bytesReadRate=-1;
							bytesWrittenRate=-1;
						}
						
			            if(debug){
							System.out.println("\nservList :"+serverName);
							System.out.println("avgQueueingTime (Sec)"+avgQueueingTime);
							System.out.println("avgProcTime (Sec)"+avgProcTime);
							System.out.println("avgResponceTime (Sec)"+srvResponceTime);
							System.out.println("bytesReadRate (KB/Sec)"+bytesReadRate);
							System.out.println("bytesWrittenRate (KB/Sec)"+bytesWrittenRate);
							System.out.println("requestDelayCount (N) "+requestDelayCount);
							System.out.println("requestDroppedCount (N) "+requestDroppedCount);
						}
						setMeasures();
					}else{
                        // A last line without "metrics" still reports a full row of -1 values so
                        // every server appears in each cycle.
                        resetValue();
				        setMeasures();
					}
				}catch (FileNotFoundException e) { 
           	    	setErrorMessage("The monitoring log file not found");
		            if(debug) System.out.println("The monitoring log file not found");
					resetValue();
				    
					setMeasures();
					try{
					    if( data != null ){
							data.close();
						}
						data = null;
					}catch(Exception ee) {
					}
					// A missing file moves on to the remaining servers for this call.
					continue;
				}catch(Exception e) {
           	    	   // Any other failure, such as an unparsable number, prints the stack trace
           	    	   // and reports -1 values for this server before moving to the next.
           	    	   if(debug) System.out.println("AA"+e);
					   e.printStackTrace();
					   resetValue();
			 	   
					setMeasures();
					try{
					    if( data != null ){
							data.close();
						}
						data = null;
					}catch(Exception ee) {
					}
					continue;
				}
			}else {
                try{//no change since the last check, report -1 values
					resetValue();
						
				    setMeasures();
					if( data != null ){
						data.close();
					}
					data = null;
	            }catch(Exception e){
				
				}
			}
		}
	}
    //get the list of the files containing "metrics.log" in logs directory in JRun home, returns null if the directory is missing or empty
	private String[] getServerList(String homePath){
		
		// Lists file names in the logs directory; File.list returns null when the path is not a
		// readable directory.
		String path = homePath + "/logs";
		ArrayList servListtemp = new ArrayList();
		String[] serverListtemp=new File(path).list();
		
		if( ( serverListtemp == null ) || ( serverListtemp.length == 0 ) ){
			//Failure accessing Path To JRun Log Files
			return null;
		}
		for(int i = 0; i < serverListtemp.length; i++){
			// indexOf must be above 0, so a matching name needs at least one character before
			// "metrics.log".
			if(serverListtemp[i].indexOf("metrics.log") > 0)
				servListtemp.add(serverListtemp[i]);
		}
		String[] servList = new String[servListtemp.size()];
		for(int i=0; i<servList.length; i++) 
           servList[i]=(String)servListtemp.get(i);

		return servList;

	}

	/**
	 * -1 marks every reported measure as unavailable; setMeasures also checks requestHandledCount
	 * for -1 when deriving the rate.
	 */
	private void resetValue(){
		requestHandledCount=-1;
		avgQueueingTime=-1;
		avgProcTime=-1;
		srvResponceTime=-1;
		bytesReadRate=-1;
		bytesWrittenRate=-1; 
		requestDelayCount=-1; 
		requestDroppedCount=-1;
	}

	private void setMeasures(){
   
		try{
			double requestHandledRate;
			// Example: 120 requests over an interval of 60 give a rate of 2.0; a -1 count or a
			// non-positive interval reports -1.
			if(timeSinceLastTest <= 0 || requestHandledCount==-1) requestHandledRate=-1;
			else requestHandledRate=requestHandledCount/timeSinceLastTest; 
			
			measureList.add(new Double(requestHandledRate));
			measureList.add(new Double(avgQueueingTime));
			measureList.add(new Double(avgProcTime));
			measureList.add(new Double(srvResponceTime));
			measureList.add(new Double(bytesReadRate));
			measureList.add(new Double(bytesWrittenRate));
			measureList.add(new Double(requestDelayCount));
			measureList.add(new Double(requestDroppedCount));

			addNewMeasure(serverName,measureList);
		}catch(Exception e){System.out.println("EXECP: "+e);}
	}

	/**
	 * A token starting with "{" or containing "+" loses its first and last characters and is
	 * summed around "+", e.g. "{12+3}" gives 15.0; "{7}" gives 7.0, and other tokens parse
	 * directly.
	 */
	private double parse(String a){
		if(a.startsWith("{") || a.indexOf("+") >=0){
            a=a.substring(1,a.length()-1);
			int i=a.indexOf("+");
			if(i < 0) return Double.parseDouble(a);
			else return Double.parseDouble(a.substring(0,i))+Double.parseDouble(a.substring(i+1));
		}
		else return Double.parseDouble(a);
	}

}
