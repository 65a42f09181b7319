/*
 * Builds detail lines for three process measures (running, sleeping and infected) from tables held
 * by a SybUserProcsTest, then uploads them. Each method first strips a leading "+" from info to
 * get a key. It then looks that key up in its own hashtable of records joined by "~!~", splits
 * each record into five fields, replaces a "null" database or source with "-", and passes the
 * joined fields to addLine. Upload runs in a separate try after line building, so it happens even
 * when no lines were added or building threw. The three methods share the obj and uploadStatus
 * fields.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SybUserProcsTest_DD extends EgTest_DD {
	/**
	 * Set from uploadResults by whichever method ran last.
	 */
	boolean uploadStatus =false;

	public SybUserProcsTest_DD(String testName) {
		super(testName);
	}
	/**
	 * Each method reassigns this from obj1; if obj1 is not a SybUserProcsTest the cast throws, the
	 * catch logs it, and upload still runs.
	 */
	private SybUserProcsTest obj=null;

	/**
	 * Reads obj.runningDDHash; the other two methods repeat these steps on their own tables.
	 */
	public void Running_processes_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest obj1) {
		try {
			obj=(SybUserProcsTest)obj1;
			String ddKey=null;
			Hashtable runningDDHash=obj.runningDDHash;
			int size=0;
			if(runningDDHash!=null) {
				size=runningDDHash.size();
			}
			// A missing or empty table adds no lines but does not skip the upload below.
			if(runningDDHash!=null && size>0) {
				ddKey=new String(info);
				// "+master" and "master" look up the same key "master"; a null info throws here
				// and is caught below.
				if(info.startsWith("+")) {
					ddKey=info.substring(1,info.length());
				}
				ArrayList valList= (ArrayList)runningDDHash.get(ddKey);
				String procId="";
				String procIdi="";
				String login="";
				String database="";
				String runningSource="";
				int valListSize=0;
				// A key absent from the table leaves valListSize at 0, so the loop adds nothing.
				if(valList!=null) {
					valListSize=valList.size();
				}
				for(int i=0;i<valListSize;i++) {
					String val=(String)valList.get(i);
					// Split on the whole "~!~" sequence; empty fields keep their place.
					String[] stringtokens = val.split("~!~", -1);
					int tokensCnt=0;
					if(stringtokens!=null)tokensCnt=stringtokens.length;
					// Records with any other field count are skipped. For example,
					// "1~!~2~!~sa~!~master" has four fields and adds no line, while
					// "1~!~2~!~sa~!~~!~" has five with the last two empty.
					if(tokensCnt==5) {
						procIdi=stringtokens[0];
						procId=stringtokens[1];
						login=stringtokens[2];
						database=stringtokens[3];
						runningSource=stringtokens[4];
						// Only the database and source fields get this substitution, and the text
						// "null" is matched in any case; procId and login pass through as read.
						if(database==null || database.equalsIgnoreCase("null")) {
							database ="-"; 
						}
						if(runningSource==null || runningSource.equalsIgnoreCase("null")) {
							runningSource = "-"; 
						}

						// procIdi and database go through getValidValue with 128, runningSource
						// with 64; procId and login are not passed through it.
						procIdi=EgTest.getValidValue(procIdi, 128);
						database=EgTest.getValidValue(database, 128);
						runningSource=EgTest.getValidValue(runningSource, 64);
						
						// Column order is procIdi, procId, login, database, runningSource.
						addLine(procIdi+fieldSep+procId+fieldSep+login+fieldSep+ database+fieldSep+runningSource);
					}
				}
			}
		}catch(Exception ex) {
			logToErrorFile("Error","SybUserProcsTest_DD "+ex.toString());
			ex.printStackTrace();
		}
		// A separate try, so upload failures are logged apart from line-building failures.
		try {
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}
	/**
	 * Same steps as Running_processes_dd, reading obj.sleepingDDHash.
	 */
	public void Sleeping_processes_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest obj1) {
		try {
			obj=(SybUserProcsTest)obj1;
			String ddKey=null;
			Hashtable sleepingDDHash=obj.sleepingDDHash;
			int size=0;
			if(sleepingDDHash!=null) {
				size=sleepingDDHash.size();
			}
			if(sleepingDDHash!=null && size>0) {
				ddKey=new String(info);
				if(info.startsWith("+")) {
					ddKey=info.substring(1,info.length());
				}
				ArrayList valList= (ArrayList)sleepingDDHash.get(ddKey);
				String procId="";
				String procIdi="";
				String login="";
				String database="";
				String runningSource="";
				int valListSize=0;
				if(valList!=null) {
					valListSize=valList.size();
				}
				for(int i=0;i<valListSize;i++) {
					String val=(String)valList.get(i);
					String[] stringtokens = val.split("~!~", -1);
					int tokensCnt=0;
					if(stringtokens!=null)tokensCnt=stringtokens.length;
					if(tokensCnt==5) {
						procIdi=stringtokens[0];
						procId=stringtokens[1];
						login=stringtokens[2];
						database=stringtokens[3];
						runningSource=stringtokens[4];
						if(database==null || database.equalsIgnoreCase("null")) {
							database ="-"; 
						}
						if(runningSource==null || runningSource.equalsIgnoreCase("null")) {
							runningSource = "-"; 
						}

						procIdi=EgTest.getValidValue(procIdi, 128);
						database=EgTest.getValidValue(database, 128);
						runningSource=EgTest.getValidValue(runningSource, 64);
						
						addLine(procIdi+fieldSep+procId+fieldSep+login+fieldSep+ database+fieldSep+runningSource);
					}
				}
			}
		}catch(Exception ex) {
			logToErrorFile("Error","SybUserProcsTest_DD "+ex.toString());
			ex.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}
	}
	/**
	 * Same steps as Running_processes_dd, reading obj.infectedDDHash.
	 */
	public void Infected_processes_dd(String methodName,String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state,EgTest obj1) {
		try {
			obj=(SybUserProcsTest)obj1;
			String ddKey=null;
			Hashtable infectedDDHash=obj.infectedDDHash;
			int size=0;
			if(infectedDDHash!=null) {
				size=infectedDDHash.size();
			}
			if(infectedDDHash!=null && size>0) {
				ddKey=new String(info);
				if(info.startsWith("+")) {
					ddKey=info.substring(1,info.length());
				}
				ArrayList valList= (ArrayList)infectedDDHash.get(ddKey);
				String procId="";
				String procIdi="";
				String login="";
				String database="";
				String runningSource="";
				int valListSize=0;
				if(valList!=null) {
					valListSize=valList.size();
				}
				for(int i=0;i<valListSize;i++) {
					String val=(String)valList.get(i);
					String[] stringtokens = val.split("~!~", -1);
					int tokensCnt=0;
					if(stringtokens!=null)tokensCnt=stringtokens.length;
					if(tokensCnt==5) {
						procIdi=stringtokens[0];
					procId=stringtokens[1];
					login=stringtokens[2];
					database=stringtokens[3];
					runningSource=stringtokens[4];
					if(database==null || database.equalsIgnoreCase("null")) {
						database ="-"; 
					}
					if(runningSource==null || runningSource.equalsIgnoreCase("null")) {
						runningSource = "-"; 
					}

					procIdi=EgTest.getValidValue(procIdi, 128);
					database=EgTest.getValidValue(database, 128);
					runningSource=EgTest.getValidValue(runningSource, 64);
					addLine(procIdi+fieldSep+procId+fieldSep+login+fieldSep+ database+fieldSep+runningSource);
					}
				}
			}
		}catch(Exception ex) {
			logToErrorFile("Error","SybUserProcsTest_DD "+ex.toString());
			ex.printStackTrace();
		}
		try {
			uploadStatus = uploadResults(methodName,measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
			if(uploadStatus) {
			}

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");
		}

	}
}
