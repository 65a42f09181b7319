/*
 * Turns the per-user detail tables of a session-memory test into detail-diagnosis lines and
 * uploads them. Each of the five public wrappers names one memory type and forwards its arguments
 * to doCommonDD. doCommonDD picks the matching table through AsAbapSessMemTest and looks up the
 * user given in the info descriptor. It then formats each stored session row as one
 * separator-joined line through addLine and finally calls uploadResults.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapSessMemTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call and stays false until an upload has
	 * run.
	 */
	boolean uploadStatus = false;
	private AsAbapSessMemTest sessMemTest = null;

	public AsAbapSessMemTest_DD(String testName)
	{	
		super(testName);
		System.out.println("AsAbapSessMemTest_DD initialized");
	}
	
	// Common method to upload the DD of the given memory type
	public void doCommonDD(String memType, String ddId, String ddSession, String ddExtra, String ddKey2, String ddKey3, String ddKey4, String userName, String ddKey5, String ddKey6, String ddKey7, EgTest testObj) {

		try {		 	
			String line = null;

			// testObj must be the AsAbapSessMemTest that computed the measures. Any other type
			// throws here; the catch below logs the exception, and the upload is still attempted.
			sessMemTest = (AsAbapSessMemTest)(testObj);
			ArrayList userList = null;
			Hashtable tempMemDDTbl = null;
			String userNam = null;

			// An unrecognized memType leaves the table null. That case, an empty table and an
			// unknown user all return from the method before uploadResults is reached, so nothing
			// is uploaded.
			if( memType.equals("roll") ) {
				tempMemDDTbl = sessMemTest.getRollDDTbl();
			} else if( memType.equals("page") ) {
				tempMemDDTbl = sessMemTest.getPageDDTbl();
			} else if( memType.equals("extMem") ) {
				tempMemDDTbl = sessMemTest.getExtMemDDTbl();
			} else if( memType.equals("privMem") ) {
				tempMemDDTbl = sessMemTest.getPrivMemDDTbl();
			} else if( memType.equals("totMem") ) {
				tempMemDDTbl = sessMemTest.getTotMemDDTbl();
			}
			if( tempMemDDTbl == null || tempMemDDTbl.isEmpty() || tempMemDDTbl.size() == 0 ) {
				return;
			}
			userNam = userName;
			// The descriptor may carry a leading plus sign that the table keys lack. It is
			// stripped for the lookup only; uploadResults still receives the original userName.
			if(userNam.startsWith("+")) {
				userNam = userNam.substring(1, userNam.length());
			}
			userList = (ArrayList)tempMemDDTbl.get(userNam);
			if(userList == null) {
				return;
			}

			int j = 0, userListSize = 0;
			ArrayList tempMemoryList = null;
			userListSize = userList.size();
			StringBuffer tempBuffer = null;

			// Null rows are skipped. Each row yields ten fields joined by fieldSep with no
			// trailing separator: four strings, then five memory values rendered by
			// Double.toString (such as 2.048), then the attached value.
			for(j=0; j<userListSize; j++) {
				tempMemoryList = (ArrayList)userList.get(j);
				if(tempMemoryList == null) {
					continue;
				}

				// handle, ipAddress, terminal, tCode, totMem, extMem, rollMem, pageMem, privMem, attached
				tempBuffer = new StringBuffer();
				tempBuffer.append((String)(tempMemoryList.get(0))).append(fieldSep);
				tempBuffer.append((String)(tempMemoryList.get(1))).append(fieldSep);
				tempBuffer.append((String)(tempMemoryList.get(2))).append(fieldSep);
				tempBuffer.append((String)(tempMemoryList.get(3))).append(fieldSep);
				tempBuffer.append(((Double)(tempMemoryList.get(4))).toString()).append(fieldSep);
				tempBuffer.append(((Double)(tempMemoryList.get(5))).toString()).append(fieldSep);
				tempBuffer.append(((Double)(tempMemoryList.get(6))).toString()).append(fieldSep);
				tempBuffer.append(((Double)(tempMemoryList.get(7))).toString()).append(fieldSep);
				tempBuffer.append(((Double)(tempMemoryList.get(8))).toString()).append(fieldSep);
				tempBuffer.append((String)(tempMemoryList.get(9)));
				line = tempBuffer.toString();

				if(line != null && line.length() > 0) {
					System.out.println("DEBUG : Adding DD line for user "+userNam+" for overall Mem : "+line);
					addLine(line);
				}
			}

		} catch( Exception e ) {
			logToErrorFile("Error", ("AsAbapSessMemTest_DD :  " + e.toString() ) );
			System.out.println("AsAbapSessMemTest_DD :  Exception : " + e.toString());
			e.printStackTrace();
		}

		// Runs even when the formatting block threw, so any lines added before the failure are
		// still uploaded.
		try {
			uploadStatus = uploadResults(ddId,ddSession,ddKey2,ddKey3,ddKey4,userName,ddKey5,ddKey6,ddKey7);
			System.out.println("AsAbapSessMemTest_DD.doCommondd ->\tuploadStatus : "+ " for overall Mem : " + uploadStatus);
		} catch( Exception e ) {
			e.printStackTrace();
			logToErrorFile("Error", ( "Exception while uploading to DD " + e.toString() ) );
			System.out.println( "Error : Exception while uploading to DD " + e.toString() );
		}
	}

    /**
	 * Uploads the DD of the sessions with the highest roll memory of a user
	 * @param methodName String containing the measure key.
	 * @param measureName String containing the detailed-diagnosis measure names.
	 * @param info String containing the info (descriptor).
	 * @param testObj EgTest containing the session memory tables
	 */
	public void maxRoll_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
		// The wrappers pass their arguments to doCommonDD in order, so info becomes the user key.
		// methodName, measureName, reportingName, portNo, siteName, msmtHost, msmtTime and state
		// reach uploadResults.
		doCommonDD("roll", methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, testObj);
	}

	/**
	 * The page, extended, private and total wrappers differ from maxRoll_dd only in the memory
	 * type they name.
	 */
	public void maxPage_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
		doCommonDD("page", methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, testObj);
	}

	public void maxExt_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
		doCommonDD("extMem", methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, testObj);
	}

	public void maxPriv_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
		doCommonDD("privMem", methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, testObj);
	}

	public void maxTot_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest testObj) {
		doCommonDD("totMem", methodName, measureName, targetHost, reportingName, portNo, siteName, info, msmtHost, msmtTime, state, testObj);
	}

}
