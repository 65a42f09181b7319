package com.eg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class describes a manager object which is part of the eg_managers.ini 
 * file.
 * The data members of this class match a comma separated line describing
 * a manager.
 */

public  class EgManagerObject implements Serializable
{
    /**
     * Fields follow the comma-separated order produced by toString and read by getManagerObject.
     */
    private String managerIP 				= null;
    private String managerPort 			= null;
    private boolean isAuthenticationRequired 	= false;
    
    /*
     * Private Boolean to indicate whether to use high security mode or not
     */
    private boolean highSecurity = false;

    /**
     * These flags are written to the properties file as the strings "true" or "false".
     */
    private boolean isProxySet 	= false;
    private boolean isSSL 		= false;
    private boolean isEncryptionRequired = false;

    /**
     * This is the URL used to connect to the manager's servlets.
     */
    private String url = null;

    /**
     * This is the proxy host name.
     */
    private String proxyHost = null;

    /**
     * This is the proxy host port.
     */
    private String proxyPort = null;

    /**
     * This is the username for the proxy server.
     */
    private String proxyUserName = null;

    /**
     * This is the password for the proxy server.
     */
    private String proxyPassword = null;

    /**
     * This is the IP address of the manager to which the agent is currently
     * talking to.
     */
    private String currentManagerIP = "none";

    /**
     * This is the Port  of the manager to which the agent is currently
     * talking to.
     */
    private String currentManagerPort = "none";
	// Lock serializing file copies
	public static String canSave = new String("Sync");
    
  /* ********************************************************************************
   * Constructor
   * ********************************************************************************/
  /**
   * Constructor that takes a manager IP address, proxy password and proxy username.
   */
  
  
  
  public EgManagerObject(String ip, boolean isAuthenticationRequired,boolean isHighSecurity	, boolean isProxySet,
		     boolean isSSL, boolean isEncryptionRequired, String url, String proxyHost,
		     String proxyPort, String proxyUserName, String proxyPassword)
  {
    this.managerIP = ip;
    // The current manager starts as the configured one. Only setCurrentManagerIP changes the IP
    // afterwards.
    this.currentManagerIP = managerIP;
    
    this.isAuthenticationRequired = isAuthenticationRequired;
    
    this.highSecurity = isHighSecurity;
   
    this.isProxySet = isProxySet;
    this.isSSL = isSSL;
    this.isEncryptionRequired = isEncryptionRequired;
    this.url = url;
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
    this.proxyUserName = proxyUserName;
    this.proxyPassword = proxyPassword;
    
    this.managerPort = url.substring (url.lastIndexOf (":")+1, url.indexOf ("/final"));
    
    // The current port copies the configured port. No setter changes it later.
    this.currentManagerPort = managerPort;
    
  } // Constructor

 /**
  * Method that sets high security obj
  */

  public void setHighSecurity (boolean highSecurity)
  {
	  this.highSecurity = highSecurity;
  }
  
  /**
   * Method that returns high security obj
   */
  
  public boolean isHighSecurity()
  {
	  return highSecurity;
  }
  /**
  * Method that sets manager IP addresses
  */

  public void setManagerIp(String ip)
  {
    // Only the configured IP changes here. currentManagerIP and the stored URL keep their old
    // values.
    managerIP = ip;
  }

  /**
  * Method that returns manager IP address
  */

  public String getManagerIP()
  {
    return managerIP;
  }

  /**
  * Method that returns manager port number
  */

  public String getManagerPort()
  {
    return managerPort;
  }

  /**
   * This method checks to see whether authentication is required to
   * connect to this manager.
   *
   * @return boolean - true if authentication is required for this manager
   */
  public boolean isAuthenticationRequired ()
  {
    return isAuthenticationRequired;
  }
  
  /**
   * This method is used to set whether authentication is required to
   * connect to this manager.
   *
   */
  public void setAuthenticationRequired (boolean isAuthenticationRequired)
  {
    this.isAuthenticationRequired = isAuthenticationRequired;
  }
  
  /**
   * This method checks to see whether proxy is set to
   * connect to this manager.
   *
   * @return boolean - true if proxy settings are available for this manager
   */
  public boolean isProxySet ()
  {
    return isProxySet;
  }

  /**
   * This method sets whether proxy is to be used to connect to this manager.
   *
   * @param isProxySet - true if a proxy is to be set
   */
  public void setProxy (boolean isProxySet)
  {
    this.isProxySet = isProxySet;
  }

  /**
   * This method checks to see whether the manager uses SSL
   *
   * @return boolean - true if SSL is used
   */
  public boolean isSSL ()
  {
    return isSSL;
  }

  /**
   * This method checks to see whether encryption is required for this manager
   *
   * @return boolean - true if encryption is required for this manager
   */
  public boolean isEncryptionRequired ()
  {
    return isEncryptionRequired;
  }

  /**
   * This method is used to set whether encryption is required for this manager
   *
   * @param isEncryptionRequired - Encrypt connection with manager if true
   */
  public void setEncryptionRequired (boolean isEncryptionRequired)
  {
    this.isEncryptionRequired = isEncryptionRequired;
  }

  /**
   * This method returns the URL used to connect to the managers'
   * servlets.
   *
   * @return String - URL
   */
  public String getURL ()
  {
    return url;
  }

  /**
   * This method is used to determine the proxy host name.
   *
   * @return String - Proxy host name
   */
  public String getProxyHost ()
  {
    return proxyHost;
  }

  /**
   * This method is used to set the proxy host name.
   *
   * @param proxyHost - Proxy host name
   */
  public void setProxyHost (String proxyHost)
  {
    this.proxyHost = proxyHost;
  }

  /**
   * This method is used to determine the proxy server's port number.
   *
   * @return String - Port number for proxy server
   */
  public String getProxyPort ()
  {
    return proxyPort;
  }

  /**
   * This method is used to set the proxy server's port number
   *
   * @param proxyPort - Port number for proxy server
   */
  public void setProxyPort (String proxyPort)
  {
    this.proxyPort = proxyPort;
  }

  /**
   * This method is used to get the username for the proxy server
   *
   * @return String - Username for the proxy server
   */
  public String getProxyUserName ()
  {
    return proxyUserName;
  }

  /**
   * This method is used to set the username for the proxy server.
   *
   * @param proxyUserName - Username for the proxy server.
   */
  public void setProxyUserName (String proxyUserName)
  {
    this.proxyUserName = proxyUserName;
  }

  /**
   * This method is used to get the password for the proxy server.
   *
   * @return String - Password for the proxy server
   */
  public String getProxyPassword ()
  {
    return proxyPassword;
  }

  /**
   * This method is used to set the password for the proxy server
   *
   * @param proxyPassword - Password for the proxy server
   */
  public void setProxyPassword (String proxyPassword)
  {
    this.proxyPassword = proxyPassword;
  }
  
  public String getCurrentManagerIP ()
  {
    return currentManagerIP;
  }
  
  public String getCurrentManagerPort()
  {
    return currentManagerPort;
  }

  /**
   * Written to the properties file as ManagerIP by both store methods.
   */
  public void setCurrentManagerIP (String ip)
  {
    currentManagerIP = ip;
  }

  /**
   * This method takes a comma seperated string representing a manager as an input
   * and parses through and creates a manager object and returns it.
   *
   * @param manager - Comma seperated string representing a manager object
   * @return EgManagerObject - a EgManagerObject representation of the manager parameter.
   */
  public static EgManagerObject getManagerObject(String manager)
  {
    // Returns null for null or empty input, and for any line with fewer than 11 comma-separated
    // fields.
    if (manager != null && !manager.equals(""))
    {
 	  String retVal = "";

	  String ip = "";
	  String port = "";
	  boolean isAuthenticationRequired = false;
	  String isAuthenticationStringVal = "";
	  boolean highSecurity = false;
	  String  highSecurityVal = "";
	  boolean isProxySet = false;
	  String  isProxySetVal = "";
	  boolean isSSL = false;
	  String  isSSLVal = "";
	  boolean isEncryptionRequired = false;
	  String  isEncryptionRequiredVal = "";
	  String url = "";
	  String proxyHost = "";
	  String proxyPort = "";
	  String proxyUserName = "";
	  String proxyPassword = "";
    			

	  // StringTokenizer skips empty fields. A line like "a,,b" gives two tokens, so an empty field
	  // shifts every later value left. Fields beyond the eleventh are ignored.
	  StringTokenizer st = new StringTokenizer(manager, ",");
				

	  if (st.countTokens() >= 11)
	  {  // new set
		ip = st.nextToken();
		isAuthenticationStringVal = st.nextToken();
            
	    // A flag is true only for a case-insensitive "true". Any other text gives false.
	    if (isAuthenticationStringVal != null &&
	    		isAuthenticationStringVal.equalsIgnoreCase("true"))
	      isAuthenticationRequired = true;
        
        highSecurityVal = st.nextToken();
	    if (highSecurityVal != null && highSecurityVal.equalsIgnoreCase("true"))
	      highSecurity = true;
                
	    isProxySetVal = st.nextToken();
	    if (isProxySetVal != null &&
	    		isProxySetVal.equalsIgnoreCase("true"))
	  	      isProxySet = true;
        
	    isSSLVal = st.nextToken();
	    if (isSSLVal != null &&
	    		isSSLVal.equalsIgnoreCase("true"))
	  	      isSSL = true;
        
	    isEncryptionRequiredVal = st.nextToken();
        
	    if (isEncryptionRequiredVal != null &&
	    		isEncryptionRequiredVal.equalsIgnoreCase("true"))
	  	      isEncryptionRequired = true;
            
	    // The URL must contain no commas, because it is one token. It must also satisfy the
	    // constructor's ":" and "/final" parsing.
	    url = st.nextToken();
	    proxyHost = st.nextToken();
	    proxyPort = st.nextToken();
	    proxyUserName = st.nextToken();
	    proxyPassword = st.nextToken();
	  }
	  else 
		  return null;
        
      // Field order must match toString so that a line written by one is read back by the other.
      return (new EgManagerObject(ip, isAuthenticationRequired, highSecurity, isProxySet, isSSL,
		     isEncryptionRequired, url, proxyHost, proxyPort, proxyUserName, proxyPassword));
   	}

    return null;
  } // getManagerObject

  /**
   * This method returns a string representation of the manager.
   * @return String - Manager information in a comma
   * 			    seperated String.
   */
  public String toString ()
  {
     	// A null field is written as the text "null", which getManagerObject reads back as a
     	// literal string.
     	return new StringBuffer()
		              .append(managerIP).append(",")
                      .append(isAuthenticationRequired).append(",")
		              .append(highSecurity).append(",")
		              .append(isProxySet).append(",")
		              .append(isSSL).append(",")
                      .append(isEncryptionRequired).append(",")
		              .append(url).append(",")
		              .append(proxyHost).append(",")
		              .append(proxyPort).append(",")
		              .append(proxyUserName).append(",")
		              .append(proxyPassword).toString();
  } // toString 
 
 /**
  * Stores manager information in a standard .ini file format
  * @param filename Name of file to store information to.
  */
 public void storeEgManagerIniFile(String filename) {
    // Writes only this object's values and replaces any existing content of the file. The
    // HighSecurity flag is not written here.
    Properties egManagerProps = new Properties();
    // The current IP and port are saved, not the configured ones.
    egManagerProps.put("ManagerIP", getCurrentManagerIP());
    egManagerProps.put("ManagerPort", getCurrentManagerPort());
    egManagerProps.put("url", url);
    egManagerProps.put("proxyHost", proxyHost);
    egManagerProps.put("proxyPort", proxyPort);
    egManagerProps.put("proxyUserName", proxyUserName);
    egManagerProps.put("proxyPassword", proxyPassword);
    if (isAuthenticationRequired()) {
      egManagerProps.put("IsAuthenticationRequired", "true");
    } else {
      egManagerProps.put("IsAuthenticationRequired", "false");
    }
    if (isProxySet()) {
      egManagerProps.put("ProxySet", "true");
    } else {
      egManagerProps.put("ProxySet", "false");
    }
    if (isSSL()) {
      egManagerProps.put("isSSL", "true");
    } else {
      egManagerProps.put("isSSL", "false");
    }
    // Failures are swallowed. The caller gets no signal that the file was not written.
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(new File (filename));
      egManagerProps.store (fos, null);
      fos.close();
      fos = null;
    }
    catch (Exception ex) {
      // fos may still be null if opening failed. That NullPointerException is absorbed by the
      // inner catch.
      try {fos.close();} catch (Exception e) {}
      fos = null;
    }
  } // storeEgManagerIniFile
 /**
  * Stores manager information into a standard .ini file format, keeping
  * the other properties already in the file
  */

public void writeIniFile(String fileName) {
    try {
      // Existing keys are kept and only the keys below are overwritten. A missing or unreadable
      // file starts a fresh set.
      Properties managerProperties = loadEgManagerIniFile(fileName);
      // If manager properties do not exist, create a new properties
      // object to hold manager properties.
      if (managerProperties == null) {
        managerProperties = new Properties();
      }
      //Write or rewrite each manager property
      managerProperties.setProperty ("ManagerIP", getCurrentManagerIP());
      managerProperties.setProperty ("ManagerPort", getCurrentManagerPort());
      managerProperties.setProperty ("url", url);
      managerProperties.setProperty ("proxyHost", proxyHost);
      managerProperties.setProperty ("proxyPort", proxyPort);
      managerProperties.setProperty ("proxyUserName", proxyUserName);
      managerProperties.setProperty ("proxyPassword", proxyPassword);

      // Write or rewrite proxy server and secure connection
      //properties.
      if (isProxySet()) {
        managerProperties.setProperty ("ProxySet", "true");
      } else {
        managerProperties.setProperty ("ProxySet", "false");
      }
      if (isSSL()){
        managerProperties.setProperty ("isSSL", "true");
      } else {
        managerProperties.setProperty ("isSSL", "false");
      }
      //Add new and rewrite existing security properties
      if (isAuthenticationRequired()) {
        // The key spelling here is "isAuthenticationRequired". The other store method uses
        // "IsAuthenticationRequired", so a file written by both can hold both keys.
        managerProperties.setProperty("isAuthenticationRequired", "true");  
      } else {
    	managerProperties.setProperty ("isAuthenticationRequired", "false");
      }
      if (isHighSecurity()) {
        managerProperties.setProperty("HighSecurity", "true");  
      } else {
        managerProperties.setProperty("HighSecurity", "false");
      }
      
      // The static store method replaces the whole file with the merged properties.
      storeEgManagerIniFile(managerProperties, fileName);
      managerProperties = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

/**
 * This method loads in the manager information held in standard format.
 * @return Returns the manager information as a properties object, or null
 * if the file name is empty or the file does not exist.
 */
public static synchronized Properties loadEgManagerIniFile (String managerFilename)
  {
	// Synchronized on the class, so a load never interleaves with the static store method.
	if (managerFilename == null)
	  return null;
	if (managerFilename.equals(""))
	  return null;
    Properties managerInfoProps = new Properties();
    File managerIniFile = null;
    FileInputStream fis = null;
    try {
      managerIniFile = new File(managerFilename);
      // A missing file gives null. An IOException while reading gives whatever was loaded before
      // the error, possibly an empty set.
      if (!managerIniFile.exists()) {
        return null;
      }
      fis = new FileInputStream(managerIniFile);
      //Load the manager properties.
      managerInfoProps.load (fis);
      fis.close();
      fis = null;
    } catch (IOException ex) {
      ex.printStackTrace();
      try {fis.close();} catch (Exception e) {}
      fis = null;
    }
  	// The caller receives a copy.
  	Properties returnedManagerProps = (Properties)managerInfoProps.clone();
  	managerInfoProps = null;
    return returnedManagerProps;
  }

  /**
   * This method writes standard information of a manager using a
   * properties file object and a filename as arguments.
   */
  public static synchronized void storeEgManagerIniFile(Properties p, String fileName)
  {
    FileOutputStream fos = null;
    try 
    {
      fos = new FileOutputStream(new File (fileName));
      p.store(fos, null);
      fos.close();
      fos = null;
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      try {fos.close();} catch (Exception ex) {}
      fos = null;
    }
  }
  
	/**
	 * <p>Copies the content of an input file to another file
	 * @param oldFileName Input file's path and name
	 * @param newFileName Target file's path and name
	 * @return boolean The function returns <code>true</code> if the files were
	 * copied successfully. Otherwise <code>false</code> is returned.
	 */
	public static boolean fileCopy (
		String oldFileName,
		String newFileName)
	{
		java.io.BufferedReader br = null;
		java.io.PrintWriter pw = null;
		
		// Serialize copies with other users of the canSave lock
		synchronized(canSave) {
			try
			{
				// The copy works line by line with the platform default charset. Line endings
				// become the platform's. A final line without a newline gains one. Binary content
				// is not preserved.
				br = new java.io.BufferedReader(
									  new java.io.InputStreamReader(
													  new java.io
														  .FileInputStream(
															  oldFileName)));
	
				pw = new java.io.PrintWriter(
								 new java.io.OutputStreamWriter(
									  new java.io.FileOutputStream(newFileName)));
	
				String line = null;
	
				while ((line = br.readLine()) != null)
					pw.println(line);
	
				br.close();
				pw.close();
				if (pw.checkError())
					return false;
				br = null;
				pw = null;
	
				return true;
			}
			catch (Exception e)
			{
				// Either stream may be null if it was never opened. The inner catches absorb that.
				try {pw.close();} catch (Exception ex) {}
				try {br.close();} catch (Exception ex) {}
				
				return false;
			}
		}
	} // fileCopy
  
	/**
	* Rename a file
	* the rename operation may fail;
	* if the rename fails, this function copies the content of the
	* old file to the new file, delete the old file and return true
	* otherwise it returns false
	* @param oldFileName The full path of the file to be renamed
	* @param newFileName The new name of the file
	* @return boolean The function returns <code>true</code> if the file was
	* renamed successfully. Otherwise <code>false</code> is returned.
	*/
	public static boolean fileRename(String oldFileName, String newFileName)
	{
		java.io.File oldFile = new java.io.File (oldFileName);
		java.io.File newFile = new java.io.File (newFileName);
		// renameTo can fail, for example across file systems or when the target exists. A
		// copy-and-delete is then attempted.
		boolean retVal = oldFile.renameTo (newFile);
	
		if (!retVal)
		{	
			if (fileCopy (oldFileName, newFileName))
			{
				oldFile = new java.io.File (oldFileName);
				// The delete result is not checked, so true can be returned while the old file
				// remains.
				oldFile.delete();
	
				return true;
			}
			
			return false;
		} // if
	
		return retVal;
	} // fileRename
 } // EgManagerObject
