/*
 * Measures, for each Oracle tablespace, the percent used and the physical read and write rates.
 * The constructor parses host, port, SID and credentials from the command line and builds the
 * query. executeTest connects with the thin JDBC driver and runs the query. For each tablespace it
 * reports percent used, plus rates derived by comparing cumulative file counters with those stored
 * on the previous run. Three parallel lists keep that state across runs, linked by position.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class OraTableSpaceTest  extends EgTest {

	private String oraSid;
	private String userName;
	private String userPasswd;
	/**
	 * Position i in each of these three lists refers to the same tablespace, so entries are added
	 * together and updated by the same index.
	 */
	private ArrayList tableSpaceNames=new ArrayList();
	private ArrayList prevPhysReads=new ArrayList();
	private ArrayList prevPhysWrites=new ArrayList();	
	private String queryStmt;
	/**
	 * Output field positions for percent used, read rate and write rate, matching numOutputFields
	 * of 3.
	 */
	private int pctUsedIndex=0;
	private int physReadRateIndex=1;
	private int physWriteRateIndex=2;
	private String index;

	public static void main(String[] args) {
		OraTableSpaceTest ob = new OraTableSpaceTest(args);
		ob.executeTest();
	}
	
	public OraTableSpaceTest(String[] args)
	{
		
		super(args);
		numOutputFields=3;

		// The first argument must be -host followed by the host name; otherwise the usage is
		// printed and the JVM exits.
		if((args.length < 2) || (!args[0].equalsIgnoreCase("-host"))) {
			System.err.println("Usage: OraTableSpaceTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
			System.exit(-1);
		}

		targetHost = new String(args[1]);
		portNo=new String("1521");

		if(args.length > 2) { //consider optional arguments
			// Each flag takes the next argument as its value; a flag with nothing after it prints
			// the usage and returns, leaving later fields unset. Unknown arguments are skipped.
			for(int i=2;i<args.length;i++) {
				if(args[i].equalsIgnoreCase("-port")) {
					i++;
					if(i >= args.length) {
						System.err.println("Usage: OraTableSpaceTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}

					portNo = new String(args[i]);
				}
				else if ((args[i].equalsIgnoreCase("-sid")) || (args[i].equalsIgnoreCase("-info")))
				{
					i++;
					if(i >= args.length) {
						System.err.println("Usage: OraTableSpaceTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}

					oraSid = new String(args[i]);
					sid=oraSid;
				}
				else if(args[i].equalsIgnoreCase("-user")) {
					i++;
					if(i >= args.length) {
						System.err.println("Usage: OraTableSpaceTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}

					userName = new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-password")) {
					i++;
					if(i >= args.length) {
						System.err.println("Usage: OraTableSpaceTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}

					userPasswd =  new String(args[i]);
				}
			}
		}                
					
		// X sums reads and writes over each tablespace's data files, and Y derives percent free
		// and used from allocated and free blocks. The outer join keeps tablespaces with no
		// free-space rows, where NVL gives 0 free and 100 used. E.g. 1000 allocated and 250 free
		// blocks give 25 free and 75 used.
		queryStmt="SELECT X.NAME,Y.PCT_FREE, Y.PCT_USED, X.PHYSICAL_READS, X.PHYSICAL_WRITES"+
			" FROM ( SELECT TS.TS#, TS.NAME, SUM(FS.PHYRDS) AS PHYSICAL_READS, SUM(FS.PHYWRTS) AS PHYSICAL_WRITES"+
			" FROM V$FILESTAT FS, V$DATAFILE DF, V$TABLESPACE TS, DBA_DATA_FILES DDF"+
			" WHERE FS.FILE#=DF.FILE# AND DDF.FILE_ID=DF.FILE# AND DDF.TABLESPACE_NAME=TS.NAME GROUP BY TS.TS#, TS.NAME"+
			" ) X,"+
			" ( SELECT TABLESPACE_NAME, NVL(100*SUM_FREE_BLOCKS/SUM_ALLOC_BLOCKS,0) AS PCT_FREE, NVL(100 - 100*SUM_FREE_BLOCKS/SUM_ALLOC_BLOCKS,100) AS PCT_USED"+
			" FROM (SELECT TABLESPACE_NAME, SUM(BLOCKS) AS SUM_ALLOC_BLOCKS FROM DBA_DATA_FILES GROUP BY TABLESPACE_NAME),"+
			" (SELECT TABLESPACE_NAME AS FS_TS_NAME, MAX(BLOCKS) AS MAX_BLOCKS, COUNT(BLOCKS) AS COUNT_BLOCKS, SUM(BLOCKS) AS SUM_FREE_BLOCKS"+
			" FROM DBA_FREE_SPACE  GROUP BY TABLESPACE_NAME)"+
			" WHERE TABLESPACE_NAME = FS_TS_NAME (+)) Y"+
			" WHERE X.NAME = Y.TABLESPACE_NAME ";
	}

	public boolean executeTest()
	{
		initTest();	
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		String tsName=null;

		try {
		    Class.forName("oracle.jdbc.driver.OracleDriver");
	
			conn=DriverManager.getConnection(new String("jdbc:oracle:thin:@"+targetHost+":"+portNo+":"+oraSid),userName,userPasswd);
			stmt=conn.createStatement();
			rs=stmt.executeQuery(queryStmt);

			double currentPhysReads;
			double currentPhysWrites;
			float pctFree;
			float pctUsed;

			while(rs.next()) {
				tsName = rs.getString(1);
				// Result key made of site, SID and tablespace name joined by the configured
				// separators.
				index = new String(siteName + siteAndInfoSeparator + oraSid+EgConfigInfo.infoFieldSeparator + tsName);
				
				pctFree = rs.getFloat(2);
				pctUsed = rs.getFloat(3);
				currentPhysReads = rs.getDouble(4);
				currentPhysWrites = rs.getDouble(5);
				
				addValueToResultSet(index, pctUsedIndex, pctUsed);

				int tsIndex=tableSpaceNames.indexOf(tsName);		

				// On first sight the counters are only stored as a baseline, and both rates are
				// reported as -1.
				if(tsIndex == -1)
				{
					tableSpaceNames.add(tsName);
					prevPhysReads.add(new Double(currentPhysReads));
					prevPhysWrites.add(new Double(currentPhysWrites));
					addValueToResultSet(index, physReadRateIndex, -1.0);
					addValueToResultSet(index, physWriteRateIndex, -1.0);
				} else {
					// A negative interval resets the baseline the same way.
					if (timeSinceLastTest < 0.0 ) {
						prevPhysReads.set(tsIndex, new Double(currentPhysReads));
						prevPhysWrites.set(tsIndex, new Double(currentPhysWrites));
						addValueToResultSet(index, physReadRateIndex, -1.0);
						addValueToResultSet(index, physWriteRateIndex, -1.0);
					} else {
						double oldPhysReads= ((Double)prevPhysReads.get(tsIndex)).doubleValue();
						double oldPhysWrites= ((Double)prevPhysWrites.get(tsIndex)).doubleValue();

						// The counters are cumulative, so the rate is the difference over the
						// interval; e.g. reads going from 1000 to 1600 with timeSinceLastTest of
						// 300 give 2.0. A counter that dropped yields a negative value, which is
						// reported as -1.
						double readDiff = currentPhysReads - oldPhysReads;
						double writeDiff = currentPhysWrites - oldPhysWrites;

						double readPerSec = readDiff/timeSinceLastTest;
						if(readPerSec < 0)
							readPerSec = -1.0;

						double writePerSec = writeDiff/timeSinceLastTest;
						if(writePerSec < 0)
							writePerSec = -1.0;
						
						addValueToResultSet(index, physReadRateIndex, readPerSec);
						addValueToResultSet(index, physWriteRateIndex, writePerSec);

						// The current counters become the baseline for the next run.
						prevPhysReads.set(tsIndex, new Double(currentPhysReads));
						prevPhysWrites.set(tsIndex, new Double(currentPhysWrites));
					}
				}
			}

			//ready to close off the database connection

			rs.close();
			stmt.close();
			conn.close();

			updateAllResultSets(true);
		}catch (Exception ee) {
			ee.printStackTrace();
			try {
				conn.close();
			}catch(Exception exx) {
			}

			// On failure the result sets are updated without the true flag, errorMsg is set and
			// false is returned.
			updateAllResultSets();
			errorMsg=new String("Exception while executing OraTableSpaceTest for target: "+targetHost);
			return false;
		} 

		return true;
	}
}
