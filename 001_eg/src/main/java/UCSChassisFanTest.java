/*
 * Reports eight numeric measures for each chassis fan of the reporting host and keeps its
 * descriptive fields for the detail report. collectMetrics fills the inherited equipment tables;
 * fan records and their stats records for reportingName are turned into tables keyed by each fan's
 * distinguished name. For each fan, state strings are mapped to numbers by base-class helpers, and
 * speed comes from the stats record keyed by the fan's name plus "/stats". The descriptive fields
 * go into chassisFanDDHash under the shortened name that UCSChassisFanTest_DD later looks up.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSChassisFanTest extends UCSTestBase
{
  /**
   * Shortened fan name to [id, model, module, revision, serial, tray, vendor], with "-" for
   * missing values; UCSChassisFanTest_DD reads these by index.
   */
  public  Hashtable chassisFanDDHash = new Hashtable();   

  public UCSChassisFanTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;    
  }

  public void freeTest() {    
    chassisFanDDHash = new Hashtable();   
  }

  public void computeMeasures(Hashtable params) {

    try {  
  
      collectMetrics(); 
      
      ArrayList chassisFanData = null;
      ArrayList chassisFanStatsData = null;

      // Both tables are keyed by reporting name; a missing entry leaves the data null.
      if (equipmentChassisFanHash.containsKey(reportingName))
        chassisFanData = (ArrayList) equipmentChassisFanHash.get(reportingName);

      if (equipmentChassisFanStatsHash.containsKey(reportingName))
        chassisFanStatsData = (ArrayList) equipmentChassisFanStatsHash.get(reportingName);
        
      Hashtable chassisFanDataHash = null;
      Hashtable chassisFanStatsDataHash = null;
      
      if((chassisFanData != null) && (chassisFanData.size() > 0))
      	chassisFanDataHash = getValueAsHashtable(chassisFanData);
      	
      if((chassisFanStatsData != null) && (chassisFanStatsData.size() > 0))
      	chassisFanStatsDataHash = getValueAsHashtable(chassisFanStatsData);

      // With no fan data, the method returns before chassisFanDDHash is replaced, so the previous
      // poll's details remain.
      if ((chassisFanDataHash == null) || (chassisFanDataHash.size() == 0))
        return;

	/*Up to here data for the chassis fans is fetched. Now 
	it is collated for further processing*/

 	chassisFanDDHash = new Hashtable();      	      
      
      ArrayList temp = null;
      Hashtable chassisFanDetailHash = null;
      Hashtable chassisFanDetailStatsHash = null;
      Enumeration dNameKeys = chassisFanDataHash.keys();

      while (dNameKeys.hasMoreElements())  
      {
        String chassisFanDName = (String) dNameKeys.nextElement();
        if((chassisFanDName == null) || (chassisFanDName.length() == 0))
        	continue;
        
        chassisFanDetailHash = (Hashtable) chassisFanDataHash.get(chassisFanDName);
       
        // Fans with no attributes get neither a detail entry nor a measure.
        if((chassisFanDetailHash == null) || (chassisFanDetailHash.size() == 0))
        	continue;
        
        String id = (String) chassisFanDetailHash.get("id");
        String model = (String) chassisFanDetailHash.get("model");
        String module = (String) chassisFanDetailHash.get("module");
        String operState = (String) chassisFanDetailHash.get("operState");
        String operability = (String) chassisFanDetailHash.get("operability");
        String perf = (String) chassisFanDetailHash.get("perf");
        String power = (String) chassisFanDetailHash.get("power");
        String presence = (String) chassisFanDetailHash.get("presence");
        String revision = (String) chassisFanDetailHash.get("revision");
        String serial = (String) chassisFanDetailHash.get("serial");
        String thermal = (String) chassisFanDetailHash.get("thermal");
        String tray = (String) chassisFanDetailHash.get("tray");
        String voltage = (String) chassisFanDetailHash.get("voltage");
        String vendor = (String) chassisFanDetailHash.get("vendor");
        
        // Stays empty when there is no matching stats record.
        String speed = "";
        
        // Stats are found by the fan's full name with "/stats" appended.
        if((chassisFanStatsDataHash != null) && chassisFanStatsDataHash.containsKey(chassisFanDName + "/stats"))
        {
        	chassisFanDetailStatsHash = (Hashtable) chassisFanStatsDataHash.get(chassisFanDName + "/stats");
        	
        	if((chassisFanDetailStatsHash != null) && (chassisFanDetailStatsHash.size() > 0))
        	{
        		speed = (String) chassisFanDetailStatsHash.get("speed");
        	}
        }
        
        // Converting Different String Type Values to Double Values stating their State
        double operStat = getEquipmentOperabilityState(operState);
        // Operational state and operability go through the same mapping.
        double operableStat = getEquipmentOperabilityState(operability); 
        double perfStat = getEquipmentSensorThresholdStatus(perf);
        double powerStat = getEquipmentPowerState(power);
        double presenceStat = getEquipmentPresenceState(presence);
        double thermalStat = getEquipmentSensorThresholdStatus(thermal);
        double voltageStat = getEquipmentSensorThresholdStatus(voltage);
        double speedVal = getDoubleValue(speed);
        
        //converting the chassisFan Dn to the more user intuitive representation by parsing the required data
        if(chassisFanDName.indexOf("/") > -1)
        	chassisFanDName = chassisFanDName.substring(chassisFanDName.indexOf("/") + 1);
          
        temp = new ArrayList();

        // Missing or empty fields become "-" so the detail line always has seven values.
        id = (id != null) && (id.length() > 0) ? id : "-";
        model = (model != null) && (model.length() > 0) ? model : "-";
        module = (module != null) && (module.length() > 0) ? module : "-";
        revision = (revision != null) && (revision.length() > 0) ? revision : "-";
        serial = (serial != null) && (serial.length() > 0) ? serial : "-";
        tray = (tray != null) && (tray.length() > 0) ? tray : "-";
        vendor = (vendor != null) && (vendor.length() > 0) ? vendor : "-";
        
        // This order must match the indexes 0 to 6 read in UCSChassisFanTest_DD.
        temp.add(id);
        temp.add(model);
        temp.add(module);
        temp.add(revision);
        temp.add(serial);
        temp.add(tray);
        temp.add(vendor);        
        
        chassisFanDDHash.put(chassisFanDName, temp);
        
        temp = new ArrayList();
        // Measure order: operState, operability, perf, power, presence, thermal, voltage, speed.
        temp.add(new Double(operStat));
        temp.add(new Double(operableStat));
        temp.add(new Double(perfStat));
        temp.add(new Double(powerStat));
        temp.add(new Double(presenceStat));
        temp.add(new Double(thermalStat));
        temp.add(new Double(voltageStat));
        temp.add(new Double(speedVal));
        addNewMeasure(chassisFanDName, temp);
      }
    } 
    catch(Exception e) {
        // An exception ends the loop; measures already added for earlier fans stay added.
        System.out.println("[UCSChassisFanTest] Exception occured while calling the computeMeasures method " + e);
        String stkTrc = EgInstallInfo.getStackTraceAsString(e);
        logToErrorFile("ERROR",entity,stkTrc);
        e.printStackTrace();        
        return;
    }  
  }

  public static void main(String[] args) {
  }
}
