/*
 * Command-line tool that unpacks every entry of a jar into a target directory, defaulting to the
 * lib folder under the install directory. main picks the directory and prints whether
 * extractAllFiles succeeded. Each entry name has backslashes turned into the platform separator,
 * is checked with isInsideDir to stay under the target, gets its parent directories created, and
 * is then streamed to disk.
 */
package com.eg;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**************************************************************************** 
Extracts all entries of a jar file into a directory, by default the lib
directory of the installation.
***************************************************************************/    



public class EgNewJar {

    /**
     * Set once in main from os.name; createDirIfNeeded uses it to normalise separators.
     */
    private static boolean isWindows = false;
    private static String fileSeparator = System.getProperty("file.separator");
    
	
    public static void main(String [] args) {

	if(args.length < 1) {
	    System.err.println("Usage: EgNewJar <JarFileName> <dirToExtractTo>");
		System.exit(-1);
	}
	if (System.getProperty("os.name").toLowerCase().startsWith("win"))
	    isWindows = true; 
	String extFolder = "";
	String extractDir;
	if(args.length > 1) {
	    extractDir = args[1];
	} else {
	    extractDir = EgInstallInfo.getInstallDir() + fileSeparator + "lib";
	}
	File extractD = new File(extractDir);
	// A target given on the command line that does not exist is replaced by the default lib folder
	// rather than created.
	if(!extractD.exists())
	    extractDir = EgInstallInfo.getInstallDir() + fileSeparator + "lib";
	System.out.println(extractAllFiles(args[0], extractDir));
    }

    private static String recreateFileName(String fileName) {
	// Example: "a\b\c.class" becomes "a/b/c.class" on Unix; a name with forward slashes only is a
	// single token and passes through unchanged.
	StringTokenizer st = new StringTokenizer(fileName, "\\");
	StringBuffer sb = new StringBuffer();
	sb.append(st.nextToken());
	while(st.hasMoreTokens()) {
	    sb.append(fileSeparator);
	    sb.append(st.nextToken());
	}
	return sb.toString();
    }

    private static boolean createDirIfNeeded(String fileName) {
	if(isWindows)
	    fileName = replace(fileName, "\\", "/");
	// Directory entries end in '/' and return false, so the caller skips them; their folders
	// appear when a file inside them needs a parent.
	if(fileName.endsWith("/"))
	    return false;
	String dirName = fileName.substring(0, fileName.lastIndexOf("/"));
	File dirF = new File(dirName);
	if(!dirF.exists()) {
	    // Returns the mkdirs result, so a folder that cannot be created makes the caller skip that
	    // entry.
	    boolean retVal = dirF.mkdirs();
	    return retVal;
	}
	return true;
    }
    
    public static String replace (String source, String target, String token)
    
    {
    	StringBuffer sb = new StringBuffer ();
    	 
    	int i = 0;
    	
    	// Example: replace("a\\b\\c", "\\", "/") appends "a/" then "b/" and finally the leftover
    	// "c", giving "a/b/c".
    	while ((i=source.indexOf (target)) > -1)
    	{
    		sb.append (new StringBuffer()
    				.append (source.substring (0, source.indexOf (target)))
    				.append (token)
    				.toString());
    		
    		source = source.substring 
    						(source.indexOf (target) + target.length() , source.length());
    	} // while
    	
    	if (source.length () > 0)
    		sb.append (source);
    	
    	String retVal = sb.toString ();
    	
     	return retVal;    	
    } // replace

    private static boolean isInsideDir(File dir, File file) throws IOException {
	String base = dir.getCanonicalPath();
	// The trailing separator stops a sibling such as lib2 from matching a base of lib; canonical
	// paths resolve ".." segments before the prefix test.
	if(!base.endsWith(File.separator))
	    base = base + File.separator;
	return file.getCanonicalPath().startsWith(base);
    }

    private static boolean extractAllFiles(String jarName, String extractDirName) {
	try {
	    FileInputStream fis = new FileInputStream(jarName);
	    JarInputStream jis = new JarInputStream(fis);
	    JarEntry jEntry;
	    while((jEntry = jis.getNextJarEntry()) != null) {
		String fileName = recreateFileName(jEntry.getName());
		String extractFileName = extractDirName + fileSeparator + fileName;
		if(!isInsideDir(new File(extractDirName), new File(extractFileName)))
		    continue;
		if(!createDirIfNeeded(extractFileName))
		    continue;
		File extractFD = new File(extractFileName);
		if( !extractFD.exists())
		    extractFD.createNewFile();
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(extractFD));
		byte data[] = new byte[1024];
		int singleRead = 0;
		// Reads the current entry in 1024-byte chunks until the stream reports -1 at the entry's
		// end.
		while((singleRead = jis.read(data, 0, data.length)) != -1)
		    bos.write(data, 0, singleRead);
		jis.closeEntry();
		bos.flush();
		bos.close();
	    }
	    fis.close();
	    jis.close();
	} catch (FileNotFoundException fnfe) {
	    // Any I/O failure prints the trace and reports false; entries already written stay on
	    // disk.
	    fnfe.printStackTrace();
	    return false;
	} catch (IOException ioe) {
	    ioe.printStackTrace();
	    return false;
	}
	return true;
    }
}
