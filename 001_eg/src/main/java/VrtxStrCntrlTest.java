/*
 * Polls four SNMP column OIDs as row-keyed Hashtables and emits one measure per row of the name
 * table. Each measure is named by that row's name value and carries three numbers. Rows are
 * matched across tables by key, and a value missing from its table or blank becomes -5. An empty
 * name table ends the cycle, and the shared isFirst flag limits the error log to the first such
 * cycle.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

class VrtxStrCntrlTest
  extends EgSnmpGenericTest
{
  /**
   * Turned off after the first empty-result log so repeated failures do not flood the error file.
   */
  boolean isFirst = true;
  
  public VrtxStrCntrlTest(String[] args)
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
      Hashtable allSenNames = getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.1.1.2");
      Hashtable allSenplyReq = getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.1.1.38");
      Hashtable allSenposReq = getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.1.1.37");
      Hashtable allSenspeReq = getMeasure(".1.3.6.1.4.1.674.10892.5.5.1.20.130.1.1.9");
      if ((allSenNames == null) || (allSenNames.size() == 0))
      {
        if (isFirst)
        {
          logToErrorFile("Error :", "VrtxStrCntrlTest error occured in getMeasure for targetHost:", targetHost);
          isFirst = false;
        }
        return;
      }
      // Enumeration order of Hashtable keys is not defined, so measures are added in no fixed
      // order.
      Enumeration pwrUnitId = allSenNames.keys();
      while (pwrUnitId.hasMoreElements())
      {
        String instId = (String)pwrUnitId.nextElement();
        // The raw name value is the measure name with no row key added, so two rows with the same
        // name give the same measure name.
        String cpkNme = (String)allSenNames.get(instId);
        String resultBat = (String)allSenplyReq.get(instId);
        String resultTemp = (String)allSenposReq.get(instId);
        String coolLevel = (String)allSenspeReq.get(instId);
        
        if ((resultBat == null) || (resultBat.trim().length() == 0)) {
          resultBat = "-5";
        }
        if ((resultTemp == null) || (resultTemp.trim().length() == 0)) {
          resultTemp = "-5";
        }
        if ((coolLevel == null) || (coolLevel.trim().length() == 0)) {
          coolLevel = "-5";
        }
        List channelList = new ArrayList();
        // The value order is the .38, .37 and .9 columns, matching setMeasureCount(3); new Double
        // throws on non-numeric text, and the outer catch then ends the loop.
        channelList.add(new Double(resultBat));
        channelList.add(new Double(resultTemp));
        channelList.add(new Double(coolLevel));
        addNewMeasure(cpkNme, channelList);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public Hashtable getMeasure(String oidVal)
  {
    // On a successful query, each lhs/rhs pair whose left side has no leading dot becomes a key
    // and raw value; on failure an empty map is returned, never null.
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
      logToErrorFile("Error :", "VrtxStrCntrlTest error occured in getMeasure", e.toString());
      e.printStackTrace();
    }
    return osVal;
  }
}
