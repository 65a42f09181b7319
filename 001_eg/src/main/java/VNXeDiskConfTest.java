/*
 * Collects per-disk health and capacity measures from a VNXe storage system by running a disk
 * listing command and parsing its key = value output. The constructor fixes three measures per
 * disk, and computeMeasures passes through debugComputeMeasures to collectMeasures, where all
 * parsing and reporting happen. Parsing fills two local tables keyed by disk ID: one holds measure
 * values, the other holds pool name, type and a detail line. A second loop turns these into
 * reported measures. The public vnxeDiskDDHT table is filled along the way with detail lines for
 * VNXeDiskConfTest_DD to read, and freeTest resets it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeDiskConfTest extends VNXeBase {

	/**
	 * Maps an instance key to a one-element list holding that disk's detail line. Keys are the
	 * disk ID for occupied slots and the "Empty slot/" label for empty ones. Filled by
	 * collectMeasures, read by VNXeDiskConfTest_DD, and replaced wholesale by freeTest.
	 */
	public Hashtable vnxeDiskDDHT = new Hashtable();
	/**
	 * Health state, capacity and user capacity: the length of each measure list built below.
	 */
	private static final int VNXE_DISK_MEASURE_COUNT = 3;
	
    public VNXeDiskConfTest(String args[]) 
    {
        super(args);
		setMeasureCount(VNXE_DISK_MEASURE_COUNT);
    }


	public void freeTest()
	{
		// Replaces the table instead of clearing it, so anything still holding the old table keeps
		// its contents.
		vnxeDiskDDHT = new Hashtable();
	}

	public void computeMeasures(Hashtable args)
	{
		// Normal run: debugRun is false, so results are reported through addNewMeasure.
		debugComputeMeasures(args, false);
	}
	
	// When debugRun is true the measures are collected and printed but not added
	public void debugComputeMeasures(Hashtable args, boolean debugRun)
	{
		// Collects VNXe disk health and capacity information
		collectMeasures(args,spaIP, debugRun);
	}

	/**
	 * Runs the disk command, parses its output block by block, then reports one measure list per
	 * disk. Any exception inside is caught at the end, logged and not rethrown, so a failing run
	 * reports only what was added before the failure.
	 */
	public void collectMeasures(Hashtable args, String hostName, boolean debugRun) 
	{
		ArrayList outarraylist = null;
				
		try
		{
			Hashtable vnxeDiskMeasureHT = new Hashtable();
			Hashtable vnxeDiskInfoHT = new Hashtable();
                       
			String outputLine = null;
			String tmpoutputLine = null;
			int outputLineSize = 0;
			String diskID_q = null;
			String cmd = null;
		
			// Only versions 1600 and 3200 pick a command from their tables, and the comparison
			// ignores case.
			if(vnxeVersion.equalsIgnoreCase("1600")) 
			{
				cmd = (String) VNXE_1600_CMDS.get("diskShow");
			} 
			else if(vnxeVersion.equalsIgnoreCase("3200")) 
			{
				cmd = (String) VNXE_3200_CMDS.get("diskShow");
			}
			
			if(debug)
			{
				printOut(cmdPathDebug + " " + cmd);
			}
		
	        String newCmdPath = cmdPath+" "+cmd;
	        // The result is read as a list of two lists: index 0 holds the command's output lines
	        // and index 1 its error lines, decoded as UTF-16.
	        outarraylist =  egu.getExecOutputLines(newCmdPath,tmp_timeout,newCmdPath, "UTF-16");
	        
	        // Fewer than two entries means the two lists cannot be read, so the run ends without
	        // adding any measure.
	        if(outarraylist == null || (outarraylist.isEmpty()) || outarraylist.size() < 2)
	        {
	        	printOut("Error  outarraylist value is null");
	        	putErrorMessageToLogfile("Error  outarraylist value is null");
	        	return;
	        }
	        	
			ArrayList tmpString = (ArrayList)outarraylist.get(0);
			ArrayList errrArraylist =(ArrayList) outarraylist.get(1);
			// Error lines are logged but do not stop the run; parsing still goes ahead on whatever
			// output lines came back.
			if(errrArraylist != null && !errrArraylist.isEmpty() && errrArraylist.size() > 0)
			{
				printOut("[Error] OutputArrayList error line "+errrArraylist+" OutputArrayList lines "+tmpString,debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line "+errrArraylist+" OutputArrayList lines "+tmpString );
				printOut("Error in execute commands",debug);
				putErrorMessageToLogfile("Error in execute commands");
			}
			else if(tmpString == null || (tmpString.isEmpty()) ||  tmpString.size() == 0)
			{
				printOut("[Error] OutputArrayList error line "+errrArraylist+" OutputArrayList lines "+tmpString,debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line "+errrArraylist+" OutputArrayList lines "+tmpString);
				printOut("Error in execute commands output null",debug);
				putErrorMessageToLogfile("Error in execute commands output null");
				return;
			}		        	        	

			if(tmpString != null && !tmpString.isEmpty() && tmpString.size() > 0)
			{
				// State carried across the lines of one disk block; each new ID line flushes these
				// values for the disk before it. Text fields start as "-" so that a disk with no
				// such key reports a dash.
				double healthState_q = 0;	
				double capacity_q = 0;
				double userCapacity_q = 0; 
                String healthDetails = "-";
                String rotationalSpeed = "-";
                String currentSpeed = "-";
                String maximumSpeed = "-";
                String wwn = "-";
                String poolName = "-";
                String info0   = "-";
                String info1   = "-";
                String info2   = "-";
                String info3   = "-";
			
				outputLineSize = tmpString.size();		
				for(int un=0; un < outputLineSize; un++)
				{
					outputLine = (String)tmpString.get(un);
					if(outputLine == null || (outputLine.trim().length() == 0))
					continue;
										
					outputLine = outputLine.trim();				
					// Keys are matched on a lower-cased copy, while values are taken from the
					// original line so they keep their case.
					tmpoutputLine = outputLine.toLowerCase();
					printOut("OutputLine-------> :"+outputLine, debug);
					printOut("OutputTmpLine-------> :"+tmpoutputLine, debug);

					// Any of these four server messages ends the run before any measure is added.
					if (tmpoutputLine.startsWith("the system was unable to connect to the storage server"))
					{
						printOut(outputLine);
						putErrorMessageToLogfile(outputLine);
						return;
					}
					else if (tmpoutputLine.startsWith("you do not have access to perform the requested operation"))
					{
						printOut("Error in Connection either user/pass incorrect : "+outputLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+outputLine);
						return;
					}
					else if (tmpoutputLine.startsWith("internal error on server side"))
					{
						printOut("Error Internal error on server side : "+outputLine);
						putErrorMessageToLogfile("Error Internal error on server side : "+outputLine);
						return;
					}
					else if (tmpoutputLine.startsWith("remote server is not available"))
					{
						printOut("Error Remote server is not available : "+outputLine);
						putErrorMessageToLogfile("Error Remote server is not available : "+outputLine);
						return;
					}
					else if(isIdLine(tmpoutputLine)  && (tmpoutputLine.indexOf("scsi id")) == -1 && (tmpoutputLine.indexOf("pool id")) == -1)
					{
						// A new disk ID line: store the values gathered for the previous disk
						String diskID_q_tmp = getTokens(outputLine,"=").trim();
				        String prevDiskID_q = diskID_q;
				        diskID_q = diskID_q_tmp;
					    // The first ID line has no previous disk, so nothing is stored for it.
					    if(prevDiskID_q != null && prevDiskID_q.trim().length() != 0)
						{
							ArrayList finalDiskarraylist = new ArrayList();
							finalDiskarraylist.add(new Double(healthState_q));
							finalDiskarraylist.add(new Double(capacity_q));	
							finalDiskarraylist.add(new Double(userCapacity_q));	
									    		
					    	if(prevDiskID_q != null && prevDiskID_q.trim().length() > 0)
							{
								printOut("prevDiskID "+prevDiskID_q);
								// A disk whose ID is the -5 marker is left out of both tables.
								if(!prevDiskID_q.equalsIgnoreCase("-5"))
								{
								vnxeDiskMeasureHT.put(prevDiskID_q,finalDiskarraylist);
								}
							}
							// The detail line fields, in order, are: ID, health details, type (a
							// dash when empty), rotational, current and maximum speed, and WWN,
							// joined by fieldSep.
							String ddDiskData = prevDiskID_q+fieldSep
								+ healthDetails + fieldSep   
							  	+ info3 + fieldSep
							  	+ rotationalSpeed+fieldSep
							  	+ currentSpeed+fieldSep
							  	+ maximumSpeed+fieldSep
							  	+ wwn;
							
							ArrayList finalDiskInfoarraylist = new ArrayList();
							finalDiskInfoarraylist.add(poolName);
							finalDiskInfoarraylist.add(info0);	
							finalDiskInfoarraylist.add(ddDiskData);
							// Stored under the same conditions as the measure table, so every ID
							// in that table also has an entry here.
							if(prevDiskID_q != null && prevDiskID_q.trim().length() > 0)
							{
								if(!prevDiskID_q.equalsIgnoreCase("-5"))
								{
								vnxeDiskInfoHT.put(prevDiskID_q,finalDiskInfoarraylist);										    
								}
							}							
						}
					}
										
					if((tmpoutputLine.startsWith("health state")))
					{	
						// checkState turns the health text into the numeric health measure.
						healthState_q = checkState(getTokens(outputLine,"=").trim());
					}
					// "-5" marks a missing value
					if((tmpoutputLine.startsWith("name")))
					{
						poolName = getTokens(outputLine,"=").trim();
						if(poolName.equalsIgnoreCase("-5"))
						{
							poolName = "-";
						}
					}
					if((tmpoutputLine.startsWith("type")))
					{									
						// A missing type becomes "Empty", which later marks the slot as empty.
						// info3 carries the same type into the detail line, but as "-" when empty.
						info0 = getTokens(outputLine,"=").trim();
						if(info0.equalsIgnoreCase("-5"))
						{
							info0 = "Empty";
						}
							
						info3 = info0;
						if(info3.equalsIgnoreCase("empty"))
						{
								info3 = "-";
						}
					}								
					// startsWith keeps this from matching "user capacity" lines, which are handled
					// next.
					if((tmpoutputLine.startsWith("capacity")))
					{
						String capacityStr = getTokens(outputLine,"=");
						if(!capacityStr.equalsIgnoreCase("-5"))
						{
							// Text from the first opening parenthesis onward is dropped before
							// parsing. Example: "1073741824 (x)" gives 1073741824, and dividing by
							// 1024*1024*1024 = 1073741824 (which fits in an int) gives 1.0.
							if (capacityStr.indexOf("(") > -1)
				    		{
				    			int klt = capacityStr.indexOf("(");
				    			capacityStr = capacityStr.substring(0, klt).trim();
				    		}
							try{
								capacity_q = Double.parseDouble(capacityStr)/(1024 * 1024 * 1024);
							}catch(Exception e)
							{
								// An unparsable value is reported as -5, the same as a missing
								// one.
								capacity_q = -5;
								e.printStackTrace();
							}
						}
						else
						{
							capacity_q = -5 ;
						}
					}
					if((tmpoutputLine.startsWith("user capacity")))
					{
						String userCapacityStr = getTokens(outputLine,"=");
						if(!userCapacityStr.equalsIgnoreCase("-5"))
						{
							if (userCapacityStr.indexOf("(") > -1)
				   			{
				   				int klt = userCapacityStr.indexOf("(");
				   				userCapacityStr = userCapacityStr.substring(0, klt).trim();
				   			}
							try{
								// Same conversion as capacity: a missing or unparsable value gives
								// -5.
								userCapacity_q = Double.parseDouble(userCapacityStr)/(1024 * 1024 * 1024);
							}catch(Exception e)
							{
								userCapacity_q = -5;
								e.printStackTrace();
							}
						}
						else
						{
							userCapacity_q = -5 ;
						}
					}
					if((tmpoutputLine.startsWith("health details")))
					{
						healthDetails = getTokens(outputLine,"=").trim();
						if(healthDetails.equalsIgnoreCase("-5"))
						{
							healthDetails = "-";
						}
					}
					if((tmpoutputLine.startsWith("rotational speed")))
					{
						rotationalSpeed = getTokens(outputLine,"=").trim();
						if(rotationalSpeed.equalsIgnoreCase("-5"))
						{
							rotationalSpeed = "-";
						}
					}
					if((tmpoutputLine.startsWith("current speed")))
					{
						currentSpeed = getTokens(outputLine,"=").trim();
						if(currentSpeed.equalsIgnoreCase("-5"))
						{
							currentSpeed = "-";
						}
					}
					if((tmpoutputLine.startsWith("maximum speed")))
					{
						maximumSpeed = getTokens(outputLine,"=").trim();
						if(maximumSpeed.equalsIgnoreCase("-5"))
						{
							maximumSpeed = "-";
						}
					}
					if((tmpoutputLine.startsWith("wwn")))
					{
						wwn = getTokens(outputLine,"=").trim();
						if(wwn.equalsIgnoreCase("-5"))
						{
							wwn = "-";
						}
					}
				}
				// Store the values of the last disk in the output
				ArrayList finalDiskarraylist = new ArrayList();
				// The last disk has no following ID line to flush it, so its values are stored
				// here. If no ID line was ever seen, diskID_q is null and nothing is stored.
				finalDiskarraylist.add(new Double(healthState_q));
				finalDiskarraylist.add(new Double(capacity_q));	
				finalDiskarraylist.add(new Double(userCapacity_q));	
					    		
				if(diskID_q != null && diskID_q.trim().length() > 0)
				{
					printOut("prevDiskID "+diskID_q);
					if(!diskID_q.equalsIgnoreCase("-5"))
					{
						vnxeDiskMeasureHT.put(diskID_q,finalDiskarraylist);
					}
				}
				String ddDiskData = diskID_q+fieldSep
					+ healthDetails + fieldSep   
					+ info3 + fieldSep
					+ rotationalSpeed+fieldSep
					+ currentSpeed+fieldSep
					+ maximumSpeed+fieldSep
					+ wwn;
				
				ArrayList finalDiskInfoarraylist = new ArrayList();
				finalDiskInfoarraylist.add(poolName);
				finalDiskInfoarraylist.add(info0);	
				finalDiskInfoarraylist.add(ddDiskData);
				if(diskID_q != null && diskID_q.trim().length() > 0)
				{
					if(!diskID_q.equalsIgnoreCase("-5"))
					{
						vnxeDiskInfoHT.put(diskID_q,finalDiskInfoarraylist);										    
					}
				}
			}
						
			// When no disk was parsed, one list of three -5 values is added with no instance name
			// (unless debugRun), and the run ends.
			if(vnxeDiskMeasureHT == null || vnxeDiskMeasureHT.size() == 0)
			{
				ArrayList tmpDisk = new ArrayList();
				for(int h=0; h < VNXE_DISK_MEASURE_COUNT; h++)
				{
					tmpDisk.add(new Double(-5));
				}
				if(!debugRun)
				{
					addNewMeasure(tmpDisk);								
				}
				printOut("Error : vnxeDiskHT value is empty");
				putErrorMessageToLogfile("vnxeDiskHT value is empty");
				return;
			}
			else
			{
				printOut("VNXE DISK hashtable before adding measure : "+vnxeDiskMeasureHT,debug);
				printOut("VNXE DISK hashtable of diskName,type and ddLine before adding measure ::"+vnxeDiskInfoHT,debug);
			}
			if(vnxeDiskMeasureHT != null && vnxeDiskMeasureHT.size() > 0)
	    	{
				String new_diskID = null;
				String info = null;
				String info4 = null;
				String dd_info = "";
				double healthSt = 0;	
				double capacity = 0;
				double userCapacity = 0; 
				double capacity_gb = 0;
				double user_capacity_gb = 0; 
	        	// Hashtable enumeration order is unspecified, so disks are reported in no fixed
	        	// order.
	        	for(Enumeration i = vnxeDiskMeasureHT.keys(); i.hasMoreElements();)
	        	{
	        		new_diskID =(String) i.nextElement();
	        		ArrayList diskMeasureArrayList = (ArrayList)vnxeDiskMeasureHT.get(new_diskID);
					healthSt = (Double)diskMeasureArrayList.get(0);
					capacity = (Double)diskMeasureArrayList.get(1);
					userCapacity = (Double)diskMeasureArrayList.get(2);												
					
					capacity_gb = capacity;
					// Both capacities are passed through removeExpAndRound before reporting.
					capacity_gb = removeExpAndRound(capacity_gb);
					user_capacity_gb = userCapacity;
					user_capacity_gb = removeExpAndRound(user_capacity_gb);

					ArrayList tmpVnxeDiskVal = (ArrayList)vnxeDiskInfoHT.get(new_diskID);
					dd_info = "";
					// Index 0 is the pool name, index 1 the type and index 2 the detail line.
					dd_info = (String)tmpVnxeDiskVal.get(0);
					info4 = dd_info;
					
					String info2 = (String)tmpVnxeDiskVal.get(1);
					ArrayList measureList = new ArrayList();
					ArrayList dd_info_list = new ArrayList();
					// The instance name is "Empty slot/" or "Occupied slot/" followed by the pool
					// name, and the type decides which. For an empty slot only health is reported,
					// with both capacities set to -5. Its detail line is keyed by the instance
					// name, and only when health is nonzero.
					if(info2.equalsIgnoreCase("Empty")) 
					{
						info = "Empty slot/"+info4;
						dd_info_list.add((String) tmpVnxeDiskVal.get(2));
						
						if(healthSt != 0) 
						{
							vnxeDiskDDHT.put(info, dd_info_list);
						}
						
						measureList.add(new Double(healthSt));
						for(int h=0; h < 2; h++) 
						{
							measureList.add(new Double(-5));
						}
					} 
					else 
					{
						// For an occupied slot the detail line is keyed by disk ID, and only when
						// health is above zero. All three values are reported.
						dd_info_list.add((String)tmpVnxeDiskVal.get(2));
						
						if(healthSt > 0) 
						{
							vnxeDiskDDHT.put(new_diskID, dd_info_list);
						}
						
							info = "Occupied slot/"+info4;
							measureList = new ArrayList();
							measureList.add(new Double(healthSt));
							measureList.add(new Double(capacity_gb));		
							measureList.add(new Double(user_capacity_gb));
					}
					printOut(" info   : "+info+ " measureArrayList   : "+measureList,debug);
					printOut(" ddInfo : "+info+ " ddMeasureArrayList : "+dd_info_list,debug);

					// Debug runs print the lists but add nothing.
					if(!debugRun)
					{
						addNewMeasure(info,measureList);
					}
				}
	        } else{
							ArrayList tmpDisk = new ArrayList();
							for(int h=0; h < VNXE_DISK_MEASURE_COUNT; h++)
							{
								tmpDisk.add(new Double(-5));
							}
							if(!debugRun)
							{
								addNewMeasure(tmpDisk);								
							}
						printOut("Error : Measurelist value is empty.So adding default values");
						putErrorMessageToLogfile("Measurelist value is empty.So adding default values");					
						return;
				}
			}
			catch(Exception e)
			{				
				printOut("Error in adding measure");
				putErrorMessageToLogfile("Error in adding measure");
				e.printStackTrace();
			}
	}
	
	public static void main(String[] args)
	{		
    	
    	// Runs one collection from the command line, passing an empty argument table.
    	VNXeDiskConfTest diskTest = new VNXeDiskConfTest(args);
    	Hashtable dummy_ht = new Hashtable();
    	diskTest.computeMeasures(dummy_ht);    }
}
