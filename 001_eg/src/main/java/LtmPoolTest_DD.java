import java.util.Hashtable;

/**
* This  Will give  Drilldown views for Pools............
*/
public class LtmPoolTest_DD extends EgTest_DD {
    boolean uploadStatus=false;
    private LtmPoolTest sensor = null;

    public LtmPoolTest_DD(String args) {
     super(args);
    }
//Method to get the Data view
public void PoolStatus_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test)
{
    try
    {
     sensor = (LtmPoolTest) test;
     // An empty info throws here and is logged by the catch.
     String viewKey = info.substring(1, info.length());

     String viewName="";

     Hashtable measureTable=sensor.dd;
     if (measureTable==null)
        {
             return;
        }
     viewName = (String)measureTable.get(viewKey);
     if(viewName!=null)
     {
      addLine(viewName);
    }


     uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
     if(uploadStatus==true)
     return;
    }
    catch(Exception e){  
     logToErrorFile("[LtmpoolTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
               return;
               }
}
}
