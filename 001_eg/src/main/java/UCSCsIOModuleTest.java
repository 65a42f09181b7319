/*
 * Turns the entries held for the current reportingName into ten numeric measures each, combining
 * state attributes with optional temperature readings, and records eight text attributes per entry
 * for detail rows. computeMeasures calls the inherited collectMetrics, then fetches this
 * component's lists from equipmentChassisIOModuleHash and equipmentChassisIOModuleStatsHash and
 * converts each with getValueAsHashtable into tables keyed by object name. Each state entry finds
 * its readings under its own key with "/stats" appended. Numbers go to addNewMeasure under a
 * derived name, and the text list goes into the public chassisIOModuleDDHash under that same name
 * for UCSCsIOModuleTest_DD to read afterwards.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsIOModuleTest extends UCSTestBase {

	/**
	 * Maps a derived entry name to eight strings in the order id, model, side, chassisId,
	 * switchId, revision, serial, vendor; UCSCsIOModuleTest_DD reads them by index 0 to 7, so both
	 * classes must change together.
	 */
	public Hashtable chassisIOModuleDDHash = new Hashtable();

	public UCSCsIOModuleTest(String [] args)
	{
		super(args);
		setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

	}

	/**
	 * Replaces the display table with a new empty instance; the old instance is not cleared.
	 */
	public void freeTest(){
	  chassisIOModuleDDHash = new Hashtable();
	}

	/**
	 * params is not read; input comes from the inherited tables that collectMetrics fills.
	 */
	public void computeMeasures(Hashtable params)
    {
		try{
				
			 this.collectMetrics();
			 
			 ArrayList equpmentChassisIOModuleList = null;
			 ArrayList chassisIOModuleStatsList = null;
			 
			 Hashtable equpmentChassisIOModuleH = null;
			 Hashtable equpmentChassisIOModuleSH = null;
			  
		     if (this.equipmentChassisIOModuleHash.containsKey(reportingName)){
		    	 equpmentChassisIOModuleList  = (ArrayList)this.equipmentChassisIOModuleHash.get(reportingName);
			 }
		     
		     if (this.equipmentChassisIOModuleStatsHash.containsKey(reportingName)){
		    	 chassisIOModuleStatsList  = (ArrayList)this.equipmentChassisIOModuleStatsHash.get(reportingName);
			 }
		     
		     if ((equpmentChassisIOModuleList != null) && (equpmentChassisIOModuleList.size() > 0)){
		    	 equpmentChassisIOModuleH = getValueAsHashtable(equpmentChassisIOModuleList);
		     }
		     
		     // The readings table is optional: when it is absent, equpmentChassisIOModuleSH stays
		     // null and every entry falls back to empty temperature strings.
		     if ((chassisIOModuleStatsList != null) && (chassisIOModuleStatsList.size() > 0)){
		    	 equpmentChassisIOModuleSH = getValueAsHashtable(chassisIOModuleStatsList);
		     }
		     
		     // Only a missing state table stops the method, and it stops before
		     // chassisIOModuleDDHash is replaced, so the previous display data stays.
		     if ((equpmentChassisIOModuleH == null) || (equpmentChassisIOModuleH.size() == 0)){
				  return;
		     }
		     
		     // A new table on each call drops names that are no longer reported.
		     chassisIOModuleDDHash = new Hashtable();
		     String objectDN = null;
		     String name = null;
		     
			 // Iteration follows Hashtable key order, which is unspecified.
			 for (Enumeration items = equpmentChassisIOModuleH.keys();items.hasMoreElements();){
				   //Retrieve the Object
				    objectDN = (String)items.nextElement();
				    
				    if ((objectDN == null) || (objectDN.length() == 0)) continue;
				    
				    Hashtable curChassisIoModuleH = (Hashtable)equpmentChassisIOModuleH.get(objectDN);
				    
				    if ( curChassisIoModuleH == null || curChassisIoModuleH.size() == 0) continue;
				    
				    String curConfigState = (String) curChassisIoModuleH.get("configState");
				    String curPerfState = (String) curChassisIoModuleH.get("perf");
				    String curPresenceState = (String) curChassisIoModuleH.get("presence");
				    String curThermalState = (String) curChassisIoModuleH.get("thermal");
				    String curOperState = (String) curChassisIoModuleH.get("operState");
				    String curOperabilityState = (String) curChassisIoModuleH.get("operability");
				    String curVoltageState = (String) curChassisIoModuleH.get("voltage");
				    String curPowerState = (String) curChassisIoModuleH.get("power");
				    // The "id" and "side" attributes feed the first and third display columns.
				    String moduleId   = (String) curChassisIoModuleH.get("id");
				    String side   = (String) curChassisIoModuleH.get("side");
				    String chassisId   = (String) curChassisIoModuleH.get("chassisId");
				    String switchId   = (String) curChassisIoModuleH.get("switchId");
				    String curModel   = (String) curChassisIoModuleH.get("model");
					String curSerial   = (String) curChassisIoModuleH.get("serial");
					String curRevision   = (String) curChassisIoModuleH.get("revision");
					String curVendor   = (String) curChassisIoModuleH.get("vendor");
					
					// These defaults are used when no readings entry matches; if the entry exists
					// but lacks a key, get returns null, and getDoubleValue receives that null.
					String ambientTempStr = "";
					String tempStr = "";
					
					// Readings are matched by key, e.g. a state entry "a/b" pairs with the
					// readings entry "a/b/stats".
					if (equpmentChassisIOModuleSH != null && 
							equpmentChassisIOModuleSH.containsKey(objectDN+"/stats")){
						Hashtable tempH = (Hashtable)equpmentChassisIOModuleSH.get(objectDN+"/stats");
						if (tempH!= null && tempH.size() > 0){
							ambientTempStr = (String)tempH.get("ambientTemp");
							tempStr = (String)tempH.get("temp");
						}
					}
					
					
			
					//Get Attribute values
					//configState
					double configStateVal = getEquipmentChassisConfigState(curConfigState);
					//operState
					double operStateVal = getEquipmentOperabilityState(curOperState);
					//operability
					double operabilityVal = getEquipmentOperabilityState(curOperabilityState);
					//presence
					double presenceVal = getEquipmentPresenceState(curPresenceState);
					//thermal
					double thermalVal = getEquipmentSensorThresholdStatus(curThermalState);
					//power
					double powerVal = getEquipmentPowerState(curPowerState);
					//perf
					double perfVal = getEquipmentSensorThresholdStatus(curPerfState);
					//voltage 
					double voltageVal = getEquipmentSensorThresholdStatus(curVoltageState);
					//ambientTemp
					double ambientTempVal = getDoubleValue(ambientTempStr);
					//temp 
					double tempVal = getDoubleValue(tempStr);
					
					name = objectDN;
					int index = -1;
					// The part after the first "/" becomes the instance name, e.g. "a/b/c" becomes
					// "b/c"; keys without "/" are used whole. Keys that are equal after the cut
					// share one name, and the one processed last overwrites the display row.
					if ((index = name.indexOf("/")) > -1){
						name = name.substring(index+1);
					}
					
					//Add to the DD
					String idStr = "-";
					String modelStr = "-";
					String sideStr = "-";
					String chassisIdStr = "-";
					String switchIdStr = "-";
					String revisionStr = "-";
					String serialStr = "-";
					String vendorStr = "-";
					
					// Each missing or empty attribute keeps its "-" default, so the display list
					// always holds eight non-null strings.
					if (moduleId!= null && moduleId.length() > 0){
						idStr = moduleId;
					}
					
					if (curModel!= null && curModel.length() > 0){
						modelStr = curModel;
					}
					
					if (side!= null && side.length() > 0){
						sideStr = side;
					}
					if (chassisId!= null && chassisId.length() > 0){
						chassisIdStr = chassisId;
					}
					if (switchId!= null && switchId.length() > 0){
						switchIdStr = switchId;
					}
					
					if (curRevision!= null && curRevision.length() > 0){
						revisionStr = curRevision;
					}
					
					if (curSerial!= null && curSerial.length() > 0){
						serialStr = curSerial;
					}
					
					if (curVendor!= null && curVendor.length() > 0){
						vendorStr = curVendor;
					}
					
					ArrayList idPwrDispl = new ArrayList();
					idPwrDispl.add(idStr); //0
					idPwrDispl.add(modelStr);//1
					idPwrDispl.add(sideStr);//2
					idPwrDispl.add(chassisIdStr);//3
					idPwrDispl.add(switchIdStr);//4
					idPwrDispl.add(revisionStr);//5
					idPwrDispl.add(serialStr);//6
					idPwrDispl.add(vendorStr);//7
					
					chassisIOModuleDDHash.put(name,idPwrDispl);
					
                    //Fill up the Array
                    ArrayList valList = new ArrayList();
                    // The ten values are positional: configState, operState, operability,
                    // presence, thermal, power, perf, voltage, ambientTemp, temp.
                    valList.add(new Double(configStateVal));
                    valList.add(new Double(operStateVal));
                    valList.add(new Double(operabilityVal));
                    valList.add(new Double(presenceVal));
                    valList.add(new Double(thermalVal));
                    valList.add(new Double(powerVal));
                    valList.add(new Double(perfVal));
                    valList.add(new Double(voltageVal));
                    valList.add(new Double(ambientTempVal));
                    valList.add(new Double(tempVal));
					
                    // Called once per entry, so entries handled before an exception keep their
                    // measures and later entries are skipped.
                    addNewMeasure(name,valList);
			 }
		}
        catch (Exception e)
        {
           // A failure anywhere, including a bad cast of a table key or value, ends the loop; it
           // is printed, logged against the inherited entity and not rethrown.
           System.out.println("[UCSCsIOModuleTest] Exception occured while calling the computeMeasures method " + e);
		   String logStackTraceAsString = EgInstallInfo.getStackTraceAsString(e);
		   logToErrorFile("ERROR", entity, logStackTraceAsString);
		   e.printStackTrace();


        }


    }


    /**
     * Empty entry point; running the class directly does nothing.
     */
    public static void main(String[] args)
    {
    }
}
