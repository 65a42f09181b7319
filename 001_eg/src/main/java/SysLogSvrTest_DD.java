/*
 * Uploads the stored lines for one host from the map kept by SysLogSvrTest, turning each "~"
 * written by parseLines into fieldSep.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SysLogSvrTest_DD extends EgTest_DD {
    
    boolean uploadStatus = false;
    public SysLogSvrTest_DD(String testName) {
        super(testName);
    }
    
    public void No_of_messages_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime, String state,EgTest test) {
    	Hashtable measuresMap = ((SysLogSvrTest)test).getDDContents();
    	if(measuresMap == null || measuresMap.size() == 0) return;
    	// The first character of info is dropped to form the host key; no map or no lines for that
    	// key means nothing is uploaded.
    	ArrayList arr = (ArrayList)measuresMap.get(info.substring(1,info.length()));
    	if(arr == null || arr.size() == 0) return;
    	String line = "";
    	for(int i=0;i<arr.size();i++){
    		line = (String)arr.get(i);   		
    		addLine(findAndReplace(line,"~",fieldSep));
    	}
    	// Only the upload is guarded; a failure there is printed and logged, and uploadStatus
    	// holds the last result.
    	try{
			uploadStatus =  uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){				
			}		
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading the SysLogSvrTest DD contents");
		}
    }   
    
    /**
     * Replaces every occurrence of str2 with str3, so "t1~hostA~msg" becomes its three fields
     * joined by fieldSep.
     */
    public String findAndReplace(String str1,String str2,String str3){
		   StringBuffer strBuff = new StringBuffer();
		   while(str1.indexOf(str2)>-1){ 
		   strBuff.append(str1.substring(0,str1.indexOf(str2))+str3);
		   str1 = str1.substring(str1.indexOf(str2)+str2.length(),str1.length());
		   }
		   if(str1.length()>0){
			   strBuff.append(str1);
		   }
		   return strBuff.toString();
	}
}
