/*
 * Adds one target's detail lines and uploads them. portState_dd reads the targetDDHT table of the
 * XIOTargetsTest passed as testObject, takes the target name from info after a leading "+", and
 * adds each stored string with addLine before calling uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOTargetsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	Hashtable targetDDHT = null;

	public XIOTargetsTest_DD(String testName) {
		super(testName);
		System.out.println(this.getClass().getName()+" constructor");
	}

public void portState_dd(String methodName ,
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
			targetDDHT = ((XIOTargetsTest)testObject).targetDDHT;
			String targetName = "";
			// Without a leading "+" the key stays empty.
			if(info.startsWith("+"))
				targetName = info.substring(1,info.length());
			
			ArrayList arr = (ArrayList)targetDDHT.get(targetName);
			// With no stored string the method returns without uploading anything.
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
