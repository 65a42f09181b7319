/*
 * Walks three SNMP columns (description, status and state), joins them by instance index and
 * reports a two-value measure per described entry. Each runSnmpCmdForOid call refills lhs and rhs,
 * so each walk is copied into its own table before the next one. Any failed or empty walk stops
 * the run before a measure is added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CisTemperatureTest extends EgSnmpGenericTest {

  private static String descrOid = ".1.3.6.1.4.1.9.9.13.1.3.1.2";
  private static String statusOid = ".1.3.6.1.4.1.9.9.13.1.3.1.3";
  private static String stateOid = ".1.3.6.1.4.1.9.9.13.1.3.1.6";

  private static int numMeasures = 2;

  public CisTemperatureTest( String[] args ) {
    super( args );
    setMeasureCount( numMeasures );
    isDynamicInfoTest = true;
  }

  /**
   * Null, empty and unparsable strings all map to -5, so a bad reading shows up as -5 inside the
   * same measure.
   */
  private double getDouble( String str ) {
    if( str == null || str.length() == 0 )
      return -5;

    double val;
    try{
      val = Double.parseDouble( str );
    }
    catch( Exception ex ) {
      val = -5;
    }

    return val;
  }

  public void computeMeasures( Hashtable params ) {
    Hashtable tabDescr = new Hashtable();
    Hashtable tabState = new Hashtable();
    Hashtable tabStatus = new Hashtable();


    if( !runSnmpCmdForOid(descrOid) )
      return;
    if( lhs == null || lhs.length == 0 )
      return;

    for( int i=0; i<lhs.length; i++ )
      tabDescr.put( lhs[i], rhs[i] );

    if( !runSnmpCmdForOid(statusOid) )
      return;
    if( lhs == null || lhs.length == 0 )
      return;

    for( int i=0; i<lhs.length; i++ )
      tabStatus.put( lhs[i], rhs[i] );

    if( !runSnmpCmdForOid(stateOid) )
      return;
    if( lhs == null || lhs.length == 0 )
      return;

    for( int i=0; i<lhs.length; i++ )
      tabState.put( lhs[i], rhs[i] );

    Enumeration enumOfDescr = tabDescr.keys();
    while( enumOfDescr.hasMoreElements() ) {

      String index = (String)enumOfDescr.nextElement();
      String descr = (String)tabDescr.get( index );
      String status = (String)tabStatus.get( index );
      String state = (String)tabState.get( index );

      // An index must appear in all three walks; one missing from status or state is dropped.
      if( descr == null || status == null || state == null )
	continue;

      double dStatus = getDouble( status );
      double dState = getDouble( state );

      // a state of 5 is reported as the bad value -5
      if( dState == 5 )
	dState = -5;

      // The two values match numMeasures and their order is fixed: status first, then state.
      ArrayList valsPerIndex = new ArrayList();
      valsPerIndex.add( new Double(dStatus) );
      valsPerIndex.add( new Double(dState) );
      addNewMeasure( descr, valsPerIndex );
    }
  }
}
