/*
 * Polls each instance of a clustered Oracle database for redo-log activity and reports five values
 * per instance. computeMeasures reads three cumulative counters per instance from gv$sysstat and
 * the sessions waiting on log buffer space from gv$session_wait. The counters are turned into
 * per-poll deltas against the previous poll's values, which are kept in the prev*Hash fields, so
 * the first poll reports -1 for every delta. Waiting sessions are stored as separator-joined
 * strings in the public waithash, which OraRacRedoLogTest_DD reads to build detail lines and
 * freeTest clears. Because baselines and waithash live in fields, the same object must be reused
 * between polls.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

/*
* Test to get redo log buffer statistics and log buffer space waits
* for each RAC instance.
*/

public class OraRacRedoLogTest extends GenericTest {

	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	private boolean service = true;
	private String serviceName = "";

	ArrayList measureList = null;
	Hashtable measureHash = null;
	
	public Hashtable ddHash = new Hashtable(); 

	/**
	 * Counter values from the previous poll, keyed by instance name, each a one-element list
	 * holding a Double; replaced by copies of the current tables at the end of each pass that
	 * reaches the reporting loop without error.
	 */
	private Hashtable prevRetriesHash = new Hashtable();
	private Hashtable prevSpaceReqsHash = new Hashtable();
	private Hashtable prevEntriesHash = new Hashtable();
	/**
	 * Per-instance lists of waiting-session strings, appended to on every poll and emptied only by
	 * freeTest; until then, entries from earlier polls remain and count toward the wait measure.
	 */
	public Hashtable waithash = new Hashtable();
	/**
	 * Shared by all instances and fetched once per JVM: the constructor checks its length, then
	 * checks again under a lock on sync0, so only one thread asks EgTesterInfo for it.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Cleared by the first instance handled in the first poll that reaches the reporting loop.
	 */
	private boolean isFirstTime = true;

	public OraRacRedoLogTest(String[] params) {
		super(params);
		// Five measures: retries delta, space-request delta, entries delta, space requests as a
		// percent of entries, and the count of waiting sessions.
		setMeasureCount(5);
		isDynamicInfoTest = true;
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		if (userName == null)
			userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
		String dbg = getValueForParam("debug");
		if (dbg == null)
			debug = false;
		if (dbg != null
				&& (dbg.equalsIgnoreCase("true") || dbg.equalsIgnoreCase("yes")))
			debug = true;
		if (oraSid == null)
			oraSid = getValueForParam("sid");
		if (userName == null || userName.equalsIgnoreCase("NULL")
				|| userName.equalsIgnoreCase("none") || userName.length() == 0)
			userName = "";
		if (oraSid == null || oraSid.equalsIgnoreCase("NULL")
				|| oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
			oraSid = "";
		if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL")
				|| userPasswd.equalsIgnoreCase("none")
				|| userPasswd.length() == 0)
			userPasswd = "";
		if (serviceName == null || serviceName.equalsIgnoreCase("NULL")
				|| serviceName.equalsIgnoreCase("none")
				|| serviceName.length() == 0) {
			service = false;
		}
		if(fieldSep.length()==0){
			synchronized(sync0){
				if(fieldSep.length()==0){
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		
		needAgentlessDD = true;
	}

	public void computeMeasures(Hashtable params) {
		
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		// Current counter values for this poll, keyed like "DB01"; iHash collects every instance
		// seen in query1 and drives the reporting loop, so an instance that appears only in query2
		// gets no measures.
		Hashtable<String, ArrayList> curRetriesHash = new Hashtable<String, ArrayList>();
		Hashtable<String, ArrayList> curSpaceReqsHash = new Hashtable<String, ArrayList>();
		Hashtable<String, ArrayList> curEntriesHash = new Hashtable<String, ArrayList>();
		HashSet<String> iHash = new HashSet<String>();
		double total = 0.0d;
		int i=0;
		//get and store the information.....
		String query1 = "SELECT name, value, 'DB0'||inst_id FROM gv$sysstat WHERE name IN ('redo buffer allocation retries', 'redo entries','redo log space requests')";
		String query2 = "SELECT sid, event, seconds_in_wait, state,'DB0'||inst_id FROM gv$session_wait WHERE event like 'log buffer space%'";
		try {
			System.out.println("OraRacRedoLogTest before getting connection targetHost:" + targetHost + " CurrentTime:" + new Date());
			conn = ConnectionManager.getOraClstrConn(entity, targetHost,
					portNo, oraSid, service, serviceName, userName, userPasswd,
					debug);
			if (conn == null) {
				System.out.println("Connection is null for OraRacRedoLogTest targetHost:" + targetHost + " CurrentTime:" + new Date());
				return;
			}
			System.out.println("OraRacRedoLogTest connection established targetHost:" + targetHost + " CurrentTime:" + new Date());
			st = conn.createStatement();
			System.out.println("OraRacRedoLogTest statement is created targetHost:" + targetHost + " CurrentTime:" + new Date());
			System.out.println("OraRacRedoLogTest before executing query1 targetHost:" + targetHost + " CurrentTime:" + new Date());			
			rs = st.executeQuery(query1);
			System.out.println("OraRacRedoLogTest after executing query1 targetHost:" + targetHost + " CurrentTime:" + new Date());	
			ArrayList tempList1 = null;
			ArrayList tempList2 = null;
			ArrayList tempList3 = null;

			measureHash = new Hashtable();
			while (rs.next()) {
				String curName = rs.getString(1);
				double curVal = rs.getDouble(2);
				String dbInstance = rs.getString(3);
				iHash.add(dbInstance);

				// Each row carries one of the three statistic names; a later row with the same
				// name and instance replaces the earlier value.
				if (curName.equalsIgnoreCase("redo buffer allocation retries")) {
					tempList1 = new ArrayList();
					tempList1.add(new Double(curVal));
					curRetriesHash.put(dbInstance, tempList1);
				}
				if (curName.equalsIgnoreCase("redo log space requests")) {
					tempList2 = new ArrayList();
					tempList2.add(new Double(curVal));
					curSpaceReqsHash.put(dbInstance, tempList2);
				}
				if (curName.equalsIgnoreCase("redo entries")) {
					tempList3 = new ArrayList();
					tempList3.add(new Double(curVal));
					curEntriesHash.put(dbInstance, tempList3);
				}
			} //while
			closeRS(rs);
			rs=null;	
		} catch (Exception ex) {
			// A failure here is printed and the method goes on; the reporting loop then works with
			// whatever counters were read.
			ex.printStackTrace();
		}
		
		try
		{
			System.out.println("OraRacRedoLogTest before executing query2 targetHost:" + targetHost + " CurrentTime:" + new Date());	
			rs = st.executeQuery(query2);
			System.out.println("OraRacRedoLogTest after executing query2 targetHost:" + targetHost + " CurrentTime:" + new Date());	
			
			while(rs.next())
			{
				String sId = rs.getString(1);
				String sEvent = rs.getString(2);
				String sSecondsInWait = rs.getString(3);
				String sWaitState = rs.getString(4);
				String sdbInstance = rs.getString(5);
				//waithash Contains info of all instances;
				
				ArrayList tempWaitList = (ArrayList)waithash.get(sdbInstance);			
				// Each session is stored as sid, event, seconds_in_wait and state joined by
				// fieldSep; a new list is created the first time an instance appears.
				if(tempWaitList==null)
				{
					ArrayList waitconcatList=new ArrayList();
					//I adding a delim so that it is easier to remove on DD side. 
					waitconcatList.add(new StringBuffer().append(sId).append(fieldSep).append(sEvent).append(fieldSep).append(sSecondsInWait).append(fieldSep).append(sWaitState).toString()); 
					waithash.put(sdbInstance, waitconcatList);
				}
				else
				{
					tempWaitList.add(new StringBuffer().append(sId).append(fieldSep).append(sEvent).append(fieldSep).append(sSecondsInWait).append(fieldSep).append(sWaitState).toString());
					waithash.put(sdbInstance, tempWaitList);
				}
			}
			closeRS(rs);
			closeST(st);
			closeConn(conn);

		}
		catch(Exception exe)
		{
			// Errors in query2 are not printed; only the result set is closed here, and the
			// finally block at the end closes the statement and connection.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
				}
			}
		}

		try{
			Iterator iter = iHash.iterator();
		while (iter.hasNext()) // loop throuh all database instance
		{
			String dbInstance = (String) iter.next();
			if (!isFirstTime) {
				ArrayList tempList;
				ArrayList prevList;
				// -1 means no value: it stays when either poll lacks the counter, either value is
				// negative, or the counter went down; e.g. previous 100, current 130 gives 30,
				// while previous 100, current 40 gives -60, reported as -1.
				double retries = -1;
				double curRetries;
				double brieRetries;
				double spaceReqs = -1;
				double curSpaceReqs;
				double briSpaceReqs;
				double entries = -1;
				double curEntries;
				double briEntries;
				double briSpaceReqsPCT = -1;

				tempList = curRetriesHash.get(dbInstance);
				prevList = (ArrayList) prevRetriesHash.get(dbInstance);
				if(tempList != null && prevList != null) {
					curRetries = ((Double) tempList.get(0)).doubleValue();
					brieRetries = ((Double) prevList.get(0)).doubleValue();
					if (brieRetries >= 0 && curRetries >= 0) {
						retries = curRetries - brieRetries;
						if (retries < 0) {
							retries = -1;
						}
					}
				}

				tempList = curSpaceReqsHash.get(dbInstance);
				prevList = (ArrayList) prevSpaceReqsHash.get(dbInstance);
				if(tempList != null && prevList != null) {
					curSpaceReqs = ((Double) tempList.get(0)).doubleValue();
					briSpaceReqs = ((Double) prevList.get(0)).doubleValue();
					if (briSpaceReqs >= 0 && curSpaceReqs >= 0) {
						spaceReqs = curSpaceReqs - briSpaceReqs;
						if (spaceReqs < 0) {
							spaceReqs = -1;
						}
					}
				}

				tempList = curEntriesHash.get(dbInstance);
				prevList = (ArrayList) prevEntriesHash.get(dbInstance);
				if(tempList != null && prevList != null) {
					curEntries = ((Double) tempList.get(0)).doubleValue();
					briEntries = ((Double) prevList.get(0)).doubleValue();
					if (briEntries >= 0 && curEntries >= 0) {
						entries = curEntries - briEntries;
						if (entries < 0) {
							entries = -1;
						}
					}
				}
				// Needs a positive entries delta and a valid space-request delta; e.g. 5 space
				// requests over 2000 entries gives 0.25.
				if (entries > 0 && spaceReqs >= 0) {
					briSpaceReqsPCT = spaceReqs * 100 / entries;
				}


				ArrayList measureList = new ArrayList();
				measureList.add(new Double(retries));
				measureList.add(new Double(spaceReqs));
				measureList.add(new Double(entries));
				measureList.add(new Double(briSpaceReqsPCT));

				// The wait count is the number of stored session strings for this instance, 0 when
				// there are none.
				ArrayList tempWaitList = (ArrayList)waithash.get(dbInstance);
				double waitCount = 0;
				if(tempWaitList!=null)
				{
					waitCount = tempWaitList.size();
				}
				measureList.add(new Double(waitCount));
				addNewMeasure(dbInstance, measureList);
				
			} else {
				// The flag is cleared at once, so only the first instance reached on the first
				// poll lands here; other instances in that poll take the delta branch, where the
				// empty baselines keep their deltas at -1 but the wait count is real.
				isFirstTime = false;
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(-1));
				measureList.add(new Double(-1));
				measureList.add(new Double(-1));
				measureList.add(new Double(-1));
				measureList.add(new Double(-1));
				addNewMeasure(dbInstance, measureList);

			}
		}
		// These copies become the baseline for the next poll; if the loop throws, the old
		// baselines are kept.
		prevRetriesHash = (Hashtable) curRetriesHash.clone();
		prevSpaceReqsHash = (Hashtable) curSpaceReqsHash.clone();
		prevEntriesHash = (Hashtable) curEntriesHash.clone();
		} catch (Exception efe) {
			efe.printStackTrace();
	  }finally {
			// Closes whatever is still open; a failure while closing is printed and does not
			// propagate.
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
				if (conn != null)
					conn.close();
		 } catch (SQLException e) {
			  System.out.println("Could not connect to the database(2) in OraRacRedoLogTest: " + e.getMessage());
		  }
		}
	}

	/**
	 * Replaces the table, so detail lines built after this see no sessions until the next poll
	 * fills it again.
	 */
	public void freeTest() {
		waithash = new Hashtable();
	}

    /**
     * Closes the result set if present and swallows any close exception, so later cleanup still
     * runs.
     */
    void closeRS(ResultSet r){
    	try{
    		if (r != null)
    			r.close();
    		r = null;
    		}catch(Exception e){
    			r = null;
    		}
    }
    void closeST(Statement s){
    	try{
    		if (s != null)
    			s.close();
    		s = null;
    		}catch(Exception e){
    			s = null;
    		}
    }
    void closeConn(Connection c){
    	try{
    		if (c != null)
    			c.close();
    		c = null;
    		}catch(Exception e){
    			c = null;
    		}
    }

	/**
	 * Runs a single poll; because the baselines start empty, every delta from this run is -1.
	 */
	public static void main(String args[]) {
		new OraRacRedoLogTest(args).computeMeasures(new Hashtable());
	}

}
