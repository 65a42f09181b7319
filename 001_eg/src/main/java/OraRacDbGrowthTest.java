/*
 * Reads Oracle datafile sizes over a cluster connection and turns them into ten gigabyte and
 * percentage measures. The constructor reads the connection parameters, blanking "NULL" or "none"
 * values and choosing service-name mode only when a service name is given. computeMeasures builds
 * one query over dba_data_files, left-joined with free space summed per file from DBA_FREE_SPACE
 * or a checked alternate view. It sums the per-file sizes, derives the allocation and total
 * figures, and hands the ordered list to addNewMeasure. checkedObjectName guards the only
 * caller-supplied text that is spliced into the SQL.
 */
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * Get the Total Used Size, Total Size (Oracle database)

 */
public class OraRacDbGrowthTest extends GenericTest {

	private String user;
	private String passwd;
	private String oraSid; 
	private String viewName; //viewName denotes an alternate view to read free space from instead of DBA_FREE_SPACE
	/**
	 * Must equal the ten values computeMeasures adds, in the same order.
	 */
	private static final int i_measureCount = 10;
	/**
	 * Bytes per gigabyte (2^30); for example 5368709120 bytes / 1073741824 = 5.0 GB.
	 */
	private static double gbConvertor = 1073741824.0;
	/**
	 * One identifier: either a Unicode letter followed by letters, digits, _, $ or #, or a
	 * double-quoted name containing no quote or NUL.
	 */
	private static final String IDENTIFIER = "(?:\\p{L}[\\p{L}\\p{N}_$#]*|\"[^\"\\x00]+\")";
	private static final Pattern OBJECT_NAME = Pattern.compile(
			IDENTIFIER + "(?:\\." + IDENTIFIER + ")*(?:@" + IDENTIFIER + "(?:\\." + IDENTIFIER + ")*)?");
	private boolean service = true;
	private String serviceName = "";
	

	//constructor
	public OraRacDbGrowthTest(String[] args) {
		super(args);
		//set number of measures
		setMeasureCount(i_measureCount);
		user =  getValueForParam("username");
		passwd =  getValueForParam("password");
		oraSid =  getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		viewName =  getValueForParam("alternate_view");
		if(user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {
			user = "";
		}
		if(passwd == null || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none")) {
			passwd = "";
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid = "";
		}
		// An empty service name also turns service mode off, whereas an empty user, password or
		// SID is simply kept as "".
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") ||
				serviceName.length() == 0) {
			service = false;
		}
    }

	/**
	 * Get the Total Used Size and Total Size
	 */
	public void computeMeasures(Hashtable params) {

		ArrayList tempMeasures = new ArrayList();
		String query = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
		
		
		
		double totalSize = 0;
		double transientFilesize = 0;
		double bytes = 0;
		double freespace = 0;
		double transientAlloSize = 0;
		double transientAlloUtilSize = 0;
		double transientFreeSize = 0;
		double fileId = 0;
		
		try {
			// The alternate view is used only when it is non-empty and not NULL/none.
			// checkedObjectName throws SQLException on a bad name, which the catch below swallows,
			// so no measures are added for that run.
			if(viewName != null && !viewName.equals("") && !viewName.equalsIgnoreCase("NULL") && !viewName.equalsIgnoreCase("none")){
				query = new StringBuffer()
				.append("select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,a.bytes allocated_size,b.free_space free_size from dba_data_files a left join (")
				.append("select file_id,sum(bytes) as free_space from ").append(checkedObjectName(viewName)).append(" group by file_id) b on a.file_id = b.file_id").toString();
			}
			else{
				// decode(maxbytes,0,bytes,maxbytes) counts autoextend files at their maximum size
				// and fixed files at their current size. The left join keeps files that have no
				// free extents; their free_size is SQL NULL, which getDouble returns as 0.
				query = "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,a.bytes allocated_size,b.free_space free_size from dba_data_files a left join (select file_id,sum(bytes) as free_space from DBA_FREE_SPACE group by file_id) b on a.file_id = b.file_id";
			}

			//Execute the query
			System.out.println("OraRacDbGrowthTest before getting connection targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, user, passwd, debug);
			if(conn == null){
				System.out.println(entity+" connection is null targetHost:"+targetHost+" CurrentTime:"+(new Date()));
				// Returning here still runs the finally block, and no measures are added.
				return;
			}
			System.out.println("OraRacDbGrowthTest connection established targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			stmt = conn.createStatement();
			System.out.println("OraRacDbGrowthTest statement created targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			System.out.println("OraRacDbGrowthTest before executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			rset = stmt.executeQuery(query);
			System.out.println("OraRacDbGrowthTest after executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
			while (rset.next()) {
				
				fileId = rset.getDouble(1);
				transientFilesize = rset.getDouble(2);
				transientAlloSize = rset.getDouble(3);
				transientFreeSize = rset.getDouble(4);

				// A zero total is replaced by the allocated size so the file still counts toward
				// the total.
				if(transientFilesize == 0)
					transientFilesize = transientAlloSize;
		
				totalSize = totalSize + transientFilesize;
					
				// Total free space is the growth room (total minus allocated) plus the free space
				// inside the allocated part. For example, total 10, allocated 4 and free 1 give
				// 10-4+1 = 7 free, so 3 used.
				transientAlloUtilSize = transientAlloUtilSize + transientFilesize - transientAlloSize + transientFreeSize;
					

				bytes = bytes + transientAlloSize;
				freespace = freespace + transientFreeSize;
			}
				
			// Conversion happens once, after all files have been summed in bytes.
			totalSize = totalSize/gbConvertor;
			bytes = bytes/gbConvertor;
			transientAlloUtilSize = transientAlloUtilSize / gbConvertor;
			freespace = freespace/gbConvertor;

			// The order of these adds fixes the measure order.
			tempMeasures.add(new Double(bytes)); 	// Alloc Size
			tempMeasures.add(new Double(bytes-freespace));// Alloc Utilization Size
			tempMeasures.add(new Double(freespace));// Alloc Free Size
		
			// Percentages are rounded half-even to two decimals. With no rows, bytes is 0, so 0/0
			// gives NaN, new BigDecimal throws NumberFormatException, and the catch leaves the run
			// without measures.
			BigDecimal allocFreeSizePer = new BigDecimal(((bytes - freespace) / bytes) * 100).setScale(2, BigDecimal.ROUND_HALF_EVEN);
			tempMeasures.add(new Double(allocFreeSizePer.doubleValue())); // Alloc Utilization Size(%)
		
			BigDecimal allocSizePer = new BigDecimal((freespace / bytes) * 100).setScale(2, BigDecimal.ROUND_HALF_EVEN);
			tempMeasures.add(new Double(allocSizePer.doubleValue())); // Alloc Free Size(%)
		
			tempMeasures.add(new Double(totalSize)); // Total Size
			tempMeasures.add(new Double(totalSize-transientAlloUtilSize));// Total Used Size
			tempMeasures.add(new Double(transientAlloUtilSize));// Total Free Size
		
			// Used share of the total: (10-7)/10*100 = 30.00 for the example above.
			BigDecimal totalFreeSizePer = new BigDecimal(((totalSize - transientAlloUtilSize) / totalSize) * 100).setScale(2, BigDecimal.ROUND_HALF_EVEN);
			tempMeasures.add(new Double(totalFreeSizePer.doubleValue())); // Total Utilization Size(%)
		
			BigDecimal totalUtilizationSizePer = new BigDecimal((transientAlloUtilSize / totalSize) * 100).setScale(2, BigDecimal.ROUND_HALF_EVEN);
			tempMeasures.add(new Double(totalUtilizationSizePer.doubleValue())); // Total Free Size(%)
		
			addNewMeasure(tempMeasures);
		
			// These objects are closed again in finally; under JDBC, closing an already-closed
			// object has no effect.
			rset.close();
			stmt.close();
			conn.close();

		} catch (Exception e) {
			System.out.println("Exception Occured in OraRacDbGrowthTest.computeMeasures():"+e.toString());
			e.printStackTrace(); //print the exception object
		} finally {
			try {
				if (rset != null){
					try{rset.close();}catch(Exception ex){}
				}
				if(stmt != null){
					try{stmt.close();}catch(Exception ex){}
				}
				if(conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				System.out.println("Exception Occured in OraRacDbGrowthTest.computeMeasures() in finllay block:"+e.toString());
			}
		}
	} 

	/**
	 * The name is trimmed, matched whole against OBJECT_NAME and returned trimmed. Throwing
	 * SQLException routes a bad name into the same catch as a database failure.
	 */
	private static String checkedObjectName(String name) throws SQLException {
		String trimmed = name.trim();
		if (!OBJECT_NAME.matcher(trimmed).matches()) {
			throw new SQLException("Invalid alternate_view name: " + name);
		}
		return trimmed;
	}
}
