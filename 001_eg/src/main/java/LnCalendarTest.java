import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This test type is specific to LN calendar and reports six values
 * read over SNMP.
 */
public class LnCalendarTest extends EgSnmpGenericTest
{
	private static String lnServerOid1 = ".1.3.6.1.4.1.334.72.1.1.16"; 
	
	private static int numMeasures = 6;
	/**
	 * Constructor
	 */
	public LnCalendarTest(String[] args)
	{
		super(args);
		setMeasureCount(numMeasures);
	}
	
	/**
	 * Returns -5 when rhs has no parsable number at that index.
	 */
	private double getValue(int index)
	{
		double d = -5.0;
		
		try 
		{
			d = Double.parseDouble(rhs[index]);
		} catch (Exception e) {}
		
		return d;
	}
	
	/**
	 * Reads the calendar OID subtree and adds the six values as a new measure;
	 * values that are missing or unparsable stay at -5.
	 */
	public void computeMeasures(    
		Hashtable  params	
	)
	{
		double v1 = -5.0;
		double v2 = -5.0;
		double v3 = -5.0;
		double v4 = -5.0;
		double v5 = -5.0;
		double v6 = -5.0;
		
		boolean ok = runSnmpCmdForOid(lnServerOid1);		
		if (ok)
		{
			// lhs entries "1.0" to "6.0" fill v1 to v6, other entries are ignored, and a repeated
			// entry keeps the last value. If the SNMP call fails, all six stay -5.
			for (int i=0; i<lhs.length; i++)
			{
				if (lhs[i].equals("1.0"))
					v1 = getValue(i);
				else if (lhs[i].equals("2.0"))
					v2 = getValue(i);	
				else if (lhs[i].equals("3.0"))
					v3 = getValue(i);	
				else if (lhs[i].equals("4.0"))
					v4 = getValue(i);	
				else if (lhs[i].equals("5.0"))
					v5 = getValue(i);
				else if (lhs[i].equals("6.0"))
					v6 = getValue(i);					
			}
		}
		
		// The list order is the measure order, with v1 first.
		ArrayList<Double> al = new ArrayList<Double>();
		al.add(new Double(v1));
		al.add(new Double(v2));
		al.add(new Double(v3));
		al.add(new Double(v4));
		al.add(new Double(v5));
		al.add(new Double(v6));
		
		addNewMeasure(al);
	}
}
