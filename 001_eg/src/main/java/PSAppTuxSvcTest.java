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
 * Polls the service file "<APPNAME>.psc" and reports availability (100 or 0) and requests done per
 * second since the previous poll.
 */
public class PSAppTuxSvcTest extends GenericTest
{
	int i_measureCnt = 2;

	private ArrayList al_fileData; 
	
	/**
	 * Holds the previous cycle's metrics, used to difference the cumulative REQDONE counter. Null
	 * until the first successful read.
	 */
	private Properties p_prev;	
	
	private Double D_minusOne = new Double(-1);
	private Double D_hundredPercent = new Double(100);
	private Double D_zero = new Double(0);

	
	private static final long msPerSecond = 1000;

        public PSAppTuxSvcTest(String args[])
        {
            super(args);
            this.setMeasureCount(i_measureCnt);
	    // A read lock left over from an earlier run would block the writer, so it is removed once
	    // at startup.
	    clearLocFile();
        }	
	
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

        /**
         * The first cycle can only report availability, because a rate needs two samples. The rate
         * measure is -1 until a key has been seen twice.
         */
        public void computeMeasures(Hashtable params)
        {

		String appName = getValueForParam("APPNAME"); 

		// Initialize the AL
		al_fileData = new ArrayList();
		
		// Read the file
		readFile(appName);
		
		// Get the metrics
		Properties p_metrics = getMetrics();
		
		// Validate the metrics, i.e, they are available etc
		if((p_metrics == null) || (p_metrics.size() == 0))
		{
			logToErrorFile("Error", "PSAppTuxSvcTest", "Could not get service metrics for app - " + appName);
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
				
				// Every entry built by getMetrics has STATUS set, so s_status is not null here.
				String s_status = p_tmp.getProperty("STATUS");
			
				// Set the measures for counters to -1

				ArrayList al_measures = new ArrayList();

				// Only the exact status "AVAIL" counts as available, and anything else reports 0.
				if(s_status.equals("AVAIL"))
				{
					al_measures.add(D_hundredPercent);
				}
				else
				{
					al_measures.add(D_zero);
				}

				al_measures.add(D_minusOne);

				addNewMeasure(key, al_measures);

			}
			
			// Returning here leaves the first sample stored for differencing on the next cycle.
			p_prev = p_metrics;
			return;
		}

		Properties p_tmp;

		Enumeration e_keys = p_metrics.keys();

		while(e_keys.hasMoreElements())
		{

			String key = (String) e_keys.nextElement(); 

			p_tmp = (Properties)p_metrics.get(key);

			// A key that appears for the first time in this cycle has no previous entry, and it
			// gets availability plus -1 below.
			Properties p_prevMetrics = (Properties)p_prev.get(key);
				
			if((p_tmp != null) && (p_tmp.size() != 0))
			{
				if((p_prevMetrics != null) && (p_prevMetrics.size() != 0))
				{
				// Both the metrics are available

				String s_status = p_tmp.getProperty("STATUS");

				// Requests done since the last test, per second.
				// A negative difference is reported as -1.

				String s_currReqDone = p_tmp.getProperty("REQDONE");
				// This parse is not in a try block, so a non-numeric REQDONE throws out of
				// computeMeasures and p_prev is not updated for that cycle.
				double d_currReqDone = Double.parseDouble(s_currReqDone);
				
				String s_prevReqDone = p_prevMetrics.getProperty("REQDONE");
				double d_prevReqDone = Double.parseDouble(s_prevReqDone);

				double d_reqDone = -1;

				double d_tmpReqDone = d_currReqDone - d_prevReqDone;

				// Differences of -1 or less, for example after a counter reset, leave the rate at
				// -1. For example, REQDONE going from 1000 to 1600 over 300 s gives 2.0 per
				// second.
				if(d_tmpReqDone > -1)
				{
					d_reqDone = d_tmpReqDone / timeSinceLastTest;
				}
				
				ArrayList al_measures = new ArrayList();

				if(s_status.equals("AVAIL"))
				{
					al_measures.add(D_hundredPercent);
				}
				else
				{
					al_measures.add(D_zero);
				}

				// Request rate

				al_measures.add(new Double(d_reqDone));

				addNewMeasure(key, al_measures);

				} // if((p_prevMetrics != null) && (p_prevMetrics.size() != 0))
				else
				{
				// Previous Metric is not available

				ArrayList al_measures = new ArrayList();

				if(p_tmp.getProperty("STATUS").equals("AVAIL"))
				{
					al_measures.add(D_hundredPercent);
				}
				else
				{
					al_measures.add(D_zero);
				}

				al_measures.add(D_minusOne);

				addNewMeasure(key, al_measures);

			 	} // else
			} // if((p_tmp != null) && (p_tmp.size() != 0))
			else
			{
			ArrayList al_measures = new ArrayList();

			al_measures.add(D_minusOne);
			al_measures.add(D_minusOne);


			addNewMeasure(key, al_measures);

		 	} // else

		} // while(e_keys.hasMoreElements())

		// This replaces the whole previous sample, so a key missing from this file loses its
		// history and starts again with -1.
		p_prev = p_metrics;

	} //computeMeasures(...)	
	
	
	/**
	 * Returns the absolute gap in whole seconds, truncated toward zero.
	 */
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
	
	/**
	 * Uses the same ".write.loc"/".read.loc" protocol as the other tests, with the same 1 s
	 * write-lock timeout and the same unbounded wait for the read lock, on "<APPNAME>.psc".
	 */
	private void readFile(String s_appName)
	{
            String s_writeLocFile = EgConfigInfo.egAgentConfigDir + s_appName + ".write.loc";
            String s_readLocFile = EgConfigInfo.egAgentConfigDir + s_appName + ".read.loc";
            String s_serverFile = EgConfigInfo.egAgentConfigDir + s_appName + ".psc";
			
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
							logToErrorFile("INFO", "PSAppTuxSvcTest", "Waited too long to read the file but it still locked. Giving up....");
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

			// createNewFile is atomic, so only one reader holds ".read.loc" at a time. There is no
			// upper limit on this wait.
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
						logToErrorFile("ERROR", "PSAppTuxSvcTest", "File to be read - " + s_appName + ".psc - is not getting updated.");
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
						System.out.println(s_line);
						al_fileData.add(s_line);
					}
					br.close();
			}
			else
			{
				logToErrorFile("ERROR", "PSAppTuxSvcTest", "File to be read - " + s_appName + ".psc - does not exists.");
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
			// Release the read lock so that later polls are not blocked by it
			File f_lock = new File(s_readLocFile);
			if(f_lock.exists())
			{
				f_lock.delete();
			}
		}
	}
	
	/**
	 * Each data line needs at least 8 space-separated tokens, or nextToken throws out of
	 * computeMeasures.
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
			String s_currService = "";
			String s_service = "";	
	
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
				
				// Only the part before the first '+' is kept
				s_srvGrp = st.nextToken();
				
				// A group token such as "G1+x" becomes "G1".
				if(s_srvGrp.indexOf("+") != -1)
				{
					s_srvGrp = s_srvGrp.substring(0, s_srvGrp.indexOf("+"));
				}	
				
				// Tokens 2 and 4 are not used. The rest are 3 server id, 5 current service, 6
				// service, 7 requests done, 8 status.
				st.nextToken();

				s_svrId = st.nextToken();
				
				st.nextToken();
				
				s_currService = st.nextToken();
				
				s_service = st.nextToken();
				
				s_svrDone = st.nextToken();
				
				s_status = st.nextToken();
								
				// The key has the form "<service>_<serverId>_<group>_<currentService>", so one
				// server running several services yields several keys.
				s_key = s_service + "_" + s_svrId + "_" + s_srvGrp + "_" + s_currService;

				// Store the results in the property list
				
				Properties p_tmp = new Properties();
			
				p_tmp.setProperty("STATUS", s_status);				
				p_tmp.setProperty("REQDONE", s_svrDone);
				p_metrics.put(s_key, p_tmp);
			}
	
			return p_metrics;	
		}
	}
	
}
