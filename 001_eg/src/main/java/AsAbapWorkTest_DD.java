/*
 * Turns the detail tables of an AsAbapWorkTest into detail lines and uploads them, one method per
 * measure. Each *_dd method casts egTest to AsAbapWorkTest, fetches one table through its getter,
 * looks up the list stored under portNo with its leading "+" removed, passes each entry to addLine
 * and then calls uploadResults. The on-hold, private-mode, stopped, running and long-running lists
 * hold ready-made strings, while the dump and CPU lists hold ArrayLists that
 * arrayListToStringDDLine joins into one line. A missing table or list ends the method before any
 * upload.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class AsAbapWorkTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call made by any of the methods.
	 */
	boolean uploadStatus = false;
	/**
	 * Reassigned from egTest on every call, so it refers to whichever test was passed last.
	 */
	private AsAbapWorkTest obj = null;
	public AsAbapWorkTest_DD(String testName) 
	{
		super(testName);
	}
	/**
	 * Adds the on-hold lines stored for one info. portNo carries that info after a leading "+", so
	 * "+abc" looks up "abc".
	 */
	public void onhold_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{

		try
		{
			// A test of another class throws ClassCastException here. The catch below logs it, and
			// control still reaches uploadResults with no lines added.
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getOnHoldTable();	
				
			// Returning here skips uploadResults entirely, so nothing is uploaded when the getter
			// gives null (no backend chosen) or an empty table.
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			// Only a portNo beginning with "+" yields a key taken from portNo; the substring drops
			// just that first character.
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		// Each entry must be a String. Any other type throws ClassCastException, which is
	      		// caught and logged, and the lines added before it are still uploaded.
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			String DDLine =  (String)measureList.get(index);
	      				addLine(DDLine);
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			// Runs after the catch, so a failure while collecting still uploads whatever
    			// addLine received; only the early returns above skip it.
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			// Both branches return, so the result goes no further than the uploadStatus field.
    			if(uploadStatus == true){
    				return;
    			}
    			else
    				return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		logToErrorFile("Error",getClass().getName()+"    Exception while uploading");
    		return;
    	}
    }
	/**
	 * Same steps as onhold_dd, reading the private-mode table from getPrivModeTable.
	 */
	public void privmode_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{

		try
		{
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getPrivModeTable();	
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			// A null or empty list for this info ends the method without an upload, the same as a
			// missing table.
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			String DDLine =  (String)measureList.get(index);
	      				addLine(DDLine);
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			if(uploadStatus == true){
    				return;
    			}
    			else
    				return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		logToErrorFile("Error",getClass().getName()+"    Exception while uploading");
    		return;
    	}
    }
	/**
	 * Same steps as onhold_dd, reading the stopped table from getStoppedTable.
	 */
	public void stopped_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{

		try
		{
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getStoppedTable();	
				
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			String DDLine =  (String)measureList.get(index);
	      				addLine(DDLine);
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			if(uploadStatus == true){
    				return;
    			}
    			else
    				return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		logToErrorFile("Error",getClass().getName()+"    Exception while uploading");
    		return;
    	}
    }
	/**
	 * Same steps as onhold_dd, reading the running table from getRunningTable.
	 */
	public void running_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{
		try
		{
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getRunningTable();	
				
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			String DDLine =  (String)measureList.get(index);
	      				addLine(DDLine);
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			if(uploadStatus == true){
    				return;
    			}
    			else
    				return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		logToErrorFile("Error",getClass().getName()+"    Exception while uploading");
    		return;
    	}
    }
	/**
	 * Like onhold_dd, but each list entry is itself an ArrayList that must be flattened into one
	 * line before it is added.
	 */
	public void dumps_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{
		try
		{
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getTotalDumpsTable();	
				
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			// An entry that is an empty ArrayList comes back as "-", which is skipped
	      			// instead of being added as a line.
	      			String DDLine =  arrayListToStringDDLine((ArrayList)measureList.get(index));
	      			if(DDLine.equalsIgnoreCase("-")) continue;
	      				addLine(DDLine);
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			if(uploadStatus == true){
    				return;
    			}
    			else
    				return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		logToErrorFile("Error",getClass().getName()+"    Exception while uploading");
    		return;
    	}
    }
    /**
     * Like onhold_dd over the long-running table, with debug output at each step and an error
     * logged when the upload reports failure.
     */
    public void longrunning_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{

		try
		{
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getLongRunningTable();	
				System.out.println("DEEP_DEBUG : AsAbapWorkTest DD : Got long running HT table : "+loc_measureHashtable);
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		System.out.println("DEEP_DEBUG : AsAbapWorkTest DD : Got measurelist : "+measureList +" for realInfo "+realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			String DDLine =  (String)measureList.get(index);
	      			// String entries equal to "-" are skipped rather than added, matching the
	      			// marker that the flattening methods skip.
	      			if(DDLine.equalsIgnoreCase("-")) continue;
	      			System.out.println("DEEP_DEBUG : Got DD line "+DDLine);
	      			addLine(DDLine);
	      			
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			if(uploadStatus == true){
    				return;
    			}
    			else{
    				System.out.println("Error : longrunning_dd Upload status failed");
    				logToErrorFile("Error","AsAbapWorkTest_DD","Error : longrunning_dd Upload status failed");
    				return;
    			}
    			
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		System.out.println("Error : longRunning_dd :   Exception while uploading : "+ex.toString());
    		logToErrorFile("Error",getClass().getName()+" longRunning_dd :   Exception while uploading : "+ex.toString());
    		return;
    	}
    }
    
    /**
     * Same flow as dumps_dd, reading the CPU table from getCPUTable and flattening each row.
     */
    public void cpu_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest egTest)
	{
		try
		{
			obj= (AsAbapWorkTest) egTest;
			Hashtable loc_measureHashtable = obj.getCPUTable();	
				
			if(loc_measureHashtable == null || loc_measureHashtable.isEmpty() || loc_measureHashtable.size() == 0)
			{
				return;
			}
			
			String realInfo = "";
			if(portNo.startsWith("+"))
	      			realInfo = portNo.substring(1,portNo.length());
	      			
			ArrayList measureList = (ArrayList)loc_measureHashtable.get(realInfo);
	      		if(measureList == null || measureList.size() < 1)
	      		{
	      			return;
	      		}
	      		for(int index = 0;index < measureList.size();index++)
	      		{
	      			String DDLine =  arrayListToStringDDLine((ArrayList)measureList.get(index));
	      			if(DDLine.equalsIgnoreCase("-")) continue;
	      				addLine(DDLine);
	      		}		
		}						
		catch(Exception ex)
		{
			logToErrorFile("Error",getClass().getName()+" "+ex.toString());
			ex.printStackTrace();
		}
    		//Call Parent uploadResults function to upload the collected detail lines.
    		try{
    			uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state);
    			if(uploadStatus == true){
    				return;
    			}
    			else
    				return;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		logToErrorFile("Error",getClass().getName()+"    Exception while uploading");
    		return;
    	}
    }
   
    
    /**
     * Builds one line from a row shaped as a String, two Doubles, then one or more Strings, joined
     * with fieldSep and with no separator after the last field. For example, ["w1", 2.0, 5.0, "a",
     * "b"] gives w1, the formatted 2.0, the formatted 5.0, a and b, separated by fieldSep. An
     * empty list returns "-".
     */
    private String arrayListToStringDDLine(ArrayList alist){
    	String result = "-";
    	com.eg.EgDbInfo egObj = new com.eg.EgDbInfo("");
    	StringBuffer buff = new StringBuffer();
    	// Rows need at least four entries. With exactly three, the read after the loop asks for
    	// index 3 and throws IndexOutOfBoundsException, which reaches the caller's catch.
    	int alistSize = alist.size();
    	if(alistSize > 0){
    		int index = 0;
    		buff.append((String)alist.get(index++));
    		buff.append(fieldSep);
    		
    		// EgDbInfo.formatValue turns each Double into text; a non-Double entry in the second
    		// or third place throws ClassCastException.
    		buff.append(egObj.formatValue((Double)alist.get(index++)));
    		buff.append(fieldSep);

    		buff.append(egObj.formatValue((Double)alist.get(index++)));
    		buff.append(fieldSep);
    		
    		String catInfo = null;
    		// Stops one short of the end, so every middle String gets a trailing separator and the
    		// final entry is appended without one. In the five-entry example the loop covers index
    		// 3 and the last field is index 4.
    		for(;index<(alistSize-1);index++){
    			buff.append((String)alist.get(index));
    			buff.append(fieldSep);
    		}
    		catInfo = (String)alist.get(index);
    		buff.append(catInfo);
    		result = buff.toString();
		}
    
    	return result;
    }
    
}
