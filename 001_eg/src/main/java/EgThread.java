/*
 * Runs one EgTest on its own thread, which starts as soon as the object is constructed. run gives
 * the thread a sequence number and sets the test's running and reporting flags around executeTest.
 * It logs the test's errorMsg through the tester when the test fails or throws, then removes
 * itself from the shared list. The static counters are guarded by the sync string, and the list
 * removal is guarded by the tester object.
 */
import java.util.Vector;

public class EgThread extends Thread {
	public EgTester tester;

	Vector list;

	public EgTest test;

	public long startTime = System.currentTimeMillis();

	public long me = 0;

	public static String sync = new String("sync");

	public static long startCount = 0;

	public static long endCount = 0;

	public EgThread(EgTester tstr, EgTest tst, Vector _list) {
		tester = tstr;
		test = tst;
		list = _list;
		this.start();
	}

	public void run() {
		synchronized (sync) {
			startCount++;
			me = startCount;
		}

		startTime = System.currentTimeMillis();

		boolean ret = false;

		try {
			test.realStartTime = startTime;
			test.startTime = startTime;
			test.isRunning = true;
			test.toEnd = false;
			test.isReporting = false;
			ret = test.executeTest();
			test.isRunning = false;
			test.toEnd = false;
			test.isReporting = true;
		} catch (Exception e) {
			e.printStackTrace();
			test.isRunning = false;
			test.toEnd = false;
			test.isReporting = true;
		}
		if (!ret) {
			// Write Error
			tester.logToErrorFile("ERROR", tester.entity, test.errorMsg);
		}
		try {
			synchronized (sync) {
				endCount++;
			}
			synchronized (tester) {
				int i = list.indexOf(this);
				if (i >= 0)
					list.remove(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
