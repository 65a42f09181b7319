/*
 * Polls five SNMP columns and reports six measures per row: total and used service and device
 * connection counts, plus the used share of each total as a percentage. The index walk drives the
 * rows, the other four walks are looked up by the same row key, and each row is reported under its
 * index value. Each call reports only this sample's values, so even the first call produces real
 * numbers. getMeasure turns one walk's inherited lhs and rhs arrays into a table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

//This test gives Router parameters info
class BBerryRouterTest extends EgSnmpGenericTest {
  public Hashtable prevhash = new Hashtable();

 public BBerryRouterTest(String[] args) {
    super(args);
    isNewDynamicInfoTest = true;
    snmpPortNo = getValueForParam("snmpPort");
    snmpVersion= getValueForParam("snmpVersion");
    community  = getValueForParam("snmpCommunity");

    String debugVal = getValueForParam("debug");
    if( debugVal == null ) debug = false;
    if( (debugVal != null) && ( debugVal.equalsIgnoreCase("true") ||
        debugVal.equalsIgnoreCase("yes")) ) debug = true;

    // Six entries: the four raw counts, then the service and device percentages, in the order
    // added below.
    setMeasureCount(6);//number of measurements
  }

  //Method to compute the measures of this test
  public void computeMeasures(Hashtable params) {
    Hashtable indexHash=new Hashtable();
    Hashtable totalServiceHash=new Hashtable();
    Hashtable totalDeviceHash=new Hashtable();
    Hashtable usedServiceHash=new Hashtable();
    Hashtable usedDeviceHash=new Hashtable();

    //index
    indexHash = getMeasure(".1.3.6.1.4.1.3530.6.7.35.10.10.1.4");
    //total-svc-conn
    totalServiceHash = getMeasure(".1.3.6.1.4.1.3530.6.7.35.10.10.1.10");
    //total-dev-conn
    totalDeviceHash = getMeasure(".1.3.6.1.4.1.3530.6.7.35.10.10.1.12");
    //used-svc-conn
    usedServiceHash=getMeasure(".1.3.6.1.4.1.3530.6.7.35.20.5.1.2");
    //used-dev-conn(used dev connections )
    usedDeviceHash=getMeasure(".1.3.6.1.4.1.3530.6.7.35.20.5.1.4");

    if(debug){
    System.out.println("[BBerryRouterTest]index===>"+indexHash);
    System.out.println("[BBerryRouterTest] Total service connections ==>"+totalServiceHash);
    System.out.println("[BBerryRouterTest] Total Device connections  ===>"+totalDeviceHash);
    System.out.println("[BBerryRouterTest] Used Service connections  ===>"+usedServiceHash);
    System.out.println("[BBerryRouterTest] Used Device  connections  ===>"+usedDeviceHash);
    }
    
    String index_str        = "";
    String totalServiceStr  = "";
    String totalDeviceStr   = "";
    String usedServiceStr   = "";
    String usedDeviceStr    = "";
    double serviceUsedPer   = -5.0;
    double deviceUsedPer    = -5.0;
    
    Enumeration enumKeys;
    //Retrieve each of the measures
    for(enumKeys=indexHash.keys();enumKeys.hasMoreElements();){
    ArrayList measurevalue = new ArrayList();
    String key=(String) enumKeys.nextElement();
    String index=(String)indexHash.get(key);
    
    totalServiceStr=(String) totalServiceHash.get(key);
    // Null, empty or the text NULL become -5; other non-numeric text makes parseDouble or new
    // Double throw NumberFormatException.
    if((totalServiceStr == null) || (totalServiceStr.length() == 0) ||
       (totalServiceStr.equalsIgnoreCase("NULL"))){
       totalServiceStr="-5";
    }
    
    totalDeviceStr=(String) totalDeviceHash.get(key);
    if((totalDeviceStr == null) || (totalDeviceStr.length() == 0) || 
       (totalDeviceStr.equalsIgnoreCase("NULL"))){
        totalDeviceStr = "-5";
    }
    
    usedServiceStr = (String)usedServiceHash.get(key);
    if((usedServiceStr == null) || (usedServiceStr.length() == 0) ||
       (usedServiceStr.equalsIgnoreCase("NULL"))){
       usedServiceStr = "-5";
    }
    
    // Reset for each row, so a row that fails the check reports -5 instead of the previous row's
    // percentage.
    serviceUsedPer = -5.0;
    // The percentage is computed only when the total is positive and the used count is
    // non-negative; a -5 on either side or a zero total leaves -5, which also keeps the division
    // away from zero.
    if((usedServiceStr != null) && (usedServiceStr.length() > 0) && (totalServiceStr.length()>0)
       && (Double.parseDouble(totalServiceStr) > 0) && (Double.parseDouble(usedServiceStr) >= 0)){
        double usedService    =Double.parseDouble(usedServiceStr);
        double totalService   =Double.parseDouble(totalServiceStr);
        double usedServicePer =usedService;
        // Computed as used / total * 100; for example, a total of 200 and a used count
        // of 50 give 25.
        serviceUsedPer =(usedServicePer/totalService)*100;
    }
    usedDeviceStr =  (String)usedDeviceHash.get(key);
    if((usedDeviceStr == null) || (usedDeviceStr.length() == 0) ||
       (usedDeviceStr.equalsIgnoreCase("NULL"))){
       usedDeviceStr = "-5";
    }
    deviceUsedPer = -5.0;
    // The same check as for services, applied to the device counts.
    if((usedServiceStr != null) && (usedDeviceStr.length() > 0)&&(totalDeviceStr.length()>0)
       && (Double.parseDouble(totalDeviceStr) > 0) && (Double.parseDouble(usedDeviceStr) >= 0)){
       double usedDevice=Double.parseDouble(usedDeviceStr);
       double totalDevice=Double.parseDouble(totalDeviceStr);
       double usedDevicePer=usedDevice;
       // The same formula as for services; for example, a total of 40 and a used count of 10 give
       // 25.
       deviceUsedPer=(usedDevicePer/totalDevice)*100;
    }
    
    // The raw strings are converted again here, so -5 placeholders are reported as -5.0.
    measurevalue.add(new Double(totalServiceStr));
    measurevalue.add(new Double(totalDeviceStr));
    measurevalue.add(new Double(usedServiceStr));
    measurevalue.add(new Double(usedDeviceStr));
    measurevalue.add(new Double(serviceUsedPer));
    measurevalue.add(new Double(deviceUsedPer));
    // Printed for every row, whatever the debug setting.
    System.out.println("[BBerryRouterTest]Info ==>"+index+ "Measure List  "+measurevalue);
    // Reported directly under the index value, with no comparison to an earlier sample.
    addNewMeasure(index,measurevalue);
    }   
  }
 
  //get Measure
  public Hashtable getMeasure(String msee){
    int i = 0;
    String SNMP_OCTET_DESC = "";
    //Construct the oid for the measure asked for
    String oid = msee;
    // Returns an empty table when the walk fails, which leaves computeMeasures with no rows to
    // report.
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
    BBerryRouterTest bberryRouterobj = new BBerryRouterTest(args);
    Hashtable prevResultsHash =  new Hashtable();
    // computeMeasures never reads its argument, so an empty table serves for this single run.
    bberryRouterobj.computeMeasures(prevResultsHash);
  }
}
