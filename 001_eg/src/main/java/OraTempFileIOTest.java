/*
 * Reports per-temp-file I/O times and latency by taking the difference between the cumulative
 * Oracle I/O counters of two successive polls. computeMeasures caches Data Guard and version
 * flags, then returns early with a throttled INFO log unless the database is version 12 or later
 * and not reached as a multitenant database without the CDB flag. One query gives cumulative
 * counters per temp file; they are stored by file name, compared with the previous poll held in
 * prevHash, and turned into six measures per file. When prevHash is empty, every file gets -5 for
 * all six measures, and prevHash is replaced after each poll that returned rows.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/** This class will give  Ora Temp File I/O 
 */
public class OraTempFileIOTest extends GenericTest {

	private  String oraSid = "";
	private  String username = "";
	private  String password = "";
	int defValue = -1;
	/**
	 * Shared by every instance and filled once from the agent tester info; the length test is
	 * repeated inside the lock on sync0 so only the first constructor to take the lock loads it.
	 */
	private static String fieldSep  = new String("");
	private static String sync0 = new String("x");
	private String ddLine = "";
 
	/**
	 * Cumulative counters from the last poll that returned rows, keyed by file name; each value is
	 * the eleven-element list built in the query loop.
	 */
	private Hashtable prevHash = new Hashtable();
	private boolean isOracle12c=false;
	private boolean isCDB=false;
	private  boolean  isDataguardEnabled=false;
	/**
	 * Throttles the INFO messages: a message is written when the counter is 0 or above 3, then the
	 * counter restarts, so one message is written for every four skipped calls.
	 */
	private  int msgLogCounter=0;
	private boolean isMultitenantDb=false;
	private boolean isInitCheckNeeded=true;
	

	public OraTempFileIOTest (String args[]) {
		super (args);		
		setMeasureCount(6);
		username = getValueForParam("username");
		if(username == null){
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		setSid(oraSid);
		if (username == null || username.equalsIgnoreCase("NULL")
				|| username.equalsIgnoreCase("none")) {
			username = "";
		}
		if (password == null || password.equalsIgnoreCase("NULL")
				|| password.equalsIgnoreCase("none")) {
			password = "";
		}
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		isNewDynamicInfoTest  = true;

		if(fieldSep.length() == 0){
			synchronized(sync0) {
				if(fieldSep.length() == 0){
					EgTesterInfo etInfo = new EgTesterInfo("agent");
					fieldSep = etInfo.getDDSeparator1(); // DDSeparator1
				}	
			}	
		}

		// In passive mode the default value becomes -5 instead of -1.
		if (isPassive) {
			defValue = -5;
		}
	}
 	


	public void computeMeasures(Hashtable params) {

		if(isInitCheckNeeded) {
			isDataguardEnabled =ConnectionManager.checkDataguardAvailability(entity,   targetHost,   portNo, oraSid, username, password, debug,reportingName);

			ArrayList versionDetailList = new ArrayList();
			versionDetailList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			// Same positional layout: index 0 major version, index 1 CDB flag, index 2 multitenant
			// flag read only for version 12 and above.
			if(versionDetailList!=null &&  versionDetailList.size()>2){
				int major_version =((Integer)versionDetailList.get(0)).intValue();
				String isServiceBased = (String) versionDetailList.get(1);
				if(isServiceBased.equalsIgnoreCase("true")){
					this.isCDB=true;
				}
				if(major_version>=12){
					isOracle12c=true;
					String  oraSchemaName= (String) versionDetailList.get(2);
					if(oraSchemaName.equalsIgnoreCase("true")){
						this.isMultitenantDb=true;
					}
				}
				isInitCheckNeeded=false;
			}else{
				logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);
				// Without version details nothing is measured on this call, and the lookup is
				// retried on the next one.
				return;
			}
		}
		
		if( isDataguardEnabled) {
			Hashtable resultsHash= ConnectionManager.getDataGuardStatus(entity,  targetHost,    portNo, oraSid,username,password,debug,reportingName);
			if(resultsHash==null ||resultsHash.size() == 0){
				return;
			}
			ArrayList resultList=(ArrayList)resultsHash.get(reportingName+":"+oraSid);
			if(resultList==null || resultList.size()<=0){
				return;
			}
			// Index 2 holds the role and index 3 the status; a non-primary database that is only
			// mounted is skipped.
			String dataGuardRoles=(String) resultList.get(2);
			String dataGuardStatus=(String) resultList.get(3);
			if(! dataGuardRoles.equalsIgnoreCase("PRIMARY") && dataGuardStatus.equalsIgnoreCase("MOUNTED") ){
				return;
			}
		}


		Connection con=null;
		Statement stmt=null;
		ResultSet rs=null;
		String fileName="";
		double largeRS=0;
		double smallRS=0;
		double largeRT=0;
		double smallRT=0;
		double largeWrites=0;
		double smallWrites=0;
		double largeWRS=0;
		double smallWRS=0;
		double smallSRT=0;
		double total_IO_seconds=0;
		double smallSRC=0;
	 
		ArrayList measureList= new ArrayList();
		Hashtable oraFileReadsHash= new Hashtable();

		if(!isOracle12c) {
			// For example, with the counter at 0 the message is logged and the counter ends at 1;
			// calls at 1, 2 and 3 stay silent; at 4 it logs again and resets.
			if(msgLogCounter >3 ||  msgLogCounter==0) { 
				logToErrorFile("INFO :"," OraTempFileIOTest support from Oracle12C onwards ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);		 
				msgLogCounter=0;
			} 
			msgLogCounter++;
			return;	
		}
		if(isMultitenantDb  && !isCDB) {
			if(msgLogCounter >3  ||  msgLogCounter==0) {
				logToErrorFile("INFO","OraTempFileIOTest doesnot run for PDB : ","targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);
				msgLogCounter=0;
			}
			msgLogCounter++;
			return;
		}

		// The inner query sums v$iostat_file rows per temp file (filetype_id 6) joined to
		// v$tempfile by file number; the outer query adds the four service-time sums, divides by
		// 1000 and rounds to two places as total_io_seconds. Column 2, the file name, is the key,
		// and columns 4 to 14 are read in order.
		String allStats="select file#,name,filetype_name,"+
		"large_read_reqs,small_read_reqs,"+
		"large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs, "+
		"large_write_servicetime,small_write_servicetime,small_sync_read_latency ,"+
		"round((  "+
		"small_read_servicetime"+
		"+large_read_servicetime "+
		"+ small_write_servicetime "+
		"+ large_write_servicetime)"+
		"/ 1000, 2)  total_io_seconds,small_sync_read_reqs from "+
		"(select a.file#, a.name,filetype_name, sum(b.large_read_reqs) large_read_reqs,"+
		"sum(b.large_read_servicetime) large_read_servicetime,sum(large_write_reqs) large_write_reqs,"+
		"sum(large_write_servicetime) large_write_servicetime,sum(small_read_reqs) small_read_reqs,"+
		"sum(small_read_servicetime) small_read_servicetime,sum(small_sync_read_latency) small_sync_read_latency,sum(small_sync_read_reqs) small_sync_read_reqs,"+
		"sum(small_write_reqs) small_write_reqs,sum(small_write_servicetime) small_write_servicetime,sum(retries_on_error) retries_on_error from v$tempfile a, "+
		"v$iostat_file b where   a.file#=b.file_no and filetype_id = 6 group by a.file#,a.name,filetype_name)";

		try {
			con	= ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}
		if (con== null ) {
			logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);
			System.out.println("Connection is null in OraTempFileIOTest: targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid);
			return;
		}

		try {
			stmt = con.createStatement();
		}catch(Exception e){
			logToErrorFile("Error :","OraTempFileIOTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid,e.toString());
			e.printStackTrace();
			closeConn(con);
			return;
		}
		try {
			rs=stmt.executeQuery(allStats);
			while(rs.next()) {
				ArrayList node=new ArrayList();
				fileName = rs.getString(2);

				largeRS 	= rs.getDouble(4);
				smallRS 	= rs.getDouble(5);
				largeRT		= rs.getDouble(6);
				smallRT 	= rs.getDouble(7);
				largeWrites	= rs.getDouble(8);
				smallWrites	= rs.getDouble(9);
				largeWRS	= rs.getDouble(10);
				smallWRS	= rs.getDouble(11);
				smallSRT	= rs.getDouble(12);
				total_IO_seconds	= rs.getDouble(13);
				smallSRC	= rs.getDouble(14);

 
				node.add(new Double(largeRS));
				node.add(new Double(smallRS));
				node.add(new Double(largeRT));
				node.add(new Double(smallRT));
				node.add(new Double(largeWrites));
				node.add(new Double(smallWrites));
				node.add(new Double(largeWRS));
				node.add(new Double(smallWRS));
				node.add(new Double(smallSRT));
				node.add(new Double(total_IO_seconds));
				node.add(new Double(smallSRC));
 
				// The eleven counters are stored in column order at indexes 0 to 10; a later row
				// with the same name replaces an earlier one.
				oraFileReadsHash.put(fileName,node);

			}
			// Released as soon as the rows are read, before the difference work; the finally block
			// calls the same helpers again on the already closed objects.
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
			if(oraFileReadsHash != null && oraFileReadsHash.size() > 0) {
				Enumeration keys = oraFileReadsHash.keys();
				while(keys.hasMoreElements()){
					fileName = (String) keys.nextElement();
					ArrayList newList = (ArrayList) oraFileReadsHash.get(fileName);
					// A file that has no entry from the previous poll, such as a newly added one,
					// gets no measure this time and only becomes a baseline.
					if(prevHash != null && prevHash.size() > 0) {
						ArrayList lastList = (ArrayList) prevHash.get(fileName);
						if(lastList == null)
							continue;
						largeRS		    = ((Double)newList.get(0)).doubleValue();
						smallRS			= ((Double)newList.get(1)).doubleValue();		
						largeRT			= ((Double)newList.get(2)).doubleValue();		
						smallRT			= ((Double)newList.get(3)).doubleValue();		
						largeWrites		= ((Double)newList.get(4)).doubleValue();		
						smallWrites		= ((Double)newList.get(5)).doubleValue();		
						largeWRS		= ((Double)newList.get(6)).doubleValue();		
						smallWRS		= ((Double)newList.get(7)).doubleValue();		
						smallSRT		= ((Double)newList.get(8)).doubleValue();		
						total_IO_seconds		= ((Double)newList.get(9)).doubleValue();		
						smallSRC        = ((Double)newList.get(10)).doubleValue();

						double largeRS_P	= ((Double)lastList.get(0)).doubleValue();
						double smallRS_P	= ((Double)lastList.get(1)).doubleValue();	
						double largeRT_P	= ((Double)lastList.get(2)).doubleValue();
						double smallRT_P	= ((Double)lastList.get(3)).doubleValue();	
						double largeWrites_P	= ((Double)lastList.get(4)).doubleValue();
						double smallWrites_P	= ((Double)lastList.get(5)).doubleValue();	
						double largeWRS_P		= ((Double)lastList.get(6)).doubleValue();
						double smallWRS_P		= ((Double)lastList.get(7)).doubleValue();	
						double smallSRT_P		= ((Double)lastList.get(8)).doubleValue();
						double total_IO_seconds_P		= ((Double)lastList.get(9)).doubleValue();	
						double smallSRC_P			= ((Double)lastList.get(10)).doubleValue();

						// Each counter becomes its growth since the last poll; a counter that went
						// down gives -5 instead.
						largeRS		= getDiffValue(largeRS, largeRS_P);
						smallRS		= getDiffValue(smallRS, smallRS_P);
						largeRT  	= getDiffValue(largeRT, largeRT_P);
						smallRT		= getDiffValue(smallRT, smallRT_P);
						largeWrites	= getDiffValue(largeWrites, largeWrites_P);
						smallWrites	= getDiffValue(smallWrites, smallWrites_P);
						largeWRS	= getDiffValue(largeWRS, largeWRS_P);
						smallWRS	= getDiffValue(smallWRS, smallWRS_P);
						smallSRT   	= getDiffValue(smallSRT, smallSRT_P);
						total_IO_seconds   	= getDiffValue(total_IO_seconds, total_IO_seconds_P);
						smallSRC        = getDiffValue(smallSRC, smallSRC_P);

						// Average sync read latency is latency growth per new request, e.g. growth
						// of 50 over 10 requests gives 5.0; with no new requests the raw growth is
						// kept, and a negative result is reported as -5.
						if(smallSRC > 0)
							smallSRT = smallSRT / smallSRC;
						double avgSyncReadLatency = smallSRT < 0 ? -5 : smallSRT;

						// service times from milliseconds to seconds
						if(largeRT > 0)
							largeRT = largeRT / 1000;
						if(smallRT > 0)
							smallRT = smallRT / 1000;
						if(largeWRS > 0)
							largeWRS = largeWRS / 1000;
						if(smallWRS > 0)
							smallWRS = smallWRS / 1000;

						// Each request count is divided by its service time first, and the time is
						// then divided by the request count, giving the service time per request.
						if(largeRS >= 0 && largeRT > 0) {
							largeRS =  largeRS / largeRT;
						}
						if(smallRS >= 0 && smallRT > 0) {
							smallRS =  smallRS / smallRT;
						}
						// Worked example: 100 new large reads over 2000 ms gives largeRT = 2
						// seconds and largeRS = 100 / 2 = 50; largeRT then becomes 2 / 100 = 0.02
						// seconds per request, the divisor being recomputed from the raw counters.
						if(largeRT >= 0 && largeRS > 0) {
							largeRT =  largeRT / getDiffValue(((Double)newList.get(0)).doubleValue(), largeRS_P);
						}
						if(smallRS > 0 && smallRT >= 0) {
							smallRT =  smallRT / getDiffValue(((Double)newList.get(1)).doubleValue(), smallRS_P);
						}

						if(largeWrites >= 0 && largeWRS > 0) {
							largeWrites =  largeWrites / largeWRS;
						}
						if(smallWrites >= 0 && smallWRS > 0) {
							smallWrites =  smallWrites / smallWRS;
						}
						// Writes follow the same two steps, e.g. 40 new large writes over 800 ms
						// give 0.8 / 40 = 0.02 seconds per write.
						if(largeWRS >= 0 && largeWrites > 0) {
							largeWRS =  largeWRS / getDiffValue(((Double)newList.get(4)).doubleValue(), largeWrites_P);
						}
						if(smallWrites > 0 && smallWRS >= 0) {
							smallWRS =  smallWRS / getDiffValue(((Double)newList.get(5)).doubleValue(), smallWrites_P);
						}
 
						// Six measures in this order: large read, small read, large write and
						// small write time per request, average sync read latency, and total I/O
						// seconds.
						ArrayList list = new ArrayList();
						list.add(new Double(largeRT));
						list.add(new Double(smallRT));
						list.add(new Double(largeWRS));
						list.add(new Double(smallWRS));
						list.add(new Double(avgSyncReadLatency));
						list.add(new Double(total_IO_seconds));
						addNewMeasure(fileName,list);
					}else {
						// Used when there is no previous poll, so every file reports -5 for all
						// six measures.
						ArrayList list = new ArrayList();
						list.add(new Double(-5));
						list.add(new Double(-5));
						list.add(new Double(-5));
						list.add(new Double(-5));
						list.add(new Double(-5));
						list.add(new Double(-5));
						addNewMeasure(fileName,list);
					}
				}
				// This poll's cumulative counters become the baseline for the next call; a poll
				// that returned no rows leaves the old baseline in place.
				prevHash = (Hashtable) oraFileReadsHash.clone();	
			}	
		}catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception Occured in OraTempFileIOTest.computeMeasures():" + e.toString());	
			logToErrorFile	("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+ " SID :" +oraSid,e.toString());
			return;
		}finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
		}

	}

	/**
	 * Returns 0.0 for null, empty, "none" or unparsable text, and the parsed number otherwise.
	 */
	private double getDoubleValue(String value) {
		double dVal = 0.0D;
		if(value == null || value.length() == 0 || value.equalsIgnoreCase("none") )
			return dVal;
		try {
			dVal = Double.parseDouble(value);
		}catch(Exception e){
			dVal = 0.0D;
		}
		return dVal;
	}

	/**
	 * Close failures are ignored; setting the parameter to null only changes the local copy, not
	 * the caller's variable.
	 */
	private void closeRs(ResultSet rs){
		if( rs != null) {
			   try{
				   rs.close();
				   rs = null;
			   }catch(Exception e) {

			   }
		}
	}
	private void closeStmt(Statement stmt) {
		if(stmt !=null) {
			try {
					stmt.close();
					stmt = null;
			}catch(Exception e) {
				e.printStackTrace();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}
	private void closeConn(Connection con) {
		if(con !=null) {
			try {
				con.close();
				con=null;
			}catch(Exception e) {
				e.printStackTrace();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}

	/**
	 * Returns newVal minus prevVal when the counter did not go down, otherwise -5; for example 120
	 * and 100 give 20, while 90 and 100 give -5.
	 */
	private double getDiffValue(double newVal,double prevVal){

		double now=-5;		
		if(newVal >= prevVal) {
			double v1 = newVal - prevVal;
			if(v1 < 0)
				v1 = -5.0;
			now = v1;
		}
		return now;
	}
	/**
	 * Runs a single poll from the command line; because prevHash starts empty, that poll reports
	 * -5 for every measure.
	 */
	public static void main (String args[]) {
		OraTempFileIOTest  t = new OraTempFileIOTest (args);	
		Hashtable dynamicEntities = new Hashtable();
		t.computeMeasures (dynamicEntities);
	}

}
