/*
 * Uploads the stored detail lines of one paired cluster: status_dd takes the cluster name from
 * info and fetches that cluster's lines from the SolFirePCluTest instance passed as testObj. It
 * hands each line to addLine and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolFirePCluTest_DD extends EgTest_DD {
    boolean uploadStatus = false;
    Hashtable ddHashtable = null;
    String className = this.getClass().getName();
    
    public SolFirePCluTest_DD(String testName) {
        super(testName);
        System.out.println(className+" constructor");
    }

     public void status_dd(String methodName,
	             String measureName,
	             String targetHost,
	             String reportingName,
	             String portNo,
	             String siteName,
	             String info,
	             String msmtHost,
	             String msmtTime,
	             String state,
	             EgTest testObj) {

	try {
		SolFirePCluTest soldfireObj = (SolFirePCluTest)testObj;
		ddHashtable = soldfireObj.solidFirePairedClustersDDHT;
		
		String nodename = "";
		// info is expected as "+<cluster name>", so "+clusterA" gives "clusterA"; without the plus
		// sign, nodename keeps its initial value.
		if(info.startsWith("+"))
		{
			nodename = info.substring(1, info.length());
		}
		
		ArrayList valuesList = (ArrayList)ddHashtable.get(nodename);

		// Returning here also skips the upload below when no lines are stored.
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

	// Runs even after an exception in the block above, for example when testObj is not a
	// SolFirePCluTest.
	try {
		uploadStatus = uploadResults(methodName,
	        	measureName,
	        	reportingName,
	        	portNo,
	        	siteName,
	        	info,
	        	msmtHost,
	        	msmtTime,
	        	state);
		     if (uploadStatus) {
		}
	}catch (Exception e) {
		logToErrorFile("Error", "Exception while uploading "+className);
	}



   }
}
