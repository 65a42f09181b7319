/*
 * Loads the threshold file's default, user, descriptor and descriptor-default sections into static
 * hashtables that every instance shares, and answers lookups of threshold bounds, priorities,
 * measures and alarm policies from them. A constructor picks manager or agent mode from whoami,
 * parses the file and fills the tables. Most getters first call checkForUpdate, which calls reinit
 * when the file's modification time or size has changed; reinit clears the per-key result caches
 * and refills the tables. Threshold lookups try descriptor entries, user (specific) entries and
 * group policies before falling back to default entries. A getter caches a parsed result only if
 * lastUpdatedTime did not change while it was computed. The static string
 * userThresholdsSectionName serves as the common lock.
 */
package com.eg;

import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class  EgThresholdInfo
{
/**
 * Static, so the latest constructor that reaches its assignment decides manager or agent behaviour
 * for every instance. Manager mode adds the info-group file, the group bean and the tester info to
 * the checks.
 */
public static  boolean isManager = false;
	
/**
 * Names of tests whose thresholds are global, as returned by EgTesterInfo.getGlobalThresholds.
 * isGlobalThresholdTest reloads it under gloSync once gloCacheTime (five minutes) has passed since
 * lastGloThreshTime, or when the tester data is newer than testerModified.
 */
public static ArrayList alGlobalThresholdTests=new ArrayList();
public static long lastGloThreshTime = 0;
/**
 * Built with new String, so the lock is a distinct object and not the interned literal "glo".
 */
public static String gloSync=new String("glo");
public static long gloCacheTime = 5*(EgConfigInfo.msecPerMin); // 5 minutes
	
/**
 * Keys and values of USER_THRESHOLDS as read from the file. Each value is a comma list of
 * definitions; the first ':' field of a definition names the measure and its last field is read as
 * the priority.
 */
public static Hashtable userThresholds = new Hashtable();
/**
 * Entries of DESCRIPTOR_THRESHOLDS, with the token 0eGHash1 in keys turned back into '#'. Keys end
 * in '#' plus the descriptor, e.g. test:host:NULL#C.
 */
public static Hashtable descThresholds = new Hashtable();
/**
 * Entries of DESCRIPTOR_DEFAULT_THRESHOLDS, keyed test:descriptor. The descriptor part may hold
 * '*' patterns, which are matched with EgUtilities.isMatch.
 */
public static Hashtable globalDescThresholds = new Hashtable();
/**
 * Entries of DEFAULT_THRESHOLDS, keyed by the bare test name. Every threshold lookup falls back to
 * these definitions, and getAllTests, measures and priorities come from them.
 */
public static Hashtable defaultThresholds = new Hashtable();
/**
 * These section names are string literals and therefore interned. userThresholdsSectionName also
 * serves as the class-wide lock, so any code that synchronizes on the same literal shares that
 * lock.
 */
public static String defaultThresholdsSectionName = "DEFAULT_THRESHOLDS";
public static String userThresholdsSectionName = "USER_THRESHOLDS";
public static String descriptorThresholdsSectionName = "DESCRIPTOR_THRESHOLDS";
public static String globalDescThreshSectionName = "DESCRIPTOR_DEFAULT_THRESHOLDS";
public static String alarmPolicySectionName = "ALARM_POLICY";
public static String thresholdPolicySectionName = "THRESHOLD_PARAMETERS";
public static String infoGroupSectionName = "THRESHOLDPOLICIES";

/**
 * Set by the getThresholdAttributes family to the source of the last answer, such as "Specific",
 * "Group", "Descriptor", "Global", "Default" or "Default descriptor". It is per instance and is
 * overwritten on each call, so read it right after the lookup.
 */
public String threshType="";
public String strDescriptor="";

/**
 * Passed to IniFile when getThresholdHistory has to open the file. The one-argument constructor
 * sets it to false.
 */
private boolean saveStatus = false;
 /**
  * The parsed file. Managers keep it. Agents open it only while loading and then set it back to
  * null; getThresholdHistory and getAgentSections reopen it when it is null.
  */
 private static IniFile thresholdFilePtr;
 private static File thresholdFile=null;
 /**
  * Modification time and size seen at the last load; checkForUpdate reloads when either differs
  * from the file's current values.
  */
 private static long lastModifiedTime;
 /**
  * Stamped by the constructors and after each reload in checkForUpdate. Getters read it before
  * parsing and cache their result only if it is unchanged afterwards, so a result built during a
  * reload is not kept.
  */
 private static long lastUpdatedTime;
 private static long lastSize;
 private String whoami;
 private boolean cache = false;
 private static String thresholdFileName=null;
 /**
  * Per-key caches of parsed results, all cleared by reinit (allTests and measurePriorities are set
  * to null). threshAttributes holds four-field String arrays and threshAttributesList holds lists
  * of them, keyed by whatever key shape each lookup builds.
  */
 private static String[] allTests=null;
 private static Hashtable measurePriorities=null;
 private static Hashtable testPriorities=new Hashtable();
 private static Hashtable testMeasures=new Hashtable();
 private static Hashtable alarmPolicies=new Hashtable();
 private static Hashtable threshAttributes=new Hashtable();
 private static Hashtable threshAttributesList=new Hashtable();
 private static Hashtable priorEvent=new Hashtable();
 private static EgSpecsInfo specsInfo=null;

 /**
  * Manager-only state: the modification time of eg_infogroup.ini, the group bean that resolves
  * server groups and policies, and the tester info consulted for global tests.
  */
 private static long infoGrpModified;
 private static File infoGrpFile=null;
 private static String infoGrpFileName=null;
 private static EgServerGroupBean descGrp=null;
 private static EgTesterInfo testerInfo=null;
 private static long testerModified;
 /**
  * Throttle for managers. checkForUpdate skips file checks for threshCheckPeriod (10 seconds)
  * after lastCheckTime, unless setUpdated has made recentUpdateTime differ from
  * lastUpdateCheckTime; reinit copies recentUpdateTime into lastUpdateCheckTime.
  */
 private static long lastCheckTime = 0;
 private static long threshCheckPeriod = 10000; //10 sec
public static long recentUpdateTime= 0;
public static long lastUpdateCheckTime = 0;

 /**
  * Splits on the whole separator string and keeps empty fields, unlike StringTokenizer; null or
  * empty input gives an empty list. Trace for "a::b" with ":": the match at 1 adds "a", the match
  * at 2 adds "", then the tail "b" is added, giving [a, , b]. A trailing separator adds a final
  * empty string.
  */
 private static ArrayList myTokenizer(String str, String sep){
   int currindex=0;
   ArrayList res=new ArrayList();
   if(str==null ||str.length()==0)return res;
   res.ensureCapacity(20);
   int loc=str.indexOf(sep);
   int len=sep.length();
  
   while(loc>=0){
      res.add(str.substring(currindex,loc));
      currindex=loc+len;
      loc=str.indexOf(sep,currindex);
      }
   res.add(str.substring(currindex));
   return res;
}

 /**
  * Loads only while thresholdFileName is still null, so once any constructor has set it this one
  * just records whoami. Manager mode also sets up the info-group file, the group bean and the
  * tester info, and keeps the parsed file in thresholdFilePtr. Agent mode loads through the
  * overload that drops the parsed file afterwards.
  */
 public EgThresholdInfo(String whoami)
 {
 this.whoami=whoami;
 saveStatus=false;
 // Locking on the shared section-name string makes construction exclusive with reinit,
 // checkForUpdate and the other locked readers.
 synchronized(userThresholdsSectionName){

	if(thresholdFileName==null){

		 //manager or agent
		 if(whoami.equals("manager")){
			 isManager = true;
		 }else{
		 	isManager = false;
		 }
		if(isManager == false){
			thresholdFileName=new String(EgConfigInfo.egAgentConfigDir+EgConfigInfo.egThresholdConfigFile);
			cache = false;	
		}
		else{
			thresholdFileName=new String(EgConfigInfo.egMgrConfigDir+EgConfigInfo.egThresholdConfigFile);
			infoGrpFileName=EgInstallInfo.getInstallDir()+"/manager/config/eg_infogroup.ini";
			descGrp=new EgServerGroupBean();	
			infoGrpFile=new File(infoGrpFileName);
			infoGrpModified=IniFile.getLastModified(infoGrpFileName);
			cache = true; 
			testerInfo = new EgTesterInfo("manager");
			testerModified=testerInfo.lastModified();	
		}	
		// Result caches are emptied before the tables are filled, so no entry computed from older
		// data survives the load.
		allTests = null;
      	measurePriorities=null;
      	testPriorities.clear();
      	testMeasures.clear();
      	alarmPolicies.clear();
      	threshAttributes.clear();
		threshAttributesList.clear();
      	priorEvent.clear();
      	specsInfo=new EgSpecsInfo(whoami);
		// The File object is created once and reused; thresholdFileName is what IniFile reads on
		// each load.
		if((thresholdFile == null) )	
            thresholdFile=  new File(thresholdFileName);
         // The stamps are taken before parsing, so a change that lands during parsing shows up as
         // a difference at the next check.
         lastModifiedTime = lastModified();
         lastSize = lastSize();
         lastUpdatedTime=System.currentTimeMillis();
        if(isManager){
        	thresholdFilePtr= new IniFile(thresholdFileName,false);
			setUserAndDescThresholds(); 
        }
		else{
			setUserAndDescThresholds(true);					
		}

	}//End of main if	
 }// Synchronized 
}//End of Method


 /**
  * Replaces every occurrence of sReplace with sNew. It searches the unchanged toEdit backwards
  * with lastIndexOf and edits the buffer at the same index; that index stays valid because only
  * text to its right has been changed. Example replace("a.b.c", ".", "--"): the match at 3 gives
  * "a.b--c", the match at 1 gives "a--b--c", and the search from 0 finds nothing.
  */
 public static final String replace( String toEdit, String sReplace, String sNew ) {
  StringBuffer strbuff = new StringBuffer(toEdit);
  int pos = 0;
  int len = sReplace.length();
  pos = toEdit.length();
  while ( ( pos = toEdit.lastIndexOf(sReplace,pos-1) ) > -1 ) {
      strbuff.replace( pos, pos+len, sNew );
  }
  return strbuff.toString();
} 
	 
/**
 * Requires thresholdFilePtr to be set. For each section it pairs the i-th name from getVariables
 * with the i-th entry of getAllValues, so both must come back in the same order and length. Tables
 * are updated in place rather than replaced, so the public static Hashtable objects stay the same.
 * A section with no names or no values clears its table. Only descriptor keys get the 0eGHash1
 * token turned back into '#'.
 */
private void setUserAndDescThresholds(){//called by both Manager and Agent
//Syncs the cached tables with the file: drops keys that are gone and stores the current values.
	int i;
	String key = null;
	String val = null;
	
	String[] sections = thresholdFilePtr.getVariables(descriptorThresholdsSectionName);
	if(sections != null && sections.length > 0){
		Vector sectionVals = thresholdFilePtr.getAllValues(descriptorThresholdsSectionName);
		if(sectionVals != null && sectionVals.size() > 0){
			Hashtable tmpTs1 = new Hashtable();
			for(i = 0; i < sections.length; i++){
				String dts = sections[i];
				// Turns the token back into '#' so that descThresholds keys match the keys
				// getThresholdAttributes and getPriorityEvent build with '#'.
				if(dts.indexOf("0eGHash1") > -1){
					dts = replace(dts,"0eGHash1","#");
				}
				tmpTs1.put(dts,(String)sectionVals.get(i));
			}
			
			// Stale keys are removed first, then every current value is put, which overwrites
			// entries whose value changed.
			Enumeration en = descThresholds.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				
				if(!tmpTs1.containsKey(key)){
					descThresholds.remove(key);
				}
			}
				
			en = tmpTs1.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				val = (String)tmpTs1.get(key);
				descThresholds.put(key,val);
			}
		}else{// sectionVals is null or empty then
			descThresholds.clear();
		}
	}else{
		descThresholds.clear();
	}
	
	sections = thresholdFilePtr.getVariables(userThresholdsSectionName);
	if(sections != null && sections.length > 0){
		Vector sectionVals = thresholdFilePtr.getAllValues(userThresholdsSectionName);
		if(sectionVals != null && sectionVals.size() > 0){
			Hashtable tmpTs1 = new Hashtable();
			for(i = 0; i < sections.length; i++){
				tmpTs1.put(sections[i],(String)sectionVals.get(i));
			}
			
			Enumeration en = userThresholds.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				if(!tmpTs1.containsKey(key)){
					userThresholds.remove(key);
				}
			}
				
			en = tmpTs1.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				val = (String)tmpTs1.get(key);
				userThresholds.put(key,val);
			}
		}else{// sectionVals is null or empty then
			userThresholds.clear();
		}
	}else{
		userThresholds.clear();
	}
	
	sections = thresholdFilePtr.getVariables(globalDescThreshSectionName);
	if(sections != null && sections.length > 0){
		Vector sectionVals = thresholdFilePtr.getAllValues(globalDescThreshSectionName);
		if(sectionVals != null && sectionVals.size() > 0){
			Hashtable tmpTs1 = new Hashtable();
			for(i = 0; i < sections.length; i++){
				tmpTs1.put(sections[i],(String)sectionVals.get(i));
			}
			
			Enumeration en = globalDescThresholds.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				if(!tmpTs1.containsKey(key)){
					globalDescThresholds.remove(key);
				}
			}
				
			en = tmpTs1.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				val = (String)tmpTs1.get(key);
				globalDescThresholds.put(key,val);
			}
		}else{// sectionVals is null or empty then
			globalDescThresholds.clear();
		}
	}else{
		globalDescThresholds.clear();
	}
	
	sections = thresholdFilePtr.getVariables(defaultThresholdsSectionName);
	if(sections != null && sections.length > 0){
		Vector sectionVals = thresholdFilePtr.getAllValues(defaultThresholdsSectionName);
		if(sectionVals != null && sectionVals.size() > 0){
			Hashtable tmpTs1 = new Hashtable();
			for(i = 0; i < sections.length; i++){
				tmpTs1.put(sections[i],(String)sectionVals.get(i));
			}
			
			Enumeration en = defaultThresholds.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				if(!tmpTs1.containsKey(key)){
					defaultThresholds.remove(key);
				}
			}
				
			en = tmpTs1.keys();
			while(en.hasMoreElements()){
				key = (String)en.nextElement();
				val = (String)tmpTs1.get(key);
				defaultThresholds.put(key,val);
			}
		}else{// sectionVals is null or empty then
			defaultThresholds.clear();
		}
	}else{
		defaultThresholds.clear();
	}
}   

 /**
  * Opens the file only when no parsed copy is held, loads the tables, then drops the reference so
  * the agent keeps only the hashtables. The reInit argument only selects this overload.
  */
 private void setUserAndDescThresholds(boolean reInit){//This method is called by agent

	if(thresholdFilePtr == null)
		thresholdFilePtr= new IniFile(thresholdFileName,false);
	setUserAndDescThresholds();
	thresholdFilePtr = null;
}

/**
 * Runs a manager-mode load with saveStatus true, then rewrites the thresholds in the multi-level
 * format.
 */
public static void main(String ar[]){
	new EgThresholdInfo("manager",true).addMultiThresholdsSupport();
}
	 
/**
 * Needs manager mode, where thresholdFilePtr stays set. The three sections are converted in turn
 * inside one lock and then saved once; DESCRIPTOR_DEFAULT_THRESHOLDS is not touched.
 */
public void addMultiThresholdsSupport(){//Rewrites the threshold sections in the multi-level format and saves the file

	synchronized(userThresholdsSectionName){
		addMultiThresholdsSupportFor(defaultThresholdsSectionName);
		addMultiThresholdsSupportFor(userThresholdsSectionName);
		addMultiThresholdsSupportFor(descriptorThresholdsSectionName);
		thresholdFilePtr.saveFile();
	}
}

/**
 * Double-checked refresh: the time and tester-modification test runs without the lock, then again
 * inside gloSync so only one thread reloads. testerInfo is assigned only in manager mode.
 * Membership is tested under the same lock because a reload may swap the list reference.
 */
public boolean isGlobalThresholdTest(String test){
	long currTime=System.currentTimeMillis();
	long tMod=testerInfo.lastModified();
	if(((currTime - lastGloThreshTime) > gloCacheTime) || (tMod>testerModified) ){
		synchronized(gloSync){
			currTime=System.currentTimeMillis();
			if(((currTime - lastGloThreshTime) > gloCacheTime)  || (tMod>testerModified)){
				// lastGloThreshTime is set before and again after the reload, so the five-minute
				// window starts when the list became current.
				lastGloThreshTime = currTime;
				alGlobalThresholdTests = testerInfo.getGlobalThresholds();
				lastGloThreshTime = System.currentTimeMillis();
				tMod=testerInfo.lastModified();
				testerModified=tMod;
			}
		}
	}
	boolean contains=false;
	synchronized(gloSync){
		if(alGlobalThresholdTests!=null){
			contains = alGlobalThresholdTests.contains(test);
		}
	}
	return contains;
}

/**
 * Each definition is read as six colon fields: measure, event type, min bound, max bound, poll and
 * priority. For absolute or relative types, a High bound becomes "v/-/-", a Low bound becomes
 * "-/-/v", and the priority becomes HML; other priorities of those types are kept. Any other type
 * keeps its bounds and gets priority HML. A bound of -1 stays -1. Example:
 * "cpu:absolute:10:-1:5:Low" becomes "cpu:absolute:-/-/10:-1:5:HML". A definition with fewer than
 * six fields makes nextToken throw NoSuchElementException.
 */
public void addMultiThresholdsSupportFor(String section){
	int i,len = 0;
	String val1 = null;
	String[] sectionVals = null;
	synchronized(userThresholdsSectionName){
		sectionVals = thresholdFilePtr.getVariables(section);
	}
	if(sectionVals != null){	
		len = sectionVals.length;
	}else{
		return;
	}
		for(i = 0; i < len; i++){
			val1 = "";
			synchronized(userThresholdsSectionName){
				val1 = thresholdFilePtr.getValue(section,sectionVals[i]);
			}
			StringTokenizer st = new StringTokenizer(val1,",");
			String strThresVal = "";
			String measure,totEvent,minVal,maxVal,poll,priority;
			while(st.hasMoreTokens()){	
				String str = st.nextToken().trim();
				StringTokenizer st1 = new StringTokenizer(str,":");
				measure = st1.nextToken().trim();
				totEvent = st1.nextToken().trim();
				minVal=st1.nextToken().trim(); 
				//Values that already hold a slash-separated list are skipped
				if(minVal.indexOf('/') >= 0){
					continue;
				}

				maxVal=st1.nextToken().trim();
				poll=st1.nextToken().trim();
				priority=st1.nextToken().trim();
				String strMinVal = minVal;
				String strMaxVal = maxVal;
				if(totEvent.equalsIgnoreCase("absolute") || totEvent.equalsIgnoreCase("relative")){ 
					if(priority.equalsIgnoreCase("High")){//changes High to HML
						if(!minVal.equals("-1")){
							strMinVal = minVal+"/-/-";
						}
						if(!maxVal.equals("-1")){
							strMaxVal = maxVal+"/-/-";
						}
						priority="HML";
					}else if(priority.equalsIgnoreCase("Low")){
						if(!minVal.equals("-1")){
							strMinVal = "-/-/"+minVal;
						}
						if(!maxVal.equals("-1")){
							strMaxVal = "-/-/"+maxVal;
						}
						priority="HML";
					}//else if
				}else{
					priority="HML";
				}
				strThresVal += measure+":"+totEvent+":"+strMinVal+":"+strMaxVal+":"+poll+":"+priority+",";
			}//end of while
			// Drops the comma added after the last definition.
			if(strThresVal.endsWith(",")){
				strThresVal = strThresVal.substring(0,strThresVal.length() - 1);
			}
			
			// This updates only the parsed copy; addMultiThresholdsSupport saves the file
			// afterwards.
			synchronized(userThresholdsSectionName){
				thresholdFilePtr.setValue(section,sectionVals[i],strThresVal);
			}
		}//end of for	
}

/**
 * Unlike the one-argument constructor, this always reloads, whatever was loaded before, refreshing
 * the static tables and caches seen by every instance. saveStatus is kept for getThresholdHistory.
 */
public EgThresholdInfo(String whoami, boolean saveStatus){

 this.whoami = whoami;
 this.saveStatus = saveStatus;
 synchronized(userThresholdsSectionName){
		

	if(whoami.equals("manager")){
		 isManager = true;
	 }else{
	 	isManager = false;
	 }
	if(isManager == false)
	{
		thresholdFileName=new String(EgConfigInfo.egAgentConfigDir+EgConfigInfo.egThresholdConfigFile);
		
		cache = false;	
	}else{
			thresholdFileName=new String(EgConfigInfo.egMgrConfigDir+EgConfigInfo.egThresholdConfigFile);
			infoGrpFileName=EgInstallInfo.getInstallDir()+"/manager/config/eg_infogroup.ini";
			infoGrpFile=new File(infoGrpFileName);
			infoGrpModified=IniFile.getLastModified(infoGrpFileName);
			cache = true;
			testerInfo = new EgTesterInfo("manager");	
		}	

         if(thresholdFile == null )
            thresholdFile=  new File(thresholdFileName);
         lastModifiedTime = lastModified();
         lastSize = lastSize();

	    specsInfo=new EgSpecsInfo(whoami);
        lastUpdatedTime=System.currentTimeMillis();
		allTests = null;
        measurePriorities=null;
        testPriorities.clear();
        testMeasures.clear();
        alarmPolicies.clear();
		threshAttributes.clear(); 
		threshAttributesList.clear();
		priorEvent.clear();
        if(isManager){
				    thresholdFilePtr= new IniFile(thresholdFileName,false);
				    setUserAndDescThresholds(); 
        }else{//for Agent
	        	setUserAndDescThresholds(true);				
		}       
    	
 }//synchronized

}

public String[] getUserThresholds(){
	return getUserThresholds(true);
}
/**
 * Returns the USER_THRESHOLDS keys in Hashtable order. Callers that have already run
 * checkForUpdate pass false to avoid a second check.
 */
public String[] getUserThresholds(boolean check){
		if (check)
			checkForUpdate();

		Enumeration en =  userThresholds.keys();
		ArrayList ar = new ArrayList();
		while(en.hasMoreElements()){
			ar.add((String)en.nextElement());
		}
		String [] tmp = new String[ar.size()];
		for(int i=0;i<tmp.length;i++){
			tmp[i] = (String)ar.get(i);
		}
		return tmp;
}
/**
 * The test name is the part of the key before the first ':'. For a global test this returns that
 * test's default definitions, which is null when the test has none. Otherwise it returns the user
 * value, or "" when the key is absent. A null or empty key gives null, and a key starting with ':'
 * skips the global check.
 */
public String getUserThresholdValue(String key){
		
		checkForUpdate();
		
		if(key == null || key.length() == 0 )return null;

		int ind = key.indexOf(":");
		
		if(ind > 0){	
				String test = key.substring(0,ind);
				if(isGlobalThresholdTest(test)){
					return getDefaultThresholdValue(test);
				}
		}
		
		String tmp = (String)userThresholds.get(key);
		if(tmp == null)return "";
		return tmp;
}
public String[] getDescDefaultThresholds(){
	return getDescDefaultThresholds(true);
}

/**
 * Returns the DESCRIPTOR_DEFAULT_THRESHOLDS keys, in the form test:descriptor, in Hashtable order.
 */
public String[] getDescDefaultThresholds(boolean check){
	
	if (check)	
		checkForUpdate();

	Enumeration en =  globalDescThresholds.keys();
	ArrayList ar = new ArrayList();
	String strVal = "";
		while(en.hasMoreElements()){
			strVal = (String)en.nextElement();
			ar.add(strVal);
		}
		String [] tmp = new String[ar.size()];
		for(int i=0;i<tmp.length;i++){
			tmp[i] = (String)ar.get(i);
		}

		return tmp;
}

/**
 * Applies the same global-test redirect as getUserThresholdValue, then looks up the full key
 * test:descriptor in the descriptor-default table; "" when it is absent.
 */
public String getDescDefaultThresholdValue(String key){
		checkForUpdate();
	
		if(key == null || key.length() == 0 )return null;

		int ind = key.indexOf(":");
		String test = "";
		if(ind> 0){
				test = key.substring(0,ind);
				if(isGlobalThresholdTest(test)){
					return getDefaultThresholdValue(test);
				}
		}
		String tmp = (String)globalDescThresholds.get(key);
		if(tmp == null)return "";
		return tmp;
}

/**
 * Here check has the opposite role to the other overloads: checkForUpdate always runs, and true
 * skips the redirect to the default value of a global test.
 */
public String getDescDefaultThresholdValue(String key, boolean check){
		 checkForUpdate();		
		 if(key == null || key.length() == 0 )return null;
		 int ind = key.indexOf(":");
			String test = "";
		 if (!check){
			if(ind> 0){
				test = key.substring(0,ind);
				if(isGlobalThresholdTest(test)){
					return getDefaultThresholdValue(test);
				}
			}
		}
		String tmp = (String)globalDescThresholds.get(key);
		if(tmp == null)return "";
		return tmp;
}

public  String[] getDefaultThresholds(){

	return getDefaultThresholds(true);
}

public String[] getDefaultThresholds(boolean check){
	
	if (check)	
		checkForUpdate();

	Enumeration en =  defaultThresholds.keys();
	ArrayList ar = new ArrayList();
	while(en.hasMoreElements()){
		ar.add((String)en.nextElement());
	}
	String [] tmp = new String[ar.size()];
	for(int i=0;i<tmp.length;i++){
		tmp[i] = (String)ar.get(i);
	}
	return tmp;
}

/**
 * Returns null, not "", when the test has no default entry.
 */
public String getDefaultThresholdValue(String test){
		checkForUpdate();	
		String tmp = (String)defaultThresholds.get(test);
		return tmp;
}

public String[] getDescThresholds(){
	return getDescThresholds(true);
}

public String[] getDescThresholds(boolean check){
	if (check)	
		checkForUpdate();

	Enumeration en =  descThresholds.keys();
	ArrayList ar = new ArrayList();
	while(en.hasMoreElements()){
		ar.add((String)en.nextElement());
	}
	String [] tmp = new String[ar.size()];
	for(int i=0;i<tmp.length;i++){
		tmp[i] = (String)ar.get(i);
	}

	return tmp;
}

/**
 * Applies the same global-test redirect as getUserThresholdValue, then looks up the key with its
 * '#descriptor' part in descThresholds; "" when it is absent.
 */
public String getDescThresholdValue(String key){
		checkForUpdate();
	
		if(key == null || key.length() == 0 )return null;

		int ind = key.indexOf(":");
		if(ind > 0){	
				String test = key.substring(0,ind);
				if(isGlobalThresholdTest(test)){
					return getDefaultThresholdValue(test);
				}
		}
		
		String tmp = (String)descThresholds.get(key);
		if(tmp == null)return "";
		return tmp;
}

/**
 * lastModified and lastSize read the file named by thresholdFileName through IniFile;
 * checkForUpdate compares them with the stamps saved at the last load.
 */
public long lastModified(){
	return IniFile.getLastModified(thresholdFileName);
}

public  long lastSize(){
	return IniFile.getLastSize(thresholdFileName);
}

/**
 * Splits a bound on "/" and keeps empty parts: "10/-/-" gives ["10","-","-"] and "-1" gives
 * ["-1"].
 */
public static String[] getBounds(String var){
  ArrayList ar = myTokenizer(var,"/");
  String [] res = new String[ar.size()];
  for(int i=0;i<res.length;i++){
  	res[i] = (String)ar.get(i);
	}

  return res;
}

// Splits each bound on '&' into a plain value and an sqc factor ("n*sqc" or "sqc");
// returns {plain values, sqc factors}, or null when every bound is unset.
public static ArrayList parseSqc(String[] invals){
	// Returns a list of two double arrays the length of invals, plain values first and sqc factors
	// second, each -1.0 where a bound gives none. A bare "sqc" counts as factor 1, an unparsable
	// number becomes -1.0, and a bound with more than one '&' stays -1.0 in both arrays. Example:
	// {"10&2*sqc","-","sqc"} gives plain {10,-1,-1} and factors {2,-1,1}. Elements must not be
	// null.
	if(invals == null)return null;
	//first check for the -1 or - to avoid parsing
	boolean allNull = true;
	for(int i = 0;i < invals.length;i++){
		// Any bound other than "-1" or "-" means there is something to parse.
		if(invals[i].equals("-1") || invals[i].equals("-")){
			continue;
		}else{
			allNull = false;
			break;
		}
	}
	if(allNull){return null;}

	ArrayList retVal = new ArrayList();
	double[] tmpPoint = new double[invals.length];
	double[] tmpPoint1 = new double[invals.length];

	for(int i = 0;i < invals.length;i++){
		tmpPoint[i] = -1.0;
		tmpPoint1[i] = -1.0;
		if(invals[i].equals("-") || invals[i].equals("-1")){
			continue;
		}
		
		ArrayList tmpAr = myTokenizer(invals[i],"&");
		
		int andCount = tmpAr.size();
		if(andCount > 0 && andCount <= 2){
			// first element
			String tmpStr = (String)tmpAr.get(0);
			tmpStr = tmpStr.trim();
			if(tmpStr.endsWith("sqc")){
				ArrayList tmpAr1 = myTokenizer(tmpStr,"*");
				if(tmpAr1.size() == 1){
					tmpPoint1[i] = 1;
				}else{
					tmpStr = ((String)tmpAr1.get(0)).trim();
					double val = -1.0D;
					try{
						val = Double.parseDouble(tmpStr);
					}catch(Exception e){
					}
					tmpPoint1[i] = val;
				}
			}else{
					double val = -1.0D;
					try{
						val = Double.parseDouble(tmpStr);
					}catch(Exception ex){
					}
					tmpPoint[i] = val;
			}
			
			//second element
			if(andCount > 1){
				tmpStr = (String)tmpAr.get(1); tmpStr = tmpStr.trim();
				if(tmpStr.endsWith("sqc")){
					ArrayList tmpAr1 = myTokenizer(tmpStr,"*");
					if(tmpAr1.size() == 1){
						tmpPoint1[i] = 1;
					}else{
						tmpStr = ((String)tmpAr1.get(0)).trim();
						double val = -1.0D;
						try{
							val = Double.parseDouble(tmpStr);
						}catch(Exception e){
						}
						tmpPoint1[i] = val;
					}
				}else{
					double val = -1.0D;
					try{
						val = Double.parseDouble(tmpStr);
					}catch(Exception e){
					}
					tmpPoint[i] = val;
				}
			}
		}else{
			continue;
		}
	}//for loop
	
	retVal.add(tmpPoint);
	retVal.add(tmpPoint1);
	return retVal;
}

/**
 * Looks only at bounds whose text ends with "sqc" and returns the factor of the first one. "3*sqc"
 * gives 3.0; a bare "sqc" or an unparsable factor gives 1.0; no sqc bound, or null input, gives
 * -1.0. The bound is not split on '&', so "10&2*sqc" splits on '*' into "10&2" and "sqc", the
 * parse fails, and 1.0 is returned.
 */
public static double containsSqc(String [] invals){
	if(invals == null )return -1.0;

	for(int cnt = 0;cnt < invals.length;cnt++){
			if(invals[cnt].endsWith("sqc")){
				ArrayList tmp = myTokenizer(invals[cnt],"*");
				if(tmp.size() == 1){
					return 1.0;
				}else{
					String tmpStr = (String)tmp.get(0);tmpStr = tmpStr.trim();
					double val = -1;
					try{
						val = Double.parseDouble(tmpStr);
					}catch(Exception e){return 1.0;}
					return val;
				}
			}
	}//for
	return -1.0;		
}

/**
 * Returns true only when it reloaded. Managers skip the whole check for threshCheckPeriod after
 * the last one unless setUpdated has run since the last reinit. The test is repeated inside the
 * lock because another thread may have checked meanwhile. A manager also refreshes the group bean
 * and reloads when eg_infogroup.ini changed; an agent compares only the threshold file's time and
 * size, on every call.
 */
public boolean checkForUpdate(){

	long currTime = System.currentTimeMillis();
	// currTime is read once before the lock, so a thread that waited for the lock compares against
	// the time it arrived.
	if(isManager && recentUpdateTime == lastUpdateCheckTime){
		if(currTime - lastCheckTime < threshCheckPeriod){
			return false;
		}
	}
	synchronized(userThresholdsSectionName){
		if(isManager && recentUpdateTime == lastUpdateCheckTime){
			if(currTime - lastCheckTime < threshCheckPeriod){
				return false;
			}
		}
    	
		long modifiedTime = lastModified();
		long size=lastSize();
		if (isManager){
		// descGrp.checkForUpdate runs on every unthrottled manager check, whether or not the
		// threshold file changed.
		descGrp.checkForUpdate();
		long infoGrpModifiedTemp = IniFile.getLastModified(infoGrpFileName);
			if((infoGrpModifiedTemp != infoGrpModified)  || (modifiedTime != lastModifiedTime) || (size != lastSize)){
				    reinit();
                
				// Stamping lastUpdatedTime after reinit tells getters that read the older stamp
				// not to cache what they computed.
				lastCheckTime = System.currentTimeMillis();
				lastUpdatedTime=System.currentTimeMillis();
                return true;
			}
		}else{
			if((modifiedTime != lastModifiedTime) || (size != lastSize)){
					reinit();
		        
				lastCheckTime = System.currentTimeMillis();
				lastUpdatedTime=System.currentTimeMillis();
                return true;
		    }
		}
		// The check time is recorded even when nothing changed, which restarts the manager's
		// throttle window.
		lastCheckTime = System.currentTimeMillis();
    	return false;
	}
}

/**
 * Only lifts the manager's ten-second throttle for the next checkForUpdate, by making
 * recentUpdateTime differ from lastUpdateCheckTime. A reload still happens only if a file's stamps
 * changed.
 */
public static boolean setUpdated()
{
	synchronized(userThresholdsSectionName)
	{
		recentUpdateTime=System.currentTimeMillis();
		return true;
	}
}

/**
 * Clears every result cache and userThresholds, records the current stamps, and refills the
 * tables. An agent reads the stamps from the File object and reloads through the overload that
 * drops the parsed file. A manager parses the file anew, refreshes the info-group time and
 * recreates testerInfo. Copying recentUpdateTime into lastUpdateCheckTime re-arms the throttle.
 * lastUpdatedTime is not changed here; checkForUpdate stamps it after calling this method.
 */
public void reinit(){

	synchronized(userThresholdsSectionName){
		if(isManager == false){

			allTests = null;
			measurePriorities=null;
			testPriorities.clear();
			testMeasures.clear();
			alarmPolicies.clear();
			userThresholds.clear();
			threshAttributes.clear();
			threshAttributesList.clear();
			priorEvent.clear();

			lastModifiedTime = thresholdFile.lastModified();
			lastSize = thresholdFile.length();
			setUserAndDescThresholds(true);
		}else{	
			allTests = null;
			measurePriorities = null;

			testPriorities.clear();
			testMeasures.clear();
			alarmPolicies.clear();
			userThresholds.clear();
			threshAttributes.clear();
			threshAttributesList.clear();
			priorEvent.clear();

			lastModifiedTime = lastModified();
			lastSize = lastSize();

			thresholdFilePtr = new IniFile(thresholdFileName);
			infoGrpModified=IniFile.getLastModified(infoGrpFileName);
			testerInfo=new EgTesterInfo("manager");
			setUserAndDescThresholds();				
		}	
		lastUpdateCheckTime = recentUpdateTime;
	}//synchronized	
}//reinit 

public void release(){
}

/**
 * Returns the DEFAULT_THRESHOLDS keys, cached until reinit. Returns null when there are none; in
 * that case nothing is cached, so the next call looks again.
 */
public  String[] getAllTests(){

	checkForUpdate();

	if(allTests != null)return allTests;
	
	String[] ar=null;
	synchronized(userThresholdsSectionName){

		ar = getDefaultThresholds(false);
		if(ar==null || ar.length == 0)return null;

		allTests = ar;
		return allTests;
		
	}//Synchronized
}

/**
 * Builds a map from "test:measure", "userKey:measure" and "descriptorKey:measure" to the priority,
 * and caches it until reinit. The priority is the text after the last ':' of each definition and
 * the measure is the text before the first ':'. Default entries go in first, then user entries,
 * then descriptor entries, so a later put wins for an equal key. A test's measure and priority
 * arrays are paired by index.
 */
public Hashtable getMeasurePriorities()
{

	checkForUpdate();

   if(measurePriorities != null)return measurePriorities;
   Hashtable res=new Hashtable();
   
   String[] tests = getAllTests();

  if(tests == null || tests.length == 0)return res;

   for(int i=0;i<tests.length;i++){
	String[] meas = getMeasurementsForTest(tests[i]);
	String[] prors = getPrioritiesForTest(tests[i]);
	for(int j=0;j<prors.length;j++){
		res.put(tests[i]+":"+meas[j] , prors[j]);	
	}
   }

	// user (host specific) thresholds; keys without a port get ":NULL"
	String[] userKeys = getUserThresholds(false);
	if(userKeys != null && userKeys.length != 0){
		for(int i=0;i<userKeys.length;i++){
			String userVal = (String)userThresholds.get(userKeys[i]);
			int ind = userKeys[i].indexOf(':');
			if(ind >= 0){
				String userKey = userKeys[i];
				// Example: user key "Disk:h1" with value "used:absolute:80:95:5:High" is stored as
				// "Disk:h1:NULL:used" mapped to "High".
				if(userKey.lastIndexOf(':') == ind){
					userKey = userKey+":NULL";
				}
				ArrayList fields = myTokenizer(userVal,",");
				for(int j=0;j<fields.size();j++){
					String temp1=((String)fields.get(j)).trim();
					int mInd=temp1.indexOf(':');
					if(mInd >= 0){
						String me = temp1.substring(0,mInd);
						int inde=temp1.lastIndexOf(':');
						if(inde>=0){
							String tPrior = temp1.substring(inde+1);
							res.put(userKey+":"+me,tPrior);
						}
					}
				}
			}
		}
	}

        // descriptor specific thresholds

	   String[] ar = getDescThresholds(false);
       if(ar!=null && ar.length != 0){
	  for(int i=0;i<ar.length;i++){
		// Descriptor keys keep their '#descriptor' part, so entries look like
		// "Disk:h1:NULL#C:used".
		String[] ar1=(String[])myTokenizer((String)descThresholds.get(ar[i]),",").toArray(new String[0]);
		for(int j=0;j<ar1.length;j++){
			String temp1=ar1[j].trim();
			int ind=temp1.indexOf(':');
			if(ind >= 0){

				String me = temp1.substring(0,ind);
                      		int inde=temp1.lastIndexOf(':');  
	        		if(inde>=0){
					String tPrior = temp1.substring(inde+1);
					res.put(ar[i]+":"+me,tPrior);
				}
			}
                } 
          }
  	}//if
	measurePriorities = res;
 	return res;	
}

/**
 * Opens the file with saveStatus when no parsed copy is held, as in agent mode after loading, and
 * returns ThresholdHistory from THRESHOLD_PARAMETERS. The copy it opens stays in thresholdFilePtr.
 */
public String getThresholdHistory(){
	synchronized(userThresholdsSectionName){
		if(thresholdFilePtr == null)
			thresholdFilePtr= new IniFile(thresholdFileName,saveStatus);
		return thresholdFilePtr.getValue(thresholdPolicySectionName,"ThresholdHistory");
 	}
}
			
/**
 * The priorities are the text after the last ':' of each default definition, in definition order;
 * null when the test has no default entry. An item without ':' leaves a null slot at the end of
 * the array. The array is cached per test and the cached array itself is returned, so callers must
 * not change it.
 */
public  String[] getPrioritiesForTest(String test){

	checkForUpdate();
	String [] temp = (String[])testPriorities.get(test);
	if(temp != null && temp.length >0 ){
		return temp; 
	}
	
	String[] ar;
	long tUpdateTime  = lastUpdatedTime;
	Object it = defaultThresholds.get(test);

	if(it == null || ((String)it).equals("")){
		return null;	
	}
	
	ArrayList ar1 = myTokenizer((String)it,",");
	int s = ar1.size();
	if(s == 0)return null;
	ar = new String[s];
	int ind = 0;

	for(int i = 0; i < s;i++){
		String tmpStr =(String)ar1.get(i);
		tmpStr = tmpStr.trim();
		int pos = tmpStr.lastIndexOf(":");
		if(pos >= 0){
			ar[ind ] = new String( tmpStr.substring(pos+1));
			ind++;
		}
	}
	
	if(tUpdateTime == lastUpdatedTime)	
		testPriorities.put(test,ar);
	return ar;
}

public  String[] getMeasurementsForTest(String test){
	return getMeasurementsForTest(test,true);
}

/**
 * Here check works the other way round: checkForUpdate runs only when check is false, and the
 * one-argument form passes true. The measure is the text before the first ':' of each default
 * definition. Clones are returned so callers cannot change the cached array.
 */
public  String[] getMeasurementsForTest(String test, boolean check){
		
	if (!check)
		checkForUpdate();
	String [] temp = (String[])testMeasures.get(test);
	if(temp != null && temp.length >0 )
		return temp.clone(); 
	
	String[] ar;
	long tUpdateTime = lastUpdatedTime;
	Object it = defaultThresholds.get(test);
	if(it == null || ((String)it).length() == 0){

		// reload a couple of times before giving up
		for(int i =0;i<2;i++){
			// Each attempt sleeps 200 ms and then reloads through reinit, which clears every
			// cache, not only this test's. After two failed attempts the miss is logged and null
			// is returned.
			try{Thread.sleep(200);}catch(Exception e){}
			reinit();
			it = defaultThresholds.get(test);
			if(it != null && ((String)it).length() != 0){
				break;
			}
		}
		if(it == null|| ((String)it).length() == 0){
			logToTmpFile("GET MEASURE RETURNS NULL for "+test);
			return null;
		}	
	}
	
	ArrayList ar1 = myTokenizer((String)it,",");
	int s = ar1.size();
	if(s == 0)return null;
	ar = new String[s];
	int ind = 0;

	for(int i = 0; i < s;i++){
		String tmpStr =(String)ar1.get(i);
		tmpStr = tmpStr.trim();
		int pos = tmpStr.indexOf(':');
		if(pos != -1){
			ar[ind] = new String( tmpStr.substring(0,pos));
			ind++;
		}
	}
	
	if(tUpdateTime == lastUpdatedTime)		
		testMeasures.put(test,ar);
	return ar.clone();
}

/**
 * Reads ALARM_POLICY through thresholdFilePtr and caches the value per policy name. A missing or
 * empty entry returns the string "NULL" and is not cached, so the next call reads the file again.
 */
public String getAlarmPolicy(String policy){
checkForUpdate();

	String temp=(String)alarmPolicies.get(policy);
	if(temp!=null)return temp;

	temp="";
	long tUpdateTime  = lastUpdatedTime;
	synchronized(userThresholdsSectionName){
		temp=thresholdFilePtr.getValue(alarmPolicySectionName,policy);
	}
	if(temp == null || temp.length() == 0 )return "NULL";
	
	if(tUpdateTime == lastUpdatedTime)	
		alarmPolicies.put(policy,temp);
	return temp;
}

/**
 * Returns the names of all alarm policies, read from the parsed file on every call.
 */
public String[] getAllAlarmPolicies(){
	checkForUpdate();
	String[] sections  = null;
	synchronized(userThresholdsSectionName){
		sections = thresholdFilePtr.getVariables(alarmPolicySectionName);
	}
	return sections;
}


public String[] getThresholdAttributes(String test, String instance, String host, String env, String suffix, String instanceDesc){
	return getThresholdAttributes(test,instance,host,env,suffix,instanceDesc,1);
}
/**
 * Returns the four fields after the leading name of the definition that starts with instance +
 * ":", for a host, a port or environment and an optional descriptor. Order: a global test goes to
 * the global-descriptor or default lookup; a cached result is returned with threshType recomputed;
 * then a descriptor entry; then a group policy for the host's server group; then the overloads
 * that try user entries and fall back to defaults. instanceDesc "NONE" means no descriptor, and
 * any '#' in it becomes the 0eGHash1 token.
 */
public String[] getThresholdAttributes(String test, String instance, String host, String env, String suffix, String instanceDesc, int check){

	if(instanceDesc != null && instanceDesc.trim().length() > 0 && instanceDesc.equalsIgnoreCase("NONE")){
		instanceDesc = "";
	}

	if(instanceDesc.indexOf("#") > -1){
		instanceDesc = replace(instanceDesc,"#","0eGHash1");
	}

	if(check == 1)
		checkForUpdate();
	if(isGlobalThresholdTest(test)){
		threshType="Global";
		if(instanceDesc != null && instanceDesc.length() > 0){
				return getThresholdAttributesForGlobalDescriptor(test,instance,instanceDesc,check);
		}else{
				return  getThresholdAttributes(test,instance,0);
		}
	}
	String []value=null;

	// Checks if port is relevant for the test and looks for threshold policy
	boolean port = specsInfo.isPortRelevantForTest(test,1);

	// The suffix is joined to env here, so every later key and every fallback call sees
	// env:suffix.
	if(suffix != null && suffix.length() > 0){
		env = env+":"+suffix;
	}

	StringBuffer sb = new StringBuffer(512);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(host);
		// The key is test:host:env, or test:host:NULL when the test is not port-relevant, followed
		// by #descriptor when one is given; instanceKey adds :instance. Example: test Disk, host
		// h1, no port relevance, descriptor C and instance used give key "Disk:h1:NULL#C" and
		// instanceKey "Disk:h1:NULL#C:used".
		if(port){
			sb.append(":");
			sb.append(env);
		}else{
			sb.append(":");
			sb.append("NULL");
		}
		if(instanceDesc != null && instanceDesc.trim().length() > 0){
			sb.append("#");
			sb.append(instanceDesc);
		}
	}
	
	String key = sb.toString();

	StringBuffer sbInstance = new StringBuffer(512);
	synchronized(sbInstance){
		sbInstance.append(key);
		sbInstance.append(":");
		sbInstance.append(instance);
	}
	String instanceKey = sbInstance.toString();
	
	value = (String[])threshAttributes.get(instanceKey);
	
	if(value != null && value.length >0){
		// cached value: work out where it came from
		threshType="Specific";
		// threshType starts as "Specific". It becomes "Group" if the host's server group has a
		// policy for the test, and "Descriptor" if the key is a variable of the descriptor
		// section; that last check reads thresholdFilePtr directly.
		port = specsInfo.isPortRelevantForTest(test,1);
		String descName = host;
		if(port){
			descName = new StringBuffer().append(descName).append(':').append(env).toString();
		}
		Vector serverGrp;
		if(instanceDesc != null && instanceDesc.length() > 0){
			serverGrp=descGrp.getServerGroup(descName,test,instanceDesc,port,true);
			if(serverGrp==null || serverGrp.size()==0 ){
				serverGrp=descGrp.getServerGroup(descName,test,port,true);
			}
		}else{
			serverGrp=descGrp.getServerGroup(descName,test,port,true);
		}
		String policyName = null;
		if(serverGrp!=null && serverGrp.size()>0){
			if(instanceDesc != null && instanceDesc.length() > 0){
				policyName = descGrp.getPolicyForTest((String)serverGrp.get(0),test,instanceDesc);
				if(policyName == null || policyName.length() == 0){
					policyName = descGrp.getPolicyForTest((String)serverGrp.get(0),test);
				}
			}else{
				policyName = descGrp.getPolicyForTest((String)serverGrp.get(0),test);
			}
		}
		if(policyName != null && policyName.length() > 0){
			threshType = "Group";
		}
		if(thresholdFileName != null){
			String[] descKeys = thresholdFilePtr.getVariables(descriptorThresholdsSectionName);
			if(descKeys != null && descKeys.length > 0){
				String ky = key;
				if(ky.indexOf("0eGHash1") > -1){
					ky = replace(ky,"0eGHash1","#");
				}
				for(int i = 0; i < descKeys.length; i++){
					if(descKeys[i].equals(ky)){
						threshType="Descriptor";
						return value;
					}
				}
			}
		}
		return value;
	}

	// The stamp is read before any parsing, so a reload during the lookup keeps the result out of
	// the cache.
	long tUpdateTime  = lastUpdatedTime;

	//Check for Host Instance and test
	value =null;

	String ky = key;

	if(ky.indexOf("0eGHash1") > -1){
		ky = replace(ky,"0eGHash1","#");
	}

	// Only the lookup key gets '#' back; instanceKey keeps the token for caching.
	Object it = descThresholds.get(ky);
	
	// A descriptor entry ends the search. The definition starting with instance + ":" is returned
	// as its fields 1 to 4; if none matches, or it has fewer than five fields, null is returned
	// without trying groups or defaults. Example: "used:absolute:80:95:5" for instance "used"
	// splits into five fields and gives ["absolute","80","95","5"].
	if(it != null && !((String)it).equals("") ){
		ArrayList ar1 = new ArrayList();
		if(((String)(it)).indexOf(",") > -1){
			ar1 = myTokenizer((String)it,",");
		}else{
			ar1.add((String)it);
		}
		int s = ar1.size();
		if(s == 0)return null;
		
		if(ar1 != null && ar1.size() > 0){
			String tmpInst =instance + ":";
			for(int i = 0; i < ar1.size();i++){
				String tmpStr =(String)ar1.get(i);
				tmpStr = tmpStr.trim();
				
				if(tmpStr.startsWith(tmpInst)){

					ArrayList at = myTokenizer(tmpStr,":");
							
					threshType="Descriptor";

					if(at.size() < 5){
						return null;
					}
					value = new String[4];
					for(int j = 0; j < 4;j++){
						value[j] = (String)at.get(j+1);
					}
					break;
				}
			}	
		}
	
		if(tUpdateTime == lastUpdatedTime && value != null && value.length > 0 )	
			threshAttributes.put(instanceKey,value);
		return value;
	}

	// look for a group policy covering the host
	port = specsInfo.isPortRelevantForTest(test,1);
	String descName = host;
	if(port){
		descName = new StringBuffer().append(descName).append(':').append(env).toString();
	}
	
	Vector serverGrp;
	// With a descriptor, its own server group is tried first and the host's plain group is the
	// fallback. Only the first group in the vector is used.
	if(instanceDesc != null && instanceDesc.length() > 0){
		serverGrp=descGrp.getServerGroup(descName,test,instanceDesc,port,true);
		if(serverGrp==null || serverGrp.size()==0 ){
			serverGrp=descGrp.getServerGroup(descName,test,port,true);
		}
	}else{
		serverGrp=descGrp.getServerGroup(descName,test,port,true);
	}

	// the policy for the test-descriptor pair is preferred over the group's policy for the test
	String policyName = null;
	if(serverGrp!=null && serverGrp.size()>0){
		if(instanceDesc != null && instanceDesc.length() > 0){
			policyName = descGrp.getPolicyForTest((String)serverGrp.get(0),test,instanceDesc);
			if(policyName == null || policyName.length() == 0){
				policyName = descGrp.getPolicyForTest((String)serverGrp.get(0),test);
			}
		}else{
			policyName = descGrp.getPolicyForTest((String)serverGrp.get(0),test);
		}
	}

	// The policy name is passed as decriptorvalue and instanceKey as suffix, so the eight-argument
	// overload reads the policy's value and caches the result under instanceKey. check 0 avoids
	// another file check.
	if(policyName != null && policyName.length() > 0){
		return getThresholdAttributes(test, instance, host, env, instanceKey, policyName, true, 0);
	}
	
	// With no policy, the descriptor is still passed along, so a missing user entry can fall back
	// to descriptor defaults.
	if(instanceDesc != null && instanceDesc.length() > 0 ){
		return getThresholdAttributes(test,instance,host,env,0,instanceDesc);
	}else{
    	return getThresholdAttributes(test, instance, host, env, 0);
	}
}


public ArrayList getThresholdAttributes(String test,String instance ,String host,String env,String suffix)
{	
	return getThresholdAttributes(test,instance,host,env,suffix,1);
}
/**
 * Returns every definition of the matching entry as a list of four-field arrays, trying descriptor
 * entries, then a group policy, then user and default entries. host becomes host:env when env is
 * given, and any '#' in suffix is swapped for the token. The key test:instance:host#suffix is also
 * the cache key in threshAttributesList. Any definition with fewer than five fields makes the
 * whole result null.
 */
public ArrayList getThresholdAttributes(String test,String instance ,String host,String env,String suffix, int check)
{	
	if(check == 1)
		checkForUpdate();
	
	if(env != null && env.length() > 0){
		host = host +":"+ env;
	}
	if(suffix.indexOf("#") > -1){
		suffix = replace(suffix,"#","0eGHash1");
	}

	if(isGlobalThresholdTest(test)){
		if(suffix != null && suffix.length() > 0){
			// The descriptor is passed still carrying the token;
			// getThresholdAttributesForGlobalDescriptor turns it back into '#' for its own lookup.
			return getThresholdAttributesForGlobalDescriptor(test,suffix,check);
		}else{
			return  getThresholdAttributes(test,0);
		}
	}
	String[]value;
	ArrayList value1;

	StringBuffer sb = new StringBuffer(512);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(instance);
		sb.append(":");
		sb.append(host);
		sb.append("#");
		sb.append(suffix);
	}
	String key = sb.toString();

	String instanceKey = key;
			
	value1 = (ArrayList)threshAttributesList.get(instanceKey);

	if(value1 != null && value1.size() >0 ){
		return value1;
	}
	
	long tUpdateTime  = lastUpdatedTime;
	ArrayList ar=null, ar1 = null;

	String ky = key;

	if(ky.indexOf("0eGHash1") > -1){
		ky = replace(ky,"0eGHash1","#");
	}
	
	String tmpStr1 = (String)descThresholds.get(ky);

	if(tmpStr1 != null && tmpStr1.length() > 0){
		if(tmpStr1.indexOf(",") > -1){
			ar = myTokenizer(tmpStr1,",");
		}else{
			ar = new ArrayList();
			ar.add(tmpStr1);
		}
		
		value1 = new ArrayList();
		if(ar == null || ar.size() == 0)return null;	
		for(int i = 0;i<ar.size();i++){
				String strTmp = (String)ar.get(i);
				strTmp = strTmp.trim(); 
			
			ar1  = myTokenizer(strTmp,":");

			if(ar1.size() < 5){
				return null;
			}else{
		   		value = new String[4];
				for(int j = 0; j < 4;j++){
					value[j] = (String)ar1.get(j+1);
				}
		   		value1.add(value);
		  	}	
		}
		if(tUpdateTime == lastUpdatedTime)
			threshAttributesList.put(instanceKey,value1);
		
		return value1;
	}

	// Checks if port is relevant for the test and uses groups if port relevant or with out port
	
	String descName = instance;
	// descName is the instance, or instance:host when the test is port-relevant. The descriptor's
	// own server group is tried first, then the plain group, and a descriptor-specific policy is
	// preferred over the group's policy for the test.
	boolean port = specsInfo.isPortRelevantForTest(test,1);
	if(port){
			descName = new StringBuffer().append(instance).append(':').append(host).toString();
	}
	
	Vector serverGrp=descGrp.getServerGroup(descName,test,suffix,port,true);
	String policyName2 = null;
	if(serverGrp==null || serverGrp.size()==0 ){
		serverGrp=descGrp.getServerGroup(descName,test,port,true);
	}
	if(serverGrp!=null && serverGrp.size()>0){
		policyName2 = descGrp.getPolicyForTest((String)serverGrp.get(0),test,suffix);
	}
	
	if((policyName2 == null || policyName2.length() == 0) && serverGrp!=null && serverGrp.size()>0){
		policyName2 = descGrp.getPolicyForTest((String)serverGrp.get(0),test);
	}
	
	if(policyName2 != null && policyName2.length() > 0){
		// env receives instanceKey and suffix receives the policy name, so the seven-argument
		// overload reads the policy value and caches the result under instanceKey.
		ArrayList tmpVal = getThresholdAttributes(test, instance, host,instanceKey, policyName2,true,0);
		return tmpVal;
	}

	if(suffix != null && suffix.length() > 0 ){
		return getThresholdAttributes(test, instance, host, 0, suffix);
	}else{
		return getThresholdAttributes(test, instance, host, 0);
	}

}
	

public String[] getThresholdAttributes(String test,String instance ,String host,String env)
{	
	return getThresholdAttributes(test,instance,host,env,1);
}

/**
 * Passing null for suffix and policy means usePolicy is false and no descriptor is extracted, so
 * only the cache, user entries and defaults are consulted.
 */
public String[] getThresholdAttributes(String test,String instance ,String host,String env, int check)
{	
	return getThresholdAttributes(test,instance,host,env,null,null,true,check);
}

/**
 * The descriptor goes to the nine-argument form, which uses it only when no user entry exists.
 */
public String[] getThresholdAttributes(String test,String instance ,String host,String env, int check, String descriptor)
{	
	return getThresholdAttributes(test,instance,host,env,null,null,true,check,descriptor);
}
	
public ArrayList getThresholdAttributes(String test,String instance ,String host)
{	
	return getThresholdAttributes(test,instance,host,1);
}

public ArrayList getThresholdAttributes(String test,String instance ,String host, int check)
{	
	return getThresholdAttributes(test,instance,host,null,null,true,check);
}

public ArrayList getThresholdAttributes(String test,String instance ,String host, int check, String descriptor)
{	
	return getThresholdAttributes(test,instance,host,null,null,true,check,descriptor);
}
public String[] getThresholdAttributes(String test,String instance ,String host,String env,String suffix,String decriptorvalue,boolean c){
	return getThresholdAttributes(test,instance,host,env,suffix,decriptorvalue,c,1);
}

/**
 * When suffix holds '#', it supplies a descriptor: the text after the first '#' up to the next
 * ':'. For example, "Disk:h1:NULL#C:used" gives "C"; such a suffix needs a ':' after the '#', or
 * substring throws. Order: the global-test redirect; the cache, unless a policy is given; the user
 * entry test:host:env, then test:host when env is "NULL"; the policy's value; then descriptor
 * defaults or defaults. Only the definition starting with instance + ":" is used, and no match
 * returns null.
 */
public String[] getThresholdAttributes(String test,String instance ,String host,String env,String suffix,String decriptorvalue,boolean c, int check){

	String portName = host + ":" + env;

	String descVal = "";
	if(suffix != null && suffix.indexOf("#") != -1){	
		descVal = suffix.substring(suffix.indexOf("#") + 1);
		String descVal1 = descVal.substring(0,descVal.indexOf(":"));
		descVal = descVal1;
	}

	if(check == 1)
		checkForUpdate();
	
	if(isGlobalThresholdTest(test)){
		if(descVal != null && descVal.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test,instance,descVal,check);
		}else{
			return  getThresholdAttributes(test,instance,0);
		}
	}

	String[]value=null;

	StringBuffer sb = new StringBuffer(512);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(host);
		sb.append(":");
		sb.append(env);
	}
	String key = sb.toString();

	StringBuffer sb1 = new StringBuffer(512);
	synchronized(sb1){
		sb1.append(key);
		sb1.append(":");
		sb1.append(instance);
	}
	String instanceKey = sb1.toString();

	// with a group policy the cache is not consulted up front
	boolean usePolicy = decriptorvalue != null && decriptorvalue.length() > 0;
	long tUpdateTime  = lastUpdatedTime;

	if(!usePolicy){
		value = (String[])threshAttributes.get(instanceKey);
		if(value != null && value.length >0 ){
			threshType="Specific";	
			return value;
		}
		value=null;
	}

	String it = (String)userThresholds.get(key);

	// For env "NULL", the port-less key test:host is also tried, with its own cache entry.
	if((it == null || it.length()==0) && env.equals("NULL")){
		String hostKey = test + ":" + host;
		instanceKey = hostKey + ":" + instance;
		String[] hostValue = (String[])threshAttributes.get(instanceKey);
		if(hostValue != null && hostValue.length >0 ){
			threshType="Specific";
			return hostValue;
		}
		it = (String)userThresholds.get(hostKey);
	}

	// The policy value is used only when no user entry exists, and its result is cached under
	// suffix instead of instanceKey.
	if((it == null || it.length() == 0) && usePolicy){
		it = descGrp.getPolicyValue(decriptorvalue);
		if(it != null && it.length() > 0 ){
			instanceKey = suffix;
		}
	}

	if(it == null || it.length() == 0){
		if(descVal != null && descVal.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test,instance,descVal,check);
		}
		threshType="Default";
		return  getThresholdAttributes(test,instance,0);
	}
		
	ArrayList ar = myTokenizer(it,",");
	if(ar.size() == 0)return null;

	String tmpInst = instance + ":";
	for(int i = 0; i < ar.size();i++){
		String tmpStr =(String)ar.get(i);
		tmpStr = tmpStr.trim();
		if(tmpStr.startsWith(tmpInst)){
			threshType = usePolicy ? "Group" : "Specific";
			ArrayList ar1 = myTokenizer(tmpStr,":");
			if(ar1.size() < 5){
				return null;
			}
			value = new String[4];
			for(int j = 0; j < 4;j++){
				value[j] = (String)ar1.get(j+1);
			}
			break;
		}
	}	

	// A null result is never cached, so a miss is recomputed on every call.
	if(tUpdateTime == lastUpdatedTime && value != null && value.length > 0)			
		threshAttributes.put(instanceKey,value);

	return value;
}

/**
 * Resolves the same way as the eight-argument form, but the descriptor is passed explicitly
 * instead of being cut from suffix. When nothing is found it goes to the descriptor-default lookup
 * and sets threshType to "Default Descriptor".
 */
public String[] getThresholdAttributes(String test,String instance ,String host,String env,String suffix,String decriptorvalue,boolean c, int check, String descriptor){

	if(check == 1)
		checkForUpdate();
	
	if(isGlobalThresholdTest(test)){
		if(descriptor != null && descriptor.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test,instance,descriptor,check);
		}else{
			return  getThresholdAttributes(test,instance,0);
		}
	}

	String[]value=null;

	StringBuffer sb = new StringBuffer(512);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(host);
		sb.append(":");
		sb.append(env);
	}
	String key = sb.toString();

	StringBuffer sb1 = new StringBuffer(512);
	synchronized(sb1){
		sb1.append(key);
		sb1.append(":");
		sb1.append(instance);
	}
	String instanceKey = sb1.toString();

	// with a group policy the cache is not consulted up front
	boolean usePolicy = decriptorvalue != null && decriptorvalue.length() > 0;
	long tUpdateTime  = lastUpdatedTime;

	if(!usePolicy){
		value = (String[])threshAttributes.get(instanceKey);
		if(value != null && value.length >0 ){
			threshType="Specific";	
			return value;
		}
		value=null;
	}

	String it = (String)userThresholds.get(key);

	if((it == null || it.length()==0) && env.equals("NULL")){
		String hostKey = test + ":" + host;
		instanceKey = hostKey + ":" + instance;
		String[] hostValue = (String[])threshAttributes.get(instanceKey);
		if(hostValue != null && hostValue.length >0 ){
			threshType="Specific";
			return hostValue;
		}
		it = (String)userThresholds.get(hostKey);
	}

	if((it == null || it.length() == 0) && usePolicy){
		it = descGrp.getPolicyValue(decriptorvalue);
		if(it != null && it.length() > 0 ){
			instanceKey = suffix;
		}
	}

	if(it == null || it.length() == 0){
		if(descriptor != null && descriptor.length() > 0){
			threshType="Default Descriptor";
			return getThresholdAttributes(test,instance,0,descriptor);
		}
		threshType="Default";
		return  getThresholdAttributes(test,instance,0);
	}
		
	ArrayList ar = myTokenizer(it,",");
	if(ar.size() == 0)return null;

	String tmpInst = instance + ":";
	for(int i = 0; i < ar.size();i++){
		String tmpStr =(String)ar.get(i);
		tmpStr = tmpStr.trim();
		if(tmpStr.startsWith(tmpInst)){
			threshType = usePolicy ? "Group" : "Specific";
			ArrayList ar1 = myTokenizer(tmpStr,":");
			if(ar1.size() < 5){
				return null;
			}
			value = new String[4];
			for(int j = 0; j < 4;j++){
				value[j] = (String)ar1.get(j+1);
			}
			break;
		}
	}	

	if(tUpdateTime == lastUpdatedTime && value != null && value.length > 0)			
		threshAttributes.put(instanceKey,value);

	return value;
}

public ArrayList getThresholdAttributes(String test,String instance ,String host,String env,String suffix, boolean c){

	return getThresholdAttributes(test,instance,host,env,suffix,c,1);
}

/**
 * Returns every definition, as four-field arrays, of the user entry test:instance:host, or
 * test:instance when host is "NULL", or else of the policy named by suffix. Otherwise it returns
 * descriptor defaults when env holds '#', and plain defaults if not; the descriptor is all the
 * text after the first '#' in env. The cache is skipped when a policy is given, and a policy
 * result is cached under env.
 */
public ArrayList getThresholdAttributes(String test,String instance ,String host,String env,String suffix, boolean c, int check){

	if(check == 1)
		checkForUpdate();

	String descVal = "";
	if(env != null && env.indexOf("#") != -1){	
		descVal = env.substring(env.indexOf("#") + 1);
	}

	if(isGlobalThresholdTest(test)){
		if(descVal != null && descVal.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test,descVal,0);
		}else{
			return getThresholdAttributes(test,0);
		}
	}  

	StringBuffer sb = new StringBuffer(512);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(instance);
		sb.append(":");
		sb.append(host);
	}

	String key = sb.toString();
	String instanceKey = key;

	// with a group policy the cache is not consulted up front
	boolean usePolicy = suffix != null && suffix.length() > 0;
	long tUpdateTime  = lastUpdatedTime;
	ArrayList value1;

	if(!usePolicy){
		value1 = (ArrayList)threshAttributesList.get(key);
		if(value1 != null && value1.size() >0 ){	
			return value1;
		}
	}

	String it = (String)userThresholds.get(key);

	// host "NULL" stands for no port, so the key without it is tried.
	if((it == null || it.length() == 0) && host.equals("NULL")){	
		String hostKey = test + ":" + instance;
		value1 = (ArrayList)threshAttributesList.get(hostKey);
		if(value1 != null && value1.size() >0 ){
			return value1;
		}
		it = (String)userThresholds.get(hostKey);
	}

	if((it == null || it.length() == 0) && usePolicy){
		it = descGrp.getPolicyValue(suffix);
		if(it != null && it.length() > 0 ){
			instanceKey = env;
		}
	}

	if(it == null || it.length() == 0){
		if (descVal != null && descVal.length() > 0 ){
			return getThresholdAttributesForGlobalDescriptor(test,descVal,0);
		}else{
			return getThresholdAttributes(test,0);
		}
	}
		
	ArrayList ar = myTokenizer(it,",");
	if(ar.size() == 0)return null;
	ArrayList ar1 = new ArrayList();
	for(int i = 0;i < ar.size();i++){		
		
		String tmpStr = (String)ar.get(i);
		tmpStr = tmpStr.trim();
		
		ArrayList tmpAr = myTokenizer(tmpStr,":");
		// One definition with fewer than five fields makes the whole result null.
		if(tmpAr.size() < 5){
			return null;
		}else{
		 	String[] aValue = new String[4];
			for(int j = 0; j < 4;j++){
				aValue[j] = (String)tmpAr.get(j+1);
			}
			ar1.add(aValue);
		}
	}
	if(tUpdateTime == lastUpdatedTime)	
		threshAttributesList.put(instanceKey,ar1);

	return ar1;
}//getThresholdAttributes(String,String,String,String,String,boolean,int)

/**
 * Works like the previous overload, but the descriptor comes from the argument instead of env.
 */
public ArrayList getThresholdAttributes(String test,String instance ,String host,String env,String suffix, boolean c, int check, String descriptor){

	if(check == 1)
		checkForUpdate();

	if(isGlobalThresholdTest(test)){
		if(descriptor != null && descriptor.length() > 0){
			return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
		}else{
			return getThresholdAttributes(test,0);
		}
	}  

	StringBuffer sb = new StringBuffer(512);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(instance);
		sb.append(":");
		sb.append(host);
	}

	String key = sb.toString();
	String instanceKey = key;

	// with a group policy the cache is not consulted up front
	boolean usePolicy = suffix != null && suffix.length() > 0;
	long tUpdateTime  = lastUpdatedTime;
	ArrayList value1;

	if(!usePolicy){
		value1 = (ArrayList)threshAttributesList.get(key);
		if(value1 != null && value1.size() >0 ){	
			return value1;
		}
	}

	String it = (String)userThresholds.get(key);

	if((it == null || it.length() == 0) && host.equals("NULL")){	
		String hostKey = test + ":" + instance;
		value1 = (ArrayList)threshAttributesList.get(hostKey);
		if(value1 != null && value1.size() >0 ){
			return value1;
		}
		it = (String)userThresholds.get(hostKey);
	}

	if((it == null || it.length() == 0) && usePolicy){
		it = descGrp.getPolicyValue(suffix);
		if(it != null && it.length() > 0 ){
			instanceKey = env;
		}
	}

	if(it == null || it.length() == 0){
		if (descriptor != null && descriptor.length() > 0 ){
			return getThresholdAttributesForGlobalDescriptor(test,descriptor,0);
		}else{
			return getThresholdAttributes(test,0);
		}
	}
		
	ArrayList ar = myTokenizer(it,",");
	if(ar.size() == 0)return null;
	ArrayList ar1 = new ArrayList();
	for(int i = 0;i < ar.size();i++){		
		
		String tmpStr = (String)ar.get(i);
		tmpStr = tmpStr.trim();
		
		ArrayList tmpAr = myTokenizer(tmpStr,":");
		if(tmpAr.size() < 5){
			return null;
		}else{
		 	String[] aValue = new String[4];
			for(int j = 0; j < 4;j++){
				aValue[j] = (String)tmpAr.get(j+1);
			}
			ar1.add(aValue);
		}
	}
	if(tUpdateTime == lastUpdatedTime)	
		threshAttributesList.put(instanceKey,ar1);

	return ar1;
}


public String[] getThresholdAttributes(String test,String measure){
		return getThresholdAttributes(test,measure,1);
}

/**
 * Looks up one measure in the test's default entry and caches the result under test:measure. The
 * match requires the measure followed by ':', so "used" does not match "usedPct:...". Example:
 * default "used:absolute:80:95:5,free:absolute:10:5:5" with measure "free" gives
 * ["absolute","10","5","5"]. Returns null when the test or measure is absent or the definition has
 * fewer than five fields; null is not cached.
 */
public String[] getThresholdAttributes(String test,String measure, int check){
	if(check == 1)
		checkForUpdate();

	StringBuffer sb = new StringBuffer(128);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(measure);
	}

	String key = sb.toString();
	String[]value=null;

	value = (String[])threshAttributes.get(key);

	if(value != null && value.length > 0){
		return value;
	}else{
		value=null;
	}
	
	long tUpdateTime = lastUpdatedTime;
	ArrayList ar=null,ar1=null;
	String it = (String)defaultThresholds.get(test);

	if(it == null || it.length()== 0)return null;
		
	ar = myTokenizer(it,",");

	if(ar == null || ar.size() == 0)return null;
	
	sb = new StringBuffer(128);
	synchronized(sb){
		sb.append(measure);
		sb.append(":");
	}
	String meas = sb.toString();
	
	for(int i = 0; i < ar.size() ;i++){
		String tmpStr = (String)ar.get(i);
		tmpStr = tmpStr.trim();
		
		if(tmpStr.startsWith(meas)){
			ar1 = myTokenizer(tmpStr,":");
		
			if(ar1.size() < 5){
				return null;
			}else{
				value = new String[4];
				for(int cnt = 0; cnt < 4;cnt++){
					value[cnt]  = (String)ar1.get(cnt+1);
				}
				break;	
			}	
		}
	}//for

	if(tUpdateTime == lastUpdatedTime){
		if(value != null && value.length > 0 ){
			threshAttributes.put(key,value);
		}
	}
	return value;
}

/**
 * With a descriptor, this goes straight to the global-descriptor lookup without consulting the
 * cache; otherwise it behaves like the three-argument form.
 */
public String[] getThresholdAttributes(String test,String measure, int check,String desValue){
	
	if(check == 1)
		checkForUpdate();
	
	StringBuffer sb = new StringBuffer(128);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(measure);
	}
	
	if(desValue != null && desValue.length() > 0 ){
		return getThresholdAttributesForGlobalDescriptor(test,measure,desValue,check);
	}

	String key = sb.toString();
	String[]value=null;

	value = (String[])threshAttributes.get(key);

	if(value != null && value.length > 0){
		return value;
	}else{
		value=null;
	}
	
	long tUpdateTime = lastUpdatedTime;
	ArrayList ar=null,ar1=null;
	String it = (String)defaultThresholds.get(test);

	if(it == null || it.length()== 0)return null;
		
	ar = myTokenizer(it,",");

	if(ar == null || ar.size() == 0)return null;
	
	sb = new StringBuffer(128);
	synchronized(sb){
		sb.append(measure);
		sb.append(":");
	}
	String meas = sb.toString();
	
	for(int i = 0; i < ar.size() ;i++){
		String tmpStr = (String)ar.get(i);
		tmpStr = tmpStr.trim();
		
		if(tmpStr.startsWith(meas)){
			ar1 = myTokenizer(tmpStr,":");
		
			if(ar1.size() < 5){
				return null;
			}else{
				value = new String[4];
				for(int cnt = 0; cnt < 4;cnt++){
					value[cnt]  = (String)ar1.get(cnt+1);
				}
				break;	
			}	
		}
	}//for

	if(tUpdateTime == lastUpdatedTime){
		if(value != null && value.length > 0 ){
			threshAttributes.put(key,value);
		}
	}
	
	return value;
}

/**
 * The cache key is test:measure#descriptor, and patterns are collected from this test's
 * descriptor-default keys that contain '*'. An exact test:descriptor entry wins. Otherwise each
 * pattern accepted by EgUtilities.isMatch is tried in Hashtable order, which is unspecified, so
 * when several patterns match, which one is chosen is not fixed. A matching pattern with an empty
 * value, or no matching pattern, falls back to the default lookup. If patterns match but none has
 * the measure, null is returned.
 */
public String[] getThresholdAttributesForGlobalDescriptor(String test,String measure, String descriptor,int check){

	if(check == 1)
		checkForUpdate();

	StringBuffer sb = new StringBuffer(128);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(measure);
		sb.append("#");
		sb.append(descriptor);
	}

	String key = sb.toString();
	String[]value=null;

	value = (String[])threshAttributes.get(key);

	if(value != null && value.length > 0){
		threshType="Default descriptor";
		return value;
	}else{
		value=null;
	}
	
	long tUpdateTime = lastUpdatedTime;
	ArrayList ar=null,ar1=null;
	
	Enumeration en = globalDescThresholds.keys();
	ArrayList wcArr = new ArrayList();
	while(en.hasMoreElements()){
		String tmpKey = (String)en.nextElement();
		if(tmpKey != null && tmpKey.length() >0){
			if(tmpKey.startsWith(test+":") && tmpKey.indexOf("*") != -1){ // For Wildcards
				String key1 = tmpKey.substring(tmpKey.indexOf(":")+1);
				if(key1 != null && key1.length() > 0 && !wcArr.contains(key1)){
					wcArr.add(key1);
				}
			}
		}
	}

	// Keys in the table hold '#', so the token is turned back before the lookup.
	String str = descriptor;
	if(str.indexOf("0eGHash1") > -1){
		str = replace(str,"0eGHash1","#");
	}

	String it = (String)globalDescThresholds.get(test+":"+str);	

	if(it == null || it.length()== 0)
	{
		boolean isPartialMatch = false;	
		if(wcArr != null && wcArr.size() > 0){
			String[] wcValue = null;
			String tmpKey = null;
			for(int i = 0;i<wcArr.size();i++){
				tmpKey = (String)wcArr.get(i);
				if(EgUtilities.isMatch(str,tmpKey)){
					isPartialMatch = true;
					String wcIt = (String)globalDescThresholds.get(test+":"+tmpKey);
					if(wcIt == null || wcIt.length() == 0){
						if(isGlobalThresholdTest(test)){
							threshType="Global";
						}else{
							threshType="Default";
						}
						return getThresholdAttributes(test,measure,check);
					}
					ar = myTokenizer(wcIt,",");
						
					if(ar == null || ar.size() == 0)return null;	
						
					sb = new StringBuffer(128);
					synchronized(sb){
						sb.append(measure);
						sb.append(":");
					}
					String meas = sb.toString();

					for(int j = 0; j < ar.size() ;j++){
						String tmpStr = (String)ar.get(j);
						tmpStr = tmpStr.trim();
					   	if(tmpStr.startsWith(meas)){
							ar1 = myTokenizer(tmpStr,":");
			
							if(ar1.size() < 5){
								return null;
							}
							wcValue = new String[4];
							for(int cnt = 0; cnt < 4;cnt++){
								wcValue[cnt] = (String)ar1.get(cnt+1);
							}
							break;	
						}
					}//for
					// A wildcard result is cached under the original key, so the same descriptor
					// skips the pattern search next time.
					if(wcValue != null && wcValue.length > 0){
						if(tUpdateTime == lastUpdatedTime){
							threshAttributes.put(key,wcValue);
						}
						break;
					}
				}
			}
			if(wcValue != null && wcValue.length > 0){
				threshType="Default descriptor";
				return wcValue;
			}
		}
		if(!isPartialMatch){
			if(isGlobalThresholdTest(test)){
				threshType="Global";
			}else{
				threshType="Default";
			}
			value=getThresholdAttributes(test,measure,check);
			return value;
		}
	}else{
		ar = myTokenizer(it,",");
			
		if(ar == null || ar.size() == 0)return null;	
			
		sb = new StringBuffer(128);
		synchronized(sb){
			sb.append(measure);
			sb.append(":");
		}
		String meas = sb.toString();

		for(int i = 0; i < ar.size() ;i++){
			String tmpStr = (String)ar.get(i);
			tmpStr = tmpStr.trim();
		   	if(tmpStr.startsWith(meas)){
				ar1 = myTokenizer(tmpStr,":");

				if(ar1.size() < 5){
					return null;
				}else{
					value = new String[4];
					for(int cnt = 0; cnt < 4;cnt++){
						value[cnt] = (String)ar1.get(cnt+1);
					}
					break;	
				}
			}
		}
	}

	if(tUpdateTime == lastUpdatedTime){
		if(value != null && value.length > 0 ){
			threshAttributes.put(key,value);
		}
	}
	threshType="Default descriptor";
	return value;
}

public ArrayList getThresholdAttributes(String test){
		return getThresholdAttributes(test,1);
}

/**
 * Returns all default definitions of a test as four-field arrays, cached under the bare test name.
 * Returns null when the test is absent or any definition has fewer than five fields.
 */
public ArrayList getThresholdAttributes(String test, int check){

	if(check == 1)
		checkForUpdate();

	ArrayList ar1 = (ArrayList)threshAttributesList.get(test);

	if(ar1 != null && ar1.size() > 0 ){
		return ar1;
	}
	
	long tUpdateTime  = lastUpdatedTime;

	ArrayList ar=null;
	String it = (String)defaultThresholds.get(test);

	if(it == null || it.length()== 0){
		return null;
	}
			
	ar = myTokenizer(it,",");

	if(ar == null || ar.size() == 0)return null;

	ar1 = new ArrayList();
	for(int cnt =0;cnt < ar.size();cnt++){

		String tmpStr = (String)ar.get(cnt);
		tmpStr = tmpStr.trim();
		ArrayList tmpAr = myTokenizer(tmpStr,":");
		if(tmpAr.size() < 5){
			return null;
		}else{
		  	String[] aValue = new String[4];
			for(int i = 0; i < 4;i++){
					aValue[i] = (String)tmpAr.get(i+1);
			}
			ar1.add(aValue);
		}
	}

	if(tUpdateTime == lastUpdatedTime)	
		threshAttributesList.put(test,ar1);
	return ar1;
}

/**
 * List form of the global-descriptor lookup: the exact test:descriptor entry, else the first
 * matching pattern that has a value, else the defaults if no pattern matched. key is reassigned to
 * test:pattern for each matching pattern, so a wildcard result is cached under the pattern's key,
 * not the descriptor's, and the next call for that descriptor searches again. When patterns match
 * but none has a value, an empty list is returned.
 */
public ArrayList getThresholdAttributesForGlobalDescriptor(String test, String descriptor,int check){

	if(check == 1)
		checkForUpdate();

	String key = test+":"+descriptor;
	ArrayList ar1 = (ArrayList)threshAttributesList.get(key);
	
	if(ar1 != null && ar1.size() > 0 ){
		return ar1;
	}
	long tUpdateTime  = lastUpdatedTime;

	Enumeration en = globalDescThresholds.keys();
	ArrayList wcArr = new ArrayList();
	while(en.hasMoreElements()){
		String tmpKey = (String)en.nextElement();
		if(tmpKey != null && tmpKey.length() >0){
			if(tmpKey.startsWith(test+":") && tmpKey.indexOf("*") != -1){ // For Wildcards
				String key1 = tmpKey.substring(tmpKey.indexOf(":")+1);
				if(key1 != null && key1.length() > 0 && !wcArr.contains(key1)){
					wcArr.add(key1);
				}
			}
		}
	}

	ArrayList ar=null;
	String str = descriptor;
	if(str.indexOf("0eGHash1") > -1){
		str = replace(str,"0eGHash1","#");
	}

	String it = (String)globalDescThresholds.get(test+":"+str);
	ar1 = new ArrayList();

	if(it == null || it.length()== 0){
		boolean isPartialMatch = false;	
		if(wcArr != null && wcArr.size() > 0){
			String keyVal = null;
			String tmpKey = null;
			for(int i = 0;i<wcArr.size();i++){
				tmpKey = (String)wcArr.get(i);
				if(EgUtilities.isMatch(str,tmpKey)){
					isPartialMatch = true;
					keyVal = test+":"+tmpKey;
					key = test+":"+tmpKey;
					it = (String)globalDescThresholds.get(keyVal);
					if(it != null && it.length() >0 ){
						break;
					}
				}
			}
			if(it != null && it.length() > 0){
				ar = myTokenizer(it,",");
					
				if(ar == null || ar.size() == 0)return null;

				ar1 = new ArrayList();
				for(int cnt =0;cnt < ar.size();cnt++){
					String tmpStr = (String)ar.get(cnt);
					tmpStr = tmpStr.trim();
					ArrayList tmpAr = myTokenizer(tmpStr,":");
					if(tmpAr.size() < 5){
						return null;
					}else{
					  	String[] aValue = new String[4];
						for(int i = 0; i < 4;i++){
								aValue[i] = (String)tmpAr.get(i+1);
						}
						ar1.add(aValue);
					}
				}
				if(tUpdateTime == lastUpdatedTime){	
					if(ar1 != null && ar1.size() > 0){
						threshAttributesList.put(key,ar1);
					}
				}
				
				if(ar1 != null && ar1.size() > 0){
					return ar1;
				}
			}
		}
		if(!isPartialMatch){
			return getThresholdAttributes(test,check);
		}
	}else{
		ar = myTokenizer(it,",");
				
		if(ar == null || ar.size() == 0)return null;

		ar1 = new ArrayList();
		for(int cnt =0;cnt < ar.size();cnt++){
			String tmpStr = (String)ar.get(cnt);
			tmpStr = tmpStr.trim();
			ArrayList tmpAr = myTokenizer(tmpStr,":");
			if(tmpAr.size() < 5){
				return null;
			}else{
			  	String[] aValue = new String[4];
				for(int i = 0; i < 4;i++){
						aValue[i] = (String)tmpAr.get(i+1);
				}
				ar1.add(aValue);
			}
		}
	}

	if(tUpdateTime == lastUpdatedTime)	
		threshAttributesList.put(key,ar1);
	return ar1;
}

/**
 * Appends one timestamped line to eg_debug in EgConfigInfo.tmpDir, opening and closing the file
 * each time. The method is static synchronized, so writers from every instance are serialized. If
 * the file cannot be opened, the message is lost and a notice goes to standard error.
 */
public  synchronized static void logToTmpFile(String msg)
{
        String curTime = new EgDateInfo().egetDate(false);
        PrintWriter out = null;
        try
        {
                out = new PrintWriter( new FileWriter( EgConfigInfo.tmpDir+ "eg_debug", true ));
        }
        catch( Exception ex )
        {
                System.err.println( "Cannot open log file /tmp/eg_debug ");
                return;
        }

        out.println(new String(curTime+ " " + msg));
        out.close();
}


/**
 * Returns the priority of a measure under a descriptor. It looks in descThresholds at
 * test:host:env[:suffix]#descVal and returns the text after the last ':' of the definition whose
 * first field equals measure. test, measure, host, env and descVal are trimmed, so they must not
 * be null. A blank descVal, one equal to the separator, or no descriptor entry falls back to the
 * five-argument form; an entry without the measure returns null. Results are cached in priorEvent
 * under descKey:measure.
 */
public String getPriorityEvent(String test,String measure,String host,String env,String suffix,String descVal){

	test = test.trim();
	measure = measure.trim(); 
	host = host.trim(); 
	env = env.trim(); 
	if(suffix != null){
		suffix = suffix.trim();
	}
	descVal = descVal.trim();
	checkForUpdate();
	StringBuffer sb = new StringBuffer(256);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(host);
		sb.append(":");
		sb.append(env);
	}	

	String key = sb.toString();
	
	if(suffix != null && suffix.length() > 0){
		key = key+":"+suffix;
	}
	
	// if descval is blank or just the separator then goto the getPriority with out descval
	if(descVal != null && !descVal.equals("") && !descVal.equals(EgConfigInfo.infoFieldSeparator) ){
		// substring(1) drops exactly one character, so this expects infoFieldSeparator to be one
		// character long.
		if(descVal.startsWith(EgConfigInfo.infoFieldSeparator)){
			descVal = descVal.substring(1);
		}
		StringBuffer sb1 = new StringBuffer(512);
		synchronized(sb1){
			sb1.append(key);
			sb1.append("#");
			sb1.append(descVal);
		}
		String descKey = sb1.toString();
		
		StringBuffer sb2 = new StringBuffer(512);
		synchronized(sb2){
			sb2.append(descKey);
			sb2.append(":");
			sb2.append(measure);
		}
		
		String instanceKey = sb2.toString();
		String it = (String)priorEvent.get(instanceKey);

		if(it != null){
			return it;
		}
		long tempTime = lastUpdatedTime;
		it = (String)descThresholds.get(descKey);
		if(it == null || it.length() == 0){
			return getPriorityEvent(test,measure,host,env,suffix);
		}
	
		String rulesVal = null;
		
		try{
			ArrayList ruleField =myTokenizer(it,",");
			int pos = 0; 
			String curVal = null;
			String strPrio = null;
			for(int i1 = 0;i1 < ruleField.size();i1++){
				rulesVal = (String)ruleField.get(i1);
				// A definition without ':' makes substring throw; the catch logs the exception and
				// the method returns null.
				pos = rulesVal.indexOf(':');
				curVal = rulesVal.substring(0,pos);
				if(curVal != null){
					curVal = curVal.trim();
				}
				if(curVal == measure || curVal.equals(measure)){
					strPrio = rulesVal.substring(rulesVal.lastIndexOf(":")+1);
					if(tempTime == lastUpdatedTime){
						priorEvent.put(instanceKey,strPrio);
					}
					return strPrio;
				}
			}
			return null;
		}catch(Exception e){
			logToTmpFile("Exception occured in getPriorityEvent method of EgThresholdInfo class "+e);
			return null;
		}
	}
	return getPriorityEvent(test,measure,host,env,suffix);
}

/**
 * Returns the priority from the user entry test:host:env[:suffix], then, when env is "NULL", from
 * test:host[:suffix], each with its own priorEvent key; with no user entry it falls back to the
 * default priority. Example: user "Disk:h1:NULL" with value "used:absolute:80:95:5:High" gives
 * "High" for measure "used".
 */
public String getPriorityEvent(String test,String measure,String host,String env,String suffix){
	test = test.trim();
	measure = measure.trim(); 
	host = host.trim(); 
	env = env.trim(); 
	
	checkForUpdate();
	StringBuffer sb = new StringBuffer(256);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(host);
		sb.append(":");
		sb.append(env);
	}	
	String key = sb.toString();
	if(suffix != null && suffix.length() > 0){
		key = key+":"+suffix;
	}

	StringBuffer sb1 = new StringBuffer(512);
	synchronized(sb1){
		sb1.append(key);
		sb1.append(":");
		sb1.append(measure);
	}
		
	String instanceKey = sb1.toString();
	String it = (String)priorEvent.get(instanceKey);

	if(it != null){
		return it;
	}

	long tempTime = lastUpdatedTime;
	it = (String)userThresholds.get(key);

	// The port-less key is tried only for env "NULL", with its own cache key, before falling back
	// to defaults.
	if( (it == null || it.length() == 0) && (env.equals("NULL"))){

		sb1 = new StringBuffer(512);
		synchronized(sb1){
			sb1.append(test);
			sb1.append(":");
			sb1.append(host);
		}
		
		key = sb1.toString();
		if(suffix != null && suffix.length() > 0){
			key = key+":"+suffix;
		}

		StringBuffer sb2 = new StringBuffer(512);
		synchronized(sb2){
			sb2.append(key);
			sb2.append(":");
			sb2.append(measure);
		}
		instanceKey = sb2.toString();
		String it2 = (String)priorEvent.get(instanceKey);
		if(it2 != null){
			return it2;
		}
		it = (String)userThresholds.get(key);
	}
			
	if(it == null || it.length() == 0){
		return getPriorityEvent(test,measure);
	}else{
		String rulesVal = null;
		
		try{
			ArrayList ruleField =myTokenizer(it,",");
			int pos = 0; 
			String curVal = null;
			String strPrio= null;
			for(int i1 = 0;i1 < ruleField.size();i1++){
				rulesVal = (String)ruleField.get(i1);
				pos = rulesVal.indexOf(':');
				
				curVal = rulesVal.substring(0,pos);
				
				if(curVal != null){
					curVal = curVal.trim();
				}
				if(curVal == measure || curVal.equals(measure)){
					strPrio = rulesVal.substring(rulesVal.lastIndexOf(":")+1);
					if(tempTime == lastUpdatedTime){
						priorEvent.put(instanceKey,strPrio);
					}
					return strPrio;
				}
			}
			return null;
		}catch(Exception e){
			logToTmpFile("Exception occured in getPriorityEvent method of EgThresholdInfo class "+e);
		}
		return null;
	}
}


/**
 * Returns the priority from the test's default entry, cached under test:measure. Returns null when
 * the test or measure is absent or a definition lacks ':'.
 */
public String getPriorityEvent(String test,String measure){
	
	test = test.trim();
	measure = measure.trim(); 

	checkForUpdate();

	StringBuffer sb = new StringBuffer(128);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(measure);
	}
	
	String key = sb.toString();
	String it = (String)priorEvent.get(key);

	if(it != null){
		return it;
	}

	long tempTime = lastUpdatedTime;

	it = (String)defaultThresholds.get(test);

	if(it == null || it.length() == 0 ){
		return null;
	}

	String rulesVal = null;
	try{
		ArrayList ruleField =myTokenizer(it,",");
		
		if(ruleField.size() == 0 )return null;
		
		int pos = 0, i1 = 0;
		String curVal = null;
		String strPrio = null;

		for(i1 = 0;i1 < ruleField.size();i1++){
			rulesVal = (String)ruleField.get(i1);
			pos = rulesVal.indexOf(':');
				
			curVal = rulesVal.substring(0,pos);
			
			if(curVal != null){
				curVal = curVal.trim();
			}
			if(curVal == measure || curVal.equals(measure)){
				strPrio = rulesVal.substring(rulesVal.lastIndexOf(":")+1);
				if(tempTime == lastUpdatedTime){
					priorEvent.put(key,strPrio);
				}
				return strPrio;
			}
		}//end of loop			
		return null;
	}catch(Exception e){
		logToTmpFile("Exception occured in getPriorityEvent of EgThresholdInfo class :"+e);
	}
	return null;

}

/**
 * Returns the DEFAULT_THRESHOLDS section as lines, built from the cached table: a
 * "[DEFAULT_THRESHOLDS]" header, then key=value for each test. When no parsed file is held, as for
 * an agent, reinit reloads first. For an agent that reload ends by dropping the file again, so
 * each call re-reads it.
 */
public ArrayList getAgentSections(){
	checkForUpdate();
	ArrayList retVal = new ArrayList();
	retVal.add("["+defaultThresholdsSectionName+"]");
	if(thresholdFilePtr == null)
		reinit();

	String[] defKeys = getDefaultThresholds(false);

	if(defKeys == null){return retVal;}

	for(int i = 0; i < defKeys.length; i++){
		String temp = (String) defaultThresholds.get(defKeys[i]);
		retVal.add(defKeys[i]+"="+temp);
	}
	return retVal;
}

/**
 * Lists the descriptors that have thresholds for a test and instance, as "port+descriptor"
 * strings. An instance with one ':' token gets ":NULL" added to the prefix; with three or more
 * tokens the third is taken as the port; with two the port stays "". Every managed info of the
 * test from the group bean is then added as "+info" unless already present. Example: test Disk,
 * instance h1 and descriptor key "Disk:h1:NULL#C" give "+C".
 */
public Vector getInfosForThresholds(String test,String instance){

	Vector infoList = new Vector();
	checkForUpdate();

	String[] descNames = getDescThresholds(false);

	StringBuffer sb = new StringBuffer(256);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
		sb.append(instance);
	}
	String checkFieldStr = sb.toString();
		
	StringTokenizer st = new StringTokenizer(instance,":");
	String port = "";

	if(st.countTokens() == 1){
		checkFieldStr = checkFieldStr+":NULL";
	}else if(st.countTokens() >= 3){
		st.nextToken();
		st.nextToken();
		port = st.nextToken();
	}

	checkFieldStr = checkFieldStr+'#';

	int i = 0;

	if(descNames != null && descNames.length > 0){
		for(i = 0; i < descNames.length; i++){
			if(descNames[i].startsWith(checkFieldStr)){
				StringTokenizer st1 = new StringTokenizer(descNames[i],"#");
				if(st1.countTokens() < 2){
					continue;
				}else{
					st1.nextToken();
					String info = st1.nextToken().trim();
					infoList.add(port+"+"+info);
				}

			}
		}
	}
	
	TreeSet groups = descGrp.getAllManagedInfosForTest(test);

	if(groups == null || groups.size() <= 0){
		return infoList;
	}else{
		Iterator it = groups.iterator();
		String val = "";
		String retVal = "";
		StringBuffer sb1 = null;
		while(it.hasNext()){
			sb1 = new StringBuffer();
			val = (String)it.next();
			sb1.append("+");
			sb1.append(val);
			retVal = sb1.toString();
			if(infoList.contains(retVal))continue;//Check for this info->desc addition
			infoList.add(retVal);
		}
	}
	return infoList;
}

/**
 * Returns the descriptor part of each descriptor-default key of the test, patterns included; for
 * example "Disk:C*" gives "C*".
 */
public Vector getInfosForDefaultDescThresholds(String test){

	Vector infoList = new Vector();
	checkForUpdate();

	String[] descNames = getDescDefaultThresholds(false);
	StringBuffer sb = new StringBuffer(256);
	synchronized(sb){
		sb.append(test);
		sb.append(":");
	}
	String checkFieldStr = sb.toString();
		
	int i = 0;
	String info = "";
	if(descNames != null && descNames.length > 0){
		for(i = 0; i < descNames.length; i++){
			if(descNames[i].startsWith(checkFieldStr)){
				info = descNames[i];
				if(info != null && info.length() > 0){
					infoList.add(info.substring(info.indexOf(":")+1));
				}
			}
		}
	}
	return infoList;
}

/**
 * Scans the default, user and descriptor sections of the parsed file and reports whether any
 * definition's fifth ':' field equals policyName, stopping at the first match. StringTokenizer
 * skips empty fields, so an empty field shifts the later fields left. A definition with fewer than
 * five non-empty fields throws NoSuchElementException. This needs thresholdFilePtr, so a manager
 * instance.
 */
public boolean isAlarmPolicyAssociatedWithTests(String policyName){

	checkForUpdate();
	StringTokenizer st = null;

	String[] sections  = new String[] { defaultThresholdsSectionName, userThresholdsSectionName, descriptorThresholdsSectionName };	

	boolean exists = false;
	String color = "";
	String evt = "";
	String lower = "";
	String upper = "";
	String tmpVal = "";

	for(int i = 0; i<= 2 ; i++){
		Vector sectionVals;
		synchronized(userThresholdsSectionName){
			sectionVals = thresholdFilePtr.getAllValues(sections[i]);
		}
				
		if(sectionVals != null && sectionVals.size() > 0){
			int size = sectionVals.size();
			String val = null;
			for(int j = 0;j<size;j++){
				val = (String)sectionVals.get(j);
				st = new StringTokenizer(val,",");
				while(st.hasMoreTokens()){
					tmpVal = st.nextToken();
					StringTokenizer st1 = new StringTokenizer(tmpVal,":");
					evt = st1.nextToken();
					lower = st1.nextToken();
					upper = st1.nextToken();
					color = st1.nextToken();
					String tmpPolicy = st1.nextToken();
					if(tmpPolicy != null && tmpPolicy.equals(policyName)){
						exists = true;
						break;
					}else{
						continue;
					}
				}
				if(exists == true){
					break;
				}else{
					continue;
				}
			}
			if(exists == true){
				break;
			}else{
				continue;
			}
		}
	}
	return exists;
}
/**
 * Returns null when no definition uses the policy. Otherwise returns a flat list that alternates a
 * section name with the list of its keys, or of key:measure when instanceFlag is set. A key
 * appears once per matching definition, so without instanceFlag it can repeat. Descriptor keys get
 * '#' back from the token, and fields are found as in isAlarmPolicyAssociatedWithTests.
 */
public ArrayList getTestsUsingTheAlarmPolicy(String policy, boolean instanceFlag){

	checkForUpdate();
	StringTokenizer st = null;

	String[] sections  = new String[] { defaultThresholdsSectionName, userThresholdsSectionName, descriptorThresholdsSectionName };	

	String color = "";
	String evt = "";
	String lower = "";
	String upper = "";
	String tmpVal = "";
	String key = "";

	ArrayList retVal = null;

	for(int i = 0; i<= 2 ; i++){
		String[] sectionKeys;
		Vector sectionVals;
		synchronized(userThresholdsSectionName){
			sectionKeys = thresholdFilePtr.getVariables(sections[i]);
			sectionVals = thresholdFilePtr.getAllValues(sections[i]);
		}
				
		if(sectionKeys != null && sectionKeys.length != 0){
			if(sectionVals != null && sectionVals.size() != 0){
				String val = null;
				ArrayList tmpList = new ArrayList();
				for(int j = 0;j<sectionKeys.length;j++){
					key = sectionKeys[j];
					if(key.indexOf("0eGHash1") > -1){
						key = replace(key,"0eGHash1","#");
					}
					val = (String)sectionVals.get(j);
					st = new StringTokenizer(val,",");
						
					while(st.hasMoreTokens()){
						tmpVal = st.nextToken();
						StringTokenizer st1 = new StringTokenizer(tmpVal,":");
						evt = st1.nextToken();
						lower = st1.nextToken();
						upper = st1.nextToken();
						color = st1.nextToken();
						String tmpPolicy = st1.nextToken();
						if(tmpPolicy != null && tmpPolicy.equals(policy)){
							if(instanceFlag){
								tmpList.add(key+":"+evt);
							}else{
								tmpList.add(key);
							}
						}
					}
				}
				if(tmpList.size() > 0){
					if(retVal == null){
						retVal = new ArrayList();
					}
					retVal.add(sections[i]);
					retVal.add(tmpList);
				}
			}
		}
	}
	return retVal;
}

/**
 * Creates new discovery and specs readers on each call and removes from the component's server
 * types those for which the test is not relevant. i is stepped back after each removal so the
 * element shifted into that place is checked too. The list returned by getServerTypesForComponent
 * is changed in place and returned.
 */
public List getRelevantServerTypes(String test, String testInstance){

	EgDiscInfo discInfo = new EgDiscInfo("manager");
	EgSpecsInfo specInfo = new EgSpecsInfo("manager");

	List srsList = discInfo.getServerTypesForComponent(testInstance);

	for(int i = 0 ; i < srsList.size(); i++){
		boolean val = specInfo.isTestRelevantForServer((String)srsList.get(i),test);
		if(val == false){
			srsList.remove(i);
			i--;
			continue;
		}
	}
	return srsList;
}

/**
 * Maps each test in DEFAULT_THRESHOLDS to the measures whose fifth field names the policy, in
 * sorted test order. Tests with no such measure are left out.
 */
public TreeMap getDefaultThresholdUsingAlarmPolicy(String policy){

	checkForUpdate();

	StringTokenizer st = null;

	String sectionName = defaultThresholdsSectionName;	

	String color = "";
	String evt = "";
	String lower = "";
	String upper = "";
	String tmpVal = "";
	String key = "";
	TreeMap<String,ArrayList<String>> retVal = new TreeMap<String,ArrayList<String>>();

	String[] sectionKeys;
	Vector sectionVals;
	synchronized(defaultThresholdsSectionName){
		sectionKeys = thresholdFilePtr.getVariables(sectionName);
		sectionVals = thresholdFilePtr.getAllValues(sectionName);
	}
				
	if(sectionKeys != null && sectionVals != null){
		int size = sectionKeys.length;
		String val = null;
		ArrayList<String> tmpList = null;
		for(int j = 0;j<size;j++){
			tmpList = new ArrayList<String>();
			key = sectionKeys[j];
			val = (String)sectionVals.get(j);
			st = new StringTokenizer(val,",");
						
			while(st.hasMoreTokens()){
				tmpVal = st.nextToken();
				StringTokenizer st1 = new StringTokenizer(tmpVal,":");
				evt = st1.nextToken();
				lower = st1.nextToken();
				upper = st1.nextToken();
				color = st1.nextToken();
				String tmpPolicy = st1.nextToken();
				if(tmpPolicy != null && tmpPolicy.equals(policy)){
					tmpList.add(evt);
				}
			}
			if(tmpList != null && tmpList.size() > 0){
				retVal.put(key,tmpList);
			}
		}
	}
	return retVal;
}

/**
 * Groups the user entries that use the policy as server type, then instance, then test, then
 * measures, in sorted order. Each key is split at its first ':' into test and instance, so a key
 * without ':' makes substring throw. Every server-type entry of a key shares the same measure
 * list.
 */
public TreeMap getSpecificThresholdUsingAlarmPolicy(String policy){

	checkForUpdate();
	StringTokenizer st = null;

	String sectionName = userThresholdsSectionName;	

	String color = "";
	String evt = "";
	String lower = "";
	String upper = "";
	String tmpVal = "";
	String key = "";
	TreeMap<String,TreeMap<String,TreeMap<String,ArrayList<String>>>> retVal = new TreeMap<String,TreeMap<String,TreeMap<String,ArrayList<String>>>>();
	//<ServerType,<Instance,<test,<measure>>>>
	String[] sectionKeys;
	Vector sectionVals;
	synchronized(defaultThresholdsSectionName){
		sectionKeys = thresholdFilePtr.getVariables(sectionName);
		sectionVals = thresholdFilePtr.getAllValues(sectionName);
	}
				
	if(sectionKeys != null && sectionVals != null){
		int size = sectionKeys.length;
		String val = null;
		ArrayList<String> tmpList = null;
		for(int j = 0;j<size;j++){
			tmpList = new ArrayList<String>();
			key = sectionKeys[j];
			val = (String)sectionVals.get(j);
			st = new StringTokenizer(val,",");
						
			while(st.hasMoreTokens()){
				tmpVal = st.nextToken();
				StringTokenizer st1 = new StringTokenizer(tmpVal,":");
				evt = st1.nextToken();
				lower = st1.nextToken();
				upper = st1.nextToken();
				color = st1.nextToken();
				String tmpPolicy = st1.nextToken();
				if(tmpPolicy != null && tmpPolicy.equals(policy)){
					tmpList.add(evt);
				}
			}
			int pos = key.indexOf(":");
			String test = key.substring(0,pos);
			String instance = key.substring(pos+1);
			if(tmpList != null && tmpList.size() > 0){
				List<String> stList = getRelevantServerTypes(test,instance);
				for(int stCount = 0; stCount < stList.size(); stCount++){
					String serverType = stList.get(stCount);
					if(retVal.containsKey(serverType)){
						TreeMap<String,TreeMap<String,ArrayList<String>>> setVal = retVal.get(serverType);
						if(setVal.containsKey(instance)){
							TreeMap<String,ArrayList<String>> instSetVal = setVal.get(instance);
							instSetVal.put(test,tmpList);
							setVal.put(instance,instSetVal);
						}else{
							TreeMap<String,ArrayList<String>> instSetVal = new TreeMap<String,ArrayList<String>>();
							instSetVal.put(test,tmpList);
							setVal.put(instance,instSetVal);
						}
						retVal.put(serverType,setVal);
					}else{
						TreeMap<String,TreeMap<String,ArrayList<String>>> setVal = new TreeMap<String,TreeMap<String,ArrayList<String>>>();	
						TreeMap<String,ArrayList<String>> instSetVal = new TreeMap<String,ArrayList<String>>();
						instSetVal.put(test,tmpList);
						setVal.put(instance,instSetVal);
						retVal.put(serverType,setVal);
					}
				}
			}
		}
	}
	return retVal;
}

/**
 * Works like getSpecificThresholdUsingAlarmPolicy, with one more level for the descriptor. After
 * the test, the instance is the text up to the first '#' and the descriptor is the text after the
 * last '#'. Keys are used as read from the file, so the 0eGHash1 token is not turned back.
 * Example: key "Disk:h1:NULL#C" gives test Disk, instance h1:NULL and descriptor C.
 */
public TreeMap getDescriptorThresholdUsingAlarmPolicy(String policy){

	checkForUpdate();
	StringTokenizer st = null;

	String sectionName = descriptorThresholdsSectionName;	

	String color = "";
	String evt = "";
	String lower = "";
	String upper = "";
	String tmpVal = "";
	String key = "";
	TreeMap<String,TreeMap<String,TreeMap<String, TreeMap<String,ArrayList<String>>>>> retVal = new TreeMap<String,TreeMap<String,TreeMap<String,TreeMap<String,ArrayList<String>>>>>();
	//<ServerType,<Instance,<test,<descriptor,<measure>>>>>
	String[] sectionKeys;
	Vector sectionVals;
	synchronized(defaultThresholdsSectionName){
		sectionKeys = thresholdFilePtr.getVariables(sectionName);
		sectionVals = thresholdFilePtr.getAllValues(sectionName);
	}
				
	if(sectionKeys != null && sectionVals != null){
		int size = sectionKeys.length;
		String val = null;
		ArrayList<String> tmpList = null;
		for(int j = 0;j<size;j++){
			tmpList = new ArrayList<String>();
			key = sectionKeys[j];
			val = (String)sectionVals.get(j);
			st = new StringTokenizer(val,",");
						
			while(st.hasMoreTokens()){
				tmpVal = st.nextToken();
				StringTokenizer st1 = new StringTokenizer(tmpVal,":");
				evt = st1.nextToken();
				lower = st1.nextToken();
				upper = st1.nextToken();
				color = st1.nextToken();
				String tmpPolicy = st1.nextToken();
				if(tmpPolicy != null && tmpPolicy.equals(policy)){
					tmpList.add(evt);
				}
			}
			int pos = key.indexOf(":");
			String test = key.substring(0,pos);
			String rest = key.substring(pos+1);
			String instance = rest.substring(0,rest.indexOf("#"));
			String descriptor = rest.substring(rest.lastIndexOf("#") + 1);
			if(tmpList != null && tmpList.size() > 0){
				List<String> stList = getRelevantServerTypes(test,instance);
				for(int stCount = 0; stCount < stList.size(); stCount++){
					String serverType = stList.get(stCount);
					if(retVal.containsKey(serverType)){
						TreeMap<String,TreeMap<String,TreeMap<String,ArrayList<String>>>> setVal = retVal.get(serverType);
						if(setVal.containsKey(instance)){
							TreeMap<String,TreeMap<String,ArrayList<String>>> instSetVal = setVal.get(instance);
							if(instSetVal.containsKey(test)){
								TreeMap<String,ArrayList<String>> descMeas = instSetVal.get(test);
								descMeas.put(descriptor,tmpList);
								instSetVal.put(test,descMeas);
							}else{
								TreeMap<String,ArrayList<String>> descMeas = new TreeMap<String,ArrayList<String>>();
								descMeas.put(descriptor,tmpList);
								instSetVal.put(test,descMeas);
							}
							setVal.put(instance,instSetVal);
						}else{
							TreeMap<String,TreeMap<String,ArrayList<String>>> instSetVal = new TreeMap<String,TreeMap<String,ArrayList<String>>>();
							TreeMap<String,ArrayList<String>> descMeas = new TreeMap<String,ArrayList<String>>();
							descMeas.put(descriptor,tmpList);
							instSetVal.put(test,descMeas);
							setVal.put(instance,instSetVal);
						}
						retVal.put(serverType,setVal);
					}else{
						TreeMap<String,TreeMap<String,TreeMap<String,ArrayList<String>>>> setVal = new TreeMap<String,TreeMap<String,TreeMap<String,ArrayList<String>>>>();
						TreeMap<String,TreeMap<String,ArrayList<String>>> instSetVal = new TreeMap<String,TreeMap<String,ArrayList<String>>>();
						TreeMap<String,ArrayList<String>> descMeas = new TreeMap<String,ArrayList<String>>();
						descMeas.put(descriptor,tmpList);
						instSetVal.put(test,descMeas);
						setVal.put(instance,instSetVal);
						retVal.put(serverType,setVal);
					}
				}
			}
		}
	}
	return retVal;
}

/**
 * Returns a map from each test in al to its default definitions with the sqc parts removed. Each
 * test needs a default entry, since a null value would fail at indexOf. Values without "sqc/" or
 * "sqc:" are copied unchanged. Otherwise each definition is split into the measure before its
 * first ':' and its remaining fields, and any field containing "sqc" is rewritten by parseSQC.
 * Example: "used:absolute:80&2*sqc/-/-:95" becomes "used:absolute:80/-/-:95".
 */
public HashMap  getNonSQCvaluesForGlobalThreshold(ArrayList al){
// returns the default thresholds of the given tests with the sqc parts stripped

	if(al==null || al.size()==0){
		return new HashMap();
	}
	HashMap retValues = new HashMap();
	String test = "";
	String value ="";

	for(int i=0;i<al.size();i++){
		test = (String)al.get(i);
		value = getDefaultThresholdValue(test);
		if(value.indexOf("sqc/")>-1 || value.indexOf("sqc:")>-1){
		//the value contains sqc bounds, hence parsing
			StringTokenizer valueST = new StringTokenizer(value,",");
			String measure = "";
			String threshold= "";
			String val = "";
			String rest = "";
			int pos = 0;
			StringTokenizer threshST = null;
			String restVal = "";

			// threshold definitions are separated by commas
		
			while(valueST.hasMoreTokens()){
				val = valueST.nextToken();

				pos = val.indexOf(":");
				measure = val.substring(0, pos);
				rest = val.substring(pos + 1);

				// the fields of a definition are separated by colons
				threshST = new StringTokenizer(rest,":");
				restVal = "";
				while(threshST.hasMoreTokens()){
					val = threshST.nextToken();
					if(val.indexOf("sqc")>-1){	
						restVal = restVal+parseSQC(val)+":";
					}else{
						restVal =restVal+val+":";
					}
				} // end of while loop 			

				if(restVal.endsWith(":")) 
					restVal = restVal.substring(0,restVal.length()-1);

				threshold = threshold+measure+":"+restVal+",";
			
			}// end of parent while loop

			if(threshold.endsWith(",")){
				threshold = threshold.substring(0,threshold.length()-1);
			}
			retValues.put(test,threshold);
		}else{
			retValues.put(test,value);
		}//end of else loop
	}// end of for loop
	return retValues;
}//end of the method


/**
 * Applies removeSQC to each '/' part and joins the parts again. When all three parts end up "-",
 * the result is "-1", the value parseSqc treats as unset. Example: "sqc/-/-" gives "-/-/-" and so
 * "-1"; "80&2*sqc/-/-" gives "80/-/-".
 */
private String parseSQC(String value){
	String sVal = "";
	String sValue = "";
	StringTokenizer valST = new StringTokenizer(value,"/");
	while(valST.hasMoreElements()){
		sVal = removeSQC(valST.nextToken());
		sValue = sValue+sVal+"/";
	}
	if(sValue.endsWith("/")) sValue = sValue.substring(0,sValue.length()-1);
	if(sValue.equals("-/-/-"))sValue = "-1";
	return sValue;
}

/**
 * A part with sqc but no '&' becomes "-". With '&', the text before the first '&' is kept,
 * whichever side holds sqc, so "2*sqc&80" gives "2*sqc".
 */
private String removeSQC(String value){
	// keep the part before '&' of a bound that carries sqc information
	if(value.indexOf("sqc") == -1)return value;
	String returnVal = "";
	int pos = value.indexOf("&");
	if(pos>-1){
		returnVal = value.substring(0,pos);
	}else{
		returnVal = "-";
	}
	return returnVal;
}
}
