/*
 * Reads the response of an already opened HTTP connection on its own thread, which the constructor
 * starts. run takes the status code and, on 200, either deserializes a file list (a Hashtable then
 * a Long) into data or streams the body into a file on disk. Callers poll the public done, code
 * and data fields. After a successful write, binary downloads on non-Windows hosts get line-ending
 * conversion (scripts only) and execute permission. On Windows, jar and zip downloads are copied
 * into the agent lib folder with a shell command.
 */
import com.eg.EgUDConfigInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

public class DownTestConnThread extends Thread {

    private HttpURLConnection con;
    /**
     * Set to true by run once the response is handled, on success and on failure alike; code and
     * data are meaningful only after that.
     */
    public boolean done = false;
    /**
     * Holds the HTTP status; any exception in run or getFiles resets it to 0, so 0 marks a failed
     * transfer.
     */
    public int code = 0;
    /**
     * In object mode, index 0 is the Hashtable and index 1 the Long total; line mode adds one
     * String per line.
     */
    public ArrayList data;
    private EgUDConfigInfo udConfig = new EgUDConfigInfo("agent");
    /**
     * Base target directory for non-binary downloads; the constructor adds downloads/ on Windows
     * and getFiles may replace it.
     */
    private String agentTestDir = EgUDConfigInfo.agentTestDir;
    private String agentBinDir = EgUDConfigInfo.optEgurkha + "/bin/ic/";
    private boolean isWindows = false;
    private boolean getFileNames = false;
    private String file = null;
    private boolean objectMode = false;
    private boolean binary = false;

    /**
     * start() is the last step so every field is assigned before run reads them.
     */
    public DownTestConnThread(HttpURLConnection con, boolean isWindows, String file, boolean objectMode, boolean binary) {
        this.con = con;
        this.isWindows = isWindows;
        if (isWindows) {
            agentTestDir += "downloads/";
        }
        this.objectMode = objectMode;
        this.binary = binary;
        this.file = file;
        data = new ArrayList();
        start();
    }

    public void run() {
        try {
            // Any status other than 200 leaves data empty but still sets done.
            code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                if (objectMode) {
                    getFileList();
                } else {
                    getFiles();
                }
            }
            done = true;
        } catch (Exception e) {
            code = 0;
            done = true;
            e.printStackTrace();
        }
    }

    private void getFileList() {
        InputStream in = null;

        ObjectInputStream ois = null;

        try {
            in = con.getInputStream();
            // Only classes accepted by isListClass may be resolved, so the stream can contain
            // nothing but java.lang and java.util types; any other class throws
            // InvalidClassException, which the catch below swallows, leaving data partly filled.
            ois = new ObjectInputStream(in) {
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isListClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in file list");
                    }
                    return super.resolveClass(desc);
                }
            };
            if (ois == null) {
                return;
            }
            // The sender must write the Hashtable first and the Long second; a different order
            // fails the cast.
            Hashtable ht = (Hashtable) ois.readObject();
            data.add(ht);
            Long totalBytes = (Long) ois.readObject();
            data.add(totalBytes);
        } catch (Exception e) {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception ioe) {
            }
            e.printStackTrace();
        }
    }

    // The file list consists of java.lang and java.util types (and arrays of them).
    private static boolean isListClass(String name) {
        // Array names are unwrapped first: "[Ljava.lang.String;" loses its brackets and the L...;
        // wrapper to give "java.lang.String", accepted. "[[I" reduces to "I", a one-letter
        // primitive code, and is accepted directly.
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            } else {
                return false;
            }
        }
        int dot = n.lastIndexOf('.');
        // A class with no package gives "" and is rejected; the test is exact, so
        // "java.util.concurrent" subpackages also fail.
        String pkg = (dot < 0) ? "" : n.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }

    private void getFileNames() {
        InputStream in = null;

        DataInputStream ois = null;

        try {
            in = con.getInputStream();
            if (in == null) {
                return;
            }
            ois = new DataInputStream(in);

            String name;
            while ((name = ois.readLine()) != null) {
                data.add(name);
            }

            ois.close();
        } catch (Exception e) {
            try {
                if (ois != null)
                    ois.close();
            } catch (Exception ioe) {
            }
            e.printStackTrace();
        }
    }

    private void getFiles() {
        InputStream in = null;
        DataInputStream dis = null;
        FileOutputStream fos = null;
        int index = (-1);

        try {
            in = con.getInputStream();
            if (in == null) {
                return;
            }
            dis = new DataInputStream(in);

            // When we selected specific file to download.
            index = file.indexOf(":");
            if (index < 0) { // No protocol string
                int i = file.indexOf("|");
                if (i >= 0) {
                    file = file.substring(i + 1);
                }
                if (file.startsWith("com.eg.")) {
                    file = file.substring("com.eg.".length());
                    if (agentTestDir.endsWith("/")) {
                        agentTestDir += ("com/eg/");
                    } else {
                        agentTestDir += ("/com/eg/");
                    }
                    File dirtmp = new File(agentTestDir);
                    if (!dirtmp.exists()) {
                        dirtmp.mkdirs();
                    }
                } else {
                    // Recomputes the same default the constructor set, dropping any com/eg/
                    // suffix.
                    agentTestDir = EgUDConfigInfo.agentTestDir;
                    if (isWindows) {
                        agentTestDir += ("downloads/");
                    }
                }
                file += ".class";
            } else {
                file = file.substring(index + 1);
                index = file.indexOf(":");
                if (index >= 0) { // protocol mentioned.
                    file = file.substring(index + 1);
                }
            }
            // This redirection has no effect when binary is set, since the binary branch writes to
            // agentBinDir.
            if (!isWindows && (file.endsWith(".jar") || file.endsWith(".zip"))) {
                agentTestDir = EgUDConfigInfo.optEgurkha + "/agent/lib/";
            }
            if (binary) {
                fos = new FileOutputStream(agentBinDir + file);
            } else {
                fos = new FileOutputStream(agentTestDir + file);
            }
            int ch;
            int count = 0;
            // Copies byte by byte until end of stream; the response length is not checked.
            while ((ch = dis.read()) != -1) {
                fos.write(ch);
            }
            fos.close();
            dis.close();

        } catch (Exception e) {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception ioe) {
            }
            // fos being non-null means the target file was created, so the partial file is removed
            // before reporting failure with code 0.
            if (fos != null) {
                new File(binary ? agentBinDir + file : agentTestDir + file).delete();
            }
            code = 0;
            e.printStackTrace();
            return;
        }

        // Reached only after a complete write, because the catch above returns.
        if (binary && !isWindows) {
            performDos2Unix(agentBinDir, file);
            changeExecPerm(agentBinDir + file);
        }

        // The copy runs with /Y so an existing jar is overwritten; the command output is not
        // inspected, and the downloaded copy is deleted whenever the call returns without
        // throwing.
        if (isWindows && (file.endsWith(".jar") || file.endsWith(".zip"))) {
            boolean status = false;
            try {
                String installDir = EgInstallInfo.getInstallDir();
                String cmdsrc = "cmd.exe /c copy " + 
                                installDir + "\\lib\\downloads\\" + 
                                file + " " + 
                                installDir + "\\agent\\lib /Y";
                EgUtilities eg = EgUtilities.createInstance();
                ArrayList status1 = eg.getExecOutputLines(cmdsrc);
                status = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            if (status) {
                File tmpfile = new File(EgUDConfigInfo.optEgurkha + "/lib/downloads/" + file);
                tmpfile.delete();
            }
        }
    }

    private void performDos2Unix(String dir, String file) {
        // Check to see there is a need to call dos2unix for this file...
        if (!isScriptFile(dir, file)) {
            return;
        }

        // Then, call it.
        String cmdstr = "d2u " + dir + " " + file;
        EgUtilities eg = EgUtilities.createInstance();
        ArrayList status = eg.getExecOutputLines(cmdstr);
    }

    // Returns true if we detect that the "file" is indeed a script file.
    // Basically, looks at the first line of the file to see if it is a #! line
    private boolean isScriptFile(String dir, String file) {
        // Any failure to open or read the file is treated as not a script.
        String fileToCheck = dir + file;
        File f = new File(fileToCheck);

        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new FileReader(f));

            if (bf != null) {
                String onlyLine = bf.readLine();
                if ((onlyLine != null) && (onlyLine.startsWith("#!"))) {
                    try {
                        bf.close();
                    } catch (Exception ex) {
                    }
                    return true;
                }
            }
            bf.close();
        } catch (Exception e) {
            try {
                if (bf != null) bf.close();
            } catch (Exception ex) {
            }
        }
        return false;
    }

    private void changeExecPerm(String file) {
        // The path is passed unquoted, and the command output is discarded.
        String cmdstr = "chmod +x " + file;
        EgUtilities eg = EgUtilities.createInstance();
        ArrayList status = eg.getExecOutputLines(cmdstr);
    }
}
