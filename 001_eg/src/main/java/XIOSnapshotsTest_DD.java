/*
 * Adds one snapshot's detail lines and uploads them. noOfDestSnaps_dd reads the snapShotsDestDDHT
 * table of the XIOSnapshotsTest passed as testObject, which holds entries only for snapshots that
 * test has collected, takes the snapshot name from info after a leading "+", and adds each stored
 * string with addLine before calling uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOSnapshotsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable snapShotsDestDDHT = null;

	public XIOSnapshotsTest_DD(String testName) {
		super(testName);
		System.out.println(this.getClass().getName()+" constructor");
	}

	public void noOfDestSnaps_dd(String methodName ,
							String measureName, 
							String targetHost,
							String reportingName, 
							String portNo, 
							String siteName, 
							String info, 
							String msmtHost, 
							String msmtTime, 
							String state, 
							EgTest testObject) {
		
		//Add the DD data
		try {
			// A testObject of another class throws here; the exception is printed and the upload
			// below still runs with no lines added.
			snapShotsDestDDHT = ((XIOSnapshotsTest)testObject).snapShotsDestDDHT;
			String snapShotName = "";
			// Without a leading "+" the key stays empty.
			if(info.startsWith("+"))
				snapShotName = info.substring(1,info.length());
			
			ArrayList arr = (ArrayList)snapShotsDestDDHT.get(snapShotName);
			// With no stored string the method returns without uploading anything.
			if(arr == null || arr.size() < 1) {
				return;
			}
			for(int s=0;s<arr.size();s++) {
				addLine( (String)arr.get(s) );
			}
		}
		catch(Exception e) {
			System.out.println("Exception in "+this.getClass().getName()+" noOfDestSnaps_dd(): "+e.toString());
			e.printStackTrace();
		}
		
		//Upload DD results
		try {
			uploadStatus=uploadResults(methodName ,
								   measureName, 
						           reportingName, 
						           portNo, 
						           siteName, 
						           info, 
						           msmtHost, 
						           msmtTime, 
								   state);
		}
		catch(Exception u) {
			logToErrorFile("Error","Exception while uploading "+this.getClass().getName());
		}

   }
}
