/*
 * Fetches one web address with a GET and prints the whole response body between start and end
 * markers. main takes the address from a "-url <address>" argument pair and hands it to
 * getUrlContent. For https addresses only, getUrlContent first sets default TLS protocols,
 * registers the JSSE provider and installs an SSL socket factory; it then connects and reads every
 * line. Any failure is caught and its stack trace printed.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.Security;

import javax.net.ssl.SSLSocketFactory;

public class ApacheStatHelper {

	String urlString = "";
	public ApacheStatHelper(String urlString){
		this.urlString = urlString;
	}
	public static void main(String args[]){
		
		// Only prints a hint. Without a -url pair the address stays empty, so the URL constructor
		// in getUrlContent throws and the catch there prints the trace.
		if(args.length < 2)
			System.out.println("Usage: ApacheStatHelper -url <website_url>");
		
		String urlString = "";
		if(args.length > 1 && args[0].equals("-url"))
			urlString = args[1];
		
		ApacheStatHelper ash = new ApacheStatHelper(urlString);
		ash.getUrlContent();
		
	}
	
	private void getUrlContent(){
		
		try{
			
	         Provider sunJsseProvider = null;

	         String strRead = "none";

	         if(urlString.startsWith("https:")) {
	            String strHttpsProtocols = System.getProperty("https.protocols");

	            if( (strHttpsProtocols == null) || (strHttpsProtocols.length() ==0)) {
	               // Unless https.protocols is set explicitly, default it based on the Java version
	               String javaVersion = System.getProperty("java.version");
	               if (javaVersion == null)
	                  javaVersion = "";

	               // Cuts the version at the first dot found from index 2 on, so a value starting
	               // "1.6." becomes "1.6". The test below is a string comparison, and "1.6" is not
	               // above itself, so that value gets the shorter list.
	               if (javaVersion.length() > 3 && javaVersion.substring(2).indexOf(".")>=0)
	               {
	                  javaVersion = javaVersion.substring(0, javaVersion.indexOf(".",2));
	               }

	               // Versions above 1.6 also get TLSv1.1 and TLSv1.2
	               if (javaVersion.compareTo("1.6") > 0) 
	               {
	                  System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello");
	               }
	               else
	               {
	                  System.setProperty("https.protocols", "TLSv1,SSLv2Hello");
	               }
	            }

	            sunJsseProvider = new Provider(); 
	            Security.addProvider(sunJsseProvider);

	            SSLSocketFactory socketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 

	            KeyManager[] km = null;
	            TrustManager[] tms = null;
	            SSLContext sslContext = SSLContext.getInstance("SSL"); 
	            sslContext.init(km, tms, new SecureRandom()); 

	            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory()); 
	         }

	         URL url = new URL(urlString);
	         String host = "";
	         int port = 0;

	         host = url.getHost();
	         port = url.getPort();

	         HttpURLConnection xurlConn = (HttpURLConnection) url.openConnection();

	         // URL.getPort gives -1 when the address names no port, so the Host header carries a
	         // port only when one is written out.
	         if ((port != -1) && (port !=0))
	            xurlConn.setRequestProperty("Host",host+":"+port);
	         else
	            xurlConn.setRequestProperty("Host",host);

	         xurlConn.setRequestMethod("GET"); 
	         HttpURLConnection.setFollowRedirects(true); //to follow the redirection
	         xurlConn.connect();
	         BufferedReader in = new BufferedReader(new InputStreamReader(xurlConn.getInputStream()));
	         strRead = "";
	         StringBuilder sb = new StringBuilder();
	         
	         // Each line is followed by a space, so the body prints as a single line.
	         while((strRead = in.readLine()) != null) {
	            sb.append( strRead +" ");
	         }
	         in.close();
	         System.out.println("**URL Content Starts**");
	         System.out.println(sb.toString());
	         System.out.println("**URL Content Ends**");

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

}
