/*
 * Reads the newest complete status line from each configured log and reports nine numbers per info
 * key: used, free and used percentage for two capacity pairs, plus three further values copied as
 * read. The constructor splits the "logfilepath" parameter into info=path pairs. Each
 * computeMeasures call builds a LogFileReader from the offset stored in ht_oldFileSize, stores the
 * reader's file size as the next offset, and scans the returned lines from last to first. On the
 * first call for a log, or when no line qualifies, all nine values are -5.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AGateServerTest extends GenericTest {
    private String logFilePath;
    private boolean[] firstTime;
    /**
     * Maps an info key to the file size seen on the previous call; entries that share an info key
     * share one offset.
     */
    private Hashtable ht_oldFileSize = new Hashtable();
    private String[] info;
    private String[] path;

    public AGateServerTest(String[] args) {
        super(args);
        setMeasureCount(9);
        logFilePath = getValueForParam("logfilepath");
        // e.g. "a=/logs/x.log,b=/logs/y.log" gives two logs keyed "a" and "b"; an entry that does
        // not split into exactly two parts on "=" leaves its path null and is skipped.
        StringTokenizer tokenizer = new StringTokenizer(logFilePath, ",");
        int count = tokenizer.countTokens();
        info = new String[count];
        path = new String[count];
        firstTime = new boolean[count];
        for (int j = 0; j < count; j++) {
            String entry = tokenizer.nextToken();
            StringTokenizer pairTokenizer = new StringTokenizer(entry, "=");
            if (pairTokenizer.countTokens() == 2) {
                info[j] = pairTokenizer.nextToken();
                path[j] = pairTokenizer.nextToken();
                firstTime[j] = true;
            }
        }
    }

    public void computeMeasures(Hashtable params) {
        double used1 = -5.0D;
        double free1 = -5.0D;
        double usedPct1 = -5.0D;
        double used2 = -5.0D;
        double free2 = -5.0D;
        double usedPct2 = -5.0D;
        double stat1 = -5.0D;
        double stat2 = -5.0D;
        double stat3 = -5.0D;
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null) {
                continue;
            }
            // Reset for each log so that values parsed for an earlier log are never reported under
            // this key.
            used1 = free1 = usedPct1 = used2 = free2 = usedPct2 = stat1 = stat2 = stat3 = -5.0D;
            ArrayList measures = new ArrayList();
            File logFile = new File(path[i]);
            if (logFile.exists()) {
                long currentSize = logFile.length();
                if (firstTime[i]) {
                    // first run only records where the log currently ends
                    firstTime[i] = false;
                    ht_oldFileSize.put(info[i], new Long(currentSize));
                    // The order of these nine values is the order of the measures, and it matches
                    // the list built after parsing below.
                    measures.add(new Double(used1));
                    measures.add(new Double(free1));
                    measures.add(new Double(usedPct1));
                    measures.add(new Double(used2));
                    measures.add(new Double(free2));
                    measures.add(new Double(usedPct2));
                    measures.add(new Double(stat1));
                    measures.add(new Double(stat2));
                    measures.add(new Double(stat3));
                    addNewMeasure(info[i], measures);
                } else {
                    try {
                        // Always true here, since this log's own first-time branch has already
                        // stored an offset.
                        if (ht_oldFileSize.size() > 0) {
                            long offset;
                            if (ht_oldFileSize.containsKey(info[i])) {
                                offset = ((Long) ht_oldFileSize.get(info[i])).longValue();
                            } else {
                                offset = 0L;
                            }
                            // log was truncated or rotated, read it from the start
                            if (currentSize < offset) {
                                offset = 0L;
                            }
                            LogFileReader reader = new LogFileReader(logFile, offset);
                            long fileSize = reader.getFileSize();
                            ht_oldFileSize.put(info[i], new Long(fileSize));
                            ArrayList lines = reader.readAllLines();
                            double total1;
                            double total2;
                            if (lines != null) {
                                // only the latest complete status line counts
                                for (int j = lines.size() - 1; j >= 0; j--) {
                                    String line = (String) lines.get(j);
                                    StringTokenizer fields = new StringTokenizer(line);
                                    // Lines with fewer than 14 whitespace-separated tokens are
                                    // skipped; only tokens 4 through 10 are used.
                                    if (fields.countTokens() < 14) {
                                        continue;
                                    }
                                    fields.nextToken();
                                    fields.nextToken();
                                    fields.nextToken();
                                    // Tokens 4 and 5 are free and total for the first pair; e.g.
                                    // free 250 and total 1000 give used 750 and usedPct1 75.
                                    free1 = Double.parseDouble(fields.nextToken());
                                    total1 = Double.parseDouble(fields.nextToken());
                                    used1 = total1 - free1;
                                    // A zero or negative total reports 0 percent instead of
                                    // dividing by it.
                                    if (total1 > 0.0D) {
                                        usedPct1 = used1 * 100.0D / total1;
                                    } else {
                                        usedPct1 = 0.0D;
                                    }
                                    free2 = Double.parseDouble(fields.nextToken());
                                    total2 = Double.parseDouble(fields.nextToken());
                                    used2 = total2 - free2;
                                    if (total2 > 0.0D) {
                                        usedPct2 = used2 * 100.0D / total2;
                                    } else {
                                        usedPct2 = 0.0D;
                                    }
                                    // Tokens 8 to 10 go straight into the three remaining
                                    // measures.
                                    stat1 = Double.parseDouble(fields.nextToken());
                                    stat2 = Double.parseDouble(fields.nextToken());
                                    stat3 = Double.parseDouble(fields.nextToken());
                                    // The scan stops at the first qualifying line counted from the
                                    // end, so only the newest one is reported.
                                    break;
                                }
                                measures.add(new Double(used1));
                                measures.add(new Double(free1));
                                measures.add(new Double(usedPct1));
                                measures.add(new Double(used2));
                                measures.add(new Double(free2));
                                measures.add(new Double(usedPct2));
                                measures.add(new Double(stat1));
                                measures.add(new Double(stat2));
                                measures.add(new Double(stat3));
                                // A null result from readAllLines adds nothing for this key on
                                // this call.
                                addNewMeasure(info[i], measures);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A non-numeric token or a read failure ends here, and the partly filled
                        // values are never added for this key.
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
