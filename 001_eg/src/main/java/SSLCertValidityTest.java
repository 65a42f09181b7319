/*
 * Reports how many days remain before each configured certificate expires, producing one measure
 * per target. The superclass constructor parses the targets; computeMeasures then takes one of two
 * routes. On AIX it launches a separate JVM running SSLCertificateHelper and reads back its
 * "ValidTo" results. On other systems it checks each entry of the inherited targets list in
 * process through doTheWork, which gets a certificate from a keystore alias, a certificate file or
 * a live TLS handshake and records the days to expiry, clamped at zero, under the label kept in
 * infoTable. The keystore is loaded once into the shared ks field and reused on later passes.
 */
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.HttpsURLConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/*
	This gets the certificate validity in days.
*/

public class SSLCertValidityTest extends SSLCertificateBase {

	/**
	 * The superclass constructor sets up the target lists, the timeout and the default SSL socket
	 * factory before the measure count is set here.
	 */
	public SSLCertValidityTest (String[] params) {
		super(params) ;

		// Every addNewMeasure call in this class passes a one-element value list, which matches
		// this count.
		setMeasureCount(1);
		isDynamicInfoTest = true ;
	}

	/**
	 * Runs a single measurement pass using parameters taken from the command line.
	 */
	public static void main (String[] args) {
		SSLCertValidityTest obj = new SSLCertValidityTest(args) ;
		obj.computeMeasures(new Hashtable()) ;
	}
	
	/**
	 * Picks the file encoding for the helper JVM from two ini files under the install's lib
	 * directory. When the primary language code is "ENU", the user locale is the lookup key unless
	 * it is also "ENU", in which case the UI language code is used. Any other primary code is
	 * looked up directly. Returns the trimmed value from the ENCODING_FORMAT section, or null when
	 * the primary code or the value found is missing or empty.
	 */
	private static String getEncodingFormat() {

		// First get primary language code , and then ,get encoding format from eg_encode.ini.

		IniFile localeFile = new IniFile( com.eg.EgInstallInfo.getInstallDir() + "/lib/eg_lang_info.ini", false) ;
		IniFile encodingFile = new IniFile( com.eg.EgInstallInfo.getInstallDir() + "/lib/eg_encode.ini",false);

		String primaryLanguageCode = localeFile.getValue( "OS_INFO", "Primary Language Code" );
		String userLocale = localeFile.getValue( "OS_INFO", "User locale" );
		String uiLanguageCode = localeFile.getValue( "OS_INFO", "UI Language code" );
		
		// A "-" placeholder counts as no locale, so with an "ENU" primary code the lookup then
		// uses an empty key.
		if ( userLocale == null || userLocale.equalsIgnoreCase("-") ) {
			
			userLocale = "";
		}
		
		String encodingFormat = null ;
			
		if ( primaryLanguageCode != null && primaryLanguageCode.length() > 0 ) {
				
			primaryLanguageCode = primaryLanguageCode.trim() ;
			if ( userLocale !=null && userLocale.length() > 0 ) userLocale = userLocale.trim();
			encodingFormat = "";				
								
			if( primaryLanguageCode.equalsIgnoreCase("ENU") ) {

				if ( !userLocale.equalsIgnoreCase("ENU") ) {

					encodingFormat = encodingFile.getValue("ENCODING_FORMAT", userLocale);
				} else {

					encodingFormat = encodingFile.getValue( "ENCODING_FORMAT",uiLanguageCode);
				}
						
			} else {
							
				encodingFormat = encodingFile.getValue( "ENCODING_FORMAT",primaryLanguageCode);
			}
		
			if ( encodingFormat != null && encodingFormat.length() > 0 ) {
			
				encodingFormat = encodingFormat.trim();
			
				return encodingFormat  ;			
			}
		}	
		
		return null;
	}

	/**
	 * Any exception that escapes either branch is printed, and the pass ends with whatever
	 * measures were already added.
	 */
	public void computeMeasures(Hashtable params) {
		
		try {

			
			String osName = System.getProperty("os.name");

			// To find java Version.
			String javaVersion = System.getProperty("java.version");

			String errorAndDumpProperties = null ;

			if (javaVersion != null) {
				// Versions are compared as strings. "1.7.0_80" is greater than "1.7" because it
				// extends it, so it takes this branch, as "1.8.0" does. "1.6.0_45" takes the next
				// branch. Older versions get no extra flags. On Windows the crash and heap dump
				// paths point to NUL instead of /dev/null.
				if (javaVersion.compareTo("1.7") > 0) {
					errorAndDumpProperties = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";

					if (osName.toLowerCase().indexOf("win") >= 0) {
						errorAndDumpProperties = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
					}
				}
				else if (javaVersion.compareTo("1.6") > 0) {
					errorAndDumpProperties = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";

					if (osName.toLowerCase().indexOf("win") >= 0) {
						errorAndDumpProperties = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
					}
				}
			}

			String java = "java ";

			if (errorAndDumpProperties != null) {
				java = java + errorAndDumpProperties + " ";
			}

			// On AIX the check runs in a child JVM from the install's own jre, with the listed
			// jars on the classpath, the IBM security properties file and the chosen file
			// encoding.
			if ( osName.indexOf( "AIX" ) >= 0 ) { // AIX

				String cmd = "";

				String classPath = com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "eg_agent.jar:"
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "eg_util.jar:"
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "eg_plus.jar:"
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "bouncycastle.jar:"
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "jnet.jar:"
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "jcert.jar:"
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/lib/" + "jsse.jar"; 

				classPath = " -cp " + classPath ;
                    
				int platform = 1 ;	

				String jreDir = com.eg.EgInstallInfo.getInstallDir() + "/jre/bin/" ;
			    
				String fileEncoding = "";
			    
				String encodingFormat = getEncodingFormat() ;
			    
				if ( encodingFormat != null ) {
			    
					fileEncoding = " -Dfile.encoding="+encodingFormat ;   			    
				} else {
			    
					fileEncoding = " ";
			    
				}
			        
				// The -client flag is added only when the bundled JRE has a client VM directory;
				// apart from that the two commands match.
				if ( new File( com.eg.EgInstallInfo.getInstallDir() 
						+ "/jre/bin/client" ).exists() ) {

					cmd = jreDir + java + "-client -Djava.security.properties="
						+ com.eg.EgInstallInfo.getInstallDir() 
						+ "/jre/lib/security/java.security.ibm" + classPath 
						+ " " + fileEncoding 
						+ " -Djava.library.path="
						+ com.eg.EgInstallInfo.getInstallDir() + "/bin:"
						+ com.eg.EgInstallInfo.getInstallDir() + "/jre/lib:"
						+ com.eg.EgInstallInfo.getInstallDir() + "/jre/bin:"
						+ com.eg.EgInstallInfo.getInstallDir() + 
						"/lib -DegurkhaInstallDir="
						+ com.eg.EgInstallInfo.getInstallDir() 
						+ " SSLCertificateHelper " ;
				} else {  

					cmd = jreDir + java + " -Djava.security.properties="
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ "/jre/lib/security/java.security.ibm" + classPath 
					+ " " + fileEncoding 
					+ " -Djava.library.path="
					+ com.eg.EgInstallInfo.getInstallDir() + "/bin:"
					+ com.eg.EgInstallInfo.getInstallDir() + "/jre/lib:"
					+ com.eg.EgInstallInfo.getInstallDir() + "/jre/bin:"
					+ com.eg.EgInstallInfo.getInstallDir() + 
					"/lib -DegurkhaInstallDir="
					+ com.eg.EgInstallInfo.getInstallDir() 
					+ " SSLCertificateHelper " ;
				}	
	     
				// The helper receives the whole targetTable built by the superclass, then the
				// timeout in milliseconds, then the entity name, in this order.
				Vector targetHelperVector = new Vector();
				targetHelperVector.add(targetTable);
				targetHelperVector.add(timeout);
				targetHelperVector.add(entity);

				ArrayList execOutput = EgUtilities.createInstance().getExecOutputObject(cmd, targetHelperVector);

				// Only a two-element result is read. Index 0 holds the parsed output. Index 1 is
				// checked only when the output list is empty, and if it is non-empty the command
				// is reported as failed.
				if (execOutput != null && execOutput.size() == 2) {
					
					ArrayList outputList = (ArrayList)execOutput.get(0);

					if (outputList != null && outputList.size() > 0) {

						// Only the first Hashtable is read. It maps each target label to a table
						// of fields, and only "ValidTo" is used, parsed as a Double (for example
						// "42" becomes 42.0). A non-numeric value throws, and the outer catch ends
						// the pass.
						Hashtable outputTable = (Hashtable)outputList.get(0);
						if (outputTable != null && outputTable.size() > 0) {

							Set keySet = outputTable.keySet();
							Iterator keySetItr = keySet.iterator(); 
	            
							while (keySetItr.hasNext()) {

								String target = (String)keySetItr.next(); 

								if (target != null && target.length() > 0) {

									Hashtable myTable = (Hashtable)outputTable.get(target); 

									Set keySetTemp = myTable.keySet() ;
									Iterator keySetItrTemp = keySetTemp.iterator() ;


									while(keySetItrTemp.hasNext()) {

										String key = (String)keySetItrTemp.next() ;
										if( key != null && key.length()>0 && key.equals("ValidTo") ) {

											String days = (String)myTable.get(key) ;

											if( days != null && days.length()>0 ) {	

												// Set measure.
												ArrayList values = new ArrayList() ;
												values.add(new Double(days)) ;
												addNewMeasure(target, values) ;
											}
										}
									}							
								}
							}
						}
					} else {

						ArrayList tempList = (ArrayList)execOutput.get(1);

						if (tempList != null && tempList.size() > 0) {							

							System.err.println("[SSLCertValidityTest][computeMeasures] : Issue in excuting command : " + cmd);
						}
					}
				}
            	


			} else { // for all other operating systems

				// Each entry is a {type, target} pair built by the superclass: ("certificate",
				// path), (host, port), or the default host and port. Entries with fewer than two
				// elements are skipped.
				for ( int i = 0; i < targets.size(); i++ ) {

					String target[] = (String[])targets.get(i) ;

					if ( target != null && target.length >= 2 ) doTheWork(target[0], target[1], timeout) ;

				}          
	    
				// ks is kept across passes, so the keystore file is read only on the pass that
				// creates it. If loading fails after KeyStore.getInstance succeeds, ks stays set
				// and no later pass loads it again.
				if ( ks == null ) {
  
					String storeType = getValueForParam("keystore_type"); //For eg "JKS";
					String storeFile = getValueForParam("keystore_file"); //For eg "/root/.keystore";
					String storePwd = getValueForParam("keystore_password");

					// A missing file or password surfaces as an exception that is printed here, so
					// the host and certificate measures already added are kept.
					try {
						ks = KeyStore.getInstance(storeType);
						char[] pwChar = storePwd.toCharArray();

						FileInputStream fis = new FileInputStream(storeFile);
						ks.load(fis, pwChar);
						fis.close();
					} catch (KeyStoreException kse) {
						System.err.println("[SSLCertValidityTest][computeMeasures] Exception in loading KeyStore : " + kse.toString());
					} catch (FileNotFoundException fe) {
						System.err.println("[SSLCertValidityTest][computeMeasures] KeyStore file not found : " + fe.toString());
					} catch (IOException ie) {
						System.err.println("[SSLCertValidityTest][computeMeasures] IO Exception : " + ie.toString());
					} catch (Exception e) {
						System.err.println("[SSLCertValidityTest][computeMeasures] Exception is : " + e.toString());
					}
				}

				if ( ks != null ) {

					try {

						Enumeration eum = ks.aliases();

						while (eum.hasMoreElements()) {

							// Each alias is registered under "KeyStore:alias" before the check,
							// matching the key that doTheWork builds from its type and target.
							String alias = (String)eum.nextElement() ;
				
							infoTable.put( "KeyStore:" + alias, alias ) ;
				
							doTheWork("KeyStore", alias, timeout);
						}
					} catch (KeyStoreException e) {
						System.err.println("[SSLCertValidityTest][computeMeasures] : KeyStoreException : " + e.toString());
					}
				}
	    
			}
		} catch(Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * type selects the source. "KeyStore" reads the alias named by target from ks, "certificate"
	 * reads the file at target, and anything else is treated as a host with target as its port.
	 * TIMEOUT is the socket read timeout in milliseconds. The measure is recorded under the
	 * infoTable label for "type:target", except for keystore entries, which use "alias [KeyStore
	 * entry]".
	 */
	private void doTheWork(String type, String target, String TIMEOUT) {

		String dummyValue = "-" ;

		String info = (String)infoTable.get(type + ":" + target);  
		
		try {
			Certificate cert = null;

			if(type.equalsIgnoreCase("KeyStore") ) {
				cert = ks.getCertificate(target);
				info = target + " [KeyStore entry]";
			}

			if(type.equalsIgnoreCase("certificate")) {

				Collection c = null;
				
				try {
					
					// A file that cannot be opened or parsed leaves c null, and the method returns
					// without a measure. Only the first certificate in the file is checked.
					FileInputStream is = new FileInputStream(target);
					try {
						CertificateFactory cf = CertificateFactory.getInstance("X.509");
						c = cf.generateCertificates(is);
					} finally {
						is.close();
					}

				} catch (Exception e) {

					System.err.println("[SSLCertValidityTest][doTheWork]:Specified certificate file not found !!! " + target);
				}

				if (c == null) {
					return;
				}

				Iterator i = c.iterator();

				if(i.hasNext()) {

					cert = (Certificate) i.next();
				}
			}

			if(!type.equalsIgnoreCase("KeyStore") && !type.equalsIgnoreCase("certificate")) {
          
				int TIMEOUT_INT = 30000;
				int port = 443; 

				// The timeout is parsed before the port. If either is not a number, no connection
				// is attempted, cert stays null, and the null-certificate message below ends the
				// call.
				try {

					TIMEOUT_INT = Integer.parseInt(TIMEOUT);
					port = Integer.parseInt(target);
              
					// The default factory is the one installed by the SSLCertificateBase
					// constructor, so the handshake uses its trust manager.
					SSLSocket socket = (SSLSocket)HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(type, port);
					socket.setSoTimeout(TIMEOUT_INT);

					socket.startHandshake();
		    
					Certificate[] serverCerts = socket.getSession().getPeerCertificates();
					// The first peer certificate is the server's own, so the chain certificates
					// after it are not measured.
					if(serverCerts.length > 0) {

						cert = serverCerts[0];
					}

					socket.close();
		    
				} catch (NumberFormatException nfe) {
					TIMEOUT_INT = 30000;
				} catch (Exception e) {

					System.out.println("[SSLCertValidityTest][doTheWork]:Exception for : " + type + " " + target + " " + e.toString());
					System.err.println("[SSLCertValidityTest][doTheWork]:Exception for : " + type + " " + target + " " + e.toString());
				}
			}

			if (cert == null) {
            
				System.out.println("[SSLCertValidityTest][doTheWork]:Certificate file is null for " + info);
				return;
			}


			String certType = cert.getType();

			// Only X.509 certificates produce a value; any other type ends the call silently.
			if (certType != null && certType.length() > 0 && certType.equalsIgnoreCase("x.509")) {

				X509Certificate x509cert = (X509Certificate)cert;
				long expiryTime = x509cert.getNotAfter().getTime();
				// The milliseconds left until the notAfter date are divided by
				// EgConfigInfo.msecPerDay. An expired certificate gives a negative result, which
				// is reported as 0.
				double days = (expiryTime - System.currentTimeMillis())/EgConfigInfo.msecPerDay;

	    			if(days < 0) { 
					days = 0;
				}

				ArrayList values = new ArrayList();
				values.add(new Double(days));

				addNewMeasure(info, values) ;
			}

	      
		} catch(Exception e) {

			System.err.println("[SSLCertValidityTest][doTheWork]:Exception : " + e.toString());
			e.printStackTrace() ;
		}       
	 
	}
}
