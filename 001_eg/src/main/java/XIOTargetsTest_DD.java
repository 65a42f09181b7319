import java.util.ArrayList;
import java.util.Hashtable;

public class XIOTargetsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable targetDDHT = null;

	public XIOTargetsTest_DD(String value) {
		super(value);
		System.out.println(this.getClass().getName()+" constructor");
	}

public void portState_dd(String testTitle ,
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
			// Reads the map the XIOTargetsTest instance fills during its cycle; a different test
			// object type throws ClassCastException here.
			targetDDHT = ((XIOTargetsTest)testObject).targetDDHT;
			String targetName = "";
			// Without a leading "+" the key stays empty, so no match is found and the early return
			// also skips the upload.
			if(transactionName.startsWith("+"))
				targetName = transactionName.substring(1,transactionName.length());
			
			ArrayList arr = (ArrayList)targetDDHT.get(targetName);
			if(arr == null || arr.size() < 1) {
				return;
			}
			for(int s=0;s<arr.size();s++) {
				addLine( (String)arr.get(s) );
			}
		}
		catch(Exception e) {
			System.out.println("Exception in "+this.getClass().getName()+" portState_dd(): "+e.toString());
			e.printStackTrace();
		}
		
		//Upload DD results
		try {
			// Runs after a failure in adding lines, but not after the early return.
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
