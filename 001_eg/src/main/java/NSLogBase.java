import com.egurkha.util.LogFileReader;
import com.eg.EgInstallInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;

/**
 * Tails log files for a test across runs by keeping per-file timestamp, size and last chosen file
 * in static tables keyed by reportingName plus "^" plus path, so every instance of the same
 * reportingName shares the same read position.
 */
public class NSLogBase extends GenericTest{
	
	static Hashtable holdTimeStamp = new Hashtable();

	static Hashtable holdFileSize = new Hashtable();
	
	public static Hashtable dirFileMap = new Hashtable();
	
	public static Hashtable htIsFirstTime = new Hashtable();

	private boolean isFirstTime = true;

	private boolean overwrittenFile = false;
	
	private boolean errorOccured = false;
	
	public static Hashtable holdUpdatedLines = new Hashtable();
	
	/**
	 * One lock object shared by all instances; it only guards creation of the per-reportingName
	 * entries in htIsFirstTime and syncHash.
	 */
	private static String syncFlag = new String("NSL");// sync each instance of test class 
	private String syncFlag1 = ""; // sync instances of parent class
	
	/**
	 * Maps each reportingName to one String instance, so that every instance reporting under that
	 * name locks the same object in collectValues.
	 */
	private static Hashtable syncHash = new Hashtable();

	boolean debug = false;
	
	private static Hashtable htLastTime=new Hashtable();
	
	public NSLogBase(String[] args){
		super(args);
		// maintain dummy string sync flag at parent class level
		
		synchronized (syncFlag){
			if(htIsFirstTime.get(reportingName) == null){
				htIsFirstTime.put(reportingName,new Boolean(true));
								
				// A new String is stored here so that the lock is a distinct object for each
				// reportingName and not one shared with other code.
				syncHash.put(reportingName,new String(reportingName));
			}//end if
			syncFlag1 = (String) syncHash.get(reportingName);
		}//end sync block
		
		if(debug){
			System.out.println("" + reportingName + " isFirstTime " + isFirstTime +" for "+entity+ "@ " +new Date());
		}
	}//end constructor
	
	public boolean toGetLatestLogs(String dirPath, String searchString, int searchStringIndex){
		boolean testRan = false;
		testRan = performTestFor(dirPath,searchString,searchStringIndex);
		
		// The first run for a reportingName only records positions; the file-switch handling in
		// performTestFor is skipped until this flag turns false.
		htIsFirstTime.put(reportingName,new Boolean(false));
		return testRan;
	}
	
	/**
	 * Returns null when nothing has been stored for the name. The list is the shared one held in
	 * holdUpdatedLines, not a copy.
	 */
	public ArrayList getNewUpdatedLines(String reportingName){
		ArrayList updatedList = new ArrayList();
		if(holdUpdatedLines != null){
			if(holdUpdatedLines.containsKey(reportingName)){
				updatedList = (ArrayList)holdUpdatedLines.get(reportingName);
			}//end if
			else{
				return null;
			}
		}//end if
		else{	
			return null;
		}//end else
		return updatedList;
	}//end method getNewUpdatedLines
	
	/**
	 * Accepts either a directory, where the most recently modified entry is tailed, or a single
	 * file path. Returns false when the path is missing or nothing was read.
	 */
	private boolean performTestFor(String queriedDirPath,String searchString,int searchStringIndex){
		boolean fileRead = false;
		boolean currTest = false;
		boolean isDir = false;
		String origQdPath = queriedDirPath;
		
		String alertFileName = "";
		
		File alertDir = new File(queriedDirPath);
		if(!alertDir.exists()){
			dirFileMap.remove(""+reportingName+"^"+origQdPath);
			return false;
		}//end if
		if(alertDir.isDirectory()){ 
			isDir = true;
			// The trailing separator is trimmed so that the joins below with "/" do not produce a
			// double separator.
			if(queriedDirPath.endsWith("\\") || queriedDirPath.endsWith("/")){
				queriedDirPath = queriedDirPath.substring(0,queriedDirPath.length() -1);
			}//end if
		}//end if
		else{
			String temp_queriedDirPath = queriedDirPath;
			int idxSlash = temp_queriedDirPath.lastIndexOf('/');
			if(idxSlash < 0){
			    idxSlash=temp_queriedDirPath.lastIndexOf("\\");				    
			}//end if
			// A bare file name with no separator leaves queriedDirPath as the whole name, and
			// idxSlash of -1 makes alertFileName the full string.
			if(idxSlash > 0){
				queriedDirPath = temp_queriedDirPath.substring(0,idxSlash);		
			}
			alertFileName = temp_queriedDirPath.substring(idxSlash+1);
		}//end else
		
		try{
			long recentUpdatedTime = 0;			
			long fileSize = 0;
			boolean readSuccessfull = false;
			File matchedFile = null;
			File loadedFile = null;
			ArrayList prevFileLines = null;
			String fileList[] = null;
			String currFileName = null;
			
			isFirstTime = ((Boolean)htIsFirstTime.get(reportingName)).booleanValue(); 
			if(isDir){
				fileList = alertDir.list();
				if(fileList == null){
					dirFileMap.remove(""+reportingName+"^"+origQdPath);
					return false;
				}//end fileList null
				boolean masterFileFound = false;
				for(int i = 0; i < fileList.length; i++){
					String fullFileName = queriedDirPath+"/"+fileList[i];
					loadedFile = new File(fullFileName);

					long tempRecentUpdatedTime = loadedFile.lastModified();
					// This is set for any entry, subdirectories included, so it stays false only
					// when the directory is empty.
					masterFileFound = true;
					//check to get the recent file on the basis of time stamp 					
					if(tempRecentUpdatedTime > recentUpdatedTime){
						recentUpdatedTime = tempRecentUpdatedTime;
						fileSize = loadedFile.length(); //pick up the size 
						currFileName = fullFileName;
					}//end if
				}//end for
				if(!masterFileFound){
					dirFileMap.remove(""+reportingName+"^"+origQdPath);
					return false; // if no log file found in specified directory
				}//end if
				String prevFileName = (String)dirFileMap.get(""+reportingName+"^"+origQdPath);
				// The newest file is recorded before comparing, so the previous value is the file
				// chosen on the last run.
				dirFileMap.put(""+reportingName+"^"+origQdPath,currFileName);
				
				// When the newest file changed since the last run, the new file's position is
				// reset to 0 so it is read from its start, and whatever was left in the old file
				// is read before the old file's keys are dropped.
				if(!isFirstTime){
					if((prevFileName == null && 
							currFileName != prevFileName)
						 || (prevFileName != null && 
							 currFileName == null)
						|| (prevFileName != null && 
								!prevFileName.equalsIgnoreCase(currFileName))){
						if(currFileName != null){ // to hold the new files values 					
							File temp_loadedFile = new File(currFileName);
							if(temp_loadedFile.exists()){ 
								String newFileName = "";
								if(!queriedDirPath.endsWith("/")){
									newFileName = queriedDirPath+"/"+temp_loadedFile.getName();}
								else{
									newFileName = queriedDirPath+temp_loadedFile.getName();
								}
								// The key is built the same way readAlertFile builds it, so the
								// zero entries are found as the stored position.
								holdTimeStamp.put(""+reportingName+"^"+newFileName, new Long(0));
								holdFileSize.put(""+reportingName+"^"+newFileName, new Long(0));
							}//end if temp_loadedFile
						}// end if : to hold the new files values
						matchedFile = null;
	
						if(prevFileName != null){
							// this code is intended to read the remained logs in the previous recently file
							matchedFile = new File(prevFileName);
							if(matchedFile.exists()){
								if(!overwrittenFile){ 
									// read the previous file only if any overwriting not occured for the previous file
									readSuccessfull = readAlertFile(matchedFile.lastModified(),matchedFile.length(),queriedDirPath,matchedFile.getName(),"none", searchString, searchStringIndex);
									if(readSuccessfull){
										prevFileLines = (ArrayList)holdUpdatedLines.get(""+reportingName);
									}
								}//end if
							}//end if
							// This key assumes a "/" separator, which matches the form
							// readAlertFile used after trimming.
							String removeKey = ""+reportingName+"^"+queriedDirPath+"/"+matchedFile.getName();
							holdTimeStamp.remove(removeKey);
							holdFileSize.remove(removeKey);
							matchedFile = null;
						}// end if : to read the last log lines						
					}//end if 
				}//end if isFirstTme
				if(currFileName != null){
					loadedFile = new File(currFileName);
					if(loadedFile.exists()){
						// When the old file was read above, its lines are kept ahead of the new
						// file's lines in holdUpdatedLines below.
						readSuccessfull = readAlertFile(recentUpdatedTime,fileSize,queriedDirPath,loadedFile.getName(),"none", searchString, searchStringIndex);
					}//end if 
				}
				if(prevFileLines != null){
					ArrayList currLines = (ArrayList)holdUpdatedLines.get(""+reportingName);
					if(currLines != null && currLines != prevFileLines){
						prevFileLines.addAll(currLines);
					}
					holdUpdatedLines.put(""+reportingName,prevFileLines);
					readSuccessfull = true;
				}
				fileRead = readSuccessfull;
			}//end if
			else{
				currFileName = ""+queriedDirPath;
				recentUpdatedTime = alertDir.lastModified(); //no need to check it is the required file as it is the direct file given as input
				fileSize =  alertDir.length() ; //pick up the size of alert file

				fileRead = readAlertFile(recentUpdatedTime,fileSize,queriedDirPath,alertFileName,"none", searchString, searchStringIndex);
			}//end else
			currTest = fileRead;
		}//end try
		catch(Exception ex){
			ex.printStackTrace();
			errorMsg = errorMsg + "Exception " + ex.toString() + " in NSLogBase";			
			currTest = false;
		}
		return currTest;
	}//end method performTestFor
	
	/**
	 * Reads the lines added since the stored size and keeps the text after searchString in
	 * holdUpdatedLines. Returns false when there is no growth, the file cannot be opened, or the
	 * file is older than last time.
	 */
	private boolean readAlertFile(long updatedTime,long currFileSize,String fileDirPath,String fileName, String startMarker, String searchString, int searchStringIndex){
		 ArrayList logLinesFromOldFiles = null;
		 String fileLoc = "";
		 //*************************************read alert file****************************************
		if(fileName != null && fileName.length() > 0){
			if(!fileDirPath.endsWith("/")){
				fileLoc  = fileDirPath+"/"+fileName;
			}
			else{
				fileLoc  = fileDirPath+fileName;
			}
		}else{
			fileLoc = fileDirPath;
		}//end else
		String keyString = "" + reportingName + "^" + fileLoc;
		 new ArrayList();
		 // get from hold file sizes     
		 Long tstamp = (Long)holdTimeStamp.get(keyString);
	     Long fileSize = (Long)holdFileSize.get(keyString);	      
	        
	     long lastTimeStamp = 0;
	     long lastLocFileSize = 0;
	        
	     // On the first sight of a key the current time and size become the baseline, so nothing
	     // is reported until the file grows on a later run.
	     if(tstamp != null && fileSize != null){
	      	lastTimeStamp = tstamp.longValue();
	       	lastLocFileSize = fileSize.longValue();
	     }//end if
	     else{		        	
	      	lastTimeStamp = updatedTime;
	     	lastLocFileSize = currFileSize;
	       	holdTimeStamp.put(keyString,new Long(lastTimeStamp));
	     	holdFileSize.put(keyString,new Long(lastLocFileSize));
	    }//end else 
	     
	     // The stored position is moved forward before the read, so a failed read below does not
	     // retry the same bytes.
	     holdTimeStamp.put(keyString, new Long(updatedTime)); 
	     holdFileSize.put(keyString,new Long(currFileSize));

	  	  errorOccured = false;	 		 
		  
		  errorOccured = checkFileAccess(fileLoc);			 	
		  if(errorOccured)return false;
		  if(updatedTime < lastTimeStamp){
				// file has been overwritten.
				return false; // no data collected;
			}//end if updatedTime
			else if(updatedTime == lastTimeStamp){
				if(overwrittenFile){
					return false;
				}//end if
			}
			if(overwrittenFile) lastLocFileSize = 0;
			else{
				// With an unchanged size the stale lines are dropped, so getNewUpdatedLines
				// returns null and the caller counts nothing new.
				if(currFileSize == lastLocFileSize){					
					holdUpdatedLines.remove(""+reportingName);
					return false; // no data collected if file has not been modfied or overwritten
				}//end if 
				else if(currFileSize < lastLocFileSize){
					// the file has been overwritten so read from start of file
					// read from previous hour logs also
					File fileDir = new File(fileDirPath);
					ArrayList alTimeStamp = new ArrayList();
					Hashtable tempHTMapping = new Hashtable();
					if(fileDir.isDirectory()){
						File[] list = fileDir.listFiles();
							for(int i = 0;i < list.length;i++){
								long timeStamp = list[i].lastModified();
								String name = list[i].getName();
								tempHTMapping.put(new Long(timeStamp),new String(name));
								alTimeStamp.add(new Long(timeStamp));	
							}//end for for processing map of lines in current hour log
							
						Collections.sort(alTimeStamp);
						Collections.reverse(alTimeStamp);
						Long stamp = new Long(0);
						// With fewer than two entries the stamp 0 is looked up; it maps to no
						// name, so earlierFile ends in "null" and the read failure is only
						// printed.
						if(alTimeStamp.size() >= 2){
							stamp = (Long)alTimeStamp.get(1);
						}//end if						
						String earlierHour = (String)tempHTMapping.get(stamp);
						String earlierFile = fileDirPath+"/"+earlierHour;
						
						try{
						logLinesFromOldFiles = new LogFileReader(earlierFile,lastLocFileSize,startMarker).readAllLines();
						}catch(Exception ex){
							ex.printStackTrace();
							}//end catch
						}//end if
					if(fileName == null || fileName.length() == 0){
					Long key = (Long)alTimeStamp.get(0);
					String newfileName = (String)tempHTMapping.get(key);
					fileLoc  = fileDirPath+"/"+newfileName;
					}//end if fileName
					lastLocFileSize = 0;
					}//end else if currFileSize
			}					
	    // read the file and store contents in file Loc String list ...

		 try{
			 ArrayList fileContent = new LogFileReader(fileLoc,lastLocFileSize,startMarker).readAllLines();
			 if(logLinesFromOldFiles != null && logLinesFromOldFiles.size() >0){
				// The old file's tail is appended after the new file's lines, so the list is not
				// in chronological order.
				fileContent.addAll(logLinesFromOldFiles);
		 	}//end if
		 	ArrayList newLines = new ArrayList(); 
		 	boolean isSearchStringFound = false;
		 	if(fileContent != null  && fileContent.size() > 0){
		 		for(int lineNdx = 0; lineNdx < fileContent.size();lineNdx++){
		 			int width = -1;
		 		   String currLine = (String)fileContent.get(lineNdx);
		 		   // An index of 0 searches from the start. A negative index is treated by indexOf
		 		   // like 0.
		 		   if(searchStringIndex != 0){
		 			   // if search string index > 0 then search from ith index
		 			   width = currLine.indexOf(searchString, searchStringIndex);
		 		   }else{
		 			   // search from beginning
		 			   width = currLine.indexOf(searchString);
		 		   }
		 		   // A match at position 0 is ignored. A line has to carry some prefix before
		 		   // searchString for its text to be kept.
		 		   if(width > 0){
		 			   // keep the text following the search string
		 			   newLines.add(currLine.substring(width + searchString.length()).trim());
		 			   isSearchStringFound = true;
		 		   }//end if
		 		}//end for
		 	}//end if
	 		holdUpdatedLines.put(""+reportingName,newLines);	
		 	if(!isSearchStringFound){
		 		logToErrorFile("Warn : ","[NSLogBase]"," Given search string \""+searchString+"\" not found in \""+fileDirPath+"\" file");
		 	}
		 	if(debug){
		 		System.out.println(""+reportingName+"- NSLogBase holdUpdatedLines ="+holdUpdatedLines);
		 	}//end if
		 }catch(Exception ex){
		 		ex.printStackTrace();
		 		
		 		return false;
			 }//end catch		 
		 return true;
	 }//end readAlertFile
	
	/**
	 * Returns true when the file could NOT be opened or read. Note the inverted sense: callers
	 * treat true as an error.
	 */
	public boolean checkFileAccess(String file) { 
		 String temp = replace(file,"\\","/");
		 BufferedReader buff = null;
		 String str = "";
	     try{
	        buff = new BufferedReader(new FileReader(temp));
	        // reading the first line is enough to verify access
	        if ((str = buff.readLine()) != null){ 
	         }
	       
	       	buff.close();
	     	buff = null ;
				str = null;
			}//end try
	 		catch(IOException ioex){
	 			logToErrorFile("Error : ","[NSLogBase]"," exception occured while reading a file:"+ioex.toString());
	 			return true;
	 		}//end catch IOException
	 		catch(Exception ex){
	 			ex.printStackTrace();			
	 			return true;
			}//end catch Excepion
	 		finally{
	 			try{
	 				if(buff != null){
	 					buff.close();
						buff = null;
					}//end if
	 			}//end try
	 			catch(IOException ioex){
	 				ioex.printStackTrace();
	 			}//end catch method
	 			}//end finally
	 			return false;
		 }//end method checkFileAccess 

	/**
	 * Runs the read at most once per measurePeriod for each reportingName, under that name's
	 * shared lock. It returns true when the period has not yet elapsed.
	 */
	public boolean collectValues(String dirPath,String searchString,int searchWidth){
		boolean res = true;

		long prevTime = 0;
		
		synchronized (syncFlag1) {

		try {
			Long timeElapsed = (Long) htLastTime.get(reportingName);
			if (timeElapsed != null)
				prevTime = timeElapsed.longValue();

			long currTime = System.currentTimeMillis(); // in milliseconds 
			long diff = currTime - prevTime;

			if (debug) {
				System.out.println(reportingName + " [NSLogBase] " + entity
						+ "\tdiff =" + diff + "\tmeasurePeriod="
						+ 0.9 * measurePeriod + new Date());
			}

			if (diff >= measurePeriod) {
				
				if (debug) {
					System.out.println(reportingName + " [NSLogBase] "
							+ entity + "\tcalling toGetLatestLogs @"
							+ new Date());
				}

				// Backslashes become "/" so that the separator checks and joins in performTestFor
				// work on Windows paths.
				dirPath = replace(dirPath,"\\","/");
				res = toGetLatestLogs(dirPath,searchString,searchWidth);
				// get the latest logs for the instance and set the first time flag
				
				htLastTime.put(reportingName, new Long(currTime));
			}
		} catch (Exception ex) {
			logToErrorFile("ERROR", "NSLogBase", EgInstallInfo.getStackTraceAsString(ex));
		}
		}
		return res;
	}

	private String getHostString() {
		String hostString = "";
		try {
			hostString = InetAddress.getByName(targetHost).getHostName();
			int dot = hostString.indexOf(".");
			if (dot > -1)
				hostString = hostString.substring(0, dot);

		} catch (Exception e) {
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, stackTrace);
		}
		return hostString;
	}

	private String getIpString() {
		String ipString = "";
		try {
			byte[] ip = InetAddress.getByName(targetHost).getAddress();
			for (int i = 0; i < ip.length; i++) {
				if (i > 0)
					ipString += ".";
				ipString += ip[i] & 0xff;
			}
		} catch (Exception e) {
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, stackTrace);
		}
		return ipString;
	}

	
	/**
	 * Replaces every occurrence of oldstr. An empty oldstr would loop forever because indexOf("")
	 * is always 0.
	 */
	private String replace(String original, String oldstr,String newstr){

		StringBuffer retStr = new StringBuffer();
		String newString = "";
		String tail = original;
		while(tail.indexOf(oldstr) > -1){
			String head = tail.substring(0,tail.indexOf(oldstr));
			newString = head + newstr;
			retStr.append(newString);
			tail = tail.substring(tail.indexOf(oldstr)+oldstr.length(),tail.length());
		}//end while
		if(tail.length()>0){
			retStr.append(tail);
		}//end if
		return retStr.toString();
	}//end method replace
	

}//end class NSLogBase
