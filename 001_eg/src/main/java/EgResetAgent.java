/*
 * Rewrites the agent's start_agent script under optEgurkha/bin with a new manager host, port, SSL
 * and highSecurity flags and optional proxy settings, and reads the current host and port back out
 * of it. changeConfigInfo first has createCopy copy the script to a temporary file, then has
 * updateConfig read that copy line by line and write the edited lines over the original, after
 * which the copy is deleted. The fileCopy field carries the copy's path from createCopy to
 * updateConfig, so createCopy must run first on the same instance. Most I/O errors are printed to
 * standard output and the method returns or carries on.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class EgResetAgent extends EgConfigInfo
{

    /**
     * Streams used only by createCopy, and closed there after the copy.
     */
    FileInputStream readFile = null;
    FileOutputStream writeFile = null;

    /**
     * Path of the temporary copy; set by createCopy and read and deleted by updateConfig.
     */
    String fileCopy = "";
    String s_oldManagerAddress = "";


    String start_agentFile = optEgurkha + "/bin/start_agent";
    /**
     * total holds the byte count that createCopy sizes its buffer from.
     */
    int total, length;

    // host and portNo will be changed...

    public void changeConfigInfo(String inputHost, String inputPortNo,
                                 String ssl,
                                 String highSecurity,
                                 String proxyHost,
                                 String proxyPort,
                                 String proxyUsername,
                                 String proxyPassword) {
        // The copy must exist before updateConfig runs, because updateConfig reads from the copy
        // while it truncates and rewrites start_agentFile.
        createCopy(start_agentFile);
        updateConfig(start_agentFile, inputHost, inputPortNo, ssl, highSecurity,
                     proxyHost, proxyPort, proxyUsername, proxyPassword);
    }

    /**
     * Scans the whole script, so if several lines start with "host=", the last one wins. The value
     * is the text after the first '=', trimmed; for example, "host= mgr " gives "mgr". Returns ""
     * if no such line exists.
     */
    public String getOldManagerAddress() {
        String oldManagerAddress = "";
        BufferedReader bufferedReader = null;

        try {
          bufferedReader = new BufferedReader( new FileReader(start_agentFile));
        }
        catch(FileNotFoundException e) {
            System.out.println (" File Not Found");
        }

        // A continue inside this do-while jumps to the condition check, so blank lines are skipped
        // and a null from readLine ends the loop.
        String line = "junky";
        do {
            try {
                line = bufferedReader.readLine();
                if ((line == null) || (line.length() <=0)) {
                    continue;
                };
                if(line.startsWith("host=")) {
                    oldManagerAddress = line.substring(line.indexOf("=")+1).trim();
                }
            } catch (IOException e) {
                System.out.println ("IOException e is " + e.toString());
            }
        } while (line != null);

        try {
            bufferedReader.close();

        } catch (IOException e) {
        System.out.println ("File Close  Error");
        }
        return oldManagerAddress;
    }


    /**
     * Same scan as getOldManagerAddress, but for the last line that starts with "portNo=".
     */
    public String getOldPorts() {
        String oldPort = "";
        BufferedReader bufferedReader = null;

        try {
          bufferedReader = new BufferedReader( new FileReader(start_agentFile));
        }
        catch(FileNotFoundException e) {
            System.out.println (" File Not Found");
        }

        String line = "junky";
        do {
            try {
                line = bufferedReader.readLine();
                if ((line == null) || (line.length() <=0)) {
                    continue;
                };
                if(line.startsWith("portNo=")) {
                    oldPort = line.substring(line.indexOf("=")+1).trim();
                }
            } catch (IOException e) {
                System.out.println ("IOException e is " + e.toString());
            }
        } while (line != null);

        try {
            bufferedReader.close();

        } catch (IOException e) {
            System.out.println ("File Close  Error");
        }
        return oldPort;
    }




    public void createCopy(String fileName) {

        // The stamp is the current millisecond count modulo 10000, so copy names range from
        // eg_0.conf to eg_9999.conf.
        long stamp = new Date().getTime() % 10000;
        String tmpFolder = "/opt/egurkha/tmp/";
        fileCopy = tmpFolder + "eg_" +stamp+".conf";

        try {
            readFile = new FileInputStream (fileName);
            // Opening the output stream creates the copy, or truncates it if it already exists.
            writeFile = new FileOutputStream (fileCopy);
           // Obtaining size of file
           total = readFile.available();
        }
        catch (IOException e) {
            System.out.println (" Error In Reading File "+fileName);
            return;
        }

        // The buffer is sized from available(), and one read call fills it before one write sends
        // it to the copy.
        byte buffer[] = new byte [total];
        boolean copied = true;

        try {
            // read file into buffer
            readFile.read(buffer);

            // write buffer contents to the file
            writeFile.write (buffer);
        } catch (IOException e) {
            System.out.println (" Error In File Reading " + fileName);
            copied = false;
        }

        try {
            readFile.close();
            writeFile.close();

        } catch (IOException e) {
            System.out.println ("File Close Error" + fileName);
        }
        // A partly written copy is removed, so updateConfig will find no copy and leave the script
        // as it was.
        if (!copied) {
            new File(fileCopy).delete();
        }
    }

    // Update the config information...
    public void updateConfig( String fileName,
                              String inputHost,
                              String inputPortNo,
                              String ssl,
                              String highSecurity,
                              String proxyHost,
                              String proxyPort,
                              String proxyUsername,
                              String proxyPassword) {
        String line = "Data";
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;

        // stores the new value in that one...
        String newVal = "";


        // The reader is opened before the writer. If the copy is missing, the exception fires
        // before FileWriter truncates the original, and the null check below returns with the
        // script unchanged.
        try {
            bufferedReader = new BufferedReader( new FileReader(fileCopy) );
            bufferedWriter = new BufferedWriter( new FileWriter(fileName) );
        }
        catch(FileNotFoundException e)
        {
            System.out.println (fileCopy + " File Not Found");
        }
        catch(IOException e)
        {
            System.out.println (fileName + " file could not be created.");
        }
        if (bufferedReader == null) {
            return;
        }

        int lineNo = 0;
        lineNo = 0;
        String hostToken = "host=";
        String portToken = "portNo=";
        String proxyHostToken = "proxyHost=";
        String proxyPortToken = "proxyPort=";
        String proxyHostExpToken = "export proxyHost proxyPort";
        String proxyUsernameToken = "proxyUsername=";
        String proxyPasswordToken = "proxyPassword=";
        String proxyUsernameExpToken = "export proxyUsername proxyPassword";
        String proxyArgument = null;
        boolean wroteProxies = false;

        // Every input line is written back unless it is an old proxy line. An empty line, and the
        // final null at end of file, both become a blank line, so the rewritten script ends with
        // one extra blank line.
        do {
            ++lineNo;
            try {
                line = bufferedReader.readLine();
                // Only a file whose name ends in start_agent is edited. For any other name, each
                // line is replaced by a blank line.
                if (fileName.endsWith("start_agent")) {
                    if ((line==null) || (line.length() <=0)) {
                        bufferedWriter.newLine();
                        continue;
                    } else if(line.startsWith(hostToken)) {
                        newVal = hostToken + inputHost;
                        bufferedWriter.write(newVal);
                        bufferedWriter.newLine();
                    }
                    else if(line.startsWith(portToken)) {
                        newVal = portToken + inputPortNo;
                        bufferedWriter.write(newVal);
                        bufferedWriter.newLine();
                    }
                    else if(line.startsWith(proxyHostToken) ||
                            line.startsWith(proxyPortToken) ||
                            line.startsWith(proxyHostExpToken) ||
                            line.startsWith(proxyUsernameToken) ||
                            line.startsWith(proxyPasswordToken) ||
                            line.startsWith(proxyUsernameExpToken)) {
                        // Ignore...
                    }
                    else if(line.startsWith("nohup")) {
                        // Old proxy assignments and exports are dropped by the branch above so
                        // they can be regenerated here. The nohup line keeps its text before
                        // "-ssl" and from the first ">" on, and the middle is rebuilt. For
                        // example, "nohup java X -ssl false -highSecurity false > log" with ssl
                        // "true" and highSecurity "false" becomes "nohup java X -ssl true
                        // -highSecurity false > log". The line must contain both "-ssl" and ">",
                        // or substring throws and the catch below skips writing it.
                        int ssl_index = line.indexOf("-ssl");
                        int redir_index = line.indexOf(">");
                        String start_agent_line = line.substring(0, ssl_index);
                        String rest_of_line = line.substring(redir_index);
                        newVal = start_agent_line + "-ssl " + ssl + " -highSecurity " + highSecurity;
                        // The proxy variable lines are written once, just before the first nohup
                        // line. proxyArgument is kept, so any later nohup line also gets the proxy
                        // flags.
                        if (! wroteProxies) {
                            wroteProxies = true;
                            if (proxyHost != null) {
                                bufferedWriter.write(proxyHostToken + proxyHost);
                                bufferedWriter.newLine();
                                bufferedWriter.write(proxyPortToken + proxyPort);
                                bufferedWriter.newLine();
                                bufferedWriter.write(proxyHostExpToken);
                                bufferedWriter.newLine();
                                proxyArgument = " -proxyHost $proxyHost -proxyPort $proxyPort";
                                // Credentials are written only when a proxy host was also given.
                                if (proxyUsername != null) {
                                    bufferedWriter.write(proxyUsernameToken + proxyUsername);
                                    bufferedWriter.newLine();
                                    bufferedWriter.write(proxyPasswordToken + proxyPassword);
                                    bufferedWriter.newLine();
                                    bufferedWriter.write(proxyUsernameExpToken);
                                    bufferedWriter.newLine();
                                    proxyArgument += " -proxyUsername $proxyUsername -proxyPassword $proxyPassword";
                                }
                            }
                        }
                        if (proxyArgument != null) {
                            newVal += proxyArgument;
                        }
                        newVal += " " + rest_of_line;
                        bufferedWriter.write(newVal);
                        bufferedWriter.newLine();
                    }
                    else {
                        bufferedWriter.write(line, 0, line.length());
                        bufferedWriter.newLine();
                    }
                }
                else {
                    bufferedWriter.newLine();
                }
            } catch(Exception e) {
                System.out.println ("write Error for file " + fileName);
            }
        }while (line != null);

        try {
            bufferedReader.close();
            bufferedWriter.close();

        } catch (IOException e) {
            System.out.println ("File Close  Error for " + fileName);
        }

        // Once the script is rewritten, the temporary copy is deleted.
        bufferedReader = null;
        try {
            File file = new File(fileCopy);
            file.delete();
        } catch (NullPointerException e) {
            // NO OP
        }
    }

}
