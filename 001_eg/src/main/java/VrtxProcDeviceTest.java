/*
 * Collects processor rows over SNMP. Each of eight column OIDs is fetched through getMeasure into
 * a Hashtable keyed by row, and the tables are joined row by row on the keys of allSenNames. Each
 * row becomes one measure named from its description plus its row key, with six numbers in a fixed
 * order that matches setMeasureCount(6). A missing or blank value becomes -5. If the description
 * table comes back empty, the cycle ends early, and the shared isFirst flag limits the error log
 * to the first such cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class VrtxProcDeviceTest
  extends EgSnmpGenericTest
{
  /**
   * Set to false after the first empty-result log so later failing cycles stay silent; nothing
   * here sets it back to true.
   */
  boolean isFirst = true;
  
  public VrtxProcDeviceTest(String[] args)
  {
    super(args);
    setMeasureCount(6);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    try
    {
      Hashtable allSenNames = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.2");
      Hashtable allSenDesc = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.23");
      Hashtable allSenStatus = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.5");
      Hashtable allSenProUsgScl = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.12");
      Hashtable allSenNoPhyCpu = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.14");
      Hashtable allSenNoCpuCor = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.17");
      Hashtable allSenplatTyp = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.18");
      Hashtable allSenFamily = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1100.30.1.19");
      // Only the description table decides the early exit; rows are still taken from allSenNames
      // below, so an empty name table simply adds no measures.
      if ((allSenDesc == null) || (allSenDesc.size() == 0))
      {
        if (isFirst)
        {
          logToErrorFile("Error :", "VrtxProcDeviceTest error occured in getMeasure for targetHost:", targetHost);
          isFirst = false;
        }
        return;
      }
      // Hashtable key order is not defined, so rows are added in no fixed order from one cycle to
      // the next.
      Enumeration pwrUnitId = allSenNames.keys();
      while (pwrUnitId.hasMoreElements())
      {
        String instId = (String)pwrUnitId.nextElement();
        
        // The description is not defaulted like the values below, so a row with no description
        // entry is named from a null value.
        String proNme = (String)allSenDesc.get(instId);
        String resultStatus = (String)allSenStatus.get(instId);
        String proUsgScl = (String)allSenProUsgScl.get(instId);
        String proCor = (String)allSenNoPhyCpu.get(instId);
        String proThrds = (String)allSenNoCpuCor.get(instId);
        String proCach = (String)allSenplatTyp.get(instId);
        String proExtCach = (String)allSenFamily.get(instId);
        // -5 marks a value the device did not report
        if ((resultStatus == null) || (resultStatus.trim().length() == 0)) {
          resultStatus = "-5";
        }
        if ((proCor == null) || (proCor.trim().length() == 0)) {
          proCor = "-5";
        }
        if ((proUsgScl == null) || (proUsgScl.trim().length() == 0)) {
          proUsgScl = "-5";
        }
        if ((proThrds == null) || (proThrds.trim().length() == 0)) {
          proThrds = "-5";
        }
        if ((proCach == null) || (proCach.trim().length() == 0)) {
          proCach = "-5";
        }
        if ((proExtCach == null) || (proExtCach.trim().length() == 0)) {
          proExtCach = "-5";
        }
        String preFixNme = proNme;
        // Appending the row key keeps names distinct when rows share a description, e.g.
        // description "X" with key "3" gives "X_3".
        preFixNme = new StringBuffer().append(preFixNme).append("_").append(instId).toString();
        
        List valList = new ArrayList();
        // new Double parses each string; the order here (status, usage, then the four counts and
        // types) is the measure order. A non-numeric value throws, and the outer catch then ends
        // the loop for this cycle.
        valList.add(new Double(resultStatus));
        valList.add(new Double(proUsgScl));
        valList.add(new Double(proCor));
        valList.add(new Double(proThrds));
        valList.add(new Double(proCach));
        valList.add(new Double(proExtCach));
        addNewMeasure(preFixNme, valList);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public Hashtable getMeasure(String oidVal)
  {
    // Runs the SNMP query, and on success copies each lhs/rhs pair whose left side does not start
    // with a dot, using the left side as the row key. The result is never null: a failed query
    // gives an empty map, and an exception keeps whatever was copied before it.
    boolean isval = runSnmpCmdForOid(oidVal);
    Hashtable osVal = new Hashtable();
    String split = "";
    String rt = "";
    try
    {
      if (isval) {
        for (int i = 0; i < this.lhs.length; i++) {
          if (!this.lhs[i].startsWith(".")) {
            osVal.put(this.lhs[i], this.rhs[i]);
          }
        }
      }
    }
    catch (Exception e)
    {
      logToErrorFile("Error :", "VrtxProcDeviceTest error occured in getMeasure", e.toString());
      e.printStackTrace();
    }
    return osVal;
  }
}
