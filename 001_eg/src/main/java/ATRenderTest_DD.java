/*
 * Builds detailed-diagnosis lines for one ATRenderTest folder from the failed-job and queued-job
 * lists, then uploads them. Each method takes the folder name from info after its first '+', keeps
 * list entries that begin with that folder, swaps the '|' separator for fieldSep, strips the
 * folder and '@', and adds the rest via addLine before calling uploadResults.
 */
import java.util.ArrayList;

public class ATRenderTest_DD extends EgTest_DD{
    boolean uploadStatus=false;

    public ATRenderTest_DD(String currentTest){
        super(currentTest);
    }

	public void Jobs_failed_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
	
		try{
			ATRenderTest t=(ATRenderTest )test;	
			ArrayList failedList = t.ddFailedList;

			int secIndex = info.indexOf("+");
			String measName = info.substring(secIndex+1);
			int numOfFailed = failedList.size();
			for(int i=0;i<numOfFailed;i++){
				String msg = (String)failedList.get(i);
				msg = t.findAndReplaceString(msg, "|", fieldSep);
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
			logToErrorFile("Error","Exception while uploading For ATRenderTest_DD:Jobs_failed_dd");
		}
	}

	/**
	 * Same flow as Jobs_failed_dd but over ddInQList; no method in this class reads
	 * ddSucceededList.
	 */
	public void Jobs_in_queue_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
	
		try{
			ATRenderTest t=(ATRenderTest )test;	
			ArrayList inQList = t.ddInQList;

			int secIndex = info.indexOf("+");
			String measName = info.substring(secIndex+1);
			int numberInQueue = inQList.size();
			for(int i=0;i<numberInQueue;i++){
				String item = (String)inQList.get(i);
				item = t.findAndReplaceString(item, "|", fieldSep);
				if(item.startsWith(measName)){
					item = item.substring(item.indexOf("@")+1);
					addLine(item);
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
			logToErrorFile("Error","Exception while uploading For ATRenderTest_DD:Jobs_failed_dd");
		}
	}

}
