package com.eg.methodtrace;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * The PatternRegistry manages the URL patterns which are monitored
 * and keeps track of all the statistics information collected for them.
 */
public class PatternRegistry {

	/** The pattern stats one. Maintains the count information of each pattern */
	private static Hashtable patternStatsOne;
	/** The pattern stats two. Maintains the count information of each pattern */
	private static Hashtable patternStatsTwo;
	/** The pattern measures. Maintains the measures like response, error information */
	private static Hashtable patternMeasures;
	/** True while patternStatsTwo is the active table, false while patternStatsOne is */
	private static boolean patternFlipped;

	/** The group stats one. Maintains the count information of each group */
	private static Hashtable groupStatsOne;
	/** The group stats two. Maintains the count information of each group */
	private static Hashtable groupStatsTwo;
	/** The group measures. Maintains the measures like response, error information */
	private static Hashtable groupMeasures;
	/** True while groupStatsTwo is the active table, false while groupStatsOne is */
	private static boolean groupFlipped;

	/** The previous pattern filter. */
	private static ArrayList previousPatternFilter;
	/** The previous url filter. */
	private static ArrayList previousUrlFilter;
	/** The summary measures. Maintains the summary statistics information across all the patterns. */
	private static Hashtable summaryMeasures;
	/** The inactive counts. Maintains information about inactive patterns */
	private static Hashtable inactiveCounts;

	/** The last cleanup time. */
	private static long lastCleanupTime;
	
	/** Whether URL grouping is enabled */
	private static boolean enabled;
	
	/**
	 * <h5>Function</h5>
	 * <P>initializes all the required values.</P>
	 */
	static {
		try {
			patternStatsOne = new Hashtable();
			patternStatsTwo = new Hashtable();
			patternMeasures = new Hashtable();
			// false means table one is active first, for both patterns and groups.
			patternFlipped = false;
			groupStatsOne = new Hashtable();
			groupStatsTwo = new Hashtable();
			groupMeasures = new Hashtable();
			groupFlipped = false;
			previousPatternFilter = new ArrayList();
			previousUrlFilter = new ArrayList();
			summaryMeasures = new Hashtable();
			inactiveCounts = new Hashtable();
			// The first inactive-pattern cleanup can happen only two measure periods after class
			// load.
			lastCleanupTime = CommonUtils.currentTimeMillis();
			enabled = true;
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Parses the UrlPrefix property string and sets its values in patternTable and keyPattern the list
	 * will contain Key Urls and table will hold info about the prefix patterns.
	 *
	 * @param patternProps The Url Patterns property.
	 */
	public static void configurePatterns(String patternProps) {
		try {
			ArrayList patternArrayList = new ArrayList();
			Hashtable patternTable = new Hashtable();
			if (patternProps != null) {
				// "none" in any case turns grouping off, and setEnabled(false) clears all group
				// data.
				if(patternProps.equalsIgnoreCase("none")){
					setEnabled(false);
				}else{
					String groupArray[] = patternProps.split(",");
					if (groupArray.length != 0) {
						for (String groupStr : groupArray) {
							// Each comma-separated entry has the form "key:prefix". An entry
							// without a colon has no second part and is skipped.
							String keyPattern[] = groupStr.split(":");
							if (keyPattern.length < 2) {
								continue;
							}
							keyPattern[0] = keyPattern[0].trim();
							keyPattern[1] = keyPattern[1].trim();
							// The list keeps the input order, so the first entries are kept when
							// the limit is hit. A repeated key appears twice in the list, counts
							// twice toward the limit, and both puts write the last prefix given
							// for it.
							patternArrayList.add(keyPattern[0]);
							patternTable.put(keyPattern[0], keyPattern[1]);
						}
						if(patternTable.size() > 0){
							enabled = true;
						}else{
							setEnabled(false);
						}
					}
				}
			}else{
				setEnabled(false);
			}
			if(enabled){	
				// The loop works on a clone of the keys because removeGroupPattern removes from
				// patternValues while the keys are being listed. Every existing group, with its
				// stats and measures, is dropped before the new list is applied.
				Enumeration patternEnum = ((Hashtable)PropsManager.patternValues.clone()).keys();
				int j = 0, k = 0;
				PatternRegistry.setEnabled(true);
				while (patternEnum.hasMoreElements()) {
					String groupName = (String) patternEnum.nextElement();
					PatternRegistry.removeGroupPattern(groupName);
				}			
				// j starts at the number of groups left after the removal, and the limit from
				// getMaxManualGrouped caps the total.
				j = PropsManager.patternValues.size();
				while(k<patternArrayList.size()){
					String keyUrl = (String)patternArrayList.get(k);
					if(j < PropsManager.getMaxManualGrouped()){			
						String urlPrefix = (String)patternTable.get(keyUrl);
						BtmLog.logger.debug("Updating Key Pattern :" + keyUrl + " with its value :" + urlPrefix);
						PropsManager.patternValues.put(keyUrl, urlPrefix);
						j++;
					}else{
						BtmLog.logger.warn("Could not be added the Pattern \""+keyUrl+"\" . Since max grouped URL limit is reached (" + PropsManager.getMaxManualGrouped()+ ")");					
					}
					k++;
				}
			}
			// Creates both stats tables and a measure for every group that is now configured, so
			// toggleGroupStats will find them.
			ensureGroupStats();
			patternArrayList.clear();
			patternArrayList = null;
			patternTable.clear();
			patternTable = null;
			BtmLog.logger.debug("URL Pattern data updated with " + PropsManager.patternValues.toString());
		} catch (MonitorException ue) {
		}
	}
	
	/**
	 * Sets the UrlGroup enabled or not.
	 *
	 * @param enable true if UrlGroup is enabled else false
	 */
	public static void setEnabled(boolean enable){
		// Turning grouping off also clears the group list and all group stats and measures.
		// Turning it back on restores nothing.
		enabled = enable;
		if(!enabled){
			PropsManager.patternValues.clear();
			groupStatsOne.clear();
			groupStatsTwo.clear();
			groupMeasures.clear();
		}
	}

	/**
	 * Sets the pattern filter.
	 *
	 * @param excludedPatterns The excluded patterns property
	 */
	public static void setPatternFilter(String excludedPatterns) {
		// The argument must not be null. "None" in any case, or a blank string, leaves the current
		// excluded-pattern filter as it is.
		if (!excludedPatterns.equalsIgnoreCase("None")) {
			if (excludedPatterns.trim().length() == 0) {
				return;
			}
			// The whole raw string is stored, so the list is rebuilt only when the text changes.
			// The same items in a different order or with other spacing count as a change.
			if (previousPatternFilter.contains(excludedPatterns)) {
				BtmLog.logger.debug("Both current Filtered Pattern and Previous Filterd Patterns are Same");
			} else {
				PropsManager.excludedPatterns.clear();
				String patterns[] = excludedPatterns.split(",");
				for(String pattern: patterns)
				PropsManager.excludedPatterns.add(pattern.trim());
				previousPatternFilter.clear();
				previousPatternFilter.add(excludedPatterns);
			}
		}
	}

	/**
	 * Sets the url filter.
	 *
	 * @param manualExcludedPatterns The manual excluded patterns property
	 */
	public static void setUrlFilter(String manualExcludedPatterns) {
		// Same rules as setPatternFilter, applied to PropsManager.manualExcludedPatterns.
		if (!manualExcludedPatterns.equalsIgnoreCase("None")) {
			if (manualExcludedPatterns.trim().length() == 0) {
				return;
			}
			if (previousUrlFilter.contains(manualExcludedPatterns)) {
				BtmLog.logger.debug("Both current Filtered Pattern and Previous Filterd Patterns are Same");
			} else {
				PropsManager.manualExcludedPatterns.clear();
				String patterns[] = manualExcludedPatterns.split(",");
				for(String pattern: patterns)
				PropsManager.manualExcludedPatterns.add(pattern.trim());
				previousUrlFilter.clear();
				previousUrlFilter.add(manualExcludedPatterns);
			}
		}
	}

	/**
	 * Returns all the stats information collected for each pattern.
	 *
	 * @param isKey true for the grouped (key) patterns, false for the other patterns
	 * @return The stats information collected for each pattern
	 */
	public static Hashtable getStats(boolean isKey) {
		// Returns the table that is active now, not a copy. Callers that hold it across a toggle
		// end up holding the table being drained.
		try {
			if (isKey){
				if (groupFlipped){
					return groupStatsTwo;
				}else{
					return groupStatsOne;
				}
			}else{
				if (patternFlipped){
					return patternStatsTwo;
				}else{
					return patternStatsOne;
				}
			}	
		} catch (MonitorException ue) {
			return null;
		}
	}

	/**
	 * Returns pattern measures.
	 *
	 * @return pattern measures
	 */
	private static Hashtable getPatternMeasures() {
			return patternMeasures;
	}
	
	/**
	 * Returns group measures.
	 *
	 * @return group measures
	 */
	private static Hashtable getGroupMeasures() {
		return groupMeasures;
}


	/**
	 * Switches the stats information to be used.
	 */
	public static void togglePatternStats() {
		// Double buffering: the flag flips first, so new hits go to the other table while this one
		// is drained. Every key of otherValues must already have an entry in both tables (see
		// ensureAllPatternStats), because each removed stat is read without a null check.
		URLPatternMeasure summaryMeasure = (URLPatternMeasure)summaryMeasures.get("SUMMARY_PATTERN");
		if (patternFlipped) {
			patternFlipped = false;
			Iterator it = PropsManager.otherValues.keySet().iterator();
			while (it.hasNext()) {
				String patternName = (String) it.next();
				// Each drained entry is swapped for a fresh PatternStats, so the table is empty
				// and ready when it becomes active again on the next toggle.
				PatternStats stat = (PatternStats)patternStatsTwo.remove(patternName);				
				patternStatsTwo.put(patternName, new PatternStats(patternName));
				// Only an updated stat is folded into the pattern's measure and the summary.
				// Activity clears the inactive count, and each idle period adds one to it, so the
				// count is the number of consecutive idle toggles.
				if (stat.hasData) {
					((URLPatternMeasure)patternMeasures.get(patternName)).update(stat, summaryMeasure, true);
					inactiveCounts.remove(patternName);
					stat = null;
				} else {
					stat = null;
					Integer count = (Integer) inactiveCounts.get(patternName);
					if (count != null) {
						count = new Integer(count.intValue() + 1);
						inactiveCounts.put(patternName, count);
					} else {
						inactiveCounts.put(patternName, new Integer(1));
					}
				}
			}
		} else {
			patternFlipped = true;
			Iterator it = PropsManager.otherValues.keySet().iterator();
			while (it.hasNext()) {
				String patternName = (String) it.next();
				PatternStats stat = (PatternStats)patternStatsOne.remove(patternName);
				patternStatsOne.put(patternName, new PatternStats(patternName));
				if (stat.hasData) {
					((URLPatternMeasure)patternMeasures.get(patternName)).update(stat, summaryMeasure, true);
					inactiveCounts.remove(patternName);
					stat = null;
				} else {
					stat = null;
					Integer count = (Integer) inactiveCounts.get(patternName);
					if (count != null) {
						count = new Integer(count.intValue() + 1);
						inactiveCounts.put(patternName, count);
					} else {
						inactiveCounts.put(patternName, new Integer(1));
					}
				}
			}
		}
	}
	
	/**
	 * Switches the stats information to be used.
	 */
	public static void toggleGroupStats() {
		// Same double buffering as togglePatternStats, but over patternValues and the group
		// tables. Groups keep no inactive count, so cleanupInactivePatterns never removes them.
		URLPatternMeasure summaryMeasure = (URLPatternMeasure)summaryMeasures.get("SUMMARY_PATTERN");
		if (groupFlipped) {
			groupFlipped = false;
			Iterator it = PropsManager.patternValues.keySet().iterator();
			while (it.hasNext()) {
				String patternName = (String) it.next();
				PatternStats stat = (PatternStats)groupStatsTwo.remove(patternName);				
				groupStatsTwo.put(patternName, new PatternStats(patternName));
				// The false flag sends group data into the pattern's own measure, and true is used
				// for plain patterns. What the flag changes lies inside URLPatternMeasure.update.
				if (stat.hasData) {					
					((URLPatternMeasure)groupMeasures.get(patternName)).update(stat, summaryMeasure, false);
				} 
				stat = null;
			}
		} else {
			groupFlipped = true;
			Iterator it = PropsManager.patternValues.keySet().iterator();
			while (it.hasNext()) {
				String patternName = (String) it.next();
				PatternStats stat = (PatternStats)groupStatsOne.remove(patternName);
				groupStatsOne.put(patternName, new PatternStats(patternName));
				if (stat.hasData) {					
					((URLPatternMeasure)groupMeasures.get(patternName)).update(stat, summaryMeasure, false);
					
				} 
				stat = null;
			}
		}
	}

	/**
	 * Ensures that all the stats information is available in both the stats tables.
	 */
	public static void ensureAllPatternStats() {
		try {
			Enumeration urlKeys = PropsManager.otherValues.keys();
			while (urlKeys.hasMoreElements()) {
				String tempKey = (String) urlKeys.nextElement();
				// Both tables and the measure are created only when missing, so calling this again
				// keeps the counts collected so far.
				ensurePatternStats(tempKey, null);
				ensurePatternMeasure(tempKey, null);
			}
		} catch (MonitorException ue) {
		}
	}
	
	/**
	 * Inits the summary.
	 */
	static void initSummary(){
		try {
			URLPatternMeasure summaryMeasure = new URLPatternMeasure();
			summaryMeasures.put("SUMMARY_PATTERN", summaryMeasure);
		} catch (MonitorException ue) {			
		}
	}

	/**
	 * Ensures that the stats information is available for the specified pattern. The stats will be initialized in 
	 * both the tables if its not already there
	 *
	 * @param pattern The pattern
	 */
	private static void ensurePatternStats(String pattern, String classPattern) {
		try {
			PatternStats tableStat = (PatternStats)patternStatsOne.get(pattern);
			if (tableStat == null) {
				tableStat = new PatternStats(pattern);
				patternStatsOne.put(pattern, tableStat);
			}
			tableStat = (PatternStats)patternStatsTwo.get(pattern);
			if (tableStat == null) {
				tableStat = new PatternStats(pattern);
				patternStatsTwo.put(pattern, tableStat);
			}
		} catch (MonitorException ue) {
		}
	}
	
	/**
	 * Ensure pattern measure.
	 *
	 * @param pattern the pattern
	 * @param classPattern the class pattern
	 */
	private static void ensurePatternMeasure(String pattern, String classPattern) {
		try {
			URLPatternMeasure tableMeasure = (URLPatternMeasure)patternMeasures.get(pattern);
			if (tableMeasure == null) {
				URLPatternMeasure patternMeasure = new URLPatternMeasure(pattern);
				patternMeasures.put(pattern, patternMeasure);
			}
		} catch (MonitorException ue) {
		}
	}
	
	/**
	 * Ensure group stats.
	 */
	public static void ensureGroupStats(){
		try {
			// Same as ensureAllPatternStats, but for the configured groups.
			Enumeration urlKeys = PropsManager.patternValues.keys();
			while (urlKeys.hasMoreElements()) {
				String tempKey = (String) urlKeys.nextElement();
				ensureGroupStatsTables(tempKey, null);
				ensureGroupMeasure(tempKey, null);
			}
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Ensure group measure.
	 *
	 * @param groupName the group name
	 * @param classPattern the class pattern
	 */
	private static void ensureGroupMeasure(String groupName, String classPattern) {
		URLPatternMeasure tableMeasure = (URLPatternMeasure)groupMeasures.get(groupName);
		if (tableMeasure == null) {
			URLPatternMeasure patternMeasure = new URLPatternMeasure(groupName);
			groupMeasures.put(groupName, patternMeasure);
		}
	}

	/**
	 * Ensures that the stats information is available for the specified pattern. The stats will be initialized in 
	 * both the tables if its not already there
	 *
	 * @param pattern The pattern
	 */
	private static void ensureGroupStatsTables(String pattern, String classPattern) {
		try {
			PatternStats tableStat = (PatternStats)groupStatsOne.get(pattern);
			if (tableStat == null) {
				tableStat = new PatternStats(pattern);
				groupStatsOne.put(pattern, tableStat);
			}
			tableStat = (PatternStats)groupStatsTwo.get(pattern);
			if (tableStat == null) {
				tableStat = new PatternStats(pattern);
				groupStatsTwo.put(pattern, tableStat);
			}
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Removes the pattern information from the stored pattern list.
	 *
	 * @param pattern The pattern
	 */
	private static void removePattern(String pattern) {
		try {
			// Removes the pattern from the pattern list as well as from its tables, so later
			// toggles no longer visit it.
			PropsManager.otherValues.remove(pattern);
			patternStatsOne.remove(pattern);
			patternStatsTwo.remove(pattern);
			patternMeasures.remove(pattern);
		} catch (MonitorException ue) {
		}
	}
	
	/**
	 * Removes the group pattern.
	 *
	 * @param groupPattern the group pattern
	 */
	private static void removeGroupPattern(String groupPattern) {
		try {
			PropsManager.patternValues.remove(groupPattern);
			groupStatsOne.remove(groupPattern);
			groupStatsTwo.remove(groupPattern);
			groupMeasures.remove(groupPattern);
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Returns the measurement cutoff period.
	 *
	 * @return The measurement cut off period
	 */
	public static long getMeasurePeriod() {
		return PropsManager.switchoverCutoff;
	}

	/**
	 * Sets the port used by the trace listener agent.
	 *
	 * @param portNumber The port
	 */
	public static void setBtmPort(String portNumber) {
		try {
			// The current port is recorded as previous before parsing. If the parse fails, the
			// current port stays unchanged and no change is flagged.
			setPreviousPort();
			PropsManager.btmPort = Integer.parseInt(portNumber);
			BtmLog.logger.debug("BTM_Port parsed and set to " + getBtmPort());
			setPortChangeStatus();
		} catch (NumberFormatException nfe) {
		}
	}

	/**
	 * Returns the port used by the trace listener agent.
	 *
	 * @return The port number
	 */
	public static int getBtmPort() {
		return PropsManager.btmPort;
	}

	/**
	 * Remembers the current port as the previous port.
	 */
	private static void setPreviousPort() {
		try {
			PropsManager.previousPort = getBtmPort();
			BtmLog.logger.debug("Previous BTM_Port set to " + getPreviousPort());
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Returns the port used by the trace listener agent previously.
	 *
	 * @return The previous port number
	 */
	public static int getPreviousPort() {
		return PropsManager.previousPort;
	}

	/**
	 * Returns the method cutoff, in milliseconds, that execution times are compared with.
	 *
	 * @return The method cutoff in milliseconds
	 */
	public static double getMethodCutoff() {
		return PropsManager.getMethodCutoff();
	}

	/**
	 * Checks the value of the portChanged variable.
	 *
	 * @return true, if is port changed
	 */
	public static boolean isPortChanged() {
		return PropsManager.portChanged;
	}

	/**
	 * Toggles the value of portChanged to false (port change has been handled).
	 */
	public static void clearPortChange() {
		try {
			BtmLog.logger.debug("Port change handled");
			PropsManager.portChanged = false;
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Toggles the value of portChanged to true (port change has happened).
	 */
	public static void setPortChangeStatus() {
		try {
			BtmLog.logger.debug("Registered port change in properties");
			PropsManager.portChanged = true;
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Checks the value of the measurePeriodChanged variable.
	 *
	 * @return true, if is measure period changed
	 */
	public static boolean isMeasurePeriodChanged() {
		return PropsManager.measurePeriodChanged;
	}

	/**
	 * Toggles the value of measurePeriodChanged to false (measure period change has been handled).
	 */
	public static void clearMeasurePeriodChange() {
		try {
			BtmLog.logger.debug("Measure Period change handled");
			PropsManager.measurePeriodChanged = false;
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Toggles the value of measurePeriodChanged to true (measure period change has happened).
	 */
	public static void setMeasurePeriodChangeStatus() {
		try {
			BtmLog.logger.debug("Registered measure period change in properties");
			PropsManager.measurePeriodChanged = true;
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Sets the designated agent; afterwards only requests from that agent are accepted.
	 *
	 * @param designatedAgentName The designated agent name
	 */
	public static void setDesignatedAgent(String designatedAgentName) {
		try {
			// Resolve the designated agent's address
			PropsManager.designatedAgent = InetAddress.getByName(designatedAgentName);
			// Accept requests from the designated agent only
			PropsManager.designatedAgentOnly = true;
			// Mark the designated agent change as pending
			PropsManager.designatedAgentPending = true;
			BtmLog.logger.debug("Accepting requests from Designated Agents only. Designated agent is now " + designatedAgentName);
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the designated agent flag to false.
	 */
	public static void clearDesignatedAgent() {
		try {
			// Only clears the agent and the restriction. designatedAgentPending is left for
			// clearAgentPending.
			PropsManager.designatedAgent = null;
			// Make the designatedAgentOnly to false
			PropsManager.designatedAgentOnly = false;
			BtmLog.logger.debug("Not using designated agents any more.");
		} catch (MonitorException ue) {
		}
	}

	/**
	 * Returns the designated agent.
	 *
	 * @return the designated agent
	 */
	public static InetAddress getDesignatedAgent() {
		return PropsManager.designatedAgent;
	}

	/**
	 * Returns the value of the designatedAgentOnly variable.
	 *
	 * @return true, if is designated agent only
	 */
	public static boolean isDesignatedAgentOnly() {
		return PropsManager.designatedAgentOnly;
	}

	/**
	 * Returns the value of the designatedAgentPending variable.
	 *
	 * @return true, if is agent pending
	 */
	public static boolean isAgentPending() {
		return PropsManager.designatedAgentPending;
	}

	/**
	 * Clears the value of the designatedAgentPending variable.
	 */
	public static void clearAgentPending() {
		PropsManager.designatedAgentPending = false;
	}

	/**
	 * Sends the data back to the trace listener agent.
	 *
	 * @param out The stream on which the data has to be written
	 * @param tl The input stream of the connection
	 * @param sentAlready Flag to indicate whether the data has already been sent
	 * @param requestType Type whether the data is for grouped patterns or other patterns
	 */
	public static void sendDataToAgent(ObjectOutputStream out, ObjectInputStream tl, boolean sentAlready, String requestType) {
		try {
			Hashtable dataToBeSent = new Hashtable();
			int count = 0;
			//This list contains the url patterns without error URLs with their avg.responseTime  
			ArrayList groupedUrlAvgResponseList = null;
			// "BusinessTransTest" covers plain patterns and "KBusinessTransTest" covers groups.
			// Any other type sends an empty table.
			if (requestType.equals("BusinessTransTest")) {
				if (PropsManager.otherValues.size() > PropsManager.getMaxAutoGrouped()) {
					// When the data was already sent, the measures are still taken so they reset,
					// but the results are thrown away.
					if (sentAlready) {
						Enumeration it = PropsManager.otherValues.keys();
						while (it.hasMoreElements()) {
							String patternName = (String) it.nextElement();
							URLPatternMeasure patternMeasure = (URLPatternMeasure) getPatternMeasures().get(patternName);
							if (patternMeasure != null) {
								Hashtable patternMeasures = patternMeasure.takeMeasures();
								patternMeasure = null;
								patternMeasures = null;
							}
						}
					} else {
						Enumeration it = PropsManager.otherValues.keys();
						Hashtable tempNormalGroupUrlWithResponse = new Hashtable();
						Hashtable tempGroupUrlWithResponse = new Hashtable();
						
						BtmLog.logger.debug("Deciding Top 'N' Patterns from the pattern list of " + PropsManager.otherValues.size());
						
						while (it.hasMoreElements()) {
							String patternName = (String) it.nextElement();
							URLPatternMeasure patternMeasure = (URLPatternMeasure) getPatternMeasures().get(patternName);
							boolean hasErrorUrls = patternMeasure.hasErrorUrls();
							// The ranking value is the error ratio, even though the variable names
							// speak of response time.
							double avgResponse = patternMeasure.getErrorRatio();							
							if(hasErrorUrls){
								tempGroupUrlWithResponse.put(patternName, avgResponse);
							}else{									
								tempNormalGroupUrlWithResponse.put(patternName, avgResponse);
							}
						}
						//Get the groupedUrls With Error
						//List[<Url, avg. Response Time>]
						ArrayList errorUrlAvgResponseList = new ArrayList(tempGroupUrlWithResponse.entrySet());
						groupedUrlAvgResponseList = new ArrayList(tempNormalGroupUrlWithResponse.entrySet());
						
						//Sort the Collection in Decreasing order by Double value
						Collections.sort(errorUrlAvgResponseList, new Comparator() {
							    public int compare(Object o1, Object o2) {
							    	try {
								        Map.Entry e1 = (Map.Entry) o1;
								        Map.Entry e2 = (Map.Entry) o2;
								        Double d1 = (Double) e1.getValue();
								        Double d2 = (Double) e2.getValue();
								        return d2.compareTo(d1);
							    	}
							    	catch (MonitorException ue){
							    	}
							    	
							    	return 0;
							    }
							});
						
						BtmLog.logger.warn("No.of Patterns with Error URLs - "+errorUrlAvgResponseList);
						
						int errorURLsSize = errorUrlAvgResponseList.size();
						int autoGropuedLimit = PropsManager.getMaxAutoGrouped();						
						// The other patterns are sorted only when the error patterns alone do not
						// fill the limit. Otherwise none of them gets sent anyway.
						if(errorURLsSize < autoGropuedLimit){
							 //Sort the Collection in Decreasing order
							 Collections.sort(groupedUrlAvgResponseList, new Comparator() { 
								    public int compare(Object o1, Object o2) {
								    	try {
									        Map.Entry e1 = (Map.Entry) o1;
									        Map.Entry e2 = (Map.Entry) o2;
									        Double d1 = (Double) e1.getValue();
									        Double d2 = (Double) e2.getValue();
									        return d2.compareTo(d1);
								    	}
								    	catch (MonitorException ue){
								    	}
								    	
								    	return 0;
								    }
								});
							 BtmLog.logger.warn("Grouped URL's are sorted based on the avg.response time. Sorted list is :"+groupedUrlAvgResponseList);
						}else{
			    		BtmLog.logger.warn("No.of Patterns with Error URLs MaxLimit ("+autoGropuedLimit+") is reached, So discarding remaining Gropued URLs");
						}						
						boolean limitReached=false;
						for(int iLoop=0;iLoop< errorURLsSize;iLoop++){
							String patternName = (String) ((Map.Entry) errorUrlAvgResponseList.get(iLoop)).getKey();
							URLPatternMeasure patternMeasure = (URLPatternMeasure) getPatternMeasures().get(patternName);
							if (patternMeasure != null) {
								Hashtable patternMeasures = patternMeasure.takeMeasures();
								// After the limit is reached, the measures of the remaining
								// patterns are still taken, which resets them, and then discarded.
								if(!limitReached) {
								    if(patternMeasures != null) {
									   dataToBeSent.put(patternName, patternMeasures);
									   count++;
								    } else {
									   BtmLog.logger.debug(patternName + " -> No data to trasmit.......");
								    }
								}else{
									try{
										patternMeasures.clear();
										patternMeasures = null;
									} catch (Exception ex) {
									}
								}
								patternMeasure = null;
								patternMeasures = null;
							}
							// count only rises when a pattern has data, so patterns without data
							// do not use up the limit.
							if(count >= PropsManager.getMaxAutoGrouped()) {
								limitReached = true;
							}
						}
						int groupedUrList = groupedUrlAvgResponseList.size();
						for(int iLoop=0;iLoop<groupedUrList;iLoop++){
							String patternName = (String) ((Map.Entry) groupedUrlAvgResponseList.get(iLoop)).getKey();
							URLPatternMeasure patternMeasure = (URLPatternMeasure) getPatternMeasures().get(patternName);
							if (patternMeasure != null) {
								Hashtable patternMeasures = patternMeasure.takeMeasures();
								if(!limitReached) {
								    if(patternMeasures != null) {
									   dataToBeSent.put(patternName, patternMeasures);
									   count++;
								    } else {
									   BtmLog.logger.debug(patternName + " -> No data to trasmit.......");
								    }
								}else{
									try{
										patternMeasures.clear();
										patternMeasures = null;
									} catch (Exception ex) {
									}
								}
								patternMeasure = null;
								patternMeasures = null;
							}
							if(count >= PropsManager.getMaxAutoGrouped()) {
								limitReached = true;
							}
						}				
					}					
					// The summary is taken on every call so it resets each period, but it is sent
					// only when sentAlready is false.
					URLPatternMeasure patternMeasure = (URLPatternMeasure) summaryMeasures.get("SUMMARY_PATTERN");
					if (patternMeasure != null) {
						Hashtable patternMeasures = patternMeasure.takeSummaryMeasures();
						patternMeasure = null;
						if(sentAlready) {
							patternMeasures = null;
						} else {
							if(patternMeasures != null) {
								dataToBeSent.put("SUMMARY_PATTERN", patternMeasures);
								BtmLog.logger.debug("Included summary about total transactions");
							} else {
								BtmLog.logger.debug("SUMMARY_PATTERN -> No data to trasmit.......");
							}
						}
					}

				} else {
					// Under the limit, every pattern is sent with no ranking.
					Enumeration normalUrlKeys = PropsManager.otherValues.keys();
					while (normalUrlKeys.hasMoreElements()) {
						String patternName = (String) normalUrlKeys.nextElement();
						URLPatternMeasure patternMeasure = (URLPatternMeasure) getPatternMeasures().get(patternName);
						if (patternMeasure != null) {
							Hashtable patternMeasures = patternMeasure.takeMeasures();
							patternMeasure = null;
							if(sentAlready) {
								patternMeasures = null;
							} else {
								if(patternMeasures != null) {
									dataToBeSent.put(patternName, patternMeasures);
								} else {
									BtmLog.logger.debug(patternName + " -> No data to trasmit.......");
								}
							}
						} else {
							BtmLog.logger.warn("Mismatch between current pattern list and pattern measure data. No data found for pattern : " + patternName);
						}
					}
					URLPatternMeasure patternMeasure = (URLPatternMeasure) summaryMeasures.get("SUMMARY_PATTERN");
					if (patternMeasure != null) {
						Hashtable patternMeasures = patternMeasure.takeSummaryMeasures();
						patternMeasure = null;
						if(sentAlready) {
							patternMeasures = null;
						} else {
							if(patternMeasures != null) {
								dataToBeSent.put("SUMMARY_PATTERN", patternMeasures);
								BtmLog.logger.debug("Included summary about total transactions");
							} else {
								BtmLog.logger.debug("SUMMARY_PATTERN -> No data to trasmit.......");
							}
						}
					}
				}
				
			} else if (requestType.equals("KBusinessTransTest")) {
				Enumeration urlKeys = PropsManager.patternValues.keys();
				while (urlKeys.hasMoreElements()) {
					String patternName = (String) urlKeys.nextElement();
					URLPatternMeasure patternMeasure = (URLPatternMeasure) getGroupMeasures().get(patternName);
					if (patternMeasure != null) {
						Hashtable patternMeasures = patternMeasure.takeMeasures();
						patternMeasure = null;
						if(sentAlready) {
							patternMeasures = null;
						} else {
							if(patternMeasures != null) {
								dataToBeSent.put(patternName, patternMeasures);
							} else {
								BtmLog.logger.debug(patternName + " -> No data to trasmit.......");
							}
						}
					} else {
						BtmLog.logger.warn("Mismatch between current pattern list and pattern measure data. No data found for pattern : " + patternName);
					}
				}
			}
			// When sentAlready is true, the agent gets a request to resend config instead of data.
			// Otherwise the measures table is written first, followed by the shared store, and the
			// reader must expect that order.
			if (sentAlready) {
				out.writeObject("Hi Nexa Agent, Please re-send config data");
			} else {
				out.writeObject(dataToBeSent);
				out.writeObject(SharedStore.getStore());
			}
			out.flush();
			if (dataToBeSent != null) {
				dataToBeSent.clear();
				dataToBeSent = null;
			}
			SnapshotManager.onAgentStarted();
			BtmLog.logger.info("Successfully sent data to agent");

			// Discard the measures of the patterns that were not sent
			if(groupedUrlAvgResponseList !=null && count < groupedUrlAvgResponseList.size()){
				for(int iLoop=count;iLoop<groupedUrlAvgResponseList.size();iLoop++){
					String patternName = (String) ((Map.Entry) groupedUrlAvgResponseList.get(iLoop)).getKey();
					URLPatternMeasure patternMeasure = (URLPatternMeasure) getPatternMeasures().get(patternName);
					if (patternMeasure != null) {
						patternMeasure.takeMeasures();
						patternMeasure = null;
					}
				}
			}			
		} catch (IOException ie) {
			BtmLog.logger.error("Exception sending data back to agent.", ie);
		}
	}
	
	/**
	 * Sets the TOP N size to the given integer value.
	 *
	 * @param countStr the new top n limit
	 */
	public static void setTopNLimit(String countStr){
		int prevMaxSlowCount = PropsManager.getSlowCheckCount();
		boolean slowCheckCountChanged = false;
		try {
			int newMaxSlowCount = Integer.parseInt(countStr);
			// A zero, negative or unparsable value falls back to 3.
			if(newMaxSlowCount <= 0){
				newMaxSlowCount = 3;
			}
			if (prevMaxSlowCount != newMaxSlowCount) {
				PropsManager.setSlowCheckCount(newMaxSlowCount);
				slowCheckCountChanged = true;
			}
		} catch(NumberFormatException exp){
			if (prevMaxSlowCount != 3) {
				PropsManager.setSlowCheckCount(3);
				slowCheckCountChanged = true;
			}
		}
		// Any change of the limit drops every plain pattern, with its stats and measures, so
		// collection starts over.
		if (slowCheckCountChanged) {
			clearPatternMeasures(PropsManager.getSlowCheckCount());
		}
	}
	
	/**
	 * Clear pattern measures.
	 *
	 * @param maxSlowCount the max slow count
	 */
	private static void clearPatternMeasures(int maxSlowCount) {
		try {
			Hashtable patternClone = (Hashtable)PropsManager.otherValues.clone();
			Enumeration it = patternClone.keys();
			while (it.hasMoreElements()) {
				String pattern = (String) it.nextElement();
				removePattern(pattern);			
			}
		} catch (MonitorException ue) {
		}
	}
	
	/**
	 * Reset all.
	 */
	public static void resetAll(){
		try {
			patternStatsOne.clear();
			patternStatsTwo.clear();
			patternMeasures.clear();
			// Fresh tables replace the cleared ones, so a caller still holding an old table from
			// getStats no longer affects the registry.
			patternStatsOne = new Hashtable();
			patternStatsTwo = new Hashtable();
			patternMeasures = new Hashtable();
			PropsManager.otherValues.clear();
			groupStatsOne.clear();
			groupStatsTwo.clear();
			groupMeasures.clear();
			groupStatsOne = new Hashtable();
			groupStatsTwo = new Hashtable();
			groupMeasures = new Hashtable();
			PropsManager.patternValues.clear();
			summaryMeasures.clear();
			// Puts the summary entry back, because both toggles and sendDataToAgent look it up.
			initSummary();
		} catch (MonitorException ue) {		
		}
	}

	/**
	 * Cleans up the patterns that have been inactive for at least double the specified measurement period.
	 *
	 * @param measureCutOff The measure period
	 */
	public static void cleanupInactivePatterns(long measureCutOff) {
		if (inactiveCounts == null || inactiveCounts.size() <= 0) {
			return;
		}

		long cur_time = CommonUtils.currentTimeMillis();
		long timeDiff = cur_time - lastCleanupTime;
		// Cleanup runs at most once per two measure periods. For example, a measure period of
		// 60000 ms gives a cutOff of 120000 ms.
		long cutOff = 2L * PropsManager.getMeasurePeriod();
		if (timeDiff > cutOff) {
			// Number of idle toggles that marks a pattern for removal. With cutOff 120000 and
			// measureCutOff 30000 this is 4, so a pattern idle for 4 or more toggles is dropped.
			// measureCutOff must not be zero, or the division throws.
			int maxInactiveCount = (int) (cutOff / measureCutOff);
			Iterator itr = inactiveCounts.keySet().iterator();
			while (itr.hasNext()) {
				String pattern = (String) itr.next();
				Integer inactiveCount = (Integer) inactiveCounts.get(pattern);
				if (inactiveCount.intValue() >= maxInactiveCount) {
					removePattern(pattern);
					// The removal goes through the iterator, because removePattern does not touch
					// inactiveCounts. Removing directly from inactiveCounts while iterating would
					// fail.
					itr.remove();
					BtmLog.logger.warn("Since the pattern \"" + pattern + "\" is not active, so removed");
				}
			}
			// The timer restarts only when a pass has run. Calls that come earlier return without
			// changing anything.
			lastCleanupTime = cur_time;
		}
	}
}
