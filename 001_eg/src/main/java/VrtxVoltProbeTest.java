/*
 * Reads four columns of a voltage-probe table over SNMP and emits one three-value row per probe,
 * keyed by the name column and joined on the row index. Blank or missing cells become -5 before
 * parsing. An empty name column ends the poll, with one logged error per instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class VrtxVoltProbeTest extends EgSnmpGenericTest
{
	boolean isFirst=true;
	public VrtxVoltProbeTest(String test[])
	{
		super(test);
		setMeasureCount(3);
		snmpPortNo=getValueForParam("snmpPort");	
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");	
		isNewDynamicInfoTest=true;
	}
	
	public void computeMeasures(Hashtable ht)
	{
		try
		{
			String oid=".1.3.6.1.4.1.674.10892.5.4.600.20.1.8"; //virtual volt probe name
			Hashtable voltProbeNames=getMeasure(oid);
			
			oid=".1.3.6.1.4.1.674.10892.5.4.600.20.1.5"; //probe status
			Hashtable voltProbeStatus=getMeasure(oid);
			
			oid=".1.3.6.1.4.1.674.10892.5.4.600.20.1.6"; //probe location
			Hashtable voltProbeLocations=getMeasure(oid);

			oid=".1.3.6.1.4.1.674.10892.5.4.600.20.1.16"; //probe reading
			Hashtable voltProbeReading=getMeasure(oid);

			// getMeasure never returns null, so this branch runs when the name walk failed or
			// returned nothing.
			if(voltProbeNames==null||voltProbeNames.size()==0)
			{
				if(isFirst)
				{
					logToErrorFile("Error :","VrtxVoltProbeTest error occured in getMeasure for targetHost:",targetHost);
					isFirst=false;
				}

				return;
			}
			// The other columns are read by the same index, so a probe absent from one of them
			// gets -5 there.
			for (Enumeration e = voltProbeNames.keys(); e.hasMoreElements();)
			{
				String index=(String)e.nextElement();
				
				String rowValue=(String)voltProbeNames.get(index);

				//List of Values Retreival for a row starts here
				String rStatus = (String)voltProbeStatus.get(index);
				String rReading = (String)voltProbeReading.get(index);
				String rLoc = (String)voltProbeLocations.get(index);

				//Checking for cases where values are null and handling them
				if ((rStatus == null) || (rStatus.trim().length() == 0) )
				{
					rStatus = "-5";
				}
				if ((rReading == null) || (rReading.trim().length() == 0) )
				{
					rReading = "-5";
				}
				if ((rLoc == null) || (rLoc.trim().length() == 0) )
				{
					rLoc = "-5";
				}

				ArrayList list=new ArrayList();
				// Values go out as status, location, reading, which is not the order the columns
				// were fetched in. Any non-numeric cell throws here, and the catch then ends the
				// loop for the remaining probes.
				list.add(new Double(rStatus));
				list.add(new Double(rLoc));
				list.add(new Double(rReading));
			
				addNewMeasure(rowValue, list);
						
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Maps each left-hand key from runSnmpCmdForOid to its right-hand value, skipping keys that
	 * start with ".". A failed call gives an empty table, and an exception part-way gives the
	 * pairs read so far.
	 */
	public Hashtable getMeasure(String outStr)
	{
		boolean result=runSnmpCmdForOid(outStr);
		Hashtable rhsKeyValue = new Hashtable();
		String key="";
		String value="";
		
		try
		{
			if(result)
			{
				for(int i =0; i<lhs.length; i++)
				{
					if(!lhs[i].startsWith("."))
					{
					key = lhs[i];
					value = rhs[i];
					rhsKeyValue.put(key,value);
					}
				}
			}
		}
		catch (Exception e) 
		{
			logToErrorFile("Error :","VrtxVoltProbeTest error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return rhsKeyValue;
	}
}
