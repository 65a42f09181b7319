/*
 * Uploads detailed lines for one host from the map kept by SysLogMonTest: each grouped line is
 * rebuilt with fieldSep and added through addLine before a single uploadResults call.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SysLogMonTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
    public SysLogMonTest_DD(String testName) {
        super(testName);
    }
    
    /**
     * Uploads the grouped lines for one entity. The first character of info is removed to
     * get the IP key. Each "~"-joined line is split on whitespace and rebuilt with fieldSep. Only
     * whitespace between the leading fields is replaced, because the "~" joins stay inside tokens.
     */
    public void No_of_messages_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime, String state,EgTest test) {
    	// The cast requires test to be a SysLogMonTest.
    	Hashtable measuresMap = ((SysLogMonTest)test).getDDContents();
    	if(measuresMap == null || measuresMap.size() == 0) return;
    	// For info "xhostA" the key is "hostA"; a missing map or an empty group ends the call
    	// without uploading.
    	ArrayList arr = (ArrayList)measuresMap.get(info.substring(1,info.length()));
    	if(arr == null || arr.size() == 0) return;
		ArrayList linesArr = arr;
		int len = linesArr.size();
		ArrayList arr1 = null;
		String day1 = "";
		String hour1 = "";
		String time1 = "";
		String line1 = "";
		StringTokenizer st1 = null;
		String relatedIP1 = "";
		String procName1 = "";
		String messageStr1 = "";
		
		// If any line throws, the method returns and uploadResults is not called.
		try{
			for(int i=0;i<len;i++){
				messageStr1 = "";
				line1 = (String)linesArr.get(i);	
				st1 = new StringTokenizer(line1);
				int numOfToks1 = st1.countTokens();
				if(numOfToks1 < 4){
					continue;
				}
				day1 = st1.nextToken();
				hour1 = st1.nextToken();
				time1 = st1.nextToken();
				relatedIP1 = st1.nextToken();
				// Tokens after the fourth are joined by single spaces, so runs of whitespace
				// collapse.
				for(int j = 4;j < numOfToks1;j++){
					if(messageStr1.length()==0){
						messageStr1 = st1.nextToken();
					}else{
						messageStr1 = messageStr1 + " " + st1.nextToken();
					}
				}	
				// Empty messages and "above message repeats" notices are not added.
				if(messageStr1.length()==0 || 
						messageStr1.startsWith("above message repeats")){
					continue;
				}
				line1 = day1 + " " + hour1 + " " + time1 +fieldSep+ relatedIP1 
									+ fieldSep + messageStr1 ;
				addLine(line1);
			}
		}catch(Exception ex){
			return;
		}

    	try{
			uploadStatus =  uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus){				
			}		
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading the SysLogMonTest DD contents");
		}
    }
    
    
    /**
     * Replaces every occurrence of str2 in str1 with str3, scanning left to right: ("a~b~c", "~",
     * "|") gives "a|b|c" and "a~" gives "a|". Expects a non-empty str2.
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
