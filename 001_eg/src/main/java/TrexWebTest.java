/*
 * Runs the checkWebSite.py script and reports the HTTP status code it prints as the single
 * measure, keeping the response reason text in httpReasonStr for TrexWebTest_DD. Each run resets
 * the measure and the reason through initData before scanning. When the script gives no output or
 * an error, the one-slot NaDbl dummy list is sent instead. computeMeasures sends the result, while
 * main only prints it.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TrexWebTest extends TrexBase
{
	String scriptStr = "checkWebSite.py";

    public static final ArrayList dummyMeasList = new ArrayList();

	static
	{
		dummyMeasList.add(NaDbl);
    }


	static ArrayList refMeasList = new ArrayList();

	static
	{
		refMeasList.add("[4768, 0.000] >> starting checkWebSite (at Thu Jan 21 15:10:59 2016)");
		refMeasList.add("[4768, 0.000] args: ()");
		refMeasList.add("[4768, 0.001] keys: {}");
		refMeasList.add("[4768, 0.039] the url for testing : http://trexhost.example:30105/TREXHttpServer/TrexIsapiExt.dll");
		refMeasList.add("[4768, 0.055] Response-Status: 200");
		refMeasList.add("[4768, 0.055] Response-Reason: (OK)");
		refMeasList.add("[4768, 0.055] <?xml version=\"1.0\" encoding=\"utf-8\" ?><AdminResponse><ShowServers><ServerList><Server><ServerType>0</ServerType><isActive>YES</isActive><Location><Host>trexhost</Host><Port>30103</Port></Location><SGroup></SGroup><PIDList><PID>1264</PID></PIDList></Server></ServerList><Return><ReturnCode>0</ReturnCode><ErrorText>No error</ErrorText></Return></ShowServers></AdminResponse>");
		refMeasList.add("[4768, 0.055] ------------------------------------------------ ");
		refMeasList.add("[4768, 0.055] HTTP Connection is OK");
		refMeasList.add("[4768, 0.055] status : 200");
        refMeasList.add("[4768, 0.055] 0");
        refMeasList.add("[4768, 0.055] << ending checkWebSite, rc = 0 (RC_TEST_OK), after 0.054 secs");
	}

    ArrayList measList = null;
    public String httpReasonStr = null;

    public TrexWebTest(String args[])
    {
		super(args);

		setMeasureCount(measureCount);

		printOut("Script is " + scriptStr);
	}

    /**
     * Called at the start of each run so a previous run's code and reason never carry into this
     * one.
     */
    public void initData()
    {
        measList = new ArrayList();
        measList.add(NaDbl);

		httpReasonStr = null;
	}

	public void debugComputeMeasures(Hashtable htArgs, boolean sendMeasImm)
	{
		printOut("Coming to compute measures ");

		initData();
        ArrayList scriptList = execScript(scriptStr);

        if (scriptList == null)
        {
			printOut("No output received. Sending dummy measures");
			if (sendMeasImm)
            addNewMeasure(dummyMeasList);
			return;
		}


		ArrayList cfgOuts = (ArrayList)scriptList.get(0);
		if (errorInOutput(cfgOuts, scriptStr))
		{
			printOut("Error output received. Sending dummy measures");
			if (sendMeasImm)
            addNewMeasure(dummyMeasList);
			return;
		}

		// scan the measure values.
		String line = null;
		int i, idx;
		Double httpCode = null;

		for (i = 0 ; i < cfgOuts.size(); i++)
		{
			line = (String)cfgOuts.get(i);
			idx = line.indexOf("Response-Status");
			if (idx > -1)
			{
				// The label is 15 characters, so idx+16 also skips the colon: "Response-Status:
				// 200" yields "200", parsed as 200.0.
				String httpCodeStr = line.substring(idx+16).trim();
				try
				{
					httpCode = new Double(httpCodeStr);
				}
				catch (Exception e)
				{
					printOut("Error parsing httpCode " + httpCodeStr + " : " + e.toString());
					logToErrorFile("ERROR", entity, "Error parsing httpCode " + httpCodeStr + " : " + e.toString());
				}
				// After a parse failure httpCode keeps its earlier value, null if none was parsed
				// yet, and that value is what gets stored.
				measList.set(0, httpCode);
			}

			idx = line.indexOf("Response-Reason");
			if (idx > -1)
			{
				httpReasonStr = line.substring(idx+16).trim();
				// Scanning stops at the first reason line, so a status line is read only if it
				// comes before it.
				break;
			}
		}

        printOut("Adding measure " + measList);
		printOut("DD Str = " + httpReasonStr);

		if (sendMeasImm)
		    addNewMeasure(measList);
	}

    public void computeMeasures(Hashtable params)
	{
		debugComputeMeasures(params, true);
	}

	public static void main (String args[])
	{
		TrexWebTest test = new TrexWebTest(args);

		test.debugComputeMeasures(null, false);
	}
}
