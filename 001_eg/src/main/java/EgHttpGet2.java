/*
 * Probes one HTTP or HTTPS URL given on the command line and prints its measurements as keyed
 * lines on standard output. The constructor does everything in sequence. It parses the arguments
 * and saves the JVM proxy and protocol-handler system properties. It then overrides those
 * properties for this request and opens an HttpURLConnection carrying cookie, proxy and
 * authorization headers. It hands the connection to an HttpHelper and polls until the helper
 * reports done or the timeout passes. Availability and timings are derived from the helper's
 * fields, written by updateResults, and each return after the properties were saved restores them
 * through resetHttpProps.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.Security;
import java.util.StringTokenizer;

import javax.net.ssl.SSLSocketFactory;

import compat.misc.BASE64Encoder;

public class EgHttpGet2
{
	boolean debug = false;
	String encoding = "none";
	String noneValue = "none";
	EgDateInfo dateInfo = new EgDateInfo();
	String targetHost = "";
	String portNo = "";

	String errorMsg = "";
	String siteName = "NULL";
	String siteAndInfoSeparator = "#";
	EgConfigInfo configInfo;
	String infoFieldSeparator ;
	{
		// Instance initializers run before the constructor body, so infoFieldSeparator is already
		// set when the constructor builds index from it.
		configInfo = new EgConfigInfo("agent");
		infoFieldSeparator = EgConfigInfo.infoFieldSeparator;
	}

	URL url;
	int timeout = 60;
	/**
	 * Set to -1.0 before the request and left there unless the helper finishes with a 2xx or 0
	 * response code; once computed, they hold the helper's time stamps divided by 1000.
	 */
	double totalResponseTime, tcpConnectTime, serverResponseTime, dataXferTime, uptoFirstResponseTime;
	int responseCode, contentLength, availability;
	public int tcpConnectionAvailability = 0;
	/**
	 * These are the metric numbers written as the second star-separated field of each output line,
	 * so a reader of the output can tell the nine values apart.
	 */
	private int availabilityIndex = 0;
	private int totalResponseTimeIndex = 1;
	private int tcpConnectionAvailabilityIndex = 2;
	private int tcpConnectTimeIndex = 3;
	private int serverResponseTimeIndex = 4;
	private int contentValidityIndex = 5;
	private int responseCodeIndex = 6;
	private int contentLengthIndex = 7;
	private int dataXferIndex = 8;

	/**
	 * Snapshot of the JVM-wide proxy and handler properties taken before this run changes them;
	 * resetHttpProps writes back only the ones that were non-null here.
	 */
	String sysHttpsProxyHost, sysHttpsProxyPort, sysProxyHost, sysProxyPort;
	Boolean sysHttpsProxySet, sysProxySet;
	String sysPackage;

	private String contentMode = "none";
	private String content = "";

	/**
	 * The string "none" marks a credential or option that was not supplied, and later checks
	 * compare against noneValue rather than null.
	 */
	private String proxyUsername =  noneValue;
	private String proxyPassword =  noneValue;
	private String user = noneValue;
	private String pass = noneValue;

	private String urlString = null;
	private String proxyHost = null;
	private String proxyPort = "80";
	private String cmd = "GET";
	private String cookieFile = null;
	private String cookieValue = null;
	private String [] argsList = new String[1];
	private int contentValidity = - 1;

	private String index;

	public static void main(String[] args)
	{
		new EgHttpGet2(args);
		System.exit(0);
	}

	public EgHttpGet2(String[] args)
	{

		for (int i=0; i < args.length; i++ )
		{
			if(args[i].startsWith("\"") && (args[i].endsWith("\"")))
			{
				args[i] = args[i].substring(1);
				args[i] = args[i].substring(0, args[i].length()-1);
			}
			
		}
		// args[0] is never read; args[1] must hold the URL, and the probe key in index is built
		// from it.
		this.urlString = new String(args[1]);
		index = new String(siteName+siteAndInfoSeparator+infoFieldSeparator+urlString);
		if ( this.urlString.startsWith("https"))
		{
			Security.addProvider(new Provider());
		}
		StringTokenizer st = new StringTokenizer(this.urlString, "/");
		if(st.nextToken().equals("http:")) portNo = "80";
		else portNo = "443";
		String temp = st.nextToken();
		if(temp.indexOf(":") == -1) this.targetHost = new String(temp);
		else
		{
			StringTokenizer st1 = new StringTokenizer(temp, ":");
			this.targetHost = new String(st1.nextToken());
			this.portNo = new String(st1.nextToken());
		}
		// Options start at args[2] and come as flag/value pairs matched without regard to case. A
		// missing value after some flags prints usage and returns before anything else runs, while
		// other flags just skip it. Unknown flags are ignored.
		if(args.length > 2)
		{
			for(int i = 2; i < args.length; i++)
			{
				if(args[i].equalsIgnoreCase("-proxyPort"))
				{
					i++;
					if(i >= args.length) 
					{
						System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
						return;
					}
					this.proxyPort = new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-proxyHost"))
				{
					i++;
					if(i < args.length) this.proxyHost = new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-proxyUsername"))
				{
					i++;
					if(i >= args.length) 
					{
						System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
						return;
					}
					this.proxyUsername = args[i];
					if( debug)System.out.println("PROXY USERNAME " + this.proxyUsername);
				}
				else if(args[i].equalsIgnoreCase("-proxyPassword"))
				{
					i++;
					if(i >= args.length) 
					{
						System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
						return;
					}
					this.proxyPassword = args[i];
					// The proxy password, the -content value and the -pass value all go through
					// EgCrypt.decrypt before use, while user names are taken as given.
					this.proxyPassword = EgCrypt.decrypt(proxyPassword);
					if( debug)System.out.println("PROXY PASSWORD ********");
				}
				else if(args[i].equalsIgnoreCase("-cookieFile"))
				{
					i++;
					if(i >= args.length) 
					{
						System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
						return;
					}
					this.cookieFile = new String(args[i]);
				}
				else if(args[i].equalsIgnoreCase("-timeout"))
				{
					i++;
					if(i >= args.length) 
					{
						System.out.println("Usage: HttpTest -url <URL> -host <host> -port <port> -command <cmd> -cookieFile <cookieFile> -proxyHost <proxyHost> -proxyPort <proxyPort> -postArguments <arguments> -proxyUsername <proxyUsername> -proxyPassword <proxyPassword>");
						return;
					}
					this.timeout = Integer.parseInt(args[i]);
				}
				else if (args[i].equalsIgnoreCase("-contentMode"))
				{
					i++;
					if(i < args.length) contentMode = args[i];
				}
				else if (args[i].equalsIgnoreCase("-encoding"))
				{
					i++;
					if(i < args.length) encoding = args[i];
				}
				else if (args[i].equalsIgnoreCase("-content"))
				{
					i++;
					if(i < args.length) 
					{
						content = EgCrypt.decrypt(args[i]);
						// Every '!' in the decrypted content becomes a space.
						content = content.replace('!', ' ');
					}
				}
				else if (args[i].equalsIgnoreCase("-user"))
				{
					i++;
					if(i < args.length) user = args[i];
				}
				else if (args[i].equalsIgnoreCase("-pass"))
				{
					i++;
					if(i < args.length) 
					{
						pass = args[i];
						pass = EgCrypt.decrypt(pass);
					}
				}
			}
		}

		String cookie = null;
		try
		{
			// The originals must be read before the https handler and proxy properties are
			// overwritten below, or resetHttpProps would have nothing to restore.
			if (this.urlString.startsWith("https"))
			{
				sysHttpsProxyHost = (String) System.getProperties().get("https.proxyHost");
				sysHttpsProxyPort = (String) System.getProperties().get("https.proxyPort");
				sysHttpsProxySet =  (Boolean)System.getProperties().get("https.proxySet");
				sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
			}
			sysProxyHost = (String) System.getProperties().get("proxyHost");
			sysProxyPort = (String) System.getProperties().get("proxyPort");
			sysProxySet =  (Boolean) System.getProperties().get("proxySet");
		}
		catch (Exception ee)
		{
			if(debug)
			{
				System.out.println(" Stage1");
				ee.printStackTrace();
			}
		}
		if (this.urlString.startsWith("https:"))
		{
			String packages = "com.sun.net.ssl.internal.www.protocol";
			System.setProperty("java.protocol.handler.pkgs",packages);
			//The platform's default socket factory checks the authenticity of the server certificate
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			try
			{
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			}
			catch (Exception ee)
			{
				if(debug)
				{
					System.out.println(" Stage2");
					ee.printStackTrace();
				}
			}
		}
		try
		{
			url = new URL(this.urlString);
		}
		catch (MalformedURLException me)
		{
			// This return happens before updateResults, so an invalid URL produces no output lines
			// at all.
			this.errorMsg = ("Invalid URL " + this.urlString);
			if (debug)
			{
				System.out.println(this.errorMsg);
			}
			resetHttpProps();
			return;
		}
		if(debug){System.out.println("URL " + this.urlString);}
		// These are the values printed when the helper never completes or the connection throws:
		// times -1.0, response code -1, length -5 and availability 0.
		totalResponseTime = tcpConnectTime = serverResponseTime = dataXferTime = uptoFirstResponseTime = -1.0;
		responseCode = -1;
		contentLength = -5;
		availability = 0;
		tcpConnectionAvailability = 0;
		contentValidity = -1;
		if(cookieFile != null && (!cookieFile.equalsIgnoreCase(noneValue)))
		{
			File f = new File(cookieFile);
			if(f.exists())
			{
				try
				{
					FileReader fstream = new FileReader(f);
					BufferedReader in = new BufferedReader(fstream);
					// Only the first line of the cookie file is read, and it is cut at the first
					// ';', so "SID=abc; Path=/" sends the cookie SID=abc.
					cookieValue = in.readLine();
					if(cookieValue != null && cookieValue.length() > 0)
					{
						int i = cookieValue.indexOf(";");
						if(i < 0 ) cookie = cookieValue;
						else cookie = cookieValue.substring(0, i);
					}
					in.close();
					fstream.close();
				}
				catch (IOException ie)
				{
					if(debug)
					{
						System.out.println(" Stage3");
						ie.printStackTrace();
					}

				}
			}
		}

		// The proxy is set through JVM-wide system properties instead of on the connection, which
		// is why the saved values must be restored before returning.
		if(proxyHost != null && (!proxyHost.equalsIgnoreCase(noneValue)))
		{
			try {
				if (this.urlString.startsWith("https:"))
				{
					System.getProperties().put("https.proxySet", "true");
					System.getProperties().put("https.proxyHost", proxyHost);
					System.getProperties().put("https.proxyPort", proxyPort);
				}
				else
				{
					System.getProperties().put("proxySet", "true");
					System.getProperties().put("proxyHost", proxyHost);
					System.getProperties().put("proxyPort", proxyPort);
				}
			} catch(Exception e) {
				errorMsg = new String("HttpTest -url <URL> -proxyHost <proxyHost> -proxyPort <proxyPort> -command <GET/POST> -postArguments <arguments> -cookie <cookieFile>");
				if( debug) System.out.println("Stage 4" + errorMsg);
				resetHttpProps();
				return;
			}
		}
		else
		{
			try {
				if (this.urlString.startsWith("https:"))
					System.getProperties().put("https.proxySet", "false");
				else
					System.getProperties().put("proxySet", "false");
			} 
			catch(Exception e) 
			{
				errorMsg = new String("Excetion while getting System properties");
				if( debug) System.out.println("Stage 5" + errorMsg);
				resetHttpProps();
				return;
			}
		}

		try
		{
			HttpURLConnection urlc;

			// A user name containing a backslash switches to the Authenticator path, which
			// registers the credentials process-wide and sends an empty Authorization header. If a
			// password is also set, the Basic header below replaces that empty value.
			if (user.indexOf("\\") >= 0)
			{
				URLConnection.setDefaultAllowUserInteraction(true);

				ReportAuthenticator authenticator = new ReportAuthenticator();
				authenticator.setCredentials(user, pass);
				Authenticator.setDefault(authenticator);

				url = new URL(this.urlString);
				urlc = (HttpURLConnection) url.openConnection();
				urlc.setRequestProperty ("Authorization", "");
				
				urlc.setRequestProperty("Cache-control","no-cache");
				urlc.setRequestProperty("Pragma","no-cache");
				urlc.setDoOutput(true);
				urlc.setDoInput(true);

				urlc.setRequestProperty("Content-Type", "text/plain");
			}

			else
			{
				urlc =(HttpURLConnection)url.openConnection();
			}
			if(cookie != null) urlc.setRequestProperty("cookie", cookie);
			urlc.setRequestMethod(cmd);
			HttpURLConnection.setFollowRedirects(true);
			
			// The Proxy-Authorization header is added only when both proxy username and password
			// were supplied.
			if (!proxyUsername.equals(noneValue) && !proxyPassword.equals(noneValue))
			{
				urlc.setRequestProperty("Proxy-Authorization", encode(proxyUsername, proxyPassword));
			}
			
			if (!user.equals(noneValue) && !pass.equals(noneValue))
			{
				urlc.setRequestProperty("Authorization", encode(user, pass));
				
			}

			// new thread.
			HttpHelper helper;

			// The cookie file is passed on only when it is non-empty and not "none". The content
			// and content mode are passed only when content is not "none", and otherwise the
			// shorter constructor is used.
			if(cookieFile != null && cookieFile.length() != 0 && (!cookieFile.equalsIgnoreCase(noneValue)))
			{
				if ( content != null && !content.equals("none"))
				{
					helper = new HttpHelper(urlc, cookieFile, contentMode, content, encoding);
				}
				else
				helper = new HttpHelper(urlc, cookieFile,  encoding);
			}
			else
			{
				if ( content != null && !content.equals("none"))
				{
					helper = new HttpHelper(urlc, null, contentMode, content, encoding);
				}
				else	
					helper = new HttpHelper(urlc, null, encoding);
			}

			long elapsed = 0;
			// With the default timeout of 60, awaitTime is 60000 and the loop wakes every 250, so
			// about 240 polls pass before it gives up.
			long awaitTime = this.timeout * 1000;
			long lastTime = 250L;
			int i = 0;
			long start = System.currentTimeMillis();
			while(true)
			{
				suspendForPeriod(lastTime);
				if(helper.done)
				{
					if(debug) System.out.println("HELPER DONE IS TRUE!!!");
					double end = helper.getTime;
					double start1 = helper.startTime;
					responseCode = helper.responseCode;
					double firstByteRead = helper.firstRespTime;
					contentLength = helper.contentLength;
					double stop = helper.lastRespTime;
					contentValidity = helper.contentValidity;
					tcpConnectionAvailability = helper.tcpConnectionAvailability;
					if(debug) System.out.println("HELPER STATUS IS " + helper.status);
					// When the helper reports a failed status, the copied raw fields are printed
					// as they are, without availability or any timing being derived.
					if(!helper.status) 
					{
						resetHttpProps();
						updateResults();
						return;
					}
					if(debug) System.out.println(this.urlString + " RESPONSE CODE " + responseCode);
					// Only 2xx codes count as available, plus a code of 0. Unavailable results
					// also force contentValidity back to -1.
					if(responseCode >= 200 && responseCode < 300) availability = 100;
					else availability = 0;
					if(responseCode == 0) this.availability = 100;
					if(availability == 0) contentValidity = -1;
					if(debug) System.out.println("AVAILABILITY " + availability);
					// Zero or negative lengths are normalised to -5, the same value used when
					// nothing was measured.
					if(contentLength <= 0) contentLength = -5;
					if(availability > 0)
					{
						// Worked example with stamps start1=1000, end=1050, firstByteRead=1200,
						// stop=1500: tcpConnectTime 0.05, serverResponseTime 0.15, dataXferTime
						// 0.3, uptoFirstResponseTime 0.2 and totalResponseTime 0.5.
						totalResponseTime = stop - start1;
						uptoFirstResponseTime = firstByteRead - start1;
						tcpConnectTime = (end - start1) / 1000.0;
						serverResponseTime = (firstByteRead - end) / 1000.0;
						dataXferTime = (stop - firstByteRead) / 1000.0;
						uptoFirstResponseTime = uptoFirstResponseTime / 1000.0;
						totalResponseTime = totalResponseTime / 1000.0;
					}
					resetHttpProps();
					this.updateResults();
					return;
				}
				else
				{
					// Elapsed time is estimated by adding the nominal wait, and every fifth poll
					// it is re-read from the clock, so overshoot from suspendForPeriod cannot
					// build up.
					if(++i >= 5)
					{
						i = 0;
						elapsed = System.currentTimeMillis() - start;
					}
					else elapsed += lastTime;
				}
				if(elapsed < awaitTime && lastTime > 0)
				{
					// shorten the last wait so it does not overrun the timeout
					long remaining = awaitTime - elapsed;
					if(remaining < lastTime) lastTime = remaining;
				}
				else break;
			}
			if(debug) System.out.println("INTERRUPTING HELPER THREAD!");
			// On timeout, only tcpConnectionAvailability is taken from the helper. Every other
			// metric keeps its initial default, so availability prints as 0.
			tcpConnectionAvailability = helper.tcpConnectionAvailability;
			this.updateResults();
			helper.interrupt();
			Thread.currentThread();

			Thread.yield();
			helper.stop();
			helper = null;
			resetHttpProps();
			return;
		}catch(IOException e)
		{
			// An IOException from opening or configuring the connection still prints the default
			// results after restoring the properties.
			errorMsg = new String("Exception while reading content from URL: " + url.toString());
			resetHttpProps();
			updateResults();
			return;
		}
	}

	/**
	 * Each metric is written as index*metricNumber*value, one line per metric, in the fixed order
	 * of the index fields.
	 */
	public void updateResults()
	{
		double data = -1.0;
		System.out.println(index + "*" + this.availabilityIndex + "*" + this.availability);
		System.out.println(index + "*" + this.totalResponseTimeIndex + "*" + this.totalResponseTime);
		System.out.println(index + "*" + this.tcpConnectionAvailabilityIndex + "*" + this.tcpConnectionAvailability);
		System.out.println(index + "*" + this.tcpConnectTimeIndex + "*" + this.tcpConnectTime);
		System.out.println(index + "*" + this.serverResponseTimeIndex + "*" + this.serverResponseTime);
		System.out.println(index + "*" + this.contentValidityIndex + "*" + this.contentValidity);
		System.out.println(index + "*" + this.responseCodeIndex + "*" + this.responseCode);
		data = this.contentLength;
		// A positive length is converted to kilobytes, so 2048 prints as 2.0, while -5 prints as
		// -5.0.
		if (data > 0) data = data / 1024.0;
		System.out.println(index + "*" + this.contentLengthIndex + "*" + data);
		System.out.println(index + "*" + this.dataXferIndex+ "*" + this.dataXferTime);
	}

	/**
	 * Properties that had no value before the run are not removed, so values set by this run, such
	 * as proxySet "false", stay in place.
	 */
	private void resetHttpProps()
	{
		try
		{
			if (this.urlString.startsWith("https"))
			{
				if (sysHttpsProxyHost != null) System.getProperties().put("https.proxyHost", sysHttpsProxyHost);
				if (sysHttpsProxyPort != null) System.getProperties().put("https.proxyPort", sysHttpsProxyPort);
				if (sysHttpsProxySet != null) System.getProperties().put("https.proxySet", sysHttpsProxySet);
				if (sysPackage != null) System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
			}
			if (sysProxyHost != null) System.getProperties().put("proxyHost", sysProxyHost);
			if (sysProxyPort != null) System.getProperties().put("proxyPort", sysProxyPort);
			if (sysProxySet != null) System.getProperties().put("proxySet", sysProxySet);
		}
		catch (Exception ee)
		{
			if(debug)
			{
				System.out.println("Stage 6");
				ee.printStackTrace();
			}
		}
	}

	private void suspendForPeriod(long time)
    {
        // Sleeps against an absolute deadline rather than a single sleep call. Each sleep is at
        // least 25, so the call may overrun the requested time by up to that much, and
        // interruptions are ignored.
        long totalTime = time+System.currentTimeMillis();
        long sleepTime;
        sleepTime = time;

        while (sleepTime>0)
        {
            if (sleepTime < 25) sleepTime = 25;
            try
            {
                Thread.sleep(sleepTime);
            }
            catch (Exception e) {}
            sleepTime = totalTime - System.currentTimeMillis();
        }
    }

    private String encode(String username, String password)
    {
    	// Builds a Basic credential as "Basic " followed by the Base64 of "username:password", for
    	// example user bob with password pw is encoded from the bytes of "bob:pw".
    	String user1 = username + ":" + password;
        BASE64Encoder encoder = new BASE64Encoder();
        String encodedUsernameAndPassword;
        encodedUsernameAndPassword = "Basic " + encoder.encode( user1.getBytes());
        
        return encodedUsernameAndPassword;

   }


	/**
	 * Replaces every occurrence of target by searching again from the start of the rewritten
	 * string after each substitution, until indexOf finds none.
	 */
	private String replace(String src, String target, String value)
	{
		int i = 0;

		do
		{
			i = src.indexOf(target);
			if(i != -1)
			{
				String front = src.substring(0, i);
				front = front + value;
				src = front + src.substring(i + target.length());
			}
		}while(i != -1);

		return src;
	}

}
