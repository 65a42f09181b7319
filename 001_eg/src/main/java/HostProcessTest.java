/*
 * Reports, for each configured process group, the number of matching processes, CPU use, memory
 * use as a percentage and memory size, all read from the SNMP process tables. The constructor
 * parses "-process name:pattern|..." and "-useProcessPath" into the parallel arrays names and
 * patterns. computeMeasures reads the process names or paths, total memory, per-process CPU and
 * per-process memory. It matches every process against every pattern with isPatternMatch and adds
 * one four-value measure per group. CPU is the change in each pid's counter since the previous
 * call, so pidToCpuMap and lastTestTime carry state between calls, and the first call reports -1
 * CPU. Per-process lines go into cpuDetails and memDetails for the detailed-diagnosis class.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HostProcessTest extends EgSnmpGenericTest
{
    private static String processOid    = ".1.3.6.1.2.1.25.4.2.1.2";
    private static String processPathOid = ".1.3.6.1.2.1.25.4.2.1.4";
    private static String cpuOid        = ".1.3.6.1.2.1.25.5.1.1.1";
    private static String memOid        = ".1.3.6.1.2.1.25.5.1.1.2";
    private static String totalMemOid   = ".1.3.6.1.2.1.25.2.2";
    private static int numMeasures      = 4;

    private int listLength              = 0;
    private Hashtable pidToCpuMap       = new Hashtable();
    /**
     * The first CPU interval is measured from construction time.
     */
    private long lastTestTime          = System.currentTimeMillis();
    ArrayList list                      = new ArrayList();
    public double[] cpuUtil;
    public double[] memUtil;
    public double[] memSize;
    public int[] countProcesses;
    public double totalMemory           = 0;
    public String[] names;
    public String[] patterns;
    public int patternCount             = 0;
    public Hashtable cpuDetails         = new Hashtable();
    public Hashtable memDetails         = new Hashtable();
    private boolean useProcessPath      = false;


    public HostProcessTest(String[] argv) {
        super(argv);
        setMeasureCount(numMeasures);
        isNewDynamicInfoTest = true;    
    //parse the -process param
    for(int i = 0; i < argv.length; i++) {

        if (argv[i].equalsIgnoreCase("-process")) {
            i++;
            // When "-process" is the last argument, the constructor returns here, before the
            // arrays below are created.
            if (i >= argv.length)
            {
                System.err.println ("Usage: ProcessTest -host <host> -port <portNo> -user <userName> -pwd <passWords>  -process <name:pattern> -method <perfmon/none>");
                return;
            }
            // Groups are separated by "|". For example, "web:httpd|db:mysqld" yields two entries.
            StringTokenizer st = new StringTokenizer(argv[i], "|");
            int n = st.countTokens();
            for (int j = 0; j < n; j++)
            {
                list.add(st.nextToken());
            }
        }
        else 
          if (argv[i].equalsIgnoreCase("-useProcessPath")) 
          {
            i++;
            // Only "true", "yes" or "y" (in any case) turn path matching on. The argument after
            // the flag is consumed whatever its value.
            if ((i < argv.length) && ((argv[i].equalsIgnoreCase("true")) || (argv[i].equalsIgnoreCase("yes")) || (argv[i].equalsIgnoreCase("y")))) 
            useProcessPath = true;
          }
    }
    listLength = list.size();
    names = new String[listLength];
    patterns = new String[listLength];
 
    countProcesses = new int[listLength];
    cpuUtil = new double[listLength];
    memUtil = new double[listLength];
    memSize = new double[listLength];
    patternCount = 0;

    for (int i = 0; i < listLength; i++)
    {
       // Only the first two ":" tokens are used, so "web:httpd:x" gives the name "web" and the
       // pattern "httpd".
       StringTokenizer st = new StringTokenizer((String)list.get(i), ":");
        int m = st.countTokens();
        // An entry without ":" leaves its name and pattern null. It is skipped in
        // computeMeasures.
        if (m > 1) {
        names[i] = new String(st.nextToken());
        patterns[i] = new String(st.nextToken());
            patternCount++;
        }
    }

    real_sid = getValueForParam("info");

    }

    public void computeMeasures(Hashtable a) {
    // Fresh maps on each call mean the details hold only this poll's processes.
    cpuDetails = new Hashtable();
    memDetails = new Hashtable();
    boolean status = false;
    if (!useProcessPath) 
    status = runSnmpCmdForOid(processOid);
    else 
    status = runSnmpCmdForOid(processPathOid); 
    if(!status || lhs == null || lhs.length == 0) return;
    // These references are kept aside because lhs and rhs are read afresh after each later query.
    String[] pidList = lhs;
    String[] nameList = rhs;
    status = runSnmpCmdForOid(totalMemOid);
    double totalMemCount = 0;
    // An unparseable total gives -1, which stops the poll. A failed query gives -5, and the poll
    // goes on with no memory percentage.
    if(status && lhs != null && lhs.length!=0) {
        try{
        totalMemCount = Double.parseDouble(rhs[0]);
        }catch(Exception e) {
        totalMemCount = -1;
        }
    }
    else {
    totalMemCount = -5;
    }
    if(totalMemCount == -1) return;
    Hashtable pidToCpu = new Hashtable();
    status = runSnmpCmdForOid(cpuOid);
    if (!status || lhs == null || lhs.length == 0) return;
    for(int i = 0; i < lhs.length; i++) {
    pidToCpu.put(lhs[i], rhs[i]);
    }
    status = runSnmpCmdForOid(memOid);
    Hashtable pidToMem = new Hashtable();
    if (!status || lhs == null || lhs.length == 0) return;
    for(int i = 0; i < lhs.length; i++) {
    pidToMem.put(lhs[i], rhs[i]);
    }
    long testTime = System.currentTimeMillis();
    // The scale is elapsed milliseconds divided by 10. For example, 60000 ms gives 6000, so a
    // counter delta of 600 yields 600*100/6000 = 10.
    double scale = (testTime - lastTestTime)/ 10.0;
    // This is updated only when all four queries succeeded. pidToCpuMap is updated in the same
    // run, so both describe the same interval.
    lastTestTime = testTime;
    // Loop over all unique process name patterns that have been set
    for (int i = 0; i < patterns.length; i++) {
    if (names[i] == null) continue;
    countProcesses[i] = 0;
    cpuUtil[i] = 0.0;
    memUtil[i] = 0.0;
    memSize[i] = 0.0;

    // Find pids of those processes matching the pattern specified
    ArrayList matchedPidList = new ArrayList();
    ArrayList matchedNameList = new ArrayList();

    for (int j = 0; j < pidList.length; j++) {
      // Matching uses either names or paths, depending on which table was read above.
      if (isPatternMatch(nameList[j], patterns[i])) {
        countProcesses[i]++;
        matchedPidList.add(pidList[j]);
        matchedNameList.add(nameList[j]);
       }
      }




    // Find Cpu utilization of found processes matching the pattern
    int cpuSum = 0;
    double totalCpu = 0.0;
    ArrayList cpuList = new ArrayList();
    for (int j = 0; j < matchedPidList.size(); j++) {
      String tempPid = (String)matchedPidList.get(j);
      String tempName = (String)matchedNameList.get(j);
      String attrsRes = (String)pidToCpu.get(tempPid);
      // A pid with no reading from the previous call, including every pid on the first call, adds
      // nothing. A counter that went down is skipped as well.
      if(attrsRes != null) {
        String prevAttrsRes = (String)pidToCpuMap.get(tempPid);
        if(prevAttrsRes != null) {
          double cpuValue = Double.parseDouble(attrsRes) - Double.parseDouble(prevAttrsRes);
          if(cpuValue < 0) continue;
          // Each detail line has the form "name;pid;percent".
          cpuList.add(tempName + ";" + tempPid + ";" + cpuValue * 100/scale);
          // cpuSum only flags that at least one pid had two readings. Without one, the group
          // reports -1.
          cpuSum = 1;
          totalCpu += cpuValue;
        }

      }
   }
    cpuDetails.put(names[i], cpuList);
    if (cpuSum == 0) {
        cpuUtil[i] = -1;
        } else {
        cpuUtil[i] = totalCpu * 100/scale;
    }
        // Find Memory utilization of found processes matching the pattern
        double tempTotalMemory = 0.0;
        double tempValue;//in KB
    memUtil[i] = -1;
    cpuSum=0;
    ArrayList memList = new ArrayList();
    for (int j = 0; j < matchedPidList.size(); j++) {
      String tempPid = (String)matchedPidList.get(j);
      String tempName = (String)matchedNameList.get(j);
      String attrsRes = (String)pidToMem.get(tempPid);
      if(attrsRes != null) {
        tempValue = Double.parseDouble(attrsRes);
        // The raw values are divided by 1024 for the detail lines and for memSize.
        memList.add(tempName + ";" + tempPid + ";" + tempValue/1024);
        cpuSum = 1;
        tempTotalMemory += tempValue;
      }
    }
        memDetails.put(names[i], memList);
        // Any negative total becomes -5, so the percentage below comes out negative and is
        // reported as -5.
        if(totalMemCount < 0 ) totalMemCount = -5;
        double temp = -5;
        if(cpuSum == 0 || tempTotalMemory < 0 ) {
         memSize[i] = -5;
         temp = -5;
       }
        else {
    memSize[i] = tempTotalMemory / 1024;
        // For example, 204800 used out of a total of 4096000 gives 5.
        temp = tempTotalMemory * 100/totalMemCount;
       }
        // A zero or negative percentage, including a group with no memory readings, reports -5.
        if(temp <=0) {
         memUtil[i] = -5;
       }
        else {
          memUtil[i] = temp;
               }
        }//end of for
        // The map is replaced only after all groups are done, so every group compares against the
        // same previous readings. Pids not seen in this poll are dropped.
        pidToCpuMap = pidToCpu;


    for(int i = 0; i < patterns.length; i++) {
    if (names[i] == null) continue;
    ArrayList measureList = new ArrayList();
    // The measure order is count, CPU, memory percentage, memory size.
    measureList.add(new Double(countProcesses[i]));
    measureList.add(new Double(cpuUtil[i]));
    measureList.add(new Double(memUtil[i]));
    measureList.add(new Double(memSize[i]));   
        addNewMeasure(names[i], measureList);
    }
    }

}
