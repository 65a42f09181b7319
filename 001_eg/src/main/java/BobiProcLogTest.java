/**
 * Runs the inherited log test unchanged; main calls executeTest twice, sleeping ten seconds after
 * each call.
 */
public class BobiProcLogTest extends BobiLogTest {

	public BobiProcLogTest(String[] args) {
		super(args);
	}

	public boolean executeTest() {
		return super.executeTest();
	}

	public static void main(String[] args) {
		BobiProcLogTest con = new BobiProcLogTest(args);
		int j = 0;
		while (j < 2) {
			j++;
			try {
				// A failing cycle is only printed, so the sleep and the next cycle still run.
				con.executeTest();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sleep for 10 sec
			try {
				Thread.sleep(10000);
			} catch (Exception e2) {
			}

		}
	}

}
