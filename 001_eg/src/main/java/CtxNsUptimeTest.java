/*
 * Detects reboots of the monitored system by comparing its current uptime, derived from the
 * startTime string that collectMetrics puts in systemHash, with the uptime saved on disk by the
 * previous run. A per-target file under the agent logs directory holds one double written with
 * DataOutputStream. Each run reads it, decides whether uptime went backwards, rewrites it and
 * emits a row of reboot flag, uptime change (or uptime at reboot) and uptime in minutes. When a
 * reboot is found and the outage length is positive, ddLine is filled with start, end, duration
 * and maintenance flag for the diagnosis class to read.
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
import java.util.Locale;

/**
 * Checks for sytem reboot
 */
public class CtxNsUptimeTest extends CtxNsTestBase {

	/**
	 * Seconds since the system started, as computed by getNsUptime in the current run.
	 */
	private double currSysuptime = 0;
	private double prevSysuptime = 0;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;
	/**
	 * File that carries the last uptime between runs and agent restarts; its name is built from
	 * reportingName when the field is initialized.
	 */
	private String installdir = EgInstallInfo.getInstallDir()
			+ "/agent/logs/NetScalerUptime_" + reportingName + ".log";
	
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/**
	 * Shared by all instances and filled once from the tester info under a lock on sync0, with the
	 * length checked again inside the lock; it separates the ddLine fields.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private String reportMgrTime = new String("");
	/**
	 * True unless the reportmanagertime parameter is "no" or "false" in any case; it selects which
	 * clock the outage times are taken from and how they are formatted.
	 */
	private boolean isReportMgrTime = true;
	/**
	 * Diagnosis line read by CtxNsUptimeTest_DD; set only when a reboot with a positive outage is
	 * found, and reset by freeTest.
	 */
	public String ddLine = "";

	public CtxNsUptimeTest(String[] testdata) {
		super(testdata);
		setMeasureCount(measureCount);
		f = new File(installdir);
		fixedTestPeriod = true;	
		reportMgrTime = getValueForParam("reportmanagertime");

		if (reportMgrTime != null
				&& (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime
						.equalsIgnoreCase("false")))
			isReportMgrTime = false;
		else
			isReportMgrTime = true;	
		
		if (fieldSep.length() == 0)
		{
			synchronized (sync0)
			{
				if (fieldSep.length() == 0)
				{
					EgTesterInfo tinfo=new EgTesterInfo("agent");
					fieldSep=tinfo.getDDSeparator1();
				}
			}
		}	
		isNewDynamicInfoTest = true;
	}

	public void freeTest()
	{
		ddLine = new String();
	}
	
	public void computeMeasures(Hashtable params) {	
		try 
		{	
			collectMetrics();
			Hashtable sysHash = null;
			if (systemHash != null && systemHash.containsKey(reportingName))
				sysHash = (Hashtable) systemHash.get(reportingName);

			if (sysHash == null || sysHash.size() == 0)
				return;
			
			String startTime = (String) sysHash.get("startTime");
			if (startTime == null || startTime.trim().length() == 0)
				return;	

			ArrayList lst = new ArrayList();
			// Read before this run writes the file, so it is the time the previous run saved its
			// uptime; the reboot branch uses it as the outage start.
			long lastModifiedTime = f.lastModified();		

			// With no saved file there is nothing to compare against: the row reports no reboot,
			// -5 for the change and the current uptime in minutes, and the file is created for the
			// next run.
			if (currSysuptime == 0 && !f.exists()) {
				currSysuptime = getNsUptime(startTime);
				lst.add(new Double(0));
				lst.add(new Double(-5));
				double sysUptimeinMinutes = currSysuptime / (double) 60;
				lst.add(new Double(sysUptimeinMinutes));
				addNewMeasure(lst);
				writeDoubleToFile(currSysuptime);
				return;
			}
			if (!f.exists()) 
			{				
				currSysuptime = getNsUptime(startTime);
				lst.add(new Double(0));
				lst.add(new Double(-5));
				double sysUptimeinMinutes = currSysuptime / (double) 60;
				lst.add(new Double(sysUptimeinMinutes));
				addNewMeasure(lst);
				writeDoubleToFile(currSysuptime);
				return;
			}
			// getNsUptime throws on an unparsable start time; the catch below logs it and the file
			// keeps its old value.
			currSysuptime = getNsUptime(startTime);
			prevSysuptime = readDoubleFromFile();			

			// An uptime lower than the saved one means a restart; e.g. 86400 s saved and 600 s now
			// reports 1, 600 and 10.0 minutes.
			if (currSysuptime < prevSysuptime) 
			{
				lst.add(new Double(1));
				lst.add(new Double(currSysuptime));				
				double sysUptimeinMinutes = currSysuptime / (double) 60;
				lst.add(new Double(sysUptimeinMinutes));				
				
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				String startTimeStr = null;
				String endTimeStr = null;
				long systemStartTime = 0;
				long systemEndTime = 0;
				String sStartTime = "";
				String sEndTime = "";

				long currDate = System.currentTimeMillis(); 

				// The outage starts at the file's last write and ends at boot time, that is now
				// minus the current uptime; in report manager mode both are measured back from
				// dateInfo's UTC date instead of the local clock.
				if (isReportMgrTime) {
					systemStartTime = dateInfo.egetUTCDate()-(currDate - lastModifiedTime);
					startTimeStr = dateInfo.egetDate(systemStartTime);					
					systemEndTime = dateInfo.egetUTCDate()-(long) currSysuptime*1000;
					endTimeStr = dateInfo.egetDate(systemEndTime);					
				} else {
					systemStartTime = lastModifiedTime;
					startTimeStr = df.format(new Date(systemStartTime));					
					systemEndTime = currDate-(long) currSysuptime*1000;
					endTimeStr = df.format(new Date(systemEndTime));
				}
				
				// E.g. last write at 10:00:00, now 10:20:00 with 600 s uptime gives an end of
				// 10:10:00 and 600000 ms, i.e. 10.0 minutes; a duration that is not positive
				// leaves ddLine unchanged.
				long duration = (systemEndTime - systemStartTime);
				if (duration > 0) {
					double durationInMinutes = ((double) (duration) / (double) 1000) / (double) 60;
					String isMaint = "No";
					if (checkMaintenance()) {
						isMaint = "Yes";
					}
					this.ddLine = startTimeStr + this.fieldSep + endTimeStr
							+ this.fieldSep + round(durationInMinutes, 4)
							+ this.fieldSep + isMaint;
				}
			} else {
				// Both values zero means neither run had a usable uptime, so all three values are
				// -5.
				if (currSysuptime == 0 && prevSysuptime == 0) {
					lst.add(new Double(-5));
					lst.add(new Double(-5));
					lst.add(new Double(-5));
				} else
				{
					lst.add(new Double(0));
					lst.add(new Double(currSysuptime - prevSysuptime));
					double sysUptimeinMinutes = currSysuptime / (double) 60;
					lst.add(new Double(sysUptimeinMinutes));
				}
			}
			// Every path that reaches here rewrites the file, so the next run compares against
			// this run's uptime.
			prevSysuptime = currSysuptime;
			writeDoubleToFile(currSysuptime);
			addNewMeasure(lst);
		} catch (Exception e) {
			System.out.println("[CtxNsUptimeTest] "
					+ "Exception occured while calling the computeMeasures method "
					+ e);
			logToErrorFile("ERROR", "CtxNsUptimeTest", EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}

	/**
	 * Returns whole seconds from the parsed start time to now; the start is read with the
	 * US-locale pattern in the JVM default time zone, and a parse failure is rethrown as
	 * IllegalArgumentException.
	 */
	private double getNsUptime(String startTimeStr) {
		double sysUptime = 0;
		try {
			Locale EN_LOCALE = Locale.US;
			System.out.println("[CtxNsUptimeTest] getNsUptime method startTime is "
							+ startTimeStr);
		
			SimpleDateFormat sdf = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss yyyy", EN_LOCALE);
			long startTime = sdf.parse(startTimeStr.trim()).getTime();
			long currDate =System.currentTimeMillis();
			
			// Long division truncates before widening, so 1999 ms counts as 1 second.
			sysUptime = (currDate - startTime) / 1000;
		
			System.out.println("[CtxNsUptimeTest] getNsUptime method currentTime "
							+ currDate+ " sysStartTime "+startTime+" sysUptime "+sysUptime);	
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Unable to parse start time " + startTimeStr, e);
		}		
		return sysUptime;
	}

	/**
	 * Replaces the file's contents with a single 8-byte double; write errors are only printed.
	 */
	private void writeDoubleToFile(double uptime) {
		try {
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeDouble(uptime);
			dos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dos.close();
			} catch (Exception e) {
			}
			dos = null;
		}
	}

	/**
	 * Returns -5 when the file is missing and 0 when reading fails, e.g. on a file shorter than
	 * eight bytes.
	 */
	private double readDoubleFromFile() {
		double uptime = 0;
		try {
			if (!f.exists())
				return -5;
			dis = new DataInputStream(new FileInputStream(f));
			uptime = dis.readDouble();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
			dis = null;
		}
		return uptime;
	}
}
