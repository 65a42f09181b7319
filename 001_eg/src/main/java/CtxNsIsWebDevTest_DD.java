import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the description and key line for one device and then uploads it.
 */
public class CtxNsIsWebDevTest_DD extends EgTest_DD
{

		 boolean uploadStatus = false;
		private CtxNsIsWebDevTest obj = null;
	public CtxNsIsWebDevTest_DD(String logLevel)
	{
		super(logLevel);
	}

	public void Hits_dd(String ctsHostName, String domain, String type, String from, String to, String period, String key,  String p_id, String t_id, String environment, EgTest ctObj)
	{
              try{
			obj = (CtxNsIsWebDevTest) ctObj;
                    Hashtable ddHash = obj.ddHash;
                      if(ddHash == null || ddHash.size() == 0)
                          return;

		      String hashKey = key;
		      // A leading "+" is stripped so the key matches what computeMeasures stored.
		      if(key.startsWith("+"))
                	hashKey = key.substring(1,key.length());

	              ArrayList row = (ArrayList) ddHash.get(hashKey);
		 
                     // Two fields are expected: description then key, as stored by
                     // CtxNsIsWebDevTest.
                     if(row == null || row.size() < 2){
                         return;

                     }

                  // Appending "" turns a null field into the text "null".
                  String str = (String)row.get(0)+ "";
                  String str1 = (String)row.get(1)+ "";
               	  addLine(str + fieldSep + str1 );
                }
               catch(Exception e){
		    logToErrorFile("Error"," CtxNsIsWebDevTest_DD "+e.toString());
		    e.printStackTrace();
               }
	      try{
	        	// Reached even after a logged exception above, but not after an early return.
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
