import java.util.ArrayList;

/**
 * Supplies detailed-diagnosis lines for DDomainEventLogTest, taken from the event lists its last
 * poll filled.
 */
public class DDomainEventLogTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
    private DDomainEventLogTest obj = null;

    public DDomainEventLogTest_DD(String id) {
		super(id);
    }

	public void Num_event_dd(String rec_seq,String interval_num,String cfglhs,String status,String ret_code,String err_str,String mtrcol,String OidValue,String lhs,String rhs,EgTest test){
		try {

			obj = (DDomainEventLogTest)test;
			ArrayList arr  = new ArrayList();
			String  lineVal = "";
			// The first character of the measure column is dropped before it is matched against
			// the severity name.
			String msgSeverityType = mtrcol.substring(1, mtrcol.length());

			// The list is shared with the test object, so the lines shown are those from its most
			// recent poll.
			if(msgSeverityType.equalsIgnoreCase("Informational"))
                           arr = obj.informationalEvtList;

			if(msgSeverityType.equalsIgnoreCase("Warning"))
                arr = obj.warningEvtList ;

			if(msgSeverityType.equalsIgnoreCase("Error"))
                arr = obj.errEventList ;

			if(msgSeverityType.equalsIgnoreCase("Critical"))
				arr = obj.criticalEvtList;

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
			// Results are uploaded even when collecting the lines failed, so the upload still
			// happens with whatever lines were added.
			uploadStatus = uploadResults(rec_seq,interval_num,status,ret_code,err_str,mtrcol,OidValue,lhs,rhs);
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
