/*
 * Keeps an INI-style file of bracketed subjects and variable=value lines in memory, as a vector of
 * lines plus per-subject vectors of variable names and values, and writes the lines back to disk.
 * A constructor turns backslashes in the path into forward slashes, creates an empty file if none
 * exists and loads it through loadFile. loadFile reads either the disk or copies of parsed results
 * kept in static per-file tables, which are used while the file's modified time and length still
 * match. Reads and writes of each .ini path are coordinated through a static counter table under a
 * lock: positive counts are readers and -1 is a writer, and a writer can also create a marker file
 * that Linux readers wait on. Setters update both the parsed vectors and the line vector and mark
 * the object changed, and saveFile rewrites the whole file, drops the shared cached entries and
 * reloads.
 */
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
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import java.nio.charset.MalformedInputException;

/**
 * Each instance holds one file's lines and parsed state, while the static tables are shared by
 * every instance in the JVM and keyed by the slash-normalised path.
 */
public class IniFile3
{
	/**
	 * Milliseconds for which a cached modified time or size stays valid in getLastModified and
	 * getLastSize; 900000 ms is 15 minutes, so a check inside that window returns the stored value
	 * without touching the disk.
	 */
	public static long lastModifiedRetry = 900000;
	/**
	 * Modified times cached on the manager side only, for paths containing both "manager" and
	 * "config" but not "tmp"; filled by getLastModified, the constructor's directory scan and
	 * saveFile.
	 */
	public static Hashtable lastModifiedTime = new Hashtable();
	/**
	 * Wall-clock time at which each entry of lastModifiedTime was last read from disk, compared
	 * against lastModifiedRetry.
	 */
	public static Hashtable lastModifiedCheckTime = new Hashtable();
	/**
	 * Wall-clock time at which each entry of lastSize was last read from disk.
	 */
	public static Hashtable lastSizeCheckTime = new Hashtable();
	/**
	 * Sizes in bytes cached under the same rules as lastModifiedTime.
	 */
	public static Hashtable lastSize = new Hashtable();
	/**
	 * Agent-side cache of File objects for paths containing "agent" and "config" but not "tmp";
	 * the object is reused, but lastModified and length still go to the disk on every call.
	 */
	public static Hashtable memFile = new Hashtable();
	/**
	 * Lock for the one-time scan of the manager config directory in the constructor.
	 */
	public static String syncS = new String("syncS");
	/**
	 * Starts true and is switched to false by the constructor when the manager config directory is
	 * missing or lists no entries.
	 */
	public static boolean amIManager = true;
	/**
	 * Per-file copies of the parsed state, keyed by fileName. loadFromCache reads them, and
	 * loadAndParse, initSubjects, addValue and updateGlobalValues store into them only while
	 * isCacheCurrent holds. clearCache drops all six tables' entries together.
	 */
	public static Hashtable allLines = new Hashtable();
	public static Hashtable allSubs = new Hashtable();
	public static Hashtable allVars = new Hashtable();
	public static Hashtable allVals = new Hashtable();
	public static Hashtable allCheckSub = new Hashtable();
	public static Hashtable allFastSubjects = new Hashtable();
	/**
	 * When set, saveFile serialises every save on the shared canSave string instead of a fresh
	 * private object.
	 */
	public static boolean isManager = false;
	/**
	 * markFileWrite creates the marker file only when this directory exists.
	 */
	public static String mgrDir = "/opt/egurkha/manager/config/";
	
	/**
	 * Modified time recorded just before the file was last read from disk; isCacheCurrent compares
	 * it with the disk to decide whether the shared parsed state may be used.
	 */
	public static Hashtable fileTime = new Hashtable();
	/**
	 * Length recorded together with fileTime; both are removed when a read fails so the cache
	 * counts as stale.
	 */
	public static Hashtable fileLength = new Hashtable();
	/**
	 * Set by loadFile for names matching temporary, agent, lib or log patterns; such instances
	 * never read or write the shared caches.
	 */
	private boolean isTmpFile = false;

	/**
	 * Copies a table whose keys are strings and whose values are vectors, cloning each vector so
	 * that adding or removing elements in the copy leaves the source unchanged; the elements
	 * themselves are shared. A value of any other type throws ClassCastException.
	 */
	public static Hashtable cloneHashtable(final Hashtable src) {
		final Hashtable o = new Hashtable();
		final Enumeration keys = src.keys();
		while (keys.hasMoreElements()) {
			final String fileName = (String) keys.nextElement();
			o.put(fileName, ((Vector) src.get(fileName)).clone());
		}
		return o;
	}

	/**
	 * Returns true only when this is not a temp file, both a recorded time and a recorded length
	 * exist, and both equal the current File values. A missing file reports time 0 and length 0,
	 * so it matches only if those zeros were recorded.
	 */
	public boolean isCacheCurrent(final String file) {
		if (this.isTmpFile) {
			return false;
		}
		final Long time = (Long) IniFile3.fileTime.get(file);
		if (time == null) {
			return false;
		}
		final Long length = (Long) IniFile3.fileLength.get(file);
		if (length == null) {
			return false;
		}
		final File f = new File(file);
		if (f.lastModified() != time) {
			return false;
		}
		if (f.length() != length) {
			return false;
		}
		return true;
	}

	/**
	 * Holds syncString2 so that no loadFromCache or cache store runs halfway through the removal;
	 * it also clears this instance's varValMap because its memoised lookups may no longer hold.
	 */
	private void clearCache(final String file) {
		if (this.isTmpFile) {
			return;
		}
		synchronized (IniFile3.syncString2) {
			IniFile3.allLines.remove(file);
			IniFile3.allSubs.remove(file);
			IniFile3.allCheckSub.remove(file);
			IniFile3.allFastSubjects.remove(file);
			IniFile3.allVars.remove(file);
			IniFile3.allVals.remove(file);
			IniFile3.fileTime.remove(file);
			IniFile3.fileLength.remove(file);
			this.varValMap.clear();
		}
	}

	/**
	 * Copies the cached parse of the file into this instance and returns true, or returns false
	 * when the file is temporary, not cached or stale. With sourceWasCopied each vector and table
	 * is cloned, so edits here do not reach the shared cache; otherwise the cached objects
	 * themselves are shared. A null cached entry becomes an empty one.
	 */
	private boolean loadFromCache(final String file, final boolean sourceWasCopied) {
		if (this.isTmpFile) {
			return false;
		}
		// Quick exit without taking the lock; the test is repeated under syncString2 because
		// another thread may clear the entry in between.
		if (!IniFile3.allLines.containsKey(file)) {
			return false;
		}
		synchronized (IniFile3.syncString2) {
			if (!IniFile3.allLines.containsKey(file)) {
				return false;
			}
			// A stale entry means the file changed on disk after it was parsed, so the caller must
			// read the disk instead.
			if (!this.isCacheCurrent(file)) {
				return false;
			}
			final Vector lines = (Vector) IniFile3.allLines.get(file);
			if (lines != null) {
				if (sourceWasCopied) {
					this.lines = (Vector) lines.clone();
				} else {
					this.lines = lines;
				}
			} else {
				this.lines = new Vector();
			}
			final Vector subs = (Vector) IniFile3.allSubs.get(file);
			if (subs != null) {
				if (sourceWasCopied) {
					this.subjects = (Vector) subs.clone();
				} else {
					this.subjects = subs;
				}
			} else {
				this.subjects = new Vector();
			}
			final Vector checksub = (Vector) IniFile3.allCheckSub.get(file);
			if (checksub != null) {
				if (sourceWasCopied) {
					this.checksub = (Vector) checksub.clone();
				} else {
					this.checksub = checksub;
				}
			} else {
				this.checksub = new Vector();
			}
			final Vector fast = (Vector) IniFile3.allFastSubjects.get(file);
			if (fast != null) {
				if (sourceWasCopied) {
					this.fastsubjects = (Vector) fast.clone();
				} else {
					this.fastsubjects = fast;
				}
			} else {
				this.fastsubjects = new Vector();
			}
			final Hashtable allVars = (Hashtable) IniFile3.allVars.get(file);
			if (allVars != null) {
				if (sourceWasCopied) {
					this.variables = cloneHashtable(allVars);
				} else {
					this.variables = allVars;
				}
			} else {
				this.variables = new Hashtable();
			}
			final Hashtable allnvals = (Hashtable) IniFile3.allVals.get(file);
			if (allnvals != null) {
				if (sourceWasCopied) {
					this.values = cloneHashtable(allnvals);
				} else {
					this.values = allnvals;
				}
			} else {
				this.values = new Hashtable();
			}
			// Memoised getValue results belong to the previous content and are discarded.
			this.varValMap.clear();
			return true;
		}
	}

	/**
	 * saveOnChange is false, so saveFile on this instance never writes.
	 */
	public IniFile3(final String fileName) {
		this(fileName, false);
	}

	/**
	 * Delegates to the two-argument constructor and then stores updateMgr in updateOtherManagers.
	 */
	public IniFile3(final String fileName, final boolean saveOnChange, final boolean updateMgr) {
		this(fileName, saveOnChange);
		this.updateOtherManagers = updateMgr;
	}

	/**
	 * On the manager, returns the cached time when it was checked within lastModifiedRetry,
	 * otherwise reads the disk and caches the result for manager config paths outside tmp. For
	 * example, with a check at t=1,000,000 ms, a call at t=1,800,000 returns the cached value and
	 * a call at t=2,000,000 reads the disk again. On the agent the time comes through a cached
	 * File object. A missing file yields 0.
	 */
	public static long getLastModified(final String fileName) {
		long lastModTime = 0L;
		if (IniFile3.amIManager) {
			// use unix slashes in the file name
			String fnameChanged = fileName;
			// Keys use forward slashes so that a path given with backslashes shares the entry of
			// the same path given with slashes.
			fnameChanged = replace(fnameChanged, "\\", "/");
			// check last modified time from local memory first
			final Long lmt = (Long) IniFile3.lastModifiedTime.get(fnameChanged);
			if (lmt != null) {
				final long lastModifiedTimeInternal = (long) lmt;
				final Long lastModifiedCheckTimeInternal = (Long) IniFile3.lastModifiedCheckTime.get(fnameChanged);
				final long currentTime = System.currentTimeMillis();
				if (lastModifiedCheckTimeInternal != null && currentTime
						- lastModifiedCheckTimeInternal <= IniFile3.lastModifiedRetry) {
					return lastModifiedTimeInternal;
				}
			}
			final File f = new File(fnameChanged);
			lastModTime = f.lastModified();
			// Only manager config files outside tmp are cached; every other path is read from disk
			// on each call.
			if (fnameChanged.indexOf("manager") >= 0 && fnameChanged.indexOf("config") >= 0
					&& fnameChanged.indexOf("tmp") < 0) {
				// update last modified time in local memory
				IniFile3.lastModifiedTime.put(fnameChanged, new Long(lastModTime));
				IniFile3.lastModifiedCheckTime.put(fnameChanged, new Long(System.currentTimeMillis()));
			}
		} else {
			// The agent branch keys memFile by the path exactly as given, without slash
			// normalisation.
			final File f = (File) IniFile3.memFile.get(fileName);
			if (f != null) {
				lastModTime = f.lastModified();
			} else {
				final File nf = new File(fileName);
				lastModTime = nf.lastModified();
				if (fileName.indexOf("agent") >= 0 && fileName.indexOf("config") >= 0 && fileName.indexOf("tmp") < 0) {
					IniFile3.memFile.put(fileName, nf);
				}
			}
		}
		return lastModTime;
	}

	/**
	 * Same scheme as getLastModified but for file length, using lastSize and lastSizeCheckTime
	 * with the same lastModifiedRetry window; a missing file yields 0.
	 */
	public static long getLastSize(final String fileName) {
		long lastSizeInternal = 0L;
		if (IniFile3.amIManager) {
			// use unix slashes in the file name
			String fnameChanged = fileName;
			fnameChanged = IniFile3.replace(fnameChanged, "\\", "/");
			// check last size from local memory first
			final Long lmt = (Long) IniFile3.lastSize.get(fnameChanged);
			if (lmt != null) {
				final long lastSizeTimeInternal = (long) lmt;
				final Long lastSizeCheckTimeInternal = (Long) IniFile3.lastSizeCheckTime.get(fnameChanged);
				final long currentTime = System.currentTimeMillis();
				if (lastSizeCheckTimeInternal != null && currentTime
						- lastSizeCheckTimeInternal <= IniFile3.lastModifiedRetry) {
					return lastSizeTimeInternal;
				}
			}
			final File f = new File(fnameChanged);
			lastSizeInternal = f.length();
			if (fnameChanged.indexOf("manager") >= 0 && fnameChanged.indexOf("config") >= 0
					&& fnameChanged.indexOf("tmp") == -1) {
				// update last size in local memory
				IniFile3.lastSize.put(fnameChanged, new Long(lastSizeInternal));
				IniFile3.lastSizeCheckTime.put(fnameChanged, new Long(System.currentTimeMillis()));
			}
		} else {
			final File f = (File) IniFile3.memFile.get(fileName);
			if (f != null) {
				lastSizeInternal = f.length();
			} else {
				final File nf = new File(fileName);
				lastSizeInternal = nf.length();
				if (fileName.indexOf("agent") >= 0 && fileName.indexOf("config") >= 0 && fileName.indexOf("tmp") < 0) {
					IniFile3.memFile.put(fileName, nf);
				}
			}
		}
		return lastSizeInternal;
	}

	/**
	 * Replaces occurrences of orig one at a time, always the first remaining one, and rescans
	 * after each replacement. For example, "a\b\c" with "\" to "/" becomes "a/b\c", then "a/b/c",
	 * and the next indexOf returns -1. The loop ends only once orig no longer occurs, so orig must
	 * be non-empty and must not appear inside rep.
	 */
	public static String replace(String ostr, final String orig, final String rep) {
		while (true) {
			final int index = ostr.indexOf(orig);
			if (index >= 0) {
				final StringBuffer tempStr = new StringBuffer(512);
				synchronized (tempStr) {
					tempStr.append(ostr.substring(0, index));
					tempStr.append(rep);
					tempStr.append(ostr.substring(index + orig.length()));
				}
				ostr = tempStr.toString();
			}
			if (index < 0)
				break;
		}
		return ostr;
	}

	/**
	 * Subjects whose variables are already parsed; parseSubs skips any subject listed here, and
	 * loadAndParse uses it to ignore a repeated header.
	 */
	public Vector checksub = new Vector();
	/**
	 * Subject names in file order as returned by getSubjects; initSubjects may fill it from
	 * headers alone, without parsing variables.
	 */
	public Vector fastsubjects = new Vector();
	/**
	 * The file's lines; on a disk load every line after the first is trimmed, and saveFile writes
	 * them back trimmed.
	 */
	public Vector lines = new Vector();
	/**
	 * Subjects known to the lookups; getValue, getVariables and deleteValue treat a name missing
	 * here as absent.
	 */
	public Vector subjects = new Vector();
	/**
	 * Subject name mapped to a vector of variable names; values holds a parallel vector in which
	 * position i is the value of name i.
	 */
	public Hashtable variables = new Hashtable();
	public Hashtable values = new Hashtable();
	/**
	 * Per-subject memo of getValue results used by the three-argument getValue; every change
	 * clears it.
	 */
	public Hashtable varValMap = new Hashtable();
	public String fileName;
	/**
	 * Lower-case copy of fileName set once in the constructor.
	 */
	public String lowerCaseFileName;
	/**
	 * Name after the last slash; stays null for a path without any slash.
	 */
	public String smFileName;
	protected String fileName1;
	protected boolean saveOnChange = false;
	/**
	 * Outcome of the last saveFile call; false after a failed write or a failed reload.
	 */
	public boolean wasFileSaved = true;
	/**
	 * Platform line separator appended after every written line.
	 */
	private static String sep = System.getProperty("line.separator");
	/**
	 * Lower-cased OS name; loadFile waits for the marker file only when it contains "linux".
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();
	private boolean fileSaveDone = false;
	/**
	 * Set by read, parse and lookup failures; once true, saveFile returns without writing.
	 */
	private boolean errorOccurred = false;
	/**
	 * Shared lock for saveFile when isManager is set.
	 */
	public static String canSave = new String("Sync") ;
	public static String newSync = new String("chasewss") ;
	/**
	 * Path mapped to a Long count guarded by syncString1: a positive number counts readers, -1 is
	 * one writer, and no entry means the file is free.
	 */
	public static Hashtable fileInUse = new Hashtable();
	private boolean updateOtherManagers = true;
	/**
	 * Lines searched by contains; starts empty.
	 */
	private Vector savedValuesForOtherManagers = new Vector();
	/**
	 * Set by every change; saveFile does nothing while it is false and clears it after a
	 * successful write.
	 */
	private boolean anyUpdate = false;
	/**
	 * Cache of subject name to the index one past its last assignment line, filled by
	 * endOfSubject; reset whenever lines move, since any insert or removal shifts later blocks.
	 */
	public Hashtable endSubLines = new Hashtable();
	/* set once all subjects were parsed by loadAndParse() */
	private boolean isSubLoaded = false;

	/**
	 * Guards fileInUse; created with new String so the lock is not an interned literal shared with
	 * unrelated code.
	 */
	private static String syncString1 = new String("IniFile1");

	/**
	 * Guards the shared parse caches and isCacheCurrent checks made against them.
	 */
	private static String syncString2 = new String("IniFile3");

	/**
	 * Guards the one-time removal of the marker file.
	 */
	private static String syncString3 = new String("IniFile5");

	/**
	 * Marker file that exists while a write mark is held; loadFile on Linux waits while it exists.
	 */
	private static String discFile = "/opt/egurkha/manager/config/.write_sync";

	/**
	 * When false, parseSubs does nothing; the constructor sets it to saveOnChange and
	 * loadFile(InputStream) sets it to true.
	 */
	private boolean needToParseSubs=false;

	/**
	 * loadFile stops waiting for a read mark after this long and reads without one.
	 */
	private static long maxSleep = 5*60*1000; //a maximum of 5 minutes of blocking when file is locked

	/**
	 * The first constructor in the JVM deletes any leftover marker file; checked again under
	 * syncString3 so only one thread does it.
	 */
	private static boolean firstTime = true;

	private String fromSmIni = "no";

	public static String smIniSync = new String("smIniSync");

	public static Hashtable changedSubjects = new Hashtable();

	public static Hashtable changedSubjects_copy = new Hashtable();

	public static Vector subjectDeletedList = new Vector();


	private boolean includeAllMgrsInis;

	/**
	 * Creates the file in memory.
	 * 
	 * @param fileName
	 * @param saveOnChange  if set, saveFile writes the changes. If
	 *            not set, saveFile does not write anything.
	 */
	public IniFile3(final String fileName, boolean saveOnChange) {
		// Delegates with "no" as the fromSmIni value.
		this(fileName, saveOnChange,"no");
	}

	/**
	 * Sets up the names, creates the file when it is missing, loads it and, unless loadAndParse
	 * already ran, fills fastsubjects from the headers. If createFile fails, the constructor
	 * returns at once with empty lines and the remaining setup skipped.
	 */
	public IniFile3(final String fileName, final boolean saveOnChange, final String fromSmIni) {
		// Removing a marker left over from an earlier run matters because loadFile on Linux would
		// otherwise wait on it without limit.
		if(firstTime) {
			synchronized(syncString3) {
				if(firstTime) {
					removeFile(discFile);
					firstTime = false;
				}
			}
		}
		String slashFileName = IniFile3.replace(fileName, "\\", "/");

		this.fromSmIni = fromSmIni;
		this.saveOnChange = saveOnChange;
		
		this.fileName = slashFileName;
		this.lowerCaseFileName = this.fileName.toLowerCase();
		this.fileName1 = slashFileName;
		// After the replace above the name holds no backslashes, so only the slash branch can set
		// smFileName.
		if (this.fileName.indexOf("\\") > -1) {
			this.smFileName = this.fileName.substring(this.fileName.lastIndexOf("\\")
					+ 1);
		} else if (this.fileName.indexOf("/") > -1) {
			this.smFileName = this.fileName.substring(this.fileName.lastIndexOf("/")
					+ 1);
		}
		if (!(new File(slashFileName)).exists()) {
			if (!createFile()) {
				return;
			}
		}
		// Retries the read up to 11 times; a load from a current shared cache skips parsing, which
		// is why isSubLoaded is checked next.
		loadFile(saveOnChange);
		// parse only the subjects unless loadAndParse() already did everything
		if(!isSubLoaded) {
			initSubjects();
		}

		// Lazy per-subject parsing through parseSubs is switched on only for instances created
		// with saveOnChange.
		needToParseSubs = saveOnChange;
		this.varValMap.clear();
		if (IniFile3.amIManager) {
			// One-time scan, when the modified-time cache is still empty, that seeds time and size
			// for every .ini file in the manager config directory outside tmp. A missing directory
			// or an empty listing switches this JVM to agent mode by clearing amIManager. The test
			// is repeated under syncS so only one thread scans.
			if (IniFile3.lastModifiedTime.size() == 0) {
				synchronized (IniFile3.syncS) {
					if (IniFile3.amIManager && IniFile3.lastModifiedTime.size() == 0) {
						final File f = new File("/opt/egurkha/manager/config/");
						if (!f.exists()) {
							IniFile3.amIManager = false;
						} else {
							final File[] listfile = f.listFiles();
							if (listfile != null && listfile.length > 0) {
								String fnameChanged;
								for (int i = 0; i < listfile.length; i++) {
									if (!listfile[i].isDirectory()) {
										fnameChanged = listfile[i].getAbsolutePath();
										if (fnameChanged.indexOf("manager") >= 0
												&& fnameChanged.indexOf("config") >= 0
												&& fnameChanged.endsWith(".ini")
												&& fnameChanged.indexOf("tmp") == -1) {
											// use unix slashes in the file name
											fnameChanged = IniFile3.replace(fnameChanged, "\\", "/");
											IniFile3.lastModifiedTime.put(fnameChanged, new Long(
													listfile[i].lastModified()));
											IniFile3.lastSize.put(fnameChanged, new Long(
													listfile[i].length()));
											final long currentTime = System.currentTimeMillis();
											IniFile3.lastModifiedCheckTime.put(fnameChanged, new Long(
													currentTime));
											IniFile3.lastSizeCheckTime.put(fnameChanged, new Long(
													currentTime));
										}
									}
								}
							} else {
								IniFile3.amIManager = false; // should be agent
							}
						}
					}
				}
			}
		}
	}

	// returns false if a previous write to this file is not complete
	private boolean markFileRead(final String folder) {
		if(folder!=null){
			if ((folder.toLowerCase()).endsWith(".ini")) {
				final String temp = IniFile3.replace(folder, "\\", "/");
				synchronized (IniFile3.syncString1) {
					final Long cnt1 = (Long) IniFile3.fileInUse.get(temp);
					if (cnt1 == null) {
						IniFile3.fileInUse.put(temp, new Long(1));
						return true;
					} else {
						final long cnt = ((long) cnt1);
						if (cnt < 0) {
							return false;
						} else {
							IniFile3.fileInUse.put(temp, new Long(cnt + 1));
						}
						return true;
					}
				}
			}
		}
		return true;
	}

	// returns false if a previous read or write to this file is not complete
	public static boolean markFileWrite(final String folder) {
		if(folder!=null){
			if ((folder.toLowerCase()).endsWith(".ini")) {
				final String temp = IniFile3.replace(folder, "\\", "/");
				synchronized (IniFile3.syncString1) {
					final Long cnt = (Long) IniFile3.fileInUse.get(temp);
					if (cnt == null || cnt == 0) {
						IniFile3.fileInUse.put(temp, new Long(-1));
						if(new File(mgrDir).exists()){
							createEmptyFile(discFile);
						}
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Takes one reader off the count and removes the entry when it reaches zero, which lets
	 * markFileWrite proceed: 2 becomes 1, and 1 removes the entry. A writer's -1 and absent
	 * entries are left alone.
	 */
	private void markFileUnread(final String folder) {
		if(folder!=null){
			if ((folder.toLowerCase()).endsWith(".ini")) {
				final String temp = IniFile3.replace(folder, "\\", "/");
				synchronized (IniFile3.syncString1) {
					final Long cnt = (Long) IniFile3.fileInUse.get(temp);
					if (cnt == null) {
						return;
					} else {
						final long newCnt = ((long) cnt);
						if (newCnt < 0) {
							return;
						} else {
							final long toSet = newCnt - 1;
							if (toSet == 0) {
								IniFile3.fileInUse.remove(temp);
								return;
							}
							IniFile3.fileInUse.put(temp, new Long(toSet));
						}
					}
				}
			}
		}
	}

	/**
	 * Removes the entry whatever its count and deletes the marker file, ending a write mark taken
	 * by markFileWrite.
	 */
	public static void markFileUnwrite(final String folder) {
		if(folder!=null){
			if ((folder.toLowerCase()).endsWith(".ini")) {
				final String temp = IniFile3.replace(folder, "\\", "/");
				synchronized (IniFile3.syncString1) {
					IniFile3.fileInUse.remove(temp);
					removeFile(discFile);
				}
			}
		}
	}

	/**
	 * True when the shared allVars table holds an entry for this file, that is, when some instance
	 * stored a parse of it while its cache was current.
	 */
	public boolean isFileLoaded(){
		final Hashtable h = (Hashtable)IniFile3.allVars.get(fileName);
		if(h==null)return false;
		return true;
	}
	/**
	 * Calls the private loadFile up to 11 times, i running from 0 to 10, and sleeps 250 ms after
	 * each failure, so a file that keeps failing costs about 2.75 s before false is returned.
	 */
	public boolean loadFile(final boolean saveOnChange){
		for(int i=0;i<=10;i++){
			if(loadFile(saveOnChange,true))return true;	
			try {
				Thread.sleep(250);
			} catch (final Exception ex) {}
		}
		return false;
	}
	/**
	 * Fills the lines with the actual file on disc.
	 * 
	 * @return boolean fileLoaded
	 */
	private boolean loadFile(final boolean saveOnChange, final boolean retry) {
		// Takes a read mark, loads from the shared cache or the disk, parses, then releases the
		// mark. Returns false only when reading the file or a later step throws; a timeout while
		// waiting for the mark still loads.
		boolean fileLoaded = true;

		// Names matching these patterns are treated as temporary: their state is reset here and
		// never cached.
		if (this.fileName.indexOf("eg_disc1_") >= 0 || this.fileName.indexOf("EgDisc_") >= 0
				|| this.fileName.indexOf("EgDisc1_") >= 0 || this.fileName.indexOf("Eg_") >= 0
				|| (this.fileName.indexOf("/tmp") >= 0) || (this.fileName.indexOf("/lib") >= 0)
				|| (this.fileName.indexOf("/agent/") >= 0) || (this.fileName.indexOf("/logs") >= 0)) {
			this.isTmpFile = true;
		}
		boolean canRead = true;
		if (this.isTmpFile) {
			this.lines = new Vector();
			this.fastsubjects = new Vector();
			this.checksub = new Vector();
			this.subjects = new Vector();
			this.variables = new Hashtable();
			this.values = new Hashtable();
			this.endSubLines = new Hashtable();
			this.varValMap.clear();
			canRead = true;
		}
		if (canRead) {
			boolean fileMarked = false;
			final long canSleep = System.currentTimeMillis();
			// Polls every 300 ms until the read mark is granted or maxSleep passes; after a
			// timeout the read goes ahead without a mark.
			while (true) {
				try {
					if (markFileRead(this.fileName)) {
						fileMarked = true;
						break;
					}
				} catch (final Exception ex) {
					System.out.println("Exception in ini ... " + ex.toString());
					// An exception while marking returns true and leaves the current state as it
					// is.
					return true;
				}
				if (System.currentTimeMillis() - canSleep > maxSleep) {
					System.out.println("Getting out of inifile read because of timeout ....");
					break;
				}
				try {
					System.out.println("Sleeping in read ...." + fileName + " " + fileInUse);
					Thread.sleep(300);
				} catch (final InterruptedException iex) {
				}
			}
			try {
				// Cloned copies are taken so that edits on this instance never change the shared
				// cached objects.
				if (loadFromCache(this.fileName, true)) {
					fileLoaded = true;
				} else {
					// On Linux, polls every 300 ms with no time limit until the marker file
					// disappears, so no half-written file is read.
					if (IniFile3.OS.indexOf("linux") >= 0) {
						// wait while a write is in progress
						final File f = new File(discFile);
						while (f.exists()) {
							try {
								Thread.sleep(300);
							} catch (final Exception e) {
							}
						}
					}
					BufferedReader in = null;
					try {
						final File src = new File(this.fileName);
						// Time and length are recorded before reading. If the file changes during
						// the read, they no longer match the disk, isCacheCurrent fails, and
						// loadAndParse skips the cache store.
						final long lt = src.lastModified();
						if (!this.isTmpFile) {
							IniFile3.fileTime.put(this.fileName, new Long(lt));
							IniFile3.fileLength.put(this.fileName, new Long(src.length()));
						}
						in = new BufferedReader(new InputStreamReader(new FileInputStream(
								this.fileName), java.nio.charset.Charset.forName("UTF-8").newDecoder()));
						String str = "";
						// All parsed state is reset before the first readLine, so a failure part
						// way through leaves no mix of old and new content.
						this.lines = new Vector();
						this.fastsubjects = new Vector();
						this.checksub = new Vector();
						this.subjects = new Vector();
						this.variables = new Hashtable();
						this.values = new Hashtable();
						this.endSubLines = new Hashtable();
						this.varValMap.clear();
						str = in.readLine();
						if (str != null) {
							final char chs[] = str.toCharArray();
							if (chs.length != 0) {
								// skip the byte order mark
								if (chs[0] == (char) 0xFEFF) {
									str = str.substring(1);
								}
								this.lines.addElement(str);
							}
						}
						while (true) {
							str = in.readLine();
							if (str == null) {
								break;
							}
							// Trimming keeps inner spaces, so "  x = 1 " is stored as "x = 1", and
							// the spaces around '=' stay in the text split later.
							str = str.trim();
							this.lines.addElement(str);
						}
						in.close();
						in = null;
					} catch (final MalformedInputException ex1) {
						if (in != null) {
							try {
								in.close();
							} catch (final Exception ex) {
							}
						}
						try {
							final File src = new File(this.fileName);
							final long lt = src.lastModified();
							if (!this.isTmpFile) {
								IniFile3.fileTime.put(this.fileName, new Long(lt));
								IniFile3.fileLength.put(this.fileName, new Long(src.length()));
							}
							in = new BufferedReader(new InputStreamReader(new BufferedInputStream(
									new FileInputStream(this.fileName))), 1024);
							String str = "";
							this.lines = new Vector();
							while (true) {
								str = in.readLine();
								if (str == null) {
									break;
								}
								str = str.trim();
								this.lines.addElement(str);
							}
							in.close();
							in = null;
						} catch (final Exception ex2) {
							// Removing the recorded time and length makes isCacheCurrent false for
							// this file until a later successful read.
							fileLoaded = false;
							this.errorOccurred = true;
							IniFile3.fileTime.remove(this.fileName);
							IniFile3.fileLength.remove(this.fileName);
							ex2.printStackTrace();
							if (in != null) {
								try {
									in.close();
								} catch (final Exception ex) {
								}
							}
						}
					} catch (final Exception ex) {
						// Any other read failure is handled the same way: the load reports false
						// and the cache counts as stale.
						fileLoaded = false;
						this.errorOccurred = true;
						ex.printStackTrace();
						if (in != null) {
							try {
								in.close();
							} catch (final Exception ex1) {
							}
						}
						IniFile3.fileTime.remove(this.fileName);
						IniFile3.fileLength.remove(this.fileName);
					}
					// Only successfully read lines are parsed, and passing isTmpFile stops
					// temporary files from reaching the shared cache.
					if (fileLoaded) {
						this.loadAndParse(this.isTmpFile);
					}
				}
				// Releases the read mark so a waiting writer in synchronizeWrites can proceed.
				markFileUnread(this.fileName);
				fileMarked = false;
			} catch (final Exception e) {
				// When an exception escapes after the mark was taken, the mark is still released
				// so writers are not blocked.
				fileLoaded = false;
				System.out.println("Exception 2 " + e.toString());
				e.printStackTrace();
				if (fileMarked) {
					markFileUnread(this.fileName);
				}
			}
		}
		return fileLoaded;
	}

	/**
	 * Fills the lines in the vector from the InputStream.
	 */
	public void loadFile(final InputStream input) {
		this.lines = new Vector();
		this.subjects = new Vector();
		this.variables = new Hashtable();
		this.values = new Hashtable();
		this.varValMap.clear();
		this.checksub = new Vector();
		this.fastsubjects = new Vector();
		this.needToParseSubs = true;
		this.endSubLines = new Hashtable();
		try {
			final BufferedReader in;
			in = new BufferedReader(new InputStreamReader(
					new BufferedInputStream(input), "UTF-8"));
			String str = "";
			while (true) {
				str = in.readLine();
				if (str == null) {
					break;
				}
				str = str.trim();
				this.lines.addElement(str);
			}
			in.close();

		} catch (final IOException e) {
			System.out.println("IniFile load failed: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Creates an empty file on disc. If a file with the same name was available
	 * it is overwritten.
	 * 
	 * @return boolean fileCreated
	 */
	protected synchronized boolean createFile() {
		boolean fileCreated = false;
		DataOutputStream objOutStream = null;
		try {
			objOutStream = new DataOutputStream(new FileOutputStream(this.fileName));
			objOutStream.close();
			objOutStream = null;

			fileCreated = true;
		} catch (final Exception e) {
			this.errorOccurred = true;
			e.printStackTrace();
			if (objOutStream != null) {
				try {
					objOutStream.close();
				} catch (final Exception de) {

				}
			}
		}
		return fileCreated;
	}

	/**
	 * Parses and, when the file's cache is current, stores the result in the shared tables.
	 */
	public synchronized void loadAndParse() {

		loadAndParse(false);
	}

	/**
	 * Parses the lines into subjects, variables and values.
	 *
	 * @param fromTempFile if set, the parsed result is not stored in the shared cache
	 */
	public synchronized void loadAndParse(final boolean fromTempFile) {
		final int lineCount = this.lines.size();
		int subjectLine = 0;
		String str;
		String variable;
		String value;
		String tempSubject = null;
		Vector varv = new Vector();
		Vector valv = new Vector();
		int line = 0;
		for (line = 0; line < lineCount; line++) {
			str = (String) this.lines.elementAt(line);
			if (isaSubject(str)) {
				if (tempSubject != null && subjectLine != 0) {
					this.addValue(tempSubject, varv, valv);
					varv = new Vector();
					valv = new Vector();
				}

				tempSubject = str.substring(1, str.length() - 1);
				if (this.checksub.contains(tempSubject)) {
					subjectLine = 0;
				} else {
					subjectLine = 1;
					// Any cached block end for this subject refers to earlier content and is
					// dropped.
					this.endSubLines.remove(tempSubject);
					this.checksub.addElement(tempSubject); /* adding only the subjects */
				}
			} else {

				if (subjectLine != 0) {
					// parse a variable = value line
					final int eqpos = isanAssignment(str, true);
					if (eqpos >= 0) {
						variable = str.substring(0, eqpos);
						value = str.substring(eqpos + 1);
						varv.add(variable);
						valv.add(value);
					}
				}
			}
		}

		if (tempSubject != null && subjectLine != 0) {
			this.addValue(tempSubject, varv, valv); // final subject parsed
		}
		// Separate copies of checksub, in first-appearance order, so that each list can later
		// change on its own.
		this.subjects = (Vector) (this.checksub.clone());
		this.fastsubjects = (Vector) (this.checksub.clone());

		// Copies are stored only while the file on disk still matches the recorded time and
		// length, so a parse of stale lines is never cached.
		if (!fromTempFile) {
			synchronized (IniFile3.syncString2) {
				if(isCacheCurrent( this.fileName)){
					IniFile3.allCheckSub.put( this.fileName, this.checksub.clone());
					IniFile3.allSubs.put( this.fileName, this.subjects.clone());
					IniFile3.allFastSubjects.put( this.fileName, this.fastsubjects.clone());
					IniFile3.allVars.put( this.fileName, cloneHashtable(this.variables));
					IniFile3.allVals.put( this.fileName, cloneHashtable(this.values));
					IniFile3.allLines.put( this.fileName, this.lines.clone());
				}
			}
		}
		this.isSubLoaded = true;
	}

	/**
	 * Lazily parses one subject, and only for instances with needToParseSubs. The subject is added
	 * to checksub first, so it is scanned at most once even if absent. Headers of other subjects
	 * are skipped using endOfSubject, and the target's assignments go through addAssignment
	 * without changing lines, which also pushes copies to the shared cache. The scan stops at the
	 * first header after the target's block, so a repeated header later in the file is not read.
	 */
	protected synchronized void parseSubs(final String targetSubject) {
		if (!needToParseSubs) {
			return;
		}
		String str;
		String foundSubject = null;
		String selectedSubject = null;

		int subjectLine = 0;
		try {
		if (!this.checksub.contains(targetSubject)) {
			this.endSubLines.remove(targetSubject);
			this.checksub.addElement(targetSubject); /* adding only the subjects */
			/* parses the entire file */
			subjectLine = 0;
			final int lineCount = this.lines.size();
			for (int line = 0; line < lineCount; line++) {
				str = (String) this.lines.elementAt(line);
				if (isaSubject(str)) {
					selectedSubject = str.substring(1, str.length() - 1);
					if (selectedSubject.equals(targetSubject)) { /* subject found */
						subjectLine = 1;
						foundSubject = targetSubject;
					} else {
						// the target subject has already been read completely
						if (foundSubject != null && foundSubject.equals(targetSubject)) {
							break;
						}
						// skip the lines up to the start of the next subject
						final int nextSub = this.endOfSubject(selectedSubject, line);
						if (nextSub >= 0) {
							final int nextline = nextSub - 1;
							if (line <= nextline) {
								line = nextline;
							} else {
								// cached end line is inconsistent, reset the cache
								System.out.println("ooops error " + line + " " + nextline);
								this.endSubLines = new Hashtable();
							}
						}
						subjectLine = 0;
					}
				} else {
					if (subjectLine != 0) {
						final int eqpos = isanAssignment(str, true);
						if (eqpos >= 0) {
							this.addAssignment(targetSubject, str, eqpos, false);
						}
					}
				}
			}
		}
		}catch (final Exception ex){
			// Any failure only sets errorOccurred, which stops later saves from writing.
			this.errorOccurred = true;
		}
	}

	/**
	 * Fills fastsubjects with header names in file order without parsing variables, and stores a
	 * copy in the shared cache when current. A non-empty list is left untouched.
	 */
	protected synchronized void initSubjects() {
		if (this.fastsubjects != null && this.fastsubjects.size() > 0){
			return;
		}
		String str = "";
		final int lineCount = this.lines.size();
		boolean changed = false;
		try {
			for (int line = 0; line < lineCount; line++) {
				str = (String) this.lines.elementAt(line);
				if (isaSubject(str)) {
					this.fastsubjects.addElement(str.substring(1, str.length() - 1));
					changed = true;
				}
			}
		}catch (final Exception ex){
			ex.printStackTrace();
			this.errorOccurred = true;
		}

		if (changed){
			synchronized (IniFile3.syncString2) {
				if(isCacheCurrent( this.fileName)){
					IniFile3.allFastSubjects.put( this.fileName, this.fastsubjects.clone());
				}
			}
		}
	}

	/**
	 * Same as the four-argument form with writeIntoLines set, so the line vector is updated too.
	 */
	protected synchronized boolean addAssignment(String targetSubject, final String varValPairStr,
			final int eqpos) {
		return (addAssignment(targetSubject, varValPairStr, eqpos, true));
	}

	/**
	 * The eqpos is the position where the variablename and value is separated using
	 * '='. The targetSubject is where we have to add the variablename-value pair.
	 * 
	 * @param targetSubject String.
	 * @param varValPairStr String.
	 * @param eqpos int.
	 * @param writeIntoLines boolean.
	 * @return boolean.
	 */
	protected synchronized boolean addAssignment(String targetSubject, final String varValPairStr,
			final int eqpos, boolean writeIntoLines) {
		if (eqpos < 0) {
			return false;
		}
		this.anyUpdate = true;
		return (this.addValue(targetSubject, varValPairStr.substring(0, eqpos),
				varValPairStr.substring(eqpos + 1), writeIntoLines));

	}

	/**
	 * Splits at the first '='; unlike isanAssignment, it does not reject lines starting with ';'.
	 */
	protected synchronized boolean addAssignment(final String targetSubject, final String str) {
		final int eqpos = str.indexOf('=');
		if (eqpos < 0) {
			return false;
		}
		this.anyUpdate = true;
		return (this.addValue(targetSubject, str.substring(0, eqpos), str.substring(eqpos + 1), true));
	}

	/**
	 * sets, for every subject in "names", the variable names of "names" and the
	 * corresponding values of "vals"
	 */
	public boolean setAllValues(final Hashtable names, final Hashtable vals, final boolean writeIntoLines) {
		if (names != null && vals != null) {
			this.varValMap.clear();
			final Enumeration en = names.keys();
			String subject;
			if (writeIntoLines) {
				this.lines = new Vector();
			}
			while (en.hasMoreElements()) {
				subject = (String) en.nextElement();
				if (writeIntoLines) {
					this.lines.addElement("[" + subject + "]");
				}
				if (!setValues(subject, (Vector) names.get(subject),
						(Vector) vals.get(subject), writeIntoLines)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 *
	 * @param subject String
	 * @param attributes Vector
	 * @param values Vector
	 * @return boolean
	 */
	public synchronized boolean addSubject(final String subject, final Vector attributes,
			final Vector values) {
		if (attributes == null || values == null) {
			return false;
		}

		this.varValMap.clear();
		this.endSubLines = new Hashtable();

		this.subjects.addElement(subject);
		this.fastsubjects.addElement(subject);
		String variable;
		String value;
		final int cntAttr = attributes.size();
		final String subjects = "[" + subject + "]";
		this.lines.addElement(subjects);
		for (int cnt = 0; cnt < cntAttr; cnt++) {
			variable = (String) attributes.get(cnt);
			value = (String) values.get(cnt);
			value = variable + "=" + value;
			this.lines.addElement(value);
		}
		this.variables.put(subject, attributes);
		this.values.put(subject, values);
		this.endSubLines = new Hashtable();
		this.anyUpdate = true;
		return true;
	}

	/**
	 * Merges names and vals into a subject. With writeIntoLines the subject is deleted first and
	 * each pair is appended as a new line; otherwise the subject is parsed lazily and each
	 * assignment in its block is replaced or inserted. Existing tables are updated in place: a
	 * known name gets its new value and an unknown one is appended. When the subject had no
	 * tables, the given vectors themselves are stored, with untrimmed entries. Any exception
	 * returns false and keeps the partial changes.
	 */
	public synchronized boolean setValues(final String targetSubject, Vector names, Vector vals,
			final boolean writeIntoLines) {
		try {
			if (writeIntoLines) {
				this.deleteSubject(targetSubject);
			}
			this.varValMap.clear();
			this.endSubLines = new Hashtable();
			if (!writeIntoLines) {
				this.parseSubs(targetSubject);
			}
			if (!this.subjects.contains(targetSubject)) {
				this.subjects.addElement(targetSubject);
				if (!this.fastsubjects.contains(targetSubject)) {
					this.fastsubjects.addElement(targetSubject);
				}
			}
			// A missing header is appended at the end of lines, so new pairs follow it.
			int subjectLine = findSubjectLine(targetSubject);
			if (subjectLine < 0) {
				addSubjectLine(targetSubject);
				subjectLine = this.lines.size() - 1;
			}
			// New assignments are inserted at this index, one past the block's last assignment.
			int endline = endOfSubject(targetSubject, subjectLine);
			Vector variablesTmp = (Vector) this.variables.get(targetSubject);
			Vector valuesTmp = (Vector) this.values.get(targetSubject);
			boolean newValues = false;
			if (variablesTmp == null) {
				variablesTmp = names;
				valuesTmp = vals;
				newValues = true;
			}

			final int cnt11 = names.size();
			int indexValue;
			for (int cnt = 0; cnt < cnt11; cnt++) {
				String variable = (String) names.get(cnt);
				if (variable != null) {
					variable = variable.trim();
				}
				String value = (String) vals.get(cnt);
				if (value != null) {
					value = value.trim();
				}
				if (!newValues) {
					indexValue = variablesTmp.indexOf(variable);
					if (indexValue < 0) {
						variablesTmp.addElement(variable);
						valuesTmp.addElement(value);
					} else {
						valuesTmp.setElementAt(value, indexValue);
					}
				}
				boolean insert;
				insert = setLineForSubject(subjectLine, endline, variable, value, writeIntoLines);
				if (!writeIntoLines) {
					// For example, with assignments at 3 to 5 and endline 6, two new names go to 6
					// and 7, and endline ends at 8.
					if (insert) { // an inserted line pushes the end of the subject down
						endline++;
					}
				}
				// Cleared after every pair because each insert shifts the blocks of all later
				// subjects.
				this.endSubLines = new Hashtable();
			}
			this.variables.put(targetSubject, variablesTmp);
			this.values.put(targetSubject, valuesTmp);
			this.endSubLines = new Hashtable();
			this.anyUpdate = true;
			return true;
		} catch (final Exception ex) {
			return false;
		}

	}

	// returns true if a line was inserted, false if an existing line was updated
	protected boolean setLineForSubject(final int subjectLine, final int endline,
			String variable, String value, final boolean writeIntoLines) {
		if (variable != null) {
			variable = variable.trim();
		}
		if (value != null) {
			value = value.trim();
		}
		if (writeIntoLines) {
			this.lines.addElement(variable + "=" + value);
			return true;
		}

		final int linenum = findAssignmentBetween(variable, subjectLine, endline);
		if (linenum < 0) {
			final StringBuffer tempStr = new StringBuffer(250);
			synchronized (tempStr) {
				tempStr.append(variable);
				tempStr.append("=");
				tempStr.append(value);
			}
			this.lines.insertElementAt(tempStr.toString(), endline);
			return true;
		}
		else { // Update will not push up the line
			final StringBuffer tempStr = new StringBuffer(512);
			synchronized (tempStr) {
				tempStr.append(variable);
				tempStr.append("=");
				tempStr.append(value);
			}
			this.lines.setElementAt(tempStr.toString(), linenum);
			return false;
		}
	}

	/**
	 * Trims both strings, parses the subject lazily, then calls addValue with insert set so that
	 * both the tables and the lines change. Returns false for an empty subject or variable, or
	 * when an exception occurs.
	 */
	public synchronized boolean setValue(final String targetSubject, String variable, String value) {
		if (variable != null) {
			variable = variable.trim();
		}
		if (value != null) {
			value = value.trim();
		}
		try {
			this.varValMap.clear();
			this.endSubLines = new Hashtable();
			parseSubs(targetSubject);
			final boolean returnVal = this.addValue(targetSubject, variable, value, true);
			this.anyUpdate = true;
			return returnVal;
		} catch (final Exception ex) {
			this.errorOccurred = true;
			return false;
		}
	}


	/**
	 *
	 * @param targetSubject String
	 * @param variable Vector
	 * @param value Vector
	 * @return boolean
	 */
	protected synchronized boolean addValue(final String targetSubject, Vector variable, Vector value) {
		if (targetSubject == null || targetSubject.length() == 0) {
			return false;
		}
		this.varValMap.clear();

		// remove duplicate variables, the last value of a variable wins
		final Hashtable valueMap = new Hashtable();
		if (variable != null && variable.size() > 0) {
			String var, va;
			final int size = variable.size();
			for (int i = 0; i < size; i++) {
				var = (String) variable.get(i);
				if (var != null) {
					var = var.trim();
				}
				va = (String) value.get(i);
				if (va != null) {
					va = va.trim();
				}

				valueMap.put(var, va);
			}
			final Hashtable valueMap1 = new Hashtable();
			value = new Vector();
			for (int i = 0; i < variable.size(); i++) {
				var = (String) variable.get(i);
				if (var != null) {
					var = var.trim();
				}
				va = (String) valueMap.get(var);
				if (va != null) {
					va = va.trim();
				}
				// After a removal the next name shifts into index i, so i is stepped back to
				// examine it.
				if (valueMap1.containsKey(var)) {
					variable.remove(i);
					i--;
				} else {
					valueMap1.put(var, new Boolean(true));
					value.add(va);
				}
			}
		}

		this.variables.put(targetSubject, variable);
		this.values.put(targetSubject, value);

		return true;
	}


	/**
	 * Sets one pair in the tables, appending a new name or replacing the value of an existing one,
	 * and adds the subject to subjects and fastsubjects when new. With insert, setLine also
	 * updates the line vector. Without it the lines stay unchanged and the shared cache receives
	 * copies through updateGlobalValues, which is how parseSubs records the pairs it reads.
	 */
	protected synchronized boolean addValue(final String targetSubject, String variable, String value, final boolean insert) {
		if (variable != null) {
			variable = variable.trim();
		}
		if (value != null) {
			value = value.trim();
		}
		if (targetSubject == null || targetSubject.length() == 0) {
			return false;
		}
		if (variable == null || variable.length() == 0) {
			return false;
		}
		this.varValMap.clear();
		this.anyUpdate = true;
		if (!this.subjects.contains(targetSubject)) {
			this.subjects.addElement(targetSubject);
			if (!this.fastsubjects.contains(targetSubject)) {
				this.fastsubjects.addElement(targetSubject);
			}
			this.variables.put(targetSubject, new Vector());
			this.values.put(targetSubject, new Vector());
			// A subject first seen while parsing has its new subject lists pushed to the shared
			// cache if that cache is still current.
			if (!insert) {
				synchronized (IniFile3.syncString2) {
					if(isCacheCurrent( this.fileName)){
						IniFile3.allSubs.put( this.fileName, this.subjects.clone());
						IniFile3.allFastSubjects.put( this.fileName, this.fastsubjects.clone());
					}
				}
			}
		}
		Vector subVariables = (Vector) (this.variables.get(targetSubject));
		if (subVariables == null) {
			subVariables = new Vector();
		}

		Vector subValues = (Vector) (this.values.get(targetSubject));
		if (subValues == null) {
			subValues = new Vector();
		}
		final int noOfVaribles = subVariables.indexOf(variable);

		if (noOfVaribles < 0) {
			subVariables.addElement(variable);
			subValues.addElement(value);
		} else {
			subValues.setElementAt(value, noOfVaribles);
		}
		this.variables.put(targetSubject, subVariables);
		this.values.put(targetSubject, subValues);

		if (insert) {
			setLine(targetSubject, variable, value);
			this.endSubLines = new Hashtable();
		}
		else {
			updateGlobalValues(targetSubject);
		}

		return true;
	}

	/**
	 * While the cache is current, adds the subject to the shared checksub list and replaces the
	 * shared variable and value tables with copies of this instance's. The shared vector is
	 * extended in place and then a clone of it is stored.
	 */
	public void updateGlobalValues(final String subject) {
		synchronized (IniFile3.syncString2) {
			if(isCacheCurrent( this.fileName)){
				Vector v = (Vector)IniFile3.allCheckSub.get(this.fileName);
				if (v==null)v= new Vector();
				if (!v.contains(subject)) {
					v.add(subject);
					IniFile3.allCheckSub.put(this.fileName,v.clone());
				}
				IniFile3.allVars.put( this.fileName, cloneHashtable(this.variables));
				IniFile3.allVals.put( this.fileName, cloneHashtable(this.values));
			}
		}
	}

	/**
	 * A line counts as a header when its first character is '['; the closing ']' is not checked,
	 * and an empty line makes charAt throw, which is caught and gives false.
	 */
	protected boolean isaSubject(final String str) {
		if (str == null) {
			return false;
		}
		try {
			if (str.charAt(0) != '[') {
				return false;
			}
			return true;
		} catch (final Exception ex) {
			return false;
		}
	}

	/**
	 * Writes name=value inside the subject's block, overwriting the first line that starts with
	 * "name=" or inserting a new line at the block end. A missing header is appended first, so the
	 * pair then lands right after it at the end of the file.
	 */
	protected synchronized void setLine(final String targetSubject, String variable, String value) {

		this.anyUpdate = true;
		if (variable != null) {
			variable = variable.trim();
		}
		if (value != null) {
			value = value.trim();
		}
		int subjectLine = findSubjectLine(targetSubject);
		if (subjectLine < 0) {
			addSubjectLine(targetSubject);
			subjectLine = this.lines.size() - 1;
		}
		final int endlineNo = endOfSubject(targetSubject, subjectLine);
		final int linenum = findAssignmentBetween(variable, subjectLine, endlineNo);

		if (linenum < 0) { // add at end
			final StringBuffer tempStr = new StringBuffer(250);
			synchronized (tempStr) {
				tempStr.append(variable);
				tempStr.append("=");
				tempStr.append(value);
			}
			this.lines.insertElementAt(tempStr.toString(), endlineNo);
		}
		else {
			final StringBuffer tempStr = new StringBuffer(512);
			synchronized (tempStr) {
				tempStr.append(variable);
				tempStr.append("=");
				tempStr.append(value);
			}
			this.lines.setElementAt(tempStr.toString(), linenum);
		}
		this.varValMap.clear();
	}

	/*
	 * Finds a line starting with a case sensitive variable followed by =. returns the line number if found within the given subject,
	 * -1 otherwise.
	 */
	protected int findAssignmentLine(final String subject, final String variable) {
		// Locates the block with findSubjectLine and endOfSubject and searches only inside it.
		final int subjectLine = findSubjectLine(subject);
		final int endofSub = endOfSubject(subject, subjectLine);
		return findAssignmentBetween(variable, subjectLine, endofSub);
	}

	/**
	 * Returns the first index in the half-open range from subjectLine up to endofSub whose line
	 * starts with variable followed by '='. The match is by prefix and case-sensitive, so "port"
	 * finds "port=80" but not "port = 80" or "Port=80".
	 */
	protected int findAssignmentBetween(final String variable, final int subjectLine, final int endofSub) {
		String str = "";
		final StringBuffer tempStr = new StringBuffer(512);
		synchronized (tempStr) {
			tempStr.append(variable);
			tempStr.append("=");
		}
		str = tempStr.toString();
		for (int line = subjectLine; line < endofSub; line++) {
			if (((String) this.lines.elementAt(line)).startsWith(str)) {
				return line;
			}
		}
		return -1;
	}

	/**
	 * Appends "[subject]" at the end of lines without checking whether the header already exists.
	 */
	protected synchronized void addSubjectLine(String subject) {
		final StringBuffer tempStr = new StringBuffer(512);
		this.anyUpdate = true;
		synchronized (tempStr) {
			tempStr.append("[");
			tempStr.append(subject);
			tempStr.append("]");
		}
		subject = tempStr.toString();
		this.lines.addElement(subject);
		this.varValMap.clear();
	}

	/**
	 * Matches the whole line exactly, so subject "A" finds "[A]" but not "[A] ;note" or "[a]"; the
	 * first such line wins.
	 */
	protected int findSubjectLine(String subject) {
		final StringBuffer tempStr = new StringBuffer(512);
		synchronized (tempStr) {
			tempStr.append("[");
			tempStr.append(subject);
			tempStr.append("]");
		}
		subject = tempStr.toString();
		final int linenumber = this.lines.indexOf(subject);

		return linenumber;
	}

	/**
	 * Returns the index one past the last assignment before the next header, or subjectLine+1 when
	 * none follow; comments and blanks after the last assignment stay outside the block. For
	 * example, "[A]","x=1",";c","y=2","","[B]" starting at 0 gives 4. The result is cached in
	 * endSubLines and returned on later calls whatever subjectLine is passed, until the cache is
	 * reset.
	 */
	protected int endOfSubject(final String subject,final int subjectLine) {
		final Integer endVal = (Integer) this.endSubLines.get(subject);
		if (endVal != null) {
			return (endVal).intValue();
		}
		int retPos = subjectLine + 1;
		int line = subjectLine + 1;
		final int lineCount = this.lines.size();
		// A start beyond the last line returns the line count without caching it.
		if (subjectLine >= lineCount) {
			return lineCount;
		}
		String nextline;

		for (line = subjectLine + 1; line < lineCount; line++) {
			nextline = (String) this.lines.elementAt(line);
			if (isanAssignment(nextline)) {
				retPos = line + 1;
			} else if (isaSubject(nextline)) {
				this.endSubLines.put(subject, new Integer(retPos));
				return retPos;

			}
		}
		this.endSubLines.put(subject, new Integer(retPos));
		return retPos;
	}

	/**
	 * An assignment is a non-empty line that does not start with ';' and contains '='.
	 */
	protected boolean isanAssignment(final String line) {
		if (line == null || line.length() == 0) {
			return false;
		}

		if (line.charAt(0) == ';') {
			return false;
		}

		if (line.indexOf('=') < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the index of the first '=' or -1; with isInsideSubject false it always returns -1.
	 */
	protected int isanAssignment(final String line,final boolean isInsideSubject) {
		if (!isInsideSubject) {
			return -1;
		} else {
			if (line == null || line.length() == 0) {
				return -1;
			}

			if (line.charAt(0) == ';') {
				return -1;
			}

			return line.indexOf('=');
		}
	}

	/**
	 * The copy shares the strings but not the vector, so adding or removing entries in it leaves
	 * this file unchanged.
	 */
	public Vector getLines() {
		try {
			return (Vector) (this.lines.clone());
		} catch (final Exception ex) {
			this.errorOccurred = true;
			return null;
		}

	}

	/**
	 * Returns a copy of the subject's names after lazy parsing, or null when the subject is
	 * unknown, has no table, or an error occurs.
	 */
	public Vector getVariables(final String subject, final boolean isVariableSafe) {
		try {

			parseSubs(subject);/* first we have to parse the subject */
			if (this.subjects.indexOf(subject) < 0) {
				return null;
			}
			final Vector vars = (Vector) (this.variables.get(subject));
			if (vars == null) {
				return null;
			}
			return (Vector) (vars.clone());
		} catch (final Exception ex) {
			ex.printStackTrace();
			this.errorOccurred = true;
			return null;
		}
	}

	/**
	 * Returns the names as an array, an empty array for an unknown subject, and null on an
	 * exception such as a listed subject without a name table.
	 */
	public String[] getVariables(final String subject) {
		try {

			parseSubs(subject);/* first we have to parse the subject */
			if (this.subjects.indexOf(subject) >= 0) {
				final Vector vars = (Vector) (this.variables.get(subject));
				final String[] attr = new String[vars.size()];
				vars.copyInto(attr);
				return attr;
			}

		} catch (final Exception ex) {
			this.errorOccurred = true;
			return null;
		}
		return new String[0];
	}

	/**
	 * Built from fastsubjects, so it may include subjects known only from their headers and not
	 * parsed yet.
	 */
	public String[] getSubjects() {
		try {
			final String ret[] = new String[this.fastsubjects.size()];
			this.fastsubjects.copyInto(ret);
			return ret;
		} catch (final Exception ex) {
			this.errorOccurred = true;
			return null;
		}

	}

	/**
	 * No parsing is done here, so an unparsed subject may give null.
	 */
	public Vector getAllValues(final String targetSubject) {
		return getAllValues(targetSubject, false);
	}

	/**
	 * Only deepClone triggers parseSubs; otherwise whatever table is already present is returned,
	 * possibly null.
	 */
	public Vector getAllValues(final String targetSubject, final boolean deepClone) {
		// the returned vector is not a copy; changes to it change the stored values
		if (deepClone) {
			parseSubs(targetSubject);
		}
		return (Vector) (this.values.get(targetSubject));
	}

	/**
	 * Returns the value at the given position after lazy parsing, or "" when the subject has no
	 * values or the position is out of range.
	 */
	public String getValue(final String subject, final int varOffset) {
		parseSubs(subject);
		final Vector values = (Vector) (this.values.get(subject));
		if (values == null) {
			return "";
		}
		try {
			final String value = (String) values.get(varOffset);
			return value;
		} catch (final Exception ex) {
			this.errorOccurred = true;
			return "";
		}
	}

	/**
	 * Memoises per subject and variable in varValMap, which every change clears. Only a non-null
	 * stored value returns early, and because getValue reports a missing name as "", that "" is
	 * stored and returned as a hit.
	 */
	public String getValue(final String targetSubject, final String variable, final boolean useCache) {
		if (!useCache) {
			return getValue(targetSubject, variable);
		}
		if (this.varValMap == null) {
			return getValue(targetSubject, variable);
		}
		String value = null;
		final Hashtable varValu = (Hashtable) this.varValMap.get(targetSubject);
		if (varValu == null) {
			final Hashtable tempVar = new Hashtable();
			value = getValue(targetSubject, variable);
			tempVar.put(variable, value);
			this.varValMap.put(targetSubject, tempVar);
		} else {
			value = (String) varValu.get(variable);
			if (value != null) {
				return value;
			}
			value = getValue(targetSubject, variable);
			varValu.put(variable, value);
		}
		return value;
	}

	/**
	 * Returns "" for an unknown subject, an absent name or any error. The name lookup is exact and
	 * case-sensitive, so a name stored with surrounding spaces matches only the same spaces.
	 */
	public String getValue(final String targetSubject, final String variable) {
		Vector attr;
		Vector values;
		int pos;
		String value = "";

		try {

			parseSubs(targetSubject);
			if (this.subjects.indexOf(targetSubject) < 0) {
				return "";
			}
			attr = (Vector) (this.variables.get(targetSubject));
			pos = attr.indexOf(variable);

			if (pos < 0) {
				return "";
			}
			values = (Vector) (this.values.get(targetSubject));
			value = "";
			value = (String) (values.elementAt(pos));
		} catch (final Exception ex) {
			ex.printStackTrace();
			this.errorOccurred = true;
			return "";
		}
		return value;
	}

	/**
	 * Each name goes through deleteValue, so removing every name also removes the subject.
	 */
	public synchronized void deleteValues(final String from, final Vector vars) {
		if (vars == null || vars.size() == 0) {
			return;
		}
		this.varValMap.clear();
		final int cntAttr = vars.size();
		for (int cnt = 0; cnt < cntAttr; cnt++) {
			deleteValue(from, (String) vars.get(cnt));
		}
	}

	/**
	 * Removes the name from both tables and its line from the block; when the last name goes, the
	 * whole subject is removed through deleteSubject. An unknown subject or name changes nothing
	 * except anyUpdate.
	 */
	public synchronized void deleteValue(final String from, final String variable) {
		final Vector vars;
		int pos = -1;
		Vector values;

		this.anyUpdate = true;
		try {
			parseSubs(from); /* first we have to parse the subject */
			this.varValMap.clear();
			pos = this.subjects.indexOf(from);
			if (pos < 0) {
				return;
			}
			vars = (Vector) (this.variables.get(from));
			pos = vars.indexOf(variable);
			if (pos < 0) {
				return;
			}
			values = (Vector) (this.values.get(from));
			values.removeElementAt(pos);
			vars.removeElementAt(pos);
			this.variables.put(from, vars);
			this.values.put(from, values);
			int linePos = findAssignmentLine(from, variable);

			if (linePos >= 0) {
				this.lines.removeElementAt(linePos);
			}
			// Reset because removing a line shifts the block ends of later subjects.
			this.endSubLines = new Hashtable();

			if (vars.size() == 0) {
				deleteSubject(from);
			}
		} catch (final Exception e) {
			this.errorOccurred = true;
		}
	}

	/**
	 * Removes the subject from every list and table, then removes its header and block lines.
	 * Comments or blank lines after the block's last assignment remain in place.
	 */
	public synchronized void deleteSubject(final String subject) {
		int pos = -1;
		this.anyUpdate = true;
		int subjectLine = 0;
		try {
			parseSubs(subject);
			this.varValMap.clear();

			pos = this.subjects.indexOf(subject);
			if (pos < 0) {
				return;
			}
			this.values.remove(subject);
			this.variables.remove(subject);
			this.subjects.removeElementAt(pos);
			this.fastsubjects.removeElement(subject);
			this.checksub.removeElement(subject);
			subjectLine = findSubjectLine(subject);
			final int endLine = endOfSubject(subject, subjectLine);
			// Each removal at the header index pulls the next line up, so the loop runs endLine
			// minus subjectLine times; a header at 4 with end 7 removes three lines at index 4.
			for (int line = subjectLine; line < endLine; line++) {
				this.lines.removeElementAt(subjectLine);
			}
			this.endSubLines = new Hashtable();
		} catch (final Exception e) {
			this.errorOccurred = true;
		}
	}

	/**
	 * Rebuilds lines in case-insensitive subject order, each header followed by its block lines,
	 * writing a repeated subject name only once. Lines before the first header and lines after a
	 * block's last assignment are dropped. A listed subject without a header makes the sort throw,
	 * which sets errorOccurred and leaves lines unchanged.
	 */
	public synchronized void sortSubjects() {
		try {
			this.endSubLines = new Hashtable();
			final String subjects[] = getSubjects();
			Arrays.sort(subjects, String.CASE_INSENSITIVE_ORDER);
			String subjectLine = "";
			final Vector newLines = new Vector();

			for (int cnt = 0; cnt < subjects.length; cnt++) {
				String[] varlines;
				final StringBuffer tempStr = new StringBuffer(512);
				synchronized (tempStr) {
					tempStr.append("[");
					tempStr.append(subjects[cnt]);
					tempStr.append("]");
				}

				subjectLine = tempStr.toString();
				if (!newLines.contains(subjectLine)) {
					newLines.addElement(subjectLine);
					varlines = getLinesUnderSubject(subjects[cnt]);
					for (int lineCnt = 0; lineCnt < varlines.length; lineCnt++) {
						newLines.addElement(varlines[lineCnt]);
					}
				}
			}
			this.lines = newLines;

			this.endSubLines = new Hashtable();
		} catch (final Exception ex) {
			this.errorOccurred = true;
		}
	}

	/**
	 * Same rebuild as sortSubjects, except that the subject named by sub is left out of the sorted
	 * order and appended last.
	 */
	public synchronized void sortSubjects(final String sub) {
		try {
			this.endSubLines = new Hashtable();
			String[] varlines;
			final String[] subjects = getSubjects();
			if (subjects.length == 0) {
				return;
			}
			Arrays.sort(subjects, String.CASE_INSENSITIVE_ORDER);
			String subjectLine = "";
			final Vector newLines = new Vector();

			for (int cnt = 0; cnt < subjects.length; cnt++) {

				if (!sub.equals(subjects[cnt])) {
					final StringBuffer tempStr = new StringBuffer(512);
					synchronized (tempStr) {
						tempStr.append("[");
						tempStr.append(subjects[cnt]);
						tempStr.append("]");
					}
					subjectLine = tempStr.toString();
					newLines.addElement(subjectLine);
					varlines = getLinesUnderSubject(subjects[cnt]);
					for (int lineCnt = 0; lineCnt < varlines.length; lineCnt++) {
						newLines.addElement(varlines[lineCnt]);
					}
				}
			}
			// the given subject is moved to the end
			final StringBuffer tempStr = new StringBuffer(512);
			synchronized (tempStr) {
				tempStr.append("[");
				tempStr.append(sub);
				tempStr.append("]");
			}
			subjectLine = tempStr.toString();
			newLines.addElement(subjectLine);
			varlines = getLinesUnderSubject(sub);
			for (int lineCnt = 0; lineCnt < varlines.length; lineCnt++) {
				newLines.addElement(varlines[lineCnt]);
			}

			this.lines = newLines;

			this.endSubLines = new Hashtable();
		} catch (final Exception ex) {
			this.errorOccurred = true;
		}
	}

	/**
	 * Sorts one block's lines in natural String order, keeping the header first and also keeping
	 * first the line right after it when that line contains "FORMAT" in any case. For example, a
	 * header at 3 with end 7 and "Format=x" at 4 sorts indices 5 and 6. The whole vector is
	 * copied, sorted in that range and written back.
	 */
	public synchronized void sortEntriesUnderSubject(final String from) {
		try {
			final int subjectLine = findSubjectLine(from);
			if (subjectLine < 0) {
				return;
			}
			final int endOfLine = endOfSubject(from, subjectLine);
			final Object vars[] = this.lines.toArray();
			String str = "";
			// When the header is the last line this index is out of range, and the exception is
			// caught, leaving lines unchanged.
			str = (String) this.lines.elementAt(subjectLine + 1);

			int sortIndex = -1; // Starting index for sorting, a FORMAT line stays first
			if (str.toUpperCase().indexOf("FORMAT") != -1) {
				sortIndex = 2;
			} else {
				sortIndex = 1;
			}
			Arrays.sort(vars, subjectLine + sortIndex, endOfLine);
			this.lines.removeAllElements();
			for (int cnt = 0; cnt < vars.length; cnt++) {
				this.lines.addElement(vars[cnt]);
			}
		} catch (final Exception ex) {
			this.errorOccurred = true;
		}

	}

	/**
	 * Returns the lines strictly between the header and the block end, including comments placed
	 * between assignments, or null when the header is missing or an error occurs. A header at 0
	 * with end 4 gives the three lines at 1 to 3.
	 */
	public String[] getLinesUnderSubject(final String subject) {
		try {
			String nextline = "";
			if (this.lines == null) {
				return null;
			}

			final int subjectLine = findSubjectLine(subject);
			if (subjectLine < 0) {
				return null;
			}
			final int endofSub = endOfSubject(subject, subjectLine);
			final String subLines[] = new String[endofSub - subjectLine - 1];
			int cntLine = 0;
			for (int lineCnt = subjectLine + 1; lineCnt < endofSub; lineCnt++) {
				nextline = (String) this.lines.elementAt(lineCnt);
				subLines[cntLine] = nextline;
				cntLine++;
			}
			return subLines;
		} catch (final Exception ex) {
			this.errorOccurred = true;
			return null;
		}
	}
	/**
	 * Makes the next saveFile write even when no change was recorded.
	 */
	public void setAnyUpdateAsTrue(){
		this.anyUpdate = true;
	}
	/**
	 * Saves and then reloads from disk.
	 */
	public void saveFile() {
		saveFile(true);
	}
	/**
	 * Writes the lines into the file if anything was changed and
	 * saveOnChange is set.
	 *
	 * @param loadCache if set, the file is loaded again after saving
	 */
	public void saveFile(boolean loadCache) {
		if(!this.anyUpdate) {
			return;
		}
		if (this.errorOccurred) return;
		this.varValMap.clear();
		this.fileSaveDone = false;
		this.wasFileSaved = true;
		if (!this.saveOnChange) {
			return;
		}
		String name = "";
		File file1 = null;
		try {
			// create temp file in /tmp
			File tempResult = new File("/tmp/");
			// /tmp is created if missing, checked again under syncString2 so that two threads do
			// not race on mkdir.
			if (!tempResult.exists()){
				synchronized(IniFile3.syncString2){
					if (!tempResult.exists()){
						tempResult.mkdir();
					}
				}
			}
			// A unique temp name ending in .ini is reserved and then deleted. Nothing is written to
			// it: the lines go straight into this.fileName below.
			file1 = File.createTempFile("EgDisc1_",".ini",tempResult);
			name = file1.getAbsolutePath();
			try{
				file1.delete();
			}catch (final Exception e){}
		} catch (final Exception e1) {
			e1.printStackTrace();
			this.wasFileSaved = false;
			this.fileSaveDone = true;
			return;
		}
		// write into the file
		OutputStreamWriter objOutStream = null;
		// Without isManager each save locks its own fresh object, so saves by different instances
		// are not serialised here; with isManager they all share canSave.
		Object writingLockedObject = new String("");
		boolean writingLocked = true;
		if (IniFile3.isManager) {
			writingLockedObject = IniFile3.canSave;
		}
		synchronized (writingLockedObject) {
			// Blocks until no reader or writer holds the file, then holds the write mark until
			// markFileUnwrite below.
			this.synchronizeWrites(this.fileName);
			// Cleared before writing so that no loader takes the cached parse of the old content
			// while the file is rewritten.
			this.clearCache(this.fileName);
			try {
				final int lines = this.lines.size();
				// Opening the stream truncates the file before any line is written.
				objOutStream = new OutputStreamWriter(
						new FileOutputStream(this.fileName), "UTF-8");
				String line;
				for (int i = 0; i < lines; i++) {
					
					line = (String) this.lines.elementAt(i);
					line = line.trim();
					objOutStream.write(line + IniFile3.sep);
				}
				objOutStream.close();
				objOutStream = null;
				writingLocked = false;
			} catch (final Exception ex) {
				if (objOutStream != null) {
					try {
						objOutStream.close();
					} catch (final Exception de) {

					}
				}
				// On a failed write the cache is dropped and the write mark released, so readers
				// are not blocked.
				this.wasFileSaved = false;
				this.fileSaveDone = true;
				this.clearCache(this.fileName);
				markFileUnwrite(this.fileName);
				if (file1 != null) {
					file1.delete();
				}
				return;
			}

			try {
				if (file1 != null) {
					file1.delete();
				}
			} catch (final Exception ex) {
			}

			this.fileSaveDone = true;
			// Cleared again after writing, since a loader may have stored a cache entry in
			// between.
			this.clearCache(this.fileName);
			markFileUnwrite(this.fileName);

			// update the cached modified time and size of the saved file on the manager
			if (IniFile3.amIManager && this.fileName.indexOf("manager") >= 0
					&& this.fileName.indexOf("config") >= 0 && this.fileName
					.indexOf("tmp") == -1) {
				final File f = new File(this.fileName);
				IniFile3.lastModifiedTime.put(this.fileName, new Long(f
						.lastModified()));
				IniFile3.lastSize.put(this.fileName, new Long(f.length()));
				final long currentTime = System.currentTimeMillis();
				IniFile3.lastModifiedCheckTime.put(this.fileName, new Long(currentTime));
				IniFile3.lastSizeCheckTime.put(this.fileName, new Long(currentTime));
			}

			if (writingLocked){
				this.wasFileSaved = false;	
				return;
			}
			this.wasFileSaved = true;
			// A failed reload marks the save as failed even though the file was written.
			if(loadCache){
				if(!this.loadFile(true)){
					this.wasFileSaved = false;
				}
			}
			// Cleared only on the successful write path, so a failed save is tried again on the
			// next call.
			this.anyUpdate = false;

			try {
				Thread.sleep(1);
			} catch (final Exception ex) {
			}
			File src = new File(this.fileName);

			String manager = "/opt/egurkha";

			if (manager.endsWith("\\") || manager.endsWith("/")) {
				manager = manager.substring(0, manager.length() - 2);
			}

			final String fs = System.getProperty("file.separator");
			final String agentDir = manager + fs + "agent" + fs + "config" + fs;
			if (src.toString().startsWith(agentDir)) {
				return;
			}

			if(isTmpFile) {
				return;
			}
		}
	}

	/**
	 * True when any line in savedValuesForOtherManagers contains str as a substring.
	 */
	public boolean contains(final String str) {
		if (savedValuesForOtherManagers != null) {
			int len = savedValuesForOtherManagers.size();
			String line;
			for (int i=0; i < len; i++) {
				line = (String)savedValuesForOtherManagers.get(i);
				if(line.indexOf(str) > -1)return true;
			}
		}
		return false;
	}

	/**
	 * Loads the file named by the single argument and walks its subjects and names; any other
	 * argument count exits with status 0.
	 */
	public static void main(final String args[]) {
		if (args.length != 1) {
			System.exit(0);
		}
		final IniFile3 inif = new IniFile3(args[0]);
		final String subjects[] = inif.getSubjects();
		for (int i = 0; i < subjects.length; i++) {
			final String variables[] = inif.getVariables(subjects[i]);
			for (int j = 0; j < variables.length; j++) {
			}
		}
	}


	/**
	 * Only .ini paths are handled, and names with the temporary prefixes are exempt. Otherwise it
	 * polls markFileWrite every 300 ms with no time limit, so it returns only while holding the
	 * write mark, which the caller must release with markFileUnwrite.
	 */
	public static void synchronizeWrites(String fileName){
		// wait until the file can be marked for writing
		if (fileName != null && (fileName.toLowerCase()).endsWith(".ini")){
			fileName = IniFile3.replace(fileName,"\\","/");
			if(fileName.indexOf("eg_disc1_") >= 0
					|| fileName.indexOf("EgDisc_") >= 0
					|| fileName.indexOf("EgDisc1_") >= 0
					|| fileName.indexOf("Eg_") >= 0){
				return;
			}

			while(!markFileWrite(fileName)) {
            	try {
                	System.out.println("Sleeping in write ...."+fileName + " " + fileInUse);
                	Thread.sleep(300);
                } catch (final InterruptedException iex) {
                }
            }
    	}
	}

	/**
	 * Deletes the file when present; a failed delete is ignored.
	 */
	private static void removeFile(final String fname) {
		final File file = new File(fname);
		if(file.exists()){
			file.delete();
		}
	}

	/**
	 * Opens in append mode, which creates the file when missing and leaves existing content
	 * unchanged; errors are ignored.
	 */
	private static void createEmptyFile(final String fname){
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(new FileWriter(fname,true));
		}
		catch(final Exception e){
		}
		finally{
			if(out!=null)
				out.close();
		}
	}
}
