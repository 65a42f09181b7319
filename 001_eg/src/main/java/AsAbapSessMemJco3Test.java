/*
 * Polls an ABAP system through JCo 3 for its user sessions and condenses them into per-user memory
 * measures plus detailed-diagnosis rows. The constructor reads the include and exclude user
 * patterns and the includeeGSAPUser flag once. getSessionMeasures then calls /SDF/MON_USER_MEMORY,
 * filters each MODES row by those settings, and folds the row into a 16-value list per user
 * indexed by the NUM_SESS to AVG_PRIV_MEM constants. A row that raises a user's maximum for a
 * memory type is also filed into the matching one of five per-user detail tables. Those tables
 * persist across calls until freeTest replaces them.
 */
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class AsAbapSessMemJco3Test extends AsAbapJco3Base {

	/**
	 * Guards the one-time lookup of fieldSep in the constructor; being static, it is shared by
	 * every instance.
	 */
	private static String syncLock = new String("x");
	
    // List of user name patterns like ANS, DF*, *DP, *test*, etc for which the session counts
    // and measures need to be considered
    public ArrayList inclUsrList  = new ArrayList();
    /**
     * Uppercased substrings with any star removed; a name containing one of them is excluded,
     * subject to the include rules in getSessionMeasures.
     */
    public ArrayList exclUsrList  = new ArrayList();

    /**
     * Detail tables keyed by trimmed user name, each value being the list handed to
     * addToSortedList for that user. Only sessions that raised the user's running maximum of the
     * matching memory type reach a table.
     */
    public Hashtable rollDDTbl = new Hashtable();
    public Hashtable pageDDTbl = new Hashtable();
    public Hashtable extMemDDTbl = new Hashtable();
    public Hashtable privMemDDTbl = new Hashtable();
    public Hashtable totMemDDTbl = new Hashtable();

    /**
     * Positions in the per-user measure list. USR_ slots hold sums over the user's sessions, MAX_
     * slots the largest single-session value, and AVG_ slots the sum divided by NUM_SESS once all
     * rows are read.
     */
    public static final int    NUM_SESS            = 0;
    public static final int    USR_TOT_MEM         = 1;
    public static final int    USR_ROLL            = 2;
    public static final int    USR_PAGE            = 3;
    public static final int    USR_EXT_MEM         = 4;
    public static final int    USR_PRIV_MEM        = 5;
    public static final int    MAX_TOT_MEM         = 6;
    public static final int    MAX_ROLL            = 7;
    public static final int    MAX_PAGE            = 8;
    public static final int    MAX_EXT_MEM         = 9;
    public static final int    MAX_PRIV_MEM        = 10;
    public static final int    AVG_TOT_MEM         = 11;
    public static final int    AVG_ROLL            = 12;
    public static final int    AVG_PAGE            = 13;
    public static final int    AVG_EXT_MEM         = 14;
    public static final int    AVG_PRIV_MEM        = 15;

    /**
     * When false, rows whose name equals the user field are dropped even if the pattern lists
     * would admit them.
     */
    public boolean includeeGSAPUser = false;
    
    /**
     * Template of sixteen zeros, one per measure index. Each new user gets a clone; the clone is
     * shallow, but its Double elements are only ever replaced through set(), so the shared
     * template stays all zero.
     */
    public static final ArrayList initMeasList  = new ArrayList();
    static {
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
        initMeasList.add(new Double(0));
    }

    public AsAbapSessMemJco3Test(String[] args) {
        super(args);

		setMeasureCount(measureCount);
        String usrList = null;

        usrList = getValueForParam("Include_users");
        // A missing value or the word none leaves the list empty. Each comma-separated token is
        // uppercased and stripped of every star, so DF*, *DF and *DF* all become DF and are
        // matched as plain substrings. A lone * becomes an empty string, which indexOf finds in
        // every name.
        if( ( usrList != null ) && !usrList.equalsIgnoreCase( "none" ) ) {
		    StringTokenizer st = new StringTokenizer( usrList, "," );
		    String tempToken = null;
		    while( st.hasMoreTokens() ) { 
			    // Remove the * from prop value, if present
			    tempToken = replaceAll( st.nextToken().toUpperCase(), "*", "" );
			    inclUsrList.add( tempToken );
		    }
        }
		printOut("User patterns to include by default : " + inclUsrList.toString() );

        usrList = getValueForParam("Exclude_users");
        // Same parsing as the include list; for example, a value of *test*,abc yields [TEST, ABC].
        if( ( usrList != null ) && !usrList.equalsIgnoreCase( "none" ) ) {
		    StringTokenizer st = new StringTokenizer( usrList, "," );
		    String tempToken = null;
		    while( st.hasMoreTokens() ) { 
			    // Remove the * from prop value, if present
			    tempToken = replaceAll( st.nextToken().toUpperCase(), "*", "" );
			    exclUsrList.add( tempToken );
		    }
        }
		printOut("User patterns to exclude by default : " + exclUsrList.toString() );

        String inclegSAPUser = getValueForParam("Include_eG_SAP_User");
        // Only the word yes, in any case, turns the flag on; any other value or no value keeps the
        // default false.
        if(inclegSAPUser != null && inclegSAPUser.equalsIgnoreCase("yes")){
        	includeeGSAPUser = true;
	    }
		printOut("includeeGSAPUser : " + includeeGSAPUser);
		// fieldSep is fetched only while it is still empty. The second check inside the lock stops
		// a constructor that waited on syncLock from fetching the value again after another
		// constructor has filled it.
		if(fieldSep.length() == 0) {
			synchronized (syncLock) {
				if(fieldSep.length() == 0) {
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}

        // This is a dynamic info test
        isDynamicInfoTest = true;
	}
    
    /**
     * getSessionMeasures only adds to these tables and never clears them, so without this call
     * rows from earlier polls would stay in them.
     */
    public void freeTest() {
    	rollDDTbl = new Hashtable();
    	pageDDTbl = new Hashtable();
    	extMemDDTbl = new Hashtable();
    	privMemDDTbl = new Hashtable();
    	totMemDDTbl = new Hashtable();
    	return;
    }

    // Returns true if the given user matches with the inclUsrList
    boolean includeUser( String user ) {
		String inclUser = null;
        boolean userIncluded = false;

        // The test is a case-insensitive substring match against the uppercased patterns, so
        // JSMITH matches SMI. An empty list returns false, which is why callers check the list
        // size first.
        user = user.toUpperCase();
        for( int index = 0; index < inclUsrList.size(); index++ ) {
			inclUser = (String)inclUsrList.get( index );

            if( user.indexOf( inclUser ) > -1 ) {
                userIncluded = true;
                break;
            }
        }
        return( userIncluded );
    }

    // Returns true if the given user matches with the exclUsrList
    boolean excludeUser( String user ) {
        boolean userExcluded = false;

        // Mirrors includeUser: it returns true as soon as any exclude pattern occurs in the
        // uppercased name, and false for an empty list.
        user    = user.toUpperCase();
		String exclUser = null;
        for( int index = 0; index < exclUsrList.size(); index++ ) {
			exclUser = (String)exclUsrList.get( index );

            if( user.indexOf( exclUser ) > -1 ) {
                userExcluded = true;
                break;
            }
        }
        return( userExcluded );
    }

    /**
     * Returns a TreeMap from trimmed user name to that user's measure list, sorted by name, and
     * fills the detail tables as a side effect. Failing to resolve the destination, get the
     * function or execute it yields an empty map.
     */
    TreeMap getSessionMeasures() {
    JCoFunction function = null;
    JCoTable modesTbl = null;
    double extMemDbl = 0;
    double rollMemDbl = 0;
    double pageMemDbl = 0;
    double privMemDbl = 0;
    double totMemDbl = 0;
		
    int numRetrievedRows = 0;
    boolean includeIt = true;

    TreeMap retTreeMap = new TreeMap();
    String handle = null;
    String tCode = null;
    String ipAddress = null;
    String terminal = null;
    String attached = null;

		try {
			// The returned destination is not kept; the call only checks that destName resolves
			// before any function is fetched.
			JCoDestinationManager.getDestination(destName);
		} catch(Exception e) {
			printOut( "ERROR : Exception while getting getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", (entity+"  "+thisServer), ("Exception while getting destination with name "+destName+" : " + e.toString()));
			return(retTreeMap);
		}
		printOut( "DEBUG : Got destination " + destName );

        function = getFunction( "/SDF/MON_USER_MEMORY" );
        if( function == null ) {
            return (retTreeMap );
        }

        try {
            // SessID is set before every function call
            setSessID();
			executeFunction( function, false );
		} catch( Exception bexc ) {
            printOut( "Error : Exception while executing /SDF/MON_USER_MEMORY : " + bexc.toString());
            logToErrorFile( "ERROR", entity + " : " + reportingName, ( "Exception while executing " + "/SDF/MON_USER_MEMORY : " + bexc.toString() ) );
            bexc.printStackTrace();
            // endSession runs on both the failure path and the success path, so each setSessID
            // call is matched by one endSession.
            endSession();
            return (retTreeMap );
        }
        
        endSession();

	    // Each row of MODES is one session. Rows are visited by moving the table cursor with
	    // setRow before each getString.
	    modesTbl = function.getTableParameterList().getTable("MODES");
		printOut( "modesTbl is " + modesTbl.toString() );

		String userNam = null;
		numRetrievedRows = modesTbl.getNumRows();
		int retSessCnt = 0; // Stores number of sessions for this user in the current loop iteration
		printOut("Total sessions is " + numRetrievedRows);

		for ( int i = 0; i < numRetrievedRows; i++ ) {
						
            // Starts false for each row, and the chain below decides admission. With only an
            // include list, only matching names are admitted. With only an exclude list, every
            // name that matches no exclude pattern is admitted. With both lists, a name is
            // admitted if it matches an include pattern or matches no exclude pattern. With
            // neither list, every name is admitted. For example, with include [DF] and exclude
            // [TEST], DFUSER and BOB are admitted and TESTER is not.
            includeIt = false;
            
			modesTbl.setRow( i );
                
			userNam = modesTbl.getString("UNAME").trim();

			if(inclUsrList.size() > 0 && includeUser( userNam )) {
                // include the user if the current user matches with inclUsrList
				includeIt = true;
			} else if(exclUsrList.size() > 0 && !excludeUser( userNam )) {
                // include the user if it does not match with exclUsrList
				includeIt = true;
			} else if(inclUsrList.size() == 0 && exclUsrList.size() == 0) {
				includeIt = true;
			}

			// Applied after the pattern rules, so it overrides an include match for the name held
			// in the user field.
			if(!includeeGSAPUser && userNam.equalsIgnoreCase(user)) {
				printOut("Debug : Skipping Acme SAP user data");
				includeIt = false;
			}
						
			if( includeIt ) {

				handle = modesTbl.getString( "HANDLE" );
				tCode = modesTbl.getString( "TCODE" );
				ipAddress = modesTbl.getString( "IP_ADDRESS" );
				terminal = modesTbl.getString( "TERMINAL" );
				attached = modesTbl.getString( "ATTACHED" );
				// Each memory column is read as an integer and divided by 1000.0, so a ROLL value
				// of 2048 becomes 2.048. The session total is the sum of the four converted
				// values.
				extMemDbl = (getIntFromTable( modesTbl, "MEMSUMKB", 0 )) /1000.0;
				rollMemDbl = (getIntFromTable( modesTbl, "ROLL", 0 )) /1000.0;
				pageMemDbl = (getIntFromTable( modesTbl, "PAGE", 0 )) /1000.0;
				privMemDbl = (getIntFromTable( modesTbl, "PRIVSUM", 0 )) /1000.0; //MB				
				totMemDbl = (extMemDbl + rollMemDbl + pageMemDbl + privMemDbl);
			
				// A user's first admitted row creates the user's list from a clone of
				// initMeasList; later rows update that same list in place.
				ArrayList retNewTreeList = (ArrayList)retTreeMap.get(userNam );
				if( retNewTreeList == null ) {
					retNewTreeList = (ArrayList)initMeasList.clone();
					retTreeMap.put(userNam, retNewTreeList );
				}

				// NUM_SESS is stored as a Double like every other slot, so it is cast to int,
				// incremented and stored again.
				retSessCnt = (int)(((Double)(retNewTreeList.get(0))).doubleValue());
				retSessCnt++;
				((ArrayList)retTreeMap.get(userNam)).set(NUM_SESS, new Double(retSessCnt));
				// Running sums, used to compute the averages
				double sumDbl = totMemDbl + ((Double)((((ArrayList)(retTreeMap.get(userNam))).get(AVG_TOT_MEM)))).doubleValue();				
				((ArrayList)retTreeMap.get(userNam)).set(USR_TOT_MEM, new Double(sumDbl));
				((ArrayList)retTreeMap.get(userNam)).set(AVG_TOT_MEM, new Double(sumDbl));

				// Each sum is read from the AVG_ slot and written to both the USR_ and AVG_ slots,
				// so the two stay equal until the averaging loop divides only the AVG_ copy. For
				// example, roll values 1.5 and 2.5 leave USR_ROLL at 4.0 and, over two sessions,
				// AVG_ROLL at 2.0.
				sumDbl = rollMemDbl + ((Double)((((ArrayList)(retTreeMap.get(userNam))).get(AVG_ROLL)))).doubleValue();				
				((ArrayList)retTreeMap.get(userNam)).set(USR_ROLL, new Double(sumDbl));
				((ArrayList)retTreeMap.get(userNam)).set(AVG_ROLL, new Double(sumDbl));
					
				sumDbl = pageMemDbl + ((Double)((((ArrayList)(retTreeMap.get(userNam))).get(AVG_PAGE)))).doubleValue();				
				((ArrayList)retTreeMap.get(userNam)).set(USR_PAGE, new Double(sumDbl));
				((ArrayList)retTreeMap.get(userNam)).set(AVG_PAGE, new Double(sumDbl));

				sumDbl = extMemDbl + ((Double)((((ArrayList)(retTreeMap.get(userNam))).get(AVG_EXT_MEM)))).doubleValue();				
				((ArrayList)retTreeMap.get(userNam)).set(USR_EXT_MEM, new Double(sumDbl));
				((ArrayList)retTreeMap.get(userNam)).set(AVG_EXT_MEM, new Double(sumDbl));

				sumDbl = privMemDbl + ((Double)((((ArrayList)(retTreeMap.get(userNam))).get(AVG_PRIV_MEM)))).doubleValue();				
				((ArrayList)retTreeMap.get(userNam)).set(USR_PRIV_MEM, new Double(sumDbl));
				((ArrayList)retTreeMap.get(userNam)).set(AVG_PRIV_MEM, new Double(sumDbl));

				// Row for this session, in the column order that doCommonDD in the detail class
				// reads back: handle, IP address, terminal and transaction code, then total,
				// extended, roll, page and private memory, then attached.
				ArrayList lineList = null;
				lineList = new ArrayList();

				lineList.add(handle);
				lineList.add(ipAddress);
				lineList.add(terminal);
				lineList.add(tCode);
				lineList.add(new Double(totMemDbl));
				lineList.add(new Double(extMemDbl));
				lineList.add(new Double(rollMemDbl));
				lineList.add(new Double(pageMemDbl));
				lineList.add(new Double(privMemDbl));
				lineList.add(attached);
				
				double measureDbl = 0.0;
				ArrayList measureList = null;
				int tempTopNCount = 0;

				// compute the max total mem value for the user
				measureList = (ArrayList)retTreeMap.get(userNam);
				// The maximum starts at zero from the template, so a session whose total is zero
				// never sets it and never reaches totMemDDTbl. The row goes to addToSortedList
				// only when it beats the user's highest total so far: totals arriving as 3.0, 5.0
				// and 4.0 pass only the first two.
				measureDbl = ((Double)(measureList.get(MAX_TOT_MEM))).doubleValue();
				if( totMemDbl > measureDbl ) {
					// This user has greater mem than previously observed value //
					
					// Update the measure
					measureList.set(MAX_TOT_MEM, new Double(totMemDbl));
					ArrayList tempLineList = null;
					tempLineList = (ArrayList)totMemDDTbl.get(userNam);
					if(tempLineList == null) {
						tempLineList = new ArrayList();
						totMemDDTbl.put(userNam, tempLineList);
					}

					// Add the DD info for the top n
					tempTopNCount = 4;
					// The same lineList object can be passed to several detail tables for one
					// session; nothing changes it after it is built.
					addToSortedList(tempLineList, tempTopNCount, lineList, 2);
				}

				// compute the max roll mem value for the user
				measureDbl = ((Double)(measureList.get(MAX_ROLL))).doubleValue();
				if( rollMemDbl > measureDbl ) {
					// This user has greater mem than previously observed value //
					
					// Update the measure
					measureList.set(MAX_ROLL, new Double(rollMemDbl));
					ArrayList tempLineList = null;
					tempLineList = (ArrayList)rollDDTbl.get(userNam);
					if(tempLineList == null) {
						tempLineList = new ArrayList();
						rollDDTbl.put(userNam, tempLineList);
					}

					tempTopNCount = 4;
					addToSortedList(tempLineList, tempTopNCount, lineList, 2);
				}
					
				// compute the max page mem value for the user
				measureDbl = ((Double)(measureList.get(MAX_PAGE))).doubleValue();
				if( pageMemDbl > measureDbl ) {
					// This user has greater mem than previously observed value //
					
					// Update the measure
					measureList.set(MAX_PAGE, new Double(pageMemDbl));

					ArrayList tempLineList = null;
					tempLineList = (ArrayList)pageDDTbl.get(userNam);
					if(tempLineList == null) {
						tempLineList = new ArrayList();
						pageDDTbl.put(userNam, tempLineList);
					}

					tempTopNCount = 4;
					addToSortedList(tempLineList, tempTopNCount, lineList, 2);
				}

				// compute the max ext mem value for the user
				measureDbl = ((Double)(measureList.get(MAX_EXT_MEM))).doubleValue();
				if( extMemDbl > measureDbl ) {
					// This user has greater mem than previously observed value //
					
					// Update the measure
					measureList.set(MAX_EXT_MEM, new Double(extMemDbl));

					ArrayList tempLineList = null;
					tempLineList = (ArrayList)extMemDDTbl.get(userNam);
					if(tempLineList == null) {
						tempLineList = new ArrayList();
						extMemDDTbl.put(userNam, tempLineList);
					}

					tempTopNCount = 4;
					addToSortedList(tempLineList, tempTopNCount, lineList, 2);
				} 

				// compute the max priv mem value for the user
				measureDbl = ((Double)(measureList.get(MAX_PRIV_MEM))).doubleValue();
				if( privMemDbl > measureDbl ) {
					// This user has greater mem than previously observed value //
					
					// Update the measure
					measureList.set(MAX_PRIV_MEM, new Double(privMemDbl));

					ArrayList tempLineList = null;
					tempLineList = (ArrayList)privMemDDTbl.get(userNam);
					if(tempLineList == null) {
						tempLineList = new ArrayList();
						privMemDDTbl.put(userNam, tempLineList);
					}

					tempTopNCount = 4;
					addToSortedList(tempLineList, tempTopNCount, lineList, 2);
				}

				printOut("DEEP_DEBUG : User = "+userNam+",\t handle = "+handle+",\t tCode = "+tCode+",\t extMemDbl = "+extMemDbl+",\t rollMemDbl = "+rollMemDbl+",\t pageMemDbl = "+pageMemDbl+",\t privMemDbl = "+privMemDbl+",\t totMemDbl = "+totMemDbl);
			}
		}

		// Compute the averages
		Map.Entry entry = null;
		ArrayList measureList = null;
		// After all rows are read, this pass divides the five AVG_ slots (indices 11 to 15) by the
		// session count. Every entry in the map was created by an admitted row, so its count is at
		// least one.
		Iterator iterator = retTreeMap.entrySet().iterator();
		String retUserName = null;
		Double numSess = null;

		while (iterator.hasNext()) {
			entry = (Map.Entry)(iterator.next());
			retUserName = (String)(entry.getKey());
			measureList = (ArrayList)(entry.getValue());
			numSess = (Double)(measureList.get(NUM_SESS));

			if( numSess.doubleValue() > 0 ) {
				// Update averages //
				for( int index = AVG_TOT_MEM; index < (AVG_PRIV_MEM + 1); index++ ) {
					Double tempAvgDbl = (Double)(measureList.get(index));
					measureList.set(index, new Double(tempAvgDbl.doubleValue() / numSess.doubleValue()) );
				}
			}
		}

		printOut( "Measures : " );
		printOut( retTreeMap.toString() );

		printOut( "DD :" );
		printOut( "rollDDTbl : " );
		printOut( rollDDTbl.toString() );
		printOut( "pageDDTbl : " );
		printOut( pageDDTbl.toString() );
		printOut( "extMemDDTbl : " );
		printOut( extMemDDTbl.toString() );
		printOut( "privMemDDTbl : " );
		printOut( privMemDDTbl.toString() );
		printOut( "totMemDDTbl : " );
		printOut( totMemDDTbl.toString() );

		// The map is returned only after averaging, so the AVG_ slots a caller sees hold averages
		// rather than sums.
		return( retTreeMap );
	}

    /**
     * Standalone run. The value following -password is decrypted in place before the constructor
     * reads the arguments; then a single poll is timed, and the measures and all five detail
     * tables are printed.
     */
    public static void main (String[] args) {
		for(int i=0; i<args.length; i++) {
			if(args[i].equalsIgnoreCase("-password") ) {
				String p1 = args[i+1];p1 = EgCrypt.decrypt(p1);
				args[i+1]=p1;
				break;
			}
		}

        AsAbapSessMemJco3Test test = new AsAbapSessMemJco3Test(args);

		long startTime = System.currentTimeMillis();
		TreeMap newTreeMap = test.getSessionMeasures();
		
		System.out.println( "Measures : " );
		System.out.println( newTreeMap.toString() );

		System.out.println( "DD :" );
		System.out.println( "rollDDTbl : " );
		System.out.println( test.rollDDTbl.toString() );
		System.out.println( "pageDDTbl : " );
		System.out.println( test.pageDDTbl.toString() );
		System.out.println( "extMemDDTbl : " );
		System.out.println( test.extMemDDTbl.toString() );
		System.out.println( "privMemDDTbl : " );
		System.out.println( test.privMemDDTbl.toString() );
		System.out.println( "totMemDDTbl : " );
		System.out.println( test.totMemDDTbl.toString() );

		System.out.println( "getSessionMeasures took " + (System.currentTimeMillis() - startTime) + " ms." );
    }
}
