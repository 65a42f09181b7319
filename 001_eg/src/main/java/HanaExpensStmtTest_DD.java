/*
 * Supplies the detailed-diagnosis rows for the maximum duration measure by copying the lines
 * collected by a HanaExpensStmtTest and then uploading them.
 */
import java.util.ArrayList;

public class HanaExpensStmtTest_DD extends EgTest_DD{

	boolean uploadStatus = false;
	private HanaExpensStmtTest obj = null;

	public  HanaExpensStmtTest_DD(String entity){
		super(entity);
	}

	/**
	 * The test object must be a HanaExpensStmtTest. Null or empty lines are skipped, and
	 * uploadResults still runs even if reading the lines failed.
	 */
	public void maxDurationInMillis_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost,String msmtTime, String state,  EgTest eg_testObj){
		try{
			obj = (HanaExpensStmtTest)eg_testObj;
			ArrayList consolidatQueryList = obj.hanaExpensStmtDDArrayList;
			int consolidateListSize = consolidatQueryList.size();
			for (int i=0;i<consolidateListSize;i++){
				String line = (String) consolidatQueryList.get(i);
				if (line != null &&  (line.length() >0)){
				addLine(line);
			}
				}
		}catch(Exception e){
			logToErrorFile("Error"," HanaExpensStmtTest_DD"+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults( methodName,  measureName,  reportingName,  portNo,  siteName,  info, msmtHost, msmtTime,  state);
		if (uploadStatus){
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","HanaExpensStmtTest_DD    Exception while uploading");
		}
	  }
	 }
