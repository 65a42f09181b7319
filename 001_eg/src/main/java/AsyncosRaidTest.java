import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * This test reports the status of each RAID drive on the device
 */

public class AsyncosRaidTest extends EgSnmpGenericTest {
	/**
	 * Maps each drive name to its status text. freeTest resets it.
	 */
	public Hashtable ddHash=new Hashtable();

	public AsyncosRaidTest(String[] args) {
		super(args);
		snmpPortNo=getValueForParam("snmpPort");
		snmpVersion=getValueForParam("snmpVersion");
		community=getValueForParam("snmpCommunity");
		setMeasureCount(1);

	}

	/**
	 * This method is the one that computes the measures and adds it to the
	 * framework
	 * 
	 * @param params
	 *            The results received as a param
	 */
	public void computeMeasures(Hashtable params) {
		double driveStatus=0;
		Hashtable driveNames=getMeasure(".1.3.6.1.4.1.15497.1.1.1.18.1.3");
		Hashtable driveStatuses=getMeasure(".1.3.6.1.4.1.15497.1.1.1.18.1.2");
		Enumeration e=driveNames.keys();
		while(e.hasMoreElements()){
			ArrayList mList=new ArrayList();
			String inst=(String)e.nextElement();
			String driveName=(String)driveNames.get(inst);
			String driveStat=(String)driveStatuses.get(inst);
			// A missing value, the text "null" or an empty value are all reported as status 0.
			if(driveStat!=null && !driveStat.equalsIgnoreCase("null") && driveStat.length()!=0){
				driveStatus=Double.parseDouble(driveStat);
			}else{
				driveStatus=0;
			}
			// Codes 1 to 3 add status text. Other codes are still reported as a measure but add no
			// text.
			if(driveStatus==1){
				ddHash.put(driveName,new String("Drive Healthy"));
			}else if(driveStatus==2){
				ddHash.put(driveName,new String("Drive Failure"));
			}else if(driveStatus==3){
				ddHash.put(driveName,new String("Drive Rebuild"));
			}
			
			mList.add(new Double(driveStatus));
			addNewMeasure(driveName,mList);
		}
	}
	
	/**
	 * Clears the drive texts so a later run does not keep drives from an earlier one.
	 */
	public void freeTest(){
		ddHash=new Hashtable();
	}

	/**
	 * This method is the one that actually executes the snmptest and fetches
	 * the result
	 * 
	 * @return The computed Measure is returned.
	 * @param oidBase
	 *            The OID that has to be queried
	 */
	public Hashtable getMeasure(String oidBase){
			boolean success=runSnmpCmdForOid(oidBase);
			String output="";
			String snmpdata="";
			Hashtable h=new Hashtable();
		if(success){
			// lhs[i] is the instance and rhs[i] its value. A failed query gives an empty table, so
			// no drive is reported.
			for(int i=0;i<lhs.length;i++){
				h.put(lhs[i],rhs[i]);
			}
		}
		return h;
	}

	public static void main(String[] args) {
		Hashtable hash=new Hashtable();
		AsyncosRaidTest test=new AsyncosRaidTest(args);
				test.computeMeasures(hash);
	}
}
