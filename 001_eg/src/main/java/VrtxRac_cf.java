/*
 * Reads five single SNMP values, each through getMeasure, and reports them as one list of five
 * string measures in a fixed order. The third value is a numeric code that the switch turns into a
 * readable controller name before it is added. The other four pass through as returned, with "-"
 * standing for no data. main builds the test from command-line arguments and runs one cycle with
 * an empty parameter table.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VrtxRac_cf
  extends EgSnmpGenericTest
{
  public VrtxRac_cf(String[] args)
  {
    super(args);
    setMeasureCount(5);
    setConfigInfoTestFlag(false);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    String osOid = ".1.3.6.1.4.1.674.10892.5.1.1.1.0";
    String fnOid = ".1.3.6.1.4.1.674.10892.5.1.1.3.0";
    String fwOid = ".1.3.6.1.4.1.674.10892.5.1.1.7.0";
    String rtOid = ".1.3.6.1.4.1.674.10892.5.1.1.4.0";
    String stOid = ".1.3.6.1.4.1.674.10892.5.1.1.5.0";
    String raNm = getMeasure(osOid);
    String prVer = getMeasure(fnOid);
    String fw = getMeasure(fwOid);
    String resultRt = getMeasure(rtOid);
    String resultStat = getMeasure(stOid);
    // Debug print of four of the values joined with no separator between them.
    System.out.println(new StringBuffer().append(raNm).append("").append(prVer).append("").append(resultRt).append("").append(resultStat).toString());
    List Racstrvallist = new ArrayList();
    Racstrvallist.add(raNm);
    Racstrvallist.add(prVer);
    String fwVer = "";
    // A blank value, or the "-" that getMeasure returns on failure, skips the parse and keeps "-".
    if ((fw == null) || (fw.trim().length() == 0) || (fw.equalsIgnoreCase("")) || (fw.equals("-"))) {
      fwVer = "-";
    } else {
      // map the controller type code to a readable name
      switch (Integer.parseInt(fw))
      {
      // A code not listed, e.g. 4, leaves fwVer as the empty string; 80 and 96 give the same name,
      // and 0 gives "Not Available".
      case 0: 
        fwVer = "Not Available";
        break;
      case 2: 
        fwVer = "DRAC II";
        break;
      case 8: 
        fwVer = "DRAC III/DRAC4/DRAC5";
        break;
      case 12: 
        fwVer = "DRAC5";
        break;
      case 16: 
        fwVer = "Dell OpenManage Baseboard Management Controller (BMC)";
        break;
      case 32: 
        fwVer = "iDRAC";
        break;
      case 48: 
        fwVer = "Dell Chassis Management Controller (CMC)";
        break;
      case 64: 
        fwVer = "BMC";
        break;
      case 96: 
        fwVer = "iDRAC6";
        break;
      case 80: 
        fwVer = "iDRAC6";
      }
    }
    // The order of adds is the measure order: name, version, controller name, then the two
    // remaining values.
    Racstrvallist.add(fwVer);
    Racstrvallist.add(resultRt);
    Racstrvallist.add(resultStat);
    System.out.println(new StringBuffer().append("[VrtxRac_cf]==>MeasureList").append(Racstrvallist).toString());
    addNewMeasure(Racstrvallist);
  }
  
  private String getMeasure(String oidVal)
  {
    // When several rows come back, the loop keeps only the last rhs value. A failed query, no
    // rows, or a null or empty last value all give "-".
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
    VrtxRac_cf otc = new VrtxRac_cf(m);
    otc.computeMeasures(new Hashtable());
  }
}
