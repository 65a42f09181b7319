/*
 * Builds per-port operational-state measures and drill-down rows for the reportingName entry of
 * equipmentChassisIOMBPHash. computeMeasures first calls collectMetrics, then converts that entry
 * through getValueAsHashtable into port records. For each record it adds one measure from
 * getNetworkPortOperState and one nine-field row in chassisIOModuleBPDDHash, both under the same
 * shortened port key. UCSCsIOMBPTest_DD reads chassisIOModuleBPDDHash by that key, so it sees only
 * rows from the latest computeMeasures run.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class UCSCsIOMBPTest extends UCSTestBase 
{
   
    // Drill-down details per port, keyed by the port name shown in the DD
    public Hashtable chassisIOModuleBPDDHash = new Hashtable();
    public UCSCsIOMBPTest(String[] args) 
    {
     super(args);  
       setMeasureCount(measureCount);
      isNewDynamicInfoTest = true; 
    }

    /**
     * Replaces the drill-down table with an empty one, dropping every stored port row.
     */
    public void freeTest() 
    {
        chassisIOModuleBPDDHash = new Hashtable();
    }


    public void computeMeasures(Hashtable params) {
        try
        {
          // collectMetrics runs before equipmentChassisIOMBPHash is read on the lines below.
          collectMetrics();
          ArrayList portData = null ;
          if(equipmentChassisIOMBPHash.containsKey(reportingName))
             portData=(ArrayList) equipmentChassisIOMBPHash.get(reportingName);

          Hashtable valuesHashtable = null ; 
          if(portData != null && portData.size() > 0)
              valuesHashtable = getValueAsHashtable(portData);
            // With no port data the method returns before the reset below, so the rows from the
            // previous run stay in chassisIOModuleBPDDHash.
            if((valuesHashtable == null) || (valuesHashtable.size() == 0))
                return ; 
            chassisIOModuleBPDDHash = new Hashtable();
            ArrayList measureValues = null;
            ArrayList operStates = null;
            String key = null;
            Hashtable portDetails = null;
            // Hashtable enumeration order is not defined, so measures and rows are added in no
            // fixed port order.
            for(Enumeration e= valuesHashtable.keys();e.hasMoreElements();) {
                key =(String) e.nextElement();
                if(key == null || key.length() == 0)
                    continue;
                portDetails = (Hashtable) valuesHashtable.get(key);
                if((portDetails == null) || (portDetails.size() == 0))
                    continue;
                    
                String operState = (String) portDetails.get("operState");
                String portid = (String) portDetails.get("portId");
                String slotid = (String) portDetails.get("slotId");
                String chassisid = (String) portDetails.get("chassisId");
                String switchid = (String) portDetails.get("switchId");
                String iftype = (String) portDetails.get("ifType");
                String ifrole = (String) portDetails.get("ifRole");
                String type = (String) portDetails.get("type");
                String transport = (String) portDetails.get("transport");
                String peerdn = (String) portDetails.get("peerDn");
                double measure = getNetworkPortOperState(operState);
                // Only the text after the first "/" is kept, e.g. "a/b/c" becomes "b/c"; two ports
                // whose keys share that remainder use the same row key, and the later one
                // overwrites the earlier row.
                if(key.indexOf("/") > -1) {
                    // Getting the sub string from "/" which we need to show in the DD also 
                    key = key.substring(key.indexOf("/")+1);
                }
                ArrayList ddData = new ArrayList();
		// Missing or empty fields become "-", so every row has nine non-null entries in a fixed
		// order that OperState_dd reads by index 0 to 8.
		portid = (portid != null && portid.length() > 0) ? portid : "-";
		slotid = (slotid != null && slotid.length() > 0) ? slotid : "-";
		chassisid = (chassisid != null && chassisid.length() > 0) ? chassisid : "-";
		switchid = (switchid != null && switchid.length() > 0) ? switchid : "-";
		iftype = (iftype != null && iftype.length() > 0) ? iftype : "-";
		ifrole = (ifrole != null && ifrole.length() > 0) ? ifrole : "-";
		type = (type != null && type.length() > 0) ? type : "-";
		transport = (transport != null && transport.length() > 0) ? transport : "-";
		peerdn = (peerdn != null && peerdn.length() > 0) ? peerdn : "-";
		ddData.add(portid);
		ddData.add(slotid);
		ddData.add(chassisid);
		ddData.add(switchid);
		ddData.add(iftype);
		ddData.add(ifrole);  
		ddData.add(type);
		ddData.add(transport);
		ddData.add(peerdn);   
                // collecting the values and creating instance  
                chassisIOModuleBPDDHash.put(key,ddData);
                ArrayList measureArray = new ArrayList(); 
                // Each port contributes a single-value measure list under the shortened key.
                measureArray.add( new Double(measure));
                addNewMeasure(key,measureArray);

            }
             
           

        }
        catch(Exception e)
        {
            // The error is printed, logged with its stack trace under entity and swallowed; rows
            // and measures added before the failure remain.
            System.out.println("[UCSCsIOMBPTest] Exception occured while calling the computeMeasures : "+e);
		String stackTrace = EgInstallInfo.getStackTraceAsString(e);
		logToErrorFile("ERROR",entity,stackTrace);
            e.printStackTrace(); 
        }


    }

    
    public static void main(String args[]) {

    }
}
