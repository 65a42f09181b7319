/**
 * Collects six mail figures per run from SNMP; three of them are reported as the change in a
 * cumulative counter since the previous executeTest on this same instance.
 */
public class DominoMailStatsTest extends EgSnmpTest {

    public static boolean verbose = false;

    // since the result for each ran gives you 6 fields, we arrange the final
    // UI display so that a collection of 6 fields represent a run
    private static int deliveredMailRateIndex = 0;
    private static int pctDeadMailsIndex = 1;
    private static int numMailWaitingIndex = 2;
    private static int avgMailDeliveryTimeIndex = 3;
    private static int pctMailTransferFailIndex = 4;
    private static int numMailWaitLocalDelvIndex = 5;

    /**
     * Each output value starts at -1, which is reported to mean "no valid value" rather than zero.
     */
    private double deliveredMailRate = -1.0D;
    private double pctDeadMails = -1.0D;
    private double numMailWaiting = -1.0D;
    private double avgMailDeliveryTime = -1.0D;
    private double pctMailTransferFail = -1.0D;
    private double numMailWaitLocalDelv = -1.0D;

    //cumulative counters and their values at the previous execution
    private double deliveredMail = -1.0D;
    /**
     * The previous counter values start at 0, so the first run reports the whole cumulative count
     * as its delta.
     */
    private double prevDeliveredMail = 0.0D;
    private double currDeliveredMail = -1.0D;
    private double numDeadMails = -1.0D;
    private double prevDeadMail = 0.0D;
    private double currDeadMail = -1.0D;
    private double numMailTransferFail = -1.0D;
    private double prevMailTransferFail = 0.0D;
    private double currTfrMailFail = -1.0D;

    private static String deliveredMailOid = ".1.3.6.1.4.1.334.72.1.1.4.2";
    private static String numDeadMailsOid = ".1.3.6.1.4.1.334.72.1.1.4.1";
    private static String numMailWaitingOid = ".1.3.6.1.4.1.334.72.1.1.4.6";
    private static String avgMailDeliveryTimeOid = ".1.3.6.1.4.1.334.72.1.1.4.9";
    private static String numMailTransferFailOid = ".1.3.6.1.4.1.334.72.1.1.4.3";
    private static String numMailWaitLocalDelvOid = ".1.3.6.1.4.1.334.72.1.1.4.7";

    public DominoMailStatsTest(String[] arg ) {
        super(arg);
        numOutputFields = 6; //six dimensions are collected

        // Only a leading "-host <targetHost>" pair is required; all other options are optional and
        // may come in any order.
        if (arg.length < 2 || !(arg[0].equalsIgnoreCase("-host"))) {
            System.err.println("Usage: DominoMailStatsTest -host <targetHost> " +
                               "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
            System.exit(-1);
        }

        targetHost = new String(arg[1]);

        if (arg.length > 2) {
           int  i = 2;

           while (i < arg.length) {
                if (arg[i].equalsIgnoreCase("-port")) {
                    // An option needs a following value; if it is the last argument, usage is
                    // printed and parsing stops with the remaining fields left as they were.
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoMailStatsTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    portNo = new String(arg[i]);
                } else if (arg[i].equalsIgnoreCase("-snmpPort")) {
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoMailStatsTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    snmpPortNo = new String(arg[i]);
                } else if (arg[i].equalsIgnoreCase("-snmpCommunity")) {

                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoMailStatsTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    community = new String(arg[i]);
                }

                // Unknown arguments are skipped one at a time, so a stray value does not shift the
                // pairs after it.
                i++;
            }
       }
    }

    /**
     * to run multiple sets of tests on the same machine for debugging purpose
     * @param arg[]
     *
     */

    public static void main(String arg[]) {
         String innerArg[];
         innerArg = new String[6];

         String hostAddr = "192.168.10.38";
         String SNMPPort = "161";
         String SNMPComm = "public";

         innerArg[0] = "-host";
         innerArg[1] = hostAddr;
         innerArg[2] = "-snmpPort";
         innerArg[3] = SNMPPort;
         innerArg[4] = "-snmpCommunity";
         innerArg[5] = SNMPComm;

         DominoMailStatsTest test = new DominoMailStatsTest(innerArg);

         try {
            // Ten runs twenty seconds apart, so runs after the first report deltas between
            // consecutive readings.
            for (int i=0; i < 10; i++){
                 test.executeTest();
                 Thread.sleep(20000L);
            }

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

     /**
     * run SnmpGet command for all 6 OIDs, and then return the value to caller
     *
     * For deliveredMail, numDeadMails and numMailTransferFail the values
     * noted at the previous execution of executeTest are subtracted from the
     * current cumulative values.
     *
     * @return true if test completed successfully, false otherwise.
     */
    public boolean executeTest() {

        initTest();

        String siteNameString = new StringBuffer().append(siteName).
                                       append(siteAndInfoSeparator).
                                       append(infoFieldSeparator).toString();

        deliveredMail = getMeasure(deliveredMailOid);
        numDeadMails = getMeasure(numDeadMailsOid);
        numMailWaiting = getMeasure(numMailWaitingOid);
        // getMeasure returns -1 when the read fails, and that would be plotted as a negative time.
        avgMailDeliveryTime = getMeasure(avgMailDeliveryTimeOid);

        //make sure avgMailDeliveryTime is not negative before plotting
        avgMailDeliveryTime = (avgMailDeliveryTime < 0) ? 0 : avgMailDeliveryTime;
        numMailTransferFail = getMeasure(numMailTransferFailOid);
        numMailWaitLocalDelv = getMeasure(numMailWaitLocalDelvOid);

        // This prints the rate from the previous run, not the freshly read counter.
        if (verbose) {
            System.out.println(deliveredMailRate);
            System.out.println(numDeadMails);
            System.out.println(numMailWaiting);
            System.out.println(avgMailDeliveryTime);
            System.out.println(numMailTransferFail);
            System.out.println(numMailWaitLocalDelv);
        }

        // A failed read gives -1, which makes the delta negative; it is then reported as -1 rather
        // than as a bogus negative count.
        currDeliveredMail = (deliveredMail - prevDeliveredMail);
        //make sure it is positive number
        currDeliveredMail = (currDeliveredMail >= 0) ? currDeliveredMail : -1.0D;

        //update prevDeliveredMail for next round;
        if (deliveredMail >= 0) prevDeliveredMail = deliveredMail;
        deliveredMailRate = currDeliveredMail;
        //assign -1 if value is not valid, instead of 0
        deliveredMailRate = (deliveredMailRate >= 0) ? deliveredMailRate : -1.0D;

        currDeadMail = (numDeadMails - prevDeadMail);
        //make sure it is positive number
        pctDeadMails = (currDeadMail >= 0)? currDeadMail : -1.0D;

        //update prevDeadMail for next round calculation;
        if (numDeadMails >= 0) prevDeadMail = numDeadMails;

        // Same delta rule as delivered mail: the difference since last run, or -1 if negative.
        pctMailTransferFail = (numMailTransferFail - prevMailTransferFail);
        pctMailTransferFail = (pctMailTransferFail >= 0)? pctMailTransferFail : -1.0D;

        if (numMailTransferFail >= 0) prevMailTransferFail = numMailTransferFail;

        // The index constants fix the order of the six fields inside each run's group.
        addValueToResultSet(siteNameString, deliveredMailRateIndex, deliveredMailRate);
        addValueToResultSet(siteNameString, pctDeadMailsIndex, pctDeadMails);
        addValueToResultSet(siteNameString, numMailWaitingIndex, numMailWaiting);
        addValueToResultSet(siteNameString, avgMailDeliveryTimeIndex, avgMailDeliveryTime);
        addValueToResultSet(siteNameString, pctMailTransferFailIndex, pctMailTransferFail);
        addValueToResultSet(siteNameString, numMailWaitLocalDelvIndex, numMailWaitLocalDelv);

        updateAllResultSets();

        return true;
     }

     /**
      * Returns the last value reported for the OID, or -1 when the command fails, there is no
      * value, or the text is not a whole number.
      */
     private long getMeasure(String oidStr) {
         String meas = null;
         long measure = -1;
         //first run snmpGet command to get SNMP measure for the given OID
         if (runSnmpCmdForOid(oidStr)) {
             // Only the last entry is kept; earlier rows in the result are overwritten.
             for (int i = 0; i < lhs.length; i++) {
                 meas = rhs[i];
             }
         }

         if (meas!= null) {
             try {
                 measure = Long.parseLong(meas);
             }
             catch(Exception e) {
             }
             return measure;
         } else {
            return -1;
         }
     }
}
