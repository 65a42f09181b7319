/*
 * Collects iSCSI counters per vserver and reports them as rates between successive calls. Each
 * computeMeasures pass pages through iscsi-stats-get-iter, builds an eleven-counter list for every
 * vserver from four stats sub-elements, and stores the lists in newHash. The first pass that finds
 * data only saves newHash in prevHash as a baseline and reports nothing. Later passes subtract the
 * previous list through getDiffList, divide by timeSinceLastTest and pass the result to
 * addNewMeasure, then make newHash the new baseline.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluIsciPerfTest extends NAUSDCluBase {

	/**
	 * Keyed by vserver name, each value is the eleven-counter list from the prior pass; this table
	 * carries state between computeMeasures calls and stays empty until the first pass with data.
	 */
	private Hashtable prevHash; // previous test's values

	public NetCluIsciPerfTest(String args[]) {
		super(args);
		prevHash = new Hashtable();
		setMeasureCount(11);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable){
		
		NaServer filer = null;
		ArrayList list = new ArrayList();
		Hashtable newHash = new Hashtable();
		
		try{
			filer = getConnection();
			if(filer == null) {
				closeConnection(filer);
				logToErrorFile("Error :","NetCluIsciPerfTest ","Connection is null");
				printOut("Error", "NetCluIsciPerfTest Connection is null");
				return;
			}
		}
		catch (Exception ex)
		{
			logToErrorFile("Error :","NetCluIsciPerfTest error occured while connecting " ,ex.toString());
			printOut("Error", "NetCluIsciPerfTest error occured while connecting " + ex.toString());
			ex.printStackTrace();
		}

		try{						
			NaElement input = null;
			String tag="";
			input = new NaElement("iscsi-stats-get-iter");
			NaElement output = null;	
			
			// The first request has no tag; the returned next-tag is sent on the next request
			// until a response has none or reports zero records, with ten records per page.
			while(tag!=null){
				input=new NaElement("iscsi-stats-get-iter");
				input.addNewChild("max-records", "10");
				if(!tag.equals(""))
					input.addNewChild("tag", tag);			
				output = execONTAPI (filer, input);

				if(output == null)
				{
					closeConnection(filer);
					printOut("DEBUG", "NetCluIsciPerfTest output is null");
					return ;
				}

				tag = output.getChildContent("next-tag");								
				int noOfRecords = output.getChildIntValue("num-records", 0);								
				if(noOfRecords <= 0){					
					printOut("DEBUG", "NetCluIsciPerfTest noOfRecords is zero ");
					break;
				}
				for(NaElement item : output.getChildByName("attributes-list").getChildren()){
					String vserver = item.getChildContent("vserver");

					NaElement iscsi_cdb_stats = item.getChildByName("iscsi-cdb-stats").getChildByName("iscsi-cdb-stats-info");
					NaElement iscsi_error_stats = item.getChildByName("iscsi-error-stats").getChildByName("iscsi-error-stats-info");
					NaElement iscsi_received_stats = item.getChildByName("iscsi-received-stats").getChildByName("iscsi-received-stats-info");
					NaElement iscsi_transmitted_stats = item.getChildByName("iscsi-transmitted-stats").getChildByName("iscsi-transmitted-stats-info");

					list = new ArrayList();	

					// The order here fixes the measure order: three cdb counters, five error
					// counters, two received counters and one transmitted counter, matching
					// setMeasureCount(11).
					list.add(getChildDbl(iscsi_cdb_stats, "total"));
					list.add(getChildDbl(iscsi_cdb_stats, "success-status"));
					list.add(getChildDbl(iscsi_cdb_stats, "error-status"));
					list.add(getChildDbl(iscsi_error_stats, "total"));
					list.add(getChildDbl(iscsi_error_stats, "failed-logins"));
					list.add(getChildDbl(iscsi_error_stats, "failed-logouts"));
					list.add(getChildDbl(iscsi_error_stats, "failed-task-mgt"));
					list.add(getChildDbl(iscsi_error_stats, "protocol"));
					list.add(getChildDbl(iscsi_received_stats, "login-req"));
					list.add(getChildDbl(iscsi_received_stats, "logout-req"));
					list.add(getChildDbl(iscsi_transmitted_stats, "reject"));

					newHash.put(vserver,list);

				}
			}
			if(newHash == null) {
				closeConnection(filer);
				return;
			}

			// With no baseline yet, no rate can be formed, so this pass only stores a copy of
			// newHash and returns.
			if(prevHash == null || prevHash.size() <=0) {
				prevHash = (Hashtable) newHash.clone();
				closeConnection(filer);
				return;
			}
			Enumeration e = newHash.keys();
			String key = null;
			String val = null;
			while(e.hasMoreElements()) {
				list = new ArrayList();
				key = (String)e.nextElement();
				ArrayList arrNew = (ArrayList)newHash.get(key);
				ArrayList arrOld = (ArrayList)prevHash.get(key);
				ArrayList arrDiff = getDiffList(arrNew, arrOld);
				ArrayList arrData = new ArrayList();
				// Each difference becomes a rate; for example, a difference of 600 over a
				// timeSinceLastTest of 300 gives 2.0. If timeSinceLastTest is not positive,
				// arrData stays empty and an empty list is still added.
				if(timeSinceLastTest > 0 ) {
					for(int i = 0; i < arrDiff.size(); i++) {
						double usd = ((Double)arrDiff.get(i)).doubleValue();
						usd =  usd / timeSinceLastTest;
						arrData.add(new Double(usd));
					}
				}
				addNewMeasure(key, arrData);
			}
			// clone copies the table but shares its list objects; newHash and its lists are built
			// fresh on every call, so later passes do not alter the saved baseline.
			prevHash = (Hashtable) newHash.clone();
		}catch (Exception ex)
		{
			logToErrorFile("Error :","NetCluIsciPerfTest error occured in computeMeasure" , ex.toString());
			printOut("Error", "NetCluIsciPerfTest error occured in computeMeasure:"+ ex.toString());
			ex.printStackTrace();
		}
		closeConnection(filer);
	} // main for testing

	public static void main(String[] args)
	{
		NetCluIsciPerfTest objt = new NetCluIsciPerfTest(args);
		Hashtable hashtable = new Hashtable();
		objt.computeMeasures(hashtable);
	}
}
