/*
 * Turns the detail rows that OraRacScanTest collected into output lines for one instance, taken
 * from the test's public ddHash, then uploads them.
 */
import java.util.ArrayList;
import java.util.Hashtable;


public class OraRacScanTest_DD extends EgTest_DD	
{
     
	boolean uploadStatus=false;
	private OraRacScanTest obj = null;
	public OraRacScanTest_DD( String testName) {
			super(testName);
		}
		
		public void Full_table_scans_dd( String methodName, String measureName, String targetHost,
			String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime,
			String state, EgTest test )
		{
		 try
		 {
			 // The cast throws if test is another type; the catch prints it and the upload still
			 // runs.
			 obj = (OraRacScanTest)test;
			 Hashtable dh =  obj.ddHash;	
			 int count =0;
			 if( dh !=null )
			 {
				 count =dh.size();
			 }
			 if( dh !=null && count > 0 )
			 {
				// info may begin with "+", so "+DB01" becomes key "DB01"; rows are added in stored
				// order and empty ones are skipped.
				String key1 = new String( info);
				if (info.startsWith( "+" ) )
				{
					key1 = info.substring( 1, info.length() );
				}	
		
				ArrayList  dd_ac= (ArrayList)dh.get (key1);
				String str1 = null;
				 int count1 =0;
				 if( dd_ac !=null && !(dd_ac.size() <=0))
				 {
					 count1 =dd_ac.size();
				 }
				 for(int k=0;k<count1;k++)
				 {
					 
					 str1= (String) dd_ac.get(k);
					if( str1!=null && str1.length() > 0 )
					
						addLine(str1 );
					 
					 
				 }
			 }	
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
			 try
		 		{
			 
			 // Runs even when no lines were added.
			 uploadStatus =uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );
			 
			 if (uploadStatus)
			 {
			 }	
		 	}
			 catch( Exception e )
		 	{  
			 e.printStackTrace();
			 logToErrorFile ("Error", "Exception while uploading");
		 	}	
		}
		
}
