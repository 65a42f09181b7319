/*
 * Reports, for each Oracle wait event, how much its wait count, timeout count and waited time grew
 * since the previous call, plus an average wait figure. computeMeasures settles the version and
 * Data Guard flags and chooses a version-specific query over v$system_event, unioned with a CPU
 * Time row from v$sysstat. It stores each non-excluded row in tempHashTable and compares it with
 * previous. Negative results become -5.0, and an event is emitted only when one of its four values
 * is positive. round formats the average, and the close helpers release JDBC objects while
 * absorbing errors.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSystemWaitTest extends GenericTest
{

	private String oraSid="";
	private String userName;
	private String userPasswd;

	private String queryStmt,queryStmt1 ;
	private double defValue = -1.0;
	private boolean foundVersion = false;
	private boolean isSql9 = false;
	private boolean isSql10 = false;
	/**
	 * Event names from the comma-separated exclude parameter, trimmed; null when the parameter is
	 * missing or none.
	 */
	ArrayList excludeInfo;
	
	/**
	 * Maps event name to [total waits, total timeouts, time waited] from the last successful run.
	 */
	Hashtable previous = new Hashtable();
	private boolean isOracle12c = false;
	 private boolean isCDB = false;
	 private boolean isMultitenantDb=false;
	
	 private boolean isDataguardEnabled = false;
	 private boolean  isInitCheckNeeded = true;

	
	public static void main(String args[])
	{
		OraSystemWaitTest Test=new  OraSystemWaitTest(args);
		Test.executeTest();
	}


	public OraSystemWaitTest(String[] args)
	{

		super(args);
		setMeasureCount(4);
		isNewDynamicInfoTest=true;
		// The SID comes from info, or from sid when info is missing.
		userName=getValueForParam("user");
		userPasswd=getValueForParam("password");
		oraSid=getValueForParam("info");
		if(oraSid==null){
			oraSid=getValueForParam("sid");
		}
		setSid(oraSid);
		String conditionList = getValueForParam("exclude");
		String excludeStr = "";

		// Later matching is exact and case-sensitive, because ArrayList.contains uses
		// String.equals.
		if(conditionList != null && !conditionList.equalsIgnoreCase("none")){
		
			StringTokenizer tokens = new StringTokenizer(conditionList,",");
			excludeInfo = new ArrayList();
			while(tokens.countTokens() > 0){
				String value = tokens.nextToken();
				excludeInfo.add(value.trim());
			}
		}
		
		EgThresholdInfo agentDetails = new EgThresholdInfo("agent");
		// numOutputFields keeps its inherited value when no measurement names come back for this
		// test.
		String []arr = agentDetails.getMeasurementsForTest("OraSystemWaitTest");
		if(arr != null)
			numOutputFields = arr.length;
		queryStmt = "";
		if(isPassive)
			defValue = -5.0;
		else
			defValue = -1.0;
	}

	public void computeMeasures(Hashtable params)
	{
		if(isInitCheckNeeded){
			isDataguardEnabled  = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
			
			 new ArrayList();
			 ArrayList result = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			
			 // Unlike in the event-class test, a failed lookup ends the run here and is tried
			 // again on the next call. Version 10 or above selects the query that leaves out
			 // wait_class# 6; lower versions select the unfiltered query.
			 if(result != null && result.size() > 2){
				 int version = (Integer) result.get(0);
				 String strCdb = (String) result.get(1);
				 if(strCdb.equalsIgnoreCase("true")){
					 isCDB = true;
				 }
				 if(version >=12){
					 isOracle12c = true;
					 String strMultitenant = (String) result.get(2);
					 if(strMultitenant.equalsIgnoreCase("true")){
						 isMultitenantDb = true;
					 }
				 }
				 if(version >=10){
					 isSql10 = true;
				 }else if(version <=9){
					 isSql9 = true;
				 }
				 isInitCheckNeeded = false;
			 }else{
		    			logToErrorFile("Error  :",entity,"Failed to find the Oracle version detail for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
		    			return;
		     }
		}
		 // Same gate as in OraSysWaitEventTest: no measures when the status is missing, or when
		 // the entry has other than PRIMARY at index 2 together with MOUNTED at index 3.
		 if(isDataguardEnabled){
    			Hashtable mappingVsDataGuard = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
    			if(mappingVsDataGuard == null || mappingVsDataGuard.size() == 0){
    				return;
    			}else{
    				ArrayList line = (ArrayList) mappingVsDataGuard.get(reportingName+":"+oraSid);
    				if(line != null && line.size() > 0){
    					String openMode = (String) line.get(2);
    	    			String databaseRole = (String) line.get(3);
    	    			if(!(openMode.equalsIgnoreCase("PRIMARY")) && databaseRole.equalsIgnoreCase("MOUNTED")){
    	    				return;
    	    			}
    				}else{
    					return;
    				}
    				
    			}
    		}
		
		Connection connection=null;
		ResultSet rs=null;
		Statement stmt=null;

		try
		{	
			if(isMultitenantDb == true && isCDB == false)
				connection = ConnectionManager.getOraServiceConn(entity,targetHost, portNo, oraSid, userName, userPasswd,debug);
			else
				connection = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, userName, userPasswd,debug);
			if(connection==null)
			{
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return ;
			}
			
			
			// The union adds a CPU Time row with zero waits and timeouts and value/100 as its
			// time, so it is diffed like any event.
			if(isSql10)
				queryStmt = "Select Event, Total_waits,Total_timeouts,Time_waited from v$system_event where wait_class# <> 6 union  select 'CPU Time' Event, 0 total_waits,0 total_timeouts, value/100 time_waited from v$sysstat where name='CPU used by this session' order by Time_waited desc";
			else
				queryStmt = "Select Event, Total_waits,Total_timeouts,Time_waited from v$system_event union select 'CPU Time' Event, 0 total_waits,0 total_timeouts, value/100 time_waited from v$sysstat where name='CPU used by this session' order by Time_waited desc";
			
			try{
				stmt= connection.createStatement();
			}catch(Exception exp){
				logToErrorFile("Error :","OraSystemWaitTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,exp.toString());
				exp.printStackTrace();
				closeConn(connection);
				return;
			}

			rs = stmt.executeQuery(queryStmt);

			double waitCountCurr=0 ;
			double waitCountPrev=0 ;
			String evtName="";
			double timeOutsCurr=0;
			double timeOutsPrev=0;
			double  AverageTime=0 ;
			double EnqueueTime =0;
			double EnqueueTimeCurr=0;
			double EnqueueTimePrev=0;
			
			Hashtable tempHashTable = new Hashtable();
			while(rs.next())
	    	{
	    		ArrayList values = new  ArrayList();
	    		evtName=rs.getString("event");
	    		waitCountCurr=rs.getDouble("Total_waits");
	    		timeOutsCurr=rs.getDouble("total_timeouts");
	    		EnqueueTimeCurr=rs.getDouble("time_waited");
	    		
	    		// Excluded events are never stored, so they get neither a snapshot nor a measure.
	    		if(excludeInfo != null && excludeInfo.size() > 0 && excludeInfo.contains(evtName))
		    		continue;
	    		
	    		values.add(new Double(waitCountCurr));
	    		values.add(new Double(timeOutsCurr));
	    		values.add(new Double(EnqueueTimeCurr));
	    		tempHashTable.put(evtName, values);
	    	}
			rs.close();
			stmt.close();
			connection.close();
			
			Enumeration curEnum = tempHashTable.keys();
			while(curEnum.hasMoreElements()){
				
					evtName = ((String)curEnum.nextElement());
					ArrayList currVals = (ArrayList)tempHashTable.get(evtName);
					ArrayList preVals = (ArrayList) previous.get(evtName);
					
					// Events without a previous value only seed the snapshot.
					if(preVals == null)
						continue;
					else{
						if(preVals == null || preVals.size() <= 0)
							continue;
						ArrayList al = new ArrayList();
						waitCountPrev =  ((Double)preVals.get(0)).doubleValue();
						timeOutsPrev =  ((Double)preVals.get(1)).doubleValue();
						EnqueueTimePrev = ((Double)preVals.get(2)).doubleValue();
						waitCountCurr=  ((Double)currVals.get(0)).doubleValue();
						timeOutsCurr=  ((Double)currVals.get(1)).doubleValue();
						EnqueueTimeCurr = ((Double)currVals.get(2)).doubleValue();
						double deltaValue1=(waitCountCurr - waitCountPrev);
						double deltaValue2=(timeOutsCurr - timeOutsPrev);
						double deltaTime=(EnqueueTimeCurr - EnqueueTimePrev);
						double deltaTemp = deltaTime;
						if(evtName.trim().equalsIgnoreCase("CPU Time")){
							deltaValue1 = -5.0;
							deltaValue2 = -5.0;
							AverageTime = -5.0;
						}
				  		else {
				  			// When time grew, the average is the cumulative time waited times 0.01
				  			// divided by the cumulative wait count, not by the deltas, and it is 0
				  			// with zero waits. Otherwise deltaTime keeps the raw time delta, so a
				  			// drop gives -5.0 and no change gives 0.
				  			if(deltaTemp > 0){
				  				if( waitCountCurr > 0)
				  					deltaTime= ( (EnqueueTimeCurr * .01)/waitCountCurr);
				  				else
				  					deltaTime =0.0;
				  			}
				  			if(deltaTime < 0.0)
				  				deltaTime = -5.0;
				  			else if(Double.isNaN(deltaTime))
				  				deltaTime = 0.0;

							// Example: waits going from 200 to 250, timeouts from 10 to 10 and
							// time from 1000 to 1400 give deltas of 50, 0 and 400. The average is
							// 1400*0.01/250 = 0.056, so the measure is [50, 0, 0.056, 400].
							AverageTime=Double.parseDouble(round(deltaTime,4));
						}
						// negative values are reported as -5.0
						if(deltaValue1 < 0)
							deltaValue1 = -5.0;
						if(deltaValue2 < 0)
							deltaValue2 = -5.0;
						if(AverageTime < 0)
							AverageTime = -5.0;
						if(deltaTemp < 0)
							deltaTemp = -5.0;
						
						// An event with no positive value, such as an idle one or CPU Time whose
						// time did not grow, is not reported.
						if(AverageTime>0 || deltaValue2>0 || deltaValue1>0 || deltaTemp>0)
						{
			    			al.add(new Double(deltaValue1));
			    			al.add(new Double(deltaValue2));
			    			al.add(new Double(AverageTime));
			    			al.add(new Double(deltaTemp));
			    			addNewMeasure(evtName,al);
						}
					}
				}
				// The snapshot is replaced only after every row was processed; on an exception it
				// is emptied, so the next run starts a new baseline.
				previous = (Hashtable) tempHashTable.clone();
		}
		catch(Exception exception1){
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,exception1.toString());
			exception1.printStackTrace();
			errorMsg=new String("Exception while executing  OraSystemWaitTest for target: "+targetHost);
			try{connection.close();} catch(Exception e) {}
			previous = new Hashtable();
			return ;
		}
		finally
		{
			closeRs(rs);
			closeStmt(stmt);
			closeConn(connection);
		}
	}



	/**
	 * Builds the decimal string by hand. It adds half a unit in the last place, writes the integer
	 * part, then writes the fraction through a leading 1 that is cut off so leading zeros survive.
	 * For round(2.71828,4), 2.71833 gives "2", then 1.71833*10000 = 17183 gives "7183", so the
	 * result is 2.7183. Zero gives 0.0000. With round_to at 0 or below it rounds half away from
	 * zero, so 2.6 becomes 3.
	 */
	public String round(double value,int round_to)
	{
		if(round_to<=0)
		return ((value>0)?""+(int)(value+0.5):""+(int)(value-0.5));
		String out_str="";
		if(value<0)
		{
			out_str+="-";
			value=-value;
		}
		value+=0.5*Math.pow(10,-round_to);
		if(value>=1)
		{
			long pre_value=(long)value;
			out_str+=pre_value;
			value-=pre_value;
		}
		else
		out_str+="0";
		if(value>0)
		{
			long l_value=(long)((value+1)*Math.pow(10,round_to));
			out_str+="."+(""+l_value).substring(1);
		}
		return out_str;
	}
	/**
	 * The close helpers skip null and catch every failure, so the finally block can call them
	 * after a partial setup or after the resources were already closed.
	 */
	private void closeRs(ResultSet rs){
		if(rs != null){
			try{
				rs.close();
			}catch(Exception e){}
			finally{
				rs=null;
			}
		}
	}
	private void closeStmt(Statement stmt){
		if(stmt != null){
			try{
				stmt.close();
			} catch(Exception e){
				e.printStackTrace();
			}catch(Throwable e){
				e.printStackTrace();
			}
			finally{
				stmt=null;
			}
		}
	}
	private void closeConn(Connection connection){
		if(connection != null){
			try{
				connection.close();
			}catch(Exception e){
				e.printStackTrace();
			}catch(Throwable e){
				e.printStackTrace();
			}finally{
				connection = null;
			}
		}
	}
	
}
