/*
 * Builds the detail line for one measurement of a CtxNsIsWebHReqTest and uploads the result.
 * Hits_dd finds the test's ddHash row for the info key, writes description, method and server
 * joined by fieldSep through addLine, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebHReqTest_DD extends EgTest_DD
{

	     boolean uploadStatus = false;
             private CtxNsIsWebHReqTest obj = null;

	public CtxNsIsWebHReqTest_DD(String testName)
	{
		super(testName);
	}

	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,  String msmtHost, String msmtTime, String state, EgTest ctObj)
	{
              try
	      {
                    obj = (CtxNsIsWebHReqTest) ctObj;	
		    Hashtable ddHash = obj.ddHash;
                      // A missing or empty table, or a missing row or one with fewer than three
                      // elements at the check below, returns early and skips the upload as well.
                      if(ddHash == null || ddHash.size() == 0)
                          return;

		      // Strips one leading "+", so info "+GET1" is looked up as "GET1".
		      String hashKey = info;
		      if(info.startsWith("+"))
                	hashKey = info.substring(1,info.length());

	              ArrayList row = (ArrayList) ddHash.get(hashKey);
		 
                     if(row == null || row.size() < 3){
                         return;

                     }

                  // These are the positions computeMeasures filled: description, then method, then
                  // server; a null element prints as null.
                  String description = (String)row.get(0);
                  String method = (String)row.get(1);
                  String server = (String)row.get(2);

               	  addLine(description + fieldSep + method + fieldSep + server);
                }
               catch(Exception e){
		    // Errors here are logged only, and the upload below is still attempted.
		    logToErrorFile("Error"," CtxNsIsWebHReqTest_DD "+e.toString());
		    e.printStackTrace();
               }
	      try
	      {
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
