/*
 * Checks whether the agent can reach and log in to a NetScaler through the NITRO API, using host,
 * credentials and SSL flag passed as "-name:value" arguments. The constructor parses those
 * arguments and runs validate at once. validate tries a login and, if it fails, runs a
 * reachability test to tell a bad host from other failures. The outcome is kept as
 * "label$#$result" strings that callers fetch with getValidationMsgs, while message carries the
 * reason recorded by getConnection.
 */
import com.citrix.netscaler.nitro.exception.nitro_exception;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.net.ConnectException;
import java.net.SocketException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Validator file for validating parameters retrieved using NITRO API. 
 * It checks for Citrix NetScaler Connectivity and other parameter inputs. 
 */
public class CtxNsValidator extends EgServerValidator {

	private String host = "";
	private String netScaler_userName = "";
	private String netScaler_password	= "";
	private String ssl = "";	

	/**
	 * Reason text set by getConnection; it is shown after "Failed - " when the host is reachable
	 * but login fails.
	 */
	private String message = "";
	private ArrayList validationMsgs = new ArrayList();

	public CtxNsValidator(String[] args, Boolean isCommand) {
		super(args);
		if (args != null && args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];
				// Each argument is split at its first colon, so a value may itself contain colons;
				// an argument with no colon makes substring throw StringIndexOutOfBoundsException.
				String prm = arg.substring(0, arg.indexOf(":"));
				String val = arg.substring(arg.indexOf(":") + 1);
				// Only the name is trimmed; names match case-insensitively and unknown names are
				// ignored.
				prm = prm.trim();
				if (prm != null && prm.equalsIgnoreCase("-host"))
					this.host = val;
				else if (prm != null && prm.equalsIgnoreCase("-NetScaler_username"))
					this.netScaler_userName = val;
				else if (prm != null && prm.equalsIgnoreCase("-NetScaler_password"))
					this.netScaler_password = val;
				else if (prm != null && prm.equalsIgnoreCase("-ssl"))
					this.ssl = val;
			}
		}
		validationMsgs = new ArrayList();
		validate();			
	}
	
	public void validate() {
		try {
			// Each path adds exactly two messages: a connectivity line and a host line.
			if (!getConnection(host, netScaler_userName, netScaler_password)) {
				//Trying to verify if ip/host is reachable
				if (!isIPReachable()) {
					validationMsgs.add("Citrix NetScaler Connectivity$#$Failed");
					validationMsgs.add("Host IP/Name$#$Host IP/Name  '"
							+ host + "' is invalid or Host IP/Name is unreachable");
				} else {
					validationMsgs.add("Citrix NetScaler Connectivity$#$Failed - "+message);
					validationMsgs.add("Host IP/Name$#$OK");
				}
				return;
		} else {
			validationMsgs.add("Citrix NetScaler Connectivity$#$OK");
			validationMsgs.add("Host IP/Name$#$OK");	
			return;
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Method does the validation of host, user name and password
	 * @param host
	 * @param userName
	 * @param password
	 * @return true/false
	 */
	public boolean getConnection(String host, String userName, String password) {		
		boolean IsAuthenticated = false;
		nitro_service	service = null;
		//Default is HTTP protocol
		String protocol = "http";
		// An ssl value of "true" in any case switches to HTTPS and installs the SSL context before
		// the NITRO service is created.
		if(this.ssl != null && this.ssl.equalsIgnoreCase("true")){
			protocol = "https";
			//Install the SSL trust manager and host name verifier
			installSSL();
		}
		try {
			 service = new nitro_service(host, protocol);
			 if(service != null){
				 // login to NetSCaler system
				 service.login(userName, password, new Long(120));
				 // The result comes from isLogin after a login with a timeout value of 120, and
				 // the session is closed again at once.
				 IsAuthenticated =	service.isLogin();
				 this.message = "Connected";
				 service.logout();
			 }
		} catch (ConnectException e) {
			this.message = "Invalid ip address or hostname";
		} catch (SocketException e) {
			this.message = "Invalid protocol(HTTP/HTTPS)";
		} catch (SSLHandshakeException e) {
			this.message = "SSL handshake exception";
		} catch (nitro_exception e) {
			this.message = "Invalid username or password";
		} catch (Exception e) {
			this.message = getStackTraceAsString(e);
		}
		return IsAuthenticated;
	}
	/**
	 * Method installs the SSL trust manager and host name verifier
	 */
	public void installSSL(){
		try{
			// Registers the provider and the protocol handler package, builds an "SSL" context
			// with MyX509TrustManager, and sets that context and MyHostnameVerifier as the
			// HttpsURLConnection defaults; failures are only printed.
			Security.addProvider(new Provider());
			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

			KeyManager[] keyManagers = null;
			SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

			TrustManager[] trustManagers = {new MyX509TrustManager()};

			// Initializing the SSL context
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(keyManagers, trustManagers, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

			// Setting the host name verifier
			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public ArrayList getValidationMsgs() {
		return validationMsgs;
	}
	
	/**
	 * Builds the validator from command-line arguments, which runs the validation, and fetches the
	 * resulting messages.
	 */
	public static void main(String[] args ){
		CtxNsValidator ctxValidator = new CtxNsValidator(args, new Boolean(true));
		
		ArrayList list = ctxValidator.getValidationMsgs();
	}
}
