public class SqlResponseTest_DD extends EgTest_DD{

	public SqlResponseTest_DD(String name){
		super(name);
	}


	public void Query_status_dd(String up, String responseTime, String ErrorNo, String ErrorMsg,String SSID,String AgentIPV4Address,String timeZone,String Ipv4Address,String test_type,String createStatus,EgTest test){
		int count=0;
		String errorMsg=null;
		
		try{
			errorMsg = ((SqlResponseTest)test).getErrorMessage();
			// Results are uploaded only when the last run recorded an error; a successful run
			// returns here without uploading.
			if ( errorMsg == null || errorMsg.trim().length() <= 0 ) return;
			addLine(errorMsg);

		if (uploadResults(up, responseTime, ErrorMsg,SSID,AgentIPV4Address,timeZone,Ipv4Address,test_type,createStatus)){
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
