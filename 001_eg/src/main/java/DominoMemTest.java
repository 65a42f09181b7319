/**
 * DominoMemTest executes SnmpGet command to get Memory Usage
 * information in Domino server
 *
 */
public class DominoMemTest extends EgSnmpTest {

    public static final boolean verbose = false;

    /**
     * Positions of the three values in each result row handed to addValueToResultSet; together
     * they cover 0 to 2, matching numOutputFields = 3 set in the constructor.
     */
    private int totalMemAllocatedIndex = 0;
    private int memAllocProcessIndex = 1;
    private int memAllocSharedIndex = 2;

    /**
     * A value of -1.0 marks an unknown reading, and toMB keeps it as -1.0 so failed reads stay
     * distinguishable from real sizes.
     */
    private double totalMemAllocated = -1.0D;
    private double memAllocProcess   = -1.0D;
    private double memAllocShared    = -1.0D;

    /**
     * Each OID is fetched on its own through getMeasure, and the reply is taken as a byte count.
     */
    private String totalMemAllocatedOid = ".1.3.6.1.4.1.334.72.1.1.9.1";
    private String memAllocProcessOid   = ".1.3.6.1.4.1.334.72.1.1.9.2";
    private String memAllocSharedOid    = ".1.3.6.1.4.1.334.72.1.1.9.3";

    //Typical Usage: java DominoMemTest -host 192.168.11.174 -port 25 -snmpPort 161 -snmpCommunity public
    public DominoMemTest(String[] arg ) {
        super(arg);
        // numOutputFields is set after super(arg) returns, so this value replaces whatever the
        // parent constructor left there.
        numOutputFields = 3; //three dimensions are collected

        // The first argument must be -host followed by a value, otherwise the whole process exits
        // with status -1; for example "-port 25" alone ends the program here.
        if (arg.length < 2 || !(arg[0].equalsIgnoreCase("-host"))) {
            System.err.println("Usage: DominoMemTest -host <targetHost> " +
                               "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
            System.exit(-1);
        }

        targetHost = new String(arg[1]);

        // The remaining options may come in any order, and an unrecognised token is skipped one
        // step at a time. A flag with no value after it prints usage and returns, keeping any
        // options already parsed.
        if (arg.length > 2) {
           int  i = 2;

           while (i < arg.length) {
                if (arg[i].equalsIgnoreCase("-port")) {
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoMemTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    portNo = new String(arg[i]);
                } else if (arg[i].equalsIgnoreCase("-snmpPort")) {
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoMemTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    snmpPortNo = new String(arg[i]);
                } else if (arg[i].equalsIgnoreCase("-snmpCommunity")) {

                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoMemTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    community = new String(arg[i]);
                }

                // Advances past the value just consumed, or past an unrecognised token.
                i++;
            }
       }
    }

    /**
     *
     * to run multiple sets of tests on the same machine for debugging purpose
     * @param arg[]
     *
     */
    public static void main(String arg[]) {
         String innerArg[];
         // Eight slots hold the four flag and value pairs filled in below.
         innerArg = new String[8];

         String hostAddr = "192.168.10.40";
         String portNo = "25";
         String SNMPPort = "161";
         String SNMPComm = "public";

         innerArg[0] = "-host";
         innerArg[1] = hostAddr;
         innerArg[2] = "-port";
         innerArg[3] = portNo;
         innerArg[4] = "-snmpPort";
         innerArg[5] = SNMPPort;
         innerArg[6] = "-snmpCommunity";
         innerArg[7] = SNMPComm;

         DominoMemTest test = new DominoMemTest(innerArg);

         try {
            // Five runs spaced 5 seconds apart give successive readings for checking by hand.
            for (int i=0; i < 5; i++){
                test.executeTest();

                Thread.sleep(5000L);
            }

         } catch (Exception e) {
            e.printStackTrace();
         }
      }

    /**
     * run SnmpGet command for all 3 OIDs, and then return the value to caller
     */

    public boolean executeTest() {

        // initTest runs first on every call, before any SNMP read.
        initTest();

        String siteNameString = new StringBuffer().append(siteName).
                                       append(siteAndInfoSeparator).
                                       append(infoFieldSeparator).toString();

        //Convert them from Bytes to MB
        totalMemAllocated = toMB(getMeasure(totalMemAllocatedOid));
        memAllocProcess = toMB(getMeasure(memAllocProcessOid));
        memAllocShared  = toMB(getMeasure(memAllocSharedOid));


	// With a negative timeSinceLastTest, all three fields are reported as -1.0 even though the
	// reads above were still made. Both branches finish with updateAllResultSets.
	if(timeSinceLastTest < 0.0 ){
		addValueToResultSet(siteNameString, memAllocProcessIndex, -1.0);
		addValueToResultSet(siteNameString, memAllocSharedIndex, -1.0);
		addValueToResultSet(siteNameString, totalMemAllocatedIndex, -1.0);

		updateAllResultSets();
	}else{
        addValueToResultSet(siteNameString, memAllocProcessIndex, memAllocProcess);
        addValueToResultSet(siteNameString, memAllocSharedIndex, memAllocShared);
        addValueToResultSet(siteNameString, totalMemAllocatedIndex, totalMemAllocated);

        updateAllResultSets();
	}

        // The result is true even when every read failed; failure shows only as -1.0 values in the
        // result set.
        return true;
     }

     private double toMB(double bytes) {
         // Divides by 1,048,576 (2^20), so 52,428,800 bytes becomes 50.0 MB.
         return (bytes == -1.0D) ? -1.0D : bytes / 1.048576E06;
     }

     /**
      * When the SNMP command succeeds, the loop keeps the rhs value of the last entry, so if
      * several rows come back the last one wins. This relies on rhs having at least lhs.length
      * entries.
      */
     private double getMeasure(String oidStr) {
         String meas = null;

         if (runSnmpCmdForOid(oidStr)) {
             for (int i = 0; i < lhs.length; i++) {
                 meas = rhs[i];
             }
         }

         // No reply, or an empty one, gives -1.0. A non-numeric reply makes parseDouble throw
         // NumberFormatException, which is not caught here or in executeTest.
         return (meas != null) ? Double.parseDouble(meas) : -1.0D;
     }
}
