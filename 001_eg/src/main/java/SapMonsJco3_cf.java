/*
 * Builds one measure per SAP monitor set, and each measure holds a single text value that lists
 * the monitors in that set. The constructor parses the monitor_sets parameter into a sorted list
 * of names. When the value contains ALL or NONE, that list stays empty, and getMeasures replaces
 * it on its first successful run with the sets returned by getAllSets. Each getMeasures call sets
 * a session id, begins a context, logs on to XMI, calls addMonsToMeasHT for each set, and then
 * ends the context and the session. Failures store the placeholder "-" under the affected keys, so
 * a measure is still produced.
 */
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

/************

Takes the Monitor set name as an input parameter
For each monitor set, creates a measure listing the monitors in that set.
If the monitor sets parameter specifies 'ALL' or 'NONE', then all the available monitor sets are determined, and
a measure is created for each set.

*************/

public class SapMonsJco3_cf extends AsAbapJco3Base{

	/**
	 * Raw monitor_sets parameter. MonSetUpper keeps its upper-case form for the keyword checks and
	 * as the fallback measure key.
	 */
	private String MonSet = "";
	/**
	 * Set names to report, in sorted order. The constructor fills it from explicit names, and
	 * getMeasures may replace it once.
	 */
	ArrayList MonsetList = new ArrayList();

	/**
	 * Cleared only after the set list has been settled, so a failed getAllSets is tried again on
	 * the next getMeasures call.
	 */
	boolean isFirstTime = true;
	
	boolean connFailed = true;

	String MonSetUpper = null;

	public SapMonsJco3_cf(String[] initCriteria){
		
		super(initCriteria);
		setConfigInfoTestFlag(true);
		MonSet = getValueForParam("monitor_sets");

		MonSetUpper = MonSet.toUpperCase();

		TreeSet P = new TreeSet();
		// Both tests are case-insensitive substring matches on the whole parameter, so either
		// keyword anywhere in the value skips the explicit list.
		if ((MonSetUpper.indexOf("ALL") == -1) && (MonSetUpper.indexOf("NONE") == -1)){

			//check if the user has specified some valid names, or ALL
			StringTokenizer MonSetTok = new StringTokenizer(MonSet,",");
			// Only specific names are listed here; for 'ALL' or 'NONE', getMeasures fills the list
			// with the real set names on its first successful run.
			while (MonSetTok.hasMoreTokens()){
				String mon = MonSetTok.nextToken();
				try{
					// The TreeSet sorts and drops duplicates, so "B,A,B" gives [A, B]. Tokens are
					// not trimmed, so " A" and "A" remain separate names.
					P.add(mon);
				}catch (Exception pe){
					printOut("ERROR : Exception while adding String "+mon+" to treeset : "+pe.toString());
					logToErrorFile("ERROR",thisServer,"Exception while adding String "+mon+" to treeset : "+pe.toString());
				}
			}

			// When either keyword is present, MonsetList stays empty until getMeasures fills it.
			MonsetList = new ArrayList(P);
			printOut("Got MonsetList "+MonsetList.toString());
		}

		setMeasureCount(2);
	}//constructor

	/**
	 * Asks BAPI_SYSTEM_MS_GETLIST for the monitor sets available to the XMI user and returns their
	 * names sorted. It returns null when the function cannot be obtained or its execution throws,
	 * and an empty set when the MONITOR_SETS table has no rows. getMeasures treats only null as a
	 * failure.
	 */
	public TreeSet getAllSets(){

		JCoFunction func_getlist = getFunction("BAPI_SYSTEM_MS_GETLIST");
		if (func_getlist == null){
			return null;
		}
		JCoParameterList getlist_imp_params = func_getlist.getImportParameterList();
		getlist_imp_params.setValue("EXTERNAL_USER_NAME",eGSapXMIUser);

		try{
			executeFunction(func_getlist,true);
		}catch(Exception ce){
			printOut("ERROR : Exception while executing BAPI_SYSTEM_MS_GETLIST : "+ce.toString());
			printOut("ERROR : "+EgInstallInfo.getStackTraceAsString(ce));
			logToErrorFile("ERROR",thisServer,"Exception while executing BAPI_SYSTEM_MS_GETLIST : "+ce.toString());
			logToErrorFile("ERROR",thisServer,EgInstallInfo.getStackTraceAsString(ce));
			return null;
		}
		JCoParameterList getlist_exp_params = func_getlist.getTableParameterList();
		JCoTable MonSet_table  = getlist_exp_params.getTable("MONITOR_SETS");

		int Sets_count = MonSet_table.getNumRows();
		TreeSet P = new TreeSet();
		printOut("INFO : Obtained "+Sets_count+" monitor sets");
		if (Sets_count > 0){
			printOut("INFO : Obtained "+Sets_count+" monitor sets");
			int i = 0;
			// getString reads the NAME column of the current row, so nextRow must follow each read
			// to move the cursor. The loop runs exactly Sets_count times.
			while (i < Sets_count){
				String MonsetName = MonSet_table.getString("NAME");
				P.add(MonsetName);
				MonSet_table.nextRow();
				i++;
			}//while i less than Sets_count
		}//if set_count > 0
		return P;
	}//getAllSets

	/**
	 * Returns a map from set name to a one-element list: the monitor text from addMonsToMeasHT, or
	 * "-" when it could not be read. It is called on each poll and reuses MonsetList across calls.
	 */
	public Hashtable getMeasures(){

		Hashtable MeasHT = new Hashtable();

		// The session id is set first because the context thread and endSession both use sessID.
		setSessID();
		try{
			AsAbapJco3Base.ContextManager theThread = new AsAbapJco3Base.ContextManager(this,sessID,destName,1);
			runThread(theThread, "Begin Context");
		}catch(Exception be){
			printOut("ERROR : Could not begin context : "+be.toString());
			logToErrorFile("ERROR",reportingName+" : "+entity,"ERROR : Could not begin context : "+be.toString());
			endSession();
			ArrayList notGet = new ArrayList();
			notGet.add("-");
			// With an empty MonsetList, as on a first run with ALL or NONE, a single key is used
			// instead. For monitor_sets "all" the map becomes {ALL=[-]}.
			if (MonsetList.size() > 0){
				int i = 0;
				while (i < MonsetList.size()){
					String MonSetName = (String)MonsetList.get(i);
					MeasHT.put(MonSetName,notGet);
					i++;
				}
			}
			else{
				ArrayList A_SG = new ArrayList();
				A_SG.add("-");
				MeasHT.put(MonSetUpper,A_SG);
			}
			return MeasHT;
		}

		/************** Logon ***********/

		boolean loggedOn = logonToXMI("XAL","1.0");
		// The context was begun above, so it is ended here before the session, just as at the
		// normal exit at the end of the method.
		if (!loggedOn){
			printOut("ERROR : Could not logon to XMI interface");
			logToErrorFile("ERROR",thisServer,"Could not logon to XMI interface");
			try{
				AsAbapJco3Base.ContextManager theThread = new AsAbapJco3Base.ContextManager(this,sessID,destName,2);
				runThread(theThread, "End Context");
			}catch(Exception be){
				printOut("Error ending context : "+be.toString());
				logToErrorFile("ERROR",reportingName+" : "+entity,"Error ending context : "+be.toString());
			}
			endSession();

			ArrayList notGet = new ArrayList();
			notGet.add("-");
			if (MonsetList.size() > 0){
				int i = 0;
				while (i < MonsetList.size()){
					String MonSetName = (String)MonsetList.get(i);
					MeasHT.put(MonSetName,notGet);
					i++;
				}
			}
			else{
				ArrayList A_SG = new ArrayList();
				A_SG.add("-");
				MeasHT.put(MonSetUpper,A_SG);
			}
			return MeasHT;
		}//if not loggedOn

		printOut("logged onto XMI");


		// Runs after a successful logon until the set list has been settled. Explicit set names
		// need no lookup, so for them this only clears the flag.
		if (isFirstTime){
			String MonSetNameUp = MonSet.toUpperCase();
			//check if the user has specified some valid names, or ALL
			TreeSet P = new TreeSet();

			if ((MonSetNameUp.indexOf("ALL") != -1) || (MonSetNameUp.indexOf("NONE") != -1)){
				//get the list of all the sets on the box
				TreeSet A_SG = getAllSets();
				if (A_SG == null){
					//tell the user the Measures for this set could not be retrieved
					printOut("ERROR : Error while getting the list of all sets");
					ArrayList notGet = new ArrayList();
					notGet.add("-");
					// The context and the session are ended before returning, as on the other
					// failure paths.
					MeasHT.put(MonSetNameUp,notGet);
					try{
						AsAbapJco3Base.ContextManager theThread = new AsAbapJco3Base.ContextManager(this,sessID,destName,2);
						runThread(theThread, "End Context");
					}catch(Exception be){
						printOut("Error ending context : "+be.toString());
						logToErrorFile("ERROR",reportingName+" : "+entity,"Error ending context : "+be.toString());
					}
					endSession();
					return MeasHT;
				}

				// The server's set list replaces the empty list left by the constructor and is
				// reused on later calls.
				MonsetList = new ArrayList(A_SG);
				printOut("Determined MonsetList = "+MonsetList.toString());
			}
			isFirstTime = false;
		}

		int sNum = 0;
		// Each set is queried separately. A failure for one set only puts "-" under that set's
		// key, and the loop goes on.
		while (sNum < MonsetList.size()){
			String MonSetName = (String) MonsetList.get(sNum);
			addMonsToMeasHT(MeasHT,MonSetName);
			sNum++;
		}//while

		try{
			AsAbapJco3Base.ContextManager theThread = new AsAbapJco3Base.ContextManager(this,sessID,destName,2);
			runThread(theThread, "End Context");
		}catch(Exception be){
			printOut("Error ending context : "+be.toString());
			logToErrorFile("ERROR",reportingName+" : "+entity,"Error ending context : "+be.toString());
		}
		endSession();

		return MeasHT;
	}//getMeasures

	/**
	 * Calls BAPI_SYSTEM_MON_GETLIST for one set and stores under MonSetName a list holding one
	 * string with its monitor names, sorted and without duplicates. A missing function or
	 * structure, a failed call, an empty result or a caught exception stores ["-"] instead.
	 */
	public void addMonsToMeasHT(Hashtable MeasHT,String MonSetName){
		ArrayList A_SG = new ArrayList();
		try{
			printOut("INFO : Trying to get monitors for set "+MonSetName);
			//create a function based on the destination
			JCoFunction func_getmons = getFunction("BAPI_SYSTEM_MON_GETLIST");
			if (func_getmons == null){
				printOut("Error : Could not create function BAPI_SYSTEM_MON_GETLIST");
				A_SG.add("-");
				MeasHT.put(MonSetName,A_SG);
				return;
			}

			JCoParameterList getmons_imp_params = func_getmons.getImportParameterList();
			getmons_imp_params.setValue("EXTERNAL_USER_NAME",eGSapXMIUser);

			JCoStructure moni_struc = getmons_imp_params.getStructure("MONI_SET_NAME");
			if (moni_struc == null){
				printOut("Error : Could not get structure MONI_SET_NAME");
				A_SG.add("-");
				MeasHT.put(MonSetName,A_SG);
				return;
			}

			// The set name goes in the NAME field of the MONI_SET_NAME import structure, not in a
			// plain import parameter.
			moni_struc.setValue("NAME",MonSetName);

			try{
				executeFunction(func_getmons,true);
			}catch(Exception ce){
				printOut("ERROR : Exception while executing BAPI_SYSTEM_MON_GETLIST function : "+ce.toString());
				logToErrorFile("ERROR",entity,"Exception while executing BAPI_SYSTEM_MON_GETLIST function : "+ce.toString());
				A_SG.add("-");
				MeasHT.put(MonSetName,A_SG);
				return;
			}
			JCoParameterList getmons_exp_param = func_getmons.getTableParameterList();

			JCoTable monitor_table = getmons_exp_param.getTable("MONITOR_NAMES");
			int mon_count = monitor_table.getNumRows(); 
			if (mon_count == 0){
				A_SG.add("-");
				MeasHT.put(MonSetName,A_SG);
				return;
			}

			TreeSet P = new TreeSet();
			StringBuffer sb = new StringBuffer();

			for (int mg = 0; mg < mon_count; mg++){
				String moni_name = monitor_table.getString("MONI_NAME");
				P.add(moni_name);
				monitor_table.nextRow();
			}
			// Joins the sorted names, separated by commas, with each one wrapped in brackets.
			// Monitors M2 and M1 give " [ M1 ] , [ M2 ] ".
			Iterator it = P.iterator();
			if (it.hasNext()){
				String monName = (String)it.next();
				sb.append(" [ "+monName+" ] ");
			}
			while (it.hasNext()){
				String monName = (String)it.next();
				sb.append(",");
				sb.append(" [ "+monName+" ] ");
			}
			A_SG.add(sb.toString());
			printOut("INFO : SapMons_cf] MonSetName "+MonSetName+" "+A_SG+". List size = "+A_SG.size());
			MeasHT.put(MonSetName,A_SG);
		}catch (Exception e){
			A_SG.add("-");
			MeasHT.put(MonSetName,A_SG);
			printOut("ERROR : Exception while trying to get montiors in set "+MonSetName+" : "+e.toString());
			logToErrorFile("ERROR",entity,thisServer+" : "+"Exception while trying to get montiors in set "+MonSetName+" : "+e.toString());
			logToErrorFile("ERROR",thisServer,EgInstallInfo.getStackTraceAsString(e));
		}
	}//addMonsToHT


	/**
	 * The value after -password is decrypted in place before construction, and the measures are
	 * then printed rather than reported.
	 */
	public static void main(String[] args){
		for (int i = 0; i < args.length; i++){
			if (args[i].equalsIgnoreCase("-password")){
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}

		SapMonsJco3_cf ms = new SapMonsJco3_cf(args);
		ms.decryptPassword();
		Hashtable measures = ms.getMeasures();
		System.out.println("Measures = "+measures.toString());
	}//main

}//class SapMonsJco3_cf
