/*
 * Supplies detail rows for an instance whose restart OraRacUptimeTest detected. Rebooted_dd takes
 * the instance label from info, adds each downtime record stored for it in the test's ddHash as a
 * line, and then uploads the results. The test object must be an OraRacUptimeTest, or the cast
 * fails and only the upload step runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraRacUptimeTest_DD extends EgTest_DD
{

	   boolean uploadStatus = false;
	
  	   public OraRacUptimeTest_DD(String testName)
	   {
				super(testName);
	   }

	   public void Rebooted_dd(String methodName,
                           String measureName,
                           String targetHost,
                           String reportingName,
                           String portNo,
                           String siteName,
                           String info,
                           String msmtHost,
                           String msmtTime,
                           String state,
                           EgTest testObj)
	   {
			   try
			   {
					   Hashtable ddHash = ((OraRacUptimeTest)testObj).ddHash;
					   String key = new String(info); 
					   // Only the text after the first "+" is the key: for info A+DB01 it is DB01,
					   // the same label used for ddHash.
					   int plusIndex = key.indexOf("+");
					   if(plusIndex > -1)
					   {
						   key = info.substring(plusIndex+1);
					   }
					   
					   ArrayList  l_da = (ArrayList)ddHash.get(key);

					   // Returning here also skips the upload below, so nothing is sent when there
					   // are no records.
					   if(l_da == null || l_da.size()< 1)
					   {
							return;
					   }
					   else
					   { 
							for (int i = 0; i < l_da.size(); i++) 
							{
									
									String rec = (String)l_da.get(i);
									addLine(rec);
							}
					   }
						
				}
				catch(Exception e)
				{
								System.out.println("Exception in OraRacUptimeTest_DD:"+e.toString());
								e.printStackTrace();
				}
				try
				{
					// Runs after lines were added, and also after an exception in the block above.
					uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
					if(uploadStatus)
					{
						
					}
				}
 				catch(Exception exp)
				{
						logToErrorFile("Error","Exception while uploading OraRacUptimeTest_DD");
				}
	   }

}
