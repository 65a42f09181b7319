import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds and uploads the DD lines that XIOXMSTest stored for one XMS.
 */
public class XIOXMSTest_DD   extends EgTest_DD
{
    //declaring instance variables.
    boolean uploadStatus=false;
    Hashtable ddHashtable=null;
    String className=this.getClass().getName();
    /**
    *  constructor XIOXMSTest_DD
    */
    public XIOXMSTest_DD(String testName)
    {
       super(testName);
       System.out.println(className+" constructor");
       
    }
    /**
     * Adds the DD lines collected by the test for this XMS and uploads them.
     *
     * @param test EgTest that collected the DD data
     */
  public void uptime_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,
        String info,String msmtHost,String msmtTime,String state,EgTest test)
  {
      try
      {
        //getting dd hash table from test.
        this.ddHashtable=((XIOXMSTest) test).xioXMSDDHashtable;
        //adding lines
        String xmsName="";
        // The XMS name is taken from the agent key after a leading "+". Without the "+", the empty
        // name finds no entry and nothing is added.
        if(info.startsWith("+"))
        {
           xmsName=info.substring(1,info.length());
        }
        ArrayList dd_data_Arraylist=(ArrayList)this.ddHashtable.get(xmsName);
        if( dd_data_Arraylist == null || dd_data_Arraylist.size() <1)
        {
           return ;
        }
        for(int i=0;i<dd_data_Arraylist.size();i++)
        {
           this.addLine((String)dd_data_Arraylist.get(i));
        }
     }
     catch(Exception exec)
      {
          System.out.println("Exception in "+reportingName+":"+this.getClass().getName()+".uptime_dd():"+exec.toString());
          exec.printStackTrace();
       }
        // The upload runs even when no lines were added or adding them threw an exception.
        try
       {
    	   this.uploadStatus=this.uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
       }
      catch(Exception exec)
       {logToErrorFile("Error","Exception while uploading "+reportingName+":"+this.getClass().getName());}
 }

}
