/*
 * Reads heap statistics rows and builds nine values for each description, which are passed to
 * addNewMeasure under that description. The first two values are heap usage and reserved, divided
 * by byteToMb. The other seven are counters that become rates over timeSinceLastTest. Each counter
 * keeps its own Hashtable of last readings keyed by description, so rows with different
 * descriptions keep separate baselines across computeMeasures calls. A description seen for the
 * first time reports -5 for its counters while seeding them. The private getMeasureValue and
 * getValue here parse a column into a double, with -5 for a missing or unparsable value.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbOmsStatsTest extends DbBaseTest
{

	//query columns
	private static String heapUsage = "TOTAL_HEAP_USAGE";
	private static String reserved = "RESERVED";
	private static String allocs = "ALLOC_CNT";
	private static String freeCount = "FREE_CNT";
	private static String spinLocks = "TOTAL_SPINLOCKS";
	private static String collisions = "COLLISIONS";
	private static String spinLoops = "TOTAL_SPINLOOPS";
	private static String yieldLoops = "TOTAL_YIELDLOOPS";
	private static String errors = "ERROR_CNT";
	private static String omsDesc = "DESCRIPTION";

	//conversion values
	private static double byteToMb = 1.048576E6;

	//prev vals
	Hashtable htAllocs  = new Hashtable();
	Hashtable htFrees  = new Hashtable();
	Hashtable htSpinLocks  = new Hashtable();
	Hashtable htCollisions  = new Hashtable();
	Hashtable htSpinLoops  = new Hashtable();
	Hashtable htYieldLoops  = new Hashtable();
	Hashtable htErrors  = new Hashtable();

	public DbOmsStatsTest(String[] args)
	{
		super(args);
		// Nine matches the two sizes plus the seven counter rates that parseOutput adds for each
		// description.
		setMeasureCount(9);
	}

	public void computeMeasures(Hashtable params)
	{
		String query = "select description, total_heap_usage, reserved, alloc_cnt, free_cnt, total_spinlocks, collisions, total_spinloops, total_yieldloops, error_cnt from oms_heap_statistics";
		ArrayList al = getOutput(query);

		Hashtable hRes = parseOutput(al);
		if(hRes != null) {
			Enumeration enm = hRes.keys();
			String key = null;
			al = new ArrayList();
			while( enm.hasMoreElements()) {
				key = (String) enm.nextElement();
				if(key == null) continue;
					al = (ArrayList) hRes.get(key);
System.out.println("al:"+al);
				addNewMeasure(key, al);
			}
		}
	}

	public static void main(String[] args)
	{
		DbOmsStatsTest d = new DbOmsStatsTest(args);
		Hashtable hTotalMeasures = new Hashtable();
		d.computeMeasures(hTotalMeasures);

	}

	private Hashtable parseOutput(ArrayList al)
	{
		double heapUsageVal = -5;		
		ArrayList retAl = null;
 		Hashtable hRes  = new Hashtable();
		Hashtable hZOut = null;
 		if(al != null && al.size() > 0) {

			for(int k=0; k < al.size(); k++) {
				retAl = new ArrayList();
				hZOut = (Hashtable)al.get(k);
				// A null or empty row aborts the whole parse with null, dropping descriptions
				// already parsed. Rows without a description are skipped, so output with no
				// described rows gives an empty table, not null.
				if(hZOut == null || hZOut.size() <= 0 ) 
					return null;
				heapUsageVal = -5;		

				String desc = getDesc(hZOut, omsDesc);
				if(desc != null) {
					heapUsageVal = getMeasureValue(hZOut, heapUsage);
					// Only positive values are divided, so 0 and -5 keep their meaning.
					if(heapUsageVal > 0)
                       heapUsageVal = heapUsageVal / byteToMb;		
					retAl.add(new Double(heapUsageVal));
 					double reservedVal = getMeasureValue(hZOut, reserved);
					 if(reservedVal > 0) 
						reservedVal = reservedVal / byteToMb;		
 					retAl.add(new Double(reservedVal));
					// Each counter call returns the increase and also stores the new baseline for
					// this description. For example, 5000 then 5300 gives 300, and with a
					// timeSinceLastTest of 30 the rate is 10.
					double allocsVal = getMeasurePrevValue(hZOut, allocs, desc);
					if(allocsVal > 0) 
						allocsVal = allocsVal / timeSinceLastTest;
 					retAl.add(new Double(allocsVal));
					double freeVal = getMeasurePrevValue(hZOut, freeCount, desc);
					if(freeVal > 0)
 						freeVal = freeVal / timeSinceLastTest;
 					retAl.add(new Double(freeVal));
										 					
					double spinLocksVal = getMeasurePrevValue(hZOut, spinLocks, desc);
					 if(spinLocksVal > 0)
						spinLocksVal = spinLocksVal / timeSinceLastTest;
 					retAl.add(new Double(spinLocksVal));
										 				
					double collisionVal = getMeasurePrevValue(hZOut, collisions, desc);					
 		 			if(collisionVal > 0)
  						collisionVal = collisionVal / timeSinceLastTest;	
					retAl.add(new Double(collisionVal));								

					double spinLoopVal = getMeasurePrevValue(hZOut, spinLoops, desc);
  					 if(spinLoopVal > 0)
 						spinLoopVal = spinLoopVal / timeSinceLastTest;
  					retAl.add(new Double(spinLoopVal));
					
 					double yieldLoopVal = getMeasurePrevValue(hZOut, yieldLoops, desc);
  					 if(yieldLoopVal > 0)
 						yieldLoopVal = yieldLoopVal / timeSinceLastTest;
  					retAl.add(new Double(yieldLoopVal));

					
					double errorsVal = getMeasurePrevValue(hZOut, errors, desc);
  				 	if(errorsVal > 0)
 						errorsVal = errorsVal / timeSinceLastTest;
 				 	retAl.add(new Double(errorsVal));	


	  				 	// A later row with the same description replaces this one's list.
	  				 	hRes.put(desc, retAl);
				}
			}//end for
		}
		else {
			return null;
		}
		return hRes;
	}

	/**
	 * Returns a counter's increase since the last reading for this description and updates that
	 * counter's table. The lookup reads a clone of the table, and the update writes into the
	 * original. An unknown description gets -1, which counts as no baseline: it returns -5 and
	 * stores the reading. A drop returns -5 and stores -5. A negative or unparsable reading also
	 * stores -5, and a missing column changes nothing.
	 */
	private double getMeasurePrevValue(Hashtable hOutput,String keyword, String desc)
	{
		String measureString = null;
		double val = -5;
		double res = -5;
		Double prevVal = null;
		Hashtable htPrevVals = null;

		if(hOutput.containsKey(keyword)) {
			measureString = (String)hOutput.get((Object)keyword);
			val = getValue(measureString);
			double ppValD = -5;

			if(val >=0) {
				if(keyword.equalsIgnoreCase(allocs))
					htPrevVals = (Hashtable)htAllocs.clone();
				else if(keyword.equalsIgnoreCase(freeCount))
					htPrevVals = (Hashtable)htFrees.clone();
				else if(keyword.equalsIgnoreCase(spinLocks))
					htPrevVals = (Hashtable)htSpinLocks.clone();
				else if(keyword.equalsIgnoreCase(collisions))
					htPrevVals = (Hashtable)htCollisions.clone();
				else if(keyword.equalsIgnoreCase(spinLoops))
					htPrevVals = (Hashtable) htSpinLoops.clone();
				else if(keyword.equalsIgnoreCase(yieldLoops))
					htPrevVals = (Hashtable)htYieldLoops.clone();
				else if(keyword.equalsIgnoreCase(errors))
					htPrevVals = (Hashtable)htErrors.clone();
 


  				if (htPrevVals != null && htPrevVals.size() > 0 && htPrevVals.containsKey(desc)) {
					prevVal = (Double) htPrevVals.get(desc);}
				else prevVal = new Double(-1);


				if(prevVal != null) {
					double prevValD = prevVal.doubleValue();
					if(prevValD >= 0)
						prevValD = val - prevValD;	
					if(prevValD >= 0)
						res = prevValD;
				}

				// The reading becomes the new baseline after a first sighting or a valid increase.
				// After a drop the baseline is reset to -5.
				ppValD = (prevVal == null) ? -5 : (prevVal.doubleValue() < 0) ? val : (res >= 0) ? val : -5;
			}

				if(keyword.equalsIgnoreCase(allocs)) 
					htAllocs.put(desc, new Double(ppValD));
				else if(keyword.equalsIgnoreCase(freeCount)) 
					htFrees.put(desc, new Double(ppValD));
				else if(keyword.equalsIgnoreCase(spinLocks)) 
					htSpinLocks.put(desc,new Double(ppValD) );
				else if(keyword.equalsIgnoreCase(collisions)) 
					htCollisions.put(desc, new Double(ppValD));
				else if(keyword.equalsIgnoreCase(spinLoops)) 
					htSpinLoops.put(desc, new Double(ppValD));
				else if(keyword.equalsIgnoreCase(yieldLoops)) 
					htYieldLoops.put(desc, new Double(ppValD));
				else if(keyword.equalsIgnoreCase(errors)) 
					htErrors.put(desc, new Double(ppValD));
		}
		return res;
	}


	/**
	 * Returns the column's string, or null when the column is absent, and parseOutput uses null to
	 * skip the row.
	 */
	private String getDesc(Hashtable hOutput,String keyword)
	{
		String ret = null;
		if(hOutput.containsKey(keyword)) {
			ret = (String)hOutput.get((Object)keyword);
		}
		return ret;
	}

	private double getMeasureValue(Hashtable hOutput, String keyword)
	{
		String measureString = null;
		double measureVal = -5;

		if(hOutput.containsKey(keyword)) {
			measureString = (String)hOutput.get((Object)keyword);
			measureVal = getValue(measureString);
		}
		return measureVal;
	}

	/**
	 * Negative numbers parse as they are, and only null or text that Double.parseDouble rejects
	 * becomes -5.
	 */
	private double getValue(String strVal)
	{
		if(strVal == null)
			return -5;
		double val = -5;
		try{
			val = Double.parseDouble(strVal);
		}catch(NumberFormatException e){
			return -5;
		}
		return val;
	}
}
