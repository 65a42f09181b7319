/*
 * Builds one measure row per fan by running five SNMP walks in sequence and copying each into a
 * Hashtable keyed by the raw lhs string. A failed or empty walk returns before any row is added.
 * The index table then drives a join: for each key it looks up the rack, chassis, presence and
 * condition values and parses the last two with getInteger. A two-value row of presence, then
 * condition, goes to addNewMeasure under a label that embeds the rack, the chassis and the key
 * itself. Exceptions are logged rather than thrown.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqEnclFanTest extends EgSnmpGenericTest {

	private static String EnclFRackOid = ".1.3.6.1.4.1.232.22.2.3.1.3.1.1";
	private static String EnclFChasisOid = ".1.3.6.1.4.1.232.22.2.3.1.3.1.2";
	private static String EnclFIndexOid = ".1.3.6.1.4.1.232.22.2.3.1.3.1.3";
	private static String EnclFNameOid = ".1.3.6.1.4.1.232.22.2.3.1.3.1.4";
	private static String EnclFPresentOid = ".1.3.6.1.4.1.232.22.2.3.1.3.1.8";
	private static String EnclFCondOid = ".1.3.6.1.4.1.232.22.2.3.1.3.1.11";

	/**
	 * Public tables that freeTest replaces with empty Hashtables; computeMeasures calls freeTest
	 * first and stores its walk results in local tables of the same names.
	 */
	public Hashtable ddEnclFCond = null;
	public Hashtable ddEnclFPres = null;

	public CpqEnclFanTest(String args[]) {
		super(args);
		// Two matches the presence and condition values appended per fan.
		setMeasureCount(2);

		isDynamicInfoTest = true;
	}

	/**
	 * Returns -5 for null, empty or unparseable text and the parsed value otherwise, so "3" gives
	 * 3 and "x" gives -5.
	 */
	private int getInteger(String a) {
                if ((a == null) || (a.length() == 0)) {
                        return -5;
                }
                int r = -5;
                try {
                        r = Integer.parseInt(a);
                } catch (Exception ex) {
                }
                return r;
        }

	public void freeTest() {

		ddEnclFCond = new Hashtable();
		ddEnclFPres = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {
		   Hashtable ddEnclRack  = new Hashtable();
                   Hashtable ddEnclIndex  = new Hashtable();
                   Hashtable ddEnclNameDesc  = new Hashtable();
                   Hashtable ddEnclFCond  = new Hashtable();
                   Hashtable ddEnclFPres  = new Hashtable();

		//resulting data
                String  encl_rack;
                String encl_index;
                String enclFCond;
                String enclFPresent;
		freeTest();

		try {

			// The walks run in the order rack, index, chassis, presence, condition; each set of
			// rows is copied out before the next walk, and any failure or empty result ends the
			// run with no rows.
			if (!runSnmpCmdForOid(EnclFRackOid)) {
				return;
			}

			if ((lhs == null) || (lhs.length == 0)) {
				return;
			}

			// Keys are the lhs strings as returned, so a fan is joined across tables only where
			// every walk reports the same lhs string for it.
			for (int i = 0; i < lhs.length; i++) {
				ddEnclRack.put(lhs[i], rhs[i]);
			}
			System.out.println(
					"[CqpEnclFanTest] Snmpwalk EnclFan Rack State Values ===> "
							+ ddEnclRack.size());

				if (!runSnmpCmdForOid(EnclFIndexOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclIndex.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclFanTest] Snmpwalk Encl Fan Index Status Values ===> "
                                                                + ddEnclIndex.size());

			if (!runSnmpCmdForOid(EnclFChasisOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclNameDesc.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclFanTest] EnclModel Encl Fan Chasis values ===> "
                                                                + ddEnclNameDesc.size());
			
			if (!runSnmpCmdForOid(EnclFPresentOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclFPres.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclFanTest] Snmpwalk Encl has  Fan Present ===> "
                                                                + ddEnclFPres.size());

			if (!runSnmpCmdForOid(EnclFCondOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclFCond.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl Cond values  ===> "
                                                                + ddEnclFCond.size());
				
			// A key absent from another table gives null, which getInteger turns into -5 and which
			// the label shows as the text null.
			for (Enumeration en = ddEnclIndex.keys(); en.hasMoreElements();) {
                                         String key = (String) en.nextElement();
                                         encl_rack=(String)ddEnclRack.get(key);
                                         // encl_index holds the chassis value, not the index
                                         // value.
                                         encl_index=(String)ddEnclNameDesc.get(key);
                                         enclFPresent=(String)ddEnclFPres.get(key);
                                         enclFCond=(String)ddEnclFCond.get(key);
                                         
					int conDesc,presentDesc;
						presentDesc= getInteger(enclFPresent);
						conDesc= getInteger(enclFCond);
					System.out.println("Fan Present"+enclFPresent);
					System.out.println("Fan Condition"+enclFCond);
       	                            	// For rack "2", chassis "5" and key "3" the label is
       	                            	// Rack_2_Chasis_5__Fan_3, with a doubled underscore where
       	                            	// the two joined pieces meet.
       	                            	String label = "Rack_"+encl_rack+"_Chasis_"+encl_index+"_"+"_Fan_"+key;
       	                            	System.out.println("Info     "+label);
					
						String statusc = "-";
					switch(conDesc) {
						case 1:
							statusc="Other";
							break;
						case 2:
							statusc="Normal";
							break;
						case 3: 
							statusc="Degraded";
							break;
						case 4: 
							statusc="Failed";
							break;
						default:
							statusc="-";
					}
					
					String statusp= "-";
					switch(presentDesc){
						case 1:
							statusp="Other";
							break;
						case 2:
							statusp="Absent";
							break;
						case 3:
							statusp="Present";
							break;
						}
				
                                        ArrayList test = new ArrayList();
                             		// The raw codes are sent, presence first and then condition,
                             		// matching the count of two from the constructor.
                             		test.add(new Double(presentDesc));
                             		test.add(new Double(conDesc));
                             		addNewMeasure(label, test);
					System.out.println("Info "+label+" MeasureList "+test );
				}
		} catch (Exception e) {
			// Any exception during the walks or the join ends the run here and is written to the
			// error log.
			logToErrorFile("[FcSwConnUnitTest].computeMeasures()",
					"Exception ", e.toString());
		}
	}

 /**
  * Runs one computation with empty parameters and passes the command-line arguments to the
  * superclass constructor.
  */
 public static void main(String[] args) {
        CpqEnclFanTest crt=new CpqEnclFanTest(args);
        crt.computeMeasures(new Hashtable());
    }
}
