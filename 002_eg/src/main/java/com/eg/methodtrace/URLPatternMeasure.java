package com.eg.methodtrace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the accumulated measures of one URL pattern, or of the summary pattern, until takeMeasures
 * or takeSummaryMeasures hands them over and starts a fresh table.
 */
public class URLPatternMeasure{

  //Hashtable to hold the measures for a url pattern.
  //The summary pattern keeps its values under the key 'SUMMARY_PATTERN', a normal pattern under 'patternData'.
  //The values are stored as a list of Doubles X1,Y1,X2,Y2,...,Xn,Yn.
  //The keys 'SlowURLLists', 'ErrorURLLists', 'AllURLLists' and 'StalledURLLists' (and the matching thread list keys)
  //contain ArrayLists of the MethodInfo values, or "-" while nothing has been collected.

  //This flag indicates if there have been any updates to the data - if there are new measurements.
  boolean modified = false;

  //Error ratio for this pattern
  private double errorRatio = 0;
  private static final String ERROR_URL_EXISTS_KEY = "ERROR_URL_EXISTS";
  private static int maxEntries;
  private static final Double ZERO;
  /**
   * Shared by every instance: each fresh table starts with this same list object, so
   * trimSummaryValues and padSummaryValues change the starting values for all patterns at once.
   */
  private static final List<Double> summaryValues;

  static{
    //No need to synchronize these at class level since this is a single thread executing this scope
    ZERO = new Double(0.0);
    summaryValues = new ArrayList<Double>();
    try{
      // With values stored as X,Y pairs, 18 entries keep the first 9 pairs.
      maxEntries = 18;
      // Two zeros per count, so getTotalCount() of 12 gives a list of 24 zeros.
      for(int i=0; i < PropsManager.getTotalCount(); i++){
          summaryValues.add(ZERO);
          summaryValues.add(ZERO);
        }
      }catch(MeasureException me){/* Not happening */}
  }

  
  //The name of the URL pattern
  private String patternName;

  //The hashtable to hold the measurements.
  private Hashtable measures;
  private static final String PATTERN_DATA_KEY = "patternData";
  private static final String SLOW_URL_LISTS_KEY = "SlowURLLists";
  private static final String ERROR_URL_LISTS_KEY = "ErrorURLLists";
  private static final String ALL_URL_LISTS_KEY = "AllURLLists";
  private static final String STALLED_URL_LISTS_KEY = "StalledURLLists";
  private static final String SLOW_URL_THREAD_LISTS_KEY = "SlowURLThreadLists";
  private static final String ERROR_URL_THREAD_LISTS_KEY = "ErrorURLThreadLists";
  private static final String STALLED_URL_THREAD_LISTS_KEY = "StalledURLThreadLists";
  private static final String HEALTHY_URL_THREAD_LISTS_KEY = "HealthyURLThreadLists";
  private static final String NO_DATA = "-";


  //Creates the measure for the summary pattern
  URLPatternMeasure(){
  patternName = "SUMMARY_PATTERN";
    measures = new Hashtable();
        // The summary data is keyed by the pattern name itself, while named patterns use
        // PATTERN_DATA_KEY.
        measures.put(patternName, summaryValues);
  }



  //Creates the measure for the named URL pattern
  URLPatternMeasure(String pName){
    patternName = pName;
    measures = new Hashtable();
    // The data list starts as the shared static list; update replaces it with a new list rather
    // than changing it in place.
    measures.put(PATTERN_DATA_KEY, summaryValues);
    // "-" marks a list that holds nothing yet; the update methods only treat an ArrayList value as
    // existing data.
    measures.put(SLOW_URL_LISTS_KEY, NO_DATA);
    measures.put(ERROR_URL_LISTS_KEY, NO_DATA);
    measures.put(ALL_URL_LISTS_KEY, NO_DATA);
    measures.put(STALLED_URL_LISTS_KEY, NO_DATA);
    measures.put(HEALTHY_URL_THREAD_LISTS_KEY, NO_DATA);
    measures.put(SLOW_URL_THREAD_LISTS_KEY, NO_DATA);
    measures.put(ERROR_URL_THREAD_LISTS_KEY, NO_DATA);
    measures.put(STALLED_URL_THREAD_LISTS_KEY, NO_DATA);
  }


  //Return the measures Hashtable and reset the modified flag to indicate that
  //the measures have been taken
  public Hashtable takeMeasures(){

      //Shallow copy is enough since new hashtable will be created after the copy
      Hashtable measuresCopy = (Hashtable)measures.clone();
      //Now set the modified flag to false
      modified = false;
      //Remove the Details of the successful transactions
      measures = new Hashtable();
      // The new table repeats the constructor's content, so each period starts from the shared
      // zero list and "-" placeholders; keep the two in step.
      measures.put(PATTERN_DATA_KEY, summaryValues);
      measures.put(SLOW_URL_LISTS_KEY, NO_DATA);
      measures.put(ERROR_URL_LISTS_KEY, NO_DATA);
      measures.put(ALL_URL_LISTS_KEY, NO_DATA);
      measures.put(STALLED_URL_LISTS_KEY, NO_DATA);
      measures.put(HEALTHY_URL_THREAD_LISTS_KEY, NO_DATA);
      measures.put(SLOW_URL_THREAD_LISTS_KEY, NO_DATA);
      measures.put(ERROR_URL_THREAD_LISTS_KEY, NO_DATA);
      measures.put(STALLED_URL_THREAD_LISTS_KEY, NO_DATA);

      //Trim the values to the maximum number of entries
      if(!PropsManager.isV63Agent())
          trimToMaxEntries((ArrayList) measuresCopy.get(PATTERN_DATA_KEY) );
      return measuresCopy;
  }

  /**
   * Removes entries from the end until no more than maxEntries remain; a list of 24 keeps its
   * first 18 entries.
   */
  private final void trimToMaxEntries(ArrayList list){
      try{
          int sz = list.size();

          if(sz > maxEntries){
              // Removing from the end keeps the remaining indexes valid and never shifts elements.
              for(int i=sz-1; i >= maxEntries; i--)
                  list.remove(i);
          }
      }catch(MeasureException me){/* Not possible */}
  }



  //Return the measures Hashtable for the summary pattern and reset the modified flag
  public Hashtable takeSummaryMeasures(){
      //Shallow copy is enough since new hashtable will be created after the copy
      Hashtable measuresCopy = (Hashtable)measures.clone();
      modified = false;
      measures = new Hashtable();
      // Only the summary key is restored here; the URL list keys exist only for named patterns.
      measures.put("SUMMARY_PATTERN", summaryValues);
      //Trim the values to the maximum number of entries
      if(!PropsManager.isV63Agent())
          trimToMaxEntries((ArrayList) measuresCopy.get("SUMMARY_PATTERN"));
      return measuresCopy;
  }
  
  //Determines if there are any error urls for this pattern
  public boolean hasErrorUrls(){
    boolean hasErr = false;
    
    // ERROR_URL_EXISTS_KEY is set only by updateErrorLists and is lost at the next takeMeasures,
    // since the new table leaves it out.
    if(measures != null)
      hasErr = measures.containsKey(ERROR_URL_EXISTS_KEY);
      
    return hasErr;
  }

  //Update the Measurements accumulated in summary, inn URLPattern objects and also update the Error,Slow and All Lists
  public void update(PatternStats ps, URLPatternMeasure summary, boolean updateErrorRatio) {
      //Indicate that this URLPatternInfo is modified
      modified = true;
      
      // This local hides the static summaryValues; it is whatever list the summary currently
      // holds.
      ArrayList summaryValues = (ArrayList)summary.measures.get("SUMMARY_PATTERN");
      
      //If there are measurements for this pattern, add the current values to them,
      //else create a fresh list with the current values
      if(measures.containsKey(PATTERN_DATA_KEY)){
          //Get the existing measures
          ArrayList existingValues = (ArrayList)measures.get(PATTERN_DATA_KEY);
          ArrayList newList = new ArrayList();
          ArrayList summaryList = new ArrayList();
          //Since the values are stored as X1,Y1,X2,Y2,...,Xn,Yn,
          //at each index, first get the existing XY value,
          //add the local XY value and store it in the new list
          int length = ps.counts.length;
          // ps.totals must be at least as long as ps.counts, or this loop throws.
          for(int i=0; i < length; i++){
              double localX = ps.counts[i];
              double localY = ps.totals[i];

              double exX=0,exY=0;
              try{
                  //Find the index for X value
                  int xIndex = i << 1;
                  exX = (Double)existingValues.get(xIndex);
                  exY = (Double)existingValues.get(xIndex + 1);
              }catch(IndexOutOfBoundsException ioobe){
                    //Ignore because the value may not have been put in the measures.get()
              }
              newList.add(new Double(exX + localX));
              newList.add(new Double(exY + localY));

              // Pairs 5 to 8 are always set to zero in the summary, whatever their values in ps or
              // the summary were.
              if(i >= 5 && i <= 8 ){
                    summaryList.add(ZERO);
                    summaryList.add(ZERO);
              }else{
                 double sumX=0, sumY=0;
                 try{
                      //Find the index for X value
                      int xIndex = i << 1;
                      sumX = (Double)summaryValues.get(xIndex);
                      sumY = (Double)summaryValues.get(xIndex + 1);
                  }catch(IndexOutOfBoundsException ioobe){
                        //Ignore because the value may not have been put in the measures.get()
                  }
                  summaryList.add(new Double(sumX + localX));
                  summaryList.add(new Double(sumY + localY));
              }
          }
          // A new list replaces the old one, so a list already handed out by takeMeasures is never
          // changed.
          measures.put(PATTERN_DATA_KEY, newList);
          summary.measures.put("SUMMARY_PATTERN", summaryList);
          // The ratio uses the new totals of this pattern, not the values of this update alone.
          if(updateErrorRatio) updateErrorRatio(newList);
      }else{
          ArrayList newList = new ArrayList();
          ArrayList summaryList = new ArrayList();
          int length = ps.counts.length;
          
          for(int i=0; i < length; i++){
              double localX = ps.counts[i];
              double localY = ps.totals[i];
              // Only reached if PATTERN_DATA_KEY was missing; the values of ps are used as they
              // are.
              newList.add(localX);
              newList.add(localY);
              
              if(i >= 5 && i <= 8 ){
                  summaryList.add(ZERO);
                  summaryList.add(ZERO);
              }else{
                  double sumX=0, sumY=0;
                  try{
                      //Find the index for X value
                      int xIndex = i << 1;
                      sumX = (Double)summaryValues.get(xIndex);
                      sumY = (Double)summaryValues.get(xIndex + 1);
                  }catch(IndexOutOfBoundsException ioobe){
                        //Ignore because the value may not have been put in the measures.get()
                  }
                  summaryList.add(new Double(sumX + localX));
                  summaryList.add(new Double(sumY + localY));
              }
          }
          measures.put(PATTERN_DATA_KEY, newList);
          summary.measures.put("SUMMARY_PATTERN", summaryList);
          if(updateErrorRatio) updateErrorRatio(newList);
      }
      // Every list update clears the matching collection in ps, so the same entries are not added
      // again by the next update.
      updateSlowLists(ps);
      updateErrorLists(ps);
      // The all-URL lists are only collected when healthy tracing is on; otherwise ps keeps its
      // all-URL and healthy-thread collections.
      if(PropsManager.isHealthyTracing())
        updateAllLists(ps);
      updateStalledLists(ps);
  }

  // Calculate the ratio of the urls with errors in total transactions for this pattrern
  private final void updateErrorRatio(ArrayList list){
      double allUrlsCount = (Double)list.get(0);
      if(allUrlsCount > 0)
        errorRatio = (Double)list.get(1) /allUrlsCount;
  }
  
  // Update the list of urls that have exceeded the stalled time threshold with latest info
  private final void updateStalledLists(PatternStats ps){
      /******* Update the list of all stalled urls of request threads for this pattern *****/
      //Get the existing list from hashtable
      Object existingObject = measures.get(STALLED_URL_LISTS_KEY);

      //Default value to send to server group
      ArrayList existingList = null;
      //Sort and trim only if there already were urls for this pattern
      boolean sortList = false;
      // A "-" placeholder fails the instanceof test, so the list is made new and is not sorted or
      // trimmed.
      if(existingObject != null && existingObject instanceof ArrayList){
        existingList = (ArrayList) existingObject;
        if(existingList != null && existingList.size() > 0)
          sortList = true;
      }
    
      //Find the list of stalled URLs
      ArrayList listAllUrls = null;
      ArrayList urlList = ps.getWebStalledUrls();
      if(urlList != null){
        //If the existing list null, create a new list
        if (existingList == null)
                existingList = new ArrayList();

        // The loop runs over a clone so the collection in ps can be cleared afterwards without
        // affecting it.
        ArrayList copy = (ArrayList) urlList.clone();
        //Get the stalled urls from this pattern.
        try{
            int listSize = copy.size();

            for(int i = 0; i < listSize; i++){
                existingList.add((MethodInfo) copy.get(i));
            }

        }catch(Exception lex){
            //Stop adding on the first failure
            BtmLog.logger.log("Exception while iterating stalledUrlList " + lex);
        }
        //Release memory
        copy = null;
        //Only if the list was non null to start with, Drop stalled Urls beyond the threshold 
        if(sortList){
          // Sorted in ascending execution time, so the trim keeps the shortest times and drops the
          // longest.
          Collections.sort(existingList, new ExecutionTimeComparator());
          //Drop the extra paths.
          int sortedSize = existingList.size();
          int maxSize = PropsManager.getMaxStalledUrls();
          if(sortedSize > maxSize){
            for(int i = sortedSize - 1; i >= maxSize; i--)
              existingList.remove(i);
          }
        }
      
      //Store the new ArrayList into Hashtable - 
      measures.put(STALLED_URL_LISTS_KEY, existingList);
      
      }
      
      urlList = null;
      // Cleared even when ps returned no list.
      ps.clearWebStalledUrls();
      
      /******* Update the list of all stalled request threads for this pattern ********/
      //Get the existing list from hashtable
      Object existingThreads = measures.get(STALLED_URL_THREAD_LISTS_KEY);

      //Default value to send to server group
      ArrayList exThreadList = null;
      //Sort and trim only if there already were threads for this pattern
      boolean sortThreadList = false;
      if(existingThreads != null && existingThreads instanceof ArrayList){
        exThreadList = (ArrayList) existingThreads;
        if(exThreadList != null && exThreadList.size() > 0)
          sortThreadList = true;
      }
    
      //Find the list of stalled threads
      ArrayList listStalledThreads = null;
      ArrayList threadList = ps.getThreadStalledUrls();
      if(threadList != null){
        //If the existing thread list null, create a new list
        if (exThreadList == null)
          exThreadList = new ArrayList();
        
        ArrayList copy = (ArrayList) threadList.clone();
        //Get the urls from this pattern.
        try{
            int listSize = copy.size();
            for(int i = 0; i < listSize; i++){
                exThreadList.add((MethodInfo) copy.get(i));
            }
            
        }catch(Exception lex){
            //Stop adding on the first failure
            BtmLog.logger.log("Exception while iterating stalledThreadList " + lex);
        }
          //Release memory
          copy = null;
          //Only if the list was non null to start with, Drop Urls beyond the threshold 
          if(sortThreadList){
            Collections.sort(exThreadList, new ExecutionTimeComparator());
            //Drop the extra paths.
            int sortedSize = exThreadList.size();
            // The stalled thread list is trimmed with the slow URL limit, unlike the stalled URL
            // list.
            int maxSize = PropsManager.getMaxSlowUrls();
            if(sortedSize > maxSize){
              for(int i = sortedSize - 1; i >= maxSize; i--)
                exThreadList.remove(i);
            }
          }
        
        
        //Store the new ArrayList into Hashtable - 
        measures.put(STALLED_URL_THREAD_LISTS_KEY, exThreadList);
      }
      threadList = null;
      
      ps.clearThreadStalledUrls();
  }
  
  /**
   * Moves the slow URLs and slow threads of ps into this pattern's lists, keeping at most
   * getMaxSlowUrls() of each.
   */
  private final void updateSlowLists(PatternStats ps){
        /******* Update the list of all slow paths for this pattern *****/
        //Get the existing list from hashtable
        Object existingObject = null;
          existingObject = measures.get(SLOW_URL_LISTS_KEY);

        //Default value to send to server group
        ArrayList existingList = null;
        //Sort and trim only if there already were urls for this pattern
        boolean sortList = false;
        if(existingObject != null && existingObject instanceof ArrayList){
          existingList = (ArrayList) existingObject;
          if(existingList != null && existingList.size() > 0)
            sortList = true;
        }
      
        //Find the list of slow URLs
        ArrayList listAllUrls = null;
          listAllUrls = ps.getWebSlowUrls();
        

        if(listAllUrls != null){
          //If the existing list null, create a new list
          if (existingList == null)
                  existingList = new ArrayList();

          ArrayList copy = (ArrayList) listAllUrls.clone();
          //Get the urls from this pattern.
          try{
              int listSize = copy.size();
              for(int i = 0; i < listSize; i++){
                  existingList.add((MethodInfo) copy.get(i));
              }
              
          }catch(Exception lex){
              //Stop adding on the first failure
              BtmLog.logger.log("Exception while iterating slowUrlList " + lex);
          }
        //Release memory
        copy = null;
        //IMPORTANT: The urls must NOT stay in the ps collections - otherwise
        //they are added again with the next update

        //Clear the collected slow urls
        ps.clearWebSlowUrls();
        //Only if the list was non null to start with, Drop slow Urls beyond the threshold 
        if(sortList){
          Collections.sort(existingList, new ExecutionTimeComparator());
          //Drop the extra paths.
          int sortedSize = existingList.size();
          int maxSize = PropsManager.getMaxSlowUrls();
          if(sortedSize > maxSize){
            for(int i = sortedSize - 1; i >= maxSize; i--)
              existingList.remove(i);
          }
        }
        
        //Store the new ArrayList into Hashtable - 
          measures.put(SLOW_URL_LISTS_KEY, existingList);

        }
        listAllUrls = null;
        
        /******* Update the list of all slow threads for this pattern *****/
        //Get the existing list from hashtable
        Object existingThreads = null;
          existingThreads = measures.get(SLOW_URL_THREAD_LISTS_KEY);

        //Default value to send to server group
        ArrayList exThreadList = null;
        //Sort and trim only if there already were threads for this pattern
        boolean sortThreadList = false;
        if(existingThreads != null && existingThreads instanceof ArrayList){
          exThreadList = (ArrayList) existingThreads;
          if(exThreadList != null && exThreadList.size() > 0)
            sortThreadList = true;
        }
      
        //Find the list of slow threads
        ArrayList listAllThreads = null;
          listAllThreads = ps.getThreadSlowUrls();

        if(listAllThreads != null){
        //If the existing thread list null, create a new list
        if (exThreadList == null)
                exThreadList = new ArrayList();

        ArrayList copy = (ArrayList) listAllThreads.clone();
        //Get the urls from this pattern.
          try{
              int listSize = copy.size();
              for(int i = 0; i < listSize; i++){
                  exThreadList.add((MethodInfo) copy.get(i));
              }
              
          }catch(Exception lex){
              //Stop adding on the first failure
              BtmLog.logger.log("Exception while iterating slowUrlList " + lex);
          }
          //Release memory
          copy = null;
          //Only if the list was non null to start with, Drop slow Urls beyond the threshold 
          if(sortThreadList){
            Collections.sort(exThreadList, new ExecutionTimeComparator());
            //Drop the extra paths.
            int sortedSize = exThreadList.size();
            int maxSize = PropsManager.getMaxSlowUrls();
            if(sortedSize > maxSize){
              for(int i = sortedSize - 1; i >= maxSize; i--)
                exThreadList.remove(i);
            }
          }
            
        //Store the new ArrayList into Hashtable - 
          measures.put(SLOW_URL_THREAD_LISTS_KEY, exThreadList);

      }
      listAllThreads = null;
      //IMPORTANT: The threads must NOT stay in the ps collections - otherwise
      //they are added again with the next update
      //Clear the collected slow threads
      ps.clearThreadSlowUrls();
  }

    /**
     * Moves the error URLs and error threads of ps into this pattern's lists and marks the pattern
     * as having errors.
     */
    private final void updateErrorLists(PatternStats ps) {

        /******* Update the list of all error paths for this pattern *****/
        Object existingObject = measures.get(ERROR_URL_LISTS_KEY);
        ArrayList existingList = null;
        //Sort and trim only if there already were urls for this pattern
        boolean sortList = false;
        if (existingObject != null && existingObject instanceof ArrayList) {
            existingList = (ArrayList) existingObject;
            if (existingList != null && existingList.size() > 0)
                sortList = true;
        }

        //Check if this URLPatternInfo has any errorpaths
        ArrayList listErrorUrls = null;
        listErrorUrls = ps.getWebErrorUrls();
        if (listErrorUrls != null) {
            //If the existing list null, create a new list
            if (existingList == null)
                existingList = new ArrayList();
      
            ArrayList copyErrorList = (ArrayList) listErrorUrls.clone();
            //Get the urls from this pattern.
            try {
                int listSize = copyErrorList.size();
      
                for (int i = 0; i < listSize; i++) {
                    existingList.add((MethodInfo) copyErrorList.get(i));
                }
      
            } catch(Exception lex) {
                //Stop adding on the first failure
                BtmLog.logger.log("Exception while iterating errorUrlList " + lex);
            }
            //Release memory
            copyErrorList = null;
            //Only if the list was non null to start with, sort and Drop Urls beyond the threshold 
            if (sortList) {
                Collections.sort(existingList, new ExecutionTimeComparator());
                //Drop the extra paths.
                int sortedSize = existingList.size();
                int maxSize = PropsManager.getMaxErrorUrls();
                if (sortedSize > maxSize) {
                    for (int i = sortedSize - 1; i >= maxSize; i--)
                        existingList.remove(i);
                }
            }

            //Store the new ArrayList into Hashtable - 
            measures.put(ERROR_URL_LISTS_KEY, existingList);
            // Set as soon as the list holds any entry and never removed within this table.
            if (existingList.size() > 0)
                measures.put(ERROR_URL_EXISTS_KEY, ERROR_URL_EXISTS_KEY);
        } 
        listErrorUrls = null;

        //Clear the collected error urls
        ps.clearWebErrorUrls();

        /******* Update the list of all error threads for this pattern *****/
        //Get the existing list from hashtable
        Object existingThreads = measures.get(ERROR_URL_THREAD_LISTS_KEY);
        //Default value to send to server group
        ArrayList exThreadList = null;
        //Sort and trim only if there already were threads for this pattern
        boolean sortThreadList = false;
        if (existingThreads != null && existingThreads instanceof ArrayList) {
            exThreadList = (ArrayList) existingThreads;
            if (exThreadList != null && exThreadList.size() > 0)
                sortThreadList = true;
        }
        //Find the list of error threads
        ArrayList listErrorThreads = null;
        listErrorThreads = ps.getThreadErrorUrls();
        if (listErrorThreads != null) {
            //If the existing thread list null, create a new list
            if (exThreadList == null)
                exThreadList = new ArrayList();
      
            ArrayList copy = (ArrayList) listErrorThreads.clone();
            //Get the urls from this pattern.
            try {
                int listSize = copy.size();
                for (int i = 0; i < listSize; i++) {
                    exThreadList.add((MethodInfo) copy.get(i));
                }
      
            } catch(Exception lex) {
                //Stop adding on the first failure
                BtmLog.logger.log("Exception while iterating errorThreadList " + lex);
            }
            //Release memory
            copy = null;

            //Only if the list was non null to start with, Drop error Urls beyond the threshold 
            if (sortThreadList) {
                Collections.sort(exThreadList, new ExecutionTimeComparator());
                //Drop the extra paths.
                int sortedSize = exThreadList.size();
                int maxSize = PropsManager.getMaxErrorUrls();
                if (sortedSize > maxSize) {
                    for (int i = sortedSize - 1; i >= maxSize; i--)
                        exThreadList.remove(i);
                }
            }
      
            //Store the new ArrayList into Hashtable - 
            measures.put(ERROR_URL_THREAD_LISTS_KEY, exThreadList);
        }
        listErrorThreads = null;
        
        //Clear the collected error threads
        ps.clearThreadErrorUrls();
    }

    /**
     * Moves all URLs and healthy threads of ps into this pattern's lists, trimmed to
     * getMaxHealthyUrls().
     */
    private final void updateAllLists(PatternStats ps){
        /******* Update the list of all paths for this pattern *****/
        //Get the existing list from hashtable
        Object existingObject = measures.get(ALL_URL_LISTS_KEY);
        //Default value to send to server group
        ArrayList existingList = null;
        //Sort and trim only if there already were urls for this pattern
        boolean sortList = false;
        if(existingObject != null && existingObject instanceof ArrayList){
          existingList = (ArrayList) existingObject;
          if(existingList != null && existingList.size() > 0)
            sortList = true;
        }
      
        //Find the list of all paths
        ArrayList listAllUrls = null;
        listAllUrls = ps.getWebAllUrls();
        if(listAllUrls != null){
          //If the existing list null, create a new list
          if (existingList == null)
              existingList = new ArrayList();

          ArrayList copy = (ArrayList) listAllUrls.clone();
          //Get the urls from this pattern.
      try{
              int listSize = copy.size();
              for(int i = 0; i < listSize; i++){
                  existingList.add((MethodInfo) copy.get(i));
              }
              
          }catch(Exception lex){
              //Stop adding on the first failure
              BtmLog.logger.log("Exception while iterating AllUrlList " + lex);
          }
          //Release memory
          copy = null;

          //Only if the list was non null to start with, Drop Urls beyond the threshold 
          if(sortList){
            Collections.sort(existingList, new ExecutionTimeComparator());
            //Drop the extra paths.
            int sortedSize = existingList.size();
            int maxSize = PropsManager.getMaxHealthyUrls();
            if(sortedSize > maxSize){
              for(int i = sortedSize - 1; i >= maxSize; i--)
                existingList.remove(i);
            }
          }
      
          //Store the new ArrayList into Hashtable - 
          measures.put(ALL_URL_LISTS_KEY, existingList);
        }
        listAllUrls = null;
        //IMPORTANT: The urls must NOT stay in the ps collections - otherwise
        //they are added again with the next update
        //Clear the collected urls
        ps.clearWebAllUrls();

        /******* Update the list of all threads for this pattern *****/
        //Get the existing list from hashtable
        Object existingThreads = measures.get(HEALTHY_URL_THREAD_LISTS_KEY);
        //Default value to send to server group
        ArrayList exThreadList = null;
        //Sort and trim only if there already were threads for this pattern
        boolean sortThreadList = false;
        if(existingThreads != null && existingThreads instanceof ArrayList){
          exThreadList = (ArrayList) existingThreads;
          if(exThreadList != null && exThreadList.size() > 0)
            sortThreadList = true;
        }
      
        //Find the list of healthy threads
        ArrayList listAllThreads = null;
        listAllThreads = ps.getThreadAllUrls();
        if(listAllThreads != null){
        //If the existing thread list null, create a new list
        if (exThreadList == null)
                exThreadList = new ArrayList();

        ArrayList copy = (ArrayList) listAllThreads.clone();
        //Get the urls from this pattern.
      try{
      int listSize = copy.size();;
      for(int i = 0; i < listSize; i++){
          exThreadList.add((MethodInfo) copy.get(i));
                }
      }catch(Exception lex){
          //Stop adding on the first failure
          BtmLog.logger.log("Exception while iterating helathyThreadList " + lex);
      }
          //Release memory
          copy = null;
          //Only if the list was non null to start with, Drop Urls beyond the threshold 
          if(sortThreadList){
            Collections.sort(exThreadList, new ExecutionTimeComparator());
            //Drop the extra paths.
            int sortedSize = exThreadList.size();
            int maxSize = PropsManager.getMaxHealthyUrls();
            if(sortedSize > maxSize){
              for(int i = sortedSize - 1; i >= maxSize; i--)
                exThreadList.remove(i);
            }
          }
            
          //Store the new ArrayList into Hashtable - 
          measures.put(HEALTHY_URL_THREAD_LISTS_KEY, exThreadList);
        }
        listAllThreads = null;
        //Clear the collected threads
        ps.clearThreadAllUrls();
    }

    
    /**
     * Lists the data pairs and the URL list sizes; for a summary pattern the data line reads "No
     * measures", since it has no "patternData" key.
     */
    public String toString(){
      
        StringBuffer result = new StringBuffer();
        result.append("URLPatternMeasure for pattern ").append(patternName).append("\n");
        result.append("'modified' flag is  ").append(modified).append("\n");
        ArrayList patList = (ArrayList)measures.get("patternData");
        if(patList != null){
            result.append(patList.toString()).append("\n");
        }else{
            result.append("No measures\n");
        }

        //The url lists hold "-" until urls have been collected
        Object allUrls = measures.get("AllURLLists");
        ArrayList allUrlList = allUrls instanceof ArrayList ? (ArrayList) allUrls : null;
        if(allUrlList != null){
            int size = allUrlList.size();
            result.append("All URL List Size: ").append(size).append(" \n");
        }else{
            result.append("No All URLs for this pattern.\n");
        }

        Object slowUrls = measures.get("SlowURLLists");
        ArrayList slowUrlList = slowUrls instanceof ArrayList ? (ArrayList) slowUrls : null;
        if(slowUrlList != null){
            if(slowUrlList.size() > 0){
                result.append("Slow URL List: ").append("\n");
                for(int i = 0; i < slowUrlList.size(); i++){
                    Object paths = slowUrlList.get(i);
                    result.append("Slow URL ").append(i).append(" : ").append(paths);
                }
            }else{
                result.append("No Slow URLs for this pattern.\n");
            }
        }
        
        Object errorUrls = measures.get("ErrorURLLists");
        ArrayList errorUrlList = errorUrls instanceof ArrayList ? (ArrayList) errorUrls : null;
        if(errorUrlList != null){
            if(errorUrlList.size() > 0){
                result.append("Error URL List: ").append("\n");
                for(int i = 0; i < errorUrlList.size(); i++){
                    Object paths = errorUrlList.get(i);
                    result.append("Error URL ").append(i).append(" : ").append(paths);
                }   
            }else{
                result.append("No Error URLs for this pattern.\n");
            }
        }

        result.append("*******************************************************************************************");
        
        return result.toString();
    }


    /**
     * Orders MethodInfo objects by execution time, a null entry counting as 0.
     */
    class ExecutionTimeComparator implements Comparator{

        public int compareExecutionTime(MethodInfo p1, MethodInfo p2){
            Long execTime1 = new Long(0);
            if(p1 != null)
                execTime1 = p1.getExecutionTime();

            Long execTime2 = new Long(0);
            if(p2 != null)
                execTime2 = p2.getExecutionTime();


            // Fails with a NullPointerException if getExecutionTime() returns null.
            return execTime1.compareTo(execTime2);
        }

        public int compare(Object o1, Object o2){
            int result = 0;
            try{
                //If objects are not MethodInfo, then Class Cast Exception is thrown
                result = compareExecutionTime((MethodInfo)o1, (MethodInfo)o2);
            }catch(MeasureException me){/* Not Possible*/}
            return result;
        }

  }

    public double getErrorRatio() {
      return errorRatio;
    }
    
    /**
     * Cuts the shared starting list to maxEntries; this changes the start values of every later
     * reset.
     */
    static final void trimSummaryValues(){
        int sz = summaryValues.size();
        if(sz > maxEntries){
            for(int i=sz-1; i >= maxEntries; i--)
                summaryValues.remove(i);
        }
    }
    
    static final void padSummaryValues(){
        try{
            int sz = summaryValues.size();
            // The target length is twice the total count, so a count of 12 pads a list of 18 up to
            // 24.
            int gap = (PropsManager.getTotalCount() << 1) - sz;
            if(gap > 0){
                for(int i=0; i < gap; i++)
                    summaryValues.add(ZERO);
            }
        }catch(MeasureException me){/* Not Possible*/}
    }    
    
}
