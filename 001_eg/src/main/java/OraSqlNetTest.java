/*
 * Measures how an Oracle database answers over SQL*Net. computeMeasures presets every measure and
 * runs a one-time version and container check. It then starts an OraSqlNetHelper thread, which
 * writes into this object's public fields, and polls that thread until it is done or the timeout
 * passes. From the v$sysstat counters for bytes sent to and received from clients, it derives
 * per-second rates against the previous run's values, kept in prevBytesSent and prevBytesRecvd.
 * Each reported measure list holds availability, response time and the two rates, plus five
 * connection and query details when measureCount is at least 5; failure text gathers in
 * sqlNetDDList.
 */
import com.eg.EgDbInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
	This class implements the Oracle SqlNet Test.  
*/
public class OraSqlNetTest extends GenericTest {
	
	// user-specified values -- required
	public String oraSid;
	public String userName;
	public String userPasswd;
	/**
	 * Turned false by the constructor when no usable service name is given; the helper may set it
	 * true again.
	 */
	public boolean service = true;
	public String serviceName = "";
	public boolean foundVersion = false;
	public boolean isSql9 = false;
	public boolean isSql10 = false;
	public boolean userPrivilege = true;
	public int defValue = -1;
	private boolean isExternal = false;
	/**
	 * These results are preset by computeMeasures and then overwritten by the helper thread; 100
	 * means available, and -5 means a failed or skipped step.
	 */
	public int availability = 0;
	public int dbConnAvailable = 0;  
	public double dbConnTime = 0.0;
	public int qryProAvailable = 0;
	public double qryExeTime = 0.0;
	public int noOfRecords = 0;
	public String queryStmt ;
	
 	// caluculated values
  
	public double prevBytesSent = -1;
	public double prevBytesRecvd = -1;
	public double responseTime = -1; // Second,
  
 	double kbytesSentRate; //Kb rate(Sent Via SQL*Next To Client) (kbytes/sec)
 	double kbytesRecvdRate; //Kb rate (Received via SQL*Next from Client)(kbytes/sec)
 	public boolean isOracle12c = false;
 	public boolean checkOracleVersion = true;
 	public boolean isCDB = false;
 	public  boolean isMultitenantDb = false;
 	public ArrayList sqlNetDDList = new ArrayList();
 	private String ddLine = "";
 	/**
 	 * Stays true until a version lookup returns more than two entries; after that the check is
 	 * skipped.
 	 */
 	private boolean isInitCheckNeeded = true;
 	private boolean isDataguardEnabled = false;
 	/**
 	 * Set true at the start of every computeMeasures call, and cleared for a non-primary database
 	 * that is in MOUNTED mode or has no status entry.
 	 */
 	public boolean isDDNeed;
 	
 	
	/**
	   This main method provides can be used to run the test from the command
	   line.
	 */
	static public void main(String[] args) {
		// Builds the test from command-line arguments and runs one measurement with an empty
		// parameter table.
		OraSqlNetTest oga = new OraSqlNetTest(args);
		oga.computeMeasures(new Hashtable());
	}
	
	/**
	   This is the constructor for this test object.
	 */
	public OraSqlNetTest(String[] args) {
		super(args);
		setMeasureCount(measureCount); //sets the object in the super class.
		// Each parameter has a fallback name: username then user, info then oraclesid, isCluster
		// then isExternal.
		userName = getValueForParam("username");
		if(userName == null) {
			userName = getValueForParam("user");
		} //end if
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		if (oraSid == null) oraSid = getValueForParam("oraclesid");
		
		String isClusterStr = getValueForParam("isCluster");
		if(isClusterStr == null){
			isClusterStr = getValueForParam("isExternal");
			}
		serviceName = getValueForParam("servicename");
		// Only the text true or yes, in any case and with surrounding spaces trimmed, marks the
		// target as external.
		if(isClusterStr != null && (isClusterStr.trim().equalsIgnoreCase("true")  || isClusterStr.trim().equalsIgnoreCase("yes")) ){
			this.isExternal = true;
		
		}
		
		
		// The literals NULL and none, in any case, count as unset and become empty strings.
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
			userName = "";
		} //end if
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
			userPasswd = "";
		} //end if
		
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		} //end if		
		// Without a usable service name the helper builds a SID-based URL, unless a later retry
		// shows that the SID works as a service name.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
			service = false;
		}
    
		 if (isPassive){
			// In passive mode computeMeasures fills every measure with this -5.
			defValue = -5;
		 }
	
		// setSid runs only for a target that is not marked external or cluster.
		if (!this.isExternal) setSid(oraSid);
		
		// Three counters are fetched. Only the bytes sent and bytes received rows feed the rates,
		// while the roundtrips row only adds to noOfRecords.
		queryStmt = "SELECT name,value  FROM v$sysstat  WHERE NAME IN  ('bytes sent via SQL*Net to client','bytes received via SQL*Net from client','SQL*Net roundtrips to/from client')";

		// A timeout of 0 is replaced by 2 * EgConfigInfo.msecPerMin milliseconds.
		if(super.timeout == 0) {
			super.timeout = 2 * EgConfigInfo.msecPerMin;
		} //end if
		 
		isNewDynamicInfoTest = true;
	} //end OraSqlNetTest method
	
	

  
	/**
	   Runs the query in a helper thread and adds the availability, timing and
	   SQL*Net transfer rate measures.
	 */
	public void computeMeasures(Hashtable params) {
		ArrayList measureList = null;
		// Replaced on every call, so failure text from an earlier run is dropped.
		sqlNetDDList = new ArrayList();
		isDDNeed = true;
		// These presets are what gets reported for any step the helper never reaches: 0
		// availability and -5 elsewhere when active.
		if (isPassive){
			availability = defValue;
			responseTime = defValue;
			qryProAvailable  = defValue;
			noOfRecords  = defValue;
			dbConnAvailable  = defValue;
			dbConnTime = defValue;
			qryExeTime = defValue;
			noOfRecords = defValue;
			kbytesSentRate = defValue;
			kbytesRecvdRate = defValue;
		} else {
			availability = 0;
			responseTime = (double)-5;
			qryProAvailable  = -5;
			noOfRecords  = -5;
			dbConnAvailable  = -5;
			dbConnTime = (double)-5;
			qryExeTime =(double)-5;
			noOfRecords = -5;
			kbytesSentRate = (double)-5;
			kbytesRecvdRate = (double)-5;			
		} //end if
		
	  	if(isInitCheckNeeded) {
			          ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
				      // The lookup key is reportingName:oraSid, for example db1:ORCL.
				      String reportingNameKey = new StringBuffer().append(reportingName).append(":").append(oraSid).toString();
				      ArrayList oracleVersionList = new  ArrayList();
				       oracleVersionList = ConnectionManager.getOracleVersionDetail(reportingNameKey);
				      // Entry 0 is a version number compared with 12, and entry 1 flags a
				      // container database. Entry 2 flags a multitenant database and is read only
				      // from version 12 on.
				      if(oracleVersionList != null && oracleVersionList.size() > 2 ) {
				    	int currOracleVersion=(Integer)oracleVersionList.get(0);
				    	String isCDBStr = (String)oracleVersionList.get(1);
				    	if(isCDBStr.equalsIgnoreCase("true")) {
				    		isCDB = true;
				    	}
				    	if(currOracleVersion >= 12) {
				    		isOracle12c = true;
				    		String isMultitenantDbStr = (String)oracleVersionList.get(2);
				    		if(isMultitenantDbStr.equalsIgnoreCase("true")) {
				    			isMultitenantDb = true;
				    		}
				    	}
				    	isInitCheckNeeded =false;
				      }
			}
		
		if(isDataguardEnabled) {
			Hashtable DGStatusTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
			// With no Data Guard status, the method returns before any measure is added.
			if(DGStatusTable == null || DGStatusTable.size() == 0) {
				return;
			} 
			ArrayList DGStatusList = new ArrayList();
			String reportingNoKey = new StringBuffer().append(reportingName).append(":").append(oraSid).toString();
			DGStatusList = (ArrayList)DGStatusTable.get(reportingNoKey);
			if(DGStatusList != null && DGStatusList.size() > 0 ) {
				String dbRole = (String) DGStatusList.get(2);
				String dbOpenMode = (String)DGStatusList.get(3);
				if(!dbRole.equalsIgnoreCase("PRIMARY") && dbOpenMode.equalsIgnoreCase("MOUNTED")) {
					isDDNeed = false;
				}
			}else {
				isDDNeed = false;
			}			
		}
		
		
  		// The helper thread starts in its constructor, so the presets above must already be set.
  		// checkForTimeout then blocks this thread until the helper is done or time runs out.
  		OraSqlNetHelper jdbcPerfMeter = new OraSqlNetHelper(this);	
  		if(checkForTimeout(jdbcPerfMeter)){			
			ArrayList names = jdbcPerfMeter.names;
			ArrayList values = jdbcPerfMeter.values;			
  			
  			// Non-null lists mean the helper read a result set. Null lists mean no connection, no
  			// result set or an exception, and then the helper's ddString is reported.
  			if ((names != null) && (values != null)) {
					// A query that returned no rows leaves both rates at their presets and reports
					// the helper's ddString, which may be empty.
					if(names.size() == 0 || values.size() == 0){
						if(!isPassive){							                       
							ddLine = jdbcPerfMeter.ddString;
							sqlNetDDList.add(ddLine);
						}
						measureList = new ArrayList();
						measureList.add(new Double(availability)); 
						measureList.add(new Double(responseTime));
						measureList.add(new Double(kbytesSentRate));						
						measureList.add(new Double(kbytesRecvdRate));
						if(measureCount >= 5)
						{
							measureList.add(new Double(dbConnAvailable));
							measureList.add(new Double(dbConnTime));
							measureList.add(new Double(qryProAvailable));
							measureList.add(new Double(qryExeTime));
							measureList.add(new Double(noOfRecords));
						}
					} else {

						for (int i=0; i < names.size() ; i++) {
							String name = (String)names.get(i);
							double value = ((Double)values.get(i)).doubleValue();							
							if(name.startsWith("bytes sent")) {
								// The first sample, a counter that went down, or a negative
								// timeSinceLastTest only sets a new baseline, and the rate keeps
								// its preset. Otherwise the rate is the delta over 1000 *
								// timeSinceLastTest: a baseline of 1000000, a value of 1600000 and
								// a gap of 300 give 600000 / 300000 = 2.0.
								if(prevBytesSent < 0) { // for 1st time 
									prevBytesSent = value;
								} else if(prevBytesSent > value  ) {
									prevBytesSent = value;
								} else if(timeSinceLastTest < 0 ){ 									
									prevBytesSent = value ;
								}
								else {
									kbytesSentRate = ((value - prevBytesSent) / (1000.0 * timeSinceLastTest));
									kbytesSentRate = roundDouble(kbytesSentRate,4);
									String sentBytesVal = new Double(kbytesSentRate).toString(); 
									// A rate whose Double text is 16 or more characters long is
									// logged in detail and reported as -5, while the baseline
									// still moves on to the current value.
									if(sentBytesVal.length() >= 16) {
										logToErrorFile("Error :", new StringBuffer().append("OraSqlNetTest").append(" bytes Sent Rate current value").toString(), new StringBuffer().append("").append(""+value).append(" targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
										logToErrorFile("Error :", new StringBuffer().append("OraSqlNetTest").append(" bytes Sent Rate previous value is ").toString(), new StringBuffer().append("").append(""+prevBytesSent).append(" targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
										logToErrorFile("Error :", new StringBuffer().append("OraSqlNetTest").append(" bytes Sent Rate calculated value").toString(), new StringBuffer().append("").append(""+kbytesSentRate).append(" targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
										logToErrorFile("Error :", "OraSqlNetTest" + " bytes Sent Rate value is too large", " targetHost:"+targetHost+ "  reportingName :"+reportingName +" Port :"+ portNo + " SID :" + oraSid); 
										kbytesSentRate = -5;
									}
									prevBytesSent = value;
									
								}//end if
							} else if(name.startsWith("bytes rec")) {
								// The received counter follows the same baseline and rate rules as
								// the sent counter.
								if(prevBytesRecvd < 0) { // for 1st time 
									 prevBytesRecvd = value;
								}else if(  prevBytesRecvd > value  ) { // counter was reset
									 prevBytesRecvd = value ;
								}else if(timeSinceLastTest < 0 ){
									prevBytesRecvd = value ;
								}else {
									kbytesRecvdRate = ((value - prevBytesRecvd) / (1000.0 * timeSinceLastTest));
									kbytesRecvdRate = roundDouble(kbytesRecvdRate,4);
									String recvdBytesVal = new Double(kbytesRecvdRate).toString(); 
									if(recvdBytesVal.length() >= 16) {
										logToErrorFile("Error :", new StringBuffer().append("OraSqlNetTest").append(" bytes Recvd Rate current value is ").toString(), new StringBuffer().append("").append(""+value).append(" targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
										logToErrorFile("Error :", new StringBuffer().append("OraSqlNetTest").append(" bytes Recvd Rate previous value is ").toString(), new StringBuffer().append("").append(""+prevBytesRecvd).append(" targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
										logToErrorFile("Error :", new StringBuffer().append("OraSqlNetTest").append(" bytes Recvd Rate calculated value").toString(), new StringBuffer().append("").append(""+kbytesRecvdRate).append(" targetHost:").append(targetHost).append("  reportingName :").append(reportingName).append(" Port :").append(portNo).append(" SID :").append(oraSid).toString());
										
										logToErrorFile("Error :",new StringBuffer().append("OraSqlNetTest").append(" bytes Recvd Rate value is too large").toString()," targetHost:"+targetHost+ "  reportingName :"+reportingName +" Port :"+ portNo + " SID :" + oraSid); 
										kbytesRecvdRate = -5;
									}
									 prevBytesRecvd = value;
								}//end if
							}//end if
							
						}//end for
				
							// Measure order is fixed: availability, response time, sent rate and
							// received rate. When measureCount allows, connection availability,
							// connection time, query availability, query time and row count
							// follow.
							measureList = new ArrayList();
							measureList.add(new Double(availability)); 
							measureList.add(new Double(responseTime));
							measureList.add(new Double(kbytesSentRate));							 
							measureList.add(new Double(kbytesRecvdRate));
							if(measureCount >= 5)
							{
								measureList.add(new Double(dbConnAvailable));
								measureList.add(new Double(dbConnTime));
								measureList.add(new Double(qryProAvailable));
								measureList.add(new Double(qryExeTime));
								measureList.add(new Double(noOfRecords));
							}
					}
				} else{		
					if(!isPassive){				
						ddLine = jdbcPerfMeter.ddString;
						sqlNetDDList.add(ddLine);
					}
					measureList = new ArrayList();
					measureList.add(new Double(availability)); 
					measureList.add(new Double(responseTime));
					measureList.add(new Double(kbytesSentRate));					
					measureList.add(new Double(kbytesRecvdRate));					
					if(measureCount >= 5)
					{
						measureList.add(new Double(dbConnAvailable));
						measureList.add(new Double(dbConnTime));
						measureList.add(new Double(qryProAvailable));
						measureList.add(new Double(qryExeTime));
						measureList.add(new Double(noOfRecords));
					}	
				} //end if
			} else{			
				// On timeout, ddLine holds the message from checkForTimeout, and the measures keep
				// whatever the helper wrote before it was stopped.
				if(!isPassive){				
					sqlNetDDList.add(ddLine);
					System.out.println(new StringBuffer().append(entity).append(" ddLine::").append(ddLine).toString());
				}
				measureList = new ArrayList();
				measureList.add(new Double(availability)); 
				measureList.add(new Double(responseTime));
				measureList.add(new Double(kbytesSentRate));				
				measureList.add(new Double(kbytesRecvdRate));				
				if(measureCount >= 5)
				{
					measureList.add(new Double(dbConnAvailable));
					measureList.add(new Double(dbConnTime));
					measureList.add(new Double(qryProAvailable));
					measureList.add(new Double(qryExeTime));
					measureList.add(new Double(noOfRecords));
				}
				errorMsg = new String("Exception while executing OraSqlNetTest for target: " + targetHost);
			}
    
			// Reached on every path except the early Data Guard return.
			addNewMeasure(measureList);
	      
		}	
	
	/* Check for the timeout for computing the measures of this test. If the 
		method invocation takes longer than timeout, it will not finish within 
		this time, then the test is aborted. This method is meant to be called
		in computeMeasures of a test object. The parameter timeout is the time
		after which the test should finish successfully. This time includes the 
		time needed to create and start the method, in addition to the time needed
		to execute the method.
	*/
	private boolean checkForTimeout(OraSqlNetHelper perfMeter) {		
		// Polls every 250 ms and adds up only this thread's own waits, so the helper's start-up
		// time is counted too. A negative gap from a clock moving back counts as 250 ms. Returns
		// true as soon as done is seen; on timeout it interrupts the helper, waits 50 ms, stops it
		// and returns false.
		long timeTaken = 0;
		long timeGapToUse = 250; // milliseconds
		do {
			long startTime = System.currentTimeMillis();			
			suspendForPeriod(timeGapToUse);
			if (perfMeter.done) 
				return true;
			long currTime = System.currentTimeMillis();
			long diffTime = (currTime - startTime);
			// take care for backward changes of system clock
			if (diffTime < 0) 
				diffTime = timeGapToUse;
			timeTaken = timeTaken + diffTime;
			if (timeTaken >= timeout) {
				System.out.println(new StringBuffer().append("OraSqlNetTest").append(" timeout happeneded ... ").append(timeTaken).toString());
				// The timeout is recorded in seconds in ddLine for the caller's failure list.
				double timeInSecfromMilliSec = timeout/1000;
				ddLine = "Timeout happened while establishing connection. Connection establishment time exceeded configured timeout value:"+timeInSecfromMilliSec+" secs";
				perfMeter.interrupt();
				Thread.currentThread().yield();
		        try {
		        	Thread.currentThread().sleep(50);
				} catch (Exception e) {}
				perfMeter.stop();
				return false;
			}
			// The last wait is cut to what is left: with timeout 1000 and 900 taken, the next wait
			// is 100 ms.
			long timeRemain = timeout - timeTaken;
			if (timeRemain < timeGapToUse) 
				timeGapToUse = timeRemain;
		} while(timeGapToUse > 0);
		double timeInSecfromMilliSec = timeout/1000;
		ddLine = "Timeout happened while establishing connection. Connection establishment time exceeded configured timeout value:"+timeInSecfromMilliSec+" secs";
		perfMeter.interrupt();
		Thread.currentThread().yield();
        try {
        	Thread.currentThread().sleep(50);
		} catch (Exception e) {}
		perfMeter.stop();
		System.out.println(new StringBuffer().append("OraSqlNetTest").append(" timeout happeneded ... ").append(timeTaken).toString());
		return false;
	}//end checkForTimeout
  
	private void suspendForPeriod(long timegapToUse) {
		// Sleeps until an end time fixed at entry and sleeps again after an early wake-up or
		// interrupt. Each sleep lasts at least EgAgentCommon.minimumSleep, so the call can end up
		// to that much late.
		long endTime = System.currentTimeMillis() + timegapToUse;
		while(timegapToUse > 0) {
			if (timegapToUse < EgAgentCommon.minimumSleep) 
				timegapToUse = EgAgentCommon.minimumSleep;
			try {
				Thread.sleep(timegapToUse);
			} catch(Exception e) {
				System.out.println(e);
			}//end try catch
			timegapToUse = endTime - System.currentTimeMillis();
		}//end while
	}//end suspendForPeriod

	
	private  double roundDouble(double d, int places) {
		  String dNew;
		  // Rounds half away from zero by building decimal text. With places of 0 or less, it adds
		  // or subtracts 0.5 and cuts to an int.
		  if (places <= 0) {
		     dNew  = ""+(int)(d+(( (d)>0) ? .5 : -.5) );
		  }
		  else {
		     String sign = "";
		     if (d < 0)
		       { sign = sign + "-"; d = (-d); }
		     // Half a unit in the last place is added, and then the digits are cut off. With 4
		     // places, 2.34567 becomes 2.34572; the integer part is 2 and the fraction (0.34572 +
		     // 1) * 10000 = 13457 is cut to 3457, giving 2.3457.
		     double dAbs = d + (.5 * Math.pow(10, (-places)) );
		     String rounded;
		     if (dAbs >= 1)
		     { rounded = sign + ((int)dAbs); dAbs = (dAbs - ((int)dAbs)); }
		     else
		     { rounded = sign + "0"; }
		     if (dAbs > 0)
		     {
		        // the added 1 keeps leading zeros of the fraction and is cut off again
		        String fraction = "" + (int)((dAbs + 1.0) * Math.pow(10, places));
		        rounded = rounded + "." + fraction.substring(1);
		     }
		     // A non-blank result from EgDbInfo.formatValue replaces the built text.
		     String formattedStr = EgDbInfo.formatValue(rounded);			
		     if(formattedStr != null && formattedStr.trim().length() != 0){
			   dNew = formattedStr;          				
		     } else {
			   dNew = rounded;
		     } //end if else
		  }
		  Double result = new Double(dNew);
			// A NaN result is reported as 0.
			if(result.isNaN()){
				return 0;
			} //end if
		  return(result.doubleValue());
	   } //end roundDouble method
	
	public void freeTest(){
    	// Only the collected failure lines are dropped; the byte baselines and other state carry
    	// over to the next run.
    	this.sqlNetDDList = new ArrayList();
    }
  
} //end class
