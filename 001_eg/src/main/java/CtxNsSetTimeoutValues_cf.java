/*
 * Reads the 14 Long timeout, buffer and cache values stored in timeoutValuesSettingHash under
 * reportingName and converts each with getLongAsString. The 14 resulting strings are added as one
 * row in input order. collectMetrics runs first. A missing entry, fewer than 14 values, or any
 * exception (such as a non-Long at some index) sets configError and adds no row.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetTimeoutValues_cf extends CtxNsConfigTestBase {

    public CtxNsSetTimeoutValues_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable params) {
        try {
            collectMetrics();
            ArrayList info = null;

			if (timeoutValuesSettingHash != null && timeoutValuesSettingHash.containsKey(reportingName)) {
				info = (ArrayList)timeoutValuesSettingHash.get(reportingName);
			} 

			// Indices 0 to 13 are read by position, so a shorter list is rejected before any get;
			// extra entries are ignored.
			if (info == null || info.size() < 14) {
                configError = true;
                return;
            }

			// Every index is cast to Long, so an Integer or String stored there throws
			// ClassCastException and lands in the catch below.
			Long soLingerValue = (Long)info.get(0);
			Long soRcvdTimeout = (Long)info.get(1);
			Long maxIdlePurgeTime = (Long)info.get(2);
			Long maxRequestWaitTime = (Long)info.get(3);
			Long idlePurgePercent = (Long)info.get(4);
			Long minIdlePurgeTime = (Long)info.get(5);
			Long invalidationThreshold = (Long)info.get(6);
			Long named_cacheTimeout = (Long)info.get(7);
			Long blaze_cache_idleTimeout = (Long)info.get(8);
			Long frontcache_cacheTimeout = (Long)info.get(9);
			Long inputBuffSize = (Long)info.get(10);
			Long outputBuffSize = (Long)info.get(11);
			Long requestId2StringCapacity = (Long)info.get(12);
			Long stalePolicy = (Long)info.get(13);

			String soLingerValueStr = getLongAsString(soLingerValue);
			String soRcvdTimeoutStr = getLongAsString(soRcvdTimeout);
			String maxIdlePurgeTimeStr = getLongAsString(maxIdlePurgeTime);
			String maxRequestWaitTimeStr = getLongAsString(maxRequestWaitTime);
			String idlePurgePercentStr = getLongAsString(idlePurgePercent);
			String minIdlePurgeTimeStr = getLongAsString(minIdlePurgeTime);
			String invalidationThresholdStr = getLongAsString(invalidationThreshold);
			String named_cacheTimeoutStr = getLongAsString(named_cacheTimeout);
			String blaze_cache_idleTimeoutStr = getLongAsString(blaze_cache_idleTimeout);
			String frontcache_cacheTimeoutStr = getLongAsString(frontcache_cacheTimeout);
			String inputBuffSizeStr = getLongAsString(inputBuffSize);
			String outputBuffSizeStr = getLongAsString(outputBuffSize);
			String requestId2StringCapacityStr = getLongAsString(requestId2StringCapacity);
			String stalePolicyStr = getLongAsString(stalePolicy);

			// Column order equals input order, so a consumer identifies each value by its
			// position.
			ArrayList configInfo = new ArrayList();
			configInfo.add(soLingerValueStr);
			configInfo.add(soRcvdTimeoutStr);
			configInfo.add(maxIdlePurgeTimeStr);
			configInfo.add(maxRequestWaitTimeStr);
			configInfo.add(idlePurgePercentStr);
			configInfo.add(minIdlePurgeTimeStr);
			configInfo.add(invalidationThresholdStr);
			configInfo.add(named_cacheTimeoutStr);
			configInfo.add(blaze_cache_idleTimeoutStr);
			configInfo.add(frontcache_cacheTimeoutStr);
			configInfo.add(inputBuffSizeStr);
			configInfo.add(outputBuffSizeStr);
			configInfo.add(requestId2StringCapacityStr);
			configInfo.add(stalePolicyStr);

            addNewMeasure(configInfo);
        } catch (Exception e) {
			configError = true;
        }
	}

	/**
	 * Returns the decimal text of a non-negative value and "-" for null or negatives; null is
	 * swapped for -5 so one >= 0 test handles both. Example: 120 gives "120", 0 gives "0", and -1
	 * gives "-".
	 */
	private String getLongAsString(Long val) {
		String ret = "-";
		long longVal = (val != null) ? val.longValue() : -5;
		if (longVal >= 0) {
			ret = longVal + "";
		} 
		return ret;
	}

	public static void main(String args[]) {
        CtxNsSetTimeoutValues_cf app = new CtxNsSetTimeoutValues_cf(args);
        app.computeMeasures(new Hashtable());
	}
}
