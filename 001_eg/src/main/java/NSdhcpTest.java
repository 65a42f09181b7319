/*
 * Counts DHCP-related events in a log file and reports them as four measures. The constructor
 * reads the log path, search string and search index from the test parameters. computeMeasures
 * passes these to collectValues, then takes the lines from getNewUpdatedLines and sorts each one
 * into a list by the first event marker it contains. The sizes of the four lists become the
 * measures. NSdhcpTest_DD later reads these same lists to build its detail rows, and freeTest
 * replaces them with empty ones.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NSdhcpTest extends NSLogBase{

    String logFilePath = "";
    String searchString= "";
    String searchStringIdx= "";
    /**
     * Stays 0 when search_string_index is blank or not a number, because the parse failure in the
     * constructor is swallowed.
     */
    int searchIdx = 0;
    
    /**
     * Each list holds the text that follows its marker, one entry per matching line. The lists are
     * fields rather than locals so NSdhcpTest_DD can read them through the test instance; they
     * keep growing until freeTest resets them.
     */
    ArrayList dd_dhcpInvalid= new ArrayList();
    
    ArrayList dd_dhcpAcquiresLease = new ArrayList();
    ArrayList dd_dhcpReleaseLease = new java.util.ArrayList();
    ArrayList dd_pbrDependent = new ArrayList();
    
    
     public NSdhcpTest(String [] args ){
        super(args);
        isNewDynamicInfoTest=true;
        needAgentlessDD=true;
        fixedTestPeriod =true;
        logFilePath = getValueForParam("log_file_path");
        searchString = getValueForParam("search_string").trim();
        searchStringIdx = getValueForParam("search_string_index").trim();
        try{
        searchIdx = Integer.parseInt(searchStringIdx); 
        }catch(Exception e){}
        
      // An empty, "NULL" or "none" path is only logged. The test is still built, and the bad path
      // is still handed to collectValues on each run.
      if ((logFilePath == null) || (logFilePath.trim().length()==0) ||(logFilePath.equalsIgnoreCase("NULL")) ||(logFilePath.equalsIgnoreCase("none")) ) {
		logToErrorFile("Error", this.entity, "NetScalar : logFilePath is not valid ..");
            }
      
    }    
    
    
    public void computeMeasures(java.util.Hashtable keys){
	ArrayList measures = new ArrayList();
	boolean status =true;
        try {
            status = this.collectValues(logFilePath, this.searchString, this.searchIdx);
                // On a failed collection nothing is passed to addNewMeasure, so this run reports
                // no values at all.
                if (status == false) {
                    System.out.println(reportingName + "[NSdhcpTest] Unable to collect data");
                    return;
                }    
            ArrayList filteredLines = this.getNewUpdatedLines(reportingName);
            
            if ((filteredLines != null) && (filteredLines.size()>0)){
                    // The else-if chain puts each line into at most one list: the first marker
                    // found, in the order invalid, acquire, release, PBR.
                    for (int i = 0; i < filteredLines.size(); i++) {
                    String line = (String) filteredLines.get(i);  
                        //type(0=\"Invalid DHCP server\");
                        if (line.indexOf("DHCPSVRERR")>-1){
                            String name=line.substring(line.indexOf("DHCPSVRERR")+"DHCPSVRERR".length());
                            dd_dhcpInvalid.add(name);
                        }//type(1=\"DHCP acquires lease\");
                        else if (line.indexOf("DHCPCAQUIRE")>-1){
                            String name=line.substring(line.indexOf("DHCPCAQUIRE")+"DHCPCAQUIRE".length());
                            dd_dhcpAcquiresLease.add(name);
                        }//type(2=\"DHCP release lease\"); 
                        else if (line.indexOf("DHCPCRELEASE")>-1){
                            String name=line.substring(line.indexOf("DHCPCRELEASE")+"DHCPCRELEASE".length());
                            dd_dhcpReleaseLease.add(name);
                        }
                        //type(3=\"PBR Dependent on DHCP\");
                        else if (line.indexOf("DHCPCDEPENDPBR")>-1){
                            String name=line.substring(line.indexOf("DHCPCDEPENDPBR")+"DHCPCDEPENDPBR".length());
                            dd_pbrDependent.add(name);
                        }    
                    }    
            }
        
        }    
        catch (Exception e) {
         String errMsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
         // After an exception the measures below are still reported, using whatever the lists held
         // when it was thrown.
         logToErrorFile("Error", this.entity, errMsg);
        }
            // The order of the adds fixes the measure order: invalid, acquire, release, PBR. An
            // empty list gives 0.0, the same as its size would.
            if((dd_dhcpInvalid!=null) && (dd_dhcpInvalid.size()>0))
                measures.add(new Double(dd_dhcpInvalid.size()));
            else 
                measures.add(new Double(0.0));
            
            
            if((dd_dhcpAcquiresLease!=null) && (dd_dhcpAcquiresLease.size()>0))
                measures.add(new Double(dd_dhcpAcquiresLease.size()));
            else 
                measures.add(new Double(0.0));
            
            if((dd_dhcpReleaseLease!=null) && (dd_dhcpReleaseLease.size()>0))
                measures.add(new Double(dd_dhcpReleaseLease.size()));
            else 
                measures.add(new Double(0.0));
            
            if((dd_pbrDependent!=null) && (dd_pbrDependent.size()>0))
                measures.add(new Double(dd_pbrDependent.size()));
            else 
                measures.add(new Double(0.0));

        addNewMeasure(measures);

    }

  public static void main(String[] args)
  {
    NSdhcpTest test = new NSdhcpTest(args);
    test.computeMeasures(new java.util.Hashtable());
  }

  /**
   * Must run between cycles; otherwise the counts and detail rows carry over into the next
   * computeMeasures.
   */
  public void freeTest()
  {
    dd_dhcpInvalid= new ArrayList();
    dd_dhcpAcquiresLease = new ArrayList();
    dd_dhcpReleaseLease = new java.util.ArrayList();
    dd_pbrDependent = new ArrayList();
    
  }
    
    
}
