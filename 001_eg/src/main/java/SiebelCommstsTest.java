/*
 * Reports, per poll, the rise in the Events Processed statistic since the previous poll and the
 * Events Processed Rate value as the statistics table gives it; lastprocessed keeps the previous
 * cumulative count between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelCommstsTest extends SiebelBase {
    //measurement count
    private static final int measureCount = 2;
    /**
     * Previous cumulative count; it starts at -1 and holds -5 after a poll where the value was
     * unavailable, and both block the next delta.
     */
    private double lastprocessed = -1;

    public SiebelCommstsTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable h) {

        String info = "";
        String processedinfo = "";
        String rate = "";

        double processed = -5;
        double lastRunProcessed = -5;
        double currentRate = -5;
        


        if (!connectToJVM()) {
            closeJVMConn();
            return;
        }

        Hashtable appstatisticshash = getStatistics();
        if (debug) System.out.println("[SiebelCommstsTest]Appstatistics============>" + appstatisticshash);

        if (appstatisticshash == null || appstatisticshash.size() == 0) {
            closeJVMConn();
            return;
        }
        
        closeJVMConn();

        ArrayList measurelist = new ArrayList();
        processedinfo = (String)appstatisticshash.get("Events Processed");
        rate = (String)appstatisticshash.get("Events Processed Rate");
        // A missing rate is reported as -5.
        if (rate == null) rate = "-5.0";

        processed = stringtoDouble(processedinfo);

        // For example 500 then 530 events give 30; otherwise the delta stays -5.
        if (lastprocessed >= 0 && processed >= 0) {
            lastRunProcessed = processed - lastprocessed;

        }

        // Stored even when unavailable, so a gap costs the following poll its delta too.
        lastprocessed = processed;



        measurelist.add(new Double(lastRunProcessed));
        measurelist.add(new Double(rate));
        if (debug) System.out.println("[SiebelCommstsTest]measurelist======>" + measurelist);
        addNewMeasure(measurelist);
                
        
    }

    public static void main(String[] args) {        
        Hashtable h = new Hashtable();
        SiebelCommstsTest obj = new SiebelCommstsTest(args);
        obj.computeMeasures(h);
    }

}
