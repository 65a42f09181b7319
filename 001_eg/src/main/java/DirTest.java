/*
 * Counts files, subdirectories, changed files and total size for each configured directory and
 * reports them as one measure per directory, with the size in megabytes. Each run compares file
 * modification times with the time the same directory's previous scan ended, kept in prevInfoTab.
 * The scan runs either through DirTestHelper's NIO walk, when use_new_api is true or yes and the
 * Java version check passes, or through checkDirectory over java.io.File; both fill the shared
 * tot* counters. Changed files collect in ModFilesArray and are stored per directory in
 * ModFileTable, where DirTest_DD reads them as pairs.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The directory checking test
 */ 
public class DirTest extends GenericTest {
	//This value is a factor for converting bytes to Megabytes
	static double BtoMB=1.048576E06;
	
	/**
	 * Running totals for the directory being scanned; they are reset before each directory and
	 * filled by checkDirectory or from the helper's result.
	 */
	long totFiles=0L;	
	long totDirs=0L;	
	long totChanged=0L;	
	long totSize=0L;	
	/**
	 * Maps each directory to the time its last scan ended, as a Long.
	 */
	Hashtable prevInfoTab=new Hashtable();
	public String[] dirs=null;
	boolean checkRecursive=false;
     /**
      * Holds changed files as consecutive pairs: name first, then location.
      */
     public ArrayList ModFilesArray = null;
     public Hashtable ModFileTable = null;
     private boolean isJRE17 = false;
     private boolean using_new_api = false;
	
	/**
	 * The constructor
	 */
	public DirTest(String[] argArray) {
		super(argArray);

		ModFilesArray = new ArrayList();
		ModFileTable = new Hashtable();

		setMeasureCount(4);

		String using_new_api_str = getValueForParam("use_new_api");



		if (using_new_api_str != null) {
			
			String tmp = using_new_api_str.trim();

			if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes")) {
				using_new_api = true;
			} else {
				using_new_api = false;
			}
        } else {
			using_new_api = false;
		}

		//Check java version
		String javaVersion = System.getProperty("java.version");
		// This is a plain string comparison: "1.8.0", "11" and "1.7.0_80" compare above "1.7" and
		// set the flag, while "1.6.0" does not.
		if (javaVersion.compareTo("1.7") > 0) {
			isJRE17 = true;
		} else {
		    isJRE17 = false;
		}
	}
	public void freeTest() {
		ModFilesArray = new ArrayList();
		ModFileTable = new Hashtable();

	}
	
	
	/**
	 * Computes the measures for each configured directory
	 */
	public void computeMeasures(Hashtable params) {
	    ModFilesArray = new ArrayList();  
          ModFileTable = new Hashtable();   
          
          try {
			// The directory list and the recursion flag are read from params only once and then
			// reused on later runs.
			if( (dirs==null) || (dirs.length==0)) {
				String configuredDirs=(String)params.get("targetDirs");
				if( (configuredDirs==null) || configuredDirs.equals("") ){
					return;
				}
					
				StringTokenizer st=new StringTokenizer(configuredDirs,argsSeparator);
				dirs=new String[st.countTokens()];
				if(dirs.length==0)
					return;
				for(int i=0;i<dirs.length;i++) {
					dirs[i]=st.nextToken();
				}
				
				//The recursive checking flag
				String tmp=(String)params.get("recursive");
				// Recursion is on unless the parameter is given and is not "true"; it is never
				// switched back off.
				if( (tmp==null) || tmp.equalsIgnoreCase("true") )
					checkRecursive=true;
			}	

			// The previous times are copied and the table rebuilt, so it only holds directories
			// handled in this run.
			Hashtable prevTimeHash=(Hashtable)prevInfoTab.clone();
			prevInfoTab=new Hashtable();

			for( int j=0; j<dirs.length; j++) {
				totFiles=totDirs=totChanged=totSize=0L;
				long prevTime=0L;
				if( prevTimeHash.containsKey(dirs[j]) ) {
					Long l=(Long)prevTimeHash.get(dirs[j]);
					prevTime=l.longValue();
				}else {
					// On the first scan of a directory the reference time is now, so almost no
					// file counts as changed.
					prevTime=System.currentTimeMillis();	
				}

                         System.out.println("[DirTest] useNewApi = " + using_new_api + " isJRE17 =" + isJRE17);
				if (using_new_api && isJRE17) {

					DirTestHelper dHelper = new DirTestHelper();

					   System.out.println("[DirTest] calculation for " + dirs[j] +" starts : " +  new Date());

					ArrayList result = dHelper.getDirectoryDetails(dirs[j],  checkRecursive, prevTime);
					   System.out.println("[DirTest] calculation for " + dirs[j] +" ends : " +  new Date());

					if (result != null ) {
				if (result.size() >= 5) {
						totSize = ((Long)result.get(0)).longValue();
						totFiles = ((Long)result.get(1)).longValue();
						totDirs = ((Long)result.get(2)).longValue();
						// the helper also counts the root folder
						if (checkRecursive ) {
							totDirs -= 1;
						}
						totChanged = ((Long)result.get(3)).longValue();
						// The fifth entry lists changed file paths separated by "@#@"; each path
						// is split at its last slash into file name and parent directory.
						String temp = (String) result.get(4);
						if ((temp != null) ||temp.length() > 0){
						StringTokenizer st1 = new StringTokenizer(temp, "@#@");
     				     while(st1.hasMoreTokens()) {
				     String tok = st1.nextToken();
						int pos = tok.lastIndexOf("/");
						if (pos != -1) {
							String fileNm = (tok.substring(pos+1));
							if (fileNm == null || fileNm.trim().length() == 0) {
								continue;
							}
							ModFilesArray.add(fileNm);
							String dirNm = tok.substring(0,pos);
							ModFilesArray.add(dirNm);
						} else { // may be  in   \   format
						// Paths using backslashes are split the same way; a token with neither
						// separator is skipped.
						pos = tok.lastIndexOf("\\");
						if (pos != -1) {
							String fileNm = (tok.substring(pos+1));
							if (fileNm == null || fileNm.trim().length() == 0) {
								continue;
							}
							ModFilesArray.add(fileNm);
							String dirNm = tok.substring(0,pos);
							ModFilesArray.add(dirNm);
						}
						}
					 
				     }
						  	}
						
						}
					}

				} else {
					
					checkDirectory(new File(dirs[j]),checkRecursive,prevTime);
				}

				long curTime=System.currentTimeMillis();

				// The end time of this scan becomes the reference time for the next one.
				prevInfoTab.put(dirs[j],new Long(curTime));
				
				//The tag is the directory name
				String tag=dirs[j];
				ArrayList arr=new ArrayList();
				arr.add(new Double(totFiles));
	           		arr.add(new Double(totDirs ));
				arr.add(new Double(totChanged));
				
				//Convert the size from Bytes to Megabytes
				arr.add(new Double(totSize/BtoMB));
                addNewMeasure(tag,arr);
				// A directory with no changed files gets no ModFileTable entry, so its detail
				// lookup finds nothing.
				if (ModFilesArray != null && ModFilesArray.size() > 0) {
                	ModFileTable.put(dirs[j],ModFilesArray);
				}
				// A fresh list per directory keeps the pairs stored above from mixing with the
				// next directory's.
				ModFilesArray = new ArrayList();  

			}//for
				
		}catch(Exception e) {
			// Any exception abandons the directories not yet processed; those already added stay
			// reported.
			String msg=EgInstallInfo.getStackTraceAsString(e);	
			logToErrorFile("Error",entity,msg);	
		}
		
	}
	
	
	/**
	 * Adds to the shared totals rather than returning them, and an unreadable or empty directory
	 * contributes nothing. Anything that is not a regular file counts as a directory, and in
	 * recursive mode directories at every level are counted. A changed file adds its name and full
	 * path to ModFilesArray.
	 */
	private void checkDirectory(File dir,boolean recursive,long prevTime) {
		File[] files=dir.listFiles();
		if( (files==null) || (files.length==0) )
			return;

		for( File f: Arrays.asList(files)){
			if(f.isFile()) {
				totSize+=f.length();
				totFiles++;
				if( f.lastModified()> prevTime ) {
					String name=f.getName();
					ModFilesArray.add(name);
					String path = f.getPath();
					ModFilesArray.add(path);
					totChanged++;
				}
			}else {
				totDirs++;
				if(recursive)
					checkDirectory(f,recursive,prevTime);
			}
		}
		
	}
		
}
