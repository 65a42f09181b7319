/*
 * Collects per-LUN health and performance measures from a storage system by running command-line
 * queries and parsing their text output. collectMeasures first runs the LUN listing command. For
 * each "OWNER/id" key it builds a numeric list holding health and size, plus an 18-field detail
 * line. It then runs seven metric commands over the time window from timeConvertion. Each command
 * adds a maximum and an average to every key's list and records per-sample rows. At the end each
 * key yields 15 measures for addNewMeasure, and the public tables hold per-sample detail lines;
 * computeMeasures and debugComputeMeasures are the entry points, and the tables keep growing
 * across runs until freeTest replaces them.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads spaIP, vnxeVersion, cmdPath, cmdPathDebug, tmp_timeout, debug, fieldSep and egu from
 * VNXeBase. It also uses that class's helpers, such as getTokens, checkState, removeExpAndRound,
 * timeConvertion, getSPLineKeyValues, getDDHT and addNewMeasure, to do its parsing and reporting.
 */
public class VNXeLUNTest extends VNXeBase
{
	/**
	 * Fifteen values per LUN: one health value plus a maximum and an average for each of the seven
	 * metrics (1 + 7 × 2 = 15). This matches the length of measureArrayList built at the end and
	 * the length of the all -5.0 default list.
	 */
	private static final int VNXE_LUN_MEASURE_COUNT = 15;

	/**
	 * Maps each "OWNER/id" key to its detail list from the LUN listing, which holds one 18-field
	 * line. It maps to an empty list when the listing had no entry for that key.
	 */
	public Hashtable vnxeLUNDDHT = new Hashtable();

	/**
	 * Maps each key to per-sample lines of 18 fields split by fieldSep; the total-IOPS value sits
	 * in field 14 and the sample time in field 11. collectMeasures only puts into these tables, so
	 * entries from an earlier run stay until freeTest replaces them.
	 */
	public Hashtable vnxeTotalIOPSDDHT = new Hashtable();
	/**
	 * Per-sample write-IOPS lines for each key, with the value in field 13 of the 18.
	 */
	public Hashtable vnxeWriteIOPSDDHT = new Hashtable();
	/**
	 * Per-sample read-IOPS lines for each key, with the value in field 12 of the 18.
	 */
	public Hashtable vnxeReadIOPSDDHT = new Hashtable();
	/**
	 * Per-sample data-read lines for each key, with the value divided by 1024 and placed in field
	 * 15 of the 18.
	 */
	public Hashtable vnxeDataReadsDDHT = new Hashtable();
	/**
	 * Per-sample data-write lines for each key, with the value divided by 1024 and placed in field
	 * 16 of the 18.
	 */
	public Hashtable vnxeDataWritesDDHT = new Hashtable();
	/**
	 * Per-sample queue-length lines for each key, with the value in field 17 of the 18.
	 */
	public Hashtable vnxeQLengthDDHT = new Hashtable();
	/**
	 * Per-sample response-time lines for each key, with the value divided by 1000 and placed in
	 * field 18, the last field.
	 */
	public Hashtable vnxeResponseTimeDDHT = new Hashtable();

	public VNXeLUNTest (String[] args)
	{
		super(args);
		// Tells the base class that each measure list carries 15 values, matching the list that
		// collectMeasures passes to addNewMeasure.
		setMeasureCount(VNXE_LUN_MEASURE_COUNT);
	} // end-of-VNXeLUNTest


	/**
	 * Replaces every public result table with a new empty one. Otherwise keys from a previous
	 * collection would stay next to the current ones, because collectMeasures adds entries and
	 * never removes any.
	 */
	public void freeTest()
	{
		vnxeLUNDDHT = new Hashtable();
		vnxeTotalIOPSDDHT = new Hashtable();
		vnxeReadIOPSDDHT =  new Hashtable();
		vnxeWriteIOPSDDHT =  new Hashtable();
		vnxeDataReadsDDHT =  new Hashtable();
		vnxeDataWritesDDHT =  new Hashtable();
		vnxeQLengthDDHT =  new Hashtable();
		vnxeResponseTimeDDHT =  new Hashtable();
	} // end-of-freeTest

	/**
	 * Normal entry point. It collects and also reports the measures, since dontAddMeasure is
	 * false.
	 */
	public void computeMeasures (Hashtable params)
	{
		debugComputeMeasures(params, false);
	} // end-of-computeMeasures


	/**
	 * With dontAddMeasure set to true, this fills the public tables and the log output but skips
	 * every addNewMeasure call, including the default -5.0 list.
	 */
	public void debugComputeMeasures (Hashtable params,
	                                  boolean dontAddMeasure)
	{
		// The SP A address held by the base class is the value passed as the ip argument.
		String ip = spaIP;
		collectMeasures(params, ip, dontAddMeasure);
	} // end-of-debugComputeMeasures

	/**
	 * Works in three phases: parse the LUN listing, run the seven metric commands, then assemble
	 * measures and detail lines per key. Any exception thrown along the way reaches the catch at
	 * the end. There it is logged as "Error in adding measure", and keys not yet processed get no
	 * measure, while table entries already put remain.
	 */
	public void collectMeasures (Hashtable vnxeMeasureTable,
	                             String ip, boolean dontAddMeasure)
	{
		ArrayList measureArrayList = new ArrayList();
		Hashtable vnxELUNHT = new Hashtable();
		Hashtable lunNddHT = new Hashtable();
		try
		{

			String id = null;
			double lunSize = 0;
			ArrayList arrayList = null;
			String cmd = null;
			// The LUN listing command comes from the command table matching vnxeVersion. Only
			// "1600" and "3200" (compared ignoring case) select a command.
			if(vnxeVersion.equalsIgnoreCase("1600")){
				cmd  = (String)VNXE_1600_CMDS.get("lun");
			}
			else  if(vnxeVersion.equalsIgnoreCase("3200")){
				cmd  = (String)VNXE_3200_CMDS.get("lun");
			}
			String fullCmd = cmdPath + " " + cmd;
			if(debug) printOut(cmdPathDebug + " " + cmd);

			// The result is read as a list whose element 0 holds the output lines and element 1
			// the error lines. Any result with fewer than two elements ends the run before
			// anything is stored or reported.
			ArrayList OutputArrayList = egu.getExecOutputLines(fullCmd, tmp_timeout,
			                                                               fullCmd,"UTF-16");
			if(OutputArrayList == null || OutputArrayList .isEmpty() ||
			   OutputArrayList .size() < 2) {

				printOut("Error  outarraylist value is null");
				putErrorMessageToLogfile("Error  outarraylist value is null");
				return;
			}

			ArrayList OutputArrayListRC = (ArrayList) OutputArrayList .get(0);
			ArrayList OutputArrayListError = (ArrayList) OutputArrayList .get(1);
			// Error lines are logged, but parsing still goes on with whatever output lines came
			// back. Only an empty output list without error lines makes the method return here.
			if(OutputArrayListError != null && !OutputArrayListError.isEmpty() &&
				OutputArrayListError.size() > 0){

				printOut("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC,debug );
				putErrorMessageToLogfile("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC );
				printOut("Error in execute commands",debug);
				putErrorMessageToLogfile("Error in execute commands");
			}else if(OutputArrayListRC == null || OutputArrayListRC .isEmpty() ||
					OutputArrayListRC .size()  == 0) {

				printOut("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC,debug );
				putErrorMessageToLogfile("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC );
				printOut("Error in execute commands output null",debug);
				putErrorMessageToLogfile("Error in execute commands output null");;
				return;
			}

			if(OutputArrayListRC != null && !OutputArrayListRC .isEmpty() &&
			   OutputArrayListRC .size() > 0 )
			{

				int OutputArrayListRC_Size = OutputArrayListRC .size();

				String lunName = null;

				String wwn = null;
				String TPEnabled = null;
				String Ownership = null;
				String HealthState = null;
				String HealthDetails = null;
				String CreationTime = null;
				String LastModified = null;
				String HostAccess = null;
				String SNAPCount = null;
				String ReplicationDest = null;

				ArrayList arrayListHost = null;

				for (int i = 0; i < OutputArrayListRC_Size; i++)
				{
					String rLine = (String) OutputArrayListRC.get(i);
					// Blank lines are skipped. The lowercase copy is used only for prefix
					// matching, so the values taken from rLine keep their original case.
					if(rLine == null || rLine.trim().length() == 0) {
						continue;
					}
					rLine = rLine.trim();
					String tmpRLine = rLine.toLowerCase();

					printOut("OutputLine-------> :"+ rLine ,debug);
					printOut("OutputTmpLine-------> :"+ tmpRLine ,debug);

					// Each of these four messages means the command could not reach or use the
					// system. The method returns before any measure is added, so not even the -5.0
					// default list is reported.
					if(tmpRLine.startsWith("the system was unable to connect to the storage server")){
						printOut(rLine);
						putErrorMessageToLogfile(rLine);
						return;
					}
					if(tmpRLine.startsWith("you do not have access to perform the requested operation")) {
						printOut("Error in Connection either user/pass incorrect : "+rLine);
						putErrorMessageToLogfile("Error in Connection either user/pass incorrect : "+rLine);
						return;
					}
					if(tmpRLine.startsWith("internal error on server side")){
						printOut("Error Internal error on server side : "+rLine);
						putErrorMessageToLogfile("Error Internal error on server side : "+rLine);
						return;
					}
					if(tmpRLine.startsWith("remote server is not available")){
						printOut("Error Remote server is not available : "+rLine);
						putErrorMessageToLogfile("Error Remote server is not available : "+rLine);
						return;
					}
					// A new LUN id line: store the previous LUN before switching to the new id
					if (isIdLine(tmpRLine) && tmpRLine.indexOf("storage pool id")< 0)
					{
						// Starts a new LUN block. The previous block is stored first, because the
						// attributes read since its own id line belong to it, not to the new id.
						lunName = getTokens(rLine, "=");
						lunName = lunName.trim();

						// On the first id line id is still null, so nothing is stored and only the
						// new id is recorded.
						if (id != null && id.trim().length() != 0)
						{
							// checkState turns the health-state text into the number kept at index
							// 0; lunSize goes to index 1.
							double dHealthState = checkState (HealthState);

							arrayList = new ArrayList();
							arrayList.add(new Double(dHealthState));
							arrayList.add(new Double(lunSize));

							if (id != null && id.trim().length() > 0)
							{
								if (!id.equalsIgnoreCase("-5"))
								{
									// Keys are the owner in upper case, a slash, then the id. For
									// example, owner "spa" and id "lun_1" give "SPA/lun_1". The
									// summary rows must produce this same form for their values to
									// be matched later.
									vnxELUNHT.put(Ownership.toUpperCase()+"/"+id,arrayList);
								}

								arrayListHost = new ArrayList();
								// Ten attribute fields followed by eight "-" make 18 fields, the
								// same column count as the per-sample lines built at the end.
								arrayListHost.add(id + fieldSep + Ownership + fieldSep + HealthDetails
								                  + fieldSep + HostAccess + fieldSep + TPEnabled
								                  + fieldSep + SNAPCount + fieldSep +
								                  ReplicationDest + fieldSep + wwn + fieldSep +
								                  CreationTime + fieldSep + LastModified + fieldSep +
								                  "-" + fieldSep + "-" + fieldSep + "-" +
								                  fieldSep + "-" + fieldSep + "-" + fieldSep +
								                  "-" + fieldSep + "-" + fieldSep + "-");

								if (!id.equalsIgnoreCase("-5"))
								{
									lunNddHT.put(Ownership.toUpperCase()+"/"+id,arrayListHost);
								}
							}
						}
						// From here on, attribute lines update the block of this new id.
						id = lunName;
					}

					// Attribute lines are checked after the id test in the same pass, so they
					// always update the block whose id line came last.
					if (tmpRLine.startsWith("health state")) {
						HealthState = getTokens(rLine, "=");
						HealthState =  HealthState.trim();
					}
					// Any line starting with "size" is taken, so if a block has several such
					// lines, the last one wins.
					if (tmpRLine.startsWith("size"))
					{

						String LunSize = getTokens(rLine, "=");
						if(!LunSize.equalsIgnoreCase("-5")) {

							int index = 0;
							// Drops everything from the first "(" onward and keeps the number in
							// front. Double.parseDouble ignores the whitespace left before the
							// cut.
							if((index = LunSize.indexOf("(")) > -1) {
								LunSize = LunSize.substring(0,index);
							}

							try
							{
								// Divides the byte count by 1024³. For example, 107374182400 /
								// 1073741824 = 100.0, which is then rounded by removeExpAndRound.
								lunSize = Double.parseDouble(LunSize) / (1024 * 1024.0 * 1024);
								lunSize = removeExpAndRound(lunSize);
							} catch (Exception e)
							{
								// A size that does not parse is stored as -5.0, the marker used
								// throughout for a missing value.
								lunSize = -5.0;
								e.printStackTrace();;
							}

						}
					}
					if (tmpRLine.startsWith("sp owner"))
					{
						// A "-5" owner becomes "-", so the key for that LUN starts with "-/".
						Ownership = getTokens(rLine, "=");
						Ownership = Ownership.trim();
						if(Ownership .equalsIgnoreCase("-5")) {
							Ownership ="-";
						}
					}
					if (tmpRLine.startsWith("health details"))
					{
						HealthDetails = getTokens(rLine, "=");
						HealthDetails =  HealthDetails.trim();
						if(HealthDetails .equalsIgnoreCase("-5")) {
							HealthDetails ="-";
						}
					}

					if (tmpRLine.startsWith("creation time"))
					{
						CreationTime = getTokens(rLine, "=");
						CreationTime = CreationTime.trim();

						if(CreationTime .equalsIgnoreCase("-5")) {
							CreationTime ="-";
						}
					}

					if (tmpRLine.startsWith("last modified time"))
					{
						LastModified = getTokens(rLine, "=");
						LastModified = LastModified.trim();
						if(LastModified .equalsIgnoreCase("-5")) {
							LastModified ="-";
						}

					}

					if (tmpRLine.startsWith("lun access hosts"))
					{
						HostAccess = getTokens(rLine, "=");
						HostAccess = HostAccess.trim();
						if(HostAccess .equalsIgnoreCase("-5")) {
							HostAccess ="-";
						}

					}

					if (tmpRLine.startsWith("snapshot count"))
					{
						SNAPCount = getTokens(rLine, "=");
						SNAPCount = SNAPCount.trim();
						if(SNAPCount .equalsIgnoreCase("-5")) {
							SNAPCount ="-";
						}
					}

					if (tmpRLine.startsWith("replication destination"))
					{
						ReplicationDest = getTokens(rLine, "=");
						ReplicationDest = ReplicationDest.trim();
						if(ReplicationDest .equalsIgnoreCase("-5")) {
							ReplicationDest ="-";
						}
					}

					if (tmpRLine.startsWith("wwn"))
					{
						wwn = getTokens(rLine, "=");
						wwn = wwn.trim();
						if(wwn .equalsIgnoreCase("-5")) {
							wwn ="-";
						}
					}

					if (tmpRLine.startsWith("thin provisioning enabled"))
					{
						TPEnabled = getTokens(rLine, "=");
						TPEnabled = TPEnabled.trim();
						if(TPEnabled .equalsIgnoreCase("-5")) {
							TPEnabled ="-";
						}
					}

				}
				// Store the last LUN
				double dHealthState = checkState (HealthState);

				// The last block never meets a following id line, so it is stored here with the
				// same key, list and detail line rules as inside the loop.
				arrayList = new ArrayList();
				arrayList.add(new Double(dHealthState));
				arrayList.add(new Double(lunSize));

				if (id != null && id.trim().length() > 0)
				{
					if (!id.equalsIgnoreCase("-5"))
					{
						vnxELUNHT.put(Ownership.toUpperCase()+"/"+id,arrayList);
					}

					arrayListHost = new ArrayList();
					arrayListHost.add(id + fieldSep + Ownership + fieldSep + HealthDetails  +
					                  fieldSep + HostAccess + fieldSep + TPEnabled  +
					                  fieldSep + SNAPCount + fieldSep + ReplicationDest +
					                  fieldSep + wwn + fieldSep + CreationTime +
					                  fieldSep + LastModified + fieldSep + "-" +
					                  fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
					                  + fieldSep + "-" + fieldSep + "-" + fieldSep +
					                  "-" + fieldSep + "-");

					if (!id.equalsIgnoreCase("-5"))
					{
						lunNddHT.put(Ownership.toUpperCase()+"/"+id,arrayListHost);
					}
				}

			}

			// Decides later whether summary values are attached to the keys from the listing
			// (true), or whether per-key lists are built from the summary rows alone (false).
			boolean isLUNConfig = true;
			printOut("Before performance metric collect vnxELUNHT "+ vnxELUNHT,debug);
			printOut("Before performance metric collect lunNddHT "+ lunNddHT,debug);
			if(vnxELUNHT == null || vnxELUNHT.isEmpty() ||vnxELUNHT.size() == 0){
				isLUNConfig = false;
				printOut("Lun configuration not found. Health state"+
				         "will not display");
				putInfoMessageToLogfile("Lun configuration not found. Health state "+
				                        "will not display");
			}

			/*******************************************************
			 * performance metric collection
			 */

			ArrayList timeList = timeConvertion();
			// timeConvertion must return exactly a start time and an end time. Any other result
			// ends the run before the metric commands are executed.
			if(timeList == null || timeList.isEmpty() || timeList.size() != 2){
				timeList = new ArrayList();
				printOut("Error in getting time in vnxe " + timeList);
				putErrorMessageToLogfile("Error in getting time in vnxe " + timeList);
				return;
			}
			String startTime = (String)timeList.get(0);
			String endTime = (String)timeList.get(1);

			// Each metric command is given the same window and a 5 interval, and asks for a
			// summary after the sample rows.
			String subCmd =  "-from '" + startTime  + "' -to  '" + endTime +"' -interval 5 -summary";

			// metric name -> per LUN sample lines
			Hashtable metricDDHT = new Hashtable();
			// The position in this list fixes each metric's name in metricDDHT and its slots in
			// the per-key lists. The maximum goes to index 2 + 2·metIdx and the average to 3 +
			// 2·metIdx. For example, writes at metIdx 3 use slots 8 and 9.
			ArrayList metricCmdList = new ArrayList();
			if(vnxeVersion.equalsIgnoreCase("1600")){
				metricCmdList.add(VNXE_1600_CMDS.get("lunResponseTime"));
				metricCmdList.add(VNXE_1600_CMDS.get("lunQueueLength"));
				metricCmdList.add(VNXE_1600_CMDS.get("lunReads"));
				metricCmdList.add(VNXE_1600_CMDS.get("lunWrites"));
				metricCmdList.add(VNXE_1600_CMDS.get("lunReadBytes"));
				metricCmdList.add(VNXE_1600_CMDS.get("lunWriteBytes"));
				metricCmdList.add(VNXE_1600_CMDS.get("lunTotalCalls"));
			}
			else  if(vnxeVersion.equalsIgnoreCase("3200")){

				metricCmdList.add(VNXE_3200_CMDS.get("lunResponseTime"));
				metricCmdList.add(VNXE_3200_CMDS.get("lunQueueLength"));
				metricCmdList.add(VNXE_3200_CMDS.get("lunReads"));
				metricCmdList.add(VNXE_3200_CMDS.get("lunWrites"));
				metricCmdList.add(VNXE_3200_CMDS.get("lunReadBytes"));
				metricCmdList.add(VNXE_3200_CMDS.get("lunWriteBytes"));
				metricCmdList.add(VNXE_3200_CMDS.get("lunTotalCalls"));

			}

			for(int metIdx=0; metIdx < metricCmdList.size(); metIdx++){
				printOut("VNXE LUN vnxELUNHT measure : "+ vnxELUNHT,debug);
				printOut("VNXE LUN vnxELUNHT measure : "+ vnxELUNHT.size(),debug);

				fullCmd = cmdPath + " " +(String) metricCmdList.get(metIdx) + " " + subCmd;
				if(debug) printOut(cmdPathDebug + " " + metricCmdList.get(metIdx) + " " + subCmd);

				// Uses the same result shape and error rules as the listing command. A missing
				// result here ends the run with the per-key lists only partly filled, and no
				// measure is added.
				OutputArrayList = egu.getExecOutputLines(fullCmd, tmp_timeout,
				                                                     fullCmd,"UTF-16");
				if(OutputArrayList == null || OutputArrayList.isEmpty()||
				   OutputArrayList.size() < 2) {

					printOut("Error  outarraylist value is null");
					putErrorMessageToLogfile("Error  outarraylist value is null");
					return;
				}
				OutputArrayListRC = (ArrayList) OutputArrayList.get(0);
				OutputArrayListError = (ArrayList) OutputArrayList.get(1);
				if(OutputArrayListError != null && !OutputArrayListError.isEmpty() &&
					OutputArrayListError.size() > 0){

					printOut("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC,debug );
					putErrorMessageToLogfile("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC );
					printOut("Error in execute commands",debug);
					putErrorMessageToLogfile("Error in execute commands");
				}else if(OutputArrayListRC == null || OutputArrayListRC .isEmpty() ||
						OutputArrayListRC .size()  == 0) {

					printOut("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC,debug );
					putErrorMessageToLogfile("[Error] OutputArrayList error line " + OutputArrayListError + " OutputArrayList lines "+ OutputArrayListRC );
					printOut("Error in execute commands output null",debug);
					putErrorMessageToLogfile("Error in execute commands output null");;
					return;
				}

				// An empty list gets here only with error lines; every LUN then gets -5.0 for
				// this metric, so the later metrics keep their places.
				if(OutputArrayListRC != null)
				{

					int OutputArrayListRC_Size = OutputArrayListRC .size();

					String spId = "";
					String lunId = "";
					String sampleTime = "";

					String kbytesRead = "";
					// influGlobalFlag turns on at the "summary" line and separates sample rows
					// from summary rows. Inside the summary, rows after "average" give averages,
					// and rows after "maximum" give maximums.
					int influGlobalFlag = 0;
					int influGlobalAvgFlag = 0;
					int influGlobalAvgMaxFlag = 0;

					// spAvgTimeHT and spMaxTimeHT map a key to its summary average and maximum.
					// lunInfluDDHT maps a key to its sample rows, each a list of time, SP and
					// value.
					Hashtable spAvgTimeHT = new Hashtable();
					Hashtable spMaxTimeHT = new Hashtable();
					Hashtable lunInfluDDHT = new Hashtable();

					for (int i = 0; i < OutputArrayListRC_Size; i++)
					{
						String rLine = (String) OutputArrayListRC.get(i);
						if(rLine == null || rLine.trim().length() == 0) {
							continue;
						}
						rLine = rLine.trim();
						String tmpRLine = rLine.toLowerCase();

						printOut("OutputLine-------> :"+ rLine ,debug);
						printOut("OutputTmpLine-------> :"+ tmpRLine ,debug);

						if(tmpRLine.startsWith("summary")) {
							influGlobalFlag = 1;
						}
						if(influGlobalFlag == 0) {
							// Only rows that mention "spa" or "spb" are taken as data rows;
							// headers and other text are ignored.
							if(tmpRLine.indexOf("spa") > -1 || tmpRLine.indexOf("spb") > -1) {
								StringTokenizer st = new StringTokenizer(rLine,"|");
								String lineTime = "";
								if(st.countTokens() == 0){
									lineTime = "-";
								}
								else{
									// The first "|" field is the sample time. A row whose first
									// field is just "SPA" or "SPB" has no time of its own, so it
									// reuses the last time seen. This lets several rows under one
									// timestamp share it.
									lineTime = st.nextToken().trim();
								}
								if(lineTime.trim().length() > 0 && lineTime != null &&
								   !lineTime.equalsIgnoreCase("SPA")&&!lineTime.equalsIgnoreCase("SPB")) {
									sampleTime = lineTime;
								}


								if(tmpRLine.indexOf("spa") > -1 || tmpRLine.indexOf("spb") > -1)
								{

									// getSPLineKeyValues is expected to return the key, the SP and
									// the numeric value. A row giving any other number of items is
									// skipped.
									arrayList = getSPLineKeyValues(rLine);
									spId = "-";
									lunId = "-";
									double kiobRead1 = 0;
									if(arrayList != null && !arrayList.isEmpty() && arrayList.size() == 3) {
										lunId = (String)arrayList.get(0);
										spId = (String)arrayList.get(1);
										kiobRead1 = (Double)arrayList.get(2);
										// Adds the row to the key's existing list, or starts a new
										// list the first time the key appears.
										if(lunInfluDDHT.containsKey(lunId)){

											kbytesRead = kiobRead1+"";

											ArrayList lineArrayList = (ArrayList)lunInfluDDHT.get(lunId);
											ArrayList lineList = new ArrayList();
											lineList.add(sampleTime);
											lineList.add(spId);
											lineList.add(kbytesRead);
											lineArrayList.add(lineList);
											lunInfluDDHT.put(lunId,lineArrayList);
										}else{


											kbytesRead = kiobRead1+"";

											ArrayList lineArrayList = new ArrayList();
											lineArrayList.add(sampleTime);
											lineArrayList.add(spId);
											lineArrayList.add(kbytesRead);
											ArrayList lineDDArrayList = new ArrayList();
											lineDDArrayList.add(lineArrayList);
											lunInfluDDHT.put(lunId,lineDDArrayList);
										}
									}
								}
							}
						}
						if(influGlobalFlag != 0) {

							if(tmpRLine.startsWith("average")) {
								influGlobalAvgFlag = 1;
							}

							// Turning the average flag off here makes rows after "maximum" count
							// only as maximums.
							if(tmpRLine.startsWith("maximum")) {
								influGlobalAvgFlag = 0;
								influGlobalAvgMaxFlag = 1;
							}

							if(influGlobalAvgFlag != 0) {
								if(tmpRLine.indexOf("spa") > -1 || tmpRLine.indexOf("spb") > -1)
								{

									arrayList = getSPLineKeyValues(rLine);
									spId = "-";
									lunId = "-";
									double kiobRead1 = 0;
									if(arrayList != null && !arrayList.isEmpty() && arrayList.size() == 3) {
										lunId = (String)arrayList.get(0);
										spId = (String)arrayList.get(1);
										kiobRead1 = (Double)arrayList.get(2);
										// A later row with the same key replaces the earlier
										// average, and the same holds for maximums below.
										spAvgTimeHT.put(new String(lunId),new Double(kiobRead1));
									}

								}
							}
							if(influGlobalAvgMaxFlag != 0) {

								if(tmpRLine.indexOf("spa") > -1 || tmpRLine.indexOf("spb") > -1)
								{

									arrayList = getSPLineKeyValues(rLine);
									spId = "-";
									lunId = "-";
									double kiobRead1 = 0;
									if(arrayList != null && !arrayList.isEmpty() && arrayList.size() == 3) {
										lunId = (String)arrayList.get(0);
										spId = (String)arrayList.get(1);
										kiobRead1 = (Double)arrayList.get(2);
										spMaxTimeHT.put(lunId,new Double(kiobRead1));
									}
								}
							}
						}

					}
					// getDDHT turns the sample rows into per-key lists of strings, which are later
					// split into time, name and value by fieldSep. Nothing is stored when there
					// were no sample rows, so that metric then has no per-sample lines.
					if(lunInfluDDHT != null && !lunInfluDDHT.isEmpty() && lunInfluDDHT.size() > 0){
						Hashtable ddHT = getDDHT(lunInfluDDHT);

						// Maps metIdx to the name under which this metric's samples are looked up
						// in the final phase.
						if (metIdx == 0)
						{
							metricDDHT.put("RESPONSETIME",ddHT);
						}
						if (metIdx == 1)
						{
							metricDDHT.put("QUEUELENGTH",ddHT);
						}
						if (metIdx == 2)
						{
							metricDDHT.put("READIOPS",ddHT);
						}
						if (metIdx == 3)
						{
							metricDDHT.put("WRITEIOPS",ddHT);
						}
						if (metIdx == 4)
						{
							metricDDHT.put("DATAREAD",ddHT);
						}
						if (metIdx == 5)
						{
							metricDDHT.put("DATAWRITE",ddHT);
						}
						if (metIdx == 6)
						{
							metricDDHT.put("TOTALIOPS",ddHT);
						}

					}

					printOut("isLUNConfig "+ isLUNConfig);
					// Each key from the listing gets its maximum and then its average, or -5.0 for
					// either one missing. This keeps every list the same length: after metric k,
					// it holds 2 + 2(k + 1) values. Summary keys not in the listing are ignored.
					if(isLUNConfig)
					{
						if(vnxELUNHT != null && !vnxELUNHT.isEmpty() && vnxELUNHT.size() > 0){
							Enumeration  ele = vnxELUNHT.keys();
							while(ele != null && ele.hasMoreElements()) {
								String lunName = (String)ele.nextElement();

								arrayList = (ArrayList)vnxELUNHT.get(lunName);

								// A match needs the key from the summary row to equal the
								// "OWNER/id" key built from the listing.
								if(spMaxTimeHT.containsKey(lunName)) {
									double maxTime = (Double) spMaxTimeHT.get(lunName);
									arrayList.add(new Double(maxTime));
								}else{
									arrayList.add(new Double(-5.0));
								}
								if(spAvgTimeHT.containsKey(lunName)) {
									double avgTime = (Double) spAvgTimeHT.get(lunName);
									arrayList.add(new Double(avgTime));
								}else{
									arrayList.add(new Double(-5.0));
								}
							}
						}

					}else{

						// With no listing, lists are created from the summary rows. The maximum is
						// added first and the average second, so both land in this metric's slot
						// pair.
						if(spMaxTimeHT != null && !spMaxTimeHT.isEmpty() && spMaxTimeHT.size() > 0){
							Enumeration  ele = spMaxTimeHT.keys();
							while(ele != null && ele.hasMoreElements()) {
								String lunName = (String)ele.nextElement();
								double maxTime = (Double) spMaxTimeHT.get(lunName);
								if(vnxELUNHT.containsKey(lunName)) {
									((ArrayList)vnxELUNHT.get(lunName)).add(new Double(maxTime));
								}
								else{
									arrayList = new ArrayList();
									arrayList.add(new Double(maxTime));
									vnxELUNHT.put(lunName, arrayList);
								}

							}
						}
						if(spAvgTimeHT != null && !spMaxTimeHT.isEmpty() && spAvgTimeHT.size() > 0){
							Enumeration  ele = spAvgTimeHT.keys();
							while(ele != null && ele.hasMoreElements()) {
								String lunName = (String)ele.nextElement();
								double avgTime = (Double) spAvgTimeHT.get(lunName);
								if(vnxELUNHT.containsKey(lunName)) {
									((ArrayList)vnxELUNHT.get(lunName)).add(new Double(avgTime));
								}
								else{
									arrayList = new ArrayList();
									arrayList.add(new Double(avgTime));
									vnxELUNHT.put(lunName, arrayList);
								}

							}
						}

						// pad missing values so every metric keeps its max/avg slot
						if(vnxELUNHT != null && !vnxELUNHT.isEmpty() && vnxELUNHT.size() > 0){
							Enumeration  ele = vnxELUNHT.keys();
							while(ele != null && ele.hasMoreElements()) {
								String lunName = (String)ele.nextElement();

								arrayList = (ArrayList)vnxELUNHT.get(lunName);
								// The expected size after metric metIdx is 2·(metIdx + 1) + 2. For
								// example, after the queue-length metric (metIdx 1), the expected
								// size is 6.
								if(arrayList.size() != ((metIdx+1) * 2) + 2){
									// A key first seen at the first metric holds only [max, avg].
									// Two -5.0 values are put in front as health and size, giving
									// [-5.0, -5.0, max, avg].
									if(arrayList.size() == 2 && metIdx == 0){
										arrayList.add(0,new Double(-5.0));
										arrayList.add(1,new Double(-5.0));
									}
									// A key first seen at a later metric gets 2·(metIdx + 1)
									// leading -5.0 values. For example, at metIdx 2 it gets six,
									// so its max and average land in slots 6 and 7 of a size-8
									// list.
									if(arrayList.size() == 2 && metIdx != 0){
										for(int i=0; i<(metIdx+1)*(2); i++){
											arrayList.add(i,new Double(-5.0));
										}
										continue;
									}
									// Any other short list is filled with -5.0 at the end up to
									// the expected size.
									int size = arrayList.size();
									for(int i = size; i<((metIdx+1) * 2) + 2;i++){
										arrayList.add(new Double(-5.0));
									}
								}
							}
						}

					}
					
				}
			} // end of for metrics

		printOut("VNXE LUN hashtable of lunName and ddLine before adding measure :" +lunNddHT,debug);
		printOut("VNXE LUN hashtable before adding measure : " + vnxELUNHT,debug);
		
		// For each key, the 16-value list becomes one 15-value measure, and the sample rows become
		// per-sample detail lines.
		if(vnxELUNHT != null && !vnxELUNHT.isEmpty() && vnxELUNHT.size() > 0){
			Enumeration  ele = vnxELUNHT.keys();
			while(ele != null && ele.hasMoreElements()) {
				id = (String)ele.nextElement();


				// Reads indexes 0 to 15, so the list must hold 16 values. A shorter list throws an
				// IndexOutOfBoundsException, which ends the loop through the catch at the end.
				arrayList = (ArrayList)vnxELUNHT.get(id);

				// health state, size, then max/avg pairs in metric command order
				double health_state = ((Double) arrayList.get(0)).doubleValue();
				double lun_size = ((Double) arrayList.get(1)).doubleValue();
				double dd_maxResTime = ((Double) arrayList.get(2)).doubleValue();
				double dd_avgResTime = ((Double) arrayList.get(3)).doubleValue();
				double dd_maxQLen = ((Double) arrayList.get(4)).doubleValue();
				double dd_avgQLen = ((Double) arrayList.get(5)).doubleValue();
				double dd_maxReadIops = ((Double) arrayList.get(6)).doubleValue();
				double dd_avgReadIops = ((Double) arrayList.get(7)).doubleValue();
				double dd_maxWriteIops = ((Double) arrayList.get(8)).doubleValue();
				double dd_avgWriteIops = ((Double) arrayList.get(9)).doubleValue();
				double dd_maxDataRead = ((Double) arrayList.get(10)).doubleValue();
				double dd_avgDataRead = ((Double) arrayList.get(11)).doubleValue();
				double dd_maxDataWrite = ((Double) arrayList.get(12)).doubleValue();
				double dd_avgDataWrite = ((Double) arrayList.get(13)).doubleValue();
				double dd_maxTotalIops = ((Double) arrayList.get(14)).doubleValue();
				double dd_avgTotalIops = ((Double) arrayList.get(15)).doubleValue();

				// Data amounts are divided by 1024 unless they are the -5.0 marker. For example,
				// 2048 becomes 2.0.
				if(dd_maxDataRead != -5.0){
					dd_maxDataRead = dd_maxDataRead/1024.00;
				}
				if(dd_avgDataRead != -5.0){
					dd_avgDataRead = dd_avgDataRead/1024.00;
				}
				if(dd_maxDataWrite != -5.0){
					dd_maxDataWrite = dd_maxDataWrite/1024.00;
				}
				if(dd_avgDataWrite != -5.0){
					dd_avgDataWrite = dd_avgDataWrite/1024.00;
				}

				// Response times are divided by 1000 unless they are -5.0. For example, 2500
				// becomes 2.5.
				if(dd_maxResTime != -5.0){
					dd_maxResTime = dd_maxResTime/1000.00;
				}

				if(dd_avgResTime != -5.0){
					dd_avgResTime = dd_avgResTime/1000.00;
				}

				removeExpAndRound(lun_size);
				dd_maxResTime = removeExpAndRound(dd_maxResTime);
				dd_avgResTime = removeExpAndRound(dd_avgResTime);
				dd_maxQLen = removeExpAndRound(dd_maxQLen);
				dd_avgQLen = removeExpAndRound(dd_avgQLen);
				dd_maxReadIops = removeExpAndRound(dd_maxReadIops);
				dd_avgReadIops = removeExpAndRound(dd_avgReadIops);
				dd_maxWriteIops = removeExpAndRound(dd_maxWriteIops);
				dd_avgWriteIops = removeExpAndRound(dd_avgWriteIops);
				dd_maxDataRead = removeExpAndRound(dd_maxDataRead);
				dd_avgDataRead = removeExpAndRound(dd_avgDataRead);
				dd_maxDataWrite = removeExpAndRound(dd_maxDataWrite);
				dd_avgDataWrite = removeExpAndRound(dd_avgDataWrite);
				dd_maxTotalIops = removeExpAndRound(dd_maxTotalIops);
				dd_avgTotalIops = removeExpAndRound(dd_avgTotalIops);

				// Lists health, then max and average for response time, queue length, read IOPS,
				// write IOPS, data read, data write and total IOPS, for 15 values in all. Size is
				// not among them.
				measureArrayList = new ArrayList();

				measureArrayList.add(new Double(health_state));
				
				measureArrayList.add(new Double(dd_maxResTime));
				measureArrayList.add(new Double(dd_avgResTime));
				measureArrayList.add(new Double(dd_maxQLen));
				measureArrayList.add(new Double(dd_avgQLen));
				measureArrayList.add(new Double(dd_maxReadIops));
				measureArrayList.add(new Double(dd_avgReadIops));
				measureArrayList.add(new Double(dd_maxWriteIops));
				measureArrayList.add(new Double(dd_avgWriteIops));
				measureArrayList.add(new Double(dd_maxDataRead));
				measureArrayList.add(new Double(dd_avgDataRead));
				measureArrayList.add(new Double(dd_maxDataWrite));
				measureArrayList.add(new Double(dd_avgDataWrite));
				measureArrayList.add(new Double(dd_maxTotalIops));
				measureArrayList.add(new Double(dd_avgTotalIops));
				
				// The key's detail line from the listing, or an empty list when the listing had
				// none for this key.
				ArrayList ddmeasureArrayList = new ArrayList();
				if(lunNddHT.containsKey(id)){
					ddmeasureArrayList = (ArrayList)lunNddHT.get(id);
				}
				if (health_state > 0) printOut("ddArrayList "+ ddmeasureArrayList);
				vnxeLUNDDHT.put(id,ddmeasureArrayList);
				
				ArrayList statsLineList = new ArrayList();

				// Each sample string must split into exactly three tokens: time, name and value.
				// Otherwise the value stays "-", fails to parse and becomes -5.0.
				if(metricDDHT.containsKey("DATAWRITE")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("DATAWRITE");
					if(tempHT.containsKey(id)){

						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);

						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							// StringTokenizer treats every character of fieldSep as a delimiter
							// and skips empty tokens. So the three-token test counts only
							// non-empty parts.
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){
								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							// Scaled by 1024 as in the summary values. For example, a sample of
							// 4096 becomes 4.0.
							dataRead1 = dataRead1/1024.00;
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							// Builds 18 fields with the name in field 2 and the sample time in
							// field 11. Only the data-write value is filled, in field 16, so lines
							// from different metrics can be merged column by column.
							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   dataReadStr + fieldSep +
							                   "-" + fieldSep +
							                   "-";
							statsLineList.add(statsLine);
						}
						// Replaces any list stored for this key earlier, including one from a
						// previous run.
						vnxeDataWritesDDHT.put(id,statsLineList);
					}
				}

				// Data-read samples are scaled by 1024 like data writes, and their value goes in
				// field 15.
				if(metricDDHT.containsKey("DATAREAD")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("DATAREAD");
					if(tempHT.containsKey(id)){

						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);
						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){
								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							dataRead1 = dataRead1/1024.00;
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   dataReadStr + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-";
							statsLineList.add(statsLine);
						}
						vnxeDataReadsDDHT.put(id,statsLineList);
					}
				}
				// Read-IOPS samples are not scaled, and their value goes in field 12.
				if(metricDDHT.containsKey("READIOPS")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("READIOPS");
					if(tempHT.containsKey(id)){
						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);

						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){
								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   dataReadStr + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-";
							statsLineList.add(statsLine);
						}
						vnxeReadIOPSDDHT.put(id,statsLineList);

					}
				}
				// Write-IOPS samples are not scaled, and their value goes in field 13.
				if(metricDDHT.containsKey("WRITEIOPS")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("WRITEIOPS");
					if(tempHT.containsKey(id)){
						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);
						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){
								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   "-" + fieldSep +
							                   dataReadStr + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-";

							statsLineList.add(statsLine);
						}
						vnxeWriteIOPSDDHT.put(id,statsLineList);

					}
				}
				// Total-IOPS samples are not scaled, and their value goes in field 14.
				if(metricDDHT.containsKey("TOTALIOPS")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("TOTALIOPS");
					if(tempHT.containsKey(id)){
						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);

						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){
								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   dataReadStr + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-";
							statsLineList.add(statsLine);
						}
						vnxeTotalIOPSDDHT.put(id,statsLineList);

					}
				}
				// Response-time samples are divided by 1000 like the summary values. For example,
				// 1500 becomes 1.5, and the value goes in field 18.
				if(metricDDHT.containsKey("RESPONSETIME")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("RESPONSETIME");
					if(tempHT.containsKey(id)){
						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);

						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){

								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							dataRead1 = dataRead1/1000.00;
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   dataReadStr;

							statsLineList.add(statsLine);
						}
						vnxeResponseTimeDDHT.put(id,statsLineList);

					}
				}
				// Queue-length samples are not scaled, and their value goes in field 17.
				if(metricDDHT.containsKey("QUEUELENGTH")){

					Hashtable tempHT = (Hashtable)metricDDHT.get("QUEUELENGTH");
					if(tempHT.containsKey(id)){
						ArrayList tmpArrayList = (ArrayList)tempHT.get(id);

						statsLineList = new ArrayList();
						for(int j=0; j< tmpArrayList.size(); j++){

							String tempLine = (String)tmpArrayList.get(j);
							StringTokenizer statsST = new StringTokenizer(tempLine,fieldSep);

							String lineTime = "-";
							String lunName = "-";
							String lunvalue = "-";
							double dataRead1 = 0;
							if(statsST.countTokens() == 3){
								lineTime = statsST.nextToken();
								lunName  = statsST.nextToken();
								lunvalue = statsST.nextToken().trim();
							}

							try{
								dataRead1 = Double.parseDouble(lunvalue);
							}
							catch(Exception e){
								dataRead1 = -5.0;
								e.printStackTrace();
							}
							dataRead1 = removeExpAndRound(dataRead1);

							String dataReadStr = dataRead1+"";

							String statsLine = "-" + fieldSep +
							                   lunName + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   lineTime + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   "-" + fieldSep +
							                   dataReadStr + fieldSep +
							                   "-" ;

							statsLineList.add(statsLine);
						}
						vnxeQLengthDDHT.put(id,statsLineList);
					}
				}
				printOut("realInfo   "+ id + " measureArrayList   " + measureArrayList  ,debug);
				printOut("ddrealInfo "+ id + " ddmeasureArrayList " + ddmeasureArrayList,debug);
				printOut("vnxeReadIOPSDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeReadIOPSDDHT,debug);
				printOut("vnxeWriteIOPSDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeWriteIOPSDDHT,debug);
				printOut("vnxeTotalIOPSDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeTotalIOPSDDHT,debug);
				printOut("vnxeQLengthDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeQLengthDDHT,debug);
				printOut("vnxeResponseTimeDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeResponseTimeDDHT,debug);
				printOut("vnxeDataReadsDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeDataReadsDDHT,debug);
				printOut("vnxeDataWritesDDHTddrealInfo "+ id + " ddmeasureArrayList " + vnxeDataWritesDDHT,debug);
				// Reports this key's 15 values under the key itself, unless the call came through
				// debugComputeMeasures with dontAddMeasure set.
				if (!dontAddMeasure) addNewMeasure(id,measureArrayList);
			}
		}

		else{

			// No key was parsed from either the listing or the summaries. One list of fifteen -5.0
			// values is reported without a key instead.
			measureArrayList = new ArrayList();
			for (int i = 0; i < VNXE_LUN_MEASURE_COUNT; i++) {
				measureArrayList.add(new Double(-5.0));
			}

			if (!dontAddMeasure)
			{
				addNewMeasure(measureArrayList);
			}
			printOut("Error : Measurelist value is empty.So adding default values");
			putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
		}

	}
	catch (Exception e)
	{
		// Catches any failure in the phases above, such as a bad cast or a short list. It only
		// logs, so the method returns normally with the tables partly filled.
		printOut("Error in adding measure");
		putErrorMessageToLogfile("Error in adding measure");
		e.printStackTrace();
	}

	}

	/**
	 * Builds the test from the command-line arguments and runs one collection with an empty
	 * parameter table.
	 */
	public static void main (String args[])
	{
		new VNXeLUNTest(args).computeMeasures(new Hashtable());
	} // end-of-main
}
