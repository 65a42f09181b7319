/*
 * Builds the detail rows for the over-temperature measure. It picks the trap store of the
 * JnxTemperatureTest call whose name matches info without its first character, turns each stored
 * entry into a separator-joined line through addLine, and then calls uploadResults. It expects a
 * JnxTemperatureTest whose al_StoreOutput and callName arrays line up by index.
 */
import java.util.ArrayList;
import java.util.Date;

/**
 * This class uploads the Dynamic details of JnxTemperatureTest
 */


public class JnxTemperatureTest_DD extends EgTest_DD{

	boolean uploadStatus = false;

	/**
	 * Constructor 
	 */
	public JnxTemperatureTest_DD(String testName){
		super(testName);
	}

	public void Over_Temperature_dd(String methodName, String measureName, String targetHost, 
				String reportingName, String portNo, 
				String siteName,
				String info, 
				String msmtHost,
				String msmtTime, 
				String state,
				EgTest egTest)
	{

		JnxTemperatureTest tempTest = (JnxTemperatureTest)egTest;
		ArrayList tmpList = null;
		String measName = "";
		Date eventTime = null;
		String logCont = "";
		String fatalStr = "";
		String offSetWOAnyWord = "";
		String subString  = "";

		try{

			// Upload Dynamic details
			if(tempTest.al_StoreOutput != null){
				for(int k =0;k<tempTest.al_StoreOutput.length;k++){
					// An empty info makes substring(1) throw, and the catch turns that into an
					// error-file entry.
					if(tempTest.callName[k].equalsIgnoreCase(info.substring(1))){
						if(tempTest.al_StoreOutput[k] != null && tempTest.al_StoreOutput[k].size() > 0){
							// Entries are added from the last stored index down to the first.
							for(int j=tempTest.al_StoreOutput[k].size()-1;j >=0; j--){
								logCont = "";
								tmpList = (ArrayList) tempTest.al_StoreOutput[k].get(j);
								if(tmpList != null && tmpList.size() > 0){
									// Get resource name (user specified name)
									measName = (String) tmpList.get(0);
									// Get event time.
									eventTime = (Date) tmpList.get(1);
									// Get resource message
									fatalStr = (String) tmpList.get(2);
									// An element equal to this text, ignoring case, is dropped
									// from the joined content.
									offSetWOAnyWord =  fatalStr + "=any";

									for(int i = 3;i < tmpList.size();i++){
										subString  =(String) tmpList.get(i);
										if(i+1 == tmpList.size()){
											// The final element is cut by two characters before
											// comparing, so an element shorter than two characters
											// throws.
											subString = subString.substring(0,subString.length()-2);
										}
										if(!subString.equalsIgnoreCase(offSetWOAnyWord)){
											logCont = logCont + subString;
										}
									}
									if ((logCont == null)
											|| (logCont.length() == 0)) {
										logCont = "-";
									}

									// Row layout is the name, the Date text and the message, then
									// the content, or - when nothing remained.
									addLine(measName + this.fieldSep 
										+ eventTime + this.fieldSep 
										+ fatalStr+ this.fieldSep 
										+ logCont);

								}
							}
						}
					}

				}
			}

			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
				info, msmtHost, msmtTime, state);
			if(uploadStatus){
			}
		}catch(Exception excp){
			excp.printStackTrace();
			System.out.println(excp.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
