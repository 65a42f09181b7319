import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *
 * Load Balancing Pool Statistics Test.
 *
 */

class CpsLBPoolStTest extends EgSnmpGenericTest {
    
    /**
     * Contructor gets called from the Base Process.
     *
     * @param data  String Values from the Script
     */    
    public CpsLBPoolStTest(String[] data) { 
        // The base class is built from the script arguments before the SNMP settings below are
        // read from it.
        super(data);
        // get the SNMP Basic details like communityName and version
        snmpPortNo  = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity"); 
        // There are ten measures per row, matching the ten values added to statusAl for each farm.
        this.setMeasureCount(10);
        // Marks the measures as reported per info name, one per row of the farm-name table.
        isNewDynamicInfoTest = true;
    }
    
    /**
     *This method executes the snmpCommand using the community and
     *version, gets the response and parses it. Finally For every parsed
     *response, it computes the measure list and adds it to the total
     *measure list.
     * @param params Hashtable - the test's parameter table
     */        
    public void computeMeasures(Hashtable params) {        
        // Any exception in this block ends the whole run: rows reached after the failing one are
        // not reported.
        try {                                  
            
            // OID for zombie status
            String zombieOratedStatusOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.10";

            // OID for Server Farm Name 
            String poolFarmNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.20.10.20"; 
            
	    // OID for total number of current connections
            String poolCurConnsOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.90";
              
	    // OID for total number of new connections 
            String poolConnAttemptsOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.100";

            // OID for Operational Status 
            String poolOperSysStatOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.110";     
            
             // OID for total number of bytes receieved on the server farms
            String poolTotalBytesInOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.130";             

            // OID for total number of bytes sent on the server farms
            String poolTotalBytesOutOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.140";

	    // OID for Active Services
            String poolTotalServicesOnOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.330";

            // OID for total number of packets not sent immediately
	    String poolPktLatencyOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.130.10.340"; 

            // OID for Active Service Chain Name
            String poolActvSvcsChainNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.350";

            // OID for Active Service Chain Member
            String poolActvSvcsChainMemberOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.50.40.10.360"; 
        
	    // Only one value is read for the whole device, the value of the last row returned. It
	    // decides below whether rows are reported under the farm name.
	    String zombieOrStatus = getMeasures(zombieOratedStatusOid);
	    // get Farm Name and subsequent Rows of data            
	    Hashtable farmNameTable = getMeasure(poolFarmNameOid);

	    // get Total Number of current connections
	    Hashtable curConnsTable =  getMeasure(poolCurConnsOid);
			    
	    // get Total Number of new connections
	    Hashtable connAttemptsTable = getMeasure(poolConnAttemptsOid);
          
	    // get Operational Status
	    Hashtable onSysStatTable = getMeasure(poolOperSysStatOid);          

	    // get Total Number of bytes receieved on the server farm
	    Hashtable totalBytesInTable = getMeasure(poolTotalBytesInOid);
          
	    // get Total Number of bytes sent to the server farm
	    Hashtable totalBytesOutTable = getMeasure(poolTotalBytesOutOid);

	    // get Total Services
            Hashtable totalServicesOnTable = getMeasure(poolTotalServicesOnOid); 

	    // get Packets not sent immediately
	    Hashtable pktLatencyTable = getMeasure(poolPktLatencyOid); 

	    // get Active Service Chain Name
	    Hashtable actvSvcsChainNameTable = getMeasure(poolActvSvcsChainNameOid); 

	    // get Active Service Chain Member
	    Hashtable actvSvcsChainMemberTable = getMeasure(poolActvSvcsChainMemberOid);
          
            // A new list is made for each row, so each addNewMeasure call keeps its own list.
            ArrayList statusAl = new ArrayList();

	    String farmName="";
	    String operoinalStat="";
	    String connAttempts="";
           
	    String currConns="";
	    String totalBytesIn="";
	    String totalBytesOut="";  
	    String serviceActv="";
	    String packetsNotSent="";
	    String activeSvcChainName=""; 
	    String activeSvcChainMember="";
	
            // Only rows in the farm-name table are reported. Rows that appear only in other tables
            // are ignored, and a row missing from another table gets -5 for that measure.
            for(Iterator names = farmNameTable.keySet().iterator(); names.hasNext();) {               
		statusAl = new ArrayList();
                
		// The key is the row index, taken from the returned names that do not start with a dot, so
		// the same index links one row across all the tables.
		String serviceIndex = (String) names.next();
		farmName = (String) farmNameTable.get(serviceIndex) ;                
		operoinalStat = (String) onSysStatTable.get(serviceIndex);
	
		// -5 is the value used throughout for a missing or empty reading.
		if(operoinalStat ==null || operoinalStat.length()==0)
			operoinalStat="-5";
		connAttempts = (String) connAttemptsTable.get(serviceIndex);
		currConns= (String) curConnsTable.get(serviceIndex);
		totalBytesIn = (String) totalBytesInTable.get(serviceIndex);
		totalBytesOut = (String) totalBytesOutTable.get(serviceIndex);
		serviceActv = (String) totalServicesOnTable.get(serviceIndex);
		packetsNotSent = (String) pktLatencyTable.get(serviceIndex);
		activeSvcChainName = (String) actvSvcsChainNameTable.get(serviceIndex);
		activeSvcChainMember = (String) actvSvcsChainMemberTable.get(serviceIndex);
		
		
		if( connAttempts== null ||  connAttempts.length()==0)
			connAttempts="-5"; 
		if( currConns== null || currConns.length()==0) 
			currConns="-5"; 
		if( totalBytesIn== null || totalBytesIn.length()==0) 
			totalBytesIn="-5"; 
		if( totalBytesOut== null || totalBytesOut.length()==0) 
			totalBytesOut="-5"; 
		if( serviceActv== null || serviceActv.length()==0) 
			serviceActv="-5"; 
		if( packetsNotSent== null || packetsNotSent.length()==0) 
			packetsNotSent="-5"; 
		if(activeSvcChainName==null || activeSvcChainName.length()==0)
			activeSvcChainName="-5";
        	if( activeSvcChainMember == null || activeSvcChainMember.length() == 0)
			activeSvcChainMember="-5";
	

	
		//Converting the value to double and getting KiloBytes	
		double doubleBytesIn = getDoubleValue(totalBytesIn);
		// The scaled values are only kept for negative or zero readings. The -5 marker is not
		// divided, so it stays recognisable.
		if(doubleBytesIn>0)
			doubleBytesIn = doubleBytesIn/1024;	

		double doubleBytesOut = getDoubleValue(totalBytesOut);
		if(doubleBytesOut>0)
			doubleBytesOut = doubleBytesOut/1024;
	
		// These four scaled results are not added to statusAl; the raw strings are added below.
		double doubleActvSvcsChainName = getDoubleValue(activeSvcChainName);
		if(doubleActvSvcsChainName>0)
			doubleActvSvcsChainName = doubleActvSvcsChainName/1024;
	
		double doubleActvSvcsMemberCnt = getDoubleValue(activeSvcChainMember);
		if(doubleActvSvcsMemberCnt>0)
			doubleActvSvcsMemberCnt = doubleActvSvcsMemberCnt/1024;

	
		//Converting the value to double and getting precent value	
		double doubleCurrConns = getDoubleValue(currConns);
		double doubleConnAttempts = getDoubleValue(connAttempts);
		// Stays -5 when the attempt count is zero, negative or missing, which avoids dividing by
		// zero.
		double connsPercent  =-5.0;
		if(doubleConnAttempts>0 ){
			// For example, 25 current connections out of 200 attempts gives 0.125, which becomes
			// 12.5 percent.
			connsPercent = doubleCurrConns/doubleConnAttempts;
			connsPercent = connsPercent * 100; 
		}
				
		// If the value is empty or not a number, getDoubleValue returns -5, so rows are reported
		// without a farm name.
		double d_zombiestates = getDoubleValue(zombieOrStatus);
		statusAl.add(new Double(doubleConnAttempts)); // NewConn/Sec
		statusAl.add(new Double(doubleCurrConns)); // CurrConns  
		statusAl.add(new Double(connsPercent)); // Conns      
		// Text that is not numeric is reported as -5 through getDoubleValue, so the loop goes on
		// to the remaining farms.
		statusAl.add(new Double(getDoubleValue(operoinalStat))); // OperationalStatus
		statusAl.add(new Double(getDoubleValue(totalBytesIn))); // BytesIn 
		statusAl.add(new Double(getDoubleValue(totalBytesOut))); // BytesOut      
		statusAl.add(new Double(getDoubleValue(serviceActv))); // Services 
		statusAl.add(new Double(getDoubleValue(packetsNotSent))); // Packets
		statusAl.add(new Double(getDoubleValue(activeSvcChainName))); // Service chain name
		statusAl.add(new Double(getDoubleValue(activeSvcChainMember))); // Service chain member 

      

		// A positive device-wide value reports every row under its farm name. Otherwise the rows
		// are reported without a name.
		if(d_zombiestates > 0 ) {
                   
			  System.out.println("[CpsLBPoolStTest]" + " infoName :" + farmName + "MeasureList :" + statusAl);
                    addNewMeasure(farmName,statusAl) ;
                    
                }else{
                    System.out.println("[CpsLBPoolStTest]" + "MeasureList :" + statusAl);
                    addNewMeasure(statusAl);
                }      
                
            }         

        } catch(Exception ex) {           
            ex.printStackTrace();
        }     
    }//end of computeMeasures
    
    
    
    /**
     * Executes snmp command on the device and gets the data from the device
     * and stores it in a Hashtable
     * @param oid Query oid 
     * @return Result Hashtable.
     */
    public Hashtable getMeasure(String oid) {
        // lhs and rhs are filled by this call. They are only read when it reports success.
        boolean status = runSnmpCmdForOid(oid);
        Hashtable result = new Hashtable();
        
        String name = "";
        String value = "";
        try {
            if (status) {   
                // Entries starting with a dot are skipped. The remaining names become keys, so a
                // repeated name keeps only its last value.
                for (int i = 0; i < lhs.length; i++) {
                    if(!lhs[i].startsWith(".")) {
                        result.put(lhs[i], rhs[i]);
                    } 
                }                              
            }
        } catch(Exception e) {            
            // On an exception, the rows stored so far are still returned.
            logToErrorFile("Error :", "CpsLBPoolStTest error occured in getMeasures", e.toString());
            e.printStackTrace();
        }
        return result;
    }
    

    /**
     * Executes snmp command on the device and returns the value
     * of the last returned row
     * @param oid Query oid 
     * @return Value of the last row, empty if there is none.
     */
    public  String getMeasures(String oid) {
        // Like getMeasure, but keeps only the last matching row instead of a table.
        boolean status = runSnmpCmdForOid(oid);
        
        // name and value of the last returned row
        String name = "";
        String value = "";
        
        if (status) {    
           
            for (int i = 0; i < lhs.length; i++) {
                if(!lhs[i].startsWith(".")){
                    name=lhs[i];
                    value = rhs[i];
                } 
               
            }
        }
        return value;
    }
        
    //converts Specified String to Double value
    private double getDoubleValue(String strValue) {
        // -5 is returned for null, empty or unparsable input, the same marker used for missing
        // readings.
        double doubleValue = -5.0;
        try {
            doubleValue = Double.parseDouble(strValue);
        } catch(Exception exp) {
            System.out.println("Exception in getDoubleValueMethod:" + exp);
            exp.printStackTrace();
        }

        return doubleValue;
    }     
    
    /**
     *Main method 
     * 
     * */
    
    public static void main(String[] args) {
        // Sample arguments for a manual run. Each flag is followed by its value.
        String[] args1 = {
                            "-host","192.168.8.57",
                            "-port","NULL",
                            "-snmpPort","161",
                            "-snmpversion","v1",
                            "-snmpCommunity","public"
                        };
        Hashtable hashTable = new Hashtable();
        CpsLBPoolStTest obj = new CpsLBPoolStTest(args1);
        // The params table passed in is empty; computeMeasures does not read it.
        obj.computeMeasures(hashTable);
    }
    
    
} //end of class
