/*
 * Polls five SNMP OIDs on each computeMeasures call and reports five measures: the first OID's
 * value as read, then the change in the other four since the previous call. The four cumulative
 * readings are saved in prevList at the end of every call. The first call on an instance therefore
 * has no baseline and reports -5 in the four difference slots. getMeasure turns each OID into a
 * double through runSnmpCmdForOid and the lhs and rhs arrays it fills.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class IkeGlobTunstatTest extends EgSnmpGenericTest
{
	ArrayList prevList = null;
	public IkeGlobTunstatTest(String[] csvArg)
	{
		super(csvArg);
		snmpPortNo  = getValueForParam("snmpPort");
		
		// use snmpVersion to select snmp version to be used
		snmpVersion = getValueForParam("snmpVersion");
		community = getValueForParam("snmpCommunity");
		setMeasureCount(5);
	}
	
	public void computeMeasures(Hashtable params)
	{
		double ikeglobcurrtunnelCountCollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.2.1.1.0");
		double ikeglobincodecollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.2.1.4.0");
		double ikeglobinrejectscollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.2.1.5.0");

		double ikeglobinvalidspicollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.2.1.12.0");
		double ikeglobnosapolicycollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.2.1.13.0");

		// sizeList holds the readings for the OIDs ending in .4.0, .12.0, .5.0 and .13.0 in that
		// order, and prevList keeps the same order.
		ArrayList sizeList = new ArrayList();

		sizeList.add(new Double(ikeglobincodecollec));
		sizeList.add(new Double(ikeglobinvalidspicollec));
		sizeList.add(new Double(ikeglobinrejectscollec));
		sizeList.add(new Double(ikeglobnosapolicycollec));

		if(prevList!=null &&  prevList.size()>0)
		{
			ArrayList delta = new ArrayList();
			double ikeglobincodevalue=0.0,ikeglobnosapolicyvalue=0.0,ikeglobinvalidspivalue=0.0,ikeglobinrejectsvalue=0.0;
			double p1=0.0,p2=0.0,p3=0.0,p4=0.0,p5=0.0,p6=0.0,p7=0.0;
			double p1_val = ((Double)(prevList.get(0))).doubleValue();
			double p2_val = ((Double)(prevList.get(1))).doubleValue();
			double p3_val = ((Double)(prevList.get(2))).doubleValue();
			double p4_val = ((Double)(prevList.get(3))).doubleValue();

			// Each difference subtracts the saved value at the same index, so delta holds the
			// tunnel count followed by the four sizeList entries minus their previous values; for
			// example, 40 now and 25 before gives 15.
			ikeglobincodevalue = ikeglobincodecollec - p1_val;
			ikeglobnosapolicyvalue = ikeglobinvalidspicollec - p2_val;
			ikeglobinvalidspivalue = ikeglobinrejectscollec - p3_val;
			ikeglobinrejectsvalue = ikeglobnosapolicycollec - p4_val;

			delta.add (new Double(ikeglobcurrtunnelCountCollec));
			delta.add( new Double(ikeglobincodevalue));
			delta.add( new Double(ikeglobnosapolicyvalue));
			delta.add( new Double(ikeglobinvalidspivalue));
			delta.add( new Double(ikeglobinrejectsvalue));

			System.out.println("calculation===>"+delta);
			addNewMeasure(delta);
		}
		else
		{
			ArrayList delta = new ArrayList();
			delta.add(new Double(ikeglobcurrtunnelCountCollec));
			delta.add(new Double(-5));
			delta.add(new Double(-5));
			delta.add(new Double(-5));
			delta.add(new Double(-5));
			addNewMeasure(delta);
		}
		prevList = (ArrayList)sizeList.clone();
	}

	/**
	 * Returns 0.0 when the SNMP command fails; otherwise it parses every rhs entry and keeps the
	 * last one, falling back to 0.0 if that entry is not a number.
	 */
	public double getMeasure(String oid)
	{
		boolean ret_code = runSnmpCmdForOid(oid);
		String output = "";
		double value = 0.0;
		if(ret_code)
		{
			for(int i=0; i < lhs.length ; i++)
			{
				output = rhs[i];

				try
				{
					value=Double.parseDouble(output);
				}catch(Exception e){value = 0.0;}
			}
		}
		return value;
	}

	/**
	 * Runs one collection from the command-line arguments; a fresh instance has no prevList, so
	 * this always takes the -5 branch.
	 */
	public static void main(String[] args)
	{

		Hashtable h = new Hashtable();
		IkeGlobTunstatTest tests = new IkeGlobTunstatTest(args);
		tests.computeMeasures(h);
	}
}
