/*
 * Runs an LDAP base-scope search against "cn=monitor" in a child Java process and turns its output
 * into eleven measures for one server. Each call to computeMeasures builds the command with
 * prepareCmd, runs it, and parses "name:value" lines into cumulative counters and gauges. The
 * counter fields and their "previous" copies persist across calls, so rates come from the change
 * since the last successful run. b_firstTime marks a missing baseline. It is set on every failure
 * path, so the next good run only records counters and reports -1 rates.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * User defined tests for Netscape Directory Servers. This test requires the
 * following parameters: timeInterval,targetHost,targetPort,distinguishedname
 * and password.
 * 
 */
public class NsDirTest extends GenericTest {
	/**
	 * Search base passed with -b. Because the scope is "base", only this one entry is read.
	 */
	private String s_search = "cn=monitor";

	/**
	 * Bind name passed with -D. The value "none", in any case, leaves -D out of the command.
	 */
	private String s_dn = "none";

	/**
	 * Bind password passed with -w. The value "none", in any case, leaves -w out.
	 */
	private String s_pwd = "none";

	private String errorMsg = " ";

	private EgUtilities egutil = EgUtilities.createInstance();

	/**
	 * initialize resets this and the next two fields on every run. Any path that ends before a
	 * successful parse therefore reports 0, -1, 0.
	 */
	private double d_availability = 0;

	/**
	 * Elapsed wall time of the child process in seconds, or -1 when no reply was parsed.
	 */
	private double d_resptime = -1;

	private double d_tcpconnavailability = 0;

	private double d_bytessent = -1;

	private double d_entriessent = -1;

	private double d_activethreads = -1;

	private double d_currentconns = -1;

	private double d_connshandled = -1;

	private double d_opsinitiated = -1;

	private double d_opscompleted = -1;

	private double d_outstandingops = -1;

	/**
	 * Counter values from the last successful run. They are -1 after a failure and are subtracted
	 * from the current values to get per-interval changes.
	 */
	private double d_pbytessent = -1;

	private double d_pentriessent = -1;

	private double d_pconnshandled = -1;

	private double d_popsinitiated = -1;

	private double d_popscompleted = -1;

	private boolean b_firstTime;

	public NsDirTest(String[] params) {
		super(params);
		// Every list passed to addNewMeasure holds eleven values in this order: availability,
		// response time, TCP availability, bytes sent rate, entries sent rate, active threads,
		// current connections, connections handled rate, operations initiated rate, operations
		// completed rate, and outstanding operations.
		setMeasureCount(11);

		this.b_firstTime = true;

		// Read the user supplied arguments
		s_dn = getValueForParam("distinguishedname");
		s_pwd = getValueForParam("password");
	}

	public void computeMeasures(Hashtable params) {
		try {
			initialize();
			String[] commandToExecute = prepareCmd();
			long startTime = System.currentTimeMillis();
			// The result is expected to hold two lists. The first is parsed as output lines and
			// the second as error lines. Any other size reports nothing for this run and only
			// clears the baseline.
			ArrayList results = egutil.getExecOutputLines(commandToExecute);
			long endTime = System.currentTimeMillis();

			if (results.size() != 2) {
				this.b_firstTime = true;
				return;
			}
			ArrayList resultLines = (ArrayList) results.get(0);
			ArrayList errorLines = (ArrayList) results.get(1);

			if (resultLines == null || errorLines == null) {
				this.b_firstTime = true;
				return;
			}
			if (resultLines.size() == 0) {
				// An empty error list makes get(0) throw. The catch block then reports 0, -1, 0
				// and eight -1 values.
				String line = (String) errorLines.get(0);

				if (line == null) {
					return;
				}
				// The server could not be reached, so TCP availability is also 0.
				if (line.indexOf("client connection failed!") >= 0) {
					errorMsg = new String("Connection to the server failed");
					System.out.println(errorMsg);
					this.b_firstTime = true;
					ArrayList li = new ArrayList();
					li.add(new Double(0));
					li.add(new Double(-1));
					li.add(new Double(0));
					for (int i = 0; i < 8; i++)
						li.add(new Double(-1));

					addNewMeasure(li);
					li = null;
					this.d_pbytessent = -1;
					this.d_pentriessent = -1;
					this.d_pconnshandled = -1;
					this.d_popsinitiated = -1;
					this.d_popscompleted = -1;

				} else {
					System.out.println(" in else line =" + line);
					errorMsg = new String(targetHost + ":" + portNo
							+ ": Object specified may be not existing in the directory");
					System.out.println(errorMsg);
					this.b_firstTime = true;
					ArrayList li = new ArrayList();
					li.add(new Double(0));
					li.add(new Double(-1));
					// Nothing came back on output but the failure was not a connection error. TCP
					// availability is therefore 100 while availability stays 0.
					li.add(new Double(100));
					for (int i = 0; i < 8; i++) {
						li.add(new Double(-1));
					}

					addNewMeasure(li);
					li = null;
					this.d_pbytessent = -1;
					this.d_pentriessent = -1;
					this.d_pconnshandled = -1;
					this.d_popsinitiated = -1;
					this.d_popscompleted = -1;

				}
				return;
			}
			d_availability = 100;
			this.d_tcpconnavailability = 100;
			// For example, a run from 1000 ms to 1250 ms gives 0.25.
			this.d_resptime = ((double) (endTime - startTime)) / 1000;

			for (int i = 0; i < resultLines.size(); i++) {
				String line = (String) resultLines.get(i);
				// A line such as "bytessent: 20480" yields the name and " 20480". Only the second
				// token is parsed, and a non-numeric value throws into the catch block. Names are
				// compared exactly. A name missing from the output leaves that field at its value
				// from an earlier run, because initialize does not touch counters.
				StringTokenizer st = new StringTokenizer(line, ":");
				if (st.countTokens() <= 1)
					continue;

				String matchParam = st.nextToken();
				matchParam.trim();

				if (matchParam.equals("bytessent")) {
					d_bytessent = Long.parseLong(st.nextToken().trim());
				} else if (matchParam.equals("entriessent")) {
					d_entriessent = Long.parseLong(st.nextToken().trim());
				} else if (matchParam.equals("threads")) {
					d_activethreads = Long.parseLong(st.nextToken().trim());
				} else if (matchParam.equals("currentconnections")) {
					d_currentconns = Long.parseLong(st.nextToken().trim());
				} else if (matchParam.equals("totalconnections")) {
					d_connshandled = Long.parseLong(st.nextToken().trim());
				} else if (matchParam.equals("opsinitiated")) {
					d_opsinitiated = Long.parseLong(st.nextToken().trim());
				} else if (matchParam.equals("opscompleted")) {
					d_opscompleted = Long.parseLong(st.nextToken().trim());
				}
			}
			// With no baseline, cumulative counters can only be stored, so their rate slots get
			// -1. The threads and connections gauges are reported as read.
			if (this.b_firstTime) {
				this.b_firstTime = false;
				ArrayList li = new ArrayList();
				li.add(new Double(this.d_availability));
				li.add(new Double(this.d_resptime));
				li.add(new Double(this.d_tcpconnavailability));
				li.add(new Double(-1)); // for d_bytessent
				li.add(new Double(-1)); // for d_entriessent
				li.add(new Double(this.d_activethreads));
				li.add(new Double(this.d_currentconns));
				li.add(new Double(-1)); // for d_connshandled
				li.add(new Double(-1)); // for d_opsinitiated
				li.add(new Double(-1)); // for d_opscompleted
				li.add(new Double(-1)); // for d_outstandingops
				addNewMeasure(li);
				li = null; 
				this.d_pbytessent = this.d_bytessent;
				this.d_pentriessent = this.d_entriessent;
				this.d_pconnshandled = this.d_connshandled;
				this.d_popsinitiated = this.d_opsinitiated;
				this.d_popscompleted = this.d_opscompleted;
				return;
			} else {
				ArrayList li = new ArrayList();
				li.add(new Double(this.d_availability));
				li.add(new Double(this.d_resptime));
				li.add(new Double(this.d_tcpconnavailability));
				// Change in each cumulative counter since the last successful run. A negative
				// change (for example after a server restart) takes the branch below.
				double diffbytessent = this.d_bytessent - this.d_pbytessent;
				double diffentriessent = this.d_entriessent - this.d_pentriessent;
				double diffconnhandled = this.d_connshandled - this.d_pconnshandled;
				double diffopsinit = this.d_opsinitiated - this.d_popsinitiated;
				double diffopscomp = this.d_opscompleted - this.d_popscompleted;

				System.out.println("NsDirTest");
				System.out.println("---------");
				System.out.println("bytes sent : cur:  " + this.d_bytessent + "  prev:  "
						+ this.d_pbytessent + "  diff: " + diffbytessent);
				System.out.println("entries sent: cur:  " + this.d_entriessent + " prev:  "
						+ this.d_pentriessent + "  diff: " + diffentriessent);
				System.out.println("ConnsHandled: cur: " + this.d_connshandled + " prev:  "
						+ this.d_pconnshandled + "  diff: " + diffconnhandled);
				System.out.println("Operns Inited cur: " + this.d_opsinitiated + " prev:  "
						+ this.d_popsinitiated + "  diff: " + diffopsinit);
				System.out.println("Operns Completed cur: " + this.d_opscompleted + "prev:  "
						+ this.d_popscompleted + "  diff: " + diffopscomp);

				if ((diffbytessent < 0) || (diffentriessent < 0) || (diffconnhandled < 0)
						|| (diffopsinit < 0) || (diffopscomp < 0)) {
					// counters went backwards, so no rates this time
					li.add(new Double(-1)); // for d_bytessent
					li.add(new Double(-1)); // for d_entriessent
					li.add(new Double(this.d_activethreads));
					li.add(new Double(this.d_currentconns));
					li.add(new Double(-1)); // for d_connshandled
					li.add(new Double(-1)); // for d_opsinitiated
					li.add(new Double(-1)); // for d_opscompleted
					li.add(new Double(-1)); // for d_outstandingops
				} else {
					double bytessent = -1, entriessent = -1, connhandled = -1, opsinit = -1, opscomp = -1;
					// For example, 20480 more bytes with timeSinceLastTest of 10 gives 20480 /
					// 1024 / 10 = 2. If timeSinceLastTest is zero or less, all five rates stay -1.
					if (this.timeSinceLastTest > 0) {
						bytessent = diffbytessent / 1024 / this.timeSinceLastTest;
						entriessent = diffentriessent / this.timeSinceLastTest;
						connhandled = diffconnhandled / this.timeSinceLastTest;
						opsinit = diffopsinit / this.timeSinceLastTest;
						opscomp = diffopscomp / this.timeSinceLastTest;
					}
					// For example, 1050 initiated and 1047 completed gives 3. A result of zero or
					// less is reported as -1.
					this.d_outstandingops = this.d_opsinitiated - this.d_opscompleted;
					if (this.d_outstandingops <= 0)
						this.d_outstandingops = -1;
					li.add(new Double(bytessent));
					li.add(new Double(entriessent));
					li.add(new Double(this.d_activethreads));
					li.add(new Double(this.d_currentconns));
					li.add(new Double(connhandled));
					li.add(new Double(opsinit));
					li.add(new Double(opscomp));
					li.add(new Double(this.d_outstandingops));
				}
				addNewMeasure(li);
				li = null;
				
				// The current counters become the baseline for the next run, including after the
				// backwards-counter branch.
				this.d_pbytessent = this.d_bytessent;
				this.d_pentriessent = this.d_entriessent;
				this.d_pconnshandled = this.d_connshandled;
				this.d_popsinitiated = this.d_opsinitiated;
				this.d_popscompleted = this.d_opscompleted;

			}
		} catch (Exception e) {
			// The first three values are whatever this run reached. If the exception happens
			// before parsing, they are 0, -1, 0. If a parse fails afterwards, they are 100, the
			// response time, and 100.
			errorMsg = new String("Exception while executing NsDirTest for target: " + targetHost);
			System.out.println(errorMsg);
			this.b_firstTime = true;
			this.d_pbytessent = -1;
			this.d_pentriessent = -1;
			this.d_pconnshandled = -1;
			this.d_popsinitiated = -1;
			this.d_popscompleted = -1;
			ArrayList li = new ArrayList();
			li.add(new Double(this.d_availability));
			li.add(new Double(this.d_resptime));
			li.add(new Double(this.d_tcpconnavailability));
			for (int i = 0; i < 8; i++) {
				li.add(new Double(-1));
			}
			addNewMeasure(li);
			li = null;
		}
	}

	/**
	 * Sets the state to "down" before each run, so every early exit reports unavailability unless
	 * parsing reaches the success lines.
	 */
	private void initialize() {
		this.d_availability = 0;
		this.d_resptime = -1;
		this.d_tcpconnavailability = 0;
	}

	/**
	 * Builds the argument vector for the child JVM, in this order: java executable, optional
	 * -client, -cp with this JVM's class path, copied -D properties, the EgLdap class with host,
	 * port, base, scope and filter, then -D and -w only when configured.
	 */
	private String[] prepareCmd() 
	{
		ArrayList paramsMatched = prepareCmd1();
		String classpathval = System.getProperty("java.class.path");
		String javahome = System.getProperty("java.home"); 
		String jversion = System.getProperty("java.version");
		boolean isVersion15 = false;
		// This is a string comparison. "1.4.2" gives false, while "1.5.0" and "1.6.0" both give
		// true because they sort after "1.5".
		if (jversion.compareTo("1.5") > 0) {
			isVersion15 = true;
		}
		EgAgentTimer agenttimer = new EgAgentTimer(null, null, null);
		String osName = agenttimer.getOSName();
		// run with no shell: each value below is one whole argument
		ArrayList cmd = new ArrayList();
		
		// The OS name comes from EgAgentTimer. For a name matching none of these branches,
		// javahome stays the java.home directory with no bin/java appended.
		if (osName.equalsIgnoreCase("Linux") || (osName.equalsIgnoreCase("Solaris"))
				|| (osName.equalsIgnoreCase("AIX")) || (osName.equalsIgnoreCase("HPUX"))) {
			int jreindex = egutil.indexOfIgnoreCase(javahome, "jre");
			// the result is unused
			if (jreindex >= 0)
				javahome.substring(0, jreindex);
			
			if (osName.equalsIgnoreCase("AIX")) {
				javahome = javahome + "/bin/java";
			} else {
				if (isVersion15) {
					javahome = javahome + "/bin/java";
					cmd.add("-client");
				} else {
					javahome = javahome + "/bin/java";
				}
			}
		} else if (osName.startsWith("Windows")) {
			
			int jreindex = egutil.indexOfIgnoreCase(javahome, "jre");
			// the result is unused
			if (jreindex >= 0)
				javahome.substring(0, jreindex);
			
			if (isVersion15) {
				javahome = javahome + "\\bin\\java";
				cmd.add("-client");
			} else {
				javahome = javahome + "\\bin\\java";
			}	
		}

		// Inserting at index 0 places the executable ahead of any "-client" added above.
		cmd.add(0, javahome);
		cmd.add("-cp");
		cmd.add(classpathval);
		cmd.addAll(paramsMatched);
		cmd.addAll(Arrays.asList(new String[] { "EgLdap", "-h", targetHost, "-p", portNo, "-b", s_search,
				"-s", "base", "objectClass=*" }));

		s_dn.trim();
		s_pwd.trim();
		// Bind options are added only after the filter, and only when the parameter is not "none".
		if (this.s_dn != null && !this.s_dn.equalsIgnoreCase("none")) {
			cmd.add("-D");
			cmd.add(this.s_dn);
		}
		if (this.s_pwd != null && !this.s_pwd.equalsIgnoreCase("none")) {
			cmd.add("-w");
			cmd.add(this.s_pwd);
		}
		return (String[]) cmd.toArray(new String[0]);
	}

	/**
	 * Collects selected system properties of this JVM as "-Dkey=value" arguments so the child sees
	 * the same runtime paths. Keys containing "separator" and empty values are skipped. Matching
	 * is by substring, so any key containing "java.home", for example, is included. Order follows
	 * the Properties enumeration.
	 */
	private ArrayList prepareCmd1() 
	{
		ArrayList str = new ArrayList();
		String key;
		String val;

		Properties prop = System.getProperties();
		for (Enumeration e = prop.propertyNames(); e.hasMoreElements();) {
			key = (String) e.nextElement();

			val = (String) prop.get(key);
			if ((key.indexOf("separator") >= 0) || (val.equals("")))
				continue;

			// drop a trailing backslash
			if (val.endsWith("\\"))
				val = val.substring(0, val.length() - 1);

			// For example, a value of "C:\jdk\jre\" has already been shortened here to
			// "C:\jdk\jre".
			if ((key.indexOf("sun.boot.library.path") >= 0)
					|| (key.indexOf(") java.runtime.version") >= 0) 
					|| (key.indexOf("java.home") >= 0)|| (key.indexOf("java.version") >= 0)
					|| (key.indexOf("java.ext.dirs") >= 0) || (key.indexOf("sun.boot.class.path") >= 0)) {
				str.add("-D" + key + "=" + val);
			}
		} 
		return str;
	}
}
