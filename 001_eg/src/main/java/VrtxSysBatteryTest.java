/*
 * Polls two SNMP column OIDs, one giving row names and one giving a value, as row-keyed
 * Hashtables. It emits one single-value measure per name row, matched by key. A missing or blank
 * value becomes -5, e.g. a name row with no matching value entry reports -5.0. An empty name table
 * ends the cycle, and isFirst limits the error log to the first such cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class VrtxSysBatteryTest
  extends EgSnmpGenericTest
{
  /**
   * Cleared after the first empty-result log; never reset.
   */
  boolean isFirst = true;
  
  public VrtxSysBatteryTest(String[] args)
  {
    super(args);
    setMeasureCount(1);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    try
    {
      Hashtable allSenNames = getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.50.1.7");
      Hashtable allSenprobeTmp = getMeasure(".1.3.6.1.4.1.674.10892.5.4.600.50.1.5");
      if ((allSenNames == null) || (allSenNames.size() == 0))
      {
        if (isFirst)
        {
          logToErrorFile("Error :", "VrtxSysBatteryTest error occured in getMeasure for targetHost:", targetHost);
          isFirst = false;
        }
        return;
      }
      // Key order from Hashtable is not defined, so measures are added in no fixed order.
      Enumeration pwrUnitId = allSenNames.keys();
      while (pwrUnitId.hasMoreElements())
      {
        String instId = (String)pwrUnitId.nextElement();
        String conNme = (String)allSenNames.get(instId);
        String resultRt = (String)allSenprobeTmp.get(instId);
        
        if ((resultRt == null) || (resultRt.trim().length() == 0)) {
          resultRt = "-5";
        }
        List channelList = new ArrayList();
        
        // One value per row, matching setMeasureCount(1); a non-numeric string throws and the
        // catch below ends the loop.
        channelList.add(new Double(resultRt));
        addNewMeasure(conNme, channelList);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public Hashtable getMeasure(String oidVal)
  {
    // Keeps only pairs whose left side does not start with a dot, keyed by that left side; returns
    // an empty map when the query reports failure.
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
      logToErrorFile("Error :", "VrtxSysBatteryTest error occured in getMeasure", e.toString());
      e.printStackTrace();
    }
    return osVal;
  }
}
