/*
 * Turns the per-service readings that collectMetrics gathers into one row of 18 numeric measures
 * per service under the reporting name, and keeps two tables between runs. prevValueHash holds
 * each service's last raw counters so that the next call can report differences. ddHash holds
 * unit, installed-by and comment text, which CtxNsServiceTest_DD reads back by service name when
 * it writes detail lines. computeMeasures must run before that detail step in the same cycle,
 * because it replaces ddHash each time. An optional setting drops services whose state is not UP.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsServiceTest extends CtxNsTestBase
{
	/**
	 * Maps each service name to a three-item list of unit, installed-by and comment. It is rebuilt
	 * on every computeMeasures call, emptied by freeTest, and read directly by
	 * CtxNsServiceTest_DD.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Maps each service name to eight Doubles holding last run's raw counters: bytes in, bytes
	 * out, load, ports used, alerts, errors, connection failures and other, in the order prevVals
	 * is filled below.
	 */
	private Hashtable prevValueHash = new Hashtable();
	private boolean  isShowOnlyUpServer = false;

	public CtxNsServiceTest(String[] testArgs)
	{
		//user written code starts
		super(testArgs);
		// To set number of measures in the logic
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		String showDOWNservers = getValueForParam("Show_up_server_only");
		// Only a trimmed, case-insensitive True or Yes turns the filter on; a missing setting or
		// any other text leaves every service reported.
		if((showDOWNservers!=null)&&(showDOWNservers.trim().equalsIgnoreCase("True")||showDOWNservers.trim().equalsIgnoreCase("Yes")))
			isShowOnlyUpServer = true;
		else
			isShowOnlyUpServer = false;
		//user written code ends
		//Do not change code after this

	}// End Of Constructor

	// Method to free the resources.
	public void freeTest()
	{
		//user written code starts
		ddHash = new Hashtable();
		//user written code ends
	}

	//  Method to compute the measures.
	// This method contains the logic to compute measures.
	public void computeMeasures(Hashtable inputHash)
	{
		try
		{
			// Fills serviceHash for this cycle; the rest of the method only reads what it left
			// there.
			collectMetrics();

			Hashtable thisServerServiceHash = null;
			if(serviceHash!=null && serviceHash.containsKey(reportingName))
			    thisServerServiceHash = (Hashtable)serviceHash.get(reportingName);

			// With no services for this reporting name both tables are cleared, so after a gap the
			// first run reports no deltas instead of a difference that spans the gap.
			if(thisServerServiceHash==null || thisServerServiceHash.size()==0)
			{
				prevValueHash = new Hashtable();
				ddHash = new Hashtable();
				return;
			}
			
			ddHash = new Hashtable();
			// New previous values are gathered here and swapped in only after the loop, so a
			// service absent from this run loses its history.
			Hashtable tmpPrevValueHash = new Hashtable();
			Enumeration esrvs = thisServerServiceHash.keys();
			for(;esrvs.hasMoreElements();)
			{
				String thisCurrentService = (String)esrvs.nextElement();
				ArrayList tmpval = (ArrayList)thisServerServiceHash.get(thisCurrentService);
			
				// A list with fewer than 21 items is skipped and gets no measure, no detail entry
				// and no saved counters.
				if(tmpval!=null && tmpval.size()>=21)
				{
					//0: CONF_STATE, 1: ADMIN_STATE, 2: OPER_STATE, 3: ALARM_TYPE, 4: ALARM_RULE, 5: CONF_BUILD, 6: CONF_ACT_STANDBY,
					//7: CONF_SVC_GRP, 8: CONF_LOAD_FACTOR, 9: CONF_IOPORTS, 10: BYTES_IN, 11: BYTES_OUT, 12: CURRENT_LOAD, 13: IOPORTS_USED, 14: ALERTS, 15: ERRORS, 16: CONN_FAILURES,
					//17: OTHER_COUNT, 18: CONF_UNIT, 19: CONF_INSTALLED_BY, 20: CONF_COMMENT
					String CONF_STATE = (String)tmpval.get(0);
					Long CONF_ADMIN_STATE = (Long)tmpval.get(1);
					Long CONF_OPER_STATE = (Long)tmpval.get(2);
					Long CONF_ALARM_TYPE = (Long)tmpval.get(3);
					Long CONF_ALARM_RULE = (Long)tmpval.get(4);
					Long CONF_BUILD = (Long)tmpval.get(5);
					Long CONF_ACT_STANDBY = (Long)tmpval.get(6);
					Long CONF_SVC_GRP = (Long)tmpval.get(7);
					Long CONF_LOAD_FACTOR = (Long)tmpval.get(8);
					Long CONF_IOPORTS = (Long)tmpval.get(9);
					Long BYTES_IN = (Long)tmpval.get(10);
					Long BYTES_OUT = (Long)tmpval.get(11);
					Long CURRENT_LOAD = (Long)tmpval.get(12);
					Long IOPORTS_USED = (Long)tmpval.get(13);
					Long  NO_OF_ALERTS = (Long)tmpval.get(14);
					Long  NO_OF_ERRORS = (Long)tmpval.get(15);
					Long  NO_OF_CONN_FAILURES = (Long)tmpval.get(16);
					Long  NO_OF_OTHER = (Long)tmpval.get(17);
					String CONF_UNIT = (String)tmpval.get(18);
					Integer CONF_INSTALLED_BY = (Integer)tmpval.get(19);
					String CONF_COMMENT = (String)tmpval.get(20);
						
					ArrayList cV = new ArrayList();
					cV.add(CONF_UNIT);
					cV.add(CONF_INSTALLED_BY);
					cV.add(CONF_COMMENT);
					
					// Stored before the state filter, so a service skipped below still has detail
					// text.
					ddHash.put(thisCurrentService,cV);

					// A missing reading becomes -5 and is reported that way for the configuration
					// values at indexes 1 to 9.
					double adminState = CONF_ADMIN_STATE!=null?CONF_ADMIN_STATE.doubleValue():-5;
					double operState = CONF_OPER_STATE!=null?CONF_OPER_STATE.doubleValue():-5;
					double alarmType = CONF_ALARM_TYPE!=null?CONF_ALARM_TYPE.doubleValue():-5;
					double alarmRule = CONF_ALARM_RULE!=null?CONF_ALARM_RULE.doubleValue():-5;
					double confBuild = CONF_BUILD!=null?CONF_BUILD.doubleValue():-5;
					double confActStandby = CONF_ACT_STANDBY!=null?CONF_ACT_STANDBY.doubleValue():-5;
					double serviceGroup = CONF_SVC_GRP!=null?CONF_SVC_GRP.doubleValue():-5;
					double confLoadFactor = CONF_LOAD_FACTOR!=null?CONF_LOAD_FACTOR.doubleValue():-5;
					double confIoports = CONF_IOPORTS!=null?CONF_IOPORTS.doubleValue():-5;
					double bytesIn = BYTES_IN!=null?BYTES_IN.doubleValue():-5;
					double bytesOut = BYTES_OUT!=null?BYTES_OUT.doubleValue():-5;
					double currentLoad = CURRENT_LOAD!=null?CURRENT_LOAD.doubleValue():-5;
					double ioportUsed = IOPORTS_USED!=null?IOPORTS_USED.doubleValue():-5;
					double noOfAlerts = NO_OF_ALERTS!=null?NO_OF_ALERTS.doubleValue():-5;
					double noOfErrors = NO_OF_ERRORS!=null?NO_OF_ERRORS.doubleValue():-5;
					double noOfConnFailures = NO_OF_CONN_FAILURES!=null?NO_OF_CONN_FAILURES.doubleValue():-5;
					double noOfOther = NO_OF_OTHER!=null?NO_OF_OTHER.doubleValue():-5;
		
					//previous value for the difference computation
					double prevBytesIn = -1;
					// Previous values start at -1 so that a saved zero can still be told apart
					// from no saved value; only a saved list of exactly eight items replaces them.
					double prevBytesOut = -1;
					double prevCurrentLoad = -1;
					double prevIoportUsed = -1;
					double prevAlerts = -1;
					double prevErrors = -1;
					double prevConnFailures = -1;
					double prevOther = -1;

					//verify and get the previous value from the hashtable
					if(prevValueHash!=null && prevValueHash.containsKey(thisCurrentService))
					{
						ArrayList prevVals = (ArrayList)prevValueHash.get(thisCurrentService);
						if(prevVals!=null && prevVals.size()==8)
						{
							prevBytesIn = ((Double)prevVals.get(0)).doubleValue();
							prevBytesOut = ((Double)prevVals.get(1)).doubleValue();
							prevCurrentLoad = ((Double)prevVals.get(2)).doubleValue();
							prevIoportUsed = ((Double)prevVals.get(3)).doubleValue();
							prevAlerts = ((Double)prevVals.get(4)).doubleValue();
							prevErrors = ((Double)prevVals.get(5)).doubleValue();
							prevConnFailures = ((Double)prevVals.get(6)).doubleValue();
							prevOther = ((Double)prevVals.get(7)).doubleValue();
						}
					}

					// Known states map to 0 for UP up to 4, UNKNOWN maps to -1, and any other text
					// or a null state stays -5.
					double confState = -5;
					if(CONF_STATE!=null)
					{
						if(CONF_STATE.equalsIgnoreCase("UP"))
							confState = 0;
						else if(CONF_STATE.equalsIgnoreCase("DOWN"))
							confState = 1;
						else if(CONF_STATE.equalsIgnoreCase("OFS")||CONF_STATE.equalsIgnoreCase("Out of Service"))
							confState = 2;
						else if(CONF_STATE.equalsIgnoreCase("TROFS")||CONF_STATE.equalsIgnoreCase("Transition Out of Service"))
							confState = 3;
						else if (CONF_STATE.equalsIgnoreCase("TROFS_DOWN")||CONF_STATE.equalsIgnoreCase("Down When going Out of Service"))
							confState = 4;
						else if(CONF_STATE.equalsIgnoreCase("UNKNOWN"))
							confState = -1;
						
						// Only states above zero are dropped, so UNKNOWN, unrecognised text and a
						// null state (which skips this block) are still reported. A dropped
						// service also gets no saved counters, so its first run back in the UP
						// state has no deltas.
						if(isShowOnlyUpServer)
						{
							if(confState > 0)
							{
								System.out.println("[CtxNsServiceTest] This server is not UP state " + thisCurrentService);
								continue;
							}
						}
					}
				
					//prevValue used in this  computation is -1, intead of zero as prevValue can be zero
					double deltaBytesIn = (timeSinceLastTest < 0 || prevBytesIn < 0) ? -1 : (bytesIn - prevBytesIn);
					// A negative timeSinceLastTest or a missing previous or current value gives no delta.
					double deltaBytesOut = (timeSinceLastTest < 0 || prevBytesOut < 0) ? -1 : (bytesOut - prevBytesOut);
					// Here a current reading of -5 also suppresses the delta, while a drop from
					// the previous value passes through as a negative number.
					double deltaCurrentLoad = (timeSinceLastTest < 0 || prevCurrentLoad < 0 || currentLoad < 0) ? -1 : (currentLoad - prevCurrentLoad);
					double deltaIoportUsed = (timeSinceLastTest < 0 || prevIoportUsed < 0 || ioportUsed < 0) ? -1 : (ioportUsed - prevIoportUsed);
					double deltaAlerts = (timeSinceLastTest < 0 || prevAlerts < 0) ? -5 : (noOfAlerts - prevAlerts);
					double deltaErrors = (timeSinceLastTest < 0 || prevErrors < 0) ? -5 : (noOfErrors - prevErrors);
					double deltaConnFailures = (timeSinceLastTest < 0 || prevConnFailures < 0 || noOfConnFailures < 0) ? -1 : (noOfConnFailures - prevConnFailures);
					double deltaOther = (timeSinceLastTest < 0 || prevOther < 0 || noOfOther < 0) ? -1 : (noOfOther - prevOther);

					// Negative results for alerts, errors and both byte counts, whether they come
					// from a missing value or from a counter that went down, are all reported as
					// -5.
					if(deltaAlerts < 0) deltaAlerts = -5;
					if(deltaErrors < 0) deltaErrors = -5;
					if(deltaBytesIn < 0) deltaBytesIn = -5;
					if(deltaBytesOut < 0) deltaBytesOut = -5;
					// Example: 5242880 bytes now and 3145728 before gives 2097152, and dividing by
					// 1048576 gives 2 MB; a zero delta stays zero.
					if(deltaBytesIn > 0)
					{
						deltaBytesIn = deltaBytesIn/1048576;//to storing value as megabytes
					}
					if(deltaBytesOut > 0)
					{
						deltaBytesOut = deltaBytesOut/1048576;//to storing value as megabytes
					}

					// Raw current values are saved, including any -5 for a missing reading; the <
					// 0 checks treat that -5 as no previous value on the next run.
					ArrayList prevVals = new ArrayList();
					prevVals.add(new Double(bytesIn));
					prevVals.add(new Double(bytesOut));
					prevVals.add(new Double(currentLoad));
					prevVals.add(new Double(ioportUsed));
					prevVals.add(new Double(noOfAlerts));
					prevVals.add(new Double(noOfErrors));
					prevVals.add(new Double(noOfConnFailures));
					prevVals.add(new Double(noOfOther));
					tmpPrevValueHash.put(thisCurrentService,prevVals);
					
					// The measure order is the state, then the nine configuration values, then the
					// eight deltas.
					ArrayList vals = new ArrayList();
					vals.add(new Double(confState));
					vals.add(new Double(adminState));
					vals.add(new Double(operState));
					vals.add(new Double(alarmType));
					vals.add(new Double(alarmRule));
					vals.add(new Double(confBuild));
					vals.add(new Double(confActStandby));
					vals.add(new Double(serviceGroup));
					vals.add(new Double(confLoadFactor));
					vals.add(new Double(confIoports));
					vals.add(new Double(deltaBytesIn));
					vals.add(new Double(deltaBytesOut));
					vals.add(new Double(deltaCurrentLoad));
					vals.add(new Double(deltaIoportUsed));
					vals.add(new Double(deltaAlerts));
					vals.add(new Double(deltaErrors));
					vals.add(new Double(deltaConnFailures));
					vals.add(new Double(deltaOther));
					// One descriptor per service, keyed by service name.
					addNewMeasure(thisCurrentService,vals);
				}
			}

			// Reached only if the loop finished; an exception leaves the old previous values in
			// place while ddHash may hold only part of this run.
			prevValueHash = tmpPrevValueHash;
		}// End of try
		catch(Exception e)
		{
			// Errors are printed, logged with their stack trace and swallowed, so the caller sees
			// no exception.
			System.out.println("[CtxNsServiceTest] Exception occured while calling the computeMeasures method " +e);
        	logToErrorFile("ERROR", "CtxNsServiceTest", EgInstallInfo.getStackTraceAsString(e) );
			e.printStackTrace();
		}// End of catch
	}// End of computeMeasures
}// End of class
