/*
 * Publishes one value per stack unit, read from the walk of the OID ending .14 and labelled
 * "Stack-Unit " plus the rhs of the walk ending .15. getMeasure converts each walk into an lhs→rhs
 * Hashtable right after runSnmpCmdForOid, because both walks fill the same inherited arrays.
 * computeMeasures then joins the two tables on lhs.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This test retrieves and displays the stack unit temperature of a Dell Switch
 */
public class DellSwTmpStTest extends EgSnmpGenericTest {
    boolean  isFirst = true; 
	
    public DellSwTmpStTest (String args []) {
        super (args);
        setMeasureCount (1);
		snmpPortNo = this.getValueForParam("snmpPort");
		snmpVersion = this.getValueForParam("snmpVersion");
		community = this.getValueForParam("snmpCommunity");
        super.isDynamicInfoTest = true;        
   }
	
    public void computeMeasures (Hashtable input_map) {
		try {
			String oid1 = ".1.3.6.1.4.1.6027.3.19.1.2.1.1.15";
			Hashtable results = getMeasure(oid1);
			String oid2 = ".1.3.6.1.4.1.6027.3.19.1.2.1.1.14";
			Hashtable oidresults = getMeasure(oid2);
			// Only the labelling walk is checked; if it is empty, the poll logs once per instance
			// through isFirst and publishes nothing.
			if(results==null || results.size()==0){
                if(isFirst){
                    logToErrorFile("Info :", "DellSwTmpStTest error occured in getMeasure for targetHost:",targetHost);
                    isFirst = false;
                }
                return;
            }
			Enumeration e = results.keys();
			while (e.hasMoreElements()) 
			{
				//To get key from hashtable
				String nexthost = (String) e.nextElement();
				String Nexthost = (String) results.get(nexthost);
				String data = (String) oidresults.get(nexthost);
				// Missing or blank readings become -5; non-numeric text makes new Double throw,
				// which ends the loop in the outer catch.
				if(data==null || data.trim().length()==0 ){
					data ="-5";
				}
				ArrayList alarmList = new ArrayList();
				String printing = "Stack-Unit "+Nexthost;
				
				alarmList.add(new Double(data));
				addNewMeasure(printing, alarmList);
			}
			
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
	
	
	public Hashtable getMeasure(String oid) {
		boolean gotResult = runSnmpCmdForOid(oid);
		String strmsg = "";
		String message ="";
		Hashtable oidresults = new Hashtable();
        try {
			if (gotResult) {
				for (int i = 0; i < lhs.length; i++) {
					String nexthost = lhs[i];
					String Nexthost = rhs[i];
					// There is no trimming or null filtering here, so the lhs keys of the two
					// walks must match exactly as returned.
					oidresults.put(nexthost,Nexthost);
				}
			}
        }
		catch(Exception e) {
			logToErrorFile("Error:","DellSwTmpStTest error occured in getMeasure",e.toString());
            e.printStackTrace();
        }
		return oidresults;
	}
   
   
    public static void main (String [] args)
    {
        DellSwTmpStTest obj = new DellSwTmpStTest (args);
        obj.computeMeasures (new Hashtable ());
    }
}
