/*
 * Answers lookups about components, layers, tests, measures, units and alerts from a tables ini
 * file: the agent config directory when the first instance is built with "agent", the manager
 * config directory otherwise. All parsed data lives in static caches shared by every instance, so
 * the first constructor call fixes the file for the whole class. Most public methods call
 * checkForUpdate first, which rebuilds every cache when the file's modification time or size
 * changes. Each lookup then checks its cache, reads the ini file under the class-wide lock on
 * measureUnitsTable, and stores its answer. Keys in the component and measurement tables are
 * "first:second" pairs split at the first colon.
 */
package com.eg;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class EgTablesInfo {

	/**
	 * Full path of the tables ini file, chosen once by the first constructor call and reused by
	 * every later reload.
	 */
	private static String tablesFileName = null;
	private static File tablesFile;
	/**
	 * Cache of unit strings keyed "component:measure"; only non-empty units are stored, so a
	 * missing unit is read from the file again on each call.
	 */
	private static Hashtable unitTestMap = new Hashtable();
	/**
	 * Cache of the full, unfiltered measure list per test name; hidden measures are removed from
	 * the returned copies, not from the cached Vector.
	 */
	private static Hashtable measuresTestMap = new Hashtable();
	/**
	 * Modification time and, below, size of the tables file as of the last load; checkForUpdate
	 * reloads when either differs from the current value.
	 */
	private static long lastModifiedTime;
	private static long lastSize;
	private static String compLayerTable = "COMPONENT_LAYER_TABLE";
	private static String measureLayerTable = "MEASUREMENT_LAYER_TABLE";
	private static String measureUnitsTable = "MEASUREMENT_UNITS_TABLE";
	private static String measureAlertsTable = "MEASUREMENT_ALERTS_TABLE";
	private static String totalMeasureTable = "MEASUREMENT_TOTALS"; // for totals
																	// calculation
	static IniFile tablesFilePtr;
	/**
	 * Stored per instance but never read by the shown methods; every lookup goes through the
	 * shared static data.
	 */
	private String entity = null;
	private static String[] allComps = null;
	private static String[] allMeasures = null;
	/**
	 * Per-key caches filled lazily by the lookup methods and cleared by every reload; entries are
	 * written under the measureUnitsTable lock.
	 */
	private static Hashtable measureAlertsMap = new Hashtable();
	private static Hashtable measureLayerMap = new Hashtable();
	private static Hashtable levelLayerMap = new Hashtable();
	private static Hashtable layerMeasureMap = new Hashtable();
	/**
	 * Port and site relevance caches keyed by layer; besides a tables reload, they are also
	 * cleared when the specs data reports a change.
	 */
	private static Hashtable portRelevantLayer = new Hashtable();
	private static Hashtable siteRelevantLayer = new Hashtable();
	private static Hashtable hostSystemInComponent = new Hashtable();

	/**
	 * Cache keyed "component:layer" holding the Boolean answer of isLayerRelevantForComponent;
	 * both true and false answers are stored.
	 */
	private static Hashtable serverLayerMap = new Hashtable();
	/**
	 * Server lists per layer: this cache excludes Host_system rows, while serversForLayer1 below
	 * belongs to the overload that keeps them.
	 */
	private static Hashtable serversForLayer = new Hashtable();
	private static Hashtable serversForLayer1 = new Hashtable();
	private static Hashtable layerCompMap = new Hashtable();
	/**
	 * Specs data consulted for port and site relevance and for filtering tests by server type; it
	 * is created only once, by the first constructor call.
	 */
	private static EgSpecsInfo specsInfo;
	private static Hashtable sortedLayerCompMap = new Hashtable();
	private static long lastSpecsModTime = 0;
	/**
	 * Layer names taken from the right side of each COMPONENT_LAYER_TABLE key, used by
	 * isLayerInUse.
	 */
	private static Vector inUseLayers = new Vector();
	private static ArrayList tableLayers = new ArrayList(), assocTests = new ArrayList();
	private static Hashtable layerTestMap = new Hashtable();
	/**
	 * Set to "done" once the static data is loaded; set back to null during a reload so the
	 * constructor's double-checked test sees the load in progress.
	 */
	private static String inited = null;
	/**
	 * Distinct tests of every Host_System layer, built by setHostTests after the other caches are
	 * filled.
	 */
	private static ArrayList hostTests = new ArrayList();

	/**
	 * Only the first construction loads data; later instances share it and trigger reloads through
	 * checkForUpdate rather than through the constructor.
	 */
	public EgTablesInfo(String ent) {
		entity = ent;

		// Double-checked test: the unsynchronized check avoids the lock once loading is done, and
		// the second check inside the lock stops two threads from both loading.
		if (inited == null) {
			synchronized (measureUnitsTable) {
				if (inited == null) {
					specsInfo = new EgSpecsInfo(ent);
					lastSpecsModTime = specsInfo.lastModified();
					unitTestMap = new Hashtable();
					measuresTestMap = new Hashtable();
					measureLayerMap = new Hashtable();
					measureAlertsMap = new Hashtable();
					levelLayerMap = new Hashtable();
					layerMeasureMap = new Hashtable();
					portRelevantLayer = new Hashtable();
					siteRelevantLayer = new Hashtable();
					layerCompMap = new Hashtable();
					sortedLayerCompMap = new Hashtable();
					inUseLayers = new Vector();
					tableLayers = new ArrayList();
					layerTestMap = new Hashtable();

					allComps = null;
					allMeasures = null;

					// The file location depends on the first caller's entity; a later instance
					// built with a different entity still reads the file chosen here.
					if (ent.equals("agent")) {
						tablesFileName = new String(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egTablesConfigFile);
					} else {
						tablesFileName = new String(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egTablesConfigFile);
					}
					tablesFile = new File(tablesFileName);
					// The timestamps are taken before the file is parsed, so a change made during
					// parsing is picked up by the next checkForUpdate.
					lastModifiedTime = lastModified();
					lastSize = lastSize();
					tablesFilePtr = new IniFile(tablesFileName);

					hostSystemInComponent = new Hashtable();
					serverLayerMap = new Hashtable();
					serversForLayer = new Hashtable();
					serversForLayer1 = new Hashtable();
					// Order matters: setHostTests calls getLayersForComponent and
					// getTestsForLayer, which read the freshly created tablesFilePtr and fill
					// layerCompMap and layerTestMap.
					setInUseLayers();
					setLayersFromTables();
					setAssociatedTests();
					setHostTests();
					inited = "done";
				}
			}
		}
	}

	/**
	 * Delegates to IniFile for the file's modification time; checkForUpdate compares it with
	 * lastModifiedTime.
	 */
	public long lastModified() {
		return IniFile.getLastModified(tablesFileName);
	}

	public long lastSize() {
		return IniFile.getLastSize(tablesFileName);
	}

	/**
	 * Returns true only when it actually reloaded; a caller that sees false keeps using the
	 * current caches.
	 */
	public boolean checkForUpdate() {
		long t = lastModified(), s = lastSize();

		// Fast path without the lock: an unchanged time and size means no reload, which is the
		// common case on each public call.
		if (t == lastModifiedTime && (s == lastSize))
			return false;

		synchronized (measureUnitsTable) {
			t = lastModified();
			s = lastSize();

			// Re-reads time and size inside the lock so that, when several threads see the change,
			// only the first one reloads and the rest return false.
			if (t == lastModifiedTime && (s == lastSize))
				return false;

			// Every cache is replaced rather than cleared, so a Vector or array a caller already
			// holds keeps its old contents.
			inited = null;
			unitTestMap = new Hashtable();
			measuresTestMap = new Hashtable();
			measureLayerMap = new Hashtable();
			levelLayerMap = new Hashtable();
			layerMeasureMap = new Hashtable();
			layerCompMap = new Hashtable();
			sortedLayerCompMap = new Hashtable();
			tableLayers = new ArrayList();
			inUseLayers = new Vector();
			layerTestMap = new Hashtable();

			measureAlertsMap = new Hashtable();
			portRelevantLayer = new Hashtable();
			siteRelevantLayer = new Hashtable();
			hostSystemInComponent = new Hashtable();

			allComps = null;
			allMeasures = null;

			serverLayerMap = new Hashtable();
			serversForLayer = new Hashtable();
			serversForLayer1 = new Hashtable();
			// The new time and size are stored before the set* calls, so the checkForUpdate calls
			// made inside setHostTests find no change and do not start a nested reload.
			lastModifiedTime = t;
			lastSize = s;
			tablesFilePtr = new IniFile(tablesFileName);
			setInUseLayers();
			setLayersFromTables();
			setAssociatedTests();
			setHostTests();
			inited = "done";
			return true;
		}
	}

	/**
	 * Collects the distinct test names, the text before the first colon of each
	 * MEASUREMENT_LAYER_TABLE key, in file order; for keys "CpuTest:Load" and "CpuTest:Idle" the
	 * result is ["CpuTest"].
	 */
	private ArrayList setAssociatedTests() {
		assocTests = new ArrayList();
		ArrayList retVal = new ArrayList();
		String[] tests = null;
		synchronized (measureUnitsTable) {
			// Only the key list is read under the lock; the parsing below works on the returned
			// array.
			tests = tablesFilePtr.getVariables(measureLayerTable);

		}
		if (tests == null || tests.length == 0)
			return retVal;

		String tst = null;
		int v = -1;

		for (int i = 0; i < tests.length; i++) {
			v = tests[i].indexOf(':');
			// Keys without a colon are skipped, since they carry no test name.
			if (v >= 0) {
				tst = tests[i].substring(0, v);

				if (retVal.indexOf(tst) < 0)
					retVal.add(tst);
			}
		}

		assocTests = retVal;
		return retVal;
	}

	/**
	 * Returns the shared list itself, so a caller that changes it changes what other callers see
	 * until the next reload.
	 */
	public ArrayList getAssociatedTests() {
		checkForUpdate();
		return assocTests;
	}

	public String getLayerForTest(String testName) {
		return getLayerForTest(testName, true);
	}

	/**
	 * Returns the raw value, a comma-separated layer list, of the first MEASUREMENT_LAYER_TABLE
	 * key that starts with "testName:", or null when no key matches.
	 */
	public String getLayerForTest(String testName, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();

		String[] tests = null;
		synchronized (measureUnitsTable) {
			tests = tablesFilePtr.getVariables(measureLayerTable);
		}
		if (tests == null || tests.length == 0)
			return null;

		// The trailing colon stops "Cpu" from matching a key such as "CpuTest:Load".
		String startStr = new StringBuffer().append(testName).append(":").toString();

		for (int i = 0; i < tests.length; i++) {
			if (tests[i].startsWith(startStr)) {
				String mainTestVar = null;
				synchronized (measureUnitsTable) {

					mainTestVar = tablesFilePtr.getValue(measureLayerTable, tests[i]);
				}
				return mainTestVar;
			}
		}
		return null;
	}


	/**
	 * Lists the distinct unit values of MEASUREMENT_UNITS_TABLE, trimmed and compared without
	 * case; values "ms" then " MS " give ["ms"], keeping the first spelling.
	 */
	public ArrayList getAllUnitsSubModule() {
		checkForUpdate();
		ArrayList arrLst = new ArrayList();
		String[] units = null;
		Vector units2 = null;

		synchronized (measureUnitsTable) {
			units = tablesFilePtr.getVariables(measureUnitsTable);
			units2 = tablesFilePtr.getAllValues(measureUnitsTable);
		}
		if (units == null || units.length == 0 || units2 == null) {
			return arrLst;
		}

		String unit, uniq;
		ArrayList uniqList = new ArrayList();

		// Loops over the key count but reads the value Vector by the same index; a value missing
		// at that index throws and the entry is skipped.
		for (int i = 0; i < units.length; i++) {
			try {
				unit = (String) units2.get(i);
			} catch (Exception e) {
				continue;
			}

			uniq = (unit.trim());

			if (!(uniqList.contains(uniq.toLowerCase()))) {
				arrLst.add(uniq);
				uniqList.add(uniq.toLowerCase());
			}

		}
		return arrLst;
	}

	/**
	 * Unlike the other getters, this rebuilds the layer list on every call, not only after a
	 * reload.
	 */
	public ArrayList getLayersForTables() {
		checkForUpdate();
		setLayersFromTables();
		return tableLayers;
	}

	/**
	 * Gathers every distinct, non-blank layer named in the comma-separated values of
	 * MEASUREMENT_LAYER_TABLE, in first-seen order; values "A, B" and "B,,C" give [A, B, C].
	 */
	private ArrayList setLayersFromTables() {

		tableLayers = new ArrayList();
		ArrayList retVal = new ArrayList();
		String[] tests = null;
		Vector layrs = null;
		synchronized (measureUnitsTable) {
			tests = tablesFilePtr.getVariables(measureLayerTable);
			layrs = tablesFilePtr.getAllValues(measureLayerTable);
		}
		if (tests == null || tests.length == 0 || layrs == null) {
			tableLayers = retVal;
			return retVal;
		}
		String lyrs = null;
		String tst = null;
		ArrayList arrLayers = null;

		for (int i = 0; i < tests.length; i++) {
			try {
				lyrs = (String) layrs.get(i);
			} catch (Exception e) {
				continue;
			}

			if (lyrs == null || lyrs.length() == 0)
				continue;

			arrLayers = myTokenizer(lyrs, ",");
			for (int j = 0; j < arrLayers.size(); j++) {
				tst = ((String) arrLayers.get(j)).trim();
				if (!(tst.equals(""))) {
					if (retVal.indexOf(tst) < 0)
						retVal.add(tst);
				}
			}
		}

		tableLayers = retVal;
		return retVal;
	}

	/**
	 * Records the layer part, after the first colon, of each COMPONENT_LAYER_TABLE key;
	 * "WebServer:HTTP" adds "HTTP", and a key without a colon adds nothing.
	 */
	private Vector setInUseLayers() {

		String[] compLayers = null;
		synchronized (measureUnitsTable) {
			compLayers = tablesFilePtr.getVariables(compLayerTable);
		}
		inUseLayers = new Vector();
		if (compLayers == null || compLayers.length == 0)
			return inUseLayers;

		int idx = -1;
		String var = null;

		for (int i = 0; i < compLayers.length; i++) {
			idx = compLayers[i].indexOf(':');
			if (idx >= 0) {
				var = compLayers[i].substring(idx + 1);

				if (!(inUseLayers.contains(var)))
					inUseLayers.add(var);
			}
		}

		return inUseLayers;
	}

	/**
	 * The match is exact and case-sensitive against the layer names collected by setInUseLayers.
	 */
	public boolean isLayerInUse(String layer) {
		checkForUpdate();
		return (inUseLayers.contains(layer));
	}

	public String getUnitForMeasure(String component, String measure) {
		return getUnitForMeasure(component, measure, true);
	}

	/**
	 * The doUpdate flag is ignored: this overload always calls checkForUpdate first.
	 */
	public String getUnitForMeasure(String component, String measure, boolean doUpdate) {
		checkForUpdate();
		String key = null;
		StringBuffer sb = null;
		sb = new StringBuffer(128);
		synchronized (sb) {
			sb.append(component);
			sb.append(":");
			sb.append(measure);
		}
		key = new String(sb.toString());

		// A cached unit is returned without touching the file; an absent or empty unit is returned
		// as read, null or "", and is not cached.
		String unitVal = (String) unitTestMap.get(key);
		if (unitVal != null)
			return unitVal;

		synchronized (measureUnitsTable) {
			unitVal = tablesFilePtr.getValue(measureUnitsTable, key);
		}
		if (unitVal == null || unitVal.length() == 0) {
			return unitVal;
		} else {
			synchronized (measureUnitsTable) {
				unitTestMap.put(key, unitVal);
			}
		}
		return unitVal;
	}

	/**
	 * The key list is cached in allComps after the first successful lookup; when
	 * COMPONENT_LAYER_TABLE is absent it returns null and does not cache, so each call scans
	 * again.
	 */
	public String[] getComponentNames() {
		checkForUpdate();
		if (allComps != null)
			return allComps;

		String[] subjects = null;
		int compIdx = -1;

		synchronized (measureUnitsTable) {
			subjects = tablesFilePtr.getSubjects();

		}

		int len = subjects.length;

		for (int i = 0; i < len; i++) {
			if (subjects[i].equals(compLayerTable)) {
				compIdx = i;
				break;
			}
		}

		if (compIdx < 0)
			return null;
		synchronized (measureUnitsTable) {

			allComps = tablesFilePtr.getVariables(subjects[compIdx]);
		}
		return allComps;
	}

	/**
	 * Returns the raw value stored under the given key in COMPONENT_LAYER_TABLE, with no caching.
	 */
	public String getLevelForComponent(String component) {
		checkForUpdate();

		synchronized (measureUnitsTable) {

			return tablesFilePtr.getValue(compLayerTable, component);
		}
	}

	/**
	 * Same scheme as getComponentNames, applied to MEASUREMENT_LAYER_TABLE keys and cached in
	 * allMeasures.
	 */
	public String[] getMeasurementNames() {
		checkForUpdate();
		if (allMeasures != null)
			return allMeasures;

		String[] subjects = null;
		int compIdx = -1;
		synchronized (measureUnitsTable) {

			subjects = tablesFilePtr.getSubjects();
		}

		int len = subjects.length;
		for (int i = 0; i < len; i++) {
			if (subjects[i].equals(measureLayerTable)) {
				compIdx = i;
				break;
			}
		}
		if (compIdx < 0)
			return null;
		synchronized (measureUnitsTable) {

			allMeasures = tablesFilePtr.getVariables(subjects[compIdx]);
		}
		return allMeasures;
	}

	/**
	 * Tells whether layer is one of the comma-separated layers stored under "component:measure";
	 * the answer, true or false, is cached under "component:measure:layer".
	 */
	public boolean isMeasureInLayer(String component, String measure, String layer) {
		checkForUpdate();
		StringBuffer sb = null;
		sb = new StringBuffer(128);
		synchronized (sb) {
			sb.append(component);
			sb.append(":");
			sb.append(measure);
		}
		String compMeasure = sb.toString();

		sb = new StringBuffer(128);
		synchronized (sb) {
			sb.append(compMeasure);
			sb.append(":");
			sb.append(layer);
		}
		String key = sb.toString();

		Boolean layerVal = (Boolean) measureLayerMap.get(key);
		if (layerVal != null)
			return layerVal.booleanValue();

		boolean found = false;
		String str = null;
		ArrayList arr = null;

		synchronized (measureUnitsTable) {
			str = tablesFilePtr.getValue(measureLayerTable, compMeasure);
		}
		// A missing row yields an empty token list, so the answer is false and that false is
		// cached too.
		arr = myTokenizer(str, ",");

		for (int i = 0; i < arr.size(); i++) {
			// Tokens are trimmed but compared with case, so "A, B" contains "B" but not "b".
			if (((String) arr.get(i)).trim().equals(layer)) {
				found = true;
				break;
			}
		}

		synchronized (measureUnitsTable) {
			measureLayerMap.put(key, new Boolean(found));
		}
		return found;
	}

	public String getLevelForLayer(String component, String layer) {
		return getLevelForLayer(component, layer, true);

	}

	/**
	 * Reads the COMPONENT_LAYER_TABLE value for "component:layer", caching it only when present so
	 * a missing entry is looked up again next time.
	 */
	public String getLevelForLayer(String component, String layer, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();

		StringBuffer sb = null;
		sb = new StringBuffer(128);
		synchronized (sb) {
			sb.append(component);
			sb.append(":");
			sb.append(layer);
		}
		String key = sb.toString();

		String str = (String) levelLayerMap.get(key);
		if (str != null)
			return str;
		synchronized (measureUnitsTable) {
			str = tablesFilePtr.getValue(compLayerTable, key);
			if (str != null)
				levelLayerMap.put(key, str);

		}
		return str;
	}

	public String[] getLayerForMeasurement(String measure) {
		return getLayerForMeasurement(measure, true);

	}

	/**
	 * Returns the layers stored for the given key as a trimmed, de-duplicated array; "A, B,A"
	 * gives [A, B], and a missing row gives an empty array, which is also cached.
	 */
	public String[] getLayerForMeasurement(String measure, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();

		String[] layers = (String[]) layerMeasureMap.get(measure);
		if (layers != null)
			return layers;

		String str = null;
		synchronized (measureUnitsTable) {
			str = tablesFilePtr.getValue(measureLayerTable, measure);
		}
		ArrayList arr = myTokenizer(str, ",", true);
		layers = new String[arr.size()];

		for (int i = 0; i < layers.length; i++)
			layers[i] = (String) arr.get(i);
		synchronized (measureUnitsTable) {

			layerMeasureMap.put(measure, layers);
		}
		return layers;
	}

	public boolean isPortRelevantForLayer(String layer) {

		return isPortRelevantForLayer(layer, true);
	}

	/**
	 * Finds the first MEASUREMENT_LAYER_TABLE row whose layer list holds the layer, ignoring case,
	 * and asks the specs data whether port applies to that row's test; with no such row the answer
	 * is true.
	 */
	public boolean isPortRelevantForLayer(String layer, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();

		// A change in the specs data clears both relevance caches, because the cached answers came
		// from it; only when nothing changed is the cache consulted.
		if (lastSpecsModTime != specsInfo.lastModified() || specsInfo.checkForUpdate()) {
			synchronized (measureUnitsTable) {
				portRelevantLayer = new Hashtable();
				siteRelevantLayer = new Hashtable();
				lastSpecsModTime = specsInfo.lastModified();
			}
		} else {
			Boolean retlevelLayer = (Boolean) portRelevantLayer.get(layer);
			if (retlevelLayer != null)
				return retlevelLayer.booleanValue();

		}

		// tl: test layers
		String[] tl = null;
		Vector lv = null;
		synchronized (measureUnitsTable) {
			tl = tablesFilePtr.getVariables(measureLayerTable);
			lv = tablesFilePtr.getAllValues(measureLayerTable);
		}

		ArrayList arr = null, tmpList = null;
		String lVar = null;
		boolean foundInLayer = false;
		// Assumes the measurement table exists; tl is read here without a null check.
		int l = tl.length;

		boolean relevant = true; // overall availablity of test
		for (int i = 0; i < l; i++) {
			try {
				lVar = (String) lv.get(i);
			} catch (Exception e) {
				continue;
			}

			foundInLayer = false;
			arr = myTokenizer(lVar, ",");
			for (int j = 0; j < arr.size(); j++) {
				tmpList = null;
				if (((String) arr.get(j)).trim().equalsIgnoreCase(layer)) {
					// The test name is the text before the first colon of the row key;
					// "DiskTest:Used" gives "DiskTest".
					tmpList = myTokenizer(tl[i], ":");
					if (tmpList.size() > 0) {
						relevant = specsInfo.isPortRelevantForTest((String) tmpList.get(0));
						foundInLayer = true;
						break;
					}
				}
			}

			// Stops at the first matching row, so rows listed later for the same layer never
			// influence the answer.
			if (foundInLayer)
				break;
		}

		synchronized (measureUnitsTable) {
			portRelevantLayer.put(layer, new Boolean(relevant));
		}
		return relevant;
	}

	public boolean isPortRelevantForLayer(String component, String layer) {
		return isPortRelevantForLayer(component, layer, true);
	}

	/**
	 * The component argument is not used; relevance depends on the layer alone.
	 */
	public boolean isPortRelevantForLayer(String component, String layer, boolean doUpdate) {
		return isPortRelevantForLayer(layer, doUpdate);
	}

	// All sites are relevant for all tests
	public boolean isSiteRelevantForLayer(String layer) {
		return isSiteRelevantForLayer(layer, true);
	}

	/**
	 * Works like isPortRelevantForLayer but asks the specs data about site relevance; the result
	 * goes only into the cache, and every return path yields true.
	 */
	public boolean isSiteRelevantForLayer(String layer, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();
		if (lastSpecsModTime != specsInfo.lastModified() || specsInfo.checkForUpdate()) {
			synchronized (measureUnitsTable) {
				portRelevantLayer = new Hashtable();
				siteRelevantLayer = new Hashtable();
				lastSpecsModTime = specsInfo.lastModified();
			}
		} else {
			Boolean retlevelLayer = (Boolean) siteRelevantLayer.get(layer);
			if (retlevelLayer != null)
				return true;
		}

		// tl: test layers
		String[] tl = null;
		Vector lv = null;
		synchronized (measureUnitsTable) {
			tl = tablesFilePtr.getVariables(measureLayerTable);
			lv = tablesFilePtr.getAllValues(measureLayerTable);
		}

		ArrayList arr = null, tmpList = null;
		String lVar = null;
		boolean foundInLayer = false;
		int l = tl.length;

		boolean relevant = true;
		for (int i = 0; i < l; i++) {
			try {
				lVar = (String) lv.get(i);
			} catch (Exception e) {
				continue;
			}

			foundInLayer = false;
			arr = myTokenizer(lVar, ",");
			for (int j = 0; j < arr.size(); j++) {
				tmpList = null;
				if (((String) arr.get(j)).trim().equalsIgnoreCase(layer)) {
					tmpList = myTokenizer(tl[i], ":");
					if (tmpList.size() > 0) {
						relevant = specsInfo.isSiteRelevantForTest((String) tmpList.get(0));
						foundInLayer = true;
						break;
					}
				}
			}

			if (foundInLayer)
				break;
		}

		synchronized (measureUnitsTable) {
			siteRelevantLayer.put(layer, new Boolean(relevant));
		}
		return true;
	}

	public boolean isSiteRelevantForLayer(String component, String layer) {
		return isSiteRelevantForLayer(component, layer, true);
	}

	/**
	 * The component argument is not used; the call goes to the layer-only overload.
	 */
	public boolean isSiteRelevantForLayer(String component, String layer, boolean doUpdate) {
		return isSiteRelevantForLayer(layer, doUpdate);
	}

	public String getMeasureAlert(String aName) {
		return getMeasureAlert(aName, true);
	}

	/**
	 * Looks up the alert text for aName in MEASUREMENT_ALERTS_TABLE, caching only non-empty
	 * values.
	 */
	public String getMeasureAlert(String aName, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();
		String retelement = null;
		retelement = (String) measureAlertsMap.get(aName);
		if (retelement == null) {
			synchronized (measureUnitsTable) {

				retelement = tablesFilePtr.getValue(measureAlertsTable, aName);
				if (retelement != null && retelement.length() > 0)
					measureAlertsMap.put(aName, retelement);
			}
		}
		return retelement;
	}

	/**
	 * Loads com.eg.EgMappingInfo by reflection, builds it with the language and calls its
	 * getMeasureAlert(String); a null or empty language is replaced by defaultLanguage from the
	 * DEFAULT_LANGUAGE section of eg_ui.ini under the install directory.
	 */
	public String getMeasureAlert(String mealertsTableString, String language) {
		String customAlertString = "";
		String egUIIniFile = null;
		Object passedMeaure = null;
		if (language == null || language.equals("")) {
			String default_lang = null;
			egUIIniFile = EgInstallInfo.getInstallDir() + "/" + "manager" + "/" + "config" + "/" + "eg_ui.ini";
			IniFile iniFile = new IniFile(egUIIniFile);
			default_lang = iniFile.getValue("DEFAULT_LANGUAGE", "defaultLanguage");
			language = default_lang;
		}
		// Reflection failures are printed and leave passedMeaure at null.
		try {
			Class cls = Class.forName("com.eg.EgMappingInfo");
			Constructor constructor = cls.getConstructor(Class.forName("java.lang.String"));
			Object[] args2 = new Object[1];
			args2[0] = new String(language);
			Object object = constructor.newInstance(args2);
			if (object != null)
				;
			else
				throw new InstantiationException("Cannot instantiate com.eg.EgMappingInfo");

			Class[] paramType = new Class[1];
			paramType[0] = Class.forName("java.lang.String");
			Object[] params = new Object[1];
			params[0] = mealertsTableString;
			Method metod = cls.getMethod("getMeasureAlert", paramType);
			passedMeaure = metod.invoke(object, params);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		customAlertString = passedMeaure.toString();

		return customAlertString;
	}

	/**
	 * Same reflective path as getMeasureAlert(String, String) but calls
	 * EgMappingInfo.getCustomMeasureAlert, with the same default-language lookup.
	 */
	public String getCustomMeasureAlert(String mealertsTableString, String language) {
		String customAlertString = "";
		String egUIIniFile = null;
		Object passedMeaure = null;
		if (language == null || language.equals("")) {
			String default_lang = null;
			egUIIniFile = EgInstallInfo.getInstallDir() + "/" + "manager" + "/" + "config" + "/" + "eg_ui.ini";
			IniFile iniFile = new IniFile(egUIIniFile);
			default_lang = iniFile.getValue("DEFAULT_LANGUAGE", "defaultLanguage");
			language = default_lang;
		}
		try {
			Class cls = Class.forName("com.eg.EgMappingInfo");
			Constructor constructor = cls.getConstructor(Class.forName("java.lang.String"));
			Object[] args2 = new Object[1];
			args2[0] = new String(language);
			Object object = constructor.newInstance(args2);
			if (object != null)
				;
			else
				throw new InstantiationException("Cannot instantiate com.eg.EgMappingInfo");

			Class[] paramType = new Class[1];
			paramType[0] = Class.forName("java.lang.String");
			Object[] params = new Object[1];
			params[0] = mealertsTableString;
			Method metod = cls.getMethod("getCustomMeasureAlert", paramType);
			passedMeaure = metod.invoke(object, params);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		customAlertString = passedMeaure.toString();

		return customAlertString;
	}

	/**
	 * Lists the distinct servers, the text before the first colon, of COMPONENT_LAYER_TABLE keys
	 * whose layer part equals layer exactly; "Web1:HTTP" and "Web2:HTTP" give [Web1, Web2] for
	 * HTTP.
	 */
	public ArrayList getServersForLayer(String layer) {
		checkForUpdate();
		ArrayList agents = (ArrayList) serversForLayer.get(layer);

		if (agents != null && agents.size() > 0)
			return agents;
		String[] arr = null;
		synchronized (measureUnitsTable) {
			arr = tablesFilePtr.getVariables(compLayerTable);
		}
		if (arr == null || arr.length == 0) {
			return new ArrayList();
		}

		String server = null, label = null;
		int idx = 0;
		agents = new ArrayList();

		for (int i = 0; i < arr.length; i++) {
			// Rows of the Host_system component are left out here; the other overload keeps them.
			if (arr[i].startsWith("Host_system:"))
				continue;

			idx = arr[i].indexOf(':');

			if (idx < 0)
				continue;

			server = arr[i].substring(0, idx);
			label = arr[i].substring(idx + 1);

			if (!(label.equals(layer)))
				continue;

			if (agents.indexOf(server) < 0)
				agents.add(server);
		}

		// Only a non-empty result is cached, so a layer with no servers is scanned again on every
		// call.
		if (agents != null && agents.size() > 0) {
			synchronized (measureUnitsTable) {
				serversForLayer.put(layer, agents);
			}

		}
		return agents;
	}

	/**
	 * Same scan as the one-argument form but Host_system rows are included and results go to their
	 * own cache; doUpdate is ignored and checkForUpdate always runs.
	 */
	public ArrayList getServersForLayer(String layer, boolean doUpdate) {
		checkForUpdate();
		ArrayList agents = (ArrayList) serversForLayer1.get(layer);

		if (agents != null && agents.size() > 0)
			return agents;
		String[] arr = null;
		synchronized (measureUnitsTable) {
			arr = tablesFilePtr.getVariables(compLayerTable);
		}
		if (arr == null || arr.length == 0) {
			return new ArrayList();
		}

		String server = null, label = null;
		int idx = 0;
		agents = new ArrayList();

		for (int i = 0; i < arr.length; i++) {
			idx = arr[i].indexOf(':');

			if (idx < 0)
				continue;

			server = arr[i].substring(0, idx);
			label = arr[i].substring(idx + 1);

			if (!(label.equals(layer)))
				continue;

			if (agents.indexOf(server) < 0)
				agents.add(server);
		}

		if (agents != null && agents.size() > 0) {
			synchronized (measureUnitsTable) {
				serversForLayer1.put(layer, agents);
			}
		}
		return agents;
	}

	public boolean isLayerRelevantForComponent(String component, String layer) {
		return isLayerRelevantForComponent(component, layer, true);
	}

	/**
	 * True when layer is among the component's layers from getLayersForComponent, compared with
	 * case; the answer is cached under "component:layer" either way.
	 */
	public boolean isLayerRelevantForComponent(String component, String layer, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();

		String key = new StringBuffer().append(component).append(':').append(layer).toString();

		Boolean val = (Boolean) serverLayerMap.get(key);
		if (val != null)
			return val.booleanValue();

		ArrayList arr = getLayersForComponent(component);
		if (arr != null) {
			if (arr.contains(layer)) {
				synchronized (measureUnitsTable) {
					serverLayerMap.put(key, new Boolean(true));
				}
				return true;
			} else {
				synchronized (measureUnitsTable) {
					serverLayerMap.put(key, new Boolean(false));
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Narrows getTestsForLayer(layer) to tests the specs data marks relevant for serverType; a
	 * null argument gives an empty list.
	 */
	public ArrayList getTestsForLayer(String layer, String serverType) {
		ArrayList retArr = new ArrayList();
		if (layer == null || serverType == null)
			return retArr;

		ArrayList arr = getTestsForLayer(layer);

		if (arr == null || arr.size() <= 0)
			return retArr;

		for (int i = 0; i < arr.size(); i++) {
			if (specsInfo.isTestRelevantForServer(serverType, (String) arr.get(i))) {
				retArr.add((String) arr.get(i));
			}
		}
		return retArr;
	}

	/**
	 * Returns the distinct tests whose measure rows list this layer, in file order, leaving out
	 * tests hidden in full by the dashboard config and, when aggregation is unsupported, tests
	 * ending in "_ag" or "_agx".
	 */
	public ArrayList getTestsForLayer(String layer) {
		String dashboardIniFile = "eg_dashboardConfig.ini";
		String dashboardConfigDir = EgInstallInfo.getInstallDir() + "/" + "manager" + "/" + "config/";
		// The dashboard config file is read again on every call, so changes to hidden tests apply
		// without a tables reload.
		IniFile dashboardFilePtr = new IniFile(dashboardConfigDir + dashboardIniFile);
		ArrayList al = new ArrayList();

		// Tests whose Hide_Measures_UI value is "All" are hidden in full from the result
		// below.
		String allHideTest[] = dashboardFilePtr.getVariables("Hide_Measures_UI");
		if (allHideTest != null && allHideTest.length > 0) {
			for (String hideTest : allHideTest) {
				String mtype = dashboardFilePtr.getValue("Hide_Measures_UI", hideTest);
				if (mtype != null && mtype.equalsIgnoreCase("All")) {
					al.add(hideTest);
				}
			}
		}
		checkForUpdate();
		Vector tst = (Vector) layerTestMap.get(layer);
		// The cached list is used only outside super-manager mode; there the hidden and
		// aggregation filters are applied to a copy on each call.
		if (!EgInstallInfo.isSuperManager && tst != null) {

			ArrayList rarr = new ArrayList();

			for (int i = 0; i < tst.size(); i++) {
				if (al != null && al.size() > 0) {
					if (!al.contains(tst.get(i))) {
						if (tst.get(i).toString().endsWith("_ag") || tst.get(i).toString().endsWith("_agx")) {
							if (EgInstallInfo.isAggregationSupported()) {
								rarr.add(tst.get(i));
							}
						} else
							rarr.add(tst.get(i));
					}
				} else if (al != null && al.size() == 0) {
					if (tst.get(i).toString().endsWith("_ag") || tst.get(i).toString().endsWith("_agx")) {
						if (EgInstallInfo.isAggregationSupported()) {
							rarr.add(tst.get(i));
						}
					} else
						rarr.add(tst.get(i));
				}
			}
			return rarr;
		}
		Vector tests = new Vector();

		String[] arr = null;
		Vector arr2 = null;
		synchronized (measureUnitsTable) {
			arr = tablesFilePtr.getVariables(measureLayerTable);
			arr2 = tablesFilePtr.getAllValues(measureLayerTable);
		}
		if (arr == null || arr2 == null) {
			return new ArrayList();
		}

		String val = null;
		ArrayList arrList = null;
		int idx = 0;

		for (int i = 0; i < arr.length; i++) {
			try {
				val = (String) arr2.get(i);
			} catch (Exception e) {
				continue;
			}

			// indexOf is a cheap substring pre-filter; the exact comparison of each trimmed token
			// below decides the match.
			if (val == null || val.length() <= 0 || val.indexOf(layer) < 0)
				continue;

			arrList = myTokenizer(val, ",");
			for (int k = 0; k < arrList.size(); k++) {
				if (((String) arrList.get(k)).trim().equals(layer)) {
					idx = arr[i].indexOf(":");
					if (idx < 0)
						continue;
					String testName = arr[i].substring(0, idx);
					if (tests.indexOf(testName) < 0) {
						// When aggregation is unsupported, this break ends the scan of the current
						// row without adding the test.
						if (testName.endsWith("_ag") || testName.endsWith("_agx")) {
							if (EgInstallInfo.isAggregationSupported()) {
								tests.add(testName);
							} else
								break;
						} else {
							tests.add(testName);
						}
					}
					// One matching token is enough for a row, so the remaining tokens are not
					// checked.
					break;
				}
			}
		}

		if (tests != null && tests.size() > 0) {
			synchronized (measureUnitsTable) {
				// The cached vector keeps hidden tests; they are left out of the returned copy.
				layerTestMap.put(layer, tests);
			}
			ArrayList rarr = new ArrayList();
			
			for (int i = 0; i < tests.size(); i++) {
				if (!al.contains(tests.get(i)))
					rarr.add(tests.get(i));
			}
			return rarr;
		}
		return new ArrayList();
	}

	/**
	 * Unites the layers of all given components in first-seen order; checkForUpdate runs once and
	 * the per-component lookups skip it.
	 */
	public ArrayList getLayersForComponents(String[] comps) {
		if (comps == null || comps.length == 0)
			return new ArrayList();

		checkForUpdate();
		ArrayList lyrs = new ArrayList();
		ArrayList arr = null;
		String layer = null;

		for (int i = 0; i < comps.length; i++) {
			arr = getLayersForComponent(comps[i], false);
			if (arr == null || arr.size() <= 0)
				continue;

			for (int j = 0; j < arr.size(); j++) {
				layer = (String) arr.get(j);
				if (!lyrs.contains(layer))
					lyrs.add(layer);
			}
		}
		return lyrs;
	}

	public ArrayList getLayersForComponent(String component) {
		return getLayersForComponent(component, true);
	}

	/**
	 * Collects the distinct layer parts of COMPONENT_LAYER_TABLE keys whose component part matches
	 * ignoring case; "web:HTTP" and "Web:SSL" both count for "WEB".
	 */
	public ArrayList getLayersForComponent(String component, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();

		Vector retVal = (Vector) layerCompMap.get(component);
		// Returns a copy of the cached Vector so callers cannot change the cache; super-manager
		// mode always rescans.
		if (!EgInstallInfo.isSuperManager && retVal != null) {
			ArrayList rarr = new ArrayList();
			for (int i = 0; i < retVal.size(); i++) {
				rarr.add(retVal.get(i));
			}
			return rarr;
		}

		Vector arr = new Vector();
		String[] allComponents = null;
		String compLevel = null;
		synchronized (measureUnitsTable) {
			allComponents = tablesFilePtr.getVariables(compLayerTable);
		}
		for (int i = 0; i < allComponents.length; i++) {
			compLevel = allComponents[i];
			// Assumes every key has a colon; indexOf would return -1 and substring would throw for
			// one without.
			if (compLevel.substring(0, compLevel.indexOf(':')).equalsIgnoreCase(component)) {
				compLevel = allComponents[i];
				compLevel = compLevel.substring(compLevel.indexOf(':') + 1);
				if (!arr.contains(compLevel))
					arr.add(compLevel);
			}
		}

		// Only a non-empty layer list is cached, under the component string exactly as passed.
		if (arr != null && arr.size() > 0) {
			synchronized (measureUnitsTable) {
				layerCompMap.put(component, arr);
			}
			ArrayList rarr = new ArrayList();
			for (int i = 0; i < arr.size(); i++) {
				rarr.add(arr.get(i));
			}
			return rarr;
		}
		return new ArrayList();
	}

	/**
	 * Orders the component's layers by the integer level stored under "component:layer", ascending
	 * unless order is "desc"; layers sharing a level keep their original order, so A=3, B=1, C=3
	 * gives [B, A, C] or, descending, [A, C, B].
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getSortedLayersForComponent(String compname, String order) {
		ArrayList cpArrList = new ArrayList();
		ArrayList tmpList = new ArrayList();
		TreeMap lyrMap = new TreeMap();
		Vector sortedArr;
		try {
			if (compname == null || compname.trim().length() <= 0)
				return cpArrList;

			// The cache is keyed by name only, so the order chosen by the first successful call is
			// returned for every later order argument.
			Vector retVal = (Vector) sortedLayerCompMap.get(compname);
			if (retVal != null) {
				ArrayList rarr = new ArrayList();
				for (int i = 0; i < retVal.size(); i++) {
					rarr.add(retVal.get(i));
				}
				return rarr;
			}
			sortedArr = new Vector();

			Integer lidx;
			ArrayList arr = getLayersForComponent(compname), llist;
			String layer, ival;

			if (arr == null || arr.size() <= 0)
				return cpArrList;

			for (int i = 0; i < arr.size(); i++) {
				layer = (String) arr.get(i);
				ival = "";
				synchronized (measureUnitsTable) {
					ival = tablesFilePtr.getValue(compLayerTable, compname + ":" + layer);
				}
				// Layers without a level are left out of the sorted result.
				if (ival == null || ival.trim().length() <= 0)
					continue;

				// A non-numeric level throws here; the Throwable handler prints it and the method
				// returns an empty list.
				lidx = new Integer(Integer.parseInt(ival));
				if (lyrMap.size() <= 0) {
					tmpList = new ArrayList();
					tmpList.add(layer);
					lyrMap.put(lidx, tmpList);
				} else {
					if (lyrMap.containsKey(lidx)) {
						llist = (ArrayList) lyrMap.get(lidx);
						llist.add(layer);
						lyrMap.put(lidx, llist);
					} else {
						tmpList = new ArrayList();
						tmpList.add(layer);
						lyrMap.put(lidx, tmpList);
					}
				}
			}

			// Reverse order walks the TreeMap keys from the last index down; each level's list is
			// still added in its original order.
			if (order != null && order.equalsIgnoreCase("desc")) {
				if (lyrMap.size() > 0) {
					Set keySet = lyrMap.keySet();
					ArrayList keyList = new ArrayList(keySet);

					for (int i = lyrMap.size() - 1; i >= 0; i--) {
						llist = (ArrayList) lyrMap.get((Integer) keyList.get(i));
						if (llist != null && llist.size() > 0) {
							sortedArr.addAll(llist);
						}
					}
				}
			} else {
				if (lyrMap.size() > 0) {
					Iterator itr = lyrMap.keySet().iterator();
					while (itr.hasNext()) {

						llist = (ArrayList) lyrMap.get((Integer) itr.next());
						if (llist != null && llist.size() > 0) {
							sortedArr.addAll(llist);
						}
					}
				}
			}

			if (sortedArr != null && sortedArr.size() > 0) {
				synchronized (measureUnitsTable) {
					sortedLayerCompMap.put(compname, sortedArr);
				}
				ArrayList rarr = new ArrayList();
				for (int i = 0; i < sortedArr.size(); i++) {
					rarr.add(sortedArr.get(i));
				}
				return rarr;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return cpArrList;
	}

	/**
	 * Returns the distinct measures of rows keyed "testName:measure", minus those named in the
	 * test's comma-separated Hide_Measures_UI entry; a value of "All" hides nothing here, since
	 * whole tests are hidden by getTestsForLayer.
	 */
	public Vector getMeasuresForTest(String testName) {
		String dashboardIniFile = "eg_dashboardConfig.ini";
		String dashboardConfigDir = EgInstallInfo.getInstallDir() + "/" + "manager" + "/" + "config/";
		IniFile dashboardFilePtr = new IniFile(dashboardConfigDir + dashboardIniFile);

		ArrayList al = new ArrayList();
		String mtype = dashboardFilePtr.getValue("Hide_Measures_UI", testName);
		if (mtype != null && mtype.trim().length() > 0 && !mtype.equalsIgnoreCase("All")) {
			al = myTokenizer(mtype, ",");
		}
		Vector retVal = new Vector();
		Vector tmpVlr = new Vector();

		if (testName == null)
			return retVal;
		testName = testName.trim();
		if (testName.length() <= 0)
			return retVal;

		checkForUpdate();
		retVal = (Vector) measuresTestMap.get(testName);
		// The cache holds every measure; hidden ones are dropped from a fresh Vector rather than
		// from the cached one.
		if (retVal != null) {
			if (al != null && al.size() > 0) {
				Vector rv = new Vector();
				for (int i = 0; i < retVal.size(); i++) {
					String tstname = (String) retVal.get(i);
					if (tstname == null)
						continue;
					if (!al.contains(tstname))
						rv.add(tstname);
				}
				return rv;
			} else {
				return retVal;
			}
		}

		String[] arr = null;
		synchronized (measureUnitsTable) {
			arr = tablesFilePtr.getVariables(measureLayerTable);
		}
		// An empty measurement table returns null, not an empty Vector.
		if (arr == null || arr.length == 0)
			return null;

		int idx = -1;
		String measure = null, prefix = null, tmp = null, testPart = null;

		// Get measures for test alone, for measuresTestMap.
		Vector measures = new Vector();

		prefix = new StringBuffer().append(testName).append(':').toString();

		for (int i = 0; i < arr.length; i++) {
			if (arr[i].startsWith(prefix)) {
				tmp = arr[i];
				if (tmp == null)
					continue;

				tmp = tmp.trim();
				if (tmp.length() <= 0)
					continue;

				idx = tmp.indexOf(":");
				if (idx <= -1)
					continue;

				testPart = tmp.substring(0, idx);
				tmp = tmp.substring(idx + 1);

				// Rechecks the test part after trimming, so a key with trailing space before the
				// colon is rejected.
				if (!(testName.equals(testPart)))
					continue;

				measure = tmp.trim();
				if (!measures.contains(measure))
					measures.addElement(measure);

				if (measure != null && al != null && al.size() > 0 && !al.contains(measure)) {
					if (!tmpVlr.contains(measure))
						tmpVlr.addElement(measure);
				} else if (measure != null && al != null && al.size() == 0) {
					if (!tmpVlr.contains(measure))
						tmpVlr.addElement(measure);
				}
			}
		}

		// The unfiltered list is cached while a clone of the filtered list is returned; a test
		// with no rows falls through and returns null.
		if (measures != null && measures.size() > 0) {
			synchronized (measureUnitsTable) {
				measuresTestMap.put(testName, measures);
				return (Vector) tmpVlr.clone();
			}
		}
		return retVal;
	}

	/**
	 * True when every Host_system layer is also a layer of the component; if Host_system has no
	 * layers the loop never runs and the answer is true.
	 */
	public boolean isHostSystemInComponent(String component) {
		checkForUpdate();
		Boolean val = (Boolean) hostSystemInComponent.get(component);
		if (val != null)
			return val.booleanValue();

		ArrayList arr = getLayersForComponent(component);
		ArrayList hostLayers = getLayersForComponent("Host_system");

		if (arr != null && hostLayers != null) {
			int cnt = hostLayers.size();

			for (int i = 0; i < cnt; i++) {
				if (!(arr.contains((String) hostLayers.get(i)))) {
					synchronized (measureUnitsTable) {
						hostSystemInComponent.put(component, new Boolean(false));
					}
					return false;
				}
			}

			synchronized (measureUnitsTable) {
				hostSystemInComponent.put(component, new Boolean(true));
			}
			return true;
		} else
			return false;
	}

	/**
	 * Returns the first of the component's layers that holds the measure under addCompName; when
	 * none does it returns the last layer checked, or null when the component has no layers.
	 */
	public String getRelevantLayer(String sysComponent, String addCompName, String measure) {
		String relevantLayer = null;
		Iterator layers = getLayersForComponent(sysComponent).iterator();

		while (layers.hasNext()) {
			relevantLayer = (String) layers.next();
			if (isMeasureInLayer(addCompName, measure, relevantLayer)) {
				return relevantLayer;
			}
		}

		return relevantLayer;
	}

	/**
	 * Reads MEASUREMENT_TOTALS under "component:measure" directly from the file, with no caching.
	 */
	public String getTotalMeasureName(String component, String measure) {
		checkForUpdate();
		synchronized (measureUnitsTable) {
			return (tablesFilePtr.getValue(totalMeasureTable, (component + ':' + measure)));
		}

	}

	/**
	 * Removes from layersFromSpecs, in place, each layer not recorded for server in
	 * COMPONENT_LAYER_TABLE, matching the server ignoring case; the same Vector is returned.
	 */
	public Vector getLayersRelevantForHost_system(String server, Vector layersFromSpecs) {
		checkForUpdate();
		String lLevel = "";
		Vector allComponents = new Vector();
		String[] compArray = null;

		synchronized (measureUnitsTable) {
			compArray = tablesFilePtr.getVariables(compLayerTable);
		}
		for (int i = 0; i < compArray.length; i++) {
			lLevel = compArray[i];
			if (lLevel.substring(0, lLevel.indexOf(':')).equalsIgnoreCase(server)) {
				lLevel = compArray[i];
				lLevel = lLevel.substring(lLevel.indexOf(':') + 1);
				if (!allComponents.contains(lLevel))
					allComponents.add(lLevel);
			}
		}
		for (int i = 0; i < layersFromSpecs.size(); i++) {
			if (!allComponents.contains(layersFromSpecs.get(i))) {
				layersFromSpecs.removeElementAt(layersFromSpecs.indexOf((String) layersFromSpecs.get(i)));
				// Stepping back after a removal keeps the next element, which shifted into this
				// index, from being skipped.
				i--;
			}
		}
		return layersFromSpecs;
	}

	/**
	 * Builds "tag {value}": the tag comes from the mapping lookup, or falls back to the text after
	 * the first colon; "Cpu:HighLoad" with "+42" gives "HighLoad {42}", and an empty value adds no
	 * braces.
	 */
	public String getMeasureAlert(String measureAlert, String measureValue, String language) {
		checkForUpdate();
		StringBuffer formattedAlert = new StringBuffer();
		String Alert_tag = getMeasureAlert(measureAlert, language);
		if (isNull(Alert_tag)) {
			Alert_tag = measureAlert.substring(measureAlert.indexOf(':') + 1);
		}
		formattedAlert.append(Alert_tag);
		if (measureValue.startsWith("+")) {
			measureValue = measureValue.substring(1);
		}
		if (measureValue.length() > 0) {
			formattedAlert.append(" {");
			formattedAlert.append(measureValue);
			formattedAlert.append("}");
		}
		return formattedAlert.toString();
	}

	/**
	 * Like the three-argument getMeasureAlert but the value in braces is left out when the tag
	 * contains "$info" or the value is just "+".
	 */
	public String getCustomMeasureAlert(String measureAlert, String measureValue, String language) {
		checkForUpdate();
		StringBuffer formattedAlert = new StringBuffer();
		String Alert_tag = getCustomMeasureAlert(measureAlert, language);
		if (isNull(Alert_tag)) {
			Alert_tag = measureAlert.substring(measureAlert.indexOf(':') + 1);
		}
		formattedAlert.append(Alert_tag);
		if (Alert_tag != null && (Alert_tag.indexOf("$info") == -1)
				&& (measureValue != null && !measureValue.trim().equals("+"))) {
			if (measureValue.startsWith("+")) {
				measureValue = measureValue.substring(1);
			}
			if (measureValue.length() > 0) {
				formattedAlert.append(" {");
				formattedAlert.append(measureValue);
				formattedAlert.append("}");

			}
		}
		return formattedAlert.toString();
	}

	/**
	 * Treats null and whitespace-only strings alike as empty.
	 */
	public static final boolean isNull(String aString) {
		if (aString == null || aString.trim().length() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Splits on each occurrence of the separator and keeps empty pieces untrimmed: "a,,b" gives
	 * ["a", "", "b"] and "a," gives ["a", ""]; null or "" gives an empty list.
	 */
	private static ArrayList myTokenizer(String inString, String aSeparator) {
		if (inString == null || inString.length() == 0)
			return new ArrayList();

		ArrayList al = new ArrayList();
		int i = 0;
		int j = inString.indexOf(aSeparator);

		while (j >= 0) {
			al.add(inString.substring(i, j));
			// Advancing by one assumes a single-character separator, which every caller passes.
			i = j + 1;
			j = inString.indexOf(aSeparator, i);
		}
		al.add(inString.substring(i));
		return al;
	}

	/**
	 * Same splitting but each piece is trimmed and duplicates dropped: " a , b ,a" gives ["a",
	 * "b"]; the flag argument is never read.
	 */
	private static ArrayList myTokenizer(String inString, String aSeparator, boolean checkDuplicate) {
		if (inString == null || inString.length() == 0)
			return new ArrayList();

		ArrayList al = new ArrayList();
		int i = 0;
		int j = inString.indexOf(aSeparator);
		String strTmp = null;

		while (j >= 0) {
			strTmp = inString.substring(i, j).trim();
			if (!al.contains(strTmp))
				al.add(strTmp);

			i = j + 1;
			j = inString.indexOf(aSeparator, i);
		}

		strTmp = (inString.substring(i)).trim();
		if (!al.contains(strTmp))
			al.add(strTmp);

		return al;
	}

	/**
	 * Fills hostTests from the tests of each Host_System layer; the component name matches
	 * Host_system rows because getLayersForComponent ignores case.
	 */
	private void setHostTests() {
		hostTests = new ArrayList();
		ArrayList hostlayers = getLayersForComponent("Host_System");
		if (hostlayers == null)
			return;

		for (int i = 0; i < hostlayers.size(); i++) {
			ArrayList tmparr = getTestsForLayer((String) hostlayers.get(i));
			for (int j = 0; j < tmparr.size(); j++) {
				String tmptest = (String) tmparr.get(j);
				if (!(hostTests.contains(tmptest)))
					hostTests.add(tmptest);
			}
		}
	}

	/**
	 * Returns the shared list itself rather than a copy.
	 */
	public ArrayList getHostLevelTests() {
		checkForUpdate();
		return hostTests;
	}

	public boolean isHostLevelTest(String test) {
		return isHostLevelTest(test, true);
	}

	public boolean isHostLevelTest(String test, boolean doUpdate) {
		if (doUpdate)
			checkForUpdate();
		return hostTests.contains(test);
	}

}
