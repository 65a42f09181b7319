/*
 * Reports two health measures for each array controller row that has a slot entry: the controller
 * condition and the board condition, both folded onto a 1–3 scale by getCpqValue. computeMeasures
 * dispatches to runCpqStatusTest. That routine first fills slotIndexMap through discover, then
 * walks the two condition columns and joins them by row index. The slot map persists across polls
 * and is rebuilt only when the redisc counter wraps back to zero. getCpqValue reads rhs from the
 * latest walk, so it must run right after the walk whose values it converts.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class HwArrayControlTest extends EgSnmpGenericTest {

	private boolean isDell = false;
	private boolean isCpq = true;
	private static int numMeasures = 2;

	private static String cntlCondOid = ".1.3.6.1.4.1.232.3.2.2.1.1.6"; 
	private static String boardCondOid = ".1.3.6.1.4.1.232.3.2.2.1.1.12"; 
	private static String slotOid = ".1.3.6.1.4.1.232.3.2.2.1.1.5"; 

	private Hashtable slotIndexMap = new Hashtable();
	/**
	 * Discovery counter: 0 means discover on this poll. A successful discovery sets it to 1 and
	 * each poll advances it. Starting with discovery on poll 1, it reruns on polls 12, 23 and so
	 * on.
	 */
	private int redisc = 0;

	public HwArrayControlTest(String args[]) {
		super(args);
		setMeasureCount(numMeasures);
		isDynamicInfoTest = true;
	}

	private void discover() {

		if(runSnmpCmdForOid(slotOid)) {
			slotIndexMap = new Hashtable();
			if(lhs != null) {
				for(int i = 0; i< lhs.length;i++) {
					slotIndexMap.put(lhs[i],rhs[i]);
				}
				redisc = 1;
			}
		}
	}

	/**
	 * Converts the condition at position i of the last walk: "1" or "2" give 1.0, "3" gives 2.0,
	 * "4" or more gives 3. A walk with no rows gives -5.
	 */
	private double getCpqValue(int i) {
		if(lhs != null && lhs.length != 0) {
			double value = -5;
			try {
				value = Double.parseDouble(rhs[i]);
			}catch(Exception e) {}
			if(value < 0) value = -5;
			if(value <= 2.0) value = 1.0;
			else if(value == 3 ) value = 2.0;
			else value = 3;
			return value;
		}
		return -5;
	}
	public void computeMeasures(Hashtable params) {

		boolean dellOption = true;
		if(!isDell && !isCpq) dellOption = false;

		// With isCpq true only the Cpq routine runs. Once it clears isCpq, dellOption turns false
		// and both routines run on later polls.
		if( isDell|| !dellOption) runDellStatusTest();
		if( (!isDell && isCpq) || !dellOption) runCpqStatusTest();

	}

	private void runCpqStatusTest() {

		if(redisc==0) discover();
		if(slotIndexMap == null || slotIndexMap.size() == 0) {
			isCpq = false;
			return;
		}
		redisc++;
		if(redisc >= 12) redisc = 0;

		if(!runSnmpCmdForOid(cntlCondOid)) {
			isCpq = false;
			return;
		}
		Hashtable ctrlCond = new Hashtable();
		Hashtable boardCond = new Hashtable();
		double value;
		if(lhs != null) {
			isCpq = true;
			for(int i =0; i< lhs.length; i++) {
				value = getCpqValue(i);
				ctrlCond.put(lhs[i],new Double(value));
			}
		}
		if(runSnmpCmdForOid(boardCondOid)) {
			if(lhs != null) {
				isCpq = true;
				for(int i =0; i< lhs.length; i++) {
					value = getCpqValue(i);
					boardCond.put(lhs[i],new Double(value));
				}
			}
		}

		Enumeration enumeration = ctrlCond.keys();

		while(enumeration.hasMoreElements()) {
			String index = (String)enumeration.nextElement();
			Double ctrlValue = (Double)ctrlCond.get(index);
			Double boardValue = (Double)boardCond.get(index);
			if(ctrlValue == null) ctrlValue = new Double(-5);
			if(boardValue == null) boardValue = new Double(-5);

			// The slot value names the measure, so a controller row without a slot entry is
			// skipped.
			String info = (String)slotIndexMap.get(index);
			if(info == null) continue;

			ArrayList measureList = new ArrayList();
			measureList.add(ctrlValue);
			measureList.add(boardValue);

			addNewMeasure(info,measureList);
		}
	}

	private void runDellStatusTest () {
	}

}
