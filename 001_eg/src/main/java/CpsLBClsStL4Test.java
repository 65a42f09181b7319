/*
 * Polls a device over SNMP for per-instance connection counts and speeds and reports six values
 * for each instance. computeMeasures probes up to four name tables in turn, records which one
 * answered in isTCP, isL4 and isLi, and uses that to choose both the labeling rule and the counter
 * group. getMeasure and getMeasures run one query each and read the inherited lhs and rhs arrays
 * right after it. Counter tables are joined by index key, missing values become -5, and each list
 * goes to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

class CpsLBClsStL4Test extends EgSnmpGenericTest
{
	public CpsLBClsStL4Test(String args[])
    {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Six is the number of values computeMeasures adds to measureList for each instance.
        setMeasureCount(6);
  		isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params)
    {
        try
        {

            // Only one path applies: isTCP stays true only for the first table, isL4 marks the
            // third, isLi marks the fourth, and all three false means the second table answered.
            boolean isTCP = true;
            boolean isL4 = false;
            boolean isLi = false;

            // getMeasure never returns null, so only an empty table triggers the fallback.
            Hashtable cpsLBClsTCPProxyName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.20.10.20");

             // Fall back through the alternate OID tables until one returns entries
             if (cpsLBClsTCPProxyName == null || cpsLBClsTCPProxyName.size() == 0)
             {
                isTCP = false;

                cpsLBClsTCPProxyName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.30.10.20");

                 if (cpsLBClsTCPProxyName == null || cpsLBClsTCPProxyName.size() == 0)
                 {

                    cpsLBClsTCPProxyName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.100.10.90");


                    if (cpsLBClsTCPProxyName == null || cpsLBClsTCPProxyName.size() == 0)
                    {

                        cpsLBClsTCPProxyName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.110.10.90");

                        // With all four name tables empty, nothing is reported for this poll.
                        if (cpsLBClsTCPProxyName == null || cpsLBClsTCPProxyName.size() == 0)
                            return;
                        isLi = true;
                    }
                    else
                    {
                        isL4 = true;
                    }

                }
            }

            // Holds one scalar string, not a table; it only decides whether instances are reported
            // under labels.
            String cpsLBClsTCPActiveConn = "";
            Hashtable cpsLBClsTCPActiveConn1 ;
            Hashtable cpsLBClsTCPFailedConn1 ;
            Hashtable cpsLBClsConnSpikeRate1 ;
            Hashtable cpsLBClsInSpeed1 ;
            Hashtable cpsLBClsOutSpeed1 ;



            // When the first or third name table answered, the counters come from the group under
            // .100; when the second or fourth answered, they come from the group under .110.
            if (isTCP || isL4)
            {

                 // Gets the value of the last row returned, or "" when the query yields nothing.
                 cpsLBClsTCPActiveConn = getMeasures(".1.3.6.1.4.1.24427.20.20.20.10.10.40.10");
                cpsLBClsTCPActiveConn1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.100.10.90");
                cpsLBClsTCPFailedConn1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.100.10.100");
                cpsLBClsConnSpikeRate1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.100.10.110");
                cpsLBClsInSpeed1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.100.10.130");
                cpsLBClsOutSpeed1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.100.10.140");

            }
            else
            {

                 cpsLBClsTCPActiveConn = getMeasures(".1.3.6.1.4.1.24427.20.20.20.10.10.40.20");
                cpsLBClsTCPActiveConn1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.110.10.90");
                cpsLBClsTCPFailedConn1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.110.10.100");
                cpsLBClsConnSpikeRate1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.110.10.110");
                cpsLBClsInSpeed1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.110.10.130");
                cpsLBClsOutSpeed1 = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.110.10.140");

            }
              String oidcpsLBClsTCPActiveConn = "";
              String oidcpsLBClsTCPFailedConn = "";
              String oidcpsLBClsConnSpikeRate = "";
              String oidcpsLBClsInSpeed = "";
              String oidcpsLBClsOutSpeed = "";


            // Each name-table key is a row index and is looked up in every counter table.
            for (String instanceName1 : (Set<String>) cpsLBClsTCPProxyName.keySet())
            {

                String infoname ="";

                 // For the first two name tables, the table value is the label; for the third and
                 // fourth, the index is prefixed, so index 3 gives L4 TCP-3.
                 if(isL4 == false && isLi == false)
                 infoname = (String)cpsLBClsTCPProxyName.get(instanceName1);
                else
                 infoname = "L4 TCP-"+instanceName1;

                // An index missing from a counter table gives null, which the checks below replace
                // with -5.
                oidcpsLBClsTCPActiveConn = (String) cpsLBClsTCPActiveConn1.get(instanceName1);
                oidcpsLBClsTCPFailedConn = (String) cpsLBClsTCPFailedConn1.get(instanceName1);
                oidcpsLBClsConnSpikeRate = (String) cpsLBClsConnSpikeRate1.get(instanceName1);
                oidcpsLBClsInSpeed = (String) cpsLBClsInSpeed1.get(instanceName1);
                oidcpsLBClsOutSpeed = (String) cpsLBClsOutSpeed1.get(instanceName1);

                  // -5 marks a value that could not be read
                  if(oidcpsLBClsTCPActiveConn == null || oidcpsLBClsTCPActiveConn.length() == 0)
                      oidcpsLBClsTCPActiveConn = "-5";
                  if(oidcpsLBClsTCPFailedConn == null || oidcpsLBClsTCPFailedConn.length() == 0)
                      oidcpsLBClsTCPFailedConn = "-5";
                  if(oidcpsLBClsConnSpikeRate == null || oidcpsLBClsConnSpikeRate.length() == 0)
                      oidcpsLBClsConnSpikeRate = "-5";
                  if(oidcpsLBClsInSpeed == null || oidcpsLBClsInSpeed.length() == 0)
                      oidcpsLBClsInSpeed = "-5";
                  if(oidcpsLBClsOutSpeed == null || oidcpsLBClsOutSpeed.length() == 0)
                      oidcpsLBClsOutSpeed = "-5";

                // Only positive speeds are divided by 1024, so 4096 becomes 4.0, while zero and -5
                // stay unchanged.
                double l4ProInSpeed = getDoubleValue(oidcpsLBClsInSpeed);

                if (l4ProInSpeed > 0)
                     l4ProInSpeed = l4ProInSpeed / 1024 ;

                double l4ProOutSpeed = getDoubleValue(oidcpsLBClsOutSpeed);

                if (l4ProOutSpeed > 0)
                     l4ProOutSpeed = l4ProOutSpeed / 1024;

                double l4FailedConn = getDoubleValue(oidcpsLBClsTCPFailedConn);

                double l4TCPActiveConn = getDoubleValue(oidcpsLBClsTCPActiveConn);

                // Stays -5 unless the failed count is positive and the active count was read,
                // which also avoids dividing by zero.
                double l4FailedRate = -5;

                // Example: 50 active and 200 failed give (200 / 250) * 100 = 80.0.
                if (l4FailedConn > 0 && l4TCPActiveConn >= 0)
                    l4FailedRate = (l4FailedConn / (l4TCPActiveConn + l4FailedConn)) * 100;

                // An empty scalar parses to -5, which sends the instance down the unlabeled
                // branch.
                double l4ProInstanceName = getDoubleValue(cpsLBClsTCPActiveConn);

                // The entries are reported in this order, so changing the sequence moves values
                // into different measures.
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(l4FailedConn));
                measureList.add(new Double(l4TCPActiveConn));
                measureList.add(new Double(l4FailedRate));
                // An unparsable value gives the -5 marker.
                measureList.add(new Double(getDoubleValue(oidcpsLBClsConnSpikeRate)));
                measureList.add(new Double(l4ProInSpeed));
                measureList.add(new Double(l4ProOutSpeed));

                // If the scalar is positive, each instance is labeled; otherwise the list is added
                // with no label.
                if (l4ProInstanceName > 0)
                {
                    System.out.println("[CpsLBClsStL4Test] infoName :" + infoname + " " + "MeasureList :" + measureList);
                	addNewMeasure(infoname, measureList);
                }
                else
                {
                    System.out.println("[CpsLBClsStL4Test]" + "MeasureList :" + measureList);
                    addNewMeasure(measureList);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the loop, so the remaining instances are skipped for this poll.
            e.printStackTrace();
        }
    }

    /**
     * Runs one SNMP query and maps each row's left side to its right side, skipping left sides
     * that start with a dot; a failed query gives an empty table and an exception gives a partly
     * filled one, never null.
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
            logToErrorFile("Error :", "CpsLBClsStL4Test error occured in getMeasures", e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the value of the last row whose left side does not start with a dot, or "" when the
     * query fails or no row qualifies.
     */
    public String getMeasures(String oid)
    {
    	boolean suc = runSnmpCmdForOid(oid);

		String key="";
        String value="";
        String result = "";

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
                            result = value;
                        }
                  }
            }
        }
        catch (Exception e)
        {
            logToErrorFile("Error :", "CpsLBClsStL4Test error occured in getMeasures ex", e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the parsed double, or -5 for null, empty or non-numeric input, matching the marker
     * used elsewhere in this class.
     */
    private double getDoubleValue(String str)
    {
        double valueDouble = -5;
        try
        {
             valueDouble = Double.parseDouble(str);
        }
        catch (Exception e)
        {
             System.out.println("Exception in getDoubleValueMethod:" + e);
             e.printStackTrace();
        }
        return valueDouble;
    }

    /**
     * Runs a single poll with fixed arguments and an empty parameter table.
     */
    public static void main(String arg[])
    {
        String serverArgs[] = { "-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public" };
        CpsLBClsStL4Test test = new CpsLBClsStL4Test(serverArgs);
        test.computeMeasures(new Hashtable());
    }
}
