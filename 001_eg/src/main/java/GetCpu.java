/*
 * Holds static settings only: performance object names, counter name lists and an ini path under
 * the install directory. It has no methods, and its public fields are read directly.
 */
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;

public class GetCpu
{
    private static EgUtilities egutil;
    /**
     * 1024 * 1024 = 1048576.
     */
    private static long MB = 1024L * 1024L;
    private static boolean remote = true;
    static EgJNIUtil egPerfUtil = null;
    static EgJNIUtil egPerfUtil2 = null;
    private static long stime = 3000L;
    public static String obj = "Process";
    private static String procInst[] = null;
    public static String obj2 = "Processor";
    public static String obj3 = "Processor Information";
    private static int totalCnt = 18;
    /**
     * Counter names as Windows performance counters spell them, such as "% Processor Time" and
     * "Thread Count".
     */
    public static String ctrs[] = { 
      "% Processor Time",   
      "Working Set", 
      "ID Process", 
      "Handle Count",  
      "IO Data Bytes/sec", 
      "IO Data Operations/sec", 
      "IO Read Bytes/sec", 
      "IO Write Bytes/sec", 
      "Page Faults/sec", 
      "Thread Count", 
      "Virtual Bytes",
      "Private Bytes",
      "Pool Paged Bytes",
      "Pool Nonpaged Bytes",
      "Creating Process ID",
      "IO Write Operations/sec",
      "IO Read Operations/sec"
       };
    public static String[] ctrs3 = {"% Processor Time", "% User Time"};
    /**
     * Built once, when the class loads, from EgInstallInfo.getInstallDir().
     */
    public static String iniFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_cpu.ini";

}
