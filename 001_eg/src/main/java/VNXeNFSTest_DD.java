/*
 * Uploads detailed-diagnosis lines for five NFS measures: read, write and total IOPS, and read and
 * write bandwidth. Each method takes the matching table from the VNXeNFSTest object and looks up
 * records by info with its leading plus sign removed. It then passes each record to addLine and
 * calls uploadResults from EgTest_DD. A lookup with no records returns before the upload, while an
 * exception during the lookup is logged and the upload still runs. The methods share the
 * ddHashtable and uploadStatus fields, and each call overwrites them.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VNXeNFSTest_DD extends EgTest_DD {

 /**
  * Holds the result of the most recent uploadResults call made by any of the methods.
  */
 boolean uploadStatus = false;
 /**
  * Each method points this at the table it reads, so it refers to the table of the last method
  * called.
  */
 Hashtable ddHashtable = null;

 String className=this.getClass().getName();

 public VNXeNFSTest_DD( String testName ) {
  super(testName);

  System.out.println(className+" constructor");
 }

 /**
  * Records come from vnxENFSReadIOPSDDHT; egtestobj must be a VNXeNFSTest for the cast to succeed,
  * or the exception is logged and the upload runs with no lines added.
  */
 public void readIOPS_dd( String methodName,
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
   ddHashtable = ((VNXeNFSTest)egtestobj).vnxENFSReadIOPSDDHT;

   String key="";

   // Only an info starting with a plus sign is stripped; for example info +fs1 looks up key fs1,
   // while other info leaves the key at its initial value.
   if(info.startsWith("+"))
   {
    key=info.substring(1,info.length());
   }

   ArrayList<String> resultsList =(ArrayList<String>) ddHashtable.get(key);


   // This return also skips the upload below.
   if(resultsList==null || resultsList.size()<1)
   {
    //no detailed diagnosis for this key, nothing to upload
    return;
   }
   // Records are added in list order, one line each.
   for(int i=0;i<resultsList.size();i++)
   {
    addLine(resultsList.get(i));
   }
  }
  catch(Exception ex)
  {
   System.out.println("Exception in "+className+".readIOPS_dd():"+ex.toString());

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
 }// end of readIOPS_dd() method

 /**
  * Same flow as readIOPS_dd, but reads vnxENFSWriteIOPSDDHT.
  */
 public void writeIOPS_dd( String methodName,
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
   ddHashtable = ((VNXeNFSTest)egtestobj).vnxENFSWriteIOPSDDHT;

   String key="";

   if(info.startsWith("+"))
   {
    key=info.substring(1,info.length());
   }

   ArrayList<String> resultsList =(ArrayList<String>) ddHashtable.get(key);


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
   System.out.println("Exception in "+className+".writeIOPS_dd():"+ex.toString());

   ex.printStackTrace();
  }

  // Try Uploading Results from shared base class (EgTest_DD)
  try
  {
   // The upload runs after any lookup exception as well, since that exception is caught above.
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
 }// end of writeIOPS_dd() method


 /**
  * Same flow, reading vnxENFSTotalIOPSDDHT.
  */
 public void totalIOPS_dd( String methodName,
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
   ddHashtable = ((VNXeNFSTest)egtestobj).vnxENFSTotalIOPSDDHT;

   String key="";

   if(info.startsWith("+"))
   {
    key=info.substring(1,info.length());
   }

   ArrayList<String> resultsList =(ArrayList<String>) ddHashtable.get(key);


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
   // The failure is recorded only on the console and in the stack trace; the upload still follows.
   System.out.println("Exception in "+className+".totalIOPS_dd():"+ex.toString());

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

 }// end of totalIOPS_dd() method


  /**
   * Same flow, reading vnxENFSReadBandwidthDDHT.
   */
  public void readBandwidth_dd( String methodName,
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
   ddHashtable = ((VNXeNFSTest)egtestobj).vnxENFSReadBandwidthDDHT;

   String key="";

   if(info.startsWith("+"))
   {
    key=info.substring(1,info.length());
   }

   ArrayList<String> resultsList =(ArrayList<String>) ddHashtable.get(key);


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
   System.out.println("Exception in "+className+".readBandwidth_dd():"+ex.toString());

   ex.printStackTrace();
  }

  // Try Uploading Results from shared base class (EgTest_DD)
  try
  {
   // The boolean result is stored in the shared uploadStatus field and then overwritten by the
   // next call.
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
 }// end of readBandwidth_dd() method

  /**
   * Same flow, reading vnxENFSWriteBandwidthDDHT.
   */
  public void writeBandwidth_dd( String methodName,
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
   ddHashtable = ((VNXeNFSTest)egtestobj).vnxENFSWriteBandwidthDDHT;

   String key="";

   if(info.startsWith("+"))
   {
    key=info.substring(1,info.length());
   }

   ArrayList<String> resultsList =(ArrayList<String>) ddHashtable.get(key);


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
   System.out.println("Exception in "+className+".writeBandwidth_dd():"+ex.toString());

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
   // Upload exceptions go to the error log and are not passed on to the caller.
   logToErrorFile("Error","Exception while uploading "+className);
   ex.printStackTrace();
  }
 }// end of writeBandwidth_dd() method
}//end of VNXeNFSTest_DD class
