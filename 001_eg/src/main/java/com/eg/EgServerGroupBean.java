/*
 * Keeps the manager's infogroup ini file in memory and answers questions about server groups,
 * their components and how threshold policies are mapped to them. Every subject in the file other
 * than THRESH_POLICY_MAPPING and THRESHOLDPOLICIES is treated as a server group. Its variables
 * name components and its values hold the component keys. Public readers first call
 * checkForUpdate, which reloads the file when its modification time or size has changed, empties
 * the caches and rebuilds the two derived maps in loadCache. Access to the shared IniFile handle
 * is serialized by locking on the static subject1 string. Most lookups split variable names such
 * as group#test#comp or test:policy with StringTokenizer and pair them by index with the value
 * Vector of the same subject.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class EgServerGroupBean
{
	private File infogroupFile;
	/**
	 * Parsed ini file that the locked readers and writers go through. It is replaced by a new
	 * IniFile on every reload, so code must not keep a reference to it across a checkForUpdate.
	 */
	private IniFile infogroupFilePtr;	
	/**
	 * Modification time and size recorded at the last load. checkForUpdate compares the file's
	 * current values against these to decide whether to reload.
	 */
	public long lastModifiedTime;
	public long lastSize;
	/**
	 * Scratch copies of the file's time and size, written by init and by the locked recheck in
	 * checkForUpdate before they are copied into lastModifiedTime and lastSize.
	 */
	public long newTime;
	public long length;
    private String infogroupFileName;
	/**
	 * Spec lookup for the manager. Here it is used only to ask whether the port matters for a
	 * given test name.
	 */
	EgSpecsInfo specs  = new EgSpecsInfo("manager");

    /**
     * Subject holding the policy mapping. The same static string object is also the lock that
     * guards infogroupFilePtr in nearly every method.
     */
    public static String subject1 = "THRESH_POLICY_MAPPING";
    /**
     * Subject whose variables have the form test:policy. Like subject1, it is excluded wherever
     * only real server groups are wanted.
     */
    public static String subject2 = "THRESHOLDPOLICIES";
    /**
     * Maps a policy name to the value found in THRESHOLDPOLICIES. A miss is stored as "" so that
     * the scan is not repeated. It is emptied on every reload.
     */
    public Hashtable policyValueCache = new Hashtable();
    /**
     * Emptied together with the other caches on every reload.
     */
    public Hashtable policyTestCache = new Hashtable();
    /**
     * Caches getServerGroup results. The key is a server type, a component key, mode#testname, or
     * mode#testname#comp, and the value is a Vector of group names. Only non-empty results are
     * stored, and the cache is emptied on every reload.
     */
    public Hashtable serverGroupCache = new Hashtable();
	/**
	 * Copy of the mapping subject as variable to value, built by loadCache. It is not updated by
	 * setValue or deleteValue, only by the next reload.
	 */
	public Hashtable thresh_policy_mapping = new Hashtable();
	/**
	 * Built only in loadCache, so writes through setValue show up here only after the file is
	 * saved or reloaded.
	 */
	public Hashtable serverGroupMap = new Hashtable(); // To store the component name as key and server group as values
    
	/**
	 * Rebuilds thresh_policy_mapping and serverGroupMap from the loaded file, so infogroupFilePtr
	 * must already be set. It pairs variables[i] with values.get(i), which relies on getVariables
	 * and getAllValues listing a subject in the same order.
	 */
	private void loadCache() {
		thresh_policy_mapping.clear();
		String variables[] = infogroupFilePtr.getVariables(subject1);
		Vector values = infogroupFilePtr.getAllValues(subject1);
		for(int i=0; i<variables.length; i++) {
			thresh_policy_mapping.put(variables[i], (String) values.get(i));
		}
                // Second pass, which inverts the group subjects. If groups G1 and G2 both hold a
                // variable whose value is V, serverGroupMap ends up with V mapped to [G1, G2].
                serverGroupMap.clear();
                String serverGrNames[] = infogroupFilePtr.getSubjects();
                for (int i = 0; i < serverGrNames.length; i++) {
                  if (!serverGrNames[i].equals(subject1) && !serverGrNames[i].equals(subject2)) {
                      String mgdCompForGrp[] = infogroupFilePtr.getVariables(serverGrNames[i]);
                      Vector compTypeAndName = infogroupFilePtr.getAllValues(serverGrNames[i]);
                      for(int k = 0; k < mgdCompForGrp.length; k++) {
                        String temp = (String) compTypeAndName.get(k);
                        Vector serGrp = (Vector) serverGroupMap.get(temp);
                        if(serGrp == null) {
                            serGrp = new Vector();
                        }
                        // A group that lists the same component value under two variable names is
                        // recorded once.
                        if (!serGrp.contains(serverGrNames[i])) {
                            serGrp.add(serverGrNames[i]);
                        }
                        serverGroupMap.put(temp, serGrp);
                      }
                  }
                }

	}

  /**
   * Initialises only the field defaults and the Hashtables. The file name and the ini handle stay
   * unset, so nothing is loaded.
   */
  public EgServerGroupBean(String s) {
  }

  /**
   * Builds the path under the install directory and loads the file. init then loads it a second
   * time and fills the derived maps, all under the shared lock.
   */
  public EgServerGroupBean()
	{
		synchronized(subject1)
		{
			infogroupFileName = new String(EgInstallInfo.getInstallDir() + "/manager/config/eg_infogroup.ini");
			infogroupFilePtr = new IniFile(infogroupFileName,true);
			infogroupFile = new File(EgInstallInfo.getInstallDir() +"/manager/config/eg_infogroup.ini");
			lastModifiedTime = IniFile.getLastModified(infogroupFileName);
			lastSize = IniFile.getLastSize(infogroupFileName);
            policyValueCache = new Hashtable();
            policyTestCache = new Hashtable();
            serverGroupCache = new Hashtable();
			init();
		}
	}

	/**
	 * Double-checked reload. The first comparison runs without the lock, so the usual case where
	 * nothing changed costs no locking. It returns true only when this call did the reload. A
	 * change in either time or size is enough, so a rewrite within the same timestamp still
	 * triggers a reload if the length differs.
	 */
	public boolean checkForUpdate()
	{
		long newTime = IniFile.getLastModified(infogroupFileName);
		long length = IniFile.getLastSize(infogroupFileName);		
		
		if(newTime != lastModifiedTime || lastSize != length)
		{
			// The time and size are re-read under the lock. If several threads see the change at
			// once, only the first one reloads, and the rest find the snapshot already current.
			synchronized(subject1)
			{
				this.newTime = IniFile.getLastModified(infogroupFileName);
				this.length = IniFile.getLastSize(infogroupFileName);
			
				if(this.newTime != lastModifiedTime || lastSize != this.length)
				{
					lastModifiedTime = this.newTime;
					lastSize = this.length;
					// The handle is replaced first, then the caches are emptied, then the maps are
					// rebuilt. This order keeps cached answers from outliving the data they came
					// from.
					infogroupFilePtr = new IniFile(infogroupFileName,true);
					policyValueCache.clear();
					policyTestCache.clear();
                    serverGroupCache.clear();
					loadCache();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reloads unconditionally and resets the time and size snapshot to the file's present state.
	 * Because of this, the next checkForUpdate does not treat that state as a change. It is used
	 * by the constructor and by saveFile.
	 */
	public void init()
	{
		synchronized(subject1)
		{
			// The File object is only created here when the constructor did not set it.
			if(infogroupFile == null)
			{
				infogroupFile = new File(infogroupFileName);
			}
			newTime = IniFile.getLastModified(infogroupFileName);
			length = IniFile.getLastSize(infogroupFileName);					
			lastModifiedTime = newTime;
			lastSize = length;
			infogroupFilePtr = new IniFile(infogroupFileName,true);
			policyValueCache.clear();
			policyTestCache.clear();
			serverGroupCache.clear();
			loadCache();
		}
	}

	/**
	 * Refreshes if needed, then reads one value under the lock. The result is whatever IniFile
	 * returns for a missing subject or variable.
	 */
	public String getValue(String sName, String vName)
	{
		checkForUpdate();
		String sValue = null;
		synchronized(subject1)
		{
		  	sValue = infogroupFilePtr.getValue(sName,vName);
		}
		return sValue;
	}

	/**
	 * Returns the values of one subject straight from IniFile, in the same order as getVariables
	 * for that subject.
	 */
	public Vector getAllValues(String vName)
	{
		checkForUpdate();

		Vector values = null;

		synchronized(subject1)
		{
		  	values = infogroupFilePtr.getAllValues(vName);
		}
		return values;
	}

        /**
         * Returns one Vector per requested subject at the same index. A null result is replaced by
         * an empty Vector so that callers can index the list without gaps. A single refresh and a
         * single lock span all lookups, so every entry comes from the same loaded copy.
         */
        public ArrayList getAllValues(String[] vName)
	  {
                ArrayList allVals = new ArrayList();
		checkForUpdate();

		Vector values = null;

		synchronized(subject1)
		{
                    for(int i=0;i<vName.length;i++){
		  	  values = infogroupFilePtr.getAllValues(vName[i]);
                          if(values==null) values = new Vector();
                          allVals.add(values);
                    }
		}
		return allVals;
	  }

        /**
         * Same as the array form, for a list of subject names, which must be Strings.
         */
        public ArrayList getAllValues(ArrayList vName)
	  {
                ArrayList allVals = new ArrayList();
		checkForUpdate();

		Vector values = null;

		synchronized(subject1)
		{
                    for(int i=0;i<vName.size();i++){
		  	  values = infogroupFilePtr.getAllValues((String)vName.get(i));
                          if(values==null) values = new Vector();
                          allVals.add(values);
                    }
		}
		return allVals;
	  }

        /**
         * Same as the array form, for a Vector of subject names.
         */
        public ArrayList getAllValues(Vector vName)
	  {
                ArrayList allVals = new ArrayList();
		checkForUpdate();

		Vector values = null;

		synchronized(subject1)
		{
                    for(int i=0;i<vName.size();i++){
		  	  values = infogroupFilePtr.getAllValues((String)vName.get(i));
                          if(values==null) values = new Vector();
                          allVals.add(values);
                    }
		}
		return allVals;
	  }

  // Reads the values from the given ini file without a checkForUpdate()
  public ArrayList getAllValues(Vector vName, IniFile inifile)
  {
    ArrayList allVals = new ArrayList();
    Vector values = null;
    // Takes no lock and does no refresh. The caller owns the supplied IniFile and is responsible
    // for access to it.
    for(int i=0;i<vName.size();i++){
      values = inifile.getAllValues((String)vName.get(i));
      if(values==null) values = new Vector();
      allVals.add(values);
    }
    return allVals;
  }

	/**
	 * Writes through the loaded handle after a refresh. thresh_policy_mapping, serverGroupMap and
	 * the caches stay as they are until the next reload.
	 */
	public boolean setValue(String sName,String vName,String sValue)
	{
		checkForUpdate();
		boolean res = false;
		synchronized(subject1)
		{
			res = infogroupFilePtr.setValue(sName,vName,sValue);
		}
		return res;
	}

	/**
	 * Returns every subject, including THRESH_POLICY_MAPPING and THRESHOLDPOLICIES.
	 */
	public String[] getServerGroups()
	{
		checkForUpdate();
		String serverGroups[] = null;
		synchronized(subject1)
		{
		  serverGroups = infogroupFilePtr.getSubjects();
		}
		return serverGroups;
	}

	public ArrayList getServerGroups(boolean b)//returns only the servergroups, without
    //		THRESH_POLICY_MAPPING and THRESHOLDPOLICIES since these are not components.
    {
    	// The boolean argument is not read. It only selects this overload.
    	String serverGroups[] = getServerGroups();
    	if(serverGroups!=null)
    	{

    		ArrayList al = new ArrayList();
    		for(int i=0;i<serverGroups.length;i++)
       	     {
       	      if (!serverGroups[i].equals(subject1) && !serverGroups[i].equals(subject2))
       	      	{
       	      		al.add(serverGroups[i]);
       	      	}
       	     }

    		 return al;
    	}

    	// Returns null only when the ini file reports no subject array at all.
    	return null;
    }

	/**
	 * Holds both this object's monitor and the subject1 lock while deleting.
	 */
	public synchronized void deleteValue(String sName, String vName)
	{
		checkForUpdate();
		synchronized(subject1)
		{
			infogroupFilePtr.deleteValue(sName,vName);
		}
	}

    /**
     Get all variables from the subjects in the subj_array argument.
     Return all the variables as an ArrayList
    */
    public ArrayList getAllVariables(String[] subj_array)
    {
        // Empty or null input returns early, before any refresh.
        if (subj_array == null || subj_array.length == 0) {
            return new ArrayList();
        }
        checkForUpdate();
        ArrayList var_array = new ArrayList();
        synchronized(subject1)
        {
          for (int i=0; i < subj_array.length; i++) {
            // Each element is the String[] of one subject, which may be null, stored at the same
            // index as its subject.
            var_array.add(infogroupFilePtr.getVariables(subj_array[i]));
          }
        }
        return var_array;
    }

  // Same as above for a list of subjects
  public ArrayList getAllVariables(ArrayList subj_array)
    {
        // Same as the array form. Elements of the list must be Strings.
        if (subj_array == null || subj_array.size() == 0) {
            return new ArrayList();
        }
        checkForUpdate();
        ArrayList var_array = new ArrayList();
        synchronized(subject1)
        {
          for (int i=0; i < subj_array.size(); i++) {
            var_array.add(infogroupFilePtr.getVariables((String)subj_array.get(i)));
          }
        }
        return var_array;
    }

    // Reads the variables from the given ini file without a checkForUpdate()
    public ArrayList getAllVariables(Vector subj_array, IniFile inifile)
    {
        // Works on the caller's IniFile, without refresh or lock.
        if (subj_array == null || subj_array.size() == 0) {
            return new ArrayList();
        }
        ArrayList var_array = new ArrayList();
		    for (int i=0; i < subj_array.size(); i++) {
	       var_array.add(inifile.getVariables((String)subj_array.get(i)));
        }
        return var_array;
    }


    public ArrayList getAllVariables(Vector subj_array)
    {
        // Same as the array form, for a Vector of subject names.
        if (subj_array == null || subj_array.size() == 0) {
            return new ArrayList();
        }
        checkForUpdate();
        ArrayList var_array = new ArrayList();
        synchronized(subject1)
        {
          for (int i=0; i < subj_array.size(); i++) {
            var_array.add(infogroupFilePtr.getVariables((String)subj_array.get(i)));
          }
        }
        return var_array;
    }


// Gets the variables of a subject, optionally checking the ini file for updates first.
	public String[] getVariables(String sName, boolean needcheck)
	{
		// Passing false skips the file check and reads the copy currently loaded.
		if(needcheck)
		{
			checkForUpdate();
		}
		String vars[] = null;
		synchronized(subject1)
		{
			vars = infogroupFilePtr.getVariables(sName);

		}
		return vars;
	}

	public String[] getVariables(String sName)
	{
		return getVariables(sName,true);
	}
	/**
	 * Writes the file, then init reloads it. The new time and size become the snapshot, so this
	 * object's own write is not later treated as an outside change.
	 */
	public void saveFile()
	{
		synchronized(subject1)
		{
			infogroupFilePtr.saveFile();
		}
		init();
	}

	/**
	 * Splits vNames on commas and, for each name n, writes sName#n = n into the subject type. For
	 * example, sName G, vNames "a,b" and type T give T entries G#a=a and G#b=b. Each write does
	 * its own refresh.
	 */
	public void setValueForGroupSection(String sName,String vNames, String type) {

		String subVNames = new String("");
		StringTokenizer st = new StringTokenizer(vNames,",");

		 while(st.hasMoreTokens())
		 {
			subVNames = st.nextToken();
			setValue(type, sName + "#" + subVNames, subVNames);
		 }

	}

	/**
	 * Removes the whole subject. Unlike the other writers, it does not refresh first.
	 */
	public synchronized void deleteGroupSection(String sName) {
		synchronized(subject1)
		{
			infogroupFilePtr.deleteSubject(sName);
		}
	}

	/**
	 * Returns the values of the group, or null when the group has no variables.
	 */
	public Vector getComponentNames(String serverGroup)
	{
		Vector compNames = null;
		String componentNames[] = getVariables(serverGroup);

		if(componentNames != null && componentNames.length > 0)
		{
				compNames = getAllValues(serverGroup);
		}
                // compNames can be null
		return compNames;
	}

	// get the component variable names of the server group

	public Vector getComponentNamesWithType(String serverGroup)
	{
		// Returns the variable names of the group. The result is an empty Vector rather than null
		// when there are none.
		Vector compNames = new Vector();
		String compNameList[] = getVariables(serverGroup);

		if(compNameList != null && compNameList.length > 0)
		{
			for(int i=0; i<compNameList.length; i++)
			{
				compNames.add(compNameList[i]);
			}
		}
	        // compNames should not be null
		return compNames;
	}

	/**
	 * Returns the text before the first '#' of the group's first variable, or "" when the group is
	 * empty. For "X#Y" the result is "X". The loop stops after one pass because of the break.
	 */
	public String getServerType(String sName)
	{
		String comp[] = getVariables(sName);
		String type = "";
		if(comp != null && comp.length > 0)
		{
			for(int i=0; i < comp.length; i++)
			{
				// StringTokenizer skips leading delimiters, so a variable "#X" yields "X" rather
				// than an empty type.
				StringTokenizer st = new StringTokenizer(comp[i], "#");
				type = st.nextToken();
				break;
			}
		}
		return type;
	}


       /**
        Get all the components from all the subjects in the config file
       */
        // return a TreeSet to include sorted
       public TreeSet getAllComponents()
       {
           // Iterates over all subjects from getServerGroups, so the values of the two special
           // subjects are added too. The TreeSet sorts the result and drops duplicates.
           String serverGroups[] = getServerGroups();
	   TreeSet component_list = new TreeSet();
	   if (serverGroups != null && serverGroups.length > 0) {
	     ArrayList component_names = getAllVariables(serverGroups);
	     ArrayList component_values = getAllValues(serverGroups);
	     for (int j=0; j < serverGroups.length; j++)
	     {
		// Both lists were built from the same serverGroups array, so index j refers to the same
		// subject in each.
		String[] componentNames = (String[]) component_names.get(j);
		Vector componentValues = (Vector) component_values.get(j);
		if (componentNames != null && componentNames.length > 0)
		{
		  for (int k = 0; k < componentNames.length; k++) {
		     String component = (String) componentValues.get(k);
		     component_list.add(component);
		  }
		}

	     }
	   }
           return component_list;
       }
       /**
        Get all the component variable names from all the subjects in the config file
       except THRESHOLDPOLICIES
       */
       // return a TreeSet to include sorted
       public TreeSet getAllComponentsWithType()
       {
	   // Only THRESHOLDPOLICIES is removed, so mapping-subject variable names are included
	   // alongside the component variables.
	   String serverGroups[] = getServerGroups();
	   TreeSet component_list = new TreeSet();
           // The array is copied into an ArrayList because the list from Arrays.asList is
           // fixed-size and remove would throw UnsupportedOperationException.
           ArrayList serverGrouplist = new ArrayList(Arrays.asList(serverGroups));
	   if(serverGrouplist.contains(subject2))
	   {
		serverGrouplist.remove(subject2);
	   }
           if (serverGrouplist != null && serverGrouplist.size()>0)
	   {
	       ArrayList comp = getAllVariables(serverGrouplist);	       
               for(int k=0;k<serverGrouplist.size(); k++)
	       {
		String[] component_names = (String [])comp.get(k);
		if(component_names != null && component_names.length > 0)
		{
		   for(int l=0;l<component_names.length;l++)
		   {
		      component_list.add(component_names[l]);
		   }
		}
	     }
	   }
	   return component_list;
	}

        /**
           Return list of component values
           of a particular servertype
        */
       // return a TreeSet to include sorted
     public TreeSet getManagedCompOfSType(String svr_type)
     {
        // Collects the values of variables that begin with svr_type, across all subjects. This is
        // a plain prefix test, so "Web" also matches a variable that starts with "WebServer".
        String serverGroups[] = getServerGroups();
	TreeSet comp_by_type_list = new TreeSet();
	if(serverGroups != null && serverGroups.length>0)
	{
	  int sgLength = serverGroups.length;
	  ArrayList allCompNms = getAllVariables(serverGroups);
	  ArrayList allCompVals = getAllValues(serverGroups);
        
        for(int j=0;j<sgLength;j++)
        {
          String[] compOfSvr = (String[]) allCompNms.get(j);

          if(compOfSvr != null && compOfSvr.length>0)
          {
            Vector compVals = (Vector) allCompVals.get(j);
            for(int i=0;i<compOfSvr.length;i++)
	    {
	      String currComp = compOfSvr[i];
	      String currCompVal = (String)compVals.get(i);
	      // The test is made on the variable name, while the set collects the value at the same
	      // index.
	      if(currComp.startsWith(svr_type))
	      {
		comp_by_type_list.add(currCompVal);
	      }
	    }
          }
	}
      }
      return comp_by_type_list;
    }

  // get the component variable names of a particular type

     // return a TreeSet to include sorted
   public TreeSet getManagedCompWithTypeOfSType(String svr_type)
    {
       // Same prefix selection as getManagedCompOfSType, but it returns the variable names
       // themselves and leaves out only THRESHOLDPOLICIES.
       String serverGroups[] = getServerGroups();
       ArrayList serverGrouplist = new ArrayList(Arrays.asList(serverGroups));
       if(serverGrouplist.contains(subject2))
       {
	  serverGrouplist.remove(subject2);
       }
       TreeSet comp_by_type_list = new TreeSet();
       if(serverGrouplist != null && serverGrouplist.size()>0)
       {
	  int sgLength = serverGrouplist.size();
	  ArrayList allCompNms = getAllVariables(serverGrouplist);
          for(int j=0;j<sgLength;j++)
          {
            String[] compOfSvr = (String[]) allCompNms.get(j);
            if(compOfSvr != null && compOfSvr.length>0)
            {
	       for(int i=0;i<compOfSvr.length;i++)
	       {
	          String currComp = compOfSvr[i];
                  if(currComp.startsWith(svr_type))
		  {
		     comp_by_type_list.add(currComp);
                  }	
                }           
             }
	  }
        }
      return comp_by_type_list;
   }

   /**
     Set the threshold policy in the mapping subject
   */
     public synchronized void setThresholdPolicy(String test,
                                                            String policy,
							    String servergroups,
							    String test_policy)
      {
          // Stores the variable test:policy with the servergroups string as its value in subject
          // test_policy. For example, test T, policy P and groups "G1,G2" give T:P=G1,G2.
          setValue(test_policy, test + ":" + policy,servergroups);
      }
    /**
      Gets all the thresholdpolicies, strips of all the test name and return the policy name
    */

       public Vector getAllPolicyName(String test_policy)
       {
           // Returns the part after ':' of each variable in the subject, keeping duplicates. For
           // "T:P" the result is P. A variable without ':' makes the second nextToken throw
           // NoSuchElementException.
           String[] policy_with_testname = getVariables(test_policy);
           Vector policies = new  Vector();
           if(policy_with_testname != null && policy_with_testname.length>0)
           {
                int len = policy_with_testname.length;
                for(int i=0;i<len;i++)
                {
                    StringTokenizer stk = new StringTokenizer(policy_with_testname[i],":");
                   String test_name = stk.nextToken();
                   String policy = stk.nextToken();
                   policies.add(policy);
                }
           }
           return policies;
       }

  /**
    Deletes a particular policy thresholdpoilcy mapping subject
  */
    public synchronized void deletePolicyName(String test_policy,
                                                          String name_to_delete)
     {
         // Deletes only the first variable whose policy part matches. The return stops the scan,
         // so later duplicates remain.
         String[] policy_with_testname = getVariables(test_policy);
         if(policy_with_testname != null && policy_with_testname.length>0)
         {
                int len = policy_with_testname.length;
                for(int i=0;i<len;i++)
                {
                    StringTokenizer stk = new StringTokenizer(policy_with_testname[i],":");
                   String test_name = stk.nextToken();
                   String policy = stk.nextToken();
                    if(policy.equals(name_to_delete))
                    {
                        deleteValue(test_policy,policy_with_testname[i]);
                        return;
                    }
                 }
          }
     }

  /**
    Returns the variable of the given policy in the subject, or an empty string
  */
    public String getPolicyNameToDelete(String test_policy,
                                                          String name_to_delete)
     {
     	// Returns the full test:policy variable for the first matching policy, or "" when none
     	// matches or the subject is empty.
     	String policyNameToDelete = "";
         String[] policy_with_testname = getVariables(test_policy);
         if(policy_with_testname != null && policy_with_testname.length>0)
         {
                int len = policy_with_testname.length;
                for(int i=0;i<len;i++)
                {
                    StringTokenizer stk = new StringTokenizer(policy_with_testname[i],":");
                   String test_name = stk.nextToken();
                   String policy = stk.nextToken();
                    if(policy.equals(name_to_delete))
                    {
                      policyNameToDelete = policy_with_testname[i];
                      return policyNameToDelete;
                    }
                 }
                 return policyNameToDelete;
          }
         return policyNameToDelete;
     }

  /**
    Gets the test name for a particular policy name
  */
    public String getTestNameForPolicy(String policy_name)
     {
         // Scans THRESHOLDPOLICIES for a matching policy part. If none matches, test_name still
         // holds the test part of the last variable read, and that value is returned. It is ""
         // only when the subject is empty.
         String test_name = "";
         String[] policy_with_testname = getVariables(subject2);
         if(policy_with_testname != null && policy_with_testname.length>0)
         {
                int len = policy_with_testname.length;
                for(int i=0;i<len;i++)
                {
                    StringTokenizer stk = new StringTokenizer(policy_with_testname[i],":");
                   test_name = stk.nextToken();
                   String policy = stk.nextToken();
                    if(policy.equals(policy_name))
                    {
                        return test_name;
                    }
                 }
                 return test_name;
          }
         return test_name;
     }

    /**
      Gets the value defined for the given policy
    */
     public String getPolicyValue(String policy_name)
     {
         /* cache implementation */
         String value = (String) policyValueCache.get(policy_name);
         // The cache is consulted before any refresh. Its entries are dropped only when
         // checkForUpdate or init reloads.
         if (value != null) {
             return value;
         }

        String[] policy_with_testname = getVariables(subject2);
        Vector values = getAllValues(subject2);
        String policy_value = "";
         if(policy_with_testname != null && policy_with_testname.length>0)
         {
                int len = policy_with_testname.length;
                for(int i=0;i<len;i++)
                {
                    StringTokenizer stk = new StringTokenizer(policy_with_testname[i],":");
                    String test = stk.nextToken();
                    String policy = stk.nextToken();
                    if(policy.equals(policy_name))
                    {
                         // The value at index i belongs to the variable at index i. The first
                         // match wins.
                         policy_value = (String)values.get(i);
			 break;
                    }
	       }
	 }
	 // Misses are cached as "", so the next call for the same name returns "" without scanning.
	 policyValueCache.put(policy_name, policy_value);
	 return policy_value;

     }

  /**
    Sets a test and policy value to servergroup mapping in infogroup
  */

    public synchronized void setPolicyToServerGroup(String servergroup,
                                                                String test,
                                                                String policy,
                                                                String compname
                                                              )
     {
         // Writes one variable per comma-separated component type in compname, each of the form
         // type#test, with policy as its value in the servergroup subject.
         String compType = "";
         StringTokenizer str = new  StringTokenizer(compname,",");
         while(str.hasMoreTokens())
         {
            compType = str.nextToken();
            setValue(servergroup,compType + "#" + test,policy);
         }
     }

  /**
     For the thresholds send the component name along with the sub-category
  */

  public synchronized void setPolicyToServerGroup1(String servergroup,
                                                                String test,
                                                                String policy,
                                                                String compname,
                                                                String subCategory
                                                              )
     {
         // Writes the cross product of components and sub-categories. For compname "A,B" and
         // subCategory "x,y" it writes four variables: A#t#x, A#t#y, B#t#x and B#t#y, each set to
         // policy.
         String compType = "";
         String subCate="";
         StringTokenizer str = new  StringTokenizer(compname,",");
         while(str.hasMoreTokens())
         {
            compType = str.nextToken();
          StringTokenizer str1 = new  StringTokenizer(subCategory,",");
          while(str1.hasMoreTokens())
          {
             subCate = str1.nextToken();
             setValue(servergroup,compType + "#" + test + "#" + subCate,policy);
          }
        }
        return;
     }


  /**
     Deletes all the thresholds corresponding to a policy.
   */

    public synchronized void deletePolicy(String subject,String policy)
    {
        // Removes every variable whose value equals policy. Variables and values are read once
        // before any deletion, so the indices stay paired while entries are removed.
        String[] variables = getVariables(subject);
        Vector values = getAllValues(subject);
        if(variables != null && variables.length>0)
        {
            int len = variables.length;
            for(int i=0;i<len;i++)
            {
                String name = (String)values.get(i);
                if(name.equals(policy))
                {
                    deleteValue(subject,variables[i]);
                }
           }
      }
    }


  /**
     Deletes all the thresholds corresponding to a servergroup.
   */

     public synchronized void deleteServerGroup(String subject,String servergroup)
    {
        // Removes every variable whose part before the first '#' equals servergroup.
        String[] variables = getVariables(subject);
        if(variables != null && variables.length>0)
        {
            int len = variables.length;
            for(int i=0;i<len;i++)
            {
                StringTokenizer stk = new StringTokenizer(variables[i],"#");
                String server_gr = stk.nextToken();
                if(server_gr.equals(servergroup))
                {
                    deleteValue(subject,variables[i]);
                }
           }
      }
    }

    /**
      For a particular policy name deletes the mapping for all servergroups and policies
    */

    public synchronized void deleteMappingEntryForPolicy(String policy_name,
                                                                        String subject1,
                                                                        String mode)
    {
       // The parameter subject1 hides the static field here, so it is the policy value to match,
       // not the mapping subject. Matching variables are taken from the subject named policy_name.
       Vector variables = getVariablesForPolicyName(policy_name,subject1);
       if(variables!=null && variables.size()>0)
       {
         int len = variables.size();
       	 boolean test = false;
         for(int i=0;i<len;i++)
         {
            String value = (String)variables.get(i);
            StringTokenizer stk = new StringTokenizer(value,"#");
            // In mode "All", names with two '#'-separated parts (group#test) are kept, and in mode
            // "Specific", names with three parts (group#test#comp). For any other mode, test stays
            // false and nothing is deleted.
            if(mode.equalsIgnoreCase("All"))
              test = stk.countTokens()==2?true:false;
            if(mode.equalsIgnoreCase("Specific"))
              test = stk.countTokens()==3?true:false;
            if(test)
            {
              deleteValue(policy_name,value);
            }
         }
       }
    }
    /**
      For a particular policy name Get the mapping for all servergroups and policies
    */
    public String getMappingEntryForPolicyToDelete(String policy_name,
                                                                        String subject1,
                                                                        String mode)
    {
       // Uses the same selection as deleteMappingEntryForPolicy but deletes nothing. It returns
       // the last matching variable, or "" when there is none.
       Vector variables = getVariablesForPolicyName(policy_name,subject1);
       String policyNameToDel = "";
       if(variables!=null && variables.size()>0)
       {
         int len = variables.size();
       	 boolean test = false;
         for(int i=0;i<len;i++)
         {
            String value = (String)variables.get(i);
            StringTokenizer stk = new StringTokenizer(value,"#");
            if(mode.equalsIgnoreCase("All"))
              test = stk.countTokens()==2?true:false;
            if(mode.equalsIgnoreCase("Specific"))
              test = stk.countTokens()==3?true:false;
            if(test)
            {
              policyNameToDel = value;
            }
         }
       }
       return policyNameToDel;
    }

    /**
      For a particular policy name Get the mapping for all servergroups and policies
    */
    public ArrayList getMappingAllEntryForPolicyToDelete(String policy_name,
                                                                        String subject1,
                                                                        String mode)
    {
       // Returns every variable that the mode selects, in subject order. The list is empty when
       // none match.
       Vector variables = getVariablesForPolicyName(policy_name,subject1);
       ArrayList policyNameToDel = new ArrayList();
       if(variables!=null && variables.size()>0)
       {
         int len = variables.size();
       	 boolean test = false;
         for(int i=0;i<len;i++)
         {
            String value = (String)variables.get(i);
            StringTokenizer stk = new StringTokenizer(value,"#");
            if(mode.equalsIgnoreCase("All"))
              test = stk.countTokens()==2?true:false;
            if(mode.equalsIgnoreCase("Specific"))
              test = stk.countTokens()==3?true:false;
            if(test)
            {
              policyNameToDel.add(value);
            }
         }
       }
       if(policyNameToDel!=null){return policyNameToDel;}
       return null;
    }

    /**
     * The parameter subject1 hides the static field. The method returns the variables of subject
     * policy_name whose value equals that parameter, relying on the index pairing of names and
     * values.
     */
    public Vector getVariablesForPolicyName(String policy_name,String subject1)
    {
        Vector variables = new Vector();
        String[] var = getVariables(policy_name);
        Vector  values = getAllValues(policy_name);
        if(var!=null && var.length>0)
        {
            int len = var.length;
            for(int i=0;i<len;i++)
            {
                String pol_name = (String)values.get(i);
                if(pol_name.equals(subject1))
                {
                    variables.add(var[i]);
                }
            }
        }
        return variables;
    }


   /**
     Gets all the  policies.
   */

     public Vector getAllPolicy(String policy_name)
    {
        // Returns the distinct values of the subject in the order they are first seen.
        String[] ips = getVariables(policy_name);
        Vector    values = getAllValues(policy_name);
        Vector ret_vctr = new Vector();
        if(ips!=null && ips.length>0)
        {
            String policy = "";
            int len = ips.length;
            for(int i=0;i<len;i++)
            {
                policy = (String)values.get(i);
                if(!ret_vctr.contains(policy))
                {
                   ret_vctr.add(policy);
                }
           }
      }
      return ret_vctr;
    }


    /**
       For a particular policy returns the  servergroups
    */

   public Vector getServerGroupForPolicy(String policy)
   {
        // For each mapping variable whose value equals policy, takes the text before the first '#'
        // as the group. A matching variable without '#' makes substring throw
        // StringIndexOutOfBoundsException.
        String[] ips = getVariables(subject1);
        Vector    values = getAllValues(subject1);
        Vector ret_vctr = new Vector();
        if(ips!=null && ips.length>0)
        {
            String policy_name = "";
            int len = ips.length;
            for(int i=0;i<len;i++)
            {
                policy_name = (String)values.get(i);
                if(policy.equals(policy_name))
                {
                    String servergroup = ips[i].substring(0,ips[i].indexOf("#"));
                    if(!ret_vctr.contains(servergroup))
                    {
                         ret_vctr.add(servergroup);
                     }
                }
          }
      }
      return ret_vctr;
    }


  /**
    Return the servergroup names used in the given mapping subject
  */

    public TreeSet getManagedServerGroups(String mgd_infos)
    {
        // Collects the text before the first '#' of every variable in the given subject, sorted
        // and without duplicates. Every variable must contain '#'.
        String[] mgd = getVariables(mgd_infos);
        TreeSet mgd_svr_list = new TreeSet();
        if(mgd != null && mgd.length>0)
        {
            int len = mgd.length;
            for(int i=0;i<len;i++)
            {
                String servergroup = mgd[i].substring(0,mgd[i].indexOf("#"));
                mgd_svr_list.add(servergroup);
            }
        }
        return mgd_svr_list;
    }

    /**
      For particular policy gets all servernames for a particular servertype
    */
    // return a TreeSet to include sorted
    public TreeSet getManagedInfosForPolicy(String policy)
    {
        // For mapping entries of the form group#test#name whose value equals policy, adds the
        // third part. For example, G#T#C=P gives C. Entries with only two parts are skipped.
        String[] ips = getVariables(subject1);
        Vector values = getAllValues(subject1);
        TreeSet managed_infos = new TreeSet();
        if(ips!=null && ips.length>0)
        {
            int len = ips.length;
            for(int i=0;i<len;i++)
            {
                String policy_name = (String)values.get(i);
                if(policy_name.equals(policy))
                {
                     StringTokenizer stk = new StringTokenizer(ips[i],"#");
                     int size = stk.countTokens();
                     if(size > 2)
                     {
                         stk.nextToken();
                         stk.nextToken();
                         String serverName = stk.nextToken();
                     	 managed_infos.add(serverName);
                    }
                }
            }
        }
      return managed_infos;
    }


    /**
     *  For particular policy gets all servernames of the given types
     */
    // return a TreeSet to include sorted

  public TreeSet getManagedInfosForPolicy(String policy, ArrayList mgdTypes){
    // Returns null for an empty type list or an empty policy. Otherwise it keeps only entries
    // whose first '#' part appears in mgdTypes.
    if(mgdTypes==null || mgdTypes.size()==0 || policy==null || policy.equals("")) return null;

    String[] ips = getVariables(subject1);
    Vector values = getAllValues(subject1);
    TreeSet managed_infos = new TreeSet();
    if(ips!=null && ips.length>0)
      {
        int len = ips.length;
        for(int i=0;i<len;i++)
          {
            String policy_name = (String)values.get(i);
            if(policy_name.equals(policy))
              {
                StringTokenizer stk = new StringTokenizer(ips[i],"#");
                int size = stk.countTokens();
                if(size > 2)
                  {
                    if(mgdTypes.indexOf(stk.nextToken()) > -1){
                      stk.nextToken();
                      managed_infos.add(stk.nextToken());
                    }
                  }
              }
          }
      }
    return managed_infos;
  }


// Get the policy name mapped to <skey>#<testname>
    public String getPolicyForTest(String skey, String testname)
    {
        // Reads thresh_policy_mapping as it stood at the last reload, with no refresh. It returns
        // "" rather than null when the key is absent or maps to an empty value.
        String key = skey + '#' + testname;
        String pname = (String)thresh_policy_mapping.get(key);
	if (pname == null || pname.length() == 0)
        {
          Iterator itr = thresh_policy_mapping.keySet().iterator();
          while(itr.hasNext())
          {
            String thkey = (String)itr.next();
            if (thkey.equals(key))
            {
              pname = (String)thresh_policy_mapping.get(thkey);
              break;
            }
          }
        }
	if (pname != null && pname.length() > 0)
        {
            return pname;
        }
        return "";
    }

    //if comp is empty, the key is <skey>#<testname>
    public String getPolicyForTest(String skey, String testname, String comp)
    {
        String pname;
        String str = "";
        String key;
        // With no component the key is skey#testname, otherwise skey#testname#comp. No fallback to
        // the shorter key is tried here.
        if (comp == null || comp.length() == 0)
	    key = skey + '#' + testname;
	else
	    key = skey + '#' + testname + '#' + comp;
        String policyname = (String)thresh_policy_mapping.get(key);
	if (policyname != null)
        {
            pname = policyname;
        }
        else
	{
	    pname = str;
	}
	return pname;
    }


  // Gets the names of all the threshold policies
  public Vector getAllPolicies()
  {
    // Returns the policy part of every THRESHOLDPOLICIES variable, keeping duplicates. Each
    // variable needs a second ':' part.
    String[] polNames = getVariables(subject2);
    Vector returnVector = new Vector();
    if(polNames != null && polNames.length >0)
    {
      int targetLength = polNames.length;
      for(int i=0;i<targetLength;i++)
      {
        StringTokenizer stk = new StringTokenizer(polNames[i],":");
        stk.nextToken();
        returnVector.add(stk.nextToken());
      }
    }
    return returnVector;
  }

  /**
   Get all individual servergroups
  **/

  public Vector getAllServerGroups()
  {
      // Lists all subjects after a refresh and drops the two special ones.
      Vector retVect = new Vector();
      String all_srv_grp[] = getServerGroups();

      if(all_srv_grp != null && all_srv_grp.length>0)
      {
          int len = all_srv_grp.length;
          for(int i=0;i<len;i++)
          {
                if(all_srv_grp[i].equals(subject2) || all_srv_grp[i].equals(subject1))
                {
                   continue;
                }
                retVect.add(all_srv_grp[i]);
           }
      }
      return retVect;
    }

  /**
   * Same filter applied to a caller-supplied IniFile, without a refresh or the lock.
   */
  public Vector getAllServerGroups(IniFile infogrpFile)
  {
      Vector retVect = new Vector();
      String all_srv_grp[] = infogrpFile.getSubjects();

      if(all_srv_grp != null && all_srv_grp.length>0)
      {
          int len = all_srv_grp.length;
          for(int i=0;i<len;i++)
          {
                if(all_srv_grp[i].equals(subject2) || all_srv_grp[i].equals(subject1))
                {
                   continue;
                }
                retVect.add(all_srv_grp[i]);
           }
      }
      return retVect;
    }



  /**
     Get all components from the servergroups except
     subject1 and subject2 which represent
     THRESH_POLICY_MAPPING and THRESHOLDPOLICIES respectively.
  */

  public Vector getAllManagedComponents()
  {
      // Values from every real group, in group order. A component held by two groups appears
      // twice.
      Vector  retVect   = new Vector();
      Vector allSrvGroup = getAllServerGroups();
      if(allSrvGroup != null && allSrvGroup.size()>0)
      {
    // get all variables as array of array of Strings
	  ArrayList component_names = getAllVariables(allSrvGroup);
          ArrayList component_values = getAllValues(allSrvGroup);
          for(int i=0;i<allSrvGroup.size();i++)
          {
	    String[] componentNames = (String[]) component_names.get(i);
	    Vector componentValues = (Vector) component_values.get(i);
	    if (componentNames != null && componentNames.length > 0)
            {
	        for (int k = 0; k < componentNames.length; k++) {
		   String component = (String) componentValues.get(k);
		   retVect.add(component);                    
              }
           }
      }
    }
    return retVect;
   }


  /**
    * Return a Vector of servergroup names containing the given component
    * (when a key with ':' is given) or any component of the given server type.
    */

    public Vector getServerGroup(String serverTypeOrKey) {
        return getServerGroup(serverTypeOrKey, true);
    }
    
    /**
     * There are two lookup modes. A key with ':' after its first character is looked up exactly in
     * serverGroupMap. Otherwise serverGroupMap is scanned for component keys beginning with
     * serverTypeOrKey + ":". The map reflects the last reload, and no refresh is done here. The
     * cached Vector, or in the exact case the map's own Vector, is returned as is, so callers
     * share that object.
     */
    public Vector getServerGroup(String serverTypeOrKey, boolean usecache) {
        Vector serverGroup = null;
        if (usecache) {
            serverGroup = (Vector) serverGroupCache.get(serverTypeOrKey);
        }
        if (serverGroup != null) {
            return serverGroup;
        }

    String serverType = "";
    boolean isServerName = false;

    // A ':' at index 0 is not counted, so such a string is treated as a server type.
    if(serverTypeOrKey.indexOf(':') > 0)//subcomp name was sent rather than server type
    {
      isServerName   = true;
      serverType = serverTypeOrKey;
    }
    else
    {
      // Adding ':' stops "Web" from matching keys that start with "WebServer:".
      serverType = serverTypeOrKey + ":";
    }

    if (isServerName) {
        Vector vvs = (Vector) serverGroupMap.get(serverTypeOrKey);
    	if (vvs == null) {
        	vvs = new Vector();
    	}
        // Empty results are not cached, so a miss is recomputed on every call.
        if (usecache && vvs.size() > 0) {
            serverGroupCache.put(serverTypeOrKey, vvs);
        }
        return vvs;
    }

    Vector result = new Vector();

    // Hashtable enumeration order is unspecified, so the order of groups in result follows it
    // rather than the file.
    Enumeration e = serverGroupMap.keys();
    while (e.hasMoreElements()) {
        String key = (String) e.nextElement();
        if (!key.startsWith(serverType)) {
            continue;
        }
        Vector vvs = (Vector) serverGroupMap.get(key);
        if (vvs == null || vvs.size() <= 0) {
            continue;
        }
        int pc1 = vvs.size();
        for (int pc=0; pc<pc1; pc++) {
            String name = (String) vvs.get(pc);
            if (!result.contains(name)) {
                result.add(name);
            }
        }
    }
   // result stored in key as serverType or component name
   if (usecache) {
        if (result.size() > 0) {
            serverGroupCache.put(serverTypeOrKey, result);
        }
   }
   return result;
}

	/**
	 * Uses the threshold policy mapping to get the servergroups
     * which are mapped to the given test
	 */
     public Vector getServerGroup(String mode, String testname, boolean currComp) {
         return getServerGroup(mode, testname, currComp, true);
     }

     public Vector getServerGroup(String mode, String testname, boolean currComp, boolean usecache) {
         return getServerGroup(mode, testname, currComp, "", usecache);
     }

    public Vector getServerGroup(String mode, String testname, boolean currComp, String comp) {
        return getServerGroup(mode, testname, currComp, comp, true);
    }

    /**
     * When currComp is true, it takes the groups holding components of mode and keeps those that
     * have a mapping for group#testname, or group#testname#comp when comp is non-empty. On that
     * path usecache is not consulted. Otherwise it scans the group subjects and the mapping
     * subject.
     */
    public Vector getServerGroup(String mode, String testname, boolean currComp, String comp, boolean usecache) {
    if (currComp)
    {
        Vector allGrps = getServerGroup(mode);
        if (allGrps == null || allGrps.size() == 0)
        {
            return allGrps;
        }
      //Iterate thru each one, and filter out those have the test name with the required policy
      Vector selGrps = new Vector();
      for (int i=0; i<allGrps.size(); i++)
      {
          String oGrp = (String)allGrps.get(i);
          //find the policy for the servergroup
          String opName = getPolicyForTest(oGrp, testname, comp);
          if (opName != null && opName.length() > 0)
          {
              if (!selGrps.contains(oGrp))
              {
                  selGrps.add(oGrp);
              }
          }
      }
      return selGrps;
	}

        /* Check the Cache before each call */
        String key = mode + '#' + testname;
        Vector servers = null;
        if (usecache) {
            servers = (Vector) serverGroupCache.get(key);
        }

        if (servers != null) {
            // A cached empty Vector is reported as null, while a freshly computed empty result is
            // returned as an empty Vector.
            if (servers.size() == 0) {
                return null;
            }
            return servers;
        }

    String serverType = "";
    // Reduces mode to its type followed by ':'. "Web:h1" becomes "Web:", and "Web" also becomes
    // "Web:".
    int colonIndex = mode.indexOf(':');
    if(colonIndex > -1)
    {
        serverType = mode.substring(0, colonIndex+1);
    }
    else
    {
        serverType = mode + ":";
    }

    ArrayList all_grp_names = getServerGroups(true);
	int len = all_grp_names.size();
	String mapping_groups[]  = getVariables(subject1);
	String tempSvr = "#" + serverType;
	servers         = new Vector();
	// Index i of all_comp_lists matches index i of all_grp_names. Each group must yield a non-null
	// variable array, because its length is read directly.
	ArrayList all_comp_lists = getAllVariables(all_grp_names);
      	for(int i=0;i<len;i++)
      	{
      		String all_comp_name[] = (String[]) all_comp_lists.get(i);
      		int len1 = all_comp_name.length;
      		String lookup_str = (String)all_grp_names.get(i) + "#" + testname;
      		for(int j=0;j<len1;j++){
      			// The substring runs from the first '#' through the first ':' of the variable. For
      			// "X#Web:h1" that is "#Web:", which equals tempSvr for mode "Web". A variable that
      			// lacks either character, or has ':' before '#', makes substring throw.
      			String compVar = all_comp_name[j];
      			// compare the "#<servertype>:" part of the component variable
      			if( tempSvr.equals(compVar.substring(compVar.indexOf("#"), compVar.indexOf(":")+1)) && mapping_groups != null )
      			{
      				for(int k=0;k<mapping_groups.length;k++)
      				{
      					// This is a substring test, so the lookup "G#T" also matches mapping
      					// entries such as "G#T#C" or "G#T2".
      					if(mapping_groups[k].indexOf(lookup_str)> -1) {
      						String grp_name = (String)all_grp_names.get(i);
      						if (!servers.contains(grp_name))
      						{
      							servers.add(grp_name);
      						}
      					}
      				}
      			}
      		}
        } // for closed
   // save in the Cache
      if (usecache) {
          if (servers.size() > 0) {
              serverGroupCache.put(key, servers);
          }
      }

     return servers;
   }

    public Vector getServerGroup(String mode, String testname, String comp, boolean currComp) {
        return getServerGroup(mode, testname, comp, currComp, true);
    }

    /**
     * Differs from the other five-argument form in three ways. A mode without ':' is used
     * unchanged, with no ':' added. Component variables only need to contain "#" + mode somewhere.
     * Mapping entries must equal group#testname#comp exactly. The cache key includes comp.
     */
    public Vector getServerGroup(String mode, String testname, String comp, boolean currComp, boolean usecache) {
    if (currComp)
    {
        Vector allGrps = getServerGroup(mode);
        if (allGrps == null || allGrps.size() == 0)
        {
            return allGrps;
        }
      //Iterate thru each one, and filter out those have the test name with the required policy
      Vector selGrps = new Vector();
      for (int i=0; i<allGrps.size(); i++)
      {
          String oGrp = (String)allGrps.get(i);
          //find the policy for the servergroup
          String opName = getPolicyForTest(oGrp, testname, comp);
          if (opName != null && opName.length() > 0)
          {
              if (!selGrps.contains(oGrp))
              {
                  selGrps.add(oGrp);
              }
          }
      }
      return selGrps;
	}

        /* Check the Cache before each call */
        String key = mode + '#' + testname + '#' + comp;
        Vector servers = null;
        if (usecache) {
            servers = (Vector) serverGroupCache.get(key);
        }

        if (servers != null) {
            if (servers.size() == 0) {
                return null;
            }
            return servers;
        }
		String serverType = "";

    int colonIndex = mode.indexOf(':');
    if(colonIndex > -1)
    {
        serverType = mode.substring(0, colonIndex+1);
    }
   else
   {
       serverType = mode;
   }

    ArrayList all_grp_names = getServerGroups(true);
		int len = all_grp_names.size();
		String mapping_groups[]  = getVariables(subject1);
		String tempSvr = "#" + serverType;
		servers = new Vector();
		for(int i=0;i<len;i++)
		{
				String grp_name = ((String)all_grp_names.get(i));
				// getVariables is called once per group, so each call performs its own update
				// check.
				String all_comp_name[] = getVariables(grp_name);
				int len1 = all_comp_name.length;
				String lookup_str = grp_name + "#" + testname + "#" + comp;
				for(int j=0;j<len1;j++)
				{
                                  if( all_comp_name[j].indexOf(tempSvr) >= 0 && mapping_groups != null ){
                                      for(int k=0;k<mapping_groups.length;k++){
          				        if(mapping_groups[k].equals(lookup_str)){
							         	 if (!servers.contains(grp_name)) {
					                                    servers.add(grp_name);
					                                 }
					                  }
                                        }
                                      }
				}
        }
      // save in the Cache
      if (usecache) {
          if (servers.size() > 0) {
              serverGroupCache.put(key, servers);
          }
      }
      return servers;
  }
  // Returns <testname>:<component> entries for all tests in the mapping subject;
  // the port part is NULL when the port is not relevant for the test
    // return a TreeSet to include sorted
    public TreeSet getTestColnComponentsForServerType()
    {
      // For each mapping entry group#test, it reads that group's component values and adds
      // "test:value" to the set. When the port is not relevant for the test, everything after the
      // value's first ':' is replaced by NULL, so "A:B" becomes "A:NULL". The same group is read
      // again for every mapping entry that names it, and the TreeSet removes the repeats.
      String all_compnames[] = getVariables(subject1); //<servergroup>#<testname> entries
      String compType = "";
      String testName = "";
      String compName = "";
      Vector compVector = null;
      TreeSet compSet = new TreeSet();
      if (all_compnames!=null && all_compnames.length>0)
      {
        for (int i=0; i<all_compnames.length; i++)
        {
          StringTokenizer tk = new StringTokenizer(all_compnames[i], "#");
          compType = tk.nextToken();
          testName = tk.nextToken();
	  boolean status = specs.isPortRelevantForTest(testName);
          String compVars[] = getVariables(compType);
          compVector = getAllValues(compType);
          if (compVars != null && compVars.length>0)
          {
            for (int j=0; j<compVars.length; j++)
            {
              compName = (String)compVector.get(j);
	      if(!status)
              {
                   // The value must contain ':' here, or substring throws.
                   String svrNme = compName.substring(0,compName.indexOf(':'));
                   compName = svrNme + ":NULL";
               }
	      compSet.add(testName+':'+compName);
            }
          }
        }
      }
      return compSet;
   }


    /**
    @param servername  name of server that is deleted along with other
                                       subcomponents.
    */

  public void deleteUnmanagedComponent(String servername)
  {
     deleteUnmanagedComponentFromInfoGroup(servername);
  }

  /**
   * Edits a separate IniFile handle obtained from EgConfigFilesSync, saves it and releases it. The
   * closing checkForUpdate then sees the new file time or size and reloads this object's copy.
   * Only the first component found is removed, because done ends both loops.
   */
  public void deleteUnmanagedComponentFromInfoGroup(String servername)
  {
       boolean done = false;
      String finalServerName = "";
      // A plain server name gets ':' appended, so "h" matches values starting "h:" but not "h2:".
      if(servername.indexOf(':') > 0)
      {
        finalServerName = servername;
       }
       else
           finalServerName = servername + ":";

         IniFile defaultInfoGrp = EgConfigFilesSync.getInstance(infogroupFileName);
         Vector serverGroups = getAllServerGroups(defaultInfoGrp);
         if(serverGroups != null && serverGroups.size()>0)
         {
           // Names and values are read once, before any deletion. The break right after the delete
           // keeps the now-outdated arrays from being used again.
           ArrayList all_comp_names = getAllVariables(serverGroups,defaultInfoGrp);
           ArrayList all_comp_values = getAllValues(serverGroups,defaultInfoGrp);
           int targetLength = serverGroups.size();
           for(int i=0;i<targetLength;i++)
           {
             String grpName = (String)serverGroups.get(i);
             String[] componentNames = (String [])all_comp_names.get(i);
             Vector componentValues = (Vector)all_comp_values.get(i);
             if (componentNames != null && componentNames.length > 0) {
               for (int k = 0; k < componentNames.length; k++) {
                  String component = (String)componentValues.get(k);
                  if(component.startsWith(finalServerName)){
                    defaultInfoGrp.deleteValue(grpName,componentNames[k]);
                    Vector remainingGroups = getAllServerGroups(defaultInfoGrp);
                    // group became empty: remove its threshold mappings
                    if(!remainingGroups.contains(grpName)){
                      String[] thresh_policy_map = defaultInfoGrp.getVariables(subject1);
                      if(thresh_policy_map != null && thresh_policy_map.length>0)
              	      {
                        StringTokenizer stk = null;
                        int len2 = thresh_policy_map.length;
                        for(int j=0;j<len2;j++)
                        {
                          stk = new StringTokenizer(thresh_policy_map[j],"#");
                          String str = stk.nextToken();
                          if(str.equals(grpName))
                          {
                            defaultInfoGrp.deleteValue(subject1, thresh_policy_map[j]);
                          }
                        }
                      }
                    }
                    done = true;
                    break;
                  }
                }
              }
              if(done)
                break;
           }
         }
         defaultInfoGrp.saveFile();
         EgConfigFilesSync.releaseInstance(defaultInfoGrp);
         checkForUpdate();
  }

  /**
   *This function checks whether the given Servergroup is used in the mapping
   *subject (subject1), either as a mapped servergroup or as a policy value.
   */
  public boolean isServerGroupAndPolicyMapped(String serverGroupName)
  {
        // Returns true when the name appears as the group prefix of a mapping variable or as one
        // of the mapping values.
        boolean allExists = false;
        TreeSet primarySet = getManagedServerGroups(subject1);
        Vector secondarySet = getAllPolicy(subject1);
        if(primarySet.contains(serverGroupName) || secondarySet.contains(serverGroupName))
        {
            allExists = true;
        }
   return allExists;
  }

  /*
  Return all components associated with given testname
  */
  // return a TreeSet to include sorted
  public TreeSet getAllManagedInfosForTest(String testname)
  {
	// Adds the third part of every three-part mapping entry whose second part equals testname.
	// Each entry needs at least two '#' parts.
	String all_compnames[] = getVariables(subject1); //<servergroup>#<testname>#<component> entries
	String tName = "";
	TreeSet compSet = new TreeSet();
	if (all_compnames!=null && all_compnames.length>0)
	{
		for (int i=0; i<all_compnames.length; i++)
		{
			StringTokenizer tk = new StringTokenizer(all_compnames[i], "#");
			int tkLength = tk.countTokens();
			tk.nextToken();
			tName = tk.nextToken();
			if (tName.equals(testname))
			{
                          if(tkLength == 3)
                          {
                             compSet.add(tk.nextToken());
                          }
			}
		}
        }
	return compSet;
  }

	/**
	 * serverentry is "test:server" or "test:server#comp". For "T:h#C", test is T, servername is h
	 * and compType is C. The server part runs to the end, so it may contain further ':'
	 * characters. The first group found supplies the mapping key. The group#test#comp entry is
	 * preferred, with group#test as the fallback, and the policy name found is resolved through
	 * getPolicyValue. It returns null when no group is found.
	 */
	public java.lang.String getThresholdsFromInfoGroupIni(java.lang.String serverentry, boolean uicall )
	{
		String test = "";
    String test_policy = "";
    String servername = "";
    String compType = "";

    if(serverentry.indexOf("#") > 0)
    {
        StringTokenizer tk = new StringTokenizer(serverentry,"#");
        test_policy = tk.nextToken();
        int colonIndex = test_policy.indexOf(":");
        test = test_policy.substring(0,colonIndex);
        servername = test_policy.substring(colonIndex+1);
        compType = tk.nextToken();
   }
   else
   {
		int colonIndex = serverentry.indexOf(":");
		test = serverentry.substring(0,colonIndex);
		servername = serverentry.substring(colonIndex+1);
   }

	// Whether the port is relevant decides the currComp argument, which selects between the
	// component-based lookup and the mapping scan.
	boolean portRelevant = specs.isPortRelevantForTest(test);
	Vector serverGroups = null;
    if (compType != null && compType.length() > 0) {
      // With four arguments ordered (String, String, String, boolean), this call reaches the
      // overload that takes comp before currComp.
      serverGroups = getServerGroup(servername,test,compType,portRelevant);
    } else {
      serverGroups = getServerGroup(servername,test,portRelevant);
    }

	if(serverGroups != null && serverGroups.size() != 0)
	{
            String full_policy = (String)serverGroups.get(0);
          // Computed first for the case without a component. It is overwritten when compType is
          // present.
          String policyValue = getValue(subject1, full_policy + "#" + test);
      if(compType != null && compType.length() > 0){
          policyValue = getValue(subject1, full_policy + "#" + test + "#" + compType);
          if(policyValue ==  null || policyValue.trim().length() == 0){
            policyValue = getValue(subject1, full_policy + "#" + test);
		  }
	  }
          return getPolicyValue(policyValue);
    }
    return null;
   }

   /**
    * Returns the policy part of each test:policy variable whose test part equals test, ignoring
    * case.
    */
   public Vector getPolicyNamesForTest(String test)
   {
       Vector returnVec = new Vector();
       String[] all_test_policies = getVariables(subject2);
       if(all_test_policies!=null && all_test_policies.length>0)
       {
          int len = all_test_policies.length;
          StringTokenizer stk = null;
          for(int i=0; i<len;i++)
          {
            stk = new StringTokenizer(all_test_policies[i],":");
            if(stk.nextToken().equalsIgnoreCase(test))
            {
                returnVec.add(stk.nextToken());
             }
         }
        }
     return returnVec;
  }



  /**
  for the given testname and servername return true if the server is one of the
  servers in servergoups in the threshold section.
  */
  public boolean isServerAssociatedToTest(String servername, String testname)
  {
    // Returns false when the server has no group for the test or the test has no policies.
    // Otherwise it returns true if any of those policies is mapped to any group. The server's own
    // groups are checked only for being non-empty and are not compared with the policy groups.
    Vector all_groups = new Vector();
    boolean status = false;
    boolean portRelevant = specs.isPortRelevantForTest(testname);
    Vector servergroups = getServerGroup(servername, testname,portRelevant);
    Vector policyNames = getPolicyNamesForTest(testname);
    if(servergroups == null || servergroups.size() == 0 ||
    policyNames == null || policyNames.size() ==0)
      return status;
    else
    {
	   for(int j=0;j<policyNames.size();j++)
	   {
           Vector test_gr_names = getServerGroupForPolicy((String)policyNames.get(j));
           if (test_gr_names!=null && test_gr_names.size() > 0)
           {
              for(int l=0;l<test_gr_names.size();l++)
              {
                  all_groups.add((String)test_gr_names.get(l));
               }
           }
       }
      }
    if(all_groups !=null && all_groups.size()>0)
    {
         status = true;
    }
   return status;
  }

  // return a TreeSet to include sorted
  public TreeSet getManagedInfos(String servertype, String test)
  {
    // Returns the values of mapping entries whose name contains servertype#test anywhere. This is
    // a substring test, so longer names that contain it also match.
    String[] ips = getVariables(subject1);
    Vector values = getAllValues(subject1);
    TreeSet mgdInfos = new TreeSet();
    String toCompare = servertype + "#" + test ;
    if(ips!=null && ips.length>0)
    {
      int len = ips.length;
      for(int i=0;i<len;i++)
      {
	if(ips[i].indexOf(toCompare)> -1)
	{
          mgdInfos.add((String)values.get(i));
	}
      }
    }
    return mgdInfos;
  }


    public static void main(String arg[])
    {
     }

  // Returns the servergroups of the given server type or component that have
  // a policy mapped for the test
  public Vector getServerGroupUI(String mode, String testname, boolean currComp)
	{
		// Same shape as getServerGroup with a test name, with three differences. Policy lookup
		// goes through getPolicyForUI, which accepts prefix matches. A mode without ':' is used
		// unchanged. The cache is used in both directions on every call.
		if (currComp)
		{
			Vector allGrps = getServerGroup(mode);
			if (allGrps == null || allGrps.size() == 0)
			{
				return allGrps;
			}
			Vector selGrps = new Vector();
			for (int i=0; i<allGrps.size(); i++)
			{
				String oGrp = (String)allGrps.get(i);
				String opName = getPolicyForUI(oGrp, testname);
				if (opName != null && opName.length() > 0)
				{
					if (!selGrps.contains(oGrp))
					{
						selGrps.add(oGrp);
					}
				}
			}
			return selGrps;
		}

		String key = mode + '#' + testname;
		Vector servers = (Vector) serverGroupCache.get(key);
		if (servers != null) {
			if (servers.size() == 0) {
				return null;
			}
			return servers;
		}

		String serverType = "";
		int colonIndex = mode.indexOf(':');
		if(colonIndex > -1)
		{
			serverType = mode.substring(0, colonIndex+1);
		}
		else
		{
			serverType = mode;
		}

		ArrayList all_grp_names = getServerGroups(true);
		int len = all_grp_names.size();
		String mapping_groups[]  = getVariables(subject1);
		String tempSvr = "#" + serverType;
		Vector result = new Vector();
		ArrayList all_comp_lists = getAllVariables(all_grp_names);
		for(int i=0;i<len;i++)
		{
			String all_comp_name[] = (String[]) all_comp_lists.get(i);
			int len1 = all_comp_name.length;
			String lookup_str = (String)all_grp_names.get(i) + "#" + testname;
			for(int j=0;j<len1;j++)
			{
				// Here the component variable only needs to contain "#" + serverType anywhere,
				// rather than matching the exact span from '#' to ':'.
				if(all_comp_name[j].indexOf(tempSvr)> -1 && mapping_groups != null)
				{
					for(int k=0;k<mapping_groups.length;k++)
					{
						if(mapping_groups[k].indexOf(lookup_str)> -1)
						{
							String grp_name = (String)all_grp_names.get(i);
							if (!result.contains(grp_name))
							{
								result.add(grp_name);
							}
						}
					}
				}
			}
		}
		if (result.size() > 0) {
			serverGroupCache.put(key, result);
		}
		return result;
	}


	//Gets the policyName for particular test from threshold mapping for UI.


	public String getPolicyForUI(String skey,  String testname)
    {
        // Tries the exact group#test key first. If that fails, it takes the first key that starts
        // with it, for example "G#T#C" or "G#T2". With several such keys, the one chosen depends
        // on Hashtable iteration order.
        String key = skey + '#' + testname;
        String pname = (String)thresh_policy_mapping.get(key);
	if (pname == null || pname.length() == 0)
        {
          //find the key starting with <skey>#<test>
          Iterator itr = thresh_policy_mapping.keySet().iterator();
          while(itr.hasNext())
          {
            String thkey = (String)itr.next();
            if (thkey.startsWith(key))
            {
              pname = (String)thresh_policy_mapping.get(thkey);
              break;
            }
          }
        }
		if (pname != null && pname.length() > 0)
        {
            return pname;
        }
        return "";
    }

	//Returns true if an association exists
  //between server,testName and a policy
  public boolean isServerAssociatedToTestUI(String servername, String testname)
  {
      // Same decision as isServerAssociatedToTest, but it finds the server's groups through
      // getServerGroupUI.
      Vector all_groups = new Vector();
      boolean status = false;
    boolean portRelevant = specs.isPortRelevantForTest(testname);
      Vector servergroups = getServerGroupUI(servername, testname,portRelevant);
      Vector policyNames = getPolicyNamesForTest(testname);
      if(servergroups == null || servergroups.size() == 0 ||
         policyNames == null || policyNames.size() ==0)
	  return status;
      else
      {
        for(int j=0;j<policyNames.size();j++)
          {
            Vector test_gr_names = getServerGroupForPolicy((String)policyNames.get(j));
            if (test_gr_names!=null && test_gr_names.size() > 0)
            {
                for(int l=0;l<test_gr_names.size();l++)
                {
                    all_groups.add((String)test_gr_names.get(l));
              }
          }
      }
   }
   if(all_groups !=null && all_groups.size()>0)
   {
       status = true;
     }
   return status;
  }

  /*
  Code to check if an alarm policy is mapped to any entry in THRESHOLDPOLICIES in eg_infogroup.ini
  */
  public boolean isAlarmPolicyAssociatedWithRules(String policyName){
    // Each THRESHOLDPOLICIES value is a comma-separated list of entries with five ':'-separated
    // fields, and the fifth field is compared with policyName. For "a:b:c:d:P" the compared field
    // is P. An entry with fewer than five fields makes nextToken throw NoSuchElementException.
    checkForUpdate();
        Vector retVector=null;
    // This read locks on subject2 instead of subject1.
    synchronized(subject2)
    {
      retVector=infogroupFilePtr.getAllValues(subject2);
    }
    if(retVector==null || retVector.size()==0){
      return false;
    }

    // retVector contains all different entries in which this policy(policyName) might have mapped
    boolean getPol=false;
    for(int j = 0; j < retVector.size(); j++){
      String eachVal = (String)retVector.get(j);
            StringTokenizer st1 = new StringTokenizer(eachVal,",");
      while(st1.hasMoreTokens())
      {
          StringTokenizer st2 = new StringTokenizer(st1.nextToken(),":");
          String sysName = st2.nextToken();
          String serverType = st2.nextToken();
          String policyType = st2.nextToken();
          String policyValue = st2.nextToken();
          String pol = st2.nextToken();
          if(pol != null && pol.equals(policyName))
          {
            getPol=true;
            break;
          }
      }
      // Stops at the first value holding a matching entry.
      if(getPol) {break;}
    }
    return getPol;
  }

  /*
  Code to get all entries, mapped to an alarm policy(policyName) by TYPE and NAME
  */
  public TreeMap getThresholdRuleUsingAlarmPolicy(String policyName){
    // Builds a map from the text after the first ':' of each rule variable to a TreeMap. That
    // inner map goes from the text before the ':' to the first fields of the entries whose fifth
    // field equals policyName. For rule "T:P" with value "n1:s:t:v:X,n2:s:t:v:Y" and policyName X,
    // the result is {P={T=[n1]}}. Rules without a match are left out.
    checkForUpdate();
    TreeMap rule_nme_vector = new TreeMap();
    ArrayList compNames = null;
    Vector retVector=null;
    String[] ruleVariables=null;
    synchronized(subject2)
    {
      ruleVariables = infogroupFilePtr.getVariables(subject2);
      retVector=infogroupFilePtr.getAllValues(subject2);
    }

    // retVector contains all different entries in which this policy might have mapped
    {
      if(ruleVariables!= null  && ruleVariables.length != 0 && retVector != null && retVector.size() != 0){
        for(int i = 0; i < ruleVariables.length; i++){
          compNames = new ArrayList();
          String eachTh = ruleVariables[i]; // rule-key
          // Rule variables and values are paired by index, as with every subject read here.
          String eachVal = (String)retVector.get(i);
          StringTokenizer st3 = new StringTokenizer(eachVal, ",");
          while (st3.hasMoreTokens())
          {
            StringTokenizer st4 = new StringTokenizer(st3.nextToken(), ":");
            String nme = st4.nextToken();
            String svrType = st4.nextToken();
            String polType = st4.nextToken();
            String polVal = st4.nextToken();
            String pol = st4.nextToken();
            if(pol != null && pol.equals(policyName))
            {
              compNames.add(nme);
	    }
          }

          int sp = eachTh.indexOf(":");
          String trNme = eachTh.substring(0,sp);
          String svrType_k = eachTh.substring(sp+1);
          if ( compNames.size() > 0 )
          {
            if (rule_nme_vector.containsKey(svrType_k))
            {
              TreeMap comp_vec1 = null;
              comp_vec1 = (TreeMap)rule_nme_vector.get(svrType_k);
              comp_vec1.put(trNme,compNames);
              rule_nme_vector.put(svrType_k,comp_vec1);
            }
            else {
              TreeMap comp_vec = new TreeMap();
              comp_vec.put(trNme,compNames);
              rule_nme_vector.put(svrType_k,comp_vec);
            }
          }
          }
        }
    }
    return rule_nme_vector;
  }

// Gives out all the policies and values mapped to a server group.
public ArrayList getAssociatedPolicyForServerGroup(String grpName)
{
	// Returns "variable=value" strings for the mapping entries that begin with grpName#. A null
	// group yields an empty list. Each getValue call makes its own update check.
	String[] all_variables = getVariables(subject1);
	ArrayList list = new ArrayList();
	if(all_variables!=null && all_variables.length>0)
	{
		int len = all_variables.length;
		for(int i=0;i<len;i++)
		{
			boolean startWith = false;
			if(grpName != null)
			{
				startWith = all_variables[i].startsWith(grpName+"#");
				if(startWith)
				{
					list.add(all_variables[i]+"="+getValue(subject1,all_variables[i]));
				}
			}
		}
	}
	return list;
}

	/**
	 * Joins the values of the mapping entries that begin with servergroup#. Each value is preceded
	 * by ", ", and then only the leading comma is cut. Values P1 and P2 therefore give " P1, P2",
	 * with a leading space. The result is "" when nothing matches.
	 */
	public String getPolicyForServerGroups(String servergroup)
	{
        String[] all_variables = getVariables(subject1);
        String unLcompName = "";
        if(all_variables!=null && all_variables.length>0)
        {
            int len = all_variables.length;
            for(int i=0;i<len;i++)
            {
                boolean startWith = false;
                if(servergroup != null)
                {
                    startWith = all_variables[i].startsWith(servergroup+"#");
                    if(startWith)
                    {
                        unLcompName += ", "+getValue(subject1,all_variables[i]);
                    }
                }
            }
            if(unLcompName != null && unLcompName.startsWith(","))
                unLcompName = unLcompName.substring(1);
        }
        return unLcompName;
    }

}
