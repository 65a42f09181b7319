/*
 * Shared helpers and state for the application server tests that drive the asadmin command-line
 * tool. The static fields for options, OS prefix, asadmin path and root directory are shared by
 * every subclass instance in the same JVM, and each subclass overwrites the options before
 * building commands. verifyServerName locates asadmin under the root directory on first use, then
 * runs list-instances and caches whether each instance is running for a fixed period. checkVersion
 * runs "asadmin version" and reports whether the major version is 8 or higher.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This is the base class for all of the Sun1 Appserver tests.
 *
 * This class caches the running state of the appserver instances and
 * periodically refreshes it.
 */
public class SunOneAppServerBaseTest extends GenericTest
{
    protected static String[] options = new String[0];
    /**
     * A prefix placed in front of every command; on Windows it becomes "cmd /c", so the batch file
     * can be run.
     */
    protected static String[] os_specific_option = new String[0];
    protected static String asadminPath = null;
    protected static String rootDirName = null;
    protected String server = null;
	protected boolean isSunJavaEnterpriseSystem5 = false;
	protected boolean isFirstTimeCheckVersion = true;

    private static Hashtable serverState = new Hashtable();
    /**
     * Cached instance states are reused for ten times EgConfigInfo.msecPerMin before
     * list-instances is run again.
     */
    private static long serverStateCheckPeriod = EgConfigInfo.msecPerMin * 10L;
    /**
     * Starts at 0, so the first verifyServerName call always queries the server.
     */
    private static long lastServerStateTime;

    public SunOneAppServerBaseTest( String[] args ) {
	super( args );

	if(System.getProperty("os.name").toLowerCase().indexOf("win")>=0) {
	    os_specific_option = new String[] { "cmd", "/c" };
	}
    }

    protected static synchronized boolean verifyServerName( String serverName )
    {
	// asadmin is located only while asadminPath is still null; when it is not found, the timestamp
	// is still advanced.
	if( (asadminPath == null) && verifyExistanceOfAsadmin() != true ) {
	    lastServerStateTime = System.currentTimeMillis();
	    return( false );
	}

    	long	timeElapsed = System.currentTimeMillis() - lastServerStateTime;

    	// A cached answer is used only within the period and only for a name already seen; an
    	// unknown name forces a fresh listing.
    	if( timeElapsed < serverStateCheckPeriod ) {
    	    Boolean b = (Boolean)serverState.get( serverName );
    	    if( b != null ) {
    		return( b.booleanValue() );
    	    }
    	}

	Runtime rt = Runtime.getRuntime();
	String tmp = null;  	// temporary storage

	ArrayList	buffer = new ArrayList( Arrays.asList( os_specific_option ) );

	buffer.add( asadminPath );
	buffer.add( "list-instances" );
	buffer.addAll( Arrays.asList( options ) );

    	boolean		retVal = false;

    	try {
	    ArrayList resultBuffer = EgUtilities.createInstance().getExecOutputLines( (String[])buffer.toArray( new String[0] ) );

	    if( (resultBuffer == null) || (resultBuffer.size() < 2) ) {
	        return( false );
	    }

	    ArrayList tmpList = ( ArrayList )resultBuffer.get( 0 );

	    if( (tmpList == null) || (tmpList.size() == 0) ) {
	        return( false );
	    }

	    int i = 0;
	    int size = tmpList.size();

	    for( i = 0; i < size; i++ ) {
		tmp = ( String )tmpList.get( i );

		StringTokenizer st = new StringTokenizer( tmp, "[" );

		// The requested server counts as running when a line starts with its name and ends with
		// "<running>"; startsWith also matches longer names that begin with it.
		if( tmp.startsWith( serverName) &&
		    tmp.endsWith( "<running>" ) ) {
		    // found server
		    retVal = true;
		}

		// The cache key is the text before the first '[' of the line, and each listed instance is
		// stored, not only the one requested.
		String name = st.nextToken();

		if( tmp.endsWith( "<running>" ) ) {
		    // running
		    serverState.put( name, new Boolean( true ) );
		} else {
		    // not running
		    serverState.put( name, new Boolean( false ) );
		}
	    }
	}
	catch( Exception e ) {
	    e.printStackTrace();
	    return( false );
	}

	// The timestamp advances only after a full listing; the early returns above leave the cache
	// period unchanged.
	lastServerStateTime = System.currentTimeMillis();

	return( retVal );
    }

    /**
     * Looks for <rootDirName>/bin/asadmin, or asadmin.bat on Windows, and stores its absolute path
     * in asadminPath when the file exists.
     */
    private static synchronized boolean verifyExistanceOfAsadmin()
    {
		File    root = new File( rootDirName );

		if( root.exists() && root.isDirectory() ) {
		    String nm = "asadmin";

		    if( System.getProperty("os.name").toLowerCase().indexOf("win")> -1) {
				nm = "asadmin.bat";
		    }

		    StringBuffer buffer = new StringBuffer();

		    buffer.append( root.getAbsolutePath() );
		    buffer.append( System.getProperty( "file.separator" ) );
		    buffer.append( "bin" );
		    buffer.append( System.getProperty( "file.separator" ) );
		    buffer.append( nm );

		    File	asadmin = new File( buffer.toString() );

		    if( asadmin.exists() ) {
			asadminPath = asadmin.getAbsolutePath();

		        return( true );
		    }
		}

		return( false );
    }
    
    protected boolean checkVersion(Hashtable table)
    {
    	String	uName = null;
    	String	pwd = null;
    	String	adPort = null;

		Object	obj = null;

		try {
		    uName = (String)table.get( "user" );
		    pwd = (String)table.get( "password" );
		    adPort = (String)table.get( "adminport" );
		    String	serverName = (String)table.get( "server" );
		    rootDirName = (String)table.get( "appserverdir" );

		    options = new String[] {
			"--user", uName,
			"--password", pwd,
			"--host", targetHost,
			"--port", adPort };

		    // The result is not used; the call is made so that asadminPath is found before the
		    // version command is built.
		    if( !(verifyServerName( serverName )) ) {
		    }

		    ArrayList    buffer = new ArrayList( Arrays.asList( os_specific_option ) );

		    buffer.add( asadminPath );
		    buffer.add( "version" );
		    buffer.addAll( Arrays.asList( options ) );

	    	    ArrayList result = EgUtilities.createInstance().getExecOutputLines( (String[])buffer.toArray( new String[0] ) );

		    if( (result == null) || (result.size() < 2) ) {
			return( false );
		    }

		    ArrayList tmpList = ( ArrayList )result.get( 0 );

		    if( (tmpList == null) || (tmpList.size() == 0) ) {
		        return( false );
		    }

		    String tmp = null;	// temporary storage

	    	    for( int i = 0, size = tmpList.size(); i < size; i++ ) {
		    	tmp = ( String )tmpList.get( i );

		    	 // ignore any warning messages
		    	if( tmp.indexOf( "WARNING:" ) > -1 ) {
			    	continue;
		    	}

		    	// The version is the last whitespace-separated word, and its part before the first
		    	// dot is compared: "8.2" gives 8.0 and returns true, while "7.1" moves on to the
		    	// next line. A non-numeric word throws and ends in false.
		    	StringTokenizer st = new StringTokenizer( tmp );

		    	// the version number is the last word of the line
		    	while(st.hasMoreTokens())
		    	{
		    		tmp = st.nextToken();
		    	}

		    	st = new StringTokenizer( tmp, "." );

			    if( Double.parseDouble( st.nextToken() ) >= 8.0 ) {
			    return true;
			    }
	        	}
		}
		catch( Exception e ) {
	    	    e.printStackTrace();
		}

		return( false );
    }
}
