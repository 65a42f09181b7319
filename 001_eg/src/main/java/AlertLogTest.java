/*
 * Counts, on each run, the newly written lines of one or more log files that match named search
 * patterns, and reports one count per pattern name. The constructor parses the command-line
 * options into per-file lists that share an index (path, name, alias, encoding flags) and into
 * matching lists of pattern names and patterns. executeTest walks the files, picks an encoding for
 * each, and calls performTestFor. performTestFor turns a file, a directory or a wildcard into the
 * file to read, and readAlertFile loads only the content added since the last call, tracked in
 * holdTimeStamp and holdFileSize. computeErrorCount then scans the shared al_alertFileLines for
 * each pattern, and the counts go into the result set under a key built from site, sid, file key
 * and pattern name; main repeats this every ten seconds, and the state kept between runs decides
 * which lines are new.
 */
import com.egurkha.util.EgUtilities;
import com.egurkha.util.LogFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/*
** This class performs the AlertLogTest.
*/

public class AlertLogTest extends EgTest
{
	/**
	 * When true, a matched line is removed from al_alertFileLines as it is counted, so a later
	 * pattern name in the same run cannot count it again; only "-uniqueMatch false" or "no" turns
	 * it off.
	 */
	boolean uniqueMatch = true;
	/**
	 * Column of the result set that receives each count; the constructor sets numOutputFields to 1
	 * to match.
	 */
	private static int errorCountIndex = 0;
	private static String thisTest = "AlertLogTest";
	/**
	 * path, fileNames and aliasNames have one entry per file given to -alertFile, and index i in
	 * each describes the same file; an entry with no alias holds "".
	 */
	ArrayList path = new ArrayList();
	ArrayList fileNames = new ArrayList();
	ArrayList aliasNames = new ArrayList();
	/**
	 * Both tables are keyed by the full file path as readAlertFile builds it, and hold the last
	 * modified time and size seen, which is how each run finds where the previous one stopped.
	 */
	Hashtable holdTimeStamp = new Hashtable();
	Hashtable holdFileSize = new Hashtable();
	/**
	 * Hold one entry per file, in path order; the constructor pads them to the length of path with
	 * "false" or "none" so executeTest can index them by file number.
	 */
	ArrayList useUTF8flags  = new ArrayList();
	ArrayList useUTF16flags  = new ArrayList();
	ArrayList encodinglist  = new ArrayList();
	/**
	 * al_infos and al_patterns come from the same "name:pattern" tokens and stay the same length;
	 * al_prevPostLines holds "prev:post" context line counts, either one per name or one entry
	 * shared by all names.
	 */
	ArrayList al_prevPostLines, al_patterns, al_infos;
	/**
	 * Maps each reported name to its list of matched line groups; a name is added only when its
	 * lines spec holds a colon, and the table is rebuilt on every executeTest.
	 */
	public Hashtable h_patternsAL;
	/**
	 * Changes the file key used in reported names: the parent directory for a plain file, and the
	 * wildcard name or directory path for a directory.
	 */
	public boolean rotatingFile = false;

	/**
	 * Keyed by the configured path string, wildcard included; the value is the file inside the
	 * directory that was newest on the previous run, used to detect a switch to a new file.
	 */
	public Hashtable dirFileMap = new Hashtable();

	/**
	 * Drops the matched-line table and the lines read in the last run; the held timestamps and
	 * sizes are kept.
	 */
	public void freeTest(){
        h_patternsAL = new Hashtable();
        al_alertFileLines = new ArrayList();
    } // end of freeTest

    /**
     * Lines loaded by the most recent readAlertFile call; computeErrorCount reads this list and,
     * with uniqueMatch, shrinks it.
     */
    ArrayList al_alertFileLines = new ArrayList();
    ArrayList excludeList = new ArrayList();
    /**
     * Cleared after the first executeTest, so a change of a directory's newest file is not acted
     * on during the first run, while dirFileMap is still empty.
     */
    private boolean isFirstTime = true;
    /**
     * When set, a file is reread from its start whenever its timestamp changes, instead of from
     * the previous size.
     */
    private boolean overwrittenFile = false;
    /**
     * When set, a plain file that shrank is treated as rolled over to the same name with ".1"
     * added, and the tail of that file is read before the new one.
     */
    private boolean rolloverFile = false;
    private boolean isCaseSensitive = false;
    /**
     * Set by readAlertFile when checkFileAccess fails; it makes the counts for that file -1.
     */
    private boolean errorOccured=false;
    protected boolean showPatternNameOnly=false;
    private boolean sudoFlag=false;
    /**
     * Directory that holds sudo, kept with a trailing "/" so it can be put in front of the
     * command.
     */
    private String sudoPath="";
    
    /*
    ** Constructor
    */
    public AlertLogTest( String args[] )
    {
        // The first two arguments must be "-host" and the host name; any other start prints the
        // usage line and leaves every option at its default. Options that take a value advance i
        // past it. A missing value for -port, -sid, -info, -lines, -rotatingFile or -caseSensitive
        // prints usage and returns before the lists are padded or the patterns parsed, so
        // al_patterns stays null and executeTest reports that no search pattern was given.
        super( args );

        numOutputFields = 1;

        String excludePattern = null;
        String searchPattern = null;
        String lines = null;
        String alertFile = null;
        
        String sudoOption = null;
        String spathValue = null;

	isDynamicInfoTest=true;

        if ( args.length >= 2 && args[0].equalsIgnoreCase("-host") )
        {
            targetHost = new String(args[1]); // Set the TargetHost
            portNo = new String("NULL");
            if ( args.length > 2 )
            {
                for(int i=2; i<args.length; i++)
                {
                    if ( args[i].equalsIgnoreCase("-port") ) // See if the user has given the optional port number
                    {
                        i++;
                        if ( i >= args.length )
                        {
                            System.err.println("Usage: " + thisTest +" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
                            return;
                        }
                        portNo = new String(args[i]);
                    }
                    else if ( args[i].equalsIgnoreCase("-sid") || args[i].equalsIgnoreCase("-info") ) // sid | info Name
                    {
                        i++;
                        if ( i >= args.length )
                        {
                            System.err.println("Usage: " + "AlertLogTest -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
                            return;
                        }
                        sid = new String(args[i]);
                    }
                    else if ( args[i].equalsIgnoreCase("-alertFile") )
                    {
                        i++;
                        if ( i < args.length )
                        {
                            String p = args[i];
                            // The shell may have split the value on spaces, so the following
                            // arguments are joined back with single spaces until one that starts
                            // with "-" is reached.
                            while ( args.length > (i+1) && !args[(i+1)].startsWith("-") )
                            {
                                i++;
                                p = p + " " + args[i];
                            }
                            p = new String(p.trim());
                            // Each "|" token is one file, written as "alias@path" or just "path";
                            // backslashes become "/" so the last "/" separates the file name. For
                            // example "sys@C:\logs\alert.log" gives alias "sys", path
                            // "C:/logs/alert.log" and name "alert.log".
                            StringTokenizer pathTokenizer = new StringTokenizer(p, "|");
                            while ( pathTokenizer.hasMoreTokens() )
                            {
                                String pathWithName = pathTokenizer.nextToken().trim();
                                String name = "";
                                int index = pathWithName.indexOf("@");
                                if ( index >= 0 )
                                {
                                    name = pathWithName.substring(0,index);
                                    pathWithName = pathWithName.substring(index+1);
                                }
                                pathWithName=findAndReplaceString(pathWithName, "\\", "/");
                                alertFile = new String(pathWithName);
                                index = alertFile.lastIndexOf("/");
                                String fileName = alertFile;

                                if ( index >= 0 )
                                    fileName = alertFile.substring(index+1);

                                fileNames.add(fileName);
                                path.add(pathWithName);
                                aliasNames.add(name);
                            }
                        }
                    }
                    else if ( args[i].equalsIgnoreCase("-searchPattern") )
                    {
                        String fromUser = null;
                        // Joins the words of the pattern up to the next option; the loop stops
                        // with i on that option, so i is stepped back for the for loop's increment
                        // to land on it again.
                        while ( ++i < args.length && !args[i].startsWith("-") )
                        {
                            if ( fromUser == null )
                                fromUser = new String(args[i]);
                            else
                                fromUser = fromUser + " " + args[i];
                        }
                        i--;
                        searchPattern = fromUser;
                    }
					else if ( args[i].equalsIgnoreCase("-useUTF8") )
					{
                        i++;
                        if ( i < args.length )
                        {
                            String p = args[i];
                            while ( args.length > (i+1) && !args[(i+1)].startsWith("-") )
                            {
                                i++;
                                p = p + " " + args[i];
                            }
							p = new String(p.trim());
							// Gives one flag per file, in the same order as the -alertFile
							// entries; missing entries are padded with "false" after the loop.
							StringTokenizer pathTokenizer = new StringTokenizer(p, "|");
                            while ( pathTokenizer.hasMoreTokens() )
                            {
								String uTF8status = pathTokenizer.nextToken().trim();
								useUTF8flags.add(uTF8status);
							}
						}
					}
					else if ( args[i].equalsIgnoreCase("-useUTF16") )
					{
                        i++;
                        if ( i < args.length )
                        {
                            String p = args[i];
                            while ( args.length > (i+1) && !args[(i+1)].startsWith("-") )
                            {
                                i++;
                                p = p + " " + args[i];
                            }
							p = new String(p.trim());
							StringTokenizer pathTokenizer = new StringTokenizer(p, "|");
                            while ( pathTokenizer.hasMoreTokens() )
                            {
								String uTF16status = pathTokenizer.nextToken().trim();
								useUTF16flags.add(uTF16status);
							}
                        }
					}
					else if ( args[i].equalsIgnoreCase("-encodeFormat") )
					{
                        i++;
                        if ( i < args.length )
                        {
                            String p = args[i];
                            while ( args.length > (i+1) && !args[(i+1)].startsWith("-") )
                            {
                                i++;
                                p = p + " " + args[i];
                            }
							p = new String(p.trim());
							StringTokenizer pathTokenizer = new StringTokenizer(p, "|");
                            while ( pathTokenizer.hasMoreTokens() )
                            {
								String _encodeFormat = pathTokenizer.nextToken().trim();
								encodinglist.add(_encodeFormat);
							}
                        }
					}
                    else if ( args[i].equalsIgnoreCase("-uniqueMatch") ) // See if the user has given the optional uniqueMatch value
                    {
                        i++;
                        if ( i < args.length )
                        {
                            // Only "false" or "no" turn unique matching off; any other value, or
                            // no value, leaves the default true.
                            if ( args[i].equalsIgnoreCase("false") || args[i].equalsIgnoreCase("no") )
                            {
                                uniqueMatch = false;
                            }
                        }
                    }
                    else if ( args[i].equalsIgnoreCase("-excludePattern") )
                    {
                        String p = null;
                        while ( ++i < args.length && !args[i].startsWith("-") )
                        {
                            if ( p == null )
                                p = new String(args[i]);
                            else
                                p = p + " " + args[i];
                        }

                        i--;

                        // "none" disables the exclude patterns
                        if ( p!= null && p.equalsIgnoreCase("none")  )
                            p= null;
                        excludePattern = p;
                    }
                    else if ( args[i].equalsIgnoreCase("-lines") )
                    {
                        i++;
                        if ( i >= args.length )
                        {
                            System.err.println("Usage: " + thisTest +" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
                            return;
                        }
                        lines = new String(args[i]);
                    }
                    else if ( args[i].equalsIgnoreCase("-rotatingFile") ) // See if the user has given the optional rotatingFile value
                    {
                        i++;
                        if ( i >= args.length )
                        {
                            System.err.println("Usage: " + thisTest +" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
                            return;
                        }
                        String rF = new String(args[i]);
                        // Only lowercase "true", "yes" or "y" turn it on, because equals is used
                        // here, unlike the case-insensitive checks of -uniqueMatch.
                        if ( rF.equals("true") || rF.equals("yes") || rF.equals("y") )
                        {
                            rotatingFile = true;
                        }
                        else
                            rotatingFile = false;
                    }
                    else if ( args[i].equalsIgnoreCase("-overwrittenFile"))
                    {
                        i++;
                        if ( i < args.length )
                        {
                            // Any value other than "false" or "no" turns it on.
                            if ( args[i].equalsIgnoreCase("false") || args[i].equalsIgnoreCase("no") )
                            {
                                overwrittenFile = false;
                            }
                            else
                                overwrittenFile = true;
                        }
                    }
                    else if ( args[i].equalsIgnoreCase("-rolloverFile"))
                    {
                        i++;
                        if ( i < args.length )
                        {
                            if ( args[i].equalsIgnoreCase("false") || args[i].equalsIgnoreCase("no") )
                            {
                                rolloverFile = false;
                            }
                            else
                                rolloverFile = true;
                        }
                    }
                    else if ( args[i].equalsIgnoreCase("-caseSensitive") ) // See if the user wants the patterns compared case sensitively
                    {
                        i++;
                        if ( i >= args.length )
                        {
                            System.err.println("Usage: " + thisTest +" -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
                            return;
                        }
                        String caseSensitive = new String(args[i]);
                        if ( caseSensitive.equals("true") || caseSensitive.equals("yes") || caseSensitive.equals("y") )
                        {
                            isCaseSensitive = true;
                        }
                        else
                        {
                            isCaseSensitive = false;
                        }
                    }
                    else if ( args[i].equalsIgnoreCase("-use_sudo") ) 
                    {
                    	i++;
                    	if(i<args.length){
                    		sudoOption=new String(args[i]);
                    	}
                    }
                    else if ( args[i].equalsIgnoreCase("-sudo_path") ) 
                    {
                    	i++;
                    	if(i<args.length){
                    		spathValue=new String(args[i]);
                    	}
                    }
                }// for loop end
            }// if ( args.length > 2 ) end


            // Pads to one entry per file so that executeTest can call get(i) for every path; for
            // example three paths with "-useUTF8 true" give ["true", "false", "false"].
            if ( path != null && useUTF8flags != null && path.size() > useUTF8flags.size() )
			{
				int diff = path.size() - useUTF8flags.size();
				for (int i=0;i<diff;i++)
					useUTF8flags.add("false");
			}
			if ( path != null && useUTF16flags != null && path.size() > useUTF16flags.size() )
			{
				int diff = path.size() - useUTF16flags.size();
				for (int i=0;i<diff;i++)
					useUTF16flags.add("false");
			}

			if ( path != null && encodinglist != null && path.size() > encodinglist.size() )
			{
				int diff = path.size() - encodinglist.size();
				for (int i=0;i<diff;i++)
					encodinglist.add("none");
			}

            excludeList = new ArrayList();

            if ( excludePattern != null )
            {
                // Exclude patterns are "|" separated and trimmed; a line that matches any of them
                // is skipped before the search patterns are tried.
                StringTokenizer excludePatternsTok = new StringTokenizer( excludePattern, "|" );
                int excludePatternsCount = excludePatternsTok.countTokens();

                for ( int i = 0; i < excludePatternsCount; i++ )
                {
                    String pattern = excludePatternsTok.nextToken().trim();
                    excludeList.add(pattern);
                }
            }

            if ( searchPattern != null )
            {
                al_prevPostLines = new ArrayList();
                String prevPostLine = null;
                // Without -lines a single "0:0" is used, so no lines before or after a match are
                // kept.
                if ( lines != null && lines.trim().length() != 0)
                {
                    StringTokenizer linesTok = new StringTokenizer(lines, "|");
                    int linesCount = linesTok.countTokens();
                    for ( int i = 0; i < linesCount; i++ )
                    {
                        prevPostLine = linesTok.nextToken();
                        al_prevPostLines.add(prevPostLine);
                    }
                }
                else
                    al_prevPostLines.add("0:0");

                al_patterns = new ArrayList();
                al_infos = new ArrayList();
                StringTokenizer searchPatternsTok = new StringTokenizer( searchPattern , "|" );
                int searchPatternsCount = searchPatternsTok.countTokens();

                for ( int i = 0; i < searchPatternsCount; i++ )
                {
                    // Each token must be "name:pattern" and is split at its first colon, so the
                    // pattern itself may contain colons; a token with no colon is dropped, which
                    // keeps the name and pattern lists the same length.
                    String p = searchPatternsTok.nextToken().trim();
                    int j = p.indexOf( ":" );
                    if ( j > -1 )
                    {
                        al_infos.add( p.substring( 0,j) );
                        al_patterns.add( p.substring(j+1) );
                    }
                }
            }

            setExecTimeBasedOnEndTime=true;
            if(sudoOption!=null){
            	// Only "true" or "yes", in any case, turn sudo on.
            	if(sudoOption.equalsIgnoreCase("True") || sudoOption.equalsIgnoreCase("Yes")){
            		sudoFlag=true;
            	}else{
            		sudoFlag=false;
            	}
            }
            //specify sudo path
            if(spathValue!=null && !spathValue.equalsIgnoreCase("None") && !spathValue.equalsIgnoreCase("Null")){
            	if(spathValue.endsWith("/")){
            		spathValue=spathValue.substring(0,spathValue.lastIndexOf("/"));
            	}
            	if(spathValue.endsWith("/sudo")){
            		spathValue=spathValue.substring(0,spathValue.lastIndexOf("/"));
            	}
            	sudoPath=spathValue+"/";
            }  
        }
        else
        {
            System.err.println("Usage: " + thisTest + " -host <hostName> -port <portNo> -sid <sidName> -alertFile <alertFile>");
        }

    } // constructor

    /**
     * Runs the test forever, once every ten seconds, on the same object so the held timestamps and
     * sizes carry over; an exception in one run is printed and the loop goes on.
     */
    public static void main(String args[]) {
        final AlertLogTest alogTest = new AlertLogTest(args);
        while(true)
        {
            try
            {
                alogTest.executeTest();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                Thread.sleep( 10000 );
            }
            catch(Exception e) {}
        }
    }
    
    /**
     * Runs one pass over every configured file and publishes the results. It returns true early,
     * with an error message, when no search pattern was parsed, and false when no file was given.
     * Otherwise it returns true only if performTestFor returned true for every file, which happens
     * when a directory cannot be listed or has no file to read, or when counting throws; a normal
     * completion of performTestFor returns false.
     */
    public boolean executeTest() 
    {
        initTest();

        if ( al_patterns == null || al_patterns.size() == 0 )
        {
            errorMsg = new StringBuffer().append("Search pattern not specified in ").append(thisTest).toString();
            updateAllResultSets();
            return true;
        }

        if ( path == null || path.size() == 0 )
        {
            updateAllResultSets();
            return false;
        }

        int filesCount = path.size();
        // Recreated on each run, so names collected in earlier runs are not reported again.
        h_patternsAL = new Hashtable();
        boolean result=true;
		for ( int i = 0; i < filesCount; i++)
        {
            String pathF = (String)path.get(i);
			String eF = (String)encodinglist.get(i);
			String encodeFormat = "";
			// An explicit -encodeFormat entry wins; with "none", UTF-8 is used if this file's
			// UTF-8 flag is "true", then UTF-16, and otherwise "none". For example flags "false"
			// and "true" with encoding "none" give "UTF-16".
			if( eF == null || eF.equalsIgnoreCase("none") )
			{
				String uTF8 = (String)useUTF8flags.get(i);
				String uTF16 = (String)useUTF16flags.get(i);
				if (uTF8.equalsIgnoreCase("true"))
				{
					encodeFormat = "UTF-8";
				}
				else if (uTF16.equalsIgnoreCase("true"))
				{
					encodeFormat = "UTF-16";
				}
				else
				{
					encodeFormat = "none";
				}
			}
			else
				encodeFormat = eF;
			
            try
            {
				boolean okay=performTestFor(pathF, (String)fileNames.get(i),encodeFormat, (String)aliasNames.get(i));
				if ( !okay)
                {
                    result=false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
        }
        // From here on, a change in a directory's newest file is handled as a switch in
        // performTestFor.
        isFirstTime = false;
        updateAllResultSets();
        return result;

    } // executeTest

    /**
     * Turns one configured entry into the file to read, reads its new lines, and adds one count
     * for each pattern name that applies. A name written "alias@name" applies only to the entry
     * whose key (the alias, or else the file or directory name) equals that alias, ignoring case.
     * It returns true when default counts are reported for an empty or unlistable directory or
     * when an exception occurs. It returns false otherwise, including when the path is missing, in
     * which case no counts are added.
     */
    private boolean performTestFor( String path, String fileName, String encodeFormat, String aliasName)
    {
	int indexOfStar = -1;
        int isFile = 0; // set to 1 when the path is a directory
        int wildCardExists = 0;
        String tempPath = path;
        // With a "*" in the file name, path is cut back to the directory before it, and the
        // directory's entries are filtered by the name; for example "/var/log/app*.log" gives
        // directory "/var/log/" and name "app*.log".
        if(fileName.indexOf("*")>=0){
        indexOfStar = path.lastIndexOf(fileName);
        if ( indexOfStar < 0 )
		{
			return false;
		}
	    path = path.substring(0, indexOfStar);
            wildCardExists=1;
        }


        File file = new File(path);
        if ( !file.exists() )
        {
            System.out.println("[AlertLogTest] File not exists " + path);
            // Forgets the newest file chosen for this entry; after the first run, when files show
            // up again, the chosen one is treated as a new file and read from its start.
            dirFileMap.remove(tempPath);
            return false;
        }

        if ( !file.canRead() )
        {
        	logToErrorFile("ERROR", entity, file+" could not read the file. Going to change the file permissions!");
            // When the file cannot be read, tries to add read permission with chmod, through sudo
            // when -use_sudo is set. The result is expected to hold two lists, and the second one
            // is logged; a null result or one with fewer than two entries leads to a hint about
            // the sudo path instead.
            String cmd="chmod ugo+r "+file;
            if(sudoFlag){
            	cmd="sudo "+cmd;
            	if(sudoPath!=null && sudoPath.trim().length()>0) cmd=sudoPath+cmd;
            }
            ArrayList ucomLines = EgUtilities.createInstance().getExecOutputLines(cmd);
            if(ucomLines == null || ucomLines.size()<2){
				logToErrorFile("ERROR", entity, "Please check the sudo path ["+sudoPath+"] or ["+cmd+"]!");
			} else {
                ArrayList al_t_err = (ArrayList) ucomLines.get(0);
				ArrayList al_t_out = (ArrayList) ucomLines.get(1);
                if ( al_t_out != null && al_t_out.size() > 0){
					String tStr=al_t_out+"";
					logToErrorFile("ERROR", entity, tStr);
				}
			}
			// canRead is checked again only to log the outcome; processing goes on either way, and
			// checkFileAccess in readAlertFile decides whether any lines are read.
			if ( file.canRead() )
			{
				logToErrorFile("INFO", entity, file+" file permission has been changed and able to read the file now!");
			}
			else
			{
				logToErrorFile("ERROR", entity, file+" file permission has been changed and not able to read the file now!");
			}
        }

        // isFile is set to 1 for a directory, despite its name, and this selects the newest-file
        // branch below.
        if ( file.isDirectory() )
        {
            isFile = 1;
        }
        
        // The key names the file in reported names. It is the alias when one was given and
        // otherwise the file name. With -rotatingFile it is instead the parent directory of a
        // plain file (only when the last separator comes after position 0), the wildcard name, or
        // the directory path. For example "/var/log/alert.log" with -rotatingFile gives
        // "/var/log".
        String mapKey = fileName;

        if ( aliasName != null && aliasName.length() > 0 )
            mapKey = aliasName;
        else if ( rotatingFile )
        {
            if ( isFile == 0 )
            {
                int n = path.lastIndexOf("/");
                if ( n < 0 )
                    n = path.lastIndexOf("\\");
                if ( n > 0 )
                    mapKey = path.substring(0, n);
            }
            else
            {
                if ( wildCardExists != 0 )
                {
                    mapKey = fileName;
                }
                else
                    mapKey = path;
            }
        }
        
        try {
        	long timeStamp = 0;
			long fileSize = 0;
			boolean retval=false;
	        String fileKey = null;
	        if ( isFile == 1 ) // for directory path.
	        {
	            String [] filesInDir = file.list();
	            // When the directory cannot be listed, counts of 0 are reported for it instead.
	            if ( filesInDir == null ) // the directory could not be listed, return the default values
	            {
	                dirFileMap.remove(tempPath);
                    returnDefaults(mapKey);
                    return true;
	            }
	            boolean foundRecentFile = false;
	            // Picks the entry with the latest modification time. It must be strictly later, so
	            // the first listed entry wins a tie; an entry whose time is 0 is never picked, and
	            // subdirectories are compared like files.
	            for(int isFileIndex =0; isFileIndex < filesInDir.length; isFileIndex++)
				{
					if ( wildCardExists != 0 )
                    {
                        if ( isMatch(filesInDir[isFileIndex], fileName) )
                        {
                            String filePath;
							if ( !path.endsWith("/" ) )
								filePath = path + "/" + filesInDir[isFileIndex];
							else
								filePath = path + filesInDir[isFileIndex];
                            file = new File(filePath);
                            long tempTS = file.lastModified();
                            // foundRecentFile becomes true for any candidate entry, even one that
                            // is not later than 0, so fileKey can still be null further down.
                            foundRecentFile = true;
                            if ( tempTS > timeStamp )
                            {
                                timeStamp = tempTS;
                                fileSize = file.length();
                                fileKey = filePath;
                            }
                        }
                    }
                    else {
					String filePath;
					if ( !path.endsWith("/" ) )
						filePath = path + "/" + filesInDir[isFileIndex];
					else
						filePath = path + filesInDir[isFileIndex];
                    file = new File(filePath);
                    long tempTS = file.lastModified();
                    foundRecentFile = true;
                    if ( tempTS > timeStamp )
                    {
                        timeStamp = tempTS;
                        fileSize = file.length();
                        fileKey = filePath;
                    }
                    }// end of else
                }

                if ( !foundRecentFile )
                {
                    dirFileMap.remove(tempPath);
                    returnDefaults(mapKey);
                    return true;
                }

            	// The previous run's choice is read before the new one is stored, so the two can
            	// be compared.
            	String oldRecentFile = (String)dirFileMap.get(tempPath);
            	dirFileMap.put(tempPath, fileKey);
            	ArrayList oldListOfLines=null;
            	// Acts when, after the first run, the newest file differs from the last run's
            	// choice (ignoring case), or exactly one of the two is null.
            	if ( !isFirstTime && ( (oldRecentFile == null && fileKey != oldRecentFile) || (oldRecentFile != null && fileKey == null) || 
				(oldRecentFile != null && !oldRecentFile.equalsIgnoreCase(fileKey )) ) )
            	{
            	    // reset the stored timestamp and size of the new recent file
                    if ( fileKey!= null )
                    {
                        File f = new File( fileKey );
                        if ( f.exists() )
                        {
                            String strToAppend = "";
							if ( !path.endsWith("/" ) )
								strToAppend = path + "/" + f.getName();
							else
								strToAppend = path + f.getName();
                            // Held values of 0 make readAlertFile read the new file from its
                            // start, rather than seeding with its current size and skipping its
                            // content.
                            holdTimeStamp.put(strToAppend, new Long(0));
                            holdFileSize.put(strToAppend, new Long(0));
                        }
                    }

                    // read the remaining lines of the previous recent file and forget its timestamp and size
                    if ( oldRecentFile != null )
                    {
                        // Reads what was added to the old file since the last run, unless
                        // -overwrittenFile is set; those lines are saved here because the next
                        // readAlertFile call replaces al_alertFileLines.
                        File f = new File( oldRecentFile );
                        if ( f.exists() && !overwrittenFile )
						{
							if ( readAlertFile(f.lastModified(), f.length(), path, f.getName(), encodeFormat) )
							{
								oldListOfLines = al_alertFileLines;
							}
						}

                        String tempFileName;
						if ( !path.endsWith("/" ) )
							tempFileName = path + "/" + f.getName();
						else
							tempFileName = path + f.getName();
                        // Drops the old file's held values, since they are not updated while it is
                        // not the newest file.
                        holdTimeStamp.remove(tempFileName);
                        holdFileSize.remove(tempFileName);
                    }
                }

                if ( fileKey != null )
                {
                    File f = new File( fileKey );
                    if ( f.exists() )
                    {
						// Reads the newest file from the position held for it, which is 0 when it
						// has just replaced an older file.
						retval = readAlertFile(timeStamp, fileSize, path, f.getName(), encodeFormat);
                    }
                }

                // Old-file lines come first and new-file lines after, so counting sees them in
                // file order; retval is forced true because the combined list has lines even when
                // the new file had nothing new.
                if (oldListOfLines != null && oldListOfLines.size() > 0)
				{
					for (int k=0; k< al_alertFileLines.size(); k++)
					{
						oldListOfLines.add((String)al_alertFileLines.get(k));
					}
					al_alertFileLines = oldListOfLines;
					retval = true;
				}
            } // end of (isFile)
			else
            {
				timeStamp = file.lastModified();
				fileSize = file.length();

                // Without -rolloverFile, a plain file is read on from where the last run stopped.
                if ( !rolloverFile )
                    retval = readAlertFile(timeStamp, fileSize, path, null, encodeFormat);
                else
                {
                    String hashKey = path;
                    Long oldTimeStamp = (Long) holdTimeStamp.get(hashKey);
				    Long oldFileSize = (Long) holdFileSize.get(hashKey);
				
				    if ((oldTimeStamp != null) && (oldFileSize != null) )
				    {
					    // A size below the one held suggests the file was rotated to path + ".1".
					    // For example, with a held size of 5000, a current size of 200 and a
					    // 5300-byte ".1" file, ".1" is read from byte 5000 and then the current
					    // file from 0.
					    if (oldFileSize > fileSize)// possibility of file rollover
					    {
						    String previousFile = path + ".1";
						    File f = new File(previousFile);
						    ArrayList oldListOfLines = new ArrayList();
						    if ( f!= null && f.exists() )
					       	{
						       	long newTimeStamp = f.lastModified();
						       	long newFileSize = f.length();
						       		
					           	// A ".1" file smaller than the held size cannot hold the old
					           	// content, so this entry's counts are skipped for this run.
					           	if ( newFileSize < oldFileSize )
					           	{
						       		return false;
					           	}
						       		
					           	// Seeds ".1" with the old file's held values so readAlertFile
					           	// continues from the old position, then removes them after
					           	// reading.
					           	holdTimeStamp.put(previousFile, oldTimeStamp);
						       	holdFileSize.put(previousFile, oldFileSize);
						       	if (readAlertFile(newTimeStamp, newFileSize, previousFile, null, encodeFormat))
	                            {
	                                if (al_alertFileLines != null)
						       		    oldListOfLines = al_alertFileLines;
	                            }
						       		
						       	holdTimeStamp.remove(previousFile);	//remove the timestamp and file size for previous file. 
						       	holdFileSize.remove(previousFile);
					        }

						   // Because the current size is below the held one, readAlertFile rereads
						   // the current file from its start, unless its timestamp went backwards
						   // or access fails.
						   retval = readAlertFile(timeStamp, fileSize, path, null, encodeFormat);
						  if (retval)
	                      {
	                          if (al_alertFileLines != null)
	                          {
						           for (int k=0; k< al_alertFileLines.size(); k++)
						           {
							           oldListOfLines.add((String)al_alertFileLines.get(k));
						           }
						           al_alertFileLines = oldListOfLines;
	                          }
						  }
						
					    }
				    	else 
	                    {
						    retval = readAlertFile(timeStamp, fileSize, path, null, encodeFormat);
					    }
					}
				    else
				    {
					    retval = readAlertFile(timeStamp, fileSize, path, null, encodeFormat);
				    }
                }
            }

        	// Counts the names in list order; with uniqueMatch, lines matched by an earlier name
        	// are already gone from al_alertFileLines when later names are counted.
        	for ( int i = 0; i < al_infos.size(); i++)
        	{
            	boolean hasPrevLineMinForCount=false;
        		String infoName = (String) al_infos.get(i);

                // A name without "@" applies to every entry; "alias@name" applies only where the
                // part before "@" equals mapKey, ignoring case.
                if ( infoName.indexOf("@") == -1 || infoName.substring(0, infoName.indexOf("@")).equalsIgnoreCase(mapKey))
                {
                	ArrayList lst_matchedLines=null;
                	// With one lines spec per name, the i-th spec is used; otherwise the first
                	// spec serves every name.
                	if ( al_infos.size() == al_prevPostLines.size() )
                	{
                		if (retval)
                		{
                		    String linesStr = (String) al_prevPostLines.get(i);
                		    // hasPrevLineMinForCount marks a spec that holds a colon; only then
                		    // are the matched lines kept in h_patternsAL.
                		    if(linesStr.indexOf(":")>=0){
                				hasPrevLineMinForCount=true;
                		    }
							lst_matchedLines = computeErrorCount( (String) al_patterns.get(i), (String) al_prevPostLines.get(i), excludeList );
						}
						else
						{
							// When nothing new was read, the count is 0.
							lst_matchedLines = new ArrayList();
						}
                	}
                	else
                	{
                	   if (retval)
                       {
                           String linesStr = (String) al_prevPostLines.get(0);
                           if(linesStr.indexOf(":")>=0){
                               hasPrevLineMinForCount=true;
                           }
							lst_matchedLines = computeErrorCount( (String) al_patterns.get(i), (String) al_prevPostLines.get(0), excludeList );
						}
						else
						{
							lst_matchedLines = new ArrayList();
						}
                	}
                	double errorCount = lst_matchedLines.size();
                	// errorOccured holds whatever the latest readAlertFile call left, and -1
                	// reports that the file could not be opened.
                	if ( errorOccured )
                	{
                	    errorCount = -1;
                	}
    			
	                String infoNameVal =  "";
	                // The reported name is sid, the separator, and then one of three forms: the
	                // "@" name with "@" turned into ":", the name alone when showPatternNameOnly
	                // is set, or mapKey + ":" + name. For example key "alert.log" and name
	                // "errors" end in "alert.log:errors".
	                if ( infoName.indexOf("@") != -1 )
	                    infoNameVal = sid + EgConfigInfo.infoFieldSeparator + findAndReplaceString(((String)al_infos.get(i)), "@", ":");
					else if(showPatternNameOnly)
					    infoNameVal = sid + EgConfigInfo.infoFieldSeparator + ((String)al_infos.get(i));
	                else
	                    infoNameVal = sid + EgConfigInfo.infoFieldSeparator + mapKey + ":" + ((String)al_infos.get(i));

	                String key = new String( siteName + siteAndInfoSeparator + infoNameVal );

	                if ( hasPrevLineMinForCount ){
	                	h_patternsAL.put( infoNameVal, lst_matchedLines);
	                }
	                addValueToResultSet( key, errorCountIndex, errorCount );
            	}
			}
		}
		catch (Exception e)
        {
              e.printStackTrace();
              // The exception text is appended to any earlier error message, and no further names
              // are counted for this entry.
              errorMsg = new StringBuffer().append(errorMsg).append("Exception ").append(e.toString()).append(" in ").append(thisTest).toString();
              return true;
        }
        return false;
    }
    
    /**
     * Reports 0 for each pattern name that applies to mapKey, building the names the same way
     * performTestFor does; it is used when a directory gives no file to read.
     */
    private void returnDefaults( String mapKey )
    {
        for ( int i = 0; i < al_infos.size(); i++)
        {
            String string = (String) al_infos.get(i);
            double errorCount = 0;
            if ( string.indexOf("@") != -1 )
            {
                if ( !string.substring(0, string.indexOf("@")).equalsIgnoreCase(mapKey) )
                    continue;
            }


			String infoNameVal =  "";
            if ( string.indexOf("@") != -1 )
                infoNameVal = sid + EgConfigInfo.infoFieldSeparator + findAndReplaceString(string, "@", ":");
	    else if(showPatternNameOnly)
		infoNameVal = sid + EgConfigInfo.infoFieldSeparator + string;
            else
            	infoNameVal = sid + EgConfigInfo.infoFieldSeparator + mapKey + ":" + string;

		String key = new String( siteName + siteAndInfoSeparator + infoNameVal );
        addValueToResultSet( key, errorCountIndex, errorCount );
        }
    }
    
    /**
     * Loads into al_alertFileLines the part of a file not seen on the previous call, and returns
     * whether anything was read. The held timestamp and size are replaced by the current ones
     * before any check, so each call moves the mark forward even when it returns false. On the
     * first call for a path, the held values are seeded with the current ones, so the content that
     * already exists is not read.
     */
    private boolean readAlertFile(long timeStamp, long fileSize, String filePath, String fileName, String encoding)
    {

        String alertFileWithPath = "";
        // With a file name, the key is the directory and the name joined by one "/"; without one,
        // filePath is already the full path. This same string is the key in holdTimeStamp and
        // holdFileSize.
        if ( fileName != null && fileName.length() > 0 )
        {
		if ( !filePath.endsWith("/") )
                alertFileWithPath = filePath + "/" + fileName;
            else
                alertFileWithPath = filePath + fileName;
        }
        else
            alertFileWithPath = filePath;


        // Emptied first, so a false return leaves no stale lines for computeErrorCount.
        al_alertFileLines = new ArrayList();
        long oldTimeStamp, oldFileSize;

        Long hashTimeStamp = (Long) holdTimeStamp.get(alertFileWithPath);
        Long hashFileSize = (Long) holdFileSize.get(alertFileWithPath);


	if ( hashTimeStamp == null || hashFileSize == null )
	{
		oldTimeStamp = timeStamp;
	    		oldFileSize = fileSize;
	    		holdTimeStamp.put(alertFileWithPath, new Long(oldTimeStamp));
	    		holdFileSize.put(alertFileWithPath, new Long(oldFileSize));
	}
	else
	{
		oldTimeStamp = hashTimeStamp.longValue();
	    	oldFileSize = hashFileSize.longValue();
	}

        //Store the current timestamp and filesize of the alert file
        holdTimeStamp.put(alertFileWithPath, new Long(timeStamp));
        holdFileSize.put(alertFileWithPath, new Long(fileSize));

        errorOccured=false;

		if (checkFileAccess(alertFileWithPath))
		{
			errorOccured = true;
			return false;
		}

        // A timestamp older than the held one is taken to mean there is no new data.
        if ( timeStamp < oldTimeStamp )
        {
            return false;
        }

        if (timeStamp == oldTimeStamp && overwrittenFile )
        {
            return false;
        }

        // With -overwrittenFile, any timestamp change rereads the whole file. Otherwise an
        // unchanged size means nothing new, a smaller size is treated as a rewritten file and read
        // from the start, and a larger size is read from the old size. For example, held 1200 and
        // now 1500 passes 1200 to the reader, while now 800 passes 0.
        if ( overwrittenFile )
           oldFileSize = 0;
        else
        {
            if ( fileSize == oldFileSize )
            {
                return false;
            }

            // could be overwritten file
            if ( fileSize < oldFileSize )
                oldFileSize = 0;
        }

        LogFileReader lfr = null;

        try
        {
            // The reader is given the start position and the encoding name; "none" is passed on as
            // given.
            lfr = new LogFileReader(alertFileWithPath, oldFileSize, encoding);
            al_alertFileLines = lfr.readAllLines();
			
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    } // end of readAlertFile


    /**
     * Returns one list of lines for each match of pattern in al_alertFileLines. pattern may hold
     * alternatives separated by "+", which are tried in order, and the first one that matches
     * wins. prevPostLineVal, written "prev:post", gives how many lines before and after to keep
     * with each match, and both are 0 when it has no colon. Lines that match any exclude pattern
     * are skipped and never counted.
     */
    public ArrayList computeErrorCount( String pattern, String prevPostLineVal,ArrayList excludeList) {
        int prevLine =0, postLine=0;
        StringTokenizer linesTok = new StringTokenizer(prevPostLineVal, ":");
        if ( prevPostLineVal.indexOf(":") > -1 ) {
            prevLine = Integer.parseInt(linesTok.nextToken());
            postLine = Integer.parseInt(linesTok.nextToken());
        }


        StringTokenizer patternsTok = new StringTokenizer(pattern, "+");
        int patternsCount = patternsTok.countTokens();
        ArrayList al_patterns = new ArrayList();
        for ( int i = 0; i < patternsCount; i++ )
            al_patterns.add(patternsTok.nextToken());

        ArrayList errorLines = new ArrayList();
        String currentLine;
        int excludeListSize = excludeList.size();

        for(int i=0; i < al_alertFileLines.size(); i++)
    	{
	    currentLine = (String)al_alertFileLines.get(i);

	    boolean isFullLineExcludePatternExists = false;
	    for ( int j = 0; j < excludeListSize; j++ )
	    {
		if ( isMatch(currentLine, (String)excludeList.get(j) ) )
		{
		    isFullLineExcludePatternExists = true;
		    break;
		}
	    }
	    if ( isFullLineExcludePatternExists )
		continue;

	    ArrayList temp = new ArrayList();
	    ArrayList finalResult=new ArrayList();
        boolean presentInPatterns = false;
	    int al_patternsSize = al_patterns.size();

	    for (int j=0; j< al_patternsSize; j++)
	    {
		    // The private isMatch returns null when there is no match, and otherwise the line list
		    // and the line group, so a size of 2 marks a match.
		    temp = isMatch((String)al_patterns.get(j), al_alertFileLines, i, prevLine, postLine);
		    if ( temp != null && temp.size() == 2 )
			{
		    	presentInPatterns = true;
		    	finalResult = temp;
		    	break;
			}
	    }

	    if ( presentInPatterns )
	    {
            // The returned list is al_alertFileLines itself, which has already lost the matched
            // line when uniqueMatch is set.
            al_alertFileLines = (ArrayList)finalResult.get(0);
            ArrayList errorLine = (ArrayList)finalResult.get(1);
            // the matched line was removed from the list, so the same index holds the next line
            if( uniqueMatch )
            {
                i--;
            }
            // Each group holds at least the matched line, so every match adds one entry and the
            // count equals the number of matched lines.
            if ( errorLine != null && errorLine.size()> 0 )
			    errorLines.add( errorLine );
	    }
	}
	return errorLines;
    }



    // returns { remaining lines, matched line with its previous and following lines } or null when the line does not match
    private ArrayList isMatch(String subPattern, ArrayList al_alertFileLines, int currentIndex, int prevLine, int postLine)
	{
        String currentLine = (String)al_alertFileLines.get(currentIndex);
        int i = 0;

        boolean isPatternExists;
        if ( isCaseSensitive )
            isPatternExists = isMatch(currentLine,subPattern, isCaseSensitive);
        else
            isPatternExists = isMatch(currentLine,subPattern);
	    
	    if ( !isPatternExists )
		return null;

	    i = currentIndex - prevLine;
	    if ( i < 0 )
		i = 0;

	    ArrayList errorLine = new ArrayList();
	    for ( int j = i; j <= currentIndex; j++ )
	    {
		errorLine.add((String)al_alertFileLines.get(j));
	    }

	    int count = currentIndex + postLine;

        int alertFileLinesSize = al_alertFileLines.size();
	    if ( count >= alertFileLinesSize )
		count = alertFileLinesSize - 1;

	    for ( i = currentIndex + 1; i <= count; i++ )
	    {
		errorLine.add((String)al_alertFileLines.get(i));
	    }

	    if (uniqueMatch){
        al_alertFileLines.remove(currentIndex);
	    }
        ArrayList temp = new ArrayList();
        temp.add(al_alertFileLines);
            temp.add(errorLine);
	    return temp;
    } // end of isMatch


    /**
     * Replaces each occurrence of oldString from left to right, without rescanning text already
     * replaced; for example "C:\logs\a.log" with "\" to "/" gives "C:/logs/a.log". Text with no
     * occurrence comes back unchanged.
     */
    protected String findAndReplaceString( String text, String oldString, String newString )
    {
        StringBuffer result = new StringBuffer();
        while ( text.indexOf( oldString ) > -1 )
        {
            result.append( text.substring( 0, text.indexOf( oldString ) ) + newString );
            text = text.substring( text.indexOf( oldString ) + oldString.length(), text.length() );
        }

        if ( text.length() > 0 )
            result.append( text );
        return result.toString();
    } // end of findAndReplaceString


    // will return the index of the first occurrence of pattern in mainString in a case-insensitive
    // manner without using a regular expression. Returns -1 in case the pattern is not found
    private int indexOfIgnoreCase(String mainString, String pattern)
    {
    	// Compares uppercased copies of both strings; a null or empty argument gives -1.
    	if ((mainString == null) || (mainString.length() == 0))
        {
            return -1;
        }
        if ((pattern == null) || (pattern.length() == 0))
        {
            return -1;
        }
        mainString = mainString.toUpperCase();
        pattern = pattern.toUpperCase();
        int index = -1;
        return mainString.indexOf(pattern);
    }

    /**
     * Returns false for a null or empty argument; otherwise compares uppercased copies.
     */
    private boolean startsWithIgnoreCase(String mainString, String pattern)
    {
        if ((mainString == null) || mainString.equals(""))
        {
            return false;
        }
        if ((pattern == null) || pattern.equals(""))
        {
            return false;
        }
        mainString = mainString.toUpperCase();
        pattern = pattern.toUpperCase();
        return mainString.startsWith(pattern);
    }

    /**
     * Uses the same checks as startsWithIgnoreCase, applied to the end of the string.
     */
    private boolean endsWithIgnoreCase(String mainString, String pattern)
    {
        if ((mainString == null) || mainString.equals(""))
        {
            return false;
        }
        if ((pattern == null) || pattern.equals(""))
        {
            return false;
        }
        mainString = mainString.toUpperCase();
        pattern = pattern.toUpperCase();
        return mainString.endsWith(pattern);
    }

    // returns true when the file cannot be opened and read
    private boolean checkFileAccess(String filePath)
    {
		// The test is to open the file with the platform's default charset and read one line.
		// Exceptions other than IOException are printed but not logged, and the reader is closed
		// in finally whether or not reading succeeded.
		BufferedReader br = null;
        String strLine = "";
        try
        {
        	br = new BufferedReader(new FileReader(filePath));
        	if((strLine = br.readLine()) != null)
            {
        	}
  			br.close(); 
  			br = null;
        }
  		catch (IOException ioe)
  		{
            logToErrorFile("Error : ", "[AlertLogTest]", " exception occured while reading a file:"+ ioe.toString());
            ioe.printStackTrace();
            return true;
        }
  		catch (Exception e)
  		{
            e.printStackTrace();
            return true;
        }
  		finally
  		{
  			try
  			{
  				if (br != null)
  				{
  					br.close();
  					br = null;
  				}
			}
  			catch (IOException e)
  			{
				e.printStackTrace();
  			}
  		}
        return false;
    }

}// end of class
