/*
 * Reports the clients of a process scheduler domain by running the helper script with the
 * printclient subcommand and grouping its rows by the third column of each six-column row. For
 * each group, computeMeasures adds a detail measure holding the row count and the averages of the
 * three slash-separated values in the last column. It then adds a Summary measure with the total
 * row count. The formatted rows go into the public ddHash under the same key; PepPrsClientTest_DD
 * reads them from there to build detailed-diagnosis lines, and freeTest replaces that table.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Test that reports the clients of a PeopleSoft process scheduler domain,
 * grouped per client key, with detailed diagnosis lines.
 */

class PepPrsClientTest extends GenericTest  {

	  /* Test specific parameters */

	    private String	psAdmin_home	        = "";
	    private String	domain		        =  "";
	    private String	cmd		        =  "";
	    private String	exeCmc		        = "";


        private String debugFlag = "";

	   	/**
	   	 * Shared by all instances and set from EgTesterInfo on first construction; the check is
	   	 * repeated inside the lock so that concurrent constructors assign it only once.
	   	 */
	   	private static String fieldSep  = new String("");
    	private String ddLine = "";
		private static String lock = new String("x");
   		/**
   		 * Maps each client key to its formatted rows. computeMeasures adds to it without clearing
   		 * it, so rows build up until freeTest swaps in a new table.
   		 */
   		public Hashtable ddHash = new Hashtable();

    private String	sys_OS			        =  "";
    private String	envp[]					= null;
	private boolean debug = false;


/**
 * PepPrsClientTest constructor.
 * @param args the test activation string
 */
    public PepPrsClientTest(String[] args) {
	            super(args);

  		// Four values per measure: the row count and three averages.
  		setMeasureCount(4);

        isDynamicInfoTest = true;

        psAdmin_home  = getValueForParam("psAdmin_home");
       	domain  =  getValueForParam("domain");;

		debugFlag = getValueForParam("debug");

        envp = new String[2];

        /* Check for invalid parameters */
        if (psAdmin_home == null || psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none"))  {psAdmin_home = ""; }
	if (domain == null || domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none"))  {domain = ""; }

	if (debugFlag == null)
			debug = false;
		else if ((debugFlag != null) &&( (debugFlag.equalsIgnoreCase("true")) || debugFlag.equalsIgnoreCase("yes")) )
			debug = true;
		else
			debug= false;

	   if (fieldSep.length() == 0 ) {
			synchronized (lock) {
				if (fieldSep.length() == 0 )
					fieldSep =  new EgTesterInfo("agent").getDDSeparator1();
			}
		}

 	    cmd	        =  "printclient";

	    sys_OS  = System.getProperty( "os.name" ).toUpperCase();

		if (sys_OS.trim().startsWith("WIN")) {

	 		(psAdmin_home).replace('/','\\');

		// For Windows
    			exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\PeopleProcessScheduler.bat " + psAdmin_home + " " + domain +" " +cmd;
		    }
	else {

		 	(psAdmin_home).replace('\\','/');

		// For Unix/Solaris
		envp[0] = "PATH="+EgInstallInfo.getInstallDir()+"/bin";
		envp[1] = "LD_LIBRARY_PATH=/usr/lib";

	    	exeCmc = EgInstallInfo.getInstallDir()+"/bin/PeopleProcessScheduler.sh " + psAdmin_home + " " + domain +" " +cmd;
		}
	 }


	public void computeMeasures(Hashtable hashTab){

		int	headercount = 0;
        ArrayList measureList		= new ArrayList();

		// Per-call sums of the three page values for each client key, each stored as a list of
		// three Doubles.
		Hashtable pidSumHash	= new Hashtable();
		ArrayList execOutList = null;
		EgUtilities utilities = EgUtilities.createInstance();

		if (sys_OS.trim().startsWith("WIN")) {
    		 execOutList	= utilities.getExecOutputLines(exeCmc);
		}
		else {
    		 execOutList	= utilities.getExecOutputLinesForUnix(exeCmc,envp);
		}

		// Returns without measures or a log entry when the command yields nothing; only a console
		// message is printed.
		if (execOutList == null || execOutList.size() == 0)
   		{	System.out.println("PepPrsClientTest Error in executing the command ..."+exeCmc);
          	return;
  		}


		ArrayList mainList = (ArrayList) execOutList.get(0);
		if (mainList == null || mainList.size() == 0  ) {
			logToErrorFile("Error:","PepPrsClientTest.computeMeasures","output is null:"+targetHost+" reportingName:"+reportingName);
			return;
		}

		// Skip the header up to and including the dashed separator line
		for (int i=0;i<mainList.size(); i++) {

	     	String line =  (String)mainList.get(i);
		// If no line starts with dashes, headercount ends equal to the list size and no rows are
		// parsed.
		headercount++;
	     	if (line.startsWith("---------"))  break;
		}


		String 	FileNum = "";
		String WorkDate = "";
		String WorkTime = "";
		int elapsedsecs = 0;
		String JobStatus = "";
		String Pages = "";
		String Connect = "";
		// One try covers both parsing and reporting. An exception at any row stops all later rows
		// and measures, though detail measures already added stay added.
		try {

			for (int i= headercount;i<mainList.size(); i++)
	    	{
    	   		String line = (String)mainList.get(i);
	  			if (line == null || line.trim().length() == 0) {continue;}

				// Lines holding just the > prompt are skipped.
				if (line == null ||line.trim().equals(">")) { continue; }

	  			if (line == null || line.trim().length() <= 0) {continue;}

 	     		// Splits on spaces, so runs of spaces collapse; any row with other than six tokens
 	     		// is ignored.
 	     		StringTokenizer stk = new StringTokenizer(line," ");

		 		int countToken = stk.countTokens();
		 		// Reset for each row so values from a skipped row never carry into the next.
		 		FileNum = ""; WorkDate = ""; WorkTime = "";
				elapsedsecs = 0; JobStatus = "";Pages = "";
				Connect = "";


    	 		// Token order: file number, date, client key, time, status, pages.
    	 		if (countToken==6)
    		   	{
        			FileNum = stk.nextToken();
        			WorkDate = stk.nextToken();
        			Connect = stk.nextToken();
        			WorkTime = stk.nextToken();
					JobStatus = stk.nextToken();
					Pages = stk.nextToken();

					if (Connect==null || (Connect.trim().length() <= 0)) continue;
						else {
						  	StringTokenizer stktime = new StringTokenizer(WorkTime,":");
	 						int stktimecnt = stktime.countTokens();

	 						// Only a three-part time counts; for example, 2:15:07 gives 2 * 60 +
	 						// 15 = 135, with the third part ignored. Other shapes, or non-numeric
	 						// parts, give 0.
	 						if (stktimecnt==3) {
			 					String strMin = stktime.nextToken();
				   					String strSec = stktime.nextToken();
			 						int minsecs = 0;

				   					try {
			  							minsecs = Integer.parseInt(strMin) * 60;    //convert min to seconds
						   				elapsedsecs = minsecs + Integer.parseInt(strSec) ;
			 						} catch (Exception dume) {
							  				elapsedsecs = 0;
			 						}
							} else {
								elapsedsecs = 0;
							}

							// Pages needs three slash-separated parts; with fewer, nextToken
							// throws NoSuchElementException and the catch below ends the call.
							StringTokenizer stkpage = new StringTokenizer(Pages,"/");

							String pg1 = stkpage.nextToken();
							String pg2 = stkpage.nextToken();
							String pg3 = stkpage.nextToken();

			 				// Non-numeric parts or none count as 0 in the sums, while the raw text
			 				// goes into the DD line.
			 				double dbpg1 =  getDoubleValue(pg1);
			 				double dbpg2 =  getDoubleValue(pg2);
			 				double dbpg3 =  getDoubleValue(pg3);

		 					//Build DD String
							ddLine = FileNum + fieldSep + WorkDate + fieldSep + elapsedsecs + fieldSep + JobStatus
									+ fieldSep + pg1 + fieldSep + pg2 + fieldSep + pg3;

			// Collect the DD lines per client key
    	   			ArrayList previousconSumList = (ArrayList) ddHash.get(Connect);

		   			// A new key starts a one-row list; an existing list is appended to in place,
		   			// so the put below matters only for new keys.
		   			if (previousconSumList == null)
		   			{
		      			previousconSumList =  new ArrayList();

      					previousconSumList.add(ddLine);
		   			}
		   			else
		   			{
      					previousconSumList.add(ddLine);
		   			}
		   			ddHash.put(Connect,previousconSumList);

		   			// Sum up the three page values per client key

    	   			ArrayList datasumList = (ArrayList) pidSumHash.get(Connect);

		   			// The first row for a key stores its three values and later rows add to them;
		   			// for example, pg1 values of 4 and then 6 give a sum of 10.
		   			if (datasumList == null)
		   			{   datasumList  =  new ArrayList();
		       			datasumList.add(new Double(dbpg1));
		       			datasumList.add(new Double(dbpg2));
		       			datasumList.add(new Double(dbpg3));
		   			}
		   			else
		   			{
		       			double dbpg1val =  ((Double)datasumList.get(0)).doubleValue();
		       			double dbpg2val =  ((Double)datasumList.get(1)).doubleValue();
		       			double dbpg3val =  ((Double)datasumList.get(2)).doubleValue();

		       			dbpg1val += dbpg1;
		       			dbpg2val += dbpg2;
		       			dbpg3val += dbpg3;

		       			datasumList.set(0,new Double(dbpg1val));
		       			datasumList.set(1,new Double(dbpg2val));
		       			datasumList.set(2,new Double(dbpg3val));
		   			}
		   			pidSumHash.put(Connect,datasumList);
                	}
	 }
	}
    	// Iterates ddHash rather than pidSumHash, so the row count for a key is the size of its
    	// accumulated ddHash list.
    	Enumeration enumkeys = ddHash.keys();
    	int totalcount = 0;
    	while(enumkeys.hasMoreElements()) {

        		String key =  (String)enumkeys.nextElement();
        		ArrayList myDDList = (ArrayList) ddHash.get(key);

        		if (myDDList == null )
					continue;

        		int dbpidcnt = myDDList.size();
        		totalcount +=  dbpidcnt;
        		// Calculating averages

        		ArrayList dataavgList = (ArrayList) pidSumHash.get(key);

        		double pg1val =  ((Double)dataavgList.get(0)).doubleValue();
        		double pg2val =  ((Double)dataavgList.get(1)).doubleValue();
        		double pg3val =  ((Double)dataavgList.get(2)).doubleValue();

        		// Averages the sums over that count; for example, a sum of 10 over 2 rows gives 5.
        		// The guard avoids dividing by a zero count.
        		if (dbpidcnt >0)
        		{
        			pg1val = pg1val/dbpidcnt;
        			pg2val = pg2val/dbpidcnt;
        			pg3val = pg3val/dbpidcnt;
        		}

            	ArrayList measureListdetail = new ArrayList();
            	measureListdetail.add(new Double(dbpidcnt));
       			measureListdetail.add(new Double(pg1val));
       			measureListdetail.add(new Double(pg2val));
       			measureListdetail.add(new Double(pg3val));


              	addNewMeasure(key,measureListdetail);

		}// End of detail record

    			// Summary carries the total row count across all keys; its other three values are
    			// a fixed -5.
    			ArrayList measureListSum = new ArrayList();
    			measureListSum.add(new Double(totalcount));
    			measureListSum.add(new Double(-5));
                measureListSum.add(new Double(-5));
                measureListSum.add(new Double(-5));


				addNewMeasure("Summary",measureListSum);

	    	} catch (Exception nse) {
                	nse.printStackTrace();
                	logToErrorFile("Error:","PepPrsClientTest.computeMeasures","error occured:"+targetHost+" reportingName:"+reportingName+" errormsg:"+nse.toString());

                }


	return;

        }



	/**
	 * Replaces ddHash so the next computeMeasures starts from an empty table; PepPrsClientTest_DD
	 * reads whichever table the field holds at that time.
	 */
	public void freeTest() {
		ddHash = new Hashtable();
	}

	/**
	 * Returns 0 for null, empty, none in any case, or text that Double.parseDouble rejects, so a
	 * bad page part never aborts the sums.
	 */
	private double getDoubleValue(String strInValue)
	{
		double nActualValue = 0;

		if (strInValue != null && strInValue.length() != 0
				&& strInValue.equalsIgnoreCase("none") == false) {
			try {
				nActualValue = Double.parseDouble(strInValue);
			} catch (Exception nex) {
				nActualValue = 0; //default value.
			}

		} else
			nActualValue = 0;

		return nActualValue;

	}



/**
* @param args java.lang.String[]
*/
public static void main(String[] args) {

        PepPrsClientTest javaTest=	new 	PepPrsClientTest(args);

		try{


			// Standalone loop: recomputes every 1000 ms until Thread.sleep is interrupted.
			while(true)
			{ javaTest.computeMeasures(new Hashtable());
			   Thread.sleep(1000);
			}

        }catch(Exception e) { e.printStackTrace();  }
    }
}
