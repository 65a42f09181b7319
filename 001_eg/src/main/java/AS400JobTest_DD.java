/*
 * Builds and uploads the detail rows for AS400JobTest. It takes that test's ddHash, orders its
 * CpuTimeKey keys from highest to lowest CPU time, writes one line for each of the first jobPref
 * keys, and then calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AS400JobTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;

    public AS400JobTest_DD(String tname)
    {
    	super(tname);
    }

	public void Current_jobs_dd(String methodName,String measureName,String targetHost,String reportingName,
		String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest useObj)
	{
		try
		{
		  AS400JobTest useobj1 = (AS400JobTest)useObj;
		  Hashtable ddHash = useobj1.ddHash;
		  System.out.println("No of Keys = "+ddHash.size());
		  int jobPref = useobj1.jobPref;

		  Vector ddvector = new Vector();
		  Enumeration keys = ddHash.keys();
		  while(keys.hasMoreElements())
		   ddvector.add(keys.nextElement());
		  
		  // highest CPU time first
		  Collections.sort(ddvector);
		  // Sorting the keys by CPU time and then reversing gives descending order. For example,
		  // keys 3.0, 12.0 and 7.0 become 12.0, 7.0, 3.0.
		  Collections.reverse(ddvector);
		  // Stops at jobPref or the key count, whichever is smaller: jobPref 10 with 4 keys gives
		  // 4 lines.
		  for(int j=0;j<jobPref && j<ddvector.size();j++)
		  {
		   Object d = ddvector.get(j);
		   // The lookup works because d is the same key instance that is stored in ddHash.
		   ArrayList list = (ArrayList)ddHash.get(d);
				  
		   String str = (String)list.get(0);
		   String jobName = str; //job column

		   str = (String)list.get(1);    
		   String jobStatus = str; // job status column

		   str = (String)list.get(2);
		   String user = str; // user column

		   str = list.get(3).toString();
		   String AuxIO = str; // AuxIO column


		   str = (String)list.get(4);
		   String jobType = str; // jobType column

		   str = (String)list.get(5);
		   String jobDesc = str; // job description column

		   // Index 7 holds the CPU percentage; the line skips index 6, the response time.
		   str = list.get(7).toString();
		   String CPUPct = str; // CPUPct column


		   str = d.toString();
		   String CPUTime = str; // CPUTime column

		   // Columns joined by fieldSep: name, status, CPU time from the key, CPU percentage, aux
		   // I/O, user, type, description.
		   String detail = jobName+fieldSep+jobStatus+fieldSep+CPUTime+fieldSep+CPUPct+fieldSep+AuxIO+fieldSep+user+fieldSep+jobType+fieldSep+jobDesc;
		   System.out.println("DDLine from AS400Job = "+detail);           
		   addLine(detail);
		  }
		  
		  uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		  if(uploadStatus)
			return;
		  return;
		}
		catch(Exception e)
		{
		  // Any failure, such as a null ddHash or a list item that is not a String, is printed and
		  // logged, and uploadResults is not reached.
		  e.printStackTrace();
		 
		  logToErrorFile("Error","Exception while uploading For AS400JobTest");
		}
	}


}//end AS400JobTest_DD;
