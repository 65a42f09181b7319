import java.util.Enumeration;
import java.util.Hashtable;

/* Writes the files found by LargeFileTest for a directory, one line
   per file with its size, and uploads the result.
*/

public class  LargeFileTest_DD extends  EgTest_DD {

  boolean uploadStatus = false ;

   /**
    * Writes each large file of one directory as "path<separator>size" and uploads the lines.
    */
   public LargeFileTest_DD(String testName) {
	      super(testName) ;
   }

    	public void No_of_largefiles_dd( String methodName, String measureName, String targetHost,
                String reportingName, String portNo, String siteName, String info,
                    String msmtHost,String msmtTime, String state,EgTest egObj
             )
	{
        Hashtable ddHash = ( (LargeFileTest)egObj).ddHash ;
        String directory = info ;
        // A leading "+" on the knowledge tag is dropped so it matches the directory key that
        // LargeFileTest stored.
        if (directory.startsWith("+"))
			directory  = directory.substring(1) ;
        Hashtable dirHash = (Hashtable)ddHash.get(directory) ;
        // No entry means the directory was not scanned or its entry was malformed, so nothing is
        // written or uploaded.
        if (dirHash == null)
			return ;

      Enumeration keyEnum = dirHash.keys() ;
  	  while(keyEnum.hasMoreElements()) {
	      String name =  (String)keyEnum.nextElement();
          String size =  (String)dirHash.get(name);
          addLine(name + this.fieldSep + size) ;
 	   	} // end of loop to get values from Iterator

     	try {
    		uploadStatus = uploadResults(methodName,measureName, reportingName,
                                    portNo , siteName, info,
                                   msmtHost, msmtTime, state) ;
    	} // end of try
    	catch(Exception e) {
       		logToErrorFile("Error", "Exception while uploading - LargeFileTest DD ") ;
    	}

    } // end of   No_of_largefiles_dd

} // end of class
