/*
 * Collects flow data from a device over SNMP and builds, for each reporting name, a list of six
 * tables that is stored in the shared totalHash for subclasses to read. collectMetrics limits
 * collection to about once per 90% of the measure period, using a last-collection time kept per
 * reporting name in a static table. It also makes collections run one at a time across all
 * instances by locking on a shared string. getMeasureFromOid reads three OID subtrees with
 * getMeasure and splits the flow table into source and destination addresses keyed by row index.
 * It converts each address with getIpName and, when enabled by setReportNames, looks up host names
 * through a static cache that is cleared once a day.
 */
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public abstract class NetFlowBase extends EgSnmpGenericTest
{

  /**
   * Shared by all instances: maps a dotted address to its looked-up host name, and is cleared in
   * collectMetrics once more than a day has passed since lastIpNameMapTime.
   */
  private static Hashtable ipNameMap = new Hashtable();
  private static long lastIpNameMapTime = System.currentTimeMillis();
  
  /**
   * Working copy of the last-collection time, loaded from lastTimeHash by getObjects and written
   * back by fillObjects.
   */
  private long lastTime = 0L;

  /**
   * Used only as the lock object in collectMetrics; because it is static, collections by all
   * instances run one at a time.
   */
  private static String netFlow = new String("NB");
  /**
   * Maps reporting name to last-collection time, so instances with the same reporting name share
   * one throttle.
   */
  private static Hashtable lastTimeHash = new Hashtable();
  private static final String oid_interfaceNames = ".1.3.6.1.2.1.2.2.1.2";

  private static final String oid_interfaceSpeed = ".1.3.6.1.2.1.2.2.1.5";

  private static final String oid_cnfTopFlowsTableEntry = ".1.3.6.1.4.1.9.9.387.1.7.8.1";

  /**
   * Maps reporting name to a Boolean; a missing entry counts as false, so host names are not
   * looked up.
   */
  private static Hashtable isReportNames = new Hashtable();
  /**
   * Maps reporting name to the list built by getMeasureFromOid, in the order interface names,
   * interface speeds, flow table, source addresses, destination addresses, end points.
   */
  protected static Hashtable totalHash = new Hashtable();

  public NetFlowBase(String[] argv)
  {
    super(argv);

    // Seeds lastTimeHash with this instance's lastTime of 0, so getObjects finds an entry and the
    // first collectMetrics call collects.
    fillObjects();
  }

  public void setReportNames(boolean x)
  {
    isReportNames.put(reportingName, new Boolean(x));
  }

  public void collectMetrics()
  {
    boolean load = false;

    getObjects();
    // Quick check without the lock: with a measurePeriod of 300000 ms, a call within 270000 ms of
    // the last collection returns at once.
    if ((System.currentTimeMillis() - lastTime) < (0.9 * measurePeriod))
    {
      return;
    }

    synchronized (netFlow)
    {

      // Reloaded inside the lock because another instance with the same reporting name may have
      // collected while this one waited; the check is then repeated.
      getObjects();
      long time = System.currentTimeMillis();
      if (time - lastTime >= (0.9 * measurePeriod))
      {
        load = true;
        lastTime = time;
        // Stores the new time before collecting, so instances with this reporting name that are
        // waiting on the lock see it and skip.
        fillObjects();
      }
      if (load)
      {
        if (time - lastIpNameMapTime > EgConfigInfo.msecPerDay)
        {
          lastIpNameMapTime = time;
          ipNameMap.clear();
        }
        getMeasureFromOid();


        lastTime = System.currentTimeMillis();
      }
    }
  }

  private void fillObjects()
  {
    lastTimeHash.put(reportingName, new Long(lastTime));
  }

  private void getObjects()
  {
    lastTime = ((Long)lastTimeHash.get(reportingName)).longValue();
  }

  /**
   * Returns without touching totalHash when any of the three reads comes back empty, so the
   * previous tables for this reporting name stay in place.
   */
  private void getMeasureFromOid()
  {
    Hashtable inInterfaceHash = new Hashtable();
    Hashtable outInterfaceHash = new Hashtable();
    Hashtable ifNameHash = new Hashtable();
    Hashtable sourceIPs = new Hashtable();
    Hashtable destIPs = new Hashtable();

    Hashtable interfaceNames = getMeasure(oid_interfaceNames);
    if (interfaceNames == null || interfaceNames.size() == 0) return;

    Hashtable interfaceSpeeds = getMeasure(oid_interfaceSpeed);
    if (interfaceSpeeds == null || interfaceSpeeds.size() == 0) return;

    Hashtable flowTable = getMeasure(oid_cnfTopFlowsTableEntry);
    if (flowTable == null || flowTable.size() == 0) return;

    Enumeration keys;
    keys = flowTable.keys();
    while (keys.hasMoreElements())
    {
      String key = (String) keys.nextElement();
      // The text after the first dot is the row index, so a key 3.5 and a key 6.5 put the source
      // and destination values under the same index 5.
      if (key.startsWith("3"))
      {
        String value = null;
        if (flowTable.containsKey(key))
        {
          value = (String) flowTable.get(key);
        }
        String index = key.substring(key.indexOf(".") + 1);

        sourceIPs.put(index, value);
      }
      else if (key.startsWith("6"))
      {
        String value = null;
        if (flowTable.containsKey(key))
        {
          value = (String) flowTable.get(key);
        }
        String index = key.substring(key.indexOf(".") + 1);

        destIPs.put(index, value);
      }
    }

    ArrayList origMeasureValues = new ArrayList();


    Hashtable sourceAddresses = new Hashtable();
    Hashtable destinationAddresses = new Hashtable();
    Hashtable endPoints = new Hashtable();

    if (sourceIPs != null)
    {
      keys = sourceIPs.keys();


      while (keys.hasMoreElements())
      {
        String index = (String) keys.nextElement();


        String sourceIP = null;
        String destIP = null;

        String sourceName = null;
        String destName = null;

        if (sourceIPs != null && sourceIPs.containsKey(index))
        {
          sourceIP = (String) sourceIPs.get(index);

        }
        // getIpName turns the raw value into a dotted address, or null when the value has fewer
        // than four tokens or a token cannot be decoded.
        sourceName = getIpName(sourceIP);


        if (destIPs != null && destIPs.containsKey(index))
        {
          destIP = (String) destIPs.get(index);

        }
        destName = getIpName(destIP);


        // Rows without both addresses are left out of all three result tables.
        if (sourceName == null || destName == null)
        {
          continue;
        }

        if (sourceName != null)
          sourceAddresses.put(index, sourceName);
        if (destName != null)
          destinationAddresses.put(index, destName);

        String unknownMeasure = "";

        // endPoints maps an address to the name reported for it; when name reporting is off for
        // this reporting name, no entry is added here.
        if (sourceName != null && endPoints.containsKey(sourceName))
        {
          unknownMeasure = (String) endPoints.get(sourceName);
        }
        else
        {
          try
          {
            Boolean IsNamesInteger = null;
            boolean IsNames = false;

            IsNamesInteger = (Boolean) isReportNames.get(reportingName);

            if (IsNamesInteger != null)
            {
              IsNames = IsNamesInteger.booleanValue();
            }

            if (IsNames)
            {

              unknownMeasure = (String) ipNameMap.get(sourceName);
              // The static cache is checked first, so a cached address is not looked up again
              // until the daily clear.
              if (unknownMeasure == null || unknownMeasure.length() == 0)
              {
                unknownMeasure = InetAddress.getByName(sourceName).getHostName();
                if (unknownMeasure == null || unknownMeasure.length() == 0)
                  unknownMeasure = sourceName;
                ipNameMap.put(sourceName, unknownMeasure);
              }

              endPoints.put(sourceName, unknownMeasure);

            }
          }
          catch (Exception e)
          {
            // When the lookup fails, the address itself is used as its name.
            endPoints.put(sourceName, sourceName);
          }
        }

        if (destName != null && endPoints.containsKey(destName))
        {
        }
        else
        {
          try
          {
            Boolean IsNamesInteger = null;
            boolean IsNames = false;

            IsNamesInteger = (Boolean) isReportNames.get(reportingName);

            if (IsNamesInteger != null)
            {

              IsNames = IsNamesInteger.booleanValue();
            }
            if (IsNames)
            {

              unknownMeasure = (String) ipNameMap.get(destName);
              if (unknownMeasure == null || unknownMeasure.length() == 0)
              {
                unknownMeasure = InetAddress.getByName(destName).getHostName();
                if (unknownMeasure == null || unknownMeasure.length() == 0)
                  unknownMeasure = sourceName;
                ipNameMap.put(destName, unknownMeasure);
              }

              endPoints.put(destName, unknownMeasure);

            }
          }
          catch (Exception e)
          {
            endPoints.put(destName, destName);
          }
        }
      }
    }

    if ((interfaceNames == null) || (interfaceSpeeds == null)
            || (flowTable == null))
    {

      clearObjects();

      return;
    }

    if ((interfaceNames != null) && (interfaceSpeeds != null)
            && (flowTable != null) && (sourceAddresses != null) 
            && (destinationAddresses != null) && (endPoints != null)
            )
    {


      origMeasureValues.add(interfaceNames);
      origMeasureValues.add(interfaceSpeeds);
      origMeasureValues.add(flowTable);
      
      origMeasureValues.add(sourceAddresses);
      origMeasureValues.add(destinationAddresses);
      origMeasureValues.add(endPoints);
      


    }
    if (origMeasureValues != null)
    {
      // Replaces this reporting name's list in the shared totalHash, where subclasses can read it.
      totalHash.put(reportingName, origMeasureValues);
    }
  }

  private String getIpName(String IP)
  {

    try
    {

      StringTokenizer st = null;
      String IpWithoutHex = "";
      if (IP == null)

        return null;
      st = new StringTokenizer(IP);
      if (st.countTokens() < 4)
      {

        return null;

      }

      while (st.hasMoreTokens())
      {
        String hex = st.nextToken();
        hex = Integer.toString(Integer.decode(hex).intValue());
        IpWithoutHex = IpWithoutHex + "." + hex;

      }

      String absIp = IpWithoutHex;
      // Each token was prefixed with a dot, so the leading dot is removed here.
      if (IpWithoutHex != null && IpWithoutHex.startsWith("."))
      {
        int start = IpWithoutHex.indexOf(".");
        start = start + 1;
        if (start != -1)
        {
          absIp = IpWithoutHex.substring(start).trim();
        }

      }

      return absIp;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;

  }

  /**
   * Empties the stored tables of every reporting name, not only this one.
   */
  private void clearObjects()
  {
    totalHash.clear();
  }

  /**
   * Runs the SNMP command for the OID and copies the inherited lhs and rhs arrays into a table,
   * pairing entries by position; if the command reports failure, the result is an empty table.
   */
  public Hashtable getMeasure(String oid)
  {
    boolean runSnmpCmdForOid = runSnmpCmdForOid(oid);

    Hashtable flowMeasure = new Hashtable();

    String key = "";
    String value = "";

    if (runSnmpCmdForOid)
    {

      for (int i = 0; i < lhs.length; i++)
      {
        key = lhs[i];
        value = rhs[i];

        flowMeasure.put(key, value);


      }
    }

    return flowMeasure;
  }

}
