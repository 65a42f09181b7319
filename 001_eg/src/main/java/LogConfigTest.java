/*
 * Collects six Log Configurator values per descriptor through the inherited getMeasures. The first
 * computeMeasures call only stores a baseline. Later calls diff each descriptor's values against
 * the previous sample with returnDiffMeasures, passing indices 0 and 1 as the list to skip. The
 * first two values are converted from bytes to KB, and the rest are divided by measurePeriod times
 * the processor count. displayMeasures prints the current values without diffs or rates, and main
 * picks between the two paths from the debug parameter.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class LogConfigTest extends SapWasGenericTest {
  private static final String TOTAL_LOGARCHIVES_SIZE = "\"/Services/Log Configurator/General/TotalLogArchivesSize\"";
  private static final String TOTAL_LOGFILES_SIZE = "\"/Services/Log Configurator/General/TotalLogFilesSize\"";
  private static final String ERROR_MESSAGES = "\"/Services/Log Configurator/Messages/Error\"";
  private static final String FATAL_MESSAGES = "\"/Services/Log Configurator/Messages/Fatal\"";
  private static final String WARNING_MESSAGES = "\"/Services/Log Configurator/Messages/Warning\"";
  private static final String ALL = "\"/Services/Log Configurator/Messages/All\"";

  /**
   * Looked up once, on the first rate conversion, and then reused on every later call.
   */
  int numOfProcessor;
  boolean isFirstTime = true;
  private ArrayList skippedIndicesList;
  /**
   * The previous sample per descriptor; an empty table means there is no baseline yet.
   */
  private Hashtable prevHash = new Hashtable();
  ArrayList keysList;

  public LogConfigTest(String args[]) {
    super(args);
    this.setMeasureCount(6);
	this.isDynamicInfoTest = true;
    // build the entire list once.
    if(keysList == null){
      // The six counter paths here match setMeasureCount(6).
      keysList = new ArrayList();
      keysList.add(TOTAL_LOGARCHIVES_SIZE);
      keysList.add(TOTAL_LOGFILES_SIZE);
      keysList.add(ERROR_MESSAGES);
      keysList.add(FATAL_MESSAGES);
      keysList.add(WARNING_MESSAGES);
      keysList.add(ALL);
    }//keysList

     //this arraylist is used to hold indices(0,1)that can be skipped in calculating rate.
    if(skippedIndicesList == null) {
      skippedIndicesList = new ArrayList();
      skippedIndicesList.add(new Integer(0));
      skippedIndicesList.add(new Integer(1));
    }//skippedIndicesList

  }//ctor

  public void computeMeasures(Hashtable params) {
    printOut("computeMeasures");
    storeMeasures();
    Hashtable currentHash = getMeasures(keysList, 0);
    procHash(currentHash);

    // The first call, or any call with an empty previous sample, only stores currentHash and
    // reports nothing.
    if (prevHash == null || prevHash.size() == 0) {
      // first run: keep this sample as the baseline.
      prevHash = currentHash;
      printOut("Set prevHash for first time. Returning.");
      return;
    }

    Enumeration keys = currentHash.keys();
    ArrayList rawMeasures = null;
    String key = null;

    while (keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      // get rawMeasures from prev
      rawMeasures = returnDiffMeasures((ArrayList)prevHash.get(key),
                                       (ArrayList)currentHash.get(key),
                                       skippedIndicesList);
      //convert bytes to KB
      int index = 0;
      // Positions 0 and 1 are sizes converted from bytes to KB. For example, 2048 becomes 2.0.
      // Zero and negative values are left unchanged.
      double bytes = ((Double)rawMeasures.get(index)).doubleValue();
      if (bytes > 0) {
        rawMeasures.set(index,new Double(bytes/1024));
      }
      index = 1;
      bytes = ((Double)rawMeasures.get(index)).doubleValue();
      if (bytes > 0) {
        rawMeasures.set(index,new Double(bytes/1024));
      }

      printOut("measures :" +rawMeasures);
      int size = rawMeasures.size();
      for (int i=0;i<size;i++) {
        printOut("iter :" +i);
        // The size positions are excluded from the rate conversion.
        if(i==0||i==1) {
          continue;
        }//if
        // The processor count is fetched lazily, inside the loop, only when a position actually
        // needs conversion.
        if(isFirstTime) {
          numOfProcessor = findNumProcessors(false,targetHost);
          isFirstTime = false;
        }//inner i
        Double val = (Double)rawMeasures.get(i);

        // Example: a difference of 120 with measurePeriod 60 and 2 processors gives 1.0.
        double rate = val.doubleValue()/(measurePeriod*numOfProcessor);
        rawMeasures.set(i,new Double(rate));
      }//for i
      addNewMeasure(key, rawMeasures);
      printOut("Added the following new measures:");
      printOut("Descriptor : " + key);
      printOut("Measures: " + rawMeasures);
    }//while
    // The current sample becomes the baseline for the next call.
    prevHash = currentHash;
  }//computeMeasures


  /**
   * Works on raw current values, not differences, and only prints them. The KB conversion changes
   * the lists inside currentHash, but that table is not kept.
   */
  public void displayMeasures() {
    storeMeasures();
    Hashtable currentHash = getMeasures(keysList, 0);
    procHash(currentHash);
    Enumeration keys = currentHash.keys();
    ArrayList rawMeasures = null;
    String key = null;

    while(keys.hasMoreElements()) {
      key = (String)keys.nextElement();
      rawMeasures = (ArrayList)currentHash.get(key);

      //convert bytes to KB
      int index = 0;
      double bytes = ((Double)rawMeasures.get(index)).doubleValue();
      if (bytes > 0) {
        rawMeasures.set(index,new Double(bytes/1024));
      }
      index = 1;
      bytes = ((Double)rawMeasures.get(index)).doubleValue();
      if (bytes > 0) {
        rawMeasures.set(index,new Double(bytes/1024));
      }

      printOut("Would add the following new measures:");
      printOut("Descriptor : "+key);
      printOut("Measures: "+rawMeasures);
    }
  }


  public static void main(String args[]) {
    LogConfigTest thisObject = new LogConfigTest(args);
    thisObject.decryptPassword();
    int index = 0;
    String sDebug = "false";
    // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or other
    // value selects computeMeasures.
    boolean bDebug = Boolean.valueOf( thisObject.getValueForParam("debug") ).booleanValue();
    thisObject.printOut("debug value is " + bDebug);
    if (bDebug) {
      thisObject.displayMeasures();
      thisObject.printOut("Keys : "+thisObject.keysList);
    }
    else {
      thisObject.computeMeasures(new Hashtable());
    }
  }


}//LogConfigTest
