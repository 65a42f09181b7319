/*
 * Collects per-client HTTP analytics by running a report command, either locally or over SSH for
 * an agentless Linux target, and reports them per /24 subnet through addNewMeasure.
 * computeMeasures maps each client IPv4 address to a subnet key by cutting off its last octet. It
 * sums the raw values of all clients in the same subnet into metricHash, together with a client
 * counter, then scales, averages and differences the sums. prevHash keeps the previous call's sums
 * so the transaction count becomes a per-cycle difference; with no previous entry it is -5. main
 * reuses one instance and calls computeMeasures every five seconds.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmClientSubNetTest extends GenericTest {
	/**
	 * Summed per-subnet rows from the last call that produced any; index 4 holds the cumulative
	 * transaction count.
	 */
	Hashtable prevHash=new Hashtable();
	EgUtilities egutil=EgUtilities.createInstance();
	/**
	 * Constructor of the class
	 * @param args (String[])
	 */
	public LtmClientSubNetTest(String args[]) {
		super(args);

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

	}

	/**
	 * The main method of the class
	 * @param args (String[])
	 */
	public static void main(String args[]) {

      LtmClientSubNetTest test=new LtmClientSubNetTest(args);
         while(true){
             try{
            	 Hashtable hashtable=new Hashtable();
				 test.computeMeasures(hashtable);
				 Thread.sleep(5000);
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
				outputs = egutil.getCommandOutputLines("echo \"show analytics http report view-by client-ip measures { average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions  }\" | tmsh", true);
			}else if(isSSH||isRexec){

				/* os/aluser checking before running the command */
				if(alos.equalsIgnoreCase("none")||aluser.equalsIgnoreCase("NONE")){
					errorMsg = new StringBuffer().append("LtmClientSubNetTest  is configured in Agentless and os/aluser can't  be NONE for "+targetHost).toString();
					logToErrorFile("ERROR",entity,errorMsg);
				}

				if(alos.equalsIgnoreCase("linux")){
					EgJavaSSH ttmp = new EgJavaSSH(targetHost,sshPort,aluser,alpassword);
					outputs	   = ttmp.executeCommand("echo \"show analytics http report view-by client-ip measures { average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions  }\" | tmsh");
				}
			}
			System.out.println("[LtmClientSubNetTest]ReportingName :" + reportingName + " output------------:"+outputs);
			// Empty output returns without reporting anything or touching prevHash.
			if(outputs == null || outputs.size() == 0 || outputs.isEmpty()){
				return;
			}
			Hashtable metricHash = new Hashtable();
			ArrayList descList = new ArrayList();

			ArrayList op = (ArrayList) outputs.get(0);
			int count = 0;
			// Data::----------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ---------- ----------
			if(op != null && op.size()>0){
				// Skips the first seven header lines of the first element's line list; each later
				// line may hold several pipe-separated records.
				for(int i=7; i<op.size(); i++){
					String data = (String) op.get(i);
					String desc = null;
					// Restarting count for each line makes every client record add 1 to its
					// subnet's counter at index 7.
					count=0;
					if(data != null) {
						StringTokenizer dataTokens = new StringTokenizer(data,"|");
						while(dataTokens.hasMoreTokens()) {
							ArrayList currMetricList = new ArrayList();
							String ipAdd = dataTokens.nextToken().trim();
							// An Aggregated or N/A row, or one without a dot, ends parsing of the
							// rest of that line.
							if(ipAdd == null || ipAdd.equalsIgnoreCase("Aggregated") || ipAdd.equalsIgnoreCase("N/A") || ipAdd.lastIndexOf(".") < 0){
								break;
							}
							String clientIP = ipAdd.substring(0, ipAdd.lastIndexOf("."));
							String subnet=clientIP+".0/24";
							// Seven values follow the address in command order, the first being
							// the average-server-latency column held here as a client RTT.
							// Unparsable text reads as 0, and a short row throws to the outer
							// catch.
							double averageClientRtt = getDoubleValue(dataTokens.nextToken().trim());
							double averagePageLoad = getDoubleValue(dataTokens.nextToken().trim());
							double averageRequestThroughtPut = getDoubleValue(dataTokens.nextToken().trim());
							double averageResponseThroughtPut = getDoubleValue(dataTokens.nextToken().trim());
							double totalTransactions = getDoubleValue(dataTokens.nextToken().trim());
							double totalTranactionPerSecond = getDoubleValue(dataTokens.nextToken().trim());
							double samepleTransaction = getDoubleValue(dataTokens.nextToken().trim());
							currMetricList.add(new Double(averageClientRtt));
							currMetricList.add(new Double(averagePageLoad));
							currMetricList.add(new Double(averageRequestThroughtPut));
							currMetricList.add(new Double(averageResponseThroughtPut));
							currMetricList.add(new Double(totalTransactions));
							currMetricList.add(new Double(totalTranactionPerSecond));
							currMetricList.add(new Double(samepleTransaction));
							currMetricList.add(new Double(++count));

							// Clients of one subnet are summed element by element, counter
							// included, so two clients give 2 at index 7. A pair with a negative
							// side sums to 0.
							if(metricHash.containsKey(subnet)) {
								ArrayList previous=(ArrayList)metricHash.get(subnet);
								for(int index=0; index<previous.size(); index++) {
									double prevValue = ((Double) previous.get(index)).doubleValue();
									double current = ((Double) currMetricList.get(index)).doubleValue();
									double delta = 0;
									if(prevValue >=0 && current >=0) {
										delta = prevValue + current;
									}
									currMetricList.set(index,new Double(delta));
								}

								metricHash.put(subnet,currMetricList);

							}
							else { metricHash.put(subnet,currMetricList); }
						}
					}
				}

			}
			System.out.println("[LtmClientSubNetTest]ReportingName :" + reportingName + " metricHash:::"+metricHash);

			if(metricHash != null && metricHash.size()>0){
				Enumeration keys = metricHash.keys();
				while(keys.hasMoreElements()){
					String key = (String)keys.nextElement();
					ArrayList allMeasures = (ArrayList) metricHash.get(key);
					double averageClientRtt = ((Double) allMeasures.get(0));
					double averagePageLoad = ((Double) allMeasures.get(1));
					double averageRequestThroughtPut = ((Double) allMeasures.get(2));
					double averageResponseThroughtPut = ((Double) allMeasures.get(3));
					double totalTranactionPerSecond = ((Double) allMeasures.get(5));


					// Positive times are divided by 1000 and positive throughputs by 1024 before
					// any averaging.
					if(averageClientRtt > 0) {
						averageClientRtt = (averageClientRtt / 1000);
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

					double securedTransactions = -5;

					// Only the two time values are divided by the client count; throughputs and
					// transactions per second stay as subnet totals. E.g. summed RTTs of 600 for 3
					// clients become 0.6 / 3 = 0.2.
					double recordCount = ((Double) allMeasures.get(7));
					if(recordCount > 0){
						averageClientRtt = (averageClientRtt / recordCount);
						averagePageLoad = (averagePageLoad / recordCount);
					}

					ArrayList currentList = new ArrayList();

					if(prevHash !=null && prevHash.size()>0) {
						ArrayList prevAl = (ArrayList) prevHash.get(key);
						if(prevAl != null && prevAl.size()>0) {
							double currentTransactions = ((Double) allMeasures.get(4));
							double prevTransactions = ((Double) prevAl.get(4));
							// Current sum minus the previous one, e.g. 1250 and 1200 give 50. A
							// fall such as 10 after 1200 gives -1190 and is reported as -5.
							securedTransactions = currentTransactions - prevTransactions;
						}
					}
					if (securedTransactions < 0) {
						securedTransactions = -5;
					}
					// Six values are reported; the sampled-transaction sum at index 6 and the
					// counter are not.
					currentList.add(new Double(averageClientRtt));
					currentList.add(new Double(averagePageLoad));
					currentList.add(new Double(averageRequestThroughtPut));
					currentList.add(new Double(averageResponseThroughtPut));
					currentList.add(new Double(securedTransactions));
					currentList.add(new Double(totalTranactionPerSecond));

					System.out.println(new StringBuffer().append("[LtmClientSubNetTest]").append("key:::").append(key).append(" meaureList::").append(currentList).toString());

					addNewMeasure(key,currentList);
				}

				// The raw sums, not the scaled values, are kept for the next difference; this
				// happens only when metricHash has entries.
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
