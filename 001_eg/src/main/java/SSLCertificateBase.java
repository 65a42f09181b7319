/*
 * Parses the shared test parameters into the target structures that SSLCertValidityTest reads, and
 * installs process-wide HTTPS defaults. The constructor fills three structures: targets, with
 * {type, target} pairs for in-process checks; infoTable, with display labels keyed by
 * "type:target"; and targetTable, with keystore, certificate and URL lists for the external
 * helper. It then sets the default SSL socket factory and hostname verifier for
 * HttpsURLConnection. The static helpers unwrap X.509 extensions with Bouncy Castle, collect CRL
 * distribution point URLs, and render certificate digests as spaced lowercase hex.
 */
import com.sun.net.ssl.HttpsURLConnection;
import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERString;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;

public class SSLCertificateBase extends GenericTest 
{

	/**
	 * A millisecond count kept as a string; the constructor overwrites it from the "timeout"
	 * parameter.
	 */
	protected String timeout = "60000";//milliseconds
	/**
	 * Each element is a String[2]: either "certificate" and a file path, or a host and a port
	 * string.
	 */
	protected ArrayList targets = new ArrayList() ;
	/**
	 * Keys are "type:target" as built from targets, and each value is the label used when a
	 * measure is recorded.
	 */
	protected Hashtable infoTable = new Hashtable() ; // Stores target values and corresponding info.

	/**
	 * Passed whole to the external helper. "KeyStoreFile" maps to [file, password, type],
	 * "certificates" to file paths, and "URLs" to "host:port" strings. Each key is present only
	 * when its list is non-empty.
	 */
	protected Hashtable targetTable = new Hashtable() ;

	/**
	 * Assigned lazily by SSLCertValidityTest and reused across passes.
	 */
	protected KeyStore ks = null;
	/**
	 * These flags record which kinds of target were configured; when all three are false, the
	 * default host and port become the only target.
	 */
	private boolean hasKeyStore = false ;
    private boolean hasCertificate = false ;
    private boolean hasURL = false ;
    
	public SSLCertificateBase(String[] params) 
	{
		super(params) ;

		// The parameter is in seconds; appending "000" turns "30" into "30000" milliseconds.
		timeout = getValueForParam("timeout");

		if ( timeout == null ) timeout = "60000" ;
		else 
			timeout = timeout + "000";			

		String targetStr = getValueForParam("targets");
		String targetFiles = getValueForParam("targetFiles") ;

        String storeType = getValueForParam("keystore_type"); //For eg "JKS";
        String storeFile = getValueForParam("keystore_file"); //For eg "/root/.keystore";
        String storePwd = getValueForParam("keystore_password");

        // The keystore is recorded only when both file and password are given and neither is
        // "none"; the type is not checked and may be null.
        if(!(storeFile==null || storePwd==null || storeFile.equalsIgnoreCase("none") || storePwd.equalsIgnoreCase("none")  ) ) { 
            hasKeyStore = true ;
            ArrayList tempArrayList = new ArrayList() ; 
            tempArrayList.add(storeFile);
            tempArrayList.add(storePwd);
            tempArrayList.add(storeType);
            targetTable.put("KeyStoreFile", tempArrayList);
        }

        if( targetFiles == null || targetFiles.equalsIgnoreCase("none") ) {
        } else {
            hasCertificate = true ;
            // Target files are specified.
            StringTokenizer st = new StringTokenizer(targetFiles, ",") ;
            ArrayList certificateList = new ArrayList() ;

            String target  = null ;

            while( st.hasMoreTokens() ) {
                target = st.nextToken().trim() ;
                String[] tempTarget = new String[2];
			    tempTarget[0]  = "certificate" ; //Used for differentiation
			    tempTarget[1]  = target ;

                targets.add(tempTarget) ;

                certificateList.add(target) ;

                infoTable.put(tempTarget[0] + ":" + tempTarget[1], target) ;
            }

            if( certificateList.size() > 0 ) targetTable.put("certificates", certificateList) ;

        }

		if( targetStr == null || targetStr.equalsIgnoreCase("none")) {
        } else { //Target has been specified
			// targetHost is not required here.
			StringTokenizer st2 = new StringTokenizer(targetStr,",") ;
			String tempHost = null ;
			String tempPort = null ;

            ArrayList tempListCert = new ArrayList() ;
            ArrayList tempListURL = new ArrayList() ;

			while( st2.hasMoreTokens() ) { 
				String oneTarget = st2.nextToken().trim() ;
                // Either capitalisation of the prefix marks a file, and the path is everything
                // after the first colon, so "certificate:/etc/a.pem" becomes "/etc/a.pem".
                if( (oneTarget.indexOf("certificate:") > -1) || (oneTarget.indexOf("Certificate:") > -1) ){

                    hasCertificate = true ;
                    // Fully qualified certificate name present. 
                    // Remove the string certificate.
                    String correctString = oneTarget.substring(oneTarget.indexOf(":")+1) ;
                    String[] tempTarget = new String[2];
                    tempTarget[0] = "certificate" ;
                    tempTarget[1] = correctString ;

                    targets.add(tempTarget) ;
                    tempListCert.add(correctString) ;        
                    infoTable.put( tempTarget[0] + ":" + tempTarget[1], correctString ) ;

                } else {

                    hasURL = true ;
               
                    //Store the URL.
                
                    // Port number is present in the target.
          			int colon = oneTarget.lastIndexOf(":") ;
                    if(colon>=0) {
					    tempHost = (oneTarget.substring(0,colon)).trim();
					    tempPort = (oneTarget.substring(colon+1));
	 
				        if((tempHost.startsWith("https") && tempHost.length()==5) ) {
		 
					        //Parse the string
					        tempHost = oneTarget.substring(8);
					        tempPort = "443" ;
				        } else if( tempHost.startsWith("https") && tempHost.length()>5) {
	      				    tempHost = tempHost.substring(8);
			            } 

			            String[] tempTarget = new String[2];
                        tempTarget[0]  = tempHost ;
                        tempTarget[1]  = tempPort ;

                        targets.add(tempTarget) ;
                        tempListURL.add( tempHost + ":" + tempPort );
                        infoTable.put( tempTarget[0] + ":" + tempTarget[1], oneTarget) ;
                    
                    } else{ 

                      	// A token with no colon is treated as a bare host on port 443.
                      	String[] tempTarget = new String[2];
                        tempTarget[0]  = oneTarget ;
                        tempTarget[1]  = "443" ;

                        targets.add(tempTarget) ;
                        tempListURL.add( oneTarget + ":443" );
                        infoTable.put( tempTarget[0] + ":" + tempTarget[1], oneTarget) ;
                    }
                }

			}

            // Certificate paths from "targets" are appended to any list already built from
            // "targetFiles".
            if( tempListCert.size() > 0 ){
                if( targetTable.containsKey("certificates") ) {
                    ArrayList tempListTemp = (ArrayList)targetTable.get("certificates") ;
                    tempListTemp.addAll(tempListCert) ;
                    targetTable.put("certificates", tempListTemp);
                } else {
                    targetTable.put("certificates", tempListCert) ;
                }
            }

            if( tempListURL.size() > 0 ) {
                targetTable.put("URLs", tempListURL) ;
            }

       
		}

		// When no keystore, file or URL is configured, the inherited targetHost and portNo form
		// the single target, and no infoTable label is added for it.
		if(!(hasKeyStore || hasCertificate || hasURL) ) {
			
			String tempTarget[] = new String[2];
            tempTarget[0]  = targetHost ;
            tempTarget[1]  = portNo ;

			targets.add(tempTarget) ;

			System.out.println("[" + entity + "] is configured with default parameters alone !!!" ) ;
		}

		try 
		{
			//Set the Protocol Handler property
            String javaVersion = System.getProperty("java.version") ;
            // The comparison is lexicographic, so "1.7.0_80" and "1.8.0" both set the protocol
            // list while "1.6.0" does not.
            if ( javaVersion != null && javaVersion.compareTo("1.7") > 0 ) {
            	
                System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2,SSLv2Hello") ;
            }

			Security.addProvider(new com.sun.net.ssl.internal.ssl.Provider());

			System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");

			// The context is built with MyX509TrustManager as its only trust manager and a null
			// key manager array.
			MyX509TrustManager xtm = new MyX509TrustManager();

			KeyManager km[] = null;

			TrustManager tm[] = {xtm};

			SSLContext context = SSLContext.getInstance("SSL");

			context.init(km, tm, new SecureRandom());

			// These defaults are static, so every new instance replaces them, and they apply to
			// the sockets that doTheWork opens through getDefaultSSLSocketFactory. If any step
			// above throws, the failure is only printed and the previous defaults stay in place.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

			HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
		} catch (Exception e) {

			System.err.println("[SSLCertificateBase][SSLCertificateBase]: " + e.toString());
		}
	}

	/**
	 * The extension value is a DER octet string whose contents are the encoded
	 * AuthorityKeyIdentifier sequence, so it is decoded twice. Returns null when the certificate
	 * lacks the extension.
	 */
	protected static byte[] getAuthorityKeyId(X509Certificate cert) throws IOException
	{
		byte[] extensionValue = cert.getExtensionValue(X509Extensions.AuthorityKeyIdentifier.getId());

		if (extensionValue == null) return null;

		DEROctetString oct = (DEROctetString)(new ASN1InputStream(new ByteArrayInputStream(extensionValue)).readObject());

		AuthorityKeyIdentifier keyids = new AuthorityKeyIdentifier((ASN1Sequence)new ASN1InputStream(new ByteArrayInputStream(oct.getOctets())).readObject());

		return keyids.getKeyIdentifier();
	}

	/**
	 * Decodes the whole certificate with Bouncy Castle and, for the CRL distribution points
	 * extension, collects every name tagged as a URI. Returns an empty list when there are no
	 * extensions or no such names. An exception is printed and stops the scan, but the URLs found
	 * before it are kept.
	 */
	protected static ArrayList getCrlDistributionPoint(X509Certificate cert) throws CertificateParsingException 
	{
		ArrayList urlList = new ArrayList() ;

		try 
		{
			ASN1Sequence obj = (ASN1Sequence)new ASN1InputStream(cert.getEncoded()).readObject();
            X509CertificateStructure x509cert = new X509CertificateStructure(obj);

			X509Extensions extensions = x509cert.getTBSCertificate().getExtensions();

			if (extensions != null) 
			{
				Enumeration e = extensions.oids();

				while (e.hasMoreElements()) 
				{
					DERObjectIdentifier oid = (DERObjectIdentifier)e.nextElement();

					X509Extension ext = extensions.getExtension(oid);

					ASN1OctetString value = ext.getValue();

					ASN1OctetString oct = value;

					ASN1InputStream         seq = new ASN1InputStream(new ByteArrayInputStream(oct.getOctets()));

					if (oid.equals(X509Extensions.CRLDistributionPoints)) 
					{
						CRLDistPoint distPoint = CRLDistPoint.getInstance(seq.readObject());
						DistributionPoint[] distPoints = distPoint.getDistributionPoints();

						for (int i = 0; i != distPoints.length; i++) 
						{
							DistributionPoint dp = distPoints[i];
							dp.getDistributionPoint();
							DistributionPointName distributionPointName = dp.getDistributionPoint();
							// The cast succeeds only for a full-name distribution point; any other
							// form throws, and the catch below ends the scan.
							GeneralNames eNames = (GeneralNames)distributionPointName.getName();
							GeneralName[] genNames = eNames.getNames();

							for (int j = 0; j < genNames.length; j++) 
							{
								if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) 
								{
									String url = ((DERString)genNames[j].getName()).getString();
									urlList.add(url);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

			System.err.println("[SSLCertificateBase][getCrlDistributionPoint]: " + e.toString());
		}

		return urlList;
	}

	/**
	 * Uses the same two-level unwrapping as getAuthorityKeyId, but returns the inner decoded
	 * object for any extension OID, or null if the certificate lacks that extension.
	 */
	protected static DERObject getExtensionValue(X509Certificate cert, String oid) throws IOException
	{
		byte[] bytes = cert.getExtensionValue(oid);

		if (bytes == null) return null;

		ASN1InputStream aIn = new ASN1InputStream(new ByteArrayInputStream(bytes));

		ASN1OctetString octs = (ASN1OctetString) aIn.readObject();

		aIn = new ASN1InputStream(new ByteArrayInputStream(octs.getOctets()));

		return aIn.readObject();
	}

	/**
	 * names must be an implicitly tagged sequence. The contents of its first element are read as
	 * an implicitly tagged octet string and converted with the platform default charset. Returns
	 * null for an empty sequence.
	 */
	protected static String getStringFromGeneralNames(DERObject names) 
	{
		ASN1Sequence seq = ASN1Sequence.getInstance((ASN1TaggedObject)names, false);

		if (seq.size() == 0) return null;

		DERTaggedObject taggedObject = (DERTaggedObject) seq.getObjectAt(0);

		return new String(ASN1OctetString.getInstance(taggedObject, false).getOctets());
	}

	/**
	 * The algorithm is whatever md was created for, and any bytes already fed into md are
	 * included. digest() resets md, so the same instance can be passed for the next certificate.
	 */
	protected static String getThumbPrint(X509Certificate cert, MessageDigest md) throws NoSuchAlgorithmException, CertificateEncodingException
	{
		md.update(cert.getEncoded());
		byte[] digest = md.digest();

		if (digest != null) return hexify(digest);

		return null;
	}

	/**
	 * Each byte becomes two lowercase hex digits followed by a space, so {0x0f, (byte)0xA5} gives
	 * "0f a5 " with a trailing space. A null input gives null, and an empty array gives "".
	 */
	protected static String hexify(byte bytes[]) 
	{
		StringBuffer buf = null;

		if (bytes != null) 
		{
			char[] hexDigits = {'0', '1', '2', '3', '4', '5',
				'6', '7', '8', '9', 'a', 'b',
				'c', 'd', 'e', 'f'};

			buf = new StringBuffer(bytes.length * 2);

			for (int i = 0; i < bytes.length; ++i) 
			{
				// Masking before the shift removes the sign extension of negative bytes:
				// (byte)0xA5 is -91, -91 & 0xf0 is 0xa0, and shifting gives 10, which maps to 'a'.
				buf.append(hexDigits[(bytes[i] & 0xf0) >> 4]);

				buf.append(hexDigits[bytes[i] & 0x0f]);

				buf.append(" ");
			}
		}

		return buf == null ? null : buf.toString();
	}
}
