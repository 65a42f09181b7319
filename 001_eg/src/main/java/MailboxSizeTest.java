/*
 * Measures the size in megabytes of each .nsf file under the data directory of the configured home
 * and records one measure per file, keyed by the file's path with the home prefix removed. When
 * meAgentless is false, read walks the directory tree with java.io.File. Otherwise, and only when
 * isPerfmon is set, a recursive "dir" command is run on the target host through a cached
 * XCmdGeneric and its listing is parsed. The parser remembers the most recent "Directory of" line
 * so that each following file line can be joined to its folder.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class MailboxSizeTest extends GenericTest {

    String lotusHome;
    String lnuser;
    String lnpassword;
    String relativePath = new String();
    /**
     * Bytes per megabyte, used as the divisor for every size; for example, 5242880 bytes becomes
     * 5.0.
     */
    static double mb = 1024 * 1024;
    /**
     * Created on the first agentless run and kept across calls, so credentials are fixed at that
     * first creation.
     */
    XCmdGeneric xcmdG = null;
    public MailboxSizeTest(String[] args) {
        super(args);
        // Each measure row carries a single value, the file size in MB.
        this.setMeasureCount(1);
        lotusHome = getValueForParam("lotushome");
        lnuser = getValueForParam("lnuser");
        lnpassword = getValueForParam("lnpassword");

        // Missing or empty credentials become the marker "none", and computeMeasures uses the
        // constructor without credentials only when both fields hold it.
        if (lnuser == null || lnuser.length() == 0) {
            lnuser = "none";
        }

        if (lnpassword == null || lnpassword.length() == 0) {
            lnpassword = "none";
        }
    }

    public void computeMeasures(Hashtable h) {
        String dataDir = "data";
        ArrayList a = null;

        // Picks the child name so that exactly one backslash separates the home from "data",
        // whether or not the home ends with one.
        if (lotusHome.endsWith("\\")) {
            dataDir = "data";
        } else {
            dataDir = "\\data";
        }

        if (!meAgentless) {
            read(lotusHome, dataDir);
        } else {
            // In agentless mode without perfmon, no measures are produced.
            if (isPerfmon == false) {
                return;
            }

            String data = null;
            String cmd = null;
            String ln_dataPath = null;

            // A home that already points at the data folder is used as is, so "data" is not
            // appended twice.
            if (lotusHome.endsWith("\\data") || lotusHome.endsWith("\\data\\")) {
                ln_dataPath = lotusHome;
            } else {
                ln_dataPath = (new StringBuffer(lotusHome)).append("\\data").toString();
            }
            // /s recurses into subfolders, and /-C omits thousands separators so sizes parse as
            // plain numbers.
            cmd = (new StringBuffer("dir /s /-C \"").append(ln_dataPath).append("\"")).toString();
            System.out.println((new StringBuffer("CMD is ").append(cmd)).toString());

            checkNbt(true);
            if(nbtName == null) {
            	errorMsg = (new StringBuffer("Failed to get the NETBios name for  ").append(targetHost)).toString();
            	this.setErrorMessage(errorMsg);
            	return;
            }
            // once created, the xcmdG is kept and reused
            if (xcmdG == null) {
                if (lnuser.equalsIgnoreCase("none") && lnpassword.equalsIgnoreCase("none")) {
                    xcmdG = new XCmdGeneric(nbtName);
                } else {
                    xcmdG = new XCmdGeneric(nbtName, lnuser, lnpassword);
                }
            }

            ArrayList cmdOutput = xcmdG.executeRemoteCommand(cmd);

            // Element 0 is expected to hold the output lines and element 1 the error lines; any
            // result with fewer than two elements counts as a failed run.
            if (cmdOutput == null || cmdOutput.size() < 2) {
                System.out.println((new StringBuffer("MailboxSizeTest: Failed to run").append(cmd)).toString());
                setErrorMessage((new StringBuffer("MailboxSizeTest: Failed to run").append(cmd)).toString());
                return;
            }
            ArrayList outputLines = (ArrayList) cmdOutput.get(0);
            ArrayList errorLines = (ArrayList) cmdOutput.get(1);
            String dataDirName = "";
            String arg = "";
            String dirArg = "";
            double sizeInBytes = 0;
            if (outputLines != null && outputLines.size() > 0) {
                int num = outputLines.size();
                for (int i = 0; i < num; i++) {
                    data = (String) outputLines.get(i);
                    data = data.trim();
                    char dir[] = {'<', 'D', 'I', 'R', '>'};
                    // Blank lines, the volume header and <DIR> entries carry no file size.
                    if (data.length() <= 0 || data.startsWith("Volume") || data.indexOf(new String(dir)) >= 0) {
                        // nothing to do here
                    } else if (data.indexOf("Directory of") >= 0) {
                        // For "Directory of C:\home\data\mail" the first two tokens are dropped
                        // and the rest are joined with single spaces, so runs of spaces in folder
                        // names collapse to one.
                        StringTokenizer tok = new StringTokenizer(data);

                        // skip over garbage, the first 2 tokens
                        if (tok.countTokens() >= 3) {
                            tok.nextToken();
                            tok.nextToken();
                            dirArg = "";
                            while (tok.hasMoreTokens()) {
                                dirArg = dirArg + tok.nextToken() + " ";
                            }
                            dirArg = dirArg.trim();
                            dataDirName = dirArg;
                        }
                    } else {
                        // A file line must contain a time (':'), a date ('/') and ".nsf" anywhere,
                        // compared case-insensitively; anything else is skipped.
                        if (data.indexOf(":") < 0 || data.indexOf("/") < 0 || (data.toLowerCase()).indexOf(".nsf") < 0) {
                            continue;
                        }
                        StringTokenizer tok = new StringTokenizer(data);
                        int numTokens = tok.countTokens();
                        if (numTokens < 4) {
                            continue;
                        }

                        // skip over garbage, the first token
                        tok.nextToken();
                        arg = tok.nextToken();

                        // the expected "arg" is the time, i.e.  07:29
                        if (arg.indexOf(":") < 0) {
                            continue;
                        }

                        // if there is no AM/PM as part of "arg", then the third token is "arg", otherwise, it is the fourth token
                        // "arg"'s string is either "XX:XX AM" or "XX:XX PM"
                        String temp = arg.toLowerCase();
                        // With a time such as "07:29p", the next token is already the size; with
                        // "07:29" followed by "PM", the marker token is skipped first.
                        if ((temp.endsWith("a")) || (temp.endsWith("p"))) {
                            // must be "arg" is "XX:XX" a or p
                        } else {
                            tok.nextToken();
                        }

                        // now we come to the file size
                        arg = tok.nextToken();
                        // If the size token does not parse, -5 is kept and recorded as -5/mb.
                        double sizeInLong = -5;
                        dirArg = "";
                        while (tok.hasMoreTokens()) {
                            dirArg = dirArg + tok.nextToken() + " ";
                        }
                        dirArg = dirArg.trim();
                        // the remaining tokens make up the file name, which may contain spaces
                        String nsfName = dirArg;
                        a = new ArrayList();
                        try {
                            sizeInLong = Double.parseDouble(arg);
                        } catch (Exception e) {
                        }
                        sizeInBytes = sizeInLong;
                        sizeInLong = sizeInBytes / mb;
                        a.add(new Double(sizeInLong));
                        String prefix = dataDirName;
                        if (!prefix.endsWith("\\")) {
                            prefix = prefix + "\\";
                        }
                        String tmpPath = prefix + nsfName;
                        // The home prefix is removed when found; for example, home "C:\home",
                        // folder "C:\home\data" and file "a.nsf" give the key "\data\a.nsf".
                        // Otherwise the full path is kept.
                        int indexTmp = tmpPath.indexOf(lotusHome);
                        if (indexTmp >= 0) {
                            tmpPath = tmpPath.substring(indexTmp + lotusHome.length());
                        }
                        addNewMeasure(tmpPath, a);
                    }
                }
            }
        }
    }

    /**
     * Recurses depth-first through every subfolder and records only files ending in .nsf, matched
     * without regard to case. Each key is the absolute path with its first lotusHome.length()
     * characters dropped.
     */
    private void read(String parentPath, String directory) {
        double ret = 0;
        File file = new File(parentPath, directory);
        String path = file.getAbsolutePath();
        File f1 = null;
        if (file.exists()) {
            String data[] = file.list();
            for (int i = 0; i < data.length; i++) {
                f1 = new File(path, data[i]);
                if (f1.isDirectory()) {
                    read(path, data[i]);
                } else {
                    String tmpPath = f1.getAbsolutePath();
                    
                    if(tmpPath.toLowerCase().endsWith(".nsf") == false) continue;
                    
                    ArrayList a = null;
                    a = new ArrayList();
                    long sizeInLong = f1.length();
                    double dsize = (new Long(sizeInLong)).doubleValue() / mb;
                    relativePath = tmpPath.substring(lotusHome.length(), tmpPath.length());
                    a.add(0, new Double(dsize));
                    addNewMeasure(relativePath, a);
                }
            }
        }//file.exists()
        else {
            // A missing directory is only printed; no measures are added for it.
            System.out.println((new StringBuffer("file, ").append(path).append(", does not exist")).toString());
        }
    }
}
