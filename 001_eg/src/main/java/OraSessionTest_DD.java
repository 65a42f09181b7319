/*
 * Turns the per-category session rows that an OraSessionTest collected in its dataForDDTable map
 * into field-separated lines and uploads them. There is one public method per category key:
 * ACTIVE, TOTAL, BLOCKED, INACTIVE, KILLED, CACHED, SNIPED and BACKGROUND. Each method casts the
 * passed test object and fetches its list by key, returning at once if the list is null or empty.
 * It rebuilds each row from its tokens joined by fieldSep and hands it to addLine. It then calls
 * uploadResults with the caller's arguments and stores the outcome in uploadStatus.
 * Tilde-separated rows must split into exactly 11 fields and each field is clipped by checkSize;
 * rows with any other count are dropped without notice.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSessionTest_DD extends EgTest_DD {
  /**
   * Holds the result of the most recent uploadResults call; every drill-down method that gets past
   * its empty-list check overwrites it.
   */
  boolean uploadStatus = false;
	public OraSessionTest_DD(String testName){
		super(testName);
	}
	/**
	 * Builds the ACTIVE drill-down. The row layout depends on the test's numOutputFields: above 2
	 * it expects 11 tilde-separated fields, otherwise 4 fields split on semicolons.
	 */
	public void Num_active_sessions_dd(String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest testObj) {
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list = (ArrayList) testteO.dataForDDTable.get("ACTIVE");
		// Returning here means no upload happens at all for this measure when there are no rows.
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    if (testteO.numOutputFields > 2) {
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    // Rows that do not yield exactly 11 tokens are skipped. StringTokenizer merges
			    // adjacent delimiters, so a row with an empty field such as a~~b yields fewer
			    // tokens and is dropped too.
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    // The token position picks that column's width limit in checkSize.
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    else {
			for (int i = 0; i < list.size(); i++) {
			    String line = (String)list.get(i);
			    // StringTokenizer treats ";;" as a set of delimiter characters, so any run of one
			    // or more semicolons splits the line, not only the pair.
			    st = new StringTokenizer(line, ";;");
			    int numTokens = st.countTokens();
			    StringBuffer sb = new StringBuffer();
			    // Only rows with exactly 4 tokens are kept, and these fields are not passed
			    // through checkSize, so they are never clipped or replaced by "-".
			    if (numTokens == 4) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(st.nextToken());
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		} catch (Exception e) { }
		try {
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    // The failure is printed and logged, and uploadStatus keeps its previous value.
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

            /**
             * Builds the TOTAL drill-down, which only applies when the test reports exactly 2
             * output fields; each kept row must split into 5 semicolon-delimited tokens.
             */
            public void Num_total_sessions_dd(String methodName,
							  String measureName,
							  String targetHost,
							  String reportingName,
							  String portNo,
							  String siteName,
							  String info,
							  String msmtHost,
							  String msmtTime,
							  String state,
							  EgTest testObj) {
		OraSessionTest testteO = (OraSessionTest) testObj;
		if (testteO.numOutputFields != 2)
		    return;
		ArrayList list =  (ArrayList) testteO.dataForDDTable.get("TOTAL");
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    
		    for (int i = 0; i < list.size(); i++) {
			String line = (String)list.get(i);
			st = new StringTokenizer(line, ";;");
			int numTokens = st.countTokens();
			StringBuffer sb = new StringBuffer();
			// Rows with any other token count are skipped, and the kept fields go out unclipped.
			if (numTokens == 5) {
			    for (int counter = 0; counter < numTokens; counter++) {
				sb.append(st.nextToken());
				if (counter != numTokens - 1)
				    sb.append(fieldSep);
			    }
			    addLine(sb.toString());
			}
		    }
		} catch (Exception e) { }
		try {
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
	    }

    /**
     * Builds the BLOCKED drill-down from 11-field tilde rows. The upload sits inside the same try
     * as the parsing, so a parse exception skips the upload and is logged as an upload error.
     */
    public void Num_blocked_sessions_dd(String methodName,
            String measureName,
            String targetHost,
            String reportingName,
            String portNo,
            String siteName,
            String info,
            String msmtHost,
            String msmtTime,
            String state,
            EgTest testObj) {
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list =  (ArrayList) testteO.dataForDDTable.get("BLOCKED");
		if (list == null || list.size() == 0) 
		    return;
		try {
		    StringTokenizer st = null;
		    if (true) {
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

            /**
             * Builds the INACTIVE drill-down and caps large result sets. Lists of up to 20 rows
             * are printed as they are, while longer lists shrink to every blocking session plus at
             * most 20 others.
             */
            public void Num_inactive_sessions_dd(String methodName,
							 String measureName,
							 String targetHost,
							 String reportingName,
							 String portNo,
							 String siteName,
							 String info,
							 String msmtHost,
							 String msmtTime,
							 String state,
							 EgTest testObj) {
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list = (ArrayList) testteO.dataForDDTable.get("INACTIVE");
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    // For example, 30 rows of which 3 belong to blocking sessions give 3 + 20 = 23 rows.
		    // With no blockers, the same list gives its first 20 rows.
		    if(list.size() > 20){
			Hashtable blockerTable = testteO.blockerTable;
			ArrayList tableValues = null;
			boolean forBlockedSessions = false;
			int size = 0;
			tableValues = new ArrayList();
			// The blocking path is taken only when the test object's blockerTable is non-null and
			// has at least one entry.
			if(blockerTable != null && blockerTable.size() > 0) {
			    forBlockedSessions = true;
			}
			if(forBlockedSessions){
			    // all blocking sessions are kept, plus at most 20 of the others, sorted on column 1
			    ArrayList nonBlockedTableValues = new ArrayList();
			    for (int i = 0; i < list.size(); i++) {
				String line = (String) list.get(i);
				// A row counts as blocking when its text before the first "~" equals some value in
				// blockerTable; containsValue checks the map's values, not its keys. A line with
				// no "~" makes indexOf return -1, so substring throws and the method ends in the
				// catch without uploading.
				if(blockerTable.containsValue(line.substring(0,line.indexOf("~")))) {
				    ArrayList array = new ArrayList();
				    st = new StringTokenizer(line, "~");
				    int numTokens = st.countTokens() ;
				    // Blocking rows that do not split into 11 tokens are dropped even though they
				    // matched.
				    if(numTokens == 11){
					for (int counter = 0; counter < 11; counter++) 
					    array.add(st.nextToken());
					tableValues.add(array);
				    }
				} else {
				    nonBlockedTableValues.add(line);
				}
			    }
				    
			    // Non-blocking rows are taken in list order, and only the first 20 are kept.
			    size = nonBlockedTableValues.size();
			    size = size > 20 ? 20 : size;
				    
			    for (int i = 0; i < size; i++) {
				String line = (String) nonBlockedTableValues.get(i);
				ArrayList array = new ArrayList();
				st = new StringTokenizer(line, "~");
				int numTokens = st.countTokens() ;
				if(numTokens == 11){
				    for (int counter = 0; counter < 11; counter++) 
					array.add(st.nextToken());
				    tableValues.add(array);
				}
			    }
			    int columns = 11;
			    int sortBycolumnno = 1;
			    EgSorter adSorter = new EgSorter(tableValues, columns);
			    ArrayList sortedTableValues = new ArrayList();
			    // The sorter receives the combined blocking and non-blocking rows as lists of 11
			    // strings, and its result replaces tableValues for the output loop below.
			    tableValues = (ArrayList)adSorter.sort(sortBycolumnno, "Long","asc");
			}
			else{ // for  non blocked sessions
			    // Indexes 0 to 19 all exist because this branch runs only when the list has more
			    // than 20 entries. Malformed rows among them are dropped, so fewer than 20 may
			    // remain.
			    for (int i = 0; i < 20; i++) {
				String line = (String) list.get(i);
				ArrayList array = new ArrayList();
				st = new StringTokenizer(line, "~");
				int numTokens = st.countTokens() ;
				if(numTokens == 11){
				    for (int counter = 0; counter < 11; counter++) 
					array.add(st.nextToken());
				    tableValues.add(array);
				}
			    }
			    // The copy keeps list order; this branch applies no sort.
			    ArrayList sortedTableValues = new ArrayList();
			    sortedTableValues.addAll(tableValues);
			    tableValues = sortedTableValues;
			}
			for(int j = 0; j < tableValues.size(); j++) {
			    ArrayList dataArray = (ArrayList) tableValues.get(j);
			    StringBuffer sb = new StringBuffer();
			    for(int k=0; k<dataArray.size();k++) {                       
				// Position k in the row selects the checkSize limit, matching the column order
				// used by the path for short lists.
				sb.append(checkSize((String)dataArray.get(k), k));
				if(k != dataArray.size()-1)
				    sb.append(fieldSep);                 
			    }
			    addLine(sb.toString());
			}
		    }
		    else {
			// Lists of 20 or fewer rows are rendered in full, in list order, the same way as the
			// BLOCKED method.
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

            /**
             * Builds the KILLED drill-down with the same 11-field tilde handling as BLOCKED, so a
             * parse exception also skips the upload.
             */
            public void Num_killed_sessions_dd(String methodName,
							   String measureName,
							   String targetHost,
							   String reportingName,
							   String portNo,
							   String siteName,
							   String info,
							   String msmtHost,
							   String msmtTime,
							   String state,
							   EgTest testObj) {
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list =  (ArrayList) testteO.dataForDDTable.get("KILLED");
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    if (true) {
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

            /**
             * Builds the CACHED drill-down. Each row must split into 11 tilde tokens, each field
             * is clipped per column, and every row is kept in list order.
             */
            public void Num_cached_sessions_dd(String methodName,
							   String measureName,
							   String targetHost,
							   String reportingName,
							   String portNo,
							   String siteName,
							   String info,
							   String msmtHost,
							   String msmtTime,
							   String state,
							   EgTest testObj) {
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list =  (ArrayList) testteO.dataForDDTable.get("CACHED");
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    if (true) {
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

            /**
             * Builds the SNIPED drill-down with the same per-row rules as KILLED and CACHED, and
             * does no capping or sorting.
             */
            public void Num_sniped_sessions_dd(String methodName,
							   String measureName,
							   String targetHost,
							   String reportingName,
							   String portNo,
							   String siteName,
							   String info,
							   String msmtHost,
							   String msmtTime,
							   String state,
							   EgTest testObj) { 
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list =  (ArrayList) testteO.dataForDDTable.get("SNIPED");
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    if (true) {
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

            /**
             * Builds the BACKGROUND drill-down. Its rows pass through checkSize like the other
             * tilde-based categories, and the upload runs only if parsing raised no exception.
             */
            public void Num_background_sessions_dd(String methodName,
							       String measureName,
							       String targetHost,
							       String reportingName,
							       String portNo,
							       String siteName,
							       String info,
							       String msmtHost,
							       String msmtTime,
							       String state,
							       EgTest testObj) { 
		OraSessionTest testteO = (OraSessionTest) testObj;
		ArrayList list =  (ArrayList) testteO.dataForDDTable.get("BACKGROUND");
		if (list == null || list.size() == 0)
		    return;
		try {
		    StringTokenizer st = null;
		    if (true) {
			String line;
			for (int i = 0; i < list.size(); i++) {
			    line = (String)list.get(i);
			    st = new StringTokenizer(line, "~");
			    StringBuffer sb = new StringBuffer();
			    int numTokens = st.countTokens();
			    if (numTokens == 11) {
				for (int counter = 0; counter < numTokens; counter++) {
				    sb.append(checkSize(st.nextToken(), counter));
				    if (counter != numTokens - 1)
					sb.append(fieldSep);
				}
				addLine(sb.toString());
			    }
			}
		    }
		    uploadStatus = uploadResults(methodName,
                                                 measureName,
                                                 reportingName,
                                                 portNo,
                                                 siteName,
                                                 info,
                                                 msmtHost,
                                                 msmtTime, state);
		} catch (Exception e) {
		    e.printStackTrace();
		    logToErrorFile("Error", "Exception while uploading");
		}
            }

    

		/**
		 * Clips a field to a per-column limit: columns 0, 1, 8 and 9 allow 32 characters, columns
		 * 2 to 7 allow 128, and column 10 allows 2048. An over-long value keeps its first size-4
		 * characters plus "..", so a 40-character value in column 0 becomes 28 characters plus
		 * "..", 30 in all. Null or empty input becomes "-". Callers in this class pass positions 0
		 * to 10 only.
		 */
		private String checkSize(String str, int noOfColumn) {
			if (str != null && str.length() > 0) {
				int size = 0;
				switch (noOfColumn) {
				case 0:
					size = 32;
					break;
				case 1:
					size = 32;
					break;
				case 2:
					size = 128;
					break;
				case 3:
					size = 128;
					break;
				case 4:
					size = 128;
					break;
				case 5:
					size = 128;
					break;
				case 6:
					size = 128;
					break;
				case 7:
					size = 128;
					break;
				case 8:
					size = 32;
					break;
				case 9:
					size = 32;
					break;
				case 10:
					size = 2048;
					break;
				}
				// A value exactly at the limit is left whole, and a clipped result ends up two
				// characters shorter than the limit rather than equal to it.
				if (str.length() > size)
					str = str.substring(0, size-4) + "..";
			} else
				str = "-";
			return str;
		}

}
