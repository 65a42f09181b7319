/*
 * Polls a rack power-supply table over SNMP and reports six numeric measures for each supply it
 * finds. computeMeasures walks ten column OIDs in a fixed order through the inherited
 * runSnmpCmdForOid, reads each result from the inherited parallel arrays lhs and rhs, and copies
 * it into its own Hashtable keyed by the lhs entry. It then goes through the keys of the index
 * column, looks up the same key in every other table, and converts the numeric columns with
 * getInteger. For each key it builds an instance name and passes the six values to addNewMeasure.
 * A failed or empty walk ends the run before any measure is added, and exceptions are passed to
 * logToErrorFile.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CpqRackPsTest extends EgSnmpGenericTest {


    //======================================================================+
    // variables                                                            |
    //======================================================================+

    private static String RackServerPsRackOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.1";
    /**
     * computeMeasures joins these columns by lhs entry, so a supply's values line up only when
     * every column's walk reports the same lhs entry for that supply.
     */
    private static String RackServerPsChasisOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.2";
    private static String RackServerPsIndexOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.3";
    private static String RackServerPsNameOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.4";
    private static String RackServerPsMPwrOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.9";
    private static String RackServerPsCPwrOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.10";
    private static String RackServerPsStatusOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.14";
    private static String RackServerPsILStatOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.15";
    private static String RackServerPsPresOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.16";
    private static String RackServerPsCondOid
            = ".1.3.6.1.4.1.232.22.2.5.1.1.1.17";
    /**
     * freeTest recreates these four tables empty at the start of every computeMeasures call, so
     * anything stored in them does not outlast one poll.
     */
    public Hashtable ddRackServPspres = null;
    public Hashtable ddRackServPscond = null;
    public Hashtable ddRackServPsstat =null;
    public Hashtable ddRackServPsilst =null;

    //===================================================================+
    // Constructor                                                        |
    //====================================================================+

    public CpqRackPsTest(String[] args) {
        // Arguments go straight to the base class. The measure count of six set below matches the
        // six values that computeMeasures adds per instance.
        super(args);

        //set the no measures
        setMeasureCount(6);

        //this is a dynmic test
        isDynamicInfoTest = true;

    }

    //===================================================================+
    //Methods                                                       |
    //====================================================================+
    private int getInteger(String intValue) {
        // Returns -5 when there is no usable number, so a missing value stays distinct from real
        // SNMP enumerations such as 1 to 16 and from -1. For example, "3" gives 3, while null, ""
        // and "abc" each give -5.
        int iValue = -5; // No Value
        if (intValue == null || intValue.length() == 0) {
            // Checking for empty input here returns the sentinel without going through the
            // exception path.
            return (-5);
        }
        try {
            // parseInt does not trim, so " 3" gives -5. Values outside the int range, such as
            // "4294967296", and decimals such as "2.5" also give -5.
            iValue = Integer.parseInt(intValue);
        } catch (Exception e) {
            // In case of any exception set iValue as -5
            iValue = -5;
        }
        return iValue;
    }

    /**
     * Runs at the top of computeMeasures, so contents from the previous poll are dropped before
     * new walks begin.
     */
    public void freeTest() {
        // Initialise the hahstable for storing the oid and index
        ddRackServPspres = new Hashtable();
        ddRackServPscond = new Hashtable();
        ddRackServPsstat = new Hashtable();
        ddRackServPsilst = new Hashtable();

    }

    //======================================================================+
    //  Computing of Measures                                               |
    //======================================================================+

    public void computeMeasures(Hashtable inputParamTable) {
        //used to store RackServerPs RackIndexs for processing
        Hashtable htRackServPsRack = new Hashtable();
        // These local tables are new on every call, each mapping an lhs entry to its rhs string.
        // Only the index table's keys decide which rows are reported.
        Hashtable htRackServPSIndex = new Hashtable();
        Hashtable htRackServPSChasis = new Hashtable();
        Hashtable htRackServPsName = new Hashtable();
        Hashtable htRackServPsMPwr = new Hashtable();
        Hashtable htRackServPsCPwr = new Hashtable();
        Hashtable htRackServPsStatus = new Hashtable();
        Hashtable htRackServPsILStat = new Hashtable();
        Hashtable htRackServPsPres = new Hashtable();
        Hashtable htRackServPsCond = new Hashtable();

        //Initialise the hashbale  to store oids and indexs
        freeTest();

        // The catch at the end covers the walks and the row loop alike. A ClassCastException from
        // a non-String value, or a NullPointerException from Hashtable.put on a null key or value,
        // stops the run there.
        try {

            //make sure this works before going on
            if (!runSnmpCmdForOid(RackServerPsRackOid)) {
                // A failed first walk ends the poll with no measures, and the remaining nine OIDs
                // are not queried.
                return;
            }

            //check if the walk returned any values
            if (lhs == null || lhs.length == 0) {
                // An empty walk is treated like a failed one. Every later column repeats this
                // rule, so all ten must return rows before any measure is produced.
                return;
            } else {
                // map each lhs entry to its rhs value
                for (int i = 0; i < lhs.length; i++) {
                    // rhs is read at the same position as lhs. A repeated lhs entry overwrites the
                    // earlier one, so the last value wins.
                    htRackServPsRack.put(lhs[i], rhs[i]);
                }
            }
            System.out.println("[RackServerPsTest] Snmpwalk RackServerPs Rack Values ===> " + htRackServPsRack.size());
            // Fetch the chasis OIDs of the power supplies
              if (!runSnmpCmdForOid(RackServerPsChasisOid))
              return;

              //check if the walk returned any values
              if (lhs == null || lhs.length==0)
                 return ;
                // map each lhs entry to its rhs value
                for (int i = 0;i < lhs.length;i++)
                    htRackServPSChasis.put(lhs[i],rhs[i]);

                // The printed size counts distinct keys, which can be smaller than lhs.length when
                // keys repeat.
                System.out.println("[RackServerPSTest] Snmpwalk Rack Server Ps Index Values ===> " + htRackServPSChasis.size());

                // Fetch the index OIDs of the power supplies
                if (!runSnmpCmdForOid(RackServerPsIndexOid))
                  return;

                //check if the walk returned any values
                if (lhs == null || lhs.length==0)
                  return ;

                else
                  {
                  // map each lhs entry to its rhs value
                  for (int i = 0;i < lhs.length;i++)
                   htRackServPSIndex.put(lhs[i],rhs[i]);

                 }

                System.out.println("[RackServerPSTest] EnclModel Rack Server Ps Chasis Values ===> " + htRackServPSIndex.size());

              // Each column is copied into its table before the next runSnmpCmdForOid call because
              // that next walk refills lhs and rhs.
              if (!runSnmpCmdForOid(RackServerPsNameOid))
                return;

              //check if the walk returned any values
              if (lhs == null || lhs.length==0)
                 return ;
                // map each lhs entry to its rhs value
                for (int i = 0;i < lhs.length;i++)
                    htRackServPsName.put(lhs[i],rhs[i]);

                System.out.println("[RackServerPSTest] Snmpwalk Rack Server Ps Name Values ===> " + htRackServPsName.size());

            //Try to get the max power Oids
                if (!runSnmpCmdForOid(RackServerPsMPwrOid))
                    return;

                //check if the walk returned any values
                if (lhs == null || lhs.length==0)  return ;

                 else
                   {
                       // map each lhs entry to its rhs value
                       for (int i = 0;i < lhs.length;i++)
                        htRackServPsMPwr.put(lhs[i],rhs[i]);
                   }
            // The max power column stays as its raw string here and is converted with getInteger
            // only per row.
            System.out.println("[RackServerPSTest] Snmpwalk Rack Server Blade Present Values  ===> " + htRackServPsMPwr.size());
            //Try to get the current power Oids
            if (!runSnmpCmdForOid(RackServerPsCPwrOid))  return;
            //check if the walk returned any values
            if (lhs == null || lhs.length==0)
                return ;
             else
               {
                  // map each lhs entry to its rhs value
                  for (int i = 0;i < lhs.length;i++)
                     htRackServPsCPwr.put(lhs[i],rhs[i]);
               }

            System.out.println("[RackServerPSTest] Snmpwalk Rack Server Blade Present Values  ===> " + htRackServPsCPwr.size());
          // Try to get the OIDs For the power supply status
            if (!runSnmpCmdForOid(RackServerPsStatusOid))
                return;
            //check if the walk returned any values
            if (lhs == null || lhs.length==0)
                return ;
            else
                { // map each lhs entry to its rhs value
                    // Same copy pattern as the other columns: position i of lhs pairs with
                    // position i of rhs.
                    for (int i = 0;i < lhs.length;i++)
                        htRackServPsStatus.put(lhs[i],rhs[i]);
                }

            System.out.println("[RackServerPSTest] Snmpwalk Rack Server Blade Present Values  ===> " + htRackServPsStatus.size());

           // Try to get the OIDs For the input line status

          if (!runSnmpCmdForOid(RackServerPsILStatOid))
              return;
          //check if the walk returned any values
          if (lhs == null || lhs.length==0)
              return ;
          else
           {
               // map each lhs entry to its rhs value
               for (int i = 0;i < lhs.length;i++)
                  htRackServPsILStat.put(lhs[i],rhs[i]);
           }

          System.out.println("[RackServerPSTest] Snmpwalk Rack Server Blade Present Values  ===> " + htRackServPsILStat.size());
        // Try to get the OIDs For the power supply presence
          if (!runSnmpCmdForOid(RackServerPsPresOid))
              return;
          //check if the walk returned any values
          if (lhs == null || lhs.length==0)
              return ;
          else
           {
              // map each lhs entry to its rhs value
               for (int i = 0;i < lhs.length;i++)
                     htRackServPsPres.put(lhs[i],rhs[i]);
          }

              System.out.println("[RackServerPSTest] Snmpwalk Rack Server Blade Present Values  ===> " + htRackServPsPres.size());

              // This is the last walk. The row loop starts only after all ten columns have
              // returned data.
              if (!runSnmpCmdForOid(RackServerPsCondOid))  return;
            //check if the walk returned any values
              if (lhs == null || lhs.length==0)
                return ;
             else
              {
                 // map each lhs entry to its rhs value
                 for (int i = 0;i < lhs.length;i++)
                    htRackServPsCond.put(lhs[i],rhs[i]);
              }


            System.out.println("[RackServerPSTest] Snmpwalk Rack Server Blade Condition Values  ===> " + htRackServPsCond.size());
              // Start PRocessing here
            Enumeration enumKeys = htRackServPSIndex.keys();
            // The key holds the lhs entry from the index walk and is used unchanged to look up
            // every other column.
            String L1key;
            // A row present in other columns but missing from the index column never produces a
            // measure. Hashtable gives its keys in no set order, so the order of instances can
            // change between runs.
            while (enumKeys.hasMoreElements()) {
                // The cast assumes String keys. A different key type throws here, and the catch
                // then skips every remaining row.
                L1key = (String)enumKeys.nextElement();

                // Retrieve from the hash table
                String RackIndex = (String)htRackServPsRack.get(L1key);
                // A lookup with no match returns null. In the instance name that null appears as
                // the text "null", and getInteger turns it into -5.
                String ChasisIndex = (String)htRackServPSChasis.get(L1key);
                String PsName = (String)htRackServPsName.get(L1key);
                String MPwr = (String)htRackServPsMPwr.get(L1key);
                String CPwr =  (String)htRackServPsCPwr.get(L1key);
                String pstatus = (String)htRackServPsStatus.get(L1key);
                String pILStatus = (String)htRackServPsILStat.get(L1key);
                String strPsPres = (String)htRackServPsPres.get(L1key);
                String strPsCond = (String)htRackServPsCond.get(L1key);
                // Power values are reported exactly as parsed, with -5 when the column has no
                // entry for this key or holds text that is not a number.
                int DiscovMPwr = this.getInteger(MPwr);
                int DiscovCPwr = this.getInteger(CPwr);
                // Perform Necessary conversions here
                System.out.println("Pwr Supply Present " + strPsPres);
               //Array format is Rack_n_Chasis_n__Ps_name_index
              String strInstanceName = "Rack_" + RackIndex + "_" + "Chasis" + "_" + ChasisIndex +"_" + "_" + "Ps" + "_" + PsName + "_" + L1key;

              // With RackIndex "1", ChasisIndex "2", PsName "A" and key "5", the name built above
              // is Rack_1_Chasis_2__Ps_A_5. The doubled underscore comes from two separate "_"
              // pieces.
              System.out.println("Info     " + strInstanceName);
              // Compute the measured values
              String strPsPresent = "-";
              // The measure sent is this integer, not the text label. The branches below reassign
              // the same value, so any number, including -5 or 7, passes through unchanged.
              int PresentVal = -5;
              PresentVal = this.getInteger(strPsPres);
              // When the value is -4, the label stays "-", but -4 is still reported.
              if (PresentVal  != -4) {
                if (PresentVal == 1) {
                  PresentVal  = 1;
                 strPsPresent = "Other";
                }
                else if (PresentVal == 2) {
                   PresentVal  = 2;
                 strPsPresent = "Absent";
              }
              else if (PresentVal == 3) {
                 PresentVal  = 3;
                 strPsPresent = "Present";
                }
              }

              // COndition
            String strPsCondition = "-";
            // Condition follows the same pattern. For example, "3" gives 3 with the label
            // Degraded, and "9" gives 9 with the label left as "-".
            int CondVal = -5;
            CondVal = this.getInteger(strPsCond);
            if (CondVal  != -4) {
                if (CondVal== 1) {
                 CondVal   = 1;
                strPsCondition = "Other";
            }
                else if (CondVal == 2) {
                  CondVal  = 2;
                strPsCondition = "Normal";
            }
            else if (CondVal == 3) {
                CondVal  = 3;
                strPsCondition = "Degraded";
            } else if (CondVal == 4) {
                CondVal  = 4;
                strPsCondition = "Failed";
            }
             }
              // The power intput status
              String strILStat = "-";
              // Input line status maps 1 to 6 to labels. Unmatched values such as -5 keep "-" and
              // are reported as parsed.
              int ILStatusVal = -5;
                 ILStatusVal = this.getInteger(pILStatus);
              if (ILStatusVal != -4) {
                  if (ILStatusVal == 1) {
                      ILStatusVal = 1;
                      strILStat = "No Error";
                  } else if (ILStatusVal == 2) {
                      strILStat = "Line OverVoltage";
                  } else if (ILStatusVal == 3) {
                      strILStat = "Line UnderVoltage";
                  } else if (ILStatusVal == 4) {
                      strILStat = "Line Hit";
                  } else if (ILStatusVal == 5) {
                      strILStat = "BrownOut";
                     } else if (ILStatusVal == 6) {
                      strILStat = "Line PowerLoss";
                  }

              }
              // Power Supply status
              String strStatus = "-";
              // Status labels cover 1 to 16. For example, "13" gives 13 with the label brownOut,
              // and the integer is what goes into the measure list.
              int StausVal = -5;
              StausVal = this.getInteger(pstatus);
              if (StausVal != -4) {
                  if (StausVal == 1) {
                      StausVal = 1;
                      strStatus = "No Error";
                  } else if (StausVal == 2) {
                      strStatus = "General Failure";
                  } else if (StausVal == 3) {
                      strStatus = "Bist Failure";
                  } else if (StausVal == 4) {
                      strStatus = "Fan Failure";
                  } else if (StausVal == 5) {
                      strStatus = "Temp Failure";
                  } else if (StausVal == 6) {
                      strStatus = "Inter LockOpen";
                  } else if (StausVal == 7) {
                      strStatus = "EPROM Failed";
                  } else if (StausVal == 8) {
                      strStatus = "vrefFailed";
                  } else if (StausVal == 9) {
                      strStatus = "dacFailed";
                  } else if (StausVal == 10) {
                      strStatus = "ramTestFailed";
                  } else if (StausVal == 11) {
                      strStatus = "voltageChannelFailed";
                  } else if (StausVal == 12) {
                      strStatus = "orringdiodeFailed";
                  } else if (StausVal == 13) {
                      strStatus = "brownOut";
                  } else if (StausVal == 14) {
                      strStatus = "giveupOnStartup";
                  } else if (StausVal == 15) {
                      strStatus = "nvramInvalid";
                  } else if (StausVal == 16) {
                      strStatus = "calibrationTableInvalid";
                  }
              }

              // The order here is status, input line status, max power, current power, presence,
              // condition. It fixes which position each value takes among the six measures.
              ArrayList alMeasuredValues = new ArrayList();
              // Each int is boxed as a Double, so -5 becomes -5.0 and 13 becomes 13.0.
              alMeasuredValues.add(new Double(StausVal));
              alMeasuredValues.add(new Double(ILStatusVal));
              alMeasuredValues.add(new Double(DiscovMPwr));
              alMeasuredValues.add(new Double(DiscovCPwr));
              alMeasuredValues.add(new Double(PresentVal));
              alMeasuredValues.add(new Double(CondVal));

              // Called once per index key. Rows handed over before an exception stay passed, and
              // later rows are skipped.
              addNewMeasure(strInstanceName, alMeasuredValues);
              System.out.println("Info " + strInstanceName + " MeasureList "+alMeasuredValues);
         }
           } catch (Exception e) {
                // The tag names the method that failed. Only the exception's toString text is
                // logged, without a stack trace.
                logToErrorFile("[CpqRackServerPSTest].computeMeasures()",
                               "Exception ", e.toString());
            }
        }

        //======================================================================+
        // main                                                                 |
        //======================================================================+

        public static void main(String[] args) {
            // Runs one poll from the command line. The empty table is enough because
            // computeMeasures does not read inputParamTable.
            CpqRackPsTest cRcinfo = new CpqRackPsTest(args);
            Hashtable dummyhashtable = new Hashtable();
            cRcinfo.computeMeasures(dummyhashtable);
        }
}
