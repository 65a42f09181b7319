/*
 * Turns SNMP counters into per-user traffic rates, reporting two values for each user per run.
 * Each run first probes one scalar OID. Its success picks which of two OID sets to read, three
 * tables keyed by the same row keys plus one scalar. The rows are reduced to one per user, and the
 * user's current pair of counters is kept in curhash. Each pair is differenced against prevhash
 * from the previous run. Because prevhash carries state between calls, computeMeasures must run
 * repeatedly; the first run only reports -5 placeholders.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * FgFnVpnUserTest: per-user VPN traffic rates read over SNMP
 */
class FgFnVpnUserTest extends EgSnmpGenericTest {
  /**
   * Per-user counters from this run, mapping each user value to a two-element list of Doubles.
   */
  public Hashtable curhash = new Hashtable();
  /**
   * Snapshot of curhash from the last run that reached the diff stage; an empty table makes the
   * next run emit placeholders.
   */
  public Hashtable prevhash = new Hashtable();
  boolean isFirst = false;
  static private String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
  boolean b_result = false;
  
  public FgFnVpnUserTest(String data[]) {
    super(data);
    setMeasureCount(2);
    this.snmpPortNo = getValueForParam("snmpPort");
    this.snmpVersion = getValueForParam("snmpVersion");
    this.community=getValueForParam("snmpCommunity");
    this.isNewDynamicInfoTest = true;
  }

  public void computeMeasures(Hashtable params) {

    try {
      Hashtable inhash = new Hashtable();
      Hashtable outhash = new Hashtable();
      Hashtable valuehash = new Hashtable();
      String measureList = "";
      double value = -5;
      
      // The result of this probe decides which OID family is queried for every table below.
      b_result=runSnmpCmdForOid(versionoid);
      
      System.err.println("[FgFnVpnUserTest:] b_result::"+b_result);      
	  
      if(b_result)
      {
      inhash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.3");
      outhash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.7");
      valuehash = getMeasure(".1.3.6.1.4.1.12356.9.6.1.8");
           
      measureList = getMeasure1(".1.3.6.1.4.1.12356.9.5.1.7");

      }
      else
      {
      inhash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.3");
      outhash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.7");
      valuehash = getMeasure(".1.3.6.1.4.1.12356.101.12.2.4.1.8");
      
          
      measureList = getMeasure1(".1.3.6.1.4.1.12356.101.12.2.3.1.6");
      }


      
      
      // An empty, blank or unreadable scalar leaves value at -5. Together with a zero reading,
      // this ends the run below without touching prevhash. A non-numeric string throws in
      // parseDouble and lands in the outer catch.
      if (measureList != null && measureList.trim().length() > 0) {
        value = Double.parseDouble(measureList);
      }

      // If error has occured while running SNMP command, then skip 
      if (value <= 0) {
        if (isFirst) {
          logToErrorFile("Error :",
                         "FgFnVpnUserTest error occured in getMeasure for targetHost",
                         targetHost);
          isFirst = false;
        }
        return;
      }


      String flag = "";      
      String user="";
      
      // User -> <outbyte,value> for the present run
      curhash = new Hashtable();

      Hashtable hTemp = new Hashtable();
      ArrayList vpnArr = new ArrayList();

      // Collects every user value, duplicates included, so that getInfoPresenceCount can see how
      // often each name occurs.
      Enumeration keys = inhash.keys(); 
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String info = (String) inhash.get(key);
        vpnArr.add(info);
      }

      keys = inhash.keys();

      // Keep one entry per user; duplicates with both counters at 0 are skipped

      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String info = (String) inhash.get(key);
       
        String outinfo = (String) outhash.get(key);
        String valueinfo = (String) valuehash.get(key);

        int count = getInfoPresenceCount(info,vpnArr);

        // Example: if "bob" is in rows k1 with counters (0,0) and k2 with (10,20), then k1 is
        // skipped and k2 is kept. If several non-zero rows share the name, the first one
        // enumerated wins. Hashtable order is unspecified, so which one wins is arbitrary. A user
        // whose every row is (0,0) is dropped.
        if (count > 1) {
          
          if (outinfo.equals("0") && valueinfo.equals("0"))
            continue;
          else {
            if (hTemp != null && hTemp.containsValue(info))
              continue;
            else
              hTemp.put(key, info);
          }
        } else 
          hTemp.put(key, info);
      }

      keys = hTemp.keys();

      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String info = (String) hTemp.get(key);
         
        String outinfo = (String) outhash.get(key);
        String valueinfo = (String) valuehash.get(key);

        ArrayList l1 = new ArrayList();
        // A key missing from outhash or valuehash makes the Double constructor throw, which ends
        // the run in the outer catch with prevhash unchanged.
        l1.add(new Double(outinfo));
        l1.add(new Double(valueinfo));

        curhash.put(info, l1);
      }

      if (curhash == null || curhash.size() == 0) {
        // This case can arise only if no scalar info and in/out/value info
        // matches in inhash, outhash and valuehash
        prevhash = new Hashtable();
        return;
      }

      keys = curhash.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();

        // If no previous data available, hence store [-5,-5] for current info
        if (prevhash == null || prevhash.size() <= 0) {
          ArrayList valueList = new ArrayList();
          valueList.add(new Double(-5));
          valueList.add(new Double(-5));

          System.out.println("[FgFnVpnUserTest] info==>"+key+" "+"valueList====>"+valueList);

          addNewMeasure(key, valueList);
          continue;
        }

        // A user absent from the last snapshot gets no measure this run, but is still stored in
        // prevhash for the next one.
        ArrayList presValueList = (ArrayList) prevhash.get(key);
        ArrayList valueList = (ArrayList) curhash.get(key);

        // New vpn appears

        if (presValueList == null) {
          continue;
        }

        double sentBytes = ((Double) valueList.get(0)).doubleValue();
        double receivedBytes = ((Double) valueList.get(1)).doubleValue();
        double psentBytes = ((Double) presValueList.get(0)).doubleValue();
        double preceivedBytes = ((Double)presValueList.get(1)).doubleValue();

        double diff_SentBytes = -5;
        double diff_RecvBytes = -5;

        // Check any of the present or previous values is erronoeous
        if (sentBytes < 0 || psentBytes < 0) {
          diff_SentBytes = -5;
        } else {
          // Rate is the counter delta divided by 1024 times timeSinceLastTest. Example: 204800 now
          // and 102400 before, with timeSinceLastTest 100, gives 102400/(1024*100) = 1.0.
          diff_SentBytes = (sentBytes - psentBytes) /
                          (1024.0 * timeSinceLastTest);
        }

        if (receivedBytes < 0 || preceivedBytes < 0) {
          diff_RecvBytes = -5;
        } else {
          diff_RecvBytes =
              (receivedBytes - preceivedBytes) /
              (1024.0 * timeSinceLastTest);
        }

        // A counter that went backwards gives a negative delta, which is reported as -5 like a
        // read error.
        if (diff_SentBytes < 0)
          diff_SentBytes = -5;

        if (diff_RecvBytes < 0)
          diff_RecvBytes = -5;

        ArrayList MeasureList = new ArrayList();
        MeasureList.add(new Double(diff_SentBytes));
        MeasureList.add(new Double(diff_RecvBytes));

        System.out.println("[FgFnVpnUserTest]info====>"+key+" "+" MeasureList===>"+MeasureList);

        addNewMeasure(key, MeasureList);
      }

      // Snapshots only after every user has been measured, so the next run diffs against this
      // whole set.
      prevhash = (Hashtable) curhash.clone();
      

    } catch (Exception e) {
      e.printStackTrace();
    }

  }
  
 // To find user  occured how many times 
  private int getInfoPresenceCount(String key,ArrayList vpnusers)
  {
    int count = 0;
    String str = "";
    
    for (int i=0;i<vpnusers.size();i++) {
      str = (String)vpnusers.get(i);
      if (key.equalsIgnoreCase(str))
        count++;
    }
    
    return count;
  } 
  
  /**
   * Returns an empty table when the SNMP command fails. Otherwise it maps each lhs entry that does
   * not begin with a dot to the rhs value at the same index.
   */
  public Hashtable getMeasure(String oid) {
    
    boolean b_Result = false;
    b_Result = runSnmpCmdForOid(oid);
    
    Hashtable ret_hashTable = new Hashtable();
    
    int i = 0;
    String line = "";
    String str = "";

    try {
      if(b_Result)
      { 
      for (i = 0; i < lhs.length ; i++) {
        if(lhs[i].startsWith(".")==false)
        ret_hashTable.put(lhs[i], rhs[i]);
      }
              
      }

    } catch (Exception e) {
    
      logToErrorFile("Error :","FgFnVpnUserTest error occured in getMeasure",e.toString());
      e.printStackTrace();
    }
    return ret_hashTable;
  }
 
 /**
  * Returns the rhs value at the last index only. The result is an empty string if the command
  * fails or yields no entries.
  */
 public String getMeasure1(String oid) {
    
    boolean b_Result = false;
    b_Result = runSnmpCmdForOid(oid);
    
       
    int i = 0;
    String line = "";
    String str = "";
    String measureValue="";

    if(b_Result)
    { 
    for (i = 0; i < lhs.length ; i++) {
      line = lhs[i];
      measureValue = rhs[i];
    }
    }
    return measureValue;
  }
  
  
  public static void main(String[] args) {
	String data[]  = {"-host", "192.168.10.254", "-port", "NULL", "-snmpPort",
                    "161", "-snmpversion", "v1", "-snmpCommunity",
                    "<snmp-community>"};
    FgFnVpnUserTest fgfnVpnuser1 = new FgFnVpnUserTest(data);
    try {
      // Runs the test forever with a 120000 ms (two-minute) pause, so each pass after the first
      // has a previous snapshot to diff against.
      while (true) {
        fgfnVpnuser1.computeMeasures(new Hashtable());
        Thread.sleep(120000);
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
