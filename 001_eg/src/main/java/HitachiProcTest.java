import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Parses the processor section of the array's command output into per-controller usage values and
 * reports one measure per controller or core.
 */
public class HitachiProcTest extends GenericTest {
  /**
   * Processor usage values, keyed by controller (and core), collected in
   * computeMeasures() and reported at its end.
   */
  public Hashtable processhash = null;

  /**
   * holds a generic list of values
   */
  public ArrayList values = null;
  /**
   * Set once a core-usage header is seen and never reset, so it also governs every later usage row
   * in the same run.
   */
  boolean isAMS2500 = false;

  EgHitachiSanHelper hitAms = null;
  /**
   * Header texts are compared after upper-casing the line and joining its tokens with underscores,
   * so each constant must be in that exact form.
   */
  String usage = "CTL_USAGE(%)";
  String usage2500 = "CTL_CORE_USAGE(%)";
  String hostcache = "CTL_HOST-CACHE_BUS_USAGE_RATE(%)_DRIVE-CACHE_BUS_USAGE_RATE(%)_PROCESSOR-CACHE_BUS_USAGE_RATE(%)";
  String cachebus = "CTL_CACHE(DRR)_BUS_USAGE_RATE(%)_DUAL_BUS_USAGE_RATE(%)_TOTAL_BUS_USAGE_RATE(%)";

  public HitachiProcTest(String[] args) {
    super(args);
    hitAms = new EgHitachiSanHelper(args);

    // One value is reported per key: the first usage column.
    setMeasureCount(1);
  }

  public void computeMeasures(Hashtable conf) {
    /**
     * Prerequisite for all command section tests - set the command section data
     */
    hitAms.setData();
    // This is the command section
    ArrayList aList = hitAms.getProcessData();
    // An empty section produces no measures and no display call.
    if (aList == null || aList.size() < 1) {
      logToErrorFile("Error","HitachiProcTest.computeMeasures", "Processor Information not available");
      return;
    }

    String validHeader = "";
    String startvalidHeader = "";
    String intermediatevalidHeader = "";
    int cntCol = 0;
    int startintermediatevalidHeader = 0;
    int colCount = 0;

    // Hashtable for Process command section data
    processhash = new Hashtable();

    String columnsVal = null;
    ArrayList columnValues = null;
    String headValue = "";
    int count = 0;
    String lineString = "";
    boolean isCacheUSage = false;
    boolean isBusUsage = false;
    for (count = 0; count < aList.size(); count++) {
      headValue = "";
      lineString = (String) aList.get(count);
      // Only zero-length lines are skipped; a line of spaces passes on and is tokenized to
      // nothing.
      if (lineString.length() == 0)
        continue;

      // For validating the header 'CTL USAGE'
      if (lineString.trim().toUpperCase().startsWith("CTL")) {
        // A line starting with CTL whose header matches none of the known sections leaves the
        // current flags untouched.
        headValue = getRowHead(lineString.trim().toUpperCase());
        if (headValue.equals(usage2500))
          isAMS2500 = true;
        // Only rows under a usage header are collected; the bus-usage sections only switch
        // collection off.
        if (headValue.equals(usage) || headValue.equals(usage2500)) {
          isCacheUSage = true;
          isBusUsage = false;
          continue;
        } else if (headValue.equals(hostcache)) {
          isBusUsage = true;
          isCacheUSage = false;
          continue;
        } else if (headValue.equals(cachebus)) {
          isBusUsage = true;
          isCacheUSage = false;
          continue;
        }
      } else if (!lineString.trim().toUpperCase().startsWith("CTL")) {
        // Only the usage section is collected
        if (isCacheUSage) {
          values = new ArrayList();
          StringTokenizer tokenizer = new StringTokenizer(lineString.trim().toUpperCase(), " ");
          // A single-token row cannot carry both a controller and a value, so it is logged
          // instead.
          if (tokenizer != null && tokenizer.countTokens() > 1) {
            try {
              /* add all the values in to an ArrayList*/
              while (tokenizer.hasMoreTokens())
                values.add(tokenizer.nextToken());
              
              String tmpCtl = (String) values.get(0);
              String myKey = null;
              
              /* Key to store the perticular values of the Core usage and Cache usage*/ 
              if( isAMS2500 ) {
                String tmpCore = (String) values.get(1);
                    myKey = new StringBuffer().append("CTL").append(tmpCtl)
                                            .append("_Core").append(tmpCore).toString();
                values.remove( 0 );
              }
              else {
                myKey = new StringBuffer().append("CTL").append(tmpCtl).toString();
              }
              
              // Drops the controller token (and, after the earlier removal, the core token) so the
              // usage value sits at index 0.
              values.remove( 0 );
              // A repeated controller or core key replaces the earlier row.
              processhash.put(myKey, values);
              continue;
            } catch (Exception ex) {
              logToErrorFile("Error","HitachiProcTest.computeMeasures", ex.toString());                            
            }
          } else {
            logToErrorFile("Error","HitachiProcTest.computeMeasures", new StringBuffer().append("Usage No Of Coloumn is less than 2 for ").append(usage).toString());
          }
        }
      }
    }
    // Runs even when no usage row was collected, in which case nothing is reported.
    displayProcessInfo(processhash);
  }

  /**
   * For creating the key at the time of rowhead header reading
   * 
   * @param sb the header line
   * @return the header tokens joined by underscores, or an empty string
   */
  private String getRowHead(String sb) {
    // tmp stays empty inside the loop, so tokens are joined with single underscores: "CTL
    // USAGE(%)" becomes "CTL_USAGE(%)".
    String tmp = "";
    StringBuffer headrow = new StringBuffer("");
    try {
      StringTokenizer tocken = new StringTokenizer(sb, " ");
      while (tocken.hasMoreTokens()) {
        headrow.append(tmp).append(tocken.nextToken()).append("_");
      }
      tmp = headrow.toString();
      // With no tokens the buffer is empty and substring(0, -1) throws, which falls through to
      // return "".
      return tmp.substring(0, tmp.length() - 1).trim();
    } catch (Exception e) {
      // no tokens: not a header
    }
    return "";
  }

  /**
   * Reports the first value of each collected entry as a measure.
   * 
   * @param phash values keyed by controller (and core)
   */

  public void displayProcessInfo(Hashtable phash) {

    // -5 is the value reported when a usage entry does not parse as a number.
    String Process_busy = "-5";
    if (phash != null) {
      Enumeration keys = phash.keys();
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        ArrayList newvalue = new ArrayList();

        ArrayList values = (ArrayList) phash.get(key);
        // An empty entry is skipped; keys not yet enumerated are still reported.
        if (values == null || values.size() <= 0) {
          logToErrorFile("Error","HitachiProcTest.displayProcessInfo", "Processor Info measures is less than 8");
          continue;
        }

        try {
          Process_busy = (String) values.get(0);
          newvalue.add(new Double(Process_busy));
        } catch (Exception e) {
          newvalue.add(new Double("-5"));
        }

        if (debug)
          System.out.println("[" + this.getClass().getName() + "]" + "=" + "Process FINAL" + "=> " + key + "==>" + newvalue);
        addNewMeasure(key, newvalue);
      }// end of while

    } else {
      logToErrorFile("Error", "HitachiProcTest.displayProcessInfo", "Processor Info measures not available");
      return;
    }
  }// end of function

  public static void main(String args[]) {
    HitachiProcTest htest = new HitachiProcTest(args);
    Hashtable ht = new Hashtable();
    htest.computeMeasures(ht);
  }
}
