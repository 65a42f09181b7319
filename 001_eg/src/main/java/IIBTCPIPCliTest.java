/*
 * Turns TCPIP client node statistics into seven measures per key by comparing each poll with the
 * one before it. computeMeasures calls the inherited setData and getData, then reads a seven-value
 * list for each key. Open connections are reported as they stand, closed and failed connections as
 * the change since the previous poll, and messages and bytes received and sent as rates over the
 * inherited timeSinceLastTest. The first poll, having no earlier snapshot, reports -5 for every
 * measure, and each poll's table is kept in prevhash as the next baseline. main repeats this every
 * 120 seconds without end.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBTCPIPCliTest extends IIBResourceStatisticsBase {

    // number of measures returned by the tests for TCPIP Client Nodes record
    // numbers for the TCPIP Client Nodes flows.
    private static final int TCP_IP_CLIENT_NODES_STAT_MEASURE_COUNT = 7;

    /**
     * Baseline from the previous poll that returned data; it starts empty, which sends the first
     * poll down the -5 branch.
     */
    public Hashtable prevhash = new Hashtable();

    /**
     * Arguments go to the base class unchanged; the measure count of seven matches the seven
     * values each branch of computeMeasures adds.
     */
    public IIBTCPIPCliTest(String[] args) {

        super(args);

        // change the number of tests returned by this class
        setMeasureCount(TCP_IP_CLIENT_NODES_STAT_MEASURE_COUNT);
    }

    /**
     * Compute measures for Statistics accounting data
     * 
     */
    public void computeMeasures(Hashtable params) {

        setData();

        Hashtable currhash = new Hashtable();

        // An empty or null result returns before prevhash is touched, so the older baseline stays
        // in place for the next poll.
        currhash = getData("TCPIPClientNodes");

        // first check for empty
        if ((currhash == null) || (currhash.size() == 0) || currhash.isEmpty()) {
            return;
        }

        String key = "";

        if (currhash != null) {
            Enumeration en = currhash.keys();
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                // Once a baseline exists, a key absent from either table produces no measure at
                // all, rather than -5 values.
                if ((prevhash != null) && (prevhash.size() > 0)) {

                    ArrayList prevlist = (ArrayList) prevhash.get(key);
                    ArrayList currentlist = (ArrayList) currhash.get(key);
                    if ((prevlist == null) || (currentlist == null)) {
                        // don't print anything at all
                        continue;
                    }
                    
                    // Index 0 is reported as a current level, not as a difference.
                    double openConnections =((Double) currentlist.get(0)).doubleValue();
                    
                    double currClosedConnections = ((Double) currentlist.get(1)).doubleValue();
                    double prevClosedConnections = ((Double) prevlist.get(1)).doubleValue();
                    // Example: 10 closed connections last poll and 14 now report 4; a current
                    // count below the previous one gives a negative result.
                    double closedConnections = currClosedConnections - prevClosedConnections; 
                    
                    double currFailedConnections = ((Double) currentlist.get(2)).doubleValue();
                    double prevFailedConnections = ((Double) prevlist.get(2)).doubleValue();
                    double failedConnection =  currFailedConnections - prevFailedConnections;
                    
                    // Indexes 3 to 6 are divided by timeSinceLastTest without subtracting the
                    // previous value.
                    double messagesReceived = ((Double) currentlist.get(3)).doubleValue();
                    double messagesSent = ((Double) currentlist.get(4)).doubleValue();                                      
                    double bytesReceived = ((Double) currentlist.get(5)).doubleValue();
                    double bytesSent = ((Double) currentlist.get(6)).doubleValue();
                    
                    double messageReceivedRate = 0;
                    double messageSentRate = 0;
                    double bytesReceivedRate = 0;
                    double bytesSentRate = 0;
                                        
                    // Example: 600 messages received with timeSinceLastTest of 120 gives a rate of
                    // 5; zero or below sets all four rates to -5 instead of dividing.
                    if(timeSinceLastTest > 0){
                    	messageReceivedRate =  messagesReceived / timeSinceLastTest;
                    	messageSentRate = messagesSent / timeSinceLastTest;
                    	bytesReceivedRate = bytesReceived / timeSinceLastTest;
                    	bytesSentRate = bytesSent / timeSinceLastTest;                    		
                    }else{
                    	printOut ("WARNING : timeSinceLastTest value less than zero ");
                    	messageReceivedRate = -5;
                    	messageSentRate = -5;
                    	bytesReceivedRate = -5;
                    	bytesSentRate = -5;
                    }

                    if (debug) {
                        printOut(" openConnections ======>" + openConnections);
                        printOut(" closedConnections ======>" + closedConnections);
                        printOut(" failedConnection ======>" + failedConnection);
                        printOut(" messageReceivedRate ======>" + messageReceivedRate);
                        printOut(" messageSentRate =====>" + messageSentRate);
                        printOut(" bytesReceivedRate ======>" + bytesReceivedRate);
                        printOut(" bytesSentRate ======>" + bytesSentRate);
                    }

                    // The add order is the measure order: open, closed, failed, then the four
                    // rates.
                    ArrayList measurelist = new ArrayList();
                    
                    measurelist.add(new Double(openConnections));
                    measurelist.add(new Double(closedConnections));
                    measurelist.add(new Double(failedConnection));
                    measurelist.add(new Double(messageReceivedRate));
                    measurelist.add(new Double(messageSentRate));
                    measurelist.add(new Double(bytesReceivedRate));
                    measurelist.add(new Double(bytesSentRate));

                    if (debug) {
                        printOut(" key1====>" + key + " value1===>" + measurelist);
                    }
                    addNewMeasure(key, measurelist);
                } else {
                    // Seven -5 entries, one per measure, so the list length matches the measure
                    // count.
                    ArrayList al = new ArrayList();
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    al.add(new Double(-5));
                    if (debug) {
                        printOut("NotAvaliablevalue key==>" + key + " value===>" + al);
                    }
                    addNewMeasure(key, al);
                }
            }
            // Runs after every key is handled, so the whole current table becomes the next
            // baseline, keys skipped above included.
            prevhash = currhash;
            if (debug) {
                printOut("previoushash======>" + prevhash);
            }
        } else {
            return;
        }
    }
    
    public static void main(String[] args) {
        IIBTCPIPCliTest obj = new IIBTCPIPCliTest(args);
       
        while (true) {
            Hashtable dummy = new Hashtable();

            // now do the requested tests
            obj.computeMeasures(dummy);
            try {
                // Sleeps 120000 ms between polls; an interrupt is only printed and the loop goes
                // on.
                Thread.sleep(120*1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }    
}
