import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This Program helps monitor all the processes on a machine and compute the
 * total Cpu and Memory utilisation per process. It mimics the behaviour of the
 * WinNT Task Manager.
 */

public class EgProcessInfo {
	/**
	 * Used as the monitor for every synchronized block in this class, so collection and the
	 * top-ten computations never overlap.
	 */
	private static String whoami = "EgProcessInfo";
	
	public static Boolean lock = new Boolean(true);

	public static double physicalMemory;

	public static int numProcessors = 1;

	public static long lastRunTime = 0;

	// to store process names, cpu utilization and mem utilization information
	public static ArrayList allProcs = null;

	// to store average cpu utilisation %age, mem usage of all the processes
	public static double[] cpuUtil;

	public static double[] memUtil;

	
	public static int[] countProcesses;


	public static int patternCount = 0;

	public static int listLength = 0;

	/**
	 * Filled by sendProcessNamesFromJNI and indexed like list, so entry i belongs to the process
	 * named list.get(i).
	 */
	public static long[] processHandle = null;

	/**
	 * Parallel to processHandle; supplies the pid at the front of each allProcs record.
	 */
	public static long[] processID = null;

	public static Vector validProcess = new Vector();

	public static Vector validProcessExt = new Vector();

	public static Vector processIndex = new Vector();

	private static String[] pNames = null;

	private static String[] pNamesExt = null;

	public static ArrayList list = new ArrayList();

	public static String TotalInstance = EgLangInfo.getPerfmonInstance("_Total");

	public static String s_object = EgLangInfo.getPerfmonObject("Process");

	public static String s_counter = EgLangInfo.getPerfmonCounter("Process",
			"% Processor Time");

	public static ArrayList topTenCpuArr = new ArrayList();

	public static ArrayList topTenMemArr = new ArrayList();

	static {
		System.loadLibrary("EgProcessInfo");
	}

	/**
	 * ProcessDetails methods in C++ need to be exposed to JAVA
	 */
	native public boolean getProcessNames(Boolean lock);

	/**
	 * Every exit path of executeTest passes processHandle here through closeAll.
	 */
	native public boolean closeHandles(long[] processHandle);

	native public boolean getProcessInfo(String[] pNames, long[] processHandle,
			Boolean lock, String object, String counter);

	native public double getMemory();

	native public int getProcessors(String instance);

	// Main function for testing....
	public static void main(String argv[]) {
		EgProcessInfo obj = new EgProcessInfo();
		obj.executeTest();
		System.out.println(obj.topTenCpuProcesses());
		System.out.println(obj.topTenMemProcesses());
	}

	public EgProcessInfo() {
	// Checked again inside the lock so only the first instance in the JVM reads physical memory;
	// later instances reuse the static value.
	if (! doneOnce) {	synchronized (whoami) {
		if (! doneOnce) {
			// Get Physical Memory from getPhysicalMemory method
			this.getPhysicalMemory();

			// The number of processors on the machine is set to one.
			// This value shall be computed on each call though
			numProcessors = 1;
			doneOnce = true;
		}
	}}
	}

	// calls the C++ jni method and gets the total physical memory on the
	// machine
	public double getPhysicalMemory() {
		// This value is the divisor that turns each process's memory into a percentage in
		// executeTest.
		physicalMemory = getMemory();
		return physicalMemory;
	}

	public int getNumProcessors() {
		numProcessors = getProcessors(TotalInstance);
		// A non-positive count is returned as 1, but the field keeps the raw value.
		if (numProcessors > 0)
			return numProcessors;
		else
			return 1;
	}

	private static boolean doneOnce = false;

	private ArrayList dup(ArrayList arr) {
		if (arr == null)
			return null;

		// Shallow copy: the caller gets its own list, but the same String elements.
		return (ArrayList) arr.clone();
	}

	public ArrayList executeTest() {
		return executeTest(false);
	}

	// The call which initiates the entire process of collecting the process
	// information
	public ArrayList executeTest(boolean calculateTopTen) {
		long now = System.currentTimeMillis();
		// Within processInfoRefresh ms of the last successful run, the cached allProcs is returned
		// with no native calls. The check is repeated under the lock so callers that waited do not
		// collect again. lastRunTime moves only on success, so a failed run is retried on the next
		// call.
		if (now - lastRunTime < EgMainAgent.processInfoRefresh)
			return allProcs;
		synchronized (whoami) {
			if (now - lastRunTime < EgMainAgent.processInfoRefresh)
				return allProcs;
        

		String Name = new String();
		// Replaced before collecting, so a failed run leaves an empty list here while null is
		// returned.
		allProcs = new ArrayList();
		lock = new Boolean(true);

		// variables for internal use
		int i;
		int counter;

		int retCode;

		try {

			// list, processHandle and processID are read right after this, so they must be filled
			// (by sendProcessNamesFromJNI) before it returns true.
			retCode = (getProcessNames(lock)) ? 0 : -1;

			if (retCode == 0) {
				validProcess.clear();
				validProcessExt.clear();
				processIndex.clear();
				Vector newHandles = new Vector();
				
				int myNumElements = 0;
				myNumElements = list.size();

				for(i=0;i<myNumElements; i++) {
					String names = (String)list.get(i);
					// Splits at the first dot: "java.exe" gives "java", "a.b.exe" gives "a".
					int myIndex = names.indexOf(".");
					if (myIndex >= 0) {
						validProcess.addElement(names.substring(0,myIndex)); // name without extension
						validProcessExt.addElement(names); // name with extension
					}
					else {
						validProcess.addElement(names);
						validProcessExt.addElement(names); // just to ensure the valid processes are equal
					}
					
					// Position i maps to itself here, so realIndex in sendProcessInfoFromJNI
					// equals i.
					processIndex.addElement(new Integer(i));
					newHandles.addElement(new Long(processHandle[i]));
				}
				
				counter = validProcess.size();
				
				// No processes: handles are still closed and null is returned.
				if (counter == 0) {
					closeAll(processHandle);
					return null;
				}

				long[] newProcsHandle = new long[counter];
				
				pNames = new String[counter];
				pNamesExt = new String[counter];
				// These arrays are new and zeroed on each run, because sendProcessInfoFromJNI adds
				// into them rather than assigning. They must exist before getProcessInfo is
				// called.
				countProcesses = new int[counter];
				cpuUtil = new double[counter];
				memUtil = new double[counter];

				for (i = 0; i < counter; i++) {
					newProcsHandle[i] = ((Long) newHandles.get(i)).longValue();
					pNames[i] = (String) validProcess.get(i);
					pNamesExt[i] = (String) validProcessExt.get(i);
				}
				retCode = (getProcessInfo(pNames, newProcsHandle, lock,
						s_object, s_counter)) ? 0 : -1;
				if (retCode == 0) {
					String procInfo = "";
					// Generate the final output array called 'allProcs' for
					// bulkComm to access
					for (i = 0; i < counter; i++) {
						// Percentage of physical memory, e.g. 512 of 8192 gives 6.25; both values
						// must be in the same unit.
						memUtil[i] = (memUtil[i] / physicalMemory) * 100;
						
						if (cpuUtil[i] > 100)
							cpuUtil[i] = 100;

						// Record format is pid;name-with-extension;cpu;mem, with two decimals from
						// round().
						procInfo = processID[i]
								+ ";"
								+ pNamesExt[i]
								+ ";"
								+ round(cpuUtil[i], 2)
								+ ";"
								+ round(memUtil[i], 2);
						allProcs.add(procInfo);
					}

					lastRunTime = System.currentTimeMillis();
					lock = null;
					// Handles are released only after the records are built from processID.
					closeAll(processHandle);
					if (calculateTopTen) {
						computeTop10s();
					}
					return allProcs;
				}

			}
		} catch (Exception e) {

			closeAll(processHandle);
			return null;

		}

		// by default ending the test
		closeAll(processHandle);

		return null;
		}
	}

	public void sendProcessNamesFromJNI(String processNames,
			String processHandles, String processIds) {
		// The three strings are parallel and '#'-separated, e.g. "a.exe#b.exe", "10#11",
		// "100#200". The count comes from the names. A shorter handle or id string throws
		// NoSuchElementException, and a non-numeric token throws NumberFormatException.
		list = new ArrayList();
		// extract the values from the following strings
		int i = 0;
		
		String nostring = processNames.toLowerCase();

		StringTokenizer hashnames = new StringTokenizer(nostring, "#");
		StringTokenizer hashHandles = new StringTokenizer(processHandles, "#");
		StringTokenizer hashIds = new StringTokenizer(processIds, "#");
		int processCount = hashnames.countTokens();

		long handle = 0;
		long idval = 0;

		processHandle = new long[processCount];
		processID = new long[processCount];

		int myIndex = 0;
		while (hashnames.hasMoreTokens()) {
			String localName = hashnames.nextToken();
			handle = Long.parseLong(hashHandles.nextToken());
			idval = Long.parseLong(hashIds.nextToken());

			list.add(localName);
			processHandle[myIndex] = handle;
			processID[myIndex] = idval;
			myIndex++;
		}
	}

	public void sendProcessInfoFromJNI(double[] localCpuUtilTmp,
			double[] localMemUtilTmp) {
		double localMemUtil;
		double localCpuUtil;

		// _cpuUtil &_memUtil have been populated by C++ already for all
		// processes
		// need only pick those which are w.r.t. pNames[]
		int counter = validProcess.size();
		// Both input arrays must hold at least validProcess.size() entries; values are added to
		// any already present for that slot.
		for (int i = 0; i < counter; i++) {
			int realIndex = ((Integer) processIndex.get(i)).intValue();
			countProcesses[realIndex] = countProcesses[realIndex] + 1;

			localCpuUtil = localCpuUtilTmp[i];
			localMemUtil = localMemUtilTmp[i];

			cpuUtil[realIndex] = cpuUtil[realIndex] + localCpuUtil;
			memUtil[realIndex] = memUtil[realIndex] + localMemUtil;
		}
	}

	/**
	 * Null or empty arrays are skipped. Setting the parameter to null does not clear the
	 * processHandle field.
	 */
	private void closeAll(long[] handles) {
		if (handles != null && handles.length > 0) {
			closeHandles(handles);
			handles = null;
		}
	}

	public void computeTop10s() {
		computeTop10Cpu();
		computeTop10Memory();
	}

	private void computeTop10Cpu() {
	synchronized (whoami) {	
		// Nothing is computed until executeTest has filled the arrays at least once.
		if (pNamesExt == null || cpuUtil == null || pNamesExt.length == 0
				|| cpuUtil.length == 0)
			return;
		double temp1 = 0;
		String temp2;
		long temp3 = 0;

		topTenCpuArr = new ArrayList();

		int count = validProcessExt.size();

		double[] cloneCpuUtil = new double[count];
		String[] cloneProcNames = new String[count];
		long[] cloneProcIndices = new long[count];

		String totalProc = "";
		// Sorting works on copies so the shared arrays keep the order that allProcs and processID
		// follow.
		for (int i = 0; i < count; i++) {
			cloneCpuUtil[i] = cpuUtil[i];

			if (cloneCpuUtil[i] > 100)
				cloneCpuUtil[i] = 100;

			cloneProcNames[i] = pNamesExt[i];
			cloneProcIndices[i] = processID[i];
		}

		// For each i, it is swapped with every earlier smaller entry, so the prefix 0..i stays in
		// descending order; quadratic in the process count.
		for (int i = 0; i < count; i++)
			for (int j = 0; j < i; j++) {
				if (cloneCpuUtil[i] > cloneCpuUtil[j]) {
					temp1 = cloneCpuUtil[i];
					cloneCpuUtil[i] = cloneCpuUtil[j];
					cloneCpuUtil[j] = temp1;
					temp2 = cloneProcNames[i];
					cloneProcNames[i] = cloneProcNames[j];
					cloneProcNames[j] = temp2;

					temp3 = cloneProcIndices[i];
					cloneProcIndices[i] = cloneProcIndices[j];
					cloneProcIndices[j] = temp3;

				}
			}
		StringBuffer procInfoBuf = new StringBuffer();
		String totalProcInfo = "";
		// At most ten entries; zero or negative values are skipped, so fewer may result. Format is
		// pid;cpu;name, a different order from allProcs.
		for (int i = 0; i < cloneCpuUtil.length && i < 10; i++) {
			if (cloneCpuUtil[i] <= 0)
				continue;
			procInfoBuf.append(cloneProcIndices[i]).append(";").append(
					round(cloneCpuUtil[i], 2)).append(";").append(
					cloneProcNames[i]);
			totalProcInfo = procInfoBuf.toString();
			procInfoBuf.setLength(0);
			topTenCpuArr.add(totalProcInfo);
		}
}
	}

	private void computeTop10Memory() {
	synchronized (whoami) {
		if (pNamesExt == null || memUtil == null || pNamesExt.length == 0
				|| memUtil.length == 0)
			return;
		double temp1 = 0;
		long temp3 = 0;
		String temp2;

		topTenMemArr = new ArrayList();

		int count = validProcessExt.size();
		long[] cloneProcIndices = new long[count];
		double[] cloneMemUtil = new double[count];
		String[] cloneProcNames = new String[count];

		String totalProc = "";
		// Memory is not clamped here, unlike CPU.
		for (int i = 0; i < count; i++) {
			cloneMemUtil[i] = memUtil[i];
			cloneProcNames[i] = pNamesExt[i];
			cloneProcIndices[i] = processID[i];
		}
		for (int i = 0; i < count; i++)
			for (int j = 0; j < i; j++) {
				if (cloneMemUtil[i] > cloneMemUtil[j]) {
					temp1 = cloneMemUtil[i];
					cloneMemUtil[i] = cloneMemUtil[j];
					cloneMemUtil[j] = temp1;
					temp2 = cloneProcNames[i];
					cloneProcNames[i] = cloneProcNames[j];
					cloneProcNames[j] = temp2;
					temp3 = cloneProcIndices[i];
					cloneProcIndices[i] = cloneProcIndices[j];
					cloneProcIndices[j] = temp3;
				}
			}
		StringBuffer procInfoBuf = new StringBuffer();

		String totalProcInfo = "";
		for (int i = 0; i < cloneMemUtil.length && i < 10; i++) {
			if (cloneMemUtil[i] <= 0)
				continue;
			procInfoBuf.append(cloneProcIndices[i]).append(";").append(
					round(cloneMemUtil[i], 2)).append(";").append(
					cloneProcNames[i]);
			totalProcInfo = procInfoBuf.toString();
			procInfoBuf.setLength(0);
			topTenMemArr.add(totalProcInfo);
		}
}
	}

	public ArrayList topTenCpuProcesses() {
		// Callers get their own list, so changing it does not touch topTenCpuArr.
		return dup(topTenCpuArr);
	}

	public ArrayList topTenMemProcesses() {
		return dup(topTenMemArr);
	}

	public String round(double x, int d) {
		// Integer rounding half away from zero: 2.5 gives "3", -2.5 gives "-3".
		if (d <= 0)
			return "" + (int) (x + ((x > 0) ? 0.5 : -0.5));

		String s = "";

		if (x < 0) {
			s += "-"; // if negative then include a "-"

			x = -x; // make it a positive number for now
		}

		// Adding half a unit in the last place makes the truncation below round, e.g. 3.14159 at
		// d=2 becomes 3.14659.
		x = x + 0.5 * Math.pow(10, -d); // poor-man's rounding

		if (x >= 1) { // if x>=1 then include the whole part
			long L = (long) x;
			s += L;
			x -= L; // remove the whole part from x
		} else {
			s += "0"; // else just "0"
		}

		if (x > 0) { // if there is any thing to the right of the decimal...

			long L;

			s += ".";

			// Adding 1 keeps the leading zeros of the fraction: 0.0462 gives 104, then "04", so
			// 2.0412 becomes "2.04".
			L = (long) ((x + 1) * Math.pow(10, d));

			String t = "" + L;

			s += t.substring(1);
		}

		return s;
	}
}
