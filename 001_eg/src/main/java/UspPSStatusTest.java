/*
 * Collects one status value per power supply instance over SNMP by walking an index column, a name
 * column and a status column, then joining them on the row index. computeMeasures reads the index
 * column itself and loads the other two columns through getStringFromSnmp. For each index that has
 * both a name and a status, it reports one value keyed by the name. It also records the raw status
 * and a message from the tests ini file in ddDeviceSts and ddDeviceMsg, which UspPSStatusTest_DD
 * reads after the run.
 */
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class UspPSStatusTest extends EgSnmpGenericTest {
 
  private static String indexOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.1";
  private static String nameOid = ".1.3.6.1.4.1.116.5.11.4.1.1.5.1.2"; //Instance name
  /**
   * The status column differs from the fan test's; the index and name columns are the same.
   */
  private static String deviceOid = ".1.3.6.1.4.1.116.5.11.4.1.1.6.1.6"; //Device status
  
  /**
   * Keyed by instance name and refilled on each computeMeasures call; they stay null before the
   * first call.
   */
  public Hashtable ddDeviceSts = null;
  public Hashtable ddDeviceMsg = null;
  
  /**
   * Stays null when the ini file is missing or empty, and every message then falls back to "-".
   */
  IniFile hitUspIni = null;
  
  
  public UspPSStatusTest( String[] args ) {
    
    super( args );
    setMeasureCount(1);
    File iniFile  = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
    if(iniFile.exists() && iniFile.length() > 0) {
      hitUspIni = new IniFile( EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini" );
    } else {
      logToErrorFile( "Error:", "UspPSStatusTest.Constructor", "eGurkha/agent/config/eg_tests.ini file not found or empty");
    }
  }

  public void freeTest() {
    
    // New tables on each cycle, so instances missing from this run leave no stale rows.
    ddDeviceSts = new Hashtable();
    ddDeviceMsg = new Hashtable();
  }

  public void computeMeasures( Hashtable params ) {
    
    Hashtable indexHash = new Hashtable();
    Hashtable nameHash = new Hashtable();
    Hashtable deviceHash = new Hashtable();
    
    freeTest();
    
    try {
      
      //Get data from snmp get for Indices
      if( !runSnmpCmdForOid( indexOid ) || (lhs == null || lhs.length == 0)) {
        // An empty index walk ends the cycle with empty detail tables.
        return;
      }
      
      //Set data into IndexHash
      for(int i=0; i<lhs.length; i++) {
        // lhs and rhs are parallel arrays read right after runSnmpCmdForOid, and the lhs entries
        // become the join key.
        indexHash.put(lhs[i], rhs[i]);
      }
      
      nameHash = getStringFromSnmp( nameOid );
      
      deviceHash = getStringFromSnmp( deviceOid );
      
      //Fill the required measure hashes..
      
      String indexVal = "";
      String frMsg = "";
      String nameVal = "";
      String devVal = "";
      String measureVal = "";
      String ddKey = "";

      for(Enumeration indx = indexHash.keys(); indx.hasMoreElements();) {
        indexVal = (String)indx.nextElement();
        frMsg = (String)indexHash.get(indexVal);
        
        nameVal = (String)nameHash.get(indexVal);
        
        // A row with no instance name or no device status is skipped, so the remaining rows
        // are still processed.
        if( nameVal == null || deviceHash.get(indexVal) == null )
          continue;
        devVal = ((String)deviceHash.get(indexVal)).trim();
        // A status above 1 reports 0, and 0 or 1 reports itself; for example, "2" gives 0 while
        // ddDeviceSts keeps "2". Non-numeric text throws and ends the loop through the outer
        // catch.
        if( Integer.parseInt( devVal ) > 1 )
          measureVal = "0";
        else
          measureVal = devVal;
        
        // Each raw status code selects its own message entry in the TestName_Measure_DD section.
        ddKey = "HitachiUspSnmp:"+devVal;
        frMsg = null;
        String tmpSts = devVal;
        
        try {
          if( hitUspIni != null )
            frMsg = hitUspIni.getValue("TestName_Measure_DD", ddKey);
          if(frMsg == null)
            frMsg = "-";
        }catch(Exception e) {
          logToErrorFile( "Error:", "UspPSStatusTest.computeMeasures", e.toString());
        }

              
        List measureList = new ArrayList();
        measureList.add(new Double(measureVal));
        // One value per instance, matching setMeasureCount(1).
        addNewMeasure(nameVal, measureList);

        ddDeviceSts.put( nameVal, tmpSts );
        ddDeviceMsg.put( nameVal, frMsg );

      }
      
    } catch( Exception e ) {
      logToErrorFile( "Error:", "UspPSStatusTest.computeMeasures", e.toString());
    }
    
  }
  
  
  /**
   * Maps row index to trimmed value for one column. The map is empty when the walk fails or is
   * empty, and null if reading the rows throws.
   */
  private Hashtable getStringFromSnmp( String oidToRun ) {
      
      Hashtable hash = new Hashtable();
      
      if( !runSnmpCmdForOid( oidToRun ) || (lhs == null || lhs.length == 0)) {
        return hash;
      }
      
      try {
        
        for(int i=0; i<lhs.length; i++) {
          
          String inputVal = rhs[i].trim();
          hash.put(lhs[i], inputVal);      
        }
        
      }catch(Exception e){
        logToErrorFile( "Error:", "UspPSStatusTest.getStringFromSnmp", e.toString());
        hash = null;
      }
      
      return hash;
  }
  
  public static void main(String[] args) {

      // Runs one collection cycle with an empty parameter table.
      UspPSStatusTest test = new UspPSStatusTest( args );
      Hashtable uInput = new Hashtable();

      test.computeMeasures(uInput);
  }
}
