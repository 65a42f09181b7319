/*
 * Collects certificate details for configured targets and for the entries of a configured
 * keystore, turning each certificate into one measure row of 22 text fields. On AIX,
 * computeMeasures builds a command line for a separate JVM running a helper class and turns the
 * tables it returns into rows. On other platforms it calls doTheWork for each configured target
 * and then for each keystore alias. doTheWork gets the certificate from the keystore, a
 * certificate file or a live TLS handshake, starts every field at "-", overwrites the fields it
 * can read and reports the row through addNewMeasure. The targets, keystore, info table and
 * timeout are base-class state, and the keystore is loaded on the first pass and kept for later
 * passes.
 */
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.sun.net.ssl.HttpsURLConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/**
 * Extends the shared certificate-test base, whose fields targets, targetTable, timeout, entity, ks
 * and infoTable feed both collection paths below.
 */
public class SSLCertificate_cf extends SSLCertificateBase
{
	public SSLCertificate_cf(String[] args)
	{
		super(args);
		// Sets the measure count and the configuration-info flag on the base before any collection
		// runs.
		this.setMeasureCount(23);
		this.setConfigInfoTestFlag(true);
	}

	public static void main(String[] args)
	{
		SSLCertificate_cf sslCertificateObj = new SSLCertificate_cf(args);
		// Runs a single collection pass from the command line, with the arguments handled by the
		// base constructor.
		sslCertificateObj.computeMeasures(new Hashtable ());
	}

	/**
	 * This is the main method that starts the data collection process.
	 * The results are added as MEASURES before the method returns.
	 */
	public void computeMeasures(Hashtable params)
	{
		try
		{
			// The OS name picks both the null-device spelling for the JVM options and the AIX
			// branch below.
			String osName = System.getProperty("os.name");

			String javaVersion = System.getProperty("java.version");
			String jvmOptions = null;
			String javaLoc = "java";

			if(javaVersion != null)
			{
			    // This is a plain string comparison, not a numeric one: "1.8.0" and "1.7.0" both
			    // sort after "1.7", and "11" sorts after "1.7" because '1' is greater than '.'.
			    // "1.6.0" falls to the next test, and "1.5.0" gets no options.
			    if( javaVersion.compareTo("1.7") > 0)
			    {
			    	// Sends crash error files and heap dumps to the null device, so a failing
			    	// helper JVM writes nothing to disk; on Windows that device is named NUL.
			    	jvmOptions = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
			    	
			    	if(osName!=null && osName.toLowerCase().indexOf("win") >=0) {
			    		jvmOptions = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			    	}
			    }
			    else
			    	if( javaVersion.compareTo("1.6") > 0)
			    	{
			    		jvmOptions = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
			    		
			    		if(osName!=null && osName.toLowerCase().indexOf("win") >=0) {
			    			jvmOptions = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
			    		}
			    	}
			}

			// Example: on Linux with Java "1.8.0" the launcher becomes "java
			// -XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash".
			if(jvmOptions != null)
			{
				javaLoc += " " + jvmOptions;
			}

			// The match is case-sensitive and looks for "AIX" anywhere in the OS name.
			if(osName.indexOf("AIX") >= 0)   // AIX: run the helper in a separate JVM
			{
				String message = "";
				String jarOptions = " -cp " ;
				
				String agentLibPath  = null;

				// The classpath is built from jars in the install's lib directory, joined with ':'
				// as the Unix path separator.
				agentLibPath = com.eg.EgInstallInfo.getInstallDir()+"/lib/";

				/*
				 * Jar files needed to run the helper.
				 */
				jarOptions += agentLibPath+"eg_agent.jar:"+
				agentLibPath+"eg_util.jar:"+
				agentLibPath+"eg_plus.jar:"+
				agentLibPath+"bouncycastle.jar:"+
				agentLibPath+"jnet.jar:"+
				agentLibPath+"jcert.jar:"+
				agentLibPath+"jsse.jar";

				boolean flag = true;
				String loc = com.eg.EgInstallInfo.getInstallDir()+"/jre/bin/";
				
				String cmd = null;
				
				// A null encoding leaves a single space in the command, so no -Dfile.encoding
				// option is passed to the helper.
				String lang = getEncodingFormat();
				
				if (lang != null)
				{
					lang = " -Dfile.encoding=" + lang;
				}
				else
				{
					lang = " " ;
				}

				File dir = new File(com.eg.EgInstallInfo.getInstallDir()+"/jre/bin/client");

				// The -client option is added only when the bundled JRE ships a client VM
				// directory; otherwise the same command is built without it.
				if((dir.exists()))
				{
					cmd = loc+javaLoc + " -client -Djava.security.properties="+com.eg.EgInstallInfo.getInstallDir()+"/jre/lib/security/java.security.ibm"+jarOptions+" "+lang+" -Djava.library.path="+
					com.eg.EgInstallInfo.getInstallDir()+"/bin:"+
					com.eg.EgInstallInfo.getInstallDir()+"/jre/lib:"+
					com.eg.EgInstallInfo.getInstallDir()+"/jre/bin:"+
					com.eg.EgInstallInfo.getInstallDir()+"/lib -DegurkhaInstallDir="+com.eg.EgInstallInfo.getInstallDir()+" SSLCertificateHelper ";
				}
				else
				{
			        cmd = loc + javaLoc + " -Djava.security.properties="+com.eg.EgInstallInfo.getInstallDir()+"/jre/lib/security/java.security.ibm"+jarOptions+" "+lang+" -Djava.library.path="+
					com.eg.EgInstallInfo.getInstallDir()+"/bin:"+
					com.eg.EgInstallInfo.getInstallDir()+"/jre/lib:"+
					com.eg.EgInstallInfo.getInstallDir()+"/jre/bin:"+
					com.eg.EgInstallInfo.getInstallDir()+"/lib -DegurkhaInstallDir="+com.eg.EgInstallInfo.getInstallDir()+" SSLCertificateHelper ";
				}
				// The target table, timeout and entity are handed to getExecOutputObject in this
				// fixed order, together with the command.
				Vector inputVector = new Vector();
				inputVector.add(targetTable);
				inputVector.add(timeout);
				inputVector.add(entity);

				ArrayList commandOP = EgUtilities.createInstance().getExecOutputObject(cmd,inputVector);

				// The result is read as a two-element list: index 0 holds the success output and
				// index 1 the error output.
				if((commandOP != null) && (commandOP.size() == 2))
				{
					ArrayList successArrayList = (ArrayList)commandOP.get(0);

					if((successArrayList != null) && (successArrayList.size() > 0))
					{
						// 0th index for success and 1st index for error
						Hashtable tempHashtable = (Hashtable) successArrayList.get(0);

						// The first success entry is a table mapping each measure key to a table
						// of named certificate fields, and each key with a non-empty field table
						// becomes one row.
						if(tempHashtable != null && tempHashtable.size() > 0)
						{
							String tempStr;
							Set keys = tempHashtable.keySet();

							for(Iterator iter = keys.iterator(); iter.hasNext(); )
							{
								tempStr = (String)iter.next();

								if(tempStr != null && tempStr.length() > 0)
								{
									Hashtable tempHash = (Hashtable)tempHashtable.get(tempStr);

									if(tempHash != null && tempHash.size() > 0)
									{
										ArrayList detailsList = new ArrayList();

										// The fields are read in row order, and formatString turns
										// embedded newlines into spaces so each value stays on one
										// line.
										detailsList.add(formatString((String)tempHash.get("CertificateKey")));
										detailsList.add(formatString((String)tempHash.get("KeyAlgorithm")));
										detailsList.add(formatString((String)tempHash.get("KeyFormat")));
										detailsList.add(formatString((String)tempHash.get("CertificateType")));
										detailsList.add(formatString((String)tempHash.get("CertificateVersion")));
										detailsList.add(formatString((String)tempHash.get("ValidFrom")));
										detailsList.add(formatString((String)tempHash.get("ValidTo")));
										detailsList.add(formatString((String)tempHash.get("SerialNumber")));
										detailsList.add(formatString((String)tempHash.get("SignatureAlgorithm")));
										detailsList.add(formatString((String)tempHash.get("SignatureOID")));
										detailsList.add(formatString((String)tempHash.get("SignatureParams")));
										detailsList.add(formatString((String)tempHash.get("ThumbAlgorithm")));
										detailsList.add(formatString((String)tempHash.get("ThumbPrint")));
										detailsList.add(formatString((String)tempHash.get("KeyIdentifier")));
										detailsList.add(formatString((String)tempHash.get("CrlDP")));
										detailsList.add(formatString((String)tempHash.get("Issuer")));
										detailsList.add(formatString((String)tempHash.get("IssuerAlt")));
										detailsList.add(formatString((String)tempHash.get("InstalledOn")));
										detailsList.add(formatString((String)tempHash.get("SAlternative")));
										detailsList.add(formatString((String)tempHash.get("KeyUsage")));
										detailsList.add(formatString((String)tempHash.get("ExtendedKeyUsage")));
										detailsList.add(formatString((String)tempHash.get("CriticalExtensions")));

										addNewMeasure(tempStr,detailsList);
									}
								}
							}
						}
					}
					else
					{
						// The error list is checked only when the success list is empty, and a
						// non-empty one prints the command that was run.
						ArrayList errorList = (ArrayList)commandOP.get(1);

						if(errorList!=null && errorList.size() > 0)
						{
							System.out.println("[SSLCertValidityTest] Issue in excuting command : "+cmd);
						}
					}
				}
			}
			else    // Other platforms: collect in this JVM.
			{
				// Compute all tests.
				for(int i=0; i < targets.size(); i++)
				{
					// Each target is a String array holding the type in slot 0 and the name in
					// slot 1; shorter arrays are skipped.
					String[] targetStr = (String[])targets.get(i);

					if(targetStr != null && targetStr.length >= 2)
					{
						doTheWork(targetStr[0],targetStr[1],timeout);
					}
				}

				// The keystore is loaded only while the shared field is still null, so later
				// passes reuse the instance from the first pass.
				if(ks == null)
				{
					String kst  = getValueForParam("keystore_type");      // Keystore type.
					String ksf  = getValueForParam("keystore_file");      // KeyStore file.
					String kspp = getValueForParam("keystore_password");  // KeyStore pass phrase.

					/*
					 * use KeyStore.getInstance to get the configured KeyStore Type.
					 */
					try
					{
						// A missing type or pass phrase surfaces as an exception here or at
						// toCharArray, and the final catch reports it.
						ks = KeyStore.getInstance(kst);        //does not throw FileNotFoundException

						char[] pp = kspp.toCharArray();

						FileInputStream fis = new FileInputStream(ksf);
						ks.load(fis, pp);         //throws: IOException; FileNotFoundException

						fis.close();
					}
					catch(KeyStoreException kse) 
					{
						System.err.println("[SSLCertificate_cf][computeMeasures] Exception in loading KeyStore : "+kse.toString());
					}
					catch(FileNotFoundException fnfe) 
					{
						System.err.println("[SSLCertificate_cf][computeMeasures] KeyStore file not found : "+fnfe.toString());
					}
					catch(IOException ioe) 
					{
						System.err.println("[SSLCertificate_cf][computeMeasures] IO Exception : "+ioe.toString());
					}
					catch(Exception e)
					{
						System.err.println("[SSLCertificate_cf][computeMeasures] Exception is : "+e.toString());
					}
				}

				if(ks != null)
				{
					try
					{
						Enumeration aliases = ks.aliases();

						while(aliases.hasMoreElements())
						{
							String keyStoreAlias = (String)aliases.nextElement();
							// Registers the alias under "KeyStore:alias" so that doTheWork's
							// infoTable lookup finds a measure key for the entry.
							infoTable.put("KeyStore:"+keyStoreAlias,keyStoreAlias);
							doTheWork("KeyStore",keyStoreAlias,timeout);
						}
					}
					catch(KeyStoreException kse)
					{
						System.err.println("[SSLCertificate_cf][computeMeasure]:KeyStoreException : "+kse.toString());
						
					}
				}
			}
		}
		catch(Exception e)
		{
			System.err.println("[SSLCertificate_cf][computeMeasure]:Exception : "+e.toString());
			
		}
	}  // end of computeMeasures()

	/**
	 * This method does all the work. It gets the certificate for the given name and type, reads its X509Certificate
	 * details and adds them as a measure.
	 */
	private void doTheWork(String type, String name,String webTimeout)
	{
		/*
		 * Evaluate properties of certificate & add each to the measure list
		 */

		String certPublicKeyStr         = "-";
		// Every field starts at "-", which is what the row reports when a value is absent or the
		// certificate is not X.509.
		String certPublicKeyAlgorithmStr= "-";
		String certPublicKeyFormatStr   = "-";
		String certTypeStr              = "-";
		String certVersionStr           = "-";
		String certValidFromStr         = "-";
		String certValidToStr           = "-";
		String certSerialNumberStr      = "-";
		String certSigAlgNameStr        = "-";
		String certSigAlgOIDStr         = "-";
		String certSigAlgParamsStr      = "-";
		String certThumbAlgorithmStr    = "-";
		String certThumbPrintStr        = "-";
		String certKeyIdentifierStr     = "-";
		String certCrlDPStr             = "-";
		String certIssuerStr            = "-";
		String certSubjectStr           = "-";
		String certIssuerAltStr         = "-";
		String certSubjectAltStr        = "-";
		String certKeyUsageStr          = "-";
		String certExtendedKeyUsageStr  = "-";
		String certCriticalExtensionsStr= "-";

		// The measure key comes from infoTable under "type:name"; for keystore entries
		// computeMeasures has stored the alias itself there.
		String infoKey = (String)infoTable.get(type+":"+name);

		Certificate cert = null;

		try
		{
			// The type picks the source: "KeyStore" names an alias in ks, "certificate" names a
			// file path, and any other type is a host, with the name read as its port.
			if(type.equalsIgnoreCase("KeyStore"))
			{
				cert = ks.getCertificate(name);
			}

			if(type.equalsIgnoreCase("certificate"))
			{
				Collection c = null;
				
				try
				{
					FileInputStream fis = new FileInputStream(name);
					try
					{
					// generateCertificates reads every certificate in the file, but only the first
					// one is used below.
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
	
					c = cf.generateCertificates(fis);
					}
					finally
					{
						fis.close();
					}
				}
				catch(Exception e)
				{
					System.err.println("[SSLCertificate_cf][doTheWork]:Specified certificate file not found !!! "+name);
					
				}
				
				// A file that fails to open or parse ends the call here with no measure and no
				// "null" message. The stream opened above is closed once parsing ends.
				if(c == null)
				{
					return;
				}

				Iterator i = c.iterator();

				if (i.hasNext() )
				{
					// An empty file collection leaves cert null, so the call ends at the null
					// check below.
					cert = (Certificate)i.next();         // first certificate
				}
			}

			if(!type.equalsIgnoreCase("KeyStore") && !type.equalsIgnoreCase("certificate"))
			{
				int timeOut = 30000;
				int portNum = 443;

				try
				{
					// Example: target ("host", "8443") with timeout "5000" connects to port 8443
					// with a 5000 ms read timeout; a non-numeric value for either skips the
					// connection.
					timeOut = Integer.parseInt(webTimeout);				
					portNum = Integer.parseInt(name);

					// The default SSL socket factory connects on creation, and startHandshake then
					// fetches the server's certificate chain.
					SSLSocket sslSocket = (SSLSocket)HttpsURLConnection.
					getDefaultSSLSocketFactory().createSocket(type,portNum);

					// The timeout covers socket reads, including those made during the handshake.
					sslSocket.setSoTimeout(timeOut);     // milliseconds
					sslSocket.startHandshake();          // blocking

					// get certificates
					Certificate[] certs = sslSocket.getSession().getPeerCertificates();
					
					// At least 1 certificate in the chain for success
					if( certs.length > 0 )
					{
						// The first certificate in the peer chain is the server's own certificate.
						cert = certs[0]; // X509
					}

					sslSocket.close();
				}
				catch(NumberFormatException nfe)
				{
					// A bad number opens no connection, so cert stays null and the call ends at
					// the null check below.
					timeOut = 30000;    // 30000 ms.	
				}
				catch(Exception e) 
				{
					System.out.println("[SSLCertificate_cf][doTheWork] : Exception for : "+type+" "+name+" "+e.toString());
					
					System.err.println("[SSLCertificate_cf][doTheWork] : Exception for : "+type+" "+name+" "+e.toString());
					
					// cert stays null here and is reported below.
				}
			}
			
			// Any source that produced no certificate ends the call here, and no measure is added
			// for it.
			if(cert == null)
			{
				System.out.println("Certificate file is null for "+infoKey);
				return;
			}

			ArrayList detailsList = new ArrayList();

			// getPublicKey()
			Key pk = cert.getPublicKey();

			if(pk != null)
			{
				certPublicKeyStr = pk.toString();

				// Keeps only the key summary before the "modulus" or "Parameters:" marker,
				// dropping the long key material from the text.
				if(certPublicKeyStr.indexOf("modulus") > -1)
				{
					certPublicKeyStr = certPublicKeyStr.substring(0, certPublicKeyStr.indexOf("modulus"));
				}
				else if(certPublicKeyStr.indexOf("Parameters:") > -1)
				{
					certPublicKeyStr = certPublicKeyStr.substring(0, certPublicKeyStr.indexOf("Parameters:"));
				}

				certPublicKeyStr = certPublicKeyStr.trim();
				certPublicKeyAlgorithmStr = pk.getAlgorithm();
				certPublicKeyFormatStr = pk.getFormat();
			}
			// end of getPublicKey()

			// getHashCode
			cert.hashCode();

			// getType
			certTypeStr = cert.getType();

			// Only X.509 certificates are cast and read further; other types report just the
			// public key and type fields.
			if(certTypeStr != null && certTypeStr.length() > 0 && certTypeStr.equalsIgnoreCase("x.509"))
			{
				// getVersion returns the X.509 version number, such as 1 or 3, which is stored as
				// text.
				X509Certificate x509 = (X509Certificate)cert;

				// getVersion()
				certVersionStr = String.valueOf(x509.getVersion());   // version num i.e., 1, 2, 3

				// getNotBefore
				Date certFromDate = x509.getNotBefore();

				if(certFromDate != null)
				{
					certValidFromStr = certFromDate.toString();
				}
				// end of getNotBefore()

				// getNotAfter
				Date certExpiryDate = x509.getNotAfter();

				if(certExpiryDate != null)
				{
					certValidToStr = certExpiryDate.toString();
				}
				// end of getNotAfter()

				// getSerialNumber
				BigInteger certSerialNumberBI = x509.getSerialNumber();

				if(certSerialNumberBI != null)
				{
					// The serial number's two's-complement bytes are rendered by hexify.
					certSerialNumberStr = hexify(certSerialNumberBI.toByteArray()).trim();
				}
				// end of getSerialNumber()

				// getSigAlgName
				certSigAlgNameStr = x509.getSigAlgName();   // e.g., "SHA1/DSA" or "DSS"
				// end of getSigAlgName()

				// getSigAlgOID
				certSigAlgOIDStr  = x509.getSigAlgOID();
				// end of getSigAlgOID

				// getSigAlgParams()
				byte[] certSigAlgParamsBA = x509.getSigAlgParams();  // its signature algo parameters or null

				if(certSigAlgParamsBA != null && certSigAlgParamsBA.length > 0)
				{
					certSigAlgParamsStr = certSigAlgParamsBA.toString();
				}
				// end of getSigAlgParams()

				// get thumb print
				MessageDigest digest = MessageDigest.getInstance("SHA-1");   // Fingerprint.

				// The thumbprint is the SHA-1 digest computed by getThumbPrint over the
				// certificate, and the algorithm field records the digest's name.
				certThumbAlgorithmStr = ""+digest.getAlgorithm();
				certThumbPrintStr = (""+getThumbPrint(x509,digest)).trim();

				// get KeyIdentifier
				byte[] akid = getAuthorityKeyId(x509);
				// A certificate without an authority key identifier keeps "-" here.
				if(akid != null)
				{
					certKeyIdentifierStr = hexify(akid);
				}

				/*
				 * crl Distribution Points - If the CRL Distribution Point extension is present in an X.509 Certificate,
				 * you can use this method to return the distribution points.
				 */
				ArrayList crlDistributionPoints = getCrlDistributionPoint(x509);
				// Distribution points are joined with ";" after each entry, so two points "a" and
				// "b" give "a;b;".
				if(crlDistributionPoints != null)
				{
					StringBuffer crlDistributionPointsSB = new StringBuffer();  // Certificate Revocation List Distribution Points

					for(int i=0; i<crlDistributionPoints.size(); i++)
					{
						crlDistributionPointsSB.append(crlDistributionPoints.get(i));
						crlDistributionPointsSB.append(";");
					}

					certCrlDPStr = crlDistributionPointsSB.toString();
				}

				// getIssuerDN() - information about the issuer
				if(x509.getIssuerDN() != null)
				{
					// The issuer distinguished name is reported in its string form.
					certIssuerStr = x509.getIssuerDN().toString();
				}

				// getIssuerAlternativeNames
				Collection issuerAltNames = x509.getIssuerAlternativeNames();
				// The collection is copied into a list so it can be walked by index; a null
				// collection means the extension is absent.
				ArrayList issuerNames = (issuerAltNames == null) ? null : new ArrayList(issuerAltNames);

				if(issuerNames != null && issuerNames.size() > 0)
				{
					StringBuffer issuerNamesSB = new StringBuffer();

					for(int i=0; i<issuerNames.size(); i++)
					{
						// Each alternative name entry is a list of type and value and is
						// appended as its text.
						issuerNamesSB.append(issuerNames.get(i));
						issuerNamesSB.append(";");
					}

					certIssuerAltStr = issuerNamesSB.toString();
				}
				// end of getIssuerAlternativeNames

				// getSubjectX500Principal() - identity associated with the public key in the DN
				if(x509.getSubjectX500Principal() != null)
				{
					// The subject principal's string form is reported as-is in the subject field.
					certSubjectStr = x509.getSubjectX500Principal().toString();

					StringTokenizer st = new StringTokenizer(certSubjectStr,",");

					String tempStr = null;

					while(st.hasMoreTokens())
					{
						tempStr = st.nextToken();

						if(tempStr != null && tempStr.length() > 0)
						{
							if(tempStr.indexOf("=") > -1)
							{
								if(!(tempStr.substring(0,tempStr.indexOf("=")).trim().equals("CN")))
								{
									continue;
								}
							}
						}
					}

				}
				// end of getSubjectX500Principal()

				// getSubjectAlternativeNames
				if(x509.getSubjectAlternativeNames() != null)
				{
					// The subject alternative names are reported as the string form of the whole
					// collection.
					certSubjectAltStr = x509.getSubjectAlternativeNames().toString();

					certSubjectAltStr.substring(2, certSubjectAltStr.length()-2);
					certSubjectAltStr = certSubjectAltStr.trim();
				}
				// end of getSubjectAlternativeNames

				// getKeyUsage
				ArrayList keyUsageList = new ArrayList();

				// The list order follows the bit positions of the X.509 KeyUsage extension, so bit
				// i of getKeyUsage() maps to entry i.
				keyUsageList.add("digitalSignature");   // 0
				keyUsageList.add("nonRepudiation");     // sometimes called content commitment.
				keyUsageList.add("keyEncipherment");
				keyUsageList.add("dataEncipherment");
				keyUsageList.add("keyAgreement");
				keyUsageList.add("keyCertSign");
				keyUsageList.add("cRLSign");
				keyUsageList.add("encipherOnly");
				keyUsageList.add("decipherOnly");

				// getKeyUsage returns null when the extension is absent, which leaves the field at
				// "-".
				boolean[] keyUsage = x509.getKeyUsage();

				if(keyUsage != null && keyUsage.length > 0)
				{
					StringBuffer keyUsageSB = new StringBuffer();

					for(int i=0; i < keyUsage.length; i++)
					{
						if(keyUsage[i])
						{
							keyUsageSB.append(keyUsageList.get(i));

							if( i < (keyUsage.length - 1))
							{
								keyUsageSB.append(", ");
							}
						}
					}

					certKeyUsageStr = keyUsageSB.toString().trim();

					if(certKeyUsageStr.indexOf(",") > -1)
					{
						certKeyUsageStr = certKeyUsageStr.substring(0,certKeyUsageStr.lastIndexOf(","));
					}
				}
				// end of getKeyUsage()

				// getExtendedKeyUsage
				List keyUsage2 = null;

				try
				{
					// A parsing failure in the extended key usage extension is only logged, and
					// the field stays "-".
					keyUsage2 = x509.getExtendedKeyUsage();
				}
				catch(Exception kse)
				{
					System.err.println("[SSLCertificate_cf][computeMeasure]:KeyStoreException : "+kse.toString());
				
				}

				if(keyUsage2 != null)
				{
					Hashtable extMap = new Hashtable();

					// Maps well-known extended key usage OIDs to readable names; an OID not in
					// this table is reported as the OID itself.
					extMap.put("1.3.6.1.4.1.311.10.3.3", "Microsoft Server Gated Crypto");
					extMap.put("1.3.6.1.5.5.7.3.1",      "TLS Web server authentication");
					extMap.put("1.3.6.1.5.5.7.3.2",      "TLS Web client authentication");
					extMap.put("1.3.6.1.5.5.7.3.3",      "Code signing");
					extMap.put("1.3.6.1.5.5.7.3.4",      "E-mail protection");
					extMap.put("1.3.6.1.5.5.7.3.5",      "IP security end system");
					extMap.put("1.3.6.1.5.5.7.3.6",      "IP security tunnel termination");
					extMap.put("1.3.6.1.5.5.7.3.7",      "IP security user");
					extMap.put("1.3.6.1.5.5.7.3.8",      "Timestamping");
					extMap.put("1.3.6.1.5.5.7.3.9",      "OCSPstamping");
					extMap.put("2.16.840.1.113730.4.1",  "Netscape Server Gated Crypto");

					StringBuffer s1 = new StringBuffer();

					for(int i = 0; i < keyUsage2.size(); i++)
					{
						String tempOID = (String)keyUsage2.get(i);

						if(tempOID != null && tempOID.length() > 0)
						{
							String tempStr = null;
							tempStr = (String)extMap.get(tempOID);

							if (tempStr == null)
							{
								tempStr = "-";
							}

							// Example: OIDs ["1.3.6.1.5.5.7.3.1", "1.2.3"] build "TLS Web server
							// authentication, 1.2.3, ", and the cut at the last comma leaves "TLS
							// Web server authentication, 1.2.3".
							if(tempStr.equals("-"))
							{
								s1.append(tempOID);
								s1.append(", ");
							}
							else
							{
								s1.append(tempStr);
								s1.append(", ");
							}
						}
					}

					certExtendedKeyUsageStr = s1.toString();

					if(certExtendedKeyUsageStr.indexOf(",") > -1)
					{
						certExtendedKeyUsageStr = certExtendedKeyUsageStr.substring(0, certExtendedKeyUsageStr.lastIndexOf(","));
					}
				}
				// end of getExtendedKeyUsage()

				// getCriticalExtensionOIDs
				Set set = x509.getCriticalExtensionOIDs();

				// Lists only critical OIDs whose extension value is present, comma-joined, with
				// the trailing comma cut, so "A,B," becomes "A,B".
				if(set != null && !set.isEmpty())
				{
					StringBuffer s1 = new StringBuffer();

					String st;

					for(Iterator<String> i = set.iterator(); i.hasNext();)
					{
						st = i.next();

						if(x509.getExtensionValue(st) != null)
						{
							s1.append(st);
							s1.append(",");
						}
					}

					certCriticalExtensionsStr = s1.toString();

					if(certCriticalExtensionsStr.indexOf(",") > -1)
					{
						certCriticalExtensionsStr = certCriticalExtensionsStr.substring(0, certCriticalExtensionsStr.lastIndexOf(","));
					}
				}
				// end of getCriticalExtensionOIDs()

			}  // end of type is x509.

			// Positions match the AIX helper row except slots 17 and 18, which hold subject and
			// subject alternative names here.
			detailsList.add(certPublicKeyStr);
			detailsList.add(certPublicKeyAlgorithmStr);
			detailsList.add(certPublicKeyFormatStr);
			detailsList.add(certTypeStr);
			detailsList.add(certVersionStr);
			detailsList.add(certValidFromStr);
			detailsList.add(certValidToStr);
			detailsList.add(certSerialNumberStr);
			detailsList.add(certSigAlgNameStr);
			detailsList.add(certSigAlgOIDStr);
			detailsList.add(certSigAlgParamsStr);
			detailsList.add(certThumbAlgorithmStr);
			detailsList.add(certThumbPrintStr);
			detailsList.add(certKeyIdentifierStr);
			detailsList.add(certCrlDPStr);
			detailsList.add(certIssuerStr);
			detailsList.add(certIssuerAltStr);
			detailsList.add(certSubjectStr);
			detailsList.add(certSubjectAltStr);
			detailsList.add(certKeyUsageStr);
			detailsList.add(certExtendedKeyUsageStr);
			detailsList.add(certCriticalExtensionsStr);

			// The row is reported under the key found in infoTable.
			addNewMeasure(infoKey,detailsList);
		}
		catch(Exception e)
		{
			// Any other failure while reading the certificate is logged, and no measure is added
			// for it.
			System.err.println("[SSLCertificate_cf][doTheWork]:Exception : "+e.toString());
			
		}
	}

	/* Looks up the file encoding for the configured OS language. */
	
	private static String getEncodingFormat()
	{
		String inputFile, NOInputFile;
		IniFile myFile, NOFile;
		String dflt = "";
		String appLng = "";
		String navLng = "";
		String cd;

		// Reads the OS language settings from one INI file and maps them to an encoding name
		// through the ENCODING_FORMAT section of a second file.
		inputFile = com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_lang_info.ini";
		myFile = new IniFile(inputFile, false);

		NOInputFile = com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_encode.ini";
		NOFile = new IniFile(NOInputFile, false);

		appLng = myFile.getValue("OS_INFO", "Primary Language Code");
		navLng = myFile.getValue("OS_INFO", "User locale");
		cd = myFile.getValue("OS_INFO", "UI Language code");

		// A missing user locale entry is treated like "-".
		if(navLng == null || navLng.equalsIgnoreCase("-"))
			navLng = "";

		if(appLng != null && appLng.length() > 0)
		{
			appLng = appLng.trim();
			if(navLng != null && navLng.length()> 0)
			{
				navLng = navLng.trim();

			}

			// With an "ENU" primary language, the user locale picks the encoding unless it is also
			// "ENU", in which case the UI language code does; any other primary language is looked
			// up directly.
			if(appLng.equalsIgnoreCase("ENU"))
			{
				if(!navLng.equalsIgnoreCase("ENU"))
				{
					dflt = NOFile.getValue("ENCODING_FORMAT", navLng);
				}
				else
				{
					dflt = NOFile.getValue("ENCODING_FORMAT", cd);
				}
			}
			else
			{
				dflt = NOFile.getValue("ENCODING_FORMAT", appLng);

			}

			// Only a non-empty value is trimmed and returned; every other outcome returns null,
			// and the helper then runs without an encoding option.
			if(dflt != null && dflt.length() > 0)
			{
				dflt = dflt.trim();
				return dflt;
			}
		}

		return null;
	}
	
	/* Replaces newlines in field values with spaces. */ 
	private String formatString(String txtVal) 
	{ 
		    // Null or empty input is returned unchanged.
		    if(txtVal!=null && txtVal.length()>0) 
    	    { 
         		if(txtVal.indexOf("\n")>-1) 
         		{  
        			String str = "\n"; 
    				StringBuffer sb = new StringBuffer(txtVal);        	   
        			int strLength = str.length(); 
        			int substringLength = txtVal.length(); 
        			int index = substringLength;
        			// Walks backwards from the end, replacing each newline with one space; since
        			// the length never changes, earlier indexes stay valid. Example: "a\nb\nc"
        			// becomes "a b c".
        			while ((index = txtVal.lastIndexOf(str, --index)) >= 0)  
        	        {
        	        	sb.replace(index, index + strLength, " ");
        	        }           	    
        	       	return sb.toString();
     	    	 }
     	     }
        	    
        	    return txtVal;
     } 
	
}
