/*
 * Adds the detail lines that the last WDispThreadTest run stored for one thread, then uploads the
 * results. The thread number is the text of info after a leading '+', and it is looked up in that
 * test's ddHash, which holds only threads whose state was running.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class WDispThreadTest_DD extends  EgTest_DD
{

	boolean uploadStatus = false	;
	private WDispThreadTest obj = null ;

	public WDispThreadTest_DD(String arg)  
	{
		super(arg)  ;
	}

	public void Status_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,
					String msmtHost, String msmtTime, String state, EgTest myObj )  
	{
		try
		{
			obj = (WDispThreadTest)myObj;

			// Get the DD Hash
			Hashtable ddAllLines = obj.ddHash;
			String requestedThreadNumber = "" ;
			if(info.startsWith("+"))
			{
				requestedThreadNumber  = info.substring(1,info.length()) ;
			}
			ArrayList ddDisplayLine = (ArrayList)ddAllLines.get(requestedThreadNumber) ;
			if (ddDisplayLine == null)
				return ;
			if (ddDisplayLine.size() < 1)
				return;
			for(int i = 0 ; i < ddDisplayLine.size() ;i++)
			{
				String strDDLine = (String)ddDisplayLine.get(i) ;
				addLine(strDDLine);
			}

		}
		catch(Exception e)
		{
			logToErrorFile("Error","ICMThreadListTest_DD "+e.toString()); 
			e.printStackTrace();

		}
	// The upload runs even when the lookup found nothing or failed, because it sits outside the
	// first try block.
	try
	{
		uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		logToErrorFile("Error","Exception while uploading");
		return;
	}
	}
}
