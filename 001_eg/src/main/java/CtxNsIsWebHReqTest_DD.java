import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the description, method and server line for one request key, then uploads.
 */
public class CtxNsIsWebHReqTest_DD extends EgTest_DD
{

	     boolean uploadStatus = false;
             private CtxNsIsWebHReqTest obj = null;

	public CtxNsIsWebHReqTest_DD(String logLevel)
	{
		super(logLevel);
	}

	public void Hits_dd(String ctsHostName, String domain, String type, String from, String to, String period, String key,  String p_id, String t_id, String environment, EgTest ctObj)
	{
              try
	      {
                    obj = (CtxNsIsWebHReqTest) ctObj;	
		    Hashtable ddHash = obj.ddHash;
                      if(ddHash == null || ddHash.size() == 0)
                          return;

		      String hashKey = key;
		      // A leading "+" is stripped so "+k" finds the row stored under "k".
		      if(key.startsWith("+"))
                	hashKey = key.substring(1,key.length());

	              ArrayList row = (ArrayList) ddHash.get(hashKey);
		 
                     // Three fields in the order written by CtxNsIsWebHReqTest.
                     if(row == null || row.size() < 3){
                         return;

                     }

                  String description = (String)row.get(0);
                  String method = (String)row.get(1);
                  String server = (String)row.get(2);

               	  // A null field shows as "null" through string concatenation.
               	  addLine(description + fieldSep + method + fieldSep + server);
                }
               catch(Exception e){
		    logToErrorFile("Error"," CtxNsIsWebHReqTest_DD "+e.toString());
		    e.printStackTrace();
               }
	      try
	      {
	        	// Reached even when the block above logged an exception, but not after an early
	        	// return.
	        	uploadStatus = uploadResults(ctsHostName, domain, from, to, period, key,  p_id, t_id, environment);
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
