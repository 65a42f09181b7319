/*
 * Turns the blade-server entries stored for this reportingName into one eighteen-value measure row
 * and one ten-field descriptive record per server. computeMeasures calls collectMetrics(),
 * converts the inherited server list with getValueAsHashtable, and walks it by DN. Nine status
 * strings go through the inherited compute and equipment state mappers, and nine memory and count
 * strings go through getDoubleValue. The row goes to addNewMeasure under a trimmed display DN.
 * That DN also keys chassisServersDDHash, which UCSCsServerTest_DD reads through fromTest and
 * splits by index, so the field order must match in both classes.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsServerTest extends UCSTestBase {
	
	/**
	 * Maps each display DN to a list of ten strings. It is replaced on each run that finds servers
	 * and emptied by freeTest, after which the detail handler returns without uploading.
	 */
	public Hashtable chassisServersDDHash = new Hashtable();
	
    public UCSCsServerTest(String[] args) {
        super(args);    
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
    
    public void freeTest() {
    	chassisServersDDHash = new Hashtable();
    }

    public void computeMeasures(Hashtable obj) {

		try{
			
			// Called first on every run, ahead of reading the inherited table keyed by
			// reportingName.
			collectMetrics();
			
	    	ArrayList chassisServersList= null;
	    	if(equipmentChassisServersHash.containsKey(reportingName)){
	    		chassisServersList = (ArrayList) equipmentChassisServersHash.get(reportingName);
	    	}
	    	
	    	Hashtable chassisServers = null;
	    	if(chassisServersList!=null && chassisServersList.size()>0){
	    		chassisServers = getValueAsHashtable(chassisServersList);
	    	}
	    	
	    	// With no servers the method returns before the detail table is replaced, so the table
	    	// keeps the previous run's records.
	    	if(chassisServers == null || chassisServers.size()== 0){
	    		return;
	    	}
	    	
	    	// A new table on each run, so servers gone since the last run lose their detail
	    	// record.
	    	chassisServersDDHash = new Hashtable();
			
			String clientId = null;
			String dn = null;
			double operState = 0;
			double adminState = 0;
			double association = 0;
			double availability = 0;
			double checkPoint = 0;
			double discovery = 0;
			double operability = 0;
			double operPower = 0;
			double presence = 0;
			double availableMemory = 0;
			double totalMemory = 0;
			double numOfCpus = 0;
			double numOfCores = 0;
			double numOfCoresEnabled = 0;
			double numOfThreads = 0;
			double numOfAdaptors = 0;
			double numOfEthHostIfs = 0;
			double numOfFcHostIfs = 0;
	    	
	    	Enumeration elements = chassisServers.keys();
	    	while(elements.hasMoreElements()){
	    		dn = (String) elements.nextElement();
	    		
	    		// Blank DNs and empty attribute tables are skipped, so they produce neither a row
	    		// nor a record.
	    		if(dn == null || dn.length()==0) continue;
	    		
	    		Hashtable chassisServerChild = (Hashtable) chassisServers.get(dn);	    		
	    		if(chassisServerChild == null || chassisServerChild.size()==0) continue;
	    		
	    		String operStateStr = (String) chassisServerChild.get("operState");
	    		String adminStateStr = (String) chassisServerChild.get("adminState");
	    		String associationStr = (String) chassisServerChild.get("association");
	    		String availabilityStr = (String) chassisServerChild.get("availability");
	    		String checkPointStr = (String) chassisServerChild.get("checkPoint");
	    		String discoveryStr = (String) chassisServerChild.get("discovery");
	    		String operabilityStr = (String) chassisServerChild.get("operability");
	    		String operPowerStr = (String) chassisServerChild.get("operPower");
	    		String presenceStr = (String) chassisServerChild.get("presence");
	    		String availableMemoryStr = (String) chassisServerChild.get("availableMemory");
	    		String totalMemoryStr = (String) chassisServerChild.get("totalMemory");
	    		String numOfCpusStr = (String) chassisServerChild.get("numOfCpus");
	    		String numOfCoresStr = (String) chassisServerChild.get("numOfCores");
	    		String numOfCoresEnabledStr = (String) chassisServerChild.get("numOfCoresEnabled");
	    		String numOfThreadsStr = (String) chassisServerChild.get("numOfThreads");
	    		String numOfAdaptorsStr = (String) chassisServerChild.get("numOfAdaptors");
	    		String numOfEthHostIfsStr = (String) chassisServerChild.get("numOfEthHostIfs");
	    		String numOfFcHostIfsStr = (String) chassisServerChild.get("numOfFcHostIfs");
				
				String slotId = (String) chassisServerChild.get("slotId");
				String chassisId = (String) chassisServerChild.get("chassisId");
				String model = (String) chassisServerChild.get("model");
				String revision = (String) chassisServerChild.get("revision");
				String serial = (String) chassisServerChild.get("serial");
				String vendor = (String) chassisServerChild.get("vendor");
				String name = (String) chassisServerChild.get("name");
				String uuid = (String) chassisServerChild.get("uuid");
				String assignedToDn = (String) chassisServerChild.get("assignedToDn");
				String originalUuid = (String) chassisServerChild.get("originalUuid");
				 
				 
	    		// Most statuses have their own mapper. operability and operPower use the equipment
	    		// mappers that the power-supply test also uses, and presence goes through the
	    		// slot-state mapper.
	    		operState = getComputeOperState(operStateStr);	
	    		adminState = getComputeAdminState(adminStateStr);	
	    		association = getComputeAssociateState(associationStr);	
	    		availability = getComputeAvailState(availabilityStr);	
	    		checkPoint = getComputeCheckPointState(checkPointStr);	
	    		discovery = getComputeDiscoveryState(discoveryStr);	
	    		operability = getEquipmentOperabilityState(operabilityStr);	
	    		operPower = getEquipmentPowerState(operPowerStr);	
	    		presence = getComputeSlotState(presenceStr);	
	    		
	    		// There is no separate stats table here: memory and counts come from the same
	    		// attribute table as the states.
	    		availableMemory = getDoubleValue(availableMemoryStr); 
	    		totalMemory = getDoubleValue(totalMemoryStr); 
	    		numOfCpus = getDoubleValue(numOfCpusStr); 
	    		numOfCores = getDoubleValue(numOfCoresStr); 
	    		numOfCoresEnabled = getDoubleValue(numOfCoresEnabledStr); 
	    		numOfThreads = getDoubleValue(numOfThreadsStr); 
	    		numOfAdaptors = getDoubleValue(numOfAdaptorsStr); 
	    		numOfEthHostIfs = getDoubleValue(numOfEthHostIfsStr); 
	    		numOfFcHostIfs = getDoubleValue(numOfFcHostIfsStr); 

	    		
	    		// Modify the DN for GUI display
	    		if(dn.indexOf("/")>-1){
	    			// Keeps the text after the first slash, so "sys/chassis-1/blade-3" becomes
	    			// "chassis-1/blade-3". A DN with no slash is used as is.
	    			dn = dn.substring(dn.indexOf("/")+1);
	    		}
				ArrayList DD_HashRecord = new ArrayList();
				
				// Null or empty identity fields become "-", so each of the ten positions holds
				// text.
				slotId = (slotId!=null && slotId.length()>0) ? slotId: "-";
				chassisId = (chassisId!=null && chassisId.length()>0) ? chassisId: "-";
				model = (model!=null && model.length()>0) ? model: "-";
				revision = (revision!=null && revision.length()>0) ? revision: "-";
				serial = (serial!=null && serial.length()>0) ? serial: "-";
				vendor = (vendor!=null && vendor.length()>0) ? vendor: "-";
				name = (name!=null && name.length()>0) ? name: "-";
				uuid = (uuid!=null && uuid.length()>0) ? uuid: "-";
				assignedToDn = (assignedToDn!=null && assignedToDn.length()>0) ? assignedToDn: "-";
				originalUuid = (originalUuid!=null && originalUuid.length()>0) ? originalUuid: "-";

				
				// Order matters: UCSCsServerTest_DD reads slotId at index 0 through originalUuid
				// at index 9 and skips records shorter than ten.
				DD_HashRecord.add(slotId);
				DD_HashRecord.add(chassisId);
				DD_HashRecord.add(model);
				DD_HashRecord.add(revision);
				DD_HashRecord.add(serial);
				DD_HashRecord.add(vendor);
				DD_HashRecord.add(name);
				DD_HashRecord.add(uuid);
				DD_HashRecord.add(assignedToDn);
				DD_HashRecord.add(originalUuid);

				// If two raw DNs trim to the same text, put keeps the one enumerated later.
				chassisServersDDHash.put(dn, DD_HashRecord);
				
				ArrayList addNewMeasureParams = new ArrayList(); 
	    		// Eighteen values: nine mapped states, then the memory, CPU, core, thread, adaptor
	    		// and host-interface figures, passed to addNewMeasure by position.
	    		addNewMeasureParams.add(new Double(operState));	
	    		addNewMeasureParams.add(new Double(adminState));	
	    		addNewMeasureParams.add(new Double(association));	
	    		addNewMeasureParams.add(new Double(availability));	
	    		addNewMeasureParams.add(new Double(checkPoint));	
	    		addNewMeasureParams.add(new Double(discovery));	
	    		addNewMeasureParams.add(new Double(operability));	
	    		addNewMeasureParams.add(new Double(operPower));	
	    		addNewMeasureParams.add(new Double(presence));
	    		addNewMeasureParams.add(new Double(availableMemory));
	    		addNewMeasureParams.add(new Double(totalMemory));
	    		addNewMeasureParams.add(new Double(numOfCpus));
	    		addNewMeasureParams.add(new Double(numOfCores));
	    		addNewMeasureParams.add(new Double(numOfCoresEnabled));
	    		addNewMeasureParams.add(new Double(numOfThreads));
	    		addNewMeasureParams.add(new Double(numOfAdaptors));
	    		addNewMeasureParams.add(new Double(numOfEthHostIfs));
	    		addNewMeasureParams.add(new Double(numOfFcHostIfs));
	    		
				addNewMeasure(dn,addNewMeasureParams);
	    	}
			
		}catch(Exception ex){
            // A failure anywhere ends the run. Servers not yet reached get no row or record, while
            // records already put remain.
            System.out.println("[UCSCsServerTest] Exception occured while calling the computeMeasures method " + ex);
            String errMsg = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR",entity,errMsg);
            ex.printStackTrace();
			return;
		}
    }
 
    public static void main(String args[]) {
    }
}
