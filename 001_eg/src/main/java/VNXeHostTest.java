/*
 * Runs the storage CLI host listing, parses its key = value output into one record per host, and
 * reports a health status measure for each host. collectMeasures reads the lines in order. Each id
 * line closes the record built so far and stores it under the management type plus "/" plus the
 * id, and the last record is stored after the loop. Each stored status is added as a named measure
 * unless dryRun is set. Hosts with a status above zero also leave their address, OS type and
 * health details in vnxEHostDDHT, where VNXeHostTest_DD reads them later, and freeTest empties
 * that table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeHostTest extends VNXeBase{
	
	/**
	 * Maps a measure name such as Manual/Host_1 to a one-element list holding the joined detail
	 * string; it is filled only for hosts whose status is above zero, and
	 * VNXeHostTest_DD.healthStatus_dd reads it.
	 */
	public Hashtable vnxEHostDDHT = new Hashtable();
	/**
	 * Each measure list added below carries exactly one value, the health status.
	 */
	private static final int VNXE_HOST_MEASURE_COUNT = 1;
	
	public VNXeHostTest(String[] args){
		super(args);
		this.setMeasureCount(VNXE_HOST_MEASURE_COUNT);
		
	}	
	
	/*
	 * freeTest Method for clearing Diagnosed Dependency Hashtable
	 */
	public void freeTest()
	{
		// This assigns a new table rather than calling clear(), so a DD object that still holds
		// the old reference keeps its entries.
		this.vnxEHostDDHT = new Hashtable();
	}
	
	public void computeMeasures(Hashtable mh)
	{
	    // Normal runs add measures; calling debugComputeMeasures with dryRun true only parses,
	    // logs and fills the DD table.
	    debugComputeMeasures(mh,false);
	}
	
	public void debugComputeMeasures(Hashtable mh,boolean dryRun)
	{
		collectMeasures(mh,spaIP, dryRun);
	}

	/**
	 * Runs the host listing command and adds the health state of each host as a measure.
	 * @param mh unused
	 * @param sp_ip unused
	 * @param dryRun when true, the measures are collected but not added
	 */
	 public void collectMeasures(Hashtable mh,String sp_ip,boolean dryRun){
		try{

			java.util.ArrayList hostarrayList=null;
			String cmdProps=null;
			int i=0;
			java.util.ArrayList<String> outputLines=null;
			java.util.ArrayList<String> errorLines=null;
			// vnxeVersion picks the command table. Any value other than 1600 or 3200 leaves
			// cmdProps null, and the concatenation below then puts the text null into the command.
			if(this.vnxeVersion.equalsIgnoreCase("1600")) {
				
				cmdProps = (String)VNXE_1600_CMDS.get("host");
			}
			else if(this.vnxeVersion.equalsIgnoreCase("3200")) {
				
				cmdProps = (String)VNXE_3200_CMDS.get("host");
			}
			 
			 String command=this.cmdPath+" "+cmdProps;
			
			 if(debug)
			 {
				 this.printOut(this.cmdPathDebug+" "+cmdProps);
			 }
			 
			 Hashtable memhashtable=new Hashtable();
			 
			 // The result is read as a list whose element 0 holds the output lines and element 1
			 // holds the error lines; fewer than two elements ends the run with no measure added.
			 hostarrayList = egu.getExecOutputLines(command,tmp_timeout,command,"UTF-16");

			if(hostarrayList == null || hostarrayList.isEmpty() || hostarrayList.size() <2)
			{
				this.printOut("Error  outarraylist value is null");
				this.putErrorMessageToLogfile("Error  outarraylist value is null");

				return;
			}	
			else
			{
				outputLines = (java.util.ArrayList)hostarrayList.get(0);
				errorLines = (java.util.ArrayList)hostarrayList.get(1);

				// Error lines are logged but do not stop the run, so any output lines that came
				// back are still parsed.
				if(errorLines != null && !errorLines.isEmpty() && errorLines.size() >0) 
				{
					this.printOut("[Error] OutputArrayList error line " +errorLines +" OutputArrayList lines "+outputLines);
					this.putErrorMessageToLogfile("[Error] OutputArrayList error line " +errorLines +" OutputArrayList lines "+outputLines);

					this.printOut("Error in execute commands",debug);
					this.putErrorMessageToLogfile("Error in execute commands");
					
				}
				else if(outputLines == null || outputLines.isEmpty() || outputLines.size() == 0) 
				{
					this.printOut("[Error] OutputArrayList error line " +errorLines +" OutputArrayList lines "+outputLines,debug);
					this.putErrorMessageToLogfile("[Error] OutputArrayList error line " +errorLines +" OutputArrayList lines "+outputLines);

					this.printOut("Error in execute commands output null",debug);
					this.putErrorMessageToLogfile("Error in execute commands output null");
					
					
					return;
				}
				
			}
			String address = null;
			String healthState = null;
			String healthDetails = null;
			String management = null;
			String osType = null;
			// The status stays -5 until checkState sets one; the default measure below uses the
			// same number.
			double status = -5d;
			java.util.ArrayList meminfo=new java.util.ArrayList();
			
			// tmpName holds the id of the host being read. The fields above are not reset between
			// hosts, so a host with no line for a field reuses the value from the host before it.
			String tmpName = null;
			java.util.ArrayList measureInfo = null;
			java.util.ArrayList ddInfo=null;
			
			if(outputLines != null && !outputLines.isEmpty() && outputLines.size() >0) 
			{	
				String tmpOutputLine = null;
				String tmpOutputLineArr[] = null;
				int outputLinescnt = outputLines.size();
				java.util.ArrayList<String> tmpArr = null; 
				for(i=0;i<outputLinescnt;i++)
				{
					tmpOutputLine = outputLines.get(i);
					if(tmpOutputLine == null || tmpOutputLine.trim().length() ==0 )
						continue;
				
						tmpOutputLine = tmpOutputLine.trim();
						String tmpLowerLine = tmpOutputLine.toLowerCase();
					
					this.printOut("OutputLine-------> :"+tmpOutputLine,debug);
					this.printOut("OutputTmpLine-------> :"+tmpLowerLine,debug);
					
						 // This message is logged but, unlike the three below, does not end the
						 // run.
						 if(tmpLowerLine.startsWith("the system was unable to connect to the storage server")) 
					  	 {
							 this.printOut(tmpOutputLine);
							 this.putErrorMessageToLogfile(tmpOutputLine);
					  	 }
						 if(tmpLowerLine.startsWith("you do not have access to perform the requested operation"))
						 {
							this.printOut("Error in Connection either user/pass incorrect : "+tmpOutputLine);
							this.putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+tmpOutputLine);

							return;
						 }
						 if(tmpLowerLine.startsWith("internal error on server side"))
						 {
							this.printOut("Error Internal error on server side : "+tmpOutputLine);
							this.putErrorMessageToLogfile("Error Internal error on server side : "+tmpOutputLine);
							
							return;
						 }

						 if(tmpLowerLine.startsWith("remote server is not available"))
						 {
							this.printOut("Error Remote server is not available : "+tmpOutputLine);
							this.putErrorMessageToLogfile("Error Remote server is not available : "+tmpOutputLine);
							
							return;
						 }
						 
					// an id line starts a new host, so the previous host is stored first
					if(isIdLine(tmpLowerLine))
					{
						// Only a line whose key is "id", after an optional record number, starts
						// a new host.
						String idToken = getTokens(tmpOutputLine,"=");
						
						if (tmpName != null && tmpName.trim().length() != 0 )
						{
							// This closes the previous host: the detail string joins address, OS
							// type and health details with fieldSep, and the status comes from its
							// health state. Example: with ids Host_1 then Host_2 and management
							// type Manual, Host_1 is stored under Manual/Host_1 when the Host_2 id
							// line is reached.
							cmdProps = address+fieldSep+osType+fieldSep+healthDetails ;
							status = checkState(healthState);
							measureInfo = new java.util.ArrayList();
							measureInfo.add(new Double(status));
							measureInfo.add(cmdProps);
							// An id equal to -5 is not stored, so such a host produces no measure.
							if(tmpName != null && tmpName.trim().length() > 0 && !tmpName.equalsIgnoreCase("-5"))
							memhashtable.put(management+"/"+tmpName, measureInfo);
							tmpName = idToken;
						}
						else 
							tmpName = idToken;
				    }
					// The keys are matched against the lower-cased line, so they match in any
					// letter case.
					if(tmpLowerLine.startsWith("health state")){ 
						healthState = getTokens(tmpOutputLine,"=");
					
					  } 
					if(tmpLowerLine.startsWith("address")){
					  address = getTokens(tmpOutputLine,"="); 
					  // A -5 token becomes a dash, so the detail string shows a placeholder in
					  // that position.
					  if(address.equalsIgnoreCase("-5") )
						  address = "-";
					}
					if(tmpLowerLine.startsWith("name")){
					  String nametemp = getTokens(tmpOutputLine,"="); 
					 if(nametemp.equalsIgnoreCase("-5")) nametemp = "-";
					}
					
					if(tmpLowerLine.startsWith("os type")){
						osType = getTokens(tmpOutputLine,"=");
						if(osType.equalsIgnoreCase("-5")) 
							osType = "-";
					
					
					}					
					if(tmpLowerLine.startsWith("health details")){
						healthDetails = getTokens(tmpOutputLine,"="); 
						if(healthDetails.equalsIgnoreCase("-5")) 
							healthDetails = "-";
					
					
					}
					  
					if(tmpLowerLine.startsWith("management type")){
						management = getTokens(tmpOutputLine,"="); 
					}
	
				}
				 // The last host has no id line after it, so it is stored here after the loop; if
				 // there was no id line at all, tmpName stays null and nothing is stored.
				 cmdProps = address+fieldSep+osType+fieldSep+healthDetails ;
				status = checkState(healthState);
				measureInfo = new java.util.ArrayList();
				measureInfo.add(new Double(status));
				measureInfo.add(cmdProps);
				 if(tmpName != null && tmpName.trim().length() > 0 && !tmpName.equalsIgnoreCase("-5"))
				memhashtable.put(management+"/"+tmpName, measureInfo);
		
			   }
			 this.printOut("Host Hashtable before adding measure :"+memhashtable,debug); 	
			 // A non-empty table means one measure for each stored host.
			 if(memhashtable != null && !memhashtable.isEmpty() && memhashtable.size() >0)
			 {
				 Enumeration keys = memhashtable.keys();
				 String mName = null;
				 java.util.ArrayList meminfo1 =null;
				 while(keys != null && keys.hasMoreElements())
				 {
					 mName = (String)keys.nextElement();
					 meminfo1 = (java.util.ArrayList) memhashtable.get(mName);
					 meminfo = new java.util.ArrayList();
					 ddInfo =  new java.util.ArrayList();
					
					// Only element 0, the status, goes into the measure list; element 1, the
					// detail string, goes into the DD list.
					for(int k=0;k<1;k++)
						meminfo.add(meminfo1.get(k));
					
						ddInfo.add(meminfo1.get(1));
					 
					this.printOut("Info   "+mName+ "measureArrayList   "+meminfo,debug); 
					this.printOut("ddInfo "+mName+ "ddmeasureArrayList "+ddInfo,debug); 
					
					// DD entries are kept only for a status above zero and are written even in a
					// dry run, while the measure is added for every host whatever its status.
					if( ((Double)meminfo.get(0)).doubleValue() > 0.0 )
					
					vnxEHostDDHT.put(mName, ddInfo);
					
					
						if(!dryRun)
							this.addNewMeasure(mName,meminfo) ;
					
					 
				 }
			   }
			  else
			  {
				 
				 // No host was parsed, so a single unnamed measure holding -5 is added instead.
				 for(int k =0;k<1;k++)
				 meminfo.add(new Double(-5));
				 
				 
				 if(!dryRun)
						this.addNewMeasure(meminfo) ;
				 
				this.printOut("Error : Measurelist value is empty.So adding default values");
				this.putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
			  }
			 
		
		 }
		 catch(Exception e)
		 {
			 // Any exception, including a failed cast of the command result, ends the run here;
			 // measures already added stay added.
			 this.printOut("Error in adding measure");
			 this.putErrorMessageToLogfile("Error in adding measure");
			 e.printStackTrace();
			
		 }
		 
	 }
	 
	 public static void main(String[] args)
	 {
		 
		 	// Runs one collection pass with the command-line arguments handed to VNXeBase.
		 	VNXeHostTest obj = new VNXeHostTest(args); 
		 	obj.computeMeasures(new Hashtable());
		 	
	 }
	
	

}
