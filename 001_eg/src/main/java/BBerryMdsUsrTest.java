/*
 * Polls per-connection transfer figures over SNMP and, for each instance, reports the connection
 * duration in seconds plus how far four counters grew since the previous poll. computeMeasures
 * reads two key columns and five value columns through getMeasure and builds a combined key from
 * the two key columns. It stores five Doubles per key in current, compares them with prevhash from
 * the previous call and then calls addNewMeasure. Missing readings and deltas that cannot be
 * formed are -5, and the first poll yields only -5 rows because prevhash is still empty.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BBerryMdsUsrTest extends EgSnmpGenericTest{

  /**
   * Maps each combined key to its five Doubles from the last poll that returned rows; it is empty
   * until that poll.
   */
  private Hashtable prevhash;

  public BBerryMdsUsrTest(String[] argv){
    super(argv);
    
    prevhash = new Hashtable();
  
    this.isNewDynamicInfoTest = true;
    this.snmpPortNo = getValueForParam("snmpPort");
    this.snmpVersion=getValueForParam("snmpVersion");
    this.community=getValueForParam("snmpCommunity");
    // debug becomes true only for "true" or "yes" in any case; any other non-null value leaves the
    // inherited setting.
    String opt = getValueForParam("debug");
    if (opt==null) debug = false;
    if((opt !=null) && (opt.equalsIgnoreCase("true") || opt.equalsIgnoreCase("yes"))) { 
      debug=true;
    } 
    // Five matches list positions 0 to 4: duration, then size and count from, then size and count
    // to.
    setMeasureCount(5);

  }

  public void computeMeasures(Hashtable params) {
    
    Hashtable current = new Hashtable();

    Hashtable index = new Hashtable();
    Hashtable index_apndd = new Hashtable();
    Hashtable connectiontime = new Hashtable();
    Hashtable size_from_bb = new Hashtable();
    Hashtable num_from_bb = new Hashtable();
    Hashtable size_to_bb = new Hashtable();
    Hashtable num_to_bb = new Hashtable();

    // All seven tables are keyed by the row key, and an empty table from a failed query makes
    // every lookup into it miss.
    index = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.20.1.4");
    index_apndd = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.10.1.2");
    connectiontime = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.20.1.6");
    size_from_bb = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.20.1.8");
    num_from_bb = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.20.1.10");
    size_to_bb = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.20.1.12");
    num_to_bb = getMeasure(".1.3.6.1.4.1.3530.6.7.40.70.20.1.14");

    if(debug) System.out.println("[BBerryMdsUsrTest] Index===>"+index);
    if(debug) System.out.println("[BBerryMdsUsrTest] Index Appended inorder to avoid duplication===>"+index_apndd);
    if(debug) System.out.println("[BBerryMdsUsrTest] Duration of MDS connection==>"+connectiontime );
    if(debug) System.out.println("[BBerryMdsUsrTest] Size of MDS connection Transmitted from BB===>"+size_from_bb );
    if(debug) System.out.println("[BBerryMdsUsrTest] Num of MDS connection Transmitted from BB===>"+num_from_bb );
    if(debug) System.out.println("[BBerryMdsUsrTest] Size of MDS connection Transmitted to BB===>"+size_to_bb );
    if(debug) System.out.println("[BBerryMdsUsrTest] Num of MDS connection Transmitted to BB===>"+num_to_bb );

    String info="";
    String info_append = "" ;
    String value="";
    String con_time="";
    String cur_size_from="";
    String cur_num_from="";
    String cur_size_to="";
    String cur_num_to="" ;


    Enumeration e = index.keys();
    while(e.hasMoreElements()) {
      ArrayList avalue = new ArrayList();
      String str = (String)e.nextElement();
      value = (String)index.get(str);
      info_append = (String)index_apndd.get(str);
      // The key is the second key column's value, an underscore, then the index value, so A and 7
      // give A_7. This keeps rows apart when the index value repeats, and a missing second-column
      // entry puts the text null in the key.
      info = info_append + "_" + value;
      con_time = (String)connectiontime.get(str);
      cur_size_from = (String)size_from_bb.get(str);
      cur_num_from = (String)num_from_bb.get(str);
      cur_size_to = (String)size_to_bb.get(str);
      cur_num_to = (String)num_to_bb.get(str);

      // Missing readings become -5. Any other non-numeric text makes new Double throw and ends the
      // poll before prevhash is updated.
      if ((con_time == null)||(con_time.length() == 0) || con_time.equalsIgnoreCase("NULL")) {
        con_time = "-5" ;
      }
      if ((cur_size_from == null)||(cur_size_from.length() == 0) || cur_size_from.equalsIgnoreCase("NULL")) {
        cur_size_from = "-5" ;
      }
      if ((cur_num_from == null)||(cur_num_from.length() == 0) || cur_num_from.equalsIgnoreCase("NULL")) {
        cur_num_from = "-5" ;
      }
      if ((cur_size_to == null)||(cur_size_to.length() == 0) || cur_size_to.equalsIgnoreCase("NULL")) {
        cur_size_to = "-5" ;
      }
      if ((cur_num_to == null)||(cur_num_to.length() == 0) || cur_num_to.equalsIgnoreCase("NULL")) {
        cur_num_to = "-5" ;
      }
      avalue.add(new Double(con_time));
      avalue.add(new Double(cur_size_from));
      avalue.add(new Double(cur_num_from));
      avalue.add(new Double(cur_size_to));
      avalue.add(new Double(cur_num_to));
      current.put(info,avalue);
    }
    // An empty poll leaves prevhash untouched, so the next poll compares against the last
    // non-empty one.
    if((current != null) && (current.size()>0)){
      Enumeration ce = current.keys();
      while(ce.hasMoreElements()) {
        String indname = (String)ce.nextElement();

        if((prevhash != null) && (prevhash.size()>0)){

        ArrayList list = new ArrayList();
        list = (ArrayList)current.get(indname);
        ArrayList preList = new ArrayList();
        // preList is null for a key that is new since the last poll, and that key gets no row
        // until the next poll.
        preList = (ArrayList)prevhash.get(indname);

        // only instances present in both the previous and the current poll get a delta
        if ((preList != null) && (list != null)) {

        double diff_size_from = -5;
        double diff_num_from = -5;
        double diff_size_to = -5;
        double diff_num_to = -5;

        double cur_connecttime = 0.0d ;
        double cur_mds_size_from = 0.0d;
        double pre_mds_size_from = 0.0d;
        double cur_mds_num_from  = 0.0d;
        double pre_mds_num_from  = 0.0d;
        double cur_mds_size_to = 0.0d;
        double pre_mds_size_to = 0.0d;
        double cur_mds_num_to  = 0.0d;
        double pre_mds_num_to  = 0.0d;

          // Duration is read from the current poll only and is reported as a value rather than a
          // delta, so position 0 of preList is not used.
          cur_connecttime = ((Double)list.get(0)).doubleValue();
          cur_mds_size_from =((Double)list.get(1)).doubleValue() ;
          pre_mds_size_from = ((Double)preList.get(1)).doubleValue() ;
          cur_mds_num_from = ((Double)list.get(2)).doubleValue() ;
          pre_mds_num_from = ((Double)preList.get(2)).doubleValue() ;
          cur_mds_size_to = ((Double)list.get(3)).doubleValue() ;
          pre_mds_size_to = ((Double)preList.get(3)).doubleValue() ;
          cur_mds_num_to = ((Double)list.get(4)).doubleValue() ;
          pre_mds_num_to = ((Double)preList.get(4)).doubleValue() ;

          // ms to seconds; a missing value stays -5
          if(cur_connecttime > 0)
            cur_connecttime = cur_connecttime / 1000;


          // For example, previous 2048 and current 5120 give 3072, while -5 on either side leaves
          // the delta at -5. For duration, 4500 becomes 4.5, and 0 or -5 stay as they are because
          // only positive values are divided.
          if((cur_mds_size_from >= 0) && (pre_mds_size_from >=0)){
            diff_size_from=cur_mds_size_from - pre_mds_size_from;
          }
          if((cur_mds_num_from >= 0) && (pre_mds_num_from  >=0)){
            diff_num_from=cur_mds_num_from - pre_mds_num_from;
          }
          if((cur_mds_size_to >= 0) && (pre_mds_size_to  >=0)){
            diff_size_to=cur_mds_size_to - pre_mds_size_to;
          }
          if((cur_mds_num_to >= 0) && (pre_mds_num_to  >=0)){
            diff_num_to=cur_mds_num_to - pre_mds_num_to;
          }
          
          // The positions follow the raw list order so that they line up with the five measures
          // set in the constructor.
          ArrayList newfinal=new ArrayList();
          newfinal.add(new Double(cur_connecttime));
          newfinal.add(new Double(diff_size_from));
          newfinal.add(new Double(diff_num_from));
          newfinal.add(new Double(diff_size_to));
          newfinal.add(new Double(diff_num_to));

          if(debug) System.out.println("[BBMdsUsrConTest] cur Duration of MDS connection===>" + cur_connecttime);

          if(debug) System.out.println("[BBMdsUsrConTest]Cur Size of MDS connection from BB===>" + cur_mds_size_from);
          if(debug) System.out.println("[BBMdsUsrConTest]Pre Size of MDS connection from BB===>" + pre_mds_size_from);
          if(debug) System.out.println("[BBMdsUsrConTest]Dif Size of MDS connection from BB===>" + diff_size_from);
          if(debug) System.out.println("[BBMdsUsrConTest]Cur Num of MDS connection from BB===>" + cur_mds_num_from);
          if(debug) System.out.println("[BBMdsUsrConTest]Pre Num of MDS connection from BB===>" + pre_mds_num_from);
          if(debug) System.out.println("[BBMdsUsrConTest]Dif Num of MDS connection from BB===>" + diff_num_from);

          if(debug) System.out.println("[BBMdsUsrConTest]Cur Size of MDS connection to BB===>" + cur_mds_size_to);
          if(debug) System.out.println("[BBMdsUsrConTest]Pre Size of MDS connection to BB===>" + pre_mds_size_to);
          if(debug) System.out.println("[BBMdsUsrConTest]Dif Size of MDS connection to BB===>" + diff_size_to);
          if(debug) System.out.println("[BBMdsUsrConTest]Cur Num of MDS connection to BB===>" + cur_mds_num_to);
          if(debug) System.out.println("[BBMdsUsrConTest]Pre Num of MDS connection to BB===>" + pre_mds_num_to);
          if(debug) System.out.println("[BBMdsUsrConTest]Dif Num of MDS connection to BB===>" + diff_num_to);

          System.out.println("[BBMdsUsrConTest][In IF block info]===>"+indname+"     [value]====>"+newfinal );

          
          addNewMeasure(indname,newfinal);

        }

        }else { 

          // first poll: no previous values to compute deltas from
          double cur_connecttime = -5 ;
          // Duration is also -5 here even when a current reading exists, because this branch
          // builds its list without reading current.
          double diff_size_from = -5 ;
          double diff_num_from = -5 ;
          double diff_size_to = -5 ;
          double diff_num_to = -5 ;

          ArrayList newfinal=new ArrayList();
          newfinal.add(new Double(cur_connecttime));
          newfinal.add(new Double(diff_size_from));
          newfinal.add(new Double(diff_num_from));
          newfinal.add(new Double(diff_size_to));
          newfinal.add(new Double(diff_num_to));


        if(debug) System.out.println("[BBMdsUsrConTest else]info===>"+indname+"     value====>"+newfinal );

        addNewMeasure(indname,newfinal);
        }
      } 
      // clone copies only the table. The lists it shares are not changed after being stored, so
      // the next poll reads this poll's raw values.
      prevhash = (Hashtable) current.clone();
    }
  }


  /**
   * Runs one SNMP query for the OID and pairs each lhs[i] with rhs[i] as key and value. A failed
   * query returns an empty table.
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
   * A single call has no previous poll, so every instance is reported with all five measures at
   * -5.
   */
  public static void main(String[] argv) {
    BBerryMdsUsrTest test=new BBerryMdsUsrTest(argv);
    test.computeMeasures(new Hashtable());
  }

}
