/*
 * Turns the memory array entries for the current reporting name into one temperature measure per
 * entry. computeMeasures calls collectMetrics first, then looks up reportingName in the inherited
 * equipmentChassisServersMemArrayHash. It converts the list found there into a table of per-entry
 * tables, shortens each entry key into a measure name and passes the parsed temperature to
 * addNewMeasure. Any exception is printed and logged, and measures added before it stay added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Collects Server MemoryArray Items Metrics
 *
 */

public class UCSCsSrvMemArrTest extends UCSTestBase {


	public UCSCsSrvMemArrTest(String[] argus) {
		super(argus);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * This function gets the server memory array items parameters
	 * @param params
	 */
	public void computeMeasures(Hashtable params)
		{
		try {
			collectMetrics();
			ArrayList memArrayMetricsList 		= 	null;
			Hashtable srvMemArrayMetricsHash 	= 	null;
			if (equipmentChassisServersMemArrayHash.containsKey(reportingName)) {
				memArrayMetricsList = (ArrayList)equipmentChassisServersMemArrayHash.get(reportingName);
			}
			if (memArrayMetricsList != null && memArrayMetricsList.size() > 0) {
				srvMemArrayMetricsHash = getValueAsHashtable(memArrayMetricsList);
			}
			// Nothing is reported when the reporting name has no entries or the conversion yields
			// an empty table.
			if (srvMemArrayMetricsHash == null || srvMemArrayMetricsHash.size() == 0) {
				return;
			}
			Hashtable srvMemArrayMeasureHash = null;
			for (Enumeration e = srvMemArrayMetricsHash.keys(); e.hasMoreElements();) {
				String srvHashKey = (String)e.nextElement();
				if (srvHashKey == null || srvHashKey.length() == 0) {
					continue;
				}
				srvMemArrayMeasureHash = (Hashtable)srvMemArrayMetricsHash.get(srvHashKey);
				if (srvMemArrayMeasureHash == null || srvMemArrayMeasureHash.size() == 0) {
					continue;
				}
				// The key loses its first and last segments, then the six characters of its last
				// "/board"; e.g. "x/chassis-1/blade-2/board/memarray-1/stats" becomes
				// "chassis-1/blade-2/board/memarray-1" and then "chassis-1/blade-2/memarray-1". A
				// key without "/" is used unchanged.
				if (srvHashKey.indexOf("/") > -1) {
					srvHashKey	=	srvHashKey.substring(srvHashKey.indexOf("/") + 1);
					if (srvHashKey.indexOf("/") > -1) {
						srvHashKey	=	srvHashKey.substring(0, srvHashKey.lastIndexOf("/"));
					}
					if(srvHashKey.indexOf("/board") > -1) {
						int boardIndex = srvHashKey.lastIndexOf("/board");
						String boardStr 	= 	srvHashKey.substring(0,boardIndex);
						String boardStr_2 	= 	srvHashKey.substring(boardIndex + 6);
						srvHashKey	=	boardStr + boardStr_2;
					}
				}
				String temperatureStr 			= (String)srvMemArrayMeasureHash.get("temperature");
				double temperature 				= getDoubleValue(temperatureStr);
				// Each entry reports a list with just this one value.
				ArrayList measureDataListrray	=	new ArrayList();
				measureDataListrray.add(new Double(temperature));
				addNewMeasure(srvHashKey,measureDataListrray);
			}
		}catch (Exception e) {
			System.out.println("[UCSCsSrvMemArrTest] Exception occured while calling the computerMeasures method : " + e);
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity, stackTrace);
			e.printStackTrace();
		}
	}

}
