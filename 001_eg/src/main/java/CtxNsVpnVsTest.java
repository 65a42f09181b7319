/*
 * Turns the per-server VPN metrics held in vpnVServerHash under this reportingName into one row of
 * measures per server, and keeps each server's detail triple in ddHash, where CtxNsVpnVsTest_DD
 * reads it. The constructor reads the Show_up_server_only and Exclude_servers parameters once;
 * computeMeasures then runs each cycle. It filters servers, maps the state text to a number and
 * turns four counters into deltas against the previous cycle's values in prevValueHash. That
 * baseline is rebuilt in a separate table and swapped in only after the loop completes, so servers
 * that stop reporting drop out of it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsVpnVsTest extends CtxNsTestBase {

    /**
     * Server name to [detail String, count Integer, expression String], public so the DD class can
     * read it. computeMeasures only adds or overwrites entries, so a server that stops reporting
     * keeps its last triple until freeTest replaces the table.
     */
    public Hashtable ddHash = new Hashtable() ;
    /**
     * Server name to a four-element list of Double counter values from the last completed cycle;
     * -5 marks a counter that was null.
     */
    private Hashtable prevValueHash = new Hashtable() ;
    /**
     * Set only by a trimmed True or Yes in any case; when set, servers whose state code is above 0
     * get no measures.
     */
    private boolean isShowOnlyUpServer = false ;
    /**
     * Lowercased, trimmed patterns from the comma-separated Exclude_servers value; stays empty
     * when the value is absent, empty or none.
     */
    private ArrayList excludeServersList = new ArrayList() ;

/**
* Constructor
*/
    public CtxNsVpnVsTest(String[] args) {
        super(args) ;
        // turn on dynamic DD
        setMeasureCount(measureCount) ;
        isNewDynamicInfoTest = true ;
        // An absent parameter leaves the default false; any other value, e.g. On, also gives
        // false.
        String tmp = getValueForParam("Show_up_server_only") ;
        if( tmp != null ) {
            if(tmp.trim().equalsIgnoreCase("True") || tmp.trim().equalsIgnoreCase("Yes") ) {
                isShowOnlyUpServer = true ;
            } else { isShowOnlyUpServer = false ; }
        }
        String tmp2 = getValueForParam("Exclude_servers") ;
        if( tmp2 != null && tmp2.length() > 0 && !tmp2.equalsIgnoreCase("none") ) {
            excludeServersList = new ArrayList() ;
            // StringTokenizer yields no empty token for consecutive commas, and a token of none is
            // dropped, so "vsA,none, vsB" keeps vsa and vsb.
            StringTokenizer st = new StringTokenizer(tmp2,",") ;
            if( st.countTokens() > 0 ) {
                while(st.hasMoreTokens()) {
                    String tmpServ = st.nextToken() ;
                    if(tmpServ != null && !tmpServ.equalsIgnoreCase("none")) {
                        // Lowercasing here pairs with lowercasing the server name before matching,
                        // so exclusion ignores case.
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
            // Called first each cycle, ahead of reading the per-reportingName tables below.
            collectMetrics() ;

            Hashtable tmpHash = null ;
            if( vpnVServerHash != null && vpnVServerHash.containsKey(this.reportingName) ) {
                tmpHash = (Hashtable) vpnVServerHash.get(this.reportingName) ;
            }

            // With no servers the baseline is cleared, so every delta in the next cycle comes out
            // -1 instead of spanning the gap.
            if( (tmpHash == null) || (tmpHash.size() == 0) ) {
                prevValueHash = new Hashtable() ;
                return ;
            }

            Hashtable tmpConfHash = null ;
            if( vpnVServerConfigHash != null && vpnVServerConfigHash.containsKey(this.reportingName) ) {
                tmpConfHash = (Hashtable) vpnVServerConfigHash.get(this.reportingName) ;
            }

            if( tmpConfHash == null ) {
                tmpConfHash = new Hashtable() ;
            }

            // Assigned to prevValueHash only after the loop; an exception partway through leaves
            // the old baseline in place.
            Hashtable prevHash_tmp = new Hashtable() ;


            for(Enumeration en = tmpHash.keys() ; en.hasMoreElements() ;) {
                String virVserName = (String) en.nextElement() ;
                ArrayList tmpMetrics = (ArrayList) tmpHash.get(virVserName) ;

                // Each entry needs eight items: state, four Long counters, detail String, Integer
                // count and expression String. Shorter lists get no measures, baseline or details.
                if( tmpMetrics == null || tmpMetrics.size() < 8 ) {
                    continue ;
                }

                boolean is_present = false ;
                // The first matching pattern is enough; a match skips the server entirely, so it
                // gets no measure, baseline or detail.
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
                    System.out.println("[CtxNsVpnVsTest] This server is excluded "+virVserName) ;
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

                // State codes: UP 0, DOWN 1, OFS 2, TROFS 3, TROFS_DOWN 4, UNKNOWN -1; null or any
                // other text stays -5.
                double val_state = -5.0 ;

                if( state != null ) {
                    if( state.equalsIgnoreCase("UP") ) { val_state = 0.0 ; }
                    else if( state.equalsIgnoreCase("DOWN") ) { val_state = 1.0 ; }
                    else if( state.equalsIgnoreCase("OFS") || state.equalsIgnoreCase("Out of Service") ) { val_state = 2.0 ; }
                    else if( state.equalsIgnoreCase("TROFS") || state.equalsIgnoreCase("Transition Out of Service") ) { val_state = 3.0 ; }
                    else if( state.equalsIgnoreCase("TROFS_DOWN") || state.equalsIgnoreCase("Down When going Out of Service") ) { val_state = 4.0 ; }
                    else if( state.equalsIgnoreCase("UNKNOWN") ) { val_state = -1.0 ; }


                    // Codes above 0 are DOWN through TROFS_DOWN. UNKNOWN, unrecognized text and a
                    // null state still pass. A skipped server stores no baseline, so its first
                    // deltas after it comes back UP are -1.
                    if( isShowOnlyUpServer && (val_state > 0.0) ) {
                        System.out.println("[CtxNsVpnVsTest] This server is not UP state "+virVserName );
                        continue ;
                    }
                }

                double val_m1 = m1 != null?m1.doubleValue():-5.0 ;
                double val_m2 = m2 != null?m2.doubleValue():-5.0 ;
                double val_m3 = m3 != null?m3.doubleValue():-5.0 ;
                double val_m4 = m4 != null?m4.doubleValue():-5.0 ;

                // -1 marks no previous value; a baseline list that does not hold exactly four
                // values is ignored the same way.
                double prev_m1 = -1.0 ;
                double prev_m2 = -1.0 ;
                double prev_m3 = -1.0 ;
                double prev_m4 = -1.0 ;

                if( prevValueHash != null && prevValueHash.containsKey(virVserName) ) {
                    ArrayList prevVals = (ArrayList) prevValueHash.get(virVserName) ;
                    if( prevVals != null && prevVals.size() == 4 ) {
                        prev_m1 = ((Double)prevVals.get(0)).doubleValue() ;
                        prev_m2 = ((Double)prevVals.get(1)).doubleValue() ;
                        prev_m3 = ((Double)prevVals.get(2)).doubleValue() ;
                        prev_m4 = ((Double)prevVals.get(3)).doubleValue() ;
                    }
                }

                double froch_1 = -5.0 ;
                double froch_2 = -5.0 ;
                double froch_3 = -5.0 ;
                double froch_4 = -5.0 ;

                // A delta is -1 on the first sample, for a missing (-5) counter or when timing is
                // unknown; otherwise it is current minus previous, e.g. 5,242,880 - 2,097,152 = 3,145,728.
                froch_1 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m1 < 0.0 || val_m1 < 0.0 ? -1.0 : val_m1 - prev_m1 ) ;
                froch_2 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m2 < 0.0 || val_m2 < 0.0 ? -1.0 : val_m2 - prev_m2 ) ;
                froch_3 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m3 < 0.0 || val_m3 < 0.0 ? -1.0 : val_m3 - prev_m3 ) ;
                froch_4 = timeSinceLastTest < 0.0  ? -1.0 : (prev_m4 < 0.0 || val_m4 < 0.0 ? -1.0 : val_m4 - prev_m4 ) ;

                // Only positive deltas are divided by 1,048,576, so -1 and 0 keep their meaning;
                // 3,145,728 becomes 3.0. Deltas 3 and 4 are not scaled.
                if( froch_1 > 0.0 ) { froch_1 = froch_1/(1024.0*1024.0) ; }
                if( froch_2 > 0.0 ) { froch_2 = froch_2/(1024.0*1024.0) ; }

                Long val_cfg_min = null ;
                Long val_cfg_max = null ;

                // Config entry is [min Long, max Long]; with fewer than two items, or a null item,
                // that value becomes -5.
                ArrayList config = (ArrayList) tmpConfHash.get(virVserName) ;
                if( config != null && config.size() >= 2 ) {
                    val_cfg_min = (Long) config.get(0) ;
                    val_cfg_max = (Long) config.get(1) ;
                }
                double configVal1 = val_cfg_min != null ? val_cfg_min.doubleValue() : -5 ;
                double configVal2 = val_cfg_max != null ? val_cfg_max.doubleValue() : -5 ;


                // Store previous measures
                ArrayList tmpPrevVals = new ArrayList() ;
                tmpPrevVals.add(new Double(val_m1)) ;
                tmpPrevVals.add(new Double(val_m2)) ;
                tmpPrevVals.add(new Double(val_m3)) ;
                tmpPrevVals.add(new Double(val_m4)) ;
                // Raw counter values are stored, not deltas, including -5 for a null counter,
                // which forces the next delta to -1.
                prevHash_tmp.put(virVserName, tmpPrevVals) ;


                ArrayList ddet_tmp = new ArrayList() ;
                ddet_tmp.add(dynDetail) ;
                ddet_tmp.add(count) ;
                ddet_tmp.add(expr) ;
                // Details are stored only for servers that passed every filter above, so the DD
                // class finds nothing for excluded or non-UP servers.
                ddHash.put(virVserName, ddet_tmp) ;


                ArrayList res = new ArrayList() ;
                res.add(new Double(val_state)) ;
                res.add(new Double(froch_1)) ;
                res.add(new Double(froch_2)) ;
                res.add(new Double(froch_3)) ;
                res.add(new Double(froch_4)) ;
                // State and four deltas are always added; config min and max follow as the sixth
                // and seventh values only when measureCount is above 5.
                if( measureCount > 5 ) {
                    res.add(new Double(configVal1)) ;
                    res.add(new Double(configVal2)) ;
                }
                addNewMeasure(virVserName, res) ;
            }

            prevValueHash = prevHash_tmp ;

        } catch(Exception de) {
            // Any failure, such as a ClassCastException from an entry of unexpected types, ends
            // the whole cycle. Measures already added stay, and the baseline is not swapped.
            System.out.println("[CtxNsVpnVsTest] Exception occured while calling the computeMeasures method "+de ) ;
            logToErrorFile ("ERROR", "CtxNsVpnVsTest", EgInstallInfo.getStackTraceAsString(de));

            de.printStackTrace() ;
        }
    }
}
