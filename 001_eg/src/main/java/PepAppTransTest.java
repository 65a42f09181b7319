/*
 * Runs an external transaction listing once per cycle and counts transactions by status. It also
 * keeps a per-status list of detail lines that the drill-down class PepAppTransTest_DD reads
 * through the public ddHash. The constructor fixes the command and loads the shared field
 * separator. computeMeasures parses each transaction block from its id line and its machine line,
 * then fills measureHash with one count per status. It reports those counts, adding 0 for each of
 * the six known statuses that never appeared. Empty output, or output ending in a lone ">", also
 * reports 0 for all six statuses.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class PepAppTransTest extends GenericTest{

    	private  String psAdmin_home="";
	private  String domain ="";
	private  String cmd ="";
	private  String exeCmc ="";
	private  String debugFlag = "";
	private  String sys_OS="";
	private String[] envp = null;
	
	private boolean debug = false;
	/**
	 * The six statuses always reported, with 0 when absent from the output.
	 */
	private String [] statusStr = null;
	/**
	 * ddHash maps a status to its detail lines and measureHash maps a status to a one-element list
	 * holding its count. Both are replaced in each cycle that has output and are read by the
	 * drill-down test.
	 */
	public ArrayList ddList  = null;
	public  Hashtable ddHash = null;
	public  Hashtable measureHash = null;
	/**
	 * Shared by all instances and loaded only once; it joins the four fields of each detail line.
	 */
	private static String fieldSep=new String("");
	private static String sync0 = new String("x");
	
	public PepAppTransTest(String[] args) {
			super(args);
			super.setMeasureCount(1);                   
            isDynamicInfoTest = true;
			
			this.psAdmin_home=getValueForParam("psAdmin_home");
			this.domain = getValueForParam("domain");
			this.debugFlag =getValueForParam("debug");
			envp = new String[2];
			this.statusStr = new String[]{"TMGACTIVE","TMGABORTED","TMGTOBEABORTED","TMGCOMMITED","TMGCOMMITCALLED","TMGDECIDED"};
			
			//initializing
			if(psAdmin_home==null || (psAdmin_home !=null && (psAdmin_home.equalsIgnoreCase("NULL") || psAdmin_home.equalsIgnoreCase("none")))){
				psAdmin_home = "";
			}
			if(domain ==null || (domain !=null && (domain.equalsIgnoreCase("NULL") || domain.equalsIgnoreCase("none")))){
				domain = "";
			}
			if(debugFlag ==null)
				debug = false;
			else if ( debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes")))
				debug = true;
			else
				debug = false;
			cmd = "printtrans";
			sys_OS = System.getProperty("os.name").toUpperCase();	
			if(sys_OS.trim().startsWith("WIN")){
			    psAdmin_home.replace('/', '\\');
			    this.exeCmc = EgInstallInfo.getInstallDir()+"\\lib\\peoplesoft.bat "+this.psAdmin_home+ " "+this.domain+" "+this.cmd;
			}else{
			    psAdmin_home.replace('\\', '/');
			    envp[0]="PATH="+EgInstallInfo.getInstallDir()+"/bin";
			    envp[1]="LD_LIBRARY_PATH=/usr/lib";
			    this.exeCmc = EgInstallInfo.getInstallDir()+"/bin/peoplesoft.sh "+this.psAdmin_home+ " "+this.domain+" "+this.cmd ;
			}	 
			  // Double-checked on the shared lock, so only the first constructor to find it empty
			  // loads the separator, even when several instances start together.
			  if(fieldSep.length()==0)
			  {
			      synchronized(sync0)
			      {
			          if(fieldSep.length()==0)
			          {	
			              EgTesterInfo tInfo=new EgTesterInfo("agent");
			              fieldSep=tInfo.getDDSeparator1();
			          }
			      }
			  }
		}
		
		public void computeMeasures(Hashtable ht){
		   	ArrayList tempList = new ArrayList();
		    // Reset every cycle; the detail lines used for drill-down live in ddHash, not here.
		    ddList = new ArrayList();
		   	EgUtilities egutil = EgUtilities.createInstance();
		   	System.out.println(new StringBuffer().append(reportingName).append(":").append(entity).append("  ").append("command    === >").append(exeCmc).toString());
		   	ArrayList result = null;
		   	if(sys_OS.trim().startsWith("WIN")){
				result = egutil.getExecOutputLines(exeCmc);
		   	}else{
		   	    result=egutil.getExecOutputLinesForUnix(exeCmc,envp);
		   	}
			// A null or empty result ends the cycle with no measures, not even the zero defaults.
			if (result == null||(result != null && result.size()==0)){
				return;
		    }
			ArrayList output = (ArrayList)result.get(0);
			
			if(debug) System.out.println(reportingName+":"+entity+"  "+"output     === >"+output);
			
		   	//set when the last line read is a lone ">"
		   	boolean goodToExec = false;
			// ddHash and measureHash are replaced only when there is output; otherwise the last
			// cycle's maps stay in place.
			if(output!=null && output.size()!=0){
		    ddHash = new Hashtable();
		    measureHash = new Hashtable();
		   	String pk_gtrid = "" ;
		   	String pk_machine_name= ""; 
		   	String pk_tran_status= "";
		   	String pk_prcs_grp_cnt= "";
		   	String pk_prcs_instance= "";
		    	try {
		   				for (int i = 0; i < output.size(); i++){
		   					String sLine=((String)output.get(i)).trim();
		   					// A lone ">" line sets goodToExec, and any other line clears it, so it
		   					// stays set only if ">" is the last line read.
		   					if (sLine.indexOf(">")>-1 && sLine.length()==1){
		   					    System.out.println(reportingName+":"+entity+"     output have > sympols ");  	
		   						goodToExec = true;
		   						continue;
		   					}
		   					else
		   						goodToExec=false;
		   					if (sLine == null || (sLine!=null && sLine.trim().length()==0) ) {
		   							continue;
		   					}
		   					// Keeps the text after the last "="; for "gtrid = 77" the id is "77".
		   					// It carries over to the following machine lines until the next id
		   					// line.
		   					if (sLine.indexOf("gtrid")>-1){
		   						sLine = sLine.substring(sLine.indexOf("=")+1).trim();
		   						sLine = sLine.substring(sLine.lastIndexOf("=")+1).trim();
		   						   pk_gtrid = sLine.trim();
		   						  } else if (sLine.indexOf("Machine")>-1){
		   						  	//the group count is on the following line
		   						  	String nextLnStr = ((String)output.get(i+1)).trim();
									
				   					// Reads the group count from the line after the machine line;
				   					// a next line such as "Group count: 2" yields "2".
				   					nextLnStr = nextLnStr.substring(nextLnStr.indexOf("Group count")+1).trim();
				   					pk_prcs_grp_cnt = nextLnStr.substring(nextLnStr.indexOf(":")+1).trim();
				   					
		   						  	// For a line such as "Machine: A: host1, Transaction status:
		   						  	// TMGACTIVE", two colon cuts leave "host1, ...", and the name
		   						  	// is the text before the first comma.
		   						  	String machineStr = sLine.substring(sLine.indexOf(":")+1).trim();
		   						  	machineStr = machineStr.substring(machineStr.indexOf(":")+1).trim();
									// Without a comma the machine name keeps its value from the
									// previous block.
									if (machineStr.indexOf(",") >= 0){
										pk_machine_name = machineStr.substring(0,machineStr.indexOf(","));
									}
									
									// Takes the text after the colon that follows "Transaction
									// status", which is "TMGACTIVE" in the example above.
									String newStr = sLine.substring(sLine.indexOf("Transaction status"));
									pk_tran_status = newStr.substring(newStr.indexOf(":")+1).trim();
		   						   	  // Fields are id, machine, status and group count, in that
		   						   	  // order, joined by the shared separator.
		   						   	  String	 ddfieldLine=pk_gtrid+fieldSep+pk_machine_name+fieldSep+pk_tran_status+fieldSep+pk_prcs_grp_cnt;
		   						   	  if(!ddHash.containsKey(pk_tran_status)){
		    							ArrayList valuesList = new ArrayList();
		    							valuesList.add(ddfieldLine);  
										ddHash.put(pk_tran_status,valuesList);
									  }
									  else {
									  	ArrayList ddList = (ArrayList)ddHash.get(pk_tran_status);
									  	ddList.add(ddfieldLine);
									  	ddHash.put(pk_tran_status,ddList);
									  }
									// The first block with a status stores 1.0 and each later one
									// adds 1, so three TMGACTIVE blocks give 3.0.
									if (!measureHash.containsKey(pk_tran_status)){
		    							ArrayList tempList1 = new ArrayList();
									    tempList1.add(new Double(1));
									    measureHash.put(pk_tran_status,tempList1);
								    }else{
								    	ArrayList tempList2 = (ArrayList)measureHash.get(pk_tran_status);
								    	if (tempList2 != null && tempList2.size() == 1){
								  
								    		 double curr_count = ((Double)tempList2.get(0)).doubleValue() ;
								    		 curr_count = curr_count+1;
								    		 tempList2.clear();
								    		 tempList2.add(new Double(curr_count));
								    		 measureHash.put(pk_tran_status,tempList2);
								    	}
								     }
									// Skips the group count line already read above.
									i++;
								}else   continue;
		    		}
		    	}catch (Exception e) {
		   			e.printStackTrace();
		   			logToErrorFile("Error:","PepAppTransTest.computeMeasures","error occured:"+ targetHost+" reportingName:"+reportingName +" errormsg:"+e.toString());
		   		}
		    }else  {
		    	//no output, report all statuses as 0
		    	tempList = new ArrayList();
			    // A single list holding 0 is shared by all six keys.
			    tempList.add(new Double(0));
			    for(int i=0;i<statusStr.length;i++){
			    	String key = statusStr[i];
			    	if(debug) System.out.println("[PepAppTransTest] key====="+key+"======="+"measureList========>"+tempList );
			    	addNewMeasure(key,tempList);
				   }
		   		
		    }
		    // These zeros are added before the parsed counts, which are reported in the block
		    // below.
		    if(goodToExec){
		    	//if malformed output then also report all parameters as 0
		    	tempList = new ArrayList();
			    tempList.add(new Double(0));
			    System.out.println(reportingName+":"+entity+"  "+"adding  default measures ");
			    for(int i=0;i<statusStr.length;i++){
			    	String key = statusStr[i];
		    			if(debug) System.out.println("[PepAppTransTest] key====="+key+"======="+" default measureList========>"+tempList);
		    			addNewMeasure(key,tempList);
			    }
			    
		    }
		    // The loop reports each parsed status, even one not among the six listed.
		    if(measureHash!=null && measureHash.size()>0){
		    	String key  ="";
		    	ArrayList alist1 = null;
			    Enumeration kys = measureHash.keys();
			    while (kys.hasMoreElements()) {
			    	 key = (String)kys.nextElement();
			    	 alist1 = (ArrayList)measureHash.get(key);
			    	 if( key != null && alist1!=null && alist1.size() >0){
			    	 	if(debug) System.out.println(reportingName+":"+entity+"  "+"key  =====>" + key + "  "+"alist1 :" + alist1);
			    	 	addNewMeasure(key,alist1);
			    	 }
			    }
			    // Fills in 0 for each known status that had no block this cycle.
			    for(int i=0;i<statusStr.length;i++){
			    	String key1 = statusStr[i];
			    	if (measureHash!=null && !measureHash.containsKey(key1)){
			    		tempList = new ArrayList();
			    		tempList.add(new Double(0));
			    		if(debug) System.out.println("[PepAppTransTest] key========="+key1+"======="+"tempList========>"+tempList );
			    		addNewMeasure(key1,tempList);
			    	}
			    }
		    }
		   	
		  return;
		  
		}
		
		/**
		 * Empties the detail and count maps, so a later drill-down call finds no lines until the
		 * next cycle with output.
		 */
		public void freeTest() {
	    // cleanup
	    ddList=new ArrayList();
	    measureHash = new Hashtable();
	    ddHash = new Hashtable();
	  } 
		
		/**
		 * Standalone runner: computes measures every second until an exception ends the loop.
		 */
		public static void main(String[] args) {
			PepAppTransTest appServiceInfo = new PepAppTransTest(args);
		  try{
		    Hashtable ht = new Hashtable();
		  while(1>0){
		   appServiceInfo.computeMeasures(ht);
		   Thread.sleep(1000);
		  }
		 }catch(Exception e){
		   e.printStackTrace();
		  }
		  
		}
		
		
		
}
