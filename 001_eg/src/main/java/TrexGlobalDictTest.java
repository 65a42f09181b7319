/*
 * Runs the Python script in scriptStr and turns each record printed after the "Result list" line
 * into three measures for a host/index descriptor. debugComputeMeasures falls back to the dummy
 * list when there is no output or errorInOutput reports an error. Otherwise each well-formed
 * record overwrites the three slots of measList and, when reportFlag is set, is reported under its
 * own descriptor. parseSize converts the two size fields from bytes to megabytes.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class TrexGlobalDictTest extends TrexBase {

    String scriptStr = "GlobalDictAlertServerCheck.py" ;

    /**
     * Fallback measures, three NaDbl entries, used when the script gives no output or error
     * output.
     */
    public  static final ArrayList dummyMeasList;


    static {
        dummyMeasList = new ArrayList();
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);
        dummyMeasList.add(NaDbl);

    }




    /**
     * Sample script output: header lines, the "Result list" marker, then one bracketed record per
     * line holding a host, an index and two byte counts, the last count carrying an L suffix.
     */
    static ArrayList refMeasList ;

    static {
        refMeasList = new ArrayList()  ;

refMeasList.add("[1768, 0.002] >> starting GlobalDictAlertServerCheck (at Wed Jan 20 12:46:16 2016)");
refMeasList.add("[1768, 0.003] args: ()");
refMeasList.add("[1768, 0.004] keys: {}");
refMeasList.add("[1768, 0.004] $Change: 187105 $");
refMeasList.add("[1768, 0.005] $DateTime: 2009/10/22 15:19:43 $");
refMeasList.add("[1768, 0.006] $Author: p4trans $ (last perforce check in)");
refMeasList.add("[1768, 0.006] $Revision: #6 $");
refMeasList.add("[1768, 0.021] Result list:");
refMeasList.add("[1768, 0.022]   [myServer1, myindex1, 12345678, 429496729L]");
refMeasList.add("[1768, 0.023]   [myServer2, myindex2, 23456789, 429496729L]");
refMeasList.add("[1768, 0.023] << ending GlobalDictAlertServerCheck, rc = 0 (RC_TEST_OK), after 0.019 secs");
    }

    ArrayList measList = null;


    public TrexGlobalDictTest(String[] allParams) {
        super(allParams);
        this.setMeasureCount(measureCount);
        printOut("Script is " + scriptStr );

    }

    /**
     * Gives the shared list three slots so the set calls in the loop have indexes to write to;
     * without them set would throw IndexOutOfBoundsException.
     */
    public void initData() {

        measList = new ArrayList() ;
        measList.add(NaDbl);
        measList.add(NaDbl);
        measList.add(NaDbl);

    }

    public void debugComputeMeasures(Hashtable htParams, boolean reportFlag) {
        initData() ;

        ArrayList outputList = execScript(scriptStr);

        if (outputList == null ) {
            printOut("No output received. Sending dummy measures");
            if (reportFlag) {
              this.addNewMeasure(dummyMeasList);
            }
            return;
        }



        ArrayList outputLines = (ArrayList) outputList.get(0);
        if ( errorInOutput(outputLines, scriptStr))  {
            printOut("Error output received. Sending dummy measures");
            if (reportFlag) {
                this.addNewMeasure(dummyMeasList);
            }
            return;
        }

        String alertDesc = null;
        String totalSize = null;
        double totalSizeDbl = 0;
        String serverName = null;
        String indexName = null;
        String mySIDName = null ;
        String abapServerName = null ;
        String indexInfo = null;
        Double totalSizeMB = null;
        String myPhysicalHost = null       ;
        Double usedSizeDbl = NaDbl ;
        Double allocSizeDbl = NaDbl ;
        Double idxSidePct = NaDbl ;
        String idxName = null;
        String indexLine = null;

        String myPhysicalHostOld = null;


        boolean foundRslt = false  ;
        for (int i=0; i < outputLines.size() ; i++) {
            String curLine = (String) outputLines.get(i);

            // Every line before the "Result list" marker, header lines included, is skipped
            // through the foundRslt flag, and so is the marker line itself.
            if (curLine.indexOf("Result list") > -1) {
                foundRslt = true ;
                continue;
                }

            if (foundRslt == false) {
                continue;   /// next line
                }
            // A record line has two opening brackets: the first opens the prefix and the second
            // the record. The ending line "[1768, 0.023] << ending ..." has only one, so the next
            // check drops it.
            int idx = curLine.indexOf("[");
            if (idx == -1 ) {
                continue ; ///next line
                }

            int endIdx = curLine.indexOf("[", idx+1);
            if (endIdx == -1 ) {
                continue ; ///next line
                }

            int idxEndIdx = curLine.indexOf("]" , endIdx);
            if (idxEndIdx == -1 ) {
                continue ;
                }

            String indexInfoStr = curLine.substring(endIdx+1, idxEndIdx);
            printOut("index Info is "+ indexInfoStr);
            // Tokens are not trimmed: for "  [myServer1, myindex1, 12345678, 429496729L]" they are
            // "myServer1", " myindex1", " 12345678" and " 429496729L". A record with more or fewer
            // than four comma-separated fields is skipped.
            StringTokenizer st = new StringTokenizer(indexInfoStr, ",");
            if (st.countTokens() != 4) {
                printOut("Format error in line : " + indexInfoStr) ;
                continue ; /// with next line
                }

            String physHost = st.nextToken();
            String curIndexName = st.nextToken();
            Double freeSpaceLocal = parseSize(st.nextToken());
            Double totalSpaceLocal = parseSize(st.nextToken());

            Double allocPctLocal = NaDbl ;
            // The percentage is free size times 100 over total size, computed only if neither size
            // equals NaDbl's value. A total of zero is not guarded, giving Infinity, or NaN when
            // free is also zero. Example: 11.77 MB over 409.6 MB gives about 2.87.
            if (freeSpaceLocal.doubleValue() != NaDbl.doubleValue() &&  totalSpaceLocal.doubleValue() != NaDbl.doubleValue()) {
                allocPctLocal = new Double(freeSpaceLocal.doubleValue()*100.0/totalSpaceLocal.doubleValue());
                }

            /// set the values
            measList.set(0, freeSpaceLocal);
            measList.set(1, totalSpaceLocal);
            measList.set(2, allocPctLocal);

            // With the sample record the descriptor is "myServer1/  myindex1", with two spaces
            // because the index token keeps its leading space.
            String descriptor = physHost + "/ " + curIndexName ;
            printOut("adding measure for descriptor " +descriptor + " : "+ measList.toString());
            if (reportFlag) {
               this.addNewMeasure(descriptor, measList);
               }

       } // for loop over lines

    } // end of compute measures




    /**
     * Trims the text, drops one trailing L and divides the number by 1024*1024; " 12345678" gives
     * about 11.77 and " 429496729L" about 409.6. Text that is not a number is logged and returns
     * NaDbl.
     */
    public Double parseSize(String inpStr) {
        String trimmedStr = inpStr.trim() ;
        // drop the long suffix
        if (trimmedStr.endsWith("L")) {
            trimmedStr = trimmedStr.substring(0, trimmedStr.length() -1);
            }

        Double retDbl = null;
        double sizeDbl = 0;
        try {
                // bytes to MB
                sizeDbl =  Double.parseDouble(trimmedStr) * 1.0/(1024 * 1024);
                retDbl = new Double(sizeDbl) ;
            }
        catch(Exception ex) {
            printOut("Exception while parsing size : "+ trimmedStr + " : " +  ex.toString());
            logToErrorFile("ERROR", entity , "Exception while parsing size : "+ trimmedStr + " : " + ex.toString());
            retDbl = NaDbl ;
            }



            return retDbl;
        }



    /**
     * Reporting entry point: the same parse with reportFlag set.
     */
    public void computeMeasures(Hashtable htParams) {
       debugComputeMeasures(htParams, true) ;


    }


  /**
   * Stand-alone run; values are printed but not reported.
   */
  public static void main(String[] args) {
        TrexGlobalDictTest trexAlertEngine = new TrexGlobalDictTest(args);
        trexAlertEngine.debugComputeMeasures(null, false);
    }

} // class TrexGlobalDictTest
