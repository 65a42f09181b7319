/*
 * Collects enclosure status through ten separate SNMP walks, one column at a time, each copied
 * into its own Hashtable keyed by the raw lhs string. Every walk must succeed and return rows;
 * otherwise computeMeasures returns early and adds nothing. After the last walk it iterates the
 * keys of the index table and joins the other tables on that same key. For each key it builds a
 * seven-value row: the condition as a raw integer, then six flags from getCondition. Rows go to
 * addNewMeasure under a label built from the rack and model values, and any exception is logged
 * instead of thrown.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqEnclDetailsTest extends EgSnmpGenericTest {

	private static String EnclRackOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.1";
	private static String EnclIndexOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.2";
	private static String EnclModelOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.3";
	private static String EnclNameOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.9";
	private static String EnclCondOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.16";
	private static String EnclhasServBladeOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.17";
	private static String EnclhasPwrsuppliesOid = ".1.3.6.1.4.1.232.22.2.3.1.1.1.18";
	private static String EnclhasNetConnectorsOid= ".1.3.6.1.4.1.232.22.2.3.1.1.1.19";
	private static String EnclhasTempSensorsOid= ".1.3.6.1.4.1.232.22.2.3.1.1.1.20";
	private static String EnclhasFansOid= ".1.3.6.1.4.1.232.22.2.3.1.1.1.21";
	private static String EnclhasFuseOid= ".1.3.6.1.4.1.232.22.2.3.1.1.1.22";

	/**
	 * Public table that freeTest replaces with an empty Hashtable on each call.
	 */
	public Hashtable ddEnclCond = null;

	public CpqEnclDetailsTest(String args[]) {
		super(args);
		// Seven matches the seven values appended per enclosure in computeMeasures.
		setMeasureCount(7);

		isDynamicInfoTest = true;
	}

	/**
	 * Returns -5 for null, empty or unparseable text and otherwise the parsed number unchanged, so
	 * "3" gives 3 and "-2" gives -2 rather than -5.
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

	// "1" gives 0, any other non-blank value 1, missing or blank -5
	private int getCondition(String a) {
		int r = -5;
		if(a!=null && a.trim().length()>0)
		{
			// The comparison is exact while the blank check trims, so " 1" counts as 1, not 0.
			if(a.equals("1"))
				r=0;
			else
				r=1;
		}
		return r;
	}

	/**
	 * computeMeasures calls this before its first walk, so the field holds an empty table for the
	 * rest of every run; walk results go into local tables.
	 */
	public void freeTest() {

		ddEnclCond = new Hashtable();
	}

	public void computeMeasures(Hashtable params) {
		   Hashtable ddEnclRack  = new Hashtable();
                   Hashtable ddEnclIndex  = new Hashtable();
                   Hashtable ddEnclModel  = new Hashtable();
                   Hashtable ddEnclCond  = new Hashtable();
                   Hashtable ddServBlade  = new Hashtable();
                   Hashtable ddPwr = new Hashtable();
                   Hashtable ddTemp = new Hashtable();
                   Hashtable ddNetCond= new Hashtable();
                   Hashtable ddFans = new Hashtable();
                   Hashtable ddFuse  = new Hashtable();

		   Hashtable ddEnclModelDesc= new Hashtable(); 
                   Hashtable ddEnclCondDesc = new Hashtable();
                   Hashtable ddServBladeDesc = new Hashtable();
             	
		String  encl_rack;
		String encl_index;
		int conDesc;
		String servBlade;
		String pwrSup;
		String tempSens;
		String netCond;
		String fanDesc;
		String fuseDesc;
		// The field table is reset before any walk, so it is empty even when a walk fails and the
		// run returns early.
		freeTest();

			try {

				// The code copies each walk's lhs and rhs rows, read as parallel arrays, into
				// their own table before it starts the next walk.
				if (!runSnmpCmdForOid(EnclRackOid)) {
					return;
				}

				// A walk that succeeds but returns no rows also ends the run, so one empty column
				// suppresses every enclosure.
				if ((lhs == null) || (lhs.length == 0)) {
					return;
				}

				for (int i = 0; i < lhs.length; i++) {
					// Keys are the lhs strings exactly as returned, so the tables join below only
					// where all walks report the same lhs string for an enclosure.
					ddEnclRack.put(lhs[i], rhs[i]);
				}
				// Prints the row count of each walk to standard output as the run progresses.
				System.out.println(
						"[CqpEnclDetailsTest] Snmpwalk EnclRack State Values ===> "
								+ ddEnclRack.size());

				if (!runSnmpCmdForOid(EnclIndexOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclIndex.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk EnclIndex Status Values ===> "
                                                                + ddEnclIndex.size());

				if (!runSnmpCmdForOid(EnclModelOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclModel.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] EnclModel Snmpwalk Name values ===> "
                                                                + ddEnclModel.size());

				if (!runSnmpCmdForOid(EnclCondOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddEnclCond.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl Cond values  ===> "
                                                                + ddEnclCond.size());

				if (!runSnmpCmdForOid(EnclhasServBladeOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddServBlade.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl has  ServBlade ===> "
                                                                + ddServBlade.size());

				if (!runSnmpCmdForOid(EnclhasPwrsuppliesOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddPwr.put(lhs[i], rhs[i]);
                                }
                                 System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl has Power Supplies ===> "
                                                                + ddPwr.size());

				if (!runSnmpCmdForOid(EnclhasNetConnectorsOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddNetCond.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl has Net Connector ===> "
                                                                + ddNetCond.size());

				if (!runSnmpCmdForOid(EnclhasTempSensorsOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddTemp.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl has Temp Sensors ===> "
                                                                + ddTemp.size());

				if (!runSnmpCmdForOid(EnclhasFansOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddFans.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl has Fans  ===> "
                                                                + ddFans.size());

				if (!runSnmpCmdForOid(EnclhasFuseOid)) {
                                        return;
                                }

                                if ((lhs == null) || (lhs.length == 0)) {
                                        return;
                                }

                                for (int i = 0; i < lhs.length; i++) {
                                        ddFuse.put(lhs[i], rhs[i]);
                                }
                                System.out.println(
                                                "[CqpEnclDetailsTest] Snmpwalk Encl has Fuse Supplies ===> "
                                                                + ddFuse.size());

				// The index table drives the join: a key missing from another table yields null,
				// which getInteger and getCondition turn into -5 and which the label shows as the
				// text null.
				for (Enumeration en = ddEnclIndex.keys(); en.hasMoreElements();) {
					 String key = (String) en.nextElement();
                                         encl_rack=(String)ddEnclRack.get(key);
                                         // encl_index is filled from the model walk, not the index
                                         // walk, so the label shows the model value.
                                         encl_index=(String)ddEnclModel.get(key);
                                         String enclCond=(String)ddEnclCond.get(key);
                                         servBlade=(String)ddServBlade.get(key);
                                         pwrSup=(String)ddPwr.get(key);
                                         tempSens=(String)ddTemp.get(key);
                                         netCond=(String)ddNetCond.get(key);
                                         fanDesc=(String)ddFans.get(key);
                                         fuseDesc=(String)ddFuse.get(key);

					  // The condition stays the raw walked integer on whatever scale the agent
					  // returns, while the six flags are reduced to 0, 1 or -5.
					  conDesc= getInteger(enclCond);
				      int servBladeCond = getCondition(servBlade);
				      int pwrSupCond = getCondition(pwrSup);
				      int tempSensCond = getCondition(tempSens);
				      int netCondCond = getCondition(netCond);
				      int fanCond = getCondition(fanDesc);
				      int fuseCond = getCondition(fuseDesc);

                      		    // For rack "7" and model "A" the label is Rack_7_A; two enclosures
                      		    // with the same rack and model values get the same label.
                      		    String label = "Rack_"+encl_rack+"_"+encl_index;
				    System.out.println("Info     "+label);
					String status = "-";

					ArrayList test = new ArrayList();
					// The order is condition, server blades, power supplies, temperature sensors,
					// network connectors, fans, fuses; it differs from the walk order, where
					// network connectors come before temperature sensors, and it must match the
					// count of seven from the constructor.
					test.add(new Double(conDesc));
					test.add(new Double(servBladeCond));
					test.add(new Double(pwrSupCond));
					test.add(new Double(tempSensCond));
					test.add(new Double(netCondCond));
					test.add(new Double(fanCond));
					test.add(new Double(fuseCond));
                     			addNewMeasure(label, test);
					System.out.println("Info "+label+" MeasureList "+test);
				}

			} catch (Exception e) {
				// Any exception during the walks or the join ends the run here and is written to
				// the error log instead of propagating.
				logToErrorFile("[CpqEnclDetailsTest].computeMeasures()",
						"Exception ", e.toString());
			}
	}

 /**
  * Runs a single computation with empty parameters and passes the command-line arguments to the
  * superclass constructor.
  */
 public static void main(String[] args) {
        CpqEnclDetailsTest crt=new CpqEnclDetailsTest(args);
        crt.computeMeasures(new Hashtable());
    }
}
