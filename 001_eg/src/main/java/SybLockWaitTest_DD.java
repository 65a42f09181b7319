/*
 * Builds the detailed-diagnosis rows for one lock type from the test object's ddHash, which maps
 * each lock type to its "~!~"-joined query rows. The caller passes the measured test as obj_test
 * and the lock type in info. Each matching row is split, null markers are replaced, and the fields
 * are rejoined with fieldSep and passed to addLine. Upload then follows whether or not parsing
 * succeeded.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SybLockWaitTest_DD extends EgTest_DD{
		boolean uploadStatus = false;
	    /**
	     * Set from obj_test on every call, so it always refers to the test passed in most
	     * recently.
	     */
	    private SybLockWaitTest obj = null;

        //constructor
        public SybLockWaitTest_DD(String testName){
                super(testName);
        }


  public void No_of_locks_dd(String methodName,
      String measureName,
      String targetHost,
      String reportingName,
      String portNo,
      String siteName,
      String info,
      String msmtHost,
      String msmtTime,
      String state,
      EgTest obj_test){

    try{
	    	obj = (SybLockWaitTest) obj_test;
	    	Hashtable  ddHash = obj.ddHash;
			int htSize = ddHash.size();

			String    spid = "";
			String    kpid    = "";
			String    uname   = "";
			String    dbid     = "";
			String    dbname = "";
			String    lockid   = "";
			String    objectid    = "";
			String    objectname   = "";
			String    lockstate    = "";
			String    locktype = "";
			String    locklevel   = "";
			String    waittime          = "";
			String    pagenumber     = "";
			String    rownumber= "";
			String  line     = null;

		   if (ddHash != null && htSize >0){
			   String newText = new String(info);

			   //remove + char from key
			   if (newText.startsWith("+"))
					newText = newText.substring(1,newText.length());

			   ArrayList detList = (ArrayList) ddHash.get(newText);
			   int aLSize = 0;

			   if (detList != null)aLSize = detList.size();

			   for (int j=0;j<aLSize;j++){
					String element = (String) detList.get(j);
					// StringTokenizer treats the characters of "~!~" as separate delimiters and
					// skips empty tokens.
					StringTokenizer st = new StringTokenizer(element,"~!~");

					int cnt = 0;
					if (st != null)cnt = st.countTokens();
					// Only rows that split into exactly the 14 query columns are used; other rows
					// are skipped without notice.
					if (cnt == 14){

					spid = st.nextToken();
					kpid    = st.nextToken();
					uname   = st.nextToken();
					dbid     = st.nextToken();
					dbname = st.nextToken();
					lockid   = st.nextToken();
					objectid    = st.nextToken();
					objectname   = st.nextToken();
					lockstate    = st.nextToken();
					locktype = st.nextToken();
					locklevel   = st.nextToken();
					waittime          = st.nextToken();
					pagenumber     = st.nextToken();
					rownumber= st.nextToken();

					// A SQL NULL reaches here as the text "null" or "(NULL)", because the row was
					// built by string concatenation.
					if (uname=="(NULL)" || uname.equalsIgnoreCase("(NULL)") || uname.equalsIgnoreCase("null"))
						uname="_";

					if (waittime=="(NULL)" || waittime.equalsIgnoreCase("(NULL)") || waittime.equalsIgnoreCase("null"))
						waittime="-";
					if (pagenumber=="(NULL)" || pagenumber.equalsIgnoreCase("(NULL)") || pagenumber.equalsIgnoreCase("null"))
						pagenumber="-";
					if (rownumber=="(NULL)" || rownumber.equalsIgnoreCase("(NULL)") || rownumber.equalsIgnoreCase("null"))
						rownumber="-";

				// dbid is left out, so each emitted line has 13 fields.
				line = spid + fieldSep +kpid + fieldSep + uname + fieldSep + dbname +
				fieldSep + lockid + fieldSep + objectid + fieldSep + objectname + fieldSep + lockstate +
				fieldSep + locktype + fieldSep + locklevel + fieldSep + waittime + fieldSep + pagenumber + fieldSep + rownumber;

	            addLine(line);
					}
				}
			}
		}catch (Exception e) {
               	logToErrorFile("Error"," SybLockWaitTest_DD "+ e.toString());
	              e.printStackTrace();
    }

	// Upload runs even after a parsing exception, so any lines added before the failure are still
	// sent.
	try{
	    	//Upload the logs created in logFile
		    uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(uploadStatus){
			   return;
			}else{
				return;
			}
        }catch (Exception e) {
             e.printStackTrace();
             logToErrorFile("Error", "Exception while uploading");
        }

  	} //end of dd method

}//end of SybLockWaitTest_DD
