/*
 * Turns the SNMP group records collected for this component into configuration measures.
 * computeMeasures first calls the inherited collectMetrics. It then looks up this reportingName's
 * table in the inherited snmpGroupsHash, where each row key maps to an ArrayList of strings. Each
 * row with at least four entries is copied into a new four-column list, with null or blank fields
 * replaced by "-", and passed to addNewMeasure under the same key. Any exception sets the
 * inherited configError flag.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpGroups_cf
extends CtxNsConfigTestBase
{

  public CtxNsSnmpGroups_cf(String[] args)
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
      // The containsKey guard covers a reportingName that has no table; that case and an empty
      // table both end the call with no measures added.
      if (snmpGroupsHash != null && snmpGroupsHash.containsKey(reportingName))
            rawHash = (Hashtable) snmpGroupsHash.get(reportingName);


      if (rawHash == null || rawHash.size() == 0)
        return;



      Enumeration keys;

      keys = rawHash.keys();
      while( keys.hasMoreElements() )
      {
         String ky = (String) keys.nextElement();
         ArrayList vals = (ArrayList) rawHash.get(ky);
         // size() > 3 means indexes 0 to 3 exist; a three-element row is skipped rather than
         // throwing IndexOutOfBoundsException.
         if (vals != null && vals.size() > 3)
         {
           String sgName = (String) vals.get(0);
           String sgSecurity = (String) vals.get(1);
           String sgRead = (String) vals.get(2);
           String sgWrite = (String) vals.get(3);



            // Null and empty strings both become "-", so a name of "" is reported as "-".
            sgName =  (sgName== null ||  sgName.length()<=0) ? "-" :  sgName;
            sgSecurity =  (sgSecurity== null ||  sgSecurity.length()<=0) ? "-" :  sgSecurity;
            sgRead =  (sgRead== null ||  sgRead.length()<=0) ? "-" :  sgRead;
            sgWrite =  (sgWrite== null ||  sgWrite.length()<=0) ? "-" :  sgWrite;

            ArrayList aryList = new ArrayList();
            aryList.add(sgName);
            aryList.add(sgSecurity);
            aryList.add(sgRead);
            aryList.add(sgWrite);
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
    // Standalone entry point that builds the test from command-line args and runs one
    // computeMeasures pass with an empty parameter table.
    CtxNsSnmpGroups_cf groups = new CtxNsSnmpGroups_cf(args);
    groups.computeMeasures(perSiteHash);
  }

}
