/*
 * Installs a downloaded agent upgrade zip into the install directory and brings the agent back up.
 * installThePackage checks the OS name and verifies that the zip can be walked end to end. On
 * Windows it stops the service, extracts every entry through extractAllFiles and starts the
 * service again; on the listed Unix systems it extracts and then stops and restarts the agent.
 * When the upgrade succeeds it clears this agent's UPGRADE_NOW entries and rewrites
 * eg_counter.ini. Extraction hands per-file hooks to a helper class shipped inside the package, or
 * else backs up lib/eg_agent.jar and merges entries from that backup into the new jar. Failing
 * steps clear the shared isUpgradeSuccessful flag, which installThePackage returns; progress goes
 * to autoupgrade.log and serious errors also go to error_log.
 */
import com.eg.IniFile;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AgentPackageInstaller{

	/**
	 * The downloaded zip. Each pass over it (corruption check, helper extraction, main extraction)
	 * opens a fresh stream on this file.
	 */
	private File agentPackage = null;
	private String os = null;
	private String egInstallDir = null;
	/**
	 * True when the package file name ends with "F.zip". addICTestsToAgentJar uses it to decide
	 * which entries survive from the old jar.
	 */
	private boolean isItAFullPackage = false;
	/**
	 * Cleared when any single entry fails to write, so the downloaded package is kept on disk
	 * after extraction.
	 */
	private boolean deletePackage = true;
	private String fileSeparator = System.getProperty("file.separator");
	private boolean isChmodDone = false;
	private boolean useHelper = true;
	/**
	 * Non-null only when the package carried a loadable helper class. Its hooks then replace
	 * preProcessing and postProcessing for every entry.
	 */
	private UpgradeHelper upgradeHelper = null;
	/**
	 * Starts true and is only ever set to false, by whichever step fails. installThePackage
	 * returns it, and updateCounterIni runs only while it is still true.
	 */
	private boolean isUpgradeSuccessful = true;
	/**
	 * Static, so each constructor call repoints it. writeToAgentAutoUpgradeLog appends to this
	 * path.
	 */
	public static String egAgentAutoUpgradeOut = null;
private static String errorLogFile = "";

	/**
	 * The install directory is normalised to end with the separator so every later concatenation
	 * such as egInstallDir + "lib" forms a valid path. For example, "/opt/x" becomes "/opt/x/". A
	 * package named "agent_F.zip" counts as a full package, while "agent.zip" does not.
	 */
	public AgentPackageInstaller(String pkgName,String os,String egInstallDir){
		this.os = os;
		this.egInstallDir = egInstallDir;
		
		if(!this.egInstallDir.endsWith(fileSeparator)){
			this.egInstallDir = this.egInstallDir + fileSeparator;
		}
		
		agentPackage = new File(pkgName);
		isItAFullPackage = agentPackage.getName().endsWith("F.zip");
		egAgentAutoUpgradeOut = this.egInstallDir + "agent" + fileSeparator + "logs" + fileSeparator + "autoupgrade.log";
		errorLogFile               = this.egInstallDir + "agent"+ fileSeparator + "logs" + fileSeparator + "error_log";
	}

	/**
	 * Returns false at once for an unknown OS name or an unreadable zip. Otherwise it returns the
	 * isUpgradeSuccessful flag after the agent has been restarted.
	 */
	public boolean installThePackage(){
		
		writeToAgentAutoUpgradeLog("","","==============================================================================");
		writeToAgentAutoUpgradeLog("","","Agent Auto Upgrade " + new EgDateInfo().egetDate());
		writeToAgentAutoUpgradeLog("","","==============================================================================");

		// The comparison ignores case. Every Windows name listed starts with "win", which is how
		// the branch below routes them; all other listed names take the Unix branch.
		if(!( os.equalsIgnoreCase("windows2000") ||
			os.equalsIgnoreCase("windows2003") ||
			os.equalsIgnoreCase("windows2008") ||
			os.equalsIgnoreCase("windows2012") ||			
			os.equalsIgnoreCase("windowsnt")   ||
			os.equalsIgnoreCase("Solaris")||
			os.equalsIgnoreCase("Linux")  ||
			os.equalsIgnoreCase("FreeBSD")||
			os.equalsIgnoreCase("HPUX")   ||
			os.equalsIgnoreCase("AIX")    ||
			os.equalsIgnoreCase("OSF1") ) )
		{
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:installThePackage()","Invalid OS   "+os);
			return false;
		}

		if(isPackageCorrupted()){
			return false;
		}

		writeToAgentAutoUpgradeLog("","","************* Installation Process started  ***************");

		// On Windows nothing is extracted unless the service stop is reported as successful. On
		// Unix, extraction happens while the agent may still be running, and the stop and start
		// come afterwards.
		if(os.toLowerCase().startsWith("win")){
			if(!stopAgentOnWindows()){
				writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:installThePackage()","Could not stop the agent. Can't upgrade agent");
				logToErrorFile("ERROR","AgentPackageInstaller","Could not stop the agent. Can't upgrade agent");
				return false;
			}
			// If extraction reports failure, eg_agent.jar is restored from eg_agent_old.jar, and
			// the service start is still attempted.
			if(!extractAllFiles()){
				writeToAgentAutoUpgradeLog("","","reuseBackupAgentJar()");
				reuseBackupAgentJar();
			}
			// Flags are reset only after a successful start. When the start fails,
			// startAgentOnWindows has already cleared isUpgradeSuccessful, so the final return
			// yields false.
			if(startAgentOnWindows()){
				resetUpgradeNowFlag();
	
				//update eg_counter.ini file 
				//for setting GenerateUpgradeCounter =false and decreasing upgrade counter
				//counter by 2
				if (isUpgradeSuccessful)
					updateCounterIni();
	
				return isUpgradeSuccessful;
			}
		}else if((os.equalsIgnoreCase("Solaris" ) ||
			os.equalsIgnoreCase("Linux"   ) ||
			os.equalsIgnoreCase("FreeBSD" ) ||
			os.equalsIgnoreCase("OSF1"    ) ||
			os.equalsIgnoreCase("HPUX"    ) ||
			os.equalsIgnoreCase("AIX"     ) )){
			
			if(!extractAllFiles()){

					writeToAgentAutoUpgradeLog("","","reuseBackupAgentJar()");
					reuseBackupAgentJar();
			}
			
			// restartAgentOnUnix returns true only when both the stop and the start exit with 0.
			// In every other case it clears the flag, and control falls through to the final
			// return.
			if(restartAgentOnUnix()){
				resetUpgradeNowFlag();

				//update eg_counter.ini file 
				//for setting GenerateUpgradeCounter =false and decreasing upgrade counter
				//counter by 2
				if (isUpgradeSuccessful)
					updateCounterIni();

				return isUpgradeSuccessful;
			}
		}
	
		// Reached when the start or restart failed; by then isUpgradeSuccessful is false.
		return isUpgradeSuccessful;
	}
	
	/**
	 * Deletes every UPGRADE_NOW variable whose name matches one of this agent's IDs, then saves
	 * the ini file the entries came from.
	 */
	private void resetUpgradeNowFlag()
	{
		Properties prop = EgCheckAgent.loadEgCounterIniFile(); 
		String agentName = prop.getProperty("AgentID");
		
		// With no AgentID in the counter file there is nothing to match, so both ini files are
		// left untouched.
		if(agentName==null) return;
		
		Vector agentNames = new Vector();
		
		// AgentID may hold several colon-separated names. For example, "hostA:hostB" becomes
		// [hostA, hostB], and a value without a colon gives a single name.
		int from_index = agentName.indexOf(":");
		while (from_index > -1)
		{
			agentNames.add(agentName.substring(0,from_index));
			agentName = agentName.substring(from_index+1);
			from_index = agentName.indexOf(":");
		}
		agentNames.add(agentName);
		
		String installDir = EgInstallInfo.getInstallDir();
		installDir = 	installDir 
		+ (installDir.endsWith(System.getProperty("file.separator"))?"":System.getProperty("file.separator"));
	
		String configFolder = installDir + 
		"agent" + System.getProperty("file.separator") + 
		"config" + System.getProperty("file.separator");
		
		IniFile inf = new IniFile(configFolder + "eg_tests.ini");
		
		boolean fileModified = false;
		
		// eg_autoupgrade.ini takes priority. eg_tests.ini is consulted only when the former has no
		// UPGRADE_NOW variables, and this marker makes sure the deletes and the save go to the
		// same file the names came from.
		int isUpgradeInAutoUpgdFile = 1;
		IniFile inf1 = null;
		inf1 = new IniFile(configFolder + "eg_autoupgrade.ini");
		String[] instanceNames = inf1.getVariables("UPGRADE_NOW");
		
		if(instanceNames==null || instanceNames.length <= 0)
		{
			instanceNames = inf.getVariables("UPGRADE_NOW");
			isUpgradeInAutoUpgdFile = 0;
		}
		
		if(instanceNames == null) return ;
		
		for ( int i = 0; i < instanceNames.length; i++ )
		{
			System.out.println(instanceNames[i]);

			if(agentNames.contains(instanceNames[i]))
			{	
				if(isUpgradeInAutoUpgdFile == 0)
					inf.deleteValue("UPGRADE_NOW" ,instanceNames[i]);
				else
					inf1.deleteValue("UPGRADE_NOW" ,instanceNames[i]);
				
				fileModified = true;
			}
		}
		// The file is saved only if at least one entry was removed.
		if(fileModified)
		{
			if(isUpgradeInAutoUpgdFile == 0)
				inf.saveFile();
			else
				inf1.saveFile();
		}
		
	}
	/**
	 * Sets GenerateUpgradeCounter to false and puts UpgradeCounter two steps before
	 * StartUpgradeProcessAt, wrapping below zero by adding 288. When StartUpgradeProcessAt is
	 * missing or empty it returns before storing, so the GenerateUpgradeCounter change is not
	 * written in that case.
	 */
	private boolean updateCounterIni()
	{
		Properties prop = loadEgCounterIniFile();
		prop.setProperty("GenerateUpgradeCounter","false");

		String startUpgradeCounter = prop.getProperty("StartUpgradeProcessAt");	
		if(startUpgradeCounter==null || startUpgradeCounter.equals(""))return true;
		
		int startUpgradeCounterInt;
		try
		{
				startUpgradeCounterInt = Integer.parseInt(startUpgradeCounter);
		}catch(Exception e)
		{
			Random random = new Random();
			startUpgradeCounterInt = random.nextInt(288);
			prop.setProperty("StartUpgradeProcessAt",(new Integer(startUpgradeCounterInt)).toString());
		}
		
		// Examples: a start of 100 gives 98; a start of 1 gives -1, which wraps to 287; a start of
		// 0 wraps to 286.
		int upgradeCounter = startUpgradeCounterInt-2;
		if(upgradeCounter>=0)
			prop.setProperty("UpgradeCounter",(new Integer(upgradeCounter)).toString());
		else
		{
			upgradeCounter = 288 + upgradeCounter;
			prop.setProperty("UpgradeCounter",(new Integer(upgradeCounter)).toString());
		}
		storeEgCounterIniFile(prop);
		System.out.println("startCounter = " + startUpgradeCounterInt);
		System.out.println("UpgradeCounter = " + upgradeCounter);
		return true;
	}
	/**
	 * A missing counter file is created empty, so a first run gets an empty Properties object. IO
	 * errors are swallowed, and whatever was loaded before the error is returned.
	 */
	public Properties loadEgCounterIniFile()
	{
		if(egInstallDir==null || egInstallDir.equals(""))
			egInstallDir = EgInstallInfo.getInstallDir() + fileSeparator;

		Properties prop = new Properties();
		FileInputStream fis = null;
	
		try{
			File counterFile = new File(egInstallDir + "agent"+ fileSeparator + "config" + fileSeparator + "eg_counter.ini");
			if (!counterFile.exists()) counterFile.createNewFile();
	
			fis = new FileInputStream(counterFile);
	
			prop.load(fis);
			fis.close();fis = null;
		} catch (IOException e){
			if (fis!=null){
				try{fis.close();}catch(Exception ex){}fis = null;
			}
		}	 
		return prop;
	}
	
	/**
	 * Rewrites the whole counter file from prop, replacing every earlier key. Write errors are
	 * ignored.
	 */
	public void storeEgCounterIniFile(Properties prop)
	{
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(new File(egInstallDir + "agent"+ fileSeparator + "config" + fileSeparator + "eg_counter.ini"));
			prop.store(fos,null);
			fos.close();fos = null;
		} catch(Exception e){
			if (fos!=null){
				try{fos.close(); }catch (Exception ex){}fos = null;
			}
		}
	}
	
	/**
	 * A zero-length file counts as corrupt. Otherwise every entry is walked with getNextEntry, and
	 * any IOException raised while reading the archive marks the package as corrupt.
	 */
	private boolean isPackageCorrupted(){
		writeToAgentAutoUpgradeLog("","","Checking the downloaded package");
		if(agentPackage.length() == 0){
			writeToAgentAutoUpgradeLog("","","Package size is 0 bytes. Can't install");
			return true;
		}
		
		try{
			FileInputStream fis = new FileInputStream(agentPackage);
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry zipEntry = null;
	
			while((zipEntry = zis.getNextEntry()) != null){
				//do nothing
			}
	
			zis.closeEntry();
			zis.close();
			fis.close();
		}catch(IOException ex){
			writeToAgentAutoUpgradeLog("","","Package is corrupt  "+ex.toString());
			return true;
		}
		writeToAgentAutoUpgradeLog("","","Package is not corrupt");
		return false;
	}

	/**
	 * Returns the isUpgradeSuccessful flag. That flag may already be false from a hook such as
	 * saveExistingAgentJar, even when every entry was written.
	 */
	private boolean extractAllFiles(){
		writeToAgentAutoUpgradeLog("","","Installing the package "+agentPackage);
		
		String strPackageName = agentPackage.getName();
		// The last four characters are dropped to get the helper class name. For example,
		// "agent_F.zip" gives "agent_F", so the helper is expected as the root entry
		// "agent_F.class".
		String strPackageBase = strPackageName.substring(0, strPackageName.length() - 4);
		
		boolean bReturn = extractHelperClass(strPackageBase);
		
		if(bReturn)
{
	try
	{
		// The helper is loaded from egInstallDir, where extractHelperClass wrote it, and is built
		// through its String constructor with the install directory. Any failure here, including a
		// class that is not an UpgradeHelper, leaves bReturn false so the built-in hooks are used
		// instead.
		EgClassLoader egcl = new EgClassLoader(egInstallDir);
		Class upgHelperClass = egcl.loadClass(strPackageBase);
		upgradeHelper = (UpgradeHelper) upgHelperClass.getConstructor(Class.forName("java.lang.String")).newInstance(egInstallDir);
		
		System.out.println("EgClassLoader has successfully loaded " + strPackageBase + ".class");
	}
	catch(ClassNotFoundException cnfe)
	{
		System.out.println(cnfe.toString());
		bReturn = false;
	} 
	catch (InstantiationException ie)
	{
		System.out.println(ie.toString());
		bReturn = false;
	} 
	catch (ClassCastException ca)
	{
		System.out.println(ca.toString());
		bReturn = false;
	}
	catch (Exception ex)
	{
		System.out.println(ex.toString());
		bReturn = false;
	}	
}
	
		
		
		try{
			FileInputStream fis = new FileInputStream(agentPackage);
			ZipInputStream zis = new ZipInputStream(fis);
			
			// The helper's pre-install hook runs once, before the first entry is written.
			if (bReturn)
{
	upgradeHelper.preInstallProcessing();
}

			ZipEntry zipEntry = null;
	
			while((zipEntry = zis.getNextEntry()) != null){
				File file = null;
				BufferedOutputStream bos = null;
				int count = 0;
				byte[] buffer = new byte[1024];
				
				//modifying the file name
				writeToAgentAutoUpgradeLog("","","--------------------");
				// Backslash-separated entry names are converted to the platform separator before
				// the target path is built.
				String fileName = recreateFileName(zipEntry.getName());
				String pathName = egInstallDir + fileName;
				writeToAgentAutoUpgradeLog("","", pathName);
				
				// The manifest for this OS is never written. For example, with os "Linux" the
				// entry "Linux_manifest.xml" is skipped.
				if (fileName.equalsIgnoreCase(os+"_manifest.xml"))
{
	//do nothing
	continue;
}
				// The path is rebuilt with the lowercase name, so a differently cased entry still
				// lands on eg_agentmon.jar at the install root.
				if(fileName.equalsIgnoreCase("eg_agentmon.jar"))
{
	//update the path name
	pathName = egInstallDir+"eg_agentmon.jar";	
}
				// An entry whose canonical target falls outside the install directory is logged
				// and skipped before any hook runs for it.
				if (!isInsideInstallDir(pathName))
{
	writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractAllFiles()","Skipping entry outside the install directory: " + zipEntry.getName());
	continue;
}
	
				// The pre-file hook runs before the entry overwrites the old file, so
				// saveExistingAgentJar can still copy the current eg_agent.jar. The helper class
				// entry itself also passes through this loop and is written again like any other
				// entry.
				if (bReturn)
{
	System.out.println("Going to call filePreProcessing on " + upgradeHelper.getClass().getName());
	System.out.println("Calling the upgradeHelper for the file : " + fileName);
	upgradeHelper.filePreProcessing(fileName);
}
				else
{
	preProcessing(fileName);
}
				// A failed write is logged and the loop moves on to the next entry, but the
				// package is then kept and the upgrade is marked failed.
				try{
					createDirIfNeeded(pathName);
					file = new File(pathName);
					if(!file.exists()){
						file.createNewFile();
					}
					bos = new BufferedOutputStream(new FileOutputStream(file));
	
					while((count = zis.read(buffer, 0, buffer.length)) != -1){
						bos.write(buffer, 0, count);
					}
					zis.closeEntry();
					bos.flush();
					bos.close();
	
					writeToAgentAutoUpgradeLog("","",pathName+" has been copied");
					
				}catch(FileNotFoundException fe){
					deletePackage = false;
					isUpgradeSuccessful = false;
					writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractAllFiles()",fe.toString());
				}catch(IOException ioe){
					deletePackage = false;
					isUpgradeSuccessful = false;
					writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractAllFiles()",ioe.toString());
				}
				// The post-file hook runs even when writing this entry failed.
				if (bReturn)
{
	upgradeHelper.filePostProcessing(fileName);
}
				else
{
	postProcessing(fileName);
}
// Flags NeedToUpgradeAgentmon in the counter ini through EgCheckAgent's loader and store, not
// through this class's own methods.
if(fileName.equalsIgnoreCase("eg_agentmon.jar")) {
	Properties prop = EgCheckAgent.loadEgCounterIniFile();
	prop.setProperty("NeedToUpgradeAgentmon","Yes");
	EgCheckAgent.storeEgCounterIniFile(prop);
}

			}
			fis.close();
			zis.close();

			// The helper's post-install hook runs after all entries. Either way, the package is
			// deleted only if every entry was written.
			if (bReturn)
{
	upgradeHelper.postInstallProcessing();
	
	if(deletePackage&&agentPackage.exists()){
		writeToAgentAutoUpgradeLog("","","Deleted the downloaded Package "+agentPackage.delete());
	}
}
else
{
	if(deletePackage&&agentPackage.exists()){
		writeToAgentAutoUpgradeLog("","","Deleted the downloaded Package "+agentPackage.delete());
	}
}
			writeToAgentAutoUpgradeLog("","","Installed the package");
		}catch(FileNotFoundException e){
			isUpgradeSuccessful = false;
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractAllFiles()",e.toString());
		}catch(IOException e){
			isUpgradeSuccessful = false;
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractAllFiles()",e.toString());
		}
		return isUpgradeSuccessful;
	}
	
	//true if the given path resolves to a location inside the install directory
	private boolean isInsideInstallDir(String pathName)
	{
		// Both paths are made canonical, so ".." segments and links are resolved before the prefix
		// test. For example, with base "/opt/x/", entry "../y" resolves to "/opt/y" and is
		// rejected. The added separator keeps a sibling such as "/opt/x2/a" from matching the
		// prefix "/opt/x". Any IOException counts as outside.
		try {
			String base = new File(egInstallDir).getCanonicalPath();
			if (!base.endsWith(fileSeparator)) {
				base = base + fileSeparator;
			}
			String target = new File(pathName).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	//extracts the helper class named after the package; true only if it was found and written
	private boolean extractHelperClass(String strBase)
	{
		// Only an entry whose name equals strBase + ".class" exactly matches, and the scan stops
		// at the first match. The class is written to egInstallDir + that name.
		String strClassNeeded = new StringBuffer(strBase).append(".class").toString();
		boolean bReturn = false;
		
		FileInputStream fis = null;
		ZipInputStream zis = null;
		ZipEntry zipEntry = null;

		try {
			fis = new FileInputStream(agentPackage);
			zis = new ZipInputStream(fis);
			
			while ((zipEntry = zis.getNextEntry()) != null) {
				if (zipEntry.getName().equals(strClassNeeded)) {
					String sClassPath = new StringBuffer(egInstallDir).append(strClassNeeded).toString();
					File fClass = new File(sClassPath);

					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fClass));
					byte[] buffer = new byte[1024];
					int count = 0;
					
					while ((count = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, count);
					}
						
					zis.closeEntry();
					bos.flush();
					bos.close();
					
					writeToAgentAutoUpgradeLog("", "", new StringBuffer("HelperClass, ").append(sClassPath).append(", has been extracted").toString());
					bReturn = true;
					break;
				} 
			}
		}
		catch(FileNotFoundException fe){
			bReturn = false;
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractHelperClass",fe.toString());
		}
		catch(IOException ioe){
			bReturn = false;
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:extractHelperClass",ioe.toString());
		}
		finally {
			try {
				fis.close();
				zis.close();
			} catch (Exception e) {
			}
		}
		
		return bReturn;		
	}
	
	/**
	 * The file name matches only after recreateFileName has converted it, for example
	 * "lib/eg_agent.jar" on Unix. It runs before the new jar is written, so the backup holds the
	 * previous jar.
	 */
	private void preProcessing(String fileName){
		if(fileName.equalsIgnoreCase("lib"+fileSeparator+"eg_agent.jar")){
			writeToAgentAutoUpgradeLog("","","File is eg_agent.jar. Doing pre-process");
			saveExistingAgentJar();
		}
	}
	/**
	 * It runs after the new jar is written, so the merge reads both the new jar and the backup.
	 */
	private void postProcessing(String fileName){
		if(fileName.equalsIgnoreCase("lib"+fileSeparator+"eg_agent.jar")){
			writeToAgentAutoUpgradeLog("","","   File is eg_agent.jar. Doing post-process");
			addICTestsToAgentJar();
		}
	}
	
	/**
	 * Splits on backslashes and rejoins with the platform separator. For example,
	 * "lib\\eg_agent.jar" becomes "lib/eg_agent.jar" on Unix. Forward slashes pass through
	 * unchanged, and a leading backslash is dropped. A name made only of backslashes, or an empty
	 * name, makes nextToken throw NoSuchElementException.
	 */
	private String recreateFileName(String recievedName){
		StringTokenizer st = new StringTokenizer(recievedName,"\\");
		StringBuffer newName = new StringBuffer();
		newName.append(st.nextToken());
		
		while(st.hasMoreTokens()){
			newName.append(fileSeparator);
			newName.append(st.nextToken());
		}
		
		return newName.toString();
	}
	
	//if agent upgrade fails then restore
	//eg_agent.jar from the backup
	//eg_agent_old.jar
	private boolean reuseBackupAgentJar(){

		// Copies eg_agent_old.jar over eg_agent.jar byte by byte. If the backup is missing,
		// opening it throws before anything is deleted, so the current jar stays in place.
		// addICTestsToAgentJar deletes the backup after a successful merge, so a later restore
		// finds none. installThePackage ignores the result.
		String  egAgentJar	=egInstallDir+"lib"+fileSeparator+"eg_agent.jar";
		String  egAgentOldJar	=egInstallDir+"lib"+fileSeparator+"eg_agent_old.jar";

		writeToAgentAutoUpgradeLog("","","Agent upgrade is failed ,use the backup eg_agent.jar ");
					
		FileInputStream fis = null;
		FileOutputStream fos = null;
		int i;

		//reuse the old jar file
		//by deleting new 
		//eg_agent.jar file
		try {
			fis = new FileInputStream(egAgentOldJar);

			File egAgentJarFile = new File(egAgentJar);
			File egAgentOldJarFile = new File(egAgentOldJar);

			try { 
				if(egAgentOldJarFile.exists() && egAgentJarFile.exists()) {
					egAgentJarFile.delete();
				}
			} catch (Exception e) { 
				System.out.println(e.toString()); 
			}

			fos = new FileOutputStream(egAgentJar);
			while((i = fis.read()) != -1){
				fos.write(i);
			}

			fos.close();
			fis.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();

			// Closing files with io exception, if any
			try{
				if (fos != null)
					fos.close ();
				if (fis != null)
					fis.close ();
			}
			catch(Exception e1)
			{}
			return true;
		}
		
	}

	/**
	 * Any earlier eg_agent_old.jar is deleted, and then the current eg_agent.jar is copied into
	 * it. If the current jar cannot be read, the method logs, clears isUpgradeSuccessful and
	 * returns false, while extraction carries on.
	 */
	private boolean saveExistingAgentJar(){
		String  egAgentJar    =egInstallDir+"lib"+fileSeparator+"eg_agent.jar";
		String  egAgentOldJar =egInstallDir+"lib"+fileSeparator+"eg_agent_old.jar";
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File fileToDelete = null;
		int i;
		
		try{
			fis = new FileInputStream(egAgentJar);
			File f2 = new File(egAgentOldJar);
			
			try { if(f2.exists()) { fileToDelete = new File(egAgentOldJar); fileToDelete.delete(); } } catch (Exception e) { System.out.println(e.toString()); }
			
			fos = new FileOutputStream(egAgentOldJar);
			while ((i = fis.read()) != -1) {
				fos.write(i);
			}
			
			fos.close ();
			fis.close ();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// Closing files with io exception, if any
			try{
				if (fos != null)
					fos.close ();
				if (fis != null)
					fis.close ();
			}
			catch(Exception e1)
			{}
		}
		writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:saveExistingAgentJar()","      Could not rename the existing eg_agent.jar");
		logToErrorFile("ERROR","AgentPackageInstaller:saveExistingAgentJar()","      Could not rename the existing eg_agent.jar");
		writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:saveExistingAgentJar()","All IC tests will be lost ");
		logToErrorFile("ERROR","AgentPackageInstaller:saveExistingAgentJar()","All IC tests will be lost ");

		isUpgradeSuccessful = false;
		return false;
	}
	
	/**
	 * Builds eg_agent_tmp.jar from the selected backup entries followed by every new entry, copies
	 * it over eg_agent.jar, and then deletes both the tmp jar and the backup.
	 */
	private boolean addICTestsToAgentJar(){
		//copy the wanted entries of eg_agent_old.jar to eg_agent_tmp.jar
		//(_ex classes for a full package, otherwise entries missing in the new jar)
		//append all entries of the new eg_agent.jar to eg_agent_tmp.jar
		//copy the contents of eg_agent_tmp.jar back to eg_agent.jar

		try{
			
			File fileOld = new File(egInstallDir+"lib"+fileSeparator+"eg_agent_tmp.jar");
			if(!fileOld.exists()) fileOld.createNewFile();
			
			File oldJarFile = new File(egInstallDir+"lib"+fileSeparator+"eg_agent_old.jar");

			// Without a backup there is nothing to merge, so the upgrade is marked failed.
			if(!oldJarFile.exists()){
				writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:addICTestsToAgentJar()","  eg_agent.jar.old does not exist");
				logToErrorFile("ERROR","AgentPackageInstaller:addICTestsToAgentJar()","  eg_agent.jar.old does not exist");
				isUpgradeSuccessful = false;
				return false;
			}
			
			//collect the names of all entries in the new eg_agent.jar
			JarInputStream jis1 = new JarInputStream(new FileInputStream(
				egInstallDir+"lib"+fileSeparator+"eg_agent.jar"));

			// Used as a set of the entry names in the new jar. Each name maps to itself.
			Hashtable htEntries = new Hashtable();
			JarEntry jentryToRemove = null;
			
			while ((jentryToRemove = jis1.getNextJarEntry()) != null) {

				String fileName = jentryToRemove.getName();
				
				//mapping of values to keys
				htEntries.put(fileName,fileName);
					
				jis1.closeEntry();
			}
			jis1.close();
			
			//copy the kept entries of eg_agent_old.jar into eg_agent_tmp.jar
			JarInputStream jis = new JarInputStream(new FileInputStream(
				egInstallDir+"lib"+fileSeparator+"eg_agent_old.jar"));
	
			JarOutputStream jos = new JarOutputStream(new FileOutputStream(
				egInstallDir+"lib"+fileSeparator+"eg_agent_tmp.jar"));
			
			while ((jentryToRemove = jis.getNextJarEntry()) != null) {
			
				String fileName = jentryToRemove.getName();
		
				// Example: old jar {A.class, B.class, X_ex.class}, new jar {A.class}. A full
				// package keeps only X_ex.class; otherwise both B.class and X_ex.class are kept
				// because the new jar lacks them. Any name that JarOutputStream sees twice raises
				// ZipException, which the IOException handler catches.
				if((isItAFullPackage && fileName.endsWith("_ex.class"))||
					(!isItAFullPackage && (htEntries.get(fileName)==null))){
					
					jos.putNextEntry(new JarEntry(fileName));
					
					byte[] buffer = new byte[1024];
					int index = 0;
		
					while ((index = jis.read(buffer, 0, buffer.length)) != -1) {
						jos.write(buffer, 0, index);
					}
					jis.closeEntry();
					jos.closeEntry();
				}
			}
			jis.close();
	
			// add the entries of the new eg_agent.jar file
			File oldFile = new File(egInstallDir+"lib"+fileSeparator+"eg_agent.jar");
		
			// All new entries are appended after the kept old ones. Fresh JarEntry objects carry
			// only the name into the tmp jar, and the manifest that JarInputStream reads
			// separately is not among the copied entries.
			JarInputStream jnis = new JarInputStream(new FileInputStream(egInstallDir+"lib"+fileSeparator+"eg_agent.jar"));
			while ((jentryToRemove = jnis.getNextJarEntry()) != null) {
				
				String fileName = jentryToRemove.getName();
				
				jos.putNextEntry(new JarEntry(fileName));
				
				byte[] buffer = new byte[1024];
				int index = 0;
			
				while ((index = jnis.read(buffer, 0, buffer.length)) != -1) {
					jos.write(buffer, 0, index);
				}
				jnis.closeEntry();
				jos.closeEntry();
			}
			jnis.close();
			jos.close();
		
			//old jar file is deleted once the copy back succeeds
		
			//copy tmp.jar file back
			//into eg_agent.jar
			FileInputStream fis = null;
			FileOutputStream fos = null;

			File fileToDelete2 = null;
			int iPropVal;
			File newFileToRename = fileOld;
			File currentFileToRename = oldFile;
			// The tmp jar is copied back byte by byte. The tmp jar and the backup are deleted only
			// after this copy completes; on failure both remain, and the flag is cleared below.
			try{
				fis = new FileInputStream(newFileToRename.toString());
				File f2 = new File(currentFileToRename.toString());
			
				try { if(f2.exists()) { fileToDelete2 = new File(currentFileToRename.toString()); fileToDelete2.delete(); } } catch (Exception e) { System.out.println(e.toString()); }
			
				fos = new FileOutputStream(currentFileToRename);
				while ((iPropVal = fis.read()) != -1) {
					fos.write(iPropVal);
				}
			
				fos.close ();
				fis.close ();
				if(fileOld.exists()){
					fileOld.delete();
				}
				writeToAgentAutoUpgradeLog("","","deleting eg_agent_old.jar file....."+ oldJarFile.delete());

				return true;
			}catch(Exception e){
				e.printStackTrace();
				// Closing files with io exception, if any
				try{
					if (fos != null)
						fos.close ();
					if (fis != null)
						fis.close ();
				}
				catch(Exception e1)
				{}
			}
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:backupTheFile()","Could not rename existing "+newFileToRename);
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:backupTheFile()","Please manually update the file "+newFileToRename);


		}catch(InterruptedIOException ioe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:addICTestsToAgentJar()",ioe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:addICTestsToAgentJar()",ioe.toString());
		}catch(FileNotFoundException fe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:addICTestsToAgentJar()",fe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:addICTestsToAgentJar()",fe.toString());
		}catch(IOException ioe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:addICTestsToAgentJar()",ioe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:addICTestsToAgentJar()",ioe.toString());
		}
		
		isUpgradeSuccessful = false; 
		return false;
	}

	/**
	 * Writes updateEgAgentJar.bat under lib, with commands that fold each *_ex.class into
	 * eg_agent.jar through EgJar -uf, then runs it and drains its standard output until it closes.
	 */
	private boolean updateEgAgentJar(){
		try{
			String jvmVersion = System.getProperty("java.version");
			String extendedOptions = null;
			if(jvmVersion != null){
				// This compares strings, not numbers. "1.8.0", "1.7.0_80" and "11.0.2" all sort
				// after "1.7", so they take the first branch; "1.6.0" takes the second; anything
				// else gets no extra options.
				if(jvmVersion.compareTo("1.7") > 0){
					extendedOptions = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateMinidumpOnCrash";
					if(os != null && os.toLowerCase().indexOf("win") >= 0){
						extendedOptions = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
					}
				}else if(jvmVersion.compareTo("1.6") > 0){
					extendedOptions = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";
					if(os != null && os.toLowerCase().indexOf("win") >= 0){	
						extendedOptions = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
					}
				}
			}
			Runtime rt = Runtime.getRuntime();
			BufferedReader br = null;		
			Process p = null;
			String command = null;
			Vector cmdVector = new Vector();
			File file = new File(egInstallDir+"lib"+fileSeparator+"updateEgAgentJar.bat");
			if(!file.exists()) file.createNewFile();
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
	
			// On Windows the script runs through cmd.exe /c. On Solaris a shell script is written
			// and executed directly with an empty prefix. Other OS names write no lines.
			if(os.toLowerCase().startsWith("win")){
				cmdVector.addElement("cd " + egInstallDir + "lib");
				command = "for %%f in (*_ex.class) do " + egInstallDir +"JRE"+fileSeparator+"bin"+fileSeparator+"java.exe -cp "+  egInstallDir +"lib"+fileSeparator+"eg_agent.jar EgJar -uf "+ egInstallDir+"lib"+fileSeparator+"eg_agent.jar %%f";
				if(extendedOptions != null){
					command = "for %%f in (*_ex.class) do " + egInstallDir +"JRE"+fileSeparator+"bin"+fileSeparator+"java.exe " + extendedOptions + " -cp "+  egInstallDir +"lib"+fileSeparator+"eg_agent.jar EgJar -uf "+ egInstallDir+"lib"+fileSeparator+"eg_agent.jar %%f";				
				}
				cmdVector.addElement(command);
				cmdVector.addElement("del *_ex.class");
				cmdVector.addElement("del eg_agent_old.jar");
				command = "cmd.exe /c ";

			}else if(os.equalsIgnoreCase("solaris")){
				cmdVector.addElement("#!/bin/sh");
				cmdVector.addElement("cd $EG_HOME/lib");
				cmdVector.addElement("classFiles='ls *_ex.class'");
				cmdVector.addElement("for file in $classFiles");
				cmdVector.addElement("do");
				command = "$JAVA_HOME/bin/java -classpath $EG_HOME/lib/eg_agent.jar EgJar -uf eg_agent.jar $file";
				if(extendedOptions != null){
					command = "$JAVA_HOME/bin/java " + extendedOptions + " -classpath $EG_HOME/lib/eg_agent.jar EgJar -uf eg_agent.jar $file";
				}
				cmdVector.addElement(command);
				cmdVector.addElement("done");
				cmdVector.addElement("rm -f *_ex.class");
				command = "";
			}
	
			Enumeration e = cmdVector.elements();
			while(e.hasMoreElements()){
				bw.write((String)e.nextElement());
				bw.newLine();
			}
			bw.close();
			
			writeToAgentAutoUpgradeLog("","","Going to execute API " + command + file.toString());

			p = rt.exec(command+file.toString());
			if(p != null){
				br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				if(br != null){
					while(br.readLine() != null){}			
				}
				br.close();
			}
		}catch(IOException ioe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:updateEgAgentJar()",ioe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:updateEgAgentJar()",ioe.toString());
			isUpgradeSuccessful = false;
		}
		return true;
	}
	
	/**
	 * Creates the parent directories of pathName, taking the text before the last separator as the
	 * directory. Callers pass paths that start with egInstallDir, which ends in a separator.
	 */
	private boolean createDirIfNeeded(String pathName){
		String dirPathName = pathName.substring(0,pathName.lastIndexOf(fileSeparator));
		File file = new File(dirPathName);
		if(!file.exists()){
			return file.mkdirs();
		}
		return true;
	}

	/**
	 * Runs lib/eg_osinfo.exe and treats any "Primary Language Code" value other than ENU as
	 * non-English. If none is found, it falls back to "UI Language code" in lib/eg_lang_info.ini,
	 * where a non-empty value other than ENU also counts. Any exception yields false.
	 */
	private boolean isNonEnglishOs()
	{
		Runtime systemRuntime = null;
		Process osinfoProcess = null;
		boolean isNonEnglish = false;
		BufferedReader processReader = null;

		try 
		{
			systemRuntime = Runtime.getRuntime();

			osinfoProcess = systemRuntime.exec("cmd.exe /c " + EgInstallInfo.getInstallDir() + "/lib/eg_osinfo.exe");
			// Waits for the tool to exit before reading its output.
			osinfoProcess.waitFor();

			processReader = new BufferedReader(new InputStreamReader(osinfoProcess.getInputStream()));

			String line = null;
			String languageCode = null;

			while((line = processReader.readLine()) != null)
			{
				if(line.startsWith("Primary Language Code")){

					languageCode = line.substring(line.indexOf("=")+1);

					if(languageCode != null && languageCode.equalsIgnoreCase("ENU")){
						continue;
					}else{
						isNonEnglish = true;
					}
				}
				if(isNonEnglish == true) break;
			}
				if(isNonEnglish == false)
				{
					String installDir = EgInstallInfo.getInstallDir();
					installDir = 	installDir + (installDir.endsWith(System.getProperty("file.separator"))?"":System.getProperty("file.separator"));
					String libFolder = installDir + "lib" + System.getProperty("file.separator");
					IniFile infile = new IniFile(libFolder + "eg_lang_info.ini");
					String value = infile.getValue("OS_INFO","UI Language code");
					writeToAgentAutoUpgradeLog("","AgentPackageInstaller:isNonEnglishOs()",value);
					if(value!=null && value.trim().length()>0)
					{
						if(!value.equalsIgnoreCase("ENU"))
							isNonEnglish = true;
					}
				}
				
			} catch(Exception e) 
			{	isNonEnglish = false;
		} finally 
		{
			try
			{
				if(processReader!=null) processReader.close();
				if(osinfoProcess != null)  {osinfoProcess = null;}
				if(systemRuntime != null)  {systemRuntime = null;}
			}catch(Exception e){}
		}
		
		return isNonEnglish;
	}

	/**
	 * Runs net stop on the agent service and decides whether the stop worked. On success it waits
	 * 30 seconds before returning true; on failure it clears isUpgradeSuccessful and returns
	 * false.
	 */
	private boolean stopAgentOnWindows(){
		Process stopAgentProcess = null;

		writeToAgentAutoUpgradeLog("","","stopAgentOnWindows");
		
		try{
			stopAgentProcess = Runtime.getRuntime().exec("cmd.exe /c net stop eGurkhaAgent");
			stopAgentProcess.waitFor();
			
			String line = null;
			boolean isStopAttempFailure = true;
					
			boolean isNonEnglish = false;
					
			// When eg_lang.ini exists, or the OS is detected as non-English, success is assumed
			// after a 5-second wait instead of matching the English messages below.
			if(new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_lang.ini").exists()){
				isNonEnglish = true;
			}else{
				isNonEnglish = isNonEnglishOs();
			}
					
			if(isNonEnglish)
			{
				writeToAgentAutoUpgradeLog("","","Non English OS ");
				Thread.sleep(5000);
				isStopAttempFailure = false;
			  }else
			{
				// With output on stdout, success needs the "stopped successfully" line. With no
				// stdout at all, stderr is checked, and a "not started" message also counts as
				// stopped.
				BufferedReader br = new BufferedReader(new InputStreamReader(stopAgentProcess.getInputStream()));
				line = br.readLine();
				if(line != null){
					while(line != null){
						System.out.println(line);
						if(line.trim().indexOf("The eGurkhaAgent service was stopped successfully.") > -1){
							isStopAttempFailure = false;
						}
						line = br.readLine();
					}
				}else{
					br = new BufferedReader(new InputStreamReader(stopAgentProcess.getErrorStream()));
					while ((line = br.readLine()) != null){
						System.out.println(line);
						if (line.trim().indexOf("The eGurkhaAgent service is not started.") > -1){
							writeToAgentAutoUpgradeLog("","","The eGurkhaAgent service is not started");	
							isStopAttempFailure = false;
						}
					}
				}
				br.close();
			}

			// KillAgentExecProcesses runs whatever the stop outcome was. Its output is drained and
			// all its errors are ignored.
			try{
				String killAgentExecFile = EgInstallInfo.getInstallDir() + "/bin/KillAgentExecProcesses";
				BufferedReader killagentExecReader = executeProgram("cmd.exe /c " + killAgentExecFile);
				if(killagentExecReader != null) { try { while ( killagentExecReader.readLine() != null); killagentExecReader.close(); } catch (Exception e) { if (killagentExecReader != null) { try { killagentExecReader.close(); } catch(Exception ex) {}} } }
			}catch(Exception e1){}

			if(isStopAttempFailure == false){

				try { Thread.sleep(30000); } catch (InterruptedException ie) { }
				writeToAgentAutoUpgradeLog("","","Stopped the agent successfully");
				return true;
			}
		}catch(IOException ioe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:stopAgentOnWindows()",ioe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:stopAgentOnWindows()",ioe.toString());
		}catch(InterruptedException ie){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:stopAgentOnWindows()",ie.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:stopAgentOnWindows()",ie.toString());
		}	
		isUpgradeSuccessful = false;
		return false;
	}
	
	/**
	 * Returns a reader on the process's standard output without waiting for the process, or null
	 * if it could not be started.
	 */
	private static BufferedReader executeProgram(String command){
		Runtime runtime = Runtime.getRuntime();
		Process    process = null;
		try{
			process = runtime.exec(command);
			if(process == null){
				return null;
			}else{
				return new BufferedReader(new InputStreamReader(process.getInputStream()));
			}				
		}catch(Exception e){
		}
		return null;
	}

	/** 
	*  Method Name  : startAgentOnWindows
	*  Description  : This method tries to start the agent
	*  Parameters   : No Parameters
	*  return 		: boolean returns true on success , false on failure.
	*/
	private boolean startAgentOnWindows(){
		Process restartAgentProcess = null;
		writeToAgentAutoUpgradeLog("","","Attempting to start the agent");

		try{
			// Success means net start exits with 0. Any other exit value falls through to clearing
			// the flag.
			restartAgentProcess = Runtime.getRuntime().exec("cmd.exe /c net start eGurkhaAgent");
			restartAgentProcess.waitFor();
			if(restartAgentProcess.exitValue() == 0){
				writeToAgentAutoUpgradeLog("","","Started the agent successfully");
				return true;
			}
		}catch(IOException ioe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:startAgentOnWindows()",ioe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:startAgentOnWindows()",ioe.toString());
		}catch(InterruptedException ie){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:startAgentOnWindows()",ie.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:startAgentOnWindows()",ie.toString());
		}	
		isUpgradeSuccessful = false;
		return false;
	}

	/** 
	*  Method Name  : restartAgentOnUnix
	*  Description  : This method tries to stop and restart the agent
	*  Parameters   : No Parameters
	*  return 		: boolean returns true on success , false on failure.
	*/
	private boolean restartAgentOnUnix(){
		Process restartAgentProcess = null;
		writeToAgentAutoUpgradeLog("","","Attempting to restart the agent");
		logToErrorFile("INFO","AgentPackageInstaller","Attempting to restart the agent");
		boolean stopSuccess = false;
		boolean startSuccess = false;
		try{
			Runtime runtime = Runtime.getRuntime();
			// Runs bin/stop_agent from the install directory and waits for it to exit.
			restartAgentProcess = runtime.exec(egInstallDir+"bin/stop_agent");
			restartAgentProcess.waitFor();
	
			//the agent is started again whether or not the stop succeeded
			if(restartAgentProcess.exitValue() == 0)
			{
				stopSuccess = true;
				writeToAgentAutoUpgradeLog("","","   Stopped the agent successfully");
				logToErrorFile("INFO","AgentPackageInstaller","Stopped the agent sucessfully");
			}
			else
			{
			writeToAgentAutoUpgradeLog("WARNING","AgentPackageInstaller:restartAgentOnUnix()","   Failed to stop the agent");
				logToErrorFile("WARNING","AgentPackageInstaller:restartAgentOnUnix()","   Failed to stop the agent");
			}

			System.getProperty("os.name");
			String startAgentFile = egInstallDir+"/bin/start_agent";
			String nohupFile = egInstallDir+"/bin/nohup_eGagent";

			File file = new File(nohupFile);
			// For a File object this is the same as "missing or empty", because length() is 0 for
			// a missing file. In that case start_agent is used; otherwise nohup_eGagent.
			if((file != null) && (!file.exists()) || (file.length() <= 0))
			{
				restartAgentProcess = runtime.exec(startAgentFile);
			}else
			{
				restartAgentProcess = runtime.exec(nohupFile);
			}
			restartAgentProcess.waitFor();
			if(restartAgentProcess.exitValue() == 0){
				startSuccess = true;
				writeToAgentAutoUpgradeLog("","","   Started the agent successfully");
				logToErrorFile("INFO","AgentPackageInstaller","   Started the agent successfully");
			}
			else
			{
				//starting of agent failed. 
				writeToAgentAutoUpgradeLog("WARNING","AgentPackageInstaller:restartAgentOnUnix()","   Failed to start the agent");
				logToErrorFile("WARNING","AgentPackageInstaller:restartAgentOnUnix()","   Failed to start the agent");
			}
	
		}catch(IOException ioe){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:restartAgentOnUnix()",ioe.toString());
			logToErrorFile("ERROR","AgentPackageInstaller:restartAgentOnUnix()",ioe.toString());
		}catch(InterruptedException ie){
			writeToAgentAutoUpgradeLog("ERROR","AgentPackageInstaller:restartAgentOnUnix()",ie.toString());	
			logToErrorFile("ERROR","AgentPackageInstaller:restartAgentOnUnix()",ie.toString());
		}
		// Either failure, or an exception before the start, clears isUpgradeSuccessful.
		if((!stopSuccess )|| (!startSuccess))
		{
   			isUpgradeSuccessful = false;
		}
		 
		if(stopSuccess && startSuccess)
			return true;

		return false;
	}

	/**
	 * Opens the log in append mode on each call and writes type, a space, location and msg, with
	 * no separator between location and msg. If no instance has set egAgentAutoUpgradeOut, opening
	 * fails and only a stderr note is printed.
	 */
	public synchronized void writeToAgentAutoUpgradeLog(String type, String location, String msg) {
		new EgDateInfo().egetDate();
	
		new EgConfigInfo("agent");
		PrintWriter pw;
	
		try {
			pw  = new PrintWriter(new FileWriter(egAgentAutoUpgradeOut,true));
		} catch (Exception e) {
			System.err.println("writeToAgentAutoUpgradeLog: Cannot open log file ");
			return;
		}
		pw.println(new String(type + " " + location + msg));
		pw.close();
	}


/**
 * Appends one line prefixed with the date from EgDateInfo. If the file cannot be opened, the
 * message is dropped after a stderr note.
 */
public void logToErrorFile(String strType, String strLocation, String strMsg) {
		String dt = new EgDateInfo().egetDate();
		PrintWriter pw;
	
		try {
			pw= new PrintWriter(new FileWriter(errorLogFile,true));
		} catch(Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}
		pw.println(new String(dt + " " + strType + " " + strLocation + ": " + strMsg));
		pw.close();
	}
}
