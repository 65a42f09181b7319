/*
 * Reports, per configured log, the total and the growth of a request counter taken from the newest
 * "req#" line added since the previous call. The constructor splits "logfilepath" into info=path
 * pairs. Each computeMeasures call reads the log from the offset kept in ht_oldFileSize and stores
 * the reader's file size as the next offset. Counter values carry over between calls in ht_prev,
 * so growth is the difference between this call's counter and the last non-negative counter seen
 * for the same key.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AGateTransTest extends GenericTest {
    private String logFilePath;
    private boolean[] firstTime;
    /**
     * Maps an info key to the file size seen on the previous call, which is used as the next start
     * offset.
     */
    private Hashtable ht_oldFileSize = new Hashtable();
    /**
     * Maps an info key to the last non-negative counter read; entries are overwritten but never
     * removed.
     */
    private Hashtable ht_prev = new Hashtable();
    private String[] info;
    private String[] path;

    public AGateTransTest(String[] args) {
        super(args);
        setMeasureCount(2);
        logFilePath = getValueForParam("logfilepath");
        // e.g. "a=/logs/x.log" gives info "a" and path "/logs/x.log"; an entry that does not split
        // into exactly two parts on "=" leaves a null path and is skipped.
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
        double delta = -5.0D;
        double total = -5.0D;
        // Reset for each log, so a log with no stored value of its own uses -5.
        double previous = -5.0D;
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null) {
                continue;
            }
            delta = -5.0D;
            total = -5.0D;
            previous = -5.0D;
            ArrayList measures = new ArrayList();
            File logFile = new File(path[i]);
            if (logFile.exists()) {
                long currentSize = logFile.length();
                if (firstTime[i]) {
                    // first run only records where the log currently ends
                    firstTime[i] = false;
                    ht_oldFileSize.put(info[i], new Long(currentSize));
                    // ht_prev is not touched here, so the first counter read on a later call has
                    // no previous value and gives -5 growth.
                    measures.add(new Double(-5.0D));
                    addNewMeasure(info[i], measures);
                } else {
                    try {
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
                            if (lines != null) {
                                // only the latest request counter line counts
                                for (int j = lines.size() - 1; j >= 0; j--) {
                                    String line = (String) lines.get(j);
                                    // Lines without "req#" are skipped, and the backward scan
                                    // stops at the first line that has it.
                                    if (line.indexOf("req#") < 0) {
                                        continue;
                                    }
                                    String totalLabel = "Total";
                                    int totalIndex = line.indexOf(totalLabel);
                                    int colonIndex = line.lastIndexOf(":");
                                    try {
                                        // The total is the text from one character past "Total" up
                                        // to the last ":", e.g. "Total 120:" yields "120";
                                        // parseDouble ignores surrounding spaces.
                                        total = Double.parseDouble(line.substring(totalIndex + totalLabel.length() + 1, colonIndex));
                                    } catch (NumberFormatException e) {
                                        total = -5.0D;
                                    }
                                    int equalsIndex = line.indexOf("=");
                                    double change = -5.0D;
                                    double current;
                                    try {
                                        // The counter is everything after the first "=", e.g.
                                        // "req#=130" gives 130.
                                        current = Double.parseDouble(line.substring(equalsIndex + 1));
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                        current = -5.0D;
                                    }
                                    if (ht_prev.containsKey(info[i])) {
                                        previous = ((Double) ht_prev.get(info[i])).doubleValue();
                                    }
                                    // Growth needs both values to be non-negative; e.g. previous
                                    // 100 and current 130 give 30, while current 90 gives a
                                    // negative difference and reports -5.
                                    if ((current >= 0.0D) && (previous >= 0.0D)) {
                                        double difference = current - previous;
                                        change = difference < 0.0D ? -5.0D : difference;
                                    }
                                    // A counter that failed to parse keeps the older stored value,
                                    // so the next call still compares against the last good one.
                                    if (current >= 0.0D) {
                                        ht_prev.put(info[i], new Double(current));
                                    }
                                    System.out.println("dd " + change);
                                    delta = change;
                                    break;
                                }
                                measures.add(new Double(total));
                                // If no "req#" line is present, both measures are reported as -5.
                                measures.add(new Double(delta));
                                addNewMeasure(info[i], measures);
                            }
                        }
                    } catch (Exception e) {
                        // A failure reports nothing for this key on this call, and the new file
                        // offset may already be stored by then.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
