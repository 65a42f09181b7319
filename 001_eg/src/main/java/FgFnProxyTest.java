/*
 * Collects per-protocol proxy counters over SNMP and reports seven rows: SMTP, POP3, IMAP, HTTP,
 * NNTP, FTP and IM. computeMeasures first probes a version OID, and whether it answers picks which
 * of two OID trees the reads come from. Each read goes through getMeasure, which yields one double
 * or -5. The counters go into curHash as four-value lists. Each list is then turned into a
 * five-value measure, using prevHash (the previous cycle's snapshot) to turn the second counter
 * into a per-cycle difference. curHash is cloned into prevHash at the end, so each call depends on
 * the one before it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class FgFnProxyTest extends EgSnmpGenericTest {

	public Hashtable curHash = new Hashtable( );
	public Hashtable prevHash = new Hashtable( );
	/**
	 * Probed at the start of every cycle. Only whether the query succeeds matters; its value is
	 * not read.
	 */
	private static String versionoid = ".1.3.6.1.4.1.12356.1.1.0";
	/**
	 * Reassigned every cycle with the latest probe result.
	 */
	boolean b_result = false;

	public FgFnProxyTest( String args[] ) {
		super( args );
		snmpPortNo = getValueForParam( "snmpPort" );
		snmpVersion = getValueForParam( "snmpVersion" );
		community = getValueForParam( "snmpCommunity" );
		// Five measures: sessions, the change in the second counter, the counters at positions 2
		// and 3, and the percentage derived from them.
		setMeasureCount( 5 );			// Specify the number of measures
		isNewDynamicInfoTest = true;

	}

	public void computeMeasures( Hashtable params ) {
		try {

			// Every counter starts at -5, the value kept when no reading arrives. IM's third and
			// fourth values are never queried and so stay -5.
			double FgFtpSessions = -5;
			double FgFtpSum = -5;
			double fgFtpAllow = -5;
			double fgFtpBlocked = -5;

			double FgHttpSessions = -5;
			double FgHttpSum = -5;
			double FgHttpAllow = -5;
			double FgHttpBlocked = -5;

			double FgImapSessions = -5;
			double FgImapSum = -5;
			double FgImapAllow = -5;
			double FgImapBlocked = -5;

			double FgPop3Sessions = -5;
			double FgPop3Sum = -5;
			double FgPop3Allow = -5;
			double FgPop3Blocked = -5;

			double FgSmtpSessions = -5;
			double FgSmtpSum = -5;
			double FgSmtpAllow = -5;
			double FgSmtpBlocked = -5;

			double FgImWebSessions = -5;
			double FgImWebSum = -5;
			double FgImWebAllow = -5;
			double FgImWebBlocked = -5;

			double FgNntpSessions = -5;
			double FgNntpSum = -5;
			double FgNntpAllow = -5;
			double FgNntpBlocked = -5;

			b_result = runSnmpCmdForOid( versionoid );
			System.err.println( "[FgFnProxyTest:] b_result::" + b_result );

			// The OID tree to query depends on whether the version OID answers
			String oid = "";
			// The first tree addresses the scalar reads with a trailing .0, and the second uses
			// OIDs without it. Both branches read the same 26 values.
			if( b_result ) {
				oid = ".1.3.6.1.4.1.12356.17.101.2.0";
				FgSmtpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.101.3.1.2";
				FgSmtpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.101.4.0";
				FgSmtpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.101.5.0";
				FgSmtpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.102.2.0";
				FgPop3Sessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.102.3.1.2";
				FgPop3Sum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.102.4.0";
				FgPop3Allow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.102.5.0";
				FgPop3Blocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.103.2.0";
				FgImapSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.103.3.1.2";
				FgImapSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.103.4.0";
				FgImapAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.103.5.0";
				FgImapBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.100.2.0";
				FgHttpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.100.3.1.2";
				FgHttpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.100.4.0";
				FgHttpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.100.5.0";
				FgHttpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.104.2.0";
				FgNntpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.104.3.1.2";
				FgNntpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.104.4.0";
				FgNntpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.104.5.0";
				FgNntpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.111.2.0";
				FgFtpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.111.3.1.2";
				FgFtpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.111.4.0";
				fgFtpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.111.5.0";
				fgFtpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.105.2.0";
				FgImWebSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.17.105.3.1.2";
				FgImWebSum = getMeasure( oid );
			}
			else {

				oid = ".1.3.6.1.4.1.12356.101.10.101.2";
				FgSmtpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.101.3.1.1";
				FgSmtpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.101.4";
				FgSmtpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.101.5";
				FgSmtpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.102.2";
				FgPop3Sessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.102.3.1.1";
				FgPop3Sum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.102.4";
				FgPop3Allow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.102.5";
				FgPop3Blocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.103.2";
				FgImapSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.103.3.1.1";
				FgImapSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.103.4";
				FgImapAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.103.5";
				FgImapBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.100.2";
				FgHttpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.100.3.1.1";
				FgHttpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.100.4";
				FgHttpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.100.5";
				FgHttpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.104.2";
				FgNntpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.104.3.1.1";
				FgNntpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.104.4";
				FgNntpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.104.5";
				FgNntpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.111.2";
				FgFtpSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.111.3.1.1";
				FgFtpSum = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.111.4";
				fgFtpAllow = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.111.5";
				fgFtpBlocked = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.105.2";
				FgImWebSessions = getMeasure( oid );

				oid = ".1.3.6.1.4.1.12356.101.10.105.3.1.1";
				FgImWebSum = getMeasure( oid );
			}

			ArrayList smtpAry = new ArrayList( );
			ArrayList pop3Ary = new ArrayList( );
			ArrayList imapAry = new ArrayList( );
			ArrayList httpAry = new ArrayList( );
			ArrayList nntpAry = new ArrayList( );
			ArrayList ftpAry = new ArrayList( );
			ArrayList imWebAry = new ArrayList( );

			// Rebuilt every cycle. All seven keys are always put, so after one completed cycle
			// prevHash holds every key.
			curHash = new Hashtable( );

			smtpAry.add( new Double( FgSmtpSessions ) );
			smtpAry.add( new Double( FgSmtpSum ) );
			smtpAry.add( new Double( FgSmtpAllow ) );
			smtpAry.add( new Double( FgSmtpBlocked ) );

			pop3Ary.add( new Double( FgPop3Sessions ) );
			pop3Ary.add( new Double( FgPop3Sum ) );
			pop3Ary.add( new Double( FgPop3Allow ) );
			pop3Ary.add( new Double( FgPop3Blocked ) );

			imapAry.add( new Double( FgImapSessions ) );
			imapAry.add( new Double( FgImapSum ) );
			imapAry.add( new Double( FgImapAllow ) );
			imapAry.add( new Double( FgImapBlocked ) );

			httpAry.add( new Double( FgHttpSessions ) );
			httpAry.add( new Double( FgHttpSum ) );
			httpAry.add( new Double( FgHttpAllow ) );
			httpAry.add( new Double( FgHttpBlocked ) );

			nntpAry.add( new Double( FgNntpSessions ) );
			nntpAry.add( new Double( FgNntpSum ) );
			nntpAry.add( new Double( FgNntpAllow ) );
			nntpAry.add( new Double( FgNntpBlocked ) );

			ftpAry.add( new Double( FgFtpSessions ) );
			ftpAry.add( new Double( FgFtpSum ) );
			ftpAry.add( new Double( fgFtpAllow ) );
			ftpAry.add( new Double( fgFtpBlocked ) );

			imWebAry.add( new Double( FgImWebSessions ) );
			imWebAry.add( new Double( FgImWebSum ) );
			// With -5 in both slots, the percentage below stays -5 for IM.
			imWebAry.add( new Double( -5 ) );
			imWebAry.add( new Double( -5 ) );

			curHash.put( "SMTP", smtpAry );
			curHash.put( "POP3", pop3Ary );
			curHash.put( "IMAP", imapAry );
			curHash.put( "HTTP", httpAry );
			curHash.put( "NNTP", nntpAry );
			curHash.put( "FTP", ftpAry );
			curHash.put( "IM", imWebAry );

			if( curHash != null && curHash.size( ) > 0 ) {
				Enumeration currEnumeration = curHash.keys( );

				while( currEnumeration.hasMoreElements( ) ) {
					String currKey = ( String ) currEnumeration.nextElement( );
					ArrayList currAry = ( ArrayList ) curHash.get( currKey );
					// Positions 2 and 3 hold the Allow and Blocked counters read above.
					double currList3 = ( Double ) currAry.get( 2 );
					double currList4 = ( Double ) currAry.get( 3 );

					double percentFail = -5;
					// The percentage is computed only when the divisor is positive and the
					// numerator is not negative. For example, 30 and 120 give 25.0, while a -5 in
					// either slot keeps -5.
					if( currList3 >= 0 && currList4 > 0 ) {
						percentFail = ( currList3 / currList4 ) * 100.0;
					}

					// On the first cycle prevHash is the empty field table, so every key falls to
					// the else branch and its difference is reported as -5.
					if( prevHash != null && prevHash.size( ) > 0 ) {
						ArrayList prevAry = ( ArrayList ) prevHash.get( currKey );
						if( prevAry == null ) {
							continue;
						}

						// The second counter is reported as its change since the previous cycle;
						// for example, 400 now after 250 before gives 150.
						double currentFail = ( Double ) currAry.get( 1 ) - ( Double ) prevAry.get( 1 );

						// A drop, for example 100 after 250, gives -150, which is replaced by -5
						// rather than reported as negative.
						if( currentFail < 0 ) {
							currentFail = -5;
						}

						ArrayList prevVector = new ArrayList( );

						// Five values in order: sessions, counter difference, position 2, position
						// 3 and the percentage, matching setMeasureCount(5).
						prevVector.add( currAry.get( 0 ) );
						prevVector.add( new Double( currentFail ) );
						prevVector.add( currAry.get( 2 ) );
						prevVector.add( currAry.get( 3 ) );
						prevVector.add( new Double( percentFail ) );

						System.out.println( "if_______" + currKey + ":" + prevVector );

						// Each row is reported under its protocol name.
						addNewMeasure( currKey, prevVector );

					}
					else { //prevVector not present
						ArrayList prevVector = new ArrayList( );
						currAry = ( ArrayList ) curHash.get( currKey );

						prevVector.add( currAry.get( 0 ) );
						prevVector.add( new Double( -5 ) );
						prevVector.add( currAry.get( 2 ) );
						prevVector.add( currAry.get( 3 ) );
						prevVector.add( new Double( percentFail ) );

						System.out.println( "else_______" + currKey + ":" + prevVector );

						addNewMeasure( currKey, prevVector ); //  Update or add a new DD

					}
				}

				// Reached only when nothing above threw. The lists are built fresh each cycle, so
				// the shallow clone is not altered by later cycles.
				prevHash = ( Hashtable ) curHash.clone( );

			}

		}
		catch( Exception e ) {
			// A failure skips the rest of the cycle and leaves prevHash at the older snapshot, so
			// the next difference spans two cycles.
			e.printStackTrace( );
		}//end of catch
	}// end of computeMeasures

	/**
	 * Runs one query and returns a single double. Each rhs entry is parsed in turn and overwrites
	 * the previous one, so the final entry decides: {"12","abc"} gives -5, {"abc","12"} gives
	 * 12.0, and a failed or empty query gives -5. Other failures are logged, and the value reached
	 * so far is returned.
	 */
	public double getMeasure( String oid ) {
		boolean status = runSnmpCmdForOid( oid );
		String oidTokens = "";
		double oidValue = -5;

		try {
			if( status == false ) {
				return oidValue;
			}

			for( int i = 0; i < lhs.length; i++ ) {
				oidTokens = rhs[ i ];

				try {
					oidValue = Double.parseDouble( oidTokens );
				}
				catch( Exception e ) {
					oidValue = -5;
				}
			}
		}
		catch( Exception e ) {
			logToErrorFile( "Error :", "FnProxyTest error occured in getMeasures", e.toString( ) );
			e.printStackTrace( );
		}
		return oidValue;

	}
}
