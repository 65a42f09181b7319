/*
 * Runs the storage CLI's initiator listing for the configured model and parses its output, where
 * each record starts at an id line. It turns each record into one health value under a host/id key
 * and reports those values as measures. computeMeasures passes through debugComputeMeasures to
 * collectMeasures, which does all the work; with debugRun true it parses and fills the detail
 * table but adds no measures. Records whose health value is above zero also go into the public
 * vnxEInitiDDHT, which VNXeInitiTest_DD.healthStatus_dd looks up by its info argument minus a
 * leading "+". Only freeTest empties that table, so it must run between collections or old keys
 * stay.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeInitiTest extends VNXeBase {

    /**
     * Maps a host/id key to a one-element list holding the detail line (host, uid, initiator type,
     * ports, health details joined by fieldSep); filled only for keys whose health value is above
     * zero.
     */
    public Hashtable vnxEInitiDDHT = new Hashtable();
    /**
     * Number of numeric values per key; the loop that builds each measure list and the loop that
     * builds the -5.0 default list both run this many times.
     */
    private static final int VNXE_INITITATOR_MEASURE_COUNT = 1;
    
	/**
	 * constructor
	 * @param args
	 */
	public VNXeInitiTest(String[] args) {
		super(args);
        super.setMeasureCount(VNXE_INITITATOR_MEASURE_COUNT);		
	}    
    
	/**
	 * Method freeTest
	 */
    public void freeTest() {
    	vnxEInitiDDHT = new Hashtable();
    }
    
    /**
     * Method computeMeasures
     * @param params
     */
    public void computeMeasures(Hashtable params) {
    	debugComputeMeasures(params, false);
    }
    
    /**
     * Method to debug
     * @param params
     * @param debugRun when true, measures are collected but not added
     */
    public void debugComputeMeasures(Hashtable params, boolean debugRun) {
		collectMeasures(params, spaIP, debugRun);
    }    
    
    /**
     * Method collectMeasures
     * @param volMetricsHT
     * @param dhname
     * @param debugRun when true, measures are collected but not added
     */
    public void collectMeasures(Hashtable volMetricsHT,String dhname,boolean debugRun){	    	
    	
    	try{    		    		   		   		    		
			StringBuffer execCmdSbuf=null;                      
			String VNXECmdType =null;	
			
			// Only models 1600 and 3200 choose a command, and the version match ignores case.
			if(vnxeVersion.equalsIgnoreCase("1600")){
				//Geting from Hashtable Cmd for vnxe1600
				VNXECmdType = (String)VNXE_1600_CMDS.get("initiator");
			}else if(vnxeVersion.equalsIgnoreCase("3200")){
				//Geting from Hashtable Cmd for vnxe3200
				VNXECmdType = (String)VNXE_3200_CMDS.get("initiator");   	
			}
			
			// Executing Commands for model types
			execCmdSbuf=new StringBuffer();
			execCmdSbuf.append(cmdPath).append(" ").append(VNXECmdType);
			String execCmdStr=execCmdSbuf.toString();
			
			if(debug){
				StringBuffer execCmdSbufDebug=new StringBuffer();
				execCmdSbufDebug.append(cmdPathDebug).append(" ").append(VNXECmdType);
				String execCmdStrDebug=execCmdSbufDebug.toString();										
				printOut(execCmdStrDebug);	
			}
						
			Hashtable InitHashtable =new Hashtable();
			//Execute Cmd and collect its output and error lines
			 ArrayList outarraylist=egu.getExecOutputLines(execCmdStr, tmp_timeout, execCmdStr, "UTF-16");
            if(outarraylist==null || outarraylist.isEmpty()||outarraylist.size()<2){	
            	printOut("Error  outarraylist value is null");
            	putErrorMessageToLogfile("Error  outarraylist value is null");
            	return;    		
            }
            
			ArrayList outputLines = (ArrayList)outarraylist.get(0); // This is for Success Output 
			ArrayList errorLines = (ArrayList)outarraylist.get(1); // This is for error output if exection of command execeptions are caught
			// Error lines are logged but do not stop the run, so parsing continues with whatever
			// output lines came back; only empty output returns.
			if( errorLines != null && !(errorLines.isEmpty()) && errorLines.size()>0 ) {
			     printOut("[Error] OutputArrayList error line "+errorLines +" OutputArrayList lines "+outputLines,debug);
			     putErrorMessageToLogfile("[Error] OutputArrayList error line "+errorLines +" OutputArrayList lines "+outputLines);
			     printOut("Error in execute commands",debug);
                 putErrorMessageToLogfile("Error in execute commands");
			}else if(outputLines==null || outputLines.isEmpty() || outputLines.size()==0 ){		
				printOut("[Error] OutputArrayList error line "+errorLines +" OutputArrayList lines "+outputLines,debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line "+errorLines +" OutputArrayList lines "+outputLines);
			    printOut("Error in execute commands output null",debug);
                putErrorMessageToLogfile("Error in execute commands output null");	
                return;
			}
			if(outputLines != null && !outputLines.isEmpty() && outputLines.size()>0){
				String OutputLine = null;
				String healthState = null;
	            String lun_id = null;
	            String uid = null;  
	            String Intiator_Type = null;
	            String portIGID = null;
	            String Health_details = null;
	            String bufLine = null;
				int outarrlistcnt = outputLines.size();
				String hostname = null;
				
				/*This section is used to Parsing output */ 
				for(int linecnt = 0 ; linecnt < outarrlistcnt; linecnt++)
				{
					String outline = (String)outputLines.get(linecnt);
					if(outline == null || outline.trim().length()==0)
					{
						continue;
					}
					bufLine =outline.trim();
					// Matching uses the lowercased copy, but values are taken from the trimmed
					// original so their case is kept.
					String bufTmpLineStr = bufLine.toLowerCase();
													
					printOut("OutputLine-------> :"+bufLine,debug);
					printOut("OutputTmpLine-------> :"+bufTmpLineStr,debug);
					
					// Each of these four server messages ends the whole collection at once, with
					// no measures and no default values added.
					if(bufTmpLineStr.startsWith("the system was unable to connect to the storage server"))
					{
						printOut(bufLine);
						putErrorMessageToLogfile(bufLine);
						return;
					}
					if(bufTmpLineStr.startsWith("you do not have access to perform the requested operation"))
					{									
						printOut("Error in Connection either user/pass incorrect : "+bufLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+bufLine);
						return ;
					}
				    if(bufTmpLineStr.startsWith("internal error on server side"))
	                {                      
	                    printOut("Error Internal error on server side : "+bufLine);
	                    putErrorMessageToLogfile("Error Internal error on server side : "+bufLine);
	                    return ;
	                }
				    if(bufTmpLineStr.startsWith("remote server is not available"))
	                {                      
	                    printOut("Error Remote server is not available : "+bufLine);
	                    putErrorMessageToLogfile("Error Remote server is not available : "+bufLine);
	                    return ;
	                }
				    
					// A new id line closes the previous initiator record
					if (isIdLine(bufTmpLineStr) && bufTmpLineStr.indexOf("uid")==-1){	
						String tln_id = getTokens(bufLine,"=");
						if(lun_id != null && lun_id.trim().length()!=0)
						{
							// Field variables are not cleared between records, so a record lacking
							// one of the field lines keeps the value from the record before it.
							double finalval = checkState(healthState);
							OutputLine = hostname +fieldSep+uid+fieldSep+Intiator_Type+fieldSep+portIGID+fieldSep+Health_details;
					        ArrayList InitArrayList = new ArrayList();
					        InitArrayList.add(new Double(finalval));
					    	InitArrayList.add(OutputLine);
							if(lun_id != null && lun_id.trim().length()>0 && !lun_id.equalsIgnoreCase("-5")){
								// A repeated host/id key replaces the earlier record.
								InitHashtable.put(hostname+"/"+lun_id,InitArrayList);
							}
							lun_id = tln_id;		
						}
						else
						{
							lun_id = tln_id;		
						}
					}
								
					if (bufTmpLineStr.startsWith("health state")){	
						healthState = getTokens(bufLine,"=");
					}
					if(bufTmpLineStr.startsWith("health details")){
						Health_details = getTokens(bufLine,"=");
	                    // -5 marks a missing value in the output and is shown as "-"; the health
	                    // state keeps its raw text for checkState.
	                    if(Health_details.equalsIgnoreCase("-5")){
	                    	Health_details="-";
	                	}
					}
					if(bufTmpLineStr.startsWith("uid")){
						uid = getTokens(bufLine,"=");
						if(uid.equalsIgnoreCase("-5")){
							uid="-";
						}
					}
					if(bufTmpLineStr.startsWith("host")){
						hostname = getTokens(bufLine,"=");
						if(hostname.equalsIgnoreCase("-5")){
							hostname="-";
						}
					}
					if(bufTmpLineStr.startsWith("initiator type")){
						Intiator_Type = getTokens(bufLine,"=");
	                    if(Intiator_Type.equalsIgnoreCase("-5")){
	                    	Intiator_Type="-";
	                	}
					}
						
					if(bufTmpLineStr.startsWith("ports logged in")){
						portIGID = getTokens(bufLine,"=");
						if(portIGID.equalsIgnoreCase("-5")){
							portIGID="-";
						}
					}				
				}
				// The last record has no following id line, so it is stored here; if no id line
				// was seen, lun_id is null and nothing is stored.
				double finalval = checkState(healthState);
				OutputLine = hostname +fieldSep+uid+fieldSep+Intiator_Type+fieldSep+portIGID+fieldSep+Health_details;
			    ArrayList InitArrayList = new ArrayList();
			    InitArrayList.add(new Double(finalval));
				InitArrayList.add(OutputLine);
				if(lun_id != null && lun_id.trim().length()>0 && !lun_id.equalsIgnoreCase("-5")){
					InitHashtable.put(hostname+"/"+lun_id,InitArrayList);
				}
			}
						
			printOut(" Inititator hashtable before adding measure :"+InitHashtable,debug);
				
			/*This section is to add measure with values and to add DD information
			 * 
			 */
			if(InitHashtable != null && !InitHashtable.isEmpty() && InitHashtable.size()>0){
				// Hashtable enumeration order is unspecified, so measures are added in no fixed
				// key order.
				for(Enumeration enumkeys = InitHashtable.keys(); enumkeys!=null && enumkeys.hasMoreElements();){
					String key =(String)enumkeys.nextElement();
					ArrayList measureArrayList = (ArrayList) InitHashtable.get(key);
					
					ArrayList measurevalArrayList =new ArrayList();
					ArrayList ddmeasureArrayList =new ArrayList();	
					
					// Index 0 holds the Double from checkState and index 1 the detail line; with
					// the count at 1, only the health value becomes a measure.
					for(int i=0;i<VNXE_INITITATOR_MEASURE_COUNT;i++){
						measurevalArrayList.add(measureArrayList.get(i));					
					}									
					ddmeasureArrayList.add(measureArrayList.get(1));
										
					printOut("Info   "+key+"measureList   "+measurevalArrayList,debug);
					printOut("ddInfo "+key+"ddmeasureArrayList "+ddmeasureArrayList,debug);
					//ddhash information for aggregation
					double val = ((Double)measurevalArrayList.get(0)).doubleValue();
					// A health value of zero or below gets no detail entry.
					if(val > 0){
						vnxEInitiDDHT.put(key,ddmeasureArrayList);
					}
					if(!debugRun){
						addNewMeasure(key,measurevalArrayList);		
					}					
				}				
				
			} else {
				// With no parsed record, a single list of -5.0 values with no key is added
				// instead.
				ArrayList newMeasuresAL =new ArrayList();
				for(int i=0;i<VNXE_INITITATOR_MEASURE_COUNT;i++){
					newMeasuresAL.add(new Double(-5.0));
				}
				if(!debugRun){
					addNewMeasure(newMeasuresAL);
				}							
				printOut("Error : Measurelist value is empty.So adding default values");
				putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
				return;
			}    
    	}
    	catch(Exception e)
    	{
    		// Measures added before the exception stay added, and the detail table keeps its
    		// partial contents.
    		printOut("Error in adding measure");
		    putErrorMessageToLogfile("Error in adding measure");
    		e.printStackTrace();
    	}
    }
        
   
    /**
	 * Method Main
	 * @param args
	 */
	public static void main(String args[])
	{		
		// Runs one collection with the command-line arguments and an empty parameter table.
		VNXeInitiTest EMCVNXeDataMover  = new VNXeInitiTest(args);
		EMCVNXeDataMover.computeMeasures(new Hashtable());
	}
}
