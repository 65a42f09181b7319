/*
 * Builds one 14-column string row per service group listed under this reporting name in the
 * inherited lbServiceGroupsHash, and adds each row with addNewMeasure under the group's key.
 * computeMeasures calls collectMetrics, looks up the inner table, checks each list's length, casts
 * the fields by position, cleans them and appends them in the same order. Long fields use the
 * private helper, and the one Integer field is converted inline by the same rule. An exception
 * anywhere ends the pass with configError set.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMLBSGroups_cf extends CtxNsConfigTestBase{

	public CtxNsTMLBSGroups_cf(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	/**
	 * Rows are produced in Hashtable key order, which is not defined, so callers must not rely on
	 * row order.
	 */
	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();
			Hashtable lbServiceGroupHash = null;
			// The outer table is keyed by reportingName. Its value is cast to a Hashtable of group
			// name to field list.
			if(lbServiceGroupsHash != null && lbServiceGroupsHash.containsKey(reportingName)){
				lbServiceGroupHash = (Hashtable)lbServiceGroupsHash.get(reportingName);
			}
			if(lbServiceGroupHash == null || lbServiceGroupHash.size() == 0){
				System.out.println("["+entity+"] lbServiceGroupHash is null or lbServiceGroupHash Size is zero, So return!");
				return;
			}

			Enumeration e = lbServiceGroupHash.keys();
			while(e.hasMoreElements()){
				String groupName = (String)e.nextElement();
				ArrayList dataList = (ArrayList)lbServiceGroupHash.get(groupName);
				// At least 14 values are needed. Shorter lists are dropped silently, and values
				// after index 13 are ignored.
				if(dataList != null && dataList.size() >= 14){
					String svcgrplbsvcgrpname     = (String)dataList.get(0);
					// Indexes 1, 7, 8 and 9 are cast to Long and index 13 to Integer. A mismatched
					// type raises ClassCastException, which ends the whole loop through the outer
					// catch.
					Long svcgrplbsvcgrptpesvcctrfc= (Long)dataList.get(1);
					String svcgrplbsvcgrptpesvcc  = (String)dataList.get(2);
					String svcgrplbsvcgrphlthmntr = (String)dataList.get(3);
					String svcgrplbsvcbrfsttstplcy= (String)dataList.get(4);
					String svcgrplbsvcgrpcmpsntng = (String)dataList.get(5);
					String svcgrplbsvcgrpmrktstno = (String)dataList.get(6);
					Long svcgrplbsvcgrpittmsvgcnn = (Long)dataList.get(7);
					Long svcgrplbsvcgrpdntucln    = (Long)dataList.get(8);
					Long svcgrplbsvcgrpcltusecdnt = (Long)dataList.get(9);
					String svcgrplbsvcgrpmdbvstchk= (String)dataList.get(10);
					String svcgrplbsvcgrpmcks     = (String)dataList.get(11);
					String svcgrplbsvcprtcl       = (String)dataList.get(12);
					Integer svcgrplbsvcuseproxyid = (Integer)dataList.get(13);

					//Data Correction
					String svcgrplbsvcgrpnamenew      = (svcgrplbsvcgrpname != null && svcgrplbsvcgrpname.length() > 0) ? svcgrplbsvcgrpname : "-";
					// String fields become "-" when null or zero-length. Long fields become "-"
					// when null or negative.
					String svcgrplbsvcgrptpesvcctrfcnew   = getLongAsString(svcgrplbsvcgrptpesvcctrfc);
					String svcgrplbsvcgrptpesvccnew       = (svcgrplbsvcgrptpesvcc != null && svcgrplbsvcgrptpesvcc.length() > 0) ? svcgrplbsvcgrptpesvcc : "-";
					String svcgrplbsvcgrphlthmntrnew      = (svcgrplbsvcgrphlthmntr != null && svcgrplbsvcgrphlthmntr.length() > 0) ? svcgrplbsvcgrphlthmntr : "-";
					String svcgrplbsvcbrfsttstplcynew     = (svcgrplbsvcbrfsttstplcy != null && svcgrplbsvcbrfsttstplcy.length() > 0) ? svcgrplbsvcbrfsttstplcy : "-";
					String svcgrplbsvcgrpcmpsntngnew      = (svcgrplbsvcgrpcmpsntng != null && svcgrplbsvcgrpcmpsntng.length() > 0) ? svcgrplbsvcgrpcmpsntng : "-";
					String svcgrplbsvcgrpmrktstnonew      = (svcgrplbsvcgrpmrktstno != null && svcgrplbsvcgrpmrktstno.length() > 0) ? svcgrplbsvcgrpmrktstno : "-";
					String svcgrplbsvcgrpittmsvgcnnnew    = getLongAsString(svcgrplbsvcgrpittmsvgcnn);
					String svcgrplbsvcgrpdntuclnnew       = getLongAsString(svcgrplbsvcgrpdntucln);
					String svcgrplbsvcgrpcltusecdntnew    = getLongAsString(svcgrplbsvcgrpcltusecdnt);
					String svcgrplbsvcgrpmdbvstchknew     = (svcgrplbsvcgrpmdbvstchk != null && svcgrplbsvcgrpmdbvstchk.length() > 0) ? svcgrplbsvcgrpmdbvstchk : "-";
					String svcgrplbsvcgrpmcksnew          = (svcgrplbsvcgrpmcks != null && svcgrplbsvcgrpmcks.length() > 0) ? svcgrplbsvcgrpmcks : "-";
					String svcgrplbsvcprtclnew            = (svcgrplbsvcprtcl != null && svcgrplbsvcprtcl.length() > 0) ? svcgrplbsvcprtcl : "-";

					// Same rule as getLongAsString but for an Integer: null is replaced by -5, so
					// it fails the >= 0 test. For example, 1 gives "1" and null gives "-".
					int svcgrplbsvcuseproxyidInt = (svcgrplbsvcuseproxyid != null) ? svcgrplbsvcuseproxyid.intValue() : -5;
					String svcgrplbsvcuseproxyidnew = (svcgrplbsvcuseproxyidInt >=0) ? svcgrplbsvcuseproxyidInt+"" : "-";

					// Column order matches source indexes 0 through 13.
					ArrayList ipAddValList = new ArrayList();
					ipAddValList.add(svcgrplbsvcgrpnamenew);
					ipAddValList.add(svcgrplbsvcgrptpesvcctrfcnew);
					ipAddValList.add(svcgrplbsvcgrptpesvccnew);
					ipAddValList.add(svcgrplbsvcgrphlthmntrnew);
					ipAddValList.add(svcgrplbsvcbrfsttstplcynew);
					ipAddValList.add(svcgrplbsvcgrpcmpsntngnew);
					ipAddValList.add(svcgrplbsvcgrpmrktstnonew);
					ipAddValList.add(svcgrplbsvcgrpittmsvgcnnnew);
					ipAddValList.add(svcgrplbsvcgrpdntuclnnew);
					ipAddValList.add(svcgrplbsvcgrpcltusecdntnew);
					ipAddValList.add(svcgrplbsvcgrpmdbvstchknew);
					ipAddValList.add(svcgrplbsvcgrpmcksnew);
					ipAddValList.add(svcgrplbsvcprtclnew);
					ipAddValList.add(svcgrplbsvcuseproxyidnew);
					addNewMeasure(groupName,ipAddValList);
				}
			}
		}catch(Exception exception){
			// Rows added before the exception are kept. The flag records that this pass did not
			// finish.
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+exception);
			configError = true;
		}
	}

	/**
	 * For example, 300 gives "300", -1 gives "-" and null gives "-".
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
		CtxNsTMLBSGroups_cf testObj = new CtxNsTMLBSGroups_cf(args);
		Hashtable measureHash = new Hashtable();
		testObj.computeMeasures(measureHash);
	}
}
