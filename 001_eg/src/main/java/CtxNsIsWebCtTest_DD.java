/*
 * Builds the detail line for one measurement of a CtxNsIsWebCtTest and then uploads the result.
 * Requests_dd casts the passed test to CtxNsIsWebCtTest and looks up the row that the test's
 * ddHash holds for the info key. It joins that row's first four elements with fieldSep through
 * addLine and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIsWebCtTest_DD extends EgTest_DD
{

	     boolean uploadStatus = false;
             private CtxNsIsWebCtTest obj = null;

	public CtxNsIsWebCtTest_DD(String testName)
	{
		super(testName);
	}

	public void Requests_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info,  String msmtHost, String msmtTime, String state, EgTest ctObj)
	{
              try{
                    obj = (CtxNsIsWebCtTest) ctObj;	
		    Hashtable ddHash = obj.ddHash;
                      // A missing or empty table, or a missing row or one shorter than four
                      // elements at the check below, returns from the method, so uploadResults is
                      // not reached either.
                      if(ddHash == null || ddHash.size() == 0)
                          return;

		      // A leading "+" is dropped before the lookup, so info "+abc" looks up key "abc".
		      String hashKey = info;
		      if(info.startsWith("+"))
                	hashKey = info.substring(1,info.length());

	            ArrayList row = (ArrayList) ddHash.get(hashKey);
		 
                     if(row == null || row.size() < 4){
                         return;

                     }

                  // Appending "" turns a null element into the text null in the line.
                  String str = (String)row.get(0)+ "";
                  String str1 = (String)row.get(1)+ "";
                  String str2 = (String)row.get(2)+ "";
                  String str3 = (String)row.get(3)+ "";
	       	  addLine(str + fieldSep + str1 + fieldSep + str2 + fieldSep + str3 );
                }
               catch(Exception e){
		    // A failure while building the line is only logged; the upload below still runs.
		    logToErrorFile("Error"," CtxNsIsWebCtTest_DD "+e.toString());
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
