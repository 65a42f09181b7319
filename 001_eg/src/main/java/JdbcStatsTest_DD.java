/**
 * Collects the top JDBC statements gathered by JdbcStatsTest and uploads them as detailed diagnosis.
 */

public class JdbcStatsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;

    public JdbcStatsTest_DD(String testName) {
		super(testName);
	}

    /**
     * Turns the statement list held by the calling JdbcStatsTest into diagnosis lines, then
     * uploads them.
     */
    public void Avg_query_time_dd(String userName, String servletUrl, String ignored, String testName, String unit,String dd,
    		String screenType, String user, String custId, String password, EgTest object) {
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
            uploadStatus = uploadResults(userName, servletUrl, testName, unit,dd,screenType, user, custId, password);
        } catch (Exception e) {
            logToErrorFile("Error", "WLEJBPoolTest_DD.Beans_in_use_dd: " + e.toString());
            e.printStackTrace();
        }
    }
}
