/*
 * Measures total physical memory as a monitoring test with one value: the constructor declares a
 * single measure, and each computeMeasures call picks a platform reader from the os.name property
 * and hands a one-element list to addNewMeasure. The Windows, AIX, HP-UX and Solaris readers run
 * an external command through execute and parse its standard output, while the Linux reader reads
 * /proc/meminfo through getBufferedReader. The readers return -5.0 on failure rather than
 * throwing, so a run with a known OS name still reports a value. main builds the test from its
 * arguments and runs it once with an empty parameter table.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SysMemoryTest extends GenericTest
{
  public SysMemoryTest(String[] args)
  {
    super(args);
    // One measure matches the single-element list that computeMeasures passes to addNewMeasure.
    setMeasureCount(1);
  }
  
  public void computeMeasures(Hashtable params)
  {
    ArrayList measureList = new ArrayList();
    double gValue = 0.0;
    String osName = getOsName();
    System.out.println("[SysMemoryTest]  ===>OS Name ===> " + osName);
    // With no OS name the method logs and returns before addNewMeasure, so that run reports
    // nothing, whereas an unsupported OS is logged and still reported as -5.0.
    if (osName == null || osName == "") 
    {
      logToErrorFile( "Error:" , "SysMemoryTest.computeMeasures",
                      "OS Name not available");
      return;
    } 
    else
    {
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
        logToErrorFile( "Error:" , "SysMemoryTest.computeMeasures",
                        "This OS Name Could'nt found ==> " + osName);
        gValue = -5.0;
      }
    }
    try
    {
      measureList.add(new Double(gValue));
    }catch(Exception e) { measureList.add(new Double(-5.0)); }
    System.out.println("[SysMemoryTest]  ===>  " + measureList);
    addNewMeasure(measureList);
  }

  private double getWindowsSystemMemory()
  {
    // Expects the script's first line as "RAM:<number>"; "RAM: 2048" gives 2048.0 because
    // parseDouble trims the space, and the remaining output is read off before closing.
    BufferedReader br = execute("cscript.exe " + 
      EgInstallInfo.getInstallDir() + 
      "/bin/findmemory.vbs //NoLogo");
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
      while ((line = br.readLine()) != null);
      try  { br.close(); } catch (Exception e) {}
      return memory;
    }catch(Exception ex)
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

  private double getAixSystemMemory()
  {
    // Takes the second token of the first realmem line that has three or more tokens and divides
    // it by 1024, so "realmem 4194304 ..." yields 4096.0.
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
    // memstat must print only the figure on its first line; it is parsed without scaling.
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
      // MemTotal is given in kB, so "MemTotal: 8000000 kB" gives 8000000/1024 = 7812.5 megabytes;
      // the method returns at the first MemTotal line with a second token.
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
    // Skips "Memory" and "size:" and parses the third token as-is, so "Memory size: 8192
    // Megabytes" gives 8192.0.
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


  public String getOsName() 
  {
    String osName = null;
    osName = System.getProperties().getProperty("os.name");
    return (osName);
  }

  /**
   * Runtime.exec splits the command string on whitespace; only standard output is read, and a
   * start failure returns null, so the calling reader reports -5.0.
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

  /**
   * Returns null when the file cannot be opened, which leaves the Linux reader at -5.0.
   */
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
    SysMemoryTest sysmemoryTest = new SysMemoryTest(s);
    sysmemoryTest.computeMeasures(new Hashtable());
  }
}
