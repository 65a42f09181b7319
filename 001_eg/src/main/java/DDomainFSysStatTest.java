/*
 * Reads one SNMP value for file-system status and reports it as a single measure. Blank or missing
 * results become -5, and a value of 2 becomes 0.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class DDomainFSysStatTest extends EgSnmpGenericTest {

    public DDomainFSysStatTest(String[] p) {
        super(p);
        setMeasureCount(1);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
		isNewDynamicInfoTest = true;


    }
    public void computeMeasures(Hashtable h) {
        try {
           String fsysStatus=getMeasure(".1.3.6.1.4.1.19746.1.3.1.1");

		   if(fsysStatus==null || fsysStatus.trim().length()==0)
		    fsysStatus = "-5";

		   //If value is 2 set it to 0
		   if(fsysStatus.equalsIgnoreCase("2"))
           fsysStatus  = "0";

		    ArrayList a = new ArrayList();
		    // A non-numeric value throws here, and the catch skips the measure for this poll.
		    a.add(new Double(fsysStatus));
		    System.out.println("[DDomainFSysStatTest] " + " value===>"+a);
		    addNewMeasure(a);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Returns the rhs of the last entry whose lhs does not start with "." It returns an empty
	 * string if the command fails or no such entry exists, which computeMeasures then maps to -5.
	 */
	public String getMeasure(String oidvalue) {

        boolean succ = runSnmpCmdForOid(oidvalue);


		String lval = "";
		String rval = "";
		String ret = "";

           if (succ) {

	        for (int i = 0; i < this.lhs.length; i++) {
		    lval = this.lhs[i];
		    rval = this.rhs[i];
		    if (lval.startsWith(".")) {
			continue;
		     } else {
		       ret = rval;
		     }
		 }
           }

    return ret;
   }

	}
