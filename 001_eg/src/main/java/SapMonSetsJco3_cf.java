/*
 * Fetches the sorted names of all monitor sets through the JCo 3 API and returns them as a single
 * measure, in the same shape as the JCo 2 variant. getMeasList looks up the destination named by
 * destName, sets a session id and begins a context by running a ContextManager thread. It then
 * logs on to XMI, runs BAPI_SYSTEM_MS_GETLIST and reads the NAME column of MONITOR_SETS. Once the
 * context has begun, every exit ends it with a second ContextManager run and then calls
 * endSession; a failed end is only logged. Each failure path returns ["-"].
 */
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class SapMonSetsJco3_cf extends AsAbapJco3Base {
	/**
	 * Held as a field and overwritten on each getMeasList call.
	 */
	JCoDestination destn = null;

	public SapMonSetsJco3_cf(final String [] argsList) {
		super(argsList);
		setMeasureCount(1);
		this.setConfigInfoTestFlag(false);	
	}

	public ArrayList getMeasList() {

		ArrayList measuresList = new ArrayList();	 

		try {
			destn = JCoDestinationManager.getDestination(destName);
		} catch (Exception ex) {
			printOut("ERROR : Exception while getting destination with name " + destName + " : " + ex.toString());
			logToErrorFile("ERROR", entity,
					"Exception while getting destination with name " + destName + " : " + ex.toString());
			measuresList.add("-");
			return measuresList;
		}

		// Called before sessID is handed to the ContextManager runs below, which pass the same
		// sessID for both begin and end.
		setSessID();
		try {
			runThread(new AsAbapJco3Base.ContextManager(this, sessID, destName, 1), "Begin Context");
		} catch (Exception ex) {
			printOut("Error beginning context : " + ex.toString());
			logToErrorFile("ERROR", reportingName + " : " + entity,
					"Error beginning context : " + ex.toString());

			// The context did not begin, so only endSession runs here and no end-context thread is
			// started.
			measuresList.add("-");
			endSession();
			return measuresList;
		}

		// On a failed logon, logoffFromXMI still runs before the context is ended.
		if( !logonToXMI("XAL","1.0") ) {
			logoffFromXMI();

			try {
				runThread(new AsAbapJco3Base.ContextManager(this, sessID, destName, 1), "End Context");
			} catch (Exception ex) {
				printOut("Error ending context : " + ex.toString());
				logToErrorFile("ERROR", reportingName + " : " + entity,
						"Error ending context : " + ex.toString());
			}

			measuresList.add("-");
			endSession();
			return measuresList;
		}

		JCoFunction bapiAlertCount = null;
		JCoParameterList reqParams = null;
		JCoTable tblOut = null;


		bapiAlertCount = getFunction("BAPI_SYSTEM_MS_GETLIST");
		if (bapiAlertCount == null) {
			try {
				runThread(new AsAbapJco3Base.ContextManager(this, sessID, destName, 1), "End Context");
			} catch (Exception ex) {
				printOut("Error ending context : " + ex.toString());
				logToErrorFile("ERROR", reportingName + " : " + entity,
						"Error ending context : " + ex.toString());
			}

			measuresList.add("-");
			endSession();
			return measuresList;
		}

		reqParams = bapiAlertCount.getImportParameterList();
		// Unlike the JCo 2 call, JCo 3 setValue takes the field name first and the value second.
		reqParams.setValue("EXTERNAL_USER_NAME", eGSapXMIUser);

		try {
			executeFunction(bapiAlertCount, true);
		} catch (Exception ex) {
			printOut("ERROR : Exception while executing BAPI_SYSTEM_MS_GETLIST function : " + ex.toString());
			logToErrorFile("ERROR", entity,
					"Exception while executing BAPI_SYSTEM_MS_GETLIST function : " + ex.toString());

			try {
				runThread(new AsAbapJco3Base.ContextManager(this, sessID, destName, 1), "End Context");
			} catch (Exception exc) {
				printOut("Error ending context : " + exc.toString());
				logToErrorFile("ERROR", reportingName + " : " + entity,
						"Error ending context : " + exc.toString());
			}

			measuresList.add("-");
			endSession();
			return measuresList;
		}

		tblOut = bapiAlertCount.getTableParameterList().getTable("MONITOR_SETS");
		int nRows = tblOut.getNumRows();

		// Sorting and comma joining match the JCo 2 variant: names B, A give " [ A ] , [ B ] ",
		// and zero rows give an empty string.
		TreeSet sortedList = new TreeSet();
		String alrtName = null;
		StringBuffer newMsg = new StringBuffer();
		for (int i = 0; i < nRows; i++) {
			alrtName = tblOut.getString("NAME");
			sortedList.add(alrtName);
			tblOut.nextRow();
		}

		Iterator iter = sortedList.iterator();


		if(iter.hasNext()) {
			alrtName = (String)iter.next();
			newMsg.append(" [ " + alrtName + " ] ");
		}

		while(iter.hasNext()) {
			newMsg.append(",");
			alrtName = (String)iter.next();
			newMsg.append(" [ " + alrtName + " ] ");
		}


		measuresList.add(newMsg.toString());
		printOut("INFO : [SapMonSetsTest_cf]measuresList========>" + measuresList);

		// The context is ended only after the table has been read into newMsg, because the table
		// is read while the context is still open.
		try {
			runThread(new AsAbapJco3Base.ContextManager(this, sessID, destName, 1), "End Context");
		} catch (Exception ex) {
			printOut("Error ending context : " + ex.toString());
			logToErrorFile("ERROR", reportingName + " : " + entity,
					"Error ending context : " + ex.toString());
		}		
		endSession();
		return measuresList;
	}

	public static void main(final String[] args) {
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i+1]=EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
				
		final SapMonSetsJco3_cf jco3Test = new SapMonSetsJco3_cf(args);
		jco3Test.decryptPassword();
		System.out.println("Got measures list " + jco3Test.getMeasList());
	}

}
