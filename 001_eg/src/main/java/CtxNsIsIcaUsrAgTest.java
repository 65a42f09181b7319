/*
 * Reports one or two latency values per ICA user agent, taken from the inherited user-agent table
 * for this reportingName after collectMetrics. It makes one addNewMeasure call per agent key and
 * keeps no state between polls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsIsIcaUsrAgTest extends CtxNsIsTestBase{

	public CtxNsIsIcaUsrAgTest(String []args)
    {
    	super(args);
    	setMeasureCount(measureCount);
    	isNewDynamicInfoTest = true;
    }
	
	public void computeMeasures(Hashtable params)
	{
		try {
			collectMetrics();
			
			
			 Hashtable userAgentHash = null;
	         if((icaUserAgentHash != null) && (icaUserAgentHash.containsKey(reportingName))){
	         	userAgentHash = (Hashtable) icaUserAgentHash.get(reportingName);
	         }
	         if((userAgentHash == null) || (userAgentHash.size() == 0)){
	         	return;
	         }

		    Enumeration  userAgentKeys = userAgentHash.keys();
            String userAgentKey = null;
            while (userAgentKeys.hasMoreElements()) {
            	userAgentKey = (String)userAgentKeys.nextElement();
		    	ArrayList userAgentList = (ArrayList)userAgentHash.get(userAgentKey);
		    	// Rows need at least 3 entries. A null column leaves its value at -5.
		    	if((userAgentList == null) || (userAgentList.size() < 3)){
		    		continue;
		    	}
					
		    	Integer appCount_ObjVal = (Integer)userAgentList.get(0);
				Double avgClientStackLatency_ObjVal = (Double)userAgentList.get(1);
				Double avgServerDelay_ObjVal = (Double)userAgentList.get(2);
				
				double appCount = -5;
				double avgClientStackLatency = -5;
				double avgServerDelay = -5;
				
				if(appCount_ObjVal != null){
					appCount = appCount_ObjVal.intValue();
				}
				if(avgClientStackLatency_ObjVal != null){
					avgClientStackLatency = avgClientStackLatency_ObjVal.doubleValue();
					// Positive latencies are divided by 1,000,000, so 3,000,000 becomes 3.0.
					if(avgClientStackLatency > 0){
						avgClientStackLatency = avgClientStackLatency / (double)(1000 * 1000);
					}
				}
				if(avgServerDelay_ObjVal != null){
					avgServerDelay = avgServerDelay_ObjVal.doubleValue();
					// Positive values are divided by 1024 × 1024, so 2,097,152 becomes 2.0; zero
					// and negative values pass through unchanged.
					if(avgServerDelay > 0){
						avgServerDelay = avgServerDelay / (double)(1024 * 1024);
					}
				}

				ArrayList retList = new ArrayList();
				retList.add(new Double(avgClientStackLatency));
				// The second value is sent only when measureCount exceeds 1.
				if(measureCount > 1){
					retList.add(new Double(avgServerDelay));
				}
				
				addNewMeasure(userAgentKey, retList);
			}
			
		}catch(Exception e){
			// An exception ends the poll, so later agent keys get no measures in this call.
			System.out.println("[CtxNsIsIcaUsrAgTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "CtxNsIsIcaUsrAgTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
