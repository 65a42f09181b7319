/*
 * Adds the per-instance transaction detail lines collected by OraRacUnTbsTest to a detail report,
 * then uploads that report with the given measurement context.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacUnTbsTest_DD    extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraRacUnTbsTest conn = null;
   public OraRacUnTbsTest_DD( String testName)
   {
        super (testName) ;
    }
public void Number_of_session_dd(String methodName, String measureName, String targetHost, String reportingName,
                                   String portNo, String siteName, String info, 
                                   String msmtHost, String msmtTime, 
                                   String state, EgTest test)
    {
	try{
	conn = ( OraRacUnTbsTest )test;
	//The instance key follows the last-but-one "+" style prefix of the descriptor
	String key = info;
	// The key is everything after the first +, so info a+DB01 gives DB01 and a+b+DB01 gives
	// b+DB01; info without any + is used whole.
	if (info != null && (info.indexOf("+")>-1))
		key = info.substring(info.indexOf("+")+1,info.length());
	String addLine ="";
	Hashtable hs = conn.ddHash;
	if (hs ==null) return;
	ArrayList tempList = (ArrayList)hs.get(key);
	 System.out.println("[OraRacUnTbsTest_DD].Number_of_session_dd() addLine value ==> " + tempList);
	// When there are no lines for the key, the upload below still runs with nothing added.
	if ( tempList !=null && tempList.size() > 0)
	{
		for (int indx=0; indx < tempList.size() ; indx++)
		{
			addLine = ((String)tempList.get(indx)).trim();
			if (addLine != null) 
				addLine(addLine);
		}
	}
	uploadStatus = uploadResults( methodName,measureName,
									  reportingName,portNo,siteName,
										 info,msmtHost,msmtTime,
										 state ) ;
             if ( uploadStatus == true )
	        { 

	        }
	}catch(Exception e){
		// A test object of another class fails the cast above and ends up here; it is logged and
		// nothing is uploaded.
		logToErrorFile("[OraRacUnTbsTest_DD].Number_of_session_dd()", "Exception while uploading " + e.toString());
	}
    }
}
