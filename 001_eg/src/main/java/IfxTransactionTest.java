/*
 * Samples the Informix commit and rollback counters and the summed long-transaction count from
 * sysmaster on each computeMeasures call. It reports three measures: commits per second, rollbacks
 * per second and long transactions. Rates come from the difference against the readings saved in
 * prev_values on the previous call, divided by timeSinceLastTest. The first successful call only
 * records a baseline and reports -1 for both rates.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxTransactionTest extends GenericTest
{
	private static final int i_measureCount = 3; 
	/**
	 * Index 0 holds the last commit count and index 1 the last rollback count.
	 */
	private double prev_values[] = new double[2];
	private String instance;
	private String user;
	private String pwd = "";
	private boolean isFirstTime = true;
	public String dblocale;
	public String clientlocale = "none";
	
	public IfxTransactionTest(String csvArg[])
	{
		super(csvArg);
		setMeasureCount(i_measureCount);
		
		instance  = getValueForParam("instance"); 
		user      = getValueForParam("user");
		pwd       = getValueForParam("password");
		dblocale  = getValueForParam("dblocale");
		clientlocale = getValueForParam("clientlocale");
		if(dblocale == null)
			dblocale = "none";
		if(clientlocale == null)
			clientlocale = "none";
	}

	public void computeMeasures(Hashtable params)
	{
		String query = "SELECT * FROM sysprofile WHERE name='iscommits' OR name='isrollbacks'";
		String query2 = "SELECT SUM(longtxs) FROM syssesprof";
		Statement stmt=null; 
		ResultSet rs =null;
		// longtxs stays -1 when the second query fails or returns no row, and each rate stays -1
		// until a baseline exists.
		double commits = 0, rollbacks = 0, longtxs = -1; 
		double commits_per_sec = -1, rollbacks_per_sec = -1; 
		
		InformixDbHelper dbHelper = new InformixDbHelper(targetHost,portNo,instance,user,pwd,dblocale,clientlocale);
		Connection connection = dbHelper.getConnection();
		// A failed connection adds no measures for this run and leaves the baseline untouched.
		if(connection == null)
		{
			System.out.println("Informix database connection is null");
			return;
		}
		
		try
		{
			stmt = connection.createStatement();
			
			try
			{
				rs = stmt.executeQuery(query);
				while(rs.next())
				{
					String name = rs.getString(1).trim();
					if(name.equals("iscommits"))
					{
						commits = rs.getDouble(2);
					}else if(name.equals("isrollbacks"))
					{
						rollbacks = rs.getDouble(2);
					}
				}				
			}
			catch (Exception e)
			{ 
				e.printStackTrace();
			}
			finally
			{
				dbHelper.closeRs(rs);
			}
				
			try
			{
				rs = stmt.executeQuery(query2);
				if(rs.next())
				{
					longtxs = rs.getDouble(1);
				}
			}
			catch (Exception e)
			{ 
				e.printStackTrace();
			}
			finally
			{
				dbHelper.closeRs(rs);
			}
			
			if(!isFirstTime)
			{
				if( timeSinceLastTest > 0 )
				{
					// Example: 1500 commits now, 1200 before and a timeSinceLastTest of 60 give
					// 5.0.
					commits_per_sec   = ( commits   - prev_values[0] ) / timeSinceLastTest ;
					rollbacks_per_sec = ( rollbacks - prev_values[1] ) / timeSinceLastTest ;
				}
				
				// A counter lower than its saved value gives a negative rate, which is reported as
				// -1.
				if( commits_per_sec < 0 )
					commits_per_sec = -1;  
				if( rollbacks_per_sec < 0 )
					rollbacks_per_sec = -1;  
			}
			
			// The baseline is updated even when no rate could be computed, so the next call
			// compares against this reading; an exception from createStatement skips this update.
			prev_values[0] = commits;
			prev_values[1] = rollbacks;
			if(isFirstTime)
				isFirstTime = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		dbHelper.closeStmt(stmt);
		dbHelper.closeConn(connection);

		ArrayList measureVector = new ArrayList( i_measureCount );
		measureVector.add(new Double(commits_per_sec  ));
		measureVector.add(new Double(rollbacks_per_sec));
		measureVector.add(new Double(longtxs)    );
		addNewMeasure( measureVector );
	}
}
