/*
 * Keeps a local directory of corrective scripts for this agent's OS in step with the manager over
 * HTTP POST. downloadCorrectiveScript fetches one script on request. downloadRecentScripts asks
 * the manager for its current name-to-timestamp list, deletes local scripts the manager no longer
 * lists and re-fetches any script with a newer timestamp. Every received script passes through
 * getFile, which parses a name, timestamp and size header, writes the bytes under
 * bin/AutoCorrect/<AgentOS>, checks the size, records the timestamp in CorrectiveScriptsList.ini
 * and, for #! scripts, converts line endings and sets the execute bit. The ini file and the static
 * scriptsList map are shared by all instances, and syncVector serialises the ini rewrites done
 * during downloads and deletions.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import compat.misc.BASE64Encoder;

public class EgCorrectiveScriptDownloader 
{
	/**
	 * AgentOS value from the counter ini; it selects the per-OS script subdirectory and is sent in
	 * every request.
	 */
	private String agentOS=null;
	/**
	 * Built once in the constructor and used only by downloadCorrectiveScript; the other two
	 * requests rebuild the URL each time through getUrlString.
	 */
	private String urlString=null;
	private String egInstallDir=null;
	/**
	 * Filled from EgMainAgent only when both a proxy and authentication are configured; otherwise
	 * both stay null.
	 */
	private String proxyUserName = null;
	private String proxyPassword = null;
	private static String fileSeparator = System.getProperty("file.separator");
	private boolean highSecurity=false;
	private boolean useProxy = false;
	private boolean isAuthenticationRequired = false;
    private static String sync = new String("sync");
    private String absolutePathOfErrorLog=null;
    /**
     * Maps script file name to timestamp string; it is static, so every instance sees the same
     * map. loadCorrectiveScriptsList only adds or overwrites entries, so deleteFile removes
     * entries itself.
     */
    private static Hashtable scriptsList=new Hashtable();
    /**
     * Serves only as the lock for downloadRecentScripts, so sync passes do not overlap, even
     * across instances.
     */
    private static String scriptDownloadInProgress = "";
	/**
	 * Lock object only: guards the ini rewrites and the writing of a downloaded script file across
	 * all instances.
	 */
	private static Vector syncVector = new Vector();
    
	/**
	 * Reads settings from the counter ini and from EgMainAgent, then fills scriptsList from disk.
	 * EgInstallDir must be present in the ini, or the endsWith call below throws.
	 */
	public EgCorrectiveScriptDownloader()
	{
		Properties properties = EgCheckAgent.loadEgCounterIniFile();
		agentOS = properties.getProperty("AgentOS");
		
		String isAuth = new Boolean(EgMainAgent.isAuthenticationRequired).toString();
		if(isAuth!=null && isAuth.equalsIgnoreCase("true")) {
			isAuthenticationRequired=true;;
		}
		
		egInstallDir = properties.getProperty("EgInstallDir");
		String Wtemp = properties.getProperty("HighSecurity");
		
		if(Wtemp!=null && Wtemp.equalsIgnoreCase("true")) 
			highSecurity=true;
		
		String pSet = new Boolean(EgMainAgent.isProxySet).toString();
		if(pSet!=null && pSet.equalsIgnoreCase("true")) {
			useProxy = true;
			if(isAuthenticationRequired){
				proxyUserName = EgMainAgent.proxyUsername;
				proxyPassword = EgMainAgent.proxyPassword;
			}
		}
		
		urlString = getUrlString();
		// Guarantees a trailing separator so later paths can append directly, e.g. /opt/eg becomes
		// /opt/eg/ and the log path becomes /opt/eg/agent/logs/error_log.
		egInstallDir=egInstallDir.endsWith(fileSeparator)?egInstallDir:egInstallDir+fileSeparator;
		absolutePathOfErrorLog=egInstallDir+"agent"+fileSeparator+"logs"+fileSeparator+"error_log";
		loadCorrectiveScriptsList();
	}
	
	private String getUrlString() 
	{
		String urlStr = EgMainAgent.urlString;
		if(urlStr == null || urlStr.trim().length() == 0) 
			urlStr = EgInstallInfo.urlPrefix+"//"+EgMainAgent.mgrIp+":"+EgMainAgent.port+EgConfigInfo.egMgrUrl;
			
		if(!urlStr.endsWith("/"))
			urlStr += "/";
		urlStr += "com.eg.CorrectiveScriptRenderer";
		
		return urlStr;
	}
	
	/**
	 * Copies every entry of the ini file into scriptsList; entries already in the map but no
	 * longer in the file are left in place.
	 */
	private void loadCorrectiveScriptsList()
	{
		Properties correctiveScriptsProperties = getCorrectiveScriptsList();
		Enumeration fileNamesEnum = correctiveScriptsProperties.propertyNames();
		while(fileNamesEnum.hasMoreElements())
		{
			String fileName = (String)fileNamesEnum.nextElement();
			String timeStamp = correctiveScriptsProperties.getProperty(fileName);
			scriptsList.put(fileName, timeStamp);
		}
	}
	
	/**
	 * Loads CorrectiveScriptsList.ini, creating an empty file first so a fresh install yields
	 * empty Properties. On an I/O failure the error is logged and whatever was loaded is returned,
	 * never null.
	 */
	private Properties getCorrectiveScriptsList()
	{
		String scriptsIniPath = egInstallDir+fileSeparator+"agent"+fileSeparator+"config"+fileSeparator+"CorrectiveScriptsList.ini";
		Properties correctiveScriptsProperties=new Properties();
		FileInputStream fis=null;
		
		try
		{
			File scriptsIniFile = new File(scriptsIniPath);
			if(!scriptsIniFile.exists())
			{
				scriptsIniFile.createNewFile();
			}
			
			fis=new FileInputStream(scriptsIniFile);
			correctiveScriptsProperties.load(fis);
			fis.close();
			fis=null;
		}
		catch (IOException e)
		{
			logToErrorFile("ERROR Exception while loading correctiveScriptsList "+e.toString());
			e.printStackTrace();
			
			if(fis!=null)
			{
				try
				{
					fis.close();
				}
				catch(Exception e1)
				{
				}
				fis=null;
			}
		}
		return correctiveScriptsProperties;
	}
	
	/**
	 * Rereads the ini, sets one entry and rewrites the whole file, so an existing name just gets
	 * its new timestamp. The reload at the end runs even if storing failed.
	 */
	private void addToCorrectiveScriptsList(String fileName,String timeStamp)
	{
		Properties correctiveScriptsProperties = getCorrectiveScriptsList();
		correctiveScriptsProperties.setProperty(fileName, timeStamp);
        String scriptsIniPath = egInstallDir+fileSeparator+"agent"+fileSeparator+"config"+fileSeparator+"CorrectiveScriptsList.ini";
        FileOutputStream fos = null;
        
        try
        {
    		fos = new FileOutputStream(new File(scriptsIniPath));
    		correctiveScriptsProperties.store(fos,null);
            fos.close();
            fos=null;
	    }
         catch(Exception e)
        {
        	logToErrorFile("ERROR Exception while storing correctiveScriptsList "+e.toString());
        	e.printStackTrace();
        	
        	if(fos!=null)
        	{
        		try
        		{
        			fos.close();
        		}
        		catch(Exception e1)
        		{
        		}
        		fos=null;
        	}
        }
        //Keeping the in-memory list updated too
        loadCorrectiveScriptsList();
	}
	
	/**
	 * Uses the same read-modify-rewrite as the add path, but leaves scriptsList alone; deleteFile
	 * removes the in-memory entry after calling this.
	 */
	private void removeFromCorrectiveScriptsList(String fileName)
	{
		Properties correctiveScriptsProperties = getCorrectiveScriptsList();
		correctiveScriptsProperties.remove(fileName);
		String scriptsIniPath = egInstallDir+fileSeparator+"agent"+fileSeparator+"config"+fileSeparator+"CorrectiveScriptsList.ini";
        FileOutputStream fos = null;
        
        try{
        	fos = new FileOutputStream(new File(scriptsIniPath));
        	correctiveScriptsProperties.store(fos,null);
        	fos.close();
        	fos=null;
        }
        catch(Exception e)
        {
        	logToErrorFile("ERROR Exception while storing correctiveScriptsList "+e.toString());
        	e.printStackTrace();
        	
        	if(fos!=null)
        	{
        		try
        		{
        			fos.close();
        		}
        		catch(Exception e1)
        		{
        		}
        		fos=null;
        	}
        }
	}
	
    /**
     * Appends one date-prefixed line to agent/logs/error_log and reopens the file on every call;
     * if the file cannot be opened, only a short message goes to stderr.
     */
    private synchronized void logToErrorFile(String msg) 
    {
        PrintWriter p = null;
        try {
            p = new PrintWriter(new FileWriter(absolutePathOfErrorLog, true));
            p.println(new EgDateInfo().egetDate()+":"+msg);
        } catch (IOException e) {
            System.err.println("Cannot open log file ");
        } finally {
            if (p != null) {
                p.close();
            }
        }
    }
	
	/**
	 * Requests one script by name and version and returns the saved file name. It returns null on
	 * a bad URL, a non-200 response or a failed download, and connect and I/O errors are logged
	 * and also give null. Synchronized on the instance, so one instance serves one such request at
	 * a time.
	 */
	public synchronized String downloadCorrectiveScript(String scriptName,String version)
	{
		String scriptFileName=null;
		URL url = null;
		HttpURLConnection huc = null;
		try
		{
			url = new URL(urlString);
		}
		catch (MalformedURLException mue)
		{
			logToErrorFile("ERROR EgCorrectiveScriptDownloader : Invalid url "+urlString);
			mue.printStackTrace();
			return null;
		}
		
		try
		{
			if(EgMainAgent.isProxySet) {

				// A missing or unparsable proxy port stays 0.
				int port = 0;
				try{
					if(EgMainAgent.proxyPort!=null)
						port = Integer.parseInt(EgMainAgent.proxyPort.trim());
				} catch(Exception e){}
				
				InetSocketAddress proxyAddress = null;
				proxyAddress = new InetSocketAddress(EgMainAgent.proxyHost,port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddress);       
				huc = (HttpURLConnection) url.openConnection(proxy);
				
			}else {
				huc = (HttpURLConnection) url.openConnection();
			}
			
			huc.setRequestMethod("POST");
			huc.setDoOutput(true);
			huc.setDoInput(true);
			huc.setRequestProperty("Content-Type", "text/html");
			// Request body is four lines: operation code 1, script name, version and agent OS.
			PrintWriter pwr=new PrintWriter(huc.getOutputStream());
			pwr.println("1");
			pwr.println(scriptName);
			pwr.println(version);
            pwr.println(agentOS);
			
			pwr.close();
			
			huc.connect();
			int responseCode = huc.getResponseCode();
			if(responseCode != HttpURLConnection.HTTP_OK)
			{
				logToErrorFile("Error EgCorrectiveScriptDownloader URL Connection returned bad response; Error Code "+responseCode);
				return null;
			}
			scriptFileName = getFile(huc);
			
			huc.disconnect();

		}
		catch(ConnectException connectExc)
		{
			connectExc.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader Failed to connect to "+urlString.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader "+urlString.toString());
		}
		return scriptFileName;
	}
	
	/**
	 * Reads a header of three $-terminated fields one byte at a time, then the raw script bytes.
	 * For example, fix.sh$12345$42$ followed by 42 bytes gives name fix.sh, timestamp 12345 and
	 * size 42. Returns the received name on success, and null on end of stream inside the header,
	 * a name outside the script directory, a size mismatch or any exception.
	 */
	private String getFile(HttpURLConnection huc)
	{
		String fileNameReceived="";
		String timeStampReceived="";
		long fileSize=-1;
		
		FileOutputStream fos = null;
		InputStream in = null;
		DataInputStream dis = null;
		
		try
		{
			in = huc.getInputStream();
			if (in == null) //Dont throw exception
				return null;
			
			byte[] b = new byte[1];
			dis = new DataInputStream(in);
			// An empty body means the manager had nothing to send; otherwise this first byte is
			// the first character of the name.
			if (dis.read(b) == -1) {
				logToErrorFile("ERROR EgCorrectiveScriptDownloader : There is no script to Download");
				return null;
			}
			StringBuffer nameBuf = new StringBuffer();
			nameBuf.append(new String(b));
			while (true) {
				if (dis.read(b) == -1)
					return null;
				if ((new String(b)).equals("$")) {
					fileNameReceived = nameBuf.toString();
					break;
				}
				nameBuf.append(new String(b));
			}
			StringBuffer timeBuf = new StringBuffer();
			while (true) {
				if (dis.read(b) == -1)
					return null;
				if ((new String(b)).equals("$")) {
					timeStampReceived = timeBuf.toString();
					break;
				}
				timeBuf.append(new String(b));
			}
		
			StringBuffer fileSizeBuf = new StringBuffer();
			String sizeInBytes="";
			while (true)
			{
				if (dis.read(b) == -1)
					return null;
				if ((new String(b)).equals("$")) {
					try {
						// An unparsable size leaves fileSize at -1, which turns off the size check
						// further down.
						fileSize = Long.parseLong(fileSizeBuf.toString());
					} catch (NumberFormatException ne) {
						ne.printStackTrace();
					}
					break;
				}
				fileSizeBuf.append(new String(b));
			}
			// egInstallDir already ends with a separator, so bin is appended without one.
			String scriptFileToWrite = egInstallDir+"bin"+fileSeparator+"AutoCorrect"+fileSeparator+agentOS+fileSeparator+fileNameReceived;
			logToErrorFile("Going to download  script"+scriptFileToWrite);
			int no_of_bytes = 0;
			long totalData = 0;
			byte[] filearr = new byte[1024];
			File file = new File(scriptFileToWrite);
			// Canonical-path check: a received name such as ../../x that resolves outside the
			// per-OS directory is refused before anything is written.
			if(!isWithinScriptDir(file)) {
				logToErrorFile("ERROR EgCorrectiveScriptDownloader : Invalid script file name "+fileNameReceived);
				return null;
			}
			// Held while writing, so two instances never write script files at the same time; an
			// existing file of the same name is overwritten.
			synchronized(syncVector) {
			fos = new FileOutputStream(file);
			   while ((no_of_bytes = dis.read(filearr)) != -1)
		       {
		                  fos.write(filearr, 0, no_of_bytes);         
		                  totalData += no_of_bytes;
		       }
			   fos.close();
			   dis.close();
			}
	 		logToErrorFile("Uploaded file size is : "+ fileSize);
			logToErrorFile("Downloaded file size is : "+ totalData);
			// A mismatch, e.g. a header size of 42 but only 40 bytes read, removes both the file
			// and its list entry through deleteFile.
			if((fileSize != -1) && (totalData != fileSize)) {
				logToErrorFile("Uploaded file size is : "+ fileSize);
				logToErrorFile("Downloaded file size is : "+ totalData);
				logToErrorFile("We have got a corrupt file. Deleting the corrupt file");
				deleteFile(fileNameReceived);
				return null;
			}
			logToErrorFile("Script file "+fileNameReceived+" has been downloaded ");
			
			synchronized(syncVector)
			{
				addToCorrectiveScriptsList(fileNameReceived,timeStampReceived);
			}
			// Line-ending conversion runs first, and the execute bit is set only when it reports
			// success, which also requires the file to start with #!.
			boolean chmodFlag = performDos2Unix(file.getParent(), file.getName());
			if(chmodFlag)
				changeExecPerm(file.getAbsolutePath());
			
			return fileNameReceived;
		}

		catch (Exception e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
		finally
		{
			try {
				if(fos!=null)
					fos.close();
				if(dis!=null)
					dis.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	/**
	 * True only when the canonical path lies below the canonical per-OS directory. The added
	 * trailing separator stops a sibling such as .../LinuxOld from matching a base of .../Linux by
	 * prefix. Any canonicalisation error counts as outside.
	 */
	private boolean isWithinScriptDir(File file)
	{
		try
		{
			String base = new File(egInstallDir+"bin"+fileSeparator+"AutoCorrect"+fileSeparator+agentOS).getCanonicalPath();
			if(!base.endsWith(File.separator))
				base += File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Builds a Basic authorization value: user:password is Base64-encoded from its default-charset
	 * bytes and prefixed with Basic and a space.
	 */
	private synchronized String encode(String username, String password) 
	{
		String up= username+ ":" + password;

		BASE64Encoder enc = new compat.misc.BASE64Encoder();

		String encodedUP = enc.encode(up.getBytes()); // the encoded username and password
		String authorizeStr = "Basic " + encodedUP;	//Authorization String to be sent
		return authorizeStr;

	}

	/**
	 * Polls the thread's done flag until it is set, returning true, or until
	 * getResponseCodeTimeout milliseconds run out, returning false after interrupting and stopping
	 * the thread. Each poll sleeps sleep_time, which starts at 250 and is clamped to minimumSleep
	 * and maxSleep. For example, with a timeout of 1000 and no clamping, the fourth unsuccessful
	 * poll brings timeTaken to about 1000 and gives up.
	 */
	private synchronized boolean checkForTimeout(ConnectionThread thread)
	{
		EgConfigInfo conf = new EgConfigInfo("agent");
		long getResponseCodeTimeout = conf.getResponseCodeTimeout;
		long timeTaken =0, sleep_time=250, timeStart = 0;
		do
		{
			timeStart = System.currentTimeMillis();
			// keep the poll interval within the configured bounds
			if(sleep_time < EgAgentCommon.minimumSleep) 
			{
				sleep_time = EgAgentCommon.minimumSleep;
			}
			else if(sleep_time > EgAgentCommon.maxSleep)
			{
				sleep_time = EgAgentCommon.maxSleep;
			}
			suspendForPeriod(sleep_time);
			if(thread.done)
			{
				return true;
			}
			else
			{
				// A negative elapsed time means the clock moved backwards, and that is also
				// treated as a timeout.
				long elapsed = System.currentTimeMillis()-timeStart;
				timeTaken += elapsed;
				if ((timeTaken >= getResponseCodeTimeout) || (elapsed < 0)) 
				{
					thread.interrupt();
					Thread.currentThread().yield();
					thread.stop();
					return false;
				}
				else
				{
					// Caps the next sleep at the time left, e.g. 1000 minus 900 leaves 100 instead
					// of 250, before the clamp at the top of the loop applies.
					if(getResponseCodeTimeout - timeTaken < sleep_time)
						sleep_time = getResponseCodeTimeout - timeTaken;
					if(sleep_time <= 0)
					{
						thread.interrupt();
						Thread.currentThread().yield();
						thread.stop();
						return false;						
					}
				}
			}
		} while(true);
	}

	/**
	 * Sleeps and ignores interruption; checkForTimeout calls it while already holding the instance
	 * lock.
	 */
	private synchronized void suspendForPeriod(long msecs) 
	{
		try 
		{
			Thread.sleep(msecs);
		} 
		catch (InterruptedException igonore) {}
	}
	
	/**
	 * Runs one sync pass: it fetches the manager's current list, drops local scripts the manager
	 * no longer lists and re-downloads those whose manager timestamp is larger. For example, local
	 * 100 and manager 150 trigger deleteFile and then downloadSpecificFile. Any exception ends the
	 * pass silently.
	 */
	public void downloadRecentScripts()
	{
		synchronized(scriptDownloadInProgress){
		try
		{
			Hashtable currentFilesList=getCurrentFilesAndTimestamps();
			System.out.println("CurrntFilesList "+currentFilesList);
			System.out.println("Scripts has "+scriptsList);
			Enumeration enumeration = scriptsList.keys();
			while(enumeration.hasMoreElements()) {
				String fileName = (String)enumeration.nextElement();
				// A script missing from the manager's list is deleted locally and forgotten, with
				// no new download.
				if(!currentFilesList.containsKey(fileName))
				{
					deleteFile(fileName);
					continue;
				}
				long timeStamp=0;
				long fileTimeStamp=0;
				try
				{
					timeStamp=Long.parseLong((String)scriptsList.get(fileName));
					fileTimeStamp=Long.parseLong((String)currentFilesList.get(fileName));
				}
				catch (NumberFormatException e)
				{
					// A non-numeric timestamp on either side leaves that script untouched.
					continue;
				}
				if(fileTimeStamp>timeStamp)
				{
					deleteFile(fileName);
					downloadSpecificFile(fileName);
				}
			}
		}
		catch(Exception e)
		{}
		}
	}
	
	/**
	 * Deletes the script file only if it exists inside the per-OS directory, but always drops the
	 * name from the ini and from scriptsList.
	 */
	private synchronized void deleteFile(String fileName)
	{
		String scriptName = egInstallDir+fileSeparator+"bin"+fileSeparator+"AutoCorrect"+fileSeparator+agentOS+fileSeparator+fileName;
		File f = new File(scriptName);
		if(isWithinScriptDir(f) && f.exists())
		{
			try
			{
				f.delete();
			}
			catch (SecurityException e)
			{
				logToErrorFile("Error EgCorrectiveScriptDownloader SecurityException occured while deleting the file "+scriptName);
				e.printStackTrace();
			}
		}
		synchronized(syncVector)
		{
			removeFromCorrectiveScriptsList(fileName);
		}
		scriptsList.remove(fileName);
	}
	
	/**
	 * Sends operation code 2 with the agent OS and parses the reply lines of the form
	 * name=timestamp, splitting at the first =. For example, a.sh=12345 maps a.sh to 12345, while
	 * a line with no = or starting with = is skipped. Returns null on a bad URL, timeout, non-200
	 * code, empty reply or I/O error.
	 */
	private Hashtable getCurrentFilesAndTimestamps() 
	{
		Hashtable currentFilesList=new Hashtable();
		String tempurlString = getUrlString();
		URL url = null;
		HttpURLConnection huc = null;
		try
		{
			url = new URL(tempurlString);
		}
		catch (MalformedURLException mue)
		{
			logToErrorFile("ERROR EgCorrectiveScriptDownloader : Invalid url "+tempurlString);
			mue.printStackTrace();
			return null;
		}
		
		try
		{
			if(EgMainAgent.isProxySet) {
				int port = 0;
				try{
					if(EgMainAgent.proxyPort!=null)
						port = Integer.parseInt(EgMainAgent.proxyPort.trim());
				} catch(Exception e){}
				InetSocketAddress proxyAddress = null;
				proxyAddress = new InetSocketAddress(EgMainAgent.proxyHost,port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddress);       
				huc = (HttpURLConnection) url.openConnection(proxy);
			}else {
				huc = (HttpURLConnection) url.openConnection();
			}
			
			huc.setRequestMethod("POST");
			huc.setDoOutput(true);
			huc.setDoInput(true);
			huc.setRequestProperty("Content-Type", "text/html");
			PrintWriter pwr=new PrintWriter(huc.getOutputStream());
			pwr.println("2");
			pwr.println(agentOS);
			pwr.close();
			
			huc.connect();
			// The reply code and lines are read from the thread's code and data fields only after
			// checkForTimeout has seen done.
			ConnectionThread connThread = new ConnectionThread(huc,false);
			ArrayList data = null;
			int responseCode=0;
			boolean done = checkForTimeout(connThread);
			if(done)
			{
				responseCode=connThread.code;
				data = connThread.data;
			}
			connThread = null;
			huc.disconnect();
			
			if(!done)
			{
				return null;
			}
			if(responseCode != HttpURLConnection.HTTP_OK)
			{
				logToErrorFile("Error EgCorrectiveScriptDownloader URL Connection returned bad response; Error Code "+responseCode);
				return null;
			}
			if(data==null || data.size()==0)
				return null;
			
			int siz=data.size();
			System.out.println("getCurrentFilesAndTimestamps data "+data);
			for(int i=0;i<siz;i++)
			{
				String temp = (String)data.get(i);
				int index = temp.indexOf("=");
				if(index>0) {
					String fileName = temp.substring(0, index);
					String timeStamp = temp.substring(index+1);
					currentFilesList.put(fileName, timeStamp);
				}
			}
			System.out.println("getCurrentFilesAndTimestamps currentFilesList "+currentFilesList);
		}
		catch(ConnectException connectExc)
		{
			connectExc.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader Failed to connect to "+tempurlString.toString());
			return null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader "+tempurlString.toString());
			return null;
		}
		finally {
			huc.disconnect();
		}
		return currentFilesList;
	}

	/**
	 * Sends operation code 3 with the agent OS before the file name, the reverse of operation 1's
	 * order, and waits through checkForTimeout. On a 200 code it hands the connection to getFile,
	 * which saves the script and records its timestamp; failures are only logged.
	 */
	private void downloadSpecificFile(String fileName)
	{
		String tempurlString = getUrlString();
		URL url = null;
		HttpURLConnection huc = null;
		try
		{
			url = new URL(tempurlString);
		}
		catch (MalformedURLException mue)
		{
			logToErrorFile("ERROR EgCorrectiveScriptDownloader : Invalid url "+tempurlString);
			mue.printStackTrace();
			return;
		}
		try
		{
			if(EgMainAgent.isProxySet) {
				
				int port = 0;
				try{
					if(EgMainAgent.proxyPort!=null)
						port = Integer.parseInt(EgMainAgent.proxyPort.trim());
				} catch(Exception e){}
				
				InetSocketAddress proxyAddress = null;
				proxyAddress = new InetSocketAddress(EgMainAgent.proxyHost,port);
				Proxy proxy = new Proxy(Proxy.Type.HTTP,proxyAddress);       
				huc = (HttpURLConnection) url.openConnection(proxy);
				
			}else {
				huc = (HttpURLConnection) url.openConnection();
			}
			
			huc.setRequestMethod("POST");
			huc.setDoOutput(true);
			huc.setDoInput(true);
			huc.setRequestProperty("Content-Type", "text/html");
			PrintWriter pwr=new PrintWriter(huc.getOutputStream());
			pwr.println("3");
			pwr.println(agentOS);
			pwr.println(fileName);
			
			pwr.close();
			huc.connect();
			ConnectionThread connThread = new ConnectionThread(huc,false);
			ArrayList data = null;
			int responseCode=0;
			boolean done = checkForTimeout(connThread);
			if(done)
			{
				responseCode=connThread.code;
				data = connThread.data;
			}
			connThread = null;
			if(!done)
			{
				return;
			}
			
			if(responseCode != HttpURLConnection.HTTP_OK)
			{
				logToErrorFile("Error EgCorrectiveScriptDownloader URL Connection returned bad response; Error Code "+responseCode);
				return;
			}
			String downloadedFile = getFile(huc);
			huc.disconnect();
		}
		catch(ConnectException connectExc)
		{
			connectExc.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader Failed to connect to "+tempurlString.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader "+tempurlString.toString()+ " "+e.toString());
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error EgCorrectiveScriptDownloader "+tempurlString.toString()+ " "+e.toString());
		}
		finally {
			huc.disconnect();
		}
	}
	/**
	 * Waits five seconds, then runs d2u on the directory and name through EgUtilities, for #!
	 * scripts only. Returns whether the run counted as successful, and false on any exception.
	 */
	private boolean performDos2Unix(String parentDir, String fileName) 
	 {
		 boolean chmod=false;
		 try{
			 Thread.sleep(5000);
		 }catch(Exception e){} 
		 boolean flag = isScriptFile(parentDir, fileName);
		 
			if(flag) {
				String chCommand = "d2u "+parentDir+" "+fileName;
				try {
					EgUtilities egUtilities = EgUtilities.createInstance();
					ArrayList arrLines = egUtilities.getExecOutputLines(chCommand);
					// the conversion is treated as successful only when at least two output lines come back
					if (arrLines != null && arrLines.size() >= 2)
						chmod=true;
				} catch (Exception e) {
					chmod=false;
				}
			}else 
				chmod=false;
			return chmod;
	 }
	/**
	 * True only when the file's first line begins with #!; an empty or unreadable file gives
	 * false.
	 */
	private boolean isScriptFile(String parentDir, String fileName)
	{
		String path = parentDir+System.getProperty("file.separator")+fileName;
		File f = new File(path);
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(f));
			if(br!=null)
			{
				String line = br.readLine();
				if(line!=null)
				{
					if(line.startsWith("#!") )
					{
						try
						{
							br.close();
						}
						catch (Exception e)
						{
						}
						return true;
					}
				}
			}
			else
			{
				System.out.println("br is null ");
			}
			br.close();
		}
		catch(Exception e)
		{
			System.out.println("Exception herererere ");
			e.printStackTrace();
			if(br!=null)
			{
				try
				{
					br.close();
					br=null;
				}
				catch(Exception e1)
				{						
				}
			}
		}
		return false;
	}
	/**
	 * Runs chmod +x on the path and ignores both its output and any failure.
	 */
	private void changeExecPerm(String path) 
	{
		String chmodCommand = "chmod +x "+path;	
		try{
			EgUtilities egUtilities = EgUtilities.createInstance();
			 egUtilities.getExecOutputLines(chmodCommand);
		}
		catch(Exception e){} //Handling gracefully
	}

	/**
	 * Starts the command and returns a three-slot array with the stdout reader at index 1 and the
	 * stderr reader at index 2, leaving index 0 null. Returns null if the process cannot be
	 * started.
	 */
	private BufferedReader[] executeProgram(String commandString){

	 Runtime rt = Runtime.getRuntime();
	 Process pr;
	 BufferedReader[] br = null;
	 try{
		 br = new BufferedReader[3];
		 pr = rt.exec(commandString);
		 br[2]= new BufferedReader(new InputStreamReader(pr.getErrorStream()));
		 br[1]= new BufferedReader(new InputStreamReader(pr.getInputStream()));
	 }catch (Exception e){
		e.printStackTrace();
		br=null;
	 }
	 
	 return br;
	 }

}
