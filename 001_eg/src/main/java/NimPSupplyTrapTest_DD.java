/*
 * Writes NimPSupplyTrapTest's stored messages for one callName as detail lines and uploads them.
 * The callName comes from info; each message becomes id, date, key and text separated by fieldSep.
 */
import java.util.ArrayList;
import java.util.Date;

public class NimPSupplyTrapTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public NimPSupplyTrapTest_DD(String testName) {
		super(testName);
	}
	
	public void Num_messages_dd(String methodName, String measureName,
								String targetHost, String reportingName, String portNo,
								String siteName, String info,
								String msmtHost, String msmtTime,
								String state, EgTest egTest) {

		NimPSupplyTrapTest nimPSupply_Test = (NimPSupplyTrapTest) egTest;
		String nimPSupply_Message = "";
		ArrayList nimPSupply_OneMessage = null;
		String nimPSupplyKey;
		String nimPSupply_EventId;
		String nimPSupply_Message_Without_Id;
		String printMessage = null;
		Date nimPSupply_occuredDate;

		try {
			if(nimPSupply_Test.al_StoreOutput != null){
				for(int i = 0; i < nimPSupply_Test.al_StoreOutput.length; i++){

					// info minus its first character must equal callName, case ignored. An empty
					// or null info throws, so the catch runs and uploadResults is never reached.
					if(nimPSupply_Test.callName[i].equalsIgnoreCase(info.substring(1)) && nimPSupply_Test.al_StoreOutput[i] != null
							&& nimPSupply_Test.al_StoreOutput[i].size() > 0){

						// Lines come out in reverse of the stored order, as the index counts down
						// from the end.
						for(int k = nimPSupply_Test.al_StoreOutput[i].size() - 1; k >= 0; k--){
							printMessage = "";
							nimPSupply_OneMessage = (ArrayList)nimPSupply_Test.al_StoreOutput[i].get(k);
							
							if(nimPSupply_OneMessage != null && nimPSupply_OneMessage.size() > 0){
								// The three fixed fields are read by position: id at 0, Date at 1,
								// key at 2; text pieces follow from 3.
								nimPSupply_EventId = (String)nimPSupply_OneMessage.get(0);
								nimPSupply_occuredDate = (java.util.Date)nimPSupply_OneMessage.get(1);
								nimPSupplyKey = (String)nimPSupply_OneMessage.get(2);
								nimPSupply_Message_Without_Id = nimPSupplyKey + "=any";
								for(int j = 3; j < nimPSupply_OneMessage.size(); j++){

									String temp = (String)nimPSupply_OneMessage.get(j);
									// Two characters are removed from the last piece only: "psu
									// up##" yields "psu up". A last piece shorter than two
									// characters throws.
									if((j+1)== nimPSupply_OneMessage.size()){
										temp = temp.substring(0,temp.length()-2);
									}	
									// The trimmed piece is checked too, so a last piece that
									// reduces to key plus "=any" is also dropped.
									if(!(temp.equalsIgnoreCase(nimPSupply_Message_Without_Id))){
										printMessage += temp;
									}

								}
								// "-" stands in for an empty text so the line keeps four fields.
								if(printMessage == null || printMessage.length() == 0){
									printMessage = "-";
								}
								addLine(nimPSupply_EventId + fieldSep
										+ nimPSupply_occuredDate + fieldSep
										+ nimPSupplyKey + fieldSep + printMessage);
							}
						}
					}
				}
			}
			// One upload per call, run after the loop ends, with or without added lines.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
										 info, msmtHost, msmtTime, state);
		}catch(Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
