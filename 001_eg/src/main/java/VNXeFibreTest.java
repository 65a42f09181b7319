/*
 * Collects a health value and front-end read/write data-rate and IOPS figures for each Fibre
 * Channel port a storage system reports, and hands them to addNewMeasure. computeMeasures and
 * debugComputeMeasures both lead into collectMeasures. It first runs the version-specific port
 * listing command and parses its blocks into per-port health lists and detail lines, keyed by the
 * upper-cased SP name, a slash and the port id. It then runs four metric commands over a time
 * window from timeConvertion, appends each command's maximum and average to every port, and keeps
 * the per-interval rows. Finally each port's nine values are scaled, rounded and recorded, while
 * the five public tables collect detail and time-series lines; collectMeasures only adds to them,
 * so freeTest is what empties them. Some failures record one list of nine -5 values; others only
 * log and return.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Each port found yields one list of nine values, the count given to setMeasureCount in the
 * constructor.
 */
public class VNXeFibreTest extends VNXeBase{	
	
	/**
	 * Detail-line table keyed by the upper-cased SP name, a slash and the port name; each value is
	 * a one-element list holding the 12-field port description line. Only ports whose health value
	 * is above zero are put here.
	 */
	public Hashtable vnxEFibreDDHT =new Hashtable();
	/**
	 * Read IOPS rows per port, under the same keys as vnxEFibreDDHT; each value is a list of
	 * 12-field lines with the read IOPS count in field 8.
	 */
	public Hashtable vnxEFibreReadIOPSDDHT =new Hashtable();
	/**
	 * Write IOPS rows per port, same keys and layout, with the value in field 9.
	 */
	public Hashtable vnxEFibreWriteIOPSDDHT =new Hashtable();
	/**
	 * Data read rows per port, same keys and layout, with the value divided by 1024 in field 10.
	 */
	public Hashtable vnxEFibreDataReadDDHT =new Hashtable();
	/**
	 * Data write rows per port, same keys and layout, with the value divided by 1024 in field 11.
	 */
	public Hashtable vnxEFibreDatawriteDDHT =new Hashtable();
	
	/**
	 * Health value plus the maximum and average from each of the four metric commands: 1 + 4×2 =
	 * 9. Every all -5 fallback list has this length too.
	 */
	private static final int VNXE_FIBRE_MEASURE_COUNT =9;
	 
	/**
	 * Passes the arguments to the base class, then fixes the measure count at nine before any
	 * collection runs.
	 */
	public VNXeFibreTest(String argv[]){
		super(argv);
		setMeasureCount(VNXE_FIBRE_MEASURE_COUNT);
	}
	
	/**
	 * Replaces all five public tables with empty ones; collectMeasures only puts into them, so
	 * without this call entries from earlier runs stay and only keys seen again get overwritten.
	 */
	public void freeTest(){
				vnxEFibreDDHT =new Hashtable();
				vnxEFibreReadIOPSDDHT =new Hashtable();
				vnxEFibreWriteIOPSDDHT =new Hashtable();
				vnxEFibreDataReadDDHT =new Hashtable();
				vnxEFibreDatawriteDDHT =new Hashtable();
	  }
	
	/**
	 * Normal run: debugMode is false, so results go to addNewMeasure.
	 */
	public void computeMeasures(Hashtable params){
			debugComputeMeasures(params, false);
	}
	
	/**
	 * With debug true the same collection runs, but every addNewMeasure call is skipped, so only
	 * the printed and logged output and the five public tables show the results.
	 */
	public void  debugComputeMeasures(Hashtable params,boolean debug){
		
		collectMeasures(params,spaIP,debug);
	}	
	
	/**
	 * Whole collection in one pass. debugMode only gates addNewMeasure; the prints and extra
	 * logging use the name debug, which is not this parameter. Any exception inside is caught at
	 * the end, so ports already recorded stay recorded and later ones get nothing.
	 */
	public void  collectMeasures(Hashtable keyValHT,String spaIP,boolean debugMode){
			
			try {			
			
					String fibre_cmd=null;
					
					String sub_key="";
					
					String speedField=null;
					
					String requestedSpeedField=null;
					
					String availableSpeedsField=null;
					
					String connectorTypeField=null;
					
					String wwnField=null;
					
					// Health table: key is the upper-cased SP name, a slash and the port id; value
					// is a list starting with the checkState result and grown by two entries per
					// metric command.
					Hashtable fiberNddHT =new Hashtable();
					
					// Same keys as fiberNddHT, since both are filled under the same id check; each
					// value is a two-element list of the SP/name output key and the detail line.
					Hashtable ddfibreHT =new Hashtable();// hashtable used to store fibrename and ddline
					
					
					
					// These flags track which part of a metric command's output is being read;
					// they are reset before each command's lines are parsed.
					boolean summaryFlag= false;
					boolean averageFlag= false;
					boolean maximumFlag= false;
		
					
					// Only versions 1600 and 3200 pick a command table; the "fc" entry is the port
					// listing command.
					if(vnxeVersion.equalsIgnoreCase("1600")){
						
							fibre_cmd=(String)VNXE_1600_CMDS.get("fc") ;
									
					}else if(vnxeVersion.equalsIgnoreCase("3200")){
						
							fibre_cmd=(String)VNXE_3200_CMDS.get("fc") ;
						
					}
							
					// The executed line is cmdPath plus the command; the debug print shows
					// cmdPathDebug in its place.
					String fibre_exec= cmdPath+" "+fibre_cmd;
					
					if(debug){
						printOut(cmdPathDebug+" "+fibre_cmd);
					}
					
					
					// Output is decoded as UTF-16. As read below, element 0 of the result holds
					// the output lines and element 1 the error lines.
					ArrayList outarraylist=egu.getExecOutputLines(fibre_exec,tmp_timeout,fibre_exec,"UTF-16");
					
				// Fewer than two elements means the two-part result is missing, so the run ends
				// without recording any measure.
				if(outarraylist == null || outarraylist.isEmpty() || outarraylist.size() < 2 ) 	{
							
							printOut("Error  outarraylist value is null");
							putErrorMessageToLogfile("Error  outarraylist value is null");
							return;
				}	
					
					
				
					ArrayList OutputArrayList =(ArrayList)outarraylist.get(0);
					
					ArrayList outputErrorStringArray =(ArrayList)outarraylist.get(1);
					
					
					// Error lines are only logged and parsing still goes on with whatever output
					// came back; only an empty output with no error lines ends the run here.
					if(outputErrorStringArray != null && !outputErrorStringArray.isEmpty() && outputErrorStringArray.size() > 0){
					
							printOut("[Error] OutputArrayList error line "+outputErrorStringArray+" OutputArrayList lines "+OutputArrayList,debug);
						
							putErrorMessageToLogfile("[Error] OutputArrayList error line "+outputErrorStringArray+" OutputArrayList lines "+OutputArrayList);
						
							printOut("Error in execute commands",debug);
							
							putErrorMessageToLogfile("Error in execute commands");
							
					}else if(OutputArrayList == null || OutputArrayList.isEmpty() || OutputArrayList.size() == 0){
					
							printOut("[Error] OutputArrayList error line "+outputErrorStringArray+" OutputArrayList lines "+OutputArrayList,debug);
						
							putErrorMessageToLogfile("[Error] OutputArrayList error line "+outputErrorStringArray+" OutputArrayList lines "+OutputArrayList);
						
							printOut("Error in execute commands output null",debug);
							
							putErrorMessageToLogfile("Error in execute commands output null");
							
							return ;
							
					}
					
					// The listing is a sequence of "key = value" blocks, each opened by an id
					// line; values are cut out with getTokens on "=" and trimmed.
					if( OutputArrayList != null && !OutputArrayList.isEmpty() && OutputArrayList.size() > 0 )  {
					
							String fibreIDField=null;
							
							String fibreNameField=null;
							
							String spNameField=null;
							
							String healthDetailsValue=null;
							
							String healthStateValue=null;
							
							double value =0.0;
							
							String outPutLine="";
							
							String outPutLineTmp="";
						
							int lineno=0;
							
							int totalOutputLine = OutputArrayList.size();
												
		
								// Blank lines are skipped. Each line is trimmed and a lower-cased
								// copy is used for all prefix tests, so matching ignores case
								// while stored values keep theirs.
								for(  lineno =0;lineno<totalOutputLine;lineno++){
								
										outPutLine = (String )OutputArrayList.get(lineno);
										if(outPutLine == null || outPutLine.trim().length()== 0){
											continue;
										}
										outPutLine= outPutLine.trim();
										
										outPutLineTmp=outPutLine.toLowerCase();
										
										printOut("OutputLine-------> :"+outPutLine,debug);
										
										printOut("OutputTmpLine-------> :"+outPutLineTmp,debug);
										
										// Each of these four messages means the tool could not
										// reach or use the system; the run ends at once without
										// recording -5 values.
										if( outPutLineTmp.startsWith("the system was unable to connect to the storage server")){
											
												printOut(outPutLine);
												
												putErrorMessageToLogfile(outPutLine);
												
												return;
										}else if( outPutLineTmp.startsWith("you do not have access to perform the requested operation")){
											
												printOut("Error in Connection either user/pass incorrect : "+outPutLine);
												
												putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+outPutLine);
												
												return;
										}else if( outPutLineTmp.startsWith("internal error on server side")){
											
												printOut("Error Internal error on server side : "+outPutLine);
												
												putErrorMessageToLogfile("Error Internal error on server side : "+outPutLine);
												
												return;
										}else if( outPutLineTmp.startsWith("remote server is not available")){
											
												printOut("Error Remote server is not available : "+outPutLine);
												
												putErrorMessageToLogfile("Error Remote server is not available : "+outPutLine);
												
												return;
										}// end if
									
									
									// On the first id line fibreIDField is still null, so only the
									// id is stored. The field variables are not cleared between
									// blocks, so a block lacking one of the lines below keeps the
									// previous port's value.
									if(isIdLine(outPutLineTmp)){
										
											// The new id is held apart because the block being
											// closed still needs the old id for its keys.
											String nextFibreIDField=getTokens(outPutLine,"=").trim();
											
											// a new id line closes the block of the previous port
											if(fibreIDField != null && fibreIDField.trim().length() != 0){
												
												// checkState turns the health state text into the
												// number stored first in the port's list.
												value = checkState(healthStateValue);
												ArrayList measureArrayList1 = new ArrayList();
												measureArrayList1.add(new Double(value));
												
												if(fibreIDField != null && fibreIDField.trim().length() > 0){
													
														// Key example: SP value "spa" and id "x" give
														// "SPA/x"; summary rows of the metric commands are
														// later matched against this exact string.
														fiberNddHT.put(spNameField.toUpperCase()+"/"+fibreIDField,measureArrayList1);
														
												}
												
												// Detail line: SP, health details, speed, requested
												// speed, available speeds, connector type and wwn,
												// then five "-" fillers, twelve fields joined by
												// fieldSep, the same width as the time-series rows
												// built later.
												String ddLine=spNameField+fieldSep+healthDetailsValue+fieldSep+speedField+fieldSep+requestedSpeedField+fieldSep+availableSpeedsField+fieldSep+connectorTypeField		
														   +fieldSep+wwnField+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
												// collecting fiber key, ddLine and storing to hashtable
												ArrayList fiberddLineValue=new ArrayList();
												// Output uses the SP/name key, while the tables
												// inside this method use SP/id.
												fiberddLineValue.add(spNameField.toUpperCase()+"/"+fibreNameField);
												fiberddLineValue.add(ddLine);
												
												if(fibreIDField != null && fibreIDField.trim().length() > 0){
													
													ddfibreHT.put(spNameField.toUpperCase()+"/"+fibreIDField,fiberddLineValue);
														
												}
												
												fibreIDField=nextFibreIDField;
											}else{
												fibreIDField=nextFibreIDField;
											}// end if
									}// end if
									// Lines starting with "name" give the port name used in the
									// output key.
									if(outPutLineTmp.startsWith("name")){
										
										fibreNameField=getTokens(outPutLine,"=").trim();
										
									}
									if(outPutLineTmp.startsWith("health state")){
										
										healthStateValue=getTokens(outPutLine,"=").trim();
										
									}
									// "speed" also starts with "sp", so it is excluded here;
									// without that a speed line would overwrite the SP name.
									if(outPutLineTmp.startsWith("sp") && !outPutLineTmp.startsWith("speed")){
										
										spNameField=getTokens(outPutLine,"=").trim();
										// A value of -5 is shown as "-" in the detail line; the
										// same substitution is applied to each text field below,
										// but not to the name or health state.
										if(spNameField.equalsIgnoreCase("-5")){	spNameField="-"; }
										
									}
									if(outPutLineTmp.startsWith("wwn")){
										
										wwnField=getTokens(outPutLine,"=").trim();
										
										if(wwnField.equalsIgnoreCase("-5")){	wwnField="-"; }
									}
									if(outPutLineTmp.startsWith("health details")){
										
										healthDetailsValue=getTokens(outPutLine,"=").trim();
										
										if(healthDetailsValue.equalsIgnoreCase("-5")){	healthDetailsValue="-"; }
										
									}
									if(outPutLineTmp.startsWith("connector type")){
										
										connectorTypeField=getTokens(outPutLine,"=").trim();
										
										if(connectorTypeField.equalsIgnoreCase("-5")){	connectorTypeField="-"; }
										
									}
									// "requested speed" and "available speeds" do not start with
									// "speed", so each of the three speed lines fills only its own
									// field.
									if(outPutLineTmp.startsWith("speed")){
										
										speedField=getTokens(outPutLine,"=").trim();
										if(speedField.equalsIgnoreCase("-5")){	speedField="-"; }
										
									}
									if(outPutLineTmp.startsWith("requested speed")){
										
										requestedSpeedField=getTokens(outPutLine,"=").trim();
										
										if(requestedSpeedField.equalsIgnoreCase("-5")){	requestedSpeedField="-"; }
										
									}
									if(outPutLineTmp.startsWith("available speeds")){
										
										availableSpeedsField=getTokens(outPutLine,"=").trim();
										
										if(availableSpeedsField.equalsIgnoreCase("-5")){	availableSpeedsField="-"; }
										
									}
									
									

							}// end for loop
							 
							
							
									// The last block has no id line after it, so it is closed here
									// with the same steps as above.
									value = checkState(healthStateValue);
									ArrayList measureArrayList1 = new ArrayList();
									measureArrayList1.add(new Double(value));
									
									if(fibreIDField != null && fibreIDField.trim().length() > 0){
										
											fiberNddHT.put(spNameField.toUpperCase()+"/"+fibreIDField,measureArrayList1);
											
									}
									
									outPutLine=spNameField+fieldSep+healthDetailsValue+fieldSep+speedField+fieldSep+requestedSpeedField+fieldSep+availableSpeedsField+fieldSep+connectorTypeField
															+fieldSep+wwnField+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"; 
									
									// collecting fiber key, ddLine and storing to hashtable
									ArrayList fiberddLineValue=new ArrayList();
									fiberddLineValue.add(spNameField.toUpperCase()+"/"+fibreNameField);
									fiberddLineValue.add(outPutLine);
									
									if(fibreIDField != null && fibreIDField.trim().length() > 0){
										
										ddfibreHT.put(spNameField.toUpperCase()+"/"+fibreIDField,fiberddLineValue);
											
									}
									
						
							}// end if loop
							
									// No port block was stored: one list of nine -5 values is
									// recorded without a port key and the run ends.
									if(ddfibreHT == null || ddfibreHT.isEmpty() || ddfibreHT.size() == 0 ) {
										ArrayList measureArrayList = new ArrayList();
										for(int i=0;i<VNXE_FIBRE_MEASURE_COUNT;i++){
											measureArrayList.add(new Double(-5));
										}
										if(!debugMode){
											addNewMeasure(measureArrayList);
										}
										printOut("Error : fiberNddHT value is empty");
										putErrorMessageToLogfile("fiberNddHT value is empty");
										return;
									}
										
				
									//==== Now collecting the Performance Counters===================
									
									String command="";
									ArrayList timearraylist=new ArrayList();
									timearraylist=timeConvertion();
									String to_time="";
									String from_time="";
					
									// timeConvertion must return exactly [from, to]; anything else
									// ends the run with nothing recorded.
									if(timearraylist == null || timearraylist.isEmpty() || timearraylist.size() != 2 ) {
										
														ArrayList emptyTimeList=new ArrayList();
														printOut("Error in getting time in vnxe "+emptyTimeList);
														putErrorMessageToLogfile("Error in getting time in vnxe "+emptyTimeList);
														return;
									}
									
									from_time=(String)timearraylist.get(0);
									to_time=(String)timearraylist.get(1);
									// Example: from A to B gives "-from 'A' -to  'B' -interval 5
									// -summary". The parser below relies on the summary, average
									// and maximum sections that follow the interval rows.
									command="-from '"+from_time+"' -to  '"+to_time+"' -interval 5 -summary";
									
									// fiberNddHT and ddfibreHT are filled under the same
									// condition, so this matches the check above.
									if(fiberNddHT == null || fiberNddHT.isEmpty() || fiberNddHT.size() == 0 ) {
										ArrayList measureArrayList = new ArrayList();
										for(int i=0;i<VNXE_FIBRE_MEASURE_COUNT;i++){
											measureArrayList.add(new Double(-5));
										}
										if(!debugMode){
											addNewMeasure(measureArrayList);
										}
										printOut("Error : measureArrayList value is empty");
										putErrorMessageToLogfile("measureArrayList value is empty");
										return;
									}
									// spAvgValueHT and spMaxValueHT are rebuilt for each command;
									// fibreDDHt keeps each command's time-series table under
									// DATAREAD, DATAWRITE, READIOPS or WRITEIOPS.
									Hashtable spAvgValueHT =new Hashtable();
									Hashtable spMaxValueHT =new Hashtable();
									Hashtable fibreDDHt =new Hashtable();
									ArrayList vnxeFiberCommand =new ArrayList();
									
									// The list order fixes the meaning of index i below: 0 read
									// bytes, 1 write bytes, 2 reads, 3 writes. For any other
									// version the list stays empty and the loop is skipped.
									if(vnxeVersion.equalsIgnoreCase("1600")){

										vnxeFiberCommand.add(VNXE_1600_CMDS.get("fcFEReadBytes") );
										vnxeFiberCommand.add(VNXE_1600_CMDS.get("fcFEWriteBytes") );
										vnxeFiberCommand.add(VNXE_1600_CMDS.get("fcFEReads") );
										vnxeFiberCommand.add(VNXE_1600_CMDS.get("fcFEWrites") );
										
									}else if(vnxeVersion.equalsIgnoreCase("3200")){
										vnxeFiberCommand.add(VNXE_3200_CMDS.get("fcFEReadBytes") );
										vnxeFiberCommand.add(VNXE_3200_CMDS.get("fcFEWriteBytes") );
										vnxeFiberCommand.add(VNXE_3200_CMDS.get("fcFEReads") );
										vnxeFiberCommand.add(VNXE_3200_CMDS.get("fcFEWrites") );
										
									}
									
									  
						
									// Each pass appends two values, maximum then average, to every
									// port's list, so after all four passes each list holds 1 + 8
									// = 9 entries.
									for( int i=0;i<vnxeFiberCommand.size();i++){
										
										fibre_cmd=cmdPath+" "+(String )vnxeFiberCommand.get(i)+" "+command;
										
										if(debug){
											printOut(cmdPathDebug+" "+((String )vnxeFiberCommand.get(i))+" "+command);
										}
										
										// Same two-part result as the port listing, with the time
										// window appended to the command.
										ArrayList outarraylistdata=egu.getExecOutputLines(fibre_cmd,tmp_timeout,fibre_cmd,"UTF-16");
										
											 				
												// A failure here ends the whole run: no port is
												// recorded, including values from commands already
												// read.
												if(outarraylistdata == null || outarraylistdata.isEmpty() || outarraylistdata.size() < 2 ) {
											 	
														   	printOut("Error  outarraylist value is null");
														   	
														  	putErrorMessageToLogfile("Error  outarraylist value is null");
														  	
												 			return;
												}	 
											 
											 	
											 	ArrayList InputArrayList =(ArrayList)outarraylistdata.get(0);
												
												ArrayList ErrorArrayList =(ArrayList)outarraylistdata.get(1);
									
												// Error lines are logged and parsing continues; an
												// empty output without error lines ends the run.
												if(ErrorArrayList != null && !ErrorArrayList.isEmpty() && ErrorArrayList.size() > 0){
												
														printOut("[Error] OutputArrayList error line "+ErrorArrayList+" OutputArrayList lines "+InputArrayList,debug);
													
														putErrorMessageToLogfile("[Error] OutputArrayList error line "+ErrorArrayList+" OutputArrayList lines "+InputArrayList);
													
														printOut("Error in execute commands",debug);
														
														putErrorMessageToLogfile("Error in execute commands");
														
												}else if(InputArrayList == null || InputArrayList.isEmpty() || InputArrayList.size() == 0){
												
														printOut("[Error] OutputArrayList error line "+ErrorArrayList+" OutputArrayList lines "+InputArrayList,debug);
													
														putErrorMessageToLogfile("[Error] OutputArrayList error line "+ErrorArrayList+" OutputArrayList lines "+InputArrayList);
													
														printOut("Error in execute commands output null",debug);
														
														putErrorMessageToLogfile("Error in execute commands output null");
														
														return ;
														
												}
									
											// An empty list gets here only with error lines; every port then
											// gets -5 for this command, so the later commands keep their places.
											if( InputArrayList != null )  {
											
													spAvgValueHT =new Hashtable();
													
													spMaxValueHT =new Hashtable();
											
													String key="";
													
													int line=0;
										
													// Time-series collector for this command: key from
													// getSPLineKeyValues mapped to a list of [first
													// column, sub key, value text] triples in output
													// order.
													Hashtable spValueHT =new Hashtable();
													
													summaryFlag= false;
													 averageFlag= false;
													 maximumFlag= false;
													 
													// Holds the first "|" column of the last row whose
													// first column was not SPA or SPB; SP rows are
													// tagged with it.
													String spPointer="";
												
													int totalLine = InputArrayList.size();
													
													for( line =0;line<totalLine;line++){
													
															String outPutLine = (String )InputArrayList.get(line);
															
															if(outPutLine == null || outPutLine.trim().length()== 0){
																continue;
															}
															outPutLine= outPutLine.trim();
															
															String outPutLineTmp=outPutLine.toLowerCase();
													
															printOut("OutputLine-------> :"+outPutLine,debug);
															
															printOut("OutputTmpLine-------> :"+outPutLineTmp,debug);
															
															// summaryflag used to determine start of summary part
															
															if(outPutLineTmp.startsWith("summary")){
																
																// Once the "summary" line is seen the flag stays set
																// for the rest of this command's output, so later
																// rows no longer count as time series.
																summaryFlag= true;
																
															}
															
															if(summaryFlag == false){
																// check outPut line has SPA or SPB
															
																if( ( outPutLine.indexOf("spa") > -1 ) || ( outPutLine.indexOf("spb")  > -1 )){
																	
																	
																	// The outer test is on the original-case line, so
																	// only rows with lower-case "spa" or "spb" reach
																	// here; the first "|" column then decides whether
																	// the row carries a new tag.
																	StringTokenizer st1=new StringTokenizer(outPutLine,"|");
																	
																	String tmptoken="-";
																	
																	if( st1.countTokens() == 0){
																		tmptoken="-";
																	}else{
																		tmptoken=st1.nextToken().trim();
																	}// end if
																	
																	// A row whose first column is, say, "T1" sets
																	// spPointer to "T1"; a following row starting with
																	// "SPB" reuses "T1".
																	if(tmptoken.trim().length() > 0 && tmptoken != null && !tmptoken.equalsIgnoreCase("SPA") && !tmptoken.equalsIgnoreCase("SPB")){
																		
																		spPointer=tmptoken;
																		
																	}
																	
																	
																	if( ( outPutLineTmp.indexOf("spa") > -1 ) || ( outPutLineTmp.indexOf("spb")  > -1 )){
																		
																		
																		// getSPLineKeyValues must give key, sub key and a
																		// Double; any other shape leaves the row out.
																		ArrayList arryKV=getSPLineKeyValues(outPutLine);
																		key="-";
																		sub_key="-";
																		double valueNumber = 0.0;;
																		if(arryKV != null && !arryKV.isEmpty() && arryKV.size() == 3){
																			
																			key=(String)arryKV.get(0);
																			sub_key=(String)arryKV.get(1);
																			valueNumber=((Double)arryKV.get(2)).doubleValue();
																			
																			
																			// Each key collects one triple per matching row, so
																			// a port gets one entry per interval row.
																			if(spValueHT.containsKey(key)){
																				String tmpValue1=""+valueNumber;
																				ArrayList spPFKVALueHT2 =(ArrayList)spValueHT.get(key);
																				ArrayList tmparray1 =new ArrayList();
																				tmparray1.add(spPointer);
																				tmparray1.add(sub_key);
																				tmparray1.add(tmpValue1);
																				spPFKVALueHT2.add(tmparray1);
																				spValueHT.put(key,spPFKVALueHT2);
																				
																			}else{
																				String tmpValue1=""+valueNumber;
																				ArrayList spPFKVALueHT1 =new ArrayList();
																				spPFKVALueHT1.add(spPointer);
																				spPFKVALueHT1.add(sub_key);
																				spPFKVALueHT1.add(tmpValue1);
																				ArrayList tmparray1 =new ArrayList();
																				tmparray1.add(spPFKVALueHT1);
																				
																				spValueHT.put(key,tmparray1);
																				
																			}// end if
																			
																		}
																		
																	}// end if
																	
																}// end if
															}// end if
															
															// Summary rows are split by the "average" and
															// "maximum" headings; SP rows before the "average"
															// heading are ignored.
															if(summaryFlag == true){
																
																// averageFlag used to determine start of average section in summary of output 
																if(outPutLineTmp.startsWith("average")){
																	
																	averageFlag= true;
																	
																}// end if
																
																// maximumFlag used to determine start of maximum section in summary
																if(outPutLineTmp.startsWith("maximum")){
																	
																	// The maximum heading ends the average part, so each
																	// row lands in only one of the two tables.
																	averageFlag= false;
																	maximumFlag= true;
																	
																}// end if
																
																// when averageFlag is true 
																if(averageFlag == true){
																	
																	if( ( outPutLineTmp.indexOf("spa") > -1 ) || ( outPutLineTmp.indexOf("spb")  > -1 )){
																		
																		ArrayList arryKV=getSPLineKeyValues(outPutLine);
																		key="-";
																		sub_key="-";
																		double valueNumber = 0.0;;
																		if(arryKV != null && !arryKV.isEmpty() && arryKV.size() == 3){
																			
																			key=(String)arryKV.get(0);
																			sub_key=(String)arryKV.get(1);
																			valueNumber=((Double)arryKV.get(2)).doubleValue();
																			// A later row with the same key replaces an earlier
																			// one, so the last average row per key wins.
																			spAvgValueHT.put(new String(key),new Double(valueNumber));
																			
																			
																		}// end if
																		
																	}// end if
																	
																}// end if
																
																// when maximuFlag is true and store the data into spMaxValueHT
																if(maximumFlag == true){
																	
																	if( ( outPutLineTmp.indexOf("spa") > -1 ) || ( outPutLineTmp.indexOf("spb")  > -1 )){
																		
																		
																		ArrayList arryKV=getSPLineKeyValues(outPutLine);
																		key="-";
																		sub_key="-";
																		double valueNumber = 0.0;;
																		if(arryKV != null && !arryKV.isEmpty() && arryKV.size() == 3){
																			
																			key=(String)arryKV.get(0);
																			sub_key=(String)arryKV.get(1);
																			valueNumber=((Double)arryKV.get(2)).doubleValue();
																			
																			// As with averages, the last maximum row per key
																			// wins.
																			spMaxValueHT.put(new String(key),new Double(valueNumber));
																			
																		}// end if
																		
																	}// end if
																}// end if
																
															}// end if summaryflag 
													
													}// end for loop
													
													printOut("spMaxValueHT "+spMaxValueHT);
													
													printOut("spAvgValueHT "+spAvgValueHT);
													
													
													// creating DDHT for each fiber
													if( spValueHT != null && spValueHT.size() > 0){
														
															// getDDHT converts the collected triples; each row
															// it returns is read later as a string of three
															// fieldSep-separated tokens. A table is stored for
															// this command only if at least one time-series row
															// was found.
															Hashtable ttDDHT =getDDHT(spValueHT);
															
															// i picks the table name from the command order set
															// above.
															if(i == 0){
																fibreDDHt.put("DATAREAD",ttDDHT);
															}
															
															if(i == 1){
																fibreDDHt.put("DATAWRITE",ttDDHT);
															}
															
															if(i == 2){
																fibreDDHt.put("READIOPS",ttDDHT);
															}
															
															if(i == 3){
																fibreDDHt.put("WRITEIOPS",ttDDHT);
															}
															
														
													}// end if
													// fiberNddHT having value from state of fiber 
													if( fiberNddHT == null || fiberNddHT.isEmpty() || fiberNddHT.size() <= 0){
								
															ArrayList measureArrayList = new ArrayList();
															for(int j=0;j<VNXE_FIBRE_MEASURE_COUNT;j++){
																measureArrayList.add(new Double(-5));
															}
														
															if(!debugMode){
																addNewMeasure(measureArrayList);
															}
															printOut("Error : measureArrayList value is empty");
															putErrorMessageToLogfile("measureArrayList value is empty");
															return;
												   }
														
												 
													
														// A port gets a real maximum or average only when a
														// summary key equals its SP/id key exactly;
														// otherwise it gets -5.
														Enumeration fiber_dd_enu =  fiberNddHT.keys();
														
														double datareadMax=-5;
														double datareadAvg=-5;
														
														while(fiber_dd_enu != null && fiber_dd_enu.hasMoreElements()){
														
																String tmpkey = (String)fiber_dd_enu.nextElement();
																
																// measAL is the list held in fiberNddHT, so adding
																// to it updates the table without a put.
																ArrayList measAL=(ArrayList)fiberNddHT.get(tmpkey);
																
																// appending the maximum and average value of this command
																
																if(spMaxValueHT.containsKey(tmpkey)){
																	
																	datareadMax=((Double)spMaxValueHT.get(tmpkey)).doubleValue();
																	
																	measAL.add(new Double(datareadMax));
																	
																}else{
																	measAL.add(new Double(-5));
																}
																if(spAvgValueHT.containsKey(tmpkey)){
																	
																	datareadAvg=((Double)spAvgValueHT.get(tmpkey)).doubleValue();
																	measAL.add(new Double(datareadAvg));
																	
																}else{
																	measAL.add(new Double(-5));
																}

															}// end while loop
														
											}// end if
											
									}// end for FibrePort command loop
									
								
								
											printOut("VNXE fibre hashtable before adding measure : "+fiberNddHT,debug);
											printOut("VNXE ddfibre hashtable of fibreName and ddLine before adding measure ::"+ddfibreHT,debug);
											// Final pass: each port's nine values are read, scaled
											// and rounded, its detail and time-series lines stored
											// in the public tables, and its measure list recorded
											// under the SP/name key.
											if(fiberNddHT != null && !fiberNddHT.isEmpty()  && fiberNddHT.size() > 0 ){
															Enumeration enu=fiberNddHT.keys();
															
															// Divisor for the byte-rate values; for example 2048
															// becomes 2.0.
															double Mb=1024;// 1Mb = 1024 Kb
															
															while(enu != null && enu.hasMoreElements()){
															
																String tmpkey=(String)enu.nextElement();
																ArrayList tmpARrayList=(ArrayList)fiberNddHT.get(tmpkey);
																double healthValue=0.0;
																double dataread=0.0;
																double datawrite=0.0;
																double datareadMax=0.0;
																double datareadAvg=0.0;
																double datawriteMax=0.0;
																double datawriteAvg=0.0;
																double readIOPS=0.0;
																double writeIops=0.0;
																// Position 0 is the health value; positions 1 to 8
																// hold the maximum/average pairs in the order the
																// metric loop appended them, read here into the
																// locals in sequence.
																healthValue=((Double)tmpARrayList.get(0)).doubleValue();
																
																
																dataread=((Double)tmpARrayList.get(1)).doubleValue();
																datawrite=((Double)tmpARrayList.get(2)).doubleValue();
																datareadMax=((Double)tmpARrayList.get(3)).doubleValue();
																datareadAvg=((Double)tmpARrayList.get(4)).doubleValue();
																datawriteMax=((Double)tmpARrayList.get(5)).doubleValue();
																datawriteAvg=((Double)tmpARrayList.get(6)).doubleValue();
																readIOPS=((Double)tmpARrayList.get(7)).doubleValue();
																writeIops=((Double)tmpARrayList.get(8)).doubleValue();
																// converting data rates from kilobytes per second to megabytes per second
																if(dataread != -5){
																	// Only positions 1 to 4 are divided, and a -5 marker
																	// is left as is so it still means no value.
																	dataread=dataread/Mb;
																}
																if(datawrite != -5){
																	datawrite=datawrite/Mb;
																}
																if(datareadMax != -5){
																	datareadMax=datareadMax/Mb;
																}
																if( datareadAvg != -5){
																	datareadAvg=datareadAvg/Mb;
																}
																// removeExpAndRound is applied to all eight values,
																// -5 markers included.
																dataread=removeExpAndRound(dataread);
																datawrite=removeExpAndRound(datawrite);
																datawriteMax=removeExpAndRound(datawriteMax);
																datawriteAvg=removeExpAndRound(datawriteAvg);
																writeIops=removeExpAndRound(writeIops);
																datareadMax=removeExpAndRound(datareadMax);
																readIOPS=removeExpAndRound(readIOPS);
																datareadAvg=removeExpAndRound(datareadAvg);
																
																
																
																/* === Now adding dd line values ==== */
																ArrayList fiberDDArrayList=(ArrayList)ddfibreHT.get(tmpkey);
																// ddfibreHT has the same keys as fiberNddHT, so this
																// lookup finds the port's detail list.
																ArrayList getddArrayList=new ArrayList();
																
																String finalddKey="";
																
																// Measures and public-table entries are keyed by
																// SP/name from here on, not SP/id.
																finalddKey=(String)fiberDDArrayList.get(0);
																
																getddArrayList.add(fiberDDArrayList.get(1));
																
																// Only ports with a health value above zero get a
																// detail line; the measures below are recorded
																// regardless.
																if(healthValue > 0.0){
																	vnxEFibreDDHT.put(finalddKey,getddArrayList);
																}
																
																if(fibreDDHt.containsKey("DATAREAD")){
																	
																		Hashtable tmpHT = (Hashtable)fibreDDHt.get("DATAREAD");
																		
																			
																		if(tmpHT.containsKey(tmpkey)){
																			ArrayList tmpAL = (ArrayList)tmpHT.get(tmpkey);
																			ArrayList tmpArrayListValue = new ArrayList();
																			// Each stored row is rebuilt as a 12-field line,
																			// with the byte rate divided by 1024 and rounded.
																			for(int ccccc=0;ccccc<tmpAL.size();ccccc++){
																				String tmpStr = (String)tmpAL.get(ccccc);
																				StringTokenizer ttstr = new StringTokenizer(tmpStr,fieldSep);
																				String DDlineTimeField="-";
																				String DataRateTimeField="-";
																				String datarateValuefield="-";
																				double datareadField=0.0;
																				// A row that does not split into exactly three
																				// tokens keeps "-" in all three, so the parse below
																				// fails and the value becomes -5.
																				if(ttstr.countTokens() == 3){
																					DDlineTimeField=ttstr.nextToken();
																					DataRateTimeField=ttstr.nextToken();
																					datarateValuefield=ttstr.nextToken().trim();
																				}// end if
																				
																				try{
																					
																					datareadField=Double.parseDouble(datarateValuefield);
																					
																				}catch(Exception exp){
																					datareadField=-5;
																					exp.printStackTrace();
																				}// end try catch
																				
																				// convert to Mb/Sec
																				datareadField = datareadField/Mb;
																				
																				datareadField=removeExpAndRound(datareadField);
																				
																				String datangReadField=""+datareadField;
																				
																				// Field 0 takes the second token and field 7 the
																				// first; across the four tables fields 8 to 11 hold
																				// read IOPS, write IOPS, data read and data write,
																				// and here only field 10 is set.
																				tmpArrayListValue.add(DataRateTimeField+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
																			           +fieldSep+"-"+fieldSep+DDlineTimeField+fieldSep+"-"
																			           +fieldSep+"-"+fieldSep+datangReadField+fieldSep+"-");
																				
																			}// end for loop
																			// The new list replaces any earlier entry for this
																			// output key.
																			vnxEFibreDataReadDDHT.put(finalddKey,tmpArrayListValue);
																		}// end if
																			
																}// end if DATAREAD
																
																
																if(fibreDDHt.containsKey("DATAWRITE")){
																	
																	Hashtable tmpHT = (Hashtable)fibreDDHt.get("DATAWRITE");
																	
																		
																	if(tmpHT.containsKey(tmpkey)){
																		ArrayList tmpAL = (ArrayList)tmpHT.get(tmpkey);
																		ArrayList tmpArrayListValue = new ArrayList();
																		for(int ccccc=0;ccccc<tmpAL.size();ccccc++){
																			String tmpStr = (String)tmpAL.get(ccccc);
																			StringTokenizer ttstr = new StringTokenizer(tmpStr,fieldSep);
																			String DDlineTimeField="-";
																			String DataRateTimeField="-";
																			String datarateValuefield="-";
																			double datawriteField=0.0;
																			if(ttstr.countTokens() == 3){
																				DDlineTimeField=ttstr.nextToken();
																				DataRateTimeField=ttstr.nextToken();
																				datarateValuefield=ttstr.nextToken().trim();
																			}// end if
																			
																			try{
																				
																				datawriteField=Double.parseDouble(datarateValuefield);
																				
																			}catch(Exception exp){
																				datawriteField=-5;
																				exp.printStackTrace();
																			}// end try catch
																			// convert to Mb
																			datawriteField=datawriteField/Mb;
																			
																			datawriteField=removeExpAndRound(datawriteField);
																			
																			String datawriteField1=""+datawriteField;
																			
																// Same layout as the data read rows, with the value
																// in field 11.
																tmpArrayListValue.add(DataRateTimeField+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
														           +fieldSep+"-"+fieldSep+DDlineTimeField+fieldSep+"-"
														           +fieldSep+"-"+fieldSep+"-"+fieldSep+datawriteField1);
												
																		}// end for loop
																		vnxEFibreDatawriteDDHT.put(finalddKey,tmpArrayListValue);
																	}// end if
																		
															}// end if
																
																
																//For-READIOPS
																if(fibreDDHt.containsKey("READIOPS")){
																	
																	Hashtable tmpHT = (Hashtable)fibreDDHt.get("READIOPS");
																	
																		
																	if(tmpHT.containsKey(tmpkey)){
																		ArrayList tmpAL = (ArrayList)tmpHT.get(tmpkey);
																		ArrayList tmpArrayListValue = new ArrayList();
																		for(int ccccc=0;ccccc<tmpAL.size();ccccc++){
																			String tmpStr = (String)tmpAL.get(ccccc);
																			StringTokenizer ttstr = new StringTokenizer(tmpStr,fieldSep);
																			String DDlineTimeField="-";
																			String DataRateTimeField="-";
																			String datarateValuefield="-";
																			double datawriteField=0.0;
																			if(ttstr.countTokens() == 3){
																				DDlineTimeField=ttstr.nextToken();
																				DataRateTimeField=ttstr.nextToken();
																				datarateValuefield=ttstr.nextToken().trim();
																			}// end if
																			
																			try{
																				
																				// IOPS values are stored as parsed, without the 1024
																				// division or rounding given to the byte rates.
																				datawriteField=Double.parseDouble(datarateValuefield);
																				
																			}catch(Exception exp){
																				datawriteField=-5;
																				exp.printStackTrace();
																			}// end try catch
																		
																			
																			String datawriteField1=""+datawriteField;
																			
																// Read IOPS go to field 8; the other value fields
																// stay "-".
																tmpArrayListValue.add(DataRateTimeField+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
														           +fieldSep+"-"+fieldSep+DDlineTimeField+
														           fieldSep+datawriteField1+fieldSep+"-"+fieldSep+"-"+fieldSep+"-");
																		}// end for loop
																		vnxEFibreReadIOPSDDHT.put(finalddKey,tmpArrayListValue);
																	}// end if
																		
																}// end if READIOPS
																
																
																//For-WRITEIOPS
																if(fibreDDHt.containsKey("WRITEIOPS")){
																	
																	Hashtable tmpHT = (Hashtable)fibreDDHt.get("WRITEIOPS");
																	
																		
																	if(tmpHT.containsKey(tmpkey)){
																		ArrayList tmpAL = (ArrayList)tmpHT.get(tmpkey);
																		ArrayList tmpArrayListValue = new ArrayList();
																		for(int ccccc=0;ccccc<tmpAL.size();ccccc++){
																			String tmpStr = (String)tmpAL.get(ccccc);
																			StringTokenizer ttstr = new StringTokenizer(tmpStr,fieldSep);
																			String DDlineTimeField="-";
																			String DataRateTimeField="-";
																			String datarateValuefield="-";
																			double datawriteField=0.0;
																			if(ttstr.countTokens() == 3){
																				DDlineTimeField=ttstr.nextToken();
																				DataRateTimeField=ttstr.nextToken();
																				datarateValuefield=ttstr.nextToken().trim();
																			}// end if
																			
																			try{
																				
																				datawriteField=Double.parseDouble(datarateValuefield);
																				
																			}catch(Exception exp){
																				datawriteField=-5;
																				exp.printStackTrace();
																			}// end try catch
																		
																			String datawriteField1=""+datawriteField;
																			
																// Write IOPS go to field 9; the other value fields
																// stay "-".
																tmpArrayListValue.add(DataRateTimeField+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
														           +fieldSep+"-"+fieldSep+DDlineTimeField+fieldSep+"-"+
														           fieldSep+datawriteField1+fieldSep+"-"+fieldSep+"-");
																		}// end for loop
																		vnxEFibreWriteIOPSDDHT.put(finalddKey,tmpArrayListValue);
																	}// end if
																		
															}// end if WRITEIOPS
																
																
																// Recorded order: health, then the eight scaled
																// values in the order they were read from positions
																// 1 to 8.
																ArrayList measureArrayList=new ArrayList();
																measureArrayList.add(new Double(healthValue));
																
																measureArrayList.add(new Double(dataread));
																measureArrayList.add(new Double(datawrite));
																measureArrayList.add(new Double(datareadMax));
																measureArrayList.add(new Double(datareadAvg));
																measureArrayList.add(new Double(datawriteMax));
																measureArrayList.add(new Double(datawriteAvg));
																measureArrayList.add(new Double(readIOPS));
																measureArrayList.add(new Double(writeIops));
																printOut("info   "+finalddKey+" measureArrayList   "+measureArrayList,debug);
																
																printOut("ddinfo "+finalddKey+" ddmeasureArrayList "+getddArrayList,debug);
																
																printOut("DATAREAD DDinfo   "+finalddKey+" measureArrayList   "+vnxEFibreDataReadDDHT,debug);
																printOut("DATAWRITE ddinfo "+finalddKey+" ddmeasureArrayList "+vnxEFibreDatawriteDDHT,debug);
																printOut("READIOPS DDinfo   "+finalddKey+" measureArrayList   "+vnxEFibreReadIOPSDDHT,debug);
																printOut("WRITEIOPS ddinfo "+finalddKey+" ddmeasureArrayList "+vnxEFibreWriteIOPSDDHT,debug);
																// In debug mode nothing is recorded, but the public
																// tables above are still filled.
																if(!debugMode){
																	addNewMeasure(finalddKey,measureArrayList);
																}
																
														}// end while loop
											}else{
																// Recorded without a port key, like the other
																// fallbacks.
																ArrayList measureArrayList = new ArrayList();
																for(int i=0;i<VNXE_FIBRE_MEASURE_COUNT;i++){
																	measureArrayList.add(new Double(-5));
																}
																
																
																if(!debugMode){
																	addNewMeasure(measureArrayList);
																}
										
																printOut("Error : measureArrayList value is empty.So adding default values");
																putErrorMessageToLogfile("Error : measureArrayList value is empty.So adding default values");
																return;
											
											}// end if-else loop
										  
						} catch(Exception ee){
						

							  // Any runtime failure, such as an unexpected cast or a missing table
							  // entry, ends up here; ports recorded before it stay recorded.
							  printOut("Error in adding measure");
							  putErrorMessageToLogfile("Error in adding measure");
							  ee.printStackTrace();
							  return;
					}// end try-catch
			 
		}// end collectMeasures
	
	/**
	 * Runs one collection from the command line; the arguments go to the base constructor and an
	 * empty parameter table to computeMeasures.
	 */
	public static void main(String argv[]){
		
		VNXeFibreTest vk= new VNXeFibreTest(argv);
		Hashtable keyValHT=new Hashtable();
		
		vk.computeMeasures(keyValHT);
	}

}
