/*
 * Uploads detailed-diagnosis rows for the CPU and memory measures of an OraSesResourceTest. Each
 * handler takes that test's list of "~!~"-delimited records and re-sorts them in descending
 * numeric order through a helper. It adds at most ddCount of them as lines and then calls
 * uploadResults. The two sort helpers flatten every record into one token list, let EgSorter order
 * it as rows of colsize columns, and join each row back with "~!~". ddTestObj is set on every
 * handler call, and count is reset before rows are added.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class OraSesResourceTest_DD extends EgTest_DD
{
	
	/**
	 * Holds the result of the most recent uploadResults call.
	 */
	boolean uploadStatus = false;
	/** Holds reference of the OraSesResourceTest - System Class object.*/
	private OraSesResourceTest ddTestObj = null;
	
    /**
     * Holds the Number of Row to be uploaded.
     */
    int count =0;
	
    public  OraSesResourceTest_DD(String testName)
    {
    	super(testName);
    }
    /**
     * Method to upload the detailed diagnosis data.
     * 1. Get the Reference of the 'OraSesResourceTest'.
     * 2. Store the data received from the 'OraSesResourceTest' to a ArrayList object.
     * 3. Checks the array size and iterate through all the elements.
     */
    public void Total_cpu_usage_dd(String methodName, String measureName, String targetHost, 
		    String reportingName, String portNo, String siteName, String info,
		    String msmtHost, String msmtTime, String state,
		    EgTest egTestObject)
    {
    	try
    	{
        	// egTestObject must be an OraSesResourceTest; otherwise the cast throws, the exception
        	// is logged, and the upload below still runs with no lines added.
        	ddTestObj = (OraSesResourceTest) egTestObject;        	
        	int colSize = 0;
			ArrayList ddSessionList = ddTestObj.ddCpu_List;			
			// A null list returns before the upload step, so nothing is uploaded for this call.
			if (ddSessionList == null)
				return;
			
			count=0;
			// 14 is the number of columns per record, used to regroup the sorted tokens into rows.
			ddSessionList=sortIoTime(ddSessionList,14);
			ArrayList removeOthers = null;	
			if(ddSessionList != null)
			{removeOthers = ddSessionList;		
			colSize=removeOthers.size(); }
			for (int i = 0; i < colSize; i++) 
			{
				String str = (String) removeOthers.get(i);				
				if (str == null || str.length() <= 0)
					continue;
				// Once ddCount lines are added the loop keeps running but skips every remaining
				// record, so only the top ddCount sorted rows are added.
				if(count >=ddTestObj.ddCount) continue;	
						StringBuffer sb=new StringBuffer();	
			    		// Newlines inside a record are removed by trimming each line and joining
			    		// them with no separator, so "a\n  b" becomes "ab".
			    		StringTokenizer stringTokenizer = new StringTokenizer(str,"\n");
						while (stringTokenizer.hasMoreTokens()) 
						{
						sb.append(stringTokenizer.nextToken().trim());			   
			            }	
						addLine(sb.toString());
						count++;
			}
    	}
	    catch(Exception ex)
	    {
	    	logToErrorFile("Error"," OraSesResourceTest_DD "+ex.toString());
	        ex.printStackTrace();
	    }
	    // The upload is in its own try, so it runs even when building the lines failed part way.
	    try
	    {
		    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,msmtHost, msmtTime, state);
		    if (uploadStatus) {}
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	      logToErrorFile("Error", "Exception while uploading");
	    }
      
    }
    
    /**
     * Method to upload the detailed diagnosis data.
     * 1. Get the Reference of the 'OraSesResourceTest'.
     * 2. Store the data received from the 'OraSesResourceTest' to a ArrayList object.
     * 3. Checks the array size and iterate through all the elements.
     */
    public void Total_mem_util_dd(String methodName, String measureName, String targetHost, 
    		    String reportingName, String portNo, String siteName, String info,
    		    String msmtHost, String msmtTime, String state,
    		    EgTest egTestObject)
        {
        	try
        	{
            	ddTestObj = (OraSesResourceTest) egTestObject;        	
            	int colSize = 0;
    			ArrayList ddSessionList = ddTestObj.ddMem_List;			
    			if (ddSessionList == null)
    				return;
    			
    			count=0;
    			// Same flow as the CPU handler, but on the memory list and through the memory sort
    			// helper.
    			ddSessionList=sortIoTimeMemory(ddSessionList,14);
    			ArrayList removeOthers = null;	
    			if(ddSessionList != null)
    			{removeOthers = ddSessionList;		
    			colSize=removeOthers.size(); }
    			for (int i = 0; i < colSize; i++) 
    			{
    				String str = (String) removeOthers.get(i);				
    				if (str == null || str.length() <= 0)
    					continue;
    				if(count >=ddTestObj.ddCount) continue;	
    						StringBuffer sb=new StringBuffer();	
    			    		StringTokenizer stringTokenizer = new StringTokenizer(str,"\n");
    						while (stringTokenizer.hasMoreTokens()) 
    						{
    						sb.append(stringTokenizer.nextToken().trim());			   
    			            }	
    						addLine(sb.toString());
    						count++;
    			}
        	}
    	    catch(Exception ex)
    	    {
    	    	logToErrorFile("Error"," OraSesResourceTest_DD "+ex.toString());
    	        ex.printStackTrace();
    	    }
    	    try
    	    {
    		    uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info,msmtHost, msmtTime, state);
    		    if (uploadStatus) {}
    	    }
    	    catch (Exception ex)
    	    {
    	      ex.printStackTrace();
    	      logToErrorFile("Error", "Exception while uploading");
    	    }
          
        }
    
    public ArrayList sortIoTime(ArrayList list, int colsize)
    {
		ArrayList sortedList = new ArrayList();
		if (list == null || list.size() == 0) return sortedList;
		int colSize = 0;
		EgSorter egSorter;
		
		
		for (int i = 0; i < list.size(); i++)
		{
			String total_str = (String) list.get(i);
			// Commas become '^' so that the comma separators ArrayList.toString puts between
			// tokens can be split on; after the brackets are stripped and each token trimmed, '^'
			// is turned back. For "x,1~!~y" this gives "x^1~!~y", then "[x^1, y]", then the tokens
			// "x,1" and "y".
			total_str = total_str.replace(',', '^');				
	    	ArrayList arrList = myTokenizer(total_str,"~!~");
	    	total_str=arrList.toString();
	    	total_str=total_str.substring(1,total_str.length()-1);
	    	
	    	StringTokenizer strTok = new StringTokenizer(total_str, ",");
	    	while (strTok.hasMoreTokens()) 
	    	{
	    		sortedList.add(strTok.nextToken().trim().replace('^',','));
	    	}
		}
    		// sortedList holds every record's tokens end to end; EgSorter gets colsize as the row
    		// width and sorts on the key column as a Double, descending.
    		egSorter = new EgSorter(sortedList, colsize);
    		ArrayList removeOthers = new ArrayList();
			String total_valstr = (String) sortedList.get(3);			
			String sortType="Double";

						removeOthers = (ArrayList) egSorter.sort(4, sortType, "desc");
			
			sortedList.clear();
			StringBuffer tokData = new StringBuffer();
			String tmpStr = "";				
					// Rebuilds rows by joining each run of colsize tokens with "~!~". With colsize
					// 3 and tokens a to f, indexes 0 and 1 append "a~!~" and "b~!~", and index 2
					// appends "c" without a delimiter. Index 3 stores "a~!~b~!~c" and starts
					// "d~!~", and index 5, the last, stores "d~!~e~!~f".
					for (int i = 0; i < removeOthers.size(); i++) 
					{
						String str = (String) removeOthers.get(i);			
						if ((i % colsize) == 0 && i != 0)
						{
							sortedList.add(tokData.toString());
							tokData = new StringBuffer();
							tmpStr = str + "~!~";
							tokData.append(tmpStr);
						} 
						else
						{
							if ((i + 1) % colsize != 0)
					        {
								tmpStr = str + "~!~";
								tokData.append(tmpStr);
					        }
							else
							{
								tokData.append(str);
							}
							if (i == removeOthers.size() - 1)
							{
								sortedList.add(tokData.toString());
							}
						}
				    }
					return sortedList;
    }
    
    /**
     * Same flattening, sorting and regrouping as sortIoTime, except that the sort key passed to
     * EgSorter is column 6 instead of 4.
     */
    public ArrayList sortIoTimeMemory(ArrayList list, int colsize)
    {
		ArrayList sortedList = new ArrayList();
		if (list == null || list.size() == 0) return sortedList;
		int colSize = 0;
		EgSorter egSorter;
		
		
		for (int i = 0; i < list.size(); i++)
		{
			String total_str = (String) list.get(i);
			total_str = total_str.replace(',', '^');				
	    	ArrayList arrList = myTokenizer(total_str,"~!~");
	    	total_str=arrList.toString();
	    	total_str=total_str.substring(1,total_str.length()-1);
	    	
	    	StringTokenizer strTok = new StringTokenizer(total_str,",");
	    	while (strTok.hasMoreTokens()) 
	    	{
	    		sortedList.add(strTok.nextToken().trim().replace('^',','));
	    	}
		}
    		egSorter = new EgSorter(sortedList, colsize);
    		ArrayList removeOthers = new ArrayList();
			String total_valstr = (String) sortedList.get(5);			
			String sortType="Double";

						removeOthers = (ArrayList) egSorter.sort(6, sortType, "desc");
			
			sortedList.clear();
			StringBuffer tokData = new StringBuffer();
			String tmpStr = "";				
					for (int i = 0; i < removeOthers.size(); i++) 
					{
						String str = (String) removeOthers.get(i);			
						if ((i % colsize) == 0 && i != 0)
						{
							sortedList.add(tokData.toString());
							tokData = new StringBuffer();
							tmpStr = str + "~!~";
							tokData.append(tmpStr);
						} 
						else
						{
							if ((i + 1) % colsize != 0)
					        {
								tmpStr = str + "~!~";
								tokData.append(tmpStr);
					        }
							else
							{
								tokData.append(str);
							}
							if (i == removeOthers.size() - 1)
							{
								sortedList.add(tokData.toString());
							}
						}
				    }
					return sortedList;
    }
    
    /**
     * Method to tokenize the string based on the delimiter
     *
     * @param data      String which needs to be tokenized.
     * @param delimiter Delimiter used to tokenize data.
     * @return ArrayList   ArrayList containing tokens.
     */
    private static ArrayList myTokenizer(String data, String delimiter)
    {
        // Splits on the whole delimiter string and trims each piece. Adjacent delimiters give
        // empty tokens, and the text after the last delimiter is always added, so "a~!~~!~b" gives
        // "a", "" and "b", and text with no delimiter gives one token.
        if (data == null || data.length() == 0)
        {
            return new ArrayList();
        }
        int lastIndex = 0;
        int delimiterLen = delimiter.length();
        int startIndex = data.indexOf(delimiter);
        ArrayList token = new ArrayList();
        while (startIndex >= 0)
        {
            token.add(data.substring(lastIndex, startIndex).trim());
            lastIndex=(startIndex+delimiterLen);
            startIndex = data.indexOf(delimiter, lastIndex);
        }
        token.add(data.substring(lastIndex).trim());
        return token;
    }
}
