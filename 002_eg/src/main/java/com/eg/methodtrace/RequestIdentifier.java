/*
 * Builds and prunes a per-request call tree of MethodInfo nodes, using currentMinfo as a cursor.
 * rootMethodStart and onMethodStart create a node under the cursor and move the cursor down to it.
 * endMethod and endSqlMethod close the cursor node and then either keep it and step up, or drop it
 * through moveToParent. Whether a node is dropped depends on its type, the cutoff times and
 * whether it repeats its parent. Nodes are stored in methodInfos under a running counter, and
 * child lists hold those Long keys. Start and end calls must pair up, because each end acts on
 * whatever node the cursor holds. While the request runs, counters enforce POJO, SQL, pointcut and
 * recursion limits. Passing the trace-end time schedules one timeout task, which cancelTimeout
 * withdraws. Side maps hold form parameters, username and business context, per-object values,
 * learned keys and counts, and fast SQL timings.
 */
package com.eg.methodtrace;

import com.eg.agent.trace.RootTracer;
import com.eg.agent.trace.utils.TraceUtils;
import com.eg.jtm.learning.LearningConfig;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RequestIdentifier
{

  /**
   * The node given to the constructor. It is the first cursor position, so the first node started
   * becomes its child.
   */
  private MethodInfo rootMinfo = null;
  /**
   * The cursor. New starts attach under this node, and the next end call closes it.
   */
  private MethodInfo currentMinfo = null;
  /**
   * Takes the cursor's old value on each setCurrentMinfo call.
   */
  private MethodInfo previousMinfo = null;

  private String guid;
  private String requestKind = null;
  private String lastKey = null;
  private String urlPattern = null;

  /**
   * Raised on every POJO start. Once it reaches the configured maximum, each later POJO start
   * clears the thread's POJO block flag.
   */
  private long pojoCount = 0;
  /**
   * Compared against the SQL limit in onMethodStart. It is raised only when handleSpecialType
   * keeps a slow SQL node.
   */
  private int sqlCount = 0;
  private long startTime = -1;
  private ThreadLocalCleaner timeoutTask = null;
  private ScheduledFuture<?> scheduledFuture = null;
  /**
   * Guards scheduleTimeout so it runs at most once per request, even though every start past the
   * trace end passes the time check.
   */
  private boolean blockStarted = false;
  /**
   * learnedCounts and learnedKeys stay null until first use; the learning methods create them when
   * size() throws NullPointerException.
   */
  private HashMap learnedCounts = null;
  private HashMap learnedKeys = null;
  private boolean guidGenerated;
  /**
   * Each value is the shared ONE; a present key only marks that setObjectCount was called for that
   * object.
   */
  private HashMap<Object, Integer> objectCounts = new HashMap<Object, Integer>();
  private HashMap<Object, MethodInfo> objectMethods = new HashMap<Object, MethodInfo>();
  private static final Integer ONE = new Integer(1);
  private boolean pointcutLimitReached = false;

  private int pointcutCount = 0;
  /**
   * Goes up on each onMethodStart and down on each endMethod, giving the net count of calls opened
   * through those two methods; endSqlMethod does not lower it.
   */
  private int requestCount = 0;

  private boolean keyTransaction = false;
  private boolean ajaxRequest = false;

  private HashMap<String, String> formParams = null;
  private HashMap fastSqlTimings = null;

  /**
   * Sequence number handed to each new MethodInfo. It starts at 0, so the first node created gets
   * the same number as ROOT_KEY. It goes up by one after each start.
   */
  private long childCounter = 0;
  /**
   * Maps each node's counter to the node. Child lists in MethodInfo hold these keys, and
   * moveToParent resolves them here.
   */
  private HashMap<Long, MethodInfo> methodInfos = null;
  private static final Long ROOT_KEY = new Long(0);
  /**
   * A Hashtable, which rejects null keys and values; this is why putIcMeasureData checks both for
   * null.
   */
  private Hashtable icMeasureData = null;
  private boolean stopped = false;
  private String tracerName = null;
  private Boolean usesWriter = null;
  private Object attachedObject = null;
  private ThreadStats timingStats = null;

  /**
   * Maps a key to a pair {name, frontName + "#~#" + urlPattern}.
   */
  private Hashtable<Long, String[]> urlPatternsData = null;
  private HashMap<Object, String> objectValues = null;
  /**
   * Holds either a String, stored by putObjectString, or a String[], stored by putObjectStrings,
   * under the same key space.
   */
  private HashMap<Object, Object> objectStrings = null;

  private int responseStatus = 0;

  // maps trace type names to their method types
  private static final HashMap<String, Enum> METHOD_TYPES = new HashMap<String, Enum>();

  /**
   * Both "STRUTS" and "STRUTS2" map to STRUTS, and "EXCEPTION" maps to ERROR. endMethod treats any
   * type containing "Custom_" as CUSTOM before it looks a type up here.
   */
  static
  {
    try
    {
      METHOD_TYPES.put("Unknown", MethodType.UNKNOWN);
      METHOD_TYPES.put("SQL", MethodType.SQL);
      METHOD_TYPES.put("JDBC", MethodType.JDBC);
      METHOD_TYPES.put("POJO", MethodType.POJO);
      METHOD_TYPES.put("JMS", MethodType.JMS);
      METHOD_TYPES.put("HTTP", MethodType.HTTP);
      METHOD_TYPES.put("WEBSERVICE", MethodType.WEBSERVICE);
      METHOD_TYPES.put("RMI", MethodType.RMI);
      METHOD_TYPES.put("EMAIL", MethodType.EMAIL);
      METHOD_TYPES.put("LDAP", MethodType.LDAP);
      METHOD_TYPES.put("EJB", MethodType.EJB);
      METHOD_TYPES.put("EJB_HIDE", MethodType.EJB_HIDE);
      METHOD_TYPES.put("Custom_", MethodType.CUSTOM);
      METHOD_TYPES.put("HttpConn", MethodType.HTTPCONN);
      METHOD_TYPES.put("HTTPErrorStream", MethodType.HTTPERRORSTREAM);
      METHOD_TYPES.put("SAP JCO", MethodType.SAP);
      METHOD_TYPES.put("JSP", MethodType.JSP);
      METHOD_TYPES.put("SpringDispatcher", MethodType.SPRINGDISPATCHER);
      METHOD_TYPES.put("SpringRender", MethodType.SPRINGRENDER);
      METHOD_TYPES.put("STRUTS", MethodType.STRUTS);
      METHOD_TYPES.put("STRUTS2", MethodType.STRUTS);
      METHOD_TYPES.put("FILTER", MethodType.FILTER);
      METHOD_TYPES.put("THREAD", MethodType.THREAD);
      METHOD_TYPES.put("THREAD_JOIN", MethodType.THREADJOIN);
      METHOD_TYPES.put("THREAD_SLEEP", MethodType.THREAD_SLEEP);
      METHOD_TYPES.put("THREAD_INIT", MethodType.THREAD_INIT);
      METHOD_TYPES.put("HTTPSERVLET", MethodType.HTTPSERVLET);
      METHOD_TYPES.put("JSF", MethodType.JSF);
      METHOD_TYPES.put("JSFRender", MethodType.JSFRENDER);
      METHOD_TYPES.put("RUNTIME", MethodType.RUNTIME);
      METHOD_TYPES.put("WAITFOR", MethodType.WAITFOR);
      METHOD_TYPES.put("EXCEPTION", MethodType.ERROR);
    }
    catch (GuardException ex)
    {
    }
  }

  /**
   * Sets the root, previous and current pointers to the same root node. It then takes the opening
   * timing sample; stopTimingStats takes the closing one with sample(false).
   */
  public RequestIdentifier(MethodInfo rootMethodInfo, String requestKind,
      String guid, long startTime, boolean keyTransaction)
  {     
    this.rootMinfo = rootMethodInfo;
    previousMinfo = rootMinfo;
    currentMinfo = rootMethodInfo;
    this.startTime = startTime;
    if (guid == null)
    {    
      // A generated id is a random UUID, then "-" and the start time, then "#~#1". For example, a
      // start time of 1000 gives "<uuid>-1000#~#1". guidGenerated records that the id was made
      // here rather than passed in.
      UUID uuid = UUID.randomUUID();
      String guidPrefix = uuid.toString() + "-" + startTime;
     this.guid  =  new StringBuffer(guidPrefix).append("#~#").append(1).toString();
      guidGenerated = true;
    }
    else
    {
      this.guid = guid;
      guidGenerated = false;
    }
    this.requestKind = requestKind;
    this.keyTransaction = keyTransaction;
    ajaxRequest = false;
    methodInfos = new HashMap<Long, MethodInfo>();
    timingStats = new ThreadStats();
    timingStats.sample(true);
  }

  /**
   * Stays null until a username or business context has been stored.
   */
  public Hashtable getIcMeasureData()
  {
    if (icMeasureData != null)
      BtmLog.logger.logDebug("[IC_For_APM] icMeasureData : "
          + icMeasureData.toString());
    return icMeasureData;
  }

  /**
   * The first value stored for a key wins, because later puts for an existing key are ignored.
   * Null keys and values are skipped rather than passed to Hashtable, which would throw.
   */
  private final void putIcMeasureData(String key, String value)
  {
    if (icMeasureData == null)
      icMeasureData = new Hashtable();
    if ((key != null) && (value != null) && (!icMeasureData.containsKey(key)))
      icMeasureData.put(key, value);
  }

  /**
   * Because putIcMeasureData keeps the first value, calling this again does not replace an earlier
   * username.
   */
  public void setUsername(String username)
  {
    try
    {
      BtmLog.logger.logDebug("[IC_For_APM] Going to set the Username...");
      putIcMeasureData("Username", username);
    }
    catch (GuardException ex)
    {
    }
  }

  public void setBusinessContext(String businessContext)
  {
    try
    {
      BtmLog.logger.logDebug("[IC_For_APM] Going to set the BusinessContext...");
      putIcMeasureData("BusinessContext", businessContext);
    }
    catch (GuardException ex)
    {
    }
  }

  public boolean hasUsername()
  {
    try
    {
      if (icMeasureData == null)
        return false;
      if (!icMeasureData.containsKey("Username"))
        return false;
      else
        return true;
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  public boolean hasBusinessContext()
  {
    try
    {
      if (icMeasureData == null)
        return false;
      if (!icMeasureData.containsKey("BusinessContext"))
        return false;
      else
        return true;
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  /**
   * True only when both the "Username" and "BusinessContext" entries exist in icMeasureData.
   */
  public boolean isIcDataComplete()
  {
    try
    {
      return hasUsername() && hasBusinessContext();
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  public boolean isGuidGenerated()
  {
    return guidGenerated;
  }

  public String getRequestKind()
  {
    return requestKind;
  }

  public String getGuid()
  {
    return guid;
  }

  public String getLastKey()
  {
    return lastKey;
  }

  public String getUrlPattern()
  {
    return urlPattern;
  }

  /**
   * Replaces the current urlPattern and adds an entry for key. For example, name "N", frontName
   * "F" and urlPattern "/a" store {"N", "F#~#/a"}.
   */
  public void setUrlPatternData(String urlPattern, long key, String name,
      String frontName)
  {
    this.urlPattern = urlPattern;
    if (urlPatternsData == null)
    {
      urlPatternsData = new Hashtable<Long, String[]>();
    }
    String[] data = { name, frontName + "#~#" + urlPattern };
    urlPatternsData.put(key, data);
  }

  /**
   * Returns null when no pattern data was ever stored or when key is absent.
   */
  final String[] getUrlPatternData(long key)
  {
    try
    {
      String[] data = null;
      if (urlPatternsData != null)
      {
        Long boxedKey = new Long(key);
        if (urlPatternsData.containsKey(boxedKey))
        {
          data = urlPatternsData.get(boxedKey);
        }
      }
      return data;
    }
    catch (GuardException ex)
    {
    }
    return null;
  }

  public boolean containsFormParam(String formParam)
  {
    if (formParams == null)
      return false;
    if (formParams.containsKey(formParam))
      return true;
    return false;
  }

  /**
   * Returns null when the key is absent. Before any putFormParam the map is null, and the
   * resulting exception is swallowed, which also gives null.
   */
  public String removeFormParam(String formParam)
  {
    String removed = null;
    try
    {
      removed = formParams.remove(formParam);
    }
    catch (Exception ex)
    {
    }
    return removed;
  }

  /**
   * lastKey records the most recent key, even when the put replaces an existing value.
   */
  public void putFormParam(String key, String value)
  {
    this.lastKey = key;
    if (formParams == null)
      formParams = new HashMap<String, String>();
    formParams.put(key, value);
  }

  /**
   * Reads the node stored under key 0 in methodInfos, not the rootMinfo field.
   */
  public MethodInfo getRootMethodInfo()
  {
    try 
    {
      return methodInfos.get(ROOT_KEY);
    }
    catch (GuardException ex)
    {
      return null;
    }
  }

  public HashMap<Long, MethodInfo> getMethodInfos()
  {
    return methodInfos;
  }

  public HashMap getLearnedCounts()
  {
    return learnedCounts;
  }

  public HashMap getLearnedKeys()
  {
    return learnedKeys;
  }

  public MethodInfo getCurrentMinfo()
  {
    return currentMinfo;
  }

  private final void setCurrentMinfo(MethodInfo mi)
  {
    try
    {
      previousMinfo = currentMinfo;
      currentMinfo = mi;
    }
    catch (GuardException ex)
    {
    }

  }

  /**
   * Adds "GUID" to the caller's properties map, so the map must be non-null and mutable.
   * ajaxRequest is set only when this object generated the guid and the properties contain an
   * "AJAX" key. If addChildMinfo fails, the error is logged and the cursor still moves to the new
   * node, so the matching end call still lines up. Always returns true.
   */
  public boolean rootMethodStart(String className, String methodName,
      String methodSig, long startTime, Map properties, String type,
      List urlPatternsMatched)
  {
    int i = 0;
    MethodInfo mi = new MethodInfo(className, methodName, methodSig,
        currentMinfo, urlPatternsMatched, childCounter, methodInfos);
    properties.put("GUID", guid);
    mi.setStartTime(startTime);
    mi.setProperties(properties);
    mi.setType(type);

    if (guidGenerated && properties.containsKey("AJAX"))
      ajaxRequest = true;
    try
    {
      currentMinfo.addChildMinfo(mi, methodInfos);
    }
    catch (Exception ex)
    {
      BtmLog.logger.logException("Exception occured rootMethodStart", ex);
      BtmLog.logger.logError("[rootMethodStart]-" + className + "  " + methodName
          + "  " + methodSig + "  Type :" + type + "  URL_Pattern :"
          + urlPatternsMatched);
    }
    setCurrentMinfo(mi);
    childCounter++;
    return true;
  }

  /**
   * Runs its checks in order: elapsed time, the per-type limits, then recursion. It returns false
   * only when the SQL limit is already reached, and in that case no node is created, the cursor
   * stays put and requestCount is unchanged. Every other path creates a node, moves the cursor to
   * it and returns true.
   */
  public boolean onMethodStart(String className, String methodName,
      String methodSig, long startTime, Map properties, String type)
  {
    int i = 0;
    // Elapsed time is measured from this request's start. For example, a request that started at 0
    // with a trace end of 1000 trips this check at a call starting at 1000 or later.
    if ((startTime - this.startTime) >= PropsManager.getTraceEnd())
    {
      RootTracer.pojoBlockLocal.remove();
      RootTracer.pojoBlockLocal.set(null);
      if (!blockStarted)
      {
        blockStarted = true;
        scheduleTimeout();
      }
    }

    // For example, with a POJO maximum of 3, the third POJO start brings pojoCount to 3 and clears
    // the block flag. The node is still created.
    if (type.equals("POJO"))
    {
      pojoCount++;
      if (pojoCount >= PropsManager.getMaxPojoTraceCount())
      {
        RootTracer.pojoBlockLocal.remove();
        RootTracer.pojoBlockLocal.set(null);
      }
    }
    else if (type.equals("SQL"))
    {
      if (sqlCount >= PropsManager.getMaxSqlTraceCount())
      {
        RootTracer.sqlBlockLocal.remove();
        RootTracer.sqlBlockLocal.set(null);
        return false; 
      }
    }
    else
    {
      if (!MethodInfo.isFrontEndComponent(type))
      {
        pointcutCount++;
        // The comparison is >=, so every counted start at or past the limit sets the flag and logs
        // the warning again.
        if (pointcutCount >= PropsManager.getPointcutLimit())
        {
          pointcutLimitReached = true;
          BtmLog.logger.logWarning("Pointcut Limit is Reached for the URL : "
              + getRootMethodInfo().getRawURL());
        }
      }
    }

    requestCount++;

    // finishCurrent is called here, but this method still goes on to create and attach the node.
    if (requestCount >= PropsManager.getRecursionTraceLimit())
    {
      BtmLog.logger
          .logWarning("Afraid to trace this request " + getRootMethodInfo().getRawURL()
              + " So, removing the request from threadlocal");
      MethodEventProcessor.finishCurrent();
    }

    MethodInfo mi = new MethodInfo(className, methodName, methodSig,
        currentMinfo, childCounter, methodInfos);
    mi.setStartTime(startTime);
    mi.setProperties(properties);
    mi.setType(type);
    boolean learned = false;

    try
    {
      currentMinfo.addChildMinfo(mi, methodInfos);
    }
    catch (Exception ex)
    {
      BtmLog.debugLogger.logException("EXception onMethodStart...", ex);
      BtmLog.debugLogger.logError("[onMethodStart]-" + className + "  " + methodName
          + "  " + methodSig + "  Type :" + type);
    }

    setCurrentMinfo(mi);
    // A node of type "EXCEPTION" marks the whole request, through the root node, as an error URL.
    if (type.equals("EXCEPTION"))
      getRootMethodInfo().setErrorURL(true);
    learned = true;
    childCounter++;
    return learned;
  }

  /**
   * Does nothing when the cursor has no parent. Otherwise it moves the cursor up and detaches the
   * old node. With keepChildMethods, the old node's children are appended to the new cursor. For
   * example, if P has child C, and C has children G1 and G2, then P ends up with G1 and G2 while C
   * is dropped. Without keepChildMethods the whole subtree is detached.
   */
  private final void moveToParent(boolean keepChildMethods)
  {
    if (currentMinfo.getParent() != null)
    {
      MethodInfo child = currentMinfo;
      setCurrentMinfo(currentMinfo.getParent());
      currentMinfo.removeChildMinfo(child, methodInfos);
      if (keepChildMethods)
      {
        if (child.getChildMinfos().size() > 0)
        {
          List<Long> cminfos = child.getChildMinfos();
          int size = cminfos.size();
          for (int i = 0; i < size; i++)
          {
            long h = cminfos.get(i).longValue();
            MethodInfo ch = methodInfos.get(h);
            currentMinfo.addChildMinfo(ch, methodInfos);
          }
        }
      }
      child = null;
    }
  }

  /**
   * Closes the cursor node on the SQL path. A non-SQL cursor, compared case-insensitively, is
   * dropped along with its subtree. A SQL node counts as the same as its parent when both have the
   * same type and the same class and method. When the class differs instead, the two nodes are
   * compared by statement text, and a matching node is dropped. A kept node records any error
   * message and stack trace, and the root is marked as having SQL. Unlike endMethod, this path
   * applies no SQL cutoff, does not raise sqlCount and does not lower requestCount.
   */
  public boolean endSqlMethod(boolean success, long endTime, Object exception)
  {
    String type = currentMinfo.getType();
    if ((type != null) && (!type.equalsIgnoreCase("SQL")))
    {
      moveToParent(false);
      return true;
    }
    currentMinfo.setEndTime(endTime, success);
    double execTime = currentMinfo.getExecutionTime();
    boolean isSame = false;
    if (currentMinfo.getParent() != null)
    {
      MethodInfo parent = currentMinfo.getParent();
      if (type.equals(parent.getType()))
      {
        if (currentMinfo.getClassName().equals(parent.getClassName()))
        {
          if (currentMinfo.getMethodName().equals(parent.getMethodName()))
          {
            isSame = true;
          }
        }
        else
        {
          isSame = isSameSqlStatement(currentMinfo);
        }
      }
    }

    if (isSame)
    {
      // A duplicate node that has exactly one child removes that child from both the list and the
      // map. The child is re-attached to the parent only if it is an EXCEPTION node, so the error
      // survives when the duplicate is dropped.
      List<Long> cminfos = currentMinfo.getChildMinfos();
      if ((cminfos != null) && (cminfos.size() == 1))
      {
        Long h = cminfos.remove(0);
        MethodInfo ch = methodInfos.remove(h);
        if ((ch != null) && (ch.getType().equals("EXCEPTION")))
        {
          currentMinfo.getParent().addChildMinfo(ch, methodInfos);
        }
      }

      moveToParent(false);
    }
    else
    {
     
      if (exception != null)
      {
        Throwable th = (Throwable) exception;
        String exceptionMsg = th.getMessage();
        Map props = getCurrentMinfo().getProperties();
        props.put("sqlError", exceptionMsg);
        // The stack trace is cut to the configured maximum number of lines before it is stored.
        props.put("stackTrace", TraceUtils.formatStackTrace(th,
            PropsManager.getMaxExceptionLines()));
        getCurrentMinfo().setProperties(props);
      }
      // Keeping the node means moving the cursor up without detaching the node.
      setCurrentMinfo(currentMinfo.getParent());

      getRootMethodInfo().setSQLPresent(true, execTime);
    }
    return true;
  }

  /**
   * Calls faster than the method cutoff are pruned while their children are kept, and their key
   * is noted up to the learned-key cap. Slower calls are counted in countLearningKey. Returns true
   * only when the node was pruned.
   */
  private final boolean checkPojoLearning(double executionTime)
  {
    boolean learned = false;
    if (LearningConfig.isLearningEnabled())
    {
      String learningKey = currentMinfo.getLearningKey();
      if (executionTime < PatternRegistry.getMethodCutoff())
      {
        int size = 0;
        try
        {
          // The first call finds learnedKeys null and creates it, leaving size at 0.
          size = learnedKeys.size();
        }
        catch (NullPointerException ex)
        {
          learnedKeys = new HashMap();
        }
        // The cap is checked against the size before insertion, and keys already present are not
        // added again; " @ " is only a marker value.
        if ((size < LearningConfig.getMaxLearnedKeys()) && (!learnedKeys.containsKey(learningKey)))
        {
          learnedKeys.put(learningKey, " @ ");
        }
        moveToParent(true);
        learned = true;
      }
      else
      {
        countLearningKey(learningKey);
      }
    }
    else
      if (executionTime < PatternRegistry.getMethodCutoff())
      {
        moveToParent(true);
        learned = true;
      }
    return learned;

  }

  /**
   * Once the map holds the maximum number of entries, only keys already present are incremented
   * and new keys are ignored. For example, with a maximum of 2 and keys A=1 and B=1, key C is
   * dropped and A becomes 2.
   */
  private final void countLearningKey(String learningKey)
  {
    int size = 0;
    try
    {
      size = learnedCounts.size();
    }
    catch (NullPointerException ex)
    {
      learnedCounts = new HashMap();
    }

    Integer count = (Integer) learnedCounts.get(learningKey);
    if (size < LearningConfig.getMaxLearnedCounts())
    {
      if (count != null)
        learnedCounts.put(learningKey, new Integer(count.intValue() + 1));
      else
        learnedCounts.put(learningKey, new Integer(1));
    }
    else if (count != null)
    {
      learnedCounts.put(learningKey, new Integer(count.intValue() + 1));
    }

  }

  /**
   * Works like the POJO check, but does not record learned keys. A call faster than the method
   * cutoff is pruned with its children kept; a slower call is counted only when learning is
   * enabled.
   */
  private final boolean checkJdbcLearning(double executionTime)
  {
    try
    {
      boolean learned = false;
      if (LearningConfig.isLearningEnabled())
      {
        String learningKey = currentMinfo.getLearningKey();
        if (executionTime < PatternRegistry.getMethodCutoff())
        {
          moveToParent(true);
          learned = true;
        }
        else
        {
          countLearningKey(learningKey);
        }
      }
      else
        if (executionTime < PatternRegistry.getMethodCutoff())
        {
          moveToParent(true);
          learned = true;
        }
      return learned;
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  /**
   * Skips any type listed in CommonUtils.knownTypes. For other types, a node whose type, class and
   * method all equal its parent's is dropped together with its subtree. Returns true only in that
   * case.
   */
  private final boolean checkSameMethod(String type)
  {
    boolean learned = false;
    if (CommonUtils.knownTypes.containsKey(type))
    {
      return learned;
    }
    if (currentMinfo.getParent() != null)
    {
      MethodInfo parent = currentMinfo.getParent();
      if (type.equals(parent.getType()))
      {
        if (currentMinfo.getClassName().equals(parent.getClassName()))
        {
          if (currentMinfo.getMethodName().equals(parent.getMethodName()))
          {
            moveToParent(false);
            learned = true;
          }
        }
      }
    }
    return learned;
  }

  /**
   * POJO and JDBC nodes first go through cutoff pruning. Every type that is not pruned then goes
   * through the same-method check. A true result means the cursor node was removed and the cursor
   * has already moved up.
   */
  private final boolean handleByType(MethodType type, double executionTime,
      String btmType)
  {
    try
    {
      switch (type)
      {
        case POJO:
          if (checkPojoLearning(executionTime))
            return true;
          break;

        case JDBC:
          if (checkJdbcLearning(executionTime))
            return true;
          break;

        default:
          break;
      }

      if (checkSameMethod(btmType))
        return true;
      return false;
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  /**
   * Nodes of type "unknown" are dropped at once, without an end time or a requestCount change. The
   * end time is set before getExecutionTime is read. A type passes to handleSpecialType only when
   * handleByType left the node in place.
   */
  public boolean endMethod(boolean success, long endTime)
  {
    try
    {
      String type = currentMinfo.getType();
      if ((type != null) && (type.equalsIgnoreCase("unknown")))
      {
        moveToParent(false);
        return true;
      }

      MethodType methodType = null;
      // indexOf matches "Custom_" anywhere in the type, so a type such as "XCustom_Y" also counts
      // as CUSTOM.
      if (type.indexOf("Custom_") > -1)
      {
        methodType = MethodType.CUSTOM;
      }
      else
      {
        methodType = (MethodType) METHOD_TYPES.get(type);
      }
      currentMinfo.setEndTime(endTime, success);

      requestCount--;

      double executionTime = currentMinfo.getExecutionTime();
      if (handleByType(methodType, executionTime, type))
        return true;
      return handleSpecialType(success, endTime, methodType, executionTime,
          type);
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  /**
   * Decides how to close a node that survived pruning; it returns true unless a GuardException is
   * caught. A SQL call faster than the SQL cutoff is always dropped, and its time is logged unless
   * it repeats its parent's statement. A slower SQL call is dropped if it repeats; otherwise it is
   * kept, counted in sqlCount and reported to the root.
   */
  private final boolean handleSpecialType(boolean success, long endTime,
      MethodType methodType, double executionTime, String type)
  {
    try
    {
      switch (methodType)
      {
        case SQL:
          boolean sameSql = isSameSqlStatement(currentMinfo);
          if (executionTime < PropsManager.getSqlCutoff())
          {
            if (!sameSql)
            {
              String connStr = (String) currentMinfo.getProperties().get(
                  "jdbcUrl");
              logFastSql(connStr, executionTime, (String) currentMinfo
                  .getProperties().get("sqlStmt"));
            }
            moveToParent(false);
          }
          else
          {
            if (sameSql)
            {
              moveToParent(false);
            }
            else
            {
              sqlCount++;
              setCurrentMinfo(currentMinfo.getParent());
              getRootMethodInfo().setSQLPresent(true, executionTime);
            }
          }
          break;
        case HTTP:
          // When an HTTP node sits under an HttpConn node, the two swap roles. The parent takes
          // the properties and the HTTP type, and the child becomes HttpConn.
          String httpConnClass = currentMinfo.getParent().getType();
          if (httpConnClass != null && httpConnClass.equals("HttpConn"))
          {
            Map props = currentMinfo.getProperties();
            currentMinfo.getParent().setProperties(props);
            currentMinfo.getParent().setType("HTTP");
            currentMinfo.setType("HttpConn");
          }
          setCurrentMinfo(currentMinfo.getParent());
          break;
        case HTTPERRORSTREAM:
          // An error-stream node is kept, but relabelled as POJO with its properties removed.
          currentMinfo.setType("POJO");
          getCurrentMinfo().setProperties(null);
          setCurrentMinfo(currentMinfo.getParent());
          break;
        case THREADJOIN:
          // A thread join that took no measurable time is dropped, and one that took longer is
          // kept.
          if (executionTime > 0)
            setCurrentMinfo(currentMinfo.getParent());
          else
            moveToParent(false);
          break;
        default:
          setCurrentMinfo(currentMinfo.getParent());
      }
      return true;
    }
    catch (GuardException ex)
    {
      return false;
    }
  }

  /**
   * Appends each time with a trailing comma to a StringBuffer per connection string. For example,
   * times 1.5 then 2.0 give "1.5,2.0,". A null map or a missing entry throws NullPointerException,
   * and the handler then creates what is missing and starts a new buffer.
   */
  private final void logFastSql(String connStr, double time, String sqlStmt)
  {
    BtmLog.logger.logDebug("[Fast SQL Details] :" + connStr + " Time: " + time
        + "  Query :" + sqlStmt + " GUID : " + getGuid());
    try
    {
      StringBuffer val = (StringBuffer) fastSqlTimings.get(connStr);
      val.append(time).append(",");
      fastSqlTimings.put(connStr, val);
    }
    catch (NullPointerException ex)
    {
      if (fastSqlTimings == null)
        fastSqlTimings = new HashMap();
      StringBuffer buff = new StringBuffer();
      buff.append(time).append(",");
      fastSqlTimings.put(connStr, buff);
    }
  }

  /**
   * Compares the "sqlStmt" property of the node with its parent's, ignoring case, and is false
   * when either side lacks the property. The parameter shadows the currentMinfo field.
   */
  private final boolean isSameSqlStatement(MethodInfo currentMinfo)
  {
    boolean isSame = false;
    Map props = currentMinfo.getProperties();
    if ((props != null) && (props.containsKey("sqlStmt")))
    {
      MethodInfo parent = currentMinfo.getParent();
      Map ppros = parent.getProperties();
      if ((parent != null) && (ppros != null) && (ppros.containsKey("sqlStmt")))
      {
        if (((String) props.get("sqlStmt")).equalsIgnoreCase((String) ppros
            .get("sqlStmt")))
          isSame = true;
      }
    }
    return isSame;
  }

  /**
   * Builds a ThreadLocalCleaner from the thread's current POJO and SQL block flags and the current
   * thread. It schedules the cleaner after the stalled threshold in milliseconds. That threshold
   * depends on whether this is a key transaction and on the first URL pattern the root matched, or
   * null when there is none.
   */
  private final void scheduleTimeout()
  {
    try
    {
      FeatureFlag pojoBlockFlag = RootTracer.pojoBlockLocal.get();
      ServiceFlag sqlBlockFlag = RootTracer.sqlBlockLocal.get();
      timeoutTask = new ThreadLocalCleaner(this, pojoBlockFlag, sqlBlockFlag,
          Thread.currentThread());
      String firstMatchedPattern = null;
      List urlPatternsMatched = getRootMethodInfo().getUrlPatternsMatched();
      if (urlPatternsMatched != null && urlPatternsMatched.size() > 0)
      {
        firstMatchedPattern = (String) urlPatternsMatched.get(0);
      }
      long timeOut = (long) PropsManager.getStalledThresholdFor(keyTransaction,
          firstMatchedPattern);

      scheduledFuture = SchedulerPool.getInstance().schedule(timeoutTask,
          timeOut, TimeUnit.MILLISECONDS);
      return;
    }
    catch (GuardException ex)
    {
    }
  }

  /**
   * If the future has already finished, the method returns early and leaves both fields set. A
   * successful cancel, which may interrupt a running task, clears the thread locals. A failed
   * cancel is only logged. Every path past that check nulls both fields.
   */
  public void cancelTimeout()
  {

    try
    {
      if ((scheduledFuture != null) && (timeoutTask != null))
      {
        if (scheduledFuture.isDone())
          return;
        boolean removeFromPool = scheduledFuture.cancel(true);
        long ldelay = scheduledFuture.getDelay(TimeUnit.MILLISECONDS);
        if (removeFromPool)
        {
          MethodEventProcessor.clearThreadLocals();
        }
        else
        {
          BtmLog.logger
              .logWarning("Could Not be Removed the RequestIdentifier Object from EgScheduledThreadPoolExecutor:"
                  + this + ": removeFromPool :" + removeFromPool + "  "
                  + ldelay);
        }
      }
      scheduledFuture = null;
      timeoutTask = null;
      return;
    }
    catch (GuardException ex)
    {
    }
  }

  public Object getObjectCount(Object o)
  {
    try
    {
      return objectCounts.get(o);
    }
    catch (GuardException ex)
    {
    }
    return null;
  }

  /**
   * After clear() the map is null, so the NullPointerException is swallowed and nothing is stored.
   */
  public void setObjectCount(Object o)
  {
    try
    {
      objectCounts.put(o, ONE);
    }
    catch (NullPointerException e)
    {

    }
  }

  public MethodInfo getObjectMethod(Object o)
  {
    try
    {
      return objectMethods.get(o);
    }
    catch (GuardException ex)
    {
    }
    return null;
  }

  public void removeObjectMethod(Object o)
  {
    try
    {
      objectMethods.remove(o);
    }
    catch (GuardException ex)
    {
    }
  }

  /**
   * After clear() the map is null, so the NullPointerException is swallowed and the mapping is
   * lost.
   */
  public void putObjectMethod(Object o, MethodInfo minfo)
  {
    try
    {
      objectMethods.put(o, minfo);
    }
    catch (NullPointerException e)
    {

    }
  }

  public boolean isPointcutLimitReached()
  {
    return pointcutLimitReached;
  }

  /**
   * Releases the per-object maps, the learned maps, the IC data and the timing stats. methodInfos,
   * formParams, fastSqlTimings and urlPatternsData are left in place. objectValues and
   * objectStrings are created again by their put methods if those are called later.
   */
  public void clear()
  {
    if (objectCounts != null)
      objectCounts.clear();
    objectValues = null;
    objectStrings = null;
    objectCounts = null;
    objectMethods = null;
    learnedCounts = null;
    learnedKeys = null;
    requestKind = null;
    lastKey = null;
    urlPattern = null;
    icMeasureData = null;
    timingStats = null;
  }

  public boolean isKeyTransaction()
  {
    return keyTransaction;
  }

  public boolean isAjaxRequest()
  {
    return ajaxRequest;
  }

  public void setAjaxRequest(boolean ajaxRequest)
  {
    try
    {
      this.ajaxRequest = ajaxRequest;
    }
    catch (GuardException ex)
    {
    }
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getPojoCount()
  {
    return pojoCount;
  }

  public HashMap getFastSqlTimings()
  {
    return fastSqlTimings;
  }

  public boolean isStopped()
  {
    return stopped;
  }

  public void setStopped(boolean stopped)
  {
    try
    {
      this.stopped = stopped;
    }
    catch (GuardException ex)
    {
    }
  }

  public String getTracerName()
  {
    return tracerName;
  }

  public void setTracerName(String tracerName)
  {
    try
    {
      this.tracerName = tracerName;
    }
    catch (GuardException ex)
    {
    }
  }

  public Boolean getUsesWriter()
  {
    return usesWriter;
  }

  public void setUsesWriter(Boolean usesWriter)
  {
    try
    {
      this.usesWriter = usesWriter;
    }
    catch (GuardException ex)
    {
    }
  }

  public Object getAttachedObject()
  {
    return attachedObject;
  }

  public void setAttachedObject(Object attachedObject)
  {
    try
    {
      this.attachedObject = attachedObject;
    }
    catch (GuardException ex)
    {
    }
  }

  public void stopTimingStats()
  {
    try
    {
      timingStats.sample(false);
    }
    catch (GuardException ex)
    {
    }
  }

  public long getCpuTime()
  {
    try
    {
      return timingStats.getCpuTime();
    }
    catch (GuardException ex)
    {
    }
    return 0L;
  }

  public long getBlockedTime()
  {
    try
    {
      return timingStats.getBlockedTime();
    }
    catch (GuardException ex)
    {
    }
    return 0L;
  }

  public long getWaitedTime()
  {
    try
    {
      return timingStats.getWaitedTime();
    }
    catch (GuardException ex)
    {
    }
    return 0L;
  }

  /**
   * Null keys are ignored. The map is created on the first put, when put throws
   * NullPointerException on the still-null map.
   */
  public void putObjectValue(Object key, String value)
  {
    if (key != null)
    {
      try
      {
        objectValues.put(key, value);
      }
      catch (NullPointerException e)
      {
        objectValues = new HashMap<Object, String>();
        objectValues.put(key, value);
      }
    }
  }

  /**
   * Returns "-" for a null key, a map that was never created or a missing entry.
   */
  public String getObjectValue(Object key)
  {
    if (key != null)
    {
      try
      {
        String val = objectValues.get(key);
        if (val != null)
          return val;
        else
          return "-";
      }
      catch (Exception e)
      {
        return "-";
      }
    }
    return "-";
  }

  public void removeObjectValue(Object key)
  {
    if (key != null)
    {
      try
      {
        objectValues.remove(key);
      }
      catch (Exception e)
      {
      }
    }
  }

  public void putObjectString(Object key, String value)
  {
    if (key != null)
    {
      try
      {
        objectStrings.put(key, value);
      }
      catch (NullPointerException e)
      {
        objectStrings = new HashMap<Object, Object>();
        objectStrings.put(key, value);
      }
    }
  }

  /**
   * Also returns "-" when the key holds a String[] from putObjectStrings, because the failed cast
   * is caught.
   */
  public String getObjectString(Object key)
  {
    if (key != null)
    {
      try
      {
        String val = (String) objectStrings.get(key);
        if (val != null)
          return val;
        else
          return "-";
      }
      catch (Exception e)
      {
        return "-";
      }
    }
    return "-";
  }

  /**
   * There is no null-key check here; any exception, including one from a map that was never
   * created, is swallowed.
   */
  public void removeObjectString(Object key)
  {
    try
    {
      objectStrings.remove(key);
    }
    catch (Exception e)
    {
    }
  }

  public void putObjectStrings(Object key, String[] value)
  {
    if (key != null)
    {
      try
      {
        objectStrings.put(key, value);
      }
      catch (NullPointerException e)
      {
        objectStrings = new HashMap<Object, Object>();
        objectStrings.put(key, value);
      }
    }
  }

  /**
   * Unlike getObjectString, there is no fallback: a null key or a missing entry gives null, and
   * nothing is caught.
   */
  public String[] getObjectStrings(Object key)
  {
    String[] val = null;
    if (key != null)
    {
      val = (String[]) objectStrings.get(key);
    }
    return val;
  }

  public void setResponseStatus(int responseStatus)
  {
    try
    {
      this.responseStatus = responseStatus;
    }
    catch (GuardException ex)
    {
    }
  }

  /**
   * True only for HTTP status 404.
   */
  public boolean isNotFound()
  {
    try
    {
      if (responseStatus == 404)
        return true;
      else
        return false;
    }
    catch (GuardException ex)
    {
    }
    return false;
  }

}
