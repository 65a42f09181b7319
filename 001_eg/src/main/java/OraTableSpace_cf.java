/*
 * Collects configuration details for every Oracle tablespace from DBA_TABLESPACES. The constructor
 * builds the connection settings from the test parameters and marks this as a configuration test.
 * computeMeasures adds one measure list per row, keyed by the tablespace name. Each list holds the
 * other columns named in columnValues, in that order.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class OraTableSpace_cf extends GenericTest {

	private String strDriver;
	private String strDbHost;
	private String strDbPort;
	private String strOraSid;
	private String strUserName;
	private String strPassword;
	private String strUrl;
	private String strQuery;
	/**
	 * This order sets the measure order; position 0 is the key, not a value.
	 */
	private String[] columnValues = {"Tablespace_Name", "Block_Size", "Initial_Extent", "Next_Extent", "Min_Extents",
			"Max_Extents", "Pct_Increase", "Min_Extlen", "Status", "Contents", "Logging", "Force_Logging",
			"Extent_Management", "Allocation_Type", "Plugged_In", "Segment_Space_Management", "Def_Tab_Compression",
			"Retention", "Bigfile", "Predicate_Evaluation", "Encrypted", "Compress_For"};


	public OraTableSpace_cf(String[] args) {
		super(args);

		setMeasureCount(columnValues.length);
					
		strDbHost = targetHost;
		strDbPort = portNo;
		strOraSid = getValueForParam("info");
		strUserName = getValueForParam("user");
		strPassword = getValueForParam("password");

		strDriver = "oracle.jdbc.driver.OracleDriver";

		strUrl = "jdbc:oracle:thin:@"+strDbHost+":"+strDbPort+":"+strOraSid;

		strQuery = "SELECT * FROM DBA_TABLESPACES";

		setConfigInfoTestFlag(true);
		setSid(strOraSid);
	}

	public void computeMeasures(Hashtable params) {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		ArrayList aMeasures = null;

		try {
			conn = ConnectionManager.getConnection(entity,strDbHost, strDbPort, strOraSid, strUserName, strPassword, debug);

			if(conn == null)
				return;

			stmt = conn.createStatement();
			rs = stmt.executeQuery(strQuery);
			rs.getMetaData();

			int numCols = columnValues.length;
			int cntr = 1;
			int cntrCol = 0;
			
			while (rs.next()) {
				/* One measure list per tablespace, keyed by the tablespace name;
				   columns that could not be read are filled with "-"
				*/

				aMeasures = new ArrayList();
				
				String tablespaceName = rs.getString(columnValues[0]);

				try {
					for (cntr = 1; cntr < numCols; cntr++) {						
						String value = (rs.getString(columnValues[cntr]));
						
						if (value != null) 
						{
							// Values at positions 1, 2, 3, 6 and 7 get a " Bytes" suffix.
							if ((cntr == 1) || (cntr == 2) || (cntr == 3) || (cntr == 6) || (cntr == 7))
								aMeasures.add(value + " Bytes");
							else
								aMeasures.add(value);
						}
						else 
							aMeasures.add("-");
					}
				} 
				catch (Exception ex) {
				}

				// A read error stops the loop with cntr at the failing position, and this fills
				// the rest with "-" so each list keeps numCols - 1 entries. E.g. a failure at
				// position 19 leaves 18 values and adds 3 dashes for 21; when every read succeeds
				// cntr ends at 22 and nothing is added.
				for (cntrCol = (cntr - 1); cntrCol < (numCols - 1); cntrCol++) {
					aMeasures.add("-");
				}
				addNewMeasure(tablespaceName, aMeasures);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure marks a configuration error instead of being rethrown.
			configError = true;
		} finally {
			try {
				if(rs!=null)
					rs.close();
				if(stmt!=null)
					stmt.close();
				if(conn!=null)
					conn.close();
			} catch(Exception ex1) {
				ex1.printStackTrace();
			}			
		}
	}

	public static void main(String[] args) {
		Hashtable h = new Hashtable();
		OraTableSpace_cf obj = new OraTableSpace_cf(args);
		obj.computeMeasures(h);
	}
}
