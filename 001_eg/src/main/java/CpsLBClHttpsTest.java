/*
 * Polls a device over SNMP for per-instance transaction, connection and speed statistics and
 * reports ten values for each instance. computeMeasures probes up to four name tables in turn and
 * records which one answered in the http, https and li flags. That choice decides both how each
 * instance is labeled and which group of counter tables is read. getMeasure and getMeasures each
 * call runSnmpCmdForOid and then read the inherited lhs and rhs arrays, so each result is copied
 * out before the next query runs. Counter tables are joined to the name table by the same index
 * key; missing or unparsable values become -5, and each instance's list goes to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

class CpsLBClHttpsTest extends EgSnmpGenericTest
{
    /**
     * Reads the SNMP port, version and community from the test parameters, sets the per-instance
     * measure count and sets isNewDynamicInfoTest.
     */
    public CpsLBClHttpsTest(String args[])
    {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        // Ten is the number of values computeMeasures adds to measureList for each instance.
        setMeasureCount(10);
        isNewDynamicInfoTest = true;
    }

    /**
     * Picks the name table, fetches the matching counter tables, then builds and reports one
     * ten-value list per index; the params argument is not read here.
     */
    public void computeMeasures(Hashtable params)
    {
        try
        {
            // Only one path applies: http stays true only if the first table answers, https marks
            // the third table, li marks the fourth, and all three false means the second table
            // answered.
            boolean http = true;
            boolean https = false;
            boolean li = false;
            // getMeasure returns an empty table rather than null when the query fails, so the
            // fallback below is driven by emptiness.
            Hashtable cpsLBClHttpProName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.60.10.20");

            // Fall back through the alternate OID tables until one returns entries
            if (cpsLBClHttpProName == null || cpsLBClHttpProName.size() == 0)
            {
                http = false;

                cpsLBClHttpProName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.70.10.20");
                if (cpsLBClHttpProName == null || cpsLBClHttpProName.size() == 0)
                {

                    cpsLBClHttpProName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.150");
                    if (cpsLBClHttpProName == null || cpsLBClHttpProName.size() == 0)
                    {

                       cpsLBClHttpProName = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.150");
                        // With all four name tables empty, nothing is reported for this poll.
                        if (cpsLBClHttpProName == null || cpsLBClHttpProName.size() == 0)
                            return;
                        li = true;
                    }
                    else
                    {
                        https = true;
                    }
                }
            }

            // Holds one scalar string, not a table; it is parsed later only to decide whether
            // instances are reported under their labels.
            String cpsLBClHttpProcessedTransInstances="";
            Hashtable cpsLBClHttpProResTime ;
            Hashtable cpsLBClHttpResFailTrans ;
            Hashtable cpsLBClHttpRedirTrans ;
            Hashtable cpsLBClHttpConn ;
            Hashtable cpsLBClHttpInSpikeRate ;
            Hashtable cpsLBClHttpProInSpeed ;
            Hashtable cpsLBClHttpErrStatusTrans ;
            Hashtable cpsLBClHttpOutSpikeRate ;
            Hashtable cpsLBClHttpProOutSpeed ;

            String oidcpsLBClHttpProcessedTransInstances="";
            String oidcpsLBClHttpProResTime="";
            String oidcpsLBClHttpResFailTrans="";
            String oidcpsLBClHttpRedirTrans="";
            String oidcpsLBClHttpConn="";
            String oidcpsLBClHttpInSpikeRate="";
            String oidcpsLBClHttpProInSpeed="";
            String oidcpsLBClHttpErrStatusTrans="";
            String oidcpsLBClHttpOutSpikeRate="";
            String oidcpsLBClHttpProOutSpeed="";

            // When the first or third name table answered, the counters come from the group under
            // .140; when the second or fourth answered, they come from the group under .150.
            if (http || https)
            {
                 // getMeasures keeps the value of the last row returned, or "" when the query
                 // yields nothing.
                 cpsLBClHttpProcessedTransInstances = getMeasures(".1.3.6.1.4.1.24427.20.20.20.10.10.40.50");
                cpsLBClHttpProResTime = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.150");
                cpsLBClHttpResFailTrans = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.160");
                cpsLBClHttpRedirTrans = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.170");
                cpsLBClHttpConn = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.190");
                cpsLBClHttpInSpikeRate = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.200");
                cpsLBClHttpProInSpeed = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.350");
                cpsLBClHttpErrStatusTrans = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.360");
                cpsLBClHttpOutSpikeRate = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.370");
                cpsLBClHttpProOutSpeed = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.140.10.380");
            }
            else
            {
                cpsLBClHttpProcessedTransInstances = getMeasures(".1.3.6.1.4.1.24427.20.20.20.10.10.40.60");
                cpsLBClHttpProResTime = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.150");
                cpsLBClHttpResFailTrans = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.160");
                cpsLBClHttpRedirTrans = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.170");
                cpsLBClHttpConn = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.190");
                cpsLBClHttpInSpikeRate = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.200");
                cpsLBClHttpProInSpeed = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.350");
                cpsLBClHttpErrStatusTrans = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.360");
                cpsLBClHttpOutSpikeRate = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.370");
                cpsLBClHttpProOutSpeed = getMeasure(".1.3.6.1.4.1.24427.20.20.20.10.10.40.150.10.380");
            }

            String infoname = "";


            // Each key of the name table is a row index, and the same key is looked up in every
            // counter table below.
            for (String instanceName : (Set<String>) cpsLBClHttpProName.keySet())
            {
                // For the first two name tables, the table value is the label; for the third and
                // fourth, the index itself is prefixed, so index 7 gives HTTPS-7.
                if(https == false && li == false)
                 infoname  = (String)cpsLBClHttpProName.get(instanceName);
                else
                 infoname  = "HTTPS-"+instanceName;

                oidcpsLBClHttpProcessedTransInstances = cpsLBClHttpProcessedTransInstances;
                // An index missing from a counter table gives null here, and the checks below turn
                // that null into -5.
                oidcpsLBClHttpProResTime = (String) cpsLBClHttpProResTime.get(instanceName);
                oidcpsLBClHttpResFailTrans = (String) cpsLBClHttpResFailTrans.get(instanceName);
                oidcpsLBClHttpRedirTrans = (String) cpsLBClHttpRedirTrans.get(instanceName);
                oidcpsLBClHttpConn = (String) cpsLBClHttpConn.get(instanceName);
                oidcpsLBClHttpInSpikeRate = (String) cpsLBClHttpInSpikeRate.get(instanceName);
                oidcpsLBClHttpProInSpeed = (String) cpsLBClHttpProInSpeed.get(instanceName);
                oidcpsLBClHttpErrStatusTrans = (String) cpsLBClHttpErrStatusTrans.get(instanceName);
                oidcpsLBClHttpOutSpikeRate = (String) cpsLBClHttpOutSpikeRate.get(instanceName);
                oidcpsLBClHttpProOutSpeed = (String) cpsLBClHttpProOutSpeed.get(instanceName);

                  // -5 marks a value that could not be read
                  if(oidcpsLBClHttpProResTime == null || oidcpsLBClHttpProResTime.length() == 0)
                      oidcpsLBClHttpProResTime = "-5";
                  if(oidcpsLBClHttpResFailTrans == null || oidcpsLBClHttpResFailTrans.length() == 0)
                      oidcpsLBClHttpResFailTrans = "-5";
                  if(oidcpsLBClHttpRedirTrans == null || oidcpsLBClHttpRedirTrans.length() == 0)
                      oidcpsLBClHttpRedirTrans = "-5";
                  if(oidcpsLBClHttpConn == null || oidcpsLBClHttpConn.length() == 0)
                      oidcpsLBClHttpConn = "-5";
                  if(oidcpsLBClHttpInSpikeRate == null || oidcpsLBClHttpInSpikeRate.length() == 0)
                      oidcpsLBClHttpInSpikeRate = "-5";
                  if(oidcpsLBClHttpProInSpeed == null || oidcpsLBClHttpProInSpeed.length() == 0)
                      oidcpsLBClHttpProInSpeed = "-5";
                  if(oidcpsLBClHttpErrStatusTrans == null || oidcpsLBClHttpErrStatusTrans.length() == 0)
                      oidcpsLBClHttpErrStatusTrans = "-5";
                  if(oidcpsLBClHttpOutSpikeRate == null || oidcpsLBClHttpOutSpikeRate.length() == 0)
                      oidcpsLBClHttpOutSpikeRate = "-5";
                  if(oidcpsLBClHttpProOutSpeed == null || oidcpsLBClHttpProOutSpeed.length() == 0)
                      oidcpsLBClHttpProOutSpeed = "-5";

                // Only positive values are divided by 1024, so 2048 becomes 2.0, while zero and
                // the -5 marker pass through unchanged.
                double httpConn = getDoubleValue(oidcpsLBClHttpConn);

                if (httpConn > 0)
                     httpConn = httpConn / 1024;

                double httpInSpikeRate = getDoubleValue(oidcpsLBClHttpInSpikeRate);

                if (httpInSpikeRate > 0)
                     httpInSpikeRate = httpInSpikeRate / 1024;

                double httpProInSpeed = getDoubleValue(oidcpsLBClHttpProInSpeed);

                if (httpProInSpeed > 0)
                     httpProInSpeed = httpProInSpeed / 1024;

                double httpProOutSpeed = getDoubleValue(oidcpsLBClHttpProOutSpeed);

                if (httpProOutSpeed > 0)
                     httpProOutSpeed = httpProOutSpeed / 1024 ;

                double httpProResTime = getDoubleValue(oidcpsLBClHttpProResTime);
                double httpResFailTrans = getDoubleValue(oidcpsLBClHttpResFailTrans);
                // Starts at -5 so that a zero, negative or unread divisor never reaches the
                // division below.
                double httpProErrRate = -5;

                // Example: 30 failed of 120 processed give (30 / 120) * 100 = 25.0.
                if (httpProResTime > 0)
                    httpProErrRate = (httpResFailTrans / httpProResTime) * 100;

                // An empty scalar from getMeasures fails to parse and yields -5, which sends this
                // instance down the unlabeled branch below.
                double proTransInstance = getDoubleValue(oidcpsLBClHttpProcessedTransInstances);

                // The entries are reported in this order, so inserting, removing or reordering one
                // shifts every later value into a different measure.
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(httpResFailTrans));
                measureList.add(new Double(httpProResTime));
                measureList.add(new Double(httpProErrRate));
                // An unparsable value gives the -5 marker.
                measureList.add(new Double(getDoubleValue(oidcpsLBClHttpRedirTrans)));
                measureList.add(new Double(httpConn));
                measureList.add(new Double(httpInSpikeRate));
                // The seventh entry takes the unscaled input speed, while the ninth takes the same
                // reading divided by 1024 when positive.
                measureList.add(new Double(getDoubleValue(oidcpsLBClHttpProInSpeed)));
                measureList.add(new Double(getDoubleValue(oidcpsLBClHttpErrStatusTrans)));
                measureList.add(new Double(httpProInSpeed));
                measureList.add(new Double(httpProOutSpeed));

                // If the scalar parses to a positive number, each instance is reported under its
                // label; otherwise the list is added with no label.
                if (proTransInstance > 0)
                {
                    System.out.println("[CpsLBClHttpsTest] infoName :" + infoname + " " + "MeasureList :" + measureList);
                    addNewMeasure(infoname, measureList);
                }
                else
                {
                    System.out.println("[CpsLBClHttpsTest]" + "MeasureList :" + measureList);
                    addNewMeasure(measureList);
                }
            }
        }
        catch (Exception e)
        {
             // Any exception ends the loop, so instances not yet processed are not reported for
             // this poll, and nothing is rethrown.
             e.printStackTrace();
        }
    }

    /**
     * Runs one SNMP query for oid and copies each returned row into a table keyed by its left-hand
     * side, skipping rows whose left side starts with a dot. A failed query gives an empty table,
     * and an exception partway through leaves a partly filled one; the result is never null.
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
    		// lhs and rhs are read as parallel arrays, so rhs must be at least as long as lhs.
    		for(int i=0;i<lhs.length;i++)
            {
                if (!lhs[i].startsWith("."))
                {
                	key = lhs[i];
                	value = rhs[i];
                    // If a key repeats, only its last value is kept, because put replaces the
                    // earlier one.
                    result.put(key, value);
                }
            }
		}
        }
        catch (Exception e)
        {
            logToErrorFile("Error :", "CpsLBClHttpsTest error occured in getMeasures", e.toString());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs one query and returns the value of the last row whose left side does not start with a
     * dot; earlier values are overwritten, and "" is returned when the query fails or no row
     * qualifies.
     */
    public String getMeasures(String oid)
    {
        boolean suc=runSnmpCmdForOid(oid);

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
            logToErrorFile("Error :", "CpsLBClHttpsTest error occured in getMeasures ex", e.toString());
            e.printStackTrace();
        }

         return result;
    }

    /**
     * Parses str as a double and returns -5 for null, empty or non-numeric input, which makes -5
     * the shared marker for an unusable value; a device reading of exactly -5 looks the same as
     * that marker.
     */
    private double getDoubleValue(String str)
    {
        double valueDouble  = -5;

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
     * Builds the test from fixed flag and value pairs and runs a single poll with an empty
     * parameter table.
     */
    public static void main(String arg[])
    {
        String serverArgs[] = { "-host", "192.168.8.57", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public" };
        CpsLBClHttpsTest test = new CpsLBClHttpsTest(serverArgs);
        test.computeMeasures(new Hashtable());
    }
}
