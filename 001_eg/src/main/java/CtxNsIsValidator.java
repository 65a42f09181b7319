/*
 * Checks whether a NetScaler Insight host can be reached and logged into, and records the result
 * as label/status messages. The constructor parses key:value arguments into the host, the
 * credentials and the ssl flag, then calls validate at once, so getValidationMsgs is filled as
 * soon as construction ends. When the login fails, validate uses the message text that
 * getConnection set, and isIPReachable decides whether only the login or the host itself is
 * reported as failing.
 */
import com.citrix.insight.nitro.exception.nitro_exception;
import com.citrix.insight.nitro.service.nitro_service;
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

public class CtxNsIsValidator extends EgServerValidator
{

    private String host = "";
    private String nitro_username = "";
    private String nitro_password = "";
    private String ssl = "";
	private String message = "";
	/**
	 * Holds strings in "label$#$status" form, two per validate call: connectivity first, then
	 * host.
	 */
	private ArrayList validationMsgs = new ArrayList();
	public CtxNsIsValidator(String args[], Boolean runFromValidator) 
	{
		super(args);

        if(args!=null && args.length>0)
        {
			for(int i=0;i<args.length;i++)
			{
				// Each argument must contain a colon, or substring throws out of the constructor.
				// The key is the text before the first colon and the value is everything after it,
				// so "-host:a:b" gives host "a:b". Only the key is trimmed and matched ignoring
				// case, and unknown keys are ignored.
				String key = args[i].substring(0,args[i].indexOf(":"));
				String value = args[i].substring(args[i].indexOf(":")+1);
				key = key.trim();
				if(key!=null && key.equalsIgnoreCase("-host"))
					this.host = value;
				else if(key!=null && key.equalsIgnoreCase("-Insight_username"))
					this.nitro_username = value;
				else if(key!=null && key.equalsIgnoreCase("-Insight_password"))
					this.nitro_password = value;
				else if(key!=null && key.equalsIgnoreCase("-ssl"))
					this.ssl = value;
			}
	
		}	
		validationMsgs = new ArrayList();
		validate();
	}

	public void validate()
	{
			try
		{
			// getConnection must run first because it sets message, which the failure text below
			// includes.
			boolean connStatus = getConnection(this.host, this.nitro_username, this.nitro_password); 
			if(!connStatus) {
				boolean isAlive = isIPReachable();
				if(isAlive) {
					validationMsgs.add("Citrix NetScaler Insight Connectivity$#$Failed - "+this.message);	
					validationMsgs.add("Host IP/Name$#$OK");
				} else {
					validationMsgs.add("Citrix NetScaler Insight Connectivity$#$Failed");			
					validationMsgs.add("Host IP/Name$#$Host IP/Name  '" + this.host + "' is invalid or Host IP/Name is unreachable");
				}
			} else {
				validationMsgs.add("Citrix NetScaler Insight Connectivity$#$OK");
				validationMsgs.add("Host IP/Name$#$OK");
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Protocol is https only when ssl equals "true" ignoring case, and installSSL then sets the
	 * SSL defaults before the session is built. After a login that does not throw, the method
	 * returns isLogin's result; on any exception it returns false and leaves a matching text in
	 * message.
	 */
	public boolean getConnection(String ip, String username, String password) 
	{
		boolean connStatus = false;
		nitro_service ns_session=null;
		String protocol = "http";
		if(ssl!=null && ssl.equalsIgnoreCase("true")) {
			protocol = "https";
			this.installSSL();
		}
		try {
			ns_session = new nitro_service(ip, protocol);
			if(ns_session != null) 
			{
				ns_session.login(username, password, new Integer(120));
				connStatus = ns_session.isLogin();
				// message reads "Connected" whenever login returns without throwing, even if
				// isLogin reports false.
				this.message = "Connected";
				ns_session.logout();
			}
		}catch(ConnectException c) {
			this.message = "Invalid ip address or hostname";
		}catch(SocketException se) {
			this.message = "Invalid protocol(HTTP/HTTPS)";
		}catch(SSLHandshakeException e) {
			this.message = "SSL handshake exception";
		}catch(nitro_exception ns_e) {
			this.message = "Invalid username or password";
		}	
        catch(Exception e)
        {
			this.message = getStackTraceAsString(e);

        }
        return connStatus;
	}

	/**
	 * Registers the com.sun.net.ssl provider and handler package, then sets the default socket
	 * factory (MyX509TrustManager, no key managers) and MyHostnameVerifier for com.sun.net.ssl
	 * HttpsURLConnection. Failures are only printed, so getConnection goes on over https.
	 */
	public void installSSL() {
		try{

			// Add SunJSSE provider
				Security.addProvider(new Provider());
				System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

			MyX509TrustManager tm = null;
			tm = new MyX509TrustManager();

			KeyManager []km = null;
			TrustManager []tmm =  new TrustManager[]{tm};
			SSLContext context = SSLContext.getInstance("SSL");
			context.init(km,tmm,new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());


			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
		}catch(Exception e) {
			e.printStackTrace();
		}

	}
	public ArrayList getValidationMsgs()
	{
		return validationMsgs;
	}

	public static void main(String args[])
	{
		CtxNsIsValidator obj = new CtxNsIsValidator(args, new Boolean(true));
		ArrayList al = obj.getValidationMsgs();
	}

}
