/*
 * Runs four SNMP queries and reports five measures: the four readings plus a percentage of two of
 * them. The first query gates the run and reports nothing if it fails. A later failed query, empty
 * result or unparsable value leaves -5.0 in its slot.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FnSystemTest extends EgSnmpGenericTest
{
	private static String    cpuoid = ".1.3.6.1.4.1.12356.1.8";
	private static String    memoid = ".1.3.6.1.4.1.12356.1.9";
	private static String    diskoid = ".1.3.6.1.4.1.12356.1.11";
	private static String    usageoid = ".1.3.6.1.4.1.12356.1.12";

	private static int numMeasures = 5;

    public FnSystemTest(String args[])
    {
		super(args);
		setMeasureCount(numMeasures);
    }

    private double getValue(String txt)
    {
		double val = -5.0;
		try
		{
	    	val = Double.parseDouble(txt);
		}
		catch(Exception e){}
		return val;
    }

    public void computeMeasures(Hashtable ht)
    {
		double cpuVal = -5.0;
		double memVal = -5.0;
		double diskVal = -5.0;
		double usageVal = -5.0;

		if(runSnmpCmdForOid(cpuoid))
		{
	    	if(lhs!=null && lhs.length > 0)
			{
                cpuVal = getValue(rhs[0]);
	    	}
			// As with the first query, only the first returned row is read.
			if(runSnmpCmdForOid(memoid)&& lhs!=null && lhs.length > 0)
			{
                memVal = getValue(rhs[0]);
	    	}
			if(runSnmpCmdForOid(diskoid)&& lhs!=null && lhs.length > 0)
			{
                diskVal = getValue(rhs[0]);
	    	}
			if(runSnmpCmdForOid(usageoid)&& lhs!=null && lhs.length > 0)
			{
                usageVal = getValue(rhs[0]);
	    	}

			double percentDiskUsage = -5.0;
			// Requiring both values to be positive also rules out division by zero. Example: usage
			// 30 of disk 120 gives 30 * 100 / 120 = 25.0; results above 100 are capped at 100.
			if(diskVal>0 && usageVal>0)
			{
		    	percentDiskUsage = usageVal * 100/diskVal;
		    	if( percentDiskUsage > 100)
				{
					percentDiskUsage = 100.0;
				}
			}

            ArrayList arr = new ArrayList();
            arr.add(new Double(cpuVal));
            arr.add(new Double(memVal));
            arr.add(new Double(diskVal));
            arr.add(new Double(usageVal));
            arr.add(new Double(percentDiskUsage));

            addNewMeasure(arr);
		}
    }
}
