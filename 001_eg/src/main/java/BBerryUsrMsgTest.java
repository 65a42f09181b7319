/*
 * Polls per-user mail counters over SNMP and reports, for each display name, how much each counter
 * changed since the previous call, plus the pending count as read. computeMeasures reads the
 * display-name column and six counter columns into tables keyed by full OID, and builds a list of
 * six raw numbers per user. It then compares that list with the one kept in prevhash from the last
 * call. The first call only stores a baseline; later calls report a row only for users seen both
 * times who show some change or have pending mail. prevhash is then replaced with this call's
 * values, so calls must run in order on one instance.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//======================================================================
// e-mail Query
//======================================================================
class BBerryUsrMsgTest extends EgSnmpGenericTest {


    /**
     * Holds the raw values from the previous call, keyed by display name, with lists in the same
     * six-slot order as current; it is the only state carried from one call to the next.
     */
    private Hashtable prevhash = new Hashtable();
    //Constructor
    public BBerryUsrMsgTest(String[] args){
        super(args);

        isNewDynamicInfoTest = true;

        snmpPortNo = getValueForParam("snmpPort");
        snmpVersion = getValueForParam("snmpVersion");
        community = getValueForParam("snmpCommunity");

        String tempDBG = getValueForParam("debug");

        if(tempDBG == null)
            debug = false;
        if(tempDBG != null &&
                (tempDBG.equalsIgnoreCase("true") || tempDBG.equalsIgnoreCase("yes")))
            debug = true;

        // Six matches the six values added to each reported row.
        setMeasureCount(6);

    }

    //==============================================
    // Compute Mwasure Fn
    //====================================================
    public void computeMeasures(Hashtable params){

        // Maps each display name to this call's six raw values; it is built fresh on each call and
        // later copied into prevhash.
        Hashtable current = new Hashtable() ;

        Hashtable userName = null;

        //============================
        //SNMP Query
        //===========================
        userName = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.10.1.2");// User Display Name
        Hashtable email_Ft = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.30.1.6"); // eMail_filtered
        Hashtable email_Pt = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.30.1.8"); // eMail_pending
        Hashtable email_Et = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.30.1.10"); // eMail_expired
        Hashtable email_Fd = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.30.1.12"); // eMail_failed
        Hashtable email_Ft2 = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.30.1.14"); // eMail_forwards
        Hashtable failed_Conn = getMeasure(".1.3.6.1.4.1.3530.6.7.10.70.65.1.4");

        if(debug){
            System.out.println("[BBerryUsrMsgTest] eMail_filtered ==>"+email_Ft);
            System.out.println("[BBerryUsrMsgTest] eMail_pending ===>"+email_Pt);
            System.out.println("[BBerryUsrMsgTest] eMail_expired ===>"+email_Et);
            System.out.println("[BBerryUsrMsgTest] eMail_failed ===>"+email_Fd);
            System.out.println("[BBerryUsrMsgTest] eMail_forwards ===>"+email_Ft2);
            System.out.println("[BBerryUsrMsgTest] failed_Conn===>"+failed_Conn);

        }

        String eMail_sr_str = ""; // User Display Name
        String num_eMail_Ft_str = "";
        String num_eMail_Pt_str = ""; // eMail_pending str
        String num_eMail_Et_str= ""; // eMail_expired
        String num_eMail_Fd_str = "" ;// eMail_failed
        String num_eMail_Ft_str2 = "" ;// eMail_forwards
        String failed_Conn_str = "" ; // failed_Conn query String Fomat

        ArrayList field = null;
        // Every table is read with the key taken from the display-name table, so a counter is
        // found only where its table holds exactly that key; anything not found becomes -5 below.
        Enumeration userName_ennum = userName.keys();
        while(userName_ennum.hasMoreElements()){
            field = new ArrayList();
            String index = (String)userName_ennum.nextElement();

            // Printed for every user, whatever the debug flag says.
            System.out.println(" Key value in BBerryUsrMsgTest : "+index);
            // User Name Display
            eMail_sr_str = (String)userName.get(index);

            // number of email filtered
            num_eMail_Ft_str = (String)email_Ft.get(index);

            // number of email pending
            num_eMail_Pt_str = (String)email_Pt.get(index);

            //==========email expiry=================
            num_eMail_Et_str= (String)email_Et.get(index);

            num_eMail_Fd_str = (String)email_Fd.get(index);

            num_eMail_Ft_str2 = (String)email_Ft2.get(index);

            failed_Conn_str = (String)failed_Conn.get(index);

            //For number of email filtered
            if(num_eMail_Ft_str == null || num_eMail_Ft_str.length()==0 ||  num_eMail_Ft_str.equalsIgnoreCase("NULL")){
                // The same rule applies to all six counters: null, empty or "NULL" text becomes
                // -5, which marks the value as unavailable so the difference step skips it.
                num_eMail_Ft_str="-5";
            }

            // For number of email pending
            if(num_eMail_Pt_str == null || num_eMail_Pt_str.length() == 0 || num_eMail_Pt_str.equalsIgnoreCase("NULL")){
                num_eMail_Pt_str="-5";
            }


            // For number of email expiry
            if(num_eMail_Et_str == null || num_eMail_Et_str.length() == 0 || num_eMail_Et_str.equalsIgnoreCase("NULL")){
                num_eMail_Et_str="-5";
            }

            //Number of email failure
            if(num_eMail_Fd_str == null || num_eMail_Fd_str.length() == 0 || num_eMail_Fd_str.equalsIgnoreCase("NULL")){
                num_eMail_Fd_str="-5";

            }
            // For number of email forward
            if(num_eMail_Ft_str2 == null || num_eMail_Ft_str2.length()==0 ||  num_eMail_Ft_str2.equalsIgnoreCase("NULL")){
                num_eMail_Ft_str2="-5";
            }

            // For number of failed connection
            if(failed_Conn_str == null || failed_Conn_str.length() == 0 || failed_Conn_str.equalsIgnoreCase("NULL")){
                failed_Conn_str = "-5" ;
            }


            // Now add in to array
            field.add(new Double(num_eMail_Ft_str));
            // The slots are 0 filtered, 1 pending, 2 expired, 3 failed, 4 forwards and 5 failed
            // connections, and the difference step reads them by these indices. Non-numeric text
            // makes new Double throw NumberFormatException out of computeMeasures.
            field.add(new Double(num_eMail_Pt_str));
            field.add(new Double(num_eMail_Et_str));
            field.add(new Double(num_eMail_Fd_str));
            field.add(new Double(num_eMail_Ft_str2));
            field.add(new Double(failed_Conn_str));


            // A later user with the same display name replaces an earlier one, and a null name
            // would make Hashtable.put throw NullPointerException.
            current.put(eMail_sr_str, field) ;
        }
        // se ht with previous values
        Enumeration e = null;

        // An empty poll skips this whole block, including the copy to prevhash, so the previous
        // baseline is kept for the next call.
        if(current != null && current.size() > 0){
            e = current.keys();
            while(e.hasMoreElements()){

                String dk = (String)e.nextElement();

                // On the first call prevhash is empty, so nothing is reported and only the
                // baseline is saved.
                if(prevhash != null && prevhash.size() > 0){
                    ArrayList prevObj = null;
                    ArrayList curObj = null;
                    curObj = (ArrayList)current.get(dk);
                    // A user missing from the previous call gets no row this time and is reported
                    // from the next call on.
                    prevObj = (ArrayList)prevhash.get(dk);

                    // if both are not null then compute measres
                    if(prevObj != null && curObj != null){
                        ArrayList measures = new ArrayList();
                        // -5 stays in any slot whose current or previous value was unavailable.
                        double diff_eMail_Ft = -5.0;
                        double diff_eMail_Et = -5.0;
                        double diff_eMail_Fd = -5.0;
                        double diff_eMail_Ft2= -5.0;
                        double diff_failed_Conn = -5.0;


                        double cur_eMail_Ft =  ((Double)curObj.get(0)).doubleValue();
                        double cur_eMail_Pt =  ((Double)curObj.get(1)).doubleValue();
                        double cur_eMail_Et =  ((Double)curObj.get(2)).doubleValue();
                        double cur_eMail_Fd =  ((Double)curObj.get(3)).doubleValue();
                        double cur_eMail_Ft2 = ((Double)curObj.get(4)).doubleValue();
                        double cur_failed_Conn = ((Double)curObj.get(5)).doubleValue();


                        double pre_eMail_Ft = ((Double)prevObj.get(0)).doubleValue();
                        // Slot 1, pending, is not read from the previous list because it is
                        // reported as the current level, not as a difference.
                        double pre_eMail_Et = ((Double)prevObj.get(2)).doubleValue();
                        double pre_eMail_Fd = ((Double)prevObj.get(3)).doubleValue();
                        double pre_eMail_Ft2 = ((Double)prevObj.get(4)).doubleValue();
                        double pre_failed_Conn = ((Double)prevObj.get(5)).doubleValue();


                        // A difference needs both readings at zero or above. For example, 12 now
                        // and 10 before gives 2, while -5 on either side keeps -5. A counter that
                        // dropped, say from 10 to 3, gives -7.
                        if(cur_eMail_Ft >= 0.0 && pre_eMail_Ft >= 0.0)
                            diff_eMail_Ft = cur_eMail_Ft - pre_eMail_Ft;

                        if(cur_eMail_Et >= 0.0 && pre_eMail_Et >= 0.0)
                            diff_eMail_Et = cur_eMail_Et - pre_eMail_Et;

                        if(cur_eMail_Fd >= 0.0 && pre_eMail_Fd >= 0.0)
                            diff_eMail_Fd = cur_eMail_Fd - pre_eMail_Fd;

                        if(cur_eMail_Ft2 >= 0.0 && pre_eMail_Ft2 >= 0.0)
                            diff_eMail_Ft2 = cur_eMail_Ft2 - pre_eMail_Ft2;

                        if(cur_failed_Conn >= 0.0 && pre_failed_Conn >= 0.0)
                            diff_failed_Conn = cur_failed_Conn-pre_failed_Conn;

                        // Rows with no change in any counter and no pending mail are skipped, so
                        // an idle user has no output for this call; continue also skips the print
                        // and addNewMeasure below.
                        if(diff_eMail_Ft == 0 && diff_eMail_Et == 0 && diff_eMail_Fd == 0 && diff_eMail_Ft2 == 0 && diff_failed_Conn == 0 && cur_eMail_Pt == 0){
                            continue;
                        }
                        else{
                            // Output order: filtered difference, pending as read, expired
                            // difference, failed difference, forwards difference,
                            // failed-connection difference.
                            measures.add(new Double(diff_eMail_Ft));

                            measures.add(new Double(cur_eMail_Pt));

                            measures.add(new Double(diff_eMail_Et));

                            measures.add(new Double(diff_eMail_Fd));

                            measures.add(new Double(diff_eMail_Ft2));

                            measures.add(new Double(diff_failed_Conn));

                        }

                        if(debug){
                            System.out.println("[BBerryUsrMsgTest]cur NumMail Filtered===>"+cur_eMail_Ft);
                            System.out.println("[BBerryUsrMsgTest]pre NumMail Filtered===>"+pre_eMail_Ft);
                            System.out.println("[BBerryUsrMsgTest]dif NumMail Filtered===>"+diff_eMail_Ft);

                            // For diff_eMail_Pt
                            System.out.println("[BBerryUsrMsgTest]cur NumMail Pending===>"+cur_eMail_Pt);

                            // For diff_eMail_Et
                            System.out.println("[BBerryUsrMsgTest]cur NumFailed Connections===>"+cur_failed_Conn);
                            System.out.println("[BBerryUsrMsgTest]pre NumFailed Connections===>"+pre_failed_Conn);
                            System.out.println("[BBerryUsrMsgTest]dif NumFailed Connections===>"+diff_eMail_Et);

                            // for diff_eMail_Fd
                            System.out.println("[BBerryUsrMsgTest]cur NumMail Failed===>"+cur_eMail_Fd);
                            System.out.println("[BBerryUsrMsgTest]pre NumMail Failed===>"+pre_eMail_Fd);
                            System.out.println("[BBerryUsrMsgTest]dif NumMail Failed===>"+diff_eMail_Fd);

                            // For number of email forwards
                            System.out.println("[BBerryUsrMsgTest]cur NumMail Forwards===>"+cur_eMail_Ft2);
                            System.out.println("[BBerryUsrMsgTest]pre NumMail Forwards===>"+pre_eMail_Ft2);
                            System.out.println("[BBerryUsrMsgTest]dif NumMail Forwards===>"+diff_eMail_Ft2);


                            System.out.println("[BBerryUsrMsgTest]Cur NumFailed Connection===>"+cur_failed_Conn);
                            System.out.println("[BBerryUsrMsgTest]Pre NumFailed Connection===>"+pre_failed_Conn);
                            System.out.println("[BBerryUsrMsgTest]Diff NumFailed Connection===>"+diff_failed_Conn);

                        }

                        // Printed for every reported row, whatever the debug flag says.
                        System.out.println("[BBerryUsrMsgTest][In IF block info]===>"+dk+"     [value]====>"+measures);

                        // The row is reported under the display name, not the SNMP index.
                        addNewMeasure(dk, measures);
                    }
                }
            }
            // Now copy into prevhash hashtable the current values

            prevhash = (Hashtable) current.clone();
        }// end of if
    }// end of FN: computeMeasure()

    //=========================================================
    //  FN: Get Measure for Multiple Instance
    //=========================================================
    public Hashtable getMeasure(String oid) {

        // Maps each full returned OID to its value, reading the parallel lhs and rhs arrays left
        // by runSnmpCmdForOid. A failed query gives an empty table, which turns that counter into
        // -5 for every user.
        boolean a = runSnmpCmdForOid(oid);
        Hashtable ht = new Hashtable();
        String tempoid="";
        String index="";
        if(a) {

            for (int i =0 ; i < lhs.length; i++){
                ht.put(lhs[i],rhs[i]);
            }
        }
        return ht;
    }// end of FN: getMeasure

    //============================================
    // Main FN for Class
    //==============================================
    public static void main(String[] args ){
        // A single call from main only builds the baseline, so this run reports no rows.
        BBerryUsrMsgTest b = new BBerryUsrMsgTest(args);
        b.computeMeasures(new Hashtable());
    }// end of main()
}// end of BBerryUsrMsgTest class
