/*
 * Reports eight values for each chunk listed in syschunks joined to syschkio. It reports size,
 * free pages, percent used, a state code, and four I/O rates: reads, writes, pages read and pages
 * written. Each chunk is identified by the last segment of its file path. That short name keys
 * both the stored counters and the measure row. The I/O rates are deltas against the counters
 * stored for the same short name on the previous call. A chunk seen for the first time gets -1 for
 * the four rates.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxChunkTest extends GenericTest
{

	private static final int i_measureCount=8;
	/**
	 * Maps a short chunk name to a list of four raw counters: reads, writes, pagesread,
	 * pageswritten.
	 */
	private Hashtable previous = new Hashtable();

	private String instance;
	private String user;
	private String pwd = "";
	public String dblocale ;
	public String clientlocale = "none" ;

	public IfxChunkTest ( String [] args)
	{
		super(args);
		setMeasureCount(i_measureCount);

		instance = getValueForParam("instance");
		user = getValueForParam("user");
		pwd = getValueForParam("password");
		dblocale = getValueForParam("dblocale");
		clientlocale = getValueForParam("clientlocale");  

		if ( dblocale == null ) dblocale = "none";
		if ( clientlocale == null ) clientlocale = "none";
	}


	public void computeMeasures(Hashtable params)
	{
		// Joins each chunk to its I/O counters by chunk number.
		String cmd = "select chksize,nfree,is_offline,is_recovering,is_inconsistent,fname,reads,writes,pagesread,pageswritten from syschunks A,syschkio B where A.chknum=B.chunknum";
		Statement stmt = null ;
		ResultSet rs = null ;
		int unused = -1;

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
			while( rs.next() )
			{
				String info = rs.getString("fname").trim() ;
				System.out.println("info="+info);
				// Example: "/dev/ifx/chunk1" gives "chunk1". If the path has neither separator,
				// lastIndexOf returns -1 and substring(0) keeps the whole name.
				int isLastChar = info.lastIndexOf("/");
				String info2=null;
				if ( isLastChar >= 0 )
				{
					info2 = new String(info.substring(isLastChar+1));
				}
				else
				{
					isLastChar = info.lastIndexOf("\\");
					info2 = new String(info.substring(isLastChar+1));
				}
				System.out.println("short info="+info2);
				double chksize = rs.getDouble("chksize");
				double nfree = rs.getDouble("nfree");
				int offline = rs.getInt("is_offline");
				int recovering = rs.getInt("is_recovering");
				int inconsistent = rs.getInt("is_inconsistent");
				double reads = rs.getDouble("reads");
				double writes = rs.getDouble("writes");
				double pagesread = rs.getDouble("pagesread");
				double pageswritten = rs.getDouble("pageswritten");

				int state = unused;

			    // Precedence is recovering (1), then offline (2), then inconsistent (3), otherwise
			    // 0. A chunk flagged both recovering and offline therefore reports 1.
			    if ( recovering == 1 ) state = 1;
				else if ( offline == 1 ) state = 2;
				else if ( inconsistent == 1 ) state = 3;
				else state = 0;

				ArrayList measures = new ArrayList(i_measureCount);
				measures.add(new Double(chksize));
				measures.add(new Double(nfree));
				// Example: chksize 1000 and nfree 250 give 75 percent used. A size of zero leaves
				// 0.
				double pct = 0;
				if ( chksize > 0 )
					pct = (chksize - nfree)*100/chksize;
				measures.add(new Double(pct));

				measures.add(new Double(state));

				// check previous values are there or not
				double previous_reads;
				double previous_writes;
				double previous_pagesread;
				double previous_pageswritten;

				ArrayList prev_value = (ArrayList) previous.get(info2);
				System.out.println ("previous arraylist="+prev_value);
				// No stored counters for this short name means slots 4 to 7 are filled with -1.
				if ( prev_value == null )
				{
					System.out.println("first time");
					for ( int i = 4; i< 8; i++ )
						measures.add(new Double(-1));
				}
				else
				{
					previous_reads = ((Double)prev_value.get(0)).doubleValue();
					previous_writes = ((Double)prev_value.get(1)).doubleValue();
					previous_pagesread = ((Double)prev_value.get(2)).doubleValue();
					previous_pageswritten = ((Double)prev_value.get(3)).doubleValue();

					double rdRate = -1;
					double wrRate = -1;
					double prRate = -1;
					double pwRate = -1;

					// When timeSinceLastTest is not positive, all four rates remain -1. Otherwise
					// any negative rate is reported as -1.
					if ( timeSinceLastTest > 0 )
					{
						rdRate = (reads - previous_reads)/timeSinceLastTest;
						wrRate = (writes - previous_writes)/timeSinceLastTest;
						prRate = (pagesread - previous_pagesread)/timeSinceLastTest;
						pwRate = (pageswritten - previous_pageswritten)/timeSinceLastTest;

						if ( rdRate < 0 ) rdRate = -1;
						if ( wrRate < 0 ) wrRate = -1;
						if ( prRate < 0 ) prRate = -1;
						if ( pwRate < 0 ) pwRate = -1;

					}

					measures.add(new Double(rdRate));
					measures.add(new Double(wrRate));
					measures.add(new Double(prRate));
					measures.add(new Double(pwRate));
				} 

				// now add previous values
				ArrayList  prev_values = new ArrayList(4);
				prev_values.add ( new Double(reads));
				prev_values.add ( new Double(writes));
				prev_values.add ( new Double(pagesread));
				prev_values.add ( new Double(pageswritten));

				// Rows with the same short name read and overwrite the same entry.
				previous.put(info2, prev_values );
				System.out.println("before adding measures="+info2);
				// A blank short name still updates previous but produces no measure row.
				if(info2!=null && info2.trim().length()>0)
				  addNewMeasure(info2, measures);
				System.out.println("after adding measures="+info2);
			}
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
