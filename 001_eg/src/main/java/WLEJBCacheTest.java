/*
 * Collects activation, passivation and cache counters for each EJB of a WebLogic server, either by
 * running a command through WLCommandExecute against weblogic.jar or through getMeasuresFromJSP,
 * and turns the cumulative counters into per-interval rates. Each reading is parsed as a prefix, a
 * colon, then name, activation, passivation, unready, hit and access counts separated by commas.
 * Counters from the previous run are kept per EJB as comma-joined strings in lastMeasures.
 * populateLastMeasures loads them into four scalar fields before each EJB's deltas are computed,
 * and saveLastMeasures stores the new values in newLastMeasures, which replaces lastMeasures when
 * the run ends.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <P>Reports the activation, passivation and cache statistics of each EJB in a WebLogic application server.
*/

public class WLEJBCacheTest extends WLBaseTest_F 
{

    /**
     * Previous run's counters keyed by component name, read by populateLastMeasures; replaced
     * wholesale at the end of computeMeasures, so an EJB absent from a run loses its baseline.
     */
    private Hashtable lastMeasures = new Hashtable();
    private Hashtable newLastMeasures = new Hashtable();
    /**
     * -5 marks "no previous value". These four fields are shared scratch state, overwritten for
     * each EJB by populateLastMeasures, so they hold only the EJB currently being processed.
     */
    private double activationCount_last = -5d;
    private double passivationCount_last = -5d;
    private double cacheHitCount_last = -5d;
    private double cacheAccessCount_last = -5d;
    private String s_useWarFile = "Yes";
    private boolean b_useWarFile	= true; //default
	private String weblogicJarLoc = "";
	private String protocol= "t3";
	private boolean useJMX = false;
    /**
     * Constructor.
     */
    public WLEJBCacheTest(String[] args) {
    	super(args);
        setMeasureCount(6);

        isDynamicInfoTest = true;
        needToStoreMeasuresForDD = true;
        // Measure positions 1 to 4 and 6 are added to doNotTakeAverageList; position 5 is the one
        // left out.
        doNotTakeAverageList.add(new Integer(1));
        doNotTakeAverageList.add(new Integer(2));
        doNotTakeAverageList.add(new Integer(3));
        doNotTakeAverageList.add(new Integer(4));
        doNotTakeAverageList.add(new Integer(6));
    }

    /**
     * Measures the activation and passivation count for each EJB in this WebLogic server.
     * @param  params not used
     */
    public void computeMeasures(Hashtable params) {

		user = getValueForParam("user");
		password = getValueForParam("password");
		server = getValueForParam("server");
		ssl = getValueForParam("ssl");
		url = getValueForParam("url");
        
        s_useWarFile = getValueForParam("useWarFile");

        // A null value, "Yes" or "true" selects the JSP path; anything else uses the jar. The
        // location is re-read on every run, so "/weblogic.jar" is appended only once per run, e.g.
        // "C:\bea\lib" becomes "C:/bea/lib/weblogic.jar" and an empty value becomes
        // "/weblogic.jar".
        if ( s_useWarFile==null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true") ) {
        	
        	b_useWarFile = true;
        } else {
        	
        	b_useWarFile = false;
        	weblogicJarLoc = getValueForParam("weblogicJarLocation");
        	if (weblogicJarLoc==null || weblogicJarLoc.trim().length()==0) {
        		
        		weblogicJarLoc = "";
        	}
	        weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
	        weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
        }
        
		String showserver = getValueForParam("showServerName");
			
		if(showserver!=null && showserver.equalsIgnoreCase("false"))
				showServer = false;
			
		String flag= getValueForParam("encryptPass");
		
		if(flag!= null && flag.equalsIgnoreCase("true")) 
			password = EgCrypt.encrypt(password,true);
			
        // Starts an empty store for this run's counters; it becomes lastMeasures only after every
        // reading is processed.
        newLastMeasures = new Hashtable();
        
        // The version is worked out once and kept in weblogicVersion for later runs. For example
        // "10.3" is cut to "10" and parsed as 10; a value that does not parse leaves 0, which
        // falls through to discovery().
        if (weblogicVersion == 0) {
        		String v= getValueForParam("version");
        	if(!v.equalsIgnoreCase("none")){
        
               // if version of WebLogic server is passed in the config file we do not invoke discovery

               int index = v.indexOf(".");
               if (index >= 0) {
                   // Get the integer part of version parameter passed in the config file
                   v= v.substring(0, index);
               }
               try {
                   weblogicVersion = Integer.parseInt(v);
               } catch (Exception e) {
                   weblogicVersion = 0;
               }
        	}
            if (weblogicVersion == 0) {
                discovery();
            }
        
        }
        System.out.println(entity + ":" + reportingName+" weblogicVersion :"+weblogicVersion);
        

        // Versions below 6 clear the history and return without adding any measure.
        if (weblogicVersion < 6) {
            lastMeasures = new Hashtable();
            logToErrorFile("Error", "WLEJBCacheTest","WebLogic version number is "+weblogicVersion+". Can't monitor WebLogic Server version prior to 6");

            return;
        }

        boolean secure = false;
        
        // Only "true" or "yes", trimmed and in any case, switch to the t3s protocol.
        if (ssl!= null && (ssl.trim().equalsIgnoreCase("true" )|| ssl.trim().equalsIgnoreCase("yes"))) {

            secure = true;
        }
        
        if (secure) {
        	
        		protocol ="t3s";
        	
        } else {      	
        	
        		protocol ="t3";
        }
    
      // Version 12 and later ask for the JMX variant of the same data, on both the jar and the JSP
      // path.
      if(weblogicVersion >= 12)
       {  useJMX =true; }
       ArrayList list = null;
        if (b_useWarFile == false) {
        	// With any required argument missing, a null measure is added and the history is
        	// cleared, so the next good run starts over with -5 values.
        	if (targetHost == null || targetHost.trim().length()==0 || portNo == null || portNo.trim().length()==0 || server== null || server.trim().length()==0 || user== null || user.trim().length()==0 || password== null) {

        		logToErrorFile("Error", "WLEJBCacheTest.computeMeasures", "Invalid arguments "+targetHost+" "+portNo+" "+server+" "+user);
                lastMeasures = new Hashtable();
                addNewMeasure(null);
                return;
        	}

	        WLCommandExecute wlce =  new WLCommandExecute();
	        
	        if (useJMX) 
	        list = wlce.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLEJBCacheTestUsingJMX");
	        else 
	        list = wlce.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLEJBCacheTest");
        
        } else { 
	        // Use war file
        	if(useJMX)
        	list = getMeasuresFromJSP("WLEJBCacheTestUsingJMX");
        	else
	        list = getMeasuresFromJSP("WLEJBCacheTest");
        }

        // A null or empty result is handled the same way as invalid arguments.
        if (list == null || list.size() ==0 ) {
            lastMeasures = new Hashtable();
            addNewMeasure(null);
            return;
        }

        // If auto discovered, process all EJBs

        // If not auto discovered, process only EJBs that matches the components

        int n1;

        Vector  components = getComponentsToBeMonitored();

	// When showServer is false, this "server_" prefix is stripped from component names, e.g.
	// server "ms1" turns "ms1_MyEJB" into "MyEJB".
	String sname=server+"_";
	
	int l = sname.length();

        String componentName = "";
        int max = list.size();

        for(int i=0; i<max; i++) {

            String reading = (String) list.get(i);
            if (reading == null) {

                continue;
            }


			// Text up to the first colon is dropped; a line without a colon, or without a comma
			// after the name, is skipped.
			n1 = reading.indexOf(":");

			if (n1 == -1) {

                continue;
            }
            reading = reading.substring(n1+1);

            n1 = reading.indexOf(",");
            if (n1 != -1) {

	            if(!showServer && reading.substring(0,n1).startsWith(sname))
			    componentName = reading.substring(0,n1).substring(l);
                else				
                	componentName = reading.substring(0,n1);
            } else {

                continue;
            }

            
            
			// Outside auto-discovery, a non-empty component list limits processing to the EJBs it
			// names.
			if (isAuto == false && components != null && components.size() > 0 && !components.contains(componentName)) {

                // Since the EJB does not match any components do not process this EJB
                // Go to next EJB
                continue;
            }

			reading = reading.substring(n1+1);

            // Only a NumberFormatException is caught: it is logged and that EJB is skipped, and
            // its old baseline is not carried into newLastMeasures.
            try {


	            // Get activation count	
                n1 = reading.indexOf(",");

                if(n1 == -1)
                    continue;
                
                double tempActivationCount = Double.parseDouble(reading.substring(0,n1));
                
                System.out.println("Activation count for "+componentName+" "+tempActivationCount);
                
                reading = reading.substring(n1+1);
	
	             // Get passivation count
                n1 = reading.indexOf(",");

                if(n1 == -1)
                    continue;
                
                double tempPassivationCount = Double.parseDouble(reading.substring(0,n1));
                reading = reading.substring(n1+1);
	
	            // Get unready count
                n1 = reading.indexOf(",");

                if(n1 == -1)
                    continue;
                double unreadyCount = Double.parseDouble(reading.substring(0,n1));
                reading = reading.substring(n1+1);
            

                // Get cache hit count
                n1 = reading.indexOf(",");

                if(n1 == -1)
                    continue;
                double cacheCount = Double.parseDouble(reading.substring(0,n1));
                reading = reading.substring(n1+1);
            
                // Get cache access count
                double cacheAccessCount = Double.parseDouble(reading);

            	// Must run before the deltas below, or the fields would still hold the previous
            	// EJB's counters.
            	populateLastMeasures(componentName);

	            ArrayList measureList = new ArrayList();

            	double tempActivationCount_internal = -1.0;
            	double tempPassivationCount_internal = -1.0;
            	double tempCacheHitCount_internal = -1.0;
            	double tempCacheMissCount_internal = -1.0;
                // The first sighting of an EJB has no baseline, so the five derived measures are
                // -5 and only the unready count is real.
                if (activationCount_last== -5d) {

                	measureList.add(new Double(-5d));
                    
                    measureList.add(new Double(-5d));
                    
                    measureList.add(new Double(-5d));
					
	                measureList.add(new Double(-5d));
					
					measureList.add(new Double(-5d));
                } else {

		                // A counter that went down, for example after a server restart, gives a
		                // negative delta and is reported as -5 rather than a negative rate. Rates
		                // are deltas divided by timeSinceLastTest.
		                if ((tempActivationCount_internal = tempActivationCount - activationCount_last) < 0) {

		                    measureList.add(new Double(-5d));
		                } else	{

		                    measureList.add(new Double(tempActivationCount_internal/timeSinceLastTest));
		                }
					if ((tempPassivationCount_internal = tempPassivationCount - passivationCount_last) < 0) {

		                measureList.add(new Double(-5d));
		            } else {

		                measureList.add(new Double(tempPassivationCount_internal/timeSinceLastTest));
		            }

					if ((tempCacheHitCount_internal = cacheCount - cacheHitCount_last) < 0) {

		                measureList.add(new Double(-5d));
		            } else {

		                measureList.add(new Double(tempCacheHitCount_internal/timeSinceLastTest));
		            }

					if ((tempCacheMissCount_internal = (cacheAccessCount-cacheAccessCount_last)-(tempCacheHitCount_internal)) < 0) {

		                measureList.add(new Double(-5d));
		            } else {

		                measureList.add(new Double(tempCacheMissCount_internal/timeSinceLastTest));
		            }

					// An interval with no new accesses reports a 100 percent hit ratio rather than
					// dividing by zero.
					if((cacheAccessCount-cacheAccessCount_last)==0)
	                    measureList.add(new Double(100));
					else	
		                measureList.add(new Double((tempCacheHitCount_internal/(cacheAccessCount-cacheAccessCount_last))*100));
                }
	
				// The unready count is reported as read, not as a delta, so it is always the sixth
				// value.
				measureList.add(new Double(unreadyCount));
	
				// This run's raw counters become the baseline that saveLastMeasures stores for the
				// next run.
				activationCount_last = tempActivationCount;

				passivationCount_last = tempPassivationCount;

				cacheHitCount_last = cacheCount;

				cacheAccessCount_last = cacheAccessCount;

                addNewMeasure(componentName, measureList);

                saveLastMeasures(componentName);

            } catch (NumberFormatException nfe) {

                logToErrorFile("Error", "WLEJBCacheTest.computeMeasures: ",componentName+" : "+nfe.toString());
                nfe.printStackTrace();
            }
        }

        // The swap drops baselines for EJBs that were not reported in this run.
        lastMeasures = newLastMeasures;
        return;
    }

    /**
     * Loads the stored "activation,passivation,hit,access" string for an EJB into the scalar
     * fields. An unknown EJB gets -5 in all four, which marks its first sighting.
     */
    private void populateLastMeasures(String ejb) {

        if (lastMeasures.isEmpty() || !lastMeasures.containsKey(ejb)) {

            activationCount_last = -5d;
            passivationCount_last = -5d;
            cacheAccessCount_last = -5d; 
            cacheHitCount_last = -5d;
            return;
        }

        String lastMeasureString = (String) lastMeasures.get(ejb);

        int n = lastMeasureString.indexOf(",");

        activationCount_last = Double.parseDouble(lastMeasureString.substring(0, n));
        lastMeasureString = lastMeasureString.substring(n+1);

        n = lastMeasureString.indexOf(",");

        passivationCount_last = Double.parseDouble(lastMeasureString.substring(0, n));
        lastMeasureString = lastMeasureString.substring(n+1);

        n = lastMeasureString.indexOf(",");
        cacheHitCount_last = Double.parseDouble(lastMeasureString.substring(0, n));
        cacheAccessCount_last = Double.parseDouble(lastMeasureString.substring(n+1));

    }

    /**
     * Writes the fields in the same order that populateLastMeasures reads them back.
     */
    private void saveLastMeasures(String ejb) {

        String value = activationCount_last+","+passivationCount_last+","+cacheHitCount_last+","+cacheAccessCount_last;
        newLastMeasures.put(ejb, value);
    }

}
