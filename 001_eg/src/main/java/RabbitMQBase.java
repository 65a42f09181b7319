/*
 * Queries the RabbitMQ management REST API for agent tests and turns the JSON replies into values
 * and detailed-diagnosis rows. The constructor reads host, port, credentials and an ssl flag from
 * the test parameters, builds a Basic authorization header, fixes the path of a per-target cluster
 * node file and loads the shared DD field separator once. getJSONDataFromURL builds the URL,
 * installs an SSL socket factory on first use when ssl is on, and gives the prepared connection to
 * a RabbitMQConnectionThread; checkForTimeout polls that thread's done flag and stops it when the
 * time limit passes. The JSON, number and sorting helpers fall back to "-", 0.0 or empty results,
 * and the cluster node methods keep node names in a comma separated file merged into
 * rabMQNodeList. Output goes through printOut and the logToErrorFile wrappers, with logMessage
 * reused as scratch text and cleared after each use.
 */
import com.egurkha.util.EgSorter;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertificateException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;

/**
 * Extends GenericTest, from which targetHost, portNo, reportingName, entity, debug,
 * getValueForParam and logToErrorFile are used, so super(args) has to run before any of them is
 * read.
 */
public class RabbitMQBase extends GenericTest {

	protected String			rabbitMQUser			= null;
	protected String			rabbitMQPassword		= null;
	protected boolean			isCluster				= true;
	/**
	 * Holds the full path of the cluster node file, not just the install directory; it is set in
	 * the constructor.
	 */
	protected String			installdir				= "";
	/**
	 * Shared by writeClusterNodesToFile and readClusterNodesFromFile; it stays null if the
	 * constructor fails before the File is created.
	 */
	protected File				file					= null;
	/**
	 * dos and dis are instance fields that the finally blocks reset to null; because both cluster
	 * file methods are synchronized, two threads of one instance do not use them at the same time.
	 */
	protected DataOutputStream	dos						= null;
	protected DataInputStream	dis						= null;
	/**
	 * Accumulates node names across every read of the cluster file; nothing here clears it, and a
	 * name already present is not added again.
	 */
	protected ArrayList			rabMQNodeList			= new ArrayList();
	protected boolean			isFirstTime				= true;
	protected double			timeToAccessLogFile		= 0.0;
	protected String			rabbitMQHost			= null;
	protected String			rabbitMQPort			= null;
	protected boolean			isDetailedEnable		= false;
	protected String			detailedEnable			= null;
	protected String			ddLimits				= null;
	protected int				ddLimit					= 0;
	protected String			fielSepar				= "#";
	/**
	 * isSSL comes from the "ssl" parameter; isSSLEnabaled turns true only after the SSL context is
	 * installed, so that setup runs at most once per instance.
	 */
	protected boolean			isSSL					= false;
	protected boolean			isSSLEnabaled			= false;
	/**
	 * Scratch text for log lines; the connection thread writes it too through ownerObj, so every
	 * writer clears it back to "" after use.
	 */
	protected String			logMessage				= null;
	/**
	 * Rebuilt on every getJSONDataFromURL call from the scheme, host and port of that call.
	 */
	protected String			baseURL					= "";
	/**
	 * Static, so every instance shares one separator loaded lazily in the constructor; sync0 is a
	 * separate String object used only as the lock for that load.
	 */
	protected static String		fieldSep				= new String( "" );
	protected static String		sync0					= new String( "x" );
	/** Error/exception related messages*/
	protected static final String RESPONSE_ERROR_MESSAGE = "Response for method is null or empty "
																					+ RabbitMQBase.COULD_NOT_PROCEED_FURTHER_INFO_MESSAGE;
	protected static final String JSON_EXCEPTION_MESSAGE = " JSONException while parsing responseString :";

	protected static final String  RETURNING_INFO_MESSAGE                  = ",So test returning";
	/**
	 * This is a constant expression, so RESPONSE_ERROR_MESSAGE above can use it by class name even
	 * though it is declared later; it yields ",Could not proceed further ,So test returning".
	 */
	private static final String COULD_NOT_PROCEED_FURTHER_INFO_MESSAGE = ",Could not proceed further " + RabbitMQBase.RETURNING_INFO_MESSAGE;
	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = "JSONException while parsing JSONObjects :";

	protected static final String OUTPUT_PARSING_EXCEPTION_MESSAGE = "Exception happened while  parsing the outputs :";

	private static final String USER_NAME_EMPTY_MESSAGE = "Management username  of the RabbitMQ is null or empty,Authentication may cause while connect the RabbitMQ "
                                                                     + ",Please check";
	private static final String PASSWORD_EMPTY_MESSAGE = "Management username  of the RabbitMQ is null or empty,Authentication may cause while connect the RabbitMQ "
	                                                                 + ",Please check";
	private static final String PORT_WARNING_MESSAGE = "Management port of the RabbitMQ is null or empty, connection issue will raise "
                                                                   + ",Please check";



	/** Date formats*/
	protected static final String 	EG_TIME_FORMAT				= "MM/dd/yyyy HH:mm:ss";
	/**
	 * Shared by all instances and used by printOut to stamp each console line as month/day/year
	 * with a 24-hour time.
	 */
	protected static final SimpleDateFormat EG_SDF  				= new SimpleDateFormat( RabbitMQBase.EG_TIME_FORMAT );
	protected static final int BYTES_TO_MB			= 1024000;
	protected static final int SEC_TO_MINS			= 60;
	protected static final int MILLISEC_TO_MINS		= 60000;
	/**
	 * Both timeouts are in milliseconds, 15 s to connect and 60 s to read, and are set on every
	 * connection.
	 */
	protected static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
	protected static final int DEFAULT_READ_TIMEOUT = 60000;
	protected static final double DEFAULT_MINUS_FIVE = -5.0;
	protected static final double DEFAULT_MINUS_ONE = -1.0;
	/** Http method name*/
	protected static final String METHOD_GET = "GET";
	/** Parameters for HTTP connection*/
	protected static final String AUTHORIZATION_KEY	= "Authorization";
	protected static final String CONTENT_TYPE_KEY = "Content-Type";
	protected static final String CONTENT_TYPE_VALUE = "application/json";
	protected static final String CACHE_CONTROL_KEY = "Cache-Control";
	protected static final String CACHE_CONTROL_VALUE = "no-cache";
	/** Initializing parameters for ssl, rest */
	protected String rabbitMQManagementPort = "";
	/**
	 * Holds "Basic " plus the Base64 of user:password and is sent as the Authorization header on
	 * every request, so new credentials need a new instance.
	 */
	protected String token = null;
	/*
	 * Entry point creating a rabbit agent instance
	 */

	public static void main( String[] args )
	{
		// creating the object

		new RabbitMQBase( args );

	}


	/*
	 * Rabbit agent constructor and a constructor is used to initialize objects of this class
	 */
	public RabbitMQBase( final String args[] )
	{
		// Must come first; every field used below (targetHost, portNo, reportingName) is filled by
		// the superclass.
		super( args );
		try
		{
			rabbitMQHost = targetHost;
			rabbitMQPort = portNo;
			/*
			 * file holding the cluster node names, kept under the agent logs directory
			 */
			installdir = EgInstallInfo.getInstallDir() + "/agent/logs/RabbitMQCluster_" + targetHost + "_" + portNo + "_" + reportingName;

			// The path is <install dir>/agent/logs/RabbitMQCluster_<host>_<port>_<reportingName>,
			// so each target and test name gets its own node file.
			file = new File( installdir );

			rabbitMQUser = getValueForParam( "username" );
			rabbitMQPassword = getValueForParam( "password" );

			// The token is built here from the parameter values as read, before the checks below
			// replace empty or "none" values with "".
			token = createBasicAuthToken(rabbitMQUser, rabbitMQPassword);

			final String ssl = getValueForParam( "ssl" );


			// A null, blank, "none" or "null" user (any case) is treated as absent and stored as
			// "" so the log lines below print nothing for it.
			if ( rabbitMQUser == null		||
					rabbitMQUser.trim().length() == 0	||
					rabbitMQUser.equalsIgnoreCase("none") ||
					rabbitMQUser.equalsIgnoreCase( "null" ) )
			{
				rabbitMQUser = "";
				logMessage = RabbitMQBase.USER_NAME_EMPTY_MESSAGE;
				printOut( logMessage );
				logMessage = "";
			}
			if ( rabbitMQPassword == null	||
					rabbitMQPassword.trim().length() == 0	||
					rabbitMQPassword.equalsIgnoreCase("none") ||
					rabbitMQPassword.equalsIgnoreCase( "null" ) )
			{
				rabbitMQPassword = "";
				logMessage = RabbitMQBase.USER_NAME_EMPTY_MESSAGE;
				printOut( logMessage );
				logMessage = "";
			}
			// A usable port becomes the management port; otherwise the port is left as "" and a
			// warning is printed.
			if ( portNo != null					&&
					portNo.trim().length() > 0				&&
					!portNo.equalsIgnoreCase( "none" )	&& !portNo.equalsIgnoreCase( "null" ) )
			{
				rabbitMQManagementPort = portNo;

			}
			else
			{
				rabbitMQManagementPort = "";
				rabbitMQPassword = "";
				logMessage  = RabbitMQBase.PORT_WARNING_MESSAGE;
				printOut( logMessage );
				logMessage = "";
			}
			// Only "true" or "yes" (any case) turns on https; null or any other value keeps plain
			// http.
			if ( (ssl != null) &&
					(ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes")) )
			{
				isSSL = true;
			}

			logMessage = "RabbitMQ Host : " + targetHost;
			printOut( logMessage );

			logMessage = "RabbitMQ management port # ==> " + rabbitMQManagementPort;
			printOut( logMessage );

			logMessage = "RabbitMQ management username :" + rabbitMQUser;
			printOut( logMessage );

			// The password is written to the console only in encrypted form, and the header is
			// masked.
			logMessage = "RabbitMQ management password : "+ EgCrypt.encrypt(rabbitMQPassword);
			printOut( logMessage );
			logMessage = "Encrypted Authorization  : ********";
			printOut( logMessage );

			// Both flags belong to the superclass and are switched on for every instance created
			// here.
			needAgentlessDD = true;
			/*
			 * Set below property to enable the new dynamic info handling
			 */
			isNewDynamicInfoTest = true;
		}
		catch ( final Exception e )
		{
			logMessage = "Error in base constructor ";
			printOutStackTrace( logMessage, e );
			logMessage = "";
			e.printStackTrace();
		}
		// Double-checked load: the outer check skips the lock once the separator is known, and the
		// inner check stops a thread that waited on sync0 from loading it again. It runs even when
		// the try block above failed.
		if ( fieldSep.length() == 0 )
		{
			synchronized ( sync0 )
			{
				if ( fieldSep.length() == 0 )
				{
					/*
					 * Retrieve the DD delimiter from the tester info
					 */
					final EgTesterInfo ti = new EgTesterInfo( "agent" ); // $NON-NLS-1$
					fieldSep = ti.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * method to simply create the Base64 encoded version of the user credentials
	 *
	 */
	private String createBasicAuthToken(String user, String password)
	{

		// Joins user and password with ":" and Base64-encodes the bytes in the platform default
		// charset; for example user "a" and password "b" give "a:b", then "YTpi", and the method
		// returns "Basic YTpi".
		final byte[] encoded = Base64.encodeBase64( new StringBuffer().append( user ).append( ":" ).append( password ).toString().getBytes() );

		final String rval = new String( encoded );

		return new StringBuffer().append( "Basic " ).append( rval ).toString();

	}
	/*
	 * Enable SSL for RabbitMQ management REST API
	 */

	void enableSSLForRabbitMQRESTAPI()
	{
		// Runs only when https was asked for and setup has not yet succeeded; the system
		// properties and the default socket factory it sets affect every HttpsURLConnection in the
		// JVM, not just this test.
		if ( ( isSSL == true ) && ( isSSLEnabaled == false ) )
		{
			Security.addProvider( new Provider() );
			System.setProperty( "java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol" );
			final SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			// Limits the protocols offered by https connections in this JVM to TLS 1.0, 1.1 and
			// 1.2.
			System.setProperty( "https.protocols", "TLSv1,TLSv1.1,TLSv1.2" );

			/*
			 * Using the platform default trust managers to validate the server certificates of the
			 * rabbitmq REST api
			 */
			KeyManager[] keyManagers = null;
			TrustManager[] trustManagers = null;
			SSLContext sc = null;

			try
			{
				// If the context cannot be created, the method returns with isSSLEnabaled still
				// false, so the next request tries again.
				sc = SSLContext.getInstance( "SSL" );
			}
			catch ( final NoSuchAlgorithmException e )
			{
				logMessage = "[enableSSLForRabbitMQRESTAPI]";
				printOutStackTrace( logMessage, e );
				e.printStackTrace();
				return;
			}

			try
			{
				// Null key and trust manager arrays make the context use the JSSE defaults for
				// both.
				sc.init( keyManagers, trustManagers, new java.security.SecureRandom() );
			}
			catch ( final KeyManagementException e )
			{
				logMessage = "[enableSSLForRabbitMQRESTAPI]";
				printOutStackTrace( logMessage, e );
				e.printStackTrace();
				return;
			}

			final SSLSocketFactory defaultSSLSocketFactory = sc.getSocketFactory();
			// Installed as the process-wide default, so later HttpsURLConnections, including those
			// opened in getJSONDataFromURL, use this context.
			HttpsURLConnection.setDefaultSSLSocketFactory( defaultSSLSocketFactory );
			isSSLEnabaled = true;

		}
	}

	/**
	* Method ,getJSONDataFromURL calls the GET method URL with REST API authentication mechanism and returns the response string
	*
	* @param uri
	*            String. The path of rest service
	*
	* @param hostName
	*            String. RabbitMQ server host name
	*
	* @param port
	*            String. RabbitMQ server port number
	*
	* @return String. Response of the REST URL, or null on failure.
	*
	*/

	/*
	 * Method ,getJSONDataFromURL calls the GET method URL with REST API authentication mechanism and
	 * returns the response string
	 */
	public String getJSONDataFromURL(final String uri, final String hostName, final String port)
	{
		HttpURLConnection connection = null;
		URL url = null;
		String rval = null;
		String responseString = null;
		final String methodName = "[getJSONDataFromURL] :";

		/*
		 * Create the connection string using hostname/ip and respective port
		 */
		if ( isSSL )
		{
			baseURL = new StringBuffer().append( "https://" ).append( hostName ).append( ":" ).append( port ).toString();
		}
		else
		{
			baseURL = new StringBuffer().append( "http://" ).append( hostName ).append( ":" ).append( port ).toString();
		}

		/*
		 * Enabling SSL configurations to access REST API
		 */

		enableSSLForRabbitMQRESTAPI();

		try
		{
			// The uri is appended as given, without encoding, so any reserved characters it needs
			// must already be percent-encoded by the caller.
			url = new URL( null, new StringBuffer().append( baseURL ).append( "/api/" ).append( uri ).toString() );
		}
		catch ( final MalformedURLException e2 )
		{
			logMessage = new StringBuffer().append( methodName ).append( " MalformedURLException " ).toString();
			printOutStackTrace( logMessage, e2 );
			logMessage = "";
			e2.printStackTrace();
			// Each failure before the request is sent returns null right away and logs the stack
			// trace.
			return rval;
		}

		try
		{
			// Opening does not contact the server; the actual connect and read happen in
			// RabbitMQConnectionThread.
			connection = (HttpURLConnection)url.openConnection();

			printOut(new StringBuffer().append(methodName).append(" Connection opened  ").toString(), debug);

		}
		catch ( final IOException e1 )
		{
			logMessage = new StringBuffer().append( methodName ).append( " HttpURLConnection  error " ).toString();
			printOutStackTrace( logMessage, e1 );
			logMessage = "";
			e1.printStackTrace();
			return rval;
		}

		try
		{
			// Setting the request method for the HTTP connection

			connection.setRequestMethod( METHOD_GET );

		}
		catch ( final ProtocolException e )
		{
			logMessage = new StringBuffer().append( methodName ).append( " Your HTTP connection does not support "
					+ " setRequestMethod " ).toString();
			printOutStackTrace( logMessage, e );
			logMessage = "";
			e.printStackTrace();
			return rval;
		}

		connection.setDoInput( true );
		connection.setDoOutput( true );
		connection.setConnectTimeout( DEFAULT_CONNECTION_TIMEOUT );
		connection.setReadTimeout( DEFAULT_READ_TIMEOUT );

		/*
		 * Setting Content-Type, authorization and cache control to the HTTP request
		 */
		connection.addRequestProperty( CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE );
		// The header value is the token built in the constructor.
		connection.setRequestProperty(AUTHORIZATION_KEY, token);
		connection.setRequestProperty(CACHE_CONTROL_KEY, CACHE_CONTROL_VALUE);

		// The thread starts itself in its constructor, so connecting begins at once and this
		// method and the thread share the connection object.
		final RabbitMQConnectionThread rabbitMQConnectionThread = new RabbitMQConnectionThread( this, connection, methodName );

		boolean flag = false;
		int responseCode = 0;
		// Blocks until the thread reports done or the time limit passes; a false result means the
		// thread was stopped and its fields are not read.
		flag = checkForTimeout( rabbitMQConnectionThread );

		if ( flag )
		{
			// The code stays 0 if the thread failed before reading a status, and 0 also leads to
			// the warning below.
			responseCode = rabbitMQConnectionThread.code;


			// A non-200 reply is logged, but the body the thread read from the error stream is
			// still returned; null is returned only on timeout or on a failure before decoding.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				logMessage = new StringBuffer().append(methodName)
						.append(" Error in  method REST URL connection .Response code :").append(responseCode).toString();
				putErrorMessageToLogfile(logMessage);
				printOut(logMessage);
				logMessage = "";
			}
			/*
			 * returning the response string read by the connection thread
			 */
			responseString = rabbitMQConnectionThread.responseString;

		}

		// Covers both the timed-out case and any non-200 code, so a non-200 reply is logged both
		// as an error and as a warning.
		if ( !flag || responseCode != HttpURLConnection.HTTP_OK )
		{
			logMessage = new StringBuffer().append( methodName )
									.append( " Timing out or invalid response code:" ).append( responseCode ).toString();
			putWarningMessageToLogfile(logMessage);
			printOut(logMessage);
			logMessage = "";
		}

		// Disconnects in every case that reaches this point, including after a timeout.
		connection.disconnect();

		/*
		 * Print out the final response for the given URL
		 */
		printOut(new StringBuffer().append(methodName).append(" Final Response for the given URL  :").append(responseString).toString());


		return responseString;
	}

	/**
	 * Parsing the value for the String key and returned the key's paired value.
	 *
	 * If jsonObject is not null, the value returned the paired value , otherwise returned "-"
	 *
	 * If the key paired value is empty, "null" or "none", "-" is returned
	 *
	 * @param jsonObject
	 *            JSonObject, the JSonObject for the given key
	 * @param key
	 *            String
	 * @return values String, it returns the value or "-"
	 */
	protected String getValueFromJSONObject( final JSONObject jsonObject, final String key )
	{
		// "-" is the default for a null object, a failed lookup and any empty, "null" or "none"
		// value.
		String values = "-";
		final String methodName = "[getValueFromJSONObject] :";

		try
		{
			if ( jsonObject == null )
			{
				printOut( new StringBuffer().append( "jsonObject is  null or empty for the parameter :" ).append( key ).toString() );
				return values;
			}
			// Appending to "" turns every value into text: a Long 42 becomes "42", and a missing
			// key gives null, which becomes "null" and is then mapped to "-" below.
			values = new StringBuffer().append( "" ).append( jsonObject.get( key ) ).toString();
			values = values != null &&
			values.trim().length() != 0 &&
			!values.equalsIgnoreCase( "null" ) &&
			!values.equalsIgnoreCase("none") ? values.trim() : "-";
		}
		catch ( final Exception ex )
		{
			values = "-";
			logMessage = new StringBuffer()
			.append( methodName )
			.append( " [Error] Object " )
			.append( key )
			.append( " not found "
					+ "assing default values" ).toString();
			printOut( logMessage );
			putErrorMessageToLogfile( logMessage );
			logMessage = "";
		}
		return values;
	}

	protected JSONObject getJSONObject( final JSONObject jsonObject, final String key )
	{
		final String methodName = "[getJSONObject] :";
		JSONObject newJSONObject = null;
		try
		{
			if ( jsonObject == null )
			{
				printOut( new StringBuffer().append( "jsonObject is  null or empty for the parameter :" ).append( key ).toString() );
				return newJSONObject;
			}
			// A missing key returns null without logging; a value of another type, such as a
			// JSONArray, makes the cast throw, which is logged and also returns null.
			newJSONObject = (JSONObject)jsonObject.get( key );
		}
		catch ( final Exception ex )
		{
			logMessage = new StringBuffer()
			.append( methodName )
			.append( " [Error] Object " )
			.append( key )
			.append( " not found return null value JSONObject" )
			.toString();
			printOut( logMessage );
			putErrorMessageToLogfile( logMessage );
			logMessage = "";
		}
		return newJSONObject;
	}


	/**
	 * @param rabbitMQConnectionThread
	 *            RabbitMQConnectionThread
	 * @return boolean
	 */
	private boolean checkForTimeout( final RabbitMQConnectionThread rabbitMQConnectionThread )
	{
		// Polls in steps of at least 250 ms, checking done only after each sleep, and counts the
		// nominal sleep time rather than measuring elapsed time.
		boolean returnValue = true;

		/*
		 * This function will wait for more than 1 minutes to terminate the thread The termination
		 * of thread happens either within the TIMEOUT_INTERVAL as specified below or outside that.
		 * In case of the thread is not terminated within the given time out interval, the entire
		 * agent may hang. However, it is not sure, if the thread will stop in some other instant of
		 * time without affecting any agent operation
		 */

		long TIMEOUT_INTERVAL;
		long curTime = 0L;
		long sleepTime = 250L;

		// The limit is two times EgConfigInfo.msecPerMin.
		TIMEOUT_INTERVAL = 2 * EgConfigInfo.msecPerMin;

		while ( true )
		{
			// Raises each step to the agent's minimumSleep floor when 250 ms or the shortened last
			// step is below it.
			sleepTime = sleepTime < EgAgentCommon.minimumSleep ? EgAgentCommon.minimumSleep : sleepTime;

			/* Now sleep for the desired period of interval */
			suspendForPeriod( sleepTime );

			if ( rabbitMQConnectionThread.done )
			{
				returnValue = true;
				break;
			}

			curTime += sleepTime;
			if ( curTime >= TIMEOUT_INTERVAL )
			{
				logMessage = new StringBuffer()
				.append( "Timed out and hence going to kill the thread :" )
				.append( System.currentTimeMillis() )
				.toString();
				printOut( logMessage );
				putWarningMessageToLogfile( logMessage );
				logMessage = "";

				// interrupt gives a blocked connect or read a chance to end, and stop then ends
				// the thread regardless; the caller gets false and does not read the thread's
				// fields.
				rabbitMQConnectionThread.interrupt();
				Thread.currentThread().yield();

				logMessage = new StringBuffer()
				.append( " Timed out and killed the thread :" )
				.append( System.currentTimeMillis() )
				.toString();
				printOut( logMessage );
				putWarningMessageToLogfile( logMessage );
				logMessage = "";

				rabbitMQConnectionThread.stop();
				returnValue = false;
				break;
			}
			long nextSleep = sleepTime;
			// Shortens the last step so the total does not pass the limit; for example a limit of
			// 120000 with curTime 119900 and a 250 ms step gives a last sleep of 100 ms.
			if ( ( TIMEOUT_INTERVAL - curTime ) < sleepTime )
			{
				nextSleep = TIMEOUT_INTERVAL - curTime;
			}
			sleepTime = nextSleep;
			// Handles a step of zero or less the same way as a timeout: the thread is interrupted
			// and stopped, and false is returned.
			if ( sleepTime <= 0 )
			{
				logMessage = new StringBuffer()
				.append( " sleepTime less than zero in checkForTimeout :" )
				.append( System.currentTimeMillis() )
				.toString();
				printOut( logMessage );
				putWarningMessageToLogfile( logMessage );
				logMessage = "";

				rabbitMQConnectionThread.interrupt();
				Thread.currentThread().yield();
				rabbitMQConnectionThread.stop();
				return false;
			}
		}

		return returnValue;
	}

	/** This method is used to sleep for the given time interval.
	 *
	 * @param timeToSleep long the given time to sleep
	 */
	private void suspendForPeriod( long timeToSleep )
	{
		// Sleeps until an absolute deadline, so an early wake-up from an interrupt only prints the
		// exception and sleeps for whatever time remains; interrupts cannot cut the wait short.
		final long checkTime = System.currentTimeMillis() + timeToSleep;

		while ( timeToSleep > 0L )
		{
			try
			{
				Thread.sleep( timeToSleep );
			}
			catch ( final Exception ex )
			{
				System.out.println( ex );
			}

			/*
			 * Get new timeToSleep value to see if we need to sleep more
			 */
			timeToSleep = checkTime - System.currentTimeMillis();
		}
	}

	public void printOut( final String line )
	{
		// The one-argument form always prints; the two-argument form is used with the debug flag
		// for output that should only appear when debugging.
		printOut( line, true );
	}

	public void printOut( final String line, final boolean printDebug )
	{
		if ( printDebug )
		{
			// Each line has the form " >> [ reportingName ] : [ entity ] : [ timestamp ] : >>
			// message".
			System.out.println( new StringBuffer()
			.append( " >> [ " )
			.append( reportingName )
			.append( " ] : [ " )
			.append( entity )
			.append( " ] : [ " )
			.append( EG_SDF.format( new Date() ) )
			.append( " ] : >> " )
			.append( line )
			.toString() );
		}
	}

	/**
	 * The three log helpers differ only in their tag; each uses "reportingName : entity" as the
	 * category for logToErrorFile.
	 */
	public void putErrorMessageToLogfile( final String input )
	{
		final String tag = "ERROR :";
		final String category = new StringBuffer().append( reportingName ).append( " : " ).append( entity ).toString();
		logToErrorFile( tag, category, input );
	}

	public void putInfoMessageToLogfile( final String input )
	{
		final String tag = "INFO :";
		final String category = new StringBuffer().append( reportingName ).append( " : " ).append( entity ).toString();
		logToErrorFile( tag, category, input );
	}

	public void putWarningMessageToLogfile( final String input )
	{
		final String tag = "WARNING :";
		final String category = new StringBuffer().append( reportingName ).append( " : " ).append( entity ).toString();
		logToErrorFile( tag, category, input );
	}

	public void printOutStackTrace( final String methodName, final Exception ex )
	{
		// The console gets only ex.toString(), while the error log gets the full stack trace, or
		// ex.toString() if rendering the trace fails.
		final String as = new StringBuffer().append( "[StackTrace] :" ).append( methodName ).append( " :" ).toString();
		String stackTrace = null;

		try
		{
			final StringWriter sw = new StringWriter();
			final PrintWriter pw = new PrintWriter( sw );
			ex.printStackTrace( pw );
			stackTrace = sw.toString();
			pw.close();
		}
		catch ( final Exception e )
		{
			stackTrace = ex.toString();
		}
		printOut( new StringBuffer().append( as ).append( ex.toString() ).toString() );
		putErrorMessageToLogfile( new StringBuffer().append( as ).append( stackTrace ).toString() );
	}

	class RabbitMQHostnameVerifier implements HostnameVerifier
	{
		/*
		 * Accepts any host name.
		 */
		public boolean verify( final String hostname, final String session )
		{
			return true;
		}

		@Override
		public boolean verify( final String arg0, final SSLSession arg1 )
		{
			return true;
		}
	}

	class RabbitMQX509TrustManager implements javax.net.ssl.X509TrustManager
	{
		@Override
		public void checkClientTrusted( final java.security.cert.X509Certificate[] chain, final String authType ) throws CertificateException
		{

		}

		@Override
		public void checkServerTrusted( final java.security.cert.X509Certificate[] chain, final String authType ) throws CertificateException
		{

		}

		@Override
		public java.security.cert.X509Certificate[] getAcceptedIssuers()
		{
			return null;
		}
	}

	/**
	 * Does one request on its own thread; the owner polls the public done flag and reads code and
	 * responseString only after done is true.
	 */
	static class RabbitMQConnectionThread extends Thread
	{
		private HttpURLConnection connection = null;
		/**
		 * The constructor appends the caller's tag, giving prefixes like
		 * "[run]:[getJSONDataFromURL] :".
		 */
		private String  methodName      = "[run]:";
		public String  responseString  = null;
		public boolean done            = false;
		public int     code            = 0;
		private final RabbitMQBase ownerObj;

		public RabbitMQConnectionThread( final RabbitMQBase project, final HttpURLConnection connection, final String methodName )
		{
			ownerObj = project;
			this.connection = connection;
			this.methodName = new StringBuffer().append( this.methodName ).append( methodName ).toString();
			// Every field is assigned before start(), so the new thread sees them; the caller does
			// not start the thread itself.
			start();
		}

		@Override
		public void run()
		{
			try
			{
				// Open the connection to the server
				connection.connect();
			}
			catch ( final IOException ioEX )
			{
				ownerObj.logMessage = new StringBuffer().append( methodName ).append( " Error : URL connect and returned " ).toString();
				ownerObj.printOutStackTrace( ownerObj.logMessage, ioEX );
				ownerObj.logMessage = "";
				ioEX.printStackTrace();
				done = true;
				return;
			}

			try
			{
				// Check the response code for the connection. Log it if the response code
				// is more than 300
				final int responseCode = connection.getResponseCode();
				// The first getResponseCode sends the request and reads the status line; codes
				// above 300 are logged as info, and 300 itself is not.
				if ( responseCode > 300 )
				{
					ownerObj.logMessage = new StringBuffer().append( methodName ).append( " and its Response code :" ).append( responseCode ).toString();
					ownerObj.printOut(ownerObj.logMessage);
					ownerObj.putInfoMessageToLogfile( ownerObj.logMessage );
					ownerObj.logMessage = "";
				}
			}
			catch ( final IOException ioEX )
			{
				ownerObj.logMessage = new StringBuffer().append( methodName ).append( " Error " ).toString();
				ownerObj.printOutStackTrace( ownerObj.logMessage, ioEX );
				ownerObj.logMessage = "";
				ioEX.printStackTrace();
				done = true;
				return;
			}

			InputStream response = null;
			try
			{
				// The second call returns the status already read; 200 reads the normal body, and
				// any other code reads the error body.
				code = connection.getResponseCode();
				response = code == HttpURLConnection.HTTP_OK  ? connection.getInputStream() : connection.getErrorStream();
			}
			catch ( final IOException ioEX )
			{
				ownerObj.logMessage = new StringBuffer().append( methodName ).append( " response  exception " ).toString();
				ownerObj.printOutStackTrace( ownerObj.logMessage, ioEX );
				ownerObj.logMessage = "";
				ioEX.printStackTrace();
				done = true;
				return;
			}

			try
			{
				// Reads the whole stream into one string, which may be an error page for non-200
				// replies.
				responseString = ownerObj.decodeResponse( response );
			}
			catch ( final IOException ioEX )
			{
				ownerObj.logMessage = new StringBuffer().append( methodName ).append( " response after decode , Error " ).toString();
				ownerObj.printOutStackTrace( ownerObj.logMessage, ioEX );
				ownerObj.logMessage = "";
				ioEX.printStackTrace();
				done = true;
				return;
			}
			finally
			{
				// The stream is closed on every path after reading; a failure to close also ends
				// run with done set to true.
				if ( null != response )
				{
					try
					{
						response.close();
					}
					catch ( final IOException ioEX )
					{
						ownerObj.logMessage = new StringBuffer().append( methodName ).append( "  response close error " ).toString();
						ownerObj.printOutStackTrace( ownerObj.logMessage, ioEX );
						ownerObj.logMessage = "";
						ioEX.printStackTrace();
						done = true;
						return;
					}
				}
			}
							// done is set last on the normal path, after code and responseString
							// have been stored.
							done = true;
		}
	}


	/*
	 * Method name : decodeResponse Parameters : InputStream inputStream Return : String decodeResponse( InputStream inputStream ) This method is used to decode the
	 * response in string format
	 */
	protected String decodeResponse( final InputStream inputStream ) throws IOException
	{
		// The "\A" delimiter matches only at the start of input, so next() returns the whole
		// stream as one token; an empty stream gives "".
		final java.util.Scanner s = new java.util.Scanner( inputStream );
		s.useDelimiter( "\\A" );
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Convert the given string as double.
	 *
	 * @param in
	 *            the string
	 * @return double
	 */
	protected double stringToDouble( final String in )
	{
		double out = 0.0;
		final String methodName = "[stringToDouble] ";
		// Null, blank, "none" and "-" give 0.0 without logging; for example "12.5" gives 12.5, and
		// "abc" logs the parse error and gives 0.0.
		if ( in == null || in.trim().length() == 0 || in.equalsIgnoreCase( "none" ) || in.equalsIgnoreCase( "none" ) ||
				in.equalsIgnoreCase( "-" ) )
		{
			return out;
		}
		try
		{
			out = Double.parseDouble( in );
		}
		catch ( final Exception ex )
		{
			logMessage = new StringBuffer().append( methodName ).append( "Error in conversion from string to double : " ).append( ex.toString() ).toString();
			printOutStackTrace( logMessage, ex );
			logMessage = "";
		}

		return out;
	}


	/**
	 * Helper method to remove the exponent value and round the double value
	 *
	 * @param inputValue
	 *            double
	 * @return double
	 */
	public double removeExpAndRound( final double inputValue )
	{
		final String zero = "0.0";
		double returnValue = 0.0;
		try
		{
			// The BigDecimal constructor throws for NaN and infinite input, which the outer catch
			// turns into 0.0.
			double value = new BigDecimal( inputValue ).doubleValue();
			// "#.##" with US symbols writes at most two decimals, with "." as the separator and no
			// exponent, and rounds half-even; for example 0.125 formats as "0.12" and parses back
			// to 0.12.
			final DecimalFormat df = new DecimalFormat( "#.##", new DecimalFormatSymbols( Locale.US ) );
			try
			{
				returnValue = Double.parseDouble( df.format( value ).toString() );
			}
			catch ( final Exception ebt )
			{
				returnValue = Double.parseDouble( zero );
			}
		}
		catch ( final Exception ebt2 )
		{
			returnValue = Double.parseDouble( zero );
		}
		return returnValue;
	}


	/**
	 * This method is used to write the clusternode comma separated to the cluster node file.
	 *
	 *
	 *
	 */
	protected synchronized void writeClusterNodesToFile( final ArrayList nodeList )
	{
		String clusterNoodeName = null;


		try
		{
			// FileOutputStream truncates the file, so each call replaces it; a list ["n1","n2"] is
			// written as the single line "n1,n2,", and an empty or null list leaves an empty file.
			dos = new DataOutputStream( new FileOutputStream( file ) );
			if ( nodeList != null && nodeList.size() > 0 )
			{
				for ( int i = 0; i < nodeList.size(); i++ )
				{
					clusterNoodeName = (String) nodeList.get( i );
					clusterNoodeName = new StringBuffer().append( clusterNoodeName ).append( "," ).toString();
					dos.writeBytes( clusterNoodeName );
					dos.flush();
				}
			}
			// Reads the file back into rabMQNodeList; this works because the method holds the same
			// reentrant lock. Names dropped from nodeList stay in the in-memory list.
			readClusterNodesFromFile();
		}
		catch ( final Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// If the stream was never opened, dos is null here and the resulting exception is
				// swallowed.
				dos.close();
			}
			catch ( final Exception ex )
			{
			}
			dos = null;
		}

	}

	/**
	 * This Method will read comma separated cluster node names from the cluster node file
	 *
	 *
	 * @return rabMQNodeList ArrayList
	 *
	 */
	protected synchronized ArrayList readClusterNodesFromFile()
	{
		String rabbitMQNodes = null;
		try
		{
			printOut( new StringBuffer().append( "Is file exists " ).append( file.exists() ).toString() );

			if ( !file.exists() )
			{
				// Without a file, the list is returned as it is, possibly empty.
				return rabMQNodeList;
			}

			dis = new DataInputStream( new FileInputStream( file ) );
			String nodeName = null;

			// Each line is split on commas; StringTokenizer skips empty tokens, so the trailing
			// comma written above adds no blank name.
			while ( ( rabbitMQNodes = dis.readLine() ) != null )
			{

				final StringTokenizer rabnma = new StringTokenizer( rabbitMQNodes, "," );

				while ( rabnma.hasMoreElements() )
				{

					nodeName = rabnma.nextToken();
					nodeName = nodeName.trim();
					printOut( new StringBuffer().append( "[readClusterNodesFromFile] : adding clusterNodeName " ).append( nodeName ).toString() );
					// contains makes repeated reads idempotent: a name already listed is not added
					// twice.
					if ( rabMQNodeList == null || !rabMQNodeList.contains( nodeName ) )
					{
						rabMQNodeList.add( nodeName );
					}
					printOut( new StringBuffer().append( " Retrive clusterNode from the log file :" ).append( nodeName ).toString() );
				}

			}
		}
		catch ( final Exception ex )
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				if ( dis != null )
				{
					dis.close();
				}

			}
			catch ( final Exception ex2 )
			{
				ex2.printStackTrace();
			}
			dis = null;
		}
		return rabMQNodeList;

	}

	/**
	 * This method returns Hashtable with, for each key, the sorted rows of
	 * Application##rabbitmqHost##rabbitmqPort##Node Name##channel##Channel count##Connection##Connection vhost##Port##Peer Name##Peer Host##Peer Port##username
	 * joined by the field separator, keeping at most numberOfRows rows per key
	 *
	 *
	 * @param inputDDHT
	 * @param numberOfRows
	 * @return Hashtable
	 */

	protected Hashtable getAppClinSortedDDHT(Hashtable inputDDHT, int numberOfRows) {
		// Each input value is a list of row lists; each key's rows are sorted by the sorter with
		// index 3, type "Double" and descending order, and then trimmed.
		Hashtable newDDHT = new Hashtable();
		String appname = null,rabbitmqhost = null,rabbitmqport = null,cluNodeName = null, channel = null,conn= null,connvhost=null,port=null,peerhost=null,peerport=null,peername=null;
		String chCount = null,user = null;

		ArrayList valueList;
		Enumeration keys = inputDDHT.keys();
		String keyStr = null;
		while ((keys != null) && (keys.hasMoreElements())) {
			keyStr = (String) keys.nextElement();
			valueList = (ArrayList)inputDDHT.get(keyStr);
			if ((valueList != null) && (valueList.size() > 0)) {
				/* Sorting the values in the valueList in descending order */
				EgSorter egSorter = new EgSorter(valueList, 3);
				valueList = (ArrayList)egSorter.sort(3, "Double", "desc");
				// The loop stops when itr equals numberOfRows: with 5 rows, 3 keeps the first 3, 0
				// keeps none and leaves the key out, and a negative count never matches, so all 5
				// are kept.
				for(int itr = 0; (itr < valueList.size()) && (itr != numberOfRows); itr++){
					ArrayList indAppdatList = (ArrayList)valueList.get(itr);
					appname = (String)indAppdatList.get(0);
					rabbitmqhost = (String)indAppdatList.get(1);
					rabbitmqport = (String)indAppdatList.get(2);
					cluNodeName = (String)indAppdatList.get(3);
					channel = (String)indAppdatList.get(4);
					chCount = (String)indAppdatList.get(5);
					conn = (String)indAppdatList.get(6);
					connvhost = (String)indAppdatList.get(7);
					port  = (String) indAppdatList.get(8);
					peername = (String) indAppdatList.get(9);
					peerhost =  (String) indAppdatList.get(10);
					peerport =  (String) indAppdatList.get(11);
					user = (String) indAppdatList.get(12);

					// Joins the 13 columns, indices 0 to 12, with the shared fieldSep; each row
					// needs at least 13 elements, and null elements appear as "null".
					String newRow = appname + fieldSep + rabbitmqhost + fieldSep + rabbitmqport + fieldSep + cluNodeName + fieldSep + channel + fieldSep + chCount + fieldSep
										+ conn + fieldSep + connvhost + fieldSep + port + fieldSep + peername + fieldSep + peerhost + fieldSep + peerport + fieldSep + user;

					// Keys whose lists are null or empty never reach this point, so they are
					// missing from the result rather than mapped to an empty list.
					if (newDDHT.containsKey(keyStr)) {
						ArrayList existingMultiRows = (ArrayList)newDDHT.get(keyStr);
						existingMultiRows.add(newRow);
						newDDHT.put(keyStr, existingMultiRows);
								}
					else {
						ArrayList newMultiRows = new ArrayList();
						newMultiRows.add(newRow);
						newDDHT.put(keyStr, newMultiRows);
					}
				}
			}
		}

		/* Returning dd hashtable after sorting and trimming the values based on numberOfRows */
		return newDDHT;

	}


	/**
	 * This method returns Hashtable with, for each key, the sorted rows of
	 * Application##rabbitmqHost##rabbitmqPort##node##channel##Channel count##Connection##vhost##Port##Peer Host##Peer Port
	 * joined by the field separator, keeping at most numberOfRows rows per key
	 *
	 *
	 * @param inputDDHT
	 * @param numberOfRows
	 * @return Hashtable
	 */

	protected Hashtable getChannelSortedDDHT(Hashtable inputDDHT, int numberOfRows) {
		// Same sorting and trimming as getAppClinSortedDDHT, but each row has only 11 columns,
		// indices 0 to 10, without the peer name and user fields.
		Hashtable newDDHT = new Hashtable();
		String appname = null,rabbitmqhost = null,rabbitmqport = null,cluNodeName = null, channel = null,conn= null,connvhost=null,port=null,peerhost=null,peerport=null;
		String  chCount = null;

		ArrayList valueList;
		Enumeration keys = inputDDHT.keys();
		String keyStr = null;
		while ((keys != null) && (keys.hasMoreElements())) {
			keyStr = (String) keys.nextElement();
			valueList = (ArrayList)inputDDHT.get(keyStr);
			if ((valueList != null) && (valueList.size() > 0)) {
				/* Sorting the values in the valueList in descending order */
				EgSorter egSorter = new EgSorter(valueList, 3);
				valueList = (ArrayList)egSorter.sort(3, "Double", "desc");
				// The same stop rule applies: 0 gives no rows for a key, and a negative count
				// keeps all rows.
				for(int itr = 0; (itr < valueList.size()) && (itr != numberOfRows); itr++){
					ArrayList indAppdatList = (ArrayList)valueList.get(itr);
					appname = (String)indAppdatList.get(0);
					rabbitmqhost = (String)indAppdatList.get(1);
					rabbitmqport = (String)indAppdatList.get(2);
					cluNodeName = (String)indAppdatList.get(3);
					channel = (String)indAppdatList.get(4);
					chCount = (String)indAppdatList.get(5);
					conn = (String)indAppdatList.get(6);
					connvhost = (String)indAppdatList.get(7);
					port  = (String) indAppdatList.get(8);
					peerhost =  (String) indAppdatList.get(9);
					peerport =  (String) indAppdatList.get(10);


					// Each joined row needs at least 11 elements in its input list.
					String newRow = appname + fieldSep + rabbitmqhost + fieldSep + rabbitmqport + fieldSep + cluNodeName + fieldSep + channel + fieldSep + chCount + fieldSep
										+ conn + fieldSep + connvhost + fieldSep + port + fieldSep + peerhost + fieldSep + peerport;

					if (newDDHT.containsKey(keyStr)) {
						ArrayList existingMultiRows = (ArrayList)newDDHT.get(keyStr);
						existingMultiRows.add(newRow);
						newDDHT.put(keyStr, existingMultiRows);
								}
					else {
						ArrayList newMultiRows = new ArrayList();
						newMultiRows.add(newRow);
						newDDHT.put(keyStr, newMultiRows);
					}
				}
			}
		}

		/* Returning dd hashtable after sorting and trimming the values based on numberOfRows */
		return newDDHT;

	}


}
