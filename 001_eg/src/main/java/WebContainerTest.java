/*
 * Reports per-server web container counters as changes between polls. Each call reads the seven
 * counters named in keysList through getMeasures and keeps the result in prevHash. On the next
 * call it diffs each server's list against the stored one with returnDiffMeasures, leaving the two
 * current-session counts as raw values. computeMeasures records the result with addNewMeasure,
 * while displayMeasures follows the same path but only prints, for the debug mode of main.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class WebContainerTest extends SapWasGenericTest
{
	/**
	 * Order matters, because skippedIndicesList refers to each key's position in keysList.
	 */
	private static final String ALL_REQUESTS_COUNT  = "\"/Services/Web Container/AllRequestsCount\"";
	private static final String CURRENT_HTTP_SESSIONS  = "\"/Services/Web Container/CurrentHttpSessions\"";
	private static final String CURRENT_SECU_SESSIONS  = "\"/Services/Web Container/CurrentSecuritySessions\"";
	private static final  String HTTP_SESS_INV_APPL  = "\"/Services/Web Container/HttpSessionsInvalidatedApplication\"";
	private static final String SECU_SESS_INV_APPL  = "\"/Services/Web Container/SecuritySessionsInvalidatedByApplication\"";
	private static final String TIMED_OUT_HTTP_SESS  = "\"/Services/Web Container/TimedOutHttpSessions\"";
	private static final  String TIMED_OUT_SECU_SESS  = "\"/Services/Web Container/TimedOutSecuritySessions\"";
    
    ArrayList keysList ;
    private ArrayList skippedIndicesList;
    /**
     * The last poll's results, keyed by server descriptor, each an ArrayList of values; empty
     * until the first poll that returns data.
     */
    private Hashtable prevHash = new Hashtable();

    public WebContainerTest(String[] parameters)
	{
	    super(parameters);
        setMeasureCount(7);
        isDynamicInfoTest = true;
        if (keysList == null)
        {
        	keysList = new ArrayList();
			keysList.add(ALL_REQUESTS_COUNT); 
			keysList.add(CURRENT_HTTP_SESSIONS); 
			keysList.add(CURRENT_SECU_SESSIONS);
			keysList.add(HTTP_SESS_INV_APPL);
			keysList.add(SECU_SESS_INV_APPL);
			keysList.add(TIMED_OUT_HTTP_SESS);
			keysList.add(TIMED_OUT_SECU_SESS);	
		}
        
		// current session counts are not turned into deltas
		if (skippedIndicesList == null)
		{
			skippedIndicesList = new ArrayList();
			skippedIndicesList.add(new Integer(1));
			skippedIndicesList.add(new Integer(2));
		}
	}

	public void computeMeasures(Hashtable params)
	{
        try
        {
            ArrayList measures = null;
    
            storeMeasures();
            Hashtable hash = getMeasures(keysList, 2);
            procHash(hash);
            
          // The first poll only stores a baseline and reports nothing; if that poll returned no
          // servers, the next call is treated as the first again.
          if(prevHash == null || prevHash.size() == 0)
          {
              //First time
              prevHash = hash;
			  printOut("Set prevHash for first time. Returning.");
              return;
          }
          //Else analyse the delta
          Enumeration e = hash.keys();
          while (e.hasMoreElements())
          {
            String descriptor = (String)e.nextElement();
            ArrayList prevList = (ArrayList)prevHash.get(descriptor);
            ArrayList currList = (ArrayList)hash.get(descriptor);
            // A server missing from the previous poll gets no measure this time but joins the
            // baseline below.
            if(prevList == null)
            {
				//First time something came for this server
            	printOut("Initialized first data for server " + descriptor + " Measures : " + currList);
            	continue;
            }
            
            measures = returnDiffMeasures(prevList, currList, skippedIndicesList);
            addNewMeasure(descriptor, measures);
            printOut("Added new measure for descriptor " + descriptor + " measures : " + measures);
          }
          // Replacing the baseline wholesale also drops servers that have disappeared.
          prevHash = hash;
        } 
        
        catch (Exception e)
        {
            // Any failure skips the baseline update, so the next call diffs against the older
            // poll.
            logToErrorFile("ERROR", entity, "Error in computeMeasures() : " + e.toString());
            e.printStackTrace();
        }
	}
	
	public void displayMeasures()
    	{
        	try
        	{
            		ArrayList measures;
  
        	    	storeMeasures();
                	Hashtable hash = getMeasures(keysList, 2);
            		procHash(hash);
    
          		if(prevHash == null || prevHash.size() == 0)
          		{
				//First time
				prevHash = hash;
				printOut("Set prevHash for first time. Returning.");
				return;
			}
          
          		//Else analyse the delta
	        	Enumeration e = hash.keys();
	        	while (e.hasMoreElements())
	        	{
	        	    	measures = new ArrayList();
	        	    	String descriptor = (String)e.nextElement();
		        	ArrayList prevList = (ArrayList)prevHash.get(descriptor);
		        	ArrayList currList = (ArrayList)hash.get(descriptor);
		        	if(prevList == null)
		        	{					//First time something came for this server
								printOut("Initialized first data for server " + descriptor + " Measures : " + currList);
								continue;
		        	}
	     			// Same diff as computeMeasures but without addNewMeasure, so nothing is
	     			// recorded.
	     			measures = returnDiffMeasures(prevList, currList, skippedIndicesList);
				printOut("Added new measure for descriptor " + descriptor + " measures : " + measures);
		  	}
		  	prevHash = hash;
		} 
        
	        catch (Exception e){
	        	logToErrorFile("ERROR", entity, "Error in computeMeasures() : " + e.toString());
	            	e.printStackTrace();
	        }
	}
	
	public static void main (String args[])
	{
	    WebContainerTest testObj = new WebContainerTest(args);
		testObj.decryptPassword();
	    int count = 0;
	    String debugDefault = "false";
	    String debugTmp = testObj.getValueForParam("debug");
	    // Only a debug value of true, in any case, turns debug on; a missing value gives false.
	    boolean debug = Boolean.valueOf(debugTmp).booleanValue();
	    testObj.printOut("debug value is " +  debug);
	    if(debug)
	    {
			// Debug mode polls three times with forceRepoll in between, so the second and third
			// passes print deltas.
			testObj.displayMeasures();
			testObj.forceRepoll();
			testObj.displayMeasures();
			testObj.forceRepoll();
			testObj.displayMeasures();
			testObj.printOut("Keys : "+testObj.keysList);
	    }
	    else
	    {
            testObj.computeMeasures(new Hashtable());
        }
	}
	
}
