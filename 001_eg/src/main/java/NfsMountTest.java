import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
	<PRE>
Agent to display the Total Space, Space Used, Free Space and Percent Used (in MB) of the NFS mounted file systems.
Following is the list of parameters taken :

1. timeout           - command timeout in seconds.
2. exclude_file_systems    - name of file systems to be excluded from activities of the agent.
3. report_By_File_system   - whether the remote filesystem, the local mount point or both have to be reported

list of measures:
	1. status
	2. Total Space        : (in MB)
	3. Space Used         : (in MB)
	4. Space Free         : (in MB)
	5. Percent Used       : value is from (0 to 100)
		</PRE>
*/

public class NfsMountTest extends GenericTest{
	/**
	 * Count of values each filesystem row carries: status, total, used, free and percent used, in
	 * that order.
	 */
	private static final int numMeasures = 5;
	private long  commandTimeOut = 30; // Instantiate to 30 secs.
	private ArrayList aListExcludesNfs = new ArrayList();
	private String strReportByFS = null;

	public NfsMountTest(String argument[]) {
		super(argument);
		setMeasureCount(numMeasures);
		isNewDynamicInfoTest = true;

		String time = getValueForParam("timeout");
		try {
			// The parameter is given in seconds and stored in milliseconds, so "45" becomes 45000;
			// any parse failure, including a missing value, falls back to 30000.
			commandTimeOut = (Integer.parseInt(time));
			commandTimeOut = commandTimeOut * 1000;
		} catch (Exception e) {
			commandTimeOut = 30000;
		}
		String strExcludesNfs = getValueForParam("exclude_file_systems");
		if(strExcludesNfs != null && !strExcludesNfs.equalsIgnoreCase("none")){
			// Entries are comma separated and trimmed; a leading or trailing "*" on an entry is
			// handled later in isExcludeNFS as a substring match.
			StringTokenizer s1 = new StringTokenizer(strExcludesNfs,",");
			while(s1.hasMoreTokens()){
				String fsName = s1.nextToken();
				if(fsName != null ){
					fsName = fsName.trim();
					aListExcludesNfs.add(fsName);
				}
			}
		}

		strReportByFS = getValueForParam("report_By_File_system");
		// Anything other than "local" or "both" (case-insensitive) is treated as remote reporting
		// by getNFSNames and computeMeasures.
		if(strReportByFS == null ||
				strReportByFS.equals("") ||
				strReportByFS.equalsIgnoreCase("NONE") ||
				strReportByFS.equalsIgnoreCase("DEFAULT")){
			strReportByFS = "remote";
		}

	}

	/** <PRE>
	Method to compute all the measures.
	</PRE>
	@param params the test's parameter table.
	*/

	public void computeMeasures(Hashtable params) {
		String textLocal = "";
		String ex1 ="";
		HashMap mountNames = null;
		ArrayList mountNamesOut = EgUtilities.createInstance().getExecOutputLines("/sbin/mount -v");
		// The output holder is expected to carry at least two entries, with the stdout lines as
		// the first; fewer means the command could not be run.
		if ((mountNamesOut == null) || (mountNamesOut.size() < 2)) {
			addNewMeasure(null);
			errorMsg = new String("NfsMountTest : Unable to execute \"/sbin/mount -v\" command");
			return;
		}
		ArrayList mountNamesOut1 = (ArrayList )mountNamesOut.get(0);
		if (mountNamesOut1 == null || mountNamesOut1.size() <= 0) {
			addNewMeasure(null);
			errorMsg = new String("NfsMountTest : Unable to execute \"/sbin/mount -v\" command");
			return;
		}
		// Map keys are the names reported as measure rows; values are what df is run against,
		// which depends on the report mode.
		mountNames = getNFSNames(mountNamesOut1);
		if(mountNames == null || mountNames.size() == 0) {
			addNewMeasure(null);
			errorMsg = new String("NfsMountTest : Unable to execute \"/sbin/mount -v\" command");
			return;
		}
		Set nfs = mountNames.keySet();
		for(Iterator itr = nfs.iterator(); itr.hasNext();){
			ex1=(String)itr.next();
			textLocal = (String)mountNames.get(ex1);
			// In local mode the key is the mount point, so df is run on the key rather than on the
			// remote name stored as its value.
			if(strReportByFS.equalsIgnoreCase("LOCAL")){
				textLocal = ex1;
			}
			String strCommand = new StringBuffer().append("df -k ").append(textLocal).toString();
			ArrayList measList = new ArrayList();
			// The command runs on its own thread so a hung df is cut off after commandTimeOut
			// milliseconds; the loop polls every 250 ms until it finishes.
			TimeExecThread treThread = new TimeExecThread(strCommand, commandTimeOut);
        	while(!treThread.isDone()){
   				 try {
   				   	Thread.currentThread().sleep(250);
   				} catch (Exception e){
				};
			};


			ArrayList outCall =treThread.getOutput();

			// Status 0 with -5 in every other slot is the error row used throughout this class.
			if (outCall == null || (outCall != null && outCall.size() < 2)) {
					// df -k failed for this filesystem, so filling the error values
					measList = new ArrayList();
					measList.add(new Double(0.0));
					measList.add(new Double(-5.0));
					measList.add(new Double(-5.0));
					measList.add(new Double(-5.0));
					measList.add(new Double(-5.0));
					addNewMeasure(ex1, measList);
			}else{
					// df -k executed, so fill measList with the values from its output
					ArrayList outList = (ArrayList )outCall.get(0);
					if(outList == null || outList.size() == 0){
						measList = new ArrayList();
						measList.add(new Double(0.0));
						measList. add(new Double(-5.0));
						measList. add(new Double(-5.0));
						measList.add(new Double(-5.0));
						measList.add(new Double(-5.0));
					}else{
						//parse the output lines and get measures
						measList = parseOutput(outList);
					}
					addNewMeasure(ex1, measList);
			}
		}
	}

	/**
		<PRE>
		Method for parsing the output obtained from command df -k.
		</PRE>
	*/
	public ArrayList parseOutput(ArrayList input){
		ArrayList AlMeas = new ArrayList();
		ArrayList tempList = new ArrayList();

		String tempString = "";
		String localFS = "";

		long available_blocks = 0;
		long used_blocks = 0;
		long total_blocks = 0;
		double percentUsed = 0;
		if(input == null || input.size() == 0){
			AlMeas.add(new Double(0)); // status
			// measure 2
			AlMeas.add(new Double(-5));
			AlMeas.add(new Double(-5)); // measure 3
			AlMeas.add(new Double(-5)); // measure 4
			AlMeas.add(new Double(-5)); // measure 5
			return AlMeas;
		}
		// take the first token of three lines, then skip the fourth
		int mod = 0;
		for(int inCntr=0; inCntr<input.size(); inCntr++){
			tempString = (String)input.get(inCntr);
			// Each group is four lines: the first token of three lines is kept and the fourth is
			// skipped, so tempList holds triples of name, used and available.
			if(mod > 2){
				mod = 0;
			}else{
				StringTokenizer stk = new StringTokenizer(tempString);
				tempList.add(stk.nextToken().trim());
				mod = mod + 1;
			}
		}

		//parse the list and get measures

		for(int cntr = 0; cntr < tempList.size(); cntr = cntr + 3){
			available_blocks = 0;
			used_blocks = 0;
			total_blocks = 0;

			localFS = (String)tempList.get(cntr);

			try{
				// A short final group makes get throw, which the catch turns into a skipped group.
				used_blocks = Long.parseLong(((String)tempList.get(cntr+1)).trim());
				available_blocks = Long.parseLong(((String)tempList.get(cntr+2)).trim());
			}
			catch(Exception e){continue;}

			// Zero used blocks is reported as the error row, and this also keeps the percent
			// division away from a zero total.
			if(used_blocks == 0){
				AlMeas.add(new Double(0)); // status
				// measure 2
				AlMeas.add(new Double(-5));
				AlMeas.add(new Double(-5)); // measure 3
				AlMeas.add(new Double(-5)); // measure 4
				AlMeas.add(new Double(-5)); // measure 5
				continue;
			}
			// With 1024-byte blocks, 2048 used and 2048 free give a total of 4096, i.e. 4 MB
			// total, 2 MB used, 2 MB free and 50 percent used.
			total_blocks = used_blocks + available_blocks;
			//percent value = (used_blocks * 100.0d) / (used_blocks + avail_blocks)
			percentUsed = ((double)used_blocks* 100.0d)/ (total_blocks);
			AlMeas.add(new Double(100)); // status
			 // measure 2
			AlMeas.add(new Double(((new Double(total_blocks)).doubleValue()) /1024)); //  Total blocks   converting to MB
			AlMeas.add(new Double(((new Double(used_blocks)).doubleValue()) /1024 ));//  Used blocks converting to MB
			AlMeas.add(new Double(((new Double(available_blocks)).doubleValue()) /1024));// available blocks converting to MB
			AlMeas.add(new Double(percentUsed ));// Used / total blocks
		}
		// If no group produced values, one error row is returned so the caller still gets a full
		// set of measures.
		if(AlMeas == null || (AlMeas != null && AlMeas.size() == 0)){
			AlMeas.add(new Double(0)); // status
			// measure 2
			AlMeas.add(new Double(-5));
			AlMeas.add(new Double(-5)); // measure 3
			AlMeas.add(new Double(-5)); // measure 4
			AlMeas.add(new Double(-5)); // measure 5
		}

		return AlMeas;
	}

	/**
	 * Parses "/sbin/mount -v" lines of the form "remote on mount type fstype ..." and keeps only
	 * NFS entries that are not excluded; returns null on empty input or on any parsing exception.
	 */
	public HashMap getNFSNames(ArrayList netfsList){
			HashMap mountNames = new HashMap();
			String netName = "";
			String mountName = "";
			int type= 0;
			String endtypeOf = " ";
			String fsType = "";
			int endNf =  0;

		try{
			if(netfsList == null || netfsList.size() == 0){
				return null;
			}
			for (int lstCntr=0;lstCntr<netfsList.size();lstCntr++){
				String tempFsType = (String)netfsList.get(lstCntr);
				if(tempFsType != null){
					endNf = tempFsType.indexOf(" on");
					if(endNf > -1){
						netName = tempFsType.substring(0,endNf);
						// A line containing " on" but no " type", or with nothing after the type
						// word, throws here, and the whole map is discarded as null.
						mountName = tempFsType.substring(endNf+" on ".length(),tempFsType.indexOf(" type"));
						type = tempFsType.indexOf("type ")+"type ".length();
						endtypeOf = " ";
						fsType = tempFsType.substring(type, tempFsType.indexOf(endtypeOf,type));
						fsType.trim();
						if(fsType != null && fsType.equalsIgnoreCase("NFS")){
							netName.trim();
							mountName.trim();
							if(isExcludeNFS(netName, mountName)){
								continue;
							}
							// Local mode keys by mount point, both mode keys by "mount(remote)"
							// and runs df on the mount, and remote mode keys by the remote name.
							if(strReportByFS.equalsIgnoreCase("LOCAL")){
								mountNames.put(mountName, netName);
							}else if(strReportByFS.equalsIgnoreCase("BOTH")){
								mountNames.put(new StringBuffer().append(mountName).append("(").append(netName).append(")").toString(), mountName);
							}else {
								mountNames.put(netName, mountName);
							}

						}
					}
				}
			}
			return mountNames;
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

		/**
		 * Returns true when the remote name or mount point matches an exclude entry: exact match
		 * for plain entries, substring match when the entry starts or ends with "*".
		 */
		public boolean isExcludeNFS(String input,String mountPoint){
			String fsName = "";
			String fsLocalName = "";
		try{
			if(aListExcludesNfs == null || (aListExcludesNfs != null && aListExcludesNfs.size() == 0)){
				return false;
			}

			for(int inCntr = 0; inCntr<aListExcludesNfs.size(); inCntr++){
				fsName = (String)aListExcludesNfs.get(inCntr);
				if(fsName.startsWith("*") || fsName.endsWith("*")){
					if(fsName.startsWith("*")){
						// Stripping both ends means "*abc*", "abc*" and "*abc" all become a plain
						// contains test for "abc".
						fsName = fsName.substring(1);
					}
					if(fsName.endsWith("*")){
						fsName = fsName.substring(0,fsName.length()-1);
					}
					if((input.indexOf(fsName) > -1) || (mountPoint.indexOf(fsName) > -1) ){
						return true;
					}
				}else if((input.equals(fsName)) || (mountPoint.equals(fsName)) ){
					return true;
				}

			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
		Runs the test with the given arguments.
		@param args The arguments to this test case.
	*/

	public static void main(String[] args) {
		NfsMountTest x = new NfsMountTest(args);
		x.computeMeasures(new Hashtable());
	}
}
