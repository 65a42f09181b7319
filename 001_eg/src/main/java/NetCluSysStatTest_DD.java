/*
 * Program Name  : NetCluSysStatTest_DD.java
 */

public class NetCluSysStatTest_DD extends EgTest_DD{

	// to store status of upload of dd records
	boolean uploadStatus = false;
	/**
	 * Set from the egTestObject argument on every call; a wrong type throws ClassCastException,
	 * which is printed, and the upload still runs.
	 */
	private NetCluSysStatTest obj = null;

	public NetCluSysStatTest_DD(String s) {
		super(s);
	}
	/**
	 * API to upload dynamic records for measure "Fan failed".
	 * @param methodName
	 * @param measureName
	 * @param targetHost
	 * @param reportingName
	 * @param portNo
	 * @param siteName
	 * @param info
	 * @param msmtHost
	 * @param msmtTime
	 * @param state
	 * @param egTestObject
	 */

	public void Fan_failed_dd(String methodName,
										   String measureName, String targetHost, String reportingName,
										   String portNo,
										   String siteName,
										   String info, String msmtHost,
										   String msmtTime, String state,
										   EgTest egTestObject) {
	   // Adds the fan message only when it is non-empty; NetCluSysStatTest sets it only when its
	   // fan reading parses to zero or more, otherwise an earlier message stays.
	   try {
	       obj = (NetCluSysStatTest) egTestObject;
	       String fail = obj.fanFailMsg;
	       if(fail !=null && fail.length()>0 ){
	    	   addLine(fail);
	       }
	   }catch ( Exception ex ) {
		   System.out.println("[NetCluSysStatTest_DD] Exception:"+ex.toString());
		   ex.printStackTrace();
	   }

	   // Kept in its own try so the results are uploaded even when reading the message failed;
	   // uploadStatus keeps the outcome.
	   try {
		   uploadStatus =  uploadResults(methodName,
									   measureName, reportingName,
								   portNo,
								   siteName,
								   info,
								   msmtHost,
								   msmtTime,
								   state);
	   }
	   catch (Exception ex) {
		   ex.printStackTrace();
	   }
	}

	/**
	 * Same steps as Fan_failed_dd, using the test's powerfailMsg.
	 */
	public void Failed_power_supply_dd(String methodName,
			   String measureName, String targetHost, String reportingName,
			   String portNo,
			   String siteName,
			   String info, String msmtHost,
			   String msmtTime, String state,
			   EgTest egTestObject) {
	   try {
					   obj = (NetCluSysStatTest) egTestObject;
					   String powerfail = obj.powerfailMsg;

					   if(powerfail !=null && powerfail.length()>0 )
						   addLine(powerfail);

		} catch ( Exception ex ) {
				   System.out.println("[NetCluSysStatTest_DD] Exception:"+ex.toString());
				   ex.printStackTrace();
			   }


	   try {
		   uploadStatus =  uploadResults(methodName,
									   measureName, reportingName,
								   portNo,
								   siteName,
								   info,
								   msmtHost,
								   msmtTime,
								   state);

	   }
	   catch (Exception ex) {
		   ex.printStackTrace();
	   }
}

}
