/*
 * Counts tablespaces whose extent management is not LOCAL and stores that count as the test's
 * single output field. The constructor parses command-line flags into the connection fields.
 * executeTest then connects, runs the count query and publishes the result sets.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class OraTsParamsTest extends EgTest
{
    public String oraSid;
    public String userName;
    public String userPasswd;
    private String queryStmt;
    
    private int nonLocallyManagedIndex = 0;
    private String index;
    
    private double defValue = -1.0;
    
    public static void main(String[] argv)
    {
    }
    
    
    public OraTsParamsTest(String[] argv)
    {
	super(argv);
	numOutputFields = 1;
	
	// argv[0] must be -host and argv[1] the host name; otherwise usage is printed and the process
	// exits.
	if (argv.length < 2 || (!argv[0].equalsIgnoreCase("-host")) ) {
	    System.err.println ("Usage: OraTSParamsTest " + 
	    "-host <hostName> -port <portNo> -sid <sidName> -user <userName> " + 
	    "-password <passwd>");
	    System.exit(-1);
	}
	
	targetHost = new String(argv[1]);	
	// Used unless a -port flag follows.
	portNo = new String("1521");

	// Parse the remaining arguments
	if ( argv.length > 2 ){
	    // Flags match case-insensitively and each consumes the next argument; unrecognised flags
	    // are ignored, and -info is a synonym for -sid that also sets the inherited sid.
	    for (int i = 2; i < argv.length; i++) {
		if ( argv[i].equalsIgnoreCase("-port")) {
		    if(++i >= argv.length) {
			System.err.println ("Usage: OraTSParamsTest " + 
			"-host <hostName> -port <portNo> -sid <sidName> -user <userName> " + 
			"-password <passwd>");
			return;
		    }
		    portNo = new String(argv[i]);
		} else if ( argv[i].equalsIgnoreCase("-sid") || 
		argv[i].equalsIgnoreCase("-info")) {
		    if(++i >= argv.length) {
			System.err.println ("Usage: OraTSParamsTest " + 
			"-host <hostName> -port <portNo> -sid <sidName> -user <userName> " + 
			"-password <passwd>");
			return;
		    }
		    oraSid = new String(argv[i]);
		    sid = oraSid;
		} else if ( argv[i].equalsIgnoreCase("-user") ) {
		    if(++i >= argv.length) {
			System.err.println ("Usage: OraTSParamsTest " + 
				"-host <hostName> -port <portNo> -sid <sidName> " + 
				"-user <userName> -password <passwd>");
			return;
		    }
		    userName = new String(argv[i]);
		} else if ( argv[i].equalsIgnoreCase("-password") ) {
		    if(++i >= argv.length) {
			System.err.println ("Usage: OraTSParamsTest " + 
				"-host <hostName> -port <portNo> -sid <sidName> " + 
				"-user <userName> -password <passwd>");
			return;
		    }
		    userPasswd = new String(argv[i]);
		}
	    }
	}

	// Passive tests use -5 as the default value.
	if ( isPassive ) {
	    defValue= -5;
	}
	
	queryStmt = "SELECT COUNT(*) FROM DBA_TABLESPACES WHERE EXTENT_MANAGEMENT <> 'LOCAL'";
    }
    
    
    public boolean executeTest()
    {
	initTest();
	Connection conn = null;
	ResultSet rs = null;
	
	try {
	    conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid,
	    userName, userPasswd, debug);
	    // In passive mode a missing connection still publishes the result sets and counts as a
	    // successful run; otherwise the run fails.
	    if(conn == null)  {
		logToErrorFile( "ERROR" , entity, "Oracle connection  is null for host " + targetHost );
		
		if ( isPassive ) {
		    updateAllResultSets();
		    return true;
		} else
		    return false;
	    }
	    
	    Statement stmt = conn.createStatement();	
	    rs = stmt.executeQuery(queryStmt);
	    
	    double numVal;
	    // COUNT returns one row, so one value goes to output field 0 under a key built from site
	    // name, SID and separators.
	    while (rs.next()) {
		numVal = rs.getDouble(1);
		
		index = new String(siteName+siteAndInfoSeparator+oraSid+configInfo.infoFieldSeparator);
		
		addValueToResultSet(index,nonLocallyManagedIndex,numVal);
	    }
	    
	    rs.close();
	    stmt.close();
	    conn.close();
	    updateAllResultSets(true);
	    return true;
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    try {
		conn.close();
	    } catch (Exception e2) {}
	    
	    updateAllResultSets();
	    errorMsg = new String("Exception while executing OraTSParamsTest for target: "+ targetHost);
	    return false;
	} finally {
	    try {
		if (conn != null) {
		    conn.close();
		}
	    } catch (Exception e2) {}
	}	
    }
}
