/*
 * Produces numeric SSL certificate measures and keeps the raw rows for detailed diagnosis. Each
 * computeMeasures pass rebuilds ddHash. It reads the rows for reportingName from
 * sslCertificatesHash and, for each row with at least seven entries, stores the raw list in
 * ddHash. It also adds three Doubles: days to expiry, certificate status and state.
 * CtxNsSslCertTest_DD reads ddHash by key, and freeTest resets it. Failures are printed and
 * written to the error log instead of setting a flag.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSslCertTest
extends CtxNsTestBase
{

  /**
   * Maps each row key to its unmodified ArrayList; CtxNsSslCertTest_DD reads indexes 3 to 6 from
   * these lists.
   */
  public Hashtable ddHash = new Hashtable();

  public CtxNsSslCertTest(String[] args)
  {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
  }

  public void freeTest()
  {
    ddHash = new Hashtable();
  }

  public void computeMeasures(Hashtable params)
  {
    try
    {
      //perform following operations
      //-- collect data
      collectMetrics();

      // The reset happens before the early return, so rows from an earlier pass do not survive a
      // pass that collects nothing.
      ddHash = new Hashtable();
      // -- determine if there is data at all
      Hashtable rawHash = null;
      if (sslCertificatesHash != null && sslCertificatesHash.containsKey(reportingName))
          rawHash = (Hashtable) sslCertificatesHash.get(reportingName);


      if (rawHash == null || rawHash.size() == 0)
      {
        System.out.println("["+entity+"] sslCertHash is NULL or length is Zero. So return!");
        return;
        
      }



      Enumeration kys;

      kys = rawHash.keys();
      while( kys.hasMoreElements() )
      {
         String ky = (String) kys.nextElement();
      
         ArrayList vals = (ArrayList) rawHash.get(ky);
         // Seven entries are required, even though only indexes 0 to 2 are read here, because the
         // DD class later reads indexes 3 to 6 from the same list.
         if (vals != null && vals.size() >= 7)
         {
           Integer daysToExpire = (Integer)vals.get(0);
           String certStatus = (String)vals.get(1);
           String state = (String)vals.get(2);
           
           // -5 means unknown. A null days value, a status other than Valid or Expired (for
           // example "Revoked"), or a state other than Enabled or Disabled each report -5.
           double daysToExpireDouble = -5;
           double certStatusInt = -5;
           double stateInt = -5;

           if (daysToExpire !=  null) daysToExpireDouble =  daysToExpire.doubleValue();

           if (certStatus !=  null && certStatus.length()>0 )
           {
             // Matching ignores case: "VALID" gives 1 and "expired" gives 0.
             if (certStatus.equalsIgnoreCase("Valid")) certStatusInt=1;
             else if (certStatus.equalsIgnoreCase("Expired")) certStatusInt=0;
           }
           if (state !=  null && state.length()>0 )
           {
             if (state.equalsIgnoreCase("Enabled")) stateInt=1;
             else if (state.equalsIgnoreCase("Disabled")) stateInt=0;

           }

           ddHash.put(ky,vals);

           ArrayList aryList = new ArrayList();
           aryList.add(new Double(daysToExpireDouble));
           aryList.add(new Double(certStatusInt));
           aryList.add(new Double(stateInt));
            addNewMeasure(ky,aryList);            
          }
        }
    
    }
    catch( Exception ex)
    { 
      System.out.println("["+entity+"] Exception occured while calling the computeMeasures method "+ ex);
      String errorLog =  EgInstallInfo.getStackTraceAsString(ex);
      logToErrorFile( "ERROR", entity,errorLog);           
      ex.printStackTrace();
    }


  }

 

 
}
