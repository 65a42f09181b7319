/*
 * Collects ungrouped disk figures through the base class and reports the four values stored for
 * this test's reportingName. It keeps the matching detail list in ddlist for
 * NAUSDUnGrpDiskTest_DD.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class NAUSDUnGrpDiskTest extends NAUSDDiskBase

{
	private static final int measureCount=4;

	public ArrayList ddlist = new ArrayList();

	public NAUSDUnGrpDiskTest(String[] args)
	{
		super(args);
		this.setMeasureCount(measureCount);
	}
	
	public void computeMeasures(Hashtable dict)
	{
		collectMetrics();

		Hashtable x = ht_ungrouped;
		// Null when no detail entry exists for reportingName, and the DD methods then return
		// without uploading.
		ddlist = (ArrayList) ungrouped_dd.get(reportingName);

		if (x != null) {
			ArrayList mvals = (ArrayList) x.get(reportingName);
			
			System.out.println("Measure=======>"+mvals);
			
			this.addNewMeasure(mvals);
		}
	}

	/**
	* resets the DD list
	*/
	public void freeTest()
	{
		ddlist  = new ArrayList();
	}
	
	public static void main(String args[]) {
		NAUSDUnGrpDiskTest t = new NAUSDUnGrpDiskTest(args);
		Hashtable dict = new Hashtable();
		t.computeMeasures(dict);
	}

}//class
