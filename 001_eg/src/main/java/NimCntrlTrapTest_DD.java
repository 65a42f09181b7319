/*
 * Builds the detail lines behind NimCntrlTrapTest's message count. It picks the stored messages
 * whose callName matches info, writes each as one fieldSep-separated line, then uploads the lines.
 */
import java.util.ArrayList;
import java.util.Date;

public class NimCntrlTrapTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public NimCntrlTrapTest_DD(String testName) {
		super(testName);
	}
	
	public void Num_messages_dd(String methodName, String measureName,
								String targetHost, String reportingName, String portNo,
								String siteName, String info,
								String msmtHost, String msmtTime,
								String state, EgTest egTest) {

		NimCntrlTrapTest nimCntrl_Test = (NimCntrlTrapTest) egTest;
		String nimCntrl_Message = "";
		ArrayList nimCntrl_OneMessage = null;
		String nimCntrlKey;
		String nimCntrl_EventId;
		String nimCntrl_Message_Without_Id;
		String printMessage = null;
		Date nimCntrl_occuredDate;

		try {
			if(nimCntrl_Test.al_StoreOutput != null){
				for(int i = 0; i < nimCntrl_Test.al_StoreOutput.length; i++){

					// info is compared without its first character and with case ignored. A null
					// or empty info throws, and the catch then skips the upload.
					if(nimCntrl_Test.callName[i].equalsIgnoreCase(info.substring(1)) && nimCntrl_Test.al_StoreOutput[i] != null
							&& nimCntrl_Test.al_StoreOutput[i].size() > 0){

						// Walks the stored list from last to first, so lines are added in the
						// reverse of stored order.
						for(int k = nimCntrl_Test.al_StoreOutput[i].size() - 1; k >= 0; k--){
							printMessage = "";
							nimCntrl_OneMessage = (ArrayList)nimCntrl_Test.al_StoreOutput[i].get(k);
							
							if(nimCntrl_OneMessage != null && nimCntrl_OneMessage.size() > 0){
								// A stored message is a list holding the event id, then a Date,
								// then a key, then text pieces from index 3 on.
								nimCntrl_EventId = (String)nimCntrl_OneMessage.get(0);
								nimCntrl_occuredDate = (java.util.Date)nimCntrl_OneMessage.get(1);
								nimCntrlKey = (String)nimCntrl_OneMessage.get(2);
								nimCntrl_Message_Without_Id = nimCntrlKey + "=any";
								for(int j = 3; j < nimCntrl_OneMessage.size(); j++){

									String temp = (String)nimCntrl_OneMessage.get(j);
									// The last piece loses its final two characters, so "value12"
									// becomes "value"; a last piece shorter than two characters
									// throws.
									if((j+1)== nimCntrl_OneMessage.size()){
										temp = temp.substring(0,temp.length()-2);
									}	
									// A piece equal to the key plus "=any" is left out of the
									// text.
									if(!(temp.equalsIgnoreCase(nimCntrl_Message_Without_Id))){
										printMessage += temp;
									}

								}
								if(printMessage == null || printMessage.length() == 0){
									printMessage = "-";
								}
								addLine(nimCntrl_EventId + fieldSep
										+ nimCntrl_occuredDate + fieldSep
										+ nimCntrlKey + fieldSep + printMessage);
							}
						}
					}
				}
			}
			// Runs once after the loop, whether or not any line was added.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
										 info, msmtHost, msmtTime, state);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
