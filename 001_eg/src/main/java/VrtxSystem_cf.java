/*
 * Reads nine single SNMP values as strings, each through getMeasure, and reports them as one list
 * of nine measures in a fixed order. No value is parsed, and "-" marks an empty or failed read.
 * main builds the test from command-line arguments and runs one cycle with an empty parameter
 * table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VrtxSystem_cf
  extends EgSnmpGenericTest
{
  public VrtxSystem_cf(String[] args)
  {
    super(args);
    setMeasureCount(9);
    setConfigInfoTestFlag(false);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    String modOid = ".1.3.6.1.4.1.674.10892.5.1.3.1";
    String svcOid = ".1.3.6.1.4.1.674.10892.5.1.3.2";
    String snOid = ".1.3.6.1.4.1.674.10892.5.1.3.3";
    String assest = ".1.3.6.1.4.1.674.10892.5.1.3.6";
    String apsName = ".1.3.6.1.4.1.674.10892.5.1.3.14";
    String assettag = ".1.3.6.1.4.1.674.10892.5.1.3.12";
    String srvtag = ".1.3.6.1.4.1.674.10892.5.1.3.13";
    String hname = ".1.3.6.1.4.1.674.10892.5.4.300.50.1.8";
    String temp = ".1.3.6.1.4.1.674.10892.5.1.3.15";
    // Each call is a separate SNMP query, run in this order.
    String md = getMeasure(modOid);
    String ver = getMeasure(svcOid);
    String sn = getMeasure(snOid);
    String ass = getMeasure(assest);
    String resultapsName = getMeasure(apsName);
    String resultassettag = getMeasure(assettag);
    String resultsrvtag = getMeasure(srvtag);
    String resulthname = getMeasure(hname);
    String resulttemp = getMeasure(temp);
    // The add order is the measure order and must stay in step with setMeasureCount(9).
    List Sysvallist = new ArrayList();
    Sysvallist.add(md);
    Sysvallist.add(ver);
    Sysvallist.add(sn);
    Sysvallist.add(ass);
    Sysvallist.add(resultapsName);
    Sysvallist.add(resultassettag);
    Sysvallist.add(resultsrvtag);
    Sysvallist.add(resulthname);
    Sysvallist.add(resulttemp);
    System.out.println(new StringBuffer().append("[VrtxSystem_cf]==>MeasureList").append(Sysvallist).toString());
    addNewMeasure(Sysvallist);
  }
  
  private String getMeasure(String oidVal)
  {
    // When several rows come back, only the last rhs is kept. A failed query, no rows, or a null
    // or empty last value returns "-".
    boolean isval = runSnmpCmdForOid(oidVal);
    String rt = "";
    if (isval) {
      for (int i = 0; i < this.lhs.length; i++) {
        rt = this.rhs[i];
      }
    }
    if ((rt == null) || (rt.length() == 0)) {
      rt = "-";
    }
    return rt;
  }
  
  public static void main(String[] m)
  {
    VrtxSystem_cf otc = new VrtxSystem_cf(m);
    otc.computeMeasures(new Hashtable());
  }
}
