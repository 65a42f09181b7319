import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reports accepted calls, rejected calls and the rejected percentage parsed from a log, and keeps
 * the raw lines for SmAdminTest_DD.
 */
public class SmAdminTest extends EgSmTestMeasures {
    private String s_logOption = "";
    private String s_filePath = "";
    private ArrayList al_ddData = null;
    private ArrayList al = new ArrayList();
    
    public SmAdminTest(String args[]) {
        super(args);
        
        this.setMeasureCount(3);    // accepted, rejected, rejected%
        s_logOption = getValueForParam("logOption");
        s_filePath = getValueForParam("Path");
    }
    
    public void computeMeasures(Hashtable params) {
        try {
            // Only the "logFile" option is handled. Any other value sends no measures at all.
            if(s_logOption.equalsIgnoreCase("logFile")) {
                al.add(s_logOption);
                al.add(s_filePath); 
                al.add("smadmintest");      // agentMode is needed for SmAdminTest_DD
                ArrayList al_smMetrics = getSmMetrics(al);          // Get the measures
                
                // getSmMetrics must return exactly two lists: the parsed counts first, then the
                // detailed log lines.
                if(al_smMetrics == null || al_smMetrics.size() != 2 ) {
                    // Clearing the detail lines keeps the drill-down from uploading lines left
                    // over from an earlier run.
                    al_ddData = null;
                    sendMinusOne();        // Data could not be parsed correctly.. return -1 for all measures
                    return;
                }

                ArrayList al_ResultsFromParsing = (ArrayList)al_smMetrics.get(0);
                if (al_ResultsFromParsing == null || al_ResultsFromParsing.size() == 0) {
                    al_ddData = null;
                    sendMinusOne();
                    return;
                }
                al_ddData = (ArrayList)al_smMetrics.get(1);
                ArrayList al_SendResults = null;

                // If there is a file rollover event....this is indicated by the first element in "al_ResultsFromParsing" being equal to 1
                // Some sort of magic number...all zeroes will be sent.
                if(al_ResultsFromParsing.size() == 1 && ((String)al_ResultsFromParsing.get(0)).equals("1")) {
                    sendZeros();        // Send '0.0' for all the 3 measures
                    return;
                } // a zero indication that the log file is changing

                else if(al_ResultsFromParsing.size() == 2) {
                    al_SendResults = new ArrayList();   // This holds all the measure values
                    double acceptedCalls,rejectedCalls;
                    acceptedCalls = ((Double)al_ResultsFromParsing.get(0)).doubleValue();
                    rejectedCalls = ((Double)al_ResultsFromParsing.get(1)).doubleValue();

                    double totalCalls = acceptedCalls + rejectedCalls;
                    al_SendResults.add(new Double(acceptedCalls));
                    al_SendResults.add(new Double(rejectedCalls));
                    // A zero total reports 0.0 instead of dividing by zero. For example, 90
                    // accepted and 10 rejected give 10.0.
                    if(totalCalls > 0.0) {
                        double div = (rejectedCalls/totalCalls)*100;
                        al_SendResults.add(new Double(div));
                    } else {
                        al_SendResults.add(new Double(0.0));
                    }
                    
                    addNewMeasure(al_SendResults);  // Finally.... Send data for the three measures to the reporting engine!
                    al_SendResults = null;
                    return;
                } else {            // No enough data for the 3 measures
                    sendMinusOne();
                    return;
                } 
            } else {
                System.out.println("Some other value for \"logOption\" config parameter....");		
            }
        } catch (Exception e) {
            // Exceptions are only printed, and no measure values are sent for that run.
            e.printStackTrace();
        }	
    }
    
    
    public void stopTest() {
        if(al == null || al.size() == 0) return;            // Incase stopTest is called without an initTest
        stopTest(al);
    }

    public void sendMinusOne() {
        ArrayList al_minusOnes = new ArrayList();
        for(int i=0;i<3;i++) al_minusOnes.add(new Double(-1.0));
        addNewMeasure(al_minusOnes);
    }
    
    public void sendZeros() {
        ArrayList al_minusOnes = new ArrayList();
        for(int i=0;i<3;i++) al_minusOnes.add(new Double(0.0));
        addNewMeasure(al_minusOnes);
    }

    public ArrayList getDDData() {
        // An empty list is returned as null, so the drill-down handles it the same way as no data.
        if(al_ddData == null || al_ddData.size() == 0) return null;
        return al_ddData;
    }
}
