/*
 * Collects three DB2 federation settings (federated_async, fed_noauth, federated) as one measure
 * row. It skips collection on servers below version 10.5, and the version is looked up once per
 * object.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class Db2Federation_cf extends IBMDb2ConfigBase {
	private double db2Version = 10.0;
	/**
	 * Cleared after the first lookup, so getDb2Version runs once per object.
	 */
	private boolean checkDB2Version = true;

    public Db2Federation_cf(String[] args) {
        super(args);
        setMeasureCount(3);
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
					
					// The add order fixes the position of each value in the three-value row.
					measures.add(checkNull((String) datacoll.get ("federated_async"),null));
					measures.add(checkNull((String) datacoll.get ("fed_noauth"),null));
					measures.add(checkNull((String) datacoll.get ("federated"),null));

					addNewMeasure(measures);
				}

			}

		}

	/**
	 * Runs one collection from command-line args; the Hashtable is unused.
	 */
	public static void main(String[] args) throws Exception {
		Hashtable ht = new Hashtable();
		Db2Federation_cf mgr = new Db2Federation_cf(args);
		mgr.computeMeasures(ht);
	}
}
