/**
 * Reports the error of a SqlResponseTest: when its last error message is non-empty, the message is
 * added as a line and uploaded with the given measurement details, and a null or blank message
 * uploads nothing.
 */
public class SqlResponseTest_DD extends EgTest_DD{

	public SqlResponseTest_DD(String name){
		super(name);
	}


	public void Query_status_dd(String methodName, String measureName, String targetHost, String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){
		int count=0;
		String errorMsg=null;
		
		try{
			errorMsg = ((SqlResponseTest)test).getErrorMessage();
			if ( errorMsg == null || errorMsg.trim().length() <= 0 ) return;
			addLine(errorMsg);

		if (uploadResults(methodName, measureName, reportingName,portNo,siteName,info,msmtHost,msmtTime,state)){
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
