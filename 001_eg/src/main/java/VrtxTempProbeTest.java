/*
 * Polls a name column and three value columns over SNMP as row-keyed Hashtables and emits one
 * measure per name row. Each measure carries three numbers matched by row key. Missing or blank
 * values become -5, and the .6 column is also divided by 10 before it is reported. An empty name
 * table ends the cycle, and isFirst limits the error log to the first such cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class VrtxTempProbeTest
  extends EgSnmpGenericTest
{
  /**
   * Cleared after the first empty-result log; nothing here resets it.
   */
  boolean isFirst = true;
  
  public VrtxTempProbeTest(String[] args)
  {
    super(args);
    setMeasureCount(3);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    try
    {
      Hashtable TempNames = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.20.1.8");
      Hashtable TempprobeTmp = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.20.1.5");
      
      Hashtable TempprobeTmpOph = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.20.1.6");
      Hashtable TempSensMin = getMeasure(".1.3.6.1.4.1.674.10892.5.4.700.20.1.16");
      if ((TempNames == null) || (TempNames.size() == 0))
      {
        if (isFirst)
        {
          logToErrorFile("Error :", "VrtxTempProbeTest error occured in getMeasure for targetHost:", targetHost);
          isFirst = false;
        }
        return;
      }
      // Rows come out in Hashtable key order, which is not defined.
      Enumeration pwrUnitId = TempNames.keys();
      while (pwrUnitId.hasMoreElements())
      {
        String instId = (String)pwrUnitId.nextElement();
        String conNme = (String)TempNames.get(instId);
        String resultRt = (String)TempprobeTmp.get(instId);
        
        String healVal = (String)TempprobeTmpOph.get(instId);
        String resultMin = (String)TempSensMin.get(instId);
        if ((resultRt == null) || (resultRt.trim().length() == 0)) {
          resultRt = "-5";
        }
        if ((resultMin == null) || (resultMin.trim().length() == 0)) {
          resultMin = "-5";
        }
        if ((healVal == null) || (healVal.trim().length() == 0)) {
          healVal = "-5";
        }
        // Kept at -5 if the division step's parse throws, e.g. for non-numeric text; a reading of
        // "250" gives 25.0.
        double resultHealVal = -5.0D;
        try
        {
          // the raw reading is scaled down by a factor of 10
          resultHealVal = Double.parseDouble(healVal) / 10.0D;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        List channelList = new ArrayList();
        // Order is the .5 value, the scaled .6 value, then the .16 value, matching
        // setMeasureCount(3); the first and third are parsed here, and non-numeric text throws and
        // ends the loop.
        channelList.add(new Double(resultRt));
        
        channelList.add(new Double(resultHealVal));
        channelList.add(new Double(resultMin));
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
    // On a successful query, each lhs/rhs pair whose left side does not start with a dot goes into
    // the map keyed by that left side; on failure an empty map is returned.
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
      logToErrorFile("Error :", "VrtxTempProbeTest error occured in getMeasure", e.toString());
      e.printStackTrace();
    }
    return osVal;
  }
}
