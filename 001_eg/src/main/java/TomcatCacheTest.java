/*
 * Reports three values per cache: lookups and hits since the previous call, and the current cache
 * size. Over JMX, computeMeasures reads getTomcatVersion first. For version 8 or above it queries
 * WebResourceRoot Cache objects for lookupCount, hitCount and size; otherwise it queries Catalina
 * Cache objects for accessCount, hitsCount and cacheSize. Without JMX it parses "Cache:" lines
 * from getDataFromUrlConnection. doOperations turns the cumulative counters into differences using
 * the totals saved per application name in lastMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

public class TomcatCacheTest extends EgTomcatBase {

	/**
	 * Maps an application name to "lookups,hits" from the previous call; entries persist for the
	 * life of the instance.
	 */
	Hashtable lastMeasure = new Hashtable();
	/**
	 * Both fields are reloaded from lastMeasure, or seeded with -5, for each application inside
	 * doOperations, so they only carry values within one call.
	 */
	double Access_count_last = -5.0;
	double Hits_count_last =-5.0;
	
	public TomcatCacheTest(String[] params) {
		super(params);
		setMeasureCount(3);
	}

	public static void main(String[] args) {
		new TomcatCacheTest(args).computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable params) {
			if (viaJmx) {
				Hashtable webAppsData = new Hashtable();
				// The version chooses both the object name queried and which attribute names are
				// read below.
				version = getTomcatVersion("Catalina:type=Server","serverInfo");
		
				if(version >= 8 ) {
					webAppsData = getResults("Catalina:type=WebResourceRoot,host=*,context=/*,name=Cache");
				} else {
					webAppsData =  getResults("Catalina:type=Cache,*");
				}
				if (webAppsData != null && webAppsData.size() > 0)
				{
	
					Set appSet = webAppsData.keySet();
					for (String strAppName : (Set<String>)appSet)
					{
						Hashtable dataTableall = (Hashtable)webAppsData.get(strAppName);
						if (dataTableall != null && dataTableall.size() != 0) {
							double Access_count = -5.0;
							double Hits_count = -5.0;
							double cacheSize=-5.0;
							// A value the table lacks stays -5.0. The counters then become -1 in
							// doOperations, while cacheSize is reported as is.
							if (version <= 7) {
								if( dataTableall.containsKey("accessCount") )
								{
									Object objAccess_count =dataTableall.get("accessCount");
									if (objAccess_count != null)
									{
										Access_count =parsingOfDouble(objAccess_count.toString());
									}
								}
							
								if( dataTableall.containsKey("hitsCount") )
								{
									Object objHits_count =dataTableall.get("hitsCount");
									if (objHits_count != null)
									{
										Hits_count =parsingOfDouble(objHits_count.toString());
									}
								}
								
								if( dataTableall.containsKey("cacheSize") )
								{
									Object objcacheSize =dataTableall.get("cacheSize");
									if (objcacheSize != null)
									{
										cacheSize =parsingOfDouble(objcacheSize.toString());
									}
								}
							}
							if (version >= 8 ) {
								if( dataTableall.containsKey("lookupCount") )
								{
									Object objAccess_count =dataTableall.get("lookupCount");
									if (objAccess_count != null)
									{
										Access_count =parsingOfDouble(objAccess_count.toString());
									}
								}
							
								if( dataTableall.containsKey("hitCount") )
								{
									Object objHits_count =dataTableall.get("hitCount");
									if (objHits_count != null)
									{
										Hits_count =parsingOfDouble(objHits_count.toString());
									}
								}
								
								if( dataTableall.containsKey("size") )
								{
									Object objcacheSize =dataTableall.get("size");
									if (objcacheSize != null)
									{
										cacheSize =parsingOfDouble(objcacheSize.toString());
									}
								}
							
							}
							doOperations(strAppName,Access_count,Hits_count,cacheSize);
						}
					}
				}
			} else {
				Object version=null;
				double Access_count = -5.0;
				double Hits_count = -5.0;
				double cacheSize=-5.0;
				try {
					ArrayList list = getDataFromUrlConnection();
					if (list != null && list.size() > 0) {
						for(int i=0;i<list.size();i++) {
							String s = (String)list.get(i);
							if(s.startsWith("Cache:")) {
								StringTokenizer stCache = new StringTokenizer(s, ":");
								// Lines must look like "Cache:app,lookups,hits,size": exactly two
								// parts around ":" and four comma fields after it, otherwise the
								// line is skipped.
								if (stCache.countTokens() == 2 ) {
									String token = stCache.nextToken();
									String cacheData =  stCache.nextToken().trim();
									StringTokenizer stMData = new StringTokenizer(cacheData, ",");
									if(stMData.countTokens() == 4) {
										String strAppName = stMData.nextToken();
										Access_count =Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										Hits_count =Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										cacheSize = Double.parseDouble(round(Double.parseDouble(stMData.nextToken()),4));
										
											doOperations(strAppName,Access_count,Hits_count,cacheSize);
									}
								}
							}
						}
					}
				}
				catch(Exception e) {
					// A non-numeric field throws out of the loop, so later lines in the listing
					// are not processed.
					System.out.println(e);
				}
			}
		}
	
	   /** This method is used to do operations for each application */
	   
	public void doOperations(String strAppName,double Access_count_new,double Hits_count_new, double cacheSize)
	{
			
			String lastMeasures = (String)lastMeasure.get(strAppName);
			// An application seen for the first time is seeded with -5 for both totals, so its
			// first lookup and hit differences are -1.
			if (lastMeasures == null || lastMeasures.length() <= 0) {
				Access_count_last=-5;
				Hits_count_last =  -5;
				lastMeasures = new StringBuffer().append(Access_count_last).append(",").append(Hits_count_last).toString();
				lastMeasure.put(strAppName,lastMeasures);
			}

			StringTokenizer stLValue = new StringTokenizer(lastMeasures, ",");
			if (stLValue.countTokens() == 2) {
				Access_count_last = parsingOfDouble(stLValue.nextToken());
				Hits_count_last = parsingOfDouble(stLValue.nextToken());
			}
		
			Access_count_new = (Access_count_new >= 0) ? Access_count_new : -1;
			double cache_lookup=-1;
			// Lookups are this call's total minus the saved one. For example, 150 after 100 gives
			// 50, while a drop, as after a counter reset, gives -1.
			if (Access_count_new >= 0 && Access_count_last >= 0) {
		  	 	cache_lookup = Access_count_new - Access_count_last;
				cache_lookup = (cache_lookup >= 0) ? cache_lookup : -1;
	    	}
			cache_lookup = parsingOfDouble(round(cache_lookup,4));
       
			Hits_count_new = (Hits_count_new >= 0) ? Hits_count_new : -1;
			double cache_hit=-1;
     		if (Hits_count_new >= 0 && Hits_count_last >= 0) {
				cache_hit = Hits_count_new -  Hits_count_last;
      			cache_hit = (cache_hit >= 0) ? cache_hit : -1;
	       	}
			cache_hit = parsingOfDouble(round(cache_hit,4));
			
			ArrayList aliValues = new ArrayList();
			
			aliValues.add(new Double((cache_lookup)));	
			aliValues.add(new Double((cache_hit)));
			// cacheSize is not clamped, so a missing size reaches the measure as -5.0.
			aliValues.add(new Double((cacheSize)));
			addNewMeasure(strAppName, aliValues);
			// The clamped totals are saved, so a -1 stored here makes the next difference -1 as
			// well.
			Access_count_last = Access_count_new;
			Hits_count_last = Hits_count_new;
			
			lastMeasures = new StringBuffer().append(Access_count_last).append(",").append(Hits_count_last).toString();

			lastMeasure.put(strAppName,lastMeasures);
		
	}

}
