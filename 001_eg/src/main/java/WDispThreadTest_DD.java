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

	public void Status_dd(String name,String type,String status,String unit,String value,String description,String module,
					String extra1, String extra2, String extra3, EgTest myObj )  
	{
		try
		{
			obj = (WDispThreadTest)myObj;

			// Get the DD Hash
			Hashtable ddAllLines = obj.ddHash;
			String requestedThreadNumber = "" ;
			// The module carries the thread number after a leading "+"; without it the lookup uses
			// "" and finds nothing.
			if(module.startsWith("+"))
			{
				requestedThreadNumber  = module.substring(1,module.length()) ;
			}
			ArrayList ddDisplayLine = (ArrayList)ddAllLines.get(requestedThreadNumber) ;
			// Threads with no detail lines, such as idle ones, return here before uploading, so no
			// result is sent for them.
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
	// The upload runs even when building detail lines failed in the block above.
	try
	{
		uploadStatus = uploadResults(name,type,unit,value,description,module,extra1,extra2,extra3);
	}
	catch(Exception e)
	{
		e.printStackTrace();
		logToErrorFile("Error","Exception while uploading");
		return;
	}
	}
}
