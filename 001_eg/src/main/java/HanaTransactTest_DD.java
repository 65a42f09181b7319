/*
 * Adds the stored detail lines for one transaction type to the upload and sends them, reading the
 * table that HanaTransactTest fills during its poll.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class HanaTransactTest_DD extends EgTest_DD 
{

	boolean uploadStatus=false;	
	
	Hashtable hanaTransactionDDHashtable =null;
	
	public HanaTransactTest_DD(String testName)
	{
	super(testName);
	System.out.println("HanaTransactTest_DD constructor");
	}

	/**
	 * info is the type prefixed by "+"; without that prefix the lookup key stays empty. When no
	 * lines are stored, the method returns before uploadResults is called, so nothing is uploaded.
	 */
	public void oldestTransTime_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
		try {
			hanaTransactionDDHashtable = ((HanaTransactTest)test).hanaTransactionDDHashtable;
			String tmpKey = "";
			if (info.startsWith("+"))
			{
				 tmpKey =  info.substring(1, info.length());
			}
			ArrayList tmpDD  =  (ArrayList)hanaTransactionDDHashtable.get(tmpKey);
			if((tmpDD == null) || (tmpDD.size()  < 1) )
			{
				return;
			}
			for(int lCount = 0; lCount< tmpDD.size (); lCount++)
			{
				addLine((String)tmpDD.get(lCount));
			}
		} catch (Exception ex){
			System.out.println("Exception in HanaTransactTest_DD.Table_count_dd():"+ex.toString());
			ex.printStackTrace();
		}	

		try  {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,  siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus)
			{
			} 
		} catch(Exception ee) {
			logToErrorFile("Error", "Exception while uploading HanaTransactTest_DD");
		}
	}

}
