/*
 * Supplies detailed-diagnosis lines for the disk test. Disk_count_dd receives the running test and
 * picks one of its three tables (busy_dd, read or write) by the measure's info text. It then adds
 * each non-empty string in the list stored under that info as a line. Afterwards it uploads the
 * results with uploadResults, whether or not lines were found or an error occurred.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDDiskTest_DD extends EgTest_DD{

        boolean uploadStatus = false;
        private NAUSDDiskTest obj = null;

        public NAUSDDiskTest_DD(String str)
        {
                super(str);
		System.out.println("NAUSDDiskTest_DD");
        }

        public void Disk_count_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo, String siteName, String info, String msmtHost, String msmtTime ,String state,EgTest egTest)
        {
                try
                {
                        Hashtable ddinfo = new Hashtable();
			// The cast expects egTest to be an NAUSDDiskTest; any other type throws
			// ClassCastException, which the catch below logs, and the upload still runs.
			obj=(NAUSDDiskTest)egTest;
                                // The table is chosen by substring match on info; if
                                // none matches, ddinfo stays an empty table and no lines are
                                // added.
                                if ((info.indexOf("Busy Disks") > -1))
                               {
                                        ddinfo = obj.busy_dd;
                               }
                               else if((info.indexOf("Slow(read) Disks") > -1))
                               {
                                        ddinfo = obj.read;
                               }
                               else if((info.indexOf("Slow(write) Disks") > -1))
                               {
                                         ddinfo = obj.write;
                               }


        	int count1=0;
		if(ddinfo != null)
		{
			count1=ddinfo.size();
		}

		if(ddinfo!=null&&(count1>0))
                {
               	      String countkey = info;
  		      // A leading "+" on info is stripped before lookup, so "+X" and "X" read the same
  		      // list.
  		      if(info.startsWith("+"))
		      {
	                 countkey=info.substring(1,info.length());
		      }
                               // If no list is stored under the key, size stays 0 and no lines are
                               // added.
                               ArrayList arrlist = (ArrayList)ddinfo.get(countkey);
			       int size=0;
			       if(arrlist!=null)
			       {
                                 size = arrlist.size();
			       }
			       for(int i=0;i<size;i++)
                               {
                                  String values = (String)arrlist.get(i);
				  if(values!=null && values.length()>0)
				  {
                                  	addLine(values);
				  }
                              }
                   }
		}
		catch(Exception e)
        	{
               		 logToErrorFile("Error","NAUSDDiskTest "+e.toString());
               		 e.printStackTrace();
       		 }

                // Kept in its own try so the upload still happens after a failure while building
                // lines; the returned status is stored in uploadStatus and nothing else acts on
                // it.
                try
                {
                        uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info, msmtHost, msmtTime,state);
                        if(uploadStatus)
                        {
                        }
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                        logToErrorFile("Error","Exception while uploading");
                	
                }

        }



}
