/*
 * Counts pattern hits in the lines added to one log file since the previous run, and reports four
 * measures: the total, then the high, medium and low counts. State between runs lives in instance
 * fields: the modification time and length last seen, and the number of lines already read. A run
 * that finds no newer timestamp reports zeros, and a newer file that has shrunk is read again from
 * its first line.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *  This test monitors a log file for high, medium and low severity patterns.
 *  It reports the total number of pattern matches and the matches per severity
 *  in the lines added since the previous run.
 */
public class XceptionLogTest extends GenericTest
{	    
    String logDir = null;
    String fileName = null;
    String id="XceptionLogTest ";
    String line = null;
    String patternSeperator = "*";
    String[] hTrackPatterns;
    String[] mTrackPatterns;
    String[] lTrackPatterns;
    String emptyFile;
    /**
     * Modification time and length recorded by the last run that read the file; both start at -1,
     * so the first run always reads.
     */
    long fileStamp = -1;
    long prev_fileStamp = -1;
    long linesRead = -1;
    long fileLength = -1;
    long prev_fileLength = -1;
    int cnt;
    BufferedReader data = null;
    ArrayList measureList = null;
    /**
     * Counters that setVals resets and each match increments, reported by setMeasures.
     */
    double numErrorCount=0;
    double hExCnt=0;
    double mExCnt=0;
    double lExCnt=0;
    File f = null;

    public XceptionLogTest(String[] params)
    {
        super(params);
        setMeasureCount(4);
    }

    public void computeMeasures(Hashtable testParams)
    {
        // A fresh list each run, since setMeasures only appends to it.
        measureList = new ArrayList();
        // Required Test parameters
        if (!testParams.containsKey("emptyFile")){
            setErrorMessage("emptyFile not set");
            return;
        }
        if (!testParams.containsKey("logDir")){
            setErrorMessage("logDir not set");
            return;
        }
        if (!testParams.containsKey("logFile")){
            setErrorMessage("logFile not set");
            return;
        } 
        if (!testParams.containsKey("highPattern")){
            setErrorMessage("highPattern not set");
            return;
        }
        if (!testParams.containsKey("lowPattern")){
            setErrorMessage("lowPattern not set");
            return;
        }
        if (!testParams.containsKey("mediumPattern")){
            setErrorMessage("mediumPattern not set");
            return;
        }

       emptyFile = (String) testParams.get("emptyFile"); 
       // logDir and logFile are joined directly, so logDir needs its own trailing separator, e.g.
       // "/var/log/" plus "app.log".
       fileName = ((String) testParams.get("logDir"))+((String) testParams.get("logFile"));
        try {
           f = new File(fileName);
           // File.length returns 0 both for a missing file and for an empty one; with emptyFile
           // set to "TRUE" in any letter case, both report four zeros.
           fileLength = f.length();
           if(f==null || fileLength == 0) {
                 if ( emptyFile.equalsIgnoreCase("TRUE")) {
                           setVals(0);
                           setMeasures();
                           return;
                 } else {
                           setErrorMessage(id+": File not found or empty file! "+fileName);
                           return;
                 }
            }
         }catch(Exception e) {
              setErrorMessage(id+":3 "+e.toString()+fileName);
              return;
         }
        fileStamp = f.lastModified();
        if(fileStamp > prev_fileStamp) {
              // A newer timestamp with a smaller length resets linesRead to -1 so the whole file
              // is scanned, e.g. a previous length of 5000 that is now 1200.
              if(prev_fileLength > fileLength)  linesRead = -1;
              prev_fileStamp = fileStamp;
              prev_fileLength = fileLength;
        } else {
              setVals(0); 
              setMeasures();
              return;
        }
        
        // Patterns are split on "*", so "Exception*FATAL" yields two patterns.
        hTrackPatterns = getArray((String) testParams.get("highPattern"), patternSeperator);
        lTrackPatterns = getArray((String) testParams.get("lowPattern"), patternSeperator);
        mTrackPatterns = getArray((String) testParams.get("mediumPattern"), patternSeperator);
        try {
              data = new BufferedReader(new FileReader(fileName));
              cnt = 0; 
              setVals(0);
              while((line = data.readLine()) != null) {
                   cnt++;
                   if (line == null || cnt <= linesRead) continue;
                   // Each pattern found in the line adds one to its severity and one to the total,
                   // so a line matching two patterns counts twice.
                   for(int i=0; i<hTrackPatterns.length; i++) 
                       if( line.indexOf(hTrackPatterns[i]) > -1) { hExCnt ++; numErrorCount ++; }
                   for(int i=0; i<mTrackPatterns.length; i++) 
                       if( line.indexOf(mTrackPatterns[i]) > -1) { mExCnt ++; numErrorCount ++; } 
                   for(int i=0; i<lTrackPatterns.length; i++) 
                       if( line.indexOf(lTrackPatterns[i]) > -1) { lExCnt ++; numErrorCount ++; }
                   
              }//end of while 
             data.close(); //close resource.
             data = null;
        }catch(Exception e) {
             // linesRead is left unchanged on this path.
             e.printStackTrace();
             setErrorMessage(id+" :4 "+e.toString()+fileName);
             numErrorCount=0;
             setMeasures();
             try {
                    if(data != null) {data.close();data= null;}
             }catch(Exception ex) {}
             return;
        }
       // The next run starts after this line count.
       linesRead = cnt;
       setMeasures();
    }

    private void setMeasures()
    {
        // Order is total, high, medium, low, four values to match setMeasureCount(4).
        measureList.add(new Double(numErrorCount)); 
        measureList.add(new Double(hExCnt)); 
        measureList.add(new Double(mExCnt)); 
        measureList.add(new Double(lExCnt)); 
        addNewMeasure(measureList);
    }

    /**
     * StringTokenizer treats each character of seperator as a delimiter and skips empty tokens, so
     * "a**b" yields two patterns.
     */
    private String[] getArray(String DELETE_PATTERNS, String seperator)
    {
        final StringTokenizer toknizedPatters = new StringTokenizer(DELETE_PATTERNS, seperator);
        if(toknizedPatters == null && !toknizedPatters.hasMoreTokens())
                 return null;

        String[] patterns = null;
        try {
            patterns = new  String[toknizedPatters.countTokens()];
            int i=0;
            while(toknizedPatters.hasMoreTokens())
              patterns[i++] = toknizedPatters.nextToken();
        }catch(Exception e) { patterns =null;}
        return patterns;
     }

     /**
      * Sets all four counters to one value, used to zero them before scanning and on the early
      * returns.
      */
     private void setVals(double value)
     {
             numErrorCount=value; 
             hExCnt=value; 
             mExCnt=value; 
             lExCnt=value; 
     }
}
