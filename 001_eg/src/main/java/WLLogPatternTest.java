import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 *  GenericTest categorizing logs based on the regular expression patterns
 */
class WLLogPatternTest extends GenericTest {

      /**
       *  Default master pattern for spliting and parsing log lines
       */
      public String defaultMasterPattern = "{f0};{f1};{f2};{f3}:{f4}";

      /**
       *  Master pattern to be used for spliting and parsing log lines
       */
      public String recordPattern = "";

      int measureCount = 1;

      /**
       *  PatternHelper to categorize and calculate results
       */
      PatternHelper helper = null;

      /**
       *  File readhelper to get lines from the log file
       */
      FileReadHelper fp = null;

      /**
       *  String to hold search pattern
       */
      private String searchPattern = "";

      /**
       *  Names of the infos taken from the search pattern
       */
      String[] s_infos = null;


      /**
       *  Constructor
       *
       *@param  args  parameters passed from java exec
       */
      public WLLogPatternTest( String[] args ) {
            super(args);
            helper = new PatternHelper( false );
            fp = new FileReadHelper();
            setMeasureCount(2);
            //  extract input arguments
            recordPattern = getValueForParam( "recordpattern" );
            // Without a recordpattern the four-field default "{f0};{f1};{f2};{f3}:{f4}" is used.
            if ( (recordPattern == null) || (recordPattern.length() == 0) )
                  recordPattern = defaultMasterPattern;

            // Every "^" in the pattern becomes "-" before the helper sees it.
            recordPattern = helper.findAndReplaceString(recordPattern,
                    "^", "-");
            //  set master pattern. this will be used to spli the line into tokens.
            //  also derives number of tokens.
            helper.setMasterPattern( recordPattern );

            searchPattern = getValueForParam( "searchpattern" );
            // The info pattern is set only when a searchpattern is given. computeMeasures returns
            // early without one.
            if (searchPattern != null && searchPattern.length() > 0)
                 helper.setInfoPattern(searchPattern);
      }

      /**
       *  GenericTest abstract class funtion implemented. Tails given log file and calls PatternHelper
       *  to populate the results. Finally Dumps the categorized results to output.
       *
       *@param  hashtable  parameters passed for this GenericTest
       */
      public void computeMeasures( java.util.Hashtable hashtable ) {

            try {

                  // This runs before any early return, so every run starts from a reset helper.
                  helper.resetResuts();
                  if ( hashtable == null ) {
                        System.err.println("PARAMS ARE NULL for WLLogPatternTest");
                        return;
                  }
                  if ( searchPattern == null || searchPattern.length() == 0 ) {
                        System.err.println("searchPattern null for WLLogPatternTest");
                        return;
                  }
                  String file = (String) hashtable.get( "absolutefilename" );
                  if ( ((file == null) || (file.length() == 0)) ) {
                          setErrorMessage("Unexpected values for test paramters for PatternTest");                  
                          return;
                  }
                  // Quotes become spaces and are trimmed, so "\"C:\logs\a.log\"" becomes
                  // "C:/logs/a.log".
                  file = helper.findAndReplaceString(file, "\"", " ");
                  file = file.trim();
                  file = helper.findAndReplaceString(file, "\\", "/");
                  // A path with no separator at all, after the conversion above, is rejected.
                  if (file.indexOf("/") < 0) {
                          setErrorMessage("Unexpected values for test paramters for WLLogPatternTest");                  
                        return;
                  }
                  String fileName = file.substring(file.lastIndexOf("/") + 1);
                
                  //  init measure vector
                  initMeasures( searchPattern );
                  
                  //  Get Lines from the logfile specified by its full path
                  ArrayList a_in = fp.readFiles(file);
                  if (a_in == null || a_in.size() <= 0)
                     return;
                  int size = a_in.size();
                  
                  for (int i=0; i<size; i++)
                  {
                      // Each line has its own try, so one bad line does not stop the rest.
                      try {  
                          helper.processLines((String)a_in.get(i));
                      } catch (Exception e)
                      {
                          e.printStackTrace();
                      }
                  }
                  HashMap h_results = helper.h_results;
                  if (h_results == null || h_results.size() <= 0) {
                          setErrorMessage("Result is null for WLLogPatternTest");
                        return;
                  }
                  // A failure in processOutput is only logged; whatever h_results holds is still
                  // reported.
                  try {
                    helper.processOutput();
                  } catch (Exception e)
                  {
                    System.err.println("in helper output error");
                    e.printStackTrace();
                  }
                  Set keys = h_results.keySet();
                  for (Iterator i = keys.iterator(); i.hasNext ();)
                  {
                      String s_key = (String) i.next();
                      ArrayList a_values = (ArrayList)h_results.get(s_key);                      
                      // Each measure gets its own copy of the helper's list.
                      addNewMeasure(s_key, new ArrayList(a_values));
                  }                  
            } catch ( Exception e ) {
                  e.printStackTrace();
                  return;
            }
      }

      /**
       *  Adds a measure with default values for each info of the search pattern
       *
       *@param  infoPattern  search pattern holding the infos
       */
      private void initMeasures( String infoPattern ) {
            try {
                  // Each info entry is "name:...", and the measure name is the text before the
                  // first colon. An entry without a colon throws, which skips all remaining infos.
                  ArrayList a_infos = testInfo.egTokenizer(infoPattern, PatternHelper.infoSep);
                  if ( (a_infos == null) || (a_infos.size() == 0) ) {
                          setErrorMessage( "Error in info paramter for WLLogPatternTest" );
                          return;
                  }
                  int size = a_infos.size();
                  String line = "";
                  ArrayList result = new ArrayList();
                  // Default row: count 0 and response time -5. The same list object is passed for
                  // every info.
                  result.add(new Double(0.0));    // count
                  result.add(new Double(-5.0));    // responsetime

                  s_infos = new String[size];
                  for ( int i = 0; i < size; i++ ) {
                        line = (String)a_infos.get( i );
                        s_infos[i] = line.substring(0, line.indexOf( ":" ));
                        addNewMeasure(s_infos[i], result);
                  }

            } catch ( Exception e ) {
                  e.printStackTrace();
            }
      }
      
      public void freeTest()
      {
              if (fp != null)
                fp.clearAllLines();      
      }

      /**
       *  Main program for test purposes
       *
       *@param  args  command line arguments
       */
      public static void main( String args[] ) {
            WLLogPatternTest test = new WLLogPatternTest( args );

            // Runs forever, once every 60000 ms (60 s).
            while ( true ) {
                  test.computeMeasures(test.params);
                  try {
                        Thread.sleep(60000);
                  } catch ( Exception e ) {
                        e.printStackTrace();
                  }
            }
      }
}
