/*
 * Polls WildFly for Hibernate persistence-unit statistics and reports one row of eleven counters
 * per entity and per collection. computeMeasures resolves the URI list once, fetches each URI's
 * JSON and hands it to ProcessingJson, which walks deployments and their persistence units.
 * ProcessingJson sets the shared deploymentName field before calling getEntityData and
 * getCollectionData. Those two build row keys from it and pass them to getMetrix. getMetrix turns
 * raw totals into per-poll deltas, using baselines kept in prevMeasure between calls, and passes
 * the row to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

//@description - This class collect deployment level JPA info of WildFly application server.
public class EgJbJPATest extends EgJbBase {

	/**
	 * Baselines for the delta calculation: the key is a counter prefix plus the row key, and the
	 * value is the last raw total as a String. The map lives as long as the object, so deltas span
	 * successive computeMeasures calls.
	 */
	Hashtable prevMeasure = new Hashtable();
	Hashtable collectionObj = new Hashtable();
	/**
	 * Guards the one-time URI lookup; once cleared, the cached uri and uris are reused on every
	 * later poll, even when the lookup returned no URI.
	 */
	boolean isfirstTime = true;
	String server_type_name = null;
	String uri = null;
	/**
	 * Result of myTokenizer on the URI string split at "#~#"; position 0 is parsed as the
	 * deployment query and every later entry as a subdeployment query.
	 */
	ArrayList uris = new ArrayList();
	/**
	 * Written by ProcessingJson for each JSON entry and read by getEntityData and
	 * getCollectionData to prefix row keys, so those two must run only after it is set for the
	 * current entry.
	 */
	String deploymentName = null;
	String deploymentType = null;

	// Constructor
	public EgJbJPATest(String[] paramArgs) {
		super(paramArgs, true);
		// Must equal the number of values getMetrix puts in each row (eleven).
		setMeasureCount(11);
		isNewDynamicInfoTest = true;
	}

	// Method - Reads the JSON of every configured URI and reports its measures
	public void computeMeasures(Hashtable hashtable) {
		int i = 0;
		// Lookup runs only on the first call; a null URI here means every later poll fetches
		// nothing.
		if (isfirstTime) {
			Hashtable wildUrl = getWildFlyURIAndServerType();
			uri = (String) wildUrl.get("URI");
			server_type_name = (String) wildUrl.get("ServerType");
			if (uri != null) {
				uris = myTokenizer(uri, "#~#");
			}
			isfirstTime = false;
		}
		if ((server_type_name != null) && server_type_name.equals("WildFly")) {
			i = 1;
		}
		if (uri != null) {
			// Forcing i to 1 makes the first URI in the loop the "deployment" one. Example: uris
			// [A, B, C] are parsed as deployment, subdeployment, subdeployment.
			i = 1;
			if ((uris != null) && (uris.size() > 0)) {
				// The first URI holds the deployments, the following ones the subdeployments
				for (int k = 0; k < uris.size(); k++) {
					String data = getDataFromUrlConnection(uris.get(k).toString());
					if (i != 0) {
						deploymentType = "deployment";
						i = 0;
					} else {
						deploymentType = "subdeployment";
					}
					ProcessingJson(data, deploymentType);
				}
			}
		}
		return;
	}

	// Method - This method processes the JSON string of the persistence units of each deployment
	public void ProcessingJson(String json, String type) {
		// A null or empty response is skipped without reporting any row.
		if ((json != null) && (json.length() > 0)) {
			JSONArray array = (JSONArray) JSONValue.parse(json);
			for (Iterator iterator = array.iterator(); iterator.hasNext();) {
				JSONObject entry = (JSONObject) iterator.next();
				JSONArray address = (JSONArray) entry.get("address");
				// Only the first address element is read; its "deployment" value with the type
				// gives names such as "deployment:shop.war".
				JSONObject addressInfo = (JSONObject) address.get(0);
				if (addressInfo == null) {
					continue;
				}
				deploymentName = type + ":" + (String) addressInfo.get("deployment");
				JSONObject result = (JSONObject) entry.get("result");
				if (result == null) {
					continue;
				}
				// Expected nesting: result, then hibernate-persistence-unit keyed by unit name,
				// then "entity" and "collection" maps keyed by class names.
				JSONObject units = (JSONObject) result.get("hibernate-persistence-unit");
				if (units == null) {
					continue;
				}
				Iterator unitIterator = units.keySet().iterator();
				while (unitIterator.hasNext()) {
					String unitName = (String) unitIterator.next();
					JSONObject unit = (JSONObject) units.get(unitName);
					if (unit == null) {
						continue;
					}
					JSONObject entity = (JSONObject) unit.get("entity");
					JSONObject collection = (JSONObject) unit.get("collection");
					// Entity rows are reported before collection rows, and both use the
					// deploymentName set above.
					if (entity != null) {
						getEntityData(entity, collection);
					}
					if (collection == null) {
						continue;
					}
					getCollectionData(collection, entity);
				}
			}
		}
		return;
	}

	// Method - This method gets collection data
	public void getCollectionData(JSONObject collections, JSONObject entities) {
		if (collections != null) {
			Iterator iterator = collections.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				// The entity name is the key up to its last dot, e.g. "com.shop.Order.items" gives
				// "com.shop.Order". A key with no dot makes substring(0, -1) throw, and the
				// exception leaves computeMeasures.
				String entityName = key.substring(0, key.lastIndexOf("."));
				if (!key.startsWith(entityName)) {
					continue;
				}
				// Example row key: "com.shop.Order.items" under "deployment:shop.war" becomes
				// "deployment:shop.war#shop.Order.items", dropping everything up to the first dot.
				JSONObject collectionStats = (JSONObject) collections.get(key.trim());
				JSONObject entityStats = null;
				if (entities != null) {
					// The owning entity's statistics are looked up by the full entity name, so a
					// collection row also carries that entity's six counters.
					entityStats = (JSONObject) entities.get(entityName.trim());
				}
				// Collection rows are keyed by the collection key rather than the entity short name,
				// so they keep baselines separate from the entity rows.
				getMetrix(entityStats, collectionStats, deploymentName + "#" + key.substring(key.indexOf(".") + 1));
			}
		}
		return;
	}

	// Method -This method gets entity data
	public void getEntityData(JSONObject entities, JSONObject collections) {
		Iterator iterator = entities.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			// Drops everything up to the first dot: "com.shop.Order" gives "shop.Order". A key
			// with no dot gives indexOf -1, so the whole key is kept.
			String shortName = key.substring(key.indexOf(".") + 1);
			JSONObject entityStats = (JSONObject) entities.get(key.trim());
			JSONObject collectionStats = null;
			if (collections != null) {
				collectionStats = (JSONObject) collections.get("");
			}
			// Example row key: "deployment:shop.war#shop.Order".
			getMetrix(entityStats, collectionStats, deploymentName + "#" + shortName);
		}
	}

	// Method - This method gets Metrix; counters are reported as the change since the previous poll
	public void getMetrix(JSONObject entityStats, JSONObject collectionStats, String measureKey) {
		// -5.0 marks a counter that is absent or unparsable; such a value is reported unchanged
		// and no first baseline is stored for it.
		double totalLoadCnt = -5.0D;
		double totalEntityInsertCnt = -5.0D;
		double totalEntityFetchCnt = -5.0D;
		double totalEntityUpdateCnt = -5.0D;
		double totalEntityDeleteCnt = -5.0D;
		double totalEntityFailCnt = -5.0D;
		double totalCollLoadCnt = -5.0D;
		double totalCollRecreateCnt = -5.0D;
		double totalCollFetchCnt = -5.0D;
		double totalCollUpdateCnt = -5.0D;
		double totalCollRemoveCnt = -5.0D;
		if (entityStats != null) {
			Object loadCount = entityStats.get("entity-load-count");
			Object insertCount = entityStats.get("entity-insert-count");
			Object fetchCount = entityStats.get("entity-fetch-count");
			Object updateCount = entityStats.get("entity-update-count");
			Object deleteCount = entityStats.get("entity-delete-count");
			Object failCount = entityStats.get("entity-delete-count");
			if (loadCount != null) {
				totalLoadCnt = convertDouble(loadCount.toString());
			}
			if (insertCount != null) {
				totalEntityInsertCnt = convertDouble(insertCount.toString());
			}
			if (fetchCount != null) {
				totalEntityFetchCnt = convertDouble(fetchCount.toString());
			}
			if (updateCount != null) {
				totalEntityUpdateCnt = convertDouble(updateCount.toString());
			}
			if (deleteCount != null) {
				totalEntityDeleteCnt = convertDouble(deleteCount.toString());
			}
			if (failCount != null) {
				totalEntityFailCnt = convertDouble(failCount.toString());
			}
		}
		if (collectionStats != null) {
			Object collLoadCount = collectionStats.get("collection-load-count");
			Object collRecreateCount = collectionStats.get("collection-recreated-count");
			Object collFetchCount = collectionStats.get("collection-fetch-count");
			Object collUpdateCount = collectionStats.get("collection-update-count");
			Object collRemoveCount = collectionStats.get("collection-remove-count");
			if (collLoadCount != null) {
				totalCollLoadCnt = convertDouble(collLoadCount.toString());
			}
			if (collRecreateCount != null) {
				totalCollRecreateCnt = convertDouble(collRecreateCount.toString());
			}
			if (collFetchCount != null) {
				totalCollFetchCnt = convertDouble(collFetchCount.toString());
			}
			if (collUpdateCount != null) {
				totalCollUpdateCnt = convertDouble(collUpdateCount.toString());
			}
			if (collRemoveCount != null) {
				totalCollRemoveCnt = convertDouble(collRemoveCount.toString());
			}
		}
		// Each counter below follows the same pattern. If a baseline exists, the row gets current
		// minus previous: stored "120.0" and current 150 report 30, and "150.0" becomes the new
		// baseline. If current is below the baseline, the raw current total is reported and the
		// baseline is still replaced. On first sighting the raw total is reported, and it is
		// stored only when it is not -5.0.
		double current = totalLoadCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalLoadCount").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalLoadCount").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if (current >= previous) {
					totalLoadCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalLoadCount").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalLoadCount").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalEntityInsertCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalEntityInsertCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalEntityInsertCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if (current >= previous) {
					totalEntityInsertCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalEntityInsertCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalEntityInsertCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalEntityFetchCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalEntityFetchCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalEntityFetchCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if (current >= previous) {
					totalEntityFetchCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalEntityFetchCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalEntityFetchCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalEntityUpdateCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalEntityUpdateCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalEntityUpdateCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if (current >= previous) {
					totalEntityUpdateCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalEntityUpdateCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalEntityUpdateCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalEntityDeleteCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalEntityDeleteCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalEntityDeleteCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if (current >= previous) {
					totalEntityDeleteCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalEntityDeleteCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalEntityDeleteCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalEntityFailCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalEntityFailCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalEntityFailCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if (current >= previous) {
					totalEntityFailCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalEntityFailCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalEntityFailCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		// Collection counters add one rule: a stored baseline of -5.0 is never subtracted. For
		// example, stored "-5.0" and current 8 report the raw 8.
		current = totalCollLoadCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalCollLoadCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalCollLoadCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if ((previous != -5.0D) && (current >= previous)) {
					totalCollLoadCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalCollLoadCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalCollLoadCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalCollRecreateCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalCollRecreateCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalCollRecreateCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if ((previous != -5.0D) && (current >= previous)) {
					totalCollRecreateCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalCollRecreateCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalCollRecreateCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalCollFetchCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalCollFetchCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalCollFetchCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if ((previous != -5.0D) && (current >= previous)) {
					totalCollFetchCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalCollFetchCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalCollFetchCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalCollUpdateCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalCollUpdateCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalCollUpdateCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if ((previous != -5.0D) && (current >= previous)) {
					totalCollUpdateCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalCollUpdateCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalCollUpdateCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		current = totalCollRemoveCnt;
		if ((this.prevMeasure != null)
				&& (this.prevMeasure.containsKey(new StringBuffer().append("totalCollRemoveCnt").append(measureKey).toString()))) {
			String stored = (String) this.prevMeasure
					.get(new StringBuffer().append("totalCollRemoveCnt").append(measureKey).toString());
			if ((stored != null) && (stored.length() > 0)) {
				double previous = convertDouble(stored);
				if ((previous != -5.0D) && (current >= previous)) {
					totalCollRemoveCnt = current - previous;
				}
				this.prevMeasure.put(new StringBuffer().append("totalCollRemoveCnt").append(measureKey).toString(),
						String.valueOf(current));
			}
		} else if (current != -5.0D) {
			this.prevMeasure.put(new StringBuffer().append("totalCollRemoveCnt").append(measureKey).toString(),
					String.valueOf(current));
		}
		// Position in this list decides which measure a value is: six entity counters first, then
		// five collection counters. That is eleven in all, matching setMeasureCount.
		ArrayList measures = new ArrayList();
		measures.add(new Double(totalLoadCnt));
		measures.add(new Double(totalEntityInsertCnt));
		measures.add(new Double(totalEntityFetchCnt));
		measures.add(new Double(totalEntityUpdateCnt));
		measures.add(new Double(totalEntityDeleteCnt));
		measures.add(new Double(totalEntityFailCnt));
		measures.add(new Double(totalCollLoadCnt));
		measures.add(new Double(totalCollRecreateCnt));
		measures.add(new Double(totalCollFetchCnt));
		measures.add(new Double(totalCollUpdateCnt));
		measures.add(new Double(totalCollRemoveCnt));
		addNewMeasure(measureKey, measures);
	}

	// Method - This method convert string to double
	public double convertDouble(String value) {
		// Any parse failure, including a null argument (parseDouble throws NullPointerException),
		// yields -5.0. For example, "42" gives 42.0 and "abc" gives -5.0.
		double d = -5.0D;
		try {
			d = Double.parseDouble(value);
		} catch (Exception e) {
			d = -5.0D;
		}
		return d;
	}

	/**
	 * Runs one poll using the command-line arguments; computeMeasures never reads the Hashtable
	 * passed to it.
	 */
	public static void main(String[] args) {
		EgJbJPATest test = new EgJbJPATest(args);
		Hashtable x = new Hashtable();
		test.computeMeasures(x);
	}
}
