/*
 * Reports, per poll, how many object rows were assigned since the previous poll and that count
 * divided by timeSinceLastTest, read from the listStatistics table; lastrow carries the previous
 * cumulative count between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelAssignMgrTest extends SiebelBase {
    //measurement count
    private static final int measureCount = 2;
    /**
     * Previous cumulative count, or -1 when there is none or it was unavailable.
     */
    private double lastrow = -1;

    public SiebelAssignMgrTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable h) {

        String info = "";
        double currentRow = -5;
        double lastRunRow = -5;
        double currentRate = -5;       

        if (!connectToJVM()) {
            closeJVMConn();
            return;
        }

        Hashtable appstatisticshash = getStatistics();
        if (debug) System.out.println("[SiebelAssignMgrTest]Appstatistics=========>" + appstatisticshash);

        if (appstatisticshash == null || appstatisticshash.size() == 0) {
            closeJVMConn();
            return;
        }
        
        closeJVMConn();

        ArrayList measurelist = new ArrayList();

        info = (String)appstatisticshash.get("Number of object rows assigned");
        currentRow = stringtoDouble(info);

        // Both measures stay -5 on the first poll, when either value is unavailable, or when
        // timeSinceLastTest is not positive; for example 100 then 160 rows with timeSinceLastTest
        // 30 gives 60 and 2.
        if (lastrow != -1 && currentRow >= 0 && timeSinceLastTest > 0) {
            lastRunRow = currentRow - lastrow;
            currentRate = lastRunRow / timeSinceLastTest;            
        }

        lastrow = currentRow >= 0 ? currentRow : -1;

        measurelist.add(new Double(lastRunRow));
        measurelist.add(new Double(currentRate));
        if (debug) System.out.println("measurelist======>" + measurelist);
        addNewMeasure(measurelist);
        
        
    }


    /**
     * Runs one poll on a new instance, so both measures come out -5.
     */
    public static void main(String[] args) {        
        Hashtable h = new Hashtable();
        SiebelAssignMgrTest obj = new SiebelAssignMgrTest(args);
        obj.computeMeasures(h);
    }

}
