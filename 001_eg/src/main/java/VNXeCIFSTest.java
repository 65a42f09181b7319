/*
 * Gathers CIFS statistics for each SP of a storage system by running command-line queries through
 * egu and parsing their text output. computeMeasures and debugComputeMeasures both go to
 * collectMeasures. It first runs an SP query to learn the ids, then gets a time window from
 * timeConvertion and runs five statistic queries over that window. Each statistic output has
 * per-interval rows before a "summary" line and average and maximum rows after it. For each id,
 * ten summary numbers go to addNewMeasure, and the per-interval rows fill the five public detail
 * tables, which keep their contents across runs until freeTest replaces them. Inherited fields
 * such as vnxeVersion, cmdPath, tmp_timeout and fieldSep decide which commands run and how detail
 * rows are split.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Inherits command paths, the command maps and the logging and measure-reporting helpers from
 * VNXeBase, and adds only the CIFS command sequence and its parsing.
 */
public class VNXeCIFSTest extends VNXeBase
{	
	/**
	 * Ten is five statistics times a maximum and an average; it must match the length of the
	 * per-id measure list and of the -5 filler lists.
	 */
	private static final int VNXE_CIFS_MEASURE_COUNT=10;
	
	/**
	 * Maps each id to a list of seven-field strings joined by fieldSep: first column, SP name,
	 * then five value columns with read IOPS in the third and "-" elsewhere.
	 */
	public Hashtable vnxECIFSReadIOPSDDHT = new Hashtable();
	/**
	 * Same layout as the read IOPS table, with the write IOPS value in the fourth column.
	 */
	public Hashtable vnxECIFSWriteIOPSDDHT = new Hashtable();
	/**
	 * Same layout, with the total IOPS value in the fifth column.
	 */
	public Hashtable vnxECIFSTotalIOPSDDHT = new Hashtable();
	/**
	 * Same layout, with the read bandwidth value, divided by 1024, in the sixth column.
	 */
	public Hashtable vnxECIFSReadBandwidthDDHT = new Hashtable();
	/**
	 * Same layout, with the write bandwidth value, divided by 1024, in the seventh column.
	 */
	public Hashtable vnxECIFSWriteBandwidthDDHT = new Hashtable();

	/**
	 * Sets the measure count after super(args) so the base class works with ten measures per id.
	 */
	public VNXeCIFSTest(String[] args)
	{
		super(args);	
		setMeasureCount(VNXE_CIFS_MEASURE_COUNT);
	}
	
	/**
	 * collectMeasures only puts entries by key and never clears these tables, so callers use this
	 * to drop detail left from an earlier run.
	 */
	public void freeTest()
	{
		vnxECIFSReadIOPSDDHT = new Hashtable();
		vnxECIFSWriteIOPSDDHT = new Hashtable();
		vnxECIFSTotalIOPSDDHT = new Hashtable();
		vnxECIFSReadBandwidthDDHT = new Hashtable();
		vnxECIFSWriteBandwidthDDHT = new Hashtable();
		return;
	}			   
	
	/* Collects the CIFS measures for the SPs */
	public void computeMeasures(Hashtable params) 
	{
		// Passes false so the parsed results are reported through addNewMeasure.
		debugComputeMeasures(params, false);
	}

	/* When outputTableParse is set, the output is parsed but no measures are added */
	public void debugComputeMeasures(Hashtable params, boolean outputTableParse) 
	{
		// spaIP is passed as rpName. The hashtable is passed through as datadomainTable.
		collectMeasures(params, spaIP, outputTableParse);		
	}	
	
	/* CIFS statistics per SP */
	public void collectMeasures(Hashtable datadomainTable, String rpName, boolean outputTableParse)
	{
		// Any runtime exception in the parsing, such as a failed cast or an index past the end of
		// a list, ends up in the catch at the bottom, which logs and returns.
		try
		{
			ArrayList outArrayList = null;
		
			ArrayList outputLines = null;
			ArrayList errLines = null;
			
			String szCommand = null;
			String command = null;
		
			// Keyed by the upper-cased id; each value starts with the id and then gets a maximum
			// and an average appended for each statistic command.
			Hashtable vnxeCIFSHashTable = new Hashtable();    
			// Maps a statistic label such as READIOPS to the table getDDHT built from that
			// command's per-interval rows.
			Hashtable vnxeCIFSDDListHT = null;
			Hashtable spMaxValueHT = null;
			Hashtable spAvgValueHT = null;
			
			String line = null;
			String tmpline = null;
			String tmpoutputLine = null;
			
			int sizeOfOutput = 0;
			int j=0;
			
			String key = null;
			boolean summaryflag = false;
			boolean avgflag = false;
			boolean maxflag = false;
			
			// Holds the id seen most recently; it is stored in the table only when the next id
			// line arrives or the output ends.
			String linesToken  = "";
			ArrayList interVal = null;
			
			// First column of the most recent per-interval row whose first column was not SPA or
			// SPB; rows that start with the SP name reuse it.
			String tempSPName = "";

			String startdate = "";
			String enddate = "";
			ArrayList spVal = null;	
	
			String spName = "-";
			double cifsVal = 0.0;
		
			Hashtable spSeriesValueHT = null;
			Hashtable vnxeCIFSTmpDDHT = null;
			ArrayList tmpSPArrayList = null;
			String tmpTime = "";
			
			Hashtable vnxeHTValuesCountHT = null;
			String statthe_token = "-";
			String statval = "-";
			double statval1 = 0.0;
			String statval2="-";
			String statkey = "-";
			ArrayList vnxeDDPTArrayList = null;
			// Local copy used for the length of the -5 filler lists.
			int measureCount=VNXE_CIFS_MEASURE_COUNT;
		
			// The SP command comes from the command map for the configured version, compared
			// without regard to case.
			if (vnxeVersion.equalsIgnoreCase("1600"))
			{
				szCommand = (String) VNXE_1600_CMDS.get("SP");	
			}
			else if (vnxeVersion.equalsIgnoreCase("3200"))
			{
				szCommand = (String) VNXE_3200_CMDS.get("SP");	
			}
						
			// The debug print uses cmdPathDebug in place of cmdPath, so the real command line is
			// not printed.
			command = new StringBuffer().append(cmdPath).append(" ").append(szCommand).toString();
			if(debug)
				printOut(new StringBuffer().append(cmdPathDebug).append(" ").append(szCommand).toString());
				
			// The result holds the standard output lines at index 0 and the error lines at index
			// 1, read as UTF-16.
			outArrayList = egu.getExecOutputLines(command, tmp_timeout, command, "UTF-16");
			
            // Both lists are needed; without them nothing is reported for this run, not even -5
            // filler.
            if(outArrayList == null || outArrayList.isEmpty() || outArrayList.size() < 2 )
			{
				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");	
				return;
			}

            outputLines = (ArrayList)outArrayList.get(0);
            errLines = (ArrayList)outArrayList.get(1);

            //Check for errors
            if(errLines != null && !errLines.isEmpty() && errLines.size() > 0)
            {
            	// Error lines are only logged here; parsing still goes on with whatever standard
            	// output came back.
            	printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString(),debug);
            	putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString());
            	printOut("Error in execute commands",debug);
            	putErrorMessageToLogfile("Error in execute commands");
            }
            //Now take out stuff from output
            else if(outputLines == null || outputLines.isEmpty() || outputLines.size()==0 )
            {
            	printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString(),debug);
            	putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString());
            	printOut("Error in execute commands output null",debug);	
            	putErrorMessageToLogfile("Error in execute commands output null");	
            	// With no output there are no ids, so the method stops before reporting any
            	// measure.
            	return;
            }

            if(outputLines != null && !outputLines.isEmpty() && outputLines.size() > 0)
            {
            	// Each non-blank line is matched in lower case but stored from the trimmed
            	// original, so ids keep their case.
            	sizeOfOutput = outputLines.size();
            
            	line = null;
            	tmpline = null;
            
            	for (j=0;j < sizeOfOutput;j++)
            	{
            		line = (String) outputLines.get(j);
            		if(line == null || line.trim().length() == 0)
            			continue;
                
            		tmpline = line.trim();
            		tmpoutputLine = tmpline.toLowerCase();
                
            		printOut(new StringBuffer().append("OutputLine-------> :").append(tmpline).toString(),debug);
            		printOut(new StringBuffer().append("OutputTmpLine-------> :").append(tmpoutputLine).toString(),debug);
            		
            		// A new id line stores the previous id before it is replaced
            		if (isIdLine(tmpoutputLine))
            		{
            			// The id is taken from the line with getTokens on "=".
            			String idToken = getTokens(tmpline,"=");
                            
            			// The first id is only held; it is stored when a later id replaces it.
            			if (linesToken == null || linesToken.trim().length()==0)
            			{
            				linesToken = idToken;
            			}
            			else
            			{	
            				ArrayList arrlist = new ArrayList();

            				arrlist.add(linesToken);
            				
            				// Ids equal to "-5" are never stored.
            				if(linesToken != null  && linesToken.trim().length()>=0 && !linesToken.equalsIgnoreCase("-5"))
    						{
            					// The key is upper-cased. Later the SP names from getSPLineValues
            					// are looked up with this key, so a value is found only when the
            					// name equals the upper-cased id.
            					vnxeCIFSHashTable.put(linesToken.toUpperCase(), arrlist);
    						}
            			
            				linesToken = idToken;
            			}
            		}
            		
            		
            		// Each of these connection or server messages stops the method at once, before
            		// any measure or -5 filler is added.
            		if (tmpoutputLine.startsWith("the system was unable to connect to the storage server"))
            		{
            			printOut(tmpline);
            			putErrorMessageToLogfile(tmpline);
            			return;
            		}
            		else if (tmpoutputLine.startsWith("you do not have access to perform the requested operation"))
            		{
            			printOut(new StringBuffer().append("Error in Connection either user/pass incorrect : ").append(tmpline).toString());
            			putErrorMessageToLogfile(new StringBuffer().append("Error in Connection either user/pass incorrect : ").append(tmpline).toString());
                		return;
            		}    
            		else if (tmpoutputLine.startsWith("internal error on server side"))
            		{
            			printOut(new StringBuffer().append("Error Internal error on server side : ").append(tmpline).toString());
            			putErrorMessageToLogfile(new StringBuffer().append("Error Internal error on server side : ").append(tmpline).toString());
                		return;
            		}     
            		else if (tmpoutputLine.startsWith("remote server is not available"))
            		{
            			printOut(new StringBuffer().append("Error Remote server is not available : ").append(tmpline).toString());
            			putErrorMessageToLogfile(new StringBuffer().append("Error Remote server is not available : ").append(tmpline).toString());
                		return;
            		}    
            	}
            	
            	// Stores the last pending id. For example, with id lines SPA then SPB, SPA was
            	// stored when the SPB line was read, and SPB is stored here.
            	ArrayList arrlist = new ArrayList();

            	arrlist.add(linesToken);
        		
        		// Unlike inside the loop, a blank pending id is not stored here, so output with no
        		// id lines leaves the table empty.
        		if(linesToken != null  && linesToken.trim().length()>0 && !linesToken.equalsIgnoreCase("-5"))
        		{
        			vnxeCIFSHashTable.put(linesToken.toUpperCase(), arrlist);
        		}
            }   
            
            // With no ids there is nothing to key measures by, so one list of ten -5 values is
            // reported without a key.
            if (vnxeCIFSHashTable == null || vnxeCIFSHashTable.isEmpty() || vnxeCIFSHashTable.size() == 0)
            {
            	outArrayList = new ArrayList();
            	
            	for (int i = 0; i < measureCount; i++)
            	{
            		outArrayList.add(new Double(-5));
            	}
            	
            	// In parse-only mode the filler is built but not reported.
            	if(!outputTableParse)
            	{
            		addNewMeasure(outArrayList);
            	}
            	
            	printOut("Error : vnxeCIFSHT value is empty");
            	putErrorMessageToLogfile("vnxeCIFSHT value is empty");
            	return;
            }
            
			// timeConvertion must return exactly the start and end strings; any other result stops
			// the method without reporting anything.
			ArrayList timeList = timeConvertion();
			if (timeList != null && !timeList.isEmpty() && timeList.size() == 2)
			{
				startdate = (String)timeList.get(0);
				enddate = (String)timeList.get(1);
				
				// Options added to every statistic command: the time window, five as the interval
				// value, and a request for the summary section.
				szCommand = new StringBuffer().append( "-from '").append(startdate).append("' -to  '").append(enddate).append("' -interval 5 -summary").toString();
				
				vnxeCIFSDDListHT = new Hashtable();
				
				ArrayList sysCommands = new ArrayList();
				
				// The order is fixed: command index k chooses the label given to its detail table
				// and the place of its maximum and average in each id's list.
				if (vnxeVersion.equalsIgnoreCase("1600"))
				{
					sysCommands.add(VNXE_1600_CMDS.get("cifsReads"));
					sysCommands.add(VNXE_1600_CMDS.get("cifsWrites"));	
					sysCommands.add(VNXE_1600_CMDS.get("cifsTotalCalls"));
					sysCommands.add(VNXE_1600_CMDS.get("cifsReadBytes"));
					sysCommands.add(VNXE_1600_CMDS.get("cifsWriteBytes"));
					
				}
				else if (vnxeVersion.equalsIgnoreCase("3200"))
				{
					sysCommands.add(VNXE_3200_CMDS.get("cifsReads"));
					sysCommands.add(VNXE_3200_CMDS.get("cifsWrites"));
					sysCommands.add(VNXE_3200_CMDS.get("cifsTotalCalls"));
					sysCommands.add(VNXE_3200_CMDS.get("cifsReadBytes"));
					sysCommands.add(VNXE_3200_CMDS.get("cifsWriteBytes"));
				}
			
				for(int k=0;k<sysCommands.size();k++)
				{
					// Each statistic command is run on its own with the shared window options
					// after it.
					String tempCommand = new StringBuffer().append(cmdPath).append(" ").append((String)sysCommands.get(k)).append(" ").append(szCommand).toString();
						
					if(debug)
						printOut(new StringBuffer().append(cmdPathDebug).append(" ").append(sysCommands.get(k)).append(" ").append(szCommand).toString());
						
					outArrayList = egu.getExecOutputLines(tempCommand, tmp_timeout, tempCommand, "UTF-16");
        			
        			// A missing result ends the whole method, so results from earlier commands are
        			// dropped and nothing is reported.
        			if(outArrayList == null || outArrayList.isEmpty() || outArrayList.size() < 2 )
        			{
        				printOut("Error  outarraylist value is null");
        				putErrorMessageToLogfile("Error  outarraylist value is null");	
        				return;
        			}

                    outputLines = (ArrayList)outArrayList.get(0);
                    errLines = (ArrayList)outArrayList.get(1);

                    //Check for errors
                    if(errLines != null && !errLines.isEmpty() && errLines.size() > 0)
                    {
                    	// As with the SP query, error lines are logged but parsing continues.
                    	printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString(),debug);
                    	putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString());
                    	printOut("Error in execute commands",debug);
                    	putErrorMessageToLogfile("Error in execute commands");
                    }
                    //Now take out stuff from output
                    else if(outputLines == null || outputLines.isEmpty() || outputLines.size()==0 )
                    {
                    	printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString(),debug);
                    	putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ").append(errLines).append(" OutputArrayList lines ").append(outputLines).toString());
                    	printOut("Error in execute commands output null",debug);	
                    	putErrorMessageToLogfile("Error in execute commands output null");	
                    	return;
                    }  
                    
                    // An empty list gets here only with error lines; every entry then gets -5
                    // for this command, so the later commands keep their places.
                    if(outputLines != null)
        			{
        				// Everything parsed below belongs to this command alone.
        				sizeOfOutput = outputLines.size();
        			
        				line = null;
        				tmpline = null;
        			
        				// New tables for each command, so maximum, average and series values never
        				// carry over from the previous statistic.
        				spMaxValueHT = new Hashtable();
        				spAvgValueHT = new Hashtable();
        				spSeriesValueHT = new Hashtable();
        			
        				summaryflag = false;
        				avgflag = false;
        				maxflag = false;
        				tempSPName = "";
        			
        				for (j=0;j < sizeOfOutput;j++)
        				{
        					line = (String) outputLines.get(j);
        					if(line == null || line.trim().length() == 0)
        						continue;
        					
        					tmpline = line.trim();
        					tmpoutputLine = tmpline.toLowerCase();
        				
        					printOut(new StringBuffer().append("OutputLine-------> :").append(tmpline).toString(),debug);
                    		printOut(new StringBuffer().append("OutputTmpLine-------> :").append(tmpoutputLine).toString(),debug);
                    		
                    		// Once the summary line is seen the flag stays set, so all later lines
                    		// are read as summary rows; the summary line itself is not taken as a
                    		// series row.
                    		if (tmpoutputLine.startsWith("summary"))
                    		{
                    			summaryflag = true;
                    		}
                    			
                    		if(!summaryflag)
                    		{
                    			// Series rows are recognized only by containing spa or spb in
                    			// lower case; header and separator lines are skipped.
                    			if ((tmpoutputLine.indexOf("spa") <= -1) && (tmpoutputLine.indexOf("spb") <= -1))
                				{
                					continue;
                				}
                				
                				// Columns are split on "|". Only the first column is read here;
                				// the SP name and value come from getSPLineValues.
                				StringTokenizer stLine = new StringTokenizer(tmpline,"|");    
                				String spTokens = null;
                			
                				if (stLine.countTokens()  == 0)
                				{            			
                					spTokens = "-";
                				}
                				else
                				{
                					spTokens = stLine.nextToken().trim();
                				}	
                				
                				// Remember the first column when it is not the SP name itself
                				if (spTokens.trim().length() > 0 && spTokens != null && !spTokens.equalsIgnoreCase("SPA") && !spTokens.equalsIgnoreCase("SPB"))
                				{
                					// For example, a row "T1 | SPA | 3" sets this to T1, and a
                					// following row "SPB | 4" keeps T1 as its first field.
                					tempSPName = spTokens;           				
                				}
                                          				
                				if (tmpoutputLine.indexOf("spa") > -1 || tmpoutputLine.indexOf("spb") > -1)
                				{
                					// Only a two-item result, the SP name and a Double value, is
                					// used; any other shape leaves the row out.
                					spVal = getSPLineValues(tmpline);
                		
                					spName = "-";
                					cifsVal = 0.0;
                		
                					if (spVal!=null && !spVal.isEmpty() && spVal.size()==2)
                					{
                						spName = (String)spVal.get(0);
                						cifsVal = (Double)spVal.get(1);
                					
                						if (spSeriesValueHT.containsKey(spName))
                						{
                							// The value is stored as the text form of the double,
                							// so 12.5 becomes "12.5".
                							tmpTime = new StringBuffer().append("").append(cifsVal).toString();
                							tmpSPArrayList = (ArrayList) spSeriesValueHT.get(spName);
                						
                							vnxeDDPTArrayList = new ArrayList();
                							vnxeDDPTArrayList.add(tempSPName);
                							vnxeDDPTArrayList.add(spName);
                							vnxeDDPTArrayList.add(tmpTime);
                					
                							// Each series entry is a three-item list: first
                							// column, SP name, value text, kept in row order for
                							// each SP name.
                							tmpSPArrayList.add(vnxeDDPTArrayList);
                							spSeriesValueHT.put(spName,tmpSPArrayList); // Add to main array
                						}
                						else
                						{
                							// On the first row for an SP name, an outer list
                							// holding that one triple is created, so every value
                							// in spSeriesValueHT has the same shape.
                							tmpTime = new StringBuffer().append("").append(cifsVal).toString();
            						
                							tmpSPArrayList = new ArrayList();
                							tmpSPArrayList.add(tempSPName);
                							tmpSPArrayList.add(spName);
                							tmpSPArrayList.add(tmpTime);
                						
                							vnxeDDPTArrayList = new ArrayList();
                							vnxeDDPTArrayList.add(tmpSPArrayList);
                					
                							spSeriesValueHT.put(spName,vnxeDDPTArrayList);
                						}
                					}
                				}	                		
                    		}
                    		
                    		if(summaryflag)
        					{
        						// Rows after an "average" line are average values until a
        						// "maximum" line is seen.
        						if (tmpoutputLine.startsWith("average"))
        						{
        							avgflag = true;
        						}
        					
        						// A "maximum" line ends the average section for good. The same
        						// line is also checked for an SP value by the maximum block below.
        						if (tmpoutputLine.startsWith("maximum"))
        						{
        							avgflag = false;
        							maxflag = true;
        						}
        					
        						if (avgflag)
        						{
        							if (tmpoutputLine.indexOf("spa") > -1 || tmpoutputLine.indexOf("spb") > -1)
        							{
        								spVal = getSPLineValues(tmpline);
        								spName = "-";
        								cifsVal = 0.0;
        							
        								if (spVal!=null && !spVal.isEmpty() && spVal.size()==2)
        								{
        									spName = (String)spVal.get(0);
        									cifsVal = (Double)spVal.get(1);
                					
        									// Keyed by the SP name as returned, so a later average
        									// row for the same name replaces the earlier one.
        									spAvgValueHT.put(new String(spName), new Double(cifsVal));
        								}
        							}
        						}     			
        					} // Summary
        					
                    		// maxflag can only be set after the summary line, so this block never
                    		// sees series rows.
                    		if (maxflag)
                            {
                            	if (tmpoutputLine.indexOf("spa") > -1 || tmpoutputLine.indexOf("spb") > -1)
                            	{
            						spVal = getSPLineValues(tmpline);
           		
            						spName = "-";
            						cifsVal = 0.0;
            		
            						if (spVal!=null && !spVal.isEmpty() && spVal.size()==2)
            						{
            							spName = (String)spVal.get(0);
            							cifsVal = (Double)spVal.get(1);
            					
            							// As with averages, the last maximum row for a name wins.
            							spMaxValueHT.put(new String(spName), new Double(cifsVal));
            						}
                            	}
                            }
        				}//for ends
        				
        				printOut(new StringBuffer().append("spMaxValueHT ").append(spMaxValueHT).toString()); 
        				printOut(new StringBuffer().append("spAvgValueHT ").append(spAvgValueHT).toString());
        				
        				if (spSeriesValueHT != null && !spSeriesValueHT.isEmpty() && spSeriesValueHT.size() > 0)
        				{
        					// getDDHT turns the per-SP series into a table keyed by name; its
        					// values are read below as lists of fieldSep-joined strings.
        					vnxeCIFSTmpDDHT = getDDHT(spSeriesValueHT);
        					
        					// A command with no series rows puts no label in the table, so the
        					// detail tables get nothing new for that statistic.
        					if(k == 0)
        					{
        						vnxeCIFSDDListHT.put(new String("READIOPS"),vnxeCIFSTmpDDHT);
        					}
        					if(k == 1)
        					{
        						vnxeCIFSDDListHT.put(new String("WRITEIOPS"),vnxeCIFSTmpDDHT);
        					}
        					if(k == 2)
        					{
        						vnxeCIFSDDListHT.put(new String("TOTALIOPS"),vnxeCIFSTmpDDHT);
        					}
        					if(k == 3)
        					{
        						vnxeCIFSDDListHT.put(new String("READBANDWIDTH"),vnxeCIFSTmpDDHT);
        					}
        					if(k == 4)
        					{
        						vnxeCIFSDDListHT.put(new String("WRITEBANDWIDTH"),vnxeCIFSTmpDDHT);
        					}
        				} 
        				
        				if (vnxeCIFSHashTable == null || vnxeCIFSHashTable.isEmpty() || vnxeCIFSHashTable.size() <= 0)
        				{
        					outArrayList = new ArrayList();
        					
        					for (int i = 0; i < measureCount; i++)
        					{
        						outArrayList.add(new Double(-5));
        					}
        					
        					if(!outputTableParse)
        					{
        						addNewMeasure(outArrayList);
        					}
        					
        					printOut("Error : measureArrayList value is empty");
        					putErrorMessageToLogfile("measureArrayList value is empty");
        					return;
        				}
        				
        				// Append this command's maximum and average value to each entry
        				Enumeration ids = vnxeCIFSHashTable.keys();
        				while (ids != null && ids.hasMoreElements())
        				{
        					key = (String)ids.nextElement();
        					interVal = (ArrayList)vnxeCIFSHashTable.get(key);
        					
        					// Each id gets exactly two values per command, with -5 standing in
        					// when the name was absent. That keeps the positions fixed: after the
        					// second command an entry reads [id, readMax, readAvg, writeMax,
        					// writeAvg].
        					if (spMaxValueHT.containsKey(key))
        					{
        						double maxValue = (Double)spMaxValueHT.get(key);
        						interVal.add(new Double(maxValue));
        					}
        					else
        					{
        						interVal.add(new Double(-5));
        					}
        					
        					if (spAvgValueHT.containsKey(key))
        					{
        						double avgValue = (Double)spAvgValueHT.get(key);
        						interVal.add(new Double(avgValue));
        					}
        					else
        					{
        						interVal.add(new Double(-5));
        					}
        				}
            		}	
				}
				
				printOut(new StringBuffer().append("Before adding measure vnxeCIFSDDListHT ").append(vnxeCIFSDDListHT).toString());
				printOut(new StringBuffer().append("Before adding measure vnxeCIFSHT ").append(vnxeCIFSHashTable).toString());
        			
        		// Each id must by now hold eleven items, the id plus ten numbers; a shorter list
        		// throws at a read below and goes to the outer catch.
        		if(vnxeCIFSHashTable != null && !vnxeCIFSHashTable.isEmpty() && vnxeCIFSHashTable.size() > 0)
        		{
        			Enumeration e = vnxeCIFSHashTable.keys();
        				
        			while (e != null && e.hasMoreElements())
        			{
            	  		// Ids come out of the Hashtable in no set order, so the order of the
            	  		// addNewMeasure calls is not fixed.
            	  		key = (String)e.nextElement();
                	  		
            	  		interVal = (ArrayList)vnxeCIFSHashTable.get(key);
            	  		
            	  		double readIOPSMaxVal = 0.0;
            	  		double writeIOPSMaxVal = 0.0;
            	  		double totalIOPSMaxVal = 0.0;
            	  		double readBandwidthMaxVal = 0.0;
            	  		double writeBandwidthMaxVal = 0.0;
            	  		
            	  		double readIOPSAvgVal = 0.0;
            	  		double writeIOPSAvgVal = 0.0;
            	  		double totalIOPSAvgVal = 0.0;
            	  		double readBandwidthAvgVal = 0.0;
            	  		double writeBandwidthAvgVal = 0.0;
            	  		
            	  		// Entry layout: id, then maximum and average per command in command order
            	  		readIOPSMaxVal = (Double)interVal.get(1);
            	  		readIOPSAvgVal = (Double)interVal.get(2);
            	  		writeIOPSMaxVal = (Double)interVal.get(3);
            	  		writeIOPSAvgVal = (Double)interVal.get(4);
            	  		totalIOPSMaxVal = (Double)interVal.get(5);
            	  		totalIOPSAvgVal = (Double)interVal.get(6);
            	  		readBandwidthMaxVal = (Double)interVal.get(7);
            	  		readBandwidthAvgVal = (Double)interVal.get(8);
            	  		writeBandwidthMaxVal = (Double)interVal.get(9);
            	  		writeBandwidthAvgVal = (Double)interVal.get(10);
           	  		
            	  		//Scale bandwidth values by 1024
            	  		if(readBandwidthMaxVal != -5.0)
            	  		{
                    			// -5 marks a missing value and is left unscaled so it stays -5. A
                    			// real value is divided by 1024, so 2048 becomes 2.0.
                    			readBandwidthMaxVal = readBandwidthMaxVal/1024;
                    		}
                		
            	  		if(writeBandwidthMaxVal != -5.0)
                		{
                    			writeBandwidthMaxVal = writeBandwidthMaxVal/1024;
                		}
                		
            	  		if(readBandwidthAvgVal != -5.0)
                		{
                    			readBandwidthAvgVal = readBandwidthAvgVal/1024;
                		}
                		
            	  		if(writeBandwidthAvgVal != -5.0)
                    		{
                    			writeBandwidthAvgVal = writeBandwidthAvgVal/1024;
                    		}
            	  		
            	  		// All ten values, including -5 markers, go through removeExpAndRound
            	  		// before they are reported.
            	  		readIOPSMaxVal = removeExpAndRound(readIOPSMaxVal);
            	  		writeIOPSMaxVal = removeExpAndRound(writeIOPSMaxVal);
            	  		totalIOPSMaxVal = removeExpAndRound(totalIOPSMaxVal);
            	  		readBandwidthMaxVal = removeExpAndRound(readBandwidthMaxVal);
            	  		writeBandwidthMaxVal = removeExpAndRound(writeBandwidthMaxVal);
            	  		
            	  		readIOPSAvgVal = removeExpAndRound(readIOPSAvgVal);
            	  		writeIOPSAvgVal = removeExpAndRound(writeIOPSAvgVal);
            	  		totalIOPSAvgVal = removeExpAndRound(totalIOPSAvgVal);
            	  		readBandwidthAvgVal = removeExpAndRound(readBandwidthAvgVal);
            	  		writeBandwidthAvgVal = removeExpAndRound(writeBandwidthAvgVal);
            	  		
            	  		// Detail is written only when this statistic produced series rows for this
            	  		// id; otherwise any entry from an earlier run stays in the field.
            	  		if (vnxeCIFSDDListHT.containsKey("READIOPS"))
            	  		{
            	  			vnxeHTValuesCountHT = (Hashtable)vnxeCIFSDDListHT.get("READIOPS");
            	  			if(vnxeHTValuesCountHT.containsKey(key))
            	  			{
            	  				vnxeDDPTArrayList = (ArrayList)vnxeHTValuesCountHT.get(key);
            	  				
                	  			ArrayList tmpDDPTArrayList = new ArrayList();
                	  			for(int r=0;r < vnxeDDPTArrayList.size();r++)
                	  			{
                	  				// Each string is expected to split on fieldSep into exactly
                	  				// three tokens: first column, SP name and value.
                	  				statthe_token = (String)vnxeDDPTArrayList.get(r);
                	  				
                	  				StringTokenizer st1 = new StringTokenizer(statthe_token,fieldSep);
                	  				statval = "-";
                	  				statval1 = 0.0;		
                	  				statval2="-";
                	  				statkey = "-";
                	  				
                	  				// With any other token count the value stays "-", the parse
                	  				// below fails, and the value becomes -5.
                	  				if(st1.countTokens() == 3)
                	  				{
                	  					statkey = st1.nextToken();
                	  					statval = st1.nextToken();                            		
                	  					statval2 = st1.nextToken().trim();	
                	  				}
                	  					
                	  				try{
                	  					
                	  					statval1 = Double.parseDouble(statval2);
                	  				}
                	  				catch(Exception e2)
                	  				{
                	  					// A value that is not a number is recorded as -5 rather
                	  					// than dropping the row.
                	  					statval1 = -5;
                	  					e2.printStackTrace();
                	  				}

                	  				statval1 = removeExpAndRound(statval1);
                	  				statval2 = new StringBuffer().append("").append(statval1).toString();
                	  				
                	  				// The read IOPS value is placed in the third of seven fields,
                	  				// so the five statistic tables can share one column layout.
                	  				tmpDDPTArrayList.add(new StringBuffer().append(statkey).append(fieldSep).append(statval).append(fieldSep).append(statval2).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString());	
            	  				}
                	  			vnxECIFSReadIOPSDDHT.put(key,tmpDDPTArrayList);
            	  			}
            	  		}
            	  		
            	  		if (vnxeCIFSDDListHT.containsKey("WRITEIOPS"))
            	  		{
            	  			vnxeHTValuesCountHT = (Hashtable)vnxeCIFSDDListHT.get("WRITEIOPS");
            	  			if(vnxeHTValuesCountHT.containsKey(key))
            	  			{
            	  				vnxeDDPTArrayList = (ArrayList)vnxeHTValuesCountHT.get(key);
            	  				
                	  			ArrayList tmpDDPTArrayList = new ArrayList();
                	  			for(int r=0;r < vnxeDDPTArrayList.size();r++)
                	  			{
                	  				statthe_token = (String)vnxeDDPTArrayList.get(r);
                	  				
                	  				StringTokenizer st1 = new StringTokenizer(statthe_token,fieldSep);
                	  				statval = "-";
                	  				statval1 = 0.0;		
                	  				statval2="-";
                	  				statkey = "-";
                	  				
                	  				if(st1.countTokens() == 3)
                	  				{
                	  					statkey = st1.nextToken();
                	  					statval = st1.nextToken();                            		
                	  					statval2 = st1.nextToken().trim();	
                	  				}
                	  					
                	  				try{
                	  					
                	  					statval1 = Double.parseDouble(statval2);
                	  				}
                	  				catch(Exception e2)
                	  				{
                	  					statval1 = -5;
                	  					e2.printStackTrace();
                	  				}

                	  				statval1 = removeExpAndRound(statval1);
                	  				statval2 = new StringBuffer().append("").append(statval1).toString();
                	  				
                	  				// The write IOPS value goes in the fourth field.
                	  				tmpDDPTArrayList.add(new StringBuffer().append(statkey).append(fieldSep).append(statval).append(fieldSep).append("-").append(fieldSep).append(statval2).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString());	
            	  				}
                	  			vnxECIFSWriteIOPSDDHT.put(key,tmpDDPTArrayList);
            	  			}
            	  		}
            	  		
            	  		if (vnxeCIFSDDListHT.containsKey("TOTALIOPS"))
            	  		{
            	  			vnxeHTValuesCountHT = (Hashtable)vnxeCIFSDDListHT.get("TOTALIOPS");
            	  			if(vnxeHTValuesCountHT.containsKey(key))
            	  			{
            	  				vnxeDDPTArrayList = (ArrayList)vnxeHTValuesCountHT.get(key);
            	  				
                	  			ArrayList tmpDDPTArrayList = new ArrayList();
                	  			for(int r=0;r < vnxeDDPTArrayList.size();r++)
                	  			{
                	  				statthe_token = (String)vnxeDDPTArrayList.get(r);
                	  				
                	  				StringTokenizer st1 = new StringTokenizer(statthe_token,fieldSep);
                	  				statval = "-";
                	  				statval1 = 0.0;		
                	  				statval2="-";
                	  				statkey = "-";
                	  				
                	  				if(st1.countTokens() == 3)
                	  				{
                	  					statkey = st1.nextToken();
                	  					statval = st1.nextToken();                            		
                	  					statval2 = st1.nextToken().trim();	
                	  				}
                	  					
                	  				try{
                	  					
                	  					statval1 = Double.parseDouble(statval2);
                	  				}
                	  				catch(Exception e2)
                	  				{
                	  					statval1 = -5;
                	  					e2.printStackTrace();
                	  				}

                	  				statval1 = removeExpAndRound(statval1);
                	  				statval2 = new StringBuffer().append("").append(statval1).toString();
                	  				
                	  				// The total IOPS value goes in the fifth field.
                	  				tmpDDPTArrayList.add(new StringBuffer().append(statkey).append(fieldSep).append(statval).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(statval2).append(fieldSep).append("-").append(fieldSep).append("-").toString());	
            	  				}
                	  			vnxECIFSTotalIOPSDDHT.put(key,tmpDDPTArrayList);
            	  			}
            	  		}
            	  		
            	  		if (vnxeCIFSDDListHT.containsKey("READBANDWIDTH"))
            	  		{
            	  			vnxeHTValuesCountHT = (Hashtable)vnxeCIFSDDListHT.get("READBANDWIDTH");
            	  			if(vnxeHTValuesCountHT.containsKey(key))
            	  			{
            	  				vnxeDDPTArrayList = (ArrayList)vnxeHTValuesCountHT.get(key);
            	  				
                	  			ArrayList tmpDDPTArrayList = new ArrayList();
                	  			for(int r=0;r < vnxeDDPTArrayList.size();r++)
                	  			{
                	  				statthe_token = (String)vnxeDDPTArrayList.get(r);
                	  				
                	  				StringTokenizer st1 = new StringTokenizer(statthe_token,fieldSep);
                	  				statval = "-";
                	  				statval1 = 0.0;		
                	  				statval2="-";
                	  				statkey = "-";
                	  				
                	  				if(st1.countTokens() == 3)
                	  				{
                	  					statkey = st1.nextToken();
                	  					statval = st1.nextToken();                            		
                	  					statval2 = st1.nextToken().trim();	
                	  				}
                	  					
                	  				try{
                	  					
                	  					statval1 = Double.parseDouble(statval2);
                	  				}
                	  				catch(Exception e2)
                	  				{
                	  					statval1 = -5;
                	  					e2.printStackTrace();
                	  				}

                	  				// Bandwidth detail is divided by 1024 like the summary values,
                	  				// so "5120.0" becomes 5.0.
                	  				statval1 = removeExpAndRound(statval1/1024);
                	  				statval2 = new StringBuffer().append("").append(statval1).toString();
                	  				
                	  				// The read bandwidth value goes in the sixth field.
                	  				tmpDDPTArrayList.add(new StringBuffer().append(statkey).append(fieldSep).append(statval).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(statval2).append(fieldSep).append("-").toString());	
            	  				}
                	  			vnxECIFSReadBandwidthDDHT.put(key,tmpDDPTArrayList);
            	  			}
            	  		}
            	  		
            	  		if (vnxeCIFSDDListHT.containsKey("WRITEBANDWIDTH"))
            	  		{
            	  			vnxeHTValuesCountHT = (Hashtable)vnxeCIFSDDListHT.get("WRITEBANDWIDTH");
            	  			if(vnxeHTValuesCountHT.containsKey(key))
            	  			{
            	  				vnxeDDPTArrayList = (ArrayList)vnxeHTValuesCountHT.get(key);
            	  				
                	  			ArrayList tmpDDPTArrayList = new ArrayList();
                	  			for(int r=0;r < vnxeDDPTArrayList.size();r++)
                	  			{
                	  				statthe_token = (String)vnxeDDPTArrayList.get(r);
                	  				
                	  				StringTokenizer st1 = new StringTokenizer(statthe_token,fieldSep);
                	  				statval = "-";
                	  				statval1 = 0.0;		
                	  				statval2="-";
                	  				statkey = "-";
                	  				
                	  				if(st1.countTokens() == 3)
                	  				{
                	  					statkey = st1.nextToken();
                	  					statval = st1.nextToken();                            		
                	  					statval2 = st1.nextToken().trim();	
                	  				}
                	  					
                	  				try{
                	  					
                	  					statval1 = Double.parseDouble(statval2);
                	  				}
                	  				catch(Exception e2)
                	  				{
                	  					statval1 = -5;
                	  					e2.printStackTrace();
                	  				}

                	  				// Scaled the same way as the read bandwidth detail.
                	  				statval1 = removeExpAndRound(statval1/1024);
                	  				statval2 = new StringBuffer().append("").append(statval1).toString();
                	  				
                	  				// The write bandwidth value goes last, in the seventh field.
                	  				tmpDDPTArrayList.add(new StringBuffer().append(statkey).append(fieldSep).append(statval).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(statval2).toString());	
            	  				}
                	  			vnxECIFSWriteBandwidthDDHT.put(key,tmpDDPTArrayList);
            	  			}
            	  		}
                	  		
            	  		// Maximum then average for each statistic, in command order, giving the
            	  		// ten values that VNXE_CIFS_MEASURE_COUNT sets.
            	  		ArrayList measureArrayList = new ArrayList();
                    	
            	  			measureArrayList.add(new Double(readIOPSMaxVal));
                	  		measureArrayList.add(new Double(readIOPSAvgVal));
                	  		measureArrayList.add(new Double(writeIOPSMaxVal));
                	  		measureArrayList.add(new Double(writeIOPSAvgVal));
                	  		measureArrayList.add(new Double(totalIOPSMaxVal));
                	  		measureArrayList.add(new Double(totalIOPSAvgVal));
                	  		measureArrayList.add(new Double(readBandwidthMaxVal));
                	  		measureArrayList.add(new Double(readBandwidthAvgVal));
                	  		measureArrayList.add(new Double(writeBandwidthMaxVal));
                	  		measureArrayList.add(new Double(writeBandwidthAvgVal));
                	  			
                	  		printOut(new StringBuffer().append("Info ").append(key).append("MeasureList ").append(measureArrayList).toString(),debug);
                	  		printOut(new StringBuffer().append("vnxECIFSReadIOPSDDHTInfo ").append(key).append("MeasureList ").append(vnxECIFSReadIOPSDDHT).toString(),debug);
                	  		printOut(new StringBuffer().append("vnxECIFSWriteIOPSDDHTInfo ").append(key).append("MeasureList ").append(vnxECIFSWriteIOPSDDHT).toString(),debug);
                	  		printOut(new StringBuffer().append("vnxECIFSTotalIOPSDDHTInfo ").append(key).append("MeasureList ").append(vnxECIFSTotalIOPSDDHT).toString(),debug);
                	  		printOut(new StringBuffer().append("vnxECIFSReadBandwidthDDHTInfo ").append(key).append("MeasureList ").append(vnxECIFSReadBandwidthDDHT).toString(),debug);
                	  		printOut(new StringBuffer().append("vnxECIFSWriteBandwidthDDHTInfo ").append(key).append("vnxECIFSWriteBandwidthDDHTMeasureList ").append(vnxECIFSWriteBandwidthDDHT).toString(),debug);
                	  	  
                	  		if(!outputTableParse)
                	  		{
                	  			// Measures are reported per id, while the filler paths report a
                	  			// list with no key.
                	  			addNewMeasure(key, measureArrayList);
                	  		}
        			} //while ends
        		}
        		else
        		{
        			
        			// This branch runs only when the id table is empty.
        			outArrayList = new ArrayList();
        	    	
        	    	for (int i = 0; i < measureCount; i++)
        	    	{
        	    		// In parse-only mode the list stays empty; it is not reported either way.
        	    		if(!outputTableParse)
        	    		{
        	    			outArrayList.add(new Double(-5));
        	    		}
        	    	}
        	    	
        	    	if(!outputTableParse)
        	    	{
        	    		addNewMeasure(outArrayList);
        	    	}
        	          	    	
        	    	printOut("Error : Measurelist value is empty.So adding default values");
        	    	putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
        	    	return;       	    	
        		}  	    	
			}
			else
			{
				// The list is replaced with an empty one, so the log line shows an empty list, not
				// what timeConvertion returned.
				timeList = new ArrayList();
				
				printOut(new StringBuffer().append("Error in getting time in vnxe ").append(timeList).toString());
				putErrorMessageToLogfile(new StringBuffer().append("Error in getting time in vnxe ").append(timeList).toString());
				return;
			}
		} //try ends
		catch(Exception e)
		{
			// Measures already reported for earlier ids in the loop stay reported; the remaining
			// ids get nothing.
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			e.printStackTrace();
			return;
		}                
	} // METHOD END
	
	/* Runs the test once from the command line */
	public static void main(String[] argv) 
	{
		// Runs a single collection using the command-line arguments.
		VNXeCIFSTest newtest = new VNXeCIFSTest(argv);		
		
		// An empty table is enough, since the parsing reads only inherited fields.
		newtest.computeMeasures(new Hashtable());
	}
}
