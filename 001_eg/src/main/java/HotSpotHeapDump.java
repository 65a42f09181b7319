/*
 * Produces heap-analysis measures for a monitored JVM: it asks the target JVM, over the MBean
 * server connection, to write a heap dump to a file, then runs HotSpotHeapDumpAnalyzer in a
 * separate java process on that file and parses its printed lines into a Hashtable. Old dumps for
 * the same host and port, and profiler temp files, are removed around each run so files from
 * earlier runs do not pile up. topObjectsByRetainedSize drives the sequence: delete old dumps,
 * dump, analyze, parse, then clean temp files.
 */
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class HotSpotHeapDump extends JVMInstrumentation {
	private static final String HOTSPOT_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
	private static final String DD_ROWS = "DD_ROWS";
	/**
	 * Cached String class for the dumpHeap signature lookup, filled on first use.
	 */
	static Class stringClass;

	public HotSpotHeapDump(String args[]) {
		super(args);
	}

	/**
	 * Returns an empty map when the dump fails. Otherwise the keys TotalClasses, GcRoots,
	 * LeakSuspects, Live, LiveInstances, ClassLoader and FinalizerObject hold Doubles, and
	 * BigObject and LeakList hold lists of '~'-separated records. liveObj goes straight to
	 * dumpHeap; nObj and leakpercent go straight to the analyzer.
	 */
	protected Hashtable topObjectsByRetainedSize(String heapFileName, boolean liveObj, int nObj, double leakpercent) {
		Hashtable heapMap = new Hashtable();
		ArrayList<String> bigObjList = new ArrayList<String>();
		ArrayList<String> leakList = new ArrayList<String>();
		boolean DataPreSent = false;
		boolean dumpHeapFlag = false;
		try {
			try {
				// The target file is removed first because dumpHeap will not write to a file that
				// already exists.
				File bakHeap = new File(heapFileName);
				Boolean bakHeaps = bakHeap.exists();
				if (bakHeaps) {
					bakHeap.setWritable(true);
					Boolean deletedBakHeap = bakHeap.delete();
				}
				deleteExistingHeapDumpFiles(bakHeap.getName());
			} catch (Exception e) {
				System.out.println(" Not able to Delete the Dump File.....");
				e.printStackTrace();
			}
			Object bean = null;
			try {
				// The diagnostic bean type is loaded and invoked reflectively; any failure here
				// leaves dumpHeapFlag false, so no analysis is attempted.
				Class hsClass = Class.forName("com.sun.management.HotSpotDiagnosticMXBean");
				bean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, HOTSPOT_BEAN_NAME, hsClass);
				Method method = hsClass.getMethod("dumpHeap",
						stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
						Boolean.TYPE);
				method.setAccessible(true);
				method.invoke(bean, heapFileName, Boolean.valueOf(liveObj));
				dumpHeapFlag = true;
				bean = null;
			} catch (Exception e) {
				dumpHeapFlag = false;
				bean = null;
			} finally {
				bean = null;
			}
		} catch (Exception ee) {
			System.out.println(" HeapDump is Failure ...");
			dumpHeapFlag = false;
		}
		if (dumpHeapFlag) {
			ArrayList cmdOpMainArr = getHeapAnalysisResult(heapFileName, nObj, leakpercent);
			if (cmdOpMainArr != null && cmdOpMainArr.size() > 0) {
				int formatProblem = 0;
				ArrayList<String> cmdOp = (ArrayList) cmdOpMainArr.get(0);
				int cmdOpLength = cmdOp.size();
				if (cmdOpLength > 0) {
					String ifSucessop;
					// Line kinds are told apart by prefix. A SUCCESS line carries seven
					// comma-separated counts in the analyzer's print order, while BigObject and
					// LeakList lines carry one record each; a SUCCESS line with any other token
					// count is ignored.
					for (int i = 0; i < cmdOp.size(); i++) {
						ifSucessop = cmdOp.get(i);
						if (ifSucessop.startsWith("SUCCESS:")) {
							ifSucessop = ifSucessop.substring(ifSucessop.indexOf(":") + 1);
							StringTokenizer strTok = new StringTokenizer(ifSucessop, ",");
							if (strTok.countTokens() == 7) {
								String TotalClassString = strTok.nextToken();
								String GcRootString = strTok.nextToken();
								String LeakSuspectString = strTok.nextToken();
								String LiveString = strTok.nextToken();
								String LiveInstancesString = strTok.nextToken();
								String ClassLoaderString = strTok.nextToken();
								String FinalizerObjectString = strTok.nextToken();

								double TotalClass = convertDouble(TotalClassString);
								double GcRoot = convertDouble(GcRootString);
								double LeakSuspect = convertDouble(LeakSuspectString);
								double Live = convertDouble(LiveString);
								double LiveInstances = convertDouble(LiveInstancesString);
								double ClassLoader = convertDouble(ClassLoaderString);
								double FinalizerObject = convertDouble(FinalizerObjectString);
								// Only live bytes are scaled, to megabytes: 524288000 bytes
								// becomes 500.0.
								Live = Live / (1024d * 1024d);

								heapMap.put("TotalClasses", new Double(TotalClass));
								heapMap.put("GcRoots", new Double(GcRoot));
								heapMap.put("LeakSuspects", new Double(LeakSuspect));
								heapMap.put("Live", new Double(Live));
								heapMap.put("LiveInstances", new Double(LiveInstances));
								heapMap.put("ClassLoader", new Double(ClassLoader));
								heapMap.put("FinalizerObject", new Double(FinalizerObject));
							} else
								continue;
						} else if (ifSucessop.startsWith("BigObject:")) {
							bigObjList.add(ifSucessop.substring(ifSucessop.indexOf(":") + 1));
						} else if (ifSucessop.startsWith("LeakList:")) {
							leakList.add(ifSucessop.substring(ifSucessop.indexOf(":") + 1));
						}
					}
					heapMap.put("BigObject", bigObjList);
					heapMap.put("LeakList", leakList);
					// Set once the first output list has any lines, even if none of them was a
					// SUCCESS line.
					DataPreSent = true;
				}
				if (DataPreSent == false) {
					// When the first list has no lines, the second list of the command output is
					// printed for diagnosis.
					cmdOp = (ArrayList) cmdOpMainArr.get(1);
					System.out.println("Exception Occured when running " + entity + " for the file :" + heapFileName);
					System.out.println(cmdOp);
				}
			}
		}
		// Temp-file cleanup runs whether or not the dump succeeded.
		clearNBProfilerTempFiles();
		return heapMap;
	}

	/**
	 * Deletes profiler scratch files from the local temp directory. It first removes the matching
	 * .gc, .map and .ref files one by one; then, if the directory still has any entries, it runs a
	 * shell del or rm on NBProfiler*.*, chosen by the target JVM's OS name.
	 */
	private void clearNBProfilerTempFiles() {
		String tmpDir = System.getProperty("java.io.tmpdir");
		String fileSeparator = System.getProperty("file.separator");
		File tmpDirFile = new File(tmpDir);
		File[] fs = null;
		try {

			fs = tmpDirFile.listFiles();
			if (fs != null && fs.length > 0) {
				for (int filesToDeleteCount = 0; filesToDeleteCount < fs.length; filesToDeleteCount++) {
					String fsName = fs[filesToDeleteCount].getName();
					if (fsName != null && fsName.indexOf("NBProfiler") > -1) {
						if (fsName.endsWith(".gc") || fsName.endsWith(".map") || fsName.endsWith(".ref")) {
							Boolean deleted = fs[filesToDeleteCount].delete();
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println(" Exception Occured in clearNBProfilerTempFiles Method");
			e.printStackTrace();
		}
		fs = tmpDirFile.listFiles();
		if (fs != null && fs.length > 0) {
			EgUtilities egu = EgUtilities.createInstance();
			try {
				if (targetJVMOsName.startsWith("win")) {
					String command = "del /F " + tmpDir + fileSeparator + "NBProfiler*.*";
					if (tmpDir != null && tmpDir.endsWith(fileSeparator)) {
						command = "del /F " + tmpDir + "NBProfiler*.*";
					}
					ArrayList cmdOut = egu.getExecOutputLines(command);
				} else {
					String command = "rm " + tmpDir + fileSeparator + "NBProfiler*.*";
					// Avoids a doubled separator: a temp dir of "/tmp/" and one of "/tmp" both
					// give "rm /tmp/NBProfiler*.*".
					if (tmpDir != null && tmpDir.endsWith(fileSeparator)) {
						command = "rm " + tmpDir + "NBProfiler*.*";
					}
					ArrayList<String> cmdOut = egu.getCommandOutputLines(command);
				}
			} catch (Exception e) {
				System.out.println(" Exception Occured in clearNBProfilerTempFiles Method");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes .hprof files in the agent logs directory whose names start with targetHost_portNo_,
	 * sparing the one named noDeleteFile; for host apphost and port 9999, apphost_9999_old.hprof
	 * is deleted. Per-file failures are ignored, so one file that cannot be removed does not stop
	 * the rest.
	 */
	private void deleteExistingHeapDumpFiles(String noDeleteFile) {
		try {
			String fileSep = "/";
			if (targetJVMOsName.startsWith("win")) {
				fileSep = "\\";
			}
			String filePrefix = targetHost + "_" + portNo + "_";
			String egLogDirName = EgInstallInfo.getInstallDir() + fileSep + "agent" + fileSep + "logs";
			File egLogDir = new File(egLogDirName);
			String[] egLogFiles = egLogDir.list();
			if (egLogFiles != null && egLogFiles.length > 0) {
				EgUtilities egu = EgUtilities.createInstance();
				for (int i = 0; i < egLogFiles.length; i++) {
					String tmp = egLogFiles[i];
					if (tmp.equals(noDeleteFile)) {
						continue;
					}
					if (tmp.startsWith(filePrefix) && tmp.endsWith(".hprof")) {
						try {
							if (targetJVMOsName.startsWith("win")) {
								ArrayList cmdOut = egu
										.getExecOutputLines("del /F " + egLogDirName + fileSep + tmp);
							} else {
								ArrayList cmdOut = egu.getCommandOutputLines(
										"rm " + egLogDirName + fileSep + tmp);
							}
						} catch (Exception exp) {
						}
					}
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Runs the analyzer command and returns what the exec helper gives back; the caller checks for
	 * null or empty.
	 */
	private ArrayList getHeapAnalysisResult(String heapFileName, int nObj, double leakpercent) {
		String command = getCommand(heapFileName, nObj, leakpercent);
		System.out.println("Executing command for Heap Dump Analysis :" + command);
		EgUtilities egu = EgUtilities.createInstance();
		ArrayList cmdOut = egu.getExecOutputLines(command);
		return cmdOut;
	}

	private String getCommand(String heapFileName, int nObj, double leakpercent) {
		StringBuffer buf = new StringBuffer();

		String Xmx = null;
		String Xms = null;

		String inzenshome = EgInstallInfo.getInstallDir();
		String classpathSeparator = System.getProperty("path.separator");
		IniFile iniFile = null;
		try {
			// Heap sizes for the child JVM come from Xmx and Xms in the DD_ROWS section; blank
			// values or an unreadable file fall back to 2048M.
			iniFile = new IniFile(inzenshome + "/agent/config/eg_tests.ini");
			Xmx = iniFile.getValue(DD_ROWS, "Xmx");
			Xms = iniFile.getValue(DD_ROWS, "Xms");

			if (Xmx == null || Xmx.trim().length() == 0) {
				Xmx = "2048M";
			}

			if (Xms == null || Xms.trim().length() == 0) {
				Xms = "2048M";
			}
		} catch (Exception ex) {
			Xmx = "2048M";
			Xms = "2048M";
		}

		buf.append(inzenshome).append("/jre/bin/java" + " -Xms").append(Xms).append(" -Xmx").append(Xmx);
		buf.append(" -cp ");
		buf.append(inzenshome).append("/lib/eg_agent.jar").append(classpathSeparator);
		buf.append(inzenshome).append("/lib/eg_util.jar").append(classpathSeparator);
		buf.append(inzenshome).append("/agent/lib/org-netbeans-lib-profiler.jar");
		buf.append(" HotSpotHeapDumpAnalyzer");
		buf.append(" ").append(heapFileName);
		buf.append(" ").append(nObj);
		buf.append(" ").append(leakpercent);
		return buf.toString();
	}

	/**
	 * Unparseable fields become -5 instead of stopping the whole parse.
	 */
	private double convertDouble(String num) {
		try {
			return Double.parseDouble(num);
		} catch (Exception e) {
			return -5;
		}
	}

	/**
	 * Wraps ClassNotFoundException as NoClassDefFoundError so callers need not declare a checked
	 * exception.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

}
