/*
 * Reads log files from a directory and returns the lines whose leading hex timestamp falls inside
 * a time window. getFiles picks the files to read by name, and processFile reads one file and
 * filters its lines; both turn a hex stamp into seconds with decode. The fields are overwritten on
 * every call, and getFiles is synchronized while processFile is not.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

class QmailLogReader {
    /**
     * Folds the hex digits into two longs: low keeps the last eight hex digits and high gets those
     * above them, so 123456789 ends with high 1 and low 0x23456789. Digits and lowercase a–f add
     * their value, and a character at or after g in code order stops the scan. The result, which
     * is also stored in secs, is high minus a fixed bias, so the low eight digits never affect it.
     */
    private long decode(String s) {
        secs = 0;
        long high = 0;
        long low = 0;
        long bias = 4611686018427387914L;
        char[] ca = new char[s.length()];
        s.getChars(0, s.length(), ca, 0);
        for (int i = 0; i < ca.length; i++) {
                long b;
                if ((b = (ca[i] - 0x30)) >= 10) {
                        if (((b = (ca[i] - 97))) >= 6) {
                               break;
                        }
                        b += 10;
                }
                high <<= 4;
                high += low >> 28;
                low = ((low & 0x0000000FFFFFFFL) << 4) + b;
        }
        secs = (high) - bias;
        return secs;
    }

    File f;
    String[] files;
    String fileSpec;
    String file;
    long secs;

    /**
     * Returns one list of lines per chosen file, in the order list() gives. A file whose name
     * starts with @ is read only if the stamp before the first dot decodes above st, and the file
     * named current is always read. A failure on one file is printed, and that file is skipped.
     */
    public synchronized ArrayList getFiles(String logDir, long st, long et) {
        ArrayList fileLines = new ArrayList();
        f =  new File(logDir);
        files = f.list();
        for(int i = 0; i  < files.length; i++) {
            try {
                fileSpec = logDir + f.separator + files[i];
                file = fileSpec.substring(fileSpec.lastIndexOf("/")+1, fileSpec.length());
                if (file.startsWith("@")) {
                    String time = file.substring(0, file.indexOf("."));
                    if (decode(time) > st) {
                        ArrayList returnAL = new ArrayList();
                        returnAL = processFile(fileSpec, st, et);
                        fileLines.add(returnAL);
                    }
                } else if (files[i].equals("current")) {
                    ArrayList returnAL = new ArrayList();
                    returnAL = processFile(fileSpec, st, et);
                    fileLines.add(returnAL);
                }
            } catch (Exception e) {
                System.err.println("Error " + files[i] + ": " + e.getMessage());
            }
        }
        return fileLines;
    }

    /**
     * Keeps the lines whose first-token stamp lies strictly between st and et. Any exception, such
     * as a blank line with no token, ends the read, and the lines gathered so far are returned.
     */
    public ArrayList processFile(String fileName, long st, long et) {
        FileReader fr = null;
        BufferedReader br = null;
        String str;
        ArrayList al = new ArrayList();
        try {
            fr = new FileReader(fileName);
            br = new BufferedReader(fr);
            while ((str = br.readLine()) != null) {
                StringTokenizer st1 = new StringTokenizer(str);
                String time = st1.nextToken();
                long secs = decode(time);
                if (secs > st && secs < et) {
                    al.add(str);
                }
            }
            br.close();
            fr.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
            try {
                br.close();
                fr.close();
            } catch (Exception ex) {
            }
        }

        return al;
    }

    public static void main(String args[]) throws Exception {

    }
}
