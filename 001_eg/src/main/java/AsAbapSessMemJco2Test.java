/*
 * Collects per-user memory figures for the sessions reported by the remote function
 * /SDF/MON_USER_MEMORY through JCo. The constructor reads the include and exclude user patterns
 * and the Include_eG_SAP_User switch. getSessionMeasures fetches the MODES table, filters each row
 * by those patterns and scales its memory columns. It folds the results into a TreeMap keyed by
 * user name, each holding a 16-slot measure list, and along the way adds session rows to five
 * per-user DD tables whenever a row raises a maximum. freeTest empties those tables, and main
 * decrypts the password argument and prints one run's results.
 */
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class AsAbapSessMemJco2Test extends AsAbapJco2Base
{
	/**
	 * Being static, this one lock object serves every instance; it guards only the first
	 * assignment of fieldSep in the constructor.
	 */
	private static String syncLock = new String("x");
	
	public ArrayList inclUsrList = new ArrayList();
    public ArrayList exclUsrList = new ArrayList();
    /**
     * Each of the five DD tables maps a user name to a list of session rows built in
     * getSessionMeasures.
     */
    public Hashtable rollDDTbl = new Hashtable();
    public Hashtable pageDDTbl = new Hashtable();
    public Hashtable extMemDDTbl = new Hashtable();
    public Hashtable privMemDDTbl = new Hashtable();
    public Hashtable totMemDDTbl = new Hashtable();
    
    /**
     * These are slot indexes into each user's measure list: 0 is the session count, 1 to 5 are
     * per-user sums, 6 to 10 per-session maxima and 11 to 15 averages. The averaging loop relies
     * on AVG_TOT_MEM through AVG_PRIV_MEM being contiguous.
     */
    public final static int NUM_SESS  = 0;
    public final static int USR_TOT_MEM  = 1;
    public final static int USR_ROLL  = 2;
    public final static int USR_PAGE  = 3;
    public final static int USR_EXT_MEM  = 4;
    public final static int USR_PRIV_MEM  = 5;
    public final static int MAX_TOT_MEM  = 6;
    public final static int MAX_ROLL  = 7;
    public final static int MAX_PAGE  = 8;
    public final static int MAX_EXT_MEM  = 9;
    public final static int MAX_PRIV_MEM  = 10;
    public final static int AVG_TOT_MEM  = 11;
    public final static int AVG_ROLL  = 12;
    public final static int AVG_PAGE  = 13;
    public final static int AVG_EXT_MEM  = 14;
    public final static int AVG_PRIV_MEM  = 15;
    
    /**
     * This becomes true only when Include_eG_SAP_User is yes, in any case; otherwise rows of the
     * connection user sapUser are skipped.
     */
    public boolean includeeGSAPUser = false;
    
    /**
     * This template holds sixteen zeros, one per slot index above, and each new user gets a clone
     * of it. A shallow clone is enough because the slots hold immutable Double values and updates
     * replace them with set.
     */
    public final static ArrayList initMeasList = new ArrayList();

    static
    {
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    	initMeasList.add (new Double(0.0));
    }

// constructor
    public AsAbapSessMemJco2Test (String [] allParams)
    {
        super (allParams);

        setMeasureCount(measureCount);

//      Get the user patterns to substring-match in the list of users to include in user names
//      (if specified in the controlfile)
        String includeUsers = getValueForParam ("Include_users");

        // A missing parameter, or the word none in any case, leaves the include list empty. Each
        // comma-separated token is upper-cased and stripped of every star, so DEV* becomes DEV and
        // later matches any name containing DEV. A token that is only a star becomes empty and
        // matches every name.
        if (includeUsers != null && !includeUsers.equalsIgnoreCase("none"))
        {
	        StringTokenizer st = new StringTokenizer (includeUsers, ",");

	        while (st.hasMoreTokens())
	        {
	            String onePattern = st.nextToken().toUpperCase();
	
	            onePattern = replaceAll (onePattern, "*", ""); // remove * from the names.
	
	            inclUsrList.add (onePattern);
	        }
        }

        printOut ("User patterns to include by default : " + inclUsrList.toString());

//      Get the user patterns to substring-match in the list of users to exclude in user names
//      (if specified in the controlfile)
        String excludeUsers = getValueForParam ("Exclude_users");

        // Parsed the same way as the include list, with none likewise leaving it empty.
        if (excludeUsers != null && !excludeUsers.equalsIgnoreCase("none"))
        {
	        StringTokenizer st = new StringTokenizer (excludeUsers, ",");
	
	        while (st.hasMoreTokens())
	        {
	            String onePattern = st.nextToken().toUpperCase();
	
	            onePattern = replaceAll (onePattern, "*", ""); // remove * from the names.
	
	            exclUsrList.add(onePattern);
	        }
        }

        printOut ("User patterns to exclude by default : " + exclUsrList.toString());

        String opInclEGSAPUser = getValueForParam ("Include_eG_SAP_User");
        if (opInclEGSAPUser != null && opInclEGSAPUser.equalsIgnoreCase("yes"))
        {
        	includeeGSAPUser = true;
        }
        printOut ("includeeGSAPUser : " + includeeGSAPUser);
        
        // Checked before locking so that, once fieldSep is non-empty, no instance takes the lock.
        if (fieldSep.length() == 0)
        {
            synchronized (syncLock)
            {
                if (fieldSep.length() == 0) // threads that waited on the lock skip this once the first thread has set fieldSep
                {
                    EgTesterInfo testerObj = new EgTesterInfo ("agent");
                    fieldSep               = testerObj.getDDSeparator1();
                }
            }
        }
        
        isDynamicInfoTest = true;
    } // end of test class constructor

    /**
     * getSessionMeasures only adds to the DD tables and never resets them. Swapping in new empty
     * tables here is what stops rows from one run carrying into the next.
     */
    public void freeTest()
    {
    	rollDDTbl = new Hashtable();
    	pageDDTbl = new Hashtable();
    	extMemDDTbl = new Hashtable();
    	privMemDDTbl = new Hashtable();
    	totMemDDTbl = new Hashtable();
    }
    
    /**
     * Returns true when any include pattern is a substring of the upper-cased name, so pattern DEV
     * matches xdevuser. An empty list gives false, which is why the caller also checks the list
     * size.
     */
    boolean includeUser (String SAPUserName)
    {
        String                  oneWord=null;
        String                  up_SAPUserName=SAPUserName.toUpperCase();

        for (int i=0;i<inclUsrList.size();i++)
        {
            oneWord=(String)inclUsrList.get(i);
            if (up_SAPUserName.indexOf(oneWord) > -1) return true;
        }

        return false;
    }


	/**
	 * Applies the same substring test to the exclude patterns; an empty list gives false.
	 */
	boolean excludeUser (String SAPUserName)
	{
		String oneWord=null;
		String up_SAPUserName=SAPUserName.toUpperCase();
		
	    for (int i=0;i<exclUsrList.size();i++)
	    {
		    oneWord=(String)exclUsrList.get(i);
	        if (up_SAPUserName.indexOf(oneWord) > -1) return true;
	    }
	
	    return false;
	}
	
// this is where all the logic resides  
	TreeMap getSessionMeasures ()
	{
	    // open a JCO connection and invoke the custom JCO to get the information.
	
	    JCO.Client                    jcoClient = null;
	    // Keyed by user name, so users come out in String order. The map stays empty when getting
	    // the connection, creating the function or executing it fails.
	    TreeMap                       returnTreeMap = new TreeMap();
	    
	    try
	    {
	    	// Every early exit below returns the client through releaseClient before returning the
	    	// empty map, and the normal path releases it at the end.
	    	jcoClient = getConnection();
	    }
	    catch (Exception testEx)
	    {
	    	printOut ("ERROR : Exception while getting connection from pool for monitoring user session memory : " + thisServer + " : " + testEx.toString ());
	    	logToErrorFile ("ERROR", entity + "  " + thisServer , "Exception while getting connection from pool for monitoring user session memory : " + thisServer + " : " + testEx.toString ());
	    	releaseClient (jcoClient);
	    	return returnTreeMap;
	    }
	
	    JCO.Function function = createFunction ("/SDF/MON_USER_MEMORY");
	    
	    // When createFunction yields null, no call is made and the empty map is returned.
	    if (function == null)
	    {
	    	releaseClient (jcoClient);
	    	return returnTreeMap;
	    }
	    
	//  Execute the JCo function using the JCo client
	    try
	    {
	    	executeFunction (function, jcoClient, false);
	    }
	    catch (Exception testEx)
	    {
	    	printOut ("Error : Exception while executing /SDF/MON_USER_MEMORY : " + testEx.toString());
	    	logToErrorFile ("ERROR",entity + " : " + reportingName, "Exception while executing /SDF/MON_USER_MEMORY : " + testEx.toString());
	    	testEx.printStackTrace();
	    	releaseClient (jcoClient);
	    	return returnTreeMap;
	    }
	      
	//	Get the paramater list and tables from which to fetch data from the executed function
    JCO.ParameterList exportParamList = function.getTableParameterList();

    // print out the tables exported back from the function
    JCO.Table modesTbl = exportParamList.getTable ("MODES");

    printOut ("modesTbl is " + modesTbl.toString());

	    String username = null;
	    String conn_handle = null;
	    String t_code = null;
	    String ipAddr = null;
	    String terminal = null;
	    String attached = null;
	    double totMemDbl = 0.0;
	    double extMemDbl = 0.0;
	    double rollMemDbl = 0.0;
	    double pageMemDbl = 0.0;
	    double privMemDbl = 0.0;
	    
	    // These hold the raw integer column values. Each Dbl counterpart is the raw value divided
	    // by 1000, so 2500 becomes 2.5.
	    int totMem = 0;
	    int extMem = 0;
	    int rollMem = 0;
	    int pageMem = 0;
	    int privMem = 0;
	
	    // Each row is one session. A user with several sessions has several rows, all aggregated
	    // under one key.
	    int numSess = modesTbl.getNumRows();
	    ArrayList measList = null;
	    ArrayList measRow = null;
	    int incl = 0;
	    
	    printOut ("Total sessions is " + numSess);
	    
	    // A user is included if an include pattern matches. Failing that, when an exclude list
	    // exists, the user is included if no exclude pattern matches. With neither list, everyone
	    // is included. When an include list exists but no exclude list, users that do not match
	    // are dropped. The monitoring user sapUser is skipped unless includeeGSAPUser is set.
	    for (int k = 0; k < numSess; k++)
	    {
	      incl = 0;
	      // setRow moves the table cursor, and every getString and getIntFromTable call below
	      // reads from that row.
	      modesTbl.setRow(k);
	      username = modesTbl.getString ("UNAME").trim();
	      
		    if ((inclUsrList.size() > 0) && includeUser (username))
		    {
		    	incl = 1;
		    }
		    else if ((exclUsrList.size() > 0) && !excludeUser (username))
		    {
		    	incl = 1;
		    }
		    else if ((inclUsrList.size() == 0) && (exclUsrList.size() == 0))
		    {
		    	incl = 1;
		    }

		    // This check runs after the pattern checks, so an include pattern matching sapUser
		    // still does not keep it unless includeeGSAPUser is set.
		    if (!includeeGSAPUser && username.equalsIgnoreCase (sapUser))
		    {
		    	printOut ("Debug : Skipping eG agent user " + username);
				incl = 0;
		    }
		    if (incl == 0)
			{
				continue;
			}

	      conn_handle = modesTbl.getString ("HANDLE");
	      t_code = modesTbl.getString ("TCODE");
	      ipAddr = modesTbl.getString ("IP_ADDRESS");
	      terminal = modesTbl.getString ("TERMINAL");
	      attached = modesTbl.getString ("ATTACHED");
	      extMem = getIntFromTable(modesTbl, "MEMSUMKB", 0);
	      extMemDbl = (double)extMem/1000;
	      rollMem = getIntFromTable(modesTbl, "ROLL", 0);
	      rollMemDbl = (double)rollMem/1000;
	      pageMem = getIntFromTable(modesTbl, "PAGE", 0);
	      pageMemDbl = (double)pageMem/1000;
	      privMem = getIntFromTable(modesTbl, "PRIVSUM", 0);
	      privMemDbl = (double)privMem/1000;
	      
	      // The total is the sum of the four scaled parts, e.g. 1.0 + 0.5 + 0.25 + 0.25 = 2.0.
	      totMemDbl = extMemDbl + rollMemDbl + pageMemDbl + privMemDbl;
	      
	      // A user's first row creates their measure list from the zero template and stores it.
	      // Later rows update that same list in place.
	      measList = (ArrayList) returnTreeMap.get(username);
	      if (measList == null)
	      {
	    	  measList = (ArrayList) initMeasList.clone();
	    	  returnTreeMap.put(username, measList);
	      }
	      // Increment number of sessions.
	      Double dblVal = (Double) measList.get(NUM_SESS);
	      measList.set(NUM_SESS, new Double (dblVal.doubleValue() + 1));
	      // Add up total memory.
	      dblVal = (Double) measList.get(AVG_TOT_MEM);
	      // During the loop the AVG slots hold running sums and become averages only afterwards.
	      // Each USR slot is set to the same running sum, so it ends as the user's total over all
	      // sessions. For totals 4.0 and 6.0, USR_TOT_MEM ends at 10.0 and AVG_TOT_MEM at 10.0 / 2
	      // = 5.0.
	      dblVal = new Double(dblVal.doubleValue() + totMemDbl);
	      measList.set(USR_TOT_MEM, dblVal);
	      measList.set(AVG_TOT_MEM, dblVal);
	      dblVal = (Double) measList.get(AVG_ROLL);
	      dblVal = new Double(dblVal.doubleValue() + rollMemDbl);
	      measList.set(USR_ROLL, dblVal);
	      measList.set(AVG_ROLL, dblVal);
	      dblVal = (Double) measList.get(AVG_PAGE);
	      dblVal = new Double(dblVal.doubleValue() + pageMemDbl);
	      measList.set(USR_PAGE, dblVal);
	      measList.set(AVG_PAGE, dblVal);
	      dblVal = (Double) measList.get(AVG_EXT_MEM);
	      dblVal = new Double(dblVal.doubleValue() + extMemDbl);
	      measList.set(USR_EXT_MEM, dblVal);
	      measList.set(AVG_EXT_MEM, dblVal);
	      dblVal = (Double) measList.get(AVG_PRIV_MEM);
	      dblVal = new Double(dblVal.doubleValue() + privMemDbl);
	      measList.set(USR_PRIV_MEM, dblVal);
	      measList.set(AVG_PRIV_MEM, dblVal);
	      
	      // The session detail row holds the handle, IP address, terminal and transaction code,
	      // then total, extended, roll, page and private memory at positions 4 to 8, and the
	      // attached value last. The same row object may be placed in several DD tables.
	      measRow = new ArrayList();
	      measRow.add(conn_handle);
	      measRow.add(ipAddr);
	      measRow.add(terminal);
	      measRow.add(t_code);
	      measRow.add(new Double(totMemDbl));
	      measRow.add(new Double(extMemDbl));
	      measRow.add(new Double(rollMemDbl));
	      measRow.add(new Double(pageMemDbl));
	      measRow.add(new Double(privMemDbl));
	      measRow.add(attached);
	      
	      // A row enters a DD table only when it strictly exceeds that user's previous maximum,
	      // which starts at 0.0. So a zero value never qualifies, and for totals 5, 3 and 8 in row
	      // order only the rows with 5 and 8 are added.
	      if (totMemDbl > ((Double) measList.get(MAX_TOT_MEM)).doubleValue())
	      {
	    	  measList.set(MAX_TOT_MEM, new Double (totMemDbl));
	    	  // Record this session in the user's totMemDD list.
	    	  ArrayList _list = (ArrayList) totMemDDTbl.get(username);
	    	  if (_list == null)
	    	  {
	    		  _list = new ArrayList();
	    		  totMemDDTbl.put(username, _list);
	    	  }
	    	  // Every DD table is filled with the same arguments 4 and 2, whichever measure
	    	  // triggered the entry; position 4 of measRow holds the session total.
	    	  addToSortedList(_list, 4, measRow, 2);
	      }
	      if (rollMemDbl > ((Double) measList.get(MAX_ROLL)).doubleValue())
	      {
	    	  measList.set(MAX_ROLL, new Double (rollMemDbl));
	    	  // Record this session in the user's rollDD list.
	    	  ArrayList _list = (ArrayList) rollDDTbl.get(username);
	    	  if (_list == null)
	    	  {
	    		  _list = new ArrayList();
	    		  rollDDTbl.put(username, _list);
	    	  }
	    	  addToSortedList(_list, 4, measRow, 2);
	      }
	      if (pageMemDbl > ((Double) measList.get(MAX_PAGE)).doubleValue())
	      {
	    	  measList.set(MAX_PAGE, new Double (pageMemDbl));
	    	  // Record this session in the user's pageDD list.
	    	  ArrayList _list = (ArrayList) pageDDTbl.get(username);
	    	  if (_list == null)
	    	  {
	    		  _list = new ArrayList();
	    		  pageDDTbl.put(username, _list);
	    	  }
	    	  addToSortedList(_list, 4, measRow, 2);
	      }
	      if (extMemDbl > ((Double) measList.get(MAX_EXT_MEM)).doubleValue())
	      {
	    	  measList.set(MAX_EXT_MEM, new Double (extMemDbl));
	    	  // Record this session in the user's extMemDD list.
	    	  ArrayList _list = (ArrayList) extMemDDTbl.get(username);
	    	  if (_list == null)
	    	  {
	    		  _list = new ArrayList();
	    		  extMemDDTbl.put(username, _list);
	    	  }
	    	  addToSortedList(_list, 4, measRow, 2);
	      }
	      if (privMemDbl > ((Double) measList.get(MAX_PRIV_MEM)).doubleValue())
	      {
	    	  measList.set(MAX_PRIV_MEM, new Double (privMemDbl));
	    	  // Record this session in the user's privMemDD list.
	    	  ArrayList _list = (ArrayList) privMemDDTbl.get(username);
	    	  if (_list == null)
	    	  {
	    		  _list = new ArrayList();
	    		  privMemDDTbl.put(username, _list);
	    	  }
	    	  addToSortedList(_list, 4, measRow, 2);
	      }
printOut ("DEEP_DEBUG : User = " + username + ",\t handle = " + conn_handle + ",\t tCode = " + t_code + ",\t extMemDbl = " + extMemDbl + ",\t rollMemDbl = " + rollMemDbl + ",\t pageMemDbl = " + pageMemDbl + ",\t privMemDbl = " + privMemDbl + ",\t totMemDbl = " + totMemDbl);
	    } // end of loop over sessions
	    
	    Double sessCount = null;
	    Double dblVal = null;
	    
	    // Now compute averages.
	    
	    Set s = returnTreeMap.entrySet();
	    Iterator keyIt = s.iterator();
	    String key;
	    while (keyIt.hasNext())
	    {
	    	Map.Entry me = (Map.Entry)keyIt.next();
	    	key = (String) me.getKey();
	    	measList = (ArrayList) me.getValue();
	    	sessCount = (Double) measList.get(NUM_SESS);
	    	if (sessCount > 0)
	    	{
	    		// The index range runs from AVG_TOT_MEM to AVG_PRIV_MEM, covering slots 11 through
	    		// 15 inclusive, and each sum is divided by the user's session count.
	    		for (int i = AVG_TOT_MEM; i < (AVG_PRIV_MEM + 1); i++)
	    		{
			    	dblVal = (Double) measList.get(i);
			    	dblVal = new Double (dblVal.doubleValue() / sessCount.doubleValue());
			    	measList.set(i, dblVal);
	    		}
	    	}
	    }
	    
	    printOut ("Measures : ");
	    printOut (returnTreeMap.toString());
	    printOut ("DD :");
	    printOut ("rollDDTbl : ");
	    printOut (rollDDTbl.toString());
	    printOut ("pageDDTbl : ");
	    printOut (pageDDTbl.toString());
	    printOut ("extMemDDTbl : ");
	    printOut (extMemDDTbl.toString());
	    printOut ("privMemDDTbl : ");
	    printOut (privMemDDTbl.toString());
	    printOut ("totMemDDTbl : ");
	    printOut (totMemDDTbl.toString());
	    
	    // Return the JCO connection to the pool.
	    releaseClient (jcoClient);
	    return returnTreeMap;   
	} // end of the getSessionMeasures method.
	
	/**
	 * Decrypts the value after the first -password flag and builds the tester. It then prints the
	 * measures and the five DD tables straight to System.out rather than through printOut.
	 */
	public static void main (String args[])
	{
	        for (int i = 0; i < args.length; i++)
	        {
	            if (args[i].equalsIgnoreCase ("-password"))
	            {
	                // password encrypted, must decrypt it.
	                args[i+1] = EgCrypt.decrypt(args[i+1]);
	                break;
	            }
	        }

	        AsAbapSessMemJco2Test tester = new AsAbapSessMemJco2Test (args);
	        
		    // Timing starts after construction, so the reported time covers only
		    // getSessionMeasures, including its remote call and aggregation.
		    long tStart = System.currentTimeMillis();
	        TreeMap retTreeMap = tester.getSessionMeasures();
	        
	        System.out.println ("Measures : ");
	        System.out.println (retTreeMap.toString());
	        System.out.println ("DD :");
	        System.out.println ("rollDDTbl : ");
	        System.out.println (tester.rollDDTbl.toString());
	        System.out.println ("pageDDTbl : ");
	        System.out.println (tester.pageDDTbl.toString());
	        System.out.println ("extMemDDTbl : ");
	        System.out.println (tester.extMemDDTbl.toString());
	        System.out.println ("privMemDDTbl : ");
	        System.out.println (tester.privMemDDTbl.toString());
	        System.out.println ("totMemDDTbl : ");
	        System.out.println (tester.totMemDDTbl.toString());
	        
	        
	        System.out.println ("getSessionMeasures took " + (System.currentTimeMillis() - tStart) + " ms.");
    }
}
