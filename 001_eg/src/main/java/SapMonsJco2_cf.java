/*
 * Reports, for each configured monitor set, the sorted names of the monitors it contains, using
 * the JCo 2 API. The constructor builds MonsetList from the monitor_sets parameter, either by
 * asking the server for every set or by splitting the value on commas. getMeasures then uses one
 * shared client, clientConn, opened by prepConn, to call addMonsToMeasHT for each set. Each call
 * stores one list under the set name in a shared Hashtable. After a successful run the client is
 * released and cleared, so the next getMeasures connects again.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class SapMonsJco2_cf extends AsAbapJco2Base {
	
	private String MonSet = "";
	/**
	 * Holds the sorted, duplicate-free set names, built once in the constructor. getMeasures
	 * reports one entry for each name.
	 */
	ArrayList MonsetList;

	
	
	/**
	 * Shared by prepConn, getAllSets, getMeasures and addMonsToMeasHT. Only the successful branch
	 * of getMeasures sets it back to null.
	 */
	JCO.Client clientConn = null;
	
	
	public SapMonsJco2_cf(String[] argsList) {
		super(argsList);
		
		this.setConfigInfoTestFlag(true);
		
		MonSet = getValueForParam("monitor_sets");
		String tempStr = MonSet.toUpperCase();
		TreeSet tempList = new TreeSet();
		// This is a substring test on the upper-cased value, so "all", "None" or any value
		// containing either word fetches every set from the server instead of splitting the value.
		if ((tempStr.indexOf("ALL") != -1) || (tempStr.indexOf("NONE")) !=-1) {
			tempList = getAllSets();
			// getAllSets returns null when the connection, the logon or the BAPI call fails. An
			// empty set is used instead so that MonsetList is never null.
			if (tempList == null) {
				printOut("ERROR : Error while getting the list of all sets");
				tempList = new TreeSet();
			}
		} else {
			// Tokens are kept exactly as written, spaces included: "A, B" gives "A" and " B".
			StringTokenizer st = new StringTokenizer(MonSet, ",");
			while (st.hasMoreTokens()) {
				String tempSet = st.nextToken();
				try {
					tempList.add(tempSet);
				} catch (Exception ex) {
					printOut("ERROR : Exception while adding String " + tempSet + " to treeset : " + ex.toString());
					logToErrorFile("ERROR", thisServer,
							"Exception while adding String " + tempSet + " to treeset : " + ex.toString());
				}
			}
		}
		
		// The ArrayList copy keeps the TreeSet's sorted order.
		MonsetList = new ArrayList(tempList);
		printOut("Parsed monitor set list : " + MonsetList.toString());
		setMeasureCount(2);
		
	}
	
	/**
	 * Opens clientConn and logs on to XMI. On either failure it releases the client and returns
	 * false. On success it returns true and leaves the connection open for the caller.
	 */
	public boolean prepConn() {
		printOut("DEBUG : Going to prepare connection");	
		clientConn = getConnection();
		if ((clientConn == null) || !clientConn.isValid()) {
			printOut("ERROR : Could not get all monitor sets due to unavailability of connection");
			logToErrorFile("ERROR", thisServer, "Could not get all monitor sets due to unavailability of connection");
			releaseClient(clientConn);
			return false;
		}
		if( !logonToXMI(clientConn) ) {
			printOut("ERROR : Could not logon to XMI interface");
			logToErrorFile("ERROR", thisServer, "Could not logon to XMI interface");
			releaseClient(clientConn);
			return false;
		}
		printOut("Obtained connection and logged onto XMI");
		return true;
	}
	
	/**
	 * Returns null on any failure. On success clientConn stays open, so the constructor's call can
	 * leave a connection that getMeasures reuses.
	 */
	public TreeSet getAllSets() {
		
		if(!prepConn())
			return null;
			
		JCO.Function bapiMyMtGet = null;
		JCO.ParameterList reqParams = null;

		JCO.Table tabMons = null;

		bapiMyMtGet = createFunction("BAPI_SYSTEM_MS_GETLIST");
		if (bapiMyMtGet == null) {
			printOut("ERROR : Could not get all sets due to JCO Error");
			releaseClient(clientConn);
			return null;
		}
		
	
		reqParams = bapiMyMtGet.getImportParameterList();
		reqParams.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");

		try {
			executeFunction(bapiMyMtGet, clientConn, true);   
		} catch (Exception ex) {
			printOut("ERROR : Exception while executing BAPI_SYSTEM_MS_GETLIST : " + ex.toString());
			printOut("ERROR : " + EgInstallInfo.getStackTraceAsString(ex));
			logToErrorFile("ERROR", thisServer,
					"Exception while executing BAPI_SYSTEM_MS_GETLIST : " + ex.toString());
			logToErrorFile("ERROR", thisServer, EgInstallInfo.getStackTraceAsString(ex));
			releaseClient(clientConn);
			return null;
		}
		tabMons = bapiMyMtGet.getTableParameterList().getTable("MONITOR_SETS");


		int nMons = tabMons.getNumRows();
		TreeSet tempList = new TreeSet();
		printOut("INFO : Obtained " + nMons + " monitor sets");
		if (nMons > 0) {
			printOut("INFO : Obtained " + nMons + " monitor sets");
			for (int i = 0; i < nMons; i++) {
				tempList.add(tabMons.getString("NAME"));
				tabMons.nextRow();
			}
		}

		return tempList;
	}

	/**
	 * Reuses clientConn while it is still valid and otherwise calls prepConn. Because && binds
	 * tighter than ||, prepConn runs only when the first test fails.
	 */
	public Hashtable getMeasures() {
		
		String newMsg = "";
		
		Hashtable retHash = new Hashtable();

		if((clientConn!=null)&&(clientConn.isValid())||prepConn()){
				 int maxMonSets=MonsetList.size();
				 for (int i = 0; i < maxMonSets; i++) {
					 String mons = (String)MonsetList.get(i);
					 addMonsToMeasHT(retHash, mons);
				 }
				 releaseClient(clientConn);
		    	 clientConn=null;		        
		    	 return retHash;			
		 }else {
			 // Without a connection, every configured set gets this same ["-"] list instance.
			 ArrayList tempList = new ArrayList();
			 tempList.add("-");
			 for (int i = 0; i<MonsetList.size(); i++) {
					retHash.put((String)MonsetList.get(i), tempList);
			 }
			 releaseClient(clientConn);
	    	 return retHash;  
		} 
 
			  
	}
	
	/**
	 * Every path stores one list under MonSetName: either the joined monitor names or ["-"] for
	 * any failure, including a set with zero monitors. It needs clientConn to be logged on to XMI
	 * already.
	 */
	public void addMonsToMeasHT(Hashtable measHT, String MonSetName) {
		ArrayList tempList = new ArrayList();
		try {
			printOut("INFO : Trying to get monitors for set " + MonSetName);
			if (clientConn == null)
				printOut("ERROR! clientConn is null");
			if (!clientConn.isValid())
				printOut("ERROR! clientConn is not valid!");
	
			JCO.Function bapiGetMons = createFunction("BAPI_SYSTEM_MON_GETLIST");
			if (bapiGetMons == null) {
				printOut("Error : Could not create function BAPI_SYSTEM_MON_GETLIST");
				tempList.add("-");
				measHT.put(MonSetName, tempList);
				return;
			}
			
		    JCO.ParameterList reqParams = bapiGetMons.getImportParameterList();
		    reqParams.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");
		    
		    // The set name goes into the NAME field of the MONI_SET_NAME import structure, not
		    // into a plain parameter.
		    JCO.Structure tempStruct = reqParams.getStructure("MONI_SET_NAME");
		    if (tempStruct == null) {
		    	printOut("Error : Could not get structure MONI_SET_NAME");
		    	tempList.add("-");
				measHT.put(MonSetName, tempList);
				return;
		    }
		    tempStruct.setValue(MonSetName, "NAME");
		    
		    try { 
		        executeFunction(bapiGetMons, clientConn, true);   
		    } catch (Exception ex) {
		    	printOut("ERROR : Exception while executing BAPI_SYSTEM_MON_GETLIST function : " + ex.toString());
				logToErrorFile("ERROR", entity,
						"Exception while executing BAPI_SYSTEM_MON_GETLIST function : " + ex.toString());
				tempList.add("-");
				measHT.put(MonSetName, tempList);
				return;
		    }    
		    JCO.Table monTable = bapiGetMons.getTableParameterList().getTable("MONITOR_NAMES");
		    int nMons = monTable.getNumRows();
		    
		    // An empty set is reported as "-", whereas an empty monitor-set table in the set-list
		    // collectors gives an empty string.
		    if (nMons == 0) {
		    	tempList.add("-");
				measHT.put(MonSetName, tempList);
				return;
		    }
		    
		    // Monitors are sorted and joined the same way as set names: monitors Y, X give " [ X ]
		    // , [ Y ] ".
		    TreeSet sortedMonList = new TreeSet();
			String monName = null;
			StringBuffer newMsg = new StringBuffer();
			for (int i = 0; i < nMons; i++) {
				monName = monTable.getString("MONI_NAME");
				sortedMonList.add(monName);
				monTable.nextRow();
			}
		    
			Iterator iter = sortedMonList.iterator();

			if(iter.hasNext()) {
				monName = (String)iter.next();
				newMsg.append(" [ " + monName + " ] ");
			}

			while(iter.hasNext()) {
				newMsg.append(",");
				monName = (String)iter.next();
				newMsg.append(" [ " + monName + " ] ");
			}
		    
		    tempList.add(newMsg.toString());
		    printOut("INFO : SapMons_cf] MonSetName " + MonSetName + " " + tempList + ". List size = " + tempList.size());
		    measHT.put(MonSetName, tempList);
		    
		}catch (Exception ex) {
			tempList.add("-");
			measHT.put(MonSetName, tempList);
			printOut("ERROR : Exception while trying to get montiors in set " + MonSetName + " : " + ex.toString());
			logToErrorFile("ERROR", entity,
					thisServer + " : " + "Exception while trying to get montiors in set " + MonSetName + " : " + ex.toString());
			logToErrorFile("ERROR", thisServer, EgInstallInfo.getStackTraceAsString(ex));
			
			
		}
	}
	
	public static void main(String[] args) {
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i+1]=EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		// When monitor_sets selects all sets, the constructor has already connected, so
		// getMeasures may reuse that client.
		SapMonsJco2_cf jco2Test = new SapMonsJco2_cf(args);
		jco2Test.decryptPassword();
		System.out.println("Measures = " + jco2Test.getMeasures().toString());
	}


}
