/*
 * Reads and updates a database config file in INI form through IniFile, picking the agent or
 * manager config directory from the role given to the constructor. Getters read table lists,
 * partition dates, per-test field sizes and the manager version from the parsed copy held in
 * dbaseFilePtr. Each write method reopens the file for writing, edits and saves it, takes a new
 * time and size snapshot, then reloads it, so checkForUpdate does not report the class's own
 * writes as outside changes. checkForUpdate reloads only when the file's current time or size
 * differs from that snapshot.
 */
package com.eg;

import java.io.File;
import java.util.Hashtable;

/**
 * Handles configuration information stored in the database config file.
 * It can read and also write to it.
 */

public class EgDbaseInfo {

    /**
     * Parsed file that every getter reads; it is replaced on each write or reload and is null
     * after release until init runs.
     */
    private IniFile dbaseFilePtr;
    private File dbaseFile;
    /**
     * This and lastSize are the snapshot from the last load or write that checkForUpdate compares
     * against.
     */
    private long lastModifiedTime;
    private long lastSize;
    /**
     * Role from the constructor: "agent" selects the agent directory and java.io.File for time and
     * size; any other value selects the manager directory and IniFile's static helpers.
     */
    private String whoami;
    private String dbaseFileName;
    
    /**
     * Section names in the config file that the methods below read and write.
     */
    private static String defaultTablesSection = "DEF_TABLES";
    private static String dynamicTablesSection = "DYN_TABLES";
    private static String partitionTablesSection = "PARTITIONED_TABLES";
    private static String configTestFieldSizeSection = "CONFIG_TEST_FIELD_SIZE";
    private static String mgrDetailsSection = "MANAGER_DETAILS";

    public static void main(String args[]) {

	EgDbaseInfo eg = new EgDbaseInfo("manager");
	return;
    }

    public EgDbaseInfo(String who) {

	whoami = who;
	// The EgConfigInfo instance is not kept; it is created before its static directory fields are
	// read.
	EgConfigInfo info = new EgConfigInfo(who);
	if (who.equals("agent")) {
	    dbaseFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDbaseConfigFile);
	} else {
	    dbaseFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDbaseConfigFile);
	}
	dbaseFile = null;
	dbaseFile = new File(dbaseFileName);
	// The time and size snapshot is taken before the file is parsed.
	lastModifiedTime = lastModified();
	lastSize = lastSize();
	dbaseFilePtr = new IniFile(dbaseFileName, false);
    }

    /**
     * Same steps as the one-argument constructor, except that forWrite is passed to IniFile
     * instead of false.
     */
    public EgDbaseInfo(String who, boolean forWrite) {

	whoami = who;
	EgConfigInfo info = new EgConfigInfo(who);
	if (who.equals("agent")) {
	    dbaseFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egDbaseConfigFile);
	} else {
	    dbaseFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egDbaseConfigFile);
	}
	dbaseFile = null;
	dbaseFile = new File(dbaseFileName);
	lastModifiedTime = lastModified();
	lastSize = lastSize();
	dbaseFilePtr = new IniFile(dbaseFileName, forWrite);
    }
    
    public long lastModified() {

	long lastModified;

	if (whoami.equals("agent")) {
	    lastModified = dbaseFile.lastModified();
	} else {
	    lastModified = IniFile.getLastModified(dbaseFileName);
	}
	return lastModified;
    }

    public long lastSize() {

	long lastSize;

	if (whoami.equals("agent")) {
	    lastSize = dbaseFile.length();
	} else {
	    lastSize = IniFile.getLastSize(dbaseFileName);
	}
	return lastSize;
    }

    /**
     * Synchronized so that comparing, updating the snapshot and swapping dbaseFilePtr happen as
     * one step. Example: stored size 1200, file now 1250 with the same time, so both fields
     * update, the file is reparsed and the result is true.
     */
    synchronized public boolean checkForUpdate() {

	long lastModified;
	long lastSize;

	lastModified = lastModified();
	lastSize = lastSize();
	if (lastModified != lastModifiedTime || lastSize != this.lastSize) {
	    lastModifiedTime = lastModified;
	    this.lastSize = lastSize;
	    dbaseFilePtr = new IniFile(dbaseFileName);
	    return true;
	} else {
	    return false;
	}
    }
    
    /**
     * Getters fail until init, a write method or a reload sets the pointer again.
     */
    public void release() {

	if (dbaseFilePtr != null) {	
	    dbaseFilePtr = null;
	}
    }    
    
    public void init() {

	dbaseFilePtr = new IniFile(dbaseFileName, false);
    }

    /**
     * Returns the variable names of the DEF_TABLES section, or null when IniFile has none.
     */
    public String[] getDefaultTables() {
 
	String[] vals = dbaseFilePtr.getVariables(defaultTablesSection);
	if (vals == null) {
	    return null;
	}
	
	return vals;
    }

    public String[] getDynamicTables() {

	String[] vals = dbaseFilePtr.getVariables(dynamicTablesSection);
	if (vals == null) {
	    return null;
	}
	
	return vals;
    }
    
    public String[] getPartitionTables() {
	
	String[] vals = dbaseFilePtr.getVariables(partitionTablesSection);
	if (vals == null) {
	    return null;
	}
	
	return vals;
    }
    
    public void addDynamicTable(String itemName) {

	addDynamicTable(itemName, null);
    }

    /**
     * A null or blank dateStr leaves any existing PARTITIONED_TABLES entry for itemName as it is;
     * only the DYN_TABLES flag is written.
     */
    public void addDynamicTable(String itemName, String dateStr) {

	dbaseFilePtr = new IniFile(dbaseFileName, true);
	dbaseFilePtr.setValue(dynamicTablesSection, itemName, "true");
	
	if (dateStr != null && dateStr.trim().length() != 0) {
	    dbaseFilePtr.setValue(partitionTablesSection, itemName, dateStr);
	}
	
	dbaseFilePtr.saveFile();
	dbaseFile = null;
	dbaseFile = new File(dbaseFileName);
	// Refreshing the snapshot after saving stops the next checkForUpdate from treating this write
	// as a change.
	lastModifiedTime = lastModified();
	lastSize = lastSize();
	dbaseFilePtr = new IniFile(dbaseFileName);
    }
    
    public void updatePartitionedDate(String itemName, String value) {
	
	dbaseFilePtr = new IniFile(dbaseFileName, true);
	
	// The old entry is deleted before the new value is set.
	dbaseFilePtr.deleteValue(partitionTablesSection, itemName);
	dbaseFilePtr.setValue(partitionTablesSection, itemName, value);
	
	dbaseFilePtr.saveFile();
	
	dbaseFile = null;
	dbaseFile = new File(dbaseFileName);
	lastModifiedTime = lastModified();
	lastSize = lastSize();
	dbaseFilePtr = new IniFile(dbaseFileName);
    }
    
    public void removeDynamicTable(String itemName) {

	dbaseFilePtr = new IniFile(dbaseFileName, true);
	dbaseFilePtr.deleteValue(dynamicTablesSection, itemName);
	dbaseFilePtr.saveFile();
	dbaseFile = null;
	dbaseFile = new File(dbaseFileName);
	lastModifiedTime = lastModified();
	lastSize = lastSize();
	dbaseFilePtr = new IniFile(dbaseFileName);
    }
    
    public void removePartitionEntry(String itemName) {
	
	dbaseFilePtr = new IniFile(dbaseFileName, true);
	dbaseFilePtr.deleteValue(partitionTablesSection, itemName);
	dbaseFilePtr.saveFile();
	dbaseFile = null;
	dbaseFile = new File(dbaseFileName);
	lastModifiedTime = lastModified();
	lastSize = lastSize();
	dbaseFilePtr = new IniFile(dbaseFileName);
    }
    
    /**
     * A blank stored date is returned as null, the same as a missing one.
     */
    public String getPartitionedDate(String itemName) {
	
	String date = dbaseFilePtr.getValue(partitionTablesSection, itemName);
	
	if (date == null || date.trim().length() == 0) {
	    return null;
	}

	return date;
    }

    /**
     * A missing or blank entry falls back to the "Default" entry. Any value parseInt rejects gives
     * 512, including a missing Default, since parseInt(null) throws NumberFormatException, and a
     * padded value such as " 256", because parseInt does not trim.
     */
    public int getConfigTestFieldSize(String testName) {

	String size = dbaseFilePtr.getValue(configTestFieldSizeSection, testName);
	if (size == null || size.trim().length() == 0) {
	    /* test does not exist, get the default entry */ 
	    size = dbaseFilePtr.getValue(configTestFieldSizeSection, "Default");
	}

	int integerSize;
	try {
	    integerSize = Integer.parseInt(size);
	} catch (NumberFormatException e) {
	    System.out.println("[EgDbaseInfo]Invalid config test field size entry for " + testName);
	    integerSize = 512;
	}

	return integerSize;
    }

    /**
     * Maps each test name in the section to its Integer size, skipping blank or non-numeric
     * values. Returns null only when the section has no variables.
     */
    public Hashtable getConfigTestFieldSize() {

	String sizeStr;
	Hashtable sizes;

	String[] testNames = dbaseFilePtr.getVariables(configTestFieldSizeSection);
	if (testNames == null) {
	    return null;
	}

	int num = testNames.length;
	sizes = new Hashtable();
	
	for (int i = 0; i < num; i++) {
	    sizeStr = dbaseFilePtr.getValue(configTestFieldSizeSection, testNames[i]);
	    if (sizeStr == null || sizeStr.trim().length() <= 0) {
		continue;
	    }

	    try {
		Integer intSize = new Integer(sizeStr);
		sizes.put(testNames[i], intSize);
	    } catch (Exception e) { 
	    }
	}

	return sizes;
    }
    
    /**
     * Any non-empty value counts as present, not only "true".
     */
    public boolean isTableExistInDB(String itemName) {

	String value = dbaseFilePtr.getValue(dynamicTablesSection, itemName);

	if (value == null || value.length() == 0) {
	    return false;
	}

	return true;
    }

    /**
     * Returns an empty string rather than null when the entry is missing or empty.
     */
    public String getManagerVersion() {

	String value = dbaseFilePtr.getValue(mgrDetailsSection, "ManagerVersion");
        if (value == null || value.length() == 0) {
            return "";
        }
        return value;
    }
}
