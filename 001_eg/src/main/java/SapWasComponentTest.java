/*
 * Fetches the component list through one SOAP operation, parses each returned component into seven
 * delimited fields, and turns the selected components into three numeric measures each: health,
 * current status and expected status. A row is considered only if its startup mode equals the
 * configured Startup_mode, or for every row when that mode is "all". It is then kept or dropped by
 * case-insensitive substring matches against the include or exclude list. Measures are keyed
 * "Application#name" or "Service#name". For components that are not running, the startup mode and
 * details are also stored in ddHash under the same key, where the drilldown class reads them. The
 * constructor must run before debugComputeMeasures, because it sets the mode and the filter lists.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SapWasComponentTest extends SapControlBase{

	/**
	 * Names of the elements parseXML captures for each component, in this order; each parsed row
	 * is read back as exactly these seven tokens.
	 */
	private static ArrayList elemList= new ArrayList();
	private static String operation = "J2EEGetComponentList";
	private String Startup_mode = null;
	private String Include = null;
	private String Exclude = null;
	/**
	 * At most one of blnInclude and blnExclude ends up true after construction; if neither is
	 * true, no row produces a measure.
	 */
	private boolean blnInclude = false;
	private boolean blnExclude = false;
	private ArrayList IncludeList = new ArrayList();
	private ArrayList ExcludeList = new ArrayList();
	/**
	 * Maps an info key such as "Application#name" to startUpMode + fieldSep + details. It is
	 * filled only for components whose current status code is not 1, and is read by
	 * SapWasComponentTest_DD.
	 */
	Hashtable ddHash = new Hashtable();
	
	/* Initializing elemList which is the list of elements to be captured */
	static{
		elemList.add("type");
		elemList.add("name");
		elemList.add("startupmode");
		elemList.add("status");
		elemList.add("expectedstatus");
		elemList.add("details");
		elemList.add("dispstatus");
	} // end of static block
	
	public SapWasComponentTest(String[] argv){
		super(argv);
		isDynamicInfoTest = true;
		// Blank parameters fall back to "always" for the mode and to the marker "None" for the two
		// lists; "None" switches that list off in the checks below.
		Startup_mode = getValueForParam("Startup_mode");
		Include = getValueForParam("Include_Apps/Servers");
		Exclude = getValueForParam("Exclude_Apps/Servers");
		
		if(null == Startup_mode || Startup_mode.trim().length() == 0){
			printOut("Always_start_only is null. So, checking for only startupmode with always");
			Startup_mode = "always";			
		}
		
		if(null == Include || Include.trim().length() == 0){
			printOut("Include_descriptors is null. So, Include_descriptors will be N/A");
			Include = "None";			
		}
		
		if(null == Exclude || Exclude.trim().length() == 0){
			printOut("Exclude_descriptors is null. So, Exclude_descriptors will be N/A");
			Exclude = "None";			
		}


		// an include list takes precedence over an exclude list
		if(!Exclude.equals("None")){
			blnExclude = true;			
		}
		if(!Include.equals("None")){
			blnInclude = true;
			blnExclude = false;			
		}				
						
		if(!Include.equals("None")){
			// StringTokenizer drops empty entries and does not trim, so "crm, portal" yields "crm"
			// and " portal", and the leading space then takes part in the substring match.
			StringTokenizer strInclude = new StringTokenizer(Include,",");
			while(strInclude.hasMoreElements()){
				IncludeList.add(strInclude.nextToken());
			}		
		}	
		
		if(!Exclude.equals("None")){
			StringTokenizer strExclude = new StringTokenizer(Exclude,",");
			while(strExclude.hasMoreElements()){
				ExcludeList.add(strExclude.nextToken());
			}								
		}
		
	} // end of constructor
	
	/* computeMeasures - computes the measures and adds them */
	public void computeMeasures(Hashtable params){
		// The params argument is not read; passing true makes results go to addNewMeasure, whereas
		// main passes false and only prints them.
		debugComputeMeasures(true);
		
	}// end of computeMeasures
	
	/* Implementation of computeMeasures to handle debug & non-debug versions. */
	public void debugComputeMeasures(boolean blnNoDebug){
		ArrayList parsedList = new ArrayList();
		ArrayList measures = new ArrayList();
			
		// -5 means "not computed"; the find* helpers use -1 for an unrecognised value.
		double expectedStatusM = -5;
		double healthM = -5;
		double currentStatusM = -5;			
	
		Object currentStatusT = null;
		Object healthT = null;
		Object expectedStatusT = null;
		Object availableT = null;
		Object dStartupModeT = null;		
		Object dcompNameT = null;
		Object dStatusT = null;
		Object dRunningParT = null;
		int soapcheck = -1;		
		int len = 0;
		try{
			String  soapRequest = getSoapRequest(operation);
			String SoapResponse = invokeOperation(soapRequest,operation,wsdlUrl,os_user,os_pass);
			// checking For Exact SoapResponse
			String itemlist = "<component/>";			
			// The check runs before the null test below. Its result chooses the path: 1 means
			// parse the rows, 0 means no output, -1 means the listed tags are missing, and
			// anything else is reported as unknown.
			soapcheck =  checkForExactSoapResponse(elemList, SoapResponse,itemlist);

			if(SoapResponse == null || SoapResponse.trim().length()==0){
				printOut("Error "+ entity + " : cannot get soap response from invokeOperation()");
				return;
			}

			// Any occurrence of faultcode or faultstring in the text is treated as a SOAP fault,
			// and no rows are read.
			if(SoapResponse.indexOf("faultcode") >= 0 || SoapResponse.indexOf("faultstring") >= 0){
				errMsg = getFaultMessage(SoapResponse);
				printOut("Error "+ entity + " : " + errMsg);
				return;
			}
			
			if(soapcheck == 1){
				// Each entry holds one component's seven values joined by delimiter.
				parsedList =  parseXML(elemList,SoapResponse,delimiter);			
				if(parsedList.size() ==0){
					printOut("Error "+ entity + " : "+ "in parsedList " + parsedList);
					return;
				}
				
				String status = "";
				for(int i=0;i<parsedList.size();i++){
								
					measures = new ArrayList();
					// Adjacent delimiters yield no empty token, so a component with an empty field
					// gives fewer than seven tokens and is skipped below.
					StringTokenizer st = new StringTokenizer(parsedList.get(i).toString(),delimiter);
					// A row with any other token count is skipped; the rows after it are still read.
					if(st.countTokens() != 7){
						logToErrorFile("ERROR : " + entity , "No of tokens are lessthan elements required at : ", parsedList.get(i).toString());
						printOut("ERROR : " + entity + " No of tokens are lessthan elements required at : " + parsedList.get(i).toString() );
						continue;
					}
					
					String type = st.nextToken();
					String compName = st.nextToken();
					String startUpMode = st.nextToken();
					String strStatus = st.nextToken();
					// Lowercasing does not change the result of findStatus, which compares
					// ignoring case.
					strStatus = strStatus.toLowerCase();
					String expectedStatus = st.nextToken();
					String details = st.nextToken();
					String displayStatus = st.nextToken();
					
					if(null == type){

						printOut("ERROR : Component type is null component type=" + type + " and component name=" + compName);
						logToErrorFile("ERROR : ", entity, "Component type is null component type=" + type + " and component name=" + compName);
					}
					else if(null == compName){

						printOut("ERROR : Component name is null component type=" + type + " and component name=" + compName);
					}
					
					else if(null == startUpMode){

						printOut("ERROR : Startupmode is null component type=" + type + " and component name="+ compName);

						String value = "Not Available";
					}
					else if(null == displayStatus || displayStatus.trim().length() == 0){
						String value = "Not Available";
					}

					else if(startUpMode.equalsIgnoreCase(Startup_mode) && !Startup_mode.equalsIgnoreCase("all")){
						// Reached only when the row's mode equals Startup_mode ignoring case; rows
						// with any other mode produce nothing unless Startup_mode is "all".
						if(blnInclude){
							Iterator IncludeListIt = IncludeList.iterator();
							while(IncludeListIt.hasNext()){
								String IncludeApp = IncludeListIt.next().toString();
								IncludeApp = IncludeApp.toLowerCase();
								// Every include entry that matches adds a measure. With entries
								// "crm" and "app", the name "CRM_App" matches both and is added
								// twice under the same info key.
								if(compName.toLowerCase().indexOf(IncludeApp) >= 0){
									currentStatusM = findStatus(strStatus);
									healthM = findHealth(displayStatus, currentStatusM, startUpMode);									
									expectedStatusM = findExpextedStatus(strStatus,expectedStatus);										
									
									String info = constructInfo(type, compName);
									if(null == info){
										printOut("ERROR : " + "Info is null." + " Type=" + type + " and name=" + compName);
										logToErrorFile("ERROR : ", entity, "Info is null." + " Type=" + type + " and name=" + compName);
										// This moves on to the next include entry, not the next
										// row.
										continue;
									}

									// Only a running component (code 1) leaves ddHash untouched,
									// so a stopped or unknown state gets a drilldown line.
									if(currentStatusM != 1.0){
										String ddValue = startUpMode + fieldSep + details;
										ddHash.put(info,ddValue);
									}
																											
									// Measure order is health, current status, expected status;
									// a fresh list is used for each match within one row.
									measures = new ArrayList();
									measures.add(new Double(healthM));	
									measures.add(new Double(currentStatusM));	
									measures.add(new Double(expectedStatusM));

									printOut("Adding measure for info " + info + " : " + measures);
									if(blnNoDebug){
										addNewMeasure(info,measures);
									}																	
								}

							}							
						}
						// Worked example with exclude list ["test","demo"]. For "DemoApp", "test"
						// misses and "demo" matches, so the loop breaks and nothing is added. For
						// "Portal", both miss, and the last pass falls to the else branch and
						// measures it once.
						if(blnExclude && !blnInclude){
							Iterator ExcludeListIt = ExcludeList.iterator();
							while(ExcludeListIt.hasNext()){
								String ExcludeApp = ExcludeListIt.next().toString();
								ExcludeApp = ExcludeApp.toLowerCase();
								// A matching exclude entry skips the row; otherwise the row is
								// measured once, after the last entry has been checked.
								if(compName.toLowerCase().indexOf(ExcludeApp) >= 0 ){
									break;
								}
								else if(ExcludeListIt.hasNext()){
									continue;
								}
								else{
									currentStatusM = findStatus(strStatus);
									healthM = findHealth(displayStatus, currentStatusM, startUpMode);
									expectedStatusM = findExpextedStatus(strStatus,expectedStatus);

									
									String info = constructInfo(type, compName);
									if(null == info){
										printOut("ERROR : " + "Info is null." + " Type=" + type + " and name=" + compName);
										logToErrorFile("ERROR : ", entity, "Info is null." + " Type=" + type + " and name=" + compName);
										// This runs only on the last entry, so continue just ends
										// the loop.
										continue;
									}

									if(currentStatusM != 1.0){
										String ddValue = startUpMode + fieldSep + details;
										ddHash.put(info,ddValue);
									}
									
							
									// This appends to the list created at the start of the row,
									// and it is filled at most once per row.
									measures.add(new Double(healthM));
									measures.add(new Double(currentStatusM));
									measures.add(new Double(expectedStatusM));
									
									if(blnNoDebug){
										addNewMeasure(info,measures);
									}	
								}
							}														
						}
					}
					else if(Startup_mode.equalsIgnoreCase("all")){
						// The first branch excludes "all", so a Startup_mode of "all" always lands
						// here and accepts every startup mode, after the same null and blank
						// checks.
						if(blnInclude){
							Iterator IncludeListIt = IncludeList.iterator();
							while(IncludeListIt.hasNext()){
								// A fresh list per include entry keeps each matching entry's three
								// values separate.
								measures = new ArrayList();
								String IncludeApp = IncludeListIt.next().toString();
								IncludeApp = IncludeApp.toLowerCase();
								if(compName.toLowerCase().indexOf(IncludeApp) >= 0){
									currentStatusM = findStatus(strStatus);
									healthM = findHealth(displayStatus, currentStatusM, startUpMode);
									expectedStatusM = findExpextedStatus(strStatus,expectedStatus);										

									
									String info = constructInfo(type, compName);									
									if(null == info){
										printOut("ERROR : " + "Info is null." + " Type=" + type + " and name=" + compName);
										logToErrorFile("ERROR : ", entity, "Info is null." + " Type=" + type + " and name=" + compName);
										continue;
									}

									
									if(currentStatusM != 1.0){
										String ddValue = startUpMode + fieldSep + details;
										ddHash.put(info,ddValue);										
									}																		
							
									measures.add(new Double(healthM));
									measures.add(new Double(currentStatusM));
									measures.add(new Double(expectedStatusM));
									
									if(blnNoDebug){
										addNewMeasure(info,measures);
									}									
								}
							}							
						}
						if(blnExclude && !blnInclude){
							Iterator ExcludeListIt = ExcludeList.iterator();
							while(ExcludeListIt.hasNext()){
								String ExcludeApp = ExcludeListIt.next().toString();
								ExcludeApp = ExcludeApp.toLowerCase();
								if(compName.toLowerCase().indexOf(ExcludeApp) >= 0 ){
									break;
								}
								else if(ExcludeListIt.hasNext()){
									continue;
								}
								else{
									currentStatusM = findStatus(strStatus);
									healthM = findHealth(displayStatus, currentStatusM, startUpMode);
									expectedStatusM = findExpextedStatus(strStatus,expectedStatus);


									String info = constructInfo(type,compName);
									if(null == info){
										printOut("ERROR : " + "Info is null." + " Type=" + type + " and name=" + compName);
										logToErrorFile("ERROR : ", entity, "Info is null." + " Type=" + type + " and name=" + compName);
										// Break and continue have the same effect here, since this
										// is the last exclude entry.
										break;
									}

									if(currentStatusM != 1.0){
										String ddValue = startUpMode + fieldSep + details;
										ddHash.put(info,ddValue);
									}
									
							
									measures.add(new Double(healthM));
									measures.add(new Double(currentStatusM));
									measures.add(new Double(expectedStatusM));
									
									if(blnNoDebug){
										addNewMeasure(info,measures);
									}	
								}
							}													
							
						}
					}
										

				}
				return;			
			}else if(soapcheck == 0){
				printOut("No output for: " + entity);
				return;
			}else if(soapcheck == -1){
				printOut("Specified tags are not available in SoapResponse : " + entity + " : Elements List = " + elemList + "and SoapResponse = " + SoapResponse);
				return;


			}else{
				printOut("Unknown Error occured. Please debug.");
				return;

			}		
		}catch(Exception e){
			printOut("ERROR : " + entity + " Exception in computeMeasures :: " + e);
			logToErrorFile("ERROR : " , entity, "Exception in computeMeasures :: " + e);
			e.printStackTrace();
		}// end of try-catch
		
	}// end of debugComputeMeasures


	/* Returns a numeric value of Status indicating current status of instance */
	private double findStatus(String strStatus){
		// Converts a status word to a code: "run", "runnin" or "running" give 1; "stop" or
		// "stopped" give 2; anything else gives -1 and is logged as new. For example, "Running"
		// gives 1.
		double status = -5;
		if(strStatus.equalsIgnoreCase("run") || strStatus.equalsIgnoreCase("runnin") || strStatus.equalsIgnoreCase("running")){
			status = 1;
		}
		else if(strStatus.equalsIgnoreCase("stop") || strStatus.equalsIgnoreCase("stopped")){
			status = 2;
		}
		else{
			status = -1;			
			printOut("DEBUG : New Status found in " + operation + "::" + "Status = " + strStatus);
			logToErrorFile("DEBUG : " , entity, "New Status found in " + operation + "::" + "Status = " + strStatus);
		}
		return status;
		
	}// end of findStatus
	
	/* Returns a numeric value of Health indicating amount of health of instance */
	private double findHealth(String displayStatus, double currentStatus, String startUpMode){
		// Strips "SAPControl-" and maps the colour to a code: GREEN 1, YELLOW 2, RED 3, GRAY 4.
		// "Not Available" leaves health null, which gives -5 and skips the fallback below.
		String health = null;	
		double numHealth = -5;		
		if(!displayStatus.equalsIgnoreCase("Not Available")){
			health = replace(displayStatus,"SAPControl-","");
		}
		if(null != health){			
			if(health.equalsIgnoreCase("GREEN")){
				numHealth = 1;
			}
			else if(health.equalsIgnoreCase("YELLOW")){
				numHealth = 2;
			}
			else if(health.equalsIgnoreCase("RED")){
				numHealth = 3;
			}
			else if(health.equalsIgnoreCase("GRAY")){
				numHealth = 4;
			}
			else{
				numHealth = -1;				
			}
		}
		else{
			numHealth = -5;
			printOut("ERROR : Display status is null after replace operation. Original Display Status=" + displayStatus);
			logToErrorFile("ERROR : " , entity, "Display status is null after replace operation. Original Display Status=" + displayStatus);			
		}	
		
		// unknown display status: fall back to partial matches, then to the current status
		if(numHealth == -1){
			// These partial matches are case-sensitive and run against the unstripped text. "GRA"
			// is tested before "GRE", and RED needs no "GRE", so "SAPControl-DARKGRAY" gives 4 and
			// "SAPControl-GREENISH" gives 1.
			if(displayStatus.indexOf("GRA") >= 0){
				numHealth = 4;
			}
			else if(displayStatus.indexOf("GRE") >= 0){
				numHealth = 1;
			}
			else if(displayStatus.indexOf("YE") >= 0){
				numHealth = 2;
			}
			else if(displayStatus.indexOf("RE") >= 0 && displayStatus.indexOf("GRE") == -1){
				numHealth = 3;
			}
			else if(currentStatus == 1){
				numHealth = 1;
			}
			else if(currentStatus == 2){
				numHealth = 4;
			}				
		}
		
		if(numHealth == -1){
			printOut("DEBUG : Start up mode = " + startUpMode + ", New Display Status found in " + operation + "::" + "Display Status = " + displayStatus);
			logToErrorFile("DEBUG : Start up mode = " + startUpMode + " " , entity, "New Display Status found in " + operation + "::" + "Display Status = " + displayStatus);


		}			

		return numHealth;
		
	}// end of findHealth
	
	/* Returns a numeric value of Expected status of instance */
	private double findExpextedStatus(String strStatus, String expectedStatus){
		// Uses the same word-to-code table as findStatus, applied to the expected status.
		double status = -5;
		if(expectedStatus.equalsIgnoreCase("run") || expectedStatus.equalsIgnoreCase("runnin") || expectedStatus.equalsIgnoreCase("running")){
			status = 1;
		}
		else if(expectedStatus.equalsIgnoreCase("stop") || expectedStatus.equalsIgnoreCase("stopped")){
			status = 2;
		}
		else{
			status = -1;
			printOut("DEBUG : New expectedstatus found in " + operation + "::" + "expectedstatus = " + expectedStatus);
			logToErrorFile("DEBUG : " , entity, "New expectedstatus found in " + operation + "::" + "expectedstatus = " + expectedStatus);			
		}
		return status;
		
	}// end of findExpectedStatus
	
	/**
	 * Builds the measure key from the first letter of the type, which is case-sensitive. For
	 * example, type "SERVICE" with name "log" gives "Service#log", and a blank name becomes "Not
	 * Available". Any other first letter returns null, and the caller skips that component.
	 */
	private String constructInfo(String type, String name){
		String servType = null;
		String info = null;
		
		if(name.trim().length() == 0){
			name = "Not Available";
		}

		if(type.startsWith("A")){
			servType = "Application";
			info = servType + "#" + name;				
		}
		else if(type.startsWith("S")){
			servType = "Service";
			info = servType + "#" + name;				
		}
		else{

			printOut("New type found in SAP WAS Component Test. Type = " + type);
			return null;
		}
		return info;
		
	}// end of constructInfo
	
	/* main to handle command line calls */
	public static void main(String[] args){
		SapWasComponentTest wv = new SapWasComponentTest(args);
		// The password is decrypted before the SOAP call uses os_pass. Passing false prints the
		// measures without adding them.
		wv.decryptPassword();
		wv.debugComputeMeasures(false);
	}// end of main
			
}// end of SapWasComponentTest Class
