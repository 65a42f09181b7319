/*
 * Reports the machine's total physical memory as a double, choosing a reader for the platform from
 * the os.name system property. getMemory lowercases that name and branches on its prefix. The
 * Windows, AIX, HP-UX and Solaris readers run an external command through execute and scan its
 * standard output, while the Linux reader opens /proc/meminfo through getBufferedReader. Each
 * failure path shown, from a missing OS name to an unsupported platform, a command that cannot
 * start or a line that cannot be parsed, yields -5.0 instead of an exception.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class SysMemory {

  /**
   * Matching is by prefix on the lowercased name, so any name starting with "windows" takes the
   * first branch; the unit of the result is whatever the chosen reader returns, since only the
   * Linux and AIX readers scale their number.
   */
  public double getMemory()
  {
    double gValue = 0.0;
    String osName = getOsName();
    if (osName == null || osName == "") 
    {
      System.out.println("Could n't get the os name of this system");
      return -5.0;
    }
    osName = osName.toLowerCase();

    if (osName.startsWith("windows"))
    {
      gValue = getWindowsSystemMemory();
    }
    else if (osName.startsWith("linux"))
    {
      gValue = getLinuxSystemMemory();
    }
    else if (osName.startsWith("sunos"))
    {
      gValue = getSolarisSystemMemory();
    }
    else if (osName.startsWith("hp-ux"))
    {
      gValue = getHpuxSystemMemory();
    }
    else if (osName.startsWith("aix"))
    {
      gValue = getAixSystemMemory();
    }
    else
    {
      System.out.println("Does not support this os '" + osName + "'");
      return -5.0;
    }
    return (gValue);
  }

  private double getWindowsSystemMemory()
  {
    // Expects the script's first output line in the form "RAM:<number>"; for "RAM: 2048" the split
    // on ':' gives "RAM" and " 2048", and parseDouble trims the space to give 2048.0.
    BufferedReader br = execute("cscript.exe " +
      EgInstallInfo.getInstallDir() + "/bin/findmemory.vbs //NoLogo");
    double memory = -5.0;
    if (br == null) 
      return memory;
    String line = "";
    try 
    {
      line = br.readLine();
      if (line == null)
        return memory;
      //parse line
      if (line.toLowerCase().startsWith("ram"))
      {
        StringTokenizer st = new StringTokenizer(line, ":");
        int countTokens = st.countTokens();
        if (countTokens>=2)
        {
          st.nextToken();
          String value = st.nextToken();
          double d = Double.parseDouble(value);
          memory = d;
        }
      }
      line = null;
      while ((line =  br.readLine()) != null);
      try { br.close();} catch (Exception e) {}
    } 
    catch (Exception ex) 
    {
      try 
      {
        if (br != null) {
          br.close();
        }
      } 
      catch (Exception e1) {
      }
      return -5.0;
    }
    return memory;
  }

  private double getAixSystemMemory()
  {
    // The first realmem line with at least three whitespace tokens is used: its second token is
    // divided by 1024, so "realmem 4194304 ..." yields 4096.0, and the loop stops there.
    BufferedReader br = execute("lsattr -El sys0 -a realmem");
    double memory = -5.0;
    if (br == null) 
      return memory;
    String line = "";
    try 
    {
      while ((line=br.readLine()) != null) 
      {
        if ( line.toLowerCase().startsWith("realmem") )
        {
          StringTokenizer st = new StringTokenizer(line);
          if ( st.countTokens() >= 3 )
          {
            st.nextToken();
            String value = st.nextToken();
            double d = Double.parseDouble(value);
            memory = d/(1024.0);
            break;
          }
        }
      }
      try { br.close();} catch (Exception e) {}
      return memory;
    } 
    catch (Exception ex) 
    {
      try 
      {
        if (br != null) {
          br.close();
        }
      } catch (Exception e1) {
      }
      return -5.0;
    }
  }

  private double getHpuxSystemMemory()
  {
    // The memstat program must print the figure alone on its first line; that line is trimmed and
    // parsed without scaling, and later lines are only read off.
    BufferedReader br = execute(EgInstallInfo.getInstallDir() + "/bin/memstat");
    double memory = -5.0;
    if (br == null) 
      return memory;
    String line = "";
    try 
    {
      line = br.readLine();
      if (line == null)
        return memory;
      //memory is in line
      double d = Double.parseDouble(line.trim());
      line = null;
      while ((line =  br.readLine()) != null);
      try { br.close();} catch (Exception e) {}
      memory = d;
    } 
    catch (Exception ex) 
    {
      try 
      {
        if (br != null) {
          br.close();
        }
      } catch (Exception e1) {
      }
      return -5.0;
    }
    return memory;
  }

  private double getLinuxSystemMemory()
  { 
    double memory = -5.0;
    try
    {
      // /proc/meminfo gives MemTotal in kB, as in "MemTotal: 16314532 kB", so the second token
      // divided by 1024 is megabytes, here about 15932.16; errors are printed and leave -5.0.
      BufferedReader br = getBufferedReader("/proc/meminfo");
      if (br != null)
      {
        String line = "";
        while ((line = br.readLine()) != null)
        {
          if (line.toLowerCase().startsWith("memtotal"))
          {
            StringTokenizer st = new StringTokenizer(line);
            if (st.countTokens()>=2)
            {
              st.nextToken();
              String value = st.nextToken();
              double d = Double.parseDouble(value);
              memory = d/(1024.0);
              return memory;
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      System.out.println("Error in getLinuxSystemMemory:"+ex);
    }
    return memory;
  }
  
  private double getSolarisSystemMemory()
  {
    // The first two tokens of "Memory size: 8192 Megabytes" are skipped and the third is used
    // unscaled, giving 8192.0.
    BufferedReader br = execute("/etc/prtconf");
    double memory = -5.0;
    if (br == null) 
      return memory;
    String line = "";
    try 
    {
      while ((line=br.readLine()) != null) 
      {
        if ( line.toLowerCase().startsWith("memory size") )
        {
          StringTokenizer st = new StringTokenizer(line);
          if ( st.countTokens() >= 3 )
          {
            st.nextToken();
            st.nextToken();
            String value = st.nextToken();
            memory = Double.parseDouble(value);
            break;
          }
        }
      }
      try { br.close();} catch (Exception e) {}
      return memory;
    } 
    catch (Exception ex) 
    {
      try 
      {
        if (br != null) {
          br.close();
        }
      } catch (Exception e1) {
      }
      return -5.0;
    }
  }


  public String getOsName() {
    String osName = null;
    osName = System.getProperties().getProperty("os.name");
    return (osName);
  }

  /**
   * Runtime.exec with one string splits the command on whitespace; only the child's standard
   * output is wrapped, and a failed start returns null, which each caller turns into -5.0.
   */
  private BufferedReader execute(String args) 
  {
    BufferedReader br = null;
    Runtime r = Runtime.getRuntime();
    Process process = null;
    try {
      process = r.exec(args);
      if (process == null) {
        return null;
      }
      br = new BufferedReader(new InputStreamReader(process.getInputStream()));
    } 
    catch (Exception ex) 
    {
      return null;
    }
    return (br);
  }

  private BufferedReader getBufferedReader(String filename) 
  {
    BufferedReader br = null;
    try 
    {
      FileInputStream fis = new FileInputStream(filename);
      br = new BufferedReader(new InputStreamReader(fis));
    }
    catch (Exception e) 
    {
      return null;
    }
    return br;
  }

  public static void main(String s[])
  {
    SysMemory sysmem = new SysMemory();
    System.out.println("System Memory=" + sysmem.getMemory());
  }
}
