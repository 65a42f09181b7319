import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Uploads detail lines for one paired cluster, read from the table the measures test filled.
 */
public class SolFirePCluTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    Hashtable ddHashtable = null;
    String className = this.getClass().getName();
    
    public SolFirePCluTest_DD(String testcfg) {
        super(testcfg);
        System.out.println(className+" constructor");
    }

     public void status_dd(String tester,
	             String agent,
	             String hostname,
	             String testname,
	             String profile,
	             String osName,
	             String measureInfo,
	             String devTime,
	             String screenResolution,
	             String userName,
	             EgTest testObj) {

	try {
		SolFirePCluTest soldfireObj = (SolFirePCluTest)testObj;
		ddHashtable = soldfireObj.solidFirePairedClustersDDHT;
		
		String nodename = "";
		// Descriptors beginning with "+" carry the cluster name after it; any other form looks up
		// the empty name and usually finds nothing.
		if(measureInfo.startsWith("+"))
		{
			nodename = measureInfo.substring(1, measureInfo.length());
		}
		
		ArrayList valuesList = (ArrayList)ddHashtable.get(nodename);

		// Returning here skips the upload below as well, so no detail is sent without lines.
		if(valuesList == null || valuesList.size() < 1)
			return;

			for(int count=0;count < valuesList.size();count++){
				String oneLine = (String)valuesList.get(count);
				addLine(oneLine);	
			}
	}catch (Exception e) {
		System.out.println("Exception in "+className+".status_dd():"+e.toString());
		e.printStackTrace();
	}

	// Runs even after an exception above, uploading whatever lines were already added.
	try {
		uploadStatus = uploadResults(tester,
	        	agent,
	        	testname,
	        	profile,
	        	osName,
	        	measureInfo,
	        	devTime,
	        	screenResolution,
	        	userName);
		     if (uploadStatus) {
		}
	}catch (Exception e) {
		logToErrorFile("Error", "Exception while uploading "+className);
	}



   }
}
