/*
 * Collects five DB2 diagnostic-logging settings (diagsize, diaglevel, diagpath, alt_diagpath,
 * spm_log_path) as one measure row. It does this only on servers at version 10.5 or later, and the
 * version is looked up once per object.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Diag_cf extends IBMDb2ConfigBase {
	private double db2Version = 10.0;
	/**
	 * Cleared after the first lookup, so later calls reuse the cached db2Version.
	 */
	private boolean checkDB2Version = true;

    public Db2Diag_cf(String[] args) {
        super(args);
        setMeasureCount(5);
	setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable ht) {
    	if(checkDB2Version) {
    		db2Version = getDb2Version(db2DbHost,db2DbPort,db2UserName,db2Password,db2DbName,index);
    		checkDB2Version = false;
    	}
    	
    	// Below 10.5, each call logs an INFO line and returns without a row.
    	if(db2Version < 10.5) {
    		logToErrorFile("INFO",entity+" run from DB2 version 10.5 onwards",reportingName);
    		return;
    	}
			Object incomingInfo = null;

			// A failed computeValues sets configError and adds no row.
			if(!computeValues ()) {
				configError = true;
				return;
			}
			
			if (!datacoll.isEmpty())
			{

				{
					ArrayList<String> measures = new ArrayList();
					
					// The add order sets each value's position in the five-value row that
					// setMeasureCount declares.
					String temp1 = checkNull((String) datacoll.get ("diagsize"),null);		
					measures.add(temp1);

					temp1 = checkNull((String) datacoll.get ("diaglevel"),null);		
					measures.add(temp1);

					temp1 = checkNull((String) datacoll.get ("diagpath"),null);		
					measures.add(temp1);

					temp1 = checkNull((String) datacoll.get ("alt_diagpath"),null);		
					measures.add(temp1);

					temp1 = checkNull((String) datacoll.get ("spm_log_path"),null);		
					measures.add(temp1);

					addNewMeasure(measures);
					
				}

			}

		}
	
    /**
     * Runs one collection from command-line args; the Hashtable is unused.
     */
    public static void main(String[] args) throws Exception {
        Hashtable ht = new Hashtable();
	Db2Diag_cf mgr = new Db2Diag_cf(args);
	mgr.computeMeasures(ht);
    }
}
