/*
 * Builds a single measure row of GSLB parameters for this reporting name. computeMeasures calls
 * collectMetrics, then reads a six-element ArrayList from gslbParameterHash, keyed by
 * reportingName. Long values pass through getLongAsString and empty text becomes "-". The String
 * array at position 5 is joined with commas. The six values then go to addNewMeasure with no row
 * key. A null or short list, or any exception, sets configError.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class gets TM GSLB parameter data and
 * adds it as a single measure row.
 */
public class CtxNsTMGSLBParam_cf extends CtxNsConfigTestBase {
	public CtxNsTMGSLBParam_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		// Passes false to setConfigInfoTestFlag, while the per-record classes beside it pass true.
		setConfigInfoTestFlag(false);
	}

	/**
	 * Collects the metrics and adds the GSLB parameter measures.
	 * @param m not used
	 */
	public void computeMeasures(Hashtable m) {
		try {
			// first call collectMetrics(), inside which
			// TM data will be set
			collectMetrics();
			
			ArrayList dataList = null;
			// This read depends on collectMetrics having run first. containsKey keeps an absent
			// reportingName from reaching the cast.
			if (gslbParameterHash != null && gslbParameterHash.containsKey(reportingName)) {
				dataList = (ArrayList) gslbParameterHash.get(reportingName);				
			}
		
			// Here a null list, or one with fewer than six elements, sets configError before
			// returning. The map-based classes only log in that case.
			if (dataList == null || dataList.size() < 6) {
				configError = true;
				return;
			}
			
			// list of data elements
			String totalProbeCount = getLongAsString((Long) dataList.get(0));
			String totalMemProbes = getLongAsString((Long) dataList.get(1));
			String sourceIPAddress = (String) dataList.get(2);
			String populateLBMetrics = getLongAsString((Long) dataList.get(3));
			String dynamicPartialStateThreshold = (String) dataList.get(4);
			// Element 5 must be a String array. Any other type throws ClassCastException, which
			// the outer catch handles by setting configError.
			String[] interfacesToPoll =  (String[]) dataList.get(5);
			
			if(sourceIPAddress == null || sourceIPAddress.length() <= 0) {
				sourceIPAddress = "-";	
			}
			
			if(dynamicPartialStateThreshold == null || dynamicPartialStateThreshold.length() <= 0) {
				dynamicPartialStateThreshold = "-";	
			}
			
			// getting interface to Poll values into single string
			String strInterfacesToPoll = "-";
			// Only non-null, non-empty entries are joined, so {"a", "", null, "b"} gives "a,b". If
			// no entry qualifies, the value stays "-".
			if(interfacesToPoll != null && interfacesToPoll.length > 0) {
				boolean isFirstVal = true;
				int itpSize = interfacesToPoll.length;
				for(int i=0; i<itpSize; i++) {
					String val = interfacesToPoll[i];
					if(val != null && val.length() > 0) {
						if(isFirstVal) {
							strInterfacesToPoll = val;	
							isFirstVal = false;
						} else {
							strInterfacesToPoll = strInterfacesToPoll + "," + val;
						}
					}
				}				
			}
			
			// setting measured data
			ArrayList meas = new ArrayList();
			meas.add(totalProbeCount);
			meas.add(totalMemProbes);
			meas.add(sourceIPAddress);
			meas.add(populateLBMetrics);
			meas.add(dynamicPartialStateThreshold);
			meas.add(strInterfacesToPoll);

			// The one-argument addNewMeasure is used because this class emits a single row with no
			// per-item key.
			addNewMeasure(meas);
						
		} catch(Exception ex) {
			System.out.println("[" + entity + "] " 
					+ "Exception occur at computeMeasures() method runnning time " + ex);
			configError = true;
		}
	}
	
	/**
	 * Null becomes -5, so null or any negative value yields "-". For example, 7 gives "7" and -2
	 * gives "-".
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
	 * Runs one pass with an empty Hashtable, which computeMeasures ignores.
	 */
	public static void main(final String args[]) {
		CtxNsTMGSLBParam_cf ctest = new CtxNsTMGSLBParam_cf(args);
		Hashtable m = new Hashtable();
		ctest.computeMeasures(m);

	}
}
