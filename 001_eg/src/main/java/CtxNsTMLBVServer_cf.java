/*
 * Builds a 17-column string row for each virtual server listed under this reporting name in the
 * inherited lbVirtualServersHash, and hands it to addNewMeasure under the virtual server's key.
 * computeMeasures runs collectMetrics, finds the inner table, skips short lists, casts each field
 * by position, replaces missing, empty or negative values with "-", and appends the fields in
 * source order. Several counters arrive as Strings and are treated as text, not numbers. An
 * exception ends the pass and sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsTMLBVServer_cf extends CtxNsConfigTestBase{

	public CtxNsTMLBVServer_cf(String args[]){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params){
		try{
			collectMetrics();
			Hashtable lbVserverhHash = null;
			// Two-level lookup: reportingName selects a Hashtable of virtual-server name to field
			// list.
			if(lbVirtualServersHash != null && lbVirtualServersHash.containsKey(reportingName)){
				lbVserverhHash = (Hashtable)lbVirtualServersHash.get(reportingName);
			}
			// A null or empty table is logged and ends the method with no rows and no error flag.
			if(lbVserverhHash == null || lbVserverhHash.size() == 0){
				System.out.println("["+entity+"] lbVirtualServerHash is null or lbVirtualServerHash Size is zero, So return!");
				return;
			}

			Enumeration e = lbVserverhHash.keys();
			while(e.hasMoreElements()){
				String vserverName = (String)e.nextElement();
				ArrayList dataList = (ArrayList)lbVserverhHash.get(vserverName);
				// At least 17 values are required, and shorter lists produce no row. Index 4 must
				// be an Integer and indexes 5, 6, 12 and 16 must be Longs, or the cast fails into
				// the catch.
				if(dataList != null && dataList.size() >= 17){
					String vservername              = (String)dataList.get(0);
					String vserverlbipaddress       = (String)dataList.get(1);
					String vserverlbport            = (String)dataList.get(2);
					// State and port are Strings in this table, so only null or empty is replaced,
					// and a negative-looking text is kept as is.
					String vserverlbstate           = (String)dataList.get(3);
					Integer vserverlbmethod         = (Integer)dataList.get(4);
					Long vserverlbtotalreceivedbytes= (Long)dataList.get(5);
					Long vserverlbtotalsentbytes    = (Long)dataList.get(6);
					String vserverlbtotalpacketsrecieved = (String)dataList.get(7);
					String vserverlbtotalpacketssent= (String)dataList.get(8);
					String vserverlbrequestbytes    = (String)dataList.get(9);
					String vserverlbresponsebytes   = (String)dataList.get(10);
					String vserverlbtotalclientcnnt = (String)dataList.get(11);
					Long vserverlbtotalclientcontms = (Long)dataList.get(12);
					String vserverlbtotalclietnuclnt= (String)dataList.get(13);
					String vserverlbtotalrequestserver= (String)dataList.get(14);
					String vserverlbtotalresponseserver= (String)dataList.get(15);
					Long vserverlbrequestrate       = (Long)dataList.get(16);

					//Data Correction
					String vservernamenew              = (vservername != null && vservername.length() > 0) ? vservername : "-";
					String vserverlbipaddressnew       = (vserverlbipaddress != null && vserverlbipaddress.length() > 0) ? vserverlbipaddress : "-";
					String vserverlbportnew            = (vserverlbport != null && vserverlbport.length() > 0) ? vserverlbport : "-";
					String vserverlbstatenew           = (vserverlbstate != null && vserverlbstate.length() > 0) ? vserverlbstate : "-";
					// Null becomes -5 so that it shares the negative path. For example, a method
					// value of 2 gives "2" and null gives "-".
					int vserverlbmethodInt             = (vserverlbmethod != null) ? vserverlbmethod.intValue() : -5;
					String vserverlbmethodnew          = (vserverlbmethodInt >=0) ? vserverlbmethodInt+"" : "-";
					// Only the Long counters get the >= 0 check. For example, 0 gives "0" and -1
					// gives "-".
					String vserverlbtotalreceivedbytesnew = getLongAsString(vserverlbtotalreceivedbytes);
					String vserverlbtotalsentbytesnew  = getLongAsString(vserverlbtotalsentbytes);
					// Packet, byte, connection and request counts at indexes 7 to 11 and 13 to 15
					// are text, so a value such as "0" passes through unchanged.
					String vserverlbtotalpacketsrecievednew = (vserverlbtotalpacketsrecieved != null && vserverlbtotalpacketsrecieved.length() > 0) ? vserverlbtotalpacketsrecieved : "-";
					String vserverlbtotalpacketssentnew   = (vserverlbtotalpacketssent != null && vserverlbtotalpacketssent.length() > 0) ? vserverlbtotalpacketssent : "-";
					String vserverlbrequestbytesnew    = (vserverlbrequestbytes != null && vserverlbrequestbytes.length() > 0) ? vserverlbrequestbytes : "-";
					String vserverlbresponsebytesnew   = (vserverlbresponsebytes != null && vserverlbresponsebytes.length() > 0) ? vserverlbresponsebytes : "-";
					String vserverlbtotalclientcnntnew = (vserverlbtotalclientcnnt != null && vserverlbtotalclientcnnt.length() > 0) ? vserverlbtotalclientcnnt : "-";
					String vserverlbtotalclientcontmsnew = getLongAsString(vserverlbtotalclientcontms);
					String vserverlbtotalclietnuclntnew  = (vserverlbtotalclietnuclnt != null && vserverlbtotalclietnuclnt.length() > 0) ? vserverlbtotalclietnuclnt : "-";
					String vserverlbtotalrequestservernew= (vserverlbtotalrequestserver != null && vserverlbtotalrequestserver.length() > 0) ? vserverlbtotalrequestserver : "-";
					String vserverlbtotalresponseservernew= (vserverlbtotalresponseserver != null && vserverlbtotalresponseserver.length() > 0) ? vserverlbtotalresponseserver : "-";
					String vserverlbrequestratenew     = getLongAsString(vserverlbrequestrate);

					// Column positions match source indexes 0 through 16, so any change to the
					// source order must be mirrored here.
					ArrayList ipAddValList = new ArrayList();
					ipAddValList.add(vservernamenew);
					ipAddValList.add(vserverlbipaddressnew);
					ipAddValList.add(vserverlbportnew);
					ipAddValList.add(vserverlbstatenew);
					ipAddValList.add(vserverlbmethodnew);
					ipAddValList.add(vserverlbtotalreceivedbytesnew);
					ipAddValList.add(vserverlbtotalsentbytesnew);
					ipAddValList.add(vserverlbtotalpacketsrecievednew);
					ipAddValList.add(vserverlbtotalpacketssentnew);
					ipAddValList.add(vserverlbrequestbytesnew);
					ipAddValList.add(vserverlbresponsebytesnew);
					ipAddValList.add(vserverlbtotalclientcnntnew);
					ipAddValList.add(vserverlbtotalclientcontmsnew);
					ipAddValList.add(vserverlbtotalclietnuclntnew);
					ipAddValList.add(vserverlbtotalrequestservernew);
					ipAddValList.add(vserverlbtotalresponseservernew);
					ipAddValList.add(vserverlbrequestratenew);
					// The row is keyed by the table key, not by the name field at index 0, and the
					// two can differ.
					addNewMeasure(vserverName,ipAddValList);
				}
			}
		}catch(Exception exception){
			// The loop stops at the first exception. Earlier rows stay added, and configError
			// marks the pass as incomplete.
			System.out.println("["+entity+"] Exception occur at computeMeasures() method runnning time "+exception);
			configError = true;
		}
	}

	/**
	 * For example, 12345 gives "12345" and null gives "-".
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

	/**
	 * Creates the object from the command-line arguments and runs one computeMeasures pass.
	 */
	public static void main(String []args){
		CtxNsTMLBVServer_cf testObj = new CtxNsTMLBVServer_cf(args);
		Hashtable measureHash = new Hashtable();
		testObj.computeMeasures(measureHash);
	}
}
