/*
 * Collects three single SNMP values, each read from its own OID, and reports them together as one
 * unkeyed measure row in the order service tag, part number, description. getMeasure returns one
 * string per OID, with "-" standing in when nothing was read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VrtxChassis_cf extends EgSnmpGenericTest {

	
    public VrtxChassis_cf(String param[])
    {
        super(param);
        setMeasureCount(3);
        this.setConfigInfoTestFlag(false);
        this.snmpPortNo= getValueForParam("snmpPort");
		this.snmpVersion= getValueForParam("snmpVersion");
		this.community= getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;

    }

    
    public void computeMeasures(Hashtable hshParams) {
    		String sChassisServiceTag = "";
    		String sChassisPartNumber = "";
    		String sChassisDescription = "";
    		
    		sChassisServiceTag = getMeasure(".1.3.6.1.4.1.674.10892.5.4.300.10.1.9");
    		sChassisPartNumber = getMeasure(".1.3.6.1.4.1.674.10892.5.4.300.10.1.11");
    		sChassisDescription = getMeasure(".1.3.6.1.4.1.674.10892.5.4.300.10.1.15");
    		
    		ArrayList measureList = new ArrayList();
    		measureList.add(sChassisServiceTag);
    		measureList.add(sChassisPartNumber);
    		measureList.add(sChassisDescription);
    		System.out.println("[VrtxChassis_cf]==>MeasureList"+measureList);
    		this.addNewMeasure(measureList);
			
    }

    private String getMeasure(String strArgOID)
    {
            boolean boolRunSnmpStatus = false;
            boolRunSnmpStatus = runSnmpCmdForOid(strArgOID);
            String strValCurrentOID  = "";
            // No left-hand entries are skipped in this reader, so any returned pair can supply the
            // value.
            if(boolRunSnmpStatus) {

                // keeps the last value returned for the OID
                for(int i=0;i<lhs.length;i++)
                {
                    strValCurrentOID = rhs[i];
                }
    	    }

            // A failed SNMP call leaves the empty initial string, so that case also becomes "-".
            if (strValCurrentOID == null || strValCurrentOID.length()==0)
            	strValCurrentOID = "-";
            
            return strValCurrentOID;
    } 
    /**
     * Runs a single collection using the command-line arguments as the test parameters.
     */
    public static void main(String arg[])
    {
    	VrtxChassis_cf obj_VRTXChassis_cf = new VrtxChassis_cf(arg);
    	obj_VRTXChassis_cf.computeMeasures(new Hashtable());
    }
}
