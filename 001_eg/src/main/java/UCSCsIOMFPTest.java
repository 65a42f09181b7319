/*
 * Turns the entries held for the current reportingName into three numeric measures each, and
 * records nine text attributes per entry for detail rows. computeMeasures first calls the
 * inherited collectMetrics. It then takes this component's list from the inherited
 * equipmentChassisIOMFPHash and converts it with getValueAsHashtable into a table keyed by entry
 * id. Each entry's operState, ack and discovery strings are mapped to numbers by inherited helpers
 * and passed to addNewMeasure under a derived name. The text attributes go into the public
 * chassisIOModuleFPDDHash under that same name, and UCSCsIOMFPTest_DD finds detail data only after
 * computeMeasures has filled it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsIOMFPTest extends UCSTestBase {

	/**
	 * Maps a derived entry name to a nine-string list in the fixed order portId, slotId,
	 * chassisId, switchId, ifType, ifRole, type, transport, peerDn; UCSCsIOMFPTest_DD reads these
	 * by index, so any change to the order must be made in both classes.
	 */
	public Hashtable chassisIOModuleFPDDHash = new Hashtable();
	public UCSCsIOMFPTest(String [] args)
	{
		super(args);
		setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

	}

	/**
	 * Swaps in a new empty table rather than clearing the old instance, so code still holding the
	 * old reference keeps its contents.
	 */
	public void freeTest(){
	  chassisIOModuleFPDDHash = new Hashtable();

	}

	/**
	 * params is not read; all input comes from the inherited tables that collectMetrics fills.
	 */
	public void computeMeasures(Hashtable params)
    {
		try{
				
			 this.collectMetrics();
			 
			 ArrayList equpmentChassisIOMFPList = null;
			 Hashtable equpmentChassisIOMFPH = null;
			  
		     // With no list under reportingName, the checks below return without adding measures.
		     if (this.equipmentChassisIOMFPHash.containsKey(reportingName)){
		    	 equpmentChassisIOMFPList  = (ArrayList)this.equipmentChassisIOMFPHash.get(reportingName);
			 }
		     
		     if ((equpmentChassisIOMFPList != null) && (equpmentChassisIOMFPList.size() > 0)){
		    	 equpmentChassisIOMFPH = getValueAsHashtable(equpmentChassisIOMFPList);
		     }
		     // Returning here keeps whatever chassisIOModuleFPDDHash held from an earlier call,
		     // because the table is replaced only after this check.
		     if ((equpmentChassisIOMFPH == null) || (equpmentChassisIOMFPH.size() == 0)){
				  return;
		     }
		     // A new table on each call means names no longer reported also drop out of the
		     // display data.
		     chassisIOModuleFPDDHash = new Hashtable();
		     
		     String pluginModuleId = null;
			 String name = null;
			 // Hashtable key order is unspecified, so measures are added in no fixed order.
			 for (Enumeration items = equpmentChassisIOMFPH.keys();items.hasMoreElements();){
				   //Retrieve the Object
				   pluginModuleId = (String)items.nextElement();
				   if ((pluginModuleId == null) || (pluginModuleId.length() == 0)) continue;
				   Hashtable curChassisIOMFPH = (Hashtable)equpmentChassisIOMFPH.get(pluginModuleId);
				   if ( curChassisIOMFPH == null || curChassisIOMFPH.size() == 0) continue;
				   //Get the Attributes
				   String curOperState = (String) curChassisIOMFPH.get("operState");
				   String curAckInd    = (String) curChassisIOMFPH.get("ack");
				   String curDiscovery = (String) curChassisIOMFPH.get("discovery");
				   String curPortId = (String) curChassisIOMFPH.get("portId");
				   String curSlotId  = (String) curChassisIOMFPH.get("slotId");
				   String curChassisId = (String) curChassisIOMFPH.get("chassisId");
				   String curSwitchId = (String) curChassisIOMFPH.get("switchId");
				   String curIfType = (String) curChassisIOMFPH.get("ifType");
				   String curIfRole = (String) curChassisIOMFPH.get("ifRole");
				   String curType = (String) curChassisIOMFPH.get("type");
				   String curTransport = (String) curChassisIOMFPH.get("transport");
				   String curPeerDn = (String) curChassisIOMFPH.get("peerDn");

				   //Get Derived attribute values
				   //OperState
				   double operStateVal = getNetworkPortOperState(curOperState);
				   //ack
				   double ackVal = getEquipmentChassisConfigState(curAckInd);
				   //discovery
				   double discoveryVal = getEtherSatelliteConnDiscoveryState(curDiscovery);
				                     
				   name = pluginModuleId;
				   //Change name
				   int index = -1;
				   // Everything up to and including the first "/" is cut off, e.g. key "a/b/c"
				   // becomes name "b/c"; a key without "/" is used whole. Keys that differ only
				   // before the first "/" yield the same name, and the one processed last
				   // overwrites the display row.
				   if ((index = name.indexOf("/")) > -1){
					   	name = name.substring(index+1);
				   }
				                                  
				   // Each missing or empty attribute keeps its "-" default, so every display list
				   // holds nine non-null strings and a detail row shows "-" instead of a blank.
				   String portId = "-";
				   String slotId = "-";
				   String chassisId = "-";
				   String switchId = "-";
				   String ifType = "-";
				   String ifRole = "-";
				   String type = "-";
				   String transport = "-";
				   String peerDn = "-";
					                                     	
				   if ((curPortId != null)  && (curPortId.length() > 0)){
				  		portId = curPortId;
				   }
				   if ((curSlotId != null)  && (curSlotId.length() > 0)){
					    slotId = curSlotId;
				   }
				   if ((curChassisId != null)  && (curChassisId.length() > 0)){
					   	chassisId = curChassisId; 
				   }
				   if ((curSwitchId != null)  && (curSwitchId.length() > 0)){
					    switchId = curSwitchId;
				   }
				   if ((curIfType != null)  && (curIfType.length() > 0)){
					    ifType = curIfType;
				   }
				   if ((curIfRole != null)  && (curIfRole.length() > 0)){
					   	ifRole = curIfRole; 
				   }
				   if ((curType != null)  && (curType.length() > 0)){
					   	type = curType; 
				   }
				   if ((curTransport != null)  && (curTransport.length() > 0)){
				   		transport = curTransport;
				   }
				   if ((curPeerDn != null)  && (curPeerDn.length() > 0)){
				   		peerDn = curPeerDn;
				   }
				                                     
				   //Add Discovery Display data
				   ArrayList array = new ArrayList();  
				   array.add(portId); //0
				   array.add(slotId); //1
				   array.add(chassisId); //2
				   array.add(switchId);
				   array.add(ifType);
				   array.add(ifRole);
				   array.add(type);
				   array.add(transport);
				   array.add(peerDn);
				                                          
				   chassisIOModuleFPDDHash.put(name,array); 
				                                                                                     
				   //Fill up the Array
				   ArrayList valList = new ArrayList();
				   // Values are passed by position in the order operState, ack, discovery.
				   valList.add(new Double(operStateVal));
				   valList.add(new Double(ackVal));
				   valList.add(new Double(discoveryVal));
				                                        
				   // Called once per entry, so entries handled before an exception have already
				   // reached addNewMeasure when the catch block runs, and later ones are skipped.
				   addNewMeasure(name,valList);
			 }//End of for
           
		} catch (Exception e)
	    {
	         // Any failure, such as a ClassCastException from a key or value of an unexpected
	         // type, ends the loop; it is printed and logged against the inherited entity and not
	         // rethrown.
	         System.out.println("[UCSCsIOMFPTest] Exception occured while calling the computeMeasures : "
	                            +e);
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
