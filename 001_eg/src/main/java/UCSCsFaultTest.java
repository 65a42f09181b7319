/*
 * Counts UCS faults for this element by severity and reports how each of the critical, major,
 * minor, warning and info counts changed since the previous call. computeMeasures fetches the
 * fault list stored under reportingName, keys it by fault id, and sorts the ids into five severity
 * lists. Each list is compared with the one saved from the previous call in five per-severity
 * fields, so the results depend on successive calls being made on the same object. When a count
 * rises, findNewIdsAndAddToDDList records the ids not seen last time in faultsDDHash; info ids are
 * recorded only when show_info_dd is on. The five values are sent as one measure without a name.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects Fault metric for UCS element
 */

public class UCSCsFaultTest extends UCSTestBase
{

        /**
         * Maps a severity name to the ids that appeared since the previous call. It is replaced
         * with an empty table by freeTest and at the start of every call that has a fault list, so
         * it holds only the latest call's new ids.
         */
        public Hashtable faultsDDHash = new Hashtable();
        /**
         * Holds the fault table from the last call. It is rebuilt on every call and is null
         * when no fault list was fetched.
         */
        public Hashtable faultsHash = null; 
        /**
         * Each of these five tables holds at most one entry, keyed by its severity name,
         * containing that severity's id list from the last call that had a fault list. freeTest
         * does not clear them, so comparisons carry across freeTest.
         */
        Hashtable prevcriticalHash = new Hashtable(); 
        Hashtable prevmajorHash = new Hashtable(); 
        Hashtable prevminorHash = new Hashtable(); 
        Hashtable prevwarningHash = new Hashtable();
        Hashtable previnfoHash = new Hashtable();
	/**
	 * Held as text. It gates dictionary rows for info faults only; the other four severities
	 * always get rows when their count rises.
	 */
	public String isDDenable = "false";


        /**
         * Constructor
         * @param argv Arguments passed from command line
         */
        public UCSCsFaultTest(String argv[])
        {
          super(argv);
          setMeasureCount(measureCount);
          isNewDynamicInfoTest = true;
          // A missing show_info_dd leaves it off. Only "true" or "yes" turns on dictionary rows
          // for new info faults.
          String show_info_dd = getValueForParam("show_info_dd");
          // The comparison ignores case, so "TRUE" or "Yes" also turn it on.
          if (show_info_dd != null && (show_info_dd.equalsIgnoreCase("true") || show_info_dd.equalsIgnoreCase("yes")))
                isDDenable = "true";
          else
                isDDenable = "false";

        }

	/**
	 * Clears only the new-fault table. The saved severity lists stay, so the next call still
	 * compares against them.
	 */
	public void freeTest()
	{
           faultsDDHash = new Hashtable();
	}




       /**
         * Method override for tests
         * @param params Hashtable passed by the test framework
         */
        public void computeMeasures(Hashtable params)
        {
               try 
				{  
                                        //Collect the metrics from UCS
                                        collectMetrics();
                                        ArrayList faultsArrayList = null;
                                        if (faultsSummaryHash.containsKey(reportingName))
                                        {
                                                faultsArrayList = (ArrayList)faultsSummaryHash.get(reportingName);
                                        }
                                        faultsHash = null;
                                        if (faultsArrayList != null)
                                        {
                                            // An empty fault list becomes an empty table rather
                                            // than null. The method then carries on with all
                                            // current counts at 0 and replaces the saved lists
                                            // with empty ones.
                                            faultsHash = getIdAsKeyValueAsHashtable(faultsArrayList);
                                        }

                                        if (faultsHash == null)
                                        {
                                                // Only a null fault list stops here. Returning skips
                                                // the update of the saved lists and leaves
                                                // faultsDDHash as it was, so the next call compares
                                                // against the last list that was present.
                                                return;
                                        }
                                        Enumeration faultKeys = null;

                                        // Create the data dictionary hash
                                        faultsDDHash = new Hashtable();

                                        Hashtable faultDataHash = null;
                                        String faultEntry = null;


                                        ArrayList criticalList = new ArrayList();
                                        ArrayList majorList = new ArrayList();
                                        ArrayList minorList = new ArrayList();
                                        ArrayList warningList = new ArrayList();
                                        ArrayList infoList = new ArrayList();

                                        faultKeys = faultsHash.keys();
                                        System.out.println("faultHash size is--->"+faultsHash.size());

                                        while (faultKeys.hasMoreElements())
                                        {
                                           faultEntry = (String)faultKeys.nextElement();

                                           faultDataHash = (Hashtable)faultsHash.get(faultEntry);
                                           // Entries with no severity are skipped. Severities
                                           // other than the five names, compared without case, are
                                           // dropped, and an id is added only when the entry has
                                           // one.
                                           if (faultDataHash == null || faultDataHash.size() == 0 || !faultDataHash.containsKey("severity"))
                                                        continue;

                                            String severity = (String)faultDataHash.get("severity");
                                            if(severity !=null && severity.equalsIgnoreCase("critical"))
                                            {
                                              if(faultDataHash.containsKey("id"))
                                              criticalList.add((String)faultDataHash.get("id"));
                                            }
                                            if(severity !=null && severity.equalsIgnoreCase("major"))
                                            {
                                              if(faultDataHash.containsKey("id"))
                                              majorList.add((String)faultDataHash.get("id"));
                                            }
                                            if(severity !=null && severity.equalsIgnoreCase("minor"))
                                            {
                                              if(faultDataHash.containsKey("id"))
                                              minorList.add((String)faultDataHash.get("id"));
                                            }
                                            if(severity !=null && severity.equalsIgnoreCase("warning"))
                                            {
                                              if(faultDataHash.containsKey("id"))
                                              warningList.add((String)faultDataHash.get("id"));
                                            }
                                            if(severity !=null && severity.equalsIgnoreCase("info"))
                                            {
                                              if(faultDataHash.containsKey("id"))
                                              infoList.add((String)faultDataHash.get("id"));
                                            }
                                        }

                                        // A -1 here means there was no list from a previous
                                        // run. An empty previous list counts as 0.
                                        double prevcriticalCnt = -1;
                                        double prevmajorCnt = -1;
                                        double prevminorCnt = -1;
                                        double prevwarningCnt = -1;
                                        double previnfoCnt = -1;
                                        // A -5 is left as the count when there is no
                                        // previous list and the current count is not zero.
                                        double criticalCnt = -5 ;
                                        double majorCnt = -5 ;
                                        double minorCnt = -5 ;
                                        double warningCnt = -5 ;
                                        double infoCnt = -5 ;

                                        ArrayList prevcriticalList = (ArrayList) prevcriticalHash.get("critical");
                                        ArrayList prevmajorList = (ArrayList) prevmajorHash.get("major");
                                        ArrayList prevminorList = (ArrayList) prevminorHash.get("minor");
                                        ArrayList prevwarningList = (ArrayList) prevwarningHash.get("warning");
                                        ArrayList previnfoList = (ArrayList) previnfoHash.get("info");

                                        if (prevcriticalList != null)
                                        {
                                           prevcriticalCnt = prevcriticalList.size();
                                        }
                                        if (prevmajorList != null)
                                        {
                                           prevmajorCnt = prevmajorList.size();
                                        }
                                        if (prevminorList != null)
                                        {
                                           prevminorCnt = prevminorList.size();
                                        }
                                        if (prevwarningList != null)
                                        {
                                           prevwarningCnt = prevwarningList.size();
                                        }
                                        if (previnfoList != null)
                                        {
                                           previnfoCnt = previnfoList.size();
                                        }
                                        
                                        // These are list sizes and so are never negative, which
                                        // makes the cur >= 0 tests below always true. Which branch
                                        // runs depends on whether a previous list exists and on
                                        // timeSinceLastTest.
                                        double curcriticalCnt = criticalList.size();
                                        double curmajorCnt = majorList.size();
                                        double curminorCnt = minorList.size();
                                        double curwarningCnt = warningList.size();
                                        double curinfoCnt = infoList.size();

                                        // A negative timeSinceLastTest forces -1 whatever the
                                        // lists hold. Otherwise, with a previous list the value is
                                        // the signed change: prev 2 and cur 5 give 3 and trigger
                                        // the new-id scan, while prev 5 and cur 3 give -2 with no
                                        // scan. Equal counts give 0 even if the ids differ, e.g.
                                        // [a,b] followed by [c,d].
                                        if ( timeSinceLastTest < 0 )
                                            criticalCnt = -1;
                                            else if ( curcriticalCnt >= 0 && prevcriticalCnt >= 0 ){

                                                if (curcriticalCnt == prevcriticalCnt )
                                                {
                                                        criticalCnt = 0;
                                                }
                                                else
                                                {
                                                        criticalCnt = curcriticalCnt-prevcriticalCnt;
                                                        if(criticalCnt >=1  ){
                                                        // The count and the dictionary can disagree. With
                                                        // prev [a,b] and cur [b,c,d] the change is 1, but
                                                        // both c and d are recorded as new.
                                                        findNewIdsAndAddToDDList("critical",criticalList,prevcriticalList);
                                                        }
                                                }
                                                }
                                            else{
                                                 // If there was no previous list and this run has some,
                                                 // the count stays -5. If this run also has none, it
                                                 // reports 0.
                                                 if (curcriticalCnt == 0 )
                                                        criticalCnt = 0;
                                            }
                                        // Major uses the same rules as the critical block: -1 for
                                        // a negative timeSinceLastTest, the signed change when a
                                        // previous list exists, and otherwise 0 or -5.
                                        if ( timeSinceLastTest < 0 )
                                            majorCnt = -1;
                                            else if ( curmajorCnt >= 0 && prevmajorCnt >= 0 ){

                                                if (curmajorCnt == prevmajorCnt )
                                                {
                                                        majorCnt = 0;
                                                }
                                                else
                                                {
                                                        majorCnt = curmajorCnt-prevmajorCnt;
                                                        if( majorCnt >=1  ){
                                                        findNewIdsAndAddToDDList("major",majorList,prevmajorList);
                                                        }
                                                }
                                                }
                                            else {
                                                 if (curmajorCnt == 0 )
                                                        majorCnt = 0;
                                            }
                                        // Minor follows the same three cases. A rise of one or
                                        // more records the unseen minor ids in faultsDDHash.
                                        if ( timeSinceLastTest < 0 )
                                            minorCnt = -1;
                                            else if ( curminorCnt >= 0 && prevminorCnt >= 0 ){

                                                if (curminorCnt == prevminorCnt )
                                                {
                                                        minorCnt = 0;
                                                }
                                                else
                                                {
                                                        minorCnt = curminorCnt-prevminorCnt;
                                                        if( minorCnt >=1 ){
                                                        findNewIdsAndAddToDDList("minor",minorList,prevminorList);
                                                        }
                                                }
                                                }
                                            else {
                                                 if (curminorCnt == 0 )
                                                        minorCnt = 0;
                                            }
                                        // Warning follows the same three cases. A rise of one or
                                        // more records the unseen warning ids in faultsDDHash.
                                        if ( timeSinceLastTest < 0 )
                                            warningCnt = -1;
                                            else if ( curwarningCnt >= 0 && prevwarningCnt >= 0 ){

                                                if (curwarningCnt == prevwarningCnt )
                                                {
                                                        warningCnt = 0;
                                                }
                                                else
                                                {
                                                        warningCnt = curwarningCnt-prevwarningCnt;
                                                        if( warningCnt >=1 ){
                                                        findNewIdsAndAddToDDList("warning",warningList,prevwarningList);
                                                        }
                                                }
                                                }
                                            else {
                                                 if (curwarningCnt == 0 )
                                                        warningCnt = 0;
                                            }
                                 if ( timeSinceLastTest < 0 )
                                            infoCnt = -1;
                                            else if ( curinfoCnt >= 0 && previnfoCnt >= 0 ){

                                                if (curinfoCnt == previnfoCnt )
                                                {
                                                        infoCnt = 0;
                                                }
                                                else
                                                {
                                                        infoCnt = curinfoCnt-previnfoCnt;
                                                        // Unlike the other four severities, new info ids are
                                                        // recorded only when isDDenable is on. The info
                                                        // count itself is computed either way.
                                                        if( (isDDenable.equalsIgnoreCase("true") || isDDenable.equalsIgnoreCase("yes") )  && infoCnt >=1 ){
                                                        findNewIdsAndAddToDDList("info",infoList,previnfoList);
                                                        }
                                                }
                                                }
                                            else {
                                                 if (curinfoCnt == 0 )
                                                        infoCnt = 0;
                                            }

                                        // The lists are saved after all five comparisons, even
                                        // when timeSinceLastTest was negative, so the next call
                                        // measures change against this call. The stored objects
                                        // are the lists built in this call, not copies.
                                        prevcriticalHash.put("critical",criticalList);
                                        prevmajorHash.put("major",majorList);
                                        prevminorHash.put("minor",minorList);
                                        prevwarningHash.put("warning",warningList);
                                        previnfoHash.put("info",infoList);
                                        
                                        System.out.println("previous critical values"+prevcriticalCnt);
                                        System.out.println("previous major values"+prevmajorCnt);
                                        System.out.println("previous minor values"+prevminorCnt);
                                        System.out.println("previous warning values"+prevwarningCnt);
                                        System.out.println("previous info values"+previnfoCnt);
                                        System.out.println("current critical values"+criticalCnt);
                                        System.out.println("current major values"+majorCnt);
                                        System.out.println("current minor values"+minorCnt);
                                        System.out.println("current warning values"+warningCnt);
                                        System.out.println("current info values"+infoCnt);


                                        // addNewMeasure receives the counts in the order critical,
                                        // major, minor, warning, info, as a single row with no
                                        // name argument.
                                        ArrayList metricValueCollectionArrayList = new ArrayList();
                                        metricValueCollectionArrayList.add(new Double(criticalCnt));
                                        metricValueCollectionArrayList.add(new Double(majorCnt));
                                        metricValueCollectionArrayList.add(new Double(minorCnt));
                                        metricValueCollectionArrayList.add(new Double(warningCnt));
                                        metricValueCollectionArrayList.add(new Double(infoCnt));
                                        
                                        addNewMeasure(metricValueCollectionArrayList);
				}
        	         catch(Exception e)
        	         {
				       System.out.println("[UCSCsFaultTest] Exception occured while calling the computeMeasures method "+e);
                                    String err_message=EgInstallInfo.getStackTraceAsString(e);
                                    // The error is printed, logged with its stack trace under
                                    // entity, and printed again. Because the saved lists are
                                    // updated only near the end, a failure before that point
                                    // leaves them as they were.
                                    logToErrorFile("ERROR",entity,err_message);
        		       	    e.printStackTrace();
           		}
        }

       /**
        * Builds a table from fault id to that fault's own field table. Null or empty input returns
        * an empty table, never null. Entries that are null or empty, lack an id, or have an empty
        * id are skipped, and a repeated id keeps only the last entry, so two entries with id "7"
        * leave one.
        */
       protected Hashtable getIdAsKeyValueAsHashtable(ArrayList faultsArrayList)
        {
                Hashtable retHash = new Hashtable();
                if (faultsArrayList == null || faultsArrayList.size() == 0)
                {
                        return retHash;
                }
                int faultsArrayListSize = faultsArrayList.size();
                Hashtable tempHash = null;
                String dnKey = null;
                for (int i=0; i<faultsArrayListSize; i++)
                {
                        tempHash = (Hashtable)faultsArrayList.get(i);

                        if (tempHash == null || tempHash.size() == 0 || !tempHash.containsKey("id"))
                        {
                                continue;
                        }
                        dnKey = (String)tempHash.get("id");
                        if (dnKey == null || dnKey.length() <= 0)
                        {
                                continue;
                        }
                        retHash.put(dnKey, tempHash);
                }
                return retHash;
          }
    /**
     * Adds to faultsDDHash, under the given severity, each id in idList that is not in prevList.
     * This is only called when prevList exists, so it is never null here.
     */
    public void findNewIdsAndAddToDDList(String severity,ArrayList idList,ArrayList prevList)
      {
         // Searches prevList linearly for each current id, so the cost grows with the product of
         // the two list sizes. Ids are compared with equals, so "Ab" and "ab" count as different.
         for(int i=0;i<idList.size();i++)
         {
           String s1 = (String)idList.get(i);
           boolean matchFound = false;
        for(int j=0;j<prevList.size();j++)
        {
           String s2 = (String)prevList.get(j);
               if(s1.equals(s2))
                {
                        matchFound = true;
                        break;
               }
        }

        if(!matchFound)
        {
         // New ids are appended to any list already stored under this severity in this call.
         // Because faultsDDHash is rebuilt at the start of each such call, it never carries ids
         // over from earlier calls.
         ArrayList arrayList = (ArrayList)faultsDDHash.get(severity);
         if(arrayList == null)
         arrayList = new ArrayList();
         arrayList.add(s1);
         faultsDDHash.put(severity,arrayList);
         }
         }
        }

    /**
     * Main method for command line tests
     * @param argv Arguments passed from command line
     */
    public static void main(String[] argv)
    {
        // Runs a single call with an empty parameter table, which computeMeasures never reads. On
        // this first call no saved lists exist, so each count comes out as 0 or -5, or -1 if
        // timeSinceLastTest is negative.
        GenericTest test = new UCSCsFaultTest(argv);
        test.computeMeasures(new Hashtable());
    }
}
