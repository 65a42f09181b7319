/*
 * Runs the egprocess_check command and reads the first list in its output as process lines. It
 * sums the CPU and memory columns of lines that contain the listener name and "LOCAL=". The
 * constructor reads the sid (or info) and listener_name parameters and caches the processor count
 * and RAM size. computeMeasures then reports three values: process count, CPU per processor, and
 * average memory per process as a share of RAM.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraClientConnsTest extends GenericTest {
	EgUtilities egutil = null;
	private double cpuUtil;
	private double memUtil;
	private int countProcesses;

	private String sidName;
	private int ramSize = -1;
	/**
	 * Static, so the count is shared by every instance of the test; computeMeasures re-reads it on
	 * each call.
	 */
	private static int numProcessors = -1;
	private int defValue = 0;
	private static int pageSize = EgInstallInfo.pageSize;
	private String listenerName = "";

	public static void main(String[] arg) {
		Hashtable dummy = new Hashtable();
		OraClientConnsTest obj = new OraClientConnsTest(arg);
		obj.computeMeasures(dummy);
	}

	public OraClientConnsTest(String[] arg) {
		super(arg);
		egutil = EgUtilities.createInstance();
		isDynamicInfoTest = true;
		setMeasureCount(3);
		sidName = getValueForParam("sid");
		if (sidName == null || sidName.length() == 0) {
			sidName = getValueForParam("info");
		}
		listenerName = getValueForParam("listener_name");
		if (isPassive) {
			// Passive runs that find no matching process report this value for all three measures
			// instead of zeros.
			defValue = -5;
		} else {
			defValue = 0;
		}
		if (numProcessors < 0) {
			numProcessors = EgInstallInfo.numProcessors();
		}

		if (ramSize < 0) {
			ramSize = EgInstallInfo.findRamSize();
		}
		setSid(sidName);
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable dummy) {

		String cmd = "egprocess_check";
		ArrayList datacoll = new ArrayList();

		countProcesses = 0;
		cpuUtil = 0;
		memUtil = 0;
		ArrayList opArrayList = egutil.getExecOutputLines(cmd);

		// The output must hold at least two entries even though only the first is read; otherwise
		// no measure is added for this run.
		if (opArrayList == null || opArrayList.size() < 2)
			return;

		ArrayList ar = (ArrayList) opArrayList.get(0);

		if (ar == null || ar.size() == 0)
			return;

		int len = ar.size();
		numProcessors = EgInstallInfo.numProcessors();
		
		for (int i = 0; i < len; i++) {
			String line = (String) ar.get(i);
			if (line.startsWith("USER"))
				continue;
			// An empty listener name matches every line, because indexOf("") returns 0.
			if (line.indexOf(listenerName) >= 0) {
				// The check is "> 0", so a line that begins with "LOCAL=" is not counted.
				if (line.indexOf("LOCAL=") > 0) {
					StringTokenizer token = new StringTokenizer(line);
					// Lines with fewer than four tokens are skipped. The second and third tokens
					// are then parsed as CPU and memory, and a non-numeric token throws
					// NumberFormatException out of this method.
					if (token.countTokens() < 4)
						continue;
					// first token (user) is skipped
					token.nextToken();
					String cpuUt = new String(token.nextToken());
					double memUt = Double.parseDouble(new String(token
							.nextToken()));
					countProcesses++;
					cpuUtil = cpuUtil + Double.parseDouble(cpuUt);
					memUtil = memUtil + memUt;

				}

			}// end of if ( indexOf )
		}// end for i
		if (isPassive && countProcesses == 0) {

		
			datacoll.add(new Double(defValue));
			datacoll.add(new Double(defValue));
			datacoll.add(new Double(defValue));
			addNewMeasure(datacoll);
		} else {
			// change memutili into % of RAM
			memUtil = memUtil * pageSize;
			// convert to KB
			memUtil = memUtil / 1024;
			memUtil = (memUtil / ramSize) * 100.0;
			// Dividing by the processor count turns summed per-process CPU into machine-wide CPU,
			// for example 150 over 4 processors gives 37.5.
			cpuUtil = cpuUtil / numProcessors;

			datacoll.add(new Double(countProcesses));
			datacoll.add(new Double(cpuUtil));
			// convert mem util to avg mem util
			double dummyVal = memUtil;
			// The per-process average is taken only when there are processes and some memory use;
			// otherwise the total, usually 0, is reported as is.
			if (countProcesses > 0 && dummyVal > 0.0)
				dummyVal = dummyVal / countProcesses;

			datacoll.add(new Double(dummyVal));
			addNewMeasure(datacoll);
		}

	}
}
