/*
 * Reports five configuration manager values per descriptor from SAP WAS monitoring data.
 * computeMeasures calls storeMeasures, then getMeasures with the five quoted paths, which gives a
 * table of descriptor keys to value lists. procHash reworks that table in place, and each list is
 * scaled by convertMeasures before it is added under its key. main repeats this cycle every three
 * seconds, forcing a repoll each time.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
 * Reports the five SAP WAS kernel configuration manager measures.
 */

public class KernelConfigTest extends SapWasGenericTest {
	/**
	 * The double quotes are part of each key string and are handed to getMeasures as they are.
	 */
	private static final String COMMIT_DURATION = "\"/Kernel/Configuration Manager/Commit Duration\"";
	private static final String LOCKED_EXCEPTION_RATE = "\"/Kernel/Configuration Manager/Locked Exception Rate\"";
	private static final String CACHE_HIT_RATE = "\"/Kernel/Configuration Manager/Cache Hit Rate\"";
	private static final String OPEN_READ_RATE = "\"/Kernel/Configuration Manager/Open For Read Rate\"";
	private static final String OPEN_WRITE_RATE = "\"/Kernel/Configuration Manager/Open For Write Rate\"";
	ArrayList keysList;

	private Hashtable prevHash;
	private static ArrayList skippedIndicesList = new ArrayList();

	static {
		skippedIndicesList.add(new Integer(0));
	}

	public KernelConfigTest(String[] args) {
		super(args);
		setMeasureCount(5);
		isDynamicInfoTest = true;

		if (keysList == null) {// creating list of required hashtable keys
			keysList = new ArrayList();
			keysList.add(COMMIT_DURATION);
			keysList.add(LOCKED_EXCEPTION_RATE);
			keysList.add(CACHE_HIT_RATE);
			keysList.add(OPEN_READ_RATE);
			keysList.add(OPEN_WRITE_RATE);
		}
	}

	public void computeMeasures(Hashtable params) {
		ArrayList measureline = null;
		Hashtable currHash = null;
		storeMeasures();
		currHash = getMeasures(keysList, 0);// fetching required measures as Hashtable
		printOut("currHash = " + currHash.toString());
		procHash(currHash);// processing currHash will give measures at the required index
		printOut("processed currHash = " + currHash);
		// Go through each measure and compute its value
		String key;
		// Each descriptor key in the processed table gets its own addNewMeasure call; Hashtable
		// enumeration order is not fixed, so descriptors are added in no set order.
		for (Enumeration e = currHash.keys(); e.hasMoreElements();) {
			key = (String) e.nextElement();
			measureline = convertMeasures((ArrayList) currHash.get(key));
			printOut("Got converted measure : " + measureline);
			addNewMeasure(key, measureline);
			printOut("Got new measure for descriptor " + key + " measures : " + measureline);
		}
	}

	// scales non-negative values by 100, negative ones become -5
	private ArrayList convertMeasures(ArrayList measures) {
		double d = 0;
		ArrayList reslist = new ArrayList();
		// For example, 0.42 becomes 42.0 and 0 stays 0.0, while -1 becomes -5; the list's order
		// and length are kept.
		for (int i = 0; i < measures.size(); i++) {
			d = ((Double) measures.get(i));
			if (d >= 0) {
				d = d * 100;
			} else {
				d = -5;
			}
			reslist.add(new Double(d));
		}
		return reslist;
	}

	public static void main(String[] args) {
		KernelConfigTest t = new KernelConfigTest(args);
		// decryptPassword runs once before the loop; an exception from computeMeasures is printed,
		// and the loop goes on with forceRepoll and a 3000 ms sleep.
		t.decryptPassword();
		while (true) {
			try {

				t.computeMeasures(new Hashtable());
			} catch (Exception e) {
				e.printStackTrace();
			}
			t.forceRepoll();
			try {
				Thread.sleep(3000);
			} catch (Exception e) {

			}
		}
	}
}
