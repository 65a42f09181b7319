import java.util.ArrayList;
import java.util.Hashtable;

public class XIOSnapshotsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable snapShotsDestDDHT = null;

	public XIOSnapshotsTest_DD(String value) {
		super(value);
		System.out.println(this.getClass().getName()+" constructor");
	}

	public void noOfDestSnaps_dd(String testTitle ,
							String testInstanceName, 
							String key1,
							String key2, 
							String key3, 
							String key4, 
							String transactionName, 
							String dir_class_name, 
							String dir_class_instance_name, 
							String agent_name, 
							EgTest testObject) {
		
		//Add the DD data
		try {
			// Reads the map the test instance fills during its compute cycle, so that cycle must
			// run before this one.
			snapShotsDestDDHT = ((XIOSnapshotsTest)testObject).snapShotsDestDDHT;
			String snapShotName = "";
			// Names are expected to start with "+". Otherwise the lookup key is empty, nothing is
			// added, and the early return skips the upload.
			if(transactionName.startsWith("+"))
				snapShotName = transactionName.substring(1,transactionName.length());
			
			ArrayList arr = (ArrayList)snapShotsDestDDHT.get(snapShotName);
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
			// Runs even when adding lines throws; only the early return skips it.
			uploadStatus=uploadResults(testTitle ,
								   testInstanceName, 
						           key2, 
						           key3, 
						           key4, 
						           transactionName, 
						           dir_class_name, 
						           dir_class_instance_name, 
								   agent_name);
		}
		catch(Exception u) {
			logToErrorFile("Error","Exception while uploading "+this.getClass().getName());
		}

   }
}
