/*
 * Queries a storage cluster for its vserver peer relationships page by page and reports one
 * measure per peer vserver, with its peer state coded as a number from 1 to 7. The constructor
 * sets one value per measure and marks the test as dynamic-info. computeMeasures opens a
 * connection, loops over vserver-peer-get-iter pages by passing each response's next-tag back as
 * the tag of the next request, and closes the connection at the end. API failures are logged
 * rather than thrown, and the isFirstTime flag limits how often one particular error is logged.
 * main builds an instance from command-line arguments and runs one collection.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import netapp.manage.NaAPIFailedException;
import netapp.manage.NaElement;
import netapp.manage.NaServer;

class NetCluVserPeerTest extends NAUSDCluBase
{
  
  /**
   * Stays true until errno 13005 is first seen on this instance; after that, the message for that
   * error is not logged again on later pages or later calls.
   */
  private boolean isFirstTime = true;

  public NetCluVserPeerTest(String[] config)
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
        logToErrorFile("Error :", "NetCluVserPeerTest ", "Connection is null");
        printOut("Error", "NetCluVserPeerTest Connection is null ");
        return;
      }
    }
    catch (Exception e)
    {
      logToErrorFile("Error :", "NetCluVserPeerTest error occured while connecting ", e.toString());
      printOut("Error", "NetCluVserPeerTest" + " error occured while connecting :" + e.toString());
      e.printStackTrace();
    }
    try
    {
      NaElement outelem = new NaElement("vserver-peer-get-iter");
      
      int noOfRecords = 0;
      Object possibleError = null;
      String next_tag = "";
      // The empty starting value sends the first page without a tag child; the loop runs until
      // next_tag becomes null, either from an error below or from a response's next-tag content.
      while (null != next_tag)
      {
        NaElement in = new NaElement("vserver-peer-get-iter");
        // Pages hold at most 10 records, so 25 peers would be read over three calls.
        in.addNewChild("max-records", "10");
        if (!next_tag.equals(""))
          in.addNewChild("tag", next_tag);
        
        // execONTAPIlog returns either the response element or an exception object, so the result
        // is checked by type before it is cast.
        possibleError = execONTAPIlog(server, in);
        
        if ((possibleError instanceof Exception))
        {
          // Setting next_tag to null before continue makes the while condition fail, so any error
          // ends paging instead of retrying the page.
          next_tag = null;
          if ((possibleError instanceof NaAPIFailedException))
          {
            NaAPIFailedException naException = (NaAPIFailedException)possibleError;
            // Only this error number goes through isFirstTime; any other API failure is logged
            // every time it occurs.
            if (13005 == naException.getErrno())
            {
              if (isFirstTime)
              {
                logToErrorFile("INFO", "NetCluVserPeerTest", "netapp.manage.NaAPIFailedException: Unable to find API: vserver-peer-get-iter ");
                isFirstTime = false;
              }
              
            }
            else
            {
              logToErrorFile("INFO", "NetCluVserPeerTest", "NaAPIFailedException API is not Executing" + naException.toString());
            }
            continue;
          } else {
            logToErrorFile("INFO", "NetCluVserPeerTest", "Exception" + possibleError.toString());
            
            continue;
          }
        }
        
        NaElement output = (NaElement)possibleError;
        if (output == null)
        {
          closeConnection(server);
          printOut("DEBUG", "NetCluVserPeerTest output is null ");
          return;
        }
        noOfRecords = output.getChildIntValue("num-records", 0);
        next_tag = output.getChildContent("next-tag");
        // A page with no records stops the loop even if the response also carried a next-tag.
        if (noOfRecords <= 0)
        {
          printOut("DEBUG", "NetCluVserPeerTest noOfRecords is zero ");
          break;
        }
        
        listVserver = output.getChildByName("attributes-list").getChildren();
        for (Iterator it = listVserver.iterator(); it.hasNext();)
        {
          NaElement currElement = (NaElement)it.next();
          vServerName = currElement.getChildContent("peer-vserver");
          state = currElement.getChildContent("peer-state");
          System.out.println("peerVserver:"+vServerName+" state:"+state);
          // Entries missing either the peer name or the state produce no measure.
          if ((vServerName != null) && (state != null) ) 
          {
            // A new list for each peer, so each addNewMeasure call gets its own values; a state
            // not in the chain below leaves the list empty for that vserver.
            testArrayValues = new  ArrayList();
            if(state.equals("peered"))
            testArrayValues.add(new Double(1));
            else if(state.equals("pending"))
              testArrayValues.add(new Double(2));
            else if(state.equals("initializing"))
              testArrayValues.add(new Double(3));
            else if(state.equals("initiated"))
              testArrayValues.add(new Double(4));
            else if(state.equals("deleted"))
              testArrayValues.add(new Double(5));
            else if(state.equals("suspended"))
              testArrayValues.add(new Double(6));
            else if(state.equals("rejected"))
              testArrayValues.add(new Double(7)); 
            // The peer vserver name is the descriptor, so a peer in state pending is reported as
            // 2.0 under its name.
            addNewMeasure(vServerName, testArrayValues);
          }
        }
      }
    }
    catch (Exception e) {
      logToErrorFile("Error :", "NetCluVserPeerTest error occured while connecting ", e.toString());
      printOut("Error", "NetCluVserPeerTest" + " error occured while connecting :" + e.toString());
      e.printStackTrace();
    }
    
    // Reached after normal completion or after a caught exception; the early returns above close
    // the connection themselves.
    closeConnection(server);
  }

  /**
   * Runs one collection with the command-line arguments as configuration and an empty parameter
   * table.
   */
  public static void main(String[] argv) {
    Hashtable hashTest=new Hashtable();
    NetCluVserPeerTest obj = new NetCluVserPeerTest(argv);
    obj.computeMeasures(hashTest);
    
  }

  
}
