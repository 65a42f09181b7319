/*
 * Converts the SNMP trap destination records collected for this component into seven-column
 * configuration measures. collectMetrics runs first, then the rows for reportingName are read from
 * snmpTrapsHash. Every column is a string except the version at index 3, which is an Integer. Null
 * or empty strings become "-", the version becomes its decimal text or "-", and each resulting
 * list goes to addNewMeasure under the row's key. Any exception sets configError and stops the
 * remaining rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSnmpTraps_cf
extends CtxNsConfigTestBase
{

  public CtxNsSnmpTraps_cf(String[] args)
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
      if (snmpTrapsHash != null && snmpTrapsHash.containsKey(reportingName))
            rawHash = (Hashtable) snmpTrapsHash.get(reportingName);


      if (rawHash == null || rawHash.size() == 0)
        return;


      Enumeration keys;

      keys = rawHash.keys();
      while( keys.hasMoreElements() )
      {
         String ky = (String) keys.nextElement();
         ArrayList vals = (ArrayList) rawHash.get(ky);
         // size() > 6 means seven entries, indexes 0 to 6; shorter rows are skipped.
         if (vals != null && vals.size() > 6)
         { 
           String destIp = (String) vals.get(0);
           String srcIp = (String) vals.get(1);
           String destipType = (String) vals.get(2);
           // A non-Integer value here throws ClassCastException, which ends the loop and is caught
           // below.
           Integer version = (Integer) vals.get(3);
           String community = (String) vals.get(4);
           String milliSec = (String) vals.get(5);
           String clock = (String) vals.get(6);


           destIp = (destIp== null ||  destIp.length()<=0) ? "-" : destIp; 
           srcIp = (srcIp== null ||  srcIp.length()<=0) ? "-" : srcIp; 
           destipType = (destipType== null ||  destipType.length()<=0) ? "-" : destipType; 

           // -5 marks an unknown version. For example, version 2 gives "2", while null or any
           // negative value gives "-".
           int vert = -5; 
           if (version != null ) vert = version.intValue();
           String versStr  = "-";
           if (vert >= 0 ) versStr = vert + "";

           community = (community== null ||  community.length()<=0) ? "-" : community; 
           milliSec = (milliSec== null ||  milliSec.length()<=0) ? "-" : milliSec; 
           clock = (clock== null ||  clock.length()<=0) ? "-" : clock; 


            // Output order matches the input indexes, so the version string stays at position 3.
            ArrayList aryList = new ArrayList();
            aryList.add(destIp);
            aryList.add(srcIp);
            aryList.add(destipType);
            aryList.add(versStr);
            aryList.add(community);
            aryList.add(milliSec);
            aryList.add(clock);

            addNewMeasure(ky, aryList);
            
          }
        }

    }
    catch(Exception ex)
    {
      configError = true;
    }


  }

  public static void main( String[] args)
  {
    Hashtable perSiteHash = new Hashtable();
    CtxNsSnmpTraps_cf traps = new CtxNsSnmpTraps_cf(args);
    traps.computeMeasures(perSiteHash);
  }

}
