/*
 * Reports 23 DB2 database manager configuration settings as one row of string measures.
 * computeMeasures looks up the server version once per object and skips collection below 10.5.
 * Otherwise the inherited computeValues fills datacoll, and each named key is read through
 * checkNull in a fixed order and passed to addNewMeasure. The cpuspeed value is rewritten from
 * exponential notation to plain decimal text before it is added.
 */
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

// To monitor CPU speed, i.e "cpuspeed"
// To monitor port range, i.e "svcename"


public class Db2DbMgrSetting_cf extends IBMDb2ConfigBase {
	/**
	 * Default that applies only until the first computeMeasures call replaces it with the version
	 * returned by the server.
	 */
	private double db2Version = 10.0;
	/**
	 * Cleared after the first lookup, so getDb2Version runs once per object rather than on every
	 * computeMeasures call.
	 */
	private boolean checkDB2Version = true;
	
    public Db2DbMgrSetting_cf(String[] args) {
        super(args);
        // Equals the 23 values that computeMeasures adds, from numdb through srv_plugin_mode.
        setMeasureCount(23);
	setConfigInfoTestFlag(false);
    }


    public void computeMeasures(Hashtable ht) {
    	if(checkDB2Version) {
    		db2Version = getDb2Version(db2DbHost,db2DbPort,db2UserName,db2Password,db2DbName,index);
    		checkDB2Version = false;
    	}
    	
    	// A server that reports 10.1 logs an INFO line and returns without collecting; because the
    	// version is cached, every later call returns here too.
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
		
			// An empty datacoll adds no row at all; otherwise all 23 keys are read, and their add
			// order sets each value's position in the row.
			if (!datacoll.isEmpty())
			{
					ArrayList<String> measures = new ArrayList();

					String temp = checkNull((String) datacoll.get ("numdb"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("tm_database"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("tp_mon_name"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("spm_name"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("svcename"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("dir_cache"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("discover_inst"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("discover"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("conn_elapse"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("resync_interval"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("max_time_diff"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("start_stop_time"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("indexrec"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("rqrioblk"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("max_querydegree"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("cpuspeed"),null);
					// The "-" placeholder passes through unchanged, and any other value is
					// reformatted.
					if(!temp.equalsIgnoreCase("-")) {
						temp = removeExpAndRound(temp);
					}
   					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("notifylevel"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("dftdbpath"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("jdk_path"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("trust_allclnts"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("comm_exit_list"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("group_plugin"),null);
					measures.add(temp);
					
					temp = checkNull((String) datacoll.get ("srv_plugin_mode"),null);
					measures.add(temp);

				addNewMeasure(measures);

			}

		}
	
	/**
	 * Parses through BigDecimal to double and formats with up to 20 fraction digits, so "1.2E-6"
	 * becomes "0.0000012". Unparseable text returns "0.0". The default DecimalFormat groups digits
	 * for the default locale, so 12345.6 gives "12,345.6" in an English locale.
	 */
	private String removeExpAndRound(String value) {
		String output = "0.0";
		double val = 0;
		 try {
			 BigDecimal bigT = new BigDecimal(value);
			 val = bigT.doubleValue();
		} catch (Exception e) {
			return output;
		}
		 DecimalFormat decFormat = new DecimalFormat();
		 decFormat.setMaximumFractionDigits(20);
		 output = decFormat.format(val).toString();
		 return output;
	}


    /**
     * Builds a collector from command-line args and runs a single computeMeasures; computeMeasures
     * never reads the Hashtable.
     */
    public static void main(String[] args) throws Exception {
        Hashtable ht = new Hashtable();
	Db2DbMgrSetting_cf mgr = new Db2DbMgrSetting_cf(args);
	mgr.computeMeasures(ht);
    }
}
