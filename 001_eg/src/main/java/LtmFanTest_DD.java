/*
 * Uploads the text status of one fan, taken from the dd table of the LtmFanTest that produced the
 * measures. ChasisFanStatus_dd derives the fan name from siteName and adds that fan's status text
 * as a line when dd has an entry for it. It then calls uploadResults. Any exception, including a
 * failed cast of sO to LtmFanTest, is caught and logged.
 */
import java.util.Hashtable;

public class LtmFanTest_DD extends    EgTest_DD
{


	
  boolean uploadStatus =false;
  private LtmFanTest sensor = null;
  

  public LtmFanTest_DD(String testName)
  {
    super(testName);
    
  }

  

   public void ChasisFanStatus_dd (String methodName, String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest sO )
    {
      try
        {
	  
          this.sensor= (LtmFanTest)sO;
          // Drops the first character of siteName to get the fan name used as the key in the status
          // map.
          String sInstance = siteName.substring(1,siteName.length());
          
          Hashtable ht1 = this.sensor.dd;
             if(ht1 == null)
               return ;
          // For siteName xFan_2 the lookup key is Fan_2. A fan with no dd entry adds no line, but
          // the upload still runs.
          String measVal =(String)ht1.get(sInstance);
	  System.out.println("[LtmFanTest_DD].Ldev_status_dd() addLine value ==> " +measVal);

         
         if(measVal!= null)
             this.addLine(measVal);
    	this.uploadStatus =this.uploadResults(methodName,measureName,reportingName,portNo, siteName, info, msmtHost, msmtTime,state);
        if(this.uploadStatus )
            return ;

         }
         catch(Exception e)
         {
            logToErrorFile("[LtmFanTest_DD].OperStatus_dd()","Exception while uploading " + e.toString());
        }


    }//end ChasisFanStatus_dd


}//end class LtmFanTest_DD
