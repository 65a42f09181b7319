/*
 * Runs the storage system's battery listing command, parses its key=value output into one record
 * per battery and reports a health measure for each battery. computeMeasures and
 * debugComputeMeasures both end in collectMeasures against spaIP. The dryrun flag there only
 * suppresses the addNewMeasure calls. Batteries whose status is above zero also get their detail
 * string stored in vnxEBatteryDDHT under the battery name, which VNXeBatteryTest_DD reads
 * afterwards. Entries stay in that table across runs until freeTest replaces it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeBatteryTest extends VNXeBase {

  /**
   * One measure per battery; the same count sets the size of the default list of -5 values added
   * when no battery is parsed.
   */
  private static final int VNXE_BATTERY_MEASURE_COUNT = 1;

  /**
   * Maps a battery name to a one-element list holding its detail string. collectMeasures only ever
   * adds to it; old entries go only when freeTest swaps in a new table.
   */
  public Hashtable vnxEBatteryDDHT = new Hashtable();

  public VNXeBatteryTest(String[] arg) {
    super(arg);
    // Tells the base class that each reported entry carries exactly one measure.
    setMeasureCount(VNXE_BATTERY_MEASURE_COUNT);
  }

  public void freeTest(){
    vnxEBatteryDDHT = new Hashtable();
  }

  /**
   * Normal entry point with dryrun off, so measures are added; the table argument is passed on,
   * but collectMeasures never reads it.
   */
  public void computeMeasures(Hashtable ht) {
    debugComputeMeasures(ht, false);
  }

  public void debugComputeMeasures(Hashtable ht, boolean dryrun) {
    // Always targets spaIP. With dryrun true the output is still parsed and vnxEBatteryDDHT is
    // still filled, but addNewMeasure is skipped.
    collectMeasures(ht, spaIP, dryrun);
  }

  public void collectMeasures(Hashtable ht, String spIP, boolean dryrun) {
    ArrayList outputArrayList = null;
    try {
      String cmd = null;
      String displayCmd = null;
      Hashtable vnxbatteryMeasuresHT = new Hashtable();
      // The command comes from the table for the configured model, matched case-insensitively;
      // only "1600" and "3200" pick a command.
      if(vnxeVersion.equalsIgnoreCase("1600")) {
        cmd = (String)VNXE_1600_CMDS.get("battery");
      } else if(vnxeVersion.equalsIgnoreCase("3200")) {
        cmd = (String)VNXE_3200_CMDS.get("battery");
      }

      if(debug) {
        printOut(cmdPathDebug+" "+cmd);
      }

      displayCmd = cmdPath+" "+cmd;
      cmd = cmdPath+" "+cmd;
      // The result is treated as a pair: index 0 holds the output lines and index 1 the error
      // lines. Output is read with the UTF-16 charset and bounded by tmp_timeout.
      outputArrayList = egu.getExecOutputLines(cmd, tmp_timeout, displayCmd, "UTF-16");

      // The size-below-2 check also covers null and empty, since both entries are read next. With
      // fewer entries the run ends with no measure added, not even the -5 default.
      if(outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size()<2){
        printOut("Error  outarraylist value is null");
        putErrorMessageToLogfile("Error  outarraylist value is null");
        return;
      }

      ArrayList outarrayList = (ArrayList)outputArrayList.get(0);
      ArrayList errArrayList = (ArrayList)outputArrayList.get(1);

      // Error lines are only logged here; unlike an empty output, they do not stop the parsing of
      // whatever output lines came back.
      if(errArrayList != null && !errArrayList.isEmpty() && errArrayList.size()>0){
        printOut("[Error] OutputArrayList error line "+errArrayList+" OutputArrayList lines "+outarrayList , debug);
        putErrorMessageToLogfile("[Error] OutputArrayList error line "+errArrayList+" OutputArrayList lines "+outarrayList);
        printOut("Error in execute commands",debug);
        putErrorMessageToLogfile("Error in execute commands");
      } else if(outarrayList == null || outarrayList.isEmpty() || outarrayList.size()==0){
        printOut("[Error] OutputArrayList error line "+errArrayList+" OutputArrayList lines "+outarrayList, debug);
        putErrorMessageToLogfile("[Error] OutputArrayList error line "+errArrayList+" OutputArrayList lines "+outarrayList);
        printOut("Error in execute commands output null",debug);
        putErrorMessageToLogfile("Error in execute commands output null");
        return;
      }

      if(outarrayList != null && !outarrayList.isEmpty() && outarrayList.size()>0){
        String outLine = null;
        String outTmpLine = null;
        String batteryHealthState = null;
        String batteryNameInfo = null;
        String spNameInfo = null;
        String slotInfo = null;
        String healthDetails = null;
        String manufacturer = null;
        String model = null;

        int outLoopCount = outarrayList.size();
        String strPaseLine = null;


        for(int i=0 ; i<outLoopCount ;i++) {
          outLine = (String)outarrayList.get(i);
          // Blank lines are skipped. Keys are matched on the lower-cased copy, while values are
          // taken from the trimmed original, so values keep their case.
          if(outLine != null && outLine.trim().length() != 0) {
            outLine = outLine.trim();
            outTmpLine = outLine.toLowerCase();
            printOut("OutputLine-------> :"+outLine,debug);
            printOut("OutputTmpLine-------> :"+outTmpLine,debug);

            // Each of these four server messages ends the whole run at once, so batteries parsed
            // before it are dropped and no measure is added.
            if(outTmpLine.startsWith("the system was unable to connect to the storage server")) {
              printOut(outLine);
              putErrorMessageToLogfile(outLine);
              return;
            }

            if(outTmpLine.startsWith("you do not have access to perform the requested operation")){
              printOut("Error in Connection either user/pass incorrect : "+outLine);
              putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+outLine);
              return;
            }

            if(outTmpLine.startsWith("internal error on server side")){
              printOut("Error Internal error on server side : "+outLine);
              putErrorMessageToLogfile("Error Internal error on server side : "+outLine);
              return;
            }

            if(outTmpLine.startsWith("remote server is not available")){
              printOut("Error Remote server is not available : "+outLine);
              putErrorMessageToLogfile("Error Remote server is not available : "+outLine);
              return;
            }

            // A new "name" line starts the next battery, so store the one collected so far
            if(outTmpLine.startsWith("name")) {
              // Read before the flush, so the previous battery is stored under its own name and
              // this value then becomes the current name.
              strPaseLine = getTokens(outLine, "=") ;

              // On the first name line there is no earlier battery, so only the name is recorded.
              // The field variables are never cleared, so a battery block that lacks a field keeps
              // the previous battery's value for it.
              if(batteryNameInfo != null && batteryNameInfo.trim().length() != 0){
                double curStatus = checkState(batteryHealthState);
                // Five fields are joined with fieldSep in the order SP, slot, health details,
                // manufacturer, model. A field never seen is joined as the text null.
                String details = spNameInfo + fieldSep + slotInfo + fieldSep + healthDetails + fieldSep +manufacturer+fieldSep+model;

                ArrayList measureArrayList = new ArrayList();
                measureArrayList.add(new Double(curStatus));
                measureArrayList.add(new String(details));

                // Names read as -5 are not stored. A repeated name replaces the earlier entry, so
                // the last block with that name wins.
                if(batteryNameInfo != null && batteryNameInfo.trim().length()>0 && !batteryNameInfo.equalsIgnoreCase("-5")) {
                  vnxbatteryMeasuresHT.put(batteryNameInfo,measureArrayList);
                }
                batteryNameInfo = strPaseLine;
              }else {
                  batteryNameInfo = strPaseLine;
              }
            }

            // Matched anywhere in the line, unlike the other keys, which must start it.
            if(outTmpLine.indexOf("health state") > -1){
              batteryHealthState =  getTokens(outLine, "=") ;
            }

            // Any line starting with sp counts as the SP line. A -5 value becomes - in the
            // details; the slot, health details, manufacturer and model fields below follow the
            // same rule.
            if(outTmpLine.startsWith("sp")){
              spNameInfo = getTokens(outLine, "=") ;
              if( spNameInfo.equalsIgnoreCase("-5") ){
                spNameInfo = "-";
              }
            }

            if(outTmpLine.startsWith("slot")){
              slotInfo = getTokens(outLine, "=") ;
              if( slotInfo.equalsIgnoreCase("-5") ){
                slotInfo = "-";
              }
            }

            if(outTmpLine.startsWith("health details")){
              healthDetails = getTokens(outLine, "=") ;
              if( healthDetails.equalsIgnoreCase("-5") ){
                healthDetails = "-";
              }
            }

            if(outTmpLine.startsWith("manufacturer")){
              manufacturer = getTokens(outLine, "=") ;

              if( manufacturer.equalsIgnoreCase("-5") ){
                manufacturer = "-";
              }
            }

            if(outTmpLine.startsWith("model")){
              model = getTokens(outLine, "=") ;
              if( model.equalsIgnoreCase("-5") ){
                model = "-";
              }
            }
          }
        }
        // Flushes the last battery, since no later name line would store it. When no name line was
        // seen the name is still null, so nothing is put.
        double curStatus = checkState(batteryHealthState);
        String details = spNameInfo + fieldSep + slotInfo + fieldSep + healthDetails + fieldSep +manufacturer+fieldSep+model;

        ArrayList measureArrayList = new ArrayList();
        measureArrayList.add(new Double(curStatus));
        measureArrayList.add(new String(details));

        if(batteryNameInfo != null && batteryNameInfo.trim().length()>0 && !batteryNameInfo.equalsIgnoreCase("-5")) {
          vnxbatteryMeasuresHT.put(batteryNameInfo,measureArrayList);
        }
      }

      printOut("VNXe Battery hashtable before adding measure : "+vnxbatteryMeasuresHT, debug);
      // With no battery parsed, one -5 value (VNXE_BATTERY_MEASURE_COUNT is 1) is added without a
      // battery key, unless dryrun is set.
      if(vnxbatteryMeasuresHT == null || vnxbatteryMeasuresHT.isEmpty() || vnxbatteryMeasuresHT.size()<=0){
        ArrayList defaultMeasures = new ArrayList();
        for (int t = 0 ; t<VNXE_BATTERY_MEASURE_COUNT ; t++) {
          defaultMeasures.add(new Double(-5));
        }
        if(!dryrun)addNewMeasure(defaultMeasures);
        printOut("Error : Measurelist value is empty.So adding default values");
        putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
        return;
      } else {

        Enumeration keys = vnxbatteryMeasuresHT.keys();
        while(keys != null && keys.hasMoreElements()) {
          try{
            // Each stored list is [status, details]. It is split so the status goes to
            // addNewMeasure and the details go to the diagnosis table.
            String hashKey = (String)keys.nextElement();
            ArrayList bacthList = new ArrayList();
            bacthList = (ArrayList)vnxbatteryMeasuresHT.get(hashKey);
            ArrayList measureArrayList = new ArrayList();
            ArrayList ddmeasureArrayList = new ArrayList();

            measureArrayList.add(bacthList.get(0));
            ddmeasureArrayList.add(bacthList.get(1));
            printOut("Info   "+hashKey+ "measureArrayList   "+measureArrayList, debug);
            printOut("ddInfo "+hashKey+ "ddmeasureArrayList "+ddmeasureArrayList, debug);

            // For example, a status of 1.0 keeps the details for diagnosis, while 0 or -5 does
            // not; the status is reported either way.
            if((Double)measureArrayList.get(0)>0){
              vnxEBatteryDDHT.put(hashKey, ddmeasureArrayList);
            }
            if(!dryrun)addNewMeasure(hashKey,measureArrayList);
          }catch(Exception e) {
            printOut("Error in adding measure "+e);
            putErrorMessageToLogfile("Error in adding measure "+e);
            e.printStackTrace();
            return;
          }
        }
      }

    } catch(Exception e) {
      // Any exception not caught above is logged and ends the method; measures already added stay
      // added.
      printOut("Error in adding measure");
      putErrorMessageToLogfile("Error in adding measure");
      e.printStackTrace();
    }
  }

  /**
   * Standalone run: builds the test from the command-line arguments and runs one pass with an
   * empty table.
   */
  public static void main(String [] arg) {
    VNXeBatteryTest vnxeBatteryTest = new VNXeBatteryTest(arg);
    Hashtable ht = new Hashtable();
    vnxeBatteryTest.computeMeasures(ht);
  }
}
