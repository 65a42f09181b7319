/*
 * Converts the SNMP manager records collected for this component into configuration measures.
 * After collectMetrics runs, the row table for reportingName is taken from snmpManagersHash. Each
 * row holds an address string, an Integer preference and an interface string. Each usable row
 * becomes a three-string list passed to addNewMeasure, and any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpManagers_cf
extends CtxNsConfigTestBase
{

  public CtxNsSnmpManagers_cf(String[] args)
  {
    super(args);
    setMeasureCount(measureCount);
    setConfigInfoTestFlag(true);
  }

  public void computeMeasures(Hashtable params)
  {
    try
    {
      //perform following operations
      //-- collect data
      collectMetrics();

      // -- determine if there is data at all
      Hashtable rawHash = null;
      if (snmpManagersHash != null && snmpManagersHash.containsKey(reportingName))
            rawHash = (Hashtable) snmpManagersHash.get(reportingName);


      if (rawHash == null || rawHash.size() == 0)
        return;


      Enumeration keys;

      keys = rawHash.keys();
      while( keys.hasMoreElements() )
      {
         String ky = (String) keys.nextElement();
         ArrayList vals = (ArrayList) rawHash.get(ky);
         // At least three entries are needed for indexes 0 to 2; shorter rows are skipped.
         if (vals != null && vals.size() > 2)
         {
           String ip = (String) vals.get(0);
           Integer pref = (Integer) vals.get(1);
           String intf = (String) vals.get(2);

           ip = (ip== null ||  ip.length()<=0) ? "-" : ip;
           // -5 is a sentinel below the accepted range. A null preference stays at -5 and, like
           // any negative value, prints as "-"; a preference of 0 prints "0" and 10 prints "10".
           int prefVal = -5;
           if (pref != null ) prefVal = pref.intValue();
           String prefStr = "-";
           if (prefVal >= 0) prefStr = prefVal + "";
           intf = (intf== null ||  intf.length()<=0) ? "-" : intf;



            ArrayList aryList = new ArrayList();
            aryList.add(ip);
            aryList.add(prefStr);
            // Output columns keep the input order, with the preference now a string.
            aryList.add(intf);

            addNewMeasure(ky, aryList);

          }
        }

    }
    catch( Exception ex)
    {
       configError = true;
    }


  }

  public static void main( String[] args)
  {
    Hashtable perSiteHash = new Hashtable();
    CtxNsSnmpManagers_cf manager = new CtxNsSnmpManagers_cf(args);
    manager.computeMeasures(perSiteHash);
  }

}
