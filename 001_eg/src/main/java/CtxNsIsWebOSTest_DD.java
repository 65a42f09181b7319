/*
 * Builds the detail line for one measurement of a CtxNsIsWebOSTest and uploads the result. Hits_dd
 * reads the ddHash row for the info key, writes description, m_type and s_type joined by fieldSep
 * through addLine, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebOSTest_DD extends EgTest_DD
{

	     boolean uploadStatus = false;
             private CtxNsIsWebOSTest obj = null;

	public CtxNsIsWebOSTest_DD(String testName)
	{
		super(testName);
	}

	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,  String msmtHost, String msmtTime, String state, EgTest ctObj)
	{
              try{
                    obj = (CtxNsIsWebOSTest) ctObj;	
		    Hashtable ddHash = obj.ddHash;
                    // A missing or empty table, or a row missing or shorter than three at the
                    // check below, returns early and also skips uploadResults.
                    if(ddHash == null || ddHash.size() == 0)
                          return;

		      // A leading "+" is dropped, so "+os2" is looked up as "os2".
		      String hashKey = info;
		      if(info.startsWith("+"))
                	hashKey = info.substring(1,info.length());

	              ArrayList row = (ArrayList) ddHash.get(hashKey);
		 
                     if(row == null || row.size() < 3){
                         return;

                     }

                  // Positions match computeMeasures: description, m_type, s_type; a null prints as
                  // null.
                  String description = (String)row.get(0);
                  String m_type = (String)row.get(1);
                  String s_type = (String)row.get(2);

               	  addLine(description + fieldSep + m_type + fieldSep + s_type);
                }
               catch(Exception e){
		    // Errors in this block are only logged; the upload is still attempted.
		    logToErrorFile("Error"," CtxNsIsWebOSTest_DD "+e.toString());
		    e.printStackTrace();
               }
	      try{
	        	uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,  msmtHost, msmtTime, state);
		        if(uploadStatus)
		        {
              	        }
	}
	catch (Exception e)
	{
	    e.printStackTrace();
	    logToErrorFile("Error","Exception while uploading");
	}
     }	
   

}
