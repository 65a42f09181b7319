import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//This test gives information regarding the total traffic of the Push Services
public class BBerryPsrTrfTest extends EgSnmpGenericTest {

  /**
   * Holds the five raw readings of each index from the last poll; an empty table means this is the
   * first poll.
   */
  private Hashtable prevhash = new Hashtable();

  public BBerryPsrTrfTest(String[] args) {
    super(args);
    //Set the new dynamic info flag for this test
    isNewDynamicInfoTest = true;

    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion= getValueForParam("snmpVersion");
    community  = getValueForParam("snmpCommunity");

    String debugVal = getValueForParam("debug");
    if( debugVal == null ) debug = false;
    if( (debugVal != null) && ( debugVal.equalsIgnoreCase("true") ||
        debugVal.equalsIgnoreCase("yes")) ) debug = true;

    // Must match the five entries in each list passed to addNewMeasure.
    setMeasureCount(5); //number of measurements
  }

  //Method to compute the measures of this test
  public void computeMeasures(Hashtable params) {

    Hashtable finalhash = new Hashtable();
    String key = "";
    String key1 = "";
    ArrayList measuredvalue = null;

    String indexstr = "";
    String transToBbStr = "";
    String sizeMsgsStr = "";
    String pendReqStr = "";
    String transFromBbStr = "";
    String failedReqStr = "";

    String SNMP_PSR_TABLE= ".1.3.6.1.4.1.3530.6.7.20.40.5.1";
    String SNMP_PSR_TABLE_2=".1.3.6.1.4.1.3530.6.7.20.40.10.1";
    // The index column comes from a different table than the counters, and rows are matched by the
    // OID suffix each walk returns.
    String SNMP_PSR_TABLE_3=".1.3.6.1.4.1.3530.6.7.20.10.10.1";

    //Run the snmpWalk for the following three WalkStrings and get the mapping
    // i.e. the Hashtable for storing the returned values
    // lhs values are the oid indexes rhs values are the corresponding descriptor values
    Hashtable indexhash = new Hashtable();
    Hashtable transToBbhash = new Hashtable();
    Hashtable sizeMsgshash = new Hashtable();
    Hashtable pendingHash = new Hashtable();
    Hashtable transFromBbhash = new Hashtable();
    Hashtable failedReqHash = new Hashtable();

    // Each walk returns a table from OID suffix to value; the suffix is the key used to join the
    // columns.
    indexhash = getMeasure(SNMP_PSR_TABLE_3 + ".4");//Giving the oids without index
    transToBbhash = getMeasure(SNMP_PSR_TABLE + ".10");//Giving the oids without index 
    sizeMsgshash = getMeasure(SNMP_PSR_TABLE + ".12");//Giving the oids without index
    pendingHash = getMeasure(SNMP_PSR_TABLE + ".14");//Giving the oids without index

    transFromBbhash = getMeasure(SNMP_PSR_TABLE_2 + ".2");//Giving the oids without index 
    failedReqHash = getMeasure(SNMP_PSR_TABLE_2 + ".4");//Giving the oids without index

    if(debug) {
      System.out.println("[BBerryPsrTrfTest] Index===>"+indexhash);
      System.out.println("[BBerryPsrTrfTest] Trans to BB ==>"+transToBbhash);
      System.out.println("[BBerryPsrTrfTest] Size msgs ===>"+sizeMsgshash);
      System.out.println("[BBerryPsrTrfTest] Request pending ===>"+pendingHash);

      System.out.println("[BBerryPsrTrfTest] Trans from BB ===>"+transFromBbhash);
      System.out.println("[BBerryPsrTrfTest] Failed Request ===>"+failedReqHash);
    }

    // Only suffixes present in the index walk produce rows.
    Enumeration e=null;
    //Retrive each of the measures
    for(e=indexhash.keys();e.hasMoreElements();) {
      key = (String)e.nextElement();
      //index
      indexstr = (String)indexhash.get(key);

      //Trans to BB
      transToBbStr = (String)transToBbhash.get(key);
      //Size_msgs_sent in Bytes
      sizeMsgsStr = (String)sizeMsgshash.get(key);
      //Request Pending
      pendReqStr =(String) pendingHash.get(key);
      
      //Trans from BB 
      transFromBbStr=(String)transFromBbhash.get(key);
      //Failed request
      failedReqStr=(String)failedReqHash.get(key);
      
      // A missing, empty or "NULL" reading becomes -5 so the delta step can tell it from a real
      // count.
      if ( (transToBbStr == null) || (transToBbStr.length() == 0) ||
     ( transToBbStr.equalsIgnoreCase("NULL")) ) {
      transToBbStr = "-5";
      }
      
      if ( (sizeMsgsStr == null) || (sizeMsgsStr.length() == 0) ||
     ( sizeMsgsStr.equalsIgnoreCase("NULL")) ) {
      sizeMsgsStr= "-5";
      }
      
      if ( (pendReqStr == null) || (pendReqStr.length() == 0) ||
     ( pendReqStr.equalsIgnoreCase("NULL")) ) {
      pendReqStr = "-5";
      }
      
      if ( (transFromBbStr == null) || (transFromBbStr.length() == 0) ||
     ( transFromBbStr.equalsIgnoreCase("NULL")) ) {
      transFromBbStr = "-5";
      }
      
      if ( (failedReqStr == null) || (failedReqStr.length() == 0) ||
     ( failedReqStr.equalsIgnoreCase("NULL")) ) {
      failedReqStr = "-5";
      }
      
      // The order is trans to BB, size in bytes, pending, trans from BB, failed; the delta code
      // reads by these positions.
      measuredvalue = new ArrayList();
      // new Double throws NumberFormatException on any other non-numeric text from the device.
      measuredvalue.add(new Double(transToBbStr));
      measuredvalue.add(new Double(sizeMsgsStr));
      measuredvalue.add(new Double(pendReqStr));
      measuredvalue.add(new Double(transFromBbStr));
      measuredvalue.add(new Double(failedReqStr));
      // Keyed by the index value, so duplicate index values keep only the last row enumerated.
      finalhash.put(indexstr,measuredvalue); //index is a key
      
    }
    
    //Now compute the actual measures
    if ( (finalhash != null) && (finalhash.size() > 0) ) {
      for( e = finalhash.keys(); e.hasMoreElements() ; ) {
      key1 = (String)e.nextElement();
      if ( (prevhash != null) && (prevhash.size() > 0) ) {
        ArrayList measuredvalue1 = (ArrayList) finalhash.get(key1);
        ArrayList measuredvalue2 = (ArrayList) prevhash.get(key1);
        // A row new since the last poll has no baseline and is skipped until the next poll.
        if ( (measuredvalue1 != null) && (measuredvalue2 != null) ) {
        double num_trans_sent_bb = -5.0;
        double size_msgs_sent = -5.0;
        double size_msgs_sent_k=-5.0;
        double num_trans_sent_frm_bb =  -5.0;
        double num_failed_request = -5.0;
        
        //Current 
        double cur_num_trans_sent_bb = ((Double)measuredvalue1.get(0)).doubleValue();
        double cur_size_msgs_sent = ((Double)measuredvalue1.get(1)).doubleValue();
        // Pending requests is a current level, so its previous value is not read.
        double cur_num_req_pending=((Double)measuredvalue1.get(2)).doubleValue();
        double cur_num_trans_sent_frm_bb=((Double)measuredvalue1.get(3)).doubleValue();
        double cur_num_failed_request=((Double)measuredvalue1.get(4)).doubleValue();
        
        //Previous 
        double pre_num_trans_sent_bb = ((Double)measuredvalue2.get(0)).doubleValue();
        double pre_size_msgs_sent = ((Double)measuredvalue2.get(1)).doubleValue();
        double pre_num_trans_sent_frm_bb=((Double)measuredvalue2.get(3)).doubleValue();
        double pre_num_failed_request=((Double)measuredvalue2.get(4)).doubleValue();
        
        // A delta is computed only when both readings are real; otherwise it stays -5.
        if((cur_num_trans_sent_bb >= 0.0) &&
            (pre_num_trans_sent_bb >= 0.0))
          num_trans_sent_bb=cur_num_trans_sent_bb-pre_num_trans_sent_bb;
        if((cur_size_msgs_sent >= 0.0) &&
            (pre_size_msgs_sent >= 0.0)){
          size_msgs_sent=cur_size_msgs_sent-pre_size_msgs_sent;//in Bytes;
          // Reported in kilobytes; for example, a growth of 2048 bytes gives 2.0. It stays -5 if
          // either byte reading is missing.
          size_msgs_sent_k=(size_msgs_sent)/1024.0;//in KBytes
        }
        if((cur_num_trans_sent_frm_bb >=0.0) &&
           (pre_num_trans_sent_frm_bb >=0.0))
          num_trans_sent_frm_bb=cur_num_trans_sent_frm_bb-pre_num_trans_sent_frm_bb;

        if((cur_num_failed_request >= 0.0) &&
           (pre_num_failed_request >= 0.0))
          
          num_failed_request = cur_num_failed_request-pre_num_failed_request;

        ArrayList measurevalue = new ArrayList();

        //Add each of the measures computed above to the list
        measurevalue.add(new Double(num_trans_sent_bb));
        measurevalue.add(new Double(size_msgs_sent_k));
        measurevalue.add(new Double(cur_num_req_pending));
        measurevalue.add(new Double(num_trans_sent_frm_bb));
        
        measurevalue.add(new Double(num_failed_request));
        if(debug) {
        System.out.println
        ("[BBerryPsrTrfTest]cur Num_of_trans_sent_to_BB===>"+cur_num_trans_sent_bb);
        System.out.println
        ("[BBerryPsrTrfTest]pre Num_of_trans_sent_to_BB===>"+pre_num_trans_sent_bb);
        System.out.println
        ("[BBerryPsrTrfTest]dif Num_of_trans_sent_to_BB===>"+num_trans_sent_bb);
        System.out.println("[BBerryPsrTrfTest]cur Size_msgs_sent===>"+cur_size_msgs_sent);
        System.out.println("[BBerryPsrTrfTest]pre Size_msgs_sent===>"+pre_size_msgs_sent);
        System.out.println("[BBerryPsrTrfTest]dif Size_msgs_sent in KBytes ==>"+size_msgs_sent);
        System.out.println("[BBerryPsrTrfTest]cur Num_of_req_pending===>"+cur_num_req_pending);
        System.out.println
        ("[BBerryPsrTrfTest]cur Num_of_trans_sent_frm_BB===>"+cur_num_trans_sent_frm_bb);
        System.out.println
        ("[BBerryPsrTrfTest]pre Num_of_trans_sent_frm_BB===>"+pre_num_trans_sent_frm_bb);
        System.out.println
        ("[BBerryPsrTrfTest]dif Num_of_trans_sent_frm_BB===>"+num_trans_sent_frm_bb);
        System.out.println
        ("[BBerryPsrTrfTest]cur Num_of_failed_request===>"+cur_num_failed_request);
        System.out.println
        ("[BBerryPsrTrfTest]pre Num_of_failed_request===>"+pre_num_failed_request);
        System.out.println
        ("[BBerryPsrTrfTest]dif Num_of_failed_request===>"+num_failed_request);
        }
        System.out.println("[BBerryPsrTrfTest][In IF block info]===>"+
        key1+"     [value]====>"+measurevalue);
        
        addNewMeasure(key1,measurevalue);
        } 
      //if prevHash shouldnt be null  
      } 
      else {
        
        // The first poll has no baseline, so every row reports -5 for all five measures.
        ArrayList finallist1=new ArrayList();
        finallist1.add(new Double(-5.0));
        finallist1.add(new Double(-5.0));
        finallist1.add(new Double(-5.0));
        finallist1.add(new Double(-5.0));
        finallist1.add(new Double(-5.0));
        
        if(debug){
          System.out.println("[BBerryPsrTrfTest else]info===>"+key1+"     value====>"+finallist1);
        }
        addNewMeasure(key1,finallist1);
      }
    }//for loop for finalhash
    // Saved after reporting so the next call computes deltas against this poll.
    prevhash= (Hashtable)finalhash.clone();//Set the prevHashtable content  
    }//if (finalhash != null) && (finalhash.size() > 0)
  }//end of computemeasures
  
  
  //get Measure
  //to get the measures , use walk command on the oid and get the corresponding index and size values
  public Hashtable getMeasure(String msee) {
    
    int i=0;
    String SNMP_OCTET_DESC = "";
    //Construct the oid for the measure asked for
    String oid = msee;
    Hashtable measurehash = new Hashtable();
    
    //Now run the SNMP command
    boolean flag = runSnmpCmdForOid(oid);
    
    // If the walk fails, an empty table is returned and that column falls back to -5.
    if( flag == true ) {
      for( i = 0; i < lhs.length; i++ ) {
      measurehash.put(lhs[i],rhs[i]);
      }
    }
    return measurehash;
  }//end of getmeasure
  

  public static void main(String[] args) {
    BBerryPsrTrfTest psrobj = new BBerryPsrTrfTest(args);
    Hashtable prevResultsHash =  new Hashtable();
    psrobj.computeMeasures(prevResultsHash);
  }


}//end of BBerryPsrTrfTest
