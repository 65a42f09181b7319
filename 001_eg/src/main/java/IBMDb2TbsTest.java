/*
 * Collects tablespace space measures for each selected database on a host and reports them through
 * addNewMeasure. computeMeasures lists database names from command output (a shell script, or a
 * directory-listing command on Windows), narrows the list with the include_db and exclude_db
 * parameters, and calls getTablespaces once per database. getTablespaces opens its own connection,
 * picks a snapshot query by server version, converts page counts to megabytes and adds one measure
 * row per tablespace. The constructor reads the credentials, filters, debug flag and OS name that
 * every later call depends on.
 */
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IBMDb2TbsTest extends GenericTest
{
    private static final int MEASURES_COUNT = 5;
    private String user,password;
    private String includeDb, excludeDb;
    private String sys_OS = "";
    private String debugFlag = "";
    private static final int BYTE_TO_MB = (1024*1024);
    private EgUtilities egutil = EgUtilities.createInstance();
    /**
     * Directory holding db2GetDb.sh, which getDatabasesForOtherOs runs on non-Windows hosts.
     */
    private String scriptDir =  EgConfigInfo.homeDir+"/bin/";
    /**
     * Set from the debug parameter; when true, each step prints its lists and queries to standard
     * output.
     */
    boolean debug = false;
    /**
     * Runs the test standalone, one pass every 3000 ms, forever; an exception in a pass is printed
     * and the loop continues.
     */
    public static void main(String [] args)
    {
        IBMDb2TbsTest mtest = new IBMDb2TbsTest(args);

		while (true)
        {
			try
            {
                mtest.computeMeasures(new Hashtable());
                Thread.sleep(3000);
			}
			catch (Exception e)
			{
				System.out.println("[IBMDb2TbsTest]exception==========>"+e);
			}
		}

    }

    public IBMDb2TbsTest(String[] args)
    {
        super(args);
        isDynamicInfoTest = true;

        user = getValueForParam("user");
        password = getValueForParam("password");
        includeDb = getValueForParam("include_db");
        excludeDb = getValueForParam("exclude_db");

        // Read once here; computeMeasures only checks whether the uppercased name starts with WIN,
        // e.g. "Windows Server" becomes "WINDOWS SERVER".
        sys_OS = System.getProperty("os.name");
        debugFlag = getValueForParam("debug");

        // With no OS name the constructor stops here, so debug stays false and sys_OS stays empty,
        // which sends computeMeasures to the non-Windows listing.
        if (sys_OS == null || sys_OS.length() == 0)
        {
            logToErrorFile("Error", "IBMDb2TbsTest", "Operating System Name not Found");
            return;
        }

        sys_OS = sys_OS.trim().toUpperCase();

        // Only "true" or "yes", in any case, turn debug on; null or any other text leaves it off.
        if (debugFlag == null)
        {
            debug = false;
        }
        else if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
        {
            debug = true;
        }
        else
        {
            debug = false;
        }
    }

    public void computeMeasures(Hashtable arg0)
    {
        try
        {
			// In agentless mode the pass ends before any listing or query.
			if (meAgentless)
			{
					return;
			}

            ArrayList dbList = null;
            if(sys_OS.startsWith("WIN"))
            {
                dbList = getDatabasesForWindows();
            }
            else
            {
                dbList = getDatabasesForOtherOs();
            }
            // Null comes only from an exception inside a listing method; empty output gives an
            // empty list and the pass continues.
            if(dbList == null)
            {
                logToErrorFile("Error", "[IBMDb2TbsTest]computeMeasures", "get databases list returns null");
                return;
            }
            if(debug) System.out.println("DbList==========>"+dbList);

            ArrayList includeDbList = new ArrayList();
            ArrayList excludeDbList = new ArrayList();

            String tkn = null;
            // A null include_db or exclude_db value throws here and is logged by the outer catch.
            // Tokens are uppercased and deduplicated, so "sample,SAMPLE" yields the single entry
            // SAMPLE.
            if(!includeDb.equalsIgnoreCase("none"))
            {
                StringTokenizer includeSt = new StringTokenizer(includeDb,",");
                while(includeSt.hasMoreTokens())
                {
                    tkn = includeSt.nextToken().toUpperCase();
                    if (includeDbList.contains(tkn) == false)
                        includeDbList.add(tkn);
                }
            }
            if(!excludeDb.equalsIgnoreCase("none"))
            {
                StringTokenizer excludeSt = new StringTokenizer(excludeDb,",");
                while(excludeSt.hasMoreTokens())
                {
                    tkn = excludeSt.nextToken().toUpperCase();
                    if (excludeDbList.contains(tkn) == false)
                        excludeDbList.add(tkn);
                }
            }

            ArrayList selectedDbs = new ArrayList();
            // A non-empty include list wins outright: its names are scanned as given, even if
            // absent from dbList, and the exclude list is ignored.
            if(includeDbList != null && includeDbList.size() > 0)
            {
                selectedDbs = (ArrayList)includeDbList.clone();
            }
            else
            {
                ArrayList availableDbs = dbList;
                if(availableDbs != null)
                {
                    for( int i=0;i< availableDbs.size();i++ )
                    {
                        String aDb = (String)availableDbs.get(i);
                        // Exclude tokens were uppercased but listed names are compared as
                        // returned, so a name is dropped only when the listing gives it in that
                        // same uppercase form.
                        if(excludeDbList == null || excludeDbList.contains(aDb) == false)
                            selectedDbs.add(aDb);
                    }
                }
            }
            // selectedDbs is never null; it is empty when every listed name was excluded or the
            // listing was empty, and then the else branch scans all of dbList.
            if(selectedDbs != null && selectedDbs.size() > 0)
            {
                for(int i=0; i<selectedDbs.size(); i++)
                {
                    String aDb = (String) selectedDbs.get(i);
                    getTablespaces(aDb);
                }
            }
            else
            {
                for(int i=0; i<dbList.size(); i++)
                {
                    String aDb =(String) dbList.get(i);
                    getTablespaces(aDb);
                }
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", "[IBMDb2TbsTest]computeMeasures", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Measures one database with a fresh connection, adding one row per tablespace and closing the
     * result set, statement and connection in the finally block. Errors while reading rows are
     * printed by the inner catch, keeping rows already added; errors before the query runs are
     * logged by the outer catch.
     */
    private void getTablespaces(String aDb)
    {
        try
        {

            Connection con = null;
            Statement st = null;
            ResultSet dbRs = null;
            String query = null;
            if(debug) System.out.println("[IbmDb2TbsTest] inside getTablespaces dbname===========>"+aDb);

            DB2JdbcHelper helper = new DB2JdbcHelper(targetHost,portNo,user,password,aDb);
            con = helper.getConnection();
            if (con == null)
            {
                System.out.println("Error in getting database connection");
                return;
            }
            query = "";
            // Major version 8 queries the helper's snapshot function directly; 9 and above join
            // two snapshot table functions; below 8 the query stays empty.
            int db2VersionMajor = helper.getDb2MajorVersion(con);
            String snapshotFunctionName = helper.getTbsSnapshotFunction(con);
            if(db2VersionMajor == 8)
            {
                query = "SELECT TABLESPACE_NAME,TABLESPACE_TYPE,USABLE_PAGES,USED_PAGES,FREE_PAGES,PAGE_SIZE "+
                "FROM table("+snapshotFunctionName+") DBM";
            }
            else if (db2VersionMajor >= 9)
            {
                // The CASE maps DMS to 0 and SMS to 1 so both query shapes return a numeric
                // TABLESPACE_TYPE. Major 9 with minor 5 uses SNAP_GET_TBSP_PART, while minor 7 or
                // major 10 uses SNAP_GET_TBSP_PART_V97; rows are joined on tbsp_id.
                query = "select t.tbsp_name tablespace_name ,case when ts.tbsp_type='DMS' then 0 when ts.tbsp_type='SMS' then 1 end tablespace_type,"+
                "t.tbsp_usable_pages usable_pages,t.tbsp_used_pages used_pages,t.tbsp_free_pages free_pages,ts.tbsp_page_size page_size " +
                "from TABLE(" + ((db2VersionMajor == 9 && con.getMetaData().getDatabaseMinorVersion() < 7) ? "SNAP_GET_TBSP_PART" : "SNAP_GET_TBSP_PART_V97") + "(CAST(NULL AS VARCHAR(128)),-1)) AS T, "+
                "TABLE(SNAP_GET_TBSP_V91('')) AS TS where t.tbsp_id=ts.tbsp_id";
            }
            try
            {
                st = con.createStatement();
                if(debug) System.out.println("query==========>"+query);
                dbRs = st.executeQuery(query);

                while(dbRs.next())
                {
                    double usableSpace = dbRs.getDouble("USABLE_PAGES");
                    double usedSpace = dbRs.getDouble("USED_PAGES");
                    double freeSpace = dbRs.getDouble("FREE_PAGES");
                    double pageSize = dbRs.getDouble("PAGE_SIZE");
                    String tablespaceName = dbRs.getString("TABLESPACE_NAME");
                    // Measure name joins database and tablespace with an underscore, e.g. SAMPLE
                    // and USERSPACE1 give SAMPLE_USERSPACE1.
                    String tbsName = aDb+"_"+tablespaceName;
                    int tbsType = dbRs.getInt("TABLESPACE_TYPE");

                    // Pages times page size in bytes, over 1048576: 25600 usable pages of 4096
                    // bytes are 104857600 bytes, so totalSpace is 100.0.
                    double totalSpace = usableSpace * pageSize/(BYTE_TO_MB);
                    double usedSpaceMB = usedSpace * pageSize/(BYTE_TO_MB);
                    double freeSpaceMB = freeSpace * pageSize/(BYTE_TO_MB);

                    // Stays -5 for every non-DMS tablespace and for a DMS one with zero usable
                    // megabytes, where no percentage is computed.
                    double freePercent = -5;

                    // check the type to find whether it is DMS or not
                    if (tbsType == 0) // DMS
                    {
                        if (totalSpace > 0)
                        {
                            // Continuing the example, 6400 free pages of 4096 bytes give 25 MB, so
                            // freePercent is 25 / 100 * 100 = 25.
                            freePercent = (freeSpaceMB/totalSpace)*100;
                        }
                    }

                    // Values go in a fixed order: type, total MB, used MB, free MB, free percent.
                    ArrayList msrValues = new ArrayList(MEASURES_COUNT);
                    msrValues.add(new Double(tbsType));
                    msrValues.add(new Double(totalSpace));
                    msrValues.add(new Double(usedSpaceMB));
                    msrValues.add(new Double(freeSpaceMB));
                    msrValues.add(new Double(freePercent));

                    if(debug)
                        System.out.println("[IBMDb2TbsTest]===info===>"+tbsName+"==Measures===>"+msrValues);
                    addNewMeasure(tbsName, msrValues);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closed in the order result set, statement, connection; the helper receives null
                // for any resource that was never created.
                helper.closeResultSet(dbRs);
                helper.closeStatement(st);
                helper.closeConnection(con);
            }
        }
        catch(Exception e)
        {
            logToErrorFile("Error", "[IBMDb2TbsTest]getTablespaces", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Runs db2GetDb.sh and collects database names from its output, taking the first element of
     * getExecOutputLines' result as the list of lines. Returns an empty list for no output and
     * null on any exception, e.g. a "Database name" line with no '=', where the second nextToken
     * throws.
     */
    private ArrayList getDatabasesForOtherOs()
    {
        try
        {
            ArrayList specifiedDbs  = new ArrayList();

            String cmd = scriptDir+"db2GetDb.sh";
            ArrayList AL2 = egutil.getExecOutputLines(cmd);
            if(debug) System.out.println("[getDatabasesForOtherOs]AL2 ==========>"+AL2);
            if(AL2 == null || AL2.size() < 1)
                return specifiedDbs;

            ArrayList out = (ArrayList) AL2.get(0);
            if(debug) System.out.println("[getDatabasesForOtherOs]out ==========>"+out);
            String tkn = "";
            for( int i=0;i< out.size();i++ )
            {
                String line = (String)out.get(i);
                // A line like "Database name = testdb" yields the token after the first '=',
                // trimmed to testdb, and each name is added only once.
                if (line.trim().startsWith("Database name") )
                {
                    StringTokenizer db = new StringTokenizer(line,"=");
                    if (db.hasMoreTokens())
                    {
                        //Database name                    = testdb
                        tkn = db.nextToken();
                        tkn = db.nextToken();

                        tkn = tkn.trim();
                        if(specifiedDbs.contains(tkn) == false)
                            specifiedDbs.add(tkn);
                    }
                }
            }
            return specifiedDbs;
        }
        catch(Exception e)
        {
            logToErrorFile("Error", "[IBMDb2TbsTest]getDatabasesForOtherOs", e.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same parsing as getDatabasesForOtherOs, but the lines come from the database directory
     * listing run through the Windows command shell.
     */
    private ArrayList getDatabasesForWindows()
    {
        try
        {
            ArrayList specifiedDbs  = new ArrayList();

            String cmd = "db2cmd -c -w -i db2 \"list database directory\" ";
            ArrayList AL2 = egutil.getExecOutputLines(cmd);
            if(debug) System.out.println("AL2 ==========>"+AL2);
            if(AL2 == null || AL2.size() < 1)
                return specifiedDbs;

            ArrayList out = (ArrayList) AL2.get(0);
            if(debug) System.out.println("[IBMDb2TbsTEst]out=========>"+out);
            String tkn = "";
            for( int i=0;i< out.size();i++ )
            {
                String line = (String)out.get(i);
                if (line.trim().startsWith("Database name") )
                {
                    StringTokenizer db = new StringTokenizer(line,"=");
                    if (db.hasMoreTokens())
                    {
                        //Database name                    = testdb
                        tkn = db.nextToken();
                        tkn = db.nextToken();

                        tkn = tkn.trim();
                        if(specifiedDbs.contains(tkn) == false)
                            specifiedDbs.add(tkn);
                    }
                }
            }
            return specifiedDbs;
        }
        catch(Exception e)
        {
            logToErrorFile("Error", "[IBMDb2TbsTest]getDatabasesForWindows", e.toString());
            e.printStackTrace();
        }
        return null;
    }
}
