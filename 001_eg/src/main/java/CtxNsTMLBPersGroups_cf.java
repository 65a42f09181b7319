/*
 * Turns each persistency group's five-value list, found under this reporting name in the inherited
 * lbPersistencyGroupsHash, into a row of strings added with addNewMeasure. computeMeasures first
 * calls collectMetrics, then looks up and walks the group table, cleaning each field on the way.
 * Any exception stops the pass and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMLBPersGroups_cf extends CtxNsConfigTestBase{

	public CtxNsTMLBPersGroups_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * An absent or empty group table causes a logged return with no rows and no error flag.
	 */
	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();
			Hashtable lbPersistencyGroupHash = null;
			if(lbPersistencyGroupsHash != null && lbPersistencyGroupsHash.containsKey(reportingName)){
				lbPersistencyGroupHash = (Hashtable)lbPersistencyGroupsHash.get(reportingName);
			}
			if(lbPersistencyGroupHash == null || lbPersistencyGroupHash.size() == 0){
				System.out.println("["+entity+"] lbPersistencyGroupHash is null or lbPersistencyGroupHash Size is zero, So return!");
				return;
			}

			Enumeration e = lbPersistencyGroupHash.keys();
			while(e.hasMoreElements()){
				String groupName = (String)e.nextElement();
				ArrayList dataList = (ArrayList)lbPersistencyGroupHash.get(groupName);
				// Lists with fewer than five values are skipped without notice. Indexes 2 and 4
				// must hold Long values, and any other type throws into the outer catch.
				if(dataList != null && dataList.size() >= 5){
					String lbpergrouplbmonpergroup = (String)dataList.get(0);
					String lbpergrouptimeout       = (String)dataList.get(1);
					Long lbpergrouptimeoutval      = (Long)dataList.get(2);
					String lbpergrouprestrict      = (String)dataList.get(3);
					Long lbpergroupipv6maskval     = (Long)dataList.get(4);
					//Data Correction
					String lbpergrouplbmonpergroupnew    = (lbpergrouplbmonpergroup != null && lbpergrouplbmonpergroup.length() > 0) ? lbpergrouplbmonpergroup : "-";
					String lbpergrouptimeoutnew          = (lbpergrouptimeout != null && lbpergrouptimeout.length() > 0) ? lbpergrouptimeout : "-";
					// Both numeric fields map null or negative values to "-". For example, a
					// timeout of 120 gives "120".
					String lbpergrouptimeoutvalnew       = getLongAsString(lbpergrouptimeoutval);
					String lbpergrouprestrictnew         = (lbpergrouprestrict != null && lbpergrouprestrict.length() > 0) ? lbpergrouprestrict : "-";
					String lbpergroupipv6maskvalnew      = getLongAsString(lbpergroupipv6maskval);

					ArrayList ipAddValList = new ArrayList();
					ipAddValList.add(lbpergrouplbmonpergroupnew);
					ipAddValList.add(lbpergrouptimeoutnew);
					ipAddValList.add(lbpergrouptimeoutvalnew);
					ipAddValList.add(lbpergrouprestrictnew);
					ipAddValList.add(lbpergroupipv6maskvalnew);
					// Each row is keyed by the group's table key, and its five columns keep the
					// source order.
					addNewMeasure(groupName,ipAddValList);
				}
			}
		}catch(Exception exception){
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+exception);
			configError = true;
		}
	}

	/**
	 * Null is replaced by -5, which fails the >= 0 test. For example, null gives "-" and 0 gives
	 * "0".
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
		CtxNsTMLBPersGroups_cf testObj = new CtxNsTMLBPersGroups_cf(args);
		Hashtable measureHash = new Hashtable();
		testObj.computeMeasures(measureHash);
	}
}
