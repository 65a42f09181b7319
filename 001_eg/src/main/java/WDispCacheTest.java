/*
 * Runs the web dispatcher's wdispmon tool to list its cache entries, parses the comma-separated
 * output and reports four measures: entry count, invalid entries, invalid percentage and total
 * size in KB. The constructor turns the directory and profile parameters into a complete command
 * line held in sapHomeDir. computeMeasures runs that command each cycle, finds columns by their
 * header names, then sums and counts the rows. It keeps the first three rows after sorting with
 * EgSorter as detail lines in ddList, which WDispCacheTest_DD.totSize_dd uploads and freeTest
 * clears. When the output has no usable header or no entry rows, the four measures are reported as
 * -5.
 */
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This sub class measures the WDisp Cache Details.
 */
public class WDispCacheTest extends GenericTest 
{
    /**
     * Starts as the install directory parameter and, when usable, is rewritten into the full
     * wdispmon command line that computeMeasures executes directly. A null, empty, "NULL" or
     * "none" value is kept unchanged.
     */
    private String sapHomeDir = "";
    private String profilePath="";
    private String sys_OS="";
    /**
     * Command timeout passed to getExecOutputLines. It stays at 60 when the parameter is missing
     * or not a whole number.
     */
    private long timeOut = 60;
    private EgUtilities util;
    /**
     * Detail-line field separator shared by all instances. It stays empty until the first
     * constructor loads it from the agent's EgTesterInfo.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object that serializes the one-time load of fieldSep.
     */
    private static String sync0 = new String("x");
    
    /** The DD table to be sent. */
    public ArrayList ddList = new ArrayList();
    

    /**
     * Constructor
     */
    public WDispCacheTest(String[] args)
    {
        super(args);
        
        util = EgUtilities.createInstance();
        String timeoutStr = "";
        
        sapHomeDir = getValueForParam("web_dispatcher_dir");
        profilePath = getValueForParam("profile_file");
        timeoutStr = getValueForParam("timeout(seconds)");
        
        try
        {
            timeOut = Long.parseLong(timeoutStr);
        }
        catch(Exception e)
        {
            timeOut = 60;
        }
        
        // Only an OS name starting with "WIN" selects backslash separators below. Every other OS
        // uses forward slashes.
        sys_OS = System.getProperty("os.name").toUpperCase();
        
        // Builds the command only for a usable directory. For example, dir "/opt/wd" and profile
        // "prof" yield "/opt/wd/wdispmon pf=prof.pfl -function ICMGetAllCacheEntries".
        if (sapHomeDir != null && !sapHomeDir.equalsIgnoreCase("NULL") 
        		&& !sapHomeDir.equalsIgnoreCase("none") && (sapHomeDir.trim().length()>0)) 
        {
            //append file extension
            if(!profilePath.endsWith(".pfl"))
            {
            	profilePath=profilePath+".pfl";
            }
            
            if(sys_OS.trim().startsWith("WIN"))
            {
                
                    // Normalizes every separator to the Windows form before the trailing-backslash
                    // check, so the joined path uses one separator style.
                    sapHomeDir = sapHomeDir.replace('/','\\');
                
                if (!sapHomeDir.endsWith("\\"))
                    {
                        sapHomeDir = sapHomeDir + "\\";
                    }
                sapHomeDir = sapHomeDir + "wdispmon pf="+profilePath+" -function ICMGetAllCacheEntries";
            }
            else
            {
                
                    sapHomeDir = sapHomeDir.replace('\\','/');
                
                if (!sapHomeDir.endsWith("/"))
                    {
                        sapHomeDir = sapHomeDir + "/";
                    }
                sapHomeDir = sapHomeDir + "wdispmon pf="+profilePath+" -function ICMGetAllCacheEntries";
            }
        }
        
        // Double-checked load: the outer test skips the lock once fieldSep is set. The inner test
        // stops a thread that waited on the lock from loading the separator a second time.
        if (fieldSep.length()==0) 
        {
            synchronized (sync0)
            {
                if (fieldSep.length()==0) 
                {
                    EgTesterInfo obj01 = new EgTesterInfo("agent");
                    fieldSep = obj01.getDDSeparator1();
                }
            }
        }
        
        setMeasureCount(measureCount);
    }
    

    /**
     * This method creates measures DB filling and uploads to server.
     * 
     * @param values HashTable containing data for which measured are to be 
     * populated.
     */
    public void computeMeasures(Hashtable values)
    {        
        // A fresh list each cycle, so detail lines from an earlier run are never uploaded with
        // this one.
        ddList = new ArrayList();
        
        try
        {
            ArrayList errStrLst = new ArrayList();
            // The result is expected to hold two lists, standard-output lines then error lines.
            // Any other shape reports -5 for all four measures.
            ArrayList cmdOutLines = util.getExecOutputLines(sapHomeDir, timeOut, sapHomeDir);
            
            if (cmdOutLines != null && cmdOutLines.size() == 2)
            {
            	ArrayList cmdLines = (ArrayList)cmdOutLines.get(0);
                errStrLst = (ArrayList)cmdOutLines.get(1);
                
                if(cmdLines!=null && cmdLines.size()>2)
                {
                	String headerLine = (String)cmdLines.get(2);
                	StringTokenizer stk = new StringTokenizer(headerLine,",");
                	int numColumns = stk.countTokens();
                	
                	int columnCounter = 0;
                	// Column positions are 1-based. The value -5 marks a column missing from the
                	// header; it never equals colCount, so that field stays empty (size 0, and an
                	// empty valid field counts as invalid).
                	int nameIndex = -5;
                	int sizeIndex = -5;
                	int validIndex = -5;
                	int creationIndex = -5;
                	int cacheUrlIndex = -5;
                	
                	double count = 0, invalid = 0,valid=0,total_size=0;
                	
                	ArrayList measures = new ArrayList();
                	ArrayList alTemp = new ArrayList();
                	ArrayList ddLst = new ArrayList();
                	
                	while(stk.hasMoreElements())
                	{
                		++columnCounter;
                		String field = stk.nextToken().trim().toUpperCase();
                		
                		if(field.equalsIgnoreCase("name"))
                		{
                			nameIndex = columnCounter;
                		}
                		else if(field.equalsIgnoreCase("size"))
                		{
                			sizeIndex = columnCounter;
                		}
                		else if(field.equalsIgnoreCase("valid"))
                		{
                			validIndex = columnCounter;
                		}
                		else if(field.equalsIgnoreCase("creation_time"))
            			{
                			creationIndex = columnCounter;
            			}
                		else if(field.equalsIgnoreCase("cacheurl"))
                		{
                			cacheUrlIndex = columnCounter;
                			System.out.println("URL Index :: "+cacheUrlIndex);
                		}
                	}
                	
                	
                	for(int rIndex=3;rIndex<cmdLines.size();rIndex++)
                	{
                		String cache_url = "";
                		double size = 0;
                		String sizeStr = "";
                		String validStr = "";
                		String creationTime = "";
                		String cacheURL = "";
                		double validBoolVal = -5;
                									
                		ArrayList ddRowLst = new ArrayList();
                		
                		String rowLine = (String)cmdLines.get(rIndex);
                		// Values are matched to header columns by position. StringTokenizer drops
                		// empty fields, so a blank value shifts every later value one column to
                		// the left.
                		StringTokenizer rowTokens = new StringTokenizer(rowLine,",");
                		int columns = rowTokens.countTokens();
                		
                		int colCount = 0;
                		
                		while(rowTokens.hasMoreElements())
                		{
                			++colCount;
                			
                			if(colCount==nameIndex)
                			{
                				cache_url = rowTokens.nextToken().trim();
                			}
                			else if(colCount == sizeIndex)
                			{
                				sizeStr = rowTokens.nextToken().trim();
                				System.out.println("Size str >> "+sizeStr);
                				// A blank size, or one starting with "/", counts as 0 bytes. Any
                				// other non-numeric text throws and ends the cycle in the catch
                				// block with no measures.
                				if(sizeStr==null || sizeStr.length()<=0 || sizeStr.startsWith("/"))
                				{
                					sizeStr = "0";
                					size = 0;
                				}
                				else
                				{
                					size = Double.parseDouble(sizeStr);
                				}
                			}
                			else if(colCount == validIndex)
                			{
                				validStr = rowTokens.nextToken().trim();
                			}
                			else if(colCount ==creationIndex)
                			{
                				creationTime = rowTokens.nextToken().trim();
                			}
                			else if(colCount == cacheUrlIndex)
                			{
                				cacheURL = rowTokens.nextToken().trim();
                				
                			}
                			else
                			{
                				rowTokens.nextToken();
                			}
                		}
                		
                		// Row layout used by the sorter and the detail loop below: name, size
                		// text, creation time, cache URL.
                		ddRowLst.add(cache_url);
                		ddRowLst.add(sizeStr);
                		ddRowLst.add(creationTime);
                		ddRowLst.add(cacheURL);
                		
                		total_size = total_size + size;
                		
                		// Only the exact text "true" (any case) counts as valid. Everything else,
                		// including a missing column, counts as invalid.
                		if(validStr.equalsIgnoreCase("true"))
                		{
                			++valid;
                		}
                		else
                		{
                			++invalid;
                		}
                		
                		++count;
                		
                		alTemp.add(ddRowLst);
                	}
                	
                	if(alTemp!=null && alTemp.size()>0)
                	{
                		// Sorts the four-column rows with EgSorter on key 2 as Long values in
                		// descending order. Only the first three sorted rows become detail lines.
                		EgSorter sorter = new EgSorter(alTemp,4);       
                    	ArrayList sortedLst = (ArrayList)sorter.sort(2, "Long", "desc");
                    	
                    	for(int set=0;set<sortedLst.size();set++)
                    	{
                    		if(set == 3 )
                    		{
                    			break;
                    		}
                    		
                    		ArrayList ddRowLst = (ArrayList)sortedLst.get(set);
                    		String cache_url = "";
                    		double size = 0;
                    		String creationTime = "";
                    		String cacheURL = "";
                    		
                    		cache_url = ((String)ddRowLst.get(0));
                    		// Size is reported in KB; for example, "2048" becomes 2.0.
                    		size = Double.parseDouble(((String)ddRowLst.get(1)))/1024;
                    		creationTime = ((String)ddRowLst.get(2));
                    		cacheURL = ((String)ddRowLst.get(3));
                    		
                    		// Fields are joined with the agent separator in the order
                    		// WDispCacheTest_DD uploads them unchanged.
                    		String ddLine = cache_url+fieldSep+size+fieldSep+creationTime+fieldSep+cacheURL;
                    		ddList.add(ddLine);
                    	}
                    	
                    	total_size = total_size/1024;
                    	
                    	// count equals the number of parsed rows and is at least 1 in this branch,
                    	// so the division never has a zero divisor. For example, 1 invalid entry
                    	// out of 4 gives 25.0.
                    	double invalidPer = (invalid/count)*100;
                		
                		// Measure order is fixed: entries, invalid entries, invalid percentage,
                		// total size in KB.
                		measures.add(new Double(count));
                    	measures.add(new Double(invalid));
                		measures.add(new Double(invalidPer));
                    	measures.add(new Double(total_size));
                		addNewMeasure(measures);
                	}
                	else
                	{
                		// Header present but no entry rows, so all four measures are -5.
                		ArrayList dummyLst = new ArrayList();
                		dummyLst.add(new Double(-5));
                		dummyLst.add(new Double(-5));
                		dummyLst.add(new Double(-5));
                		dummyLst.add(new Double(-5));
                		addNewMeasure(dummyLst);
                	}
                	
                }
                else
                {
                	ArrayList measures = new ArrayList();
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
        			addNewMeasure(measures);
                }
                
                // When the command printed nothing but returned one or two error lines, the first
                // error line is logged and another set of -5 values is reported.
                if(cmdLines.size()==0&&errStrLst !=null &&errStrLst.size()==1)
                {
                	logToErrorFile("Error :",
                            "WDispCacheTest computeMeasure ",errStrLst.get(0).toString());
                	ArrayList measures = new ArrayList();
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
        			addNewMeasure(measures);
                }
                else if(cmdLines.size()==0&&errStrLst !=null && errStrLst.size()==2)
                {
                	logToErrorFile("Error :",
                            "WDispCacheTest computeMeasure ",errStrLst.get(0).toString());
                	ArrayList measures = new ArrayList();
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
                	measures.add(new Double(-5));
        			addNewMeasure(measures);
                }
            }
            else
            {
            	ArrayList measures = new ArrayList();
            	measures.add(new Double(-5));
            	measures.add(new Double(-5));
            	measures.add(new Double(-5));
            	measures.add(new Double(-5));
    			addNewMeasure(measures);
            }
        }
        catch(Exception ex)
        {
        	// A cycle that throws adds no measure here.
        	ex.printStackTrace();
        	logToErrorFile("Error :",
                    "WDispCacheTest error occured in computeMeasure ",ex.toString());
        }
    }

    
    /**
     * This method must be implemented from free resources at the end of
     * measurement cycle.
     */
    public void freeTest()
    {
    	// Drops this cycle's detail lines once the framework has finished with them.
    	ddList = new ArrayList();
    }
    

    /**
     * This is the main function used for testing the classes
     */
    public static void main(String args[])
    {
        // Runs a single measurement cycle with the command-line parameters.
        WDispCacheTest inst = new WDispCacheTest(args);
        inst.computeMeasures(new Hashtable());
    }

}
