/*
 * Converts the SNMP user records collected for this component into six-column configuration
 * measures. collectMetrics runs before snmpUsersHash is read for reportingName. Each row with at
 * least six string entries has every null or empty field replaced by "-". The result is passed to
 * addNewMeasure under the same row key. Any exception sets configError.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpUsers_cf
extends CtxNsConfigTestBase
{

  public CtxNsSnmpUsers_cf(String[] args)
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
      if (snmpUsersHash != null && snmpUsersHash.containsKey(reportingName))
            rawHash = (Hashtable) snmpUsersHash.get(reportingName);


      if (rawHash == null || rawHash.size() == 0)
        return;



      Enumeration keys;

      keys = rawHash.keys();
      while( keys.hasMoreElements() )
      {
         String ky = (String) keys.nextElement();
         ArrayList vals = (ArrayList) rawHash.get(ky);
         // size() > 5 requires indexes 0 to 5; a five-element row is skipped.
         if (vals != null && vals.size() > 5)
         {
           String suName = (String) vals.get(0);
           String suAuth = (String) vals.get(1);
           String suAlg = (String) vals.get(2);
           String suPriv = (String) vals.get(3);
           String suPrivAlg = (String) vals.get(4);
           String suGroup = (String) vals.get(5);


            // All six columns use the same rule: null or "" becomes "-", and any other string is
            // kept unchanged, including a single space.
            suName =  (suName== null ||  suName.length()<=0) ? "-" :  suName;
            suAuth =  (suAuth== null ||  suAuth.length()<=0) ? "-" :  suAuth;
            suAlg =  (suAlg== null ||  suAlg.length()<=0) ? "-" :  suAlg;
            suPriv =  (suPriv== null ||  suPriv.length()<=0) ? "-" :  suPriv;
            suPrivAlg =  (suPrivAlg== null ||  suPrivAlg.length()<=0) ? "-" :  suPrivAlg;
            suGroup =  (suGroup== null ||  suGroup.length()<=0) ? "-" :  suGroup;

            ArrayList aryList = new ArrayList();
            aryList.add(suName);
            aryList.add(suAuth);
            aryList.add(suAlg);
            aryList.add(suPriv);
            aryList.add(suPrivAlg);
            aryList.add(suGroup);
            // Rows come from a Hashtable enumeration, so measures are added in no guaranteed
            // order.
            addNewMeasure(ky, aryList);

          }
        }

    }
    catch( Exception ex)
    {
       // A failure such as a non-String entry stops the remaining rows, and rows already passed to
       // addNewMeasure are not removed here.
       configError = true;
    }


  }

  public static void main( String[] args)
  {
    Hashtable perSiteHash = new Hashtable();
    CtxNsSnmpUsers_cf users = new CtxNsSnmpUsers_cf(args);
    users.computeMeasures(perSiteHash);
  }

}
