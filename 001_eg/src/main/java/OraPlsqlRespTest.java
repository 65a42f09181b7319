/*
 * Turns mod_plsql HTTP response-code counters into five percentage measures. computeMeasures
 * fetches eleven counters through getMetrics. computeDiffs converts them to per-interval deltas
 * against the previous readings kept in prev_values. getFinalMetrics then sums the deltas by index
 * range and divides each group by the total. A null fetch resets prev_values, so the next delta
 * for each code starts at 0.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class OraPlsqlRespTest extends EgO9iASHttpServerTest {
        /**
         * Index positions matter: 0-1 are 503/500, 2-5 are 404/403/401/400, 6-7 are 304/302 and
         * 8-10 are 202/201/200, matching the ranges summed in getFinalMetrics.
         */
        private String [] s_a_modplsqlResponseCodes={"http503.count", "http500.count", "http404.count", "http403.count",
                                                 "http401.count", "http400.count", "http304.count", "http302.count",
                                                 "http202.count", "http201.count", "http200.count"};
        private String s_oraHomeDir;
        /**
         * -1 means no previous reading, so the first delta for a code is reported as 0.
         */
        private double[] prev_values = new double[s_a_modplsqlResponseCodes.length];
        public OraPlsqlRespTest(String[] args) {
                super(args);
                setMeasureCount(5);
                s_oraHomeDir = getValueForParam("homeDir");

                System.out.println("s_oraHomeDir = " +  s_oraHomeDir);
                setDefaults();
        }

        public static void main(String [] args) {
                Hashtable ht = new Hashtable();
                OraPlsqlRespTest ht1 = new OraPlsqlRespTest(args);
                ht1.computeMeasures(ht);
        }

        private void setDefaults() {
                for(int i=0; i < prev_values.length; i++) {
                        prev_values[i]=-1;
                }
        }

        public void computeMeasures(Hashtable params) {

		ArrayList codes = this.getMetrics(s_oraHomeDir, "modplsql_HTTPResponseCodes", s_a_modplsqlResponseCodes, measurePeriod);
		// With no data the baselines are reset; if the error flag for this home dir is "false"
		// nothing is added, otherwise addNewMeasure(null, true) is called.
		if(codes == null && ((String) ht_errors.get(s_oraHomeDir)).equals("false")) {
				this.setDefaults();
		}
		else if(codes == null) {
				this.setDefaults();
				this.addNewMeasure(null,true);
		}
		else {
				ArrayList tempALL = getFinalMetrics(codes);
				if(tempALL != null) {
						if(tempALL.size() > 0)
						this.addNewMeasure(tempALL);
				}
		}
        }

	private ArrayList computeDiffs(ArrayList codes) {
	if(codes == null) {
			setDefaults();
			return null;
	}
	ArrayList<Double> tempAL = new ArrayList<Double>();
	for(int i = 0; i < prev_values.length; i++) {
			double tempVal = 0;
			Double counterVal = null;
			counterVal = (Double) codes.get(i);
			// A counter that went down, e.g. 40 then 10, gives a clamped delta of 0, and the lower
			// value becomes the new baseline.
			if(prev_values[i] >= 0 && counterVal != null) {
				tempVal = counterVal - prev_values[i];
				if(tempVal < 0)
				tempVal = 0;
			}
			tempAL.add(new Double(tempVal));
			// A null counter keeps the old baseline and contributes a delta of 0.
			if(counterVal != null)
					prev_values[i] = counterVal;
	}
	return tempAL;
    }
	
	private ArrayList getFinalMetrics(ArrayList codes) {
		ArrayList t1 = computeDiffs(codes);
		if(t1 == null || t1.size() == 0)
				return null;
		double totalVal = 0;
		for(int i = 0; i < t1.size(); i++) {
			totalVal=totalVal + (Double) t1.get(i);
		}
		double loVal = 0;
		// Deltas are grouped by the index ranges 0-1, 2-5, 6-7 and 8-10, while all eleven go into
		// totalVal.
		for(int i = 0; i < 2; i++)
				loVal=loVal+(Double) t1.get(i);
		double redireVal = 0;
		for(int i = 2; i < 6; i++)
				redireVal=redireVal+(Double) t1.get(i);
		double clientVal = 0;
		for(int i = 6; i < 8; i++)
				clientVal=clientVal+(Double) t1.get(i);
		double serverVal = 0;
		for(int i = 8; i < 11; i++)
				serverVal=serverVal+(Double) t1.get(i);

		ArrayList newValues = new ArrayList();
		// With no traffic in the interval, five zeros are returned instead of dividing by zero.
		if(totalVal == 0) {
			for(int i = 0; i < 5; i++) {
					newValues.add(new Double(0));
			}
			return newValues;
		}
		if(totalVal == 0) {
			for(int i = 0; i < 5; i++) {
					newValues.add(new Double(0));
			}
		}
		else {
			// Each output is a group's share of the total, e.g. deltas of 10 in 8-10 out of 40
			// give 25.0; the second output combines the 2-5 and 0-1 groups.
			newValues.add(new Double((serverVal/totalVal) * 100));
			newValues.add(new Double(((redireVal+loVal)/totalVal) * 100));
			newValues.add(new Double((clientVal/totalVal) * 100));
			newValues.add(new Double((redireVal/totalVal) * 100));
			newValues.add(new Double((loVal/totalVal) * 100));
		}
	return newValues;
	}
}
