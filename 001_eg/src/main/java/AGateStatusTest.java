/*
 * Counts the bracketed message lines added to each configured log since the previous call and
 * keeps their date and text for a detail upload. The constructor splits "logfilepath" into
 * info=path pairs. On each computeMeasures call a log is read from the offset stored in
 * ht_oldFileSize, and the reader's file size is stored as the next offset. Each line with a "]"
 * becomes a "date|message" entry. The entries replace the log's list in the public ht_data, which
 * AGateStatusTest_DD reads, and their number is the log's single measure.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AGateStatusTest extends GenericTest {
    private String logFilePath;
    private boolean[] firstTime;
    private Hashtable ht_oldFileSize = new Hashtable();
    /**
     * Maps an info key to the "date|message" list from the latest successful read.
     */
    public Hashtable ht_data = new Hashtable();
    private String[] info;
    private String[] path;

    public AGateStatusTest(String[] args) {
        super(args);
        setMeasureCount(1);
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
        // Declared outside the loop and set from each log's own message count, so a log with no
        // new messages reports 0.
        long messageCount = 0L;
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null) {
                continue;
            }
            ArrayList measures = new ArrayList();
            File logFile = new File(path[i]);
            if (logFile.exists()) {
                long currentSize = logFile.length();
                if (firstTime[i]) {
                    // first run only records where the log currently ends
                    firstTime[i] = false;
                    ht_oldFileSize.put(info[i], new Long(currentSize));
                    // The first call for a log reports -5 rather than a count.
                    measures.add(new Double(-5.0D));
                    addNewMeasure(info[i], measures);
                } else {
                    try {
                        if (ht_oldFileSize.size() > 0) {
                            // Built fresh for each log so that entries from one log never end up
                            // under another key.
                            ArrayList messages = new ArrayList();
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
                                int lineCount = lines.size();
                                String line = null;
                                String date = null;
                                String message = null;
                                for (int k = 0; k < lineCount; k++) {
                                    line = (String) lines.get(k);
                                    if (line != null) {
                                        int bracketIndex = line.indexOf("]");
                                        // A line must contain "]" and have at least two
                                        // space-separated tokens, since the second token is taken
                                        // as the date.
                                        if (bracketIndex >= 0 && new StringTokenizer(line, " ").countTokens() >= 2) {
                                            StringTokenizer tokenizer = new StringTokenizer(line, " ");
                                            tokenizer.nextToken();
                                            date = tokenizer.nextToken().trim();
                                            // message text follows the second comma after the bracket
                                            message = line.substring(Math.min(bracketIndex + 2, line.length()));
                                            // Worked example: for "x d [t] a, b, text" the part
                                            // after "] " is "a, b, text", and the two comma cuts
                                            // leave " text", which is trimmed to "text"; a missing
                                            // comma cuts nothing, because indexOf gives -1 and the
                                            // start stays 0.
                                            message = message.substring(message.indexOf(",") + 1);
                                            message = message.substring(message.indexOf(",") + 1).trim();
                                            messages.add(date + "|" + message);
                                        }
                                    }
                                }
                                int size = messages.size();
                                messageCount = size;
                                // The key's list is replaced, so the detail rows cover only lines
                                // read on this call.
                                ht_data.put(info[i], messages);
                                measures.add(new Double(messageCount));
                                addNewMeasure(info[i], measures);
                            }
                        }
                    } catch (Exception e) {
                        // A failure leaves ht_data and the measures unchanged for this key on this
                        // call, though the new offset may already be stored.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
