/*
 * Builds the detailed diagnosis for the call-count measure. It fetches the query list that
 * TransactionFlowTest stored under the measure's name and splits each entry into a query and a
 * time. It sorts the pairs with EgSorter on the time column, as Double, in descending order. It
 * adds each pair as one line, joined by fieldSep, and then uploads the result.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;

public class TransactionFlowTest_DD extends EgTest_DD{
	private boolean uploadStatus = false;
	
	public TransactionFlowTest_DD(String testName)
	{
		super(testName);
	}	
	
	public void Number_of_calls_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, 
            String siteName, String info, 
            String msmtHost, String msmtTime, String state, EgTest egt) {
				
		// The cast requires egt to be a TransactionFlowTest. The lookup key is siteName with its
		// first "+" removed, and nothing is added when no queries are stored.
		ArrayList queryList = ((TransactionFlowTest)egt).getLongRunningQueries(siteName.replaceFirst("\\+", ""));
		if (queryList ==  null || queryList.size() == 0 )
			return;
		
		ArrayList unsortedQueryList = new  ArrayList();
		int timeCol = 2;
		int querySplitCol = 2;
		
		// each entry is "<query>####<time>"
		for (int i = 0; i< queryList.size(); i++){
			String qry = (String)queryList.get(i);
			// Because the last "####" is used, a query that itself contains "####" stays whole;
			// for example "select 1####2.5" gives "select 1" and "2.5".
			int delimIndex = qry.lastIndexOf("####");
			String tempqry = qry.substring(0, delimIndex);
			String delimLength = qry.substring(delimIndex+4);
			unsortedQueryList.add(tempqry);
			unsortedQueryList.add(delimLength);			
		}
		
		EgSorter sortProcess = new EgSorter (unsortedQueryList,querySplitCol);
		ArrayList sortedQryList = new ArrayList();
		sortedQryList = (ArrayList)sortProcess.sort(timeCol ,"Double" ,"desc");
		
		// The sorted list is flat, alternating query and time, so it is stepped two entries at a
		// time.
		for (int k =0; k< sortedQryList.size(); k+=2){
			String query = (String)sortedQryList.get(k);
			String time = (String)sortedQryList.get(k+1);
			StringBuffer str = new StringBuffer();
			str.append(query).append(fieldSep).append(time);
			addLine(str.toString());
		}
		try{
			uploadStatus = uploadResults(methodName, measureName, reportingName,  portNo,  
		            siteName,  info,  msmtHost,  msmtTime, state);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
