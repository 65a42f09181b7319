import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * <p>
 * Title: BusinessTransTest_DD
 * </p>
 * <p>
 * Description: This class builds the DD data lines of the business transaction
 * sub-tests. The data of each sub-test is taken from its BusinessTransTest
 * instance, added line by line through addLine() and then sent with
 * uploadResults() by the methods below:
 * <ul>
 * 	<li>Healthy_percentage_dd()
 * 	<li>Slow_percentage_dd()
 * 	<li>Error_percentage_dd()
 * 	<li>Slow_urls_avg_time_dd()
 * 	<li>Stalled_percentage_dd()
 * </ul>
 * </p>
 */
public class BusinessTransTest_DD extends EgTest_DD {
	private static Logger logger = LoggerFactory.getLogger("BTMLOGGER");
    private static final String logPrefix = " BusinessTransDD : ";

    private boolean uploadStatus = false;

    /**
     * The hh and a fields make a 12-hour clock with an AM/PM marker, in contrast with the 24-hour
     * finalFormat.
     */
    private static final String myDatePattern = "dd/MM/yy hh:mm:ss a";

    /**
     * This object is used for printing of date/time.
     */
    private static final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern, Locale.US);

    private static final SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    private static final String requestIDSep = " @ ";

    private String loggerDispStr = "";

    public BusinessTransTest_DD(String testName) {
	super(testName);
    }

    /**
     * This method calls the getAllURLDetails(infokey) for BusinessTransTest
     * instance(sub-test) to get the Healthy transactions data and send it to
     * addLine().
     * <br>
     * <br>
     * It does the following:
     * <ul>
     *  <li>Calls the getAllURLDetails(infokey) with the test key (without its leading '+') as key.
     *  <li>Returns if 'allURLLists' is null or empty.
     *  <li>Appends every value of each row of 'allURLLists' in StringBuffer 'recordsb' and sends it to addLine().
     *  <li>At last call is made to uploadResults() for sending the DD.
     * </ul>
     *
     * @param methodName (String) is the name of the method(sub-test).
     * @param info (String) is the test key for the sub-test.
     * @param test (EgTest) is the BusinessTransTest instance holding the data.
     */
    public void Healthy_percentage_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
	loggerDispStr = "[" + reportingName + ":" + portNo + "] [" + logPrefix + "]";
	logger.trace(loggerDispStr + " methodName="+methodName + " \t " +
			"measureName=" + measureName + " \t " +
			"targetHost="+ targetHost + " \t " +
			"reportingName="+ reportingName + " \t " +
			"portNo=" + portNo + " \t " +
			"siteName="+ siteName + " \t " +
			"info="+ info + " \t " +
			"msmtHost="+ msmtHost + " \t " +
			"msmtTime=" + msmtTime + " \t " +
			"state="+ state + " \t "
	);

	BusinessTransTest parent = (BusinessTransTest)test;
	// Only the first "+" is removed; for an info of "+abc+1" the key is "abc+1".
	String infokey = info.replaceFirst("\\+","");
	ArrayList allURLLists = parent.getAllURLDetails(infokey);

	ArrayList urlDetails;
	// With no data nothing is added and uploadResults() is not called, so no DD is sent for this
	// measure.
	if (allURLLists == null || allURLLists.size() == 0) {
		logger.debug(loggerDispStr + " allURLLists is null or empty, returning... ");
	    return;
	}

	logger.debug(loggerDispStr + " infoKey ==> " + infokey + "[allURLLists ==> ]" + allURLLists);

	for(int P = 0; P < allURLLists.size(); P++) {
		urlDetails = (ArrayList)allURLLists.get(P);
		if(urlDetails == null) {
			continue;
		}
		// only rows of at least 32 values are logged, every non-null row is added
		if(urlDetails != null && urlDetails.size() >= 32) {
			logger.debug(loggerDispStr + " urlDetails size ==> " + urlDetails.size() + "[urlDetails ==> ]" + urlDetails);
		}
		StringBuffer recordsb = new StringBuffer();

		int rowSize = urlDetails.size();
		// All values but the last are followed by fieldSep; the last one is appended bare so the
		// line does not end in a separator. For a row of a, b, c the line is "a" fieldSep "b"
		// fieldSep "c".
		for(int y=0; y < rowSize - 1; y++) {
			recordsb.append(urlDetails.get(y).toString()).append(fieldSep);
		}
		// The last value is cast to String, while the others go through toString(), so the last
		// entry of a row is taken to be a String.
		recordsb.append( (String)urlDetails.get(rowSize-1) );

		if(recordsb.length()>0){
			logger.debug(loggerDispStr + " adding new line [recordSB] : " + recordsb.toString());
			addLine(recordsb.toString());
		}

	}//(for Loop)

	//Send the newly created data-lines to be uploaded.
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		logger.debug(loggerDispStr + " uploadStatus returns : " + uploadStatus);
	} catch (Exception e) {
		logger.error(loggerDispStr + " Error in method : " + methodName, e);
	}

    }//(healthyPercDD)


    /**
     * This method calls the getSlowURLDetails(infokey) for BusinessTransTest
     * instance(sub-test) to get the Slow transactions data and send it to
     * addLine().
     * <br>
     * <br>
     * It does the following:
     * <ul>
     *  <li>Calls the getSlowURLDetails(infokey) with the test key (without its leading '+') as key.
     *  <li>Returns if 'SlowURLLists' is null or empty.
     *  <li>Skips the rows of 'SlowURLLists' which are null or have less than 32 values.
     *  <li>Appends every value of the other rows in StringBuffer 'recordsb' and sends it to addLine().
     *  <li>At last call is made to uploadResults() for sending the DD.
     * </ul>
     *
     * @param methodName (String) is the name of the method(sub-test).
     * @param info (String) is the test key for the sub-test.
     * @param test (EgTest) is the BusinessTransTest instance holding the data.
     */
    public void Slow_percentage_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
    	loggerDispStr = "[" + reportingName + ":" + portNo + "] [" + logPrefix + "]";
    	logger.trace(loggerDispStr + " methodName="+methodName + " \t " +
    			"measureName=" + measureName + " \t " +
    			"targetHost="+ targetHost + " \t " +
    			"reportingName="+ reportingName + " \t " +
    			"portNo=" + portNo + " \t " +
    			"siteName="+ siteName + " \t " +
    			"info="+ info + " \t " +
    			"msmtHost="+ msmtHost + " \t " +
    			"msmtTime=" + msmtTime + " \t " +
    			"state="+ state + " \t "
    	);

	BusinessTransTest parent = (BusinessTransTest)test;
	String infokey = info.replaceFirst("\\+","");
	ArrayList SlowURLLists = parent.getSlowURLDetails(infokey);

	ArrayList urlDetails;
	if (SlowURLLists == null || SlowURLLists.size() == 0) {
		logger.debug(loggerDispStr + " SlowURLLists is null or empty, returning... ");
	    return;
	}
	logger.debug(loggerDispStr + " SlowURLLists =" + SlowURLLists);

	for(int P = 0; P < SlowURLLists.size(); P++) {
		urlDetails = (ArrayList)SlowURLLists.get(P);
		logger.debug(loggerDispStr + " urlDetails is " + urlDetails);
		// Rows that are null or have fewer than 32 values are skipped without being added.
		if(urlDetails != null && urlDetails.size() >= 32) {
			StringBuffer recordsb = new StringBuffer();

			int rowSize = urlDetails.size();
			for(int y=0; y < rowSize - 1; y++) {
				recordsb.append(urlDetails.get(y).toString()).append(fieldSep);
			}
			recordsb.append( (String)urlDetails.get(rowSize-1) );

			if(recordsb.length()>0){
				addLine(recordsb.toString());
			}
		}
	}

	//Send the newly created data-lines to be uploaded.
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
	} catch (Exception e) {
		logger.error(loggerDispStr + " Error in method : " + methodName, e);
	}


    }//(slowPerDD)

    /**
     * This method calls the getErrorURLDetails(infokey) for BusinessTransTest
     * instance(sub-test) to get the error transactions data and send it to
     * addLine().
     * <br>
     * <br>
     * It does the following:
     * <ul>
     *  <li>Calls the getErrorURLDetails(infokey) with the test key (without its leading '+') as key.
     *  <li>Returns if 'ErrorURLLists' is null or empty.
     *  <li>Skips the rows of 'ErrorURLLists' which are null or have less than 32 values.
     *  <li>Appends every value of the other rows in StringBuffer 'recordsb' and sends it to addLine().
     *  <li>At last call is made to uploadResults() for sending the DD.
     * </ul>
     *
     * @param methodName (String) is the name of the method(sub-test).
     * @param info (String) is the test key for the sub-test.
     * @param test (EgTest) is the BusinessTransTest instance holding the data.
     */
    public void Error_percentage_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
    	loggerDispStr = "[" + reportingName + ":" + portNo + "] [" + logPrefix + "]";
    	logger.trace(loggerDispStr + " methodName="+methodName + " \t " +
    			"measureName=" + measureName + " \t " +
    			"targetHost="+ targetHost + " \t " +
    			"reportingName="+ reportingName + " \t " +
    			"portNo=" + portNo + " \t " +
    			"siteName="+ siteName + " \t " +
    			"info="+ info + " \t " +
    			"msmtHost="+ msmtHost + " \t " +
    			"msmtTime=" + msmtTime + " \t " +
    			"state="+ state + " \t "
    	);

	BusinessTransTest parent = (BusinessTransTest)test;
	String infokey = info.replaceFirst("\\+","");
	ArrayList ErrorURLLists = parent.getErrorURLDetails(infokey);

	ArrayList urlDetails;
	if (ErrorURLLists == null || ErrorURLLists.size() == 0) {
		logger.debug(loggerDispStr + " ErrorURLLists is null or empty, returning... ");
	    return;
	}
	logger.debug(loggerDispStr + " ErrorURLLists =" + ErrorURLLists);

	for(int P = 0; P < ErrorURLLists.size(); P++) {
		urlDetails = (ArrayList)ErrorURLLists.get(P);
		if(urlDetails != null && urlDetails.size() >= 32) {
			StringBuffer recordsb = new StringBuffer();
			int rowSize = urlDetails.size();
			for(int y=0; y < rowSize - 1; y++) {
				recordsb.append(urlDetails.get(y).toString()).append(fieldSep);
			}
			recordsb.append( (String)urlDetails.get(rowSize-1) );


			if(recordsb.length()>0){
				addLine(recordsb.toString());
			}
		}
	}

	//Send the newly created data-lines to be uploaded.
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		logger.debug(loggerDispStr + " uploadStatus returns : " + uploadStatus);
	} catch (Exception e) {
		logger.error(loggerDispStr + " Error in method : " + methodName, e);
	}


    }//(errorPerDD)

    /**
     * This method calls the getExternalCallDetails(infokey) for BusinessTransTest
     * instance(sub-test) to get the external calls data and send it to
     * addLine().
     * <br>
     * <br>
     * It does the following:
     * <ul>
     *  <li>Calls the getExternalCallDetails(infokey) with the test key (without its leading '+') as key.
     *  <li>Returns if 'ExternalCallListSource' is null or empty.
     *  <li>Every external call takes five entries of a list; the fifth one is the list of its records.
     *  <li>Each record is split at '#=#'; by its call type (SQL, HTTP, WEBSERVICE, RMI, JMS, EJB,
     *      EXCEPTION, EMAIL, LDAP, RUNTIME, SAP JCO or Custom_) a key and a value are built from it.
     *  <li>The values are grouped by their keys and the groups are appended after the other entries
     *      of the call, which is then sent to addLine().
     *  <li>At last call is made to uploadResults() for sending the DD.
     * </ul>
     *
     * @param methodName (String) is the name of the method(sub-test).
     * @param info (String) is the test key for the sub-test.
     * @param test (EgTest) is the BusinessTransTest instance holding the data.
     */
    public void Slow_urls_avg_time_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){

    	loggerDispStr = "[" + reportingName + ":" + portNo + "] [" + logPrefix + "]";
    	logger.trace(loggerDispStr + " methodName="+methodName + " \t " +
    			"measureName=" + measureName + " \t " +
    			"targetHost="+ targetHost + " \t " +
    			"reportingName="+ reportingName + " \t " +
    			"portNo=" + portNo + " \t " +
    			"siteName="+ siteName + " \t " +
    			"info="+ info + " \t " +
    			"msmtHost="+ msmtHost + " \t " +
    			"msmtTime=" + msmtTime + " \t " +
    			"state="+ state + " \t "
    	);

	BusinessTransTest parent = (BusinessTransTest)test;
	String infokey = info.replaceFirst("\\+","");
	ArrayList ExternalCallListSource = parent.getExternalCallDetails(infokey);

	ArrayList ExternalCallLists;
	if (ExternalCallListSource == null || ExternalCallListSource.size() == 0) {
		logger.debug(loggerDispStr + " ExternalCallListSource is null or empty, returning... ");
	    return;
	}
	logger.debug(loggerDispStr + " ExternalCallListSource =" + ExternalCallListSource);

		String fs = fieldSep;
		String hs = "|~|";
		String vs = "[~v*]";
		String es = "~#*";
	for(int P = 0; P < ExternalCallListSource.size(); P++) {
    	ExternalCallLists = (ArrayList)ExternalCallListSource.get(P);
    	logger.debug(loggerDispStr + " ExternalCallLists values  : " + ExternalCallLists);
    	if(ExternalCallLists != null) {
		// Each call occupies five consecutive entries: service name, URL name, average time,
		// processing name, then the list of its records. The list length is taken to be a multiple
		// of five, since X+1 to X+4 are read without a bound check.
		for(int X = 0; X < ExternalCallLists.size(); X+=5) {
        	StringBuffer myBuffer = new StringBuffer();
        	String serviceName = (String)ExternalCallLists.get(X);
        	String urlName = (String)ExternalCallLists.get(X+1);
			String avgTime = (String)ExternalCallLists.get(X+2);
        	String procName = (String)ExternalCallLists.get(X+3);
			ArrayList externalDetList = (ArrayList)ExternalCallLists.get(X+4);
			Hashtable subTableList = new Hashtable();
			StringBuffer sb = new StringBuffer();
			if(externalDetList!=null && externalDetList.size() > 0) {
			for(int i =0; i < externalDetList.size(); i++) {
				StringBuffer value = new StringBuffer();
				StringBuffer sb1 = (StringBuffer)externalDetList.get(i);
				if(sb1!=null) {
				// A record is split at every "#=#" and each piece is trimmed; the first three
				// pieces are always the call type, the user distribution and the time spent, and
				// the remaining pieces depend on the type.
				ArrayList innerList = btmTokenizer(sb1.toString(),"#=#");
				logger.debug(loggerDispStr + " innerList : " + innerList);
				if(innerList!=null && innerList.size() > 0) {
					String uType = (String)innerList.get(0);
					String userDist = (String)innerList.get(1);
					String timeSpent = (String)innerList.get(2);
					StringBuffer keytype = new StringBuffer();
					// Each branch builds a key from the type and, for some types, host [H], port
					// [P], type [T] and instance [I] markers, and a value whose fields are joined
					// by "[V]". A type matching no branch gives a key and value that are both
					// empty strings, and that empty key still becomes a group.
					if(uType.equals("SQL")) {
						String protocolHashKey = (String)innerList.get(3);
						// The fourth piece of an SQL record is a key into the database details;
						// when nothing is found, every marker of the key is filled with "-".
						Hashtable h1 = parent.DataBaseInfo(protocolHashKey);
						if (h1!=null && h1.size() > 0 ) {
							String protocolstring = (String)h1.get("SERVERTYPE");
							String hash = (String)h1.get("PORTNUMBER");
							String instance = (String)h1.get("DATABASENAME");
							String host = (String)h1.get("SERVERNAME");
							keytype.append(uType)
							.append("[H]").append(host)
							.append("[P]").append(hash)
							.append("[T]").append(protocolstring)
							.append("[I]").append(instance);
						} else {
							keytype.append(uType)
							.append("[H]").append("-")
							.append("[P]").append("-")
							.append("[T]").append("-")
			 				.append("[I]").append("-");
						}
						String qryName = (String)innerList.get(4);
						String callCnt = (String)innerList.get(5);
						String qryHash = (String)innerList.get(6);

						String[] qrystr = getQueryHeading(qryName);
						String HeadQ = qrystr[0];
						String SubHeadQ = qrystr[1];

						// The call count field is capped at 2048 characters: a longer one keeps
						// its first 2044 characters and gets "..." appended, giving 2047 in total.
						if(callCnt != null && callCnt.length() > 2048) {
							callCnt = callCnt.substring(0,2048-4) + "...";
						}
						value.append(userDist).append("[V]");
						value.append(HeadQ).append("[V]");
						value.append(SubHeadQ).append("[V]");
						value.append(callCnt).append("[V]");
						value.append(timeSpent).append("[V]");
						value.append(qryName);
						if(qryHash!=null && qryHash.length() > 0) {
						}
					} else if(uType.equals("HTTP") || uType.equals("WEBSERVICE") ) {
						String url = (String)innerList.get(3);
						String hitcnt = (String)innerList.get(4);
						String transformedURL = (String)innerList.get(5);

						try {
							URL u = new URL(url);
							String host = u.getHost();
							String protocol = u.getProtocol();
							int port = u.getPort();
							// URL.getPort() returns -1 when the URL names no port, so the default
							// is filled in: 80 for http and 443 for any other protocol.
							if (port < 0) {
								if (protocol.equalsIgnoreCase("http"))
									port = 80;
								else
									port = 443;
							}
							String path = u.getPath();
							// URL.getPath() returns an empty string rather than null when there is
							// no path, so only the query normally falls back to "-".
							if(path == null) path = "-";
							String query = u.getQuery();
							if(query == null) query = "-";


							keytype.append(uType)
							.append("[H]").append(host)
							.append("[P]").append(port)
							.append("[T]").append(protocol).append("://")
			 				.append("[I]").append(hitcnt);
			 				value.append(userDist).append("[V]");
							value.append(path).append("[V]");
							value.append(timeSpent).append("[V]");
							value.append(query).append("[V]");
							value.append(transformedURL);
						} catch(Exception exception) {
							logger.error(loggerDispStr + " Exception Occured while parsing the " +
									"Http URL ", exception);
							keytype.append(uType)
							.append("[H]").append("-")
							.append("[P]").append("-")
							.append("[T]").append("-")
			 				.append("[I]").append("-");
			 				value.append("-").append("[V]");
			 				value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-");
						}
					} else if(uType.equals("RMI")) {
						String packageName = (String)innerList.get(3);
						String classMethod = (String)innerList.get(4);
						try {
							keytype.append(uType);
							value.append(userDist).append("[V]");
							value.append(timeSpent).append("[V]");
							value.append(packageName).append("[V]");
							value.append(classMethod);
						} catch(Exception exception) {
							logger.error(loggerDispStr + " Exception Occured while parsing the " +
									"RMI Data ", exception);
							keytype.append(uType);
			 				value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-");
						}
					} else if(uType.equals("JMS")) {
						String protocolString = (String)innerList.get(3);
						String protocolHash = (String)innerList.get(4);
						String destDet = (String)innerList.get(5);
						keytype.append(uType)
						.append("[T]").append(protocolString)
						.append("[I]").append(protocolHash);
						value.append(userDist).append("[V]");
						value.append(timeSpent).append("[V]");
						value.append(destDet);
					} else if(uType.equals("EJB")) {
						String hostIP = (String)innerList.get(3);
	            		String JNDIName = (String)innerList.get(4);
	            		try{
							keytype.append(uType);
			 				value.append(userDist).append("[V]");
							value.append(timeSpent).append("[V]");
							value.append(hostIP).append("[V]");
							value.append(JNDIName);
						}catch(Exception exception){
							System.out.println("Exception Occured while parsing the URL in BusinessTransTest_DD");
							exception.printStackTrace();
							keytype.append(uType);
			 				value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-");
						}
					} else if(uType.equals("EXCEPTION")) {
						String exceptionTitle = (String)innerList.get(3);
						String exceptionDetail = (String)innerList.get(4);
						keytype.append(uType);
		 				value.append(userDist).append("[V]");
						value.append(exceptionTitle).append("[V]");
						value.append(timeSpent).append("[V]");
						value.append(exceptionDetail);
					} else if(uType.equals("EMAIL") || uType.equals("LDAP") || uType.equals("RUNTIME")) {
						String className = (String)innerList.get(3);
						try {
							keytype.append(uType);
			 				value.append(userDist).append("[V]");
							value.append(timeSpent).append("[V]");
							value.append(className).append("[V]");
							value.append("-");
						}catch(Exception ex) {
							logger.error(loggerDispStr + " Exception Occured while parsing the " +
									"EMAIL/LDAP/RUNTIME Data ", ex);
							keytype.append(uType);
			 				value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-").append("[V]");
							value.append("-");
						}
					} else if(uType.equals("SAP JCO")) {
						String hostIP = (String)innerList.get(3);
	        			String SystemNo = (String)innerList.get(4);
	        			String ClientNo = (String)innerList.get(5);
	        			String userID = (String)innerList.get(6);
	        			String programID = (String)innerList.get(7);
	        			String functionName = (String)innerList.get(8);
	            		String input = (String)innerList.get(9);
	            		String input2 = (String)innerList.get(10);
	            		String input3 = (String)innerList.get(11);
	            		String input4 = (String)innerList.get(12);
	            		String input5 = (String)innerList.get(13);
	            		String input6 = (String)innerList.get(14);
						// The [P] marker holds the system number and the client number joined by
						// "#"; the six inputs are joined by "~@~" into the last value field.
						keytype.append(uType)
						.append("[H]").append(hostIP)
						.append("[P]").append(SystemNo+"#"+ClientNo)
						.append("[T]").append(userID)
		 				.append("[I]").append(programID);

						StringBuffer inputs = new StringBuffer();
	            		inputs.append(input).append("~@~");
	            		inputs.append(input2).append("~@~");
	            		inputs.append(input3).append("~@~");
	            		inputs.append(input4).append("~@~");
	            		inputs.append(input5).append("~@~");
	            		inputs.append(input6);
		 				value.append(userDist).append("[V]");
						value.append(functionName).append("[V]");
						value.append(timeSpent).append("[V]");
	            		value.append(inputs);
					} else if(uType.indexOf("Custom_")> -1) {
							String args = (String)innerList.get(3);
			 				keytype.append(uType);
			 				value.append(userDist).append("[V]");
							value.append(timeSpent).append("[V]");
							value.append(args);
					}

					logger.debug(loggerDispStr + " keyBuffer:" + keytype.toString());
					logger.debug(loggerDispStr + " valueBuffer:" +value.toString());
					String key = keytype.toString();
					// Records with an identical key string are collected under one key, so two SQL
					// records against the same host, port, type and instance end up as values of a
					// single group joined by hs.
					if(subTableList.containsKey(key)) {
						logger.debug(loggerDispStr + " subTable contains key :" + key);
						ArrayList vec1 = (ArrayList)subTableList.get(key);
						vec1.add(value);
						subTableList.put(key, vec1);
					} else {
						logger.debug(loggerDispStr + "  subTable doesn't contains key :" + key);
						ArrayList tmpvec = new ArrayList();
						tmpvec.add(value);
						subTableList.put(key,tmpvec);
					}
					logger.debug(loggerDispStr + "  subTable  :" + subTableList);
				}
				}
			}

				// A call whose records all failed to parse or were absent leaves subTableList
				// empty, so myBuffer stays empty and no line is added for that call.
				if (subTableList!=null && subTableList.size() > 0) {
					// each key is followed by its values, groups are separated by es
					for(String serviceData : (Set<String>)subTableList.keySet()){
						ArrayList a1 = (ArrayList)subTableList.get(serviceData);
						sb.append(serviceData).append(vs);
                        for(int countList=0;countList<a1.size();countList++){
							sb.append(((StringBuffer)a1.get(countList)).toString());
							if(countList < a1.size() - 1)
								sb.append(hs);
						}
                        sb.append(es);
					}
					String appendString = sb.toString();
					// Every group is closed with es, so the last one is cut off here; with groups
					// A and B the result is "A[~v*]a1~#*B[~v*]b1" rather than ending in "~#*".
					if(appendString.endsWith(es)) {
				        appendString=sb.substring(0,sb.lastIndexOf(es));
					}

					// The line starts with the processing name, service name, average time and URL
					// name, in that order, which differs from the order they are read in; after
					// them comes the grouped data, with no field separator before it.
					myBuffer.append(procName).append(fs);
					myBuffer.append(serviceName).append(fs);
					myBuffer.append(avgTime).append(fs);
					myBuffer.append(urlName).append(fs);
					myBuffer.append(appendString);
				}//(mapsize check ends)

			if(myBuffer.length()>0){
				logger.debug(loggerDispStr + " adding new line [myBuffer] : " + myBuffer.toString());

				addLine(myBuffer.toString());
			}
			}
		}
	}
	}

	//Send the newly created data-lines to be uploaded.
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		logger.debug(loggerDispStr + " uploadStatus  :" + uploadStatus);
	} catch (Exception e) {
		logger.error(loggerDispStr + " Error in method : " + methodName, e);
	}


}//sloeURLsAvgTimeDD

    /**
     * This method calls the getStalledURLDetails(infokey) for BusinessTransTest
     * instance(sub-test) to get the stalled transactions data and send it to
     * addLine().
     * <br>
     * <br>
     * It does the following:
     * <ul>
     *  <li>Calls the getStalledURLDetails(infokey) with the test key (without its leading '+') as key.
     *  <li>Returns if 'StalledURLLists' is null or empty.
     *  <li>Skips the rows of 'StalledURLLists' which are null or have less than 32 values.
     *  <li>Appends every value of the other rows in StringBuffer 'recordsb' and sends it to addLine().
     *  <li>At last call is made to uploadResults() for sending the DD.
     * </ul>
     *
     * @param methodName (String) is the name of the method(sub-test).
     * @param info (String) is the test key for the sub-test.
     * @param test (EgTest) is the BusinessTransTest instance holding the data.
     */
    public void Stalled_percentage_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test){
    	loggerDispStr = "[" + reportingName + ":" + portNo + "] [" + logPrefix + "]";
    	logger.trace(loggerDispStr + " methodName="+methodName + " \t " +
    			"measureName=" + measureName + " \t " +
    			"targetHost="+ targetHost + " \t " +
    			"reportingName="+ reportingName + " \t " +
    			"portNo=" + portNo + " \t " +
    			"siteName="+ siteName + " \t " +
    			"info="+ info + " \t " +
    			"msmtHost="+ msmtHost + " \t " +
    			"msmtTime=" + msmtTime + " \t " +
    			"state="+ state + " \t "
    	);

	BusinessTransTest parent = (BusinessTransTest)test;
	String infokey = info.replaceFirst("\\+","");
	ArrayList StalledURLLists = parent.getStalledURLDetails(infokey);

	ArrayList urlDetails;
	if (StalledURLLists == null || StalledURLLists.size() == 0) {
		logger.debug(loggerDispStr + " StalledURLLists is null or empty, returning... ");
	    return;
	}
	logger.debug(loggerDispStr + " StalledURLLists =" + StalledURLLists);

	for(int P = 0; P < StalledURLLists.size(); P++) {
		urlDetails = (ArrayList)StalledURLLists.get(P);
		if(urlDetails != null && urlDetails.size() >= 32) {
			StringBuffer recordsb = new StringBuffer();
			int rowSize = urlDetails.size();
			for(int y=0; y < rowSize - 1; y++) {
				recordsb.append(urlDetails.get(y).toString()).append(fieldSep);
			}
			recordsb.append( (String)urlDetails.get(rowSize-1) );

			if(recordsb.length()>0){
				logger.debug(loggerDispStr + " adding new line [recordSB] : " + recordsb.toString());
				addLine(recordsb.toString());
			}
		}
	}

	//Send the newly created data-lines to be uploaded.
	try {
	    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
		logger.debug(loggerDispStr + " uploadStatus returns : " + uploadStatus);
	} catch (Exception e) {
		logger.error(loggerDispStr + " Error in method : " + methodName, e);
	}

    }//(stalledPerDD)

    /**
     * Each stack frame goes on its own line, indented by a tab; an empty array gives an empty
     * string.
     */
    String STEs2Str(StackTraceElement[] stes) {
	StringBuffer sb = new StringBuffer();
	for (int k=0; k<stes.length; k++)
		sb.append('\t').append(stes[k].toString()).append('\n');
	return sb.toString();
    }

    public void printOut(String s) {
	System.out.println(toString() + " " + mySDF.format(new Date()) +
		" :" + logPrefix + s);
    }

    public void printErr(String s) {
	System.err.println(toString() + " " + mySDF.format(new Date()) +
		" :" + logPrefix + s);
    }

    /**
     * This Method retrieves the Query Heading and SubHeading
     * from the given Query for Sample Display in DD SQL Column
     */
    public String[] getQueryHeading(String query) {

    	// The first element is the heading, a table or object name or "QUERY", and the second is
    	// the leading keyword in upper case; a null query gives "-" for both.
    	String[] QueryHeadingArray = new String[2];

    	if(query==null) {
    		QueryHeadingArray[0] = "-";
    		QueryHeadingArray[1] = "-";
    		return QueryHeadingArray;
    	}
		StringTokenizer stzz = new StringTokenizer(query.trim());

    	int tknZLen = stzz.countTokens();
    	String dmlStr = "QUERY"; //by default..

		// A query of one word has that word itself as the sub-heading, unchanged in case, and
		// "QUERY" as the heading.
		if(tknZLen == 1)
		{
			QueryHeadingArray[0] = dmlStr;
			QueryHeadingArray[1] = stzz.nextToken();
			return QueryHeadingArray;
		}
		String retHshCMD = stzz.nextToken().toUpperCase();

		// For these statements the heading is the name after the first "table", "database",
		// "index" or "view" word; the last three are prefixed with their kind, while a table name
		// stands alone.
		if(retHshCMD.startsWith("CREATE") || retHshCMD.startsWith("REPLACE") ||
			retHshCMD.startsWith("TRUNCATE") || retHshCMD.startsWith("DROP")) {
			while(stzz.hasMoreTokens()) {
				String token = stzz.nextToken();
				if(token.equalsIgnoreCase("table")) {
					dmlStr = stzz.nextToken();
					break;
				} else if(token.equalsIgnoreCase("database")) {
					dmlStr = "DATABASE " + stzz.nextToken();
					break;
				} else if(token.equalsIgnoreCase("index")) {
					dmlStr = "INDEX "+ stzz.nextToken();
					break;
				} else if(token.equalsIgnoreCase("view")) {
					dmlStr = "VIEW " + stzz.nextToken();
					break;
				}
			}
		}
		else if(retHshCMD.startsWith("UPDATE")) {
			// UPDATE takes the word right after it as the table name.
			dmlStr = stzz.nextToken();
		}
		else if(retHshCMD.startsWith("INSERT")) {
			// INSERT takes the word after "into"; without an "into" the heading stays "QUERY".
			while(stzz.hasMoreTokens()) {
				if(stzz.nextToken().equalsIgnoreCase("into")) {
					dmlStr = stzz.nextToken();
					break;
				}
			}
		}
		else if (retHshCMD.startsWith("ALTER")) {
			while(stzz.hasMoreTokens()) {
				if(stzz.nextToken().equalsIgnoreCase("table")) {
					dmlStr = stzz.nextToken();
					break;
				}
			}
		}
		else if(retHshCMD.startsWith("SELECT") || retHshCMD.startsWith("DELETE")) {
			//There should be a from after Select..
			while(stzz.hasMoreTokens()) {
				String token = stzz.nextToken();
				if(token != null && token.trim().equalsIgnoreCase("from")) {
					dmlStr = stzz.nextToken();
				}
			}
		}
		else {
			dmlStr = "QUERY";
		}

		// Anything from an opening parenthesis on is cut, so "orders(id," becomes "orders"; a name
		// that starts with "(" is kept as it is.
		if(dmlStr.indexOf("(") > 0) {
			dmlStr = dmlStr.substring(0,dmlStr.indexOf("("));
		}

    	QueryHeadingArray[0] = dmlStr;
    	QueryHeadingArray[1] = retHshCMD;
    	return QueryHeadingArray;
	}

	/**
	 * Splits on the whole separator string, not on its characters as StringTokenizer would, and
	 * keeps empty pieces: "a#=##=#b" gives "a", "", "b". Input without the separator gives a list
	 * of one trimmed element, and null or empty input gives an empty list.
	 */
	private static ArrayList btmTokenizer(String data, String indicator) {
		if(data == null || data.length() == 0) {
			return new ArrayList();
		}
		ArrayList tList = new ArrayList();
		StringBuffer temp = null;
		int marker = 0;
		int len = data.indexOf(indicator);
		while (len != -1) {
		    tList.add(data.substring(marker, len).trim());
		    marker = len + indicator.length();
		    len = data.indexOf(indicator, marker);
		}
		// The text after the last separator is always added, so a string ending in the separator
		// yields a trailing empty element.
		tList.add(data.substring(marker).trim());
		return tList;
	}//End btmTokenizer


}//BusinessTransTest_DD
