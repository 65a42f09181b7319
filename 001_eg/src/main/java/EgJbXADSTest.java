/*
 * Collects statistics for XA data sources from one or more deployment URIs and reports 21 values
 * per data source. The first call to computeMeasures looks up the URI and server type once and
 * splits the URI into a list, then fetches each URI's JSON response and hands it to ProcessingJson
 * with a "deployment" or "subdeployment" label. ProcessingJson reads pool and JDBC statistics for
 * each entry and turns cumulative counters into per-call deltas through getCurrentMinusPrevious.
 * It then passes the values to addNewMeasure under a name made from the label and the data source.
 * The prevMeasure table keeps counter values between calls, so deltas exist only from the second
 * call onward.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class EgJbXADSTest extends EgJbBase
{
    /**
     * Last seen cumulative value for each counter, keyed by counter prefix plus the labelled data
     * source name and stored as a String; it lives as long as this object, across calls.
     */
    Hashtable prevMeasure = new Hashtable();
    /**
     * Gates the one-time lookup in computeMeasures so that uri, server_type_name and uris are
     * reused on later calls.
     */
    boolean isfirstTime = true;
    String server_type_name = null;
    String uri = null;
    /**
     * Holds the URI split on "#~#"; index 0 is treated as the deployment and every later entry as
     * a subdeployment.
     */
    ArrayList uris = new ArrayList();
    String deploymentType = null;


    public EgJbXADSTest(String args[])
    {
            // Sets the measure count to 21, matching the 21 values ProcessingJson adds to its list
            // for each data source.
            super(args,true);
            //no of measurements
            this.setMeasureCount(21);
            this.isNewDynamicInfoTest = true;
    }

    /*
     * Implements the computeMeasures() method.
     *
     */
    public void computeMeasures(Hashtable params)
    {
      try
      {
	        int wfCode=0;
	// isfirstTime is cleared even when the lookup returns no URI, so a null uri is never retried
	// and later calls report nothing.
	if (isfirstTime)
            {
                Hashtable table = getWildFlyURIAndServerType();
                uri = (String) table.get("URI");
	             server_type_name = (String) table.get("ServerType");
                isfirstTime = false;
	        if(uri != null){
	            // For example, "a#~#b#~#c" gives three URIs, fetched in that order.
	            uris = myTokenizer(uri,"#~#");
	       }
            }

	        if(server_type_name != null && server_type_name.equals("WildFly"))
	            wfCode = 1;

	if(uri != null){
	   // the first URI is the deployment, the rest are subdeployments
	   boolean uD = true;
	if(uris != null && uris.size() > 0){

	for(int i=0; i< uris.size(); i++){

	    String peakDataSource = uris.get(i).toString();
	    String retDataSource =  getDataFromUrlConnection(peakDataSource);
	    // uD is true only on the first pass, so only the first URI gets the "deployment" label.
	    if(uD) {
	        deploymentType = "deployment";
	    	uD = false;
	    }else {
	        deploymentType = "subdeployment";
	    }
	    // Any exception that escapes here reaches the catch below and skips the remaining URIs for
	    // this call.
	    ProcessingJson(retDataSource,deploymentType);
	  }
	}
	}
      }
      catch(Exception e)
      {
            e.printStackTrace();
	}

    }
 /**
  * Expects responseJson to be a JSON array whose objects each hold an "address" array and a
  * "result" object; every object that has statistics produces one addNewMeasure call.
  */
 public void ProcessingJson(String responseJson, String deployment){

     JSONArray mainArray = null;
     JSONObject mainObj = null;
     JSONObject clrObj = null;
     // -5 marks a value that is missing or could not be parsed.
     double activeCount  = -5;
     double availableCount  = -5;
     double averageBlockingTime  = -5;
     double createdCount  = -5;
     double destroyedCount  = -5;
     double maxCreationTime  = -5;
     double maxUsedCount  = -5;
     double maxWaitTime  = -5;
     double timedOut  = -5;
     double totalBlockingTime  = -5;
     double totalCreationTime  = -5;
     double psAccessCount  = -5;
     double psAddCount  = -5;
     double psCurrentSize  = -5;
     double psDeleteCount  = -5;
     double psHitCount  = -5;
     double psMissCount  = -5;
     double maxPoolSize = -5;
     double minPoolSize = -5;
     double psCacheSize = -5;
     double avgCreationTime = - 5;

    Hashtable deployMap = new Hashtable();
     try{
     if(responseJson != null && responseJson.length() > 0){
          mainArray = (JSONArray) JSONValue.parse(responseJson);
          Iterator itr1 = mainArray.iterator();
          while(itr1.hasNext()){
               // reset the values for each data source
               activeCount  = -5;
               availableCount  = -5;
               averageBlockingTime  = -5;
               createdCount  = -5;
               destroyedCount  = -5;
               maxCreationTime  = -5;
               maxUsedCount  = -5;
               maxWaitTime  = -5;
               timedOut  = -5;
               totalBlockingTime  = -5;
               totalCreationTime  = -5;
               psAccessCount  = -5;
               psAddCount  = -5;
               psCurrentSize  = -5;
               psDeleteCount  = -5;
               psHitCount  = -5;
               psMissCount  = -5;
               maxPoolSize = -5;
               minPoolSize = -5;
               psCacheSize = -5;
               mainObj = (JSONObject) itr1.next();
               JSONArray arr = (JSONArray)mainObj.get("address");
              JSONObject resultObj = (JSONObject)mainObj.get("result");
	            JSONObject statObj = (JSONObject)resultObj.get("statistics");
	    // Entries without a "statistics" object are skipped before any name lookup or delta
	    // update, so their counters are never stored.
	    if(statObj == null)
	         continue;
               // The data source name is read from the second element of the address array.
               JSONObject addrObj = (JSONObject)arr.get(1);
	            String deploymentName = (String)addrObj.get("xa-data-source");
		    // The label keeps the same data source name in a deployment and a subdeployment apart,
		    // for example "deployment:ds1" and "subdeployment:ds1".
		    deploymentName = deployment+":"+deploymentName;
	     JSONObject dsObj = (JSONObject)statObj.get("jdbc");
	     JSONObject poolObj = (JSONObject)statObj.get("pool");
             // Pool values come from statistics.pool, prepared statement cache values from
             // statistics.jdbc, and configured sizes straight from result; if pool or jdbc is
             // absent the get throws, and the catch below ends processing of the rest of this
             // response.
             Object attrObj_1 = poolObj.get("ActiveCount");
	    Object attrObj_2 = poolObj.get("AvailableCount");
           Object attrObj_3 = poolObj.get("AverageBlockingTime");
           Object attrObj_4 = poolObj.get("CreatedCount");
           Object attrObj_5 = poolObj.get("DestroyedCount");
           Object attrObj_6 = poolObj.get("MaxCreationTime");
           Object attrObj_7 = poolObj.get("MaxUsedCount");
           Object attrObj_8 = poolObj.get("MaxWaitTime");
           Object attrObj_9 = poolObj.get("TimedOut");
           Object attrObj_10 = poolObj.get("TotalBlockingTime");
           Object attrObj_11 = poolObj.get("TotalCreationTime");
           Object attrObj_12 = dsObj.get("PreparedStatementCacheAccessCount");
           Object attrObj_13 = dsObj.get("PreparedStatementCacheAddCount");
           Object attrObj_14 = dsObj.get("PreparedStatementCacheCurrentSize");
           Object attrObj_15 = dsObj.get("PreparedStatementCacheDeleteCount");
           Object attrObj_16 = dsObj.get("PreparedStatementCacheHitCount");
           Object attrObj_17 = dsObj.get("PreparedStatementCacheMissCount");
           Object attrObj_18 = resultObj.get("prepared-statements-cache-size");
	    Object attrObj_19 = resultObj.get("max-pool-size");
	    Object attrObj_20 = resultObj.get("min-pool-size");
           // toString followed by convertDouble accepts both integer and decimal JSON numbers.
           if(attrObj_1 != null)
                   activeCount = convertDouble(attrObj_1.toString());
           if(attrObj_2 != null)
                   availableCount = convertDouble(attrObj_2.toString());
           if(attrObj_3 != null)
                   averageBlockingTime = convertDouble(attrObj_3.toString());
           if(attrObj_4 != null)
                   createdCount = convertDouble(attrObj_4.toString());
           if(attrObj_5 != null)
                   destroyedCount = convertDouble(attrObj_5.toString());
           if(attrObj_6 != null)
                   maxCreationTime = convertDouble(attrObj_6.toString());
           if(attrObj_7 != null)
                   maxUsedCount = convertDouble(attrObj_7.toString());
           if(attrObj_8 != null)
                   maxWaitTime = convertDouble(attrObj_8.toString());
           if(attrObj_9 != null)
                   timedOut = convertDouble(attrObj_9.toString());
           if(attrObj_10 != null)
                   totalBlockingTime = convertDouble(attrObj_10.toString());
           if(attrObj_11 != null)
                   totalCreationTime = convertDouble(attrObj_11.toString());
           if(attrObj_12 != null)
                   psAccessCount = convertDouble(attrObj_12.toString());
           if(attrObj_13 != null)
                   psAddCount = convertDouble(attrObj_13.toString());
           if(attrObj_14 != null)
                   psCurrentSize = convertDouble(attrObj_14.toString());
           if(attrObj_15 != null)
                   psDeleteCount = convertDouble(attrObj_15.toString());
           if(attrObj_16 != null)
                   psHitCount = convertDouble(attrObj_16.toString());
           if(attrObj_17 != null)
                   psMissCount = convertDouble(attrObj_17.toString());
	      if(attrObj_19 != null)
                   maxPoolSize = convertDouble(attrObj_19.toString());
	     if(attrObj_20 != null)
                   minPoolSize = convertDouble(attrObj_20.toString());
	      if(attrObj_18 != null)
                   psCacheSize = convertDouble(attrObj_18.toString());

           /*
            * Calculate current minus previous value.
            **/
           createdCount = getCurrentMinusPrevious("totalCreatedCount"+deploymentName,createdCount);
           // Only these cumulative counters become deltas; active, available, max and size values
           // are reported as read.
           destroyedCount = getCurrentMinusPrevious("totalDestroyCount"+deploymentName,destroyedCount);
           timedOut = getCurrentMinusPrevious("timedOut"+deploymentName,timedOut);
           totalBlockingTime = getCurrentMinusPrevious("totalBlockTime"+deploymentName,totalBlockingTime);
           totalCreationTime = getCurrentMinusPrevious("totalCreationTime"+deploymentName,totalCreationTime);
           // Average creation time is computed from the deltas, for example a creation time delta
           // of 3000 over a created count delta of 6 gives 500, which the scaling below turns into
           // 0.5; a zero or negative operand gives 0.
           if(totalCreationTime > 0 && createdCount > 0){
        	 avgCreationTime = (totalCreationTime/createdCount);
           }else{
        	   avgCreationTime = 0;
           }

           // The current size of the prepared statement cache is a level, not a counter, so it is
           // not turned into a delta.
           psAccessCount = getCurrentMinusPrevious("psAccessCount"+deploymentName,psAccessCount);
           psAddCount = getCurrentMinusPrevious("psAddCount"+deploymentName,psAddCount);
           psDeleteCount = getCurrentMinusPrevious("psDeleteCount"+deploymentName,psDeleteCount);
           psHitCount = getCurrentMinusPrevious("psHitCount"+deploymentName,psHitCount);
           psMissCount = getCurrentMinusPrevious("psMissCount"+deploymentName,psMissCount);

           /* Divide the time values by 1000 */
                averageBlockingTime = averageBlockingTime/1000;
		// Each time value is divided by 1000 after the delta and average steps, so the stored
		// previous values keep their unscaled form.
		avgCreationTime =  avgCreationTime/1000;
           maxCreationTime = maxCreationTime/1000;
           maxWaitTime = maxWaitTime/1000;
           totalBlockingTime = totalBlockingTime/1000;
           totalCreationTime = totalCreationTime/1000;

           // The list order sets which value goes to which of the 21 measures and differs from the
           // order in which the attributes are read.
           ArrayList attrList = new ArrayList();
	    attrList.add(new Double(activeCount));
	    attrList.add(new Double(availableCount));
	    attrList.add(new Double(averageBlockingTime));
	    attrList.add(new Double(avgCreationTime));
	    attrList.add(new Double(createdCount));
	    attrList.add(new Double(destroyedCount));
	    attrList.add(new Double(maxCreationTime));
	    attrList.add(new Double(maxUsedCount));
	    attrList.add(new Double(maxWaitTime));
	    attrList.add(new Double(timedOut));
	    attrList.add(new Double(totalBlockingTime));
	    attrList.add(new Double(totalCreationTime));
	    attrList.add(new Double(maxPoolSize));
	    attrList.add(new Double(minPoolSize));
	    attrList.add(new Double(psCacheSize));
	    attrList.add(new Double(psAccessCount));
	    attrList.add(new Double(psAddCount));
	    attrList.add(new Double(psCurrentSize));
	    attrList.add(new Double(psDeleteCount));
	    attrList.add(new Double(psHitCount));
	    attrList.add(new Double(psMissCount));
	    // The labelled name is the key under which this data source's 21 values are reported.
	    addNewMeasure(deploymentName,attrList);
   }
  }

  }
   catch(Exception e){
   // Any exception ends processing of the remaining entries of this response only; computeMeasures
   // goes on to the next URI.
   e.printStackTrace();
  }
}

    /**
     * Convert string to double.
     * @param strVal
     * @return double
     */
    public double convertDouble(String strVal) {
     // Returns -5 for null or non-numeric input, because Double.parseDouble throws for both and
     // the exception is caught.
     double value = -5;
     try {
         value = Double.parseDouble(strVal);
     } catch (Exception e) {
          value = -5;
     }
     return value;
    }

    public static void main(String args[])
    {
            // A single call stores the first counter values, so counters run this way report raw
            // cumulative totals rather than deltas.
            EgJbXADSTest obj=new EgJbXADSTest(args);
            Hashtable t=new Hashtable();
            obj.computeMeasures(t);
    }

    /*
     * This function stores previous measure in Hash table and then
     * subtract the current with the previous measure
     */
    private double getCurrentMinusPrevious(String measureName,double currentVal){
           // On the first sighting of a key the raw current value is returned and stored.
           double measureVal = currentVal;
           if(prevMeasure != null && prevMeasure.containsKey(measureName)){
               String prevVal = (String)prevMeasure.get(measureName);
               if(prevVal != null && prevVal.length() > 0){
                double prevVal_double = convertDouble(prevVal);
                // If the counter went down, for example from 15 to 12, the raw current value 12 is
                // returned instead of a negative delta; from 10 to 15 the result is 5.
                if(currentVal >= prevVal_double)
                    measureVal = currentVal - prevVal_double;
                // The current value is stored whenever a previous value exists, so the next call
                // measures from this point.
                prevMeasure.put(measureName,String.valueOf(currentVal));
               }
           }else
              prevMeasure.put(measureName,String.valueOf(currentVal));

           return measureVal;
    }


}
