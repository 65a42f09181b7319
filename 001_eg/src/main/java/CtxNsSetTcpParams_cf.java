/*
 * Turns the 40-entry TCP and connection settings list stored in tcpParamSettingsHash under
 * reportingName into a 40-column row of display strings, which goes to addNewMeasure.
 * computeMeasures runs collectMetrics first, then reads entries by fixed index with a cast per
 * type. Long values are converted through getLongAsString, Integer values through inline checks
 * with the same rule, and strings by replacing null or empty with "-". A missing or short list
 * only returns, while an exception during the pass sets configError. main runs one pass from
 * command-line arguments.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSetTcpParams_cf extends CtxNsConfigTestBase {

    /**
     * Hands the arguments to the base class, then sets the measure count from the inherited
     * measureCount and turns the config-info test flag off.
     */
    public CtxNsSetTcpParams_cf(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        setConfigInfoTestFlag(false);
    }

    public void computeMeasures(Hashtable params) {
        try {
			collectMetrics();
			ArrayList info = null;
			if (tcpParamSettingsHash != null && tcpParamSettingsHash.containsKey(reportingName)) {
				info = (ArrayList)tcpParamSettingsHash.get(reportingName);
			}
			// A null table, a missing key, or a list with fewer than 40 entries returns without
			// adding a row and, unlike the exception path, without setting configError; entries
			// past index 39 are ignored.
			if (info == null || info.size() < 40) {
                return;
            }

			// Each of indices 0 to 39 has a fixed meaning and Java type; Long, Integer and String
			// are mixed, so a wrongly typed value at any index throws ClassCastException and ends
			// the pass in the catch below.
			Long receiveBufferSize = (Long)info.get(0);
			Long sendBufferSize = (Long)info.get(1);
			String rateLimitName1 = (String)info.get(2);
			Long maxAcceptedConnections = (Long)info.get(3);
			// Index 4 and indices 19 to 21 hold Integer rather than Long, so they cannot go
			// through getLongAsString and are converted inline further down.
			Integer maxPersistentRequests = (Integer)info.get(4);
			Long persistentTimeout = (Long)info.get(5);
			Long writeTimeout = (Long)info.get(6);
			Long readTimeout = (Long)info.get(7);
			Long persistentTimeoutCheckThreshold = (Long)info.get(8);
			Long persistentBlockedConnectionThreshold = (Long)info.get(9);
			Long activeConnectionTimeout = (Long)info.get(10);
			Long activeConnectionTimeoutCheckThreshold = (Long)info.get(11);
			String rateLimitName2 = (String)info.get(12);
			Long keyStorePollingInterval = (Long)info.get(13);
			Long soLingerValue = (Long)info.get(14);
			Long soRcvdTimeout = (Long)info.get(15);
			Long numOpenConnections = (Long)info.get(16);
			Long numConnectionsClosed = (Long)info.get(17);
			Long numActiveFastCloseExcess = (Long)info.get(18);
			Integer backlog = (Integer)info.get(19);
			Integer maxOpenConnection = (Integer)info.get(20);
			Integer maxRequestsPerConnection = (Integer)info.get(21);
			Long idleTimeout = (Long)info.get(22);
			String sSLEnabled = (String)info.get(23);
			String authenticationTimeout = (String)info.get(24);
			String identity = (String)info.get(25);
			String port = (String)info.get(26);
			String inactivityTimeout = (String)info.get(27);
			String invalidConnectionCleanup = (String)info.get(28);
			String maxOpenConnections = (String)info.get(29);
			Long nonBlocking = (Long)info.get(30);
			Long maxIdlePurgeTime = (Long)info.get(31);
			Long maxRequestWaitTime = (Long)info.get(32);
			Long idlePurgePercent = (Long)info.get(33);
			Long minIdlePurgeTime = (Long)info.get(34);
			Long invalidationThreshold = (Long)info.get(35);
			String maxOpenConnectionsLowWaterMark = (String)info.get(36);
			String maxOpenConnectionsHighWaterMark  = (String)info.get(37);
			String sslInbound  = (String)info.get(38);
			String throttleAll  = (String)info.get(39);

			// getLongAsString maps null and negative values to "-": for example 8192 becomes
			// "8192" and -1 becomes "-".
			String receiveBufferSizeStr = getLongAsString(receiveBufferSize);
			String sendBufferSizeStr = getLongAsString(sendBufferSize);
			String rateLimitName1Str = (rateLimitName1 == null || rateLimitName1.length() <= 0) ? "-" : rateLimitName1;
			String maxAcceptedConnectionsStr = getLongAsString(maxAcceptedConnections); 
			String maxPersistentRequestsStr = "-";
			// Applies the same rule as getLongAsString, inline for an Integer: null becomes -5,
			// which fails the >= 0 test, so null and negatives both show "-".
			int maxPersistentRequestsVal = (maxPersistentRequests != null) ? maxPersistentRequests.intValue() : -5;
			if (maxPersistentRequestsVal >= 0) {
				maxPersistentRequestsStr = maxPersistentRequestsVal + "";
			}
			String persistentTimeoutStr = getLongAsString(persistentTimeout);
			String writeTimeoutStr = getLongAsString(writeTimeout);
			String readTimeoutStr = getLongAsString(readTimeout);
			String persistentTimeoutCheckThresholdStr = getLongAsString(persistentTimeoutCheckThreshold);
			String persistentBlockedConnectionThresholdStr = getLongAsString(persistentBlockedConnectionThreshold);
			String activeConnectionTimeoutStr = getLongAsString(activeConnectionTimeout);
			String activeConnectionTimeoutCheckThresholdStr = getLongAsString(activeConnectionTimeoutCheckThreshold);
			String rateLimitName2Str = (rateLimitName2 == null || rateLimitName2.length() <= 0) ? "-" : rateLimitName2;
			String keyStorePollingIntervalStr = getLongAsString(keyStorePollingInterval);
			String soLingerValueStr = getLongAsString(soLingerValue);
			String soRcvdTimeoutStr = getLongAsString(soRcvdTimeout);
			String numOpenConnectionsStr = getLongAsString(numOpenConnections);
			String numConnectionsClosedStr = getLongAsString(numConnectionsClosed);
			String numActiveFastCloseExcessStr = getLongAsString(numActiveFastCloseExcess);
			// backlog, maxOpenConnection and maxRequestsPerConnection repeat the Integer pattern
			// above; 0 is kept as "0" because only negatives are dropped.
			String backlogStr = "-";
			int backlogVal = (backlog != null) ? backlog.intValue() : -5;
			if (backlogVal >= 0) {
				backlogStr = backlogVal + "";
			}
			String maxOpenConnectionStr = "-";
			int maxOpenConnectionVal = (maxOpenConnection != null) ? maxOpenConnection.intValue() : -5;
			if (maxOpenConnectionVal >= 0) {
				maxOpenConnectionStr = maxOpenConnectionVal + "";
			}
			String maxRequestsPerConnectionStr = "-";
			int maxRequestsPerConnectionVal = (maxRequestsPerConnection != null) ? maxRequestsPerConnection.intValue() : -5;
			if (maxRequestsPerConnectionVal >= 0) {
				maxRequestsPerConnectionStr = maxRequestsPerConnectionVal + "";
			}
			String idleTimeoutStr = getLongAsString(idleTimeout);
			// Strings are not trimmed: only null or zero-length becomes "-", so a value of " "
			// passes through as is.
			String sSLEnabledStr = (sSLEnabled == null || sSLEnabled.length() <= 0) ? "-" : sSLEnabled;
			String authenticationTimeoutStr = (authenticationTimeout == null || authenticationTimeout.length() <= 0) ? "-" : authenticationTimeout;
			String identityStr = (identity == null || identity.length() <= 0) ? "-" : identity;
			String portStr = (port == null || port.length() <= 0) ? "-" : port;
			String inactivityTimeoutStr = (inactivityTimeout == null || inactivityTimeout.length() <= 0) ? "-" : inactivityTimeout;
			String invalidConnectionCleanupStr = (invalidConnectionCleanup == null || invalidConnectionCleanup.length() <= 0) ? "-" : invalidConnectionCleanup;
			String maxOpenConnectionsStr = (maxOpenConnections == null || maxOpenConnections.length() <= 0) ? "-" : maxOpenConnections;
			String nonBlockingStr = getLongAsString(nonBlocking);
			String maxIdlePurgeTimeStr = getLongAsString(maxIdlePurgeTime);	
			String maxRequestWaitTimeStr = getLongAsString(maxRequestWaitTime);
			String idlePurgePercentStr = getLongAsString(idlePurgePercent);
			String minIdlePurgeTimeStr = getLongAsString(minIdlePurgeTime);
			String invalidationThresholdStr = getLongAsString(invalidationThreshold);
			String maxOpenConnectionsLowWaterMarkStr = (maxOpenConnectionsLowWaterMark == null ||maxOpenConnectionsLowWaterMark.length() <= 0) ? "-" : maxOpenConnectionsLowWaterMark;
			String maxOpenConnectionsHighWaterMarkStr = (maxOpenConnectionsHighWaterMark  == null || maxOpenConnectionsHighWaterMark.length() <= 0) ? "-" : maxOpenConnectionsHighWaterMark ;
			String sslInboundStr = (sslInbound  == null || sslInbound .length() <= 0) ? "-" : sslInbound ;
			String throttleAllStr = (throttleAll == null || throttleAll.length() <= 0) ? "-" : throttleAll ;

			// The row keeps input order, index 0 to 39, so each column's meaning is its position;
			// adding or moving a value here shifts every later column.
			ArrayList configInfo = new ArrayList();
			configInfo.add(receiveBufferSizeStr);
			configInfo.add(sendBufferSizeStr);
			configInfo.add(rateLimitName1Str);
			configInfo.add(maxAcceptedConnectionsStr);
			configInfo.add(maxPersistentRequestsStr);
			configInfo.add(persistentTimeoutStr);
			configInfo.add(writeTimeoutStr);
			configInfo.add(readTimeoutStr);
			configInfo.add(persistentTimeoutCheckThresholdStr);
			configInfo.add(persistentBlockedConnectionThresholdStr);
			configInfo.add(activeConnectionTimeoutStr);
			configInfo.add(activeConnectionTimeoutCheckThresholdStr);
			configInfo.add(rateLimitName2Str);
			configInfo.add(keyStorePollingIntervalStr);
			configInfo.add(soLingerValueStr);
			configInfo.add(soRcvdTimeoutStr);
			configInfo.add(numOpenConnectionsStr);
			configInfo.add(numConnectionsClosedStr);
			configInfo.add(numActiveFastCloseExcessStr);
			configInfo.add(backlogStr);
			configInfo.add(maxOpenConnectionStr);
			configInfo.add(maxRequestsPerConnectionStr);
			configInfo.add(idleTimeoutStr);
			configInfo.add(sSLEnabledStr);
			configInfo.add(authenticationTimeoutStr);
			configInfo.add(identityStr);
			configInfo.add(portStr);
			configInfo.add(inactivityTimeoutStr);
			configInfo.add(invalidConnectionCleanupStr);
			configInfo.add(maxOpenConnectionsStr);
			configInfo.add(nonBlockingStr);
			configInfo.add(maxIdlePurgeTimeStr);
			configInfo.add(maxRequestWaitTimeStr);
			configInfo.add(idlePurgePercentStr);
			configInfo.add(minIdlePurgeTimeStr);
			configInfo.add(invalidationThresholdStr);
			configInfo.add(maxOpenConnectionsLowWaterMarkStr);
			configInfo.add(maxOpenConnectionsHighWaterMarkStr);
			configInfo.add(sslInboundStr);
			configInfo.add(throttleAllStr);

            addNewMeasure(configInfo);
        } catch (Exception e) {
            configError = true;
        }
	}

	/**
	 * Formats a possibly null Long as decimal text and returns "-" for null or any negative value.
	 * Null is first swapped for -5, so a single >= 0 test covers both cases. Example: 0 gives "0",
	 * 300 gives "300", and null and -2 both give "-".
	 */
	private String getLongAsString(Long val) {
		String ret = "-";
		try {
			long longVal = (val != null) ? val.longValue() : -5;
			if (longVal >= 0) {
				ret = longVal + "";
			} 
		} catch (Exception e) {
            ret = "-";
        }
		return ret;
	}

	/**
	 * Runs one pass; the empty Hashtable only fills the signature, since computeMeasures never
	 * reads params.
	 */
	public static void main(String args[]) {
		CtxNsSetTcpParams_cf app = new CtxNsSetTcpParams_cf(args);
		app.computeMeasures(new Hashtable());
	}
}
