/*
 * Gathers per-process CPU and memory figures from a glance adviser run and joins them, by process
 * id, with the user and command line from a process-listing script, caching the joined rows for a
 * short time. glanceResults runs executePSCmd and then executeGlanceCmd (both read command output
 * through executeProgram) and merges the two tables in filledWithArgsWithTotal. It stores the rows
 * in the static resultHash and the refresh time in times, under the sync1 lock, so all instances
 * share one cache. The filtered entry point then ranks the rows by memory or cpu and formats up to
 * ten of them as "pid;value;name;user" strings.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class GetGlance 
{

  /**
   * Static lock shared by every instance; it guards times and resultHash. new String makes it a
   * distinct object rather than the interned literal.
   */
  private static String sync1 = new String ("sync1");
  /**
   * Maps "glanceTime" to the millisecond time of the last refresh that produced rows. An empty
   * refresh never sets it, so the next call runs the commands again.
   */
  private static Hashtable times = new Hashtable();
  /**
   * Cache lifetime in milliseconds, compared against the difference of currentTimeMillis values.
   */
  private static long timeout = 30000;
  /**
   * Maps "psWithGlance" to the cached row list. It is replaced by an empty table at the start of
   * each refresh.
   */
  private static Hashtable resultHash = new Hashtable();




  /**
   * Runs pslist.sh from the install directory and maps each Long pid to [user, command]. Any line
   * containing "PID" is treated as a header. A non-numeric first token throws, ends parsing and
   * returns the rows collected so far.
   */
  private Hashtable executePSCmd ()
  {
    Hashtable pssData = new Hashtable();
    try
    {
      String cmd = EgInstallInfo.getInstallDir() + "/bin/dd/" + "pslist.sh";
      ArrayList stdout = executeProgram(cmd);
      if(stdout != null && stdout.size() != 0)
      {
        int n = stdout.size();
        for(int i = 0; i < n; i++)
        {
          String processname = "";
          String line = (String)stdout.get(i);
          if(line != null && line.trim().length() != 0)
          {
            String data = line.trim();
            if(data.startsWith("PID") || data.indexOf("PID") > -1)
              continue;
            StringTokenizer st = new StringTokenizer(data);
            if(st.countTokens() >= 3)
            {
              String temp = st.nextToken();
              if(temp == null || temp.trim().length() == 0)
                continue;
              temp = temp.trim();
              Long pid = new Long(temp);
              temp = st.nextToken();
              if(temp == null || temp.trim().length() == 0)
                continue;
              temp = temp.trim();
              String user = temp;
              temp = st.nextToken();
              processname = temp;
              // Appends every token after the second, joined by single spaces; "123 root
              // /usr/bin/foo -x" gives "/usr/bin/foo -x".
              for(;st.hasMoreTokens(); processname = processname + " " + temp)
                temp = st.nextToken();

              ArrayList details = new ArrayList();
              details.add(user);
              details.add(processname);
              // A repeated pid replaces the earlier entry.
              pssData.put(pid,details);
            }
          }
        }

      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return pssData;
  }


  /**
   * Runs glance in adviser-only mode with the glancememdd.txt syntax file and maps each Long pid
   * to [cpu, memoryMB]. Only the lines between the first and second "---Glance Working at--"
   * markers are read. Reaching the second marker returns at once, so only one sample is kept.
   */
  private Hashtable executeGlanceCmd ()
  {
    ArrayList glanceData = new ArrayList();
    Hashtable hash = new Hashtable();
    try
    {
      String cmd = "/opt/perf/bin/glance -j 5 -iterations 0 -syntax " + EgInstallInfo.getInstallDir() + "/bin/dd/" + "glancememdd.txt -adviser_only";
      ArrayList stdout = executeProgram(cmd);
      if(stdout != null && stdout.size() != 0)
      {
        // lines before the first marker are header; a second marker ends the sample
        boolean isHeader = true;
        int n = stdout.size();
        for(int i = 0; i < n; i++)
        {
          String processname = "";
          String line = (String)stdout.get(i);
          if(line != null && line.trim().length() != 0)          
          {
            {
              if(isHeader)
              {
                if(line.indexOf("---Glance Working at--") > -1)
                  isHeader = false;
              }
              else
              {
                if(line.indexOf("---Glance Working at--") > -1)
                {
                  return hash;
                }
                else
                {
                  StringTokenizer st = new StringTokenizer(line);
                  if(st.countTokens() >= 3)
                  {
                    String pid = st.nextToken();
                    if(pid == null || pid.trim().length() == 0)
                      continue;
                    pid = pid.trim();
                    // Columns are expected in the order pid, memory, cpu, which is the reverse of
                    // the order stored in the row list.
                    String memory = st.nextToken();
                    if(memory == null || memory.trim().length() == 0)
                      continue;
                    memory = memory.trim();
                    String cpu = st.nextToken();
                    if(cpu == null || cpu.trim().length() == 0)
                      continue;
                    cpu = cpu.trim();
                    Long pidL = new Long(pid);
                    double memD = convertToMB(memory);
                    double cpuD = 0.0D;
                    try
                    {
                      cpuD = Double.parseDouble(cpu);
                    }
                    catch(Exception e8)
                    {
                      // A row whose cpu column is not a number is dropped; a non-numeric pid
                      // instead throws to the outer catch.
                      continue;
                    }
                    ArrayList cpumem = new ArrayList();
                    cpumem.add(new Double(cpuD));
                    cpumem.add(new Double(memD));
                    try{
                    	 hash.put(pidL, cpumem);
                    	}catch(Exception ex){}
                  }
                }
              }
            }
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return hash;
  }
  
  /**
   * Builds rows [pid, trimmed user, cpu, memory, name] for each glance pid that also has a ps
   * entry. Pids found only in the ps table are ignored. Row order follows Hashtable enumeration,
   * which is unspecified.
   */
  private ArrayList filledWithArgsWithTotal(Hashtable glanceHash, Hashtable psHash)
  {
    ArrayList filled = new ArrayList ();
    try
    {
      if (glanceHash == null || glanceHash.size () == 0)
      {
        return filled;
      }
      if (psHash == null || psHash.size () == 0)
      {
        return filled;
      }
      Enumeration keys = glanceHash.keys ();
      while (keys.hasMoreElements ())
      {
        Long pidL = (Long) keys.nextElement ();
        if (pidL == null) continue;
        ArrayList values = (ArrayList) glanceHash.get (pidL);
        if (values == null || values.size () < 2) continue;
        Double cpuD = (Double) values.get (0);
        if (cpuD == null) continue;
        Double memD = (Double) values.get (1);
        if (memD == null) continue;
        ArrayList psetails = (ArrayList) psHash.get (pidL);
        if (psetails == null || psetails.size () < 2) continue;
        String user = (String) psetails.get (0);
        if (user == null || user.trim () . length () == 0) continue;
        user = user.trim ();
        String pname = (String) psetails.get (1);
        if (pname == null || pname.trim () . length () == 0) continue;
        ArrayList detail = new ArrayList ();
        detail.add (pidL);
        detail.add (user);
        detail.add (cpuD);
        detail.add (memD);
        detail.add(pname);
        filled.add (detail);
      }
    }
    catch (Exception e) {
      e.printStackTrace ();
    }
    return filled;
  }


  /**
   * Returns cached rows while they are younger than timeout, otherwise refreshes them. The whole
   * refresh runs inside the lock, so concurrent callers wait for it. Any empty stage returns an
   * empty list without updating the timestamp. Example: a refresh at 1000 ms serves a call at
   * 20000 ms (19000 < 30000), while a call at 32000 ms triggers a new refresh.
   */
  private ArrayList glanceResults()
  {
    Hashtable psHash = new Hashtable();
    Hashtable glanceHash = new Hashtable();
    ArrayList filled = new ArrayList();
    try
    {
      synchronized(sync1)
      {
        long secondsUsed = 0L;
        long currentTime = System.currentTimeMillis();
        Long timeStamp = (Long)times.get("glanceTime");
        if(timeStamp == null)
        {
          resultHash = new Hashtable();
          psHash = executePSCmd();
          if(psHash == null || psHash.size() == 0)
            return filled;
          glanceHash = executeGlanceCmd();
          if(glanceHash == null || glanceHash.size() == 0)
            return filled;
          filled = filledWithArgsWithTotal(glanceHash, psHash);
          if(filled == null || filled.size() == 0)
            return filled;
          else
          {
            resultHash.put("psWithGlance", filled);
            times.put("glanceTime", new Long(System.currentTimeMillis()));
            return filled;
          }
        }
        else
        {
          secondsUsed = currentTime - timeStamp.longValue();
          if(secondsUsed < timeout)
          {
            // clone copies only the table, so the returned list is the same instance held in the
            // cache; a caller that changes it changes the cached rows.
            Hashtable ntable = (Hashtable)resultHash.clone();
            if(ntable != null && ntable.size() > 0)
            {
              filled = (ArrayList)ntable.get("psWithGlance");
              return filled;
            } else
            {
              return filled;
            }
          } 
          else
          {
              resultHash = new Hashtable();
              psHash = executePSCmd();
              if(psHash == null || psHash.size() == 0)
                return filled;
              glanceHash = executeGlanceCmd();
              if(glanceHash == null || glanceHash.size() == 0)
                return filled;
              filled = filledWithArgsWithTotal(glanceHash, psHash);
              if(filled == null || filled.size() == 0)
                return filled;
              else
              {
                resultHash.put("psWithGlance", filled);
                times.put("glanceTime", new Long(System.currentTimeMillis()));
                return filled;
              }            
          }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return filled;
  }


  /**
   * The filter must be "memory" or "cpu", in any case. Any other value leaves every value at 0, so
   * nothing is returned. A null filter throws inside topTenMemProcesses and an empty list is
   * returned here.
   */
  public ArrayList glanceResultsWithTotalArgs (String filter)
  {
    ArrayList toReturn = new ArrayList ();
    try
    {
       ArrayList glanceResults = glanceResults ();
       if (glanceResults == null || glanceResults.size () == 0) return toReturn;
       toReturn = topTenMemProcesses (glanceResults, filter);
    }
    catch (Exception e)
    {
      e.printStackTrace ();    
    }
    return toReturn; 
  }

  /**
   * Returns the joined five-element rows themselves, without ranking or formatting.
   */
  public ArrayList glanceResultsWithTotalArgs ()
  {
    ArrayList toReturn = new ArrayList ();
    try
    {
       toReturn = glanceResults ();
       if (toReturn == null || toReturn.size () == 0) return toReturn;
       
    }
    catch (Exception e)
    {
      e.printStackTrace ();    
    }
    return toReturn; 
  }

  /**
   * Copies the rows into parallel arrays, sorts them descending by the chosen column and formats
   * the first ten. Each row is assumed to have the five-element layout built by
   * filledWithArgsWithTotal.
   */
  private ArrayList topTenMemProcesses(ArrayList glanceResults, String filter)
  {
    if(glanceResults == null || glanceResults.size() == 0)
      return null;
    double memSum = 0.0D;
    ArrayList tempProcesses = new ArrayList();
    int n = glanceResults.size();
    double mem[] = new double[n];
    String users[] = new String[n];
    String names[] = new String[n];
    long pids[] = new long[n];
    String processName = "";
    String user = "";
    long pid = 0L;
    for(int i = 0; i < n; i++)
    {
      ArrayList dataVector = (ArrayList)glanceResults.get(i);
      Long pidO = (Long)dataVector.get(0);
      pids[i] = pidO.longValue();
      String userName = (String)dataVector.get(1);
      users[i] = userName;
      String pname = (String)dataVector.get(4);
      names[i] = pname;
      Double mO = null;
      if(filter.equalsIgnoreCase("memory"))
      {
        mO = (Double)dataVector.get(3);
        mem[i] = mO.doubleValue();
      }
      else
      if(filter.equalsIgnoreCase("cpu"))
      {
        mO = (Double)dataVector.get(2);
        mem[i] = mO.doubleValue();
      }
    }

    // sort descending by the selected value
    for(int i = 0; i < n; i++)
    {
      // Each new element is swapped past every smaller earlier one, so the prefix 0..i stays
      // sorted descending. Example: [5,3,1] plus 4 becomes [5,4,1,3], then [5,4,3,1].
      for(int j = 0; j < i; j++)
        if(mem[i] > mem[j])
        {
          double t = mem[i];
          mem[i] = mem[j];
          mem[j] = t;
          String tS = names[i];
          names[i] = names[j];
          names[j] = tS;
          long tL = pids[i];
          pids[i] = pids[j];
          pids[j] = tL;
          String tn = users[i];
          users[i] = users[j];
          users[j] = tn;
        }

    }

    String entry = "";
    for(int i = 0; i < mem.length; i++)
    {
      // The limit counts array positions, so zero entries skipped below still use up slots.
      // Because they sort last, this only matters when fewer than ten values are positive.
      if(i >= 10)
        break;
      if(mem[i] <= 0.0D)
        continue;
      // Example: pid 4321, value 12.3456, name "java", user "app" gives "4321;12.35;java;app".
      tempProcesses.add(new StringBuffer(String.valueOf(pids[i])).append(";").append(round(mem[i], 2)).append(";").append(names[i]).append(";").append(users[i]).toString());
    }

    return tempProcesses;
  }

  /**
   * Returns megabytes from strings such as "512mb" or "2048kb"; "2048kb" gives 2048 / 1024 = 2.0.
   * The match is case-sensitive. Other units, no unit or an unparseable number give 0.
   */
  private double convertToMB(String memin)
  {
    double memout = 0.0D;
    try
    {
      if(memin == null || memin.trim().length() == 0)
        return memout;
      memin = memin.trim();
      if(memin.indexOf("mb") > -1)
      {
        int index = memin.indexOf("mb");
        if(index > -1)
        {
          String mem = memin.substring(0, index);
          try
          {
            memout = Double.parseDouble(mem);
          }
          catch(Exception e) { }
        }
      } else
      if(memin.indexOf("kb") > -1)
      {
        int index = memin.indexOf("kb");
        if(index > -1)
        {
          String mem = memin.substring(0, index);
          try
          {
            double kb = Double.parseDouble(mem);
            memout = kb / 1024D;
          }
          catch(Exception e) { }
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return memout;
  }

  /**
   * Treats the first element of getExecOutputLines as the list of output lines and copies it. A
   * failure or no output gives an empty list, never null.
   */
  private ArrayList executeProgram(String command)
  {
    ArrayList fillerVec = new ArrayList();
    try
    {
      ArrayList outPut = EgUtilities.createInstance().getExecOutputLines(command);
      if(outPut != null && outPut.size() > 0)
      {
        ArrayList outLines = (ArrayList)outPut.get(0);
        if(outLines != null && outLines.size() > 0)
        {
          int size = outLines.size();
          for(int i = 0; i < size; i++)
            fillerVec.add((String)outLines.get(i));
        }
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return fillerVec;
  }


  /**
   * Formats d with the given number of decimals, rounding half up on the magnitude. When places is
   * 0 or less it rounds half away from zero to an int.
   */
  public String round(double d, int places)
  {
    if(places <= 0)
      return "" + (int)(d + (d <= 0.0D ? -0.5D : 0.5D));
    String IP = "";
    if(d < 0.0D)
    {
      IP += "-";
      d = -d;
    }
    // Adding half a unit of the last place makes the truncations below round; for example, 12.3456
    // becomes 12.3506.
    d += 0.5D * Math.pow(10D, -places);
    String FP = "";
    if(d >= 1.0D)
    {
      int IPi = (int)d;
      IP += IPi;
      d -= IPi;
    }
    else
    {
      IP += "0";
    }
    if(d > 0.0D)
    {
      // Adding 1.0 before scaling keeps leading zeros in the fraction, and substring(1) drops that
      // 1. Example: 0.05 becomes 0.055, then 105.5, then "105", giving "0.05".
      double dPow = (d + 1.0D) * Math.pow(10D, places);
      FP = "" + (int)dPow;
      IP += "." + FP.substring(1);
    }
    return IP;
  }

    /**
     * Runs one unfiltered query and discards the result.
     */
    public static void main(String[] args) 
    {
      GetGlance obj = new GetGlance();
      obj.glanceResultsWithTotalArgs();

    }



}
