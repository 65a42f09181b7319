/*
 * Reads memory figures over SNMP and reports them as one set of eleven values. computeMeasures
 * queries one OID, matches each returned lhs name by prefix to a figure, and divides most figures
 * by 1024. It then queries two further OIDs for swap-in and swap-out. Every figure that is not
 * found stays -5, and a failed first query reports all eleven as -5.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SnmpMemoryTest extends EgSnmpGenericTest{

	private static String oid = "1.3.6.1.4.1.2021.4";

	private static String swapInOid =  ".1.3.6.1.4.1.2021.11.3";
	private static String swapOutOid =  ".1.3.6.1.4.1.2021.11.4";
	private static int numMeasures = 11;
	/**
	 * Divisor applied to most figures; for example, a raw 2048 becomes 2.0.
	 */
	private static double kbToMb = 1024;

	/**
	 * Constructor for SnmpMemoryTest.
	 */
	public SnmpMemoryTest(String[] args){
		super(args);		
		this.setMeasureCount(numMeasures);
	}
	

	/**
	 * helper method to parse the right hand side and 
	 * return value to double.
	 * @param i index of the value required.
	 * @return double value of the rhs value.
	 */
	private double getValue(int i) {
		if (lhs ==null || lhs.length==0)
			return -5;
	     // A parse failure, or an index with no rhs entry, leaves this -5 default.
	     double value=-5;	
	     try{
		  value=Double.parseDouble(rhs[i]);
	     }
	     catch(Exception e){
	     }
	    return value;
		
	}
		

	public void computeMeasures(Hashtable params) {
		double memSwap = -5;
		double memTotalReal = -5;
		double memAvailReal = -5;
		double memBuffer = -5;
		double memCache = -5;
		double memFree = -5;
		double memRawSwapIn = -5;
		double memRawSwapOut = -5;
		double memShared = -5;
		double swapIn = -5;
		double swapOut = -5;

		boolean rc = runSnmpCmdForOid(oid);

		if (rc){
			if (lhs == null) {
				return;
			}
			
			for (int i=0; i < lhs.length; i++) {
			
				// Prefixes are tested in order and the first match wins. A name that matches none
				// is ignored, and a repeated match overwrites the earlier value.
				if (lhs[i].startsWith("5.0")) {
					memSwap = getValue(i);
					memSwap = (memSwap/kbToMb);					
				} else if (lhs[i].startsWith("6.0")) {
					memTotalReal = getValue(i);
					memTotalReal = (memTotalReal/kbToMb);					
				} else if (lhs[i].startsWith("11.")) {
					memAvailReal = getValue(i);
					memAvailReal = (memAvailReal/kbToMb);					
				} else if (lhs[i].startsWith("3.0")) {
					memBuffer = getValue(i);
					memBuffer = (memBuffer/kbToMb);					
				}  else if (lhs[i].startsWith("4.")) {
					memCache = getValue(i);
					memCache = (memCache/kbToMb);					
				}  else if (lhs[i].startsWith("100.0")) {
					// This figure is kept as returned, without the division.
					memFree=getValue(i);
				} else if (lhs[i].startsWith("13.0")) {
					memRawSwapIn=getValue(i);
					memRawSwapIn = (memRawSwapIn/kbToMb);					
				} else if (lhs[i].startsWith("14.0")) {
					memRawSwapOut = getValue(i);
					memRawSwapOut = (memRawSwapOut/kbToMb);					
				} else if (lhs[i].startsWith("15.0")) {
					memShared = getValue(i);
					memShared = (memShared/kbToMb);					
				} 
			}

			// Swap-in and swap-out take the first returned value unscaled, and are queried only
			// when the first query succeeded.
			rc = runSnmpCmdForOid(swapInOid);
			if (rc) {
				swapIn = getValue(0);
			}

			rc = runSnmpCmdForOid(swapOutOid);
			if (rc) {
				swapOut = getValue(0);
			}
			
		}
			
		// The order here fixes each value's position in the set and must stay at the eleven set by
		// setMeasureCount.
		ArrayList measureList = new ArrayList();

		measureList.add(new Double(memSwap));
		measureList.add(new Double(memTotalReal));
		measureList.add(new Double(memAvailReal));
		measureList.add(new Double(memBuffer));
		measureList.add(new Double(memCache));
		measureList.add(new Double(memFree));
		measureList.add(new Double(memRawSwapIn));
		measureList.add(new Double(memRawSwapOut));
		measureList.add(new Double(memShared));
		measureList.add(new Double(swapIn));
		measureList.add(new Double(swapOut));

		this.addNewMeasure(measureList);
	}

}
