import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports, per GSLB domain, the change of its value since the previous test run.
 */
public class CtxNsGslbDomainTest extends CtxNsTestBase{

	/**
	 * Holds each domain's value from the previous run as a Double, keyed by sub-entity name.
	 */
	private Hashtable prevValueHash = new Hashtable();

	public CtxNsGslbDomainTest(String[] args){
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}


	public void computeMeasures(Hashtable params){
		try{

			//1. Get standard parameters
			collectMetrics();

			//2. Get Gslb Domain Info for this Gslb
			Hashtable dHash = null;
			if(gslbDomainHash != null && gslbDomainHash.containsKey(reportingName))
				dHash = (Hashtable) gslbDomainHash.get(reportingName);

			if(dHash == null || dHash.size()==0){
				//Clear prev. values Hash and return
				prevValueHash = new Hashtable();
				return;
			}

			Hashtable currentValueHash = new Hashtable();
			String subEntityName = "";
			Enumeration keys = dHash.keys();
			while(keys.hasMoreElements()){
				subEntityName = (String)keys.nextElement();

				//Get parameter
				Long reqObj = (Long)dHash.get(subEntityName);
				// A null value is stored as -5. On the next run that stored value makes prevVal
				// negative, so that run reports -1.
				double currentVal = (reqObj!=null)?reqObj.doubleValue() : -5;
				double prevVal = -1; 

				if(prevValueHash != null && prevValueHash.containsKey(subEntityName)){
					Double p = (Double)prevValueHash.get(subEntityName);
					if(p != null) prevVal = p.doubleValue();
				}

				//Update value
				double diff = -5;
				// The first sighting of a domain, a missing current value, or a negative
				// timeSinceLastTest reports -1. Otherwise the result is the plain difference:
				// previous 100 and current 130 gives 30.
				if(timeSinceLastTest <0 || prevVal<0 || currentVal<0){
					diff = -1;
				}else{
					diff = currentVal - prevVal;
				}
				currentValueHash.put(subEntityName,new Double(currentVal));

				//Update measure
				ArrayList measureInfo = new ArrayList();
				measureInfo.add(new Double(diff));
				addNewMeasure(subEntityName,measureInfo);

			}

			//Update prevVal Hash
			prevValueHash = currentValueHash;
		}catch(Exception e){
			System.out.println("[CtxNsGslbDomainTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "CtxNsGslbDomainTest" , EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}
}
