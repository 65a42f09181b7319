/*
 * Reports four measures for each Siebel component from the listComponents table: a numeric run
 * state code, the maximum and active process counts, and active over maximum as a percentage. One
 * connection serves the whole poll and is closed before the per-component loop, which works only
 * on the fetched table and passes each list to addNewMeasure under the component's name. Nothing
 * is kept between calls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class SiebelCompStsTest extends SiebelBase {
    //measurement count
    private static final int measureCount = 4;

    public SiebelCompStsTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable h) {
        String info = "";
        String stateinfo = "";
        String maxprcsinfo = "";
        String actvprcsinfo = "";

        int state = -5;
        double postate = -5;
        double actvstate = -5;
        double utilization = -5;

        // Without a connection or any components the poll adds nothing.
        if (!connectToJVM()) {
            closeJVMConn();
            return;
        }

        Hashtable compStshash = getCompStatus();
        if (debug) System.out.println("[SiebelCompStsTest]CompSts=======>" + compStshash);

        if (compStshash == null || compStshash.size() == 0) {
            closeJVMConn();
            return;
        }
        
        closeJVMConn();
            
        if (compStshash != null && compStshash.size() > 0) {
            Enumeration e = compStshash.keys();
            while (e.hasMoreElements()) {
                // Reset for each component so a percentage from the previous component is not
                // reported.
                utilization = -5;
                ArrayList measurelist = new ArrayList();
                String componentName = (String)e.nextElement();
                ArrayList compList = null;
                compList = (ArrayList)compStshash.get(componentName);
                
                // The list layout [state, max processes, active processes] comes from
                // getCompStatus.
                if (compList != null && compList.size() > 0) {
                    stateinfo = (String)compList.get(0);
                    
                    // State names match ignoring case: startingup 0, Online 1, Running 2, offline
                    // 3, shuttingdown 4, shutdown 5, and any other text 6.
                    if (stateinfo.equalsIgnoreCase("startingup"))
                        state = 0;
                    else if (stateinfo.equalsIgnoreCase("Online"))
                        state = 1;
                    else if (stateinfo.equalsIgnoreCase("Running"))
                        state = 2;
                    else if (stateinfo.equalsIgnoreCase("offline"))
                        state = 3;
                    else if (stateinfo.equalsIgnoreCase("shuttingdown"))
                        state = 4;
                    else if (stateinfo.equalsIgnoreCase("shutdown"))
                        state = 5;
                    else
                        state = 6;
                    
                    maxprcsinfo = (String)compList.get(1);
                    actvprcsinfo = (String)compList.get(2);
                    
                    postate = stringtoDouble(maxprcsinfo);
                    actvstate = stringtoDouble(actvprcsinfo);
                    
                    // Utilization needs both counts positive; for example 3 active of 12 maximum
                    // gives 0.25 times 100, that is 25, while an idle component with 0 active
                    // keeps -5.
                    if (postate > 0 && actvstate > 0) {
                        utilization = actvstate/postate;
                        utilization = utilization * 100;
                    }
                }
                
                
                // Measure order is state, maximum, active, utilization.
                measurelist.add(new Double(state));
                measurelist.add(new Double(postate));
                measurelist.add(new Double(actvstate));
                measurelist.add(new Double(utilization));
                if (debug) System.out.println("[SiebelCompStsTest]info=====>" + componentName + "measurelist======>" + measurelist);
                addNewMeasure(componentName, measurelist);
            }
        }
    }
                
        
                

    public static void main(String[] args) {        
        Hashtable h = new Hashtable();
        SiebelCompStsTest obj = new SiebelCompStsTest(args);
        obj.computeMeasures(h);
    }

}
