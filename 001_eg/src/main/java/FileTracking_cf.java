/*
 * Reports, for each configured file or directory, the owner, group, size, modification time,
 * type-and-permission flags and a readable permission summary, all taken from the output of the
 * 'ls' command. The constructor parses the FileName, IncludeFilesInDir, IncludeSubDirectories and
 * ExcludePattern parameters into alias-keyed tables. computeMeasures then lists each existing path
 * with getListingLines, splits the output into entries and hands each line to addMeasureValues,
 * which records one six-column row under the alias or under alias/name. For recursive listings
 * addDirFile handles the per-directory groups, and patternMatch applies the per-alias exclude
 * patterns to file names.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class FileTracking_cf extends GenericTest {


	/**
	 * Entries from FileName, each either 'alias@path' or a bare path that also serves as its own
	 * alias.
	 */
	ArrayList directory_files = new ArrayList();
	/**
	 * Maps an alias to a flag; 'yes' or 'true' makes that alias's listing recursive.
	 */
	Hashtable subDir_files = new Hashtable();
	/**
	 * Maps an alias to its list of wildcard exclude patterns.
	 */
	Hashtable excludePatterns = new Hashtable();
	/**
	 * When false, a directory reports only its own '.' entry.
	 */
	private boolean searchFile=false;

	public FileTracking_cf(String[] args) {
		super(args);
		
		String value = this.getValueForParam("FileName");
		// 'null' or 'none' in any case means no paths are configured, which makes computeMeasures
		// return at once.
		if (value != null && value.length() > 0 && !value.equalsIgnoreCase("null") && !value.equalsIgnoreCase("none")) {
			StringTokenizer st = new StringTokenizer(value, ",");
			int cnt = st.countTokens();
			for (int i = 0; i < cnt; i++) {
				String token = st.nextToken();
				if (token != null) {
					token = token.trim();
				}
				directory_files.add(token);
			}

		}

		value = this.getValueForParam("IncludeFilesInDir");
		if (value != null && value.length() > 0 && (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true"))) {
			searchFile=true;
		}

		value = this.getValueForParam("IncludeSubDirectories");
		if (value != null && value.length() > 0) {
			StringTokenizer st = new StringTokenizer(value, ",");
			int cnt = st.countTokens();
			for (int i = 0; i < cnt; i++) {
				String token = st.nextToken();
				// Tokens without '@' are dropped.
				int idx = token.indexOf("@");
				if (idx > -1) {
					String aliasName = token.substring(0, idx);
					String includeFlag = token.substring(idx + 1);
					subDir_files.put(aliasName, includeFlag);
				}
			}

		}
		
		value = this.getValueForParam("ExcludePattern");
		if (value != null && value.length() > 0) {
			StringTokenizer st = new StringTokenizer(value, ",");
			int cnt = st.countTokens();
			for (int i = 0; i < cnt; i++) {
				String token = st.nextToken();
				int idx = token.indexOf("@");
				ArrayList patterns = new ArrayList();
				if (idx > -1) {
					String aliasName = token.substring(0, idx);
					String excludePatternsTemp = token.substring(idx + 1);
					// For example 'logs@*.tmp:core*' gives alias logs the patterns '*.tmp' and
					// 'core*'.
					StringTokenizer st1 = new StringTokenizer(excludePatternsTemp,":");
					while(st1.hasMoreTokens()) patterns.add(st1.nextToken());
					
					excludePatterns.put(aliasName, patterns);
				}
			}

		}
		
		this.setMeasureCount(7);
		this.setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable parameters) {

		// Returns without measuring when the inherited meAgentless flag is set.
		if(meAgentless) return;
		
		try {

			if (directory_files == null || directory_files.size() == 0) {
				return;
			}

			EgUtilities egUtil = EgUtilities.createInstance();
			int dirCount = directory_files.size();
			for (int i = 0; i < dirCount; i++) {
				String path = (String) directory_files.get(i);
				String alias = "";
				// The alias is the text before the first '@'; for example 'logs@/var/log' gives
				// alias 'logs' and path '/var/log'.
				int tempInt = path.indexOf("@");
				if (tempInt > -1) {
					alias = path.substring(0, tempInt);
					if (alias != null) alias = alias.trim();

					path = path.substring(tempInt + 1);
					if (path != null) path = path.trim();
				} else {
					path = path.trim();
					alias = path;
				}

				File file = new File(path);
				if (file.exists()) {
					// -a includes '.' and hidden entries, -l gives the long format that
					// addMeasureValues parses, -t sorts by time, and -R adds subdirectories.
					String listOptions = "-alt";
					String includeFlag = "false";
					if (subDir_files != null && subDir_files.size() > 0) {
						includeFlag = (String) subDir_files.get(alias);
						if (includeFlag != null && (includeFlag.equalsIgnoreCase("yes") || includeFlag.equalsIgnoreCase("true"))) listOptions = "-altR";
					}
					ArrayList fileOutLines = getListingLines(listOptions, path);
					// Empty output, as when the command fails, skips the path.
					if (fileOutLines == null || fileOutLines.size() == 0) continue;
					
					if (file.isDirectory()) {
						if(searchFile){
							ArrayList excludes = new ArrayList();
							if(excludePatterns!=null&&excludePatterns.size()>0){
								// excludes becomes null when the alias has no patterns; the loops
								// below check for null.
								excludes=(ArrayList)excludePatterns.get(alias);
							}
							if (includeFlag != null && (includeFlag.equalsIgnoreCase("yes") || includeFlag.equalsIgnoreCase("true")) ){
								//" -R is specified in the search command
								int tempCount = fileOutLines.size();
								String token = "";
								Hashtable dirEntries = new Hashtable();
								ArrayList tempDirEntry = new ArrayList();
								String currentDirName = null;

								// ls -R output is split into groups. A line that starts with '/'
								// and ends with ':' opens a new directory, 'total' lines are
								// skipped, and every other line becomes an entry of the current
								// group; the first header or total line names the top group after
								// the alias.
								for (int m = 0; m < tempCount; m++) {

									token = (String) fileOutLines.get(m);
									if (token != null) token = token.trim();
									if (token == null || token.length() == 0) continue;

									if (token.startsWith("total")) {
										if (currentDirName == null) currentDirName = alias;
										continue;
									}

									if (token.startsWith("/") && token.endsWith(":")) {
										if (currentDirName == null) {
											currentDirName = alias;
											continue;
										}
										dirEntries.put(currentDirName, tempDirEntry);
										if (token.length() > path.length()) {
											// Subdirectory keys swap the listed path prefix for
											// the alias; for example '/var/log/app:' under path
											// '/var/log' and alias 'logs' gives 'logs/app'.
											String subDirName = token.substring(path.length(), token.length());
											if (subDirName.endsWith(":")) {
												subDirName = subDirName.substring(0, subDirName.length() - 1);
											}
											currentDirName = alias + subDirName;
										} else {
											currentDirName = (token.trim());
										}
										tempDirEntry = new ArrayList();
									} else {
										tempDirEntry.add(token);
									}

									// The last group is stored after the final line, since no
									// header follows it.
									if (m == tempCount - 1) {
										dirEntries.put(currentDirName, tempDirEntry);
									}
								}
								//now u got all the each directly with its files in hash map
								this.addDirFile(dirEntries,alias,excludes);
							}else{
								
								int tempCount = fileOutLines.size();
								for (int m = 0; m < tempCount; m++) {
									String token = (String) fileOutLines.get(m);

									if (token.startsWith("total")) continue;
									
									// A symbolic link line ends in "name -> target"; the name is taken before the arrow.
									String entry = token.indexOf(" -> ") > -1 ? token.substring(0, token.indexOf(" -> ")) : token;
									// The name is the last space-separated word of the entry, so a
									// name containing spaces is reduced to its final word.
									int lastIndex = entry.lastIndexOf(" "); 
									if (lastIndex > -1) {
										String fileName = entry.substring(lastIndex + 1);
										if (fileName != null) fileName = fileName.trim();
										if (fileName.equals("..")) continue;
										// '.' is the directory itself and is reported under the
										// alias.
										if (fileName.equals(".")) {
											this.addMeasureValues(token,alias);
											continue;
										}
										
										//check for the exclude files
										if(excludes!=null&&excludes.size()>0){
											int excludeSize=excludes.size();
											boolean isExclude=false;
											for(int n=0;n<excludeSize;n++){
												if(patternMatch(fileName,(String)excludes.get(n))){
													isExclude=true;
													break;
												}
											}
											if(isExclude)continue;
										}
										this.addMeasureValues(token,alias+"/"+fileName);
										
									}
								}//end of outer for loop
								
							}//search sub dir ends here
							
						}else{
							int tempCount = fileOutLines.size();
							for (int m = 0; m < tempCount; m++) {
								String token = (String) fileOutLines.get(m);

								if (token.startsWith("total")) continue;
								
								int lastIndex = token.lastIndexOf(" "); 
								if (lastIndex > -1) {
									String fileName = token.substring(lastIndex + 1);
									if (fileName != null) fileName = fileName.trim();
									if (fileName == null || fileName.length() == 0 || fileName.equals("..")) continue;
									/*now "." represents current directory*/
									if (fileName.equals(".")) {
										this.addMeasureValues(token,alias);
										// Only the directory's own line is reported; the loop
										// stops at the first '.' entry.
										break;
									}
									
								}
							}//end of outer for loop
						}
						

					} else {
						// For a single file ls prints one line, which is reported under the alias.
						this.addMeasureValues((String)fileOutLines.get(0),alias);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ArrayList getListingLines(String options, String path) {
		ArrayList lines = new ArrayList();
		try {
			// The arguments go straight to the process, not through a shell.
			ProcessBuilder pb = new ProcessBuilder(new String[] { "ls", options, path });
			final Process process = pb.start();
			// stderr is drained on its own thread so that a process writing much error output
			// cannot block while stdout is read.
			Thread errDrain = new Thread() {
				public void run() {
					try {
						InputStream err = process.getErrorStream();
						byte[] buf = new byte[1024];
						while (err.read(buf) != -1) {
						}
					} catch (IOException e) {
					}
				}
			};
			errDrain.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try {
				String line;
				while ((line = reader.readLine()) != null) lines.add(line);
			} finally {
				reader.close();
			}
			// Waits for both the process and the drain thread; on any failure the lines read so
			// far are returned.
			process.waitFor();
			errDrain.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lines;
	}

	private void addDirFile(Hashtable dirEntries,String dirName,ArrayList excludes) {
		
		try{
			Enumeration dirEnum = dirEntries.keys();
			while (dirEnum.hasMoreElements()) {
				String directoryName = (String) dirEnum.nextElement();
				ArrayList files = (ArrayList) dirEntries.get(directoryName);
				if (files == null || files.size() == 0) continue;
				
				int count=files.size();
				for(int i=0;i<count;i++){
				
					String token = (String) files.get(i);
					if(token==null||token.length()==0)continue;
					
					String entry = token.indexOf(" -> ") > -1 ? token.substring(0, token.indexOf(" -> ")) : token;
					int lastIndex = entry.lastIndexOf(" "); 
					if (lastIndex > -1) {
						String fileName = entry.substring(lastIndex + 1);
						if (fileName != null) fileName = fileName.trim();
						// '.' lines of subdirectories are skipped; only the top directory's own
						// '.' line, whose group key equals the alias, is reported.
						if (fileName == null || fileName.length() == 0 || fileName.equals("..")||(fileName.equals(".") && (!directoryName.equals(dirName))) ) continue;
						if (fileName.equals(".") && directoryName.equals(dirName)) {
							this.addMeasureValues(token,directoryName);
							continue;
						}
						
						//check for the exclude files
						if(excludes!=null&&excludes.size()>0){
							int excludeSize=excludes.size();
							boolean isExclude=false;
							for(int n=0;n<excludeSize;n++){
								if(patternMatch(fileName,(String)excludes.get(n))){
									isExclude=true;
									break;
								}
							}
							if(isExclude)continue;
						}
						this.addMeasureValues(token,directoryName+"/"+fileName);
						
					}
					
				}
				
			}//end of main for loop
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A pattern without '*' is compared to the name ignoring case. Otherwise a pattern not
	 * starting with '*' needs the name to begin with the first part, one not ending with '*' needs
	 * it to end with the last part, and all parts must appear left to right. Example: 'core*.log'
	 * on 'core1.log' passes both end checks, then finds 'core' and '.log' in turn.
	 */
	private boolean patternMatch(String fileName,String pattern){
		
		if (pattern.equals("*")) return true;
		
    	//check for no wildcard in the pattern
    	if (pattern.indexOf("*") < 0){
    		return 	fileName.equalsIgnoreCase(pattern);
    	}

    	//else we'll do the following 
    	boolean MatchFound = false;
	      //check for the start and end before the filtering the file names
    	boolean checkStart=false;
    	boolean	checkEnd =false;
 
    	if(!pattern.startsWith("*"))
    		checkStart=true;
    	
    	if(!pattern.endsWith("*")) 
    		checkEnd=true;
    	
    	//now we'll find the patterns
    	StringTokenizer nameTokens=new StringTokenizer(pattern,"*");
    	int noOfTokens= nameTokens.countTokens();
    	String currentString = new String(fileName);
    	String tokens[]=new String[noOfTokens];
    	
    	int index =0;
    	// A pattern made only of '*' characters, such as '**', has no parts and matches nothing.
    	if(noOfTokens <= 0)
    		return false;
    	
    	for(int i=0;i<noOfTokens;i++){
    		tokens[i]=nameTokens.nextToken();
    	}
    	index=0;

    	//check for the start and end of the file Names
    	if(checkStart)
    	{
    		if(!currentString.startsWith(tokens[0])){
    			return false;
    		}
    	}
    	if(checkEnd)
    	{
    		if(!currentString.endsWith(tokens[noOfTokens-1])){
    			return false;
    		}
    	}
    	MatchFound = false;
    	String pass= null;
    	for(int i=0;i<noOfTokens;i++){
    		String token = tokens[i];
    		if((index = currentString.indexOf(token))==-1){
    			return false;
    		}
    		MatchFound = true;
    		index+=token.length();
    		// Searching resumes after the matched part, so parts cannot overlap.
    		currentString = new String(currentString.substring(index));
    		continue;
    	}
    	
		return MatchFound;
    	
	}
	
	private void addMeasureValues(String line,String fileName) {

		String owner = "-";
		String group = "-";
		String size = "-";
		String lastModifiedTime = "-";
		String flags = "-";
		String permissions = "-";

		try {

			StringTokenizer sTokens = new StringTokenizer(line);
			int numberOfSubTokens = sTokens.countTokens();
			// Lines with nine or more fields are read as long-listing rows: flags, link count,
			// owner, group, size, month, day, time or year, name. Shorter lines keep '-' in every
			// column.
			if (numberOfSubTokens > 8) {

				flags = sTokens.nextToken();
				String nodes = sTokens.nextToken();
				owner = sTokens.nextToken();
				group = sTokens.nextToken();
				size = sTokens.nextToken();

				// Directories show '-' as their size.
				if (flags.startsWith("d")) size = "-";

				String month = sTokens.nextToken();
				String date = sTokens.nextToken();
				String time = sTokens.nextToken();
				lastModifiedTime = month + " " + date + " " + time;

				String dirFile = sTokens.nextToken();

				permissions = listPermissions(flags);
			}
			ArrayList row = new ArrayList();
			row.add(owner);
			row.add(group);
			row.add(size);
			row.add(lastModifiedTime);
			row.add(flags);
			row.add(permissions);
			this.addNewMeasure(fileName, row);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String listPermissions(String flags) {

		String tempPermissions = null;
		try {

			String userPermissions = "Owner=";
			String groupPermissions = "Group=";
			String otherUsersPermissions = "Others=";

			if (flags != null && flags.length() > 0) {

				// Positions 1-3, 4-6 and 7-9 of the flags belong to owner, group and others; for
				// example '-rwxr-x---' gives 'Owner= Read write execute,Group= Read
				// execute,Others='. Flags shorter than ten characters throw, and the method then
				// returns null.
				char charAt = flags.charAt(0);
				// user permissions
				if (flags.charAt(1) == 'r') userPermissions += " " + "Read";

				if (flags.charAt(2) == 'w') userPermissions += " " + "write";

				if (flags.charAt(3) == 'x') userPermissions += " " + "execute";

				// group permissions
				if (flags.charAt(4) == 'r') groupPermissions += " " + "Read";

				if (flags.charAt(5) == 'w') groupPermissions += " " + "write";

				if (flags.charAt(6) == 'x') groupPermissions += " " + "execute";

				// other users permissions
				if (flags.charAt(7) == 'r') otherUsersPermissions += " " + "Read";

				if (flags.charAt(8) == 'w') otherUsersPermissions += " " + "write";

				if (flags.charAt(9) == 'x') otherUsersPermissions += " " + "execute";

				tempPermissions = userPermissions + "," + groupPermissions + "," + otherUsersPermissions;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return tempPermissions;
	}

	public static void main(String[] args) {

		Hashtable ht = new Hashtable();
		// Runs one measurement with an empty parameter table; computeMeasures does not read its
		// parameter.
		new FileTracking_cf(args).computeMeasures(ht);

	}

}
