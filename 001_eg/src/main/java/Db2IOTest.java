/*
 * Turns cumulative per-database I/O counters into rates per unit of time: direct reads, direct
 * writes, and combined buffer pool page traffic. executeTest polls getLatestMeasures until
 * lastModifiedTimeHash shows data newer than the last data processed. It then reads the Properties
 * stored in perfdataHash under portNo and takes six counters for each numbered database entry.
 * Each new reading is compared with the previous one, which is kept in six parallel lists whose
 * positions follow the databases list. Results are reported through addValueToResultSet under a
 * key of site index, instance name and database name, with -1 meaning no valid rate. Databases
 * missing from a run are dropped from the lists and their key is invalidated.
 */
import java.util.ArrayList;
import java.util.Properties;

public class Db2IOTest extends EgDb2Test {
	/**
	 * Modification time of the data last processed; a run computes new values only when the stored
	 * time is strictly newer than this.
	 */
	private long lastPropReadTime = 0;

	/**
	 * Database names in first-seen order; position i here matches position i in every arr list
	 * below and in the per-run seenDatabases list.
	 */
	private ArrayList databases = new ArrayList();
	private ArrayList arrDirectReads = new ArrayList();
	private ArrayList arrDirectWrites = new ArrayList();
	private ArrayList arrPoolPReads = new ArrayList();
	private ArrayList arrPoolIndexPReads = new ArrayList();
	private ArrayList arrPoolDataWrites = new ArrayList();
	private ArrayList arrPoolIndexWrites = new ArrayList();
	
	/**
	 * Column positions within each result set; the three of them match numOutputFields set in the
	 * constructor.
	 */
	private int directReadRateIndex = 0;
	private int directWriteRateIndex = 1;
	private int bufPoolIORateIndex = 2;

	private String instanceName;
	private String index;
	
	/**
	 * Loaded from the parallel lists just before a database's rates are computed, so they hold
	 * that database's previous counters.
	 */
	private double prevDirectReads = 0;
	private double prevDirectWrites = 0;
	private double prevPoolPReads = 0;
	private double prevPoolIndexPReads = 0;
	private double prevPoolDataWrites = 0;
	private double prevPoolIndexWrites = 0;
	
	/**
	 * Standalone run: ten executions, ten seconds apart, with command-line arguments passed
	 * through to the base constructor.
	 */
	public static void main(String args[]) {
		Db2IOTest test = new Db2IOTest(args);
   for(int i=0; i<10; i++) { 
	    test.executeTest();      
	    try {
		     Thread.sleep(10000);
      }
      catch(Exception e) {}
    }
	}
	
	public Db2IOTest(String args[]) { 
		super(args);
		numOutputFields = 3;
	}

	public boolean executeTest() {
		// Starts with one false per known database; an entry becomes true when its database is
		// reported this run, and entries still false are removed at the end.
		ArrayList seenDatabases = new ArrayList();

		for(int i=0; i<databases.size(); i++)
			seenDatabases.add(new Boolean(false));

		initTest();
	
		//Used to indicate an invalid return value.
		double directReadRate = -1.0;
		double directWriteRate = -1.0;
		double bufPoolIoRate = -1.0;
		
		double sumDirectReads = 0;
		double sumDirectWrites = 0;
		double sumPoolPReads = 0;
		double sumPoolIndexPReads = 0;
		double sumPoolDataWrites = 0;
		double sumPoolIndexWrites = 0;
		String message = "";
		
		Properties properties= new Properties();
		long lastModifiedTime = 0;
		long timeSinceLastRead = 0;
		
		if(lastModifiedTimeHash.get(portNo) != null)
			lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();
		
		// Read once here, before polling, and used as the divisor for every rate computed in this
		// run.
		if(timeSinceLastReadHash.get(portNo) != null)
			timeSinceLastRead = ((Long) timeSinceLastReadHash.get(portNo)).longValue();
		
		//Retry until the performance data has been updated.
		int numTries = 0;
		// getLatestMeasures is called at most five times; on the sixth pass the method returns
		// true without computing anything.
		while(numTries < 6) {
			if(numTries == 5)
				return true;
				
			getLatestMeasures(targetHost, portNo);

			if(lastModifiedTimeHash.get(portNo) != null)
				lastModifiedTime = ((Long) lastModifiedTimeHash.get(portNo)).longValue();

			// Data older than the last processed data leaves nothing new to compute, so existing
			// results are simply refreshed.
			if(lastPropReadTime > lastModifiedTime) {
				updateAllResultSets();
				return true;
			}
				
			else {
				// Newer data ends polling; equal times mean nothing has changed yet, so wait one
				// second and check again.
				if(lastPropReadTime < lastModifiedTime)
					break;
				else
					//wait before checking again.
					suspendForPeriod(1000);
			}
			
			numTries++;
		}
		
		if(lastPropReadTime == lastModifiedTime) {
			updateAllResultSets();
			return true;
		}
					
		// Record this data's time so the next run waits for a newer update.
		lastPropReadTime = lastModifiedTime;

		// Prefix for every result key; for example, instance "inst1" and database "SALES" give
		// index + "inst1:SALES".
		index = siteName + siteAndInfoSeparator + infoFieldSeparator;
		String resultKey = "";

		//checks whether the corresponding property are valid.
		if(perfdataHash != null) {
			properties = (Properties) perfdataHash.get(portNo);
		}

		// Fewer than sixteen properties is treated as having no usable data, and results are only
		// refreshed.
		if(properties != null && properties.size() > 15) {
			String temp;
			if((temp = properties.getProperty("numdb")) == null || temp.equals("")) {
				return false;
			}
			
			// Number of numbered entries to scan, read as keys "0dbName", "1dbName", and so on.
			int noTablespaces = Integer.parseInt(temp);

			instanceName = properties.getProperty("instanceName");
			if(instanceName == null || instanceName.equals(""))
				instanceName = "NULL";
				
			for(int i=0; i<noTablespaces; i++) { 
				try {
					String dbName = properties.getProperty(i + "dbName");
					// An entry with no name or with any missing counter is skipped; if its
					// database was known before, it stays unseen and is removed below.
					if(dbName == null || dbName.equals("")){
						continue;
					}
					resultKey = index + instanceName + ":" + dbName;

					String directReadsString = properties.getProperty(dbName + "Directreads");				
					if(directReadsString == null || directReadsString.equals(""))
						continue;

					double directReads = Double.parseDouble(directReadsString);
					String directWritesString = properties.getProperty(dbName + "Directwrites");
					if(directWritesString == null || directWritesString.equals(""))
						continue;

					double directWrites = Double.parseDouble(directWritesString);
					String poolPReadsString = properties.getProperty(dbName + "Bufferpooldataphysicalreads");
					if(poolPReadsString == null || poolPReadsString.equals(""))
						continue;

					double poolPReads = Double.parseDouble(poolPReadsString);
					String poolIndexPReadsString = properties.getProperty(dbName + "Bufferpoolindexphysicalreads");
					if(poolIndexPReadsString == null || poolIndexPReadsString.equals(""))
						continue;

					double poolIndexPReads = Double.parseDouble(poolIndexPReadsString);
					String poolDataWritesString = properties.getProperty(dbName + "Bufferpooldatawrites");
					if(poolDataWritesString == null || poolDataWritesString.equals(""))
						continue;
						
					double poolDataWrites = Double.parseDouble(poolDataWritesString);
					String poolIndexWritesString = properties.getProperty(dbName + "Bufferpoolindexwrites");
					if(poolIndexWritesString == null || poolIndexWritesString.equals(""))
						continue;

					double poolIndexWrites = Double.parseDouble(poolIndexWritesString);
					
					// On first sight, the counters become the baseline and -1 is reported, because
					// a rate needs two readings.
					int dbPos = databases.indexOf(dbName);
					if(dbPos==-1) {
						databases.add(dbName);
						seenDatabases.add(new Boolean(true));
						arrDirectReads.add(new Double(directReads));
						arrDirectWrites.add(new Double(directWrites));
						arrPoolPReads.add(new Double(poolPReads));
						arrPoolIndexPReads.add(new Double(poolIndexPReads));
						arrPoolDataWrites.add(new Double(poolDataWrites));
						arrPoolIndexWrites.add(new Double(poolIndexWrites));
						addValueToResultSet(resultKey, directReadRateIndex, -1); 
						addValueToResultSet(resultKey, directWriteRateIndex, -1); 
						addValueToResultSet(resultKey, bufPoolIORateIndex, -1); 
						continue;
					}
					else {
						seenDatabases.set(dbPos, new Boolean(true));
					}
					
					// A negative timeSinceLastTest resets the baseline to the current counters and
					// reports -1 instead of a rate.
					if(timeSinceLastTest < 0)
					{
						arrDirectReads.set(dbPos, new Double(directReads));
						arrDirectWrites.set(dbPos, new Double(directWrites));
						arrPoolPReads.set(dbPos, new Double(poolPReads));
						arrPoolIndexPReads.set(dbPos, new Double(poolIndexPReads));
						arrPoolDataWrites.set(dbPos, new Double(poolDataWrites));
						arrPoolIndexWrites.set(dbPos, new Double(poolIndexWrites));
						
						addValueToResultSet(resultKey, directReadRateIndex, -1); 
						addValueToResultSet(resultKey, directWriteRateIndex, -1); 
						addValueToResultSet(resultKey, bufPoolIORateIndex, -1); 
						continue;
					}
					else {
						prevDirectReads = ((Double) arrDirectReads.get(dbPos)).doubleValue();
						prevDirectWrites = ((Double) arrDirectWrites.get(dbPos)).doubleValue();
						prevPoolPReads = ((Double) arrPoolPReads.get(dbPos)).doubleValue();
						prevPoolIndexPReads = ((Double) arrPoolIndexPReads.get(dbPos)).doubleValue();
						prevPoolDataWrites = ((Double) arrPoolDataWrites.get(dbPos)).doubleValue();
						prevPoolIndexWrites = ((Double) arrPoolIndexWrites.get(dbPos)).doubleValue();
					}
					
					// Example: 1500 direct reads now, 1200 before and timeSinceLastRead 60 give
					// 5.0. A zero time or a negative result (counters went down) gives -1.
					double rate = -1.0;
					if(timeSinceLastRead > 0)
						rate = (directReads - prevDirectReads) / (double) (timeSinceLastRead);
					rate = rate < 0 ? -1.0: rate;
					directReadRate = rate;

					rate = -1.0;
					if(timeSinceLastRead > 0)
						rate = (directWrites - prevDirectWrites) / (double) (timeSinceLastRead);
					rate = rate < 0 ? -1.0: rate;
					directWriteRate = rate;
					
					// Total pages moved, as the sum of four counter differences; deltas of 100,
					// 20, 40 and 0 over a time of 60 give about 2.67.
					double pages = poolPReads - prevPoolPReads + (poolDataWrites - prevPoolDataWrites) + 
					              (poolIndexPReads - prevPoolIndexPReads) + (poolIndexWrites - prevPoolIndexWrites);
					rate = -1.0;
					if(timeSinceLastRead > 0)
						rate = pages / (double) (timeSinceLastRead);
					rate = rate < 0 ? -1.0: rate;
					bufPoolIoRate = rate;
					
					addValueToResultSet(resultKey, directReadRateIndex, directReadRate); 
					addValueToResultSet(resultKey, directWriteRateIndex, directWriteRate); 
					addValueToResultSet(resultKey, bufPoolIORateIndex, bufPoolIoRate);
				
					// Stored only after reporting, so these counters become the baseline for the
					// next run.
					arrDirectReads.set(dbPos, new Double(directReads));
					arrDirectWrites.set(dbPos, new Double(directWrites));
					arrPoolPReads.set(dbPos, new Double(poolPReads));
					arrPoolIndexPReads.set(dbPos, new Double(poolIndexPReads));
					arrPoolDataWrites.set(dbPos, new Double(poolDataWrites));
					arrPoolIndexWrites.set(dbPos, new Double(poolIndexWrites));
				}
				catch(Exception e) {			
					// Most likely from a number that fails to parse. The current key gets -1, and
					// the method returns false at once, leaving later entries unprocessed and no
					// databases removed this run.
					errorMsg = new String("Performance output file corrupted");
					addValueToResultSet(resultKey, directReadRateIndex, -1); 
					addValueToResultSet(resultKey, directWriteRateIndex, -1); 
					addValueToResultSet(resultKey, bufPoolIORateIndex, -1); 
					updateAllResultSets();
					return false;
				}	
			}
			
			// Results are published before cleanup, so invalidateIndex below acts on keys already
			// updated this run.
			updateAllResultSets();

			// Removes each unseen database from all seven lists together so they stay aligned; i--
			// keeps the loop from skipping the entry that shifts into position i.
			for(int i=0; i<seenDatabases.size(); i++) {
				if(!((Boolean) seenDatabases.get(i)).booleanValue()) {
					String removedDb = (String) databases.get(i);
					invalidateIndex(index + instanceName + ":" + removedDb);
					databases.remove(i);
					seenDatabases.remove(i);
					arrDirectReads.remove(i);
					arrDirectWrites.remove(i);
					arrPoolPReads.remove(i);
					arrPoolIndexPReads.remove(i);
					arrPoolDataWrites.remove(i);
					arrPoolIndexWrites.remove(i);
					i--;
				}
			}
		}
		else
			updateAllResultSets();
		
		return true;
	}

}
