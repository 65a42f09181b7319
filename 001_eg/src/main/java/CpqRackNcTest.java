import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Reports two measures per network connector row (type and presence), keyed by an instance name
 * built from the rack, name and row key.
 */
public class CpqRackNcTest extends EgSnmpGenericTest {


    //======================================================================+
    // variables                                                            |
    //======================================================================+

    private static String EnclNcRackOid = ".1.3.6.1.4.1.232.22.2.6.1.1.1.1";
    /**
     * Every column OID here is walked separately, and its rows are joined on the left-hand key
     * that each walk returns.
     */
    private static String EnclNcChasisOid = ".1.3.6.1.4.1.232.22.2.6.1.1.1.2";
    private static String EnclNcIndexOid = ".1.3.6.1.4.1.232.22.2.6.1.1.1.3";
    private static String EnclNcNameOid = ".1.3.6.1.4.1.232.22.2.6.1.1.1.4";
    private static String EnclNcTypeOid = ".1.3.6.1.4.1.232.22.2.6.1.1.1.11";
    private static String EnclNCPresOid = ".1.3.6.1.4.1.232.22.2.6.1.1.1.13";

    /**
     * These tables are only ever replaced with fresh empty instances by freeTest; computeMeasures
     * reads from its own local tables.
     */
    public Hashtable ddEnclNcType = null;
    public Hashtable ddEnclNcPres =null;


    //===================================================================+
    // Constructor                                                        |
    //====================================================================+

    public CpqRackNcTest(String[] args) {
        // The measure count set next must equal the number of values added per instance in
        // computeMeasures, which is two.
        super(args);

        //set the no measures
        setMeasureCount(2);

        //this is a dynmic test
        isDynamicInfoTest = true;

    }

    //===================================================================+
    //Methods                                                       |
    //====================================================================+
    private int getInteger(String intValue) {
        // -5 is the marker for "no value", so it must stay outside the range of codes the device
        // reports for these columns.
        int iValue = -5; // No Value
        // A column missing for a row gives null here, and that becomes -5 rather than an
        // exception.
        if (intValue == null || intValue.length() == 0) {
            return (-5);
        }
        // Any text that is not a plain decimal int, such as " 3" or "3.0", also becomes -5.
        try {
            iValue = Integer.parseInt(intValue);
        } catch (Exception e) {
            // In case of any exception set iValue as -5
            iValue = -5;
        }
        return iValue;
    }

    /**
     * Called at the start of every computeMeasures run, so nothing gathered by these tables
     * carries over from an earlier poll.
     */
    public void freeTest() {
        // Initialise the hahstable for storing the oid and index
        ddEnclNcType = new Hashtable();
        ddEnclNcPres = new Hashtable();

    }

    //======================================================================+
    //  Computing of Measures                                               |
    //======================================================================+

    public void computeMeasures(Hashtable inputParamTable) {
        //used to store the walked network connector values for processing
        Hashtable htEnclNcRackName = new Hashtable();
        // Each table maps a walked row key to that column's raw string value; all six have to
        // share row keys for the join below to work.
        Hashtable htEnclNcChasis = new Hashtable();
        Hashtable htEnclNcIndex = new Hashtable();
        Hashtable htEnclNcName = new Hashtable();
        Hashtable htEnclNcType = new Hashtable();
        Hashtable htEnclNcStatus = new Hashtable();

        //Initialise the hashbale  to store oids and indexs
        freeTest();
        // Any exception from here on is logged, and measures already added for earlier rows stay
        // added.
        try {

            //make sure this works before going on
            if (!runSnmpCmdForOid(EnclNcRackOid)) {
                // If any walk fails or comes back empty, the method returns before the processing
                // loop, so no instance is reported for this poll.
                return;
            }

            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                // lhs and rhs are overwritten by each runSnmpCmdForOid call, so each result must
                // be copied into its own table before the next walk.
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    // lhs[i] and rhs[i] are assumed to be parallel arrays of equal length; a
                    // shorter rhs would throw and end the run.
                    htEnclNcRackName.put(lhs[i], rhs[i]);
                }
            }

            // Only the row count is printed here, because the values are checked later, in the
            // join.
            System.out.println("[CqpEnclNetConnTest] Snmpwalk Encl NC Rack State Values ===> " + htEnclNcRackName.size());
            // Fetch the OIDs for the NC Chasis
              if (!runSnmpCmdForOid(EnclNcChasisOid))
              return;

              //check if the walk returned any values
              if (lhs == null || lhs.length==0)
                 return ;
                // map each lhs entry to its rhs value
                for (int i = 0;i < lhs.length;i++)
                    htEnclNcChasis.put(lhs[i],rhs[i]);

                // A key seen twice in one walk keeps only the last value, so the size printed can
                // be smaller than the walk.
                System.out.println("[CqpEnclNetConnTest] Snmpwalk Encl NC  Chasis Values ===> " + htEnclNcChasis.size());

                // Fetch the OIDs for the NC Index
                if (!runSnmpCmdForOid(EnclNcIndexOid))
                  return;

                //check if the walk returned any values
                if (lhs == null || lhs.length==0)
                  return ;

                else
                  {
                  // map each lhs entry to its rhs value
                  for (int i = 0;i < lhs.length;i++)
                   htEnclNcIndex.put(lhs[i],rhs[i]);

                 }

                // The index column drives the loop below: rows present only in other columns are
                // never reported.
                System.out.println("[CqpEnclNetConnTest] EnclModel Encl NC Index values ===> " + htEnclNcIndex.size());

              // A failure at any later walk still discards all columns gathered so far.
              if (!runSnmpCmdForOid(EnclNcNameOid))
                return;

              //check if the walk returned any values
              if (lhs == null || lhs.length==0)
                 return ;
                // map each lhs entry to its rhs value
                for (int i = 0;i < lhs.length;i++)
                    htEnclNcName.put(lhs[i],rhs[i]);

                System.out.println("[CqpEnclNetConnTest] Snmpwalk Encl NC Name Redundant  ===> " + htEnclNcName.size());

                // This column supplies the first measure, after passing through getInteger.
                if (!runSnmpCmdForOid(EnclNcTypeOid))
                    return;
                //check if the walk returned any values
                if (lhs == null || lhs.length==0)
                    return ;

                else
                  { // map each lhs entry to its rhs value
                      // This loop copies in the same way as the others, so every column of the
                      // join is stored the same way.
                      for (int i = 0;i < lhs.length;i++)
                           htEnclNcType.put(lhs[i],rhs[i]);
                  }
                // This size can be compared with the index count to spot rows that will measure as
                // -5.
                System.out.println("[CqpEnclNetConnTest] Snmpwalk Encl Power load Balanced " + htEnclNcType.size());
                // This column supplies the second measure.
                if (!runSnmpCmdForOid(EnclNCPresOid))
                    return;

                //check if the walk returned any values
                if (lhs == null || lhs.length==0)
                     return;

                else
                 {
                     // map each lhs entry to its rhs value
                     for (int i = 0;i < lhs.length;i++)
                         htEnclNcStatus.put(lhs[i],rhs[i]);
                 }

                // From here on the tables are only read, so the order in which they were filled
                // does not matter.
                System.out.println("[CqpEnclNetConnTest] Snmpwalk Encl PowerCond values  ===> " + htEnclNcStatus.size());


        // Start Processing here

                Enumeration enumKeys = htEnclNcIndex.keys();
                // Hashtable enumeration order is unspecified, so instances may be added in a
                // different order on each poll.
                String L1key;
                // Each key produces exactly one addNewMeasure call.
                while (enumKeys.hasMoreElements()) {
                     // Keys are cast to String, so the base class must fill lhs with strings.
                     L1key = (String)enumKeys.nextElement();

                     // Retrieve from the hash table
                     String RackIndex = (String)htEnclNcRackName.get(L1key);
                     // A key missing from a column gives null, which string concatenation turns
                     // into the text "null" in the instance name.
                     String chasis = (String)htEnclNcChasis.get(L1key);
                     // This value is used as the connector name part of the instance name.
                     String State = (String)htEnclNcName.get(L1key);
                     String load = (String)htEnclNcType.get(L1key);
                     String Status = (String)  htEnclNcStatus.get(L1key);

                     // For example, a raw "3" gives 3, while an absent or blank value gives -5.
                     int NcType = this.getInteger(load);
                     int Present = this.getInteger(Status);
                     // Raw values are printed before any conversion, which helps when a measure
                     // shows -5.
                     System.out.println("Nc Type" + load);
                     System.out.println("Nc Present" + Status);
                     //Array format is Rack_n_NC_name_index
                    String strInstanceName = "Rack_" + RackIndex + "_" + "NC" + "_" + State + "_" + L1key;

              // For example, rack "1", name "NC2" and key "5" give "Rack_1_NC_NC2_5".
              System.out.println("Info     " + strInstanceName);
              // Compute the measured values
              String strNcType = "-";
              // The numeric measure is not changed by this block; only the label string is set.
              if (NcType != -4) {
                if (NcType == 1) {
                  NcType = 1;
                  strNcType = "Other";
                }
                else if (NcType == 2) {
                  NcType = 2;
                strNcType = "Passive";
              }
              else if (NcType == 3) {
                  NcType = 3;
                strNcType = "Active";
                }
              }

            // The presence measure is reported as the raw integer, or as -5 when it could not be
            // parsed.
            String strConnPresent = "-";
            if (Present != -4) {
                if (Present == 1)
                    strNcType = "Other";
                else if (Present == 2)
                    strNcType = "Absent";
                else if (Present == 3)
                    strNcType = "Present";
                 else if (Present == -1)
                    strNcType = "UnKnown";
                }

              // The order of the values must match the measure order the base class expects: type
              // first, then presence.
              ArrayList alMeasuredValues = new ArrayList();
              alMeasuredValues.add(new Double(NcType));
              alMeasuredValues.add(new Double(Present));
              // The instance name doubles as the identity of the row, so two keys that give the
              // same name would report twice under one name.
              addNewMeasure(strInstanceName, alMeasuredValues);
              System.out.println("Info " + strInstanceName + " MeasureList "+alMeasuredValues);
                }
          } catch(Exception e) {
            logToErrorFile("[FcSwConnUnitTest].computeMeasures()",
            "Exception ",e.toString());
          }
      }


     //======================================================================+
 // main                                                                 |
 //======================================================================+

      public static void main(String[] args) {
        // Runs a single poll from the command line; the parameter table is empty because
        // computeMeasures does not read it.
        CpqRackNcTest cRcinfo = new CpqRackNcTest(args);
        Hashtable dummyhashtable = new Hashtable();
        cRcinfo.computeMeasures(dummyhashtable);
      }


    }
