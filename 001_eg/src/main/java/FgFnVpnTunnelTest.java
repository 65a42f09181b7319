/*
 * Polls a device over SNMP for its VPN tunnels and reports three measures per tunnel: a status
 * value and the inbound and outbound rates since the previous run. computeMeasures picks one of
 * two OID trees from a version query and fetches index, name and counter columns with getMeasure.
 * It builds curhash from tunnel name to in, out and status values. Rates come from the difference
 * between curhash and prevhash, which is replaced by a copy of curhash at the end of each run that
 * found tunnels.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class FgFnVpnTunnelTest extends EgSnmpGenericTest {
    /**
     * Tunnel name mapped to [in counter, out counter, status] as Doubles, for the current and
     * previous run.
     */
    public Hashtable curhash = new Hashtable();
    public Hashtable prevhash = new Hashtable();

    private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
    /**
     * Limits the missing-index error log to one entry per instance.
     */
    boolean isFirst = true;
    boolean b_result = false;
    /**
     * Set from the version query on each run; false while the second OID tree is in use.
     */
    boolean oldVersion = true;
    public FgFnVpnTunnelTest(String[] sParams) {
        super(sParams);
        this.setMeasureCount(3);
        this.snmpPortNo = getValueForParam("snmpPort");
        this.snmpVersion = getValueForParam("snmpVersion");
        this.community = getValueForParam("snmpCommunity");
        this.isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable params) {
        try {
            Hashtable temphash = new Hashtable();
            Hashtable temphashName = new Hashtable();
            Hashtable inHash = new Hashtable();
            Hashtable outHash = new Hashtable();
            Hashtable stateHash = new Hashtable();
            b_result = runSnmpCmdForOid(versionoid);
            System.err.println("[FgFnVpnTunnelTest:] b_result::"+b_result);
            // oldVersion gets the same result, so the test below depends only on b_result.
            oldVersion = b_result;
            if(b_result && oldVersion){
               temphash=getMeasure(".1.3.6.1.4.1.12356.9.4.1.1");
               // columns 18, 19 and 20: in octets, out octets and status
               inHash=getMeasure(".1.3.6.1.4.1.12356.9.4.1.18");
               outHash=getMeasure(".1.3.6.1.4.1.12356.9.4.1.19");
               stateHash=getMeasure(".1.3.6.1.4.1.12356.9.4.1.20");;
            }
            else{
                // This tree adds a second name column, joined after a slash when names are built
                // below.
                temphash=getMeasure(".1.3.6.1.4.1.12356.101.12.2.2.1.2");
                temphashName=getMeasure(".1.3.6.1.4.1.12356.101.12.2.2.1.3");
                inHash=getMeasure(".1.3.6.1.4.1.12356.101.12.2.2.1.18");
                outHash=getMeasure(".1.3.6.1.4.1.12356.101.12.2.2.1.19");
                stateHash=getMeasure(".1.3.6.1.4.1.12356.101.12.2.2.1.20");;
                oldVersion=false;
            }
            System.err.println("FgFnVpnTunnelTest fgTunnelIndex::"+temphash);
            // Without index rows the run stops early, and prevhash keeps the last sample.
            if(temphash == null || temphash.size() == 0){
                if(isFirst) {    
                    logToErrorFile("Error :","FgFnVpnTunnelTest error occured in getMeasure for targetHost",this.targetHost);
                    isFirst=false;
                }                 
                return;
            }
            String noorectStr = "";
            String value = "";
            String value2 = "";
            String infoName = "";
            String inTerm = "";
            String state = "";
        
            curhash = new Hashtable();
            for (Enumeration e = temphash.keys(); e.hasMoreElements(); ) {
                String key = (String) e.nextElement();
                String infoName1 = "";
                infoName = (String) temphash.get(key);
                // Under the first tree temphashName is empty, so infoName1 is null, but it is used
                // only when oldVersion is false.
                infoName1 = (String) temphashName.get(key);
                inTerm = (String) inHash.get(key);
                String outTerm = (String) outHash.get(key);
                state = (String) stateHash.get(key);
                if(!oldVersion)
                    infoName=infoName+"/"+infoName1;
                ArrayList finalList = new ArrayList();
                // A missing or non-numeric counter throws here; the outer catch ends the run
                // before prevhash is updated.
                finalList.add(new Double(inTerm));
                finalList.add(new Double(outTerm));
                finalList.add(new Double(state));
                // Tunnels with the same built name overwrite each other.
                curhash.put(infoName, finalList);
            }
                if(curhash!=null && curhash.size()>0){
                    for (Enumeration f = curhash.keys(); f.hasMoreElements(); ) {
                        String keys = (String)f.nextElement();
                        // With no previous sample, as on the first run, every tunnel reports -5
                        // for all three measures.
                        if (prevhash!=null && prevhash.size()>0) {
                            ArrayList currlist=(ArrayList)prevhash.get(keys);
                            ArrayList finalList =(ArrayList)curhash.get(keys);
                            // A tunnel absent from the previous run gets no measure this run.
                            if(currlist==null)
                                continue;
                            // Index 2 is the status value, reported as the first measure.
                            double currInBytes = ((Double)finalList.get(2)).doubleValue();
                            double curinKbits = ((Double)finalList.get(0)).doubleValue();
                            double curoutKbits = ((Double)finalList.get(1)).doubleValue();
                            double previnKbits = ((Double)currlist.get(0)).doubleValue();                          
                            double prevoutKbits = ((Double)currlist.get(1)).doubleValue();
                            double inKbits=-5.0;
                            double outKbits=-5.0;
                            if((curinKbits>=0)&&(previnKbits>=0)){
                                // Counter difference in units of 1024: 3,145,728 now and 1,048,576
                                // before give 2048, and a timeSinceLastTest of 60 then gives about
                                // 34.13.
                                inKbits = ((curinKbits - previnKbits)/1024);
                            }
                            if((curoutKbits>=0)&&(prevoutKbits>=0)){
                                outKbits=((curoutKbits - prevoutKbits)/1024);
                            }
                            // The division happens even when the value is still -5. Any negative
                            // result, from a counter drop or the -5 default, is reset to -5 below.
                            inKbits = inKbits/timeSinceLastTest;
                            outKbits = outKbits/timeSinceLastTest;
                            if(inKbits < 0)
                                inKbits = -5.0;
                            if(outKbits < 0)
                                outKbits = -5.0;
                            ArrayList tempList = new ArrayList();
                            tempList.add(new Double(currInBytes));
                            tempList.add(new Double(inKbits));
                            tempList.add(new Double(outKbits));
                            System.out.println("[FgFnVpnTunnelTest]info====>"+keys+" "+" MeasureList===>"+tempList);
                            addNewMeasure(keys,tempList);
                        }
                        else {
                        ArrayList tempList1 = new ArrayList();
                        tempList1.add(new Double(-5));
                        tempList1.add(new Double(-5));
                        tempList1.add(new Double(-5));
                        System.out.println("[FgFnVpnTunnelTest] info==>"+keys+" "+"valueList====>"+tempList1);
                        addNewMeasure(keys, tempList1);
                    }                    
                    }
                    // Shallow copy; curhash gets a new table on the next run, so the stored sample
                    // is not changed.
                    prevhash = (Hashtable)curhash.clone();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a table from the inherited lhs and rhs arrays after the query, skipping keys that
     * start with a dot; a failed query yields an empty table.
     */
    public Hashtable getMeasure(String oid) {
        boolean b_result = runSnmpCmdForOid(oid);
        Hashtable temphash = new Hashtable();
        String value = "";
        String temp = "";
        try {
           
            if (b_result) {
                for (int i = 0; i < lhs.length; i++) {
				 if(!lhs[i].startsWith("."))
					{
					 
					 temp = lhs[i];
					 value = rhs[i];
					 temphash.put(temp, value);
					}
                }
            }
        } catch (Exception e) {
            logToErrorFile("Error :","FgFnVpnTunnelTest error occured in getMeasure", e.toString());
            e.printStackTrace();
        }
        return temphash;

    }
    
}
