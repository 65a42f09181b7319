/*
 * Produces the detail lines for NimFanTrapTest's message counts. The stored messages for the
 * callName named by info each become one line of id, date, key and text joined by fieldSep,
 * followed by a single upload.
 */
import java.util.ArrayList;
import java.util.Date;

public class NimFanTrapTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public NimFanTrapTest_DD(String testName) {
		super(testName);
	}
	
	public void Num_messages_dd(String methodName, String measureName,
								String targetHost, String reportingName, String portNo,
								String siteName, String info,
								String msmtHost, String msmtTime,
								String state, EgTest egTest) {

		NimFanTrapTest nimFan_Test = (NimFanTrapTest) egTest;
		String nimFan_Message = "";
		ArrayList nimFan_OneMessage = null;
		String nimFanKey;
		String nimFan_EventId;
		String nimFan_Message_Without_Id;
		String printMessage = null;
		Date nimFan_occuredDate;

		try {
			if(nimFan_Test.al_StoreOutput != null){
				for(int i = 0; i < nimFan_Test.al_StoreOutput.length; i++){

					// The match uses info from its second character on, with case ignored. If info
					// is null or empty this throws and the upload is skipped.
					if(nimFan_Test.callName[i].equalsIgnoreCase(info.substring(1)) && nimFan_Test.al_StoreOutput[i] != null
							&& nimFan_Test.al_StoreOutput[i].size() > 0){

						// The loop runs from the last stored message down to index 0.
						for(int k = nimFan_Test.al_StoreOutput[i].size() - 1; k >= 0; k--){
							printMessage = "";
							nimFan_OneMessage = (ArrayList)nimFan_Test.al_StoreOutput[i].get(k);
							
							if(nimFan_OneMessage != null && nimFan_OneMessage.size() > 0){
								// The cast order relies on each message holding a String id, a
								// Date and a String key before its text pieces.
								nimFan_EventId = (String)nimFan_OneMessage.get(0);
								nimFan_occuredDate = (java.util.Date)nimFan_OneMessage.get(1);
								nimFanKey = (String)nimFan_OneMessage.get(2);
								nimFan_Message_Without_Id = nimFanKey + "=any";
								for(int j = 3; j < nimFan_OneMessage.size(); j++){

									String temp = (String)nimFan_OneMessage.get(j);
									// The last piece is shortened by two characters, turning
									// "fan12" into "fan"; a shorter piece throws.
									if((j+1)== nimFan_OneMessage.size()){
										temp = temp.substring(0,temp.length()-2);
									}	
									// The key followed by "=any" is filtered from the text.
									if(!(temp.equalsIgnoreCase(nimFan_Message_Without_Id))){
										printMessage += temp;
									}

								}
								if(printMessage == null || printMessage.length() == 0){
									printMessage = "-";
								}
								addLine(nimFan_EventId + fieldSep
										+ nimFan_occuredDate + fieldSep
										+ nimFanKey + fieldSep + printMessage);
							}
						}
					}
				}
			}
			// Called once after every matching message is written.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
										 info, msmtHost, msmtTime, state);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
