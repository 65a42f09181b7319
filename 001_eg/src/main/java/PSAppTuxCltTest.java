/*
 * Counts records per client in an application's client file under EgConfigInfo.egAgentConfigDir
 * and reports one measure per client name. computeMeasures resets the per-run lists, and readFile
 * fills the parallel lists al_fileData and al_clientNames while honouring the '.write.loc' and
 * '.read.loc' lock files. getMetrics then groups the records by client. The grouped records stay
 * in p_clientData for PSAppTuxCltTest_DD to read back, so they reflect the most recent run only.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class PSAppTuxCltTest extends GenericTest
{
	int i_measureCnt = 1;
	/**
	 * These are parallel lists: the record at index k in al_fileData belongs to the client name at
	 * index k in al_clientNames.
	 */
	protected ArrayList al_fileData;
	protected ArrayList al_clientNames;
	protected Properties p_clientData;
	/**
	 * Joins a record's fields; PSAppTuxCltTest_DD swaps it for its own separator.
	 */
	protected String s_fieldSep = "|";
	private static final long msPerSecond = (long)1000;

	public PSAppTuxCltTest(String a[])
	{
		super(a);
		setMeasureCount( i_measureCnt);
		clearLocFile();
	}

	/**
	 * Removes a '.read.loc' left by an earlier run, because readFile otherwise keeps retrying
	 * until it can create that file. Errors are ignored.
	 */
	private void clearLocFile()
	{
		try
		{
		String s_appName = getValueForParam("APPNAME");
		File installPathFile = new File(EgConfigInfo.egAgentConfigDir+s_appName+".read.loc");;
		if(installPathFile.exists())
		{
			installPathFile.delete();
		}
		}
		catch(Exception ex){}
	}

	public void computeMeasures(Hashtable params)
	{
		String s_fileName = getValueForParam("APPNAME");
		al_fileData = new ArrayList();
		al_clientNames = new ArrayList();
		p_clientData = new Properties();

		readFile(s_fileName);
		Properties p_metrics = getMetrics();
		// With no client records (file missing, stale, locked too long or empty), an error is
		// logged and no measures are added.
		if(p_metrics == null || p_metrics.size() == 0)
		{
			logToErrorFile("Error", "PSAppTuxQTest_ex", "Could not get service metrics for app - "+s_fileName);
			return;
		}
		Enumeration en = p_metrics.keys();
		String s_key=null;
		while(en.hasMoreElements())
		{
			s_key = (String)en.nextElement();
			String s_value =(String) p_metrics.get(s_key);
			ArrayList alMeasure = new ArrayList();
			// Each value is the client's record count as text, so '3' becomes 3.0.
			alMeasure.add(new Double(s_value));
			addNewMeasure(s_key,alMeasure);
		}
	}

	/**
	 * Returns the absolute difference in whole seconds, truncated, regardless of argument order:
	 * times 2500 ms apart give 2.
	 */
	private long getDiffInSeconds(java.util.Date dteEarlier, java.util.Date dteLater) {
		long milliseconds1 = dteEarlier.getTime();
		long milliseconds2 = dteLater.getTime();
		long diffSeconds = -1;
		long diffMilliSeconds = -1;

		if ((milliseconds1 - milliseconds2) >= 0) {
			diffMilliSeconds = milliseconds1 - milliseconds2;
			diffSeconds = diffMilliSeconds / msPerSecond;
		} else {
			diffMilliSeconds = milliseconds2 - milliseconds1;
			diffSeconds = diffMilliSeconds / msPerSecond;
		}

		return diffSeconds;
	}

	private void readFile(String s_appName)
	{
		String s_writeLocFilePath = EgConfigInfo.egAgentConfigDir+s_appName+".write.loc";
		String s_readLocFilePath = EgConfigInfo.egAgentConfigDir+s_appName+".read.loc";
		String s_clientFile = EgConfigInfo.egAgentConfigDir+s_appName+".pclt";
		final int i_MAX_WAIT_MSEC = 1000;

		try
		{
			int i_waitTime = 0;
			File writeLockFile = new File(s_writeLocFilePath);
			// Waits for a writer's lock in 50 ms steps. After 1000 ms, which is 20 checks, it logs
			// and returns with no records.
			while(writeLockFile.exists())
			{
				try
				{
					System.err.println("[PSAppTuxCltTest] WARN The program is writing the file that i am supposed to read. So waiting for it to finish....");
					Thread.sleep(50);
					i_waitTime += 50;
					if(i_waitTime >= i_MAX_WAIT_MSEC)
					{
						logToErrorFile("ERROR", "PSAppTuxQTest_ex","Waited too long to read the file but it still locked. Giving up....");
						return;
					}
				}
				catch(Exception ex){}
			}

			File readLockFile = new File(s_readLocFilePath);
			// createNewFile succeeds only when the lock file is absent, so this loop takes the
			// read lock, retrying every 10 ms with no limit.
			while(!readLockFile.createNewFile())
			{
				try
				{
					Thread.sleep(10);
				}
				catch(Exception ex){}
			}

			File finalReadFile = new File(s_clientFile);
			if(finalReadFile.exists())
			{
				long lastModDate = finalReadFile.lastModified();
				Date date1 = new Date();
				Date date2 = new Date(lastModDate);
				long diffSeconds = getDiffInSeconds(date1, date2);
				// When the file's age in seconds exceeds twice timeSinceLastTest, it is treated as
				// stale: the read lock is released and nothing is read.
				if(diffSeconds > 2*timeSinceLastTest)
				{
					//TODO: get msg
					logToErrorFile("ERROR", "PSAppTuxCltTest",
											 "File to be read - "+s_appName+
											 ".pq - is not getting updated.");
					if(readLockFile.exists())
					{
						readLockFile.delete();
					}
					return;
				}

				// Each record line needs at least six space-separated tokens; a shorter line
				// throws, the reader is closed, the read lock is released and the catch ends the read.
				BufferedReader bufreader = new BufferedReader(new InputStreamReader(new FileInputStream(s_clientFile)));
				try
				{
				String s_line = "";
				while((s_line = bufreader.readLine())!=null)
				{
					// skip title, separator and blank lines
					if( s_line.startsWith(">"))
					{
						continue;
					}
					if(s_line.startsWith("-") || s_line.equals(""))
					{
						continue;
					}

					StringTokenizer stk1 = new StringTokenizer(s_line, " ");
					String a = stk1.nextToken();//process name
					String c = stk1.nextToken();//process id
					String s_cname = stk1.nextToken();//client id
					String b = stk1.nextToken();	//di response
					if (b.equals("**:**:**"))
						b = "INFINITE";
					String d = stk1.nextToken();	//ut utime
					String f = stk1.nextToken();	//tt utime
					// Example: 'proc 123 CL1 00:00:05 1 2' is stored as
					// 'proc|123|CL1|00:00:05|1|2', and CL1 is added to the name list.
					String s_record = a+s_fieldSep+c+s_fieldSep+s_cname+s_fieldSep+b+s_fieldSep+d+s_fieldSep+f;//adding all the fields in a string
					al_fileData.add(s_record);
					al_clientNames.add(s_cname);
				}//while
				}
				finally
				{
					bufreader.close();
					if(readLockFile.exists())
					{
						readLockFile.delete();
					}
				}
				return;
			}//if fin read file exists
			else
			{
				logToErrorFile("ERROR", "PSAppTuxCltTest","File to be read - "+s_appName+".pq - does not exists.");
				if(readLockFile.exists())
				{
					readLockFile.delete();
				}
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Properties getMetrics()
	{
		if(al_clientNames == null || al_clientNames.size() == 0)
		{
			return null;
		}
		// Properties keys remove duplicate client names. For each name, a full scan collects its
		// records and count, so names [A, B, A] give A=2 and B=1.
		Properties p_cnt = new Properties();
		Properties p_names = new Properties();

		for(int k=0;k<al_clientNames.size();k++)
		{
			p_names.setProperty((String)al_clientNames.get(k),(String)al_clientNames.get(k));
		}
		Enumeration en = p_names.keys();

		while(en.hasMoreElements())
		{
			String s_cltName = (String)en.nextElement();
			ArrayList al_eachCltData = new ArrayList();
			int i_cnt = 0;
			for(int x=0; x < al_clientNames.size(); x++)
			{
				if(s_cltName.equals((String)al_clientNames.get(x)))
				{
					i_cnt++;
					al_eachCltData.add((String)al_fileData.get(x));
				}

			}
			p_clientData.put(s_cltName,al_eachCltData);
			p_cnt.put(s_cltName, i_cnt+"");
		}
		return p_cnt;
	}
}
