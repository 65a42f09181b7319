/*
 * Reads process specs of the form name:pattern from the command line, counts the running processes
 * whose command matches each pattern, and sums their CPU and memory figures into three measures
 * per spec. The constructor fills names, patterns and the parallel per-spec arrays countProcesses,
 * cpuUtil and memUtil. executeTest resets those arrays and reads rows from the egprocess_check
 * program, or hands over to getResultsFromGlance when -useGlance is true. Either path matches
 * every row against every pattern, then scales the sums and writes one result set per spec.
 * Failures set errorMsg, still call updateAllResultSets, and return false.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ProcessTest extends EgTest {
    /**
     * User names split from the -user value on '#'. One entry applies to every spec; exactly
     * listLength entries pair with specs by position; any other size turns off user filtering.
     */
    private ArrayList userList = new ArrayList();

    /**
     * Raw -user value, left null when the option is absent or is "none"; only a non-null value
     * turns on the per-row user check.
     */
    private String user = null;

    /**
     * Number of specs; every per-spec array is allocated with this length in the constructor.
     */
    private int listLength = 0;

    /**
     * Summed CPU column per spec, divided by numProcessors just before it is reported.
     */
    private double[] cpuUtil;

    /**
     * Summed memory column per spec, turned into a percentage of ramSize and then averaged per
     * matching process before reporting.
     */
    private double[] memUtil;

    private int[] countProcesses;

    /**
     * Raw spec strings split from the -process value on '#', in the order given.
     */
    ArrayList list = new ArrayList();

    /**
     * names and patterns stay null at indexes whose spec had no usable ':' split.
     */
    private String[] names;

    private String[] patterns;

    /**
     * Positions of the three measures inside each result set, matching numOutputFields = 3.
     */
    private int countProcessesIndex = 0;

    private int cpuUtilIndex = 1;

    private int memUtilIndex = 2;

    private int countProcess = 0;

    /**
     * Static, so the first instance's lookup is shared; executeTest still refreshes it on every
     * run.
     */
    private static int numProcessors = -1;

    private static int discCount = 0;

    /**
     * Divisor for the memory percentage; looked up once in the constructor.
     */
    private int ramSize = -1;

    /**
     * Multiplier for memory values in the egprocess_check path only; the GetGlance path does not
     * use it.
     */
    private static int pageSize = EgInstallInfo.pageSize;

    /**
     * Becomes -5 when isPassive, and is then reported for all three measures of any spec with no
     * matching process.
     */
    private int defValue = 0;

    /**
     * Set only when -useGlance is followed by true, yes or y (any case).
     */
    private boolean isGlance = false;

    /**
     * Negated before it is passed to isMatch.
     */
    private boolean ignorecase = false;
	
	long lastRunTime = -1;
	long timecheck = 30*60*1000;

    /**
     * main entry point
     */
    public static void main(String[] args) {
        ProcessTest pTest = new ProcessTest(args);
        boolean result = pTest.executeTest();
        if (result)
            System.out.println("this is the answer");
    }

    /**
     * constructor
     */
    public ProcessTest(String[] args) {
        super(args);
        this.isNewDynamicInfoTest = true;
        this.numOutputFields = 3;
        if (numProcessors < 0)
            numProcessors = EgInstallInfo.numProcessors();
        // Fewer than six arguments prints usage and returns before any array is allocated, leaving
        // listLength at 0.
        if (args.length < 6) {
            System.err
                    .println("Usage: ProcessTest -host <host> -port <portNo> "
                            + "-process <name:pattern> ");
            return;
        }
        // Each option pre-increments i to read its value; a missing value prints usage and
        // returns, which also skips building the per-spec arrays.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-host")) {
                if (++i >= args.length) {
                    System.err
                            .println("Usage: ProcessTest -host <host> "
                                    + "-port <portNo> -process <name:pattern> ");
                    return;
                }
                targetHost = new String(args[i]);
            } else if (args[i].equalsIgnoreCase("-port")) {
                if (++i >= args.length) {
                    System.err
                            .println("Usage: ProcessTest "
                                    + "-host <host> -port <portNo> "
                                    + "-process <name:pattern> ");
                    return;
                }
                portNo = new String(args[i]);
            } else if (args[i].equalsIgnoreCase("-process")) {
                if (++i >= args.length) {
                    System.err
                            .println("Usage: ProcessTest "
                                    + "-host <host> -port <portNo> "
                                    + "-process <name:pattern> ");
                    return;
                }
                // For example "a:foo#b:bar -x" becomes the two specs "a:foo" and "b:bar -x".
                StringTokenizer sizeTokenizer = new StringTokenizer(args[i],
                        "#");
                int totalTokens = sizeTokenizer.countTokens();
                for (int j = 0; j < totalTokens; j++) {
                    list.add(sizeTokenizer.nextToken());
                }
            } else if (args[i].equalsIgnoreCase("-user")) {
                if (++i >= args.length) {
                    System.err
                            .println("Usage: ProcessTest "
                                    + "-host <host> -port <portNo> -process "
                                    + "<name:pattern> -user <user> ");
                    return;
                }
                user = new String(args[i]);
                // The literal "none", in any case, turns the user check off.
                if (user.equalsIgnoreCase("none")) {
                    user = null;
                } else {
                    StringTokenizer sizeTokenizer = new StringTokenizer(user,
                            "#");
                    int totalTokens = sizeTokenizer.countTokens();
                    for (int j = 0; j < totalTokens; j++) {
                        userList.add(sizeTokenizer.nextToken());
                    }
                }
            } else if (args[i].equalsIgnoreCase("-ignorecase")) {
                if (++i >= args.length) {
                    System.err
                            .println("Usage: ProcessTest -host <host> -port <portNo> "
                                    + "-process <name:pattern> -user <user> "
                                    + "-ignorecase <true/false>");
                    return;
                }
                // Only yes, true or y turn case folding on; any other value turns it off.
                if (args[i].equalsIgnoreCase("yes") || args[i].equalsIgnoreCase("true") || args[i].equalsIgnoreCase("y")) {
                    ignorecase = true;
                } else {
                    ignorecase = false;
                }
            } else if (args[i].equalsIgnoreCase("-useGlance")) {
                // A trailing -useGlance with no value is silently ignored.
                if (++i < args.length) {
                    String temp = new String(args[i]);
                    if (temp != null) {
                        temp = temp.trim();
                        if (temp.length() > 0
                                && !temp.equalsIgnoreCase("null")
                                && !temp.equalsIgnoreCase("none")) {
                            if (temp.equalsIgnoreCase("true")
                                    || temp.equalsIgnoreCase("yes")
                                    || temp.equalsIgnoreCase("y")) {
                                isGlance = true;
                            }
                        }
                    }
                }
            }
        } // for
        // The arrays are sized here once, so every later run reuses them and must reset their
        // contents first.
        listLength = list.size();
        names = new String[listLength];
        patterns = new String[listLength];
        countProcesses = new int[listLength];
        cpuUtil = new double[listLength];
        memUtil = new double[listLength];
        for (int i = 0; i < listLength; i++) {
            StringTokenizer sizeTokenizer = new StringTokenizer(
                    (String) list.get(i), ":");
            int countTokens = sizeTokenizer.countTokens();
            // StringTokenizer skips empty tokens, so "a:" or ":foo" count as one token and leave
            // that index null. For "a:foo:bar" the name is "a" and the pattern "foo:bar", since
            // the split is at the first ':'.
            if (countTokens > 1) {
                String sName = (String) list.get(i);
                String s_name = sName.substring(0, sName.indexOf(":"));
                String s_pattern = sName.substring(sName.indexOf(":") + 1);
                names[i] = s_name;
                patterns[i] = s_pattern;
            }
        }
        if (ramSize < 0)
            ramSize = EgInstallInfo.findRamSize();
        // Passive mode reports -5 instead of zeros for specs that match nothing.
        if (isPassive)
            defValue = -5;
    }

    public boolean executeTest() {
        initTest();
		
        // The GetGlance path does its own reset, matching and reporting.
        if (isGlance)
            return getResultsFromGlance();

        System.currentTimeMillis();
		numProcessors = EgInstallInfo.numProcessors();
		// Sums accumulate row by row, so leftovers from the previous run must be cleared.
		for (int i = 0; i < listLength; i++) {
            countProcesses[i] = 0;
            cpuUtil[i] = 0;
            memUtil[i] = 0.0;
        }
	
		String program = "egprocess_check";
        if (user != null) {
            program = "egprocess_check";
        }
        // data[1] is the reader the rows come from; data[2] is closed alongside it.
        BufferedReader[] data = executeProgram(program);
        if (data == null || data[1] == null) {
            updateAllResultSets();
            errorMsg = "ProcessTest failed to execute";
			return false;
        }
		
        try {
            // The first output line is read and discarded; if there is none, the run fails.
            String dataWhole = data[1].readLine();
            if (dataWhole == null) {
                updateAllResultSets();
                errorMsg = "egprocess_check Script failed to execute";
				return false;
            }
        } catch (IOException ioe) {
            closeReader(data[1]);
            closeReader(data[2]);
            if (process != null)
                destroy(process);
            errorMsg = new String("I/O exception while executing  "
                    + "ProcessTest");
            updateAllResultSets();
			return false;
        }
        String info = null;
        try {
            // Each row is split on whitespace: the first column is a user name (read only when
            // filtering), then CPU, then memory, then the command, rebuilt from all remaining
            // tokens joined by single spaces. For "root 2.5 300 /bin/foo -d" that gives CPU "2.5",
            // memory 300 and command "/bin/foo -d".
            while ((info = data[1].readLine()) != null) {
                if (info.startsWith("USER")) {
                    continue;
                }

                StringTokenizer st = new StringTokenizer(info);
                String userFromInfo = null;
                if (user != null) {
                    userFromInfo = new String(st.nextToken());
                } else {
                    st.nextToken();
                }
                String cpuFromInfo = new String(st.nextToken());
                double memFromInfo = Double.parseDouble(new String(st
                        .nextToken()));
                String cmdFromInfo = new String(st.nextToken());

                for (; st.hasMoreTokens();) {
                    cmdFromInfo += " " + st.nextToken();
                }

                // Now we have all the info about a process, compare it against
                // the patterns in the list
                nextPattern: for (int i = 0; i < listLength; i++) {
                    if (user != null) {
                        if (userList != null && userList.size() > 0) {
                            int checkSize = userList.size();
                            String userTemp = null;
                            // With one listed user every spec is checked against it; with one per
                            // spec, spec i uses entry i.
                            if (checkSize == 1) {
                                userTemp = (String) userList.get(0);
                            } else if (checkSize == listLength) {
                                userTemp = (String) userList.get(i);
                            }

                            // A spec is skipped only when both names are known and differ ignoring
                            // case.
                            if (userFromInfo != null && userTemp != null
                                    && !userFromInfo.equalsIgnoreCase(userTemp)) {
                                continue nextPattern;
                            }
                        }
                    }

                    if (isMatch(cmdFromInfo, patterns[i], !ignorecase)) {
                        countProcesses[i] += 1;
                        cpuUtil[i] += Double.parseDouble(cpuFromInfo);
                        memUtil[i] += memFromInfo;
                    }
                }
            }
			
            closeReader(data[1]);
            closeReader(data[2]);
            if (process != null)
                destroy(process);
        } catch (IOException ioe) {
            closeReader(data[1]);
            closeReader(data[2]);
            if (process != null)
                destroy(process);
            errorMsg = new String("I/O exception while executing  "
                    + "ProcessTest");
            updateAllResultSets();
			return false;
        }
		String resultSet = null;
			for (int i = 0; i < listLength; i++) {
				resultSet = siteName + siteAndInfoSeparator + infoFieldSeparator
				+ names[i];
				// In passive mode a spec with no matches gets defValue for all three measures and
				// skips the scaling below.
				if (isPassive && (countProcesses[i] == 0)) {
					addValueToResultSet(resultSet, countProcessesIndex, defValue);
					addValueToResultSet(resultSet, cpuUtilIndex, defValue);
					addValueToResultSet(resultSet, memUtilIndex, defValue);
				} else {
					// Memory sum times pageSize, divided by 1024, as a percentage of ramSize. For
					// example, a sum of 1000 with pageSize 4096 gives 4000, which is 50 when
					// ramSize is 8000.
					memUtil[i] = memUtil[i] * pageSize;
					memUtil[i] = memUtil[i] / 1024;
					memUtil[i] = (memUtil[i] / ramSize) * 100;
					
					addValueToResultSet(resultSet, countProcessesIndex,
							countProcesses[i]);
					// A CPU sum of 150 on 4 processors is reported as 37.5.
					cpuUtil[i] /= numProcessors;
					addValueToResultSet(resultSet, cpuUtilIndex, cpuUtil[i]);
					
					// Memory is reported per matching process: 50 over 2 processes reports 25.
					// With no matches the sum is 0 and is reported as is.
					double tmp = memUtil[i];
					if (countProcesses[i] > 0 && tmp > 0.0) {
						tmp = tmp / countProcesses[i];
					}
					addValueToResultSet(resultSet, memUtilIndex, tmp);
				}
			}
        updateAllResultSets();
        return true;
    }
	
    /*
     * This method will return results from the output of glance command
     */
    private boolean getResultsFromGlance() {
        try {
            // Same reset as in executeTest, since the arrays persist between runs.
            for (int i = 0; i < listLength; i++) {
                countProcesses[i] = 0;
                cpuUtil[i] = 0;
                memUtil[i] = 0.0;
            }
            GetGlance glance = new GetGlance();
            // Each element is expected to be a list holding an id (Long), user, CPU (Double),
            // memory (Double) and command, in that order.
            ArrayList pInfo = glance.glanceResultsWithTotalArgs();
            if (pInfo == null || pInfo.size() == 0) {
                updateAllResultSets();
                errorMsg = "failed to execute glance command";
                return (false);
            }

            String info;
            String userFromInfo;
            String cpuFromInfo;
            double memFromInfo;
            String cmdFromInfo;

            for (int i = 0, length = pInfo.size(); i < length; i++) {
                ArrayList temp = (ArrayList) pInfo.get(i);
                // Rows that are too short or have a null id, CPU, memory or command field are
                // skipped instead of failing the run.
                if (temp == null || temp.size() < 5) {
                    continue;
                }
                if ((Long) temp.get(0) == null) {
                    continue;
                }
                userFromInfo = null;

                if (user != null) {
                    userFromInfo = (String) temp.get(1);
                    if (userFromInfo != null) {
                        userFromInfo = userFromInfo.trim();
                    }
                }
                if ((Double) temp.get(2) == null) {
                    continue;
                }
                // CPU is turned into a string here and parsed back when summed, as in the other
                // path.
                cpuFromInfo = ((Double) temp.get(2)).toString();

                if ((Double) temp.get(3) == null) {
                    continue;
                }

                memFromInfo = (Double) temp.get(3);

                if ((String) temp.get(4) == null) {
                    continue;
                }

                info = (String) temp.get(4);

                // the whole command is in the fifth field
                cmdFromInfo = info;

                // Now we have all the info about a process, compare it against
                // the patterns in the list
                nextPattern: for (int j = 0; j < listLength; j++) {
                    if (user != null) {
                        if (userList != null && userList.size() > 0) {
                            int checkSize = userList.size();
                            String userTemp = null;
                            if (checkSize == 1) {
                                userTemp = (String) userList.get(0);
                            } else if (checkSize == listLength) {
                                userTemp = (String) userList.get(j);
                            }
                            if (userFromInfo != null && userTemp != null
                                    && !userFromInfo.equalsIgnoreCase(userTemp)) {
                                continue nextPattern;
                            }
                        }
                    }
                    if (isMatch(cmdFromInfo, patterns[j], !ignorecase)) {
                        countProcesses[j] += 1;
                        cpuUtil[j] += Double.parseDouble(cpuFromInfo);
                        memUtil[j] += memFromInfo;
                    }
                }
            }
            String resultSet = null;
            for (int i = 0; i < listLength; i++) {
                resultSet = siteName + siteAndInfoSeparator
                        + infoFieldSeparator + names[i];
                if (isPassive && (countProcesses[i] == 0)) {
                    addValueToResultSet(resultSet, countProcessesIndex,
                            defValue);
                    addValueToResultSet(resultSet, cpuUtilIndex, defValue);
                    addValueToResultSet(resultSet, memUtilIndex, defValue);
                } else {
                    // Glance memory is divided by ramSize directly, without the pageSize and 1024
                    // scaling of the other path.
                    memUtil[i] = (memUtil[i] / ramSize) * 100;

                    addValueToResultSet(resultSet, countProcessesIndex,
                            countProcesses[i]);
                    cpuUtil[i] /= numProcessors;
                    addValueToResultSet(resultSet, cpuUtilIndex, cpuUtil[i]);
                    double tmp = memUtil[i];
                    if (countProcesses[i] > 0 && tmp > 0.0) {
                        tmp = tmp / countProcesses[i];
                    }
                    addValueToResultSet(resultSet, memUtilIndex, tmp);
                }
            }
            updateAllResultSets();
        } catch (Exception e) {
            if (process != null)
                destroy(process);
            errorMsg = new String("exception while executing the ProcessTest");
            updateAllResultSets();
            return (false);
        }

        return (true);
    }
}
