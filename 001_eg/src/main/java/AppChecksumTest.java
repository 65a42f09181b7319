/*
 * Tracks whether configured files have changed between runs by comparing each file's checksum with
 * the value last stored for its path in the CHECKSUM section of an ini file. The constructor reads
 * the test parameters: a comma-separated list of name@path or bare path entries, per-name exclude
 * patterns, and whether to use an external executable. It also deletes the ini file and creates it
 * again, at the app or OS location chosen by entity name. The first computeMeasures call only
 * records baseline checksums through writeToMasterFile, which clears firstTime. Later calls report
 * 0 for an unchanged file and 1 for a changed one through addNewMeasure, and keep each changed
 * file's old and new checksums in checkSumDD_Ht under the same key for AppChecksumTest_DD to read.
 */
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AppChecksumTest extends GenericTest {
	
	/**
	 * Maps a measure key (displayName*fileName, or the bare path) to a two-element list [old
	 * checksum, new checksum], holding only files whose checksum changed in the current run;
	 * computeMeasures and freeTest both replace it with an empty table.
	 */
	public Hashtable checkSumDD_Ht = new Hashtable();
	/**
	 * Entries from Directory_path in the form name@path or path; stays null when the parameter is
	 * absent, empty, "null" or "none", and computeMeasures then returns without measuring.
	 */
	ArrayList checksumFolderList = null;
	/**
	 * Set in the constructor to appMasterFileLoc or OSmasterFileLoc, depending on the entity name.
	 */
	private String masterFileLoc = "";
	
	private String appMasterFileLoc = EgInstallInfo.getInstallDir()+"/agent/config/AppChecksum.ini";
	private String OSmasterFileLoc = EgInstallInfo.getInstallDir()+"/agent/config/OSChecksum.ini";
	
	/**
	 * True until writeToMasterFile has run once; computeMeasures uses it to choose between
	 * recording a baseline and comparing against it.
	 */
	private boolean firstTime = true;
	private boolean debugOn = true;
	private EgUtilities egutil = null;
	/**
	 * Maps a display name to its list of exclude patterns, split on ':'.
	 */
	Hashtable excludePatterns = new Hashtable();
	private boolean isWin = false;
	/**
	 * Has an effect only together with isWin; both must be true for getChecksumValues to run the
	 * external executable.
	 */
	private boolean isWinUseExe = false;

	/**
	 * Holds the stored checksum for each file, keyed by file path under section CHECKSUM; both the
	 * baseline run and the compare runs read and write it.
	 */
	IniFile reportIni = null;
	
	
	/**
	 * Parses all parameters once, so a parameter change needs a new instance; a new instance also
	 * starts from an empty baseline because the ini file is deleted below.
	 */
	public AppChecksumTest(String args[]) {
	      super(args);
	      setMeasureCount(measureCount);
	      isNewDynamicInfoTest = true;
	    
	      
	      // Accepts "true" or "yes" in any case, after trimming.
	      String dbgFlagStr = getValueForParam("DebugOn");
	      if ( dbgFlagStr != null && dbgFlagStr.length() > 0 ) {
			    dbgFlagStr = dbgFlagStr.trim();
				if ( dbgFlagStr.equalsIgnoreCase("true") || dbgFlagStr.equalsIgnoreCase("yes") ) {
					  debugOn = true;
				}
		  } 
	      
	      	      
	      // Example: "App1@/opt/app, /etc/hosts" gives the list ["App1@/opt/app", "/etc/hosts"]
	      // once each token is trimmed.
	      String str = getValueForParam("Directory_path");
	      if ( str != null && str.length() > 0 && !str.equalsIgnoreCase("null") && !str.equalsIgnoreCase("none")) {
	             checksumFolderList = new ArrayList();
				 str = str.trim();
				 StringTokenizer strtok1 = new StringTokenizer(str, ",");
				 while (strtok1.hasMoreTokens()) {
					 String mf = strtok1.nextToken();
					 if (mf != null && mf.length() != 0) {
						 mf = mf.trim();
						 checksumFolderList.add(mf);
					 }
				 }
		  }
	      
	      if ( debugOn ) {
	    	  System.out.println(" [ "+entity+"] checksum FolderList ->"+checksumFolderList);
	      }
	    
	   // exclude_pattern == AppFile1@*.txt:rand.log,AppFile2@rand.exe
	      String expatstr = getValueForParam("Exclude_pattern");
	      // Example: "AppFile1@*.txt:rand.log" stores AppFile1 -> ["*.txt", "rand.log"]. Tokens
	      // without '@' are dropped, and a repeated name replaces the earlier list. The pattern
	      // parts split on ':' are not trimmed.
	      if ( (expatstr != null && expatstr.length() > 0 && !expatstr.equalsIgnoreCase("none")) && !expatstr.equalsIgnoreCase("null")) {
	    	    StringTokenizer strtok2 = new StringTokenizer(expatstr, ",");
	    	    int ncount = strtok2.countTokens();
	    	    for (int i = 0; i < ncount; i++) {
					String ctkn = strtok2.nextToken();
					if ( ctkn != null && ctkn.length() != 0 ) {
						if ( !ctkn.equalsIgnoreCase("none") && !ctkn.equalsIgnoreCase("null") ) {
							ctkn = ctkn.trim();
							int idx = ctkn.indexOf("@");
							ArrayList exlist = new ArrayList();
							if ( idx > -1 ) {
								String mname = ctkn.substring(0, idx);
								String expats = ctkn.substring(idx+1);
								if ( mname != null && mname.length() != 0 && expats != null && expats.length() != 0) {
									mname = mname.trim();
									expats = expats.trim();
									StringTokenizer strtok3 = new StringTokenizer(expats, ":");
									
									while ( strtok3.hasMoreTokens() ) {
										 exlist.add(strtok3.nextToken());										 
									}
									excludePatterns.put(mname,exlist);
								}
								
							}
						}						
					}
				}
	      }
	      
	      if ( debugOn ) {
	    	  System.out.println(" [ "+entity+"] exclude patterns list ->"+excludePatterns);
	      }
	      
	      // Accepts "yes" or "true" in any case.
	      String useexe = getValueForParam("Use_exe");
	      if ( useexe != null && useexe.length() > 0 && !useexe.equalsIgnoreCase("none") && !useexe.equalsIgnoreCase("null") ) {
	    	     useexe = useexe.trim();
	    	     if (useexe.length() > 0 && (useexe.equalsIgnoreCase("yes") || useexe.equalsIgnoreCase("true") ) ) {
	    	    	  isWinUseExe = true;
	    	     }	    	    
	      }
	      
	      if ( debugOn ) {
	    	  System.out.println(" [ "+entity+"] isWinUseExe ->"+isWinUseExe);
	      }
	      
	      /**
	       * detect whether the agent runs on Windows
	       */
	      
    String osName = System.getProperty("os.name");
	      
	      if ( debugOn ) {
	    	  System.out.println(" [ "+entity+"] osName ->"+osName);
	      }
	      
	      if ( osName != null && osName.trim().length() > 0 ) {
	    	   osName = osName.trim().toLowerCase();
	    	   if ( osName.length() > 0 ) {
	    		   // Any OS name containing "win" sets isWin, because the "windows" test is
	    		   // covered by the broader "win" test.
	    		   if ( (osName.indexOf("windows") > -1) || (osName.indexOf("win") > -1) ) {
	    			    isWin = true;
	    		   }
	    	   }
	      }
	      if ( debugOn ) {
	    	   System.out.println(" [ "+entity+"] find os is windows ->"+isWin);
	      }
	      
	      try {
	    	  
	    	 // The entity name picks the ini file, so an app test and an OS test keep separate
	    	 // baselines.
	    	 if ( entity.equalsIgnoreCase("AppChecksumTest") ) {
	    		  masterFileLoc = appMasterFileLoc;
	    	 } else {
	    		 masterFileLoc = OSmasterFileLoc;
	    	 }  
	    		  
	    	  // Removing the old file means every checksum is recorded again on the first
	    	  // computeMeasures call and none is compared against a value from an earlier
	    	  // instance.
	    	  File file = new File(masterFileLoc);
	    	  if ( file.exists() ) {
	    		   file.delete();
	    	  }
	    	  
	    	  reportIni= new IniFile(masterFileLoc,true);
	    	  
	      } catch ( Exception e1 ) {
	    	  e1.printStackTrace();
	      }
	      // getChecksumValues creates the instance again if this left egutil null.
	      egutil = EgUtilities.createInstance();
	  }
	
	public void freeTest() {			
		checkSumDD_Ht = new Hashtable();			
	}
	
	public void computeMeasures(Hashtable params) {
		
		// Every path that reaches addNewMeasure first sets this to 0 or 1.
		double measureVal = -5.0d;
		// Cleared at the start of each run, so the drill-down table only describes changes found
		// in this run.
		checkSumDD_Ht = new Hashtable();
		try {			
			if ( meAgentless  ) return;			
			if ( debugOn ) {
				 System.out.println(" [ "+entity+"] checksumFolder List ->"+checksumFolderList+" at started time ->"+new Date());
			}
			if ( checksumFolderList == null || checksumFolderList.size() == 0 ) {
				 return;
			}
			
			// The first call records the baseline (else branch below); only later calls compare
			// checksums and report measures.
			if ( !firstTime ) {
			
			int totfps = checksumFolderList.size();
						
			for ( int i = 0; i < totfps; i++ ) {
				  String fp = (String)checksumFolderList.get(i);  // fp will be app1@AppPath1 or AppPath1
				  if ( debugOn ) {
					   System.out.println(" [ "+entity+"] name ->"+fp);
				  }
				  if ( fp == null || fp.length() == 0 ) {
					   continue;
				  }
				  fp = fp.trim();
				  StringTokenizer strtok1 = new StringTokenizer(fp,"@");
				  
				  String displayName = "";
				  String folder = "";
				  
				  // "App1@/opt/app" gives name App1 and folder /opt/app; "/opt/app" uses the path
				  // as both. StringTokenizer skips empty tokens, so "@/opt/app" also yields one
				  // token. Three or more tokens leave folder empty, and the entry is skipped.
				  if(strtok1.countTokens()==2){
					  displayName = strtok1.nextToken();
					  folder = strtok1.nextToken();
				  }else if(strtok1.countTokens()==1){
					  displayName = strtok1.nextToken();
					  folder = displayName;
				  }
				  
				  
				  if ( debugOn ) {
					   System.out.println(" [ "+entity+"] mainInfo ->"+displayName+ " and fp ->"+folder);
				  }
				  
				  if ( folder == null || folder.length() == 0 ) {
					   continue;
				  }
				 
				  folder = folder.trim();
				  File file = new File(folder);
				  
				  if ( !file.exists() ) {
					   continue;
				  }
					
				
				// Only the directory's direct children that are regular files are checked;
				// subdirectories are not descended into.
				if ( file.isDirectory() ) {
					  File files[] = file.listFiles();
					  
					  if ( files != null && files.length > 0 ) {
						   for ( int k = 0; k < files.length; k++ ) {
							      File file1 = files[k];
							      
							      if ( !file1.exists() || !file1.isFile() ) {
									   continue;
								  }
							      
							      String fpath = file1.getPath();
							      if ( fpath == null || fpath.length() <= 0 ) {
							    	   continue;
							      }
							      fpath = fpath.trim();
							      
							      // Patterns are looked up by display name. For an entry given
							      // without '@', the display name is the configured path itself.
							      if ( (excludePatterns != null) && (excludePatterns.size() > 0) ) {							    	      
							    	   if ( excludePatterns.containsKey(displayName) ) {
							    		        ArrayList exl = (ArrayList)excludePatterns.get(displayName);
							    		        if ( exl != null && exl.size() > 0 ) {
							    		        	  int exSize = exl.size();
							    		        	  // True when the file matched an exclude pattern;
							    		        	  // the file is then skipped.
							    		        	  boolean excluded = false;
							    		        	  for ( int k1 = 0; k1 < exSize; k1++ ) {
							    		        		    String exName = (String)exl.get(k1);							    		        		    
							    		        		    System.out.println("the search pattern ->"+fpath+" and exName ->"+exName);
							    		        		    // The full path is tested against the pattern; a
							    		        		    // pattern without '*' must equal the whole path or
							    		        		    // the file name, ignoring case.
							    		        		    if ( patternMatch(fpath,exName) ) {
							    		        		    	 excluded = true;
							    		        		         break;
							    		        		    }
							    		        	  }
							    		        	  if ( excluded ) continue;							    		        	 						    		        	  
							    		        } 							    		        
							    	   }							    	   
							      }
							      							      
							      // An empty result means the checksum could not be computed; the
							      // file is skipped and its stored value is left unchanged.
							      String checkSumCode = getChecksumValues(fpath);
							      if ( checkSumCode != null && checkSumCode.length() != 0 ) {
							    	   checkSumCode = checkSumCode.trim();
							      } else {
							    	   System.out.println("the checksum code not available =>"+fpath);
							    	   continue;
							      }							      
							      // A path with no stored checksum is recorded now and gets no
							      // measure until the next run.
							      String old_checkSumCode = reportIni.getValue("CHECKSUM", fpath);
							      if ( old_checkSumCode != null && old_checkSumCode.length() != 0 ) {
							    	   old_checkSumCode = old_checkSumCode.trim();
							      } else {
							    	   // new file added , create a new entry in ini file
							    	   reportIni.setValue("CHECKSUM", fpath, checkSumCode);
							    	   reportIni.saveFile();
							    	   continue;
							      }							      
							      String f_name = file1.getName();
							      // The comparison ignores case, so hex digits written in upper or
							      // lower case count as equal.
							      if ( checkSumCode.equalsIgnoreCase(old_checkSumCode) ) {
							    	   measureVal = 0.0d;   
							      } else {					    	  	
							    	  measureVal = 1.0d;							    	  
							    	  ArrayList ddlist = new ArrayList();
						    		  ddlist.add(old_checkSumCode);
						    		  ddlist.add(checkSumCode);						    		 
						    		  // Example key: name App1 and file config.xml give
						    		  // "App1*config.xml", the same key passed to addNewMeasure
						    		  // below, so the drill-down can find it.
						    		  checkSumDD_Ht.put(displayName+"*"+f_name,ddlist);
						    		  
						    		  // Storing the new value makes the next run compare against
						    		  // it, so each change is reported as 1 in one run only.
						    		  reportIni.setValue("CHECKSUM", fpath, checkSumCode);
						    	      reportIni.saveFile();
						    		  
							      }
							      ArrayList info = new ArrayList();
					    		  info.add(new Double(measureVal));
					    		  
					    		  if ( debugOn ) {
					    			  System.out.println("["+entity+"]"+displayName+"*"+f_name+" measures at folders->"+info);
					    		  }
					    		  
						    	  addNewMeasure(displayName+"*"+f_name, info);
						    	  
							     
						   }
					  }					  
				} else if  ( file.isFile() ) {
					    // A single file entry: it gets no exclude-pattern check, unlike the files
					    // found in a directory.
					    String fpath = file.getPath();
					    
					    if ( fpath == null || fpath.length() <= 0 ) {
					    	continue;
					    }
					    fpath = fpath.trim();
					    
					    String checkSumCode = getChecksumValues(fpath);
					    if ( checkSumCode != null && checkSumCode.length() != 0 ) {
					    	checkSumCode = checkSumCode.trim();
					    } else {
					    	System.out.println("the checksum code not available =>"+fpath);
					    	continue;
					    }
					    
					    String old_checkSumCode = reportIni.getValue("CHECKSUM", fpath);
					     if ( old_checkSumCode != null && old_checkSumCode.length() != 0 ) {
					    	   old_checkSumCode = old_checkSumCode.trim();
					      } else {
					    	   // new file added , create a new entry in ini file
					    	   reportIni.setValue("CHECKSUM", fpath, checkSumCode);
					    	   reportIni.saveFile();
					    	   continue;
					      }							      
					      String f_name = file.getName();
					       if ( checkSumCode.equalsIgnoreCase(old_checkSumCode) ) {
					    	   measureVal = 0.0d;
					      } else {					    	 
					    	  measureVal = 1.0d;					    	 
					    	  ArrayList ddlist = new ArrayList();
					    	  ddlist.add(old_checkSumCode);
					    	  ddlist.add(checkSumCode);
					    	  
					    	  // Keys on the bare path when the display name equals the file path,
					    	  // as for an entry given without a name and '@'; otherwise the key is
					    	  // name*fileName.
					    	  if(displayName != null && displayName.equalsIgnoreCase(fpath)){
					    		  checkSumDD_Ht.put(fpath,ddlist);
					    	  }else{
					    		  checkSumDD_Ht.put(displayName+"*"+f_name,ddlist);
					    	  }
					    	  reportIni.setValue("CHECKSUM", fpath, checkSumCode);
					    	  reportIni.saveFile();
					      }
					    	  
					    	  
					    	  ArrayList info = new ArrayList();    
					    	  info.add(new Double(measureVal));
					    	  
					    	  // Uses the same key choice as the drill-down table above, so the
					    	  // measure and its drill-down entry match.
					    	  if(displayName != null && displayName.equalsIgnoreCase(fpath)){
					    		  if ( debugOn ) {
					    			  System.out.println("["+entity+"]"+fpath+" measures of file without displayname ->"+info);
					    		  }
					    		  
					    		  addNewMeasure(fpath, info);
					    	  }else{
					    		  if ( debugOn ) {
					    			  System.out.println("["+entity+"]"+displayName+"*"+f_name+" measures of file ->"+info);
					    		  }
					    		  
					    		  addNewMeasure(displayName+"*"+f_name, info);
					    	  }
					    	  
					      
				}
				
				
				
			  }
			
		 } else {
			 if ( debugOn ) {
				  System.out.println(" [ "+entity+"]  enter into firstTime at start time ->"+new Date());
			 }
		     // Baseline run: stores checksums without reporting any measures, then returns.
		     writeToMasterFile();
		     if ( debugOn ) {
		    	 System.out.println(" [ "+entity+"] first time return at end time ->"+new Date());
		     }
		     return;
		 }
			      
		  
		} catch ( Exception e ) {
			 // An exception stops the remaining entries for this run; measures already added stay.
			 String err =  EgInstallInfo.getStackTraceAsString(e);
			 logToErrorFile(entity, "Error",err);
		}
	}	
	
	/**
	 * Walks the same entries, with the same name@path parsing and exclude patterns as
	 * computeMeasures, and writes every computed checksum without comparing. firstTime is cleared
	 * after the try block, so even a failed baseline run makes the next call compare.
	 */
	private void writeToMasterFile() {
		try {
			   int totfps = checksumFolderList.size();
			
			for ( int i = 0; i < totfps; i++ ) {
				  String fp = (String)checksumFolderList.get(i);  // fp will be app1@AppPath1 or AppPath1

				  if ( fp == null || fp.length() == 0 ) {
					   continue;
				  }
				  fp = fp.trim();
				  
				  StringTokenizer strtok1 = new StringTokenizer(fp,"@");
				  
				  String displayName = "";
				  String folder = "";
				  
				  if(strtok1.countTokens()==2){
					  displayName = strtok1.nextToken();
					  folder = strtok1.nextToken();
				  }else if(strtok1.countTokens()==1){
					  displayName = strtok1.nextToken();
					  folder = displayName;
				  }
				 
				  if ( folder == null || folder.length() == 0 ) {
					   continue;
				  }
				 
				  folder = folder.trim();
				  File file = new File(folder);
				  
				  if ( !file.exists() ) {
					   System.err.println("["+entity+"] folder or file not exists in given path ->"+file);
					   continue;
				  }
				 
				 if ( file.isDirectory() ) {
					  File files[] = file.listFiles();
					  
					  if ( files != null && files.length > 0 ) {
						   for ( int k = 0; k < files.length; k++ ) {
							      File file1 = files[k];
							       
							      if ( !file1.exists() || !file1.isFile() ) {
									   continue;
								  }
							      
							      String fpath = file1.getPath();
							      if ( fpath == null || fpath.length() <= 0 ) {
							    	   continue;
							      }
							    
							      fpath = fpath.trim();
							      
							      if ( (excludePatterns != null) && (excludePatterns.size() > 0) ) {							    	      
							    	   if ( excludePatterns.containsKey(displayName) ) {
							    		        ArrayList exl = (ArrayList)excludePatterns.get(displayName);
							    		        if ( exl != null && exl.size() > 0 ) {
							    		        	  int exSize = exl.size();
							    		        	  boolean excluded = false;
							    		        	  for ( int k1 = 0; k1 < exSize; k1++ ) {
							    		        		    String exName = (String)exl.get(k1);							    		        		    
							    		        		    
							    		        		    if ( patternMatch(fpath,exName) ) {
							    		        		    	 excluded = true;
							    		        		         break;
							    		        		    }
							    		        	  }
							    		        	  if ( excluded ) continue;							    		        	 						    		        	  
							    		        } 							    		        
							    	   }							    	   
							      }
							      
							      							      
							      String checkSumCode = getChecksumValues(fpath);
							      if ( checkSumCode != null && checkSumCode.length() != 0 ) {
							    	   checkSumCode = checkSumCode.trim();
							      } else {
							    	   System.out.println("the checksum code not availe for given file =>"+fpath);
							    	   continue;
							      }	
							      // Saved after each file, so an exception later in the loop keeps
							      // the entries already written.
							      reportIni.setValue("CHECKSUM", fpath, checkSumCode);
							      reportIni.saveFile();
								  
						   }
					  }
				 } else if  ( file.isFile() ) {
					    String fpath = file.getPath();
					    
					    if ( fpath == null || fpath.length() <= 0 ) {
					    	continue;
					    }
					    fpath = fpath.trim();
					    
					    String checkSumCode = getChecksumValues(fpath);
					    if ( checkSumCode != null && checkSumCode.length() != 0 ) {
					    	checkSumCode = checkSumCode.trim();
					    } else {
					    	System.out.println("the checksum code not available for given file path =>"+fpath);
					    	continue;
					    }
					    
					    reportIni.setValue("CHECKSUM", fpath, checkSumCode);
					    reportIni.saveFile();
					    
				} 
		  }
			     
		  } catch ( Exception e ) {
			 String err =  EgInstallInfo.getStackTraceAsString(e);
			 logToErrorFile(entity, "Error",err);	
		  }
		 if ( debugOn ) {
			 System.out.println("write to master end ->"+new Date());
			 System.out.println("Files are written into master file location masterFileLoc ->"+masterFileLoc);
		 }
		  firstTime = false;
	}	
	
	 /**
	  * Matches the full path against a pattern in which '*' stands for any text. A pattern without
	  * '*' must equal the whole path or the file name. A pattern not starting with '*' must match
	  * the start of the full path, and one not ending with '*' must match the end. Example:
	  * "*.txt" against "/opt/a.txt" has end=1, the only part ".txt" ends the path and is found, so
	  * the result is true.
	  */
	 private boolean patternMatch(String filename, String pattern) {
		    
		    if (pattern.equals("*")) return true;

		    if (pattern.indexOf("*") < 0) 
		        return filename.equalsIgnoreCase(pattern) || new File(filename).getName().equalsIgnoreCase(pattern);
		    else {
		    
		    boolean result = false;
		    
		        int start   = 0;
		        int end     = 0;
		    int pos     = 0;
		    
		    // start=1 anchors the first part at the beginning of the path; end=1 anchors the last
		    // part at the end.
		    if (!pattern.startsWith("*")) start = 1;
		    if (!pattern.endsWith("*")) end = 1;
		    
		    StringTokenizer tok = new StringTokenizer(pattern,"*");
		        int ttemp           = tok.countTokens();
		        String temp2        = new String(filename);
		    String strs[]       = new String[ttemp];
		    
		        // A pattern made only of '*' characters other than a single "*" (such as "**") has
		        // no parts and matches nothing.
		        if (ttemp <= 0) 
		            return false;
		    
		        for (int i=0; i<ttemp; i++) {
		            strs[i]  = tok.nextToken();
		        }
		    
		        // special cases: *search - search* *search*
		        if (start == 1 && !temp2.startsWith(strs[0])) 
		            return false;
		        if (end   == 1 && !temp2.endsWith(strs[ttemp-1])) 
		            return false;
		        
		        // each pattern part must occur in order in the remaining name
		        for (int i=0; i<ttemp; i++) {
		        	String pstr = strs[i];
		        	pos = temp2.indexOf(pstr);
		        	if (pos == -1) 
		            return false;
		        	result = true;
		        	int startPos = pos+pstr.length();
		        	temp2 = new String(temp2.substring(startPos));
		        
		        }
		    
		    // Reaching here means every part was found and ttemp > 0, so result is true.
		    return result;
		  }
		}
	 
	    /**
	     * Returns "" when no checksum could be obtained, and the callers then skip the file.
	     */
	    private String getChecksumValues(String fpath) {
	    	String ret = "";
	    	try {	    		
	    		if ( isWin && isWinUseExe ) {
	    			// The file path is appended to the command line unquoted.
	    			String exe = EgInstallInfo.getInstallDir()+"/bin/exf.exe "+fpath;
	    				    			
	    			if ( egutil == null ) {
						   egutil = EgUtilities.createInstance();
					}
	    			if ( debugOn ) System.out.println("Checksum exe started ->"+new Date());
	    			ArrayList freeInfo = egutil.getExecOutputLines(exe);
	    			if ( debugOn ) System.out.println("Checksum exe ended ->"+freeInfo+" date -->"+new Date());

	    			if ( freeInfo == null || freeInfo.size() == 0 ) return ret;
	    			// The first element of the executable's result is itself a list of output
	    			// lines.
	    			ArrayList freeParam = (ArrayList)freeInfo.get(0);
					if ( freeParam == null || freeParam.size() == 0 ) return ret;
					
					int tot = freeParam.size();
		    		for ( int i = 0; i < tot; i++ ) {
		    			  String info = (String)freeParam.get(i);
		    			 
		    			  if ( info != null && info.length() != 0 ) {
		    				   info = info.trim();
		    				   // Uses the first line that has a '*' after its first character and
		    				   // contains the path after its first character; the text before the
		    				   // first '*' is the checksum. Example: "abc123 *C:\f.txt" gives
		    				   // "abc123".
		    				   if ( (info.indexOf("*") > 0) &&  (info.indexOf(fpath) > 0) ) {
		    					    ret = info.substring(0,info.indexOf("*"));
		    					    if ( ret != null && ret.length() > 0 ) {
		    					    	 ret = ret.trim();
		    					    	 break;
		    					    }
		    				   } 
		    			  }
		    			
		    		}
	    		} else {
	    			// Used when not on Windows or when Use_exe is off: an MD5 digest computed
	    			// in-process.
	    			ret = getChecksumValuesForWinAndUnix(fpath);	    		
	    		}		    	
	    		
	    	} catch ( Exception e ) {
	    		e.printStackTrace();
	    	}
	    	if(debugOn){
				System.out.println("["+entity+"] checksum values at end ->"+ret);
			}
	    	return ret;
	    }
	    
		/**
		 * Returns the file's MD5 digest as 32 lowercase hex characters, or "" if opening the file
		 * or creating the digest fails.
		 */
		private String getChecksumValuesForWinAndUnix(String fpath) {
			FileInputStream fis = null;
			String output = "";
			try {

				File file = new File(fpath);
				MessageDigest md = MessageDigest.getInstance("MD5");

				fis = new FileInputStream(file);

				// Create byte array to read data in chunks
				byte[] byteArray = new byte[(int)Math.min(file.length(), 1024*1024*4)];
				int bytesCount = 0;

				// Read file data and update in message digest
				
				if ( debugOn ) {
					  System.out.println("AppChecksum in unix file read start["+fpath+" at ->"+new Date());
				}
				
				try {		
					// Reads in chunks until read returns -1, feeding only the bytes actually read
					// into the digest.
					while ((bytesCount = fis.read(byteArray)) > 0) {
						md.update(byteArray, 0, bytesCount);
						
					};
				} catch ( Exception e ) {
					e.printStackTrace();
				}
				if ( debugOn ) {
					  System.out.println("AppCheccksum in unix file read end ["+fpath+"] at ->"+new Date());
				}

				// Get the hash's bytes
				byte[] bytes = md.digest();

				// This bytes[] has bytes in decimal format. Convert it to hexadecimal format
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < bytes.length; i++) {
					// Adding 0x100 forces three hex digits and substring(1) keeps the last two,
					// which keeps a leading zero: byte 0x0a becomes "10a" and then "0a".
					sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
				}

				// Get complete hash in hex format
				output = sb.toString();
		

			} catch (Exception e) {
				String err = EgInstallInfo.getStackTraceAsString( e );
				logToErrorFile(entity, "Error", err);
			} finally {
				try {
					fis.close();
				}  catch (Exception e) {
					e.printStackTrace();
					String err = EgInstallInfo.getStackTraceAsString( e );
					logToErrorFile(entity, "Error", err);
				}
			}
			if(debugOn){
				System.out.println("["+entity+"] fpath ->"+fpath+" output ->"+output);
			}
			
			return output;
		}	
	
	   public static void main(String args[]) {
		
		// On a fresh instance, a single computeMeasures call only records the baseline, so this
		// run reports no measures.
		AppChecksumTest eg_obj = new AppChecksumTest(args);

		for (int i = 0; i < 1; i++) {
			eg_obj.computeMeasures(new Hashtable());
			try {
				   Thread.sleep(2000);
			} catch ( Exception e ) {}
		}
	 }


}
