/*
 * Produces one 16-column string row per load-balancing service under this reporting name in the
 * inherited lbServicesHash, and adds each with addNewMeasure keyed by the service name.
 * computeMeasures calls collectMetrics, prints the looked-up table, returns early when it is
 * absent or empty, then casts, cleans and appends each list's fields in index order. Unlike the
 * other passes here, its catch sets configError without printing anything.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMLBServices_cf extends CtxNsConfigTestBase{

	/**
	 * Passes args to the base constructor, then enables the config-info test flag.
	 */
	public CtxNsTMLBServices_cf(String args[]){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();
			Hashtable lbServiceHash = null;
			if(lbServicesHash != null && lbServicesHash.containsKey(reportingName)){
				lbServiceHash = (Hashtable)lbServicesHash.get(reportingName);
			}
			// Prints the whole inner table, or null, before the emptiness check, so the log shows
			// what was found even when the method returns.
			System.out.println("["+entity+"] lbServiceHash: "+lbServiceHash);
			if(lbServiceHash == null || lbServiceHash.size() == 0){
				System.out.println("["+entity+"] lbServiceHash is null or lbServiceHash Size is zero, So return!");
				return;
			}

			Enumeration e = lbServiceHash.keys();
			while(e.hasMoreElements()){
				String serviceName = (String)e.nextElement();
				ArrayList dataList = (ArrayList)lbServiceHash.get(serviceName);
				// Lists shorter than 16 are skipped. Indexes 3 and 12 are cast to Integer and
				// indexes 4, 5, 6, 14 and 15 to Long, and a wrong type aborts the loop through the
				// catch.
				if(dataList != null && dataList.size() >= 16){
					String svcspecificspeed                 = (String)dataList.get(0);
					String svcserviceallservicelbipaddress  = (String)dataList.get(1);
					String serviceallservicelbport          = (String)dataList.get(2);
					Integer svcserviceallservicelbstate     = (Integer)dataList.get(3);
					Long svcservicetotalreceivedbytes        = (Long)dataList.get(4);
					Long svcservicetotalsentbytes            = (Long)dataList.get(5);
					Long svcservicenamelbentitycurrentclintcnnt = (Long)dataList.get(6);
					String svcservicespecificbinds          = (String)dataList.get(7);
					String svcservicepreffered              = (String)dataList.get(8);
					String svclbservicename                 = (String)dataList.get(9);
					String svcregulatedbandwidth            = (String)dataList.get(10);
					String svchasedbandwidth                = (String)dataList.get(11);
					Integer svcspecificbandwidth            = (Integer)dataList.get(12);
					String svcmaxclientconnections          = (String)dataList.get(13);
					Long svcservicencprrcver                = (Long)dataList.get(14);
					Long svcservicelbentityactualspeedbandwidth = (Long)dataList.get(15);

					//Data Correction
					String svcservicespecificspeednew         = (svcspecificspeed != null && svcspecificspeed.length() > 0) ? svcspecificspeed : "-";
					// Index 2, the port, is read as a String here, so it follows the "-" for null
					// or empty rule rather than the numeric one.
					String serviceallservicelbipaddressnew    = (svcserviceallservicelbipaddress != null && svcserviceallservicelbipaddress.length() > 0) ? svcserviceallservicelbipaddress : "-";
					String svcserviceallservicelbportnew      = (serviceallservicelbport != null && serviceallservicelbport.length() > 0) ? serviceallservicelbport : "-";
					// Inline Integer rule: null becomes -5, and anything below zero prints as "-".
					// For example, state 1 gives "1".
					int svcserviceallservicelbstateInt        = (svcserviceallservicelbstate != null) ? svcserviceallservicelbstate.intValue() : -5;
					String serviceallservicelbstatenew        = (svcserviceallservicelbstateInt >=0) ? svcserviceallservicelbstateInt+"" : "-";

					// Byte and connection counters go through getLongAsString. For example, 1024
					// gives "1024" and null gives "-".
					String servicetotalreceivedbytesnew        = getLongAsString(svcservicetotalreceivedbytes);
					String servicetotalsentbytesnew            = getLongAsString(svcservicetotalsentbytes);
					String svcservicenamelbentitycurrentclintcnntnew = getLongAsString(svcservicenamelbentitycurrentclintcnnt);
					String svcservicespecificbindsnew          = (svcservicespecificbinds != null && svcservicespecificbinds.length() > 0) ? svcservicespecificbinds : "-";
					String svcserviceprefferednew              = (svcservicepreffered != null && svcservicepreffered.length() > 0) ? svcservicepreffered : "-";
					String svclbserviceclntxt                  = (svclbservicename != null && svclbservicename.length() > 0) ? svclbservicename : "-";
					String svcregulatedbandwidthnew            = (svcregulatedbandwidth != null && svcregulatedbandwidth.length() > 0) ? svcregulatedbandwidth : "-";
					String svchasedbandwidthnew                = (svchasedbandwidth != null && svchasedbandwidth.length() > 0) ? svchasedbandwidth : "-";

					String svcmaxclientconnectionsnew          = (svcmaxclientconnections != null && svcmaxclientconnections.length() > 0) ? svcmaxclientconnections : "-";

					// The Integer at index 12 uses the same inline rule as the state field at
					// index 3.
					int svcspecificbandwidthInt                = (svcspecificbandwidth != null) ? svcspecificbandwidth.intValue() : -5;
					String svcservicespecificbandwidthnew      = (svcspecificbandwidthInt >=0) ? svcspecificbandwidthInt+"" : "-";

					String svcservicencprrcvernew              = getLongAsString(svcservicencprrcver);
					String svcservicelbentityactualspeedbandwidthnew = getLongAsString(svcservicelbentityactualspeedbandwidth);

					// Columns follow source indexes 0 through 15 in order, so index 12 comes
					// before index 13 in the row.
					ArrayList ipAddValList = new ArrayList();
					ipAddValList.add(svcservicespecificspeednew);
					ipAddValList.add(serviceallservicelbipaddressnew);
					ipAddValList.add(svcserviceallservicelbportnew);
					ipAddValList.add(serviceallservicelbstatenew);
					ipAddValList.add(servicetotalreceivedbytesnew);
					ipAddValList.add(servicetotalsentbytesnew);
					ipAddValList.add(svcservicenamelbentitycurrentclintcnntnew);
					ipAddValList.add(svcservicespecificbindsnew);
					ipAddValList.add(svcserviceprefferednew);
					ipAddValList.add(svclbserviceclntxt);
					ipAddValList.add(svcregulatedbandwidthnew);
					ipAddValList.add(svchasedbandwidthnew);
					ipAddValList.add(svcservicespecificbandwidthnew);
					ipAddValList.add(svcmaxclientconnectionsnew);
					ipAddValList.add(svcservicencprrcvernew);
					ipAddValList.add(svcservicelbentityactualspeedbandwidthnew);
					addNewMeasure(serviceName,ipAddValList);
				}
			}
		}catch(Exception exception){
			// Only the flag records the failure. Rows already added remain, and later keys are not
			// visited.
			configError = true;
		}
	}

	/**
	 * For example, null gives "-", -3 gives "-" and 7 gives "7".
	 */
	private String getLongAsString(Long longObj){
		long longValue = -5;
		String returnValue = "-";
		try{
			longValue = (longObj != null) ? longObj.longValue() : -5;
			if(longValue >=0) returnValue = longValue+"";
		}catch(Exception exception){
			System.out.println("["+entity+"] Exception occur will running getLongAsString() method. \n"+exception);
		}
		return returnValue;
	}

	public static void main(String []args){
		CtxNsTMLBServices_cf testObj = new CtxNsTMLBServices_cf(args);
		Hashtable measureHash = new Hashtable();
		testObj.computeMeasures(measureHash);
	}
}
