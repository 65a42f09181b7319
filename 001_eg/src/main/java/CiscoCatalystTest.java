/*
 * Computes inbound and outbound rates and a utilization percentage per interface from SNMP
 * interface counters. discInterfaces rebuilds the interface list, speeds and names on every
 * twelfth run. computeMeasures then reads status and both octet counters and turns the counters
 * into deltas against previous readings kept between runs. A failed walk prints a message and
 * clears those readings, so the next run reports -5 deltas.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CiscoCatalystTest extends EgSnmpGenericTest {

  /**
   * Operational status counts as up when its text is "1" or, ignoring case, "up"; anything else
   * gives availability 0.
   */
  private static String s_operable = "1";
  private static String s_upoperable = "up";

  /**
   * Speed and the bit rates are both divided by 2^20 before they are
   * compared.
   */
  private static double MbTob = 1024 * 1024;
  private static double bToMb = 1000 * 1000;

  private static String nwIfdevOid = ".1.3.6.1.2.1.2.2.1.1";
  private static String nwIfdevnameOid = ".1.3.6.1.2.1.2.2.1.2";
  private static String nwIfdevAdminStatOid = ".1.3.6.1.2.1.2.2.1.7";
  private static String nwIfdevOperStatOid = ".1.3.6.1.2.1.2.2.1.8";
  private static String nwIfdevSpeedOid = ".1.3.6.1.2.1.2.2.1.5";
  private static String nwIfdevInoctOid = ".1.3.6.1.2.1.2.2.1.10";
  private static String nwIfdevOutoctOid = ".1.3.6.1.2.1.2.2.1.16";

  private String ciscoPortIfIndex = ".1.3.6.1.4.1.9.5.1.4.1.1.11";
  
  private Hashtable h_name = new Hashtable();
  private Hashtable h_speed = new Hashtable();
  /**
   * Previous counter readings persist across runs so deltas can be taken; h_inOcts and h_outOcts
   * hold only this run's deltas.
   */
  private Hashtable h_previnOcts = new Hashtable();  // in Octets
  private Hashtable h_prevoutOcts = new Hashtable();  // out Octets
  private Hashtable h_inOcts  = new Hashtable();  // in Octets
  private Hashtable h_outOcts = new Hashtable();  // out Octets

  /**
   * Discovery runs when rediscCount reaches 0. The count starts at -1, so the first call discovers
   * and so does every twelfth call after that.
   */
  private int maxRediscPeriod = 12;
  private Vector ifList = new Vector();

  private boolean fullDuplex = true;
  private boolean reportDownIf = true;
  private static int numMeasures = 3;
  private int rediscCount = -1;

  public CiscoCatalystTest( String[] args ) {
    super( args );
    setMeasureCount( numMeasures );
    // Options are read as name/value pairs from index 2. "-fullduplex" followed by anything but
    // true or yes turns full duplex off. "-onlyUp" with true or yes hides interfaces whose status
    // is down. A flag with no value after it keeps its default.
    if( args.length > 2 ) {
      for( int i=2; i<args.length; i++ ) {
	if( args[i].equalsIgnoreCase("-fullduplex") ) {
          i++;
          if( i < args.length ) {
            String str = args[i];
            if( str.equalsIgnoreCase("True") || 
                str.equalsIgnoreCase("Yes") ) 
              fullDuplex = true;
            else
              fullDuplex = false;
          }
        }
	else if( args[i].equalsIgnoreCase("-onlyUp") ) {
          i++;
          if( i < args.length ) {
            String str = args[i];
            if( str.equalsIgnoreCase("True") ||
                str.equalsIgnoreCase("Yes") ) 
              reportDownIf = false;
          }
        }
      }
    }
  }

  /**
   * Keeps speeds only for indexes already in ifList, so discovery must fill ifList first. Returns
   * false if either walk fails or no speed was stored.
   */
  public boolean getSpeed() {
    h_speed.clear();
    if( !runSnmpCmdForOid(nwIfdevSpeedOid) )
      return false;
    for( int i=0; i<lhs.length; i++ ) {
      if( ifList.contains( lhs[i] ) )
	h_speed.put( lhs[i], new Long( rhs[i] ) );
    }
    
    /* Add additional snmp get in order to get the ifdev names */
    h_name.clear();
    if( !runSnmpCmdForOid(ciscoPortIfIndex) )
      return false;

    for( int i=0; i<lhs.length; i++ ) {
      String inst = lhs[i];
      StringTokenizer st = new StringTokenizer( inst, "." );
      if( st.countTokens() < 2 )
	continue;
      // The first two dot-separated parts of the instance form the label; for example instance
      // "3.12" gives "3/12". Instances with fewer than two parts produce no name.
      String ifdev = st.nextToken() + "/" + st.nextToken();

      h_name.put( rhs[i], ifdev );
    }
    if( h_speed.size() > 0 )
      return true;
    return false;
  }

  /**
   * With fresh empty tables no interface has a previous reading, so the next counter walk reports
   * -5 changes and only stores new baselines.
   */
  private void initPrev() {
    h_previnOcts = new Hashtable();
    h_prevoutOcts = new Hashtable();
  }

  private void discInterfaces() {

    rediscCount++;

    if( rediscCount >= maxRediscPeriod )
      rediscCount = 0;

    if( rediscCount != 0 )
      return;

    // On failure rediscCount is set back to -1, so the next call increments it to 0 and discovers
    // again instead of waiting twelve runs.
    if( !runSnmpCmdForOid(nwIfdevAdminStatOid)
       || lhs == null || lhs.length <= 0 ) {
      rediscCount = -1;
      // retry the discovery on the next run
      return;
    }

    boolean notSame = false;
    Vector tempList = new Vector();
    for( int i=0; i<lhs.length; i++ ) {
      tempList.add( lhs[i] );
    }

    // The lists are compared in both directions, so any added, removed or replaced index marks the
    // list as changed.
    if( tempList.size() == ifList.size() ) {
      for( int i=0; i<tempList.size(); i++ ) {
	String val = (String)tempList.get( i );
	if( !ifList.contains( val ) ) {
	  notSame = true;
	  break;
	}
      }
      if( !notSame ) {
	for( int i=0; i<ifList.size(); i++ ) {
	  if( !tempList.contains( (String)ifList.get( i ) ) ) {
	    notSame = true;
	    break;
	  }
	}
      }
    }
    else
      notSame = true;

    if( notSame ) {
      // discard the prev for the following reason
      // if number of interfaces is same but, if they don't match 1-to-1
      // prev values will be obsolete. 
      // ex: postconsole goes down, now rp1 iface is at same
      // index as postconsole
      initPrev();
    }
    ifList = tempList;
    getSpeed();
  }

  private double getValue( String str ) {
    double val;
    try {
      val = Double.parseDouble( str );
    }
    catch( Exception ex ) {
      /* Either a number format exception reading the input string,
	 We could also get Null pointer exception if the str is null,
	 In any case we assume the value is -5 and return it */
      val = -5;
    }
    return val;
  }

  /**
   * Runs on any failed status or counter walk. Clearing the previous readings keeps a later delta
   * from spanning the missed run.
   */
  private void error( String str ) {
    System.out.println( str );
    initPrev();
  }

  /**
   * Unlike getSpeed, replaces only the speed table and returns true even when no speed was stored.
   */
  private boolean getSpeedOnly() {
    h_speed = new Hashtable();
    if( !runSnmpCmdForOid(nwIfdevSpeedOid) )
      return false;
    for( int i=0; i<lhs.length; i++ ) {
      if( ifList.contains( lhs[i] ) )
	h_speed.put( lhs[i], new Long( rhs[i] ) );
    }
    return true;
  }

  /**
   * Passing null makes the overload add each interface as a measure instead of collecting it in
   * the returned table.
   */
  public void computeMeasures( Hashtable params ) {
    computeMeasures( params, null );
  }

  public Hashtable computeMeasures( Hashtable testInfointervalDetails, String dummyInfo ) {

    // Discover all interfaces
    discInterfaces();
    if( ifList.size() == 0 ) { // nothing to monitor
      System.out.println( "NOTHING TO MONITOR ... OOoops " + targetHost );
      return null;
    }

    h_inOcts = new Hashtable();
    h_outOcts = new Hashtable();

    // to store the avail value for each interface
    Hashtable h_ifAvail = new Hashtable();
    
    if( !runSnmpCmdForOid(nwIfdevOperStatOid) 
       || lhs.length <= 0) {
      error( "In ifAvail Check" );
      return null;
    }

    for( int i=0; i<lhs.length; i++ ) {
      if( rhs[i].equals(s_operable) 
	  || rhs[i].equalsIgnoreCase(s_upoperable) )
	h_ifAvail.put( lhs[i], new Long( 100 ) );
      else
	h_ifAvail.put( lhs[i], new Long( 0 ) );
    }

    if( !runSnmpCmdForOid(nwIfdevInoctOid) 
       || lhs.length <= 0) {
      error( "Getting nwIfdevInOctOid" );
      return null;
    }
    // Example: prev 1000 and a reading of 1600 give a change of 600. A reading of 400 after 1000
    // gives -600, which is reported as -5, and 400 becomes the new prev. A missing prev also gives
    // -5.
    for( int i=0; i<lhs.length; i++ ) {
      double val = getValue( rhs[i] );
      double prev = -5;
      if( h_previnOcts.containsKey( lhs[i] ) )
	prev = ((Double)h_previnOcts.get( lhs[i] )).doubleValue();

      double change = -5;
      if( val >= 0 && prev >= 0 ) {
	change = val - prev;
	if( change < 0 )
	  change = -5;
      }
      if( val >= 0 ) // keep the old prev when the new value is bad
	h_previnOcts.put( lhs[i], new Double( val ) );
      h_inOcts.put( lhs[i], new Double( change ) );
    }

    if( !runSnmpCmdForOid(nwIfdevOutoctOid) 
       || lhs.length <= 0) {
      error( "Getting nwIfdevOutOctOid" );
      return null;
    }

    for( int i=0; i<lhs.length; i++ ) {

      double val = getValue( rhs[i] );
      double prev = -5;
      if( h_prevoutOcts.containsKey( lhs[i] ) )
	prev = ((Double)h_prevoutOcts.get( lhs[i] )).doubleValue();

      double change = -5;
      if( val >= 0 && prev >= 0 ) {
	change = val - prev;
	if( change < 0 )
	  change = -5;
      }
      if( val >= 0 ) // keep the old prev when the new value is bad
	h_prevoutOcts.put( lhs[i], new Double( val ) );
      h_outOcts.put( lhs[i], new Double( change ) );
    }

    getSpeedOnly(); // refresh the speeds

    Hashtable retHt =  new Hashtable();

    Vector tempifList  = ifList;
    
    // An interface is reported only if it has status, speed, name and both deltas. When
    // reportDownIf is false, interfaces with availability 0 are also skipped.
    for( int i=0; i<tempifList.size(); i++ ) {
      String inst = (String)tempifList.get( i );
      if( inst == null )
	continue;

      Long isUp = (Long)(h_ifAvail.get(inst));
      if( isUp == null )
	continue;
      
      boolean useIfInfo = false;
      long valIsUp = isUp.longValue();

      if( reportDownIf || valIsUp != 0 )
	useIfInfo = true;

      if( !useIfInfo )
	continue;
      
      Long speed = (Long)h_speed.get( inst );
      if( speed == null ) {
	continue;
      }

      double dSpeed = (double)speed.longValue();
      String nameStr = (String)h_name.get( inst );
      
      if( nameStr == null )
	continue; 
      nameStr = nameStr.trim();
      
      double measInOct;
      double measOutOct;
      
      Double temp = (Double)h_inOcts.get( inst );
      Double temp2 = (Double)h_outOcts.get( inst );
      
      if( temp == null || temp2 == null )
	continue;
      
      measInOct = temp.doubleValue();
      measOutOct = temp2.doubleValue();
      
      double dInU = -5;
      double dOutU = -5;
      double dUtil = -5;
      
      double dInbps = -5;
      double dOutbps = -5;
      
      // Speed is converted from bits per second to units of 2^20 before the ratio below.
      dSpeed = dSpeed/MbTob;
      // otherwise the measures are reported as -5
      if( measInOct >= 0 && measOutOct >= 0
	  && timeSinceLastTest > 0 ) {

	// Example with timeSinceLastTest 60: 7,500,000 octets give 60,000,000 bits / 60 = 1,000,000,
	// which is about 0.954 after dividing by 2^20. A speed of 10,000,000 becomes about 9.537, so
	// utilization is about 10.
	dInbps   = (measInOct*8)/timeSinceLastTest;  
	dOutbps  = (measOutOct*8)/timeSinceLastTest; 
	dInU     = dInbps/MbTob;
	dOutU    = dOutbps/MbTob;

	// A speed of 0 gives utilization -5 instead of a division by zero.
	if( dSpeed == 0 )
	  dUtil = -5;
	else {

	  double numerator = 0;
	  // Full duplex uses the larger of the two directions; half duplex adds them.
	  if( !fullDuplex ) 
	    numerator  = (dInU+dOutU);
	  else {
	    numerator = dInU;
	    if( numerator < dOutU )
	      numerator = dOutU;
	  }
	  // The percentage is clamped to the range 0 to 100.
	  dUtil = numerator*100/dSpeed;
	  if( dUtil < 0 )
	    dUtil = 0;
	  else if( dUtil > 100 )
	    dUtil = 100;
	  
	}
      }

      // The order must stay in, out, utilization, matching the three measures set by numMeasures.
      ArrayList valsPerIndex = new ArrayList();
      valsPerIndex.add( new Double(dInU) );
      valsPerIndex.add( new Double(dOutU) );
      valsPerIndex.add( new Double(dUtil) );

      // With null, each measure goes to addNewMeasure and retHt is returned empty. Otherwise the
      // three values are collected under the interface label.
      if ( dummyInfo == null ) {
        addNewMeasure( nameStr, valsPerIndex );
      }
      else {
        retHt.put( nameStr, valsPerIndex );
      }
    }
    return retHt;
  }
}
