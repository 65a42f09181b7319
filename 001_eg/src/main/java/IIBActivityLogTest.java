/*
 * Counts, for each configured info name, the new activity-log entries of message flows in running
 * execution groups whose detail text contains that name's pattern. The constructor splits the
 * "searchPattern" parameter into parallel info and pattern lists. Each debugcomputeMeasures call
 * connects to the broker over MQ and compares each flow's log size with the size stored on the
 * previous call. Entries added since then, and stamped within the last test interval, are matched
 * and counted, and their text is kept in patternsDDHT for the detail class. The first call only
 * records log sizes, and counts are reported through addNewMeasure unless debug is set.
 */
import com.ibm.broker.config.proxy.ActivityLogEntry;
import com.ibm.broker.config.proxy.ActivityLogProxy;
import com.ibm.broker.config.proxy.BrokerConnectionParameters;
import com.ibm.broker.config.proxy.BrokerProxy;
import com.ibm.broker.config.proxy.ConfigManagerProxyException;
import com.ibm.broker.config.proxy.ExecutionGroupProxy;
import com.ibm.broker.config.proxy.MQBrokerConnectionParameters;
import com.ibm.broker.config.proxy.MessageFlowProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class IIBActivityLogTest extends GenericTest {
	/**
	 * Maps "executionGroup_flow" keys to the log size seen on the previous call, as an Integer;
	 * after the first call each flow's value is read and then overwritten.
	 */
	Hashtable h_logPostion = new Hashtable();

	/**
	 * Stays true until the end of the first debugcomputeMeasures call, and while it is true sizes
	 * are stored but no entries are counted.
	 */
	boolean isFirstTime = true;
	String qManagerName = "";
	String searchPatterns = null;
	/**
	 * Maps an info name to the list of raw detail strings that matched its pattern on the latest
	 * call; IIBActivityLogTest_DD reads it.
	 */
	public Hashtable patternsDDHT = new Hashtable();

	/**
	 * Parallel lists where index k of al_patterns belongs to the info name at index k of al_infos.
	 */
	ArrayList al_patterns;
	ArrayList al_infos;

	public IIBActivityLogTest(String[] s) {
		super(s);
		// The parameter must be present, since StringTokenizer throws NullPointerException on a
		// null string.
		searchPatterns = getValueForParam("searchPattern");

		al_patterns = new ArrayList();
		al_infos = new ArrayList();
		StringTokenizer st_temp2 = new StringTokenizer(searchPatterns, ",");
		int i_countTokens = st_temp2.countTokens();
		for(int i = 0; i < i_countTokens; i++)
		{
			String s_temp = st_temp2.nextToken().trim();
			// Only the first colon splits, so "Errors:*ERROR*" gives info "Errors" and pattern
			// "*ERROR*", while a token with no colon is dropped.
			int ind = s_temp.indexOf(":");
			if(ind > -1)
			{
				al_infos.add(s_temp.substring(0, ind));
				al_patterns.add(s_temp.substring(ind+1));
			}
		}
	}

	public void computeMeasures(Hashtable h) {
		int port = 2414;
		try {
			// A missing or unparsable portNo falls back to 2414.
			port = (new Integer(portNo)).intValue();

		} catch (Exception e) {
			port = 2414;
		}
		debugcomputeMeasures(targetHost, port, false);
	}

	/**
	 * Runs as a standalone poll every 10 seconds with debug set, so nothing is reported, and any
	 * exception is ignored so the loop keeps running.
	 */
	public static void main(String[] str) {
		IIBActivityLogTest obj = new IIBActivityLogTest(str);

		while (true) {
			try {
				obj.debugcomputeMeasures("localhost", 2414, true);
				Thread.sleep(10000);
			} catch (Exception e) {
			}

		}

	}

	public void freeTest() {

		patternsDDHT = new Hashtable();
	}

	public void debugcomputeMeasures(String argHostName, int argPort,
			boolean debug) {

		BrokerConnectionParameters bcp = null;
		Hashtable h_measuersHT = new Hashtable();
		// Rebuilt on each call, so the stored detail lines cover only this poll.
		patternsDDHT = new Hashtable();

		// Every info name starts at zero, so each one is reported even without matches, and
		// repeated info names share one counter.
		for (int m = 0; m < al_infos.size(); m++) {
			String info = (String) al_infos.get(m);
			h_measuersHT.put(info, new Double(0));
		}


		Hashtable msfFlowsWithExeGrpNameHT = new Hashtable();

		try {
			System.out.println("Calling inside try.........");
			System.out.println("------------------------------------------------------------------");
			// If this fails, bcp stays null and is still passed to getInstance.
			bcp = new MQBrokerConnectionParameters(argHostName, argPort,qManagerName);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		try {
			BrokerProxy b = BrokerProxy.getInstance(bcp);
			String bName = b.getName();
			b.getQueueManagerName();
			System.out.println("bName   :"+ bName);
			if(b != null){

				Enumeration en = b.getExecutionGroups(null);
				ArrayList arrayList = new ArrayList();
				while(en.hasMoreElements())
				{
					ExecutionGroupProxy executionGroupName = (ExecutionGroupProxy)en.nextElement();
					arrayList.add(executionGroupName.getName());
				}
				// Collect the deployed message flow names of each running execution group

				for(int j = 0; j < arrayList.size();j++)
				{

					String executionGroupName = (String) arrayList.get(j);
					ExecutionGroupProxy egp = b.getExecutionGroupByName(executionGroupName);
					// Only running groups get flow lists, so stopped groups are never scanned and
					// keep their stored positions.
					if(egp.isRunning())
					{
						Enumeration mfp = egp.getMessageFlows(null);
						ArrayList arrayList1 = new ArrayList();

						while(mfp.hasMoreElements())
						{
							MessageFlowProxy msgFlowName = (MessageFlowProxy)mfp.nextElement();
							arrayList1.add(msgFlowName.getName());
						}
						msfFlowsWithExeGrpNameHT.put(executionGroupName,arrayList1);
					}

				}

				// Hashtable key order is unspecified, so groups are visited in no fixed order.
				Enumeration en1 = msfFlowsWithExeGrpNameHT.keys();
				while(en1.hasMoreElements())
				{

					String exeGrpName = (String) en1.nextElement();
					ArrayList msgFlowNamesArrayList = (ArrayList)msfFlowsWithExeGrpNameHT.get(exeGrpName);
					System.out.println("Execution group name  :"+exeGrpName +" , Message flow names ArrayList :"+msgFlowNamesArrayList);
					ExecutionGroupProxy e = b.getExecutionGroupByName(exeGrpName);

					for(int j=0; j <msgFlowNamesArrayList.size(); j++)
					{
						String msgFlowname = (String)msgFlowNamesArrayList.get(j);
						System.out.println("Message flow Name :"+msgFlowname);

						if(e!= null){
							MessageFlowProxy mf = e.getMessageFlowByName(msgFlowname);
							if(mf!=null){
								ActivityLogProxy al = mf.getActivityLog();
								if(al!=null){
									int alSize = al.getSize();
									System.out.println("ActivityLog size  :"+al.getSize());
									String logPostionKey = exeGrpName+"_"+msgFlowname;
									System.out.println("isFirstTime  :"+isFirstTime);
									// The first run only records the current log positions
									if(isFirstTime) {
										// Storing the current size here keeps entries that were
										// already in the log out of later counts.
										h_logPostion.put(logPostionKey, new Integer(alSize));
									} else {
										int currentPos = 0;
										try {
											// A flow first seen after the first call has no stored
											// key, so the cast throws, -1 is used, and the flow is
											// skipped this time but has a baseline for the next
											// call.
											currentPos = ((Integer)h_logPostion.get(logPostionKey)).intValue();
										} catch (Exception ex) {
											currentPos = -1;
										}

										System.out.println("currentPos  value   "+currentPos +" for logPostionKey  "+logPostionKey);
										// The new size is stored before the skip test, so a log
										// that shrank gets a fresh baseline too.
										h_logPostion.put(logPostionKey, new Integer(alSize));

										if(currentPos == alSize || currentPos > alSize || currentPos == -1) { // no new entry
											System.out.println("Inside continue block ................");
											continue;
										}

										// Entries are numbered from 1, so the new ones run from
										// the entry after the stored position up to and including
										// alSize; with a stored 5 and a size of 8 it reads entries
										// 6 through 8.
										for(int i = currentPos + 1; i<= alSize; i++) {
											ActivityLogEntry ale = al.getLogEntry(i);
											// The timestamp is turned into text and parsed back,
											// and a parse failure leaves 0, which makes timeDiff
											// the whole current epoch time and so puts the entry
											// outside the window.
											String timeStamp = ""+ale.getTimestamp();
											SimpleDateFormat originalFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy");
											long msgTimeInMillis = 0L;
											try {
												Date startDate = originalFormat.parse(timeStamp);
												msgTimeInMillis = startDate.getTime();
											} catch (Exception ex) {
												System.out.println("    Error  in convert time stamp  :"+ex.getMessage().toString());
											}

											Calendar cal =  Calendar.getInstance(TimeZone.getDefault());
											long currTimeInMillis = cal.getTimeInMillis();
											long timeDiff = currTimeInMillis - msgTimeInMillis;


											// Treats timeSinceLastTest as seconds, so 300 gives
											// 300000 ms, and only entries younger than that are
											// examined.
											double timeSinlaTest =  timeSinceLastTest * 1000.0;
											if(timeDiff < timeSinlaTest *1) {
												String detail = ale.getDetail();
												String ddMessage = detail;
												System.out.println("Details :"+detail);
												for(int k = 0; k < al_patterns.size(); k++) {
													// Both sides are upper-cased and one leading and one
													// trailing asterisk are stripped, so "*error*"
													// becomes "ERROR" and matches "Flow Error at node";
													// inner asterisks stay literal.
													detail = detail.toUpperCase();
													String pattern = (String)al_patterns.get(k) ;
													if(pattern.startsWith("*")) {
														pattern = pattern.substring(1);
													}
													if(pattern.endsWith("*")) {
														pattern = pattern.substring(0, pattern.length() - 1);
													}
													pattern = pattern.toUpperCase();
													// An entry that matches several patterns is counted
													// once under each of their info names.
													if(detail.indexOf(pattern) > -1) {
														String info_pattern = (String)al_infos.get(k);
														double prevCount = ((Double)h_measuersHT.get(info_pattern)).doubleValue();
														h_measuersHT.put(info_pattern, new Double(prevCount + 1));

														if(patternsDDHT.containsKey(info_pattern))
														{
															ArrayList tempArrayList = (ArrayList)patternsDDHT.get(info_pattern);
															// The original, un-upper-cased text is what gets
															// stored for display.
															tempArrayList.add(ddMessage);
															patternsDDHT.put(info_pattern,tempArrayList);
														}else{
															ArrayList tempArrayList = new ArrayList();
															tempArrayList.add(ddMessage);
															patternsDDHT.put(info_pattern,tempArrayList);
														}
														System.out.println("patternsDDHT   :"+patternsDDHT);

													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}else{
				System.out.println("BrokerProxy b is null");
			}
		} catch (ConfigManagerProxyException ex ){
			ex.printStackTrace();
		}
		// Cleared even when the connection failed, so a later call treats flows without stored
		// sizes as new and skips them once.
		isFirstTime = false;
		System.out.println("logPostionHT   :"+h_logPostion) ;
		System.out.println("measureCountHT  :"+h_measuersHT) ;
		System.out.println("patternsDDHT   :"+patternsDDHT);
		if(debug)
			return;
		// Each info name is reported as its own measure with a single count value.
		Enumeration enu = h_measuersHT.keys();
		while( enu.hasMoreElements() ) {
			String key = (String)enu.nextElement();
			Double measure = (Double)h_measuersHT.get(key);
			ArrayList measureArrayList = new ArrayList();
			measureArrayList.add(measure);
			addNewMeasure(key , measureArrayList);
		}

	}

}
