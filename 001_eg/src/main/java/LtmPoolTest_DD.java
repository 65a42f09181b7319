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
public void PoolStatus_dd(String father,String friendlyName,String measure,String timeStamp,String status,String ownerId,String viewType,String displayName,String className,String groupPath,EgTest test)
{
    try
    {
     sensor = (LtmPoolTest) test;
     // An empty viewType throws here and is logged by the catch.
     String viewKey = viewType.substring(1, viewType.length());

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


     uploadStatus=uploadResults(father,friendlyName,timeStamp,status,ownerId,viewType,displayName,className,groupPath);
     if(uploadStatus==true)
     return;
    }
    catch(Exception e){  
     logToErrorFile("[LtmpoolTest_DD].OperStatus_dd()","Exception while uploading "+e.toString());
               return;
               }
}
}
