/*
 * Reports one set of memory figures for the device from three scalar SNMP values: capacity, free
 * and used bytes. getMeasure returns the raw text of each, and computeMeasures strips any "Gauge:
 * " prefix and parses it. It scales positive byte counts to gigabytes and derives total and
 * percent used. The list of capacity, used, free, total and utilization matches the measure count
 * of 5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class CisNexusProcMemTest extends EgSnmpGenericTest
{
	boolean isFirst = true;
	public CisNexusProcMemTest(String[] args)
	{
		super (args);
		setMeasureCount(5);

		snmpPortNo = getValueForParam ("snmpPort");
		snmpVersion = getValueForParam ("snmpVersion");
		community = getValueForParam ("snmpCommunity");

		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			String capacityOid = ".1.3.6.1.4.1.9.9.195.1.1.1.1";
 			String freeOid     = ".1.3.6.1.4.1.9.9.195.1.1.1.2";
 			String usedOid     = ".1.3.6.1.4.1.9.9.195.1.1.1.3";

			String capacity = getMeasure(capacityOid);
			String free     = getMeasure(freeOid);
			String used     = getMeasure(usedOid);


			// getMeasure returns an empty string when the command fails or no row qualifies, and
			// these checks turn that into -5.
			if(capacity == null || capacity.trim().length()==0)
				capacity = "-5";

			if(free == null || free.trim().length()==0)
				free = "-5";

			if(used == null || used.trim().length()==0)
				used = "-5";

			capacity =  findString(capacity);
			free =  findString(free);
			used =  findString(used);

			double dTotalMem = -5;
			double dFreeMem = -5;
			double dUsedMem = -5;
			double dilization = -5;
			double dcapacity = -5;

			dcapacity  = getDoubleValue(capacity);
			dUsedMem = getDoubleValue(used);
			dFreeMem = getDoubleValue(free);

			// byte values are reported in gigabytes
			if(dcapacity > 0)
				dcapacity = dcapacity/(1024*1024*1024);

			if(dUsedMem > 0)
				dUsedMem = dUsedMem/(1024*1024*1024);

			if(dFreeMem > 0)
				dFreeMem = dFreeMem/(1024*1024*1024);

			dTotalMem = -5;
			dilization = -5;


			// For example, 8 and 2 give a total of 10 and a utilization of 80.
			if(dUsedMem > 0 && dFreeMem >= 0)
				dTotalMem = (dUsedMem)+dFreeMem;


			if(dUsedMem > 0 && dFreeMem >= 0)
			{
				dilization = (dUsedMem/dTotalMem)* 100 ;
			}

			ArrayList list = new ArrayList();

			list.add(new Double(dcapacity));
			list.add(new Double(dUsedMem));
			list.add(new Double(dFreeMem));
			list.add(new Double(dTotalMem));
			list.add(new Double(dilization));

			addNewMeasure(list);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private String findString(String memMatrix)
	{
		String str = null;
	 try
	  {
		 if (memMatrix.trim().indexOf("Gauge:") >= 0)
			   str = memMatrix.substring(memMatrix.indexOf("Gauge: ") + 7);
		else
		  str = memMatrix;
		}catch(Exception e)
		 {e.printStackTrace();}
		return str;
	}

	private double getDoubleValue(String str)
	{
		double value = -5.0;
		try
		{
		  value  = Double.parseDouble(str);
		} catch(Exception e)
		  {
			System.out.println("Exception in getDoubleValueMethod:"+e);
			e.printStackTrace();
		  }
	  return value;
	}



	/**
	 * Keeps the value of the last row whose left side does not start with a dot, so a walk
	 * returning several rows yields only the final one.
	 */
	public String getMeasure(String oid_value)
  {
		boolean isSnmpCmdSuccess = runSnmpCmdForOid(oid_value);
		String key = "";
		String measure = "";
		if(isSnmpCmdSuccess)
		{
			for(int i=0;i<lhs.length; i++)
			{
				if (!lhs[i].startsWith("."))
				{
					key = lhs[i];
					measure = rhs[i];
				}
			}
		}
		return measure;
	}

}
