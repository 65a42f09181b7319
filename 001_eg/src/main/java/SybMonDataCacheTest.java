/*
 * Samples the Sybase monDataCache and monCachedObject tables on each computeMeasures call and
 * turns them into one measure per cache: a hit ratio and a count of distinct accessed object IDs.
 * The hit ratio comes from the change in summed LogicalReads and CacheSearches since the previous
 * call, so the totals from each run are kept in prev_hitRatioHash for the next one. Each call
 * opens its own connection and fills the shared stmt field that the three query helpers use, then
 * closes both in a finally block. Objects whose cached KB grew since the last run are collected as
 * "~!~"-joined lines in ddHitRatioHash, and accessed objects with cached KB above zero in
 * ddObjCountHash; freeTest replaces both tables.
 */
import com.sybase.jdbcx.SybConnection;
import com.sybase.jdbcx.SybStatement;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Collects data cache statistics of a Sybase server from monDataCache and monCachedObject.
 * The queries used are held in
 * s_hitRatioQuery
 * s_hitRatioDDQuery
 * s_objCountquery 
 */
public class SybMonDataCacheTest extends GenericTest {

	private String user;
	private String passwd;
	private String s_debug = "false";
	private boolean isDebug = false;
	private String driver = "com.sybase.jdbc2.jdbc.SybDriver";
	/**
	 * Passed to setMeasureCount; every measure this class adds carries exactly two values, the hit
	 * ratio and the object count.
	 */
	private final static int i_measureCount=2;
	/**
	 * Created in computeMeasures for each run and used by getDataHitRatio, getDataHitRatioDD and
	 * getObjCount, so those helpers only work between statement creation and the finally block
	 * that closes it.
	 */
	private SybStatement stmt = null;

	/**
	 * Cache name to a two-element list of Doubles, summed LogicalReads at index 0 and
	 * CacheSearches at index 1, as built by getDataHitRatio in the last run.
	 */
	private Hashtable prev_hitRatioHash = new Hashtable();

	/**
	 * Cache name to the list of single-entry DBName_ObjectName tables that getDataHitRatioDD built
	 * in the last run; setDataHitRatioDDValue compares against it.
	 */
	private Hashtable prev_hitRatioDDHash = new Hashtable();
	/**
	 * Cache name to "~!~" lines of objects whose CachedKB grew; lines are appended across runs
	 * until freeTest installs a new table.
	 */
	public Hashtable ddHitRatioHash = new Hashtable();
	public Hashtable ddObjCountHash = new Hashtable();
	/**
	 * Union of cache names from the hit ratio and object count results, rebuilt at the start of
	 * each run that has previous totals.
	 */
	private ArrayList allInfoList = new ArrayList();
	private String s_hitRatioQuery = "";
	private String s_hitRatioDDQuery = "";
	private String s_objCountquery = "";

	/**
	 * Stays true until the charset lookup returns a non-empty name, so until then each
	 * computeMeasures call retries the lookup and does nothing else.
	 */
	private boolean isFirstTime = true;
	private String defaultCharSet = "iso_1";

	/**
	 * constructor
	 * @param str_arr
	 */
	public SybMonDataCacheTest(String str_arr[]){

		super(str_arr);
		setMeasureCount(i_measureCount);
		isDynamicInfoTest = true;

		user = getValueForParam("user");
		passwd = getValueForParam("password");
		s_debug = getValueForParam("isdebug");
		try {
			// The Boolean(String) constructor yields true only for "true" in any case; null or any
			// other text gives false.
			isDebug = new Boolean(s_debug).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
			isDebug = false;
		}

		StringBuffer hitRatioBuff = new StringBuffer();
		hitRatioBuff.append(" select CacheID, CacheName, ");
		hitRatioBuff.append(" BufferPools, CacheSearches, PhysicalReads, ");
		hitRatioBuff.append(" LogicalReads, PhysicalWrites, Stalls from monDataCache ");

		// Prepended as "set rowcount 5" to both monCachedObject queries; the monDataCache query
		// has no such prefix.
		String dataRowLimit = "5";

		StringBuffer hitRatioDDBuff = new StringBuffer();
		// The row limit applies to the whole result, not to each cache, so with ordering by
		// CacheName the five rows belong to the first cache names in sort order.
		hitRatioDDBuff.append(" set rowcount "+dataRowLimit+" select CacheID," );
		hitRatioDDBuff.append(" ObjectID, IndexID, DBID, " );
		hitRatioDDBuff.append("  OwnerUserID, CachedKB, CacheName, "  );
		hitRatioDDBuff.append("  DBName, OwnerName,ObjectName,ProcessesAccessing " );
		hitRatioDDBuff.append(" from monCachedObject  order by CacheName,CachedKB desc ");


		StringBuffer objCountBuff = new StringBuffer();
		objCountBuff.append(" set rowcount "+dataRowLimit+" select CacheID, " );
		objCountBuff.append("  ObjectID, IndexID, DBID, OwnerUserID, CachedKB, " );
		objCountBuff.append("  CacheName, DBName, OwnerName,ObjectName,ProcessesAccessing ");
		// Only objects with at least one accessing process are returned, the five with the most
		// processes first.
		objCountBuff.append(" from monCachedObject where ProcessesAccessing > 0 order by ProcessesAccessing desc  ");

		s_hitRatioQuery = hitRatioBuff.toString();
		s_hitRatioDDQuery =hitRatioDDBuff.toString();
		s_objCountquery =objCountBuff.toString();
	}

	public void freeTest(){
		ddHitRatioHash = new Hashtable();
		ddObjCountHash = new Hashtable();
	}

	/**
	 * override the computeMeasures() of GenericTest 
	 */
	public void computeMeasures(Hashtable params) {

		// the charset is read from the target once, before the first connection
		if ( isFirstTime ){
			// Without a charset the run returns before connecting, so no previous totals are
			// stored and the next call starts over.
			String charset = SybDbStats.getCharSetName(targetHost, portNo, user, passwd);
			if (null == charset || charset.length()<=0 ){
				isFirstTime = true;
				return;

			} else {
				defaultCharSet = charset;
				isFirstTime = false;
			}
		}

		// A fresh connection each run means the monDataCache query runs before either set rowcount
		// of this run, so its rows are not capped; the call order below depends on this.
		SybConnection connection = getConnection(targetHost, portNo, user, passwd);
		if (connection==null){
			return;
		}
		try {
			stmt = (SybStatement) connection.createStatement();
		}catch(Exception e) {
			logToErrorFile("Error :","SybMonDataCacheTest Create Statement ",e.toString());
			e.printStackTrace();
			if (connection!=null)closeConn(connection);
			return;
		}

		if(isDebug){
			System.out.println("["+this.getClass().getName()+"]"+"-s_hitRatioQuery String :: "+s_hitRatioQuery);
			System.out.println("["+this.getClass().getName()+"]"+"-s_hitRatioDDQuery String :: "+s_hitRatioDDQuery);
			System.out.println("["+this.getClass().getName()+"]"+"-s_objCountquery String :: "+s_objCountquery);
		}

		/**
		 * LogicalReads and CacheSearches summed per cache name
		 */
		Hashtable cur_hitRatioHash =getDataHitRatio(s_hitRatioQuery);

		/**
		 * cached objects grouped per cache name
		 */
		Hashtable cur_hitRatioDDHash = getDataHitRatioDD(s_hitRatioDDQuery);

		/**
		 *  object ids per cache name of the objects being accessed
		 */
		Hashtable objCountHash = getObjCount(s_objCountquery);

		if(isDebug){
			System.out.println("["+this.getClass().getName()+"]"+"- ::: Query Output :::");
			System.out.println("["+this.getClass().getName()+"]"+"-cur_hitRatioHash   ==>"+cur_hitRatioHash);
			System.out.println("["+this.getClass().getName()+"]"+"-prev_hitRatioHash  ==>"+prev_hitRatioHash);
			System.out.println("["+this.getClass().getName()+"]"+"-hitRatio DD Hash  ==>"+cur_hitRatioDDHash);
			System.out.println("["+this.getClass().getName()+"]"+"-objCount Hash ==>"+objCountHash);
		}


		try {
			// Previous totals exist only after a run whose monDataCache query returned rows, so
			// the first such run takes the else branch.
			if (prev_hitRatioHash != null && prev_hitRatioHash.size() >0){
				allInfoList = new ArrayList();
				// Cache names from both results are merged, each name kept once in first-seen
				// order.
				getKeys(cur_hitRatioHash);
				getKeys(objCountHash);

				int size = 0;
				if (allInfoList != null){
					size = allInfoList.size();
				}

				for (int i=0; i<size; i++){

					String cacheName = (String) allInfoList.get(i);

					ArrayList curValues = (ArrayList) cur_hitRatioHash.get(cacheName);

					// Index 0 is the summed LogicalReads and index 1 the summed CacheSearches, in
					// the order getDataHitRatio stores them.
					double cur_LR = ((Double)curValues.get(0)).doubleValue();
					double cur_CS = ((Double)curValues.get(1)).doubleValue();

					ArrayList prevValues = (ArrayList) prev_hitRatioHash.get(cacheName);
					/**
					 *  Calculate the hitratio  
					 */
					if (prevValues != null){
						// Stays -5.0 when no ratio can be formed, for example when CacheSearches
						// did not change since the last run.
						double hitRatio = -5.0;
						double prev_LR = ((Double)prevValues.get(0)).doubleValue();
						double prev_CS = ((Double)prevValues.get(1)).doubleValue();

						// counters that went back are used as they are, otherwise the difference to the last run
						if ( cur_LR < prev_LR || cur_CS < prev_CS){
							// If either counter is lower than before, the raw totals are used: cur
							// LR 50 and cur CS 100 give 50.0; with cur CS 0 the ratio stays -5.0.
							if (cur_CS > 0) hitRatio = ( cur_LR * 100.0 ) / cur_CS ;
						} else if (cur_CS > prev_CS) {
							// Example: prev LR 1000, CS 1200 and cur LR 1900, CS 2200 give (900 *
							// 100) / 1000 = 90.0.
							hitRatio = ((cur_LR-prev_LR) * 100.0 ) / (cur_CS - prev_CS) ;
						}

						// Object growth is only recorded for a positive ratio; a 0.0 ratio
						// (LogicalReads unchanged) or the -5.0 default skips it.
						if (hitRatio > 0.0 ){
							setDataHitRatioDDValue(cur_hitRatioDDHash, prev_hitRatioDDHash, cacheName);

						}

						/**
						 * number of objects found for this cache
						 */	
						ArrayList objlist =(ArrayList) objCountHash.get(cacheName);
						// The list holds distinct object IDs from the rowcount-limited query, so
						// the count is at most five.
						int size_objlist = 0;
						if (objlist != null ){
							size_objlist = objlist.size();
						}

						ArrayList values = new ArrayList();
						values.add(new Double(hitRatio));
						values.add(new Double(size_objlist));

						if (isDebug){
							System.out.println("["+this.getClass().getName()+"]"+"-Final Measure  ==>"+cacheName + "-->" + values );
							System.out.println("["+this.getClass().getName()+"]"+"-ddHitRatioHash ==>"+ddHitRatioHash);
						}

						// Caches that had no previous totals get no measure in this branch; they
						// are reported from the next run on.
						addNewMeasure(cacheName,values);
					}
				}
			}else { 
				// when previous hash is empty 
				// generate the objectList Hash
				Enumeration objEnum = objCountHash.keys();
				// Without previous totals no ratio exists, so each cache from the object count
				// result is reported with -5.0 and its object count.
				while (objEnum.hasMoreElements()){
					String cacheName = (String)objEnum.nextElement();
					ArrayList objlist =(ArrayList) objCountHash.get(cacheName);
					int size_objlist = 0;
					if (objlist != null ){
						size_objlist = objlist.size();
					}
					ArrayList values = new ArrayList();
					values.add(new Double(-5.0));
					values.add(new Double(size_objlist));

					addNewMeasure(cacheName,values);
				}
			}
		}catch (Exception e) {
			logToErrorFile("Error :","SybMonDataCacheTest computeMeasures " ,e.toString());
			e.printStackTrace();
		}finally {
			// closeStmt only clears its own parameter, so the field keeps the closed statement
			// until the next run creates a new one.
			if (stmt!=null)closeStmt(stmt);
			if (connection!=null)closeConn(connection);
		}
		// Runs after the finally block, so a run whose queries failed stores empty tables and the
		// next run takes the first-run branch again.
		prev_hitRatioHash = (Hashtable) cur_hitRatioHash.clone();		
		prev_hitRatioDDHash = (Hashtable) cur_hitRatioDDHash.clone();
	}

	/**
	 * Add the keys of the input hashtable to allInfoList, skipping the ones already there
	 * @param myHash
	 */
	private void getKeys(Hashtable myHash){
		Enumeration hashKeys= myHash.keys();
		while (hashKeys.hasMoreElements() ){
			String key =(String)hashKeys.nextElement();
			// contains is a linear scan, which keeps each name once at the cost of a pass over the
			// list per key.
			if (!allInfoList.contains(key)){
				allInfoList.add(key);
			}
		}
	}

	/**
	 * Compare the CachedKB of each object of the cache with the previous run
	 * and record the objects whose cached size grew in ddHitRatioHash
	 * @param cacheName
	 */
	private void setDataHitRatioDDValue(Hashtable DataHitDDTable,Hashtable prevDataHitDDTable, String cacheName){

		// Each list entry is a one-key table mapping DBName_ObjectName to the eleven row values
		// from getDataHitRatioDD.
		ArrayList dbObjList = (ArrayList) DataHitDDTable.get(cacheName);
		ArrayList prevDbObjList = (ArrayList) prevDataHitDDTable.get(cacheName);

		int dbObjLen = 0 ;
		if (dbObjList != null){
			dbObjLen = dbObjList.size();
		}

		// Current and previous objects are paired by the DBName_ObjectName key. If the key is
		// missing from prevObjTable, prevObjVal is null,
		// and the catch leaves prevPageCount at 0. In that case the full CachedKB counts as
		// growth.
		Hashtable prevObjTable = null;
		if (prevDbObjList != null){
			prevObjTable = new Hashtable();
			for (int j = 0; j < prevDbObjList.size(); j++){
				// Flattens the previous single-entry tables into one lookup; when two rows share a
				// DBName_ObjectName key, the later row replaces the earlier one.
				prevObjTable.putAll((Hashtable) prevDbObjList.get(j));
			}
		}
		for (int i =0; i < dbObjLen; i++ ){

			Hashtable objTable = (Hashtable) dbObjList.get(i);

			// A cache with no entries in the previous run records nothing here.
			if (null != prevObjTable){
				Enumeration myObjEnum = objTable.keys();

				while (myObjEnum.hasMoreElements()){

					String objInfo = (String)myObjEnum.nextElement();
					ArrayList objValues = (ArrayList) objTable.get(objInfo);
					ArrayList prevObjVal = (ArrayList) prevObjTable.get(objInfo);

					String cacheID = (String) objValues.get(0);
					String objectID = (String) objValues.get(1);
					String indexID =(String) objValues.get(2);
					String DBID = (String) objValues.get(3);
					String ownerUserID = (String)objValues.get(4);
					double pageCount =0;
					double prevPageCount = 0;
					double newCachedKB = 0;
					try {
						// Index 5 holds CachedKB as a Double; a missing or non-Double value counts
						// as 0.
						pageCount = ((Double) objValues.get(5)).doubleValue();
					} catch (Exception e) {
						pageCount = 0;
					}
					try {
						prevPageCount = (( Double )prevObjVal.get(5)).doubleValue();
					} catch (Exception e) {
						prevPageCount= 0;
					}
					// Example: 512 KB now and 384 KB before record 128.0; a shrinking object
					// leaves newCachedKB at 0 and is skipped.
					if (pageCount >= prevPageCount){
						newCachedKB = pageCount - prevPageCount;
					}
					String strCachedName = (String) objValues.get(6);
					String strDBName =(String) objValues.get(7);
					String strOwnerName = (String) objValues.get(8);
					String strObjName = (String) objValues.get(9);
					String strProcesses = (String) objValues.get(10);

					if (newCachedKB > 0) {

						// Same field order as the row list, except that the growth in KB takes the
						// place of CachedKB.
						String message = cacheID +"~!~"+ objectID +"~!~"+ indexID +"~!~"+ DBID +"~!~"
						+ ownerUserID +"~!~"+ newCachedKB +"~!~"+ strCachedName  +"~!~" + strDBName+"~!~" + strOwnerName+"~!~" + strObjName+"~!~" + strProcesses;

						if (isDebug){
							System.out.println("[SybmonDataCacheTest]-setDataHitRatioDDValue()-ddLine ===> "+message );
						}


						// Appends to this cache's list, which keeps lines from earlier runs until
						// freeTest.
						if (ddHitRatioHash.containsKey(cacheName)){
							ArrayList tempList = (ArrayList) ddHitRatioHash.get(cacheName);
							tempList.add(message);
						}else {
							ArrayList tempList =new ArrayList();
							tempList.add(message);
							ddHitRatioHash.put(cacheName,tempList);
						}
					}
				}
			}
		}
	}

	/**
	 * Sum LogicalReads and CacheSearches per cache name from the resultset
	 * @param query
	 * @return
	 */
	private Hashtable getDataHitRatio(String query){

		ResultSet targetRs = null;
		Hashtable dataHitRatioT = new Hashtable();

		try {

			// Uses the statement created in computeMeasures; if this query fails, the table holds
			// whatever rows were summed before the failure.
			targetRs = stmt.executeQuery(query);
			String tempcacheName ="";
			String cacheName = "";
			double TotalCS = 0.0;
			double TotalLR = 0.0;

			boolean firstRecord = true;
			// Rows are summed while the cache name matches the previous row, ignoring case;
			// example rows (default 100/120), (default 50/60), (tempdb 10/10) give default [150,
			// 180] and tempdb [10, 10]. The query has no ORDER BY, so a name that comes back after
			// another name starts a new total whose put replaces the earlier one.
			while (targetRs.next()){

				String strCacheId	= targetRs.getString(1); 	/* CacheID */
				cacheName 			= targetRs.getString(2); 	/* CacheName */
				double CacheSearches	= targetRs.getDouble(4); 	/* CacheSearches */
				double LogicalReads	= targetRs.getDouble(6);		/* LogicalReads */

				if(firstRecord){
					tempcacheName		= cacheName;
					firstRecord 		= false;
					TotalLR = LogicalReads;
					TotalCS = CacheSearches;
				}else if(tempcacheName.equalsIgnoreCase(cacheName)){
					TotalLR += LogicalReads;
					TotalCS += CacheSearches;
				}else {
					ArrayList myValues = new ArrayList();
					myValues.add(new Double(TotalLR));
					myValues.add(new Double(TotalCS));

					dataHitRatioT.put(tempcacheName,myValues);
					TotalLR = LogicalReads;
					TotalCS = CacheSearches;
				}
				tempcacheName = cacheName;
			}

			// Stores the last group; an empty result leaves the table empty.
			if (!firstRecord){
				ArrayList myValues = new ArrayList();
				myValues.add(new Double(TotalLR));
				myValues.add(new Double(TotalCS));
				dataHitRatioT.put(tempcacheName,myValues);
			}
		}catch(Exception e) {
			// Only printed, not logged to the error file like the other helpers.
			e.printStackTrace();
		}finally {
			if (targetRs!=null)closeRs(targetRs);		
		}

		return dataHitRatioT;
	}

	/**
	 * Group the cached objects per cache name; each entry of a cache holds
	 * a table of DBName_ObjectName to the row values
	 * @param query
	 * @return
	 */
	private Hashtable getDataHitRatioDD(String query){

		ResultSet targetRs = null;
		Hashtable ddHitRatioT = new Hashtable();

		String cacheID = "";
		String objectID = "";
		String indexID =  "";
		String DBID = "";
		String ownerUserID = "";
		double  newCacheKB =0;
		String strDBName = "";
		String strOwnerName = "";
		String strProcesses = "";

		try {

			// This statement also sets rowcount 5 for the rest of the session, which the following
			// object count query sets again.
			targetRs = stmt.executeQuery(query);

			while (targetRs.next()){
				ArrayList tempDataList = new ArrayList();

				String strCacheId		= targetRs.getString(1); 	/* CacheID */
				String strObjectID 		= targetRs.getString(2);	/* ObjectID */
				String strIndexID 		= targetRs.getString(3); 		/* IndexID */
				String strDBID 			= targetRs.getString(4); 		/* DBID */
				String strOwnerUserID 	= targetRs.getString(5);	 	/* OwnerUserID */
				double  strNewCacheKB		= targetRs.getDouble(6);	 	/* CachedKB */

				String strCachedName	= targetRs.getString(7); 	    /* CachedName */
				String strDBNAme		= targetRs.getString(8); 	    /* DBName */
				String strOwnerNAme		= targetRs.getString(9); 	    /* OwnerNAme */
				String strObjName 			= targetRs.getString(10); 		/* ObjectName */
				String strProc			= targetRs.getString(11); 	    /* ProcessesAccessing*/

				cacheID = strCacheId;
				objectID = strObjectID;
				indexID = strIndexID;
				DBID = strDBID;
				ownerUserID = strOwnerUserID;
				newCacheKB = strNewCacheKB;
				strDBName = strDBNAme;
				strOwnerName = strOwnerNAme;
				strProcesses = strProc;

				// The insertion order fixes indices 0 to 10 that setDataHitRatioDDValue reads
				// back.
				tempDataList.add(cacheID);
				tempDataList.add(objectID);
				tempDataList.add(indexID);
				tempDataList.add(DBID);
				tempDataList.add(ownerUserID);
				tempDataList.add(new Double(newCacheKB));
				tempDataList.add(strCachedName);
				tempDataList.add(strDBName);
				tempDataList.add(strOwnerName);
				tempDataList.add(strObjName);
				tempDataList.add(strProcesses);

				// Pairs an object with its entry from the previous run in setDataHitRatioDDValue.
				String key = strDBName+"_"+strObjName; 

				// Each row becomes its own single-entry table appended to its cache's list.
				if (ddHitRatioT.containsKey(strCachedName)){
					ArrayList tempList = (ArrayList) ddHitRatioT.get(strCachedName);
					Hashtable tempTable = new Hashtable();
					tempTable.put(key,tempDataList);
					tempList.add(tempTable);
					ddHitRatioT.put(strCachedName,tempList);

				} else {
					Hashtable tempTable = new Hashtable();
					ArrayList tempList =new ArrayList();
					tempTable.put(key,tempDataList);
					tempList.add(tempTable);
					ddHitRatioT.put(strCachedName,tempList);
				}
			}
		}catch (Exception e) {
			logToErrorFile("Error :","SybMonDataCacheTest execute DD Query ",e.toString());
			e.printStackTrace();
		}finally {
			if (targetRs!=null)closeRs(targetRs);		
		}
		return ddHitRatioT;
	}

	/**
	 * Collect the distinct object ids per cache name and record the rows
	 * with CachedKB > 0 in ddObjCountHash
	 * @param query
	 * @return
	 */
	private Hashtable getObjCount(String query){

		ResultSet targetRs = null;
		Hashtable objectListT = new Hashtable();

		String cacheID = "";
		String objectID = "";
		String indexID =  "";
		String DBID = "";
		String ownerUserID = "";

		String strDBName = "";
		String strOwnerName = "";
		String strProcesses = "";

		double newCacheKB =0;

		try {
			targetRs = stmt.executeQuery(query);
			while (targetRs.next()){

				String strCacheId		= targetRs.getString(1); 	/* CacheID */				
				String strObjectID 		= targetRs.getString(2);	/* ObjectID */
				String strIndexID 		= targetRs.getString(3); 		/* IndexID */
				String strDBID 			= targetRs.getString(4); 		/* DBID */
				String strOwnerUserID 	= targetRs.getString(5);	 	/* OwnerUserID */
				double strNewCacheKB	= targetRs.getDouble(6);  	/* CachedKB */
				String strCachedName		= targetRs.getString(7); 	    /* CachedName */
				String strDBNAme		= targetRs.getString(8); 	    /* DBName */
				String strOwnerNAme		= targetRs.getString(9); 	    /* OwnerNAme */
				String strObjName 			= targetRs.getString(10); 		/* ObjectName */
				String strProc			= targetRs.getString(11); 	    /* ProcessesAccessing*/

				cacheID = strCacheId;
				objectID = strObjectID;
				indexID = strIndexID;
				DBID = strDBID;
				ownerUserID = strOwnerUserID;
				newCacheKB = strNewCacheKB;
				strDBName = strDBNAme;
				strOwnerName = strOwnerNAme;
				strProcesses = strProc;

				String message = cacheID + "~!~" + objectID + "~!~" + indexID + "~!~" + DBID + "~!~" +
				ownerUserID + "~!~" +newCacheKB + "~!~" + strCachedName + "~!~" +
				strDBName + "~!~" + strOwnerName + "~!~" + strObjName + "~!~" + strProcesses;

				// objectListT keeps each object ID once per cache, compared by string equality.
				if( objectListT.containsKey(strCachedName ) ){
					ArrayList tempList = (ArrayList) objectListT.get(strCachedName);
					if (!tempList.contains(objectID)){
						tempList.add(objectID);
					}
					// Rows with cached KB are appended to this cache's list in ddObjCountHash.
					if(newCacheKB >0){
						ArrayList tempDDList = (ArrayList) ddObjCountHash.get(strCachedName);
						if (tempDDList == null){
							tempDDList = new ArrayList();
						}
						tempDDList.add(message);
						ddObjCountHash.put(strCachedName,tempDDList);
					}
				} else {
					ArrayList tempList = new ArrayList();
					tempList.add(objectID);
					objectListT.put(strCachedName,tempList);
					// The first row of a cache in a run replaces any ddObjCountHash list left from
					// an earlier run; later rows of that run append to it.
					if(newCacheKB >0){
						ArrayList tempDDList = new ArrayList();
						tempDDList.add(message);
						ddObjCountHash.put(strCachedName,tempDDList);
					}
				}
			}
		}catch(Exception ae) {
			logToErrorFile("Error :","SybMonDataCacheTest execute Test Query ",ae.toString());
			ae.printStackTrace();
		}finally {
			if (targetRs!=null)closeRs(targetRs);		
		}
		return objectListT;
	}

	private SybConnection getConnection(String host, String port, String userName, String password){
		SybConnection conn = null;
		try {
			Class.forName(driver);
			// Builds a jTDS-style Sybase URL of the form jdbc:sybase:Tds:host:port.
			String url = "jdbc:sybase:Tds:"+ host + ":" + port;
			Properties props = new Properties();
			props.put("user", userName);
			props.put("password", password);
			// Uses the charset read in computeMeasures, or iso_1 if none was stored.
			props.put("charset",defaultCharSet);
			props.put("IS_CLOSED_TEST", "INTERNAL");
			props.put("REPEAT_READ", "false");

			conn=(SybConnection) DriverManager.getConnection(url, props);
			conn.setAutoCommit(false);
		}catch (Exception clsExec) {
			logToErrorFile("Error :","Exception while Connection ",clsExec.toString());
			clsExec.printStackTrace();
			// Any failure, including a missing driver class, returns null, which computeMeasures
			// checks before creating the statement.
			return null;
		}	
		return conn;
	}

	private void closeRs(ResultSet rs){
		if(rs!=null){
			try {
				rs.close();
				rs=null;
			}catch(Exception rsExec) {}
		}
	}

	private void closeStmt(SybStatement stmt){
		// Catches Throwable too, so no failure while closing reaches computeMeasures's finally
		// block.
		if (null != stmt )
			try{
				stmt.close();
				stmt=null;
			}catch ( Exception esc){
				esc.printStackTrace();
			}catch (Throwable esct){
				esct.printStackTrace();
			}
	}
	private void closeConn(SybConnection conn){
		// Catches Throwable too, so the connection close never throws out of computeMeasures.
		if (null != conn)
			try{ 
				conn.close();
				conn=null;
			}catch ( Exception pcs) {
				pcs.printStackTrace();
			}catch (Throwable pcst) {
				pcst.printStackTrace();
			}
	}

	/**
	 * Testing the code 
	 * @param args
	 */

	public static void main (String args[]){

		// Two runs five seconds apart: the first only stores previous totals and object counts,
		// and the second can produce hit ratios.
		SybMonDataCacheTest test= new SybMonDataCacheTest(args);

		Hashtable results = new Hashtable() ;
		test.computeMeasures(results);

		try {
			Thread.sleep(5000);
			test.computeMeasures(results);
		}catch ( Exception ex ) {
			ex.printStackTrace();
		}
	}
}
