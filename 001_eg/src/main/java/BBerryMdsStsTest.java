/*
 * Polls six per-instance counters over SNMP and reports how much each one grew since the previous
 * poll. computeMeasures fetches an index column and six counter columns through getMeasure. It
 * joins them on the shared row key into lists of six Doubles keyed by the index value. It then
 * compares each list with the one saved in prevhash by the previous call and hands the deltas to
 * addNewMeasure. Missing readings and deltas that cannot be formed are reported as -5, and because
 * prevhash carries state between calls, the first call on an object yields only -5 rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BBerryMdsStsTest extends EgSnmpGenericTest{

  /**
   * Maps each index value to its six Doubles from the last poll that returned rows. It is empty
   * until that poll and is replaced by a copy of the current table at the end of each such poll.
   */
  public Hashtable prevhash;

  public BBerryMdsStsTest(String[] argv){
    super(argv);
  
    this.prevhash = new Hashtable();
    this.isNewDynamicInfoTest = true;
    // SNMP port, version and community are taken from the test parameters here, before any poll
    // runs.
    this.snmpPortNo =getValueForParam("snmpPort");
    this.snmpVersion=getValueForParam("snmpVersion");
    this.community=getValueForParam("snmpCommunity");
    // debug becomes true only for "true" or "yes" in any case and false when the parameter is
    // absent; any other value leaves the inherited setting as it is.
    String opt = getValueForParam("debug");
    if (opt==null) debug = false;
    if((opt !=null) && (opt.equalsIgnoreCase("true") || opt.equalsIgnoreCase("yes"))) { 
      debug=true;
    } 
    // Six matches the six Doubles in every list passed to addNewMeasure, so the count and the list
    // length must change together.
    setMeasureCount(6);

  }

  /**
   * Each call is one poll: build current from SNMP, emit one row per instance that can be
   * compared, then remember current for the next call.
   */
  public void computeMeasures(Hashtable params) {
    
    Hashtable current = new Hashtable();
    Hashtable index = new Hashtable();
    Hashtable mds_refused_packets = new Hashtable();
    Hashtable mds_invalid_packets = new Hashtable();
    Hashtable mds_trunc_conns = new Hashtable();
    Hashtable mds_invalid_conns = new Hashtable();
    Hashtable success_srp_conns = new Hashtable();
    Hashtable failed_srp_conns = new Hashtable();

    //mds_refused_packets ===>This attribute represents the number of incoming connections that this instance of the MDS Runtime has refused to process, typically because a valid service request could not be recognised.
    //mds_invalid_packets ===>To represent the total number of connections for which the Runtime could not recognise the connection as a BlackBerry Enterprise MDS connection, or the service request specified by the other end was invalid.

    index = getMeasure(".1.3.6.1.4.1.3530.6.7.40.10.10.1.4");
    // Each table maps a row key to its raw string reading. getMeasure returns an empty table when
    // a query fails, so every lookup into that column then misses and falls back to -5.
    mds_refused_packets = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.15.1.6");
    mds_invalid_packets = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.15.1.8");
    // mds conn count measures
    mds_trunc_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.15.1.10");
    mds_invalid_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.15.1.14");
    success_srp_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.15.1.16");
    failed_srp_conns = getMeasure(".1.3.6.1.4.1.3530.6.7.40.40.15.1.18");

    if(debug) System.out.println("[BBerryMdsStsTest]index===>"+index);
    if(debug) System.out.println("[BBerryMdsStsTest] mds_refused_packets ==>"+mds_refused_packets);
    if(debug) System.out.println("[BBerryMdsStsTest] mds_invalid_packets ===>"+mds_invalid_packets );
    if(debug) System.out.println("[BBerryMdsStsTest] mds_trunc_conns ===>"+mds_trunc_conns );
    if(debug) System.out.println("[BBerryMdsStsTest] mds_invalid_conns ===>"+mds_invalid_conns );
    if(debug) System.out.println("[BBerryMdsStsTest] success_srp_conns===>"+success_srp_conns );
    if(debug) System.out.println("[BBerryMdsStsTest] failed_srp_conns ===>"+failed_srp_conns );

    String info="";
    String value="";
    String ref_pkts="";
    String invld_pkts="";
    String trunc_conn="";
    String invld_conn="";
    String success_srp="";
    String failed_srp="";

    // Only keys from the index column produce rows. A key missing from a counter column gives -5
    // in that position, and a key present only in a counter column is ignored.
    Enumeration e = index.keys();
    while(e.hasMoreElements()) {
      ArrayList values = new ArrayList();
      String str = (String)e.nextElement();
      // info is the index column's value and becomes the output key, so two rows with the same
      // value collapse into one, and whichever is put last wins.
      info = (String)index.get(str);
      ref_pkts = (String)mds_refused_packets.get(str);
      // null, empty or the text NULL in any case all count as missing and become -5, the negative
      // sentinel that the delta checks below reject.
      if ((ref_pkts == null)||(ref_pkts.length() == 0) || ref_pkts.equalsIgnoreCase("NULL")){
        ref_pkts = "-5" ;
      }
      invld_pkts = (String)mds_invalid_packets.get(str);
      if ((invld_pkts == null)||(invld_pkts.length() == 0) || invld_pkts.equalsIgnoreCase("NULL")){
        invld_pkts = "-5" ;
      }
      
      trunc_conn = (String)mds_trunc_conns.get(str);
      if ((trunc_conn == null)||(trunc_conn.length() == 0) || trunc_conn.equalsIgnoreCase("NULL")){
        trunc_conn = "-5" ;
      }
      invld_conn = (String)mds_invalid_conns.get(str);
      if ((invld_conn == null)||(invld_conn.length() == 0) || invld_conn.equalsIgnoreCase("NULL")){
        invld_conn = "-5" ;
      }
      success_srp = (String)success_srp_conns.get(str);
      if ((success_srp == null)||(success_srp.length() == 0) || success_srp.equalsIgnoreCase("NULL")){
        success_srp = "-5" ;
      }
      failed_srp = (String)failed_srp_conns.get(str);
      if ((failed_srp == null)||(failed_srp.length() == 0) || failed_srp.equalsIgnoreCase("NULL")){
        failed_srp = "-5" ;
      }
  

      // new Double throws NumberFormatException for any other non-numeric text, which leaves
      // computeMeasures without updating prevhash. Positions 0 to 5 are fixed, and the delta code
      // reads them by index.
      values.add(new Double(ref_pkts));
      values.add(new Double(invld_pkts));
      values.add(new Double(trunc_conn));
      values.add(new Double(invld_conn));
      values.add(new Double(success_srp));
      values.add(new Double(failed_srp));
      System.out.println("[BBerryMdsStsTest]info===>"+info+"     value====>"+values);
      current.put(info,values);
    }
    // An empty poll skips everything, including the prevhash update, so the next poll still
    // compares against the last non-empty one.
    if((current != null) && (current.size()>0)){
      Enumeration ce = current.keys();
      while(ce.hasMoreElements()) {
        String indname = (String)ce.nextElement();

        // prevhash is empty only before the first non-empty poll, and every current row then takes
        // the else branch with its all -5 list.
        if((prevhash != null) && (prevhash.size()>0)){

          ArrayList list = new ArrayList();
          list = (ArrayList)current.get(indname);
          ArrayList preList = new ArrayList();
          // preList is null for an instance that is new since the last poll. Such an instance gets
          // no addNewMeasure call this time and gets its first delta on the next poll.
          preList = (ArrayList)prevhash.get(indname);

          // only instances present in both the previous and the current poll get a delta
          if ((preList != null) && (list != null)) {

          // -5 remains for any counter whose current or previous reading was missing.
          double diff_ref_pkts = -5;
          double diff_invld_pkts = -5;
          double diff_trunc_conn = -5;
          double diff_invld_conn = -5;
          double diff_success_srp = -5;
          double diff_failed_srp = -5;

          double cur_mds_refused_packets = 0.0d;
          double cur_mds_invalid_packets = 0.0d;
          double cur_mds_trunc_conn = 0.0d;
          double cur_mds_invalid_conn = 0.0d;
          double cur_mds_success_srp = 0.0d;
          double cur_mds_failed_srp = 0.0d;
          double pre_mds_refused_packets = 0.0d;
          double pre_mds_invalid_packets = 0.0d;
          double pre_mds_trunc_conn = 0.0d;
          double pre_mds_invalid_conn = 0.0d;
          double pre_mds_success_srp = 0.0d;
          double pre_mds_failed_srp = 0.0d;


          cur_mds_refused_packets = ((Double)list.get(0)).doubleValue();
          cur_mds_invalid_packets = ((Double)list.get(1)).doubleValue();
          cur_mds_trunc_conn = ((Double)list.get(2)).doubleValue();
          cur_mds_invalid_conn = ((Double)list.get(3)).doubleValue();
          cur_mds_success_srp = ((Double)list.get(4)).doubleValue();
          cur_mds_failed_srp = ((Double)list.get(5)).doubleValue();

          pre_mds_refused_packets = ((Double)preList.get(0)).doubleValue();
          pre_mds_invalid_packets = ((Double)preList.get(1)).doubleValue();
          pre_mds_trunc_conn = ((Double)preList.get(2)).doubleValue();
          pre_mds_invalid_conn = ((Double)preList.get(3)).doubleValue();
          pre_mds_success_srp = ((Double)preList.get(4)).doubleValue();
          pre_mds_failed_srp = ((Double)preList.get(5)).doubleValue();


          // For example, previous 120 and current 150 give 30, while previous -5 and current 150
          // leave the delta at -5.
          if ((cur_mds_refused_packets >= 0) && (pre_mds_refused_packets >=0)){
            diff_ref_pkts=cur_mds_refused_packets - pre_mds_refused_packets;
          }
          if ((cur_mds_invalid_packets >= 0) && (pre_mds_invalid_packets >=0)){
            diff_invld_pkts=cur_mds_invalid_packets - pre_mds_invalid_packets;
          }
          if ((cur_mds_trunc_conn >= 0) && (pre_mds_trunc_conn >=0)){
            diff_trunc_conn = cur_mds_trunc_conn - pre_mds_trunc_conn;
          }
          if ((cur_mds_invalid_conn >= 0) && (pre_mds_invalid_conn >=0)){
            diff_invld_conn = cur_mds_invalid_conn - pre_mds_invalid_conn;
          }
          if ((cur_mds_success_srp >= 0) && (pre_mds_success_srp >=0)){
            diff_success_srp=cur_mds_success_srp - pre_mds_success_srp;
          }
          if ((cur_mds_failed_srp >= 0) && (pre_mds_failed_srp >=0)){
            diff_failed_srp=cur_mds_failed_srp - pre_mds_failed_srp;
          }




          // The deltas keep the same position order as the raw lists, so they line up with the six
          // measures set in the constructor.
          ArrayList newfinal=new ArrayList();
          newfinal.add(new Double(diff_ref_pkts));
          newfinal.add(new Double(diff_invld_pkts));
          newfinal.add(new Double(diff_trunc_conn));
          newfinal.add(new Double(diff_invld_conn));
          newfinal.add(new Double(diff_success_srp));
          newfinal.add(new Double(diff_failed_srp));

          if(debug) System.out.println("[BBerryMdsStsTest]curr mds refused packets ===>"+cur_mds_refused_packets);
          if(debug) System.out.println("[BBerryMdsStsTest]prev mds refused packets ===>"+pre_mds_refused_packets);
          if(debug) System.out.println("[BBerryMdsStsTest]diff mds refused packets ===>"+diff_ref_pkts);
          if(debug) System.out.println("[BBerryMdsStsTest]curr mds invalid packets ===>"+cur_mds_invalid_packets);
          if(debug) System.out.println("[BBerryMdsStsTest]prev mds invalid packets ===>"+pre_mds_invalid_packets);
          if(debug) System.out.println("[BBerryMdsStsTest]diff mds invalid packets ===>"+diff_invld_pkts);
          if(debug) System.out.println("[BBerryMdsStsTest]curr mds trunc conns   ===>"+cur_mds_trunc_conn);
          if(debug) System.out.println("[BBerryMdsStsTest]prev mds trunc conns   ===>"+pre_mds_trunc_conn);
          if(debug) System.out.println("[BBerryMdsStsTest]diff mds trunc conns   ===>"+diff_trunc_conn);
          if(debug) System.out.println("[BBerryMdsStsTest]curr mds invalid conns    ===>"+cur_mds_invalid_conn);
          if(debug) System.out.println("[BBerryMdsStsTest]prev mds invalid conns    ===>"+pre_mds_invalid_conn);
          if(debug) System.out.println("[BBerryMdsStsTest]diff mds invalid conns    ===>"+diff_invld_conn);
          if(debug) System.out.println("[BBerryMdsStsTest]curr success srp conns   ===>"+cur_mds_success_srp);
          if(debug) System.out.println("[BBerryMdsStsTest]prev success srp conns   ===>"+pre_mds_success_srp);
          if(debug) System.out.println("[BBerryMdsStsTest]diff success srp conns   ===>"+diff_success_srp);
          if(debug) System.out.println("[BBerryMdsStsTest]curr failed srp conns   ===>"+cur_mds_failed_srp);
          if(debug) System.out.println("[BBerryMdsStsTest]prev failed srp conns   ===>"+pre_mds_failed_srp);
          if(debug) System.out.println("[BBerryMdsStsTest]diff failed srp conns   ===>"+diff_failed_srp);
          if(debug) System.out.println("[BBerryMdsStsTest]info===>"+indname+"     value====>"+newfinal );

          addNewMeasure(indname,newfinal);

          }

        } else { 

          // first poll: no previous values to compute deltas from
          double diff_ref_pkts = -5 ;
          double diff_invld_pkts = -5 ;
          double diff_trunc_conn = -5 ;
          double diff_invld_conn = -5 ;
          double diff_success_srp = -5 ;
          double diff_failed_srp = -5 ;

          ArrayList newfinal=new ArrayList();
          newfinal.add(new Double(diff_ref_pkts));
          newfinal.add(new Double(diff_invld_pkts));
          newfinal.add(new Double(diff_trunc_conn));
          newfinal.add(new Double(diff_invld_conn));
          newfinal.add(new Double(diff_success_srp));
          newfinal.add(new Double(diff_failed_srp));


        if(debug) System.out.println("[BBerryMdsStsTest else]info===>"+indname+"     value====>"+newfinal );

        addNewMeasure(indname,newfinal);

        }

        } 
        // clone copies only the table and shares the lists inside it. Those lists are not altered
        // after being stored, so the next poll compares against this poll's raw readings.
        prevhash = (Hashtable) current.clone();
    }
  }

  /**
   * Runs one SNMP query for the OID and pairs each lhs[i] with rhs[i]. The lhs entries become the
   * row keys that computeMeasures joins its columns on. A failed query gives an empty table, and
   * rhs must hold at least as many entries as lhs.
   */
  public Hashtable getMeasure(String targetoid){
    boolean result=runSnmpCmdForOid(targetoid);
    Hashtable ret = new Hashtable();

    String first = "";
    String second = "";
    if (result) {
      for (int i=0;i<lhs.length;i++) {
        ret.put(lhs[i],rhs[i]);
      }
    }
    return ret;
  }

  /**
   * A single call has no previous poll, so it reports -5 for every measure of every instance.
   */
  public static void main(String[] argv) {
    BBerryMdsStsTest test=new BBerryMdsStsTest(argv);
    test.computeMeasures(new Hashtable());
  }

}
