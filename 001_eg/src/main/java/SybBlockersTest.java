/*
 * Counts distinct blocking sessions on a database server and reports the count as its single
 * measure. computeMeasures fetches the list from SybDbStats, drops repeated entries by equals, and
 * stores the result in blockers and numBlockers for SybBlockersTest_DD to read. freeTest resets
 * blockers.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SybBlockersTest extends GenericTest {
	public String user;
	public String passwd;
	public String delim = ";";
	public ArrayList blockers = null;
	public int numBlockers = 0;

	public SybBlockersTest(String[] args) {
		super(args);
		setMeasureCount(1);
		user = this.getValueForParam("user");
		passwd = this.getValueForParam("password");
	}

	public void freeTest() {
		blockers = new ArrayList();
	}

	public static void main(String[] args) {
		SybBlockersTest ut = new SybBlockersTest(args);

		ut.computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable table) {

		SybDbStats stats = new SybDbStats(targetHost, portNo, "master", user,
				passwd);
		String s = null;
		if (blockers != null) {
			blockers.clear();
		}
		try {
			ArrayList blocking_blocked = stats.getBlockers();
			stats.close();
			blockers = new ArrayList();
			// keep each blocker only once
			for (int i = 0; i < blocking_blocked.size(); i++) {
				if (!blockers.contains(blocking_blocked.get(i)))
					blockers.add(blocking_blocked.get(i));
			}

			if (blockers != null && blockers.size() > 0) {
				numBlockers = blockers.size();
			} else {
				numBlockers = 0;
			}

			ArrayList al = new ArrayList();
			al.add(new Double(numBlockers));

			addNewMeasure(al);

		} catch (Exception e) {
			System.out.println("Exception in SybBlockersTest");
			return;

		} finally {
			stats.close();
		}
		return;
	}
}
