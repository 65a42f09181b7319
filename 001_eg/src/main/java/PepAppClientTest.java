/*
 * Reports per-client session measures from a helper script run with the "printclient" argument.
 * The constructor builds the command line from psAdmin_home and domain, and loads one
 * detailed-diagnosis separator that all instances share. computeMeasures runs the command, skips
 * the header up to a dashed line, parses six-token rows and groups them by their third token. For
 * each group it adds the row count and the averages of three slash-separated figures, and it ends
 * with a "Summary" measure carrying the total row count. Each row is also kept as a
 * separator-joined line in ddHash, which PepAppClientTest_DD reads.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class PepAppClientTest extends GenericTest{
	
	private String psAdmin_home = "";
	private String domain = "";
	private String cmd = "";
	private String exeCmc = "";
	private String debugFlag = "";
	private String sys_OS = "";
	private String envp[]= null;
	private boolean debug=false;
	/**
	 * Shared by every instance; an empty string means the separator has not been loaded yet.
	 */
	private static String fieldSep = new String("");
	private String ddLine = "";
	/**
	 * Lock for the one-time separator load; new String makes it a distinct object rather than the
	 * interned literal.
	 */
	private static String fieldSepLock = new String("x");
	
	
	// detailed diagnosis lines per client, read by PepAppClientTest_DD
	public Hashtable ddHash=new Hashtable();
	
	public PepAppClientTest(String args[])
    {
                super(args);
              
                // Four values per key: the row count followed by three averages.
                setMeasureCount(4);
                
                isDynamicInfoTest=true;

            //fetch the psAdmin_home,domain from test param
		psAdmin_home = getValueForParam("psAdmin_home");
		domain = getValueForParam("domain");
		debugFlag = getValueForParam("debug");
		envp = new String[2];
		// treat a missing, "null" or "none" psAdmin_home as empty
		if (psAdmin_home == null || psAdmin_home.equalsIgnoreCase("NULL")
				|| psAdmin_home.equalsIgnoreCase("none")) {
			psAdmin_home = "";
		}
		// treat a missing, "null" or "none" domain as empty
		if (domain == null || domain.equalsIgnoreCase("NULL")
				|| domain.equalsIgnoreCase("none")) {
			domain = "";
		}
		
		if (debugFlag == null) {
			
			debug = false;
			
		} else if(debugFlag!=null){	
			if(debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))
				debug = true; 
			else
				debug = false; 
		}
		else {
			debug = false;
		} 
		
		// Double-checked load: the outer test skips the lock once the separator is set, and the
		// inner test stops a thread that waited on the lock from loading it a second time.
		if(fieldSep.length() == 0 ) {
			synchronized(fieldSepLock) {
				if(fieldSep.length() == 0 ) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}	
			}	
		}
		
	

		cmd = "printclient";
		
		
		sys_OS=System.getProperty("os.name").toUpperCase();

		// Windows runs the .bat under lib; other systems run the .sh under bin with envp setting
		// PATH and LD_LIBRARY_PATH. computeMeasures repeats the same OS test.
		if (sys_OS.trim().startsWith("WIN")) {

			String tempPath = psAdmin_home.replace('/', '\\');					

			exeCmc = EgInstallInfo.getInstallDir()+ "\\lib\\" + "peoplesoft.bat "
					+ psAdmin_home + " " + domain + " " + cmd;
			
		} else {
			
			String tempPath = psAdmin_home.replace('\\', '/');

			envp[0]="PATH="+EgInstallInfo.getInstallDir()+"/bin";
			envp[1]="LD_LIBRARY_PATH=/usr/lib";
			
			exeCmc = EgInstallInfo.getInstallDir()+ "/bin/" + "peoplesoft.sh "
					+ psAdmin_home + " " + domain + " "+ cmd;
		}

    }

	
	
	public void computeMeasures(Hashtable params)
    {
		
		int startIndex = 0;
		String line = "";
		ArrayList stats = new ArrayList();
		Hashtable sumsHash =new Hashtable();
		// A fresh table on every call, so rows from earlier polls do not carry over into what the
		// diagnosis reader sees.
		ddHash=new Hashtable();
		EgUtilities utilities=EgUtilities.createInstance();
		
		
		if (sys_OS.trim().startsWith("WIN")) {
			 stats = utilities.getExecOutputLines(exeCmc);
		} else {
			stats = utilities.getExecOutputLinesForUnix(exeCmc,envp);
		}
		
		
		// A failed command is only printed; nothing goes to the error file and no measures are
		// added.
		if (stats == null || stats.size() == 0) {
			System.out.println("PepAppClientTest Error in executing the command ..."+exeCmc);
			return;

		}
		ArrayList result = (ArrayList) stats.get(0);

		if (result == null || result.size() == 0) {
			logToErrorFile("Error:", "PepAppClientTest.computeMeasures",
					"output is null:" + targetHost+ " reportingName:" + reportingName);
			return;
		}
		
		// skip the header up to and including the dashed separator line
		for (int i = 0; i < result.size(); i++) {
			line = (String) result.get(i);
			// startIndex ends one past the dashed line, for example at 3 when that line is third.
			// With no dashed line it equals the size, so no rows are parsed and only a zero
			// Summary is reported.
			startIndex++;
			if (line.startsWith("---------"))
			{
				break;
			}
		}
		
		String i_userId="";
		String i_processName="";
		String i_pid="";
		String i_timeIdle="";
		String i_groupID="";
		String i_totalSessions="";
		String i_totalRuntimeETA="";
		String i_totalRuntimeK="";
		String i_totalRuntimeC="";
		
		
		try{
			for (int i = startIndex; i < result.size(); i++) {
					    line = (String) result.get(i);
					    // Blank lines and a lone ">" prompt line are skipped.
					    if (line == null || line.trim().length() == 0 || line.trim().equals(">") )
					    	continue;
					    if (line == null || line.trim().length() <= 0)
					    	continue;
					    
					    StringTokenizer st = new StringTokenizer(line, " ");
					    
					    int totalTokens = st.countTokens();
					    
					    // Only rows with exactly six space-separated tokens are read, in the order
					    // user, process, pid, idle time, group and a slash-separated sessions
					    // field; any other row is ignored.
					    if(totalTokens == 6)
					    {
					   
					   
						    i_userId = st.nextToken();
						    i_processName = st.nextToken();
						    i_pid = st.nextToken();
						    i_timeIdle = st.nextToken();
						    i_groupID = st.nextToken();
						    i_totalSessions = st.nextToken();
						   
						    if(i_pid!=null && i_pid.trim().length()>0){
						    	int i_totalTime=0;
						    	//calculating i_totalTime in minutes
						    	StringTokenizer tkTime=new StringTokenizer(i_timeIdle,":");
						    	int timeTks = tkTime.countTokens();
						    	// Idle time in h:m:s becomes whole minutes with the seconds
						    	// dropped: "2:15:40" gives 2*60+15 = 135. Any other shape, or a
						    	// non-numeric hour or minute, gives 0.
						    	if(timeTks==3){
						    		String hrs = tkTime.nextToken();
						    		String mins = tkTime.nextToken();
						    		try{
						    			int hours= Integer.parseInt(hrs);
						    			hours*=60;
						    			i_totalTime=hours+Integer.parseInt(mins);
						    		}catch(Exception e){
						    			i_totalTime=0;
						    		}
						    		
						    	}
						    
						    // The sessions field needs three slash-separated parts. With fewer,
						    // nextToken throws, which ends the whole parse in the outer catch, so
						    // neither per-key nor Summary measures are added for this poll.
						    StringTokenizer st2 = new StringTokenizer(i_totalSessions, "/");
						   
						    	i_totalRuntimeETA = st2.nextToken();
							    i_totalRuntimeK = st2.nextToken();
							    i_totalRuntimeC = st2.nextToken();
							    
							  
							    double dtotalRuntimeETA=getDoubleValue(i_totalRuntimeETA);
							    double dtotalRuntimeK=getDoubleValue(i_totalRuntimeK);
							    double dtotalRuntimeC=getDoubleValue(i_totalRuntimeC);
							    
							    // Seven fields joined by fieldSep: user, process, idle minutes,
							    // group and the three session figures. PepAppClientTest_DD splits
							    // them back and sorts on that count of columns.
							    ddLine=i_userId+fieldSep+i_processName+fieldSep+i_totalTime+fieldSep+i_groupID+fieldSep+i_totalRuntimeETA+fieldSep+i_totalRuntimeK+fieldSep+i_totalRuntimeC;
							  
							    
							    
							    // Rows are grouped by the pid token; every row with the same pid
							    // appends one line, so the list size is the row count for that
							    // key.
							    ArrayList ddarrayList=(ArrayList)ddHash.get(i_pid);
							    if(ddarrayList==null){
							    	 
							    	ddarrayList=new ArrayList();
							    	ddarrayList.add(ddLine);
							    	
							    				    	
							    	
							    }else{
								  			    	
							    	
							    	ddarrayList.add(ddLine);
							    	
							      }

							    ddHash.put(i_pid,ddarrayList);
							    
							    // Running sums of the three figures per key, kept in slots 0, 1
							    // and 2 in the same order as parsed; the averages are taken after
							    // the loop.
							    ArrayList sumPerClientList=(ArrayList)sumsHash.get(i_pid);
							    
							    if(sumPerClientList==null){
							    	sumPerClientList=new ArrayList();
							    	
							    	sumPerClientList.add(new Double(dtotalRuntimeETA));
							    	sumPerClientList.add(new Double(dtotalRuntimeK));
							    	sumPerClientList.add(new Double(dtotalRuntimeC));
							    	
						    	
							    
							    }else{
							    	  double dtotalETA=(Double)sumPerClientList.get(0);
									  double dtotalKList=(Double)sumPerClientList.get(1);
									  double dtotalC=(Double)sumPerClientList.get(2);
									  
									  dtotalETA=dtotalETA+dtotalRuntimeETA;
									  dtotalKList=dtotalKList+dtotalRuntimeK;
									  dtotalC=dtotalC+dtotalRuntimeC;
							    	
							    	
							    	sumPerClientList.set(0,new Double(dtotalETA));
							    	sumPerClientList.set(1,new Double(dtotalKList));
							    	sumPerClientList.set(2,new Double(dtotalC));
						    	
							    }
							    
							    sumsHash.put(i_pid,sumPerClientList);
							    
						    }
					    
						    
		
					  }
			 }//end of For loop
			
  			// The count comes from ddHash and the sums from sumsHash; both are filled by this call
  			// only, so every key has sums.
  			Enumeration enumEle=ddHash.keys();
			int clientCount=0;
			
			while(enumEle.hasMoreElements()){
			
			String processName=(String)enumEle.nextElement();	
			ArrayList ddarrayList=(ArrayList)ddHash.get(processName);
			
			if(ddarrayList!=null){
				
				
				// Every list holds at least one line, so the division below always runs; for
				// example, two rows with ETA values 4 and 6 average to 5.
				int clientCount2=ddarrayList.size();
				clientCount=clientCount+clientCount2;
				
				ArrayList sumPerClientList=(ArrayList)sumsHash.get(processName);
				
				double dtotalETA=(Double)sumPerClientList.get(0);
				double dtotalKList=(Double)sumPerClientList.get(1);
				double dtotalC=(Double)sumPerClientList.get(2);
				
				if(clientCount2>0){
				dtotalETA=dtotalETA/clientCount2;
				dtotalKList=dtotalKList/clientCount2;
				dtotalC=dtotalC/clientCount2;
				
				
				}
				
				
				ArrayList measureList=new ArrayList();
				//1.no of clients 2.average ETA 3.average K 4.average C
				
				measureList.add(new Double(clientCount2));
				measureList.add(new Double(dtotalETA));
				measureList.add(new Double(dtotalKList));
				measureList.add(new Double(dtotalC));
				// Measures are keyed by the pid token, since ddHash keys come from i_pid.
				addNewMeasure(processName, measureList);
				
				}
			}
			
			
			ArrayList measureList=new ArrayList();
			measureList.add(new Double(clientCount));
			// The three average slots of the Summary measure hold -5 instead of computed averages;
			// only the total row count is real.
			measureList.add(new Double(-5));
			measureList.add(new Double(-5));
			measureList.add(new Double(-5));
			
			addNewMeasure("Summary", measureList);
		}catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error:", "PepAppClientTest.computeMeasures","error occured:"+targetHost+
					" reportingName:"+reportingName+" errormsg:"+e.toString());
		}
		
	}
	
	/**
	 * Drops the diagnosis lines, so the DD reader finds nothing until the next computeMeasures
	 * call.
	 */
	public void freeTest(){
		ddHash=new Hashtable();
		
		
	}
	
	
	
	
	/**
	 * Gives 0.0 for null, empty or "none" (case ignored), and also for text that fails to parse;
	 * otherwise it returns the parsed value.
	 */
	private double getDoubleValue(String stringValue){
		  double returnValue=0.0;
		  		    
		    if(stringValue!=null && stringValue.length()!=0 && !stringValue.equalsIgnoreCase("none")){
		    	try{
			   returnValue=Double.parseDouble(stringValue);	
		      	}catch(Exception e){
		      		returnValue=0.0;
		   
		      	}
		    }else{
		    	returnValue=0.0;
		    }
		    return returnValue;
	   }
	
	    public static void main(String args[])
	    {
	    	PepAppClientTest pAppClientTest = new PepAppClientTest(args); 
	        try
	        {
	            // Standalone polling loop, once a second; computeMeasures logs its own exceptions,
	            // so a failed poll does not end it.
	            while(true)
	            {
	            	pAppClientTest.computeMeasures(new Hashtable());
	                Thread.sleep(1000);
	            }
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
}
