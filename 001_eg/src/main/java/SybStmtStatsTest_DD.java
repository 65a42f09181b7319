/*
 * Turns per-instance row lists prepared by a SybStmtStatsTest into detail lines and then uploads
 * them. Each of the five public methods casts the given test to SybStmtStatsTest and picks one of
 * its hashtables. It looks up the list stored under the info key, with any leading '+' removed,
 * and splits each stored string on the characters '~' and '!'. Rows that split into exactly nine
 * tokens lose their first token, and the other eight are joined with fieldSep and passed to
 * addLine. uploadResults is then called whether or not parsing threw, and its outcome is kept in
 * uploadStatus.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SybStmtStatsTest_DD extends EgTest_DD{

	/**
	 * Holds the result of the last uploadResults call that returned normally; if a call throws,
	 * the previous value stays.
	 */
	boolean uploadStatus = false;
	/**
	 * Holds the last test passed in, cast to SybStmtStatsTest. Each method overwrites it before
	 * reading a hashtable, so a test of another type throws ClassCastException, which the first
	 * catch logs before the upload still runs.
	 */
	private SybStmtStatsTest obj = null;

	public SybStmtStatsTest_DD(String name){
		super(name);
	}

	/**
	 * Emits one line per nine-token row in the test's ddCpuHash entry for this info key: pool id,
	 * type, three compile values, execution count and two total execution values. A null or empty
	 * table, or no entry for the key, produces no lines, but the upload still runs.
	 */
	public void AvgCpuTime_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest egTest){

		try{

			obj = (SybStmtStatsTest)egTest;
			
			Hashtable ddCpuHash  = obj.ddCpuHash;
			int hashsize = 0;
			if(ddCpuHash!=null)
				hashsize = ddCpuHash.size();

			

			if(ddCpuHash!=null && hashsize>0){
			
			
				// The leading '+' is dropped only for the lookup key; the unmodified info is what
				// goes to uploadResults. Example: info "+pool1" looks up "pool1".
				String poolinstance = new String(info);
				if(info.startsWith("+"))
					poolinstance = info.substring(1, info.length());

				String cpuPqType = "";
				String cpuPCompileTime = "";
				String cpuPCompileCpuTime = "";
				String cpuPCompileElapseTime = "";
				String cpuPExecutionCount = "";
				String cpuPTotalExecutionCpuTime = "";
				String cpuPTotalExecutionElapseTime = "";
				String cpuPTotalRows = "";

			
				// When there is no entry for the key, poolSize stays 0 and the loop does nothing.
				ArrayList poolData = (ArrayList)ddCpuHash.get(poolinstance);
				int poolSize = 0;
				if(poolData!=null)
					poolSize = poolData.size();

				for(int j=0; j<poolSize; j++){

					String flattenPool = (String)poolData.get(j);
					StringTokenizer stPool = new StringTokenizer(flattenPool, "~!~");
					int tokensPool = 0;
					if(stPool!=null)
						tokensPool = stPool.countTokens();
				
					// Rows with any other token count, such as one with an empty field or a '~' or
					// '!' inside a value, are skipped without logging. Requiring exactly nine
					// tokens also guarantees the nine nextToken calls cannot run out.
					if(tokensPool==9){
						// first token is skipped
						stPool.nextToken();

						//Pool ID
						String poolId = stPool.nextToken();

						//Transaction TYpe
						cpuPqType = stPool.nextToken();

						//Compile Time
						cpuPCompileTime = stPool.nextToken();

						//Compile Cpu Time
						cpuPCompileCpuTime = stPool.nextToken();

						//Compile Elapse Time
						cpuPCompileElapseTime = stPool.nextToken();

						//Execution Count
						cpuPExecutionCount = stPool.nextToken();

						//Total Execution CPU Time
						cpuPTotalExecutionCpuTime = stPool.nextToken();

						//Total Execution Elapse Time
						cpuPTotalExecutionElapseTime = stPool.nextToken();
					
						
						addLine(poolId + fieldSep +
								cpuPqType + fieldSep +
								cpuPCompileTime + fieldSep +
								cpuPCompileCpuTime + fieldSep +
								cpuPCompileElapseTime + fieldSep +
								cpuPExecutionCount + fieldSep +
								cpuPTotalExecutionCpuTime + fieldSep +
								cpuPTotalExecutionElapseTime);
								
					}
				}//REQUEST POOL LOOP
			
			}
			

		}catch(Exception e){
			// Any exception while parsing ends the loop early. Lines already passed to addLine are
			// not withdrawn here, and the upload below still runs.
			logToErrorFile("Error", "Exception SybStmtStatsTest_DD "+ e.toString());
			e.printStackTrace();
		}


		//UPLOAD RESULT
		try{
			// Runs in its own try, so an upload failure is logged separately from a parsing
			// failure.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}


	}

	/**
	 * Same flow as AvgCpuTime_dd, but reads ddLogicalReadHash. The eight emitted values are held
	 * in variables named for the blocker and blocked sessions, lock status and table name, plus a
	 * last field that is only passed through to the output.
	 */
	public void AvgLogicalReads_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest egTest){
		try{

			obj = (SybStmtStatsTest)egTest;
			
			Hashtable ddLogicalReadHash  = obj.ddLogicalReadHash;
			int hashsize = 0;
			if(ddLogicalReadHash!=null)
				hashsize = ddLogicalReadHash.size();

			

			if(ddLogicalReadHash!=null && hashsize>0){
			
			
				String poolinstance = new String(info);
				if(info.startsWith("+"))
					poolinstance = info.substring(1, info.length());

				// These holders are declared outside the loop, but each one is reassigned for
				// every accepted row, so no value carries over into a later line.
				String blockerSessionId = "";
				String blockerSessionUser = "";
				String blockedSessionId = "";
				String blockedSessionUser = "";
				String lockStatus = "";
				String tableName = "";

			
				ArrayList poolData = (ArrayList)ddLogicalReadHash.get(poolinstance);
				int poolSize = 0;
				if(poolData!=null)
					poolSize = poolData.size();

				for(int j=0; j<poolSize; j++){

					String flattenPool = (String)poolData.get(j);
					StringTokenizer stPool = new StringTokenizer(flattenPool, "~!~");
					int tokensPool = 0;
					if(stPool!=null)
						tokensPool = stPool.countTokens();
				
					if(tokensPool==9){

						// first token is skipped
						stPool.nextToken();

						//Pool ID
						String poolId = stPool.nextToken();

						//Blocker SessionID
						blockerSessionId = stPool.nextToken();

						//Blocker SessionUser
						blockerSessionUser = stPool.nextToken();

						//Blocked SessionID
						blockedSessionId = stPool.nextToken();

						//blocked SessionUser
						blockedSessionUser = stPool.nextToken();

						//lockStatus
						lockStatus = stPool.nextToken();
						
						//tableName
						tableName = stPool.nextToken();

						// Ninth token; reading it keeps this line at eight values, like the other
						// methods.
						String lastField = stPool.nextToken();

						addLine(poolId + fieldSep +
								blockerSessionId + fieldSep +
								blockerSessionUser + fieldSep +
								blockedSessionId + fieldSep +
								blockedSessionUser + fieldSep +
								lockStatus + fieldSep + 
								tableName + fieldSep +
								lastField);

								
					}
				}//REQUEST POOL LOOP
			
			}
			

		}catch(Exception e){
			logToErrorFile("Error", "Exception SybStmtStatsTest_DD "+ e.toString());
			e.printStackTrace();
		}


		//UPLOAD RESULT
		try{
			// The upload happens however many rows were accepted, including none.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}


	}

	/**
	 * Reads ddPhyReadHash the same way. The emitted values are held in variables named for engine
	 * id and status, user, system and idle CPU percentages, IO busy and physical CPU count.
	 */
	public void AvgPhysicalReads_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest egTest){
		try{

			obj = (SybStmtStatsTest)egTest;
			
			Hashtable ddPhyReadHash  = obj.ddPhyReadHash;
			int hashsize = 0;
			if(ddPhyReadHash!=null)
				hashsize = ddPhyReadHash.size();

			

			if(ddPhyReadHash!=null && hashsize>0){
			
			
				String poolinstance = new String(info);
				if(info.startsWith("+"))
					poolinstance = info.substring(1, info.length());

				String engineId = "";
				String maxEngineStatus = "";
				String avgUserCPUPerc = "";
				String avgSystemCPUPerc = "";
				String avgIdleCPUPerc = "";
				String avgIOBusy = "";
				String numPhyCPU = "";
			
				// Each list element must be a String; any other type throws ClassCastException,
				// which ends the loop through the shared catch.
				ArrayList poolData = (ArrayList)ddPhyReadHash.get(poolinstance);
				int poolSize = 0;
				if(poolData!=null)
					poolSize = poolData.size();

				for(int j=0; j<poolSize; j++){

					String flattenPool = (String)poolData.get(j);
					StringTokenizer stPool = new StringTokenizer(flattenPool, "~!~");
					int tokensPool = 0;
					if(stPool!=null)
						tokensPool = stPool.countTokens();
				
					if(tokensPool==9){
						// first token is skipped
						stPool.nextToken();

						//Pool ID
						String poolId = stPool.nextToken();

						//engineId
						engineId = stPool.nextToken();

						//maxEngineStatus
						maxEngineStatus = stPool.nextToken();

						//avgUserCPUPerc
						avgUserCPUPerc = stPool.nextToken();

						//avgSystemCPUPerc
						avgSystemCPUPerc = stPool.nextToken();

						//avgIdleCPUPerc
						avgIdleCPUPerc = stPool.nextToken();
					
						//avgIOBusy
						avgIOBusy = stPool.nextToken();

						//numPhyCPU
						numPhyCPU = stPool.nextToken();
						
						addLine(poolId + fieldSep +
								engineId + fieldSep +
								maxEngineStatus + fieldSep +
								avgUserCPUPerc + fieldSep +
								avgSystemCPUPerc + fieldSep +
								avgIdleCPUPerc + fieldSep +
								avgIOBusy + fieldSep +
								numPhyCPU);
								
					}
				}//REQUEST POOL LOOP
			
			}
			

		}catch(Exception e){
			logToErrorFile("Error", "Exception SybStmtStatsTest_DD "+ e.toString());
			e.printStackTrace();
		}


		//UPLOAD RESULT
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}


	
	
	}

	/**
	 * Reads ddPageModifyHash. The values are held in database-name, IO-error, network-IO and disk
	 * read/write variables, and the seventh and eighth fields are copied through under generic
	 * names.
	 */
	public void AvgPageModified_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest egTest){


		try{

			obj = (SybStmtStatsTest)egTest;
			
			Hashtable ddPageModifyHash  = obj.ddPageModifyHash;
			int hashsize = 0;
			if(ddPageModifyHash!=null)
				hashsize = ddPageModifyHash.size();

			

			if(ddPageModifyHash!=null && hashsize>0){
			
			
				String poolinstance = new String(info);
				if(info.startsWith("+"))
					poolinstance = info.substring(1, info.length());

				String dbName = "";
				String numIOError = "";
				String usedNetIO = "";
				String physicalDiskReads = "";
				String physicalDiskWrites = "";
			
				ArrayList poolData = (ArrayList)ddPageModifyHash.get(poolinstance);
				int poolSize = 0;
				if(poolData!=null)
					poolSize = poolData.size();

				for(int j=0; j<poolSize; j++){

					String flattenPool = (String)poolData.get(j);
					StringTokenizer stPool = new StringTokenizer(flattenPool, "~!~");
					int tokensPool = 0;
					if(stPool!=null)
						tokensPool = stPool.countTokens();
				
					if(tokensPool==9){
						// first token is skipped
						stPool.nextToken();

						//Pool ID
						String poolId = stPool.nextToken();

						//dbName
						dbName = stPool.nextToken();

						//numIOError
						numIOError = stPool.nextToken();

						//usedNetIO
						usedNetIO = stPool.nextToken();

						//physicalDiskReads
						physicalDiskReads = stPool.nextToken();

						//physicalDiskWrites
						physicalDiskWrites = stPool.nextToken();

						// field7 and field8 carry the last two tokens through unchanged, so the
						// line still has eight values.
						String field7 = stPool.nextToken();

						String field8 = stPool.nextToken();
					
						addLine(poolId + fieldSep +
								dbName + fieldSep +
								numIOError + fieldSep +
								usedNetIO + fieldSep +
								physicalDiskReads + fieldSep +
								physicalDiskWrites + fieldSep +
								field7 + fieldSep +
								field8);
								
					}
				}//REQUEST POOL LOOP
			
			}
			

		}catch(Exception e){
			logToErrorFile("Error", "Exception SybStmtStatsTest_DD "+ e.toString());
			e.printStackTrace();
		}


		//UPLOAD RESULT
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}

	

	
	}

	/**
	 * Reads ddLongWaitedHash. The values are held as device name, average IO size, write and read
	 * IO errors, and used, reserved and free space.
	 */
	public void AvgLongWaited_dd(String methodName,
			String measureName, String targetHost, String reportingName, String portNo, String siteName,
			String info, String msmtHost, String msmtTime,
			String state, EgTest egTest){

		try{

			obj = (SybStmtStatsTest)egTest;
			
			Hashtable ddLongWaitedHash  = obj.ddLongWaitedHash;
			int hashsize = 0;
			if(ddLongWaitedHash!=null)
				hashsize = ddLongWaitedHash.size();

			

			if(ddLongWaitedHash!=null && hashsize>0){
			
			
				String poolinstance = new String(info);
				if(info.startsWith("+"))
					poolinstance = info.substring(1, info.length());

				String deviceName = "";
				String averageIOSize = "";
				String numWriteIOError = "";
				String numReadIOError = "";
				String usedSpaceMB = "";
				String reservedSpacMB = "";
				String freeSpaceMB = "";
			
				// The lookup uses the stripped key, so info "+dev" and info "dev" read the same
				// entry.
				ArrayList poolData = (ArrayList)ddLongWaitedHash.get(poolinstance);
				int poolSize = 0;
				if(poolData!=null)
					poolSize = poolData.size();

				for(int j=0; j<poolSize; j++){

					String flattenPool = (String)poolData.get(j);
					StringTokenizer stPool = new StringTokenizer(flattenPool, "~!~");
					int tokensPool = 0;
					if(stPool!=null)
						tokensPool = stPool.countTokens();
				
					if(tokensPool==9){
						// first token is skipped
						stPool.nextToken();

						//Pool ID
						String poolId = stPool.nextToken();

						//deviceName
						deviceName = stPool.nextToken();

						//averageIOSize
						averageIOSize = stPool.nextToken();

						//numWriteIOError
						numWriteIOError = stPool.nextToken();

						//numReadIOError
						numReadIOError = stPool.nextToken();

						//usedSpaceMB
						usedSpaceMB = stPool.nextToken();
					
						//reservedSpacMB
						reservedSpacMB = stPool.nextToken();

						//freeSpaceMB
						freeSpaceMB = stPool.nextToken();
						
						addLine(poolId + fieldSep +
								deviceName + fieldSep +
								averageIOSize + fieldSep +
								numWriteIOError + fieldSep +
								numReadIOError + fieldSep +
								usedSpaceMB + fieldSep +
								reservedSpacMB + fieldSep +
								freeSpaceMB);
								
					}
				}//REQUEST POOL LOOP
			
			}
			

		}catch(Exception e){
			logToErrorFile("Error", "Exception SybStmtStatsTest_DD "+ e.toString());
			e.printStackTrace();
		}


		//UPLOAD RESULT
		try{
			// The upload result is stored in the shared uploadStatus field, and nothing is
			// returned to the caller.
			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName,
					info, msmtHost, msmtTime, state);
			if(uploadStatus)
				return;
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "Exception while uploading");
		}


	
	}


}
