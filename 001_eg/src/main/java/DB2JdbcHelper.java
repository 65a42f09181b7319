/*
 * Builds DB2 JDBC connections from the host, port, database name and credentials given at
 * construction, closes connections, statements and result sets, and picks snapshot table-function
 * SQL text from the server version read out of connection metadata. Callers get a Connection from
 * getConnection, pass it to the snapshot helpers to build query text, then release resources with
 * the close methods. None of the methods throw. Each failure is caught and printed with
 * printStackTrace, and the connect and close methods also print a class-prefixed line when the
 * debug flag is set.
 */
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB2JdbcHelper
{
    /**
     * The driver class is loaded by name before every connect so that DriverManager has the DB2
     * driver registered when the URL is resolved.
     */
    private static final String m_sDriverClass = "com.ibm.db2.jcc.DB2Driver";
    private static final String m_sURLPrefix = "jdbc:db2://";
    final private static String m_sClassName = "DB2JdbcHelper";

    private String m_sHost;
    private String m_sPort;
    private String m_sUserName;
    private String m_sPassword;
    private String m_sDatabaseName;
    /**
     * Starts true and no method here changes it, so the extra console lines are printed alongside
     * every stack trace.
     */
    private boolean m_bDebug = true;

    public DB2JdbcHelper( String sHost, String sPort, 
        String sUserName, String sPassword, String sDatabaseName )
    {
        m_sHost = sHost;
        m_sPort = sPort;
        m_sUserName = sUserName;
        m_sPassword = sPassword;
        m_sDatabaseName = sDatabaseName;
    }

    public Connection getConnection( )
    {
        Connection conn = null;

        String sURL = new StringBuffer(m_sURLPrefix).append(m_sHost).
            append(":").append(m_sPort).append("/").
            append(m_sDatabaseName).toString();

        // Any failure below leaves conn null, so callers must check the returned value for null
        // rather than expect an exception.
        try
        {
            //load JDBC Driver
            Class.forName( m_sDriverClass );

            //connect to the database
            conn = DriverManager.getConnection( sURL, 
                m_sUserName, m_sPassword );
        }
        catch( ClassNotFoundException clsNotF ) 
        {
            clsNotF.printStackTrace();
            if( m_bDebug ) 
            {
                System.out.println( 
                    new StringBuffer( )
                        .append( m_sClassName )
                        .append( ": Could not load DB2 JDBC driver ")
                        .append( clsNotF )
                        .toString( ) );
            }
        }
        catch( SQLException sqlexc ) 
        {
            sqlexc.printStackTrace();
            if( m_bDebug ) 
            {
                System.out.println( 
                    new StringBuffer( )
                        .append( m_sClassName )
                        .append( ": SQL Exception " )
                        .append( sqlexc )
                        .toString( ) );
            }
        }
        catch( Exception exc )
        {
            // Catches anything that is neither a missing driver nor an SQLException, for example a
            // runtime error raised by the driver.
            exc.printStackTrace();
            if( m_bDebug ) 
            {
                System.out.println( 
                    new StringBuffer( )
                        .append( m_sClassName )
                        .append( ": Exception" )
                        .append( exc )
                        .toString( ) );
            }
        }

        return conn;
    }

    public void closeConnection( Connection conn )
    {
        //close the connection
        try 
        {
            // A null argument is accepted, so whatever getConnection returned, including null, can
            // be passed straight in.
            if( conn != null )
            {
                conn.close( );
            }
        }
        catch( Exception exc ) 
        {
            exc.printStackTrace();
            if( m_bDebug ) 
            {
                System.out.println( 
                    new StringBuffer( ) 
                        .append( m_sClassName )
                        .append( ": Exception while closing connection " )
                        .append( exc )
                        .toString( ) );
            }
        }
        conn = null;
    }

    public void closeStatement( Statement stmt )
    {
        //close the statement
        try 
        {
            if( stmt != null )
            {
                stmt.close( );
            }
        }
        catch( Exception exc ) 
        {
            exc.printStackTrace();
            if( m_bDebug ) 
            {
                System.out.println( 
                    new StringBuffer( ) 
                        .append( m_sClassName )
                        .append( ": Exception while closing statement " )
                        .append( exc )
                        .toString( ) );
            }
        }
        stmt = null;
    }

    public void closeResultSet( ResultSet rs )
    {
        //close the result set
        try 
        {
            if( rs != null )
            {
                rs.close( );
            }
        }
        catch( Exception exc ) 
        {
            exc.printStackTrace();
            if( m_bDebug ) 
            {
                System.out.println( 
                    new StringBuffer( ) 
                        .append( m_sClassName )
                        .append( ": Exception while closing resultset " )
                        .append( exc )
                        .toString( ) );
            }
        }
        rs = null;
    }

    public int getDb2MajorVersion( Connection rJconn )
    {
        // 8 is returned when metadata cannot be read; a null or closed rJconn raises an exception
        // that the catch below absorbs.
        int nMajorVersion = 8;
        try
        {
            DatabaseMetaData rDmd = rJconn.getMetaData();
            nMajorVersion     = rDmd.getDatabaseMajorVersion();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return nMajorVersion;
    }

    public String getDbSnapshotFunction( Connection rJconn )
    {
        // Defaults of 8.1 are kept when metadata fails, so a failed lookup yields the major-8
        // function text.
        int nMajorVersion = 8;
        int nMinorVersion = 1;
        try
        {
            DatabaseMetaData rDmd = rJconn.getMetaData();
            nMajorVersion     = rDmd.getDatabaseMajorVersion();
            nMinorVersion     = rDmd.getDatabaseMinorVersion();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        String sSnapshotFuntion = "";
        // Traced cases: major 8 gives SNAPSHOT_DATABASE, major 9 with minor 5 gives
        // SNAP_GET_DB_V95, and major 10 or above gives SNAP_GET_DB. Any major below 8 leaves the
        // empty string.
        if( 8 == nMajorVersion )
        {
            sSnapshotFuntion = "SNAPSHOT_DATABASE("+
                "cast(NULL as varchar(128)),-2)";
        }
        else if( 9 == nMajorVersion )
        {
            // The empty string between the two numbers makes them concatenate as text instead of
            // being added, so 9 and 7 produce V97 and not V16.
            sSnapshotFuntion = "SNAP_GET_DB_V"+nMajorVersion+""+
                nMinorVersion+"(CAST (NULL AS VARCHAR(128)),-2)";
        }
        else if( 9 < nMajorVersion )
        {
            sSnapshotFuntion = "SNAP_GET_DB(CAST (NULL AS VARCHAR(128)),-2)";
        }

        return sSnapshotFuntion;
    }

    public String getDbmSnapshotFunction( Connection rJconn )
    {
        int nMajorVersion = 8;
        try
        {
            DatabaseMetaData rDmd = rJconn.getMetaData();
            nMajorVersion     = rDmd.getDatabaseMajorVersion();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        String sSnapshotFuntion = "";
        // Majors below 8 match neither branch and return the empty string.
        if( 8 == nMajorVersion )
        {
            sSnapshotFuntion = "SNAPSHOT_DBM(-2)";
        }
        else if( 9 <= nMajorVersion )
        {
            sSnapshotFuntion = "SNAP_GET_DBM(-2)";
        }

        return sSnapshotFuntion;
    }

    public String getTbsSnapshotFunction( Connection rJconn )
    {
        int nMajorVersion = 8;
        try
        {
            DatabaseMetaData rDmd = rJconn.getMetaData();
            nMajorVersion     = rDmd.getDatabaseMajorVersion();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        String sSnapshotFuntion = "";
        // Only major version 8 gets function text; every other version, 9 and above included,
        // returns the empty string.
        if( 8 == nMajorVersion )
        {
            sSnapshotFuntion = "SNAPSHOT_TBS_CFG("+
                "cast(NULL as varchar(128)),-2)";
        }

        return sSnapshotFuntion;
    }
}
