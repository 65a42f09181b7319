import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Tests the processNames selected for monitoring.
 */

public class OraProcessTest extends EgTest {

    /**
     * Count of "name:pattern" entries from -process; every per-entry array below is sized to it.
     */
    private int listLength = 0;
    private double[] cpuUtil;
    private double[] memUtil;
    private int[] countProcesses;
    ArrayList list = new ArrayList();
    private String[] names;
    private String[] patterns;
    /**
     * Column positions of the three measures in the result set, in the order count, CPU, memory.
     */
    private static int countProcessesIndex = 0;
    private static int cpuUtilIndex = 1;
    private static int memUtilIndex = 2;
    private int countProcess = 0;
    private String sidName;
    private int ramSize = -1;
    private static int numProcessors = -1;
    int defValue = 0;
    /**
     * Bytes per memory page, used to turn the page counts reported by egprocess_check into
     * kilobytes.
     */
    private static int pageSize = EgInstallInfo.pageSize;
    private boolean isGlance = false; /* Usage of Glance */

    /** Instantiates an instance of the OraProcessTest */
    public static void main(String argv[]) {
	new OraProcessTest(argv);
    }

    /**
     * Constructor
     */
    public OraProcessTest(String argv[]) {

	super(argv);
	numOutputFields = 3;

	// Fewer than eight arguments cannot hold the four required flag/value pairs, so the object is
	// left unconfigured with empty per-entry arrays.
	if (argv.length < 8) {
	    System.err
		    .println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
	    return;
	}
	for (int i = 0; i < argv.length; i++) {
	    if (argv[i].equalsIgnoreCase("-host")) {
		i++;
		if (i >= argv.length) {
		    System.err
			    .println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
		    return;
		}
		this.targetHost = new String(argv[i]);
	    }

	    else if (argv[i].equalsIgnoreCase("-port")) {
		i++;
		if (i >= argv.length) {
		    System.err
			    .println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
		    return;
		}
		this.portNo = new String(argv[i]);
	    }

	    else if ((argv[i].equalsIgnoreCase("-sid"))
		    || (argv[i].equalsIgnoreCase("-info"))) {
		i++;
		if (i >= argv.length) {
		    System.err
			    .println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
		    return;
		}
		this.sidName = new String(argv[i]);
		this.sid = sidName;
	    }

	    else if (argv[i].equalsIgnoreCase("-process")) {
		i++;
		if (i >= argv.length) {
		    System.err
			    .println("Usage: OraProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
		    return;
		}
		// Several entries may be given in one -process value, separated by "#", for example
		// "lsnr:tnslsnr#pmon:ora_pmon".
		StringTokenizer st1 = new StringTokenizer(argv[i], "#");
		int len = st1.countTokens();
		for (int j = 0; j < len; j++) {
		    list.add(st1.nextToken());
		}
	    }

	    /* Whether to get the info from Glance */
	    else if (argv[i].equalsIgnoreCase("-useGlance")) {
		i++;
		if (i < argv.length) {
		    String useGlance = new String(argv[i]);
		    if (useGlance != null) {
			useGlance = useGlance.trim();
			if ((useGlance.length() > 0)
				&& (!useGlance.equalsIgnoreCase("null") && !useGlance
					.equalsIgnoreCase("none"))
				&& (useGlance.equalsIgnoreCase("true")
					|| useGlance.equalsIgnoreCase("yes") || useGlance
					.equalsIgnoreCase("y"))) {
			    isGlance = true;
			}
		    }
		}
	    }
	}

	listLength = list.size();
	names = new String[listLength];
	patterns = new String[listLength];
	countProcesses = new int[listLength];
	cpuUtil = new double[listLength];
	memUtil = new double[listLength];
	// Each entry must hold a ":" with text on both sides; an entry without a pattern leaves its
	// name and pattern null and is skipped where measures are reported.
	for (int i = 0; i < listLength; i++) {
	    StringTokenizer st = new StringTokenizer((String) list.get(i), ":");
	    if (st.countTokens() < 2) continue;
	    this.names[i] = new String(st.nextToken());
	    this.patterns[i] = new String(st.nextToken());
	}
	// Passive monitors report -5 for entries with no matching process, so they are not mistaken
	// for a real zero.
	if (isPassive)
	    defValue = -5;
	else
	    defValue = 0;
	// Processor count and RAM size are looked up once and reused; numProcessors is static, so it
	// is shared by every instance.
	if (numProcessors < 0)
	    numProcessors = EgInstallInfo.numProcessors();
	if (ramSize < 0)
	    ramSize = EgInstallInfo.findRamSize();
    }

    /**
     * Runs the test, parses the output and adds the results to the result
     * sets.
     */
    public boolean executeTest() {
	initTest();
	/*
	 * if isGlance is true then gather data using the glance command, else
	 * use the egprocess_check program
	 */
	if (isGlance) {
	    return getResultsFromGlance();
	}
	// Totals are reset on each run because matches add into them below.
	double temp = 0;
	for (int i = 0; i < listLength; i++) {
	    countProcesses[i] = 0;
	    cpuUtil[i] = 0.0;
	    memUtil[i] = 0.0;
	}
	BufferedReader[] reader = executeProgram("egprocess_check");
	if (reader == null || reader[1] == null) {
	    updateAllResultSets();
	    errorMsg = "OraProcessTest failed to execute";
	    return false;
	}
	String line = "";

	try {
	    // Each line is expected as "<field> <cpu> <memPages> <command...>". The header line
	    // starting with USER and lines with fewer than four tokens are skipped. A non-numeric CPU
	    // or memory field throws NumberFormatException, which the IOException handler does not
	    // catch.
	    while ((line = reader[1].readLine()) != null) {
		if (line.startsWith("USER"))
		    continue;
		StringTokenizer st = new StringTokenizer(line);
		if (st.countTokens() < 4)
		    continue;
		st.nextToken();
		String cpuTemp = new String(st.nextToken());
		temp = Double.parseDouble(new String(st.nextToken()));
		String cmd = new String(st.nextToken());
		// The command keeps its arguments, joined by single spaces, so patterns can match on them.
		while (st.hasMoreTokens())
		    cmd = cmd + " " + st.nextToken();
		// A process is counted for every entry whose pattern matches, so one process can add to
		// several entries.
		for (int j = 0; j < listLength; j++) {
		    if (isPatternMatch(cmd, patterns[j])) {
			countProcesses[j]++;
			cpuUtil[j] += Double.parseDouble(cpuTemp);
			memUtil[j] += temp;
		    }
		}
	    }
	    closeReader(reader[1]);
	    closeReader(reader[2]);
	    if (process != null)
		destroy(process);

	} catch (IOException e) {
	    closeReader(reader[1]);
	    closeReader(reader[2]);
	    if (process != null)
		destroy(process);
	    errorMsg = new String("I/O exception while executing  OraProcessTest");
	    updateAllResultSets();
	    return false;
	}

	// Read again on each run, so later runs use a fresh count while the constructor's value serves
	// the Glance path.
	numProcessors = EgInstallInfo.numProcessors();
	for (int i = 0; i < listLength; i++) {
	    if (names[i] == null) continue;

	    String info = siteName + siteAndInfoSeparator + sidName
		    + infoFieldSeparator + names[i];

	    // A passive monitor with no matching process reports the
	    // default value
	    if (isPassive && (countProcesses[i] == 0)) {
		addValueToResultSet(info, countProcessesIndex, defValue);
		addValueToResultSet(info, cpuUtilIndex, defValue);
		addValueToResultSet(info, memUtilIndex, defValue);
	    } else {
		// Convert pages into KB and express as a percentage of RAM
		memUtil[i] = memUtil[i] * pageSize;
		memUtil[i] = memUtil[i] / 1024;
		memUtil[i] = (memUtil[i] / ramSize) * 100;
		addValueToResultSet(info, countProcessesIndex,
			countProcesses[i]);
		// CPU is summed over the matching processes, then divided by the processor count, giving a
		// share of the whole machine.
		cpuUtil[i] = (cpuUtil[i]) / numProcessors;
		addValueToResultSet(info, cpuUtilIndex, cpuUtil[i]);
		// Average memory usage per matching process
		double averagMemoryUsage = memUtil[i];
		// The memory percentage is divided by the match count, giving a per-process average rather
		// than a total.
		if (countProcesses[i] > 0 && averagMemoryUsage > 0)
		    averagMemoryUsage /= countProcesses[i];
		addValueToResultSet(info, memUtilIndex, averagMemoryUsage);
	    }
	}
	updateAllResultSets();
	return true;
    }

    /**
     * Get all the Results from Glance for all the processes
     * 
     * @return true if the results were gathered
     */
    private boolean getResultsFromGlance() {
	try {
	    double temp = 0;
	    for (int i = 0; i < listLength; i++) {
		countProcesses[i] = 0;
		cpuUtil[i] = 0.0;
		memUtil[i] = 0.0;
	    }
	    GetGlance glance = new GetGlance();
	    // Each row is a list whose index 0 is the PID, 2 the CPU, 3 the memory and 4 the full
	    // command line. Rows with fewer than five items or any null among these fields are
	    // skipped.
	    ArrayList list = glance.glanceResultsWithTotalArgs();
	    if (list == null || list.size() == 0) {
		updateAllResultSets();
		errorMsg = "failed to execute glance command";
		return false;
	    }
	    int listSize = list.size();
	    for (int i = 0; i < listSize; i++) {
		ArrayList tempList = (ArrayList) list.get(i);
		if (tempList != null && tempList.size() >= 5) {
		    /* Get the PID */
		    Long pId = (Long) tempList.get(0);
		    if (pId != null) {
			/* Get the CPU */
			Double cpuTemp = (Double) tempList.get(2);
			if (cpuTemp != null) {
			    /* Get the memory usage */
			    Double size = (Double) tempList.get(3);
			    if (size != null) {
				/* Process Name with all Parameters */
				String cmd = (String) tempList.get(4);
				if (cmd != null) {
				    temp = size.doubleValue();
				    /* Check for the required pattern */
				    for (int j = 0; j < listLength; j++) {
					if (isPatternMatch(cmd, patterns[j])) {
					    countProcesses[j]++;
					    cpuUtil[j] += cpuTemp.doubleValue();
					    memUtil[j] += temp;
					}
				    }
				}
			    }
			}
		    }
		}
	    }

	    for (int i = 0; i < listLength; i++) {
		if (names[i] == null) continue;

		// As in the egprocess_check path, this key has sidName between the two separators.
		String info = siteName + siteAndInfoSeparator + sidName
			+ infoFieldSeparator + names[i];
		// A passive monitor with no matching process reports the
		// default value
		if (isPassive && (countProcesses[i] == 0)) {
		    addValueToResultSet(info, countProcessesIndex, defValue);
		    addValueToResultSet(info, cpuUtilIndex, defValue);
		    addValueToResultSet(info, memUtilIndex, defValue);
		} else {
		    // Memory from Glance is not multiplied by the page size; it is divided by RAM size
		    // directly.
		    memUtil[i] = (memUtil[i] / ramSize) * 100;
		    addValueToResultSet(info, countProcessesIndex,
			    countProcesses[i]);
		    cpuUtil[i] = (cpuUtil[i]) / numProcessors;
		    addValueToResultSet(info, cpuUtilIndex, cpuUtil[i]);
		    // Average memory usage per matching process
		    double averagMemoryUsage = memUtil[i];
		    if (countProcesses[i] > 0 && averagMemoryUsage > 0)
			averagMemoryUsage /= countProcesses[i];
		    addValueToResultSet(info, memUtilIndex, averagMemoryUsage);
		}
	    }
	    updateAllResultSets();
	    return true;
	} catch (Exception e) {
	    if (process != null)
		destroy(process);
	    errorMsg = new String("exception while executing the ProcessTest");
	    updateAllResultSets();
	    return false;
	}
    }
}
