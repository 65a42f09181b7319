/*
 * Reports the run state of each data vserver on a storage cluster as a numeric code from 0 to 5,
 * one measure per vserver name. computeMeasures connects and builds a query that restricts
 * vserver-get-iter to vservers whose type is data. It then requests pages of up to 10 records,
 * passing each response's next-tag back as the tag of the next request. Each record's state is
 * mapped to its code and handed to addNewMeasure, and the connection is closed when paging ends.
 * main runs one collection with the command-line arguments as configuration.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluVserSateTest extends NAUSDCluBase
{
  public NetCluVserSateTest(String[] config)
  {
    super(config);
    
    setMeasureCount(1);
    isNewDynamicInfoTest = true;
  }

  public  void computeMeasures(Hashtable params)
  {
    ArrayList testArrayValues = null;
    String vServerName = null,state=null;
    NaServer server = null;
    List listVserver  = null;
    testArrayValues = new  ArrayList();
    try
    {
      if ((server = getConnection()) == null)
      {
        closeConnection(server);
        logToErrorFile("Error :", "NetCluVserSateTest ", "Connection is null");
        printOut("Error", "NetCluVserSateTest Connection is null ");
        return;
      }
    }
    catch (Exception e)
    {
      logToErrorFile("Error :", "NetCluVserSateTest error occured while connecting ", e.toString());
      printOut("Error", "NetCluVserSateTest" + " error occured while connecting: " + e.toString());
      e.printStackTrace();
    }
    
    try
    {
      NaElement outelem = new NaElement("vserver-get-iter");
      // The same query element is attached to every page request, so every page is filtered to
      // data vservers in the same way.
      NaElement queryElement = new NaElement("query");
      
      NaElement vserverInfo = new NaElement("vserver-info");
      vserverInfo.addChildElem(new NaElement("vserver-type", "data"));
      queryElement.addChildElem(vserverInfo);
      
      int noOfRecords = 0;
      NaElement output=null;
      String next_tag = "";
      Object possibleError = null;
      while (null != next_tag)
      {
        
        NaElement in = new NaElement("vserver-get-iter");
        in.addNewChild("max-records", "10");
        in.addChildElem(queryElement);
        
        if (!next_tag.equals(""))
          in.addNewChild("tag", next_tag);
        
        // A null output ends the run below, and an exception thrown anywhere in the loop reaches
        // the outer catch, which ends paging entirely.
        output = execONTAPI(server, in);
        
        if (output == null)
        {
          closeConnection(server);
          printOut("DEBUG", "NetCluVserSateTest  output is null ");
          return;
        }
        
        // A missing next-tag becomes null and ends the loop after this page has been processed.
        next_tag = output.getChildContent("next-tag");
        
        noOfRecords = output.getChildIntValue("num-records", 0);
        // A page with no records stops the loop through the break, even if a next-tag was
        // returned.
        if (noOfRecords <= 0)
        {
          printOut("DEBUG", "NetCluVserSateTest noOfRecords is zero  ");
          break;
        }
        
        listVserver = output.getChildByName("attributes-list").getChildren();
      
        for (Iterator it = listVserver.iterator(); it.hasNext();)
        {
          // A new list for each vserver so each addNewMeasure call gets its own values.
          testArrayValues = new  ArrayList();
          NaElement currElement = (NaElement)it.next();
          
          vServerName = currElement.getChildContent("vserver-name");
          
          state = currElement.getChildContent("state");
          // Matching ignores case, so RUNNING maps to 0.0 just as running does; a state outside
          // the six listed gives an empty list for that vserver.
          if(state.equalsIgnoreCase("running"))
            testArrayValues.add(new Double(0));
          else if(state.equalsIgnoreCase("starting"))
            testArrayValues.add(new Double(1));
          else if(state.equalsIgnoreCase("initializing"))
            testArrayValues.add(new Double(2));
          else if(state.equalsIgnoreCase("stopping"))
            testArrayValues.add(new Double(3));
          else if(state.equalsIgnoreCase("stopped"))
            testArrayValues.add(new Double(4));
          else if(state.equalsIgnoreCase("deleting"))
            testArrayValues.add(new Double(5));
          
          // The vserver name is the descriptor, so a vserver named vs1 in state stopped is
          // reported as 4.0 under vs1.
          addNewMeasure(vServerName, testArrayValues);
        }
      }
    }
    catch (Exception e)
    {
      logToErrorFile("Error :", "NetCluVserSateTest error occured in computeMeasure ", e.toString());
      printOut("Error", "NetCluVserSateTest" + " error occured in computeMeasure  :" + e.toString());
      e.printStackTrace();
    }
    
    // Closes the connection after normal completion or after an exception was caught in the loop.
    closeConnection(server);
    
  }
  public static void main(String[] argv) {
    Hashtable hashTest=new Hashtable();
    NetCluVserSateTest obj = new NetCluVserSateTest(argv);
    obj.computeMeasures(hashTest);
    
  }

}
