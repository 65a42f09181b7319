/*
 * Converts the SNMP view records collected for this component into four-column configuration
 * measures. collectMetrics runs, then snmpViewsHash is read for reportingName. Each row with at
 * least four string entries has null or empty fields replaced by "-". The result is passed to
 * addNewMeasure under the row key. Any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpViews_cf
extends CtxNsConfigTestBase
{

  public CtxNsSnmpViews_cf(String[] args)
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
      if (snmpViewsHash != null && snmpViewsHash.containsKey(reportingName))
            rawHash = (Hashtable) snmpViewsHash.get(reportingName);


      if (rawHash == null || rawHash.size() == 0)
        return;



      Enumeration keys;

      keys = rawHash.keys();
      while( keys.hasMoreElements() )
      {
         String ky = (String) keys.nextElement();
         ArrayList vals = (ArrayList) rawHash.get(ky);
         // Four entries are required for indexes 0 to 3; shorter rows are skipped.
         if (vals != null && vals.size() > 3)
         {
           String vName = (String) vals.get(0);
           String mask = (String) vals.get(1);
           String oid = (String) vals.get(2);
           String mroup =  (String) vals.get(3);

            // Null and "" both normalize to "-", and other values pass through unchanged.
            vName =  (vName== null ||  vName.length()<=0) ? "-" :  vName;
            mask =  (mask== null ||  mask.length()<=0) ? "-" :  mask;
            oid =  (oid== null ||  oid.length()<=0) ? "-" :  oid;
            mroup =  (mroup== null ||  mroup.length()<=0) ? "-" :  mroup;

           
            ArrayList aryList = new ArrayList();
            aryList.add(vName);
            aryList.add(mask);
            aryList.add(oid);
            aryList.add(mroup);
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
    // Standalone entry point that runs a single computeMeasures pass with the command-line args.
    CtxNsSnmpViews_cf views = new CtxNsSnmpViews_cf(args);
    views.computeMeasures(perSiteHash);
  }

}
