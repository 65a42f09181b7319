/*
 * Reports five measures per device. computeMeasures takes the map from getDeviceStats, keyed by
 * device name, and passes each entry's list to addNewMeasure; a missing or short list is replaced
 * with five -1 values, and a null or empty map adds nothing.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SybDeviceTest extends EgSybaseTest {

	private static final int measureCount = 5;

	private static final String testName = "DeviceTest";

	public SybDeviceTest(String[] args) {
		super(args, testName);
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable params) {
		Hashtable dStats = getDeviceStats();

		if (null == dStats || dStats.size() == 0) {
			return;
		}    
        
		Enumeration luns = dStats.keys();
		String lunName = "";
		ArrayList st = null;

		while (luns.hasMoreElements()) {
			lunName = (String) luns.nextElement();
			st = (ArrayList) dStats.get(lunName);

			// Incomplete stats are reported as -1 for every measure
			if (null == st || st.size() < 5) {
				st = new ArrayList(measureCount);

				for (int i = 0; i < measureCount; i++) {
					st.add(new Double(-1));
				}
			}
			
            addNewMeasure(lunName, st);
		}
	}
}
