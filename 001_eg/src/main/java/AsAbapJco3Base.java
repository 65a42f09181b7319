/*
 * Checks and reads a SAP ABAP system over JCo 3. The constructor registers one named destination
 * per host, client, user and system number. From then on every RFC goes through executeFunction,
 * which hands it to a JFnThread worker; runThread polls that worker until it ends or comm_Timeout
 * passes. Calls made between setSessID and endSession carry one session id, which SessPrvdr maps
 * to each worker thread so JCo can tie them together. Static hashtables keyed by thisServer or
 * reportingName let every instance in the JVM share the CPU count, the SAP clock and the instance
 * name, while the helpers at the end turn SAP dates, times, tables and structures into display
 * values and short sorted top lists.
 */
import com.eg.EgDbInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;
import com.sap.conn.jco.JCoContext;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionException;
import com.sap.conn.jco.ext.SessionReferenceProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Base for SAP ABAP monitoring tests over JCo 3, the counterpart of AsAbapJco2Base. Instead of a
 * JCo 2 client pool, each target has one JCo destination, named destName and served by the
 * DestDataPrvdr destination data provider, and every RFC runs on a watchdog thread so that a hung
 * call cannot block the test for longer than comm_Timeout. Calls made under one session id
 * (setSessID ... endSession) share a stateful JCo context when a ContextManager begins one.
 */
public class AsAbapJco3Base extends GenericTest {

	protected boolean isBapiLoggedIn = false;
	/**
	 * Connection parameters are read once from the test arguments in the constructor. sapPass
	 * keeps the value as it was passed in until decryptPassword replaces it with the decrypted
	 * form.
	 */
	private String clientName;
	protected String sapUser;
	private String sapPass;
	protected String hostName;
	private String router;
	private String sysNo;
	protected String instanceName;
	/**
	 * Returned as the instance name when TH_SERVER_LIST cannot be run or has no row that matches
	 * sysNo. setInstanceName treats it as a name that is not yet known and asks SAP again.
	 */
	private String unknown_inst = "UNKNOWN";
	/**
	 * These formats read SAP date and time fields. timestampSDF expects the date and time joined
	 * by one space, which is how getSystemTimestamp, getEndAndStartTimestamps and getDateDiff
	 * build their input. For example, the date part followed by " 143000" parses to 14:30:00 on
	 * that day.
	 */
	public final SimpleDateFormat timestampSDF = new SimpleDateFormat(
			"yyyyMMdd HHmmss");
	public final SimpleDateFormat dateOnlySDF = new SimpleDateFormat("yyyyMMdd");
	public final SimpleDateFormat timeOnlySDF = new SimpleDateFormat("HHmmss");
	/**
	 * Each printOut line starts with the local time in this 12-hour pattern, followed by an AM or
	 * PM marker.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	public final SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Marks a value that could not be read. getIntFromStruct and getIntFromTable fall back to it,
	 * getDblFromTable returns it as -5.0, and NaDbl wraps the same number.
	 */
	public static final int NaInt = -5;

	/**
	 * Number of seconds used when the "timeout" parameter is missing or not numeric. Multiplied by
	 * 800, 120 gives a comm_Timeout of 96000 ms.
	 */
	private static final String def_IdleTimeout = "120";
	private long comm_Timeout; // comm timeout in milliseconds = 800* (comm
								// timeout in seconds)
	private static final long comm_Timeout_Chk = 50;  
	/**
	 * 86,400,000 ms. getSystemTimestamp asks SAP for its clock again only after this much local
	 * time has passed since its last real query.
	 */
	private static final long oneDayMillis = 24 * 60 * 60 * 1000;

	protected static final Double NaDbl = new Double(NaInt);
	protected static final Double zeroDbl = new Double(0.0d);
	protected static final Integer oneInt = new Integer(1);
	protected final String timeOnlyFormat = "yyyyMMdd_HHmmss";
	protected final String timeFormat = "yyyyMMdd_HHmmss";
	protected final String dateOnlyFormat = "yyyyMMdd";

	protected final String eGTimeFormat = "MM/dd/yyyy HH:mm:ss";

	private final String eGDateOnlyFormat = "MM/dd/yyyy";
	private final String eGTimeOnlyFormat = "HH:mm ss";
	/**
	 * Lock held while a destination is created or updated, so two tests never rebuild the
	 * properties of one destination at the same time. It is a separate object from
	 * instanceSyncString1, even though both hold the same text.
	 */
	private static final String syncString = new String("SAP_R3_SERVER");
	public static final String TCodeMapSync = new String("TCODE_MAP");
	private static final String instanceSyncString1 = new String(
			"SAP_R3_SERVER");
	/**
	 * Maps reportingName to the resolved instance name. The table is static, so every instance
	 * with the same reportingName sees one value.
	 */
	private static Hashtable instanceSyncHashtable = new Hashtable();

	/**
	 * Maps a transaction code to its description and is read by getTCodeDesc. This class puts only
	 * the "RFC" entry into it.
	 */
	static Hashtable ht_TCodeMap = new Hashtable();
	private EgUtilities egutil = null;

	/**
	 * The keys are a message class and a number separated by one space, for example "RA 337". This
	 * is the same form JFnThread builds from the ID and NUMBER fields of a RETURN structure, and
	 * it looks up the matching text here to add to the SAP message.
	 */
	protected static Hashtable errCodeTbl = null;
	protected static Hashtable ht_CoreProps = new Hashtable();
	/**
	 * Per-thisServer state of getSystemTimestamp: the calendar that tracks SAP time, the local ms
	 * of the last call, and the local ms of the last real query to SAP.
	 */
	protected static Hashtable ht_SapTimeCal = new Hashtable();
	protected static Hashtable ht_GetTimeMillis = new Hashtable();
	protected static Hashtable ht_QueryTimeMillis = new Hashtable();

	protected static Hashtable ht_dbg_connTracker = new Hashtable();

	static {
		// The table is filled once, when the class loads, and is only read afterwards.
		errCodeTbl = new Hashtable();
		errCodeTbl.put("RA 334", "The specified alert ID is not defined");
		errCodeTbl.put("RA 335", "The specified alert ID is invalid");
		errCodeTbl
				.put("RA 336",
						"The C function that was ultimately called could not be exe-cuted");
		errCodeTbl
				.put("RA 337",
						"The method could not be executed due to communication problems (you should possibly check the network connection)");
		errCodeTbl.put("RA 338", "An internal problem occurred");
		errCodeTbl.put("RA 339", "The specified TID is not defined");
		errCodeTbl.put("RA 340", "The specified TID is invalid");
		errCodeTbl.put("RA 341",
				"An unknown problem occurred during the execution of the method");
		errCodeTbl
				.put("RA 342",
						"The underlying function call could not be performed (the func-tion parameters may be incorrectly set)");
		errCodeTbl.put("RA 343", "The required segment is not available");
		errCodeTbl.put("RA 344", "Could not expand the name of the MTE");
		errCodeTbl.put("RA 345", "The name of the MTE was note found");
		errCodeTbl.put("RA 346", "There was a problem accessing the database");
		errCodeTbl.put("RA 347", "The specified time range is invalid");
		errCodeTbl.put("RA 350", "No monitor sets were found");
		errCodeTbl.put("RA 351",
				"The name of the monitor set was not specified");
		errCodeTbl.put("RA 352", "The name of the monitor set is incorrect");
		errCodeTbl.put("RA 353",
				"The specified monitor set is empty or contains no monitors");
		errCodeTbl
				.put("RA 354",
						"The (display) properties could not be determined");
		errCodeTbl.put("RA 355", "The name of the monitor was not specified");
		errCodeTbl.put("RA 356", "The name of the monitor is invalid");
		errCodeTbl
				.put("RA 357",
						"The required data could not be read from the database");
		errCodeTbl.put("RA 361", "The monitor template is not defined");
		errCodeTbl.put("RA 362",
				"The monitoring tree could not be determined");
		errCodeTbl
				.put("RA 593",
						"The monitoring tree elements of the monitoring tree were not specified");
		errCodeTbl.put("RA 594",
				"One of the specified top nodes is invalid");
		errCodeTbl.put("RA 595", "The alert data could not be collected");
		errCodeTbl
				.put("RA 594",
						"One of the specified monitoring tree elements is invalid");
		errCodeTbl.put("RA 596", "No alerts were found");
		errCodeTbl.put("RA 377",
				"The requests for history data were not defined");
		errCodeTbl.put("RA 378",
				"An invalid type of history data was requested");
		errCodeTbl.put("RA 379",
				"An invalid time range was defined for history data");
		errCodeTbl.put("RA 380", "The time range was not defined");
		errCodeTbl.put("RA 381",
				"An error occurred while accessing another SAP R/3 System");
		errCodeTbl.put("RA 404", "The system ID was not specified");
		errCodeTbl.put("RA 405", "The name of the context was not specified");
		errCodeTbl.put("RA 406", "The specified variant is not defined");
		errCodeTbl
				.put("RA 407",
						"The specified user is not the owner of the variant");
		errCodeTbl
				.put("RA 408",
						"The Customizing settings of the specified system cannot be changed from this system");
		errCodeTbl.put("RA 409",
				"No data available for the MTE class of the MTE");
		errCodeTbl.put("RA 410", "No TID-specific data available for the MTE");
		errCodeTbl.put("RA 422", "The specified variant could not be created");
		errCodeTbl.put("RA 495",
				"You are not authorized to use the specified function");

		errCodeTbl
				.put("XM 048",
						"The name of the external user was not specified in the call. This name specifies which user started the method call in the external system");
		errCodeTbl
				.put("XM 031",
						"The method call was terminated due to an error in the SAP R/3 XMI logging system");
		errCodeTbl
				.put("XM 028",
						"The external system management tool did not log on to the CCMS XMI interface. The method call was therefore termi-nated");
		// This is the only transaction code this class puts into the map, so getTCodeDesc returns
		// null for any other code.
		ht_TCodeMap.put("RFC", "RFC - Remote Function Call");
	}


	/**
	 * This method sets the audit level of the XMI logging user of this test.
	 * @param auditLevel
	 */
	public void setXMIAuditLevel(String auditLevel) {
		// A null level, a level that does not parse as an integer, or level 0 all end the method
		// without calling SAP. Only a nonzero integer leads to an RFC.
		if (auditLevel == null) {return;}
		int iAuditLevel = 0;
		try {
			iAuditLevel = Integer.parseInt(auditLevel);
		} catch (Exception e) {
			printOut("Exception while parsing audit level " + auditLevel
					+ " : " + e.toString());
			logToErrorFile("ERROR", entity ,"Exception while parsing audit level " + auditLevel
					+ " : " + e.toString());
			return;
		}
		if (iAuditLevel == 0) {return;}

		JCoFunction thisFn = getFunction("BAPI_XMI_SET_AUDITLEVEL");
		if (thisFn == null) {
			return;
		}
		// AUDITLEVEL receives the string exactly as it was passed in, not the parsed int. Parsing
		// only serves to reject bad input and zero.
		thisFn.getImportParameterList().setValue("AUDITLEVEL", auditLevel);
		try {
			executeFunction(thisFn, true);
		} catch (Exception e) {
			printOut("ERROR : Exception while setting XMI audit level to "
					+ auditLevel + " : " + e.toString());
			printOut("ERROR : " + EgInstallInfo.getStackTraceAsString(e));
			logToErrorFile("ERROR" , reportingName+" : "+entity,"Exception while setting XMI audit level to "
					+ auditLevel + " : " + e.toString());
			return;
		}
		printOut("INFO : Set XMI Audit level to " + auditLevel);
	}

	/**
	 * Holds the id of the current session. setSessID sets it, and executeFunction passes it to
	 * each JFnThread. It stays null until the first setSessID, and in that case the worker binds
	 * no session.
	 */
	protected String sessID = null;
	protected boolean isDebugOn = true;
	protected String eGSapXMIUser = null;

	protected static String fieldSep = new String("");

	// Key identifying the SAP system and user of this test
	protected String thisServer = null;
	// Name of the JCo destination of this test
	protected String destName = null;

	// Connection parameters, as handed to DestDataPrvdr
	protected String user;
	/**
	 * createDestination copies sapPass into this field on every call, so after decryptPassword it
	 * holds the decrypted value that was handed to the destination.
	 */
	protected String pass;
	protected String clt;
	protected String saprouter;
	/**
	 * These hold the text form of the Long values from readJCOiniParams, in ms for the three time
	 * limits. createDestination passes them as the expiration time, the expiration period and the
	 * maximum get time.
	 */
	protected String idle_close_time;
	protected String idle_chk_period;
	protected String max_conn_wait;
	/**
	 * max_conns becomes the destination's peak limit and max_idle_conns its pool capacity. When
	 * the ini keys are missing they default to 25 and 14.
	 */
	private String max_conns;
	private String max_idle_conns;

	/**
	 * Holds the "os" parameter. findNumProcessors replaces a null, empty or "none" value with the
	 * agent's own os.name before it picks the way to count CPUs.
	 */
	private String targetOS = "";
	protected static final Hashtable ht_NumCPUs = new Hashtable();
	/**
	 * Stays "SUCCESS" until getDestination, getConnection or getFunction fails and stores the text
	 * of the exception.
	 */
	private String errorMsgForValidation = new String("SUCCESS");
	/**
	 * Stays "none" until executeCommand stores the name that collectInstanceName found.
	 */
	private String instanceNameForValidation = new String("none");

	/**
	 * The destination data provider of all JCo 3 tests of this agent. It is registered with JCo
	 * once, and keeps the connection properties of every destination by name.
	 */
	protected static final DestinationProvider DestDataPrvdr = new DestinationProvider();
	/**
	 * Maps each JCo worker thread to the session id it calls under, so that JCo binds a stateful
	 * context begun by one thread to the calls of the other threads of that session.
	 */
	protected static final SessionProvider SessPrvdr = new SessionProvider();
	/**
	 * setSessID increments this under the class lock, so two ids made in the same millisecond
	 * still differ in their last part.
	 */
	private static long sessCounter = 0;

	static {
		// JCo keeps one provider of each kind and throws IllegalStateException when a second one
		// is registered. Catching that exception lets the class finish loading; the provider that
		// was registered earlier stays in force.
		try {
			Environment.registerDestinationDataProvider(DestDataPrvdr);
		} catch (IllegalStateException e) {
			System.out.println("JCo destination data provider already registered : " + e.toString());
		}
		try {
			Environment.registerSessionReferenceProvider(SessPrvdr);
		} catch (IllegalStateException e) {
			System.out.println("JCo session reference provider already registered : " + e.toString());
		}
	}

	static class DestinationProvider implements DestinationDataProvider {
		/**
		 * Maps a destination name to its Properties. JCo reads from here through
		 * getDestinationProperties, which returns null for a name that was never registered.
		 */
		private final Hashtable destProps = new Hashtable();
		/**
		 * JCo sets this listener when it accepts the provider. checkAndUpdateDestination uses it
		 * to tell JCo that the properties of a destination changed.
		 */
		private DestinationDataEventListener eventListener = null;

		public Properties getDestinationProperties(String destinationName) {
			return (Properties) destProps.get(destinationName);
		}

		/**
		 * Returning true lets JCo hand over the listener that checkAndUpdateDestination needs in
		 * order to report changes.
		 */
		public boolean supportsEvents() {
			return true;
		}

		public void setDestinationDataEventListener(DestinationDataEventListener listener) {
			eventListener = listener;
		}

		/**
		 * Registers the destination, or updates it and tells JCo when any of its properties
		 * changed. Limits are counts and milliseconds, as strings.
		 */
		public synchronized void checkAndUpdateDestination(String destinationName, String user,
				String passwd, String sysnr, String client, String host, String router,
				String peakLimit, String expirationTime, String expirationPeriod,
				String poolCapacity, String maxGetTime) {
			// A fresh Properties object is built on every call, so it can be compared in full with
			// the stored one. The logon language is always English.
			Properties props = new Properties();
			props.setProperty(DestinationDataProvider.JCO_ASHOST, host);
			props.setProperty(DestinationDataProvider.JCO_SYSNR, sysnr);
			props.setProperty(DestinationDataProvider.JCO_CLIENT, client);
			props.setProperty(DestinationDataProvider.JCO_USER, user);
			props.setProperty(DestinationDataProvider.JCO_PASSWD, passwd);
			props.setProperty(DestinationDataProvider.JCO_LANG, "en");
			// A null or blank router leaves JCO_SAPROUTER unset, which gives a direct connection.
			// The constructor has already turned "none" into "".
			if (router != null && router.trim().length() != 0)
				props.setProperty(DestinationDataProvider.JCO_SAPROUTER, router);
			props.setProperty(DestinationDataProvider.JCO_PEAK_LIMIT, peakLimit);
			props.setProperty(DestinationDataProvider.JCO_POOL_CAPACITY, poolCapacity);
			props.setProperty(DestinationDataProvider.JCO_EXPIRATION_TIME, expirationTime);
			props.setProperty(DestinationDataProvider.JCO_EXPIRATION_PERIOD, expirationPeriod);
			props.setProperty(DestinationDataProvider.JCO_MAX_GET_TIME, maxGetTime);

			// Properties compare by their key-value pairs, so a call with unchanged parameters
			// neither replaces the entry nor raises an event. A new name is stored without an
			// event. For example, after decryptPassword only the password differs, so the entry is
			// replaced and updated(destName) is sent.
			Properties existing = (Properties) destProps.get(destinationName);
			if (existing == null) {
				destProps.put(destinationName, props);
			} else if (!existing.equals(props)) {
				destProps.put(destinationName, props);
				if (eventListener != null)
					eventListener.updated(destinationName);
			}
		}
	}

	static class SessionProvider implements SessionReferenceProvider {
		/**
		 * Maps a worker thread to its session id. bind fills it in JFnThread.run, and unbind
		 * clears it when the worker ends.
		 */
		private final Hashtable threadSessions = new Hashtable();
		/**
		 * Holds the ids between setSessID and endSession. isSessionAlive answers JCo from this
		 * table alone.
		 */
		private final Hashtable liveSessions = new Hashtable();

		/**
		 * A null id binds nothing, so calls made before any setSessID run without a session
		 * reference.
		 */
		void bind(String sessionId) {
			if (sessionId != null)
				threadSessions.put(Thread.currentThread(), sessionId);
		}

		void unbind() {
			threadSessions.remove(Thread.currentThread());
		}

		void started(String sessionId) {
			liveSessions.put(sessionId, Boolean.TRUE);
		}

		void finished(String sessionId) {
			liveSessions.remove(sessionId);
		}

		/**
		 * JCo calls this on the thread that runs the call. The returned reference carries the id
		 * bound to that thread, so every worker of one session reports the same id, and a thread
		 * with no binding gets null.
		 */
		public JCoSessionReference getCurrentSessionReference(String scopeType) {
			final String id = (String) threadSessions.get(Thread.currentThread());
			if (id == null)
				return null;
			return new JCoSessionReference() {
				public String getID() {
					return id;
				}

				// Context start and end are not recorded here. liveSessions changes only through
				// setSessID and endSession.
				public void contextStarted() {
				}

				public void contextFinished() {
				}
			};
		}

		public boolean isSessionAlive(String sessionId) {
			return liveSessions.containsKey(sessionId);
		}

		/**
		 * The server-side session callbacks are empty, and jcoServerSessionStarted returns null.
		 * Only the client lookups above carry any data.
		 */
		public void jcoServerSessionContinued(String sessionID) throws SessionException {
		}

		public void jcoServerSessionFinished(String sessionID) {
		}

		public void jcoServerSessionPassivated(String sessionID) throws SessionException {
		}

		public JCoSessionReference jcoServerSessionStarted() throws SessionException {
			return null;
		}
	}

	/**
	 * Runs one JCo function on its own thread, under the session id of the test, so that
	 * runThread can time it out. status stays UNSET until run() ends. It then becomes SUCCESS or
	 * ERR, and errMsg and excpn hold the details of an ERR.
	 */
	static class JFnThread extends Thread {

		protected static final int UNSET = 0;
		protected static final int SUCCESS = 1;
		protected static final int ERR = -1;
		protected int status = UNSET;
		final AsAbapJco3Base base;
		final JCoFunction jFn;
		final String thisDestName;
		final String thisSessID;
		String errMsg;
		Exception excpn;
		/**
		 * When this is false, any call that returns without an exception counts as SUCCESS and the
		 * RETURN structure is not read. ContextManager and the calls to STFC_CONNECTION,
		 * TH_SERVER_LIST and MSS_GET_SY_DATE_TIME in this class pass false.
		 */
		boolean checkErr = true;

		JFnThread(AsAbapJco3Base base, JCoFunction thisFn, String destName, String sessID,
				boolean chkMethodErr) {
			this.base = base;
			jFn = thisFn;
			thisDestName = destName;
			thisSessID = sessID;
			checkErr = chkMethodErr;
		}

		public void run() {
			// The binding is made on the worker thread itself, because SessPrvdr looks the id up
			// by the thread JCo is called from. The finally block removes it so the map does not
			// keep an entry for a finished thread.
			SessPrvdr.bind(thisSessID);
			try {
				work();
			} finally {
				SessPrvdr.unbind();
			}
		}

		void work() {
			// The start time is used only by the slow-call note in the finally block. That note is
			// printed for any call that takes over 5000 ms, whether the call succeeded or failed.
			final long startTime = System.currentTimeMillis();
			String msgKey, message;

			try {
				JCoDestination destination = JCoDestinationManager.getDestination(thisDestName);
				jFn.execute(destination);

				if (checkErr) {
					JCoParameterList thisParamList = jFn.getExportParameterList();
					final JCoStructure thisStruct = thisParamList.getStructure("RETURN");
					String termType = thisStruct.getString("TYPE").trim();

					if ((termType.length() > 0) && !termType.equals("S")
							&& !termType.equals("I")) {
						// For example, ID "RA" and NUMBER "337" give the key "RA 337". errMsg then
						// becomes the SAP message, a dot, and the communication-problem text from
						// errCodeTbl.
						msgKey = thisStruct.getString("ID") + " "
								+ thisStruct.getString("NUMBER");
						if (msgKey.equals("RA 340")) {
							// an invalid TID is not treated as an error
							status = SUCCESS;
							return;
						}
						message = thisStruct.getString("MESSAGE") + "."
								+ errCodeTbl.get(msgKey);
						errMsg = message;
						base.printOut("ERROR : BAPI method "
								+ jFn.getName()
								+ " did not execute successfully : " + message);
						status = ERR;
						return;
					}
				}
				status = SUCCESS;
			} catch (Exception e) {
				base.printOut("Exception while executing JCO function "
						+ jFn.toString() + " : " + e.toString());
				base.logToErrorFile("ERROR", base.entity ," Exception while executing JCO function "
						+ jFn.toString() + " : " + e.toString());
				errMsg = "Exception while executing JCO function "
						+ jFn.toString() + " : " + e.toString() + " : ";
				excpn=e;
				status = ERR;
				return;
			} finally {
				final long exeTime = System.currentTimeMillis() - startTime;
				if (exeTime > 5000) {
					base.printOut("Function " + jFn.getName()
							+ " took more than 5 seconds to execute. "
							+ "Actual time taken = " + exeTime + " ms.");
				}
			}
		}
	}

	/**
	 * Begins (mode 1) or ends (mode 2) the stateful JCo context of a session on destination
	 * destName, on its own thread so that runThread can time it out.
	 */
	static class ContextManager extends JFnThread {
		static final int BEGIN = 1;
		static final int END = 2;
		final int mode;

		ContextManager(AsAbapJco3Base base, String sessID, String destName, int mode) {
			// The function is passed as null and checkErr as false because work is overridden and
			// never uses jFn.
			super(base, null, destName, sessID, false);
			this.mode = mode;
		}

		void work() {
			try {
				JCoDestination destination = JCoDestinationManager.getDestination(thisDestName);
				if (mode == BEGIN) {
					// JCo ties the stateful context to the session reference of the calling
					// thread. The begin, end and function calls therefore must all run on workers
					// bound to the same sessID to share the context.
					JCoContext.begin(destination);
				} else if (mode == END) {
					JCoContext.end(destination);
				} else {
					// Any mode other than BEGIN or END goes through the catch below and ends as
					// ERR.
					throw new Exception("Unknown context mode " + mode);
				}
				status = SUCCESS;
			} catch (Exception e) {
				base.printOut("Exception while " + (mode == BEGIN ? "beginning" : "ending")
						+ " context for session " + thisSessID + " on " + thisDestName + " : " + e.toString());
				errMsg = "Exception while " + (mode == BEGIN ? "beginning" : "ending")
						+ " context : " + e.toString() + " : ";
				excpn = e;
				status = ERR;
			}
		}
	}

	/**
	 * Starts a new session id for the calls that follow. Each test run takes its own, so a
	 * context begun in it is not shared with another run.
	 */
	protected void setSessID() {
		// The class lock guards the static counter, which all instances share. With thisServer
		// "h#100#u#00", the third session built in the JVM reads "h#100#u#00#", then entity, "#",
		// the current ms, and "#3".
		synchronized (AsAbapJco3Base.class) {
			sessCounter++;
			sessID = thisServer + "#" + entity + "#" + System.currentTimeMillis() + "#" + sessCounter;
		}
		// The id is marked live at once, so isSessionAlive reports true for every call until
		// endSession.
		SessPrvdr.started(sessID);
	}

	/**
	 * Ends the session of the last setSessID. A context still open under it is not used again.
	 */
	protected void endSession() {
		// Before any setSessID there is nothing to end. sessID is not cleared, so later
		// executeFunction calls still bind this id until the next setSessID.
		if (sessID != null) {
			SessPrvdr.finished(sessID);
		}
	}

	/**
	 * Returns the destination of that name, or null when JCo cannot give it.
	 */
	protected JCoDestination getDestination(String aDestName) {
		// A failure is logged and its text stored for validation, and null is returned. Callers
		// test for null instead of catching an exception.
		try {
			return JCoDestinationManager.getDestination(aDestName);
		} catch (Exception e) {
			printOut("ERROR : Exception while getting destination with name " + aDestName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name " + aDestName + " : " + e.toString());
			setErrorMsgForValidation(e.toString());
			return null;
		}
	}

	/**
	 * Checks that the SAP system of destName can be reached and logged on to.
	 *
	 * @return true when connected
	 */
	public boolean getConnection() {
		// A ping has to log on, so an unreachable host or wrong credentials end in the catch below
		// and return false.
		JCoDestination destination = getDestination(destName);
		if (destination == null) {
			return false;
		}
		try {
			destination.ping();
			printOut("Connected to SAP system of destination " + destName + " at timestamp = "
					+ System.currentTimeMillis());
			return true;
		} catch (Exception e) {
			logToErrorFile("ERROR", entity ,"Exception while connecting to SAP R/3 at "
					+ saprouter + targetHost + ":" + e.toString());
			setErrorMsgForValidation(e.toString());
			printOut("Error: Exception while connecting to SAP R/3 at "
							+ saprouter + targetHost + ":" + e.toString());
			return false;
		}
	}

	/**
	 * Reads the connection parameters, builds the destination, counts the CPUs, derives
	 * comm_Timeout, and resolves the instance name. setInstanceName runs an RFC, so the
	 * destination must already exist.
	 */
	public AsAbapJco3Base(String[] args) {
		super(args);
		fixedTestPeriod = true;
		needAgentlessDD = true;
		clientName = getValueForParam("clientname");
		printOut("clientName ==> "+clientName);
		sapUser = getValueForParam("sapuser");
		sapPass = getValueForParam("password");
		hostName = targetHost;
		targetOS = getValueForParam("os");
		router = getValueForParam("router");
		sysNo = getValueForParam("sysno");

		// "none" and a missing router both mean a direct connection. The router string becomes
		// the destination's SAP router.
		if (router == null || router.equalsIgnoreCase("none"))
			router = "";

		// Tests with the same host, client, user and system number share one destination.
		thisServer = hostName + "#" + clientName + "#" + sapUser + "#" + sysNo;
		// destName is the same as thisServer, for example "h#100#u#00". The same string is the JCo
		// destination name and the key for ht_NumCPUs and the time tables, so tests with equal
		// values share all of them.
		destName = thisServer;
		// Built from the system number, the SAP user and the client. The constructor only logs it.
		eGSapXMIUser = ("eGAgt" + sysNo + "#" + sapUser + "#" + clientName);
		printOut("INFO : SAP connection identifying string, thisServer = "
				+ thisServer);
		printOut("INFO : Log name of monitoring user in SAP, eGSapXMIUser = "
				+ eGSapXMIUser);
		egutil = EgUtilities.createInstance();

		printOut("INFO : targethost is "+targetHost);
		Integer thisComp_nCPU;
	try{
		// The CPU count is cached per thisServer. A missing entry triggers findNumProcessors, and
		// any failure along the way stores 1.
		thisComp_nCPU = (Integer) ht_NumCPUs.get(thisServer);

		if (thisComp_nCPU == null) {
			// String literals are interned, so this lock is one object shared by every instance in
			// the JVM.
			synchronized (("FINDCPU")) {
				if (thisComp_nCPU == null) {

						try {
							thisComp_nCPU = new Integer(findNumProcessors());
						} catch (Exception e) {
							thisComp_nCPU = oneInt;
						}
						ht_NumCPUs.put(thisServer, thisComp_nCPU);
					}
				}
							}
		}catch(Exception e) {
			ht_NumCPUs.put(thisServer, oneInt) ;
		}

		// The value is in seconds and is multiplied by 800 below. For example, "60" gives a
		// comm_Timeout of 48000 ms, and a value that is not numeric falls back to 120, which gives
		// 96000 ms.
		String thisIdleTout = getValueForParam("timeout");
		if (thisIdleTout == null) {
			thisIdleTout = def_IdleTimeout;
		}
		try {
			comm_Timeout = Long.parseLong(thisIdleTout) * 800;
		} catch (NumberFormatException nfe) {
			try {
				comm_Timeout = Long.parseLong(def_IdleTimeout) * 800;
			} catch (NumberFormatException e) {}
		}

		// The ini values are Longs, so String.valueOf gives plain digits. For example, the
		// 30-second default connection timeout becomes "30000".
		Hashtable ht_JCOParams = readJCOiniParams();
		max_conns = String.valueOf(ht_JCOParams.get("JCOMaxConns"));
		max_idle_conns = String.valueOf(ht_JCOParams.get("JCOMaxIdleConns"));
		idle_close_time = String.valueOf(ht_JCOParams.get("JCOConnTimeout"));
		idle_chk_period = String.valueOf(ht_JCOParams.get("JCOTimeoutCheckPeriod"));
		max_conn_wait = String.valueOf(ht_JCOParams.get("JCOMaxWaitTime"));
		user = sapUser;
		clt = clientName;
		saprouter = router;
		// The destination must exist before setInstanceName below runs its RFC. Creating it under
		// syncString keeps it from overlapping with decryptPassword in another test.
		synchronized(syncString) {
			createDestination();
		}

		// A missing, blank, "none" or "default" parameter makes the constructor ask SAP for the
		// instance name. Any other value is stored as given under reportingName.
		String tempInstanceName=getValueForParam("instancename");
		printOut("tempInstance Name = "+tempInstanceName);
		printOut("reportingName = "+reportingName);
			if(tempInstanceName!=null && tempInstanceName.trim().length()!=0) {
			if(tempInstanceName.equalsIgnoreCase("none")|| tempInstanceName.equalsIgnoreCase("default"))
			{
				printOut("Instance param is none or default ,So calling setInstance method to set the instance name");
				setInstanceName();
			}
			else {
				synchronized(instanceSyncString1){
			instanceSyncHashtable.put(reportingName, new String(tempInstanceName));
				}
			}
			}
			else {
				printOut("Instance param value is null.So calling setInstance method to set the instance name");
				setInstanceName();
			}
		// The name is read back from the shared table, so it may be a value that another instance
		// with the same reportingName stored.
		instanceName = getInstanceName();

	printOut("INSTANCE is "+getInstanceName()+" for "+entity);
			}

	/**
	 * Registers destName with the current connection parameters, or updates it when they changed
	 * (for example after decryptPassword). Callers hold syncString.
	 */
	private void createDestination() {
		// pass is refreshed from sapPass on every call, so an update made after decryption carries
		// the new password.
		pass = sapPass;
		try {
			// Argument order matters. max_conns maps to peak limit, idle_close_time to expiration
			// time, idle_chk_period to expiration period, max_idle_conns to pool capacity and
			// max_conn_wait to maximum get time.
			DestDataPrvdr.checkAndUpdateDestination(destName, user, pass, sysNo, clt,
					hostName, saprouter, max_conns, idle_close_time, idle_chk_period,
					max_idle_conns, max_conn_wait);
		} catch (Exception e) {
			printOut("Error : Could not create destination " + destName + " : " + e.toString());
			logToErrorFile("ERROR" , entity ,"Could not create destination "
					+ destName + " : " + e.toString());
		}
	}

	/**
	 * After each match the scan moves one character ahead. For example, removeString("12:30:45",
	 * ":") gives "123045", and getSystemTimestamp uses this method to strip the '-' and ':'
	 * separators from SAP dates and times.
	 */
	protected String removeString(String fullStr, String tokenToBeRemoved) {
		int indxOfCh = fullStr.indexOf(tokenToBeRemoved);
		StringBuffer aBuffer = new StringBuffer();
		int startIndx = 0;

		while (indxOfCh != -1) {
			aBuffer.append(fullStr.substring(startIndx, indxOfCh));
			startIndx = indxOfCh + 1;
			indxOfCh = fullStr.indexOf(tokenToBeRemoved, indxOfCh + 1);

		}
		aBuffer.append(fullStr.substring(startIndx));

		return aBuffer.toString();
	}

	/**
	 * Replaces the stored password with its decrypted form and updates the destination. Calling
	 * this twice would decrypt an already decrypted value.
	 */
	protected void decryptPassword() {
		synchronized(syncString) {
		// The decrypted password replaces sapPass. createDestination then sees a changed password,
		// so checkAndUpdateDestination replaces the stored properties and notifies JCo.
		sapPass = EgCrypt.decrypt(sapPass);
		createDestination();
		}
		printOut("Password decrypted and destination updated");
	}

	protected Double getDblFromTable(JCoTable JCOTable, String fieldName) {
		// When the field cannot be read, the method logs the error and returns -5.0 instead of
		// throwing.
		double retVal = NaInt;

		try {
			retVal = JCOTable.getDouble(fieldName);
		} catch (Exception e) {
			printOut("ERROR : Could not obtain field " + fieldName
					+ " from table " + JCOTable.getMetaData().getName()
					+ " : " + e.toString());
			logToErrorFile("ERROR" , entity+"  "+thisServer, "Could not obtain field " + fieldName
					+ " from table " + JCOTable.getMetaData().getName()
					+ " : " + e.toString());
		}

		return new Double(retVal);
	}

	protected int getIntFromStruct(JCoStructure JCOstruct, String fieldName) {
		// Returns -5 when the field is missing or cannot be read as an int. The failure is printed
		// but not logged to the error file.
		int retVal = NaInt;
		try {
			retVal = JCOstruct.getInt(fieldName);
		} catch (Exception e) {
			printOut("ERROR : Could not obtain field " + fieldName
					+ " from structure "
					+ JCOstruct);
		}
		return retVal;
	}


	protected Double getDblFromStruct(JCoStructure JCOstruct, String fieldName) {
		// The field is read as text and then parsed, so "12.5" yields 12.5. Blank or non-numeric
		// text fails the parse and gives NaDbl (-5.0).
		Double retVal = NaDbl;
		String extracts=null;
		try {
			 extracts = JCOstruct.getString(fieldName);
			try {
				retVal = new Double(extracts);
			} catch (NumberFormatException nfe) {
				printOut("Exception while parsing double value " + extracts
						+ " for field " + fieldName + " : " + nfe.toString());
				logToErrorFile("ERROR" , entity+"  "+thisServer,"Exception while parsing double value " + extracts
						+ " for field " + fieldName + " : " + nfe.toString());
				retVal = NaDbl;
			}
		} catch (Exception e) {
			printOut("ERROR : Could not obtain field " + fieldName
					+ " from structure "
					+ JCOstruct);
			retVal = NaDbl;
		}

		return retVal;
	}


	private Hashtable readJCOiniParams() {
		// Reads the JCO keys from the AGENT_SETTINGS section of the agent settings. Counts use a
		// multiplier of 1, and the three time limits are given in seconds and stored in ms.
		com.eg.EgTesterInfo egti = new EgTesterInfo("agent");
		Hashtable myJCOparams = new Hashtable();
		myJCOparams.put("JCOMaxConns", parseIniParam("JCOMaxConns", 
				egti.getValueFor("AGENT_SETTINGS", "JCOMaxConns"), 25, 1));

		myJCOparams.put("JCOMaxIdleConns", parseIniParam("JCOMaxIdleConns", 
				egti.getValueFor("AGENT_SETTINGS", "JCOMaxIdleConns"), 14, 1));

		myJCOparams
				.put("JCOConnTimeout",
						parseIniParam("JCOConnTimeout", 
								egti.getValueFor("AGENT_SETTINGS",
										"JCOConnTimeout"), 30, 1000));

		myJCOparams.put("JCOTimeoutCheckPeriod", parseIniParam(
				"JCOTimeoutCheckPeriod", egti.getValueFor("AGENT_SETTINGS",
						"JCOTimeoutCheckPeriod"), 5, 1000));

		myJCOparams
				.put("JCOMaxWaitTime",
						parseIniParam("JCOMaxWaitTime",  
								egti.getValueFor("AGENT_SETTINGS",
										"JCOMaxWaitTime"), 30, 1000));
		return myJCOparams;
	}

	/**
	 * convertToTimeUnit is 1 for counts and 1000 to turn seconds into ms. When the key is missing,
	 * the default is returned with the multiplier, for example 30000 and not 30. When the value
	 * is not numeric, the multiplier is applied.
	 */
	private Long parseIniParam(String paramName, String val,
			long defaultTimeoutInSeconds, int convertToTimeUnit) {
		// For example, "45" for JCOConnTimeout with a multiplier of 1000 returns 45000. "abc"
		// returns the default of 30 times 1000, which is 30000.
		if (val == null) {
			printOut("Warning : Could not find " + paramName
					+ " in agent eg_tests.ini. Defaulting to "
					+ (defaultTimeoutInSeconds * convertToTimeUnit));
			return new Long(defaultTimeoutInSeconds * convertToTimeUnit);
		}

		Long retVal = null;
		try {
			long asLong = Long.parseLong(val);
			retVal = new Long(asLong * convertToTimeUnit);
			printOut("JCO connection parameter " + paramName + " = " + retVal);
		} catch (NumberFormatException nfe) {
			printOut("Error : Could not parse " + paramName + " value " + val
					+ " in agent eg_tests.ini. Defaulting to "
					+  (defaultTimeoutInSeconds * convertToTimeUnit));
			retVal = new Long(defaultTimeoutInSeconds * convertToTimeUnit);
		}

		return retVal;
	}


	/**
	 * Logs on to the XMI interface and version that are passed in, in the session of sessID. It
	 * returns false instead of throwing, so callers must check the result before they issue
	 * further XMI calls.
	 */
	protected boolean logonToXMI(String xmiInterface, String version) {
		// A function that cannot be built gives false without any RFC.
		JCoFunction thisFn = getFunction("BAPI_XMI_LOGON");
		if (thisFn == null) {
			return false;
		}
		try {
			thisFn.getImportParameterList().setValue("EXTCOMPANY", "ExampleCorp");
			thisFn.getImportParameterList().setValue("EXTPRODUCT", "ExampleMonitor");

			thisFn.getImportParameterList().setValue("INTERFACE", xmiInterface);
			thisFn.getImportParameterList().setValue("VERSION", version);

			// checkErr is true, so an error type in RETURN turns into an exception here, and the
			// method returns false.
			executeFunction(thisFn, true);
			printOut("INFO : Logged onto " + version + " version of the " + xmiInterface
					+ " interface");
			return true;
		} catch (Exception e) {
			printOut("Exception while trying to logon to " + version
					+ " version of the " + xmiInterface + " interface: " + e.toString());
			logToErrorFile("ERROR" , entity+"  "+thisServer,"Exception while trying to logon to " + version
					+ " version of the " + xmiInterface + " interface: " + e.toString());
			printOut(EgInstallInfo.getStackTraceAsString(e));
			return false;
		}
	}

	/**
	 * Sends an XMI logoff in the session of sessID.
	 *
	 * @return true when the logoff went through
	 */
	protected boolean logoffFromXMI() {
		long startTime = System.currentTimeMillis();
		JCoFunction thisFn = getFunction("BAPI_XMI_LOGOFF");
		if (thisFn == null) {
			return false;
		}
		boolean loggedOff = false;
		try {
			// The logoff always names the XAL interface, whatever interface was passed to
			// logonToXMI.
			thisFn.getImportParameterList().setValue("INTERFACE", "XAL");
			executeFunction(thisFn, true);
			printOut("Executed XMI Logoff");
			loggedOff = true;
		} catch (Exception e) {
			printOut("Exception while executing XMI Logoff! : "+ e.toString());
			logToErrorFile("ERROR" , entity,"Exception while Logging off from XMI : " + e.toString());
		}
		printOut("XMI logoff took " + (System.currentTimeMillis() - startTime) + "ms.");
		return loggedOff;
	}

	/**
	 * Builds a function from the repository of destName. It returns null instead of throwing.
	 */
	protected JCoFunction getFunction(String functionName) {
		// The destination is looked up by destName on every call. The name is uppercased, so
		// "stfc_connection" finds STFC_CONNECTION.
		JCoFunction function = null;
		try {
			function = JCoDestinationManager.getDestination(destName).getRepository()
					.getFunction(functionName.toUpperCase());
		} catch (Exception e) {
			printOut("ERROR : Could not create function " + functionName + " : " + e.toString());
			logToErrorFile("ERROR" , entity,"ERROR : Could not create function "
					+ functionName + " : " + e.toString());
			setErrorMsgForValidation(e.toString());
			return null;
		}
		// When the repository returns null, that is not an exception. The method logs it and
		// returns null, but errorMsgForValidation is left unchanged.
		if (function == null) {
			printOut("ERROR : Function " + functionName + " not found in SAP system of " + destName);
			logToErrorFile("ERROR" , entity,"ERROR : Function " + functionName
					+ " not found in SAP system of " + destName);
		}
		return function;
	}

	/**
	 * Checks connectivity with STFC_CONNECTION and then records the discovered instance name.
	 */
	protected boolean executeCommand() {

		try {
			JCoFunction function = getFunction("STFC_CONNECTION");
			if (function == null) {
				return false;
			}
			// REQUTEXT is sent empty and the answer is not read. Only whether the call completes
			// matters.
			function.getImportParameterList().setValue("REQUTEXT", "");
			// The finally block ends this session even when the call fails, so the id does not
			// stay live.
			setSessID();
			try {
				executeFunction(function, false);
			} finally {
				endSession();
			}
			// collectInstanceName runs a second RFC in a session of its own.
			setInstanceNameForValidation(collectInstanceName());
			printOut("Executed command");
		} catch (Exception e) {
			logToErrorFile("ERROR" , entity,"Exception in executeCommand method : "
					+ e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Runs a thread until it finishes its operation or times out. The function
	 * throws exception if it is not able to interrupt or throws an exception.
	 * 
	 * @param thisThread
	 * @throws Exception
	 */
	protected void runThread(JFnThread thisThread, String descrip)
			throws Exception {
		runThread(thisThread, descrip, comm_Timeout_Chk);
	}

	/**
	 * Runs a thread until it finishes its operation or times out. The function
	 * throws exception if it is not able to interrupt or throws an exception.
	 * 
	 * @param thisThread
	 * @throws Exception
	 */
	protected void runThread(JFnThread thisThread, String descrip,
			long chkIntervalMillis) throws Exception {
		// The worker starts first. The 20 ms sleep gives a fast call time to finish before the
		// first check.
		thisThread.start();

		final long start = System.currentTimeMillis();
		final long init = 20;
		try {
			Thread.sleep(init);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		long execTime = System.currentTimeMillis() - start;

		// The loop polls every chkIntervalMillis until the worker dies or comm_Timeout passes.
		// With the default timeout of 120 s, it gives up after about 96000 ms.
		while ((thisThread.isAlive()==true) && (execTime < comm_Timeout)) {
			try {
				Thread.sleep(chkIntervalMillis);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			execTime = System.currentTimeMillis() - start;
		}
		boolean terminatedUnnaturally = false;
		String interruptReason = "";
		// A worker still alive here has run past comm_Timeout. If its status is already ERR, the
		// recorded message is added to the reason.
		if ((thisThread.isAlive())==true) {
			printOut("Thread " + descrip + " is still it is alive.");
			if (thisThread.status == JFnThread.ERR) {
				terminatedUnnaturally = true;
				interruptReason = " timed out with exception : "
						+ thisThread.errMsg;
			} else {
				terminatedUnnaturally = true;
				interruptReason = " timed out.";
			}
		} else {
			printOut("Thread " + descrip + " completed successfully in "
					+ execTime + " ms.");
			// A finished worker with UNSET status left run without setting a status, for example
			// because an Error escaped the Exception catch in work. It is reported as aborted.
			if (thisThread.status != JFnThread.SUCCESS) {
				if (thisThread.status == JFnThread.ERR) {
					terminatedUnnaturally = true;
					interruptReason = " got done with exception : "
							+ thisThread.errMsg;
				} else {
					logToErrorFile("ERROR : " , entity,"Thread aborted without exception. " + descrip);
					terminatedUnnaturally = true;
					interruptReason = "aborted without exception";
				}
			}
		}
		// now interrupt the thread and move out of the function.
		if (terminatedUnnaturally) {
			// The interrupt asks the worker to stop. A blocked JCo call may not react to it, which
			// is why the loop below keeps watching.
			thisThread.interrupt();
			printOut("DEBUG : Thread " + descrip + " is interrupted. Total thread execution time is = "+execTime);
			logToErrorFile("DEBUG : " , entity,"Thread " + descrip + " is interrupted. Total thread execution time is = "+execTime);

			// By calling interrupt method ,thread is interrupted from waiting for client service.
			// After client service is completed, the while loop won't still be terminated.
			// So, we should wait till thread becomes dead
			final long startTime = System.currentTimeMillis();
		try {
			// Yield to the JCO thread
			Thread.yield();
			long monitorThreadResponjeEndTime = 0;
			long monitorThreadTotalResponseTime = 0;
			
			boolean msgSend=false;
			long checkTime;
			// checkTime is the longest the caller waits for an interrupted worker. For example,
			// measurePeriod 300 and execTime 96000 give (300000 - 96000) * 0.8 = 163200, which is
			// capped at 86001 ms. A result of zero or less falls back to 40000 ms.
			long valueCalc=Math.round(((measurePeriod * 1000) - execTime)*0.8);
			long defaultValue=86001;
			
			if(valueCalc<defaultValue && valueCalc>0)
				checkTime = valueCalc;
			else 
				if(defaultValue<=valueCalc)
					checkTime = defaultValue;
				else {
					printOut("ERROR : " + entity + " Cannot caluclate checkTime. So default to 40 sec wait" );
					logToErrorFile("ERROR : " , entity,"Cannot caluclate checkTime. " + "So default to 40 sec wait");
					checkTime =40*1000;
				}	
		
		
			final long longThreadCalTime= System.currentTimeMillis();
				// The loop polls every 3 s until the worker dies or checkTime passes. It logs a
				// long-running thread once and then stops waiting, but it does not stop the
				// worker.
				while (thisThread.isAlive() && msgSend == false ) {
					 monitorThreadResponjeEndTime = System.currentTimeMillis();
					 monitorThreadTotalResponseTime = monitorThreadResponjeEndTime-longThreadCalTime;
					if(monitorThreadTotalResponseTime > checkTime) {
						msgSend=true;
						printOut("ERROR : Long running thread found. Thread total time="+monitorThreadTotalResponseTime+" ms check time="+checkTime+" ms");
						logToErrorFile("ERROR : " , entity,"Long running thread found. Thread total time="+monitorThreadTotalResponseTime+" ms check time="+checkTime+" ms");
					}
					if(msgSend == false)
						Thread.sleep(3000);
				}
			
			
		} catch (InterruptedException ignore) {
			// Thread.sleep may throw an interrupted exception if
			// someone tries to interrupt our thread
			printOut("Error: Thread " + descrip + " with status "
					+ interruptReason
					+ " itself got interrupted when joining monitored thread "
					+ "and waiting for it to get completed for "
					+ (System.currentTimeMillis() - startTime) + " ms.");
			logToErrorFile("ERROR", entity+" : "+ reportingName, "Error: Thread " + descrip
					+ " with status " + interruptReason
					+ " itself got interrupted when joining monitored thread "
					+ "and waiting for it to get completed for "
					+ (System.currentTimeMillis() - startTime) + " ms.");
			// If the calling thread is interrupted during the wait, runThread ends at once with
			// its own exception and does not wait any longer.
			throw new Exception("Thread " + descrip + " "
					+ interruptReason + " and could not terminate after "
					+ (System.currentTimeMillis() - startTime) + " ms.");
		}
			// Every path that did not succeed ends with this exception, which names descrip and
			// the reason. Callers of executeFunction therefore see a failure only as an exception.
			printOut("Error: Thread " + descrip + " " + interruptReason
					+ " Thread state = " + thisThread.isAlive());
			logToErrorFile("ERROR" , entity,"Thread " + descrip + interruptReason
					+ " Thread state = " + thisThread.isAlive());
			if(thisThread.excpn !=null) {
			printOut("Exception stack trace : " +EgInstallInfo.getStackTraceAsString(thisThread.excpn));
			logToErrorFile("ERROR" , entity+"  "+thisServer,EgInstallInfo.getStackTraceAsString(thisThread.excpn));
			}
			throw new Exception("Thread " + descrip + " "
					+ interruptReason);
		}

	}


	/**
	 * Runs thisFn on destName under the watchdog, in the session of sessID, and rethrows any
	 * failure from runThread.
	 */
	protected void executeFunction(JCoFunction thisFn, boolean checkErr)
			throws Exception {
		executeFunction(thisFn, checkErr, destName);
	}

	/**
	 * Runs thisFn on the destination of that name under the watchdog, in the session of sessID.
	 */
	protected void executeFunction(JCoFunction thisFn, boolean checkErr, String aDestName)
			throws Exception {
		// Each call gets a new worker thread, which binds the sessID current at this moment.
		String thisFnName = thisFn.getName();
		long start = System.currentTimeMillis();
		final JFnThread jfnt = new JFnThread(this, thisFn, aDestName, sessID, checkErr);
		runThread(jfnt, thisFnName);
		// The measured time includes the 20 ms head start and the polling granularity of
		// runThread.
		if(System.currentTimeMillis()-start > comm_Timeout_Chk) {
			printOut("Time taken to execute function "+thisFnName+" is "+(System.currentTimeMillis()-start) + " ms." );
		}
	}

	protected ArrayList getSystemTimestamp() {
		String sapDate= null;
		String sapTime = null;
		Calendar thisCal;
		long sysTimeMillis = 0;
		long sysQueryTime = 0;
		JCoFunction thisFn = null;
	
		// intern() turns equal thisServer strings into one lock object, so all tests for the same
		// system share one refresh and one calendar.
		synchronized (thisServer.intern()) {
			thisCal = (Calendar) ht_SapTimeCal.get(thisServer);
			Long sysQueryMillisObj = (Long) ht_QueryTimeMillis.get(thisServer);

			// On the first call the calendar is new and sysQueryTime stays 0. The difference then
			// exceeds one day, so SAP is queried.
			if (thisCal == null) {
				thisCal = Calendar.getInstance();
				ht_SapTimeCal.put(thisServer, thisCal);
				printOut("DEBUG : Creating calendar object for component id "
						+ thisServer);
			}
			sysTimeMillis = System.currentTimeMillis();

			if (sysQueryMillisObj != null) {
				sysQueryTime = sysQueryMillisObj.longValue();
			}
			long diffQueryMillis = (sysTimeMillis - sysQueryTime);
			if (diffQueryMillis > oneDayMillis) {
				// more than one days, reset sap time
				printOut("diffQueryMillis is " + diffQueryMillis
						+ ". Connecting to SAP to refresh system time");
				thisFn = getFunction("MSS_GET_SY_DATE_TIME");
				if (thisFn == null) {
					// Returning here releases the lock and leaves the tables unchanged, so the
					// next call tries the query again.
					return null;
				}
				try {
					// This call runs in a session of its own. It is ended on the failure path and
					// after a successful parse.
					setSessID();
					executeFunction(thisFn, false);
				} catch (Exception e) {
					printOut("Error : Exception while executing MSS_GET_SY_DATE_TIME : "
							+ e.toString());
					logToErrorFile("ERROR" , entity+"  "+thisServer,"Exception while executing RFM MSS_GET_SY_DATE_TIME : "
									+ e.toString());
					e.printStackTrace();
					endSession();
					return null;
				}

				// Stripping the separators makes the date and time fit timestampSDF. For example,
				// "12:30:45" becomes "123045".
				sapDate = removeString(
						thisFn.getExportParameterList().getString("SAPDATE"),
						"-");
				sapTime = removeString(
						thisFn.getExportParameterList().getString("SAPTIME"),
						":");
				printOut("Got SAP system date time : " + sapDate + " "
						+ sapTime);
				Date aDate = null;
				try {
					aDate = timestampSDF.parse(sapDate + " " + sapTime);

				} catch (Exception e) {
					printOut("Exception while parsing SAP system timestamp '"
							+ sapDate + " " + sapTime + "' : " + e.toString());
					logToErrorFile("ERROR" , entity+" "+reportingName,"Exception while parsing SAP system timestamp '"
							+ sapDate
							+ " "
							+ sapTime
							+ "' : "
							+ e.toString());
					return null;
				}
				endSession();
				// The calendar is set to SAP time. The query is stamped with the local ms at which
				// this call began, which is also the base for the next increment.
				thisCal.setTime(aDate);
				ht_QueryTimeMillis
						.put(thisServer, new Long(sysTimeMillis));
			} else { // we are within one day, so modify it by Timems and store
				// in hashtable
				int msIncr = (int) (sysTimeMillis - ((Long) ht_GetTimeMillis
						.get(thisServer)).longValue());
				thisCal.add(Calendar.MILLISECOND, msIncr);
				Date aDt = thisCal.getTime();
				// The advanced calendar is formatted and then split at the space into its date and
				// time parts.
				String timeStamp = timestampSDF.format(aDt);
				int indx = timeStamp.indexOf(" ");
				sapDate = timeStamp.substring(0, indx);
				sapTime = timeStamp.substring(indx + 1);
			}
			// Both branches record the local ms of this call as the base for the next increment.
			ht_GetTimeMillis.put(thisServer, new Long(sysTimeMillis));

		}
		// The list holds two entries: the date as yyyyMMdd at index 0 and the time as HHmmss at
		// index 1.
		ArrayList retVal = new ArrayList();
		retVal.add(sapDate); // sapDate
		retVal.add(sapTime); // sapTime
		return retVal;
	}


	/**
	 * The offset is in ms.
	 */
	protected ArrayList getEndAndStartTimestamps(long endTimeOffset) {
		return getEndAndStartTimestamps(endTimeOffset, false);
	}

	protected ArrayList getEndAndStartTimestamps(long endTimeOffset,
			boolean measureInHours) {
		// Returns null when the SAP time cannot be obtained.
		ArrayList sysTime = getSystemTimestamp();
		if (sysTime == null) {
			return null;
		}
		Date endDate_date = null;
		try {
				String endDate = (String) sysTime.get(0);
			    String endTime = (String) sysTime.get(1);
				endDate_date = timestampSDF.parse(endDate + " "
						+ endTime);
			
		} catch (ParseException pe) {
			printOut("Error : Exception while parsing date "
					+ endDate_date.toString() + " : " + pe.toString());
			logToErrorFile("ERROR" , entity+"  "+thisServer,"Error : Exception while parsing date "
					+ endDate_date.toString() + " : " + pe.toString());
			return null;
		} catch (NumberFormatException e) {
			printOut("Error : Exception while parsing date "
					+ endDate_date.toString() + " : " + e.toString());
			logToErrorFile("ERROR" , entity+"  "+thisServer,"Error : Exception while parsing date "
					+ endDate_date.toString() + " : " + e.toString());
			return null;
		}

		ArrayList retVal = new ArrayList();
		String startDate = null;
		String startTime = null;

		// The list grows to four entries: end date, end time, start date and start time, all in
		// the SAP formats.
		String endDate = dateOnlySDF.format(endDate_date);
		String endTime = timeOnlySDF.format(endDate_date);
		retVal.add(endDate); // usually sapDate
		retVal.add(endTime); // usually sapTime

		Calendar aCal = Calendar.getInstance();
		aCal.setTime(endDate_date);
		// For example, an offset of 300000 ms means 300 seconds back, so an end time of "120000"
		// gives a start of "115500". With measureInHours, the offset is in hours, so 2 gives
		// "100000". Crossing midnight moves the start date back through Calendar.
		if (!measureInHours) {
			long aTime = endTimeOffset / 1000;
			printOut("Measure period or CuttOff in seconds is " + aTime);
			aCal.add(Calendar.SECOND, (int) -aTime);
		} else {
			aCal.add(Calendar.HOUR, (int) -endTimeOffset);
		}
		Date startDate_date = aCal.getTime();
		startDate = dateOnlySDF.format(startDate_date);
		 startTime = timeOnlySDF.format(startDate_date);
		printOut("Converted start date and start time are " + startDate
				+ " and " + startTime);
		retVal.add(startDate);
		retVal.add(startTime);

		return retVal;
	}

	protected ArrayList getEndAndStartTimestamps() {
		return getEndAndStartTimestamps(measurePeriod);
	}

	/**
	 * returns difference in milliseconds between two timestamps
	 * 
	 * @param args
	 * @param date1
	 * @param time2
	 * @return
	 */
	protected long getDateDiff(ArrayList args, String date1, String time2) {
		// Index 0 and index 1 of args, the date and time from getSystemTimestamp, form the first
		// operand.
		return getDateDiff((String) args.get(0), (String) args.get(1), date1,
				time2);
	}

	/**
	 * Returns the first timestamp minus the second, in ms, which is positive when the first is
	 * later. For example, "120000" against "113000" on the same date gives 1800000. A parse
	 * failure returns Long.MAX_VALUE, which callers have to allow for.
	 */
	protected long getDateDiff(String date1, String time1, String date2,
			String time2) {
		Date d1 = null;
		try {
			// format: yyyyMMdd HHmmss
			d1 = timestampSDF.parse(date1 + " " + time1);
		} catch (ParseException e) {
			printOut("ERROR: could not parse system timestamp '" + date1 + " "
					+ time1 + "' : " + e.toString());
			return Long.MAX_VALUE;
		}
		Date d2 = null;
		try {
			// format: yyyyMMdd HHmmss
			d2 = timestampSDF.parse(date2 + " " + time2);
		} catch (ParseException e) {
			printOut("ERROR: could not parse date2 timestamp '" + date2 + " "
					+ time2 + "' : " + e.toString());
			return Long.MAX_VALUE;
		}
		return d1.getTime() - d2.getTime();
	}

	/**
	 * The default keeps the three largest entries.
	 */
	protected void addToSortedList(ArrayList sortedTaskList, int sortedBy, ArrayList newEntry) {
		addToSortedList(sortedTaskList, sortedBy, newEntry, 3);
	}

	/**
	 * Add the object to the sortedTaskList. Objects in the list are sorted via
	 * the Double record that is determined by the index given as the sortedBy
	 * parameter. Additionally the maxObjects parameter limits the
	 * size of the sortedTaskList. After an object has been added the list is
	 * shortened to max size if it's bigger.
	 */
	protected void addToSortedList(ArrayList sortedTaskList, int sortedBy,
			ArrayList newEntry, int maxObjects) {
		try {
			// The list stays in descending order. For example, with maxObjects 3, [9,5,2] plus 7
			// puts 7 at index 1 and pushes 5 down to index 2. The recursive call then offers the
			// displaced 2, which has no room and is dropped, giving [9,7,5].
			Object sortKeyObj = newEntry.get(sortedBy);
			Double sortKey = (Double) sortKeyObj;
			ArrayList cur = null;
			Double curDbl = null;
			boolean ins = false;
			for (int n = 0; n < sortedTaskList.size(); n++) {
				cur = (ArrayList) sortedTaskList.get(n);
				Object curKeyObj = cur.get(sortedBy);
				curDbl = (Double) curKeyObj;
				// The comparison is strictly greater, so a new entry with an equal key goes after
				// the existing ones and earlier entries keep their rank.
				if (sortKey.doubleValue() > curDbl.doubleValue()) {
					sortedTaskList.set(n, newEntry);
					addToSortedList(sortedTaskList, sortedBy, cur, maxObjects);
					ins = true;
					break;
				}
			}
			// we got here so we have to append
			if (!ins) {
				// A maxObjects of zero or less means no limit. In a full list, an entry smaller
				// than all the others is not added.
				if (maxObjects > 0) {
					if (sortedTaskList.size() < maxObjects)
						sortedTaskList.add(newEntry);
				} else {
					sortedTaskList.add(newEntry);
				}
			}
			// let's shorten
			if (maxObjects > 0 && sortedTaskList.size() > maxObjects) {
				sortedTaskList.remove(maxObjects);
			}
		} catch (Exception e) {
			printOut("ERROR : Error in addToSortedList method : "
					+ e.toString());
			logToErrorFile("ERROR" , entity+"  "+thisServer,"ERROR : Error in addToSortedList method : "
					+ e.toString());
		}
	}

	/**
	 * Prints how far the current SAP time is from two fixed timestamps. Long.MAX_VALUE marks a
	 * timestamp that could not be parsed.
	 */
	private void testGetDateDiff() {
		ArrayList args = getSystemTimestamp();
		long diff = 0;
		diff = getDateDiff(args, "20130923", "143000");
		printOut("Millis Diff for 20130923 143000 = " + diff);

		diff = getDateDiff(args, "20130923", "160000");
		printOut("Millis Diff for 20130923 160000 = " + diff);
		if (diff == Long.MAX_VALUE) {
			printOut("Millis Diff = found to be incorrect");
		} else {
			printOut("Millis Diff  = " + diff);
		}

	}

	/**
	 * args comes from getSystemTimestamp. usrLastLoginTime is a time in HHmmss form that is paired
	 * with the system date.
	 */
	protected boolean isClassifiedActive(ArrayList args, String usrLastLoginTime,
			long allowableIdleMinutes) {
		// checks whether the last login time lies within the allowed idle minutes

		if (args == null){
			return false;
		}
		String sysDate = null, sysTime = null;
		sysDate = (String) args.get(0);
		sysTime = (String) args.get(1);

		Date sysDate_sysTime = null;
		Date userDate_userTime = null;
		long minutesDiff = 0;
		userDate_userTime = null;
		minutesDiff = getDateDiff(args, sysDate, usrLastLoginTime);
		// A negative difference means the login time is later than the current time, so it is
		// taken to belong to the previous day. For example, a system time of 001000 and a login at
		// 235000 give 20 minutes.
		if (minutesDiff < 0) {
			String user1Date = sysDate;
			String user2Time = usrLastLoginTime;
			ArrayList aL_anotherSysTime = (ArrayList) args.clone();
			try {
				userDate_userTime = timestampSDF.parse(user1Date + " "
						+ user2Time);
			} catch (ParseException e) {
				printOut("ERROR: could not parse timestamp '" + user1Date
						+ " " + user2Time + "' : " + e.toString());
				return false;
			}
			Calendar aCal = Calendar.getInstance();
			aCal.setTime(userDate_userTime);
			aCal.add(Calendar.DATE, -1);
			printOut("Subtracted 1 day from user time");

			Date aUserDate_date = aCal.getTime();
			String userDate = dateOnlySDF.format(aUserDate_date);
			minutesDiff = getDateDiff(args, userDate, usrLastLoginTime);
		}

		// Whole minutes are compared with allowableIdleMinutes. A parse failure gives
		// Long.MAX_VALUE, which becomes a huge minute count, so the result is false.
		if ((minutesDiff / (1000 * 60)) > allowableIdleMinutes) {
			return false;
		} else {
			return true;
		}

	}

	public int findNumProcessors() {
		int num_Processors = 1;
			try{
			String agentOS = System.getProperty("os.name");
			printOut("INFO : Agent Os = "+agentOS);
			// A null, blank or "none" os parameter falls back to the agent's own operating system.
			if(targetOS == null || targetOS.trim().length() == 0  || targetOS.equalsIgnoreCase("none")) {
				targetOS = agentOS;
			}
			// Any name containing "win" goes to the Windows count first, then names containing
			// "hpux", and everything else is counted as Unix.
			if (targetOS.trim().toLowerCase().indexOf("win") !=  -1)
				num_Processors = getNumProcessorsInWindows(targetOS, meAgentless);
			else if(targetOS.trim().toLowerCase().indexOf("hpux") !=  -1) {
				num_Processors = getNumProcessorsInHPUX();
			}
			else
				num_Processors = getNumProcessorsInUnix();
		}catch(Exception e){
			printOut("Exception raised inside findNumofProcessors");
			logToErrorFile("ERROR :", reportingName+" : "+entity,"Exception raised inside findNumOfProcessors  method "+e.toString());
		}

			// A count below 1 becomes 1, so callers never get zero.
			if (num_Processors < 1)
				return 1;
			else {
				printOut("Num Processors : "+num_Processors);
				return num_Processors;
			}
	}

	private int getNumProcessorsInWindows(String targetOS, boolean meAgentless){
		
		try {
			if (targetOS != null)
				targetOS = targetOS.trim().toLowerCase();

			int numCPUs = 0;
			String[] cpuInstances = null;
			// Names containing 2008, 2012, win7 or win8 count "Processor Information" instances.
			// Other Windows names count "Processor" instances. An agentless test asks targetHost,
			// and any other test asks the local machine.
			if ((targetOS.indexOf("2008") > -1) || (targetOS.indexOf("2012") > -1)	|| (targetOS.indexOf("win7") > -1)	|| (targetOS.indexOf("win8") > -1)) { 
				if (meAgentless == true)
				{
					cpuInstances = EgJNIUtil.discoverPdhInstances(
							"Processor Information", targetHost);
				} else {
					cpuInstances = EgJNIUtil.discoverInstances(
							"Processor Information", false);
				}
				if (cpuInstances != null && cpuInstances.length > 0) {
					int iIdx = 0;
					String thisInstance = "";
					for (iIdx = 0; iIdx < cpuInstances.length; iIdx++) {
						thisInstance = cpuInstances[iIdx];
						// Aggregate instances whose name contains "total", such as "_Total", are
						// not counted as CPUs.
						if (thisInstance != null && (thisInstance.trim().toLowerCase().indexOf("total") == -1)) {
							numCPUs++;
						}
					}
				}
			}
			else if (targetOS.indexOf("win") != -1 ) {    
			if (meAgentless == true)
				cpuInstances = EgJNIUtil.discoverPdhInstances("Processor",	targetHost);
			
			 else 
				cpuInstances = EgJNIUtil.discoverInstances("Processor", false);
		
			if (cpuInstances != null && cpuInstances.length > 0) {
				int iIdx = 0;
				String thisInstance = "";
			for (iIdx = 0; iIdx < cpuInstances.length; iIdx++) {
				thisInstance = cpuInstances[iIdx];
				if (thisInstance != null && (thisInstance.trim().toLowerCase().indexOf("total") == -1)) {
					numCPUs++;
							}
					}
				}
			}
			printOut("No of Processors  :" +numCPUs);
			printOut("agentless         :" +meAgentless);
			if (numCPUs< 1)
				return 1;
			else 
				return numCPUs;
		}catch(Exception e){
			printOut("Exception raised inside findNumofProcessors (windows)");
			logToErrorFile("ERROR :", reportingName+" : "+entity,"Exception raised inside findNumOfProcessors  method (windows) "+e.toString());
			return 1;
		}
	}

	private int getNumProcessorsInHPUX(){
		// The command lists processor-class devices. Each output line that starts with "processor"
		// counts as one CPU.
		String hpuxCommand = "/usr/sbin/ioscan -fkn -C processor";
		int num_CPU = 1;
		String hpuxCurrOutputLine = null; 
		
		try {
				ArrayList hpuxCurrOutput = egutil
						.getExecOutputLines(hpuxCommand);

				// The result is used only when it has at least two elements. Element 0 is the list
				// of output lines.
				if (hpuxCurrOutput == null || hpuxCurrOutput.size() < 2) {
					return 1;
				}

				ArrayList myHpuxOutputLines = (ArrayList) hpuxCurrOutput.get(0);
				if (myHpuxOutputLines == null || myHpuxOutputLines.size() == 0) {
					return 1;
				}

				int numOfProcessor = 0;
				for (int iIdx = 0; iIdx < myHpuxOutputLines.size(); iIdx++) {
					hpuxCurrOutputLine = (String) myHpuxOutputLines.get(iIdx);
					if (hpuxCurrOutputLine.toLowerCase().startsWith("processor")) {
						numOfProcessor += 1;
					}
				}
				if (numOfProcessor != 0) {
					num_CPU = numOfProcessor;
				}

			}

			catch (Exception e) {
				return num_CPU;
			}
		
		return num_CPU;
	}
		
		
	public int getNumProcessorsInUnix(){
		// The pipeline prints a single count, which is parsed. If several lines come back, the
		// last one wins, and a line that is not numeric throws, so the result is 1.
		String unixCommand = "cat /proc/cpuinfo | grep processor | wc -l";
		int num_CPU = 1;
		String unixCurrOutputLine = null; 
			try {
				ArrayList unixCurrOutput = egutil.getExecOutputLines(unixCommand);

				if (unixCurrOutput == null || unixCurrOutput.size() < 2)
					return 1;
				ArrayList myUnixOutputLines = (ArrayList) unixCurrOutput.get(0);

				if (myUnixOutputLines == null || myUnixOutputLines.size() == 0) {
					return 1;
				}

				int numOfProcessor = 0;
				for (int iIdx = 0; iIdx < myUnixOutputLines.size(); iIdx++) {
					unixCurrOutputLine = (String) myUnixOutputLines.get(iIdx);
					if (unixCurrOutputLine != null) {
						numOfProcessor = Integer
								.parseInt(unixCurrOutputLine.trim());
					}
				}
				if (numOfProcessor != 0) {
					num_CPU = numOfProcessor;
				}
			} catch (Exception e) {
				printOut("Exception raised inside findNumofProcessors (unix)");
				logToErrorFile("ERROR :", reportingName+" : "+entity,"Exception raised inside findNumOfProcessors  method (unix) "+e.toString());
				return num_CPU;
			}
		return num_CPU;		
	}
	
	/**
	 * Input has the form yyyyMMdd_HHmmss and output the form MM/dd/yyyy HH:mm:ss. Input shorter
	 * than two characters, or input that fails to parse, gives "".
	 */
	protected String convertTimeStampForEG(String aTimeStampInEgDisplayfmt) {// 20120931_141016
		String outStr = "";
		if (aTimeStampInEgDisplayfmt.trim().length() < 2) {
			printOut("Warning : Could not convert timestamp '" + aTimeStampInEgDisplayfmt + "'");
			return outStr;
		}
		SimpleDateFormat iSDF = new SimpleDateFormat(timeOnlyFormat); //
		SimpleDateFormat oSDF = new SimpleDateFormat(eGTimeFormat);

		try {
			Date myParsedDate = iSDF.parse(aTimeStampInEgDisplayfmt);
			outStr = oSDF.format(myParsedDate);
		} catch (Exception e) {
			printOut(entity + " " + reportingName
					+ "    Error  in convertTimeStampForEG()  :"
					+ e.toString());
			logToErrorFile("Error  ", entity + " " + reportingName,
					"Error  in convertTimeStampForEG()  :" + e.toString());
		}

		return outStr;
	}
	
	/**
	 * Turns yyyyMMdd into MM/dd/yyyy. A lone "_" becomes "-", and a blank value or a parse failure
	 * gives "".
	 */
	protected String convertDateOnlyFormatEG(String aDate) {
		String outStr = "";
		if (aDate.trim().length() < 1) {
			printOut("Warning : Could not convert date '" + aDate + "'");
			return outStr;
		}
		if(aDate.trim().equals("_")){
			printOut("Warning : Got empty date for DD '" + aDate + "'");
			return "-";
		}
		SimpleDateFormat iSDF = new SimpleDateFormat(dateOnlyFormat); //
		SimpleDateFormat oSDF = new SimpleDateFormat(eGDateOnlyFormat);

		try {
			Date myParsedDate = iSDF.parse(aDate);
			outStr = oSDF.format(myParsedDate);
		} catch (Exception e) {
			printOut(entity + " " + reportingName
					+ "    Error  in convertDateOnlyFormatEG()  :"
					+ e.toString());
			logToErrorFile("Error  ", entity + " " + reportingName,
					"Error  in convertDateOnlyFormatEG()  :" + e.toString());
		}

		return outStr;
	}

	/**
	 * The input is a full yyyyMMdd_HHmmss timestamp. It is formatted in full, then the first 11
	 * characters (the 10 of "MM/dd/yyyy" plus the space) are cut, which leaves "HH:mm:ss".
	 */
	protected String convertTimeOnlyFormatEG(String aTime) {
		SimpleDateFormat iSDF = new SimpleDateFormat(timeOnlyFormat); //
		SimpleDateFormat oSDF = new SimpleDateFormat(eGTimeFormat);

		String outStr = "";
		// This length check runs on the untrimmed string, unlike the checks in the two methods
		// above.
		if (aTime.length() < 2) {
			return outStr;
		}
		if (aTime.trim().equals("_")){
			printOut("Warning : Got empty time for DD '" + aTime + "'");
			return "-";
		}

		try {
			Date myParsedDate = iSDF.parse(aTime);
			outStr = oSDF.format(myParsedDate);
			outStr = outStr.substring(eGDateOnlyFormat.length() + 1); 
			outStr = outStr.trim();
		} catch (Exception e) {
			printOut(entity + " " + reportingName
					+ "    Error  in convertTimeOnlyFormatEG()  :"
					+ e.toString());
			logToErrorFile("Error  ", entity + " " + reportingName,
					"Error  in convertTimeOnlyFormatEG()  :" + e.toString());
		}

		return outStr;
	}

	/**
	 * Returns ms since the epoch in the local time zone, or 0 when the parse fails.
	 */
	protected long timeStampToMillsecond(String aTimeStampInEgDisplayfmt) {
		long retVal = 0;
		retVal = timeStampToMillsecond(aTimeStampInEgDisplayfmt,
				new SimpleDateFormat(timeOnlyFormat));
		return retVal;
	}

	protected long timeStampToMillsecond(String aTimeStampInEgDisplayfmt,
			SimpleDateFormat iSDF) {
		long retVal = 0;
		try {
			Date myParsedDate = iSDF.parse(aTimeStampInEgDisplayfmt);
			retVal = myParsedDate.getTime();
		} catch (Exception e) {
			printOut(entity + " " + reportingName
					+ "    Error  in timeStampToMillsecond()  :"
					+ e.getMessage().toString());
			logToErrorFile("Error  ", entity + " " + reportingName,
					"Error  in timeStampToMillsecond()  :"
							+ e.getMessage().toString());
		}
		return retVal;
	}
	
	/**
	 * Each line carries reportingName, entity and the local time, so the output of concurrent
	 * tests can be told apart.
	 */
	public void printOut(String pMessage) {
		System.out.println(" >> " + reportingName + " : " + entity + ": [ "
				+ mySDF.format(new Date()) + " ] : >> " + pMessage);
	}
	
	protected double roundDouble(double dbl, int decnum) {
		Double D;
		String str = "";
		double returnvalue = 0.0;
		// With zero or fewer decimals, the value is rounded half away from zero to an integer. For
		// example, 2.5 gives 3 and -2.5 gives -3.
		if (decnum <= 0){// return dbl converted to int
			int tmp = (int) (dbl + ((dbl > 0) ? 0.5 : -0.5));
			returnvalue = tmp;
		} else {
			// make it absolute
			if (dbl < 0) {
				str += "-";
				dbl = -dbl;
			}
			// round it by adding .5 (resp. -.5) before chopping off the decimals
			dbl = dbl + .5 * Math.pow(10.0, -decnum);
			// if we have one or more
			// do the int format directly
			// if not prepend a '0'
			if (dbl >= 1) {
				// For example, with decnum 1, the value 1.26 has 0.05 added and becomes 1.31. Its
				// integer part "1" goes into str, and 0.31 remains.
				int tmp = (int) dbl;
				str += tmp;
				dbl -= tmp;
			} else {
				// prepend a zero
				str += "0";
			}

			// is there anything behind the comma?
			if (dbl > 0){
				// prepend a 1 to keep leading zeros of the fraction; the "1"
				// is removed again right away.
				int tmp = (int) ((dbl + 1) * Math.pow(10.0, decnum));
				// Continuing the example, 0.31 plus 1 times 10 truncates to 13, and dropping the
				// leading digit gives "3", so str is "1.3". The added 1 keeps a leading zero: 0.05
				// with two decimals gives 105 and then "05".
				str = str + "." + (new StringBuffer().append("").append(tmp)).toString().substring(1);
			}

			// A non-empty result from formatValue replaces str before it is parsed. A NaN result
			// becomes 0.
			String fmtTime = EgDbInfo.formatValue(str);
			if (fmtTime != null && fmtTime.trim().length() != 0) {
				str = fmtTime;
			}
			D = new Double(str);
			if (D.isNaN()) {
				returnvalue = 0;
			} else {
				returnvalue = D.doubleValue();
			}
		}
		return returnvalue;
	}
	  /**
	   * Each run of characters from CharList becomes one ReplaceWith, and leading and trailing
	   * delimiters disappear. For example, ("a,,b", ",", ";") gives "a;b". A source with no tokens
	   * is returned unchanged.
	   */
	  public String replaceAll(String Source,String CharList,String ReplaceWith) {
	     String retString="";
	     StringTokenizer st=new StringTokenizer(Source,CharList);
	     try{
	       retString=st.nextToken();
	     }catch(NoSuchElementException nsex){
	       return Source;
	     }
	     while(st.hasMoreTokens())
	     {
	       retString+=ReplaceWith+st.nextToken();
	     }
	     return retString;
	    }

	/**
	 * Null or blank cells become "-". Any other value is trimmed.
	 */
	protected String getDDStringFromTable(JCoTable JCOTable, String fieldName) {
		// Hack to deal with dashes
		String retVal = JCOTable.getString(fieldName);
		if (retVal == null) {
			retVal = "-";
		} else if (retVal.trim().length() == 0) {
			retVal = "-";
		} else {
			retVal = retVal.trim();
		}
		return retVal;
	}

	/**
	 * Returns -5 when the field cannot be read.
	 */
	protected int getIntFromTable(JCoTable JCOTable, String fieldName) {
		return getIntFromTable(JCOTable, fieldName, NaInt);
	}

	protected int getIntFromTable(JCoTable JCOTable, String paramName, int defVal) {
		int retVal = defVal;

		try {
			retVal = JCOTable.getInt(paramName);
		} catch (Exception e) {
			printOut("ERROR : Could not obtain field " + paramName
					+ " from table " + JCOTable.getMetaData().getName()
					+ " : " + e.toString());
			logToErrorFile("ERROR" , entity+"  "+thisServer,"Could not obtain field " + paramName
					+ " from table " + JCOTable.getMetaData().getName()
					+ " : " + e.toString());
		}

		return retVal;
	}
	
	/**
	 * Returns the string that results after removing a particular pattern from
	 * the beginning and/or end of the string. pattern is a string, not regex
	 * 
	 * @param inputString
	 * @param pattern
	 * @return
	 */
	public String removePrefixSuffix(String inputString, String pattern, boolean retEmptyAsDash) {
		// The method removes only one character at each end. Trimmed input made of the pattern
		// twice, such as "''", counts as empty and becomes "-" or "", depending on retEmptyAsDash.
		String retVal = inputString.trim();
		int patternLength = pattern.length();
		if (retVal.equals(pattern + pattern)) {
			if (retEmptyAsDash)
				retVal = "-";
			else
				retVal = "";
		} else {
			// For example, "'abc'" with pattern "'" gives "abc", and "'abc" also gives "abc".
			if (retVal.startsWith(pattern)) {
				retVal = retVal.substring(1);// trim first character
			}
			if (retVal.endsWith(pattern))
				retVal = retVal.substring(0, retVal.length() - 1);// trim last character
			return retVal;
		}
		return retVal;
	}
	
	/**
	 * Returns null for any code other than "RFC".
	 */
	public String getTCodeDesc(String TCode) {
		return (String)ht_TCodeMap.get(TCode);
	}
	

	public void printOut(String level, String where, String pMessage) {
		printOut(level + " : " + where + " : " + pMessage);
	}

	/**
	 * When a -password argument is present, it is decrypted in args before the constructor runs.
	 * The constructor's instance-name lookup may already call SAP.
	 */
	public static void main(String[] args) {
			for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}

		// Connection, timestamp and instance name are printed only after getConnection succeeds.
		AsAbapJco3Base ab = new AsAbapJco3Base(args);
		ab.decryptPassword();
		if (!ab.getConnection()) {
			return;
		}
		ab.printOut("Current System time is "+ab.getSystemTimestamp());
		ab.printOut("instance name is "+ab.getInstanceName());
	}

	private String collectInstanceName() {
		
		System.out.println("Calling collectInstanceName method in Asabap base");
		// Reads the application server list in a session of its own. If the function cannot be
		// built or called, the result is the UNKNOWN marker.
		String fName = "TH_SERVER_LIST";
		Calendar thisCal = null;
		JCoFunction thisFn = getFunction(fName);
		if (thisFn == null) {
			return this.unknown_inst;
		}
		long execStartTime = System.currentTimeMillis();
		try {
			setSessID();
			executeFunction(thisFn, false);
		} catch (Exception e) {
			printOut("Error : Exception while executing " + fName + " : "
					+ e.toString());
			logToErrorFile("ERROR",entity + " : " + thisServer,
					"Exception while executing " + fName + " : " + e.toString());
			endSession();
			e.printStackTrace();
			return this.unknown_inst;
		}
		printOut("DEBUG : " + fName + " successfully executed in "
				+ (System.currentTimeMillis() - execStartTime) + " ms.");
		String instanceName = unknown_inst;
		// The session can end before the table is read, because the table data came back with the
		// call.
		endSession();
		JCoTable SERVER_LIST = thisFn.getTableParameterList().getTable(
				"LIST");
		Calendar aCal = null;
		printOut("Table is :" + SERVER_LIST);
		// The first row whose NAME contains sysNo anywhere is taken. For example, sysNo "00"
		// matches "app1_ABC_00". If no row matches, the result stays UNKNOWN.
		for (int i = 0; i < SERVER_LIST.getNumRows(); i++) {
			SERVER_LIST.setRow(i);
			String NAME = (SERVER_LIST.getString("NAME")).trim();
			if (NAME.indexOf(sysNo) > -1) {
				instanceName = NAME;
				break;
			}
		}
		printOut("DEBUG : Determined the instance name to be "
				+ instanceName);
		return instanceName;
	
		
	}
	private void setInstanceName() {
	
		String name = getInstanceName();
		// A name already stored under reportingName that is not none, default or UNKNOWN is kept,
		// and no RFC is made.
		if(name!=null && !name.equalsIgnoreCase("none") && !name.equalsIgnoreCase("default") && !name.equalsIgnoreCase(unknown_inst)) {
			printOut("Instance name already set");
			return;
		}
		String tempInstanceName = null;
		// The RFC runs while the shared lock is held, so lookups by different tests run one after
		// another. The result replaces the entry for reportingName.
		synchronized(instanceSyncString1){
		tempInstanceName=(String) instanceSyncHashtable.get(reportingName);
		tempInstanceName=collectInstanceName();
		printOut("Calling setInstanceName method in Asabap base ");
		instanceSyncHashtable.put(reportingName, new String(tempInstanceName));
		}
	}
	
	/**
	 * Returns null when nothing is stored yet for reportingName.
	 */
	protected String getInstanceName() {
		String tempInstanceName = null;
		System.out.println("Calling getInstanceName method in Asabap base ");
	synchronized(instanceSyncString1){
	tempInstanceName= (String) instanceSyncHashtable.get(reportingName);
	}
	return tempInstanceName;
	}

	public String getErrorMsgForValidation() {
		return errorMsgForValidation;
	}

	public void setErrorMsgForValidation(String errorMsgForValidation) {
		this.errorMsgForValidation = errorMsgForValidation;
	}
	

	public String getInstanceNameForValidation() {
		return instanceNameForValidation;
	}

	public void setInstanceNameForValidation(String instanceNameForValidation) {
		this.instanceNameForValidation = instanceNameForValidation;
	}
}
