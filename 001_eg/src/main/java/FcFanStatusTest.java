/*
 * Walks the fan tray operational status column over SNMP and reports one measure. The value comes
 * from the last row only, with 1 reported as -1. It is -5.0 when there are no rows or the value is
 * not numeric.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class FcFanStatusTest extends EgSnmpGenericTest
{
	private static String cefcFanTrayOperStatusOid = ".1.3.6.1.4.1.9.9.117.1.4.1.1.1";

	public FcFanStatusTest(String[] argv)
	{
		super(argv);
		setMeasureCount(1);
		isDynamicInfoTest = true;
	}

	/**
	 * Maps null or non-numeric text to -5.0.
	 */
	private double getValue(String val)
	{
		if (val == null)
		{
			return -5.0;
		}
	
		double retVal = -5.0;

		try
		{
			retVal = Double.parseDouble(val);
		}
		catch (Exception e)
		{
			retVal = -5.0;
		}
	
		return retVal;
	}

	public void computeMeasures(Hashtable params)
	{
		double nFans = -5.0;

		try
		{
			if (!runSnmpCmdForOid(cefcFanTrayOperStatusOid))
				return;

			for (int i = 0 ; i < lhs.length ; i++)
		   	{
				// Each row overwrites nFans, so only the last row is kept. For example, rows "2"
				// and "1" end with 1, which becomes -1.
				nFans = getValue(rhs[i]);

				if(nFans == 1)
					nFans = -1;
			}
			
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(nFans));
			addNewMeasure(measureList);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void main(String argv[])
	{
		FcFanStatusTest aFn = new FcFanStatusTest(argv);
		Hashtable h = new Hashtable();
		aFn.computeMeasures(h);
	}
}
