/*
 * Turns per-channel byte totals into measures for one reporting name. After collectMetrics() runs,
 * computeMeasures takes the inner table for reportingName from icaChannelHash. For each channel
 * key with a list of at least three values, it hands addNewMeasure one or two scaled numbers under
 * that key.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaChnlTest extends CtxNsIsTestBase {

  /**
   * Constructor for CtxNsIsIcaChnlTest
   */
  public CtxNsIsIcaChnlTest(String args[]) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
  }

  /**
   * Computes the Measures
   */
  public void computeMeasures(Hashtable params) {
    try {
	  collectMetrics();
	  
	  Hashtable channelHash = null;
	  // If reportingName is absent or its table is empty, the run ends without adding any measure.
	  if(icaChannelHash != null && icaChannelHash.containsKey(reportingName)) {
	    channelHash = (Hashtable) icaChannelHash.get(reportingName);
	  }
	  if (channelHash == null || channelHash.size() == 0) 
		 return;
		 
	  ArrayList measureList = null;	
	  Enumeration channelKeys = channelHash.keys();
	  String channelKey = null;
	  double channelCongestionMbps = -5;
	  double channelCongestionMB = -5;
	 
	  ArrayList valArr = null;
	  Integer workloadCount = null;
	  Double bytesTotal = null;
      Double bytesTotalBase = null;
	  
	  while(channelKeys.hasMoreElements()) {
		channelKey = (String) channelKeys.nextElement();
		valArr = (ArrayList) channelHash.get(channelKey);			
		// Entries shorter than three elements are skipped, so the fixed indexes below cannot fail
		// on them.
		if (valArr == null || valArr.size() < 3)
			continue;
	  
		// These are reset for each channel, so a null value keeps -5 rather than the previous
		// channel's number.
		channelCongestionMbps = -5;
		channelCongestionMB = -5;

		workloadCount = (Integer) valArr.get(0);
		bytesTotal = (Double) valArr.get(1);
		bytesTotalBase = (Double) valArr.get(2);

        if (workloadCount != null)
		  workloadCount.intValue();

		// For bandwidth congestion in Mbps
        if (bytesTotal != null)
          channelCongestionMbps = bytesTotal.doubleValue();

		// Only positive totals are scaled, so -5 and zero pass through unchanged; for example,
		// 2,500,000 becomes 2.5.
		if(channelCongestionMbps > 0)
		  channelCongestionMbps = channelCongestionMbps/1000000; 
	
		// For bandwidth congestion in MB
		if(bytesTotalBase != null) {
		  channelCongestionMB = bytesTotalBase.doubleValue();
		  // Positive values are divided by 1,048,576, so 3,145,728 becomes 3.0.
		  if (channelCongestionMB > 0)
		        channelCongestionMB = channelCongestionMB/(1024*1024);				
		}
		measureList = new ArrayList();
                measureList.add(new Double(channelCongestionMbps));
		// The second value is added only when more than one measure is configured.
		if(measureCount > 1)
		  measureList.add(new Double(channelCongestionMB));
		addNewMeasure(channelKey, measureList);
	  }

	} catch (Exception e) {
	  System.out.println("[CtxNsIsIcaChnlTest] Exception occured while calling the computeMeasures method " + e);
	  logToErrorFile("ERROR", "CtxNsIsIcaChnlTest", EgInstallInfo.getStackTraceAsString(e));
	  e.printStackTrace();
	}
  }
}
