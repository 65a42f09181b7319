/*
 * Uploads the data-definition lines for one cluster group. ready_dd takes the version line that
 * RabMQClusterTest stored in RabbitMQClusterDD, keyed by the group name carried in info after a
 * leading '+'. It adds that line, then uploads the results.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class RabMQClusterTest_DD extends EgTest_DD
  {
    boolean uploadStatus=false;
    Hashtable ddHashtable=null;
    String className=this.getClass().getName();

    public RabMQClusterTest_DD(String name)
      {
        super(name);
        System.out.println(className+" constructor");
      }

    public void ready_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest testObj)
      {
        try
          {
            ddHashtable = ((RabMQClusterTest)testObj).RabbitMQClusterDD;
            String grpName="";
            // The leading '+' is dropped to get the cluster name used as the table key.
            if(info.startsWith("+"))
              {
                grpName=info.substring(1,info.length());
              }
            ArrayList dataDefinition = (ArrayList)ddHashtable.get(grpName);
            // When no DD list exists for the group, the method returns before uploading anything.
            if(dataDefinition==null||dataDefinition.size()<1)
              {
                return;
              }
            for(int i=0;i<dataDefinition.size();i++)
              {
                addLine((String)dataDefinition.get(i));
              }
          }
        catch(Exception e)
          {
            System.out.println("Exception in "+className+".ready_dd():"+e.toString());
            e.printStackTrace();
          }
        try
          {
            // The upload still runs if the first block threw, so results go out without DD lines.
            uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus==true)
              {
              }
          }
        catch(Exception e)
          {
            logToErrorFile("Error","Exception while uploading "+className);
            e.printStackTrace();
          }
      }
  }
