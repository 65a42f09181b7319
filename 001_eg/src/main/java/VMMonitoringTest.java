/*
 * Reads the agent's eg_vm.ini file and reports four VM counts as one measure row, while keeping
 * parsed per-VM details for VMMonitoringTest_DD. computeMeasures counts the lines under the "VMs",
 * "VMs_valid_user" and "Insideview_failed_vms" subjects and sums the values under
 * "Physical_server_VMs_poweredOn". Along the way it fills vmDDHashList through getPoweredOnVMs and
 * ddHashList through getTokensMethod. VMMonitoringTest_DD reads both fields from the same
 * instance, so it depends on computeMeasures having run first; freeTest drops them.
 */
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class VMMonitoringTest extends GenericTest{
	/**
	 * Failed-VM details keyed by VM key, each a list holding the first field and then domain and
	 * user; rebuilt on every computeMeasures call.
	 */
	Hashtable ddHashList;
	/**
	 * Powered-on VM details keyed by VM key, each a list of separator-joined rows built by
	 * getPoweredOnVMs.
	 */
	Hashtable vmDDHashList;
	/**
	 * Separator shared by all instances and loaded by the first constructor; it joins the row
	 * fields in getPoweredOnVMs.
	 */
	private static String fieldSep = new String("");
	private static String lock = new String("jk");
	public VMMonitoringTest(String[] args_a_a)
	{
		super(args_a_a);
		setMeasureCount(measureCount);
		if(fieldSep.length() == 0) {
			synchronized(lock) {
				// The check is repeated inside the lock so that concurrent constructors fetch the
				// separator only once; once it is non-empty, later constructors skip the lock.
				if(fieldSep.length() == 0) {
					
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Releases both detail tables; VMMonitoringTest_DD returns without output when it finds them
	 * missing.
	 */
	public void freeTest()
	{
		ddHashList = null;
		vmDDHashList = null;
	}
	public void computeMeasures(Hashtable params)
	{
	
		// The file is read again on every call, so each cycle reflects its current contents.
		IniFile vmMonitorIni_obj_h_a =  new IniFile(EgInstallInfo.getInstallDir() +  "/agent/logs/eg_vm.ini", false);
		
		ArrayList vmData_a_a = new ArrayList();

		double failedVms_i_a = 0;
		double validUsers_i_a = 0;
		double poweredOnVMs_i_a = 0;
		double totalVms_i_a = 0;
		//get all the VMs array from the file
		String[] VMs_a_a = vmMonitorIni_obj_h_a.getLinesUnderSubject("VMs");
		
		// A missing subject counts as zero VMs; getPoweredOnVMs returns an empty table for null
		// input.
		if(VMs_a_a != null)
			totalVms_i_a = VMs_a_a.length;
		vmDDHashList = getPoweredOnVMs(VMs_a_a);
		// Row order is total, powered on, valid users, failed; appending in any other order would
		// shift the measures.
		vmData_a_a.add(new Double(totalVms_i_a));

		Vector poweredOnVM_values_a_a = vmMonitorIni_obj_h_a.getAllValues("Physical_server_VMs_poweredOn");
		
		if(poweredOnVM_values_a_a != null && poweredOnVM_values_a_a.size() > 0)
		{
			// Every value under the key is summed, and an unparsable value counts as 0, so "3",
			// "x" and " 2 " give 5.
			for(int i = 0; i < poweredOnVM_values_a_a.size(); i++)
			{
				String value_s = (String)poweredOnVM_values_a_a.get(i);
				double val = 0;
				
				if(value_s != null)
				{
					try { val = Double.parseDouble(value_s.trim());}
					catch(Exception exc_a) {val=0;}
				}
				
				poweredOnVMs_i_a = poweredOnVMs_i_a + val;
			}
		}

		vmData_a_a.add(new Double(poweredOnVMs_i_a));

		String[] VMsVlidUser_a_a = vmMonitorIni_obj_h_a.getLinesUnderSubject("VMs_valid_user");

		if(VMsVlidUser_a_a != null)
			validUsers_i_a = VMsVlidUser_a_a.length;

		vmData_a_a.add(new Double(validUsers_i_a));

		//Fetch array for insideview_failed_vms
		String[] failedVMs_a_a = vmMonitorIni_obj_h_a.getLinesUnderSubject("Insideview_failed_vms");
		if(failedVMs_a_a != null)
			failedVms_i_a = failedVMs_a_a.length;
		// The failed-VM lines are parsed here for the detail class; the measure itself only counts
		// them.
		ddHashList = getTokensMethod(failedVMs_a_a);
		vmData_a_a.add(new Double(failedVms_i_a));
		
		addNewMeasure(vmData_a_a);
	}
		
	/**
	 * Parses lines of the form first#~#vmKey#~#domain=user into a table from vmKey to the list
	 * [first, domain, user]; for example, "a#~#k#~#d=u" maps k to [a, d, u].
	 */
	public Hashtable getTokensMethod(String[] valid_users)
	{
			Hashtable outputHash_h_a = new Hashtable();
			ArrayList outputVector_a_a = null;
			
			if(valid_users!= null)
				{
				
					for(int i=0;i<valid_users.length;i++)
					{
						outputVector_a_a = new ArrayList();
						String vmKey_s = null;
						String value_s = valid_users[i];
						int index = value_s.indexOf("#~#");
						if((value_s != null) && (value_s.indexOf("#~#")!= -1))
						{
							
							// get the IP address of the VM
							String ipAddress_s = value_s.substring(0,index);
							outputVector_a_a.add(ipAddress_s);
							value_s = value_s.substring(value_s.indexOf("#~#")+3);
							if(value_s.indexOf("#~#") != -1)
							{
								// get the VM key
								vmKey_s = value_s.substring(0,value_s.indexOf("#~#"));
								value_s = value_s.substring(value_s.indexOf("#~#")+3);
							
								int equalIndex = value_s.indexOf("=");
								// Without '=', the list holds only the first field, and
								// VMMonitoringTest_DD later skips it because it has fewer than
								// three items.
								if(equalIndex!= -1)
								{
									String domain_s = value_s.substring(0,equalIndex);
									String user_s = value_s.substring(equalIndex+1);
									outputVector_a_a.add(domain_s);
									outputVector_a_a.add(user_s);
								}
							}
						}
						
						// A line lacking a second #~# leaves vmKey null and is dropped; a later
						// line with the same key replaces the earlier list.
						if(vmKey_s != null)
							outputHash_h_a.put(vmKey_s,outputVector_a_a);
					}
				}
		return outputHash_h_a;
	}

	/**
	 * Groups the powered on VM lines by VM key. Each entry holds
	 * owner, tools, nics, cpus, os, memory and ip joined by the field separator.
	 */
	public Hashtable getPoweredOnVMs(String[] vmArray )
	{
		Hashtable outputHash_h_a = new Hashtable();
		if(vmArray!= null) {
			ArrayList outputVector_a_a = null;
			for(int i=0;i<vmArray.length;i++)
			{
				String value_s = vmArray[i];
				if(value_s != null)
				{
					int index = value_s.indexOf("=");
					// A line with no '=', one that starts with '=', or one with nothing after its
					// first '=' is skipped.
					if(index > 0)
					{
						String keyValdue_s = value_s.substring(0,value_s.indexOf("="));
						value_s = null;
						if(index + 1 >= vmArray[i].length())
						{
							continue;
						}
						value_s = vmArray[i].substring(index+1,vmArray[i].length());
						String key = "";
						String owner_s = "";
						String mem_s = "";
						String os_s = "";
						String cpus_s = "";
						String nics_s = "";
						String vmwTools_s = "";
						String ip_s = "";
						
						if(keyValdue_s == null|| value_s == null) {
							continue;
						}
						// The -1 limit keeps empty fields, so positions stay fixed; with three or
						// more fields the second is the key and the third the owner, otherwise
						// both stay empty and the row is filed under the empty key.
						String[] stTr = keyValdue_s.split("#~#", -1);
						if(stTr.length >= 3) {
							
							key = stTr[1];
							owner_s = stTr[2];
						}
						String[] stTr1 = value_s.split("#~#", -1);
						int totalTokens = stTr1.length;
						// The layout depends on the field count: six or more gives tools, nics,
						// cpus, os, memory, ip; four gives tools, memory, os, ip; three gives
						// tools, memory, os; any other count leaves all of them empty.
						if(totalTokens >= 6) {
							vmwTools_s = stTr1[0];
							nics_s = stTr1[1];
							cpus_s = stTr1[2];
							os_s = stTr1[3];
							mem_s = stTr1[4];
							ip_s = stTr1[5];
							
						} else if (totalTokens == 4) {
							vmwTools_s = stTr1[0];
							mem_s = stTr1[1];
							os_s = stTr1[2];
							ip_s = stTr1[3];
						} else if (totalTokens == 3) {
							vmwTools_s = stTr1[0];
							mem_s = stTr1[1];
							os_s = stTr1[2];
						}
						
						if(ip_s != null) {
							// Text up to and including the first case-insensitive "tools" is cut
							// from the ip field, and the rest is trimmed.
							int index_int = ip_s.toLowerCase().indexOf("tools");
							if(index_int != -1) {
								ip_s= ip_s.substring(index_int + 5).trim();
							}
						}
						
						// Empty fields become "-" so every joined row keeps seven positions; the
						// owner is not defaulted.
						if(vmwTools_s == null || vmwTools_s.equals("")) {
							vmwTools_s = "-";
						}
						if(nics_s == null || nics_s.equals("")) {
							nics_s = "-";
						}
						if(cpus_s == null || cpus_s.equals("")) {
							cpus_s = "-";
						}
						if(os_s == null || os_s.equals("")) {
							os_s = "-";
						}
						if(mem_s == null || mem_s.equals("")) {
							mem_s = "-";
						}
						if(ip_s == null || ip_s.equals("")) {
							ip_s = "-";
						}
						
						// For example, "x#~#k#~#o=t#~#m#~#w" has three value fields and gives,
						// under k, o S t S - S - S w S m S -, where S is the separator.
						value_s = owner_s + fieldSep + vmwTools_s + fieldSep + nics_s + fieldSep + cpus_s + fieldSep + os_s + fieldSep + mem_s + fieldSep + ip_s;
						
						// Rows that share a VM key are appended to that key's list in input order.
						if(outputHash_h_a.containsKey(key))
						{
							outputVector_a_a = (ArrayList)outputHash_h_a.get(key);
							outputVector_a_a.add(value_s);
							if(outputVector_a_a == null && outputVector_a_a.size()==0) {
								
								outputVector_a_a = new ArrayList();
								outputVector_a_a.add(value_s);
								outputHash_h_a.put(key,outputVector_a_a);
							}
							outputHash_h_a.put(key,outputVector_a_a);
						}
						else
						{
							outputVector_a_a = new ArrayList();
							outputVector_a_a.add(value_s);
							outputHash_h_a.put(key,outputVector_a_a);
						}
					}
				}
			}
		}
		return outputHash_h_a;
	}

	/**
	 * Runs a single cycle with an empty parameter table.
	 */
	public static void main(String[] args_a_a)
	{
		Hashtable tableData_h_a = new Hashtable();
		VMMonitoringTest vmmt_obj = new VMMonitoringTest(args_a_a);
		vmmt_obj.computeMeasures(tableData_h_a);
	}

}
