/**
 * Writes the stored-procedure test's detail message as one line, using "-" when that message is
 * null or empty, then uploads the measurement fields and keeps the result in uploadStatus. An
 * upload exception is only logged to the error file, and uploadStatus then keeps its previous
 * value.
 */
public class MSSqlStoreProcBase_DD extends EgTest_DD{

	boolean uploadStatus=false;
	public MSSqlStoreProcBase_DD(String name) {
		super(name);
	}

	public void Status_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime,String state, EgTest p) {
		String tempDDMsg = ((MSSqlStoreProcBase)p).dd_Msg;
		if(tempDDMsg == null || tempDDMsg.length() == 0){
			tempDDMsg = "-";
		}
		addLine(tempDDMsg);

		/* To upload the data to the DataBase */
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		}catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading dd");
		}
	}
}
