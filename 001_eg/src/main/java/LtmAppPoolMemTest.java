/*
 * Polls HTTP analytics per pool member through the tmsh command, either locally or over SSH in
 * agentless Linux mode, and adds one measure row per member. Output lines from the eighth onward
 * are split on '|' into a label and nine numbers, stopping at the Aggregated row, and latencies
 * and throughputs are rescaled. The transactions and client-side sample columns are reported as
 * the change since the previous run, using the raw values kept in prevHash. The first run, a new
 * member or a counter drop reports -5 in those two columns.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmAppPoolMemTest extends GenericTest {
	/**
	 * Holds the raw per-member rows of the last completed run, keyed by label; they are the
	 * baseline for the deltas at indexes 4 and 6.
	 */
	Hashtable prevHash = new Hashtable(); 
	EgUtilities egutil = EgUtilities.createInstance();

	
	
	public LtmAppPoolMemTest(String []args){
			super(args);
			setMeasureCount(measureCount);
			isNewDynamicInfoTest=true;
		}
	
	/**
	 * Standalone loop that runs every 5 seconds, forever; exceptions are printed and the loop
	 * continues.
	 */
	public static void main(String[] args){
        LtmAppPoolMemTest ltmPoolMemTest = new LtmAppPoolMemTest(args);
        while(true)
        {
            try
            {
            	ltmPoolMemTest.computeMeasures(new Hashtable());
            	Thread.sleep(5000);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
	
	public void computeMeasures(Hashtable params){
		
		try{
			ArrayList output = new ArrayList();
			if(!meAgentless) {
				output = egutil.getCommandOutputLines("echo \"show analytics http report view-by pool-member measures {  average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time }\" | tmsh",true);
			} else if( isSSH || isRexec) {
				// This branch only logs the problem. A non-linux alos leaves output empty, and the
				// run returns with no rows.
				if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE") ) {
					errorMsg= "LtmAppPoolMemTest "+
						" is configured in Agentless and os/aluser can't "+
						" be NONE for "+targetHost;
					logToErrorFile("ERROR", entity, errorMsg);
				}
                if(alos.equalsIgnoreCase("linux")) {
					EgJavaSSH sshObj=new EgJavaSSH(targetHost, sshPort, aluser, alpassword);
					output = sshObj.executeCommand("echo \"show analytics http report view-by pool-member measures {  average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time }\" | tmsh");
				}
                
			}

			
			System.out.println("[LtmAppPoolMemTest]ReportingName :"+reportingName+" output------------:"+output);
			if( output==null || output.size()==0 || output.isEmpty() ){
				return;
			}
			else {
				Hashtable metricHash = new Hashtable(); 
				ArrayList finalList = new ArrayList();
				// The first element of the result is read as the list of output lines, and rows
				// start at index 7, skipping seven header lines.
				ArrayList l = (ArrayList)output.get(0);
				if(l != null && l.size() >0){
					int listSize=l.size();
					
					//insert into hashmap to compare with old values and 
					//to do calculations
					
					for(int i=7;i<listSize;i++){
						String s = (String)l.get(i);
						String descritem1 = null;
						if(s!=null && s.length()>0){
							StringTokenizer st = new StringTokenizer(s,"|");
							while(st.hasMoreTokens()){
								finalList= new ArrayList();
								// The first token is the row label; reaching the Aggregated row
								// ends parsing of this line without storing anything for it.
								descritem1= (st.nextToken()).trim();
								if (descritem1 == null) {
									break;
								}else if (descritem1.equalsIgnoreCase("Aggregated")) {
									break;
								}
								
								// A row with fewer than nine values throws NoSuchElementException,
								// which the catch at the end prints. The run then stops and
								// prevHash keeps the older baseline. getDoubleValue turns an
								// unparsable token into 0.
								double avgSvrLtncy = getDoubleValue((st.nextToken()).trim());
								double avgPageLoadTime = getDoubleValue((st.nextToken()).trim());
								double avgReqTpt = getDoubleValue((st.nextToken()).trim());
								double avgResTpt = getDoubleValue((st.nextToken()).trim());
								double transaction = getDoubleValue((st.nextToken()).trim());
								double avgTps = getDoubleValue((st.nextToken()).trim());
								double clientSideSamp = getDoubleValue((st.nextToken()).trim());
								double maxSvrLtncy = getDoubleValue((st.nextToken()).trim());
								double maxPageLoadTime = getDoubleValue((st.nextToken()).trim());

									// -5 marks a delta that could not be computed.
									double latency = -5;
								double pageLoTime = -5;
								double tmpLat =-5;
								double tmpPgLoadTime =-5;

								
								//Converting milli seconds to seconds
								if(avgSvrLtncy>0)
									avgSvrLtncy = avgSvrLtncy/1000;
							
								//Converting milli seconds to seconds
								if(avgPageLoadTime > 0)
									avgPageLoadTime =  avgPageLoadTime/1000;
								
								//Converting bytes/second to kilo bites/second 
								if(avgReqTpt > 0)
									avgReqTpt =  avgReqTpt/1024;
							
								//Converting bytes/second to kilo bites/second 
								if(avgResTpt > 0)
									avgResTpt =  avgResTpt/1024;

								//Converting micro second to Milli second
								if(maxSvrLtncy > 0)
									maxSvrLtncy =  maxSvrLtncy/1000;
								
								//Converting micro second to Milli second
								if(maxPageLoadTime > 0)
									maxPageLoadTime =  maxPageLoadTime/1000;
								
								// Values are added in command order; index 4 holds transactions
								// and index 6 holds client-side samples, both still raw counts
								// here.
								finalList.add(new Double(avgSvrLtncy));
								finalList.add(new Double(avgPageLoadTime));
								finalList.add(new Double(avgReqTpt));
								finalList.add(new Double(avgResTpt));
								finalList.add(new Double(transaction));
								finalList.add(new Double(avgTps));
								finalList.add(new Double(clientSideSamp));
								finalList.add(new Double(maxSvrLtncy));
								finalList.add(new Double(maxPageLoadTime));
								
								// The copy is stored before indexes 4 and 6 are replaced, so the
								// next run subtracts from raw counts rather than from this run's
								// deltas.
								metricHash.put(descritem1, finalList.clone());
								if(prevHash!= null && prevHash.size()>0){
									ArrayList prevList = (ArrayList)prevHash.get(descritem1);
									if(prevList!=null && prevList.size()>0){
										double prevLate = (Double)prevList.get(4);
										double prevPageLoad = (Double)prevList.get(6);
										// For example, 120 transactions last run and 150 now give
										// 30, while a drop to 100 gives -20, which is reported as
										// -5 below. A label absent from the last run also stays at
										// -5.
										if( transaction >=0 && prevLate >=0)
											tmpLat = (transaction - prevLate);
										if( clientSideSamp >=0 && prevPageLoad >=0 )
											tmpPgLoadTime = (clientSideSamp  - prevPageLoad );
									}
								}
								
								latency = tmpLat<0 ? -5:tmpLat;
								pageLoTime = tmpPgLoadTime<0 ? -5:tmpPgLoadTime;

								// Report transactions and client-side samples as the change since the previous run
								finalList.set(4, new Double(latency));
								finalList.set(6, new Double(pageLoTime));
								System.out.println("[LtmAppPoolMemTest ] desc "+descritem1+" al::"+finalList);
								addNewMeasure(descritem1,finalList);
							}
						}
					}
					System.out.println("[LtmAppPoolMemTest]ReportingName :"+reportingName+" metricHash::"+metricHash);
				}
				// This is a shallow copy of this run's raw rows, replaced only when the whole
				// output parsed without an exception.
				prevHash = (Hashtable)metricHash.clone();	
		}			
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Returns 0 for non-numeric or null text instead of throwing, so one bad column still lets the
	 * row be reported.
	 */
	private double getDoubleValue(String token1){
		double value = 0;
		try{
			value = Double.parseDouble(token1);
		}catch(Exception e){			
			value =0;
			return value;
		}
		return value;
	}
}
