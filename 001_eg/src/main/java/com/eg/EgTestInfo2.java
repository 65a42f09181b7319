/*
 * Keeps one test-info file, named by getTestInfoFile for the first entity passed in, in static
 * fields shared by every instance and guarded by a lock on defaultInfo. The first constructor
 * loads it, and checkForUpdate reloads it when its time or size changes. getInfoForTest calls
 * checkForUpdate, then scans a section for disabled items matching a test, data duration and host,
 * returning them prefixed with '+' and without duplicates.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;

public class EgTestInfo2 extends EgConfigInfo {
	/**
	 * Stays null until a constructor has loaded the file, then records which entity was used.
	 */
	private static String entity = null;
	
	private static String testInfoFileName;
	private static File testInfoFile;
	private static IniFile testInfoFilePtr;
	/**
	 * lastModifiedTime and lastSize start at 0, so the first checkForUpdate on an existing file
	 * with a nonzero time or size reloads it.
	 */
	private static long lastModifiedTime;
	private static long lastSize;
	public static String[] egSubjects = {"Disable_DD", "Disable_Specific_DD"};
	private static String[] disabledTests = null;
	private static String specificDisabledSubject 
							= new String("Disable_Specific_DD");
	/**
	 * Built with new String, so the lock object is distinct from the interned literal.
	 */
	public static String defaultInfo 
							= new String("eG_Disable_All");
	
	/**
	 * Loads the test info, and if necessary cache is updated.
	 * cache is updated only once!
	 */
	public EgTestInfo2(String testInfoEntity) {
		// Later constructors ignore their argument; the file of the first entity stays in use.
		if (entity == null) {
			synchronized(defaultInfo) {
				if (entity == null) {
					testInfoFileName = getTestInfoFile(testInfoEntity);
					testInfoFile = new File(testInfoFileName);
					testInfoFilePtr = new IniFile(testInfoFileName);
					disabledTests = testInfoFilePtr.getVariables(egSubjects[0]);
					entity = testInfoEntity;
				}
			}
		}
	}
	
	public void load() {
		if(testInfoFilePtr == null) {
			synchronized(defaultInfo) {
				if(testInfoFilePtr == null) {
					testInfoFilePtr = new IniFile(testInfoFileName);
				}
			}
		}
	}
	public void release()  {
		//no need for implementation
	}
	
	public long lastModified() {
		return(testInfoFile.lastModified());
	}
	
	public boolean checkForUpdate() {
		// A missing file returns false and keeps the cached data.
		if(!testInfoFile.exists())
			return(false);
		long modifiedTime = testInfoFile.lastModified();
		long filesize = testInfoFile.length();
		
		if( (modifiedTime != lastModifiedTime) 
					|| (filesize != lastSize)) {
			// Time and size are read again under the lock, so for one change only the first thread
			// to enter reloads.
			synchronized(defaultInfo) {
				modifiedTime = testInfoFile.lastModified();
				filesize = testInfoFile.length();
				
				if((modifiedTime == lastModifiedTime) 
							&& (filesize == lastSize))
					return(false);
				
				lastModifiedTime = testInfoFile.lastModified();
				lastSize = testInfoFile.length();
				testInfoFilePtr = new IniFile(testInfoFileName);
				disabledTests = testInfoFilePtr.getVariables(egSubjects[0]);
				return(true);
			}
		}
		return(false);
	}
	
	/**
	 * Section entries are read as "duration:host:test#item". For example testname "Cpu:x",
	 * duration "5", host "h1" and entry "5:h1:Cpu#disk1" give "+disk1". Returns null when the
	 * section is absent or empty, and an empty list when testname has no colon.
	 */
	public ArrayList getInfoForTest(String testname 
				, String dataduration, String host,String egSubject) {
		ArrayList returnList = new ArrayList();
		int	   colonPos = testname.indexOf(':');
		if (colonPos < 0) return (returnList);
		
		String   full_name = testname;
		String testName = testname.substring(0,colonPos);
		String previousTestName = null;
		String previousDataDuration = null;
		String previousHostName = null;
		String disabledItem = null;
		String previousTestItem = null;
		int	   poundPos = -1;
		checkForUpdate();
		String[] infos = null;
		synchronized(defaultInfo) {
			infos = testInfoFilePtr.getVariables(egSubject);
		}
		if(infos != null && infos.length != 0) {
			
			for(int i = 0; i < infos.length; i++) {
				colonPos = infos[i].indexOf(':');
				if(colonPos >=0) {
					previousTestName = infos[i].substring(0,colonPos);
					previousTestItem = infos[i].substring(colonPos+1);
					colonPos = previousTestItem.indexOf(':');
					if(colonPos >=0) {
						previousHostName = previousTestItem.substring(0,colonPos);
						// An empty host field matches any host.
						if((previousHostName != null) 
									&& (previousHostName.length() != 0)
									&& (!(previousHostName.equals(host))))
							continue;
						previousTestItem = previousTestItem.substring(colonPos+1);
					} else {
						// Entries with only one colon are skipped.
						continue;
					}
					disabledItem = previousTestItem;
					poundPos = previousTestItem.indexOf('#');
					if(poundPos >= 0) {
						previousTestItem = previousTestItem.substring(0,poundPos);
					
						if(previousTestName.equals(dataduration)) {
							// The test part may equal either the full testname or only its part
							// before the colon.
							if((previousTestItem.equals(full_name))
									|| (previousTestItem.equals(testName))) {
								//found previous test
								disabledItem = disabledItem.substring(poundPos+1);
								// An empty item after '#' adds nothing.
								if((disabledItem != null) 
											&& (disabledItem.length() != 0)) {
									referToInsertDisabledItem(returnList,disabledItem);
								}
							}	
						}
					}
				}
			}
		} else {
			return(null);
		}
		return(returnList);
	}
	
	private void referToInsertDisabledItem(ArrayList arrList,String inputStr) {
		// The '+' prefix is added before the duplicate check, so duplicates are compared in
		// prefixed form.
		inputStr = "+"+inputStr;
		if(arrList.indexOf(inputStr) < 0)
			arrList.add(inputStr);
	}
}
