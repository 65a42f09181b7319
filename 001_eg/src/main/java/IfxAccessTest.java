/*
 * Samples the server-wide counters in sysprofile once per call and reports three derived values: a
 * sequential-scan rate, the percentage of sorts done in memory, and a disk-sort rate. Each call
 * opens its own connection through InformixDbHelper and closes it before returning. Raw counters
 * are kept in prev_values between calls, so every value is the difference from the previous call.
 * The first successful call reports only -1 placeholders.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxAccessTest extends GenericTest
{

	/**
	 * Three measures are reported in a fixed order: scan rate, in-memory sort percentage,
	 * disk-sort rate.
	 */
	private static final int i_measureCount=3;
	/**
	 * Raw counters from the last successful read: [0] seqscans, [1] totalsorts, [2] memsorts, [3]
	 * disksorts.
	 */
	private double []  prev_values = new double[4]; // to store previous snapshot values

	public String instance ; 
	public String user ;
	public String pwd = "";
	public String dblocale ;
	public String clientlocale = "none" ;


	private boolean isFirstTime = true;

	public IfxAccessTest ( String [] args)
	{
		super(args);
		setMeasureCount(i_measureCount);
		instance = getValueForParam("instance");
		user = getValueForParam("user");
		pwd = getValueForParam("password");
		dblocale = getValueForParam("dblocale");
		clientlocale = getValueForParam("clientlocale");  

		// Absent locale parameters become the literal "none" before they reach the helper.
		if ( dblocale == null ) dblocale = "none";
		if ( clientlocale == null ) clientlocale = "none"; 
	}

	public void computeMeasures(Hashtable params)
	{
		String cmd = "select * from sysprofile";
		Statement stmt = null ;
		ResultSet rs = null ;

		double seqscans = -1;
		double totalsorts = -1;
		double memsorts = -1;
		double disksorts = -1;

		double seqRate = -1, memSortPct = 100, diskSortRate = -1;
		InformixDbHelper helper = new InformixDbHelper( targetHost, portNo, instance, user, pwd, dblocale, clientlocale );
		Connection conn = helper.getConnection();

		if ( conn == null )
		{
			System.out.println("Informix database connection is null");
			return ;
		}

		try
		{ 
			stmt = conn.createStatement();
			rs = stmt.executeQuery(cmd);
			// Rows naming none of the four counters are skipped, and a counter with no row keeps
			// -1.
			while( rs.next() )
			{
				String name = rs.getString(1).trim() ;

				if ( name.equals("seqscans") ) 
				{
					seqscans = rs.getDouble(2);
				}
				else if ( name.equals("totalsorts") )
				{
					totalsorts = rs.getDouble(2);
				}
				else if ( name.equals("memsorts") )
				{
					memsorts = rs.getDouble(2);
				}
				else if ( name.equals("disksorts") )
				{
					disksorts = rs.getDouble(2);
				}
			}

			ArrayList measures = new ArrayList(i_measureCount);

			// There is no earlier snapshot to subtract from, so all three slots get -1.
			if ( isFirstTime == true ) 
			{
				for ( int i = 0; i< i_measureCount; i++ ) 
					measures.add(new Double(-1));
			} else 
			{
				double totalSortsDelta;

				if ( timeSinceLastTest > 0 )
				{
					// Example: seqscans going from 1000 to 1600 with timeSinceLastTest 60 gives
					// 600 / 60 = 10.
					seqRate = (seqscans - prev_values[0]) / timeSinceLastTest;
					totalSortsDelta = totalsorts - prev_values[1];
					// If no sorts happened since the last call, memSortPct keeps its default of
					// 100 instead of dividing by zero.
					if ( totalSortsDelta > 0 )
						memSortPct = 100 * (memsorts - prev_values[2]) / totalSortsDelta;
					diskSortRate = (disksorts - prev_values[3]) / timeSinceLastTest;
				} 

				// A negative result, for example from a counter that went down, is reported as -1.
				if ( seqRate < 0 ) seqRate = -1;
				if ( memSortPct < 0 ) memSortPct = -1;
				if ( diskSortRate < 0 ) diskSortRate = -1;

				measures.add(new Double(seqRate));
				measures.add(new Double(memSortPct));
				measures.add(new Double(diskSortRate));
			}

			// The snapshot is saved on every successful read, including the first, so the next
			// call's deltas start from here.
			prev_values[0]=seqscans;
			prev_values[1]=totalsorts;
			prev_values[2]=memsorts;
			prev_values[3]=disksorts;

			addNewMeasure(measures);
			if ( isFirstTime == true ) isFirstTime = false;

		} catch ( Exception e )
		{
			e.printStackTrace();
		} finally
		{
			helper.closeRs(rs);
			helper.closeStmt(stmt);
		}
		
		helper.closeConn(conn);
		return ;
	}
}
