/*
 * Reads every datafile of an Oracle database, joined with its tablespace, and reports two measures
 * per file: a status code and an access-mode code. The constructor reads the connection and
 * display parameters, turns "NULL" and "none" placeholders into empty values, and builds the two
 * lookup lists whose positions are the codes. computeMeasures opens a connection through
 * ConnectionManager and runs one query. For each row it builds a display name of the form
 * tablespace:path and shortens it according to the local operating system and the
 * show_datafile_path flag. It then maps status and mode through statusCheck and access_modeCheck
 * and passes both codes to addNewMeasure.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

/**
 *
 * Detects file status ( Online/Offline,System,Recovery)<br>
 * file access mode ( Disabled/Read Only/Read Write)
 *
 *
 */
public class OraRacDBFileStTest extends GenericTest
{
	/**
	 * Each datafile gets two measures, added in the order status code, then access-mode code.
	 */
	private static final int dbMeasureCount = 2;
	private String orclSID = "";
	private String user = "";
	private String password = "";
	/**
	 * Shared by all instances and filled once from EgTesterInfo; sync0 is the lock object used
	 * while filling it.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private ArrayList measureList;
	private ArrayList statusArrayList;
	private ArrayList modeArrayList;
	private boolean debugFlag = false;
	public String sys_OS = "";
	/**
	 * When true, the full file path stays in the measure name and is cut down only past 128
	 * characters; when false, the directory part is dropped.
	 */
	private boolean location ;
	/**
	 * Stays true only when a usable service name is given; this flag and the SID both go to
	 * ConnectionManager.
	 */
	private boolean service=true;
    private String serviceName = "";

	public OraRacDBFileStTest( String[] args )
	{
		super(args) ;

		setMeasureCount(dbMeasureCount);
		user = getValueForParam("username");
    	password = getValueForParam("password");
        orclSID  = getValueForParam("orasid") ;
        serviceName = getValueForParam("servicename");

        String str = getValueForParam("debug");
        if( str != null &&
            ( str.trim().equalsIgnoreCase("true") 	||
              str.trim().equalsIgnoreCase("yes") 	))
                debugFlag = true;

		// A missing parameter, or the placeholder "NULL" or "none" in any case, becomes the empty
		// string, so later code works with an empty value instead of null.
		if(	orclSID == null ||
			orclSID.equalsIgnoreCase("NULL")	||
			orclSID.equalsIgnoreCase("none") 	)orclSID = "";

		if( user == null ||
			user.equalsIgnoreCase("NULL")	||
			user.equalsIgnoreCase("none") 	) user = "";

		if( password == null 					||
			password.equalsIgnoreCase("NULL")	||
			password.equalsIgnoreCase("none") 	) password = "";


        // An empty service name also clears the flag, a case the SID, user and password checks
        // above do not test.
        if( serviceName == null                     ||
            serviceName.equalsIgnoreCase("NULL")    ||
            serviceName.equalsIgnoreCase("none")    ||
            serviceName.length() == 0               ) service = false;

        String show_path = getValueForParam("show_datafile_path");
        if( show_path != null &&
            ( show_path.trim().equalsIgnoreCase("true") 	||
              show_path.trim().equalsIgnoreCase("yes") 	))
            location = true;
        else
            location = false;

		// Double-checked locking: the outer test skips the lock once the separator is set, and the
		// inner test keeps a thread that waited on the lock from fetching it a second time.
		if( fieldSep.length() == 0 )
		{
			synchronized( sync0 )
			{
				if( fieldSep.length() == 0 )
				{
					EgTesterInfo egInfo = new EgTesterInfo("agent");
					fieldSep = egInfo.getDDSeparator1();
				}
			}
		}

		// The position of a value in this list is its status code: OFFLINE 0, SYSTEM 1, ONLINE 2,
		// RECOVER 3; statusCheck gives 4 to anything else.
		statusArrayList = new ArrayList();
		statusArrayList.add("OFFLINE");
		statusArrayList.add("SYSTEM");
		statusArrayList.add("ONLINE");
		statusArrayList.add("RECOVER");

		// Same scheme for the access mode: DISABLED 0, READ ONLY 1, READ WRITE 2, and 3 for any
		// other value.
		modeArrayList = new ArrayList();
		modeArrayList.add("DISABLED");
		modeArrayList.add("READ ONLY");
		modeArrayList.add("READ WRITE");
		// The operating system of the machine running this test, not of the database host, decides
		// which path separators are handled below.
		sys_OS =  System.getProperty("os.name").toUpperCase();
    }

	public void computeMeasures(java.util.Hashtable previousMeasures)
	{
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String fileid = "";
		String f_name = "";
		String f_state = "";
		String f_mode = "";
		String f_location = "";
		String tbs_name="";
		String sQuery;

        // Joins v$datafile with dba_data_files on the file number so each row carries its
        // tablespace name; the columns are read by position below.
        sQuery =  "select a.file#, a.name,a.status, a.enabled as access_mode,b.tablespace_name from v$datafile a, dba_data_files b where a.file#=b.file_id ";

		//Connecting to the target machine
        System.out.println("OraRacDBFileStTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
		// When no connection can be made, the method returns without adding any measure.
		conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, orclSID,service,serviceName, user, password, debugFlag);
		if( conn == null )
		{
            System.out.println("OraRacDBFileStTest connection is null targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			return;
		}
        System.out.println("OraRacDBFileStTest connection is established targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
		try
		{
			stmt = conn.createStatement();
		}
		catch( Exception ex )
		{
			logToErrorFile("Error : ", "OraRacDBFileStTest ", " Failed to create Statement ");
			ex.printStackTrace();
			return;
		}
        System.out.println("OraRacDBFileStTest statement is created targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
        try
		{
            System.out.println("OraRacDBFileStTest before excuting query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
            rs = stmt.executeQuery(sQuery);
            System.out.println("OraRacDBFileStTest after excuting query targetHost:"+targetHost+" CurrentTime:"+new java.util.Date());
			while ( rs.next() )
			{
				fileid  = (rs.getString(1)).trim();
				f_name  = (rs.getString(2)).trim();
				f_state = (rs.getString(3)).trim().toUpperCase();
				f_mode = (rs.getString(4)).trim().toUpperCase();
			    tbs_name = rs.getString(5);
                int tablespace_length = tbs_name.length();
                // The measure name starts as the tablespace, a colon, then the full file path;
                // tablespace_length marks where the colon and path begin.
                String temp_fname = tbs_name+":"+f_name;

				if (sys_OS.trim().startsWith("WIN"))
				{
					// backslashes are turned into slashes before the file name is located
                	String tokenized_fname = myTokenizer(temp_fname,"\\");
                    if ( !location )
                    {
                        int temp_fname_length = tokenized_fname.length();
                        // The end index works out to lastIndexOf('/')+1, so f_location runs from
                        // the colon after the tablespace through the last slash. Example:
                        // USERS:C:/ora/users01.dbf gives :C:/ora/, and the replace below yields
                        // USERS:users01.dbf.
                        f_location = tokenized_fname.substring(tablespace_length,temp_fname_length-(tokenized_fname.length()- tokenized_fname.lastIndexOf('/') )+1);
                        temp_fname = findAndReplaceString(tokenized_fname,f_location,":");
                    }
                    else
					{
						if(tokenized_fname.length() > 128) /*Total no of characters in the DD title must be smaller than or equal to 128*/
						{
							// Cuts tot_dds characters just before the last slash and puts three
							// dots there, so the name ends at 127 characters. Example: a
							// 140-character name loses 16 characters and gains 3.
							int tot_dds = tokenized_fname.length() - 124;
							int slash_idx = tokenized_fname.lastIndexOf('/');
							int str_idx = slash_idx - tot_dds;
							f_location=tokenized_fname.substring(str_idx,slash_idx);
							temp_fname = findAndReplaceString(tokenized_fname,f_location,"...");
							// Turns the slashes back into backslashes for the Windows-style name.
							temp_fname = myTokenizer(temp_fname,"/") ;
						}
					}
				}
				else
				{
					if ( !location )
                    {
					    // Same cut as the Windows branch, but the later of the last slash and the
					    // last backslash ends the directory part. Example:
					    // DATA:/u01/oradata/data01.dbf gives f_location :/u01/oradata/ and becomes
					    // DATA:data01.dbf.
					    f_location = temp_fname.substring(tablespace_length,temp_fname.length()-(temp_fname.length()- Math.max(temp_fname.lastIndexOf('/'), temp_fname.lastIndexOf('\\')) )+1);
					    temp_fname = findAndReplaceString(temp_fname,f_location,":");
                    }
                    else
					{
						if(temp_fname.length() > 128) /*Total no of characters in DD title must be less or equal to 128*/
						{
							int tot_dds = temp_fname.length() - 124;
							int slash_idx = Math.max(temp_fname.lastIndexOf('/'), temp_fname.lastIndexOf('\\'));
							int str_idx = slash_idx - tot_dds;
							f_location=temp_fname.substring(str_idx,slash_idx);
							temp_fname = findAndReplaceString(temp_fname,f_location,"...");

						}
					}
				}
				// A fresh list for each row, since addNewMeasure receives this list for the
				// current name.
				measureList = new ArrayList();
				int statusIndicator 	= statusCheck(f_state);
				int tablespaceMode 		= access_modeCheck(f_mode);
				measureList.add(new Double(statusIndicator));
				measureList.add(new Double(tablespaceMode));
				// In debug mode the codes are still worked out and printed by the check methods,
				// but no measure is added.
				if (!debugFlag)
				{
					addNewMeasure( temp_fname, measureList );
				}
			}
			/*close opened resultset, statement, connection etc (if opened)*/
			closeRs(rs);
			closeStmt(stmt);
			closeConn(conn);
		}
		catch( Exception ex )
		{
			logToErrorFile("Error :", " OraRacDBFileStTest execute query ", ex.toString());
			ex.printStackTrace();
			return;
		}
		finally
		{
			// Runs on every path out of the try, including the return from the catch; the close
			// helpers catch their own exceptions.
			if (rs != null) 	closeRs(rs);
			if (stmt != null)	closeStmt(stmt);
			if (conn != null)	closeConn(conn);
		}
	}

	/**
    For processing the Status value
    @param s_status the status value from the RDBMS view v$datafile.status
    returns Status indicator value
    */
	private int statusCheck(String s_status)
    {
		// indexOf compares with equals, so the caller's trimming and upper-casing matter. Example:
		// "online" from the view becomes ONLINE and maps to 2, while a text not in the list, such
		// as RECOVERING, maps to 4.
		int statusIndicator = statusArrayList.indexOf(s_status);
     	if(statusIndicator == -1)
		{       /**Not the correct value*/
			statusIndicator = 4;
		}
		else if(statusIndicator <= -1 || statusIndicator > 3)
		{
			statusIndicator = 4;
		}
        if(debugFlag)System.out.println("[OraRacDBFileStTest] Oracle DBF Status value is   :"+statusIndicator ) ;
        return statusIndicator;
    }
	/**
    For processing the Access Mode value
    @param s_mode the access_mode value from the RDBMS view v$datafile.enabled
    returns the Access Mode indicator value
    */
	private int access_modeCheck(String s_mode)
    {
		// Example: READ WRITE maps to 2; a value not in the list, including an empty string, maps
		// to 3.
		int tablespaceMode = modeArrayList.indexOf(s_mode);
     	if(tablespaceMode == -1)
		{       /**Not the correct value*/
			tablespaceMode = 3;
		}
		else if(tablespaceMode <= -1 || tablespaceMode > 2)
		{
			tablespaceMode = 3;
		}
        if(debugFlag)System.out.println("[OraRacDBFileStTest] oracle DBF Access Mode Value is     :"+tablespaceMode ) ;

		return tablespaceMode;
    }

	///////////////////low level utils/////////////////////

	private void closeRs(ResultSet rs)
    {
        try
        {
			// Exceptions on close are swallowed without output, unlike the two helpers below,
			// which print them.
			if( rs != null )
           	{
        	   	rs.close();
               	rs = null;
			}
		}
        catch( Exception ex )
        {
        }
    }

    private void closeStmt( Statement stmt )
	{
		try
		{
            if( stmt != null )
            {
            	stmt.close();
               	stmt = null;
            }
		}
		catch( Exception exception )
		{
			exception.printStackTrace();
		}
		catch( Throwable allExcptions )
		{
			allExcptions.printStackTrace();
		}
	}

	private void closeConn( Connection conn )
	{
	   	try
	   	{
        	if( conn != null )
            {
                conn.close();
                conn = null;
			}
		}
		catch( Exception exception )
		{
			exception.printStackTrace();
		}
		catch( Throwable allExcptions )
		{
			allExcptions.printStackTrace();
		}
	}


    /**
     * Replaces every non-overlapping occurrence of oldStr, scanning left to right. Example:
     * ("a-b-c", "-", "+") gives "a+b+c".
     */
    private String findAndReplaceString( String str, String oldStr, String newStr )
	{
		StringBuffer buf = new StringBuffer();
		while( str.indexOf(oldStr) > -1 )
		{
			buf.append(str.substring(0, str.indexOf(oldStr)) + newStr);
			str = str.substring(str.indexOf(oldStr)+oldStr.length(), str.length());
		}
		if ( str.length() > 0 ) buf.append(str);
		return buf.toString();
	}

	/**
	 * Replaces every delim with a backslash when delim is "/", otherwise with a slash.
	 */
	private static String myTokenizer(String name , String delim )
	{
		// Walks each occurrence of delim and appends the text before it plus the other separator.
		// Example: C:\ora\f.dbf with a backslash delim gives C:/ora/f.dbf; null or empty input
		// gives an empty string.
		StringBuffer buffer = new StringBuffer();
		if(name == null || name.length() == 0)
		{
			return "";
		}
		else
		{
			int i = 0;
			int pos = name.indexOf(delim);
			int skiplen = ( delim.length());
			if ( delim.equals("/"))
			{
				while (pos >= 0)
				{
					String sd = name.substring(i, pos);
					sd = sd + "\\";
					buffer.append(sd);
					i = pos+skiplen;
					pos = name.indexOf(delim, i);
				}
				buffer.append(name.substring(i));
			}
			else
			{
				while (pos >= 0)
				{
					String sd = name.substring(i, pos);
					sd =sd + "/";
					buffer.append(sd);
					i = pos+skiplen;
					pos = name.indexOf(delim, i);
				}
				buffer.append(name.substring(i));
			}
            return buffer.toString();
		}
	}

	public static void main(String[] args)
	{
		//create an instance of OraRacDBFileStTest
		OraRacDBFileStTest myTest = new OraRacDBFileStTest(args);
		//call the computeMeasures method
		myTest.computeMeasures(new java.util.Hashtable());
	}
}
