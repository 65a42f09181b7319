package com.eg;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.StringTokenizer;

public class EgDbInfo extends EgConfigInfo {

	public static boolean isOraAdapter = false;
	public static boolean isSqlAdapter = false;

	/**
	 * This method inserts into any database table
	 */
	public boolean insertToDbTable(String tableName, String columnHeaders, String values[],
			Connection createdConnection, boolean executeCommitFlag) {

		String insertStmt = null;
		PreparedStatement stmt = null;

		if (createdConnection == null) {
			logToErrorFile("ERROR", "DbInfo:insertToDbTable", "Database connection is " + createdConnection + " table "
					+ tableName);
			return false;
		}

		try {
			insertStmt = "INSERT into " + tableName;
			if (isSqlAdapter)
				insertStmt = insertStmt + " WITH (ROWLOCK) ";
			insertStmt = insertStmt + " (" + columnHeaders + ")" + " values (";

			for (int i = 0; i < values.length; i++) {

				if (!isDateValue(values[i])) {
					insertStmt = insertStmt + "?";
				} else {
					insertStmt = insertStmt + values[i];

				}

				if (i != values.length - 1) {
					insertStmt = insertStmt + ",";
				} else {
					insertStmt = insertStmt + ")";
				}
			}

			insertStmt = translateForDoubleByte(insertStmt, true);
			stmt = createdConnection.prepareStatement(insertStmt);
			int paramIndex = 1;
			for (int i = 0; i < values.length; i++) {
				if (!isDateValue(values[i])) {
					stmt.setString(paramIndex++, values[i]);
				}
			}
			stmt.executeUpdate();
			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}

			closeStmt(stmt);
			return true;
		} catch (SQLException sqle) {
			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}
			closeStmt(stmt);
			String excStr = sqle.toString();
			// Mark the connection as invalid
			if (excStr != null && excStr.indexOf("SQLException") > 0 && excStr.indexOf("Invalid state") > 0) {
				EgInstallInfo.inValidConnections.put(createdConnection, "1");
			}
			excStr = excStr.toLowerCase();
			boolean isSuccess = true;
			if (isOraAdapter) {
				if (excStr.indexOf("unique constraint") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			} else {
				if (excStr.indexOf("duplicate key") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			}
			return isSuccess;

		} catch (Exception ex) {
			closeStmt(stmt);
			String excStr = ex.toString();
			excStr = excStr.toLowerCase();

			boolean isSuccess = true;
			if (isOraAdapter) {
				if (excStr.indexOf("unique constraint") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			} else {
				if (excStr.indexOf("duplicate key") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTable", excStr + " Query is " + insertStmt);
					isSuccess = false;
				}
			}
			return isSuccess;
		}
	}

	/*
	 * Returns 0 on success, 1 for an invalid connection, 2 for a general error
	 * and 4 when the tablespace is full or the insert timed out.
	 */
	public int insertToDbTableFromUpload(String tableName, String columnHeaders, String values[], Connection createdConnection) {
		return insertToDbTableFromUpload(tableName, columnHeaders, values, createdConnection, true);
	}

	public static String round(double dbl_value, int number_of_decimal_places) {

		if (number_of_decimal_places <= 0) {
			return "" + (int) (dbl_value + ((dbl_value > 0) ? 0.5 : -0.5));
		}

		String result = "";

		if (dbl_value < 0) { // Keep the sign
			result = result + "-";
			dbl_value = -dbl_value;
		}

		double dboffset = 0.5 * (Math.pow(10, (-number_of_decimal_places)));
		dbl_value += dboffset;

		if (dbl_value >= 1.0) {
			long num_whole = (long) dbl_value;
			result = result + num_whole;
			dbl_value -= num_whole;
		} else {
			result = result + "0";
		}

		if (dbl_value > 0) {
			String str_value = "" + (long) ((dbl_value + 1) * (Math.pow(10, number_of_decimal_places)));
			result = result + "." + (str_value.substring(1));
		}

		// Prefer the formatted value when one is returned
		String fixedFormat = formatValue(result);
		if (!(fixedFormat == null || fixedFormat.trim().length() == 0)) {
			result = fixedFormat;
		}
		return result;
	}

	/*
	 * Returns 0 on success, 1 for an invalid connection, 2 for a general error
	 * and 4 when the tablespace is full or the insert timed out.
	 */
	public int insertToDbTableFromUpload(String tableName, String columnHeaders, String values[], Connection createdConnection,
			boolean executeCommitFlag) {

		String insertStmt = null;
		PreparedStatement stmt = null;
		if (createdConnection == null) {
			return 1; // Invalid Connection
		}
		try {
			insertStmt = "INSERT into " + tableName;
			if (isSqlAdapter)
				insertStmt = insertStmt + " WITH (ROWLOCK) ";
			insertStmt = insertStmt + " (" + columnHeaders + ")" + " values (";

			for (int i = 0; i < values.length; i++) {

				if (!isDateValue(values[i])) {
					insertStmt = insertStmt + "?";
				} else {
					insertStmt = insertStmt + values[i];
				}

				if (i != values.length - 1) {
					insertStmt = insertStmt + ",";
				} else {
					insertStmt = insertStmt + ")";
				}

			}

			insertStmt = translateForDoubleByte(insertStmt, true);
			stmt = createdConnection.prepareStatement(insertStmt);
			int paramIndex = 1;
			for (int i = 0; i < values.length; i++) {
				if (!isDateValue(values[i])) {
					stmt.setString(paramIndex++, values[i]);
				}
			}
			stmt.executeUpdate();

			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}
			closeStmt(stmt);

			return 0;
		} catch (Exception ex) {

			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit()) {
					createdConnection.commit();
				}
			} catch (Exception ef) {
				// Ignored
			}
			closeStmt(stmt);

			String excep = ex.toString();
			if (excep != null && excep.indexOf("SQLException") > 0 && excep.indexOf("Invalid state") > 0) {
				EgInstallInfo.inValidConnections.put(createdConnection, "1");
			}
			excep = excep.toLowerCase();

			// Unique constraint and duplicate key errors are not logged
			if (isOraAdapter) {
				if (excep.indexOf("unique constraint") < 0 && excep.indexOf("error during execution of trigger") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTableFromUpload", excep + " Query is " + insertStmt);
				}
			} else {
				if (excep.indexOf("duplicate key") < 0) {
					logToErrorFile("INFO", "DbInfo:insertToDbTableFromUpload", excep + " Query is " + insertStmt);
				}
			}

			String realError = ex.getMessage().toLowerCase();
			if (isOraAdapter) {
				if (realError.indexOf("unique constraint") >= 0) {
					return 2;
				} else if (realError.indexOf("ora-00001") >= 0) {
					return 2;
				} else if (realError.indexOf("unable to extend") >= 0 || realError.indexOf("timed out") >= 0) {
					return 4;
				}
			} else {
				if (realError.indexOf("filegroup is full") >= 0 || realError.indexOf("timed out") >= 0) {
					return 4;
				} else if (realError.indexOf("violation of primary key") >= 0 || realError.indexOf("insert duplicate key") >= 0) {
					return 2;
				}
			}
			return 2;
		}
	}

	public int insertToOtherTable(String machineName, String serverName, String values[], String columnHeaders, String tableName,
			Connection createdConnection, boolean executeCommitFlag) {
		if (createdConnection == null) {
			return 1; // Invalid Connection
		}
		if (tableName == null) {
			return 2; // No table name
		}
		PreparedStatement statement = null;

		StringBuffer query = new StringBuffer();
		boolean groupTableFlag = false;
		String mName = values[9];
		String sName = values[8];

		String modColumnHeaders = "MSMT_TIME," + columnHeaders;

		if (tableName.equals("RUM_DETAILS")) {
			groupTableFlag = true;
			if (modColumnHeaders.lastIndexOf(",") > 0) {
				modColumnHeaders = modColumnHeaders.substring(0, modColumnHeaders.lastIndexOf(","));
			}
			modColumnHeaders += ",SITE_NAME";

		}
		try {
			query.append("INSERT INTO " + tableName);
			if (isSqlAdapter)
				query.append(" WITH (ROWLOCK) ");
			query.append(" (" + modColumnHeaders + ") values (");
			query.append(sName + ",");
			// Column values start at index 10
			for (int i = 10; i < values.length; i++) {
				if (!isDDDDateValue(values[i]))
					query.append("?");
				else
					query.append(values[i]);
				query.append(",");
			}

			if (groupTableFlag) {
				query.append("?");
				query.append(")");
			} else {
				query.append(mName);
				query.append(")");
			}
			String stmtStr = translateForDoubleByte(query.toString(), true);
			statement = createdConnection.prepareStatement(stmtStr);
			int paramIndex = 1;
			for (int i = 10; i < values.length; i++) {
				if (!isDDDDateValue(values[i]))
					statement.setString(paramIndex++, values[i]);
			}
			if (groupTableFlag) {
				statement.setString(paramIndex++, values[0]);
			}
			statement.executeUpdate();
			try {
				if (executeCommitFlag && !createdConnection.getAutoCommit())
					createdConnection.commit();
			} catch (Exception ef) {
				// Ignored
			}

			closeStmt(statement);
			return 0;
		} catch (Exception e) {
			System.out.println(" Exception Occured in insertToOtherTable ... :");
			e.printStackTrace();
			String excep = e.toString();
			excep = excep.toLowerCase();

			if (excep.indexOf("data truncation") >= 0) {
				System.out.println(" data truncation error in insertToOtherTable");
			}

			return 2;
		}

	}

	public int insertToOtherTable(String machineName, String serverName, String values[], String columnHeaders, String tableName,
			Connection createdConnection, boolean executeCommitFlag, String[] dataTypes) {

		if (createdConnection == null) {
			return 1; // Invalid Connection
		}
		if (tableName == null) {
			return 2; // No table name
		}
		PreparedStatement pStmt = null;

		StringBuffer query = new StringBuffer();
		int numNonStandardCols = 0;

		String modifiedColumnHeader = "MSMT_TIME," + columnHeaders;

		if (modifiedColumnHeader.lastIndexOf(",") > 0) {
			modifiedColumnHeader = modifiedColumnHeader.substring(0, modifiedColumnHeader.lastIndexOf(","));
		}

		StringTokenizer STKZ = new StringTokenizer(modifiedColumnHeader, ",");
		numNonStandardCols = STKZ.countTokens();

		query.append("INSERT INTO " + tableName);
		if (isSqlAdapter)
			query.append(" WITH (ROWLOCK) ");
		query.append(" (" + modifiedColumnHeader + ") VALUES (");
		for (int j = 1; j <= numNonStandardCols; j++) {
			query.append("?");
			if (j != numNonStandardCols) {
				query.append(",");
			}
		}
		query.append(")");
		try {
			pStmt = createdConnection.prepareStatement(translateForDoubleByte(query.toString(), true));

			pStmt.setTimestamp(1, new Timestamp(Long.parseLong(values[8])));
			int valCount = 10;
			for (int k = 0; k < dataTypes.length; k++) {
				String dataType = dataTypes[k];

				if (dataType.equalsIgnoreCase("STRING")) {
					pStmt.setString(k + 2, values[valCount]);
				}
				else if (dataType.equalsIgnoreCase("DATE")) {
					pStmt.setTimestamp(k + 2, new Timestamp(Long.parseLong(values[valCount])));
				}
				else if (dataType.equalsIgnoreCase("INTEGER")) {
					pStmt.setInt(k + 2, Integer.parseInt(values[valCount]));
				}
				else if (dataType.equalsIgnoreCase("DOUBLE")) {
					pStmt.setDouble(k + 2, Double.parseDouble(values[valCount]));
				}
				else if (dataType.equalsIgnoreCase("BLOB")) {
					pStmt.setBytes(k + 2, getBLOBData(tableName, values[valCount]));
				}
				valCount++;
			}

			pStmt.executeUpdate();

			if (executeCommitFlag) {
				try {
					if (!createdConnection.getAutoCommit())
						createdConnection.commit();
				} catch (Exception ef) {
					// Ignored
				}
			}

			closeStmt(pStmt);
			return 0;
		} catch (Exception e) {
			System.out.println(" Exception Occured in insertToOtherTable ... :");
			e.printStackTrace();
			String excep = e.toString();
			excep = excep.toLowerCase();

			if (excep.indexOf("data truncation") >= 0) {
				System.out.println(" data truncation error in insertToOtherTable");
			}

			return 2;
		}
	}

	public void insertToBTMUserExperience(String status, String sMsmtTime, String egGuid, String iName, Connection createdConnection,
			boolean executeCommitFlag) {
		if (createdConnection == null) {
			return; // Invalid Connection
		}
		String query;
		String qry;
		Statement stmt = null;
		int tTestFlg = 1;

		ResultSet rset = null;
		String qry2 = "SELECT BTM_EXPERIENCE, " + iName + " FROM BTM_USER_EXPERIENCE WHERE EG_GUID = ?";
		boolean dbUpdate = false;
		boolean insert = false;
		int dbExp = 0;
		int currExp = 0;

		int dbTTest = dbExp;
		boolean expChanged = false;
		boolean tTestChanged = false;

		int bTransTest = 0;
		int KbTransTest = 0;
		int dotNetTest = 0;
		int KdotNetTest = 0;
		int nodejsTest = 0;
		int KnodejsTest = 0;
		int phpTransTest = 0;
		int KphpTransTest = 0;

		// Flag the column of the calling test
		if (iName.equals("BusinessTransTest")) {
			bTransTest = 1;
		} else if (iName.equals("KBusinessTransTest")) {
			KbTransTest = 1;
		} else if (iName.equals("DOTNETMonitorTest")) {
			dotNetTest = 1;
		} else if (iName.equals("KDOTNETMonitorTest")) {
			KdotNetTest = 1;
		} else if (iName.equals("NodejsTransTest")) {
			nodejsTest = 1;
		} else if (iName.equals("KNodejsTransTest")) {
			KnodejsTest = 1;
		} else if (iName.equals("PHPTransTest")) {
			phpTransTest = 1;
		} else if (iName.equals("KPHPTransTest")) {
			KphpTransTest = 1;
		}

		if (status.indexOf("Healthy_") > -1) {
			currExp = 20;
		} else if (status.indexOf("Slow_") > -1) {
			currExp = 15;
		} else if (status.indexOf("Stalled_") > -1) {
			currExp = 10;
		} else if (status.indexOf("Error_") > -1) {
			currExp = 5;
		}
		try {
			PreparedStatement selectStmt = createdConnection.prepareStatement(qry2);
			stmt = selectStmt;
			selectStmt.setString(1, egGuid);
			rset = selectStmt.executeQuery();
			while (rset.next()) {
				dbExp = rset.getInt(1);
				dbTTest = rset.getInt(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (Exception e) {
				}
			}
			closeStmt(stmt);
			if (dbExp == 0) {
				insert = true;
			}

			else if (dbExp > currExp || tTestFlg > dbTTest) {
				dbUpdate = true;
				if (dbExp > currExp) {
					expChanged = true;
				}
				if (tTestFlg > dbTTest) {
					tTestChanged = true;
				}
			}

		}

		if (insert) {
			if (isSqlAdapter)
				qry = "INSERT INTO BTM_USER_EXPERIENCE  WITH (ROWLOCK) VALUES( " + sMsmtTime + ", ? , " + currExp + ", "
						+ bTransTest + " , " + KbTransTest + " , " + dotNetTest + " , " + KdotNetTest + " ," + nodejsTest + " , "
						+ KnodejsTest + " , "  + phpTransTest + " , " + KphpTransTest + ")";
			else
				qry = "INSERT INTO BTM_USER_EXPERIENCE VALUES( " + sMsmtTime + ", ? , " + currExp + ", " + bTransTest
						+ " , " + KbTransTest + " , " + dotNetTest + " , " + KdotNetTest + " ," + nodejsTest + " , " + KnodejsTest + " , "
						+ phpTransTest + " , " + KphpTransTest + ")";
			query = translateForDoubleByte(qry, true);
		} else if (dbUpdate) {
			if (expChanged && tTestChanged) {
				query = "UPDATE BTM_USER_EXPERIENCE SET BTM_EXPERIENCE = " + currExp + " , " + iName + " = " + tTestFlg
						+ " WHERE EG_GUID = ? AND BTM_EXPERIENCE > " + currExp;
			} else if (expChanged) {
				query = "UPDATE BTM_USER_EXPERIENCE SET BTM_EXPERIENCE = " + currExp + " WHERE EG_GUID = ?"
						+ " AND BTM_EXPERIENCE > " + currExp;
			} else if (tTestChanged) {
				query = "UPDATE BTM_USER_EXPERIENCE SET " + iName + " = " + tTestFlg + " WHERE EG_GUID = ?";
			} else {
				query = null;
			}

		} else {
			query = null;
		}

		if (query != null) {
			try {
				PreparedStatement updateStmt = createdConnection.prepareStatement(query);
				stmt = updateStmt;
				updateStmt.setString(1, egGuid);
				updateStmt.executeUpdate();
			} catch (Exception e) {
				// Ignored
			} finally {
				try {
					if (executeCommitFlag && !createdConnection.getAutoCommit()) {
						createdConnection.commit();
					}

				} catch (Exception ef) {
					// Ignored
				}
				closeStmt(stmt);
			}
		}
	}
}
