/*
 * Counts lines in one log file that contain high, medium or low severity patterns, scanning only
 * lines added since the previous poll. computeMeasures() checks its parameters and compares the
 * file's timestamp and length with values kept in fields from the last call. It then counts
 * pattern hits and reports total, high, medium and low counts through setMeasures(). An unchanged
 * file reports four zeros.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MsgLogTest extends GenericTest {

    String logDir = null;
    String fileName = null;

    String id = "MsgLogTest ";
    String line= null;
    String patternSeperator = "*";
    String hTrackPatterns[];
    String mTrackPatterns[];
    String lTrackPatterns[];
    String emptyFile;

    /**
     * These fields carry state between polls, so one instance must track a single file.
     */
    long fileStamp = -1L;
    long prev_fileStamp = -1L;
    /**
     * -1 means no lines have been read yet, so every line is scanned.
     */
    long linesRead = -1L;
	long fileLength = -1L;
    long prev_fileLength = -1L;

    int cnt;

    BufferedReader data = null;
    ArrayList measureList = null;

    double numErrorCount = 0;
    double hExCnt = 0;
    double mExCnt = 0;
    double lExCnt = 0;

	File f=null;



    public MsgLogTest(String args[]) {
		super(args);
		setMeasureCount(4);
	}
	
	public void computeMeasures(Hashtable params){
		measureList = new ArrayList();
		if(!params.containsKey("emptyFile")){
	      	setErrorMessage("emptyFile not set");
		    return;
        }
		if(!params.containsKey("logDir")){
	      	setErrorMessage("logDir not set");
		    return;
        }
        if(!params.containsKey("logFile")){
	      	setErrorMessage("logFile not set");
		    return;
        }
		if(!params.containsKey("highPattern")){
	      	setErrorMessage("highPattern not set");
		    return;
        }
		if(!params.containsKey("lowPattern")){
	      	setErrorMessage("lowPattern not set");
		    return;
        }
		if(!params.containsKey("mediumPattern")){
	      	setErrorMessage("mediumPattern not set");
		    return;
	    }

		emptyFile = ((String)params.get("emptyFile"));	
	    // The two values are joined with nothing in between, so logDir needs its own trailing
	    // separator.
	    fileName = ((String)params.get("logDir"))+((String)params.get("logFile"));

		try{
           f = new File(fileName);
		   fileLength = f.length();
		   // File.length() returns 0 for a missing file, so a missing file and an empty file take
		   // the same path.
		   if (f == null || fileLength == 0) {
			if (emptyFile.equalsIgnoreCase("TRUE")) {
				setVals(0);
				setMeasures();
				return;
			} else {
				setErrorMessage(id + ": File not found or empty file! " + fileName);
				return;
			}
		   }
		} catch(Exception e) {
			 setErrorMessage(id +":3 " + e.toString() + fileName);
			 return;
		}

       //***** check if file has changed or not *****
       fileStamp = f.lastModified();
       if(fileStamp > prev_fileStamp) {
          // A shorter file than last time resets linesRead to -1, so the whole file is scanned
          // again.
          if(prev_fileLength > fileLength) {
             linesRead = -1;
          }
		  prev_fileStamp = fileStamp;
		  prev_fileLength = fileLength;
	  } else {   //***** if(file is not modified then return)
          setVals(0);
          setMeasures();
          return;
       }

       //***** file has changed. parse the file for errors  **********
       hTrackPatterns = getArray((String)params.get("highPattern"),patternSeperator);
       lTrackPatterns = getArray((String)params.get("lowPattern"),patternSeperator);
       mTrackPatterns = getArray((String)params.get("mediumPattern"),patternSeperator);

		try {
			data = new BufferedReader(new FileReader(fileName));
			cnt = 0;
			setVals(0);
			while ((line = data.readLine()) != null) {
				cnt++;
				if (line == null || (cnt <= linesRead)) continue;
				// Each matching pattern adds one to its level and to the total, so a line can
				// count several times.
				for(int i=0;i<hTrackPatterns.length;i++) {
					if(line.indexOf(hTrackPatterns[i]) >-1) {
						hExCnt++;
						numErrorCount++;
					}
				}
				for(int i=0;i<mTrackPatterns.length;i++) {
					if(line.indexOf(mTrackPatterns[i]) >-1) {
						mExCnt++;
						numErrorCount++;
					}
				}
				for(int i=0;i<lTrackPatterns.length;i++) {
					if(line.indexOf(lTrackPatterns[i]) >-1) {
						lExCnt++;
						numErrorCount++;
					}
				}
			} //while
			data.close();
			data = null;
		} catch(Exception e) {
			e.printStackTrace();
			setErrorMessage(id+" :4 "+ e.toString() + fileName);
			// Only the total is reset; the per-level counts keep the hits found before the error.
			numErrorCount = 0;
			setMeasures();
			try {
				if (data != null) {
					data.close();
					data = null;
				}
			} catch (Exception ignore) {}
			return;
		} //catch
		//*** end of file parse and error counting
		
		linesRead = cnt;

		setMeasures();
    }


    private void setMeasures() {
		// The order total, high, medium, low must match the four measures set in the constructor.
		measureList.add(new Double(numErrorCount));
		measureList.add(new Double(hExCnt));
		measureList.add(new Double(mExCnt));
		measureList.add(new Double(lExCnt));
		addNewMeasure(measureList);
	}

	
	private String[] getArray(String text, String delimiters) {
		StringTokenizer st = new StringTokenizer(text,delimiters);
		if (st == null && !st.hasMoreTokens()) return null;
		try { 
		   String tokens[] = new String[st.countTokens()];
		   int cnt=0;
		   while (st.hasMoreTokens()){ //while strings
			  tokens[cnt] = st.nextToken();
			  cnt++;
		   }
		   return tokens;
	    }catch(Exception e){ return null; }
	} //getArray


	private void setVals(double val) {
	   numErrorCount = hExCnt = mExCnt = lExCnt = val;
	}

}
