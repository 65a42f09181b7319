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
 * Polls the queue file "<APPNAME>.pq" written by another program and reports two measures per
 * queue row: servers on the queue and work queued, in that order.
 */
public class PSAppTuxQTest extends GenericTest
{
	int i_measureCnt = 2;
	private ArrayList al_fileData; 
		
	private Double D_minusOne = new Double(-1);		
	
	private static final long msPerSecond = 1000;

        public PSAppTuxQTest(String args[])
        {
            super(args);
            this.setMeasureCount(i_measureCnt);
	    // A read lock left over from an earlier run would block the writer, so it is removed once
	    // at startup.
	    clearLocFile();
        }	
	
	
	/**
	 * Errors are ignored here, so a failure to delete leaves the lock in place without any report.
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

        /**
         * Every call rereads the file. No earlier cycle is kept, so both measures are plain values
         * from the current file, not differences.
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
		
		// Validate the properties
		if((p_metrics == null) || (p_metrics.size() == 0))
		{
			logToErrorFile("Error", "PSAppTuxQTest", "Could not get service metrics for app - " + appName);
			return;
		}

		// Put the metrics in corresponding attributes

		Properties p_tmp;

		Enumeration e_keys = p_metrics.keys();

		while(e_keys.hasMoreElements())
		{

			// The key has the form "<service>_<group>_<type>", as built in getMetrics, and becomes
			// the measure's info name.
			String appKey = (String) e_keys.nextElement(); 

			p_tmp = (Properties)p_metrics.get(appKey);

			if((p_tmp != null) && (p_tmp.size() != 0))
			{

			double d_noOfSvrsOnQ = -1;
			double d_wkQueued = -1;

			try
			{

				String s_noOfSvrsOnQ = p_tmp.getProperty("NOOFSVRSONQ");
				String s_wkQueued = p_tmp.getProperty("WKQUEUED");

				// If the first parse fails, the second is skipped, so both values stay -1. If only
				// the second fails, the first keeps its parsed value.
				d_noOfSvrsOnQ = Double.parseDouble(s_noOfSvrsOnQ);
				d_wkQueued = Double.parseDouble(s_wkQueued);
			}
			catch(Exception ex)
			{
				// Values that cannot be parsed are reported as -1
			}
			
			ArrayList al_measures = new ArrayList();

			// The order must match the measure count of 2 set in the constructor: servers on the
			// queue first, then work queued.
			al_measures.add(new Double(d_noOfSvrsOnQ));
			al_measures.add(new Double(d_wkQueued));

			addNewMeasure(appKey, al_measures);

			} // if((p_tmp != null) && (p_tmp.size() != 0))
			else
			{
			ArrayList al_measures = new ArrayList();

			al_measures.add(D_minusOne);
			al_measures.add(D_minusOne);


			addNewMeasure(appKey, al_measures);

		 	} // else

		} // while(e_keys.hasMoreElements())

	} //computeMeasures(...)	
	
	
	/**
	 * Returns the absolute gap in whole seconds, truncated. For example, 2999 ms apart gives 2 and
	 * -2999 gives 2, so the argument order does not matter.
	 */
	private long getDiffInSeconds(Date d_date1, Date d_date2)
	{
		long l_time1 = d_date1.getTime();
		long l_time2 = d_date2.getTime();

		long l_diff = -1;
		
		if((l_time1 - l_time2) >= 0)
		{
			l_diff = (l_time1 - l_time2) / msPerSecond;
		}
		else
		{
			l_diff = (l_time2 - l_time1) / msPerSecond;
		}

		return l_diff;
	}

	
	/**
	 * Lock protocol: wait up to 1 second for the writer's ".write.loc" file to go away, then hold
	 * ".read.loc" while reading. Every early return after the lock is created deletes it, and so
	 * does a thrown exception.
	 */
	private void readFile(String s_appName)
	{
            String s_writeLocFile = EgConfigInfo.egAgentConfigDir + s_appName + ".write.loc";
            String s_readLocFile = EgConfigInfo.egAgentConfigDir + s_appName + ".read.loc";
            String s_requestFile = EgConfigInfo.egAgentConfigDir + s_appName + ".pq";
			
		// Wait for a max of 1 sec for the write lock to go away
		// before timing out and returning.
		
		int i_timeout = 1000;
		
		int i_totalWait = 0;
		
		boolean b_locked = false;
		
		try
		{
		    // Check if there is any file locks. If so, wait.
			
			File tmpF = new File(s_writeLocFile);

			// Polls every 50 ms, so the timeout gives up after 20 checks. On timeout al_fileData
			// stays empty and computeMeasures logs that no metrics were found.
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
							logToErrorFile("ERROR", "PSAppTuxQTest", "Waited too long to read the file but it still locked. Giving up....");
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

			// createNewFile is atomic, so this loop spins every 10 ms with no timeout until no
			// other ".read.loc" exists.
			while(true)
			{
				if(f.createNewFile() == true)
				{
				    b_locked = true;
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
		
			File tmpFile = new File(s_requestFile);
			if(tmpFile.exists())
			{
					// Check the last modified dates of the file.
					// If it was not updated the last two poll cycles,
					// log an error and exit.

					long lastModifiedDate = tmpFile.lastModified();

					Date d_now = new Date();
					Date d_file = new Date(lastModifiedDate);
					
					// timeSinceLastTest is taken to be in seconds. With a 300 s poll, a file older
					// than 600 s counts as stale.
					long l_diffInSeconds = getDiffInSeconds(d_now, d_file);

					// The difference is already in seconds
					if(l_diffInSeconds > (2 * timeSinceLastTest))
					{
						logToErrorFile("ERROR", "PSAppTuxQTest", "File to be read - " + s_appName + ".pq - is not getting updated.");
						if(f.exists())
						{
							f.delete();
						}
						return;
					}
				
					BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(s_requestFile)));
				
					String s_line = "";
				
					// Read the lines one by one and store the lines in the AL

					while((s_line = br.readLine()) != null)
					{
						System.out.println(s_line);
						// Every raw line is kept, and filtering happens later in getMetrics.
						al_fileData.add(s_line);
					}
					br.close();
				
			}
			else
			{
				logToErrorFile("ERROR", "PSAppTuxQTest", "File to be read - " + s_appName + ".pq - does not exists.");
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
			if(b_locked)
			{
				new File(s_readLocFile).delete();
			}
		}
	}
	
	/**
	 * Returns null when no lines were read. Otherwise it maps each key to a Properties object with
	 * NOOFSVRSONQ and WKQUEUED.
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
			
			String s_srvGrp;
			String s_svcName;
			String s_noOfSvrsOnQ;
			String s_wkQueued;
			String s_srvGrpTyp;	
	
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
				
				s_srvGrpTyp = st.nextToken();

				s_noOfSvrsOnQ = st.nextToken();
				
				// Tokens 4 and 6 are not used. Fields are picked by position: 1 group, 2 type, 3
				// servers on the queue, 5 work queued, 7 service name.
				st.nextToken();
				
				s_wkQueued = st.nextToken();
				
				st.nextToken();
				
				s_svcName = st.nextToken();
								
				s_key = s_svcName + "_" + s_srvGrp + "_" + s_srvGrpTyp;

				// Store the results in the property list
				
				Properties p_tmp = new Properties();
			
				p_tmp.setProperty("NOOFSVRSONQ", s_noOfSvrsOnQ);				
				p_tmp.setProperty("WKQUEUED", s_wkQueued);
				
				// A repeated key from a later line replaces the earlier one.
				p_metrics.put(s_key, p_tmp);
			}
	
			return p_metrics;	
		}
	}
	
}
