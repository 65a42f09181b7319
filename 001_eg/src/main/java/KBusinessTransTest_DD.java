/*
 * Turns business-transaction measurements held by a KBusinessTransTest into delimited text rows
 * and uploads them, with one public *_dd method per measure. Each of these methods removes the
 * first plus sign from the info key and asks the test for the matching row lists. If nothing comes
 * back it returns at once; otherwise it turns every usable row into one line through addLine and
 * ends with a single uploadResults call, whose outcome lands in uploadStatus. The external-call
 * method splits each call descriptor with btmTokenizer, builds a typed key and a value string,
 * groups values that share a key and writes one line per request, using getQueryHeading for SQL
 * headings. Every *_dd call overwrites the shared log prefix in loggerDispStr before doing
 * anything else.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Extends EgTest_DD, whose addLine, uploadResults and fieldSep are used by every *_dd method
 * below.
 */
public class KBusinessTransTest_DD extends EgTest_DD {

	/**
	 * All instances log through the one logger named BTMLOGGER, so their lines are told apart only
	 * by the loggerDispStr prefix.
	 */
	private static Logger logger = LoggerFactory.getLogger("BTMLOGGER");

	private static final String logPrefix = " KeyBusinessTransDD : ";

	/**
	 * Holds the result of the most recent uploadResults call; when that call throws, or a method
	 * returns early on empty input, the previous value stays.
	 */
	private boolean uploadStatus = false;

	/**
	 * 12-hour clock with an AM/PM marker and a two-digit year; mySDF, built from it, is used by
	 * printOut and printErr.
	 */
	private static final String myDatePattern = "dd/MM/yy hh:mm:ss a";

	private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);
	private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

	private static final String requestIDSep = " @ ";

	/**
	 * Rebuilt at the start of every *_dd call as [reportingName:portNo] followed by logPrefix in
	 * brackets, for example [host1:8080] [ KeyBusinessTransDD : ], and prepended to every log line
	 * until the next call replaces it.
	 */
	private String loggerDispStr = "";

	public KBusinessTransTest_DD(String name) {
		super(name);
	}

	/**
	 * Emits every non-null row returned by getAllURLDetails, then uploads. Each row becomes one
	 * line of its fields joined by fieldSep, so a row a, b, c yields a, fieldSep, b, fieldSep, c.
	 */
	public void Healthy_percentage_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		loggerDispStr = "[" + reportingName + ":" + portNo + "]" + " [" + logPrefix + "]";
		logger.trace(loggerDispStr + " methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 "
				+ "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo
				+ " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 "
				+ "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");

		// The caller must pass a KBusinessTransTest; any other EgTest makes this cast throw
		// ClassCastException before anything is added.
		KBusinessTransTest KBTest = (KBusinessTransTest) test;

		// Removes only the first plus sign; the argument is a regex, so the plus is escaped. For
		// example +web+app becomes web+app.
		String infoKey = info.replaceFirst("\\+", "");

		ArrayList allURLLists = KBTest.getAllURLDetails(infoKey);

		// Null or empty input ends the call without uploadResults, so nothing is uploaded and
		// uploadStatus keeps its old value.
		if (allURLLists == null || allURLLists.size() == 0) {
			logger.debug(loggerDispStr + " allURLLists is null or empty, returning... ");
			return;
		}

		logger.debug(loggerDispStr + " infoKey ==> " + infoKey + "[allURLLists ==> ]" + allURLLists);

		for (int i = 0; i < allURLLists.size(); i++) {

			ArrayList urlDetails = (ArrayList) allURLLists.get(i);
			// Unlike the other *_dd methods, short rows are not skipped here. The check only gates
			// logging, so rows of any length are emitted. Null rows are skipped.
			if (urlDetails != null && urlDetails.size() >= 32) {
				logger.debug(loggerDispStr + " urlDetails size ==> " + urlDetails.size() + "[urlDetails ==> ]"
						+ urlDetails);
			}
			if (urlDetails == null) {
				continue;
			}

			StringBuffer recordSB = new StringBuffer();
			int dfilds = urlDetails.size();

			// Every field but the last is followed by the separator, so no trailing separator is
			// written; earlier fields go through toString while the last one is cast to String.
			for (int k = 0; k < (dfilds - 1); k++) {
				recordSB.append(urlDetails.get(k).toString()).append(fieldSep);
			}

			recordSB.append((String) urlDetails.get(dfilds - 1));

			// Only a row whose text comes out empty is dropped here.
			if (recordSB.length() > 0) {
				logger.debug(loggerDispStr + " adding new line [recordSB] : " + recordSB.toString());
				addLine(recordSB.toString());
			}

		}

		// Runs once, after all rows have been added, so the upload covers every line from this
		// call; failures are logged, not rethrown.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			logger.debug(loggerDispStr + " uploadStatus returns : " + uploadStatus);
		} catch (Exception ex) {
			logger.error(loggerDispStr + " Error in method : " + methodName, ex);
		}
	}

	/**
	 * Same flow as the healthy measure, but reads getSlowURLDetails and drops any row with fewer
	 * than 32 fields.
	 */
	public void Slow_percentage_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		loggerDispStr = "[" + reportingName + ":" + portNo + "]" + " [" + logPrefix + "]";
		logger.trace(loggerDispStr + " methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 "
				+ "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo
				+ " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 "
				+ "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");

		KBusinessTransTest KBTest = (KBusinessTransTest) test;

		String infoKey = info.replaceFirst("\\+", "");
		ArrayList slowURLLists = KBTest.getSlowURLDetails(infoKey);

		if (slowURLLists == null || slowURLLists.size() == 0) {
			logger.debug(loggerDispStr + " SlowURLLists is null or empty, returning... ");
			return;
		}

		logger.debug(loggerDispStr + " SlowURLLists =" + slowURLLists);
		for (int i = 0; i < slowURLLists.size(); i++) {

			ArrayList urlDetails = (ArrayList) slowURLLists.get(i);

			// Logged before the null and size check, so rejected rows still appear in debug
			// output.
			logger.debug(loggerDispStr + " urlDetails is " + urlDetails);

			// Rows shorter than 32 fields are skipped silently; a 31-field row yields no line.
			if (urlDetails == null || urlDetails.size() < 32) {
				continue;
			}

			StringBuffer recordSB = new StringBuffer();

			int dfilds = urlDetails.size();

			for (int k = 0; k < dfilds - 1; k++) {
				recordSB.append(urlDetails.get(k).toString()).append(fieldSep);
			}

			recordSB.append((String) urlDetails.get(dfilds - 1));

			if (recordSB.length() > 0)
				addLine(recordSB.toString());
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
		} catch (Exception ex) {
			logger.error(loggerDispStr + " Error in method : " + methodName, ex);
		}
	}

	/**
	 * Same row handling as the slow measure, fed by getErrorURLDetails, with the upload result
	 * also logged.
	 */
	public void Error_percentage_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		loggerDispStr = "[" + reportingName + ":" + portNo + "]" + " [" + logPrefix + "]";
		logger.trace(loggerDispStr + " methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 "
				+ "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo
				+ " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 "
				+ "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");

		KBusinessTransTest KBTest = (KBusinessTransTest) test;

		String infoKey = info.replaceFirst("\\+", "");
		ArrayList errorURLLists = KBTest.getErrorURLDetails(infoKey);

		if (errorURLLists == null || errorURLLists.size() == 0) {
			logger.debug(loggerDispStr + " ErrorURLLists is null or empty, returning... ");
			return;
		}

		logger.debug(loggerDispStr + " ErrorURLLists =" + errorURLLists);
		for (int i = 0; i < errorURLLists.size(); i++) {

			ArrayList urlDetails = (ArrayList) errorURLLists.get(i);

			if (urlDetails == null || urlDetails.size() < 32) {
				continue;
			}

			StringBuffer recordSB = new StringBuffer();

			int dfilds = urlDetails.size();

			for (int k = 0; k < dfilds - 1; k++) {
				recordSB.append(urlDetails.get(k).toString()).append(fieldSep);
			}

			recordSB.append((String) urlDetails.get(dfilds - 1));

			if (recordSB.length() > 0)
				addLine(recordSB.toString());
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			logger.debug(loggerDispStr + " uploadStatus returns : " + uploadStatus);
		} catch (Exception ex) {
			logger.error(loggerDispStr + " Error in method : " + methodName, ex);
		}
	}

	/**
	 * Builds one line per request from getExternalCallDetails. Each call descriptor becomes a
	 * typed key such as SQL[H]host[P]port[T]type[I]instance and a value string whose parts are
	 * joined by [V], and values sharing a key are grouped before the line is written.
	 */
	public void Slow_urls_avg_time_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		loggerDispStr = "[" + reportingName + ":" + portNo + "]" + " [" + logPrefix + "]";
		logger.trace(loggerDispStr + " methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 "
				+ "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo
				+ " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 "
				+ "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");

		KBusinessTransTest KBTest = (KBusinessTransTest) test;

		String infoKey = info.replaceFirst("\\+", "");
		ArrayList ExternalCallList = KBTest.getExternalCallDetails(infoKey);

		if (ExternalCallList == null || ExternalCallList.size() == 0) {
			logger.debug(loggerDispStr + " ExternalCallListSource is null or empty, returning... ");
			return;
		}

		logger.debug(loggerDispStr + " ExternalCallListSource =" + ExternalCallList);

		// Three separators nest inside the last field of a line: recordValueSep divides key
		// groups, keyValueSep divides a key from its values and innerValueSep divides values under
		// one key. Two calls under one SQL key plus one RMI call give
		// sqlKey[~v*]v1|~|v2~#*RMI[~v*]v3, in whatever order the Hashtable yields keys.
		String innerValueSep = "|~|";

		String keyValueSep = "[~v*]";

		String recordValueSep = "~#*";

		for (int i = 0; i < ExternalCallList.size(); i++) {

			ArrayList externalCallLists = (ArrayList) ExternalCallList.get(i);

			logger.debug(loggerDispStr + " ExternalCallLists values  : " + externalCallLists);

			if (externalCallLists == null) {
				continue;

			}

			// The list is read in strides of five: request id, URL, system time, transaction time
			// and a list of call descriptors. Its size must be a multiple of five, or get throws
			// IndexOutOfBoundsException.
			for (int j = 0; j < externalCallLists.size(); j = j + 5) {
				StringBuffer myBuffer = new StringBuffer();

				String reqIdStr = (String) externalCallLists.get(j);// Req.ID
				String requestUrl = (String) externalCallLists.get(j + 1);// url
				String systime = (String) externalCallLists.get(j + 2);// systime
				String txTime = (String) externalCallLists.get(j + 3);// txtime
				ArrayList keyValues = (ArrayList) externalCallLists.get(j + 4);

				// Created per request, so call groups never carry over between requests of the
				// same list.
				Hashtable subTable = new Hashtable();

				StringBuffer valuesBuf = new StringBuffer();

				// A request with no descriptors produces no line at all, since the line is written
				// inside this block.
				if (keyValues != null && keyValues.size() > 0) {
					for (int l = 0; l < keyValues.size(); l++) {
						StringBuffer keysList = (StringBuffer) keyValues.get(l);
						if (keysList == null) {
							continue;
						}

						// 0-type
						// 1-responseTime
						// 2-count
						// SQL/HTTP/WEBSERVICE/RMI/EJB/EMAIL/LDAP/RUNTIME/JMS/SAP
						// JCO/Custom_xxx/Exception
						ArrayList innerList = btmTokenizer(keysList.toString(), "#=#");
						// Fields 0 to 2 are common to all types and fields from 3 on depend on the
						// type; an SQL descriptor carries seven fields, read up to index 6.
						logger.debug(loggerDispStr + " innerList : " + innerList);
						// btmTokenizer returns an empty list only for a null or empty descriptor;
						// any other text gives at least one element, and a descriptor with fewer
						// fields than its type reads makes get throw.
						if (innerList == null || innerList.size() <= 0) {
							continue;
						}
						String type = (String) innerList.get(0);
						String reponseTime = (String) innerList.get(1);
						String count = (String) innerList.get(2);

						StringBuffer keyBuffer = new StringBuffer();
						StringBuffer valueBuffer = new StringBuffer();

						// Type names are matched case-sensitively, for example EXCEPTION but not
						// Exception.
						if (type.equals("SQL")) {
							String url = (String) innerList.get(3);
							// Host, port, server type and database name come from the DataBaseInfo
							// lookup on the connection URL; when it returns null or empty, each of
							// the four slots gets a dash so the key keeps the same layout.
							Hashtable dbDetails = KBTest.DataBaseInfo(url);

							if (dbDetails != null && dbDetails.size() > 0) {

								String dbType = (String) dbDetails.get("SERVERTYPE");
								String dbPort = (String) dbDetails.get("PORTNUMBER");
								String dbInstance = (String) dbDetails.get("DATABASENAME");
								String dbHost = (String) dbDetails.get("SERVERNAME");

								keyBuffer.append("SQL").append("[H]").append(dbHost).append("[P]").append(dbPort)
										.append("[T]").append(dbType).append("[I]").append(dbInstance);

							} else {

								keyBuffer.append("SQL").append("[H]").append("-").append("[P]").append("-")
										.append("[T]").append("-").append("[I]").append("-");

							}
							String querystr = (String) innerList.get(4);
							String adbTime = (String) innerList.get(5);
							String rows = (String) innerList.get(6);

							// Returns the table-derived heading in slot 0 and the statement
							// keyword in slot 1; both are dashes when the query is null.
							String sqlKeyValues[] = getQueryHeading(querystr);

							// Caps the text at 2047 characters, the first 2044 plus three dots: a
							// 3000-character value becomes 2047 characters, while one of exactly
							// 2048 is kept whole.
							if (adbTime != null && adbTime.length() > 2048) {
								adbTime = adbTime.substring(0, 2044);
								adbTime += "...";
							}

							// SQL value order is response time, heading, keyword, the capped text,
							// count, then the full query.
							valueBuffer.append(reponseTime).append("[V]");
							valueBuffer.append(sqlKeyValues[0]).append("[V]");
							valueBuffer.append(sqlKeyValues[1]).append("[V]");
							valueBuffer.append(adbTime).append("[V]");
							valueBuffer.append(count).append("[V]");
							valueBuffer.append(querystr);

							if (rows != null && rows.length() > 0) {
							}
						} else if (type.equals("HTTP") || type.equals("WEBSERVICE")) {

							String reqUrl = (String) innerList.get(3);
							String dfAHTRespTime = (String) innerList.get(4);
							String httpReqType = (String) innerList.get(5);
							try {

								// A malformed URL throws MalformedURLException, caught below so
								// the call is still recorded, with dashes.
								URL aUrl = new URL(reqUrl);
								String dfHost = aUrl.getHost();
								String dfProtocol = aUrl.getProtocol();
								int p = aUrl.getPort();
								if (p < 0) {
									if (dfProtocol.equalsIgnoreCase("http")) {
										p = 80;
									} else {
										p = 443;
									}
								}
								String dfPort = p + "";
								String dfPath = aUrl.getPath();

								if (dfPath == null) {
									dfPath = "-";
								}
								// getQuery gives null when the URL has no query part, and that is
								// stored as a dash.
								String dfQuery = aUrl.getQuery();
								if (dfQuery == null) {
									dfQuery = "-";
								}

								// The protocol and :// sit inside the key, so the same host and
								// port reached over http and https form separate groups.
								keyBuffer.append(type).append("[H]").append(dfHost).append("[P]").append(dfPort)
										.append("[T]").append(dfProtocol).append("://").append("[I]")
										.append(httpReqType);

								valueBuffer.append(reponseTime).append("[V]");
								valueBuffer.append(dfPath).append("[V]");
								valueBuffer.append(count).append("[V]");
								valueBuffer.append(dfQuery).append("[V]");
								valueBuffer.append(dfAHTRespTime);
							} catch (Exception ex) {
								logger.error(loggerDispStr + " Exception Occured while parsing the Http URL ", ex);
								// Keeps the key layout with dashes in every slot and fills the
								// value with dashes in place of its parts.
								keyBuffer.append(type).append("[H]").append("-").append("[P]").append("-").append("[T]")
										.append("-").append("[I]").append("-");

								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-");

							}

						} else if (type.equals("RMI")) {
							// RMI, EJB, EMAIL, LDAP and RUNTIME keys are just the type name, so
							// all calls of one such type in a request fall into one group.
							String className = (String) innerList.get(3);
							String methodname = (String) innerList.get(4);

							try {

								keyBuffer.append(type);
								valueBuffer.append(reponseTime).append("[V]");
								valueBuffer.append(count).append("[V]");
								valueBuffer.append(className).append("[V]");
								valueBuffer.append(methodname);
							} catch (Exception ex) {
								logger.error(loggerDispStr + " Exception Occured while parsing the RMI Data ", ex);

								keyBuffer.append(type);
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-");

							}

						} else if (type.equals("EJB")) {
							String jndiName = (String) innerList.get(3);
							String browsername = (String) innerList.get(4);

							try {

								keyBuffer.append(type);
								valueBuffer.append(reponseTime).append("[V]");
								valueBuffer.append(count).append("[V]");
								valueBuffer.append(jndiName).append("[V]");
								valueBuffer.append(browsername);
							} catch (Exception ex) {

								System.out.println("Exception Occured while parsing the URL in BusinessTransTest_DD");
								ex.printStackTrace();

								keyBuffer.append(type);
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-");

							}

						} else if (type.equals("EMAIL") || type.equals("LDAP") || type.equals("RUNTIME")) {
							// A dash fills the fourth value part, giving these types the same
							// four-part value as RMI and EJB.
							String responseinfo = (String) innerList.get(3);

							try {

								keyBuffer.append(type);
								valueBuffer.append(reponseTime).append("[V]");
								valueBuffer.append(count).append("[V]");
								valueBuffer.append(responseinfo).append("[V]");
								valueBuffer.append("-");
							} catch (Exception ex) {
								logger.error(loggerDispStr + " Exception Occured while parsing the EMAIL/LDAP/RUNTIME"
										+ " Data ", ex);

								keyBuffer.append(type);
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-").append("[V]");
								valueBuffer.append("-");

							}

						} else if (type.equals("JMS")) {
							String vendor = (String) innerList.get(3);
							String instance = (String) innerList.get(4);
							String jmsType = (String) innerList.get(5);
							// JMS keys carry vendor and instance, so calls group per vendor and
							// instance pair.
							keyBuffer.append(type).append("[T]").append(vendor).append("[I]").append(instance);

							valueBuffer.append(reponseTime).append("[V]");
							valueBuffer.append(count).append("[V]");
							valueBuffer.append(jmsType);

						} else if (type.equals("EXCEPTION")) {
							String exceptionType = (String) innerList.get(3);
							String exceptionValues = (String) innerList.get(4);

							keyBuffer.append("EXCEPTION");
							valueBuffer.append(reponseTime).append("[V]");
							valueBuffer.append(exceptionType).append("[V]");
							valueBuffer.append(count).append("[V]");
							valueBuffer.append(exceptionValues);
						} else if (type.equals("SAP JCO")) {
							// SAP descriptors need fields 3 to 14; six of them are joined by ~@~
							// into the last value part, and the key's port slot holds two fields
							// joined by #.
							String sap_Server = (String) innerList.get(3);
							String sap_Type = (String) innerList.get(4);
							String sap_PPc = (String) innerList.get(5);
							String sap_ApplicationId = (String) innerList.get(6);
							String sap_InstanceNumber = (String) innerList.get(7);
							String sap_SystemId = (String) innerList.get(8);
							String sap_TXType = (String) innerList.get(9);
							String sap_rmpCount = (String) innerList.get(10);
							String sap_rmpTime = (String) innerList.get(11);
							String sap_ppcCount = (String) innerList.get(12);
							String sap_ppcTime = (String) innerList.get(13);
							String sap_bapiCount = (String) innerList.get(14);

							StringBuffer transactionBuffer = new StringBuffer();
							transactionBuffer.append(sap_TXType).append("~@~");
							transactionBuffer.append(sap_rmpCount).append("~@~");
							transactionBuffer.append(sap_rmpTime).append("~@~");
							transactionBuffer.append(sap_ppcCount).append("~@~");
							transactionBuffer.append(sap_ppcTime).append("~@~");
							transactionBuffer.append(sap_bapiCount);

							keyBuffer.append("SAP JCO").append("[H]").append(sap_Server).append("[P]")
									.append(sap_PPc + "#" + sap_ApplicationId).append("[T]").append(sap_Type)
									.append("[I]").append(sap_InstanceNumber);

							valueBuffer.append(reponseTime).append("[V]");
							valueBuffer.append(sap_SystemId).append("[V]");
							valueBuffer.append(count).append("[V]");
							valueBuffer.append(transactionBuffer);

						} else if (type.indexOf("Custom_") > -1) {
							String permethod = (String) innerList.get(3);
							keyBuffer.append(type);
							valueBuffer.append(reponseTime).append("[V]");
							valueBuffer.append(count).append("[V]");
							valueBuffer.append(permethod);
						}

						logger.debug(loggerDispStr + " keyBuffer:" + keyBuffer.toString());

						logger.debug(loggerDispStr + " valueBuffer:" + valueBuffer.toString());

						String keyBufferValue = keyBuffer.toString();

						// Grouping step: the first call with a key starts a list and later calls
						// append to it; the put stores the same list object again.
						if (subTable.containsKey(keyBufferValue)) {
							logger.debug(loggerDispStr + " subTable contains key :" + keyBufferValue);
							ArrayList tableValue = (ArrayList) subTable.get(keyBufferValue);
							tableValue.add(valueBuffer);
							subTable.put(keyBufferValue, tableValue);
						} else {
							logger.debug(loggerDispStr + "  subTable doesn't contains key :" + keyBufferValue);
							ArrayList tableValue = new ArrayList();
							tableValue.add(valueBuffer);
							subTable.put(keyBufferValue, tableValue);
						}
						logger.debug(loggerDispStr + "  subTable  :" + subTable);
					}
					// Hashtable key order is unspecified, so the order of groups in the line can
					// differ between runs with the same input.
					if (subTable != null && subTable.size() > 0) {
						Set keys = subTable.keySet();
						for (Iterator keyValue = keys.iterator(); keyValue.hasNext();) {
							String aKey = (String) keyValue.next();

							ArrayList tableValue = (ArrayList) subTable.get(aKey);

							valuesBuf.append(aKey).append(keyValueSep);
							int vs = tableValue.size();
							for (int u = 0; u < vs; u++) {
								valuesBuf.append(((StringBuffer) tableValue.get(u)).toString());
								if (u < (vs - 1)) {
									valuesBuf.append(innerValueSep);
								}
							}
							valuesBuf.append(recordValueSep);
						}

						String valuesToAppend = valuesBuf.toString();
						// Drops the final recordValueSep so the field never ends with a separator.
						if (valuesToAppend.endsWith(recordValueSep)) {
							valuesToAppend = valuesBuf.substring(0, valuesBuf.lastIndexOf(recordValueSep));
						}

						// Line layout is transaction time, request id, system time, URL, then the
						// grouped calls, each parted by fieldSep; the transaction time comes
						// first, unlike its place in the input.
						myBuffer.append(txTime).append(fieldSep);
						myBuffer.append(reqIdStr).append(fieldSep);
						myBuffer.append(systime).append(fieldSep);
						myBuffer.append(requestUrl).append(fieldSep);
						myBuffer.append(valuesToAppend);

						if (myBuffer.length() > 0) {
							logger.debug(loggerDispStr + " adding new line [myBuffer] : " + myBuffer.toString());
							addLine(myBuffer.toString());
						}
					}
				}
			}
		}

		// Upload runs once, after every request's line has been added; failures are logged and
		// swallowed.
		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			logger.debug(loggerDispStr + " uploadStatus  :" + uploadStatus);
		} catch (Exception ex) {
			logger.error(loggerDispStr + " Error in method : " + methodName, ex);
		}
	}

	/**
	 * Same row handling as the slow and error measures, fed by getStalledURLDetails, with each
	 * added line logged.
	 */
	public void Stalled_percentage_dd(String methodName, String measureName, String targetHost, String reportingName,
			String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
		loggerDispStr = "[" + reportingName + ":" + portNo + "]" + " [" + logPrefix + "]";
		logger.trace(loggerDispStr + " methodName=" + methodName + " 	 " + "measureName=" + measureName + " 	 "
				+ "targetHost=" + targetHost + " 	 " + "reportingName=" + reportingName + " 	 " + "portNo=" + portNo
				+ " 	 " + "siteName=" + siteName + " 	 " + "info=" + info + " 	 " + "msmtHost=" + msmtHost + " 	 "
				+ "msmtTime=" + msmtTime + " 	 " + "state=" + state + " 	 ");

		KBusinessTransTest KBTest = (KBusinessTransTest) test;

		String infoKey = info.replaceFirst("\\+", "");

		ArrayList stalledURLLists = KBTest.getStalledURLDetails(infoKey);

		if (stalledURLLists == null || stalledURLLists.size() == 0) {
			logger.debug(loggerDispStr + " StalledURLLists is null or empty, returning... ");
			return;
		}

		logger.debug(loggerDispStr + " StalledURLLists =" + stalledURLLists);
		for (int i = 0; i < stalledURLLists.size(); i++) {

			ArrayList urlDetails = (ArrayList) stalledURLLists.get(i);

			if (urlDetails == null || urlDetails.size() < 32) {
				continue;
			}

			StringBuffer recordSB = new StringBuffer();

			int dfilds = urlDetails.size();

			for (int k = 0; k < dfilds - 1; k++) {
				recordSB.append(urlDetails.get(k).toString()).append(fieldSep);
			}

			recordSB.append((String) urlDetails.get(dfilds - 1));

			if (recordSB.length() > 0) {
				logger.debug(loggerDispStr + " adding new line [recordSB] : " + recordSB.toString());
				addLine(recordSB.toString());
			}
		}

		try {
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
					msmtTime, state);
			logger.debug(loggerDispStr + " uploadStatus returns : " + uploadStatus);
		} catch (Exception ex) {
			logger.error(loggerDispStr + " Error in method : " + methodName, ex);
		}
	}

	/**
	 * Renders each frame on its own line, tab first and newline after; an empty array gives an
	 * empty string.
	 */
	String STEs2Str(StackTraceElement[] ste) {
		StringBuffer b = new StringBuffer();
		for (int j = 0; j < ste.length; j++) {
			b.append('\t').append(ste[j].toString()).append('\n');
		}
		return b.toString();
	}

	/**
	 * Writes to standard output, prefixed by this object's toString, the current time in mySDF's
	 * 12-hour pattern and logPrefix.
	 */
	public void printOut(String aStr) {
		System.out.println(toString() + " " + mySDF.format(new java.util.Date()) + " :" + logPrefix + aStr);
	}

	/**
	 * Same layout as printOut, on standard error.
	 */
	public void printErr(String aStr) {
		System.err.println(toString() + " " + mySDF.format(new java.util.Date()) + " :" + logPrefix + aStr);
	}

	/**
	 * Finds a short heading for a SQL statement by scanning whitespace tokens. Slot 1 is the first
	 * token uppercased, and slot 0 is the object name found after FROM, INTO, TABLE or a similar
	 * word, or QUERY when none is found. For select a from emp where x=1 the result is emp and
	 * SELECT.
	 */
	public String[] getQueryHeading(String aQuery) {
		String[] aStr = new String[2];
		if (aQuery == null) {
			aStr[0] = "-";
			aStr[1] = "-";
			return aStr;
		}
		StringTokenizer aSt = new StringTokenizer(aQuery.trim());
		int countTokens = aSt.countTokens();
		String tablename = "";
		String querytype = "QUERY";
		String str = "";
		// A one-token statement keeps its token as given, not uppercased: commit yields QUERY and
		// commit.
		if (countTokens == 1) {
			str = aSt.nextToken();
			aStr[0] = querytype;
			aStr[1] = str;
		} else {
			str = aSt.nextToken();
			// The first token is the statement keyword
			str = str.toUpperCase();
			// UPDATE takes the very next token as the table name.
			if (str.startsWith("UPDATE")) {
				tablename = aSt.nextToken();
				querytype = tablename;
			} else if (str.startsWith("INSERT")) {
				while (aSt.hasMoreTokens()) {
					String tablename1 = aSt.nextToken();

					if (tablename1.equalsIgnoreCase("into")) {
						tablename = aSt.nextToken();
						querytype = tablename;
						break;
					}
				}
			} else if (str.startsWith("SELECT") || str.startsWith("DELETE")) {
				// The loop does not break, so the last FROM wins: select a from t1 where x in
				// (select b from t2) reports t2, after the parenthesis cut below.
				while (aSt.hasMoreTokens()) {
					tablename = aSt.nextToken();
					if (tablename != null) {
						String tablename1 = tablename.trim();
						if (tablename1.equalsIgnoreCase("from")) {
							tablename = aSt.nextToken();
							querytype = tablename;
						}
					}
				}

			} else if (str.startsWith("CREATE") || str.startsWith("REPLACE") || str.startsWith("TRUNCATE")
					|| str.startsWith("DROP")) {
				// For these statements the name after DATABASE, INDEX or VIEW is prefixed with
				// that word, while a name after TABLE stands alone.
				while (aSt.hasMoreTokens()) {
					String tablename1 = aSt.nextToken();

					if (tablename1.equalsIgnoreCase("table")) {
						tablename = aSt.nextToken();
						querytype = tablename;
						break;
					} else if (tablename1.equalsIgnoreCase("database")) {
						tablename = aSt.nextToken();
						querytype = "DATABASE " + tablename;
						break;
					} else if (tablename1.equalsIgnoreCase("index")) {
						tablename = aSt.nextToken();
						querytype = "INDEX " + tablename;
						break;
					} else if (tablename1.equalsIgnoreCase("view")) {
						tablename = aSt.nextToken();
						querytype = "VIEW " + tablename;
						break;
					}
				}
			} else if (str.startsWith("ALTER")) {
				while (aSt.hasMoreTokens()) {
					String tablename1 = aSt.nextToken();

					if (tablename1.equalsIgnoreCase("table")) {
						tablename = aSt.nextToken();
						querytype = tablename;
						break;
					}
				}
			} else {
				querytype = "QUERY";
			}
			// Cuts the name at its first parenthesis, so emp(a,b) from an INSERT becomes emp; a
			// name that starts with ( is kept whole because index 0 fails the greater-than-zero
			// test.
			if (querytype.indexOf("(") > 0) {
				querytype = querytype.substring(0, querytype.indexOf("("));
			}
			aStr[0] = querytype;
			aStr[1] = str;
		}
		return aStr;
	}

	/**
	 * Splits source on the literal separator string, not a regex, and trims each piece. Adjacent
	 * or trailing separators give empty pieces: a#=##=#b gives a, an empty piece and b, while a#=#
	 * gives a and an empty piece. Null or empty input gives an empty list.
	 */
	private static ArrayList btmTokenizer(String source, String separator) {

		if (source == null || source.length() == 0)
			return new ArrayList();

		ArrayList list = new ArrayList();

		ArrayList textList = null;
		int i = 0;
		int j = source.indexOf(separator);

		// Each pass takes the text before the next separator and moves i past it; the remainder
		// after the last separator is added after the loop.
		for (; j >= 0; j = source.indexOf(separator, i))
		{
			list.add(source.substring(i, j).trim());
			i = j + separator.length();
		}

		list.add(source.substring(i).trim());
		return list;
	}
}
