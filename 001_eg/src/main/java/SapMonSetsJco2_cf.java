/*
 * Fetches the names of all monitor sets visible to the XMI user through the JCo 2 API and packs
 * them into one measure. getMeasList gets a client, logs on to XMI, runs BAPI_SYSTEM_MS_GETLIST
 * with the XMI user name and reads the NAME column of the MONITOR_SETS table. The finally block
 * releases the client on every exit path. Any failure before the table is read yields the list
 * ["-"].
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

public class SapMonSetsJco2_cf extends AsAbapJco2Base {

	public SapMonSetsJco2_cf(final String [] argsList) {
		super(argsList);

		setMeasureCount(1);
		this.setConfigInfoTestFlag(false);
	}

	public ArrayList getMeasList() {
		JCO.Client jcoClnt = null;

		try {
			ArrayList measuresList = new ArrayList();	  

			jcoClnt = getConnection();
			if (jcoClnt == null) {
				//can't get the measure, so report empty - and quit
				measuresList.add("-"); 
				return measuresList;
			}

			if( !logonToXMI(jcoClnt) ) {
				measuresList.add("-");
				return measuresList;
			}

			JCO.Function bapiAlertCount = null;
			JCO.ParameterList reqParams = null;
			JCO.Table tblOut = null;


			bapiAlertCount = createFunction("BAPI_SYSTEM_MS_GETLIST");
			if (bapiAlertCount == null) {
				measuresList.add("-");
				return measuresList;
			}

			reqParams = bapiAlertCount.getImportParameterList();

			reqParams.setValue(eGSapXMIUser, "EXTERNAL_USER_NAME");      
			try { 
				executeFunction(bapiAlertCount, jcoClnt, true);
			} catch (Exception ex) {
				printOut("ERROR : Exception while executing BAPI_SYSTEM_MS_GETLIST function : " + ex.toString());
				logToErrorFile("ERROR", entity,
						"Exception while executing BAPI_SYSTEM_MS_GETLIST function : " + ex.toString());
				measuresList.add("-");
				return measuresList;
			}

			tblOut = bapiAlertCount.getTableParameterList().getTable("MONITOR_SETS");
			int nRows = tblOut.getNumRows();

			// The TreeSet sorts the names and drops duplicates, so the output does not depend on
			// the order of the table rows.
			TreeSet sortedList = new TreeSet();
			String alrtName = null;
			StringBuffer newMsg = new StringBuffer();
			// The table cursor starts on the first row and nextRow advances it, so getString reads
			// each row in turn.
			for (int i = 0; i < nRows; i++) {
				alrtName = tblOut.getString("NAME");
				sortedList.add(alrtName);
				tblOut.nextRow();
			}

			Iterator iter = sortedList.iterator();


			// Names are joined with commas: names B, A give " [ A ] , [ B ] ". An empty table
			// gives an empty string, not "-".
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
			return measuresList;
		} finally {
			releaseClient(jcoClnt);
		}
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
		
		final SapMonSetsJco2_cf jco2Test = new SapMonSetsJco2_cf(args);
		jco2Test.decryptPassword();
		System.out.println("Measures list : " + jco2Test.getMeasList().toString());
	}

}
