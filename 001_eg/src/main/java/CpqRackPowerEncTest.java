import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports three measures per enclosure power row (load balance, redundancy and condition).
 */
public class CpqRackPowerEncTest extends EgSnmpGenericTest {


    //======================================================================+
    // variables                                                            |
    //======================================================================+

    private static String EnclPRackOid = ".1.3.6.1.4.1.232.22.2.3.3.1.1.1";
    /**
     * All six columns are joined on the left-hand key returned by each walk.
     */
    private static String EnclPIndexOid = ".1.3.6.1.4.1.232.22.2.3.3.1.1.2";
    private static String EnclPNameOid = ".1.3.6.1.4.1.232.22.2.3.3.1.1.3";
    private static String EnclPRedundantOid = ".1.3.6.1.4.1.232.22.2.3.3.1.1.5";
    private static String EnclPLoadBalanceOid = ".1.3.6.1.4.1.232.22.2.3.3.1.1.6";
    private static String EnclPCondOid = ".1.3.6.1.4.1.232.22.2.3.3.1.1.9";
    /**
     * These are reset by freeTest on every run and are not read by computeMeasures.
     */
    public Hashtable ddEnclPCond = null;
    public Hashtable ddEnclPRedund =null;
    public Hashtable ddEnclPLoad = null;

    //===================================================================+
    // Constructor                                                        |
    //====================================================================+

    public CpqRackPowerEncTest(String[] args) {
        // The count of three must match the three values added per instance below.
        super(args);

        //set the no measures
        setMeasureCount(3);

        //this is a dynmic test
        isDynamicInfoTest = true;

    }

    //===================================================================+
    //Methods                                                       |
    //====================================================================+
    private int getInteger(String intValue) {
        // -5 stands for a value that is absent, blank or unparsable.
        int iValue = -5; // No Value
        if (intValue == null || intValue.length() == 0) {
            return (-5);
        }
        try {
            // Only plain decimal integers parse; anything else falls through to -5.
            iValue = Integer.parseInt(intValue);
        } catch (Exception e) {
            // In case of any exception set iValue as -5
            iValue = -5;
        }
        return iValue;
    }

    /**
     * Runs at the start of each computeMeasures, giving fresh empty tables on every poll.
     */
    public void freeTest() {
        // Initialise the hahstable for storing the oid and index
        ddEnclPCond = new Hashtable();
        ddEnclPRedund =new Hashtable();
        ddEnclPLoad = new Hashtable();

    }

    //======================================================================+
    //  Computing of Measures                                               |
    //======================================================================+

    public void computeMeasures(Hashtable inputParamTable) {
        //used to store the walked enclosure power values for processing
        Hashtable htEnclPRack = new Hashtable();
        // Each local table holds one walked column, keyed by the row key.
        Hashtable htEnclPIndex = new Hashtable();
        Hashtable htEnclPName = new Hashtable();
        Hashtable htEnclPRedund = new Hashtable();
        Hashtable htEnclPLoad = new Hashtable();
        Hashtable htEnclPCond = new Hashtable();

        //Initialise the hashbale  to store oids and indexs
        freeTest();

        // Exceptions are logged and end the run; instances added earlier in the loop remain.
        try {

            //make sure this works before going on
            if (!runSnmpCmdForOid(EnclPRackOid)) {
                // A failure or empty result at any walk means that no instance at all is reported
                // for this poll.
                return;
            }

            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                // Each walk overwrites lhs and rhs, so its results are copied out before the next
                // call.
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    htEnclPRack.put(lhs[i], rhs[i]);
                }
            }
            System.out.println("[CqpEnclPowerTest] Snmpwalk EnclPower Rack State Values ===> " + htEnclPRack.size());
            //Try to get the  power Index Dtable Oids
              if (!runSnmpCmdForOid(EnclPIndexOid)) {
                // This column drives the processing loop, so rows missing from it are never
                // reported.
                return;
              }
               //check if the walk returned any values
              if (lhs == null || lhs.length == 0) {
                  return;
              } else {
                // map each lhs entry to its rhs value
                  for (int i = 0; i < lhs.length; i++) {
                      htEnclPIndex.put(lhs[i], rhs[i]);
                  }
              }
              System.out.println("[CqpEnclPowerTest] Snmpwalk Encl Power Index Status Values ===> " + htEnclPIndex.size());
            //Try to get the dtable of Power Name Oids
            if (!runSnmpCmdForOid(EnclPNameOid)) {
                return;
            }
            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    htEnclPName.put(lhs[i], rhs[i]);
                }
            }
            System.out.println("[CqpEnclPowerTest] EnclModel Encl Power Name values ===> " + htEnclPName.size());

            // Try to get The OIDs For Prower Redundant dtable
            if (!runSnmpCmdForOid(EnclPRedundantOid)) {
                // Failing here discards the rack, index and name columns already gathered.
                return;
            }
            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    htEnclPRedund.put(lhs[i], rhs[i]);
                }
            }
            System.out.println("[CqpEnclPowerTest] Snmpwalk Encl power Redundant  ===> " + htEnclPRedund.size());
            // Try to get the OIDs For Power LoadBalanced dtable

            if (!runSnmpCmdForOid(EnclPLoadBalanceOid)) {
                return;
            }
            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    htEnclPLoad.put(lhs[i], rhs[i]);
                }
            }
            System.out.println("[CqpEnclPowerTest] Snmpwalk Encl Power load Balanced " + htEnclPLoad.size());
            // Try to get the OIDs ForPower Condition
            if (!runSnmpCmdForOid(EnclPCondOid)) {
                return;
            }
            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    htEnclPCond.put(lhs[i], rhs[i]);
                }
            }

            System.out.println("[CqpEnclPowerTest] Snmpwalk Encl PowerCond values  ===> " + htEnclPCond.size());


            // Start Processing here

            Enumeration enumKeys = htEnclPIndex.keys();
            // Enumeration order is unspecified, so the order in which instances are added can
            // change between polls.
            String L1key;
            while (enumKeys.hasMoreElements()) {
                L1key = (String)enumKeys.nextElement();

                // Retrieve from the hash table
                String RackIndex = (String)htEnclPRack.get(L1key);
                String PowerName = (String)htEnclPName.get(L1key);
                String RedundantVal = (String)htEnclPRedund.get(L1key);
                String LoadVal = (String)htEnclPLoad.get(L1key);
                // A column with no entry for this key gives null, and getInteger turns that into
                // -5.
                String CondVal = (String)htEnclPCond.get(L1key);
                // Perform Necessary conversions here

                int PowerCond = this.getInteger(CondVal);
                int LoadBalanced = this.getInteger(LoadVal);
                int RedundantStatus = this.getInteger(RedundantVal);
                // Remapping load balance values: -1 becomes 0 and 2 becomes 4, so raw "2" is
                // reported as 4.0; other values, including -5, pass through unchanged.
                if (LoadBalanced == -1)
                    LoadBalanced = 0;
                else if (LoadBalanced == 2)
                    LoadBalanced = 4;


              //Array format is Rack_n_power_n
              String strInstanceName = "Rack_" + RackIndex + "_" + "Power" + "_" + PowerName;
              // For example, rack "1" and name "PS" give "Rack_1_Power_PS".
              System.out.println("Info     " + strInstanceName);
              // Compute the measured values


              ArrayList alMeasuredValues = new ArrayList();
              // The values are in the fixed order load balance, redundancy, condition, to match
              // the count of three.
              alMeasuredValues.add(new Double(LoadBalanced));
              alMeasuredValues.add(new Double(RedundantStatus));
              alMeasuredValues.add(new Double(PowerCond));
              addNewMeasure(strInstanceName, alMeasuredValues);
              System.out.println("Info " + strInstanceName + " MeasureList "+alMeasuredValues);
           }
            } catch (Exception e) {
                logToErrorFile("[FcSwConnUnitTest].computeMeasures()",
                               "Exception ", e.toString());
            }
        }

        //======================================================================+
        // main                                                                 |
        //======================================================================+

        public static void main(String[] args) {
            // Runs one poll from the command line, with an empty parameter table that is not read.
            CpqRackPowerEncTest cRcinfo = new CpqRackPowerEncTest(args);
            Hashtable dummyhashtable = new Hashtable();
            cRcinfo.computeMeasures(dummyhashtable);
        }


    }
