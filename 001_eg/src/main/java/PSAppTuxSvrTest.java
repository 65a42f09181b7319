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

/**
 * Polls the server file "<APPNAME>.psr" and reports three measures per server: availability,
 * requests done per second, and load done since the previous poll.
 */
public class PSAppTuxSvrTest extends GenericTest
{
	int i_measureCnt = 3;
	private ArrayList al_fileData; 
		
	private Properties p_prev;
		
	private Double D_minusOne = new Double(-1);
	private Double D_hundredPercent = new Double(100);
	private Double D_zero = new Double(0);

	private static final long msPerSecond = 1000;

        public PSAppTuxSvrTest(String args[])
        {
            super(args);
			System.out.println("[PSAppTuxSvrTest] constructor");
			System.out.println("[PSAppTuxSvrTest] i_measureCnt");
            // The count of 3 must match the length of every list passed to addNewMeasure. The
            // first-cycle path adds only 2 values, and the last else branch adds 3.
            this.setMeasureCount(i_measureCnt);
            clearLocFile();
        }	
	
	/**
	 * Like the other two tests, this constructor calls clearLocFile.
	 */
	private void clearLocFile()
	{
		try
		{
	                String appName = getValueForParam("APPNAME");
		    	String s_readLocFile = EgConfigInfo.egAgentConfigDir + appName +
						  ".read.loc";
			File f = new File(s_readLocFile);
			if(f.exists())
			{
				f.delete();	
			}
		}
		catch(Exception ex)
		{
		}	
		return;
	}

        public void computeMeasures(Hashtable params)
	{
		System.out.println("[PSAppTuxSvrTest] compute measures:" + getValueForParam("APPNAME"));

		String appName = getValueForParam("APPNAME"); 
		
		// Initialize the AL
		al_fileData = new ArrayList();
		
		// Read the file
		readFile(appName);
		
		// Get the metrics
		Properties p_metrics = getMetrics();
		
		// Validate the properties
		if((p_metrics == null) || (p_metrics.size() == 0))
		{
			logToErrorFile("Error", "PSAppTuxSvrTest", "Could not get service metrics for app - " + appName);
			return;
		}

		// The metrics are all present. So, i could proceed.
	
		if(p_prev == null)
		{
			// Do this only if the previous data is not available.
			// Means, it is the first time

			Enumeration e_keys = p_metrics.keys();

			while(e_keys.hasMoreElements())
			{

				String key = (String) e_keys.nextElement(); 
				
				Properties p_tmp = (Properties)p_metrics.get(key);
				
				String s_status = p_tmp.getProperty("STATUS");
			
				// Set the measures for counters to -1

				ArrayList al_measures = new ArrayList();

				// Any non-empty status counts as available, which differs from the "AVAIL" test in
				// PSAppTuxSvcTest.
				if(!s_status.equals(""))
				{
					al_measures.add(D_hundredPercent);
				}
				else
				{
					al_measures.add(D_zero);
				}

				al_measures.add(D_minusOne);
				al_measures.add(D_minusOne);
	
				addNewMeasure(key, al_measures);

			}
				
			p_prev = p_metrics;
			return;
		}

		Properties p_tmp;

		Enumeration e_keys = p_metrics.keys();

		while(e_keys.hasMoreElements())
		{

			String key = (String) e_keys.nextElement(); 

			p_tmp = (Properties)p_metrics.get(key);

		
			Properties p_prevMetrics = (Properties)p_prev.get(key);
				
			if((p_tmp != null) && (p_tmp.size() != 0))
			{
				if((p_prevMetrics != null) && (p_prevMetrics.size() != 0))
				{
				// Both the metrics are available

				System.out.println("--------- for APPNAME = " + appName +
" and INFO = " + key + " -------");

				String s_status = p_tmp.getProperty("STATUS");

				// RequestsDone Metric: requests done since the last
				// test, per second. -5 if it cannot be computed.

				double d_currReqDone = 0.0;
				double d_prevReqDone = 0.0;

				double d_tmpReqDone = 0.0;
				// -5, not -1, marks a rate that could not be computed. A drop of -1 or less also
				// leaves -5.
				double d_reqDone = -5;

				try
				{
				String s_currReqDone = p_tmp.getProperty("REQDONE");
				d_currReqDone = Double.parseDouble(s_currReqDone);

				String s_prevReqDone = p_prevMetrics.getProperty("REQDONE");
				d_prevReqDone = Double.parseDouble(s_prevReqDone);

				d_tmpReqDone = d_currReqDone - d_prevReqDone;

				// For example, REQDONE going from 500 to 800 over 300 s gives 1.0 per second.
				if(d_tmpReqDone > -1)
				{
					d_reqDone = d_tmpReqDone / timeSinceLastTest;
				}
				}
				catch(Exception ex)
				{
				System.out.println("Opps!!! got into trouble for " + key + " App = " + appName);
				d_reqDone = -5;
				}

				// LoadDone Metric: load done since the last test.
				// -5 if it cannot be computed or is negative.
				
				double d_currLoadDone = 0.0;
				double d_prevLoadDone = 0.0;
				double d_loadDone = -5;

				try
				{
				String s_currLoadDone = p_tmp.getProperty("LOADDONE");
				d_currLoadDone = Double.parseDouble(s_currLoadDone);

				String s_prevLoadDone = p_prevMetrics.getProperty("LOADDONE");
				d_prevLoadDone = Double.parseDouble(s_prevLoadDone);

				// LOADDONE is reported as a raw difference, not divided by timeSinceLastTest. For
				// example, 2000 to 2600 gives 600.
				d_loadDone = d_currLoadDone - d_prevLoadDone;

				if(d_loadDone < 0)
				{
					d_loadDone = -5;
				}

				}
				catch(Exception ex)
				{
				System.out.println("Opps!!! got into trouble for " + key + " App = " + appName);
				d_loadDone = -5;
				}
				
				System.out.println("d_currReqDone = " + d_currReqDone);
				System.out.println("d_prevReqDone = " + d_prevReqDone);
				System.out.println("d_currLoadDone = " + d_currLoadDone);
				System.out.println("d_prevLoadDone = " + d_prevLoadDone);
				
				System.out.println("******* for APPNAME = " + appName + " *****");
				
				ArrayList al_measures = new ArrayList();

				if(!s_status.equals(""))
				{
					al_measures.add(D_hundredPercent);
				}
				else
				{
					al_measures.add(D_zero);
				}

				al_measures.add(new Double(d_reqDone));
				al_measures.add(new Double(d_loadDone));

				addNewMeasure(key, al_measures);

				} // if((p_prevMetrics != null) && (p_prevMetrics.size() != 0))
				else
				{
				// Previous Metric is not available

				ArrayList al_measures = new ArrayList();

				// STATUS is always set by getMetrics, so this call does not return null.
				if(!p_tmp.getProperty("STATUS").equals(""))
				{
					al_measures.add(D_hundredPercent);
				}
				else
				{
					al_measures.add(D_zero);
				}

				al_measures.add(D_minusOne);
				al_measures.add(D_minusOne);

				addNewMeasure(key, al_measures);

			 	} // else
			} // if((p_tmp != null) && (p_tmp.size() != 0))
			else
			{
			ArrayList al_measures = new ArrayList();

			al_measures.add(D_minusOne);
			al_measures.add(D_minusOne);
			al_measures.add(D_minusOne);


			addNewMeasure(key, al_measures);

		 	} // else

		} // while(e_keys.hasMoreElements())

		// Keys that disappeared since the last cycle are dropped, and they start again with -1 if
		// they return.
		p_prev = p_metrics;

	} //computeMeasures(...)	
	
	
	private long getDiffInSeconds(Date d_date1, Date d_date2)
	{
		long l_time1 = d_date1.getTime();
		long l_time2 = d_date2.getTime();

		long s_diff = -1;
		
		if((l_time1 - l_time2) >= 0)
		{
			s_diff = (l_time1 - l_time2) / msPerSecond;
		}
		else
		{
			s_diff = (l_time2 - l_time1) / msPerSecond;
		}

		return s_diff;
	}
	
	private void readFile(String s_appName)
	{
            String s_writeLocFile = EgConfigInfo.egAgentConfigDir + s_appName + ".write.loc";
            String s_readLocFile = EgConfigInfo.egAgentConfigDir + s_appName + ".read.loc";
            String s_serverFile = EgConfigInfo.egAgentConfigDir + s_appName + ".psr";
			
		// Wait for a max of 1 sec for the write lock to go away
		// before timing out and returning.
		
		int i_timeout = 1000;
		
		int i_totalWait = 0;
		
		try
		{
		    // Check if there is any file locks. If so, wait.
			
			File tmpF = new File(s_writeLocFile);

			while(true)
			{
			    if(!tmpF.exists())
				{
					break;
				}
				else
				{
					try
					{
						System.out.println("The program is writing the file that i am supposed to read. So waiting for it to finish....");
						Thread.sleep(50);
						i_totalWait += 50;
						
						if(i_totalWait >= i_timeout)
						{
							logToErrorFile("INFO", "PSAppTuxSvrTest", "Waited too long to read the file but it still locked. Giving up....");
							return;	
						}
					}
					catch(Exception e)
					{
					}		
				} // else				
			} // while
				
			// Create a read lock file	
			
			File f = new File(s_readLocFile);

			// createNewFile is atomic, so this spins every 10 ms with no upper limit until no
			// other ".read.loc" exists.
			while(true)
			{
				if(f.createNewFile() == true)
				{
				    break;
				}
				else
				{
					try
					{
						Thread.sleep(10);
					}
					catch(Exception e)
					{
					}		
				}
			}

	
			// read the contents of the data file
		
			File tmpFile = new File(s_serverFile);
			if(tmpFile.exists())
			{
					// Check the last modified dates of the file.
					// If it was not updated the last two poll cycles,
					// log an error and exit.

					long l_lastModifiedDate = tmpFile.lastModified();

					Date d_now = new Date();
					Date d_file = new Date(l_lastModifiedDate);
					
					long l_diffInSeconds = getDiffInSeconds(d_now, d_file);

					// The difference is already in seconds
					if(l_diffInSeconds > (2 * timeSinceLastTest))
					{
						logToErrorFile("ERROR", "PSAppTuxSvrTest", "File to be read - " + s_appName + ".psr - is not getting updated.");
						if(f.exists())
						{
							f.delete();
						}
						return;
					}
				
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(s_serverFile)));
				
					String s_line = "";
				
					// Read the lines one by one and store the lines
					// in the AL

					while((s_line = br.readLine()) != null)
					{
						System.out.println("S_LINE = " + s_line);
						al_fileData.add(s_line);
					}
					br.close();
				
			}
			else
			{
				logToErrorFile("ERROR", "PSAppTuxSvrTest", "File to be read - " + s_appName + ".psr - does not exists.");
				if(f.exists())
				{
					f.delete();
				}
				return;
			}
				
			// Delete the read lock file	
			
                f = new File(s_readLocFile);
			if(f.exists())
			{
				f.delete();
			}
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			al_fileData.clear();
			logToErrorFile("ERROR", "PSAppTuxSvrTest", "Could not read the file - " + s_appName + ".psr - " + ex);
			File lockF = new File(s_readLocFile);
			if(lockF.exists())
			{
				lockF.delete();
			}
		}
	}
	
	/**
	 * Each data line needs at least 7 space-separated tokens, or 8 when token 7 is "(". Otherwise
	 * nextToken throws out of computeMeasures.
	 */
	private Properties getMetrics()
	{
		if((al_fileData == null) || (al_fileData.size() == 0))
		{
			return null;
		}
		else
		{
			Properties p_metrics = new Properties();

			String s_line, s_key;
			
			String s_status = "";
			String s_srvGrp = "";
			String s_svrId = "";
			String s_svrDone = "";
	
			for(int i = 0; i < al_fileData.size(); i++)
			{
				s_line = (String)al_fileData.get(i);
				
				// ">" => The Beginning of the File
				// "-" => The End of the File
				
				if(((s_line.startsWith(">")) || (s_line.startsWith("-"))) || (s_line.equals("")))
				{
					continue;
				}
			
				StringTokenizer st = new StringTokenizer(s_line, " ");
				
				s_srvGrp = st.nextToken();
				
				// Tokens 2 and 3 are not used. The rest are 4 server id, 5 requests done, 6 load
				// done, then the status.
				st.nextToken();

				st.nextToken();

				s_svrId = st.nextToken();

				s_svrDone = st.nextToken();

				String s_loadDone = st.nextToken();

				String s_tmp = st.nextToken();

				// Getting ready for server/idle

				String s_IDLE = "IDLE";

				// A "(" token means the status follows it
				if(s_tmp.equals("("))
				{
					s_status = st.nextToken();
				}
				else
				{
					s_status = s_tmp;
				}

				// The key is "<group>_<serverId>", so a repeated pair keeps only its last line.
				s_key = s_srvGrp + "_" + s_svrId;

				// Store the results in the property list
				
				Properties p_tmp = new Properties();
			
				p_tmp.setProperty("STATUS", s_status);				
				p_tmp.setProperty("REQDONE", s_svrDone);
				p_tmp.setProperty("LOADDONE", s_loadDone);

				System.out.println("s_reqDone = " + s_svrDone);
				System.out.println("s_status = " + s_status);
				System.out.println("s_LoadDone = " + s_loadDone);

				p_metrics.put(s_key, p_tmp);
			}
	
			return p_metrics;	
		}
	}
	
}
