/*
 * Computes performance-rating values for one rating test (the entity). It pulls recent rows of the
 * tests linked to that entity from the manager, scores every sampled value against min/max
 * thresholds and weightages, and reports one percentage per composite measure. computeMeasures
 * reads the settings from EgCompositeInfo, calls process, and turns process's result table into
 * addNewMeasure calls, one row per info for descriptor-based tests. process resolves the
 * component, loads column mappings, weightages and thresholds into fields, queries each linked
 * test through CompositeHelper, and scores each measure by calling avg through processData. avg
 * reads the weightage and threshold fields that process has just set, so it only gives meaningful
 * results when called from inside that flow.
 */
import com.eg.EgCompositeInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * One instance serves one rating test, the inherited entity. Its fields are shared between steps:
 * computeMeasures refreshes the debug and descriptor settings, process refreshes the weightages
 * and thresholds, and avg reads them later in the same process call.
 */
public class EgCompositeTest extends EgSmartTest {

	/**
	 * Number of test periods to look back. process multiplies it by each linked test's period, so
	 * 1 × 600000 ms gives a ten-minute window before the extra 10% margin is subtracted.
	 */
	private long timeLag = 1;
	/**
	 * True when the rating test reports per descriptor (info). Refreshed at the start of each
	 * computeMeasures call and passed to avg as its bool argument.
	 */
	private boolean infobasedTest = true;
	/**
	 * Name of the test whose infos decide which infos this rating test reports. It is null when
	 * the configured value is missing, blank, "null" or "-1".
	 */
	String masterInfosTest = null;
	/**
	 * Set to true in process when a row of the master test passes validateInfo. computeMeasures
	 * reads it after process to choose between real values and -5 for every measure.
	 */
	boolean infosFoundForMasterInfosTest = false;
	/**
	 * Composite measure names, loaded on the first computeMeasures call and then reused. Their
	 * order fixes the order of the reported values.
	 */
	private Vector compositeMeasureList = null;
	private Hashtable completeList = new Hashtable();
	/**
	 * Raw weightage strings keyed by level name. Replaced on each process call and parsed only
	 * when both keyNormal and supportNormal are present.
	 */
	private Hashtable weightage = new Hashtable();
	/**
	 * Maps a composite measure name to a Hashtable of measure key to a "min:max" threshold string.
	 * Each side is "critical/major/minor" or -1 when unset.
	 */
	private Hashtable thresholdsForCompMeasures = new Hashtable();
	/**
	 * Threshold table of the composite measure being scored. process sets it before each round of
	 * avg calls, and avg reads the thresholds of each individual measure from it.
	 */
	private Hashtable thresholdsForSingleMeasure = new Hashtable();

	// weightage
	private int keyNormalWeightage = 1;
	/**
	 * Points a key-measure value earns at each threshold level. normal is both the points for a
	 * clean value and the maximum per value, so with these defaults a critical breach scores 0/1
	 * while minor and major breaches still score 1/1.
	 */
	private int keyMinorWeightage = 1;
	private int keyMajorWeightage = 1;
	private int keyCriticalWeightage = 0;
	/**
	 * When false, avg skips the minor checks for key measures. A value that only crosses a minor
	 * threshold then scores as normal; the major flag below works the same way.
	 */
	private boolean keyMinorCheckNeeded = true;
	private boolean keyMajorCheckNeeded = true;
	/**
	 * The same scheme for non-key (support) measures. avg picks this set or the key set for each
	 * measure.
	 */
	private int supportNormalWeightage = 1;
	private int supportMinorWeightage = 1;
	private int supportMajorWeightage = 1;
	private int supportCriticalWeightage = 0;
	private boolean supportMinorCheckNeeded = true;
	private boolean supportMajorCheckNeeded = true;

	// default time period in millisecond.
	long default_timeperiod = 10 * 60 * 1000;

	/**
	 * Set in process when the component string has exactly three colon-separated parts of one
	 * component type. getQueryDetails adds it to the placeholders only when it is not null.
	 */
	private String ORACLE_COMPONENT_SID = null;

	/**
	 * Built in process as entity:componentType:first part of the component, and sent with every
	 * query.
	 */
	String entity_comptype_nick = null;

	/**
	 * Controls whether writeToLog writes anything. Re-read from the agent settings at the start of
	 * each computeMeasures call.
	 */
	boolean showdebug = false;

	EgCompositeInfo compositeInfo = new EgCompositeInfo("agent");

	/**
	 * The "info" parameter becomes the sid; null, "NULL" or "none" in any case become an empty
	 * string. The three inherited flags mark the test as fixed-period, dynamic-info and composite.
	 */
	public EgCompositeTest (String args[]) {
		super(args);
		fixedTestPeriod = true;
		isNewDynamicInfoTest = true;
		isCompositeTest = true;

		timeLag = compositeInfo.getTimeLag();

		String info = getValueForParam("info");
		if (info == null || info.equalsIgnoreCase("NULL")
				|| info.equalsIgnoreCase("none"))
			info = "";
		setSid(info);
	}

	/**
	 * Empty because writeToLog opens and closes its writer on every call, so no handle stays open
	 * between runs.
	 */
	public void freeTest() {}

	// computes the composite measure values and reports them
	public void computeMeasures(Hashtable params) {

		Hashtable compHash = null;

		// Debug output is on only when CompositeTestDebug under AGENT_SETTINGS is "true" or "yes"
		// in any case. Any other value, or no value, turns it off for this run.
		EgTesterInfo teseterInfo = new EgTesterInfo("agent");
		String property = teseterInfo.getValueFor("AGENT_SETTINGS", "CompositeTestDebug");
		if (property != null && (property.equalsIgnoreCase("true") || property.equalsIgnoreCase("yes"))) {
			showdebug = true;
		} else {
			showdebug = false;
		}

		infobasedTest = compositeInfo.isDescriptorBasedTest(entity);

		if (infobasedTest) {
			writeToLog("This performance rating test is descriptor based");
		} else {
			writeToLog("This performance rating test is not descriptor based");
		}

		// The name is trimmed, and blank, "null" or "-1" become null. For a descriptor-based test,
		// a null name means process is not called. All measures then get -5, unless
		// infosFoundForMasterInfosTest is already true from an earlier call, in which case the
		// later branch returns early on the null compHash.
		masterInfosTest = compositeInfo.getMasterInfosTest(entity);
		if (masterInfosTest == null || (masterInfosTest = masterInfosTest.trim()).length() == 0
		        || masterInfosTest.equalsIgnoreCase("null") || masterInfosTest.equalsIgnoreCase(("-1"))) {
			masterInfosTest = null;
		} else {
			writeToLog("Derives descriptors from " + masterInfosTest);
		}

		if (compositeMeasureList == null) {
			compositeMeasureList = compositeInfo.getUxMeasureNames(entity);
			writeToLog("Measures are " + compositeMeasureList);
		}

		// process runs for plain tests and for descriptor-based tests that name a master test. It
		// gets the entity and reportingName:portNo as the component key. The string "NULL" is
		// non-null, so every query also filters on site_name = 'NULL'.
		if ((!infobasedTest) || (infobasedTest && masterInfosTest != null)) {
			compHash = process(entity,
			        new StringBuffer().append(reportingName).append(":").append(portNo).toString(),
			        "NULL");
		}

		// One -5 is placed per composite measure, so a descriptor-based test whose master test
		// gave no infos still reports a full row at this test time.
		if (infobasedTest && (!infosFoundForMasterInfosTest)) {
			if (compositeMeasureList != null) {
				ArrayList al = new ArrayList();
				for (int i = 0; i < compositeMeasureList.size(); i++) {
					al.add(new Double(-5.0));
				}
				addNewMeasure(al);
				writeToLog("PERFORMANCE RATING TEST ALERT: " + entity
				        + " is descriptor based. As its master infos test " + masterInfosTest
				        + " does not have data with infos, we are setting -5 to all measures of this "
				        + "performance rating test at " + new java.util.Date(dateInfo.egetUTCDate(testDateAndTime)));
			}
		} else {
			// (not descriptor based) or (Descriptor based and master infos
			// test has infos)
			if (!infobasedTest) {
				writeToLog(new java.util.Date().toString());
				// Plain test: each composite measure must have a Double in compHash. If any name
				// is null or missing, or compHash is null or empty, the method returns without
				// reporting.
				ArrayList listOfValuesToPut = new ArrayList();
				for (int i = 0; i < compositeMeasureList.size(); i++) {
					String measureName = (String) compositeMeasureList.get(i);
					if (measureName == null) {
						return;
					} else {
						if (compHash != null && !compHash.isEmpty()) {
							if (compHash.containsKey(measureName)) {
								Double d = (Double) compHash.get(measureName);
								if (d != null) {
									listOfValuesToPut.add(d);
								}
							} else {
								return;
							}
						} else {
							return;
						}
					}
				}

				// Values go in compositeMeasureList order, e.g. [66.67, 100.0] for two measures.
				addNewMeasure(listOfValuesToPut);
			} else {
				writeToLog(new java.util.Date().toString());
				Hashtable dataToProcess = null;
				String measureName;

				// Descriptor-based test: only the first composite measure is checked. If its
				// per-info table is missing or empty, nothing is reported.
				if (compositeMeasureList == null || compositeMeasureList.isEmpty()) {
					return;
				}

				measureName = (String) compositeMeasureList.get(0);
				if (measureName == null) {
					return;
				} else {
					if (compHash != null && !compHash.isEmpty()) {
						if (compHash.containsKey(measureName)) {
							dataToProcess = (Hashtable) compHash.get(measureName);
						} else {
							return;
						}
					} else {
						return;
					}
				}

				if (dataToProcess == null || dataToProcess.isEmpty()) {
					return;
				}

				List infos = new ArrayList();
				infos.addAll(compHash.keySet());
				Collections.sort(infos, String.CASE_INSENSITIVE_ORDER);

				// Collects every info key of every composite measure into one naturally sorted
				// set, so each info is reported once even if only some measures have it. A "+"
				// key, if present, is removed so it is not reported as an info.
				TreeSet ts = new TreeSet();
				String key = "";

				for (Iterator it = compHash.keySet().iterator(); it.hasNext();) {
					key = (String) it.next();
					ts.addAll(((Hashtable) compHash.get(key)).keySet());
				}

				ts.remove("+");
				for (Iterator infoSet = ts.iterator(); infoSet.hasNext();) {

					ArrayList valuesList = new ArrayList();
					String s = (String) infoSet.next();
					int size = compositeMeasureList.size();
					Hashtable infoValues = null;
					// Adds one value per composite measure in list order: the first element of
					// that info's list, or -5 when the measure lacks the info. If a measure has no
					// table at all, -5 is added and the loop stops, so the list can be shorter
					// than the measure list.
					for (int i = 0; i < size; i++) {
						infoValues = (Hashtable) compHash.get(compositeMeasureList
						        .get(i));
						if (infoValues == null) {
							valuesList.add(new Double(-5.0));
							break;
						}

						if (infoValues.containsKey(s)) {
							ArrayList tempVal = (ArrayList) infoValues.get(s);
							if (tempVal != null) {
								valuesList.add((Double) tempVal.get(0));
							}
						} else {
							valuesList.add(new Double(-5.0));
						}
					}

					// the info name is reported without its leading part up to '+'
					if(s.startsWith("+")||s.indexOf("+")>=0) {
						String si = s.substring(s.indexOf("+")+1);

						if(si!=null&&si.length()>0) {
							s = si;
						}
					}

					if (s.length() >= 1 && !(s.equals("+"))) {
						addNewMeasure(s,valuesList);
					} else {
						addNewMeasure(valuesList);
					}

				}
			}
		}
	}

	/**
	 * Returns the table computeMeasures reads. For a plain test, each composite measure name maps
	 * to a Double percentage. For a descriptor-based test, it maps to a Hashtable of info key to a
	 * one-element list holding the percentage. Returns null when the component or its linked tests
	 * are gone, and also when a descriptor-based test finds no master infos.
	 */
	public final Hashtable process(String parsedTable, String key, String parsedNetwork) {

		// Boxed so it can travel in the Object[] that processData passes to avg by reflection.
		Boolean bool = new Boolean(infobasedTest);
		Hashtable result = null;

		// nick names of the managed components used in the queries
		List managedComponentsList = new ArrayList();

		CompositeHelper helper = new CompositeHelper();

		// Get the selected component type and component
		Vector sendVec = new Vector();
		// The getComponent request carries the key and then the entity. The reply holds
		// "component" and optionally "selectedCompType".
		sendVec.addElement(key);
		sendVec.addElement(entity);

		Hashtable sendHash = new Hashtable();
		sendHash.put("getComponent", sendVec);

		Hashtable reciveHash = helper.getData(sendHash);

		if (reciveHash != null && !reciveHash.isEmpty()) {

			String selectedComponentType = null;

			if (reciveHash.containsKey("selectedCompType")) {
				selectedComponentType = (String) reciveHash.get("selectedCompType");
			}

			String selectedComponent = (String) reciveHash.get("component");

			writeToLog("Component type " + selectedComponentType);
			// component Oracle_server:ip:sid:portno
			if (selectedComponentType != null && selectedComponentType.equals("Oracle_server")) {
				// With exactly three colon-separated parts, e.g. "a:b:c", the SID is the text
				// after the last colon, "c". Any other count leaves the field as it was.
				StringTokenizer stOra = new StringTokenizer(selectedComponent, ":");
				if (stOra.countTokens() == 3) {
					ORACLE_COMPONENT_SID = selectedComponent.substring(selectedComponent
					        .lastIndexOf(":")
					        + ":".length());
					writeToLog("ORACLE_COMPONENT_SID : " + ORACLE_COMPONENT_SID);
				}
			}

			List finalCompList = new ArrayList();
			finalCompList.add(selectedComponent);

			writeToLog("Component " + finalCompList);

			Hashtable componentsType = new Hashtable();

			Vector associatedTests = compositeInfo.getAssociatedTests(entity);

			if (associatedTests != null && !associatedTests.isEmpty()) {
				result = new Hashtable();
				writeToLog("Tests which are associated with this performance rating test are " + associatedTests);

				for (int k = 0; k < finalCompList.size(); k++) {
					String comptype = (String) finalCompList.get(k);
					// Only the part before the first colon is used as the managed component name.
					// Duplicates are skipped so each name appears once in the $MANAGED_COMPONENTS$
					// value.
					String nick_id = new StringTokenizer(comptype, ":").nextToken();
					if (!managedComponentsList.contains(nick_id)) {
						managedComponentsList.add(nick_id);
					}
				}

				// e.g. entity R, type T and component "n:x:y" give "R:T:n". A component without a
				// colon is used whole.
				if (selectedComponent.indexOf(":") > 0) {
					entity_comptype_nick = entity + ":" + selectedComponentType + ":"
					        + selectedComponent.substring(0, selectedComponent.indexOf(":"));
				} else {
					entity_comptype_nick = entity + ":" + selectedComponentType + ":" + selectedComponent;
				}
				writeToLog("performance rating test, component type and nick pair " + entity_comptype_nick);

				Vector assoTestCompMeasures = compositeInfo.getAssociatedTestMeasures(entity);
				writeToLog("All associated tests and measures of this composite test "+assoTestCompMeasures);
				Hashtable hashsend = new Hashtable();
				// The reply maps each "test:measure" name to its DB column. It may also hold a
				// "testPeriod" table that maps a test name to a Long period.
				hashsend.put("getTestMeasureDBColumns", assoTestCompMeasures);
				hashsend.put("server", selectedComponentType+":"+selectedComponent);
				Hashtable dbMapping = helper.getData(hashsend);
				writeToLog("MEASUREMENT_DB_MAPPING : "+dbMapping);

				if (dbMapping != null && !dbMapping.isEmpty()) {

					Hashtable testPeriods = null;

					if (dbMapping.containsKey("testPeriod")) {
						testPeriods = (Hashtable) dbMapping.get("testPeriod");
						// Removed so the later scans of dbMapping keys see only measure names.
						dbMapping.remove("testPeriod");
					}

					weightage = compositeInfo.getWeightageInfo(entity);

					// Parsed only when both normal weights exist. A minor or major weight that is
					// missing or "none" turns that check off instead of setting a weight. A
					// malformed number jumps to the catch; fields assigned before it keep their
					// new values and the rest keep their old ones.
					try {
						if (weightage != null && weightage.containsKey("keyNormal") && weightage.containsKey("supportNormal")) {
							keyNormalWeightage = Integer.parseInt((String) weightage.get("keyNormal"));
							String keyMinor = (String) weightage.get("keyMinor");
							if (keyMinor == null || keyMinor.trim().equalsIgnoreCase("none")) {
								keyMinorCheckNeeded = false;
							} else {
								keyMinorWeightage = Integer.parseInt(keyMinor);
								keyMinorCheckNeeded = true;
							}
							String keyMajor = (String) weightage.get("keyMajor");
							if (keyMajor == null || keyMajor.trim().equalsIgnoreCase("none")) {
								keyMajorCheckNeeded = false;
							} else {
								keyMajorWeightage = Integer.parseInt(keyMajor);
								keyMajorCheckNeeded = true;
							}
							keyCriticalWeightage = Integer.parseInt((String) weightage.get("keyCritical"));
							supportNormalWeightage = Integer.parseInt((String) weightage.get("supportNormal"));
							String supportMinor = (String) weightage.get("supportMinor");
							if (supportMinor == null || supportMinor.trim().equalsIgnoreCase("none")) {
								supportMinorCheckNeeded = false;
							} else {
								supportMinorWeightage = Integer.parseInt(supportMinor);
								supportMinorCheckNeeded = true;
							}
							String supportMajor = (String) weightage.get("supportMajor");
							if (supportMajor == null || supportMajor.trim().equalsIgnoreCase("none")) {
								supportMajorCheckNeeded = false;
							} else {
								supportMajorWeightage = Integer.parseInt(supportMajor);
								supportMajorCheckNeeded = true;
							}
							supportCriticalWeightage = Integer.parseInt((String) weightage.get("supportCritical"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					Hashtable includeInfosPerEachMeasureTest = compositeInfo.getIncludeInfosPerMeasure(entity);
					Hashtable excludeInfosPerEachMeasureTest = compositeInfo.getExcludeInfosPerMeasure(entity);

					if (includeInfosPerEachMeasureTest != null) {
						writeToLog("Include infos per measure : " + includeInfosPerEachMeasureTest);
					}

					if (excludeInfosPerEachMeasureTest != null) {
						writeToLog("Exclude infos per measure : " + excludeInfosPerEachMeasureTest);
					}

					// Entries are separated by "~~" and each has the form
					// "measure~test~info~min~max"; "None" becomes -1. E.g.
					// "M1~T1~i1~None~90/80/70" stores "-1:90/80/70" under "T1:i1" in M1's
					// threshold table. Entries without exactly five non-empty fields, or whose
					// measure has no table, are ignored.
					String min_max_values = getValueForParam("min_max_values");
					writeToLog(entity + " minimum and maximum values set through test configuration page "
					        + min_max_values);

					// To get thresholds for given measures
					thresholdsForCompMeasures = compositeInfo.getThresholdsForMeasures(entity);

					writeToLog("Default thresholds for measures "
					        + thresholdsForCompMeasures);

					// indexOf("~") > 0 requires at least one "~" after the first character before
					// any parsing is tried.
					if (min_max_values != null && (min_max_values = min_max_values.trim()).length() > 0
					        && !min_max_values.equalsIgnoreCase("none") && min_max_values.indexOf("~") > 0) {

						String[] minMaxValArr = getTokens(min_max_values, "~~");

						for (int ik = 0; ik < minMaxValArr.length; ik++) {
							String[] minMaxVals = getTokens(minMaxValArr[ik].trim(), "~");
							if (minMaxVals != null && minMaxVals.length == 5) {
								String mes = minMaxVals[0].trim();
								String test = minMaxVals[1].trim();
								String info = minMaxVals[2].trim();
								String min = minMaxVals[3].trim();
								String max = minMaxVals[4].trim();

								if (min.equalsIgnoreCase("None")) min = "-1";
								if (max.equalsIgnoreCase("None")) max = "-1";

								if (thresholdsForCompMeasures.containsKey(mes)) {
									Hashtable ht = (Hashtable) thresholdsForCompMeasures.get(mes);
									ht.put(new StringBuffer().append(test).append(":").append(info)
									        .toString(), new StringBuffer().append(min).append(":").append(max)
									        .toString());
								}
							}
						}
						writeToLog("component specific minimum and maximum values for composite measures "
						        + thresholdsForCompMeasures);
					}

					// Entries have the form "test:host:port:site:+info". A row matching one is
					// dropped from every composite measure, not just one.
					List infosToRemoveInAllCompositeMeasures =
						compositeInfo.getComponentsInfo(parsedTable,selectedComponent);

					writeToLog("Individual measures to be excluded across all composite measures are "+infosToRemoveInAllCompositeMeasures);

					// Building query for each measure
					for(int cm = 0; cm < compositeMeasureList.size(); cm++) {
						boolean alreadyManagedPlusInfo = false;
						String compositeMeasureName = (String) compositeMeasureList.get(cm);

						// entity:compositeMeasure is the key into both the include table and the
						// exclude table.
						String compMeasureComp =
							new StringBuffer().append(entity)
							.append(":").append(compositeMeasureName).toString();

						Hashtable includeInfosPerEachTest = null;
						/*
						 * Include infos per individual test of the selected composite measure
						 */
						if(includeInfosPerEachMeasureTest!=null) {
							if(includeInfosPerEachMeasureTest.containsKey(compMeasureComp)) {
								includeInfosPerEachTest = (Hashtable) includeInfosPerEachMeasureTest.get(compMeasureComp);
							}
						}

						Hashtable excludeInfosPerEachTest = null;
						/*
						 * Exclude infos per individual test of the selected composite measure
						 */
						if(excludeInfosPerEachMeasureTest!=null) {
							if(excludeInfosPerEachMeasureTest.containsKey(compMeasureComp)) {
								excludeInfosPerEachTest = (Hashtable) excludeInfosPerEachMeasureTest.get(compMeasureComp);
							}
						}

						writeToLog("");
						writeToLog("Selected composite measure name : "+compositeMeasureName);

						if(includeInfosPerEachTest!=null) {
							writeToLog("Include infos per individual test : "+includeInfosPerEachTest);
						}

						if(excludeInfosPerEachTest!=null) {
							writeToLog("Exclude infos per individual test : "+excludeInfosPerEachTest);
						}
						/*
						 * Mapped test measures of selected composite measures
						 */
						Vector testMeasures = compositeInfo.getTestMeasuresOfUxMeasure(entity, compositeMeasureName);
						writeToLog("Associated tests and measurs of selected composite measure : "+testMeasures);

						// Cleared first so a measure without thresholds does not reuse the
						// previous measure's table. avg then falls back to "-1:-1", and every
						// value scores normal.
						thresholdsForSingleMeasure = null;
						if (thresholdsForCompMeasures != null && thresholdsForCompMeasures.containsKey(compositeMeasureName)) {
							thresholdsForSingleMeasure = (Hashtable) thresholdsForCompMeasures.get(compositeMeasureName);
						}

						/**
						 * one or more test measures are key measures of particular composite measures
						 */
						Vector keyTestMeasures = compositeInfo.getKeyTestMeasures(entity,compositeMeasureName);

						String tableColumnName = null;

						/*
						 * To track DB column names  for each tests
						 * Test name is key
						 * DB column names are values
						 */
						Hashtable testDBMappingForEach = new Hashtable();

						/*
						 * To track key measures DB column names  for each tests
						 */
						Hashtable keyTestMeasures_testDBMappingForEach = new Hashtable();

						// Groups this composite measure's "test:measure" names by test (the text
						// before the first colon) and collects DB columns per test. Names missing
						// from dbMapping are skipped. Key-measure columns are collected into a
						// second table that is only logged.
						for(int j=0;j<testMeasures.size();j++) {
							String testMeasureName = (String)testMeasures.get(j);
							if(dbMapping.containsKey(testMeasureName)) {
								tableColumnName = (String) dbMapping.get(testMeasureName);
								String testName = testMeasureName.substring(0, testMeasureName.indexOf(":"));
								if(testDBMappingForEach.containsKey(testName)) {
									((ArrayList)testDBMappingForEach.get(testName)).add(tableColumnName);

									if(keyTestMeasures.contains(testMeasureName) && keyTestMeasures_testDBMappingForEach.containsKey(testMeasureName)) {
										if(keyTestMeasures_testDBMappingForEach.containsKey(testName)) {
											ArrayList temp_al = (ArrayList)keyTestMeasures_testDBMappingForEach.get(testName);
											temp_al.add(tableColumnName);
											keyTestMeasures_testDBMappingForEach.put(testName, temp_al);
										} else {
											ArrayList al = new ArrayList();
											al.add(tableColumnName);
											keyTestMeasures_testDBMappingForEach.put(testName, al);
										}
									}
								} else {
									ArrayList al = new ArrayList();
									al.add(tableColumnName);
									testDBMappingForEach.put(testName, al);

									if(keyTestMeasures.contains(testMeasureName)) {
										if(keyTestMeasures_testDBMappingForEach.containsKey(testName)) {
											ArrayList temp_al = (ArrayList)keyTestMeasures_testDBMappingForEach.get(testName);
											temp_al.add(tableColumnName);
											keyTestMeasures_testDBMappingForEach.put(testName, temp_al);
										} else {
											ArrayList a2 = new ArrayList();
											a2.add(tableColumnName);
											keyTestMeasures_testDBMappingForEach.put(testName, a2);
										}
									}
								}
							}
						}

						writeToLog("Key measures column names : "+keyTestMeasures_testDBMappingForEach);

						/**
						 * Selected infos of each test
						 * Test name is key
						 * Value is the list of info names
						 */
						Hashtable selectedInfosPerEachTest = new Hashtable();

						/**
						 * Full measure name is key
						 * Value is Hashtable of row key and its values
						 */
						Hashtable ht_container = new Hashtable();

						/**
						 * The scores for every measure for every info
						 */
						Hashtable scoresForAllMeasures = new Hashtable();

						ArrayList infosOfMaster = new ArrayList();
						String masterInfosTest_testname = null;
						ArrayList testNames = new ArrayList();
						testNames.addAll(testDBMappingForEach.keySet());

						if(infobasedTest&&masterInfosTest!=null) {
							masterInfosTest_testname = masterInfosTest;
							if(masterInfosTest_testname != null&&(!testNames.contains(masterInfosTest_testname))) {
								masterInfosTest_testname = null;
							}
							// the master infos test is moved to the first index of the list
							if(masterInfosTest_testname != null&&testNames.contains(masterInfosTest_testname)) {
								testNames.remove(masterInfosTest_testname);
								testNames.add(0, masterInfosTest_testname);
							}
							writeToLog(entity+" infos are derived from : "+masterInfosTest_testname);
						}

						for(int n = 0; n < testNames.size(); n++) {
							boolean infosFoundForOneTest = false;
							String ind_test = (String)testNames.get(n);
							writeToLog("");
							writeToLog(n+" Query to be built using individual test name : "+ind_test);

							// A period missing from testPeriods, or not a Long, stays at the
							// 600000 ms default.
							long period = default_timeperiod;

							if(testPeriods!=null&&testPeriods.containsKey(ind_test)) {
								try {
									period = ((Long) testPeriods.get(ind_test)).longValue();
								} catch (Exception exx){}
							}

							// Window start = test time − timeLag × period − 10% of period. With
							// timeLag 1 and 600000 ms: 600000 + round(60000) = 660000 ms, so 11
							// minutes back. The end is the test time itself.
							long timeLag_for_this_measures_test = timeLag*period;
							long securityLag = Math.round(period*0.1);
							Date timeStamp = new Date(dateInfo.egetUTCDate(testDateAndTime) - timeLag_for_this_measures_test);
							timeStamp.setTime(timeStamp.getTime()-securityLag);
							String reportingDateGM = dateInfo.egetDate(timeStamp.getTime());
							String lastReportingDateGM = testDateAndTime;

							writeToLog("Start time : "+reportingDateGM+" End time : "+lastReportingDateGM);

							ArrayList tableColumnNames = (ArrayList) testDBMappingForEach.get(ind_test);
							writeToLog(compositeMeasureName+" - Query being built for test "+ind_test+" using column names "+tableColumnNames);
							// Contains DB column name and its corresponding full measure name
							Hashtable testWithMeasureLongName = new Hashtable();
							ArrayList temp1 = (ArrayList)tableColumnNames.clone();
							for(int kk = 0; kk < temp1.size(); kk++) {
								String oneTestColName1 = (String)temp1.get(kk);
								for(Iterator ii = dbMapping.keySet().iterator(); ii.hasNext();) {
									String long_name = (String)ii.next();
									if(long_name.startsWith(ind_test+":")) {
										if(((String)dbMapping.get(long_name)).equals(oneTestColName1)) {
											testWithMeasureLongName.put(oneTestColName1,long_name);
										}
									}
								}
							}
							String col_names = "";
							ArrayList tried_cols = new ArrayList();
							// Each column is added once to the comma list and gets an empty row
							// table in ht_container under its full measure name. The trailing
							// comma is then cut, e.g. "c1,c2," becomes "c1,c2".
							if(managedComponentsList!=null&&!managedComponentsList.isEmpty()) {
								int size = tableColumnNames.size();
								for (int xx = 0; xx < size; xx++) {
									String oneTestColName = (String)tableColumnNames.get(xx);
									if(!tried_cols.contains(oneTestColName)) {
										ht_container.put(testWithMeasureLongName.get(oneTestColName), new Hashtable());
										col_names += oneTestColName+",";
										tried_cols.add(oneTestColName);
									}
								}
								tried_cols.clear();
								if(col_names.indexOf(",")>-1) {
									col_names = col_names.substring(0,col_names.length()-1);
								}

								// Sending data to corresponding helper for getting data from DB.
								Vector queryDetails = getQueryDetails(ind_test, managedComponentsList,
										col_names, parsedNetwork, reportingDateGM, lastReportingDateGM,compositeMeasureName);

								writeToLog(ind_test+" query details are being sent to the manager : "+queryDetails);

								hashsend = new Hashtable();
								hashsend.put("data", queryDetails);
								reciveHash = helper.getData(hashsend);
								if(reciveHash!=null&&!reciveHash.isEmpty()) {
									// Each row is a String[]: host, port, site, info, then one
									// value per selected column in col_names order.
									List aal = (LinkedList) reciveHash.get("resultList");

									if(aal!=null&&aal.size()>0) {
										writeToLog("ResultSet has been found from the manager for the query of test "+ind_test);
										ArrayList allowedInfosOfTest = null;
										ArrayList starInfosTest = null;
										ArrayList endsWithInfosTest = null;
										/*
										 * there might be include infos for only one test/individual test of selected composite measure
										 */
										if(includeInfosPerEachTest!=null&&includeInfosPerEachTest.containsKey(ind_test)) {
											allowedInfosOfTest = (ArrayList) includeInfosPerEachTest.get(ind_test);

											writeToLog("Infos to be included for "+ind_test+": "+allowedInfosOfTest);
											/**
											 * Patterns will be separated from actual allowed infos
											 * patterns are stored in different arraylist
											 */
											for(int ii = 0; ii < allowedInfosOfTest.size(); ii++) {
												String oneAllowedInfo = (String)allowedInfosOfTest.get(ii);
												if(oneAllowedInfo.indexOf("*")>-1) {
													if(starInfosTest==null) {
														starInfosTest = new ArrayList();
													}
													starInfosTest.add(oneAllowedInfo);
												}
												else if(oneAllowedInfo.endsWith("#endsWith")) {
													if(endsWithInfosTest==null) {
														endsWithInfosTest = new ArrayList();
													}
													// e.g. "_tmp#endsWith" adds "_tmp" as a suffix rule.
													endsWithInfosTest.add(oneAllowedInfo.substring(0, oneAllowedInfo.lastIndexOf("#")));
												}
											}

											if(starInfosTest!=null) {
												allowedInfosOfTest.removeAll(starInfosTest);
											}

											if(endsWithInfosTest!=null) {
												allowedInfosOfTest.removeAll(endsWithInfosTest);
											}
										}

										ArrayList notAllowedInfosOfTest = null;
										ArrayList nostarInfosTest = null;
										ArrayList noendsWithInfosTest = null;
										/*
										 * there might be exclude infos for only one test/individual test of selected composite measure
										 */
										if(excludeInfosPerEachTest!=null&&excludeInfosPerEachTest.containsKey(ind_test)) {
											notAllowedInfosOfTest = (ArrayList) excludeInfosPerEachTest.get(ind_test);

											writeToLog("Infos to be excluded from "+ind_test+": "+notAllowedInfosOfTest);
											for(int jj = 0; jj < notAllowedInfosOfTest.size(); jj++) {
												String noAllowedInfo = (String) notAllowedInfosOfTest.get(jj);
												if(noAllowedInfo.indexOf("*")>-1) {
													if(nostarInfosTest==null) {
														nostarInfosTest = new ArrayList();
													}
													nostarInfosTest.add(noAllowedInfo);
												}
												else if(noAllowedInfo.endsWith("#endsWith")) {
													if(noendsWithInfosTest==null) {
														noendsWithInfosTest = new ArrayList();
													}
													// Same split as for the include list: "*" entries
													// and "#endsWith" suffixes are checked separately in
													// validateInfo.
													noendsWithInfosTest.add(noAllowedInfo.substring(0, noAllowedInfo.lastIndexOf("#")));
												}
											}

											if(nostarInfosTest!=null) {
												notAllowedInfosOfTest.removeAll(nostarInfosTest);
											}

											if(noendsWithInfosTest!=null) {
												notAllowedInfosOfTest.removeAll(noendsWithInfosTest);
											}
										}

										ArrayList infosOfTest = new ArrayList();
										// Index of the first measure value in a row, after host,
										// port, site and info.
										int noOfExtraArrayItems = 4;
										boolean masterTestFound = false;
										// When a master test is named, each row's info is cut to
										// its "+" part, and the text after "+" is run through
										// validateInfo. Accepted infos are recorded once per test,
										// and for the master test also in infosOfMaster. E.g.
										// "x+disk1" becomes "+disk1" and "disk1" is validated.
										if(masterInfosTest_testname!=null) {
											if(masterInfosTest_testname.equalsIgnoreCase(ind_test)) {
												masterTestFound = true;
											}

											int masterSize = aal.size();
											for (int i = 0; i < masterSize; i++) {
												String[] aa = (String[]) aal.get(i);
												String file_info = aa[3];
												if(!(file_info.equals("+")||file_info.endsWith("+"))) {
													file_info = file_info.substring(file_info.indexOf("+"));
												}

												if (!file_info.equals("+")) {
													if(validateInfo(true, file_info.substring(1), ind_test, allowedInfosOfTest, starInfosTest, endsWithInfosTest, notAllowedInfosOfTest, nostarInfosTest, noendsWithInfosTest)) {
														if(masterTestFound) {
															infosFoundForMasterInfosTest = true;
														}
														if(selectedInfosPerEachTest.containsKey(ind_test)) {
															ArrayList selectedInfosOfTest = (ArrayList) selectedInfosPerEachTest.get(ind_test);
															if(!selectedInfosOfTest.contains(file_info)) {
																selectedInfosOfTest.add(file_info);
																infosOfTest.add(file_info);
																if(masterTestFound) {
																	infosOfMaster.add(file_info);
																}
															}
														} else {
															ArrayList al_tmp = new ArrayList();
															al_tmp.add(file_info);
															selectedInfosPerEachTest.put(ind_test,al_tmp );
															infosOfTest.add(file_info);
															if(masterTestFound) {
																infosOfMaster.add(file_info);
															}
														}
													}
												}
											}
										}

										// For a descriptor-based test, the loop over tests stops
										// at the first test with rows unless some master row has
										// already been accepted. The check after the loop then
										// returns null.
										if(infobasedTest&&!infosFoundForMasterInfosTest) {
											writeToLog("This master infos test "+masterInfosTest_testname+" does not have infos");
											break;
										}

										if(infobasedTest&&!masterTestFound) {
											writeToLog("Master infos test is "+masterInfosTest_testname+" and infos are "+infosOfMaster);
											writeToLog("Associated test is "+ind_test+" and infos are "+infosOfTest);
										}

										ArrayList allowedInfosList = new ArrayList();
										// allowedInfosList holds the master infos that this test
										// also has, in master order.
										if(infobasedTest&&!infosOfMaster.isEmpty()) {
											alreadyManagedPlusInfo = true;
											if(!infosOfTest.isEmpty()) {
												if(infosOfTest.containsAll(infosOfMaster)) {
													allowedInfosList.addAll(infosOfMaster);
												} else {
													for(int mi = 0; mi < infosOfMaster.size(); mi++) {
														String master_info = (String)infosOfMaster.get(mi);
														if(infosOfTest.contains(master_info)) {
															allowedInfosList.add(master_info);
														}
													}
												}
											}
										}

										if(infobasedTest&&!masterTestFound) {
											writeToLog("Infos allowed from individual test "+ind_test+" are "+allowedInfosList);
										}

										int rowsize = aal.size();
										String infoName = null;
										for (int j = 0; j < rowsize; j++) {
											String[] aa_final_two_pieces = (String[]) aal.get(j);
											if(infobasedTest&&!masterTestFound) {
												writeToLog(j+" "+Arrays.asList(aa_final_two_pieces));
											}

											/**
											 * Here processing of plus info/master info test is handled
											 */
											String info = aa_final_two_pieces[3];

											// Rows of non-master tests are realigned to the
											// master's infos. Rows whose info the master lacks are
											// skipped. With no shared infos, or no master infos at
											// all, the row's info becomes "+", so it counts as a
											// no-info row.
											if(infobasedTest&&!masterTestFound) {
												if(alreadyManagedPlusInfo) {
													if(!(info.equals("+")||info.endsWith("+"))) {
														info = info.substring(info.indexOf("+"));
													}

													if(!info.equals("+")) {
														if(allowedInfosList.isEmpty()) {
															// As a "+" row its score later goes into the plus
															// totals, which are added to every info's marks.
															aa_final_two_pieces[3] = "+";
															writeToLog(j+" "+info+" info has been changed info +");
														} else if(!allowedInfosList.contains(info)) {
															writeToLog(j+" "+info+" info is not considered for this testname "+ind_test);
															continue;
														}
													}
												} else {
													aa_final_two_pieces[3] = "+";
													writeToLog("ERROR: "+info+" info is chaned + as master info test is non-info based");
												}
											}

											if(infobasedTest&&!masterTestFound) {
												writeToLog(j+" "+Arrays.asList(aa_final_two_pieces));
											}

											infoName = aa_final_two_pieces[3];
											// e.g. "abc+disk1": the part from "+" is "+disk1",
											// which is longer than one character, so
											// main_info_name is "disk1". "abc+" gives an empty
											// name and ends up as "+".
											String disc_main = infoName.substring(0,infoName.indexOf("+"));
											int plus_index = infoName.indexOf("+");
											String main_info_name = "";
											if (plus_index >= 0) {
												if(!infoName.equals("+")) {
													if(infoName.endsWith("+")) {
														infoName = "";
													} else {
														infoName = infoName.substring(infoName.indexOf("+"));
													}
												}
												if (infoName.length() > 1) {
													main_info_name = infoName.substring(infoName
															.indexOf("+") + 1);
													infosFoundForOneTest = true;
												}

												// Rows without an info are always kept. Rows with an
												// info are kept only if validateInfo accepts the
												// text after "+". Once infosFoundForOneTest is set
												// it stays true for the rest of this test's rows.
												if(!infosFoundForOneTest||(infosFoundForOneTest&&validateInfo(false, main_info_name, ind_test, allowedInfosOfTest, starInfosTest, endsWithInfosTest, notAllowedInfosOfTest, nostarInfosTest, noendsWithInfosTest))) {
													writeToLog("row["+j+"] is "+Arrays.asList(aa_final_two_pieces));
													infoName = "+"+main_info_name;

													String host = aa_final_two_pieces[0];
													String port = aa_final_two_pieces[1];
													String site_name = aa_final_two_pieces[2];

													StringBuffer sb = new StringBuffer();
													sb.append(host);
													sb.append(":");
													sb.append(port);
													sb.append(":");
													sb.append(site_name);
													sb.append(":");
													sb.append(infoName);

													// Row key host:port:site:+info, e.g.
													// "h1:80:s1:+disk1". Samples sharing this key are
													// collected into one list.
													String sss = sb.toString();

													if(infosToRemoveInAllCompositeMeasures!=null&&infosToRemoveInAllCompositeMeasures.contains(ind_test+":"+sss)) {
														writeToLog("This info has been excluded from specific test configuration page : "+ind_test+":"+sss);
													} else {

														// For a named master test, accepted infos are
														// recorded per test. The table is only printed in
														// debug mode.
														if(masterInfosTest_testname!=null&&!infoName.equals("+")) {
															if(selectedInfosPerEachTest.containsKey(ind_test)) {
																ArrayList selectedInfosOfTest = (ArrayList) selectedInfosPerEachTest.get(ind_test);
																if(!selectedInfosOfTest.contains(infoName)) {
																	selectedInfosOfTest.add(infoName);
																}
															} else {
																ArrayList al_one = new ArrayList();
																al_one.add(infoName);
																selectedInfosPerEachTest.put(ind_test, al_one);
															}
														}

														// collect the values of this row for each measure column
														if (temp1 != null && temp1.size() > 0) {
															for (int xx = 0; xx < temp1.size(); xx++) {

																Hashtable in_ht = (Hashtable) ht_container.get((String)testWithMeasureLongName.get((String)temp1.get(xx)));
																double d_value = Double.parseDouble(aa_final_two_pieces[xx + noOfExtraArrayItems]);

																if (in_ht != null) {

																	if (in_ht.size() > 0
																			&& in_ht.containsKey(sss)) {
																		ArrayList al = (ArrayList) in_ht.get(sss);
																		al.add(new Double(d_value));
																	} else {
																		List al = new ArrayList();
																		al.add(new Double(d_value));
																		in_ht.put(sss, al);
																	}
																}
															}
														}
													}
												}
											}
										}

									} else {
										if (aal == null) {
											writeToLog("ResultSet from manager is null for " + ind_test);
										} else {
											writeToLog("ResultSet from manager is empty " + ind_test);
										}
									}
								} else {
									if (reciveHash == null) {
										writeToLog("Data from manager is null for " + ind_test);
									} else {
										writeToLog("Data from manager is empty for " + ind_test);
									}
								}
							}

							// removing all elements from arraylist
							tableColumnNames.clear();
						}

						/**
						 * No further processing if the master infos test
						 * does not have data with infos
						 */
						if((infobasedTest&&!infosFoundForMasterInfosTest)) {
							writeToLog("PERFORMANCE RATING TEST ALERT: Performance rating test "+entity+" is descriptor based but its master infos test "+masterInfosTest+" does not have data with infos");
							return null;
						}

						writeToLog("");
						writeToLog("Selected ht_container "+ht_container);

						// processData looks up avg by the name "avg", and avg stores its score
						// under the same key. The factors "1#1" make processFactors multiply by 1.
						String method = "avg";
						Hashtable resultHash1=null;

						String weightageFactors = "1#1";

						for(Iterator ti = ht_container.keySet().iterator(); ti.hasNext();) {
							writeToLog("");
							String selectedCompositeMeasureMesName = (String)ti.next();

							// Key measures, looked up by full "test:measure" name, use the key
							// weightages; all other measures use the support weightages.
							Boolean isKeyMeasure = new Boolean(keyTestMeasures.contains(selectedCompositeMeasureMesName));

							Hashtable scoreHashesForEachTest = new Hashtable();
							Hashtable resultSeriesForEachTest = (Hashtable) ht_container.get(selectedCompositeMeasureMesName);

							writeToLog("Selected measure and values for processing is "+selectedCompositeMeasureMesName+" "+resultSeriesForEachTest);

							resultHash1 = processData(method, new Object[] { method, bool, resultSeriesForEachTest,weightageFactors,selectedCompositeMeasureMesName,isKeyMeasure });

							// A plain test gets an int[] of {score, maximum}. A descriptor-based
							// test gets a Hashtable of info to such an array.
							if (!infobasedTest) {
								int[] score = (int[]) resultHash1.get(method);
								scoreHashesForEachTest.put(method, score);
							} else {
								scoreHashesForEachTest.put(method, (Hashtable) resultHash1.get(method));
							}
							scoresForAllMeasures.put(selectedCompositeMeasureMesName,scoreHashesForEachTest);
						} // end of each measure for selected composite measure

						if(showdebug) {
							if(infobasedTest) {
								writeToLog("Master info testname is "+masterInfosTest_testname);
							}
							Set keys;
							keys = selectedInfosPerEachTest.keySet();
							for (Iterator i = keys.iterator(); i.hasNext();) {
								String tempCompKey = (String) i.next();
								writeToLog(tempCompKey+" selected infos are "+selectedInfosPerEachTest.get(tempCompKey));
							}
						}

						writeToLog("");
						int plusInfoScore = 0;
						int plusInfoMaxi = 0;
						int nonInfoBasedScore=0;
						int nonInfoMaxi = 0;

						Hashtable aggregatedMeasuresMarks = new Hashtable();

						// need to add +info score to all other info's value
						Set scoresMeasures = scoresForAllMeasures.keySet();
						// Sums the marks of every measure. For a plain test, all arrays go into
						// one total. For a descriptor-based test, marks are summed per info, and
						// "+" marks go into separate plus totals that are later added to every
						// info.
						for(Iterator me = scoresMeasures.iterator(); me.hasNext();) {
							String oneMesName = (String)me.next();
							Hashtable only_measure_info_score_max = (Hashtable) scoresForAllMeasures.get(oneMesName);

							Set infoLevelMarks = only_measure_info_score_max.keySet();
							for(Iterator isid = infoLevelMarks.iterator(); isid.hasNext();) {
								String one_info_name = (String)isid.next();
								Object inNBOrBased = only_measure_info_score_max.get(one_info_name);

								if(inNBOrBased instanceof int[]) {
									// non-info based
									int [] v = (int[])inNBOrBased;
									if(v!=null&&v.length==2) {
										nonInfoBasedScore += v[0];
										nonInfoMaxi += v[1];
										writeToLog("For non-info based marks_scored/maximum_marks "+nonInfoBasedScore+"/"+nonInfoMaxi);
									}
								} else if(inNBOrBased instanceof Hashtable) {
									// infobased
									Hashtable inBased = (Hashtable)inNBOrBased;
									for(Iterator inbi = inBased.keySet().iterator(); inbi.hasNext();) {
										String info_b_name = (String)inbi.next();

										int [] v = (int[])inBased.get(info_b_name);
										if(v!=null&&v.length==2) {

											if(aggregatedMeasuresMarks.containsKey(info_b_name)) {
												int [] v1 = (int[])aggregatedMeasuresMarks.get(info_b_name);

												if(info_b_name.equals("+")) {
													plusInfoScore += v[0];
													plusInfoMaxi += v[1];
													writeToLog("Aggregated non-info score to be added to other infos plus_info_marks_scored/plus_info_maximum_marks "+plusInfoScore+"/"+plusInfoMaxi);
												} else {
													v1[0] += v[0];
													v1[1] += v[1];
												}
											} else {

												int [] v2 = new int[2];
												v2[0] = v[0];
												v2[1] = v[1];

												if(info_b_name.equals("+")) {
													plusInfoScore += v[0];
													plusInfoMaxi += v[1];
													writeToLog("Aggregated non-info score to be added to other infos plus_info_marks_scored/plus_info_maximum_marks "+plusInfoScore+"/"+plusInfoMaxi);
												}  else {
													aggregatedMeasuresMarks.put(info_b_name, v2);
												}
											}
										}
									}
								}
							}
						}

						// Percentage = score / maximum × 100, rounded to two decimals. E.g. 2/3
						// gives 66.666…, then round(6666.67) / 100 = 66.67. A zero maximum, such
						// as no usable values, yields -5.
						if(!infobasedTest) {
							if(nonInfoMaxi==0) {
								writeToLog("Setting -5 to non-info as maximum_marks is zero");
								result.put(compositeMeasureName, new Double(-5.0));
							} else {
								double d = (nonInfoBasedScore/(nonInfoMaxi*1.0))*100;
								d = Math.round(d*100)/100.0;
								writeToLog("Setting percent value to non-info is ("+nonInfoBasedScore+"/"+nonInfoMaxi+")*100="+d);
								result.put(compositeMeasureName, new Double(d));
							}
						} else {

							Hashtable finalMeasureInfo = new Hashtable();
							Set infoB = aggregatedMeasuresMarks.keySet();
							for(Iterator ii = infoB.iterator(); ii.hasNext();) {
								String inf = (String)ii.next();
								int [] v = (int [])aggregatedMeasuresMarks.get(inf);
								// Each info's marks are raised by the plus totals before the
								// percentage. E.g. info 3/4 with plus 1/2 gives 4/6 = 66.67. If
								// only "+" marks exist, no info gets an entry and finalMeasureInfo
								// stays empty.
								if(v!=null&&v.length>=2&&v[1]!=0) {
									writeToLog("");
									writeToLog(inf+" info value is "+v[0]+"/"+v[1]+" to be added with plus info values "+plusInfoScore+"/"+plusInfoMaxi);
									v[0] +=plusInfoScore;
									v[1] +=plusInfoMaxi;
									double d = (v[0]/(v[1]*1.0))*100;
									d = Math.round(d*100)/100.0;
									ArrayList obtained_one_final_val = new ArrayList();
									obtained_one_final_val.add(new Double(d));
									finalMeasureInfo.put(inf, obtained_one_final_val);
									writeToLog(inf+" info value in percent = ("+v[0]+"/"+v[1]+")*100="+d);
								} else {
									ArrayList obtained_one_final_val = new ArrayList();
									obtained_one_final_val.add(new Double(-5.0));
									finalMeasureInfo.put(inf, obtained_one_final_val);
									writeToLog("");
									if(v==null) {
										writeToLog(inf+" info value could not be found as marks array is null as setting -5");
									} else if(v.length<2) {
										writeToLog(inf+" info value could not be found as marks array length is lesser than two  as setting -5");
									} else if(v[1]==0) {
										writeToLog(inf+" info value could not be found as maximum mark in marks array is zero as setting -5");
									}
								}
							}
							result.put(compositeMeasureName, finalMeasureInfo);
						}
					}
				}
			} else {
				// Without linked tests, the entity's log file and data file under the install
				// directory are deleted, and result stays null.
				writeToLog(entity+" has been deleted from manager");
				File newFile = new File(EgInstallInfo.getInstallDir() + "/agent/logs/"
				        + entity + ".log");
				if (newFile.exists()) {
					newFile.delete();
				}

				File dataFile = new File(EgInstallInfo.getInstallDir() + "/agent/data/"
						+ entity);
				if (dataFile.exists()) {
					dataFile.delete();
				}
			}
			writeToLog(entity+" - composite measurewise values - "+result);
			writeToLog("");
			writeToLog("-------------------------------------------------------------------------------");
		} else {
			// The manager returned no component for the key, so the same cleanup runs and null is
			// returned.
			writeToLog(key+" component has been deleted from manager");
			File newFile = new File(EgInstallInfo.getInstallDir() + "/agent/logs/"
			        + entity + ".log");
			if (newFile.exists()) {
				newFile.delete();
			}

			File dataFile = new File(EgInstallInfo.getInstallDir() + "/agent/data/"
					+ entity);
			if (dataFile.exists()) {
				dataFile.delete();
			}
		}
		return result;
	}

	/**
	 * Calls a public method of this class by name with params, and returns its Hashtable. Any
	 * failure is printed and null is returned, so callers get null rather than an exception.
	 */
	public final Hashtable processData(String methodName, Object[] params) {
		Hashtable resHash = null;
		try {
			Class ccc = Class.forName("EgCompositeTest");

			Class[] paramsTypes = null;

			// the parameters at index 1 and 5 are primitive booleans
			if (params != null) {
				paramsTypes = new Class[params.length];
				for (int k = 0; k < params.length; k++) {
					// Positions 1 and 5 carry Boolean objects but are declared as boolean.class so
					// they match avg's primitive parameters; invoke unboxes them. Every other
					// position uses its runtime class.
					if (k != 1 && k != 5)
						paramsTypes[k] = params[k].getClass();
					else
						paramsTypes[k] = boolean.class;
				}
			}
			// getMethod needs the exact parameter types, so for avg the array must hold String,
			// Boolean, Hashtable, String, String, Boolean in that order.
			Method methodobj = ccc.getMethod(methodName, paramsTypes);
			resHash = (Hashtable) methodobj.invoke(this, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resHash;
	}

	/**
	 * For generating query based on selected composite measure
	 * @param tableName
	 * @param agents
	 * @param tableColumnName
	 * @param site
	 * @param startDate
	 * @param EndDate
	 * @param compositeMeasureFullName
	 * @return query and its placeholder values
	 */
	private Vector getQueryDetails(String tableName, List agents,
			String tableColumnName, String site, String startDate,
			String EndDate,String compositeMeasureFullName) {

		// Returns two elements: the SQL text with $...$ placeholders, then a Hashtable of the
		// placeholder values. Only the table name, column list and site are put directly into the
		// text.
		Vector vector = new Vector();

		// The four fixed columns come first, so the measure values start at row index 4 in the
		// order of tableColumnName.
		String string = "select trgt_host,port_no,site_name,info," + tableColumnName;
		string += " from " + tableName + " where MSMT_TIME BETWEEN $MSMT_START_TIME$ AND $MSMT_END_TIME$ and trgt_host in ( $MANAGED_COMPONENTS$ )";

		// A non-null site adds a site_name filter.
		if(site!=null) {
		   string = string + " and site_name = '"+site+"'";
		}

		vector.add(string);

		Hashtable ht = new Hashtable();
		ht.put("$MSMT_START_TIME$",startDate);
		ht.put("$MSMT_END_TIME$",EndDate);
		ht.put("$MANAGED_COMPONENTS$",agents);
		ht.put("$TABLENAME$",tableName);
		ht.put("$ENTITY_COMPTYPE_NICK", entity_comptype_nick);
		ht.put("$COMPOSITE_MEASURE_NAME", compositeMeasureFullName);
		ht.put("$COMPOSITE_TEST",entity);
		if(ORACLE_COMPONENT_SID!=null){
			ht.put("$ORACLE_COMPONENT_SID",ORACLE_COMPONENT_SID);
		}

		vector.add(ht);

		return vector;
	}


	/**
	 * Scores the values of one measure against its thresholds using the weightages.
	 * @param method
	 * @param bool true for info based test
	 * @param resultHash
	 * @param weightageFactors
	 * @param mes
	 * @param isKeyMeasure
	 * @return
	 */
	public final Hashtable avg(String method, boolean bool, Hashtable resultHash, String weightageFactors,String mes,boolean isKeyMeasure) {
		// The six weight and check values are copied from the key set or the support set, so the
		// rest of the method handles both kinds of measure the same way.
		int normal, minorW, majorW, criticalW;
		boolean minorCheckNeeded, majorCheckNeeded;

		if (isKeyMeasure) {
			if (bool) {
				writeToLog("Info based key measure : "+mes);
			} else {
				writeToLog("Non-info based key measure : "+mes);
			}
			normal = keyNormalWeightage;
			minorW = keyMinorWeightage;
			majorW = keyMajorWeightage;
			criticalW = keyCriticalWeightage;
			minorCheckNeeded = keyMinorCheckNeeded;
			majorCheckNeeded = keyMajorCheckNeeded;
		} else {
			if (bool) {
				writeToLog("Info based non-key measure "+mes);
			} else {
				writeToLog("Non-info based non-key measure : "+mes);
			}
			normal = supportNormalWeightage;
			minorW = supportMinorWeightage;
			majorW = supportMajorWeightage;
			criticalW = supportCriticalWeightage;
			minorCheckNeeded = supportMinorCheckNeeded;
			majorCheckNeeded = supportMajorCheckNeeded;
		}

		boolean isCrticalMin, isMajorMin, isMinorMin, isCrticalMax, isMajorMax, isMinorMax;
		isCrticalMin = isMajorMin = isMinorMin = isCrticalMax = isMajorMax = isMinorMax = false;

		double minCritical, minMajor, minMinor, maxCritical, maxMajor, maxMinor;
		minCritical = minMajor = minMinor = maxCritical = maxMajor = maxMinor = 0;

		boolean minSizeValid = true;
		boolean maxSizeValid = true;

		// format: critical/major/minor:critical/major/minor, -1 when not set
		String minmaxval_arr = "-1:-1";
		// The threshold string has the form "critical/major/minor:critical/major/minor". The
		// default "-1:-1" turns off both sides.
		if(thresholdsForSingleMeasure!=null&&thresholdsForSingleMeasure.containsKey(mes)) {
          minmaxval_arr = (String)thresholdsForSingleMeasure.get(mes);
          writeToLog("Minimum or maximum thresholds set for "+mes+" measure is "+minmaxval_arr);
		}

		// A side is off when it is -1. Each side also needs exactly three "/" tokens. A "-" token
		// turns off just that level, and an unparsable number is printed and leaves that level
		// off.
		if(minmaxval_arr.startsWith("-1:")) {
			minSizeValid = false;
		}

		if(minmaxval_arr.indexOf(":-1")>0) {
			maxSizeValid = false;
		}

		if(minSizeValid) {
			// minimum
			String min_arr = minmaxval_arr.substring(0,minmaxval_arr.indexOf(":"));
			StringTokenizer st = new StringTokenizer(min_arr,"/");
			if(st.countTokens()==3) {
				String critival = st.nextToken().trim();
				if(critival!=null&&!critival.equals("-")) {
					try {
						minCritical = Double.parseDouble(critival);
						isCrticalMin = true;
						writeToLog("Minimum threshold critical check is necessary on threshold value "+critival);
					} catch (Exception e){e.printStackTrace();}
				}
				String major = st.nextToken().trim();
				if(major!=null&&!major.equals("-")) {
					try {
						minMajor = Double.parseDouble(major);
						isMajorMin = true;
						writeToLog("Minimum threshold major check is necessary on threshold value "+major);
					} catch (Exception e){e.printStackTrace();}
				}
				String minor = st.nextToken().trim();
				if(minor!=null&&!minor.equals("-")) {
					try {
						minMinor = Double.parseDouble(minor);
						isMinorMin = true;
						writeToLog("Minimum threshold minor check is necessary on threshold value "+minor);
					} catch (Exception e){e.printStackTrace();}
				}
			}
		}

		if(maxSizeValid) {
			// maximum
			String max_arr = minmaxval_arr.substring(minmaxval_arr.indexOf(":")+1);
			StringTokenizer st = new StringTokenizer(max_arr,"/");
			if(st.countTokens()==3) {
				String critival = st.nextToken().trim();
				if(critival!=null&&!critival.equals("-")) {
					try {
						maxCritical = Double.parseDouble(critival);
						isCrticalMax = true;
						writeToLog("Maximum threshold critical check is necessary on threshold value "+critival);
					} catch (Exception e){e.printStackTrace();}
				}
				String major = st.nextToken().trim();
				if(major!=null&&!major.equals("-")) {
					try {
						maxMajor = Double.parseDouble(major);
						isMajorMax = true;
						writeToLog("Maximum threshold major check is necessary on threshold value "+major);
					} catch (Exception e){e.printStackTrace();}
				}
				String minor = st.nextToken().trim();
				if(minor!=null&&!minor.equals("-")) {
					try {
						maxMinor = Double.parseDouble(minor);
						isMinorMax = true;
						writeToLog("Maximum threshold minor check is necessary on threshold value "+minor);
					} catch (Exception e){e.printStackTrace();}
				}
			}
		}

		ArrayList al_nobased = new ArrayList();
		Hashtable resultHash1 = new Hashtable();
		Hashtable ht = new Hashtable();
		double sumvalue = 0.0;
		int k = 0;
		boolean allValuesAreNeg = true;
		// Negative samples are dropped. A key with no non-negative sample is skipped entirely, so
		// it adds neither score nor maximum.
		for(Iterator i = resultHash.keySet().iterator(); i.hasNext();) {
			ArrayList values = new ArrayList();
			String key = (String) i.next();
			int v = 0;
			double sumNew = 0.0;
			ListIterator j = ((ArrayList) resultHash.get(key)).listIterator();
			k++;
			while (j.hasNext()) {
				double infoBasedDevi = ((Double) j.next()).doubleValue();
				if (infoBasedDevi < 0) {
					continue;
				}
				allValuesAreNeg = false;
				values.add(new Double(infoBasedDevi));
				sumNew += infoBasedDevi;
				v++;
			}

			if(v==0) {
				continue;
			}

			double deviationPercent;
			if(allValuesAreNeg) {
				deviationPercent = -5;
				sumvalue = -5;
			} else {
				deviationPercent = sumNew / v;
				sumvalue += deviationPercent;
			}

			double process_value = Double.parseDouble(round(processFactors(weightageFactors,deviationPercent),4));
			// A plain test pools every value of every row key into one list, which is scored as a
			// whole below.
			if (!bool) {
				if(!values.isEmpty()) {
					al_nobased.addAll(values);
				}
				continue;
			}

			// A descriptor-based test groups values by the part from "+", e.g. "h1:80:s1:+disk1"
			// becomes "+disk1". Rows of different hosts with the same info share one list.
			String disc = key;
			if(key.indexOf("+")>-1) {
				disc = key.substring(key.indexOf("+"));
			}

			if (ht.containsKey(disc)) {
				List temp_al = (ArrayList) ht.get(disc);
				if(!values.isEmpty()) {
					temp_al.addAll(values);
				}
				ht.put(disc, temp_al);
			} else {
				List temp_al = new ArrayList();
				if(!values.isEmpty()) {
					temp_al.addAll(values);
				}
				ht.put(disc, temp_al);
			}
		}

		if (!bool) {
			int marksCouldBeScored = 0;
			int maxiLength = 0;
			// Every value adds normal to the maximum and earns one level's points. Minimum checks
			// come first, and maximum checks run only if no minimum fired. Within each side,
			// critical beats major beats minor. E.g. max 90/80/70, weights 1/1/1/0: 50 scores 1,
			// 85 breaks major and scores 1, 95 breaks critical and scores 0, giving 2/3.
			for (int q = 0;q < al_nobased.size(); q++) {
				maxiLength += normal;
				double one_value_info = (Double)al_nobased.get(q);
				boolean included = true;

				if(minSizeValid) {
					// The critical check depends only on a parsed threshold. Major and minor also
					// need their check-needed flag.
					if(isCrticalMin&&one_value_info<minCritical) {
						marksCouldBeScored += criticalW;
						writeToLog("Minimum threshold critical check on value "+one_value_info+" score "+criticalW+"/"+normal);
						included = false;
					} else if(majorCheckNeeded&&isMajorMin&&one_value_info<minMajor) {
						marksCouldBeScored += majorW;
						writeToLog("Minimum threshold major check on value "+one_value_info+" score "+majorW+"/"+normal);
						included = false;
					} else if(minorCheckNeeded&&isMinorMin&&one_value_info<minMinor) {
						marksCouldBeScored += minorW;
						writeToLog("Minimum threshold minor check on value "+one_value_info+" score "+minorW+"/"+normal);
						included = false;
					}
				}

				if(maxSizeValid&&included) {
					if(isCrticalMax&&one_value_info>maxCritical) {
						marksCouldBeScored += criticalW;
						writeToLog("Maximum threshold critical check on value "+one_value_info+" score "+criticalW+"/"+normal);
						included = false;
					} else if(majorCheckNeeded&&isMajorMax&&one_value_info>maxMajor) {
						marksCouldBeScored += majorW;
						writeToLog("Maximum threshold major check on value "+one_value_info+" score "+majorW+"/"+normal);
						included = false;
					} else if(minorCheckNeeded&&isMinorMax&&one_value_info>maxMinor) {
						marksCouldBeScored += minorW;
						writeToLog("Maximum threshold minor check on value "+one_value_info+" score "+minorW+"/"+normal);
						included = false;
					}
				}

				if(included) {
					marksCouldBeScored += normal;
					writeToLog("Setting normal points "+normal+"/"+normal+" to value "+one_value_info+" as neither minimum nor maximum threshold is violated");
				}
			}

			int [] score_array = new int[2];
			score_array[0] = marksCouldBeScored;
			score_array[1] = maxiLength;

			resultHash1.put(method,score_array);
			writeToLog("Score : "+marksCouldBeScored+"/"+maxiLength);
		} else {
			// aggregated info values of one test for discerete list
			Set ss = ht.keySet();
			// Same per-value scoring as above, done separately for each info list. Each info ends
			// with its own {score, maximum} pair.
			for (Iterator q1 = ss.iterator(); q1.hasNext();) {
				int marksCouldBeScored = 0;
				int maxiLength = 0;
				String discerteMainNa = (String) q1.next();
				ArrayList infoValues = (ArrayList) ht.get(discerteMainNa);
				writeToLog(discerteMainNa+" values : "+infoValues+" values count "+infoValues.size());
				double singleInfoSum = 0;
				int set = infoValues.size();
				for(int vvv = 0; vvv < set; vvv++) {
					double one_value_info = (Double)infoValues.get(vvv);
					boolean included = true;
					maxiLength += normal;

					if(minSizeValid) {
						if(isCrticalMin&&one_value_info<minCritical) {
							marksCouldBeScored += criticalW;
							writeToLog("Minimum threshold critical check on info "+discerteMainNa+" value "+one_value_info+" score "+criticalW+"/"+normal);
							included = false;
						} else if(majorCheckNeeded&&isMajorMin&&one_value_info<minMajor) {
							marksCouldBeScored += majorW;
							writeToLog("Minimum threshold major check on info "+discerteMainNa+" value "+one_value_info+" score "+majorW+"/"+normal);
							included = false;
						} else if(minorCheckNeeded&&isMinorMin&&one_value_info<minMinor) {
							marksCouldBeScored += minorW;
							writeToLog("Minimum threshold minor check on info "+discerteMainNa+" value "+one_value_info+" score "+minorW+"/"+normal);
							included = false;
						}
					}

					if(maxSizeValid&&included) {
						if(isCrticalMax&&one_value_info>maxCritical) {
							marksCouldBeScored += criticalW;
							writeToLog("Maximum threshold critical check on info "+discerteMainNa+" value "+one_value_info+" score "+criticalW+"/"+normal);
							included = false;
						} else if(majorCheckNeeded&&isMajorMax&&one_value_info>maxMajor) {
							marksCouldBeScored += majorW;
							writeToLog("Maximum threshold major check for on "+discerteMainNa+" value "+one_value_info+" SCORE "+majorW+"/"+normal);
							included = false;
						} else if(minorCheckNeeded&&isMinorMax&&one_value_info>maxMinor) {
							marksCouldBeScored += minorW;
							writeToLog("Maximum threshold minor check for on "+discerteMainNa+" value "+one_value_info+" score "+minorW+"/"+normal);
							included = false;
						}
					}

					if(included) {
						marksCouldBeScored += normal;
						writeToLog("Setting normal points "+normal+"/"+normal+" to info "+discerteMainNa+" as neither minimum nor maximum threshold is violated for value "+one_value_info);
					}
				} // For each one info
				int [] score_array = new int[2];
				writeToLog("info "+discerteMainNa+" score : "+marksCouldBeScored+"/"+maxiLength);
				score_array[0] = marksCouldBeScored;
				score_array[1] = maxiLength;
				writeToLog("");
				// Replaces the value list with the score array under an existing key. The key set
				// does not change, so the iterator over it stays valid.
				ht.put(discerteMainNa, score_array);
			}

			resultHash1.put(method, ht);
		}
		return resultHash1;

	}

	/**
	 * factors has the form "selection#factor". "none" or "1" multiply value by factor. "1/mp"
	 * first divides by measurePeriod/1000 and "mp" first multiplies by it, e.g. "mp#2" with
	 * measurePeriod/1000 = 300 turns 5 into 3000. Null factors or fewer than two tokens return
	 * value unchanged. Any other selection returns 1, and an unparsable factor counts as 1.
	 */
	private final double processFactors(String factors,double value) {
		if(factors==null) {
			return value;
		}

		double heart_bit_count = measurePeriod/1000L;

		StringTokenizer st = new StringTokenizer(factors,"#");
		if(st.countTokens()<2) {
			return value;
		}
		String selection = st.nextToken();
		String factor = st.nextToken();
		double d_factor = 0.0;

		if(selection.equalsIgnoreCase("none")||selection.equals("1")) {
			try {
				d_factor = Double.parseDouble(factor);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				d_factor = 1;
			}
			return value*d_factor;
		} else if(selection.equalsIgnoreCase("1/mp")) {
			value = (1/heart_bit_count)*value;

			try {
				d_factor = Double.parseDouble(factor);
			} catch (NumberFormatException e) {
				d_factor = 1;
			}
			return value*d_factor;
		} else if(selection.equalsIgnoreCase("mp")) {
			value = heart_bit_count*value;

			try {
				d_factor = Double.parseDouble(factor);
			} catch (NumberFormatException e) {
				d_factor = 1;
			}
			return value*d_factor;
		} else {
			return 1;
		}
	}

	/**
	 * Appends one line to installDir/agent/logs/<entity>.log, only when showdebug is set. The file
	 * is opened in append mode and closed on each call, and failures are only printed.
	 */
	public void writeToLog(String message) {
		if(showdebug) {
			try {
				String filename = EgInstallInfo.getInstallDir() + "/agent/logs/"+entity+".log";
				File f = new File(filename);
				if (f.isFile()) {
				}
				PrintWriter logWriter = new PrintWriter(new BufferedWriter(
						new FileWriter(filename, true)));
				logWriter.println(message);
				logWriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param masterInfoTest
	 * @param one_file_info
	 * @param testname
	 * @param allowedInfosOfTest
	 * @param starInfosTest
	 * @param endsWithInfosTest
	 * @param notAllowedInfosOfTest
	 * @param nostarInfosTest
	 * @param noendsWithInfosTest
	 * @return true if it's validated to proceed further
	 */
	boolean validateInfo(boolean masterInfoTest,String one_file_info,String testname,ArrayList allowedInfosOfTest,ArrayList starInfosTest,ArrayList endsWithInfosTest,ArrayList notAllowedInfosOfTest,ArrayList nostarInfosTest,ArrayList noendsWithInfosTest) {
		// A null include list means no include rule. Otherwise the info must match a "*" pattern,
		// an exact entry (checked only if no pattern matched), or a suffix. It is then rejected if
		// it matches any exclude pattern, exact entry or suffix. E.g. include suffix "_tmp" admits
		// "data_tmp", but an exact exclude entry "data_tmp" rejects it.
		if(allowedInfosOfTest != null) {
			boolean star_included = false;
			if(starInfosTest!=null) {
				for(int z = 0; z<starInfosTest.size(); z++) {
					String starNam = (String)starInfosTest.get(z);
					if(isMatch(one_file_info,starNam)) {
						writeToLog(masterInfoTest?"MasterInfoTest - ":" Include info pattern matched : "+one_file_info+" info matches the include pattern "+starNam+" for the testname "+testname);
						star_included = true;
						break;
					}
				}
			}
			boolean included = false;
			if(!star_included&&!allowedInfosOfTest.isEmpty()&&allowedInfosOfTest.contains(one_file_info)) {
				included = true;
				writeToLog(masterInfoTest?"MasterInfoTest - ":" Include info matched : "+one_file_info+" info found in allowed infos list "+allowedInfosOfTest+" of testname "+testname);
				writeToLog("");
			}

			boolean included1 = false;
			if(endsWithInfosTest!=null) {
				for(int es = 0; es<endsWithInfosTest.size(); es++) {
					String endsNam = (String)endsWithInfosTest.get(es);
					if(one_file_info.endsWith(endsNam)) {
						included1 = true;
						writeToLog(masterInfoTest?"MasterInfoTest - ":" Include info endsWith matched : "+one_file_info+" info found in allowed infos endsWith list "+allowedInfosOfTest+" of testname "+testname);
						writeToLog("");
					}
				}
			}

			if(!star_included&&!included&&!included1) {
				return false;
			}
		}

		if(notAllowedInfosOfTest!=null) {
			boolean star_excluded = false;
			if(nostarInfosTest!=null) {
				for(int y = 0; y<nostarInfosTest.size(); y++) {
					String starNamc = (String)nostarInfosTest.get(y);
					if(isMatch(one_file_info,starNamc)) {
						writeToLog(masterInfoTest?"MasterInfoTest - ":" Exclude info pattern matched : "+one_file_info+" info matches the exclude pattern "+starNamc+" for the testname "+testname);
						star_excluded = true;
						break;
					}
				}
			}
			boolean excluded = false;
			if(!notAllowedInfosOfTest.isEmpty()&&notAllowedInfosOfTest.contains(one_file_info)) {
				excluded = true;
				writeToLog(masterInfoTest?"MasterInfoTest - ":" Exclude info matched : "+one_file_info+" info found in exclude infos list "+notAllowedInfosOfTest+" of testname "+testname);
				writeToLog("");
			}

			boolean excluded1 = false;
			if(noendsWithInfosTest!=null) {
				for(int es = 0; es<noendsWithInfosTest.size(); es++) {
					String endsNam = (String)noendsWithInfosTest.get(es);
					if(one_file_info.endsWith(endsNam)) {
						excluded1 = true;
						writeToLog(masterInfoTest?"MasterInfoTest - ":" Exclude info endsWith matched : "+one_file_info+" info found in exclude infos endsWith list "+notAllowedInfosOfTest+" of testname "+testname);
						writeToLog("");
					}
				}
			}

			if(star_excluded||excluded||excluded1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns null for a null line or delimiter. Otherwise it returns the tokens as an array, with
	 * empty ones dropped, untrimmed, duplicates kept.
	 */
	private String[] getTokens(String line, String delim) {
		ArrayList aList = null;
		String[] newArray=null;
		if (line == null) {
			return newArray;
		}
		if (delim == null) {
			return newArray;
		}

		aList = egTokenizer(line, delim, false, false, false);
		int max = aList.size();
		newArray = new String[max];
		for (int i = 0; i < max; i++) {
			newArray[i] = (String) aList.get(i);
		}

		return newArray;
	}

	/**
	 * Splits on the whole delimiter string, not on each character as StringTokenizer does. E.g.
	 * "a~~b~~~~c" split on "~~" yields a, b, an empty token, then c; with returnEmpty false the
	 * empty one is dropped, giving [a, b, c]. trimTokens trims before the empty check, and
	 * returnUniq keeps only the first copy of a token.
	 */
	private ArrayList egTokenizer(String
			 parseString, String delim, boolean returnEmpty, boolean returnUniq, boolean trimTokens) {

		ArrayList aList = null;
		if (parseString == null || parseString.length() == 0) {
			return new ArrayList();
		}

		aList = new ArrayList();
		String token = null;
		int delimLength = delim.length();
		int stIndex = 0;
		int index = parseString.indexOf(delim);
		while (index >= 0) {
			token = parseString.substring(stIndex, index);
			if (trimTokens) {
				token=token.trim();
			}
			if (!returnEmpty && token.length() == 0) {
				stIndex = index + delimLength;
				index = parseString.indexOf(delim, stIndex);
				continue;
			}

			if (returnUniq) {
				if (!aList.contains(token)) {
					aList.add(token);
				}
			} else {
				aList.add(token);
			}
			stIndex = index + delimLength;
			index = parseString.indexOf(delim, stIndex);
		}

		token = parseString.substring(stIndex);
		if (trimTokens) {
			token=token.trim();
		}

		if (!returnEmpty && token.length() == 0) {
			return aList;
		}

		if (returnUniq) {
			if (!aList.contains(token)) {
				aList.add(token);
			}
		} else {
			aList.add(token);
		}
		return aList;
	}
}
