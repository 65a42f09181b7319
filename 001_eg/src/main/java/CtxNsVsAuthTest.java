/*
 * Turns the per-server authentication metrics held in authVServerHash under this reportingName
 * into one row of five measures per server, and records each server's detail triple in ddHash for
 * CtxNsVsAuthTest_DD. The constructor reads Show_up_server_only and Exclude_servers once.
 * computeMeasures then filters servers each cycle, turns four counters into deltas against
 * prevValueHash and maps the state text to a code. Details and baseline are written before the UP
 * filter, and both tables are cleared when no servers are reported.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsVsAuthTest extends CtxNsTestBase {

    /**
     * Server name to four Double counter values from the last completed cycle, including servers
     * the UP filter later skips.
     */
    private Hashtable prevValueHash = new Hashtable() ;
    /**
     * Server name to [detail, count, expression]; cleared when no servers are reported, otherwise
     * entries are only added or overwritten.
     */
    public Hashtable ddHash = new Hashtable() ;
    private boolean isShowOnlyUpServer = false ;
    private ArrayList excludeServersList = new ArrayList() ;


/**
* Constructor
*/
    public CtxNsVsAuthTest(String[] args) {
        super(args) ;
        // turn on dynamic DD
        setMeasureCount(measureCount) ;
        isNewDynamicInfoTest = true ;

        // Only a trimmed True or Yes, in any case, turns the filter on; an absent parameter leaves
        // it false.
        String tmp = getValueForParam("Show_up_server_only") ;
        if( tmp != null ) {
            if(tmp.trim().equalsIgnoreCase("True") || tmp.trim().equalsIgnoreCase("Yes") ) {
                isShowOnlyUpServer = true ;
            } else { isShowOnlyUpServer = false ; }
        }
        String tmp2 = getValueForParam("Exclude_servers") ;
        // A whole value of none, in any case, disables exclusion; "vsA, vsB" gives the patterns
        // vsa and vsb.
        if( tmp2 != null && tmp2.length() > 0 && !tmp2.equalsIgnoreCase("none") ) {
            excludeServersList = new ArrayList() ;
            StringTokenizer st = new StringTokenizer(tmp2,",") ;
            if( st.countTokens() > 0 ) {
                while(st.hasMoreTokens()) {
                    String tmpServ = st.nextToken() ;
                    if(tmpServ != null && !tmpServ.equalsIgnoreCase("none")) {
                        tmpServ = tmpServ.toLowerCase().trim() ;
                        excludeServersList.add(tmpServ) ;
                    }
                }
            }
        }
    }

    public void freeTest() {
        // free Dynamic Details hashtable
        ddHash = new Hashtable() ;
    }

/**
* compute measures here
*/
    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics() ;

            Hashtable tmpHash = null ;
            if( authVServerHash != null && authVServerHash.containsKey(this.reportingName) ) {
                tmpHash = (Hashtable) authVServerHash.get(this.reportingName) ;
            }

            // Clearing both tables makes the next cycle's deltas all -1 and leaves the DD class
            // nothing to write.
            if( (tmpHash == null) || (tmpHash.size() == 0) ) {
                prevValueHash = new Hashtable() ;
                ddHash = new Hashtable() ;
                return ;
            }

            // Swapped into prevValueHash only after the loop; an exception partway through keeps
            // the old baseline.
            Hashtable prevHash_tmp = new Hashtable() ;

            for(Enumeration en = tmpHash.keys() ; en.hasMoreElements() ;) {
                String virVserName = (String) en.nextElement() ;
                ArrayList tmpMetrics = (ArrayList) tmpHash.get(virVserName) ;

                // Needs all eight items: state, four Long counters, detail, Integer count and
                // expression; shorter lists are skipped.
                if( tmpMetrics == null || tmpMetrics.size() < 8 ) {
                    continue ;
                }

                boolean is_present = false ;
                // Excluded servers are skipped before details or baseline are stored, so they
                // leave no trace in either table.
                if( excludeServersList != null && excludeServersList.size() > 0 ) {
                    String lowerVirVserName = virVserName.toLowerCase() ;
                    int tmpSize = excludeServersList.size() ;
                    for(int i= 0 ; i < tmpSize ; i++) {
                        String pat = (String) excludeServersList.get(i) ;
                        if( pat != null && isPatternMatch(lowerVirVserName, pat) ) {
                            is_present = true ;
                            break ;
                        }
                    }
                }

                if( is_present ) {
                    System.out.println("[CtxNsVsAuthTest] This server is excluded "+virVserName) ;
                    continue ;
                }


                String state = (String) tmpMetrics.get(0) ;
                Long m1 = (Long) tmpMetrics.get(1) ;
                Long m2 = (Long) tmpMetrics.get(2) ;
                Long m3 = (Long) tmpMetrics.get(3) ;
                Long m4 = (Long) tmpMetrics.get(4) ;
                String dynDetail = (String) tmpMetrics.get(5) ;
                Integer count = (Integer) tmpMetrics.get(6) ;
                String expr = (String) tmpMetrics.get(7) ;

                // Update Dynamic Details
                ArrayList ddet_tmp = new ArrayList() ;
                // Stored before the UP filter, so servers skipped for state still have a detail
                // line available.
                ddet_tmp.add(dynDetail) ;
                ddet_tmp.add(count) ;
                ddet_tmp.add(expr) ;
                ddHash.put(virVserName, ddet_tmp) ;


                // A missing counter becomes -5, which gives a delta of -1; the next baseline
                // stored is -5 too, so its delta is -1.
                double val_m1 = m1 != null?m1.doubleValue():-5 ;
                double val_m2 = m2 != null?m2.doubleValue():-5 ;
                double val_m3 = m3 != null?m3.doubleValue():-5 ;
                double val_m4 = m4 != null?m4.doubleValue():-5 ;

                double prev_m1 = -1.0 ;
                double prev_m2 = -1.0 ;
                double prev_m3 = -1.0 ;
                double prev_m4 = -1.0 ;

                // -1 stays when there is no baseline or it does not hold exactly four values.
                if( prevValueHash != null && prevValueHash.containsKey(virVserName) ) {
                    ArrayList prevVals = (ArrayList) prevValueHash.get(virVserName) ;
                    if( prevVals != null && prevVals.size() == 4 ) {
                        prev_m1 = ((Double)prevVals.get(0)).doubleValue() ;
                        prev_m2 = ((Double)prevVals.get(1)).doubleValue() ;
                        prev_m3 = ((Double)prevVals.get(2)).doubleValue() ;
                        prev_m4 = ((Double)prevVals.get(3)).doubleValue() ;
                    }
                }

                double val_state = -5.0 ;
                double froch_1 = -5.0 ;
                double froch_2 = -5.0 ;
                double froch_3 = -5.0 ;
                double froch_4 = -5.0 ;
                double totRealTransactions = -5.0 ;


                // Each delta is -1 when timing is unknown, on the first sample or when either
                // value is negative; otherwise it is current minus previous, so 100 after 250
                // gives -150.
                froch_1 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m1 < 0.0 || val_m1 < 0.0 ? -1.0 : val_m1 - prev_m1 ) ;
                froch_2 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m2 < 0.0 || val_m2 < 0.0 ? -1.0 : val_m2 - prev_m2 ) ;
                froch_3 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m3 < 0.0 || val_m3 < 0.0 ? -1.0 : val_m3 - prev_m3 ) ;
                froch_4 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m4 < 0.0 || val_m4 < 0.0 ? -1.0 : val_m4 - prev_m4 ) ;

                // Store previous measures
                ArrayList tmpPrevVals = new ArrayList() ;
                tmpPrevVals.add(new Double(val_m1)) ;
                tmpPrevVals.add(new Double(val_m2)) ;
                tmpPrevVals.add(new Double(val_m3)) ;
                tmpPrevVals.add(new Double(val_m4)) ;
                // Because the baseline is stored before the UP filter, a server that returns to UP
                // gets real deltas at once.
                prevHash_tmp.put(virVserName, tmpPrevVals) ;


                // UP 0, DOWN 1, OFS 2, TROFS 3, TROFS_DOWN 4, UNKNOWN -1; null or other text keeps
                // -5.
                if( state != null ) {
                    if( state.equalsIgnoreCase("UP") ) { val_state = 0.0 ; }
                    else if( state.equalsIgnoreCase("DOWN") ) { val_state = 1.0 ; }
                    else if( state.equalsIgnoreCase("OFS") || state.equalsIgnoreCase("Out of Service") ) { val_state = 2.0 ; }
                    else if( state.equalsIgnoreCase("TROFS") || state.equalsIgnoreCase("Transition Out of Service") ) { val_state = 3.0 ; }
                    else if( state.equalsIgnoreCase("TROFS_DOWN") || state.equalsIgnoreCase("Down When going Out of Service") ) { val_state = 4.0 ; }
                    else if( state.equalsIgnoreCase("UNKNOWN") ) { val_state = -1.0 ; }


                    // Above 0 means DOWN through TROFS_DOWN; UNKNOWN, unrecognized text and a null
                    // state still get measures.
                    if( isShowOnlyUpServer && (val_state > 0.0) ) {
                        System.out.println("[CtxNsVsAuthTest] This server is not UP state "+virVserName );
                        continue ;
                    }
                }


                // Positive deltas only are divided by 1,048,576, e.g. 2,097,152 becomes 2.0; -1
                // and 0 are kept.
                if( froch_1 > 0.0 ) { froch_1 = froch_1/(1024.0*1024.0) ; }
                if( froch_2 > 0.0 ) { froch_2 = froch_2/(1024.0*1024.0) ; }

                // Always exactly five values: the state code, then the four deltas.
                ArrayList res = new ArrayList() ;
                res.add(new Double(val_state)) ;
                res.add(new Double(froch_1)) ;
                res.add(new Double(froch_2)) ;
                res.add(new Double(froch_3)) ;
                res.add(new Double(froch_4)) ;

                addNewMeasure(virVserName, res) ;
            }

            prevValueHash = prevHash_tmp ;

        } catch(Exception de) {
            // A failure such as a ClassCastException ends the cycle; measures already added stay
            // and the baseline is not swapped.
            System.out.println("[CtxNsVsAuthTest] Exception occured while calling the computeMeasures method "+de ) ;
            logToErrorFile ("ERROR", "CtxNsVsAuthTest", EgInstallInfo.getStackTraceAsString(de));

            de.printStackTrace() ;
        }
    }
}
