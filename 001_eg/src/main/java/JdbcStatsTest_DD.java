/**
 * Collects the top JDBC statements gathered by JdbcStatsTest and uploads them as detailed diagnosis.
 */

public class JdbcStatsTest_DD extends EgTest_DD {
	/**
	 * Result of the last upload; it keeps its earlier value when uploadResults throws.
	 */
	boolean uploadStatus = false;

    public JdbcStatsTest_DD(String testName) {
		super(testName);
	}

    /**
     * Works only with a JdbcStatsTest. It takes that test's stored statements, skips null entries,
     * turns each :$: marker into fieldSep, and uploads the collected lines with the given
     * measurement details. Nothing is uploaded when the statement array is null.
     */
    public void Avg_query_time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo,String siteName,
    		String info, String msmtHost, String msmtTime, String state, EgTest object) {
		if (!(object instanceof JdbcStatsTest)) {
			logToErrorFile("Error", "JdbcStatsTest_DD.Avg_query_time_dd: JdbcStatsTest_DD is called by a test other than JdbcStatsTest");
			return;
		}
		JdbcStatsTest WejbObject = (JdbcStatsTest)object;
		String tempStmt[] = WejbObject.getMeasuresForDD();
		if (tempStmt == null)
			return;
		String tempLine;
		for ( int i=0; i < tempStmt.length; i++) {
			tempLine = tempStmt[i];
			if (tempLine != null)
				addLine(findAndReplace(tempLine, ":$:", fieldSep));
		}
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo,siteName,info, msmtHost, msmtTime, state);
        } catch (Exception e) {
            logToErrorFile("Error", "WLEJBPoolTest_DD.Beans_in_use_dd: " + e.toString());
            e.printStackTrace();
        }
    }
}
