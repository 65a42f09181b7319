import java.util.ArrayList;

public class DirTest_DD extends EgTest_DD {

  boolean uploadStatus = false;

  /**
   * 	Constructor initializes the entity name that we get from the command line
   */
	public DirTest_DD(String entity) {
   		super(entity);
	}


    /**
     * This method uploads the list of modified files collected for a directory.
     * Uploading of data is handled by the EgTest_DD class.
     */
    public void Modified_files_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest m) {


		//This test class is the test class which was passed in. It will be of the same type as the
		//test object which was used by the data manager to collect the data
		DirTest test=(DirTest)m;

        String dummy = info;

		// A leading "+" on the process name is stripped before the table lookup.
		if( info.startsWith( "+") )
		   dummy = info.substring( 1, info.length() );


		clear();

		// The key must equal the directory string that DirTest stored in ModFileTable.
		ArrayList tabAl = (ArrayList)test.ModFileTable.get(dummy);

		if( tabAl == null )
		  return;

		int temp = tabAl.size();
		if( temp == 0 )
		  return;

		// entries are stored as pairs of file name and directory
		for(int i=0; i<temp; i+=2 ){
            String fName = (String)tabAl.get(i);
            String fDir = (String)tabAl.get(i+1);
		    addLine(fName+ fieldSep +fDir );
		}

		try {
	    	// The lines added above are sent in one upload. A failure is only logged.
	    	uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
    		if(uploadStatus)
     			return;
		}catch(Exception ex2){
		   logToErrorFile("Error","Exception while uploading");
		}

	}
}
