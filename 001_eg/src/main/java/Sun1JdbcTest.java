/*
 * Collects per-pool JDBC connection pool measures from the application server: the number of
 * threads waiting, and how much the failed-validation and timed-out connection counts have grown
 * since the last poll. computeMeasures first calls checkVersion once to choose between two
 * scraping paths. On the first call, or after a failed pass, it reads the credentials from the
 * table, builds the shared asadmin options and lists the pool names. For each pool,
 * populateLastMeasures loads the previous counters into the two fields, the new readings become
 * deltas, and saveLastMeasures writes the current counters back to lastMeasures under the pool
 * name.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains measures with regards to the Sun1 Appserver JET subsystems
 * JDBC Connectionpools.
 */

public class Sun1JdbcTest extends SunOneAppServerBaseTest
{
    /**
     * Previous cumulative counters for the pool currently being processed; populateLastMeasures
     * resets them to -1 and then reloads them per pool, so -1 means no earlier reading exists.
     */
    double  total_conns_failed_last;
    double  total_conns_timed_out_last;

    private String	userName = null;
    private String	password = null;
    private String	adminPort = null;

    /**
     * These two flags decide whether computeMeasures re-reads the table arguments and lists the
     * pools again; needToPopulateAgain is set when pool listing returns null or an older-server
     * pool yields a count other than three values.
     */
    private boolean	isThisFirstTime = true;
    private boolean	needToPopulateAgain = false;

    private Vector  jdbcPools = new Vector();

    /**
     * Maps pool name to a string "failed,timedOut" of the last cumulative counters, e.g.
     * "12.0,3.0", because doubles are appended as text.
     */
    Hashtable lastMeasures = new Hashtable();

    public static void main(String[] args)
    {
	new Sun1JdbcTest( args ).executeTest();
    }

    public Sun1JdbcTest(String [] args) {
	super( args );
	// Each pool row carries three values in this order: threads waiting, failed-validation delta,
	// timed-out delta.
	setMeasureCount( 3 );

	// The usage message is only printed; construction has already completed in super, so the
	// object is still usable.
	if( args.length < 10 ) {
	    System.err.println("Usage: Sun1JdbcTest " +
		"-appserverdir <appserver root dir> " +
		"-user <userName> -password <password> -host <host> -adminport <portNo> -server <instanceName>");
	    return;
	}
    }

    public void computeMeasures( Hashtable table )
    {
	Object          obj = null;
	StringBuffer    buffer = new StringBuffer();

        try {
	    // Determine application server type
	    if (isFirstTimeCheckVersion) {
	    	isSunJavaEnterpriseSystem5 = checkVersion(table);
	    	isFirstTimeCheckVersion = false;
	    }
	    
	    if (isSunJavaEnterpriseSystem5) {
	        if( isThisFirstTime || needToPopulateAgain ) {
		userName = (String)table.get( "user" );
		password = (String)table.get( "password" );
		server = (String)table.get( "server" );
		adminPort = (String)table.get( "adminport" );
		rootDirName = (String)table.get( "appserverdir" );

		// options is a static field of the base class, so every asadmin command built afterwards
		// carries these credentials.
		options = new String[] {
			"--user", userName,
			"--password", password,
			"--host", targetHost,
			"--port", adminPort };

		isThisFirstTime = false;

	        // A null pool list means asadmin gave no usable output; the flag makes the next call
	        // retry the whole setup.
	        jdbcPools = getPoolNames5( server );
		if( jdbcPools == null ) {
		    needToPopulateAgain = true;
		    return;
		}
		if( !(verifyServerName( server )) ) {
	        }
	    }

	    java.util.Enumeration  enumeration = jdbcPools.elements();

	    poolLoop:
	    while( enumeration.hasMoreElements() ) {
		ArrayList measure = new ArrayList();
		String poolName = (String)enumeration.nextElement();

		// load the previous values recorded for this pool
		populateLastMeasures( poolName );

		// The command starts with the OS prefix (cmd /c on Windows), followed by asadmin, the
		// credentials and the monitoring pattern.
		ArrayList command = new ArrayList( Arrays.asList( os_specific_option ) );

		command.add( asadminPath );
		command.add( "get" );
		command.addAll( Arrays.asList( options ) );
		command.add( "-m" );
		// For server "server1" and pool "P" the pattern is "server1.resources.P.*".
		command.add( server + ".resources." + poolName + ".*" );

		ArrayList result = EgUtilities.createInstance().getExecOutputLines( (String[])command.toArray( new String[0] ) );

		// The call needs at least two entries and takes the first as the output lines; anything
		// less skips this pool without touching its stored counters.
		if( (result == null) || (result.size() < 2) ) {
		    continue;
		}

		ArrayList tmpList = ( ArrayList )result.get( 0 );

		if( (tmpList == null) || (tmpList.size() == 0) ) {
		    continue;
		}

		String tmp = null;	// temporary storage
		String tmps[] = new String[3];

	    	// "No matches resulted" skips the pool. The loop stops at the waitqueuelength-count
	    	// line, so the other two counters are captured only if they appear before it.
	    	for( int i = 0; i < tmpList.size(); i++ ) {
		    tmp = ( String )tmpList.get( i );
		    //start scraping
		    if( tmp.indexOf( "No matches resulted" ) > -1 ) {
			// nothing reported for this pool, skip to the next one
			continue poolLoop;
		    } else if( tmp.indexOf( "waitqueuelength-count" ) > -1 ) {
			tmps[0] = tmp;
			break;
		    } else if( tmp.indexOf( "numconnfailedvalidation-count" ) > -1 ) {
			tmps[1] = tmp;
		    } else if( tmp.indexOf( "numconntimedout-count" ) > -1 ) {
			tmps[2] = tmp;
		    }
	        }
	    	// All three lines are required; otherwise no row is added and the saved counters for
	    	// the pool stay as they were.
	    	for( int i = 0; i < tmps.length; i++ ) {
		    if( tmps[i] == null ) continue poolLoop;
	    	}

	    	// Current number of threads or requests that are queued, waiting
	    	// for a connection to a resource in the pool ( waitqueuelength-count )
	    	StringTokenizer st = new StringTokenizer( tmps[0], "=" );
 	    	st.nextToken();
	    	double  total_threads_waiting = Double.parseDouble( st.nextToken() );
	    	measure.add( new Double( total_threads_waiting ) );

	    	// Total number of connections that have failed validation ( numconnfailedvalidation-count )
	    	st = new StringTokenizer( tmps[1], "=" );
 	    	st.nextToken();
	    	double  total_conns_failed = Double.parseDouble( st.nextToken() );
	    	// The delta is taken from the cumulative count: if the last value is 10 and the new
	    	// one is 13, the measure is 3.0; with no earlier reading (-1), -1 is reported instead.
	    	if( total_conns_failed_last == -1 ) {
	    	    measure.add( new Double( (double)-1 ) );
	    	} else {
	    	    measure.add( new Double( total_conns_failed - total_conns_failed_last ) );
	    	}
	    	total_conns_failed_last = total_conns_failed;

	    	// Total number of connections that timed out ( numconntimedout-count )
	    	st = new StringTokenizer( tmps[2], "=" );
 	    	st.nextToken();
	    	double  total_conns_timed_out = Double.parseDouble( st.nextToken() );
	    	if( total_conns_timed_out_last == -1 ) {
	    	    measure.add( new Double( (double)-1 ) );
	    	} else {
	    	    measure.add( new Double( total_conns_timed_out - total_conns_timed_out_last ) );
	    	}
	    	total_conns_timed_out_last = total_conns_timed_out;

		// The row is keyed by pool name; the counters are saved only after a complete row, so the
		// next poll diffs against this reading.
		addNewMeasure( poolName, measure );
		saveLastMeasures( poolName );
	    }

	    return;
	}
    	else {
	    // Older-server path: same setup, but pool names come from getPoolNames and an instance
	    // that is not running stops the call.
	    if( isThisFirstTime || needToPopulateAgain ) {
		userName = (String)table.get( "user" );
		password = (String)table.get( "password" );
		server = (String)table.get( "server" );

		adminPort = (String)table.get( "adminport" );

		rootDirName = (String)table.get( "appserverdir" );

		options = new String[] {
			"--user", userName,
			"--password", password,
			"--host", targetHost,
			"--port", adminPort };

		isThisFirstTime = false;

	        jdbcPools = getPoolNames( server );
		if( jdbcPools == null ) {
		    needToPopulateAgain = true;
		    return;
		}
		if( !(verifyServerName( server )) ) {
		    return;
	        }
	    }

	    java.util.Enumeration  enumeration = jdbcPools.elements();
	    String poolName;

	    while( enumeration.hasMoreElements() ) {
		ArrayList measure = new ArrayList();
		poolName = (String)enumeration.nextElement();

		// load the previous values recorded for this pool
		populateLastMeasures( poolName );

		ArrayList command = new ArrayList( Arrays.asList( os_specific_option ) );

		command.add( asadminPath );
		command.add( "get" );
		command.add( "-m" );
		// The older naming puts a jdbc-connection-pool segment before the pool name, e.g.
		// "server1.resources.jdbc-connection-pool.P.*".
		command.add( server + ".resources.jdbc-connection-pool." + poolName + ".*" );
		command.addAll( Arrays.asList( options ) );

		ArrayList result = EgUtilities.createInstance().getExecOutputLines( (String[])command.toArray( new String[0] ) );

		if( (result == null) || (result.size() < 2) ) {
		    continue;
		}

		ArrayList tmpList = ( ArrayList )result.get( 0 );

		if( (tmpList == null) || (tmpList.size() == 0) ) {
		    continue;
		}

		String tmp = null;	// temporary storage

	    	// Every line is split at '=' and matched on its exact trimmed key, so the order of
	    	// values in measure follows the order of lines in the output.
	    	for( int i = 0; i < tmpList.size(); i++ ) {
		    tmp = ( String )tmpList.get( i );
		    //start scraping
		    StringTokenizer st = new StringTokenizer( tmp, "=" );
		    String key = st.nextToken();

		    if( key.trim().equals( "total-threads-waiting" ) ) {

			double  total_threads_waiting = Double.parseDouble( st.nextToken() );
			measure.add( new Double( total_threads_waiting ) );
		    }
		    else if( key.trim().equals( "total-connections-failed-validation" ) ) {
			double  total_conns_failed = Double.parseDouble( st.nextToken() );
			if( total_conns_failed_last == -1 ) {
			    measure.add( new Double( (double)-1 ) );
			}
			else {
			    measure.add( new Double( total_conns_failed - total_conns_failed_last ) );
			}
			total_conns_failed_last = total_conns_failed;
		    }
		    else if( key.trim().equals( "total-connections-timed-out" ) ) {
			double  total_conns_timed_out = Double.parseDouble( st.nextToken() );
			if( total_conns_timed_out_last == -1 ) {
			    measure.add( new Double( (double)-1 ) );
			}
			else {
			    measure.add( new Double( total_conns_timed_out - total_conns_timed_out_last ) );
			}
			total_conns_timed_out_last = total_conns_timed_out;
		    }
	        }

		// A pool that does not give exactly three values stops the loop for the remaining pools
		// and forces pool names to be read again on the next call.
		if( measure.size() != 3 ) {
		    needToPopulateAgain = true;
		    return;
		}

		addNewMeasure( poolName, measure );
		saveLastMeasures( poolName );
	    }
	}

	}
	catch( Exception e) {
	    e.printStackTrace();
	}

	return;
    }

    /**
     * Runs "asadmin list -m <server>.resources" and keeps the last dot-separated part of each
     * non-warning line, e.g. "server1.resources.MyPool" gives "MyPool". It returns null when the
     * output is missing or empty, or when an exception occurs.
     */
    private Vector getPoolNames5( String serverName )
    {
	Object						obj = null;
	Vector    								elements = new Vector();

	Runtime      								rt = Runtime.getRuntime();
	ArrayList        						command = new ArrayList( Arrays.asList( os_specific_option ) );

	command.add( asadminPath );
	command.add( "list" );
	command.addAll( Arrays.asList( options ) );
	command.add( "-m" );
	command.add( serverName + ".resources" );

	try {

	    ArrayList resultBuffer = EgUtilities.createInstance().getExecOutputLines( (String[])command.toArray( new String[0] ) );

	    if( (resultBuffer == null) || (resultBuffer.size() < 2) ) {
		return( null );
	    }

	    ArrayList tmpList = ( ArrayList )resultBuffer.get( 0 );

	    if( (tmpList == null) || (tmpList.size() == 0) ) {
	        return( null );
	    }

	    String key = null;
	    String value = null;
	    String tmp = null;	// temporary storage

	    for( int i = 0; i < tmpList.size(); i++ ) {
		    tmp = ( String )tmpList.get( i );

	    	    // ignore any warning messages
	    	    if( tmp.indexOf( "WARNING:" ) > -1 ) {
		    		continue;
	    	    }

		    StringTokenizer st = new StringTokenizer( tmp, "." );

		    // the pool name is the last dot-separated part of the line
		    key = null;
	    	    while(st.hasMoreTokens())
	    	    {
	    	    	key = st.nextToken();
	    	    }
		    elements.add( key );
	        }

	    return( elements );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}

	return( null );
    }

    /**
     * Runs the older "list -m <server>.resources" form and keeps only lines starting with
     * "jdbc-connection-pool", taking the text after the first dot, e.g.
     * "jdbc-connection-pool.MyPool" gives "MyPool".
     */
    private Vector getPoolNames( String serverName )
    {
	Object						obj = null;
	Vector    								elements = new Vector();

	ArrayList        						command = new ArrayList( Arrays.asList( os_specific_option ) );

	command.add( asadminPath );
	command.add( "list" );
	command.add( "-m" );
	command.add( serverName + ".resources" );
	command.addAll( Arrays.asList( options ) );

	try {

	    ArrayList resultBuffer = EgUtilities.createInstance().getExecOutputLines( (String[])command.toArray( new String[0] ) );

	    if( (resultBuffer == null) || (resultBuffer.size() < 2) ) {
		return( null );
	    }

	    ArrayList tmpList = ( ArrayList )resultBuffer.get( 0 );

	    if( (tmpList == null) || (tmpList.size() == 0) ) {
	        return( null );
	    }

	    String tmp = null;	// temporary storage
	    int i = 0;

	    for( i = 0; i < tmpList.size(); i++ ) {
	        tmp = ( String )tmpList.get( i );

		if( tmp.startsWith( "jdbc-connection-pool" ) ) {
		    int index = tmp.indexOf( "." );
		    tmp = tmp.substring( index + 1 );
		    elements.add( tmp );
		}
	    }

	    return( elements );
	}
	catch( Exception e ) {
	    e.printStackTrace();
	}

	return( null );
    }

    /**
     * Both fields are reset to -1 first, so a pool with no entry, or an entry that does not split
     * into exactly two comma tokens, is treated as a first reading.
     */
    private void populateLastMeasures( String pool )
    {
	total_conns_failed_last = -1;
	total_conns_timed_out_last = -1;

	if( !lastMeasures.isEmpty() ) {
	    String tmps = ( String )lastMeasures.get( pool );

	    if( tmps == null ) {
	        return;
	    }

	    StringTokenizer st = new StringTokenizer( tmps, "," );
	    if( st.countTokens() != 2 ) {
	        return;
	    }

	    total_conns_failed_last = Double.parseDouble( st.nextToken() );
	    total_conns_timed_out_last = Double.parseDouble( st.nextToken() );
	}
    }

    /**
     * Stores the counters just read for this pool, so the next populateLastMeasures call for the
     * same pool can compute deltas.
     */
    private void saveLastMeasures( String pool )
    {
	StringBuffer    tmp = new StringBuffer();

	tmp.append( total_conns_failed_last ).append( "," );
	tmp.append( total_conns_timed_out_last );
	lastMeasures.put( pool, tmp.toString() );
    }
}
