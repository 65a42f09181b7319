import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/*
  This is a test designed to fetch and
  process the Virtual Server details 
*/


class LtmVSrvDetailsTest extends EgSnmpGenericTest  {


    /** previous value of the field ltmVsStatBytesIn indexed by  VSName */
    private Hashtable prevBytesIn = new Hashtable();

    /** previous value of the field ltmVsStatBytesOut indexed by  VSName */
    private Hashtable prevBytesOut = new Hashtable();

    /** previous value of the field ltmVsStatPktsIn indexed by  VSName */
    private Hashtable prevPktsIn = new Hashtable();

    /** previous value of the field ltmVsStatPktsOut indexed by VSName */
    private Hashtable prevPktsOut = new Hashtable();

    /** previous value of the field ltmVsStatTotConns indexed by VSName */
    private Hashtable prevTotConns = new Hashtable();

     /** previous value of the field ltmVsStatTotReq indexed by VSName */
    private Hashtable prevTotReq = new Hashtable();


    /* no of measures that the test has to handle
       measure count	 
    */


    private static final double BYTE_TO_MB = 1024*1024;
    private static int numMeasures = 12;
    public static boolean ft  = true;
    public LtmVSrvDetailsTest(String[] args) {
        super(args);
        if(ft){
            ft = false;
            EgThresholdInfo egTest = new EgThresholdInfo("agent") ;
            String[] measures = egTest.getMeasurementsForTest("LtmVSrvDetailsTest");
            if(measures != null) numMeasures = measures.length;
            else {
                egTest = null ;
            }
        }
        setMeasureCount(numMeasures);
        double dFValues[] = new double[numMeasures];
        for(int i=0;i<numMeasures;i++) dFValues[i]=-5.0;
        setDefaultFinalValues(dFValues);
        eg_default_value = -5L;
        snmpPortNo = getValueForParam("snmpPort") ;
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        isDynamicInfoTest = true;
    }

    /** this function process the vitual server details and comute the measures
     * @param h
     */

    public void computeMeasures(Hashtable h) {

        try {

            /** contains the mapping from virtual server OID to vitual server name
                key = virtual server OID, value = virtual server name
            */

            Hashtable vSrvHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.1");

            /** contains the mapping from virtual server OID to No. of bytes received by the vitual server
                key = virtual server OID, value = No. of bytes received by the vitual server
             */
            Hashtable bytesInHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.7");

            /** contains the mapping from virtual server OID to No. of bytes transmitted by the vitual server
                key = virtual server OID, value = No. of bytes transmitted by the vitual server
            */
            Hashtable bytesOutHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.9");

            /** contains the mapping from virtual server OID to No. of packets received by the vitual server
                key = virtual server OID, value = No. of packets received by the vitual server
             */
            Hashtable pktsInHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.6");

            /** contains the mapping from virtual server OID to No. of  packets transmitted by the vitual server
                key = virtual server OID, value = No. of packets transmitted by the vitual server
             */
            Hashtable pktsOutHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.8");

              /** contains the mapping from virtual server OID to Ephemeral(no listener) maximum connection count of the vitual server
                key = virtual server OID, value = maximum connection count of the vitual server
            */
            Hashtable eConnMaxHash  = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.12");

            /** contains the mapping from virtual server OID to Total No. of connections opened by the vitual server
                key = virtual server OID, value = Total No. of connections opened by the vitual server
             */
            Hashtable totConnHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.11");

             /** contains the mapping from virtual server OID to No. of connections currently oppened by the vitual server
                key = virtual server OID, value = No. of connections currently oppened by the vitual server
             */
            Hashtable curConnHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.10");

             /** contains the mapping from virtual server OID to Total No. of requests received by the vitual server
                key = virtual server OID, value = Total No. of requests received by the vitual server
             */
            Hashtable totReqHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.27");

             /** contains the mapping from virtual server OID to No. of maximum connections oppened by the vitual server since it started or since last reset
                key = virtual server OID, value  = No. of maximun connections oppened by the vitual server since it started or since last reset
            */
            Hashtable maxConnHash = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.4");

             /** contains the mapping from virtual server OID to Ephemeral(no listener) connection count of the vitual server
                key = virtual server OID, value = Ephemeral connection count of the vitual server
            */
            Hashtable eConnCountHash  = getMeasure(".1.3.6.1.4.1.3375.2.2.10.2.3.1.32");



            // An empty or missing name table is only logged; a null table still reaches
            // vSrvHash.keys() below and the exception is swallowed by the catch, so no measures
            // are added this cycle.
            if (vSrvHash == null || vSrvHash.size() == 0) {
                logToErrorFile("Error :","LtmVSrvDetailsTest error occured in Compute Measures for ",targetHost);
            }


            // Diffs are computed against the previous cycle's raw tables before those tables are
            // replaced below; swapping that order would make every diff zero.
            Hashtable bytesInDiffHash = getDiff(bytesInHash, prevBytesIn, true);
            Hashtable bytesOutDiffHash = getDiff(bytesOutHash, prevBytesOut,true);
            Hashtable pktsInDiffHash = getDiff(pktsInHash, prevPktsIn,false);
            Hashtable pktsOutDiffHash = getDiff(pktsOutHash, prevPktsOut,false);
            Hashtable totReqDiffHash = getDiff(totReqHash, prevTotReq,false);



            // Rows are driven by the name table, so a virtual server missing from it is never
            // reported even if its counters were returned.
            Enumeration k = vSrvHash.keys();
            while (k.hasMoreElements()) {
                String key = (String) k.nextElement();
                String vSrvName = (String) vSrvHash.get(key);
                String totConn = (String) totConnHash.get(key);
                String eConnMax = (String) eConnMaxHash.get(key);
                String curConn = (String) curConnHash.get(key);
                // The previous total is read before prevTotConns is overwritten at the end of this
                // method; on the first run it is absent and parses to -5.
                String prevTotConn = (String) prevTotConns.get(key);
                String maxConn = (String) maxConnHash.get(key);
                String eConnCount = (String) eConnCountHash.get(key);

                /*if others are null or empty
                     default them to -5
                */
                if(totConn  == null || totConn.length() == 0) totConn = "-5";
                if(eConnMax   ==  null || eConnMax.length() == 0) eConnMax = "-5";
                if(curConn == null || curConn.length() == 0) curConn = "-5";
                if(maxConn  == null || maxConn.length() == 0) maxConn = "-5";
                if(eConnCount  == null || eConnCount.length() == 0) eConnCount = "-5";
                // getDoubleValue turns null or unparsable text into -5, so any negative value here
                // means "unknown".
                double preUConnectioncurr = getDoubleValue(prevTotConn);
                double eConnections = getDoubleValue(eConnMax);
                double currentUConn = getDoubleValue(totConn);
                double unamedCoverages = -5.0;
                double currentUname =-5.0;
                // New connections since the last poll, e.g. 1500 now minus 1200 before gives 300;
                // left at -5 when either reading is unknown.
                if(currentUConn >= 0 && preUConnectioncurr >= 0){
                currentUname = currentUConn - preUConnectioncurr;
                }
                // Coverage is only computed when connections grew and the ephemeral maximum does
                // not exceed them, e.g. 60 of 300 gives 20 percent; otherwise it stays -5.
                if(currentUname > 0 ){
                if(currentUname >= eConnections)
                unamedCoverages = (eConnections/currentUname)*100;
                }
                // A negative ephemeral maximum would yield a negative percentage, which is mapped
                // back to the -5 default.
                if(unamedCoverages < 0){
                unamedCoverages = -5.0;
                }
                ArrayList aList = new ArrayList();
             

                 // The order of this list must match the order of measures configured for the
                 // test; out before in for bytes and packets.
                 aList.add(getValue(bytesOutDiffHash, key));
                 aList.add(getValue(bytesInDiffHash, key));
                 aList.add(getValue(pktsOutDiffHash, key));
                 aList.add(getValue(pktsInDiffHash, key));

                 aList.add(new Double(eConnections));
                 aList.add(new Double(currentUConn));
                 aList.add(new Double(currentUname));
                 aList.add(new Double(unamedCoverages));
                 // curConn is a String, so an unparsable value throws here and aborts the whole
                 // loop through the outer catch.
                 aList.add(new Double(curConn));
                 aList.add(getValue(totReqDiffHash, key));

                //added for new measures
            if(numMeasures > 10){
                aList.add(new Double(eConnCount));
                aList.add(new Double(maxConn));
             }

                System.out.println("[LtmVSrvDetailsTest]info===>"+vSrvName+"  measure===>"+aList);
                addNewMeasure(vSrvName,aList);

            }
            // Current raw tables become the baseline for the next cycle; these assignments are
            // skipped if anything above threw.
            prevBytesIn = bytesInHash;
            prevBytesOut = bytesOutHash;
            prevPktsIn = pktsInHash;
            prevPktsOut = pktsOutHash;
            prevTotConns = totConnHash;
            prevTotReq = totReqHash;

        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns per-key rates: (current - previous) divided by timeSinceLastTest, optionally in MB.
     * Example: 10485760 bytes over 10 seconds gives 1 MB per second. Missing or negative inputs
     * and counter decreases give -5; an empty result comes back when either table is null.
     */
    private Hashtable getDiff(Hashtable curr, Hashtable prev,boolean bConvMB){
          Hashtable diff = new Hashtable();
        // if bConvMB is true it means we should take BYTE to MB unit conversion
         // here -5.0 is the default value if there is any probem will user it
        if(curr == null || prev == null) return diff;
         Enumeration k = curr.keys();
            while (k.hasMoreElements()) {
                String key = (String) k.nextElement();
                String currValStr = (String)curr.get(key);
                String prevValStr = (String)prev.get(key);
                // A key seen for the first time has no baseline, so it reports -5 rather than a
                // rate.
                if(prevValStr == null ){
                    diff.put(key, new Double(-5.0));
                    continue;
                }
                //if any one of the curr or previous value is null
                 if(currValStr == null) continue;
                  try {
                        double currVal = -5.0;
                         double prevVal = -5.0;
                         currVal = getDoubleValue(currValStr);
                         prevVal = getDoubleValue(prevValStr);
                         double dValue;

                        if(currVal < 0 || prevVal < 0) dValue = -5.0;
                        else{
                        dValue = currVal - prevVal;
                        //converting byte into MB
                        if(bConvMB ) dValue /=BYTE_TO_MB;

                        // A negative difference, as after a counter reset or wrap, and a
                        // non-positive interval are both reported as -5.
                        if(timeSinceLastTest > 0  && dValue >=0 )  dValue /= timeSinceLastTest;
                        else dValue = -5.0;

                        }
                        diff.put(key, new Double(dValue));
                    
                }
                catch(Exception e) {
                    e.printStackTrace();
                }

            }


         return diff;

    }


    /**
     * Walks the OID and keeps only rows whose instance part does not start with a dot; returns an
     * empty table when the walk fails.
     */
    public Hashtable getMeasure(String sOID){
        boolean snmpCmdOut = runSnmpCmdForOid(sOID);
        Hashtable sHash = new Hashtable();
        String key = "";
        String val = "";
        try {
            if(snmpCmdOut){
                for(int i = 0; i < lhs.length; i++) {
                    if (!lhs[i].startsWith("."))      // no instance values ?
                        sHash.put(lhs[i], rhs[i]);
                }
            }
        }
        catch(Exception e) {
         logToErrorFile("Error :","LtmVSrvDetailsTest error occured in getMeasures",e.toString());
        e.printStackTrace();
        }
        return sHash;
    }





    /**
     * Returns -5 for null or unparsable text instead of throwing.
     */
    private double getDoubleValue(String valStr){
        double dVal = -5.0;
          try {

                dVal = Double.parseDouble(valStr);
                }
                catch(Exception e) {
                System.out.println("Exception in getDoubleValue Method:"+e);
                e.printStackTrace();
                }
         return dVal;

    }



    /**
     * Returns -5 when the table is null or has no entry for the key.
     */
    private  Double getValue(Hashtable curr ,String key){

         Double dValue = new Double(-5.0);

          if(curr == null ) return dValue;
          try{

                     Double tempVal = (Double)curr.get(key);

                    if(tempVal != null)  dValue = tempVal;
            }
            catch(Exception e) {
                e.printStackTrace();
            }
         return dValue;

    }

    public static void main(String[] args){
        String[] args1= {"-host","10.1.1.5","-port","NULL","-snmpPort","161","-snmpversion","v1","-snmpCommunity","public"};
        LtmVSrvDetailsTest mbTest = new LtmVSrvDetailsTest(args);
        mbTest.computeMeasures(new Hashtable());
    }

}
