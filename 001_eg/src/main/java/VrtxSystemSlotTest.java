/*
 * Polls a name column and two value columns over SNMP as row-keyed Hashtables and emits one
 * measure per name row. Each measure carries two numbers matched by row key. A value missing from
 * its table or blank becomes -5. An empty name table ends the cycle, and isFirst limits the error
 * log to the first such cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class VrtxSystemSlotTest
  extends EgSnmpGenericTest
{
  /**
   * Cleared once the empty-result error has been logged; nothing here resets it.
   */
  boolean isFirst = true;
  
  public VrtxSystemSlotTest(String[] args)
  {
    super(args);
    setMeasureCount(2);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    try
    {
      Hashtable allSenNames = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1200.10.1.8");
      
      Hashtable allSenmReads = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1200.10.1.5");
      Hashtable allSenmWrits = getMeasure(".1.3.6.1.4.1.674.10892.5.4.1200.10.1.6");
      // Only the name table is checked; the two value tables may be empty, and then every row
      // reports -5 for both values.
      if ((allSenNames == null) || (allSenNames.size() == 0))
      {
        if (isFirst)
        {
          logToErrorFile("Error :", "VrtxSystemSlotTest error occured in getMeasure for targetHost:", targetHost);
          isFirst = false;
        }
        return;
      }
      // Rows come out in Hashtable key order, which is not defined.
      Enumeration pwrUnitId = allSenNames.keys();
      while (pwrUnitId.hasMoreElements())
      {
        String instId = (String)pwrUnitId.nextElement();
        String slNme = (String)allSenNames.get(instId);
        
        String resultIpm = (String)allSenmReads.get(instId);
        String resultSse = (String)allSenmWrits.get(instId);
        if ((resultIpm == null) || (resultIpm.trim().length() == 0)) {
          resultIpm = "-5";
        }
        if ((resultSse == null) || (resultSse.trim().length() == 0)) {
          resultSse = "-5";
        }
        // The raw name is used with no row key added, so rows sharing a name share a measure name.
        String preFixNme = slNme;
        
        List valList = new ArrayList();
        // Two values in the order .5 column then .6 column, matching setMeasureCount(2);
        // non-numeric text throws and the outer catch ends the loop.
        valList.add(new Double(resultIpm));
        valList.add(new Double(resultSse));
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
    // On success, each lhs/rhs pair whose left side has no leading dot is stored under that left
    // side; the map is empty, not null, when the query fails.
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
      logToErrorFile("Error :", "VrtxSystemSlotTest error occured in getMeasure", e.toString());
      e.printStackTrace();
    }
    return osVal;
  }
}
