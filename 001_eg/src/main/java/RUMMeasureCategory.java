/*
 * Groups real-user page measurements into summary entries for nine dimensions: application, group,
 * country:region:city, country:region, country, browser, device, page type and key transaction.
 * computeSummarizedData visits each RUMMeasureData record once and builds a flat dashboard row and
 * a small resource-log list for it. For each dimension it then finds or creates a RUMSummaryData
 * entry keyed by the record's value and passes it the record's timings and its slow, error,
 * normal, satisfied, tolerated and frustrated outcomes. Errors can be waived through a per-record
 * ignore list of code prefixes. Key transactions are picked by matching the URL with patternMatch
 * against patterns stored in EgRUMBase.keyTransactionPatterns under the caller's log label, and
 * the nine maps are returned together in one Hashtable keyed by dimension name.
 */
import com.eg.org.slf4j.Logger;
import com.eg.org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Holds no per-call state: all summary maps are local to computeSummarizedData, so each call
 * starts from empty maps and returns fresh ones.
 */
public class RUMMeasureCategory {

    /**
     * Shared static logger under the "RUMLOGGER" name; every log line in this class is prefixed
     * with the caller's logLabel so output from different callers can be told apart.
     */
    public static Logger logger = LoggerFactory.getLogger("RUMLOGGER");

    public RUMMeasureCategory() {
        logger.info("[ RUMMeasureCategory ] is initilized !!!");
    }

    /**
     * Returns a Hashtable with the keys "application", "group", "entireLocation", "region",
     * "country", "browser", "device", "pageType" and "keyTransaction", each mapping a dimension
     * value to its RUMSummaryData. measuredatasMap supplies the records through its values.
     * pagecomponentsMap must hold a Set under each of the keys read below. pageTypelist limits
     * which records count toward most dimensions. Returns null only when an exception escapes the
     * per-record handling, for example while the result map is being built.
     */
    public Hashtable computeSummarizedData(Hashtable measuredatasMap,
                                           Hashtable pagecomponentsMap, final String logLabel, ArrayList pageTypelist) {
        try {
            // One map per dimension, each keyed by that dimension's value for the record
            // (application name, group name, location key, browser, device, page type or
            // key-transaction name) and holding the RUMSummaryData that collects every record
            // sharing that value.
            Hashtable rumAppMap = new Hashtable();
            Hashtable rumGrpMap = new Hashtable();
            Hashtable rumCityMap = new Hashtable();
            Hashtable rumRegionMap = new Hashtable();
            Hashtable rumCountryMap = new Hashtable();
            Hashtable rumBrMap = new Hashtable();
            Hashtable rumDeviceTypeMap = new Hashtable();
            Hashtable rumPageTypeMap = new Hashtable();
            Hashtable rumKeyTransactionMap = new Hashtable();

            // These names are declared outside the record loop, so they keep their last values
            // between iterations. The loop overwrites them for every record, unless the getter
            // block below throws partway through.
            String mvgrpname = "";
            String mvappname = "";
            String mvCityName = "";
            String mvRegionName = "";
            String mvCountryName = "";
            String mvkeyTransaction = "";
            String mvbrowsername = "";
            String devicetype = "";
            String pageType = "";
            // Separator used to build compound location keys, so that cities or regions with the
            // same name in different countries or regions fall into separate buckets.
            String cntryRegn = ":";
            RUMMeasureData pagemeasures = null;
            RUMSummaryData applevelsummary = null;
            RUMSummaryData grpleveldata = null;
            RUMSummaryData brData = null;
            RUMSummaryData deviceTypeData = null;
            RUMSummaryData pageTypeData = null;
            RUMSummaryData kTransactionData = null;

            // Per-record outcome for the application level. e2e_error becomes "Y" once an error
            // survives the ignore list, and normal_flow becomes 1 for a record that is neither
            // slow nor in error. Only the first error check, the one for the application and
            // dashboard row, writes these two; the later dimension blocks keep their own copy of
            // the decision in e2eerrormessage.
            String e2e_error = "N";
            // The five boolean columns of the dashboard row are written as text, "1" when the flag
            // is true and "0" when it is false.
            String error = new String("0");
            String success = new String("1");

            // Each set holds record keys (the same values as getKey). A record's dashboard row and
            // resource log are attached to a dimension's summary entry only when its key is in
            // that dimension's set. A missing key gives null here, and the later contains call
            // then throws inside the per-record try, which skips the rest of that record.
            Set applications = (Set) pagecomponentsMap.get("app");
            Set browsers = (Set) pagecomponentsMap.get("browser");
            Set cities = (Set) pagecomponentsMap.get("city");
            Set countries = (Set) pagecomponentsMap.get("country");
            Set devices = (Set) pagecomponentsMap.get("device");
            Set pageTypes = (Set) pagecomponentsMap.get("pageType");
            Set regions = (Set) pagecomponentsMap.get("region");
            Set groups = (Set) pagecomponentsMap.get("group");

            // Reset to 0 for every record inside the loop. It is set to 1 only by the Healthy
            // check, and it is read only by the application-level counters.
            int normal_flow = 0;
            // Copies the map values so they can be walked by index. Hashtable gives no fixed
            // order, so the record processed last for a bucket, which is the last one handed to
            // setters such as setRUMData or setDDData, can differ from run to run.
            ArrayList pagerecords = new ArrayList(measuredatasMap.values());

            if (pagerecords == null) {
                logger.info("[" + logLabel
                        + "][ RUMMeasureCategory ] dataList is null, so terminating the execution and return null !!!");
                return null;
            }

            // Each record gets its own try block. An exception stops only that record's remaining
            // steps and is logged; buckets it already updated keep those updates, and the loop
            // moves on to the next record.
            for (int i = 0; i < pagerecords.size(); i++) {
                try {
                    pagemeasures = (RUMMeasureData) pagerecords
                            .get(i);
                    final String rumID = pagemeasures.getKey();
                    // These outcome flags carry over from the previous record unless they are
                    // cleared here, before any checks run.
                    normal_flow = 0;
                    e2e_error = "N";
                    // used for dynamic log
                    final ArrayList dynamicLog = new ArrayList();
                    dynamicLog.add(pagemeasures.getKey());
                    dynamicLog.add(pagemeasures.getResourceTimingDetails());

                    // this dashdata container used for dashBoard page
                    // components summarization
                    ArrayList dashDataList = new ArrayList();

                    dashDataList.add(pagemeasures.getApplicationName());//0
                    dashDataList.add(pagemeasures.getGroupName());//1
                    dashDataList.add(pagemeasures.getPageType());//2

                    dashDataList.add(pagemeasures.getDevice());// device//3
                    dashDataList.add(pagemeasures.getOs());// os//4
                    dashDataList.add(pagemeasures.getBrowser());// browser//5

                    dashDataList.add(pagemeasures.getCountry());// country//6
                    dashDataList.add(pagemeasures.getRegion());// region//7
                    dashDataList.add(pagemeasures.getCity());// city//8

                    dashDataList.add(pagemeasures.getRequestTime());//9
                    dashDataList.add(pagemeasures.getKey());//10

                    // Apdex-style bands taken from the record's own slow threshold. For example,
                    // with getSlowTime 2.0, thresholdsecs is 8.0: a load of 5.0 is tolerated
                    // (above 2.0 and below 8.0), and 8.0 or more is frustrated. A load of exactly
                    // 2.0 is in neither band. Satisfied is decided separately, from isSlowRequest.
                    double fourTimes = 4.0;
                    // The page load time is a boxed Double and is unboxed in every comparison
                    // below, so a null value throws there and ends this record's processing
                    // through the per-record catch.
                    Double pageload_time = pagemeasures.getPageLoadTime();
                    double thresholdsec = pagemeasures.getSlowTime();
                    double thresholdsecs = fourTimes * thresholdsec;

                    RUMSummaryData ccdata = null;
                    RUMSummaryData rccdata = null;

                    // Working copy of the error decision. Each dimension block resets it from
                    // isErrorRequest and runs the ignore-list check again, so a later block never
                    // depends on how an earlier block changed it.
                    boolean e2eerrormessage = false;
                    String filterrorcode = null;
                    String filterrorkey = null;
                    StringTokenizer tknizerror = null;

                    // errorMSG carries bracketed error entries, and e2eerrormesg is a
                    // comma-separated ignore list of key:value entries. The value "None" or a null
                    // list turns off waiving, so every error request counts as an error.
                    String errorMSG = pagemeasures.getErrorMessage();
                    String e2eerrormesg = pagemeasures.getIgnoreErrorMessage();

                    // Reads the grouping values for this record. If a getter throws, the error is
                    // logged and processing goes on with whatever the shared variables still hold,
                    // which may include values left from the previous record.
                    try {
                        // Summarization As per ApplicationLevel- START
                        mvappname = pagemeasures.getApplicationName();
                        mvgrpname = pagemeasures.getGroupName();
                        // Location keys nest by prefix. A record from country US, region Texas and
                        // city Austin goes to city key "US:Texas:Austin", region key "US:Texas"
                        // and country key "US".
                        mvCityName = pagemeasures.getCountry() + cntryRegn + pagemeasures.getRegion()
                                + cntryRegn + pagemeasures.getCity();
                        mvRegionName = pagemeasures.getCountry() + cntryRegn + pagemeasures.getRegion();
                        mvCountryName = pagemeasures.getCountry();
                        mvbrowsername = pagemeasures.getBrowser();
                        devicetype = pagemeasures.getDevice();
                        pageType = pagemeasures.getPageType();
                    } catch (Exception ex) {
                        logger.error("[" + logLabel
                                + "] Exception in getting the data " + ex.getMessage());
                        logger.trace("[" + logLabel
                                + "] Exception in getting the data ", ex);
                    }

                    // The application entry is stored in rumAppMap before the page-type check.
                    // This is the one dimension that gets an entry even when none of its records
                    // has a page type in pageTypelist.
                    applevelsummary = (RUMSummaryData) rumAppMap
                            .get(mvappname);

                    if (applevelsummary == null) {
                        applevelsummary = new RUMSummaryData();
                        rumAppMap.put(mvappname, applevelsummary);
                    }

                    // Only listed page types feed the application timings and counters. The
                    // dashboard row below is still built for every record.
                    if (pageTypelist.contains(pageType)) {
                        applevelsummary.setRequestCount(1);// Totalrequest
                        // /cnt
                        applevelsummary.setPageLoadTime(pageload_time);
                        applevelsummary.setFrontEndTime(pagemeasures.getFrontEndtime());
                        applevelsummary.setPageRenderingTime(pagemeasures.getPageRenderTime());

                        applevelsummary.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                        applevelsummary.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                        applevelsummary.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                        applevelsummary.setFirstByteTime(pagemeasures.getFirstByteTime());
                        applevelsummary.setResponseAvailableTime(pagemeasures.getResponseAvailableTime());
                        applevelsummary.setNetworkTime(pagemeasures.getServerConnectionTime());

                        applevelsummary.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                        applevelsummary.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        if (pagemeasures.isSlowRequest())
                            applevelsummary.setSlowRequestCount(1);
                    }
                    // Decides whether this error request really counts as an error. errorMSG is
                    // split on '[' and ']', skipping bare "," tokens. Each remaining code is
                    // checked against the ignore entries, and the first entry whose key is a
                    // prefix of the code decides: the code is waived when the value is "All" or
                    // occurs inside the code. The first code that no entry waives marks the record
                    // as an error, and scanning stops.
                    e2eerrormessage = pagemeasures.isErrorRequest();
                    if (e2eerrormessage) {
                        if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                            // For example, "[404 Not Found],[500 Internal]" yields the tokens "404
                            // Not Found", ",", "500 Internal". The tokenizer drops the empty
                            // strings around the brackets.
                            tknizerror = new StringTokenizer(errorMSG, "[]");
                            while (tknizerror.hasMoreTokens()) {
                                boolean ignoreerrorcode = false;
                                filterrorcode = tknizerror.nextToken();
                                if (!filterrorcode.equals(",")) {
                                    // The ignore list is re-tokenized for each error code, because
                                    // a StringTokenizer cannot be rewound.
                                    StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                    while (ignorerror.hasMoreTokens()) {
                                        String ignoreerroradd = ignorerror
                                                .nextToken();
                                        // An ignore entry without ':' makes indexOf return -1, so
                                        // substring throws here and the per-record catch abandons
                                        // the rest of the record.
                                        filterrorkey = ignoreerroradd.substring(
                                                0, ignoreerroradd.indexOf(":"));
                                        String filterrorValue = ignoreerroradd
                                                .substring(ignoreerroradd
                                                        .indexOf(":") + 1);
                                        // Matching is by prefix. With the entry "404:Not Found",
                                        // the code "404 Not Found" is waived. "404 Gone" starts
                                        // with the key "404" but does not contain "Not Found", so
                                        // it is not waived, and the break means no later entry
                                        // gets to try it.
                                        if (filterrorcode.startsWith(filterrorkey)) {
                                            if (filterrorValue.equals("All")
                                                    || filterrorcode
                                                            .indexOf(filterrorValue) > -1) {
                                                e2eerrormessage = false;
                                                ignoreerrorcode = true;
                                            }
                                            // Breaks on any key match, waived or not, so only the
                                            // first matching entry in the ignore list is ever
                                            // applied to a code.
                                            break;
                                        }
                                    }
                                    // Reached when no entry waived this code, whether because no
                                    // key matched or because the matching value did not. One
                                    // surviving code is enough to mark the record as an error.
                                    if (!ignoreerrorcode) {
                                        e2eerrormessage = true;
                                        e2e_error = "Y";
                                        normal_flow = 0;
                                        dashDataList.add("Error");
                                        break;
                                    }
                                }
                            }
                        } else {
                            // With no usable ignore list, every error request counts as an error.
                            e2e_error = "Y";
                            normal_flow = 0;
                            dashDataList.add("Error");
                        }
                    }

                    // Uses the error decision after waivers, so an error request whose codes were
                    // all waived can still be labeled Healthy when it is not slow.
                    if ((!(pagemeasures.isSlowRequest()))
                            && (!e2eerrormessage)) {
                        normal_flow = 1;
                        dashDataList.add("Healthy");
                    }
                    // Uses the raw isErrorRequest rather than the waived decision. Together with
                    // the two checks above, this adds at most one status label per row.
                    if (((pagemeasures.isSlowRequest())
                    		&& (!pagemeasures.isErrorRequest())))
                    	dashDataList.add("Slow");

                    // NOTE: just add remaining columns

                    dashDataList.add(pagemeasures.getTimeZone());// timezone
                    dashDataList.add(pagemeasures.getUrlString());// url
                    dashDataList.add(pagemeasures.getReferrer());// referrer
                    dashDataList.add(pagemeasures.getUserSession());

                    // Timings are stored with String.valueOf, so a null boxed value becomes the
                    // text "null" rather than failing.
                    dashDataList.add(String.valueOf(pagemeasures.getPageLoadTime()));
                    dashDataList.add(String.valueOf(pagemeasures.getFrontEndtime()));
                    dashDataList.add(String.valueOf(pagemeasures.getPageRenderTime()));

                    dashDataList.add(String.valueOf(pagemeasures.getDocumentReadyTime()));
                    dashDataList.add(String.valueOf(pagemeasures.getDocumentDownloadTime()));
                    dashDataList.add(String.valueOf(pagemeasures.getDocumentProcessingTime()));

                    dashDataList.add(String.valueOf(pagemeasures.getFirstByteTime()));
                    dashDataList.add(String.valueOf(pagemeasures.getResponseAvailableTime()));
                    dashDataList.add(String.valueOf(pagemeasures.getServerConnectionTime()));

                    dashDataList.add(String.valueOf(pagemeasures.getDNSLookUpTime()));
                    dashDataList.add(String.valueOf(pagemeasures.getTCPConnectionTime()));

                    dashDataList.add(pagemeasures.getIpAddress());
                    dashDataList.add(pagemeasures.getBrowserVersion());
                    dashDataList.add(pagemeasures.getCountryCode());

                    dashDataList.add(String.valueOf(pagemeasures.getLatitude()));
                    dashDataList.add(String.valueOf(pagemeasures.getLongitude()));

                    dashDataList.add(pagemeasures.getUserAgent());

                    dashDataList.add(String.valueOf(pagemeasures.getSlowTime()));

                    // Five flag columns, always in this order: slow, error, satisfied, tolerating,
                    // frustrated. Each is "1" when true and "0" when false.
                    if (pagemeasures.isSlowRequest())
                        dashDataList.add(success);
                    else
                        dashDataList.add(error);

                    if (pagemeasures.isError())
                        dashDataList.add(success);
                    else
                    	dashDataList.add(error);

                    if (pagemeasures.isSatisfied())
                        dashDataList.add(success);
                    else
                    	dashDataList.add(error);

                    if (pagemeasures.isTolerating())
                        dashDataList.add(success);
                    else
                    	dashDataList.add(error);

                    if (pagemeasures.isFrustrated())
                        dashDataList.add(success);
                    else
                    	dashDataList.add(error);

                    // An empty error message is shown as "-". A null message would throw here, and
                    // the per-record catch handles it.
                    if (errorMSG.equals(""))
                        dashDataList.add("-");
                    else
                        dashDataList.add(errorMSG);

                    // Application counters for listed page types. Error and normal counts use
                    // e2e_error and normal_flow from the first error check, not a fresh run of the
                    // ignore list.
                    if (pageTypelist.contains(pageType)) {
                        // For normal and anomaly messages
                        if (e2e_error.equals("Y")) {
                            applevelsummary.setErrorRequestCount(1);
                        }
                        if (normal_flow == 1) {
                            applevelsummary.setNormalRequestCount(1);
                        }
                        // For satisfaction--deriving Satisfied,Tolerated and
                        // frustrated
                        // based on site treshold value

                        if (!(pagemeasures.isSlowRequest())) {
                            // Satisfied means only "not slow". A request that is not slow but is
                            // in error still counts as satisfied.
                            applevelsummary.setSatisfiedRequestCount(1);
                        }
                        // Frustrated is 4 times the threshold or more. For example, threshold 1.5
                        // gives 6.0, so a load of 6.0 is frustrated.
                        if (pageload_time >= thresholdsecs) {
                            applevelsummary.setFrustratedRequestCount(1);

                        }
                        // Tolerated uses strict bounds on both sides. With threshold 1.5, loads of
                        // 1.6 to 5.9 count, while exactly 1.5 and exactly 6.0 do not.
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs)) {
                            applevelsummary.setToleratedRequestCount(1);

                        }

                        // Rate and percentage values come ready-made on each record and are passed
                        // straight through. Nothing is derived from them here.
                        applevelsummary.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                        applevelsummary.setNormalPercentage(pagemeasures.getNormalPercentage());
                        applevelsummary.setSlowPercentage(pagemeasures.getSlowPercentage());
                        applevelsummary.setErrorPercentage(pagemeasures.getErrorPercentage());

                        applevelsummary.setUserSession(pagemeasures.getUserSession());

                        applevelsummary.setRUMData(pagemeasures);

                    }

                    // The dashboard row and resource log are attached to the application entry
                    // only when this record's key is in the "app" set from pagecomponentsMap. This
                    // happens whether or not the page type is listed.
                    if (applications.contains(rumID)) {
                        applevelsummary.setDDData(dashDataList);
                        applevelsummary.setDDResourceData(dynamicLog);
                    }

                    // Summarization As per ApplicationLevel- END

                    grpleveldata = (RUMSummaryData) rumGrpMap.get(mvgrpname);

                    if (grpleveldata == null) {
                        grpleveldata = new RUMSummaryData();
                    }

                    // Unlike the application block, this block reruns the ignore-list check and
                    // updates the entry's own error count directly, without using e2e_error.
                    grpleveldata.setRequestCount(1);// Totalrequest /cnt
                    grpleveldata.setPageLoadTime(pageload_time);
                    grpleveldata.setFrontEndTime(pagemeasures.getFrontEndtime());
                    grpleveldata.setPageRenderingTime(pagemeasures.getPageRenderTime());

                    grpleveldata.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                    grpleveldata.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                    grpleveldata.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                    grpleveldata.setFirstByteTime(pagemeasures.getFirstByteTime());
                    grpleveldata.setResponseAvailableTime(pagemeasures
                            .getResponseAvailableTime());
                    grpleveldata.setNetworkTime(pagemeasures
                            .getServerConnectionTime());

                    grpleveldata.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                    grpleveldata.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                    if (pagemeasures.isSlowRequest()) {
                        grpleveldata.setSlowRequestCount(1);
                    }
                    // Same waiver rules as the first check: bracketed codes from errorMSG are
                    // matched by prefix against the key:value ignore entries, and "All" or a
                    // contained value waives the code.
                    e2eerrormessage = pagemeasures.isErrorRequest();
                    if (e2eerrormessage) {
                        if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                            tknizerror = new StringTokenizer(errorMSG, "[]");
                            while (tknizerror.hasMoreTokens()) {
                                boolean ignoreerrorcode = false;
                                filterrorcode = tknizerror.nextToken();
                                if (!filterrorcode.equals(",")) {
                                    StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                    while (ignorerror.hasMoreTokens()) {
                                        String ignoreerroradd = ignorerror
                                                .nextToken();
                                        filterrorkey = ignoreerroradd.substring(
                                                0, ignoreerroradd.indexOf(":"));
                                        String filterrorValue = ignoreerroradd
                                                .substring(ignoreerroradd
                                                        .indexOf(":") + 1);
                                        if (filterrorcode.startsWith(filterrorkey)) {
                                            if (filterrorValue.equals("All")
                                                    || filterrorcode
                                                            .indexOf(filterrorValue) > -1) {
                                                e2eerrormessage = false;
                                                ignoreerrorcode = true;
                                            }
                                            break;
                                        }
                                    }
                                    if (!ignoreerrorcode) {
                                        e2eerrormessage = true;
                                        // The error count for this group is recorded at most once
                                        // per record, because the loop breaks right after.
                                        grpleveldata.setErrorRequestCount(1);
                                        break;
                                    }
                                }
                            }
                        } else {
                            grpleveldata.setErrorRequestCount(1);
                        }
                    }
                    // Normal means neither slow nor in error after waivers. The satisfied and
                    // banded frustrated/tolerated counts below follow the same rules as the
                    // application level.
                    if (!pagemeasures.isSlowRequest() && (!e2eerrormessage)) {
                        grpleveldata.setNormalRequestCount(1);
                    }
                    if (!pagemeasures.isSlowRequest())
                        grpleveldata.setSatisfiedRequestCount(1);

                    if (pageload_time >= thresholdsecs)
                        grpleveldata.setFrustratedRequestCount(1);
                    if ((pageload_time > thresholdsec)
                            && (pageload_time < thresholdsecs))
                        grpleveldata.setToleratedRequestCount(1);

                    grpleveldata.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                    grpleveldata.setNormalPercentage(pagemeasures.getNormalPercentage());
                    grpleveldata.setSlowPercentage(pagemeasures.getSlowPercentage());
                    grpleveldata.setErrorPercentage(pagemeasures.getErrorPercentage());

                    grpleveldata.setUserSession(pagemeasures.getUserSession());
                    grpleveldata.setRUMData(pagemeasures);

                    // The entry is stored again even when it already existed. This is harmless and
                    // makes sure a newly created entry is registered.
                    rumGrpMap.put(mvgrpname, grpleveldata);

                    // The group bucket gets the dashboard row only for keys in the "group" set.
                    if (groups.contains(rumID)) {
                        grpleveldata.setDDData(dashDataList);
                        grpleveldata.setDDResourceData(dynamicLog);
                    }

                    // City entries use the compound "country:region:city" key, so the same city
                    // name in two regions is summarized separately.
                    ccdata = (RUMSummaryData) rumCityMap.get(mvCityName);
                    if (ccdata == null) {
                        ccdata = new RUMSummaryData();
                    }
                    // Only listed page types update the city entry, and only they store a newly
                    // created one in rumCityMap.
                    if (pageTypelist.contains(pageType)) {
                        ccdata.setRequestCount(1);// Totalrequest /cnt
                        ccdata.setPageLoadTime(pageload_time);
                        ccdata.setFrontEndTime(pagemeasures.getFrontEndtime());
                        ccdata.setPageRenderingTime(pagemeasures.getPageRenderTime());

                        ccdata.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                        ccdata.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                        ccdata.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                        ccdata.setFirstByteTime(pagemeasures.getFirstByteTime());
                        ccdata.setResponseAvailableTime(pagemeasures
                                .getResponseAvailableTime());
                        ccdata.setNetworkTime(pagemeasures
                                .getServerConnectionTime());

                        ccdata.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                        ccdata.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        if (pagemeasures.isSlowRequest()) {
                            ccdata.setSlowRequestCount(1);
                        }
                        // Another independent run of the same waiver check, this time for the city
                        // entry's error and normal counts.
                        e2eerrormessage = pagemeasures.isErrorRequest();
                        if (e2eerrormessage) {
                            if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                                tknizerror = new StringTokenizer(errorMSG, "[]");
                                while (tknizerror.hasMoreTokens()) {
                                    boolean ignoreerrorcode = false;
                                    filterrorcode = tknizerror.nextToken();
                                    if (!filterrorcode.equals(",")) {
                                        StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                        while (ignorerror.hasMoreTokens()) {
                                            String ignoreerroradd = ignorerror
                                                    .nextToken();
                                            filterrorkey = ignoreerroradd.substring(
                                                    0, ignoreerroradd.indexOf(":"));
                                            String filterrorValue = ignoreerroradd
                                                    .substring(ignoreerroradd
                                                            .indexOf(":") + 1);
                                            if (filterrorcode.startsWith(filterrorkey)) {
                                                if (filterrorValue.equals("All")
                                                        || filterrorcode
                                                                .indexOf(filterrorValue) > -1) {
                                                    e2eerrormessage = false;
                                                    ignoreerrorcode = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (!ignoreerrorcode) {
                                            e2eerrormessage = true;
                                            ccdata.setErrorRequestCount(1);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                ccdata.setErrorRequestCount(1);
                            }
                        }
                        if (!pagemeasures.isSlowRequest() && !e2eerrormessage) {
                            ccdata.setNormalRequestCount(1);
                        }
                        if (!pagemeasures.isSlowRequest())
                            ccdata.setSatisfiedRequestCount(1);
                        if (pageload_time >= thresholdsecs)
                            ccdata.setFrustratedRequestCount(1);
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs))
                            ccdata.setToleratedRequestCount(1);

                        ccdata.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                        ccdata.setNormalPercentage(pagemeasures.getNormalPercentage());
                        ccdata.setSlowPercentage(pagemeasures.getSlowPercentage());
                        ccdata.setErrorPercentage(pagemeasures.getErrorPercentage());

                        ccdata.setUserSession(pagemeasures.getUserSession());

                        // The map is written only inside the page-type branch.
                        rumCityMap.put(mvCityName, ccdata);
                    }

                    // Membership in the "city" set decides whether this city entry gets the
                    // dashboard row.
                    if (cities.contains(rumID)) {
                        ccdata.setDDData(dashDataList);
                        ccdata.setDDResourceData(dynamicLog);
                    }

                    // Region entries use the "country:region" key, so two countries that share a
                    // region name stay apart.
                    rccdata = (RUMSummaryData) rumRegionMap
                            .get(mvRegionName);
                    if (rccdata == null) {
                        rccdata = new RUMSummaryData();
                    }
                    if (pageTypelist.contains(pageType)) {
                        rccdata.setRequestCount(1);// Totalrequest /cnt
                        rccdata.setPageLoadTime(pageload_time);
                        rccdata.setFrontEndTime(pagemeasures.getFrontEndtime());
                        rccdata.setPageRenderingTime(pagemeasures.getPageRenderTime());

                        rccdata.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                        rccdata.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                        rccdata.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                        rccdata.setFirstByteTime(pagemeasures.getFirstByteTime());
                        rccdata.setResponseAvailableTime(pagemeasures
                                .getResponseAvailableTime());
                        rccdata.setNetworkTime(pagemeasures
                                .getServerConnectionTime());

                        rccdata.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                        rccdata.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        if (pagemeasures.isSlowRequest()) {
                            rccdata.setSlowRequestCount(1);
                        }
                        // The same waiver check, run again for the region entry.
                        e2eerrormessage = pagemeasures.isErrorRequest();
                        if (e2eerrormessage) {
                            if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                                tknizerror = new StringTokenizer(errorMSG, "[]");
                                while (tknizerror.hasMoreTokens()) {
                                    boolean ignoreerrorcode = false;
                                    filterrorcode = tknizerror.nextToken();
                                    if (!filterrorcode.equals(",")) {
                                        StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                        while (ignorerror.hasMoreTokens()) {
                                            String ignoreerroradd = ignorerror
                                                    .nextToken();
                                            filterrorkey = ignoreerroradd.substring(
                                                    0, ignoreerroradd.indexOf(":"));
                                            String filterrorValue = ignoreerroradd
                                                    .substring(ignoreerroradd
                                                            .indexOf(":") + 1);
                                            if (filterrorcode.startsWith(filterrorkey)) {
                                                if (filterrorValue.equals("All")
                                                        || filterrorcode
                                                                .indexOf(filterrorValue) > -1) {
                                                    e2eerrormessage = false;
                                                    ignoreerrorcode = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (!ignoreerrorcode) {
                                            e2eerrormessage = true;
                                            rccdata.setErrorRequestCount(1);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                rccdata.setErrorRequestCount(1);
                            }
                        }
                        if (!pagemeasures.isSlowRequest() && !e2eerrormessage) {
                            rccdata.setNormalRequestCount(1);
                        }
                        if (!pagemeasures.isSlowRequest())
                            rccdata.setSatisfiedRequestCount(1);

                        if (pageload_time >= thresholdsecs)
                            rccdata.setFrustratedRequestCount(1);
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs))
                            rccdata.setToleratedRequestCount(1);

                        // The region, country, browser, device, page-type and key-transaction
                        // blocks all pass the record to setRUMData. The city block does not.
                        rccdata.setRUMData(pagemeasures);

                        rccdata.setRequestPerMinute(pagemeasures
                                .getRequestPerMinute());
                        rccdata.setNormalPercentage(pagemeasures
                                .getNormalPercentage());
                        rccdata.setSlowPercentage(pagemeasures
                                .getSlowPercentage());
                        rccdata.setErrorPercentage(pagemeasures
                                .getErrorPercentage());

                        rccdata.setUserSession(pagemeasures.getUserSession());

                        // Stored only for listed page types, like the city entry.
                        rumRegionMap.put(mvRegionName, rccdata);
                    }
                    // The region entry gets the dashboard row only for keys in the "region" set.
                    if (regions.contains(rumID)) {
                        rccdata.setDDData(dashDataList);
                        rccdata.setDDResourceData(dynamicLog);
                    }

                    // rccdata is reused for the country entry. From here on it no longer refers to
                    // the region entry, which is already stored in rumRegionMap.
                    rccdata = (RUMSummaryData) rumCountryMap.get(mvCountryName);
                    if (rccdata == null) {
                        rccdata = new RUMSummaryData();
                    }

                    // Country counters follow the same page-type filter and banding rules as the
                    // region block.
                    if (pageTypelist.contains(pageType)) {
                        rccdata.setRequestCount(1);//Totalrequest /cnt
                        rccdata.setPageLoadTime(pageload_time);
                        rccdata.setFrontEndTime(pagemeasures.getFrontEndtime());
                        rccdata.setPageRenderingTime(pagemeasures.getPageRenderTime());

                        rccdata.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                        rccdata.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                        rccdata.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                        rccdata.setFirstByteTime(pagemeasures.getFirstByteTime());
                        rccdata.setResponseAvailableTime(pagemeasures.getResponseAvailableTime());
                        rccdata.setNetworkTime(pagemeasures.getServerConnectionTime());

                        rccdata.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                        rccdata.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        if (pagemeasures.isSlowRequest()) {
                            rccdata.setSlowRequestCount(1);
                        }
                        // The same waiver check, run again for the country entry.
                        e2eerrormessage = pagemeasures.isErrorRequest();
                        if (e2eerrormessage) {
                            if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                                tknizerror = new StringTokenizer(errorMSG, "[]");
                                while (tknizerror.hasMoreTokens()) {
                                    boolean ignoreerrorcode = false;
                                    filterrorcode = tknizerror.nextToken();
                                    if (!filterrorcode.equals(",")) {
                                        StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                        while (ignorerror.hasMoreTokens()) {
                                            String ignoreerroradd = ignorerror
                                                    .nextToken();
                                            filterrorkey = ignoreerroradd.substring(
                                                    0, ignoreerroradd.indexOf(":"));
                                            String filterrorValue = ignoreerroradd
                                                    .substring(ignoreerroradd
                                                            .indexOf(":") + 1);
                                            if (filterrorcode.startsWith(filterrorkey)) {
                                                if (filterrorValue.equals("All")
                                                        || filterrorcode
                                                                .indexOf(filterrorValue) > -1) {
                                                    e2eerrormessage = false;
                                                    ignoreerrorcode = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (!ignoreerrorcode) {
                                            e2eerrormessage = true;
                                            rccdata.setErrorRequestCount(1);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                rccdata.setErrorRequestCount(1);
                            }
                        }
                        if (!pagemeasures.isSlowRequest() && (!e2eerrormessage)) {
                            rccdata.setNormalRequestCount(1);
                        }
                        if (!pagemeasures.isSlowRequest())
                            rccdata.setSatisfiedRequestCount(1);

                        if (pageload_time >= thresholdsecs)
                            rccdata.setFrustratedRequestCount(1);
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs))
                            rccdata.setToleratedRequestCount(1);

                        rccdata.setRUMData(pagemeasures);

                        rccdata.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                        rccdata.setNormalPercentage(pagemeasures.getNormalPercentage());
                        rccdata.setSlowPercentage(pagemeasures.getSlowPercentage());
                        rccdata.setErrorPercentage(pagemeasures.getErrorPercentage());

                        rccdata.setUserSession(pagemeasures.getUserSession());

                        // Keyed by the bare country name, so every city and region in a country
                        // rolls up into one entry.
                        rumCountryMap.put(mvCountryName, rccdata);
                    }
                    // The country entry gets the dashboard row only for keys in the "country" set.
                    if (countries.contains(rumID)) {
                        rccdata.setDDData(dashDataList);
                        rccdata.setDDResourceData(dynamicLog);
                    }
                    // Browser entries are keyed by the browser name alone. Browser version is not
                    // part of the key.
                    brData = (RUMSummaryData) rumBrMap
                            .get(mvbrowsername);
                    if (brData == null) {
                        brData = new RUMSummaryData();
                    }

                    if (pageTypelist.contains(pageType)) {

                        brData.setRequestCount(1);
                        brData.setPageLoadTime(pageload_time);
                        brData.setFrontEndTime(pagemeasures.getFrontEndtime());
                        brData.setPageRenderingTime(pagemeasures
                                .getPageRenderTime());

                        brData.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                        brData.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                        brData.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                        brData.setFirstByteTime(pagemeasures.getFirstByteTime());
                        brData.setResponseAvailableTime(pagemeasures
                                .getResponseAvailableTime());
                        brData.setNetworkTime(pagemeasures
                                .getServerConnectionTime());

                        brData.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                        brData.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        if (pagemeasures.isSlowRequest()) {
                            brData.setSlowRequestCount(1);
                        }
                        // The same waiver check, run again for the browser entry.
                        e2eerrormessage = pagemeasures.isErrorRequest();
                        if (e2eerrormessage) {
                            if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                                tknizerror = new StringTokenizer(errorMSG, "[]");
                                while (tknizerror.hasMoreTokens()) {
                                    boolean ignoreerrorcode = false;
                                    filterrorcode = tknizerror.nextToken();
                                    if (!filterrorcode.equals(",")) {
                                        StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                        while (ignorerror.hasMoreTokens()) {
                                            String ignoreerroradd = ignorerror
                                                    .nextToken();
                                            filterrorkey = ignoreerroradd.substring(
                                                    0, ignoreerroradd.indexOf(":"));
                                            String filterrorValue = ignoreerroradd
                                                    .substring(ignoreerroradd
                                                            .indexOf(":") + 1);
                                            if (filterrorcode.startsWith(filterrorkey)) {
                                                if (filterrorValue.equals("All")
                                                        || filterrorcode
                                                                .indexOf(filterrorValue) > -1) {
                                                    e2eerrormessage = false;
                                                    ignoreerrorcode = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (!ignoreerrorcode) {
                                            e2eerrormessage = true;
                                            brData.setErrorRequestCount(1);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                brData.setErrorRequestCount(1);
                            }
                        }
                        if (!pagemeasures.isSlowRequest() && !e2eerrormessage) {
                            brData.setNormalRequestCount(1);
                        }
                        if (!pagemeasures.isSlowRequest())
                            brData.setSatisfiedRequestCount(1);

                        if (pageload_time >= thresholdsecs)
                            brData.setFrustratedRequestCount(1);
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs))
                            brData.setToleratedRequestCount(1);

                        brData.setRUMData(pagemeasures);

                        brData.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                        brData.setNormalPercentage(pagemeasures.getNormalPercentage());
                        brData.setSlowPercentage(pagemeasures.getSlowPercentage());
                        brData.setErrorPercentage(pagemeasures.getErrorPercentage());

                        brData.setUserSession(pagemeasures.getUserSession());

                        // Stored only when the page type is listed.
                        rumBrMap.put(mvbrowsername, brData);
                    }
                    // The browser entry gets the dashboard row only for keys in the "browser" set.
                    if (browsers.contains(rumID)) {
                        brData.setDDData(dashDataList);
                        brData.setDDResourceData(dynamicLog);
                    }

                    // Device entries are keyed by the device type string and follow the same
                    // page-type filter as the location and browser blocks.
                    deviceTypeData = (RUMSummaryData) rumDeviceTypeMap.get(devicetype);
                    if (deviceTypeData == null) {
                        deviceTypeData = new RUMSummaryData();
                    }

                    if (pageTypelist.contains(pageType)) {
                        deviceTypeData.setRequestCount(1);
                        deviceTypeData.setPageLoadTime(pageload_time);
                        deviceTypeData.setFrontEndTime(pagemeasures.getFrontEndtime());
                        deviceTypeData.setPageRenderingTime(pagemeasures.getPageRenderTime());

                        deviceTypeData.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                        deviceTypeData.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                        deviceTypeData.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                        deviceTypeData.setFirstByteTime(pagemeasures.getFirstByteTime());
                        deviceTypeData.setResponseAvailableTime(pagemeasures.getResponseAvailableTime());
                        deviceTypeData.setNetworkTime(pagemeasures.getServerConnectionTime());

                        deviceTypeData.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                        deviceTypeData.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        if (pagemeasures.isSlowRequest()) {
                            deviceTypeData.setSlowRequestCount(1);
                        }
                        // The same waiver check, run again for the device entry.
                        e2eerrormessage = pagemeasures.isErrorRequest();
                        if (e2eerrormessage) {
                            if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                                tknizerror = new StringTokenizer(errorMSG, "[]");
                                while (tknizerror.hasMoreTokens()) {
                                    boolean ignoreerrorcode = false;
                                    filterrorcode = tknizerror.nextToken();
                                    if (!filterrorcode.equals(",")) {
                                        StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                        while (ignorerror.hasMoreTokens()) {
                                            String ignoreerroradd = ignorerror
                                                    .nextToken();
                                            filterrorkey = ignoreerroradd.substring(
                                                    0, ignoreerroradd.indexOf(":"));
                                            String filterrorValue = ignoreerroradd
                                                    .substring(ignoreerroradd
                                                            .indexOf(":") + 1);
                                            if (filterrorcode.startsWith(filterrorkey)) {
                                                if (filterrorValue.equals("All")
                                                        || filterrorcode
                                                                .indexOf(filterrorValue) > -1) {
                                                    e2eerrormessage = false;
                                                    ignoreerrorcode = true;
                                                }
                                                break;
                                            }
                                        }
                                        if (!ignoreerrorcode) {
                                            e2eerrormessage = true;
                                            deviceTypeData.setErrorRequestCount(1);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                deviceTypeData.setErrorRequestCount(1);
                            }
                        }
                        if (!pagemeasures.isSlowRequest() && !e2eerrormessage) {
                            deviceTypeData.setNormalRequestCount(1);
                        }
                        if (!pagemeasures.isSlowRequest())
                            deviceTypeData.setSatisfiedRequestCount(1);

                        if (pageload_time >= thresholdsecs)
                            deviceTypeData.setFrustratedRequestCount(1);
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs))
                            deviceTypeData.setToleratedRequestCount(1);

                        deviceTypeData.setRUMData(pagemeasures);

                        deviceTypeData.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                        deviceTypeData.setNormalPercentage(pagemeasures.getNormalPercentage());
                        deviceTypeData.setSlowPercentage(pagemeasures.getSlowPercentage());
                        deviceTypeData.setErrorPercentage(pagemeasures.getErrorPercentage());

                        deviceTypeData.setUserSession(pagemeasures.getUserSession());

                        // Stored only when the page type is listed.
                        rumDeviceTypeMap.put(devicetype, deviceTypeData);
                    }

                    // The device entry gets the dashboard row only for keys in the "device" set.
                    if (devices.contains(rumID)) {
                        deviceTypeData.setDDData(dashDataList);
                        deviceTypeData.setDDResourceData(dynamicLog);
                    }


                    // Page-type entries are keyed by the page type itself and are not filtered by
                    // pageTypelist, so unlisted page types get their own summaries here.
                    pageTypeData = (RUMSummaryData) rumPageTypeMap.get(pageType);
                    if (pageTypeData == null) {
                        pageTypeData = new RUMSummaryData();
                    }

                    pageTypeData.setRequestCount(1);
                    pageTypeData.setPageLoadTime(pageload_time);
                    pageTypeData.setFrontEndTime(pagemeasures.getFrontEndtime());
                    pageTypeData.setPageRenderingTime(pagemeasures.getPageRenderTime());

                    pageTypeData.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                    pageTypeData.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                    pageTypeData.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                    pageTypeData.setFirstByteTime(pagemeasures.getFirstByteTime());
                    pageTypeData.setResponseAvailableTime(pagemeasures.getResponseAvailableTime());
                    pageTypeData.setNetworkTime(pagemeasures.getServerConnectionTime());

                    pageTypeData.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                    pageTypeData.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                    if (pagemeasures.isSlowRequest()) {
                        pageTypeData.setSlowRequestCount(1);
                    }
                    // The same waiver check, run again for the page-type entry.
                    e2eerrormessage = pagemeasures.isErrorRequest();
                    if (e2eerrormessage) {
                        if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                            tknizerror = new StringTokenizer(errorMSG, "[]");
                            while (tknizerror.hasMoreTokens()) {
                                boolean ignoreerrorcode = false;
                                filterrorcode = tknizerror.nextToken();
                                if (!filterrorcode.equals(",")) {
                                    StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                    while (ignorerror.hasMoreTokens()) {
                                        String ignoreerroradd = ignorerror
                                                .nextToken();
                                        filterrorkey = ignoreerroradd.substring(
                                                0, ignoreerroradd.indexOf(":"));
                                        String filterrorValue = ignoreerroradd
                                                .substring(ignoreerroradd
                                                        .indexOf(":") + 1);
                                        if (filterrorcode.startsWith(filterrorkey)) {
                                            if (filterrorValue.equals("All")
                                                    || filterrorcode
                                                            .indexOf(filterrorValue) > -1) {
                                                e2eerrormessage = false;
                                                ignoreerrorcode = true;
                                            }
                                            break;
                                        }
                                    }
                                    if (!ignoreerrorcode) {
                                        e2eerrormessage = true;
                                        pageTypeData.setErrorRequestCount(1);
                                        break;
                                    }
                                }
                            }
                        } else {
                            pageTypeData.setErrorRequestCount(1);
                        }
                    }
                    if (!pagemeasures.isSlowRequest() && !e2eerrormessage) {
                        pageTypeData.setNormalRequestCount(1);
                    }
                    if (!pagemeasures.isSlowRequest())
                        pageTypeData.setSatisfiedRequestCount(1);

                    if (pageload_time >= thresholdsecs)
                        pageTypeData.setFrustratedRequestCount(1);
                    if ((pageload_time > thresholdsec)
                            && (pageload_time < thresholdsecs))
                        pageTypeData.setToleratedRequestCount(1);

                    pageTypeData.setRUMData(pagemeasures);

                    pageTypeData.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                    pageTypeData.setNormalPercentage(pagemeasures.getNormalPercentage());
                    pageTypeData.setSlowPercentage(pagemeasures.getSlowPercentage());
                    pageTypeData.setErrorPercentage(pagemeasures.getErrorPercentage());

                    pageTypeData.setUserSession(pagemeasures.getUserSession());

                    // Always stored, like the group entry.
                    rumPageTypeMap.put(pageType, pageTypeData);

                    // The page-type entry gets the dashboard row only for keys in the "pageType"
                    // set.
                    if (pageTypes.contains(rumID)) {
                        pageTypeData.setDDData(dashDataList);
                        pageTypeData.setDDResourceData(dynamicLog);
                    }

                    // key transaction patterns are "name:pattern" or "name=pattern"
                    boolean keyTransFlag = false;
                    String ktPatt = null;
                    String urlString = pagemeasures.getUrlString();
                    // With no patterns registered for this log label, keyTransFlag stays false and
                    // this dimension is skipped for the record.
                    if (EgRUMBase.keyTransactionPatterns.containsKey(logLabel)) {
                        ArrayList patns = (ArrayList) EgRUMBase.keyTransactionPatterns
                                .get(logLabel);
                        // Patterns are tried in list order, and the first match wins. A URL
                        // matching two patterns is counted only under the first pattern's name.
                        for (int k = 0; k < patns.size(); k++) {
                            String pat = (String) patns.get(k);
                            // Cleared for each pattern. A pattern that is null or has neither ':'
                            // nor '=' is skipped without matching.
                            mvkeyTransaction = "";
                            if (pat != null) {
                                // ':' is tested before '='. For example, "Cart=x:/cart*" splits
                                // into the name "Cart=x" and the pattern "/cart*".
                                if (pat.indexOf(":") > -1) {
                                    mvkeyTransaction = pat.substring(0,
                                            pat.indexOf(":"));
                                    ktPatt = pat.substring(pat.indexOf(":") + 1);
                                    // On a match, mvkeyTransaction still holds the winning name,
                                    // and that name becomes the map key below.
                                    if (patternMatch(urlString, ktPatt)) {
                                        keyTransFlag = true;
                                        break;
                                    }
                                } else if (pat.indexOf("=") > -1) {
                                    mvkeyTransaction = pat.substring(0,
                                            pat.indexOf("="));
                                    ktPatt = pat.substring(pat.indexOf("=") + 1);
                                    if (patternMatch(urlString, ktPatt)) {
                                        keyTransFlag = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }                    
                    // The key-transaction entry is updated only on a pattern match, and it is
                    // always stored afterwards.
                    if (keyTransFlag) 
                    {
                    	kTransactionData = (RUMSummaryData) rumKeyTransactionMap.get(mvkeyTransaction);
                        if (kTransactionData == null) 
                        	kTransactionData = new RUMSummaryData();
                    	
                    	
                    	// Unlike the other dimensions, the dashboard row and resource log are
                    	// attached on every matching record, with no pagecomponentsMap set
                    	// consulted.
                    	kTransactionData.setDDData(dashDataList);
                    	kTransactionData.setDDResourceData(dynamicLog);
                        
                    	kTransactionData.setRequestCount(1);
                    	kTransactionData.setPageLoadTime(pageload_time);
                    	kTransactionData.setFrontEndTime(pagemeasures.getFrontEndtime());
                    	kTransactionData.setPageRenderingTime(pagemeasures.getPageRenderTime());

                    	kTransactionData.setDocumentReadyTime(pagemeasures.getDocumentReadyTime());
                    	kTransactionData.setDomDownloadTime(pagemeasures.getDocumentDownloadTime());
                    	kTransactionData.setDomProcessingTime(pagemeasures.getDocumentProcessingTime());

                    	kTransactionData.setFirstByteTime(pagemeasures.getFirstByteTime());
                    	kTransactionData.setResponseAvailableTime(pagemeasures.getResponseAvailableTime());
                    	kTransactionData.setNetworkTime(pagemeasures.getServerConnectionTime());

                    	kTransactionData.setDNSLookUpTime(pagemeasures.getDNSLookUpTime());
                    	kTransactionData.setTCPConnectionTime(pagemeasures.getTCPConnectionTime());

                        // Here a slow request counts as slow only when it is not also an error
                        // request. The other dimensions count every slow request.
                        if (pagemeasures.isSlowRequest() && (!pagemeasures.isErrorRequest()))
                        	kTransactionData.setSlowRequestCount(1);

                        // The same waiver check, run again for the key-transaction entry.
                        e2eerrormessage = pagemeasures.isErrorRequest();
                      if (e2eerrormessage) {
                          if (e2eerrormesg != null && !e2eerrormesg.equals("None")) {
                              tknizerror = new StringTokenizer(errorMSG, "[]");
                              while (tknizerror.hasMoreTokens()) {
                                  boolean ignoreerrorcode = false;
                                  filterrorcode = tknizerror.nextToken();
                                  if (!filterrorcode.equals(",")) {
                                      StringTokenizer ignorerror = new StringTokenizer(e2eerrormesg, ",");
                                      while (ignorerror.hasMoreTokens()) {
                                          String ignoreerroradd = ignorerror
                                                  .nextToken();
                                          filterrorkey = ignoreerroradd.substring(
                                                  0, ignoreerroradd.indexOf(":"));
                                          String filterrorValue = ignoreerroradd
                                                  .substring(ignoreerroradd
                                                          .indexOf(":") + 1);
                                          if (filterrorcode.startsWith(filterrorkey)) {
                                              if (filterrorValue.equals("All")
                                                      || filterrorcode
                                                              .indexOf(filterrorValue) > -1) {
                                                  e2eerrormessage = false;
                                                  ignoreerrorcode = true;
                                              }
                                              break;
                                          }
                                      }
                                      if (!ignoreerrorcode) {
                                          e2eerrormessage = true;
                                    	  kTransactionData.setErrorRequestCount(1);
                                          break;
                                      }
                                  }
                              }
                          } else {
                        	  kTransactionData.setErrorRequestCount(1);
                          }
                      }
                      
                    	// Normal, satisfied, frustrated and tolerated follow the same rules as in
                    	// the other dimensions.
                    	if (!pagemeasures.isSlowRequest() && !e2eerrormessage)
                    		kTransactionData.setNormalRequestCount(1);
                        
                    	if (!pagemeasures.isSlowRequest())
                    		kTransactionData.setSatisfiedRequestCount(1);

                    	if (pageload_time >= thresholdsecs)
                    		kTransactionData.setFrustratedRequestCount(1);
                        
                        if ((pageload_time > thresholdsec)
                                && (pageload_time < thresholdsecs))
                        	kTransactionData.setToleratedRequestCount(1);

                        kTransactionData.setRUMData(pagemeasures);

                        kTransactionData.setRequestPerMinute(pagemeasures.getRequestPerMinute());
                        kTransactionData.setNormalPercentage(pagemeasures.getNormalPercentage());
                        kTransactionData.setSlowPercentage(pagemeasures.getSlowPercentage());
                        kTransactionData.setErrorPercentage(pagemeasures.getErrorPercentage());
                        kTransactionData.setUserSession(pagemeasures.getUserSession());

                        // Keyed by the name part of the matched pattern, so several patterns that
                        // share a name fold into one entry.
                        rumKeyTransactionMap.put(mvkeyTransaction, kTransactionData);
                    }

                } catch (Exception secondex) {
                    logger.error("[" + logLabel
                            + "] Exception in computeSummarizedData method ", secondex);
                }
            }

            // Key names here are what callers look up. The city-level map is published as
            // "entireLocation", not "city".
            Hashtable measurecateory = new Hashtable();
            measurecateory.put("application", rumAppMap);
            measurecateory.put("group", rumGrpMap);
            measurecateory.put("entireLocation", rumCityMap);
            measurecateory.put("region", rumRegionMap);
            measurecateory.put("country", rumCountryMap);
            measurecateory.put("browser", rumBrMap);
            measurecateory.put("device", rumDeviceTypeMap);
            measurecateory.put("pageType", rumPageTypeMap);
            measurecateory.put("keyTransaction", rumKeyTransactionMap);

            return measurecateory;

        } catch (Exception ex) {
            logger.error("[" + logLabel
                    + "] Exception in summarizedData method " + ex.getMessage());
            logger.trace("[" + logLabel
                    + "] Exception in summarizedData method ", ex);
        }
        return null;
    }

    /**
     * Tests whether a URL fits a key-transaction pattern. "*" matches anything. A pattern without
     * '*' must equal the URL, ignoring case. Otherwise the pieces between stars must appear in
     * order, case-sensitively, with the first piece anchored at the start unless the pattern
     * begins with '*', and the last piece anchored at the end unless the pattern ends with '*'.
     */
    private boolean patternMatch(String orgstring, String teststring) {
        if (teststring.equals("*"))
            return true;
        // The exact-match branch ignores case, but the wildcard path below compares
        // case-sensitively.
        if (teststring.indexOf("*") < 0)
            return (orgstring.equalsIgnoreCase(teststring));
        boolean result = false;
        boolean endpoint = false;
        boolean startpoint = false;
        // A pattern that doesn't start with '*' anchors its first piece to the start of the URL,
        // and one that doesn't end with '*' anchors its last piece to the end.
        if (!(teststring.startsWith("*")))
            startpoint = true;
        if (!(teststring.endsWith("*")))
            endpoint = true;

        // Consecutive stars produce no empty tokens. "a**b" gives the same two pieces as "a*b".
        StringTokenizer st = new StringTokenizer(teststring, "*");
        int count = st.countTokens();
        // Reached with zero tokens only when the pattern is made entirely of stars, such as "**".
        // Since it isn't exactly "*", it matches nothing.
        if (count <= 0)
            return false;
        String testvalue = new String(orgstring); // used to obtain substrings

        String[] tokens = new String[count];
        for (int j = 0; j < tokens.length; j++) {
            tokens[j] = st.nextToken();
        }

        int position = 0; // index of the found string
        // The anchor checks run before the in-order scan and can reject early. The scan below must
        // still succeed.
        if (startpoint) {
            if (!testvalue.startsWith(tokens[0]))
                return false;
        }
        if (endpoint) {
            if (!testvalue.endsWith(tokens[(tokens.length - 1)]))
                return false;
        }
        String thisToken = null;

        for (int i = 0; i < count; i++) {
            thisToken = tokens[i];
            if ((position = testvalue.indexOf(thisToken)) == -1) {
                return false;
            } else {
                result = true;
                position += thisToken.length();
                // Cutting past the matched piece stops later pieces from matching text that was
                // already used, which keeps the pieces in pattern order.
                testvalue = new String(testvalue.substring(position));
            }
        }

        // True only when every piece was found in order, since any missing piece returns false
        // earlier.
        return result;

    }

}
