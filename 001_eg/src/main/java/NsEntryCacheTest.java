/*
 * Reads the entry cache counters of a directory server by running an LDAP base search on
 * "cn=monitor,cn=ldbm" in a child Java process, and reports two measures per call: the cache hit
 * ratio as a percentage and the current cache size. Hits and tries are cumulative, so the ratio
 * uses their changes since the previous successful run, kept in the "p" fields. b_firstTime forces
 * a run that only records a new baseline. It is set by every failure path. The command is built
 * the same way as in NsDirTest.prepareCmd, with a different search base.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Netscape USERDEFINED Test to measure the cache performance of the Netscape
 * Directory Servers. This test requires the following parameters:
 * timeInterval,targetHost, targetPort,distinguishedname and password.
 * 
 */
public class NsEntryCacheTest extends GenericTest {
	/**
	 * Search base passed with -b. With scope "base", only this entry is read.
	 */
	private String s_search = "cn=monitor,cn=ldbm";

	private String s_dn = "none";

	private String s_pwd = "none";

	private String errorMsg = " ";

	private EgUtilities egutil = EgUtilities.createInstance();

	/**
	 * Latest parsed values. They are not reset between runs, so a name missing from the output
	 * keeps an older value.
	 */
	private double d_entrycachehits = 0;

	private double d_entrycachetries = 0;
	
	private double d_currententrycachesize = 0;

	/**
	 * Hits and tries from the last successful run, or -1 after a connection or lookup failure.
	 */
	private double d_pentrycachehits = -1;

	private double d_pentrycachetries = -1;

	/**
	 * True when no usable baseline exists. The next successful run then reports -1 for the ratio.
	 */
	private boolean b_firstTime = true;
	
	
	public NsEntryCacheTest(String[] params) {
		super(params);
		// Order in every reported list: hit ratio percentage, then current entry cache size.
		setMeasureCount(2);

		// Read the user supplied arguments
		s_dn = getValueForParam("distinguishedname");
		s_pwd = getValueForParam("password");
	}

	public void computeMeasures(Hashtable params) {
		try {
			String[] commandToExecute = prepareCmd();
			ArrayList results = egutil.getExecOutputLines(commandToExecute);
			// A result without exactly two lists, or with a null list, reports nothing and only
			// clears the baseline.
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
			if (resultLines.size() != 0) {
				// These flags let the loop stop as soon as all three names have been read, so
				// later lines are not parsed.
				boolean entrycachehits = false;
				boolean entrycachetries = false;
				boolean currentsize = false;				
				for (int i = 0; i < resultLines.size(); i++) {
					String line = (String) resultLines.get(i);
					StringTokenizer st = new StringTokenizer(line, ":");
					if (st.countTokens() <= 1)
						continue;

					String matchParam = st.nextToken();
					matchParam.trim();

					if (matchParam.equals("entrycachehits")) {
						d_entrycachehits = Long.parseLong(st.nextToken().trim());
						entrycachehits = true;
					} else if (matchParam.equals("entrycachetries")) {
						d_entrycachetries = Long.parseLong(st.nextToken().trim());
						entrycachetries = true;
					} else if (matchParam.equals("currententrycachesize")) {
						d_currententrycachesize = Long.parseLong(st.nextToken().trim());
						currentsize = true;
					}					
					if (entrycachehits && entrycachetries && currentsize)
						break;
				}
				ArrayList li = new ArrayList();
				// Without a previous sample, no ratio can be formed, so -1 is reported while the
				// size is reported as read.
				if (this.b_firstTime) {
					this.b_firstTime = false;					
					li.add(new Double(-1)); 
					li.add(new Double(this.d_currententrycachesize));					
				} else {
					System.out.println("NsEntryCacheTest");
					System.out.println("----------------");
					System.out.println("EntryCacheHits: c: " + this.d_entrycachehits + "  p: "
											+ this.d_pentrycachehits);
					System.out.println("entrycachetries: c: " + this.d_entrycachetries + "  p: "
										+this.d_pentrycachetries);
					System.out.println("currententrycachesize:  " + this.d_currententrycachesize);
					
					// For example, hits rising from 1000 to 1090 and tries from 2000 to 2120 gives
					// 90 / 120 * 100 = 75. A negative change reports -1.
					double diffentrycachehits = this.d_entrycachehits - this.d_pentrycachehits;
					double diffentrycachetries = this.d_entrycachetries - this.d_pentrycachetries;					
					if ((diffentrycachehits < 0) || (diffentrycachetries < 0)) {
						li.add(new Double(-1)); 						

					} else {
						// No new tries in the interval is reported as 100 rather than dividing by
						// zero.
						if (diffentrycachetries != 0) {
							li.add(new Double((diffentrycachehits / diffentrycachetries) * 100));
						}else
							li.add(new Double(100));						
					}
					li.add(new Double(this.d_currententrycachesize));
				}
				// The baseline is updated on both branches, so the first successful run after a
				// failure stores counters without reporting a ratio.
				this.d_pentrycachehits = this.d_entrycachehits;
				this.d_pentrycachetries = this.d_entrycachetries;
				addNewMeasure(li);
				li = null; 			

			} else {
				// An empty error list makes get(0) throw, which the catch block turns into -1, -1.
				// Both error cases report -1, -1 and drop the baseline.
				String line = (String) errorLines.get(0);
				
				if (line == null) {
					return;
				}
				if (line.indexOf("client connection failed!") >= 0) {
					errorMsg = new String("Connection to the server failed");
					System.out.println(errorMsg);
					this.b_firstTime = true;
					ArrayList li = new ArrayList();
					li.add(new Double(-1));
					li.add(new Double(-1));
					addNewMeasure(li);
					li = null; 
					this.d_pentrycachehits = -1;
					this.d_pentrycachetries = -1;					

				} else {
					System.out.println(" in else line =" + line);
					errorMsg = new String(targetHost + ":" + portNo
							+ ": Object specified may be not existing in the directory");
					System.out.println(errorMsg);
					this.b_firstTime = true;
					ArrayList li = new ArrayList();
					li.add(new Double(-1));
					li.add(new Double(-1));
					addNewMeasure(li);
					li = null; 
					this.d_pentrycachehits = -1;
					this.d_pentrycachetries = -1;					

				}
				return;
			}
		} catch (Exception e) {
			errorMsg = new String("Exception while executing NsEntryCacheTest for target: " + targetHost);
			System.out.println(errorMsg);
			// The previous counters are not reset here. Setting b_firstTime is enough, because the
			// next successful run overwrites them before any ratio is computed.
			this.b_firstTime = true;
			ArrayList li = new ArrayList();
			li.add(new Double(-1));
			li.add(new Double(-1));
			addNewMeasure(li);
			li = null; 
		}
	}

	/**
	 * Same argument order as NsDirTest.prepareCmd: executable, optional -client, class path,
	 * copied properties, EgLdap search arguments, then optional bind name and password.
	 */
	private String[] prepareCmd() 
	{
		ArrayList paramsMatched = prepareCmd1();
		String classpathval = System.getProperty("java.class.path");
		String javahome = System.getProperty("java.home"); 
		String jversion = System.getProperty("java.version");
		boolean isVersion15 = false;
		if (jversion.compareTo("1.5") > 0) {
			isVersion15 = true;
		}
		EgAgentTimer agenttimer = new EgAgentTimer(null, null, null);
		String osName = agenttimer.getOSName();
		// run with no shell: each value below is one whole argument
		ArrayList cmd = new ArrayList();
		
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

		cmd.add(0, javahome);
		cmd.add("-cp");
		cmd.add(classpathval);
		cmd.addAll(paramsMatched);
		cmd.addAll(Arrays.asList(new String[] { "EgLdap", "-h", targetHost, "-p", portNo, "-b", s_search,
				"-s", "base", "objectClass=*" }));

		s_dn.trim();
		s_pwd.trim();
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
	 * Copies the same selected system properties as NsDirTest.prepareCmd1. Keys containing
	 * "separator" and empty values are skipped, one trailing backslash is dropped, and keys are
	 * matched by substring.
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
