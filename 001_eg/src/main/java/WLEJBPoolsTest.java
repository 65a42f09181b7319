import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/*
* ex: set tabstop=4 shiftwidth=4 expandtab:
*/
public class WLEJBPoolsTest extends WLBaseTest_F {
    /**
     * Per-component counter values from the previous poll; -5 means no earlier value was recorded,
     * and every delta below is skipped while it holds -5.
     */
    private double timedoutTotalCount_last = -5;
    private double accessTotalCount_last = -5;
    private double missTotalCount_last = -5;
    private double destroyedTotalCount_last = -5;
    private String protocol = "t3";
    /**
     * Maps component name to "timedout,access,miss,destroyed" as saved by saveLastMeasures;
     * populateLastMeasures parses it back in that order.
     */
    private Hashtable lastMeasures = new Hashtable();//to store the measures for dynamic discovery.
    /**
     * Rebuilt on every poll so components that drop out of the data are forgotten once it replaces
     * lastMeasures.
     */
    private Hashtable newLastMeasures = new Hashtable();
    private String s_useWarFile = "Yes";
    private boolean b_useWarFile = true;
    private String weblogicJarLoc = "";
    private boolean useJMX = false; // whether the JMX variants of the programs / JSPs are used
    //set the number of measures this test will return.
    public WLEJBPoolsTest(String[] parameters) {
        super(parameters);
        // Seven measures per component, in the order they are added in computeMeasures.
        setMeasureCount(7);
        isDynamicInfoTest = true;
        needToStoreMeasuresForDD = true;
        // All seven measures are excluded from averaging, since four of them are per-poll deltas
        // and -5 marks a value that is not available.
        doNotTakeAverageList.add(new Integer(1));
        doNotTakeAverageList.add(new Integer(2));
        doNotTakeAverageList.add(new Integer(3));
        doNotTakeAverageList.add(new Integer(4));
        doNotTakeAverageList.add(new Integer(5));
        doNotTakeAverageList.add(new Integer(6));
        doNotTakeAverageList.add(new Integer(7));
    }

    /*
    * Collects the EJB pool measures for each monitored component.
    */
    public void computeMeasures(Hashtable hashtable) {
        //Retrieve applet parameters
        user = getValueForParam("user");
        password = getValueForParam("password");
        server = getValueForParam("server");
        ssl = getValueForParam("ssl");
        url = getValueForParam("url");
        s_useWarFile = getValueForParam("useWarFile");
        // A missing useWarFile parameter defaults to the WAR/JSP path; only a value other than
        // yes/true switches to running a program against weblogic.jar.
        if (s_useWarFile == null || s_useWarFile.equalsIgnoreCase("Yes") || s_useWarFile.equalsIgnoreCase("true")) {
            b_useWarFile = true;
        } else {
            b_useWarFile = false;
            weblogicJarLoc = getValueForParam("weblogicJarLocation");
            if (weblogicJarLoc == null || weblogicJarLoc.trim().length() == 0) {
                weblogicJarLoc = "";
            }
            // Backslashes become forward slashes so the jar path is built the same way on every
            // platform; an empty location gives "/weblogic.jar".
            weblogicJarLoc = WLCommandExecute.findAndReplaceString(weblogicJarLoc, "\\", "/");
            weblogicJarLoc = weblogicJarLoc + "/weblogic.jar";
        }

        String showServerName = getValueForParam("showServerName");
        if (showServerName != null && showServerName.equalsIgnoreCase("false")) {
            showServer = false;
        }
        // pass the password through EgCrypt when encryptPass is set
        String encryptPassFlag = getValueForParam("encryptPass");
        if (encryptPassFlag != null && encryptPassFlag.equalsIgnoreCase("true")) {
            password = EgCrypt.encrypt(password, true);
        }
        //initialize newLastMeasures
        newLastMeasures = new Hashtable();

        // The version is parsed only while it is still unknown, so the first value found is kept
        // for later polls.
        if (weblogicVersion == 0) {
            String version = getValueForParam("version");
            // version is dereferenced without a null check, so the parameter must be present;
            // "none" leaves the version to discovery().
            if (!version.equalsIgnoreCase("none")) {
                // find the first occurance of .
                int dotPos = version.indexOf(".");
                if (dotPos >= 0) {
                    // Only the major number is kept, e.g. "10.3.6" gives 10 and "12" stays 12.
                    version = version.substring(0, dotPos);
                }
                try {
                    weblogicVersion = Integer.parseInt(version);
                }
                catch (Exception e) {
                    weblogicVersion = 0;
                }
            }
            if (weblogicVersion == 0) {
                discovery();
            }
        }
        // Check for weblogic Version.
        System.out.println(entity + ":" + reportingName + " weblogicVersion :" + weblogicVersion);
        // Below 6, including a version still 0 after discovery, nothing is collected and the saved
        // counters are cleared, so deltas restart after recovery.
        if (weblogicVersion < 6) {
            lastMeasures = new Hashtable();
            logToErrorFile("Error", "WLEJBPoolsTest", "WebLogic version number is " + weblogicVersion + ". Can't monitor WebLogic Server version prior to 6");
            return;
        }
        //Choose the protocol from the ssl parameter.
        boolean sslFlag = false;
        if (ssl != null && (ssl.trim().equalsIgnoreCase("true") || ssl.trim().equalsIgnoreCase("yes")) ) {
            sslFlag = true;
        }
        if (sslFlag) {
            protocol = "t3s";
        } else {
            protocol = "t3";
        }
        ArrayList dataList;
        // From 12 on, the JMX variants of the program and the JSP are used.
        if (weblogicVersion >= 12) {
            useJMX = true;
        }
        // Before 8 the source reports four values per component; from 8 on it reports seven, and
        // each branch parses its own format.
        if (weblogicVersion < 8) {
            // check for arguments
            if (b_useWarFile == false) {
                // Running the program directly needs host, port, server and user; an empty
                // password is accepted, a null one is not.
                if (targetHost == null || targetHost.trim().length() == 0 ||
                    portNo == null || portNo.trim().length() == 0 ||
                    server == null || server.trim().length() == 0 ||
                    user == null || user.trim().length() == 0 ||
                    password == null) {
                    logToErrorFile("Error", "getWLEJBPoolTest.computeMeasures", "Invalid arguments");
                    lastMeasures = new Hashtable();
                    // addNewMeasure(null) records an empty result for this poll after the saved
                    // counters are dropped.
                    addNewMeasure(null);
                    return;
                }
                WLCommandExecute executer = new WLCommandExecute();
                if (useJMX) {
                    dataList = executer.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLEJBPoolTestUsingJMX");
                } else {
                    dataList = executer.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLEJBPoolTest");
                }
            } else {
                if (useJMX) {
                    dataList = getMeasuresFromJSP("WLEJBPoolTestUsingJMX");
                } else {
                    dataList = getMeasuresFromJSP("WLEJBPoolTest");
                }
            }
        } else {
            if (b_useWarFile == false) {
                if (targetHost == null || targetHost.trim().length() == 0 ||
                    portNo == null || portNo.trim().length() == 0 ||
                    server == null || server.trim().length() == 0 ||
                    user == null || user.trim().length() == 0 ||
                    password == null) {
                    logToErrorFile("Error", "getWLEJBPoolsTest.computeMeasures", "Invalid arguments");
                    lastMeasures = new Hashtable();
                    addNewMeasure(null);
                    return;
                }

                WLCommandExecute executer = new WLCommandExecute();
                if (useJMX) {
                    dataList = executer.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLEJBPoolsTestUsingJMX");
                } else {
                    dataList = executer.executeProgram(weblogicJarLoc, targetHost, portNo, user, password, server, protocol, "getWLEJBPoolsTest");
                }
            } else {
                if (useJMX) {
                    dataList = getMeasuresFromJSP("WLEJBPoolsTestUsingJMX");
                } else {
                    dataList = getMeasuresFromJSP("WLEJBPoolsTest");
                }
            }
        }
        // An empty result also clears the saved counters, so the first poll after an outage
        // reports -5 for every delta.
        if (dataList == null || dataList.size() == 0)//If produced dataList is null or empty,construct the hashtable and return.
        {
            lastMeasures = new Hashtable();
            addNewMeasure(null);
            return;
        }

        Vector compBeTracked = getComponentsToBeMonitored();
        // Used to strip a "server_" prefix from component names when the server name is hidden.
        String serverStr = server + "_";
        int serverStrLen = serverStr.length();

        int size = dataList.size();
        // Each line is expected as
        // "prefix:component,inUse,total,threadTimeouts,cumulativeTimeouts"; anything before the
        // first colon is ignored.
        if (weblogicVersion < 8) {
            for (int i = 0; i < size; i++) {
                String dataStr = (String) dataList.get(i);
                if (dataStr != null) {
                    int firstSemiColon = dataStr.indexOf(":");
                    // Lines missing a delimiter are skipped quietly, and the saved counters for
                    // that component are not carried into the next poll.
                    if (firstSemiColon == -1) {
                        continue;
                    }
                    int firstComma = -1;

                    dataStr = dataStr.substring(firstSemiColon + 1);
                    firstComma = dataStr.indexOf(",");
                    if (firstComma == -1) {
                        continue;
                    }
                    String componentName = dataStr.substring(0, firstComma);

                    // The prefix is removed before the filter below, so the names to be monitored
                    // must be given without the server prefix.
                    if (!showServer && componentName.startsWith(serverStr)) {
                        componentName = componentName.substring(serverStrLen);
                    }

                    // In auto mode every component is reported before 8; the 8+ branch filters
                    // regardless of isAuto.
                    if (!isAuto && compBeTracked != null && compBeTracked.size() > 0) {
                        if (!compBeTracked.contains(componentName)) {
                            continue;
                        }
                    }
                    dataStr = dataStr.substring(firstComma + 1);

                    int secondComma = -1;
                    try {
                        secondComma = dataStr.indexOf(",");
                        if (secondComma == -1) {
                            continue;
                        }
                        double beanInUse = Double.parseDouble((dataStr.substring(0, secondComma)));
                        dataStr = dataStr.substring(secondComma + 1);
                        int thirdComma = dataStr.indexOf(",");
                        if (thirdComma == -1) {
                            continue;
                        }
                        double totalBeanCount = Double.parseDouble(dataStr.substring(0, thirdComma));
                        dataStr = dataStr.substring(thirdComma + 1);
                        int forthComma = dataStr.indexOf(",");
                        if (forthComma == -1) {
                            continue;
                        }
                        double threadTimeOut = Double.parseDouble(dataStr.substring(0, forthComma));
                        double cumulativeTimeOut = Double.parseDouble(dataStr.substring(forthComma + 1));

                        /* Get the previous values of measures (timedoutTotalCount_last, accessTotalCount_last, missTotalCount_last, destroyedTotalCount_last ) for the current componentName.
                        *  populateLastMeasures will change the class variables.
                        */
                        populateLastMeasures(componentName);
                        ArrayList measures = new ArrayList();
                        //Before WebLogic 8, Total beans Access, bean misses & Total beans destroyed
                        // are not reported, so they are set to -5.
                        measures.add(new Double(-5)); //Total beans Access current value
                        measures.add(new Double(-5)); //bean misses current value
                        measures.add(new Double(-5)); //Total beans destroyed current value
                        measures.add(new Double(beanInUse)); //Beans in use current value
                        measures.add(new Double(totalBeanCount)); //Idle beans current value
                        measures.add(new Double(cumulativeTimeOut)); //Total cumulative threads timeout value

                        // Example: previous 10 and current 14 give 4; a drop such as a server
                        // restart gives -5 rather than a negative count.
                        if (timedoutTotalCount_last == -5) {//If previous value is not recorded.
                            measures.add(new Double(-5)); //Current value is irrelavent now. Timedout by threads.

                        } else {
                            double diff = threadTimeOut - timedoutTotalCount_last;
                            double rate = (diff >= 0 ? diff : -5);
                            measures.add(new Double(rate)); //Timedout by threads current value.
                        }
                        //Update the timedoutTotalCount_last  with the current value of this period.
                        timedoutTotalCount_last = threadTimeOut;

                        addNewMeasure(componentName, measures);
                        //Update the newLastMeasures hashtable. Add or Replace the values corresponding to the componentName..
                        saveLastMeasures(componentName);
                    } catch (NumberFormatException e) {
                        logToErrorFile("Error", "WLEJBPoolTest.computeMeasures ", componentName + " :" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // From 8 on, each line is expected as
            // "prefix:component,inUse,total,threadTimeouts,cumulativeTimeouts,access,misses,destroyed".
            for (int i = 0; i < size; i++) {
                String dataStr = (String) dataList.get(i);
                if (dataStr != null) {
                    int firstSemiColon = dataStr.indexOf(":");
                    if (firstSemiColon == -1) {
                        continue;
                    }
                    int firstComma = -1;

                    dataStr = dataStr.substring(firstSemiColon + 1);
                    firstComma = dataStr.indexOf(",");
                    if (firstComma == -1) {
                        continue;
                    }
                    String componentName = dataStr.substring(0, firstComma);

                    if (!showServer && componentName.startsWith(serverStr)) {
                        componentName = componentName.substring(serverStrLen);
                    }
                    if (compBeTracked != null && compBeTracked.size() > 0) {
                        if (!compBeTracked.contains(componentName)) {
                            continue;
                        }
                    }
                    dataStr = dataStr.substring(firstComma + 1);
                    int secondComma = -1;
                    try {
                        secondComma = dataStr.indexOf(",");
                        if (secondComma == -1) {
                            continue;
                        }
                        double beanInUse = Double.parseDouble((dataStr.substring(0, secondComma)));
                        dataStr = dataStr.substring(secondComma + 1);
                        int thirdComma = dataStr.indexOf(",");
                        if (thirdComma == -1) {
                            continue;
                        }
                        double totalBeanCount = Double.parseDouble(dataStr.substring(0, thirdComma));
                        dataStr = dataStr.substring(thirdComma + 1);
                        int forthComma = dataStr.indexOf(",");
                        if (forthComma == -1) {
                            continue;
                        }
                        double threadTimeOut = Double.parseDouble(dataStr.substring(0, forthComma));
                        dataStr = dataStr.substring(forthComma + 1);
                        int fifthComma = dataStr.indexOf(",");
                        if (fifthComma == -1) {
                            continue;
                        }
                        double cumulativeTimeOut = Double.parseDouble(dataStr.substring(0, fifthComma));
                        dataStr = dataStr.substring(fifthComma + 1);
                        int sixComma = dataStr.indexOf(",");
                        if (sixComma == -1) {
                            continue;
                        }
                        double TotalBeansAccess = Double.parseDouble(dataStr.substring(0, sixComma));
                        dataStr = dataStr.substring(sixComma + 1);
                        int seventhComma = dataStr.indexOf(",");
                        if (seventhComma == -1) {
                            continue;
                        }
                        double beanMisses = Double.parseDouble(dataStr.substring(0, seventhComma));
                        double totalBeansDestroyed = Double.parseDouble(dataStr.substring(seventhComma + 1));
                        /* Get the previous values of measures (timedoutTotalCount_last, accessTotalCount_last, missTotalCount_last, destroyedTotalCount_last ) for the current componentName.
                        *  populateLastMeasures will change the class variables.
                        */
                        populateLastMeasures(componentName);
                        ArrayList measures = new ArrayList();
                        // Each cumulative counter is turned into a per-poll difference in the same
                        // way: a missing previous value or a decrease gives -5.
                        if (accessTotalCount_last == -5) {
                            //If previous value is not recorded.
                            measures.add(new Double(-5)); //Total beans Access current value
                        } else {
                            double diff = TotalBeansAccess - accessTotalCount_last;
                            double rate = (diff >= 0 ? diff : -5);
                            measures.add(new Double(rate)); //Total beans Access current value
                        }//Update the accessTotalCount_last  with the current value of this period.
                        accessTotalCount_last = TotalBeansAccess;

                        if (missTotalCount_last == -5) {
                            //If previous value is not recorded.
                            measures.add(new Double(-5)); //bean misses current value
                        } else {
                            double diff = beanMisses - missTotalCount_last;
                            double rate = (diff >= 0 ? diff : -5);
                            measures.add(new Double(rate)); //bean misses current value
                        }//Update the missTotalCount_last  with the current value of this period.
                        missTotalCount_last = beanMisses;

                        if (destroyedTotalCount_last == -5) {
                            //If previous value is not recorded.
                            measures.add(new Double(-5)); //Total beans destroyed current value
                        } else {
                            double diff = totalBeansDestroyed - destroyedTotalCount_last;
                            double rate = (diff >= 0 ? diff : -5);
                            measures.add(new Double(rate)); //Total beans destroyed current value
                        }//Update the destroyedTotalCount_last  with the current value of this period.
                        destroyedTotalCount_last = totalBeansDestroyed;

                        // Three access-type deltas come first, then the gauges and the timeout
                        // delta, matching the column order of the pre-8 branch.
                        measures.add(new Double(beanInUse)); //Beans in use current value
                        measures.add(new Double(totalBeanCount)); //Idle beans current value
                        measures.add(new Double(cumulativeTimeOut)); //Cumulative threads timeout current value

                        if (timedoutTotalCount_last == -5) {
                            //If previous value is not recorded.
                            measures.add(new Double(-5)); //Current value is irrelavent now. Timedout by threads.
                        } else {
                            double diff = threadTimeOut - timedoutTotalCount_last;
                            double rate = (diff >= 0 ? diff : -5);
                            measures.add(new Double(rate)); //Timedout by threads current value.
                        }//Update the timedoutTotalCount_last  with the current value of this period.
                        timedoutTotalCount_last = threadTimeOut;

                        // Measures are added before the counters are saved, so a failure while
                        // adding still leaves no saved state for this component.
                        addNewMeasure(componentName, measures);
                        //Update the newLastMeasures hashtable. Add or Replace the values corresponding to the componentName..
                        saveLastMeasures(componentName);
                    } catch (NumberFormatException e) {
                        logToErrorFile("Error", "WLEJBPoolsTest.computeMeasures ", componentName + " :" + e.toString());
                        e.printStackTrace();
                    }

                }
            }
        }

        //Update the lastMeasures hashtable.
        lastMeasures = newLastMeasures;
    }//end of computeMeasures

    //This function is called for each component to set the instance variables to last recorded values.
    //Set the instance variables to last recorded values.
    //If previous values are not recorded, set it to -5;
    private void populateLastMeasures(String componentName) {
        String str;
        // Assumes the stored string has exactly four comma-separated values, as written by
        // saveLastMeasures; otherwise indexOf returns -1 and parsing throws.
        if (!lastMeasures.isEmpty() && lastMeasures.containsKey(componentName)) {
            str = (String) lastMeasures.get(componentName);
            int firstCommaPos = str.indexOf(",");
            timedoutTotalCount_last = Double.parseDouble(str.substring(0, firstCommaPos));
            str = str.substring(firstCommaPos + 1);
            firstCommaPos = str.indexOf(",");
            accessTotalCount_last = Double.parseDouble(str.substring(0, firstCommaPos));
            str = str.substring(firstCommaPos + 1);
            firstCommaPos = str.indexOf(",");
            missTotalCount_last = Double.parseDouble(str.substring(0, firstCommaPos));
            destroyedTotalCount_last = Double.parseDouble(str.substring(firstCommaPos + 1));
        } else {
            // An unknown component resets all four counters, so values from the previous component
            // in the loop never leak into this one.
            destroyedTotalCount_last = -5;
            accessTotalCount_last = -5;
            timedoutTotalCount_last = -5;
            missTotalCount_last = -5;
        }
    }

    //This function is called to add or update the newLastMeasures hashtable for each component.
    private void saveLastMeasures(String componentName) {

        // Before 8 the access, miss and destroyed fields stay -5 and are saved that way, so those
        // deltas are never computed for older servers.
        newLastMeasures.put(componentName, "" + timedoutTotalCount_last + "," + accessTotalCount_last + "," + missTotalCount_last + "," + destroyedTotalCount_last);
    }

} //End of WLEJBPoolsTest class
