/*
 * Watches a log file on the storage system through the file-get-file-info and file-read-file API
 * calls. For each named pattern, it counts the newly added lines that match. The constructor
 * parses searchPattern into patternTbl. Each debugComputeMeasures run first calls
 * logHasNewEntries, which sets currFileSize and must run before getLogEntries reads at most the
 * last 4004 new bytes, decodes the hex, splits it into lines and tests each line against each
 * pattern. prevFileSize carries the size to the next run, so the first run only records it, and
 * matched lines stay in measDDTbl until freeTest.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netapp.manage.NaElement;
import netapp.manage.NaServer;

public class NAUSDConsoleLogTest extends NAUSDBase 
{
    
    /**
     * Line starts of the form newline, day name, space; findFirstLineIdx uses them to find where a
     * complete log line begins.
     */
    private final static ArrayList daysList                       = new ArrayList();
    /**
     * Reference reused by the constructor and the matching loop for the substring list of the
     * pattern being handled.
     */
    ArrayList patternArrayList                      = new ArrayList();
                
                static {
                    daysList.add("\nSun ");
                    daysList.add("\nMon ");
                    daysList.add("\nTue ");
                    daysList.add("\nWed ");
                    daysList.add("\nThu ");
                    daysList.add("\nFri ");
                    daysList.add("\nSat ");
                }

   private final int maxDiffBytes       = 999999; // above this many new bytes, report that log entries are skipped
   private final int hexBufferSize      = 4004;   // never read more than this many bytes at a time from the log    
   String filePath;
   String searchPattern;
   
   
   /**
    * Log size seen by the previous run; 0 means no size is known yet, which makes the next check
    * only record the size.
    */
   private int prevFileSize             = 0;
   private int currFileSize	        = 0;
   /**
    * Maps a pattern name to the ordered substrings a line must contain.
    */
   private Hashtable patternTbl         = new Hashtable();

    /**
     * Per pattern name, the lines matched in the latest run; NAUSDConsoleLogTest_DD reads it and
     * freeTest replaces it.
     */
    public Hashtable measDDTbl = new Hashtable();

	public NAUSDConsoleLogTest (String[] args)
	{
	    super (args);
	    	    
    	    filePath          = getValueForParam("Syslog_full_path");
    	    searchPattern     = getValueForParam("searchPattern");
    	    
    	    // Example: searchPattern err=disk*failed,panic gives err -> [disk, failed] and panic
    	    // -> [panic]; a later entry with the same name replaces an earlier one.
    	    StringTokenizer stFieldIdTokenizer = new StringTokenizer(searchPattern, ",");
	    
	    	String tmp = null;
     		
            while (stFieldIdTokenizer.hasMoreTokens () ) {
                tmp = ((stFieldIdTokenizer.nextToken ()));
                int eqplace = tmp.indexOf("=");
              
                 // Without =, the whole token is both the pattern name and its single substring.
                 if ( eqplace == -1 ) {
                      patternArrayList = new ArrayList();
                      patternArrayList.add(tmp);
                      patternTbl.put(tmp.trim(), patternArrayList);
                  }
                  else 
                 {
			 patternArrayList = new ArrayList();
		 	 String tmp1 = tmp.substring(eqplace+1);
			 // patterns after "=" are separated by "*" and must appear in this order
			 StringTokenizer patternTokenizer = new StringTokenizer(tmp1, "*");
                	 while (patternTokenizer.hasMoreTokens () ) {
	                 patternArrayList.add(patternTokenizer.nextToken ().trim());
                   }
		
		patternTbl.put(tmp.substring(0,eqplace).trim(), patternArrayList);
     		}
     	     } 
	     isDynamicInfoTest = true;	   
	
      printOut ( "DEBUG", "Parsed pattern table is " + patternTbl);
	}




	public void computeMeasures (Hashtable params)
	{
		debugComputeMeasures (params, false);
	}


    /**
     * Fetches the current size into currFileSize and reports whether the log changed since the
     * last run. A failed call, a size of 0 or an unchanged size give false. A smaller size also
     * counts as new entries, and getLogEntries treats it as a wrapped log.
     */
    private boolean logHasNewEntries (NaServer filer)
    {
	    NaElement nextCall = new NaElement("file-get-file-info");
	    nextCall.addNewChild("path", filePath);
	    NaElement out = null;
	    
	    if ( (out = execONTAPI(filer, nextCall)) == null )
            return  false;
          	    
	    currFileSize = out.getChildByName("file-info").getChildIntValue("file-size", 0);

	    printOut ( "DEBUG", "Previous file size = " + prevFileSize + " and current file size = " 
		+ currFileSize );

	    // On the first run only the size is stored, so lines written before monitoring began are
	    // never counted.
	    if (prevFileSize == 0) {
		updatePrevFileSize ();
		return false; // first time
	    }

	    if (currFileSize == 0 || currFileSize == prevFileSize)
		return false; // nothing changed
	    else if (prevFileSize != 0)
		return true;
	    else 
		// this is the first time so we just do nothing
		// until things change
		return false;

    }


    private void updatePrevFileSize ()
    {

	prevFileSize = currFileSize;
	
    }
	
	/**
	 * Turns each pair of hex digits into the character with that code, for example 4f4b becomes
	 * OK; a trailing odd digit is ignored because the loop stops one short of the end.
	 */
	private String convertHexToAscii(String hex) {

		StringBuilder sb = new StringBuilder();
	    StringBuilder temp = new StringBuilder();
	    

	    //49204c6f7665204a617661 split into two characters 49, 20, 4c...
	    for( int i=0; i<hex.length()-1; i+=2 ){

	        //grab the hex in pairs
	        String output = hex.substring(i, (i + 2));
	        //convert hex to decimal
	        int decimal = Integer.parseInt(output, 16);
	        //convert the decimal to character
	        sb.append((char)decimal);
	        
	        temp.append(decimal);
	    }

	    return sb.toString(); 
    }  
    
	private int findFirstLineIdx(String message) {
		// Loops through all days of the week and finds the earliest occurrence of
		// a line starting with a day. If none is found, returns 0.
		int i = 0;
		int min = Integer.MAX_VALUE;
		for (i = 0; i < this.daysList.size(); i++) {
			// a read that starts exactly at a line start keeps its first line
			if (message.startsWith(((String) this.daysList.get(i)).substring(1))) {
				return 0;
			}
			// The index points at the newline, so the caller's substring starts with it and the
			// tokenizer drops it; for example, ay 1\nMon x gives 4, which cuts off the partial
			// first line.
			int idx = message.indexOf((String) this.daysList.get(i));
			if (idx != -1) {
				if (idx < min) {
						min = idx;
				}
			}
		}

		if (min == Integer.MAX_VALUE) {
				return 0;
		}
		else {
			return min;
		}
	}


    private ArrayList getLogEntries (NaServer filer)
    {
	    // Read at most hexBufferSize bytes from the end of the log.
	    // Any older entries added since the last read are skipped.
	
	   int diff = currFileSize - prevFileSize;

	   if (diff < 0) 
		// prev file size is off. assume log wrapped and set to be of current size
	   	diff = currFileSize;
	   
	   // This message only appears past 999999 bytes, although any diff above 4004 already skips
	   // bytes.
	   if (diff > maxDiffBytes )
		printOut ( "DEBUG", "In case of no roll overs and excessive logging, " +
			"Number of log entries exceeds buffer size. Skipping " 
			+ (currFileSize - hexBufferSize - prevFileSize ) + " bytes of log entries");


	    // Example: previous 10000 and current 15000 bytes give diff 5000, so 4004 bytes are read
	    // from offset 10996 and bytes 10000 to 10995 are never examined; a diff of 300 reads all
	    // 300 bytes.
	    int lengthParam = (diff > hexBufferSize)?hexBufferSize:diff;

	    printOut ( "DEBUG", "Going to read " + lengthParam + " bytes." );
	    int offsetParam = currFileSize - lengthParam;

	   NaElement nextCall = new NaElement("file-read-file");
	   nextCall.addNewChild("length", Integer.toString (lengthParam));
	   nextCall.addNewChild("offset", Integer.toString (offsetParam));
	   nextCall.addNewChild("path", filePath );

	   printOut ( "DEBUG", "File read -> input params : length = " + lengthParam + " offset = "
		+ offsetParam + " path = " + filePath);

	    NaElement out = null;
	    
	    if ( (out = execONTAPI(filer, nextCall)) == null )
            return  null;
	    
	    // The API returns the data as hex text; a reported length of 0 means nothing was read.
	    String content = out.getChildContent("data");
	    int length = out.getChildIntValue("length", 0);
	    
	    if ( length == 0 ) {
		printOut ("DEBUG", "Warning : Tried to read at or past end of log file");
		return null;
	    }
	    
	    String entries  = convertHexToAscii(content);
		printOut ("SUPER_DEBUG", "Raw log entries " + entries);
		String out1 = entries.substring(findFirstLineIdx(entries));

		ArrayList array = new ArrayList();

   	    StringTokenizer stFieldIdTokenizer = new StringTokenizer(out1, "\n");
     		
	    String tmp = null;
     		
            // StringTokenizer drops empty lines, so blank lines are never tested against patterns.
            while (stFieldIdTokenizer.hasMoreTokens () ) {
                 tmp = ((stFieldIdTokenizer.nextToken ()));
                 array.add(tmp) ;
            }

		printOut ("SUPER_DEBUG", "Parsed log lines = ");
		printOut ("SUPER_DEBUG", array.toString ());

		return array;
	   
    }

     

  /**
   * Counts matches for every pattern over the new log lines and reports them; fromMain true skips
   * addNewMeasure so the test can run standalone. Without a connection nothing is reported. When
   * reading the lines fails, the size is still advanced and no measure is added.
   */
  public void debugComputeMeasures (Hashtable params, boolean fromMain)
     {
     	NaServer filer = null;
        
     	if ( ( filer = this.getConnection()) == null )
     		return;
	  
        Hashtable retTimeTbl = new Hashtable();
        ArrayList timeArray = null;
	
		Enumeration enumPatternTbl = patternTbl.keys();
	     Enumeration enumTbl = null;
	     String key;
	     Double value = 0.0d;
	     

	     // Every pattern starts at 0 with an empty line list, so a pattern that matches nothing is
	     // still reported with 0 and the previous run's lines are dropped.
	     while (enumPatternTbl.hasMoreElements()) {
	     		key = (String) enumPatternTbl.nextElement();
	     		retTimeTbl.put(key , new Double(value));
			measDDTbl.put(key, new ArrayList());
	     }
	     
	     if (logHasNewEntries (filer)) {
		
	 
		 ArrayList list = getLogEntries(filer);

		 if ( list == null ) {
		     updatePrevFileSize (); 
		closeConnection (filer);
		 return;
		 }
	 
		 int matchState = 0; // -1 when the last pattern list did not match in order
		  
     	for (int i = 0 ; i < list.size(); i++ ) {
     		String line = (String) list.get(i);
		int patternIdx = -1;
		int last_index = -1;
		boolean matchFlg = false;
		
			enumTbl = patternTbl.keys();		
			while (enumTbl.hasMoreElements ()) {
			
     		 	key = ((String) enumTbl.nextElement()).trim();
				last_index = -1;
			
             	 		patternArrayList = (ArrayList) patternTbl.get(key);

				     	// all patterns must occur in the line, in the given order
				     	for (int j = 0; j < patternArrayList.size(); j++) {
     					
					 	// indexOf finds only the first occurrence, which must lie strictly after
					 	// the previous substring's; a missing substring gives -1, which fails at
					 	// once. Example: patterns disk, failed match disk 3 failed but not failed
					 	// disk 3.
					 	patternIdx = line.indexOf(((String) patternArrayList.get(j)).trim ());
				     
					 	if (patternIdx <= last_index) {
				     			matchFlg = false;
					 		matchState = -1;
				 			break;
				 		}
					 	last_index = patternIdx;
					 	matchState = 0;
					 	matchFlg = true; 
				 	}
				
					if (matchFlg == true) {
				 		System.out.println("All Patterns are matching :");
				 		System.out.println("Pattern name  :" + key);
				 		System.out.println("Log line   :" + line);				 		
	    			}

			 // One line can add to several patterns' counts, once per pattern.
			 if (matchState != -1) {
			     	printOut("DEBUG", ">> Match for " + key +
				 " in " + line);
			
				 // count the match and keep the line for detailed diagnosis
				 Double pValue = (Double) retTimeTbl.get(key);
				 pValue = pValue.doubleValue() + 1; 
			 	retTimeTbl.put(key, new Double(pValue));
				
				((ArrayList) measDDTbl.get(key)).add (line);
			}
     		} //Enumeration while
     		

		}
	     } else {
		printOut ("DEBUG", "No new log file entries or error determining log file size or first run of this test");
	     }

	     // report the match count per pattern
          enumTbl = retTimeTbl.keys();
	     String timeName = null;

          printOut ("DEBUG", "Measure output : ");

	     while (enumTbl.hasMoreElements()) {
	     	timeName = (String) enumTbl.nextElement ();
		Double dbTimeValue = (Double) retTimeTbl.get(timeName);
     		printOut ("DEBUG", timeName + " had " + dbTimeValue.toString () + " matches.");

		 timeArray = new ArrayList();
		timeArray.add (dbTimeValue); 

		// Each measure is a one-element list holding the match count.
		if (!fromMain)
			addNewMeasure(timeName, timeArray);
		}

     
	     // The size is stored even when nothing matched, so the same bytes are not read again on
	     // the next run.
	     updatePrevFileSize (); 
        closeConnection (filer);
    } 
    /**
     * Drops the kept lines once the detailed-diagnosis step has used them.
     */
    public void freeTest ()
    {
	    measDDTbl = new Hashtable ();
    }

    /**
     * Runs twice, five seconds apart, because the first run only records the log size; fromMain
     * true keeps addNewMeasure from being called.
     */
    public static void main (String[] args)
	{
        NAUSDConsoleLogTest ct = new NAUSDConsoleLogTest (args);
        
        ct.debugComputeMeasures (new Hashtable(), true);
        
        try {
	    	Thread.sleep (5000);
	    	} catch (InterruptedException ie) {
		}
		ct.debugComputeMeasures (new Hashtable(), true);
	}

}
