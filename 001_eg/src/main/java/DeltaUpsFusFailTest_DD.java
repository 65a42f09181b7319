/*
 * Produces the detail lines for one trap group's message count and uploads them. Num_messages_dd
 * casts the test to DeltaUpsFusFailTest, so any other test type throws ClassCastException, which
 * the catch only logs. Matching entries become lines through addLine, and uploadResults runs after
 * the loop even when none matched.
 */
import java.util.ArrayList;
import java.util.Date;

/**
 * Detailed diagnosis listing the fuse failure traps received from a Delta Ups
 */
public class DeltaUpsFusFailTest_DD extends EgTest_DD {
	boolean  uploadStatus = false;
	  
    public DeltaUpsFusFailTest_DD (String args) {
        super (args);  
    } 
	public void Num_messages_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest egTest) {
		DeltaUpsFusFailTest testObj = (DeltaUpsFusFailTest)egTest;
		ArrayList list;
		String sMsg="";
		Date dt=null;
		String cName="";
		try {
		
			if(testObj.al_StoreOutput != null){
				for(int i=0;i<testObj.al_StoreOutput.length;i++){
					// info carries one leading character that is dropped before comparing with
					// the group name.
					if((testObj.callName[i]).equalsIgnoreCase(info.substring(1)) && testObj.al_StoreOutput[i] != null && testObj.al_StoreOutput[i].size() > 0){
						for(int k=testObj.al_StoreOutput[i].size()-1;k>=0;k--){
							String temp="";
							list= (ArrayList)testObj.al_StoreOutput[i].get(k);
							if(list != null && list.size() > 0 ){
								// Positions 0 to 2 of each entry hold host, Date and group name;
								// each line joins them and the remaining text with fieldSep.
								String hName=(String)list.get(0);
								Date dt1=(Date)list.get(1);
								cName=(String)list.get(2);
								String kName = cName+"=any";
								for (int m=3;m<list.size();m++){
									sMsg=(String)list.get(m);
									if(m+1==list.size()){
										// Two trailing characters are cut from the final fragment
										// before it is compared with the group name plus "=any",
										// so a last fragment "X=anyzz" for group X is dropped.
										sMsg=sMsg.substring(0, sMsg.length()-2);
									}
									if(!sMsg.equalsIgnoreCase(kName)){
										temp=temp+sMsg;
									}
								}
								if(temp == null || temp.length() ==0){
									temp="-";
								}
								addLine(hName+fieldSep+dt1+fieldSep+cName+fieldSep+temp);
							}
						}
					}
				}
			}
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if (uploadStatus){
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}
}
