import java.util.ArrayList;

public class AS400UsrMsgQTest_DD extends EgTest_DD {
    boolean uploadStatus=false;

    public AS400UsrMsgQTest_DD( String currentTest){
        super(currentTest);
    }

	public void No_of_Messages_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
	
		try{
			AS400UsrMsgQTest t=(AS400UsrMsgQTest )test;
			ArrayList msgList = t.ddList;

			// The measure name is the part of info after the first '+'; with no '+' present,
			// indexOf gives -1 and the whole string is used.
			int secIndex = info.indexOf("+");
			String measName = info.substring(secIndex+1);
			for(int i=0;i<msgList.size();i++){
				String msg = (String)msgList.get(i);
				// The prefix match has the same overlap between names as the count; only the text
				// after the first '@' is uploaded.
				if(msg.startsWith(measName)){
					msg = msg.substring(msg.indexOf("@")+1);
					addLine(msg);
				}
			}

			//must do the below call to upload the results
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
				//Upload successful.
			}
			else {
					  //Upload failed.
			}

		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading For AS400UsrMsgQTest_DD");
		}
	}

}
