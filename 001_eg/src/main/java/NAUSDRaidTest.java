/*
 * Runs collectMetrics and then getraidDetails, and adds each RAID entry's list as a measure keyed
 * by its name. It also picks this reporting name's tables from raidFail_dd and raidReplace_dd into
 * prefaildd and replacedd.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class NAUSDRaidTest extends NAUSDDiskBase {
	
	public Hashtable prefaildd = new Hashtable();
	public Hashtable replacedd = new Hashtable();
	private final static int measureCount = 7;

	public NAUSDRaidTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable params) {
		
		collectMetrics();
		Hashtable out = getraidDetails();
		
		// Hashtable.get gives null when reportingName has no entry, so these fields can be null
		// until freeTest replaces them.
		prefaildd = (Hashtable)raidFail_dd.get(reportingName);
		replacedd = (Hashtable)raidReplace_dd.get(reportingName);
		ArrayList raidDetails = new ArrayList();
		
		if(out!=null){
			
			for (Enumeration enu1 = out.keys(); enu1.hasMoreElements();) {
				String raidName = (String) enu1.nextElement();
				
				raidDetails = (ArrayList)out.get(raidName);				
				// Each list is added as it is; measureCount sets 7 values per measure.
				addNewMeasure(raidName,raidDetails);				
				
			}
		}
	}
	
	public void freeTest(){
		prefaildd = new Hashtable();
		replacedd = new Hashtable();
	}

	public static void main(String[] args) {
		NAUSDRaidTest solTest = new NAUSDRaidTest(args);
		Hashtable reg_info = new Hashtable();
		solTest.computeMeasures(reg_info);
	}
}
