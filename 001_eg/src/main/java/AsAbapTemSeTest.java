/*
 * Samples spool-object (TemSe) rows from table TST01 whose DCRETIME falls between a start
 * timestamp and the current system timestamp, and turns them into five per-second rates for each
 * storage type. Each call to debugComputeMeasures reads the rows, counts them per DSTOTYP value,
 * sorts them by name into spool, job-log or HR buckets, and sums their sizes. The totals are then
 * divided by the measure period. The end timestamp of each call becomes the start of the next
 * through the startDate and startTime fields, so successive calls cover consecutive intervals.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AsAbapTemSeTest
    extends AsAbapTblBase {
/*
DNAME        Name of TemSe data
DSIZE        Physical object size in bytes
DSTOTYP      File (F) or database object (D)
 */
  public static final int DNAME = 0;
  /**
   * These indices must follow the order of fieldNamesList, because getFldCSV requests the columns
   * in that order and each returned row is read by position.
   */
  public static final int DSIZE = 1;
  public static final int DSTOTYP = 2;

  /**
   * Zero-filled measures, reported for any of the types F, D or * that had no rows in the
   * interval; one list instance is shared by all three keys.
   */
  private Hashtable defaultHashtable = new Hashtable();
  /**
   * Measures set to -5, reported for every type when the start timestamps cannot be fetched.
   */
  private Hashtable defaultMinusFiveHashtable = new Hashtable();

  public final static ArrayList fieldNamesList;
  static {
    fieldNamesList = new ArrayList();
   fieldNamesList.add("DNAME");
   fieldNamesList.add("DSIZE");
   fieldNamesList.add("DSTOTYP");
   }

  /**
   * Start of the next query window; null until the first successful timestamp fetch, then the end
   * timestamp of the previous call.
   */
  String startDate = null;
  String startTime = null;

  public AsAbapTemSeTest(String[] args) {
    super(args);
    // Five measures, matching the five rates built per type: total, spool, job, HR and data rate.
    setMeasureCount(5);
    defaultInfoAndMeasures();
  }

  /**
   * Joins the field names with commas, giving "DNAME,DSIZE,DSTOTYP"; the last name is appended
   * after the loop so no trailing comma is written.
   */
  private String getFldCSV() {
    StringBuffer sbuf = new StringBuffer();
    int i = 0;
    for (i = 0; i < fieldNamesList.size() - 1; i++) {
      sbuf.append((String) fieldNamesList.get(i)).append(",");
    }
    sbuf.append((String) fieldNamesList.get(i));
    printOut("DEEP DEBUG : fields CSV is " + sbuf.toString());
    return sbuf.toString();
  }

  /**
   * Runs one sampling cycle; when addMeasureToGlobalList is false the results are only printed,
   * which is how main uses it.
   */
  void debugComputeMeasures(Hashtable params, boolean addMeasureToGlobalList) {

    Hashtable temseObjHashtable = new Hashtable();

    Object temseObj = null;
    // Only the first call, or a call after a failed start-time fetch, looks up the start
    // timestamps; later calls reuse the previous end time.
    if (startDate == null && startTime == null) {
    ArrayList dateTimeList = getEndAndStartTimestamps();
      defaultInfoAndMeasureswithMinusFive();
    // On failure every default type is reported as -5 and startDate stays null, so the next call
    // tries the lookup again.
    if (dateTimeList == null) {

      Enumeration keys = defaultMinusFiveHashtable.keys();

      while (keys.hasMoreElements()) {
        String nextKey = (String) keys.nextElement();
        ArrayList measuresList = (ArrayList) defaultMinusFiveHashtable.get(
            nextKey);
        System.out.println("Info :" + getMappedInfo(nextKey) +
                           "  ArrayList :" + measuresList);
        if (addMeasureToGlobalList) {
          addNewMeasure(getMappedInfo(nextKey), measuresList);
        }
      }
      printOut("dateTimeList  is null ,test returned ");
      logToErrorFile("ERROR  :", this.reportingName + " : " + this.entity,
                     " dateTimeList  is null ,test returned ");
      return;
    }

    // Elements 2 and 3 of the returned list are used as the window's start date and start time.
    startDate = (String) dateTimeList.get(2);
    startTime = (String) dateTimeList.get(3);
    }

    ArrayList currentTimeArrayList = getSystemTimestamp();
    if (currentTimeArrayList == null) {
      printOut("currentTimeArrayList  is null ,test returned ");
      logToErrorFile("ERROR  :", this.reportingName + " : " + this.entity,
                     " currentTimeArrayList  is null ,test returned ");
      return;
    }

    String endDate = (String) currentTimeArrayList.get(0);
    String endTime = (String) currentTimeArrayList.get(1);
    // Both bounds are inclusive and are built as date + time + "00", so the start and end strings
    // must be in the same format as DCRETIME for the comparison to work.
    String lowerLimit = "DCRETIME >= '" + startDate + startTime + "00' ";
    String upperLimit = "AND DCRETIME <= '" + endDate + endTime + "00' ";
    // The window advances before the query runs, so the next call starts where this one ends.
    startDate = endDate;
    startTime = endTime;

    ArrayList whereList = new ArrayList();
    whereList.add(lowerLimit);
    whereList.add(upperLimit);
    printOut("DEBUG : Wherelist is " + whereList.toString()) ;
    ArrayList temSeData = getTblData("TST01", getFldCSV(), whereList);
    printOut("DEBUG : Got " + temSeData.size() + " rows of table data");

//create a set of object types that came across individually.

    String dnameVal  = null;
    String dsizeVal = null;
    String dstotypeVal = null;

    Hashtable temseObjectHashtable = null;
    int i = 0;
    double temseObjectSize = 0.0;

    for (i = 0; i < temSeData.size(); i++) {
      ArrayList dataRow = (ArrayList) temSeData.get(i);
//process and put in object types into the hashtable.
        dstotypeVal = (String) dataRow.get(DSTOTYP);
        // Counters are kept per storage type and created on first sight with all five keys at 0.0,
        // because incrementTbl needs each key to exist already.
        temseObjectHashtable = (Hashtable) temseObjHashtable.get(dstotypeVal);
        if (temseObjectHashtable == null) {

           temseObjectHashtable = new Hashtable();
           temseObjectHashtable.put("TOT_RATE", new Double(0.0));
           temseObjectHashtable.put("SPO_RATE", new Double(0.0));
           temseObjectHashtable.put("JOB_RATE", new Double(0.0));
           temseObjectHashtable.put("HR_RATE", new Double(0.0));
           temseObjectHashtable.put("DATA_RATE", new Double(0.0));
           temseObjHashtable.put(dstotypeVal, temseObjectHashtable);

        }

// increment the overall tables counter
        incrementTbl(temseObjectHashtable, "TOT_RATE", 1);

// Add the counters for spool and job and HR
        dnameVal = (String) dataRow.get(DNAME);
        // The buckets are exclusive and the first match wins, so "SPOOLJOBLG" counts only as
        // spool; only all-upper or all-lower case matches, so "Spool" falls into no bucket.
        if (dnameVal.indexOf("SPOOL") > -1 || dnameVal.indexOf("spool") > -1) {
          incrementTbl(temseObjectHashtable, "SPO_RATE", 1);
        }
//JOBLG (job logs)
        else if (dnameVal.indexOf("JOBLG") > -1 || dnameVal.indexOf("joblg") > -1) {
          incrementTbl(temseObjectHashtable, "JOB_RATE", 1);
        }
//HR (human resources) data
        else if (dnameVal.indexOf("HR") > -1 || dnameVal.indexOf("hr") > -1 ) {
          incrementTbl(temseObjectHashtable, "HR_RATE", 1);
        }

// increment the data volume counter
// dsizeVal is the text value of memory bytes/object size.  This is a string - must convert to a
// number prior to incrementing an actual counter.
        dsizeVal = (String) dataRow.get(DSIZE);
        // A size that fails to parse adds 0 to the data volume, but the row still counts toward
        // TOT_RATE and its name bucket.
        try {
          temseObjectSize = Double.parseDouble(dsizeVal);
        }
        catch (NumberFormatException e) {
          printOut("ERROR : NFE while parsing size value " +
                     dsizeVal + " : " + e.toString());
          logToErrorFile("ERROR", entity,
                         "ERROR : NFE while parsing size value " +
                         dsizeVal + " : " + e.toString());
          temseObjectSize = 0;
        }
        incrementTbl(temseObjectHashtable, "DATA_RATE", temseObjectSize);

      }
//end of for

    printOut("Post processing and adding metrics : ");
    Enumeration keys = temseObjHashtable.keys();

    // The period in milliseconds becomes whole seconds by truncation; for example, 300000 ms gives
    // a delta of 300.
    int delta = (int) measurePeriod / 1000;
    Double rate = null;

  String dstotyp = null;


//This is the hashtable which has type of object (major info) as key and arraylist of metrics (measures) as value.
    Hashtable measHashtable = new Hashtable();

    while (keys.hasMoreElements()) {
       dstotyp = (String) keys.nextElement();
      temseObjectHashtable = (Hashtable) temseObjHashtable.get(dstotyp);
     printOut("Post processing and Adding measure for temse type " + dstotyp);

// Now we have to take the metric totals and compute rates based on the measurement time period (we already have the
// delta or sample time value)
     ArrayList measuresList = new ArrayList();
     // Measures are added in a fixed order of total, spool, job, HR and data rate, and consumers
     // read them by that position.
     rate = (Double) temseObjectHashtable.get("TOT_RATE");
     rate = new Double(rate.doubleValue() / (double) delta);
     measuresList.add(rate);
     printOut("Total object rate = " + rate.toString());
     rate = (Double) temseObjectHashtable.get("SPO_RATE");
     rate = new Double(rate.doubleValue() / (double) delta);
     measuresList.add(rate);
     printOut("Spool object rate = " + rate.toString());

     rate = (Double) temseObjectHashtable.get("JOB_RATE");
     rate = new Double(rate.doubleValue() / (double) delta);
     measuresList.add(rate);
     printOut("Job object rate = " + rate.toString());

     rate = (Double) temseObjectHashtable.get("HR_RATE");
     rate = new Double(rate.doubleValue() / (double) delta);
     measuresList.add(rate);
     printOut("HR object rate = " + rate.toString());

     rate = (Double) temseObjectHashtable.get("DATA_RATE");
     // Bytes become megabytes per second; for example, 3145728 bytes over a delta of 300 gives
     // 3145728 / (300 * 1048576) = 0.01.
     rate = new Double(rate.doubleValue() / (delta*1024d*1024d));
     measuresList.add(rate);
     printOut("Data rate = " + rate.toString() + " mb/sec");
      measHashtable.put(dstotyp, measuresList) ;

    }

    //  end of metrics generation.

    System.out.println("measHashtable   :"+ measHashtable);
    // Only the keys F, D and * are reported; rates computed for any other DSTOTYP value are not
    // added, and a listed type with no rows gets the zero list.
    keys = defaultHashtable.keys();

    while (keys.hasMoreElements()) {
      String nextKey = (String) keys.nextElement();
      if (measHashtable.containsKey(nextKey)) {
        ArrayList measuresList = (ArrayList) measHashtable.get(nextKey);
        System.out.println("Info :" + getMappedInfo(nextKey) +
                           "  ArrayList :" + measuresList);

        if (addMeasureToGlobalList) {
          addNewMeasure(getMappedInfo(nextKey), measuresList);
        }

      }
      else {
        ArrayList measuresList = (ArrayList) defaultHashtable.get(nextKey);
        System.out.println("Info :" + getMappedInfo(nextKey) +
                           "  ArrayList :" + measuresList);
        if (addMeasureToGlobalList) {
          addNewMeasure(getMappedInfo(nextKey), measuresList);
        }

      }

    }

  }

  /**
   * Turns a storage-type code, in either case, into the label used as the measure's info; any
   * unlisted code becomes "Other".
   */
  public String getMappedInfo(String dystotTypeKey) {

    if (dystotTypeKey.equalsIgnoreCase("F")) {
      return "File";
    }

    else if (dystotTypeKey.equalsIgnoreCase("D")) {
      return "Database";
    }

    else if (dystotTypeKey.equalsIgnoreCase("*")) {
      return "File system/database";
    }
    else
    {return "Other";}
  }

  /**
   * Adds value to the Double stored under keyIndex; the key must already hold a Double.
   */
  public void incrementTbl(Hashtable inputTable, String keyIndex, double value) {
    Double oldValueDouble = (Double) inputTable.get(keyIndex);
    inputTable.put(keyIndex, new Double(oldValueDouble.doubleValue() + value));
  }

  public void computeMeasures(Hashtable params) {
      debugComputeMeasures(params, true);
  }

  private void defaultInfoAndMeasures() {
    ArrayList measuresList = new ArrayList();
    //initialised metrics results.
    measuresList.add( new Double(0.0));
    measuresList.add( new Double(0.0));
    measuresList.add(new Double(0.0));
    measuresList.add( new Double(0.0));
    measuresList.add( new Double(0.0));
    //The three types of objects we care about
    defaultHashtable.put("F", measuresList);
    defaultHashtable.put("D", measuresList);
    defaultHashtable.put("*", measuresList);

  }

  /**
   * Rebuilt on every call that looks up start timestamps; the same -5 list is shared by all three
   * keys.
   */
  private void defaultInfoAndMeasureswithMinusFive() {
    ArrayList measuresList = new ArrayList();
    //initialised metrics results.
    measuresList.add( new Double(-5.0));
    measuresList.add( new Double(-5.0));
    measuresList.add(new Double(-5.0));
    measuresList.add( new Double(-5.0));
    measuresList.add( new Double(-5.0));
    //The three types of objects we care about
    defaultMinusFiveHashtable.put("F", measuresList);
    defaultMinusFiveHashtable.put("D", measuresList);
    defaultMinusFiveHashtable.put("*", measuresList);

  }

  public static void main(String args[]) {
    for (int i = 0; i < args.length; i++) {

      // The argument after "-password" is replaced in place with the result of EgCrypt.decrypt
      // before the test is built, and only the first occurrence is handled.
      if (args[i].equalsIgnoreCase("-password")) {

        String encPwd = args[i + 1];
        String decrPwd = EgCrypt.decrypt(encPwd);
        args[i + 1] = decrPwd;
        break;
      }

    }

    AsAbapTemSeTest testinstance = null;
    String[] data = args;
    testinstance = new AsAbapTemSeTest(data);
    int i = 0;
    // The post-increment runs the loop for i = 0 to 3, which gives four sampling cycles, each
    // followed by a 10-second sleep.
    while (i++ < 4) {
        testinstance.debugComputeMeasures(new Hashtable(),false);
      try {
        Thread.sleep(10000);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

}
