/*
 * Polls a load balancer over SNMP for per-row TCP virtual-host counters and reports ten measures
 * for each row. computeMeasures first probes up to four name OIDs in a fixed order to learn which
 * table layout the device exposes, then walks the ten matching counter OIDs through getMeasure
 * into Hashtables keyed by row index. It joins those tables on the indexes of the name table,
 * fills gaps with -5, scales and converts the values, and hands each row to addNewMeasure.
 * getMeasure and getMeasures both read the shared lhs/rhs arrays that runSnmpCmdForOid fills, so
 * each reads them straight after its own walk and before the next one overwrites them.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 *
 * Load Balancing TCP and L7 TCP Test.  
 *
 */

class CpsLBTcpTest extends EgSnmpGenericTest {
    
    private static String newClsTCPL7NameOid  = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.60.10.20";
    private static String oldClsTCPL7nameOid  = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.70.10.20";
    

    /**
     * Contructor gets called from the Base Process.
     *
     * @param data  String Values from the Script
     */    
    public CpsLBTcpTest(String[] data) { 
        super(data);
        // get the SNMP Basic details like communityName and version
        snmpPortNo  = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity"); 
        // Ten matches the number of values computeMeasures adds to each row's list.
        this.setMeasureCount(10);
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
        // An exception here, such as a failed cast, stops the remaining rows; rows already passed
        // to addNewMeasure stay reported.
        try{                     
            // OID for TCP virtual host name
            String clMemShowVhostNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.20.10.20";

            // OID for L7 TCP virtual host name
            String clDbHostShowVhostNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.30.10.20";

            // OID probed for the new TCP L7 table
            String newTcpL7ShowVhostNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.90";

            // OID probed for the new TCP table
            String newTcpShowVhostNameOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.90";  
            
            // isClsMemShow starts at 1 and is cleared once the first probe comes back empty; the
            // other two flags are set only when the third or fourth probe supplies the names.
            int isClsMemShow = 1;
            int isNewL7TcpSh = 0;
            int isNewTcpSh = 0;
            // getMeasure returns an empty table rather than null when a walk fails, so an empty
            // result is what moves the probe on to the next OID.
            Hashtable vhostNameTable = getMeasure(clMemShowVhostNameOid);
         
            if( vhostNameTable  == null || vhostNameTable.size() == 0) {
                isClsMemShow = 0;          
                vhostNameTable  = getMeasure(clDbHostShowVhostNameOid);
            
                if(vhostNameTable == null || vhostNameTable.size() == 0) {              
                    vhostNameTable  = getMeasure(newTcpL7ShowVhostNameOid);
                
                    if(vhostNameTable == null || vhostNameTable.size() == 0) {
                        vhostNameTable  = getMeasure(newTcpShowVhostNameOid);
                        
                        if(vhostNameTable == null || vhostNameTable.size() == 0) {
                            // When all four probes are empty, the method returns before any row is
                            // reported.
                            return;
                        } else {
                            isNewTcpSh = 1;
                        }
                    } else {
                        isNewL7TcpSh = 1;
                    }
                }
            }
            
            // OID for the status that decides whether info names are reported
            String isNewTcpL7Oid;
            // OID for current connections on the virtual
            String serviceCurrentOid;
            // OID for total connections to the virtual
            String newConnOid;
            // OID for Operational Status
            String operStatusOid;
            // OID for bytes in
            String inBytesOid;
            // OID for bytes out
            String outBytesOid;
            // OID for active services
            String serverSvcsActiveOid; 
            // OID for active service members
            String activeServiceMemberOid;
            // OIDs for counters reported in KBytes
            String pktLatencyOid; 
            String svcChainOid;
          
            // Only the first and third probes lead to the 160 layout; the second and fourth both
            // leave isClsMemShow and isNewL7TcpSh at 0 and select the 170 layout.
            if( isClsMemShow == 0 && isNewL7TcpSh == 0 ) {
                isNewTcpL7Oid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.80";
                serviceCurrentOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.90";
                newConnOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.100";
                operStatusOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.110";
                inBytesOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.130";
                outBytesOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.140";
                serverSvcsActiveOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.290"; 
                activeServiceMemberOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.300";
                pktLatencyOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.310"; 
                svcChainOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.170.10.320";
            } else {
                isNewTcpL7Oid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.70";
                serviceCurrentOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.90";
                newConnOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.100";
                operStatusOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.110";
                inBytesOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.130";
                outBytesOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.140";
                serverSvcsActiveOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.290"; 
                activeServiceMemberOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.300";
                pktLatencyOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.310"; 
                svcChainOid = ".1.3.6.1.4.1.24427.20.20.20.10.10.40.160.10.320";
            }
 
            // Only the value of the last row of this walk is kept; it decides below whether rows
            // carry info names.
            String isNewTCPL7 = getMeasures(isNewTcpL7Oid);
           
            // Each table is keyed by the same index text as the name table, so a row whose index
            // is absent from a counter table gets null here and -5 below.
            Hashtable serviceCurrentTable = getMeasure(serviceCurrentOid); 
            Hashtable newConnTable = getMeasure(newConnOid);
            Hashtable operStatusTable = getMeasure(operStatusOid);
            Hashtable inBytesTable = getMeasure(inBytesOid);   
            Hashtable outBytesTable = getMeasure(outBytesOid);
            Hashtable serverSvcsActiveTable = getMeasure(serverSvcsActiveOid); 
            Hashtable activeServiceMemberTable = getMeasure(activeServiceMemberOid);
            Hashtable pktLatencyTable = getMeasure(pktLatencyOid); 
            Hashtable svcChainTable = getMeasure(svcChainOid);
            
            ArrayList statusAl = new ArrayList();
 
            String vhostOperStatus = "";
            String vhostInBytes = "";
            String vhostOutBytes = "";
  
            String vhostTotalTcpConns="";
            String vhostTcpConns="";
            String packetsNotSent="";
            String svcChainCount="";
            String serverSvcsActive="";
            String activeServiceMember="";
           
            String vhostName="";       
            // Hashtable key order is not defined, so rows are reported in no fixed order.
            for(Iterator names = vhostNameTable.keySet().iterator(); names.hasNext();) {          
                statusAl = new ArrayList();              
                String serviceIndex = (String) names.next();
            
                // The first two probes give real host names; after the third or fourth probe the
                // label is built from the index, so index "3" becomes "L7 TCP-3".
                if (isNewL7TcpSh == 0 && isNewTcpSh == 0)
                    vhostName =  (String) vhostNameTable.get(serviceIndex);                 
                else
                    vhostName = "L7 TCP-" + serviceIndex;
		vhostTcpConns = (String) serviceCurrentTable.get(serviceIndex); 
		vhostTotalTcpConns =  (String) newConnTable.get(serviceIndex); 	
                vhostOperStatus =  (String) operStatusTable.get(serviceIndex);  
                vhostInBytes =   (String) inBytesTable.get(serviceIndex);           
                vhostOutBytes =   (String) outBytesTable.get(serviceIndex);          
                serverSvcsActive =  (String) serverSvcsActiveTable.get(serviceIndex);
                activeServiceMember =  (String) activeServiceMemberTable.get(serviceIndex);
                packetsNotSent = (String) pktLatencyTable.get(serviceIndex);
                svcChainCount = (String) svcChainTable.get(serviceIndex);
                
                // A missing or empty value becomes "-5", which parses to -5.0, so missing and
                // unparseable values are reported the same way.
                if( vhostTcpConns == null || vhostTcpConns.length() == 0)
                    vhostTcpConns ="-5";               
                if( vhostTotalTcpConns == null || vhostTotalTcpConns.length() == 0)
                    vhostTotalTcpConns ="-5";               
                if( vhostOperStatus == null || vhostOperStatus.length() == 0)
                    vhostOperStatus ="-5";               
                if( vhostInBytes == null || vhostInBytes.length() == 0)
                    vhostInBytes ="-5";                
                if( vhostOutBytes == null || vhostOutBytes.length() == 0)
                    vhostOutBytes ="-5";                
                if(serverSvcsActive ==null || serverSvcsActive.length()==0)
                    serverSvcsActive="-5";
                if(activeServiceMember ==null || activeServiceMember.length()==0)
                    activeServiceMember="-5";
                if(packetsNotSent == null || packetsNotSent.length() ==0)
                    packetsNotSent ="-5";
                if(svcChainCount == null || svcChainCount.length() ==0)
                    svcChainCount ="-5";

                // Only positive byte counts are divided by 1024, which keeps the -5 marker intact;
                // 2048 bytes becomes 2.0 KB while -5 stays -5.
                double doubleInBytes = getDoubleValue(vhostInBytes);
                if(doubleInBytes > 0)
                    doubleInBytes = doubleInBytes/1024; //KByte 
                double doubleOutBytes = getDoubleValue(vhostOutBytes);
                if(doubleOutBytes > 0)
                    doubleOutBytes = doubleOutBytes/1024; //KByte 
		     
                // These two counters are scaled by 1024 in the same way as the byte counts, and -5
                // or 0 pass through unchanged.
                double cur_packetsNotSent = getDoubleValue(packetsNotSent);
		if(cur_packetsNotSent > 0)
                    cur_packetsNotSent = cur_packetsNotSent/1024; 
		double cur_svcChain = getDoubleValue(svcChainCount);
		if(cur_svcChain > 0)
                    cur_svcChain = cur_svcChain/1024; 

                double doubleTcpConns = getDoubleValue(vhostTcpConns);
                double doubleTotalTcpConns = getDoubleValue(vhostTotalTcpConns);
		// The ratio is current over total connections as a percent, so 25 current of 200 total
		// gives 12.5; a zero, negative or missing total gives -5.0 and avoids dividing by zero.
		double curRatio; 
		if(doubleTotalTcpConns > 0)
                    curRatio = (doubleTcpConns / doubleTotalTcpConns) * 100;
                else
                    curRatio = -5.0;
	
		// The same status text is parsed for every row; an empty string from getMeasures fails to
		// parse and yields -5, which sends every row to the unnamed branch.
		double serStatus = getDoubleValue(isNewTCPL7);
                // The order of the ten adds fixes each measure's position: total connections,
                // current connections, ratio, operational status, KB in, KB out, active services,
                // active members, scaled packets, scaled chain count.
                statusAl.add(new Double(doubleTotalTcpConns));
                statusAl.add(new Double(doubleTcpConns));
                statusAl.add(new Double(curRatio));   
                // Text that is not numeric is reported as -5 through getDoubleValue, so the loop
                // goes on to the remaining rows.
                statusAl.add(new Double(getDoubleValue(vhostOperStatus)));
                statusAl.add(new Double(doubleInBytes));
                statusAl.add(new Double(doubleOutBytes));     
                statusAl.add(new Double(getDoubleValue(serverSvcsActive)));
                statusAl.add(new Double(getDoubleValue(activeServiceMember)));
                statusAl.add(new Double(cur_packetsNotSent));                       
                statusAl.add(new Double(cur_svcChain));
                
                // A positive status reports the row under its name; otherwise the list is added
                // without a name.
                if(serStatus > 0) {
                    System.out.println("[CpsLBClTcpTest]"+ " infoName :"+vhostName+"MeasureList :"+statusAl);
                    addNewMeasure(vhostName,statusAl) ;   
                }else{              
                   System.out.println("[CpsLBClTcpTest]" + "MeasureList :"+statusAl);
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
    public Hashtable getMeasure(String oid)
    {
        // The walk result is copied into a Hashtable keyed by the left-hand text, skipping entries
        // whose text starts with "."; a repeated key keeps the later value.
        boolean status = runSnmpCmdForOid(oid);
        Hashtable result = new Hashtable();
        
        String name = "";
        String value = "";
        
        try {
            // When the walk reports failure, the empty table is returned.
            if (status) {               
                for (int i = 0; i < lhs.length; i++) {
                    if(!lhs[i].startsWith(".")) {
                        // Hashtable rejects a null key or value with an exception, which is caught
                        // below and leaves the entries put so far in the returned table.
                        result.put(lhs[i], rhs[i]);
                    }
                }
            }
        } catch(Exception e) {            
            logToErrorFile("Error :", "CpsLBClTcpTest error occured in getMeasures",e.toString());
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
    public  String getMeasures(String oid)
    {
        // Returns the right-hand value of the last entry whose left-hand text does not start with
        // "."; the result is an empty string when the walk fails or every entry is skipped.
        boolean status = runSnmpCmdForOid(oid);
        String name = "";
        String value = "";
        try {
            if (status) {   
                for (int i = 0; i < lhs.length; i++) {
                    if(!lhs[i].startsWith(".")) {
                        name = lhs[i];
                        value = rhs[i];
                    }
                }
            }
        } catch(Exception e) {
            logToErrorFile("Error :", "CpsLBClsStL4Test error occured in getMeasures ex",e.toString());
            e.printStackTrace();
        }
        return value;
    }

    //converts Specified String to Double value
    private double getDoubleValue(String strValue) {
        // Parse failures, including a null argument, fall back to -5.0, the same marker used for
        // missing values.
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
        String[] args1 = {
                            "-host","192.168.8.57",
                            "-port","NULL",
                            "-snmpPort","161",
                            "-snmpversion","v1",
                            "-snmpCommunity","public"
                        };
        // The params table passed in is empty and is not read.
        Hashtable hashTable = new Hashtable();
        // Runs one poll against the fixed argument list and prints each row's measure list to
        // standard output.
        CpsLBTcpTest obj = new CpsLBTcpTest(args1);
        obj.computeMeasures(hashTable);
    }
    
    
} //end of class
