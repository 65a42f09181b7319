/*
 * Collects the four DB2 authority group settings (sysadm, sysctrl, sysmaint, sysmon) as one
 * measure row. It runs only on servers at version 10.5 or later, and the version is looked up once
 * per object.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2GrpName_cf extends IBMDb2ConfigBase {
	private double db2Version = 10.0;
	/**
	 * Cleared after the first lookup, so getDb2Version runs once per object.
	 */
	private boolean checkDB2Version = true;

    public Db2GrpName_cf(String[] args) {
        super(args);
        setMeasureCount(4);
	setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable ht) {
    	if(checkDB2Version) {
    		db2Version = getDb2Version(db2DbHost,db2DbPort,db2UserName,db2Password,db2DbName,index);
    		checkDB2Version = false;
    	}
    	
    	// Below 10.5, each call logs an INFO line and returns without collecting.
    	if(db2Version < 10.5) {
    		logToErrorFile("INFO",entity+" run from DB2 version 10.5 onwards",reportingName);
    		return;
    	}
			Object incomingInfo = null;

			// A failed computeValues sets configError; an empty datacoll adds nothing.
			if(!computeValues ()) {
				configError = true;
				return;
			}

			if (!datacoll.isEmpty())
			{
				{
					ArrayList<String> measures = new ArrayList();

					measures.add(checkNull((String) datacoll.get ("sysadm_group"),null));
					measures.add(checkNull((String) datacoll.get ("sysctrl_group"),null));
					measures.add(checkNull((String) datacoll.get ("sysmaint_group"),null));
					measures.add(checkNull((String) datacoll.get ("sysmon_group"),null));

					// Unlike the other collectors in this set, this one passes the inherited info
					// value to addNewMeasure along with the four-value row.
					addNewMeasure(info, measures);
				}

			}

		}

	/**
	 * Runs one collection from command-line args; the Hashtable is unused.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable ht = new Hashtable();
		Db2GrpName_cf mgr = new Db2GrpName_cf(args);
		mgr.computeMeasures(ht);
	}
}
