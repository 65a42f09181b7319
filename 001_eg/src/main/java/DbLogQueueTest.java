/*
 * Reads per-queue log statistics and builds seven values for each queue id, which computeMeasures
 * passes to addNewMeasure under that id. parseOutput walks the result rows, and for each queue it
 * copies that queue's stored baselines into the shared prev fields. getMeasurePrevValue then turns
 * each counter column into its increase since the last run and updates the matching field.
 * Afterwards the fields are stored back under the queue id. The prev fields hold one queue's
 * values at a time, so the load, the five counter calls and the store must stay together inside
 * one row.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbLogQueueTest extends DbLogBaseTest{

 private static String queueId = "QUEUEID";
  private static String queueMaxUsed = "QUEUEMAXUSED";
  private static String queueIns = "QUEUEINSERTCOUNT";
  private static String queueOverflow = "QUEUEOVERFLOWCOUNT";
 private static String grpCommits = "GROUPCOMMITCOUNT";
  private static String waits = "WAITCOUNT";
  private static String maxWaits = "MAXWAITCOUNTPERPAGE";
  private static String phyWrites = "PHYSICALWRITECOUNT";
	
	//prev vals
	double prevInsert = -5;
	double prevOverflow = -5;
	double prevGrpCommits = -5;
	double prevWaits = -5;
	double prevWrites = -5;
	// Baselines kept per queue id, in the order insert, overflow, group commits, waits, writes.
	private Hashtable prevByQueue = new Hashtable();

	public DbLogQueueTest(String[] args)
	{
		super(args);
		// Seven matches the values parseOutput adds per queue: max used, inserts, overflows, group
		// commits, waits, max waits per page and physical writes.
		setMeasureCount(7);
	}

	public void computeMeasures(Hashtable params)
	{
		String query = "select queueid, queuemaxused, queueinsertcount, queueoverflowcount, groupcommitcount,waitcount, maxwaitcountperpage, physicalwritecount from logqueuestatistics";
		ArrayList al = getOutput(query);
		Hashtable hRes = parseOutput(al);

		if(hRes != null) {
			Enumeration enm = hRes.keys();
			String key = null;
			while( enm.hasMoreElements()) {
				key = (String) enm.nextElement();
				addNewMeasure(key, (ArrayList)hRes.get(key));
			}
		}
		
	}

	public static void main(String[] args)
	{
		DbLogQueueTest l = new DbLogQueueTest(args);
		Hashtable hTotalMeasures = new Hashtable();
		l.computeMeasures(hTotalMeasures);

	}

	private Hashtable parseOutput(ArrayList al)
{
	double queueMaxUsedVal = -5;
	double queueInsVal = -5;
	double queueOverflowVal = -5;
   double grpCommitsVal = -5;
	double waitsVal = -5;
	double maxWaitsVal = -5;
	double phyWritesVal = -5;
	
	Hashtable hRes = null;
	ArrayList retAl = null;
 		// Null or empty output gives null. A null or empty row aborts the whole parse with null,
 		// which drops queues already parsed, and rows without a queue id are skipped.
 		if(al != null && al.size() > 0) {
				hRes = new Hashtable();
				 retAl = new ArrayList();

			Hashtable hZOut = null;
			double val = -5;
			for(int k=0; k < al.size(); k++) {
				hZOut = (Hashtable)al.get(k);
				if(hZOut == null || hZOut.size() <= 0 ) 
					return null;
				retAl = new ArrayList();
				val = -5;

					String queueId = (String) hZOut.get(this.queueId);
				if(queueId != null) {  
					double[] prev = (double[]) prevByQueue.get(queueId);
					if(prev == null)
						prev = new double[]{-5, -5, -5, -5, -5};
					prevInsert = prev[0];
					prevOverflow = prev[1];
					prevGrpCommits = prev[2];
					prevWaits = prev[3];
					prevWrites = prev[4];
					queueMaxUsedVal = getMeasureValue(hZOut, queueMaxUsed);
					retAl.add(new Double(queueMaxUsedVal));
					
					queueInsVal = getMeasurePrevValue(hZOut, queueIns);
					retAl.add(new Double(queueInsVal));
					
					queueOverflowVal = getMeasurePrevValue(hZOut, queueOverflow);
					retAl.add(new Double(queueOverflowVal));
					
				   grpCommitsVal = getMeasurePrevValue(hZOut, grpCommits);
					retAl.add(new Double(grpCommitsVal));
					
													 				
					waitsVal = getMeasurePrevValue(hZOut, waits);
					retAl.add(new Double(waitsVal));
					
					maxWaitsVal = getMeasureValue(hZOut, maxWaits);
					retAl.add(new Double(maxWaitsVal));
								
					phyWritesVal = getMeasurePrevValue(hZOut, phyWrites);					
					// This store comes after the physical-write call so that the new write
					// baseline is saved along with the other four.
					prevByQueue.put(queueId, new double[]{prevInsert, prevOverflow, prevGrpCommits, prevWaits, prevWrites});
					// Only the write increase becomes a rate. For example, 600 writes over a
					// timeSinceLastTest of 60 gives 10. The insert, overflow, group commit and
					// wait increases stay raw, and -5 and 0 pass through undivided.
					if(phyWritesVal > 0)
                  phyWritesVal = phyWritesVal / timeSinceLastTest;		
										
	 				retAl.add(new Double(phyWritesVal));
 					hRes.put(queueId, retAl);
 				}
			}//end for
		}
	return hRes;
}

  /**
   * Returns how much a counter grew since the last reading and replaces the matching prev field.
   * Example: prevInsert 100 and a reading of 130 return 30 and set prevInsert to 130. With no
   * baseline (a negative prev) it returns -5 and stores the reading. A drop, such as 130 to 20,
   * returns -5 and stores -5, so the next run seeds again. A negative or unparsable reading stores
   * -5, and a missing column leaves the field untouched.
   */
  private double getMeasurePrevValue(Hashtable hOutput,String keyword)
	{
		String measureString = null;
		double val = -5;
		double res = -5;
		Double prevVal = null;

		if(hOutput.containsKey(keyword)) {
			measureString = (String)hOutput.get((Object)keyword);
			val = getValue(measureString);
			prevVal = new Double(-5);
			double prevValD = -5; 

			if(val >=0) {

				if(keyword.equalsIgnoreCase(queueIns))
					prevVal = new Double(prevInsert);
				else
				if(keyword.equalsIgnoreCase(queueOverflow))
						prevVal = new Double(prevOverflow);
						 else
				if(keyword.equalsIgnoreCase(grpCommits))
						prevVal = new Double(prevGrpCommits);
										else
				if(keyword.equalsIgnoreCase(waits))
						prevVal = new Double(prevWaits);
										else
				if(keyword.equalsIgnoreCase(phyWrites))
						prevVal = new Double(prevWrites);								

				boolean ppWasInit = false;
				if(prevVal != null) {  
					prevValD = prevVal.doubleValue();
					if(prevValD >= 0)
						prevValD = val - prevValD;	
					if(prevValD >= 0)
						res = prevValD;
				}

				ppWasInit = (prevVal == null) || (prevVal.doubleValue() < 0);
				if(ppWasInit) prevValD = val;
				else if (res >= 0) prevValD = val;
				else prevValD = -5;
			}

				if(keyword.equalsIgnoreCase(queueIns)) 
					prevInsert = prevValD; 

				else 
				 if(keyword.equalsIgnoreCase(queueOverflow)) 
					prevOverflow = prevValD; 
										 else
			 if(keyword.equalsIgnoreCase(grpCommits)) 
					prevGrpCommits = prevValD; 

					else
				 if(keyword.equalsIgnoreCase(waits)) 
						prevWaits = prevValD; 
										else
				 if(keyword.equalsIgnoreCase(phyWrites)) 
						prevWrites = prevValD; 				
		}
		return res;
	}
	

}
