/*
 * Polls a SOAP service for J2EE cache statistics and turns each returned cache row into one
 * measure set per process and cache. The SOAP request built from the operation name goes out
 * through invokeOperation; the reply is then checked for faults and for the expected elements, and
 * parseXML splits it into delimiter-joined rows. Each row yields a status code, the size, a hit
 * ratio and two invalidation deltas. For non-green caches a detail string is also stored in
 * measureDDHash, which the companion _DD class reads by the same process\cache key. Invalidation
 * counters persist across calls so that each call can report the change since the one before.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SapWasCachesTest extends SapControlBase {
	
	private static final String operation = "J2EEGetCacheStatistic";
	
	/**
	 * Field names in the order parseXML should emit them; the tokenizer below reads tokens in this
	 * same order, and the list's size (18) is the token count a row must have.
	 */
	private static ArrayList elemList; 
	static { 
		elemList = new ArrayList();
		elemList.add("cachename"  ); 	////0
		elemList.add("processname"); 	////1
		elemList.add("type"       ); 	////2
		elemList.add("size"       ); 	////3
		elemList.add("attrSize"    ); 	////4
		elemList.add("keysSize" ); 		////5
		elemList.add("cachedObjects"  );  	////6
		elemList.add("usedObjects"  );        ////7
		elemList.add("puts"       ); 	////8
		elemList.add("gets"       ); 	////9
		elemList.add("hits"		  );  ////10
		elemList.add("changes"    ); 	////11
		elemList.add("removes"	  ); 	////12
		elemList.add("evictions"  ); 	////13
		elemList.add("instanceInvalidations"  );	////14
        elemList.add("clusterInvalidations"   );	////15
        elemList.add("updateTime");		////16
		elemList.add("dispstatus"); 	////17
	}
	
	/**
	 * Detail strings for caches whose status is not GREEN, keyed by process\cache; freeTest
	 * replaces the table, so an entry stays until then even if the cache turns green later.
	 */
	protected Hashtable measureDDHash = new Hashtable();
	
	/**
	 * Invalidation counters from the previous call, keyed by measure title, used to compute
	 * the instance and cluster invalidation deltas.
	 */
	private Hashtable processPrevInstanceValidations = new Hashtable();
	/**
	 * Same role as the instance table above, but for cluster invalidation counters.
	 */
	private Hashtable processPrevClusterValidations = new Hashtable();
	
	public SapWasCachesTest(String args[]) { 
		super(args);
		isDynamicInfoTest = true;
	}

	/**
	 * The params table is ignored; every scheduled run computes and stores measures.
	 */
	public void computeMeasures(Hashtable params){
		debugComputeMeasures(true);
	}
	
	/**
	 * With updateFlag false the measures are only printed and not passed to addNewMeasure, which
	 * is how main runs it.
	 */
	public void debugComputeMeasures(boolean updateFlag){
		
    	int rTag = -1;
		ArrayList parsedList = new ArrayList();
		ArrayList errdata = new ArrayList();
		// The previous counters are kept across calls, so the first call for a cache reports
		// both invalidation deltas as 0.0.
		
		try { 
			String SoapRequest = getSoapRequest(operation);
			String SoapResponse = invokeOperation(SoapRequest,operation,wsdlUrl,os_user,os_pass);
			// Computed before the null and fault checks; only the values 0, 1 and -1 lead to the
			// branches below, and anything else prints the unknown-error message.
			rTag = checkForExactSoapResponse(elemList,SoapResponse,"<cache/>");
			if  (SoapResponse == null || SoapResponse.trim().length() == 0){ 
				printOut("Error " + entity + " : cannot get soap response from invokeOperation()");
				return;
			
			}else{
				// A reply containing either fault marker is treated as a SOAP fault, and no row is
				// processed.
				if ((SoapResponse.indexOf("faultcode") >= 0) || (SoapResponse.indexOf("faultstring") >= 0 )  ) {
					 errMsg = getFaultMessage(SoapResponse);
					 printOut("Error " + entity + " : " + errMsg);
					 return;
				}
				else {
					if (rTag == 0) {
						printOut("No output for: "+entity+" : Elements List = "+elemList+"and SoapResponse = "+SoapResponse);
						return;
					}
					else if (rTag == 1) {
						parsedList = parseXML(elemList,SoapResponse,delimiter);
						if(parsedList.size() == 0) {
							printOut("Error "+entity+" : in parsedList "+parsedList);
							return;
						}
						else {
							String cacheName = null, processName = null, type = null, dispstatus = null;
							String size = null, attrSize = null, keysSize = null;
							String  cachedObjects = null,usedObjects = null,puts = null, gets = null, hits = null;
							String changes = null, removes = null, evictions = null;
							String instanceInvalidations = null, clusterInvalidations = null;
							String updateTime = null ;
							
							
							// Each row is handled on its own, but a NumberFormatException from the
							// hits, gets or invalidation parsing reaches the outer catch and ends
							// the loop for all remaining rows.
							for ( int i =0; i< parsedList.size();i++){
								System.out.println(parsedList.get(i));
								ArrayList measureHash = new ArrayList();
								// The per-row field order must match elemList, because each
								// nextToken call is bound to one position.
								StringTokenizer stk = new StringTokenizer((parsedList.get(i)).toString(),delimiter);
								
								// A row with any other token count is skipped, and the caches
								// after it are still reported; StringTokenizer drops empty
								// fields, so a blank value also shortens the row.
								if (stk.countTokens() !=  elemList.size()){
									logToErrorFile("ERROR : "+entity, "No of tokens are lessthan elements required at : ",parsedList.get(i).toString());
									printOut("ERROR : "+entity+" No of tokens are lessthan elements required at : "+parsedList.get(i).toString());
									continue;
								}else{

									cacheName = stk.nextToken();		
									processName = stk.nextToken();		
									type = stk.nextToken();
									size = stk.nextToken();						
									attrSize = stk.nextToken();		
									keysSize = stk.nextToken();		
									cachedObjects = stk.nextToken();
									usedObjects = stk.nextToken();
									puts = stk.nextToken();
									gets = stk.nextToken();
									hits = stk.nextToken();
									changes   = stk.nextToken();
									removes = stk.nextToken();
									evictions  = stk.nextToken();							
									instanceInvalidations = stk.nextToken();
									clusterInvalidations = stk.nextToken();
                                    updateTime  = stk.nextToken();
									dispstatus = stk.nextToken(); 
									String measureTitle = null, measureDetails=null;
							        double prevInstanceValidations;
									double prevClusterValidations;

							          
							          // The key joins process and cache with a single backslash,
							          // for example process server0 and cache C1 give server0\C1;
							          // the _DD class looks up the same string.
							          measureTitle = processName+"\\"+cacheName;


							          if ((measureTitle == null)||(measureTitle.trim().length() == 0)){
							        	  printOut("DEBUG : Info is null for data "+parsedList.get(i));
						                  measureDetails = "Not Available";
						              }
							          else {
							        	  
							        	  
							        	  // A missing status is set to Not Available and skips the
							        	  // prefix stripping, so it falls through to the -5.0
							        	  // code.
							        	  if (dispstatus == null || dispstatus.trim().length() ==0){
							        		  dispstatus = "Not Available"; 
							        	  }
							        	  if (!dispstatus.equalsIgnoreCase("Not Available")){
										       dispstatus = replace(dispstatus,"SAPControl-","");										 											       
								          }
							        	  
							        	  // Status maps as GREEN 1.0, YELLOW 2.0, RED 3.0, GRAY
							        	  // 4.0, case-insensitively; any other text gives -5.0.
							        	  double P1 = dispstatus.equalsIgnoreCase("GREEN") ?  1.0:(dispstatus.equalsIgnoreCase("YELLOW") ? 2.0:( dispstatus.equalsIgnoreCase("RED") ? 3.0:(dispstatus.equalsIgnoreCase("GRAY") ? 4.0:-5.0)));
							        	  double P4 = -5.0;
							        	  
							        	  double dblCacheSize;
							        	  try{
	                                           // An unparsable size does not drop the row; it is
	                                           // reported as -5.0 while the other measures are
	                                           // still computed.
	                                           dblCacheSize = Double.parseDouble(size);
							        	  }catch (Exception e){
	                                           printOut("ERROR : Exception occured while casting string to double for size="+size+"_Row is"+parsedList.get(i));
	                                           dblCacheSize = -5.0;
	                                      }
	                                      
	                                      // hit ratio in percent
	                                      double P2 = (new Double(hits).doubleValue() / new Double(gets).doubleValue()) * 100;
	                                      // Only 0/0 yields NaN here, so a cache with no gets and
	                                      // no hits reports a 0.0 ratio; for example 30 hits over
	                                      // 40 gets gives 75.0.
	                                      if (Double.isNaN(P2)) {
	                                    	  P2 = 0.0;
	                                      }
	                                  
	                                      
	                                      double P3 = -5.0, instanceValidationsDelta =0.0;
	                                     
	                                      // With no stored counter for this key the delta stays
	                                      // 0.0. Otherwise only a count above the previous one
	                                      // gives the difference (for example 12 after 9 gives
	                                      // 3.0), and any other count gives -5.0 and an error log.
	                                      if ( (processPrevInstanceValidations != null) && (processPrevInstanceValidations.containsKey(measureTitle))) {
	                                    	  prevInstanceValidations = ((Double)processPrevInstanceValidations.get(measureTitle)).doubleValue();
	                                    	  double currInstanceValidations = ((new Double(instanceInvalidations)).doubleValue());
	                                    	  if ( currInstanceValidations > prevInstanceValidations ) {
	                                    		  instanceValidationsDelta = currInstanceValidations - prevInstanceValidations;
	                                    	  }
	                                    	  else {
	                                    		  printOut("ERROR : "+entity+" Current Instance Validations are lesser than the previous Validations.");
	                                    		  logToErrorFile("ERROR :",entity,"Current Instance Validations are lesser than the previous Validations.");
	                                    		  instanceValidationsDelta = -5.0;
	                                    	  }
	                                      }
	                                      
	                                      
	                                      // The current counter is stored after the comparison in
	                                      // every case, so it becomes the next call's baseline
	                                      // even when -5.0 was reported.
	                                      processPrevInstanceValidations.put(measureTitle, new Double(instanceInvalidations));
	                                      
	                                      double P5 = -5.0,clusterValidationsDelta = 0.0;
	                                      
	                                      if ( (processPrevClusterValidations != null) && (processPrevClusterValidations.containsKey(measureTitle))) {
	                                    	  prevClusterValidations = ((Double)processPrevClusterValidations.get(measureTitle)).doubleValue();
	                                    	  
	                                    	  double currClusterValidations = ((new Double(clusterInvalidations)).doubleValue());
	                                    	  if ( currClusterValidations > prevClusterValidations ) {
	                                    		  clusterValidationsDelta = currClusterValidations - prevClusterValidations;
	                                    	  }
	                                    	  else {
	                                    		  printOut("ERROR : "+entity+" Current Cluster Validations are lesser than the previous Validations.");
	                                    		  logToErrorFile("ERROR :",entity,"Current Cluster Validations are lesser than the previous Validations.");
	                                    		  clusterValidationsDelta = -5.0;
	                                    	  }
	                                      }
	                                     
	                                      // As with the instance counter, the stored value is
	                                      // replaced on every row that gets this far.
	                                      processPrevClusterValidations.put(measureTitle, new Double(clusterInvalidations));
	                                     
										  String dd;
	                                      dd = "";
	                                      if (P1 != 1.0) {
	                                    	  // The detail line joins eleven raw fields with
	                                    	  // fieldSep in a fixed order, which is the order the
	                                    	  // detail display receives them in.
	                                    	  dd =	type + fieldSep + updateTime + fieldSep + puts + fieldSep + gets + fieldSep + attrSize + fieldSep + keysSize + fieldSep + cachedObjects + fieldSep + usedObjects + fieldSep + changes + fieldSep + removes + fieldSep + evictions;
	                                    	  measureDDHash.put(measureTitle,dd);
	                                      }
	                                      
	                                      // Order of the five values: status code, size, hit
	                                      // ratio, instance delta, cluster delta.
	                                      measureHash.add(new Double(P1));
		                                  measureHash.add(new Double(dblCacheSize));
										  measureHash.add(new Double(P2));
											measureHash.add(new Double(instanceValidationsDelta));
		                                  measureHash.add(new Double(clusterValidationsDelta));
								      printOut("Adding cache measures for cache "+measureTitle+" : "+measureHash);
									  if(updateFlag){ 
										  addNewMeasure(measureTitle,measureHash);	
							          }   	
									  }
								}
							}		 
							
						}
					}
					else if (rTag == -1) {
						printOut("Specified tags are not available in SoapResponse : "+entity+" : Elements List = "+elemList+"and SoapResponse = "+SoapResponse);
					}
					else 
						printOut("Unknown Error occured. Please debug.");	
				}
			}
		}catch (Exception e) { 
			printOut("ERROR : " + entity + " Exception in computeMeasures :: " + e);
			logToErrorFile("ERROR : ",entity,"Exception in computeMeasures :: " + e);
		}
		
	}
	/**
	 * Only the detail table is reset; the previous-counter tables survive, so deltas continue
	 * across test cycles.
	 */
	public void freeTest(){
		
		measureDDHash = new Hashtable();
	}
	
  public static void main(String args[]){
    SapWasCachesTest obj = new SapWasCachesTest(args);
    // decryptPassword is called before the request, presumably so that os_pass holds a usable
    // value when invokeOperation is called.
    obj.decryptPassword();
    obj.debugComputeMeasures(false);
  
    
  }
}
