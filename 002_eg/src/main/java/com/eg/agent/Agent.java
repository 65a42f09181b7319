/*
 * Java agent entry point that finds the folder holding eg_btm.jar, publishes it as system
 * properties, puts the jar on the bootstrap class path and starts monitoring. The static
 * initializer runs before premain: it reads EG_PROPS_HOME and EG_LOG_HOME, then getBtmHomeFolder
 * looks for the jar among the agent loader's URLs or, for other loaders, among the java.class.path
 * entries. setEgSystemProperties then writes EG_BTM_HOME and EG_LOG_HOME. premain checks the Java
 * version and appends the jar on Java 6 and later. It then hands EG_BTM_HOME to PropsManager,
 * starts BtmStarter and creates the ExcludingClassTransformer, stopping BtmStarter if either of
 * these two steps fails.
 */
package com.eg.agent;

import com.eg.methodtrace.BtmStarter;
import com.eg.methodtrace.PropsManager;
import com.eg.methodtrace.TraceLogger;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarFile;

public class Agent {
	/**
	 * File name matched at the end of class path URLs in getBtmHomeFolder and as a substring in
	 * getEGAgentInstallDirectory; appendJarToBootstrapClassLoader also opens the jar by this name.
	 */
	private static String btmJarName = "eg_btm.jar";
	/**
	 * Folder containing the jar, or null when it was not found; premain refuses to go on when this
	 * is null or empty.
	 */
	private static String btmHome = null;
	/**
	 * Value of EG_PROPS_HOME; replaced by the jar folder when that property is empty, so premain
	 * prints the folder actually used.
	 */
	private static String propsHome = null;
	private static String logHome = null;
	/**
	 * EG_LOG_HOME value computed by setEgSystemProperties; stays null when the log home is "none"
	 * or no jar folder was found.
	 */
	private static String logFolderHome=null;
	
	static{
		// Both fields must be read before getBtmHomeFolder, because setEgSystemProperties reads
		// logHome and may overwrite propsHome.
		propsHome = System.getProperty("EG_PROPS_HOME");
		logHome = System.getProperty("EG_LOG_HOME");
		btmHome = getBtmHomeFolder(propsHome,logHome);
	}
	
	/**
	 * Private, so the class is only used through its static members.
	 */
	private Agent(Instrumentation instrumentationPar){}

    /**
     * Runs before the application's main method; problems found here are printed to System.out and
     * end the method early.
     */
    public static void premain(String agentArg, Instrumentation instrumentation) {
    	
    	// Without a jar folder there is nothing to append or configure, so the agent stops here.
    	if(btmHome==null || btmHome.length()<1){ 
    		System.out.println(new Date()+" Could not find the BTM Home Folder");
    		return;
    	}
    	boolean jre16Version = false;
    	boolean jre15 = false;
    	int javaMajorVersion= 0;
        boolean shouldInstrument = true;
    	
    	String javaVersion = System.getProperty("java.version");
    	System.out.println(new Date() + "[Acme BTM  - Java version is :"+javaVersion);
    	System.out.println(new Date() +"[Acme BTM  - HomeFolder is   :"+btmHome);
    	System.out.println(new Date() +"[Acme BTM  - PropsFolder is  :"+propsHome);
    	System.out.println(new Date() +"[Acme BTM  - logFolderHome is :"+logFolderHome);
    	// The second dot-separated token is used when the first is "1": "1.6.0_45" gives 6 and
    	// "1.5.0" gives 5; otherwise the first is used: "11.0.2" gives 11. A
    	// version with two tokens or fewer, such as "9" or "11.0", stops the agent.
    	StringTokenizer st = new StringTokenizer(javaVersion, ".");
    	
    	int size=st.countTokens();

        if(size<=2){
        	System.out.println(new Date() + " Problem occured due to unsupported version of JRE : " + javaVersion+".");
        	return;
        }
        String firstToken = st.nextToken();
    	String majorVersion = "1".equals(firstToken) ? st.nextToken() : firstToken; // getting the Java version ignoring the 0th position for 1.x .. 
    	try{
    		// A non-numeric token leaves both flags false, as do major versions below 5 such as 4
    		// from "1.4.2", and both lead to the not-started message at the end.
    		javaMajorVersion = Integer.parseInt(majorVersion);
    		if(javaMajorVersion>=5){
    			if(javaMajorVersion>=6){
    				jre16Version=true;
    			}
    			else{
    				// Marks JRE 1.5, where appending to the bootstrap search path is not
    				// attempted. Start still goes ahead because this flag is set.
    				jre15 = true;
    			}
    			
    		}
    	}catch(Exception e){
    		System.out.println(new Date() + " Exception occured while parsing JRE majorVersion "+ majorVersion + " " + e);
    		System.out.println(stackTraceString(e));
    	}
    	
    	boolean jarAdded = false;
        // Only Java 6 and later try the bootstrap append; for 1.5, jarAdded stays false and jre15
        // alone allows the start.
        if(jre16Version){
        	try{
         		jarAdded = appendJarToBootstrapClassLoader(btmHome,instrumentation,btmJarName);
         		if(jarAdded){
         			System.out.println(new Date() + " BTM jar file is added to BootstrapClassLoader successfully !!!");
         		}
         	}catch(Exception e){
         		System.out.println(new Date() + " Exception occured while adding BTM jar to BootstrapClassLoader " + e);
        		System.out.println(stackTraceString(e));
         	}
        }
        
        // This class sets EG_BTM_HOME only when the jar folder was found, which the check at the
        // top of premain already guarantees here.
        PropsManager.propsDir = System.getProperty("EG_BTM_HOME");

    	// Monitoring starts only when the bootstrap append succeeded or the JRE is 1.5; a failed
    	// start is undone with BtmStarter.stop before returning.
    	if(jre15 || jarAdded){
    		if(!BtmStarter.start()){
    			System.out.println(new Date() + " Problem occured StartServer.startThread() method.");
    			BtmStarter.stop();
    			return;
    		}
           
            // Runs only after BtmStarter has started, and prints only when tracing is on.
            logSystemProperties();
    		
            ExcludingClassTransformer transformer = null;
    		// Catching Throwable covers Errors as well as Exceptions, and BtmStarter is stopped so
    		// it does not keep running without a transformer.
    		try{
    			transformer = new ExcludingClassTransformer(instrumentation, jre16Version, shouldInstrument);
    		}catch(Throwable t){
    			System.out.println(new Date() + " Problem occured while creating instance of \"EgClassFileTransformer\" " + t.getMessage());
    			System.out.println(stackTraceString(t));
    			BtmStarter.stop();
    			if(transformer != null){
    				try{
    					boolean removedResult = instrumentation.removeTransformer(transformer);
    					System.out.println(new Date() + " Is Transformer Removed Successfully? :" + removedResult);
    				} catch (Exception e){
    					//Ignore here...
    				}
    			}
    			return;
    		}
    	}
    	else {
    		System.out.println(new Date()+ " Acme Business Transaction Monitor not started either JRE is below 1.5 (or) BTM jar file is failed to add BootstrapClassLoader");
    	}
    }

    /**
     * Opens btmHomeFolder/btmJarName and appends it to the bootstrap search path; returns false
     * and prints the trace if the jar is missing or cannot be opened or appended.
     */
    private static boolean appendJarToBootstrapClassLoader(String btmHomeFolder, Instrumentation instrumentationPar,String btmJarName){
    	boolean jarAdded=false;
    	File jarFile = new File(btmHomeFolder+"/"+btmJarName);
    	JarFile jar = null;
    	try {
			jar = new JarFile(jarFile);
			instrumentationPar.appendToBootstrapClassLoaderSearch(jar);
			jarAdded=true;
		} catch (Exception e) {
			System.out.println(new Date() + " Exception while adding BTM jar file to BootstrapClassLoader");
			System.out.println(stackTraceString(e));
		}
		return jarAdded;
    }
    
    /**
     * Returns the folder holding the jar, or null. For a URLClassLoader, the first URL whose file
     * path ends in the jar name is used: "/opt/btm/eg_btm.jar" gives "/opt/btm", and the -1 drops
     * the separator. Other loaders, like the application loader on Java 9 and later, make it
     * search the class path string instead. Properties are set only when a folder is found.
     */
    private static String getBtmHomeFolder(String egPropsHome,String logHome){
    	String btmHome = null;
    	ClassLoader classloader = com.eg.agent.Agent.class.getClassLoader();
    	if (classloader instanceof URLClassLoader) {
  		  URLClassLoader urlLoader = (URLClassLoader) classloader;
  		  URL[] urls = urlLoader.getURLs();
  		  // find btm jar file path from class path 
  		  for (int i = 0; i < urls.length; i++) {
  		    URL url = urls[i];
  		    JarFile jarFile = null;
  		    String filePath = url.getFile();
  		    try {
  		    	// URL.getFile keeps escapes such as %20; going through the URI decodes them, and
  		    	// the raw getFile value is kept if that conversion fails.
  		    	filePath = new File(url.toURI()).getPath();
  		    } catch (Exception e) {
  		    }
  		    if (filePath != null && filePath.endsWith(btmJarName)){
  		      try {
  				  jarFile = new JarFile(filePath);
  				  String jarFilePath = jarFile.getName();
  				  int jarStartPos = jarFilePath.indexOf(btmJarName);
  				  btmHome = jarFilePath.substring(0,jarStartPos -1);
  				  setEgSystemProperties(btmHome,egPropsHome);
  				  return btmHome;
  			} catch (IOException e) {
  				// An unreadable jar is printed and the loop moves on to later URLs.
  				e.printStackTrace();
  			}
  		      finally{
  		    	  if (jarFile != null) {
  		    		    try {
  							jarFile.close();
  						} catch (IOException e) {
  						}
  		    		  }
  		      }
  		}
  		  }
  		}
    	else
    	{
    		btmHome = getEGAgentInstallDirectory();
    		setEgSystemProperties(btmHome,egPropsHome); 
    		
    	}
    	return btmHome;
    }

	
	/**
	 * Sets EG_BTM_HOME to egPropsHome, or to btmHome when egPropsHome is empty, and then
	 * EG_LOG_HOME. Does nothing when btmHome is null.
	 */
	private static void setEgSystemProperties(String btmHome,String egPropsHome){
		
		String propsFolder = egPropsHome;
		if (btmHome != null) {
			// An empty or missing EG_PROPS_HOME makes the jar folder serve as the properties
			// folder too.
			if(propsFolder == null || propsFolder.length() <= 0){
				propsFolder = btmHome;
				propsHome =btmHome;
			}
			System.setProperty("EG_BTM_HOME", propsFolder);
			
		} else {
			return;
		}
		
		String subFolder = null;
		if(propsFolder != null && propsFolder.length() > 0){
			String separator = System.getProperty("file.separator");
			// The last path component names the log subfolder: with propsFolder "/opt/btm" and
			// logHome "/var/log", EG_LOG_HOME becomes "/var/log/btm". When the only separator is
			// at index 0, the whole value is kept.
			int index = propsFolder.lastIndexOf(separator);
			if (index > 0) {
				subFolder = propsFolder.substring(index + 1);
			} else {
				subFolder = propsFolder;
			}
			if (logHome != null && logHome.length() > 0) {
				// "none" in any letter case is passed through as is and leaves logFolderHome null.
				if(logHome.equalsIgnoreCase("none")){
					System.setProperty("EG_LOG_HOME", "none");
				}
				else{
					if(logHome.endsWith(separator)){
						logFolderHome=logHome + subFolder;
					}else{
						logFolderHome=logHome + separator + subFolder;
					}
					System.setProperty("EG_LOG_HOME", logFolderHome);
				}
				
			} else {
				// Without a log home, logs go to the properties folder itself.
				logFolderHome =propsFolder;
				System.setProperty("EG_LOG_HOME",logFolderHome);
			}
		}
	}
	
	/**
	 * Checks the last class path entry first, then every entry in order, and returns the folder of
	 * the first entry containing the jar name. It returns null if none matches; a missing
	 * java.class.path throws inside the try and also gives null.
	 */
	private static String getEGAgentInstallDirectory() {
		try {		
			String cpenv = System.getProperty("java.class.path");
			// With no separator, index is -1 and the whole string counts as the last entry.
			int index = cpenv.lastIndexOf(File.pathSeparator);
			
			String lastEntry = cpenv.substring(index + 1);
			if(lastEntry.contains(btmJarName)){
				return getInstallDirPath(lastEntry);
			}else{
				StringTokenizer st = new StringTokenizer(cpenv, File.pathSeparator);
				while (st.hasMoreTokens()){
					String jarPath = st.nextToken();
					if(jarPath.contains(btmJarName)){
						return getInstallDirPath(jarPath);
					}
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;
	}

	/**
	 * Returns the canonical parent folder only if the entry exists on disk; a relative entry such
	 * as "lib/eg_btm.jar" resolves against the working directory.
	 */
	private static String getInstallDirPath(String jarFilePath){ 
		if (new File(jarFilePath).exists()) {
			File file = new File(jarFilePath);
			File bmonDir = file.getParentFile();
			if (bmonDir != null) {
				try {
					return bmonDir.getCanonicalPath();
				} catch (IOException e) {}
			}
		}
		return null;
	}
	
	private static void logSystemProperties(){
		if (TraceLogger.isTraceEnabled()) {
			Properties properties = System.getProperties(); //get system properties
			Iterator iterator = properties.keySet().iterator();
			TraceLogger.trace(" **************** System Properties Begin********************");
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = properties.getProperty(key);
				TraceLogger.trace(key + " == " + value);
			}
			TraceLogger.trace(" **************** System Properties End ********************");

			List argumentList = null;
			try{
				// getInputArguments lists the JVM options, not the arguments passed to main.
				RuntimeMXBean runTimeMXBean = ManagementFactory.getRuntimeMXBean();
				argumentList = runTimeMXBean.getInputArguments();
			}catch(Exception e){
				TraceLogger.traceError("Exception while getting VM Arguments from RuntimeMXBean", e);
			}

			if(argumentList != null){
				int size = argumentList.size();
				TraceLogger.trace(" **************** VM Arguments Begin ********************");
				for(int i=0; i < size; i++ ){
					String argument = (String)argumentList.get(i);
					TraceLogger.trace( "[" +i +"]" + " = "+ argument);
				}
				TraceLogger.trace(" **************** VM Arguments End ********************");
			}
		}
	}
	
    /**
     * Renders a stack trace into a String for printing to System.out; returns null only if that
     * conversion itself fails.
     */
    private static String stackTraceString(Throwable e)
    {
    	try{
    		StringWriter writer = new StringWriter();
    		PrintWriter printWriter = new PrintWriter(writer);
    		e.printStackTrace(printWriter);
    		return writer.toString();

    	}catch(Exception t){
    		System.out.println(new Date() + " Exception occured while converting stacktrace " + t);
    	}
		return null;
    }
}
