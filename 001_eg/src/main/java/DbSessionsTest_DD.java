import java.util.ArrayList;

/**
 * Turns the per-session rows of DbSessionsTest into lines and uploads them.
 */
public class DbSessionsTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public DbSessionsTest_DD(String args) {
		super(args);
	}
	
	/**
	 * test for uploading the dd info for the number of sessions.
	 */
	 public void Num_sessions_dd(String methodName, String measureName,
							String targetHost, String reportingName, String portNo,
							String siteName, String info, String msmtHost,
							String msmtTime, String state, EgTest aDBRoot) {
		 // The root must be a DbSessionsTest; any other type throws ClassCastException, which the
		 // catch below logs.
		 DbSessionsTest iroot = (DbSessionsTest) aDBRoot;
		StringBuffer buf = null;
		
		try {
			ArrayList result = iroot.ddResults;

			if (result==null || result.size()==0)
				return;

			Object arr[] = null;
			ArrayList al = null;

			// Convert the ArrayList to lines
			// add all the lines to buffer
			for (int i=0; i< result.size(); i++) {
				buf = new StringBuffer();

				// get the row list
				al = (ArrayList) result.get(i);
				if (al == null)	continue;

				// convert the row list to a line
				int arrLen = al.size();
				// Only full eight-column rows are uploaded, matching the width built by
				// DbSessionsTest.
				if(arrLen != 8) {
					continue;
				}
				
				Object objVal = null;
				for (int j=0; j<arrLen; j++) {
					objVal = al.get(j);
					// A null leaves an empty field but keeps its separator, so later columns
					// stay aligned in that line.
					if (objVal != null)
						buf.append(objVal.toString());
					// add a field sep if needed
					if (j < arrLen -1 )
						buf.append(fieldSep);
				}

				// send them off
				if (buf != null)
					addLine(buf.toString());
			}

			// initiate the upload
			uploadStatus = uploadResults(methodName, measureName, reportingName,
									portNo, siteName, info, msmtHost,
									msmtTime, state);
			if (!uploadStatus)
				return;
		}
		catch (Exception e){
			e.printStackTrace();
			System.out.println(e.getMessage());
			logToErrorFile("Error", "Exception while uploading");
		}
	}

}
