/*
 * Collects per-table scan and row-change counters from PostgreSQL's pg_stat_user_tables in each
 * selected database and reports them as changes between successive runs. The constructor reads
 * connection and filter parameters and builds the query once. Each computeMeasures call lists the
 * databases, applies include and exclude filters, queries each database, and folds its rows into
 * curHash keyed by "dbName:table". Keys already in preHash from an earlier sample are differenced
 * through getDiff and scaled to rates, while a first sample yields -5 placeholders. Current values
 * are then copied into preHash, and a "Summary" measure carries totals across all tables and
 * databases.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

public class PgTableStatsTest extends GenericTest
{
	/**
	 * Base URL built from targetHost, portNo and the dbName parameter; it is used only to obtain
	 * the database list, while computeMeasures builds a separate URL for each database it queries.
	 */
	private String pgsqlURL = "";
	private String pgsqlUser = "";
	private String pgsqlPW = "";
	private String pgsqlDbName = "";
	private String ssl = "false";
	private String debugFlag = "";
	/**
	 * Comma-separated database names; the constructor turns an absent, "NULL" or "none" value into
	 * "none", which computeMeasures treats as no filter.
	 */
	private String includeDB = "";
	private String excludeDB = "";

	private String query = "";
	private String pgsqlDriver = "";

	/**
	 * Rebuilt for each database: maps "dbName:table" to a nine-element list holding eight
	 * cumulative counters at indexes 0 to 7 and the numeric priority at index 8.
	 */
	private Hashtable curHash = null;
	/**
	 * Previous sample, keyed like curHash; it starts empty and survives between computeMeasures
	 * calls, so differenced values appear only from the second call on the same instance.
	 */
	private Hashtable preHash = new Hashtable();

	/**
	 * Scratch references to the current and previous lists for the key being differenced.
	 */
	private ArrayList curList = null;
	private ArrayList preList = null;

	private Properties props = null;
	private boolean debug = false;

	private PgHelper help = null;

	// Constructor
	public PgTableStatsTest(String args[])
	{
	    super(args);

	    help = new PgHelper(args);

	    // Eleven matches the length of every list passed to addNewMeasure, both per table and for
	    // Summary.
	    setMeasureCount(11);
	    isDynamicInfoTest = true;

	    props = new Properties();
	    curList = new ArrayList();
	    preList = new ArrayList();

	    pgsqlUser	=  getValueForParam( "username" );
	    pgsqlPW	=  getValueForParam( "password" );
	    pgsqlDbName	=  getValueForParam( "dbName" );
	    debugFlag	=  getValueForParam( "debug" );	    
	    ssl = getValueForParam("ssl");
	    includeDB		=  getValueForParam( "include_db" );
	    excludeDB		=  getValueForParam( "exclude_db" );

	    StringBuffer sbQry = new StringBuffer();

	    // Per-table scan and row statistics, with a priority derived from (seq_scan - idx_scan).
	    sbQry.append("select relid object_id, schemaname schema_name,relname object_name,");
	    sbQry.append("seq_scan sequence_scan_count,seq_tup_read sequence_read_rowcount,");
	    sbQry.append("idx_scan index_scan_count,idx_tup_fetch index_fetch_rowcount,");
	    // table_scan clamps (seq_scan - idx_scan) at 0, and priority buckets the same difference:
	    // seq_scan 3000 with idx_scan 200 gives 2800, 'Extreme Problem'; 700 with 100 gives 600,
	    // 'Major Problem'; any difference below 500, negatives included, is 'Minor Problem'.
	    sbQry.append("(n_tup_ins - n_tup_del ) total_rowcount,CASE WHEN (seq_scan - idx_scan) < 0 THEN 0 else (seq_scan - idx_scan) end as table_scan,");
	    sbQry.append("CASE WHEN (seq_scan - idx_scan) < 500 THEN 'Minor Problem'::text ");
	    sbQry.append("WHEN (seq_scan - idx_scan) >= 500 AND (seq_scan - idx_scan) < 2500 THEN 'Major Problem'::text");
	    sbQry.append(" WHEN (seq_scan - idx_scan) >= 2500 THEN 'Extreme Problem'::text ");
	    sbQry.append("ELSE NULL::text END AS priority, n_tup_ins insert_rowcount,");
	    sbQry.append("n_tup_upd update_rowcount,n_tup_del delete_rowcount,n_tup_hot_upd update_rowcount  ");
	    sbQry.append("from pg_stat_user_tables where schemaname != 'pg_catalog'::name ");
	    // Only tables with at least one index scan are returned, so tables read purely
	    // sequentially never produce a measure.
	    sbQry.append("and idx_scan > 0");


	    query = sbQry.toString( );


	    // Driver class name used both for help.getDBName and for loading the driver in
	    // computeMeasures.
	    pgsqlDriver = "org.postgresql.Driver";
	    Connection conn = null;
	    Statement st = null;
	    ResultSet rs = null;

	    // An absent parameter and the words "NULL" or "none" in any case all become the empty
	    // string, so empty credentials or an empty database name are sent instead.
	    if(	pgsqlUser == null || pgsqlUser.equalsIgnoreCase( "NULL" ) ||
	    	pgsqlUser.equalsIgnoreCase( "none" ))
		pgsqlUser = "";


	    if(	pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase( "NULL" ) ||
	    	pgsqlDbName.equalsIgnoreCase( "none" ))
		pgsqlDbName = "";


	    if(	pgsqlPW == null || pgsqlPW.equalsIgnoreCase( "NULL" ) ||
	    	pgsqlPW.equalsIgnoreCase( "none" ))
		pgsqlPW = "";


	    // Debug output is on only for "true" or "yes" in any case; any other value, or none,
	    // leaves it off.
	    if(	debugFlag == null )
	    {
		debug = false;
	    }
	    else if( debugFlag != null && ( debugFlag.equalsIgnoreCase( "true" )
		|| debugFlag.equalsIgnoreCase( "yes" ) ) )
	    {
		debug = true;
	    }
	    else
	    {
		debug = false;
	    }


	    // Unlike the credentials, the filters normalize to "none" rather than to an empty string.
	    if(	includeDB == null || includeDB.equalsIgnoreCase( "NULL" ) ||
	    	includeDB.equalsIgnoreCase( "none" ))
		includeDB = "none";


	    if(	excludeDB == null || excludeDB.equalsIgnoreCase( "NULL" ) ||
	    	excludeDB.equalsIgnoreCase( "none" ))
		excludeDB = "none";

	    pgsqlURL = new StringBuffer().append( "jdbc:postgresql://" ).append( targetHost
		).append( ":" ).append( portNo ).append( "/" ).append( pgsqlDbName ).toString();

	    props.setProperty("user", pgsqlUser);
	    props.setProperty("password", pgsqlPW);

		// The ssl property is added only for "true"; any other value leaves it unset rather than
		// setting it to false.
		if (ssl != null && ssl.equalsIgnoreCase("true")) {
			props.setProperty("ssl", ssl);
		}
	}

	// measure calculation
	public void computeMeasures(Hashtable input)
	{
	    // CREATE CONNECTION
	    Connection conn = null;
	    Statement st = null;
	    ResultSet rs = null;

	    // The databases to scan come from help.getDBName with the driver, properties and base URL;
	    // if that list is null or empty nothing is queried and no Summary is emitted, because the
	    // rest of the method sits inside this check.
	    ArrayList dbNameList = help.getDBName( pgsqlDriver, props, pgsqlURL );

	    if( dbNameList != null && dbNameList.size() > 0 )
	    {
		// An include list replaces the discovered names entirely and the exclude list then removes
		// from it; include "sales,hr" with exclude "hr" leaves only "sales". Tokens are split on
		// commas alone, so surrounding spaces stay part of a name.
		if( includeDB != null && ! includeDB.equalsIgnoreCase( "none" ))
		{
		    dbNameList.clear();
		    StringTokenizer tokenizer = new StringTokenizer( includeDB, ",");
		    while( tokenizer.hasMoreTokens( ))
		    {
			String token = tokenizer.nextToken();
			dbNameList.add( token );
		    }
		}

		if( excludeDB != null && ! excludeDB.equalsIgnoreCase( "none" ))
		{
		    StringTokenizer tokenizer = new StringTokenizer( excludeDB, ",");
		    while( tokenizer.hasMoreTokens( ))
		    {
			String token = tokenizer.nextToken();
			// ArrayList.remove(Object) drops only the first matching entry, and names not in the
			// list are ignored.
			dbNameList.remove( token );
		    }
		}

		// These totals span every table of every database in this call and feed the Summary
		// measure; only non-negative per-table values are added to them.
		double totSeqScan = 0;
		double totSeqRead = 0;
		double secSeqRead = 0;
		double totIdxScan = 0;
		double totIdxRead = 0;
		double secIdxRead = 0;
		double totTblScan = 0;
		double totInsert = 0;
		double totUpdate = 0;
		double totDelete = 0;

	  for( int i = 0; i < dbNameList.size( ); i++ )
	  {
	    // curHash starts empty for each database, but its keys carry the database name, so preHash
	    // can hold entries from several databases at once.
	    curHash = new Hashtable();

	    String dbName = ( String ) dbNameList.get( i );

	    String dbURL = new StringBuffer().append( "jdbc:postgresql://" ).append( targetHost
		).append( ":" ).append( portNo ).append( "/" ).append( dbName ).toString();

	    try
	    {
		  // Loading the driver class registers it with DriverManager before the connection
		  // attempt.
		  Class.forName(pgsqlDriver);
		  try
			{
				// Exceptions from getConnection are caught and dropped here; the null check below
				// logs the failure at INFO and moves on to the next database.
				conn = DriverManager.getConnection(dbURL, props);
			}
		  	catch(Exception e)
		  	{

		  	}

			if( conn == null )
			{
				// echo an error
				logToErrorFile( "INFO",
					new StringBuffer().append( entity ).append(
					" Connection is null for Database:" ).append( dbName
					).toString(),
					new StringBuffer().append( "targetHost :" ).append(
					targetHost ).append( " reportingName :" ).append(
					reportingName ).append( " Port :" ).append(
					portNo ).toString());
				continue;
			}

			try
			{
			    // If no statement can be created, the statement and connection are closed and the
			    // loop moves on to the next database.
			    st = conn.createStatement();
			}
			catch( Exception exc )
			{
			    closeST( st );
			    closeConn( conn );

			    exc.printStackTrace();
			    // generate the error for this element and continue to process other elements
			    continue;
			}

		    // Any failure from here to the end of the try, such as a query error or an unparsable
		    // number, jumps to the catch below, so this database's rows are not copied into
		    // preHash.
		    rs = st.executeQuery( query );

	    while( rs.next( ) )
	    {
			ArrayList currentMeasureList 	= new ArrayList();

			String obj_id				= rs.getString( 1 );
			String schema_name			= rs.getString( 2 );
			String object				= rs.getString( 3 );
	// sequence scan count
			String sec_scn 		= rs.getString( 4 );
	// sequence read row count
			String sec_rcnt		= rs.getString( 5 );
	// index scan count
			String idx_scn 		= rs.getString( 6 );
	// index fetch row count
			String idx_rcnt 	= rs.getString( 7 );

	// row count
			String tot_rcnt 	= rs.getString( 8 );
	// table scan count (seq_scn - idx_scn)
			String tblscn 	= rs.getString( 9 );
	// priority
			String prio 	= rs.getString( 10 );
			String insert 	= rs.getString( 11 );
			String update 	= rs.getString( 12 );
			String delete 	= rs.getString( 13 );

			String rec_fetch = rs.getString( 14 );

		   // The text priority from the query becomes "1", "2" or "3" so that it can later be
		   // parsed into a Double at index 8.
		   if( prio.equalsIgnoreCase( "Minor Problem" ))
		   {
			   prio = "1";
		   }
		   else if( prio.equalsIgnoreCase( "Major Problem" ))
		   {
			   prio = "2";
		   }
		   else if( prio.equalsIgnoreCase( "Extreme Problem" ))
		   {
			   prio = "3";
		   }

	// Set unused or broken values to 0.0

				if( sec_scn == null || sec_scn.equalsIgnoreCase( "null" ))
					sec_scn = "0.0";
				else if( sec_scn.length() == 0 )
					sec_scn = "0.0";

				if( sec_rcnt == null || sec_rcnt.equalsIgnoreCase( "null" ))
					sec_rcnt = "0.0";
				else if( sec_rcnt.length() == 0 )
					sec_rcnt = "0.0";

				if( idx_scn == null || idx_scn.equalsIgnoreCase( "null" ))
					idx_scn = "0.0";
				else if( idx_scn.length() == 0 )
					idx_scn = "0.0";

				if( idx_rcnt == null || idx_rcnt.equalsIgnoreCase( "null" ))
					idx_rcnt = "0.0";
				else if( idx_rcnt.length() == 0 )
					idx_rcnt = "0.0";

				if( tot_rcnt == null || tot_rcnt.equalsIgnoreCase( "null" ))
					tot_rcnt = "0.0";
				else if( tot_rcnt.length() == 0 )
					tot_rcnt = "0.0";

				if( tblscn == null || tblscn.equalsIgnoreCase( "null" ))
					tblscn = "0.0";
				else if( tblscn.length() == 0 )
					tblscn = "0.0";

				if( insert == null || insert.equalsIgnoreCase( "null" ))
					insert = "0.0";
				else if( insert.length() == 0 )
					insert = "0.0";

				if( update == null || update.equalsIgnoreCase( "null" ))
					update = "0.0";
				else if( update.length() == 0 )
					update = "0.0";

				if( delete == null || delete.equalsIgnoreCase( "null" ))
					delete = "0.0";
				else if( delete.length() == 0 )
					delete = "0.0";

				if( rec_fetch == null || rec_fetch.equalsIgnoreCase( "null" ))
					rec_fetch = "0.0";



				// curHash is keyed by "dbName:object", and the lookup uses the same key.
				String objKey = new StringBuffer().append( dbName ).append( ":" ).append( object ).toString();
				// Tables with the same name in different schemas of one database share this key,
				// so their counters are summed here, while the priority at index 8 keeps the value
				// from the first row.
				if( curHash.containsKey( objKey ))
				{
                    ArrayList totalMeasureList  = ( ArrayList ) curHash.get( objKey );
					double totSec_scn	= (( Double ) totalMeasureList.get( 0 )).doubleValue();
					double totSec_rcnt	= (( Double ) totalMeasureList.get( 1 )).doubleValue();
					double totIdx_scn	= (( Double ) totalMeasureList.get( 2 )).doubleValue();
					double totIdx_rcnt	= (( Double ) totalMeasureList.get( 3 )).doubleValue();
					double totTblScn	= (( Double ) totalMeasureList.get( 4 )).doubleValue();
					double totIns		= (( Double ) totalMeasureList.get( 5 )).doubleValue();
					double totUpd		= (( Double ) totalMeasureList.get( 6 )).doubleValue();
					double totDel		= (( Double ) totalMeasureList.get( 7 )).doubleValue();

					totSec_scn	= totSec_scn + Double.parseDouble( sec_scn );
					totSec_rcnt	= totSec_rcnt + Double.parseDouble( sec_rcnt );
					totIdx_scn	= totIdx_scn + Double.parseDouble( idx_scn );
					totIdx_rcnt	= totIdx_rcnt + Double.parseDouble( idx_rcnt );
					totTblScn	= totTblScn + Double.parseDouble( tblscn );

					totIns = totIns + Double.parseDouble( insert );
					totUpd = totUpd + Double.parseDouble( update );
					totDel = totDel + Double.parseDouble( delete );

					// These eight values replace indexes 0 to 7 of the list, which is stored
					// under "dbName:object".
					totalMeasureList.set( 0, new Double( totSec_scn ));		// seqscancnt
					totalMeasureList.set( 1, new Double( totSec_rcnt ));		// seqscanrcnt
					totalMeasureList.set( 2, new Double( totIdx_scn ));		// ixscancnt
					totalMeasureList.set( 3, new Double( totIdx_rcnt ));		// ixscanrcnt
					totalMeasureList.set( 4, new Double( totTblScn ));		// tblscan
					totalMeasureList.set( 5, new Double( totIns ));		// insert
					totalMeasureList.set( 6, new Double( totUpd ));		// update
					totalMeasureList.set( 7, new Double( totDel ));		// delete

					curHash.put( objKey, totalMeasureList	);

					// Skips building a second list for a key that is already present.
					continue;
				}

					// First row for a key: each column becomes a Double, with null, "null" or
					// "NaN" mapped to 0.0, filling indexes 0 to 7 in the order the merge branch
					// above reads them.
					if( sec_scn == null || sec_scn.equalsIgnoreCase( "NaN" ) ||
					    sec_scn.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
						currentMeasureList.add( new Double( sec_scn ));

					if( sec_rcnt == null || sec_rcnt.equalsIgnoreCase( "NaN" ) ||
					    sec_rcnt.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
						currentMeasureList.add( new Double( sec_rcnt ));

					if( idx_scn == null || idx_scn.equalsIgnoreCase( "NaN" ) ||
					    idx_scn.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
						currentMeasureList.add( new Double( idx_scn ));

					if( idx_rcnt == null || idx_rcnt.equalsIgnoreCase( "NaN" ) ||
					    idx_rcnt.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
						currentMeasureList.add( new Double( idx_rcnt ));

					if( tblscn == null || tblscn.equalsIgnoreCase( "NaN" ) ||
					    tblscn.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
						currentMeasureList.add( new Double( tblscn ));

					if( insert == null || insert.equalsIgnoreCase( "NaN" ) ||
					    insert.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
					{
						double tinsert =  Double.parseDouble( insert );
						currentMeasureList.add( new Double( tinsert ));
					}

					if( update == null || update.equalsIgnoreCase( "NaN" ) ||
					    update.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
					{
						double tupdate =  Double.parseDouble( update );
						currentMeasureList.add( new Double( tupdate ));
					}

					if( delete == null || delete.equalsIgnoreCase( "NaN" ) ||
					    delete.equalsIgnoreCase( "null" ))
						currentMeasureList.add( new Double( 0.0 ));
					else
					{
						double tdelete =  Double.parseDouble( delete );
						currentMeasureList.add( new Double( tdelete ));
					}


				// Priority goes last at index 8; new Double parses the "1", "2" or "3" produced
				// above.
				currentMeasureList.add( new Double( prio ));	// index priority

				curHash.put( new StringBuffer().append( dbName ).append( ":" ).append( object ).toString(),
					currentMeasureList );


			    } //   end of rs.next() ** while ** loop


				// Each key from this database is either differenced against preHash or, while
				// preHash is still empty, reported with placeholders.
				if( curHash != null && curHash.size() > 0 )
				{

				  Iterator iterEntries = curHash.keySet().iterator();

				  while(iterEntries.hasNext())
				  {
					String hashkey		= ( String ) iterEntries.next();

						// Once preHash holds any entry, a key with no previous list, such as a
						// table first seen now, gets no measure this time; it is only stored into
						// preHash further down.
						if( preHash != null && preHash.size() > 0 )
						{
							curList = ( ArrayList ) curHash.get( hashkey );
							preList = ( ArrayList ) preHash.get( hashkey );

							if( preList != null && curList != null )
							{
								ArrayList measureList = new ArrayList();

								double c_seq_scn = (( Double ) curList.get( 0 )).doubleValue();
								double c_seq_rcnt = (( Double ) curList.get( 1 )).doubleValue();
								double c_idx_scn = (( Double ) curList.get( 2 )).doubleValue();
								double c_idx_rcnt = (( Double ) curList.get( 3 )).doubleValue();
								double c_ts = (( Double ) curList.get( 4 )).doubleValue();
								double c_insert = (( Double ) curList.get( 5 )).doubleValue();
								double c_update = (( Double ) curList.get( 6 )).doubleValue();
								double c_delete = (( Double ) curList.get( 7 )).doubleValue();
								double c_priority = (( Double ) curList.get( 8 )).doubleValue();


								double p_seq_scn = (( Double ) preList.get( 0 )).doubleValue();
								double p_seq_rcnt = (( Double ) preList.get( 1 )).doubleValue();
								double p_idx_scn = (( Double ) preList.get( 2 )).doubleValue();
								double p_idx_rcnt = (( Double ) preList.get( 3 )).doubleValue();
								double p_ts = (( Double ) preList.get( 4 )).doubleValue();
								double p_insert = (( Double ) preList.get( 5 )).doubleValue();
								double p_update = (( Double ) preList.get( 6 )).doubleValue();
								double p_delete = (( Double ) preList.get( 7 )).doubleValue();


								double d_seq_scn = 0;
								double d_seq_rcnt = 0;
								double d_idx_scn = 0;
								double d_idx_rcnt = 0;
								double d_ts = 0;
								double d_insert = 0;
								double d_update = 0;
								double d_delete = 0;

								double s_seq_rcnt = 0;
								double s_idx_rcnt = 0;

								// The eight cumulative counters, including the clamped table_scan
								// value, are turned into changes since the previous sample.
								d_seq_scn = getDiff( c_seq_scn, p_seq_scn );
								d_seq_rcnt = getDiff( c_seq_rcnt, p_seq_rcnt );
								d_idx_scn = getDiff( c_idx_scn, p_idx_scn );
								d_idx_rcnt = getDiff( c_idx_rcnt, p_idx_rcnt );
								d_ts = getDiff( c_ts, p_ts );
								d_insert = getDiff( c_insert, p_insert );
								d_update = getDiff( c_update, p_update );
								d_delete = getDiff( c_delete, p_delete );

								// A zero scan delta leaves the rows-per-scan value at 0.
								if( d_seq_scn > 0 )
								{
								   // Rows per scan over the interval: 5000 rows read across 10
								   // sequential scans gives 500.
								   s_seq_rcnt = d_seq_rcnt / d_seq_scn;
								}
								if( d_idx_scn > 0 )
								{
								   s_idx_rcnt = d_idx_rcnt / d_idx_scn;
								}

								// With a positive interval the insert, update and delete changes
								// and both per-scan averages become rates, so 120 inserts over an
								// interval of 60 gives 2; scan counts, row counts and d_ts stay
								// raw. With an interval of 0 or less nothing is divided.
								if( timeSinceLastTest > 0 )
								{
								    if( d_insert >= 0 ) d_insert = d_insert / timeSinceLastTest;
								    if( d_update >= 0 ) d_update = d_update / timeSinceLastTest;
								    if( d_delete >= 0 ) d_delete = d_delete / timeSinceLastTest;
								    if( s_seq_rcnt >= 0 ) s_seq_rcnt = s_seq_rcnt / timeSinceLastTest;
								    if( s_idx_rcnt >= 0 ) s_idx_rcnt = s_idx_rcnt / timeSinceLastTest;
								}


					// Negative deltas are reported as -5.
									if( d_seq_scn >= 0 )
									{
									   // Each accepted value is added to its Summary total and
									   // appended in measure order; this list places the two
									   // per-scan values at positions 2 and 5, so its layout
									   // differs from the one stored in curHash.
									   totSeqScan = totSeqScan + d_seq_scn;
									   measureList.add( new Double( d_seq_scn ));		// seqscancnt
					
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}
				


									if( d_seq_rcnt >= 0 )
									{
									   totSeqRead = totSeqRead + d_seq_rcnt;
									   measureList.add( new Double( d_seq_rcnt ));		// seqscanrcnt
					
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}
				

									if( s_seq_rcnt >= 0 )
									{
									secSeqRead = secSeqRead + s_seq_rcnt;
									measureList.add( new Double( s_seq_rcnt ));		// sec. seq read
							
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}						

									if( d_idx_scn >= 0 )
									{
									  totIdxScan = totIdxScan + d_idx_scn;
									  measureList.add( new Double( d_idx_scn ));		// ixscancnt
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}


									if( d_idx_rcnt >= 0 )
									{
									  totIdxRead = totIdxRead + d_idx_rcnt;
									  measureList.add( new Double( d_idx_rcnt ));		// ixscanrcnt
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}


									if( s_idx_rcnt >= 0 )
									{
									  secIdxRead = secIdxRead + s_idx_rcnt;
									  measureList.add( new Double( s_idx_rcnt ));		// sec. ix read
		
				    			}
								  else
								    {
								      measureList.add( new Double( -5 ));
								    }


									if( d_ts >= 0 )
									{
									  totTblScan = totTblScan + d_ts;
									  measureList.add( new Double( d_ts ));		// tblscan
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}

									if( d_insert >= 0 )
									{
										totInsert = totInsert + d_insert;
									  measureList.add( new Double( d_insert ));		// insert
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}

									if( d_update >= 0 )
									{
									  totUpdate = totUpdate + d_update;
									  measureList.add( new Double( d_update ));		// update
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}

									if( d_delete >= 0 )
									{
									  totDelete = totDelete + d_delete;
									  measureList.add( new Double( d_delete ));		// delete
									}
									else
									{
									   measureList.add( new Double( -5 ));
									}

									// Priority is passed through from the current sample as the
									// eleventh value without differencing.
									measureList.add( new Double( c_priority ));		// index priority

									if( debug )
										System.out.println("[PgTableStatsTest]" + "====> info====>" + hashkey + "=====>measureList====>" + measureList );

									// The measure row is named by the table's "dbName:table" key.
									addNewMeasure( hashkey, measureList );

								}

						} // end of preHash != null

						else
						{
						  // No previous sample exists yet, so all eleven values, priority
						  // included, are -5.
						  ArrayList measureList = new ArrayList();

								measureList.add( new Double( -5 ));		// seqscancnt
								measureList.add( new Double( -5 ));		// seqscanrcnt
								measureList.add( new Double( -5 ));		// sec. seq read
								measureList.add( new Double( -5 ));		// ixscancnt
								measureList.add( new Double( -5 ));		// ixscanrcnt
								measureList.add( new Double( -5 ));		// sec. ix read
								measureList.add( new Double( -5 ));		// tblscan

								measureList.add( new Double( -5 ));		// insert
								measureList.add( new Double( -5 ));		// update
								measureList.add( new Double( -5 ));		// delete

								measureList.add( new Double( -5 ));		// index priority

								if( debug )
									System.out.println("[PgTableStatsTest]" + "====> info====>" + hashkey + "=====>measureList====>" + measureList );

							addNewMeasure( hashkey, measureList );
						}


				    }  // END OF MEASURE ARRAY LOOP

			}  // END OF HASH LOOP



			// Place current record into previous record
	    if( curHash != null && curHash.size() > 0 )
	    {
			    // The current lists become the previous sample for the next call; keys not
			    // returned this time keep their older entries in preHash.
			    Iterator iterEntries = curHash.keySet().iterator();
			    while(iterEntries.hasNext())
			    {
				String hashkey = ( String ) iterEntries.next();
				ArrayList measureList = ( ArrayList ) curHash.get( hashkey );

				preHash.put( hashkey, measureList );

			    }
	    }



		// Resources are closed here on success, and the finally block closes them again; JDBC
		// specifies that closing an already closed object has no effect.
		closeRS( rs );
		closeST( st );
		closeConn( conn );

	    } // end of try
	    catch( Exception e )
	    {
		// Logged for this database only; the loop continues with the next name, and Summary is
		// still built from whatever was totalled.
		logToErrorFile( "ERROR",
		  new StringBuffer().append( entity ).append(
		  " compute Measure() exception while uploading " ).toString(),
		  e.toString( ));
	    }
	    finally
	    {
		try
		{
		    // CLOSE CONNECTION
		    closeRS( rs );
		    closeST( st );
		    closeConn( conn );
		}
		catch( Exception e )
			{
				e.printStackTrace();
			}
	    }

		}

		// Summary keeps the per-table order of eleven values; index 10 has no total and is fixed
		// at -5. On a first call, where every table got placeholders, all ten totals are 0.
		ArrayList values = new ArrayList();

				values.add(new Double(totSeqScan));		// 0 seqscancnt
				values.add(new Double(totSeqRead));		// 1 seqscanrcnt
				values.add(new Double(secSeqRead));		// 2 sec
				values.add(new Double(totIdxScan));		// 3 ixscancnt
				values.add(new Double(totIdxRead));		// 4 ixscanrcnt
				values.add(new Double(secIdxRead));		// 5 sec
				values.add(new Double(totTblScan));		// 6 tblscan
				values.add(new Double(totInsert));		// 7 insert
				values.add(new Double(totUpdate));		// 8 update
				values.add(new Double(totDelete));		// 9 delete

				values.add(new Double(-5));			// 10

		addNewMeasure( "Summary", values );
	    }
	} // end of measure calculation

        /**
         * Returns c_value - p_value only when p_value is non-negative and c_value is at least
         * p_value, and 0 otherwise, so a falling counter reads as no activity: 150 after 100 gives
         * 50, while 80 after 100 gives 0.
         */
        private double getDiff( double c_value, double p_value )
        {
		double diff = 0;

		if( p_value >= 0 )

                {

		  if( c_value >= p_value )

				{
			  diff = c_value - p_value;

					if( diff < 0 )
						diff = -5;

				}

		}

		return diff;

        }

	/**
	 * Closes the result set if one exists and discards any failure, so the statement and
	 * connection can still be closed after it.
	 */
	void closeRS( ResultSet rs )
	{
	    try
	    {
		if( rs != null )
		{
		    rs.close();
		    rs = null;
		}
	    }
	    catch( Exception e )
	    {
		rs = null;
	    }
	}

   	/**
   	 * Same pattern for the statement: a close failure is swallowed so the connection close that
   	 * follows still runs.
   	 */
   	void closeST( Statement st )
	{
	    try
	    {
			if( st != null )
			{
			    st.close();
			    st = null;
			}
	    }
	    catch( Exception e )
	    {
		st = null;
	    }
	}

	/**
	 * Closes the connection if present, ignoring any exception raised while closing.
	 */
	void closeConn( Connection conn )
	{
	    try
	    {
		if( conn != null )
		{
		    conn.close();
		    conn = null;
		}
	    }
	    catch( Exception e )
	    {
		conn = null;
	    }
	}

	// Runs a single measurement from the command line
	public static void main(String args[])
	{
		// A single call on a fresh instance finds preHash empty, so it reports -5 for every table
		// and a Summary of zero totals.
		PgTableStatsTest test = new PgTableStatsTest(args);
		Hashtable input = new Hashtable();
		test.computeMeasures(input);
	}

}
