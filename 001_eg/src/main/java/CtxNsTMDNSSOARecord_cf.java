/*
 * Turns the SOA-record data for this reporting name into one measure row per record.
 * computeMeasures first calls the inherited collectMetrics. It then reads dnsSOARecordsHash, keyed
 * by reportingName, to get a Hashtable that maps each record name to a nine-element ArrayList.
 * Each list is read by position: empty text becomes "-" and Long values are formatted by
 * getLongAsString. The nine values are then passed, with the record name, to addNewMeasure. Any
 * exception stops the loop and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets TM SOARecords Statistics data and
 * adds one measure row per SOA record.
 */
public class CtxNsTMDNSSOARecord_cf extends CtxNsConfigTestBase {
	/**
	 * The args array goes to the base constructor. The inherited measureCount is handed back
	 * through setMeasureCount, and the config-info flag is set to true.
	 */
	public CtxNsTMDNSSOARecord_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * Collects the metrics and adds the SOA record measures.
	 * @param m not used
	 */
	public void computeMeasures(Hashtable m) {
		try {
			// first call collectMetrics(), inside which
			// TM data will be set
			collectMetrics();
			
			Hashtable soaRecordsDataHash = null;
			// This lookup must come after collectMetrics, since that call is what fills the shared
			// hash. The containsKey check keeps an absent reportingName from reaching the cast.
			if (dnsSOARecordsHash != null && dnsSOARecordsHash.containsKey(reportingName)) {
				soaRecordsDataHash = (Hashtable) dnsSOARecordsHash.get(reportingName);				
			}
			
			// A null or empty map ends the pass with a log line but leaves configError unchanged,
			// so this run adds no rows and reports no error.
			if (soaRecordsDataHash == null || soaRecordsDataHash.size() == 0) {
				System.out.println("[" + entity + "] soaRecordsHash is null or soaRecordsHash Size is zero, So return!");
				return;
			}
			
			// Hashtable key order is unspecified, so rows are added in no fixed order.
			Enumeration en = soaRecordsDataHash.keys();
			while(en.hasMoreElements()) {
				String soaRecordName = (String) en.nextElement();
				
				ArrayList dataList = (ArrayList) soaRecordsDataHash.get(soaRecordName);
				// Lists shorter than nine elements are skipped without a log line. Elements past
				// index 8 are ignored.
				if(dataList == null || dataList.size() <9) {
					continue;	
				}
				
				// list of data elements
				String soaRecord = (String) dataList.get(0);
				String dName = (String) dataList.get(1);
				// Element types must match these casts. A ClassCastException in any row leaves the
				// loop for the outer catch, so that row and every later row are dropped.
				String hits = getLongAsString((Long) dataList.get(2));
				String dnsResponseCode = getLongAsString((Long) dataList.get(3));
				String dnsQueryType = (String) dataList.get(4);
				String txTotQResBytes =  getLongAsString((Long) dataList.get(5));
				String rxTotQ = getLongAsString((Long) dataList.get(6));
				String respTime = getLongAsString((Long) dataList.get(7));
				String resBytes = getLongAsString((Long) dataList.get(8));

				if(soaRecord == null || soaRecord.length() <= 0) {
					soaRecord = "-";	
				}
				
				if(dName == null || dName.length() <= 0) {
					dName = "-";	
				}
				
				if(dnsQueryType == null || dnsQueryType.length() <= 0) {
					dnsQueryType = "-";	
				}
				
				// setting measured data
				ArrayList meas = new ArrayList();
				meas.add(soaRecord);
				meas.add(dName);
				meas.add(hits);
				meas.add(dnsResponseCode);
				meas.add(dnsQueryType);
				meas.add(txTotQResBytes);
				meas.add(rxTotQ);
				meas.add(respTime);
				meas.add(resBytes);


				addNewMeasure(soaRecordName, meas);
			}			
		} catch(Exception ex) {
			System.out.println("[" + entity + "] " 
					+ "Exception occur at computeMeasures() method runnning time " + ex);
			configError = true;
		}
	}
	
	/**
	 * Formats a Long for a measure. A null value is mapped to -5, so null and any negative value
	 * both yield "-": 42 gives "42", 0 gives "0" and -1 gives "-".
	 */
	private String getLongAsString(Long val)  {
		String strRet = "-";
		try {
			long svcState = (val != null) ? val.longValue() : -5;
			if(svcState >= 0) {
				strRet = svcState +"";
			}
			
		} catch(Exception ex) {
			System.out.println("[" + entity + "] " 
					+ "Exception occur will running getLongAsString() method. \n" + ex);
		}
		return strRet;
	}

	/**
	 * Runs one pass with an empty Hashtable, which computeMeasures does not read.
	 */
	public static void main(final String args[]) {
		CtxNsTMDNSSOARecord_cf ctest = new CtxNsTMDNSSOARecord_cf(args);
		Hashtable m = new Hashtable();
		ctest.computeMeasures(m);
	}
}
