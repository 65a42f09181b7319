/*
 * Measures device uptime over SNMP, detects reboots and records the downtime for detailed
 * diagnosis. computeMeasures fetches one uptime string, parses a colon form or a word form into
 * seconds, and compares the result with the uptime saved in a per-reportingName file. It adds a
 * reboot flag, the uptime gained since the last poll (the current uptime after a reboot) and the
 * uptime in minutes. On a reboot it also fills ddLine for DeviceUptimeTest_DD, and it then saves
 * the new uptime for the next poll.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class DeviceUptimeTest extends EgSnmpGenericTest 
{
	private static String oid           = ".1.3.6.1.2.1.1.3";
	private double currSysuptime        = 0.0;
	private double prevSysuptime        = 0.0;
	private  DataOutputStream dos       = null;
	private  DataInputStream  dis       = null;
	private  File f                     = null;

	/**
	 * Holds one binary double, the uptime in seconds at the last poll; its modification time marks
	 * when that value was written.
	 */
	private String installdir = EgInstallInfo.getInstallDir() +
				        "/agent/logs/deviceuptime_"+
					reportingName+".log";
	
	private static com.eg.EgDateInfo edi = new com.eg.EgDateInfo();
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private String reportMgrTime = new String("");
	private boolean isReportMgrTime = true;
        /**
         * Set only when a reboot with a positive gap is found, and kept until freeTest clears it,
         * so DeviceUptimeTest_DD can read it after computeMeasures.
         */
        public String ddLine ="";
	public DeviceUptimeTest(String[] args) 
	{
		super(args);
		setMeasureCount(3);
		f             = new File(installdir);
		fixedTestPeriod = true;

		reportMgrTime    = getValueForParam("reportmanagertime");
		// Only "no" or "false", in any case, turn report-manager time off; a missing parameter or
		// any other value leaves it on.
		if(reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no")
					|| reportMgrTime.equalsIgnoreCase("false")))
		{
			this.isReportMgrTime = false;
		}
		else
		{
			this.isReportMgrTime = true;
		}

		// fieldSep is static and shared: the length is checked again inside the sync0 lock so only
		// the first constructor fills it from EgTesterInfo.
		if(fieldSep.length() == 0)
        	{	
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
				{
		    			EgTesterInfo eti = new EgTesterInfo("agent");
		    			fieldSep = eti.getDDSeparator1();
				}
			}
	    	}
	}

	public void computeMeasures(Hashtable h)
	{
		int i2= 0;
		Double returnValue1 = null;
		StringTokenizer st = null;
		int days = 0;
		int hours = 0;
		int mins = 0;
		int secs = 0;
		double val = 0.0;
		double totalSecs = 0.0;
		// Taken before this poll writes the file, so it is the time of the previous write;
		// File.lastModified gives 0 when the file is missing.
		long fileLMT = f.lastModified();
		try
		{
			boolean successful = runSnmpCmdForOid(oid);
			if(!successful)
			{
				return;
			}
			if (successful) 
			{
	      			String temp1 = rhs[0];
	      			//temp1 may be like "days:hr:mins:secs.fractionofseconds"
              			//temp1 may be like "x days, y hours, z minutes"
				StringTokenizer st1 = new StringTokenizer(temp1,".");
				String st2 = null;
				// "3:04:05:06.78" gives st2 "3:04:05:06" and i2 78; with no dot or several dots
				// only the text before the first dot is kept, and an empty string throws in
				// nextToken, ending in the -5.0 measures.
				if(st1.countTokens() == 2)
				{
					st2 = st1.nextToken();
					String tmp = st1.nextToken();	
					if(tmp != null)
					{
						try
						{
							i2 = Integer.parseInt(tmp); 
						}
						catch(Exception e)
						{
							i2 = 0;
						}
					}
					else
					{
						i2 = 0;
					}
				}
				else
				{
					st2 = st1.nextToken();
				}
				if(st2!=null)
				{	
					st1 = new StringTokenizer(st2,":");
					if(st1.countTokens() == 4)
					{	
						// days:hours:minutes:seconds, each field falls back to 0
						String tDays = st1.nextToken();
						String tHours = st1.nextToken();
						String tMins = st1.nextToken();
						String tSecs = st1.nextToken();
						try
						{
							days = Integer.parseInt(tDays);
						}
						catch(Exception e)
						{
							days = 0;
						}
						try
						{
							hours = Integer.parseInt(tHours);
						}
						catch(Exception e)
						{
							hours = 0;
						}
						try
						{
							mins = Integer.parseInt(tMins);
						}
						catch(Exception e)
						{
							mins = 0;
						}
						try
						{
							secs = Integer.parseInt(tSecs);
						}
						catch(Exception e)
						{
							secs = 0;
						}
					}
					// Support agent's responding in following manner:
					// 20 days, 6 hours, 54 minutes
					// 1 day, 2 hours, 21 minutes
					// 35 minutes
					else
					{
						// Word form: "1 day, 2 hours, 21 minutes" splits on whitespace into number
						// and unit pairs, giving days 1, hours 2 and mins 21; "2 days, 3:04:05"
						// also lands here and sets hours, minutes and seconds from the clock
						// token.
						ArrayList vec = new ArrayList();
						st = new StringTokenizer(st2);
						while(st.hasMoreTokens())
						{
							vec.add(st.nextToken());
						}
						int tmpi = 0;
						for(int ii = 0;ii < vec.size();ii++)
						{
							tmpi = ii+1;
							// A clock-style hours:minutes:seconds token carries no unit token after it.
							String tok1 = (String)vec.get(ii);
							if(tok1.indexOf(':') != -1)
							{
								StringTokenizer hms = new StringTokenizer(tok1,":");
								if(hms.countTokens() == 3)
								{
									try
									{
										int hh = Integer.parseInt(hms.nextToken());
										int mm = Integer.parseInt(hms.nextToken());
										int ss = Integer.parseInt(hms.nextToken());
										hours = hh;
										mins = mm;
										secs = ss;
									}
									catch(Exception e)
									{
									}
								}
								continue;
							}
							// A trailing number with no unit after it is ignored.
							if(tmpi >= vec.size())
							{
								break;
							}
							String tok2 = (String)vec.get(tmpi);
							// startsWith lets "day", "days" and "days," all match, and ii++ skips
							// the unit token; a number that fails to parse leaves that field
							// unchanged.
							if(tok2.startsWith("day"))
							{
								try
								{
									days = Integer.parseInt((String)vec.get(ii));	
								}
								catch(Exception e)
								{
								}	
								ii++;
							}	
							else if(tok2.startsWith("hour"))
							{
								try
								{
									hours = Integer.parseInt((String)vec.get(ii));	
								}
								catch(Exception e)
								{
								}	
								ii++;
							}	
							else if(tok2.startsWith("min"))
							{
								try
								{
									mins = Integer.parseInt((String)vec.get(ii));	
								}
								catch(Exception e)
								{
								}	
								ii++;
							}	
							else if(tok2.startsWith("sec"))
							{
								try
								{
									secs = Integer.parseInt((String)vec.get(ii));	
								}
								catch(Exception e)
								{
								}	
								ii++;
							}	
						}
					}
				}//end of: if(st2!=null)
				// Example: 3 days, 4 hours, 5 minutes and 6 seconds give 6 + 259200 + 14400 + 300
				// = 273906 seconds, summed in int before becoming totalSecs.
				secs = secs+((days*86400)+(hours*3600)+(mins*60));
				totalSecs = secs;
			}//end of: if (successful) 
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		// Zero or a failed parse reports -5.0 for all three measures and resets currSysuptime
		// without touching the file.
		if(totalSecs <= 0.0)
		{
			currSysuptime = 0.0;
			measures.add(new Double(-5.0));
			measures.add(new Double(-5.0));
			measures.add(new Double(-5.0));
			addNewMeasure(measures);
			return;
		}

		//If current sysuptime is not yet known 
		//and sysuptime file does not exist
		if((currSysuptime == 0.0) && (f.exists() == false))
		{
			currSysuptime = totalSecs;
			measures.add(new Double(0));
			measures.add(new Double(-5.0));
			double totalmins = currSysuptime/60;
			measures.add(new Double(totalmins));
			addNewMeasure(measures);
			this.writeDoubleToFile(currSysuptime);	
			return;
		}

		//If sysuptime file doesnot exists
		if(f.exists() == false) 
		{
			currSysuptime = totalSecs;
			measures.add(new Double(0));
			measures.add(new Double(-5.0));
			double totalmins = currSysuptime/60;
			measures.add(new Double(totalmins));
			addNewMeasure(measures);
			this.writeDoubleToFile(currSysuptime);	
			return;
		}

		//sysuptime file exists: compare with the stored previous uptime
		currSysuptime = totalSecs;
		// readDoubleFromFile gives 0.0 if reading fails; then no reboot is seen and the gain
		// equals the whole uptime.
		prevSysuptime = this.readDoubleFromFile();
		// An uptime smaller than the saved one means the device restarted since the last poll.
		if(currSysuptime < prevSysuptime)
		{
			measures.add(new Double(1));
			measures.add(new Double(currSysuptime));
			double totalmins = currSysuptime/60;
			measures.add(new Double(totalmins));
			//Logic for finding starttime/endtime
			// Ideally it should be like this:
			// starttime = currtime - uptimebefore_this_reboot
			// endtime = currtime - uptimeafter_this_reboot
			// The following is an approximation:
			SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			Date d = null;
			long ct = 0L;
			long startMs = 0L;
			long endMs = 0L;
			String sd = "";
			String ed = "";

			ct = System.currentTimeMillis();
			if(this.isReportMgrTime == true)
			{
				// Subtracts the time since the last file write, and then the uptime, from edi's
				// UTC time, so both ends use edi's clock.
				startMs = edi.egetUTCDate() - (ct - fileLMT);
				sd = edi.egetDate(startMs);
				endMs = edi.egetUTCDate()-(long)currSysuptime*1000;
				ed = edi.egetDate(endMs);
			}
			else
			{
				// Example: file written at 10:00:00, now 10:20:00, uptime 600 s; the end is
				// 10:10:00, the gap is 600000 ms, so downTime is 10.0 minutes.
				startMs = fileLMT;
				sd = s.format(new Date(startMs));
				endMs = ct - (long)currSysuptime*1000;
				ed = s.format(new Date(endMs));
			}
		        long timecheck = endMs - startMs ;
			
			// A gap of zero or less leaves ddLine as it was.
			if (timecheck > 0)
			{
				double reboot = timecheck/1000.00;
				String inMaintenance = "No";
				double downTime = (reboot / 60);
				
				
				if(this.checkMaintenance() == true)
					inMaintenance = "Yes";
				ddLine = sd+fieldSep+ed+fieldSep+round(downTime, 4)+fieldSep+inMaintenance;
			}
		}//end of: if(currSysuptime < prevSysuptime)
		else	
		{
			measures.add(new Double(0));
			// Example: a saved 1200 and a current 1500 give a gain of 300 seconds.
			measures.add(new Double((currSysuptime - prevSysuptime)));
			double totalmins = currSysuptime/60;
			measures.add(new Double(totalmins));
		}
		prevSysuptime = currSysuptime;
		// Saved after both branches so the next poll compares against this uptime and reads this
		// write time as fileLMT.
		this.writeDoubleToFile(currSysuptime);	
		addNewMeasure(measures);
	}
	/**
	 * Replaces the file contents with one 8-byte double; errors are printed, not thrown.
	 */
	private void writeDoubleToFile(double val)
	{
		try
		{
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeDouble(val);
			dos.flush();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				dos.close();
			}
			catch(Exception e)
			{
			}
			dos = null;
		}
	}

	/**
	 * Returns -5.0 when the file is missing, 0.0 when reading fails, and otherwise the first
	 * double in the file.
	 */
	private double readDoubleFromFile()
	{
		double val = 0.0;
		try
		{
			if(f.exists() == false)
			{
				val = -5.0;
				return val;
			}
			dis = new DataInputStream(new FileInputStream(f));
			val = dis.readDouble();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return val;
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch(Exception e)
			{
			}
			dis = null;
		}
		return val;
	}
	/**
	 * Clears ddLine so DeviceUptimeTest_DD, which adds it only when non-empty, does not add the
	 * same reboot line again.
	 */
	public void freeTest()
	{
		ddLine = new String();
	}

	public static void main(String[] args)
	{
		new DeviceUptimeTest(args).computeMeasures(new Hashtable());
	}
}
