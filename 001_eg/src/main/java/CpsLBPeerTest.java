/*
 * Polls a device over SNMP for peer rows and reports three numeric state values per peer, each
 * labeled with that row's value from the first table. computeMeasures fetches four tables keyed by
 * the same row index, turns known state strings into numbers, and adds one list per peer through
 * addNewMeasure. getMeasure runs each query and copies the rows it returns out of the inherited
 * lhs and rhs arrays.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

class CpsLBPeerTest extends EgSnmpGenericTest
{
    public CpsLBPeerTest(String args[])
    {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Three matches the fosmSource, fosmState and peerState values added for each peer.
        setMeasureCount(3);

  		isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {

    		// This table drives the loop, and its values become the labels.
    		Hashtable cpsLBPeerIPaddr = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.20.40.10.20");
            Hashtable cpsLBPeerPriFOSMSource = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.20.40.10.100");
            Hashtable cpsLBPeerPriFOSMState = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.20.40.10.120");
            Hashtable cpsLBPeerState = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.20.40.10.140");

            // Rows whose index is missing from the other tables give null states, and new
            // Double(null) then throws and that peer is skipped.
            for (String instanceName : (Set<String>) cpsLBPeerIPaddr.keySet())
            {
                  String infoname = (String)cpsLBPeerIPaddr.get(instanceName);

                  String fosmSource = (String)cpsLBPeerPriFOSMSource.get(instanceName);
                  String fosmState = (String)cpsLBPeerPriFOSMState.get(instanceName);
                  String peerState = (String)cpsLBPeerState.get(instanceName);

                  // Map textual states to numeric measure values
                  if(fosmSource != null && fosmSource.equalsIgnoreCase("Heartbeating"))
                      fosmSource = "0";

                  if(fosmState != null && fosmState.equalsIgnoreCase("FOSM Complete"))
                      fosmState = "0";

                  // Primary becomes 0 and Backup becomes 1; any other text stays as it is and
                  // survives only if it is already numeric.
                  if(peerState != null && peerState.equalsIgnoreCase("Primary"))
                      peerState = "0";
                  else if(peerState != null && peerState.equalsIgnoreCase("Backup"))
                      peerState = "1";

                  ArrayList measureList = new ArrayList();
                  // Unmapped, non-numeric text makes the Double constructor throw, and continue
                  // then skips only this peer while the rest are still reported.
                  try
                  {
                      measureList.add(new Double(fosmSource));
                      measureList.add(new Double(fosmState));
                      measureList.add(new Double(peerState));
                  }
                  catch (Exception e)
                  {
                      e.printStackTrace();
                      continue;
                  }

                  System.out.println("[CpsLBPeerTest]"+"infoName :"+infoname+" "+"measureList:"+measureList);
                  addNewMeasure(infoname,measureList);
           }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs one SNMP query and maps each row's left side to its right side, skipping left sides
     * that start with a dot; a failed query gives an empty table, never null.
     */
    public Hashtable getMeasure(String oid)
    {
        boolean suc=runSnmpCmdForOid(oid);
        Hashtable result=new Hashtable();


        String key="";
        String value="";

        try
        {
            if(suc)
            {
           		for(int i=0;i<lhs.length;i++)
                {
                    if (!lhs[i].startsWith("."))
                    {
                    	key = lhs[i];
                    	value = rhs[i];
                         result.put(key, value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            logToErrorFile("Error :", "CpsLBPeerTest error occured in getMeasures", e.toString());
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Runs a single poll with fixed arguments and an empty parameter table.
     */
    public static void main(String arg[])
    {
        String serverArgs[] = { "-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public" };
        CpsLBPeerTest test = new CpsLBPeerTest(serverArgs);
        test.computeMeasures(new Hashtable());
    }
}
