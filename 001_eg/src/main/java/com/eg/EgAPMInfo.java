package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides API to access sections of eg_apm.ini
 **/
public class EgAPMInfo {


  public static String apmTestsSection = "APM_TESTS";
  public static String apmTypesSection = "APM_TEST_TYPE";
  public static String apmTestTablesSection = "ALL_TEST_TABLES";
  public static String relatedExternalTables="RELATED_EXTERNAL_TABLES";
  public static String apmTestColumnMappingSection ="TABLE_COLUMN_MAPPING";
  public static String apmPointCutSection="POINTCUT_NAMES";
	public static String apmPointCutImageSection="POINTCUT_IMAGENAMES";
	public static String apmChildPointcutTimeChangeSection="CHILDPOINTCUT_TIME_MAPPING";
	public static String apmChildPointcutCountChangeSection="CHILDPOINTCUT_COUNT_MAPPING";
  private static IniFile apmFilePtr; // pointer to a eg_apm.ini file
  private static File apmFile = null; 
  private static String apmFileName = null; // eg_apm.ini file name and path
  private static long lastModifiedTime;
  private static long lastSize;
  private static Vector apmTests = new Vector(); // contains all the apm test names
  private static HashMap apmTestHash= new HashMap();
  private static boolean apmType = false;

  public static void main(String args[]) {
		  EgAPMInfo ptr = new EgAPMInfo("manager");
  }
 
  public EgAPMInfo(String manager) {
    	if (apmFileName == null) {
    		// Double-checked setup so the file name and contents are loaded once per JVM; every
    		// access to the shared state locks on this same static string.
    		synchronized (apmTestsSection) {   // sync (apmTestsSection)
    			if (apmFileName == null) {  
    				if(manager.equals("agent"))
    					apmFileName = EgConfigInfo.egAgentConfigDir + "eg_apm.ini";
    				else
    					apmFileName =  EgConfigInfo.egMgrConfigDir + "eg_apm.ini";
    				
      			// Remembers modification time and size so checkForUpdate can tell when the file
      			// changed.
      			lastModifiedTime = lastModified();
      			lastSize = lastSize();
    				apmFilePtr = new IniFile(apmFileName, false);
    				apmTests();
    				apmTestHash.clear();
    			}
    		} // end of sync (apmTestsSection)
			}
  }
  
  /**
	 * Checks if eg_apm.ini file is modified. If modified, eg_apm.ini file
	 * is read again.
	 * @return true, if there is change in eg_apm.ini file. Else, false. 
	 */
	public boolean checkForUpdate() {
		// Cheap unlocked check first, then rechecked under the lock so only one thread reloads.
		long tmpLastModifiedTime = lastModified();
		long tmpLastSize = lastSize();
		// do nothing if the files are not changed
		if(tmpLastModifiedTime == lastModifiedTime && tmpLastSize == lastSize) {
      		return false;
		}
		synchronized (apmTestsSection) { // sync (apmTestsSection)
			tmpLastModifiedTime = lastModified();
			tmpLastSize = lastSize();
			if(tmpLastModifiedTime == lastModifiedTime && tmpLastSize == lastSize){
      			return false;
			} else { // modified. now reload the file
				lastModifiedTime = tmpLastModifiedTime;
				lastSize = tmpLastSize;
				apmFilePtr = new IniFile(apmFileName, false);
				apmTests();
        // The cached per-test answers are cleared so they follow the reloaded test list.
        apmTestHash.clear();
     			return true;
      		}
      } // end of sync (apmTestsSection)
  }
  
 /**
  * This method stores all the apm test names read from eg_apm.ini to a vector 	
  * @return the vector of apm test names
  */
  private Vector apmTests() {
    apmTests.clear();
    //read all the variables of "APM_TESTS" section in the ini file
    String[] allTests = apmFilePtr.getVariables(apmTestsSection);
    if(allTests == null)
      return apmTests;
    for(int i=0; i<allTests.length; i++)
      apmTests.add(allTests[i]);
    return apmTests;
  }
  
  /**
   * This method checks whether the given test is an APM test
   * @param test
   * @return true if apm test otherwise false
   */
  public boolean isAPMTest(String test) {

  	// May reload the file before the cache is consulted, so a cached answer never outlives a file
  	// change.
  	checkForUpdate();
  	Boolean valueFrmHash = (Boolean)apmTestHash.get(test);
    if(valueFrmHash != null)
    {
    	return valueFrmHash.booleanValue();
    }		
    // apmTests is created at class load and only cleared, so this check never succeeds.
    if(apmTests == null) 
      return false;
    synchronized (apmTestsSection) { // sync (apmTestsSection)
    	if(apmTests.contains(test)) {
    		apmTestHash.put(test,new Boolean(true));
    		return true;
      }
    	else
    	{
    		apmTestHash.put(test,new Boolean(false));	
    		return false;
    	}
    } // end of sync (apmTestsSection)
  }
  
  /**
   * This method returns the apm type for the given apm test name
   * @param test
   * @return (Java, PHP etc)
   */
  public String getAPMType(String test) {
    
    String value = "";
    synchronized (apmTestsSection) { // sync (apmTestsSection)
    	value = apmFilePtr.getValue(apmTypesSection, test);
        return value;
    } // end of sync (apmTestsSection)
  }
  
  public boolean isPointCutInIni(String pointCutName, String testName)
  {
	  boolean b = false;
	  StringTokenizer st;
	  String str = "";
	  synchronized (apmTestsSection) { // sync (apmTestsSection)
		  str = apmFilePtr.getValue(apmPointCutSection,pointCutName);					
	  }
	  // The value is a comma-separated list of test names matched without regard to case.
	  st = new StringTokenizer(str,",");
	  StringBuffer sb = new StringBuffer();
	  while(st.hasMoreTokens())
	  {
		  if(st.nextToken().equalsIgnoreCase(testName))
			  b = true;
	  }
	  return b;
  }
  
  public String changeChildPointcutCount(String value1)
  {
  	String value = "";
  	if(value1 == null)
  		return value;
  	// Keys in the child pointcut, image and column mapping sections are looked up in upper case.
  	value1 = value1.toUpperCase();
  	synchronized(apmTestsSection){
  		value = apmFilePtr.getValue(apmChildPointcutCountChangeSection,value1);
  	}
  	return value;
  }
  public String changeChildPointcutTime(String value1)
  {
  	String value = "";
  	if(value1 == null)
  		return value;
  	value1 = value1.toUpperCase();
  	synchronized(apmTestsSection){
  		value = apmFilePtr.getValue(apmChildPointcutTimeChangeSection,value1);
  	}
  	return value;
  }
  
  public String getPointCutImageName(String value1)
  {
  	String value = "";
  	if(value1 == null)
  		return value;
  	value1 = value1.toUpperCase();
  	synchronized(apmTestsSection){
  		value = apmFilePtr.getValue(apmPointCutImageSection,value1);
  	}
  	return value;
  }
  public String getAPMTestTables() {
    
    String value = "";
    synchronized (apmTestsSection) { // sync (apmTestsSection)
    	value = apmFilePtr.getValue(apmTestTablesSection, "TABLES");
        return value;
    } // end of sync (apmTestsSection)
  }

    
    /**
     * This method returns boolean apm type for the given apm test name
   * @param test
   * @return (Java(true), PHP etc)
   */
  public boolean isAPMTypeJava(String test) {
    
    // The answer is worked out for each call; a test with no type entry is not Java.
    return "Java".equalsIgnoreCase(getAPMType(test));
  }
  public long lastModified() {
      return IniFile.getLastModified(apmFileName);
  }
  public long lastSize() {
      return IniFile.getLastSize(apmFileName);
  }

  
  /**
   * Unlike StringTokenizer this keeps empty fields, so "a,,b" gives "a", "", "b"; null or empty
   * input gives null.
   */
  private ArrayList myTokenizer(String str, char seperator)
	{
  	if(str == null || str.length() == 0)
  		return null;
  	ArrayList al = new ArrayList();
  	String token = null;
  	int beginIndex = 0;
  	int endIndex = str.indexOf(seperator);
  	while(endIndex >= 0)
  	{
  		token =str.substring(beginIndex, endIndex);
  		al.add(token);
  		beginIndex = endIndex + 1;
  		endIndex = str.indexOf(seperator,beginIndex);
  	}
  	
		token =str.substring(beginIndex);
		al.add(token);
		return al;
	}

  
  public ArrayList getRelatedExternalTables(String apmTest)
  {
	  String str = "";
	  ArrayList tokens = null;
	  synchronized (apmTestsSection) { // sync (apmTestsSection)
		  str = apmFilePtr.getValue(relatedExternalTables,apmTest);					
	  }
	  // Returns null, not an empty list, when the test has no entry.
	  if(str != null && str.length() > 0)
		  tokens = myTokenizer(str,',');
	  return tokens;
  }

    public ArrayList getAllApmTests()
    {
    ArrayList al = new ArrayList();
    String str = null;
    String[] allTests=null;
    synchronized (apmTestsSection) { // sync (apmTestsSection)
    	allTests = apmFilePtr.getVariables(apmTestsSection);
    } // end of sync (apmTestsSection)
    if(allTests != null && allTests.length > 0)
    {
    	for(int i=0;i<allTests.length;i++)
    	{
    		al.add(allTests[i]);
    	}
    }
    return al;
    
    }
    
    
    public String getColumnNameForTest(String dataTest) {
		
		String value = "";
	if(dataTest == null)
		return value;
		 dataTest = dataTest.toUpperCase();
	    synchronized (apmTestsSection) { // sync (apmTestsSection)
	    	value = apmFilePtr.getValue(apmTestColumnMappingSection,dataTest);
	        return value;
	    } // end of sync (apmTestsSection)
	}

}

// end of class EgAPMInfo.java
