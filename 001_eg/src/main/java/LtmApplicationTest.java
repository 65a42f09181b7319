/*
 * Collects per-application HTTP analytics by running a report command, either locally or over SSH
 * for an agentless Linux target, and reports one list of eleven measures per output line through
 * addNewMeasure. computeMeasures scales times by 1000 and throughputs by 1024, and stores each
 * row's values in metricHash. It then replaces the transaction and sampled-transaction counts with
 * the difference from the same application's entry in prevHash, which holds the previous call's
 * values. The first call, or an application not seen before, reports -5 for those two counts. main
 * reuses one instance and calls computeMeasures with a pause of 1000000 ms between calls.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmApplicationTest extends GenericTest {
	/**
	 * Per-application values from the last call whose output had lines, with the cumulative
	 * transaction count at index 6 and the sampled count at index 8.
	 */
	Hashtable prevHash=new Hashtable();
	EgUtilities egutil=EgUtilities.createInstance();
	/**
	 * Constructor of the class
	 * @param args (String[])
	 */
	public LtmApplicationTest(String args[]) {
		super(args);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

	}

	/**
	 * The main method of the class
	 * @param args (String[])
	 */
	public static void main(String args[]) {

      LtmApplicationTest test=new LtmApplicationTest(args);
         while(true){
             try{
            	 Hashtable hashtable=new Hashtable();
				 test.computeMeasures(hashtable);
				 Thread.sleep(1000000);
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
			// Local mode runs the command here. Agentless mode needs SSH or Rexec and a Linux
			// target; otherwise outputs stays empty and the method returns below.
			if(! meAgentless) {
				outputs = egutil.getCommandOutputLines("echo \"show analytics http report view-by application measures {average-concurrent-sessions average-new-sessions average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time  }\" | tmsh", true);
			}else if(isSSH||isRexec){

				/* os/aluser checking before running the command */
				if(alos.equalsIgnoreCase("none")||aluser.equalsIgnoreCase("NONE")){
					errorMsg = new StringBuffer().append("LtmApplicationTest  is configured in Agentless and os/aluser can't  be NONE for "+targetHost).toString();
					logToErrorFile("ERROR",entity,errorMsg);
				}

				if(alos.equalsIgnoreCase("linux")){
					EgJavaSSH ttmp = new EgJavaSSH(targetHost,sshPort,aluser,alpassword);
					outputs	   = ttmp.executeCommand("echo \"show analytics http report view-by application measures {average-concurrent-sessions average-new-sessions average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time  }\" | tmsh");
				}
			}
			System.out.println("[LtmApplicationTest ]ReportingName :" + reportingName + " output------------:"+outputs);
			// Empty output returns before prevHash is touched, so the next cycle with output
			// differences against older counts.
			if(outputs == null || outputs.size() == 0 || outputs.isEmpty()){
				return;
			}
			Hashtable metricHash = new Hashtable();

			// The first element holds the output lines; the first seven are skipped as header.
			ArrayList op = (ArrayList) outputs.get(0);
			// Data::----------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
			if(op != null && op.size()>0){
				for(int i=7; i<op.size(); i++){
					String data = (String) op.get(i);
					String desc = null;

					ArrayList currMetricList = new ArrayList();
					// Null or empty lines are skipped and produce no measure.
					if(data != null && data.length() >0 ) {
						StringTokenizer dataTokens = new StringTokenizer(data,"|");
						while(dataTokens.hasMoreTokens()) {
							desc = dataTokens.nextToken();
							// The first field is the application name and the eleven that follow
							// match the command's measure order. Unparsable text reads as 0, and a
							// short row throws out to the outer catch, which ends the cycle.
							double totalConcurrentSessions = getDoubleValue(dataTokens.nextToken().trim());
							double totalNewSessions = getDoubleValue(dataTokens.nextToken().trim());
							double averageServerLatency = getDoubleValue(dataTokens.nextToken().trim());
							double averagePageLoad = getDoubleValue(dataTokens.nextToken().trim());
							double averageRequestThroughtPut = getDoubleValue(dataTokens.nextToken().trim());
							double averageResponseThroughtPut = getDoubleValue(dataTokens.nextToken().trim());
							double totalTransactions = getDoubleValue(dataTokens.nextToken().trim());
							double totalTranactionPerSecond = getDoubleValue(dataTokens.nextToken().trim());
							double samepleTransaction = getDoubleValue(dataTokens.nextToken().trim());
							double maxServerLatency = getDoubleValue(dataTokens.nextToken().trim());
							double maxPageLoad = getDoubleValue(dataTokens.nextToken().trim());
							// Positive times are divided by 1000 and positive throughputs by 1024;
							// zero and negatives are kept as read.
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
							if(maxServerLatency > 0) {
								maxServerLatency = (maxServerLatency / 1000);
							}

							if(maxPageLoad > 0) {
								maxPageLoad = (maxPageLoad/1000);
							}


							// New sessions are stored before concurrent sessions, the reverse of
							// the column order, so the reported list starts with new sessions.
							currMetricList.add(new Double(totalNewSessions));
							currMetricList.add(new Double(totalConcurrentSessions));
							currMetricList.add(new Double(averageServerLatency));
							currMetricList.add(new Double(averagePageLoad));
							currMetricList.add(new Double(averageRequestThroughtPut));
							currMetricList.add(new Double(averageResponseThroughtPut));
							currMetricList.add(new Double(totalTransactions));
							currMetricList.add(new Double(totalTranactionPerSecond));
							currMetricList.add(new Double(samepleTransaction));
							currMetricList.add(new Double(maxServerLatency));
							currMetricList.add(new Double(maxPageLoad));

							// A copy is stored so that prevHash keeps the raw cumulative counts
							// after indexes 6 and 8 of currMetricList are overwritten with
							// differences below.
							metricHash.put(desc,(ArrayList) currMetricList.clone());

							double totalTransactions1 = -5;
							double samepleTransaction1 = -5;

							// Difference from the last call, e.g. 1250 now and 1200 before gives
							// 50. A counter that dropped, 10 after 1200, gives a negative that is
							// reset to -5, as is any application missing from prevHash.
							if(prevHash !=null && prevHash.size()>0) {
								ArrayList prevAl = (ArrayList) prevHash.get(desc);
								if(prevAl != null && prevAl.size()>0) {

									double prevTransactions = ((Double) prevAl.get(6));
									double prevSampleTransactions = ((Double) prevAl.get(8));
									if(totalTransactions >=0 && prevTransactions >=0) {
										totalTransactions1 = totalTransactions - prevTransactions;
									}

									if(samepleTransaction >=0 && prevSampleTransactions >=0) {
										samepleTransaction1 = samepleTransaction - prevSampleTransactions;
									}


								}
							}

							if (totalTransactions1 < 0) {
								totalTransactions1 = -5;
							}

							if (samepleTransaction1 < 0) {
								samepleTransaction1 = -5;
							}


							currMetricList.set(6,new Double(totalTransactions1));
							currMetricList.set(8,new Double(samepleTransaction1));

						}
						System.out.println("[LtmApplicationTest ] desc " + desc + " al::" + currMetricList);
						// Reported under the last name parsed on the line.
						addNewMeasure(desc,currMetricList);
					}
				}

				System.out.println("[LtmApplicationTest]ReportingName :" + reportingName + " metricHash::"+metricHash);
				// Replaced whenever op has lines, so an application absent from this output has no
				// previous entry next time.
				prevHash=(Hashtable)metricHash.clone();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * get the value as double
	 *
	 * @param Val
	 * @return value in Double
	 */
	private double getDoubleValue(final String Val) {
		// Unparsable or null text yields 0, so a blank or non-numeric column reads as a zero
		// measure.
		double val = 0;
		try {
			val = Double.parseDouble(Val);
		} catch (Exception e) {
			val = 0;

		}
		return val;
	}

}
