/*
 * Builds the detail line for one measurement of a CtxNsIsWebDevTest and uploads the result.
 * Hits_dd reads the [description, key] row that computeMeasures stored in the test's ddHash. It
 * writes both values, joined by fieldSep, through addLine and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebDevTest_DD extends EgTest_DD
{

		 boolean uploadStatus = false;
		private CtxNsIsWebDevTest obj = null;
	public CtxNsIsWebDevTest_DD(String testName)
	{
		super(testName);
	}

	public void Hits_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,  String msmtHost, String msmtTime, String state, EgTest ctObj)
	{
              try{
			obj = (CtxNsIsWebDevTest) ctObj;
                    Hashtable ddHash = obj.ddHash;
                      // With no table, or no row of at least two elements at the check below, the
                      // method returns before uploadResults is called.
                      if(ddHash == null || ddHash.size() == 0)
                          return;

		      // The lookup key is info without a leading "+", so "+k1" finds "k1".
		      String hashKey = info;
		      if(info.startsWith("+"))
                	hashKey = info.substring(1,info.length());

	              ArrayList row = (ArrayList) ddHash.get(hashKey);
		 
                     if(row == null || row.size() < 2){
                         return;

                     }

                  String str = (String)row.get(0)+ "";
                  String str1 = (String)row.get(1)+ "";
               	  addLine(str + fieldSep + str1 );
                }
               catch(Exception e){
		    // Errors while building the line are only logged, and the upload still runs.
		    logToErrorFile("Error"," CtxNsIsWebDevTest_DD "+e.toString());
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
