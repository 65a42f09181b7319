import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TcpNewPortTest extends GenericTest {

    ArrayList arr_DD = new ArrayList();

    public static void main(String[] args) throws Exception {
        TcpNewPortTest t1 = new TcpNewPortTest(args);
        t1.computeMeasures(new Hashtable()); //This Test does not need any data to be passed
    }

    public TcpNewPortTest(String[] args) {
        super(args);
        setMeasureCount(4); //ports in use, total ports, free ports, percentage in use

    }

    // Runs the given command and returns its output lines
    private ArrayList executeCommand(String cmd) {

        EgUtilities util = EgUtilities.createInstance();
        return util.getExecOutputLines(cmd);
    }

    //Function to get the port range size in HPUX
    private double getTotalport_HPUX() {
        double value = 0;
        ArrayList Arrstdout = null;
        // Output index 0 and index 2 are read as the smallest and largest anonymous ports. The
        // range is max minus min, so 49152..65535 gives 16383.
        ArrayList osCommands = executeCommand("/usr/bin/ndd /dev/tcp tcp_smallest_anon_port tcp_largest_anon_port");
        if (osCommands != null && osCommands.size() >= 2) {
            Arrstdout = (ArrayList) osCommands.get(0); //This is a table of values

        }
        if (Arrstdout == null || Arrstdout.size() == 0) {
            return 0;
        }

        //First Goes minimum port value
        double dMinimumPort = Double.valueOf((String) Arrstdout.get(0)).doubleValue();
        double dMaximumPort = Double.valueOf((String) Arrstdout.get(2)).doubleValue();
        value = dMaximumPort - dMinimumPort;

        return value;
    }

    private double getPortinuse_HPUX() {
        double value = 0;
        ArrayList Arrstdout = null;
        ArrayList osCommands = executeCommand("netstat -n");
        // Element 0 of the command result is taken as the stdout lines.
        if (osCommands != null && osCommands.size() >= 2) {
            Arrstdout = (ArrayList) osCommands.get(0); //This is a table of values
        }
        if (Arrstdout == null || Arrstdout.size() == 0) {
            return 0;
        }

        // arrayList used to preserve unique Port NUmbers in Port Use
        ArrayList aListPorts = new ArrayList();
        // Reset each run so the detail rows reflect only this snapshot.
        arr_DD = new ArrayList();
        int iSize = Arrstdout.size();
        for (int i = 0; i < iSize; i++) {

            String strTemp = (String) Arrstdout.get(i);
            if (strTemp == null || strTemp.length() == 0) {
                continue;
            }
            // triming leading and trailing white spaces.
            strTemp = strTemp.trim();


            if (!strTemp.startsWith("tcp")) {
                continue;
            }
            // Display the data which should be updated in DD
            System.out.println("Data:" + strTemp);

            String strPortNumb = "";
            StringTokenizer str = new StringTokenizer(strTemp, " ");
            int iTokens = str.countTokens();
            // The guard checks only for 4 tokens, but Remote and State need 6; shorter lines throw
            // and fail the whole measure.
            if (iTokens >= 4) {
                String Protocol = str.nextToken().trim();
                // skip the receive and send queue columns
                str.nextToken().trim();
                str.nextToken().trim();
                String Local = str.nextToken().trim();
                // Wildcard endpoints contribute no port. A wildcard local address also skips the
                // remote side and the detail row.
                if (Local.startsWith("*.*")) {
                    continue;
                }
                // The port is the text after the last dot, so 10.0.0.1.8080 gives 8080. Ports are
                // counted once across local and remote.
                strPortNumb = Local.substring(Local.lastIndexOf(".") + 1, Local.length());
                if (!isportExists(aListPorts, strPortNumb)) {
                    aListPorts.add(strPortNumb);
                }
                String Remote = str.nextToken().trim();
                if (Remote.startsWith("*.*")) {
                    continue;
                }
                strPortNumb = Remote.substring(Remote.lastIndexOf(".") + 1, Remote.length());
                if (!isportExists(aListPorts, strPortNumb)) {
                    aListPorts.add(strPortNumb);
                }
                String State = str.nextToken().trim();
                String strTemp1 = Protocol + " " + Local + " " + Remote + " " + State;
                if (strTemp1.length() > 0) {
                    arr_DD.add(strTemp1);
                }
            }
        }
        return aListPorts.size();
    }

    private boolean isportExists(ArrayList arrPorts, String strPort) {
        boolean bIsFound = false;
        if (arrPorts == null || arrPorts.size() == 0) {
            return bIsFound;
        }
        bIsFound = arrPorts.contains(strPort);
        return bIsFound;
    }

    public void computeMeasures(Hashtable hashtable) {

        //test-specific initialization
        double ports_inuse = 0;
        double high_port = 0;
        double low_port = 0;
        double portuse_percentage = 0;
        ArrayList summaryData = null;

        //End of test specific Initialization
        try {
            ports_inuse = getPortinuse_HPUX();
            high_port = getTotalport_HPUX();
            low_port = high_port - ports_inuse;
            // A zero range gives Infinity or NaN rather than throwing. Any exception leaves
            // summaryData null, and null is what gets reported.
            portuse_percentage = (ports_inuse / high_port) * 100;
            summaryData = new ArrayList();
            summaryData.add(new Double(ports_inuse));
            summaryData.add(new Double(high_port));
            summaryData.add(new Double(low_port));
            summaryData.add(new Double(portuse_percentage));
        } catch (Exception e) {
            ports_inuse = -5; //Since some exception occured
            high_port = -5;
            low_port = -5;
            portuse_percentage = -5;
        }

        addNewMeasure(summaryData); //Send the summary data as a new measure
    }
}
