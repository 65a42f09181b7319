/*
 * Gathers per-POA request and object statistics over SNMP, either for the one POA named by the
 * PoaName parameter or for every row of the POA table. computeMeasures walks the name column to
 * map each row index to a name, then calls doTheWork once per chosen index. doTheWork reads six
 * columns, turns the cumulative requests-received counter into a rate and adds one measure list
 * per POA. Previous counter values persist between runs in ht_prev, keyed by the PoaName text in
 * single mode and by row index in all mode.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class PoaTest extends EgSnmpGenericTest {

    /**
     * Last raw requests-received value per POA, kept so the next run can compute a rate; it is
     * replaced by an empty table when the name walk fails or, in all mode, when the set of row
     * indexes changes.
     */
    Hashtable ht_prev = new Hashtable();
    /**
     * In all mode, holds the index-to-name table from the last run whose key set changed, so new
     * and vanished POAs can be detected.
     */
    Hashtable prev_indexName = new Hashtable();
    /**
     * Set before each doTheWork call; true means no earlier sample exists for that POA, so its
     * rate is reported as -1.
     */
    boolean b_firstTime = false;
    boolean isAllPoa = false; //flag to check whether all the POA's needs to be monitored or only a particular POA as given in the test parameters


    public PoaTest(String args[]) {
        super(args);
        // Six values: the requests-received rate plus the five raw columns read in doTheWork.
        setMeasureCount(6);
        b_firstTime = true;
    }


    /**
     * Compares key sets only, ignoring values, so a POA renamed at an unchanged index counts as no
     * change. One null and one non-null table differ, and two nulls do not. For example keys {1,2}
     * against {1,3} differ in no size but return true because key 2 is missing from the second.
     */
    private boolean isDiff(Hashtable hash1, Hashtable hash2) {
        if (hash1 == null && hash2 != null) {
            return true;
        }
        if (hash2 == null && hash1 != null) {
            return true;
        }
        if (hash1 != null && hash2 != null) {
            if (hash1.size() != hash2.size()) {
                return true;
            } else {
                Enumeration enm = hash1.keys();
                while (enm.hasMoreElements()) {
                    String key = (String) enm.nextElement();
                    if (!hash2.containsKey(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void computeMeasures(Hashtable params) {
        String iName = getValueForParam("PoaName");
        // A missing PoaName or the word all in any case switches to monitoring every row.
        if(iName == null || iName.equalsIgnoreCase("all")){
            isAllPoa = true;
        }
        int indexNo = 1;
        double current_value;
        String currentIndexName = "";

        // The walk fills the inherited lhs and rhs arrays read below; if it fails, history is
        // dropped so the next successful run starts with -1 rates.
        boolean exists = runSnmpCmdForOid(".1.3.6.1.4.1.23.2.38.1.1.1.32");  //POA Name column poaMgrPOATblName
        if (!exists) {
            ht_prev = new Hashtable();
            return;
        }

        boolean b_found = false;
        Hashtable hash = new Hashtable();        
        // The row index is the text after the first dot of lhs[i], so an entry shaped like name.7
        // yields 7.
        for (int i = 0; i < lhs.length; i++) {
            if(!isAllPoa){
                // Matching trims and ignores case; if several rows match, the last one's index is
                // used, and a failed parse leaves indexNo at its earlier value.
                if (rhs[i].trim().equalsIgnoreCase(iName)) {
                    try {
                        String s_indexNo = lhs[i].substring(lhs[i].indexOf(".") + 1);
                        indexNo = Integer.parseInt(s_indexNo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    b_found = true;
                }
            }else{
                hash.put(lhs[i].substring(lhs[i].indexOf(".")+1), rhs[i].trim());
            }
        }

        // With no matching row, no measures are added this run and ht_prev is left as it was.
        if(!isAllPoa && !b_found){
            System.out.println("PoaTest Error:Unable to match PoaName test parameter with the SNMP results");
            return;
        }

        if(!isAllPoa){
            Double dou_prev = null;
            double double_prev = -1;
            dou_prev = (Double) ht_prev.get(iName);
            if (dou_prev == null) {
                b_firstTime = true;
            } else {
                b_firstTime = false;
                double_prev = (double) dou_prev;
            }
            //compute the measures
            current_value = doTheWork(indexNo, double_prev, b_firstTime, iName);

            //put in the hashtable
            ht_prev.put(iName, new Double(current_value));
        }else{
            // When the set of indexes changes, every stored value is discarded so no rate is
            // computed across two different POAs.
            if(isDiff(hash,prev_indexName)){
                prev_indexName = hash;
                ht_prev = new Hashtable();
            }
            Enumeration enm = hash.keys();
            while(enm.hasMoreElements()){
                String index_s = (String) enm.nextElement();
                currentIndexName = (String) hash.get(index_s);
                Double dou_prev = null;
                double double_prev = -1;
                dou_prev = (Double) ht_prev.get(index_s);
                if (dou_prev == null) {
                    b_firstTime = true;
                } else {
                    b_firstTime = false;
                    double_prev = (double) dou_prev;
                }

                int tempIndexNo = -1;
                try{
                    // A non-numeric index is skipped and gets no ht_prev entry.
                    tempIndexNo = Integer.parseInt(index_s);
                }catch(Exception e){
                    continue;
                }
                
                //compute the measures
                current_value = doTheWork(tempIndexNo, double_prev, b_firstTime, currentIndexName);

                //put in the hashtable
                ht_prev.put(index_s, new Double(current_value));
            }

        }
               
    }

    /**
     * Reads the requests-received counter and five more columns for row indexNo, adds their
     * measure list under currentIndexName, and returns the raw counter for the caller to store as
     * the next previous value.
     */
    private double doTheWork(int indexNo,double double_prev,boolean b_firstTime,String currentIndexName){
        double current_value = 0;
        boolean exists;

        //find the current value of requests received
        double i_RequestsReceived = 0;
        // -1 marks a column that could not be read or parsed; requests received defaults to 0
        // instead.
        double i_TransientThreadsRequested = -1;
        double i_TransientThreadsImp = -1;
        double i_PermanentObjectsCreated = -1;
        double i_TransientObjectsCreated = -1;
        double i_TotalRequestsCompleted = -1;
        int count = 0;
        try {
            String oid = ".1.3.6.1.4.1.23.2.38.1.1.1.3." + indexNo;  //poaMgrPOARequestsRecevied 
            exists = runSnmpCmdForOid(oid);
            if (exists) {
                // Each walk refills rhs, so rhs[0] holds the value for this single instance OID.
                i_RequestsReceived = Double.parseDouble(rhs[0].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList al_temp = new ArrayList(6);
        // First sample: the rate is -1, but the raw counter is still returned so the next run can
        // take a difference.
        if (b_firstTime) {      //first time
            al_temp.add(new Double(-1.0));
            current_value = i_RequestsReceived;
        } else {
                double golden;
                // Rate is the counter delta divided by timeSinceLastTest, or 0 when no time has
                // passed. For example a previous 1000, a current 1600 and 300 elapsed give 2.0; a
                // counter that dropped gives a negative delta, reported as -1.
                if(timeSinceLastTest <=0){
                    golden =0.0;
                }else{
                    golden = (i_RequestsReceived - double_prev) / timeSinceLastTest;
                }
                current_value = i_RequestsReceived;
                if (golden < 0) {
                    golden = -1;
                }
                al_temp.add(new Double(golden));  //i_RequestsReceived
        }

        //get the snmp value for poaTransientThreadsOutOf
        try {
            // All five reads share one try, so an exception in one leaves it and every later
            // column at -1.
            String oid = ".1.3.6.1.4.1.23.2.38.1.1.1.4." + indexNo;  //poaTransientThreadsOutOf column
            exists = runSnmpCmdForOid(oid);
            if (exists) {
                i_TransientThreadsRequested = Double.parseDouble(rhs[0].toString());
            }

            oid = ".1.3.6.1.4.1.23.2.38.1.1.1.9." + indexNo;  //RequestsTransientThreadsImp column
            exists = runSnmpCmdForOid(oid);
            if (exists) {
                i_TransientThreadsImp = Double.parseDouble(rhs[0].toString());
            }

            oid = ".1.3.6.1.4.1.23.2.38.1.1.1.10." + indexNo;  //PermanentObjectsCreated column
            exists = runSnmpCmdForOid(oid);
            if (exists) {
                i_PermanentObjectsCreated = Double.parseDouble(rhs[0].toString());
            }

            oid = ".1.3.6.1.4.1.23.2.38.1.1.1.33." + indexNo;  //TransientObjectsCreated column
            exists = runSnmpCmdForOid(oid);
            if (exists) {
                i_TransientObjectsCreated = Double.parseDouble(rhs[0].toString());
            }

            oid = ".1.3.6.1.4.1.23.2.38.1.1.1.36." + indexNo;  //TotalRequestsCompleted column
            exists = runSnmpCmdForOid(oid);
            if (exists) {
                i_TotalRequestsCompleted = Double.parseDouble(rhs[0].toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // List order is the rate, then columns 4, 9, 10, 33 and 36, matching the six measures.
        al_temp.add(new Double(i_TransientThreadsRequested));
        al_temp.add(new Double(i_TransientThreadsImp));
        al_temp.add(new Double(i_PermanentObjectsCreated));
        al_temp.add(new Double(i_TransientObjectsCreated));
        al_temp.add(new Double(i_TotalRequestsCompleted));
        //add measures
        addNewMeasure(currentIndexName, al_temp);
        return current_value;
    }
}
