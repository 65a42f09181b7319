/*
 * Reports wait statistics for a chosen set of Oracle cluster wait events, as three measures for
 * each instance-and-event key: waits since the last call, seconds waited since the last call, and
 * average seconds per wait. The constructor reads the connection parameters and turns the
 * comma-separated include_event list into a quoted SQL IN list. computeMeasures queries
 * gv$system_event, stores the raw cumulative counters in measureHash and diffs them against
 * preHash, which holds the counters from the previous call. Because the baseline lives in preHash,
 * the same object must be reused across calls; the first call, and any key not seen in the
 * previous call, reports -5 for all three measures.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacResTimTest extends GenericTest {
	//Variables Declaration
	
	private String oraSid 						=	"";
	private String userName 					=	"";
	private String userPasswd 					=	"";
	private String excludePatterns 				= 	"";
	private String event 			= 	"";
	private boolean service 					= 	true;
	private String serviceName 					= 	"";
		 
	/**
	 * Holds the two raw counters for the row being read; a fresh list is made for each row so
	 * every measureHash entry keeps its own.
	 */
	ArrayList measureList 			= 	null;
	/**
	 * The current call's raw counters keyed by the instance-and-event label, rebuilt at the start
	 * of every computeMeasures call.
	 */
	Hashtable measureHash 			= 	null;
	/**
	 * The previous successful call's raw counters, in the same layout as measureHash; it stays
	 * empty until the first call completes.
	 */
	Hashtable preHash 				= 	null;

	//Constructor
	public OraRacResTimTest(String[] args){
		super(args);
		// Matches the three values each key gets in computeMeasures: wait count delta, seconds
		// waited delta and average seconds per wait.
		setMeasureCount(3);
		isDynamicInfoTest = true;
		this.oraSid = this.getValueForParam("orasid");
		this.userName = this.getValueForParam("username");
		// Falls back to the user parameter only when username is absent.
		if(this.userName == null){
			this.userName= this.getValueForParam("user");
		}

		this.userPasswd = this.getValueForParam("password");
		
		


		this.excludePatterns= this.getValueForParam("exclude");
		
		
		
		
		this.event= this.getValueForParam("include_event");
		preHash	= new Hashtable();
		// For example, include_event log file sync,db file sequential read becomes 'log file
		// sync','db file sequential read' once the trailing comma is trimmed further down.
		StringTokenizer st = new StringTokenizer(this.event, ",");
		String temp        =  "";
		// each event name becomes a quoted SQL literal; embedded quotes are doubled
		while(st.hasMoreTokens()){
			temp += new StringBuffer().append("'").append(st.nextToken().replace("'", "''")).append("'").append(",").toString();
		}

		this.serviceName = this.getValueForParam("servicename");

		String debug1 =this.getValueForParam("debug");
		// Only true or yes, in any case, turns debugging on; any other non-null value leaves debug
		// as it was.
		if( debug1 == null){
	    	this.debug = false ;
		}
		if( (debug1 != null) && ( (debug1.equalsIgnoreCase("true")) || (debug1.equalsIgnoreCase("yes")) ) ){
	    	this.debug = true ;
		}

		// Every token was appended with a trailing comma, so the last one is cut here to leave a
		// valid list.
		if(temp.endsWith(",")) {
			temp = temp.substring(0,temp.lastIndexOf(","));
		}
		
		this.event = temp;
		if(this.oraSid == null){
			
			this.oraSid = this.getValueForParam("sid");
		}
		// A value of null, NULL, none or empty means no user name and is stored as the empty
		// string; the SID and password below follow the same rule.
		if( (this.userName == null) || (this.userName.equalsIgnoreCase("NULL") ) || 	(this.userName.equalsIgnoreCase("none")) || (this.userName.length() == 0) ){
			this.userName = "";

		}
		if( (this.oraSid == null) || (this.oraSid.equalsIgnoreCase("NULL")) || (this.oraSid.equalsIgnoreCase("none")) || (this.oraSid.length() == 0) ){
	    	this.oraSid = "";
		}

		if( (this.userPasswd == null) || (this.userPasswd.equalsIgnoreCase("NULL")) || (this.userPasswd.equalsIgnoreCase("none")) || (this.userPasswd.length() == 0) ){
	    	this.userPasswd = "";
		}

		// A blank service name sets service to false, and that flag is passed to getOraClstrConn
		// along with the name.
		if( (this.serviceName == null) || (this.serviceName.equalsIgnoreCase("NULL")) || (this.serviceName.equalsIgnoreCase("none")) || (this.serviceName.length() == 0) ){
			this.service = false;
		}

	}

	//compute Measures
	public void computeMeasures(Hashtable params) {

		String temp = "";
		// Each row's label is DB0, the instance number, an underscore and the event name, so
		// instance 2 with event log file sync gives DB02_log file sync; Idle-class events are
		// excluded, and max() leaves one row per instance and event.
		temp = new StringBuffer().append("select 'DB0'||inst_id||'_'||event as inst,max(total_waits) total_waits,").toString();
		temp = new StringBuffer().append(temp).append("max(time_waited_micro) time_waited_micro from gv$system_event where wait_class != 'Idle' and event in (").toString();
		temp = new StringBuffer().append(temp).append(this.event).append(") group by inst_id, event order by inst_id").toString();
		
		String query = temp;
		Connection  dbConnection = null;
		Statement   stmt = null;
		ResultSet   rs = null;
		if(debug){System.out.println(new StringBuffer().append("OraRacResTimTest............").append(query).toString());}

		try {
			measureHash	= new Hashtable();
			dbConnection = ConnectionManager.getOraClstrConn(this.entity, this.targetHost, this.portNo,this.oraSid, this.service, this.serviceName, this.userName,this.userPasswd,this.debug);
			if(dbConnection != null){
				stmt = dbConnection.createStatement();
				
				rs = stmt.executeQuery(query);
				while( rs.next() ){
				
					measureList = new ArrayList();
					String instNo  = (rs.getString(1)).trim();
					String totWaits  = rs.getString(2);
					String totTime  = rs.getString(3);				
					 

					// Index 0 is the cumulative wait count and index 1 the cumulative microseconds
					// waited; the delta code below reads them by these positions.
					measureList.add(new Double(totWaits));
					measureList.add(new Double(totTime));
					measureHash.put(instNo,measureList);									
				}

				if( (measureHash != null) && (measureHash.size() > 0) ){
					
					java.util.Set set = measureHash.keySet();
				 
					

					java.util.Iterator it=set.iterator();
					while (it.hasNext()) {
						String info = (String) it.next(); 
						
						
						// A key is diffed only when the previous call saw it; otherwise it gets
						// the -5 triple below.
						if( (preHash != null) && (preHash.size() > 0) && (preHash.get(info) != null) ) {
							
							double totWaitsFinal =  0.0 ;
							double totTimeFinal  =  0.0 ; 
							double totAvergWaits =  0.0 ;

							ArrayList temp12;
							temp12	 		= (ArrayList)measureHash.get(info);
							ArrayList temp13 = (ArrayList)preHash.get(info);
							double curTotalWaits = ((Double)temp12.get(0)).doubleValue();
							double curTimeWaited = ((Double)temp12.get(1)).doubleValue();
							double preTotalWaits = ((Double)temp13.get(0)).doubleValue();
							double preTimeWaited = ((Double)temp13.get(1)).doubleValue();				
						
							 totWaitsFinal = curTotalWaits-preTotalWaits;
							 totTimeFinal = curTimeWaited-preTimeWaited;

							// A counter lower than last time gives no usable delta, so -5 marks it
							// instead.
							if(totWaitsFinal < 0){
								totWaitsFinal  = 	-5.0;
							}
							if(totTimeFinal < 0){
								totTimeFinal  = 	-5.0;
							}
							// The average needs both deltas to be positive, which also avoids
							// dividing by zero; for example, 50 new waits and 1,000,000 more
							// microseconds give 20,000 microseconds per wait.
							if((totWaitsFinal > 0) && (totTimeFinal > 0)){
								totAvergWaits = 	totTimeFinal/totWaitsFinal;
							}
							else{
								totAvergWaits = -5.0;
							}
						
							ArrayList	tempList		= new ArrayList() ;
								
							tempList.add(new Double(totWaitsFinal));
							// Dividing by 1,000,000 turns microseconds into seconds, so the
							// example above reports 50 waits, 1.0 seconds and 0.02 seconds per
							// wait.
							tempList.add(new Double(totTimeFinal/1000000));
							tempList.add(new Double(totAvergWaits/1000000));

							if(debug){
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>info:==").append(info).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>prewait:==").append(preTotalWaits).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>curwait:==").append(curTotalWaits).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>pretime:==").append(preTimeWaited).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>curtime:==").append(curTimeWaited).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>totWait:==").append(totWaitsFinal).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>totTime:==").append(totTimeFinal/1000000).toString()) ;
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>average:==").append(totAvergWaits/1000000).toString()) ;								
								System.out.println(new StringBuffer().append("[OraRacResTimTest]:====>tempList:==").append(tempList).toString()) ;
							}
							 
							
							this.addNewMeasure(info,tempList);

						}
						else{

							// Here -5 means this key has no sample from the previous call.
							ArrayList	tempList		= new ArrayList() ;
								
							tempList.add(new Double(-5));
							tempList.add(new Double(-5));
							tempList.add(new Double(-5));

							this.addNewMeasure(info,tempList);
						}
								
					
					}

				}
				if(debug){
					System.out.println(new StringBuffer().append("preHash............").append(preHash).toString()) ;
					System.out.println(new StringBuffer().append("measureHash..(current)..........").append(measureHash).toString()) ;
				}
				// The current counters become the baseline for the next call; because this runs
				// only after a full pass with no exception, a failed call keeps the older
				// baseline.
				preHash	 = (Hashtable)measureHash.clone();;

				// Resources are closed here and again in finally; closing an already closed JDBC
				// object has no effect.
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (dbConnection != null){
					dbConnection.close();
				}
			}
			else{
				System.out.println("Connection is null ");
			}
  		} catch (Exception e) {
	  		e.printStackTrace();
  		}
		finally{
	  		try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (dbConnection != null){
					dbConnection.close();
				}
	 		} catch (SQLException sqle) {
				System.out.println("Could not connect to the database(2): "+sqle.getMessage());
	 		}
		}



	} //end of the method

	//Main Function
	public static void main(String[] args) {
		// A fresh object has an empty preHash, so this single call reports -5 for every key.
		OraRacResTimTest obj = new OraRacResTimTest(args);
		obj.computeMeasures(new Hashtable());
	}

}
