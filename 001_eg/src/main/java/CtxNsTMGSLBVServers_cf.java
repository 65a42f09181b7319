/*
 * Turns the GSLB virtual server data for this reporting name into one measure row per virtual
 * server. After collectMetrics fills the inherited gslbVirtualServersHash, its entry for
 * reportingName maps server names to 33-element ArrayLists. Each list is read by position. The
 * Integers at positions 2 and 30 are converted inline, Longs go through getLongAsString, and
 * Strings fall back to "-" when null or empty. The 33 values are passed in read order, with the
 * name, to addNewMeasure. Any exception ends the pass and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets TM GSLBVServers Statistics data and
 * adds one measure row per GSLB virtual server.
 */

public class CtxNsTMGSLBVServers_cf extends CtxNsConfigTestBase {
	/**
	 * args goes to the base constructor, the inherited measureCount is passed back to
	 * setMeasureCount, and the config-info flag is set to true.
	 */
	public CtxNsTMGSLBVServers_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * Collects the metrics and adds the GSLB virtual server measures.
	 * @param m not used
	 */
	public void computeMeasures(Hashtable m) {
		try {
			// first call collectMetrics(), inside which
			// TM data will be set
			collectMetrics();
				
			Hashtable vserverDataHash = null;
			// This lookup depends on collectMetrics having just filled the hash. containsKey keeps
			// an absent reportingName from reaching the cast.
			if (gslbVirtualServersHash != null && gslbVirtualServersHash.containsKey(reportingName)) {
				vserverDataHash = (Hashtable) gslbVirtualServersHash.get(reportingName);				
			}
			
			// A null or empty map logs and returns without setting configError, so the pass adds
			// nothing and flags nothing.
			if (vserverDataHash == null || vserverDataHash.size() == 0) {
				System.out.println("[" + entity + "] virtualServersHash is null or virtualServersHash Size is zero, So return!");
				return;
			}
			
			// Hashtable key order is unspecified, so virtual servers are emitted in no fixed
			// order.
			Enumeration en = vserverDataHash.keys();
			while(en.hasMoreElements()) {
				String name = (String) en.nextElement();
				
				ArrayList data = (ArrayList) vserverDataHash.get(name);
				// Lists with fewer than 33 elements are skipped silently, because the reads below
				// go up to index 32.
				if(data == null || data.size() < 33) {
					continue;
				}
				
				// list of data elements
				String gslbVsType = (String) data.get(0);
				String vsrvrEntityPort = (String) data.get(1);
				// Positions 2 and 30 hold Integers, and positions 6, 9, 10, 12, 14, 16, 18, 21, 22
				// and 26 hold Longs; all others are Strings. A type mismatch at any position
				// throws ClassCastException into the outer catch, dropping this server and every
				// later one.
				Integer status = (Integer) data.get(2);
				String lcPolicy = (String) data.get(3);
				String lcRule = (String) data.get(4);
				String lcDomain = (String) data.get(5);
				String lcAltRule = getLongAsString((Long) data.get(6));
				String lcAdditionalAltRule = (String) data.get(7);
				String thDomains = (String) data.get(8);
				String effectiveState = getLongAsString((Long) data.get(9));
				String configVsrvrState = getLongAsString((Long) data.get(10));
				String resetTime = (String) data.get(11);
				String dnsRecordType = getLongAsString((Long) data.get(12));
				String inactvServiceCount = (String) data.get(13);
				String configMetric = getLongAsString((Long) data.get(14));
				String resetHits = (String) data.get(15);
				String resetHitsCount = getLongAsString((Long) data.get(16));
				String sumHits = (String) data.get(17);
				String sumHitsCount = getLongAsString((Long) data.get(18));
				String sumAbnormalStatus = (String) data.get(19);
				String totalHits = (String) data.get(20);
				String anyPrimaryActiveCriteria = getLongAsString((Long) data.get(21));
				String duplicateServices = getLongAsString((Long) data.get(22));
				String primaryServiceList = (String) data.get(23);
				String totHitsRate = (String) data.get(24);
				String abnormalNoService = (String) data.get(25);
				String abnormalServiceCount = getLongAsString((Long) data.get(26));
				String configNumServices = (String) data.get(27);
				String configNumBackupVservers = (String) data.get(28);
				String configPriority = (String) data.get(29);
				Integer configServiceGroupInt = (Integer) data.get(30);
				String ethVServerState = (String) data.get(31);
				String responseTime = (String) data.get(32);
				
				String statusStr = "-";
				// Null is mapped to -5, so null or any negative status gives "-", while 1 gives
				// "1". This matches what getLongAsString does for Longs.
				int intStatus = (status != null) ? status.intValue() : -5;
				if(intStatus >= 0) {
					statusStr = intStatus + "";
				}
				
				String configServiceGroup = "-";
				// The service-group Integer follows the same rule: null or negative gives "-", and
				// 4 gives "4".
				int configServiceGroup_int = (configServiceGroupInt != null) ? configServiceGroupInt.intValue() : -5;
				if(configServiceGroup_int >= 0) {
					configServiceGroup = configServiceGroup_int + "";
				}
				
				// Null or empty text fields become "-", so each of the 33 columns holds a
				// printable value.
				if(gslbVsType == null || gslbVsType.length() <= 0) {
					gslbVsType = "-";	
				}
				
				if(vsrvrEntityPort == null || vsrvrEntityPort.length() <= 0) {
					vsrvrEntityPort = "-";	
				}
				
				if(lcPolicy == null || lcPolicy.length() <= 0) {
					lcPolicy = "-";	
				}
				
				if(lcRule == null || lcRule.length() <= 0) {
					lcRule = "-";	
				}
				
				if(lcDomain == null || lcDomain.length() <= 0) {
					lcDomain = "-";	
				}
							
				if(lcAdditionalAltRule == null || lcAdditionalAltRule.length() <= 0) {
					lcAdditionalAltRule = "-";	
				}
				
				if(thDomains == null || thDomains.length() <= 0) {
					thDomains = "-";	
				}
				
				if(resetTime == null || resetTime.length() <= 0) {
					resetTime = "-";	
				}
				
				if(inactvServiceCount == null || inactvServiceCount.length() <= 0) {
					inactvServiceCount = "-";	
				}
				
				if(resetHits == null || resetHits.length() <= 0) {
					resetHits = "-";	
				}
				
				if(sumHits == null || sumHits.length() <= 0) {
					sumHits = "-";	
				}
				
				if(sumHitsCount == null || sumHitsCount.length() <= 0) {
					sumHitsCount = "-";	
				}
				
				if(sumAbnormalStatus == null || sumAbnormalStatus.length() <= 0) {
					sumAbnormalStatus = "-";	
				}
				
				if(totalHits == null || totalHits.length() <= 0) {
					totalHits = "-";	
				}
				
				if(primaryServiceList == null || primaryServiceList.length() <= 0) {
					primaryServiceList = "-";	
				}
				
				if(totHitsRate == null || totHitsRate.length() <= 0) {
					totHitsRate = "-";	
				}
				
				if(abnormalNoService == null || abnormalNoService.length() <= 0) {
					abnormalNoService = "-";	
				}
				
				if(configNumServices == null || configNumServices.length() <= 0) {
					configNumServices = "-";	
				}
				
				if(configNumBackupVservers == null || configNumBackupVservers.length() <= 0) {
					configNumBackupVservers = "-";	
				}
				
				if(configPriority == null || configPriority.length() <= 0) {
					configPriority = "-";	
				}
				
				if(ethVServerState == null || ethVServerState.length() <= 0) {
					ethVServerState = "-";	
				}
				
				if(responseTime == null || responseTime.length() <= 0) {
					responseTime = "-";	
				}
				
				// setting measured data
				ArrayList meas = new ArrayList();
				// Each value's position in meas is its column in the measure row, so this sequence
				// must mirror the read order above. The converted status sits at position 2 and
				// configServiceGroup at position 30.
				meas.add(gslbVsType);
				meas.add(vsrvrEntityPort);
				meas.add(statusStr);
				meas.add(lcPolicy);
				meas.add(lcRule);
				meas.add(lcDomain);
				meas.add(lcAltRule);
				meas.add(lcAdditionalAltRule);
				meas.add(thDomains);
				meas.add(effectiveState);
				meas.add(configVsrvrState);
				meas.add(resetTime);
				meas.add(dnsRecordType);
				meas.add(inactvServiceCount);
				meas.add(configMetric);
				meas.add(resetHits);
				meas.add(resetHitsCount);
				meas.add(sumHits);
				meas.add(sumHitsCount);
				meas.add(sumAbnormalStatus);
				meas.add(totalHits);
				meas.add(anyPrimaryActiveCriteria);
				meas.add(duplicateServices);
				meas.add(primaryServiceList);
				meas.add(totHitsRate);
				meas.add(abnormalNoService);
				meas.add(abnormalServiceCount);
				meas.add(configNumServices);
				meas.add(configNumBackupVservers);
				meas.add(configPriority);
				meas.add(configServiceGroup);
				meas.add(ethVServerState);
				meas.add(responseTime);

				// The virtual server name serves as the row key, giving one row per entry in the
				// map.
				addNewMeasure(name, meas);
				
			}
			
		} catch(Exception ex) {
			System.out.println("[" + entity + "] " 
					+ "Exception occur at computeMeasures() method runnning time " + ex);
			configError = true;
		}
	}
	
	/**
	 * Null is mapped to -5, so null or any negative Long yields "-". For example, 0 gives "0" and
	 * 250 gives "250".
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
		CtxNsTMGSLBVServers_cf ctest = new CtxNsTMGSLBVServers_cf(args);
		Hashtable m = new Hashtable();
		ctest.computeMeasures(m);
	}
}
