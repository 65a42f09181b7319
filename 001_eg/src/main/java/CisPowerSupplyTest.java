/*
 * Reads a description table and a state table over SNMP, joins their rows by instance index, and
 * reports one measure per described entry, whose value is the state. Each runSnmpCmdForOid call
 * refills lhs and rhs, so each result is copied into its own table before the next call. A failed
 * or empty walk ends the run with no measures.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CisPowerSupplyTest extends EgSnmpGenericTest {

  private static String descrOid = ".1.3.6.1.4.1.9.9.13.1.5.1.2";
  private static String stateOid = ".1.3.6.1.4.1.9.9.13.1.5.1.3";

  private static int numMeasures = 1;

  public CisPowerSupplyTest( String[] args ) {
    super( args );
    setMeasureCount( numMeasures );
    isDynamicInfoTest = true;
  }

  /**
   * Null, empty or unparsable text becomes -5; for example "3" gives 3.0 and "n/a" gives -5.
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


    if( !runSnmpCmdForOid(descrOid) )
      return;
    if( lhs == null || lhs.length == 0 )
      return;

    for( int i=0; i<lhs.length; i++ )
      tabDescr.put( lhs[i], rhs[i] );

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
      String state = (String)tabState.get( index );

      // An index that appears in the description walk but not in the state walk is skipped.
      if( descr == null || state == null )
	continue;

      double dState = getDouble( state );

      // a state of 5 is reported as the bad value -5
      if( dState == 5 )
	dState = -5;

      ArrayList valsPerIndex = new ArrayList();
      valsPerIndex.add( new Double(dState) );
      addNewMeasure( descr, valsPerIndex );
    }
  }
}
