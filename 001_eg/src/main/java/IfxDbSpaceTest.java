/*
 * Reports six values for each non-mirrored dbspace: total size, free pages, percent used, chunk
 * count, and page-read and page-write rates. The first query builds the four static values, keyed
 * by "dbsnum:name". The second query sums page I/O per dbsnum and turns it into rates against the
 * previous call's totals. The two result sets are then merged by dbsnum, and each row is reported
 * under the dbspace name alone. A rate of -1 means there was no earlier sample or the rate was
 * negative. A value of -5 means the second query had no row for that dbsnum.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class IfxDbSpaceTest extends GenericTest
{

	private static final int i_measureCount=6;
	/**
	 * Maps dbsnum (as a string) to a list of [pagesread, pageswritten] from the last successful
	 * call.
	 */
	private Hashtable previous = new Hashtable();

	public String instance ; 
	public String user ;
	public String pwd = "";
	public String dblocale ;
	public String clientlocale = "none" ;

	public IfxDbSpaceTest ( String [] args)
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
		// Sums chunk size and free pages, and counts chunks, per dbspace, leaving out mirrored
		// dbspaces.
		String cmd = "select a.name,sum(b.chksize) chksize, sum(b.nfree)  nfree,count(*) num_chunks,a.dbsnum from sysdbspaces a ,syschunks b where a.dbsnum = b.dbsnum and a.is_mirrored=0 group by a.dbsnum,a.name";

		// Sums page I/O per dbsnum. These keys are matched as strings against the part of the
		// first query's key before ":".
		String cmd2 = "select a.dbsnum,sum(b.pagesread) pagesread,sum(b.pageswritten) pageswritten from syschunks a,syschkio b where a.chknum=b.chunknum group by a.dbsnum";

		Statement stmt = null ;
		ResultSet rs = null ;

		InformixDbHelper helper = new InformixDbHelper( targetHost, portNo, instance, user, pwd, dblocale, clientlocale );
		System.out.println("IfxDbSpaceTest before getting connection targetHost:"+ targetHost+ " currentTime:"+new Date());
		Connection conn = helper.getConnection();
		
		Hashtable measureHash = new Hashtable();
		Hashtable pagesHash = new Hashtable();
		Hashtable currentHash = new Hashtable();

		if ( conn == null )
		{
			System.out.println("Informix database connection is null for targetHost:"+ targetHost+ " currentTime:"+new Date());
			return ;
		}
		System.out.println("IfxDbSpaceTest after getting connection targetHost:"+ targetHost+ " currentTime:"+new Date());
		try
		{ 
			System.out.println("IfxDbSpaceTest before creating statement targetHost:"+ targetHost+ " currentTime:"+new Date());
			stmt = conn.createStatement();
			System.out.println("IfxDbSpaceTest after creating statement targetHost:"+ targetHost+ " currentTime:"+new Date());

			System.out.println("IfxDbSpaceTest before executing query targetHost:"+ targetHost+ " currentTime:"+new Date());
			rs = stmt.executeQuery(cmd);
			System.out.println("IfxDbSpaceTest after executing query targetHost:"+ targetHost+ " currentTime:"+new Date());
			while( rs.next() )
			{
				String name = rs.getString(1).trim() ;
				double chksize = rs.getDouble(2);
				double nfree = rs.getDouble(3);
				double chunks = rs.getDouble(4);
				String dbsnum = rs.getString(5);

				// Example: dbsnum "3" and name "datadbs" give the key "3:datadbs".
				String dbnum = new StringBuffer().append(dbsnum).append(":").append(name).toString();

				ArrayList measures = new ArrayList();
				measures.add(new Double(chksize));
				measures.add(new Double(nfree));
				double pct = 0;
				if ( chksize > 0 )
					pct = (chksize - nfree)*100/chksize;
				measures.add(new Double(pct));
				measures.add(new Double(chunks));
				// Each list holds four entries here. The two page rates are appended during the
				// merge below.
				measureHash.put(dbnum,measures);
				System.out.println("IfxDbSpaceTest measureHash:"+measureHash);
			} // while

			// The result set is closed before rs is reused for the second query, and setting it to
			// null keeps the cleanup code from closing it twice.
			helper.closeRs(rs); rs = null;

			System.out.println("IfxDbSpaceTest before executing query2 targetHost:"+ targetHost+ " currentTime:"+new Date());
			rs = stmt.executeQuery(cmd2);
			System.out.println("IfxDbSpaceTest after executing query2 targetHost:"+ targetHost+ " currentTime:"+new Date());
			while( rs.next() )
			{
				String dbnum = rs.getString(1);
				double pagesread  = rs.getDouble(2);
				double pageswritten = rs.getDouble(3);

				ArrayList measures = new ArrayList();
				measures.add(new Double(pagesread));
				measures.add(new Double(pageswritten));
				// currentHash replaces previous wholesale after this loop, so a dbsnum missing
				// from one call starts again at -1 on its next appearance.
				currentHash.put(dbnum,measures);
				System.out.println("IfxDbSpaceTest current hash:"+currentHash);
				ArrayList prevValues = (ArrayList) previous.get(dbnum);
				// The first sighting of a dbsnum has no baseline, so both rates are -1.
				if ( prevValues == null )
				{
					// put in -1 

					ArrayList answer = new ArrayList();
					answer.add ( new Double(-1));
					answer.add ( new Double(-1));
					pagesHash.put(dbnum, answer);
				}
				else
				{
					double prev_pagesread = ((Double)prevValues.get(0)).doubleValue();
					double prev_pageswritten = ((Double)prevValues.get(1)).doubleValue();
					double pgrdRate  = -1 ;
					double pgwrRate = -1 ;

					// If timeSinceLastTest is not positive, both rates stay -1.
					if ( timeSinceLastTest > 0 )
					{
						pgrdRate = (pagesread - prev_pagesread)/timeSinceLastTest ;
						pgwrRate = (pageswritten - prev_pageswritten) / timeSinceLastTest ;

						if ( pgrdRate < 0 ) pgrdRate = -1;
						if ( pgwrRate < 0 ) pgwrRate = -1;
					}

					// put values in arraylist

					ArrayList answer = new ArrayList();
					answer.add ( new Double(pgrdRate ) );
					answer.add ( new Double(pgwrRate ) );
					pagesHash.put(dbnum,answer);
				System.out.println("IfxDbSpaceTest pages hashtable:"+pagesHash);
				}
			}

			// update previous values
			previous = (Hashtable)currentHash.clone();

			// now add measures

			for ( Enumeration e = measureHash.keys(); e.hasMoreElements(); )
			{
				String info = (String) e.nextElement(); // info is dbsnum:spacename
				System.out.println("IfxDbSpaceTest info:"+info);
				// Example: "3:datadbs" gives pos 1, name "datadbs" and db "3".
				int pos = info.indexOf(":");
				String name= info.substring(pos+1,info.length());

				String db = info.substring(0, pos);
				ArrayList measure = (ArrayList) measureHash.get(info);
				ArrayList values = (ArrayList) pagesHash.get(db);
				if ( measure != null )
				{
					// No page row for this dbsnum means both rates are reported as -5.
					if ( values == null )
					{
						measure.add( new Double(-5));
						measure.add(new Double(-5));
					}
					else
					{
						double pgrd = ((Double) values.get(0)).doubleValue();
						double pgwr = ((Double) values.get(1)).doubleValue();
						measure.add(new Double(pgrd));
						measure.add(new Double(pgwr));
					}
				}
				else
				{
					measure = new ArrayList();
					measure.add(new Double(-5));
					measure.add(new Double(-5));
					measure.add(new Double(-5));
					measure.add(new Double(-5));
					measure.add(new Double(-5));
					measure.add(new Double(-5));
				}
				System.out.println("IfxDbSpaceTest info:"+name+" measure:"+measure);
				// Rows are keyed by dbspace name only, without the dbsnum.
				addNewMeasure(name,measure);

			}
			helper.closeRs(rs);
			helper.closeStmt(stmt);
			helper.closeConn(conn);
		}catch ( Exception e )
		{
			e.printStackTrace();
			// On failure no measures from this call are added after the point of failure, and
			// previous keeps its old contents unless the second loop had already finished.
			return ;
		} finally
		{
			// This cleanup runs on both paths, so on success the helper's close methods are called
			// a second time on resources already closed above.
			helper.closeRs(rs);
			helper.closeStmt(stmt);
			helper.closeConn(conn);
		}
	}
}
