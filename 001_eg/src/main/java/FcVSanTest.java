import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Test class reports the admin and oper mode of each VSAN
 */
public class FcVSanTest extends EgSnmpGenericTest {

	private static String fcVsanNameOid = ".1.3.6.1.4.1.9.9.282.1.1.3.1.2";
	private static String fcVsanAdminModeOid = ".1.3.6.1.4.1.9.9.282.1.1.3.1.4";
	private static String fcVsanOperModeOid = ".1.3.6.1.4.1.9.9.282.1.1.3.1.8";	

	public FcVSanTest(String[] args) {
		super(args);
		setMeasureCount(2);
		isDynamicInfoTest = true;
	}

	/**
	 * Reports two measures per VSAN, admin mode then oper mode, named by the VSAN name.
	 */
	public void computeMeasures(Hashtable params) {

		Hashtable vsanNames = new Hashtable();
		Hashtable vsanOperMode = new Hashtable();
		Hashtable vsanAdminMode = new Hashtable();
		
		ArrayList list = null;
		
		try {
			if (!runSnmpCmdForOid(fcVsanNameOid)) return;
			
			if (lhs == null || lhs.length==0) return;
			
			for (int i=0; i<lhs.length; i++) 
				vsanNames.put(lhs[i],rhs[i]);
			

			// The mode tables are keyed by the same row index as the names; a failed walk yields
			// an empty table.
			vsanAdminMode = getStringFromSnmp(fcVsanAdminModeOid) ;
			vsanOperMode = getStringFromSnmp(fcVsanOperModeOid) ;
				
			String instance="";
			String vsanName ="";
			String adminMode = "";
			String operMode = "";

			Enumeration enuInstances = vsanNames.keys();
			while (enuInstances.hasMoreElements()) 
			{
				instance = (String)enuInstances.nextElement();
				vsanName = (String)vsanNames.get(instance);
				adminMode = (String)vsanAdminMode.get(instance);
				operMode = (String)vsanOperMode.get(instance);
				
				// Adding the measures for each VSAN
				list = new ArrayList();
				// A VSAN with no admin or oper value gives null here; it is skipped so that
				// later VSANs still get measures.
				if (adminMode == null || operMode == null) continue;
				list.add(new Double(adminMode ));
				list.add(new Double(operMode  ));
				
				System.out.println("Info  : "+vsanName+"Measures :  "+list);
				addNewMeasure(vsanName,list);
			}
		}catch( Exception e) {
			System.out.println("The Error is : "+e);
		}

	}	

	// Runs the SNMP query for the OID and maps each index to its trimmed value
	private Hashtable getStringFromSnmp(String oid) {
		Hashtable list = new Hashtable();
		if (!runSnmpCmdForOid(oid)) return list;
		if (lhs == null || lhs.length == 0) return list;

		for(int i=0; i<lhs.length; i++)
		{
			try{
				String val = rhs[i].trim();
				list.put(lhs[i], val);	
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}				
		return list;
	}

	public static void main(String[] args) {
		FcVSanTest ts = new FcVSanTest(args);
		ts.computeMeasures(new Hashtable());	
	}
}
