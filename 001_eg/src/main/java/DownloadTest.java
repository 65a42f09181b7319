import com.eg.EgUDConfigInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Fetches new or changed test, library and script files from the manager servlet and records each
 * file's manager modification time in the test update INI file.
 */
public class DownloadTest
{
	private EgMainAgent parent;
	private	EgUDConfigInfo	configInfo;
	private EgDateInfo		dateInfo;

	private static String mgrIp;
	private static String mgrPort;
	private static String encodeString;
	private String  downloadServletURL;
	private	String	ipStr;
	private String testDir;
	private String testUpdateFile;
	public	long	lastInterruptTime = 0;
	private	boolean	isWindows = false;
	private	boolean	restart = false;
	public static long	lastModified = 0;


	private Hashtable tempFiles = new Hashtable();

	private String newTestSection = "NEW_TESTS";
	private String newLibSection = "NEW_LIBS";
    private String newScriptSection = "NEW_BINS";

	private File newTestFile;
	private long fileLastModified;
	private IniFile testFilePtr;

	/**
	 * Per-OS sections of the test update file; getAgentList keys their entries as "section|name",
	 * the same shape the manager uses for OS-specific files.
	 */
	private static String[] subs = {"Solaris","Linux","WindowsNT","Windows2000","HPUX","AIX", "Windows2003", "Windows2008","Windows2012"};

	/*
	*	Creates a DownloadTest for a specified agent of manager
	*
	*	@param	parent	the agent's parent
	*/
	public DownloadTest(EgMainAgent parent)
	{
		this.parent		= parent;
		// These fields are static, so every instance shares them and the last one constructed sets
		// them.
		mgrIp	= parent.mgrIp;
		mgrPort	= parent.port;
		ipStr	= parent.ipStr;
		encodeString = parent.encodeString;
		configInfo	= new EgUDConfigInfo("agent");
		dateInfo	= new EgDateInfo();
		testDir		= configInfo.agentTestDir;
		testUpdateFile = configInfo.testUpdateAgtFile;
		// Stays 0 until a download pass completes and stores the manager's time.
		parent.downloadTestUpdateTime = 0;

		//Are we on any of the Windows operating systems?
		if ( parent.osType.indexOf("Windows") >= 0)
		{
			// Plain concatenation, so agentTestDir must already end with a separator.
			testDir	= testDir + "downloads/";
			isWindows = true;
		}

		newTestFile = new File(testUpdateFile);		//recent information on new tests
		testFilePtr = new IniFile(testUpdateFile,true);	//the file
		// Builds the local file table and, through checkForUpdate, stores the file's modification
		// time in the static lastModified.
		getAgentList();
	}

	/**
	*	if you had other things to do while suspending, you would not
	*	want it to be here
	*/
	public void suspendTesterForPeriod(long delay)
	{
		// in case we get woken up multiple times
		long schedulingDelay = System.currentTimeMillis() + delay;
		// An interrupt cannot shorten the total wait; the remainder is slept again. A zero or
		// negative delay returns at once.
		while(delay > 0)
		{
			try
			{
				Thread.sleep(delay);
			} catch (InterruptedException shouldAlwaysHappen) {
			}

			//recompute sleep delay in case woken up early
			delay = schedulingDelay - System.currentTimeMillis();
		}
	}

	/**
	 * Polls every 250 ms until the reader thread is done, giving up after five times the response
	 * code timeout. For example, a 2000 ms timeout allows 10000 ms, or at most 40 polls. At least
	 * one poll always happens, even if the period is 0.
	 */
	private	boolean	checkForTimeout(DownTestConnThread	conn)
	{
		long	delay = 250;	//sleep interval quarter-second
		// give up after five times the response code timeout
		long delayPeriod = configInfo.getResponseCodeTimeout*5;
		long timeWaited = 0;
		do
		{
			suspendTesterForPeriod(delay);
			if(conn.done)
				return(true);
			timeWaited += delay;
			//	check to make sure we haven't timed out
			if (timeWaited >= delayPeriod)
			{
				// The reader thread is interrupted first, then stopped, so a blocked read cannot
				// hold up the agent.
				conn.interrupt();
				Thread.yield();
				conn.stop();
				return(false);
			}
			// Shortens the final sleep so the total never exceeds the period. For example, with a
			// 1100 ms period the thread sleeps 250 ms four times and then 100 ms.
			delay = (delayPeriod-timeWaited < delay) ? (delayPeriod-timeWaited) : delay;
		}
		while(delay>0);
		conn.interrupt();
		Thread.yield();
		conn.stop();
		return(false);
	}

	/**
	*	gets updated or new files from manager
	*	@param files List of the files assigned to this agent
	*/
	public boolean download(String[] files)
	{
		URL 				url = null;
		PrintWriter 		ps	= null;
		BufferedReader		br	= null;
		String				line = null;
		HttpURLConnection 	con	= null;
		ArrayList 			ary = null;
		boolean				success = true;
		restart = false;
		DownTestConnThread	conn = null;
		boolean				connected = false;
		int					code = 0;
		ArrayList			data = null;
		boolean				hasLibs = false;

		//	find out what files we need updates for - first get the files
		try
		{
			url = new URL(EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":" + parent.port + "/final/servlet/com.eg.EgUDServlet");
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return (false);
		}

		ArrayList libFileList = null;

		try
		{
			if (parent.isProxySet)
			{
				// A missing or unparsable proxy port leaves the port at 0.
				int p=0;
				try
				{
					if (parent.proxyPort != null)
					{
						p = Integer.parseInt(parent.proxyPort.trim());
					}
				}
				catch (Exception e)
				{
				}
				InetSocketAddress s				= new InetSocketAddress(parent.proxyHost, p);
				Proxy proxy						= new Proxy(Proxy.Type.HTTP, s);
				con = (HttpURLConnection) url.openConnection(proxy);
			}
			else
			{
				con = (HttpURLConnection) url.openConnection();
			}

			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/html");


			// The request body is the OS type on one line and the command on the next; it is
			// written and closed before the reply is read.
			ps = new PrintWriter(con.getOutputStream());

			ps.println(parent.osType);
			ps.println("filelist");
			ps.close();
			con.connect();
			conn = new DownTestConnThread(con,isWindows,null,true,false);

			data = null;
			code = 0;
			Hashtable fileList = null;
			connected = checkForTimeout(conn);
			if (connected)
			{
				code = conn.code;
				data = conn.data;
			}

			line = null;
			con.disconnect();

			if (!connected)
			{
				return(false);
			}
			if (code != 200)
			{
				return(false);
			}

			if (data == null || data.size() == 0)
			{
				return (false);
			}

			// The reply must hold the table at index 0 and a Long server time at index 1. A
			// shorter reply throws, and the outer catch returns false.
			fileList = (Hashtable )data.get(0);
			Long serverTime = (Long )data.get(1);

			ArrayList	finalList = getFilesForDownload(fileList, files);
			if (finalList == null || finalList.size() == 0)
			{
				//	We're up to date - so we'll want to update the downloadtest
				synchronized (EgMainAgent.synch)
				{
					parent.downloadTestUpdateTime=serverTime.longValue();
				}
				return(true);
			}

			libFileList = new ArrayList();
			ArrayList	downloadedList = new ArrayList();

			for (int i=0;i<finalList.size();i++)
			{
				String item = (String )finalList.get(i);

				try
				{
					url = new URL(EgInstallInfo.urlPrefix + "//" + parent.mgrIp + ":" + parent.port + "/final/servlet/com.eg.EgUDServlet");
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					return (false);
				}

				try
				{
					if (parent.isProxySet)
					{
						int p=0;
						try
						{
							if (parent.proxyPort != null)
							{
								p = Integer.parseInt(parent.proxyPort.trim());
							}
						}
						catch (Exception e)
						{
						}
						InetSocketAddress s				= new InetSocketAddress(parent.proxyHost, p);
						Proxy proxy						= new Proxy(Proxy.Type.HTTP, s);
						con = (HttpURLConnection) url.openConnection(proxy);

					}
					else
					{
						con = (HttpURLConnection) url.openConnection();
					}

					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setDoInput(true);
					con.setRequestProperty("Content-Type", "text/html");

					ps = new PrintWriter(con.getOutputStream());

					ps.println(parent.osType);
					ps.println("files");
					ps.println(item);
					ps.close();
					con.connect();

					conn = null;
					if (item.indexOf(":bin:") >= 0)
					{
						conn = new DownTestConnThread(con,isWindows,item, false, true);
					}
					else
					{
						conn = new DownTestConnThread(con,isWindows,item, false, false);
						// Any item without ":bin:" counts as a library, and only then is the
						// UPGRADE section written.
						hasLibs = true;
					}

					data = null;
					code = 0;

					connected = checkForTimeout(conn);
					if (connected)
					{
						code = conn.code;
						data = conn.data;
					}
					line = null;
					con.disconnect();

					if (!connected)
					{
						return (false);
					}
					if (code != 200)
					{
						return (false);
					}

					if (item.endsWith(".jar") || item.endsWith(".zip"))
					{
						libFileList.add(item);
					}
					// Any downloaded file requests a restart, but the request is saved only when
					// hasLibs is set.
					restart = true;
					downloadedList.add(item);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			//write file with updated list only
			writeNewList(fileList, downloadedList);

			//We're up to date - so we'll want to update the downloadtest
			synchronized (EgMainAgent.synch)
			{
				parent.downloadTestUpdateTime=serverTime.longValue();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (con != null)
			{
				con.disconnect();
			}
			try
			{
				if (br!=null)
				{
					br.close();
				}
				if (ps != null)
				{
					ps.close();
				}
			}
			catch (Exception ex)
			{
			}
			return (false);
		}
		if ( hasLibs == false )
		{
			return true;
		}
		//	record the restart request and the downloaded archives in the test update file
		synchronized(testUpdateFile)
		{
			if (restart)
			{
				testFilePtr.setValue("UPGRADE","Restart","true");
			}

			if (libFileList != null && libFileList.size() > 0)
			{
				String fileString = "";
				for (int i=0;i<libFileList.size();i++)
				{
					String item = (String )libFileList.get(i);
					// Drops everything up to the first ':'; for example "x:lib/a.jar" and
					// "y:b.zip" give "lib/a.jar,b.zip" once the trailing comma is cut.
					int index = item.indexOf(":");
					if (index>=0)
					{	item = item.substring(index+1);	}
					fileString = fileString + item + ",";
				}
				fileString = fileString.substring(0,fileString.length()-1);
				if (isWindows)
				{
					// The Jars list is recorded only on Windows.
					testFilePtr.setValue("UPGRADE","Jars",fileString);
				}
			}

			testFilePtr.saveFile();
		}
		return(true);
	}

	//should return those files that need to be downloaded from server
	private ArrayList getFilesForDownload(Hashtable fileList, String[] assignedFileList)
	{
		ArrayList result = new ArrayList();
		if (fileList == null || fileList.size() == 0 || assignedFileList == null || assignedFileList.length == 0)
		{	return (result);	}
		Hashtable currentFileList = getAgentList();
		Hashtable finalList = new Hashtable();
		boolean isScriptFile = false;
		boolean isOSDynamic = false;
		int index = 0;
		//check for new files
		for (Enumeration e = fileList.keys(); e.hasMoreElements();)
		{
			String key = (String )(e.nextElement());
			if (!currentFileList.containsKey(key))
			{	result.add(key);	}
		}

		//checking for updated files
		for (Enumeration e = currentFileList.keys(); e.hasMoreElements();)
		{
			String key = (String )e.nextElement();
			if (!fileList.containsKey(key) )
			{   continue;	}

			Long currentDate = (Long )fileList.get(key);
			Long lastModified = (Long )currentFileList.get(key);
			if (currentDate.longValue() > lastModified.longValue())
			{	result.add(key);	}
		}

		ArrayList assignedList = new ArrayList();

		for (int i=0;i<assignedFileList.length;i++)
		{
			assignedList.add(assignedFileList[i]);
		}
		//will contain the finally decided list
		ArrayList	returnFileList = new ArrayList();
		ArrayList	tempList = null;

		isScriptFile = false;
		isOSDynamic = false;
		index = 0;
		//check for OS specific files
		String oSStr = parent.osType;
		for (int i=0;i<result.size();i++)
		{
			String item = (String )result.get(i);
			Object actualItem = item;
			String filename = item;

			index = item.indexOf(":");
			//the name to match is the part before the first ':'
			if (index>=0)
			{
				filename = item.substring(0,index);
				isScriptFile = true;
			}
			else
			{
				//it is an verbatim OS file
				index = filename.indexOf("|");
				if (index>=0)
				{
					int osFileValue = 0;
					if ( filename.substring(0,index).equals(parent.osType) )
						{ osFileValue = 1;	}
					if ( osFileValue == 0 )
						{ continue;	}
					filename = filename.substring(index+1);
					isOSDynamic = true;
				}//it is an verbatim OS file
			}
			//	check if assignedFileList has the specified file name
			if (!assignedList.contains(filename) && (isOSDynamic == false))
			{
				continue;
			}
			else
			{
				if (!isScriptFile)
				{	returnFileList.add(filename);       }
				else
				{	returnFileList.add(actualItem);     }
			}
			isScriptFile = false;
			isOSDynamic = false;
		}

		return (returnFileList);
	}

	/**
	*	Checks the time the test update file was last modified
	*	@return boolean true if the file has changed since the last check
	*/
	public boolean checkForUpdate()
	{
		//	reload the test update file whenever its modification time changes
		long time = newTestFile.lastModified();
		boolean changed = false;
		if (lastModified != time)
		{
			changed = true;
			newTestFile = new File(testUpdateFile);
			testFilePtr = new IniFile(testUpdateFile,true);
			lastModified = time;
		}
		return (changed);
	}

	/**
	*	Gets the list of files from the test update file and puts them in a hashtable for comparison
	*	@return Hashtable Filenames as keys, modified dates as values
	*/
	private	Hashtable	getAgentList()
	{
		boolean updated = checkForUpdate();
		tempFiles = new Hashtable();
		Enumeration	e					= null;
		String []	variableNames		= testFilePtr.getVariables(newTestSection);
		String		libType				= null;
		long		lasttime			= 0;
		String		currentWorkingDir	= null;

		if (variableNames != null && variableNames.length != 0)
		{
			for(int i=0;i<variableNames.length;i++)
			{
				String value = testFilePtr.getValue(newTestSection,variableNames[i]);
				Long newValue = new Long(value);
				lasttime= newValue.longValue();
				tempFiles.put(variableNames[i],newValue);
			}
		}
		String []	libNames	= testFilePtr.getVariables(newLibSection);
		if (libNames != null && libNames.length != 0)
		{
			for(int i=0;i<libNames.length;i++)
			{
				String value = testFilePtr.getValue(newLibSection,libNames[i]);
				Long newValue = new Long(value);
				lasttime= newValue.longValue();
				tempFiles.put(libNames[i],newValue);
			}
		}

		String []	scriptNames	= testFilePtr.getVariables(newScriptSection);
		if (scriptNames != null && scriptNames.length != 0)
		{
			for(int i=0;i<scriptNames.length;i++)
			{
				String value = testFilePtr.getValue(newScriptSection,scriptNames[i]);
				Long newValue = new Long(value);
				lasttime= newValue.longValue();
				tempFiles.put(scriptNames[i],newValue);
			}
		}

		for (int i=0;i<subs.length;i++)
		{
			String []	names	= testFilePtr.getVariables(subs[i]);
			if ( names == null || names.length == 0 )
			{
				continue;
			}
			for(int j=0;j<names.length;j++)
			{
				String value = testFilePtr.getValue(subs[i],names[j]);
				Long newValue = new Long(value);
				lasttime= newValue.longValue();
				tempFiles.put(subs[i]+"|"+names[j],newValue);
			}
		}
		return (tempFiles);
	}

	/**
	*	Writes the modified dates of the downloaded files to the test update file
	*	@param newlist The file list from the manager, with modified dates as values
	*	@param downloadedList The list of files downloaded
	*/
	private void writeNewList(Hashtable newlist, ArrayList downloadedList)
	{
		if (downloadedList == null || downloadedList.size() == 0)
		{	return;	}
		int		index=0;
		for (int i=0;i<downloadedList.size();i++)
		{
			String item = (String )downloadedList.get(i);
			//an OS specific file is listed by the manager under its OS prefix
			if (!newlist.containsKey(item) && newlist.containsKey(parent.osType + "|" + item))
			{
				item = parent.osType + "|" + item;
			}
			//skip files missing from the manager's list
			if (!newlist.containsKey(item))
			{
				continue;
			}
			Long lval = (Long )newlist.get(item);

			// Chooses the section by key shape: "os|name" goes to that OS section under name,
			// ":bin:" keys go to NEW_BINS, other ':' keys go to NEW_LIBS, and the rest go to
			// NEW_TESTS.
			if (item.indexOf(":")<0)
			{
				index = item.indexOf("|");
				if (index < 0)
				{	testFilePtr.setValue(newTestSection, item, lval.longValue()+"");	}
				else
				{
					String ssos = item.substring(0,index);
					String sfile = item.substring(index+1);
					testFilePtr.setValue(ssos, sfile, lval.longValue()+"");
				}
			}
			else
			{ 
				
				if(item.indexOf(":bin:") >= 0)
				{
					testFilePtr.setValue(newScriptSection, item, lval.longValue() + "");
				}
				else
				{
					testFilePtr.setValue(newLibSection, item, lval.longValue()+"");
				}
			}
		}
		testFilePtr.saveFile();
		return;
	}

	public void reset()
	{
		String value = null;
		int minutes = 0;
		//	reset the Time value in the test update file
		value = testFilePtr.getValue("UPGRADE","Time");
		if (value == null || value.length() == 0)
		{
			value = "0";
		}

		testFilePtr.setValue("UPGRADE","Time",value);
		testFilePtr.saveFile();
	}
}
