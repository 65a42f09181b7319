import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *	Test_DD to presents details of Procedure Cache  in Adaptive Server Enterprise. 
 *	It presents details of Hit Ratio of Procedure Cache  and corresponding DD
 *
 *
 */

public class SybMonProcCacheTest_DD extends EgTest_DD{

		boolean uploadStatus = false;
		private SybMonProcCacheTest  obj = null;
		//-------------------------------------------------------------------------------------------------------------------------- 
		
		/** Creates a new instance of SybMonProcCacheTest_DD
		 * @param name -- name of the DD 
		*/
		  public SybMonProcCacheTest_DD(String name){
			 super(name);
		  }
	
		/**
		 * Test_DD for Cache Hits details.
		 * This will read the List object set in the Test. 
		 * @param methodName The measure key.
		 * @param measureName The detailed-diagnosis measure names.
		 * @param targetHost The target host.
		 * @param reportingName The reporting name.
		 * @param portNo The port number.
		 * @param siteName The site name.
		 * @param info The info (descriptor).
		 * @param msmtHost The measurement host.
		 * @param msmtTime The measurement time.
		 * @param state The state.
		 * @param extraParams SybMonProcCacheTest Object
		*/
		  public void ProcedureHitRatio_dd(String methodName,String measureName,String targetHost,
					String reportingName,String portNo,String siteName,String info,
					String msmtHost,String msmtTime,String state,EgTest extraParams)	{
	        //Code for populating the detailed diagnosis
	        
	        String ddObjectID = "";
			String ddOwnerUID = "";
			String ddDBName = "";
			String ddMemUsageKB = "";
			String ddObjectName = "";
			String ddObjectType = "";
			String ddOwnerName = "";

	        try{
				obj = (SybMonProcCacheTest)extraParams;
				// Rows built by executeDDQuery, eight fields joined with "~!~".
				ArrayList tempList = obj.ddList;

				int iSize = 0;

				if(tempList != null){
					iSize = tempList.size();	
				} 

				if(tempList != null && iSize > 0){
					ddObjectID = "";
					ddOwnerUID = "";
					ddDBName = "";
					ddMemUsageKB = "";
					ddObjectName = "";
					ddObjectType = "";
					ddOwnerName = "";
					
					for(int i=0;i < iSize ; i++ ){
						
						String temp = (String)tempList.get(i);
						// '~' and '!' are separate delimiters and empty tokens are skipped, so an
						// empty field or a value holding either character changes the count.
						StringTokenizer stk = new StringTokenizer(temp,"~!~");

						int iToken = 0;
						if(stk!= null){
							iToken = stk.countTokens();
						}
						
						// Only rows with exactly eight tokens are shown.
						if( iToken == 8){
							ddObjectID = stk.nextToken();
							ddOwnerUID = stk.nextToken();
							// DBID is not shown
							stk.nextToken();
							ddDBName = stk.nextToken();
							ddMemUsageKB = stk.nextToken();
							ddObjectName = stk.nextToken();
							ddObjectType = stk.nextToken();
							ddOwnerName = stk.nextToken();
							
							// A null owner name arrives as the text "null" and is shown as "-".
							if(ddOwnerName == null || ddOwnerName.equalsIgnoreCase("null")){
																								 ddOwnerName = "-";
							}
						
							// Seven fields are shown; DBID is left out.
							String tempStr = ddObjectID + fieldSep + ddOwnerUID + fieldSep + ddDBName + fieldSep +ddMemUsageKB + fieldSep+ddObjectName + fieldSep+ddObjectType+ fieldSep+ddOwnerName;
							addLine(tempStr);
						}
					}
				}
		 }catch(Exception e2){
					logToErrorFile("Error :","SybMonProcCacheTest_DD "+e2.toString());
					e2.printStackTrace();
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

}
