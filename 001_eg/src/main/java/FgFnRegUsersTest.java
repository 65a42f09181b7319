/*
 * Reports registered-user counts over SNMP and keeps the names of enabled and disabled users for
 * detail lines. computeMeasures probes a version OID to choose between two OID trees and reads a
 * user count. When the count is non-zero, it reads three user-table columns through getMeasure and
 * tallies users by status. The names are left in UserEnabledList and UserDisabledList, which
 * FgFnRegUsersTest_DD reads from the same object.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgFnRegUsersTest extends EgSnmpGenericTest {
	ArrayList UserEnabledList = null;
	ArrayList UserDisabledList = null;
	public boolean showDD = true;
	private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
	boolean b_result = false;

	public FgFnRegUsersTest( String args[] ) {
		super( args );

		setMeasureCount( 3 );
		snmpPortNo = getValueForParam( "snmpPort" );
		snmpVersion = getValueForParam( "snmpVersion" );
		community = getValueForParam( "snmpCommunity" );
		String tempBool = getValueForParam( "showDD" );

		// "true" or "yes" in any letter case turns detail lines on; any other value turns them
		// off.
		if( tempBool.equalsIgnoreCase( "true" ) || tempBool.equalsIgnoreCase( "Yes" ) ) {
			this.showDD = true;
		}
		else {
			this.showDD = false;
		}

		isNewDynamicInfoTest = true;
	}

	public void computeMeasures( Hashtable params ) {
		try {
			Hashtable fgFnOids = new Hashtable( );
			Hashtable singlevalOid = new Hashtable( );
			Hashtable regUserID = new Hashtable( );
			Hashtable regUserGrpName = new Hashtable( );
			Hashtable regUserStatus = new Hashtable( );

			b_result = runSnmpCmdForOid( versionoid );
			System.err.println( "[FgFnRegUsersTest:] b_result::" + b_result );

			String oid = "";

			if( b_result ) {

				oid = ".1.3.6.1.4.1.12356.1.102.1.0";
				fgFnOids = getMeasure( oid );

			}
			else {

				oid = ".1.3.6.1.4.1.12356.101.5.2.1.1.0";
				fgFnOids = getMeasure( oid );

			}

			// The count table may hold several entries, and each one emits its own three-value
			// measure list.
			if( fgFnOids != null && fgFnOids.size( ) > 0 ) {
				Enumeration eNum1 = fgFnOids.keys( );
				int count;
				while( eNum1.hasMoreElements( ) ) {
					String key1 = ( String ) eNum1.nextElement( );
					String val1 = ( String ) fgFnOids.get( key1 );

					// A non-integer count throws NumberFormatException, which the outer catch
					// handles, ending the cycle.
					count = Integer.parseInt( val1 );

					ArrayList temp = new ArrayList( );
					System.out.println( "[FgFnRegUsersTest] valcount:" + count );

					// A zero count skips the table queries and reports [0, -5, -5].
					if( count == 0 ) {
						temp.add( new Double( val1 ) );
						temp.add( new Double( -5 ) );
						temp.add( new Double( -5 ) );
						addNewMeasure( temp );
						continue;
					}

					String oid1oname = "";
					Hashtable hash1 = null;
					Hashtable hash2 = null;
					Hashtable hash3 = null;

					System.err.println( "[FgFnRegUsersTest:] b_result::" + b_result );

					if( b_result ) {
						oid = ".1.3.6.1.4.1.12356.1.102.2.1.1";
						hash1 = getMeasure( oid );

						oid = ".1.3.6.1.4.1.12356.1.102.2.1.2";
						hash2 = getMeasure( oid );

						oid = ".1.3.6.1.4.1.12356.1.102.2.1.4"; //Status
						hash3 = getMeasure( oid );
					}
					else {

						oid = ".1.3.6.1.4.1.12356.101.5.2.2.1.1.1";
						hash1 = getMeasure( oid );

						oid = ".1.3.6.1.4.1.12356.101.5.2.2.1.1.2";
						hash2 = getMeasure( oid );

						oid = ".1.3.6.1.4.1.12356.101.5.2.2.1.1.4"; //Status
						hash3 = getMeasure( oid );
					}

					double enabled = 0;
					double disabled = 0;

					String oname = "";
					String orgname = "";
					String oname3 = "";
					String Ids = "";
					UserEnabledList = new ArrayList( );
					UserDisabledList = new ArrayList( );
					// hash1 drives the walk. A row missing from hash3 gives a null status, and the
					// equalsIgnoreCase call then throws, ending the cycle.
					Enumeration eNum2 = hash1.keys( );

					while( eNum2.hasMoreElements( ) ) {
						String key3 = ( String ) eNum2.nextElement( );
						Ids = ( String ) hash1.get( key3 );
						oname = ( String ) hash2.get( key3 );
						oname3 = ( String ) hash3.get( key3 );

						// status 1 is disabled, 2 is enabled
						if( oname3.equalsIgnoreCase( "1" ) ) {
							// A status other than 1 or 2 is counted in neither list, so enabled
							// plus disabled can be less than the count.
							UserDisabledList.add( oname );
							disabled++;
						}
						if( oname3.equalsIgnoreCase( "2" ) ) {
							UserEnabledList.add( oname );
							enabled++;
						}
					}

					// The count, then the enabled and disabled tallies; for example, count 5 with
					// statuses 2, 2, 1, 2, 3 gives [5.0, 3.0, 1.0].
					temp.add( new Double( val1 ) );
					temp.add( new Double( enabled ) );
					temp.add( new Double( disabled ) );

					System.out.println( "[FgFnRegUsersTest]measureList=========>" + temp );

					addNewMeasure( temp );
				}
			}
		}
		catch( Exception e ) {
			e.printStackTrace( );
		} //end of catch

	}// end of computeMeasures

	/**
	 * Returns rhs values keyed by lhs entries that do not start with a dot. A failed query returns
	 * an empty table; other failures are logged, and the partly filled table is returned.
	 */
	public Hashtable getMeasure( String oid ) {
		boolean status = runSnmpCmdForOid( oid );
		Hashtable oidValues = new Hashtable( );
		String oidTokens = "";
		String oidValue = "";

		try {
			if( status == false ) {
				return oidValues;
			}

			for( int i = 0; i < lhs.length; i++ ) {
				oidTokens = lhs[ i ];
				if( !oidTokens.startsWith( "." ) ) {
					oidValues.put( lhs[ i ], rhs[ i ] );
				}
			}
		}
		catch( Exception e ) {
			logToErrorFile( "Error :", "FgFnRegUsersTest error occured in getMeasure", e.toString( ) );
			e.printStackTrace( );
		}
		return oidValues;
	}

	/**
	 * Splits one fixed argument string on spaces and polls about once a second without end. The
	 * outer loop resumes polling after any exception that escapes the inner one.
	 */
	public static void main( String[] args ) {
		String hosturi = "-host 192.168.10.254 -port NULL -snmpPort 161 -snmpversion v1 -snmpCommunity COMMUNITY_PLACEHOLDER";
		String[] arguments = hosturi.split( " " );
		FgFnRegUsersTest obj = new FgFnRegUsersTest( arguments );
		while( true ) {
			try {
				while( true ) {
					obj.computeMeasures( new Hashtable( ) );
					Thread.sleep( 1000 );
				}
			}
			catch( Exception ex ) {
				ex.printStackTrace( );
			}
		}
	}
}
