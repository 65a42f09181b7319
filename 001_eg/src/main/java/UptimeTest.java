/*
 * Reports three values per run from the output of /usr/bin/uptime: a reboot flag, the seconds of
 * uptime gained since the previous run, and the current uptime in minutes. The previous uptime is
 * kept as one double in a file, so the comparison survives agent restarts. A reboot is taken to
 * have happened when the uptime drops and stays within EgMainAgent.TIME_OUT_UPTIME (-1 means no
 * limit). When that happens, ddLine is built for UptimeTest_DD. Command output can be shared
 * between instances through the static al_lastResults cache, which is guarded by sync.
 */
import com.egurkha.util.EgUtilities;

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

public class UptimeTest extends GenericTest
{
	/**
	 * Raw lines from the last getUptime call, quoted in the reboot log message; freeTest resets
	 * it.
	 */
	private ArrayList all = new ArrayList();

	/**
	 * Seconds per day, hour and minute; each uptime value here is in seconds.
	 */
	private static final double DAY = 24 * 60 * 60;
	private static final double HOUR = 60 * 60;
	private static final double MINUTES = 60;

	private double currSysuptime = 0;
	private double prevSysuptime = 0;

	private File uptimeFile = null; 
	
	private String installdir= EgInstallInfo.getInstallDir()+"/agent/logs/sysuptime_"+reportingName+".log";

	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/**
	 * Loaded once per JVM in the constructor. The check is repeated under the lock on sync0 so
	 * that concurrent constructors fetch it only once.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private String reportMgrTime = new String("");

	//Variables related to caching the test results, for reuse by other tests (of the same scheduling interval)
    //belonging to the same agent instance
	public static ArrayList al_lastResults = new ArrayList();
	public static String sync = new String("as");

	/**
	 * Time in milliseconds when al_lastResults was last refilled; getMeasures uses it to decide
	 * whether the cache is still fresh.
	 */
	private static long lastCacheTime = 0;

	private boolean isReportMgrTime=true;

	public String ddLine = "";
	
	/**
	 * Clearing the shared cache makes the next getMeasures call run the command again.
	 */
	public void stopTest() {
		al_lastResults.clear();
	}

	public UptimeTest(String args[]) 
	{
		super(args);	
		setMeasureCount(3);
		uptimeFile = new File(installdir);

		fixedTestPeriod = true;

		// "no" or "false", in any case, selects the local clock and a fixed date format. Any other
		// value, including a missing parameter, uses dateInfo times.
		reportMgrTime = getValueForParam("reportmanagertime");
		if ((reportMgrTime != null) && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false"))) {
			isReportMgrTime = false;
		} else {
			isReportMgrTime = true;
		}

		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egTesterInfo = new EgTesterInfo("agent");
					fieldSep = egTesterInfo.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable params) 
	{
		ArrayList a = new ArrayList();
		double mVal[] = getUptime();
		long lastModTime = uptimeFile.lastModified();

		// When the command fails, three -5 values are reported and the stored file is deleted, so
		// the next successful run is handled as a first run.
		if ((mVal == null) || (mVal.length == 0)) {
			//Could not get uptime data. Make the value -5 and return
			currSysuptime = 0;

			a.add(new Double(-5));
			a.add(new Double(-5));
			a.add(new Double(-5));
			addNewMeasure(a);

			try {
				uptimeFile.delete();
			} catch (Exception e) {
			}

			return;
		}	
		
		// First run: the delta is -5 because there is no earlier sample. For example, an uptime of
		// 3600 s reports a flag of 0, a delta of -5 and 60.0 minutes.
		if (currSysuptime == 0 && !uptimeFile.exists()) {
			//First time over
			currSysuptime = mVal[0];
			a.add(new Double(0));
			a.add(new Double(-5)); //1 codified below is to signal a reboot.
			double m = currSysuptime / MINUTES;
			a.add(new Double(m));
			addNewMeasure(a);

			writeDoubleToFile(currSysuptime);
			return;
		}

        // Here the file is gone even though an earlier run set currSysuptime. This branch reports
        // the same way as a first run and writes a new baseline.
        if(!uptimeFile.exists()) {
			//No previous uptime stored
			currSysuptime = mVal[0];
			a.add(new Double(0));
			a.add(new Double(-5)); //1 codified below is to signal a reboot.
			double m = currSysuptime / MINUTES;
			a.add(new Double(m));
			addNewMeasure(a);

			writeDoubleToFile(currSysuptime);

            return;
        }  

	    currSysuptime = mVal[0];
        // Returns -5 if the file has vanished and 0 if the read fails.
        prevSysuptime = readDoubleFromFile();

		// Example with a limit of 1800: a previous value of 90000 and a current value of 600 is a
		// reboot. A current value of 5000 is not a reboot; the else branch then reports 5000 as
		// the delta.
		if ((currSysuptime < prevSysuptime) 
			&& ((EgMainAgent.TIME_OUT_UPTIME == -1) || (currSysuptime <= EgMainAgent.TIME_OUT_UPTIME))) {
			a.add(new Double(1)); 
			logToErrorFile("INFO", entity, "Reboot detected - uptime output is - "+all);
			
			a.add(new Double(currSysuptime));
			double m = currSysuptime / MINUTES;
			a.add(new Double(m));

			//Build the detailed diagnosis line, picked up by UptimeTest_DD.Rebooted_dd()
			SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");

			String ddLineTime = null;
			long ddLineTimeValue = 0;
			long ddLineLastTime = 0;
			String ddTime = "";
			String ddLastTime = "";

			long currTime = System.currentTimeMillis();
			long lastTime = 0;

			if (isReportMgrTime) {
				// lastTime is when the previous sample was written, obtained by shifting the
				// current UTC time back by the file's age. ddLineLastTime is the boot time, which
				// is now minus the uptime.
				lastTime = dateInfo.egetUTCDate()-(currTime-lastModTime); 
				ddTime = dateInfo.egetDate(lastTime);

				ddLineLastTime = dateInfo.egetUTCDate()-(long)currSysuptime*1000; 
				ddLastTime = dateInfo.egetDate(ddLineLastTime);

			} else { 
	 			lastTime = lastModTime; 
				ddTime = formatter.format(new Date(lastTime));

				ddLineLastTime = currTime-(long)currSysuptime*1000;
				ddLastTime = formatter.format(new Date(ddLineLastTime));
			}
			
			// The gap in minutes between the previous sample and the boot. For example, a file
			// written 10 minutes ago and an uptime of 4 minutes give a gap of 6.0. ddLine is set
			// only when the boot came after that sample, and it is not cleared here.
			long diffTime = ddLineLastTime - lastTime;

			if (diffTime > 0) { 
				double duration = (double)(ddLineLastTime - lastTime)/(1000*60);

				String varValue = "No";
				if (checkMaintenance())
					varValue = "Yes";

				// The fields are: previous sample time, boot time, gap in minutes, and whether
				// maintenance is on (Yes/No).
				ddLine=ddTime+fieldSep+ddLastTime+fieldSep+round(duration, 4)+fieldSep+varValue;
			}

        } else {
			// No reboot counted. For example, a previous value of 3600 and a current value of 3900
			// give a delta of 300.
			a.add(new Double(0)); 

			if (currSysuptime < prevSysuptime) 
				a.add(new Double(currSysuptime)); 
			else 
				a.add(new Double(currSysuptime-prevSysuptime)); 

        	double m = currSysuptime / MINUTES;
			a.add(new Double(m));
        }

        // The baseline is overwritten on every successful run, including reboot runs, so the next
        // delta is measured from this run.
        prevSysuptime = currSysuptime;		
		writeDoubleToFile(currSysuptime);
		addNewMeasure(a);
		return;
	}

	//Runs the command, reusing recently cached output when caching is enabled
   	private ArrayList getMeasures(String cmdStr) {
		EgUtilities egutil = EgUtilities.createInstance();

		ArrayList  all = null;

		//Check whether caching of test results is enabled, and can we reuse a previous set of results (now, cached), obtained
		//for a test with the same scheduling interval
		if ((cacheTestResults) && (al_lastResults != null) && (al_lastResults.size() > 0) && ((System.currentTimeMillis()-lastCacheTime) < (minMeasurePeriod/3))) {
			synchronized(sync) {
				all = (ArrayList)al_lastResults.clone();
			}
		}

		if ((all == null) || (all.size() == 0)) {
			all= egutil.getExecOutputLines(cmdStr);
		
			//Cache the test result for reuse across tests, if caching is enabled
			if ((cacheTestResults) && (all != null) && (all.size() >= 2)) {
				synchronized(sync) {
					al_lastResults = (ArrayList)all.clone();
					lastCacheTime = System.currentTimeMillis();
				}
			}
		}

		if ((all != null) && (all.size() >= 2)) {
			ArrayList m = (ArrayList)all.get(0);
			if ((m != null) && (m.size() > 0)) return m;
			System.out.println("The command "+cmdStr+" is not in expected format");
			return null;
		}
		
		System.out.println(cmdStr+" command failed to execute");

		return null;
	}

	/**
	 * Example: "10:15:01 up 3 days, 4:05, 2 users" gives days 3, "4:05" gives 4 h 5 min, for
	 * 273900 s. In "up 5 days, 1 user", the token after "days," is followed by "user", so token3
	 * becomes empty. Minutes then fail to parse and stay 0, while days and hours keep their parsed
	 * values.
	 */
	private double[] getUptime() {
        double mVal[] = null;

		ArrayList a = getMeasures("/usr/bin/uptime");
		if (a==null) return mVal;

		all=(ArrayList)a.clone();
		int lsize = a.size();
		for(int i=0; i<lsize; i++) {
			String l = (String)a.get(i);
			System.out.println("UptimeTest output is "+l);
		
			StringTokenizer st = new StringTokenizer(l);
			st.nextToken(); //current time or machine name
			st.nextToken(); //"up"

			String daysVar = "0";
			String hoursVar = "0";
			String minutesVar = "";

			if (l.indexOf("day") >= 0) {
				daysVar = st.nextToken();
				st.nextToken(); //days
			}

			if ((l.indexOf("hrs") >= 0) || (l.indexOf("hr") >= 0)) {
				hoursVar = st.nextToken();
				st.nextToken(); //hrs
			}
			
			String token3 = st.nextToken(); //time (hh:mm) or minutes
			String timeString = "";
			String nextToken = null;
			if (st.hasMoreTokens()) nextToken = st.nextToken().toLowerCase();

			if ((nextToken != null) && (nextToken.indexOf("user") >= 0)) token3 = "";

			if (token3.endsWith(",")) token3 = token3.substring(0, token3.length()-1);
			int ind = token3.indexOf(":");

			if (ind < 0) { //Minutes only
			   if ((token3 != null) && (token3.length() > 0)) {
	   				minutesVar = token3;
			   }
			} else {
	  			hoursVar = token3.substring(0, ind);
	  			minutesVar = token3.substring(ind+1); 
			}

			double days = 0, hours = 0, minutes = 0;
			try {
				days = Double.parseDouble(daysVar);
				hours = Double.parseDouble(hoursVar);
				minutes = Double.parseDouble(minutesVar);					   	
			} catch (Exception e) {}

			//Only the first line of output is used
			mVal = new double[1];
			mVal[0] = days* DAY + hours*HOUR + minutes*MINUTES;
			System.out.println("UptimeTest - day/hour/mins are: "+days+" "+hours+" "+minutes);
			break;
		}
		
        return mVal;
	}

    /**
     * Replaces the file contents with the single 8-byte double that readDoubleFromFile expects.
     */
    private void writeDoubleToFile(double val) {
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(new FileOutputStream(uptimeFile));
            os.writeDouble(val);
            os.flush();
        } catch (Exception e){ 
            e.printStackTrace();
        } finally {
			try { os.close(); } catch (Exception ee1) {} os = null;
        }
    }

    private double readDoubleFromFile() {
        DataInputStream is = null;
        double val = 0.0;
        try {
			if (uptimeFile.exists()) {
	            is = new DataInputStream(new FileInputStream(uptimeFile));
	            val = is.readDouble();
            } else {
				val = -5;
			}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			try { is.close(); } catch (Exception ee1) {} is = null;
        }
        return val;
    }

	/**
	 * Clears ddLine so that a diagnosis from an earlier reboot is not added again.
	 */
	public void freeTest() {
		ddLine = new String();
		all = new ArrayList();
	}

   	/**
   	 * Runs the test every 5 seconds until an exception ends the loop.
   	 */
   	public static void main (String args[]) {

   		UptimeTest ut = new UptimeTest(args);
   
  		try {
			while (true) { 
   				ut.computeMeasures(new Hashtable());
   				Thread.sleep(5000);
  			} 
		} catch (Exception e) { }
   }
}
