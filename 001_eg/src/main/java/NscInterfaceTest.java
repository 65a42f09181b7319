/*
 * Polls packet counters per interface over SNMP on each measurement cycle and reports one row of
 * nine values per interface name. computeMeasures first creates fresh per-cycle maps and calls
 * discIds, which rebuilds the index-to-name table on some calls only. It then walks eight counters
 * and turns each into a difference from the last stored reading, while pktsWait is taken as a raw
 * reading. The stored readings persist across calls and are cleared when the set of interface
 * names changes or when a walk fails. Anything missing, invalid or not yet computable is reported
 * as -5.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Test for checking nsc pkt stats.
 */
public class NscInterfaceTest extends EgSnmpGenericTest {

  /**
   * OID strings passed to runSnmpCmdForOid: the first walk yields the index-to-name table, and
   * each of the others yields one counter value per index.
   */
  private static String iFaceName = ".1.3.6.1.4.1.3224.9.1.1.2";
  private static String pktsDropPly   = ".1.3.6.1.4.1.3224.9.4.1.3";
  private static String pktsDropAuth  = ".1.3.6.1.4.1.3224.9.4.1.4";
  private static String pktsDropUrlBlk = ".1.3.6.1.4.1.3224.9.4.1.5";
  private static String pktsWait = ".1.3.6.1.4.1.3224.9.4.1.6";
  private static String pktsDropTrfc = ".1.3.6.1.4.1.3224.9.4.1.7";
  private static String pktsDropNoSA = ".1.3.6.1.4.1.3224.9.4.1.9";
  private static String pktsDropNoSAPly = ".1.3.6.1.4.1.3224.9.4.1.10";
  private static String pktsDropInactSA = ".1.3.6.1.4.1.3224.9.4.1.11";
  private static String pktsDropSAPly  = ".1.3.6.1.4.1.3224.9.4.1.12";

  /**
   * Must equal the number of values added per interface at the end of computeMeasures, which is
   * nine, because the constructor passes it to setMeasureCount.
   */
  private static int numMeasures = 9;
  /**
   * Starts at -1 so that the first discIds call raises it to 0 and runs discovery. A failed
   * discovery sets it back to -1 so that the next call retries at once.
   */
  private int rediscCount = -1;
  /**
   * The counter cycles through 0, 1, 2 and 3, so discovery runs on one call in four.
   */
  private static int maxRediscPeriod = 4;

  /**
   * Names from the last successful discovery, compared with the next discovery's names to detect a
   * changed interface set.
   */
  ArrayList idNames = new ArrayList();
  /**
   * Maps index to interface name. It is replaced on each successful discovery and iterated at the
   * end of computeMeasures to emit one measure per entry.
   */
  private Hashtable iFaceNameMap = new Hashtable();

  /**
   * Last valid raw reading per index for each delta counter, kept across calls as the baseline for
   * the next difference.
   */
  private Hashtable prevPktsDropPly = new Hashtable();
  private Hashtable prevPktsDropAuth = new Hashtable();
  private Hashtable prevPktsDropUrlBlk = new Hashtable();
  private Hashtable prevPktsDropTrfc = new Hashtable();
  private Hashtable prevPktsDropNoSA = new Hashtable();
  private Hashtable prevPktsDropNoSAPly = new Hashtable();
  private Hashtable prevPktsDropInactSA = new Hashtable();
  private Hashtable prevPktsDropSAPly = new Hashtable();

  /**
   * Per-cycle results keyed by index. initAll creates them at the start of computeMeasures and
   * emptyAll nulls them at the end.
   */
  private Hashtable pktsDropPlyMap;
  private Hashtable pktsDropAuthMap;
  private Hashtable pktsDropUrlBlkMap;
  private Hashtable pktsWaitMap;
  private Hashtable pktsDropTrfcMap;
  private Hashtable pktsDropNoSAMap;
  private Hashtable pktsDropNoSAPlyMap;
  private Hashtable pktsDropInactSAMap;
  private Hashtable pktsDropSAPlyMap;

  /**
   * Row count of the last successful name walk. While it is 0, computeMeasures reports nothing.
   */
  private int numIFaceName = 0;
  
  public NscInterfaceTest( String [] args ) {
    super ( args );
    setMeasureCount ( numMeasures );
  }

  private void initAll () {
    pktsDropPlyMap = new Hashtable();
    pktsDropAuthMap = new Hashtable();
    pktsDropUrlBlkMap = new Hashtable();
    pktsWaitMap = new Hashtable();
    pktsDropTrfcMap = new Hashtable();
    pktsDropNoSAMap = new Hashtable();
    pktsDropNoSAPlyMap = new Hashtable();
    pktsDropInactSAMap = new Hashtable();
    pktsDropSAPlyMap = new Hashtable();
  }

  /**
   * With every baseline gone, each delta counter reports -5 on the next cycle, and real
   * differences resume on the cycle after that.
   */
  private void initPrev () {
    prevPktsDropPly = new Hashtable();
    prevPktsDropAuth = new Hashtable();
    prevPktsDropUrlBlk = new Hashtable();
    prevPktsDropTrfc = new Hashtable();
    prevPktsDropNoSA = new Hashtable();
    prevPktsDropNoSAPly = new Hashtable();
    prevPktsDropInactSA = new Hashtable();
    prevPktsDropSAPly = new Hashtable();
  }

  private void emptyAll () {
    pktsDropPlyMap = null;
    pktsDropAuthMap = null;
    pktsDropUrlBlkMap = null;
    pktsWaitMap = null;
    pktsDropTrfcMap = null;
    pktsDropNoSAMap = null;
    pktsDropNoSAPlyMap = null;
    pktsDropInactSAMap = null;
    pktsDropSAPlyMap = null;
  }

  /**
   * Trace with rediscCount at -1: call 1 makes it 0 and walks; calls 2 to 4 make it 1, 2 and 3 and
   * return; call 5 makes it 4, which resets to 0 and walks again.
   */
  private void discIds () {
    rediscCount ++;
    if ( rediscCount >= maxRediscPeriod ) {
      rediscCount = 0;
    }
    if ( rediscCount != 0 ) {
      return;
    }
    // On a failed or empty walk, the table, names and count from the previous discovery stay in
    // use.
    if ( !runSnmpCmdForOid ( iFaceName ) ||
          lhs == null || lhs.length <= 0 ) {
      rediscCount = -1;
      return;
    }

    iFaceNameMap = new Hashtable();
    boolean idChanged = false;
    ArrayList newIdNames = new ArrayList();

    for ( int i = 0 ; i < lhs.length ; i ++ ) {
      iFaceNameMap.put ( lhs[i], rhs[i] );
      newIdNames.add ( rhs[i] );
    }

    // The lists are compared by membership in both directions, so the same names in a different
    // order do not count as a change, while a size difference alone does.
    if ( newIdNames.size() == idNames.size() ) {
      for ( int i = 0 ; i < newIdNames.size () ; i ++ ) {
        String idName = ( String ) newIdNames.get (i);
        if ( !idNames.contains ( idName ) ) {
          idChanged = true;
          break;
        }
      }

      if ( idChanged == false ) {
        for ( int i = 0 ; i < idNames.size () ; i ++ ) {
          String idName = ( String ) idNames.get (i);
          if ( !newIdNames.contains ( idName ) ) {
            idChanged = true;
            break;
          }
        }
      }
    } else {
      idChanged = true;
    }

    // Any change in the name set discards all baselines, so no difference is ever computed across
    // such a change.
    if ( idChanged == true ) {
        initPrev();
    }

    idNames = newIdNames;
    numIFaceName = lhs.length;
  }

  /**
   * Returns -5 for text that does not parse, including null, because the caught Exception covers
   * the NullPointerException that parseDouble throws. Any negative result counts as invalid under
   * the >= 0 checks in computeMeasures.
   */
  private double getValue ( String value ) {
    double val = -5;
    try {
      val = Double.parseDouble ( value );
    } catch ( Exception e ) {
    }
    return ( val );
  }

  /**
   * Each block reads lhs and rhs as parallel arrays right after its own successful
   * runSnmpCmdForOid call, before the next walk is run. lhs[i] is the key and rhs[i] is the
   * reading.
   */
  public void computeMeasures( Hashtable params ) {
    double val;

    // This must run before any put, because emptyAll left the per-cycle maps null at the end of
    // the previous call.
    initAll();

    discIds ();

    if ( numIFaceName == 0 ) {
        return;
    }

    // get pktsDropPly
    if ( runSnmpCmdForOid ( pktsDropPly ) ) {
      // A successful walk that returns no rows leaves the baseline table untouched, unlike a
      // failed walk.
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropPly.containsKey ( lhs[i] ) ) {
            prevVal = ( ( Double )prevPktsDropPly.get ( lhs[i] ) ).doubleValue();
          }
          double value = -5;
          // Example: a previous reading of 100 and a current one of 130 give 30. A current reading
          // of 90 after 100 gives -10, which is reported as -5. An index seen for the first time
          // has no baseline and also yields -5.
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          // Only valid readings become the baseline, so after 90 follows 100 the next difference
          // is measured from 90. An invalid reading keeps the older baseline, so the next valid
          // difference spans two intervals.
          if ( currVal >= 0 ) {
            prevPktsDropPly.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropPlyMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      // A failed walk drops the baseline. The next successful cycle then gives -5 for every index,
      // and differences resume one cycle later.
      prevPktsDropPly  = new Hashtable();
    }

    // get pktsDropAuth
    if ( runSnmpCmdForOid ( pktsDropAuth ) ) {
      // Same difference and baseline steps as the pktsDropPly block. Each following counter
      // repeats them against its own pair of tables.
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropAuth.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropAuth.get ( lhs[i] )).doubleValue();
          }
          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropAuth.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropAuthMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropAuth = new Hashtable();
    }

    // get pktsDropUrlBlk
    if ( runSnmpCmdForOid ( pktsDropUrlBlk ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropUrlBlk.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropUrlBlk.get ( lhs[i] )).doubleValue();
          }

          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropUrlBlk.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropUrlBlkMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropUrlBlk = new Hashtable();
    }

    // get pktsDropTrfc
    if ( runSnmpCmdForOid ( pktsDropTrfc ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropTrfc.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropTrfc.get ( lhs[i] )).doubleValue();
          }
          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropTrfc.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropTrfcMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropTrfc = new Hashtable();
    }

    // get pktsDropNoSA
    if ( runSnmpCmdForOid ( pktsDropNoSA ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropNoSA.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropNoSA.get ( lhs[i] )).doubleValue();
          }
          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropNoSA.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropNoSAMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropNoSA = new Hashtable();
    }

    // get pktsDropNoSAPly
    if ( runSnmpCmdForOid ( pktsDropNoSAPly ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropNoSAPly.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropNoSAPly.get ( lhs[i] )).doubleValue();
          }
          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropNoSAPly.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropNoSAPlyMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropNoSAPly = new Hashtable();
    }

    // get pktsDropInactSA
    if ( runSnmpCmdForOid ( pktsDropInactSA ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropInactSA.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropInactSA.get ( lhs[i] )).doubleValue();
          }
          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropInactSA.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropInactSAMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropInactSA = new Hashtable();
    }

    // get pktsDropSAPly
    if ( runSnmpCmdForOid ( pktsDropSAPly ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          double prevVal = -5;
          if ( prevPktsDropSAPly.containsKey ( lhs[i] ) ) {
            prevVal = (( Double )prevPktsDropSAPly.get ( lhs[i] )).doubleValue();
          }
          double value = -5;
          if ( currVal >= 0 && prevVal >= 0 ) {
            val = currVal - prevVal;
            value = val >= 0 ? val : -5;
          }
          if ( currVal >= 0 ) {
            prevPktsDropSAPly.put ( lhs[i], new Double ( currVal ) );
          }
          pktsDropSAPlyMap.put ( lhs[i], new Double ( value ) );
        }
      }
    } else {
      prevPktsDropSAPly = new Hashtable();
    }

    // get pktsWait 
    if ( runSnmpCmdForOid ( pktsWait ) ) {
      if ( lhs != null && lhs.length > 0 ) {
        for ( int i = 0 ; i < lhs.length; i ++ ) {
          double currVal = getValue ( rhs[i] );
          // pktsWait is reported as the raw reading, not a difference, so it has no baseline table
          // and nothing to reset when its walk fails.
          double value = currVal >= 0 ? currVal : -5;
          pktsWaitMap.put ( lhs[i], new Double ( value ) );
        }
      }
    }

    // Only indices from the name walk are reported. A counter row whose key is not in iFaceNameMap
    // is dropped, and a name with no counter row gets -5 for that counter.
    Enumeration e = iFaceNameMap.keys();
    while ( e.hasMoreElements() ) {
      String ifIndex = ( String ) e.nextElement();
      String ifName = ( String ) iFaceNameMap.get ( ifIndex );

      double val_pktsDropPly = -5;
      double val_pktsDropAuth = -5;
      double val_pktsDropUrlBlk = -5;
      double val_pktsWait = -5;
      double val_pktsDropTrfc = -5;
      double val_pktsDropNoSA = -5;
      double val_pktsDropNoSAPly = -5;
      double val_pktsDropInactSA = -5;
      double val_pktsDropSAPly = -5;


      // The null checks never trigger here, because initAll ran earlier in this same call.
      if ( pktsDropPlyMap != null &&  pktsDropPlyMap.containsKey ( ifIndex ) ) {
        val_pktsDropPly = ( ( Double ) pktsDropPlyMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropAuthMap != null &&  pktsDropAuthMap.containsKey ( ifIndex ) ) {
        val_pktsDropAuth = ( ( Double ) pktsDropAuthMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropUrlBlkMap != null &&  pktsDropUrlBlkMap.containsKey ( ifIndex ) ) {
        val_pktsDropUrlBlk = ( ( Double ) pktsDropUrlBlkMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsWaitMap != null &&  pktsWaitMap.containsKey ( ifIndex ) ) {
        val_pktsWait = ( ( Double ) pktsWaitMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropTrfcMap != null &&  pktsDropTrfcMap.containsKey ( ifIndex ) ) {
        val_pktsDropTrfc = ( ( Double ) pktsDropTrfcMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropNoSAMap != null &&  pktsDropNoSAMap.containsKey ( ifIndex ) ) {
        val_pktsDropNoSA = ( ( Double ) pktsDropNoSAMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropNoSAPlyMap != null &&  pktsDropNoSAPlyMap.containsKey ( ifIndex ) ) {
        val_pktsDropNoSAPly = ( ( Double ) pktsDropNoSAPlyMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropInactSAMap != null &&  pktsDropInactSAMap.containsKey ( ifIndex ) ) {
        val_pktsDropInactSA = ( ( Double ) pktsDropInactSAMap.get ( ifIndex ) ).doubleValue();
      }

      if ( pktsDropSAPlyMap != null &&  pktsDropSAPlyMap.containsKey ( ifIndex ) ) {
        val_pktsDropSAPly = ( ( Double ) pktsDropSAPlyMap.get ( ifIndex ) ).doubleValue();
      }

      // Positions give each value its meaning and must keep this order in every row. pktsWait goes
      // fourth even though it is polled last.
      ArrayList value = new ArrayList();
      value.add( new Double ( val_pktsDropPly ) );
      value.add( new Double ( val_pktsDropAuth ) );
      value.add( new Double ( val_pktsDropUrlBlk ) );
      value.add( new Double ( val_pktsWait ) );
      value.add( new Double ( val_pktsDropTrfc ) );
      value.add( new Double ( val_pktsDropNoSA ) );
      value.add( new Double ( val_pktsDropNoSAPly ) );
      value.add( new Double ( val_pktsDropInactSA ) );
      value.add( new Double ( val_pktsDropSAPly ) );

      // Prints each row to standard output before it is recorded.
      System.out.println ( "iFaceName=" + ifName + " " + value );
      // Rows are keyed by name, not index, so two indices sharing a name produce two calls with
      // the same name.
      addNewMeasure ( ifName, value );
    }    

    // Drops this cycle's results so that none carry into the next call; initAll recreates the
    // maps. The baseline tables are left in place.
    emptyAll();
  }

}
