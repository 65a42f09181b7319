import java.util.ArrayList;

/**
 * Turns the per-session cache rows of DbSessCacheTest into lines and uploads them.
 */
public class DbSessCacheTest_DD extends EgTest_DD {
	boolean uploadStatus = false;
	
	public DbSessCacheTest_DD(String args) {
		super(args);
	}
	
	/**
	 * dd for the cachehitrate
	 */
	 public void Cache_hit_rate_dd(String methodName, String measureName,
							String targetHost, String reportingName, String portNo,
							String siteName, String info, String msmtHost,
							String msmtTime, String state, EgTest aDBRoot) {
		 // The root must be a DbSessCacheTest; any other type throws ClassCastException, which the
		 // catch below logs.
		 DbSessCacheTest iroot = (DbSessCacheTest) aDBRoot;
		StringBuffer buf = null;
		
		try {
			ArrayList result = iroot.ddCacheResults;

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
				// Only complete four-column rows are sent; rows of any other width are skipped.
				if(arrLen != 4) {
					continue;
				}
				
				Object objVal = null;
				for (int j=0; j<arrLen; j++) {
					objVal = al.get(j);
					// A null field is left out together with its separator, so the line loses one
					// column.
					if (objVal == null)
						continue;

					buf.append(objVal.toString());
					// add a field sep if needed
					if (j < arrLen -1 )
						buf.append(fieldSep);
				}

				System.out.println("sesscacheline dd:" + buf);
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
