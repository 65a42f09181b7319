import java.util.ArrayList;
import java.util.Date;

/**
 * Dumps Output in plain text format
 **/
public class VirusScannerTest_DD extends EgTest_DD{

	boolean uploadStatus=false;
	
	public VirusScannerTest_DD(String testName) {
		super(testName);	
	}
	
	/**
	 * Writes stored entries for the call named by info, without its first character, newest
	 * first, as from, date, vendor and message.
	 */
	public void Num_messages_dd(String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info,
			String msmtHost, String msmtTime, String state, EgTest test){
		VirusScannerTest vst=(VirusScannerTest)test;
		String vendor="";
		ArrayList nextEntry=null;
		String messageFrom="";
		String message="";
		Date now=null;
		
		
		try{


		if (vst.al_StoreOutput != null) {
			for (int i=0;i<vst.al_StoreOutput.length;i++) {
				String al_orCmd=vst.callName[i];
				// Skipping the first character of info means an empty info throws here, and the
				// catch below logs it.
				if (al_orCmd.equalsIgnoreCase(info.substring(1))){
					if ((vst.al_StoreOutput[i]) != null
							&& vst.al_StoreOutput[i].size() > 0) {		
						for (int outi = (vst.al_StoreOutput[i].size()-1); outi>=0; outi--) {									
							message="";
							nextEntry = (ArrayList) vst.al_StoreOutput[i].get(outi);
							if (nextEntry != null && nextEntry.size() > 0) {
								messageFrom = (String)nextEntry.get(0);
								now=(Date)nextEntry.get(1);
								vendor=(String)nextEntry.get(2);
								String anyStr=vendor+"=any";
								// Fields from index 3 on are joined, and fields equal to
								// "<vendor>=any" are dropped.
								for(int k=3;k<nextEntry.size();k++){	
									String part=(String)nextEntry.get(k);
									if(((k+1)==(nextEntry.size()))){
										// The last field loses its final two characters; a field
										// shorter than two throws and is caught below.
										part=part.substring(0,part.length()-2);
									}
									if(!part.equalsIgnoreCase(anyStr)){
										message=message+part;
									}	
								}
								if((message==null)||(message.length()==0)){
									message="-";
								}
								addLine(messageFrom + fieldSep +now+fieldSep+
										vendor+fieldSep+message);
								
							}	
						}
					}
					
				}	
			}
		}

		// Results are uploaded even when no entry matched.
		uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

		if (uploadStatus){
			return;
		} else {
			return; //error
		}

		}catch(Exception m){
			m.printStackTrace();
			System.out.println(m.getMessage());
			logToErrorFile("Error","Exception while uploading");

		}
	}
}
