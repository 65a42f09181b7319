/**
* Reports the change since the previous run of these counters:
* .1.3.6.1.4.1.9.2.1.47 - buffer failures (no memory)
* .1.3.6.1.4.1.9.2.1.19 - small buffer count misses
* .1.3.6.1.4.1.9.2.1.27 - medium buffer count misses
* .1.3.6.1.4.1.9.2.1.35 - big buffer count misses
* .1.3.6.1.4.1.9.2.1.43 - large buffer count misses
* .1.3.6.1.4.1.9.2.1.67 - huge buffer count misses
* .1.3.6.1.4.1.9.2.1.11 - buffer count hits (only when more than 6 measures are configured)
* Algorithm: -1 is returned as a value when the SNMP request fails (for ex, when
* it times out)<br>
*/
public class CiscoBufferTest extends EgSnmpTest {

  private static String bufNoMem = ".1.3.6.1.4.1.9.2.1.47";
  private static String bufSmMiss = ".1.3.6.1.4.1.9.2.1.19";
  private static String bufMdMiss = ".1.3.6.1.4.1.9.2.1.27";
  private static String bufBgMiss = ".1.3.6.1.4.1.9.2.1.35";
  private static String bufLgMiss = ".1.3.6.1.4.1.9.2.1.43";
  private static String bufHgMiss = ".1.3.6.1.4.1.9.2.1.67";
  private static String bufHits = ".1.3.6.1.4.1.9.2.1.11";

  /**
   * Each counter keeps its last raw reading so the next run can report the difference; the first
   * run reports the full counter value since prev starts at 0.
   */
  private double bufNoMemVal = 0, prevNoMemVal = 0;
  private double bufSmMissVal = 0, prevSmMissVal = 0;
  private double bufMdMissVal = 0, prevMdMissVal = 0;
  private double bufBgMissVal = 0, prevBgMissVal = 0;
  private double bufLgMissVal = 0, prevLgMissVal = 0;
  private double bufHgMissVal = 0, prevHgMissVal = 0;
  private double bufHitsVal = 0, prevHitsVal = 0;

  private static int bufNoMemIndex   = 0;
  private static int bufSmMissIndex = 1;
  private static int bufMdMissIndex = 2;
  private static int bufBgMissIndex = 3;
  private static int bufLgMissIndex = 4;
  private static int bufHgMissIndex = 5;
  private static int bufHitsIndex = 6;

  /**
   * Shared by all instances, so the measure list is read only once per process and numMeasures
   * then applies to every later instance.
   */
  public static boolean ft = true;
  private static int numMeasures =6;

  public CiscoBufferTest( String[] args ) {
    super( args );
    if(ft) {
      ft = false;
      EgThresholdInfo etp = new EgThresholdInfo( "agent" );
      String [] measures = etp.getMeasurementsForTest( "CiscoBufferTest" );
      // When more than six measures are configured the hit counter is also collected; otherwise
      // only the six miss counters are.
      if( measures != null )
	numMeasures = measures.length;
      etp = null;
    }
    numOutputFields = numMeasures;
  }

  public boolean executeTest() {
    double val;
    initTest();

    // All values of this test go into one result set keyed by the site name.
    String resultSetIndex = siteName + siteAndInfoSeparator +"" +infoFieldSeparator;

    // Counters are fetched in index order; when one fails, it and every later miss counter get -1
    // before the sets are flushed, while earlier counters keep their real values.
    if( !runSnmpCmdForOid(bufNoMem) ) { // get bufNoMem
      updateAllResultSets(true);
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufNoMem );
      return false; // errorMsg, etc already set
    }
    // A parse failure here throws out of the method; only an empty response is handled.
    if( rhs.length >= 1 ) { // there has to be a minimum of one
      bufNoMemVal = (Double.parseDouble( rhs[0] ));
      val = bufNoMemVal - prevNoMemVal;
      // A negative difference (counter wrapped or device restarted) is reported as -1; prev is
      // still advanced so the next run is a normal delta. E.g. prev 500, now 20 gives -1, then 20
      // becomes the new prev.
      val = (val < 0)?-1:val;
      prevNoMemVal = bufNoMemVal;
      addValueToResultSet( resultSetIndex, bufNoMemIndex, val );
    }
    else { // invalid response array to calc val
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufNoMem );
      return false;
    }

    if( !runSnmpCmdForOid(bufSmMiss) ) { // get bufSmMiss
      addValueToResultSet( resultSetIndex, bufSmMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufMdMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufBgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1 );
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufSmMiss );
      return false; // errorMsg, etc already set
    }
    if( rhs.length >= 1 ) { // there has to be a minimum of one
      bufSmMissVal = (Double.parseDouble( rhs[0] ) );
      val = bufSmMissVal - prevSmMissVal;
      val = (val < 0)?-1:val;
      prevSmMissVal = bufSmMissVal;
      addValueToResultSet( resultSetIndex, bufSmMissIndex, val );
    }
    else { // invalid response array to calc val
      addValueToResultSet( resultSetIndex, bufSmMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufMdMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufBgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1);
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufSmMiss );
      return false;
    }

    if( !runSnmpCmdForOid(bufMdMiss) ) { // get bufMdMiss
      addValueToResultSet( resultSetIndex, bufMdMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufBgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1 );
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufMdMiss );
      return false; // errorMsg, etc already set
    }
    if( rhs.length >= 1 ) { // there has to be a minimum of one
      bufMdMissVal = (Double.parseDouble( rhs[0] ) );
      val = bufMdMissVal - prevMdMissVal;
      val = (val < 0)?-1:val;
      prevMdMissVal = bufMdMissVal;
      addValueToResultSet( resultSetIndex, bufMdMissIndex, val );
    }
    else { // invalid response array to calc val
      addValueToResultSet( resultSetIndex, bufMdMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufBgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1);
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufMdMiss );
      return false;
    }

    if( !runSnmpCmdForOid(bufBgMiss) ) { // get bufBgMiss
      addValueToResultSet( resultSetIndex, bufBgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1 );
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufBgMiss );
      return false; // errorMsg, etc already set
    }
    if( rhs.length >= 1 ) { // there has to be a minimum of one
      bufBgMissVal = (Double.parseDouble( rhs[0] ) );
      val = bufBgMissVal - prevBgMissVal;
      val = (val < 0)?-1:val;
      prevBgMissVal = bufBgMissVal;
      addValueToResultSet( resultSetIndex, bufBgMissIndex, val );
    }
    else { // invalid response array to calc val
      addValueToResultSet( resultSetIndex, bufBgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1);
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufBgMiss );
      return false;
    }

    if( !runSnmpCmdForOid(bufLgMiss) ) { // get bufLgMiss
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1 );
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1 );
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufLgMiss );
      return false; // errorMsg, etc already set
    }
    if( rhs.length >= 1 ) { // there has to be a minimum of one
      bufLgMissVal = (Double.parseDouble( rhs[0] ) );
      val = bufLgMissVal - prevLgMissVal;
      val = (val < 0)?-1:val;
      prevLgMissVal = bufLgMissVal;
      addValueToResultSet( resultSetIndex, bufLgMissIndex, val );
    }
    else { // invalid response array to calc val
      addValueToResultSet( resultSetIndex, bufLgMissIndex, -1);
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1);
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufLgMiss );
      return false;
    }

    if( !runSnmpCmdForOid(bufHgMiss) ) { // get bufHgMiss
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1 );
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufHgMiss );
      return false; // errorMsg, etc already set
    }
    if( rhs.length >= 1 ) { // there has to be a minimum of one
      bufHgMissVal = (Double.parseDouble( rhs[0] ) );
      val = bufHgMissVal - prevHgMissVal;
      val = (val < 0)?-1:val;
      prevHgMissVal = bufHgMissVal;
      addValueToResultSet( resultSetIndex, bufHgMissIndex, val );
    }
    else { // invalid response array to calc val
      addValueToResultSet( resultSetIndex, bufHgMissIndex, -1);
      updateAllResultSets(true);  // test failed => update flag is true
      errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufHgMiss );
      return false;
    }

    // Only when more than six measures are configured, so the seventh slot exists.
    if( numOutputFields > 6 ) {

      if( !runSnmpCmdForOid(bufHits) ) { // get bufHits
	addValueToResultSet( resultSetIndex, bufHitsIndex, -1 );
	updateAllResultSets(true);  // test failed => update flag is true
	errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufHits );
	return false; // errorMsg, etc already set
      }
      if( rhs.length >= 1 ) { // there has to be a minimum of one
	bufHitsVal = (Double.parseDouble( rhs[0] ) );
	val = bufHitsVal - prevHitsVal;
	val = (val < 0)?-1:val;
	prevHitsVal = bufHitsVal;
	addValueToResultSet( resultSetIndex, bufHitsIndex, val );
      }
      else { // invalid response array to calc val
	addValueToResultSet( resultSetIndex, bufHitsIndex, -1);
	updateAllResultSets(true);  // test failed => update flag is true
	errorMsg = new String( " Failed to get results while executing CiscoBufferTest "+ bufHits );
	return false;
      }
    }
    // Reached only when every counter was read; failure paths call the flag-true variant instead.
    updateAllResultSets();
    return true;
  }
}
