import com.eg.IPV6Helper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Builds a JDBC URL from the test parameters and runs one query per call, mapping result columns
 * to measures; a missing required parameter sets an error message and leaves the URL unset.
 */
public class EgSqlTest extends EgSmartTest {

	private String driver, url, dbhost, dbport, sid, user, password, type, database, query, domain = "none",
	           instance = "default", ssl = "false", info;
	private Connection conn;
	private Statement stmt;
	private CallableStatement cstmt;
	private ResultSet rs;
	private ResultSetMetaData rsmd;

	private boolean isNTLMv2 = false;
	
	// ----------------------------------------------------------------------------//
	public EgSqlTest(String[] args) {
		super(args); // constructor of base class

		if (!params.containsKey("driver")) {
			setErrorMessage("Driver not defined");
			return;
		}
		driver = (String) params.get("driver");

		if (!params.containsKey("dbhost")) {
			setErrorMessage("DB Host not defined");
			return;
		}
		dbhost = (String) params.get("dbhost");

		if (!params.containsKey("dbport")) {
			setErrorMessage("DB Port not defined");
			return;
		}
		dbport = (String) params.get("dbport");

		if (!params.containsKey("type")) {
			setErrorMessage("Db Type not defined");
			return;
		}

		type = (String) params.get("type");
		
		if (!params.containsKey("user")) {
			setErrorMessage("User not defined");
			return;
		}
		user = (String) params.get("user");

		if (!params.containsKey("password")) {
			setErrorMessage("Password not defined");
			return;
		}
		password = (String) params.get("password");
		
		// The host must be normalised before any URL is built, since every branch below embeds it.
		dbhost = IPV6Helper.getValidIPAddress(dbhost);
		
		if (type.equals("Oracle")) {
			if (!params.containsKey("sid")) {
				setErrorMessage("SID not defined");
				return;
			}
			sid = (String) params.get("sid");
			int revision = 0;
			int fflag = 0;
			int ffjnote = 0;
			// The list is read as revision, a flag string and a 12c flag string; all three must be
			// present or both flags stay zero and the colon form is used.
			ArrayList list = ConnectionManager.checkOracleVersion(entity,dbhost,dbport,sid,user,password,debug);
			if(list != null && list.size()>2){
				revision = ((Integer)list.get(0)).intValue();
				if (((String)list.get(1)).equalsIgnoreCase("true"))
					fflag = 1;
				if(revision >= 12 && ((String)list.get(2)).equalsIgnoreCase("true"))
					ffjnote = 1;
			}
			
			// Only when the 12c flag is true and the other flag is false does the URL use
			// "/service" instead of ":sid".
			if(ffjnote == 1 && fflag == 0)
				url =  "jdbc:oracle:thin:@" + dbhost + ":" + dbport + "/" + sid; //this is an oracle 12c style JDBC URL
			else
			url = "jdbc:oracle:thin:@" + dbhost + ":" + dbport + ":" + sid;
			
			info = (String) params.get("info");
			if ((info != null) && (info.length() > 0)) {
				setSid(sid);// save the sid
			}
		}
		else if (type.equals("MsSql")) {
			if (!params.containsKey("database")) {
				setErrorMessage("Database not defined");
				return;
			}
			if (!params.containsKey("instance")) {
				setErrorMessage("Instance not defined");
				return;
			}
			database = (String) params.get("database");
			domain = (String) params.get("domain");
			instance = (String) params.get("instance");
			ssl = (String) params.get("ssl");
			
			
			// This is for handling integrated security to sql server
			String isNTLMv2Str = (String) params.get("isntlmv2");
			// Accepts "true" or "yes" in any case, ignoring surrounding spaces; anything else,
			// including absence, leaves NTLMv2 off.
			if((isNTLMv2Str != null) && ((isNTLMv2Str.trim().equalsIgnoreCase("true")) || (isNTLMv2Str.trim().equalsIgnoreCase("yes"))))  {
				isNTLMv2 = true;
			}
			else {
				isNTLMv2 = false;
			}
			
			// "none" is the marker connect() checks to skip sending a domain, so empty input must
			// map to it.
			if ((domain == null) || (domain.length() == 0))
				domain = "none";
			
			if ((ssl == null) || (ssl.length() == 0))
				ssl = "false";
			url = "jdbc:jtds:sqlserver://" + dbhost + ":" + dbport + "/" + database;
			// A named instance replaces the port, because the instance is resolved by name;
			// "default", "none" or empty keep host:port.
			if ((instance != null) && (instance.length() != 0) && (!instance.equalsIgnoreCase("default")) && (!instance.equalsIgnoreCase("none"))) {
				url = "jdbc:jtds:sqlserver://" + dbhost + "/" + database + ";instance=" +
				        instance;
			}
			else{
				url = "jdbc:jtds:sqlserver://" + dbhost + ":" + dbport + "/" + database;
			}
			
			// Only the exact text "true" (any case) adds ssl=request; other values are ignored.
			if("true".equalsIgnoreCase(ssl)) {
				url = url + ";ssl=request";
			}
		}
		else if (type.equals("Sybase")) {
			if (!params.containsKey("database")) {
				setErrorMessage("Database not defined");
				return;
			}
			database = (String) params.get("database");
			url = "jdbc:sybase:Tds:" + dbhost + ":" + dbport + "/" + database;
		}
		else if (type.equals("MySql")) {
			if (!params.containsKey("database")) {
				setErrorMessage("Database not defined");
				return;
			}
			database = (String) params.get("database");
			url = "jdbc:mysql://" + dbhost + ":" + dbport + "/" + database;
		}
		else if (type.equals("PostGres")) {
			if (!params.containsKey("database")) {
				setErrorMessage("Database not defined");
				return;
			}
			database = (String) params.get("database");
			url = "jdbc:postgresql://" + dbhost + ":" + dbport + "/" + database;
		}
		else if (type.equals("DB2")) {
			if (!params.containsKey("database")) {
				setErrorMessage("Database not defined");
				return;
			}
			database = (String) params.get("database");
			url = "jdbc:db2://" + dbhost + ":" + dbport + "/" + database;
		}
		else {
			// Unknown types must supply a full URL.
			if (!params.containsKey("url")) {
				setErrorMessage("URL not defined");
				return;
			}
			url = (String) params.get("url");
		}
	}

	// ----------------------------------------------------------------------------//
	/**
	 * Replaces each '<<key>>' placeholder in the query string with the quoted value
	 * stored under that key in the given hashtable.
	 */
	public String translateSql(String sql, Hashtable domainObjs) {
		StringBuffer translatedSQL = new StringBuffer();
		int	count = 0;
		int	index = 0;
		int	startIndex = 0;
		int	endIndex = 0;
		String tutorialVal = "";

		// A key missing from the hashtable makes the whole result an empty string, which
		// computeMeasures reports as "Query not defined".
		if (sql.indexOf("<<") == -1) {
			// the query does not contain placeholders, so send back original query
			return sql;
		}
		// replace each placeholder with the value in the domainObjs hashtable (keyed on whatever
		// was inside the <<>>)
		while (sql.indexOf("<<", index) != -1) {
			// Each value is wrapped in single quotes, so placeholders must not already sit inside
			// quotes. For "a=<<x>>" with x=O'Brien the result is a='O''Brien'.
			translatedSQL = translatedSQL.append(sql.substring(index, sql.indexOf("<<", index)) + "'");
			// The ">>" search starts at index, not after the "<<", so a stray ">>" before the next
			// "<<" yields a wrong name.
			String attribName = sql.substring(sql.indexOf("<<", index) + 2, sql.indexOf(">>", index));
			// attribName is the name embedded inside the <<>>
			// that attribName will be a key in the domainObjs hashtable
			String val = (String) domainObjs.get(attribName);
			if (val == null)
				// the attribName was not found in the hashtable, so error out
				return "";
			else
				// escape quotes so the value stays a single SQL string literal
				tutorialVal = val.replace("'", "''");
			translatedSQL = translatedSQL.append(tutorialVal + "'");
			index = sql.indexOf(">>", sql.indexOf("<<", index)) + 2;

			if (sql.indexOf("<<", index) == -1)
				// no more <<, so add the rest of the SQL string to the translatedSQL buffer
				translatedSQL = translatedSQL.append(sql.substring(index));
		}
		return translatedSQL.toString();
	}

	// ----------------------------------------------------------------------------//
	public void computeMeasures(Hashtable params) {
		if (!loadMethods())
			return;

		// Placeholders are replaced before the select test so that the prefix check sees the final
		// text.
		query = getQuery().trim();
		// replace the <<key>> placeholders with the values from params
		query = translateSql(query, params);

		boolean isSelect = false;
		String firstSix = "";
		String firstFour = "";
		// Queries shorter than six characters are never treated as selects, even "with x".
		if (query.length() >= 6) {
			firstSix = query.substring(0, 6);
			firstFour = query.substring(0, 4);
		}
		// if the query starts with 'select' or 'with' then it is a select statement
		if (firstSix.equalsIgnoreCase("select")) {
			isSelect = true;
		}
		
		else if (firstFour.equalsIgnoreCase("with")) {
			isSelect = true;
		}

		// This check follows the prefix test because translateSql returns "" when a key is
		// missing.
		if ((query == null) || (query.length() == 0)) {
			setErrorMessage("Query not defined");
			return;
		}

		conn = connect();
		if (conn == null)
			return;

		String descriptor = null;
		try {
			if (isSelect) {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(query);
			}
			// if not a select statement, then try to execute a stored procedure
			else if (type.equals("MsSql")) {
				// Non-select text on SQL Server is treated as a procedure call that returns a
				// result set.
				String callSql = "{call " + query + " }";
				cstmt = conn.prepareCall(callSql);
				rs = cstmt.executeQuery();
			}
			else if (type.equals("Oracle")) {
				// On Oracle the text must be a function returning a ref cursor, bound to parameter
				// 1.
				String callSql = "{ call ? := " + query + " }";
				cstmt = conn.prepareCall(callSql);
				cstmt.registerOutParameter(1, oracle.jdbc.OracleTypes.CURSOR);
				cstmt.execute();
				rs = (ResultSet) cstmt.getObject(1);
			}
			else if (type.equals("Sybase")) {
                // unsure how to make work...
			}
			// no other database supported for stored procedures, so then exit
			// when the query execute is an unsupported statement type.
			else {
				setErrorMessage(
				        "You have provided an unsupported query statement (select) or you have chosen an unsupported database type");
				return;
			}

			rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();

			// Column count decides the mode: equal to measureCount means no descriptor, one extra
			// means column 1 is the descriptor. Config tests skip this check.
			if (!isConfigTest) {
				if (cols == measureCount) {
					isDescriptorBased = false;
				}
				else if (cols == (measureCount + 1)) {
					isDescriptorBased = true;

				}
				else {
					setErrorMessage("Incorrect number of measures");
					return;
				}
			}

			if (!loadMethods())
				return;

			ArrayList measures = null;

			// Now iterate over the rows
			while (rs.next()) {
			
				measures = new ArrayList();
				// Process the measures for a single row
				int i = 1;
				while (i <= cols) {
					if ((isDescriptorBased) && (i == 1)) {
						// Get the descriptor value
						descriptor = rs.getString(i);

						// An empty or null descriptor aborts the whole run, including rows not yet
						// read.
						if ((descriptor == null) || (descriptor.length() == 0)) {
							setErrorMessage("Error executing query : " + " Invalid Descriptor " + " : " +
							        descriptor);
							return;

						}
						i++;
						continue;
					}
					else {
						if (!isConfigTest) {
							measures.add(new Double(rs.getDouble(i)));
						}
						else { //if config testing just capture the values as strings
							measures.add(rs.getString(i));
						}
					}
					i++;
				}

				// process that measures list using the user defined method
				if (isDescriptorBased) {
					if (!isConfigTest)
						measures = processMeasures(descriptor, measures);
					// A null or empty list from processMeasures stops processing of all remaining
					// rows.
					if ((measures == null) || (measures.size() == 0))
						return;

					if (!isConfigTest)
						addNewMeasure(descriptor, measures);
					else {
						//user descriptor so set the override descriptor flag
						addNewMeasure(descriptor, measures, true);
					}
				}
				else {
					if (!isConfigTest)
						measures = processMeasures(measures);
					if ((measures == null) || (measures.size() == 0))
						return;

					if (!isConfigTest)
						addNewMeasure(measures);
					else {
						addNewMeasure(measures, true);
					}
					// without a descriptor only the first row is used
					break;
				}
			}

			// Only the statement matching the branch taken is closed; the result set closes with
			// it.
			if (isSelect)
				stmt.close();
			else // object is a callable statement
				cstmt.close();

			conn.close();

		}
		catch (Exception e) {
			e.printStackTrace();
			setErrorMessage("Error executing query : " + e.toString());
			try {
				// On error only the plain statement and connection are closed here.
				if (stmt != null)
					stmt.close();
				if (conn != null)
					conn.close();
			}
			catch (Exception e1) {}
		}
		finally {
			try {
				if (cstmt != null)
					cstmt.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e2) {}
			try {
				if (conn != null)
					conn.close();
			}
			catch (Exception e3) {}
		}
	}

	// ----------------------------------------------------------------------------//
	private Connection connect() {
		try {
			Class.forName(driver);
			Properties properties = null;
			
			// The domain and NTLMv2 flag are sent only when a domain was given; otherwise user and
			// password alone are sent.
			if(!domain.equalsIgnoreCase("none")){
				 properties = new Properties();
				properties.put("user", user);
				properties.put("password", password);
				properties.put("domain", domain);
				properties.put("useNTLMv2", isNTLMv2 + "");
			}
			else{
				properties = new Properties();
				properties.put("user", user);
				properties.put("password", password);
			}
			// Any failure, including a missing driver class, returns null with the error message
			// set.
			return (DriverManager.getConnection(url, properties));
		}
		catch (Exception e) {
			setErrorMessage(e.toString());
			return null;
		}
	}
}
