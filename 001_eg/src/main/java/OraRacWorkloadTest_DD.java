import java.util.ArrayList;

/**
 *  This class is responsible for uploading various measures to
 *  the portal
 *
 */

public class OraRacWorkloadTest_DD extends EgTest_DD
         {


  /**
   * Holds the result of the most recent upload from any of the four methods, so a later call
   * overwrites an earlier one.
   */
  boolean uploadStatus = false;

  public OraRacWorkloadTest_DD(String entity)
   {
	  super(entity);
   }

/**
	 * This method uploads Top_disk_reads to the portal. 
	 * @param methodName String containing the measure key.
	 * @param measureName String containing the detailed-diagnosis measure names.
	 * @param targetHost String containing the target host.
	 * @param reportingName String containing the reporting name.
	 * @param portNo String containing the port number.
	 * @param siteName String containing the site name.
	 * @param msmtHost String containing the measurement host.
	 * @param eTest EgTest object
	 * @return void
*/
public void Top_most_phy_read_dd(String methodName,String measureName,String targetHost,
		     String reportingName, String portNo, String siteName,String info,String msmtHost,String msmtTime,String state,
		     EgTest eTest) 
       {

         // Each method reads one list from the test object and sends every entry as one line, then
         // uploads them in a single call.
         ArrayList measures = null;
       try
       {
		    // The cast assumes the caller passes the matching workload test; any other type throws
		    // ClassCastException, which the catch below logs.
		    OraRacWorkloadTest wlTest = (OraRacWorkloadTest)eTest;
		    measures = wlTest.disk_reads;
		    
		    // An absent or empty list ends the call before anything is added or uploaded, so no
		    // empty report is sent.
		    if(measures == null || measures.size() < 1)
		    	{
		    	return;
		    	}
		    
			   for(int j=0;j<measures.size();j++)
			       {
			         // Entries are expected to be ready-made lines; a non-String element throws
			         // and stops the loop, and nothing is uploaded.
			         String msg = (String)measures.get(j);
			         addLine(msg);
			       }

	               // The targetHost argument is accepted but never passed on to the upload.
	               uploadStatus = uploadResults( methodName, measureName, reportingName,  portNo,  siteName, info, msmtHost,msmtTime,state);
	               if(uploadStatus)
	               {
	               }
              
       }catch(Exception e)
        {
    	   // Failures are only printed, never rethrown, so the caller cannot tell a failed upload
    	   // from an empty list.
    	   System.out.println("Exception in OraRacWorkloadTest_DD:"+e.toString());
    	   e.printStackTrace();
        }
      }

/**
	 * This method uploads Top_buffer_gets to the portal. 
	 * @param methodName String containing the entity name in EMr.config
	 * @param measureName String containing Reporting Name in EMr.config
	 * @param targetHost String containing corresponding tid in EMr.config
	 * @param reportingName String containing the login id in EMr.config
	 * @param portNo String containing the profile id in EMr.config
	 * @param siteName String containing the time offset in EMr.config
	 * @param msmtHost String containing the report group in EMr.config
	 * @param eTest EgTest object
	 * @return void
*/
public void Top_most_buff_get_dd(String methodName,String measureName,String targetHost,
		     String reportingName, String portNo, String siteName, String info, String msmtHost,String msmtTime,String state,
		     EgTest eTest) 
    {

         // Same flow as the disk reads method, but it reads the buffer gets list.
         ArrayList measures = null;
       try
       {
		    OraRacWorkloadTest wlTest = (OraRacWorkloadTest)eTest;
		    measures = wlTest.buffer_gets;
		    
		    if(measures == null || measures.size() < 1)
		    	{
		    	return;
		    	}

			   for(int j=0;j<measures.size();j++)
			       {
			         String msg = (String)measures.get(j);
			         addLine(msg);
			       }

	               uploadStatus = uploadResults( methodName, measureName, reportingName,  portNo,  siteName, info, msmtHost,msmtTime,state);
	               if(uploadStatus)
	                {
	                }
              
       }catch(Exception e)
        {
    	   System.out.println("Exception in OraRacWorkloadTest_DD:"+e.toString());
    	   e.printStackTrace();

        }
      }

/**
	 * This method uploads Top_time_taken_cpu to the portal. 
	 * @param methodName String containing the entity name in EMr.config
	 * @param measureName String containing Reporting Name in EMr.config
	 * @param targetHost String containing corresponding tid in EMr.config
	 * @param reportingName String containing the login id in EMr.config
	 * @param portNo String containing the profile id in EMr.config
	 * @param siteName String containing the time offset in EMr.config
	 * @param msmtHost String containing the report group in EMr.config
	 * @param eTest EgTest object
	 * @return void
*/

public void Top_most_cpu_dd(String methodName,String measureName,String targetHost,
		     String reportingName, String portNo, String siteName, String info, String msmtHost,String msmtTime,String state,
		     EgTest eTest) 
       {

         // Same flow again, reading the CPU time list.
         ArrayList measures = null;
       try
       {
		    OraRacWorkloadTest wlTest = (OraRacWorkloadTest)eTest;
		    measures = wlTest.cpu_time;
		    
		    if(measures == null || measures.size() < 1)
		    	{
		    	return;
		    	}

			   for(int j=0;j<measures.size();j++)
			       {
			         String msg = (String)measures.get(j);
			         addLine(msg);
			       }

	               uploadStatus = uploadResults( methodName, measureName, reportingName,  portNo,  siteName, info, msmtHost, msmtTime, state);
	               if(uploadStatus)
	                {
	                }
              
       }catch(Exception e)
        {
    	   System.out.println("Exception in OraRacWorkloadTest_DD:"+e.toString());
    	   e.printStackTrace();

        }
       }

/**
	 * This method uploads Top_time_taken_elapsed to the portal. 
	 * @param methodName String containing the entity name in EMr.config
	 * @param measureName String containing Reporting Name in EMr.config
	 * @param targetHost String containing corresponding tid in EMr.config
	 * @param reportingName String containing the login id in EMr.config
	 * @param portNo String containing the profile id in EMr.config
	 * @param siteName String containing the time offset in EMr.config
	 * @param msmtHost String containing the report group in EMr.config
	 * @param eTest EgTest object
	 * @return void
*/
public void Top_most_elapsed_dd(String methodName,String measureName,String targetHost,
		     String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime,String state,
		     EgTest eTest) 
       {

         // Same flow again, reading the elapsed time list.
         ArrayList measures = null;
       try
       {
		    OraRacWorkloadTest wlTest = (OraRacWorkloadTest)eTest;
		    measures = wlTest.elapsed_time;

		    if(measures == null || measures.size() < 1)
		    	{
		    	return;
		    	}
		    
			   for(int j=0;j<measures.size();j++)
			       {
			         String msg = (String)measures.get(j);
			         addLine(msg);
			       }

	               uploadStatus = uploadResults( methodName, measureName, reportingName,  portNo,  siteName, info, msmtHost,msmtTime,state);
	               if(uploadStatus)
	               {
	               }
              
             }catch(Exception e)
               {
                 System.out.println("Exception in OraRacWorkloadTest_DD:"+e.toString());
                 e.printStackTrace();
               }
             
         }
       
      }
