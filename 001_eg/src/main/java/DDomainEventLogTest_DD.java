/*
 * Writes detail lines for one event-log measure and uploads them. The severity named in info
 * selects one of the lists DDomainEventLogTest filled on its last poll. Each entry becomes a line
 * through addLine, and uploadResults then sends the result.
 */
import java.util.ArrayList;

public class DDomainEventLogTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private DDomainEventLogTest obj = null;

    public DDomainEventLogTest_DD(String testName) {
		super(testName);
    }

	public void Num_event_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		try {

			obj = (DDomainEventLogTest)test;
			ArrayList arr  = new ArrayList();
			String  lineVal = "";
			// Drops the first character of info, e.g. "xWarning" gives "Warning". An empty info
			// throws here and is logged, and the upload below still runs with no lines.
			String msgSeverityType = info.substring(1, info.length());

			if(msgSeverityType.equalsIgnoreCase("Informational"))
                           arr = obj.informationalEvtList;

			if(msgSeverityType.equalsIgnoreCase("Warning"))
                arr = obj.warningEvtList ;

			if(msgSeverityType.equalsIgnoreCase("Error"))
                arr = obj.errEventList ;

			if(msgSeverityType.equalsIgnoreCase("Critical"))
				arr = obj.criticalEvtList;

			// A severity matching none of the four names leaves arr as the new empty list, so no
			// lines are added.
			if (arr != null && arr.size()>0 ) {
				for(int i = 0; i<arr.size();i++){
					lineVal = (String)arr.get(i);
					addLine(lineVal);
				}
			}

		}catch(Exception e){
			logToErrorFile("Error","DDomainEventLogTest_DD" + e.toString());
			System.out.println("[DDomainEventLogTest_DD] index Exception:" + e.toString());
			e.printStackTrace();
		}

		try{
			// Runs whether or not lines were added; the status is printed and the method returns
			// either way.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			System.out.println("DDomainEventLogTest_DD uploadStatus:"+uploadStatus);
			if(uploadStatus)
			return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
			return;
		}
	}
}
