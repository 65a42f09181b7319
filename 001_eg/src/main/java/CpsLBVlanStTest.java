import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 *
 * Load Balancing VLAN Statistics Test.  
 *
 */

class CpsLBVlanStTest extends EgSnmpGenericTest {
    
    /**
     * Contructor gets called from the Base Process.
     *
     * @param data  String Values from the Script
     */    
    public CpsLBVlanStTest(String[] data) { 
        super(data);
        // get the SNMP Basic details like communityName and version
        snmpPortNo  = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity"); 
        // There is a single measure per VLAN, its operational status.
        this.setMeasureCount(1);
        isNewDynamicInfoTest = true;
    }
    
    /**
     *This method executes the snmpCommand using the community and
     *version, gets the response and parses it. Finally For every parsed
     *response, it computes the measure list and adds it to the total
     *measure list.
     * @param params Hashtable - the test's parameter table
     */        
    public void computeMeasures(Hashtable params)
    {        
        // Any exception in this block ends the run, and later VLANs are not reported.
        try{                       
            //OID for VLAN name
            String vlanShowNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.20.60.10.20";

            //OID for VLAN status
            String vlanShowStatusOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.20.60.10.30"; 

            Hashtable vlanNameTable = getMeasure(vlanShowNameOid);
            Hashtable vlanStatusTable = getMeasure(vlanShowStatusOid);
            
            ArrayList statusAl = new ArrayList();
		
            String vlanOperName ="";
            String vlanIfName = "";
            String vlanIfId = "";
            String vlanOperStatus="";
                        
            // Only VLANs in the name table are reported.
            for(Iterator names = vlanNameTable.keySet().iterator(); names.hasNext();) {
                String serviceInfoName ="";   
                String serviceIndex = (String) names.next();    
           
                vlanOperName  = (String)vlanNameTable.get(serviceIndex); 
                // The index must have at least two dot-separated parts. With fewer, nextToken
                // throws and the outer catch stops the loop.
                StringTokenizer vlanName = new StringTokenizer(serviceIndex,".");
                vlanIfId =  vlanName.nextToken();
               
                vlanIfName = vlanName.nextToken();              
                // For example, index "5.2" with name "dmz" gives "Vlan_5_dmz". The second part is
                // read but not used in the name.
                serviceInfoName = "Vlan_"+vlanIfId+"_"+vlanOperName; 
                               
                vlanOperStatus =  (String)vlanStatusTable.get(serviceIndex);  
        
                // A missing status is left as null. new Double then throws, which stops the loop
                // for the remaining VLANs.
                if ( vlanOperStatus != null ) {   
                    // "Heartbeating" is reported as 0, compared without regard to case. Any other
                    // text must parse as a number or the loop stops.
                    if ( vlanOperStatus.equalsIgnoreCase("Heartbeating") )
                        vlanOperStatus = "0";
                }       
  
                statusAl = new ArrayList();		
                statusAl.add(new Double(vlanOperStatus)); // OperStatus                 
                System.out.println("[CpsLBVlanStTest]"+"infoName :"+serviceInfoName+" "+"measureList:"+statusAl);
                addNewMeasure(serviceInfoName,statusAl);
            }
        }catch(Exception e) {           
            e.printStackTrace();
        }
    }//end of computeMeasures
    
    /**
     * Executes snmp command on the device and gets the data from the device
     * and stores it in a Hashtable
     * @param oid Query oid 
     * @return Result Hashtable.
     */
    public Hashtable getMeasure(String oid)
    {
        // lhs and rhs are filled by this call and are read only on success.
        boolean status = runSnmpCmdForOid(oid);
        Hashtable result = new Hashtable();
        
        String name = "";
        String value = "";
        
        try {
            if (status) {               
                for (int i = 0; i < lhs.length; i++) {
                    // Names starting with a dot are skipped, and the rest are keys in the form
                    // read above.
                    if(!lhs[i].startsWith(".")) {
                        result.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch(Exception e) {            
            logToErrorFile("Error :", "CpsLBVlanStTest error occured in getMeasures",e.toString());
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     *Main method 
     * 
     * */
    
    public static void main(String[] args) {
        String[] args1 = {
                            "-host","192.168.8.57",
                            "-port","NULL",
                            "-snmpPort","161",
                            "-snmpversion","v1",
                            "-snmpCommunity","public"
                        };
        // The params table passed in is empty and is not read.
        Hashtable hashTable = new Hashtable();
        CpsLBVlanStTest obj = new CpsLBVlanStTest(args1);
        obj.computeMeasures(hashTable);
    }
    
} //end of class
