import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * DominoNetTest class executes SnmpGet commands to get network
 * information per port in Domino server
 *
 */
public class DominoNetTest extends EgSnmpTest {
    public static final boolean verbose = false;

    private static int bytesRcvdRateIndex = 0;
    private static int bytesSentRateIndex = 1;
    private static int inboundSessionRateIndex = 2;
    private static int outboundSessionRateIndex = 3;
    private static int dropSessionRateIndex = 4;
    private static int concurrSessionLimitIndex = 5;

    private double bytesRcvdRate = -1.0D;
    private double bytesSentRate = -1.0D;
    private double inboundSessionRate = -1.0D;
    private double outboundSessionRate = -1.0D;
    private double dropSessionRate = -1.0D;
    private long concurrSessionLimit = -1L;

    private ArrayList arrByteRcvd = null;
    private ArrayList arrByteSent = null;
    private ArrayList arrInSess = null;
    private ArrayList arrOutSess = null;
    private ArrayList arrDropSess = null;

    /**
     * The previous-value lists are kept parallel to arrPortNames: position n in each holds the
     * last counters of the port named at position n.
     */
    private ArrayList prevArrByteRcvd = new ArrayList();
    private ArrayList prevArrByteSent = new ArrayList();
    private ArrayList prevArrInSess = new ArrayList();
    private ArrayList prevArrOutSess = new ArrayList();
    private ArrayList prevArrDropSess = new ArrayList();

    private ArrayList arrPortNames = new ArrayList();

    private String portName = "";
    private long bytesRcvd = -1L;
    private long bytesSent = -1L;
    private long inboundSession = -1L;
    private long outboundSession = -1L;
    private long dropSession = -1L;
    private int entry = 0;

    private static String bytesRcvdOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.3";
    private static String bytesSentOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.4";
    private static String inboundSessionOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.5";
    private static String outboundSessionOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.6";
    private static String dropSessionOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.11";
    private static String concurrSessionLimitOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.7";

    //used to get all registered port names
    private static String portNameOid = ".1.3.6.1.4.1.334.72.1.1.7.6.1.2";


    public DominoNetTest(String[] arg) {
        super(arg);
        numOutputFields = 6; //six dimensions are collected

        if (arg.length < 2 || !(arg[0].equalsIgnoreCase("-host"))) {
            System.err.println("Usage: DominoNetTest -host <targetHost> " +
                               "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
            System.exit(-1);
        }

        targetHost = new String(arg[1]);

        if (arg.length > 2) {
            int i = 2;

            while (i < arg.length) {
                if (arg[i].equalsIgnoreCase("-port")) {
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoNetTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    portNo = new String(arg[i]);
                } else if (arg[i].equalsIgnoreCase("-snmpPort")) {
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoNetTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    snmpPortNo = new String(arg[i]);
                } else if (arg[i].equalsIgnoreCase("-snmpCommunity")) {
                    ++i; //go to next item

                    if (i >= arg.length) {
                        System.err.println("Usage: DominoNetTest -host <targetHost> " +
                                           "-port <port>" + "-snmpPort <snmpPort> -snmpCommunity <community>");
                        return;
                    }

                    community = new String(arg[i]);
                }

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

        String hostAddr = "192.168.10.40";
        String SNMPPort = "161";
        String SNMPComm = "public";

        innerArg[0] = "-host";
        innerArg[1] = hostAddr;
        innerArg[2] = "-snmpPort";
        innerArg[3] = SNMPPort;
        innerArg[4] = "-snmpCommunity";
        innerArg[5] = SNMPComm;

        DominoNetTest test = new DominoNetTest(innerArg);

        try {
            for (int i = 0; i < 4; i++) {
                test.executeTest();

                Thread.sleep(5000L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * run SnmpGet command for the port names and all 6 OIDs, and then
     * return the value to caller
     *
     */
    public boolean executeTest() {
        initTest();

        String siteNameString = new StringBuffer().append(siteName).
                                append(siteAndInfoSeparator).
                                append(infoFieldSeparator).toString();

        //declare arrays of longs to save intermediate data from getMeasure method
        String prtName = "";
        Object prtNameObj = null;
        String infoStr1 = "";
        ArrayList prtNames = null;
        long[] byteRcvdArr = null;
        long[] byteSentArr = null;
        long[] inSessArr = null;
        long[] outSessArr = null;
        long[] dropSessArr = null;
        long[] concurSessLimitArr = null;

        // All OID walks are assumed to return rows in the same port order, so index i in each
        // array refers to the i-th port name.
        prtNames = getPortNames(portNameOid);


        byteRcvdArr = getMeasure(bytesRcvdOid);
        byteSentArr = getMeasure(bytesSentOid);
        inSessArr = getMeasure(inboundSessionOid);
        outSessArr = getMeasure(outboundSessionOid);
        dropSessArr = getMeasure(dropSessionOid);
        concurSessLimitArr = getMeasure(concurrSessionLimitOid);

        if ((prtNames != null) && (prtNames.size() > 0)) {
            for (int i = 0; i < prtNames.size(); i++) {
                prtName = ((String) prtNames.get(i)).trim();

                infoStr1 = siteNameString + prtName;

                //take the values at the current port's index when all six arrays are available
                if ((byteRcvdArr != null) && (byteSentArr != null) &&
                    (inSessArr != null) && (outSessArr != null) &&
                    (dropSessArr != null) && (concurSessLimitArr != null)) {
                    // An array shorter than the port list throws ArrayIndexOutOfBoundsException
                    // here.
                    bytesRcvd = byteRcvdArr[i];
                    bytesSent = byteSentArr[i];
                    inboundSession = inSessArr[i];
                    outboundSession = outSessArr[i];
                    dropSession = dropSessArr[i];
                    concurrSessionLimit = concurSessLimitArr[i];
                } else {
                    // no current counters: report unknown and forget this port's previous counters
                    entry = arrPortNames.indexOf(prtName);
                    if (entry != -1) {
                        arrPortNames.remove(entry);
                        prevArrByteRcvd.remove(entry);
                        prevArrByteSent.remove(entry);
                        prevArrInSess.remove(entry);
                        prevArrOutSess.remove(entry);
                        prevArrDropSess.remove(entry);
                    }
                    addValueToResultSet(infoStr1, bytesRcvdRateIndex, -1.0);
                    addValueToResultSet(infoStr1, bytesSentRateIndex, -1.0);
                    addValueToResultSet(infoStr1, inboundSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, outboundSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, dropSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, concurrSessionLimitIndex, -1.0);
                    continue;
                }

                // Ports are matched by trimmed name, not by position, so a port that appears or
                // moves between runs still finds its own previous counters.
                entry = arrPortNames.indexOf(prtName);

                // if this is the first execution, initialize this new port name
                // in the array lists used to store cumulative values.
                if (entry == -1) {
                    arrPortNames.add(prtName);

                    //initialize previous arrays here; when enter first time
                    prevArrByteRcvd.add(new Long(bytesRcvd));
                    prevArrByteSent.add(new Long(bytesSent));
                    prevArrInSess.add(new Long(inboundSession));
                    prevArrOutSess.add(new Long(outboundSession));
                    prevArrDropSess.add(new Long(dropSession));

                    addValueToResultSet(infoStr1, bytesRcvdRateIndex, -1.0);
                    addValueToResultSet(infoStr1, bytesSentRateIndex, -1.0);
                    addValueToResultSet(infoStr1, inboundSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, outboundSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, dropSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, concurrSessionLimitIndex, -1.0);
                }
                //if time since last test is less than 0.0 seconds
                else if(timeSinceLastTest < 0.0){
                    addValueToResultSet(infoStr1, bytesRcvdRateIndex, -1.0);
                    addValueToResultSet(infoStr1, bytesSentRateIndex, -1.0);
                    addValueToResultSet(infoStr1, inboundSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, outboundSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, dropSessionRateIndex, -1.0);
                    addValueToResultSet(infoStr1, concurrSessionLimitIndex, -1.0);
                }
		else {
                // if not first time, get old data out;
                // data will definitely not be null and old cumulative datas
                // will be available;
                //even the port has changed, the index in Arraylist will be
                //guarentteed to be correct;
                    long Rcvd = ((Long) prevArrByteRcvd.get(entry)).longValue();
                    long Sent;

                    Sent = ((Long) prevArrByteSent.get(entry)).longValue();
       			long inSess = ((Long) prevArrInSess.get(entry)).longValue();
                    long outSess = ((Long) prevArrOutSess.get(entry)).longValue();
                    long dropSess = ((Long) prevArrDropSess.get(entry)).longValue();

                    // calculate the rate
                    bytesRcvdRate = (bytesRcvd - Rcvd) / timeSinceLastTest;
                    bytesRcvdRate = (bytesRcvdRate < 0) ? -1.0 : bytesRcvdRate;

                    bytesSentRate = (bytesSent - Sent) / timeSinceLastTest;
                    bytesSentRate = (bytesSentRate < 0) ? -1.0 : bytesSentRate;

                    inboundSessionRate = (inboundSession -
                                             inSess) / timeSinceLastTest;
                    inboundSessionRate = (inboundSessionRate < 0) ? -1.0 : inboundSessionRate;

                    outboundSessionRate = (outboundSession -
                                              outSess) / timeSinceLastTest;
                    outboundSessionRate = (outboundSessionRate < 0) ? -1.0 : outboundSessionRate;

                    dropSessionRate = (dropSession - dropSess) /
                                      timeSinceLastTest;
                    dropSessionRate = (dropSessionRate < 0) ? -1.0 : dropSessionRate;

                    //keep the current counters for the next round
                    prevArrByteRcvd.set(entry, new Long(bytesRcvd));
                    prevArrByteSent.set(entry, new Long(bytesSent));
                    prevArrInSess.set(entry, new Long(inboundSession));
                    prevArrOutSess.set(entry, new Long(outboundSession));
                    prevArrDropSess.set(entry, new Long(dropSession));

                    //put the information in the ResultSet
                    addValueToResultSet(infoStr1, bytesRcvdRateIndex, bytesRcvdRate);
                    addValueToResultSet(infoStr1, bytesSentRateIndex, bytesSentRate);
                    addValueToResultSet(infoStr1, inboundSessionRateIndex,
                                        inboundSessionRate);
                    addValueToResultSet(infoStr1, outboundSessionRateIndex,
                                        outboundSessionRate);
                    addValueToResultSet(infoStr1, dropSessionRateIndex, dropSessionRate);
                    addValueToResultSet(infoStr1, concurrSessionLimitIndex,
                                        concurrSessionLimit);
               }
          }
          updateAllResultSets(true);
       } else {
         //no port names available
         updateAllResultSets(true);
       }

       return true;
    }

    /**
     * Returns one value per row, or null if the command fails; a row that is not a whole number
     * throws NumberFormatException out of executeTest.
     */
    private long[] getMeasure(String oidStr) {
        long[] measArr = null;

        if (runSnmpCmdForOid(oidStr)) {
            measArr = new long[rhs.length];

            for (int i = 0; i < lhs.length; i++) {
                measArr[i] = Long.parseLong(rhs[i]);
            }
        }

        return (measArr != null) ? measArr : null;
    }

    /*
     * To convert a string of hex digit pairs into chars; returns the input
     * unchanged if it cannot be converted
     */
    public String convert(String msg) {
        int index = 0;

        byte[] bytes = msg.getBytes();
        StringBuffer strB = new StringBuffer();

        while (index < bytes.length) {
            try {
                int pcc = Integer.parseInt(new String(bytes, index, 2), 16);
                strB.append((char) pcc);
            } catch (Exception e) {
                return msg;
            }
            index += 2;
        }

        return strB.toString();
    }

    /*
     * To compose names of all the ports on this server in arrayList
     */
    private ArrayList getPortNames(String oidStr) {
        ArrayList prtNames = new ArrayList();
        String prtName = "";


        //run SnmpGet Command; if runSnmpCmdForOid() fails, an empty list is
        //returned; a null value in the result returns null to user;

        if (runSnmpCmdForOid(oidStr)) {
            for (int i = 0; i < lhs.length; i++) {
                if (rhs[i] == null) {
                    return null;
                }
                // Spaces are removed first so that space-separated hex pairs such as "41 42" can
                // be decoded.
                prtName = convert(removeSpace(rhs[i]));

                // get rid of space at the end here
                prtNames.add(prtName.trim());
            }
        }

        return prtNames;
    }

    //Implement method removeSpace(),which will get rid of all empty spaces in the
    //huge string retrived from Agent;

    private String removeSpace(String str) {
        StringTokenizer st = new StringTokenizer(str, " ");
        StringBuffer sb = new StringBuffer();

        while (st.hasMoreTokens()) {
            sb.append(st.nextToken());
        }

        return sb.toString();
    }
}
