import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class WDispThreadTest extends GenericTest
{
	private  String sapHomeDir = "";		
	private  String profilePath = "";
	private  String sys_OS = "";
  	private long timeOut = 60 ; //Default Value of 60
	private EgUtilities util;
	public  Hashtable prev_ThreadDetails= new Hashtable();
	private static String fieldSep;
	private static String lock = new String("x");

	public Hashtable ddHash = new Hashtable() ;

	static
	{
		fieldSep = new String("");
	}
 	 
 	public WDispThreadTest(String [] arg) 
	{
		super(arg) ;
		String valueForParam = "";
		util =  EgUtilities.createInstance();
				
		sapHomeDir = getValueForParam("web_dispatcher_dir");
		profilePath  = getValueForParam("profile_file");
				valueForParam  = getValueForParam("timeout(seconds)");
		try
		{
			timeOut = Long.parseLong(valueForParam);
		}
		catch(Exception e)
		{
			timeOut = 60;
		}
		 
		sys_OS = System.getProperty("os.name").toUpperCase();
	
		// The command line is built only when a home directory is set; "NULL", "none" or blank
		// leave it empty.
		if(sapHomeDir != null && !sapHomeDir.equalsIgnoreCase("NULL") && !sapHomeDir.equalsIgnoreCase("none") && sapHomeDir.trim().length() > 0)
		{
			// The profile name gets a ".pfl" suffix when it lacks one, e.g. "inst" becomes
			// "inst.pfl".
			if(!profilePath.endsWith(".pfl"))
				profilePath = profilePath+".pfl";
			
			if(sys_OS.trim().startsWith("WIN"))
			{
				// If the OS is WINDOWS , all '/' are substituted with '\'
				sapHomeDir = sapHomeDir.replace('/','\\');
				
				// if Home dir is a Directory, append it with EXE path.
				if(!sapHomeDir.endsWith("\\"))
					sapHomeDir = sapHomeDir +"\\";
				// The stored value is the full command line run by wdispmon, not just the
				// directory.
				sapHomeDir = sapHomeDir+"wdispmon pf="+profilePath+" -function ICMGetThreadList";
			}
			else
			{
			// If the OS is UNIX , all '\' are substituted with '/'			
			sapHomeDir = sapHomeDir.replace('\\','/');
			// if Home dir is a Directory, append it with EXE path.
			if(!sapHomeDir.endsWith("/"))
				sapHomeDir = sapHomeDir +"/";
			sapHomeDir = sapHomeDir+"wdispmon pf="+profilePath+" -function ICMGetThreadList";
				
		       }
		}

		// Measure Field Separator .
		if (fieldSep.length() == 0 )
		{

      			synchronized(lock) 
			{
	      			if (fieldSep.length() == 0) 
				{
					EgTesterInfo gateInfo = new EgTesterInfo("agent");
					fieldSep = gateInfo.getDDSeparator1();
	      			}
      			}
     		} // fieldSep Ends Here .		
		setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable config)
	{
		ArrayList command_Result = new ArrayList();
		ArrayList parsed_Line = new ArrayList();		
		String threadIndex = ""  ;		
		String reqCount = "";		
		double load = 0.0;		
		String state = "";			
		String client_IP = "";		
		double durationRate = 0.0;
		double activeNow = 0.0;		
		String strDDTemp = "";
		Hashtable currThreadDetails = new Hashtable();
		ddHash = new Hashtable();
		try
		{
			// The same string is passed as the command and as the third argument; the result is
			// expected to hold two lists, stdout at index 0 and stderr at index 1, and any other
			// shape falls through to the -5 error measures.
			command_Result = util.getExecOutputLines(sapHomeDir, timeOut , sapHomeDir);
			if( (command_Result != null) && (command_Result.size() == 2))
			{
				//Get Standard  Output And Error Handles
				ArrayList commandOutput = (ArrayList)command_Result.get(0);
				ArrayList commandErrorOutput  = (ArrayList)command_Result.get(1);				
				if( (commandOutput != null) && (commandOutput.size() != 0) )
				{
					// Read the Thread details from the Returned Command Output
					// Use <comma> as Delimiters , Identify and set respective values for each Mesaure
					for(int i = 3 ; i < commandOutput.size() ; i++)
					{
						parsed_Line = new ArrayList();
						threadIndex = "" ;
						reqCount = ""  ;  
						load = 0.0 ;
						state = "" ;   
						client_IP = "" ;

						String line = (String)commandOutput.get(i);
						StringTokenizer current_Line  = new StringTokenizer(line,",");
						// A line with fewer than five fields throws NoSuchElementException and a
						// non-numeric load throws NumberFormatException, which abandons the whole
						// run in the outer catch with no measures added.
						while( current_Line.hasMoreTokens() )
						{
							threadIndex = current_Line.nextToken().trim() ;
							reqCount = current_Line.nextToken().trim() ;
							load = Double.parseDouble(current_Line.nextToken().trim());
							state =  current_Line.nextToken().trim() ;
							client_IP =  current_Line.nextToken();							
						}
						// Threads whose request count reads "undef" are left out, so they get no
						// measure and are not kept as previous values.
						if(! reqCount.equalsIgnoreCase("undef"))
						{

							parsed_Line.add(reqCount);
							parsed_Line.add(new Double(load));
							parsed_Line.add(state);
							parsed_Line.add(client_IP);
							currThreadDetails.put(threadIndex , parsed_Line);							
						 }
					
					} // Read all line completed here.

					// Now make required calculations for each thread.
					if ( (currThreadDetails != null) && (currThreadDetails.size() > 0 ) ) //Current Details Not null
					{

					
						Enumeration threads_Enum =  currThreadDetails.keys();
						while( threads_Enum.hasMoreElements() )
						{
							String threadNum  = (String)(threads_Enum.nextElement());
							activeNow = 0 ;
							durationRate = 0;
							strDDTemp = "";
							ArrayList ddDisplayLineHash = new ArrayList();
							ArrayList currList = (ArrayList)currThreadDetails.get(threadNum);
							String currReqCount = (String)(currList.get(0)) ;
							String currState = (String)(currList.get(2));
							String currClientIP = (String)(currList.get(3));
							strDDTemp = currReqCount+fieldSep+currClientIP;
							if(currState.equalsIgnoreCase("idle") )
							{
								activeNow = 0.0;
							}
							else if (currState.equalsIgnoreCase("running"))
							{
								activeNow = 1;
								ddDisplayLineHash.add(strDDTemp);
								ddHash.put(threadNum,ddDisplayLineHash);
	
							}
							
							if(currList != null) //#1. Check Current List .
							{
								if(debug)
									System.out.println("DDLine == " + strDDTemp);
									 // When a previous sample exists, a thread absent from it gets
									 // no measure at all this run; only a completely empty history
									 // reports 0 for every thread.
									 if(prev_ThreadDetails != null && prev_ThreadDetails.size() >0)
									 {
										//#2. If previous Details are already Present , calculate duration Rate .
										ArrayList prevList = (ArrayList)prev_ThreadDetails.get(threadNum);
										if (prevList != null) // #3. Perform Checks for active & Idle threads
										{
										double prevData = 0.0;
										double currData = 0.0;
										double delta = 0.0;
										currData = ((Double)currList.get(1)).doubleValue() ;
										prevData = ((Double)prevList.get(1)).doubleValue() ;
										// A drop in the load counter, e.g. a restart from 900 to
										// 40, gives delta 0 instead of a negative rate.
										if( (currData > prevData ) && (currData != 0 ))
											delta = currData - prevData ;
										else 
											delta = 0.0;								

										// Rate per second of the load counter, e.g. (1500 - 1200)
										// / 300 seconds = 1.0.
										durationRate = delta /timeSinceLastTest ;
										ArrayList newMeasuremnt = new ArrayList();
										newMeasuremnt.add(new Double(durationRate)) ;// Ist measure : Duration Rate
										newMeasuremnt.add(new Double(activeNow)) ; // 2nd Measure : Current Thread Status
										addNewMeasure(threadNum,newMeasuremnt );
										} // Current and Prev List compare ends here.
									}// prevList Is not empty.
									else // prevList is empty , But currList is not .
									{
									 	// prevList empty means : Its First Iteration.
										// 1st Measure : Duration Rate : Set to Zero .
										// 2nd Measure : Current Status .
										ArrayList newMeasuremnt = new ArrayList();
										newMeasuremnt.add(new Double(0.0)) ; // Ist measure : Duration Rate : Its set to zero for empty prevList
										newMeasuremnt.add(new Double(activeNow)) ; // 2nd Measure : Current Thread Status
										addNewMeasure(threadNum,newMeasuremnt );
									}// prevList is null Check Ends here .
								
							} // currList null check ends here.
						
						}	// Enumeration of threads ends here.
						
						// Previous values are replaced only when at least one thread was parsed,
						// so an empty run keeps the older sample for the next rate.
						prev_ThreadDetails = (Hashtable)currThreadDetails.clone() ;
					} // Current Thread Details Checking completed here.
				}// Standard Output Checking.


			 // These checks run even after stdout was processed; with empty stdout, a single error
			 // line yields -5 measures and two error lines yield 0 measures.
			 if ( (commandOutput.size() == 0) && (commandErrorOutput != null)  &&  (commandErrorOutput.size() == 1 ))
				// Set All values to -5 as Error Value.
				{
					logToErrorFile("Error :","WDispThreadTest computeMeasure ",commandErrorOutput.get(0).toString());
					ArrayList newMeasuremnt = new ArrayList();
					newMeasuremnt.add(new Double(-5)) ;
					newMeasuremnt.add(new Double(-5)) ;
					addNewMeasure(newMeasuremnt);		
				
				}
			 else if ( (commandOutput.size() == 0) && (commandErrorOutput != null)  &&  (commandErrorOutput.size() == 2 ))
				{
					// Two error lines : values are set to zero
					logToErrorFile("Error :","WDispThreadTest computeMeasure ",commandErrorOutput.get(1).toString());
					ArrayList newMeasuremnt = new ArrayList();
					newMeasuremnt.add(new Double(0)) ;
					newMeasuremnt.add(new Double(0)) ;
					addNewMeasure(newMeasuremnt);					
				}
			} // Command Result .
			else
			{
					ArrayList newMeasuremnt = new ArrayList();
					newMeasuremnt.add(new Double(-5)) ; // Ist measure : Duration Rate
					newMeasuremnt.add(new Double(-5)) ; // 2nd Measure : Current Thread Status
					addNewMeasure(newMeasuremnt);
			} // Error Cases (-5) 

		} // Try Block
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error :","WDispThreadTest error occured in computeMeasure ",e.toString());
		}	// Catch ends
	}	// Compute Measure Ends

  	public void freeTest()
	{
		// Clears detail lines between runs so the detail writer cannot show threads from an
		// earlier sample.
		ddHash = new Hashtable() ;

	}


	public static void main(String args[])
	{
		WDispThreadTest test = new WDispThreadTest(args);
		Hashtable testConfiguration = new  Hashtable();
		test.computeMeasures(testConfiguration);

	}
}
