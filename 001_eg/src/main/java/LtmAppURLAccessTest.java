/*
 * Collects per-URL HTTP analytics by running a report command, either locally or over SSH when the
 * test is agentless with a Linux target, and reports one measure list per URL group through
 * addNewMeasure. computeMeasures parses the output rows and groups URLs by their leading path
 * segments. It sums the raw values of rows that share a group key into metricHash, then scales,
 * averages and differences those sums. prevHash carries the previous call's summed rows, so from
 * the second call onward transaction counts become per-cycle differences; the first call reports
 * -5 for them. main builds the test once and calls computeMeasures every ten seconds.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmAppURLAccessTest extends GenericTest {
	/**
	 * Summed raw rows from the last call that produced any, keyed like metricHash; read only to
	 * turn cumulative transaction counts into differences.
	 */
	Hashtable prevHash=new Hashtable();
	EgUtilities egutil=EgUtilities.createInstance();
	/**
	 * Number of leading path segments that form a group key: 3 unless the url_grouping_count
	 * parameter parses as an int. With 0, each URL is reported under its own text.
	 */
	int urlFilterCount=3;
	String rootURLCount = "3";
	/**
	 * Constructor of the class
	 * @param args (String[])
	 */
	public LtmAppURLAccessTest(String args[]) {
		super(args);

		setMeasureCount(measureCount);
		try {
			// A missing or non-numeric parameter throws here; the stack trace is printed and the
			// default of 3 is kept.
			urlFilterCount = Integer.parseInt(getValueForParam("url_grouping_count"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		isNewDynamicInfoTest = true;

	}

	/**
	 * The main method of the class
	 * @param args (String[])
	 */
	public static void main(String args[]) {

      LtmAppURLAccessTest test=new LtmAppURLAccessTest(args);
         // Polls until the process stops. prevHash persists between cycles because the same
         // instance is reused each time.
         while(true){
             try{
            	 Hashtable hashtable=new Hashtable();
				 test.computeMeasures(hashtable);
				 Thread.sleep(10000);
			 }catch(Exception e){
				   e.printStackTrace();
			  }
		 }
	}

	/**
	 * compute measures
	 *
	 * @param hashtable
	 *            (Hashtable)
	 */

	public void computeMeasures(Hashtable hashtable) {

		try {
			ArrayList outputs=new ArrayList();
			// Local mode runs the command on this machine. Agentless mode needs SSH or Rexec and
			// only issues the command for a Linux target, so any other case leaves outputs empty
			// and the method returns below.
			if(! meAgentless) {
				outputs = egutil.getCommandOutputLines("echo \"show analytics http report view-by url measures { average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time  }\" | tmsh", true);
			}else if(isSSH||isRexec){

				/* os/aluser checking before running the command */
				if(alos.equalsIgnoreCase("none")||aluser.equalsIgnoreCase("NONE")){
					// The bad setting is only logged; control still falls through to the os check.
					errorMsg = new StringBuffer().append("LtmAppURLAccessTest  is configured in Agentless and os/aluser can't  be NONE for "+targetHost).toString();
					logToErrorFile("ERROR",entity,errorMsg);
				}

				if(alos.equalsIgnoreCase("linux")){
					EgJavaSSH ttmp = new EgJavaSSH(targetHost,sshPort,aluser,alpassword);
					outputs	   = ttmp.executeCommand("echo \"show analytics http report view-by url measures { average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time  }\" | tmsh");
				}
			}
			System.out.println("[LtmAppURLAccessTest] output------------:"+outputs);
			// No output means nothing is reported and prevHash is left as it was, so the next
			// cycle with output differences against older sums.
			if(outputs == null || outputs.size() == 0 || outputs.isEmpty()){
				return;
			}
			Hashtable metricHash = new Hashtable();
			ArrayList descList = new ArrayList();

			// The first element holds the list of output lines.
			ArrayList op = (ArrayList) outputs.get(0);
			int count = 0;
			// Data::----------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
			if(op != null && op.size()>0){
				// The first seven lines are skipped as report header; each later line holds one or
				// more pipe-separated records.
				for(int i=7; i<op.size(); i++){
					String data = (String) op.get(i);
					System.out.println("[LtmAppURLAccessTest] Data::"+data);
					String desc = null;
					// count restarts for each line, so a row adds 1 to its group's row total at
					// index 9.
					count=0;
					StringBuffer groupKey;
					if(data != null) {
						StringTokenizer dataTokens = new StringTokenizer(data,"|");
						while(dataTokens.hasMoreTokens()) {
							ArrayList currMetricList = new ArrayList();
							desc = dataTokens.nextToken();

							StringTokenizer descTokens = new StringTokenizer(desc, "/");
							// Only URLs with more path segments than urlFilterCount are kept; a
							// shorter one ends parsing of the rest of the line. With the default
							// 3, "a/b/c/d" has four segments and gets the key "a/b/c/", while
							// "a/b/c" is dropped.
							if (descTokens.countTokens() > urlFilterCount) {
								int level = 0;
								groupKey = new StringBuffer();
								while (urlFilterCount > level) {
									level++;
									String vstemp = descTokens.nextToken().trim();
									groupKey.append(new StringBuffer().append(vstemp).append("/").toString());
								}
							} else {
								break;
							}

							// Nine values follow the URL, in the order the command requests them.
							// Unparsable text becomes 0, and a row with too few fields throws,
							// which ends the whole cycle through the outer catch.
							double averageServerLatency = getDoubleValue(dataTokens.nextToken().trim());
							double averagePageLoad = getDoubleValue(dataTokens.nextToken().trim());
							double averageRequestThroughtPut = getDoubleValue(dataTokens.nextToken().trim());
							double averageResponseThroughtPut = getDoubleValue(dataTokens.nextToken().trim());
							double totalTransactions = getDoubleValue(dataTokens.nextToken().trim());
							double totalTranactionPerSecond = getDoubleValue(dataTokens.nextToken().trim());
							double samepleTransaction = getDoubleValue(dataTokens.nextToken().trim());
							double maxServerLatency = getDoubleValue(dataTokens.nextToken().trim());
							double maxPageLoad = getDoubleValue(dataTokens.nextToken().trim());
							currMetricList.add(new Double(averageServerLatency));
							currMetricList.add(new Double(averagePageLoad));
							currMetricList.add(new Double(averageRequestThroughtPut));
							currMetricList.add(new Double(averageResponseThroughtPut));
							currMetricList.add(new Double(totalTransactions));
							currMetricList.add(new Double(totalTranactionPerSecond));
							currMetricList.add(new Double(samepleTransaction));
							currMetricList.add(new Double(maxServerLatency));
							currMetricList.add(new Double(maxPageLoad));
							// Index 9 is the row counter used later to turn group sums into
							// per-URL values.
							currMetricList.add(new Double(++count));

							if (urlFilterCount != 0) {
								desc = groupKey.toString();
							}
							// Rows sharing a key are summed element by element, counter included,
							// so three rows of one group end with 3 at index 9. If either value of
							// a pair is negative, the sum is written as 0.
							if (metricHash.containsKey(desc)) {
								ArrayList previous = (ArrayList) metricHash.get(desc);
								for (int index = 0; index < previous.size(); index++) {
									double prevValue = ((Double) previous.get(index)).doubleValue();
									double current = ((Double) currMetricList.get(index)).doubleValue();
									double delta = 0;
									if (prevValue >= 0 && current >= 0) {
										delta = prevValue + current;
									}
									currMetricList.set(index, new Double(delta));
								}
								metricHash.put(desc, currMetricList);
							} else {
								metricHash.put(desc, currMetricList);
							}
						}
					}
				}

			}
			System.out.println("[LtmAppURLAccessTest]ReportingName :" + reportingName + " metricHash:::"+metricHash);

			if(metricHash != null && metricHash.size()>0){
				Enumeration keys = metricHash.keys();
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					ArrayList allMeasures = (ArrayList) metricHash.get(key);
					// Indexes 4 and 6 are read further down, because the transaction counts come
					// from differences with prevHash.
					double averageServerLatency = ((Double) allMeasures.get(0));
					double averagePageLoad = ((Double) allMeasures.get(1));
					double averageRequestThroughtPut = ((Double) allMeasures.get(2));
					double averageResponseThroughtPut = ((Double) allMeasures.get(3));
					double totalTranactionPerSecond = ((Double) allMeasures.get(5));
					double maxServerLatency = ((Double) allMeasures.get(7));
					double maxPageLoad = ((Double) allMeasures.get(8));
					double urlCount = ((Double) allMeasures.get(9));

					double totalTransactions = -5;
					double samepleTransaction = -5;



					// Positive latency and load times are divided by 1000 and positive throughputs
					// by 1024; zero and negative values pass through unchanged.
					if(averageServerLatency > 0) {
						averageServerLatency = (averageServerLatency / 1000);
					}

					if(averagePageLoad > 0) {
						averagePageLoad = (averagePageLoad / 1000);
					}
					if(averageRequestThroughtPut > 0) {
						averageRequestThroughtPut = (averageRequestThroughtPut / 1024);
					}
					if(averageResponseThroughtPut > 0) {
						averageResponseThroughtPut = (averageResponseThroughtPut / 1024);
					}
					// With grouping on, both maxima are forced to -5, so real maxima are reported
					// only when urlFilterCount is 0.
					if(urlFilterCount !=0)
                        maxServerLatency=maxPageLoad=-5;
					if(maxServerLatency > 0) {
						maxServerLatency = (maxServerLatency / 1000);
					}

					if(maxPageLoad > 0) {
						maxPageLoad = (maxPageLoad/1000);
					}

					ArrayList currentList = new ArrayList();
					// Transaction and sampled counts are differences of raw group sums between
					// this call and the last, e.g. 1250 now and 1200 before gives 50. Without a
					// previous entry for the key, both stay -5.
					if(prevHash !=null && prevHash.size()>0) {
						ArrayList prevAl = (ArrayList) prevHash.get(key);
						if(prevAl != null && prevAl.size()>0) {
							double currentTransactions = ((Double) allMeasures.get(4));
							double sampleTransaction = ((Double) allMeasures.get(6));
							double prevSampleTransaction = ((Double) prevAl.get(6));
							double prevTransactions = ((Double) prevAl.get(4));
							if(currentTransactions >=0 && prevTransactions >=0) {
								totalTransactions = currentTransactions - prevTransactions;
							}

							if(sampleTransaction >=0 && prevSampleTransaction >=0) {
								samepleTransaction = sampleTransaction - prevSampleTransaction;
							}

						}
					}

					// Group sums are divided by the row count, e.g. a scaled page load of 0.9 over
					// 3 rows becomes 0.3. A -5 placeholder becomes about -1.67 for 3 rows and is
					// reset to -5 by the checks below.
					if(urlCount > 0){
						System.out.println("count::"+urlCount);
						averageServerLatency = (averageServerLatency / urlCount);
						averagePageLoad = (averagePageLoad / urlCount);
						averageRequestThroughtPut = (averageRequestThroughtPut / urlCount);
						averageResponseThroughtPut = (averageResponseThroughtPut / urlCount);
						totalTransactions = (totalTransactions / urlCount);
						totalTranactionPerSecond = (totalTranactionPerSecond / urlCount);
						samepleTransaction = (samepleTransaction / urlCount);
					}

					if (totalTransactions < 0) {
						totalTransactions = -5;
					}

					if (samepleTransaction < 0) {
						samepleTransaction = -5;
					}

					// Nine values are reported in measure order; the row counter is not included.
					currentList.add(new Double(averageServerLatency));
					currentList.add(new Double(averagePageLoad));
					currentList.add(new Double(averageRequestThroughtPut));
					currentList.add(new Double(averageResponseThroughtPut));
					currentList.add(new Double(totalTransactions));
					currentList.add(new Double(totalTranactionPerSecond));
					currentList.add(new Double(samepleTransaction));
					currentList.add(new Double(maxServerLatency));
					currentList.add(new Double(maxPageLoad));

					System.out.println(new StringBuffer().append("[ LtmAppURLAccessTest]").append("key:::").append(key).append(" meaureList::").append(currentList).toString());

					addNewMeasure(key,currentList);
				}

				// Only reached when metricHash has entries; the raw summed rows, not the scaled
				// values, are kept for the next call's differences.
				prevHash= (Hashtable)metricHash.clone();

			}


		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the value as double
	 *
	 * @param value
	 * @return double
	 */
	private double getDoubleValue(final String value) {
		// Unparsable or null text yields 0, so a blank or non-numeric column reads as a zero
		// measure.
		double val = 0;
		try {
			val = Double.parseDouble(value);
		} catch (Exception e) {
			val = 0;

		}
		return val;
	}

}
