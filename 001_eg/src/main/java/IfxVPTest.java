/*
 * Reports, for each Informix virtual processor class in sysvpprof, the processor count and user
 * and system CPU rates as one measure set keyed by class name. The per-class CPU totals from the
 * previous call are kept in prev, so a rate can only be computed from the second time a class
 * appears. The first time a class appears, only the count is real and both rates are -1.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxVPTest extends GenericTest
{
	private static final int i_measureCount = 3; 
	/**
	 * Maps a trimmed class name to a two-element list of the last SUM(usercpu) and SUM(syscpu)
	 * read for it.
	 */
	private Hashtable prev = new Hashtable();
	public String instance;
	public String user;
	public String pwd = "";
	public String dblocale;
	public String clientlocale = "none";
	
	public IfxVPTest(String csvArg[])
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
		String query = "SELECT class,COUNT(class),SUM(usercpu),SUM(syscpu) FROM sysvpprof GROUP BY class";
		Statement stmt = null; 
		ResultSet rs = null;
		
		InformixDbHelper dbHelper = new InformixDbHelper(targetHost,portNo,instance,user,pwd,dblocale,clientlocale);
		Connection connection = dbHelper.getConnection();
		if(connection == null)
		{
			System.out.println("Informix database connection is null");
			return;
		}
		
		
		try
		{
			stmt = connection.createStatement();
			rs = stmt.executeQuery(query);
			while(rs.next())
			{
				String class_ = rs.getString(1).trim();
				double count = rs.getDouble(2);
				double usercpu = rs.getDouble(3);
				double syscpu = rs.getDouble(4);
				
				ArrayList measureVector = new ArrayList( i_measureCount );
				ArrayList prevList = (ArrayList)prev.get(class_);
				
				if(prevList == null)
				{
					measureVector.add(new Double(count));
					measureVector.add(new Double(-1));
					measureVector.add(new Double(-1));
				}
				else
				{
					double prev_usercpu = ((Double)(prevList.get(0))).doubleValue();
					double prev_syscpu = ((Double)(prevList.get(1))).doubleValue();
					double usercpu_per_sec = -1;
					double syscpu_per_sec = -1;
					System.out.println(class_);
				
					// Example: usercpu rising from 1,000,000 to 1,600,000 with a timeSinceLastTest
					// of 60 gives 600,000 / 600,000 = 1.0.
					if( timeSinceLastTest > 0 )
					{
						usercpu_per_sec   = ( usercpu   - prev_usercpu ) / ( timeSinceLastTest * 10000 ) ; // 1000000 (convert to seconds) * 100 (convert to percent)
						syscpu_per_sec = ( syscpu - prev_syscpu ) / ( timeSinceLastTest * 10000 ) ; // 1000000 (convert to seconds) * 100 (convert to percent)
					}
					
					// A total lower than the stored one gives a negative difference, which is
					// reported as -1.
					if( usercpu_per_sec < 0 )
						usercpu_per_sec = -1;  
					if( syscpu_per_sec < 0 )
						syscpu_per_sec = -1;  
					
					measureVector.add(new Double(count));
					measureVector.add(new Double(usercpu_per_sec));
					measureVector.add(new Double(syscpu_per_sec));
				}
				
				// The current totals are stored for every class, including one with an empty name
				// that is not reported below.
				ArrayList toPut = new ArrayList(2);
				toPut.add(new Double(usercpu));
				toPut.add(new Double(syscpu));
				prev.put(class_,toPut);
				
				if(class_ != null && class_.trim().length() >0)
					addNewMeasure(class_,measureVector);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			dbHelper.closeRs(rs); 
			dbHelper.closeStmt(stmt);
		}

		dbHelper.closeConn(connection);
	}
}
