/*
 * Counts the new lines added to each configured log since the previous call and keeps a parsed
 * copy of them for a detail upload. The constructor turns the "logfilepath" parameter into
 * parallel info, path and firstTime arrays. Each computeMeasures call walks those arrays. It
 * keeps, per info key, how far each log had grown in ht_oldFileSize and reports one number per key
 * through addNewMeasure. The accepted lines go into the public ht_data under the same key, where
 * AGateAccessTest_DD reads them back, so its detail rows reflect only the latest call.
 */
import com.egurkha.util.LogFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AGateAccessTest extends GenericTest {
    private String logFilePath;
    private boolean[] firstTime;
    /**
     * Maps an info key to the file size recorded on the previous call, which is used as the start
     * offset for the next read; two entries with the same info key share one offset.
     */
    private Hashtable ht_oldFileSize = new Hashtable();
    /**
     * Maps an info key to an ArrayList of "|"-joined entries from the most recent read; each
     * successful read replaces the list.
     */
    public Hashtable ht_data = new Hashtable();
    private String[] info;
    private String[] path;

    public AGateAccessTest(String[] args) {
        super(args);
        setMeasureCount(1);
        logFilePath = getValueForParam("logfilepath");
        // Entries are comma-separated info=path pairs, e.g. "a=/logs/x.log,b=/logs/y.log" gives
        // info {"a","b"} and path {"/logs/x.log","/logs/y.log"}.
        StringTokenizer tokenizer = new StringTokenizer(logFilePath, ",");
        int count = tokenizer.countTokens();
        info = new String[count];
        path = new String[count];
        firstTime = new boolean[count];
        for (int j = 0; j < count; j++) {
            String entry = tokenizer.nextToken();
            StringTokenizer pairTokenizer = new StringTokenizer(entry, "=");
            // An entry with no "=" or with more than two parts, such as "a=b=c", leaves its slot
            // null so computeMeasures skips it; runs of "=" count as one delimiter, so "a==b" is
            // still accepted.
            if (pairTokenizer.countTokens() == 2) {
                info[j] = pairTokenizer.nextToken();
                path[j] = pairTokenizer.nextToken();
                firstTime[j] = true;
            }
        }
    }

    public void computeMeasures(Hashtable params) {
        int count = -5;
        double unavailable = -5.0D;
        for (int i = 0; i < path.length; i++) {
            if (path[i] == null) {
                continue;
            }
            ArrayList measures = new ArrayList();
            // When the file does not exist, nothing is reported for this key and firstTime stays
            // set.
            File logFile = new File(path[i]);
            if (logFile.exists()) {
                long currentSize = logFile.length();
                if (firstTime[i]) {
                    // first run only records where the log currently ends
                    firstTime[i] = false;
                    ht_oldFileSize.put(info[i], new Long(currentSize));
                    measures.add(new Double(count));
                    addNewMeasure(info[i], measures);
                } else {
                    try {
                        // Always true here, since this log's own first-time branch has already
                        // stored an offset and entries are never removed.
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
                            // The size reported by the reader becomes the offset for the next
                            // call.
                            long fileSize = reader.getFileSize();
                            ht_oldFileSize.put(info[i], new Long(fileSize));
                            ArrayList lines = reader.readAllLines();
                            if (lines != null) {
                                // count ends up as the number of accepted lines for this log; e.g.
                                // three new lines, one of which has "??" in its client field, give
                                // 2.
                                count = 0;
                                ArrayList entries = new ArrayList();
                                for (int j = 0; j < lines.size(); j++) {
                                    String line = (String) lines.get(j);
                                    StringTokenizer fields = new StringTokenizer(line, ",");
                                    // At least six comma-separated fields are needed for the six
                                    // reads below, so shorter lines are ignored.
                                    if (fields.countTokens() > 5) {
                                        String firstField = fields.nextToken();
                                        // A first field without a space makes substring throw, and
                                        // the catch below turns that into the unavailable value
                                        // for this whole log.
                                        int space = firstField.indexOf(" ");
                                        String appName = firstField.substring(0, space);
                                        String date = firstField.substring(space + 1);
                                        fields.nextToken();
                                        String clientField = fields.nextToken().trim();
                                        if (clientField.indexOf("??") < 0) {
                                            // The first three characters of the trimmed client
                                            // field are dropped, e.g. "abc10" becomes "10"; method
                                            // and uri are kept untrimmed.
                                            String client = clientField.substring(3);
                                            String hostName = fields.nextToken().trim();
                                            String method = fields.nextToken();
                                            if (method == null) {
                                                method = "";
                                            }
                                            String uri = fields.nextToken();
                                            if (uri == null) {
                                                uri = "";
                                            }
                                            count++;
                                            // Joined with "|" because AGateAccessTest_DD splits on
                                            // that character to rebuild the six columns.
                                            String entry = appName + "|" + date + "|" + client + "|" + hostName + "|" + method + "|" + uri;
                                            entries.add(entry);
                                        }
                                    }
                                }
                                ht_data.put(info[i], entries);
                                measures.add(new Double(count));
                                addNewMeasure(info[i], measures);
                            } else {
                                // readAllLines returned null, so the key reports the value held in
                                // unavailable instead of a count.
                                measures.add(new Double(unavailable));
                                addNewMeasure(info[i], measures);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // A failed read still reports the unavailable value, so while the file
                        // exists this key gets a measure on every call after the first.
                        measures.add(new Double(unavailable));
                        addNewMeasure(info[i], measures);
                    } catch (Exception e) {
                        e.printStackTrace();
                        measures.add(new Double(unavailable));
                        addNewMeasure(info[i], measures);
                    }
                }
            }
        }
    }
}
