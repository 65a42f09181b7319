/*
 * Reads the SWEVTYPCOU table through getTblData and classifies each row. A row whose ENABLED field
 * is blank counts as inactive, and a row whose trimmed STATUS is "1" counts as an error; a row
 * that is neither counts as active. From those counts it builds six measures in the order of
 * debugMeasureNames: total, active, inactive, error, inactive percent and error percent. Inactive
 * and error rows are also stored as joined text lines in two public lists, which
 * AsAbapEvtLnkTest_DD reads for drill-down. Those lists grow on each getEventLinkInfo call and are
 * replaced only by freeTest, so the drill-down handlers must run after computeMeasures and before
 * freeTest.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapEvtLnkTest extends AsAbapTblBase {
	String sysnr;
	String user;
	String pass;
	String thisServer = null;
	/**
	 * One line per inactive row: the 13 fields joined by fieldSep, with CLIENT wrapped in double
	 * quotes.
	 */
	public ArrayList asAbapEvtLnkInActiveLinkageDDArrayList = new ArrayList();
	/**
	 * Built like the inactive list, but for rows whose trimmed STATUS is "1"; the trimmed STATUS
	 * is the value stored.
	 */
	public ArrayList asAbapEvtLnkErrorLinkageDDArrayList = new ArrayList();

	/**
	 * Static, so it is shared by every instance and filled only once, by the first constructor,
	 * from EgTesterInfo("agent").getDDSeparator1(); sync0 is only the lock guarding that fill.
	 */
	private static String fieldSep = new String ("");
	private static String sync0 = new String ("x");

	/**
	 * The position of each name matches the index of its value in the list getEventLinkInfo
	 * returns, and the size (6) sets the measure count.
	 */
	public static final ArrayList debugMeasureNames = new ArrayList ();

	static
	{
		debugMeasureNames.add ("Total Linkages");
		debugMeasureNames.add ("Active Linkages");
		debugMeasureNames.add ("Inactive Linkages");
		debugMeasureNames.add ("Error Linkages");
		debugMeasureNames.add ("Inactive Linkage Percentage");
		debugMeasureNames.add ("Error Linkage Percentage");
	}

	/**
	 * Each index equals the position of the same name in fieldNamesList, whose order builds the
	 * field list passed to getTblData.
	 */
	public final static int CLIENT = 0;
	public final static int OBJTYPE = 1;
	public final static int EVENT = 2;
	public final static int RECTYPE = 3;
	public final static int RECFB = 4;
	public final static int CHECKFB = 5;
	public final static int RECGETFB = 6;
	public final static int GLOBAL = 7;
	public final static int RFCDEST = 8;
	public final static int Q_ENABLE = 9;
	public final static int REC_ERROR = 10;
	public final static int ENABLED = 11;
	public final static int STATUS = 12;

	public final static ArrayList fieldNamesList = new ArrayList (); 

	static
	{
		fieldNamesList.add ("CLIENT");
		fieldNamesList.add ("OBJTYPE");
		fieldNamesList.add ("EVENT");
		fieldNamesList.add ("RECTYPE");
		fieldNamesList.add ("RECFB");
		fieldNamesList.add ("CHECKFB");
		fieldNamesList.add ("RECGETFB");
		fieldNamesList.add ("GLOBAL");
		fieldNamesList.add ("RFCDEST");
		fieldNamesList.add ("Q_ENABLE");
		fieldNamesList.add ("REC_ERROR");
		fieldNamesList.add ("ENABLED");
		fieldNamesList.add ("STATUS");
	}

	public AsAbapEvtLnkTest (String []args) {
		super (args);
		setMeasureCount (debugMeasureNames.size ());

		// The test outside the lock skips locking once the separator is set. The repeat inside the
		// lock stops a second racing thread from fetching it again.
		if (fieldSep.length () == 0)
		{
			synchronized (sync0)
			{
				if (fieldSep.length () == 0)
				{
					EgTesterInfo info = new EgTesterInfo ("agent");
					fieldSep = info.getDDSeparator1 ();
				}
			}
		}
	}

	/**
	 * Joins every name but the last with a trailing comma, then appends the last, giving
	 * "CLIENT,OBJTYPE,...,STATUS" for the 13 names.
	 */
	private String getFldCSV () //comma separated list of the field names to fetch
	{
		StringBuffer fields = new StringBuffer ();
		int i = 0;
		for (; i < (fieldNamesList.size () - 1); i ++)
		{
			fields.append ((String)fieldNamesList.get (i)).append (",");
		}
		fields.append ((String)fieldNamesList.get (i));
		return fields.toString ();
	}

	ArrayList getEventLinkInfo () {
		ArrayList ret = new ArrayList ();
		String tableName = "SWEVTYPCOU";

		double totalLinkages = 0;
		double activeLinkages = 0;
		double totalInActiveLinkagaes = 0;
		double totalErrorLinkages = 0;
	 	double inActiveLinkagaesPct = 0;
		double errorLinkagesPct = 0;

                ArrayList lnkList = null;

		lnkList = getTblData (tableName, getFldCSV (), null);

		printOut ("DEBUG : Got "+((lnkList == null) ? 0 : lnkList.size ())+" rows of table data");

		// With no rows, all six measures are reported as -5.0, and the drill-down lists are left
		// unchanged.
		if ((lnkList == null) || lnkList.isEmpty () || (lnkList.size () == 0))
		{
			ret.add (new Double (-5.0));
			ret.add (new Double (-5.0));
			ret.add (new Double (-5.0));
			ret.add (new Double (-5.0));
			ret.add (new Double (-5.0));
			ret.add (new Double (-5.0));
			return ret;
		}

		// Every returned row counts toward the total, whichever category it falls into.
		totalLinkages = lnkList.size ();
		boolean isRowCounted = false;

        	for(int i=0; i<lnkList.size(); i++) {
			isRowCounted = false;
			String fl = "";
			ArrayList list = (ArrayList)lnkList.get(i);
			String client = (String)list.get (CLIENT);
			String objtype = (String)list.get (OBJTYPE);
			String event = (String)list.get (EVENT);
			String rectype = (String)list.get (RECTYPE);
			String recfb = (String)list.get (RECFB);
			String checkfb = (String)list.get (CHECKFB);
			String recgetfb = (String)list.get (RECGETFB);
			String global = (String)list.get (GLOBAL);
			String rfcdest = (String)list.get (RFCDEST);
			String q_enable = (String)list.get (Q_ENABLE);
			String rec_error = (String)list.get (REC_ERROR);
			String enabled = (String)list.get (ENABLED);
			String status = (String)list.get (STATUS);

			// A value of "" or "   " makes the row inactive; the equalsIgnoreCase("") test is also
			// covered by the trim check.
			if (enabled.equalsIgnoreCase ("") || (enabled.trim ().length () == 0))
			{
				totalInActiveLinkagaes ++;
				asAbapEvtLnkInActiveLinkageDDArrayList.add ((new StringBuffer ()).append ('\"').append (client).append ('\"')
					.append (fieldSep).append (objtype).append (fieldSep).append (event).append (fieldSep)
					.append (rectype).append (fieldSep).append (recfb).append (fieldSep).append (checkfb).append (fieldSep)
					.append (recgetfb).append (fieldSep).append (global).append (fieldSep).append (rfcdest).append (fieldSep)
					.append (q_enable).append (fieldSep).append (rec_error).append (fieldSep).append (enabled).append (fieldSep)
					.append (status).toString ());
				isRowCounted = true;
			}

			// STATUS is trimmed before comparing, so " 1" counts as an error too.
			String trimmedStatus = status.trim ();
			if (trimmedStatus.equalsIgnoreCase ("1"))
			{
				totalErrorLinkages ++;
				asAbapEvtLnkErrorLinkageDDArrayList.add ((new StringBuffer ()).append ('\"').append (client).append ('\"')
					.append (fieldSep).append (objtype).append (fieldSep).append (event).append (fieldSep)
					.append (rectype).append (fieldSep).append (recfb).append (fieldSep).append (checkfb).append (fieldSep)
					.append (recgetfb).append (fieldSep).append (global).append (fieldSep).append (rfcdest).append (fieldSep)
					.append (q_enable).append (fieldSep).append (rec_error).append (fieldSep).append (enabled).append (fieldSep)
					.append (trimmedStatus).toString ());
				isRowCounted = true;
			}

			 // A row that is both inactive and an error is counted in both of those totals and not
			 // as active. For example, 10 rows with 2 inactive, 3 errors and 1 row in both give
			 // active = 10 - 4 = 6, inactive 20% and error 30%.
			 if (!isRowCounted)
			 {
				 activeLinkages ++;
			 }
		} //end of for

	 	//Calculate percentages
	 	if (totalLinkages > 0)
	 	{
	 		inActiveLinkagaesPct = (( totalInActiveLinkagaes / totalLinkages ) * 100 );
	 		errorLinkagesPct = (( totalErrorLinkages / totalLinkages ) * 100 );
	 	}

	 	printOut ("DEBUG  :  totalLinkages  :"+totalLinkages);
	 	printOut ("DEBUG  :  activeLinkages  :"+activeLinkages);
	 	printOut ("DEBUG  :  totalInActiveLinkagaes   :"+totalInActiveLinkagaes);
	 	printOut ("DEBUG  :  totalErrorLinkages    :"+totalErrorLinkages);
	 	printOut ("DEBUG  :  inActiveLinkagaesPct  : "+inActiveLinkagaesPct);
	 	printOut ("DEBUG  :  errorLinkagesPct   :"+errorLinkagesPct);

	 	printOut ("DEBUG  :  asAbapEvtLnkInActiveLinkageDDArrayList  "+asAbapEvtLnkInActiveLinkageDDArrayList);
	 	printOut ("DEBUG  :  asAbapEvtLnkErrorLinkageDDArrayList  "+asAbapEvtLnkErrorLinkageDDArrayList);

	 	// The values are added in the same order as debugMeasureNames, which computeMeasures
	 	// relies on when printing by index.
	 	ret.add ((new Double (totalLinkages)));  //Total Linkages
	 	ret.add ((new Double (activeLinkages))); //Active Linkages
	 	ret.add ((new Double (totalInActiveLinkagaes)));//totalInActiveLinkagaes
	 	ret.add ((new Double (totalErrorLinkages)));  //totalErrorLinkages
     	ret.add ((new Double (inActiveLinkagaesPct))); //inActiveLinkagaesPct
 		ret.add ((new Double (errorLinkagesPct)));  //errorLinkagesPct

	 	return ret;
	}

	public void computeMeasures (Hashtable h) 
	{
		ArrayList ret = getEventLinkInfo ();
		if (ret == null)
		{
			return;
		}
		// Prints each measure name next to the value at the same index; both paths of
		// getEventLinkInfo return exactly six values.
		for (int i = 0; i < debugMeasureNames.size (); i ++)
		{
 			printOut ((String)debugMeasureNames.get (i)+" : "+((Double)ret.get (i)).toString ());
		}

		// The whole list is passed at once, and its order determines which measure each value
		// fills.
		addNewMeasure (ret);
		printOut ("===========================================================");
	}

	public void freeTest ()
	{
  	  // Fresh lists drop this run's drill-down lines, so the next run starts from empty instead of
  	  // appending to them.
  	  asAbapEvtLnkInActiveLinkageDDArrayList = new ArrayList();
 	  asAbapEvtLnkErrorLinkageDDArrayList = new ArrayList();
	}

	public static void main (String []args)
	{
		// Only the first "-password" value is decrypted; the table is then read once and the six
		// values are printed.
		for (int i = 0 ; i < args.length ; i ++)
		{
			if (args[i].equalsIgnoreCase ("-password"))
			{
				args[i+1] = EgCrypt.decrypt (args[i+1]);
				break;
			}
		}

		AsAbapEvtLnkTest lnk = new AsAbapEvtLnkTest (args);
		ArrayList ret = lnk.getEventLinkInfo ();
		System.out.println ("AsAbapEvtLnkTest_ex ArrayList  :"+ret);
	}
}
