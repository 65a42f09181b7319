/*
 * Runs a heap analysis of one JVM process on its own thread. It sends the process kill -3 and
 * polls tmpDir for an egi_heapdump.<pid> .phd file. It then runs the MAT parse application on that
 * file to produce a top-components zip, unzips it, and sums the Retained_Set HTML pages into
 * per-class object counts and sizes. Those rows are filtered by the include and exclude prefixes
 * and formatted as caret-separated strings, which callers read with getMatHeapDetails once isDone
 * is true. A static lock lets only one instance run an analysis at a time, and INI settings read
 * before taking the lock supply the row count, heap sizes and time limits.
 */
import com.eg.EgUtils;
import com.eg.IniFile;
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class MatHelperThread implements Runnable {

	private String jmappath;
	/**
	 * Analysis happens only when this is exactly "true"; the comparison is case-sensitive.
	 */
	private String heapOnOff;
	/**
	 * Comma-separated class-name prefixes; "all" or "*", either as the whole value or as any
	 * token, admits every class.
	 */
	private String include;
	/**
	 * Comma-separated prefixes to drop, checked before the include list; blank or "NONE" in any
	 * case disables it.
	 */
	private String exclude;
	/**
	 * "yes" or "true" in any case, together with a target user other than "none", makes commands
	 * run through sudo -u.
	 */
	private String useSudo;
	private String targetProcessUserName;
	private String ibmJVMPid;
	/**
	 * The literal "none" in any case selects the bundled JRE under the install directory for
	 * running MAT.
	 */
	private String java_Home;
	private String entity;
	private String reportingName;

	private String heapDumpLocation;
	/**
	 * Directory where the dump is expected, MAT output lands and egi_heapdump files are removed;
	 * file names are appended to it directly.
	 */
	private String tmpDir;
	/**
	 * SIGQUIT; the code then expects the target JVM to write a .phd dump into tmpDir.
	 */
	private static final String killCmd = "/usr/bin/kill -3";
	private String removeCmd = "/usr/bin/rm -rf ";
	private static final String makeDir = "mkdir -p";
	/**
	 * Launcher jar path relative to the install directory, followed by MAT launcher options; the
	 * dump path and the report id are appended after it.
	 */
	private static final String matJarFileArgs = "/mat/plugins/org.eclipse.equinox.launcher_1.3.0.v20140415-2008.jar -consoleLog -os aix -arch ppc64 -ws gtk -application org.eclipse.mat.api.parse";
	private static final String matTopComponentCommand = "org.eclipse.mat.api:top_components";

	/**
	 * INI section holding every setting that getINIConfigEntries reads.
	 */
	static private final String DD_ROWS = "DD_ROWS";
	/**
	 * Filled at the start of run: rowCount, Xmx and Xms as strings, and waitForHeapDumpFile (ms)
	 * and heapAnalysingTime (s) as Long values.
	 */
	private Hashtable configDetailsMap = new Hashtable();
		
	/**
	 * Static, so all instances share one monitor; run holds it for the whole analysis.
	 */
	private static final String syncObj = new String();
	/**
	 * Stays null until an analysis produces rows, and also when the analysis is skipped or exits
	 * early.
	 */
	private ArrayList mat_heap_histo_info = null;
	/**
	 * Shared by all instances and used to parse HTML cell text with US grouping, so "1,234" reads
	 * as 1234.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
	/**
	 * Set only at the end of the locked section of run.
	 */
	boolean done = false;
	
	public MatHelperThread(String reportingName, String entity,
			String ibmJVMPid, String heapOnOff, String include,
			String exclude, String useSudo, String targetProcessUserName,
			String java_Home, String heapDumpLocation) {
		this.entity=entity;
		this.reportingName=reportingName;
		this.ibmJVMPid=ibmJVMPid;
		this.heapOnOff=heapOnOff;
		this.include=include;
		this.exclude=exclude;
		this.useSudo=useSudo;
		this.targetProcessUserName=targetProcessUserName;
		this.java_Home=java_Home;
		this.done=false;
		this.heapDumpLocation = heapDumpLocation;
		// Any location other than "None" becomes absolute with a trailing slash; for example,
		// "dumps" becomes "/dumps/".
		if (heapDumpLocation != null && !heapDumpLocation.equalsIgnoreCase("None")) {
			String temp = heapDumpLocation.startsWith("/") ? heapDumpLocation : "/" + heapDumpLocation;
			this.tmpDir = temp.endsWith("/") ? temp : temp + "/";
		} else {
			String temp = System.getProperty("java.io.tmpdir");
			// file names are appended directly to tmpDir, so it must end with a separator
			this.tmpDir = (temp != null && !temp.endsWith("/")) ? temp + "/" : temp;
		}
		// These settings act on the static formatter, so each constructor reapplies them for every
		// instance.
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(0);
		numberFormat.setMinimumIntegerDigits(1);
		numberFormat.setMaximumIntegerDigits(30);
	}
	
	/**
	 * Reads the INI settings outside the lock, then runs the analysis while holding syncObj.
	 * Afterwards it sleeps for a quarter of the analysis time while still holding the lock. For
	 * example, a 40 000 ms analysis adds a 10 000 ms pause before the next waiting instance can
	 * start.
	 */
	public void run() {
		String threadName = Thread.currentThread().getName();
		System.out.println(threadName + "is waiting to acquire lock for MAT Heap Analysis");
	try {
		configDetailsMap=getINIConfigEntries();
		synchronized (syncObj) {
			System.out.println(threadName + " begins @" + new Date());
			long s = System.currentTimeMillis();
			pullMemoryStatistics();
			long timeTakenToComplete = (System.currentTimeMillis()-s);
			long sleepTime = timeTakenToComplete*25/100;
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				
			}
			System.out.println(threadName + " end @" + new Date());
			done = true;
		}
	}	catch (Exception e) {
		System.err.println(threadName + " failed due to  " + e );
	}
	}
	
	/**
	 * Exceptions are printed rather than rethrown, so run still reaches the end of its locked
	 * section and sets done.
	 */
	private void pullMemoryStatistics() {
		try {
			if (heapOnOff != null && heapOnOff.equals("true") && ibmJVMPid != null && ibmJVMPid.length() > 0) {
				mat_heap_histo_info = getIBMMatResult(ibmJVMPid);
			} else {
				System.out.println("DD Cannot be captured for JvmMemoryDetailsTest due to heap not turned on (or) JVM Pid is null ");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public boolean isDone() {
		return done;
	}
	
	/**
	 * Returns rows of the form class^count^count%^sizeMB^size%, or null when nothing was produced.
	 */
	public ArrayList getMatHeapDetails() {
		return mat_heap_histo_info;
	}

	/**
	 * Drives the whole pipeline and returns at most rowCount formatted rows, or null on any early
	 * exit. The finally block clears egi_heapdump files from tmpDir on every return path inside
	 * the outer try.
	 */
	protected ArrayList getIBMMatResult(String pid) {
		ArrayList matResults = null;
		if(ibmJVMPid == null)
			return matResults;
		EgUtilities egutil = EgUtilities.createInstance();
		File TMP_DIR =new File(tmpDir);
		// This listing is taken before the dump is triggered so that stale egi_heapdump files can
		// be removed first.
		File[] filesArray = TMP_DIR.listFiles();
		// An empty string when sudo is not requested or not found, so the commands then begin with
		// a plain space.
		String sudoCommand = getSudoPath();
		try {
			ArrayList commandLines = new ArrayList();

			try {
					if (sudoCommand == null) return matResults;
					String KILL_COMMAND = sudoCommand + " " + killCmd + " " + ibmJVMPid ;
					// Old dumps are cleared first so that the polling below does not pick up a
					// file from an earlier run.
					if(deleteExistingDumpFiles(filesArray,sudoCommand) == false)  return matResults;
					System.out.println("Command used to generate PHD Dump :" + KILL_COMMAND + " for the " + reportingName);
					egutil.getExecOutputLines(KILL_COMMAND);
 
					// The limit arrives in milliseconds and the folder is checked every 5 seconds;
					// a 10 minute limit gives about 120 checks.
					long waitTimeForHeapDumpFile = ((Long)(configDetailsMap.get("waitForHeapDumpFile"))).longValue();
					long StartTime= System.currentTimeMillis();
					boolean phdFileGenerated=false;
					String phdFileName ="";
					String phdOutputFilePath ="";
					do {
						try{ Thread.sleep(5000);}catch(Exception e) {}
							filesArray = TMP_DIR.listFiles();
							phdFileName=getPHDfilePath(filesArray);
							// getPHDfilePath reports the first .phd in the listing, so polling
							// ends early only when that file belongs to this pid.
							if(phdFileName != null && phdFileName.startsWith("egi_heapdump."+ibmJVMPid))
							{
								phdFileGenerated =true;break;
							}
							} while((phdFileGenerated==false) && ((System.currentTimeMillis()-StartTime) <= waitTimeForHeapDumpFile));

						if(phdFileGenerated==false){
							System.out.println("PHD file generation takes too much time, so quitting for the " + reportingName + "!!!");
							return matResults;
						} else {
							// tmpDir already ends with '/', so the bare file name is appended
							// directly.
							phdOutputFilePath=tmpDir+phdFileName;}

						// The INI minutes converted to seconds, passed to the MAT execution call.
						long heapAnalysingTime = ((Long)(configDetailsMap.get("heapAnalysingTime"))).longValue(); 
						String XMX = (String)configDetailsMap.get("Xmx");
						String XMS = (String)configDetailsMap.get("Xms");
				
						String matCommand = "";
						// Both branches set the attach directory and java.io.tmpdir to tmpDir and
						// pass Xms and Xmx from the INI; only the java executable differs.
						if(java_Home.equalsIgnoreCase("none")){
							matCommand = EgInstallInfo.getInstallDir() + "/jre/bin/java" + " -Dcom.ibm.tools.attach.directory=" + tmpDir + " -Djava.io.tmpdir="+tmpDir+" -Xms" + XMS  + " -Xmx" + XMX  + " -jar "+ EgInstallInfo.getInstallDir()  + matJarFileArgs + " " + phdOutputFilePath +" "+matTopComponentCommand;
						} else {
							matCommand = java_Home + "/bin/java" + " -Dcom.ibm.tools.attach.directory="+ tmpDir + " -Djava.io.tmpdir="+tmpDir+" -Xms" + XMS + " -Xmx" + XMX  + " -jar "+ EgInstallInfo.getInstallDir() + matJarFileArgs + " "+phdOutputFilePath+ " " + matTopComponentCommand;
						}

				System.out.println("PHD dump analyzing begin for the " + reportingName);
				System.out.println("Command used to analyze PHD " + matCommand );
				try {
				// Any exception here is reported as a wrong Java home, and the method then returns
				// null.
				egutil.getExecOutputLines(matCommand, heapAnalysingTime, matCommand);
				} catch(Exception e) {
					System.err.println("Exception occured due to wrong Java Home for the  " + reportingName );
					return matResults;
				}
				System.out.println("PHD dump analyzing end for the " + reportingName);
					
				Thread.sleep(10000); 
				// MAT output is expected beside the dump. For /d/egi_heapdump.123.phd, the zip is
				// /d/egi_heapdump.123_Top_Components.zip and it is unpacked into
				// /d/egi_heapdump.123.
				String zipFileName=phdOutputFilePath.substring(0, phdOutputFilePath.lastIndexOf(".phd"));
				String zipFileLocation = zipFileName+"_Top_Components.zip";
				File zFile = new File(zipFileLocation);
				if(!zFile.exists()) return matResults;
				String destDir = zipFileName;
				boolean test=false;
				test=extractZipFiles(zipFileLocation,destDir);
				if(test==false) return matResults;
				// The first element of the returned list holds the ranked class lines followed by
				// the Total line; the whole value is null when the pages folder is missing.
				commandLines=readUnzippedFiles(destDir);
				System.out.println("Successfully got PHD Dump results for the " + reportingName);
			} catch (Exception e) {
				System.err.println("Exception occured Due to :" + e );
				return matResults;
			}

			ArrayList includedPackages = new ArrayList();
			ArrayList excludedPackages = new ArrayList();
			boolean all = false;
			// Include tokens are trimmed, and a trailing "*" is stripped, so "com.foo.*, org.bar"
			// gives the prefixes "com.foo." and "org.bar". An empty or missing include value
			// admits no class.
			if (include != null && include.trim().length() > 0) {
				if (include.equalsIgnoreCase("all") || include.equals("*")) {
					all = true;
				} else {
					StringTokenizer tokens = new StringTokenizer(include, ",");
					while (tokens.hasMoreTokens()) {
						String token = tokens.nextToken().trim();
						if (token != null  && token.length()>0) {
							if (token.equalsIgnoreCase("all") || token.equals("*")) {
								all = true;
								break;
							} else {
								if (token.length() > 1 && token.endsWith("*")) {
									token = token.substring(0, token.lastIndexOf("*"));
								}
								includedPackages.add(token);
							}
						}
					}
				}
			}
			
			// Exclude tokens are prefixed the same way, but a lone "*" stays as the literal prefix
			// "*".
			if (exclude != null && exclude.trim().length() > 0 && !exclude.trim().equalsIgnoreCase("NONE")) {
				StringTokenizer tokens = new StringTokenizer(exclude, ",");
				while (tokens.hasMoreTokens()) {
					String token = tokens.nextToken().trim();
					if (token != null && token.length()>0) {
						if (token.length() > 1 && token.endsWith("*")) {
							token = token.substring(0, token.lastIndexOf("*"));
						}
						excludedPackages.add(token);
					}
				}
			}
			
			if (commandLines != null && commandLines.size() > 0) {
				
				ArrayList matObjectPackageInfo = (ArrayList) commandLines.get(0);
				String className = "";
				long totalNoofObjects = 0;
				long totalSizeInbytes = 0;
				
				// Finding Total no of Object and its size in bytes
				if (matObjectPackageInfo != null && matObjectPackageInfo.size() > 0) {
					// The last line is the Total line built by readUnzippedFiles, "Total <count>
					// <size>", which splits into exactly three tokens.
					String totalSizeString  = (String)matObjectPackageInfo.get(matObjectPackageInfo.size()-1);
					StringTokenizer totalObjectTokens = new StringTokenizer(totalSizeString);
					if(totalObjectTokens.countTokens() == 3) {
						totalObjectTokens.nextToken();
						String totalObjects = totalObjectTokens.nextToken(); 
						String totalSizeInBytes = totalObjectTokens.nextToken();
						totalNoofObjects = Long.parseLong(totalObjects);
						totalSizeInbytes = Long.parseLong(totalSizeInBytes);
					}
					
					String rowCount  = (String) configDetailsMap.get("rowCount");
					// The value was read under this entity's key; a missing or non-numeric value
					// throws, and the outer catch then returns null.
					int noOfRowsNeeded = Integer.parseInt(rowCount);
					DecimalFormat dFormat = new DecimalFormat("#.####");
					matResults = new ArrayList();
					int rowCreated = 0;
					// Every line except the final Total line has the form "<rank>: <count> <size>
					// <name>". The name has no spaces, so each line gives four tokens.
					for (int i = 0; i < matObjectPackageInfo.size()-1; i++) {
						String matObjectPackageInfoString = (String) matObjectPackageInfo.get(i);
						StringTokenizer tokens = new StringTokenizer(matObjectPackageInfoString);
						StringBuffer formatDuplicateObjectData = new StringBuffer();
						
						if (tokens.countTokens() == 4) {
							tokens.nextToken();
							String noOfObjects = tokens.nextToken();
							String sizeInBytes = tokens.nextToken();
												
							className = tokens.nextToken();
							if(className.startsWith("<") && className.endsWith(">")){ // skip pseudo class names like <...>
								continue;
							}
							
							// Exclusion wins: a class that matches both lists is dropped.
							boolean continueExcluding = false;
							for (int j = 0; j < excludedPackages.size(); j++) {
								if (className.startsWith((String) excludedPackages.get(j))) {
									continueExcluding = true;
									break;
								}
							}
							
							if (continueExcluding) {
								continue;
							}
							
							boolean continueIncluding = false;
							if (!all) {
								for (int k = 0; k < includedPackages.size(); k++) {
									if (className.startsWith((String) includedPackages.get(k))) {
										continueIncluding = true;
										break;
									}
								}
							} else {
								continueIncluding = true;
							}
							
							if (continueIncluding) {
								// For example, 500 of 10 000 objects and 2 097 152 of 8 388 608
								// bytes give 5 and 25 percent, formatted with at most four
								// decimals.
								double noOfObjects_perc  = (Double.parseDouble(noOfObjects)/totalNoofObjects)*100;
								double eachsizeinbytes_perc  =  (Double.parseDouble(sizeInBytes)/totalSizeInbytes)*100;
								double eachsizeinMB = Double.parseDouble(EgUtils.convertMemoryValues(sizeInBytes,"B","MB"));
								formatDuplicateObjectData.append(className + "^" + noOfObjects + "^" + dFormat.format(noOfObjects_perc) + "^" + dFormat.format(eachsizeinMB) + "^" + dFormat.format(eachsizeinbytes_perc));
								matResults.add(formatDuplicateObjectData.toString());
								rowCreated++;
							}
						}
						
						// Only rows actually added count toward the limit, so skipped and filtered
						// classes do not use it up.
						if(rowCreated >= noOfRowsNeeded){
							break;
						}
					}
				}
			}
			return matResults;
		} catch (Exception e) {
			System.out.println("Exception occured due to " + e);
			e.printStackTrace();
			return matResults;
		} finally {
			// rm -rf also removes the extracted report folder and the zip, since both names start
			// with egi_heapdump.
			deleteExistingDumpFiles(new File(tmpDir).listFiles(),sudoCommand);
		}
	}

	
	/**
	 * Returns the first entry ending in .phd in listing order, whatever its prefix, or null for a
	 * null array. If the array is non-empty and holds no .phd, the last entry's name is returned;
	 * the caller's prefix check then rejects it unless it starts with egi_heapdump.<pid>.
	 */
	public String getPHDfilePath(File[] filesArray){

			String phdDumpFileName = null;
			if(filesArray == null) return phdDumpFileName;
			try {
				for (int i = 0; i < filesArray.length; i++) {
					phdDumpFileName = filesArray[i].getName();
					if(phdDumpFileName.endsWith(".phd")){
						return phdDumpFileName;
					}
				}
			}catch (Exception e){
			System.out.println("Exception While Finding the PHD File "+e);
	    }
			return phdDumpFileName;
		}
	
	/**
	 * Removes each entry whose name starts with "egi_heapdump.": .phd files through the sudo
	 * prefix and everything else with plain rm -rf. Returns false only when an exception escapes,
	 * for example a null listing; the outcome of each command is not checked.
	 */
	public boolean deleteExistingDumpFiles(File[] filesArray, String sudoCommand){
	try{
		EgUtilities egutil = EgUtilities.createInstance();

		for(int k=0;k<filesArray.length;k++){
			String fileName=filesArray[k].getName();
			String deleteCommand="";
			if((fileName.startsWith("egi_heapdump."))&&fileName.endsWith(".phd")){
				deleteCommand=sudoCommand + " " + removeCmd+tmpDir+fileName;
			}else if (fileName.startsWith("egi_heapdump.")){
				deleteCommand= removeCmd+tmpDir+fileName;
			}
			if(deleteCommand.length() >0) {
				egutil.getExecOutputLines(deleteCommand);
			}
		}
		return true;
		} catch (Exception e) {
				System.out.println("Unable to delete .phd & .zip  files: " + e);
				return false;
		}
	}

	/**
	 * Sums count and size per key across every table row of every pages/Retained_Set* HTML file.
	 * The key that starts with "Total:" supplies the totals line; the others become ranked lines
	 * "<n>: <count> <size> <name>". The result's first element is that line list, which
	 * getIBMMatResult reads.
	 */
	public ArrayList readUnzippedFiles(String baseDirectory){
		File[] filesArray = new File(baseDirectory+"/pages").listFiles();

		if(filesArray == null) return null;

		ArrayList duplicateObjectInfo = new ArrayList();
		ArrayList objectPackageInfo = new ArrayList();

		HashMap packageObjects = new HashMap();

		for (int i = 0; i < filesArray.length; i++) {
			String fileName = filesArray[i].getName();
			if(fileName.startsWith("Retained_Set")){
				try{
					long objectCount = 0;
					long packageSize =0;
					String tempName ="";
					Document doc = Jsoup.parse(new File(baseDirectory+"/pages/"+fileName), "utf-8");
	    		 	for(int p=0; p<doc.select("table").size(); p++){
	    		 		Elements elements = doc.select("table").get(p).select("tr");
	    		 		for(int q=0; q<elements.size(); q++) {
	    		 			Elements tds = elements.get(q).select("td");
	    		 			if(tds.size() >= 2) {
	    		 				String objectsName = tds.get(0).text();
	    		 				String objectsCount = tds.get(1).text();
	    		 				String objectsSize = tds.get(2).text();
	    		 				
	    		 				StringTokenizer tempTokenizer = new StringTokenizer(objectsName," ");
	    		 				if(tempTokenizer.countTokens()>0){
	    		 					// Only the first space-separated word of the name cell becomes
	    		 					// the key, so rows "x.Foo a" and "x.Foo b" add into one entry.
	    		 					tempName = tempTokenizer.nextToken();
	    		 					Number objectsCountNumber = numberFormat.parse(objectsCount);
	    		 					Number objectsSizeNumber = numberFormat.parse(objectsSize);
	    		 					long objectsCountLong = objectsCountNumber.longValue();
	    		 					long objectsSizeLong = objectsSizeNumber.longValue();	    		 					
	    		 					long [] objectInfoArray = (long[]) packageObjects.get(tempName);
					    		 	// The first sighting stores the values, and later ones replace
					    		 	// the array with running sums; 3/100 followed by 2/50 leaves
					    		 	// {5, 150}.
					    		 	if(objectInfoArray == null){
					    		 		objectInfoArray = new long[]{objectsCountLong,objectsSizeLong};
					    		 		packageObjects.put(tempName,objectInfoArray);
					    		 	}else {
					    		 		objectCount = objectsCountLong +objectInfoArray[0];
					    		 		packageSize = objectsSizeLong+objectInfoArray[1];
					    		 		objectInfoArray = new long[]{objectCount,packageSize};
					    		 		packageObjects.put(tempName,objectInfoArray);
					    		 	}
	    		 				}
	    		 			}
	    		 		}
	    		 	}
				}catch(Exception e){
	    		 	System.out.println("Exception occured in readUnzippedFiles due to : " + e);		
				}
    		 }

		}
		// Stays {0, 0} when no key starts with "Total:", so the totals line then reads "Total 0
		// 0".
		long[] packageObjectInfoArray = new long[2];
		long [] duplicateObjectInfoArray = new long[2];
		String totalObjects = "Total";

		ArrayList duplicateTempDataInfo = new ArrayList();
		Iterator keyValuePairs = packageObjects.keySet().iterator();
		while (keyValuePairs.hasNext())
		{
			ArrayList tempList = new ArrayList();
			String name = (String) keyValuePairs.next();
			// Totals keys are not ranked; if several exist, the last one in HashMap iteration
			// order wins.
			if(name.startsWith("Total:")){
	    		packageObjectInfoArray = (long [])packageObjects.get(name);
			}else {
				duplicateObjectInfoArray = (long [])packageObjects.get(name);
				if(duplicateObjectInfoArray!= null && duplicateObjectInfoArray.length ==2){
					tempList.add(duplicateObjectInfoArray[0]);
					tempList.add(duplicateObjectInfoArray[1]);
					tempList.add(name);
				}
				duplicateTempDataInfo.add(tempList);
			}
		}
		EgSorter sorter = new EgSorter(duplicateTempDataInfo,2);
		duplicateTempDataInfo = (ArrayList)sorter.sort(2,"long","desc");
		// Rank numbers start at 1 and follow the sorted order; lists without all three values are
		// left out.
		for(int i=0;i<duplicateTempDataInfo.size();i++){
			ArrayList obj = (ArrayList) duplicateTempDataInfo.get(i);
			if(obj.size()==3)
				objectPackageInfo.add(((i+1) +": " + obj.get(0) + " " + obj.get(1) + " " + obj.get(2)));
		}
	
	// The totals line is always added last, because getIBMMatResult reads it from the end of the
	// list.
	objectPackageInfo.add(totalObjects+ " " + packageObjectInfoArray[0] + "  " + packageObjectInfoArray[1]);

	duplicateTempDataInfo  = (ArrayList)duplicateObjectInfo.clone();

	duplicateObjectInfo = new ArrayList();
	duplicateObjectInfo.add(objectPackageInfo);
	duplicateObjectInfo.add(duplicateTempDataInfo);
	
	return duplicateObjectInfo;
}

	/**
	 * Unpacks each zip entry under destDirectory and returns true once the whole stream has been
	 * read. Directories are made with shell mkdir -p commands, with a 5 second wait after creating
	 * the base directory.
	 */
	public boolean extractZipFiles(String zipFileLocation, String destDirectory){
		ZipInputStream zin = null;
		FileInputStream in = null;
		FileOutputStream out = null;
		boolean test=false;
		
		System.out.println("zipFile to be extracted :" + zipFileLocation);
		byte[] buffer = new byte[1024];
		try {
			EgUtilities egutil = EgUtilities.createInstance();
			File destDirectoryLocation = new File(destDirectory);
			if(!destDirectoryLocation.exists()){
				egutil.getExecOutputLines(makeDir + " "+ destDirectory);
				try {
					Thread.sleep(5000);
				} catch (Exception e2) {
				
				}
			}

			try {
				in = new FileInputStream(zipFileLocation);
			} catch (Exception e2) {
				System.out.println("Zip File Not Found to unzip the files   " + e2);
			}
			zin = new ZipInputStream(in);
			ZipEntry zipEntry =zin.getNextEntry();
			while (zipEntry != null){
				String fileName = zipEntry.getName();
				File newFile = new File(destDirectory + File.separator + fileName);
				// Skips entry names such as "../x" whose canonical path falls outside
				// destDirectory.
				if (!isInsideDirectory(destDirectoryLocation, newFile)) {
					System.out.println("Skipping zip entry outside the destination directory: " + fileName);
					zipEntry = zin.getNextEntry();
					continue;
				}
				String path = newFile.getParent();
		    	path = new File(path).toString();
		    	// Each entry's parent directory is created before its file is written.
		    	egutil.getExecOutputLines(makeDir + " "+ path);
		    	try {
					out = new FileOutputStream(newFile);
					int len =-1;
					// zin.read returns only the current entry's bytes and reports its end, so each
					// output file receives exactly one entry.
					while((len = zin.read(buffer)) > 0){
						out.write(buffer, 0,len);
					}
				} catch (Exception e1) {
					System.out.println("Exception occured while unzipping the files  " + e1);
				}	
		        out.close();
		        zipEntry = zin.getNextEntry();
			}
			zin.closeEntry();
			zin.close();
			// Reached only when no exception escapes the loop; write failures inside one entry are
			// only logged.
			test=true;
		} catch (Exception e) {
        	System.err.println("Error in making a Zip Directory or Zip File Not Found "+e );
		} finally {
			try {
				if (out != null)	out.close();
				if (in != null) 		in.close();
				if (zin != null) 		zin.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return test;
	}

	/**
	 * Appending a separator to the base makes /tmp/ab not count as inside /tmp/a, and a target
	 * equal to the base itself is not inside.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * Returns "sudo -u <user>" for the first of three fixed locations that exists. It returns an
	 * empty string when sudo is not requested, no user is set, or none of the locations exists;
	 * the result is never null.
	 */
	private String getSudoPath() {
		String sudoCommand = "";
		if (useSudo != null && (useSudo.equalsIgnoreCase("yes") || useSudo.equalsIgnoreCase("true")) && targetProcessUserName != null && !targetProcessUserName.equalsIgnoreCase("none")) {
			if (new File("/usr/bin/sudo").exists()) {
				sudoCommand = "/usr/bin/sudo -u " + targetProcessUserName;
			} else if (new File("/usr/local/bin/sudo").exists()) {
				sudoCommand = "/usr/local/bin/sudo -u " + targetProcessUserName;
			} else if (new File("/usr/sbin/sudo").exists()) {
				sudoCommand = "/usr/sbin/sudo -u " + targetProcessUserName;
			} else {
				System.err.println("sudo not found in /usr/bin (or) /usr/local/bin (or) /use/sbin");
			}
		}
		return sudoCommand;
	}

	/**
	 * Reads section DD_ROWS of agent/config/eg_tests.ini under the install directory: the row
	 * count keyed by entity, the MAT heap sizes and two timeouts given in minutes. Any exception,
	 * such as a non-numeric timeout, sets all five entries to defaults: 20 rows, 2048M heaps, a
	 * 600 000 ms dump wait and a 120 second analysis limit.
	 */
	private Hashtable getINIConfigEntries(){
		Hashtable params = new Hashtable();
		
		try {
		    String rowCount = null; 
		    String Xmx = null;
			String Xms = null;
			String iniHeapAnalysingTime = null;
			String iniWaitForHeapDumpFile = null;
			long heapAnalysingTime= 0L;
			long waitForHeapDumpFile = 0L;
			IniFile iniFile=new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
			rowCount=iniFile.getValue(DD_ROWS, entity); 
			Xmx=iniFile.getValue(DD_ROWS, "Xmx"); 
			Xms=iniFile.getValue(DD_ROWS, "Xms"); 
			iniHeapAnalysingTime=iniFile.getValue(DD_ROWS, "Heap_Analyzing_TimeOut"); 
			iniWaitForHeapDumpFile=iniFile.getValue(DD_ROWS,"Heap_File_Generation_TimeOut"); 
			heapAnalysingTime=(Long.parseLong(iniHeapAnalysingTime))*60;     // Time is in mins, so convert that in seconds
			// For example, 10 minutes becomes 600 000 ms, the polling limit used after the kill
			// signal.
			waitForHeapDumpFile=(Long.parseLong(iniWaitForHeapDumpFile))*60*1000;     // Time is in mins, so convert that in milli-seconds
			params.put("rowCount", rowCount);
			params.put("Xmx", Xmx);
			params.put("Xms", Xms);
			params.put("waitForHeapDumpFile", waitForHeapDumpFile);
			params.put("heapAnalysingTime", heapAnalysingTime);
		} catch (Exception e) { 
			params.put("rowCount", "20"); 
			params.put("Xmx", "2048M"); 
			params.put("Xms", "2048M"); 
			params.put("waitForHeapDumpFile", new Long(10*60*1000));
			params.put("heapAnalysingTime", new Long(120));
		}
		return params;
	}
	
}
