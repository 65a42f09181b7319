/*
 * Collects rollback segment activity from an Oracle instance on each computeMeasures call. For
 * every online segment seen in two consecutive runs, it reports the change in writes, waits and
 * gets, a hit ratio computed from those changes, and the query's own hit ratio column. The first
 * run for a segment only records baseline counters in three tables keyed by segment name, so
 * measures appear from the second successful run. Earlier calls look up Data Guard availability
 * and the Oracle version first. Mounted non-primary databases and instances flagged as PDB but not
 * CDB are skipped, and a query failure clears all baselines.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Rollback Segment Activity test class.
 * Monitors Rollback Segment writes, waits, gets and hit ratio.
 */
public class OraRollSegTest extends GenericTest {
	/**
	 * Read from the test parameters in the constructor; each becomes "" when it is missing, "NULL"
	 * or "none".
	 */
	public String oraSid;
	public String userName;
	public String userPasswd;

	/**
	 * Static, so it is filled once per JVM from EgTesterInfo's DD separator, falling back to ";"
	 * if that is null.
	 */
	public static String fieldSep = null;
	/**
	 * Returns segment name, writes, waits, gets and a hit ratio for online segments only; the loop
	 * reads these columns by position 1 to 5.
	 */
	private static String q = "select name \"Rollback Segment\" , writes,waits,gets,(100-(waits/gets)) \"Hit Ratio\" from v$rollstat a,v$rollname b where a.usn=b.usn and a.status='ONLINE'";
 
	/**
	 * Last raw counter per segment name, stored as Double; a key in prevWaits is what marks a
	 * segment as having a baseline.
	 */
	Hashtable prevWrites=new Hashtable();
	Hashtable prevWaits=new Hashtable();
	Hashtable prevGets=new Hashtable();
	/**
	 * Becomes -5.0 in the constructor when isPassive is set.
	 */
	private double defValue = -1.0;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	/**
	 * Throttles the PDB skip message; see its use in computeMeasures.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true, repeating the Data Guard and version lookups on each call, until a version
	 * lookup returns enough detail.
	 */
	private boolean isInitCheckNeeded = true;
	
	/**
	 * Runs one collection with an empty parameter table, which on its own only seeds baselines.
	 */
	public static void main(String[] args) {
		Hashtable mList = new Hashtable();
		OraRollSegTest obj = new OraRollSegTest(args);
		obj.computeMeasures(mList);
	}
	
	public void computeMeasures(Hashtable params){
		 
		//Check for dataguard info 
		if(isInitCheckNeeded){
				ArrayList ownerList = new ArrayList() ;
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity , targetHost , portNo , oraSid , userName,userPasswd , debug , reportingName );
		//	Check for oracle version
			ArrayList verDetail = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			 // The detail is read as [version Integer, CDB flag String, PDB flag String], and the
			 // PDB flag only counts for version 12 or later; with fewer than three entries an
			 // error is logged and the check repeats next call.
			 if(verDetail != null && verDetail.size() >2){
				 
			   int ver = ((Integer)verDetail.get(0)).intValue();
			   String s_cdb = (String)verDetail.get(1);
			   String s_isPdb =  (String)verDetail.get(2);
			   if(s_cdb.equalsIgnoreCase("true"))
				   isCDB=true;			   
				   if(ver >= 12){
				   this.isOracle12c = true;
				    if(s_isPdb.equalsIgnoreCase("true"))
				    	isMultitenantDb = true;
						}
				isInitCheckNeeded = false;
			 }else{
				 logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+ targetHost +
						 		" reportingName :" + reportingName +
						 		" Port :" + portNo + " SID :" + oraSid);
			 } 
		
		}
		 
		 if(isDataguardEnabled){	
			 	Hashtable dataGuardRoleStateMap = ConnectionManager.getDataGuardStatus(entity , targetHost , portNo ,oraSid , userName, userPasswd , debug, reportingName);
			 	// A missing or empty status map, or no entry for this reportingName and SID, ends
			 	// the run with no measures.
			 	if((dataGuardRoleStateMap == null) || (dataGuardRoleStateMap.size() == 0)) {
			 		return ;
				}
			 	ArrayList list = (ArrayList) dataGuardRoleStateMap.get(reportingName + ":" + oraSid);
			    if((list != null) && (list.size() > 0)){
			    	String dgRolestr = (String)list.get(2);
			    	String dgStatestr = (String)list.get(3);
			    	// Index 2 holds the role and index 3 the state; a role other than PRIMARY with
			    	// state MOUNTED returns before any query.
			    	if(!dgRolestr.equalsIgnoreCase("PRIMARY") && dgStatestr.equalsIgnoreCase("MOUNTED")){
			    	  ArrayList valList = new ArrayList();
			    	  for(int i=0;i<measureCount;i++){
		    			valList.add(new Double(-5.0));
		    		 } 
			    	
			    	// if entity is secondary and dataguard state is mounted
			    	  return;
			    	}
			    }else{
			    	//Return if dataguard role, state is null and donot display any value
			    	return;
			    }
		    
		 }
		
				 ResultSet rset = null;
				Connection con = null;
				Statement stmt = null;
				ArrayList rollsegList = new ArrayList();
				
				String rollSegName;
				double writes;
				double waits;
				double gets;
				double hitRatio;
		
				double writesDiff;
				double waitsDiff;
				double getsDiff;
				double computedHitRatio;
				
				
				try{
				
			/**
			* Check if Instance is running in Pdb then exit else continue
			*/
				if(isMultitenantDb && !isCDB){
					// Logs on the first skipped call and then every fourth: the counter runs 1, 2,
					// 3, 4, and the call that finds 4 logs and restarts it, so calls 1, 5, 9 log.
					if((msgLogCounter > 3)||(msgLogCounter == 0)){	
					logToErrorFile("INFO","OraRollSegTest doesnot run for PDB : ","targetHost:"+ targetHost +
					"  reportingName :" + reportingName +
					" Port :" + portNo + " SID :" + oraSid);
					msgLogCounter = 0;
					}
					msgLogCounter ++;
					return;
				}
					con = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd , debug);
					// Without a connection the run ends with no measures, and the baselines are
					// kept.
					if(con == null){
						logToErrorFile("Error  :", entity, " Connection is null targetHost:"+ targetHost +
		 		"  reportingName :" + reportingName +
		 		" Port :" + portNo + " SID :" + oraSid);
						return;
					}

		    
					 try {
						stmt = con.createStatement();
					} catch (Exception e) {
						logToErrorFile("Error :","OraRollbackTest Failed to Create Statement targetHost:" + targetHost +
								    		"  reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,
								    		e.toString());
						e.printStackTrace();
						return;
					}
		    
					try {
						rset=stmt.executeQuery(q);
						while (rset.next()) {
							rollSegName = rset.getString(1);
							rollsegList.add(rollSegName);
							writes = rset.getDouble(2);
							waits = rset.getDouble(3);
							gets = rset.getDouble(4);
							hitRatio = rset.getDouble(5);
				  
				  
				
							// -1 marks a delta that cannot be computed, as on a segment's first
							// sighting.
							writesDiff = -1;
							waitsDiff = -1;
							getsDiff = -1;
				
							boolean prevValsAvail = prevWaits.containsKey(rollSegName);
							if(prevValsAvail){
								Double prevWritesObj = (Double)prevWrites.get(rollSegName);
								Double prevWaitsObj = (Double)prevWaits.get(rollSegName);
								Double prevGetsObj = (Double)prevGets.get(rollSegName);
				       
								// If only some of a segment's previous values exist, the row is
								// skipped without refreshing its baseline.
								if((prevWritesObj == null) || (prevWaitsObj == null) || (prevGetsObj == null)) continue;
				       	
								double prevWrites = prevWritesObj.doubleValue();
								double prevWaits = prevWaitsObj.doubleValue();
					  	double prevGets = prevGetsObj.doubleValue();
								
								writesDiff = writes - prevWrites;
								waitsDiff = waits - prevWaits;
								getsDiff = gets - prevGets;
								// A drop, such as writes of 40 after 150 when counters restart, is
								// reported as -1 rather than as a negative delta.
								if(writesDiff < 0)
									writesDiff = -1;
								if(waitsDiff < 0)
									waitsDiff = -1;
								if(getsDiff < 0)
									getsDiff = -1;
							}
							// The baseline is stored before deciding whether to report, so a first
							// sighting records counters and emits nothing.
							prevWaits.put(rollSegName, new Double(waits));
							prevWrites.put(rollSegName, new Double(writes));
							prevGets.put(rollSegName, new Double(gets));
							if(!prevValsAvail) continue;
							computedHitRatio = -1.0;
							// If gets did not change there were no waits to count against them, so
							// the ratio is 100. If gets is -1 the ratio stays -1. Example: waits 5
							// to 8 and gets 1000 to 1300 give 100 - 100*3/300 = 99.
							if(getsDiff == 0){
								computedHitRatio = 100.0;
							} else if(getsDiff > 0) {
								computedHitRatio = 100.0-((waitsDiff/getsDiff)*100.0);
							}
				  

							// Values go in the order writes delta, waits delta, gets delta,
							// computed ratio, then the query's ratio.
							ArrayList valList = new ArrayList();
				  valList.add(new Double(writesDiff));
				  valList.add(new Double(waitsDiff));
				  valList.add(new Double(getsDiff));
							valList.add(new Double(computedHitRatio));
				  valList.add(new Double(hitRatio));
				  
				  addNewMeasure(rollSegName, valList);
				
						}//End of while rset
						rset.close();
						rset = null;
					} catch (Exception e) {
						e.printStackTrace();
						if(rset != null) try{rset.close();} catch(Exception ignore){}
						if(stmt != null) try{stmt.close();} catch(Exception ignore){}
						if(con != null) try{con.close();} catch(Exception ignore){}
						// Discarding every baseline after a query error means the next run only
						// re-seeds them.
						prevWaits=new Hashtable();
						prevWrites=new Hashtable();
						prevGets=new Hashtable();
					  }
					 
					  // Removes baselines for segments not returned this run, so a segment that
					  // reappears starts fresh instead of being compared with old counters.
					  Enumeration prevRollSegNames = prevWaits.keys();
					  while(prevRollSegNames.hasMoreElements()){
						  rollSegName = (String)prevRollSegNames.nextElement();
						  if(rollsegList.indexOf(rollSegName) < 0){
							  prevWaits.remove(rollSegName);
							  prevWrites.remove(rollSegName);
							  prevGets.remove(rollSegName);
						  }
					  }
					stmt.close();
					con.close();
			}catch (Exception e) {
		      	e.printStackTrace();
	      		logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:"+ targetHost +
		 		"  reportingName :" + reportingName +
		 		" Port :" + portNo + " SID :" + oraSid,
				e.toString());	
		
				if (rset != null)
					try {rset.close();} catch (Exception ignore) {}
				if (stmt != null)
					try {stmt.close();} catch (Exception ignore) {}
				if (con != null)
					try {con.close();} catch (Exception ignore) {}
				prevWaits=new Hashtable();
				prevGets=new Hashtable();
				prevWrites=new Hashtable();  
				// Records a failure message for the target alongside the logged error.
				this.errorMsg = new String("Exception while executing " + " OraRollSegTest" + " for target: "+ targetHost);
		}finally{
			// Closes whatever is still open on every exit path, including the early returns inside
			// the try.
			if (rset != null)
				try {rset.close();} catch (Exception ignore) {}
			if (stmt != null)
				try {stmt.close();} catch (Exception ignore) {}
			if (con != null)
				try {con.close();} catch (Exception ignore) {}
		}
	
	}
	
	public OraRollSegTest(String[] args) {
		super(args);
		// Uses the measureCount value inherited from GenericTest.
		setMeasureCount(measureCount);
		
		// param values
		this.userName = getValueForParam("username");
		// The "username" parameter takes precedence, and "user" is only consulted when it is
		// absent.
		if (this.userName == null) this.userName = getValueForParam("user");
		this.userPasswd = getValueForParam("password");
		this.oraSid = getValueForParam("info");
		  
		if (this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none")) this.userName = "";
		if (this.userPasswd == null || this.userPasswd.equalsIgnoreCase("NULL") || this.userPasswd.equalsIgnoreCase("none")) 	this.userPasswd = "";
		if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")) this.oraSid = "";
		
		//set Sid
		setSid(this.oraSid);
 	 
   		if(fieldSep == null ){
        	EgTesterInfo testerInfo = new EgTesterInfo("agent");
			fieldSep= testerInfo.getDDSeparator1(); 
			 testerInfo = null;
		}
		if(fieldSep == null)
		   fieldSep = ";";
		// Measures are added per segment name, so the set of reported segments can change between
		// runs.
		this.isNewDynamicInfoTest = true; 
		if(isPassive)
			defValue =	-5.0;			
	}
}
