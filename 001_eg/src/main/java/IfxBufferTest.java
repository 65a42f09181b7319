/*
 * Reads the buffer and write counters from sysprofile and reports six values per call. Two are
 * percentages: the share of reads served from buffers and the share of writes that were buffer
 * writes. The other four are rates: flushes, foreground writes, LRU writes and chunk writes. Eight
 * raw counters are kept in prev_values, so each value is a delta from the previous call. The first
 * successful call reports -1 for all six. A new connection is opened and closed on each call.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class IfxBufferTest extends GenericTest
{

	private static final int i_measureCount=6;
	/**
	 * Index order: dskreads, bufreads, dskwrites, bufwrites, flushes, fgwrites, lruwrites,
	 * chunkwrites.
	 */
	private double []  prev_values = new double[8];

	public String instance ; 
	public String user ;
	public String pwd = "";
	public String dblocale ;
	public String clientlocale = "none" ;

	private boolean isFirstTime = true;

	public IfxBufferTest ( String [] args)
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
		String cmd = "select * from sysprofile";
		Statement stmt = null ;
		ResultSet rs = null ;

		double dskReads = -1;
		double bufReads = -1;
		double dskWrites = -1;
		double bufWrites = -1;
		double flushes = -1;
		double fgWrites=-1;
		double lruWrites=-1;
		double chunkWrites=-1;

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
			// Only the eight named counters are read, and a counter with no row keeps -1.
			while( rs.next() )
			{
				String name = rs.getString(1).trim() ;

				if ( name.equals("dskreads") ) 
				{
					dskReads = rs.getDouble(2);
				}
				else if ( name.equals("bufreads") )
				{
					bufReads = rs.getDouble(2);
				}
				else if ( name.equals("dskwrites") )
				{
					dskWrites = rs.getDouble(2);
				}
				else if ( name.equals("bufwrites") )
				{
					bufWrites = rs.getDouble(2);
				}
				else if ( name.equals("flushes") )
				{
					flushes = rs.getDouble(2);
				}
				else if ( name.equals("fgwrites") )
				{
					fgWrites = rs.getDouble(2);
				}				
				else if ( name.equals("lruwrites") )
				{
					lruWrites = rs.getDouble(2);
				}				
				else if ( name.equals("chunkwrites") )
				{
					chunkWrites = rs.getDouble(2);
				}				
			}
			ArrayList measures = new ArrayList(i_measureCount);

			// With no earlier snapshot, all six slots get -1.
			if ( isFirstTime == true ) 
			{
				for ( int i = 0; i< i_measureCount; i++ ) 
					measures.add(new Double(-1));
			} else 
			{
				double bufferReadPct = 100;
				double bufferWritePct = 100;
				double flushesRate = -1 ;
				double fgWriteRate = -1 ;
				double lruWriteRate = -1;
				double chunkWriteRate = -1;

				// The read total is the disk-read delta plus the buffer-read delta. Example: 100
				// disk reads and 900 buffer reads give totRds 1000, so bufferReadPct is 900 * 100
				// / 1000 = 90.
				double totRds = dskReads - prev_values[0] + (bufReads - prev_values[1]);
				double totWrt = dskWrites - prev_values[2] + (bufWrites - prev_values[3]);

				// When there was no read or write activity, the percentage keeps its default of
				// 100.
				if ( totRds > 0 )
					bufferReadPct = (bufReads - prev_values[1]) * 100/totRds;
				if ( totWrt > 0 )
					bufferWritePct = (bufWrites - prev_values[3]) * 100/ totWrt ;
				// If timeSinceLastTest is not positive, the four rates stay -1.
				if ( timeSinceLastTest > 0 )
				{
					flushesRate = (flushes - prev_values[4]) / timeSinceLastTest ;
					fgWriteRate = (fgWrites - prev_values[5]) / timeSinceLastTest ;
					lruWriteRate = (lruWrites - prev_values[6]) / timeSinceLastTest ;
					chunkWriteRate = (chunkWrites - prev_values[7]) / timeSinceLastTest ;
				}

				// Any negative result is reported as -1.
				if ( bufferReadPct < 0 ) bufferReadPct = -1 ;
				if ( bufferWritePct < 0 ) bufferWritePct = -1 ;
				if ( flushesRate < 0 ) flushesRate = -1;
				if ( fgWriteRate < 0 ) fgWriteRate = -1;
				if ( lruWriteRate < 0 ) lruWriteRate = -1;
				if ( chunkWriteRate < 0 ) chunkWriteRate = -1;

				measures.add(new Double(bufferReadPct));
				measures.add(new Double(bufferWritePct));
				measures.add(new Double(flushesRate));
				measures.add(new Double(fgWriteRate));
				measures.add(new Double(lruWriteRate));
				measures.add(new Double(chunkWriteRate));
			}
			// The snapshot is stored even on the first call, so the second call can compute
			// deltas.
			prev_values[0]=dskReads;
			prev_values[1]=bufReads;
			prev_values[2]=dskWrites;
			prev_values[3]=bufWrites;
			prev_values[4]=flushes;
			prev_values[5]=fgWrites;
			prev_values[6]=lruWrites;
			prev_values[7]=chunkWrites;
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
