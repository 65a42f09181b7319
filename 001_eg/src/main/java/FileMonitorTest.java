/*
 * Counts the files in one or more configured directories whose base names match comma-separated
 * wildcard patterns, and reports two values per directory key: how many files matched, and the age
 * in minutes of the oldest match. The constructor reads and normalises the parameters.
 * computeMeasures splits them through getMultiPathInfo into key-to-directory and key-to-pattern
 * tables, then gathers files with getArchiveLogFiles. Each base name is tested with
 * getFilePatternMatch, which may first put today's date into the pattern through applyDatePattern
 * and getDateForm, and the two values go to addNewMeasure. Three public tables keyed by the
 * uppercased key collect parallel lists of path, last-modified text and age for a detail class to
 * read after the run, and -5 marks a key that found no file or no match.
 */
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Description:  Discovery of Files in a path  <p>
 */

public class FileMonitorTest extends GenericTest{

    /**
     * Expected as comma-separated key@directory entries, e.g. "A@/data/in,B@/data/out"; the
     * constructor trims it and turns every backslash into a slash before it is split.
     */
    String path = "";
    String minsold = "";
    String debugFlag = "";
    /**
     * Expected as comma-separated key@pattern entries; several entries may share a key, e.g.
     * "A@*IN,B@OUT*,B@REPORT", and getMultiPathInfo joins those per key.
     */
    String pattern = "";
    String datepattern = "";
    String pattname = "";
    String currdate = "";
    String filepatt = "";
    String subDir = "";
    String fileFilter = "";
    /**
     * debug, isDatePattern and isSubDir become true only for the parameter values "true" or "yes"
     * in any case; any other value, including a missing parameter, leaves them false.
     */
    boolean debug = false;
    boolean isDatePattern=false;
    boolean isSubDir = false;
    boolean isFileFilter = false;
    /**
     * Accumulator appended to by getArchiveLogFiles and by its recursive calls; computeMeasures
     * gives it a new list before each directory scan, so files found for one key do not carry over
     * to the next.
     */
    ArrayList allFiles = null;


    /**
     * Read by FileMonitorTest_DD after a run. Each maps an uppercased key to a list, and entry i
     * of the three lists for a key describes the same matching file. A key is present only when it
     * had at least one match.
     */
    public Hashtable ddFileName=new Hashtable();
    public Hashtable ddLastmod=new Hashtable();
    public Hashtable ddAge=new Hashtable();

    public FileMonitorTest(String[] params){

        super(params);

        //Set Measure Count
        setMeasureCount(2);
        // Any of these may come back null; each is defaulted or tested for null below before it is
        // used.
        path = getValueForParam("File_Path");
        pattern = getValueForParam("FileName_Pattern");
        datepattern = getValueForParam("Date_Pattern");
        subDir = getValueForParam("Include_Sub_Directory");
        fileFilter = getValueForParam("File_Extension");
        debugFlag = getValueForParam("debug");


        if  (debugFlag==null)
          debug=false;

        if(debugFlag != null && (debugFlag.equalsIgnoreCase("true")||debugFlag.equalsIgnoreCase("yes")))
          debug=true;

        if(subDir != null && (subDir.equalsIgnoreCase("true")||subDir.equalsIgnoreCase("yes")))
            isSubDir=true;


        if(datepattern != null && (datepattern.equalsIgnoreCase("true")||datepattern.equalsIgnoreCase("yes")))
            isDatePattern=true;

        // Defaulting to an empty string lets the trim calls below run; an empty path then yields
        // no entries, so getMultiPathInfo reports a mismatch and returns null.
        if (path==null)
           path="";

        if (pattern==null)
           pattern="";

        // "NONE" or a missing extension turns filtering off. A value longer than one character is
        // uppercased so endsWith can compare it with uppercased names, e.g. "log" becomes "LOG"
        // and matches "APP.LOG" as well as "CATALOG". A one-character value leaves isFileFilter
        // false, so no filtering happens.
        if (fileFilter == null || fileFilter.equalsIgnoreCase("NONE")){
            fileFilter = "";
            isFileFilter = false;
        }
        else if (fileFilter.length()>1){
            fileFilter = fileFilter.toUpperCase().trim();
            isFileFilter = true;
        }

        if (debug){
            System.out.println("[FileMonitorTest].Constructor() Input Param File_Path    ===>"+path);
            System.out.println("[FileMonitorTest].Constructor() Input Param Pattern      ===>"+pattern);
            System.out.println("[FileMonitorTest].Constructor() Input Param Date_Pattern ===>"+datepattern);
            System.out.println();
            System.out.println();
        }



        //Remove extra white space and replace \ by /
        path = path.trim();

        pattern = pattern.trim();

        // Done before the key@path split, so every entry is affected, e.g. "A@C:\logs\app" becomes
        // "A@C:/logs/app".
        path = replace(path, "\\", "/");

    }

    /**
     * Rebuilds all results on each call: the detail tables are replaced first, so a key that
     * matches nothing this run keeps no detail from an earlier run.
     */
    public void computeMeasures(Hashtable params){


        ddFileName=new Hashtable();
        ddLastmod=new Hashtable();
        ddAge=new Hashtable();


        // Null here means an entry without '@', a failed split, or unequal numbers of path and
        // pattern keys; nothing is reported then.
        Hashtable finalHashInfo = getMultiPathInfo(path, pattern);
        if (finalHashInfo == null){
            return;
        }

        Hashtable currPathInfo = (Hashtable) finalHashInfo.get("path");

        Hashtable currPatternInfo = (Hashtable) finalHashInfo.get("patt");


        if (currPathInfo == null || currPatternInfo == null)
           return;

        String currPath = "";
        String currPatt = "";
        String currInfo = "";

        // Keys come in Hashtable order, not configuration order. A null pattern, an invalid
        // directory or an unexpected exception returns from the whole method, so keys not yet
        // visited get no measure in that run.
        for(Enumeration e = currPathInfo.keys(); e.hasMoreElements();){

           currInfo = (String) e.nextElement();

           currPath = (String) currPathInfo.get(currInfo);
           currPatt = (String) currPatternInfo.get(currInfo);

           // The uppercased key names the measure and the detail entries; the two lookups above
           // had to use the key in its original case.
           currInfo = currInfo.trim().toUpperCase();

           if (debug){
               System.out.println("[FileMonitorTest].computeMeasures() currInfo ==> "+currInfo);
               System.out.println("[FileMonitorTest].computeMeasures() currPath ==> "+currPath);
               System.out.println("[FileMonitorTest].computeMeasures() currPatt ==> "+currPatt);
          }

          // getMultiPathInfo compares only the number of keys, so paths "A@..." with patterns
          // "B@..." pass there and show up here as a null.
          if (currPath == null || currPatt == null){
              logToErrorFile("Error", "FileMonitor.computeMeasures", "Path Pattern Match Missing ==> Check config Input Params");
              return;
          }

          // Must be reset before getArchiveLogFiles runs, because that method only appends to this
          // list.
          allFiles = new ArrayList();
          ArrayList multiInstFileName= new ArrayList();
          ArrayList multiInstAge= new ArrayList();
          ArrayList multiInstLastmod= new ArrayList();
          ArrayList counts = new ArrayList();
          String fileAgeInMin = "";
          String lastModDate = "";
          String dirpath = "";

          int matchingFiles=0;

          /*********************************************************************
           *   Default Values....
           */


          int numberOfFiles = 0;
          // Holds the largest age in minutes seen among matches; starting at 0 means the reported
          // age is never negative once a file matched.
          long age = 0;
          boolean filePatternMatch = false;

          try{

                 //All files inclusive of Sub Dirs....
                 File dir = new File(currPath);

                 if (dir.isDirectory()){ /*Check this is a Dir */

                    int matches = 0;

                    //Get all logs in the directory
                    File[] all = getArchiveLogFiles(dir);

                    if (all!=null)
                       matches = all.length;

                    // getArchiveLogFiles returns null rather than an empty array when it gathers
                    // nothing, so an empty directory lands here with count 0 and age -5.
                    if (matches == 0) {
                        numberOfFiles = 0;
                        age = -5;
                        if (debug)
                        System.out.println("[FileMonitorTest] No files in File_Path");
                    }
                    else{

                       long newestFileAge = 0;
                       String newestFileNameStr="";


                       long currentTime = System.currentTimeMillis();
                       if (currentTime == 0){
                           logToErrorFile("Error", "FileMonitor.computeMeasures", "Current Time in Milli Secs not available");
                           return;
                       }

                       // Matching uses the uppercased base name, while the full path from getPath
                       // is what goes into the detail table.
                       for (int i=0; i<all.length; i++){

                           String currFileName = all[i].getName();

                           String currFileNameStr=all[i].getPath();

                           //To perform case in-sensitive matching
                           String uppFileName = currFileName.toUpperCase().trim();

                           /***************************************************************************
                            *    Check for File_Extension Check   [ XXXXXXXX.log ]  xml, txt, html, log
                            ***************************************************************************/

                           if (isFileFilter){
                               // Files without the extension are skipped before any pattern test
                               // and are not counted.
                               if (!uppFileName.endsWith(fileFilter))
                                  continue;
                           }

                           /****************************************************
                            *   Removal of extensions from File */

                           //Count Currently supported only for one file i.e. One '.'
                           int indx = new StringTokenizer(uppFileName, ".").countTokens();
                           // Two or more dot-separated parts drop the text after the last dot;
                           // otherwise the text after the first dot. "APP.OLD.LOG" becomes
                           // "APP.OLD"; "README" has no dot, gets -1 and stays whole; ".LOG" is
                           // one token, gets index 0 and becomes empty, which getFilePatternMatch
                           // rejects. Patterns are therefore tested without the extension: "*.LOG"
                           // does not match "APP.LOG", whose base name is "APP".
                           if (indx > 1)
                              indx = uppFileName.lastIndexOf(".");
                           else
                              indx = uppFileName.indexOf(".");

                           //Get only the name of the File
                           if (indx > -1)
                             uppFileName = uppFileName.substring(0, indx);


                           String fileName = uppFileName;

                           boolean fileNameMatch = false;


                           // "all" in any case accepts every remaining file, including one whose
                           // base name is empty.
                           if (currPatt.equalsIgnoreCase("all"))
                              fileNameMatch = true;
                           else
                              fileNameMatch = getFilePatternMatch(currPatt, fileName);

                           if (debug) {
                               System.out.println();
                               System.out.println();
                               System.out.println("[FileMonitorTest]===>Pattern val--->"+currPatt);
                               System.out.println("[FileMonitorTest]===>File name--->"+fileName);
                               System.out.println("[FileMonitorTest]===>File pattern Match--->"+fileNameMatch);
                            }

                            if (fileNameMatch) {
                              try {  //Begin-Try
                                   filePatternMatch=true;
                                   numberOfFiles++;

                                   /*******************************************************
                                    *    Age of File  ( in milliseconds and then in mins )
                                    ********************************************************/

                                   long lastModMilli =  all[i].lastModified();
                                   // A positive millisecond difference becomes whole minutes by
                                   // integer division, e.g. 150000 ms gives 2.
                                   long ageInMin = currentTime - lastModMilli;
                                   /* from milli secs to mins */

                                   if (ageInMin > 0)
                                      ageInMin = ageInMin/(60*1000);

                                   // Keeps the oldest match: with matching files aged 5 and 42
                                   // minutes, age ends at 42.
                                   if (ageInMin > age)
                                       age = ageInMin;

                                   /********************************************************/

                                   /*******************************************************
                                    *    Last modified Date - current date....
                                    ********************************************************/

                                   Date lastModDt =  new Date(lastModMilli);

                                   // Date.toString gives the time in the default time zone; this
                                   // text is shown as is in the detail lines.
                                   lastModDate = lastModDt.toString();

                                   // One entry is added to each of the three lists per match, in
                                   // the same order, which keeps them parallel for the detail
                                   // class.
                                   multiInstFileName.add(currFileNameStr);
                                   multiInstAge.add(Long.toString(ageInMin));
                                   multiInstLastmod.add(lastModDate);
                                   if (debug)
                                       System.out.println("[FileMonitorTest] ==> File Pattern Matched successfully");
                               }// End-try

                               catch (Exception fe){
                                   fe.printStackTrace();
                                   logToErrorFile("Error", "FileMonitor.computeMeasures", fe.toString());
                               }

                           }
                       }// End of for

                       // Files were present but none passed the extension filter and the pattern;
                       // the result is the same 0 and -5 as for an empty directory, and the log
                       // entry is written only in debug mode.
                       if (filePatternMatch == false) {
                           numberOfFiles = 0;
                           age = -5;
                           if (debug){
                              logToErrorFile("Error", "FileMonitor.computeMeasures", "File Pattern not Matched");
                           }
                       }


                    }  /* End of else --> all not null/empty */

                    try{
                        // counts holds exactly two values in this order, file count then age,
                        // matching setMeasureCount(2).
                        counts.add(new Double(numberOfFiles));
                    }
                    catch(Exception er){
                        counts.add(new Double("-5"));
                    }

                    try{
                        counts.add(new Double(age));
                    }
                    catch(Exception er){
                        counts.add(new Double("-5"));
                    }

                    try {

                        // The three lists always have the same size because they grow together, so
                        // detail is stored exactly when at least one file matched.
                        if (multiInstFileName.size()>0 && multiInstAge.size()>0 && multiInstLastmod.size()>0){

                             ddFileName.put(currInfo, multiInstFileName);
                             ddAge.put(currInfo, multiInstAge);
                             ddLastmod.put(currInfo, multiInstLastmod);
                       }
  	     	  }
  	     	  catch (Exception ep){

  	     	    ep.printStackTrace();
  	     	  }

  	     	  if (debug){

                     System.out.println("[FileMonitorTest]===> "+currInfo+"===>"+counts);
                     System.out.println("[FileMonitorTest]===> D.D File Names ===>"+ddFileName);
                     System.out.println("[FileMonitorTest]===> D.D File Age in Mins ===>"+ddAge);
                     System.out.println("[FileMonitorTest]===> D.D File Last Modified ===>"+ddLastmod);
                  }

  	     	  addNewMeasure(currInfo, counts);

              } /* End of if dir */
              else{
                  // A missing path or one that is not a directory ends the whole run, so the
                  // remaining keys are not measured.
                  logToErrorFile("Error", "FileMonitor.computeMeasures",  "Invalid path or Directory does not exist");
                  return;
              }

         } //End of try
         catch(Exception ex){

              ex.printStackTrace();
              logToErrorFile("Error", "FileMonitor.computeMeasures",  ex.toString());
              return;
         }

      } //End of Main for

    } //End of computeMeasure

    /********************************************************
     * Check for Pattern Matching for each of supported format.
     *******************************************************/

    private boolean getFilePatternMatch(String pattern, String fileName) {

     /******************************************************************************
      *    Sample Input Patterns    3*war, *.log, in*.log, index*war*, index*htm
      *                       3*war,*.log,in*.log,index*war*,*index*htm,*
      ******************************************************************************/

       String pad = "";
       //To extract the * pattern with comma as seperator
       StringTokenizer  keepPatt =new StringTokenizer(pattern,",");
       // Alternatives are tried in turn and the first match returns true; an alternative that does
       // not match moves on to the next. Alternatives from several key@pattern entries for one key
       // arrive here already joined by getMultiPathInfo.
       while(keepPatt.hasMoreTokens()){

          pad = keepPatt.nextToken();

          //Convert to upper case for case-insensitive compare.
          pad = pad.toUpperCase().trim();


          String origKey= pad;

          // With date patterns on, a date format token is replaced by today's date before
          // matching, e.g. "APP_YYYYMMDD*" becomes "APP_" followed by today's eight digits and
          // "*"; if no supported format is present the alternative is used as written.
          if (isDatePattern){

               /*******************************
                * Date Pattern match
                * @ Return new key pattern after replacing date time format value
                * with date with current date for String Matching.
                ********************************/

               pad = applyDatePattern(pad);

               if (pad == null)
                  pad = origKey; // Restore pattern back to original value.

               if (debug)
                  System.out.println("[FileMonitorTest]===>Date Pattern Replaced Value-->"+pad);
          }


         // Unlike a failed match, an empty alternative or an empty name returns false at once, so
         // later alternatives are not tried. StringTokenizer drops empty tokens, so this comes
         // from a whitespace-only alternative or a file whose base name is empty.
         if (pad ==null || fileName ==null){   /* File has no values*/
              return false;
         }

         //White Spaces Removed and for case in sensitive file name and pattern match
         if (pad.trim().length() ==0 || fileName.trim().length() == 0){
             return false;
         }

         String partPatt = "";
         String next = "";
         String next2 = "";

          /********************************************************
           **            Pattern Matching Begins
           ********************************************************/

          int indx = pad.indexOf("*");

          int lenKey = pad.length();

          // Counts the non-empty pieces between stars: "IN*LOG" gives 2, "*WEB*" and "WEB" give 1,
          // and "*" alone gives 0, which reaches no branch and never matches.
          int patCount = new StringTokenizer(pad, "*").countTokens();

          if (debug){
             System.out.println("[FileMonitorTest].getFilePatternMatch() Index value ==> "+indx);
             System.out.println("[FileMonitorTest].getFilePatternMatch() Length value ==> "+lenKey);
             System.out.println("[FileMonitorTest].getFilePatternMatch() Tokens count ==> "+patCount);
          }

          try{

              // With one piece, the star positions choose a suffix, prefix, exact or
              // contained-text test.
              if (patCount == 1){
                 if (indx == 0 && !pad.endsWith("*")){
                   /* *web */
                   partPatt = pad.substring(1, lenKey);
                   if (debug){
                      System.out.println("[FileMonitorTest].getFilePatternMatch() Key patt (*web) ==>" + partPatt);
                   }
                   // For "*WEB" the name must end with "WEB".
                   if (fileName.endsWith(partPatt)){
                     return true;
                   }
                 }
                 else if (indx == (lenKey - 1)){
                   /* web*  */
                   partPatt = pad.substring(0, (lenKey - 1));
                   if (debug){
                      System.out.println("[FileMonitorTest].getFilePatternMatch() Key patt (web*) ==>" + partPatt);
                   }
                   // For "WEB*" the name must start with "WEB".
                   if (fileName.startsWith(partPatt)){
                     return true;
                   }
                 }
                 else if (indx == -1){
                       /* web  */
                       if (fileName.equals(pad)){
                           if (debug){
                              System.out.println("[FileMonitorTest].getFilePatternMatch() Key patt (weblogic) ==>" + pad);
                           }
                           return true;
                       }
                 }
                 else{
                     if (pad.startsWith("*") && pad.endsWith("*")){
                         // The text between the first and last star is used, e.g. "*WEB*" gives
                         // "WEB".
                         partPatt =  pad.substring(pad.indexOf("*") + 1, pad.lastIndexOf("*"));
                         if (debug){
                            System.out.println("[FileMonitorTest].getFilePatternMatch() Key patt (*web*) ==>" + partPatt);
                         }
                         // A contained text found anywhere in the name, including its very start
                         // (index 0), is counted as a match.
                         if (fileName.indexOf(partPatt) >= 0){
                            return true;
                         }
                     }
                 }
              }
             else if (patCount == 2){
               // A first star after position 0 splits the alternative into a prefix and everything
               // after the star as a suffix: "IN*LOG" matches "INDEX_LOG" and "INLOG". A leading
               // star, as in "*A*B", fails this test and gives no match.
               if (indx > 0 && indx < lenKey){
                 String nextToken = pad.substring(0, indx);
                 String nextToken1 = pad.substring(indx + 1, lenKey);
                 if (debug){
                    System.out.println("[FileMonitorTest].getFilePatternMatch() Key patt (web*gic) lhs & rhs ==>" + nextToken + " vs " + nextToken1);
                 }
                 if (fileName.startsWith(nextToken) && fileName.endsWith(nextToken1)){
                   return true;
                 }
               }
             }
         }
         catch(Exception ex){

             // A substring failure is logged and returns false without trying the remaining
             // alternatives.
             logToErrorFile("Error", "FileMonitor.getFilePatternMatch",  "This Pattern match not supported ==> "+pad);

             return false;
         }

      } /*  End of Multiple File pattern while loop */


      return false;
   }

    /*
     *  Method to Split the fullpath(multiple) with corresponding File Pattern(multiple)
     *  and return a hashtable with seperate info key.
     */

    private Hashtable getMultiPathInfo(String fullPath, String filePattern){

        ArrayList pathInfo = new ArrayList();
        ArrayList pathName = new ArrayList();

        Hashtable pathTable = new Hashtable();
        Hashtable pattTable = new Hashtable();
        Hashtable finalTable = new Hashtable();

        String path = "";
        String pathstr = "";
        String infostr = "";

        // Both strings are split on commas only, so a comma cannot appear inside a directory or a
        // pattern.
        StringTokenizer keepPath = new StringTokenizer(fullPath, ",");
        StringTokenizer keepPatt = new StringTokenizer(filePattern, ",");

        while(keepPath.hasMoreTokens()){

            path = keepPath.nextToken();

            int len = path.length();

            int indx = path.indexOf("@");

            // One entry without '@' rejects the whole configuration: null makes computeMeasures
            // report nothing.
            if (indx == -1)
               return null;
            try{

                  infostr = path.substring(0, indx);

                  int len1 = infostr.length();

                  // len always exceeds indx here, so this only drops entries with nothing before
                  // '@'; "A@" stores an empty path. A repeated key replaces the earlier path.
                  if (len1 > 0 && len > len1){
                       pathstr = path.substring(indx + 1, len);

                       pathTable.put(infostr, pathstr);
                  }

            }
            catch(Exception ex){

                logToErrorFile("Error", "FileMonitor.getMultiPathInfo",  ex.toString());

                return null;

            }
        }

        /* Split the multiple file patterns seperated by comma (,) */

        while(keepPatt.hasMoreTokens()){

            String pattern = keepPatt.nextToken();

            int indx = pattern.indexOf("@");

            int len = pattern.length();

            if (indx == -1)
               return null;
            try{

                  String infostr2 = pattern.substring(0, indx);
                  int len1 = infostr2.length();

                  if (!(len1 > 0 && len > len1))
                      continue;

                  String value = pattern.substring(indx + 1, len);

                  // Repeated keys are joined with commas, e.g. "B@OUT*" and "B@REPORT" give B
                  // mapped to "OUT*,REPORT", which getFilePatternMatch splits again.
                  if (pattTable.containsKey(infostr2)){
                      String valStr = (String) pattTable.get(infostr2);
                      value = valStr + "," + value;
                  }

                  pattTable.put(infostr2, value);

             }
             catch(Exception ex){

                logToErrorFile("Error", "FileMonitor.getMultiPathInfo",  ex.toString());

                return null;

             }
        }

        if(debug){
           System.out.println("[FileMonitorTest].getMultiPathInfo() Path Hash values (Info + Path) ==>" + pathTable);
           System.out.println("[FileMonitorTest].getMultiPathInfo() Pattern table Hash values (Info + Pattern) ==>" + pattTable);
        }

        // Only the counts of keys are compared, not their names. The result maps "path" and "patt"
        // to the two tables.
        if (pathTable.size() > 0 && pathTable.size() == pattTable.size()){
           finalTable.put("path", pathTable);
           finalTable.put("patt", pattTable);
           return finalTable;
        }
        else{
           logToErrorFile("Error", "FileMonitor.getMultiPathInfo",  "Path and Pattern Info values not matched");
           return null;
        }


    }

    /*******************************************************************
     * Finds the supported date format contained in the pattern and
     * converts it to a SimpleDateFormat pattern.
     *******************************************************************/

     private String getDateForm(String dtstr){


        /* Legal format Patterns!!! */

        String yyyymmdd = "YYYYMMDD";
        String yyyyddmm = "YYYYDDMM";
        String ddmmyyyy = "DDMMYYYY";
        String ddyyyymm = "DDYYYYMM";
        String mmddyyyy = "MMDDYYYY";
        String mmyyyydd = "MMYYYYDD";

        String yymmdd = "YYMMDD";
        String yyddmm = "YYDDMM";
        String ddmmyy = "DDMMYY";
        String ddyymm = "DDYYMM";
        String mmddyy = "MMDDYY";
        String mmyydd = "MMYYDD";


        String formatId = "";

        // Eight-character forms are tested before six-character ones because a shorter form can
        // sit inside a longer one, e.g. "YYYYMMDD" contains "YYMMDD"; the first hit in this order
        // wins.
        if(dtstr.indexOf(yyyymmdd) != -1) {
           formatId = yyyymmdd;
        }
        else if(dtstr.indexOf(yyyyddmm) != -1){
           formatId = yyyyddmm;
        }
        else if(dtstr.indexOf(ddmmyyyy) != -1){
            formatId = ddmmyyyy;
        }
        else if(dtstr.indexOf(ddyyyymm) != -1){
            formatId = ddyyyymm;
        }
        else if(dtstr.indexOf(mmddyyyy) != -1){
            formatId = mmddyyyy;
        }
        else if(dtstr.indexOf(mmyyyydd) != -1){
            formatId = mmyyyydd;
        }
        else if(dtstr.indexOf(yymmdd) != -1){
            formatId = yymmdd;
        }
        else if(dtstr.indexOf(yyddmm) != -1){
            formatId = yyddmm;
        }
        else if(dtstr.indexOf(ddmmyy) != -1){
            formatId = ddmmyy;
        }
        else if(dtstr.indexOf(ddyymm) != -1){
            formatId = ddyymm;
        }
        else if(dtstr.indexOf(mmddyy) != -1){
            formatId = mmddyy;
        }
        else if(dtstr.indexOf(mmyydd) != -1){
            formatId = mmyydd;
        }

        else{
            // No supported format gives null, and the caller then matches the alternative
            // unchanged.
            if (debug)
                logToErrorFile("Error", "FileMonitor.getDateForm",  "This Date format not supported by eG Monitor "+dtstr);
            return null;
        }

        char[] charLen = formatId.toCharArray();

        // Converts to SimpleDateFormat letters: Y becomes y and D becomes d, since uppercase Y and
        // D mean week year and day in year there, while M already means month. "YYYYMMDD" gives
        // "yyyyMMdd"; "DDMMYY" gives "ddMMyy".
        for(int i = 0; i < charLen.length; i++){
            if(charLen[i] == 'Y'){
               charLen[i] = 'y';
            }
            else if(charLen[i] == 'D'){
               charLen[i] = 'd';
            }
            else if (charLen[i] == 'm'){
               charLen[i] = 'M';
            }
        }

        String sdateform = new String(charLen);

        return sdateform;
     }

     /******************************************************************************
      *  Find the Date for the supported Date format selection
      *   from the getDateForm method based on config & build format independent
      *   of case value.
      ******************************************************************************/

     private String applyDatePattern(String keyfile){

         String newkeyfile="";
         String orginalKeyFile="";

         try {

            orginalKeyFile=keyfile;

            String dType= getDateForm(keyfile);

            if (dType ==null || dType.trim().length() ==0)
                return null;


            // Uppercasing the format again gives back the token as found in the uppercased
            // alternative, and every occurrence is replaced by today's date in the default time
            // zone. Any exception returns null, and the caller keeps the original text.
            newkeyfile= replace(orginalKeyFile,dType.toUpperCase(),new SimpleDateFormat(dType).format(new Date()).toString());

	    }
	    catch (Exception ef){

	       return null;
	    }

	    return newkeyfile;

    }

    /**
     * Replaces every occurrence by scanning from the end with lastIndexOf: each replacement
     * changes the buffer only at or after start, so offsets found in the unchanged text still fit
     * for earlier occurrences. replace("C:\a\b", "\", "/") gives "C:/a/b".
     */
    private static final String replace(String text, String target, String replace) {
    	StringBuffer buffer = new StringBuffer(text);
    	int start, end;
    	int tlen = target.length();

    	end = text.length(); start = end;
    	while ((start = text.lastIndexOf(target, start-1)) > -1) {
    	  buffer.replace(start, start+tlen, replace);
    	}
    	return buffer.toString();
    }

    /*******************************************************************
     * @ Method Summary : To return files in an array format from the
     * directory entered.
     *******************************************************************/

    private  File[] getArchiveLogFiles(File dir){

        // Regular files are appended to the shared allFiles and, with isSubDir, subdirectories are
        // walked; the recursive call's result is ignored because it fills the same list. listFiles
        // gives null for a path it cannot list, which is then treated as empty.
        try{
            File[] all = dir.listFiles();

            if (all != null && all.length > 0 ){
              for (int i=0;i<all.length;i++){

                 if(all[i].isFile()) {
                    allFiles.add(all[i]);
                 }
                 else if(isSubDir && all[i].isDirectory()){
                    getArchiveLogFiles(all[i]);
                 }
              }
         }

         // The array holds everything in allFiles, including what earlier calls gathered;
         // computeMeasures uses only the outermost result. Nothing gathered gives null, not an
         // empty array.
         if (allFiles!=null && allFiles.size()>0){

            File[] fileList=new File[allFiles.size()];

            for(int n=0;n<fileList.length;n++){
                fileList[n]=(File)allFiles.get(n);
            }

            return fileList;
         }

        }
        catch(Exception er){

            logToErrorFile("Error", "FileMonitor.getArchiveLogFiles",  er.toString());

            return null;
        }

        return null;
    }


    /**
     * Main method for Testing purpose..
     */

    static public void main(String args[]){

        // Runs one measurement with the command-line arguments as parameters; computeMeasures does
        // not read the Hashtable passed to it.
        FileMonitorTest startInstance = new FileMonitorTest(args);

        startInstance.computeMeasures(new Hashtable());

    }

} //End
