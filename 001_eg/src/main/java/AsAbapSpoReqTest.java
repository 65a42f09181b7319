import com.eg.EgLangInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Monitor test over the TSP01 spool request table: reports created-request counts and
 * error/problem counts, with per-period rates, and keeps detail lines for newly seen error rows.
 */
public class AsAbapSpoReqTest extends AsAbapTblBase
{

	String sysnr;
	String user;
	String pass;
	String thisServer=null;
	String lastCreationTimeStamp=null;

	public ArrayList spoReqErrorDDArrayList = new ArrayList();
	public ArrayList outReqProblemsDDArrayList = new ArrayList();
	public ArrayList outReqErrsDDArrayList = new ArrayList();

	/**
	 * Formats in the JVM default zone; not suited to RQCRETIME values, which are stored in
	 * UTC. Shared across instances;
	 * SimpleDateFormat is not thread safe.
	 */
	private static final SimpleDateFormat dtFrmt =
			new SimpleDateFormat("yyyyMMddHHmmss");
	// this one for UTC
	private static final SimpleDateFormat utcDtFrmt =
			new SimpleDateFormat("yyyyMMddHHmmss");
	static
	{
		// The same pattern in UTC, so the window bounds match the UTC RQCRETIME values stored in
		// TSP01.
		utcDtFrmt.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Empty until the first constructor loads the separator; the empty length is the "not yet
	 * loaded" marker.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	//RQIDENTs of the error rows of TSP01 found in the previous measure
	ArrayList prevSpoolReqErrsList = new ArrayList();

	ArrayList prevOutputReqProblemsList = new ArrayList();

	ArrayList prevOutputReqErrsList = new ArrayList();

	//true once a previous error measure has been taken
	private boolean errListsLoaded = false;


	/**
	 * The order of these names must match the order of values built by getSpoolRequestCreatedInfo
	 * followed by getSpoolRequestErrorInfo: 2 + 9 = 11 measures.
	 */
	public static final ArrayList debugMeasureNames = new ArrayList();
	static
	{
		debugMeasureNames.add("New spool requests");
		debugMeasureNames.add("Spool request rate");
		debugMeasureNames.add("spool request errors");
		debugMeasureNames.add("Spool request error rate");
		debugMeasureNames.add("output request printing problems");
		debugMeasureNames.add("rate of output requests with printing problems");
		debugMeasureNames.add("output request errors");
		debugMeasureNames.add("rate of output requests with printing errors");
		debugMeasureNames.add("New spool errors");
		debugMeasureNames.add("New output problems");
		debugMeasureNames.add("New output errors");
	};


	/**
	 * Entries are joined as given into one where clause, so the trailing " OR " on all but the
	 * last entry is required; a row matches if any of the three conditions holds.
	 */
	public static final ArrayList errWhereList = new ArrayList();

	static
	{
		errWhereList.add("RQERROR = 'X' OR ");

		errWhereList.add("RQPJSERR > 0 OR ");   //output requests in PROBLEM status

		errWhereList.add("RQPJHERR > 0");   //output requests in ERROR status

		// The spool errors are measured by the rqerror flag = X.
		//The output errors are measured by number of rows with field rqpjherr > 0.
	}

	/**
	 * Column order here defines the row layout returned by getTblData; the index constants below
	 * must stay aligned with it.
	 */
	public static final ArrayList fieldNamesList = new ArrayList();

	static
	{
		fieldNamesList.add("RQIDENT");
		fieldNamesList.add("RQPAPER");
		fieldNamesList.add("RQPJREQ");
		fieldNamesList.add("RQPJDONE");
		fieldNamesList.add("RQDEST");
		fieldNamesList.add("RQPJSERR");
		fieldNamesList.add("RQPJHERR");
		fieldNamesList.add("RQTITLE");
		fieldNamesList.add("RQRECEIVER");
		fieldNamesList.add("RQDIVISION");
		fieldNamesList.add("RQARCHSTAT");
		fieldNamesList.add("RQMODTIME");
		fieldNamesList.add("RQERROR");
		fieldNamesList.add("RQCRETIME");

	};

	public static final int RQIDENT = 0;
	public static final int RQPAPER = 1;
	public static final int RQPJREQ = 2;
	public static final int RQPJDONE = 3;
	public static final int RQDEST = 4;
	public static final int RQPJSERR = 5;
	public static final int RQPJHERR = 6;
	public static final int RQTITLE = 7;
	public static final int RQRECEIVER = 8;
	public static final int RQDIVISION = 9;
	public static final int RQARCHSTAT = 10;
	public static final int RQMODTIME = 11;
	public static final int RQERROR = 12;
	public static final int RQCRETIME = 13;

	/**
	 * Measure count comes from debugMeasureNames, so adding a measure means adding its name there
	 * too.
	 */
	public AsAbapSpoReqTest(String[] args)
	{
		super(args);
		setMeasureCount(debugMeasureNames.size());
		// Double-checked loading of the shared separator, so it is fetched once for all instances.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
				{
					fieldSep = (new EgTesterInfo("agent")).
							getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Joins fieldNamesList with commas, e.g. "RQIDENT,RQPAPER,...,RQCRETIME"; needs at least one
	 * field or get(0) fails.
	 */
	private String getFldCSV()
	{
		StringBuffer ret = new StringBuffer();

		int i = 0;
		for(; i < fieldNamesList.size() - 1; i++)
		{
			ret.append((String)(fieldNamesList.get(i))).append(",");
		}
		ret.append((String)(fieldNamesList.get(i)));
		printOut("DEEP DEBUG : fields CSV is " + ret.toString() );
		return ret.toString();
	}

	/**
	 * Counts spool requests created in the window from the previous call's end to now, returning
	 * [count, count/measurePeriod*100].
	 */
	ArrayList getSpoolRequestCreatedInfo()
	{
		ArrayList measures = new ArrayList();

		int timedSpoolErrs = 0;
		double spoolsRequestRate = 0;

		//spool request table
		String timedSpoolTable = "TSP01";

		//current timestamp
		String currentRequestTime = null;

		//on the first run, start one measure period before now
		if(lastCreationTimeStamp == null)
		{
			// First call uses one measurePeriod before now as the lower bound, so the first window
			// is not unbounded.
			lastCreationTimeStamp = this.requestCreatedTimeStamp();
			System.out.println("lastCreationTimeStamp  value is  :" +
					lastCreationTimeStamp);
		}

		//only the spool requests created between the last and the current
		//UTC time stamp are counted

		currentRequestTime = this.currentUTCTimeStampString();
		System.out.println
		("currentRequestTime   value is  :" + currentRequestTime);

		//create whereclause
		String whereClause1 = ("RQCRETIME > '" +
				lastCreationTimeStamp + "'  ");
		// Both bounds are strict, so a request created exactly on a boundary second is counted in
		// neither window.
		String whereClause2 = (" AND RQCRETIME < '" + currentRequestTime + "'  ");
		//remember the current time stamp for reuse
		lastCreationTimeStamp = currentRequestTime;
		ArrayList whereArrayList = new ArrayList();
		whereArrayList.add(whereClause1);
		whereArrayList.add(whereClause2);

		printOut("DEBUG : Whereclause is " + whereArrayList.toString());
		ArrayList timedTblDataArrayList=getTblData(timedSpoolTable,
				getFldCSV(), whereArrayList);
		printOut("DEEP DEBUG: timed Table data is ");
		printOut(timedTblDataArrayList.toString() );
		ArrayList singleRowArrayList = null;

		printOut( "DEBUG : Got " +
				timedTblDataArrayList.size() +
				" rows of table data");

		timedSpoolErrs = timedTblDataArrayList.size();
		printOut( " DEBUG  : totalSpoolRequestErrs  :" +timedSpoolErrs);

		if(timedSpoolErrs > 0)
		{
			// Rate is count per measurePeriod scaled by 100 and rounded to 3 places, e.g. 3 rows
			// over 300 gives 1.0.
			spoolsRequestRate = (double)timedSpoolErrs/(double)measurePeriod;
			spoolsRequestRate = (spoolsRequestRate)*100;
			spoolsRequestRate = roundDouble(spoolsRequestRate, 3);
		}
		printOut(" DEBUG  : spoolsRequestRate  :" + spoolsRequestRate);

		measures.add(new Double(timedSpoolErrs));
		measures.add(new Double(spoolsRequestRate));
		return measures;
	}


	/**
	 * Scans all current error rows of TSP01 and returns 9 values: spool error rows and rate,
	 * output problem prints and rate, output error prints and rate, then the three counts of
	 * entries not seen last call. Rates use only those newly seen counts.
	 */
	ArrayList getSpoolRequestErrorInfo()
	{

		ArrayList measures = new ArrayList();

		int itr = 0;
		int totalSpoolErrsDelta = 0;

		int totalOutPut = 0;
		int totalOutPutDelta = 0;
		int totalOutPutErrs = 0;
		int totalOutPutErrsDelta = 0;

		double spoolsErrRate = 0;
		double outputProbsRate = 0;
		double outputErrRate = 0;

		//spool request table
		String timedSpoolTable = "TSP01";


		//RQIDENTs of the error rows found in this measure
		ArrayList newSpoolErrsCurrentList = new ArrayList();
		ArrayList newSpoolOutPutProblemsCurrentList = new ArrayList();
		ArrayList newSpoolOutPutErrsCurrentList = new ArrayList();

		//An erroneous spool request is identified by
		// presence of 'X' in RQERROR field.
		// presence of data in RQPJSERR field
		//presence of data in RQPJHERR field

		int errorRowCount = 0;
		ArrayList singleRowArrayList = null;

		// No time filter: every row still in error is returned each time, which is why RQIDENTs
		// are compared with the previous call.
		ArrayList timedTblDataArrayList=getTblData(timedSpoolTable, getFldCSV(), errWhereList);
		printOut("error table data is : ");
		printOut(timedTblDataArrayList.toString());
		ArrayList singleColumnArrayList = null;


		printOut( "DEBUG : Got " +
				timedTblDataArrayList.size() +
				" rows of table data");

		//extract each row from table data and process the individual fields
		for (itr = 0; itr< timedTblDataArrayList.size(); itr++)
		{
			//For each column value
			String tmpCurrentCriticalStatus = "";
			singleRowArrayList = (ArrayList)timedTblDataArrayList.get(itr);

			//RQIDENT
			String spoolRQIDENT = (String)singleRowArrayList.get(RQIDENT);
			// RQPAPER
			String spoolRQPAPER = (String)singleRowArrayList.get(RQPAPER);
			// RQPJREQ
			String spoolRQPJREQ = (String)singleRowArrayList.get(RQPJREQ);
			// RQPJDONE
			String spoolRQPJDONE = (String)singleRowArrayList.get(RQPJDONE);
			// RQDEST
			String spoolRQDEST = (String)singleRowArrayList.get(RQDEST);
			// RQPJSERR
			String spoolRQPJSERR = (String)singleRowArrayList.get(RQPJSERR);
			// RQPJHERR
			String spoolRQPJHERR = (String)singleRowArrayList.get(RQPJHERR);
			// RQTITLE
			String spoolRQTITLE = (String)singleRowArrayList.get(RQTITLE);
			// RQRECEIVER
			String spoolRQRECEIVER = (String)singleRowArrayList.get(RQRECEIVER);
			// RQDIVISION
			String spoolRQDIVISION = (String)singleRowArrayList.get(RQDIVISION);
			// 	RQMODTIME
			String spoolRQMODTIME = (String)singleRowArrayList.get(RQMODTIME);
			// RQERROR
			String spoolRQERROR = (String)singleRowArrayList.get(RQERROR);
			// RQCRETIME  yyyymmddhhmmss
			String spoolRQCRETIME = (String)singleRowArrayList.get(RQCRETIME);
			//Cos the timestamp in the DB is UTC,we remove the extra '00' bit in the end
			String sAPCreationTime = spoolRQCRETIME.substring(0, spoolRQCRETIME.length()-2);
			//now convert this ABAP UTC timestamp to EG local timestamp
			String eGLocalTimeStamp = convertTimeStampForEGLocal(sAPCreationTime);
			// Of these, only justDate and justTime are computed; ddTime and tmp are not used later
			// in the loop.
			String ddTime = "";
			String tmp = "";
			String justDate= sAPCreationTime.substring(0, 8);
			String justTime= sAPCreationTime.substring(8, 14);
			justTime = justDate + "_" + justTime;
			ddTime = convertTimeOnlyFormatEG(justTime);
			ddTime = convertDateOnlyFormatEG(justDate);


			//The displayed line is constructed from the current error row.
			String displayedLine = spoolRQIDENT + fieldSep
					+ spoolRQPAPER  + fieldSep
					+ spoolRQPJREQ   + fieldSep
					+ spoolRQPJDONE  + fieldSep
					+ spoolRQDEST + fieldSep
					+ spoolRQPJSERR + fieldSep
					+ spoolRQPJHERR  + fieldSep
					+ spoolRQTITLE   + fieldSep
					+ spoolRQRECEIVER   + fieldSep
					+ spoolRQDIVISION + fieldSep
					+ eGLocalTimeStamp;

			String errData = spoolRQERROR.trim();
			if((errData != null) && (errData.trim().length() != 0 ) &&
					(!errData.equalsIgnoreCase("0")))
			{
				//contains error row
				errorRowCount++;
				//add the spool id to the new error list
				newSpoolErrsCurrentList.add(spoolRQIDENT);
				//check whether this error is available from previous list if a previous measure was taken
				if(errListsLoaded)
				{
					// Only if no matching spool status found from the earlier measure
					// the error will be asigned to the new spoolerrs
					if (prevSpoolReqErrsList.contains(spoolRQIDENT) == false)
					{
						totalSpoolErrsDelta++;
						spoReqErrorDDArrayList.add(displayedLine );
					}
				}
			}


			//   1. Printer problem
			String tmpValue = spoolRQPJSERR.trim();
			if((tmpValue != null) &&
					(!tmpValue.equalsIgnoreCase("")) &&
					(!tmpValue.equalsIgnoreCase("0")))

			{
				//the number of prints in problem status is counted as output problems
				double procCount = EgLangInfo.getDoubleValue(tmpValue);
				totalOutPut = (int)(totalOutPut + procCount);
				//now add the id to the new problem list
				newSpoolOutPutProblemsCurrentList.add(spoolRQIDENT);
				//read previous list for such records
				if(errListsLoaded)
				{
					// Only if no matching spool status found from the earlier measure
					// the error will be asigned to the new outputProbs
					if (prevOutputReqProblemsList.contains(spoolRQIDENT) == false)
					{
						totalOutPutDelta = (int)(totalOutPutDelta + procCount);
						outReqProblemsDDArrayList.add(displayedLine);
					}
				}
			}

			//     2. Hardcopy problem

			tmpValue = spoolRQPJHERR.trim();
			if((tmpValue != null) &&
					(!tmpValue.equalsIgnoreCase("")) &&
					(!tmpValue.equalsIgnoreCase("0")))
			{
				//the number of prints with errors is counted as output errors
				double procCount = EgLangInfo.getDoubleValue(tmpValue);
				totalOutPutErrs = (int)(totalOutPutErrs + procCount);
				newSpoolOutPutErrsCurrentList.add(spoolRQIDENT);
				//read previous list for such records
				if(errListsLoaded)
				{
					// Only if no matching spool status found from the earlier measure
					// the error will be asigned to the new output errors
					if (prevOutputReqErrsList.contains(spoolRQIDENT) == false)
					{
						totalOutPutErrsDelta = (int)(totalOutPutErrsDelta + procCount);
						outReqErrsDDArrayList.add(displayedLine);
					}
				}
			}


		}//end for loop

		//we retain these to identify the new errors for the next interval
		prevSpoolReqErrsList = newSpoolErrsCurrentList;
		prevOutputReqProblemsList = newSpoolOutPutProblemsCurrentList;
		prevOutputReqErrsList = newSpoolOutPutErrsCurrentList;
		errListsLoaded = true;

		printOut(" DEBUG  : spoReqErrorDDArrayList    :" + spoReqErrorDDArrayList);
		printOut(" DEBUG  : outReqProblemsDDArrayList   :" + outReqProblemsDDArrayList);
		printOut(" DEBUG  : outReqErrsDDArrayList   :" + outReqErrsDDArrayList);
		//the periodic rates are calculated here

		spoolsErrRate = ((double)totalSpoolErrsDelta/(double)measurePeriod);
		outputProbsRate = ((double)totalOutPutDelta/(double)measurePeriod);
		outputErrRate = ((double)totalOutPutErrsDelta/(double)measurePeriod);
		spoolsErrRate = spoolsErrRate*100;
		outputProbsRate = outputProbsRate*100;
		outputErrRate = outputErrRate*100;
		printOut(" DEBUG  : spoolRequestErrRate  :" + spoolsErrRate );
		printOut(" DEBUG  : outputRequestProblemsRate  :" + outputProbsRate );
		printOut(" DEBUG  : outputRequestErrsRate   :" +outputErrRate );

		spoolsErrRate = roundDouble(spoolsErrRate, 3);
		outputProbsRate = roundDouble(outputProbsRate, 3);
		outputErrRate = roundDouble(outputErrRate, 3);

		// Order must match entries 3 to 11 of debugMeasureNames.
		measures.add(new Double(errorRowCount));
		measures.add(new Double(spoolsErrRate));

		measures.add(new Double(totalOutPut));
		measures.add(new Double(outputProbsRate) );
		measures.add(new Double(totalOutPutErrs) );
		measures.add(new Double(outputErrRate) );

		measures.add(new Double(totalSpoolErrsDelta));
		measures.add(new Double(totalOutPutDelta) );
		measures.add(new Double(totalOutPutErrsDelta) );

		return measures;
	}

	public void computeMeasures(Hashtable h)
	{
		debugComputeMeasures(h, true);
	}

	public void debugComputeMeasures(Hashtable h, boolean connCheck)
	{

		// Created-request measures come first, then error measures, giving the 11 values named in
		// debugMeasureNames.
		ArrayList measures = getSpoolRequestCreatedInfo();
		measures.addAll(getSpoolRequestErrorInfo());
		if (measures == null) return;
		for(int i = 0; i < debugMeasureNames.size(); i++)
		{
			printOut((String)debugMeasureNames.get(i)
					 + " : " + ((Double)(measures.get(i))).toString());
		}
		this.addNewMeasure(measures);
		printOut("===========================================================");
	}

	/**
	 * Clears detail lines between runs; the DD class reads these lists before this is called.
	 */
	public void freeTest()
	{
		spoReqErrorDDArrayList = new ArrayList();
		outReqProblemsDDArrayList = new ArrayList();
		outReqErrsDDArrayList = new ArrayList();
	}

	/**
	 * Appends "00" so the value has the same 16-character shape as stored RQCRETIME for string
	 * comparison.
	 */
	private String currentUTCTimeStampString()
	{
		Date timeNow = new Date();
		String nowTimeStampStr = utcDtFrmt.format(timeNow)+"00";
		printOut(" DEBUG  : UTC Time stamp  :"+nowTimeStampStr);
		return nowTimeStampStr;
	}

	//returns the UTC time stamp of one measure period before now
	private String requestCreatedTimeStamp()
	{

		long startdate = 0;
		String aUpTime = null;
		if(startdate == 0)
		{
			// measurePeriod is in milliseconds (main sets it to 300 s as well).
			long now = System.currentTimeMillis() - measurePeriod;
			Date nowTime = new Date(now);
			aUpTime = utcDtFrmt.format(nowTime)+"00";
			printOut(" DEBUG  : end date  :"+aUpTime );
		}
		return aUpTime;

	}

	/**
	 * Manual run: decrypts the value after -password, then takes three measurements one minute
	 * apart. A trailing -password with no value throws ArrayIndexOutOfBounds.
	 */
	public static void main(String[] args)
	{
		for(int i=0; i < args.length; i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				args[i + 1] = EgCrypt.decrypt(args[i + 1]);
				break;
			}
		}
		AsAbapSpoReqTest test = new AsAbapSpoReqTest(args);
		test.measurePeriod = 300 * 1000;
		for(int k = 0; k < 3; k++)
		{
			try
			{
				Hashtable h = new Hashtable();
				test.debugComputeMeasures(h, false);
				Thread.sleep(60 * 1000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns an empty string if parsing fails, so the detail line keeps its field count.
	 */
	protected String convertTimeStampForEGLocal(String timeStamp)
	{
		// current FORMAT  : yyyyMMddHHmmss
		SimpleDateFormat requiredFormat = new
				SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String dateStr = "";
		String currentTimeStamp = timeStamp;
		try
		{
			Date currTime = utcDtFrmt.parse(currentTimeStamp);
			String formtdDate = requiredFormat.format(currTime);
			dateStr = formtdDate;
		}
		catch (Exception e)
		{
			System.out.println(this.entity+" "+this.reportingName+
					"    Error  in convertTimeStampForEGLocal()  :"+
					e.getMessage().toString());
			logToErrorFile("Error  ",this.entity+" "+this.reportingName,
					"Error  in convertTimeStampForEGLocal()  :"+
					e.getMessage().toString());
		}
		return dateStr;
	}
}
