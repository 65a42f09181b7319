/*
 * Reads four memory values over SNMP and reports them as one row: total, swap free, free and file
 * cache size. Total, free and swap free are converted from bytes to GB when positive. File cache
 * size is reported as read. Any value that cannot be read stays at -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class BSGMemoryTest extends EgSnmpGenericTest
{
	/**
	 * Bytes in one gigabyte (1024^3).
	 */
	private   double   bytesToGB = 1073741824L;

	public BSGMemoryTest(String[] args) {
		super(args);
		snmpPortNo  = getValueForParam("snmpPort");
		snmpVersion = getValueForParam("snmpVersion");
		community   = getValueForParam("snmpCommunity");
				
		setMeasureCount(measureCount);
		
		this.isNewDynamicInfoTest =  true;

	}

	public void computeMeasures(Hashtable params) {
		
		double  totValue = getMeasure(".1.3.6.1.4.1.3417.2.11.2.3.1");
		double  freeVal  = getMeasure(".1.3.6.1.4.1.3417.2.11.2.3.2");
		double  swapFree = getMeasure(".1.3.6.1.4.1.3417.2.11.2.3.3.0");
		double  fileCacheSize = getMeasure(".1.3.6.1.4.1.3417.2.11.2.3.4.0");
		
		// Only positive values are divided, so the -5 marker passes through unchanged.
		if(totValue > 0) {
			totValue = totValue / bytesToGB;
		}
		if(freeVal > 0) {
			freeVal = freeVal / bytesToGB;
		}
		if(swapFree > 0) {
			swapFree = swapFree / bytesToGB;
		}
		
		// The reported order (total, swap, free, cache) differs from the fetch order above.
		ArrayList measureVec = new ArrayList();
		measureVec.add(new Double(totValue));
		measureVec.add(new Double(swapFree));
		measureVec.add(new Double(freeVal));
		measureVec.add(new Double(fileCacheSize));
		System.out.println("[BSGMemoryTest]:Non Info====================>"+measureVec);
		
		addNewMeasure(measureVec);

	}


	public double getMeasure(String oid) 
	{
		boolean success = runSnmpCmdForOid(oid);
		String  name = "";
		double  memMeasure = -5;
		String  value="";
		if (success) {
			// Only the value of the last row returned survives. A parse failure sets -5, but a
			// later row that parses overwrites it.
			for(int index = 0; index < lhs.length; index++)
			{
				value   = rhs[index];
				try {
					memMeasure= Double.parseDouble(value);

				} catch (Exception e) {
					memMeasure = -5;
					e.printStackTrace();
				}
			}
		}
		return memMeasure;
	}

	public static void main(String[] args)
	{
	}
	
	
}
