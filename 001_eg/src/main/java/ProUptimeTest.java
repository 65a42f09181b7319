/*
 * Tracks a database server's uptime across runs and reports whether it restarted. Each
 * computeMeasures call reads the uptime in seconds from PUB."_ActServer", compares it with the
 * value a previous run stored in a per-host, per-port file, and reports a restart flag, the
 * seconds gained since then and the total uptime in minutes. On a restart it also builds ddLine,
 * which ProUptimeTest_DD uploads as a detail line.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class ProUptimeTest extends ProgressBase {

	private boolean isFirst = true;
	double prevValue = 0;
	double diffuptime = 0;
	double rebooted = 0;
	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;
	private boolean isReportMgrTime = true;
	public String ddLine = "";
	private String installdir = "";
	private static com.eg.EgDateInfo dInfo = new com.eg.EgDateInfo();
	/**
	 * Shared by all instances and filled once from the agent's first detail separator, by the
	 * first constructor to find it empty; syncLock guards that fill.
	 */
	private static String fieldSep = new String("");
	private static String syncLock = new String("x");
	private String reportMgrTime = new String("");

	Connection con = null;
	Statement stmt = null;
	ResultSet rs = null;

	public ProUptimeTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// Holds the last uptime reading; host and port in the name give each monitored server its
		// own file.
		installdir = EgInstallInfo.getInstallDir() + "/agent" + "/logs/"
				+ "progressdbuptime_" + targetHost + "_" + portNo + ".log";
		f = new File(installdir);
		reportMgrTime = getValueForParam("reportmanagertime");
		// Manager time stays on unless the parameter is "no" or "false", ignoring case; a missing
		// parameter also keeps it on.
		if ((reportMgrTime != null)
				&& ((reportMgrTime.equalsIgnoreCase("no")) || (reportMgrTime
						.equalsIgnoreCase("false")))) {
			isReportMgrTime = false;
		} else {
			isReportMgrTime = true;
		}
		if (fieldSep.length() == 0) {
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo objTInfo = new EgTesterInfo("agent");
					fieldSep = objTInfo.getDDSeparator1();
				}
			}
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void computeMeasures(Hashtable hashtable) {
		double[] values = new double[1];
		double curTime = 0;
		ArrayList measureList = new ArrayList();
		// Read before the query and before the file is rewritten, so it marks when the previous
		// reading was stored.
		long fileLastModifiedTime = f.lastModified();
		try {
			double uptime = 0;
			String sqlQuery = "select \"_Server-UpTime\" server_uptime from PUB.\"_ActServer\"";

			try {
				con = getConnection();
				try {
					stmt = con.createStatement();
				} catch (Exception e) {
					logToErrorFile("Error : ", entity,
							" Failed to create Statment" + targetHost);
					e.printStackTrace();
					closeStatement(stmt);
					closeConnnection(con);
					return;
				}
				rs = stmt.executeQuery(sqlQuery);
				while (rs.next()) {
					uptime = rs.getDouble("server_uptime");
				}
			} catch (Exception e) {
				e.printStackTrace();
				closeResultSet(rs);
				closeStatement(stmt);
				closeConnnection(con);
				return;
			} finally {
				closeResultSet(rs);
				closeStatement(stmt);
				closeConnnection(con);
				connMonitoring.remove(entity);
			}

			// On the first run the uptime is stored, the restart flag is 0 and -5 is reported for
			// the gain, as nothing earlier exists.
			if (isFirst) {
				isFirst = false;
				writeDoubleToFile(uptime);
				measureList.add(new Double(0));
				measureList.add(new Double(-5));
				measureList.add(new Double(uptime / 60.0));
				addNewMeasure(measureList);
			} else {
				// A missing file gives -5, so any non-negative uptime takes the non-restart
				// branch.
				prevValue = readDoubleFromFile();
				// a smaller uptime than the stored one means the server was restarted
				if (uptime < prevValue) {
					measureList.add(new Double(1));
					measureList.add(new Double(uptime));
					measureList.add(new Double(uptime / 60.0));
					addNewMeasure(measureList);
					SimpleDateFormat sdFormat = new SimpleDateFormat(
							"dd/MM/yyyy HH:mm:ss");
					Object cdate = null;
					long cdateLong = 0;
					long tdate = 0;
					String tdateStr = "";
					String cdateStr = "";

					long vBoxCurrTime = System.currentTimeMillis();
					long mgrCurTime;
					String cdateString;
					long rebootTime;
					String rebootTimeStr;

					// Both instants are moved to the manager's clock: the previous reading is
					// manager now minus how long ago the file was written, and the restart is
					// manager now minus the uptime.
					if (isReportMgrTime) {
						mgrCurTime = dInfo.egetUTCDate()
								- (vBoxCurrTime - fileLastModifiedTime);
						cdateString = dInfo.egetDate(mgrCurTime);
						rebootTime = dInfo.egetUTCDate()
								- ((long) uptime * 1000L);
						rebootTimeStr = dInfo.egetDate(rebootTime);
					} else {
						mgrCurTime = fileLastModifiedTime;
						cdateString = sdFormat.format(new Date(mgrCurTime));
						rebootTime = vBoxCurrTime - ((long) uptime * 1000L);
						rebootTimeStr = sdFormat.format(new Date(rebootTime));
					}
					// Gap between the previous reading and the restart: file written 300 s ago and
					// uptime 120 s give (now-120000)-(now-300000) = 180000 ms, so 3.0 minutes.
					long downtime = rebootTime - mgrCurTime;
					if (downtime > 0) {
						double downtimemin = ((downtime / 1000.0) / 60.0);
						String downForMaintnence = "No";
						boolean maint = checkMaintenance();
						if (maint)
							downForMaintnence = "Yes";

						// Previous-reading time, restart time, downtime in minutes to four places
						// and the maintenance flag, joined by fieldSep; ddLine is assigned only
						// here.
						ddLine = cdateString + fieldSep + rebootTimeStr
								+ fieldSep + round((downtimemin), 4)
								+ fieldSep + downForMaintnence;

					}

				} else {
					// Stored 600 and now 900 give a gain of 300 seconds and a total of 15.0
					// minutes.
					diffuptime = uptime - prevValue;
					curTime = uptime / 60.0;
					measureList.add(new Double(0));
					measureList.add(new Double(diffuptime));
					measureList.add(new Double(curTime));
					
					System.out.println("MongoUptimeTest reportingName::"+reportingName+"  measure::"+measureList);
					
					addNewMeasure(measureList);
				}
			}
			// Stores the new uptime, which also moves the file time that the next run reads.
			writeDoubleToFile(uptime);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void writeDoubleToFile(double value) {
		try {
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeDouble(value);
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

	// returns -5 when no uptime has been stored yet
	private double readDoubleFromFile() {
		double retVal = 0.0;
		try {
			if (f.exists()) {
				dis = new DataInputStream(new FileInputStream(f));
				retVal = dis.readDouble();
			} else {
				retVal = -5.0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
			}
			dis = null;
		}
		return retVal;
	}

	public static void main(String[] args) {
		String[] a = { "-host", "192.168.8.247", "-port", "8910",
				"-database_name", "oebps", "-username", "dbadmin",
				"-password", "<password>" };
		try {
			ProUptimeTest p = new ProUptimeTest(a);
			while (true) {
				p.computeMeasures(new Hashtable());
				Thread.sleep(5000);
			}
		} catch (Exception ex) {
		}
	}

}
