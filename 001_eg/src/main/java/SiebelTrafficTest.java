/*
 * Reports two traffic measures, request size and reply size, as the change since the previous run.
 * computeMeasures collects fresh values through the base class, parses the ReqSize and RepSize
 * entries, turns them into deltas against the totals kept from the last run, and passes both to
 * addNewMeasure in that order.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SiebelTrafficTest extends SiebelStatsBase {

	private int numMeasures = 2;
	private boolean flag = true;

	private double reqSize = 0.0;
	private double repSize = 0.0;

	/**
	 * These hold the previous raw totals and stay -1.0 until the first delta run stores real
	 * values.
	 */
	private double prevreqSize = -1.0;
	private double prevrepSize = -1.0;

	public SiebelTrafficTest(String[] s) {
		super(s);
		setMeasureCount(numMeasures);

	}

	public void computeMeasures(Hashtable params) {

		// get Latest data, parse and put it into the hashtable
		if (!collectValues())
			return;

		Hashtable values = getMetrics(); // get collected values

		if (values == null || values.size() == 0)
			return;

		String tmpStr = "";
		ArrayList dataV = new ArrayList();

		if (values == null)
			return;

		Enumeration e = values.keys();

		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();

			// Keys are matched without regard to case; a non-numeric value makes
			// Double.parseDouble throw out of this method.
			if (key.equalsIgnoreCase("ReqSize")) {
				tmpStr = (String) values.get(key);
				this.reqSize = Double.parseDouble(tmpStr);
			} else if (key.equalsIgnoreCase("RepSize")) {

				tmpStr = (String) values.get(key);
				this.repSize = Double.parseDouble(tmpStr);

			}
		}

		// A negative time since the last test reports -5 for both measures and leaves flag and the
		// stored totals unchanged.
		if (this.timeSinceLastTest < 0) {
			for (int k = 0; k < numMeasures; k++)
				dataV.add(new Double(-5));
			addNewMeasure(dataV);
		} else {

			// All of these values should show delta values

			double currReqSize = this.reqSize;
			// On the first delta run flag is true, so 0 is reported. Later, a previous total of
			// 100 and a current total of 150 give 50, while a drop to 20 gives -80, which is
			// reported as -5 below.
			this.reqSize = (this.flag) ? 0 : currReqSize - this.prevreqSize;
			this.prevreqSize = currReqSize;

			double currRepSize = this.repSize;
			this.repSize = (flag) ? 0 : currRepSize - this.prevrepSize;
			this.prevrepSize = currRepSize;

			// a negative delta is reported as 'data not available'

			if (reqSize < 0)
				reqSize = -5;
			if (repSize < 0)
				repSize = -5;

			dataV.add(new Double(reqSize));
			dataV.add(new Double(repSize));	
			System.out.println("Siebel Traffic Test Measure List is :" + dataV);
			addNewMeasure(dataV);
			this.flag = false;

		}
	}

	public static void main(String[] args) {
		SiebelTrafficTest test = new SiebelTrafficTest(args);
		test.computeMeasures(new Hashtable());
	}

}
