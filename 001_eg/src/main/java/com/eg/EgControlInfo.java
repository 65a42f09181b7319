/*
 * Wraps one INI-style control file, chosen per entity, and answers which names (IP addresses and
 * host names) are under control, what settings and commands are stored for them, and which
 * defaults apply. Reads go through controlFilePtr, an in-memory IniFile snapshot guarded by the
 * CurrentControls string object. Many readers first call checkForUpdate, which compares the file's
 * modification time and size with the last seen values and, when either differs, reloads the
 * snapshot and empties agentControlMap. Writes take a separate IniFile from
 * EgConfigFilesSync.getInstance, change and save it, release it, and then replace the snapshot
 * under the lock. Most name lookups expand a colon-separated name through getAllNamesOf and try an
 * exact-case match before a case-insensitive one.
 */
package com.eg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class provides an interface to the control info configuration settings
 * and methods for reading, and writing values.
 * @see IniFile
 */
public class EgControlInfo {
    
    /**
     * Parsed snapshot of the control file, replaced as a whole after each write or detected change
     * rather than edited in place; every read and replacement of it in this class happens while
     * holding the CurrentControls lock.
     */
    IniFile controlFilePtr;
    private String controlFileName;
    private File controlFile;
    /**
     * Serves two roles: the name of the section mapping names to true/false control flags, and the
     * monitor for every synchronized block here. new String gives each instance its own lock
     * object instead of the shared interned literal.
     */
    private String CurrentControls = new String("CURRENT_CONTROLS");
    /**
     * Section holding instance-wide defaults, read by the IdlePeriod, ControlFrequency,
     * AllowRemoteControlWithoutLicense and TimeOut accessors.
     */
    private String ControlDefaults = new String("CONTROL_DEFAULTS");
    /**
     * Section mapping names to a setting name, read by getControlSettings and written by
     * setControlSettings.
     */
    private String ControlSettings = new String("CONTROL_SETTINGS");
    private static String saveString = new String("saveString");
    private String remoteSystemName;
    private String entity;
    /**
     * Modification time and size seen at the last load; checkForUpdate treats a change in either
     * one as a new version of the file.
     */
    private long lastModifiedTime;
    private long lastSize;
    
    // Caches the result of informAgent per name until the control file changes
    Hashtable agentControlMap = new Hashtable();
    
    /**
     * Builds an instance for the manager entity, which loads that entity's control file and
     * records its time and size; nothing else is done with it.
     */
    public static void main(String[] args){
        new EgControlInfo("manager");
    }
    
    /*   ***********************************************************
     *   Name: EgControlInfo()
     *   Description:  Loads the control file configured for the given entity
     *
     *	 Input Parameters: entity
     *   Output Parameters:
     *  ***********************************************************
     */
    public EgControlInfo(String entity) {
        // The entity decides both which control file EgConfigInfo returns and, in lastModified and
        // lastSize, whether the file is measured directly or through IniFile's static helpers, so
        // it must be set before those calls.
        this.entity = entity;
        controlFileName = new EgConfigInfo(entity).getControlFile(entity);
        String controlInfoLocation = null;
        controlFilePtr = new IniFile(controlFileName);
        controlFile = new File(controlFileName);
        
        // Recording the baseline here means the first checkForUpdate returns false unless the file
        // changed after construction.
        lastModifiedTime = lastModified();
        lastSize = lastSize();
    }
    
    public boolean informAgent(String name)
    {
        if(agentControlMap.containsKey(name)) {
            Boolean hasControlObj = (Boolean)agentControlMap.get(name);
            if(hasControlObj != null) return hasControlObj.booleanValue();
        }
        String currentControl = "";
        ArrayList allNames  = getAllNamesOf(name);
        int size = allNames.size();
        for(int i = 0;i<size;i++) {
            currentControl = getCurrentControl((String)allNames.get(i));
            if (currentControl != null) {
                if (currentControl.equalsIgnoreCase("true")) {
                    agentControlMap.put(name, new Boolean(true));
                    return true;
                }
            }
        }
        // A negative answer is cached as well, so later calls for the same name skip the file
        // lookups until the map is cleared.
        agentControlMap.put(name, new Boolean(false));
        return false;
    }
    
    /**
     * Agent entities stat the file with java.io.File; every other entity delegates to
     * IniFile.getLastModified with the file name.
     */
    public long lastModified() {
        if(entity.equalsIgnoreCase("agent"))
            return controlFile.lastModified();
        else
            return IniFile.getLastModified(controlFileName);
    }
    
    /**
     * Same split as lastModified: File.length for agent entities, IniFile.getLastSize for all
     * others.
     */
    public long lastSize() {
        if(entity.equalsIgnoreCase("agent"))
            return controlFile.length();
        else
            return IniFile.getLastSize(controlFileName);
    }
    
    /**
     * Returns true only when this call reloaded the snapshot. The first comparison runs without
     * the lock, so the common unchanged case takes no lock. The values are read again inside the
     * lock because another thread may have reloaded in between; without the recheck both threads
     * would reload and clear the cache.
     */
    public boolean checkForUpdate() {
        long newLastModifiedTime;
        long newLastSize;
        newLastModifiedTime = this.lastModified();
        newLastSize = this.lastSize();
        
        if(newLastModifiedTime == lastModifiedTime && lastSize == newLastSize)
            return false;
        
        synchronized (CurrentControls){
            newLastModifiedTime = lastModified();
            newLastSize = lastSize();
            if(newLastModifiedTime == lastModifiedTime && lastSize == newLastSize)
                return false;
            else {
                // Advancing the baseline inside the lock means a caller waiting on it will find
                // matching values and return false instead of reloading a second time.
                lastModifiedTime = newLastModifiedTime;
                lastSize = newLastSize;
                controlFilePtr = new IniFile(controlFileName);
                //The control values have changed, so empty out the entire
                //cache. Later requests will reinstate the entries
                //for required names
                
                agentControlMap.clear();
                return true;
            }
        }
    }
    
    /*   ***********************************************************
     *   Name: getSubjects()
     *   Description: This method returns an array of unique strings representing the Sections in the control settings file.
     *   	This method essentially enumerates the device names that the application has control settings
     * 		information stored for.
     *	 Input Parameters:
     *   Output Parameters: Returned is an array of unique strings with each string representing the Sections in
     *   	the control settings file.
     *  ***********************************************************
     */
    public String[] getSubjects(String nullString){
        // The parameter is not read and no update check is made, so the section names come from
        // the snapshot as last loaded.
        String subjects[] = null;
        synchronized(CurrentControls) {
            subjects = controlFilePtr.getSubjects();
        }
        return subjects;
    }
    
    /*
     *   Name: setValue()
     *   Description: Sets the value of a variable in a section and saves the control file.
     *	 Input Parameters: section, item, value
     *   Output Parameters:
     *  ***********************************************************
     */
    public void setValue(String section,String item, String value){
        // Writes go through the shared instance from EgConfigFilesSync, not controlFilePtr;
        // getInstance and releaseInstance bracket the edit and the save.
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        localPtr.setValue(section, item, value);
        localPtr.saveFile();
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized (CurrentControls) {
            // Reloading from disk after the save lets later reads see the new value at once.
            // lastModifiedTime and lastSize are left unchanged, so if the save altered the file's
            // time or size, the next checkForUpdate reloads again and clears agentControlMap.
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    /*  ***********************************************************
     *   Name: getValue()
     *   Description: This method returns the value of a variable in a section of the control settings file.
     *
     *	 Input Parameters:
     *   Output Parameters:
     *  ***********************************************************
     */
    public String getValue(String section,String item){
        // The update check first picks up a newer file whose time or size changed, so the value is
        // not read from a stale snapshot.
        checkForUpdate();
        String retValue;
        synchronized (CurrentControls) {
            retValue = controlFilePtr.getValue(section,item);
        }
        return retValue;
    }
    
    /*Deletes the value from the file*/
    public void deleteValue(String section, String item){
        // Same write sequence as setValue: edit and save the shared instance, release it, then
        // reload the snapshot.
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        localPtr.deleteValue(section,item);
        localPtr.saveFile();
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized (CurrentControls){
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    /*   ***********************************************************
     *   Name: getVariables()
     *   Description: This method returns an array of unique strings representing the Variables  in a section.
     *	 Input Parameters:
     *   Output Parameters:
     *  ***********************************************************
     */
    public String[] getVariables(String section){
        // The result can be null, which callers such as getCurrentControl and getCommands test for
        // before indexing into it.
        checkForUpdate();
        String retValue[];
        synchronized (CurrentControls) {
            retValue = controlFilePtr.getVariables(section);
        }
        return retValue;
    }
    
    /**
     * IdlePeriod is returned as the raw string stored under CONTROL_DEFAULTS; any parsing is left
     * to the caller.
     */
    public String getDefaultIdlePeriod(){
        checkForUpdate();
        String retValue;
        synchronized (CurrentControls) {
            retValue = controlFilePtr.getValue(ControlDefaults,"IdlePeriod");
        }
        return retValue;
    }
    
    /**
     * Saved immediately, so other instances see the new default once their own checkForUpdate
     * notices the changed file.
     */
    public void setDefaultIdlePeriod(String idlePeriod){
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        localPtr.setValue(ControlDefaults,"IdlePeriod", idlePeriod);
        localPtr.saveFile();
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized (CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    /**
     * ControlFrequency is returned as stored text after the update check, like the idle period.
     */
    public String getDefaultControlFrequency(){
        checkForUpdate();
        String retValue;
        synchronized (CurrentControls) {
            retValue = controlFilePtr.getValue(ControlDefaults,"ControlFrequency");
        }
        return retValue;
    }
    
    public void setDefaultControlFrequency(String frequency){
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        localPtr.setValue(ControlDefaults,"ControlFrequency", frequency);
        localPtr.saveFile();
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized (CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    /**
     * informAgent calls this form once per derived name, so those lookups make no checks of the
     * file's time or size.
     */
    public String getCurrentControl(String name){
        return getCurrentControl(name,false);
    }
    
    /**
     * Looks up one name in CURRENT_CONTROLS. A value under the exact key that is true or false,
     * ignoring case and surrounding spaces, is returned untrimmed. Otherwise the section's
     * variables are scanned and the value of the first one whose name equals name ignoring case is
     * returned. Returns null when the section has no variables or nothing matches. Example: an
     * entry Web1=true answers a lookup for web1 with "true" through the scan.
     */
    public String getCurrentControl(String name, boolean doCheckUpdate){
        
        if(doCheckUpdate)
            checkForUpdate();
        String retValue = null;
        synchronized (CurrentControls) {
            //A direct true/false value under the exact name is returned as is
            retValue = controlFilePtr.getValue(CurrentControls,name);
            // A non-boolean value under the exact key is not returned here; control falls through
            // to the scan below.
            if (retValue != null && (retValue.trim().equalsIgnoreCase("true") || retValue.trim().equalsIgnoreCase("false"))) {
                return retValue;
            }
            String items[] = controlFilePtr.getVariables(CurrentControls);
            //Get the variable and its value for the given IP address
            if (items == null || items.length <= 0)
                return null;
            for (int i = 0; i < items.length; i++) {
                String tempName = items[i];
                if(tempName.equalsIgnoreCase(name)) {
                    retValue = controlFilePtr.getValue(CurrentControls,items[i]);
                    return retValue;
                }
            }
            return null;
        }
    }
    
    /**
     * Removes every CURRENT_CONTROLS key equal to a derived name in exact case; only if none
     * matched is a second, case-insensitive pass made, so keys differing only in case survive
     * whenever an exact key exists. The file is saved only when something was removed, but the
     * snapshot is reloaded in every case.
     */
    public void deleteCurrentControl(String name){
        ArrayList allNames  = getAllNamesOf(name);
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        boolean flag = false;
        String[] items = localPtr.getVariables(CurrentControls);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                // ArrayList.contains compares with equals, so this first pass is case-sensitive.
                if(allNames.contains(items[i])) {
                    localPtr.deleteValue(CurrentControls,items[i]);
                    flag = true;
                }
            }
            if(flag) {
                localPtr.saveFile();
            }
            else if (items != null && allNames != null) {
                for (int i = 0; i < items.length; i++) {
                    String tempName = items[i];
                    for (int j = 0; j < allNames.size(); j++) {
                        if(tempName.equalsIgnoreCase((String)allNames.get(j))) {
                            localPtr.deleteValue(CurrentControls,items[i]);
                            flag = true;
                        }
                    }
                }
                if(flag) {
                    localPtr.saveFile();
                }
            }
        }
        // The shared instance is handed back whether or not the section had any variables.
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized(CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    public void setCurrentControl(String name,String status){
        ArrayList allNames  = getAllNamesOf(name);
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        boolean flag = false;
        String[] items = localPtr.getVariables(CurrentControls);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if(allNames.contains(items[i])) {
                    localPtr.setValue(CurrentControls, items[i], status);
                    flag = true;
                }
            }
            if(flag) {
                localPtr.saveFile();
            }
            else if (items != null && allNames != null) {
                for (int i = 0; i < items.length; i++) {
                    String tempName = items[i];
                    for (int j = 0; j < allNames.size(); j++) {
                        if(tempName.equalsIgnoreCase((String)allNames.get(j))) {
                            localPtr.setValue(CurrentControls, items[i], status);
                            flag = true;
                        }
                    }
                }
                if(flag) {
                    localPtr.saveFile();
                }
            }
        }
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized(CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    public String getControlSettings(String name) {
        checkForUpdate();
        ArrayList allNames  = null;
        
        allNames = getAllNamesOf(name);
        
        String retValue = null;
        
        synchronized (CurrentControls) {
            
            String items[] = controlFilePtr.getVariables(ControlSettings);
            
            //Get the variable and its value for the given IP address
            if (items == null) {
                return null;
            }
            else {
                for(int j=0;j<items.length;j++) {
                    if(allNames.contains(items[j])) {
                        retValue = controlFilePtr.getValue(ControlSettings,items[j]);
                        return items[j] + ":" + retValue;
                    }
                }
                for (int j = 0; j < items.length; j++) {
                    String tempName = items[j];
                    for (int i = 0; i < allNames.size(); i++) {
                        if(tempName.equalsIgnoreCase((String)allNames.get(i))) {
                            retValue = controlFilePtr.getValue(ControlSettings,items[j]);
                            return items[j] + ":" + retValue;
                        }
                    }
                }
            }
            return null;
        }
    }
    
    
    /**
     * Same two-pass, update-only scheme as setCurrentControl, applied to CONTROL_SETTINGS:
     * settingName replaces the value of each matching key, and no entry is created for a name that
     * has none.
     */
    public void setControlSettings(String name,String settingName){
        ArrayList allNames  = null;
        
        allNames = getAllNamesOf(name);
        
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        boolean flag = false;
        String[] items = localPtr.getVariables(ControlSettings);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if(allNames.contains(items[i])) {
                    localPtr.setValue(ControlSettings, items[i], settingName);
                    flag = true;
                }
            }
            if(flag) {
                localPtr.saveFile();
            }
            else if (items != null && allNames != null) {
                for (int i = 0; i < items.length; i++) {
                    String tempName = items[i];
                    for (int j = 0; j < allNames.size(); j++) {
                        if(tempName.equalsIgnoreCase((String)allNames.get(j))) {
                            localPtr.setValue(ControlSettings, items[i], settingName);
                            flag = true;
                        }
                    }
                }
                if(flag) {
                    localPtr.saveFile();
                }
            }
        }
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized(CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    // This method returns a vector containing the subject name, followed by the command and its value.
    
    public Vector getCommands(String name) {
        // Finds a section whose name matches a derived name and returns a three-element Vector
        // holding the section name, its first variable and that variable's value; returns null
        // when nothing matches. Sections with no variables are skipped.
        checkForUpdate();
        Vector retVector = new Vector(3);
        Vector foundVector = new Vector();
        Vector localV = new Vector();
        
        ArrayList allNames  = null;
        allNames = getAllNamesOf(name);
        
        String[] items = null;
        
        synchronized (CurrentControls) {
            items = controlFilePtr.getSubjects();
        }
        
        if (items != null) {
            // Visit the subjects in random order
            List chooseList = new ArrayList();
            for(int i=0 ; i<items.length ; i++) {
                chooseList.add(new Integer(i));
            }
            // Visiting section indexes in shuffled order means that when several sections match,
            // the one returned can vary between calls; both passes reuse the same order.
            Collections.shuffle(chooseList);
            
            for(int i=0;i<items.length;i++) {
                int index = ((Integer)chooseList.get(i)).intValue();
                String tempName = items[index];
                // Exact-case pass; the case-insensitive pass below runs only if this one returns
                // nothing.
                if(allNames.contains(tempName)) {
                    synchronized (CurrentControls) {
                        String[] inner = controlFilePtr.getVariables(items[index]);
                        if(inner == null) continue;
                        retVector.add(items[index]);
                        // Only the first variable that getVariables lists is reported, even when
                        // the section holds several.
                        retVector.add(inner[0]);
                        retVector.add(controlFilePtr.getValue(items[index], inner[0]));
                    }
                    
                    return retVector;
                }
            }
            //If we don't find a match for an IP in the allNames list then loop
            //through the entire subject list again and this time compare each
            //subject with each name in the allNames list and see if we get a match:
            for(int i=0;i<items.length;i++) {
                int index = ((Integer)chooseList.get(i)).intValue();
                for(int k=0;k<allNames.size();k++) {
                    String tempName = (String)allNames.get(k);
                    if(items[index].equalsIgnoreCase(tempName)) {
                        synchronized (CurrentControls) {
                            String[] inner = controlFilePtr.getVariables(items[index]);
                            if(inner == null)
                                continue;
                            retVector.add(items[index]);
                            retVector.add(inner[0]);
                            retVector.add(controlFilePtr.getValue(items[index], inner[0]));
                        }
                        return retVector;
                    }
                }
            }
        }
        
        return (Vector)null;
        
    }
    /**
     * Same matching as the single-argument form, but returns a two-element Vector: the section
     * name and a Hashtable mapping every variable in that section to its value. The allCommands
     * value is not read; calling this overload is what selects the full table.
     */
    public Vector getCommands(String name,boolean allCommands) {
        checkForUpdate();
        Vector retVector = new Vector(3);
        Vector foundVector = new Vector();
        Vector localV = new Vector();
        
        ArrayList allNames  = null;
        allNames = getAllNamesOf(name);
        
        String[] items = null;
        
        synchronized (CurrentControls) {
            items = controlFilePtr.getSubjects();
        }
        
        if (items != null) {
            // Visit the subjects in random order
            List chooseList = new ArrayList();
            for(int i=0 ; i<items.length ; i++) {
                chooseList.add(new Integer(i));
            }
            Collections.shuffle(chooseList);
            for(int i=0;i<items.length;i++) {
                int index = ((Integer)chooseList.get(i)).intValue();
                String tempName = items[index];
                if(allNames.contains(tempName)) {
                    synchronized (CurrentControls) {
                        String[] inner = controlFilePtr.getVariables(items[index]);
                        if(inner == null) continue;
                        retVector.add(items[index]);
                        // A fresh table per match holds all variable/value pairs of the chosen
                        // section.
                        Hashtable tempTable = new Hashtable();
                        for(int j=0;j<inner.length;j++)
                            tempTable.put(inner[j],
                            controlFilePtr.getValue(items[index], inner[j]));
                        retVector.add(tempTable);
                    }
                    
                    return retVector;
                }
            }
            //If we don't find a match for an IP in the allNames list then loop
            //through the entire subject list again and this time compare each
            //subject with each name in the allNames list and see if we get a match:
            for(int i=0;i<items.length;i++) {
                int index = ((Integer)chooseList.get(i)).intValue();
                for(int k=0;k<allNames.size();k++) {
                    String tempName = (String)allNames.get(k);
                    if(items[index].equalsIgnoreCase(tempName)) {
                        synchronized (CurrentControls) {
                            String[] inner = controlFilePtr.getVariables(items[index]);
                            if(inner == null) continue;
                            retVector.add(items[index]);
                            Hashtable tempTable = new Hashtable();
                            for(int f=0;f<inner.length;f++)
                                tempTable.put(inner[f],
                                controlFilePtr.getValue(items[index], inner[f]));
                            retVector.add(tempTable);
                        }
                        return retVector;
                    }
                }
            }
        }
        
        return (Vector)null;
        
    }
    
    /**
     * Removes the variable cmd from the first section that matches a derived name and holds cmd,
     * and returns that section's name, or null if there is none. Sections are scanned in file
     * order, exact-case names first and then case-insensitively. The save, release and reload
     * happen before each return, so the shared instance is handed back on every path.
     */
    public String deleteCommand(String name, String cmd) {
        checkForUpdate();
        ArrayList allNames = getAllNamesOf(name);
        
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        String[] subjects = localPtr.getSubjects();
        if (subjects != null) {
            for(int i=0;i<subjects.length;i++) {
                if(allNames.contains(subjects[i])) {
                    String[] items = localPtr.getVariables(subjects[i]);
                    for (int j = 0; j < items.length; j++) {
                        // cmd is compared with equals, so the variable name must match exactly
                        // even in the case-insensitive section pass.
                        if(cmd.equals(items[j])) {
                            localPtr.deleteValue(subjects[i], cmd);
                            localPtr.saveFile();
                            EgConfigFilesSync.releaseInstance(localPtr);
                            synchronized (CurrentControls) {
                                controlFilePtr = new IniFile(controlFileName);
                            }
                            return subjects[i];
                        }
                    }
                }
            }
            //If we don't find a key, then search the entire list of subjects in the control file.
            for(int i=0;i<subjects.length;i++) {
                for(int k=0;k<allNames.size();k++) {
                    String tempName = (String)allNames.get(k);
                    if(subjects[i].equalsIgnoreCase(tempName)) {
                        String[] items = localPtr.getVariables(subjects[i]);
                        for (int j = 0; j < items.length; j++) {
                            if(cmd.equals(items[j])) {
                                localPtr.deleteValue(subjects[i], cmd);
                                localPtr.saveFile();
                                EgConfigFilesSync.releaseInstance(localPtr);
                                synchronized (CurrentControls) {
                                    controlFilePtr = new IniFile(controlFileName);
                                }
                                return subjects[i];
                            }
                        }
                    }
                }
            }
        }
        // No match: nothing is saved, but the instance is still released and the snapshot
        // reloaded.
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized (CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
        return null;
    }
    
    
    /*Deletes the subject from the file*/
    public void deleteSubject(String name){
        // Removes whole sections named by derived names: every exact-case match is removed, and
        // case-insensitive matches are removed only when no exact one existed. The file is saved
        // only if a section was removed; the snapshot is reloaded either way.
        checkForUpdate();
        ArrayList allNames = getAllNamesOf(name);
        IniFile localPtr = EgConfigFilesSync.getInstance(controlFileName);
        String[] subjects = localPtr.getSubjects();
        boolean foundFirst = false;
        if (subjects != null) {
            for(int i=0;i<subjects.length;i++) {
                if(allNames.contains(subjects[i])) {
                    foundFirst = true;
                    localPtr.deleteSubject(subjects[i]);
                }
            }
            if(!foundFirst) {
                for(int j=0;j<subjects.length;j++) {
                    for(int k=0;k<allNames.size();k++) {
                        String tempName = (String)allNames.get(k);
                        if(subjects[j].equalsIgnoreCase(tempName)) {
                            localPtr.deleteSubject(subjects[j]);
                            foundFirst = true;
                        }
                    }
                }
            }
        }
        if(foundFirst) {
            localPtr.saveFile();
        }
        EgConfigFilesSync.releaseInstance(localPtr);
        synchronized (CurrentControls) {
            controlFilePtr = new IniFile(controlFileName);
        }
    }
    
    public ArrayList getAllNamesOf(String name) {
        String ipSep = ":";
        if (name.indexOf(EgInstallInfo.ipV6Identifier) >= 0) {
            name = name.substring(EgInstallInfo.ipV6Identifier.length());
            ipSep = EgInstallInfo.ipV6Sep;
        }
        // New EgServicesInfo and EgDiscInfo objects are built for the manager entity on each call,
        // whatever entity this instance serves.
        EgServicesInfo egs = new EgServicesInfo("manager");
        if(!egs.autoIpNameCheck())
        {
            StringTokenizer tok = new StringTokenizer(name, ipSep);
            ArrayList list = new ArrayList();
            while(tok.hasMoreTokens()) {
                String str = null;
                str = tok.nextToken();
                list.add(str);
            }
            return list;
        }
        EgDiscInfo egid = new EgDiscInfo("manager");
        Hashtable ipNickMap = egid.getIpNickMap();
        String hostName = null;
        if(ipNickMap == null)
        {
            StringTokenizer tok = new StringTokenizer(name, ipSep);
            ArrayList list = new ArrayList();
            while(tok.hasMoreTokens()) {
                String str = null;
                str = tok.nextToken();
                list.add(str);
            }
            return list;
        }
        ArrayList list = new ArrayList();
        StringTokenizer tok = new StringTokenizer(name, ipSep);
        while(tok.hasMoreTokens()) {
            String str = null;
            str = tok.nextToken();
            // indexOf keeps the list free of duplicates, so a name that is both a token and a
            // mapped host name appears once, at its first position.
            if(list.indexOf(str) < 0)
                list.add(str);
            hostName = getHostName(str, ipNickMap);
            if (hostName == null) continue;
            if (hostName.length() == 0) continue;
            StringTokenizer sysTok = null;
            if (hostName != null) {
                // A mapped value can hold several host names joined by colons; each is appended
                // after the token it came from.
                sysTok = new StringTokenizer(hostName, ":");
            }
            int count = 0;
            if (sysTok != null) {
                count = sysTok.countTokens();
            }
            for (int m = 0; m < count; m++) {
                hostName = sysTok.nextToken();
                if(list.indexOf(hostName) < 0)
                    list.add(hostName);
            }
            
        }
        // If the list contains nothing then return the list of
        // strings contained in the name variable. Otherwise send the list containing
        // the host names.
        if(list.size()<=0) {
            // The list is empty only when the name gave no tokens for ipSep; this fallback retries
            // with a colon, which can still find tokens when an IPv6 separator was used.
            StringTokenizer tok1 = new StringTokenizer(name, ":");
            ArrayList list1 = new ArrayList();
            while(tok1.hasMoreTokens()) {
                String str = null;
                str = tok1.nextToken();
                list1.add(str);
            }
            //Possible that at this point the list does not
            // contain the IP name anymore and this will affect the control check.
            return list1;
        }
        else  return list;
    }
    
    private boolean isIpAddress(String ipStr) {
        StringTokenizer tz = new StringTokenizer(ipStr, ".");
        if(tz.countTokens() != 4) return false;
        int cnt = tz.countTokens();
        int ipPart = 0;
        for(int i=0;i<cnt;i++) {
            try {
                ipPart = Integer.parseInt(tz.nextToken());
                if(ipPart > 255 || ipPart < 0)
                    return false;
            }
            catch(Exception e) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns the host-name string mapped to ip, or null. A dotted IPv4 address is used as the key
     * as given; anything else is matched against the map's keys ignoring case, and the stored key
     * is used. A missing key, an empty value or any exception gives null; when no key matched,
     * ip_Cp stays null and Hashtable.containsKey(null) throws NullPointerException, which the
     * catch also turns into null.
     */
    private String getHostName(String ip, Hashtable ipNickMap) {
        String ip_Cp = null;
        try {
            if(isIpAddress(ip)) {
                ip_Cp = ip;
            }
            else {
                Set set = ipNickMap.keySet();
                Iterator itr = set.iterator();
                while(itr.hasNext()) {
                    String name = (String)itr.next();
                    if(name.equalsIgnoreCase(ip)) {
                        ip_Cp = name;
                        break;
                    }
                }
            }
            String hostName;
            if(!(ipNickMap.containsKey(ip_Cp)))
                hostName = null;
            else
            {
                hostName = (String)(ipNickMap.get(ip_Cp));
                if (hostName == null) hostName = null;
            }
            if (hostName != null) {
                if (hostName.length() == 0) {
                    hostName = null;
                }
            }
            return hostName;
        }
        catch(Exception e) {
            return null;
        }
    }
    
    /**
     * Always checks for a file update first; call the boolean form with false to skip that check.
     */
    public boolean isAllowRemoteControlWithoutLicense() {
        return isAllowRemoteControlWithoutLicense(true);
    }
    
    /**
     * This method returns the status of remote control....<br>
     * If false is passed , it will not check for update of the config file<br>
     * If true is passed , it will check for update of the config file, which makes the method<br>
     * slower
     */
    public boolean isAllowRemoteControlWithoutLicense(boolean checkForUpdate) {
        if(checkForUpdate)
            checkForUpdate();
        String ret = "false";
        synchronized (CurrentControls) {
            ret = controlFilePtr.getValue(ControlDefaults,"AllowRemoteControlWithoutLicense");
        }
        boolean retValue = false;
        // Only true or yes, in any case, count as allowed; a missing entry, any other text, or a
        // value with surrounding spaces gives false.
        if(ret != null &&
                (ret.equalsIgnoreCase("true") || ret.equalsIgnoreCase("yes") ))
            retValue = true;
        return retValue;
    }
    /**
     * Returns the stored TimeOut text unparsed, after checking whether the file changed.
     */
    public String getTimeOut() {
        checkForUpdate();
        String retVal;
        synchronized (CurrentControls) {
            retVal = controlFilePtr.getValue(ControlDefaults,"TimeOut");
        }
        return retVal;
    }
}
// End of EgControlInfo class
