/*
 * Reports per-processor load figures from four SNMP tables that share a row index, with the first
 * table supplying each processor's name. computeMeasures walks the name table, looks up the same
 * index in the others, strips any "Gauge: " prefix and parses the text. It emits five values: the
 * cpuLastFive reading as parsed, the cpuLastMinute reading divided by 1024 twice, and -5 in the
 * last three positions.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class CisNexusProcessTest extends EgSnmpGenericTest
{

	/**
	 * Stays true until the first empty name table is logged, so repeated failures leave one error
	 * entry per instance.
	 */
	boolean isFirst = true;

	public CisNexusProcessTest(String[] args)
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
			String cpmCPUTotalPhysicalIndexOID = ".1.3.6.1.4.1.9.9.109.1.2.1.1.2";
 			String cpuLastFive                 = ".1.3.6.1.4.1.9.9.109.1.2.3.1.7";
 			String cpuLastMinute               = ".1.3.6.1.4.1.9.9.109.1.2.3.1.1";
 			String cpuLast5Minutes             = ".1.3.6.1.4.1.9.9.109.1.2.3.1.2";

			Hashtable cpmCPUTotalPhysicalIndexHash = getMeasure(cpmCPUTotalPhysicalIndexOID);
			Hashtable cpuLastFiveHash = getMeasure(cpuLastFive);
			Hashtable cpuLastMinuteHash = getMeasure(cpuLastMinute);
			Hashtable cpuLast5MinutesHash = getMeasure(cpuLast5Minutes);


			// Without names there is nothing to key the measures on, so the poll ends here.
			if(cpmCPUTotalPhysicalIndexHash == null || cpmCPUTotalPhysicalIndexHash.size() == 0)
			{
				if(isFirst)
			 {
				 logToErrorFile("Error :","CisNexusProcessTest error occured in getMeasure for targetHost:",targetHost);
				 isFirst = false;
			 }
			   return;
		 	}


			Enumeration enm = cpmCPUTotalPhysicalIndexHash.keys();

 			while(enm.hasMoreElements())
 			{
 				String value = (String)enm.nextElement();
 			 	String cpuname = (String)cpmCPUTotalPhysicalIndexHash.get(value);
 				String lastFiveMinutes =(String) cpuLastFiveHash.get(value);
 				String lastMinute = (String) cpuLastMinuteHash.get(value);
 				String last5minute =(String) cpuLast5MinutesHash.get(value);

			 if(lastFiveMinutes == null || lastFiveMinutes.trim().length()==0)
 				lastFiveMinutes = "-5";

 			 // A lastMinute value absent from its table stays null. findString then catches its
 			 // own exception and returns null, and getDoubleValue yields -5 because parsing null
 			 // throws.
 			 lastFiveMinutes =  findString(lastFiveMinutes);
 			 lastMinute =  findString(lastMinute);
 			 findString(last5minute);

			 double lastminute = getDoubleValue(lastMinute);
			 double lastMinuteMb;

			 // byte value reported in megabytes
			 if(lastminute > 0)
				 lastMinuteMb = lastminute/1024/1024;
			 else
				 lastMinuteMb = -5;

 			ArrayList measures = new ArrayList();

 			// Text that is not numeric is reported as -5 through getDoubleValue, so the loop
 			// goes on to the remaining processors.
 			measures.add(new Double(getDoubleValue(lastFiveMinutes)));
 			measures.add(new Double(lastMinuteMb));
			measures.add(new Double(-5));
			measures.add(new Double(-5));
			measures.add(new Double(-5));

 			addNewMeasure(cpuname,measures);
		 }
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


	/**
	 * Returns an empty table, never null, when the command fails. Rows whose left side starts with
	 * a dot are skipped, and lhs[i] pairs with rhs[i].
	 */
	public Hashtable getMeasure(String oid)
	{
		boolean isSnmpCmdSuccess = runSnmpCmdForOid(oid);
		Hashtable storageIndexHash = new Hashtable();
		String key = "";
		String measure = "";
		try
		{
			if(isSnmpCmdSuccess)
			{
				for(int i=0;i<lhs.length; i++)
				{
					if (!lhs[i].startsWith("."))
						storageIndexHash.put(lhs[i],rhs[i]);
				}
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Error :","CisNexusProcessTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}

		return storageIndexHash;
	}
}
