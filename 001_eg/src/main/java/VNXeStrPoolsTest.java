/*
 * Runs the storage-pool listing command for the configured VNXe model, parses its "key = value"
 * output pool by pool, and reports nine capacity and health measures per pool through
 * addNewMeasure. collectMeasures keeps one set of running fields. Each "name" line saves the
 * fields gathered so far under the previous pool's name, and the last pool is saved after the
 * loop. Pools with positive health also get a detail string of six fieldSep-joined fields in
 * vnxeStrPoolDDHT, which VNXeStrPoolsTest_DD reads by pool name. freeTest replaces that table with
 * an empty one.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class VNXeStrPoolsTest extends VNXeBase {

	/**
	 * Size of every per-pool measure list, and of the all -5.0 fallback row.
	 */
	private static final int VNXE_STORAGEPOOLS_MEASURE_COUNT = 9;
	/**
	 * Maps a pool name to a one-element list holding its detail string; filled only for pools
	 * whose health value is above zero.
	 */
	public Hashtable vnxeStrPoolDDHT = new Hashtable();

	public VNXeStrPoolsTest(String args[]) {
		super(args);
		setMeasureCount(VNXE_STORAGEPOOLS_MEASURE_COUNT);
	}

	public void freeTest() {
		// Drops the details of the previous run so stale pools are not reported.
		vnxeStrPoolDDHT = new Hashtable();
	}

	public void computeMeasures(Hashtable ht) {
		// The table argument is passed on but collectMeasures never reads it.
		debugComputeMeasures(ht, false);
	}

	public void debugComputeMeasures(Hashtable ht, boolean debugMode) {
		collectMeasures(ht, spaIP, debugMode);
	}

	// debugMode only keeps the measures from being added; trace output follows the debug flag
	public void collectMeasures(Hashtable ht, String spaIP, boolean debugMode) {
		try {
			double currentAllocation = 0.0d;
			double used = 0.0d;
			double free = 0.0d;
			double capacity = 0.0d;
			double availableUserCapacity = 0.0d;
			double subscription = 0.0d;
			String percentSubscription = null, numberOfDrives = null;
			String nameOfStoragePool = null;
			String objectID = null;
			String description = null;
			String driveType = null;
			String alertThreshold = null;
			String dataMovementCompletion = null;
			String fastAllocated = null;
			String cmd = null;
			StringBuffer buffer = new StringBuffer();
			Hashtable infoHash = new Hashtable();

			// Only models 1600 and 3200 select a command, so vnxeVersion must be non-null; any
			// other value leaves cmd null.
			if (vnxeVersion.equalsIgnoreCase("1600"))
				cmd = (String) VNXE_1600_CMDS.get("storagePool");
			else if (vnxeVersion.equalsIgnoreCase("3200"))
				cmd = (String) VNXE_3200_CMDS.get("storagePool");

			String command = cmdPath + " " + cmd;
			if (debug) {
				// The printed command uses cmdPathDebug, so it can differ from the command
				// actually run.
				String cmdForPrintOut = cmdPathDebug + " " + cmd;
				printOut(cmdForPrintOut);
			}

			// The returned list must hold the output lines at index 0 and the error lines at index
			// 1.
			ArrayList outArrayList = egu.getExecOutputLines(command, tmp_timeout, command, "UTF-16");
			if (outArrayList == null || outArrayList.isEmpty() || outArrayList.size() < 2) {
				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}
			ArrayList outputLineList = (ArrayList) outArrayList.get(0);
			ArrayList outputErrorList = (ArrayList) outArrayList.get(1);
			// Error lines are only logged here and do not stop the run; the output lines are still
			// parsed below.
			if (outputErrorList != null && !outputErrorList.isEmpty() && outputErrorList.size() > 0) {
				printOut("[Error] OutputArrayList error line " + outputErrorList
						+" OutputArrayList lines "
						+ outputLineList,
						debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line " + outputErrorList
						+" OutputArrayList lines "
						+ outputLineList);
				printOut("Error in execute commands", debug);
				putErrorMessageToLogfile("Error in execute commands");
			} else if (outputLineList == null || outputLineList.isEmpty()
					|| outputLineList.size() == 0) {
				printOut(
						"[Error] OutputArrayList error line "
								+ outputErrorList
								+ " OutputArrayList lines "
								+ outputLineList,
						debug);
				putErrorMessageToLogfile("[Error] OutputArrayList error line " + outputErrorList
						+ " OutputArrayList lines "
						+ outputLineList);
				printOut("Error in execute commands output null", debug);
				putErrorMessageToLogfile("Error in execute commands output null");
				return;
			}
			// When error lines came with no output, this block is skipped and the all -5.0 row is
			// emitted below.
			if (outputLineList != null && !outputLineList.isEmpty()
					&& outputLineList.size() > 0) {
				String line = null;
				String tmpLine = null;
				String value = null;

				double storagePoolHealth = 0;
				int numLinesOut = outputLineList.size();

				for (int i = 0; i < numLinesOut; i++) {
					line = (String) outputLineList.get(i);
					if (line == null || line.trim().length() == 0) {
						continue;
					}
					line = line.trim();
					tmpLine = line.toLowerCase();
					printOut("OutputLine-------> :" + line, debug);
					printOut("OutputTmpLine-------> :" + tmpLine, debug);
					// These connection and server failures return before any measure is added, so
					// nothing at all is reported for the run.
					if (tmpLine
							.startsWith("the system was unable to connect to the storage server")) {
						printOut(line);
						putErrorMessageToLogfile(line);
						return;
					} 
					else if (tmpLine
							.startsWith("you do not have access to perform the requested operation")) {
						printOut("Error in Connection either user/pass incorrect : "
								+ line);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "
								+ line);
						return;
					} 
					else if (tmpLine.startsWith("internal error on server side")) {
						printOut("Error Internal error on server side : " + line);
						putErrorMessageToLogfile("Error Internal error on server side : "
								+ line);
						return;
					} 
					else if (tmpLine.startsWith("remote server is not available")) {
						printOut("Error Remote server is not available : " + line);
						putErrorMessageToLogfile("Error Remote server is not available : "
								+ line);
						return;
					}  
					else if (tmpLine.startsWith("name")) {
						value = getTokens(line, "=");
						// a new pool starts: store the values collected for the previous one
						if (nameOfStoragePool != null && nameOfStoragePool.trim().length() != 0)
						{
							// Percentages of total space, with -5.0 marking an unparsable input;
							// e.g. 512 GB allocated of 2048 GB gives 25.
							if (currentAllocation != -5.0 && capacity!=-5.0)
								used = ((100d * currentAllocation) / (capacity));
							else
								used = -5.0;
							if (availableUserCapacity != -5.0 && capacity !=-5.0)
								free = ((100d * availableUserCapacity) / (capacity));
							else
								free = -5.0;
							// Both values are rounded here whatever their sign, unlike the final
							// pool, which rounds only positive values.
							used = removeExpAndRound(used);
							free = removeExpAndRound(free);
							printOut("usedSize " + used);
							printOut("freeSize " + free);
							ArrayList arrList = new ArrayList();
							// The order of these nine values is the measure order; it must match
							// the final pool's list and the measure count.
							arrList.add(new Double(storagePoolHealth));
							arrList.add(new Double(capacity));			//Total Space (GB)
							arrList.add(new Double(currentAllocation));	//Current Allocation (GB)
							arrList.add(new Double(availableUserCapacity));//Remaining Space (GB)
							arrList.add(new Double(used));
							arrList.add(new Double(free));
							arrList.add(new Double(subscription)); //Subscription (GB)
							// Null or non-numeric text, including the "-" that replaces a -5
							// drive count, is stored as -5.0.
							arrList.add(new Double(toMeasure(percentSubscription))); //Subscription percent
							arrList.add(new Double(toMeasure(numberOfDrives)));
							infoHash.put(nameOfStoragePool, arrList);
							
							// Detail rows are kept only when the health value is above zero.
							if (storagePoolHealth > 0) {
								StringBuffer tmpBuffer = null;
								tmpBuffer = new StringBuffer();
								// A fresh buffer per pool keeps one pool's details from running
								// into the next.
								buffer = tmpBuffer;
								buffer.append(objectID);
								buffer.append(fieldSep);
								buffer.append(description);
								buffer.append(fieldSep);
								buffer.append(dataMovementCompletion);
								buffer.append(fieldSep);
								buffer.append(alertThreshold);
								buffer.append(fieldSep);
								buffer.append(driveType);
								buffer.append(fieldSep);
								buffer.append(fastAllocated);	
								String info = buffer.toString();
								ArrayList arr = new ArrayList();
								arr.add(info);
								
								vnxeStrPoolDDHT.put(nameOfStoragePool, arr);
							}
							// The running fields are not cleared here, so a field missing from the
							// next pool keeps this pool's value.
							nameOfStoragePool = value;
						}
						else {
							nameOfStoragePool = value;
						}
					}
					// These checks are separate ifs rather than an else chain; each key is matched
					// on its own lowercased prefix.
					if (tmpLine.startsWith("total space")) {
						value = getTokens(line, "=");
						// A "-5" value leaves capacity as it was, either the previous pool's value
						// or 0.0.
						if (!value.equalsIgnoreCase("-5")) {
							
							if (value.indexOf("(") > -1) {
								value = value.substring(0, value.indexOf("("));
								value = value.trim();
							}
							
							try {
								// Bytes to GB by 2^30; e.g. "2199023255552 (2.0T)" is cut to
								// 2199023255552 and becomes 2048.
								capacity = Double.parseDouble(value) / 1073741824;
								
								capacity = removeExpAndRound(capacity);
							} 
							catch (Exception e) {
								capacity = -5.0;
								e.printStackTrace();
							}
						}

					}
					// Parsed like total space: text after "(" is dropped, bytes are turned into
					// GB, and -5.0 is stored on a parse error.
					if (tmpLine.startsWith("current allocation")) { 
						
						value = getTokens(line, "=");
						
						if (!value.equalsIgnoreCase("-5")) {
							
							if (value.indexOf("(") > -1) {
								
								value = value.substring(0, value.indexOf("("));
								
								value = value.trim();
							}
							
							try {
								
								currentAllocation = Double.parseDouble(value) / 1073741824;
								
								currentAllocation = removeExpAndRound(currentAllocation);
								
							} catch (Exception e) {
								
								currentAllocation = -5.0;
								e.printStackTrace();
							}
						}
					}
					
					if (tmpLine.startsWith("remaining space")) {
						
						value = getTokens(line, "=");
						if (!value.equalsIgnoreCase("-5")) {
							if (value.indexOf("(") > -1) {
								value = value.substring(0, value.indexOf("("));
								value = value.trim();
							}
							try {
								availableUserCapacity = Double.parseDouble(value) / 1073741824;
								availableUserCapacity = removeExpAndRound(availableUserCapacity);
							}
							catch (Exception e) {
								
								availableUserCapacity = -5.0;
								e.printStackTrace();
							}
							
						}
					}
					printOut("currentAllocation1 " + currentAllocation);
					printOut("remainingSpace1 " + availableUserCapacity);
					printOut("totalSpace1 " + capacity);
					
					// The percent line also starts with "subscription", so it must be excluded
					// from the byte value.
					if (tmpLine.startsWith("subscription")&& !tmpLine.startsWith("subscription percent")){
						
						value = getTokens(line, "=");
						if (!value.equalsIgnoreCase("-5")) {
							if (value.indexOf("(") > -1) {
								value = value.substring(0, value.indexOf("("));
								value = value.trim();
							}

							try {
						
								subscription = Double.parseDouble(value) / 1073741824;
								subscription = removeExpAndRound(subscription);
							}
							catch (Exception e) {
								
								subscription = -5.0;
								e.printStackTrace();
							}
							
						}
					}
					
					if (tmpLine.startsWith("subscription percent")){
						
						// Kept as text and turned into a number only when the pool is stored; e.g.
						// "75%" is cut to "75".
						percentSubscription = getTokens(line, "=");
						if (percentSubscription.indexOf("%") > -1) {
							percentSubscription = percentSubscription.substring(0, percentSubscription.indexOf("%"));
							percentSubscription = percentSubscription.trim();
							
						}
						
					}

					if (tmpLine.startsWith("number of drives")){
						
						numberOfDrives = getTokens(line, "=");
							
						// The "-" is stored as -5.0 when the measure is built.
						if(numberOfDrives.equalsIgnoreCase("-5"))
							numberOfDrives = "-";
					}

					if (tmpLine.startsWith("health state")) {
						
						// A "-5" state is passed to checkState as "-"; the health value it returns
						// decides whether details are kept.
						value = getTokens(line, "=");

						if(value.equalsIgnoreCase("-5"))
							value = "-";
						storagePoolHealth = checkState(value);
					}
					if (tmpLine.startsWith("description")) {
						
						description = getTokens(line, "=");
						if(description.equalsIgnoreCase("-5"))
							description = "-";

					}

					if (tmpLine.startsWith("alert threshold")) {
						alertThreshold = getTokens(line, "=");

						if(alertThreshold.equalsIgnoreCase("-5"))
							alertThreshold = "-";

					}
					if (tmpLine.startsWith("raid level")) {
						
						driveType = getTokens(line, "=");
					
						if(driveType.equalsIgnoreCase("-5"))
							driveType = "-";
						
					}
		
					if (tmpLine.startsWith("health details")) {
						// Health details become the third detail field.
						dataMovementCompletion = getTokens(line, "=");
					
						if(dataMovementCompletion.equalsIgnoreCase("-5"))
							dataMovementCompletion = "-";
					
					}

					if (tmpLine.startsWith("fast cache enabled")) {
						fastAllocated = getTokens(line, "=");
						
						if(fastAllocated.equalsIgnoreCase("-5"))
							fastAllocated = "-";

					}

					// The line whose key is "id", after an optional record number, supplies the
					// object ID.
					if (isIdLine(tmpLine)) {
						// Lines holding "idle" or "raid" are skipped even when they pass isIdLine,
						// so they never overwrite objectID.
						if (tmpLine.indexOf("idle") == -1) {
							if (tmpLine.indexOf("raid") == -1) {
								objectID = getTokens(line, "=");
								if(objectID.equalsIgnoreCase("-5"))
									objectID = "-";
							}
						}
					}
				}

				// Works out the percentages for the last pool, which no later "name" line flushes.
				if (currentAllocation != -5.0 && capacity !=-5.0)
					used = ((100d * currentAllocation) / (capacity));
				else
					used = -5.0;
				
				if (availableUserCapacity != -5.0 && capacity !=-5.0)
					free = ((100d * availableUserCapacity) / (capacity));
				else
					free = -5.0;
				
				if (used > 0) {
					used = removeExpAndRound(used);
				}
				if (free > 0) {
					free = removeExpAndRound(free);
				}
				printOut("usedSize " + used);
				printOut("freeSize " + free);
				ArrayList measureArrayList = new ArrayList();
				
				measureArrayList.add(new Double(storagePoolHealth));
				measureArrayList.add(new Double(capacity)); //totalSpace
				measureArrayList.add(new Double(currentAllocation));//currentAllocation
				measureArrayList.add(new Double(availableUserCapacity));//Remaining Space (GB)
				measureArrayList.add(new Double(used));//Allocated(%)
				measureArrayList.add(new Double(free));//Remaining(%)
				measureArrayList.add(new Double(subscription));//Subscription (GB)
				measureArrayList.add(new Double(toMeasure(percentSubscription)));//Subscription percent
				measureArrayList.add(new Double(toMeasure(numberOfDrives)));
				
				// Unlike earlier pools, the last one is stored only when its name is non-blank and
				// not "-5".
				if (nameOfStoragePool != null && nameOfStoragePool.trim().length() > 0 && !nameOfStoragePool.equalsIgnoreCase("-5"))
					infoHash.put(nameOfStoragePool, measureArrayList);
				
				if (storagePoolHealth > 0) {
					StringBuffer tmpBuffer = null;
					tmpBuffer = new StringBuffer();
					buffer = tmpBuffer;
					buffer.append(objectID);
					buffer.append(fieldSep);
					buffer.append(description);
					buffer.append(fieldSep);
					buffer.append(dataMovementCompletion);
					buffer.append(fieldSep);
					buffer.append(alertThreshold);
					buffer.append(fieldSep);
					buffer.append(driveType);
					buffer.append(fieldSep);
					buffer.append(fastAllocated);	
					String info = buffer.toString();
					
					ArrayList arr = new ArrayList();
					arr.add(info);
					
					if (nameOfStoragePool != null && nameOfStoragePool.trim().length() > 0 && !nameOfStoragePool.equalsIgnoreCase("-5"))
						vnxeStrPoolDDHT.put(nameOfStoragePool, arr);
				}
			}

			String id;
			
			printOut("VNXE STORAGE POOLS Hashtable : "+infoHash,debug);	
	
			// Each pool name becomes the measure id for its nine values.
			if (infoHash!= null && infoHash.size() > 0) {
				Enumeration iNames = infoHash.keys();

				while (iNames != null && iNames.hasMoreElements()) {
					id = (String) iNames.nextElement();
					ArrayList measureArrayList = (ArrayList) infoHash.get(id);
					printOut("info "+id+" measureArrayList "+measureArrayList,debug);
					// In debug mode the values are parsed and printed but not reported.
					if(!debugMode)
						addNewMeasure(id, measureArrayList);
				}					
			}
			else
			{
				// With no pool parsed, one row of nine -5.0 values is reported without a pool id.
				ArrayList measureList = new ArrayList();
				for(int i=0;i<VNXE_STORAGEPOOLS_MEASURE_COUNT;i++)
					measureList.add(new Double(-5.0));
				if(!debugMode)
					addNewMeasure(measureList);
				printOut("Error : Measurelist value is empty.So adding default values");
				putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
			}

		} catch (Exception e) {

			// Any unexpected failure ends the run after logging; measures already added stay
			// added.
			printOut("Error in adding measure");
			putErrorMessageToLogfile("Error in adding measure");
			e.printStackTrace();

		}

	}

	/**
	 * Turns the subscription percent and drive count text into numbers; a null, empty or
	 * non-numeric value gives -5.0.
	 */
	private double toMeasure(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (Exception e) {
			return -5.0;
		}
	}

	public static void main(String arg[]) {
		// Runs one collection with an empty table, which the parser ignores.
		new VNXeStrPoolsTest(arg).computeMeasures(new Hashtable());
	}

}
