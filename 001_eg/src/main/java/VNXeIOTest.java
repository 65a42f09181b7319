/*
 * Runs the storage CLI I/O module listing, parses its key = value lines into one record per
 * module, and reports a health status measure for each module name. Each name line closes the
 * module read so far and puts its status in a local table keyed by name. When that status is above
 * zero, the joined id, SP, slot, health details, model and serial number also go into vnxeIODDHT,
 * where VNXeIOTest_DD reads them. The last module is stored after the loop, measures are added
 * only when dryRun is false, and freeTest replaces the DD table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeIOTest extends VNXeBase {
	
	/**
	 * Maps a module name to a one-element list holding its detail string; entries exist only for
	 * modules whose status is above zero.
	 */
	public Hashtable vnxeIODDHT = new Hashtable();
	/**
	 * Each measure list carries exactly one value, the health status.
	 */
	private static final int VNXE_IO_MEASURE_COUNT = 1;
	
	public VNXeIOTest(String[] args){
		
		super(args);
		this.setMeasureCount(VNXE_IO_MEASURE_COUNT);
		
	}	
	
	/*
	 * freeTest Method for clearing Diagnosed Dependency Hashtable
	 */
	public void freeTest()
	{
		// This assigns a new table rather than calling clear(), so a DD object that still holds
		// the old reference keeps its entries.
		this.vnxeIODDHT = new Hashtable();
	}
	
	public void computeMeasures(Hashtable mh){
		
		// With dryRun false, every parsed status is added as a measure.
		debugComputeMeasures(mh,false);
	}
	
	public void debugComputeMeasures(Hashtable mh,boolean dryRun)
	{
		collectMeasures(mh,spaIP, dryRun);
	}

/**
 * Runs the I/O module listing command and adds the health state of each module as a measure.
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
			Hashtable memhashtable=new Hashtable();
			// vnxeVersion picks the command table. Any other value leaves cmdProps null, which the
			// concatenation below turns into the text null.
			if(this.vnxeVersion.equalsIgnoreCase("1600")) {
				
				cmdProps = (String)VNXE_1600_CMDS.get("ioModule");
			}
			else if(this.vnxeVersion.equalsIgnoreCase("3200")) {
				
				cmdProps = (String)VNXE_3200_CMDS.get("ioModule");
			}
			 
			 String command=this.cmdPath+" "+cmdProps;
			 if(debug)
			 {
				 this.printOut(this.cmdPathDebug+" "+cmdProps);
			 }
			 
			 // The result is read as a list with the output lines at element 0 and the error lines
			 // at element 1; fewer than two elements ends the run with no measure added.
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
			
				
				// Error lines are logged but parsing still goes on with whatever output lines
				// exist.
				if(errorLines != null && !errorLines.isEmpty() && errorLines.size() >0) 
				{
					
					this.printOut("[Error] OutputArrayList error line " +errorLines +" OutputArrayList lines "+outputLines,debug);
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
			
			// These fields are not reset between modules, so a module with no line for a field
			// reuses the value from the module before it.
			String sp = null;
			String slot = null;
			String healthState = null;
			String healthDetails = null;
			String id = null;
			String model = null;
			String serialNumber = null;
			// The status stays -5 until checkState sets one, and the default measure below uses
			// the same number.
			double status = -5;
			java.util.ArrayList meminfo=new java.util.ArrayList();
			
			
			String tmpName = null;
			java.util.ArrayList measureInfo = null;
			
			if(outputLines != null && !outputLines.isEmpty() && outputLines.size() >0) 
			{	
				String tmpOutputLine = null;
				java.util.ArrayList<String> tmpArr = null; 
				int outputLinescnt = outputLines.size();
				java.util.ArrayList<String> dataArrayList = null;
				for(i=0;i<outputLinescnt;i++)
				{
					tmpOutputLine = outputLines.get(i);
					if(tmpOutputLine == null || tmpOutputLine.trim().length() ==0 )
						continue;
				
						tmpOutputLine = tmpOutputLine.trim();
						String tmpLowerLine = tmpOutputLine.toLowerCase();
					
					this.printOut("OutputLine-------> :"+tmpOutputLine,debug);
					this.printOut("OutputTmpLine-------> :"+tmpLowerLine,debug);
					
						 // Each of these four messages is logged and ends the run before any
						 // measure is added, though DD entries for modules already closed stay in
						 // vnxeIODDHT.
						 if(tmpLowerLine.startsWith("the system was unable to connect to the storage server")) 
					  	 {
							 this.printOut(tmpOutputLine);
							 this.putErrorMessageToLogfile(tmpOutputLine);
							 return;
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
						
						 // a name line starts a new module, so the previous module is stored first
						 if(tmpLowerLine.startsWith("name")){
	                        	  // A name line ends the previous module and starts the next.
	                        	  // Example: with names A then B, A is stored when the name line
	                        	  // for B is read, using the field values current at that point.
	                        	  String nametoken = getTokens(tmpOutputLine,"=");
	                        	  
							if(tmpName != null && tmpName.trim().length() != 0) 
							{
							  cmdProps = id+fieldSep+sp+fieldSep+slot+fieldSep+healthDetails+fieldSep+model+fieldSep+serialNumber;
							  status = checkState(healthState);
							  
							   	measureInfo = new java.util.ArrayList();
							   	measureInfo.add(new Double(status));
							  
							  	// A name of -5 is still stored as a measure, but it gets no DD
							  	// entry below.
							  	if(tmpName != null && tmpName.trim().length() > 0)
							   	memhashtable.put(tmpName, measureInfo);
						       	// This is printed for every module, not only in debug mode.
						       	this.printOut("vnxeIOHT "+ memhashtable);
						       	// Only a status above zero leaves a detail string for diagnosis.
						       	if(status > 0.0)
						       		{
						       		dataArrayList = null;
						        	dataArrayList = new java.util.ArrayList();
						        	dataArrayList.add(cmdProps);
						        	if(tmpName !=null && tmpName.trim().length() > 0 && !tmpName.equalsIgnoreCase("-5"))
						       		vnxeIODDHT.put(tmpName,dataArrayList);
						       		}
					        	tmpName = nametoken;
							 } // end of if
							else { 
								tmpName = nametoken;

							} // end of else
	                         
	                          }// end of name
						 

                         // "health state" is a substring match; the id is taken only from the line
                         // whose key is "id", after an optional record number.
                         if(tmpLowerLine.indexOf("health state") > -1)
                        	 healthState = (getTokens(tmpOutputLine,"="));
                         if(isIdLine(tmpLowerLine))
                        	 id = (getTokens(tmpOutputLine,"="));
                         if(tmpLowerLine.startsWith("sp"))
                        	 sp = getTokens(tmpOutputLine,"=");
                         if(tmpLowerLine.startsWith("slot"))
                        	 slot = getTokens(tmpOutputLine,"=");
                         if(tmpLowerLine.startsWith("health details"))
                        	 healthDetails = (getTokens(tmpOutputLine,"="));
                         if(tmpLowerLine.startsWith("model"))
                        	 model = (getTokens(tmpOutputLine,"="));
                         if(tmpLowerLine.startsWith("serial number"))
                        	 serialNumber = (getTokens(tmpOutputLine,"="));
	
				}
				  // The last module has no name line after it, so it is stored here; if there was
				  // no name line at all, tmpName stays null and no measure is stored.
				  cmdProps = id+fieldSep+sp+fieldSep+slot+fieldSep+healthDetails+fieldSep+model+fieldSep+serialNumber;
				  status = checkState(healthState);
				  
				   	measureInfo = new java.util.ArrayList();
				    measureInfo.add(new Double(status));
				  
				   if(tmpName != null && tmpName.trim().length() > 0)
				   memhashtable.put(tmpName, measureInfo);
			       if(status > 0.0)
			       		{
			        	dataArrayList = null;
			        	dataArrayList = new java.util.ArrayList();
			        	dataArrayList.add(cmdProps);
			        	if(tmpName !=null && tmpName.trim().length() > 0 && !tmpName.equalsIgnoreCase("-5"))
			       		vnxeIODDHT.put(tmpName,dataArrayList);
			       	
			       		}
				  
			}
			this.printOut("VNXE IO Hashtable before adding measure :"+memhashtable,debug); 	
			 // Each stored list already holds only the status, so it is passed on unchanged.
			 if(memhashtable != null && memhashtable.size() >0)
			 {
				 Enumeration keys = memhashtable.keys();
				 String mName = null;
				 java.util.ArrayList meminfo1 =null;
				 
				 while(keys != null && keys.hasMoreElements())
				 {
					 mName = (String)keys.nextElement();
					 meminfo1 = (java.util.ArrayList) memhashtable.get(mName);
					 
					this.printOut("info "+ mName+ " measureArrayList "+meminfo1,debug); 
					
					if(!dryRun)
						this.addNewMeasure(mName,meminfo1) ;
					 
				 }
			  }
			 else
			 {
				 
				 // No module was parsed, so a single unnamed measure holding -5 is added.
				 meminfo.add(new Double(-5));
				 
				 
				 if(!dryRun)
						this.addNewMeasure(meminfo) ;
				 
				this.printOut("Error : Measurelist value is empty.So adding default values");
				this.putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
			 }
			 
		 }
		 catch(Exception e)
		 {
			 // Any exception ends the run here; measures and DD entries already stored stay in
			 // place.
			 this.printOut("Error in adding measure");
			 this.putErrorMessageToLogfile("Error in adding measure");
			
			 e.printStackTrace();
		 }
		 
	 }
public static void main(String args[])
{
	// Runs one collection pass with the command-line arguments handed to VNXeBase.
	VNXeIOTest  mt = new VNXeIOTest(args);
	mt.computeMeasures(new Hashtable());
}

}
