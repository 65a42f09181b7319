/*
 * Uploads the session detail lines that OraRacComModTest collected for one instance.
 * Number_of_session_dd maps the info string to an instance key, adds that key's lines from ddHash
 * and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacComModTest_DD extends EgTest_DD
{
	boolean uploadStatus = false;
	private OraRacComModTest conn=null;

	public OraRacComModTest_DD(String testName)
	{
		super(testName);

	}

public void Number_of_session_dd(String methodName, String measureName, String targetHost,
        String reportingName, String portNo,String siteName,String info,String msmtHost,String msmtTime, String state, EgTest test)
{
    try
    {
    	// test must be an OraRacComModTest; a failed cast is caught below and only logged.
    	conn = (OraRacComModTest) test;
        // the instance key follows the '+' when present
        String d_name1 = info;
        if (info != null) {
            // For example, info "host+DB01" gives DB01, while info without a '+' is used whole.
            if (info.indexOf("+")> -1) {
                d_name1 = info.substring(info.indexOf("+")+1, info.length());
            }
        }

        Hashtable hash=conn.ddHash;
        // With no ddHash, the method returns without uploading.
        if(hash==null)
        	return;
        ArrayList val = (ArrayList)hash.get(d_name1);
        System.out.println("[OraRacComModTest_DD].Number_of_session_dd() addLine value ==> "+val);
        
        if (val != null && val.size() > 0)
        {
            for(int i=0;i<val.size();i++)
            {
            	String ddData = ((String)val.get(i)).trim();
            	if(ddData!=null)
            	addLine(  ddData  );  
          
            } // for ends
        }
        
         // uploadResults is called even when no lines were found for the key, for example for an
         // instance whose count was zero.
         uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
        	}
         catch(Exception e)
     	  {
     		 // Any exception, including one from uploadResults, is logged, and uploadStatus keeps
     		 // its earlier value.
     		 logToErrorFile("[OraRacComModTest_DD].Number_of_session_dd()", "Exception while uploading "+e.toString());
     	  }

}
}
