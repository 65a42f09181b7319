package com.eg;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.MalformedInputException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class provides methods to read and write from an initialization file.
 * The initialization file contains subjects, name value pairs. The contents
 * can be listed, added, deleted or modified.
 */

public class IniFile
{
	/**
	 * Cached modification times and sizes in the lastModified* and lastSize* maps are reused for
	 * this long. The value is 15 minutes in milliseconds.
	 */
	public static long lastModifiedRetry = 15 * EgConfigInfo.msecPerMin;
	public static HashMap  lastModifiedTime = new HashMap();
	public static HashMap  lastModifiedCheckTime = new HashMap();
	public static HashMap  lastSizeCheckTime = new HashMap();
	public static HashMap  lastSize = new HashMap();
	/**
	 * Holds File objects for agent config files when this process is not the manager. The lookup
	 * methods then reuse the same File instead of creating a new one.
	 */
	public static java.util.Hashtable  memFile = new java.util.Hashtable();
	public static String syncS = new String("syncS");
	public static boolean amIManager = true;
	/**
	 * The all* tables below are a process-wide cache of parsed contents, keyed by the normalized
	 * file name. They are read and written only while holding syncString2. fileTime and fileLength
	 * record the disk state the cache was built from.
	 */
	public static java.util.Hashtable  allLines = new java.util.Hashtable();
	public static java.util.Hashtable  allSubs = new java.util.Hashtable() ;
	public static java.util.Hashtable  allVars = new java.util.Hashtable() ;
	public static java.util.Hashtable  allVals = new java.util.Hashtable() ;
	public static java.util.Hashtable  allCheckSub = new java.util.Hashtable() ;
	public static java.util.Hashtable  allFastSubjects = new java.util.Hashtable() ;
	public static boolean isManager = false;
	public static String mgrDir = EgInstallInfo.getInstallDir()+"/manager/config/";

	/**
	 * Modification time and length of each file at the moment it was read. isCacheCurrent compares
	 * these with the disk to decide whether the all* entries may still be used.
	 */
	public static java.util.Hashtable  fileTime = new java.util.Hashtable();
	public static java.util.Hashtable  fileLength = new java.util.Hashtable();

	private boolean isTmpFile = false;
	/**
	 * Fills this instance's model from the shared cache. It returns false when the file is
	 * temporary, not cached, or changed on disk since caching. With shouldClone false, the
	 * instance shares the cached vectors, so any edit made through it also changes the cache.
	 */
	private boolean loadFromCache (String fileName, boolean shouldClone) {
		if ( isTmpFile ) return false;

		// This unsynchronized check is only a fast exit. The same test is repeated inside the
		// lock, because another thread may clear the entry between the two checks.
		if ( ! allLines.containsKey(fileName) ) return false;

		synchronized ( IniFile.syncString2 ) {
			if ( ! allLines.containsKey(fileName) ) return false;

			if ( ! isCacheCurrent(fileName) ) return false;
			java.util.Vector tObj = (java.util.Vector) allLines.get(fileName);
			if ( tObj != null ) {
				if ( shouldClone ) {
					lines = (java.util.Vector) tObj.clone() ;
				}
				else {
					lines = tObj;
				}
			}
			else {
				lines = new java.util.Vector();
			}
			tObj = (java.util.Vector) allSubs.get(fileName);
			if ( tObj != null ) {
				if ( shouldClone ) {
					subjects = (java.util.Vector) tObj.clone() ;
				}
				else {
					subjects = tObj;
				}
			}
			else {
				subjects = new java.util.Vector();
			}
			tObj = (java.util.Vector) allCheckSub.get(fileName);
			if ( tObj != null ) {
				if ( shouldClone ) {
					checksub = (java.util.Vector) tObj.clone() ;
				}
				else {
					checksub = tObj;
				}
			}
			else {
				checksub = new java.util.Vector();
			}
			tObj = (java.util.Vector) allFastSubjects.get(fileName);
			if ( tObj != null ) {
				if ( shouldClone ) {
					fastsubjects = (java.util.Vector) tObj.clone() ;
				}
				else {
					fastsubjects = tObj;
				}
			}
			else {
				fastsubjects = new java.util.Vector();
			}
			java.util.Hashtable tObj1 = (java.util.Hashtable) allVars.get(fileName);
			if ( tObj1 != null ) {
				if ( shouldClone ) {
					variables = cloneHashtable(tObj1) ;
				}
				else {
					variables = tObj1;
				}
			}
			else {
				variables = new java.util.Hashtable();
			}
			tObj1 = (java.util.Hashtable) allVals.get(fileName);
			if ( tObj1 != null ) {
				if ( shouldClone ) {
					values = cloneHashtable(tObj1) ;
				}
				else {
					values = tObj1;
				}
			}
			else {
				values = new java.util.Hashtable();
			}
			// The per-instance value cache may hold values from the previous model, so it is
			// emptied after the swap.
			varValMap.clear();
		}
		return true;
	}
        /**
         * Copies the table one level deep. Keys must be Strings and values Vectors; each Vector is
         * cloned, but the strings inside it are shared.
         */
        public static java.util.Hashtable cloneHashtable(java.util.Hashtable hash ) {
		java.util.Hashtable newHash = new java.util.Hashtable();
		java.util.Enumeration elems = hash.keys();
		while ( elems.hasMoreElements() ) {
			String key = (String) elems.nextElement();
			java.util.Vector vec = (java.util.Vector) hash.get(key);
			newHash.put(key, (java.util.Vector) vec.clone());
		}
		return newHash;
	}
	/**
	 * The cache counts as current only when both the recorded time and the recorded length match
	 * the file on disk. A missing record counts as stale. If an edit keeps the same length and the
	 * same timestamp resolution, it goes unnoticed.
	 */
	public boolean isCacheCurrent (String fileName) {
		if ( isTmpFile ) return false;

		Long lastModified_l = (Long) fileTime.get(fileName);
		if ( lastModified_l == null ) return false;

		Long length_l = (Long) fileLength.get(fileName);
		if ( length_l == null ) return false;

		long lastModified = lastModified_l.longValue();
		long length = length_l.longValue();
		
		File tmp_f = new File(fileName);
		if ( tmp_f.lastModified() != lastModified ) return false;
		if ( tmp_f.length() != length ) return false;
		return true;
	}
	/**
	 * Drops every cached table for the file, so the next load reads from disk. saveFile calls this
	 * both before and after writing.
	 */
	private void clearCache (String fileName) {
		if ( isTmpFile ) return;

		synchronized ( IniFile.syncString2  ) {
			allLines.remove(fileName);
			allSubs.remove(fileName);
			allCheckSub.remove(fileName);
			allFastSubjects.remove(fileName);
			allVars.remove(fileName);
			allVals.remove(fileName);
			fileTime.remove(fileName);
			fileLength.remove(fileName);
			varValMap.clear();
		}
	}

	/**
	 * As manager, returns the cached time if it was checked within lastModifiedRetry. Only non-tmp
	 * paths containing "manager" and "config" are cached. Otherwise the File for agent config
	 * paths is memoized, and lastModified is still read from disk on each call.
	 */
	public static long getLastModified(String fileName_s) 
	{
		long lastModified_l = 0;
		if (amIManager) {
			// Keys are stored with forward slashes, so both separator styles find the same entry.
			fileName_s = replace(fileName_s,"\\","/");
			Long lastModifiedTime_l = (Long)lastModifiedTime.get(fileName_s);
			if(lastModifiedTime_l != null){
				long lastModifiedTime_tmp = lastModifiedTime_l.longValue();
				Long lastModifiedCheckTime_l = (Long) lastModifiedCheckTime.get(fileName_s);
				long curTime = System.currentTimeMillis();
				if (( lastModifiedCheckTime_l != null ) && (curTime - lastModifiedCheckTime_l.longValue()) <= lastModifiedRetry) {
					return lastModifiedTime_tmp;
				}
			}
			File tmp_f = new File(fileName_s);
			lastModified_l = tmp_f.lastModified();

			if (fileName_s.indexOf("manager") >= 0 &&  fileName_s.indexOf("config") >= 0 && fileName_s.indexOf("tmp") < 0) {
				lastModifiedTime.put(fileName_s,new Long(lastModified_l));
				lastModifiedCheckTime.put(fileName_s,new Long(System.currentTimeMillis()));
			}
		}
		else {
			File tmp_fl =(File) memFile.get(fileName_s) ;
			if (tmp_fl != null ) {
				lastModified_l = tmp_fl.lastModified();
			}
			else {
				File tmp_f = new File(fileName_s);
				lastModified_l = tmp_f.lastModified();
				if (fileName_s.indexOf("agent") >= 0 &&  fileName_s.indexOf("config") >= 0 && fileName_s.indexOf("tmp") < 0) {
					memFile.put(fileName_s,tmp_f);
				}
			}
		}
		return lastModified_l;
	}

	/**
	 * Same caching scheme as getLastModified, applied to file length. It shares the same retry
	 * window.
	 */
	public static long getLastSize(String fileName_s)
	{
		long lastSize_l = 0;
		if (amIManager) {
			fileName_s = replace(fileName_s,"\\","/");
			Long lastSize_tmp =  (Long)lastSize.get(fileName_s);
			if ( lastSize_tmp != null ) {
				long lastSize_tmp1 = lastSize_tmp.longValue();
				Long lastSizeCheckTime_l = (Long) lastSizeCheckTime.get(fileName_s);
		                long curTime = System.currentTimeMillis();
				if (( lastSizeCheckTime_l != null ) && (curTime - lastSizeCheckTime_l.longValue()) <= lastModifiedRetry) {
					return lastSize_tmp1;
				}
                	}
			File tmp_f = new File(fileName_s);
			lastSize_l = tmp_f.length();
			if (fileName_s.indexOf("manager") >= 0 &&  fileName_s.indexOf("config") >= 0 &&  fileName_s.indexOf("tmp") == -1) {
				lastSize.put(fileName_s,new Long(lastSize_l));
				lastSizeCheckTime.put(fileName_s,new Long(System.currentTimeMillis()));
			}
		}
		else {
			File tmp_fl = (File)  memFile.get(fileName_s) ;
                        if (tmp_fl != null ) {
				lastSize_l = tmp_fl.length();
			}
			else {
				File tmp_f = new File(fileName_s);
				lastSize_l = tmp_f.length();
				if (fileName_s.indexOf("agent") >= 0 &&  fileName_s.indexOf("config") >= 0 && fileName_s.indexOf("tmp") < 0) {
					memFile.put(fileName_s,tmp_f);
				}
			}
		}
		return lastSize_l;
	}

	

    /**
     * Replaces every occurrence of s1, rescanning from the start after each replacement. For
     * example, replace("a\\b\\c","\\","/") gives "a/b/c" after two passes.
     */
    public static String replace(String text, String s1, String s2) {
		while (true) {
			int i = text.indexOf(s1);
	    	if (i < 0) break;

			StringBuffer sb = new StringBuffer(2048);
			synchronized(sb) {
	    		sb.append(text.substring(0,i));
	    		sb.append(s2);
	    		sb.append(text.substring(i + s1.length()));
				text = sb.toString();
			}
		}
		return text;
	}


	// In-memory content of the file
	public java.util.Vector checksub ;
	public java.util.Vector fastsubjects ;
	public java.util.Vector subjects ;
	public java.util.Vector  lines ;
	public java.util.Hashtable  variables ;
	public java.util.Hashtable  values ;
	/**
	 * Per-instance cache of subject -> (name -> value) filled by getValue(subject,name,true).
	 * Every mutating method clears it so that stale values are not returned.
	 */
	public java.util.Hashtable varValMap = new java.util.Hashtable();

	/**
	* Initialization file name with complete directory path.
	*/
	public String fileName;
	/**
	 * Used for the "egurkha/tmp/" test before subject changes are recorded in changedSubjects.
	 */
	public String lowerCaseFileName;
	/**
	 * The bare file name after the last separator. It is the key into SmIniFile's lists and into
	 * changedSubjects / subjectDeletedList. It stays null if the path has no separator.
	 */
	public String smFileName;

	/**
	* Initialization file name with complete directory path, but with backslashes replaced
	* by forward slashes.
	*/
	protected String fileName1 ;

	/**
	* Controls if the file contents should be saved as it is changed in memory.
	*/
	protected  boolean saveOnChange = false;

	/**
	* Controls if the file contents were successfully saved to disk.
	*/
	public  boolean wasFileSaved = true;
	private static String sep = System.getProperty("line.separator");
        private static String OS = System.getProperty("os.name").toLowerCase();
	private boolean fileSaveDone = false;
	private boolean errorOccurred = false;
        public static String canSave = new String("Sync");
        public static String newSync = new String("chasewss");

	/**
	 * Lock count per normalized .ini path. A positive value is the number of active readers. -1
	 * means one writer holds the file. Absence means the file is free. It is guarded by
	 * syncString1.
	 */
	public static java.util.Hashtable fileInUse = new java.util.Hashtable();
	private  boolean updateOtherManagers = true;
	/**
	 * Change records for other managers, formatted "1~subject~var~val" for a set, "2~subject~var"
	 * for a value delete, and "3~subject" for a subject delete. They are sent after a successful
	 * save.
	 */
	private  java.util.Vector savedValuesForOtherManagers = new java.util.Vector();
	private boolean anyUpdate = false;
	/**
	 * Cache of subject -> index one past its last assignment line. Any change to lines can shift
	 * these indexes, so the table is replaced after every edit.
	 */
	public java.util.Hashtable endSubLines = new java.util.Hashtable();
	private boolean isSubLoaded = false;
	private static String syncString1 = new String("IniFile1");
	private static String syncString2 = new String("IniFile2");
	private static String syncString3 = new String("IniFile3");
	/**
	 * Marker file that exists while a write lock is held, as long as the manager config directory
	 * exists. On Linux, readers wait until it is gone before reading from disk.
	 */
	private static String discFile = EgInstallInfo.getInstallDir()+"/manager/config/.write_sync";
	private boolean needToParseSubs = false;

	private static long maxSleep = EgConfigInfo.msecPerMin*5;
	private static boolean firstTime = true;
	private String fromSmIni = "no";
	public static String smIniSync = new String("smIniSync");
	public static java.util.Hashtable changedSubjects = new java.util.Hashtable();
	public static java.util.Hashtable changedSubjects_copy = new java.util.Hashtable();
	public static java.util.Vector subjectDeletedList = new java.util.Vector();
	private boolean includeAllMgrsInis;
	
	/**
	* Constructor. Default  value of "saveOnChange" is false.
	* @param fileName File name with complete directory path.
	*/
	public IniFile(String fileName)
	{
		this(fileName,false);
	}


	/**
	* Constructor.
	* @param fileName File name with complete directory path. If the file does not exists,
	* a new file is created with the name specified.
	* @param saveOnChange Controls if the file contents should be saved as changes are made in memory.
	* @param updateOtherManagers Controls if other managers are updated.
	*/
	public IniFile(String fileName,boolean saveOnChange,boolean updateOtherManagers)
	{
		this(fileName,saveOnChange);
		this.updateOtherManagers =updateOtherManagers;
	}

	/**
	* Constructor.
	* @param fileName File name with complete directory path. If the file does not exists,
	* a new file is created with the name specified.
	* @param saveOnChange Controls if the file contents should be saved as changes are made in memory.
	*/
	public IniFile(String fileName,boolean saveOnChange)
	{
		this(fileName, saveOnChange, "no");
	}

	/**
	* Constructor.
	* @param fileName File name with complete directory path. If the file does not exists,
	* a new file is created with the name specified.
	* @param saveOnChange Controls if the file contents should be saved as changes are made in memory.
	* @param fromSmIni "no" if reads may be redirected to the super manager's ini files.
	*/
	public IniFile(String fileName,boolean saveOnChange,String fromSmIni)
	{
		// A marker left over from an earlier process would block every Linux read, so the first
		// construction deletes it. firstTime is checked again under the lock. It is never cleared
		// here, so every construction that gets past the check deletes the marker.
		if (firstTime) {
			synchronized (IniFile.syncString3) {
				if (firstTime) {
					removeFile(discFile);
				}
			}
		}

		// All later path tests and cache keys assume forward slashes.
		String fileName1 = replace(fileName,"\\","/");
		this.fromSmIni = fromSmIni;
		this.saveOnChange = saveOnChange;
		this.fileName = fileName1;
		this.lowerCaseFileName = this.fileName.toLowerCase();
		this.fileName1 = fileName1;

		// After the replace above the path holds no backslashes, so only the "/" branch can match.
		if (this.fileName.indexOf("\\") > -1) { //Stripping-off the directory path
			int lastIndex = this.fileName.lastIndexOf("\\");
			this.smFileName = this.fileName.substring(lastIndex + 1);
		}
		else if (this.fileName.indexOf("/") > -1) { //Stripping-off the directory path
			int lastIndex = this.fileName.lastIndexOf("/");
			this.smFileName = this.fileName.substring(lastIndex + 1);
		}

		File f = new File(fileName1);
		if (!f.exists())
		{
			// If the file cannot be created the instance is left without a model. lines, subjects
			// and the rest stay null.
			if (!createFile()) return;
		}
		loadFile(saveOnChange);
		if (! isSubLoaded ) {
			initSubjects();
		}
		// Only instances that save on change parse subjects lazily through parseSubs. The others
		// rely on the full parse done by loadAndParse.
		needToParseSubs = saveOnChange;
		this.varValMap.clear();
		// The first manager instance seeds the modification and size caches with every non-tmp
		// .ini file in manager/config. If that directory is missing or empty, the process is
		// treated as not the manager.
		if ( amIManager && IniFile.lastModifiedTime.size() == 0 ) 
		{
			synchronized ( IniFile.syncS ) {
				if ( amIManager && IniFile.lastModifiedTime.size() == 0 ) {
					File dirF = new File( EgInstallInfo.getInstallDir()+"/manager/config/");
					if (!dirF.exists()) {
						amIManager = false;
					}
					else {
						File files[] = dirF.listFiles();
						if (files != null && files.length > 0 ){
							for (int i=0; i < files.length; i++) {
								if (files[i].isDirectory()) continue;
								String path = files[i].getAbsolutePath();
								if (path.indexOf("manager") >= 0 &&  path.indexOf("config") >= 0 && path.endsWith(".ini") && path.indexOf("tmp") == -1) {
									path = replace(path,"\\","/");
									IniFile.lastModifiedTime.put(path,new Long(files[i].lastModified()));
									IniFile.lastSize.put(path,new Long(files[i].length()));
									long curTime = System.currentTimeMillis();
									IniFile.lastModifiedCheckTime.put(path,new Long(curTime));
									IniFile.lastSizeCheckTime.put(path,new Long(curTime));
								}
							}
						}
						else {
							amIManager = false;
						}
					}
				}
			}
		}
	}

	/**
	 * Takes a read lock. It returns false only while a writer holds the file (count < 0). A null
	 * name or a non-.ini name is always allowed and not counted, and markFileUnread ignores such
	 * names in the same way.
	 */
	private boolean markFileRead ( String fileName1 ) {
		if ( fileName1 == null ) return true;

		if ( ! fileName1.toLowerCase().endsWith(".ini") ) return true;

		fileName1 = replace(fileName1,"\\","/");

		synchronized ( IniFile.syncString1 )  {
			Long val = (Long)fileInUse.get(fileName1);
			if ( val == null ) {
				fileInUse.put(fileName1,new Long(1));
			}
			else {
				long val1 = val.longValue();
				if ( val1 < 0 ) return false ;
				fileInUse.put(fileName1,new Long(val1+1));
			}
		}
		return true;
	}

        /**
         * Takes the write lock only when no reader or writer is registered. A failed attempt
         * leaves the count unchanged, and callers must retry; synchronizeWrites does this in a
         * loop.
         */
        public static boolean markFileWrite ( String fileName1 ) {
		if ( fileName1 == null ) return true;

		if ( ! fileName1.toLowerCase().endsWith(".ini") ) return true;

		fileName1 = replace(fileName1,"\\","/");

		synchronized ( IniFile.syncString1 )  {
			Long val = (Long)fileInUse.get(fileName1);
			if ( val == null ||  val.longValue() == 0 ) {
				fileInUse.put(fileName1,new Long(-1));

			//The write marker file is only created when the manager config directory exists
                        if(new File(mgrDir).exists())
				createEmptyFile(discFile);
			}
			else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Releases one read lock. The entry is removed when the count reaches zero, which lets
	 * markFileWrite succeed. A writer's -1 is never touched here.
	 */
	private void markFileUnread ( String fileName1 ) {
		if ( fileName1 == null ) return ;
		if ( ! fileName1.toLowerCase().endsWith(".ini") ) return ;
		fileName1 = replace(fileName1,"\\","/");
		synchronized ( IniFile.syncString1 )  {
			Long val = (Long)fileInUse.get(fileName1);
			if ( val == null ) {
				return ;
			}
			long val1 = val.longValue();
			if ( val1 < 0 ) return ;

			long nval;
			if ( ( nval = val1 - 1 ) == 0 ) {
				fileInUse.remove(fileName1);
			}
			else {
				fileInUse.put(fileName1,new Long(nval));
			}
		}
	}
        
        /**
         * Releases the write lock unconditionally and deletes the marker file. This must follow
         * every successful markFileWrite, or readers will wait until their timeout.
         */
        public static void markFileUnwrite ( String fileName1 ) {
		if ( fileName1 == null ) return ;
		if ( ! fileName1.toLowerCase().endsWith(".ini") ) return ;
		fileName1 = replace(fileName1,"\\","/");
		synchronized ( IniFile.syncString1 )  {
			fileInUse.remove(fileName1);
                        removeFile(discFile);
		}
	}

	/**
	* Returns if the file was loaded in memory successfully during construction
	*/
	public boolean isFileLoaded()
	{
		Hashtable vars =  (Hashtable) IniFile.allVars.get(this.fileName) ;
		if (vars != null) {
			return true;
		}
		else {
			return false;
		}
	}


	/**
	* Loads the file, retrying a few times, and returns if it was loaded in memory successfully.
	*/
	public boolean loadFile(boolean secondFlag) 
	{
		int retryCount = 0;
		while ( true ) {
			if ( loadFile(secondFlag,true) ) return true;

			try
			{
				Thread.sleep(250);
			}
			catch (Exception e) {}
			if ( ++retryCount > 10 ) return false;
		}
	}

        /**
         * Reads the file under a read lock, preferring the shared cache. Temporary-looking names
         * such as EgDisc or Eg_ prefixes, /tmp, /lib, /agent/ and /logs are always reread and
         * never cached.
         */
        private boolean loadFile(boolean secondFlag,boolean shouldClone) 
        {
            boolean flag = true;
            if ( fileName.indexOf("eg_disc1_") >= 0 || fileName.indexOf("EgDisc_") >= 0 ||  fileName.indexOf("EgDisc1_") >= 0 || fileName.indexOf("Eg_") >= 0 || fileName.indexOf("/tmp") >= 0 || fileName.indexOf("/lib") >= 0 || fileName.indexOf("/agent/") >= 0 || fileName.indexOf("/logs") >= 0 )  isTmpFile = true;
            boolean shouldLoadFromFile = true;
            if ( isTmpFile ) {
                lines = new java.util.Vector();
                fastsubjects = new java.util.Vector();
                checksub = new java.util.Vector();
                subjects = new java.util.Vector();
                variables = new java.util.Hashtable();
                values = new java.util.Hashtable();
                endSubLines = new java.util.Hashtable();
                varValMap.clear();
                shouldLoadFromFile = true;
            }
            if ( shouldLoadFromFile ) {
               
                boolean readLock = false;
                long startTime = System.currentTimeMillis();
                while ( true ) {
                    try {
                        // Waits for any writer to release the file. After maxSleep (5 minutes) it
                        // stops waiting and reads without the lock; readLock then stays false.
                        if ( markFileRead(fileName) ) {
                            readLock = true;
                            break ;
                        }

                        long now = System.currentTimeMillis();
                        if ( (now - startTime) > IniFile.maxSleep) {
                            System.out.println("Getting out of inifile read because of timeout ....");
                            break;
                        }
                        try {
                            System.out.println ( "Sleeping in read ...."+fileName+" "+fileInUse );
                            Thread.sleep(300);
                        }
                        catch (InterruptedException ie) {}
                    }
                    catch ( Exception e1 ) {
                        System.out.println("Exception in ini ... " + e1.toString());
                        readLock = false;
                        // An unexpected error while locking is reported as a successful load, and
                        // the model is left as it was.
                        return true;
                    }
                }
                try {
                    if (loadFromCache(fileName,shouldClone)) {
                        markFileUnread(fileName);
                        readLock = false;
                        return flag;
                    }

                    BufferedReader br = null;

                    // On Linux, reads block while a writer's marker file exists. There is no
                    // timeout here.
                    if ( OS.indexOf("linux") >= 0 ) {
                        java.io.File discDir_F = new java.io.File(IniFile.discFile);
                        while ( discDir_F.exists() ) {
                            try {
                                Thread.sleep(300);
                            }
                            catch (Exception ie12) {
                            }
                        }
                    }

                    try {
                        File f = new File(fileName);
                        long lastModified = f.lastModified();
                        // The time and length are recorded before the contents are read. A write
                        // that lands during the read makes isCacheCurrent fail later, so a mixed
                        // result is not cached.
                        if ( ! isTmpFile ) {
                            fileTime.put(fileName,new Long(lastModified));
                            fileLength.put(fileName,new Long(f.length()));
                        }

                        br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),java.nio.charset.Charset.forName("UTF-8").newDecoder()));
                        String  line = "";
                        String  line2 = "";

                        lines = new java.util.Vector();
                        fastsubjects = new java.util.Vector();
                        checksub = new java.util.Vector();
                        subjects = new java.util.Vector();
                        variables = new java.util.Hashtable();
                        values = new java.util.Hashtable();
                        endSubLines = new java.util.Hashtable();
                        this.varValMap.clear();
                        line = br.readLine();

                        char first_char[];

                        // Only the first line loses a leading byte-order mark. It is also stored
                        // untrimmed, and dropped if it is empty, while every later line is trimmed
                        // and kept even when blank.
                        if (line != null) {                    
                            first_char = line.toCharArray();
                            if(first_char.length != 0)
                            {
                                if (first_char[0] == '\uFEFF'){
                                    line = line.substring(1);
                                }
                                lines.addElement(line);
                            }

                        }

                        while (true)
                        {
                            line = br.readLine();

                            if (line == null) {
                                break;
                            }

                            line2 = line.trim();
                            lines.addElement(line2);
                        }
                        br.close();
                        br = null;

                    }
                    catch(MalformedInputException malformed_exception) {
                        /*
                         * Fall back to the platform charset when the file is not valid UTF-8.
                         */

                        try{
                            if(br != null)
                                br.close();
                        }
                        catch( Exception ex) {
                        }
                        try{
                            File f = new File(fileName);
                            long lastModified = f.lastModified();
                            if ( ! isTmpFile ) {
                                fileTime.put(fileName,new Long(lastModified));
                                fileLength.put(fileName,new Long(f.length()));
                            }

                            // The fallback reads with the platform default charset. Only lines is
                            // reset here; the other tables keep whatever the UTF-8 attempt had
                            // already reset.
                            br = new BufferedReader(new InputStreamReader(new BufferedInputStream(new FileInputStream(fileName))),1024);

                            String  line = "";
                            String  line2 = "";

                            lines = new java.util.Vector();

                            while (true)
                            {
                                line = br.readLine();

                                if (line == null) {
                                    break;
                                }

                                line2 = line.trim();
                                lines.addElement(line2);
                            }
                            br.close();
                            br = null;
                        }
                        catch (Exception e) {
                            flag = false;
                            errorOccurred = true;		   
                            IniFile.fileTime.remove(fileName);
                            IniFile.fileLength.remove(fileName);
                            e.printStackTrace();
                            if (br != null)
                            {
                                try
                                {
                                    br.close();
                                }
                                catch (Exception e1) {}
                            }
                        }
                    }
                    catch (Exception e) {
                        flag = false;
                        errorOccurred = true;
                        e.printStackTrace();
                        if (br != null)
                        {
                            try
                            {
                                br.close();
                            }
                            catch (Exception e1) {}
                        }
                        IniFile.fileTime.remove(fileName);
                        IniFile.fileLength.remove(fileName);
                    }
                    // Parsing runs only on a successful read, and the read lock is released on
                    // both paths.
                    if ( flag ) loadAndParse(isTmpFile);
                    markFileUnread(fileName);
                    readLock = false;
                }
                catch (Exception exp1 ) {
                    flag = false;
                    System.out.println("Exception 2 " + exp1.toString());
                    exp1.printStackTrace();
                    // After a locking timeout readLock is false, so no read lock is released that
                    // was never taken.
                    if ( readLock )  markFileUnread(fileName);
                }
            }
            return flag;
        }

	/**
	* Loads the lines from the specified stream into memory.
	*/
	public void loadFile(InputStream stream)
	{
		lines = new java.util.Vector();
		subjects = new java.util.Vector();
		variables = new java.util.Hashtable();
		values = new java.util.Hashtable();
		this.varValMap.clear();
		checksub = new java.util.Vector();
		fastsubjects = new java.util.Vector();
		needToParseSubs = true;
		endSubLines = new java.util.Hashtable();
		try
		{
			String  line;
			BufferedReader d = new BufferedReader(new InputStreamReader(new BufferedInputStream(stream),"UTF-8"));

			while (true)
			{
				line = d.readLine();

				if (line == null) {
					break;
				}

				lines.addElement(line.trim());
			}
			d.close();
		}
		catch (IOException e)
		{
			System.out.println("IniFile load failed: " + e.getMessage());
			e.printStackTrace();
		}
	}


	/**
	* Creates the file if it does not exists.
	*/
	protected synchronized boolean createFile()
	{
		DataOutputStream out = null;
		try
		{
			out = new DataOutputStream(new FileOutputStream(fileName));
			out.close();
			out = null;
		}
		catch (Exception e) {
			errorOccurred = true;		   
			e.printStackTrace();
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (Exception e1) {}
			}
			return false;
		}
		return true;
	}

	/**
	* Parses the subjects and the lines therein in  memory.
	*/
	public synchronized void loadAndParse ()
	{
		loadAndParse (false);
	}


	/**
	 * Builds variables and values for every subject in one pass. Only the first section of a
	 * subject is parsed; later sections with the same name are skipped. The result is cached only
	 * for non-tmp files whose disk state still matches what was read.
	 */
	public synchronized void loadAndParse (boolean isTmp)
	{
		int noOfLines = lines.size();
		boolean inSubject = false;
		String currentSubject = null;
		java.util.Vector vars = new java.util.Vector();
		java.util.Vector vals = new java.util.Vector();

		for (int i = 0; i < noOfLines; i++)
		{
			String  line = (String)lines.elementAt(i);
			if (isaSubject(line))
			{
				if (currentSubject != null && inSubject) {
					addValue (currentSubject, vars, vals);
					vars = new java.util.Vector();
					vals = new java.util.Vector();
				}
				// A subject line is anything starting with "[". The name is everything between the
				// first and last character, so "[abc]" gives "abc".
				currentSubject = line.substring(1,
				line.length() - 1);
				if (checksub.contains(currentSubject)) {
					//the subject is already parsed
					inSubject = false;
					continue;            
				}
				else {
					inSubject = true;
					endSubLines.remove(currentSubject);
					checksub.addElement(currentSubject) ;
				}
				continue;
			}
			if (inSubject)
			{
				int eq;
				// Comment lines (";") and lines without "=" are skipped. The name is everything
				// before the first "=", so "a=b=c" gives name "a" and value "b=c".
				if ( (eq = isanAssignment (line, true)) >= 0  )
				{
					String var = line.substring(0, eq);
					String val = line.substring(eq + 1);
					vars.add(var);
					vals.add(val);
				}
			}
		}
		if (currentSubject != null && inSubject) addValue (currentSubject, vars, vals);
		// subjects and fastsubjects follow file order with duplicates removed, because both are
		// taken from checksub.
		subjects = (java.util.Vector) checksub.clone();
		fastsubjects = (java.util.Vector) checksub.clone();
		if ( ! isTmp ) {
			synchronized ( IniFile.syncString2 ) {
				if ( isCacheCurrent(fileName) ) {
					allCheckSub.put(fileName,checksub.clone());
					allSubs.put(fileName,subjects.clone());
					allFastSubjects.put(fileName,fastsubjects.clone());
					allVars.put(fileName,cloneHashtable(variables));
					allVals.put(fileName,cloneHashtable(values));
					allLines.put(fileName,lines.clone());
				}
			}
		}
		isSubLoaded = true;
	}
	
	/**
	* Parses the lines and the subjects therein in  memory.
	*/
	protected synchronized void parseSubs (String subject)
	{
		if (! needToParseSubs) return;
		
		try {
			if (! checksub.contains(subject)) {
				String mysub = null;
				endSubLines.remove(subject);
				checksub.addElement(subject);
				int eq = -1;
				String  line = null;
				String currentSubject = null;
				boolean inSubject = false;
				int noOfLines = lines.size();
				int insertionLine = -1;
				for (int i = 0; i < noOfLines; i++) {
					line = (String)lines.elementAt(i);
					if (isaSubject(line)) {
						
						currentSubject = line.substring(1,line.length() - 1);
						if (currentSubject.equals(subject)) {
							inSubject = true;
							mysub = subject;
						}
						else {
							if (mysub != null && mysub.equals(subject)) break;
							inSubject = false;
							
							int et = endOfSubject(currentSubject, i);
							if (et >= 0) {
								// endOfSubject returns one past the last assignment. Stepping back
								// one lets the loop's i++ land on the line after that section.
								et = et - 1;
								if (i <= et) {
									i = et;
								}
								else {
									System.out.println("ooops error "+i+" "+et);
									// If the stored end lies before the current line, the end
									// cache cannot be trusted and is dropped.
									endSubLines = new java.util.Hashtable();
								}
							}
						}
						continue;
					}
					
					if (inSubject)
					{
						if ((eq = isanAssignment (line, true)) >= 0)
						{
							addAssignment(currentSubject,
							line, eq, false);
						}
					}
				}
			}
		}
		catch (Exception e) {
			errorOccurred = true;		   
			e.printStackTrace();
		}	
	}

	/**
	 * Collects subject names in file order, including duplicates, so that getSubjects works before
	 * any subject is parsed. It does nothing when fastsubjects is already filled, for example from
	 * the cache.
	 */
	protected synchronized void initSubjects()
	{
		if (fastsubjects != null && fastsubjects.size() > 0) return;
		
		String  line = null;
		int i;
		boolean aValInserted = false;

		int noOfLines = lines.size();
		try
		{
			for ( i = 0; i < noOfLines; i++)
			{
				line = (String)lines.elementAt(i);
				if (isaSubject(line)) {
					fastsubjects.addElement(line.substring(1, line.length() - 1) ) ;
					aValInserted = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace() ;
			errorOccurred = true;		   
		}
		if ( aValInserted ) {
			synchronized ( IniFile.syncString2 ) {
				if ( isCacheCurrent(fileName) ) {
					allFastSubjects.put(fileName,fastsubjects.clone());
				}
			}
		}
	}
	/**
	* Adds an assignment line in memory.
	* @param subject The subject under which the assignment is to be made.
	* @param line The variable value assignment in "variable=value" format.
	* @param eq The index within "line" where the "=" char appears.
	*/
	protected synchronized boolean addAssignment(String subject,String line, int eq) 
	{
		return addAssignment (subject, line, eq, true);
	}
	
	/**
	* Adds an assignment line in memory.
	* @param subject The subject under which the assignment is to be made.
	* @param line The variable value assignment in "variable=value" format.
	* @param eq The index within "line" where the "=" char appears.
	* @param writeLine If the assignment needs to be added in in-memory model as well as on the file.
	* Using this in-memory information can be added but will not reflect in the file which is loaded.
	*/
	protected synchronized boolean addAssignment(String subject,String line, int eq, boolean writeLine)
	{
		if (eq < 0) return false;
		anyUpdate = true;
		return addValue (subject, line.substring(0, eq), line.substring(eq + 1) , writeLine);
	}

	/**
	* Adds an assignment line in memory.
	* @param subject The subject under which the assignment is to be made.
	* @param line The variable value assignment in "variable=value" format.
	*/
	protected synchronized boolean addAssignment(String subject,String line)
	{
		int eq = line.indexOf('=');
		if (eq < 0) return false;
		anyUpdate = true;
		return addValue (subject, line.substring(0, eq), line.substring(eq + 1), true) ;
	}


	/**
	* Sets the variables values pair under the subjects specified by the keys of the specified hashtables.
	* @param vars A hastable whose keys are the names of subjects under which the names and values will be set.
	*  The key values are in turn hashtables  of vectors where the each vector specifies the names of vars that
	*  should be added under the subject specified by the key. Each hastable element is a Vector containing the variable
	*  names.
	* @param vals A hastable whose keys are the names of subjects under which the names and values will be set.
	* The key values are in turn hashtables  of vectors where the each vector specifies the values of vars that
	*  should be added under the subject specified by the key. Each hastable element is a Vector containing the variable
	*  values.
	* @param writeLine If the changes needs to be added the line number is not specified, it should be added at the
	*  end of the subject. If not the value is added to the in-memory only. This means new information is added
	* but it will not reflect on the file.
	* @return True if all the values are added successfully. False if there is a failure in adding.
	*/
	public boolean setAllValues (java.util.Hashtable vars, java.util.Hashtable vals, boolean writeLine)
	{
		if (vars == null || vals == null) return true;
		this.varValMap.clear();
		java.util.Enumeration keys = vars.keys();
		
		if (writeLine) lines = new java.util.Vector();
	
		while (keys.hasMoreElements()) {
			String subject = (String)keys.nextElement();

			if (writeLine)  lines.addElement("[" + subject + "]");

			if (! setValues (subject, (Vector)vars.get(subject), (Vector) vals.get(subject),writeLine))  {
				return false;
			}
		}
		return true;
	}

	/**
	* Add a subject.
	* @param subject The subject  name to be added.
	* @param vars The variable names to be added. This will be added as assignment lines under the specified subject.
	* @param vals The variable values to be added. This will be added as assignment lines under the specified subject.
	*/
	public synchronized boolean addSubject( String subject, java.util.Vector vars, java.util.Vector vals )
	{
		if ((vars == null) || (vals == null)) return false;

		this.varValMap.clear();
		
		this.endSubLines = new java.util.Hashtable();
		subjects.addElement(subject) ;
		fastsubjects.addElement(subject);
		lines.addElement("[" + subject + "]");
		int size = vars.size();
		for (int i = 0; i < size; i++ ) {
			String var = (String) vars.get(i);
			String val = (String) vals.get(i);
			String lines1 = var+"="+val;
			lines.addElement(lines1);
			if ( EgInstallInfo.isClusterSupported ) {
				savedValuesForOtherManagers.addElement("1"+"~"+subject+"~"+var+"~"+val);
			}
			if (EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured) {
				// Changed subjects are recorded per bare file name for the super manager, except
				// for files under egurkha/tmp/.
				if (this.lowerCaseFileName .indexOf("egurkha/tmp/") < 0 && changedSubjects != null){		
					if (IniFile.changedSubjects.containsKey(smFileName)) {
						java.util.ArrayList values = (java.util.ArrayList) IniFile.changedSubjects.get(smFileName);
						if (! values.contains(subject)) {
							values.add(subject);
							synchronized (smIniSync) {
								IniFile.changedSubjects.put(smFileName,values);
							}
						}
					}
					else {
						java.util.ArrayList values = new java.util.ArrayList();
						values.add(subject);
						synchronized (smIniSync) {
							IniFile.changedSubjects.put(smFileName,values);
						}
					}
				}
			}
		}
		variables.put(subject, vars) ;
		values.put(subject, vals);
		this.endSubLines = new java.util.Hashtable();
		anyUpdate = true;
		return true;
	}
	/**
	* Sets the variables values pair under a subject.
	* @param subject The subject under which the names and values will be set.
	* @param names A vector of the names that should be added under the subject specified
	* @param vals A vector of the values that should be added under the subject specified
	* @param writeLine If the changes needs to be added the line number is not specified, it should be added at the
	*  end of the subject. If not the value is added to the in-memory only. This means new information is added
	* but it will not reflect on the file.
	* @return True if all the values are added successfully. False if there is a failure in adding.
	*/
	public synchronized boolean setValues(String subject, java.util.Vector names, java.util.Vector vals, boolean writeLine) 
	{
		try {
			if ( writeLine ) {
				deleteSubject(subject);
			}

			this.varValMap.clear();
			this.endSubLines = new java.util.Hashtable();
			if ( ! writeLine ) {
				parseSubs(subject);
			}
	
			if (! subjects.contains(subject) ) {
				subjects.addElement(subject);
				if ( ! fastsubjects.contains(subject)) fastsubjects.addElement(subject);
			}
	
			int sIndex = findSubjectLine(subject);
			if ( sIndex < 0 )  {
				addSubjectLine(subject); 
				sIndex = lines.size()-1;
			}
			int eIndex = endOfSubject(subject,sIndex);
			java.util.Vector vars = (java.util.Vector) variables.get(subject) ;
			java.util.Vector vals1 = (java.util.Vector) values.get(subject);
			boolean emptyGlobal = false;

			// When the subject has no variables yet, the caller's vectors are adopted directly.
			// Later edits to this subject then also change the caller's vectors.
			if ( vars == null ) {
				emptyGlobal = true;
				vars = names;
				vals1 = vals;
			}
			int size = names.size();
	
			for ( int i = 0; i < size; i++ ) {
				String var = (String) names.get(i);
				if (var != null) var=var.trim();//to remove space both trailing and leading
				String val = (String) vals.get(i);
				if (val != null) val=val.trim();//to remove space both trailing and leading
				boolean valInserted = false;
				if ( ! emptyGlobal ) {
					int inde = vars.indexOf(var);
					if ( inde < 0 ) {
						vars.addElement(var);
						vals1.addElement(val) ;
					}
					else {
						vals1.setElementAt(val,inde);
						valInserted = true;
					}
				}
		
				// A true result means a new line was inserted. Without writeLine it goes at
				// eIndex, so eIndex moves forward to keep later insertions in order. With
				// writeLine the line is appended at the end of the file.
				if ( setLineForSubject(sIndex,eIndex,var,val,writeLine,valInserted) ) {
					if ( (! writeLine) ) {
						eIndex++;
					}
				}
				if ( EgInstallInfo.isClusterSupported ) {
					savedValuesForOtherManagers.addElement("1"+"~"+subject+"~"+var+"~"+val);
				}
				this.endSubLines = new java.util.Hashtable();
			}
			if (EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured) {
				if (this.lowerCaseFileName.indexOf("egurkha/tmp/") < 0 && changedSubjects != null){
					if (changedSubjects.containsKey(smFileName)) {
						java.util.ArrayList values = (java.util.ArrayList) IniFile.changedSubjects.get(smFileName);
						if (! values.contains(subject)) {
							values.add(subject);
							synchronized (smIniSync) {
								IniFile.changedSubjects.put(smFileName,values);
							}
						}
					}
					else {
						java.util.ArrayList values = new java.util.ArrayList();
						values.add(subject);
						synchronized (smIniSync) {
							IniFile.changedSubjects.put(smFileName,values);
						}
					}
				}
			}

			variables.put(subject, vars);
			values.put(subject, vals1);

			this.endSubLines = new java.util.Hashtable();

			anyUpdate = true;
			return true;
		}
		catch (Exception e ){
			return false;
		}
	}


	/**
	 * Writes one "var=val" line. addLine appends it at the end of lines. Otherwise an existing
	 * assignment in [sIndex,eIndex) is replaced, but only when valInserted, and false is returned;
	 * if none is found the line is inserted at eIndex and true is returned.
	 */
	protected boolean  setLineForSubject(int sIndex, int eIndex, String var, String val,boolean addLine,boolean valInserted)
	{
		if (var != null) var=var.trim();//to remove space both trailing and leading
		if (val != null) val=val.trim();//to remove space both trailing and leading

		if ( addLine ) {
			lines.addElement(var + "=" + val);
			return true;
		}

		int i = -1;
		if ( valInserted ) i = findAssignmentBetween(var, sIndex, eIndex);
	
		if ( i < 0 ){
			StringBuffer resultBuf = new StringBuffer(2048);
			synchronized(resultBuf){
				resultBuf.append(var);
				resultBuf.append("=");
				resultBuf.append(val);	
			}
			lines.insertElementAt(resultBuf.toString(), eIndex);
			return true;
		}
		else{
			StringBuffer resultBuf = new StringBuffer(2048);
			synchronized(resultBuf){
				resultBuf.append(var);
				resultBuf.append("=");
				resultBuf.append(val);	
			}

			lines.setElementAt(resultBuf.toString(), i);
 			return false;
		}
	}


	/**
	* Sets the value a variable under the specified subject.
	* @param subject Name of the subject to be set on which the variables needs to be set.
	* @param name The name of the variable to be set.
	* @param val The variable value to be set.
	*/
	
	public synchronized boolean setValue(String subject, String name, String val ) 
	{
		if (name != null) name=name.trim();//to remove space both trailing and leading
		if (val != null) val=val.trim();//to remove space both trailing and leading
		try {
			this.varValMap.clear();
			this.endSubLines = new java.util.Hashtable();
			parseSubs(subject) ;
			boolean ret = addValue (subject, name, val, true);
			anyUpdate = true;
			if ( EgInstallInfo.isClusterSupported ) {
				// "~" separates the fields of a change record, so any "~" in the value is escaped
				// as "|til|".
				String val1 = replace(val,"~","|til|");
				savedValuesForOtherManagers.addElement("1"+"~"+subject+"~"+name+"~"+val1);
			}
			if (EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured) {
				if (this.lowerCaseFileName.indexOf("egurkha/tmp/") < 0 && changedSubjects != null){
					if (changedSubjects.containsKey(smFileName)) {
						java.util.ArrayList values = (java.util.ArrayList) IniFile.changedSubjects.get(smFileName);
						if (! values.contains(subject)) {
							values.add(subject);
							synchronized (smIniSync) {
								IniFile.changedSubjects.put(smFileName,values);
							}
						}
					}
					else {
						java.util.ArrayList values = new java.util.ArrayList();
						values.add(subject);
						synchronized (smIniSync) {
							IniFile.changedSubjects.put(smFileName,values);
						}
					}
				}
			}

			return ret;
		}
		catch (Exception e) {
			errorOccurred = true;		   
			e.printStackTrace();
			return false;
		}
	}

	/**
	* Adds the specified list of variables and values under the specified subject
	* @param subject Subject to be added.
	* @param vars A list of variable names.
	* @param vals A list of values
	* @return True if everything is added sucessfully. False if there is a failure in adding.
	*/
	protected synchronized boolean addValue (String subject,java.util.Vector vars, java.util.Vector vals)
	{
		if (subject == null || subject.length() == 0) 
			return false;

		this.varValMap.clear();
		java.util.Hashtable h = new java.util.Hashtable();
		if(vars != null && vars.size() > 0){
			int size = vars.size();
			for (int i = 0; i < size; i++ ) {
				String var = (String) vars.get(i);
				if (var != null) var=var.trim();//to remove space both trailing and leading
				String val = (String) vals.get(i);
	
				if (val != null) val=val.trim();//to remove space both trailing and leading
				h.put(var,val);
			}
			java.util.Hashtable nh = new java.util.Hashtable();
			java.util.Vector _vals = new java.util.Vector();
			for ( int i = 0; i < vars.size(); i++ )
				         {
					 	String var = (String) vars.get(i);
					 	if (var != null) var=var.trim();//to remove space both trailing and leading
						String val = (String) h.get(var);
						if (val != null) val=val.trim();//to remove space both trailing and leading
						if ( nh.containsKey(var)){
							vars.remove(i);
							i--; // To adjust the index as a variable is removed.
						}
					else
					 	{
						
						nh.put(var,new Boolean(true));
						_vals.add(val);
						}
				 	}
		

			vals = _vals;
		}
		variables.put(subject, vars) ;
		values.put(subject,vals);
		return true;
	}

	/*
	* Adds a value under a subject.
	* @param subject The subject to which a value is to be added.
	* @param var The name of the variable to be added.
	* @param val The value of the variable to be added.
	* @param writeLine If the variable value pair is to be written to the file also.
	* @return True if everything is added sucessfully. False if there is a failure in adding.
	*/
	protected synchronized boolean addValue (String subject,String var, String val, boolean writeLine) 
	{
		if (var != null) var=var.trim();//to remove space both trailing and leading
		if (val != null) val=val.trim();//to remove space both trailing and leading
		if (subject == null || subject.length() == 0 || var == null || var.length() == 0) 
			return false;
		this.varValMap.clear();
		anyUpdate = true;
		
		java.util.Vector vars = null;
		java.util.Vector vals = null;
	
		if (! subjects.contains(subject) )
		{
			subjects.addElement( subject );
			if (! fastsubjects.contains(subject)) fastsubjects.addElement( subject );
			variables.put(subject , new java.util.Vector() );
			values.put(subject , new java.util.Vector() ) ;
			// In-memory additions are published to the shared cache only when it still matches
			// disk, so other instances see the new subject without a reread.
			if ( ! writeLine ) {
				synchronized ( IniFile.syncString2 ) {
					if ( isCacheCurrent(fileName) ) {
						allSubs.put(fileName,subjects.clone());
						allFastSubjects.put(fileName,fastsubjects.clone());
					}
				}
			}
		}
		vars = (java.util.Vector) variables.get(subject);
		vals = (java.util.Vector) values.get(subject) ;
		if ( vars == null ) vars = new java.util.Vector();
		if ( vals == null ) vals = new java.util.Vector();
		int inde = vars.indexOf(var) ;
		if ( inde < 0 ) {
			vars.addElement(var);
			vals.addElement(val);
		}
		else {
			vals.setElementAt(val,inde);
		}
		
		variables.put(subject, vars);
		values.put(subject, vals);
		if ( writeLine ) {
			setLine(subject, var, val);
			this.endSubLines = new java.util.Hashtable();
		}
		else {
			updateGlobalValues(subject);
		}

		return true;
	}

	/**
	 * Publishes this instance's variables and values to the shared cache, and marks the subject as
	 * parsed. Nothing is published if the file changed on disk since it was cached.
	 */
	public void updateGlobalValues(String subject) {
		synchronized ( IniFile.syncString2 ) {
			if ( isCacheCurrent(fileName) ) {
				java.util.Vector subs = (java.util.Vector) IniFile.allCheckSub.get(fileName);
				if ( subs == null ) subs = new java.util.Vector() ;
				if ( ! subs.contains(subject) ) {
					subs.add(subject);
					IniFile.allCheckSub.put(fileName,subs.clone());
				}

				IniFile.allVars.put(fileName,cloneHashtable(variables));
				IniFile.allVals.put(fileName,cloneHashtable(values));
			}
		}
	}
	
	/**
	* Checks if the lines is a subject, that is "line" starts with "[" .
	* @param line The line to be checked.
	* @return True if the line starts with "[", else false.
	*/
	protected boolean isaSubject(String line) 
	{
		if (line == null) 
		return false;
		
		try{
			// An empty line throws on charAt(0) and counts as not a subject.
			if( line.charAt(0) == '[' )
				return true;
			else
				return false;
		}
		catch(Exception e){
			return false;
		}
	}
	
	
	/**
	* Sets the value of a variable at a specified line.
	* @param subject Name of the subject.
	* @param var Name of the variable.
	* @param val Value of the variable.
	*/
	protected synchronized void setLine (String subject, String var, String val)
	{
		anyUpdate = true;
		if (var != null) var=var.trim();//to remove space both trailing and leading
		if (val != null) val=val.trim();//to remove space both trailing and leading
		int sIndex = findSubjectLine(subject);
		if ( sIndex < 0 )  {
			addSubjectLine(subject);
			sIndex = lines.size()-1;
		}
		int eIndex = endOfSubject(subject,sIndex) ;
		int i = findAssignmentBetween(var, sIndex, eIndex) ;
		
		if (i < 0)
		{
			StringBuffer sb = new StringBuffer(2048);

			synchronized(sb) {
				sb.append(var);
				sb.append("=");
				sb.append(val);	
			}
			lines.insertElementAt(sb.toString(), eIndex);
		}
		else
		{
			StringBuffer sb = new StringBuffer(2048);
			synchronized(sb) {
				sb.append(var);
				sb.append("=");
				sb.append(val);	
			}
			lines.setElementAt(sb.toString(), i);
		}
		varValMap.clear();
	}


	/**
	* Return the index of the line where a variable is defined under a subject/
	* @param subject Name of the subject.
	* @param var Name of the variable.
	* @return The index of the line where the specified variables is defined.
	*/
	protected int findAssignmentLine (String subject, String var) 
	{
		int i = findSubjectLine(subject) ;
		return findAssignmentBetween(var, i, endOfSubject(subject,i));
	}

	
	/**
	* Finds if a variable is defined between two lines, between start and  end lines.
	* @param var Name of the variable.
	* @param startLine Line number from which the search is to be started.
	* @param endTheLine Ending line number.
	* @return index of the line, if the variables is defined between the start and end lines, else negative values.
	*/
	protected int findAssignmentBetween(String var, int startLine, int endTheLine)
	{
		StringBuffer sbuf = new StringBuffer(2048);
		synchronized (sbuf) {
			sbuf.append(var);
			sbuf.append("=");
		}
		String search = sbuf.toString();
		for (int i = startLine; i < endTheLine; i++)
		{
			String  line = (String)lines.elementAt(i);
		
			if (line.startsWith(search)) {
				return i;
			}
		}
		return -1;
	}


	/**
	* Adds the specified subject line at the end of the file.
	* @param subject Name of the subject name to be added.
	*/
	protected synchronized void addSubjectLine(String subject)
	{
		StringBuffer sbuf = new StringBuffer(2048);
		anyUpdate = true;
		synchronized (sbuf) {
			sbuf.append("[");
			sbuf.append(subject);
			sbuf.append("]");
		}
		lines.addElement(sbuf.toString());
		this.varValMap.clear();
	}


	/**
	* Finds the line number which contains the specified subject.
	* @param subject Name of the subject.
	* @return index of the subject in the file.
	*/
	protected int findSubjectLine(String subject)
	{
		StringBuffer sbuf = new StringBuffer(2048);
		synchronized (sbuf) {
			sbuf.append("[");
			sbuf.append(subject);
			sbuf.append("]");
		}
		String search = sbuf.toString();
		return lines.indexOf(search);
	}


	/**
	* Finds the last line number under a subject.
	* @param subject Name of the subject.
	* @param startLine The line number from which the search should start.
	* @return line number which is the end of the subject.
	*/
	protected int endOfSubject(String subject, int startLine)
	{
		Integer end_ele = (Integer) endSubLines.get(subject);
		if (end_ele != null) return end_ele.intValue();

		String  line;

		int end = startLine + 1;
		int zze = lines.size();
		// A start at or past the end, such as from a missing subject, yields the line count.
		if ((startLine) >= zze)
		{
			return zze;
		}
		for (int i = startLine + 1; i < zze; i++)
		{
			line = (String)lines.elementAt(i);

			if (isanAssignment(line))
			{
				end = i + 1;
			}
			else
		
			if (isaSubject(line)) {
				endSubLines.put(subject,new Integer(end));
				return end;
			}
		}
		endSubLines.put(subject,new Integer(end));
		return end;
	}


	/**
	* Checks if the specified line is a name value pair as is in the correct format. A line containing a variable value pair is 
	* correct if it is in "name=value" format.
	* @param line A line to check.
	* @return True if the line is in "name=value" format and is not a comment, else false.
	*/
	protected boolean isanAssignment(String line)
	{
		if (line == null || line.length() == 0) return false;

		if (line.charAt(0) == ';') return false;
		if (line.indexOf('=') < 0)
		return false;

		return true;
	}


	/**
	 * Returns the index of the first "=", or -1 for empty lines, comment lines, or when ret is
	 * false.
	 */
	protected int isanAssignment(String line, boolean ret)
	{
		if (! ret) return -1;
		if (line == null || line.length() == 0) return -1;

		if (line.charAt(0) == ';') return -1;

		return line.indexOf('=');
	}

	/**
	* Returns the complete file contents as lines.
	*/
	public java.util.Vector getLines()
	{
		// On a super manager, files in SmIniFile's list are read through SmIniFile unless this
		// instance was opened with fromSmIni other than "no". A null result falls back to the
		// local contents.
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				SmIniFile sm = new SmIniFile(this.smFileName);
				java.util.Vector ggg = sm.getLines();
				if (ggg != null) {
				return ggg;
				}
		
			}
		}
		try
		{
			java.util.Vector v1 = (java.util.Vector)lines.clone();
			return v1;
		}
		catch (Exception e)
		{
			errorOccurred = true;		   
			e.printStackTrace();
		}
		return null;

	}

	/**
	* Returns the the list of variables under a specified subject. 
	* @param subject Name of the subject.
        * @param flag passed on when the lookup is served by the super manager's ini files.
	* @return list of variables under a specified subject. 
	*/
	public java.util.Vector getVariables(String subject,boolean flag)
	{
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				// The redirect is skipped when SmIniFile lists the subjects it holds for this file
				// and the requested subject is not among them.
				includeAllMgrsInis=true;
				if (SmIniFile.subjectsInAllMgrs.containsKey(this.smFileName)){
					java.util.ArrayList subs=(java.util.ArrayList)SmIniFile.subjectsInAllMgrs.get(this.smFileName);
					if (!(subs.contains(subject))){
						includeAllMgrsInis=false;
					}
				}
				if (includeAllMgrsInis){
				SmIniFile sm = new SmIniFile(this.smFileName);
				java.util.Vector ggg = sm.getVariables(subject,flag);
				if (ggg != null) {
					return ggg;
				}
				}
		
			}
		}
		try{
			parseSubs(subject) ;
			if (subjects.indexOf(subject) < 0)
				return null;
			java.util.Vector vars = (java.util.Vector)variables.get(subject);
			if (vars == null) return null;
			return (java.util.Vector)vars.clone();
		}
		catch(Exception e){
			e.printStackTrace();
			errorOccurred = true;		   
			return null;
		}
	}

	/**
	* Returns the variable names defined under the specified subject.
	* @param subject Name of the subject.
	* @return variable names defined under the specified subject. An empty array if the subject does not exist.
	*/
	public String[] getVariables(String subject)
	{
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				includeAllMgrsInis=true;
				if (SmIniFile.subjectsInAllMgrs.containsKey(this.smFileName)){
					java.util.ArrayList subs=(java.util.ArrayList)SmIniFile.subjectsInAllMgrs.get(this.smFileName);
					if (!(subs.contains(subject))){
						includeAllMgrsInis=false;
					}
				}
				if (includeAllMgrsInis){
					SmIniFile sm = new SmIniFile(this.smFileName);
					String[] ggg = sm.getVariables(subject);
					if (ggg != null) {
						return ggg;
					}
				}
		
			}
		}
		try{
			parseSubs(subject) ;
			if (subjects.indexOf(subject) >= 0 ) {
				java.util.Vector vars = (java.util.Vector) variables.get(subject) ;
				// A subject listed in subjects but without variables throws here, and the caller
				// gets null instead of an empty array.
				String[] variable = new String[vars.size()];
				vars.copyInto(variable);
				return variable;
			}
			else {
				return new String[0];
			}
		}
		catch (Exception e) {
			errorOccurred = true;		   
			e.printStackTrace();
		}
		return null;
	}


	/**
	* Returns the subjects names defined in the file.
	* @return names of subjects defined in the file.
	*/
	public String[] getSubjects()
	{	
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				SmIniFile sm = new SmIniFile(this.smFileName);
				String[] ggg = sm.getSubjects();
				if (ggg != null) {
				return ggg;
				}
		
			}
		}
		try{
			String[] sub = new String[fastsubjects.size()] ;
			fastsubjects.copyInto(sub);
			return sub;
		}
		catch (Exception e) {
			errorOccurred = true;		   
			e.printStackTrace();
		}
		
		return null;
	}


	/**
	* Returns all the variable values for a subject.
	* @param subject Name of the subject.
	* @return a list of the variable values.
	*/
	public java.util.Vector getAllValues(String subject)
	{	
		return getAllValues(subject, false);
	}

	/**
	* Returns all the variable values for a subject.
	* @param subject Name of the subject.
        * @param flag controls if the subject is parsed before its values are returned.
	* @return a list of the variable values.
	*/

	public java.util.Vector getAllValues(String subject,boolean flag)
	{	
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				includeAllMgrsInis=true;
				if (SmIniFile.subjectsInAllMgrs.containsKey(this.smFileName)){
					java.util.ArrayList subs=(java.util.ArrayList)SmIniFile.subjectsInAllMgrs.get(this.smFileName);
					if (!(subs.contains(subject))){
						includeAllMgrsInis=false;
					}
				}
				if (includeAllMgrsInis){
				SmIniFile sm = new SmIniFile(this.smFileName);
				java.util.Vector ggg = sm.getAllValues(subject,flag);
				if (ggg != null) {
				return ggg;
				}
				}
		
			}
		}
		//parse the subject only if the flag is set
		if(flag)
		parseSubs(subject) ;
		// Returns the stored vector itself, not a copy. Without flag the subject may not be parsed
		// yet, in which case the result is null.
		return (java.util.Vector)values.get(subject); 
	}


	/**
	* Returns the value at the specified index under a subject.
	* @param subject Name of the subject.
	* @param index The index of the variable.
	* @return value of the variable at the index.
	*/
	public String getValue(String subject, int index)
	{
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				SmIniFile sm = new SmIniFile(this.smFileName);
				String ggg = sm.getValue(subject,index);
				if (ggg != null) {
				return ggg;
				}
		
			}
		}

		parseSubs(subject) ;
		java.util.Vector vals = (java.util.Vector)values.get(subject); 
		if (vals == null) return "";

		try{
			String val = (String) vals.get(index); 
			return val;
		}
		catch(Exception e){
			errorOccurred = true;		   
			e.printStackTrace();
		}
		return "";
	}

	/**
	* Returns the value for a variable. This uses a per-instance hashtable for caching the values to improve performance. 
	* @param subject Name of the subject.
	* @param name Name of the variable.
	* @return value for the variable specified by the name.
	*/
	public String getValue(String subject, String name,boolean flag)
	{
		// With flag, results are memoized per subject and name in varValMap. Missing entries are
		// cached as "". The map is emptied by every edit.
		if (flag && this.varValMap != null){
			java.util.Hashtable hobj = (java.util.Hashtable) this.varValMap.get(subject);
			String ret = "";
			if(hobj != null){
				String value1 = (String)hobj.get(name);
				if(value1 != null)
					return value1;

				ret = getValue(subject,name);
				hobj.put(name, ret);

			}
			else{
				hobj = new java.util.Hashtable();
				ret = getValue(subject,name);
				hobj.put(name, ret);
				this.varValMap.put(subject, hobj);
			}
			return ret;
		}
		else
			return getValue(subject,name);
	}


	/**
	* Returns the value for a variable. 
	* @param subject Name of the subject.
	* @param name Name of the variable.
	* @return value for the variable specified by the name.
	*/
	public String getValue(String subject, String name)
	{
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				includeAllMgrsInis=true;
				if (SmIniFile.subjectsInAllMgrs.containsKey(this.smFileName)){
					java.util.ArrayList subs=(java.util.ArrayList)SmIniFile.subjectsInAllMgrs.get(this.smFileName);
					if (!(subs.contains(subject))){
						includeAllMgrsInis=false;
					}
				}
				if (includeAllMgrsInis){
					SmIniFile sm = new SmIniFile(this.smFileName);
					String ggg = sm.getValue(subject,name);
					if (ggg != null) {
						return ggg;
					}
				}
		
			}
		}
		int i = -1 ;
		java.util.Vector vars = null;
		java.util.Vector vals1 = null;

		try{
			parseSubs(subject) ;
			if (subjects.indexOf(subject) < 0)
				return "";

			vars = (java.util.Vector)variables.get(subject);
			i = vars.indexOf(name);
			if (i < 0) 
				return "";

			vals1 = (java.util.Vector)values.get(subject);
			String val = "";

			return (String)vals1.elementAt(i);
		}
		catch(Exception e){
			e.printStackTrace();
			errorOccurred = true;		   
		}
		return "";
	}


	/**
	* Deletes values for the specified names from the subject. If the names do not exists then nothing is performed.
	* If the variable is not matched nothing is done.
	* @param subject Name of the subject.
	* @param names Names of the variables to be deleted from the file.
	*/
	public synchronized void deleteValues(String subject, java.util.Vector names)
	{	
		int i;
		int zze;
		if ( names == null || names.size() == 0 ) return;

		this.varValMap.clear();
		anyUpdate = true;
		parseSubs(subject);
		this.varValMap.clear();
		if (subjects.indexOf(subject) < 0)
			return;

		String variables[] = getVariables(subject);
		java.util.Vector vals = getAllValues(subject);

		if(variables != null && vals != null)
		{
			zze = variables.length;
			// A mismatch between names and values is treated as corruption, and nothing is
			// deleted.
			if (zze != vals.size())
			{
				return;
			}
			java.util.Vector tmpVars1 = new java.util.Vector();
			java.util.Vector tmpVals1 = new java.util.Vector();

			for (i = 0; i < zze; i++)
			{
				 if (names.contains(variables[i])) {
					// Skip the variables being deleted
					continue;
				}
				tmpVars1.add(variables[i]);
				tmpVals1.add(vals.get(i).toString());
			}

			// The remaining pairs are written back through setValues, which moves the section to
			// the end of the file. If nothing remains, the subject is removed.
			if(tmpVars1.size() > 0)
				setValues(subject,tmpVars1,tmpVals1,true);
			else // All the variable-values are removed so need to delete the section
				deleteSubject(subject);
		}
		else{
			String reason = "";
			if(variables == null)
				reason = reason + "Null Variables. ";
			if(vals == null)
				reason = reason + "Null Values. ";

			System.err.println("Error:[IniFile.java-deleteValues(String,Vector)] While retriving details from ["+subject+"]: "+reason);
		}
	}


	/**
	* Deletes a variable value pair from a subject. 
	* @param subject Name of the subject.
	* @param name Name of the variable.
	*/
	public synchronized void deleteValue(String subject, String name)
	{	
		int i;
		anyUpdate = true;
		java.util.Vector vars = null;
		java.util.Vector vals = null;
		try{
			parseSubs(subject);
			this.varValMap.clear();
			if (subjects.indexOf(subject) < 0)
				return;

			vars = (java.util.Vector)variables.get(subject);
			i = vars.indexOf(name);
			if (i < 0) 
				return;

			vals = (java.util.Vector) values.get(subject);
			// The value and name vectors share indexes, so both lose the same position.
			vals.removeElementAt(i);
			vars.removeElementAt(i);
	
			variables.put(subject,vars);
			values.put(subject,vals);

			i = findAssignmentLine(subject, name);
			if (i >= 0)
				lines.removeElementAt(i);
			
			this.endSubLines = new java.util.Hashtable();

			if (vars.size() == 0)
				deleteSubject (subject);
			
			if ( EgInstallInfo.isClusterSupported && ! subject.equalsIgnoreCase("Newtarget_Update_EgThresholdManager") ) {
				savedValuesForOtherManagers.addElement("2"+"~"+subject+"~"+name);
			}
			if (EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured) {
				if (this.lowerCaseFileName.indexOf("egurkha/tmp/") < 0 && IniFile.subjectDeletedList.contains(this.smFileName) == false) {	
					IniFile.subjectDeletedList.add(this.smFileName);
				}

			}
		}
		catch(Exception e){
			errorOccurred = true;		   
			e.printStackTrace();
		}
	}


	/**
	* Deletes a subject.
	* @param subject Name of the subject.
	*/
	public synchronized void deleteSubject(String subject)
	{
		int i;
		anyUpdate = true;
		try{
			this.varValMap.clear();
			i = subjects.indexOf(subject);
		
			if (i < 0)
				return;



			values.remove(subject);
			variables.remove(subject);
			subjects.removeElementAt(i);
			fastsubjects.removeElement(subject);
			checksub.removeElement(subject);
		
			i = findSubjectLine(subject);
			int endline = endOfSubject(subject,i);
			// Each removal shifts the remaining lines up, so index i is removed repeatedly,
			// endline - i times.
			for (int j = i; j < endline; j++)
				lines.removeElementAt(i);
			
			this.endSubLines = new java.util.Hashtable();

			if ( EgInstallInfo.isClusterSupported && ! subject.equalsIgnoreCase("Newtarget_Update_EgThresholdManager") ) {
				savedValuesForOtherManagers.addElement("3"+"~"+subject);
			}
			
			if (EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured) {
				if (this.lowerCaseFileName.indexOf("egurkha/tmp/") < 0 && IniFile.subjectDeletedList != null && IniFile.subjectDeletedList.contains(this.smFileName) == false) {	
					IniFile.subjectDeletedList.add(this.smFileName);
				}

			}
		}
		catch(Exception e){
			errorOccurred = true;		   
			e.printStackTrace();
		}
	}


	/**
	* Sorts the subjects  as on ASCII, ignoring cases.
	*/
	public synchronized void sortSubjects()
	{
		try{				
			this.endSubLines = new java.util.Hashtable();
			String[] varr = getSubjects();
			Arrays.sort(varr,String.CASE_INSENSITIVE_ORDER);
			java.util.Vector newLines = new java.util.Vector();
			
			for (int i = 0; i < varr.length; i++)
			{
				StringBuffer sbuff = new StringBuffer(2048);
				synchronized (sbuff) {
					sbuff.append("[");
					sbuff.append(varr[i]);
					sbuff.append("]");
				}
				String sub = sbuff.toString();
				if (newLines.contains(sub))
					continue;

				newLines.addElement(sub);
	
				String[] newSubLines = getLinesUnderSubject(varr[i]);
				for (int j = 0; j < newSubLines.length; j++)
					newLines.addElement(newSubLines[j]);
			}
			lines = newLines;
			this.endSubLines = new java.util.Hashtable();
		}
		catch(Exception e){
			errorOccurred = true;		   
			e.printStackTrace();
		}
	}

	/**
	* Sorts the subjects, and moves the specified subject as the last one.
	* @param subject Name of the subject to be moved as the last subject.
	*/
	public synchronized void sortSubjects(String subject)
	{
		try{
			this.endSubLines = new java.util.Hashtable();
			String[] varr = getSubjects();
			if(varr.length == 0)
				return;

			Arrays.sort(varr,String.CASE_INSENSITIVE_ORDER);
			java.util.Vector newLines = new java.util.Vector();
			
			for (int i = 0; i < varr.length; i++)
			{
				if (subject.equals(varr[i]))
					continue;
				StringBuffer sbuf = new StringBuffer(2048);
				synchronized (sbuf) {
					sbuf.append("[");
					sbuf.append(varr[i]);
					sbuf.append("]");
				}

				newLines.addElement(sbuf.toString());
				String[] newSubLines = getLinesUnderSubject(varr[i]);
				for (int j = 0; j < newSubLines.length; j++)
					newLines.addElement(newSubLines[j]);				
			}
			
			StringBuffer sbuf = new StringBuffer(2048);
			synchronized (sbuf) {
				sbuf.append("[");
				sbuf.append(subject);
				sbuf.append("]");
			}

			newLines.addElement(sbuf.toString());
			String[] newSubLines = getLinesUnderSubject(subject);
			for (int j = 0; j < newSubLines.length; j++)
				newLines.addElement(newSubLines[j]);		
	
			lines = newLines;
			this.endSubLines = new java.util.Hashtable();
		}
		catch(Exception e){
			errorOccurred = true;		   
			e.printStackTrace();
		}
	}

	/**
	* Sorts the entries as on ASCII.
	* Sample
	*
	* <pre><code>[EgCacti]
	* instance-14=<>15>GREEN>
	* instance-17=<>20>GREEN>
	* instance-11=<>1>SLATE GRAY>
	* instance-12=<>5>SLATE GRAY>
	* instance-15=<>10>GREEN>
	* instance-10=<>0>RED>
	* instance-13=<>10>RED>
	* instance-16=<>15>RED>
	* instance-19=<>25>RED>
	* instance-18=<>25>GREEN>
	* instance-1=<>50>RED>
	* instance-0=<>75>RED></code></pre>
	*
	* After the sort has been called, EgCacti section looks like this:
	*
	* <pre><code>[EgCacti]
	* instance-0=<>75>RED>
	* instance-1=<>50>RED>
	* instance-10=<>0>RED>
	* instance-11=<>1>SLATE GRAY>
	* instance-12=<>5>SLATE GRAY>
	* instance-13=<>10>RED>
	* instance-14=<>15>GREEN>
	* instance-15=<>10>GREEN>
	* instance-16=<>15>RED>
	* instance-17=<>20>GREEN>
	* instance-18=<>25>GREEN>
	* instance-19=<>25>RED></code></pre>
	*
	* @param subject Name of the Subject.
	*/
	public synchronized void sortEntriesUnderSubject ( String subject ) {
		// Sorts the lines of one section lexicographically. A first line containing "FORMAT" (in
		// any case) stays in place. The sort is by plain string order, so "instance-10" comes
		// before "instance-2".
		try{
			String format = "";
			java.util.Vector  oldLines = new java.util.Vector();
			
			int noOfLines = lines.size();
			
			int sIndex = findSubjectLine(subject);
			if ( sIndex < 0 )  
				return;
			int eIndex = endOfSubject(subject,sIndex);
			
			Object oldLinesArray[] = lines.toArray();
				
			if (((String)lines.elementAt(sIndex+1)).toUpperCase().indexOf("FORMAT") != -1)
				sIndex = sIndex + 2;
			else
				sIndex = sIndex + 1;
													
			Arrays.sort(oldLinesArray,sIndex,eIndex);			
			
			lines.removeAllElements();
			for(int i=0; i< oldLinesArray.length;i++){
				lines.addElement(oldLinesArray[i]);
			}					
		}
		catch(Exception e){
			errorOccurred = true;		   
			e.printStackTrace();
		}

	}

	/**
	* Returns the contents of the lines defined under a subject.
	* @param subject Name of the subject.
	* @return a list of the lines defined under the specified subject.
	*/
	public String[] getLinesUnderSubject(String subject)
	{
		if (EgInstallInfo.isSuperManager){
			if (SmIniFile.specificIniList.contains(this.smFileName) && this.fromSmIni.equals("no")){
				includeAllMgrsInis=true;
				if (SmIniFile.subjectsInAllMgrs.containsKey(this.smFileName)){
					java.util.ArrayList subs=(java.util.ArrayList)SmIniFile.subjectsInAllMgrs.get(this.smFileName);
					if (!(subs.contains(subject))){
						includeAllMgrsInis=false;
					}
				}
				if (includeAllMgrsInis){
				SmIniFile sm = new SmIniFile(this.smFileName);
				String ggg[] = sm.getLinesUnderSubject(subject);
				if (ggg != null) {
				return ggg;
				}
				}
		
			}
		}
		try {
			if(lines == null) return null;
				int i = findSubjectLine(subject);
			if ( i < 0 ) return null;
			int j = endOfSubject(subject,i) ;
			// The array holds the lines strictly between the header and the section end. For a
			// header at 3 and an end of 6, that is 2 lines.
			String[] newSubLines = new String[j - i - 1];
				
			int count = 0;

			for (i = i + 1; i < j; i++) {
				newSubLines[count++] = (String)lines.elementAt(i);
			}
			return newSubLines;
		}
			
		catch (Exception e) {
			errorOccurred = true;		   
			e.printStackTrace();
		}
		return null;
	}	
	public void setAnyUpdateAsTrue() {
		anyUpdate = true;
	}
	/**
	* Saves the file contents if any in memory changes are done.
	*/
	public void saveFile() {
		saveFile(true);
	}

	/**
	* Saves the file contents if any in memory changes are done.
	* @param reload Controls if the file contents should be reloaded after the file  is saved. If this is true
	* the file is reloaded from disk to memory.
	*/
	public void saveFile(boolean reload)
	{

		// Nothing is written when nothing changed, or after any earlier error. For instances
		// without saveOnChange, the value cache is still cleared and the method then returns.
		if (! anyUpdate) return;

		if ( errorOccurred ) return;

		this.varValMap.clear();
		fileSaveDone = false;
		wasFileSaved = true;

		if (! saveOnChange) return ;

		// Subjects recorded since the last save are merged into changedSubjects_copy, with
		// duplicates removed, and the pending table is emptied.
		if(EgInstallInfo.isSMSupported && EgInstallInfo.isSMConfigured && ! IniFile.changedSubjects.isEmpty()){
			synchronized(smIniSync){
				Iterator it = IniFile.changedSubjects.keySet().iterator();
				while(it.hasNext()){
					String fn = (String)it.next();
					if(IniFile.changedSubjects_copy.containsKey(fn)){
						java.util.ArrayList copyOfIdentifiers = (java.util.ArrayList) IniFile.changedSubjects_copy.get(fn);
						java.util.ArrayList orgIdentifiers = (java.util.ArrayList) IniFile.changedSubjects.get(fn);
						orgIdentifiers.addAll(copyOfIdentifiers);
						if (orgIdentifiers != null)
						{
							java.util.HashSet hs = new java.util.HashSet(orgIdentifiers);
							orgIdentifiers = new java.util.ArrayList(hs);
						}
						
						IniFile.changedSubjects.put(fn,orgIdentifiers);
	       			}
				}
	
				IniFile.changedSubjects_copy.putAll(IniFile.changedSubjects);
				IniFile.changedSubjects.clear();
			}
		}
		String tmpFile = "";
		File disc_F = null;
		try {
			disc_F = new File(EgConfigInfo.tmpDir);
			if ( ! disc_F.exists() ) {
				synchronized ( IniFile.syncString2 ) {
					if ( ! disc_F.exists() ) disc_F.mkdir();
				}
			}
			// createTempFile only reserves a unique name, so the file is deleted and later written
			// fresh by name. The "EgDisc1_" prefix marks it as temporary, so it is neither cached
			// nor locked.
			disc_F = File.createTempFile("EgDisc1_", ".ini", disc_F);
			tmpFile = disc_F.getAbsolutePath();
			try {
				disc_F.delete();
			}
			catch ( Exception e ) {
			}
		}
		catch (Exception exp5 ) {
			exp5.printStackTrace();
			fileSaveDone = true;
			wasFileSaved = false;
			return ;
		}
		
		String sync_str = new String("");
		// Managers serialize all saves in the process on a shared lock. Other processes lock on a
		// new String, which gives no serialization.
		if ( IniFile.isManager ) sync_str = IniFile.canSave;

		synchronized ( sync_str ) {
			// This blocks, without a timeout, until no reader or writer holds the file. The write
			// lock is released on both the failure and the success path below.
			IniFile.synchronizeWrites(fileName);

			clearCache(fileName);
			OutputStreamWriter out = null;
			try
			{
				out = new OutputStreamWriter(new FileOutputStream(tmpFile),"UTF-8");
				int noOfEntries = lines.size();
		
				for (int i = 0; i < noOfEntries; i++)
				{
					String str = (String)lines.elementAt(i);
			
					// Every line is trimmed on write, and the platform line separator is used.
					out.write(str.trim() + sep);
				}
				out.close();
				out = null;
			}
			catch (Exception e)
			{
				if (out != null) {
						try {
							out.close();
						}
						catch (Exception e1) {
						}
				}

				wasFileSaved = false;
				fileSaveDone = true;
				clearCache(fileName);
				IniFile.markFileUnwrite(fileName);
				try {
					if (disc_F != null) disc_F.delete();
				}
				catch (Exception ee) {}
				return ;
			}

			// The contents reach the real file by copying from the temp file, so readers never see
			// a partly written file.
			boolean isFileCopied = EgInstallInfo.atomicFileCopy(tmpFile,fileName);
			try {
				if (disc_F != null) disc_F.delete();
			}
			catch (Exception ee) {}
			fileSaveDone = true;
			clearCache(fileName);
			IniFile.markFileUnwrite(fileName);
			// The manager's cached time and size are refreshed right away, so readers do not keep
			// the pre-save values for up to lastModifiedRetry.
			if (amIManager && fileName.indexOf("manager") >= 0 &&  fileName.indexOf("config") >= 0 && fileName.indexOf("tmp") == -1) {
				File fl = new File(fileName);
				IniFile.lastModifiedTime.put(fileName,new Long(fl.lastModified()));
				IniFile.lastSize.put(fileName,new Long(fl.length()));
				long curTime = System.currentTimeMillis();
				IniFile.lastModifiedCheckTime.put(fileName,new Long(curTime));
				IniFile.lastSizeCheckTime.put(fileName,new Long(curTime));
			}
			if(!isFileCopied) {
				wasFileSaved = false;
				return ;
	        }
			wasFileSaved = true;

			if (reload) {
				if (!loadFile(true)) wasFileSaved = false;
			}
			// anyUpdate is cleared only after a successful copy. After a failure the next saveFile
			// tries again.
			anyUpdate = false;
			try {
				Thread.sleep(1);
			}
			catch ( Exception ee ) {
				ee.printStackTrace();
			}
			File finalFile = new File(this.fileName);

		        String installDir1 = EgInstallInfo.getInstallDir();
			if (installDir1.endsWith("\\") || installDir1.endsWith("/") )
				 installDir1 = installDir1.substring(0,installDir1.length()-1);
		        String fileseparator1 = System.getProperty("file.separator");
		        // Files under the agent config directory and temporary files are never sent to
		        // other managers.
		        if(finalFile.toString().startsWith(installDir1+fileseparator1+"agent"+fileseparator1+"config"+fileseparator1))
			return;
			
			if (isTmpFile) return;
		}

		try { 
			if (! EgInstallInfo.isClusterSupported) return;

			try {
				if (savedValuesForOtherManagers.size() == 0) return;

				if ( fileName.indexOf("/manager/") > -1 || fileName.indexOf("\\manager\\") > -1 ) {
					if ( EgConfigInfo.isManagerStarting ) return;
					EgManagersIniForManager managersIniManagerObj = EgManagersIniForManager.getInstance();

					// A non-primary manager forwards only the listed files. eg_tests.ini is
					// forwarded only when a record contains "~UPGRADE_NOW~", because && binds
					// tighter than ||. The primary manager forwards everything except the
					// exclusions below.
					if (managersIniManagerObj == null || ! managersIniManagerObj.isPrimaryManager()) {
						if ( updateOtherManagers ) {
							if ( fileName.endsWith("eg_controls.ini") || 
							     fileName.endsWith("eg_ui.ini") ||
							     fileName.endsWith("eg_group.ini") ||
							     fileName.endsWith("eg_infogroup.ini") ||
							     fileName.endsWith("eg_virtual.ini") ||
							     fileName.endsWith("eg_del_alarms.ini") ||
							     fileName.endsWith("eg_route.ini") ||
							     fileName.endsWith("eg_endUserDetails.ini") ||
							     fileName.endsWith("eg_tests.ini") && contains("~UPGRADE_NOW~")) {
								TransmitInfosToAllSMs transmitInfosToSMObj = TransmitInfosToAllSMs.getInstance();
								File iniFile_f = new File(fileName1);
								java.util.Vector data_V = new java.util.Vector();
								data_V.add(fileName1);
								data_V.add(savedValuesForOtherManagers);
								java.util.Vector vect1 = new java.util.Vector();
								vect1.add("UpdateIni");
								vect1.add(data_V);
								transmitInfosToSMObj.setData(vect1);
							}
						}
						return;
					}

					if ( fileName.indexOf("eg_db.ini") > -1 && !contains("~MANAGER_SETTINGS~")) {
						return;
					}
					 if ( fileName.endsWith("eg_dbase.ini")) {
						return;
					}
					 if ( fileName.endsWith("eg_specs.ini") && contains("~SETTINGS~")) {
						return;
					}

					TransmitInfosToAllSMs transmitInfosToSMObj = TransmitInfosToAllSMs.getInstance();
					File iniFile_f = new File(fileName1);
					java.util.Vector data_V = new java.util.Vector();
					data_V.add(fileName1);
					data_V.add(savedValuesForOtherManagers);
					java.util.Vector vect1 = new java.util.Vector();
					vect1.add("UpdateIni");
					vect1.add(data_V);	
					transmitInfosToSMObj.setData(vect1);
				}
			}
			catch (Exception exp) {
				exp.printStackTrace();
			} 
		}
		catch (Exception exp3) {}
	}


	/**
	 * Checks whether any pending change record contains str as a substring.
	 */
	public boolean contains(String str){
		if(savedValuesForOtherManagers != null){
			for(int m=0;m<savedValuesForOtherManagers.size();m++){
				String ee = (String)savedValuesForOtherManagers.get(m);
				if(ee.indexOf(str) > -1 )
					return true;
			}
		}
		return false;
	}
	
	public static void main (String args[])
	{
		if (args.length != 1 ) {
			System.exit(0);
		}
		IniFile obj = new IniFile (args[0]);
		String[] temp = obj.getSubjects ();
		for (int i=0; i<temp.length; i++) {
			
			String[] temp1 =  obj.getVariables (temp[i]);
			for (int j=0; j<temp1.length; j++) {
				
			}
		}
			
				
	}

	/**
	 * Spins every 300 ms until the write lock is taken. Non-.ini files and temporary EgDisc/Eg_
	 * names are not locked at all.
	 */
	public static void synchronizeWrites ( String fileName ) {
		if ( fileName == null ) return ;
		if ( ! fileName.toLowerCase().endsWith(".ini") ) return ;

		fileName = replace(fileName,"\\","/");
		if ( fileName.indexOf("eg_disc1_") >= 0 || fileName.indexOf("EgDisc_") >= 0 ||  fileName.indexOf("EgDisc1_") >= 0 || fileName.indexOf("Eg_") >= 0 )    {
			return ;
		}
		
		while ( true ) {
			if ( markFileWrite(fileName) ) {
				return ;
			}
			try {
				System.out.println ( "Sleeping in write ...."+fileName+" "+fileInUse );
				Thread.sleep(300);  
			}
			catch (InterruptedException ie) {}
		}
	}  



	private static void removeFile ( String iniFile ) {
		File temp_F = new File(iniFile);
		if ( temp_F.exists() ) {
			temp_F.delete();
		}
	}
    	private static void createEmptyFile(String fname)
	{
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(new FileWriter(fname,true));
		}
		catch (Exception e) {}
		finally
		{
			try
			{
				if (out != null) out.close();
			}
			catch (Exception e1) {}
		}
	}	

	/**
	 * Records the current disk time and size of a file as freshly checked. It is meant for callers
	 * that change a file outside this class.
	 */
	public static void updateLastModifiedDetails( String fileName ) {

		fileName = replace(fileName,"\\","/");
		File fl = new File(fileName);
		IniFile.lastModifiedTime.put(fileName,new Long(fl.lastModified()));
		IniFile.lastSize.put(fileName,new Long(fl.length()));
		long curTime = System.currentTimeMillis();
		IniFile.lastModifiedCheckTime.put(fileName,new Long(curTime));
		IniFile.lastSizeCheckTime.put(fileName,new Long(curTime));

	}	
	
}
