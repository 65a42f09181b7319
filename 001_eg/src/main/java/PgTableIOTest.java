/*
 * Polls PostgreSQL's pg_statio_user_tables view in each selected database and reports per-table
 * block I/O as six measures, plus a Summary row. The constructor turns the parameters into a JDBC
 * URL and connection properties. computeMeasures then lists databases through PgHelper, applies
 * the include and exclude lists, queries each database and stores four cumulative counters under a
 * "db:table" key. Measures are differences against the counters kept from the previous call in
 * preHash, so each call's output depends on state left by the one before, and the first call emits
 * -5 placeholders.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class PgTableIOTest extends GenericTest {

    private String pgsqlURL = "";
    private String pgsqlUser = "";
    private String pgsqlPW = "";
    private String pgsqlDbName = "";
    private String ssl = "false";
    private String debugFlag = "";
    private String includeDB ="";
    private String excludeDB = "";

    /**
     * Column order matters: computeMeasures reads the result by position, 1 to 7, and the
     * heap_blks_read filter drops tables that have never read a heap block.
     */
    private String query ="";
    private String pgsqlDriver = "";

    /**
     * curHash holds one database's snapshot and is replaced for each database. preHash keeps every
     * key seen so far, across calls and databases, each mapped to four counters in query column
     * order.
     */
    private Hashtable curHash = null;
    private Hashtable preHash = new Hashtable();

    private ArrayList curList = null;
    private ArrayList preList = null;

    private Properties props = null;

    private boolean debug = false;
    private PgHelper help = null;


    public PgTableIOTest(String[] Args)
    {
        super(Args);
	help = new PgHelper(Args);

	// Six values per key, in the order computeMeasures adds them: heap read rate, heap hit delta,
	// heap hit percent, index read rate, index hit delta, index hit percent.
	setMeasureCount(6);

	isDynamicInfoTest = true;

	props = new Properties();
	
	curList = new ArrayList();
        preList = new ArrayList();

	// Any of these may come back null or as the words NULL or none; the checks below map them to
	// an empty string so the URL and properties never hold null.
	pgsqlUser = getValueForParam("username");
	pgsqlPW = getValueForParam("password");
	pgsqlDbName= getValueForParam("dbName");
	debugFlag = getValueForParam("debug");
	ssl = getValueForParam("ssl");

	includeDB = getValueForParam("include_db");
	excludeDB = getValueForParam("exclude_db");
	
	StringBuffer sb = new StringBuffer();
	sb.append("select ");
	sb.append("relid table_id,");
	sb.append("schemaname schema_name,");	
	sb.append("relname table_name,");
	sb.append("heap_blks_read Num_heap_blocks_read,");
	sb.append("heap_blks_hit Num_heap_blocks_hit,");
	sb.append("idx_blks_read Num_idx_blocks_read,");
	sb.append("idx_blks_hit Num_idx_blocks_hit ");
	sb.append("from pg_statio_user_tables where ");
	sb.append("schemaname != 'pg_catalog'::name ");
	sb.append("and heap_blks_read > 0"); 

	query = sb.toString();

        pgsqlDriver = "org.postgresql.Driver";
        Connection conn = null;

	if(pgsqlUser == null || pgsqlUser.equalsIgnoreCase("NULL") || pgsqlUser.equalsIgnoreCase("none"))
        {
            pgsqlUser = "";
        }

        if(pgsqlDbName == null || pgsqlDbName.equalsIgnoreCase("NULL") || pgsqlDbName.equalsIgnoreCase("none"))
        {
            pgsqlDbName = "";
        }

        if(pgsqlPW == null || pgsqlPW.equalsIgnoreCase("NULL") || pgsqlPW.equalsIgnoreCase("none"))
        {
            pgsqlPW = "";
        }

	// debug is on only for true or yes, in any case; every other value, including null, turns it
	// off.
	if(debugFlag == null)
        {
            debug = false;
        }
        else
        if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
        {
            debug = true;
        }
        else
        {
            debug = false;
        }


	  // Here the sentinel is the literal none rather than an empty string, because computeMeasures
	  // tests for none to decide whether to filter.
	  if(includeDB == null || includeDB.equalsIgnoreCase("NULL") || includeDB.equalsIgnoreCase("none"))
        {
            includeDB = "none";
        }

        if(excludeDB == null || excludeDB.equalsIgnoreCase("NULL") || excludeDB.equalsIgnoreCase("none"))
        {
            excludeDB = "none";
        }
	// targetHost and portNo are inherited from GenericTest; with an empty dbName the URL ends in a
	// slash with no database name.
	pgsqlURL = new StringBuffer().append("jdbc:postgresql://").append(targetHost).append(":").append(portNo).append("/").append(pgsqlDbName).toString();

	props.setProperty("user", pgsqlUser);
        props.setProperty("password", pgsqlPW);

	//if ssl set it to true
	if (ssl != null && ssl.equalsIgnoreCase("true")) {
	    // Any other value leaves the ssl property unset rather than setting it to false.
	    props.setProperty("ssl", ssl);
	}	
    }

    public void computeMeasures(Hashtable tempHash)
    {

	Connection conn = null;
	Statement stmt = null;
	ResultSet rs = null;
	
	// Filtering happens only if this call returned at least one name, and the include list then
	// replaces those names outright, so it can name databases getDBName did not return.
	ArrayList dbStats = help.getDBName(pgsqlDriver, props, pgsqlURL); 

  if (dbStats != null &&  dbStats.size() > 0) {

	  if (includeDB != null &&  !includeDB.equalsIgnoreCase("none"))
            {
                dbStats.clear();
                // Tokens are not trimmed: "a, b" yields "a" and " b", and the second will not
                // match a database name.
                StringTokenizer tokens = new StringTokenizer(includeDB,",");
                while (tokens.hasMoreTokens())
                {
                    dbStats.add(tokens.nextToken());
                }
            }

            if (excludeDB != null &&  !excludeDB.equalsIgnoreCase("none"))
            {


                StringTokenizer tokens = new StringTokenizer(excludeDB,",");
                while (tokens.hasMoreTokens())
                {
                    // remove drops only the first equal entry; when both lists are set, exclusion
                    // is applied to the include list.
                    dbStats.remove(tokens.nextToken());
                }
            }


	  // Totals across every table of every database, used only for the Summary row.
	  double heapBlksReadSum = 0;
	  double heapBlksHitSum = 0;
	  double idxBlksReadSum = 0;
  	  double idxBlksHitSum = 0;
	
	  for (int j=0; j < dbStats.size();j++) {
	      String dbName = (String) dbStats.get(j);
	      
	      // Each database gets its own URL; the field built in the constructor is kept for the
	      // database listing.
	      String dbURL = new StringBuffer().append("jdbc:postgresql://").append(targetHost).append(":").append(portNo).append("/").append(dbName).toString();
	    
	      try {

	      curHash = new Hashtable();			
			
	      Class.forName (pgsqlDriver);
	      
	      // A failed connection is ignored here and surfaces as the INFO log in the else branch
	      // below.
	      try
		{
		  conn = DriverManager.getConnection (dbURL,props);
		}
	      catch (Exception excp)
		{
		}

	      if (conn != null)
		{
		  try
		    {
		      stmt = conn.createStatement();
		    }
		  catch (Exception e)
		    {
		      closeST(stmt);
		      closeConn(conn);
		      // continue still runs the finally block, which closes these again; the close helpers
		      // tolerate that.
		      continue;
		    }
		  rs = stmt.executeQuery (query);
		  while (rs.next()) {
		      
		      ArrayList list = new ArrayList();
		      
		      String tid = rs.getString(1);
		      String tname = rs.getString(2);
		      // id holds column 3, the table name, which becomes part of the key.
		      String id = rs.getString(3);
		      
		      String heapBlocksRead = rs.getString(4);
		      String heapBlocksHit = rs.getString(5);
		      String indxBlocksRead = rs.getString(6);
		      String indxBlocksHit = rs.getString(7);
		      
		      // A NULL column, the text null, an empty string or NaN all become "0", so the Double
		      // construction below does not fail on them.
		      heapBlocksRead = (heapBlocksRead == null || heapBlocksRead.equalsIgnoreCase("null") || heapBlocksRead.equalsIgnoreCase("") || heapBlocksRead.equalsIgnoreCase("NaN") || heapBlocksRead.length() == 0) ? "0" : heapBlocksRead;
		      heapBlocksHit = (heapBlocksHit == null || heapBlocksHit.equalsIgnoreCase("null") || heapBlocksHit.equalsIgnoreCase("") || heapBlocksHit.equalsIgnoreCase("NaN") || heapBlocksHit.length() == 0) ? "0" : heapBlocksHit;
		      indxBlocksRead = (indxBlocksRead == null || indxBlocksRead.equalsIgnoreCase("null") || indxBlocksRead.equalsIgnoreCase("") || indxBlocksRead.equalsIgnoreCase("NaN") || indxBlocksRead.length() == 0) ? "0" : indxBlocksRead;
		      indxBlocksHit = (indxBlocksHit == null || indxBlocksHit.equalsIgnoreCase("null") || indxBlocksHit.equalsIgnoreCase("") || indxBlocksHit.equalsIgnoreCase("NaN") || indxBlocksHit.length() == 0) ? "0" : indxBlocksHit;

		      list.add(new Double(heapBlocksRead));
		      list.add(new Double(heapBlocksHit));
		      list.add(new Double(indxBlocksRead));
		      list.add(new Double(indxBlocksHit));
		      // The key is "db:table". The schema is not part of it, so tables with the same name in
		      // different schemas collide and the last row wins.
		      curHash.put(new StringBuffer().append(dbName).append(":").append(id).toString(),list);
		      
		  }
		  
		  if (curHash != null && curHash.size() > 0) {
		      Set keys = curHash.keySet();
		      for (Iterator i = keys.iterator(); i.hasNext(); ) {
			  String key = (String) i.next();
			  
			  // The test is on preHash as a whole. On the very first data each key gets six -5.0
			  // placeholders. Once any database has filled preHash, a key not yet in it gets no
			  // measure this call, because preList is null below, and is compared on the next
			  // call.
			  if (preHash == null || preHash.size() <= 0)
			      {
				  ArrayList list = new ArrayList();
				  list.add(new Double(-5.0));
				  list.add(new Double(-5.0));
				  list.add(new Double(-5.0));
				  list.add(new Double(-5.0));				  
				  list.add(new Double(-5.0));
				  list.add(new Double(-5.0));
				  
				  if (debug)
				      {
					  System.out.println("[PgTableIOTest]" + "====> info====>" + key + "=====>measureList====>" + list);
				      }
				  addNewMeasure(key,list);
				  list = null;
				  continue;
			      }
			  curList = (ArrayList) curHash.get(key);
			  preList = (ArrayList) preHash.get(key);
			  
			  if (preList != null && curList != null)
			      {
				  ArrayList measureList = new ArrayList();
				  
				  double heapBlksReadDiff = 0;
				  double heapBlksHitDiff = 0;
				  double indxBlksReadDiff = 0;
				  double indxBlksHitDiff = 0;
				  
				  double heapBlksHitPct = 0;
				  double indxBlksHitPct = 0;
				  
				  double tCurHBR = ((Double )curList.get(0)).doubleValue();
				  double tCurHBH = ((Double )curList.get(1)).doubleValue();
				  double tCurIBR = ((Double )curList.get(2)).doubleValue();
				  double tCurIBH = ((Double )curList.get(3)).doubleValue();
				  
				  double tPreHBR = ((Double )preList.get(0)).doubleValue();
				  double tPreHBH = ((Double )preList.get(1)).doubleValue();
				  double tPreIBR = ((Double )preList.get(2)).doubleValue();
				  double tPreIBH = ((Double )preList.get(3)).doubleValue();


				  
				  heapBlksReadDiff = getDiff(tCurHBR,tPreHBR);
				  heapBlksHitDiff = getDiff(tCurHBH,tPreHBH);
				  indxBlksReadDiff = getDiff(tCurIBR,tPreIBR);
				  indxBlksHitDiff = getDiff(tCurIBH,tPreIBH);
				  
				  // The percentage uses raw deltas, before reads are divided by time. Example: 20
				  // blocks read and 80 hit gives 80/100.000001*100, about 80.0. With no new hits
				  // it is -5, even if reads grew.
				  if (heapBlksHitDiff > 0)
				      {
					  heapBlksHitPct = ((heapBlksHitDiff/(heapBlksReadDiff + heapBlksHitDiff + 0.000001)) * 100);
				      }
				  else
				      {
					  heapBlksHitPct = -5;
				      }
				  if (indxBlksHitDiff > 0)
				      {
					  indxBlksHitPct = ((indxBlksHitDiff/(indxBlksReadDiff + indxBlksHitDiff + 0.000001)) * 100);
				      }
				  else
				      {
					  indxBlksHitPct = -5;
				      }
				  
				  // reads are reported as a rate per second when the interval is known
				  if (timeSinceLastTest > 0)
				      {
					  // Example: 300 blocks read over an interval of 60 gives 5.0; hit deltas stay
					  // raw counts.
					  heapBlksReadDiff = heapBlksReadDiff / timeSinceLastTest;
					  indxBlksReadDiff = indxBlksReadDiff / timeSinceLastTest;
				      }
				 
				  // getDiff never returns a negative value, so each delta is added and counted
				  // toward the totals; a counter that went backwards contributes 0 rather than -5.
				  if (heapBlksReadDiff >= 0)
				      {
					  heapBlksReadSum += heapBlksReadDiff;
					  measureList.add(new Double(heapBlksReadDiff));
				      }
				  else
				      {
					  measureList.add(new Double(-5.0));
				      }

				  if (heapBlksHitDiff >= 0)
				      {
					  heapBlksHitSum += heapBlksHitDiff;
					  measureList.add(new Double(heapBlksHitDiff));
				      }
				  else
				      {
					  measureList.add(new Double(-5.0));
				      }
				  

				  // Percentages sit third and sixth and are not added to any total.
				  measureList.add(new Double(heapBlksHitPct)); 				  

				  if (indxBlksReadDiff >= 0)
				      {
					  idxBlksReadSum += indxBlksReadDiff;
					  measureList.add(new Double(indxBlksReadDiff));
				      }
				  else
				      {
					  measureList.add(new Double(-5.0));
				      }

				  if (indxBlksHitDiff >= 0)
				      {
					  idxBlksHitSum += indxBlksHitDiff;
					  measureList.add(new Double(indxBlksHitDiff));
				      }
				  else
				      {
					  measureList.add(new Double(-5.0));
				      }

				  measureList.add(new Double(indxBlksHitPct)); 


				  if (debug)
				      {
					  System.out.println("[PgTableIOTest]" + "====> info====>" + key + "=====>measureList====>" + measureList);
				      }
				  addNewMeasure(key,measureList);
				  measureList = null;
			      }
		      }
		  }
		  
		  
		  // Saved only after this database's measures are computed, so the comparison above saw
		  // the previous call's values. Keys for tables that no longer appear stay in preHash.
		  if (curHash != null && curHash.size() > 0) {
		      Set keys1 = curHash.keySet();
		      for (Iterator k = keys1.iterator(); k.hasNext(); ) {
			  String key1 = (String) k.next();
			  ArrayList list1 = (ArrayList) curHash.get(key1);
			  preHash.put(key1,list1);
			  list1 = null;
		      }
		  }
		  
		}
	      else
		{
		  // Reached when getConnection failed; this database is skipped and the loop moves to the
		  // next one.
		  logToErrorFile("INFO",new StringBuffer().append(entity).append(" Connection is null for Database:").append(dbName).toString(),new StringBuffer().append("targetHost :").append(targetHost).append(" reportingName :").append(reportingName).append(" Port :").append(portNo).toString());
		}
	      
	    }
	      catch (Exception e) {
		  // Any SQL or number-parse error abandons the rest of this database, and its rows are not
		  // saved to preHash, so the next call compares against older counters.
		  logToErrorFile("ERROR",new StringBuffer().append(entity).append(" Error in  compute Measure() Exception while uploading ").toString(),e.toString());
		  e.printStackTrace();
	      }
	      finally {
		  try
		      {
			  closeRS(rs);
			  closeST(stmt);
			  closeConn(conn);
		      }
		  catch(Exception e) {
		      e.printStackTrace();
		  }
	      }
	  }
	  
        
	
	    // The Summary row mirrors the six-measure layout, with -5 in both percentage slots. It is
	    // added once per call, after all databases, and only when getDBName returned at least one
	    // name.
	    ArrayList diffList = new ArrayList();
	    diffList.add(new Double(heapBlksReadSum));
	    diffList.add(new Double(heapBlksHitSum));
	    diffList.add(new Double(-5.0));
	    diffList.add(new Double(idxBlksReadSum));
	    diffList.add(new Double(idxBlksHitSum));
	    diffList.add(new Double(-5.0));
	    
	    addNewMeasure("Summary",diffList);
	    diffList = null;
	
  }
    }


    
    /**
     * Returns a - b only when b is non-negative and a is at least b; otherwise it returns 0.
     * Example: getDiff(150, 100) is 50, while a counter that dropped, getDiff(40, 100), gives 0.
     */
    private double getDiff(double a,double b)
    {
        double diff = 0;
	if (b >=0 && a >= b)
	    {
		diff = a - b; 

		if(diff < 0)
		    {
			diff = -5;
		    }
	    }

	return diff;
    }

    /**
     * Each close helper swallows its exception, so the finally block goes on to close the next
     * resource.
     */
    void closeRS(ResultSet rs)
    {
        try {
            if(rs != null)
                rs.close();
            rs = null;
        }
        catch(Exception sqex)
        {
            rs = null;
        }
    }

    void closeST(Statement s)
    {
        try {
            if(s != null)
                s.close();
            s = null;
        }
        catch(Exception sqex)
        {
            s = null;
        }
    }

    void closeConn(Connection conn)
    {
        try {
            if(conn != null)
                conn.close();
            conn = null;
        }
        catch(Exception sqex)
        {
            conn = null;
        }

    }
    

    /**
     * A single call finds preHash empty, so the first database with rows gets -5 placeholders and
     * the Summary totals are 0.
     */
    public static void main(String[] Args){
	PgTableIOTest p = new PgTableIOTest(Args);
	Hashtable h = new Hashtable();	
	p.computeMeasures(h);
    }
}
