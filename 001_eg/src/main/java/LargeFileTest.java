import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Counts, per configured directory, the files at or above a size threshold in megabytes, and keeps
 * their paths and sizes in ddHash for the detail writer.
 */
public class LargeFileTest extends GenericTest {

   private String directories ;
   private boolean isRecursive ;
   private double fileCount ;
   private  static final int measureCount =1 ;
   private static double divFactor = 1024 * 1024 ;     // to get size in mega bytes

   /**  ddHash is a hashtable that maps
	directory names to  a hashtable of file name and size
   */

   public  Hashtable ddHash ;
   public  Hashtable ht_largeFile ;    // hashtable that is used for computing hashtable of file name and size

   public LargeFileTest(String args[]) {
      super(args) ;
      directories = null ;
      isRecursive = false ;
      ht_largeFile = null ;
      fileCount = 0 ;
      ddHash = new Hashtable() ;
      setMeasureCount(measureCount);
      directories = getValueForParam("directories") ;
      String tempValue = getValueForParam("recursive") ;
     if (directories != null)
         directories = directories.trim() ;
     if (tempValue != null)
         tempValue = tempValue.trim() ;
     // Directories set to "none" or left unset leave isRecursive false and skip recursion setup;
     // computeMeasures would then tokenize a null string.
     if (directories != null && !directories.equalsIgnoreCase("none")) {
	   // Without a recursive value, isRecursive stays false; "none" counts as recursive here.
	   if(tempValue != null)
	      if (tempValue.equalsIgnoreCase("yes") ||
		 tempValue.equalsIgnoreCase("none") ||
		 tempValue.equalsIgnoreCase("true") ||
		 tempValue.equalsIgnoreCase("y")
		 )
		isRecursive = true ;
         else
	    isRecursive = false ;
     } else {
	 System.out.println("LargeFileTest : directories not configured..") ;
	 return ;
      }

   }


   /**
      computeMeasures in GenericTest class is overriden.
      The logic to count the number of files larger than a
      configured size is implemented here.
      Input is in the comma separated form directory1@size1,directory2@size2
      where size is in mega bytes
   */

	public void computeMeasures(Hashtable params) {
		// A fresh table each run, so directories dropped from the configuration stop showing file
		// lists.
		ddHash = new Hashtable() ;
               	try {
	    	String s1,s2 ;
			double threshold ;
	   		StringTokenizer strtok = new StringTokenizer(directories,(","));
	    	int noElem = strtok.countTokens();
	   		while (strtok.hasMoreTokens()) {
				// fileCount and ht_largeFile are per directory, and searchFiles adds to both.
				fileCount = 0 ;
				ht_largeFile = new Hashtable() ;
				s1 = strtok.nextToken().trim() ;
				StringTokenizer token = new StringTokenizer(s1,("@"));
				int index = token.countTokens();
                // Entries without exactly one "@" are skipped silently, e.g. "/var/log" or
                // "/a@1@2".
                if(index == 2) {
					s2 = token.nextToken().trim() ;
					// A non-numeric size throws, which ends the whole loop, so later directories
					// get no measure that run.
					threshold = Double.parseDouble(token.nextToken().trim()) ;
					File dir = new File(s2);
                    searchFiles(dir,threshold,isRecursive) ;
                	ArrayList fileCountAl = new ArrayList() ;
			        fileCountAl.add(new Double(fileCount)) ;
					addNewMeasure(s2, fileCountAl);
					// Stored as a clone so the next directory's new table cannot alter this entry.
					ddHash.put(s2,(Hashtable)ht_largeFile.clone()) ;
				}
	  		}
			} catch(Exception e ) {
                       		System.out.println(" Exception in LargeFileTest") ;
			e.printStackTrace();
		}
	}
	private void searchFiles(File dir, double threshold , boolean isRecursive) {
		Object ob ;
		double fileSizeInMb;
		fileSizeInMb = 0.0 ;
		// listFiles gives null for a missing or unreadable directory; that counts as zero files.
		File childFiles[] = dir.listFiles();
		if (childFiles == null || childFiles.length == 0)
			return;
		int len = childFiles.length;
		for (int i = 0; i < len; i++) {
	   		File tempFile = childFiles[i];
	   		if (tempFile.isFile()) {
				double fileLengthInBytes = tempFile.length() ;
				 System.out.println(tempFile.toString() + " " + fileLengthInBytes) ; 
		  		// Example: 3145728 bytes / 1048576 = 3.0 MB, which meets a threshold of 3.
		  		fileSizeInMb  = fileLengthInBytes/divFactor ;
				// Inclusive comparison: a file exactly at the threshold is counted.
				if (fileSizeInMb >= threshold) {
		     			fileCount = fileCount + 1 ;
		     			String fileName = tempFile.getAbsolutePath();
						ht_largeFile.put(fileName,String.valueOf(fileSizeInMb)) ;
		 		} 
	   		} else if (tempFile.isDirectory()) {
				if (isRecursive) {
					searchFiles(tempFile,threshold,isRecursive) ;
				}// end of recursive 
	  		}
		}// end of for
   } // end of searchFiles

	public void freeTest() {
   		ht_largeFile = new Hashtable() ;
		ddHash = new Hashtable() ;
	}


   public static void main(String args[]) {
   	} // end of main

} // end of class
