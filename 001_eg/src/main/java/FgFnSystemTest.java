/*
 * Reads three scalar SNMP values per poll and reports four measures: the first two as read, plus a
 * memory size and a used-memory figure derived from the third and second values.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class FgFnSystemTest extends EgSnmpGenericTest
{


    public FgFnSystemTest(String[] parameters)

    {

        super(parameters);
	setMeasureCount(4);
	snmpPortNo 	= getValueForParam("snmpPort");
	snmpVersion 	= getValueForParam("snmpVersion");
	community 	= getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;

    }
    public void computeMeasures(Hashtable params)
    {

        ArrayList  measureList = new ArrayList();
	double cpuUsage		= getMeasure(".1.3.6.1.4.1.12356.101.4.1.3.0");
	double memUsage		= getMeasure(".1.3.6.1.4.1.12356.101.4.1.4.0");

	double totRamSize	= getMeasure(".1.3.6.1.4.1.12356.101.4.1.5.0");
	double memSize		= -5;
	double usedMemSize	= -5;
	// The derived values stay -5 unless the total is positive. Example: totRamSize 2097152 gives
	// memSize 2097152/1048576 = 2.0, and memUsage 50 then gives usedMemSize 1.0. A memUsage of -5
	// would give -0.1.
	if(totRamSize > 0)
	{
		memSize	= totRamSize/(1024 * 1024);
		usedMemSize = memSize * memUsage / 100;
	}
	measureList.add(new Double(cpuUsage));
	measureList.add(new Double(memUsage));
	measureList.add(new Double(memSize));
	measureList.add(new Double(usedMemSize));

        System.out.println("[FgFnSystemTest]measureList===>"+measureList);
	
	addNewMeasure(measureList);
    }
    /**
     * Returns the value of the last reply row, or -5 on a false result, on no rows, or on
     * non-numeric text in that row.
     */
    public double getMeasure(String  Oid)
    {
	boolean isSnmpCmdError = runSnmpCmdForOid(Oid);
	double measureValue = -5;
	if(isSnmpCmdError)
	{
		for(int i=0;i<lhs.length;i++)
		{
			try
			{
				measureValue = Double.parseDouble(rhs[i]);
			}
			catch(Exception e)
			{
				measureValue = -5;
			}
		}
	}	
        return measureValue;
    }
}
