/*
 * Polls three SNMP columns that share a row index: an index column, a name column and a state
 * column. Each row becomes one measure keyed by the name value, with the state as the measure and
 * any state above 1 reported as 0. For each name, the raw state and a message text looked up in
 * eg_tests.ini are also stored in ddDeviceSts and ddDeviceMsg. UspProcStatusTest_DD reads those
 * two maps later. freeTest replaces both maps at the start of every computeMeasures run.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspProcStatusTest extends EgSnmpGenericTest

{
    /**
     * The rows of all three OIDs are joined on the row index that the SNMP poll returns in lhs.
     */
    private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
    private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.2";


    /**
     * Public so the detailed-diagnosis class can read them. Both are keyed by the name value and
     * replaced on each run.
     */
    public Hashtable ddDeviceSts = null;
    public Hashtable ddDeviceMsg = null;

    /**
     * Stays null when the ini file is missing or empty; every message then falls back to "-".
     */
    IniFile hitUspIni = null;


	public UspProcStatusTest(String [] targs)

	{
		super(targs);

		setMeasureCount(1);

        // Message texts for the detailed diagnosis are read from eg_tests.ini

        File file = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
        if (!file.exists() || file.length() <= 0)
			logToErrorFile("Error:", "UspProcStatusTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
    	else
	    	hitUspIni = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");


	}	

	public void computeMeasures(Hashtable ht)

	{
		String indexStr=""; 
		String processorNameStr="";
		String fanDeviceStr="";
        Hashtable  indexHash = new Hashtable();
        Hashtable  nameHash = new Hashtable();
        Hashtable  deviceHash = new Hashtable();

		// Clearing the maps first means a failed poll leaves them empty instead of holding the
		// previous run's entries.
		freeTest();

		try {

			// A failed or empty index poll ends the run with no measures added.
			if (runSnmpCmdForOid(indexOid) == false) 
			{
			return;
			}

                if (lhs == null || lhs.length == 0 )
                {
                    return;
                }

                // lhs and rhs are read in parallel. The index rows are copied here because
                // getStringFromSnmp polls again and reads lhs and rhs after its own poll.
                for(int knt =0; knt < lhs.length; knt++)
                    indexHash.put(lhs[knt], rhs[knt]);

            nameHash = getStringFromSnmp(nameOid);
            deviceHash = getStringFromSnmp(deviceOid);

            Enumeration indx = indexHash.keys();
            while(indx.hasMoreElements()) {
                indexStr = (String) indx.nextElement();
                String value = (String) indexHash.get(indexStr);

                processorNameStr = ((String) nameHash.get(indexStr));
                // A row with no state value, or a non-numeric state, throws here; the catch
                // below then skips only this row.
                try {
                fanDeviceStr = ((String) deviceHash.get(indexStr)).trim();

                // ini key of the message text for this state
                String key = "HitachiUspSnmp:" + fanDeviceStr;
                String msg = null;

                String iVal = fanDeviceStr;
                // Example: a state of "3" gives a measure of 0 while iVal keeps "3"; "1" gives 1
                // and "0" gives 0. A non-numeric state throws, and the row is skipped.
                int ivalue = Integer.parseInt(fanDeviceStr);

                // any state above 1 is reported as 0
                if (ivalue > 1)
                    fanDeviceStr = "0";

                try {
                    if (hitUspIni != null)
                        msg = hitUspIni.getValue("TestName_Measure_DD", key);
                    if (msg == null)
                        msg = "-";
                }
                catch (Exception ne) {
                    logToErrorFile("Error:", "UspProcStatusTest.computeMeasures", ne.toString());
                }

                ArrayList alist = new ArrayList();
                alist.add(new Double(fanDeviceStr));
                addNewMeasure(processorNameStr, alist);

                // The raw state is stored here, not the remapped measure value, so the diagnosis
                // shows the original code.
                ddDeviceSts.put(processorNameStr, iVal);
                ddDeviceMsg.put(processorNameStr, msg);
                } catch (Exception ne) {
                    logToErrorFile("Error:", "UspProcStatusTest.computeMeasures", ne.toString());
                }
            }
		} catch (Exception ex) {
            logToErrorFile("Error:", "UspProcStatusTest.computeMeasures", ex.toString());
		}
	} 

    public void freeTest()
    {
        ddDeviceSts = new Hashtable();
        ddDeviceMsg = new Hashtable();
    }

    /**
     * Returns a table from row index to the trimmed value. It returns an empty table when the poll
     * fails or returns no rows, and null if trimming any rhs entry throws.
     */
    private Hashtable getStringFromSnmp(String str)
    {
        Hashtable ht = new Hashtable();

        if (runSnmpCmdForOid(str) == false)
        {
            return ht;
        }
        if (lhs == null || lhs.length == 0 ) {
            return ht;
        }

        try {
            for(int knt =0; knt < lhs.length; knt++)
                { String value = rhs[knt].trim();
                  ht.put(lhs[knt], value);
                }
         }
        catch (Exception ex)
            { logToErrorFile("Error:", "UspProcStatusTest.getStringFromSnmp", ex.toString());
              return null;
            }

        return ht;
    }

	public static void main(String[] argv) {
		// computeMeasures ignores its argument, so one pass with an empty table is enough.
		UspProcStatusTest testObj = new UspProcStatusTest(argv);

		Hashtable ht = new Hashtable();

		testObj.computeMeasures(ht);
	}

}
