/*
 * Polls six SNMP table columns, one walk per column, and reports six measures per row, keyed by
 * the value of the index column. Each computeMeasures call builds a table of this sample's raw
 * values. It then compares that table with prevhash, the raw values kept from the previous call,
 * and turns the four counter columns into per-interval differences, while pending and license used
 * go out as current values. Call order matters: the first call that finds rows only primes
 * prevhash and reports -5 for every measure, and differences appear from the next call on.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class BBerryMsgTest extends EgSnmpGenericTest {
  /**
   * Raw six-value lists from the last call that returned rows, keyed by index value; an empty
   * table here is what sends computeMeasures down the priming branch.
   */
  public Hashtable prevhash = new Hashtable();

  public BBerryMsgTest(String[] args) {
    super(args);
    isNewDynamicInfoTest = true;
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion = getValueForParam("snmpVersion");
    community = getValueForParam("snmpCommunity");

    // debug becomes true only for "true" or "yes" in any letter case, and false when the parameter
    // is absent; any other value leaves it as the superclass set it.
    String debugVal = getValueForParam("debug");
    if( debugVal == null ) debug = false;
    if( (debugVal != null) && ( debugVal.equalsIgnoreCase("true") ||
        debugVal.equalsIgnoreCase("yes")) ) debug = true;

    // Must match the six entries of every list given to addNewMeasure, in the order pending, sent,
    // received, expired, filtered, license used.
    setMeasureCount(6);//number of measurements
  }

  //Method to compute the measures of this test
  public void computeMeasures(Hashtable params) {
    // Maps each index value to this sample's six raw values; at the end it becomes prevhash.
    Hashtable finalhash = new Hashtable();
    // Each map below is replaced by a getMeasure result keyed by the row key of its own walk, so
    // the columns line up only through that shared key.
    Hashtable index_map=new Hashtable();
    Hashtable msgs_pending_map=new Hashtable();
    Hashtable msgs_sent_map =new Hashtable();
    Hashtable msgs_recd_map=new Hashtable();
    Hashtable msgs_expired_map=new Hashtable();
    Hashtable msgs_filtered_map=new Hashtable();
    Hashtable lic_Used_map=new Hashtable();

    //index
    index_map = getMeasure(".1.3.6.1.4.1.3530.6.7.10.10.10.1.4");
    //msgs_pending
    msgs_pending_map = getMeasure(".1.3.6.1.4.1.3530.6.7.10.60.2.1.2");
   //msgs_sent entity ".1.3.6.1.4.1.3530.6.7.10.60.4.1.2 TABLE"
    msgs_sent_map=getMeasure(".1.3.6.1.4.1.3530.6.7.10.60.4.1.2");
    //msgs_recd
    msgs_recd_map=getMeasure(".1.3.6.1.4.1.3530.6.7.10.60.6.1.2");
    //msgs_expired
    msgs_expired_map=getMeasure(".1.3.6.1.4.1.3530.6.7.10.60.8.1.2");
    //msgs_filtered
    msgs_filtered_map=getMeasure(".1.3.6.1.4.1.3530.6.7.10.60.10.1.2");
    //license_Used(lic_used)
    lic_Used_map=getMeasure(".1.3.6.1.4.1.3530.6.7.10.60.16.1.2");

    if(debug){
    System.out.println("[BBerryMsgTest]index===>"+index_map);
    System.out.println("[BBerryMsgTest] msgs_pending ==>"+msgs_pending_map);
    System.out.println("[BBerryMsgTest] msgs_sent ===>"+msgs_sent_map);
    System.out.println("[BBerryMsgTest] msgs_recd ===>"+msgs_recd_map);
    System.out.println("[BBerryMsgTest] msgs_expired ===>"+msgs_expired_map);
    System.out.println("[BBerryMsgTest] msgs_filtered===>"+msgs_filtered_map);
    System.out.println("[BBerryMsgTest] lic_used ===>"+lic_Used_map);
    }

    String msgPendingStr = "";
    String msgSentStr    = "";
    String msgRecdStr    = "";
    String msgExpiredStr = "";
    String msgFilteredStr= "";
    String licUsedStr    = "";
    String key1          = "";

    Enumeration enumKeys;
    //Retrive each of the measures
    for(enumKeys=index_map.keys();enumKeys.hasMoreElements();) {
      ArrayList measurevalue = new ArrayList();
      String indexkey =(String) enumKeys.nextElement();
      String index=(String)index_map.get(indexkey);
      msgPendingStr = (String) msgs_pending_map.get(indexkey);
      // Null, empty or the text NULL become -5, the placeholder for an unavailable value; other
      // non-numeric text makes new Double throw NumberFormatException below.
      if((msgPendingStr == null) || (msgPendingStr.length() == 0) ||
                  ( msgPendingStr.equalsIgnoreCase("NULL"))){
                msgPendingStr = "-5";
           }
      msgSentStr =(String) msgs_sent_map.get(indexkey);
      if((msgSentStr == null) || (msgSentStr.length() == 0) ||
                  ( msgSentStr.equalsIgnoreCase("NULL"))){
                msgSentStr = "-5";
           }
      msgRecdStr = (String) msgs_recd_map.get(indexkey);
      if((msgRecdStr == null) || (msgRecdStr.length() == 0) ||
                  ( msgRecdStr.equalsIgnoreCase("NULL"))){
                msgRecdStr = "-5";
           }
      msgExpiredStr = (String)msgs_expired_map.get(indexkey);
      if((msgExpiredStr == null) || (msgExpiredStr.length() == 0) ||
                  ( msgExpiredStr.equalsIgnoreCase("NULL"))){
                msgExpiredStr = "-5";
           }
      msgFilteredStr = (String) msgs_filtered_map.get(indexkey);
      if((msgFilteredStr == null) || (msgFilteredStr.length() == 0) ||
                  ( msgFilteredStr.equalsIgnoreCase("NULL"))){
                msgFilteredStr = "-5";
           }
      licUsedStr =(String) lic_Used_map.get(indexkey);
      if((licUsedStr == null) || (licUsedStr.length() == 0) ||
                ( licUsedStr.equalsIgnoreCase("NULL"))){
               licUsedStr = "-5";
              }
      measurevalue.add(new Double(msgPendingStr));
      measurevalue.add(new Double(msgSentStr));
      measurevalue.add(new Double(msgRecdStr));
      measurevalue.add(new Double(msgExpiredStr));
      measurevalue.add(new Double(msgFilteredStr));
      measurevalue.add(new Double(licUsedStr));

      // Two rows with the same index value overwrite each other, and the one enumerated later
      // wins.
      finalhash.put(index,measurevalue); //index is a key
      }

    // When no rows came back, nothing is reported and prevhash keeps the older sample, so the next
    // differences span more than one polling interval.
    if(finalhash != null && finalhash.size() > 0) {
    for(enumKeys=finalhash.keys();enumKeys.hasMoreElements();) {
    key1 =(String) enumKeys.nextElement();

    //Add the values!!
    if(prevhash!=null && prevhash.size()>0){
      // A row present now but absent from the previous sample gets no measure this call; it only
      // enters prevhash for the next call.
      ArrayList msgsPendKey=(ArrayList)finalhash.get(key1);
      ArrayList msgsPrevKey=(ArrayList) prevhash.get(key1);
    //Check if we got the values
    if((msgsPrevKey != null) && (msgsPendKey != null)) {
      //Now we can compute the measures
      double delta_msg_sent=-5.0;
      double delta_msg_recd=-5.0;
      double delta_msg_exp=-5.0;
      double msgs_filtered=-5.0;

      // Positions 0 (pending) and 5 (license used) are reported as read; only positions 1 to 4 are
      // differenced, so the previous pending and license values are not read.
      double cur_msg_pending = ((Double)msgsPendKey.get(0)).doubleValue();
      double cur_msg_sent = ((Double)msgsPendKey.get(1)).doubleValue();
      double cur_msg_recd = ((Double)msgsPendKey.get(2)).doubleValue();
      double cur_msg_exp = ((Double)msgsPendKey.get(3)).doubleValue();
      double cur_msg_filtered = ((Double)msgsPendKey.get(4)).doubleValue();
      double cur_lic_used = ((Double)msgsPendKey.get(5)).doubleValue();

      // A difference is taken only when both samples are non-negative, so a -5 on either side
      // yields -5; for example, 120 sent now and 100 before gives 20, and a counter that went down
      // gives a negative result.
      double prev_msg_sent = ((Double)msgsPrevKey.get(1)).doubleValue();
      double prev_msg_recd = ((Double)msgsPrevKey.get(2)).doubleValue();
      double  prev_msg_exp = ((Double)msgsPrevKey.get(3)).doubleValue();
      double  prev_msg_filtered = ((Double)msgsPrevKey.get(4)).doubleValue();

      //compute
      if((cur_msg_sent >= 0.0) &&
      (prev_msg_sent >= 0.0))
      delta_msg_sent=(cur_msg_sent - prev_msg_sent);

      if((cur_msg_recd >= 0.0) &&
      (prev_msg_recd >=0.0))
      delta_msg_recd=(cur_msg_recd-prev_msg_recd);

      if((cur_msg_exp >= 0.0) &&
      (prev_msg_exp >=0.0))
      delta_msg_exp=(cur_msg_exp- prev_msg_exp);

      if((cur_msg_filtered >= 0.0) &&
      (prev_msg_filtered>=0.0))
      msgs_filtered=(cur_msg_filtered-prev_msg_filtered);

      ArrayList measureValueList = new ArrayList();
      //Add each of the measures computed above to the list
      measureValueList.add(new Double(cur_msg_pending));
      measureValueList.add(new Double(delta_msg_sent));
      measureValueList.add(new Double(delta_msg_recd));
      measureValueList.add(new Double(delta_msg_exp));
      measureValueList.add(new Double(msgs_filtered));
      measureValueList.add(new Double(cur_lic_used));

    if(debug){
    System.out.println("[BBerryMsgTest]cur Msg Pending===>"+cur_msg_pending);
    System.out.println("[BBerryMsgTest]cur Msgs sent   ===>"+cur_msg_sent);
    System.out.println("[BBerryMsgTest]pre Msgs sent   ===>"+prev_msg_sent);
    System.out.println("[BBerryMsgTest]dif Msgs sent   ===>"+delta_msg_sent);
    System.out.println("[BBerryMsgTest]cur Msgs recd   ===>"+cur_msg_recd);
    System.out.println("[BBerryMsgTest]pre Msgs recd   ===>"+prev_msg_recd);
    System.out.println("[BBerryMsgTest]dif Msgs recd   ===>"+delta_msg_recd);
    System.out.println("[BBerryMsgTest]cur Msgs Exp    ===>"+cur_msg_exp);
    System.out.println("[BBerryMsgTest]pre Msgs Exp    ===>"+prev_msg_exp);
    System.out.println("[BBerryMsgTest]dif Msgs Exp    ===>"+delta_msg_exp);
    System.out.println("[BBerryMsgTest]cur msgs Filt   ===>"+cur_msg_filtered);
    System.out.println("[BBerryMsgTest]pre Msgs Filt   ===>"+prev_msg_filtered);
    System.out.println("[BBerryMsgTest]dif Msgs Filt   ===>"+msgs_filtered);
    System.out.println("[BBerryMsgTest]cur Licese Used     ===>"+cur_lic_used);
    System.out.println("[BBerryMsgTest]info===>"+key1+"     value====>"+measureValueList);
    }
    // Reported under the index value, one call per row present in both samples.
    addNewMeasure(key1, measureValueList);

      }
    }//if prevhash shouldnt be null

    else{
    // Reached while prevhash is empty, that is, on the first call that finds rows; each row
    // reports six -5 values because no earlier sample exists.
    ArrayList finallist1 = new ArrayList();
    finallist1.add(new Double(-5.0));
    finallist1.add(new Double(-5.0));
    finallist1.add(new Double(-5.0));
    finallist1.add(new Double(-5.0));
    finallist1.add(new Double(-5.0));
    finallist1.add(new Double(-5.0));
    if(debug)
    System.out.println("[BBerryMsgTest else]info===>"+key1+"     value====>"+finallist1);
    addNewMeasure(key1,finallist1);
     }
   }//for loop
    // Hashtable.clone copies only the table and shares the lists, which is enough because
    // finalhash is a new table on each call.
    prevhash= (Hashtable)finalhash.clone();//Set the prevHashtable content
    }//if finalhash not null
  }//compute measures

  //get Measure
  public Hashtable getMeasure(String msee){
    int i=0;
    String SNMP_OCTET_DESC = "";
    //Construct the oid for the measure asked for
    String oid = msee;
    // Returns an empty table when the walk fails; otherwise it pairs lhs[i] with rhs[i] from the
    // inherited arrays as they stand after the call, and a repeated lhs entry keeps its last
    // value.
    Hashtable measurehash = new Hashtable();

    //Now run the SNMP command
    boolean flag = runSnmpCmdForOid(oid);

    if( flag == true ) {
      for( i = 0; i < lhs.length; i++ ) {
      measurehash.put(lhs[i],rhs[i]);
      }
    }
    return measurehash;
  }

  public static void main(String[] args) {
    // computeMeasures never reads its argument, so an empty table serves; a single call on a fresh
    // object takes the priming branch and reports only -5 values.
    BBerryMsgTest bberrymsgobj = new BBerryMsgTest(args);
    Hashtable prevResultsHash =  new Hashtable();
    bberrymsgobj.computeMeasures(prevResultsHash);
  }
}
