import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 *	EgTest_DD to present the details of Data cache in Adaptive Server Enterprise. 
 *	It presents details of Hit Ratio and Number of Objects in cache.
 *
*/
public class SybMonDataCacheTest_DD extends EgTest_DD
{

	  /**
	   * Set by each DD method from the result of uploadResults.
	   */
	  boolean uploadStatus = false;
	  private SybMonDataCacheTest obj = null;
	  
	  //-------------------------------------------------------------------------------------------------------------------------- 
		
	  /** Creates a new instance of SybMonDataCacheTest_DD
	   * @param name -- name of the DD
 	   */
	  
	public SybMonDataCacheTest_DD(String name){

		 // The name is passed to EgTest_DD unchanged.
		 super(name);
	}
	
	/**
	 * Test_DD for  Hit Ratio on Data Cache.
	 * This will read the Hashtable set in the Test. 
	 * @param methodName the measure key
	 * @param measureName the detailed-diagnosis measure names
	 * @param targetHost the target host
	 * @param reportingName the reporting name
	 * @param portNo the port number
	 * @param info the info (descriptor), also the key of the details (a leading "+" is dropped)
	 * @param msmtTime the measurement time
	 * @param extraParams SybMonDataCacheTest object
	 */
	
	
	public void Data_cache_hit_ratio_dd(String methodName,String measureName,String targetHost,String reportingName,
			String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest extraParams)	
	{
		//Code for populating the detailed diagnosis
		String tmpServerName = "";
		String tmpServerIP = "";
		String ddCacheName = "";
		String ddCacheSize = "";
		String ddHitRatio = "";
		String ddUsedAS = "";
		String ddCacheType = "";
		String ddExtraCS = "";
		String ddCacheStatus = "";
		String ddLastRunTime_Date = "";
		String ddLastRunTime_Time = "";
		try{
			obj = (SybMonDataCacheTest)extraParams;
			// Maps a cache key to a list of detail rows, each joined with "~!~".
			Hashtable hshTemp = obj.ddHitRatioHash;
			int cacheSize = 0;	
			if( hshTemp!= null){
				cacheSize = hshTemp.size();
			}
			if( hshTemp!= null && cacheSize > 0 ){
				// Key lookup uses the test description with a single leading "+" removed, so
				// "+default" looks up "default".
				String tmpObjName = new String(info);
				if(info.startsWith("+")){
					tmpObjName = info.substring(1,info.length());
				}
				ddCacheName = "";
				ddCacheSize = "";
				ddHitRatio = "";
				ddUsedAS = "";
				ddCacheType = "";
				ddExtraCS = "";
				ddCacheStatus = "";
				tmpServerName = "";
				tmpServerIP = "";
				ddLastRunTime_Date = "";
				ddLastRunTime_Time = "";
				// A key with no entry leaves the list size at 0, so no lines are added but results
				// are still uploaded.
				ArrayList arrTemp = (ArrayList)hshTemp.get(tmpObjName);
				int iVectorsize = 0;
				if( arrTemp!= null){
					iVectorsize = arrTemp.size();
				}
				for(int i=0 ; i < iVectorsize; i++){
					
					String sTempObject = (String)arrTemp.get(i);
					// StringTokenizer treats '~' and '!' as separate delimiters and skips empty
					// tokens, so an empty field or a value holding either character changes the
					// count.
					StringTokenizer strToken = new StringTokenizer(sTempObject,"~!~");
					int iTokenCount =0;
					if(strToken != null){
						iTokenCount = strToken.countTokens();
					}
					// Only rows that split into exactly 11 tokens are shown; any other row is
					// skipped.
					if( iTokenCount == 11){
						tmpServerName = strToken.nextToken();
						tmpServerIP=    strToken.nextToken();	
						// The object name from the row replaces the lookup key for the line built
						// below.
						tmpObjName =  strToken.nextToken();
						// the fourth token is not shown
						strToken.nextToken();
						ddCacheName = strToken.nextToken();	
						ddHitRatio =  strToken.nextToken();
						ddCacheSize = strToken.nextToken();	
						ddCacheStatus =  strToken.nextToken();
						ddCacheType = strToken.nextToken();
						ddUsedAS = strToken.nextToken();	
						ddExtraCS =  strToken.nextToken();
						// The text "null" comes from a null column appended as a string; it is
						// shown as "-".
						if(ddCacheType == null || ddCacheType.equalsIgnoreCase("null")){
							ddCacheType = "-";
						}
						if(ddExtraCS == null || ddExtraCS.equalsIgnoreCase("null")){
							ddExtraCS = "-";
						}
								
				
						// The order of fields here must match the column order the DD display
						// expects.
						String sTemp = tmpServerName + fieldSep + tmpServerIP + fieldSep + tmpObjName + 
						  fieldSep + ddCacheName + fieldSep + ddHitRatio + fieldSep + ddCacheSize + 
						  fieldSep +ddCacheStatus+ fieldSep + ddCacheType + fieldSep + ddUsedAS + fieldSep + ddExtraCS;
						addLine(sTemp);
					}
				}
			}
		}catch(Exception e){
			// A failure while building lines still falls through to the upload below, so lines
			// added before the error are still sent.
			e.printStackTrace();
		}

		try{
			// Runs even when no line was added.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus){
			}else{
			}					
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");		
		}
	}	

	
	 //--------------------------------------------------------------------------------------------------------------------------
	
	/**
	 * Test_DD for  Number of Objects in Data Cache.
	 * This will read the Hashtable set in the Test. 
	 * @param methodName the measure key
	 * @param measureName the detailed-diagnosis measure names
	 * @param targetHost the target host
	 * @param reportingName the reporting name
	 * @param portNo the port number
	 * @param info the info (descriptor), also the key of the details (a leading "+" is dropped)
	 * @param msmtTime the measurement time
	 * @param extraParams SybMonDataCacheTest object
	 */
	 
	public void Num_of_objects_dd(String methodName,String measureName,String targetHost,String reportingName,
			String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest extraParams)	
	{
		//Code for populating the detailed diagnosis
		String tmpServerName = "";
		String tmpServerIP = "";
		String ddCacheName = "";
		String ddCacheSize = "";
		String ddHitRatio = "";
		String ddUsedAS = "";
		String ddCacheType = "";
		String ddExtraCS = "";
		String ddCacheStatus = "";
		String ddLastRunTime_Date = "";
		String ddLastRunTime_Time = "";
		String tmpObjName = "";
		try{
			obj = (SybMonDataCacheTest)extraParams;
			// Same row layout as the hit ratio details, read from the object count table instead.
			Hashtable hshTemp = obj.ddObjCountHash;
			int cacheSize = 0;	
			if( hshTemp!= null){
				cacheSize = hshTemp.size();
			}
			if( hshTemp!= null && cacheSize > 0 ){
				// A leading "+" is dropped from the key, as in the hit ratio method.
				String tmpObjName1 = new String(info);
				if(info.startsWith("+")){
					tmpObjName1 = info.substring(1,info.length());
				}
				ddCacheName = "";
				ddCacheSize = "";
				ddHitRatio = "";
				ddUsedAS = "";
				ddCacheType = "";
				ddExtraCS = "";
				ddCacheStatus = "";
				tmpServerName = "";
				tmpServerIP = "";
				ddLastRunTime_Date = "";
				ddLastRunTime_Time = "";
				ArrayList arrTemp = (ArrayList)hshTemp.get(tmpObjName1);
				int iVectorsize = 0;
				if( arrTemp!= null){
					iVectorsize = arrTemp.size();
				}
				for(int i=0 ; i < iVectorsize; i++){
					
					String sTempObject = (String)arrTemp.get(i);
					StringTokenizer strToken = new StringTokenizer(sTempObject,"~!~");
					int iTokenCount =0;
					if(strToken != null){
						iTokenCount = strToken.countTokens();
					}
					// Rows that do not split into exactly 11 tokens are skipped; see the tokenizer
					// note in the hit ratio method.
					if( iTokenCount == 11){
						tmpServerName = strToken.nextToken();
						tmpServerIP=    strToken.nextToken();	
						tmpObjName =  strToken.nextToken();
						// the fourth token is not shown
						strToken.nextToken();
						ddCacheName = strToken.nextToken();	
						ddHitRatio =  strToken.nextToken();
						ddCacheSize = strToken.nextToken();	
						ddCacheStatus =  strToken.nextToken();
						ddCacheType = strToken.nextToken();
						ddUsedAS = strToken.nextToken();	
						ddExtraCS =  strToken.nextToken();
						if(ddCacheType == null || ddCacheType.equalsIgnoreCase("null")){
							ddCacheType = "-";
						}
						if(ddExtraCS == null || ddExtraCS.equalsIgnoreCase("null")){
							ddExtraCS = "-";
						}
								
				
						String sTemp = tmpServerName + fieldSep + tmpServerIP + fieldSep + tmpObjName + 
						  fieldSep + ddCacheName + fieldSep + ddHitRatio + fieldSep + ddCacheSize + 
						  fieldSep +ddCacheStatus+ fieldSep + ddCacheType + fieldSep + ddUsedAS + fieldSep + ddExtraCS;
						addLine(sTemp);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Runs even when no line was added or building the lines failed.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
			if(!uploadStatus){
			}else{
			}					
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error","Exception while uploading");		
		}
	}	
}
