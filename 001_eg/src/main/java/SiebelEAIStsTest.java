/*
 * Samples eight cumulative EAI counters from the statistics table fetched over the JVM connection
 * and reports each one as a per-second rate against the previous sample. computeMeasures connects,
 * fetches the table, closes the connection, converts each string with stringtoDouble, and then
 * divides each counter's change by timeSinceLastTest. The eight last* fields carry the previous
 * sample from one call to the next. On the first successful call they only take their first
 * values, so every measure reported then is -5. The measures go to addNewMeasure in a fixed order,
 * and that order defines each value's position.
 */
import java.util.ArrayList;
import java.util.Hashtable;

class SiebelEAIStsTest extends SiebelBase
{
	/**
	 * Matches the eight values that computeMeasures adds for each sample.
	 */
	private static final int measureCount = 8;

	/**
	 * -1 means no sample has been stored yet; the rate step runs only when none of the eight
	 * baselines is still -1.
	 */
	private double lastTotQueryCalls = -1D;
	private double lastTotQuerySize = -1D;
	private double lastTotSyncCalls = -1D;
	private double lastTotSyncSize = -1D;
	private double lastXmlGenerator = -1D;
	private double lastXmlInputBuffer = -1D;
	private double lastXmlOutputBuffer = -1D;
	private double lastXmlParseCalls = -1D;

	public SiebelEAIStsTest(String[] args)
	{
		super(args);
		// The count must equal the eight entries added to measureList, or positions and count
		// would disagree.
		setMeasureCount(8);
		isDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable hashtable)
	{
		String sAdapterTotalQueryCalls = "";
		String sAdapterTotalQuerySize = "";
		String sAdapterTotalSyncUpsertCalls = "";
		String sAdapterTotalSyncSize = "";
		String sTotalXMLGeneratorCalls = "";
		String sTotalXMLConverterSize3 = "";
		String sTotalXMLConverterSize4 = "";
		String sTotalXMLParserCalls = "";
		// -5 is the value reported for anything that cannot be computed; the rates keep it unless
		// their branch assigns them.
		double siebelAdapterTotalQueryCalls = -5D;
		double siebelAdapterTotalQuerySize = -5D;
		double siebelAdapterTotalSyncUpsertCalls = -5D;
		double siebelAdapterTotalSyncSize = -5D;
		double totalXMLConverterGeneratorCalls = -5D;
		double totalXMLConverterSize3 = -5D;
		double totalXMLConverterSize4 = -5D;
		double totalXMLConverterParserCalls = -5D;
		double tempTotQueryCalls = -5D;
		double tempTotQuerySize = -5D;
		double tempTotSyncCalls = -5D;
		double tempTotSyncSize = -5D;
		double tempXmlGenerator = -5D;
		double tempXmlInputBuffer = -5D;
		double tempXmlOutputBuffer = -5D;
		double tempXmlParseCalls = -5D;
		// On a failed connect the connection is still closed, nothing is reported, and the
		// baselines keep their old values.
		if(!connectToJVM())
		{
			closeJVMConn();
			return;
		}
		Hashtable appstatistics = getStatistics();
		if(debug)System.out.println(("[SiebelEAIStsTest]Appstatistics========>") + appstatistics);
		// The connection is released as soon as the table is fetched, before any parsing, so the
		// early return below needs no close of its own.
		closeJVMConn();
		// A null or empty table returns without reporting and without touching the baselines.
		if(appstatistics != null && appstatistics.size() != 0)
		{
			ArrayList measureList = new ArrayList();
			// Keys must match the statistic names in the table exactly; a missing key hands null
			// to stringtoDouble.
			sAdapterTotalQueryCalls = (String)appstatistics.get("Siebel Adapter Total Query Calls");
			sAdapterTotalQuerySize = (String)appstatistics.get("Siebel Adapter Total Query Size");
			sAdapterTotalSyncUpsertCalls = (String)appstatistics.get("Siebel Adapter Total Sync/Upsert Calls");
			sAdapterTotalSyncSize = (String)appstatistics.get("Siebel Adapter Total Sync Size");
			sTotalXMLGeneratorCalls = (String)appstatistics.get("Total XML Generator Calls");
			sTotalXMLConverterSize3 = (String)appstatistics.get("Total XML Converter Size of Input Buffer");
			sTotalXMLConverterSize4 = (String)appstatistics.get("Total XML Converter Size of Output Buffer");
			sTotalXMLParserCalls = (String)appstatistics.get("Total XML Parser Calls");
			siebelAdapterTotalQueryCalls = stringtoDouble(sAdapterTotalQueryCalls);
			siebelAdapterTotalQuerySize = stringtoDouble(sAdapterTotalQuerySize);
			siebelAdapterTotalSyncUpsertCalls = stringtoDouble(sAdapterTotalSyncUpsertCalls);
			siebelAdapterTotalSyncSize = stringtoDouble(sAdapterTotalSyncSize);
			totalXMLConverterGeneratorCalls = stringtoDouble(sTotalXMLGeneratorCalls);
			totalXMLConverterSize3 = stringtoDouble(sTotalXMLConverterSize3);
			totalXMLConverterSize4 = stringtoDouble(sTotalXMLConverterSize4);
			totalXMLConverterParserCalls = stringtoDouble(sTotalXMLParserCalls);
			// rates are only computed once a previous sample exists
			if(lastTotQueryCalls != -1D && lastTotQuerySize != -1D
					&& lastTotSyncCalls != -1D && lastTotSyncSize != -1D
					&& lastXmlGenerator != -1D && lastXmlInputBuffer != -1D
					&& lastXmlOutputBuffer != -1D && lastXmlParseCalls != -1D)
			{
				// A negative reading or baseline, or a zero interval, leaves the rate at -5. For example,
				// counters 1200 and then 1500 over 60 seconds give (1500-1200)/60 = 5 per second.
				if(siebelAdapterTotalQueryCalls >= 0.0D && lastTotQueryCalls >= 0.0D && timeSinceLastTest > 0.0D)
					tempTotQueryCalls = (siebelAdapterTotalQueryCalls - lastTotQueryCalls) / timeSinceLastTest;
				if(siebelAdapterTotalQuerySize >= 0.0D && lastTotQuerySize >= 0.0D && timeSinceLastTest > 0.0D)
					tempTotQuerySize = (siebelAdapterTotalQuerySize - lastTotQuerySize) / timeSinceLastTest;
				if(siebelAdapterTotalSyncUpsertCalls >= 0.0D && lastTotSyncCalls >= 0.0D && timeSinceLastTest > 0.0D)
					tempTotSyncCalls = (siebelAdapterTotalSyncUpsertCalls - lastTotSyncCalls) / timeSinceLastTest;
				if(siebelAdapterTotalSyncSize >= 0.0D && lastTotSyncSize >= 0.0D && timeSinceLastTest > 0.0D)
				{
					tempTotSyncSize = (siebelAdapterTotalSyncSize - lastTotSyncSize) / timeSinceLastTest;
				}
				if(totalXMLConverterGeneratorCalls >= 0.0D && lastXmlGenerator >= 0.0D && timeSinceLastTest > 0.0D)
				{
					tempXmlGenerator = (totalXMLConverterGeneratorCalls - lastXmlGenerator) / timeSinceLastTest;
				}
				if(totalXMLConverterSize3 >= 0.0D && lastXmlInputBuffer >= 0.0D && timeSinceLastTest > 0.0D)
				{
					tempXmlInputBuffer = (totalXMLConverterSize3 - lastXmlInputBuffer) / timeSinceLastTest;
				}
				if(totalXMLConverterSize4 >= 0.0D && lastXmlOutputBuffer >= 0.0D && timeSinceLastTest > 0.0D)
				{
					tempXmlOutputBuffer = (totalXMLConverterSize4 - lastXmlOutputBuffer) / timeSinceLastTest;
				}
				if(totalXMLConverterParserCalls >= 0.0D && lastXmlParseCalls >= 0.0D && timeSinceLastTest > 0.0D)
				{
					tempXmlParseCalls = (totalXMLConverterParserCalls - lastXmlParseCalls) / timeSinceLastTest;
				}
			}
			// Stored even when negative; a failed read (-5) as baseline leaves the next rate for
			// that counter at -5.
			lastTotQueryCalls = siebelAdapterTotalQueryCalls;
			lastTotQuerySize = siebelAdapterTotalQuerySize;
			lastTotSyncCalls = siebelAdapterTotalSyncUpsertCalls;
			lastTotSyncSize = siebelAdapterTotalSyncSize;
			lastXmlGenerator = totalXMLConverterGeneratorCalls;
			lastXmlInputBuffer = totalXMLConverterSize3;
			lastXmlOutputBuffer = totalXMLConverterSize4;
			lastXmlParseCalls = totalXMLConverterParserCalls;
			// Order fixes the measure positions: query calls, query size, sync/upsert calls, sync
			// size, generator calls, input buffer, output buffer, parser calls.
			measureList.add(new Double(tempTotQueryCalls));
			measureList.add(new Double(tempTotQuerySize));
			measureList.add(new Double(tempTotSyncCalls));
			measureList.add(new Double(tempTotSyncSize));
			measureList.add(new Double(tempXmlGenerator));
			measureList.add(new Double(tempXmlInputBuffer));
			measureList.add(new Double(tempXmlOutputBuffer));
			measureList.add(new Double(tempXmlParseCalls));
			if(debug)System.out.println(("[SiebelEAIStsTest]measurelist======>") + measureList);
			addNewMeasure(measureList);
			return;
		}
		else
		{
			return;
		}
	}

	/**
	 * Runs a single sample from the command-line arguments; computeMeasures never reads the empty
	 * table it is given.
	 */
	public static void main(String[] args)
	{
		SiebelEAIStsTest SiebelEAIStatsTest = new SiebelEAIStsTest(args);
		Hashtable hashtable = new Hashtable();
		SiebelEAIStatsTest.computeMeasures(hashtable);
	}
}
