/*
 * Collects transaction service measures: the growth in committed transactions and in rolled-back
 * transactions since the last poll, and the current active count. Each call runs "asadmin get -m
 * <server>.transaction-service.*". On newer servers, detected once through checkVersion, the three
 * lines are found by name; on older servers the first three output lines are taken in a fixed
 * order. The two delta fields persist across calls and report -1 until an earlier reading exists.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class contains measures with regards to the Sun1 Appserver JTS subsystem
 * Transactions
 */
public class Sun1TxTest extends SunOneAppServerBaseTest
{
    /**
     * Cumulative counts from the previous poll; the initial -1 makes the first call report -1 for
     * both deltas.
     */
    double	total_tx_completed_last = -1;
    double	total_tx_rolled_back_last = -1;

    private String	userName = null;
    private String	password = null;
    private String	adminPort = null;

    private boolean	isThisFirstTime = true;
    private boolean	needToPopulateAgain = false;

    public static void main(String[] args)
    {
	new Sun1TxTest( args ).executeTest();
    }

    public Sun1TxTest( String[] args ) {
	super( args );
	// One row with three values: committed delta, rolled-back delta, active count.
	setMeasureCount( 3 );

	if( args.length < 10 ) {
	    System.err.println("Usage: Sun1TxTest " +
		"-user <userName> -password <password> -host <host> -port <portNo> -server <instanceName>");
	    return;
	}
    }

    public void computeMeasures(Hashtable table)
    {
	Object obj = null;

	// Credentials and the shared options are set up before anything else, and verifyServerName
	// must report the instance running before any query is made.
	if( isThisFirstTime || needToPopulateAgain ) {
	    userName = (String)table.get( "user" );
	    password = (String)table.get( "password" );
	    adminPort = (String)table.get( "adminport" );
	    server = (String)table.get( "server" );
	    rootDirName = (String)table.get( "appserverdir" );

	    options = new String[] {
			"--user", userName,
			"--password", password,
			"--host", targetHost,
			"--port", adminPort };

	    isThisFirstTime = false;

	    if( !(verifyServerName( server )) ) {
		return;
	    }
	}

	StringBuffer    buffer = new StringBuffer();

	try {
	   ArrayList measure = new ArrayList();
	   ArrayList command = new ArrayList();

		if (isFirstTimeCheckVersion) {
	    	isSunJavaEnterpriseSystem5 = checkVersion(table);
	    	isFirstTimeCheckVersion = false;
	    }
	    
	    if (isSunJavaEnterpriseSystem5) {

		command.addAll( Arrays.asList( os_specific_option ) );
		command.add( asadminPath );
		command.add( "get" );
		command.addAll( Arrays.asList( options ) );

		command.add( "-m" );
		command.add( server + ".transaction-service.*" );

		ArrayList result = EgUtilities.createInstance().getExecOutputLines( (String[])command.toArray( new String[0] ) );

		if( (result == null) || (result.size() < 2) ) {
		    return;
		}

		ArrayList tmpList = ( ArrayList )result.get( 0 );

		if( (tmpList == null) || (tmpList.size() == 0) ) {
		    return;
		}

		String tmp = null;	// temporary storage
		String tmps[] = new String[3];

	    	// The scan stops at the rolledbackcount-count line, so committed and active lines are
	    	// captured only if they come before it.
	    	for( int i = 0; i < tmpList.size(); i++ ) {
		    tmp = ( String )tmpList.get( i );
		    //start scraping
		    if( tmp.indexOf( "committedcount-count" ) > -1 ) {
			tmps[0] = tmp;
		    } else if( tmp.indexOf( "rolledbackcount-count" ) > -1 ) {
			tmps[1] = tmp;
			break;
		    } else if( tmp.indexOf( "activecount-count" ) > -1 ) {
			tmps[2] = tmp;
		    }
	        }

	    	// Total number of completed transactions ( committedcount-count )
	    	StringTokenizer st = new StringTokenizer( tmps[0], "=" );
 	    	st.nextToken();
	    	double  total_tx_completed = Double.parseDouble( st.nextToken() );
	    	// Example: last committed 100, now 107, gives 7.0; with no earlier reading (-1), -1 is
	    	// reported.
	    	if( total_tx_completed_last == -1 ) {
	    	    measure.add( new Double( (double)-1 ) );
	    	} else {
	    	    measure.add( new Double( total_tx_completed - total_tx_completed_last ) );
	    	}
	    	total_tx_completed_last = total_tx_completed;

	    	// Total number of transactions rolled back ( rolledbackcount-count )
	    	st = new StringTokenizer( tmps[1], "=" );
 	    	st.nextToken();
	    	double  total_tx_roll_backs = Double.parseDouble( st.nextToken() );
	    	if( total_tx_rolled_back_last == -1 ) {
	    	    measure.add( new Double( (double)-1 ) );
	    	} else {
	    	    measure.add( new Double( total_tx_roll_backs - total_tx_rolled_back_last ) );
	    	}
	    	total_tx_rolled_back_last = total_tx_roll_backs;

	    	// Total number of open transactions ( activecount-count )
	    	st = new StringTokenizer( tmps[2], "=" );
 	    	st.nextToken();
	    	// The active count is reported as read, not as a delta, so no previous value is kept
	    	// for it.
	    	measure.add( new Double( Double.parseDouble( st.nextToken() ) ) );

		if( measure.size() != 3 ) {
		    needToPopulateAgain = true;
		    return;
		}

		// No row key is given, so this test reports a single row for the server.
		addNewMeasure( measure );
	    } 
	    else {

	    	// tx control for servers before 8.x
		command.addAll( Arrays.asList( os_specific_option ) );
		command.add( asadminPath );
		command.add( "get" );
		command.addAll( Arrays.asList( options ) );

		command.add( "-m" );
		command.add( server + ".transaction-service.*" );

		ArrayList result = EgUtilities.createInstance().getExecOutputLines( (String[])command.toArray( new String[0] ) );

		if( (result == null) || (result.size() < 2) ) {
		    return;
		}

		ArrayList tmpList = ( ArrayList )result.get( 0 );

		if( (tmpList == null) || (tmpList.size() == 0) ) {
		    return;
		}

		String tmp = null;	// temporary storage

	    	// The first three output lines are read by position: committed, rolled back, then
	    	// active. If there are fewer lines, the get throws and the catch ends the call.
	    	for( int i = 0; i < 3; i++ ) {
		    tmp = ( String )tmpList.get( i );
		    //start scraping
		    StringTokenizer st = new StringTokenizer( tmp, "=" );
 	    	    st.nextToken();

	            if( i == 0 ) {
	        	// Total number of completed transactions ( committedcount-count )
	        	double	total_tx_completed = Double.parseDouble( st.nextToken() );
	        	if( total_tx_completed_last == -1 ) {
	        	    measure.add( new Double( (double)-1 ) );
	        	} else {
	        	    measure.add( new Double( total_tx_completed - total_tx_completed_last ) );
	        	}
	        	total_tx_completed_last = total_tx_completed;
	    	    } else if( i == 1 ) {
	        	// Total number of transactions rolled back ( rolledbackcount-count )
	        	double	total_tx_roll_backs = Double.parseDouble( st.nextToken() );
	        	if( total_tx_rolled_back_last == -1 ) {
	        	    measure.add( new Double( (double)-1 ) );
	        	} else {
	        	    measure.add( new Double( total_tx_roll_backs - total_tx_rolled_back_last ) );
	        	}
	        	total_tx_rolled_back_last = total_tx_roll_backs;
	    	    } else if( i == 2 ) {
	        	// Total number of open transactions ( activecount-count )
	        	measure.add( new Double( Double.parseDouble( st.nextToken() ) ) );
	    	    }
		}

		// If the row is not complete, the setup is redone on the next call before querying again.
		if( measure.size() != 3 ) {
		    needToPopulateAgain = true;
		    return;
		}

		addNewMeasure( measure );
	    }

	}
	catch( Exception e) {
	    e.printStackTrace();
	}

	return;
    }
}
