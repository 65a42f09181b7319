/*
 * Turns the GSLB service data for this reporting name into one measure row per service. After
 * collectMetrics fills the inherited gslbServicesHash, the entry for reportingName is a Hashtable
 * mapping service names to 23-element ArrayLists. Each list is read by position, and its elements
 * come in three types. Strings fall back to "-" when null or empty, the Integers at positions 5
 * and 7 are converted inline, and Longs are formatted by getLongAsString. The 23 values are added
 * in the order they were read and passed with the service name to addNewMeasure. Any exception
 * ends the pass and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets TM GSLBServices Statistics data and
 * adds one measure row per GSLB service.
 */
public class CtxNsTMGSLBServices_cf extends CtxNsConfigTestBase {
	/**
	 * args goes to the base constructor, the inherited measureCount is passed back to
	 * setMeasureCount, and the config-info flag is set to true.
	 */
	public CtxNsTMGSLBServices_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * Collects the metrics and adds the GSLB service measures.
	 * @param m not used
	 */
	public void computeMeasures(Hashtable m) {
		try {
			// This must run first, because the gslbServicesHash read below is filled by this call.
			collectMetrics();
			
			Hashtable servicesDataHash = null;
			// containsKey keeps an absent reportingName from reaching the Hashtable cast.
			if (gslbServicesHash != null && gslbServicesHash.containsKey(reportingName)) {
				servicesDataHash = (Hashtable) gslbServicesHash.get(reportingName);				
			}
			
			// A null or empty map logs and returns without setting configError, so the pass ends
			// with no rows and no error flag.
			if (servicesDataHash == null || servicesDataHash.size() == 0) {
				System.out.println("[" + entity + "] servicesHash is null or servicesHash Size is zero, So return!");
				return;
			}
			
			// Hashtable key order is unspecified, so services are emitted in no fixed order.
			Enumeration en = servicesDataHash.keys();
			while(en.hasMoreElements()) {
				String serviceName = (String) en.nextElement();
				
				ArrayList data = (ArrayList) servicesDataHash.get(serviceName);
				// Entries with fewer than 23 elements are skipped silently. The reads below go up
				// to index 22.
				if(data == null || data.size() < 23) {
					continue;
				}
				
				// list of data elements
				String publicIP = (String) data.get(0);
				String publicPort = (String) data.get(1);
				String state = (String) data.get(2);
				String svcType = (String) data.get(3);
				String svrState = (String) data.get(4);
				// Positions 5 and 7 hold Integers, and positions 8 to 10, 16, 17 and 19 hold
				// Longs; the rest are Strings. A type mismatch at any position throws
				// ClassCastException into the outer catch, which drops this service and every
				// later one.
				Integer serviceEntityInt = (Integer) data.get(5);
				String primaryServiceStatus = (String) data.get(6);
				Integer dynamicWeightInt = (Integer) data.get(7);
				String primaryThreshold = getLongAsString((Long) data.get(8));
				String staticProximityScore = getLongAsString((Long) data.get(9));
				String preferredLocation = getLongAsString((Long) data.get(10));
				String entityName = (String) data.get(11);
				String ip = (String) data.get(12);
				String establishedConn = (String) data.get(13);
				String vslbHealth = (String) data.get(14);
				String entityVFR = (String) data.get(15);
				String vserverHealth = getLongAsString((Long) data.get(16));
				String vserverVFR = getLongAsString((Long) data.get(17));
				String hitsNum = (String) data.get(18);
				String totRequests = getLongAsString((Long) data.get(19));
				String txtotrespBytes = (String) data.get(20);
				String requestRateRes = (String) data.get(21);
				String respRateRes = (String) data.get(22);
				
				
				String serviceEntity = "-";
				// Applies the same rule getLongAsString uses for Longs. Null is mapped to -5, so
				// null or any negative value yields "-", while 3 gives "3".
				int serviceEntityVal = (serviceEntityInt != null) ? serviceEntityInt.intValue() : -5;
				if(serviceEntityVal >= 0) {
					serviceEntity = serviceEntityVal +"";
				}
				
				String dynamicWeight = "-";
				int dynamicWeightVal = (dynamicWeightInt != null) ? dynamicWeightInt.intValue() : -5;
				if(dynamicWeightVal >= 0) {
					dynamicWeight = dynamicWeightVal +"";
				}
				
				// Null or empty text becomes "-", so every position in the row holds a printable
				// value.
				if(publicIP == null || publicIP.length() <= 0) {
					publicIP = "-";	
				}
				
				if(publicPort == null || publicPort.length() <= 0) {
					publicPort = "-";	
				}
				
				if(state == null || state.length() <= 0) {
					state = "-";	
				}
				
				if(svcType == null || svcType.length() <= 0) {
					svcType = "-";	
				}
				
				if(svrState == null || svrState.length() <= 0) {
					svrState = "-";	
				}
				
				if(primaryServiceStatus == null || primaryServiceStatus.length() <= 0) {
					primaryServiceStatus = "-";	
				}
				
				if(entityName == null || entityName.length() <= 0) {
					entityName = "-";	
				}
				
				if(ip == null || ip.length() <= 0) {
					ip = "-";	
				}
				
				if(establishedConn == null || establishedConn.length() <= 0) {
					establishedConn = "-";	
				}
				
				if(vslbHealth == null || vslbHealth.length() <= 0) {
					vslbHealth = "-";	
				}
				
				if(entityVFR == null || entityVFR.length() <= 0) {
					entityVFR = "-";	
				}
				
				if(hitsNum == null || hitsNum.length() <= 0) {
					hitsNum = "-";	
				}
				
				if(txtotrespBytes == null || txtotrespBytes.length() <= 0) {
					txtotrespBytes = "-";	
				}
				
				if(requestRateRes == null || requestRateRes.length() <= 0) {
					requestRateRes = "-";	
				}
				
				if(respRateRes == null || respRateRes.length() <= 0) {
					respRateRes = "-";	
				}
				
				// setting measured data
				ArrayList meas = new ArrayList();
				meas.add(publicIP);
				meas.add(publicPort);
				meas.add(state);
				meas.add(svcType);
				meas.add(svrState);
				meas.add(serviceEntity);
				meas.add(primaryServiceStatus);
				meas.add(dynamicWeight);
				meas.add(primaryThreshold);
				meas.add(staticProximityScore);
				meas.add(preferredLocation);
				meas.add(entityName);
				meas.add(ip);
				meas.add(establishedConn);
				meas.add(vslbHealth);
				meas.add(entityVFR);
				meas.add(vserverHealth);
				meas.add(vserverVFR);
				meas.add(hitsNum);
				meas.add(totRequests);
				meas.add(txtotrespBytes);
				meas.add(requestRateRes);
				meas.add(respRateRes);

				// The service name serves as the row key, giving one row per key in the map.
				addNewMeasure(serviceName, meas);
				
			}

		} catch(Exception ex) {
			System.out.println("[" + entity + "] " 
					+ "Exception occur at computeMeasures() method runnning time " + ex);
			configError = true;
		}
	}
	
	/**
	 * Null is mapped to -5, so null or any negative Long yields "-". For example, 15 gives "15".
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
	 * Runs one pass with an empty Hashtable, which computeMeasures does not use.
	 */
	public static void main(final String args[]) {
		CtxNsTMGSLBServices_cf ctest = new CtxNsTMGSLBServices_cf(args);
		Hashtable m = new Hashtable();
		ctest.computeMeasures(m);
	}
}
