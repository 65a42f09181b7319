/*
 * Uploads the detailed-diagnosis lines that VNXeMemoryTest stored for one memory module when its
 * health measure is reported.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeMemoryTest_DD extends EgTest_DD {
 boolean uploadStatus = false;
 Hashtable ddHashtable = null;

 String className=this.getClass().getName();

 public VNXeMemoryTest_DD( String testName ) {
  super(testName);

  System.out.println(className+" constructor");
 }


 /**
  * Looks up the module's records in the test object's vnxeMemoryDDHT, keyed by info with its
  * leading plus sign removed, and passes each record to addLine before calling uploadResults.
  */
 public void healthStatus_dd( String methodName,
           String measureName,
           String targetHost,
           String reportingName,
           String portNo,
           String siteName,
           String info,
           String msmtHost,
           String msmtTime,
           String state,
           EgTest egtestobj ) {
  try
  {
   ddHashtable = ((VNXeMemoryTest)egtestobj).vnxeMemoryDDHT;

   String key="";

   if(info.startsWith("+"))
   {
    key=info.substring(1,info.length());
   }

   ArrayList<String> resultsList =(ArrayList<String>) ddHashtable.get(key);


   // Returning from inside the first try also skips the upload, so nothing is sent for a module
   // with no records.
   if(resultsList==null || resultsList.size()<1)
   {
    //no detailed diagnosis for this key, nothing to upload
    return;
   }
   for(int i=0;i<resultsList.size();i++)
   {
    addLine(resultsList.get(i));
   }
  }
  catch(Exception ex)
  {
   // A failed cast or lookup is only logged; control still falls through to the upload.
   System.out.println("Exception in "+className+".healthStatus_dd():"+ex.toString());

   ex.printStackTrace();
  }

  // Try Uploading Results from shared base class (EgTest_DD)
  try
  {
   uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);

   if(uploadStatus)
   {
   }
  }
  catch(Exception ex)
  {
   logToErrorFile("Error","Exception while uploading "+className);
   ex.printStackTrace();
  }
 }// end of healthStatus_dd() method
}//end of VNXeMemoryTest_DD class
