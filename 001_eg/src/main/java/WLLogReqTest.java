import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 *  GenericTest categorizing logs based on the regular expression patterns
 */
class WLLogReqTest extends GenericTest {

      /**
       *  Default master pattern for spliting and parsing log lines
       */
      public String defaultMasterPattern = "{f0};{f1};{f2};{f3}:{f4}";

      /**
       *  Master pattern to be used for spliting and parsing log lines
       */
      public String recordPattern = "";

      int measureCount = 1;

      /**
       *  PatternHelper to categorize and calculate results
       */
      PatternHelper helper = null;

      /**
       *  File readhelper to get lines from the log file
       */
      FileReadHelper fp = null;

      /**
       *  String to hold search pattern
       */
      private String searchPattern = "";

	  private ArrayList a_infoList = new ArrayList();
      /**
       *  Names of the infos taken from the search pattern
       */
      String[] s_infos = null;

	  private String file = "";
	  
      /**
       *  Constructor
       *
       *@param  args  parameters passed from java exec
       */
      public WLLogReqTest( String[] args ) {
            super(args);
            helper = new PatternHelper( false );
            fp = new FileReadHelper();
            setMeasureCount(6);
            //  extract input arguments
            recordPattern = getValueForParam( "recordpattern" );
            if ( (recordPattern == null) || (recordPattern.length() == 0) )
                  recordPattern = defaultMasterPattern;

            recordPattern = helper.findAndReplaceString(recordPattern,
                    "^", "-");
            //  set master pattern. this will be used to spli the line into tokens.
            //  also derives number of tokens.
            helper.setMasterPattern( recordPattern );

            searchPattern = getValueForParam( "searchpattern" );
            if (searchPattern != null && searchPattern.length() > 0)
                 helper.setInfoPattern(searchPattern);

			// The file comes from the constructor's params, not from the table passed to
			// computeMeasures. It is normalised like the pattern test: quotes to spaces, trimmed,
			// backslashes to slashes.
			file = (String) params.get( "absolutefilename" );
			if (file != null && file.length() > 0)
			{
				file = helper.findAndReplaceString(file, "\"", " ");
				file = file.trim();
				file = helper.findAndReplaceString(file, "\\", "/");				
			}
      }

      /**
       *  GenericTest abstract class funtion implemented. Tails given log file and calls PatternHelper
       *  to populate the results. Finally Dumps the categorized results to output.
       *
       *@param  hashtable  parameters passed for this GenericTest
       */
      public void computeMeasures( java.util.Hashtable hashtable ) {

            try {

                  helper.resetResuts();
                  if ( hashtable == null ) {
                        System.err.println("PARAMS ARE NULL for WLLogReqTest");
                        return;
                  }
       
                  // A path without "/", including an empty one, is rejected.
                  if (file == null || file.indexOf("/") < 0) {
                          setErrorMessage("Unexpected values for test paramters for WLLogReqTest");                  
                        return;
                  }
                
                  //  init measure vector
                  initMeasures( searchPattern );
                  
                  //  Get Lines from the logfile specified by its full path
                  ArrayList a_in = fp.readFiles(file);
                  if (a_in == null || a_in.size() <= 0)
                     return;
                  int size = a_in.size();
                  
                  for (int i=0; i<size; i++)
                  {                      
                          // There is no per-line try here. One failing line ends the whole run
                          // through the outer catch.
                          helper.processLines((String)a_in.get(i));
                  }
                  HashMap h_results = helper.h_results;
                  if (h_results == null || h_results.size() <= 0) {
                          setErrorMessage("Result is null for WLLogReqTest");
                        return;
                  }
                  helper.processOutput();
                  // Every configured info missing from the results gets a default [0, -5] row, so
                  // both halves exist for the merge.
                  checkResult(h_results);
                  // since txn fail have to send as 
                  // page count, resp time
                  // so merge fail and success txn together
                  HashMap h_merged = mergeOutput(h_results);
                  Set keys = h_merged.keySet();
                  for (Iterator i = keys.iterator(); i.hasNext ();)
                  {
                      String s_key = (String) i.next();
                      ArrayList a_values = (ArrayList)h_merged.get(s_key);                      
                      addNewMeasure(s_key, new ArrayList(a_values));                      
                  }                  
            } catch ( Exception e ) {
                  e.printStackTrace();
                  return;
            }
      }

      /**
       *  Adds a measure with default values for each info of the search pattern
       *  that is not a _FAIL info
       *
       *@param  infoPattern  search pattern holding the infos
       */
      private void initMeasures( String infoPattern ) {
            try {
                  ArrayList a_infos = testInfo.egTokenizer(infoPattern, PatternHelper.infoSep);
				  // The list is rebuilt on every run and keeps the _FAIL infos too, which
				  // checkResult relies on.
				  a_infoList = new ArrayList();
                  if ( (a_infos == null) || (a_infos.size() == 0) ) {
                          setErrorMessage( "Error in info paramter for WLLogReqTest" );
                          return;
                  }
                  int size = a_infos.size();
                  String line = "", info = "";
				  // Six defaults, matching setMeasureCount(6) and the six values merge normally
				  // produces.
				  ArrayList result = new ArrayList();
                  result.add(new Double(0.0));    // count
				  result.add(new Double(0.0));    // count
                  result.add(new Double(-5.0));    // responsetime				  
				  result.add(new Double(0.0));    // count
                  result.add(new Double(-5.0));    // responsetime
				  result.add(new Double(-5.0));    // responsetime

                  s_infos = new String[size];
                  for ( int i = 0; i < size; i++ ) 
				  {
                        line = (String)a_infos.get( i );
                        info = line.substring(0, line.indexOf( ":" ));
						String tmp = info.toUpperCase();
						a_infoList.add(info);
						int inx = tmp.indexOf("_FAIL");
						// Only names containing "_FAIL" after their first character are skipped.
						// Their s_infos slot stays null; a name starting with "_FAIL" still gets a
						// measure.
						if (inx <= 0)
						{
							s_infos[i] = info;							
							addNewMeasure(s_infos[i], result);
						}
                  }

            } catch ( Exception e ) {
                  e.printStackTrace();
            }
      }
      
	  /**
	   * Folds each key containing "_FAIL" (any case) into the key before that text. For example,
	   * "Login_FAIL" merges into "Login".
	   */
	  private HashMap mergeOutput(HashMap temp)
	  {
			HashMap h_merged = new HashMap();
			if (temp ==null || temp.size() == 0)
				return null;
			try {         
					Iterator a = temp.keySet().iterator();
					String s_mainKey = "", s_key = "";
					ArrayList a_tmp = new ArrayList(), a_merged = new ArrayList();
					int tmpInx = -1;
					while (a.hasNext()) 
					{ 
						s_key = (String)a.next();
						a_tmp = (ArrayList) temp.get(s_key);
						String tmp = s_key.toUpperCase();
						int inx = tmp.indexOf("_FAIL");
						if (inx > -1)
							{
							String mergedKey = s_key.substring(0,tmp.indexOf("_FAIL"));
							ArrayList fail_a = (ArrayList)temp.get(s_key);
							// The base key's list goes in as merge's first argument and the _FAIL
							// list as its second.
							ArrayList mergedList = merge((ArrayList)temp.get(mergedKey), fail_a);
							// A null merge (both lists empty, or lengths differing) leaves the
							// base key unmerged.
							if (mergedList != null)
								h_merged.put(mergedKey, mergedList);
							}
						else 
						{
							// The put happens only when the key is absent. HashMap order is not
							// fixed: a merged entry is never overwritten by the raw one, and a raw
							// one put earlier is replaced by the merge.
							if ( h_merged != null && !h_merged.containsKey(s_key))
								h_merged.put(s_key, (ArrayList)temp.get(s_key));							
						}
					}//end of while loop
				   
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return h_merged;
	  }
	  private void checkResult(HashMap h_results)
	  {
		if (h_results == null || h_results.size() == 0 || a_infoList == null || a_infoList.size() == 0)                         
			return;		
		int size = a_infoList.size();
		String ts = "";
		for (int i=0; i<size; i++)
		{
			ts = (String)a_infoList.get(i);
			if (!h_results.containsKey(ts))
			{
				h_results.put(ts, getDefaultResult());
			}
		}
		return;
	}


	  /**
	   * Returns null only when both lists are null or empty.
	   */
	  private ArrayList merge(ArrayList failedReq, ArrayList sucessReq)
	{
		if ((sucessReq == null || sucessReq.size() == 0) && (failedReq == null || failedReq.size() == 0) )
			return null;		
		ArrayList merged = new ArrayList();
		try {

			//Adding default values if req(pass /fail is null)
			if (sucessReq == null || sucessReq.size() == 0)
			{				
				if (sucessReq == null)
					sucessReq = new ArrayList();
				sucessReq.add(new Double(0.0));
				sucessReq.add(new Double(5.0));				
			}
			if (failedReq == null || failedReq.size() == 0) {
				if (failedReq == null)
					failedReq = new ArrayList();
				failedReq.add(new Double(0.0));
				failedReq.add(new Double(5.0));				
			}
				
			// Lists of different length cannot be paired, so null is returned.
			if (failedReq.size() != sucessReq.size())
				return null;
			int size = sucessReq.size();			
			double diff=0, products = 0;
			double passReqArg=0;
			double passCount = ((Double)sucessReq.get(0)).doubleValue();
			double failCount = ((Double)failedReq.get(0)).doubleValue();
			
			
			// Merge count
			if(passCount == -1 && failCount==-1)
				merged.add(new Double(-1));
			else if(passCount == -1)
				merged.add(new Double(failCount));
			else if (failCount==-1)
				merged.add(new Double(passCount));
			else
				merged.add(new Double(failCount + passCount));

			//TotalRequests
			passReqArg = failCount;
			// The second value is the first list's count, unchanged.
			merged.add(new Double(passReqArg));
			
			// Merge Response Time
			// (If any one value is not set (i.e. -5) then set the resp time as the one availabel )
			double thr0 = 0, c0 = 0;
			c0 = ((Double)sucessReq.get(1)).doubleValue();
			thr0 = ((Double)failedReq.get(1)).doubleValue();			
			merged.add(new Double(thr0));
			merged.add(new Double(passCount));		
			merged.add(new Double(c0));
			// A negative response time counts as unset, and the other one is used. Otherwise the
			// times are weighted by counts: counts 3 and 1 with times 2.0 and 6.0 give (6+6)/4 =
			// 3.0.
			if (c0 < 0 && thr0 < 0)
				merged.add(new Double(-5));
			else if (c0 < 0)			
				merged.add(new Double(thr0));
			else if (thr0 < 0)
				merged.add(new Double(c0));
			else if (failCount >= 0 && passCount >= 0)
			{				
				double divisor = failCount + passCount;
				if (divisor > 0)
				{
					double thr = ((failCount * thr0)+(passCount * c0))/divisor;
					if (thr >= 0)
						merged.add(new Double(thr));
					else
						merged.add(new Double(-5));
				}
				else
					merged.add(new Double(-5));
			}
		}
		catch (Exception e)
		{
			// On an exception the partly built list is returned.
			e.printStackTrace();
		}
		return merged;
	}

/**
 * Two-value default, count 0 and response time -5, used by checkResult for infos absent from the
 * results.
 */
private ArrayList getDefaultResult()         {
			ArrayList result = new ArrayList();
			result.add(new Double(0.0));    // count
			result.add(new Double(-5.0));    // responsetime
			return result;
	}
  public void freeTest()
		  {
				  if (fp != null)
					fp.clearAllLines();      
		  }
            

      /**
       *  Main program for test purposes
       *
       *@param  args  command line arguments
       */
      public static void main( String args[] ) {
            WLLogReqTest test = new WLLogReqTest( args );

            while ( true ) {
                  test.computeMeasures(test.params);
                  try {
                        Thread.sleep(60000);
                  } catch ( Exception e ) {
                        e.printStackTrace();
                  }
            }
      }
}
