/*
 * Checks whether a RabbitMQ management endpoint can be reached and logged into, and collects the
 * outcome as "label$#$value" rows in validationMsgs. The constructor parses "-name:value"
 * arguments into fields and builds the Basic authorization token and URL scheme. It then calls
 * validate, which tests host reachability, then the port, and only when both pass runs the HTTP
 * check. checkRabbitMQConnectivity may install a process-wide SSL socket factory, prepares a GET
 * to /api/overview and hands the connection to a RabbitMQConnectionThread that starts itself.
 * checkForTimeout polls that thread's done flag, and the thread's code field is then mapped to
 * result rows.
 */
import com.eg.EgSpecsInfo;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.codec.binary.Base64;

/**
 * RabbitMQ Validator.
 *
 */
public class RabbitMQValidator extends EgServerValidator {

    public String reportingName = "";
    public String test = "";
    public String host = "";
    public String port = "";
    public String isAgentLess = "";
    public String alMode ="";
    public String alUser = "";
    public String alPassword="";
    public String url="";
    /**
     * Both default to "none" when no -username or -password argument is given, so a token is still
     * built from "none:none".
     */
    public String user = "none";
    public String password = "none";
    /**
     * Stays null unless a -ssl argument is seen; only the text "true", in any case, turns on
     * HTTPS.
     */
    public String ssl = null;
    public boolean isSSL = false;
    private long timeout;
    public boolean isConnectivityOk = false;
    public boolean isTableInfoComing = true;
    public boolean isExternalTest = false;
    public boolean meAgentLess = false;
    public String connectivityMsg = "";
    public String subject="WORKING_TESTS";
    /**
     * Identifies this validation as test, "#~#", reporting name, port and host; it is built in the
     * constructor after parsing.
     */
    public String key="";
    public String errorMsg="error";
    public String validationMsg = "";
    /**
     * Holds the text for the last matched HTTP status; it is left empty for a code of 0 or any
     * code not handled.
     */
    public String validationErrorMsg = "";
    public boolean isFromManager=false;
    public boolean isTargetIp=true;
    /**
     * Each entry is a "label$#$value" string such as "Port$#$OK"; it is created just before
     * validate runs, so it stays null if parsing throws first.
     */
    public ArrayList validationMsgs = null;
    public Hashtable validationErrorMap = new Hashtable();
    /**
     * Connect and read timeouts for the HTTP request, in milliseconds: 15 seconds to connect and
     * 60 seconds to read.
     */
    protected static final int DEFAULT_CONNECTION_TIMEOUT = 15000;
	protected static final int DEFAULT_READ_TIMEOUT = 60000;
	protected static final String METHOD_GET = "GET";
	protected static final String AUTHORIZATION_KEY = "Authorization";
	protected static final String CONTENT_TYPE_KEY = "Content-Type";
	protected static final String CONTENT_TYPE_VALUE = "application/json";
	protected static final String CACHE_CONTROL_KEY = "Cache-Control";
	protected static final String CACHE_CONTROL_VALUE = "no-cache";
	/**
	 * Full Authorization header value ("Basic " plus Base64), set once after all arguments are
	 * parsed.
	 */
	protected String token = null;
	EgSpecsInfo specsInfo = 	new EgSpecsInfo("manager");
	EgUtilities egutil = EgUtilities.createInstance();
	String logMessage = "";
    /**
     * Any exception in parsing or validation is printed and swallowed, so a failed constructor
     * still yields an object whose later fields may be unset.
     */
    public RabbitMQValidator(String[] args,Boolean isManager) {

        super(args);

        try {
            if (args != null && args.length > 0) {
                for (int i = 0; i < args.length; i++) {

                    String argName = "";
                    String argValue = "";

                    // Splits at the first colon, so "-password:a:b" gives the value "a:b"; an
                    // argument with no colon makes substring(0, -1) throw, which ends construction
                    // in the outer catch before validate runs.
                    argName = args[i].substring(0, args[i].indexOf(":"));
                    argValue = args[i].substring(args[i].indexOf(":") + 1);
                    argName = argName.trim();

                    if (argName != null && argName.equalsIgnoreCase("-host")) {
                        host = argValue;
                    } else if (argName != null && argName.equalsIgnoreCase("-port")) {
                        port = argValue;
                    } else if (argName != null && argName.equalsIgnoreCase("-rptname")) {
                        reportingName = argValue;
                    } else if (argName != null && argName.equalsIgnoreCase("-test")) {
                        test = argValue;
                        if(specsInfo.isExternalTest(test)){
                        	isExternalTest = true;

                        }
                    } else if (argName != null && argName.equalsIgnoreCase("-username")) {
                        user = argValue;
                    } else if (argName != null && argName.equalsIgnoreCase("-password")) {
                        password = argValue;
                    } else if (argName != null && argName.equalsIgnoreCase("-ssl")) {
                        ssl = argValue;
                    }else if (argName != null && argName.equalsIgnoreCase("-agentless")) {
                        isAgentLess = argValue;

                        // Only "y", in any case, sets meAgentLess; any other value is overwritten
                        // with "false".
                        if(isAgentLess != null && isAgentLess.equalsIgnoreCase("y")){
                        	meAgentLess = true;
                        }else{
                        	isAgentLess = "false";
                        }

                    } else if (argName != null && argName.equalsIgnoreCase("-almode")) {
                    	alMode = argValue;

                    } else if (argName != null && argName.equalsIgnoreCase("-aluser")) {
                    	alUser = argValue;

                    } else if (argName != null && argName.equalsIgnoreCase("-alpassword")) {
                    	alPassword = argValue;
                    }

                    // Recomputed after every argument from the current ssl value, so the final
                    // scheme reflects ssl as it stands after the last argument, whatever the
                    // argument order.
                    if("true".equalsIgnoreCase(ssl)){
        				url = "https://";
        				isSSL = true;
        			}else{
        				url = "http://";
        			}
                }
                token = createBasicAuthToken(user, password);

            }

            // The field is never set from arguments, so it always takes the default of two
            // minutes' worth of EgConfigInfo.msecPerMin here.
            if (timeout == 0) {
                timeout = EgConfigInfo.msecPerMin * 2;
            }
            if (!isIpAddress(host)) {
                isTargetIp = false;
            }

            key = test + "#~#" + reportingName+":"+port+":"+host;

            validationMsgs = new ArrayList();

            validate();

            isFromManager = isManager;
        } catch (Exception e) { System.out.println(e);}

    }
    /**
     * Runs the reachability checks and records the results.
     *
     */
    public void validate() {
        try {
            System.out.println("admin_host "+admin_host);
            // Exactly one branch adds rows: an unreachable host gives three NA or error rows, a
            // closed port gives three rows with the host OK, and only the last branch goes on to
            // the HTTP check.
            if (!isIPReachable()) {
            	String ip_host = this.host;
            	if(url != null || !url.equals(""))
            		ip_host = admin_host;

            	validationMsgs.add("RabbitMQ Server Connectivity$#$NA");
            	validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+ip_host+"' is invalid or Host IP/Name is unreachable");
            	validationMsgs.add("Port$#$NA");

            } else if (!isPortReachable()) {
            	validationMsgs.add("RabbitMQ Server Connectivity$#$NA");
            	validationMsgs.add("Host IP/Name$#$OK");
            	validationMsgs.add("Port$#$Port settings is incorrect or RabbitMQ Server is down");

            } else {
            	validationMsgs.add("Host IP/Name$#$OK");
            	validationMsgs.add("Port$#$OK");
                checkRabbitMQConnectivity();
                System.out.println("final arrayList "+getValidationMsgs());
            }

            if (isFromManager) {
                return;
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

   public boolean isIpAddress(String ip) {
        StringTokenizer st = new StringTokenizer(ip, ".");

        if (st.countTokens() != 4) {
            return false;
        }

        int count = st.countTokens();

        for (int i = 0; i < count; i++) {
            try {
                int o = Integer.parseInt(st.nextToken());

                if (o > 255 || o < 0) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

        }

        return true;
    }
   /**
    * Encodes "user:password" in the platform default charset; with the defaults this is "Basic "
    * plus the Base64 of "none:none".
    */
   private String createBasicAuthToken(String user, String password)
	{
		byte[] auth = Base64.encodeBase64((user + ":" + password).getBytes());
		String authString = new String(auth);
		return "Basic " + authString;
	}
    /**
     * Sends a GET to /api/overview on the management port and waits for the result on a helper
     * thread, for up to two minutes. It adds the User/Password and Connectivity rows only for
     * codes 200, 401, 404, 500 and 503, or when the worker finished without a response code.
     */
    public void checkRabbitMQConnectivity() {

        String mName = "[checkRabbitMQConnectivity] :";
        String urlSt = "NA";
        
        HttpURLConnection connection = null;
        
        if(isSSL){
        	urlSt = "https://"+host+":"+port;
        }else{
        	urlSt = "http://"+host+":"+port;
        }

        // Must run before openConnection so that an HTTPS connection picks up the replaced default
        // socket factory.
        enableSSLForRabbitMQRESTAPI();
        URL url = null;
        try {
			url = new URL(null, urlSt+"/api/overview");
		} catch (MalformedURLException e1) {
			logMessage = mName + " MalformedURLException ";
			logMessage = "";
			e1.printStackTrace();
		}
        
		try {
			connection = (HttpURLConnection) url.openConnection();
			
		} catch (IOException e1) {
			logMessage = mName + " HttpURLConnection  error ";
			logMessage = "";
			e1.printStackTrace();
		}
		
		try {
			connection.setRequestMethod(METHOD_GET);
		} catch (ProtocolException e1) {
			logMessage = mName + " Your HTTP connection does not support  setRequestMethod ";
			logMessage = "";
			e1.printStackTrace();
		}

		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
		connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
		connection.addRequestProperty(CONTENT_TYPE_KEY, CONTENT_TYPE_VALUE);
		connection.setRequestProperty(AUTHORIZATION_KEY, token);
		connection.setRequestProperty(CACHE_CONTROL_KEY, CACHE_CONTROL_VALUE);

		// The thread's constructor calls start(), so the request is sent immediately; every header
		// must be set before this line.
		RabbitMQConnectionThread rabbitMQConnectionRunnable = new RabbitMQConnectionThread(connection,mName);

		int i = 0;
		// Returns true only if the worker set done within the time limit; on false no result rows
		// are added here.
		boolean test = checkForTimeout(rabbitMQConnectionRunnable);

		if (test) {
			i = rabbitMQConnectionRunnable.code;

			if (i == 200) {
				validationErrorMsg = "code 200 - Server is running normal";
				validationMsgs.add("User/Password$#$OK");
				validationMsgs.add("RabbitMQ Server Connectivity$#$OK");

			}

			if (i == 500) {
				validationErrorMsg = "Error 500 - No Response from server due to internal server error";
				validationMsgs.add("User/Password$#$NA");
				validationMsgs.add("RabbitMQ Server Connectivity$#$No Response from server due to internal server error");
				
			}else if (i == 404) {
				validationErrorMsg = "Error 404 - No Response from server";
				validationMsgs.add("User/Password$#$NA");
				validationMsgs.add("RabbitMQ Server Connectivity$#$No Response from server");

			}else if (i == 503) {
				validationErrorMsg = "Error 503 - The server is currently unavailable or not started";
				validationMsgs.add("User/Password$#$NA");
				validationMsgs.add("RabbitMQ Server Connectivity$#$The server is currently unavailable or not started");

			}else if (i == 401) {
				validationErrorMsg = "Error 401 - Unauthorized: Access is denied due to invalid credentials";
				validationMsgs.add("User/Password$#$NA");
				validationMsgs.add("RabbitMQ Server Connectivity$#$ Access denied. Please check Username/Password");

			}else if (i == 0) {
				validationMsgs.add("User/Password$#$NA");
				validationMsgs.add("RabbitMQ Server Connectivity$#$No Response from server");

			}

		}


		// Both a timeout and any non-200 code reach this branch.
		if (!test || i != 200) {
			logMessage = mName + " Timing out or invalid response code:"+i;
			logMessage = "";
		}


		// Runs on every path, including after the worker was stopped on timeout.
		connection.disconnect();
    }
    

	/**
	 * Affects the whole JVM, not just this request: it registers a provider, sets protocol system
	 * properties and replaces the default HttpsURLConnection socket factory used by every later
	 * HTTPS connection.
	 */
	void enableSSLForRabbitMQRESTAPI()
	{
		if (isSSL == true)  {
			 Provider provider = new Provider();
			 Security.addProvider(provider);
				
			System.setProperty("java.protocol.handler.pkgs","com.sun.net.ssl.internal.www.protocol");
			 SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			 System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
			// No key managers means no client certificate is offered during the handshake.
			KeyManager[] keyManagers = null;
			TrustManager[] trustManagers;
			SSLContext sslContext = null;

			RabbitMQX509TrustManager xtmm = new RabbitMQX509TrustManager();
			trustManagers = new TrustManager[] { xtmm };

			try {
				// Create an SSL context to be used with the HttpsURLConnection
				 sslContext = SSLContext.getInstance("SSL");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// If the context cannot be created or initialised the method returns early,
				// leaving the previous default factory in place.
				return;
			}

			try {
				// Initialize the SSL context
				sslContext.init(keyManagers, trustManagers, new SecureRandom());
			} catch (KeyManagementException e) {
				e.printStackTrace();
				return;
			}

			HttpsURLConnection.setDefaultSSLSocketFactory (sslContext.getSocketFactory());
		}
	}

	/**
	 * The session overload defers to the platform's default hostname check; the two-string
	 * overload compares names ignoring case and returns false if either is null.
	 */
	class RabbitMQHostnameVerifier implements HostnameVerifier
	{
		public boolean verify(String s, SSLSession sslSession)
		{
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
		}

		public boolean verify(String s1,String s)
		{
			return s1 != null && s != null && s1.equalsIgnoreCase(s);
		}
	}

	class RabbitMQX509TrustManager
		implements X509TrustManager
	{
		/**
		 * Builds a factory initialised with a null KeyStore, which selects the platform default
		 * trust store, and returns the first X509TrustManager found; it is rebuilt on every call.
		 */
		private X509TrustManager defaultTrustManager() throws CertificateException {
			try {
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init((KeyStore) null);
				TrustManager[] tms = tmf.getTrustManagers();
				for (int i = 0; i < tms.length; i++) {
					if (tms[i] instanceof X509TrustManager) {
						return (X509TrustManager) tms[i];
					}
				}
			} catch (NoSuchAlgorithmException e) {
				throw new CertificateException(e);
			} catch (KeyStoreException e) {
				throw new CertificateException(e);
			}
			// Reached only when the factory returns no X509TrustManager, so checks fail instead of
			// passing silently.
			throw new CertificateException("No X509TrustManager available");
		}

		public void checkClientTrusted (X509Certificate[] x509certificate, java.lang.String s) throws java.security.cert.CertificateException {
			defaultTrustManager().checkClientTrusted(x509certificate, s);
		}

		// Validates server certificates against the platform's default trust store.
		public void checkServerTrusted (X509Certificate[] x509certificate, String s) throws CertificateException {
			defaultTrustManager().checkServerTrusted(x509certificate, s);
		}

		/**
		 * Returns an empty array rather than throwing when the default trust manager cannot be
		 * built.
		 */
		public X509Certificate[]  getAcceptedIssuers() {
			try {
				return defaultTrustManager().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}
	}


	/**
	 * Runs one HTTP exchange off the caller's thread; the caller reads done, code and
	 * responseString directly after polling.
	 */
	class RabbitMQConnectionThread extends Thread {
		private HttpURLConnection connection;
		private String methodName = "[run]:";
		public String responseString = null;
		public boolean done = false;
		/**
		 * Remains 0 when connect or getResponseCode throws, which the caller maps to the "No
		 * Response from server" rows.
		 */
		public int code =0;

		public RabbitMQConnectionThread(HttpURLConnection urlConnection,String name) {
			connection = urlConnection;
			methodName += name;
			start();
		}

		public void run() {
			
			try {
				connection.connect();
			} catch (IOException e1) {
				logMessage = methodName + " Error : URL connect and returned ";
				logMessage = "";
				e1.printStackTrace();
				done = true;
				return;
			}
			
			try {
				logMessage = methodName + " and its Response code :"+connection.getResponseCode();
				logMessage = "";
			} catch (IOException e1) {
				logMessage = methodName + " Error ";
				logMessage = "";
				e1.printStackTrace();
				done = true;
				return;
			}

			InputStream response = null;
			try {
				code = connection.getResponseCode();
				System.out.println("code "+code);
				
				// A 200 reads the normal body; every other code reads the error stream.
				if(code == 200){
					response = connection.getInputStream();
				} else {
					response = connection.getErrorStream();
				}
				
				System.out.println("Response before decode :"+connection.getErrorStream());
			} catch (IOException e) {
				logMessage = methodName + " response  exception ";
				logMessage = "";
				e.printStackTrace();
				done = true;
				return;
			}
			try {
				responseString = decodeResponse(response);

				System.out.println("After decode for the method "+" " + methodName + "  ====> Response  : " + responseString);
			} catch (IOException e) {
				logMessage = methodName + " response after decode , Error ";
				logMessage = "";
				e.printStackTrace();
				done = true;
				return;
			} finally {
				if (null != response) {
					try {
						response.close();
					} catch (IOException e) {
						logMessage = methodName + "  response close error ";
						logMessage = "";
						e.printStackTrace();
						done = true;
						return;
					}
				}
			}
			// Also set when a step fails with an IOException. checkForTimeout treats this flag alone
			// as completion.
			done = true;
		}
	}

	/**
	 * The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
	 * one string, and an empty stream gives "".
	 */
	protected String decodeResponse(InputStream response) throws IOException {
		Scanner s = new Scanner(response);
		s.useDelimiter("\\A");

		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Polls every 250 ms, or EgAgentCommon.minimumSleep if larger, for up to two minutes; at 250
	 * ms a 120000 ms limit allows 480 polls.
	 */
	private boolean checkForTimeout(RabbitMQConnectionThread rabbitMQConnectionRunnable) {
		long timeCount = 0;
		long mSleepTime =250;
		long timeout = EgConfigInfo.msecPerMin*2;
		
		while (true) {

			if (mSleepTime < EgAgentCommon.minimumSleep) {
				mSleepTime = EgAgentCommon.minimumSleep;
			}

			// Sleeps before the first check, so even a worker that finishes at once costs one full
			// sleep period.
			suspendForPeriod(mSleepTime);

			if (rabbitMQConnectionRunnable.done) {
				return true;
			}

			timeCount += mSleepTime;

			// On reaching the limit the worker is interrupted and then stopped, and false is
			// returned.
			if (timeCount >= timeout) {
				logMessage = "Timed out and hence going to kill the thread :"+System.currentTimeMillis();
				logMessage = "";
				rabbitMQConnectionRunnable.interrupt();
				Thread.currentThread().yield();
				logMessage = " Timed out and killed the thread :"+System.currentTimeMillis();
				logMessage = "";
				rabbitMQConnectionRunnable.stop();
				return false;
			}

			long nextMSleepTime = mSleepTime;

			// Shortens the last sleep to the remaining time; with 100 ms left and a 250 ms period
			// the final sleep is 100 ms.
			if ((timeout - timeCount) < nextMSleepTime) {
				nextMSleepTime = timeout - timeCount;
			}

			mSleepTime = nextMSleepTime;

			if(mSleepTime <= 0 ) {
				logMessage = " sleepTime less than zero in checkForTimeout :"+System.currentTimeMillis();
				logMessage = "";
				rabbitMQConnectionRunnable.interrupt();
				Thread.currentThread().yield();
				rabbitMQConnectionRunnable.stop();
				return false;
			}
		}
	}

	/**
     * Suspend primary current thread for nPeriod number of milliseconds
     */
    private void suspendForPeriod(long nPeriod)
    {
        // Sleeps until a fixed deadline, recomputing the remaining time after each wake, so an
        // interrupted or early sleep still waits the full period.
        long nTimeInMillis = System.currentTimeMillis() + nPeriod;
        while(nPeriod > 0) {
            try {
                Thread.sleep(nPeriod);
            } catch (Exception e) {
            	System.out.println(e);
            }
            nPeriod = nTimeInMillis - System.currentTimeMillis();
        }
    }

   /**
    * Builds six sample arguments; the constructor already validates, then a further connectivity
    * check runs and the list is printed.
    */
   public static void main(String args[]) {
        

             String[] argArray = new String[6];
             argArray[0] = "-host:192.168.11.147";
             argArray[1] = "-port:15672";
             argArray[2] = "-username:admin";
             argArray[3] = "-password:password";
             argArray[4] = "-ssl:false";
             argArray[5] = "-test:RabMQCluster";

             RabbitMQValidator obj = new RabbitMQValidator(argArray, false);
             obj.checkRabbitMQConnectivity();
             System.out.println(obj.getValidationMsgs());
      
    }

    /**
     * Prints and returns the live list itself, which is null if construction failed before it was
     * created.
     */
    public ArrayList getValidationMsgs(){
    	System.out.println(validationMsgs );
    	return this.validationMsgs;
    }

    
}
