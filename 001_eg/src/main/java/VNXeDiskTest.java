/*
 * Collects per-disk performance figures from a storage array by running its command-line tool and
 * parsing the text it prints. A disk listing is parsed first into two entries per disk, one per
 * storage processor (keys prefixed "SPA/" and "SPB/"). Seven timed counter commands then run over
 * a window from timeConvertion, and each adds a maximum and an average to every entry. The values
 * are scaled, rounded and passed to addNewMeasure as a 14-value row per entry, while each
 * command's per-interval lines become nine-field detail rows kept in seven public tables. A failed
 * command or an unusable listing ends the run early, sometimes after reporting a row of -5 values;
 * -5 marks a missing value throughout.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads inherited state that it never sets here: vnxeVersion picks the command table, cmdPath and
 * cmdPathDebug prefix each command, egu runs it with tmp_timeout, and fieldSep splits detail
 * entries. Results leave only through addNewMeasure and the seven public detail tables.
 */
public class VNXeDiskTest extends VNXeBase
{
    /**
     * Seven counter commands each yield a maximum and an average, so 7 × 2 = 14 values per entry.
     * The same count sizes the -5 placeholder rows and the 15-slot list (name plus 14 values) that
     * is padded before unpacking.
     */
    private static final int VNXE_DISK_MEASURE_COUNT = 14;

    /**
     * Data-read detail table, keyed by an entry's first list element (an SP-prefixed disk name).
     * Each value is a list of rows of nine fieldSep-joined fields: disk name, counter label, then
     * seven value columns in the order read IOPS, write IOPS, total IOPS, data read, data write,
     * service time, response time. Every column holds "-" except the table's own one, here the
     * fourth (data read, divided by 1024).
     */
    public Hashtable vnxeDataReadDDHT;

    /**
     * Data-write detail table, with the same key and row layout as vnxeDataReadDDHT; the value
     * sits in the fifth value column and is divided by 1024.
     */
    public Hashtable vnxeDataWriteDDHT;

    /**
     * Read IOPS detail table, same layout; the value sits in the first value column and is rounded
     * but not scaled.
     */
    public Hashtable vnxeReadIOPSDDHT;

    /**
     * Write IOPS detail table, same layout; the value sits in the second value column and is
     * unscaled.
     */
    public Hashtable vnxeWriteIOPSDDHT;

    /**
     * Total IOPS detail table, same layout; the value sits in the third value column and is
     * unscaled.
     */
    public Hashtable vnxeTotalIOPSDDHT;

    /**
     * Service time detail table, same layout; the value sits in the sixth value column and is
     * divided by 1000.
     */
    public Hashtable vnxeServiceTimeDDHT;

    /**
     * Response time detail table, same layout; the value sits in the seventh and last value column
     * and is divided by 1000.
     */
    public Hashtable vnxeResponseTimeDDHT;

    /**
     * Hands the command-line arguments to VNXeBase, starts with seven empty detail tables, and
     * registers VNXE_DISK_MEASURE_COUNT through setMeasureCount.
     */
    public VNXeDiskTest(String[] cmdString)
    {
        super(cmdString);
        vnxeDataReadDDHT = new Hashtable();
        vnxeDataWriteDDHT = new Hashtable();
        vnxeReadIOPSDDHT = new Hashtable();
        vnxeWriteIOPSDDHT = new Hashtable();
        vnxeTotalIOPSDDHT = new Hashtable();
        vnxeServiceTimeDDHT = new Hashtable();
        vnxeResponseTimeDDHT = new Hashtable();
        setMeasureCount(VNXE_DISK_MEASURE_COUNT);
    }

    /**
     * Swaps all seven detail tables for new empty ones. collectMeasures only puts into these
     * tables and never clears them, so without this call, keys for disks seen in an earlier run
     * stay in place. Any code holding a reference to an old table keeps its old contents.
     */
    public void freeTest()
    {
        vnxeDataReadDDHT = new Hashtable();
        vnxeDataWriteDDHT = new Hashtable();
        vnxeReadIOPSDDHT = new Hashtable();
        vnxeWriteIOPSDDHT = new Hashtable();
        vnxeTotalIOPSDDHT = new Hashtable();
        vnxeServiceTimeDDHT = new Hashtable();
        vnxeResponseTimeDDHT = new Hashtable();
    }

    /**
     * Entry point for a normal run: performs the full collection with reporting through
     * addNewMeasure switched on.
     */
    public void computeMeasures(Hashtable params)
    {
        debugComputeMeasures(params, false);
    }

    /**
     * With debugFlg true, the commands run, the parsing happens and the detail tables fill, but no
     * addNewMeasure call is made, not even for placeholder rows.
     */
    public void debugComputeMeasures(Hashtable params, boolean debugFlg)
    {
        // spaIP is inherited and is passed on as the serverStr argument.
        collectMeasures(params, spaIP, debugFlg);
    }

    /**
     * Works in four stages: it runs the disk listing into vnxeDiskHT, runs the seven counter
     * commands that append two values per entry, converts and reports each entry, and fills the
     * detail tables. It returns nothing. Each failure is written through printOut and
     * putErrorMessageToLogfile, and most of them end the call. Any exception is caught at the
     * bottom, and rows already reported for earlier entries remain reported.
     */
    public void collectMeasures(Hashtable measureDDHT, String serverStr, boolean debugFlg)
    {
        try
        {
            ArrayList outputArrayList = null;
            ArrayList outTmpArrayList = null;
            String cmdName = null;
            Hashtable vnxeDiskHT = new Hashtable();
            int index = 0;
            String tmpLine = null;
            String tmpOutLine = null;
            // Only the version strings "1600" and "3200" (any case) select a command table, and
            // the same "diskShow" key is looked up in either table.
            if (vnxeVersion.equalsIgnoreCase("1600"))
                cmdName = (String)VNXE_1600_CMDS.get("diskShow");
            else
            if (vnxeVersion.equalsIgnoreCase("3200"))
                cmdName = (String)VNXE_3200_CMDS.get("diskShow");
            // The executed command is the tool path, a space, then the table entry. The debug
            // trace prints the same command with cmdPathDebug in place of cmdPath.
            String diskShowCmd = (new StringBuffer(String.valueOf(cmdPath))).append(" ").append(cmdName).toString();
            if (debug)
                printOut((new StringBuffer(String.valueOf(cmdPathDebug))).append(" ").append(cmdName).toString());
            // The result is read as a list whose element 0 holds the output lines and whose
            // element 1 holds the lines the log messages call error lines. The command string is
            // passed twice, together with the "UTF-16" argument.
            outputArrayList = egu.getExecOutputLines(diskShowCmd, tmp_timeout, diskShowCmd, "UTF-16");
            // A null, empty or one-element result ends the call before any entry exists, so no row
            // is reported, not even a -5 placeholder.
            if (outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() < 2)
            {
                printOut("Error  outarraylist value is null");
                putErrorMessageToLogfile("Error  outarraylist value is null");
                return;
            }
            ArrayList outputLineArr = (ArrayList)outputArrayList.get(0);
            outTmpArrayList = (ArrayList)outputArrayList.get(1);
            // There are three outcomes. No error lines and no output lines ends the call. No error
            // lines with output continues without logging. Error lines are logged, and parsing
            // still goes on with whatever output lines came back.
            if (outTmpArrayList == null || outTmpArrayList.isEmpty() || outTmpArrayList.size() <= 0)
            {
                if (outputLineArr == null || outputLineArr.isEmpty() || outputLineArr.size() == 0)
                {
                    printOut((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString(), debug);
                    putErrorMessageToLogfile((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString());
                    printOut("Error in execute commands output null", debug);
                    putErrorMessageToLogfile("Error in execute commands output null");
                    return;
                }
            } else
            {
                // This branch only logs and does not return, so a listing with both error and
                // output lines is still parsed below.
                printOut((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString(), debug);
                putErrorMessageToLogfile((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString());
                printOut("Error in execute commands", debug);
                putErrorMessageToLogfile("Error in execute commands");
            }
            // The listing is read as key = value lines. Each disk record opens with an id line and
            // holds type and name lines. A record is flushed into vnxeDiskHT when the next id
            // arrives, and once more after the loop.
            if (outputLineArr != null && !outputLineArr.isEmpty() && outputLineArr.size() > 0)
            {
                int arrsize = outputLineArr.size();
                String outputLine = null;
                String diskId = null;
                String diskType = null;
                String diskName = null;
                for (index = 0; index < arrsize; index++)
                {
                    outputLine = (String)outputLineArr.get(index);
                    // Null and blank lines are skipped. Matching uses the trimmed, lower-cased
                    // copy, while values come from the trimmed original line so their case is
                    // kept.
                    if (outputLine == null || outputLine.trim().length() == 0)
                        continue;
                    outputLine = outputLine.trim();
                    tmpOutLine = outputLine.toLowerCase();
                    printOut((new StringBuffer("OutputLine-------> :")).append(outputLine).toString(), debug);
                    printOut((new StringBuffer("OutputTmpLine-------> :")).append(tmpOutLine).toString(), debug);
                    // These four messages appear in place of data. Any one of them ends the call
                    // with nothing reported, even if earlier lines already produced entries.
                    if (tmpOutLine.startsWith("the system was unable to connect to the storage server"))
                    {
                        printOut(outputLine);
                        putErrorMessageToLogfile(outputLine);
                        return;
                    }
                    if (tmpOutLine.startsWith("you do not have access to perform the requested operation"))
                    {
                        printOut((new StringBuffer("Error in Connection either user/pass incorrect : ")).append(outputLine).toString());
                        putErrorMessageToLogfile((new StringBuffer("Error in Connection either user/pass incorrect : ")).append(outputLine).toString());
                        return;
                    }
                    if (tmpOutLine.startsWith("internal error on server side"))
                    {
                        printOut((new StringBuffer("Error Internal error on server side : ")).append(outputLine).toString());
                        putErrorMessageToLogfile((new StringBuffer("Error Internal error on server side : ")).append(outputLine).toString());
                        return;
                    }
                    if (tmpOutLine.startsWith("remote server is not available"))
                    {
                        printOut((new StringBuffer("Error Remote server is not available : ")).append(outputLine).toString());
                        putErrorMessageToLogfile((new StringBuffer("Error Remote server is not available : ")).append(outputLine).toString());
                        return;
                    }
                    // An "id" line starts a new disk record, so the record gathered so far is
                    // flushed before the new id is taken. Only a line whose key is "id", after an
                    // optional record number, counts.
                    if (isIdLine(tmpOutLine) && tmpOutLine.indexOf("scsi id") == -1 && tmpOutLine.indexOf("pool id") == -1)
                    {
                        // The id value is the trimmed text that getTokens returns for the line
                        // split on "=".
                        String tmp = getTokens(outputLine, "=").trim();
                        // The first id only opens a record; nothing is stored until the next id
                        // line or the end of the listing.
                        if (diskId == null || diskId.trim().length() == 0)
                            diskId = tmp;
                        else
                        if (!diskType.equalsIgnoreCase("Empty"))
                        {
                            // A disk whose type is not "Empty" gives two entries: "SPA/<id>" and
                            // "SPB/<id>". Each is a new list whose first element is "SPA/<name>"
                            // or "SPB/<name>". Example: id d0 with name n0 gives SPA/d0 → [SPA/n0]
                            // and SPB/d0 → [SPB/n0]. Every counter command later appends its
                            // values to these lists.
                            ArrayList dataList = new ArrayList();
                            dataList.add((new StringBuffer("SPA/")).append(diskName).toString());
                            vnxeDiskHT.put((new StringBuffer("SPA/")).append(diskId).toString(), dataList);
                            dataList = new ArrayList();
                            dataList.add((new StringBuffer("SPB/")).append(diskName).toString());
                            // An id of "-5.0" still gets its SPA entry on this path, but no SPB
                            // entry.
                            if (!diskId.equalsIgnoreCase("-5.0"))
                                vnxeDiskHT.put(new String((new StringBuffer("SPB/")).append(diskId).toString()), dataList);
                            // The new id replaces the old one only after the flush, so the flush
                            // uses the previous record's id, type and name.
                            diskId = tmp;
                        } else
                        {
                            // A record whose type became "Empty" is dropped, and the new id simply
                            // takes over.
                            diskId = tmp;
                        }
                    }
                    // Type and name lines overwrite the current values, so a record that lacks one
                    // of them carries the previous record's value into its flush.
                    if (tmpOutLine.startsWith("type"))
                    {
                        diskType = getTokens(outputLine, "=").trim();
                        // A type of "-5" is mapped to "Empty", which is the value the flush checks
                        // to drop a record.
                        if (diskType.equalsIgnoreCase("-5"))
                            diskType = "Empty";
                    }
                    if (tmpOutLine.startsWith("name"))
                    {
                        diskName = getTokens(outputLine, "=").trim();
                        // A name of "-5" also becomes "Empty", but unlike the type it does not
                        // drop the record; the entry is named "SPA/Empty" or "SPB/Empty".
                        if (diskName.equalsIgnoreCase("-5"))
                            diskName = "Empty";
                    }
                }

                // Flushes the last record, which no later id line would trigger. Here a blank id
                // or a "-5.0" id stores neither entry.
                if (!diskType.equalsIgnoreCase("Empty"))
                {
                    ArrayList dataList = new ArrayList();
                    dataList.add((new StringBuffer("SPA/")).append(diskName).toString());
                    if (diskId != null && diskId.trim().length() > 0 && !diskId.equalsIgnoreCase("-5.0"))
                        vnxeDiskHT.put((new StringBuffer("SPA/")).append(diskId).toString(), dataList);
                    dataList = new ArrayList();
                    dataList.add((new StringBuffer("SPB/")).append(diskName).toString());
                    if (diskId != null && diskId.trim().length() > 0 && !diskId.equalsIgnoreCase("-5.0"))
                        vnxeDiskHT.put(new String((new StringBuffer("SPB/")).append(diskId).toString()), dataList);
                }
            }
            // With no disk entries, one unnamed row of 14 -5 values is reported (unless debugFlg
            // is set), and the call ends before any counter command runs.
            if (vnxeDiskHT == null || vnxeDiskHT.isEmpty() || vnxeDiskHT.size() == 0)
            {
                ArrayList tmpList = new ArrayList();
                for (int i = 0; i < VNXE_DISK_MEASURE_COUNT; i++)
                    tmpList.add(new Double(-5D));

                if (!debugFlg)
                    addNewMeasure(tmpList);
                printOut("Error : vnxeDiskHT value is empty");
                putErrorMessageToLogfile("vnxeDiskHT value is empty");
                return;
            }
            int arrsize = 0;
            String tmpValue = null;
            ArrayList timeArrayList = new ArrayList();
            String startTime = null;
            String endTime = null;
            String tmpValue1 = null;
            // timeConvertion must return exactly two strings, read as the window start and end.
            // Any other result ends the call with nothing reported for this run.
            timeArrayList = timeConvertion();
            if (timeArrayList == null || timeArrayList.isEmpty() || timeArrayList.size() != 2)
            {
                printOut((new StringBuffer("Error in getting time in vnxe ")).append(new ArrayList()).toString());
                putErrorMessageToLogfile((new StringBuffer("Error in getting time in vnxe ")).append(new ArrayList()).toString());
                return;
            }
            startTime = (String)timeArrayList.get(0);
            endTime = (String)timeArrayList.get(1);
            // Example: a start S and an end E give "-from 'S' -to  'E' -interval 5 -summary". This
            // string is appended after every counter command, and the double space after -to is
            // sent as is.
            tmpValue1 = (new StringBuffer("-from '")).append(startTime).append("' -to  '").append(endTime).append("' -interval 5 -summary").toString();
            Hashtable tmpHT = new Hashtable();
            Hashtable diskMeasureHT = new Hashtable();
            ArrayList cmdArr = new ArrayList();
            // The order here sets both the diskMeasureHT key chosen by index j below and the slots
            // where each command's maximum and average land in the entry lists. Index 0 fills
            // slots 1–2, index 1 fills slots 3–4, and so on up to index 6 in slots 13–14. It must
            // stay in step with the j checks and with the order noted before the final unpacking.
            if (vnxeVersion.equalsIgnoreCase("1600"))
            {
                cmdArr.add(VNXE_1600_CMDS.get("diskWriteBytes"));
                cmdArr.add(VNXE_1600_CMDS.get("diskReadBytes"));
                cmdArr.add(VNXE_1600_CMDS.get("diskWrites"));
                cmdArr.add(VNXE_1600_CMDS.get("diskReads"));
                cmdArr.add(VNXE_1600_CMDS.get("diskTotalCalls"));
                cmdArr.add(VNXE_1600_CMDS.get("diskResponseTime"));
                cmdArr.add(VNXE_1600_CMDS.get("diskServiceTime"));
            } else
            if (vnxeVersion.equalsIgnoreCase("3200"))
            {
                cmdArr.add(VNXE_3200_CMDS.get("diskWriteBytes"));
                cmdArr.add(VNXE_3200_CMDS.get("diskReadBytes"));
                cmdArr.add(VNXE_3200_CMDS.get("diskWrites"));
                cmdArr.add(VNXE_3200_CMDS.get("diskReads"));
                cmdArr.add(VNXE_3200_CMDS.get("diskTotalCalls"));
                cmdArr.add(VNXE_3200_CMDS.get("diskResponseTime"));
                cmdArr.add(VNXE_3200_CMDS.get("diskServiceTime"));
            }
            // With an unrecognised version, cmdArr stays empty, no counter runs, and every entry
            // is later padded to all -5 values.
            int cmdArrYSize = cmdArr.size();
            String cmd = null;
            String cmdTmp = null;
            // Each pass runs one counter command. It parses the output into per-interval readings,
            // summary averages and summary maxima, then appends exactly two values to every entry
            // in vnxeDiskHT.
            for (int j = 0; j < cmdArrYSize; j++)
            {
                // The debug trace again swaps cmdPathDebug for cmdPath, while the executed string
                // keeps cmdPath.
                cmd = (new StringBuffer(String.valueOf(cmdPath))).append(" ").append((String)cmdArr.get(j)).append(" ").append(tmpValue1).toString();
                printOut((new StringBuffer(String.valueOf(cmdPathDebug))).append(" ").append((String)cmdArr.get(j)).append(" ").append(tmpValue1).toString(), debug);
                outputArrayList = egu.getExecOutputLines(cmd, tmp_timeout, cmd, "UTF-16");
                // These are the same failure checks as for the listing, but a return here drops
                // everything earlier commands gathered and reports nothing for any disk.
                if (outputArrayList == null || outputArrayList.isEmpty() || outputArrayList.size() < 2)
                {
                    printOut("Error  outarraylist value is null");
                    putErrorMessageToLogfile("Error  outarraylist value is null");
                    return;
                }
                // The result has the same two-list layout as the listing result; the variables are
                // reused, so the listing output is no longer reachable after this point.
                outputLineArr = (ArrayList)outputArrayList.get(0);
                outTmpArrayList = (ArrayList)outputArrayList.get(1);
                if (outTmpArrayList == null || outTmpArrayList.isEmpty() || outTmpArrayList.size() <= 0)
                {
                    if (outputLineArr == null || outputLineArr.isEmpty() || outputLineArr.size() == 0)
                    {
                        printOut((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString(), debug);
                        putErrorMessageToLogfile((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString());
                        printOut("Error in execute commands output null", debug);
                        putErrorMessageToLogfile("Error in execute commands output null");
                        return;
                    }
                } else
                {
                    printOut((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString(), debug);
                    putErrorMessageToLogfile((new StringBuffer("[Error] OutputArrayList error line ")).append(outTmpArrayList).append(" OutputArrayList lines ").append(outputLineArr).toString());
                    printOut("Error in execute commands", debug);
                    putErrorMessageToLogfile("Error in execute commands");
                }
                if (outputLineArr != null && !outputLineArr.isEmpty() && outputLineArr.size() > 0)
                {
                    // spAvgValueHT and spMaxValueHT map an entry key to its summary average or
                    // maximum. tmpSPIDHT maps the same kind of key to all per-interval readings.
                    // diskName1 carries the last disk name seen from one line to the next.
                    Hashtable spAvgValueHT = new Hashtable();
                    Hashtable spMaxValueHT = new Hashtable();
                    boolean summaryFlg = false;
                    boolean avgFlg = false;
                    boolean maxFlg = false;
                    String diskName1 = "";
                    Hashtable tmpSPIDHT = new Hashtable();
                    arrsize = outputLineArr.size();
                    String outputLine = null;
                    // The flags only move forward within one command's output: the interval part
                    // comes first, then the summary, inside which an average part is followed by a
                    // maximum part.
                    for (index = 0; index < arrsize; index++)
                    {
                        outputLine = (String)outputLineArr.get(index);
                        if (outputLine == null || outputLine.trim().length() == 0)
                            continue;
                        outputLine = outputLine.trim();
                        tmpOutLine = outputLine.toLowerCase();
                        printOut((new StringBuffer("OutputLine-------> :")).append(outputLine).toString(), debug);
                        printOut((new StringBuffer("OutputTmpLine-------> :")).append(tmpOutLine).toString(), debug);
                        // Once a line starts with "summary", the flag stays set for the rest of
                        // this command's output. It is set before the check below, so the summary
                        // line itself is never parsed as interval data.
                        if (tmpOutLine.startsWith("summary"))
                            summaryFlg = true;
                        // In the interval part, only lines containing "spa" or "spb" anywhere (any
                        // case) count as data lines.
                        if (!summaryFlg)
                            if (tmpOutLine.indexOf("spa") > -1 || tmpOutLine.indexOf("spb") > -1)
                            {
                                // The first "|" field names the disk unless it is SPA or SPB. That
                                // name is remembered for later lines that start with a processor,
                                // so those lines get the disk name of the line above. A line with
                                // no fields yields "-" as the name.
                                StringTokenizer tokens = new StringTokenizer(outputLine, "|");
                                int tokCount = 0;
                                String tmpKey = null;
                                tokCount = tokens.countTokens();
                                if (tokCount == 0)
                                {
                                    tmpKey = "-";
                                } else
                                {
                                    tmpKey = tokens.nextToken().trim();
                                }
                                if (tmpKey.trim().length() > 0 && tmpKey != null && !tmpKey.equalsIgnoreCase("SPA") && !tmpKey.equalsIgnoreCase("SPB"))
                                    diskName1 = tmpKey;
                                if (tmpOutLine.indexOf("spa") > -1 || tmpOutLine.indexOf("spb") > -1)
                                {
                                    // Only a three-element result from getSPLineKeyValues is used:
                                    // element 0 is the entry key, 1 is a label and 2 is a Double
                                    // value. Any other result skips the line.
                                    ArrayList avgList = getSPLineKeyValues(outputLine);
                                    String outputSPLine = "-";
                                    String outputSPHash = "-";
                                    double outputSPValue = 0.0D;
                                    if (avgList != null && !avgList.isEmpty() && avgList.size() == 3)
                                    {
                                        outputSPHash = (String)avgList.get(0);
                                        outputSPLine = (String)avgList.get(1);
                                        outputSPValue = ((Double)avgList.get(2)).doubleValue();
                                        // Readings are grouped per key as lists of [disk name,
                                        // label, value as text] in output order, so a key that
                                        // appears over N intervals gets N items.
                                        if (tmpSPIDHT.containsKey(outputSPHash))
                                        {
                                            tmpValue = (new StringBuffer("")).append(outputSPValue).toString();
                                            ArrayList tmpSPAvg1 = (ArrayList)tmpSPIDHT.get(outputSPHash);
                                            ArrayList tmpSPAvg2 = new ArrayList();
                                            tmpSPAvg2.add(diskName1);
                                            tmpSPAvg2.add(outputSPLine);
                                            tmpSPAvg2.add(tmpValue);
                                            tmpSPAvg1.add(tmpSPAvg2);
                                            tmpSPIDHT.put(outputSPHash, tmpSPAvg1);
                                        } else
                                        {
                                            // The first reading for a key creates the outer list
                                            // that later readings for that key are appended to.
                                            tmpValue = (new StringBuffer("")).append(outputSPValue).toString();
                                            ArrayList tmpSPAvg1 = new ArrayList();
                                            tmpSPAvg1.add(diskName1);
                                            tmpSPAvg1.add(outputSPLine);
                                            tmpSPAvg1.add(tmpValue);
                                            ArrayList tmpSPAvg2 = new ArrayList();
                                            tmpSPAvg2.add(tmpSPAvg1);
                                            tmpSPIDHT.put(outputSPHash, tmpSPAvg2);
                                        }
                                    }
                                    //end of avgList if loop
                                }
                                //end of tmplineout if loop
                            }
                            //end of spa|spb if loop
                        //end of summaryflg if loop
                        if (summaryFlg)
                        {
                            // After an "average" heading, data lines fill spAvgValueHT. A
                            // "maximum" heading ends that part and starts the maximum part, which
                            // lasts to the end of this output.
                            if (tmpOutLine.startsWith("average"))
                                avgFlg = true;
                            if (tmpOutLine.startsWith("maximum"))
                            {
                                avgFlg = false;
                                maxFlg = true;
                            }
                            if (avgFlg)
                                if (tmpOutLine.indexOf("spa") > -1 || tmpOutLine.indexOf("spb") > -1)
                                {
                                    ArrayList avgList = getSPLineKeyValues(outputLine);
                                    String outputSPLine = "-";
                                    String outputSPHash = "-";
                                    double outputSPValue = 0.0D;
                                    if (avgList != null && !avgList.isEmpty() && avgList.size() == 3)
                                    {
                                        outputSPHash = (String)avgList.get(0);
                                        outputSPLine = (String)avgList.get(1);
                                        outputSPValue = ((Double)avgList.get(2)).doubleValue();
                                        // When a later line yields the same key, it overwrites the
                                        // stored value, so the last average for a key wins.
                                        spAvgValueHT.put(new String(outputSPHash), new Double(outputSPValue));
                                    }
                                }
                            //end of avg loop
                        }
                        //end of summary if loop
                        if (maxFlg && (tmpOutLine.indexOf("spa") > -1 || tmpOutLine.indexOf("spb") > -1))
                        {
                            ArrayList avgList = getSPLineKeyValues(outputLine);
                            String outputSPLine = "-";
                            String outputSPHash = "-";
                            double outputSPValue = 0.0D;
                            if (avgList != null && !avgList.isEmpty() && avgList.size() == 3)
                            {
                                outputSPHash = (String)avgList.get(0);
                                outputSPLine = (String)avgList.get(1);
                                outputSPValue = ((Double)avgList.get(2)).doubleValue();
                                // As with averages, the last maximum parsed for a key replaces any
                                // earlier one.
                                spMaxValueHT.put(new String(outputSPHash), new Double(outputSPValue));
                            }
                        }
                    }

                    //end of outline loop
                    printOut((new StringBuffer("spMaxValueHT ")).append(spMaxValueHT).toString());
                    printOut((new StringBuffer("spAvgValueHT ")).append(spAvgValueHT).toString());
                    Hashtable tmppHT = null;
                    if (tmpSPIDHT != null && !tmpSPIDHT.isEmpty() && tmpSPIDHT.size() > 0)
                    {
                        // getDDHT reshapes the grouped readings into a key → list table whose
                        // strings are later split on fieldSep into three tokens. The result is
                        // stored under the name for index j. A command with no interval lines
                        // stores nothing, so the detail stage skips that measure.
                        tmppHT = getDDHT(tmpSPIDHT);
                        if (j == 0)
                            diskMeasureHT.put("DATAWRITE", tmppHT);
                        if (j == 1)
                            diskMeasureHT.put("DATAREAD", tmppHT);
                        if (j == 2)
                            diskMeasureHT.put("WRITEIOPS", tmppHT);
                        if (j == 3)
                            diskMeasureHT.put("READIOPS", tmppHT);
                        if (j == 4)
                            diskMeasureHT.put("TOTALIOPS", tmppHT);
                        if (j == 5)
                            diskMeasureHT.put("RESPONSETIME", tmppHT);
                        if (j == 6)
                            diskMeasureHT.put("SERVICETIME", tmppHT);
                    }
                    //end of tmpSPIDHT not null if loop
                    if (vnxeDiskHT == null || vnxeDiskHT.isEmpty() || vnxeDiskHT.size() <= 0)
                    {
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < VNXE_DISK_MEASURE_COUNT; i++)
                            list.add(new Double(-5D));

                        if (!debugFlg)
                            addNewMeasure(list);
                        printOut("Error : measureArrayList value is empty");
                        putErrorMessageToLogfile("measureArrayList value is empty");
                        return;
                    }
                    //end of vnxeDisk not null if loop
                    Enumeration enum2 = vnxeDiskHT.keys();
                    // Appends the maximum first, then the average, to every entry, using -5 for a
                    // key missing from the summary. A value is found only when getSPLineKeyValues
                    // produced exactly the "SPA/<id>" or "SPB/<id>" key built from the listing.
                    while (enum2 != null && enum2.hasMoreElements())
                    {
                        String diskMainID = (String)enum2.nextElement();
                        ArrayList diskDataHT = (ArrayList)vnxeDiskHT.get(diskMainID);
                        double spMaxValue = 0.0D;
                        double spAvgValue = 0.0D;
                        if (spMaxValueHT.containsKey(diskMainID))
                        {
                            spMaxValue = ((Double)spMaxValueHT.get(diskMainID)).doubleValue();
                            diskDataHT.add(new Double(spMaxValue));
                        } else
                        {
                            diskDataHT.add(new Double(-5D));
                        }
                        if (spAvgValueHT.containsKey(diskMainID))
                        {
                            spAvgValue = ((Double)spAvgValueHT.get(diskMainID)).doubleValue();
                            diskDataHT.add(new Double(spAvgValue));
                        } else
                        {
                            diskDataHT.add(new Double(-5D));
                        }
                    }
                } else
                {
                    // When there are no output lines but error lines are present, each entry still
                    // gets two -5 values, so later commands keep their slots.
                    Enumeration enum3 = vnxeDiskHT.keys();
                    while (enum3.hasMoreElements())
                    {
                        ArrayList diskDataHT = (ArrayList)vnxeDiskHT.get(enum3.nextElement());
                        diskDataHT.add(new Double(-5D));
                        diskDataHT.add(new Double(-5D));
                    }
                }
                //end of cmdarr not null if loop
            }
            //end of cmdarr loop
            printOut((new StringBuffer("VNXE DISK hashtable before adding measure : ")).append(vnxeDiskHT).toString(), debug);
            if (vnxeDiskHT == null || vnxeDiskHT.isEmpty() || vnxeDiskHT.size() <= 0)
            {
                ArrayList list = new ArrayList();
                for (int i = 0; i < VNXE_DISK_MEASURE_COUNT; i++)
                    list.add(new Double(-5D));

                if (!debugFlg)
                    addNewMeasure(list);
                printOut("Error : Measurelist value is empty.So adding default values");
                putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
                return;
            }
            //end of vnxeDiskhashtable not null if loop
            Enumeration enum2 = vnxeDiskHT.keys();
            // Each entry becomes one reported row and, where interval data exists, one list in
            // each detail table.
            while (enum2 != null && enum2.hasMoreElements())
            {
                String diskMainID = (String)enum2.nextElement();
                // The list built from the listing, now holding the name followed by two values for
                // each command that completed.
                ArrayList measureArrayList = (ArrayList)vnxeDiskHT.get(diskMainID);
                String diskID = null;
                double vnxeDiskMeasure1 = 0.0D;
                double vnxeDiskMeasure2 = 0.0D;
                double vnxeDiskMeasure3 = 0.0D;
                double vnxeDiskMeasure4 = 0.0D;
                double vnxeDiskMeasure5 = 0.0D;
                double vnxeDiskMeasure6 = 0.0D;
                double vnxeDiskMeasure7 = 0.0D;
                double vnxeDiskMeasure8 = 0.0D;
                double vnxeDiskMeasure9 = 0.0D;
                double vnxeDiskMeasure10 = 0.0D;
                double vnxeDiskMeasure11 = 0.0D;
                double vnxeDiskMeasure12 = 0.0D;
                double vnxeDiskMeasure13 = 0.0D;
                double vnxeDiskMeasure14 = 0.0D;
                double vnxeDiskMeasure15 = 0.0D;
                //DataWriteMax,DataWriteAvg,DataReadMax,DataReadAvg,WriteIOPSMax,WriteIOPSAvg,ReadIOPSMax,ReadIOPSAvg,TotalIOPSMax,TotalIOPSAvg,ResponseTimeMax,ResponseTimeAvg,ServiceTimeMax,ServiceTimeAvg
                while (measureArrayList.size() < VNXE_DISK_MEASURE_COUNT + 1)
                    measureArrayList.add(new Double(-5D));
                // Element 0 is the SP-prefixed disk name from the listing, not the id used in the
                // key. It names the reported row and keys the detail tables, and the SPA and SPB
                // entries of one disk stay apart through their prefixes.
                diskID = (String)measureArrayList.get(0);
                // Slot k of the list becomes vnxeDiskMeasure k, so measure numbers match the slot
                // order fixed by cmdArr.
                vnxeDiskMeasure1 = ((Double)measureArrayList.get(1)).doubleValue();
                vnxeDiskMeasure2 = ((Double)measureArrayList.get(2)).doubleValue();
                vnxeDiskMeasure3 = ((Double)measureArrayList.get(3)).doubleValue();
                vnxeDiskMeasure4 = ((Double)measureArrayList.get(4)).doubleValue();
                vnxeDiskMeasure5 = ((Double)measureArrayList.get(5)).doubleValue();
                vnxeDiskMeasure6 = ((Double)measureArrayList.get(6)).doubleValue();
                vnxeDiskMeasure7 = ((Double)measureArrayList.get(7)).doubleValue();
                vnxeDiskMeasure8 = ((Double)measureArrayList.get(8)).doubleValue();
                vnxeDiskMeasure9 = ((Double)measureArrayList.get(9)).doubleValue();
                vnxeDiskMeasure10 = ((Double)measureArrayList.get(10)).doubleValue();
                vnxeDiskMeasure11 = ((Double)measureArrayList.get(11)).doubleValue();
                vnxeDiskMeasure12 = ((Double)measureArrayList.get(12)).doubleValue();
                vnxeDiskMeasure13 = ((Double)measureArrayList.get(13)).doubleValue();
                vnxeDiskMeasure14 = ((Double)measureArrayList.get(14)).doubleValue();
                // Measures 1–4 (data write and data read, maximum and average) are divided by
                // 1024; for example, 5120 becomes 5.0. A -5 value is skipped so the marker
                // survives. IOPS measures 5–10 are never scaled.
                if (vnxeDiskMeasure1 != -5D)
                    vnxeDiskMeasure1 /= 1024D;
                if (vnxeDiskMeasure2 != -5D)
                    vnxeDiskMeasure2 /= 1024D;
                if (vnxeDiskMeasure3 != -5D)
                    vnxeDiskMeasure3 /= 1024D;
                if (vnxeDiskMeasure4 != -5D)
                    vnxeDiskMeasure4 /= 1024D;
                // Response time and service time measures 11–14 are divided by 1000; for example,
                // 2500 becomes 2.5. A -5 value is again left as is.
                if (vnxeDiskMeasure11 != -5D)
                    vnxeDiskMeasure11 /= 1000D;
                if (vnxeDiskMeasure13 != -5D)
                    vnxeDiskMeasure13 /= 1000D;
                if (vnxeDiskMeasure12 != -5D)
                    vnxeDiskMeasure12 /= 1000D;
                if (vnxeDiskMeasure14 != -5D)
                    vnxeDiskMeasure14 /= 1000D;
                // removeExpAndRound is applied to every value, the -5 markers included.
                vnxeDiskMeasure1 = removeExpAndRound(vnxeDiskMeasure1);
                vnxeDiskMeasure2 = removeExpAndRound(vnxeDiskMeasure2);
                vnxeDiskMeasure3 = removeExpAndRound(vnxeDiskMeasure3);
                vnxeDiskMeasure4 = removeExpAndRound(vnxeDiskMeasure4);
                vnxeDiskMeasure5 = removeExpAndRound(vnxeDiskMeasure5);
                vnxeDiskMeasure6 = removeExpAndRound(vnxeDiskMeasure6);
                vnxeDiskMeasure7 = removeExpAndRound(vnxeDiskMeasure7);
                vnxeDiskMeasure8 = removeExpAndRound(vnxeDiskMeasure8);
                vnxeDiskMeasure9 = removeExpAndRound(vnxeDiskMeasure9);
                vnxeDiskMeasure10 = removeExpAndRound(vnxeDiskMeasure10);
                vnxeDiskMeasure11 = removeExpAndRound(vnxeDiskMeasure11);
                vnxeDiskMeasure12 = removeExpAndRound(vnxeDiskMeasure12);
                vnxeDiskMeasure13 = removeExpAndRound(vnxeDiskMeasure13);
                vnxeDiskMeasure14 = removeExpAndRound(vnxeDiskMeasure14);
                // Detail rows for an entry are built only when this command's grouped table exists
                // and holds the entry's key. Otherwise the detail table gets nothing new for this
                // disk and keeps any rows stored by an earlier run.
                if (diskMeasureHT.containsKey("DATAWRITE"))
                {
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("DATAWRITE");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        // Each item comes from the getDDHT table. Only an item that splits into
                        // exactly three fieldSep tokens supplies the name, label and value;
                        // otherwise all three stay "-".
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            // A "-" or any other value that cannot be parsed becomes -5, and its
                            // stack trace is printed. The loop then moves on to the next item.
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            // Divided by 1024 like measures 1–4, then rounded.
                            counterValue1 = counterValue1 / 1024D;
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            // The row has nine fields: disk name, label, then the seven value
                            // columns with this value in the fifth (data write) and "-" everywhere
                            // else.
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(tmpValue).append(fieldSep).append("-").append(fieldSep).append("-").toString());
                        }
                        //end of datalist for loop
                        vnxeDataWriteDDHT.put(diskID, dd);
                    }
                    //end of containskey(spID) in tmpHT
                }
                //end of datawrite conatins key if loop
                if (diskMeasureHT.containsKey("DATAREAD"))
                {
                    // Data read detail follows the same steps as data write: parse, divide by
                    // 1024, round, and place the value in the fourth value column.
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("DATAREAD");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            counterValue1 = counterValue1 / 1024D;
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(tmpValue).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString());
                        }
                        //end of datalist for loop
                        vnxeDataReadDDHT.put(diskID, dd);
                    }
                    //end of id in read if loop
                }
                //end of readdd if loop
                if (diskMeasureHT.containsKey("READIOPS"))
                {
                    // Read IOPS detail: the same parse and fallback, but the value is placed in
                    // the first value column.
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("READIOPS");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            // IOPS values are not divided; the parsed value is only rounded.
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append(tmpValue).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString());
                        }
                        //end of datalist for loop
                        vnxeReadIOPSDDHT.put(diskID, dd);
                    }
                    //end of readIOPS if loop
                }
                //end of readiops if loop
                if (diskMeasureHT.containsKey("WRITEIOPS"))
                {
                    // Write IOPS detail: unscaled, with the value in the second value column.
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("WRITEIOPS");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append("-").append(fieldSep).append(tmpValue).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString());
                        }
                        //end of dataList for loop
                        vnxeWriteIOPSDDHT.put(diskID, dd);
                    }
                    //end of id in write iops if loop
                }
                //end of writeiops if loop
                if (diskMeasureHT.containsKey("TOTALIOPS"))
                {
                    // Total IOPS detail: unscaled, with the value in the third value column.
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("TOTALIOPS");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(tmpValue).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString());
                        }
                        //end of datalist for loop
                        vnxeTotalIOPSDDHT.put(diskID, dd);
                    }
                    //end of containskey(spID in tmpHT)
                }
                //end of totaliops if loop
                if (diskMeasureHT.containsKey("RESPONSETIME"))
                {
                    // Response time detail: divided by 1000 like measures 11–12, with the value in
                    // the seventh and last value column.
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("RESPONSETIME");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            counterValue1 = counterValue1 / 1000D;
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(tmpValue).toString());
                        }
                        //end of datalist for loop
                        vnxeResponseTimeDDHT.put(diskID, dd);
                    }
                    //end of id in TMP if loop
                }
                //end of response time
                if (diskMeasureHT.containsKey("SERVICETIME"))
                {
                    // Service time detail: divided by 1000 like measures 13–14, with the value in
                    // the sixth value column.
                    Hashtable tmpHT1 = (Hashtable)diskMeasureHT.get("SERVICETIME");
                    if (tmpHT1.containsKey(diskMainID))
                    {
                        ArrayList dataList = (ArrayList)tmpHT1.get(diskMainID);
                        String eachString = null;
                        double counterValue1 = 0.0D;
                        ArrayList dd = new ArrayList();
                        for (int i = 0; i < dataList.size(); i++)
                        {
                            eachString = (String)dataList.get(i);
                            StringTokenizer st1 = new StringTokenizer(eachString, fieldSep);
                            String counterDiskName = "-";
                            String counterName = "-";
                            String counterValue = "-";
                            if (st1.countTokens() == 3)
                            {
                                counterDiskName = st1.nextToken();
                                counterName = st1.nextToken();
                                counterValue = st1.nextToken().trim();
                            }
                            try
                            {
                                counterValue1 = Double.parseDouble(counterValue);
                            }
                            catch (Exception ne)
                            {
                                counterValue1 = -5D;
                                ne.printStackTrace();
                            }
                            counterValue1 = counterValue1 / 1000D;
                            counterValue1 = removeExpAndRound(counterValue1);
                            tmpValue = (new StringBuffer("")).append(counterValue1).toString();
                            dd.add((new StringBuffer(String.valueOf(counterDiskName))).append(fieldSep).append(counterName).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(tmpValue).append(fieldSep).append("-").toString());
                        }

                        // Stored under the entry's disk name, replacing any rows left under that
                        // name by an earlier run.
                        vnxeServiceTimeDDHT.put(diskID, dd);
                    }
                    //end of id in tmp conatins
                }
                //end of servicetime if loop
                String diskNameRetVal = diskID;
                // The reported row holds the 14 converted values in slot order, matching the
                // measure order noted before the unpacking.
                ArrayList dataList = new ArrayList();
                dataList.add(new Double(vnxeDiskMeasure1));
                dataList.add(new Double(vnxeDiskMeasure2));
                dataList.add(new Double(vnxeDiskMeasure3));
                dataList.add(new Double(vnxeDiskMeasure4));
                dataList.add(new Double(vnxeDiskMeasure5));
                dataList.add(new Double(vnxeDiskMeasure6));
                dataList.add(new Double(vnxeDiskMeasure7));
                dataList.add(new Double(vnxeDiskMeasure8));
                dataList.add(new Double(vnxeDiskMeasure9));
                dataList.add(new Double(vnxeDiskMeasure10));
                dataList.add(new Double(vnxeDiskMeasure11));
                dataList.add(new Double(vnxeDiskMeasure12));
                dataList.add(new Double(vnxeDiskMeasure13));
                dataList.add(new Double(vnxeDiskMeasure14));
                printOut((new StringBuffer(" info   : ")).append(diskNameRetVal).append(" measureArrayList   : ").append(dataList).toString(), debug);
                printOut((new StringBuffer(" DataReadDD : ")).append(diskNameRetVal).append(" ddMeasureArrayList : ").append(vnxeDataReadDDHT).toString(), debug);
                printOut((new StringBuffer(" DataWriteDD : ")).append(diskNameRetVal).append(" ddMeasureArrayList : ").append(vnxeDataWriteDDHT).toString(), debug);
                printOut((new StringBuffer(" ReadIOPS : ")).append(diskNameRetVal).append(" ddMeasureArrayList : ").append(vnxeReadIOPSDDHT).toString(), debug);
                printOut((new StringBuffer(" WriteIOPS : ")).append(diskNameRetVal).append(" ddMeasureArrayList : ").append(vnxeWriteIOPSDDHT).toString(), debug);
                printOut((new StringBuffer(" TotalIOPS : ")).append(diskNameRetVal).append(" ddMeasureArrayList : ").append(vnxeTotalIOPSDDHT).toString(), debug);
                // The row is reported under the SP-prefixed disk name. With debugFlg set it is
                // built and traced but never passed on.
                if (!debugFlg)
                    addNewMeasure(diskNameRetVal, dataList);
            }//end of hashtable non null

        }
        catch (Exception e)
        {
            // Any exception ends the call here with a log line and a stack trace. Rows already
            // passed to addNewMeasure for earlier entries remain reported, and detail tables keep
            // whatever was put into them.
            printOut("Error in adding measure");
            putErrorMessageToLogfile("Error in adding measure");
            e.printStackTrace();
        }
    }

    /**
     * Standalone run: builds the test from the command-line arguments and performs one reporting
     * collection with an empty parameter table.
     */
    public static void main(String args[])
    {
        VNXeDiskTest iStoreV = new VNXeDiskTest(args);
        Hashtable prevDataHT = new Hashtable();
        iStoreV.computeMeasures(prevDataHT);
    }

}
