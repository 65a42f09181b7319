/*
 * Reads five SNMP counters each time computeMeasures runs and emits five measures. The first value
 * is passed through unchanged, and the other four are reported as differences from the previous
 * run. prevList is refreshed from sizeList at the end of every run, so only the first run on an
 * instance lacks a baseline and fills the four difference slots with -5. getMeasure asks
 * runSnmpCmdForOid for one OID and parses the value it leaves in rhs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class IkeSecTunStatTest extends EgSnmpGenericTest
{
	ArrayList prevList = null;
	public IkeSecTunStatTest(String[] csvArg)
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
		double ikeseccurrtunnelCountCollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.3.1.1.0");
		double ikesecincodecollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.3.1.4.0");
		double ikesecinrejectscollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.3.1.5.0");

		double ikesecinvalidspicollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.3.1.12.0");
		double ikesecnosapolicycollec = getMeasure(".1.3.6.1.4.1.9.9.171.1.3.1.13.0");


		// Readings for the OIDs ending in .4.0, .12.0, .5.0 and .13.0 are stored in that order;
		// the same order is used for prevList.
		ArrayList sizeList = new ArrayList();

		sizeList.add(new Double(ikesecincodecollec));
		sizeList.add(new Double(ikesecinvalidspicollec));
		sizeList.add(new Double(ikesecinrejectscollec));
		sizeList.add(new Double(ikesecnosapolicycollec));


		if(prevList!=null &&  prevList.size()>0)
		{
			ArrayList delta = new ArrayList();
			double ikesecincodevalue=0.0,ikesecnosapolicyvalue=0.0,ikesecinvalidspivalue=0.0,ikesecinrejectsvalue=0.0;
			double p1=0.0,p2=0.0,p3=0.0,p4=0.0,p5=0.0,p6=0.0,p7=0.0;
			double p1_val = ((Double)(prevList.get(0))).doubleValue();
			double p2_val = ((Double)(prevList.get(1))).doubleValue();
			double p3_val = ((Double)(prevList.get(2))).doubleValue();
			double p4_val = ((Double)(prevList.get(3))).doubleValue();

			// Each value is the current reading minus the saved one at the same index, giving the
			// first reading followed by four differences; for example, 12 rejects now against 9
			// before yields 3.
			ikesecincodevalue = ikesecincodecollec - p1_val;
			ikesecnosapolicyvalue = ikesecinvalidspicollec - p2_val;
			ikesecinvalidspivalue = ikesecinrejectscollec - p3_val;
			ikesecinrejectsvalue = ikesecnosapolicycollec - p4_val;

			delta.add( new Double(ikeseccurrtunnelCountCollec));
			delta.add( new Double(ikesecincodevalue));
			delta.add( new Double(ikesecnosapolicyvalue));
			delta.add( new Double(ikesecinvalidspivalue));
			delta.add( new Double(ikesecinrejectsvalue));

			System.out.println("calculation===>"+delta);
			addNewMeasure(delta);

		}
		else
		{
			ArrayList delta = new ArrayList();
			delta.add(new Double(ikeseccurrtunnelCountCollec));
			delta.add(new Double(-5));
			delta.add(new Double(-5));
			delta.add(new Double(-5));
			delta.add(new Double(-5));
			addNewMeasure(delta);
		}
		// A clone is stored, so the next call always compares against this call's four readings.
		prevList = (ArrayList)sizeList.clone();
	}

	/**
	 * Gives 0.0 if the SNMP command reports failure; otherwise each rhs entry is parsed in turn
	 * and the last one wins, with 0.0 if it does not parse.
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
	 * Performs a single collection from command-line arguments, which always reports -5
	 * differences because no earlier reading exists.
	 */
	public static void main(String[] args)
	{

		Hashtable h = new Hashtable();
		IkeSecTunStatTest tests = new IkeSecTunStatTest(args);
		tests.computeMeasures(h);
	}
}
