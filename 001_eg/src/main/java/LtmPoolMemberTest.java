/*
 * Polls pool-member statistics over SNMP and reports twelve values per member. Each call to
 * computeMeasures reads every column with getMeasure into tables keyed by the returned
 * identifiers, and joins them per member on those keys. Counter columns become rates through
 * getDiff, which compares them with the tables kept from the previous poll. The prev fields are
 * replaced at the end of each poll, so rates appear only from the second poll on. Members whose
 * status or disable code falls in the listed sets get -5 in the slots that are not filled.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* This Class will Monitor Pool Member and Shows The Pool Memebrs Informations 
*/

class LtmPoolMemberTest extends EgSnmpGenericTest {

    /**
     * The prev tables hold the raw column tables from the last poll that completed. They start
     * empty, so on the first poll getDiff gives -5 for every key.
     */
    private Hashtable prevBytesIn = new Hashtable();
    private Hashtable prevBytesOut = new Hashtable();
    private Hashtable prevPktsIn = new Hashtable();
    private Hashtable prevPktsOut = new Hashtable();
    private Hashtable prevTotConns = new Hashtable();
    private Hashtable prevTotReq = new Hashtable();

    /**
     * Byte deltas are divided by this before the time division, so the byte rates are in MB.
     */
    private static final double BYTE_TO_MB = 1048576.0;

    public LtmPoolMemberTest(String args[]) {
        super(args);
        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion= getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");
        // Twelve matches the number of values that every branch of computeMeasures adds for a
        // member.
        setMeasureCount(12);
        isDynamicInfoTest = true;
    }

   public void computeMeasures(Hashtable params) {

        try {

        // Each call runs one SNMP walk. Member tables share their keys, which lets the loop below
        // look up all columns with one status key.
        Hashtable bytesInHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.6");
        Hashtable bytesOutHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.8");
        Hashtable pktsInHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.5");
        Hashtable pktsOutHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.7");
        Hashtable totalConnsHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.11");
        Hashtable curReqHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.10");
        Hashtable totReqHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.9");
        Hashtable totalPersitenceHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.4.3.1.19");
        Hashtable statusHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.6.2.1.5");
        Hashtable disableHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.6.2.1.6");
        Hashtable ltmPoolNameHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.2.3.1.1");
        Hashtable ltmPoolMemberPortHash = getMeasure(".1.3.6.1.4.1.3375.2.2.5.3.2.1.19");

        // The error is only logged and processing goes on. An empty status table simply leaves
        // every pool with no members reported.
        if(statusHash==null || statusHash.size()==0 ){
           logToErrorFile("Error :","LtmPoolMemberTest error occured in Compute Measures for ",targetHost);
        }

        Hashtable bytInConversionHash = getDiff(bytesInHash, prevBytesIn, true);
        Hashtable bytOutConversionHash = getDiff(bytesOutHash, prevBytesOut, true);
        Hashtable pktInConversionHash = getDiff(pktsInHash, prevPktsIn, false);
        Hashtable pktOutConversionHash = getDiff(pktsOutHash, prevPktsOut, false);
        Hashtable totReqConverionHash = getDiff(totalPersitenceHash, prevTotReq, false);

        // Walk every pool and report all of its members
        Enumeration enumeration = ltmPoolNameHash.keys();
        while (enumeration.hasMoreElements()) {
            String poolindex = (String) enumeration.nextElement();
            String poolName = (String) ltmPoolNameHash.get(poolindex);
            Enumeration enum1 = statusHash.keys();
             while (enum1.hasMoreElements()) {

                String ltmPoolMbrSttusOid = (String) enum1.nextElement();
                // A status key belongs to this pool when it contains the pool index anywhere as a
                // substring.
                if (ltmPoolMbrSttusOid.indexOf(poolindex) == -1) {
                    continue;
                }

                String poolMbrPort = (String) ltmPoolMemberPortHash.get(ltmPoolMbrSttusOid);
                String poolMbrDisable = (String) disableHash.get(ltmPoolMbrSttusOid);
                String poolMbrStatus = (String) statusHash.get(ltmPoolMbrSttusOid);
                // For example, pool name web, port 80 and a status key ending in .3 give the name
                // web#80:3. A missing port appears in the name as the text null.
                int startpos =ltmPoolMbrSttusOid.lastIndexOf(".");
                String poolMbrOid = ltmPoolMbrSttusOid.substring(startpos+1);
                String memberName=poolName+"#"+poolMbrPort+":"+poolMbrOid;
                // The placeholder keeps new Double(poolMbrDisable) parseable in the branches
                // below.
                if(poolMbrDisable == null || poolMbrDisable.length()==0){
                    poolMbrDisable= "-5";
                }
                ArrayList measures = new ArrayList();
                // For these status codes only the status is real. The other eleven slots are -5,
                // and continue skips all traffic figures.
                if(poolMbrStatus.equalsIgnoreCase("0")
                        || poolMbrStatus.equalsIgnoreCase("2")
                        || poolMbrStatus.equalsIgnoreCase("3")
                        || poolMbrStatus.equalsIgnoreCase("4")
                        || poolMbrStatus.equalsIgnoreCase("5")){

                    measures.add(new Double(poolMbrStatus));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    addNewMeasure(memberName, measures);
                    continue;

                }
                
                // For these disable codes, status and disable are reported and the remaining ten
                // slots are -5.
                if(poolMbrDisable.equalsIgnoreCase("0")
                  || poolMbrDisable.equalsIgnoreCase("2")
                  || poolMbrDisable.equalsIgnoreCase("3")){

                    measures.add(new Double(poolMbrStatus));
                    measures.add(new Double(poolMbrDisable));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    measures.add(new Double(-5.0));
                    addNewMeasure(memberName, measures);
                    continue;  
                }

                    String form3 = (String) curReqHash.get(ltmPoolMbrSttusOid);
                    String connLimitCount = (String) totalConnsHash.get(ltmPoolMbrSttusOid);
                    String totReq = (String) totReqHash.get(ltmPoolMbrSttusOid);
                    
                    // form2 is the previous poll's value of the same column as form3. It is null
                    // on the first poll or for a new member, and getDoubleValue then turns it into
                    // -5.
                    String form2 = (String)prevTotConns.get(ltmPoolMbrSttusOid);
                    if(form3 == null || form3.length()==0){
                        form3 ="-5";
                    }
                    if(connLimitCount == null || connLimitCount.length()==0){
                        connLimitCount ="-5";
                    }
                    if(totReq == null || totReq.length()==0){
                        totReq ="-5";
                    }

                    double porcUtil = -5;
                    double maxconn = -5;
                    double cnnLmt = getDoubleValue(connLimitCount); 
                    double connLimit = getDoubleValue(form3);
                    double prevConns = getDoubleValue(form2); 

                    // maxconn is how much the curReqHash column grew since the last poll. It stays
                    // -5 when either value is missing or negative.
                    if (connLimit >= 0 &&  prevConns >= 0){
                        maxconn=connLimit-prevConns;
                    }

                    // Example: form3 150 and a previous value of 100 give maxconn 50. A
                    // connLimitCount of 20 then gives porcUtil 40. Requiring maxconn to be at
                    // least cnnLmt keeps the result at or below 100.
                    if (maxconn > 0 && maxconn >= cnnLmt) {
                        porcUtil = (cnnLmt / maxconn) * 100;
                    }
                    // A -5 placeholder in cnnLmt with maxconn 50 would give -10, and this resets
                    // it to -5.
                    if (porcUtil < 0) {
                        porcUtil = -5;
                    }

                    // The order of these twelve values fixes which measure each one feeds.
                    // getValue supplies -5 for any member missing from a rate table.
                    measures.add(new Double(poolMbrStatus));
                    measures.add(new Double(poolMbrDisable));
                    measures.add(getValue(bytOutConversionHash, ltmPoolMbrSttusOid));
                    measures.add(getValue(bytInConversionHash, ltmPoolMbrSttusOid));
                    measures.add(getValue(pktOutConversionHash, ltmPoolMbrSttusOid));
                    measures.add(getValue(pktInConversionHash, ltmPoolMbrSttusOid));

                    measures.add(new Double(cnnLmt));
                    measures.add(new Double(connLimit));
                    measures.add(new Double(maxconn));
                    measures.add(new Double(porcUtil));
                    // A non-numeric value here throws, and the outer catch ends the poll before
                    // the prev tables are replaced.
                    measures.add(new Double(totReq));
                    measures.add(getValue(totReqConverionHash, ltmPoolMbrSttusOid));
                        System.out.println("[LtmPoolMemberTest]memberName===>" + memberName + "  measure===>"+measures );
                addNewMeasure(memberName, measures);
            }
        }

        prevBytesIn = bytesInHash;
        prevBytesOut = bytesOutHash;
        prevPktsIn = pktsInHash;
        prevPktsOut = pktsOutHash;
        prevTotConns = curReqHash;
        prevTotReq = totalPersitenceHash;



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

   

    /**
     * getDiff returns, per key, (current − previous) divided by timeSinceLastTest, with byte
     * columns first divided by BYTE_TO_MB. Example: 3145728 now and 1048576 before give 2.0 MB,
     * and with timeSinceLastTest 10 the result is 0.2.
     */
    private Hashtable getDiff(Hashtable current, Hashtable previous, boolean isbyte) {
        Hashtable diffHash = new Hashtable();
        // An empty result makes getValue report -5 for every member.
        if(current == null || previous == null){
            return diffHash;
        }
        Enumeration keys = current.keys();
        while (keys.hasMoreElements()) {
            double diff1 = -5;
            String key = (String) keys.nextElement();
            String form1 = (String) current.get(key);
            String form2 = (String) previous.get(key);

            // A key absent from the previous poll, such as a newly added member, gets -5.
            if (form2 == null){
                diffHash.put(key, new Double(-5));
                continue;
            }

            if (form1==null){
                continue;
            }
            try {
                double prev = -5;
                double curr = getDoubleValue(form1); 
                prev = getDoubleValue(form2);

                // If either parsed value is negative (including the -5 from a failed parse), diff1
                // keeps -5.
                if (curr >= 0 && prev >= 0) {
                    diff1 = curr - prev;
                    if(isbyte)
                        diff1 = diff1/BYTE_TO_MB;

                    // A counter lower than last time, or a zero interval, also yields -5 rather
                    // than a negative rate.
                    if(timeSinceLastTest>0.0 && diff1 >=0)
                        diff1 = diff1/timeSinceLastTest;
                    else 
                        diff1 =-5;

                }
                diffHash.put(key, new Double(diff1));

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return diffHash;
    }

    /**
     * runSnmpCmdForOid fills the inherited parallel arrays lhs and rhs, which become key and value
     * here. A failed command or an exception returns an empty table.
     */
    public Hashtable getMeasure(String oid) {
           boolean isSuccess = runSnmpCmdForOid(oid);
           Hashtable result = new Hashtable();
           String line = "";
           String output = "";
           try {
               if (isSuccess) {

                   for (int i = 0; i < lhs.length; i++) {
                       // Entries whose key starts with a dot are left out of the table.
                       if(lhs[i].startsWith(".")){

                       }else {
                           result.put(lhs[i], rhs[i]);
                       }
                   }
               }
           }catch(Exception e) {
               logToErrorFile("Error :","LtmPoolMemberTest error occured in getMeasures",e.toString());
               e.printStackTrace();
           }
           return result;
       }
    

           /**
            * Returns -5 for null, empty or non-numeric input. Double.parseDouble(null) throws
            * NullPointerException, which is caught here.
            */
           private double getDoubleValue(String value){
                   double dValue=-5;
                   try{
                      dValue = Double.parseDouble(value);
                   }
                   catch(Exception ex){
                       System.out.println("Exception in getDoubleValueMethod:"+ex);
                       ex.printStackTrace();

                   }

            return dValue;
}


    /**
     * Returns the stored Double, or -5 when the table is null or has no entry for the key.
     */
    private Double getValue(Hashtable valueHash, String key) {
        Double returnValue = new Double(-5);
        if (valueHash == null) {
            return returnValue;
        }
        try {
            Double obj = (Double) valueHash.get(key);
            if (obj != null) {
                returnValue = obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static void main(String args1[]) {

        String[] args = {"-host", "192.168.8.49", "-port", "NULL", "-snmpPort", "161", "-snmpversion", "v1", "-snmpCommunity", "public",};

        LtmPoolMemberTest influent = new LtmPoolMemberTest(args1);
        try {

            // Polls without end from the command-line arguments, pausing 500 ms between polls.
            while (true) {

                Hashtable measure = new Hashtable();
                influent.computeMeasures(measure);
                Thread.sleep(500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
