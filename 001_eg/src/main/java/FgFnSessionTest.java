/*
 * Reads one scalar SNMP value per poll and reports it as the single measure, using -5 when it
 * cannot be read.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class FgFnSessionTest extends EgSnmpGenericTest
{

    public FgFnSessionTest(String[] parameters)

    {

        super(parameters);
	setMeasureCount(1);

	snmpPortNo 	= getValueForParam("snmpPort");
	snmpVersion 	= getValueForParam("snmpVersion");
	community 	= getValueForParam("snmpCommunity");
        isNewDynamicInfoTest = true;

    }


    public void computeMeasures(Hashtable params)
    {

        ArrayList  measureList = new ArrayList();
	double sessionCount = getMeasure(".1.3.6.1.4.1.12356.101.4.1.8.0");
	measureList.add(new Double(sessionCount));
        System.out.println("[FgFnSessionTest]MeasureList==============>"+measureList);
	addNewMeasure(measureList);
    }
    /**
     * Keeps the value from the last reply row. The result is -5 when the call returns false, when
     * no rows come back, or when that row is not a number. For example, rhs {"42"} gives 42.0.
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
