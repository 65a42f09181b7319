/*
 * Uploads detail lines for the number-of-wait-types measure, reading them from the ddhash of a
 * MsSqlQueryWaitTest instance. The info string, minus a leading '+', is used as the wait-type key.
 * Each non-empty stored line is passed to addLine, and then uploadResults runs in its own try
 * block, so the upload is attempted even if the lookup step fails.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class MsSqlQueryWaitTest_DD extends EgTest_DD
{
     boolean uploadStatus	= false;
     private MsSqlQueryWaitTest obj	= null;
	 int count				= 0;

     public MsSqlQueryWaitTest_DD(String testName)
    {
        super(testName);
    }
    
    public void No_of_wait_type_dd(String methodName,
								   String measureName,
								   String targetHost,
								   String reportingName,
								   String portNo,
								   String siteName,
								   String info,
								   String msmtHost,
								   String msmtTime,
								   String state,
								   EgTest obj1)
    {
		try {

           // A test object of another type throws ClassCastException, which the first catch logs.
           obj = (MsSqlQueryWaitTest) obj1;
   
           Hashtable dd_hash = obj.ddhash;

           int hash_sz = 0;
	 
           if(dd_hash != null) {
               hash_sz = dd_hash.size();
		   }
           
           if( ( dd_hash != null) && hash_sz > 0 ) {

               String value = new String(info);
                
               // A leading '+' is removed before the lookup, e.g. "+LCK_M_S" becomes "LCK_M_S".
               if(info.startsWith("+")) {
                   value = info.substring(1, info.length());    
               }
			
               ArrayList dd_al = (ArrayList) dd_hash.get(value);

			   int dd_size = 0;
			   
			   if(dd_al != null)
                   dd_size = dd_al.size(); 
			   
			   
                for(int i = 0;i < dd_size ; i++) {
                     String dd_line = (String) dd_al.get(i);    
					 System.out.println(new StringBuffer().append("[MsSqlQueryWaitTest_DD] getline :").append(dd_line).toString());
					 
                     // Null or empty lines are skipped, but they still count toward dd_size.
                     if((dd_line != null) && (dd_line.length() > 0))
                          addLine(dd_line);   
               } 
      
		  }  
        }catch(Exception ee) {
               logToErrorFile("Error" , new StringBuffer().append("MsSqlQuerywaitTest_DD ").append(ee.toString()).toString());  
               ee.printStackTrace();    
          }
      
        
			 
	   try {
               // Runs even when no lines were added or the lookup failed.
               uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

               if(uploadStatus)
               {
               }
          } catch(Exception er) {
               er.printStackTrace();
               logToErrorFile("Error", "Exception while uploading");
          }
    }
}
