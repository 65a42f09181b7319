/*
 * Collects bean-cache statistics for EJBs on one application server instance by running the
 * server's admin command-line tool and parsing its text output. computeMeasures runs once per test
 * cycle. On the first call, when re-discovery is flagged, or when auto discovery is on, it reads
 * the connection parameters, builds the admin options and discovers EJBs with getEjbNames or
 * getEjbNames5, which fill ejbDetails and ejbNamesToBeMonitored; on other calls the names come
 * from getGroups(). For each EJB it runs a get for bean-cache.*, turns cumulative counters into
 * per-call differences and reports a ten-value list through addNewMeasure. The six *_last fields
 * are shared by all EJBs, so populateLastMeasures must load an EJB's saved readings before parsing
 * and saveLastMeasures must store them afterwards, through lastMeasures.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Relies on the base class for server, options, targetHost, asadminPath, os_specific_option,
 * rootDirName and the version flags, which the code here reads and assigns.
 */
public class Sun1EjbCacheTest extends SunOneAppServerBaseTest_F {
	/**
	 * Previous cumulative reading of each cache counter for the EJB being processed right now; -1
	 * means there is no earlier reading, which makes the next reported difference -1.
	 */
	double cache_misses_last = -1.0;
	double cache_hits_last = -1.0;
	double num_passivs_last = -1.0;
	double num_passiv_errors_last = -1.0;
	double num_exp_sess_removed_last = -1.0;
	double num_passiv_success_last = -1.0;

	private String userName = null;
	private String password = null;
	private String adminPort = null;
	private boolean paramSet = false;
	/**
	 * Starts true so the first computeMeasures call runs discovery; the older-format branch clears
	 * it only after the server name verifies.
	 */
	private boolean isThisFirstTime = true;
	/**
	 * Set when an EJB has no ejbDetails entry or a reading does not yield ten values; nothing in
	 * this class sets it back to false, so from then on every call rediscovers the EJBs.
	 */
	private boolean needToPopulateAgain = false; 
	
	/**
	 * Filled from getGroups() on calls that skip discovery; each value is an ArrayList of EJB
	 * names.
	 */
	private Hashtable ejbGroups;

	/**
	 * Maps a bare EJB name to "app:module:beanType", written during discovery and read to build
	 * each get path; two EJBs with the same name in different modules share one key, so the one
	 * found later wins.
	 */
	private Hashtable ejbDetails = new Hashtable();
	
	/**
	 * Maps an EJB name to its six last counter readings joined by commas, in the order
	 * saveLastMeasures writes them.
	 */
	private Hashtable lastMeasures = new Hashtable(); 
	
	/**
	 * Names measured on each call, rebuilt by discovery or from the groups; the same name can
	 * appear more than once.
	 */
	private Vector ejbNamesToBeMonitored = new Vector();

  	public static void main(String[] args) {
      	new Sun1EjbCacheTest(args).executeTest();
  	}

  	public Sun1EjbCacheTest(String[] args) {
      	super(args);
      	// Ten values per EJB, matching the size check applied to each list before addNewMeasure.
      	setMeasureCount(10); 
		// With fewer than ten arguments only the usage line is printed and isAuto keeps its
		// default.
		if (args.length < 10) {
          	System.err.println(
              "Usage: Sun1EjbCacheTest -appserverdir <appserver root dir> -user <userName> -password <password> -host <host> -port <portNo> -server <instanceName>");
          	return;
      	}
		// When autoDiscovery is true, every computeMeasures call runs discovery again instead of
		// reading names from the groups.
		String val = getValueForParam("autoDiscovery");
		if (val != null && val.equalsIgnoreCase("true"))
				isAuto = true;
  	}

  	/**
  	 * Chooses the name source, then for each name runs the admin get, parses the bean-cache lines
  	 * and reports one list. Any exception thrown while measuring is printed and ends the loop, so
  	 * EJBs after the failing one get no values on that call.
  	 */
  	public void computeMeasures(Hashtable params) {

                // The version check runs only on the first call; its result picks the output
                // format for every later call.
                if (isFirstTimeCheckVersion) {
                     isSunJavaEnterpriseSystem5 = checkVersion(params);
                     isFirstTimeCheckVersion = false;
                }
                if(isSunJavaEnterpriseSystem5) {
                    	// Without auto discovery or a pending re-discovery, a later call takes its
                    	// names from the groups; these still need ejbDetails entries from an
                    	// earlier discovery.
                    	if(!isThisFirstTime && !needToPopulateAgain && !isAuto)
                    	{
                        	ejbNamesToBeMonitored.clear();
                        	ejbGroups = getGroups();
                        	Enumeration enumer = ejbGroups.elements();
                        	while(enumer.hasMoreElements())
                        	{
                            		ArrayList list = (ArrayList)enumer.nextElement();
                            		for(int i =0; i < list.size(); i ++)
                            		{
                                		String name = (String)list.get(i);
                                		ejbNamesToBeMonitored.add(name);
                            		}
                        	}
                    	}
                    	else
                    	{
                        	// Connection details are read from params on each discovery call, so a
                        	// changed user, password or port takes effect here.
                        	userName = (String)params.get("user");
                        	password = (String)params.get("password");
                        	adminPort = (String)params.get("adminport");
                        	server = (String)params.get("server");
                        	rootDirName = (String)params.get("appserverdir");
				// These options are added to every admin command built below and in discovery.
				options = new String[] {"--user", userName,
                                "--password", password, "--host",
                                targetHost, "--port", adminPort};

                        	// Cleared before discovery, so even if discovery finds nothing the
                        	// next call takes the groups path unless re-discovery was flagged.
                        	isThisFirstTime = false;

                        	// getApplicationNames5 feeds getEjbModules5, whose module strings
                        	// getEjbNames5 expands into EJB names, filling ejbDetails and
                        	// ejbNamesToBeMonitored.
                        	getEjbNames5(getEjbModules5(getApplicationNames5()));
                        	verifyServerName(server);
                    	}
               
                    	try {
                        	if (ejbNamesToBeMonitored.size() != 0) {
                            		Enumeration enumer = ejbNamesToBeMonitored.elements();
		                            // The outer label lets the line scan and the completeness
		                            // check skip straight to the next EJB.
		                            outer: while (enumer.hasMoreElements()) {
                                   		ArrayList list = new ArrayList();
                                   		String ejbName = (String)enumer.nextElement();
                                    
                                   		// A name with no details, such as one from the groups that
                                   		// the last discovery did not find, is skipped and
                                   		// discovery is requested for the next call.
                                   		String str = (String)(ejbDetails.get(ejbName));
                                   		if(str == null) {
                                       			needToPopulateAgain = true;
                                      		 	continue;
                                   		}
                                   		StringTokenizer tempTokens =
                                        		new StringTokenizer(str, ":");
                                   		// Details are "app:module:beanType"; this format reads the
                                   		// app and module and passes over the bean type.
                                   		String appName = tempTokens.nextToken();
                                   		String moduleName = tempTokens.nextToken();
                                   		tempTokens.nextToken();

                                   		// Loads this EJB's saved readings into the shared *_last
                                   		// fields, or -1 if there are none, before any difference
                                   		// is taken.
                                   		populateLastMeasures(ejbName);
                                    
                                   		// Command order is the OS prefix, the admin tool, get, the
                                   		// options, -m, then a pattern
                                   		// server.applications.app.module.ejb.bean-cache.* asking
                                   		// for every cache statistic of the bean.
                                   		ArrayList buffer = new ArrayList(Arrays.asList(os_specific_option));
                                   		buffer.add(asadminPath);
                                   		buffer.add("get");
                                   		buffer.addAll(Arrays.asList(options));
                                   		buffer.add("-m");
                                   		buffer.add(server + ".applications." + appName + "."
                                   				+ moduleName + "." + ejbName + ".bean-cache.*");
                                   		EgUtilities egutil =
                                        	EgUtilities.createInstance();
                                   		ArrayList out =
                                        	egutil.getExecOutputLines((String[]) buffer.toArray(new String[0]));
                                   		// The result needs at least two elements and its first
                                   		// element holds the output lines parsed below; a short or
                                   		// empty result skips the EJB without touching its saved
                                   		// readings.
                                   		if (out == null || out.size() < 2)
                                      		  	continue;
                                   		ArrayList lines = (ArrayList)out.get(0);
                                   		if (lines == null || lines.size() == 0)
                                       			continue;
                                   		// One slot per counter in the order cachemisses,
                                   		// numpassivations, cachehits, numpassivationerrors,
                                   		// numbeansincache-current, numexpiredsessionsremoved,
                                   		// numbeansincache-upperbound, numpassivationsuccess; a
                                   		// line is placed by substring match, and a later matching
                                   		// line overwrites an earlier one.
                                   		String tokens[] = new String[8];
                                   		int size = lines.size();
                                   		for (int i = 0; i < size; i++) {
                                       			String token = (String)lines.get(i);
                                     
                                       			// A "No matches resulted" line means the pattern
                                       			// found nothing, so the EJB is skipped at once.
                                       			if (token.indexOf("No matches resulted") >
                                           			-1) {
                                           			continue outer;
					                               	}
					                               	else {
        					                               	if (token.indexOf("cachemisses-current") >
                                                   			        -1) {
                                                   			     	tokens[0] =
                                                    		     	token;
                                                  			}                                     
            		                                	else if (token.indexOf("numpassivations-count") >
                                                   			    	 -1) {
            		                                       		    	tokens[1] = token;
                		                               	}
        	                                       		else if (token.indexOf("cachehits-current") >
                	                                  		 -1) {
                        	                               	   	 tokens[2] = token;
                                	               		}
	                                               		else if (token.indexOf("numpassivationerrors-count") >
        	                                           		 -1) {
                	                                       		 tokens[3] = token;
                        		                       	}
	                       	                               	else if (token.indexOf("numbeansincache-current") >
                	                               	    		 -1) {
                        	                               		 tokens[4] =
                                	                           	 token;
                                        	               	}
	                                               		else if (token.indexOf("numexpiredsessionsremoved-count") >
        	                                           	         -1) {
                	                                       	 	tokens[5] = token;
			                                       	}
        		                                       	else if (token.indexOf("numbeansincache-upperbound") >
                	                                   	         -1) {
                        	                               	 	tokens[6] = token;
				                               	}
	                                               		else if (token.indexOf("numpassivationsuccess-count") >
        	                                               	 	 -1) {
                	                                       	 	tokens[7] = token;
                        		                	}
					                    	}
                                   		}

                                    		// The list opens with -4, and a second -4 follows the
                                    		// cache-miss value, giving ten entries in all.
                                    		list.add(new Double(-4));

                                    		// All eight counters must be present; a missing one
                                    		// skips the EJB and leaves its saved readings
                                    		// unchanged.
                                    		for (int t = 0; t < tokens.length; t++)
                                    			if (tokens[t] == null)
                                    				continue outer;
                                    		// Each line looks like name = value; the text after
                                    		// the first '=' is parsed, and Double.parseDouble
                                    		// ignores surrounding spaces. A non-numeric value
                                    		// throws and ends measuring for this call.
                                    		String counter_str = tokens[0];
                                    		StringTokenizer tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		double count = Double.parseDouble(tokenizer.nextToken());
                        
                                    		// Cumulative counters are reported as the change since
                                    		// the last reading: a previous 120 and a current 135
                                    		// give 15, and with no previous reading (-1) the value
                                    		// is -1. The current count then becomes the previous
                                    		// reading.
                                    		if(cache_misses_last == -1)
                                        		list.add(new Double(-1));
                                    		else
                                        		list.add(new Double(count - cache_misses_last));
                                    		cache_misses_last = count;
                        
                                    		list.add(new Double(-4));

                                    		counter_str = tokens[1];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());
                                    		if(num_passivs_last == -1)
                                        		list.add(new Double(-1));
                                    		else
                                        		list.add(new Double(count - num_passivs_last));
                                    		num_passivs_last = count;
                                    
                                    		counter_str = tokens[2];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());

                                    		if(cache_hits_last == -1)
                                    			list.add(new Double(-1));
                                    		else
                                        		list.add(new Double(count - cache_hits_last));
                                    		cache_hits_last = count;

                                    		counter_str = tokens[3];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());

                                    		if(num_passiv_errors_last == -1)
                                        		list.add(new Double(-1));
                                    		else
                                        		list.add(new Double(count - num_passiv_errors_last));
                                    		num_passiv_errors_last = count;

                                    		counter_str = tokens[4];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());

                                    		// Beans in cache is a current level, so it is reported
                                    		// as read rather than as a difference.
                                    		list.add(new Double(count));

                                    		counter_str = tokens[5];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());

                                    		if(num_exp_sess_removed_last == -1)
                                        		list.add(new Double(-1));
                                    		else
                                        		list.add(new Double(count - num_exp_sess_removed_last));
                                    		num_exp_sess_removed_last = count;

                                    		counter_str = tokens[6];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());
                                    		// The cache upper bound is also reported as read.
                                    		list.add(new Double(count));

                                    		counter_str = tokens[7];
                                    		tokenizer = new StringTokenizer(counter_str,"=");
                                    		tokenizer.nextToken();
                                    		count = Double.parseDouble(tokenizer.nextToken());

                                    		if(num_passiv_success_last == -1)
                                        		list.add(new Double(-1));
                                    		else
                                        		list.add(new Double(count - num_passiv_success_last));
                                   	 	num_passiv_success_last = count;

                                    		// Order of the ten entries: -4, misses, -4,
                                    		// passivations, hits, passivation errors, beans in
                                    		// cache, expired sessions removed, upper bound,
                                    		// passivation successes.
                                    		if(list.size() != 10) {
                                        		needToPopulateAgain = true;
                                        		return;
                                    		}
                                    		// Readings are saved only after the list is reported,
                                    		// so lastMeasures holds the readings behind the last
                                    		// reported list for each EJB.
                                    		addNewMeasure(ejbName, list);
                                    		saveLastMeasures(ejbName);
                        	    }
			   	}
                    	else {
                        	System.out.println("There are no EJBs to monitor for " + server);
                    	}
		} 
		catch (Exception e) {
                    e.printStackTrace();
            	}			
	}
                else {
                        // Same choice of name source as in the newer-format branch.
                        if(!isThisFirstTime && !needToPopulateAgain && !isAuto)
                        {
                                ejbNamesToBeMonitored.clear();
                                ejbGroups = getGroups();
                                Enumeration enumer = ejbGroups.elements();
                                while(enumer.hasMoreElements())
                                {
                                        ArrayList list = (ArrayList)enumer.nextElement();
                                        for(int i =0; i < list.size(); i ++)
                                        {
                                                String name = (String)list.get(i);
                                                ejbNamesToBeMonitored.add(name);
                                        }
                                }
                        }
                        else
                        {
                                userName = (String)params.get("user");
                                password = (String)params.get("password");
                                adminPort = (String)params.get("adminport");
                                server = (String)params.get("server");
                                rootDirName = (String)params.get("appserverdir");
                                options = new String[] {"--user", userName, "--password",
                                        password, "--host", targetHost, "--port",
                                        adminPort};

                                // An unverified server name stops the call before discovery and
                                // leaves isThisFirstTime true, so the next call tries again.
                                if(!verifyServerName(server)) return;
                                // getApplicationNames feeds getEjbModules, whose "app:module"
                                // strings getEjbNames expands, keeping only stateful session and
                                // entity beans.
                                getEjbNames((getEjbModules(getApplicationNames())));
                                isThisFirstTime = false;
                        }
                        try {
                                if (ejbNamesToBeMonitored.size() != 0) {
                                        Enumeration enumer = ejbNamesToBeMonitored.elements();
                                        while (enumer.hasMoreElements()) {
                                                ArrayList list = new ArrayList();
                                                String ejbName = (String)enumer.nextElement();

					        String str = (String)(ejbDetails.get(ejbName));
                                                if(str == null) {
                                                        needToPopulateAgain = true;
                                                        continue;
                                                }
                                                StringTokenizer tempTokens = new StringTokenizer(str, ":");
                                                String appName = tempTokens.nextToken();
                                                String moduleName = tempTokens.nextToken();
                                                // In this format the bean type is used both in the
                                                // get path and to pad entity-bean lists.
                                                String beanType = tempTokens.nextToken();

                                                populateLastMeasures(ejbName);
                                                // Path format is
                                                // server.application.app.ejb-module.module.beanType.ejb.bean-cache.*,
                                                // and here the options follow the path instead of
                                                // coming before -m.
                                                ArrayList buffer = new ArrayList(Arrays.asList(os_specific_option));
                                                buffer.add(asadminPath);
                                                buffer.add("get");
                                                buffer.add("-m");
                                                buffer.add(server + ".application." + appName + ".ejb-module."
                                                		+ moduleName + "." + beanType + "." + ejbName + ".bean-cache.*");
						buffer.addAll(Arrays.asList(options));

                                                EgUtilities egutil = EgUtilities.createInstance();
                                                ArrayList out = egutil.getExecOutputLines((String[]) buffer.toArray(new String[0]));
                                                if (out == null || out.size() < 2)
                                                        continue;
                                                ArrayList lines = (ArrayList)out.get(0);
                                                if (lines == null || lines.size() == 0)
                                                        continue;
                                                String tokens[] = new String[8];
                                                int size = lines.size();
						for (int i = 0; i < size; i++) {
							String token = (String)lines.get(i);
			                                // Each line is split at '='; the trimmed name before
			                                // it must match a statistic exactly, and values are
			                                // appended in the order the lines arrive, so the list
			                                // order follows the tool's output order. A blank line
			                                // throws NoSuchElementException, which the catch below
			                                // prints.
			                                StringTokenizer tokenizr = new StringTokenizer(token,"=");
                	                                String name = tokenizr.nextToken();
                        	                        if(name.trim().equals("cache-misses")) {
								double count = Double.parseDouble(tokenizr.nextToken());
	                                                        // Same difference rule as the newer format: -1 the
	                                                        // first time, otherwise current minus previous.
	                                                        if(cache_misses_last == -1)
        	                                                	list.add(new Double(-1));
                	                                        else
                        	                                	list.add(new Double(count - cache_misses_last));
                                	                        cache_misses_last = count;
							}
							else if(name.trim().equals("cache-hits")){
								double count = Double.parseDouble(tokenizr.nextToken());
	                                                        if(cache_hits_last == -1)
        	                                                	list.add(new Double(-1));
                	                                        else
                        	                                	list.add(new Double(count - cache_hits_last));
                                	                        cache_hits_last = count;
								// Entity beans get a 0 here and after idle timeout, total beans
								// and max beans; these four zeros count toward the ten entries.
								if(beanType.equals("entity-bean"))
									list.add(new Double(0));
							}
							else if(name.trim().equals("num-passivations")) {
								double count = Double.parseDouble(tokenizr.nextToken());

	                                                        if(num_passivs_last == -1)
        	                                                	list.add(new Double(-1));
                	                                        else
                        	                                	list.add(new Double(count - num_passivs_last));
                                	                        num_passivs_last = count;
							}
							else if(name.trim().equals("num-passivation-errors")) {
								double count = Double.parseDouble(tokenizr.nextToken());
	                                                        if(num_passiv_errors_last == -1)
        	                                                	list.add(new Double(-1));
                	                                        else
                        	                                	list.add(new Double(count - num_passiv_errors_last));
                                	                        num_passiv_errors_last = count;

							}
	                                                else if(name.trim().equals("num-expired-sessions-removed")) {
	                                                        double count = Double.parseDouble(tokenizr.nextToken());
	        	                                        if(num_exp_sess_removed_last == -1)
								list.add(new Double(-1));
							else
								list.add(new Double(count - num_exp_sess_removed_last));
	                	                                num_exp_sess_removed_last = count;
							}
	                                                else if(name.trim().equals("num-passivation-success")) {
	                                                        double count = Double.parseDouble(tokenizr.nextToken());
	        	                                        if(num_passiv_success_last == -1)
								list.add(new Double(-1));
							else
								list.add(new Double(count - num_passiv_success_last));
	                	                                num_passiv_success_last = count;
							}
							else if(name.trim().endsWith("resize-quantity"))
							{
								double count = Double.parseDouble(tokenizr.nextToken());
								list.add(new Double(count));
							}
							else if(name.trim().equals("idle-timeout-in-seconds"))
							{
								double count = Double.parseDouble(tokenizr.nextToken());
								list.add(new Double(count));
								if(beanType.equals("entity-bean"))
									list.add(new Double(0));
							}
							else if(name.trim().equals("total-beans-in-cache"))
							{
								double count = Double.parseDouble(tokenizr.nextToken());
								list.add(new Double(count));
								if(beanType.equals("entity-bean"))
									list.add(new Double(0));
							}
							else if(name.trim().equals("max-beans-in-cache"))
							{
								double count = Double.parseDouble(tokenizr.nextToken());
								list.add(new Double(count));
								if(beanType.equals("entity-bean"))
									list.add(new Double(0));
							}
                        	                }
	                                        // Any count other than ten, for example an output of
	                                        // "No matches resulted" where no line matches and the
	                                        // list stays empty, requests re-discovery and returns.
	                                        // Later EJBs are then skipped on this call, and this
	                                        // EJB's new readings, already in the *_last fields,
	                                        // are not saved.
	                                        if(list.size() != 10) {
	                                                needToPopulateAgain = true;
                	                                return;
                        	                }
                                                addNewMeasure(ejbName, list);
                                                saveLastMeasures(ejbName);
                                        }
                                } else {
                                        System.out.println("There are no EJBs to monitor for " + server);
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }

  	}

  	/**
  	 * Lists the beans in each "app:module" module with the admin list command and keeps stateful
  	 * session and entity beans. It clears and refills ejbNamesToBeMonitored, adds to ejbDetails
  	 * and returns "app:module:beanType:ejb" entries. On any exception it prints the trace and
  	 * returns null, keeping whatever names were added before the failure.
  	 */
  	private Vector getEjbNames(Vector modules) {
     		Vector result = null;
      		result = new Vector();
      		ejbNamesToBeMonitored.clear();

      		try {
          		Enumeration enumer = modules.elements();
          		String module = null;
          		while (enumer.hasMoreElements()) {
             			module = (String)enumer.nextElement();
             			StringTokenizer tempTokens = new StringTokenizer(module, ":");

             			String appName = tempTokens.nextToken();
             			String moduleName = tempTokens.nextToken();

             			ArrayList buffer = new ArrayList(Arrays.asList(os_specific_option));
             			buffer.add(asadminPath);
             			buffer.add("list");
             			buffer.add("-m");
             			// Lists the children of server.application.app.ejb-module.module.
             			buffer.add(server + ".application." + appName + ".ejb-module." + moduleName);
	             		buffer.addAll(Arrays.asList(options));

	             		EgUtilities egutil = EgUtilities.createInstance();
             			ArrayList out = egutil.getExecOutputLines((String[]) buffer.toArray(new String[0]));
	             		// Modules whose command gives a short or empty result are skipped.
	             		if (out == null || out.size() < 2) continue;
	             		out = (ArrayList)out.get(0);
	             		if (out == null || out.size() == 0) continue;

	             		String tokens[] = new String[8]; 
	             		int size = out.size();
	             		for (int i = 0; i < size; i++) {
				    String token = (String)out.get(i);
				    StringTokenizer tokenizr = new StringTokenizer(token,".");
				    // Each line must start with beanType.ejbName: a line entity-bean.Order gives
				    // type entity-bean and name Order. A line with fewer than two dot-separated
				    // parts throws and ends discovery.
				    String beanType = tokenizr.nextToken();
				    String ejbName = tokenizr.nextToken();
					// Other bean types are left out, so they are never measured.
					if(beanType.equals("stateful-session-bean") || beanType.equals("entity-bean")) {
						result.add(appName + ":" + moduleName + ":" + beanType + ":" + ejbName);
						// ejbDetails keeps the entry without the EJB name, keyed by that name.
						ejbDetails.put(ejbName, new StringBuffer(appName).append(":").append(moduleName).
							append(":").append(beanType).toString());
						ejbNamesToBeMonitored.add(ejbName);
					}
				}
		}
         	return result;
     		 } catch (Exception ioe) {
         		ioe.printStackTrace();
         		return null;
     		}
  	}

  	/**
  	 * Discovery for the newer format: module strings are split at dots into app and module, and
  	 * the list command lists server.applications.app.module. Every bean found is recorded as
  	 * entity-bean. Side effects and the null result on exception are the same as in getEjbNames.
  	 */
  	private Vector getEjbNames5(Vector modules) {
        	Vector result = null;
        	result = new Vector();
        	ejbNamesToBeMonitored.clear();
        	try {
                	Enumeration enumer = modules.elements();
                	String module = null;
                	while (enumer.hasMoreElements()) {
                        	module = (String)enumer.nextElement();
                        	// Only the first two dot-separated parts are read, as app and module.
                        	StringTokenizer tempTokens = new StringTokenizer(module, ".");

                        	String appName = tempTokens.nextToken();
                        	String moduleName = tempTokens.nextToken();
                        	ArrayList buffer = new ArrayList(Arrays.asList(os_specific_option));
                        	buffer.add(asadminPath);
                        	buffer.add("list");
	                        buffer.addAll(Arrays.asList(options));
        	                buffer.add("-m");
                	        buffer.add(server + ".applications." + appName + "." + moduleName);


                        	EgUtilities egutil = EgUtilities.createInstance();
	                        ArrayList out = egutil.getExecOutputLines((String[]) buffer.toArray(new String[0]));
        	                if (out == null || out.size() < 2) continue;
                	        out = (ArrayList)out.get(0);
                        	if (out == null || out.size() == 0) continue;

	                        String tokens[] = new String[8];
        	                int size = out.size();
                	        for (int i = 0; i < size; i++) {
                        	        String token = (String)out.get(i);
					   // Lines containing WARNING: are not treated as bean entries and are
					   // skipped.
					   if( token.indexOf("WARNING:") > -1)
					   continue;

                                	StringTokenizer tokenizr = new StringTokenizer(token,".");
	                                String beanType = "";
                	                // The first four dot-separated parts are skipped and the fifth
                	                // is the EJB name, so a.b.c.d.Name gives Name; a line with
                	                // fewer than five parts throws and ends discovery.
                	                tokenizr.nextToken();
                        	        tokenizr.nextToken();
                                	tokenizr.nextToken();
	                                tokenizr.nextToken();
        	                        // The type is set to entity-bean for every bean; the newer
        	                        // measuring path passes over it.
        	                        beanType = new String("entity-bean");
                	                String ejbName = tokenizr.nextToken();

                        	        result.add(appName + ":" + moduleName + ":" + beanType + ":" + ejbName);
                                	ejbDetails.put(ejbName, new StringBuffer(appName).append(":").append(moduleName).
                                        	append(":").append(beanType).toString());
	                                ejbNamesToBeMonitored.add(ejbName);
       		                }
               		 }
	                 return result;
        	} catch (Exception ioe) {
                	ioe.printStackTrace();
                	return null;
        	}
  	}



  	/**
  	 * Loads the saved readings for targetName into the shared fields when a record with exactly
  	 * six comma-separated values exists: 120.0,300.0,4.0,0.0,2.0,4.0 sets misses 120, hits 300,
  	 * passivations 4, errors 0, expired sessions 2 and successes 4.
  	 */
  	private void populateLastMeasures(String targetName)
  	{
    
      	if(!lastMeasures.isEmpty() && lastMeasures.containsKey(targetName))
      	{
          	String lastMeasure = (String)lastMeasures.get(targetName);
          	StringTokenizer tokens = new StringTokenizer(lastMeasure, ",");
          	if(tokens.countTokens() == 6)
          	{
              		cache_misses_last = Double.parseDouble(tokens.nextToken());
              		cache_hits_last = Double.parseDouble(tokens.nextToken());
              		num_passivs_last = Double.parseDouble(tokens.nextToken());
              		num_passiv_errors_last = Double.parseDouble(tokens.nextToken());
              		num_exp_sess_removed_last = Double.parseDouble(tokens.nextToken());
              		num_passiv_success_last = Double.parseDouble(tokens.nextToken());
            		return;
  	    	}
      	}
      	// Reached for a new EJB or a malformed record; without this reset the previous EJB's
      	// readings would be subtracted from this one's.
      	cache_misses_last = -1;
      	cache_hits_last = -1;
      	num_passivs_last = -1;
      	num_passiv_errors_last = -1;
      	num_exp_sess_removed_last = -1;
      	num_passiv_success_last = - 1;
  	}

  	/**
  	 * Stores the shared fields for targetName in the same order populateLastMeasures reads them;
  	 * changing one order without the other would mix up the counters.
  	 */
  	private void saveLastMeasures(String targetName)
  	{
        // StringBuffer.append(double) writes values such as -1.0 or 135.0, which
        // Double.parseDouble reads back.
        String counters =
                     new StringBuffer().append(cache_misses_last).append(
                      ",").
                      append(cache_hits_last).append(",").append(
                      num_passivs_last).append(",").append(
                      num_passiv_errors_last).append(",").append(num_exp_sess_removed_last).append(",").append(num_passiv_success_last).toString();
     	// Replaces any earlier record for the same EJB.
     	lastMeasures.put(targetName, counters);
  	}
}
