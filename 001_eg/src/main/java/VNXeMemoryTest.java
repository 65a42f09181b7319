/*
 * Runs the memory listing command for the configured storage model and parses its name = value
 * output into one health measure per memory module. It also keeps a detailed-diagnosis line for
 * each module whose health value is above zero. computeMeasures and debugComputeMeasures both go
 * through collectMeasures. That method fills a local table of measures and the shared
 * vnxeMemoryDDHT table, then reports each measure through addNewMeasure. VNXeMemoryTest_DD later
 * reads vnxeMemoryDDHT by measure name, so the table must be filled before the diagnosis upload
 * runs, and freeTest empties it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeMemoryTest
extends VNXeBase
{
 /**
  * Number of values in each measure list; the fallback path adds this many -5.0 values.
  */
 private static final int VNXE_MEMORY_MEASURE_COUNT = 1;
 /**
  * Maps a module's measure name to a list holding one fieldSep-joined diagnosis record;
  * collectMeasures writes it and VNXeMemoryTest_DD.healthStatus_dd reads it.
  */
 public Hashtable vnxeMemoryDDHT = new Hashtable();

 // c'tor
 public VNXeMemoryTest(String args[]) {
 super(args);
 // Tells the base class that each measure carries a single value.
 setMeasureCount(VNXE_MEMORY_MEASURE_COUNT);
 }

 public void freeTest() {
 // Drops diagnosis records from an earlier collection by putting a new empty table in place.
 vnxeMemoryDDHT = new Hashtable();
 }

 public void computeMeasures(Hashtable config) {
 debugComputeMeasures(config, false);
 } // computeMeasures

 // Like computeMeasures(), but when debug is true no measures are added.
 public void debugComputeMeasures(Hashtable config, boolean debug) {
 // Always targets spaIP; the debug flag arrives as useDefaultAddress, which only decides whether
 // addNewMeasure is called.
 collectMeasures(config, spaIP, debug);
 } // debugComputeMeasures


 public void collectMeasures(Hashtable config, String runOnIPAddress, boolean useDefaultAddress){

 try{
 String cmdFile = null;
 String cmd = null;
 ArrayList outputArrayList = null;
 // Only the 1600 and 3200 models choose a command file; for any other version cmdFile stays null.
 if (vnxeVersion.equalsIgnoreCase("1600")) {
 cmdFile = (String) VNXE_1600_CMDS.get("memory");
 } else if (vnxeVersion.equalsIgnoreCase("3200")) {
 cmdFile = (String) VNXE_3200_CMDS.get("memory");
 }
 cmd = cmdPath + " " + cmdFile;

 // This debug is the inherited field, not the useDefaultAddress parameter.
 if (debug) {
 printOut(cmdPathDebug + " " + cmdFile);
 }


 String measureName = null;
 String  healthState = "";
 String id =null;
 String sp =null;
 String slot =null;
 String healthDetails=null;
 String model=null;
 String serialNumber=null;

 // -5.0 is the value reported when no module measure was parsed.
 double measureValue = -5.0;

 Hashtable allMeasures = new Hashtable();

  // The result is read as output lines at index 0 and error lines at index 1, so fewer than two
  // entries ends the run with no measure added.
  ArrayList mainOPArrayList = egu.getExecOutputLines(cmd,tmp_timeout,cmd,"UTF-16");
  if(mainOPArrayList == null || mainOPArrayList.isEmpty() || mainOPArrayList.size() < 2){
  printOut("Error  outarraylist value is null");
  putErrorMessageToLogfile("Error  outarraylist value is null");
  return ;
  }
  outputArrayList=(ArrayList)mainOPArrayList.get(0);
  ArrayList errorArrayList=(ArrayList)mainOPArrayList.get(1);
  // Error lines are only logged here; parsing still goes on with whatever output lines came back.
  if((errorArrayList!=null) &&(!errorArrayList.isEmpty()) &&(errorArrayList.size()>0)){
    printOut("[Error] OutputArrayList error line "+errorArrayList+" OutputArrayList lines "+outputArrayList,debug);
  putErrorMessageToLogfile("[Error] OutputArrayList error line "+errorArrayList+" OutputArrayList lines "+outputArrayList);
   printOut("Error in execute commands",debug);
  putErrorMessageToLogfile("Error in execute commands");
  }else if((outputArrayList==null) ||(outputArrayList.isEmpty())||(outputArrayList.size()==0)){
  printOut("[Error] OutputArrayList error line "+errorArrayList+" OutputArrayList lines "+outputArrayList,debug);
  putErrorMessageToLogfile("[Error] OutputArrayList error line "+errorArrayList+" OutputArrayList lines "+outputArrayList);
  printOut("Error in execute commands output null",debug);
  putErrorMessageToLogfile("Error in execute commands output null");
  return ;
  }

  if((outputArrayList!= null) &&(!outputArrayList.isEmpty())&&(outputArrayList.size()>0)){
  String outputLine, tmpLine= null;

  int size=outputArrayList.size();

    for(int i=0;i<size;i++) {
    outputLine=(String)outputArrayList.get(i);

    // Blank lines are skipped, and matching below uses the trimmed, lower-cased copy so the case
    // of a key does not matter.
    if(outputLine!= null && outputLine.trim().length() != 0){



 outputLine = outputLine.trim();

 tmpLine = outputLine.toLowerCase();

 printOut("OutputLine-------> :"+outputLine, debug);
 printOut("OutputTmpLine-------> :"+tmpLine, debug);

 //Check for connection status.
 if(tmpLine.startsWith("the system was unable to connect to the storage server")){
 printOut(outputLine);
 putErrorMessageToLogfile(outputLine);
 return ;
}

if(tmpLine.startsWith("you do not have access to perform the requested operation")){
 printOut("Error in Connection either user/pass incorrect : " + outputLine);
 putErrorMessageToLogfile("Error in Connection either user/pass incorrect : " + outputLine);
 return ;
}

if(tmpLine.startsWith("internal error on server side")){
 printOut("Error Internal error on server side : " + outputLine);
 putErrorMessageToLogfile("Error Internal error on server side : " + outputLine);
 return ;
}
//Remote server is not available
if(tmpLine.startsWith("remote server is not available")){
 printOut("Error Remote server is not available : " + outputLine);
 putErrorMessageToLogfile("Error Remote server is not available : " + outputLine);
 return ;
}
// A name line closes the previous module. After Name = A, Health state = x, Name = B, the second
// name line stores A's measure computed from x and only then switches measureName to B. The first
// name line finds measureName null and only records the name.
if(tmpLine.startsWith("name")){
 String measureValue1 =getTokens(outputLine, "=");

 if( measureName != null && measureName.trim().length() !=0 ) {
  double drivemeasureValue=0.0;
  // The fields are not reset when a new name starts, so a module that lacks one of these lines
  // carries the previous module's value.
  drivemeasureValue=checkState(healthState);

  ArrayList<Double> tmpArr = new ArrayList<Double>();

  tmpArr.add(new Double(drivemeasureValue));

  if (measureName != null && measureName.trim().length() > 0 ) {
   allMeasures.put(measureName, tmpArr);
   }

  //adding to the detailed diagnosis if the health state value is above 0
  if(drivemeasureValue > 0)
  {
  String ddOutputRecord = "";

  //Record is id,sp,slot,healthDetails,model,serialNumber
  ddOutputRecord=id+fieldSep+sp+fieldSep+slot+fieldSep+healthDetails+fieldSep+model+fieldSep+serialNumber;

  //ArrayList to contain ddOutputRecord
  ArrayList<String> allddRecords=new ArrayList<String>();

  allddRecords.add(ddOutputRecord);


  //measureName is used as the key of the hashtable
  if (measureName != null && measureName.trim().length() > 0 && !measureName.equalsIgnoreCase("-5")) {
    // A later module with the same name replaces the earlier record here, as it does in
    // allMeasures.
    vnxeMemoryDDHT.put(measureName, allddRecords);
  }
  }
  measureName = measureValue1;
 } else {
  measureName = measureValue1;
 }
}

if(tmpLine.indexOf("health state")> -1){
   healthState = getTokens(outputLine, "=");
}

  // Only a line whose key is "id", after an optional record number, sets id.
  if((isIdLine(tmpLine))){
   id = getTokens(outputLine, "=");
  }
if(tmpLine.startsWith("sp")){
 sp = getTokens(outputLine, "=");
}
if(tmpLine.startsWith("slot")){
 slot = getTokens(outputLine, "=");
}
if(tmpLine.startsWith("health details")){
 healthDetails = getTokens(outputLine, "=");
}
if(tmpLine.startsWith("model")){
 model = getTokens(outputLine, "=");
}
if(tmpLine.startsWith("serial number")){
 serialNumber = getTokens(outputLine, "=");
}
    }

 }

  //for last row
              double drivemeasureValue=0.0;

              // The last module has no following name line, so its measure and record are stored
              // here by the same rules; if no name line was seen, measureName is null and nothing
              // is stored.
              drivemeasureValue=checkState(healthState);

              ArrayList<Double> tmpArr = new ArrayList<Double>();


              tmpArr.add(new Double(drivemeasureValue));
              if (measureName != null && measureName.trim().length() > 0 ) {
               allMeasures.put(measureName, tmpArr);
               }


              //adding to the detailed diagnosis if the health state value is above 0
              if(drivemeasureValue>0)

              {
               String ddOutputRecord = "";

               //Record is id,sp,slot,healthDetails,model,serialNumber
               ddOutputRecord=id+fieldSep+sp+fieldSep+slot+fieldSep+healthDetails+fieldSep+model+fieldSep+serialNumber;
  //ArrayList to contain ddOutputRecord
                 ArrayList<String> allddRecords=new ArrayList<String>();

                 allddRecords.add(ddOutputRecord);

                 //measureName is used as the key of the hashtable
                if (measureName != null && measureName.trim().length() > 0 && !measureName.equalsIgnoreCase("-5")) {
                  vnxeMemoryDDHT.put(measureName, allddRecords);
               }
              }


  } //End If for checking output not null
     printOut("VNXE Memory hashtable before adding measure :"+allMeasures,debug);
  // Each stored module is sent as its own measure under its module name; when useDefaultAddress is
  // true nothing is added.
  if( allMeasures.size() > 0 && !allMeasures.isEmpty() && allMeasures != null){
  Enumeration keys = allMeasures.keys();
  while(keys != null && keys.hasMoreElements()){

   String info = (String)keys.nextElement();
    ArrayList<Double> measureArrayList = (ArrayList<Double>) allMeasures.get(info);
    printOut("info "+info+" measureArrayList "+ measureArrayList,debug);
    if (!useDefaultAddress)
    addNewMeasure(info,measureArrayList);

  }
  } else {
  // With no parsed module, one unnamed measure holding -5.0 is reported as the default.
  ArrayList<Double> measureList = new ArrayList<Double>();
  for(int i = 0;i < VNXE_MEMORY_MEASURE_COUNT;i++){
  measureList.add(new Double(measureValue));
  }
  if (!useDefaultAddress)
  addNewMeasure(measureList);
  printOut("Error : Measurelist value is empty.So adding default values");
  putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
 }


 }catch(Exception e){
  // Any exception is logged and swallowed, and no fallback measure is added after it.
  printOut("Error in adding measure");
  putErrorMessageToLogfile("Error in adding measure");
 e.printStackTrace();
 }

 }


/**
 * Runs one collection using the command-line arguments and an empty config table.
 */
public static void main(String[] args) {
 Hashtable config = new Hashtable();
 VNXeMemoryTest test = new VNXeMemoryTest(args);
 test.computeMeasures(config);
 }


}
