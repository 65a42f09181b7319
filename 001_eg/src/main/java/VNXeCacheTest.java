/*
 * Collects cache measures for each storage processor of a VNXe array by running command-line
 * queries through egu.getExecOutputLines and parsing their text output. collectMeasures first
 * reads the processor ids and gives each one a list that starts with the id. For the 1600 and 3200
 * versions it then appends one value per processor for each of six cache commands. It also appends
 * a maximum and an average for each of five performance commands, run over a time window from
 * timeConvertion. A final pass reads those positions back, derives free and dirty percentages,
 * fills the five public drill-down tables with per-interval rows and hands a 17-value list per
 * processor to addNewMeasure, with -5.0 standing in for any missing reading so positions stay
 * aligned.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on inherited VNXeBase state: vnxeVersion selects the command table, cmdPath prefixes each
 * command, tmp_timeout bounds each run, fieldSep joins drill-down fields and debug turns on
 * tracing output.
 */
public class VNXeCacheTest extends VNXeBase {
  /**
   * Matches the literal 17 passed to setMeasureCount and used for every default list of -5.0
   * values.
   */
  private static final int VNXE_CACHE_MEASURE_COUNT = 17;
  /**
   * Read-hit drill-down rows keyed by processor name; the value sits in the third of seven
   * fieldSep-separated fields.
   */
  public Hashtable vnxECacheReadHitDDHT = new Hashtable();
  /**
   * Read-miss drill-down rows keyed by processor name; the value sits in the fourth of seven
   * fields.
   */
  public Hashtable vnxECacheReadMissDDHT = new Hashtable();
  /**
   * Write-hit drill-down rows keyed by processor name; the value sits in the fifth of seven
   * fields.
   */
  public Hashtable vnxECacheWriteHitDDHT = new Hashtable();
  /**
   * Write-miss drill-down rows keyed by processor name; the value sits in the sixth of seven
   * fields.
   */
  public Hashtable vnxECacheWriteMissDDHT = new Hashtable();
  /**
   * Dirty-size drill-down rows keyed by processor name; the value sits in the seventh of seven
   * fields.
   */
  public Hashtable vnxECacheDirtyDDHT = new Hashtable();

  public VNXeCacheTest(String[] args) {
    super(args);
    // Each processor reports 17 values: five cache readings, five maxima, five averages and two
    // percentages.
    setMeasureCount(17);
  }

  /**
   * Swaps in empty drill-down tables so rows from an earlier collection don't carry over, since
   * collectMeasures only puts into them and never clears them.
   */
  public void freeTest() {
    vnxECacheReadHitDDHT = new Hashtable();
    vnxECacheReadMissDDHT = new Hashtable();
    vnxECacheWriteHitDDHT = new Hashtable();
    vnxECacheWriteMissDDHT = new Hashtable();
    vnxECacheDirtyDDHT = new Hashtable();
  }

  /**
   * Appends count values of -5.0 to every processor's measure list, so list indexes stay aligned.
   */
  private void addMissingValues(Hashtable vnxeCacheHT, int count) {
    Enumeration spEnum = vnxeCacheHT.keys();
    while (spEnum.hasMoreElements()) {
      ArrayList spMeasureList = (ArrayList)vnxeCacheHT.get(spEnum.nextElement());
      // With two processors and a count of 2, each list grows by two entries, the same growth as a
      // successful maximum-and-average append.
      for (int i = 0; i < count; i++) spMeasureList.add(new Double(-5.0D));
    }
  }

  public void computeMeasures(Hashtable hashtable) {
    // Normal entry point: debugMode is false, so results are passed to addNewMeasure.
    debugComputeMeasures(hashtable, false);
  }

  public void debugComputeMeasures(Hashtable hashtable, boolean debugMode) {
    // Collects against spaIP; with debugMode true every command still runs and traces, but
    // addNewMeasure is skipped.
    collectMeasures(hashtable, spaIP, debugMode);
  }

  /**
   * Expects vnxeVersion, cmdPath, tmp_timeout and egu to be set before the call. Any exception
   * thrown inside is caught at the end and logged, and measures already added stay added.
   */
  public void collectMeasures(Hashtable hashtable, String ipAddress, boolean debugMode) {
    try {
      String spCmd = null;
      // Maps each uppercase processor id to its measure list; index 0 of each list holds the id
      // itself, so measure positions start at 1.
      Hashtable vnxeCacheHT = new Hashtable();
      // Only versions 1600 and 3200, compared without case, choose an SP command; any other
      // version leaves spCmd null.
      if (vnxeVersion.equalsIgnoreCase("1600")) spCmd = (String)VNXE_1600_CMDS.get("SP");
      else if (vnxeVersion.equalsIgnoreCase("3200")) spCmd = (String)VNXE_3200_CMDS.get("SP");
      // The command line is cmdPath, a space and the subcommand; the debug trace prints
      // cmdPathDebug in place of cmdPath.
      String spCommand = new StringBuffer().append(cmdPath).append(" ").append(spCmd).toString();
      if (debug) {
        printOut(new StringBuffer().append(cmdPathDebug).append(" ").append(spCmd).toString());
      }
      // The result is used as a pair: element 0 holds standard output lines and element 1 holds
      // error lines, both decoded as UTF-16. Fewer than two elements ends the collection with no
      // measure added.
      ArrayList execResult = egu.getExecOutputLines(spCommand, tmp_timeout, spCommand, "UTF-16");
      if ((execResult == null) || (execResult.isEmpty()) || (execResult.size() < 2)) {
        printOut("Error  outarraylist value is null");
        putErrorMessageToLogfile("Error  outarraylist value is null");
        return;
      }

      ArrayList outputLines = (ArrayList)execResult.get(0);
      ArrayList errorLines = (ArrayList)execResult.get(1);
      // Error lines are logged but do not stop the method; any output lines that came with them
      // are still parsed below.
      if ((errorLines != null) && (!errorLines.isEmpty()) && (errorLines.size() > 0)) {
        printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errorLines)
          .append(" OutputArrayList lines ").append(outputLines).toString(), debug);
        putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ")
          .append(errorLines).append(" OutputArrayList lines ").append(outputLines).toString());

        printOut("Error in execute commands", debug);
        putErrorMessageToLogfile("Error in execute commands");
      } else if ((outputLines == null) || (outputLines.isEmpty()) || (outputLines.size() == 0)) {
        printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(errorLines)
          .append(" OutputArrayList lines ").append(outputLines).toString(), debug);
        putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ")
          .append(errorLines).append(" OutputArrayList lines ").append(outputLines).toString());

        printOut("Error in execute commands output null", debug);
        putErrorMessageToLogfile("Error in execute commands output null");

        return;
      }

      // Collect the storage processor ids, each one keyed to its own measure list
      if ((outputLines != null) && (!outputLines.isEmpty()) && (outputLines.size() > 0)) {
        // Holds the most recently seen id; it is stored only when the next id line arrives or
        // after the loop, so each id line closes the previous record.
        String spId = null;
        int lineCount = outputLines.size();
        for (int n = 0; n < lineCount; n++)
        {
          String outputLine = (String)outputLines.get(n);
          // Blank lines are skipped before any check, so they never close a record or match an
          // error message.
          if ((outputLine == null) || (outputLine.trim().length() == 0))
          {
            continue;
          }

          String trimmedLine = outputLine.trim();
          // Matching uses the lowercased copy, while values are taken from the trimmed original so
          // the id keeps its case until it is uppercased as a key.
          String lowerLine = trimmedLine.toLowerCase();
          printOut(new StringBuffer().append("OutputLine-------> :").append(trimmedLine).toString(), 
            debug);
          printOut(new StringBuffer().append("OutputTmpLine-------> :").append(lowerLine).toString(), 
            debug);
          // Only a line whose key is "id", after an optional record number, matches; its value
          // after "=" becomes the current id.
          if (isIdLine(lowerLine))
          {
            String tokenValue = getTokens(trimmedLine, "=");
            // Example with ids SPA then SPB: at SPB's line the held SPA is put under key SPA with
            // list [SPA], and SPB is put after the loop. A blank id or -5 is never stored, and a
            // repeated id replaces its earlier list.
            if ((spId != null) && (spId.trim().length() != 0)) {
              ArrayList idList = new ArrayList();
              idList.add(spId);
              if ((spId != null) && (spId.trim().length() > 0) && (!spId.equalsIgnoreCase("-5"))) {
                vnxeCacheHT.put(spId.toUpperCase(), 
                  idList);
              }
              spId = tokenValue;
            } else {
              spId = tokenValue;
            }
          }
          // These four server messages are matched at the start of the lowercased line; any of
          // them ends the whole collection at once, logging the line, with the ids gathered so far
          // discarded and no measure added.
          String connectError = "the system was unable to connect to the storage server";
          String accessError = "you do not have access to perform the requested operation";
          String internalError = "internal error on server side";
          String remoteError = "remote server is not available";
          if (lowerLine.startsWith(connectError)) {
            printOut(trimmedLine);
            putErrorMessageToLogfile(trimmedLine);
            return;
          }

          if (lowerLine.startsWith(accessError)) {
            String accessMessage = new StringBuffer().append("Error in Connection either user/pass incorrect : ")
              .append(trimmedLine).toString();
            printOut(accessMessage);
            putErrorMessageToLogfile(accessMessage);
            return;
          }

          if (lowerLine.startsWith(internalError)) {
            String internalMessage = new StringBuffer().append("Error Internal error on server side : ").append(trimmedLine).toString();
            printOut(internalMessage);
            putErrorMessageToLogfile(internalMessage);
            return;
          }
          if (lowerLine.startsWith(remoteError)) {
            String remoteMessage = new StringBuffer().append("Error Remote server is not available : ").append(trimmedLine).toString();
            printOut(remoteMessage);
            putErrorMessageToLogfile(remoteMessage);
            return;
          }
        }
        // Stores the last id, which no later id line could close.
        ArrayList lastIdList = new ArrayList();
        lastIdList.add(spId);
        if ((spId != null) && (spId.trim().length() > 0) && (!spId.equalsIgnoreCase("-5"))) {
          vnxeCacheHT.put(spId.toUpperCase(), lastIdList);
        }
      }

      printOut(new StringBuffer().append("vnxeCacheHT ").append(vnxeCacheHT).toString());
      // When no id was found, one list of 17 -5.0 values is reported with no processor name,
      // unless in debug mode.
      if ((vnxeCacheHT == null) || (vnxeCacheHT.isEmpty()) || (vnxeCacheHT.size() == 0)) {
        ArrayList defaultList = new ArrayList();
        for (int i = 0; i < 17; i++)
          defaultList.add(new Double(-5.0D));
        if (!debugMode) addNewMeasure(defaultList);
        printOut("Error : vnxeCacheHT value is empty");
        putErrorMessageToLogfile("vnxeCacheHT value is empty");
        return;
      }

      // Six cache readings in the order that fixes list positions 1 to 6: clean, dirty,
      // flushed-blocks rate, flushes rate, free pages and max pages. For any other version the
      // list stays empty and no cache values are appended.
      ArrayList cacheCmdList = new ArrayList();
      if (vnxeVersion.equalsIgnoreCase("1600")) {
        cacheCmdList.add(VNXE_1600_CMDS.get("cacheCleanPages"));
        cacheCmdList.add(VNXE_1600_CMDS.get("cacheDirtyPages"));
        cacheCmdList.add(VNXE_1600_CMDS.get("cacheFlushedBlocksRate"));
        cacheCmdList.add(VNXE_1600_CMDS.get("cacheFlushesRate"));
        cacheCmdList.add(VNXE_1600_CMDS.get("cacheFreePages"));
        cacheCmdList.add(VNXE_1600_CMDS.get("cacheMaxPages"));
      } else if (vnxeVersion.equalsIgnoreCase("3200")) {
        cacheCmdList.add(VNXE_3200_CMDS.get("cacheCleanPages"));
        cacheCmdList.add(VNXE_3200_CMDS.get("cacheDirtyPages"));
        cacheCmdList.add(VNXE_3200_CMDS.get("cacheFlushedBlocksRate"));
        cacheCmdList.add(VNXE_3200_CMDS.get("cacheFlushesRate"));
        cacheCmdList.add(VNXE_3200_CMDS.get("cacheFreePages"));
        cacheCmdList.add(VNXE_3200_CMDS.get("cacheMaxPages"));
      }
      for (int i = 0; i < cacheCmdList.size(); i++) {
        if (debug) {
          printOut(new StringBuffer().append(cmdPathDebug).append(" ").append(cacheCmdList.get(i))
            .toString());
        }
        String cacheCommand = new StringBuffer().append(cmdPath).append(" ").append((String)cacheCmdList.get(i))
          .toString();
        // A missing result pair here ends the collection, unlike the performance loop below, which
        // pads and continues.
        ArrayList cacheResult = egu.getExecOutputLines(cacheCommand, tmp_timeout, cacheCommand, "UTF-16");
        if ((cacheResult == null) || (cacheResult.isEmpty()) || (cacheResult.size() < 2)) {
          if (debug) {
            printOut("Error:  Measures not available");
          }
          putErrorMessageToLogfile("Measures not available");
          return;
        }

        ArrayList cacheOutputLines = (ArrayList)cacheResult.get(0);
        ArrayList cacheErrorLines = (ArrayList)cacheResult.get(1);
        // With error lines and no output, one -5.0 per processor keeps positions aligned; with
        // error lines and some output, the output is still parsed below and supplies the value.
        if ((cacheErrorLines != null) && (!cacheErrorLines.isEmpty()) && (cacheErrorLines.size() > 0)) {
          printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(cacheErrorLines)
            .append(" OutputArrayList lines ").append(cacheOutputLines).toString(), debug);
          putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ")
            .append(cacheErrorLines).append(" OutputArrayList lines ").append(cacheOutputLines).toString());

          printOut("Error in execute commands", debug);
          putErrorMessageToLogfile("Error in execute commands");
          if ((cacheOutputLines == null) || (cacheOutputLines.isEmpty())) addMissingValues(vnxeCacheHT, 1);
        } else if ((cacheOutputLines == null) || (cacheOutputLines.isEmpty()) || (cacheOutputLines.size() == 0)) {
          printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(cacheErrorLines)
            .append(" OutputArrayList lines ").append(cacheOutputLines).toString(), debug);
          putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ")
            .append(cacheErrorLines).append(" OutputArrayList lines ").append(cacheOutputLines).toString());

          printOut("Error in execute commands output null", debug);
          putErrorMessageToLogfile("Error in execute commands output null");

          return;
        }

        if ((cacheOutputLines != null) && (!cacheOutputLines.isEmpty()) && (cacheOutputLines.size() > 0)) {
          // Latest value per processor from this one command, keyed SPA or SPB so the keys match
          // the uppercased ids.
          Hashtable spValueHT = new Hashtable();
          int lineCount = cacheOutputLines.size();
          for (int n = 0; n < lineCount; n++)
          {
            String outputLine = (String)cacheOutputLines.get(n);
            if ((outputLine == null) || (outputLine.trim().length() == 0))
            {
              continue;
            }

            String trimmedLine = outputLine.trim();
            String lowerLine = trimmedLine.toLowerCase();
            printOut(new StringBuffer().append("OutputLine-------> :").append(trimmedLine).toString(), 
              debug);
            printOut(new StringBuffer().append("OutputTmpLine-------> :").append(lowerLine).toString(), 
              debug);
            double spValue;
            String spToken;
            // Matching is by substring anywhere in the lowercased line. The value is parsed from
            // the text starting at the processor name, with | as separator, and a later matching
            // line overwrites an earlier one.
            if (lowerLine.indexOf("spa") > -1) {
              spToken = lowerLine.substring(lowerLine.indexOf("spa"));
              spValue = getTokensDouble(spToken, "|");
              spValue = removeExpAndRound(spValue);
              spValueHT.put(new String("SPA"), new Double(spValue));
            }
            // Checked separately from spa, so a line naming both processors sets both entries.
            if (lowerLine.indexOf("spb") > -1) {
              spToken = lowerLine.substring(lowerLine.indexOf("spb"));
              spValue = getTokensDouble(spToken, "|");
              spValue = removeExpAndRound(spValue);
              spValueHT.put(new String("SPB"), new Double(spValue));
            }

          }

          if ((vnxeCacheHT == null) || (vnxeCacheHT.isEmpty()) || (vnxeCacheHT.size() <= 0)) {
            ArrayList defaultList = new ArrayList();
            for (int n = 0; n < 17; n++)
              defaultList.add(new Double(-5.0D));
            if (!debugMode) addNewMeasure(defaultList);
            printOut("Error : measureArrayList value is empty");
            putErrorMessageToLogfile("measureArrayList value is empty");
            return;
          }
          // Appends exactly one value to every processor list: the reading, or -5.0 when this
          // command gave nothing for that processor. For example, ids SPA and SPB with only spa in
          // the output give SPA its value and SPB -5.0.
          Enumeration spEnum = vnxeCacheHT.keys();
          while ((spEnum != null) && (spEnum.hasMoreElements())) {
            String spKey = (String)spEnum.nextElement();
            ArrayList spMeasureList = (ArrayList)vnxeCacheHT.get(spKey);
            if (spValueHT.containsKey(spKey)) {
              double spValue = (Double)spValueHT.get(spKey);
              spMeasureList.add(new Double(spValue));
            } else {
              spMeasureList.add(new Double(-5.0D));
            }

          }

        }

      }

      ArrayList timeList = new ArrayList();
      String fromTime = null;
      String toTime = null;
      // timeConvertion must return exactly two strings, the window start and end; anything else
      // ends the collection after cache values were gathered but before any measure is added.
      timeList = timeConvertion();
      if ((timeList != null) && (!timeList.isEmpty()) && (timeList.size() == 2)) {
        fromTime = (String)timeList.get(0);
        toTime = (String)timeList.get(1);
      } else {
        ArrayList emptyList = new ArrayList();
        printOut(new StringBuffer().append("Error in getting time in vnxe ").append(emptyList).toString());
        putErrorMessageToLogfile(new StringBuffer().append("Error in getting time in vnxe ").append(emptyList).toString());
        return;
      }
      // With start A and end B this gives -from 'A' -to  'B' -interval 5 -summary, appended after
      // each performance subcommand.
      String timeArgs = new StringBuffer().append("-from '").append(fromTime).append("' -to  '").append(toTime).append("' -interval 5 -summary").toString();
      // Maps a drill-down type name to the per-processor table that getDDHT built for that
      // command.
      Hashtable vnxeCacheDDListHT = new Hashtable();
      // Order matters: each command's index picks its drill-down name below, and its maximum and
      // average land at list positions 7-8, 9-10, 11-12, 13-14 and 15-16 in this order.
      ArrayList perfCmdList = new ArrayList();
      if (vnxeVersion.equalsIgnoreCase("1600")) {
        perfCmdList.add(VNXE_1600_CMDS.get("cacheReadHits"));
        perfCmdList.add(VNXE_1600_CMDS.get("cacheReadMisses"));
        perfCmdList.add(VNXE_1600_CMDS.get("cacheWriteHits"));
        perfCmdList.add(VNXE_1600_CMDS.get("cacheWriteMisses"));
        perfCmdList.add(VNXE_1600_CMDS.get("cacheDirtyBytes"));
      } else if (vnxeVersion.equalsIgnoreCase("3200")) {
        perfCmdList.add(VNXE_3200_CMDS.get("cacheReadHits"));
        perfCmdList.add(VNXE_3200_CMDS.get("cacheReadMisses"));
        perfCmdList.add(VNXE_3200_CMDS.get("cacheWriteHits"));
        perfCmdList.add(VNXE_3200_CMDS.get("cacheWriteMisses"));
        perfCmdList.add(VNXE_3200_CMDS.get("cacheDirtyBytes"));
      }
      for (int cmdIndex = 0; cmdIndex < perfCmdList.size(); cmdIndex++) {
        String perfCommand = new StringBuffer().append(cmdPath).append(" ").append((String)perfCmdList.get(cmdIndex)).append(" ").append(timeArgs).toString();
        if (debug) {
          printOut(new StringBuffer().append(cmdPathDebug).append(" ").append(perfCmdList.get(cmdIndex)).append(" ").append(timeArgs).toString());
        }
        ArrayList perfResult = egu.getExecOutputLines(perfCommand, tmp_timeout, perfCommand, "UTF-16");
        // A performance command that returns nothing, or only error lines, gets -5.0 for its max
        // and average pair.
        if ((perfResult == null) || (perfResult.isEmpty()) || (perfResult.size() < 2))
        {
          // Uses continue, not return, so the remaining performance commands still run.
          addMissingValues(vnxeCacheHT, 2);
          continue;
        }

        ArrayList perfOutputLines = (ArrayList)perfResult.get(0);
        ArrayList perfErrorLines = (ArrayList)perfResult.get(1);
        if ((perfErrorLines != null) && (!perfErrorLines.isEmpty()) && (perfErrorLines.size() > 0)) {
          printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(perfErrorLines)
            .append(" OutputArrayList lines ").append(perfOutputLines).toString(), debug);
          putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ")
            .append(perfErrorLines).append(" OutputArrayList lines ").append(perfOutputLines).toString());

          printOut("Error in execute commands", debug);
          putErrorMessageToLogfile("Error in execute commands");
          // Same padding rule as the cache loop, but two values per processor to stand for the
          // missing maximum and average.
          if ((perfOutputLines == null) || (perfOutputLines.isEmpty())) addMissingValues(vnxeCacheHT, 2);
        } else if ((perfOutputLines == null) || (perfOutputLines.isEmpty()) || (perfOutputLines.size() == 0)) {
          printOut(new StringBuffer().append("[Error] OutputArrayList error line ").append(perfErrorLines)
            .append(" OutputArrayList lines ").append(perfOutputLines).toString(), debug);
          putErrorMessageToLogfile(new StringBuffer().append("[Error] OutputArrayList error line ")
            .append(perfErrorLines).append(" OutputArrayList lines ").append(perfOutputLines).toString());

          printOut("Error in execute commands output null", debug);
          putErrorMessageToLogfile("Error in execute commands output null");

          return;
        }

        if ((perfOutputLines != null) && (!perfOutputLines.isEmpty()) && (perfOutputLines.size() > 0)) {
          Hashtable spMaxValueHT = new Hashtable();
          Hashtable spAvgValueHT = new Hashtable();
          Hashtable spDetailHT = new Hashtable();

          // Parser state: summaryFound turns on at the first line starting with summary and stays
          // on. averageSection and maximumSection then choose which table a processor line feeds,
          // and timeStamp carries the last interval label forward.
          int summaryFound = 0;
          int averageSection = 0;
          int maximumSection = 0;
          String timeStamp = "-";
          int lineCount = perfOutputLines.size();
          for (int n = 0; n < lineCount; n++)
          {
            String outputLine = (String)perfOutputLines.get(n);
            if ((outputLine == null) || (outputLine.trim().length() == 0))
            {
              continue;
            }

            String trimmedLine = outputLine.trim();
            String lowerLine = trimmedLine.toLowerCase();
            printOut(new StringBuffer().append("OutputLine-------> :").append(trimmedLine).toString(), 
              debug);
            printOut(new StringBuffer().append("OutputTmpLine-------> :").append(lowerLine).toString(), 
              debug);
            if (lowerLine.startsWith("summary"))
            {
              summaryFound = 1;
            }

            // Interval lines before the summary feed the drill-down tables
            if (summaryFound == 0) {
              if ((lowerLine.indexOf("spa") > -1) || (lowerLine.indexOf("spb") > -1)) {
                // The first |-separated field is taken as the interval label unless it is a
                // processor name. For example, a row "10:05 | spa | 12" sets the label 10:05, and
                // a following row "spb | 9" reuses 10:05.
                StringTokenizer lineTokenizer = new StringTokenizer(lowerLine, "|");
                String firstToken;
                if (lineTokenizer.countTokens() == 0)
                  firstToken = "-";
                else {
                  firstToken = lineTokenizer.nextToken().trim();
                }
                if ((firstToken.trim().length() > 0) && (firstToken != null) && (!firstToken.equalsIgnoreCase("spa")) && (!firstToken.equalsIgnoreCase("spb")))
                {
                  timeStamp = firstToken;
                }
                if ((lowerLine.indexOf("spa") > -1) || (lowerLine.indexOf("spb") > -1)) {
                  // getSPLineValues must return a two-item list, name then number; any other shape
                  // skips the line.
                  ArrayList spLineValues = getSPLineValues(lowerLine);
                  String spName = "-";
                  double spValue = 0.0D;
                  if ((spLineValues != null) && (!spLineValues.isEmpty()) && (spLineValues.size() == 2)) {
                    spName = (String)spLineValues.get(0);

                    spValue = ((Double)spLineValues.get(1)).doubleValue();

                    // Each processor gets an ordered list of [label, name, value text] rows, one
                    // per interval line, and its first row creates the list. The value text is
                    // Java's default double form, such as 12.0.
                    if (spDetailHT.containsKey(spName)) {
                      String valueText = new StringBuffer().append("").append(spValue).toString();
                      ArrayList detailList = (ArrayList)spDetailHT.get(spName);

                      ArrayList detailEntry = new ArrayList();
                      detailEntry.add(timeStamp);
                      detailEntry.add(spName);
                      detailEntry.add(valueText);

                      detailList.add(detailEntry);
                      spDetailHT.put(spName, detailList);
                    } else {
                      String valueText = new StringBuffer().append("").append(spValue).toString();

                      ArrayList detailEntry = new ArrayList();
                      detailEntry.add(timeStamp);
                      detailEntry.add(spName);
                      detailEntry.add(valueText);

                      ArrayList detailList = new ArrayList();
                      detailList.add(detailEntry);

                      spDetailHT.put(spName, detailList);
                    }
                  }
                }

              }

            }

            if (summaryFound != 0)
            {
              // An average heading turns on average capture. A maximum heading turns it off and
              // turns on maximum capture, which then stays on to the end of the output.
              if (lowerLine.startsWith("average")) {
                averageSection = 1;
              }
              if (lowerLine.startsWith("maximum")) {
                averageSection = 0;
                maximumSection = 1;
              }

              if ((averageSection != 0) && 
                ((lowerLine.indexOf("spa") > -1) || (lowerLine.indexOf("spb") > -1))) {
                ArrayList spLineValues = getSPLineValues(lowerLine);
                String spName = "-";
                double spValue = 0.0D;
                if ((spLineValues != null) && (!spLineValues.isEmpty()) && (spLineValues.size() == 2)) {
                  spName = (String)spLineValues.get(0);

                  spValue = ((Double)spLineValues.get(1)).doubleValue();

                  // A later line for the same processor replaces the earlier average.
                  spAvgValueHT.put(new String(spName), new Double(spValue));
                }

              }

            }

            // maximumSection is only set after the summary, so this block acts only within the
            // summary's maximum part.
            if ((maximumSection != 0) && 
              ((lowerLine.indexOf("spa") > -1) || (lowerLine.indexOf("spb") > -1))) {
              ArrayList spLineValues = getSPLineValues(lowerLine);
              String spName = "-";
              double spValue = 0.0D;
              if ((spLineValues != null) && (!spLineValues.isEmpty()) && (spLineValues.size() == 2)) {
                spName = (String)spLineValues.get(0);

                spValue = ((Double)spLineValues.get(1)).doubleValue();

                // A later line for the same processor replaces the earlier maximum.
                spMaxValueHT.put(new String(spName), new Double(spValue));
              }

            }

          }

          printOut(new StringBuffer().append("spMaxValueHT ").append(spMaxValueHT).toString());
          printOut(new StringBuffer().append("spAvgValueHT ").append(spAvgValueHT).toString());

          new Hashtable();
          // Drill-down data is stored only when interval rows were seen; getDDHT turns the raw
          // rows into the per-processor table read back in the final pass.
          if ((spDetailHT != null) && (!spDetailHT.isEmpty()) && (spDetailHT.size() > 0)) {
            Hashtable ddHT = getDDHT(spDetailHT);

            // cmdIndex 0 to 4 follows the command order above, so reordering perfCmdList must
            // reorder these names too.
            if (cmdIndex == 0) {
              vnxeCacheDDListHT.put(new String("READHITS"), ddHT);
            }
            if (cmdIndex == 1) {
              vnxeCacheDDListHT.put(new String("READMISSES"), ddHT);
            }
            if (cmdIndex == 2) {
              vnxeCacheDDListHT.put(new String("WRITEHITS"), ddHT);
            }
            if (cmdIndex == 3) {
              vnxeCacheDDListHT.put(new String("WRITEMISSES"), ddHT);
            }
            if (cmdIndex == 4) {
              vnxeCacheDDListHT.put(new String("DIRTYSIZE"), ddHT);
            }
          }

          printOut(new StringBuffer().append("vnxeCacheDDListHT ").append(vnxeCacheDDListHT).toString());
          if ((vnxeCacheHT == null) || (vnxeCacheHT.isEmpty()) || (vnxeCacheHT.size() <= 0)) {
            ArrayList defaultList = new ArrayList();
            for (int n = 0; n < 17; n++)
              defaultList.add(new Double(-5.0D));
            if (!debugMode) addNewMeasure(defaultList);
            printOut("Error : measureArrayList value is empty");
            putErrorMessageToLogfile("measureArrayList value is empty");
            return;
          }
          // Appends the maximum and then the average to every processor list, with -5.0 for any
          // side not found, so each command adds exactly two entries.
          Enumeration spEnum = vnxeCacheHT.keys();
          while ((spEnum != null) && (spEnum.hasMoreElements())) {
            String spKey = (String)spEnum.nextElement();
            ArrayList spMeasureList = (ArrayList)vnxeCacheHT.get(spKey);
            if (spMaxValueHT.containsKey(spKey)) {
              double maxValue = (Double)spMaxValueHT.get(spKey);
              spMeasureList.add(new Double(maxValue));
            } else {
              spMeasureList.add(new Double(-5.0D));
            }
            if (spAvgValueHT.containsKey(spKey)) {
              double avgValue = (Double)spAvgValueHT.get(spKey);
              spMeasureList.add(new Double(avgValue));
            } else {
              spMeasureList.add(new Double(-5.0D));
            }
          }
        }

      }

      printOut(new StringBuffer().append("Before adding measure vnxeCacheDDListHT ").append(vnxeCacheDDListHT).toString());

      printOut(new StringBuffer().append("Before adding measure vnxeCacheHT ").append(vnxeCacheHT).toString());

      // At this point each list should hold 17 items: the id, 6 cache values and 10 performance
      // values.
      if ((vnxeCacheHT != null) && (!vnxeCacheHT.isEmpty()) && (vnxeCacheHT.size() > 0)) {
        Enumeration spEnum = vnxeCacheHT.keys();
        while ((spEnum != null) && (spEnum.hasMoreElements())) {
          String spName = (String)spEnum.nextElement();
          ArrayList currMeasureList = (ArrayList)vnxeCacheHT.get(spName);

          // The 0.0 defaults remain for any position at or after a failed read below.
          double cleanPages = 0.0D;
          double dirtyPages = 0.0D;
          double flushedBlocksRate = 0.0D;
          double flushesRate = 0.0D;
          double freePages = 0.0D;
          double maxPages = 0.0D;
          double readHitsMax = 0.0D;
          double readHitsAvg = 0.0D;
          double readMissesMax = 0.0D;
          double readMissesAvg = 0.0D;
          double writeHitsMax = 0.0D;
          double writeHitsAvg = 0.0D;
          double writeMissesMax = 0.0D;
          double writeMissesAvg = 0.0D;
          double dirtyMax = 0.0D;
          double dirtyAvg = 0.0D;
          // Positions follow the append order. A short list throws IndexOutOfBoundsException,
          // which is logged and leaves the values from that position on at 0.0, while percentages,
          // drill-down rows and the report still go ahead.
          try {
            cleanPages = ((Double)currMeasureList.get(1)).doubleValue();
            dirtyPages = ((Double)currMeasureList.get(2)).doubleValue();
            flushedBlocksRate = ((Double)currMeasureList.get(3)).doubleValue();
            flushesRate = ((Double)currMeasureList.get(4)).doubleValue();
            freePages = ((Double)currMeasureList.get(5)).doubleValue();
            maxPages = ((Double)currMeasureList.get(6)).doubleValue();
            readHitsMax = ((Double)currMeasureList.get(7)).doubleValue();
            readHitsAvg = ((Double)currMeasureList.get(8)).doubleValue();
            readMissesMax = ((Double)currMeasureList.get(9)).doubleValue();
            readMissesAvg = ((Double)currMeasureList.get(10)).doubleValue();
            writeHitsMax = ((Double)currMeasureList.get(11)).doubleValue();
            writeHitsAvg = ((Double)currMeasureList.get(12)).doubleValue();
            writeMissesMax = ((Double)currMeasureList.get(13)).doubleValue();
            writeMissesAvg = ((Double)currMeasureList.get(14)).doubleValue();
            dirtyMax = ((Double)currMeasureList.get(15)).doubleValue();
            dirtyAvg = ((Double)currMeasureList.get(16)).doubleValue();
          } catch (Exception e) {
            printOut(new StringBuffer().append("Error in currmeasureList index ").append(e).toString());
            putErrorMessageToLogfile(new StringBuffer().append("Error in currmeasureList index ").append(e).toString());
            e.printStackTrace();
          }

          double freePercent = -5.0D;
          double dirtyPercent = -5.0D;

          // Percentages are computed only when neither operand is the -5.0 placeholder. For
          // example, 300 free of 1200 max pages gives 300 / 1200 * 100 = 25.0, while a max of -5.0
          // leaves both percentages at -5.0.
          if ((maxPages != -5.0D) && (freePages != -5.0D))
            freePercent = freePages / maxPages * 100.0D;
          if ((maxPages != -5.0D) && (dirtyPages != -5.0D)) {
            dirtyPercent = dirtyPages / maxPages * 100.0D;
          }
          // Rounding comes after the division, so percentages use unrounded page counts.
          freePercent = removeExpAndRound(freePercent);
          dirtyPercent = removeExpAndRound(dirtyPercent);

          cleanPages = removeExpAndRound(cleanPages);
          dirtyPages = removeExpAndRound(dirtyPages);
          flushedBlocksRate = removeExpAndRound(flushedBlocksRate);
          flushesRate = removeExpAndRound(flushesRate);
          freePages = removeExpAndRound(freePages);
          maxPages = removeExpAndRound(maxPages);

          readHitsMax = removeExpAndRound(readHitsMax);

          readHitsAvg = removeExpAndRound(readHitsAvg);
          readMissesMax = removeExpAndRound(readMissesMax);
          readMissesAvg = removeExpAndRound(readMissesAvg);
          writeHitsMax = removeExpAndRound(writeHitsMax);
          writeHitsAvg = removeExpAndRound(writeHitsAvg);
          writeMissesMax = removeExpAndRound(writeMissesMax);
          writeMissesAvg = removeExpAndRound(writeMissesAvg);
          dirtyMax = removeExpAndRound(dirtyMax);
          dirtyAvg = removeExpAndRound(dirtyAvg);
          String ddLine;
          // Each raw drill-down row is read as a string of three fieldSep-separated fields: label,
          // processor and value. Any other count leaves all three as "-".
          if (vnxeCacheDDListHT.containsKey("READHITS")) {
            Hashtable ddHT = (Hashtable)vnxeCacheDDListHT.get("READHITS");
            if (ddHT.containsKey(spName)) {
              ArrayList ddList = (ArrayList)ddHT.get(spName);

              ArrayList formattedList = new ArrayList();
              for (int n = 0; n < ddList.size(); n++) {
                ddLine = (String)ddList.get(n);
                StringTokenizer ddTokenizer = new StringTokenizer(ddLine, fieldSep);
                String ddTime = "-";
                String ddSp = "-";
                String ddValue = "-";
                if (ddTokenizer.countTokens() == 3) {
                  ddTime = ddTokenizer.nextToken();
                  ddSp = ddTokenizer.nextToken();
                  ddValue = ddTokenizer.nextToken().trim();
                }

                double parsedValue = 0.0D;
                try {
                  // Any parse failure, including the "-" placeholder, becomes -5.0.
                  parsedValue = Double.parseDouble(ddValue);
                } catch (Exception e) {
                  parsedValue = -5.0D;
                  e.printStackTrace();
                }

                parsedValue = removeExpAndRound(parsedValue);
                String roundedValue = new StringBuffer().append("").append(parsedValue).toString();

                // Output rows have seven fields: label, processor, then five value slots for read
                // hits, read misses, write hits, write misses and dirty size. Read hits fill the
                // first slot and the other slots get "-".
                String ddEntry = new StringBuffer().append(ddTime).append(fieldSep).append(ddSp).append(fieldSep).append(roundedValue).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString();

                formattedList.add(ddEntry);
              }
              // Replaces any earlier row list for this processor in the public table.
              vnxECacheReadHitDDHT.put(spName, formattedList);
            }
          }

          if (vnxeCacheDDListHT.containsKey("READMISSES")) {
            Hashtable ddHT = (Hashtable)vnxeCacheDDListHT.get("READMISSES");
            if (ddHT.containsKey(spName)) {
              ArrayList ddList = (ArrayList)ddHT.get(spName);

              ArrayList formattedList = new ArrayList();
              for (int n = 0; n < ddList.size(); n++) {
                ddLine = (String)ddList.get(n);
                StringTokenizer ddTokenizer = new StringTokenizer(ddLine, fieldSep);
                String ddTime = "-";
                String ddSp = "-";
                String ddValue = "-";
                if (ddTokenizer.countTokens() == 3) {
                  ddTime = ddTokenizer.nextToken();
                  ddSp = ddTokenizer.nextToken();
                  ddValue = ddTokenizer.nextToken().trim();
                }

                double parsedValue = 0.0D;
                try {
                  parsedValue = Double.parseDouble(ddValue);
                } catch (Exception e) {
                  parsedValue = -5.0D;
                  e.printStackTrace();
                }

                parsedValue = removeExpAndRound(parsedValue);
                String roundedValue = new StringBuffer().append("").append(parsedValue).toString();

                // Read misses go in the second value slot.
                String ddEntry = new StringBuffer().append(ddTime).append(fieldSep).append(ddSp).append(fieldSep).append("-").append(fieldSep).append(roundedValue).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").toString();

                formattedList.add(ddEntry);
              }
              vnxECacheReadMissDDHT.put(spName, formattedList);
            }
          }

          if (vnxeCacheDDListHT.containsKey("WRITEHITS")) {
            Hashtable ddHT = (Hashtable)vnxeCacheDDListHT.get("WRITEHITS");
            if (ddHT.containsKey(spName)) {
              ArrayList ddList = (ArrayList)ddHT.get(spName);

              ArrayList formattedList = new ArrayList();
              for (int n = 0; n < ddList.size(); n++) {
                ddLine = (String)ddList.get(n);
                StringTokenizer ddTokenizer = new StringTokenizer(ddLine, fieldSep);
                String ddTime = "-";
                String ddSp = "-";
                String ddValue = "-";
                if (ddTokenizer.countTokens() == 3) {
                  ddTime = ddTokenizer.nextToken();
                  ddSp = ddTokenizer.nextToken();
                  ddValue = ddTokenizer.nextToken().trim();
                }

                double parsedValue = 0.0D;
                try {
                  parsedValue = Double.parseDouble(ddValue);
                } catch (Exception e) {
                  parsedValue = -5.0D;
                  e.printStackTrace();
                }

                parsedValue = removeExpAndRound(parsedValue);
                String roundedValue = new StringBuffer().append("").append(parsedValue).toString();

                // Write hits go in the third value slot.
                String ddEntry = new StringBuffer().append(ddTime).append(fieldSep).append(ddSp).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(roundedValue).append(fieldSep).append("-").append(fieldSep).append("-").toString();

                formattedList.add(ddEntry);
              }
              vnxECacheWriteHitDDHT.put(spName, formattedList);
            }
          }
          if (vnxeCacheDDListHT.containsKey("WRITEMISSES")) {
            Hashtable ddHT = (Hashtable)vnxeCacheDDListHT.get("WRITEMISSES");
            if (ddHT.containsKey(spName)) {
              ArrayList ddList = (ArrayList)ddHT.get(spName);

              ArrayList formattedList = new ArrayList();
              for (int n = 0; n < ddList.size(); n++) {
                ddLine = (String)ddList.get(n);
                StringTokenizer ddTokenizer = new StringTokenizer(ddLine, fieldSep);
                String ddTime = "-";
                String ddSp = "-";
                String ddValue = "-";
                if (ddTokenizer.countTokens() == 3) {
                  ddTime = ddTokenizer.nextToken();
                  ddSp = ddTokenizer.nextToken();
                  ddValue = ddTokenizer.nextToken().trim();
                }

                double parsedValue = 0.0D;
                try {
                  parsedValue = Double.parseDouble(ddValue);
                } catch (Exception e) {
                  parsedValue = -5.0D;
                  e.printStackTrace();
                }

                parsedValue = removeExpAndRound(parsedValue);
                String roundedValue = new StringBuffer().append("").append(parsedValue).toString();

                // Write misses go in the fourth value slot.
                String ddEntry = new StringBuffer().append(ddTime).append(fieldSep).append(ddSp).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(roundedValue).append(fieldSep).append("-").toString();

                formattedList.add(ddEntry);
              }
              vnxECacheWriteMissDDHT.put(spName, formattedList);
            }
          }
          if (vnxeCacheDDListHT.containsKey("DIRTYSIZE")) {
            Hashtable ddHT = (Hashtable)vnxeCacheDDListHT.get("DIRTYSIZE");
            if (ddHT.containsKey(spName)) {
              ArrayList ddList = (ArrayList)ddHT.get(spName);

              ArrayList formattedList = new ArrayList();
              for (int n = 0; n < ddList.size(); n++) {
                ddLine = (String)ddList.get(n);
                StringTokenizer ddTokenizer = new StringTokenizer(ddLine, fieldSep);
                String ddTime = "-";
                String ddSp = "-";
                String ddValue = "-";
                if (ddTokenizer.countTokens() == 3) {
                  ddTime = ddTokenizer.nextToken();
                  ddSp = ddTokenizer.nextToken();
                  ddValue = ddTokenizer.nextToken().trim();
                }

                double parsedValue = 0.0D;
                try {
                  parsedValue = Double.parseDouble(ddValue);
                } catch (Exception e) {
                  parsedValue = -5.0D;
                  e.printStackTrace();
                }

                parsedValue = removeExpAndRound(parsedValue);
                String roundedValue = new StringBuffer().append("").append(parsedValue).toString();

                // Dirty size goes in the fifth and last value slot.
                String ddEntry = new StringBuffer().append(ddTime).append(fieldSep).append(ddSp).append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append("-").append(fieldSep).append(roundedValue).toString();

                formattedList.add(ddEntry);
              }
              vnxECacheDirtyDDHT.put(spName, formattedList);
            }

          }

          // The reported order differs from collection order: five cache readings without max
          // pages, then the five maxima, the five averages, and the free and dirty percentages, 17
          // values in all.
          ArrayList finalMeasureList = new ArrayList();
          finalMeasureList.add(new Double(cleanPages));
          finalMeasureList.add(new Double(dirtyPages));
          finalMeasureList.add(new Double(flushedBlocksRate));

          finalMeasureList.add(new Double(flushesRate));
          finalMeasureList.add(new Double(freePages));
          finalMeasureList.add(new Double(readHitsMax));
          finalMeasureList.add(new Double(readMissesMax));
          finalMeasureList.add(new Double(writeHitsMax));
          finalMeasureList.add(new Double(writeMissesMax));
          finalMeasureList.add(new Double(dirtyMax));

          finalMeasureList.add(new Double(readHitsAvg));
          finalMeasureList.add(new Double(readMissesAvg));
          finalMeasureList.add(new Double(writeHitsAvg));
          finalMeasureList.add(new Double(writeMissesAvg));
          finalMeasureList.add(new Double(dirtyAvg));
          finalMeasureList.add(new Double(freePercent));
          finalMeasureList.add(new Double(dirtyPercent));

          printOut(new StringBuffer().append("Info ").append(spName).append("MeasureList ").append(finalMeasureList).toString(), 
            debug);

          printOut(new StringBuffer().append("vnxECacheReadHitDDHTInfo ").append(spName).append("MeasureList ").append(vnxECacheReadHitDDHT).toString(), 
            debug);

          printOut(new StringBuffer().append("vnxECacheReadMissDDHTInfo ").append(spName).append("MeasureList ").append(vnxECacheReadMissDDHT).toString(), 
            debug);

          printOut(new StringBuffer().append("vnxECacheWriteHitDDHTInfo ").append(spName).append("MeasureList ").append(vnxECacheWriteHitDDHT).toString(), 
            debug);

          printOut(new StringBuffer().append("vnxECacheWriteMissDDHTInfo ").append(spName).append("MeasureList ").append(vnxECacheWriteMissDDHT).toString(), 
            debug);

          printOut(new StringBuffer().append("vnxECacheDirtyDDHTInfo ").append(spName).append("vnxECacheDirtyDDHTMeasureList ").append(vnxECacheDirtyDDHT).toString(), 
            debug);

          // Debug mode only prints; otherwise each processor's list is added under its name.
          if (!debugMode) {
            addNewMeasure(spName, finalMeasureList);
          }
        }
        return;
      }
      // Fallback for when no processor lists remain. In debug mode the list stays empty and
      // nothing is added.
      ArrayList defaultList = new ArrayList();
      for (int n = 0; n < 17; n++) {
        if (!debugMode) {
          defaultList.add(new Double(-5.0D));
        }
      }
      if (!debugMode) {
        addNewMeasure(defaultList);
      }
      printOut("Error : Measurelist value is empty.So adding default values");
      putErrorMessageToLogfile("Measurelist value is empty.So adding default values");
    }
    catch (Exception e)
    {
      // Any unchecked failure, such as a failed cast of command output, ends the collection here
      // with a log entry.
      printOut("Error in adding measure");
      putErrorMessageToLogfile("Error in adding measure");
      e.printStackTrace();
    }
  }

  public static void main(String[] args)
  {
    // Runs one non-debug collection, set up by the arguments handed to VNXeBase.
    new VNXeCacheTest(args).computeMeasures(new Hashtable());
  }
}
