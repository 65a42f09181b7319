public class MSSqlStoreProcBase_DD extends EgTest_DD{

	boolean uploadStatus=false;
	public MSSqlStoreProcBase_DD(String name) {
		super(name);
	}

	public void Status_dd(String id, String siteName, String ip, String port, String instance, String type, String dbserver, String dbuser, String dbpassword,String dbport, EgTest p) {
		// The cast assumes p is an MSSqlStoreProcBase; any other EgTest throws ClassCastException
		// here, before the upload is attempted.
		String tempDDMsg = ((MSSqlStoreProcBase)p).dd_Msg;
		// A null or empty message is written as "-" so the line is never blank.
		if(tempDDMsg == null || tempDDMsg.length() == 0){
			tempDDMsg = "-";
		}
		addLine(tempDDMsg);

		/* To upload the data to the DataBase */
		try {
			uploadStatus = uploadResults(id, siteName, port, instance, type, dbserver, dbuser, dbpassword, dbport);
		}catch (Exception e) {
			logToErrorFile("Error", "Exception while uploading dd");
		}
	}
}
