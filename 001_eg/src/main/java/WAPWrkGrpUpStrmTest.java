/*
 * Polls per-radio SNMP tables for an access point and reports five measures per radio: a transmit
 * status plus deltas of cumulative transmit and receive byte and packet counters. computeMeasures
 * fetches six columns through getMeasures, which maps the inherited lhs/rhs result arrays into
 * index-to-value tables, and parses each radio's values with getDoubleValue into a five-element
 * list in currHash. Each list is then compared with the list kept in prevHash from the previous
 * call, differenced by getDiff and passed to addNewMeasure. Real deltas therefore appear only when
 * the same instance is called again.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WAPWrkGrpUpStrmTest extends EgSnmpGenericTest {
    
    /**
     * Raw lists from the current call, keyed by radio type; cleared at the start of every poll
     * that finds radios.
     */
    private Hashtable currHash = new Hashtable();
    /**
     * Copy of currHash from the previous poll; the baseline for the deltas.
     */
    private Hashtable prevHash = new Hashtable();
    
    /**
     * Lets the "no radio" message be logged only once per instance, not on every poll.
     */
    boolean isFirst = true;
    
    public WAPWrkGrpUpStrmTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        // Five matches the size of every list passed to addNewMeasure: status, tx bytes, tx
        // packets, rx bytes, rx packets.
        setMeasureCount(5);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
    }
    
    public void computeMeasures(Hashtable params) {
                
        try {   
            
            Hashtable radiosHash = null;
            Hashtable xstatusTxHash = null;
            Hashtable xtxBytesHash = null;
	            Hashtable txPacketHash = null;
           
            Hashtable xrxBytesHash = null;
            Hashtable rxPacketHash = null;
            
                     
            // The radio table supplies both the row indexes to iterate and the key for each row;
            // the other five columns are looked up by the same index.
            radiosHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.2.1");
            xstatusTxHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.2.18");
            xtxBytesHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.2.20");
          	      txPacketHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.2.22");
            
            xrxBytesHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.2.19");
            rxPacketHash = getMeasures(".1.3.6.1.4.1.9.6.1.104.1.19.2.21");
            
            // getMeasures returns an empty table when the SNMP call fails, so a failed poll also
            // ends here and leaves prevHash untouched.
            if(radiosHash == null || radiosHash.size() == 0)    {
                if(isFirst) {
	                    logToErrorFile("Info", "WAPWrkGrpUpStrmTest No Radio found for this Accesspoint :", targetHost);
	                    isFirst = false;
	                }
	                return;
	            }
            
            currHash.clear();
            Enumeration eKeys = radiosHash.keys();
            while (eKeys.hasMoreElements()) {
	                
                double currValue = 0;
	               double currValue2 = 0;
	                double currValue3 = 0;
	                double currValue4 = 0;
	
	                // Indexes are the lhs strings from getMeasures; a column lacking an index
	                // gives null, which getDoubleValue turns into -5.
	                String radioIndex = (String)eKeys.nextElement();
	               
	                String radioType = (String) radiosHash.get(radioIndex);
	                
	                //read measure values from the hashtables get each value
	                String statusTxStr = (String)xstatusTxHash.get(radioIndex);	                
	                String xtxBytes = (String)xtxBytesHash.get(radioIndex);
	                String txPacket = (String)txPacketHash.get(radioIndex);
	
	                String xrxBytes = (String)xrxBytesHash.get(radioIndex);
	                String rxPacket = (String)rxPacketHash.get(radioIndex);
	               
	                
	                // Text status is mapped to 1 or 2 before parsing; any other non-numeric text
	                // makes getDoubleValue log an exception and return -5.
	                if("connected".equalsIgnoreCase(statusTxStr)){
	                   statusTxStr="1";
	                }
	                if("disconnected".equalsIgnoreCase(statusTxStr)){
	                   statusTxStr="2";
	                }
	                double statusTx= getDoubleValue(statusTxStr);
	                
	                double xtxBytes1= getDoubleValue(xtxBytes);
	                double txPacket1 = getDoubleValue(txPacket);
	
	                double  xrxBytes1 = getDoubleValue(xrxBytes);                
	                double rxpack = getDoubleValue(rxPacket);
	                
	                ArrayList mesList = new ArrayList();
		            mesList.add(new Double(statusTx));
		            mesList.add(new Double(xtxBytes1));
		            mesList.add(new Double(txPacket1));
		            mesList.add(new Double(xrxBytes1));
		            mesList.add(new Double(rxpack));
		            
		            System.out.println(entity+" MeasureList == >"+mesList);
		            
		            // Keyed by the radio's value, not its index, so two radios with the same value
		            // share one entry and the later one's list wins.
		            currHash.put(radioType,mesList);
	                
	            }
            
            if(currHash != null && currHash.size()>0)   {
                
                Enumeration e = currHash.keys();
                while(e.hasMoreElements())  {
                    
                    String index = (String)e.nextElement();
                    
                    ArrayList tempList1 = (ArrayList)currHash.get(index);
                    System.out.println(entity+" Current List == >"+tempList1);
                    
                    // A radio absent from the previous poll, including every radio on the first
                    // call, falls to the else branch.
                    if(prevHash != null && prevHash.size()>0 && prevHash.containsKey(index))  {
                        
                        ArrayList tempList2 = (ArrayList)prevHash.get(index);
                        System.out.println(entity+" Previous List == >"+tempList2);
		                    // Position 0, the status, is not differenced; only positions 1 to 4
		                    // hold cumulative counters.
		                    double currentVal1 = ((Double)tempList1.get(1)).doubleValue(); // current
		                    double currentVal2 = ((Double)tempList1.get(2)).doubleValue();
		                    double currentVal3 = ((Double)tempList1.get(3)).doubleValue();
		                    double currentVal4 = ((Double)tempList1.get(4)).doubleValue();
		                    
		                   
		                    double previousVal1 = ((Double)tempList2.get(1)).doubleValue(); // previous
		                    double previousVal2 = ((Double)tempList2.get(2)).doubleValue();
		                    double previousVal3 = ((Double)tempList2.get(3)).doubleValue();
		                    double previousVal4 = ((Double)tempList2.get(4)).doubleValue();
		                    
		                    double xtxBytes1 = getDiff(currentVal1 ,previousVal1);
		                    double txPacket1 = getDiff(currentVal2, previousVal2);
		                    double xrxBytes1 = getDiff(currentVal3, previousVal3);
		                    double rxPacket1 = getDiff(currentVal4, previousVal4);
		                    
		                    // Byte deltas are scaled to units of 1024*1024: a delta of 10485760
		                    // bytes becomes 10. A zero delta stays 0.
		                    if(xtxBytes1>=0) {
		                        xtxBytes1=xtxBytes1/(1024*1024);
		                    }
		                    else {
		                        // A negative delta, from a counter that went backwards or an input
		                        // already at -5, is reported as -5.
		                        xtxBytes1=-5;
		                    }
		                    // Packet deltas are kept as raw counts and are not scaled.
		                    if(txPacket1<0) {
		                        txPacket1=-5;
		                    }
		                    if(xrxBytes1>=0) {
		                        xrxBytes1=xrxBytes1/(1024*1024);
		                    }
		                    else {
		                        xrxBytes1=-5;
		                    }
		                    if(rxPacket1<0) {
		                        rxPacket1=-5;
		                   }
		                    
		                    ArrayList mesList1 = new ArrayList();
		                    mesList1.add(tempList1.get(0));
		                    mesList1.add(new Double(xtxBytes1));
                   		    mesList1.add(new Double(txPacket1));
		                    
	                    mesList1.add(new Double(xrxBytes1));
	                    mesList1.add(new Double(rxPacket1));
	                    System.out.println(entity+" MeasureList1 == >"+mesList1);
	                    
		                    addNewMeasure(index,mesList1);
                    }
	                else {
	                    // Without a baseline the status is still reported, but all four counter
	                    // measures are -5.
	                    ArrayList mesList2 = new ArrayList();
	                    mesList2.add(tempList1.get(0));
	                    
	                    mesList2.add(new Double(-5));
	                    mesList2.add(new Double(-5));    
	                    mesList2.add(new Double(-5));
	                    mesList2.add(new Double(-5));
	                    System.out.println(entity+" MeasureList2 == >"+mesList2);
	                    addNewMeasure(index,mesList2);
	                }
                }
                // Cloning is needed because currHash is cleared on the next poll; sharing the same
                // object would wipe the baseline before it is used.
                prevHash = (Hashtable)currHash.clone();
                
                 System.out.println(entity+" Current Hash == >"+currHash);
                 System.out.println(entity+" Previous Hash == >"+prevHash);
            }
	            
          
        }
        catch(Exception e) {
            logToErrorFile("Exception:", "WAPWrkGrpUpStrmTest Exception occured in computeMeasure for targetHost: ", targetHost);
            e.printStackTrace();
        }
    }
    
    /**
     * Relies on runSnmpCmdForOid filling the inherited lhs and rhs arrays, paired by position,
     * with row indexes and values.
     */
    private Hashtable getMeasures(String oid)   {
        String key="",value="";
        Hashtable snmpValues = new Hashtable();
        boolean success = runSnmpCmdForOid(oid); 
        try {   
            
           if (success) {
                 for(int j=0; j<lhs.length; j++) {         
                    key = lhs[j];
                    // Blank or null values are stored as the string "-5", which later parses to
                    // the same -5 used elsewhere.
                    if(rhs[j]!= null && rhs[j].trim().length()>0)   {
                        value = rhs[j].trim();
                    }
                    else    {
                        value="-5";
                    }
                    snmpValues.put(key,value);
                }
            }
        }
        catch(Exception e) {
            logToErrorFile("Error","WAPWrkGrpUpStrmTest error occured in getMeasures for targetHost :", targetHost);
            e.printStackTrace();
        }    
        return snmpValues;
    }
    
    /**
     * Returns -5 for null, blank or unparseable input; only the parse failure is logged.
     */
    private double getDoubleValue(String str)   {
        double value = -5;
        try {
            if(str != null && str.trim().length()>0)    {
                value = Double.parseDouble(str);
            }
            else    {
                value = -5;
            }
            
        }
        catch(Exception e)  {
             value = -5;
            logToErrorFile("Exception", "WAPWrkGrpUpStrmTest Exception occured in Double value conversion for targetHost :", targetHost);
            e.printStackTrace();
        } 
        return value;
    }
    
    private double getDiff(double currentVal, double previousVal)   {
        System.out.println(entity+" Current Value == >"+currentVal+" Previous Value == >"+previousVal);
        double diff = -5;
        try {
            // Either value being negative, for example -5, gives -5 rather than a difference: 300
            // and 100 give 200, but 300 and -5 give -5.
            if(currentVal>=0 && previousVal>=0) {
                diff = currentVal - previousVal; 
            }
            else    {
                diff = -5;
            }
        }
        catch(Exception e)  {
            diff=-5;
            e.printStackTrace();
        }
        System.out.println(entity+" Diff Value == >"+diff);
        return diff;
    }
    
    public static void main(String[] args) {
        // Only one poll runs here, so prevHash is empty and every counter measure comes out as -5.
        WAPWrkGrpUpStrmTest wapWrkGrpUpAgg = new WAPWrkGrpUpStrmTest(args);
        wapWrkGrpUpAgg.computeMeasures(new Hashtable());
    }
}
