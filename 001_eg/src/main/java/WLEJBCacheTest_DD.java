import java.util.Iterator;
import java.util.Vector;

/**
 * <P>
 * This class enables reporting of detailed diagnosis metrics of the WLEJBCacheTest.
 * This adds Cache Hit ratio detailed diagnosis metric to the monitor.
 */
public class WLEJBCacheTest_DD extends EgTest_DD 
{

    boolean			uploadStatus = false;

    public WLEJBCacheTest_DD(String test)
	{
        super(test);
    }

	public void Cache_hit_ratio_dd(String methodName, String measureName, String targetHost, String reportingName,
									String portNo, String siteName, String info, String msmtHost, String msmtTime, 
									String state, EgTest srcObj) 
	{
		// Check if the srcObj is WLEJBCacheTest
		if (! (srcObj instanceof WLEJBCacheTest)) {

			logToErrorFile("Error", "WLEJBCacheTest_DD.Cache_hit_ratio_dd: WLEJBCacheTest_DD is called by a test other than WLEJBCacheTest");
			return;
		}

        // No detailed diagnosis for auto discovered tests

        if (((WLEJBCacheTest)srcObj).isAuto)
            return;

		Vector measuresForDD = ((WLEJBCacheTest)srcObj).getMeasuresForDD(info);
		if (measuresForDD == null || measuresForDD.size() == 0) {
			return;
		}
		
		 Iterator iterator = measuresForDD.iterator();

		String reading = "";
		
		int n1;

		
		while (iterator.hasNext()) {
			
			double activationCount,passivationCount,cacheCount,cacheMissCount,cacheAccessCount, cacheHitRatio = 0d;
			reading = (String) iterator.next();

			// skip readings that contain -1.0 values

			if(reading.indexOf("-1.0")>-1)
				continue;

			boolean validData = false;

			StringBuffer data = new StringBuffer();

                // Expected reading: "name,activation,passivation,hits,accesses,misses,ratio". This
                // field order differs from the order of the measures list.
                n1 = reading.indexOf(",");

                // Get EJB name
                data.append(reading.substring(0,n1)); // component name
                data.append(fieldSep);
                reading = reading.substring(n1 + 1); // exclude the first ','


	            // Get activation count	
                n1 = reading.indexOf(",");

               
                activationCount = Double.parseDouble(reading.substring(0,n1));
                if (activationCount > 0.0) {

                    validData = true;
                }

				data.append(round(activationCount, 4)); // activation count
                data.append(fieldSep);
                reading = reading.substring(n1+1);

                
	            // Get passivation count
                n1 = reading.indexOf(",");
 
                passivationCount = Double.parseDouble(reading.substring(0,n1));
                if (passivationCount > 0.0) {

                    validData = true;
                }

				data.append(round(passivationCount, 4)); // passivation count
                data.append(fieldSep);
                reading = reading.substring(n1+1);
                
                // Get cache hit count
                n1 = reading.indexOf(",");

                cacheCount = Double.parseDouble(reading.substring(0,n1));
                if (cacheCount > 0.0) {

                    validData = true;
                }
				data.append(round(cacheCount, 4)); // cache hit count
                data.append(fieldSep);
                reading = reading.substring(n1+1);
            

                // Get cache access count
                n1 = reading.indexOf(",");

                cacheAccessCount = Double.parseDouble(reading.substring(0,n1));
                if (cacheAccessCount > 0.0) {

                    validData = true;
                }
				data.append(round(cacheAccessCount, 4)); // cache access count
                data.append(fieldSep);
                reading = reading.substring(n1+1);
            
				// Get cache miss count
                n1 = reading.indexOf(",");

                cacheMissCount = Double.parseDouble(reading.substring(0,n1));
                if (cacheMissCount > 0.0) {

                    validData = true;
                }
				data.append(round(cacheMissCount, 4)); // cache miss count
                data.append(fieldSep);
                reading = reading.substring(n1+1);

				// Get the cache hit ratio
                cacheHitRatio = Double.parseDouble(reading);
                if (cacheHitRatio > 0.0) {

                    validData = true;
                }
				data.append(round(cacheHitRatio, 4)); // cache hit ratio


                // A row is added only if at least one value is positive; an all-zero row is left
                // out.
                if (validData == false) {

                    continue;
                }

				// API to add a line in the detailed diagnosis page
				addLine(data.toString());
		}

        try {

				// upload the collected lines
			if(uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state))
				return;

		} catch (Exception e) {

			logToErrorFile("Error", "WLEJBCacheTest_DD.Cache_hit_ratio_dd: "+e.toString());
			e.printStackTrace();
		}

		return;
	}
}
