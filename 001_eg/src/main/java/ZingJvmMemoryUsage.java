/*
 * Gathers JVM memory measures on Linux hosts by running the first zing-ps binary found, with the
 * -s option, and parsing its output. processResult maps the three summary lines (Used:, Free:,
 * Total:) column by column onto the six descriptor names, adding one measure set per name. It then
 * collects the per-process rows that follow the "Found ... process" line into a total list and two
 * filtered lists. Each run whose command returns lines rebuilds those lists, and getDDList hands
 * them out by instance name.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ZingJvmMemoryUsage extends GenericTest {
	
	/**
	 * Five values go into each instance's measure list: used, free, total, utilization and process
	 * count.
	 */
	private int measurecount = 5;

	/**
	 * Instance names in the same column order as the six numbers on each summary line, so
	 * descriptor[p] pairs with details[p]; indexes 2, 4 and 5 also select the process lists in
	 * getDDList.
	 */
	private static String[] descriptor	= { "Physical", "Linux", "Zing:Total", "Zing:Reservable","Zing:Contingency", "Zing:PausePrevention" }; 

	/**
	 * Candidate locations, checked in this order; the first one that exists wins.
	 */
	private static String[] zingPSPath = { "/usr/bin/zing-ps", "/usr/local/bin/zing-ps", "/usr/sbin/zing-ps"};
	
	private String targetJVMOsName = "";
	
	/**
	 * Every parsed process row; rebuilt as a new empty list at the start of each processResult
	 * call.
	 */
	private ArrayList ddTotalList = null;
	/**
	 * Rows whose CONT column parses to an integer above zero; stays null when no row qualifies.
	 */
	private ArrayList ddContingencyList = null;
	/**
	 * Rows whose PAUSED column parses to an integer above zero; stays null when no row qualifies.
	 */
	private ArrayList ddPauseList = null;
	
	public ZingJvmMemoryUsage( String[] parameters ) {
		super( parameters );
		setMeasureCount( measurecount );
		isNewDynamicInfoTest	= true;
		// Uses the configured target OS name when set, otherwise the OS of the JVM running this
		// code; lowercased so the "linux" check is case-insensitive.
		if ( alos != null ) {
			targetJVMOsName	= alos.toLowerCase();
		}
		else {
			targetJVMOsName = System.getProperty("os.name").toLowerCase();
		}
	}
	
	private String getZingPSPath() {
		String zingPSCmdPath	= "";
		// Returns "" rather than null when no candidate exists, which the caller treats as
		// "command not found".
		for ( int i = 0; i < zingPSPath.length; i++ ) {
			String tempFileName	= zingPSPath[ i ];
			File tempFile	= new File( tempFileName );
			boolean fileExist	= tempFile.exists();
			
			if ( fileExist ) {
				zingPSCmdPath	= zingPSPath[ i ];
				break;
			}
		}
		return zingPSCmdPath;
	}//end of method
	
	public void computeMeasures( Hashtable params ) {
		//only supported on linux
		if ( targetJVMOsName.indexOf( "linux" ) <= -1 ) {
			// On any non-Linux target no command runs and no measures are added.
			return;
		}
		
		boolean isZingPSExist					= false;
		String zingPSCmdPath					= getZingPSPath();
		if ( zingPSCmdPath != null && zingPSCmdPath.length() > 0 ) {
			isZingPSExist						= true;
		}
		
		if ( isZingPSExist ) {
			try {
				// Only the -s output is parsed; its summary and process sections both come from
				// this single call.
				String queryToExecute			= ( zingPSCmdPath + " -s" );
				EgUtilities egUtility			= EgUtilities.createInstance();
				ArrayList  zingPSQueryResult	= egUtility.getCommandOutputLines( queryToExecute );
				
				if ( zingPSQueryResult != null && zingPSQueryResult.size() > 0 ) {
					// An empty or null result leaves the process lists from the previous run
					// untouched.
					processResult( zingPSQueryResult );
				}
			}
			catch( Exception exp ) {
				System.out.println( "Exception occured ZingJvmMemoryUsage " + exp.getMessage() );
				exp.printStackTrace();
			}
		}//end of if file exist.
	}//end of method
	
	/**
	 * Returns null unless the line splits on spaces into exactly 7 tokens; otherwise the label
	 * token is skipped and the other six become numbers, e.g. "Used: 1 2 3 4 5 6" gives
	 * {1,2,3,4,5,6}.
	 */
	private static double[] getDetails( String infoLine, int itemIdx ) {
		StringTokenizer str 	= new StringTokenizer( infoLine, " " );
		int tokenCount			= str.countTokens();
		
		double[] details		= null;
		
		if ( tokenCount == 7 ) {// 7 because the result is 7 column.
			details				= new double[ 6 ];
			
			//first entry is always the description which can be skipped.
			str.nextToken();
			
			for ( int p = 0; p < 6; p++ ) {
				details[ p ]	= doubleConversion( str.nextToken() );
			}
		}

		return details;
	}//end of method
	
	/**
	 * Null or empty yields 0.0, "-" yields -1.0, and an unparsable value yields 0.0 after its
	 * stack trace is printed.
	 */
	private static double doubleConversion( String value ) {
		double doubleVal	= 0.0;
		
		if ( value != null && value.length() > 0 ) {
			if ( value.equals( "-") ) {
				doubleVal = -1.0;
			}
			else  {
				try {
					doubleVal	= Double.parseDouble( value );
				}
				catch ( Exception exp ) {
					exp.printStackTrace();
				}
			}
		}
		return doubleVal;
	}//end of method.
	
	private void processResult( ArrayList result ) {
		double[] usedMemressesDouble	= null;
		double[] freeMemressesDouble	= null;
		double[] totalMemressesDouble	= null;
		int processCount				= 0;

		ArrayList tempDDList			= null;

		// Contingency and pause lists are reset to null and only created when a matching row
		// appears, so getDDList can return null for them.
		ddTotalList = new ArrayList();
		ddContingencyList = null;
		ddPauseList = null;

		if ( result != null && result.size() > 0 ) {
			int listSize	= result.size();

			int processDetailsIdx	= 0;
			for ( int i = 0; i < listSize; i++ ) {
				String line 			= (String ) result.get( i );

				// The emptiness test runs before trim, so a whitespace-only line gets through and,
				// trimmed to "", matches none of the prefixes below.
				if ( line.length() == 0 ) {
					continue;
				}

				line					= line.trim();

				//for the summary lines.
				if ( processDetailsIdx == 0 ) {
					if ( line.startsWith( "Used:" ) ) {
						usedMemressesDouble	= getDetails( line, 0 );
					}
					else if ( line.startsWith( "Free:" ) ) {
						freeMemressesDouble	= getDetails( line, 1 );
					}
					else if ( line.startsWith( "Total:" ) ) {
						totalMemressesDouble	= getDetails( line, 2 );
					}

					int idx	= line.indexOf( "Found" );
					if ( idx > -1 ) {
						int idx2 = line.indexOf( "process" );
						if ( idx2 > -1 ) {
							// The line holding both "Found" and "process" ends the summary
							// section; its second token is the process count, e.g. "Found 3
							// processes" gives 3.
							processDetailsIdx	= 1;

							StringTokenizer str	= new StringTokenizer( line, " " );
							int tknSize		= str.countTokens();
							if ( tknSize >= 2 ) {
								str.nextToken();
								String processCountStr	= str.nextToken();
								if ( processCountStr != null && processCountStr.length() > 0 ) {
									try {
										processCount	= Integer.parseInt( processCountStr );
									}
									catch ( Exception exp1 )  {
										exp1.printStackTrace();
									}
								}
							}
						}//end of process idx
					}
				}
				else {
					//process details.
					if ( line != null && line.startsWith( "USER" ) == false ) {
						StringTokenizer str	= new StringTokenizer( line, " " );
						int tokenCount	= str.countTokens();

						if ( tokenCount >= 10 ) {
							tempDDList	= new ArrayList();

							String userName	= str.nextToken();
							String pidStr	= str.nextToken();
							str.nextToken();//ALLOC column is not used
							String USED		= str.nextToken();
							String FREE		= str.nextToken();
							String TOTAL	= str.nextToken();
							String CONT		= str.nextToken();
							String PAUSED	= str.nextToken();
							String NAME		= str.nextToken();
							// Tokens after the ninth are joined with single spaces (plus a
							// trailing one) because this last column can itself contain spaces.
							String ZING		= "";

							//copying the remaining values to Zing.
							StringBuffer strBuff	= new StringBuffer();
							while( str.hasMoreTokens() ) {
								String tempZing		= str.nextToken();
								strBuff.append( tempZing );
								strBuff.append( " " );
							}
							ZING	= strBuff.toString();

							// Row layout puts the pid first and the user second, swapping their
							// order in the output.
							tempDDList.add( pidStr );
							tempDDList.add( userName );
							tempDDList.add( USED );
							tempDDList.add( FREE );
							tempDDList.add( TOTAL );
							tempDDList.add( CONT );
							tempDDList.add( PAUSED );
							tempDDList.add( NAME );
							tempDDList.add( ZING );

							// The same row object is shared by the total list and any filtered
							// list it also joins.
							ddTotalList.add( tempDDList );

							try {
								// A CONT value that is not an integer prints a trace and keeps the
								// row out of the contingency list only.
								boolean matched	= ( Integer.parseInt( CONT ) > 0 )  ? true : false;
								if ( matched ) {
									if ( ddContingencyList == null ) {
										ddContingencyList = new ArrayList();
									}

									ddContingencyList.add( tempDDList );
								}
							}
							catch ( Exception exp2 ) {
								exp2.printStackTrace();
							}

							try {
								boolean matched	= ( Integer.parseInt( PAUSED ) > 0 )  ? true : false;
								if ( matched ) {
									if ( ddPauseList == null ) {
										ddPauseList = new ArrayList();
									}
									ddPauseList.add( tempDDList );
								}
							}
							catch ( Exception exp3 ) {
								exp3.printStackTrace();
							}
						}
					}//end of process
				}//end of else
			}//end of for
		}

		// Measures are added only when all three summary lines parsed into six values each.
		if ( usedMemressesDouble != null && usedMemressesDouble.length > 0 ) {
			if ( freeMemressesDouble != null && freeMemressesDouble.length > 0 ) {
				if ( totalMemressesDouble != null && totalMemressesDouble.length > 0 ) {
					for ( int p = 0; p < descriptor.length; p++ ) {
						String instancename = descriptor[ p ];
						double usedValue	= usedMemressesDouble[ p ];
						double freeValue	= freeMemressesDouble[ p ];
						double totalValue	= totalMemressesDouble[ p ];
						// -5.0 marks utilization as unavailable; it is replaced only when used is
						// not the "-" marker and total is positive, e.g. used 2 and total 8 give
						// 25.0.
						double utilization	= -5.0;
						if ( usedValue > -1 && totalValue > 0 ) {
							utilization	= ( usedValue/totalValue ) * 100.0;
						}

						ArrayList minfo	= new ArrayList();
						minfo.add( new Double( usedValue ) );
						minfo.add( new Double( freeValue ) );
						minfo.add( new Double( totalValue ) );
						minfo.add( new Double( utilization ) );
	
						// Only the Zing:Total instance carries the process count; the other five
						// get -5.0.
						if ( instancename.equals( descriptor[2] ) ) {
							minfo.add( new Double( processCount ) );
						}
						else {
							minfo.add( new Double( -5.0 ) );
						}
						addNewMeasure( instancename, minfo );
					}
				}
			}
		}
	}//end of method.

	private ArrayList getTotalDDList() {
		return ddTotalList;
	}//end of method.

	private ArrayList getContingencyDDList() {
		return ddContingencyList;
	}//end of method.

	private ArrayList getPauseDDList() {
		return ddPauseList;
	}//end of method.

	/**
	 * Matching is by substring and checked in the order Total, Contingency, PausePrevention; any
	 * other name, or null, gets null.
	 */
	public ArrayList getDDList( String instanceName ) {
		if ( instanceName != null ) {
			int idx	= -1;

			idx	= instanceName.indexOf( descriptor[2] );
			if ( idx > -1 ) {
				return getTotalDDList();
			}

			idx	= instanceName.indexOf( descriptor[4] );
			if ( idx > -1 ) {
				return getContingencyDDList();
			}

			idx	= instanceName.indexOf( descriptor[5] );
			if ( idx > -1 ) {
				return getPauseDDList();
			}
		}//end of null if
		return null;
	}//end of method
	

}//end of class
