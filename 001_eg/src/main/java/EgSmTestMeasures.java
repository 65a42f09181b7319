import com.egurkha.util.LogFileReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

// This is a concrete class that implements computing
// measures for checks that run over SM log files.
public class EgSmTestMeasures extends GenericTest {

    // A table to hold parsed data
    private static Hashtable ht_data = new Hashtable();

    // A table to hold the last seen size of each log file.
    private static Hashtable ht_fileSize = new Hashtable();

    // A table to hold, for each log file, the measures a check has taken from it.
    private static Hashtable ht_taken = new Hashtable();

    /**
     * Setting fixedTestPeriod here means every check built from this class runs on a fixed period.
     */
    public EgSmTestMeasures(String[] args) {
	super(args);
	fixedTestPeriod = true;
    }

    /**
     * This method validates the file, reads in from the file and
     * returns the data if any
     * @param name - the data source, the log file and the measure name
     * @return data for the check
     */
    protected synchronized static ArrayList getSmMetrics(ArrayList name) {
	int resize = 0;

	/* This check ensures that certain parameters have certain values. */
	if(checkAndStoreData(name) == false) {
	    return null;
	}

	/* 
	 * We got the data in earlier step if there was data present. We need to
	 * return it from table to which it is stored.
         */ 

	ArrayList alData = getData(name);

        System.out.println("CHECK-1(returned arraylist from base class : "+ alData);

	System.out.println("CHECK-2 hashtable data: "+ ht_data);
        return alData;

    }

    private static boolean checkAndStoreData(ArrayList name) {

	// The loop runs once; break stands for success and skips the checks that follow, and return
	// false stands for failure.
	for(int count = 0; count < 1; count++) {
	    String data_source = (String)name.get(0);
	    // The == "" compare tests reference identity, so an empty string built at run time gets
	    // past it.
	    if(data_source == null || data_source == "") return false;
	    if(data_source.equalsIgnoreCase("logFile")) {
		String testName = (String)name.get(1);	
		if(testName == null || testName == "") return false;
		String measureName = (String)name.get(2);
		if(measureName == null || measureName == "") return false;
		Hashtable sammeasures = null;
		// Now we check if we have data in ht_data.
		Hashtable ht_content = (Hashtable)ht_data.get(testName);
		// Logs are parsed only when this file has no data or this measure has already been taken,
		// so several measures of one file share a single read.
		if(ht_content == null) {
		    if(parseLogs(name))
			break;
		    else
			return false;
		} else {
		    // A measure stays held until getData removes it, so a later call for it does not read
		    // the file again.
		    ArrayList alData = (ArrayList)ht_content.get(measureName);
		    if(alData == null) {
			if(parseLogs(name))
			    break;
			else
			    return false;
		    }
		}
		sammeasures = null;
	    } else {
		return false;
	    }
	}
	return true;
    }

    private static boolean parseLogs(ArrayList name) {


	LogFileReader lgr = null;

	try {

	    String testName = (String) name.get(1);
	    File f = new File(testName);
	    if(!f.exists()) {
		lgr = null;
		System.out.println(testName + "  -  does not exist");
		return false;
	    }
	    
	    if(!f.canRead()) {
		lgr = null;
		System.out.println("The System can not read the file specified :  "+testName);
		return false;
	    }
	    
	    if(!f.isFile()) {
		lgr = null;
		System.out.println(testName + "  : is not a normal file");
		return false;
	    }

	    long currFileSize = f.length();
           
	    // Check for current file size with previously stored filesize in ht_fileSize
	    Long longOld = (Long) ht_fileSize.get(testName);
	    // The first sight of a file only records its size and reports no data, so the first run of
	    // a check gives nothing and counting starts from that size on the next run.
	    if(longOld == null) {
		ht_fileSize.put(testName, new Long(currFileSize));
		return false;
	    } 

	    long longFileSize = longOld.longValue();
	    // The size is stored before the compare, so after a shrink or rotation the next read
	    // starts from the new, smaller size.
	    ht_fileSize.put(testName, new Long(currFileSize));
	    
	    // A file smaller than before was rotated, so it is read again from the start.
	    if(currFileSize < longFileSize) {
		longFileSize = 0;
	    }

	    //Check if the current file size is not larger than the previously stored file size
	    if(currFileSize <= longFileSize) {
		Hashtable myBean = new Hashtable();
 		ArrayList zeroArray = new ArrayList();
		zeroArray.add(new Double(0));
		zeroArray.add(new Double(0));
		ArrayList authZero = new ArrayList(zeroArray);
		authZero.addAll(zeroArray);
		myBean.put("smauthtest", authZero);
		myBean.put("smaztest", zeroArray);
		myBean.put("smadmintest", new ArrayList(zeroArray));
		myBean.put("authRejects", new ArrayList());
		myBean.put("azRejects", new ArrayList());
		myBean.put("adminRejects", new ArrayList());
		mergeData(testName, myBean);
		myBean = null;
		zeroArray = null;
		System.out.println("NOTE: Current file size is less than or equal to the previous size of the File");
		return true;
	    }
 
            int char_len = 0;
	    try {
		
		// Continue reading from the previously stored file size.
		lgr = new LogFileReader(testName, longFileSize);

	    int i_authAccept = 0;
	    int i_authReject = 0;
	    int i_authAttempt = 0;
	    int i_authChallenge = 0;
	    int i_azAccept = 0;
	    int i_azReject = 0;
	    int i_adminLogin = 0;
	    int i_adminReject =0;
            ArrayList alAuthRejects = new ArrayList();
            ArrayList alAzRejects = new ArrayList();
            ArrayList alAdminRejects = new ArrayList();

	    while (true) {

		String line = lgr.readLine();
		if (line == null) {
		    break;
		}
		line = line.trim();
		System.out.println("HI"+line);

		// Only the start of each trimmed line is matched and the first matching prefix wins, so a
		// line is counted at most once and lines with no known prefix are ignored.
		if(line.startsWith("AuthAccept")) {
		    i_authAccept += 1;
		} else if(line.startsWith("AuthReject")) {
		    i_authReject += 1;
		    alAuthRejects.add(line);
		} else if(line.startsWith("AuthAttempt")) {
		    i_authAttempt += 1;
		} else if(line.startsWith("AuthChallenge")) {
		    i_authChallenge += 1;
		} else if(line.startsWith("AzAccept")) {
		    i_azAccept += 1;
		} else if(line.startsWith("AzReject")) {
		    i_azReject += 1;
		    alAzRejects.add(line);
		} else if(line.startsWith("AdminLogin")) {
		    i_adminLogin += 1;
		} else if(line.startsWith("AdminReject")) {
		    i_adminReject += 1;
		    alAdminRejects.add(line);
		}
	    }


	    // The counts of each test are stored as Doubles.

            ArrayList alAuthTest = new ArrayList();
            alAuthTest.add(new Double(i_authAccept));
            alAuthTest.add(new Double(i_authReject));
            alAuthTest.add(new Double(i_authAttempt));
            alAuthTest.add(new Double(i_authChallenge));

            // Order is accept, then reject.
            ArrayList alAzTest = new ArrayList();
            alAzTest.add(new Double(i_azAccept));
            alAzTest.add(new Double(i_azReject));

            // Order is login, then reject.
            ArrayList alAdminTest = new ArrayList();
            alAdminTest.add(new Double(i_adminLogin));
            alAdminTest.add(new Double(i_adminReject));


            Hashtable myBean = new Hashtable();
            myBean.put("smauthtest", alAuthTest);
            myBean.put("smaztest", alAzTest);
            myBean.put("smadmintest", alAdminTest);
            myBean.put("authRejects", alAuthRejects);
            myBean.put("azRejects", alAzRejects);
            myBean.put("adminRejects", alAdminRejects);

            // Any data still held for this file is merged with the new data, so counts not yet
            // collected for another measure of the same file are kept.
            mergeData(testName, myBean);

            alAuthTest = null;
            alAzTest = null;
            alAdminTest = null;
            myBean = null;
            alAuthRejects = null;
            alAzRejects = null;
            alAdminRejects = null;

	    } catch (IOException ie) {
		System.out.println("Error while skipping N char in the file:"
				   +ie.toString());
		return false;
	    }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if(lgr != null) {
                lgr = null;
            }
        }
        return true;
    }

    /**
     * Stores the new data for a file. Counts and reject lines still held for a measure that a
     * check takes are added to the new ones, so they are not lost before that check collects them.
     */
    private static void mergeData(String testName, Hashtable myBean) {
	Hashtable old = (Hashtable) ht_data.get(testName);
	Vector taken = (Vector) ht_taken.get(testName);
	String[][] keys = {{"smauthtest", "authRejects"}, {"smaztest", "azRejects"}, {"smadmintest", "adminRejects"}};
	for(int k = 0; old != null && taken != null && k < keys.length; k++) {
	    ArrayList oldCounts = (ArrayList) old.get(keys[k][0]);
	    if(oldCounts == null || !taken.contains(keys[k][0]))
		continue;
	    ArrayList counts = (ArrayList) myBean.get(keys[k][0]);
	    for(int i = 0; i < counts.size() && i < oldCounts.size(); i++) {
		counts.set(i, new Double(((Double) oldCounts.get(i)).doubleValue()
					 + ((Double) counts.get(i)).doubleValue()));
	    }
	    ArrayList rejects = new ArrayList((ArrayList) old.get(keys[k][1]));
	    rejects.addAll((ArrayList) myBean.get(keys[k][1]));
	    myBean.put(keys[k][1], rejects);
	}
	ht_data.put(testName, myBean);
    }

    /**
     * Gives back a list of two entries, the measure values first and the reject lines second, each
     * an empty list when absent.
     */
    private static ArrayList getData(ArrayList name) {

	// Holds the measure values and the matching reject lines
	ArrayList alReturnData = new ArrayList();
	
	String data_source = (String) name.get(0);
	if(data_source.equalsIgnoreCase("logFile")) {
	    String testName = (String) name.get(1);
	    String measureName = (String) name.get(2);
	    
	    
	    Hashtable ht_content = (Hashtable)ht_data.get(testName);
	    if(ht_content == null) {
                return null;
            } else {
		Vector taken = (Vector) ht_taken.get(testName);
		if(taken == null) {
		    taken = new Vector();
		    ht_taken.put(testName, taken);
		}
		if(!taken.contains(measureName.toLowerCase()))
		    taken.add(measureName.toLowerCase());
		if(measureName.equalsIgnoreCase("smauthtest")) {
		    // remove rather than get, so each result is handed out once and the next call for that
		    // measure parses the logs again.
		    ArrayList alData = (ArrayList) ht_content.remove(measureName);
		    if(alData == null) {
			alReturnData.add(new ArrayList());
		    } else {
			alReturnData.add(alData);
		    }
		    alData = null;
		    ArrayList rejectData = (ArrayList) ht_content.remove("authRejects");
		    if(rejectData == null) {
			alReturnData.add(new ArrayList());
		    } else {
			alReturnData.add(rejectData);
		    }
		    rejectData = null;
		    ht_data.put(testName, ht_content);
		} else if(measureName.equalsIgnoreCase("smaztest")) {
		    ArrayList alData = (ArrayList) ht_content.remove(measureName);
		    if(alData == null) {
			alReturnData.add(new ArrayList());
		    } else {
			alReturnData.add(alData);
		    }
		    alData = null;
		    ArrayList rejectData = (ArrayList) ht_content.remove("azRejects");
		    if(rejectData == null) {
			alReturnData.add(new ArrayList());
		    } else {
			alReturnData.add(rejectData);
		    }
		    rejectData = null;
		    ht_data.put(testName, ht_content);
		} else if(measureName.equalsIgnoreCase("smadmintest")) {
		    ArrayList alData = (ArrayList) ht_content.remove(measureName);
		    if(alData == null) {
			alReturnData.add(new ArrayList());
		    } else {
			alReturnData.add(alData);
		    }
		    alData = null;
		    ArrayList rejectData = (ArrayList) ht_content.remove("adminRejects");
		    if(rejectData == null) {
			alReturnData.add(new ArrayList());
		    } else {
			alReturnData.add(rejectData);
		    }
		    rejectData = null;
		    ht_data.put(testName, ht_content);
		}
	    }
	    ht_content = null;
	}
	return alReturnData;
    }

    /**
     * Locks ht_data alone, not the class, so it does not exclude getSmMetrics.
     */
    protected static void stopTest(ArrayList alHashTable) {
	String data_source = (String) alHashTable.get(0);
	if(data_source.equalsIgnoreCase("logFile")) {
	    String testName = (String) alHashTable.get(1);
	    String measureName = (String) alHashTable.get(2);
	    synchronized(ht_data) {
                Hashtable ht_content = (Hashtable)ht_data.get(testName);
                if(ht_content == null) {
                    return;
                } else {
		    // remove the measure values together with the
		    // matching reject lines.
                    if(measureName.equalsIgnoreCase("smauthtest")) {
                        ht_content.remove(measureName);
			ht_content.remove("authRejects");
                    }
                    if(measureName.equalsIgnoreCase("smaztest")) {
                        ht_content.remove(measureName);
			ht_content.remove("azRejects");
                    }
                    if(measureName.equalsIgnoreCase("smadmintest")) {
                        ht_content.remove(measureName);
			ht_content.remove("adminRejects");
                    }
		    Vector taken = (Vector) ht_taken.get(testName);
		    if(taken != null)
			taken.remove(measureName.toLowerCase());
		    // The stored file size is dropped only once no measure for the file is left, so a
		    // restarted check begins again with a first run that reports no data.
		    if(ht_content.size() == 0) {
			synchronized(ht_fileSize) {
			    ht_fileSize.remove(testName);
			}
		    }
                    ht_data.put(testName, ht_content);
                }
            }
	}
    }

}
