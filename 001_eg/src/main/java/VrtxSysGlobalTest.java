/*
 * Reads twelve single numeric values over SNMP, one OID each, and reports them together as one
 * measure list. Each value goes through getMeasure, which turns the reply into a double and uses
 * -5 when there is no usable number. The list order follows the order of the getMeasure calls and
 * must stay in step with setMeasureCount(12).
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class VrtxSysGlobalTest
  extends EgSnmpGenericTest
{
  /**
   * Declared but not read in this class.
   */
  boolean isFirst = true;
  
  public VrtxSysGlobalTest(String[] args)
  {
    super(args);
    setMeasureCount(12);
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    this.community = super.getValueForParam("snmpCommunity");
    isNewDynamicInfoTest = true;
  }
  
  public void computeMeasures(Hashtable params)
  {
    try
    {
      String fanOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.2";
      String psOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.4";
      String voltageOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.42";
      String tempOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.9";
      String ccOId = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.44";
      String gsOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.21";
      String cmosOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.12";
      String rtOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.24";
      String rgOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.15";
      String raOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.27";
      String muOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.50";
      String tfOid = ".1.3.6.1.4.1.674.10892.5.4.200.10.1.52";
      // Each call runs its own SNMP query, so twelve queries run one after another each cycle.
      double fv = getMeasure(fanOid);
      double pv = getMeasure(psOid);
      double volt = getMeasure(voltageOid);
      double temp = getMeasure(tempOid);
      double resultcc = getMeasure(ccOId);
      double resultgs = getMeasure(gsOid);
      double resultcomos = getMeasure(cmosOid);
      double resultrt = getMeasure(rtOid);
      double resultrg = getMeasure(rgOid);
      double resultra = getMeasure(raOid);
      double resultmu = getMeasure(muOid);
      double resultphyfault = getMeasure(tfOid);
      // The add order here is the measure order; moving a line reorders the measures.
      List Sysglvallist = new ArrayList();
      Sysglvallist.add(new Double(fv));
      Sysglvallist.add(new Double(pv));
      Sysglvallist.add(new Double(volt));
      Sysglvallist.add(new Double(temp));
      Sysglvallist.add(new Double(resultcc));
      Sysglvallist.add(new Double(resultgs));
      Sysglvallist.add(new Double(resultcomos));
      Sysglvallist.add(new Double(resultrt));
      Sysglvallist.add(new Double(resultrg));
      Sysglvallist.add(new Double(resultra));
      Sysglvallist.add(new Double(resultmu));
      Sysglvallist.add(new Double(resultphyfault));
      // One list with no row name, so the whole test yields a single measure set.
      addNewMeasure(Sysglvallist);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Starts at -5 and, on a successful query, parses every rhs in turn. Only the last one counts: a
   * parse failure sets -5 again, so rhs ["3"] gives 3.0, rhs ["abc"] gives -5.0, and rhs
   * ["3","abc"] also gives -5.0. A failed query or no rows returns -5.0.
   */
  public double getMeasure(String oidVal)
  {
    boolean isval = runSnmpCmdForOid(oidVal);
    String split = "";
    double rt = -5.0D;
    if (isval) {
      for (int i = 0; i < this.lhs.length; i++)
      {
        String tempval = this.rhs[i];
        try
        {
          rt = Double.parseDouble(tempval);
        }
        catch (Exception e)
        {
          rt = -5.0D;
          e.printStackTrace();
        }
      }
    }
    return rt;
  }
}
