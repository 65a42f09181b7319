/*
 * Checks TCP reachability for a list of ports and reports availability and response time for each
 * entry. computeMeasures reads "targetPorts" and an optional "timeout" in seconds from the options
 * table, and splits each entry into a display name, an optional host and a port. It probes each
 * entry with doesSocketExist, which creates a TcpHelperThread and polls its done and status fields
 * in short sleeps until it finishes or timeOut passes. Runs configured with a named instance
 * return without measuring.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TcpConnectionTest extends GenericTest {

    String strhost = null;
    String strport;
    boolean isInstance = false;
    private int i_availability;
    private double responseTime;
    private int intPort = 0;
    /**
     * The probe timeout is in milliseconds: 15 seconds unless the options give "timeout".
     */
    private int timeOut = 15000;
    TcpHelperThread ph;
    private static int measureCount = 2; //one for the availability, one for the response time

    /**
     * Failure value used in passive mode: -5 when isPassive is set, otherwise 0.
     */
    private int defValue = 0;

    public TcpConnectionTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        real_sid = getValueForParam("info");
        String instance = getValueForParam("instance");
        // A missing, empty, "none" or "default" instance means a single test. Any other value
        // marks an instance run, which skips measuring.
        if (instance == null || instance.length() == 0 || instance.equalsIgnoreCase("none") || instance.equalsIgnoreCase("default")) {  // Singleton Test
            isInstance = false;
        } else {
            isInstance = true;
        }

        if (isInstance) {
            isDynamicInfoTest = true;
        }
        if (isPassive) {
            defValue = -5;
        } else {
            defValue = 0;
        }
    }

    public static void main(String[] args) throws Exception {
        TcpConnectionTest t1 = new TcpConnectionTest(args);
        t1.computeMeasures(new Hashtable()); //This Test does not need any data to be passed
    }

    public void computeMeasures(Hashtable hashtable) {
        if (isInstance) {
            return;
        } //Check if the target host and port are set
        if (targetHost == null || portNo == null || targetHost.equals("") || portNo.equals("")) {
            setErrorMessage("Unexpected values for target host or target port");
            return;
        }

        // The entries are comma-separated, each in the form "port", "name:port" or
        // "name:host:port".
        String targetPorts = (String) hashtable.get("targetPorts"); //Retrieving the ports to check
        if (targetPorts == null || targetPorts.equals("")) {
            return;
        } // Timeout in seconds, if given
        String timeout = (String) hashtable.get("timeout");
        if (timeout != null) {
            try {
                // Seconds are converted to milliseconds. A non-numeric value keeps the current
                // timeOut.
                timeOut = Integer.parseInt(timeout) * 1000;
            } catch (Exception e) {
            }
        }
        StringTokenizer st = new StringTokenizer(targetPorts, ",");
        String[] portArr = new String[st.countTokens()];
        String[] nameArr = new String[st.countTokens()];

        // The name is the text before the first colon and the port field is the rest. For example,
        // "web:hostA:80" gives the name "web" and the port field "hostA:80". An entry without a
        // colon uses the port as its name.
        for (int ii = 0; ii < portArr.length; ii++) {
            String tmp = st.nextToken().trim();
            int in = tmp.indexOf(':');
            if (in < 0) {
                portArr[ii] = tmp;
                nameArr[ii] = tmp;
            } else {
                nameArr[ii] = tmp.substring(0, in);
                portArr[ii] = tmp.substring(in + 1);
            }
        }

        for (int ii = 0; ii < portArr.length; ii++) {
            // The last colon separates an optional host: "hostA:80" gives host "hostA" and port
            // "80". Without a colon, the configured targetHost is used.
            int in = portArr[ii].lastIndexOf(':');
            String targHost = targetHost;
            if (in >= 0) {
                targHost = portArr[ii].substring(0, in);
                portArr[ii] = portArr[ii].substring(in + 1);
            }
            try {
                // An entry whose port is not an integer is skipped and produces no measure.
                intPort = Integer.parseInt(portArr[ii]);
            } catch (Exception ex) {
                continue;
            }

            long d1, d2;

            d1 = System.currentTimeMillis();

            if (doesSocketExist(targHost, intPort)) {
                d2 = System.currentTimeMillis();
                i_availability = 100;
                // The elapsed time includes the few-millisecond polling granularity of
                // doesSocketExist.
                responseTime = d2 - d1;
                ArrayList summaryData = new ArrayList(2);
                summaryData.add(new Double(i_availability));
                // For example, 250 ms is reported as 0.25.
                summaryData.add(new Double(responseTime / 1000.0)); //Conversion from ms to sec
                addNewMeasure(nameArr[ii], summaryData);
            } else {
                // In passive mode both values fall back to defValue (-5). Active mode reports
                // availability 0 and response time -1. Neither value is scaled to seconds.
                if (isPassive) {
                    i_availability = defValue;
                    responseTime = defValue;
                } else {
                    i_availability = 0;
                    responseTime = -1;
                }
                ArrayList summaryData = new ArrayList(2);
                summaryData.add(new Double(i_availability));
                summaryData.add(new Double(responseTime));
                addNewMeasure(nameArr[ii], summaryData);
                continue;
            }
        }

    }

    private boolean doesSocketExist(String strTmpHost, int portNo) {
        // A new helper replaces ph for every probe. It is given the host, port and the current
        // timeOut.
        ph = new TcpHelperThread(strTmpHost, portNo, timeOut);
        long timeToWaitSoFar, startTime;
        long timeToLeep; //Milliseconds
        timeToLeep = 3L;
        // The clock is re-read on every fifth iteration. In between, the elapsed time is estimated
        // by adding the sleep length.
        int talkativeness = 5; //Every 5 iterations, system time will be rechecked
        timeToWaitSoFar = 0L;
        startTime = System.currentTimeMillis();
        for (int i = 0; true; ) {
            suspendForPeriod(timeToLeep);
            if (ph.done) {
                return ph.status;
            }
            if (++i >= talkativeness) { //It's time to check
                i = 0;
                timeToWaitSoFar = System.currentTimeMillis() - startTime;
            } else {
                timeToWaitSoFar += timeToLeep;
            }
            if (timeToWaitSoFar >= timeOut) { // Timed out
                ph.interrupt();
                Thread.yield(); //Let the other threads run
                ph = null;
                return false;
            }
            long newTimeToLeep = timeToLeep;
            // The final sleep is shortened so polling does not overshoot timeOut. With timeOut
            // 15000 and 14998 ms elapsed, the sleep becomes 2 ms.
            if (timeOut - timeToWaitSoFar < newTimeToLeep) {
                newTimeToLeep = timeOut - timeToWaitSoFar;
            }
            timeToLeep = newTimeToLeep;
            if (timeToLeep > 0L) {
                continue;
            }
            ph.interrupt();
            Thread.yield(); //Let the other threads run
            ph = null;
            return false;
        }
    }

    private void suspendForPeriod(long l) {
        long l1;
        // If the sleep returns early or is interrupted, the method sleeps again for the remainder
        // until the full period has passed.
        for (l1 = System.currentTimeMillis() + l; l > 0L; l = l1 - System.currentTimeMillis()) {
            try {
                Thread.sleep(l);
            } catch (Exception ee) {
            }
        }
    }

}
