/*
 * Polls a table of per-connection SNMP columns, one getMeasure walk per column, and reports one
 * thirteen-value measure per row, named Conn_ followed by the row's index value. computeMeasures
 * joins the column tables on their shared row key, replaces missing values with -5 and stores each
 * row in curhash. It then compares each row with the copy of an earlier poll kept in prevhash and
 * reports the change in each counter column. Rows therefore need two polls before real differences
 * appear: the first poll reports only -5 values, and prevhash is replaced after each poll that
 * finds rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DTConnectionTest extends EgSnmpGenericTest {
    
    /**
     * Rows of the current poll, keyed by the index column's value; each value is a 13-entry list
     * of Doubles in the fixed order built in computeMeasures.
     */
    public Hashtable curhash = new Hashtable();
    /**
     * Snapshot of curhash from the last poll that found any rows; it is read only to compute
     * differences and stays empty until such a poll ends.
     */
    public Hashtable prevhash = new Hashtable();
    
    public DTConnectionTest(String[] args) {
        super(args);
        isNewDynamicInfoTest = true;
        // Thirteen matches the length of every list passed to addNewMeasure in computeMeasures.
        setMeasureCount(13);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion"); 
        community = getValueForParam("snmpCommunity");
        // A debug value of true or yes, in any case, turns debug output on and a missing value
        // turns it off; any other value leaves debug as it was.
        String deb = getValueForParam("debug");               
        if(deb == null)
            debug = false;    
        if((deb != null) && ((deb.equalsIgnoreCase("true")) || (deb.equalsIgnoreCase("yes"))))
            debug = true;
    }
    
    /**
     * The ht argument is not read. curhash is cleared at the start of each poll, so indices that
     * vanished from the device are no longer reported.
     */
    public void computeMeasures(Hashtable ht){
        // Each call walks one column, and all fourteen tables use the same walk keys, so one key
        // from dtIdxTab selects one row across them. A column that fails to return gives an empty
        // table, and its lookups below yield null.
        Hashtable dtIdxTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.1");
        System.out.println("dtIdxTab=====>" + dtIdxTab);
        Hashtable dtTimeTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.3");
        Hashtable dtLanHostTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.4");
        Hashtable dtWanHostTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.5");
        Hashtable dtLocalPortTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.6");
        Hashtable dtRemotePortTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.7");        
        Hashtable dtRxOctetsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.8");
        Hashtable dtForwardRxPktsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.9");
        Hashtable dtDroppedRxPktsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.10");
        Hashtable dtRxPktsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.11");
        Hashtable dtTxOctetsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.12");
        Hashtable dtForwardTxPktsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.13");
        Hashtable dtDroppedTxPktsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.14");
        Hashtable dtTxPktsTab = getMeasure(".1.3.6.1.4.1.2592.3.6.2.1.15");
        
        // These are reassigned for every row before being read, so their initial values are never
        // used.
        String dtIdx = "" ;
        String dtTime = "";
        String dtLanHost = "";
        String dtWanHost =  "" ;
        String dtLocalPort = "" ;
        String dt_remote_port = "" ;
        String dtRxOctets = "" ;
        String dt_forward_Rx_pkts = "" ;
        String dt_dropped_Rx_pkts = "" ;
        String dt_Rx_pkts = "" ;
        String dtTxOctets = "" ;
        String dt_forward_Tx_pkts = "" ;
        String dt_dropped_Tx_pkts = "" ;
        String dt_Tx_pkts = "" ;
        
        double  dt_Time_mis = 0;
        curhash.clear();
        // Rows are found only through the index column; a row present in other columns but absent
        // here is ignored.
        Enumeration ee = dtIdxTab.keys();
        while(ee.hasMoreElements()){
            String key = (String)ee.nextElement();
            System.out.println("key is 11111111111111    :  " + key);
            
            // The index column's value, not the walk key, becomes the curhash key and the measure
            // name, so two rows with the same index value keep only the one enumerated later.
            dtIdx = (String)dtIdxTab.get(key);
            System.out.println("dtIdx:" + dtIdx);
            
            dtTime = (String)dtTimeTab.get(key);
            System.out.println("dtTime:" + dtTime);
            
            // Seconds to minutes, rounded; for example 150 becomes 2.5 and then 3. A missing
            // dtTime gives -5; a non-numeric dtTime throws here and aborts the whole poll.
            if(dtTime == null || dtTime.length() == 0 || dtTime.equalsIgnoreCase("NULL"))
                dt_Time_mis = -5;
            else
                dt_Time_mis = Math.round(Double.parseDouble(dtTime)/60);
            System.out.println("dt_Time_mis===========:" + dt_Time_mis);
            
            // Lookups use the walk key; a column missing this row yields null, which the checks
            // below turn into -5.
            dtLanHost = (String)dtLanHostTab.get(key);
            dtWanHost = (String)dtWanHostTab.get(key);
            dtLocalPort = (String)dtLocalPortTab.get(key);
            dt_remote_port = (String)dtRemotePortTab.get(key);
            
            dtRxOctets = (String)dtRxOctetsTab.get(key);
            dt_forward_Rx_pkts = (String)dtForwardRxPktsTab.get(key);
            dt_dropped_Rx_pkts = (String)dtDroppedRxPktsTab.get(key);
            dt_Rx_pkts = (String)dtRxPktsTab.get(key);
            dtTxOctets = (String)dtTxOctetsTab.get(key);
            dt_forward_Tx_pkts = (String)dtForwardTxPktsTab.get(key);
            dt_dropped_Tx_pkts = (String)dtDroppedTxPktsTab.get(key);
            dt_Tx_pkts  = (String)dtTxPktsTab.get(key);
            
            // -5 marks an unavailable value, including a LAN host value that is not numeric.
            if(dtLanHost == null || dtLanHost.length() == 0 || dtLanHost.equalsIgnoreCase("NULL")) dtLanHost = "-5";
            try {
                Double.parseDouble(dtLanHost);
            } catch (NumberFormatException nfe) {
                dtLanHost = "-5";
            }
            // Only the LAN host gets the numeric check above; any other column holding non-numeric
            // text makes new Double throw below and ends the poll.
            if(dtWanHost == null || dtWanHost.length() == 0 || dtWanHost.equalsIgnoreCase("NULL")) dtWanHost = "-5"; 
            if(dtLocalPort == null || dtLocalPort.length() == 0 || dtLocalPort.equalsIgnoreCase("NULL")) dtLocalPort = "-5";
            if(dt_remote_port == null || dt_remote_port.length() == 0 || dt_remote_port.equalsIgnoreCase("NULL")) dt_remote_port = "-5";
            if(dtRxOctets == null || dtRxOctets.length() == 0 || dtRxOctets.equalsIgnoreCase("NULL")) dtRxOctets = "-5";
            if(dt_forward_Rx_pkts == null || dt_forward_Rx_pkts.length() == 0 || dt_forward_Rx_pkts.equalsIgnoreCase("NULL")) dt_forward_Rx_pkts = "-5";
            if(dt_dropped_Rx_pkts == null || dt_dropped_Rx_pkts.length() == 0 || dt_dropped_Rx_pkts.equalsIgnoreCase("NULL")) dt_dropped_Rx_pkts = "-5";
            if(dt_Rx_pkts == null || dt_Rx_pkts.length() == 0 || dt_Rx_pkts.equalsIgnoreCase("NULL")) dt_Rx_pkts = "-5";
            if(dtTxOctets == null || dtTxOctets.length() == 0 || dtTxOctets.equalsIgnoreCase("NULL")) dtTxOctets = "-5";
            if(dt_forward_Tx_pkts== null || dt_forward_Tx_pkts.length() == 0 || dt_forward_Tx_pkts.equalsIgnoreCase("NULL")) dt_forward_Tx_pkts = "-5";
            if(dt_dropped_Tx_pkts == null || dt_dropped_Tx_pkts.length() == 0 || dt_dropped_Tx_pkts.equalsIgnoreCase("NULL")) dt_dropped_Tx_pkts = "-5";
            if(dt_Tx_pkts  == null || dt_Tx_pkts.length() == 0 || dt_Tx_pkts.equalsIgnoreCase("NULL")) dt_Tx_pkts = "-5";
            
            

            // Fixed positions: 0 time in minutes, 1 LAN host, 2 WAN host, 3 local port, 4 remote
            // port, 5 to 8 received octets, forwarded, dropped and total packets, and 9 to 12 the
            // same four for transmit. The difference step below reads by these positions.
            ArrayList cList = new ArrayList();
            cList.add(new Double(dt_Time_mis));
            cList.add(new Double(dtLanHost));
            cList.add(new Double(dtWanHost));
            cList.add(new Double(dtLocalPort));
            cList.add(new Double(dt_remote_port));
            cList.add(new Double(dtRxOctets));
            cList.add(new Double(dt_forward_Rx_pkts));
            cList.add(new Double(dt_dropped_Rx_pkts));
            cList.add(new Double(dt_Rx_pkts));
            cList.add(new Double(dtTxOctets));
            cList.add(new Double(dt_forward_Tx_pkts));
            cList.add(new Double(dt_dropped_Tx_pkts));
            cList.add(new Double(dt_Tx_pkts));
            
            // put replaces any earlier row with the same index value.
            curhash.put(dtIdx,cList);
            
            if(debug){
                System.out.println("[DTConnectionTest] key is     :  " + dtIdx + "  value   :  " + cList);
                System.out.println("[DTConnectiontest] Current Hash "+ curhash);
            }
        }
        
        // The comparison runs only when this poll found rows; an empty poll reports nothing and
        // leaves prevhash as it was, so the next poll with rows compares against the last one that
        // had rows.
        if((curhash != null) && (curhash.size() > 0)){
            Enumeration e1 = curhash.keys();
            while(e1.hasMoreElements()){
                String key1 = (String)e1.nextElement();
                if(debug)
                    System.out.println("[DTConnectionTest ]key1  is " + key1);
                // prevhash is non-empty once an earlier poll has stored rows, so this branch runs
                // from the second such poll on; the all -5 branch below runs only while no earlier
                // poll has stored rows.
                if((prevhash != null) && (prevhash.size() > 0 )){
                    ArrayList list = new ArrayList();                    
                    // A row new since the previous poll has no phl, so the check below skips it
                    // and it gets no measure this poll; the continue also keeps it out of the all
                    // -5 branch.
                    ArrayList phl = (ArrayList) prevhash.get(key1);
                    ArrayList chl = (ArrayList) curhash.get(key1);
                    if(debug){
                        System.out.println("[DTConnectionTest] Pervious Hash list" + phl);
                        System.out.println("[DTConnectionTest] Current Hash list" + chl);
                    }
                    if(phl != null && chl != null) {
                        double dVal_WanHost;
                        double dVal_LocalPort;
                        double dVal_RemotePort;
                        double dVal_RxOctets;
                        double dVal_ForwardRxPkts;
                        double dVal_DroppedRxPkts;
                        double dVal_RxPkts;
                        double dVal_TxOctets;
                        double dVal_ForwardTxPkts;
                        double dVal_DroppedTxPkts;
                        double dVal_TxPkts;
                        
                        // differences to the previous poll; -5 when either value is unavailable
                        dVal_WanHost = dVal_LocalPort = dVal_RemotePort = dVal_RxOctets = dVal_ForwardRxPkts = dVal_DroppedRxPkts = -5;
                        dVal_RxPkts = dVal_TxOctets = dVal_ForwardTxPkts = dVal_DroppedTxPkts = dVal_TxPkts = -5;
                        
                        // Positions 0 and 1 are passed on as current values; positions 2 to 12
                        // become differences.
                        double dt_Time_min_d = (Double) chl.get(0);
                        double dtLanHost_chl = (Double) chl.get(1);
                        
                        double dtWanHost_chl = (Double) chl.get(2);
                        double dtWanHost_phl = (Double) phl.get(2);
                        // Example: a WAN host value of 1200 now and 1000 before gives 200; if
                        // either side is the -5 marker the >= 0 test fails and -5 stays. A real 0
                        // passes the test, and a value that went down gives a negative difference.
                        if(dtWanHost_chl >= 0 && dtWanHost_phl >= 0)
                            dVal_WanHost = dtWanHost_chl - dtWanHost_phl;
                        
                        double dtLocalPort_chl = (Double) chl.get(3);
                        double dtLocalPort_phl = (Double) phl.get(3);
                        if(dtLocalPort_chl >= 0 && dtLocalPort_phl >= 0)
                            dVal_LocalPort = dtLocalPort_chl - dtLocalPort_phl;
                        
                        double dtRemotePort_chl = (Double) chl.get(4);
                        double dtRemotePort_phl = (Double) phl.get(4);
                        if(dtRemotePort_chl >= 0 && dtRemotePort_phl >= 0)
                            dVal_RemotePort = dtRemotePort_chl - dtRemotePort_phl;
                        
                        double dtRxOctets_chl = (Double) chl.get(5);
                        double dtRxOctets_phl = (Double) phl.get(5);
                        if(dtRxOctets_chl >= 0 && dtRxOctets_phl >= 0)
                            dVal_RxOctets = dtRxOctets_chl - dtRxOctets_phl;
                        
                        double dtForwardRxPkts_chl = (Double) chl.get(6);
                        double dtForwardRxPkts_phl = (Double) phl.get(6);
                        if(dtForwardRxPkts_chl >= 0 && dtForwardRxPkts_phl >= 0)
                            dVal_ForwardRxPkts = dtForwardRxPkts_chl - dtForwardRxPkts_phl;
                        
                        double dtDroppedRxPkts_chl = (Double) chl.get(7);
                        double dtDroppedRxPkts_phl = (Double) phl.get(7);
                        if(dtDroppedRxPkts_chl >= 0 && dtDroppedRxPkts_phl >= 0)
                            dVal_DroppedRxPkts = dtDroppedRxPkts_chl - dtDroppedRxPkts_phl;
                        
                        double dtRxPkts_chl = (Double) chl.get(8);
                        double dtRxPkts_phl = (Double) phl.get(8);
                        if(dtRxPkts_chl >= 0 && dtRxPkts_phl >= 0)
                            dVal_RxPkts = dtRxPkts_chl - dtRxPkts_phl;
                        
                        double dtTxOctets_chl = (Double) chl.get(9);
                        double dtTxOctets_phl = (Double) phl.get(9);
                        if(dtTxOctets_chl >= 0 && dtTxOctets_phl >= 0)
                            dVal_TxOctets = dtTxOctets_chl - dtTxOctets_phl;
                        
                        double dtForwardTxPkts_chl = (Double) chl.get(10);
                        double dtForwardTxPkts_phl = (Double) phl.get(10);
                        if(dtForwardTxPkts_chl >= 0 && dtForwardTxPkts_phl >= 0)
                            dVal_ForwardTxPkts = dtForwardTxPkts_chl - dtForwardTxPkts_phl;
                        
                        double dtDroppedTxPkts_chl = (Double) chl.get(11);
                        double dtDroppedTxPkts_phl = (Double) phl.get(11);
                        if(dtDroppedTxPkts_chl >= 0 && dtDroppedTxPkts_phl >= 0)
                            dVal_DroppedTxPkts = dtDroppedTxPkts_chl - dtDroppedTxPkts_phl;
                        
                        double dtTxPkts_chl = (Double) chl.get(12);
                        double dtTxPkts_phl = (Double) phl.get(12);
                        if(dtTxPkts_chl >= 0 && dtTxPkts_phl >= 0)
                            dVal_TxPkts = dtTxPkts_chl - dtTxPkts_phl;
                        
                        list.add(new Double(dt_Time_min_d));
                        list.add(new Double(dtLanHost_chl));
                        list.add(new Double(dVal_WanHost));
                        list.add(new Double(dVal_LocalPort));
                        list.add(new Double(dVal_RemotePort));
                        list.add(new Double(dVal_RxOctets));
                        // Positions 6, 7, 9 and 11 are divided by 1024 with the placeholder
                        // included, so -5 becomes -0.0048828125 there, while the other difference
                        // positions keep -5.
                        list.add(new Double((dVal_ForwardRxPkts/1024)));
                        list.add(new Double((dVal_DroppedRxPkts/1024)));
                        list.add(new Double(dVal_RxPkts));
                        list.add(new Double((dVal_TxOctets/1024)));
                        list.add(new Double(dVal_ForwardTxPkts));
                        list.add(new Double((dVal_DroppedTxPkts/1024)));
                        list.add(new Double(dVal_TxPkts));
                        
                        // The measure name is Conn_ plus the index value, for example Conn_7 for
                        // index value 7.
                        String val = "Conn_" + key1;
                        if(debug)
                            System.out.println("[DTConnectionTest Measure] key1====>" + key1 + " value1===>" + list);
                        addNewMeasure(val,list);
                    }
                    continue;
                }
                // Reached only while prevhash is empty: every current row is reported with all
                // thirteen values set to -5.
                ArrayList list = new ArrayList();
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5)); 
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                list.add(new Double(-5));
                String val = "Conn_" + key1;
                if(debug)
                    System.out.println("[DTConnectionTest Else Measure] key==>" + key1 + "\t"+"value====>"+list);
                addNewMeasure(val,list);
            }
            // A copy is needed because curhash is cleared at the next poll, and storing curhash
            // itself would empty prevhash too. Hashtable.clone is shallow, but each poll builds
            // new lists, so the stored lists are not changed later.
            prevhash = (Hashtable) curhash.clone();
        }
    }
    
    /**
     * Walks one OID. When runSnmpCmdForOid returns true, lhs and rhs are read as parallel arrays,
     * and each pair whose left side does not start with a dot is stored under that left side. It
     * returns an empty table when the call returns false and never returns null.
     */
    public Hashtable getMeasure(String oidName){
        boolean flag = runSnmpCmdForOid(oidName);
        Hashtable<String,String> oidht = new Hashtable();
        String portId = "";
        String portValue = "";
        if(flag){
            for(int i=0;i<lhs.length;i++){
                if(!lhs[i].startsWith(".")){
                    portId = lhs[i];
                    portValue = rhs[i];
                    oidht.put(portId,portValue);
                }
            }
        }
        return oidht;
    }
    
    public static void main(String[] args){
        
        // Runs a single poll with the arguments given as flag and value pairs; since prevhash
        // starts empty, any rows found in this one poll are reported with -5 values.
        String arg[] = new String[10];
        arg[0] = "-host";
        arg[1] = "192.168.8.30";
        arg[2] = "-port";
        arg[3] = "NULL";
        arg[4] = "-snmpPort";
        arg[5] = "161";
        arg[6] = "-snmpversion";
        arg[7] = "v1";
        arg[8] = "-snmpCommunity";
        arg[9] = "public";
        
        DTConnectionTest dtc = new DTConnectionTest(arg);
        dtc.computeMeasures(new Hashtable());
        
    }
    
}
