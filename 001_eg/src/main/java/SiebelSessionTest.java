/*
 * Derives three session measures from the shared measureTable once collectValues has refreshed it:
 * the number of keys starting with "siebel", the rise in that number since this instance's
 * previous call, and the mean of those keys' first values. It also refills h_sessionTable for
 * SiebelSessionTest_DD to read.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SiebelSessionTest extends SiebelSWSEBase {
		
	public Hashtable h_sessionTable;
	private Hashtable prevCounts = new Hashtable();
	private double AvgSessionTime=0.0;
	
	public SiebelSessionTest(String[] args) {
		super(args);		
		// Three, matching the three values added per call in computeMeasures.
		setMeasureCount(3);
	}
	
	public void freeTest() {
		h_sessionTable = new Hashtable();
	}
	
	public void computeMeasures(Hashtable h) {
		if(!collectValues())
			return;
		if(measureTable==null || measureTable.size()==0)
			return;
		Enumeration e = measureTable.keys();
		double curCount = 0.0;
		Double prevCount = null;
		boolean b = false;
		double diffCount = 0.0;
		// Rebuilt on each call; each matching key maps to the running count at the moment it was
		// seen, so the values are 1, 2, 3 in enumeration order.
		h_sessionTable = new Hashtable();
		String siebelname = null;
		double curTime = 0.0;
		
		while(e.hasMoreElements()) {
			siebelname = (String)e.nextElement();
			
			if(siebelname.startsWith("siebel")) {
				// The first value cell must parse as a double, otherwise the Double constructor
				// throws NumberFormatException out of this method.
				String sSessionTime = (String) ((ArrayList)measureTable.get(siebelname)).get(0);
				if(sSessionTime==null) 
					continue;
				curTime = curTime + (new Double(sSessionTime)).doubleValue();
				curCount++;
				h_sessionTable.put(siebelname, new Double(curCount));
			}
						
		}
		
		prevCount = (Double)prevCounts.get("siebel");
		if(prevCount!=null) {
			b = true;
			diffCount = curCount - prevCount.doubleValue();
		}
		prevCounts.put("siebel", new Double(curCount));
		
		// With no previous count, the -5 marker is clamped to 0 below, and later drops are clamped
		// the same way, e.g. previous 4 and current 7 give 3, while current 2 gives 0.
		if(b==false) {
			diffCount = -5;
			
		}
		if(diffCount<0.0)
			diffCount = 0;
		b = false;
		ArrayList a = new ArrayList();
		// Mean of the first values, e.g. 30 and 50 give 40; 0 when no key matched.
		AvgSessionTime = (curCount > 0 ? curTime/curCount : 0.0);
		a.add(new Double(curCount));
		a.add(new Double(diffCount));
		a.add(new Double(AvgSessionTime));
		
		addNewMeasure(a);
	}
	
	public static void main(String[] args) {
		SiebelSessionTest sst = new SiebelSessionTest(args);		
		sst.computeMeasures(new Hashtable());
	}

}
