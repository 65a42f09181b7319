import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/* loads httpd configuration file
 * parse httpd.conf and all inclued files
 * stores the information in a hashtable and functions are provided to access them
 */
public class ApacheParser extends TestGeneric {
 //contains apache home directory read from httpd.conf file
 private String apacheHomeDir = null;

 //contains apache httpd.conf file location
 private String apacheConfFileLoc = null;

 //stores contents of httpd.conf and all included config files in an arraylist
 private static ArrayList aListFileContent = null;

 //contains string tokens and corresponding values
 private static Hashtable htConfigInfo = new Hashtable();

 private static long lastModifyTime = 0L;
 private static long fileSize = 0L;
 private static boolean isFirstTime = true;

 private String fileSeparator = System.getProperty("file.separator");
 private String strSync = new String("String1");

 private String apacheConfigFile = "";
 String mode = "";
 String nbtName = ""; // for perfmon

 /**
  * Constructor	
  * @param apacheConfigFile
  */
 public ApacheParser(String apacheConfigFile, String mode, String target, int port, String user, String password) {
	super(mode, target, port, user, password);
	this.apacheConfigFile = apacheConfigFile;
	this.mode = mode;
 }

 /**
  * Constructor
  * @param apacheConfigFile
  */
 public ApacheParser(String apacheConfigFile, String mode, String perfMonTarget) {
	this.nbtName = perfMonTarget;
	this.apacheConfigFile = apacheConfigFile;
	this.mode = mode;
 }

 public ApacheParser() {

 }

 /**
  * Constructor
  * @param apacheConfigFile
  */
 public ApacheParser(String apacheConfigFile) {
	this.apacheConfigFile = apacheConfigFile;
 }

 /**
  * Initializes apache config parsing
  */
 public Hashtable parseConfig() {
	boolean modified = false;
	/* store the config file info in the htConfigInfo */
	synchronized (strSync) {
	 if (apacheConfigFile != null && apacheConfigFile.length() > 0) {
		apacheConfFileLoc = apacheConfigFile;
		File f = new File(apacheConfFileLoc);
		long ftime = f.lastModified();
		long fsize = f.length();
		if (isFirstTime)
		 modified = true;
		else if (ftime > lastModifyTime || fsize > fileSize) modified = true;
		// The file is reread only when it is newer or larger than the recorded values, but
		// lastModifyTime and fileSize are never assigned here, so after the first load any
		// existing file counts as modified on every call.
		if (htConfigInfo == null || htConfigInfo.size() <= 0 || modified == true) {
		 aListFileContent = readFile(apacheConfFileLoc, mode);
		 isFirstTime = false;
		 if (aListFileContent != null && aListFileContent.size() > 0) {
			htConfigInfo = parse(aListFileContent);
		 }
		}
	 }
	}
	// A clone is returned so callers can add or remove keys without touching the shared static
	// table; the ArrayList values inside are still shared.
	return (Hashtable) htConfigInfo.clone();
 }

 public Hashtable parseConfig(boolean nrf, boolean debug1) {
	boolean modified = false;
	/* store the config file info in the htConfigInfo */
	synchronized (strSync) {
	 if (apacheConfigFile != null && apacheConfigFile.length() > 0) {
		apacheConfFileLoc = apacheConfigFile;
		File f = new File(apacheConfFileLoc);
		long ftime = f.lastModified();
		long fsize = f.length();
		if (isFirstTime)
		 modified = true;
		else if (ftime > lastModifyTime || fsize > fileSize) modified = true;
		// Same reload rule as parseConfig(), but the file is always read from the local disk
		// whatever the mode; the two flags are not used.
		if (htConfigInfo == null || htConfigInfo.size() <= 0 || modified == true) {
		 aListFileContent = readFile(apacheConfFileLoc);
		 isFirstTime = false;
		 if (aListFileContent != null && aListFileContent.size() > 0)
			htConfigInfo = parse(aListFileContent);
		}
	 }
	}
	return (Hashtable) htConfigInfo.clone();
 }

 /**
  * returns contents apache conf file and all included config file
  * @return
  */
 public ArrayList getConfigFileContent() {
	// Throws NullPointerException if no parse has loaded content yet.
	return (ArrayList) (aListFileContent.clone());
 }

 /**
  * returns all the  virtualhost info
  * @return
  */
 public Hashtable getAllVirtualHostInfo() {
	return getElementAt("VIRTUALHOST", htConfigInfo);
 }

 /**
  * returns all the location info
  * @return
  */
 public Hashtable getLocation() {
	return getElementAt("Location", htConfigInfo);
 }

 /**
  * returns all the virtualhost location info
  * @return
  */
 public Hashtable getAllVirtualHostLocation() {
	Hashtable hash = getElementAt("VIRTUALHOST", htConfigInfo);
	Iterator iter = hash.keySet().iterator();
	Hashtable hash2 = new Hashtable();
	while (iter.hasNext()) {
	 String element = (String) iter.next();
	 hash2.put(element, getElementAt("Location",
						 (Hashtable) hash.get(element)));
	}
	return hash2;
 }

 /**
  * returns all the virtualhost lodemodule info
  * @return
  */
 public Hashtable getAllVirtualHostLocationModules() {
	Hashtable hash = getElementAt("VIRTUALHOST", htConfigInfo);
	Iterator iter = hash.keySet().iterator();
	Hashtable hash2 = new Hashtable();
	while (iter.hasNext()) {
	 String element = (String) iter.next();
	 StringTokenizer tokens = new StringTokenizer(element.trim(), " ");
	 while (tokens.hasMoreTokens()) {
		String key = tokens.nextToken();
		Hashtable locations = getElementAt("Location",
										(Hashtable) hash.get(element));
		Set locationKeys = locations.keySet();
		Iterator locationKeysIterator = locationKeys.iterator();
		while (locationKeysIterator.hasNext()) {
		 String locationKey = (String) locationKeysIterator.next();
		 Hashtable tempModHash = getElementAt("IfModule",
											(Hashtable) locations.get(locationKey));
		 // The LoadModule list is fetched from the top-level table; it is null when the config has
		 // no LoadModule line, which makes the loop below throw.
		 ArrayList loadmodules = getAttribute("LoadModule");
		 Set moduleKeys = tempModHash.keySet();
		 Iterator moduleKeysIterator = moduleKeys.iterator();
		 while (moduleKeysIterator.hasNext()) {
			String moduleKey = (String) moduleKeysIterator.next();
			// A key such as "mod_ssl.c" is reduced to "ssl", the text between the first underscore
			// and the first dot, so it can be matched against LoadModule names like "ssl_module".
			if (moduleKey.indexOf(".") > -1)
			 moduleKey = moduleKey.substring(moduleKey.indexOf("_") + 1, moduleKey.indexOf("."));
			for (int i = 0; i < loadmodules.size(); i++) {
			 String module = (String) loadmodules.get(i);
			 // The module name is the LoadModule value up to its last space, so "ssl_module
			 // modules/mod_ssl.so" yields "ssl_module"; a value without a space throws here.
			 if (module.substring(0, module.lastIndexOf(" ")).trim().startsWith(moduleKey + "_"))
				hash2.put(key.trim() + "~M~" + locationKey.trim(), tempModHash);
			}
		 }
		}
	 }

	}
	return hash2;
 }

 /**
  * returns ArrayList for the given attribute
  * @param attribute
  * @return
  */
 public ArrayList getAttribute(String attribute) {
	return (ArrayList) htConfigInfo.get(attribute);
 }

 /**
  * generic function
  * contains logic for accessing specific attribute from the config info
  * @param searchEntity
  * @param htConfig
  * @return
  */
 private Hashtable getElementAt(String searchEntity, Hashtable htConfig) {
	Hashtable tempSearchEntityInfo = new Hashtable();
	boolean found = false;
	//if the given config info is missing or empty, the config file is read and parsed again
	if ((htConfig == null || htConfig.size() == 0) && apacheConfFileLoc != null && apacheConfFileLoc.length() > 0) {
	 aListFileContent = readFile(apacheConfFileLoc);
	 if (aListFileContent != null && aListFileContent.size() > 0)
		htConfig = parse(aListFileContent);
	}
	String element = null;
	String qualifier = null;
	for (Iterator iter = htConfig.keySet().iterator(); iter.hasNext(); ) {
	 element = (String) iter.next();
	 // The search is a case-insensitive substring test, so "Location" also matches "LocationMatch"
	 // blocks.
	 if (element.startsWith("<") && element.toUpperCase().indexOf(searchEntity.toUpperCase()) > -1) {
		found = true;
		qualifier = element;
		if (element.indexOf(" ") > -1 && element.indexOf(">") > -1)
		 qualifier = element.substring(element.indexOf(" "), element.indexOf(">"));
		// The block body is parsed again, so nested blocks become their own entries in the inner
		// table.
		tempSearchEntityInfo.put(qualifier.trim(), parse((ArrayList) htConfig.get(element)));
	 }
	}
	return (Hashtable) tempSearchEntityInfo.clone();
 }

 /**
  * stores the lines of the list into a hashtable, with block elements like virtual hosts as one element of the hashtable
  * Note: the number of elements in the list depends on number of configuration elements
  * in the httpd.conf file, so number of elements in the htTempConfigInfo may vary depending
  *	  on number of configuration elements present in httpd.conf file
  * @param aListTempConfig
  * @return
  */
 public Hashtable parse(ArrayList aListTempConfig) {
	Hashtable htTempConfigInfo = new Hashtable();
	if (aListTempConfig != null && aListTempConfig.size() > 0) {
	 boolean elementHasValue = false; // to check an element has value or not just similar to conf file
	 boolean isSubElement = false; // to check an element has sub elements like IFModule, <Location>,etc
	 String elementName = null;
	 ArrayList aListTempElementValue = null;
	 String strTempLine = null;
	 String currentline_key = "";
	 for (int i = 0; i < aListTempConfig.size(); i++) {
		strTempLine = ((String) aListTempConfig.get(i)).trim();
		if (strTempLine.length() != 0 && strTempLine != null && !strTempLine.startsWith("#")
		 && !strTempLine.equals("")) {
		 // A plain directive line outside any block. Its first word is the key and the rest is the
		 // value; repeated directives gather all values in one list in file order.
		 if (!strTempLine.startsWith("<") && elementHasValue == false) {
			String key_name = " ";

			// A line without a space, such as a lone word, keeps the key " " but still sets its
			// value to the whole line.
			if (strTempLine.indexOf(" ") > -1) {
			 key_name = strTempLine.substring(0, strTempLine.indexOf(" ")).trim();
			 currentline_key = key_name;
			}
			ArrayList tempval = null;
			ArrayList tempcurrentval = null;
			tempval = (ArrayList) htTempConfigInfo.get(key_name);
			tempcurrentval = (ArrayList) htTempConfigInfo.get(currentline_key);
			String value = strTempLine.substring(strTempLine.indexOf(" ") + 1);

			if (tempval != null) {
			 tempval.add(value.trim());

			} else if (tempcurrentval != null) {
			 ArrayList valArrayList = new ArrayList();
			 for (int j = 0; j < tempcurrentval.size(); j++) {
				String str = (String) tempcurrentval.get(j);
				// a value ending with a line continuation is joined with the current line
				if (str.indexOf("\\") != -1) {
				 String tmpval = strTempLine.trim();
				 valArrayList.add((str.substring(0, str.indexOf("\\")) + tmpval).trim());
				 htTempConfigInfo.put(currentline_key, valArrayList);
				} else if (strTempLine.indexOf(" ") == -1) {
				}
			 }
			} else {

			 aListTempElementValue = new ArrayList();
			 aListTempElementValue.add(value.trim());
			 htTempConfigInfo.put(key_name, aListTempElementValue);
			}
		 } else {
			// Once inside a block, a nested opener with the same tag name marks a sub element, so
			// the next matching close tag does not end the outer block.
			if (elementHasValue == true && elementName != null && elementName.indexOf(" ") > -1
			 && strTempLine.startsWith("<" + elementName.substring(1, elementName.indexOf(" ")))) {
			 isSubElement = true;
			}

			// A matching close tag ends the block only if no nested block of the same tag was
			// open; the nesting depth tracked is one level.
			if (strTempLine.startsWith("</")) {
			 if (elementName != null && elementName.indexOf(" ") > -1 && strTempLine.startsWith(
			 "</" + elementName.substring(1, elementName.indexOf(" ")))) {
				if (isSubElement == false) {
				 elementHasValue = false;
				 elementName = null;
				}
				isSubElement = false;
				// Close tags are not stored in the block body.
				continue;

			 } else if (elementName == null || elementName.equals("")) {
				elementHasValue = false;
				isSubElement = false;
				continue;
			 }
			}

			// Every line inside a block, including nested openers and other close tags, is kept
			// raw under the opener line as key; parse() on that list splits it later.
			if (elementHasValue == true) {
			 aListTempElementValue = (ArrayList) htTempConfigInfo.get(elementName);
			 if (aListTempElementValue != null) {
				aListTempElementValue.add(strTempLine.trim());
			 } else {
				aListTempElementValue = new ArrayList();
				aListTempElementValue.add(strTempLine.trim());
				htTempConfigInfo.put(elementName, aListTempElementValue);
			 }

			} else if (elementHasValue == false && !strTempLine.startsWith("</")) {
			 // The full opener line, such as "<VirtualHost *:80>", is the key, so two identical
			 // openers share one list.
			 elementName = strTempLine;
			 htTempConfigInfo.put(elementName, new ArrayList());
			}
			elementHasValue = true;
		 }
		}
	 }
	}
	return (Hashtable) htTempConfigInfo.clone();
 }//end of parse method

 /**
  * reads the contents of the file into a list
  * and extracts if a file is to be included and contents are read accordingly
  * @param strFileName
  * @return
  */
 public ArrayList readFile(String strFileName) {
	ArrayList aListTempContent = new ArrayList();
	try {
	 InputStreamReader isr = new InputStreamReader(new FileInputStream(strFileName), "UTF-8");
	 BufferedReader fr = new BufferedReader(isr);
	 String strLine = fr.readLine();
	 while (strLine != null) {
		strLine = strLine.trim();

		if (strLine.length() > 0) {
		 aListTempContent.add(strLine);
		 // ServerRoot is taken as the last space-separated word; quotes are removed only later
		 // when a relative Include needs it.
		 if (strLine.startsWith("ServerRoot") && !strLine.startsWith("#")) {
			//gets server home directory from the configuraiton file
			//e.g server root is /etc/httpd	and includes statements are given without full path like
			//Include /etc/httpd/conf.d or "Include conf.d"
			apacheHomeDir = strLine.substring(strLine.lastIndexOf(" ") + 1);
		 }
		 if (strLine.toUpperCase().startsWith("INCLUDE") && !strLine.startsWith("#")) {
			String fname = strLine.substring(strLine.indexOf(" ") + 1);
			if (fname != null) {
			 //if include tag is given like conf.d/*	or conf.d/*.conf
			 if (fname.endsWith("*") || fname.endsWith("*.conf")) {
				if (fname.lastIndexOf(fileSeparator) > -1) {
				 //gets name of directory
				 String includeDirName = fname.substring(0, fname.lastIndexOf(fileSeparator));
				 File directory = new File(includeDirName);
				 File[] files = null;
				 if (directory.exists()) {
					files = directory.listFiles();
				 } else {
					// A relative directory is resolved under ServerRoot; apacheHomeDir is null if
					// no ServerRoot line came before, giving the path "null/...".
					files = new File(apacheHomeDir + fileSeparator + includeDirName).listFiles();
				 }

				 if (files != null && files.length > 0) {
					for (int fcnt = 0; fcnt < files.length; fcnt++) {
					 if (files[fcnt] != null && files[fcnt].exists() && files[fcnt].isFile() == true
							&& (!apacheConfigFile.endsWith(fileSeparator + files[fcnt].getName())))
						aListTempContent.addAll(readFile(files[fcnt].getAbsolutePath()));
					}
				 }
				}
			 } else {
				if (new File(fname).exists()) {
				 //fname doesnot contain special char like * or *.conf
				 //and has full path so does not requires to prefix with apache root directory
				 aListTempContent.addAll(readFile(fname));
				} else if (apacheHomeDir != null) {
				 //if server root directory contains "" then trim it
				 if (apacheHomeDir.startsWith("\"")) {
					apacheHomeDir = apacheHomeDir.replace('"', ' ');
				 }
				 apacheHomeDir = apacheHomeDir.trim();

				 if (new File(apacheHomeDir + fileSeparator + fname).exists()) {
					aListTempContent.addAll(readFile(apacheHomeDir + fileSeparator + fname));
				 }
				}
			 }
			}
		 }
		}
		strLine = fr.readLine();
	 }//end of file read
	 // Streams are closed only on success; an exception while reading leaves them open.
	 if (fr != null) {
		fr.close();
	 }
	 if (isr != null) {
		isr.close();
	 }
	} catch (Exception e) {
	 e.printStackTrace();
	 // Any failure, even in an included file, yields an empty list for this file, so its content
	 // and everything it pulls in are dropped.
	 return new ArrayList();
	}
	return aListTempContent;
 }

 public ArrayList readFile(String strFileName, String mode) {

	ArrayList aListTempContent = new ArrayList();
	ArrayList linesArray = null;
	String strTempLine = "";
	XCmdGeneric x = null;
	if (mode != null) {
	 if (mode.equals("ssh") || mode.equals("rexec")) {
		// Remote reads fetch the file with cat or type; the returned lines are then handled like
		// local ones.
		linesArray = super.execCommand("cat " + shellArg(strFileName));
	 } else if (mode.equals("perfmon")) {
		String command = "type " + cmdArg(strFileName);
		x = new XCmdGeneric(nbtName);
		ArrayList cmdOutput = x.executeRemoteCommand(command);
		if (cmdOutput != null && cmdOutput.size() > 0) linesArray = (ArrayList) cmdOutput.get(0);
	 } else
		return readFile(strFileName);
	 if (linesArray == null || linesArray.isEmpty()) return aListTempContent;
	 for (int i = 0; i < linesArray.size(); i++) {
		strTempLine = (String) linesArray.get(i);
		if (!strTempLine.equals("") && strTempLine.length() > 0) {
		 strTempLine = strTempLine.trim();
		 // Output lines carrying the remote command's end marker or a bare "Ok" are dropped before
		 // parsing.
		 if ((strTempLine.indexOf("EgDone") > -1) || strTempLine.equalsIgnoreCase("Ok"))continue;

		 aListTempContent.add(strTempLine);
		 if (strTempLine.startsWith("ServerRoot") && !strTempLine.startsWith("#")) {
			apacheHomeDir = strTempLine.substring(strTempLine.lastIndexOf(" ") + 1);
		 }
		 if (strTempLine.toUpperCase().startsWith("INCLUDE") && !strTempLine.startsWith("#")) {
			String fname = strTempLine.substring(strTempLine.indexOf(" ") + 1);
			if (fname != null) {
			 if (fname.endsWith("*") || fname.endsWith("*.conf")) {
				if (fname.lastIndexOf(fileSeparator) > -1) {
				 //gets name of directory
				 String includeDirName = fname.substring(0, fname.lastIndexOf(fileSeparator));
				 fname = includeDirName;
				} else {
				 if (fname.lastIndexOf("/") > -1) {
					String includeDirName = fname.substring(0, fname.lastIndexOf("/"));
					fname = includeDirName;
					// The result of replace() is discarded, so fname keeps its forward slashes.
					replace(fname, "/", "\\");
				 }
				}
				ArrayList fileList = new ArrayList();
				if (mode.equals("ssh") || mode.equals("rexec")) {
				 fileList = super.execCommand("ls " + shellArg(fname));
				} else if (mode.equals("perfmon")) {
				 // x was created only in the perfmon branch above, which always runs first in this
				 // mode.
				 fileList = firstOutput(x.executeRemoteCommand("dir " + cmdArg(fname)));
				}
				if (fileList == null || fileList.isEmpty()) {
				 if (mode.equals("ssh") || mode.equals("rexec")) {
					fileList = super.execCommand("ls " + shellArg(apacheHomeDir + fileSeparator + fname));
				 } else if (mode.equals("perfmon")) {
					fileList = firstOutput(x.executeRemoteCommand("dir " + cmdArg(apacheHomeDir + fileSeparator + fname)));
				 }
				 // After the fallback, fname points under ServerRoot even if that listing was
				 // empty too.
				 fname = apacheHomeDir + fileSeparator + fname;
				}
				if (fileList != null && fileList.size() > 0) {
				 for (int fcnt = 0; fcnt < fileList.size(); fcnt++) {
					String fileName = (String) fileList.get(fcnt);
					// Each listed name is joined with "/", so perfmon dir output lines are used as
					// they come.
					aListTempContent.addAll(readFile((fname) + "/" + fileName, mode));
				 }
				}
			 } else {
				File f = new File(fname);
				ArrayList modeAl = new ArrayList();
				// A missing file gives an empty list, which makes this retry the path under
				// ServerRoot.
				modeAl = readFile(fname, mode);
				if (modeAl != null && modeAl.size() > 0) {
				 aListTempContent.addAll(modeAl);
				} else if (apacheHomeDir != null) {
				 //if server root directory contains "" then trim it
				 if (apacheHomeDir.startsWith("\"")) {
					apacheHomeDir = apacheHomeDir.replace('"', ' ');
				 }
				 apacheHomeDir = apacheHomeDir.trim();
				 modeAl = readFile(apacheHomeDir + fileSeparator + fname, mode);
				 if (modeAl != null && modeAl.size() > 0) {
					aListTempContent.addAll(modeAl);
				 }
				}
			 }
			}
		 }
		}
	 }
	} else {

	 try {
		InputStreamReader isr = new InputStreamReader(new FileInputStream(strFileName), "UTF-8");
		BufferedReader fr = new BufferedReader(isr);
		String strLine = fr.readLine();
		while (strLine != null) {

		 if (strLine.equals("") || strLine.length() == 0) {
			strLine = fr.readLine();
			continue;
		 }

		 strTempLine = strLine.trim();
		 aListTempContent.add(strTempLine);

		 if (strTempLine.startsWith("ServerRoot") && !strTempLine.startsWith("#")) //gets server home directory from the configuraiton file
		 //e.g server root is /etc/httpd and includes statements are given without full path like
		 //Include /etc/httpd/conf.d or "Include conf.d"
		 {
			apacheHomeDir = strTempLine.substring(strTempLine.lastIndexOf(" ") + 1);
		 }

		 if (strTempLine.toUpperCase().startsWith("INCLUDE") && !strTempLine.startsWith("#")) {
			String fname = strTempLine.substring(strTempLine.indexOf(" ") + 1);
			if (fname != null) {
			 //if include tag is given like conf.d/* or conf.d/*.conf
			 if (fname.endsWith("*") || fname.endsWith("*.conf")) {
				if (fname.lastIndexOf(fileSeparator) > -1) {
				 //gets name of directory
				 String includeDirName = fname.substring(0, fname.lastIndexOf(fileSeparator));
				 File directory = new File(includeDirName);
				 File[] files = null;
				 if (directory.exists()) {
					files = directory.listFiles();
				 } else {
					files = new File(apacheHomeDir + fileSeparator + includeDirName).listFiles();
				 }

				 if (files != null && files.length > 0) {
					for (int fcnt = 0; fcnt < files.length; fcnt++) {
					 if (files[fcnt] != null && files[fcnt].exists() && files[fcnt].isFile() == true
							&& (!apacheConfigFile.endsWith(fileSeparator + files[fcnt].getName()))) {
						aListTempContent.addAll(readFile(files[fcnt].getAbsolutePath(), mode));

					 }
					}
				 }
				}
			 } else {
				if (new File(fname).exists()) {
				 //fname doesnot contain special char like * or *.conf
				 //and has full path so does not requires to prefix with apache root directory
				 aListTempContent.addAll(readFile(fname, mode));
				} else if (apacheHomeDir != null) {
				 //if server root directory contains "" then trim it
				 if (apacheHomeDir.startsWith("\"")) {
					apacheHomeDir = apacheHomeDir.replace('"', ' ');
				 }
				 apacheHomeDir = apacheHomeDir.trim();

				 if (new File(apacheHomeDir + fileSeparator + fname).exists()) {
					aListTempContent.addAll(readFile(apacheHomeDir + fileSeparator + fname, mode));
				 }
				}
			 }
			}
		 }
		 strLine = fr.readLine();
		}//end of file read

		if (fr != null) {
		 fr.close();
		}

		if (isr != null) {
		 isr.close();
		}
	 } catch (Exception e) {
		e.printStackTrace();
		return new ArrayList();
	 }
	}
	return aListTempContent;
 }

 public Hashtable getUser() {
	Hashtable ht = new Hashtable();
	String s = null;
	// Only the first User and Group lines count; substring(5) and substring(6) drop the keyword
	// and its following space.
	for (int i = 0; i < aListFileContent.size(); i++) {
	 s = (String) aListFileContent.get(i);
	 if (s.startsWith("User")) {
		if (!ht.containsKey("User"))
		 ht.put("User", (s.substring(5)));
	 }
	 if (s.startsWith("Group")) {
		if (!ht.containsKey("Group"))
		 ht.put("Group", (s.substring(6)));
	 }
	}
	return ht;
 }

 /**
  * returns the output lines of a remote command result, which holds one list per command
  */
 private static ArrayList firstOutput(ArrayList out) {
	if (out != null && out.size() > 0) return (ArrayList) out.get(0);
	return out;
 }

 /**
  * quotes a path as a single argument for a remote unix shell, keeping * and ? as wildcards
  */
 private static String shellArg(String path) {
	String v = path.replace("\"", "");
	// Single quotes stop the shell from expanding anything; '*' and '?' close and reopen the
	// quotes so those two stay active as wildcards. An embedded quote becomes '\''.
	return "'" + v.replace("'", "'\\''").replace("*", "'*'").replace("?", "'?'") + "'";
 }

 /**
  * quotes a path as a single argument for a remote windows command
  */
 private static String cmdArg(String path) {
	// Double quotes are stripped first, so the path cannot end the quoting early.
	return "\"" + path.replace("\"", "") + "\"";
 }

 public static final String replace
 (String strSource, String RToBeReplace, String strReplaceWith) {
	StringBuffer stb = new StringBuffer(strSource);
	int lengthS1 = RToBeReplace.length();
	int index = strSource.length();
	// Matches are replaced from the end toward the start, so earlier indexes stay valid even when
	// the replacement changes the length.
	while ((index = strSource.lastIndexOf(RToBeReplace, index - 1)) > -1) {
	 stb.replace(index, index + lengthS1, strReplaceWith);
	}
	return stb.toString();
 }

 public static void main(String s[]) {
	ApacheParser y = new ApacheParser("E:\\skm-apache\\conf\\httpd.conf", "perfmon", "192.168.10.174");
	y.parseConfig();
	System.out.println(y.getUser());
 }

}//end of class
