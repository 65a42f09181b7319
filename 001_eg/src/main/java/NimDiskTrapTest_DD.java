/*
 * Turns NimDiskTrapTest's stored messages for the callName picked by info into detail lines. Each
 * line joins event id, date, key and text with fieldSep, and all lines are uploaded together.
 */
import java.util.ArrayList;
import java.util.Date;

public class NimDiskTrapTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public NimDiskTrapTest_DD(String testName) {
		super(testName);
	}
	
	public void Num_messages_dd(String methodName, String measureName,
								String targetHost, String reportingName, String portNo,
								String siteName, String info,
								String msmtHost, String msmtTime,
								String state, EgTest egTest) {

		NimDiskTrapTest nimDisk_Test = (NimDiskTrapTest) egTest;
		String nimDisk_Message = "";
		ArrayList nimDisk_OneMessage = null;
		String nimDiskKey;
		String nimDisk_EventId;
		String nimDisk_Message_Without_Id;
		String printMessage = null;
		Date nimDisk_occuredDate;

		try {
			if(nimDisk_Test.al_StoreOutput != null){
				for(int i = 0; i < nimDisk_Test.al_StoreOutput.length; i++){

					// The first character of info is dropped before the case-insensitive match. An
					// empty or null info throws, so nothing is uploaded.
					if(nimDisk_Test.callName[i].equalsIgnoreCase(info.substring(1)) && nimDisk_Test.al_StoreOutput[i] != null
							&& nimDisk_Test.al_StoreOutput[i].size() > 0){

						// Newest-index-first order: the list is read backwards from its last
						// element.
						for(int k = nimDisk_Test.al_StoreOutput[i].size() - 1; k >= 0; k--){
							printMessage = "";
							nimDisk_OneMessage = (ArrayList)nimDisk_Test.al_StoreOutput[i].get(k);
							
							if(nimDisk_OneMessage != null && nimDisk_OneMessage.size() > 0){
								// Layout of one message: index 0 is the id, 1 a Date, 2 the key,
								// and 3 onward the text pieces.
								nimDisk_EventId = (String)nimDisk_OneMessage.get(0);
								nimDisk_occuredDate = (java.util.Date)nimDisk_OneMessage.get(1);
								nimDiskKey = (String)nimDisk_OneMessage.get(2);
								nimDisk_Message_Without_Id = nimDiskKey + "=any";
								for(int j = 3; j < nimDisk_OneMessage.size(); j++){

									String temp = (String)nimDisk_OneMessage.get(j);
									// Only the final piece is cut by two characters, so "disk
									// ok!!" ends as "disk ok"; a final piece under two characters
									// long throws.
									if((j+1)== nimDisk_OneMessage.size()){
										temp = temp.substring(0,temp.length()-2);
									}	
									// Pieces that read key plus "=any", case ignored, add nothing
									// to the text.
									if(!(temp.equalsIgnoreCase(nimDisk_Message_Without_Id))){
										printMessage += temp;
									}

								}
								// An empty text becomes "-", so the last field is never blank.
								if(printMessage == null || printMessage.length() == 0){
									printMessage = "-";
								}
								addLine(nimDisk_EventId + fieldSep
										+ nimDisk_occuredDate + fieldSep
										+ nimDiskKey + fieldSep + printMessage);
							}
						}
					}
				}
			}
			// Upload happens once, after all matching lines are added, even when none were.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
										 info, msmtHost, msmtTime, state);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
