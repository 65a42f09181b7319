import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *
 * Load Balancing Server Statistics Test.  
 *
 */

class CpsLBSrvrStTest extends EgSnmpGenericTest {
    
    /**
     * Contructor gets called from the Base Process.
     *
     * @param data  String Values from the Script
     */    
    public CpsLBSrvrStTest(String[] data) { 
        // The base class is built from the script arguments before the SNMP settings below are
        // read from it.
        super(data);
        // get the SNMP Basic details like communityName and version
        snmpPortNo  = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity"); 
        // There are eight measures per row, matching the eight values added to statusAl.
        this.setMeasureCount(8);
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
        // Any exception in this block ends the run, and rows after the failing one are not
        // reported.
        try {                     
            
            //Server Farm Name
            String serverStatusServerNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.20.10.20";

            // OID for Server Current conn count
            String serverCurrentConnsOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.60";

            // OID for Total Number of New Connections 
            String serverTotalNewConnsOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.70";
   
            // OID for Total Number of packets transmitted
            String serverTotalNewPktsOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.80";

            // OID for Total Number of Bytes transmitted
            String serverTotalNewBytesOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.100";

            // OID for Total Number Checks that failed prior to completion
            String serverCheckFailuresOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.110";

            // OID for Total Number of Packets not streamed due to lost RTS sequences
            String serverLostRtsSeqOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.310";
   

            // OID for Total Number of Packets not streamed due to lost ACK sequences
            String serverLostAckSeqOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.90.40.10.320";
    

            Hashtable serverStatusServerNameTable = getMeasure(serverStatusServerNameOid);
            
            Hashtable serverCurrentConnTable = getMeasure(serverCurrentConnsOid);
            
            Hashtable serverTotalNewConnsTable = getMeasure(serverTotalNewConnsOid);
            
            Hashtable serverTotalNewPktsTable = getMeasure(serverTotalNewPktsOid);
            
            Hashtable serverTotalNewBytesTable = getMeasure(serverTotalNewBytesOid);
            
            Hashtable serverCheckFailuresTable = getMeasure(serverCheckFailuresOid);

		
            Hashtable serverLostRtsSeqTable = getMeasure(serverLostRtsSeqOid); 

          
             Hashtable serverLostAckSeqTable = getMeasure(serverLostAckSeqOid); 

          
            ArrayList statusAl = new ArrayList();
            
            String serverStatusServerName="";
            String serverConns="";
            String serverBytes="";
            String serverPkts="";
            String curServerConns="";
            String checkFailures="";
            String rtsLostPackets="";
            String ackLostPackets="";
		
            // Only servers in the name table are reported. A server missing from another table
            // gets -5 for that measure.
            for(Iterator names = serverStatusServerNameTable.keySet().iterator(); names.hasNext();) {		
		statusAl = new ArrayList();
		
		// The row index is the key shared by all the tables; it is used to look up each measure.
		String serviceIndex = (String) names.next();
		serverStatusServerName = (String) serverStatusServerNameTable.get(serviceIndex);				
                curServerConns =  (String) serverCurrentConnTable.get(serviceIndex);
                serverConns = (String) serverTotalNewConnsTable.get(serviceIndex);      
                serverPkts =  (String) serverTotalNewPktsTable.get(serviceIndex);               
                serverBytes = (String) serverTotalNewBytesTable.get(serviceIndex);              
                checkFailures =  (String) serverCheckFailuresTable.get(serviceIndex);                 
                rtsLostPackets = (String) serverLostRtsSeqTable.get(serviceIndex);               
                ackLostPackets = (String) serverLostAckSeqTable.get(serviceIndex);
               
             
			// -5 marks a missing or empty reading.
			if( serverConns == null || serverConns.length() == 0)
                    serverConns ="-5";
			if( serverBytes== null || serverBytes.length() == 0)
                    serverBytes ="-5";
  			if( serverPkts== null || serverPkts.length() == 0)
                    serverPkts ="-5";
			if( curServerConns== null || curServerConns.length() == 0)
                    curServerConns="-5";
			if( checkFailures== null || checkFailures.length() == 0)
                    checkFailures="-5";
			if( rtsLostPackets== null || rtsLostPackets.length() == 0)
                    rtsLostPackets="-5";
			if( ackLostPackets== null || ackLostPackets.length() == 0)
                    ackLostPackets="-5";


		// -5 is also used as the result when a derived value cannot be computed.
		double doubleCurrentConns = -5;
		double doubleTotalConns = -5;
		double doublePercentConns= -5;
		
		double doubleServerBytes = -5;
		double doubleCheckFailures = -5;

                // Double.parseDouble is called directly here, so a value that is not numeric
                // throws. The outer catch then stops the loop for the remaining servers.
                doubleServerBytes = Double.parseDouble(serverBytes);					
		// Only positive values are divided into KBytes; the -5 marker stays unchanged. For
		// example, 2048 becomes 2.0.
		if(doubleServerBytes > 0) { 
		    doubleServerBytes = (doubleServerBytes)/1024;
	
		}
		
		// Check failures are a count and are reported as read.
		doubleCheckFailures = Double.parseDouble(checkFailures);					

                doubleCurrentConns =Double.parseDouble(curServerConns);					
		doubleTotalConns = Double.parseDouble(serverConns);	
                
                
		// The percent stays -5 when the total is zero, negative or missing, which avoids dividing
		// by zero.
		if(doubleTotalConns > 0) { 
		    // For example, 30 current out of 120 total gives 25 percent.
		    doublePercentConns = (doubleCurrentConns/doubleTotalConns)*100;
	
		}
               
                // This order must match the eight measures the test declares.
                statusAl.add(new Double(serverConns));  //TotalNewConns 
		statusAl.add(new Double(curServerConns)); //current Conns
		statusAl.add(new Double(doublePercentConns));// Percent of Conns
		statusAl.add(new Double(serverPkts));	// TotalNewPkts
		statusAl.add(new Double(doubleServerBytes));	// KBytes
		statusAl.add(new Double(doubleCheckFailures));	// failures
		statusAl.add(new Double(rtsLostPackets));	// RTS
		statusAl.add(new Double(ackLostPackets));	// Ack
                
                System.out.println("[CpsLBSrvrStTest]"+"infoName :"+serverStatusServerName+" "+"MeasureList  :"+statusAl);
                // Every row is always reported under its server name; there is no unnamed branch
                // here.
                addNewMeasure(serverStatusServerName,statusAl);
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
                    // Names starting with a dot are skipped. The rest become row keys, and the
                    // last value wins for a repeated key.
                    if(!lhs[i].startsWith(".")) {
                        result.put(lhs[i], rhs[i]);
                    }
                }
            }
        }catch(Exception e) {            
            logToErrorFile("Error :", "CpsLBSrvrStTest error occured in getMeasures",e.toString());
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
        CpsLBSrvrStTest obj = new CpsLBSrvrStTest(args1);
        obj.computeMeasures(hashTable);
    }

} //end of class
