/*
 * Reports memory pool figures from three SNMP tables that share a row index: pool names, used
 * amounts and free amounts. computeMeasures joins them by index, strips any "Gauge: " prefix with
 * findString and parses with getDoubleValue. It emits total, used, free and percent used, in that
 * order, matching the measure count of 4. Missing or unparseable amounts become -5 and stay -5
 * through the arithmetic.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusMemoryTest extends EgSnmpGenericTest
{
	public CisNexusMemoryTest(String[] args)
	{
		super (args);

		setMeasureCount(4);

		snmpPortNo = getValueForParam ("snmpPort");
		snmpVersion = getValueForParam ("snmpVersion");
		community = getValueForParam ("snmpCommunity");

		isNewDynamicInfoTest = true;
	}


	public void computeMeasures(Hashtable params)
	{
		try
		{
			String memPoolNameOID =".1.3.6.1.4.1.9.9.109.1.1.1.1.2";
			String memPoolUsedOID  =".1.3.6.1.4.1.9.9.109.1.1.1.1.12";
			String memPoolFreeOID  =".1.3.6.1.4.1.9.9.109.1.1.1.1.13";

			Hashtable memModuleHash = getMeasure(memPoolNameOID);
			Hashtable memUsedHash = getMeasure(memPoolUsedOID);
			Hashtable memCachedHash = getMeasure(memPoolFreeOID);
			Enumeration en = null;

			boolean isMoreThenOneMemory = false;

			// When pool names are present, each pool is reported under its own name. Otherwise
			// rows are taken from the used table and each row is passed to addNewMeasure with no
			// name.
			if(memModuleHash != null && memModuleHash.size() > 0)
			{
				en = memModuleHash.keys();
				isMoreThenOneMemory = true;
			}
			else
			  en = memUsedHash.keys();

			while(en.hasMoreElements())
			{
				String key = (String)en.nextElement();
				String moduleName = (String) memModuleHash.get(key);
				String usedMemory = (String) memUsedHash.get(key);
				String freeMemory = (String) memCachedHash.get(key);

				if(usedMemory == null || usedMemory.trim().length()==0)
					usedMemory = "-5";

				if(freeMemory == null || freeMemory.trim().length()==0)
					freeMemory = "-5";

				String usedMem =  findString(usedMemory);
				String freeMem =  findString(freeMemory);

				double dTotalMem = 0;
				double dilization = -5;

				double dUsedMem = getDoubleValue(usedMem);
				double dFreeMem = getDoubleValue(freeMem);

				// Total is only formed when both parts are positive, so a -5 on either side leaves
				// it 0 and the percentage at -5.
				if(dUsedMem > 0 && dFreeMem > 0)
				  dTotalMem = dUsedMem+dFreeMem;

				// kilobyte values are reported in megabytes
				if(dTotalMem > 0)
					dTotalMem = dTotalMem/1024;

				// Values of -5 stay -5 because only positive values are scaled. For example,
				// 2097152 kilobytes becomes 2048.
				if(dUsedMem > 0)
					dUsedMem = dUsedMem/1024;

				if(dFreeMem > 0)
					dFreeMem = dFreeMem/1024;

				// For example, used 1572864 and free 524288 give a total of 2048, used 1536 and a
				// utilization of 75.
				if(dTotalMem > 0)
					dilization = (dUsedMem/dTotalMem)*100;

				ArrayList list = new ArrayList();

				list.add(new Double(dTotalMem));
				list.add(new Double(dUsedMem));
				list.add(new Double(dFreeMem));
				list.add(new Double(dilization));

				if (isMoreThenOneMemory)
					addNewMeasure("MemoryModule-"+moduleName,list);
				else
					addNewMeasure(list);
		 }
	  }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Returns the text after "Gauge: " when the value carries that prefix, so "Gauge: 512" gives
	 * "512", and returns the value unchanged otherwise.
	 */
	private String findString(String memMatrix)
	{
		String str = null;
		try
		{
			if (memMatrix.trim().indexOf("Gauge:") >= 0)
				 str = memMatrix.substring(memMatrix.indexOf("Gauge: ") + 7);
			else
			  str = memMatrix;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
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

	public Hashtable getMeasure(String oid_value)
	{
		boolean isSnmpCmdSuccess = runSnmpCmdForOid(oid_value);
		Hashtable storageIndexHash = new Hashtable();
		String key = "";
		String measure = "";
		try
		{

			if(isSnmpCmdSuccess)
			{
				// Keys and values are trimmed here, so the index lookups in computeMeasures
				// compare trimmed text across all three tables.
				for(int i=0;i<lhs.length; i++)
				{
					if (!lhs[i].startsWith("."))
						   storageIndexHash.put(lhs[i].trim(),rhs[i].trim());
				}
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error :","CisNexusMemoryTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}

		return storageIndexHash;
	}
}
