/*
 * Turns the GSLB site data for this reporting name into one measure row per site. After
 * collectMetrics fills the inherited gslbSitesHash, the entry for reportingName maps site names to
 * 12-element ArrayLists. All twelve positions are read as Strings, and null or empty values become
 * "-". The values are then passed in order, with the site name, to addNewMeasure. Any exception
 * ends the pass and sets configError. Unlike the other classes here, it has no numeric formatting
 * helper, because every element is text.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class gets TM GSLBSites Statistics data and
 * adds one measure row per GSLB site.
 */
public class CtxNsTMGSLBSites_cf extends CtxNsConfigTestBase {
	/**
	 * args goes to the base constructor, the inherited measureCount is passed back to
	 * setMeasureCount, and the config-info flag is set to true.
	 */
	public CtxNsTMGSLBSites_cf(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * Collects the metrics and adds the GSLB site measures.
	 * @param m not used
	 */
	public void computeMeasures(Hashtable m) {
		try {
			// first call collectMetrics(), inside which
			// TM data will be set
			collectMetrics();

			Hashtable sitesDataHash = null;
			// This read relies on collectMetrics having run just before. containsKey keeps an
			// absent reportingName from reaching the cast.
			if (gslbSitesHash != null && gslbSitesHash.containsKey(reportingName)) {
				sitesDataHash = (Hashtable) gslbSitesHash.get(reportingName);				
			}
			
			// A null or empty map logs and returns without setting configError, so no rows are
			// added and no error is flagged.
			if (sitesDataHash == null || sitesDataHash.size() == 0) {
				System.out.println("[" + entity + "] sitesHash is null or sitesHash Size is zero, So return!");
				return;
			}
			
			// Hashtable key order is unspecified, so sites are emitted in no fixed order.
			Enumeration en = sitesDataHash.keys();
			while(en.hasMoreElements()) {
				String siteName = (String) en.nextElement();
				
				ArrayList data = (ArrayList) sitesDataHash.get(siteName);
				// Lists with fewer than 12 elements are skipped silently. Reads below go up to
				// index 11, and anything beyond that is ignored.
				if(data == null || data.size() < 12) {
					continue;
				}
				
				// list of data elements
				String siteIPAddress = (String) data.get(0);
				String publicIP = (String) data.get(1);
				String activeService = (String) data.get(2);
				String totalServices = (String) data.get(3);
				String nsssl = (String) data.get(4);
				String backupParentSite = (String) data.get(5);
				String siteType = (String) data.get(6);
				String operationalState = (String) data.get(7);
				String metricExchange = (String) data.get(8);
				String nwMetricExchange = (String) data.get(9);
				String persistencemepStatus = (String) data.get(10);
				String persistentMepStatusOwnerNode = (String) data.get(11);

				// Null or empty text becomes "-", so the row never holds a null.
				if(siteIPAddress == null || siteIPAddress.length() <= 0) {
					siteIPAddress = "-";	
				}
				
				if(publicIP == null || publicIP.length() <= 0) {
					publicIP = "-";	
				}
				
				if(activeService == null || activeService.length() <= 0) {
					activeService = "-";	
				}
				
				if(totalServices == null || totalServices.length() <= 0) {
					totalServices = "-";	
				}
				
				if(nsssl == null || nsssl.length() <= 0) {
					nsssl = "-";	
				}
				
				if(backupParentSite == null || backupParentSite.length() <= 0) {
					backupParentSite = "-";	
				}
				
				if(siteType == null || siteType.length() <= 0) {
					siteType = "-";	
				}
				
				if(operationalState == null || operationalState.length() <= 0) {
					operationalState = "-";	
				}
				
				if(metricExchange == null || metricExchange.length() <= 0) {
					metricExchange = "-";	
				}
				
				if(nwMetricExchange == null || nwMetricExchange.length() <= 0) {
					nwMetricExchange = "-";	
				}
				
				if(persistencemepStatus == null || persistencemepStatus.length() <= 0) {
					persistencemepStatus = "-";	
				}
				
				if(persistentMepStatusOwnerNode == null || persistentMepStatusOwnerNode.length() <= 0) {
					persistentMepStatusOwnerNode = "-";	
				}
								
				// setting measured data
				ArrayList meas = new ArrayList();
				// Each value's position in meas is its column in the measure row, so it must
				// follow the read order above.
				meas.add(siteIPAddress);
				meas.add(publicIP);
				meas.add(activeService);
				meas.add(totalServices);
				meas.add(nsssl);
				meas.add(backupParentSite);
				meas.add(siteType);
				meas.add(operationalState);
				meas.add(metricExchange);
				meas.add(nwMetricExchange);
				meas.add(persistencemepStatus);
				meas.add(persistentMepStatusOwnerNode);

				// The site name serves as the row key, giving one row per site.
				addNewMeasure(siteName, meas);
								

			}		
		} catch(Exception ex) {
			System.out.println("[" + entity + "] " 
					+ "Exception occur at computeMeasures() method runnning time " + ex);
			configError = true;
		}
	}
	

	/**
	 * Runs one pass with an empty Hashtable, which computeMeasures ignores.
	 */
	public static void main(final String args[]) {
		CtxNsTMGSLBSites_cf ctest = new CtxNsTMGSLBSites_cf(args);
		Hashtable m = new Hashtable();
		ctest.computeMeasures(m);
	}
}
