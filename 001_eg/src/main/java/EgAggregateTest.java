/*
 * Turns measurement rows read from a table over a time window into one value per configured
 * measure and function. The value covers either the whole component or each descriptor, the text
 * from the first '+' in a row's info column. computeMeasures runs process once per site, or once
 * under the key "NULL", and passes each resulting row of values to addNewMeasure. process builds
 * the query with getAggregateMeasurementValues, keeps only rows of managed components, and groups
 * their values by column and full instance name. It then calls each configured function by name
 * through processData, which uses reflection to reach public methods such as min, max, sum, avg,
 * avg_sum, pct, condition and multi_condition. Those functions use -5 where no usable sample
 * exists, scale results through processFactors, and, while needToStoreMeasuresForDD is true,
 * record per-instance results in getMeasuresForDD, which computeMeasures copies into ddVector.
 */
import com.eg.EgAgentTopoInfo;
import com.eg.EgAggregateInfo;
import com.eg.EgSpecsInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Relies on state inherited from EgSmartTest: entity, reportingName, portNo, siteName,
 * measurePeriod, testDateAndTime and dateInfo, and the methods getValueForParam, addNewMeasure and
 * round. Every aggregate function returns a Hashtable with a single key, the function name it was
 * called as, so callers read the result back with that name.
 */
public class EgAggregateTest extends EgSmartTest {
    /**
     * Multiplier of measurePeriod that sets how far back the query window starts. The constructor
     * fills it from getMeasureFactor, but computeMeasures replaces it with getTimeLag before every
     * query, so the time lag is the value getAggregateMeasurementValues actually uses.
     */
    long n = 1;
    /**
     * Passed to every aggregate function as specificTargetsFlag. When true, each function returns
     * one Double for the whole component. When false, each function returns a table from
     * descriptor to a one-element list, and computeMeasures emits one row per descriptor. Only an
     * aggregateDescriptor value of "true" or "yes", in any case, sets it.
     */
    public boolean aggregateInfos = false;
    /**
     * Read only by multi_condition under the All and Majority rules. "LEAST" makes the third,
     * lowest level win first. Any other value, including this "ALL" starting value, checks the
     * first level first. The constructor overwrites it from getTargetViolationByDescriptorsType.
     */
    String targetViolationByDescType = "ALL";

    /**
     * Holds entries of the form measure:function:scaling. computeMeasures and process both split
     * them on ':' and need at least three tokens; an entry that fails this check makes
     * computeMeasures stop or fill -5.
     */
    public Vector measureList = null;
    public Vector testList = null;

    /**
     * Descriptors to exclude, compared in process with the text after the first '+' in each row's
     * info column. The list is never empty. With no excludeDescriptor parameter its only entry is
     * the empty string, so rows whose text after the '+' is empty, such as an info of exactly "+",
     * are dropped.
     */
    public Vector _info = new Vector();
    public Hashtable completeList = new Hashtable();
    /**
     * Detail results for each instance, keyed measure, then function, then either full instance
     * name -> value (fillHashForDD_2) or descriptor -> full instance name -> value
     * (fillHashForDD_1). Entries are only added or overwritten, never removed, until freeTest
     * replaces the table.
     */
    public Hashtable getMeasuresForDD = new Hashtable();

    /**
     * Receives the function-level tables of getMeasuresForDD in measureList order. computeMeasures
     * adds one pass per site and can add null where a measure's table lacks the function.
     */
    public Vector ddVector = new Vector();

    /**
     * Resolved once from the entity on the first process call. It is the key into zeroMeasures,
     * the key of the allowed-component lookup, and the table name put into the FROM clause of the
     * query.
     */
    public String testName = null;

    EgAggregateInfo agg = new EgAggregateInfo();
    EgSpecsInfo specsInfo = new EgSpecsInfo("agent");

    /**
     * Nothing in this class sets it to true. While it is false, fillHashForDD_1 and
     * fillHashForDD_2 return at once and computeMeasures skips the copy into ddVector.
     */
    public boolean needToStoreMeasuresForDD = false;

    /**
     * Maps a test name to a Vector of two Doubles: a threshold and a replacement value. Every
     * aggregate function replaces a usable sample above the threshold with the replacement.
     * Example: threshold 100 and replacement 0 turn a sample of 150 into 0. The functions read
     * this field without a null check, so computeMeasures must load it before process runs.
     */
    public Hashtable zeroMeasures = null;
    /**
     * Maps a measure name to a string whose part after the first ':' names the comparison rule
     * used by condition and multi_condition. It is loaded on first use and reloaded whenever it is
     * found empty.
     */
    public Hashtable column_name_mapping = new Hashtable();

    /**
     * Starts a fresh detail collection. fillHashForDD_1 and fillHashForDD_2 only add to
     * getMeasuresForDD, and computeMeasures only appends to ddVector, so without this call both
     * keep growing across runs.
     */
    public void freeTest() {
        ddVector = new Vector();
        getMeasuresForDD = new Hashtable();
    }
    
    /**
     * Sets the inherited flags for a fixed-period aggregate test, then reads aggregateDescriptor
     * and excludeDescriptor through getValueForParam. These parameters only become available after
     * the superclass constructor has processed args.
     */
    public EgAggregateTest(String args[])
    {
        super(args);
        fixedTestPeriod = true;
        isNewDynamicInfoTest = true;
        isAggregateTest = true;
        n = agg.getMeasureFactor();
        String tmp = getValueForParam("aggregateDescriptor");
        if (tmp != null && (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes")))
        {
            aggregateInfos = true;
        }
        tmp = getValueForParam("excludeDescriptor");
        if(tmp == null)
        {
        	_info.add("");
        }
        else 
        {
        	// Splits on commas only when the first comma comes after the first character. A value
        	// starting with a comma is therefore stored whole as one entry. StringTokenizer drops
        	// empty pieces, so "a,,b" gives "a" and "b".
        	if(tmp.indexOf(",") > 0)
        	{
        		StringTokenizer st = new StringTokenizer(tmp,",");
        		while(st.hasMoreTokens())
        		{
        			_info.add(st.nextToken());
        		}
        	}
        	else	
        	{
        		_info.add(tmp);
        	}
        }
        targetViolationByDescType = agg.getTargetViolationByDescriptorsType();
    }

    /**
     * Runs process once per site, or once under "NULL" for tests that are not site oriented, and
     * turns each site's table into rows for addNewMeasure. In whole-component mode a site gives
     * one row with one value per measureList entry. Otherwise it gives one row per descriptor.
     * Several checks use return rather than continue, so a single bad entry ends the whole call.
     */
    public void computeMeasures(Hashtable params)
    {
        if (zeroMeasures == null)
        {
            // Loaded only on the first call and kept afterwards; the aggregate functions called
            // through process depend on it being present.
            zeroMeasures = agg.getZeroMeasures(entity);
        }
        
        // Entities ending in _agx reload their measure list on every call. Other entities keep the
        // first list they load.
        if (entity.endsWith("_agx"))
        {
            measureList = agg.getMeasurementsName(entity);
        }
        else if (measureList == null)
        {
            measureList = agg.getMeasurementsName(entity);
        }

        // Read again on every call, so a changed time lag widens or narrows the next query window.
        n = agg.getTimeLag();

        // Maps a site key to the table process returned for that site. Sites for which process
        // returned null are left out and produce no rows.
        Hashtable allSitesResultsHashtable = new Hashtable();
        Hashtable tmpSiteAllInstancesResultsHashtable = null;
        Hashtable tmpSiteInstanceResultsHashtable = null;
        // A null entity skips the site lookup and takes the single "NULL" pass.
        if ( entity != null && agg.isSiteOrientedTest(entity) )
        {
            EgAgentTopoInfo topoInfo = new EgAgentTopoInfo("agent");
            // Sites are looked up for this reporting host with the port written as NULL. An empty
            // or null answer leaves the table empty, so no rows are produced.
            String sitesArray[] = topoInfo.getWebSitesForServer(reportingName + ":NULL");
            if ( sitesArray != null && sitesArray.length > 0 )
            {
                for (int i = 0; i < sitesArray.length; i++)
                {
                    // Each site is queried under its aggregate-site name but stored and reported
                    // under its own name. The inherited siteName ends up holding the last site in
                    // the list.
                    String aggrSiteName = topoInfo.getSiteForAggregateSite(sitesArray[i]);
                    siteName = sitesArray[i];
                    tmpSiteAllInstancesResultsHashtable = process( entity, reportingName + ":" + portNo, aggrSiteName);
                    if (tmpSiteAllInstancesResultsHashtable != null)
                    {
                        allSitesResultsHashtable.put( siteName, tmpSiteAllInstancesResultsHashtable );
                    }
                }
            }
        }
        else
        {
            String defaultSiteKey = "NULL";
            tmpSiteAllInstancesResultsHashtable = process( entity, reportingName + ":" + portNo, "NULL");
            if (tmpSiteAllInstancesResultsHashtable != null)
            {
                allSitesResultsHashtable.put( defaultSiteKey, tmpSiteAllInstancesResultsHashtable );
            }
        }
        
        // For each site, the table maps measure -> function -> result. The result is a Double in
        // whole-component mode, or a descriptor -> one-element list table otherwise.
        Set siteNames = allSitesResultsHashtable.keySet();
        for (Iterator itr = siteNames.iterator(); itr.hasNext();)
        {
            String currentSiteName = (String) itr.next();
            tmpSiteInstanceResultsHashtable = (Hashtable) allSitesResultsHashtable.get(currentSiteName);
            if(aggregateInfos)
            {
                String keyName = "";
                Double value = null;
                ArrayList tempList = new ArrayList();
                // Collects one value per measureList entry, in order. An entry whose measure has
                // no results adds nothing, so the list can be shorter than measureList and later
                // values move up a position. A missing function adds null.
                for(int j =0; j<measureList.size(); j++)
                {
                    String measureNameStr = (String)measureList.get(j);

                    if (measureNameStr == null)
                    {
                        // These returns leave computeMeasures entirely: later sites get no rows,
                        // and the detail copy into ddVector is skipped.
                        return;
                    }
                    StringTokenizer st = new StringTokenizer(measureNameStr, ":");
                    if (st.countTokens() < 3)
                    {
                        return;
                    }

                    if (tmpSiteInstanceResultsHashtable == null || tmpSiteInstanceResultsHashtable.size() == 0)
                    {
                        return;
                    }

                    String temp = st.nextToken();
                    Hashtable tmp = (Hashtable) tmpSiteInstanceResultsHashtable.get(temp);
                    if (tmp != null)
                    {
                        temp = st.nextToken();
                        value = (Double) tmp.get(temp);
                        tempList.add(value);
                    }
                }
                
                // An absent or empty site name, or "NULL" in any case, gives a row with no key.
                // Any other site gives the key site#~#~# with nothing after the separator.
                if (currentSiteName == null || currentSiteName.equalsIgnoreCase("NULL") || currentSiteName.length() == 0)
                {
                    addNewMeasure(tempList);
                }
                else
                {
                    keyName = currentSiteName;
                    keyName += "#~#~#";
                    addNewMeasure(keyName, tempList);
                }
            }
            else
            {
                String keyName = "";
                // The first measureList entry decides which descriptors are reported. The result
                // of its measure and function supplies the key set, so a descriptor missing there
                // gets no row even if other measures have values for it.
                if (measureList == null || measureList.size() == 0)
                {
                    return;
                }
                String measureNameStr = (String)measureList.get(0);
                if (measureNameStr == null)
                {
                    return;
                }
                StringTokenizer st = new StringTokenizer(measureNameStr, ":");
                if (st.countTokens() < 3)
                {
                    return;
                }
                String temp = st.nextToken();
                // The variable is reused here to hold the function -> result table of the first
                // measure.
                tmpSiteAllInstancesResultsHashtable = (Hashtable) tmpSiteInstanceResultsHashtable.get(temp);
                if (tmpSiteAllInstancesResultsHashtable == null)
                {
                    return;
                }
                temp = st.nextToken();
                Hashtable tmpAllInstancesResults = (Hashtable) tmpSiteAllInstancesResultsHashtable.get(temp);
                if (tmpAllInstancesResults == null)
                {
                    return;
                }
                Iterator itr1 = tmpAllInstancesResults.keySet().iterator();
                while (itr1.hasNext())
                {
                    ArrayList tempList = new ArrayList();
                    String tmpKey = (String) itr1.next();
                    // Builds the row for one descriptor from every measureList entry. A descriptor
                    // missing from one function's result gives -5 and the loop goes on. A
                    // malformed entry, or a measure or function with no result, adds one -5 and
                    // stops, leaving the rest of the row unfilled.
                    for (int k = 0; k < measureList.size(); k++)
                    {
                        measureNameStr = (String)measureList.get(k);
                        if (measureNameStr == null)
                        {
                            tempList.add(new Double(-5));
                            break;
                        }

                        st = new StringTokenizer(measureNameStr, ":");
                        if (st.countTokens() < 3)
                        {
                            tempList.add(new Double(-5));
                            break;
                        }
                        temp = st.nextToken();
                        Hashtable measureResults = (Hashtable) tmpSiteInstanceResultsHashtable.get(temp);
                        if (measureResults == null)
                        {
                            tempList.add(new Double(-5));
                            break;
                        }
                        temp = st.nextToken();
                        Hashtable instanceResults = (Hashtable) measureResults.get(temp);
                        if (instanceResults == null)
                        {
                            tempList.add(new Double(-5));
                            break;
                        }
                        ArrayList valueList = (ArrayList) instanceResults.get(tmpKey);
                        if (valueList != null)
                        {
                            // Each aggregate function leaves exactly one combined value in the
                            // list, so only element 0 is read.
                            tempList.add((Double) valueList.get(0));
                        }
                        else
                        {
                            tempList.add(new Double(-5));
                        }
                    }
                    // The condition holds whenever the key contains '+'. The key becomes the text
                    // after its first '+', unless that text is empty. Example: "+disk1" becomes
                    // "disk1", while a bare "+" stays "+".
                    if(tmpKey.startsWith("+") || tmpKey.indexOf("+") >= 0)
                    {
                        int index = tmpKey.indexOf("+");
                        String tmp = tmpKey.substring(index+1);
                        if(tmp != null && tmp.length() > 0)
                        {
                            tmpKey = tmp;
                        }
                    }

                    // Without a site, a real descriptor becomes the row key, and a bare "+" (no
                    // descriptor) gives a row with no key. With site "s1", "disk1" gives
                    // "s1#~#~#disk1" and a bare "+" gives "s1#~#~#".
                    if (currentSiteName == null || currentSiteName.equalsIgnoreCase("NULL") || currentSiteName.length() == 0)
                    {
                        keyName = tmpKey;
                        if (!(keyName.length() < 1 || keyName.equals("+")))
                        {
                            addNewMeasure(keyName, tempList);
                        }
                        else
                        {
                            addNewMeasure(tempList);
                        }
                    }
                    else
                    {
                        keyName = currentSiteName;
                        keyName += "#~#~#";
                        keyName += tmpKey;
                        if (!(tmpKey.length() < 1 || tmpKey.equals("+")))
                        {
                            addNewMeasure(keyName, tempList);
                        }
                        else
                        {
                            keyName = currentSiteName;
                            keyName += "#~#~#";
                            addNewMeasure(keyName, tempList);
                        }
                    }
                }
            }
            // Every process call has already run when this loop starts, so each site pass copies
            // the same accumulated tables. This step, unlike the loops above, does not check
            // entries: each needs at least two ':' tokens, or the tokenizer throws.
            if(needToStoreMeasuresForDD)
            {
                String tmpKey = "";
                String tmpInstName = "";
                Hashtable tmpTrendHashtable = null;
                Hashtable tmpHashtable = null;
                for(int j=0; j<measureList.size(); j++)
                {
                    String measureNameStr = (String)measureList.get(j);
                    StringTokenizer st = new StringTokenizer(measureNameStr, ":");
                    String temp = st.nextToken();
                    tmpKey = temp;
                    temp = st.nextToken();
                    tmpInstName = temp;
                    if ((getMeasuresForDD != null) && (getMeasuresForDD.size() > 0))
                    {
                        tmpHashtable = (Hashtable) getMeasuresForDD.get(tmpKey);
                        if ((tmpHashtable != null) && (tmpHashtable.size() > 0))
                        {
                            // The table for the measure's function; it can be null if that
                            // function stored nothing, and Vector accepts the null.
                            tmpTrendHashtable = (Hashtable) tmpHashtable.get(tmpInstName);
                            ddVector.add(tmpTrendHashtable);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Queries one site's rows, groups their values by column and full instance name
     * (host:port:site:info), and runs each configured function on every measure. The result maps
     * measure -> function -> Double or descriptor table, depending on aggregateInfos. It returns
     * null when the query vector is malformed or no data comes back, and an empty table when there
     * are no managed components.
     */
    public final Hashtable process( String entityName, String reportingString, String currentSiteName )
    {
        // measure -> (function -> factor)
        Hashtable tmpHashForDD = new Hashtable();
        Boolean trendInfos = new Boolean(aggregateInfos);
        Hashtable currentSiteInstances = new Hashtable();

        if ( testName == null )
        {
            testName = agg.getTestName(entityName);
        }
        List measureList1 = measureList;
        // Each entry's text before its first ':' is taken as the component (host) name.
        List targetConstants = agg.getManagedComponents(reportingString);
        List manComps = new ArrayList();
        ArrayList manTemp = new ArrayList();
        EgAggregateHelper metaAgg = new EgAggregateHelper();
        
        Vector testList = new Vector();
        testList.add(testName);
        // Maps the test name to a Boolean. False means rows are matched by host alone, with port
        // and prefix written as NULL. True means rows are matched by host, port and the info
        // prefix. When the table is non-null it must contain the test name.
        Hashtable checkAllowedComponents = metaAgg.getAggregateData(testList);
        boolean isAllowedComponent = false;
        if(checkAllowedComponents != null)
        {
            isAllowedComponent = ((Boolean)checkAllowedComponents.get(testName)).booleanValue();
        }
        // Builds the list of allowed match keys. Example for host h1: without the allowed flag,
        // "h1:NULL:NULL", or "h1:NULL:NULL:siteA" for site siteA. With the flag, the full
        // configured entry, with ":siteA" added when a site is given.
        for(int i=0; i<targetConstants.size(); i++)
        {
            String componentNameStr = (String)targetConstants.get(i);
            String componentName = new StringTokenizer(componentNameStr, ":").nextToken();
            manComps.add(componentName);
            if(!isAllowedComponent)
            {
                if (currentSiteName == null || currentSiteName.equalsIgnoreCase("NULL") || currentSiteName.length() <= 0)
                {
                    manTemp.add(componentName + ":NULL:NULL");
                }
                else
                {
                    manTemp.add(componentName + ":NULL:NULL:" + currentSiteName);
                }
            }
            else
            {
                if (currentSiteName == null || currentSiteName.equalsIgnoreCase("NULL") || currentSiteName.length() <= 0)
                {
                    manTemp.add(componentNameStr);
                }
                else
                {
                    manTemp.add(componentNameStr + ":" + currentSiteName);
                }
            }
        }
        
        // From here on targetConstants holds only host names; getAggregateMeasurementValues
        // receives this same list as its managed components.
        targetConstants = manComps;
        // measure -> functions joined by "#"
        Hashtable tmpAvgByInstance = new Hashtable();
        // measure -> (instance -> list of values)
        Hashtable tmpAllInstancesList = new Hashtable();
        Hashtable measUnit = null;
        StringTokenizer tempST = null;
        
        String componentsToMonitor = "";
        List componentsCount = new ArrayList();
        List extraConst = agg.getComponentsInfo(entityName, reportingString);
        // With no managed components, nothing is queried and the empty currentSiteInstances is
        // returned.
        if (targetConstants != null && targetConstants.size() > 0)
        {
            // Groups measureList by measure. Example: "CPU:avg:none#1" and "CPU:max:mp#1" give
            // tmpAvgByInstance CPU -> "avg#max", tmpHashForDD CPU -> {avg -> none#1, max -> mp#1},
            // one empty value table for CPU, and "CPU" once in componentsToMonitor. A repeated
            // measure and function keeps the later scaling string.
            for (int count = 0; count < measureList1.size(); count++)
            {
                String measureNameStr = (String) measureList1.get(count);
                tempST = new StringTokenizer(measureNameStr, ":");
                String componentNameStr = tempST.nextToken();
                String instance = tempST.nextToken();

                String iName = tempST.nextToken();

                if (tmpAvgByInstance.containsKey(componentNameStr))
                {
                    String distMeasure = (String) tmpAvgByInstance.get(componentNameStr);
                    distMeasure += "#" + instance;
                    Hashtable tempId = (Hashtable) tmpHashForDD.get(componentNameStr);
                    tmpAvgByInstance.put(componentNameStr, distMeasure);
                    tempId.put(instance, iName);
                    tmpHashForDD.put(componentNameStr, tempId);
                }
                else
                {
                    tmpAvgByInstance.put(componentNameStr, instance);
                    tmpAllInstancesList.put(componentNameStr, new Hashtable());
                    Hashtable hid = new Hashtable();
                    hid.put(instance, iName);
                    tmpHashForDD.put(componentNameStr, hid);
                    componentsCount.add(componentNameStr);
                    componentsToMonitor += componentNameStr + ",";
                }
            }
            // Drops the trailing comma so the list can go straight into the SELECT clause.
            if (componentsToMonitor.indexOf(",") > -1)
            {
                componentsToMonitor = componentsToMonitor.substring(0, componentsToMonitor.length() - 1);
            }
            try
            {
                List allComponents = agg.getAssociatedComponents(agg.getWrapperType(reportingString) + ":" + reportingString, true);
                Vector vector = null;
                // For this entity, the entity name and the function map itself are sent, with
                // managed components and table name added under $-delimited keys. Those extra keys
                // remain in tmpAvgByInstance when it is later passed to
                // getFunctionsForMeasurement.
                if(entity.equals("StateTest_ag"))
                {
                    vector = new Vector();
                    vector.add(entity);
                    tmpAvgByInstance.put("$MANAGED_COMPONENTS$", allComponents);
                    tmpAvgByInstance.put("$TABLENAME$", entity);
                    vector.add(tmpAvgByInstance);
                }
                else if (entity.endsWith("_agx"))
                {
                    Vector vectorToSend = new Vector();
                    vectorToSend.add(entity + "#" + testName);
                    Hashtable fromDB = metaAgg.getAggregateData(vectorToSend);
                    if (fromDB != null && fromDB.containsKey(testName))
                    {
                        String aggrKey = (String) fromDB.get(testName);
                        vector = getAggregateMeasurementValues(testName, manComps, aggrKey, currentSiteName);
                    }
                }
                else
                {
                    vector = getAggregateMeasurementValues(testName, manComps, componentsToMonitor, currentSiteName);
                }
                
                // getAggregateData needs exactly two elements here. Any other shape, including a
                // null vector, ends this site with null.
                if (vector == null || vector.size() != 2)
                {
                    return null;
                }
                Hashtable fromDB = metaAgg.getAggregateData(vector);
                if(fromDB == null || fromDB.isEmpty())
                {
                    return null;
                }
                // This local list shadows the field. It holds the result columns in SELECT order,
                // which is also the order of the values in each row from index 4 on.
                ArrayList measureList = (ArrayList) fromDB.get("measureList");
                LinkedList resultSet = (LinkedList) fromDB.get("resultSet");

                String serverIP = "";
                String portOfSms = "";
                String instNameOfDB = "";
                String instanceSeen = null;
                // Units are optional. A measure without one gets "" below, and avg and avg_sum
                // treat only "Number" specially.
                if (fromDB.containsKey("measureUnit"))
                {
                    measUnit = (Hashtable) fromDB.get("measureUnit");
                }
                Hashtable tmpForToUpperCase = new Hashtable();
                if ((resultSet != null) && (resultSet.size() > 0))
                {
                    for (int i = 0; i < resultSet.size(); i++)
                    {
                        String countInfo = "";
                        // Each row holds host, port, site name and info at indexes 0 to 3,
                        // followed by one value per column of measureList.
                        String[] myArray = (String[]) resultSet.get(i);
                        
                        instanceSeen = myArray[3];
                        // The text before the first '+', used only when matching rows for allowed
                        // components. Example: info "web+disk1" gives prefix "web".
                        String instancePrefix = instanceSeen.indexOf("+") >= 0 ? instanceSeen.substring(0, instanceSeen.indexOf("+")) : "";
                        
                        // Rows whose info has no '+' are skipped without notice. This guarantees
                        // that every instance name passed to the aggregate functions contains '+'.
                        int temp1 = instanceSeen.indexOf("+");
                        if (temp1 >= 0)
                        {
                            // Text after the first '+', compared with the exclusion list.
                            // "web+disk1" gives "disk1". An info of exactly "+" leaves it "",
                            // which the default exclusion list drops.
                            if (instanceSeen.length() > 1)
                            {
                                countInfo = instanceSeen.substring(temp1+1);
                            }
                            if((_info != null) && (_info.contains(countInfo)))
                            {
                                continue;
                            }
                        
                            serverIP = myArray[0];
                            portOfSms = myArray[1];
                            String cs_name = myArray[2];
                            // A row is kept only if its match key is in manTemp. The site part is
                            // added only when cs_name is present: not null, not empty and not
                            // "NULL" in any case. Example: host h1, port 80, site s1, prefix web
                            // must appear as "h1:80:web:s1" when components are allowed, and as
                            // "h1:NULL:NULL:s1" otherwise.
                            if (!isAllowedComponent)
                            {
                                if ((cs_name != null) && (!cs_name.equalsIgnoreCase("NULL")) && (cs_name.length() > 0))
                                {
                                    if((manTemp != null) && (!manTemp.contains(myArray[0] + ":NULL:NULL:" + cs_name)))
                                            continue;
                                }
                                else
                                {
                                    if((manTemp != null) && (!manTemp.contains(myArray[0] + ":NULL:NULL")))
                                            continue;
                                }
                            }
                            else
                            {
                                if((instancePrefix!=null) && (instancePrefix.length() > 0))
                                {
                                    if ((cs_name != null) && (!cs_name.equalsIgnoreCase("NULL")) && (cs_name.length() > 0))
                                    {
                                        if (manTemp != null && !manTemp.contains(serverIP + ":" + portOfSms + ":" + instancePrefix + ":" + cs_name))
                                                continue;
                                    }
                                    else
                                    {
                                        if(manTemp != null && !manTemp.contains(serverIP + ":" + portOfSms + ":" + instancePrefix))
                                                continue;
                                    }
                                }
                                else
                                {
                                    if ((cs_name != null) && (!cs_name.equalsIgnoreCase("NULL")) && (cs_name.length() > 0))
                                    {
                                        if (manTemp != null && !manTemp.contains(serverIP + ":" + portOfSms + ":" + cs_name))
                                                continue;
                                    }
                                    else
                                    {
                                        if (manTemp != null && !manTemp.contains(serverIP + ":" + portOfSms))
                                                continue;
                                    }
                                }
                            }
                            // The full instance name, e.g. "h1:80:s1:web+disk1". Its text up to
                            // the first ':' is the host used by condition and multi_condition, and
                            // its text from the first '+' is the descriptor.
                            StringBuffer instanceNameBuf = new StringBuffer();

                            instanceNameBuf.append(serverIP);
                            instanceNameBuf.append(":");
                            instanceNameBuf.append(portOfSms);

                            instanceNameBuf.append(":");
                            instanceNameBuf.append(cs_name);
                            instanceNameBuf.append(":");

                            instanceNameBuf.append(instanceSeen);
                            instNameOfDB = instanceNameBuf.toString();
                            // Full instance names listed by getComponentsInfo are left out of the
                            // aggregation.
                            if(extraConst==null || !extraConst.contains(instNameOfDB))
                            {
                                if (!instanceSeen.equals("+"))
                                {
                                    // the first spelling seen of an instance name is used for all case variants
                                    if (tmpForToUpperCase.containsKey(instanceSeen.toUpperCase()))
                                    {
                                        // Rebuilds the full name with the stored spelling so that,
                                        // for example, "+Disk1" and "+DISK1" from the same host,
                                        // port and site share one value list.
                                        instanceSeen = (String) tmpForToUpperCase.get(instanceSeen.toUpperCase());
                                        instanceNameBuf.setLength(0);

                                        instanceNameBuf.append(serverIP);
                                        instanceNameBuf.append(":");
                                        instanceNameBuf.append(portOfSms);

                                        instanceNameBuf.append(":");
                                        instanceNameBuf.append(cs_name);
                                        instanceNameBuf.append(":");

                                        instanceNameBuf.append(instanceSeen);
                                        instNameOfDB = instanceNameBuf.toString();
                                    }
                                    else
                                    {
                                        tmpForToUpperCase.put(instanceSeen.toUpperCase(), instanceSeen);
                                    }
                                }
                                if (measureList != null && measureList.size() > 0)
                                {
                                    String messureName = "";
                                    ArrayList tmpPerInstList = null;
                                    Hashtable tmpPerInstValue = null;
                                    // Column j of measureList is read from row index j+4. The
                                    // value table is looked up by the upper-cased column name, so
                                    // values are kept only for measures configured with exactly
                                    // that upper-case name. A non-numeric cell throws, and the
                                    // catch below abandons the remaining rows.
                                    for (int j = 0; j < measureList.size(); j++)
                                    {
                                        messureName = (String) measureList.get(j);
                                        tmpPerInstValue = (Hashtable) tmpAllInstancesList.get(messureName.toUpperCase());
                
                                        double value = Double.parseDouble(myArray[j + 4]);
                
                                        if (tmpPerInstValue != null)
                                        {
                                            // Each instance accumulates every sample in the
                                            // window, in row order, for the functions to reduce.
                                            if (tmpPerInstValue.size() > 0 && tmpPerInstValue.containsKey(instNameOfDB))
                                            {
                                                tmpPerInstList = (ArrayList) tmpPerInstValue.get(instNameOfDB);
                                                tmpPerInstList.add(new Double(value));
                                            }
                                            else
                                            {
                                                tmpPerInstList = new ArrayList();
                                                tmpPerInstList.add(new Double(value));
                                                tmpPerInstValue.put(instNameOfDB, tmpPerInstList);
                                            }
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
                // Any failure while querying or reading rows is printed, and aggregation still
                // runs on the values collected before it.
                e.printStackTrace();
            }
            
            // The table gets one key per distinct measure whenever the measure list is non-empty,
            // so this null return only happens for an empty measure list.
            if (tmpAllInstancesList == null || tmpAllInstancesList.size() == 0)
            {
                return null;
            }
            // Every measure is aggregated, even one whose column returned no rows. Its functions
            // then see an empty instance table: whole-component mode gives -5 and descriptor mode
            // gives an empty table.
            Iterator all = tmpAllInstancesList.keySet().iterator();
            while (all.hasNext())
            {
                String measureName = (String) all.next();
                Hashtable resultForGrp = new Hashtable();
                Hashtable tmpPerInstValue = (Hashtable) tmpAllInstancesList.get(measureName);
                // The functions to run come from the aggregate metadata, given the measure and the
                // measure -> "f1#f2" map. Each must have a scaling entry in functionFactors or be
                // a method that accepts a null factor.
                List functions = agg.getFunctionsForMeasurement(measureName, tmpAvgByInstance);
                Hashtable functionFactors = (Hashtable) tmpHashForDD.get(measureName);
                String unit;
                if (measUnit != null && !measUnit.isEmpty() && measUnit.containsKey(measureName))
                {
                    unit = (String) measUnit.get(measureName);
                }
                else
                {
                    unit = "";
                }
                for (int i = 0; i < functions.size(); i++)
                {
                    String function = (String) functions.get(i);
                    String decFactor = (String) functionFactors.get(function);
                    Hashtable functionResult;
                    // pct ignores this measure's own values. It takes both operands from the
                    // SPECIAL_FUNCTION setting for entity:measure, and their measure names must be
                    // keys of tmpAllInstancesList.
                    if (function.equalsIgnoreCase("pct"))
                    {
                        // "measure:function:factor,measure:function:factor" for the two operands
                        String specialFunction = agg.getValue("SPECIAL_FUNCTION", entity + ":" + measureName);
                        String firstPart = specialFunction.substring(0, specialFunction.indexOf(","));
                        tempST = new StringTokenizer(firstPart, ":");
                        String measureName_1 = tempST.nextToken();
                        String function_1 = tempST.nextToken();
                        String decFactor_1 = tempST.nextToken();
                        Hashtable instValue_1 = (Hashtable) tmpAllInstancesList.get(measureName_1);
                        String secondPart = specialFunction.substring(specialFunction.indexOf(",") + 1);
                        StringTokenizer tempST2 = new StringTokenizer(secondPart, ":");
                        String measureName_2 = tempST2.nextToken();
                        String function_2 = tempST2.nextToken();
                        String decFactor_2 = tempST2.nextToken();
                        Hashtable instValue_2 = (Hashtable) tmpAllInstancesList.get(measureName_2);
                        functionResult = processData(function,
                                new Object[]{function, trendInfos, instValue_1, instValue_2, decFactor_1, decFactor_2, measureName_1, measureName_2, function_1, function_2});
                    }
                    else
                    {
                        // The unit string fills the last parameter: avg and avg_sum read it as a
                        // return type, where "Number" rounds up, and condition and multi_condition
                        // receive it as indices.
                        functionResult = processData(function, new Object[]{function, trendInfos, tmpPerInstValue, decFactor, measureName, unit});
                    }
                    // The cast must match the mode: whole-component functions put a Double under
                    // their name, and descriptor-mode functions put a table there.
                    if (aggregateInfos)
                    {
                        resultForGrp.put(function, (Double) functionResult.get(function));
                    }
                    else
                    {
                        resultForGrp.put(function, (Hashtable) functionResult.get(function));
                    }
                }
                currentSiteInstances.put(measureName, resultForGrp);
            }
        }
        
        return currentSiteInstances;
    }

    /**
     * Returns the called function's table. If no public method matches or the call throws, it
     * prints the stack trace and returns null. getMethod needs exact parameter types, so every
     * argument except index 1 must be non-null and exactly a String or Hashtable as declared; a
     * null scaling string or a Hashtable subclass finds no method.
     */
    public final Hashtable processData(String trend, Object[] argv)
    {
        Hashtable tmpHash = null;
        try
        {
            // calls the aggregate function named by trend; its second parameter is a primitive boolean
            Class t = Class.forName("EgAggregateTest");
            Class[] argTypes = null;
            if (argv != null)
            {
                argTypes = new Class[argv.length];
                for (int i = 0; i < argv.length; i++)
                {
                    if (i == 1)
                    {
                        argTypes[i] = boolean.class;
                        continue;
                    }
                    // The runtime class of each argument becomes the parameter type it is matched
                    // against.
                    argTypes[i] = argv[i].getClass();
                }
            }
            Method met = t.getMethod(trend, argTypes);
            tmpHash = (Hashtable) met.invoke(this, argv);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            tmpHash = null;
        }
        return tmpHash;
    }

    /**
     * Returns a two-element vector: the SQL text with $-delimited placeholders, and a table
     * holding the values for those placeholders. Example: with n = 3 and measurePeriod = 300, the
     * start is the test time minus 900, and measFrom lies a further round(30) = 30 earlier, so the
     * window spans 930 units of egetUTCDate up to testDateAndTime.
     */
    public final Vector getAggregateMeasurementValues(String tableName, List sites, String aggrKey, String currentSiteName)
    {
        Vector qAndP = new Vector();
        long secondsThatShouldElapsed;
        secondsThatShouldElapsed = Math.round(0.10 * measurePeriod);
        long startTime = dateInfo.egetUTCDate(testDateAndTime) - (n * measurePeriod);
        String measFrom = dateInfo.egetDate((startTime) - secondsThatShouldElapsed);
        String measTo  = testDateAndTime;

        StringBuffer query = new StringBuffer();
        // The four fixed columns come first so that process can read the measure values from index
        // 4 on. aggrKey, a comma-separated column list, is inserted as given.
        query.append("select trgt_host,port_no,site_name,info,");
        query.append(aggrKey);
        query.append(" from ");
        query.append(tableName);
        query.append(" where MSMT_TIME BETWEEN ");
        query.append("$MSMT_START_TIME$ AND ");
        query.append("$MSMT_END_TIME$ and trgt_host in ( ");
        query.append("$MANAGED_COMPONENTS$ ");
        query.append(")");
        // Only site-oriented tests filter by site. Single quotes in the site name are doubled so
        // the name stays inside its literal.
        if ( ( currentSiteName != null ) && agg.isSiteOrientedTest(entity) )
        {
            query.append( " and site_name = '" + currentSiteName.replace("'", "''") + "'" );
        }

        qAndP.add(query.toString());
        Hashtable h = new Hashtable();
        h.put("$MSMT_START_TIME$", measFrom);
        h.put("$MSMT_END_TIME$", measTo);
        // The host list fills the IN clause. $TABLENAME$ carries the entity, while FROM names
        // tableName, the test name.
        h.put("$MANAGED_COMPONENTS$", sites);
        h.put("$TABLENAME$", entity);
        qAndP.add(h);
        
        return qAndP;
    }

    /**
     * Minimum of the usable samples. In whole-component mode it returns one Double, the minimum
     * over all instances after scaling, or -5 when no instance had a usable sample. In descriptor
     * mode, each descriptor maps to the smallest per-instance minimum among instances sharing it.
     * Example: "h1:...+d1" with [4, -1, 2] and "h2:...+d1" with [3] give per-instance minima 2 and
     * 3, so "+d1" gets 2.
     */
    public final Hashtable min(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String measureNameF, String unit)
    {
        Hashtable tempForInstances = new Hashtable();
        ArrayList tmpInstList = null;
        // -7 marks that no minimum has been found yet. It cannot collide with a raw sample,
        // because samples below zero are skipped before any comparison.
        double singleInst_x = -7;
        // Stays 1 until any instance yields a sample of zero or more. Only then is the
        // whole-component result computed instead of -5.
        int zeroFlag = 1;
        double currMeasureValue = 0;
        double y = -7;
        List descriptionVector = null;
        if(!specificTargetsFlag)	
            descriptionVector = new ArrayList();
        
        for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
        {
            String instName = (String) iter.next();
            if (!specificTargetsFlag)
            {
                // The descriptor is the instance name from its first '+', e.g. "+d1". Every
                // instance name contains '+', because process keeps only such rows, so the index
                // is never -1.
                descriptionVector.add(instName.substring(instName.indexOf("+")));
            }
            y = -7;
            ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
            while (li.hasNext())
            {
                currMeasureValue = ((Double) li.next()).doubleValue();
                if (currMeasureValue < 0)
                {
                    continue;
                }
                zeroFlag = 0;
                // Clamps samples above the test's zeroMeasures threshold to its replacement before
                // they take part in the minimum.
                if(zeroMeasures.containsKey(testName))
                    {
                    Vector tmp = (Vector) zeroMeasures.get(testName);
                    double measureFactor = ((Double) tmp.get(0)).doubleValue();
                    double newValue = ((Double)tmp.get(1)).doubleValue();
                    
                    if(currMeasureValue > measureFactor)
                    {
                        currMeasureValue = newValue;
                    }
                }
                
                if(specificTargetsFlag)
                {
                    if(singleInst_x == -7)
                    {
                        singleInst_x = currMeasureValue;
                    }
                    else
                    {
                        if(singleInst_x > currMeasureValue)
                        {
                            singleInst_x = currMeasureValue;
                        } 
                    }
                }
                else 
                {
                    if(y == -7)
                    {
                        y = currMeasureValue;
                    }
                    else
                    {
                        if(y > currMeasureValue)
                        {
                            y = currMeasureValue;
                        }
                    }
                }
            }
            
            // An instance without a usable sample adds nothing to the per-descriptor results.
            if (!specificTargetsFlag && y == -7)
                continue;
            // In descriptor mode, y holds this instance's minimum. It is scaled and rounded here,
            // per instance, before instances sharing a descriptor are combined.
            currMeasureValue = Double.parseDouble(round(processFactors(decFactor, y),4));
           
            if(specificTargetsFlag)
            {
                fillHashForDD_2(measureNameF, instName, trend, currMeasureValue);
            }
            else
            {
                // retKey keeps the full instance name for the detail table, while instName is cut
                // down to its descriptor for the combined result.
                String retKey = instName;
                int indx = instName.indexOf("+");
                if(indx > -1)
                {
                    instName = instName.substring(instName.indexOf("+"));
                    fillHashForDD_1(measureNameF, instName, retKey, trend, currMeasureValue);
                }
                
                // Keeps the smaller of the stored and new values, so the descriptor ends with the
                // minimum over all its instances.
                if(tempForInstances.containsKey(instName))
                {
                    tmpInstList = (ArrayList) tempForInstances.get(instName);
                    double min_val = Math.min(((Double)tmpInstList.get(0)).doubleValue(),currMeasureValue);
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double(min_val));
                    tempForInstances.put(instName, tmpInstList);
                }
                else
                {
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double (currMeasureValue));
                    tempForInstances.put(instName, tmpInstList);
                }
            }
        }
        
        Hashtable tmpHash = new Hashtable();
        if(specificTargetsFlag)
        {
            if(zeroFlag == 1)
                tmpHash.put(trend,new Double(-5));
            else
            {
                // The whole-component minimum was tracked on raw samples and is scaled only once,
                // here.
                singleInst_x = Double.parseDouble(round(processFactors(decFactor, singleInst_x),4));
                tmpHash.put(trend,new Double(singleInst_x));
            }
        }
        else
        {
            // Descriptors whose instances had no usable sample are absent from the table so far.
            // Each gets a -5 entry so that every descriptor seen appears in the result.
            Set currentInst = tempForInstances.keySet();
            if(!currentInst.containsAll(descriptionVector))
            {
                for(int i=0; i<descriptionVector.size(); i++)
                {
                    String tmp = (String)descriptionVector.get(i);
                    if(!currentInst.contains(tmp))
                    {
                        ArrayList dummyList = new ArrayList();
                        dummyList.add(new Double(-5));
                        tempForInstances.put(tmp, dummyList);
                    }
                }
            }
            tmpHash.put(trend,tempForInstances);
        }
        return tmpHash;
    }
    
    /**
     * Same flow as min, but the running value starts at 0. Negative samples are skipped, so an
     * instance with no usable sample gives 0 (after scaling) instead of being dropped.
     * Whole-component mode still returns -5 when nothing usable was seen. Example: [5, 9, -1]
     * gives 9; two hosts under "+d1" with maxima 9 and 12 give 12.
     */
    public final Hashtable max(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String measureNameF, String unit)
    {
        Hashtable tempForInstances = new Hashtable();
        ArrayList tmpInstList = null;
        double singleInst_x = 0;
        int zeroFlag = 1;
        double currMeasureValue = 0;
        double y = 0;
        List descriptionVector = null;
        if(!specificTargetsFlag)	
        descriptionVector = new ArrayList();
        
        for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
        {
            String instName = (String) iter.next();
            if (!specificTargetsFlag)
            {
                descriptionVector.add(instName.substring(instName.indexOf("+")));
            }
            y = 0;
            ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
            while (li.hasNext())
            {
                currMeasureValue = ((Double) li.next()).doubleValue();
                if (currMeasureValue < 0)
                {
                    continue;
                }
                zeroFlag = 0;
                if(zeroMeasures.containsKey(testName))
                    {
                    Vector tmp = (Vector) zeroMeasures.get(testName);
                    double measureFactor = ((Double) tmp.get(0)).doubleValue();
                    double newValue = ((Double)tmp.get(1)).doubleValue();
                    
                    if(currMeasureValue > measureFactor)
                    {
                        currMeasureValue = newValue;
                    }
                }
                
                if(specificTargetsFlag)
                {
                    if(singleInst_x < currMeasureValue)
                    {
                        singleInst_x = currMeasureValue;
                    }
                }
                else 
                {
                    if(y < currMeasureValue)
                    {
                        y = currMeasureValue;
                    }
                }
            }
            
            // No instance is skipped here, so every descriptor gets an entry from its own
            // instances, and the -5 filler below is never needed.
            currMeasureValue = Double.parseDouble(round(processFactors(decFactor, y),4));
           
            if(specificTargetsFlag)
            {
                fillHashForDD_2(measureNameF, instName, trend, currMeasureValue);
            }
            else
            {
                String retKey = instName;
                int indx = instName.indexOf("+");
                if(indx > -1)
                {
                    instName = instName.substring(instName.indexOf("+"));
                    fillHashForDD_1(measureNameF, instName, retKey, trend, currMeasureValue);
                }
                // Keeps the larger of the stored and new values for the descriptor.
                if(tempForInstances.containsKey(instName))
                {
                    tmpInstList = (ArrayList) tempForInstances.get(instName);
                    double max_val = Math.max(((Double)tmpInstList.get(0)).doubleValue(),currMeasureValue);
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double(max_val));
                    tempForInstances.put(instName, tmpInstList);
                }
                else
                {
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double (currMeasureValue));
                    tempForInstances.put(instName, tmpInstList);
                }
            }
        }
        
        Hashtable tmpHash = new Hashtable();
        if(specificTargetsFlag)
        {
            if(zeroFlag == 1)
                tmpHash.put(trend,new Double(-5));
            else
            {
                singleInst_x = Double.parseDouble(round(processFactors(decFactor, singleInst_x),4));
                tmpHash.put(trend,new Double(singleInst_x));
            }
        }
        else
        {
            Set currentInst = tempForInstances.keySet();
            if(!currentInst.containsAll(descriptionVector))
            {
                for(int i=0; i<descriptionVector.size(); i++)
                {
                    String tmp = (String)descriptionVector.get(i);
                    if(!currentInst.contains(tmp))
                    {
                        ArrayList dummyList = new ArrayList();
                        dummyList.add(new Double(-5));
                        tempForInstances.put(tmp, dummyList);
                    }
                }
            }
            tmpHash.put(trend,tempForInstances);
        }
        return tmpHash;
    }
    
    /**
     * Totals the usable samples. In whole-component mode, all samples of all instances are added
     * and the total is scaled once. In descriptor mode, each instance's total is scaled and
     * rounded, then totals of instances sharing a descriptor are added. Example with scaling
     * none#1: "+d1" on h1 with [2, 3] and on h2 with [4] gives 5 + 4 = 9.
     */
    public final Hashtable sum(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String measureNameF, String unit)
    {
        Hashtable tempForInstances = new Hashtable();
        ArrayList tmpInstList = null;
        double singleInst_x = 0;
        int zeroFlag = 1;
        double currMeasureValue = 0;
        double y = 0;
        List descriptionVector = null;
        if(!specificTargetsFlag)	
        descriptionVector = new ArrayList();
        
        for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
        {
            String instName = (String) iter.next();
            if (!specificTargetsFlag)
            {
                descriptionVector.add(instName.substring(instName.indexOf("+")));
            }
            y = 0;
            ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
            while (li.hasNext())
            {
                currMeasureValue = ((Double) li.next()).doubleValue();
                if (currMeasureValue < 0)
                {
                    continue;
                }
                zeroFlag = 0;
               if(zeroMeasures.containsKey(testName))
                    {
                    Vector tmp = (Vector) zeroMeasures.get(testName);
                    double measureFactor = ((Double) tmp.get(0)).doubleValue();
                    double newValue = ((Double)tmp.get(1)).doubleValue();
                    
                    if(currMeasureValue > measureFactor)
                    {
                        currMeasureValue = newValue;
                    }
                }
                
                if(specificTargetsFlag)
                {
                        singleInst_x += currMeasureValue;
                }
                else 
                {
                        y += currMeasureValue;
                }
            }
            
            // An instance with no usable sample contributes 0 after scaling, so its descriptor
            // still appears.
            currMeasureValue = Double.parseDouble(round(processFactors(decFactor, y),4));
           
            if(specificTargetsFlag)
            {
                fillHashForDD_2(measureNameF ,instName, trend, currMeasureValue);
            }
            else
            {
                String retKey = instName;
                int indx = instName.indexOf("+");
                if(indx > -1)
                {
                    instName = instName.substring(instName.indexOf("+"));
                    fillHashForDD_1(measureNameF, instName, retKey, trend, currMeasureValue);
                }
                if(tempForInstances.containsKey(instName))
                {
                    tmpInstList = (ArrayList) tempForInstances.get(instName);
                    // Adds the new instance's total to the running total for the descriptor.
                    double sum_val = ((Double)tmpInstList.get(0)).doubleValue() + currMeasureValue;
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double(sum_val));
                    tempForInstances.put(instName, tmpInstList);
                }
                else
                {
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double (currMeasureValue));
                    tempForInstances.put(instName, tmpInstList);
                }
            }
        }
        
        Hashtable tmpHash = new Hashtable();
        if(specificTargetsFlag)
        {
            if(zeroFlag == 1)
                tmpHash.put(trend,new Double(-5));
            else
            {
                // The total over all instances is scaled here as a whole, not per instance.
                singleInst_x = Double.parseDouble(round(processFactors(decFactor, singleInst_x),4));
                tmpHash.put(trend,new Double(singleInst_x));
            }
        }
        else
        {
            Set currentInst = tempForInstances.keySet();
            if(!currentInst.containsAll(descriptionVector))
            {
                for(int i=0; i<descriptionVector.size(); i++)
                {
                    String tmp = (String)descriptionVector.get(i);
                    if(!currentInst.contains(tmp))
                    {
                        ArrayList dummyList = new ArrayList();
                        dummyList.add(new Double(-5));
                        tempForInstances.put(tmp, dummyList);
                    }
                }
            }
            tmpHash.put(trend,tempForInstances);
        }
        return tmpHash;
    }

    /**
     * Average of the usable samples. retType is the measure unit from process: "Number" rounds
     * positive results up. In whole-component mode the result is the mean of the per-instance
     * means. In descriptor mode each descriptor gets the mean of the scaled means of its
     * instances. Instances without usable samples are skipped but still counted in the
     * whole-component divisor.
     */
    public final Hashtable avg(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String measureNameF, String retType)
    {
            Hashtable tempForInstances = new Hashtable();
            ArrayList tmpInstList = null;
            double singleInst_x = 0;
            double sumForAllInst = 0;
            int zeroFlag = 1;
            double currMeasureValue = 0;
            double y = 0;
            List descriptionVector = null;
            if(!specificTargetsFlag)	
            descriptionVector = new ArrayList();
            
            int count = 0;
            // z counts every instance visited, including those later skipped for having no usable
            // sample. Example: means 2 and 5 plus one instance with only negative samples give 7 /
            // 3 rather than 3.5.
            int z = 0;
            for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
            {
                String instName = (String) iter.next();
                if (!specificTargetsFlag)
                {
                    descriptionVector.add(instName.substring(instName.indexOf("+")));
                }
                y = 0;
                ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
                count = 0;
                z++;
                while (li.hasNext())
                {
                    currMeasureValue = ((Double) li.next()).doubleValue();
                    if (currMeasureValue < 0)
                    {
                        continue;
                    }
                    zeroFlag = 0;
                   if(zeroMeasures.containsKey(testName))
                        {
                        Vector tmp = (Vector) zeroMeasures.get(testName);
                        double measureFactor = ((Double) tmp.get(0)).doubleValue();
                        double newValue = ((Double)tmp.get(1)).doubleValue();

                        if(currMeasureValue > measureFactor)
                        {
                            currMeasureValue = newValue;
                        }
                    }

                    y += currMeasureValue;
                    count++;
                }
                // Instances with no usable sample add no per-instance mean.
                if(count == 0)
                    continue;
                
                if(zeroFlag == 1)
                {
                    currMeasureValue = -5;
                    sumForAllInst = -5;
                }
                else
                {
                    currMeasureValue = y/count;
                    // The unscaled mean is added to the whole-component sum; scaling happens once
                    // at the end.
                    sumForAllInst += currMeasureValue;
                }
                
                // The scaled mean is what the detail table and the descriptor lists receive.
                currMeasureValue = Double.parseDouble(round(processFactors(decFactor, currMeasureValue),4));
                if(specificTargetsFlag)
                {
                    fillHashForDD_2(measureNameF ,instName, trend, currMeasureValue);
                }
                else
                {
                    String retKey = instName;
                    int indx = instName.indexOf("+");
                    if(indx > -1)
                    {
                        instName = instName.substring(instName.indexOf("+"));
                        fillHashForDD_1(measureNameF, instName, retKey, trend, currMeasureValue);
                    }
                    
                    if(tempForInstances.containsKey(instName))
                    {
                        tmpInstList = (ArrayList) tempForInstances.get(instName);
                        tmpInstList.add(new Double(currMeasureValue));
                        tempForInstances.put(instName,tmpInstList);
                    }
                    else
                    {
                        tmpInstList = new ArrayList();
                        tmpInstList.add(new Double (currMeasureValue));
                        tempForInstances.put(instName,tmpInstList);
                    }
                }
            }
            
            Hashtable tmpHash = new Hashtable();
            if(specificTargetsFlag)
            {
                // Example: per-instance means 2 and 5 with z = 2 and scaling none#1 give 3.5,
                // which becomes 4 when the unit is "Number".
                if(z == 0 || zeroFlag == 1)
                    tmpHash.put(trend,new Double(-5));
                else
                {
                    String value = round(processFactors(decFactor, sumForAllInst/z),4);
                    if(retType != null && retType.trim().equalsIgnoreCase("Number"))
                    {
                            singleInst_x = Math.ceil(Double.parseDouble(value));
                    }
                    else
                    {
                            singleInst_x = Double.parseDouble(value);
                    }
                    tmpHash.put(trend,new Double(singleInst_x));
                }

            }
            else
            {
                // Replaces each descriptor's list of per-instance means with their mean. Example:
                // "+d1" means of 4 on h1 and 6 on h2 give 5.
                Iterator all = tempForInstances.keySet().iterator();
                while(all.hasNext())
                {
                    String instanceName = (String)all.next();
                    tmpInstList = (ArrayList)tempForInstances.get(instanceName);
                    currMeasureValue = 0;
                    int cnt = tmpInstList.size();
                    for(int k = 0; k < cnt; k++)
                    {
                        currMeasureValue += ((Double)tmpInstList.get(k)).doubleValue();
                    }
                    if(cnt > 0)
                    {
                        currMeasureValue = currMeasureValue/cnt;
                    }
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double(currMeasureValue));
                    tempForInstances.put(instanceName, tmpInstList);
                }
                Set currentInst = tempForInstances.keySet();
                if(!currentInst.containsAll(descriptionVector))
                {
                    for(int i=0; i<descriptionVector.size(); i++)
                    {
                        String tmp = (String)descriptionVector.get(i);
                        if(!currentInst.contains(tmp))
                        {
                            ArrayList dummyList = new ArrayList();
                            dummyList.add(new Double(-5));
                            tempForInstances.put(tmp, dummyList);
                        }
                    }
                }
                // Rounds up only values above zero, so -5 markers and zeros are left as they are.
                // Example: 2.1 becomes 3.
                if(retType != null && retType.trim().equalsIgnoreCase("Number"))
                {
                    for (Iterator iter = tempForInstances.keySet().iterator(); iter.hasNext();)
                    {
                        String uninstName = (String) iter.next();
                        ArrayList tempList = (ArrayList) tempForInstances.get(uninstName);
                        Double d;
                        double point = (Double)tempList.get(0);
                        if(point > 0)
                        {
                            point = Math.ceil(point);
                            d = new Double(point);
                            tempList.set(0,d);
                        }    
                    }
                }
                tmpHash.put(trend,tempForInstances);
            }
            return tmpHash;
    }

    /**
     * Average of usable samples per instance, then summed. In whole-component mode, the rounded
     * unscaled means of all instances are added and the sum is scaled once. In descriptor mode,
     * the scaled means of instances sharing a descriptor are added. Example: means 1.5 and 2.25
     * give 3.75, or 4 when retType is "Number".
     */
    public final Hashtable avg_sum(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String measureNameF, String retType)
    {

        Hashtable tempAvgForInsts = new Hashtable();
        ArrayList tmpInstList = null;
        // Starts at -5 and is reset to 0 by the first instance with a usable sample, so the sum
        // only begins once data exists.
        double sumForAllInst = -5;
        int zeroFlag = 1;
        double currMeasureValue = 0,z = 0;
        List descriptionVector = null;
        String decVal = null;
        double decValue = 0;
        if(!specificTargetsFlag)	
        descriptionVector = new ArrayList();

        int count = 0;
        for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
        {
            String instName = (String) iter.next();
            if (!specificTargetsFlag)
            {
                descriptionVector.add(instName.substring(instName.indexOf("+")));
            }
            z = 0;
            count = 0;
            ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
            while (li.hasNext())
            {
                currMeasureValue = ((Double) li.next()).doubleValue();
                if (currMeasureValue < 0)
                {
                    continue;
                }
                zeroFlag = 0;
               if(zeroMeasures.containsKey(testName))
                {
                    Vector tmp = (Vector) zeroMeasures.get(testName);
                    double measureFactor = ((Double) tmp.get(0)).doubleValue();
                    double newValue = ((Double)tmp.get(1)).doubleValue();
                    if(currMeasureValue > measureFactor)
                    {
                        currMeasureValue = newValue;
                    }
                }
                z += currMeasureValue;
                count++;
            }
            if(count == 0)
                continue;
            
            z = z/count;
            // The mean is rounded before scaling, and this unscaled rounded value goes into the
            // whole-component sum.
            z = Double.parseDouble(round(z,4));
            if(sumForAllInst < 0)
            {
                sumForAllInst = 0;
            }
            sumForAllInst += z;
            z = Double.parseDouble(round(processFactors(decFactor ,z),4));

            if(specificTargetsFlag)
            {
                fillHashForDD_2(measureNameF, instName, trend, z);
            }
            else
            {
                String retKey = instName;
                int indx = instName.indexOf("+");
                if(indx > -1)
                {
                    instName = instName.substring(instName.indexOf("+"));
                    fillHashForDD_1(measureNameF, instName, retKey, trend, z);
                }
                // Adds this instance's scaled mean to the total already held for the descriptor.
                if(tempAvgForInsts.containsKey(instName))
                {
                    tmpInstList = (ArrayList) tempAvgForInsts.get(instName);
                    double sum_val = ((Double)tmpInstList.get(0)).doubleValue();
                    sum_val += z;
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double (sum_val));
                    tempAvgForInsts.put(instName, tmpInstList);
                }
                else
                {
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double (z));
                    tempAvgForInsts.put(instName, tmpInstList);
                }
            }
        }

        Hashtable tmpHash = new Hashtable();
        if(specificTargetsFlag)
        {
            if(zeroFlag == 1)
            {
                tmpHash.put(trend,new Double(-5));
            }
            else
            {
                // The whole-component sum of means is scaled here, then rounded up if the unit is
                // "Number".
                decVal = round(processFactors(decFactor, sumForAllInst),4);
                if(retType != null && retType.trim().equalsIgnoreCase("Number"))
                {
                        decValue = Math.ceil(Double.parseDouble(decVal));
                }
                else
                {
                        decValue = Double.parseDouble(decVal);
                }
                tmpHash.put(trend,new Double(decValue));
            }
        }
        else
        {
            Set currentInst = tempAvgForInsts.keySet();
            if(!currentInst.containsAll(descriptionVector))
            {
                for(int i=0; i<descriptionVector.size(); i++)
                {
                    String tmp = (String)descriptionVector.get(i);
                    if(!currentInst.contains(tmp))
                    {
                        ArrayList dummyList = new ArrayList();
                        dummyList.add(new Double(-5));
                        tempAvgForInsts.put(tmp, dummyList);
                    }
                }
            }
            if(retType != null && retType.trim().equalsIgnoreCase("Number"))
            {
                for (Iterator iter = tempAvgForInsts.keySet().iterator(); iter.hasNext();)
                {
                    String uninstName = (String) iter.next();
                    ArrayList tempList = (ArrayList) tempAvgForInsts.get(uninstName);
                    Double d;
                    double point = (Double)tempList.get(0);
                    if(point > 0)
                    {
                        point = Math.ceil(point);
                        d = new Double(point);
                        tempList.set(0,d);
                    }    
                }
            }
            tmpHash.put(trend,tempAvgForInsts);
        }
        return tmpHash;
    }

    /**
     * Applies a scaling string of the form descriptor#multiplier. "none" or "1" multiplies the
     * value by the multiplier. "1/mp" divides it by measurePeriod/1000 and then multiplies. "mp"
     * multiplies it by measurePeriod/1000 and by the multiplier. A null string, or one without
     * both parts, returns the value unchanged. Any other descriptor returns 1 whatever the value,
     * and an unparsable multiplier counts as 1.
     */
    private final double processFactors(String s, double ajustedValue)
    {
        double value = -1;
        if(s == null)
            return ajustedValue;
        double seconds = measurePeriod/1000;

        StringTokenizer st = new StringTokenizer(s, "#");
        if(st.countTokens() <2)
            return ajustedValue;
        
        String decriptor = st.nextToken();
        String scaling = st.nextToken();
        
        // Example: "none#100" turns 0.25 into 25. "1/mp#1" with measurePeriod 300000 gives seconds
        // = 300, so 600 becomes 2. "mp#1" with the same period turns 2 into 600.
        if(decriptor.equalsIgnoreCase("none") || decriptor.equals("1"))
        {
            try
            {
                value = Double.parseDouble(scaling);
            }
            catch(NumberFormatException nfe)
            {
                nfe.printStackTrace();
                value = 1;
            }
            value = ajustedValue * value;
        } 
        else if (decriptor.equalsIgnoreCase("1/mp"))
        {
            double value1 = 1 / seconds;
            value1 = value1 * ajustedValue;

            try
            {
                value = Double.parseDouble(scaling);
            }
            catch(NumberFormatException nfe)
            {
                value = 1;
            }
            value = value1 * value;
        }
        else if (decriptor.equalsIgnoreCase("mp"))
        {
            double value1 = seconds * ajustedValue;
            try
            {
                value = Double.parseDouble(scaling);
            }
            catch(NumberFormatException nfe)
            {
                value = 1;
            }
            value = value1 * value;
        }
        else
        {
            value = 1;
        }

        return value;
    }

    /**
     * Stores value at getMeasuresForDD[decriptor][trend][clusterName][uninstName], creating
     * missing levels. Callers pass the measure as decriptor, the descriptor as clusterName and the
     * full instance name as uninstName. An existing but empty level is replaced by a new table,
     * which leaves the same contents as filling it would.
     */
    public final void fillHashForDD_1(String decriptor, String clusterName, String uninstName, String trend, double value)
    {
        if(!needToStoreMeasuresForDD)
                return;

        Hashtable hash = null;
        if(getMeasuresForDD.containsKey(decriptor))
        {
                hash = (Hashtable)getMeasuresForDD.get(decriptor);
                if(hash != null && hash.size() != 0)
                {
                        Hashtable tmpHash_2 = (Hashtable)hash.get(trend);
                        if(tmpHash_2 != null && tmpHash_2.size() != 0)
                        {
                                Hashtable tmpHash_3 = (Hashtable)tmpHash_2.get(clusterName);
                                if(tmpHash_3 != null && tmpHash_3.size() != 0)
                                {
                                    tmpHash_3.put(uninstName, new Double(value));
                                }
                                else
                                {
                                    tmpHash_3 = new Hashtable();
                                    tmpHash_3.put(uninstName, new Double(value));
                                    tmpHash_2.put(clusterName, tmpHash_3);
                                }
                        }
                        else
                        {
                                tmpHash_2 = new Hashtable();
                                Hashtable tmpHash_3 = new Hashtable();
                                tmpHash_3.put(uninstName, new Double(value));
                                tmpHash_2.put(clusterName, tmpHash_3);
                                hash.put(trend, tmpHash_2);
                        }
                }
                else
                {
                        hash = new Hashtable();
                        Hashtable tmpHash_2 = new Hashtable();
                        Hashtable tmpHash_3 = new Hashtable();
                        tmpHash_3.put(uninstName, new Double(value));
                        tmpHash_2.put(clusterName, tmpHash_3);
                        hash.put(trend, tmpHash_2);
                        getMeasuresForDD.put(decriptor, hash);
                }
        }
        else
        {
                Hashtable tmpHash_3 = new Hashtable();
                Hashtable tmpHash_2 = new Hashtable();
                hash = new Hashtable();
                tmpHash_3.put(uninstName, new Double(value));
                tmpHash_2.put(clusterName, tmpHash_3);
                hash.put(trend, tmpHash_2);
                getMeasuresForDD.put(decriptor, hash);
        }
    }
    
    /**
     * Two-level form used in whole-component mode: getMeasuresForDD[decriptor][trend][clusterName]
     * = value, where clusterName is the full instance name. A later value for the same instance
     * overwrites the earlier one.
     */
    public final void fillHashForDD_2(String decriptor,String clusterName,String trend,double value)
    {
        if(!needToStoreMeasuresForDD)
            return;
        Hashtable hash = null;
        if(getMeasuresForDD.containsKey(decriptor))
        {
            hash = (Hashtable)getMeasuresForDD.get(decriptor);
            if(hash != null && hash.size() != 0)
            {
                Hashtable tmpHash_2 = (Hashtable)hash.get(trend);
                if(tmpHash_2 != null && tmpHash_2.size() != 0)
                {
                     tmpHash_2.put(clusterName, new Double(value));
                }
                else
                {
                    tmpHash_2 = new Hashtable();
                    tmpHash_2.put(clusterName, new Double(value));
                    hash.put(trend, tmpHash_2);
                }

            }
            else
            {
                hash = new Hashtable();
                Hashtable tmpHash_2 = new Hashtable();
                tmpHash_2.put(clusterName, new Double(value));
                hash.put(trend, tmpHash_2);
                getMeasuresForDD.put(decriptor, hash);
            }
        }
        else
        {
            Hashtable tmpHash_2 = new Hashtable();
            hash = new Hashtable();
            tmpHash_2.put(clusterName, new Double(value));
            hash.put(trend, tmpHash_2);
            getMeasuresForDD.put(decriptor, hash);
        }

    }

    /**
     * Computes a percentage from two operand functions. Each operand function runs through
     * processData with its own measure and scaling string and an empty return type. Example: used
     * 30 of total 120 gives 25. For XenMemoryTest_ag the share not used is reported, giving 75.
     * The percentage is then scaled with decFactor_1, which was already applied to the first
     * operand, and rounded.
     */
    public final Hashtable pct(String trend, boolean specificTargetsFlag, Hashtable instValue_1, Hashtable instValue_2, String decFactor_1, String decFactor_2, String measureNameF_1, String measureNameF_2, String trend_1, String trend_2)
    {
        Hashtable result_1 = processData(trend_1,new Object[]{trend_1,new Boolean(specificTargetsFlag),instValue_1,decFactor_1,measureNameF_1,""});
        Hashtable result_2 = processData(trend_2,new Object[]{trend_2,new Boolean(specificTargetsFlag),instValue_2,decFactor_2,measureNameF_2,""});
        Object obj1 = result_1.get(trend_1);
        Object obj2 = result_2.get(trend_2);
        Hashtable tmpHash = new Hashtable();
        // Both operands run with the same specificTargetsFlag, so both results are descriptor
        // tables or both are Doubles.
        if(obj1 instanceof Hashtable && obj2 instanceof Hashtable)
        {
            Hashtable tmpHash_1 = (Hashtable)obj1;
            Hashtable tmpHash_2 = (Hashtable)obj2;
            Hashtable instvalues = new Hashtable();
            for(Iterator iter = tmpHash_1.keySet().iterator(); iter.hasNext();)
            {
                String instName = (String)iter.next();
                ArrayList measureRecord_1 = (ArrayList)tmpHash_1.get(instName);
                // Each descriptor of the first result is looked up in the second, so both results
                // must contain it.
                ArrayList measureRecord_2 = (ArrayList)tmpHash_2.get(instName);
                double utilized = ((Double)measureRecord_1.get(0)).doubleValue();
                double total = ((Double)measureRecord_2.get(0)).doubleValue();
                // A -5 or other negative value in the first operand counts as 0 used. The total is
                // not adjusted, so a -5 total gives a negative percentage.
                if(utilized < 0)
                    utilized = 0;

                double utilizedPercent = 0;
                if(entity.equalsIgnoreCase("XenMemoryTest_ag"))
                {
                    utilizedPercent = ((total - utilized)/total)*100;
                }
                else
                {
                    utilizedPercent = (utilized/total)*100;
                }
                utilizedPercent = Double.parseDouble(round(processFactors(decFactor_1,utilizedPercent),4));
                ArrayList tmpList = new ArrayList();
                tmpList.add(new Double (utilizedPercent));
                instvalues.put(instName,tmpList);
            }
            tmpHash.put(trend,instvalues);
        }
        else
        {
            // In whole-component mode the two Doubles are used as they are, including a -5
            // returned for missing data.
            double utilized = ((Double)obj1).doubleValue();
            double total = ((Double)obj2).doubleValue();
            
            double utilizedPercent = 0;
            if(entity.equalsIgnoreCase("XenMemoryTest_ag"))
            {
                utilizedPercent = ((total - utilized)/total)*100;
            }
            else
            {
                    utilizedPercent = (utilized/total)*100;
            }
            utilizedPercent = Double.parseDouble(round(processFactors(decFactor_1,utilizedPercent),4));
            tmpHash.put(trend,new Double(utilizedPercent));
        }
        return tmpHash;
    }

    /**
     * Counts instances whose mean meets a comparison rule. The rule is looked up under the part of
     * column_name_mapping[property] after its first ':', where property is the measure name passed
     * by process. Whole-component mode returns a count or a percentage, or, when descriptors are
     * present, applies the rule per host. Descriptor mode returns, per descriptor, the count or
     * share of hosts whose instance met it.
     */
    public final Hashtable condition(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String property, String indices)
    {
        if(column_name_mapping.isEmpty())
        {
            column_name_mapping = agg.getTestMeasureNames(entity);
        }
        String propAndMeasure = (String)column_name_mapping.get(property);
        propAndMeasure = propAndMeasure.substring(propAndMeasure.indexOf(":")+1);
        String details = agg.getDetailsForComparison(entity,propAndMeasure);
        String operator = null;
        double templateValue = 0.0;
        String each = null;
        String applicability = null;
        
        if(details != null && details.trim().length() > 0)
            {
            details = details.trim();

            // operator|value|(unused)|applicability|result type
            StringTokenizer st = new StringTokenizer(details , "|");

            // Only a string with five non-empty fields sets the operator, value, applicability and
            // result type. StringTokenizer drops empty fields, so a blank field lowers the count.
            if(st.countTokens() == 5)
            {
                operator = st.nextToken();
                operator = operator.trim();
                String temp = st.nextToken();
                temp = temp.trim();
                try
                {
                    templateValue = Double.parseDouble(temp);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                // The third field is read and discarded.
                st.nextToken();
                temp = st.nextToken();
                temp = temp.trim();
                applicability = temp;
                temp = st.nextToken();
                temp = temp.trim();
                each = temp;
            }
        }

        Hashtable tempForInstances = new Hashtable();
        ArrayList tmpInstList = null;
        double currMeasureValue = 0.0;
        double singleInst_x = 0;
        double z = 0.0;
        List descriptionVector = null;
        if(!specificTargetsFlag)	
        descriptionVector = new ArrayList();

        int t2 = 0;
        int t3 = 0;
        int t4 = 0;
        int t5 = 0;

        int zeroFlag = 1;
        Hashtable makingDescription = new Hashtable();
        boolean trueFlag = false;
        int count = 0;
        for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
        {
            z = 0.0;
            String instName = (String) iter.next();
            // The host is the instance name up to its first ':'. makingDescription groups 0/1
            // results by host for the per-host rules used in whole-component mode.
            String hostName = instName.substring(0,instName.indexOf(":"));
            if(!makingDescription.containsKey(hostName))
                makingDescription.put(hostName, new Hashtable());

            Hashtable singleHost = (Hashtable)makingDescription.get(hostName);
            // Set when any instance has text after its '+', i.e. a real descriptor. That switches
            // whole-component mode from counting instances to counting hosts.
            if(instName.substring(instName.indexOf("+")).length() > 1)
                trueFlag = true;
           
            if (!specificTargetsFlag)
            {
                descriptionVector.add(instName.substring(instName.indexOf("+")));
            }
            count = 0;
            ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
            while (li.hasNext())
            {
                currMeasureValue = ((Double) li.next()).doubleValue();
                if (currMeasureValue < 0)
                {
                    continue;
                }
                zeroFlag = 0;
                if(zeroMeasures.containsKey(testName))
                    {
                    Vector tmp = (Vector) zeroMeasures.get(testName);
                    double measureFactor = ((Double) tmp.get(0)).doubleValue();
                    double newValue = ((Double)tmp.get(1)).doubleValue();
                    
                    if(currMeasureValue > measureFactor)
                    {
                        currMeasureValue = newValue;
                    }
                }
                z += currMeasureValue;
                count++;
            }
            if(count == 0)
                continue;
            
            if(zeroFlag == 1)
            {
                currMeasureValue = -5;
            }
            else
            {
                currMeasureValue = z/count;
            }
            
            // t5 counts instances with usable samples, and t3 counts those whose mean meets the
            // rule. Example with GT and value 80: a mean of 85 becomes 1, and a mean of exactly 80
            // becomes 0.
            t5++;
            if(operator.equalsIgnoreCase("GT") && (currMeasureValue > templateValue))
            {
                currMeasureValue = 1;
                t3++;
            }
            else if(operator.equalsIgnoreCase("LT") && (currMeasureValue < templateValue))
            {
                currMeasureValue = 1;
                t3++;
            }
            else if(operator.equalsIgnoreCase("GE") && (currMeasureValue >= templateValue))
            {
                currMeasureValue = 1;
                t3++;
            }
            else if(operator.equalsIgnoreCase("LE") && (currMeasureValue <= templateValue))
            {
                currMeasureValue = 1;
                t3++;
            }
            else if(operator.equalsIgnoreCase("EQ") && (currMeasureValue == templateValue))
            {
                currMeasureValue = 1;
                t3++;
            }
            else
            {
                currMeasureValue = 0;
            }
            // Whole-component mode records the 0/1 result per host. The detail table receives the
            // 0/1 result, not the mean.
            if(specificTargetsFlag)
            {
                singleHost.put(instName, new Integer((int)currMeasureValue));
                fillHashForDD_2(property, instName, trend, currMeasureValue);
            }
            else
            {
                String retKey = instName;
                int indx = instName.indexOf("+");
                if(indx > -1)
                {
                    instName = instName.substring(instName.indexOf("+"));
                    fillHashForDD_1(property, instName, retKey, trend, currMeasureValue);
                }
                if(tempForInstances.containsKey(instName))
                {
                    tmpInstList = (ArrayList) tempForInstances.get(instName);
                    tmpInstList.add(new Double(currMeasureValue));
                    tempForInstances.put(instName,tmpInstList);
                }
                else
                {
                    tmpInstList = new ArrayList();
                    tmpInstList.add(new Double (currMeasureValue));
                    tempForInstances.put(instName,tmpInstList);
                }
            }
        }
        
        Hashtable tmpHash = new Hashtable();
        if(specificTargetsFlag)
        {
            if(zeroFlag == 1)
                tmpHash.put(trend,new Double(-5));
            else
            {
                // with descriptors, each host counts once according to the applicability rule
                if(trueFlag)
                {
                    // Counts hosts instead of instances. Example: a host with 3 instances, 2 of
                    // which met the rule, fails "All" but passes "Any" and "Majority", since 2 >
                    // 1.5.
                    t3 = 0;
                    t5 = makingDescription.size();
                    String componentName = null;
                    Hashtable ins = null;
                    Iterator it = null;
                    Integer x = null;
                    double newValue;
                    for(Iterator iter = makingDescription.keySet().iterator(); iter.hasNext();)
                    {
                        componentName = (String)iter.next();
                        ins = (Hashtable)makingDescription.get(componentName);
                        t4 = ins.size();
                        t2 = 0;
                        for(it = ins.keySet().iterator(); it.hasNext();)
                        {
                            String instName = (String)it.next();
                            x = (Integer)ins.get(instName);
                            if(x.intValue() == 1)
                            {
                                t2++;
                            }
                        }
                        if(applicability.equalsIgnoreCase("All")  && t4 == t2)
                        {
                                t3++;
                        }
                        else if(applicability.equalsIgnoreCase("Any") && t2 > 0)
                        {
                                t3++;
                        }
                        else if(applicability.equalsIgnoreCase("Majority"))
                        {
                            newValue = t4*(1.0/2.0);
                            if(t2 > newValue)
                            {
                                     t3++;
                            }
                        }
                    }
                }
                
                // "Number" gives the count, scaled and rounded up. Otherwise the result is the
                // count as a percentage of t5: 2 of 3 gives about 66.67 with scaling none#1.
                if(each.equalsIgnoreCase("Number"))
                {
                    singleInst_x = Double.parseDouble(round(processFactors(decFactor, t3),4));
                    singleInst_x = Math.ceil(singleInst_x);
                }
                else
                {
                    currMeasureValue = (double) t3/t5;
                    currMeasureValue = currMeasureValue*100;	
                    singleInst_x = Double.parseDouble(round(processFactors(decFactor, currMeasureValue),4));
                }
                tmpHash.put(trend,new Double(singleInst_x));
            }
        }
        else
        {
            // Each descriptor's list holds one 0/1 per host instance. Example: 4 entries with 3
            // ones give 75, or 3 with "Number".
            Iterator all = tempForInstances.keySet().iterator();
            while(all.hasNext())
            {
                t2 = 0;
                t3 = 0;
                String instanceName = (String)all.next();
                tmpInstList = (ArrayList)tempForInstances.get(instanceName);
                currMeasureValue = 0;
                int cnt = tmpInstList.size();
                for(int k = 0; k < cnt; k++)
                {
                    currMeasureValue = ((Double)tmpInstList.get(k)).doubleValue();
                    if(currMeasureValue >= 1)
                    {
                        t2++;
                    }
                    else
                    {
                        t3++;
                    }
                }
                currMeasureValue = 0;
                if(cnt > 0)
                {
                    if(each.equalsIgnoreCase("Number"))
                    {
                        currMeasureValue = (double)t2;
                        currMeasureValue = Double.parseDouble(round(processFactors(decFactor, currMeasureValue),4));
                        currMeasureValue = Math.ceil(currMeasureValue);
                    }
                    else
                    {
                        currMeasureValue = (double) t2/cnt*100;
                        currMeasureValue = Double.parseDouble(round(processFactors(decFactor, currMeasureValue),4));
                    }
                }
                tmpInstList = new ArrayList();
                tmpInstList.add(new Double(currMeasureValue));
                tempForInstances.put(instanceName, tmpInstList);
            }
            Set currentInst = tempForInstances.keySet();
            if(!currentInst.containsAll(descriptionVector))
            {
                for(int i=0; i<descriptionVector.size(); i++)
                {
                    String tmp = (String)descriptionVector.get(i);
                    if(!currentInst.contains(tmp))
                    {
                        ArrayList dummyList = new ArrayList();
                        dummyList.add(new Double(-5));
                        tempForInstances.put(tmp, dummyList);
                    }
            }
            }
            tmpHash.put(trend,tempForInstances);
        }
        return tmpHash;
    }

    /**
     * Grades each instance's mean against up to three thresholds and turns the share of matches
     * into an alert level of 3, 2, 1 or 0, scaled through processFactors. The rule comes from the
     * same lookup as in condition. Its second field holds the thresholds v1/v2/v3 and its third
     * holds the percentage limits p1/p2/p3, one per level.
     */
    public final Hashtable multi_condition(String trend, boolean specificTargetsFlag, Hashtable instValue, String decFactor, String property, String indices)
    {
        if(column_name_mapping.isEmpty())
        {
            column_name_mapping = agg.getTestMeasureNames(entity);
        }
        String propAndMeasure = (String)column_name_mapping.get(property);
        propAndMeasure = propAndMeasure.substring(propAndMeasure.indexOf(":")+1);
        String details = agg.getDetailsForComparison(entity,propAndMeasure);
        String operator = null;
        // -1 means unset. Every check needs a value above -1, so a configured -1 or lower also
        // counts as unset. Example: "GT|90/80/-|10/20/-|Any|x" uses two levels.
        double templateValue_1 = -1;
        double templateValue_2 = -1;
        double templateValue_3 = -1;
        double templateValue_4 = -1;
        double templateValue_5 = -1;
        double templateValue_6 = -1;
        String applicability = null;
        
        if(details != null && details.trim().length() > 0)
            {
            details = details.trim();

            // operator|v1/v2/v3|p1/p2/p3|applicability|(unused); "-" leaves a value unset
            StringTokenizer st = new StringTokenizer(details , "|");

            if(st.countTokens() == 5)
            {
                // Unlike in condition, the operator is used untrimmed, so it must be written
                // without surrounding spaces to match any comparison.
                operator = st.nextToken();
                String temp_1 = st.nextToken();
                temp_1 = temp_1.trim();
                String temp_2 = st.nextToken();
                temp_2 = temp_2.trim();
                try
                {
                    StringTokenizer st2 = new StringTokenizer(temp_1, "/");
                    // Only exactly three '/'-separated values are read; any other count leaves all
                    // three values unset. A "-" leaves one value unset.
                    if(st2.countTokens() == 3)
                    {
                        String arr[] = new String[3];
                        int c = 0;
                        while(st2.hasMoreTokens())
                        {
                            String tmp = st2.nextToken();
                            arr[c] = tmp.trim();
                            c++;
                        }
                        if(!arr[0].equals("-"))
                        {
                            try
                            {
                                templateValue_1 = Double.parseDouble(arr[0]);
                            }
                            catch(Exception e2)
                            {
                                 e2.printStackTrace();
                            }
                        }
                        if(!arr[1].equals("-"))
                        {
                            try
                            {
                                templateValue_2 = Double.parseDouble(arr[1]);
                            }
                            catch(Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                        if(!arr[2].equals("-"))
                        {
                            try
                            {
                                templateValue_3 = Double.parseDouble(arr[2]);	
                            }
                            catch(Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    }
                    st2 = new StringTokenizer(temp_2, "/");
                    if(st2.countTokens() == 3)
                    {
                        String arr[] = new String[3];
                        int c = 0;
                        while(st2.hasMoreTokens())
                        {
                            String tmp = st2.nextToken();
                            arr[c] = tmp.trim();
                            c++;
                        }
                        if(!arr[0].equals("-"))
                        {
                            try
                            {
                                templateValue_4 = Double.parseDouble(arr[0]);
                            }
                            catch(Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                        if(!arr[1].equals("-"))
                        {
                            try
                            {
                                templateValue_5 = Double.parseDouble(arr[1]);
                            }
                            catch(Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                        if(!arr[2].equals("-"))
                        {
                            try
                            {
                                templateValue_6 = Double.parseDouble(arr[2]);	
                            }
                            catch(Exception e2)
                            {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
                catch(Exception e)
                {
                        e.printStackTrace();
                }
                // The applicability is also used untrimmed; the fifth field is read and ignored.
                applicability = st.nextToken();
                st.nextToken();
            }
        }

        Hashtable tempForInstances = new Hashtable();
        ArrayList tmpInstList = null;
        double currMeasureValue = 0.0;
        double singleInst_x = 0;
        double z = 0.0;
        List descriptionVector = null;
        if(!specificTargetsFlag)	
        descriptionVector = new ArrayList();

        int t2 = 0;
        int t3_1 = 0;
        int t3_2 = 0;
        int t3_3 = 0;
        int t4 = 0;
        int t5 = 0;

        int zeroFlag = 1;
        Hashtable makingDescription = new Hashtable();
        boolean trueFlag = false;
        int count = 0;
        for (Iterator iter = instValue.keySet().iterator(); iter.hasNext();)
        {
            z = 0.0;
            String instName = (String) iter.next();
            String hostName = instName.substring(0,instName.indexOf(":"));
            if(!makingDescription.containsKey(hostName))
                makingDescription.put(hostName, new Hashtable());

            Hashtable singleHost = (Hashtable)makingDescription.get(hostName);
            if(instName.substring(instName.indexOf("+")).length() > 1)
                trueFlag = true;
           
            if (!specificTargetsFlag)
            {
                descriptionVector.add(instName.substring(instName.indexOf("+")));
            }
            count = 0;
            // Per-instance flags for levels 1 to 3. At most the first level met is set, together
            // with any level that has the same threshold.
            int t7_x = 0;
            int t7_y = 0;
            int t7_z = 0;
            ListIterator li = ((ArrayList) instValue.get(instName)).listIterator();
            while (li.hasNext())
            {
                currMeasureValue = ((Double) li.next()).doubleValue();
                if (currMeasureValue < 0)
                {
                    continue;
                }
                zeroFlag = 0;
                if(zeroMeasures.containsKey(testName))
                    {
                    Vector tmp = (Vector) zeroMeasures.get(testName);
                    double measureFactor = ((Double) tmp.get(0)).doubleValue();
                    double newValue = ((Double)tmp.get(1)).doubleValue();
                    
                    if(currMeasureValue > measureFactor)
                    {
                        currMeasureValue = newValue;
                    }
                }
                z += currMeasureValue;
                count++;
            }
            if(count == 0)
                continue;
            
            if(zeroFlag == 1)
            {
                currMeasureValue = -5;
            }
            else
            {
                currMeasureValue = z/count;
            }
            
            t5++;
            // Thresholds are tried in the order 1, 2, 3, and only the first one met is flagged.
            // Example with GT and 90/80/70: a mean of 85 flags level 2 only, and a mean of 95
            // flags level 1 only.
            if(operator.equalsIgnoreCase("GT"))
            {
                if(templateValue_1 > -1 && currMeasureValue > templateValue_1)
                {
                    t7_x = 1;
                    t3_1++;
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_1)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_1)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                }
                else if(templateValue_2 > -1 && currMeasureValue > templateValue_2)
                {
                    t7_y = 1;
                    t3_2++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_2)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_2)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                
                }
                else if(templateValue_3 > -1 && currMeasureValue > templateValue_3)
                {
                    t7_z = 1;
                    t3_3++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_3)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_3)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                }
            }
            else if(operator.equalsIgnoreCase("LT"))
            {
                if(templateValue_1 > -1 && currMeasureValue < templateValue_1)
                {
                    t7_x = 1;
                    t3_1++;
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_1)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_1)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                }
                else if(templateValue_2 > -1 && currMeasureValue < templateValue_2)
                {
                    t7_y = 1;
                    t3_2++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_2)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_2)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                
                }
                else if(templateValue_3 > -1 && currMeasureValue < templateValue_3)
                {
                    t7_z = 1;
                    t3_3++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_3)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_3)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                }
            }
            else if(operator.equalsIgnoreCase("GE"))
            {
                if(templateValue_1 > -1 && currMeasureValue >= templateValue_1)
                {
                    t7_x = 1;
                    t3_1++;
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_1)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_1)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                }
                else if(templateValue_2 > -1 && currMeasureValue >= templateValue_2)
                {
                    t7_y = 1;
                    t3_2++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_2)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_2)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                
                }
                else if(templateValue_3 > -1 && currMeasureValue >= templateValue_3)
                {
                    t7_z = 1;
                    t3_3++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_3)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_3)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                }
            }
            else if(operator.equalsIgnoreCase("LE"))
            {	
                if(templateValue_1 > -1 && currMeasureValue <= templateValue_1)
                {
                    t7_x = 1;
                    t3_1++;
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_1)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_1)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                }
                else if(templateValue_2 > -1 && currMeasureValue <= templateValue_2)
                {
                    t7_y = 1;
                    t3_2++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_2)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_2)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                
                }
                else if(templateValue_3 > -1 && currMeasureValue <= templateValue_3)
                {
                    t7_z = 1;
                    t3_3++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_3)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_3)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                }
            }
            else if(operator.equalsIgnoreCase("EQ"))
            {
                if(templateValue_1 > -1 && currMeasureValue == templateValue_1)
                {
                    t7_x = 1;
                    t3_1++;
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_1)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_1)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                }
                else if(templateValue_2 > -1 && currMeasureValue == templateValue_2)
                {
                    t7_y = 1;
                    t3_2++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_2)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_3 > -1 && templateValue_3 == templateValue_2)
                    {
                        t7_z = 1;
                        t3_3++;
                    }
                }
                else if(templateValue_3 > -1 && currMeasureValue == templateValue_3)
                {	
                    t7_z = 1;
                    t3_3++;
                    if(templateValue_1 > -1 && templateValue_1 == templateValue_3)
                    {
                        t7_x = 1;
                        t3_1++;
                    }
                    if(templateValue_2 > -1 && templateValue_2 == templateValue_3)
                    {
                        t7_y = 1;
                        t3_2++;
                    }
                }
            }
            
            // Whole-component mode keeps each instance's three flags per host. The detail table
            // receives the mean, not the flags.
            if(specificTargetsFlag)
            {	
                int arr[] = {t7_x, t7_y, t7_z};
                singleHost.put(instName, arr);
                fillHashForDD_2(property, instName, trend, currMeasureValue);
            }
            else
            {
                String retKey = instName;
                int indx = instName.indexOf("+");
                if(indx > -1)
                {
                    instName = instName.substring(instName.indexOf("+"));
                    fillHashForDD_1(property, instName, retKey, trend, currMeasureValue);
                }
                if(tempForInstances.containsKey(instName))
                {
                    tmpInstList = (ArrayList) tempForInstances.get(instName);
                    int arr[] = {t7_x, t7_y, t7_z};
                    tmpInstList.add(arr);
                    tempForInstances.put(instName,tmpInstList);
                }
                else
                {
                    tmpInstList = new ArrayList();
                    int arr[] = {t7_x, t7_y, t7_z};
                    tmpInstList.add(arr);
                    tempForInstances.put(instName,tmpInstList);
                }
            }
        }
        
        Hashtable tmpHash = new Hashtable();
        if(specificTargetsFlag)
        {
            if(zeroFlag == 1)
                tmpHash.put(trend,new Double(-5));
            else
            {
                // with descriptors, each host counts once according to the applicability rule
                if(trueFlag)
                {
                    // With descriptors present, levels are counted per host instead of per
                    // instance, and t5 becomes the number of hosts.
                    t3_1 = 0;
                    t3_2 = 0;
                    t3_3 = 0;
                    t5 = makingDescription.size();
                    String componentName = null;
                    Hashtable ins = null;
                    Iterator it = null;
                    double newValue;
                    int matched_1 = 0;
                    int matched_2 = 0;
                    int matched_3 = 0;
                    for(Iterator iter = makingDescription.keySet().iterator(); iter.hasNext();)
                    {
                        matched_1 = 0;
                        matched_2 = 0;
                        matched_3 = 0;
                        componentName = (String)iter.next();
                        ins = (Hashtable)makingDescription.get(componentName);
                        t4 = ins.size();
                        t2 = 0;
                        for(it = ins.keySet().iterator(); it.hasNext();)
                        {
                            String instName = (String)it.next();
                            int val[] = (int[])ins.get(instName);
                            if(val[0] == 1 || val[1] == 1 || val[2] == 1)
                            {
                                t2++;
                            }
                            matched_1 = matched_1 + val[0];
                            matched_2 = matched_2 + val[1];
                            matched_3 = matched_3 + val[2];
                        }
                        // "All" needs every instance on the host flagged at some level. With
                        // LEAST, the host counts at the lowest level any instance reached, trying
                        // 3, then 2, then 1. Otherwise it counts at the first level every instance
                        // reached. Example: two instances flagged at levels 1 and 2 count at level
                        // 2 under LEAST and at no level otherwise.
                        if(applicability.equalsIgnoreCase("All")  && t4 == t2)
                        {
                                if(targetViolationByDescType.equalsIgnoreCase("LEAST"))
                                {
                                        if(templateValue_6 > -1 && matched_3 > 0)
                                                t3_3++;
                                        else if(templateValue_5 > -1 && matched_2 > 0)
                                                t3_2++;
                                        else if(templateValue_4 > -1 && matched_1 > 0)
                                                t3_1++;
                                }
                                else
                                {
                                        if(templateValue_4 > -1 && matched_1 == t4)
                                                t3_1++;
                                        else if(templateValue_5 > -1 && matched_2 == t4)
                                                t3_2++;
                                        else if(templateValue_6 > -1 && matched_3 == t4)
                                                t3_3++;
                                }
                        }
                        else if(applicability.equalsIgnoreCase("Any") && t2 > 0)
                        {
                                // "Any" needs one flagged instance, and the host counts at the
                                // first level that any instance reached, trying 1, then 2, then 3.
                                if(templateValue_4 > -1 && matched_1 > 0)
                                        t3_1++;
                                else if(templateValue_5 > -1 && matched_2 > 0)
                                        t3_2++;
                                else if(templateValue_6 > -1 && matched_3 > 0)
                                        t3_3++;
                        }
                        else if(applicability.equalsIgnoreCase("Majority"))
                        {
                            // "Majority" needs more than half of the host's instances flagged.
                            // LEAST then prefers level 3, and any other setting prefers level 1,
                            // among levels that some instance reached.
                            newValue = t4*(1.0/2.0);
                            if(t2 > newValue)
                            {
                                 if(targetViolationByDescType.equalsIgnoreCase("LEAST"))
                                 {
                                        if(templateValue_6 > -1 && matched_3 > 0)
                                                t3_3++;
                                        else if(templateValue_5 > -1 && matched_2 > 0)
                                                t3_2++;
                                        else if(templateValue_4 > -1 && matched_1 > 0)
                                                t3_1++;
                                 }
                                 else
                                {
                                        if(templateValue_4 > -1 && matched_1 > 0)
                                                t3_1++;
                                        else if(templateValue_5 > -1 && matched_2 > 0)
                                                t3_2++;
                                        else if(templateValue_6 > -1 && matched_3 > 0)
                                                t3_3++;
                                }
                            }
                        }
                    }
                }

                // Each level's count as a share of t5 is compared with that level's percentage
                // limit, in the order 1, 2, 3. The first share over its limit sets the alert: 3
                // for level 1, 2 for level 2, 1 for level 3, and 0 if none is over. Example: 2 of
                // 4 hosts at level 1 with p1 = 25 gives 50 > 25, so the alert is 3.
                double alertCount = 0;
                if(templateValue_4 > -1 && (((double) t3_1/t5)*100) > templateValue_4)
                    alertCount = 3;
                else if(templateValue_5 > -1 && (((double) t3_2/t5)*100) > templateValue_5)
                    alertCount = 2;
                else if(templateValue_6 > -1 && (((double) t3_3/t5)*100) > templateValue_6)
                    alertCount = 1;

                singleInst_x = Double.parseDouble(round(processFactors(decFactor, alertCount),4));
                tmpHash.put(trend,new Double(singleInst_x));
            }
        }
        else
        {
            // Each descriptor's list holds one flag array per host instance. The flags are summed
            // and each level's share of the list size is compared with its limit. Example: "+d1"
            // on 5 hosts with 2 level-2 flags and p2 = 30 gives 40 > 30, so the alert is 2, unless
            // the level-1 share already exceeds p1.
            Iterator all = tempForInstances.keySet().iterator();
            while(all.hasNext())
            {
                t3_1 = 0;
                t3_2 = 0;
                t3_3 = 0;
                String instanceName = (String)all.next();
                tmpInstList = (ArrayList)tempForInstances.get(instanceName);
                currMeasureValue = 0;
                int cnt = tmpInstList.size();
                for(int k = 0; k < cnt; k++)
                {
                    int val[] = (int[])tmpInstList.get(k);
                    t3_1 = t3_1 + val[0];
                    t3_2 = t3_2 + val[1];
                    t3_3 = t3_3 + val[2];
                }
                if(cnt > 0)
                {
                    double alertCount = 0;
                    if(templateValue_4 > -1 && (((double) t3_1/cnt)*100) > templateValue_4)
                        alertCount = 3;
                    else if(templateValue_5 > -1 && (((double) t3_2/cnt)*100) > templateValue_5)
                        alertCount = 2;
                    else if(templateValue_6 > -1 && (((double) t3_3/cnt)*100) > templateValue_6)
                        alertCount = 1;
                    currMeasureValue = Double.parseDouble(round(processFactors(decFactor, alertCount),4));
                }
                tmpInstList = new ArrayList();
                tmpInstList.add(new Double(currMeasureValue));
                tempForInstances.put(instanceName, tmpInstList);
            }
            Set currentInst = tempForInstances.keySet();
            if(!currentInst.containsAll(descriptionVector))
            {
                for(int i=0; i<descriptionVector.size(); i++)
                {
                    String tmp = (String)descriptionVector.get(i);
                    if(!currentInst.contains(tmp))
                    {
                        ArrayList dummyList = new ArrayList();
                        dummyList.add(new Double(-5));
                        tempForInstances.put(tmp, dummyList);
                    }
                }
            }
            tmpHash.put(trend,tempForInstances);
        }
        return tmpHash;
    }
}
