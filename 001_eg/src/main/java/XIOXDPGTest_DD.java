/*
 * Supplies the detailed-diagnosis lines for one data protection group and then uploads them.
 * udSSDFreeSpacePCT_dd reads the table filled by XIOXDPGTest, so the measure run must come first.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class XIOXDPGTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	Hashtable xDpgDDHashtable = null;

	public XIOXDPGTest_DD(String testName)
	{
				// do the super's thing:			
		super(testName);		
		System.out.println(this.getClass().getName()+" constructor");
	}
		
	public void udSSDFreeSpacePCT_dd(
		String methodName,
		String measureName,  
		String targetHost, 
		String reportingName, 
		String portNo,
		String siteName, 
		String info,
		String msmtHost, 
		String msmtTime,
		String state,
		EgTest theTest )
	{
		
		try {
			xDpgDDHashtable = ((XIOXDPGTest)theTest).xDpgDDHashtable;
			String newStr = "";

			// the descriptor arrives with a leading "+"
			if(info.startsWith("+")) {
				int strLen = info.length();
				newStr = info.substring(1,strLen);
			}

			// The key is the descriptor without its "+", so "+G1" looks up "G1".
			ArrayList ddline = (ArrayList)xDpgDDHashtable.get(newStr);

			// With no stored line the method returns here and nothing is uploaded; an exception
			// above instead falls through to the upload.
			if(ddline == null || ddline.size() < 1) return;

			for(int x=0; x < ddline.size(); x++){
				addLine((String)ddline.get(x));
			}
		}	// try
		catch(Exception e) {
		
			System.out.println("Exception in " + this.getClass().getName() + " udSSDFreeSpacePCT_dd(): "+e.toString());
			e.printStackTrace();
		}

        try {
			uploadStatus = uploadResults(methodName,measureName, 
				reportingName, portNo, siteName, info, msmtHost,msmtTime,state);
        
            if (uploadStatus) {
			}
		}
		catch(Exception ee) {
			logToErrorFile("Error", "Exception while uploading " +this.getClass().getName());
		}
	}

}
