/*
 * Polls an index column, a name column and a state column over SNMP, joins them by row index, and
 * reports one state measure per name. Any state above 1 is reported as 0. For each name, the raw
 * state and a message text from eg_tests.ini are stored in ddDeviceSts and ddDeviceMsg, where
 * UspSMStatusTest_DD reads them. freeTest resets those maps at the start of each computeMeasures
 * run, so they hold only the latest run's rows.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UspSMStatusTest extends EgSnmpGenericTest

{
    /**
     * The state column polled here differs from the processor test's only in the OID's last
     * sub-identifier; the index and name OIDs are the same.
     */
    private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
    private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2";
    private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.5";


    /**
     * Public for the detailed-diagnosis class. Both maps are keyed by the name value and recreated
     * on each run.
     */
    public Hashtable ddDeviceSts = null;
    public Hashtable ddDeviceMsg = null;

    /**
     * Null when the ini file is missing or empty; messages then default to "-".
     */
    IniFile hitUspIni = null;


	public UspSMStatusTest(String [] targs)

	{
		super(targs);

		setMeasureCount(1);

        // Message texts for the detailed diagnosis are read from eg_tests.ini

        File file = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
        if (!file.exists() || file.length() <= 0)
			logToErrorFile("Error:", "UspSMStatusTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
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

		// Resetting first means an early return leaves empty maps instead of stale entries.
		freeTest();

		try {

			// A failed or empty index poll ends the run with no measures.
			if (runSnmpCmdForOid(indexOid) == false) 
			{
			return;
			}

                if (lhs == null || lhs.length == 0 )
                {
                    return;
                }

                // Copied before the later polls, because getStringFromSnmp reads lhs and rhs after
                // its own poll.
                for(int knt =0; knt < lhs.length; knt++)
                    indexHash.put(lhs[knt], rhs[knt]);

            nameHash = getStringFromSnmp(nameOid);
            deviceHash = getStringFromSnmp(deviceOid);

            Enumeration indx = indexHash.keys();
            while(indx.hasMoreElements()) {
                indexStr = (String) indx.nextElement();
                String value = (String) indexHash.get(indexStr);

                processorNameStr = ((String) nameHash.get(indexStr));
                // A missing or non-numeric state value throws; the catch below then skips only
                // this row.
                try {
                fanDeviceStr = ((String) deviceHash.get(indexStr)).trim();

                // ini key of the message text for this state
                String key = "HitachiUspSnmp:" + fanDeviceStr;
                String msg = null;

                String iVal = fanDeviceStr;
                // Example: "2" gives a measure of 0 with "2" kept in iVal; "1" gives 1. A
                // non-numeric or missing state skips only this row.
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
                    logToErrorFile("Error:", "UspSMStatusTest.computeMeasures", ne.toString());
                }

                ArrayList alist = new ArrayList();
                alist.add(new Double(fanDeviceStr));
                addNewMeasure(processorNameStr, alist);

                // The stored state is the raw value before the remap.
                ddDeviceSts.put(processorNameStr, iVal);
                ddDeviceMsg.put(processorNameStr, msg);
                } catch (Exception ne) {
                    logToErrorFile("Error:", "UspSMStatusTest.computeMeasures", ne.toString());
                }
            }
		} catch (Exception ex) {
            logToErrorFile("Error:", "UspSMStatusTest.computeMeasures", ex.toString());
		}
	} 

    public void freeTest()
    {
        ddDeviceSts = new Hashtable();
        ddDeviceMsg = new Hashtable();
    }

    /**
     * Returns the trimmed value for each row index. It returns an empty table when the poll fails
     * or is empty, and null if trimming any rhs entry throws.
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
            { logToErrorFile("Error:", "UspSMStatusTest.getStringFromSnmp", ex.toString());
              return null;
            }

        return ht;
    }

	public static void main(String[] argv) {
		// computeMeasures does not read its argument.
		UspSMStatusTest testObj = new UspSMStatusTest(argv);

		Hashtable ht = new Hashtable();

		testObj.computeMeasures(ht);
	}

}
