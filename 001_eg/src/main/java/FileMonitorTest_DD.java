/*
 * Produces detail lines for the file-count measure. For one measurement it takes the
 * FileMonitorTest instance that ran, looks up that key's parallel lists of path, last-modified
 * text and age, adds one line per file joined by fieldSep, and uploads the result through the base
 * class. Entry i of each list must describe the same file, which holds because computeMeasures
 * fills them together.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/*
 *                                              Discovery of Files
 *
 * Monitors
 *
 *  Number of files in a given path.
 *  Age of the Files
 *  Time of last modification of the files.
 */

public class FileMonitorTest_DD extends EgTest_DD{

     boolean uploadStatus=false;

    private FileMonitorTest disc = null;


    public FileMonitorTest_DD(String testName) {

        super(testName);

    }

    /**
     * egTest must be a FileMonitorTest or the cast fails and only an error is logged.
     */
    public void Num_Of_Files_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest) {

        try {

            FileMonitorTest  disc = (FileMonitorTest)egTest;

            // The first character of info is dropped to get the info key used in the detail
            // tables.
            String objName = info.substring(1,info.length());

            Hashtable ddFileName=disc.ddFileName;
            Hashtable ddLastmod= disc.ddLastmod;
            Hashtable ddAge= disc.ddAge;


            ArrayList fileNameList=null;
            ArrayList lastModList=null;
            ArrayList ageList=null;


            String filePth = "";
            String lastMod = "";
            String ageVal = "";

            if((ddFileName!=null) && (ddLastmod!=null) && (ddAge!=null)){

               try{

                     // The stripped key must equal the uppercased key used by computeMeasures;
                     // otherwise all three lookups give null.
                     fileNameList=(ArrayList)ddFileName.get(objName);

                     lastModList=(ArrayList)ddLastmod.get(objName);

                     ageList=(ArrayList)ddAge.get(objName);
               }

               catch (Exception e){
               	logToErrorFile("FileMonitorTest_DD.Num_Of_Files_dd() ", e.toString());
               }

           }


	       // A key with no matching files has no lists, so no lines are added, but the upload
	       // below still runs.
	       if((fileNameList!=null )&&( lastModList!=null) && (ageList!=null)){

	         for(int i=0; i<fileNameList.size();i++){


	             filePth = (String) fileNameList.get(i);

	             lastMod= (String) lastModList.get(i);

	             ageVal = (String) ageList.get(i);


                 // One line per file: full path, last-modified text, age in minutes.
                 addLine(filePth +fieldSep+lastMod +fieldSep+ageVal);
	             }

	       }

           uploadStatus=uploadResults(methodName, measureName, reportingName, portNo, siteName,info, msmtHost,msmtTime,state);

            if (uploadStatus){
                return;
            }

            }
        catch (Exception e) {

           logToErrorFile("FileMonitorTest_DD.Num_Of_Files_dd()", "Error-->"+e.toString());
        }
       }
    }
