/*
 * Reports one value per CPU: its usage ratio, taken from the 60-second average column read over
 * SNMP. computeMeasures fetches the CPU ID and usage columns through getMeasure, each as a
 * Hashtable keyed by row index. It then walks the ID table and looks up the usage under the same
 * key. The isFirst flag keeps the empty-result error from being logged on every run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class LtmCpuUsageTest extends EgSnmpGenericTest
{

  boolean isFirst = true;

  public LtmCpuUsageTest(String[] args)
  {
    super(args);
    this.snmpPortNo = this.getValueForParam("snmpPort");
    this.snmpVersion = this.getValueForParam("snmpVersion");
    this.community = this.getValueForParam("snmpCommunity");
    this.setMeasureCount(1);
  }

  public void computeMeasures(Hashtable h)
  {

    Hashtable nameHash = null;
    Hashtable usageHash = null;
    nameHash = this.getMeasure(".1.3.6.1.4.1.3375.2.1.7.5.2.1.2");//CPU ID
    usageHash = this.getMeasure(".1.3.6.1.4.1.3375.2.1.7.5.2.1.11");//60sec Average usage Ratio (%)
    if((nameHash == null) || (nameHash.size() == 0))
    {
      // Logged only on the first empty run; isFirst is then cleared and never set back to true, so
      // later empty runs are silent.
      if(this.isFirst)
      {
        String logMsg = "LtmCpuUsageTest error occured in Compute Measures for ";
        logToErrorFile("Error :", logMsg, this.targetHost);
      }
      this.isFirst = false;
    }

    // getMeasure never returns null, so an empty name table simply makes this loop run zero times.
    Enumeration e = nameHash.keys();
    while(e.hasMoreElements())
    {
      String key = (String)e.nextElement();
      String name = (String)nameHash.get(key);
      String cpuUsage = (String)usageHash.get(key);
      if((cpuUsage == null) || (cpuUsage.trim().length() == 0)) {
        // A missing or blank usage is reported as -5 rather than skipping the CPU.
        cpuUsage = "-5";
      }
      // For a name value of 0 the description is CPU - 0.
      String appendDesc = new StringBuffer().append("CPU - ").append(name).toString();

      ArrayList measureList = new ArrayList();
      measureList.add(new Double(cpuUsage));

      System.out.println("[LtmCpuUsageTest]" + "info====      >" + appendDesc+"  measure::      "+measureList);
      addNewMeasure(appendDesc, measureList);
    }

  }

  public Hashtable getMeasure(String oID)
  {

    boolean flag = this.runSnmpCmdForOid(oID);
    Hashtable ht = new Hashtable();
    String mValue = "";
    String mKey = "";
    if(flag)
    {
      for(int x = 0; x < this.lhs.length; x++)
      {
        mValue = this.rhs[x];
        // Keys starting with a dot are dropped, so such rows appear in neither the name nor the
        // usage table.
        if(this.lhs[x].startsWith(".")) {
          continue;
        }
        ht.put(this.lhs[x], mValue);
      }

    }
    return ht;
  }

  public static void main(String args[])
  {
    String arg[] = new String[] {
      "-host", "192.168.8.247",
      "-port", "NULL",
      "-snmpPort", "161",
      "-snmpversion", "v1",
      "-snmpCommunity", "public"};
    LtmCpuUsageTest mltmcpu = new LtmCpuUsageTest(arg);
    Hashtable ht = new Hashtable();
    mltmcpu.computeMeasures(ht);
  }
}
