/*
 * Polls HTTP analytics per client IP through the tmsh command, either locally or over SSH in
 * agentless Linux mode, and adds one measure row per client. Output lines from the eighth onward
 * are split on '|' into a row label followed by nine numeric columns, and parsing of a line stops
 * at the Aggregated row. Latency and throughput values are rescaled, then all nine values are
 * added in command order. Each run's rows are kept in prevHash for the next run.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class LtmAppClientTest extends GenericTest {
	/**
	 * Holds the rows of the last completed run, keyed by row label; it is replaced at the end of
	 * each run that parses without an exception.
	 */
	Hashtable prevHash = new Hashtable(); 
	EgUtilities egutil = EgUtilities.createInstance();

	
	
	public LtmAppClientTest(String []args){
			super(args);
			setMeasureCount(measureCount);
			isNewDynamicInfoTest=true;
		}
	
	/**
	 * Standalone loop that computes measures every 5 seconds, forever, printing any exception and
	 * carrying on.
	 */
	public static void main(String[] args){
        LtmAppClientTest ltmClientTest = new LtmAppClientTest(args);
        while(true)
        {
            try
            {
            	ltmClientTest.computeMeasures(new Hashtable());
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
				// The first element of the returned list is itself read below as the list of
				// output lines.
				output = egutil.getCommandOutputLines("echo \"show analytics http report view-by client-ip measures { average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time }\" | tmsh",true);
			} else if( isSSH || isRexec) {
				// This branch only logs the problem. The command still runs if alos is linux, and
				// any other alos leaves output empty, so the run returns without rows.
				if(alos.equalsIgnoreCase("none") || aluser.equalsIgnoreCase("NONE") ) {
					errorMsg= "LtmAppClientTest "+
						" is configured in Agentless and os/aluser can't "+
						" be NONE for "+targetHost;
					logToErrorFile("ERROR", entity, errorMsg);
				}
                if(alos.equalsIgnoreCase("linux")) {
					EgJavaSSH sshObj=new EgJavaSSH(targetHost, sshPort, aluser, alpassword);
					output = sshObj.executeCommand("echo \"show analytics http report view-by client-ip measures { average-server-latency average-page-load-time average-request-throughput average-response-throughput transactions average-tps client-side-sampled-transactions max-server-latency max-page-load-time }\" | tmsh");
				}                
			}

			
			System.out.println("[LtmAppClientTest]ReportingName :"+reportingName+" output------------:"+output);
			if( output==null || output.size()==0 || output.isEmpty() ){
				return;
			}
			else {
				Hashtable metricHash = new Hashtable(); 
				ArrayList finalList = new ArrayList();
				ArrayList l = (ArrayList)output.get(0);
				if(l != null && l.size() >0){
					// Rows start at index 7, so the seven lines before it are skipped as header.
					int listSize=l.size();
					
					//insert into hashmap to compare with old values and 
					//to do calculations
					for(int i=7;i<listSize;i++){
						String s = (String)l.get(i);
						String descritem1 = null;
						
						if(s==null)
							continue;
						if(s!=null && s.length()>0){
							StringTokenizer st = new StringTokenizer(s,"|");
							while(st.hasMoreTokens()){
								finalList= new ArrayList();
								// The first token is the row label; reaching the Aggregated row
								// ends parsing of this line.
								descritem1= (st.nextToken()).trim();
								if (descritem1 == null) {
									break;
								}else if (descritem1.equalsIgnoreCase("Aggregated")) {
									break;
								}
								// All nine values must be present. A short row throws
								// NoSuchElementException, which the outer catch prints, ending the
								// run before prevHash is updated. getDoubleValue turns an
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
								
								//Converting micro second to Milli seconds 								
								if(maxSvrLtncy > 0)
									maxSvrLtncy =  maxSvrLtncy/1000;
								
								//Converting micro second to Milli seconds 								
								if(maxPageLoadTime > 0)
									maxPageLoadTime =  maxPageLoadTime/1000;
								
								// Values are added in command order, and only positive values were
								// rescaled, so zero and negatives pass through unchanged. For
								// example, an average server latency of 2500 becomes 2.5 and a
								// request throughput of 2048 becomes 2.0.
								finalList.add(new Double(avgSvrLtncy));
								finalList.add(new Double(avgPageLoadTime));
								finalList.add(new Double(avgReqTpt));
								finalList.add(new Double(avgResTpt));
								finalList.add(new Double(transaction));
								finalList.add(new Double(avgTps));
								finalList.add(new Double(clientSideSamp));
								finalList.add(new Double(maxSvrLtncy));
								finalList.add(new Double(maxPageLoadTime));

								metricHash.put(descritem1, finalList.clone());
								if(prevHash!= null && prevHash.size()>0){
									ArrayList prevList = (ArrayList)prevHash.get(descritem1);
									if(prevList!=null && prevList.size()>0){
										double prevLate = (Double)prevList.get(4);
										double prevPageLoad = (Double)prevList.get(6);
										if( transaction >=0 && prevLate >=0)
											tmpLat = (transaction - prevLate);
										if( clientSideSamp >=0 && prevPageLoad >=0)
											tmpPgLoadTime = (clientSideSamp - prevPageLoad);
									}
								}
								
								latency = tmpLat<0 ? -5:tmpLat;
								pageLoTime = tmpPgLoadTime<0 ? -5:tmpPgLoadTime;

								System.out.println("[LtmAppClientTest ] desc "+descritem1+" al::"+finalList);
								addNewMeasure(descritem1,finalList);
							}
							// This overwrites the stored copy with the live list. After the
							// Aggregated break, descritem1 is 'Aggregated' and finalList is the
							// fresh empty list, so that label maps to an empty list.
							metricHash.put(descritem1, finalList);	
						}
					}
					System.out.println("[LtmAppClientTest]ReportingName :"+reportingName+" metricHash::"+metricHash);
				}
				// This is a shallow copy. Empty output returns earlier and leaves prevHash as it
				// was.
				prevHash = (Hashtable)metricHash.clone();	
		}			
		}catch(Exception e){
			e.printStackTrace();
		}		

	}

	/**
	 * Parses a token as a double, returning 0 for non-numeric text or null instead of throwing, so
	 * one bad column does not drop the row.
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
