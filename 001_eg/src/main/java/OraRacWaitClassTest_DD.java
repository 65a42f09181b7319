/*
 * Uploads the session detail lines that OraRacWaitClassTest gathered for one instance and wait
 * class. It selects them from the test's ddHashtable by the key carried in info.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacWaitClassTest_DD extends EgTest_DD
{
	boolean uploadStatus = false ;

	public OraRacWaitClassTest_DD(String testName)
	{
		super(testName) ;
	}                      


	public void Number_of_active_session_dd(String methodName, String measureName, String targetHost, 
		String reportingName, String portNo, String siteName, String info, String msmtHost, 
		String msmtTime, String state, EgTest testInstance )
	{

		try
		{
			// Copy the test's ddHashtable reference to a local for ease of use
			Hashtable db2_ddLinestable = ((OraRacWaitClassTest)testInstance).ddHashtable ;
			String classname = new String(info) ;

			// When info holds a "+", the part after the first one is the key, for example
			// "x+DB01_Commit" gives "DB01_Commit".
			int plusIndex = classname.indexOf("+") ;
			if (plusIndex > -1)
			{ 
				classname = info.substring(plusIndex+1) ;
			}

			ArrayList arlist = (ArrayList )db2_ddLinestable.get(classname) ;  
			// Without lines for this key, the method returns before uploading anything.
			if(arlist == null || arlist.size() < 1 ) 
			{
				return ;
			}
      
			for(int i=0;i<arlist.size();i++)
			{
				String str=(String)arlist.get(i);
				addLine(str);
			}

		}
		catch(Exception ex)
		{
			System.out.println("Exception in OraRacWaitClassTest_DD.Table_count_dd():"+ex.toString()) ;
			ex.printStackTrace() ;
		}	
        
		// Upload still runs after an exception in the block above, using whatever lines were added
		// before it.
		try
		{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state) ;
			if (uploadStatus)
			{
				return ;
			}
		} 
		catch (Exception exception)
		{
			logToErrorFile("Error","Exception while uploading OraRacWaitClassTest_DD") ; 
		}    
	}
}
