/*
 * Converts each server's three-value list, stored under this reporting name in the inherited
 * lbServersHash, into a string row added with addNewMeasure under the server's key. collectMetrics
 * runs first. A missing or empty table makes the method return early, and an exception sets
 * configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMLBServers_cf extends CtxNsConfigTestBase{

	public CtxNsTMLBServers_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();
			Hashtable lbServerHash = null;
			if(lbServersHash != null && lbServersHash.containsKey(reportingName)){
				lbServerHash = (Hashtable)lbServersHash.get(reportingName);
			}
			if(lbServerHash == null || lbServerHash.size() == 0){
				System.out.println("["+entity+"] lbServerHash is null or lbServerHash Size is zero, So return!");
				return;
			}

			Enumeration e = lbServerHash.keys();
			while(e.hasMoreElements()){
				String serverName = (String)e.nextElement();
				ArrayList dataList = (ArrayList)lbServerHash.get(serverName);
				// Needs at least three entries. Index 2 must be a Long, or the cast throws into
				// the outer catch.
				if(dataList != null && dataList.size() >= 3){
					String iptableaccess          = (String)dataList.get(0);
					String server                 = (String)dataList.get(1);
					Long maxreqserver             = (Long)dataList.get(2);
					//Data Correction
					String iptableaccessnew     = (iptableaccess != null && iptableaccess.length() > 0) ? iptableaccess : "-";
					String servernew            = (server != null && server.length() > 0) ? server : "-";
					// A null or negative request limit becomes "-". For example, 500 gives "500"
					// and 0 gives "0".
					String maxreqservernew      = getLongAsString(maxreqserver);

					ArrayList ipAddValList = new ArrayList();
					ipAddValList.add(iptableaccessnew);
					ipAddValList.add(servernew);
					ipAddValList.add(maxreqservernew);
					// The row keeps the source order: the two cleaned strings, then the converted
					// number.
					addNewMeasure(serverName,ipAddValList);
				}
			}
		}catch(Exception exception){
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+exception);
			configError = true;
		}
	}

	/**
	 * Null becomes -5, which fails the >= 0 test, so "-" is returned.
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
		CtxNsTMLBServers_cf testObj = new CtxNsTMLBServers_cf(args);
		Hashtable measureHash = new Hashtable();
		testObj.computeMeasures(measureHash);
	}
}
