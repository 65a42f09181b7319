/*
 * Discovers logon group names with one lgtst run against the target host and message port, then
 * runs lgtst once per group to read instance rows. Group names are cached in arr after the first
 * successful discovery, and firstTime is set back to true when discovery fails so the next call
 * retries. For each group it stores the "Group" rows in ddHash under the group name and reports
 * two measures: the number of distinct instance names and a login value of 0 or 100.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapGroupLbTest extends GenericTest {

	/**
	 * Group names from discovery; filled on the first run and reused by every later call to
	 * computeMeasures.
	 */
	private ArrayList arr = null;
	private EgUtilities egutil = null;
	private boolean firstTime = true;
	/**
	 * Passed to lgtst as -C; falls back to 10 when the "count" parameter is missing or not an
	 * integer.
	 */
	private int count = 10;
	/**
	 * Distinct instance names for the group being processed; cleared at the start of each group.
	 */
	private ArrayList uniqueServers = null;

	// <GroupName(KEY), output lines of the group's instances>
	public Hashtable ddHash = null;
	private boolean isWindows = false;
	String msgPort = "";

	public SapGroupLbTest(String argString[]) {
		super(argString);
		arr = new ArrayList();
		ddHash = new Hashtable();

		String cS = getValueForParam("count");
		try {
			count = Integer.parseInt(cS);
		} catch (Exception e) {
			count = 10;
		}

		egutil = EgUtilities.createInstance();
		uniqueServers = new ArrayList();

		// Two measures per group, matching the two values added to gl below.
		setMeasureCount(2);
		isDynamicInfoTest = true;
		String osname = System.getProperty("os.name").toLowerCase()
				.toLowerCase();
		// Substring match on the lower-cased OS name, so "windows server" sets isWindows and turns
		// off the lgtst.sh wrapper.
		if (osname.indexOf("win") >= 0) {
			isWindows = true;
		}

	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable table) {
		// Cleared so rows from the previous call do not pile up under the same group keys.
		ddHash.clear();

		String exectCommand = "";

		msgPort=getValueForParam("MessagePort");

		// A missing, blank or "none" MessagePort falls back to portNo.
		if(msgPort==null||msgPort.trim().length()==0||msgPort.trim().equalsIgnoreCase("none")){
		msgPort= portNo;
		}

		String cmd = null;
		if (firstTime) {
			firstTime = false;
			exectCommand = "lgtst -H " +  targetHost + " -S " + msgPort;

			// on non-Windows hosts, run through the lgtst.sh wrapper when both paths are configured
			if(!isWindows){
				String JAVA_LIB_PATH = getValueForParam("library_path");

				String SAP_CMD_PATH = getValueForParam("command_path");


				if (JAVA_LIB_PATH!=null&&!JAVA_LIB_PATH.equalsIgnoreCase("none")&& SAP_CMD_PATH!=null&&!SAP_CMD_PATH.equalsIgnoreCase("none")) {
					cmd = EgInstallInfo.getInstallDir()+"/bin/lgtst.sh " + JAVA_LIB_PATH+" "+SAP_CMD_PATH;

					// The wrapper's last argument becomes the command directory, so the trailing
					// slash makes "…/bin" plus "lgtst" read "…/bin/lgtst".
					if (!cmd.endsWith("/")) {
						cmd = cmd + "/";
					}
					exectCommand = cmd  + "lgtst -H " +  targetHost + " -S " + msgPort;

				}
			}
			
			System.out.println(entity +" To execute " + exectCommand);
			ArrayList arrayListContainer = egutil.getExecOutputLines(exectCommand);
			System.out.println(entity +" output is " +arrayListContainer);

			// Element 0 of the result holds the output lines; fewer than two elements counts as
			// failure, and firstTime is reset so discovery reruns next call.
			if (arrayListContainer==null||arrayListContainer.size() < 2){
				firstTime = true;
				return;
			}
			ArrayList arList = (ArrayList) arrayListContainer.get(0);
			if (arList == null || arList.size() == 0)
				return;

			String line = null;
			int sz = arList.size();
			String firstToken = "";
			boolean parseLoginGroup = false;

			String grpName = "";
			int i = 0;
			for (i = 0; i < sz; i++) {
				line = (String) arList.get(i);
	
				if (line == null || line.length() == 0) {
					continue;
				}
				line = line.trim();
				if (line.startsWith("-")) {
					continue;
				}

				// Only lines after either header are treated as group lines.
				if ((line.startsWith("list of selectable login-classes with favorites"))||(line.startsWith("list of selectable logon groups with favorites")) ) {
					parseLoginGroup = true;
					continue;
				}
				if (parseLoginGroup == false) {
	
					continue;
				}

				if (!line.startsWith("[")) {
					continue;
				}
				// The first token is bracketed, so "[PUBLIC]" yields "PUBLIC" by dropping its
				// first and last character.
				firstToken = new StringTokenizer(line).nextToken();
				grpName = firstToken.substring(1, firstToken.length() - 1);

				arr.add(grpName);
			}
		}
		// With no groups found, discovery is retried on the next call.
		if (arr == null || arr.size() == 0) {
			System.out.println("no groups found");
			firstTime = true;
			return;
		}

		String line = null;
		ArrayList arList = null;
		String grpName = "";
		StringTokenizer token = null;
		String mInstNm = "";
		String psResvS = "";
		String svpM = "";

		int i = 0;
		int sz = arr.size();

		for (i = 0; i < sz; i++) {
			uniqueServers.clear();
			grpName = ((String) arr.get(i)).trim();
			cmd = null;

			exectCommand = "lgtst -H " +  targetHost + " -S " + msgPort + " -G " + grpName + " -C " + count;

			if(!isWindows){
				String JAVA_LIB_PATH = getValueForParam("library_path");

				String SAP_CMD_PATH = getValueForParam("command_path");


				// Same wrapper rule as discovery; the per-group command is prefixed rather than
				// rebuilt.
				if (JAVA_LIB_PATH!=null&&!JAVA_LIB_PATH.equalsIgnoreCase("none")&& SAP_CMD_PATH!=null&&!SAP_CMD_PATH.equalsIgnoreCase("none")) {
					cmd = EgInstallInfo.getInstallDir()+"/bin/lgtst.sh " + JAVA_LIB_PATH+" "+SAP_CMD_PATH;

					if (!cmd.endsWith("/")) {
						cmd = cmd + "/";
					}
					exectCommand = cmd  + exectCommand;

				}
			}
			System.out.println(entity +" To execute " + exectCommand);
			ArrayList arrayListContainer = egutil.getExecOutputLines(exectCommand);
			System.out.println(entity +" output is " +arrayListContainer);
			// A group whose command fails is skipped and gets no measure for this call.
			if (arrayListContainer==null||arrayListContainer.size() < 2) {
				continue;
			}
			arList = (ArrayList) arrayListContainer.get(0);
			if (arList == null || arList.size() == 0)
				continue;

			line = null;
			int lineCount = arList.size();

			// Starts at 0 and becomes 100 once any "Group" row shows [TRUE]; later rows cannot
			// lower it.
			double loginVal = 0;

			for (int j = 0; j < lineCount; j++) {
				line = (String) arList.get(j);
		
				if (line == null || line.length() == 0) {
					continue;
				}
				line = line.trim();
				if (line.startsWith("-")) {
					continue;
				}

				if (line.startsWith("Logon data for logon classes")) {
					continue;
				}

				token = new StringTokenizer(line);
				// Rows need at least eight whitespace-separated columns because the seventh and
				// eighth are read.
				if (token.countTokens() < 8) {
					continue;
				}

				mInstNm = "";
				psResvS = "";
				svpM = "";

				// skip the first six columns
				for (int k = 0; k <= 5; k++) {
					token.nextToken();
				}
				psResvS = token.nextToken();
	
				svpM = token.nextToken();
			
				// The eighth column loses its brackets, so "[app01]" gives "app01".
				mInstNm = svpM.substring(1, svpM.length() - 1);

				// Rows not starting with "Group" are tokenized but not counted.
				if (line.startsWith("Group")) {
					if (ddHash.containsKey(grpName)) {
						ArrayList inslist = (ArrayList) ddHash.get(grpName);
						inslist.add(line);
						ddHash.put(grpName, inslist);
					} else {
						ArrayList inslist = new ArrayList();
						inslist.add(line);
						ddHash.put(grpName, inslist);
					}

					if (!uniqueServers.contains(mInstNm)) {
						uniqueServers.add(mInstNm);
					}

					if (psResvS.equalsIgnoreCase("[TRUE]")) {
						loginVal = 100;
					}

				}



			}

			// Order is distinct instance count, then login value; three rows naming two instances,
			// one marked [TRUE], give [2.0, 100.0].
			ArrayList gl = new ArrayList();
			gl.add(new Double(uniqueServers.size()));
			gl.add(new Double(loginVal));
			System.out.println("grpName = " + grpName + " measures = " + gl);
			addNewMeasure(grpName, gl);

		}

	}

	/**
	 * Runs a single computeMeasures pass with the command-line arguments and an empty table.
	 */
	public static void main(String[] args) {
		SapGroupLbTest egUser = new SapGroupLbTest(args);
		Hashtable table = new Hashtable();
		egUser.computeMeasures(table);
	}

}
