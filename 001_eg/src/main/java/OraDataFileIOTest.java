/*
 * Polls an Oracle database for per-datafile I/O counters and reports six derived measures per
 * file, each computed as a change since the previous poll. The constructor reads connection
 * parameters and turns null, "NULL" or "none" into empty strings. computeMeasures runs a one-time
 * version and Data Guard check. It then skips the poll for versions below 12, for multitenant
 * databases that are not a CDB, and for a mounted non-primary standby. Rows are keyed by file name
 * and compared with prevHash, the previous poll's snapshot, which is replaced after each poll that
 * returns rows.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDataFileIOTest extends GenericTest {
    
	/**
	 * Taken from the "info" parameter; it forms part of the reportingName:oraSid keys used to look
	 * up version and Data Guard results.
	 */
	private String oraSid="";
	private String username = "";
	private String password = "";
	/**
	 * Set to -5 in the constructor when isPassive is true.
	 */
	int defValue = -1;
	/**
	 * Static, so it is shared by every instance; the constructor fills it once, lazily, under a
	 * lock on sync0.
	 */
	private static String fieldSep = new String("");
	private static String sync0    = new String("x");
	private String ddLine      = "";
	/**
	 * Previous snapshot mapping each file name to a list of 11 Doubles in query column order; the
	 * delta logic depends on that index order.
	 */
	private Hashtable prevHash = new Hashtable();
	private boolean isOracle12c=false;
	private boolean isCDB=false;
	private boolean isMultitenantDb=false;
	/**
	 * Throttles the two "skipped" INFO messages. From 0 the first call logs and leaves it at 1,
	 * the next three calls raise it to 4, and the fifth call logs and resets it, so one message is
	 * written every four polls.
	 */
	private int msgLogCounter = 0;
	private boolean isDataguardEnabled = false;
	/**
	 * Cleared only after the version lookup succeeds, so a failed lookup is retried on the next
	 * poll.
	 */
	private boolean isInitCheckNeeded = true; 
	
	public OraDataFileIOTest( String[] args )
	{
		super( args );
		// Six matches the six Doubles each file contributes in every addNewMeasure call below.
		setMeasureCount(6);
		username = getValueForParam("username");
		if(username == null){
				username = getValueForParam("user");
		}
		password = getValueForParam( "password" );
		oraSid=getValueForParam( "info" );
		// setSid receives the raw value, before the normalisation below replaces null, "NULL" or
		// "none".
		setSid(oraSid);
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
			oraSid = "";
        isNewDynamicInfoTest = true;    
        // The outer check avoids taking the lock once the separator is set. The inner check stops
        // a second thread that waited on the lock from fetching it again.
        if( fieldSep.length() == 0 )
        synchronized( sync0 )
        {
        if( fieldSep.length() == 0 )
        {
         fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
        } 
        }
	if(isPassive) {
	int defaultValue=-5;
	defValue=defaultValue;
	}	
	}
	
    public void computeMeasures(Hashtable params) {
		
        if(isInitCheckNeeded){
	   // Data Guard availability is checked only on this first pass; later polls reuse the stored
	   // flag.
	   isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug,reportingName);
			ArrayList oracleVersionDetailList = new ArrayList();
			// The list must have more than two entries. Index 0 is the major version as an
			// Integer, index 1 is the CDB flag as the string "true", and index 2 is the
			// multitenant flag, read only for version 12 and above.
			oracleVersionDetailList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			int oracleVersion = 0;
			if( !(oracleVersionDetailList==null || oracleVersionDetailList.size() <= 2)){
				oracleVersion = ((Integer) (oracleVersionDetailList.get(0))).intValue();
				if((( (String) oracleVersionDetailList.get(1)).equalsIgnoreCase("true"))) {
					isCDB = true;
				}
				if (oracleVersion >= 12){
					isOracle12c= true;
					if((( (String) oracleVersionDetailList.get(2)).equalsIgnoreCase("true"))) {
						isMultitenantDb = true;
					}	
				}
			}else {
				// Returning here leaves isInitCheckNeeded true, so the whole init check runs again
				// next time.
				logToErrorFile("Error  :", entity, "Failed to find the Oracle version detail for targetHost:"+ targetHost + " reportingName :" + reportingName +" Port :" + portNo + " SID :"+ oraSid);
				return;
			}
			isInitCheckNeeded = false;
		}
       if(isDataguardEnabled){
	// Status lists are keyed reportingName:oraSid. A missing status or entry skips the poll.
	Hashtable resultHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug,reportingName);
	if ((resultHash == null) || (resultHash.size() == 0)) {
		return;
	}
	ArrayList arrayList = (ArrayList)resultHash.get(reportingName+":"+oraSid);
	if ((arrayList != null) && (arrayList.size() > 0)){
            String protection_mode = (String)arrayList.get(2);
	    String open_mode = (String)arrayList.get(3);
                                   
	    // Only the combination of a non-PRIMARY value at index 2 and MOUNTED at index 3 skips the
	    // poll; any other pair goes on to collect data.
	    if ((!protection_mode.equalsIgnoreCase("PRIMARY")) && (open_mode.equalsIgnoreCase("MOUNTED"))) {
                 return;
	     }
	
	   } else{
	    return;
	   }
        }
		/* Variable Declaration and Arrays */
		Object connobj = null;
		Object stmtobj = null;
		ResultSet rs = null;
		String multitenant_secname="";
		double file_TheId=0,file_Name=0,large_read_reqs=0,small_read_reqs=0,large_read_servicetime=0,small_read_servicetime=0,large_write_reqs=0,small_write_reqs=0,large_write_servicetime=0,small_write_servicetime=0,small_sync_read_latency=0,total_io_seconds=0,small_sync_read_reqs=0;
		double urValue=0,uwValue=0,lrtValue=0,swtValue=0,lwrtValue=0, srtvalue=0;
		double lrrValue=0,wrrValue=0,wrtValue=0,totIoValue=0;
                ArrayList resultSetList=new ArrayList();
		Hashtable resultSetHash = new Hashtable();
		// If oracle version is not 12C and above then skipping Test execution 
		if(!isOracle12c){
			if (( msgLogCounter > 3 ) || (msgLogCounter ==0)){
			logToErrorFile( "INFO :" ," OraDataFileIOTest support from Oracle12C onwards ", "targetHost:" + targetHost + "  reportingName :" + reportingName +" Port :" + portNo + " SID :"+ oraSid);
			msgLogCounter = 0;
			}
			msgLogCounter = msgLogCounter + 1;
			return;
		}
		// If Multitenant DB and not CDB, skip OraDataFileIOTest execution
		if( isMultitenantDb && (!isCDB) ) {
			if (( msgLogCounter > 3 ) || (msgLogCounter ==0)){
			logToErrorFile("INFO" ,"OraDataFileIOTest doesnot run for PDB : " ,"targetHost:" + targetHost + " reportingName :" + reportingName +" Port :" + portNo + " SID :"+ oraSid);
			msgLogCounter = 0;
			}
			msgLogCounter = msgLogCounter + 1;
			return;
		}

		// Counters are summed per file across all v$iostat_file rows, and rows with filetype_id 6
		// are left out. total_io_seconds is the sum of the four service times divided by 1000 and
		// rounded to two places. The loop reads columns by position, so reordering the select list
		// breaks the mapping.
		final String OraDataFileIOSql="select file#,name,filetype_name,large_read_reqs,"
		+"small_read_reqs,large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs,large_write_servicetime,small_write_servicetime,small_sync_read_latency,round((  small_read_servicetime+large_read_servicetime + small_write_servicetime + large_write_servicetime)/ 1000, 2)  total_io_seconds,small_sync_read_reqs "
		+"from (select a.file#, a.name,filetype_name, "
		+"sum(b.large_read_reqs) large_read_reqs,sum(b.large_read_servicetime) large_read_servicetime,"
		+"sum(large_write_reqs) large_write_reqs,sum(large_write_servicetime) large_write_servicetime,"
		+"sum(small_read_reqs) small_read_reqs,sum(small_read_servicetime) small_read_servicetime,"
		+"sum(small_sync_read_latency) small_sync_read_latency,"
		+"sum(small_sync_read_reqs) small_sync_read_reqs,"
		+"sum(small_write_reqs) small_write_reqs,sum(small_write_servicetime) small_write_servicetime,sum(retries_on_error) retries_on_error "
		+"from v$datafile a, v$iostat_file b where   "
		+"a.file#=b.file_no and filetype_id <> 6 "
		+"group by a.file#,a.name,filetype_name)";
                connobj=null;
         try
              {  
		  // A failure here only prints the stack trace and skips the poll; nothing goes to the
		  // error log.
		  connobj = ConnectionManager.getConnection( entity, targetHost, portNo, oraSid, username, password,  debug );
             } catch (Exception e)
             {
                e.printStackTrace();
                return ;
             }	
		String key = "";
		if( connobj!=null )
		{
			try
			{	
				stmtobj = ((Connection)connobj).createStatement();
			}
			catch (Exception e2)
			{
				/* Log error and return */
				logToErrorFile( "Error :","OraDataFileIOTest Failed to Create Statement reportingName :" + reportingName +" Port :" + portNo + " SID :"+ oraSid,e2.toString());
				e2.printStackTrace();
				if(connobj!=null)
				closeConn((Connection)connobj);
				return;
			}

			try
			{	
				rs = ((Statement)stmtobj).executeQuery(OraDataFileIOSql);
				while (rs.next())
				{
			        	// A fresh list per row is needed because resultSetHash keeps a reference
			        	// to each list.
			        	resultSetList=new ArrayList();
					resultSetList.clear();
					// The file name is the key. A later row with the same name replaces the
					// earlier one.
					key = rs.getString(2);
					large_read_reqs = rs.getDouble(4);
					small_read_reqs = rs.getDouble(5);
					large_read_servicetime = rs.getDouble(6);
					small_read_servicetime = rs.getDouble(7);
					large_write_reqs = rs.getDouble(8);
					small_write_reqs = rs.getDouble(9);
					large_write_servicetime = rs.getDouble(10);
					small_write_servicetime = rs.getDouble(11);
					small_sync_read_latency = rs.getDouble(12);
					total_io_seconds = rs.getDouble(13);
					small_sync_read_reqs = rs.getDouble(14);
					// Order 0..10 here is the order that both value and prevValue are read in
					// below.
					resultSetList.add(new Double(large_read_reqs));
					resultSetList.add(new Double(small_read_reqs));
					resultSetList.add(new Double(large_read_servicetime));
					resultSetList.add(new Double(small_read_servicetime));
					resultSetList.add(new Double(large_write_reqs));
					resultSetList.add(new Double(small_write_reqs));
					resultSetList.add(new Double(large_write_servicetime));
					resultSetList.add(new Double(small_write_servicetime));
					resultSetList.add(new Double(small_sync_read_latency));
					resultSetList.add(new Double(total_io_seconds));
					resultSetList.add(new Double(small_sync_read_reqs));
					resultSetHash.put(key,resultSetList);
					
				}
                // The finally block closes these again; closing an already closed JDBC object has
                // no effect.
                closeRs(rs);
                closeStmt((Statement)stmtobj);
				closeConn((Connection)connobj);
				if(resultSetHash!=null &&resultSetHash.size()>0)
				{
			    Enumeration resultKey = resultSetHash.keys();
			    while(resultKey.hasMoreElements())
			    {
					String key1 =(String)resultKey.nextElement();
					ArrayList value = (ArrayList)resultSetHash.get(key1);
					if(prevHash!=null && prevHash.size()>0)
					{	
				    ArrayList prevValue=(ArrayList)prevHash.get(key1);
					// A file missing from the previous snapshot, such as one added since the last
					// poll, gets no measures this poll.
					if(prevValue==null)continue;
					double large_read_reqs1 = ((Double)value.get(0)).doubleValue();
					double small_read_reqs1 = ((Double)value.get(1)).doubleValue();
					double large_read_servicetime1 = ((Double)value.get(2)).doubleValue();
					double small_read_servicetime1 = ((Double)value.get(3)).doubleValue();
					double large_write_reqs1 = ((Double)value.get(4)).doubleValue();
					double small_write_reqs1 = ((Double)value.get(5)).doubleValue();
					double large_write_servicetime1 = ((Double)value.get(6)).doubleValue();
					double small_write_servicetime1 = ((Double)value.get(7)).doubleValue();
					double small_sync_read_latency1 = ((Double)value.get(8)).doubleValue();
					double total_io_seconds1 = ((Double)value.get(9)).doubleValue();
					double small_sync_read_reqs1 = ((Double)value.get(10)).doubleValue();

					double large_read_reqs2 = ((Double)prevValue.get(0)).doubleValue();
					double small_read_reqs2 = ((Double)prevValue.get(1)).doubleValue();
					double large_read_servicetime2 = ((Double)prevValue.get(2)).doubleValue();
					double small_read_servicetime2 = ((Double)prevValue.get(3)).doubleValue();
					double large_write_reqs2 = ((Double)prevValue.get(4)).doubleValue();
					double small_write_reqs2 = ((Double)prevValue.get(5)).doubleValue();
					double large_write_servicetime2 = ((Double)prevValue.get(6)).doubleValue();
					double small_write_servicetime2 = ((Double)prevValue.get(7)).doubleValue();
					double small_sync_read_latency2 = ((Double)prevValue.get(8)).doubleValue();
					double total_io_seconds2 = ((Double)prevValue.get(9)).doubleValue();
					double small_sync_read_reqs2 = ((Double)prevValue.get(10)).doubleValue();

					// Each delta is -5 when a counter went down, for example after a restart, so
					// later guards that test for >= 0 or > 0 leave such values untouched.
					double Large_Read_OTM =getDiffValue(large_read_reqs1,large_read_reqs2);
					double Small_Read_OTM =getDiffValue(small_read_reqs1,small_read_reqs2);
					double Large_Read_Latency=getDiffValue(large_read_servicetime1,large_read_servicetime2);
					double Small_Read_Latency=getDiffValue(small_read_servicetime1,small_read_servicetime2);
					double Large_Write_OTM=getDiffValue(large_write_reqs1,large_write_reqs2);
					double Small_Write_OTM=getDiffValue(small_write_reqs1,small_write_reqs2);
					double Large_Write_Latency=getDiffValue(large_write_servicetime1,large_write_servicetime2);
					double Small_Write_Latency=getDiffValue(small_write_servicetime1,small_write_servicetime2);
					double Sync_Single_IO=getDiffValue(small_sync_read_latency1,small_sync_read_latency2);
					double totalIoSeconds=getDiffValue(total_io_seconds1,total_io_seconds2);
					double smallSyncReads=getDiffValue(small_sync_read_reqs1,small_sync_read_reqs2);

					// Turns the latency delta into an average per sync read. For example, 400 over
					// 100 reads gives 4. With 0 reads, or -5, the raw delta is kept.
					if (smallSyncReads >0)
					{
						Sync_Single_IO= Sync_Single_IO/smallSyncReads;
					}
					if (Sync_Single_IO < 0){
						Sync_Single_IO = -5;
					}

					/* Scaling positive service time deltas down by 1000 */
					if (Large_Read_Latency > 0)
					{
						// For example, a delta of 5000 becomes 5; a -5 marker is not scaled.
						Large_Read_Latency=(Large_Read_Latency)/1000;
					}
					if (Small_Read_Latency > 0)
					{
						Small_Read_Latency=(Small_Read_Latency)/1000;
					}
					if (Large_Write_Latency > 0)
					{
						Large_Write_Latency=(Large_Write_Latency)/1000;
					}
					if (Small_Write_Latency > 0)
					{
						Small_Write_Latency=(Small_Write_Latency)/1000;
					}

					// Requests are divided by the scaled service time here. Each latency is then
					// divided by its request delta, giving the service time per request.
					if (Large_Read_OTM >=0 && Large_Read_Latency > 0) 
					{
						// Trace with a request delta of 200 and a scaled latency of 5: OTM becomes
						// 40, and the step below then sets latency to 5/200 = 0.025. With a
						// request delta of 0, OTM stays 0 and latency stays 5.
						Large_Read_OTM=Large_Read_OTM/Large_Read_Latency;
					}
					if (Small_Read_OTM >=0 && Small_Read_Latency> 0) 
					{ 
						Small_Read_OTM=Small_Read_OTM/Small_Read_Latency; 
					}
					if (Large_Read_Latency >=0 && Large_Read_OTM> 0) 
					{ 
						// The request delta is recomputed because Large_Read_OTM has already been
						// overwritten.
						Large_Read_Latency=Large_Read_Latency/getDiffValue(large_read_reqs1,large_read_reqs2); 
					}
					if (Small_Read_OTM >0 && Small_Read_Latency >=0) 
					{
						Small_Read_Latency=Small_Read_Latency/getDiffValue(small_read_reqs1,small_read_reqs2); 
					}
					if (Large_Write_OTM >=0 && Large_Write_Latency > 0) 
					{
						Large_Write_OTM=Large_Write_OTM/Large_Write_Latency; 
					}
					if (Small_Write_OTM >=0 && Small_Write_Latency > 0) 
					{
						Small_Write_OTM=Small_Write_OTM/Small_Write_Latency; 
					}
					if (Large_Write_Latency >=0 && Large_Write_OTM > 0) 
					{
						Large_Write_Latency=Large_Write_Latency/getDiffValue(large_write_reqs1,large_write_reqs2); 
					}
					if (Small_Write_OTM > 0 && Small_Write_Latency >=0) 
					{
						Small_Write_Latency=Small_Write_Latency/getDiffValue(small_write_reqs1,small_write_reqs2); 
					}

					// Only the four latencies, Sync_Single_IO and totalIoSeconds are reported; the
					// OTM values act only as guards above.
					ArrayList MeasureList= new ArrayList();
					MeasureList.add(new Double(Large_Read_Latency));
					MeasureList.add(new Double(Small_Read_Latency));
					MeasureList.add(new Double(Large_Write_Latency));
					MeasureList.add(new Double(Small_Write_Latency));
					MeasureList.add(new Double(Sync_Single_IO));
					MeasureList.add(new Double(totalIoSeconds));
					/*  sending measure results  */
					addNewMeasure( key1,MeasureList);

				}
			  else 
				{
					// With no previous snapshot, as on the first poll, every file is reported with
					// -5 for all six measures.
					ArrayList list1= new ArrayList();
					list1.add(new Double(-5));
					list1.add(new Double(-5));
					list1.add(new Double(-5));
					list1.add(new Double(-5));
					list1.add(new Double(-5));
					list1.add(new Double(-5));
					addNewMeasure(key1,list1);	
				}
				}
		      
				// Hashtable.clone is shallow, which works here because each row's list is newly
				// built. An empty result or an exception leaves the old snapshot in place.
				prevHash=(Hashtable)resultSetHash.clone();
				}
			}
			catch (Exception e1)
			{
				// Failures during the query or the delta work are logged; the finally block still
				// releases the result set, statement and connection.
				e1.printStackTrace();
				System.out.println("Exception Occured in OraDataFileIOTest.computeMeasures():"+e1.toString());
				logToErrorFile( "Error  :",entity + " ComputeMeasures() exception while uploading reportingName :" + reportingName +" Port :" + portNo + " SID :"+ oraSid, e1.toString() );
			}
			finally
			{
				closeRs(rs);
				closeStmt((Statement)stmtobj);
				closeConn((Connection)connobj);
			}

		}
		else
		{
			/* Log connection error */
			logToErrorFile( "Error  :",entity,"Connection is null targetHost:" + targetHost +" reportingName :" + reportingName +" Port :" + portNo + " SID :"+ oraSid );
			System.out.println("Connection is null in OraDataFileIOTest:"+ targetHost);
			return;
		}
	}


	/**
	 * Errors while closing are ignored silently. Setting rs to null only clears the local
	 * parameter.
	 */
	private void closeRs( ResultSet rs )
	{
		try
		{
			if( rs!=null )
			{
				rs.close(); 
				rs=null;
			}
		}
		catch( Exception e ){}
	}

	/**
	 * Exceptions and other Throwables from close are printed and not rethrown, so cleanup in the
	 * finally block carries on.
	 */
	private void closeStmt( Statement stmt )
	{
		try
		{
			if( stmt!=null )
			{
				stmt.close(); 
				stmt=null;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	/**
	 * Same pattern as closeStmt; the caller's reference to the connection is not cleared.
	 */
	private void closeConn( Connection conn )

	{
		try
		{
			if( conn!=null )
			{
				conn.close(); 
				conn=null;
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		catch( Throwable t )
		{
			t.printStackTrace();
		}
	}

	/**
	 * null, an empty string or "none" give 0, and any string that fails to parse also gives 0. For
	 * example, "12.5" gives 12.5 and "abc" gives 0.
	 */
	private double getDoubleValue( String strVal )
	{
		double doublevalue = 0;
		if( strVal == null || strVal.length()==0 || strVal.equalsIgnoreCase("none"))
		strVal ="0";
			
		try
		{
			doublevalue = Double.parseDouble( strVal );  
		}
		catch( Exception e ) 
		{
			strVal = "0";
			doublevalue = Double.parseDouble( strVal );
		}
		return doublevalue;
	}
	/**
	 * Returns currVal minus prevVal, or -5 when the counter went down. For example, (150,100)
	 * gives 50 and (90,100) gives -5. A NaN input fails the >= test and also gives -5.
	 */
	private double getDiffValue( double currVal, double prevVal ) 
	{
		double diffVal=-5;
		if (currVal >= prevVal){
			diffVal = (currVal - prevVal);
			if (diffVal < 0){
				diffVal = -5;
			}
		}
		return diffVal;
	}
	public static void main( String args[] )
	{
		// Runs a single poll from command-line arguments. With an empty prevHash, any returned
		// files are reported with -5 values.
		OraDataFileIOTest obj=new OraDataFileIOTest(args);
		Hashtable ht=new Hashtable();
		obj.computeMeasures(ht);
	
	}
}
