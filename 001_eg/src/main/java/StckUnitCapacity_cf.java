/*
 * Polls two scalar SNMP values on each run and reports them as one row of two measures, in the
 * order fetched. getMeasures turns each OID into a string, using "-" when nothing usable comes
 * back.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class StckUnitCapacity_cf extends EgSnmpGenericTest
{

	public StckUnitCapacity_cf(String[] args)
	{
		super(args);
		
        setMeasureCount(2);
	
		setConfigInfoTestFlag(false);

		isDynamicInfoTest = true;

		snmpPortNo = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
	}

	public void computeMeasures(Hashtable params)
	{
		try
		{
			//SNMP OID list.
			String maxUnitSupportInByte = getMeasures(".1.3.6.1.4.1.6027.3.19.1.1.1.0");
			String maxUnitSupportInNumber = getMeasures(".1.3.6.1.4.1.6027.3.19.1.1.2.0");

			ArrayList al = new ArrayList();
			
			al.add(maxUnitSupportInByte);
			al.add(maxUnitSupportInNumber);

			addNewMeasure(al);
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

	}

	//This takes OID and returns its value
	public String getMeasures(String oid)
	{
		boolean error = runSnmpCmdForOid(oid);
		String result = "";

		try
		{
			if(error)
			{
				// Only the last rhs entry survives the loop, so a multi-row reply yields its final
				// value.
				for(int i = 0; i < lhs.length; i++)
				{
					result = rhs[i];
				}//for
	    	  
			}
			// An empty or unread reply is reported as "-" rather than as an empty string.
			if(result == null || result.length() == 0) result = "-";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}//getMeasures




	//Runs the test once from the command line.
	public static void main(String args[])
	{
		StckUnitCapacity_cf test = new StckUnitCapacity_cf(args);
		test.computeMeasures(new Hashtable());
	}//main
}
