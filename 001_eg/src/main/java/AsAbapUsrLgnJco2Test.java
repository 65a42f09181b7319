import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
- works generic: if there is no result, empty lists/have dummy values are 
  created by default.
- no alarm for unsuccessful logins now as there is no measurement of successful ones
*/
public class AsAbapUsrLgnJco2Test extends AsAbapTblJco2Base
{
	String sysnr;
	String user;
	String pass;
	String thisServer = null;
	long cutoffMins = 10;	

	protected Hashtable jCo2MeasureHashtable = new Hashtable(); 
	protected static final SimpleDateFormat eGSDF = new SimpleDateFormat("MM/dd/yyyy HH:mm ss");

    // the Hashtable below must contain only one of the keys added below so as to differentiate	
	public static final Hashtable typeTable = new Hashtable();

	static
	{
		// these are user types
		typeTable.put("4", "GUI");
		typeTable.put("202", "Plugin");
		typeTable.put("32_R", "RFC Server");
		typeTable.put("32_B", "Load Balanced RFC");
		typeTable.put("32_A", "RFC to App Server");
		typeTable.put("32_2", "RFC to R/2");
		typeTable.put("32_E", "RFC Client");
		typeTable.put("32_I", "RFC Internal");
	}

	public static final String NUM_LOGGED_IN = "NUM_LOGGED_IN";
	public static final String NUM_ACTIVE = "NUM_ACTIVE";
	public static final String ACTIVE_PCT = "ACTIVE_PCT";
	public static final String NUM_UNSUCCESSFUL = "NUM_UNSUCCESSFUL";
	public static final String NUM_NEW_USERS = "NUM_NEW_USERS";
	public static final String NUM_LOGOUTS = "NUM_LOGOUTS";
	public static final String NUM_SESSIONS = "NUM_SESSIONS";
	public static final String NUM_INTERNAL = "NUM_INTERNAL";
	public static final String AVG_DURATION = "AVG_DURATION"; 
	// in minutes
	
	// flag to keep track of the fact that whether this is the first time the test is 
	// running or not
	private boolean isFirstTime = true;

	//////////////////////////////////////////////////////////////////////////////
	// initially UNSUCCESFUL LOGINS must be set to -5 and we must not add to 
	// the number of unsuccessful logins during the test
	// as the code is flexible enough to accomodate such measures, to prevent
	// NPEs and for ease of code maintenance it is subsumed in the default measures
	//////////////////////////////////////////////////////////////////////////////

	public static final Hashtable defaultTypeMeasTbl = new Hashtable();
	// resets every iteration to 0 except UNSUCCESFUL LOGINS WHICH IS IF EXECUTED
	// WELL HAS A VAL OF -5
	static
	{
		defaultTypeMeasTbl.put(NUM_LOGGED_IN, new Double(0));
		defaultTypeMeasTbl.put(NUM_ACTIVE, new Double(0));
		defaultTypeMeasTbl.put(ACTIVE_PCT, new Double(0));
		defaultTypeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));
		defaultTypeMeasTbl.put(NUM_NEW_USERS, new Double(0));
		defaultTypeMeasTbl.put(NUM_LOGOUTS, new Double(0));
		defaultTypeMeasTbl.put(NUM_SESSIONS, new Double(0));
		defaultTypeMeasTbl.put(NUM_INTERNAL, new Double(0));
		defaultTypeMeasTbl.put(AVG_DURATION, new Double(0));
	}

	// order in which measures are reported
	public static final ArrayList measNames = new ArrayList();
	static
	{
		measNames.add(NUM_LOGGED_IN);
		measNames.add(NUM_ACTIVE);
		measNames.add(ACTIVE_PCT);
		measNames.add(NUM_UNSUCCESSFUL);
		measNames.add(NUM_NEW_USERS);
		measNames.add(NUM_LOGOUTS);
		measNames.add(NUM_SESSIONS);
		measNames.add(NUM_INTERNAL);		
		measNames.add(AVG_DURATION);		
	}

	// default measures for a single type if data is not found
	public static final ArrayList defaultMeas = new ArrayList();
	static
	{
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(-5));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));		
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(0));
		defaultMeas.add(new Double(-5));
	}


	// for update of times
	Hashtable typeLoginTimeTbl = new Hashtable();
	Hashtable typeTermTbl = new Hashtable();
	Hashtable typeTypeTbl = new Hashtable();


	// dynamic data bindings
	HashSet loggedInUsersSet = new HashSet();	
	HashSet prevLoggedInUsersSet = new HashSet();
	Hashtable ht_DDLogouts = new Hashtable();
	ArrayList loggedInDDList = new ArrayList();
	Hashtable ht_MeasTbl = new Hashtable();
    Hashtable allTypesMeasTbl = null;
	ArrayList logonDateArrayList = new ArrayList();
  
	Hashtable logonDataHashtable = new Hashtable(); 
				// key is "terminal"<sep>"client"<sep>user , value is date_time

	private static String fieldSep = new String("");


	private static String sync0 = new String("x");


	ArrayList whereList = new ArrayList();	

	boolean monitorEGSAPUser = false;	

	// if true, the logged in users are collected into loggedInDDList
	boolean showLoggedInDD = false;


	public AsAbapUsrLgnJco2Test(String[] args1)
	{
		  super(args1);
		  String thisParam = "cutoffMins";
		  String cutoffMinsStr = getValueForParam(thisParam);

		  try
		  {
			  cutoffMins = Long.parseLong(cutoffMinsStr);
			  printOut("cutoffmins is "+cutoffMins);
		  }
		  catch(Exception e)
		  {
			  printOut("ERROR : cutoffMins value "+cutoffMinsStr+
		 		" could not be parsed : "+e.toString()+". Set to 10");
			  cutoffMins = 10;
		  }

		thisParam = "Include_eG_SAP_User";
		String monStr = getValueForParam(thisParam);
		if(monStr != null && (monStr.equalsIgnoreCase("yes") 
				|| monStr.equalsIgnoreCase("true")) )
			monitorEGSAPUser = true;
		printOut("INFO : Include_eG_SAP_User = "+monitorEGSAPUser);

		thisParam = "Show_logged_in_user_dd";
		String showStr = getValueForParam(thisParam);
		if(showStr != null && (showStr.equalsIgnoreCase("yes") 
				|| showStr.equalsIgnoreCase("true")) )
			showLoggedInDD = true;
		printOut("INFO : Show_logged_in_user_dd = "+showLoggedInDD);


		// initialise the shared field separator only once (double checked lock)
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
		}

		instanceName = getInstanceName();
		whereList.add("SERVER = '"+instanceName+"'");

	}



	boolean populateUserInfo()
	{

		// logon data; should be run once only

		if(isFirstTime)
		{
			logonDateArrayList = null;	// clear
			logonDateArrayList = getTblData("USR41", "MANDT,BNAME,TERMID,LOGON_DATE,LOGON_TIME", whereList);
			ArrayList tempList = new ArrayList();
					
			
			int numLogDate = logonDateArrayList.size();

			for (int j=0;j<numLogDate;j++)
			{
				tempList = (ArrayList)(logonDateArrayList.get(j));
				// client, user(BName), TermID, startDate, StartTime
				String clnt = (String)tempList.get(0);
				String usr = (String)tempList.get(1);
				String trmID = (String)tempList.get(2);
				String startDate = (String)tempList.get(3);
				String startTi = (String)tempList.get(4);
				// This key has to match tidClientUser built below, with quoted terminal and client
				// and an unquoted user, or the USR41 time is never found.
				String key = "\""+trmID+"\""+fieldSep+"\""+clnt+"\""+fieldSep+usr;
				String val = startDate+"_"+startTi;
				logonDataHashtable.put(key, val);
			}

			printOut("DEBUG   : GUI users Logon data hashtable : "+logonDataHashtable);

			isFirstTime = false;
		}


		// the following user types are mapped to ABAP constants
		// GUI = 4, Plugin = 202, RFC = 32

		String connStr = null;
		JCO.Client client = null;

		try
		{
			client = getConnection();
		}
		catch(Exception e)
		{
			printOut("ERROR : Exception while getting connection from pool "+thisServer+" : "
				+e.toString());
			logToErrorFile("ERROR", entity+"  "+thisServer, "Exception while getting "
				+"connection from pool "+thisServer+" : "+e.toString());
			releaseClient(client);
			return false;
		}

		JCO.Function func = createFunction("TH_USER_LIST");

		if(func == null)
		{
			releaseClient(client);
			return false;
		}


		allTypesMeasTbl = new Hashtable();
		ht_MeasTbl = new Hashtable();
		ht_DDLogouts = new Hashtable();
		loggedInDDList = new ArrayList();

		try
		{

			executeFunction(func, client, false);
		}
		catch(Exception e)
		{
			printOut("Error : Exception while executing TH_USER_LIST : "+e.toString());
			logToErrorFile("ERROR", entity, "Exception while executing TH_USER_LIST : "+e.toString());
			releaseClient(client);
			return false;
		}



		// measures are kept per user type (RFC types are split by RFC_TYPE):
		// no of sessions, no of internal sessions, no logged in, active users

		try
		{
		ArrayList systemTimestamp = getSystemTimestamp();
		if(systemTimestamp == null)
		{
			printOut("ERROR: Unable to get system time stamp. Will not be able to determine " +
        			"active users");
			releaseClient(client);
			return false;
		}

		String termID = "";
		
		
		String typeKey = null;

		// if a key from loggedInUsersSet cannot be found in the prevLoggedInUsersSet
		// then that will mean that the user has logged in between this measure cycle

		// number of sessions, active users is stored in cumulative measure table.
		// defaultTypeMeasTbl contains UNSUCCESSFUL SESSIONS which 
		// will always be constant; for now negative.

		String durationStr = null;

		long logTime = 0;

		// The server time, as date plus "_" plus time, is the "now" for every duration and
		// new-login time in this run; a null result from getSystemTimestamp ends the run above.
		long clientTstampMillisecs = timeStampToMillsecond((String)systemTimestamp.get(0)+"_"+(String)systemTimestamp.get(1));




		JCO.Table logsTable = null;

		try
		{
			logsTable = func.getTableParameterList().getTable("USRLIST");
		}
		catch(Exception e)
		{
			printOut("Exception while trying to get USRLIST table. : "
				+e.toString()+". Trying LIST table instead");
			logsTable = func.getTableParameterList().getTable("LIST");
		}

		printOut("Number of records in USRLIST table : "+logsTable.getNumRows());

		String tcode = null;

		String userName = null;

		String loginTimeStampStr = null;

		Hashtable thisTypeMeasTbl = null;


		for(int i=0;i<logsTable.getNumRows();i++)
		{

			logsTable.setRow(i);
			userName = logsTable.getString("BNAME").trim();

			if(userName.length() == 0)
			{
				userName = "Unknown";
			}


			if(!monitorEGSAPUser && userName.equalsIgnoreCase(sapUser))
			{
				continue;
			}

			// get type
			typeKey = logsTable.getString("TYPE").trim();


			// RFC users are split by their RFC type
	     	if(typeKey.equals("32"))
	     	{
				connStr = logsTable.getString("RFC_TYPE").trim();

				typeKey = typeKey+"_"+connStr;
	     	}

			termID = logsTable.getString("TID");



			String client0 = logsTable.getString("MANDT").trim();
				if(client0.length() == 0)
					client0 = "-";

			client0 = "\""+client0+"\"";


			tcode = logsTable.getString("TCODE");
			durationStr = logsTable.getString("ZEIT");
 	    	
	      

        
	        String terminal = logsTable.getString("TERM");

	       
	  

		    if(terminal.trim().length() == 0)
				terminal = "-";

			thisTypeMeasTbl = (Hashtable)(ht_MeasTbl.get(typeKey));
			
			if(thisTypeMeasTbl == null)
			{
				thisTypeMeasTbl = (Hashtable)(defaultTypeMeasTbl.clone());

				// introduced for post processing
				ht_MeasTbl.put(typeKey, thisTypeMeasTbl);
			}

	
			int numExtModi = getIntFromTable(logsTable, "EXTMODI");


			incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_SESSIONS, numExtModi);

			int numIntModi = getIntFromTable(logsTable, "INTMODI");

		  	
			incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_INTERNAL, numIntModi);




	      	  
			// Adding 0 only seeds NUM_LOGGED_IN at 0 for this type and for all types, so the key
			// is present even when no user is counted.
			incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_LOGGED_IN, 0);

			boolean isActiveTime = false;
    			String tidClientUser = "\""+termID+"\""+fieldSep+client0+fieldSep+userName;

			// RFC rows are counted every time, so several RFC sessions with the same key each add
			// one; non-RFC rows count once per key.
			if(typeKey.startsWith("32"))	
			{
				// do nothing, just use tidClientUser
				loggedInUsersSet.add(tidClientUser);
				incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_LOGGED_IN, 1);
			} // RFC
			else	// i.e. default if not RFC
			{
				boolean isNewToSet = loggedInUsersSet.add(tidClientUser);
				if(isNewToSet)
				{
					printOut("Non RFC user "+tidClientUser+" found to be logged in for this type "+
					"for the first time this measure period");
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_LOGGED_IN, 1);
				}
				else
				{
					printOut("WARNING : Unforeseen case: Non RFC user key is not unique. Key is "
					+tidClientUser);
				}
			} // non RFC user

			// the following section is universal for all users (single, RFC, GUI)

		    	if(prevLoggedInUsersSet.size() > 0)
		 	{
				if(!prevLoggedInUsersSet.contains(tidClientUser))
				{
					// this is a new user. Note time of login, term id
					printOut("New user "+tidClientUser+" of type "
						+typeKey+" has logged in from terminal "
						+terminal+" at millisecond time "+logTime);
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_NEW_USERS, 1);
					
					// A newly seen user gets the current poll time as the login time, so durations
					// can be off by up to one polling interval. The log line above prints the
					// previous logTime.
					logTime = clientTstampMillisecs;
					typeLoginTimeTbl.put(tidClientUser, new Long(logTime));
					typeTermTbl.put(tidClientUser, terminal);
					typeTypeTbl.put(tidClientUser, typeKey);
				}
				else
				{
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_NEW_USERS, 0);
				} // new
				
			}

			else
			{
				// if this is the 1st time for THIS session 
				// note user logged in time
				
				printOut("DEBUG : First time : "+tidClientUser+"'s time has been recorded");
				
			
					String dataTimeStr = (String)logonDataHashtable.get(tidClientUser);
					if (dataTimeStr == null)
					{
						// it was not found in logon table
						printOut("non gui user "+tidClientUser+" logged in");
						// -1 marks the login time as unknown; the duration and login date of such
						// a user are left as "-" and count 0 towards duration.
						typeLoginTimeTbl.put(tidClientUser, new Long(-1));
					}
					else 
					{
						// gui user
						printOut("DEBUG : Got USR41 time "+dataTimeStr);
	           			logTime = timeStampToMillsecond(dataTimeStr);
						typeLoginTimeTbl.put(tidClientUser, new Long(logTime));
						printOut("DEBUG : logTime is "+logTime+" and converted is "+new Long(logTime).toString() );							
					}
					
					typeTermTbl.put(tidClientUser, terminal);
					typeTypeTbl.put(tidClientUser, typeKey);		

					
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_NEW_USERS, 0);
			} // the first time condition
			


			isActiveTime = isClassifiedActive(systemTimestamp, durationStr, cutoffMins);
			String isActiveStr = isActiveTime?"Yes":"No";

			if(isActiveTime)
			{
				incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_ACTIVE, 1);
			} // isActive
			else
			{
				incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_ACTIVE, 0);
			}
	
						
			// Every user in this row loop had its time stored in this run or in an earlier one; if
			// it is ever missing, unboxing tmpLong below throws.
			Long tmpLong = (Long)typeLoginTimeTbl.get(tidClientUser);
			if(tmpLong == null)
			{
				printOut("DEEP_DEBUG: unexpectedly, login time is null!!");
				printOut("DEEP_DEBUG: tidClientUser = "+tidClientUser);
				
				printOut("DEEP_DEBUG: typeLoginTimeTbl = "+typeLoginTimeTbl.toString());
				printOut("DEEP_DEBUG: prevLoggedInUsersSet = "+prevLoggedInUsersSet.toString());
				printOut("DEEP_DEBUG: loggedInUsersSet = "+loggedInUsersSet.toString());
			}

			long lDur = -2;
			long actualLogTime = -2;
    			String dateStr = null;
			// a negative login time means it is unknown; duration and login date stay unset
			if(tmpLong >= 0)
			{
				actualLogTime = tmpLong.longValue();
				// Whole minutes logged in, rounded down: for example 185000 ms gives 3.
				lDur = (clientTstampMillisecs - actualLogTime)/60000; // minutes logged in
	    			dateStr = eGSDF.format(new Date(actualLogTime));
			}

			int statType = getIntFromTable(logsTable, "STAT");
			
			if(showLoggedInDD )
			{
				ArrayList lostList = new ArrayList();
	   			lostList.add(termID);
	   			lostList.add(client0);
	   			lostList.add(userName);
	   			lostList.add(tcode);
	   			// ZEIT is read as HHMMSS; for example "093015" is shown as "09:30:15". A value
	   			// shorter than four characters makes substring throw.
	   			String sysTimeStr = durationStr.substring(0,2)+":"+durationStr.substring(2,4)
	   					+":"+durationStr.substring(4);
	   			lostList.add(sysTimeStr);
	   			lostList.add(getStatMapping(statType));

	   			if(dateStr != null)
	   				lostList.add(dateStr);
	   			else
	   				lostList.add("-");
	   			if(lDur > -1)
	   				lostList.add(Long.toString(lDur));
	   			else
						lostList.add("-");

				lostList.add(terminal);
				// Holds null for an RFC type key that typeTable does not list.
				lostList.add((String)typeTable.get(typeKey));
				lostList.add(isActiveStr);
				loggedInDDList.add(lostList);				
			}

		}   // row				


		String prevLogType = null;
		String prevTerm = null;

		// Any key that was in the previous run but is not in this one counts as a logout for the
		// type recorded when that user was first seen.
		if(prevLoggedInUsersSet.size() > 0)
		{

			Iterator iter = prevLoggedInUsersSet.iterator();
			while(iter.hasNext())
			{
				String tidClientUser = (String)iter.next();
				Long tmpLong = (Long)(typeLoginTimeTbl.get(tidClientUser));
				prevTerm = (String)typeTermTbl.get(tidClientUser);
				prevLogType = (String)typeTypeTbl.get(tidClientUser);

				if(prevLogType == null)
				{
					printOut("DEEP_DEBUG: ERROR : typekey found to be null for tidClientUser = "+tidClientUser);
					printOut("DEEP_DEBUG: typeLoginTimeTbl = "+typeLoginTimeTbl.toString());
					printOut("DEEP_DEBUG: typeTermTbl = "+typeTermTbl.toString());
					printOut("DEEP_DEBUG: typeTypeTbl = "+typeTypeTbl.toString());
				}

				thisTypeMeasTbl = (Hashtable)(ht_MeasTbl.get(prevLogType));
			
				if(thisTypeMeasTbl == null)
				{
					thisTypeMeasTbl = (Hashtable)(defaultTypeMeasTbl.clone());

					// introduced for post processing
					ht_MeasTbl.put(prevLogType, thisTypeMeasTbl);
				}
				
				// An empty current set, for example an empty user list, is never counted as
				// everyone logging out.
				if(loggedInUsersSet.size() > 0 && !loggedInUsersSet.contains(tidClientUser))
				{
					// the user has logged off since the previous run
					printOut("DEBUG : logout trace : detected that user "+tidClientUser+
						" of type "+prevLogType+" logged in at "+
						tmpLong+" from terminal "+prevTerm+" has logged out");
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_LOGOUTS, 1);
			
					ArrayList logOutList = null;
			
					if(tmpLong >= 0)
					{
						long actualLogTime = tmpLong.longValue();
						Date lgnDt = new Date(actualLogTime);
						printOut("lgnDt = "+lgnDt);
						loginTimeStampStr = eGSDF.format(lgnDt);
						printOut("loginTimeStampStr = "+loginTimeStampStr);
						long lDur = (clientTstampMillisecs - actualLogTime)/60000;
							printOut("DEBUG : logout trace : user "+tidClientUser+
								" logged in at "+loginTimeStampStr+
								" and stayed online for "+lDur+
								" minutes at terminal "+prevTerm);
	
						// AVG_DURATION holds the total of the logout durations until post
						// processing 2 divides it by NUM_LOGOUTS.
						incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, AVG_DURATION, lDur);
		
						logOutList = new ArrayList();
						logOutList.add(loginTimeStampStr);
						logOutList.add(new Long(lDur));	// num minutes
						logOutList.add(prevTerm);
						logOutList.add((String)typeTable.get(prevLogType));
					}
					else
					{
						// the login time of this user is unknown, so the
						// duration is marked invalid
						printOut("DEBUG : logout trace : user "+tidClientUser+
						" logged out from terminal "+prevTerm);
						logOutList = new ArrayList();
						logOutList.add("-");
						// -5 in the logout row marks a duration that cannot be worked out.
						logOutList.add(new Long(-5));
						logOutList.add(prevTerm);
						logOutList.add((String)typeTable.get(prevLogType));

						incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, AVG_DURATION, 0);

					}

					ht_DDLogouts.put(tidClientUser, logOutList);

					// Removing the entries keeps these three tables to users who are still logged
					// in; a user who logs in again is treated as new.
					typeLoginTimeTbl.remove(tidClientUser);
					typeTermTbl.remove(tidClientUser);
					typeTypeTbl.remove(tidClientUser);

				}
				else
				{
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, NUM_LOGOUTS, 0);
					incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, AVG_DURATION, 0);
				} // !contains

			} // for user
		} // prepreviousSET

		printOut("DEEP_DEBUG : After post processing 1 : ht_MeasTbl = "+ht_MeasTbl.toString());

		// The current set becomes the reference for the next run; freeTest then gives
		// loggedInUsersSet a new set so the two are not shared.
		prevLoggedInUsersSet = loggedInUsersSet;

		// ######################### POST PROCESSING 2 : calculate active users and avg duration

		Enumeration keys = typeTable.keys();
		double numAct = 0;
		double numLoggedIn = 0;
		double activeUserPc = 0;
		double totalLogged = 0;
		double avgDur = 0;

		Double allActiveDbl = null;
		Double allLoggedInDbl = null;
		double numLoggedOut = 0;

		Double thisType = null;

		// for each type, we have ALREADY SAVED num sessions, logged in, users, num logged out,
		// total duration(hidden), number of logouts
		// we will now first calculate active percentage and average duration, and 
		// save back to both MeasTbl and allMeasTbl
		while(keys.hasMoreElements())
		{
			String typeKey1 = (String)keys.nextElement();
			printOut("-----------------------------------------------------------------");
			printOut("Post processing part 2 for type "+typeKey1);

			thisTypeMeasTbl = (Hashtable)(ht_MeasTbl.get(typeKey1));

			if(thisTypeMeasTbl == null)
			{
				printOut("Possbily no measures for type "+typeKey1+
					". continuing with next...");
				// This clone is not stored back, so work done on it is thrown away.
				thisTypeMeasTbl = (Hashtable)(defaultTypeMeasTbl.clone());
			}


			// unsuccesful logins
			thisTypeMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));
			
			numLoggedIn = ((Double)(thisTypeMeasTbl.get(NUM_LOGGED_IN))).doubleValue();
			
			allActiveDbl = ((Double)(thisTypeMeasTbl.get(NUM_ACTIVE)));
			
			if(allActiveDbl == null)
				numAct = 0;
			else
				numAct = allActiveDbl.doubleValue();

			printOut("Number of logged in users "+numLoggedIn+
				" and number of active users "+numAct);

			if(numLoggedIn == 0)
				activeUserPc = 0;
			else
				activeUserPc = numAct/numLoggedIn*100.0;
		
			printOut("Active percentage users for type "+typeKey1+
				" is "+activeUserPc);
			// This adds the type's percentage to the all-types entry, which is overwritten after
			// the loop.
			incrementTableByDblVal(thisTypeMeasTbl, allTypesMeasTbl, ACTIVE_PCT, activeUserPc);

			// -5 stays as the average when the type had no logouts.
			avgDur = -5;

			thisType = ((Double)(thisTypeMeasTbl.get(NUM_LOGOUTS)));

			if(thisType == null)
			{
				printOut("Null logged out users for type "+typeKey1);
			}
			else if(thisType.doubleValue()<=0)
			{
				printOut("NO logged out users for type "+typeKey1);
			}
			else 
			{
				numLoggedOut = thisType.doubleValue();
				thisType = (((Double)(thisTypeMeasTbl.get(AVG_DURATION)))); // actually total duration
				// For example a total of 90 minutes over 3 logouts gives 30.
				avgDur = thisType.doubleValue()/numLoggedOut;
			}

			printOut("For type "+typeKey1+", num logged out is "+numLoggedOut+
				", total duration = "+thisType+" and avg duration = "+avgDur);

			thisTypeMeasTbl.put(AVG_DURATION, new Double(avgDur));
			printOut("----------------------------------------------------");
		}




		// ###############  all types

		allActiveDbl = ((Double)(allTypesMeasTbl.get(NUM_ACTIVE)));
		allLoggedInDbl = ((Double)(allTypesMeasTbl.get(NUM_LOGGED_IN)));
		Double totActPct;
		
		if(allActiveDbl == null || allLoggedInDbl == null)	
			totActPct = new Double(0);
		else
		{
			numAct = allActiveDbl.doubleValue();
			totalLogged = allLoggedInDbl.doubleValue();
			printOut("Num logged in "+totalLogged+" and num Active = "+numAct);
			// The all-types percentage is active over logged in, counted across all types, and is
			// 0 when nobody is active.
			if(numAct>0)
					totActPct = new Double(numAct/totalLogged*100.0);
			else
				totActPct = new Double(0);
		}
		allTypesMeasTbl.put(ACTIVE_PCT, totActPct);
		// The all-types average duration and unsuccessful logins are always reported as -5, not
		// measured.
		allTypesMeasTbl.put(AVG_DURATION, new Double(-5));
		allTypesMeasTbl.put(NUM_UNSUCCESSFUL, new Double(-5));
		

		printOut("Final all types Meas Tbl is "+allTypesMeasTbl);

		printOut("===========================================================");

		releaseClient(client);


		return true;
		}
		catch(RuntimeException e)
		{
			releaseClient(client);
			throw e;
		}
	}




	// adds val to the measure key in htIn and in cumHt (the totals across all types).
	// a missing key is initialised with val; a non-positive val leaves an
	// existing entry unchanged
	void incrementTableByDblVal(Hashtable htIn, Hashtable cumHt, String key, double val)
	{
		// htIn and cumHt are updated the same way, so the per-type tables and the all-types table
		// keep the same set of keys.
		Double tmpDouble = (Double)(htIn.get(key));
		if(tmpDouble == null)
			htIn.put(key, new Double(val));
		else if (val >0)
			htIn.put(key, new Double(tmpDouble.doubleValue()+val));
		
		// now do the global stuff
		Double cumMeas = (Double)(cumHt.get(key));

		if(cumMeas == null)
			cumHt.put(key, new Double(val));
		else if (val>0)
			cumHt.put(key, new Double(cumMeas.doubleValue()+val));
	}



      public void computeMeasures(Hashtable props)
      {

		// A new table every run means a failed run reports no measures rather than old ones.
		jCo2MeasureHashtable = new Hashtable();
		if(populateUserInfo())
		{
			Enumeration enumer = typeTable.keys();
			Hashtable thisTypeMeasTbl = null;
			ArrayList dblList;
	

			String key = null;

			while(enumer.hasMoreElements())
			{
				key = (String)enumer.nextElement();
				thisTypeMeasTbl = (Hashtable)(ht_MeasTbl.get(key));
				if(thisTypeMeasTbl == null)
				{
					printOut("No data for typeKey "+key+" descriptor "+(String)typeTable.get(key)+
						". Adding defaults");
					// Every type without data shares the same static defaultMeas list. Its last
					// entry is -5, while a type with data but no logouts also reports -5.
					jCo2MeasureHashtable.put((String)typeTable.get(key), defaultMeas);
					continue;
				}

				printOut("Data for typeKey "+key+" descriptor "+(String)typeTable.get(key));
				System.out.println();

				dblList = getOrderedMeasures(thisTypeMeasTbl);
				jCo2MeasureHashtable.put((String)typeTable.get(key), dblList);
			} // loop over type keys


			// for overall
			dblList = getOrderedMeasures(allTypesMeasTbl);

			// The "ALL" entry is reported after the per-type entries and in the same measure
			// order.
			jCo2MeasureHashtable.put("ALL", dblList);
		}

		printOut("===========================================================");

	} // compute method


	protected Hashtable getMeasureHashtable()
	{
		return jCo2MeasureHashtable;
	}



	public ArrayList getOrderedMeasures(Hashtable htIn)
	{
		// cannot put null in a hash table; ARRAY LIST
		ArrayList dblList = new ArrayList();
		Double tmpDouble = null;
		String measName = null;
		int startInd = 0;


		printOut("Measures : ");

		// The list order follows measNames, and a missing measure is given as NaDbl because a
		// Hashtable cannot hold null.
		for(int i=startInd;i<measNames.size();i++)
		{
			measName = (String)measNames.get(i);
			tmpDouble = (Double)(htIn.get(measName));			
			if(tmpDouble == null)
			{
				printOut("DEBUG : Null value found for measure "+measName);
				dblList.add(NaDbl);
			}
			else
			{
				dblList.add(tmpDouble);
			}

			printOut(measName+" = "+tmpDouble);
		}
		printOut("/////////////////////////////////////////////");

		return dblList;

	} // getOrdered measures



	// returns the type key whose descriptor matches descriptorIn (ignoring case), or null
	public String getTypeKeyForDescriptor(String descriptorIn)
	{
		Set entrySet = null;
		Map.Entry mapEntry = null;
		Iterator iter = null;

		entrySet = typeTable.entrySet();
		iter = entrySet.iterator();

		while(iter.hasNext())
		{
			mapEntry = (Map.Entry)iter.next();
			// typeTable values must stay unique, ignoring case, or this returns whichever matching
			// key the Hashtable yields first.
			if (((String)mapEntry.getValue()).equalsIgnoreCase(descriptorIn))
				return (String)mapEntry.getKey();
		}

			return null;
	} // getTypeKeyForDescriptor



	public String getStatMapping(int statType)
	{
		// A STAT of 2 is shown as "connected"; every other value is shown as "pooled".
		if (statType == 2)
			return "connected";
		else
			return "pooled";
	}



  	/**
  	 * Resets the per-run tables but keeps prevLoggedInUsersSet and the login-time tables, so
  	 * logout and new-user tracking carries over to the next run.
  	 */
  	public void freeTest()  //For Clearing the dynamic tables
	{    		
	
		ht_DDLogouts = new Hashtable();
		loggedInDDList = new ArrayList();  
		loggedInUsersSet = new HashSet();
	}




	public static void main(String[] args)
	{


		for(int i = 0; i< args.length ;i++)
		{
			// The value after -password is decrypted in place before the constructor reads it; a
			// trailing -password with no value throws.
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}

		AsAbapUsrLgnJco2Test testInst = new AsAbapUsrLgnJco2Test(args);


		// Three runs five seconds apart, so new users and logouts show up from the second run on.
		for(int i =1;i<4;i++)
		{
			testInst.printOut(" /////////// RUN NUMBER "+i+" ///////////////");

			try
				{
					testInst.computeMeasures(null);
					testInst.printOut("Measures : ");
		    		testInst.printOut(testInst.getMeasureHashtable()+"");

		    		testInst.printOut("DD tables : ");
		    		testInst.printOut("Logouts DD : ");
		    		testInst.printOut(testInst.ht_DDLogouts.toString());

		    		testInst.printOut("logged in DD : ");
		    		testInst.printOut(testInst.loggedInDDList.toString());

		    		testInst.printOut("** -------------------------------------- ** ");
		    		Thread.sleep(5000);


                  	testInst.freeTest();// calling the freetest functionality    
		    		
				}
				catch(Exception e)
				{
					e.printStackTrace();
					testInst.printOut(e.toString());
				}

		}
	} // main

}
