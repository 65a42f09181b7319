/*
 * Produces detail rows for the message-count measure of CfShutdownTest from the trap entries that
 * test stored, then uploads them in one call.
 */
import java.util.ArrayList;
import java.util.Date;

public class CfShutdownTest_DD extends EgTest_DD {

	boolean uploadStatus = false;

	// Constructor
	public CfShutdownTest_DD(String testName) {
		super(testName);	
	} // constructor

	public void Num_messages_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest currentTest) {
		CfShutdownTest cfShutdownTest = (CfShutdownTest)currentTest;
		String date = ""; 
		Date dt = null;
		String message = "";
		ArrayList infoLine = null;
		// The upload runs even when no entry matched; any exception inside, such as one from a
		// malformed entry, skips the upload and is printed and logged.
		try{
			if(cfShutdownTest.al_StoreOutput != null){
				for(int i=0; i<cfShutdownTest.al_StoreOutput.length; i++){
					// Picks the stored list whose call name equals info without its first
					// character, ignoring case.
					if (cfShutdownTest.callName[i].equalsIgnoreCase(info.substring(1))) {

						if(cfShutdownTest.al_StoreOutput[i] != null && cfShutdownTest.al_StoreOutput[i].size() > 0){
							// Walks the list from the last entry to the first, so rows come out in
							// reverse of stored order.
							for(int j=cfShutdownTest.al_StoreOutput[i].size()-1; j>=0; j--){
								String str = "";
								infoLine = (ArrayList)cfShutdownTest.al_StoreOutput[i].get(j);
								if(infoLine != null && infoLine.size() > 0){
									// Each entry holds a date string, a Date and the message, then
									// extra fields from index 3 on.
									date = (String)infoLine.get(0);
									dt = (Date)infoLine.get(1);
									message = (String)infoLine.get(2);
									
									String toCompare = message+"="+"any";
									// Extra fields are joined with no separator, skipping any
									// equal to message + "=any" ignoring case; the last field
									// first loses its final two characters, e.g. "k=vab" becomes
									// "k=v".
									for(int k=3; k<infoLine.size(); k++){
										String temp = (String)infoLine.get(k);
										if(k+1 == infoLine.size()){
											temp = temp.substring(0,temp.length()-2);
										}
										if(!temp.equalsIgnoreCase(toCompare)){
											str = str+temp;
										}
									}
									// With no remaining fields the column gets "-" so it is never
									// empty.
									if(str == null || str.length() == 0)
										str = "-";
									addLine(new StringBuffer().append(date).append(fieldSep).append(dt).append(fieldSep).append(message).append(fieldSep).append(str).toString());
								}
							}
						}
					}//if
				}
			}//if

			// Upload the results now
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus == false) {
					// we have internally handled the logging of the error into the logfile
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error","Exception while uploading");
		}
	}

}  // CfShutdownTest_DD
