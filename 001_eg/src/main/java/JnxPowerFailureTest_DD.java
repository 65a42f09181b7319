/*
 * Builds the detail rows for the power_supply_count measure. It picks the stored trap entries of
 * the JnxPowerFailureTest call whose name matches info, turns each entry into one separator-joined
 * line through addLine, and then hands everything to uploadResults. The test object passed in must
 * be a JnxPowerFailureTest whose al_StoreOutput and callName arrays line up by index.
 */
import java.util.ArrayList;
import java.util.Date;

/**
 * This class uploads the Dynamic details of JnxPowerFailureTest
*/


public class JnxPowerFailureTest_DD extends EgTest_DD{

	/**
	 * Holds the result of the most recent uploadResults call made by power_supply_count_dd.
	 */
	boolean uploadStatus = false;

	public JnxPowerFailureTest_DD(String testName)
	{
		super(testName);
	}

	public void power_supply_count_dd(String methodName, String measureName, String targetHost,
						String reportingName, String portNo,
						String siteName,
						String info,
						String msmtHost,
						String msmtTime,
						String state,
						EgTest egTest)
	{

		JnxPowerFailureTest powerTest = (JnxPowerFailureTest)egTest;
		ArrayList tmpList = null;
		String measName = "";
		Date eventTime = null;
		String logCont = "";
		String fatalStr = "";
		String offSetWOAnyWord = "";
		String subString  = "";

		try{

			// Upload Dynamic details
			if(powerTest.al_StoreOutput != null){
				for(int k =0;k<powerTest.al_StoreOutput.length;k++){
					// info carries one leading character before the call name, so it must
					// be at least one character long or substring(1) throws.
					if(powerTest.callName[k].equalsIgnoreCase(info.substring(1))){
						if(powerTest.al_StoreOutput[k] != null && powerTest.al_StoreOutput[k].size() > 0){
							// Walks the stored entries from the last one to the first, so rows are
							// added in the reverse of storage order.
							for(int j=powerTest.al_StoreOutput[k].size()-1;j >=0; j--){
								logCont = "";
								tmpList = (ArrayList) powerTest.al_StoreOutput[k].get(j);
								if(tmpList != null && tmpList.size() > 0){
									// Get resource name (user specified name)
									measName = (String) tmpList.get(0);
									// Get event time.
									eventTime = (Date) tmpList.get(1);
									// Get resource message
									fatalStr = (String) tmpList.get(2);
									// This is the message followed by =any; an element equal to
									// it, ignoring case, is left out of the joined content.
									offSetWOAnyWord =  fatalStr + "=any";

									for(int i = 3;i < tmpList.size();i++){
										subString  =(String) tmpList.get(i);
										if(i+1 == tmpList.size()){
											// The final element loses its last two characters
											// before the comparison; an element shorter than two
											// characters throws, and the catch below handles it.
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

									// Each entry gives one row: the name, the Date's toString
									// text, the message and the content, joined by fieldSep. When
									// no content remains, the content field is written as -.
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

			// This runs even when no call name matched and no rows were added.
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
