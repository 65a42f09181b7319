import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * This program takes one argument which is the server root and parses the "apachectl" file.
 * The basic change is that it should *NOT* make any changes if the LD_PRELOAD entry is already set to
 * our shared library. Even when it is not, then it just adds it at the end after the LD_PRELOAD value.
 * This is done using the colon separator.
 */
public class ParseApachectl {

  String serverRoot = null;

  InputStream in = null;
  //The file read stored in a list
  Vector lines = null;

  public static void main(String[] args) {

    // The arguments must be exactly "-serverRoot <dir>". Any further arguments are ignored.
    if (args.length < 2) {
      System.out.println("Usage: java ParseApachectl" +
                         " -serverRoot <server root directory> ");
      return;
    }
    if (!args[0].equalsIgnoreCase("-serverRoot")) {
      System.out.println("Usage: java ParseApachectl" +
                         " -serverRoot <server root directory> ");
      return;

    }
    if (!new File(args[1]).exists()) {
      System.out.println(" Server root directory \"" + args[1] +
                         "\" does not exist Please Enter a valid directory ");
      return;
    }
    String serverRoot = args[1];
    // A trailing slash is ensured so that "bin/apachectl" can be appended directly.
    if (!serverRoot.endsWith("/")) serverRoot = serverRoot + "/";
    String apachectl = serverRoot + "bin/apachectl";
    ParseApachectl parser = new ParseApachectl();
    parser.serverRoot = serverRoot;
    //Read the config file
    if (new File(apachectl).exists()) {
      parser.readConfigFile(apachectl);
      parser.changeConfigInfo();
    } else {
      System.out.println("File " + apachectl + " does not exist ");
      return;
    }
    parser.writeData(apachectl);
  }

  void changeConfigInfo() {
    if (lines == null || lines.size() == 0) {
      System.out.println(serverRoot + "bin/apachectl file cannot be read");
      return;
    }

    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.get(i);
      // The comment check runs before trimming, so indented comment lines still go through the
      // edits below.
      if (line == null || line.length() == 0 || line.startsWith("#")) continue;
      line = line.trim();
      //First check the LD_PRELOAD configuration
      if (line.startsWith("LD_PRELOAD")) {
        // A line that already ends in $LD_PRELOAD or in the agent library is left unchanged, so
        // running the tool again does not append a second time.
        if (!line.endsWith("$LD_PRELOAD") &&
            !line.endsWith("/opt/egurkha/lib/libapache_eg_wa.so")) {
          // Appending keeps any inherited value after the configured one. For example,
          // LD_PRELOAD=/x.so becomes LD_PRELOAD=/x.so:$LD_PRELOAD.
          line = line + ":$LD_PRELOAD";
          // The line is replaced in place, so line order is kept. The stored line is the trimmed
          // one, so its indentation is lost.
          lines.removeElementAt(i);
          lines.insertElementAt(line, i);
        }
      }
      //Also change export to preserve the values
      if (line.startsWith("export") && line.indexOf("LD_PRELOAD=") != -1 &&
          !line.endsWith("$LD_PRELOAD")) {
        // An export line that sets LD_PRELOAD is extended the same way unless it already ends in
        // $LD_PRELOAD.
        line = line + ":" + "$LD_PRELOAD";
        lines.removeElementAt(i);
        lines.insertElementAt(line, i);
      }
    } //for

  }

  void writeData(String apachectl) {
    // The file is deleted and recreated, so it is rewritten in full from the lines read earlier.
    // Errors writing single lines are ignored.
    File f = new File(apachectl);
    if (f.exists())
      f.delete();
    try {
      f.createNewFile();
    } catch (Exception e) {
      System.out.println(" File : " + apachectl + " cannot be created ");
    }
    BufferedWriter bw = null;
    try {
      bw = new BufferedWriter(new FileWriter(apachectl));
    }
    catch (Exception e) {
      System.out.println(apachectl + " cannot be found");
    }
    //Now write the data
    for (int i = 0; i < lines.size(); i++) {
      String line = (String)lines.get(i);
      try {
        bw.write(line, 0, line.length());
        bw.newLine();
      } catch (Exception e) {
      }
    }
    try {
      bw.close();
    } catch (Exception e) {
    }

  } //writeData

  //Read the whole file from the OS - make a copy
  public void readConfigFile(String apachectl) {
    // The vector is created before the file is opened, so after a read failure it holds only the
    // lines read up to that point, possibly none.
    lines = new Vector();
    BufferedReader br = null;
    InputStream in = null;
    try {
      in = new FileInputStream(apachectl);
      br = new BufferedReader(new InputStreamReader(in));
      String line = null;
      while ((line = br.readLine()) != null) {
        lines.add(line);
      }
      br.close();
      in.close();
    } catch (Exception e) {
    }

  }

}
