/*
 * Produces the detailed-diagnosis line for one user of CtxNsIsHdxVdiUTest, the user's new-session
 * VDI names from ddHash joined by commas, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsHdxVdiUTest_DD extends EgTest_DD {
	boolean uploadStatus = false;  
	private CtxNsIsHdxVdiUTest obj = null;
	
	public CtxNsIsHdxVdiUTest_DD(String name) {
		super(name);
	}

	public void Desktop_lanuch_count_dd(String methodName,
                                        String measureName,
                                        String targetHost,
                                        String reportingName,
                                        String portNo,
                                        String siteName,
                                        String info,
                                        String msmtHost,
                                        String msmtTime,
                                        String state,
                                        EgTest myTest) {
		try {
			obj = (CtxNsIsHdxVdiUTest) myTest;

			Hashtable htheap = obj.ddHash;

			if(htheap == null || htheap.size() == 0) {
				return;
			}

			String genUniqueKey = info;	
		
			// A leading + on info is dropped before the lookup, so +key and key find the same
			// entry.
			if(genUniqueKey.startsWith("+")){
				genUniqueKey = genUniqueKey.substring(1);
			}

			ArrayList VdiName =	(ArrayList)htheap.get(genUniqueKey);
			// An unknown user or an empty list returns without adding a line or uploading.
			if (VdiName ==null || VdiName.size() == 0) {
				return;
			}

			String userNameString = "";
			int size = VdiName.size();
			// Names are joined in list order with no spaces, so a and b give a,b.
			for (int loop = 0; loop < size; loop ++) {
				String currentVdi = (String) VdiName.get(loop);
				if (loop == 0) {
					userNameString = currentVdi;
				} else {
					userNameString = userNameString + "," + currentVdi;
				}
			}

			// An empty result, or a lone null name, is written as -.
			if (userNameString == null || userNameString.length() == 0) {
				userNameString = "-";
			}

			StringBuffer bfDDLine = new StringBuffer();
			bfDDLine.append(userNameString);
			addLine(bfDDLine.toString());

		} catch (Exception e) {
			logToErrorFile("Error", " CtxNsIsHdxVdiUTest_DD " + e.toString());
			e.printStackTrace();
		}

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

			if(uploadStatus) {
				return;
			}


		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");	
		}				
	}
}
