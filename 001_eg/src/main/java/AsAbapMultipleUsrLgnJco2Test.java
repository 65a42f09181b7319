/*
 * Counts, for each application server instance of an SAP system, the users who hold more than one
 * logon, using the TH_USER_LIST function, and reports how many of those users' sessions are
 * active. The constructor reads logon parameters and gets the instance list from TH_SERVER_LIST
 * over the base-class connection. It then builds one JCo client pool and repository per instance,
 * keyed by a "sysnr_host" string. computeMeasures clears earlier results, and getMultiLgnInfo
 * borrows a pooled client per instance, groups user rows by user and client across every instance,
 * and fills three numbers plus two lists of separator-joined rows. connTracker counts borrowed
 * clients per entity: getPooledConnection raises the count and releaseClient lowers it.
 */
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class AsAbapMultipleUsrLgnJco2Test extends AsAbapJco2Base{
	/**
	 * Three Doubles in fixed order: users with several logons, the sessions of those users, and
	 * how many of those sessions are active; returned by getMeasureHashtable.
	 */
	protected ArrayList jCo2MeasureList = new ArrayList();
	/**
	 * One joined row per user with more than one session, rebuilt on each getMultiLgnInfo run.
	 */
	protected ArrayList multipleLogonsDDList=new ArrayList();
	/**
	 * One joined row per session of those users, in the column order built in getMultiLgnInfo.
	 */
	protected ArrayList multipleSessionsDDList=new ArrayList();
	protected Hashtable multipleSessionsDDhash=new Hashtable();
	/**
	 * Instance strings of the form "sysnr_host"; index i here matches repository[i] and the pool
	 * stored under the same string in poolsTable.
	 */
	private ArrayList instanceHostLost = new ArrayList();
	/**
	 * Holds the name of the pool created last in createPool; getPooledConnection prints statistics
	 * for this pool.
	 */
	private String myPool = null;
	/**
	 * Passed both to addClientPool and to setMaxConnections for every pool.
	 */
	private static final int MAX_CONNECTIONS = 2;
	private Properties poolProperties = new Properties();
	/**
	 * Maps each instance string to the name of the pool built for it in createPool.
	 */
	private Hashtable poolsTable = new Hashtable();
	/**
	 * Maps the entity to the number of clients currently borrowed, as an Integer.
	 */
	private Hashtable connTracker = new Hashtable();
	/**
	 * Sized from the instance list in the constructor; an entry is filled only when createPool
	 * adds a new pool.
	 */
	private IRepository repository[];
	/**
	 * Minutes handed to isClassifiedActive to decide whether a session counts as active.
	 */
	private long cutoffMins = 0;
	/**
	 * new String gives a distinct lock object, not the interned literal that other code could also
	 * lock on.
	 */
	private String sync0 = new String("x");
	private String sync1 = new String("CON_POOL");

	private String client = null;
	private String sapuser = null;
	private String password=null;
	
	
	
	/**
	 * Order matters: getInstancesList must run before createPool, because both the repository
	 * array and the pool loop are sized and driven by the instance list.
	 */
	public AsAbapMultipleUsrLgnJco2Test(String[] args) {
		super(args);
		client = getValueForParam("clientname");
		sapuser = getValueForParam("sapuser");
		password =getValueForParam("password");
		
		String cutoffMinsStr = getValueForParam("cutoffMins");
		// Long.parseLong throws on null or on text such as "abc", so any bad value falls back to
		// 10 minutes.
		try {
			cutoffMins = Long.parseLong(cutoffMinsStr);
			printOut("cutoffmins is " + cutoffMins);
		}catch(Exception e) {
			printOut("ERROR : cutoffMins value " + cutoffMinsStr +  " could not be parsed : " + e.toString() + ". Set to 10");
			cutoffMins = 10;
		}
		
		if(fieldSep.length() == 0) {
			synchronized(sync0) {
				// Checked again inside the lock so that a separator set by another thread while
				// this one waited is not replaced.
				if(fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		instanceHostLost = getInstancesList();
		// With a null list the array has length zero.
		repository = new IRepository[instanceHostLost == null ? 0 : instanceHostLost.size()];
		if(instanceHostLost == null || instanceHostLost.size() == 0) {
			printOut("ERROR : "+entity+" Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
			logToErrorFile("ERROR : ",entity," Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
			// The constructor sets three -5 placeholder measures instead of building pools.
			addDummyMeasures();
		}else {
			printOut("DEBUG : Total Instances in the SAP System are = "+instanceHostLost);
			printOut("DEBUG : In synchronization block. Creating connection pool");
			createPool();
		}
	}
	
	
	/**
	 * Returns without touching results when the instance list is null; otherwise clears the
	 * previous lists and recomputes them all.
	 */
	public void computeMeasures(Hashtable params){
		if(instanceHostLost == null) return;
		freeTest();
		getMultiLgnInfo();
	}
	
	/**
	 * Runs in two phases: first it gathers user rows from every instance into tmpusrlistHash, then
	 * it turns the groups with more than one row into measures and rows.
	 */
	public void getMultiLgnInfo() {
		ArrayList multipleLgnListJco2=new ArrayList();
		ArrayList multipleSessnListJco2=new ArrayList();
		Hashtable tmpusrlistHash=new Hashtable();
		double multiple_logons = 0.0d;
		double multiple_sessions = 0.0d;
		double active_sessions_count = 0.0d;
		for(int i = 0; i < instanceHostLost.size(); i++) {
			String hostInstanceStr = instanceHostLost.get(i).toString();
			// Splits at the first underscore, so "00_app1" gives instance number "00" and host
			// "app1"; the instance number is what goes into each session row.
			String instanceNo = hostInstanceStr.substring(0,hostInstanceStr.indexOf("_"));
			String hosttemp = hostInstanceStr.substring(hostInstanceStr.indexOf("_") + 1,hostInstanceStr.length());
			String host = instanceNo;
			
			//get pool name and that pool is used to get connection
			String poolName = poolsTable.get(hostInstanceStr).toString();
			JCO.Client conn = null;
			try {
				conn = getPooledConnection(poolName);
			}catch(Exception e) {
				printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
				logToErrorFile("ERROR",entity + "  " + thisServer , "Exception while getting connection from pool " + thisServer + " : " + e.toString());
				releaseClient(conn, poolName);
				// A break stops the loop over the remaining instances, but rows already gathered
				// are still counted in the second phase.
				break;
			}

			printOut("DEBUG : "+entity+" Creating function with repository = "+repository[i].getName());
			
			// Uses this instance's repository for the function metadata.
			JCO.Function getLoggedInUsr = createFunction("TH_USER_LIST",repository[i]);
			if(getLoggedInUsr == null){
				printOut("ERROR : "+entity+" cannot create function TH_USER_LIST using "+poolName);
				logToErrorFile("ERROR : ",entity," cannot create function TH_USER_LIST using "+poolName);
				releaseClient(conn, poolName);
				break;
			}
			//executes the functin 
			try{
				executeFunction(getLoggedInUsr, conn,false);
			}catch(Exception e){
				printOut("Error : Exception while executing TH_USER_LIST : " + e.toString());
				logToErrorFile("ERROR",entity,"Exception while executing TH_USER_LIST : " + e.toString() );
				releaseClient(conn, poolName);
				break;
			}
			
			//Get the system time stamp
			ArrayList systemTimestamp = getSystemTimestamp();
			if(systemTimestamp == null) {
				printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
				logToErrorFile("ERROR : ", entity, "Unable to get system time stamp. Will not be able to determine active users");
				releaseClient(conn, poolName);
				break;
			}
			
			//gets the user list table, falling back to the LIST table
			Object usrlisttemp=null;
			JCO.Table usrlist;
			// USRLIST is tried first; if getTable throws, the LIST table is read instead.
			try {
				usrlist=getLoggedInUsr.getTableParameterList().getTable("USRLIST");
			}catch(Exception e) {
				printOut("Exception while trying to get USRLIST table. : " + e.toString() + ". Trying LIST table instead");
				usrlist=getLoggedInUsr.getTableParameterList().getTable("LIST");
			}
			String gui = null;
			String path = null;
			String host_addr = null;
			String zeit =null;
			String tid = null;
			String value=null;
			// Only rows whose TYPE field equals "4" are taken into account.
			String type = "4";
			String tcode = null;
			String master = null;
			String trace = null;
			String extmodi = null;
			String intmodi = null;
			String stat = null;
			String protocol = null;
			String guiversion = null;
			
			//getting all the field from table usrlist
			for(int j=0;j<usrlist.getNumRows();j++) {
				ArrayList innerlist=new ArrayList();
				usrlist.setRow(j);
				if(usrlist.getString("TYPE").trim().equals(type)){
					String timestamp = usrlist.getString("ZEIT").trim();
					zeit=timestamp;
					gui=usrlist.getString("TERM").trim();
					tid=usrlist.getString("TID").trim();
					value=usrlist.getString("BNAME").trim();
					String mandt=usrlist.getString("MANDT").trim();
					host_addr=usrlist.getString("HOSTADDR").trim();
					
					// Key is user plus client, for example "USER1_001"; the same user on two
					// instances maps to one key, so grouping spans instances.
					String tmpKey = value+"_"+mandt;
					String tmpZeit = null;
					// Six-digit times are formatted, so "093015" becomes "09:30:15"; any other
					// length is passed on unchanged.
					if(timestamp.trim().length() == 6) {
						tmpZeit = timestamp.substring(0,2)+":"+timestamp.substring(2,4)+":"+timestamp.substring(4,6);
					}else {
						printOut("DEBUG : ZEIT time is lessthan 6 chars. So passing same string to DD");
						tmpZeit = timestamp;
					}
					
					// Index layout of innerlist: 0 tid, 1 user, 2 client, 3 time, 4 terminal, 5
					// host address, 6 active flag, 7 instance number, 8 to 15 the fields read
					// below; the second phase reads by these indexes, so the order must not
					// change.
					innerlist.add(tid);//adding tid
					innerlist.add(value);//adding bname that is user name from user's table
					innerlist.add(mandt);//adding client from usrlist
					innerlist.add(tmpZeit);//adding the time
					innerlist.add(gui);//adding the GUI
					innerlist.add(host_addr);//adding the host address
					boolean isActive = isClassifiedActive(systemTimestamp, timestamp, cutoffMins);
					innerlist.add(new Boolean(isActive));
					
					innerlist.add(host);	//adding host
					
					tcode = usrlist.getString("TCODE").trim();
					// Empty fields become "-" so every joined row keeps one value per column.
					if(tcode == null || tcode.trim().length() == 0) tcode = "-";
					innerlist.add(tcode);

					master = usrlist.getString("MASTER").trim();
					if(master == null || master.trim().length() == 0) master ="-";
					innerlist.add(master);

					trace = usrlist.getString("TRACE").trim();
					if(trace == null || trace.trim().length() == 0) trace = "-";
					innerlist.add(trace);
					
					extmodi = usrlist.getString("EXTMODI").trim();
					if(extmodi == null || extmodi.trim().length() == 0) extmodi = "-";
					innerlist.add(extmodi);

					intmodi = usrlist.getString("INTMODI").trim();
					if(intmodi == null || intmodi.trim().length() == 0) intmodi = "-";
					innerlist.add(intmodi);

					stat = usrlist.getString("STAT").trim();
					if(stat == null || stat.trim().length() == 0) stat = "-";
					// STAT values are turned into words by getStatMapping, and "-" is kept as it
					// is.
					if(!stat.equals("-")) stat = getStatMapping(stat);
					innerlist.add(stat);
					
					protocol = usrlist.getString("PROTOCOL").trim();
					if(protocol == null || protocol.trim().length() == 0) protocol = "-";
					innerlist.add(protocol);
					
					guiversion = usrlist.getString("GUIVERSION").trim();
					if(guiversion == null || guiversion.trim().length() == 0) guiversion = "-";
					innerlist.add(guiversion);
					
					
					// Active sessions go to the front of the user's list and inactive ones to the
					// end; the first row for a key starts a new list.
					ArrayList usrlstarry = (ArrayList)tmpusrlistHash.get(tmpKey);
					if(usrlstarry!=null){//means  already there are some values for this tmpkey in tmpusrlistHash.
					if(isActive) usrlstarry.add(0,innerlist);
					else usrlstarry.add(innerlist);
					}else{
						usrlstarry=new ArrayList();
						usrlstarry.add(innerlist);
						tmpusrlistHash.put(tmpKey,usrlstarry);
					}
				 }
			  }
			printOut("DEBUG : "+entity+" Consolidating all Instances data is completed");
		    printOut("DEBUG : "+entity+" Releasing the Client from Pool = "+poolName);
			// Each instance's client is given back before the next instance borrows one.
			releaseClient(conn, poolName);
			printOut("DEBUG : "+entity+" Client successfully released from Pool = "+poolName);
		}
		ArrayList sbufLogon=new ArrayList();
		ArrayList sbufSessn=new ArrayList();
		Enumeration tmpusrlistHashElems=tmpusrlistHash.keys();
		while(tmpusrlistHashElems.hasMoreElements()){
			ArrayList outerlist=new ArrayList();
			// The key is "user_client"; it is split at the last underscore back into user and
			// client.
			String key	=tmpusrlistHashElems.nextElement().toString();//key is user_mandt
			// lastIndexOf keeps user names that contain underscores whole: "A_B_001" gives user
			// "A_B" and client "001".
			String valueuser=key.substring(0, key.lastIndexOf("_"));
			String mandt	=key.substring(key.lastIndexOf("_")+1, key.length());
			
			ArrayList value1=(ArrayList)tmpusrlistHash.get(key);//the array list value may contain the values from different instances for the same user
			// Users with a single session give no rows and do not add to any measure.
			if(value1.size()>1){//this means more than 1 logon is present for the user
				// One count per user and one per session: two users with 3 and 2 sessions give 2
				// multiple logons and 5 sessions.
				multiple_logons++;
				Object active=null;
				int actvcount=0;
				//append the values into the list.
					for(int i=0;i<value1.size();i++) {
						multiple_sessions++;
						ArrayList templist=null;
					    templist=(ArrayList)value1.get(i);
					    active = (Boolean)templist.get(6);
					    String status = "Inactive";
					    if(active != null) {
					    	boolean isAct = ((Boolean)active).booleanValue();
					    	if(isAct) {
							    actvcount++;
					    		status = "Active";
					    	}
					    }
					    // Column order: tid, user, client, terminal, host address, instance,
					    // tcode, time, master, trace, extmodi, intmodi, stat, protocol,
					    // guiversion, status text, then two "-" columns.
					    sbufSessn.add((String)templist.get(0)+fieldSep+(String)templist.get(1)+fieldSep+(String)templist.get(2)+fieldSep+(String)templist.get(4)+fieldSep+(String)templist.get(5)+fieldSep+(String)templist.get(7)+fieldSep+(String)templist.get(8)+fieldSep+(String)templist.get(3)+fieldSep+(String)templist.get(9)+fieldSep+(String)templist.get(10)+fieldSep+(String)templist.get(11)+fieldSep+(String)templist.get(12)+fieldSep+(String)templist.get(13)+fieldSep+(String)templist.get(14)+fieldSep+(String)templist.get(15)+fieldSep+status+fieldSep+"-"+fieldSep+"-");
					}
					active_sessions_count = active_sessions_count+actvcount;
					// Logon row: "-", user and client, then "-" placeholders for the per-session
					// columns, and finally the user's session count and active count.
					sbufLogon.add("-"+fieldSep+valueuser+fieldSep+mandt+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+value1.size()+fieldSep+actvcount);
			}
		}
		// Measures are replaced in the fixed order that getMeasureHashtable callers read.
		jCo2MeasureList = new ArrayList(); 
		jCo2MeasureList.add(new Double(multiple_logons));
		jCo2MeasureList.add(new Double(multiple_sessions));
		jCo2MeasureList.add(new Double(active_sessions_count));

		multipleLogonsDDList = sbufLogon;

		multipleSessionsDDList = sbufSessn;
		printOut("DEBUG : multiple_logons = "+multiple_logons);
		printOut("DEBUG : multiple_sessions = "+multiple_sessions);
		printOut("DEBUG : active_sessions_count = "+active_sessions_count);
		printOut("DEBUG : multipleLogonsDDList = "+multipleLogonsDDList);
		printOut("DEBUG : multipleSessionsDDList = "+multipleSessionsDDList);
		printOut("======================END===================");
	}
	
	
	/**
	 * Does nothing for a null client, so the count is left unchanged too; otherwise the client
	 * goes back to JCo and the entity's count drops by one.
	 */
	protected void releaseClient(JCO.Client client, String poolName) {
		if(client != null) {
			try {
				JCO.releaseClient(client);
				printOut("Released the client connection. Timestamp = " + System.currentTimeMillis());
			}catch(Exception ex) {
				printOut("Exception while disconnecting client " + ex.toString());
				logToErrorFile("ERROR",entity,"Error disconnecting client : " + ex.toString());
			}
			
			synchronized(poolName){
				Integer conn = null;
				conn = (Integer)connTracker.get(entity);
				// With no recorded count, null is stored back under the entity.
				if(conn == null) {
					printOut("Error :  Should not occur. While releasing conn, # conn null for entity " + entity);
				}else {
					conn = new Integer(conn.intValue() - 1);
				}
				connTracker.put(entity, conn);
				printOut("DEBUG : RELEASE : debug conn tracker is " + connTracker.toString());
			}
			
		}
	}
	

	/*
	 * Returns a connection from the given pool, or null if none could be obtained
	 * or the obtained connection is not alive or not valid.
	 */
	public JCO.Client getPooledConnection(String poolName) {
		// On success the entity's count is raised under a lock on the pool name before the client
		// is returned.
		JCO.Client conn = JCO.getClient(poolName);
		if(conn == null) {
			printOut("Error : Could not get client");
			logToErrorFile("ERROR",entity,"Could not get client");
			return null;
		}else if(!conn.isAlive() || !conn.isValid()){
			printOut("ERROR : Connection obtained from pool has issues. isAlive? " + conn.isAlive() + " isValid? " + conn.isValid());
			logToErrorFile("ERROR",entity,"Connection obtained from pool has issues. isAlive? " + conn.isAlive() + " isValid? " + conn.isValid());
			return null;
		}else {
			synchronized(poolName) {
				Integer conT = null;
				conT = (Integer)connTracker.get(entity);
				if(conT == null) {
					conT = new Integer(1);
				}else {
					conT = new Integer(conT.intValue() + 1);
				}
				connTracker.put(entity, conT);
				printOut("DEBUG : OBTAIN : debug conn tracker is " + connTracker.toString());
			}
			// Statistics come from the pool named by myPool, which was the last pool created.
			JCO.Pool pool = JCO.getClientPoolManager().getPool(myPool);
			if(pool != null) {
				printOut("Pool stats : Num Used : " + pool.getNumUsed() + ", Num waiting threads : " + pool.getNumWaitingThreads() + ", Max used : " + pool.getMaxUsed());
			}
			return conn;
		}
	}


	/**
	 * Creates one JCo client pool and one repository per instance, all using the same logon
	 * properties with only the instance's host and system number changed.
	 */
	public void createPool() {
		// One Properties object serves every instance; only sysnr and ashost are overwritten in
		// each pass, and client, user, password and language stay shared.
		poolProperties = new Properties();
		poolProperties.setProperty("jco.client.client",client);
		poolProperties.setProperty("jco.client.user",sapuser);
		poolProperties.setProperty("jco.client.passwd",password);
		poolProperties.setProperty("jco.client.lang","en");

		JCO.PoolManager oManager = null;
		
		for(int i = 0; i < instanceHostLost.size(); i++) {
			String hostInstanceStr = instanceHostLost.get(i).toString();
			String instanceNo = hostInstanceStr.substring(0,hostInstanceStr.indexOf("_"));
			String hosttemp = hostInstanceStr.substring(hostInstanceStr.indexOf("_") + 1,hostInstanceStr.length());
			printOut("DEBUG : " + entity + " System details >>> Host " + hosttemp + ", instance no " + instanceNo);
			poolProperties.setProperty("jco.client.sysnr",instanceNo);
			poolProperties.setProperty("jco.client.ashost",hosttemp);
			// The millisecond stamp makes the name differ between constructions, for example
			// "host:3200_00_app1_" followed by the current time, so getPool normally finds
			// nothing.
			myPool = hostName + ":" + portNo + "_" + hostInstanceStr + "_" + System.currentTimeMillis();
			printOut("INFO : Getting pool details for " + myPool);
			try {
				oManager = JCO.getClientPoolManager();
			}catch(Exception e) {
				printOut("Exception while getting pool manager : " + e.toString());
				logToErrorFile("ERROR",reportingName + " : " + entity,"Exception while getting pool manager : " + e.toString());
				e.printStackTrace();
			}
					
				if(oManager.getPool(myPool) == null) {
					printOut("DEBUG : No conn pool found for " + myPool + ", so creating pool");
					JCO.addClientPool(myPool,MAX_CONNECTIONS,poolProperties);

					JCO.Pool pool = JCO.getClientPoolManager().getPool(myPool);
					// Connection timeout and timeout-check period are 5000 ms; a caller waits at
					// most 500 ms for a free client.
					pool.setConnectionTimeout(5000);	//set connection timeout to 5 seconds
					pool.setMaxConnections(MAX_CONNECTIONS);		// set max connections in pool
					pool.setMaxWaitTime(500);			// set max wait time for connection to 500 ms
					pool.setTimeoutCheckPeriod(5000);	// sets time period for timeout checks to 5 seconds
					pool.setMaxPoolSize(10);
				
					// The repository shares the pool's name and draws its metadata connections
					// from that pool.
					repository[i] = JCO.createRepository(myPool,myPool);
				}else {
					printOut("DEBUG : conn pool found for " + myPool);
				}
		
			// The entry is stored whether the pool was new or already present.
			poolsTable.put(instanceHostLost.get(i),myPool);							// Key : instanceNo_host, value pool name
		}
		printOut("DEBUG : Connection pool is created");
		printOut("DEBUG : Total no of connection pools  created are = "+Arrays.asList(oManager.getPoolNames()));
	}
	
	/*************************************************************************
	 * Method        :  getInstancesList
	 * Description   :  Fetches all the Instance list of the sap system. If something goes wrong while fetching the instances this method returns null.
	 * Input         :  
	 * Output        :  List of instances. Null if something goes wrong
	 **************************************************************************/
	public ArrayList getInstancesList() {
		ArrayList instances = new ArrayList();
		Object test2 = null;
		// TH_SERVER_LIST
		JCO.Client conn = null;
		try {
			conn = getConnection();
		}catch(Exception e) {
			printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
			logToErrorFile("ERROR",entity + "  " + thisServer , "Exception while getting connection from pool " + thisServer + " : " + e.toString());
			releaseClient(conn);
			return null;
		}

		JCO.Function getLoggedInUsr = createFunction("TH_SERVER_LIST");
		if(getLoggedInUsr == null) {releaseClient(conn); return null; }
		
		try{
			executeFunction(getLoggedInUsr, conn,false);
			test2 = null;
		}catch(Exception e){
			printOut("Error : Exception while executing TH_SERVER_LIST : " + e.toString());
			logToErrorFile("ERROR",entity,"Exception while executing TH_SERVER_LIST : " + e.toString() );
			releaseClient(conn);
			return null;
		}
		
		JCO.Table usrlist = null;
		try {
			// If reading LIST throws, LIST_IPV6 is read instead; an empty table makes the method
			// return null.
			usrlist=getLoggedInUsr.getTableParameterList().getTable("LIST");
		}catch(Exception e) {
			printOut("Exception while trying to get LIST table. : " + e.toString() + ". Trying LIST_IPV6 table instead");
			usrlist=getLoggedInUsr.getTableParameterList().getTable("LIST_IPV6");
		}
		if(usrlist.getNumRows() == 0) { releaseClient(conn); return null; }
		printOut("Number of records in USRLIST table : "+usrlist.getNumRows());
		
		//getting all the field from table usrlist
		for(int j=0;j<usrlist.getNumRows();j++) {
			usrlist.setRow(j);
			String serv = usrlist.getString("SERV");
			String host = usrlist.getString("HOST");
			
			
			// The last two characters of SERV are taken as the instance number, so a SERV ending
			// in "00" on host "app1" yields "00_app1".
			String abapinstance = serv.substring(serv.length() - 2,serv.length());
			String value = abapinstance + "_" + host;
			if(value != null && value.trim().length() != 0) {
				instances.add(value);
			}else {
				printOut("ERROR : " + entity + " Instance no is null or empty ");
				logToErrorFile("ERROR : ",entity,"Instance no is null or empty");
			}
		}
		releaseClient(conn);
		return instances;
	}

	/**
	 * -5 in all three positions marks that no real values could be gathered.
	 */
	public void addDummyMeasures() {
		jCo2MeasureList = new ArrayList();
		jCo2MeasureList.add(new Double(-5));
		jCo2MeasureList.add(new Double(-5));
		jCo2MeasureList.add(new Double(-5));
	}
	
	/**
	 * Returns null rather than an empty list, so callers can tell that there are no measures.
	 */
	public ArrayList getMeasureHashtable(){
		if(jCo2MeasureList != null && jCo2MeasureList.size() > 0) return jCo2MeasureList;
		else return null;
	}
	
	/**
	 * Replaces all three result lists, so rows from an earlier run never mix with the new run.
	 */
	public void freeTest() {
		jCo2MeasureList = new ArrayList();
		multipleLogonsDDList=new ArrayList();
		multipleSessionsDDList=new ArrayList();
	}

	/**
	 * Maps "2" to "connected"; every other value becomes "pooled".
	 */
	public String getStatMapping(String stat) {
		String statmap="pooled";
		if(stat.equals("2")) statmap="connected";
		return statmap;
	}

	/**
	 * Builds a fixed argument array and runs a single measurement cycle.
	 */
	public static void main(String[] args) {
		String argu[] = {"-host", "192.168.8.35",
			"-port","3200", "-timeout","120","-sapuser", "demouser",
			"-password", "<password>", "-sysno", "00",
			"-clientname", "001","-instancename", "EGP", "-rptName", "myComp", "-router", "none"};
		Hashtable prevHash = new Hashtable();
		AsAbapMultipleUsrLgnJco2Test as = new AsAbapMultipleUsrLgnJco2Test(argu);
		as.computeMeasures(prevHash);
	}
}
