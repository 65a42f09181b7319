import java.util.ArrayList;
import java.util.Hashtable;

/***
 * 
 * This class gets the measure of WPS info on wap
 * <h3>Details on the measures</h3>
 * <p>It Has 3 columns			</p>
 * <ul>
 * <li>Column assigned to the WPS setting status</li>
 * <li>Column assigned to the WPS setting PIN</li>
 * <li>Column assigned to the WPS registration activity</li>
 * </ul>
 */
public class WAPWPSInfoTest_cf extends EgSnmpGenericTest{
	public WAPWPSInfoTest_cf(String [] args)
	{
		super(args);
		// One value per OID, in the order status, PIN and registration activity.
		setMeasureCount(3);//setting the no of measure to be equal to no of varbinds
		setConfigInfoTestFlag(false);
		this.snmpPortNo = getValueForParam("snmpPort");
		this.snmpVersion = getValueForParam("snmpVersion");
		this.community = getValueForParam("snmpCommunity");

	}
	/**
	 * Adds a single descriptor-less row, unlike the per-entity tests.
	 */
	public void computeMeasures(java.util.Hashtable h)
	{
		String status = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.18.1.2");//WPS Setting Status
		String wpsPINEnability = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.18.1.3");//WPS Setting PIN
		String regActivity = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.18.1.4");//WPS Registration Activity
		ArrayList measureList = new ArrayList();
		measureList.add(status); 
		measureList.add(wpsPINEnability);
		measureList.add(regActivity);
		addNewMeasure(measureList);
	} 
	// Returns the value of the last varbind for the given OID
	private String getMeasures(String snmpCmd)
	{
		boolean retVal = runSnmpCmdForOid(snmpCmd);
		String snmpInfo = "";
		try{
		if(retVal)
		{
			for(int i = 0;i < lhs.length;i++)
			{
				if(rhs[i]!=null && rhs[i].trim().length()>0)
					snmpInfo = rhs[i].trim();
				else
					snmpInfo = "-";
			}//end for
		}
		
	}catch(Exception e)
	{
		logToErrorFile("Error:","WAPWPSInfoTest_cf Error occured in getMeasures for targetHost :",targetHost);
		e.printStackTrace();
		
	}
	return snmpInfo;
	}
		
	public static void main(String args[])
	{   
		WAPWPSInfoTest_cf test = new WAPWPSInfoTest_cf(args);
		test.computeMeasures(new Hashtable());

	}
	
}
