/*
 * Polls one SNMP table each cycle and reports one measure set per processor type. computeMeasures
 * reads several table columns through getMeasure. Each column comes back as a map with the same
 * keys, so the columns are joined on the key, and the type column's OID values are swapped for
 * readable labels. The per-type lists go into curhash and are passed to addNewMeasure. curhash is
 * then cloned into prevhash so the next cycle can see which types were present before.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class FgFnProcessorTest extends EgSnmpGenericTest {

	public ArrayList currList = new ArrayList( );
	public ArrayList prevList = new ArrayList( );
	public Hashtable curhash = new Hashtable( );
	public Hashtable prevhash = new Hashtable( );

	public FgFnProcessorTest( String args[] ) {
		super( args );

		// Four measures, matching the four values each processedVector carries.
		setMeasureCount( 4 );			// Specify the number of measures
		snmpPortNo = getValueForParam( "snmpPort" );
		snmpVersion = getValueForParam( "snmpVersion" );
		community = getValueForParam( "snmpCommunity" );
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures( Hashtable params ) {
		try {

			String oid = ".1.3.6.1.4.1.12356.101.4.4.2.1.1";
			getMeasure( oid );

			oid = ".1.3.6.1.4.1.12356.101.4.4.2.1.4";
			Hashtable hash2 = getMeasure( oid );

			oid = ".1.3.6.1.4.1.12356.101.4.4.2.1.2";
			Hashtable hash3 = getMeasure( oid );

			oid = ".1.3.6.1.4.1.12356.101.4.4.2.1.6";
			Hashtable hash4 = getMeasure( oid );

			oid = ".1.3.6.1.4.1.12356.101.4.4.2.1.7";
			Hashtable hash5 = getMeasure( oid );

			oid = ".1.3.6.1.4.1.12356.101.4.4.2.1.8";
			Hashtable hash6 = getMeasure( oid );

			String data = "";

			String fgFnProcessor = "";
			String fgFnProcessorType = "";
			String fgFnProcessorSysSystem = "";
			String fgFnProcessorSysUser = "";
			String fgFnProcessorSysTotal = "";

			// Rebuilt every cycle, so a type that no longer appears in the reply drops out of this
			// cycle's output.
			curhash = new Hashtable( );

			Enumeration eNum1 = hash2.keys( );
			while( eNum1.hasMoreElements( ) ) {

				// Keys come from the type column. A key missing from another column gives a null
				// lookup, and new Double(null) below throws; the outer catch then ends the cycle
				// and leaves prevhash as it was.
				String key = ( String ) eNum1.nextElement( );
				fgFnProcessorType = ( String ) hash2.get( key );
				fgFnProcessor = ( String ) hash3.get( key );
				fgFnProcessorSysTotal = ( String ) hash4.get( key );
				fgFnProcessorSysSystem = ( String ) hash5.get( key );
				fgFnProcessorSysUser = ( String ) hash6.get( key );

				// Type values are compared case-insensitively against seven known OIDs. Any other
				// value is kept as the raw string and becomes the key unchanged.
				if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.1" ) ) {
					fgFnProcessorType = "Other";
				}
				else if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.2" ) ) {
					fgFnProcessorType = "Intel processor";
				}
				else if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.3" ) ) {
					fgFnProcessorType = "AMD processor";
				}
				else if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.4" ) ) {
					fgFnProcessorType = "XLR processor";
				}
				else if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.5" ) ) {
					fgFnProcessorType = "FortiSoc processor";
				}
				else if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.6" ) ) {
					fgFnProcessorType = "NP2 security processor";
				}
				else if( fgFnProcessorType.equalsIgnoreCase( ".1.3.6.1.4.1.12356.101.4.4.3.7" ) ) {
					fgFnProcessorType = "NP4 security processor";
				}

				currList = new ArrayList( );
				// Each column value is parsed as a double, so a non-numeric reply throws
				// NumberFormatException and aborts the rest of the cycle.
				currList.add( new Double( fgFnProcessor ) );
				currList.add( new Double( fgFnProcessorSysTotal ) );
				currList.add( new Double( fgFnProcessorSysSystem ) );
				currList.add( new Double( fgFnProcessorSysUser ) );

				// Keyed by type label, so two rows of the same type collapse into one entry, and
				// the row enumerated later wins.
				curhash.put( fgFnProcessorType, currList );
		
			} //end of while

			if( curhash != null && curhash.size( ) > 0 ) {
				Enumeration currEnumeration = curhash.keys( );

				while( currEnumeration.hasMoreElements( ) ) {

					String currKey = ( String ) currEnumeration.nextElement( );
					// On the first cycle prevhash is the empty table from the field initializer,
					// so every type takes the else branch.
					if( prevhash != null && prevhash.size( ) > 0 ) {
						ArrayList prevAry = ( ArrayList ) prevhash.get( currKey );
						ArrayList currAry = ( ArrayList ) curhash.get( currKey );

						// A type that was absent from the previous snapshot gets no measure this
						// cycle; it is reported from the next cycle on.
						if( prevAry == null ) {
							continue;
						}
                       
                        ArrayList processedVector =  new ArrayList();              

						// the usage collected for this processor type
						processedVector.add( currAry.get( 0 ) );

						// The remaining three slots carry -5, the value this code uses where no
						// reading is given.
						processedVector.add( new Double( -5 ) );
						processedVector.add( new Double( -5 ) );
						processedVector.add( new Double( -5 ) );
						
						System.out.println( "[FgFnProcessorTest]  Key :" + currKey + "value===>" + processedVector );

						//  Update or add a new DD
						addNewMeasure( currKey, processedVector );

					}
					else { //prevVector not present

						ArrayList processedVector =  new ArrayList();
						
						processedVector.add( ( ( ArrayList ) curhash.get( currKey ) ).get( 0 ) );

						processedVector.add( new Double( -5 ) );
						processedVector.add( new Double( -5 ) );
						processedVector.add( new Double( -5 ) );

						System.out.println( "[FgFnProcessorTest] key :" + currKey + "  value===>" + processedVector );
						addNewMeasure( currKey, processedVector ); //  Update or add a new DD

					}
				}


				// Hashtable.clone copies the table but shares the lists. Each cycle builds fresh
				// lists, so later cycles do not change this snapshot.
				prevhash = ( Hashtable ) curhash.clone( );

			}
		}
		catch( Exception e ) {
			// A failure ends the cycle with whatever measures were already added, and prevhash
			// keeps the older snapshot.
			e.printStackTrace( );
		}
	}// end of computeMeasures


	/**
	 * Queries one OID and returns rhs values keyed by the matching lhs entries, keeping only lhs
	 * entries that do not start with a dot. A failed query returns an empty table, which in
	 * computeMeasures means no rows and no measures.
	 */
	public Hashtable getMeasure( String oid ) {
		boolean status = runSnmpCmdForOid( oid );
		Hashtable oidValues = new Hashtable( );
		String oidTokens = "";
		String oidValue = "";

		if( status == false ) {
			return oidValues;
		}

		for( int i = 0; i < lhs.length; i++ ) {
			oidTokens = lhs[ i ];
			if( !oidTokens.startsWith( "." ) ) {
				oidValues.put( lhs[ i ], rhs[ i ] );
			}
		}

		return oidValues;
	}
}
